/*
 * Holds the settings of one resource pool: its name, the class of resource it covers, include and
 * exclude name patterns, an explicit name set, a selection string, a description and the
 * empty-queue flag. The constructor turns the class keyword into a ResourceClass value, and the
 * nested enum prints that same keyword back. A static, pre-compiled pattern lets callers check a
 * name pattern string with checkResourcePoolConfig's static check method before they store it in a
 * config.
 */
package com.huawei.scheduler.superior.engine.conf.resourcepool;

import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class SSResourcePoolConfig
{

    /**
     * 资源名称模式的合法格式
     */
    private static final String REGULAR_EXPRESSION = "\\*|~?([0-9a-zA-Z][\\w\\-\\.]*+((\\[[a-z]-[a-z]\\])|(\\[[A-Z]-[A-Z]\\])|(\\[\\d+-\\d+(%[1-9]\\d*)?\\]))*+)++\\*?";

    /**
     * Compiled once per class load and shared by every call to checkResourceNamePatterns; matching
     * on a shared Pattern needs no locking.
     */
    private static Pattern regex = Pattern.compile(REGULAR_EXPRESSION);

    private String name;

    private ResourceClass resourceClass;

    /**
     * 匹配资源名称的正则表达式列表
     */
    private List<String> resourceNamePatterns;

    /**
     * 资源黑名单正则表达式列表
     */
    private List<String> blackResourceNamePatterns;

    private Set<String> resourceNames;

    /**
     * The empty default only shows through the setter path; the constructor overwrites it with its
     * argument, which may be null.
     */
    private String resourceSelect = "";

    private String description;

    /** 
     * 空队列策略
     */
    private boolean isEmptyQueuePolicy;
    
    public String getDescription()
    {
        return description;
    }

    public void setDescription(String vDescription)
    {
        this.description = vDescription;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String vName)
    {
        this.name = vName;
    }

    public ResourceClass getResourceClass()
    {
        return resourceClass;
    }

    public void setResourceClass(ResourceClass vResourceClass)
    {
        this.resourceClass = vResourceClass;
    }

    public List<String> getResourceNamePatterns()
    {
        return resourceNamePatterns;
    }

    public void setResourceNamePatterns(List<String> vResourceNamePatterns)
    {
        this.resourceNamePatterns = vResourceNamePatterns;
    }

    public String getResourceSelect()
    {
        return resourceSelect;
    }

    public void setResourceSelect(String vResourceSelect)
    {
        this.resourceSelect = vResourceSelect;
    }

    /**
     * The lists and the set are kept as the caller's own references, so later changes the caller
     * makes to them are visible through the getters.
     */
    public SSResourcePoolConfig(String name, String vResourceClass
                                , List<String> resourceNamePatterns, String resourceSelect
                                , String description, Set<String> vResourceNames
                                , List<String> blackResourceNamePatterns, boolean vIsEmptyQueuePolicy)
    {
        this.name = name;
        // getResourceClassByName returns a value for every input, so resourceClass is not null
        // after construction even when vResourceClass is null or unrecognised.
        this.resourceClass = getResourceClassByName(vResourceClass);
        this.resourceNamePatterns = resourceNamePatterns;
        this.resourceSelect = resourceSelect;
        this.description = description;
        this.resourceNames = vResourceNames;
        this.blackResourceNamePatterns = blackResourceNamePatterns;
        this.isEmptyQueuePolicy = vIsEmptyQueuePolicy;        
    }

    /**
     * 按名称取资源类型，未知名称按NODE处理
     */
    private ResourceClass getResourceClassByName(String vResourceClass)
    {
        // Calling equals on the literal lets a null argument reach the NODE fallback instead of
        // throwing NullPointerException.
        if ("NODE".equals(vResourceClass))
        {
            return ResourceClass.NODE_CLASS;
        }
        else if ("STORAGE".equals(vResourceClass))
        {
            return ResourceClass.STORAGE_CLASS;
        }
        else if ("NETSWITCH".equals(vResourceClass))
        {
            return ResourceClass.NETSWITCH_CLASS;
        }
        return ResourceClass.NODE_CLASS;
    }

    /**
     *验证资源名是否符合正则表达式,
     * @param resourceNamePatterns
     * @return
     */
    public static boolean checkResourceNamePatterns(String resourceNamePatterns)
    {
        // matches() demands that the whole string fit the pattern: "*" alone, or "node[1-10]", or
        // "~rack01*" pass, while "-node" fails because the first name character must be a letter
        // or digit. A null argument makes Pattern.matcher throw NullPointerException.
        return regex.matcher(resourceNamePatterns).matches();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return "SSResourcePoolConfig [name=" + name + ", resourceClass=" + resourceClass
               + ", resourceNamePatterns=" + resourceNamePatterns + ", resourceNames="
               + resourceNames + ", blackResourceNamePatterns=" + blackResourceNamePatterns
               + ", resourceSelect=" + resourceSelect + ", description=" + description + "]";
    }

    /**
     * 类型
     *
     */
    public enum ResourceClass
    {
        /**
         * Each constant carries the same keyword that getResourceClassByName accepts, so toString
         * output such as "NODE" maps back to NODE_CLASS.
         */
        NODE_CLASS("NODE"),
        STORAGE_CLASS("STORAGE"),
        NETSWITCH_CLASS("NETSWITCH");

        private String name;

        private ResourceClass(String vName)
        {
            this.name = vName;
        }

        public String toString()
        {
            return name;
        }
    }

    public Set<String> getResourceNames()
    {
        return resourceNames;
    }

    public void setResourceNames(Set<String> vResourceNames)
    {
        this.resourceNames = vResourceNames;
    }

    public List<String> getBlackResourceNamePatterns()
    {
        return blackResourceNamePatterns;
    }

    public void setBlackResourceNamePatterns(List<String> vBlackResourceNamePatterns)
    {
        this.blackResourceNamePatterns = vBlackResourceNamePatterns;
    }

    public boolean isEmptyQueuePolicy()
    {
        return isEmptyQueuePolicy;
    }

    public void setEmptyQueuePolicy(boolean vIsEmptyQueuePolicy)
    {
        this.isEmptyQueuePolicy = vIsEmptyQueuePolicy;
    }
}
