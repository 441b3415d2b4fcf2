/*
 * Reads the scheduler's XML configuration files from one directory and assembles an SSConfig from
 * them: global properties, resource pools, users, the queue tree and per-pool queue policies.
 * buildSSConfig runs the steps in a fixed order, because later steps read what earlier ones stored
 * in the shared SSConfig: queue parsing takes its defaults from the properties, and policy parsing
 * checks queue paths and pool names built from the queue and pool sections. getDocument parses
 * each file against a schema found on the classpath. A missing file or schema yields that
 * section's default, while any reported parse problem aborts with a RuntimeException. Small
 * helpers read single element values with fallbacks, and policy parsing prunes nodes that do not
 * match the queue tree and rejects child percentage sums over 100.
 */
package com.huawei.scheduler.superior.engine.conf;

import com.huawei.scheduler.superior.common.CommonUtility;
import com.huawei.scheduler.superior.common.SSActiveStateEnum;
import com.huawei.scheduler.superior.common.SSAllocOrderPolicyEnum;
import com.huawei.scheduler.superior.common.SSOpenStateEnum;
import com.huawei.scheduler.superior.common.SuperiorConfiguration;
import com.huawei.scheduler.superior.engine.compositeresource.SSNodeLabels;
import com.huawei.scheduler.superior.engine.conf.queue.SSQueueConfig;
import com.huawei.scheduler.superior.engine.conf.queue.SSQueueDefaultUserPolicy;
import com.huawei.scheduler.superior.engine.conf.queue.SSQueueNamedUserPolicy;
import com.huawei.scheduler.superior.engine.conf.queue.SSQueueOthersUserPolicy;
import com.huawei.scheduler.superior.engine.conf.queue.SSQueuePolicyConfig;
import com.huawei.scheduler.superior.engine.conf.queue.SSQueueUserPolicy;
import com.huawei.scheduler.superior.engine.conf.queue.SSQueuesConfig;
import com.huawei.scheduler.superior.engine.conf.queue.SSResourcePoolPolicyConfig;
import com.huawei.scheduler.superior.engine.conf.queue.SSResourcePoolsPolicyConfig;
import com.huawei.scheduler.superior.engine.conf.resourcepool.SSResourcePoolConfig;
import com.huawei.scheduler.superior.engine.conf.resourcepool.SSResourcePoolsConfig;
import com.huawei.scheduler.superior.engine.conf.user.SSNamedUserConfig;
import com.huawei.scheduler.superior.engine.conf.user.SSUserConfig;
import com.huawei.scheduler.superior.engine.conf.user.SSUserGroupConfig;
import com.huawei.scheduler.superior.engine.conf.user.SSUsersConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * 
 * Superior Scheduler XML configuration builder
 */
public final class SSConfigBuilder {

    /**
     * Private constructor: every member is static, so the class is never instantiated.
     */
    private SSConfigBuilder() {
    }

    private static final Log LOG = LogFactory.getLog(SSConfigBuilder.class);

    /**
     * Keyword accepted in place of a number for a resource pool's maximum running allocation. With
     * the keyword form of getIntByName, a value equal to the keyword at index i is replaced by the
     * integer at the same index of RESOURCEPOOL_MAXRUNNINGALLOC_VALUE, so "unlimited" reads as -1.
     */
    static final List<String> RESOURCEPOOL_MAXRUNNINGALLOC_KEYWORDS =
            new ArrayList<String>(Arrays.asList(
                    new String[] {
                            "unlimited"
                    }));

    /**
     * Paired by index with RESOURCEPOOL_MAXRUNNINGALLOC_KEYWORDS. Both lists must keep the same
     * length, because getIntByName returns value.get(i) for the matching keyword index i.
     */
    static final List<Integer> RESOURCEPOOL_MAXRUNNINGALLOC_VALUE =
            new ArrayList<Integer>(Arrays.asList(
                    new Integer[] {
                            -1
                    }));

    /**
     * Keyword list for the maximum pending allocation, paired by index with
     * RESOURCEPOOL_MAXPENDINGALLOC_VALUE in the same way as the running-allocation lists.
     */
    static final List<String> RESOURCEPOOL_MAXPENDINGALLOC_KEYWORDS =
            new ArrayList<String>(Arrays.asList(
                    new String[] {
                            "unlimited"
                    }));

    /**
     * Integer paired with "unlimited" for the pending limit; returned as is by getIntByName, so
     * the negative value is not replaced by the default.
     */
    static final List<Integer> RESOURCEPOOL_MAXPENDINGALLOC_VALUE =
            new ArrayList<Integer>(Arrays.asList(
                    new Integer[] {
                            -1
                    }));

    public static final int UNDEFINED_NUM = Integer.MIN_VALUE;
    /**
     * Default queue name given to users, user groups and the defaults entry when their XML has no
     * single defaultQueue element.
     */
    public static final String UNDEFINED_QUEUE = "-";

    /**
     * Full-match pattern for a queue share: a non-negative decimal without leading zeros,
     * optionally followed by "%". "30%", "2" and "1.5%" match; "-5", "05" and ".5" do not.
     */
    private static Pattern shareRegex = Pattern.compile("^([1-9][0-9]*|0)([.][0-9]+)?(%)?");

    /**
     * Selectors for getSSQueuePolicyConfigValue, telling it whether to read the reserve, minimum
     * or share percentage of a policy node.
     */
    private static final int GETTYPE_RESERVE = 0;
    private static final int GETTYPE_MINIMUM = 1;
    private static final int GETTYPE_SHARE = 2;

    /**
     * 
     * Build Superior Scheduler Configuration
     *
     * @param configDirectory
     *            config files folder
     * @return Superior Scheduler Configuration
     */
    public static SSConfig buildSSConfig(String configDirectory) {
        SSConfig ssConfig = new SSConfig();

        // One factory is shared by every file parse; getDocument sets the schema source on it
        // before each builder is created, so each file is bound to its own schema.
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactories.newSecurityInstance();
        
        // Properties are stored first because buildSuperiorSchedulerConfig reads the queue
        // defaults from them.
        Map<String, Property> properties = parseSuperiorSchedulerXML(docBuilderFactory, configDirectory);
        
        ssConfig.setProperties(properties);

        // Must run before queue parsing, because getQueueConfig copies these defaults into every
        // queue it builds.
        buildSuperiorSchedulerConfig(ssConfig);

        SSResourcePoolsConfig pools = parseResourcePoolsXML(docBuilderFactory, configDirectory);
        ssConfig.setResourcePoolsConfig(pools);

        /* Parse user config */
        SSUsersConfig usersConfig = parseUserConfigXML(docBuilderFactory, configDirectory);
        ssConfig.setUsersConfig(usersConfig);

        /* Parse queue config */
        SSQueuesConfig queuesConfig = parseQueuesConfigXML(docBuilderFactory, configDirectory, ssConfig);
        // Stored before policy parsing, which reads createQueueNameMap from the queues config and
        // the pool names from the resource pools config to decide which policy nodes to keep.
        ssConfig.setQueuesConfig(queuesConfig);

        /* Parse queue policy config */
        SSResourcePoolsPolicyConfig resourcePoolsPolicyConfig =
                parseQueuePolicyXML(docBuilderFactory, configDirectory, ssConfig);
        ssConfig.setResourcePoolsPolicyConfig(resourcePoolsPolicyConfig);

        return ssConfig;
    }

    /**
     * 
     * Build Superior Scheduler Configuration
     *
     * @param config
     *            Superior Scheduler Configuration
     */
    private static void buildSuperiorSchedulerConfig(SSConfig config) {
        // Each property below replaces an SSConfig default only when it is present and usable; the
        // fallback rule differs per property.
        String share = config.getStringValue("ss.engine.queue.defaultMaxMasterShare", null);
        double ratio;
        if (!CommonUtility.isNullOrEmptyString(share) && share.contains("%")) {
            // "20%" gives 0.2. A negative percentage, a value without "%", or an absent or empty
            // property, gives 0.1.
            ratio = new Double(share.substring(0, share.indexOf("%"))) / 100;

            if (ratio < 0) {
                ratio = SSConfig.DEFAULT_MAX_MASTER_SHARE_RATIO;
            }
        } else {
            ratio = SSConfig.DEFAULT_MAX_MASTER_SHARE_RATIO;
        }
        config.setDefaultMaxMasterShare(ratio);

        // The string is resolved by getSSAllocOrderPolicyEnum, and only a non-null result replaces
        // the default already in SSConfig.
        String tmpStr = config.getStringValue("ss.engine.queue.defaultAllocOrderPolicy", null);
        SSAllocOrderPolicyEnum policy = SSAllocOrderPolicyEnum.getSSAllocOrderPolicyEnum(tmpStr);
        if (policy != null) {
            config.setDefaultAllocOrderPolicy(policy);
        }

        // -1 is the fallback passed to getIntValue and is treated as "not set": any result of -1
        // leaves the SSConfig default in place, so an explicit -1 in the file cannot be stored
        // this way.
        int tmpInt =
                config.getIntValue("ss.engine.queue.defaultMaxRunningAlloc", -1);
        if (tmpInt != -1) {
            config.setDefaultMaxRunningAlloc(tmpInt);
        }

        tmpInt =
                config.getIntValue("ss.engine.queue.defaultMaxRunningAllocPerUser", -1);
        if (tmpInt != -1) {
            config.setDefaultMaxRunningAllocPerUser(tmpInt);
        }

        tmpInt =
                config.getIntValue("ss.engine.queue.defaultMaxPendingAlloc", -1);
        if (tmpInt != -1) {
            config.setDefaultMaxPendingAlloc(tmpInt);
        }
    }

    private static Map<String, Property> parseSuperiorSchedulerXML(
            DocumentBuilderFactory docBuilderFactory, String configDirectory) {
        // Every property element found at any depth goes into a map keyed by name. A missing file
        // or schema gives an empty map, so each later lookup falls back to its default. A name
        // repeated later in the file overwrites the earlier entry, since put replaces it.
        Map<String, Property> properties = new HashMap<String, Property>();
        Document doc =
                getDocument(docBuilderFactory, configDirectory, "superior-scheduler.xml",
                        "superior-scheduler.xsd");

        if (doc == null) {
            return properties;
        }

        NodeList propertyList = doc.getElementsByTagName("property");
        for (int i = 0; i < propertyList.getLength(); i++) {
            Element property = (Element) propertyList.item(i);
            // getStringByName returns the default when the property has zero or several name
            // descendants, so such a property is treated as unnamed and skipped with a warning.
            String name = getStringByName(property, "name", "");
            if (!name.isEmpty()) {
                String value = getStringByName(property, "value", "");
                String description = getStringByName(property, "description", "");
                properties.put(name, new Property(name, value, description));
            } else {
                LOG.warn("Property name shoud not be empty string. Ignore this");
            }
        }

        return properties;
    }

    /**
     * 
     * Build sub resource pool configurations
     *
     * @param docBuilderFactory
     *            DocumentBuilderFactory
     * @param configDirectory
     *            Configurations folder
     * @return Configurations
     */
    private static SSResourcePoolsConfig parseResourcePoolsXML(
            DocumentBuilderFactory docBuilderFactory, String configDirectory) {
        /* Parse resource pools */
        Document doc =
                getDocument(docBuilderFactory, configDirectory, "superior-resource-pools.xml",
                        "superior-resource-pools.xsd");

        // Without the file or its schema, the whole pool section comes from
        // SSResourcePoolsConfig.buildDefault.
        if (doc == null) {
            return SSResourcePoolsConfig.buildDefault();
        }

        // getElementsByTagName finds resourcePool elements at any depth, in document order, and
        // that order decides which pool wins on a repeated name.
        NodeList resourcePoolList = doc.getElementsByTagName("resourcePool");
        SSResourcePoolsConfig pools = new SSResourcePoolsConfig();
        for (int i = 0; i < resourcePoolList.getLength(); i++) {
            Element resourcePool = (Element) resourcePoolList.item(i);

            String resourceSelect = getStringByName(resourcePool, "resourceSelect", "");
            // A selector that SSNodeLabels.isValidLabel rejects is replaced by the empty string;
            // the pool itself is still kept.
            if (!SSNodeLabels.isValidLabel(resourceSelect)) {
                resourceSelect = "";
            }

            String description = getStringByName(resourcePool, "description", "");
            // Under DOM, getAttribute returns the empty string for a missing attribute, so a pool
            // without a name is caught by the isEmpty test.
            String resourcePoolName = resourcePool.getAttribute("name").trim();

            // When a name repeats, only the first pool with that name is kept and later ones are
            // skipped silently.
            if (resourcePoolName == null || resourcePoolName.isEmpty()
                    || pools.containsResourcePoolConfig(resourcePoolName)) {
                // not support same resource pool name cfg
                continue;
            }

            // Stored as written; a missing class attribute arrives as the empty string.
            String resourceClass = resourcePool.getAttribute("class");

            // createEmptyPolicy accepts "true" or "false" in any letter case; anything else,
            // including an absent attribute, gives false.
            boolean isEmptyQueuePolicy = convertString2Boolean(resourcePool.getAttribute("createEmptyPolicy"), false);

            List<String> resourceNamePatterns = new LinkedList<String>();
            List<String> blackResourceNamePatterns = new LinkedList<String>();

            Set<String> resourceNames = new LinkedHashSet<String>();

            // The three collections are filled in place and the returned pattern list is not
            // needed here. Every resource element under the pool is read, each trimmed, and empty
            // elements are skipped by getNodeValueByName.
            SSConfigBuilder.checkAndAddResourceNamePattern(
                    SSConfigBuilder.getNodeValueByName(resourcePool, "resource"), resourceNamePatterns, resourceNames,
                    blackResourceNamePatterns);

            pools.addResourcePoolConfig(new SSResourcePoolConfig(resourcePoolName, resourceClass, resourceNamePatterns,
                    resourceSelect, description, resourceNames, blackResourceNamePatterns, isEmptyQueuePolicy));
        }

        return pools;
    }

    /**
     * 
     * Build users config
     *
     * @param docBuilderFactory
     *            DocumentBuilderFactory
     * @param configDirectory
     *            Configurations folder
     * @return Configurations
     */
    private static SSUsersConfig parseUserConfigXML(
            DocumentBuilderFactory docBuilderFactory, String configDirectory) {
        /* Parse user config */
        Document doc =
                getDocument(docBuilderFactory, configDirectory, "superior-users.xml",
                        "superior-users.xsd");

        // A missing file or schema gives SSUsersConfig.buildDefault instead of an empty
        // configuration.
        if (doc == null) {
            return SSUsersConfig.buildDefault();
        }

        // Build User configurations
        List<SSNamedUserConfig> users = new ArrayList<SSNamedUserConfig>();
        // Matches user elements anywhere in the document, not only under one particular parent.
        NodeList userList = doc.getElementsByTagName("user");
        for (int i = 0; i < userList.getLength(); i++) {
            Element user = (Element) userList.item(i);

            String name = user.getAttribute("name").trim();
            if (name == null || name.isEmpty()) {
                continue;
            }

            // Limits fall back to -1 when the element is missing, repeated, not an integer or
            // negative; for example "5" gives 5 and "-2" gives -1.
            int maxRunningAlloc = getIntByName(user, "maxRunningAlloc", -1);
            int maxPendingAlloc = getIntByName(user, "maxPendingAlloc", -1);

            String defaultQueue = getStringByName(user, "defaultQueue", SSConfigBuilder.UNDEFINED_QUEUE);
            String description = getStringByName(user, "description", "");

            // Named users keep file order and are not deduplicated, so a repeated name yields two
            // entries.
            users.add(new SSNamedUserConfig(maxRunningAlloc, maxPendingAlloc, description, defaultQueue, name));
        }

        // Build UserGroup configurations
        List<SSUserGroupConfig> userGroups = new ArrayList<SSUserGroupConfig>();
        NodeList userGroupList = doc.getElementsByTagName("userGroup");
        for (int i = 0; i < userGroupList.getLength(); i++) {
            Element userGroup = (Element) userGroupList.item(i);

            // Groups get the same name handling as users but carry no allocation limits, only a
            // default queue and a description.
            String name = userGroup.getAttribute("name").trim();
            if (name == null || name.isEmpty()) {
                continue;
            }

            String defaultQueue = getStringByName(userGroup, "defaultQueue", SSConfigBuilder.UNDEFINED_QUEUE);
            String description = getStringByName(userGroup, "description", "");

            userGroups.add(new SSUserGroupConfig(name, description, defaultQueue));
        }

        // Build Default User configuration
        NodeList defaultsList = doc.getElementsByTagName("defaults");
        // Stays null when the file has no defaults element; with several, each iteration
        // overwrites the previous one, so the last defaults element wins.
        SSUserConfig defaults = null;
        for (int i = 0; i < defaultsList.getLength(); i++) {
            Element defaultNode = (Element) defaultsList.item(i);

            int maxRunningAlloc = getIntByName(defaultNode, "maxRunningAlloc", -1);
            int maxPendingAlloc = getIntByName(defaultNode, "maxPendingAlloc", -1);
            String defaultQueue = getStringByName(defaultNode, "defaultQueue", SSConfigBuilder.UNDEFINED_QUEUE);
            String description = getStringByName(defaultNode, "description", "");

            defaults = new SSUserConfig(maxRunningAlloc, maxPendingAlloc, description, defaultQueue);
        }


        return new SSUsersConfig(defaults, users, userGroups);
    }

    /**
     * 
     * Convert string type to boolean type
     *
     * @param attrValue
     *            attrValue
     * @param defaultVaule
     *            defaultVaule
     * @return boolean
     */
    private static boolean convertString2Boolean(String attrValue, boolean defaultVaule) {
        // Used for XML attributes, where a missing attribute arrives as the empty string and so
        // takes the final default branch. Matching ignores case, so "TRUE" gives true.
        if (attrValue == null) {
            return defaultVaule;
        }
        if (attrValue.equalsIgnoreCase("true")) {
            return true;
        } else if (attrValue.equalsIgnoreCase("false")) {
            return false;
        } else {
            return defaultVaule;
        }
    }

    /**
     * Sorts valid resource entries: entries with "~" go to the black list (without the "~"),
     * entries with "*" or "[" are name patterns, all others are plain resource names.
     * 
     * @return the name pattern list
     */
    private static List<String> checkAndAddResourceNamePattern(
            List<String> resourceNamePatternsXml, List<String> resourceNamePatterns, Set<String> resourceNames,
            List<String> blackResourceNamePatterns) {
        // SSResourcePoolConfig.checkResourceNamePatterns decides validity, and rejected entries
        // are dropped without a log. Every '~' becomes a space before trimming, so "~node*" lands
        // in the black list as "node*" and is not also added as a pattern.
        for (String str : resourceNamePatternsXml) {
            if (SSResourcePoolConfig.checkResourceNamePatterns(str)) {
                if (str.contains("~")) {
                    blackResourceNamePatterns.add(str.replace('~', ' ').trim());
                } else if (str.contains("*") || str.contains("[")) {
                    resourceNamePatterns.add(str);
                } else {
                    // The caller passes a LinkedHashSet, so a repeated plain name is stored once
                    // and first-seen order is kept.
                    resourceNames.add(str);
                }
            }
        }

        return resourceNamePatterns;
    }

    private static List<String> getNodeValueByName(Element element, String nodeName) {
        // Collects the trimmed text of the first child node of every descendant element with this
        // name, at any depth, in document order. An empty element such as <value/> has no first
        // child and is skipped, so it counts as absent. Only the first child node is read, so text
        // interrupted by a comment yields just its first piece.
        List<String> resourceList = new ArrayList<String>();
        NodeList nodeList = element.getElementsByTagName(nodeName);
        for (int j = 0; j < nodeList.getLength(); j++) {
            if (nodeList.item(j) != null && nodeList.item(j).getFirstChild() != null) {
                resourceList.add(nodeList.item(j).getFirstChild().getTextContent().trim());
            }
        }
        return resourceList;
    }

    /**
     * Accepts exactly one matching element whose text passes isDoubleStyle; "2.5" gives 2.5, while
     * ".5", "1e3", "-1" or a repeated element give defaultValue.
     */
    private static double getDoubleByName(Element element, String nodeName, double defaultValue) {
        List<String> resultList = getNodeValueByName(element, nodeName);
        double ret;

        if (resultList == null || resultList.isEmpty() || resultList.size() > 1) {
            return defaultValue;
        }

        String resultString = resultList.get(0);

        if (SSConfigBuilder.isDoubleStyle(resultString)) {
            ret = Double.parseDouble(resultString);
        } else {
            return defaultValue;
        }

        if (ret < 0) {
            return defaultValue;
        }

        return ret;
    }

    public static boolean isDoubleStyle(String str) {
        // Full match required: an optional sign, an integer part without leading zeros or a single
        // 0, and an optional fraction with at least one digit. Exponents are not accepted.
        Pattern pattern = Pattern.compile("^[+-]?([1-9][0-9]*|0)([.][0-9]+)?");
        return pattern.matcher(str).matches();
    }

    /**
     * Plain form without keywords: any non-numeric text returns defaultValue.
     */
    private static int getIntByName(Element element, String nodeName, int defaultValue) {
        return getIntByName(element, nodeName, defaultValue, null, null);
    }

    private static int getIntByName(Element element, String nodeName, int defaultValue, List<String> keyWords,
            List<Integer> value) {
        // Returns defaultValue unless exactly one matching element exists. Numeric text is parsed
        // and negatives become defaultValue, so "8" gives 8 and "-3" gives defaultValue.
        // Non-numeric text is looked up in keyWords and the paired entry of value is returned
        // unchecked, so with the pool lists "unlimited" gives -1 even though parsed negatives are
        // refused.
        List<String> resultList = getNodeValueByName(element, nodeName);
        int ret;

        if (resultList == null || resultList.isEmpty() || resultList.size() > 1) {
            return defaultValue;
        }

        String resultString = resultList.get(0);

        if (SSConfigBuilder.isNumeric(resultString)) {
            ret = Integer.parseInt(resultList.get(0));
        } else if (keyWords != null && value != null) {
            for (int i = 0; i < keyWords.size(); i++) {
                if (resultString.equals(keyWords.get(i))) {
                    return value.get(i);
                }
            }

            return defaultValue;
        } else {
            return defaultValue;
        }

        if (ret < 0) {
            return defaultValue;
        }

        return ret;
    }

    public static boolean isNumeric(String str) {
        // An optional sign followed by one or more digits: "+7" and "-7" match, "7.0" and the
        // empty string do not. Because a sign is allowed, callers that need non-negative values
        // must reject negatives themselves.
        Pattern pattern = Pattern.compile("^[+-]?[0-9]+$");
        return pattern.matcher(str).matches();
    }

    private static String getStringByName(Element element, String nodeName, String defaultValue) {
        List<String> resultList = getNodeValueByName(element, nodeName);

        // Zero or several matches return defaultValue, which may be null for callers that pass
        // null, as the policy parsing does for maxMasterShare and defaultResourceSelect.
        if (resultList == null || resultList.isEmpty() || resultList.size() > 1) {
            return defaultValue;
        }

        return resultList.get(0).trim();
    }

    /**
     * 
     * Get XML Document Object
     *
     * @param docBuilderFactory
     *            DocumentBuilderFactory
     * @param configDirectory
     *            configDirectory
     * @param xmlFileName
     *            Configuration file name
     * @param xsdFileName
     *            Schema file name
     * @return Document
     */
    private static Document getDocument(DocumentBuilderFactory docBuilderFactory, String configDirectory,
            String xmlFileName, String xsdFileName) {
        Document doc = null;
        DocumentBuilder builder = null;
        try {
            // Parse Configuration XSD file
            Class<?> cls = Class.forName("com.huawei.scheduler.superior.engine.conf.SSConfigBuilder");
            ClassLoader cLoader = cls.getClassLoader();
            if (cLoader == null) {
                LOG.error("SSConfigBuilder ClassLoader is not found. Ignore " + xmlFileName + " configuration.");
                return doc;
            }
            URL xsdFileUri = cLoader.getResource(xsdFileName);
            if (xsdFileUri == null) {
                LOG.error(xsdFileName + " is not found. Ignore " + xmlFileName + " configuration.");
                return doc;
            }
            // The schema source is set on the shared factory, replacing the one used for the
            // previous file, so it must be set before newDocumentBuilder is called.
            docBuilderFactory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaSource",
                    xsdFileUri.toString());

            builder = docBuilderFactory.newDocumentBuilder();
            // Warnings, errors and fatal errors reported to this handler during parsing are all
            // rethrown as RuntimeException, so a file the parser complains about stops the whole
            // build instead of being skipped.
            builder.setErrorHandler(new ErrorHandler() {
                @Override
                public void warning(SAXParseException exception) throws SAXException {
                    throw new RuntimeException(exception);
                }

                @Override
                public void error(SAXParseException exception) throws SAXException {
                    throw new RuntimeException(exception);
                }

                @Override
                public void fatalError(SAXParseException exception) throws SAXException {
                    throw new RuntimeException(exception);
                }
            });

        } catch (ParserConfigurationException e) {
            // Builder setup failures and a failed class lookup also end the build with an
            // unchecked exception.
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }

        try {
            // The path is plain concatenation, so configDirectory must end with a separator:
            // "conf/" and "superior-users.xml" give "conf/superior-users.xml", while "conf" would
            // give "confsuperior-users.xml".
            doc = builder.parse(new File(configDirectory + xmlFileName));
        } catch (FileNotFoundException e) {
            // Only a missing XML file is tolerated here; other I/O and parse failures propagate as
            // RuntimeException.
            LOG.error(configDirectory + xmlFileName + " is not found. Ignore " + xmlFileName + " configuration.");
            return null;
        } catch (SAXException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return doc;
    }

    /**
     * A valid queue name is non-empty and must not contain "."
     * 
     * @param queueName
     * @return
     */
    private static boolean isValidQueueName(String queueName) {
        // Policy matching joins queue names with "." into paths such as root.a.b, so a dot inside
        // a name is refused.
        if (queueName == null || queueName.isEmpty()) {
            return false;
        }

        if (queueName.indexOf(".") >= 0) {
            return false;
        }

        return true;
    }
    
    /**
     * 
     * Only a leaf queue may define a policy section. Users, admins, userGroups and
     * adminGroups that are not configured get the default name " ".
     *
     * @param element
     * @param ssConfig
     * @return
     */

    private static SSQueueConfig getQueueConfig(Element element, SSConfig ssConfig) {
        // Builds one queue and, recursively, its whole subtree from a queue element; null comes
        // back for a non-queue element or an invalid name, and the caller then drops that subtree.
        if (!"queue".equals(element.getNodeName())) {
            return null;
        }
        String queueName = element.getAttribute("name").trim();
        if (!isValidQueueName(queueName)) {
            return null;
        }
        
        SSQueueConfig queueConfig = new SSQueueConfig();
        // Each queue starts with the open and active state defaults and the global limits and
        // order policy from SSConfig; a policy section may override them afterwards.
        queueConfig.setActiveState(SuperiorConfiguration.SS_CONFIG_DEFAULT_ACTIVESTATE);
        queueConfig.setOpenState(SuperiorConfiguration.SS_CONFIG_DEFAULT_OPENSTATE);
        queueConfig.setName(queueName);
        queueConfig.setMaxRunningAlloc(ssConfig.getDefaultMaxRunningAlloc());
        queueConfig.setMaxRunningAllocPerUser(ssConfig.getDefaultMaxRunningAllocPerUser());
        queueConfig.setMaxPendingAlloc(ssConfig.getDefaultMaxPendingAlloc());
        queueConfig.setAllocOrderPolicy(ssConfig.getDefaultAllocOrderPolicy());
        
        // Child queues are built first, in a separate pass, because whether this queue is a leaf
        // must be known before its policy section is read.
        for (Element e : getChildElement(element)) {
            String nodeName = e.getNodeName();
            if ("queue".equals(nodeName)) {
                SSQueueConfig queue = getQueueConfig(e, ssConfig);
                if (queue != null) {
                    queueConfig.addChildrenQueues(queue);
                }
            }
        }
        
        boolean isLeafQueue = false;
        if (queueConfig.getChildrenQueues() == null || queueConfig.getChildrenQueues().isEmpty()) {
            isLeafQueue = true;
        } 
        
        // Second pass over the direct children, skipping nested queues already handled in the
        // first pass.
        for (Element e : getChildElement(element)) {
            String nodeName = e.getNodeName();
            if ("queue".equals(nodeName)) {
                continue;
            }

            if ("policy".equals(nodeName)) {
                if (!isLeafQueue) {
                    LOG.warn(String.format("Only leaf queue can define the policy section. ignore %s policy section.", queueName));
                    continue;
                }
                
                /* queue level properties can be set with default value from global node */
                int maxRunningAlloc = SSConfigBuilder.getIntByName(e, "maxRunningAlloc", -1);
                int maxRunningAllocPerUser = SSConfigBuilder.getIntByName(e, "maxRunningAllocPerUser", -1);
                int maxPendingAlloc = SSConfigBuilder.getIntByName(e, "maxPendingAlloc", -1);

                if (maxRunningAlloc != -1) {
                    queueConfig.setMaxRunningAlloc(maxRunningAlloc);
                }

                if (maxRunningAllocPerUser != -1) {
                    queueConfig.setMaxRunningAllocPerUser(maxRunningAllocPerUser);
                }

                if (maxPendingAlloc != -1) {
                    queueConfig.setMaxPendingAlloc(maxPendingAlloc);
                }

                String maxMasterShare =
                        getStringByName(e, "maxMasterShare", null);
                if (!CommonUtility.isNullOrEmptyString(maxMasterShare) && maxMasterShare.contains("%")) {
                    // "30%" gives a ratio of 0.3. A negative percentage falls back to the global
                    // default ratio. A value without "%" is ignored.
                    double ratio = new Double(maxMasterShare.substring(0, maxMasterShare.indexOf("%"))) / 100;
                    if (ratio < 0) {
                        ratio = ssConfig.getDefaultMaxMasterShare();
                    }
                    queueConfig.setMaxMasterShare(ratio);
                }
                
                // Set even when absent, in which case getStringByName returns null and null is
                // stored.
                String defaultResourceSelect = getStringByName(e, "defaultResourceSelect", null);
                queueConfig.setDefaultResourceSelect(defaultResourceSelect);
            
                String allocOrderPolicy = getStringByName(e, "allocOrderPolicy", "");
                SSAllocOrderPolicyEnum tmpPolicy = SSAllocOrderPolicyEnum.getSSAllocOrderPolicyEnum(allocOrderPolicy);
                if (tmpPolicy != null) {
                    queueConfig.setAllocOrderPolicy(tmpPolicy);
                }
                
                // An absent maxAllocUnit gives "", which checkAndSetMaxAllocUnit splits into one
                // empty entry and reports as a format error; the returned message is ignored here,
                // so the queue simply gets an empty map. Only keys in the engine resource set are
                // kept.
                String maxAllocUnitString = SSConfigBuilder.getStringByName(e, "maxAllocUnit", "");
                Map<String, Integer> maxAllocUnit = new HashMap<>();
                checkAndSetMaxAllocUnit(maxAllocUnitString, ssConfig.getEngineResources(), maxAllocUnit);
                queueConfig.setMaxAllocUnit(maxAllocUnit);
                continue;
            }

            // Raw text of the first child node, not trimmed, so surrounding whitespace in a user
            // or group name stays part of the value.
            String nodeValue = "";
            if (e.getFirstChild() != null) {
                nodeValue = e.getFirstChild().getTextContent();
            } 
            
            if ("description".equals(nodeName)) {
                queueConfig.setDescription(nodeValue);
            } else if ("user".equals(nodeName)) {
                queueConfig.addUser(nodeValue);
            } else if ("admin".equals(nodeName)) {
                queueConfig.addAdmin(nodeValue);
            } else if ("userGroup".equals(nodeName)) {
                queueConfig.addUserGroup(nodeValue);
            } else if ("adminGroup".equals(nodeName)) {
                queueConfig.addAdminGroup(nodeValue);
            } else if ("openState".equals(nodeName)) {
                // When openState or activeState appears more than once, the last element wins.
                queueConfig.setOpenState(SSOpenStateEnum.getSSOpenStateEnum(nodeValue));
            } else if ("activeState".equals(nodeName)) { 
                queueConfig.setActiveState(SSActiveStateEnum.getSSActiveStateEnum(nodeValue));
            } 
        }
        
        // Each of the four lists gets a single " " entry when nothing was configured, so none of
        // them is left empty.
        if (CommonUtility.isNullOrEmptyList(queueConfig.getUsers())) {
            queueConfig.addUser(" ");
        } 
        
        if (CommonUtility.isNullOrEmptyList(queueConfig.getAdmins())) {
            queueConfig.addAdmin(" ");
        }
        
        if (CommonUtility.isNullOrEmptyList(queueConfig.getUserGroups())) {
            queueConfig.addUserGroup(" ");
        }
        
        if (CommonUtility.isNullOrEmptyList(queueConfig.getAdminGroups())) {
            queueConfig.addAdminGroup(" ");
        }
        
        return queueConfig;
    }
    /**
     * 
     * Get element of children nodes
     *
     * @param element
     * @return list of element
     */
    private static List<Element> getChildElement(Element element) {
        // Only the direct element children, in document order, leaving out text, comment and other
        // nodes; this differs from getElementsByTagName, which searches every depth.
        List<Element> childElement = new LinkedList<Element>();
        NodeList queueList = element.getChildNodes();
        for (int i = 0; i < queueList.getLength(); i++) {
            if (Node.ELEMENT_NODE == queueList.item(i).getNodeType()) {
                childElement.add((Element)queueList.item(i));
            }
        }
        return childElement;
    }
    private static SSQueuesConfig parseQueuesConfigXML(
            DocumentBuilderFactory docBuilderFactory, String configDirectory, SSConfig ssConfig) {
        
        // superior-queues.xml is read here for the hierarchy and read again by parseQueuePolicyXML
        // for the policy sections.
        Document doc =
                getDocument(docBuilderFactory, configDirectory, "superior-queues.xml",
                        "superior-queues.xsd");
        if (doc == null) {
            return SSQueuesConfig.buildDefault();
        }
        
        List<SSQueueConfig> queues = new ArrayList<SSQueueConfig>();
        // Top-level access lists are sets, so repeated entries collapse; their order in the final
        // lists follows HashSet iteration, not the file.
        Set<String> users = new HashSet<String>();
        Set<String> userGroups = new HashSet<String>();
        Set<String> admins = new HashSet<String>();
        Set<String> adminGroups = new HashSet<String>();

        SSOpenStateEnum openState = SuperiorConfiguration.SS_CONFIG_DEFAULT_OPENSTATE;
        SSActiveStateEnum activeState = SuperiorConfiguration.SS_CONFIG_DEFAULT_ACTIVESTATE;
        
        NodeList queueHierarchyList = doc.getElementsByTagName("queueHierarchy");
        
        // Several queueHierarchy elements are merged: their queues are appended and their access
        // entries combined, while openState and activeState keep the last value seen.
        for (int i = 0; i < queueHierarchyList.getLength(); i++) {
            Element queueHierarchy = (Element) queueHierarchyList.item(i);
            for (Element e : getChildElement(queueHierarchy)) {
                String value = "";
                if (e.getFirstChild() != null) {
                    value = e.getFirstChild().getTextContent();
                }
                
                switch (e.getNodeName()) {
                case "user":
                    users.add(value);
                    break;
                case "userGroup":
                    userGroups.add(value);
                    break;
                case "admin":
                    admins.add(value);
                    break;
                case "adminGroup":
                    adminGroups.add(value);
                    break;
                case "openState":
                    openState = SSOpenStateEnum.getSSOpenStateEnum(value);
                    break;
                case "activeState":
                    activeState = SSActiveStateEnum.getSSActiveStateEnum(value);
                    break;
                case "queue":
                    SSQueueConfig queue = getQueueConfig(e, ssConfig);
                    if (queue != null) {
                        // Invalid queue elements come back null and are left out together with
                        // their subtree.
                        queues.add(queue);
                    }
                    break;
                default:
                    break;
                }
            }
        }
        
        // Defaults apply only when a list stayed empty: users and admins become "*", groups become
        // " ".
        addDefaultValueIfNotExist(users, "*");
        addDefaultValueIfNotExist(userGroups, " ");
        addDefaultValueIfNotExist(admins, "*");
        addDefaultValueIfNotExist(adminGroups, " ");
        
        SSQueuesConfig config = new SSQueuesConfig(queues);
        config.setUsers(new ArrayList<String>(users));
        config.setUserGroups(new ArrayList<String>(userGroups));
        config.setAdmins(new ArrayList<String>(admins));
        config.setAdminGroups(new ArrayList<String>(adminGroups));
        config.setOpenState(openState);
        config.setActiveState(activeState);
        
        return config;
    }
    
    private static void addDefaultValueIfNotExist(Set<String> set, String defaultValue) {
        if (set.isEmpty()) {
            set.add(defaultValue);
        }
    }
    
    private static SSQueueUserPolicy getSSQueueUserPolicy(
            Element element, SSConfig ssConfig) {
        // Shared parser for defaultUser, otherUsers and named user entries. Weight defaults to 1;
        // maximum defaults to "100%", which converString2MapWithLimitation turns into {"%":
        // 100.0}.
        SSQueueUserPolicy queueUserPolicy = new SSQueueUserPolicy();
        double weight = SSConfigBuilder.getDoubleByName(element, "weight", 1);
        String maximum = SSConfigBuilder.getStringByName(element, "maximum", "100%");
        queueUserPolicy.setWeight(weight);
        
        // A maximum with a negative value or a percentage over 100, for example "120%", is logged
        // and its setter is skipped.
        Map<String, Double> map = converString2MapWithLimitation(maximum, ssConfig.getEngineResources());
        if (checkNegativeCase(map)) {
            LOG.warn("maximum item does not support the negative value, ignore it.");
        } else if (checkOverPercentage(map)) {
            LOG.warn("reserve item does not support the percentage over than 100%, ignore it.");
        } else {
            queueUserPolicy.setMaximum(map);
        }
        
        // If no usable maximum is set, the policy gets the 100% map; the resource key check plays
        // no part because keyLimiation is null.
        if ((queueUserPolicy.getMaximum() == null) || (queueUserPolicy.getMaximum().isEmpty())) {
            queueUserPolicy.setMaximum(converString2MapWithLimitation("100%", null));
        }
        
        return queueUserPolicy;
    }
    
    private static SSQueueOthersUserPolicy getSSQueueOthersUserPolicy(
            Element element, SSConfig ssConfig) {
        // item(0) returns null when the element is missing, so a userPolicy without otherUsers
        // gets no policy rather than a default one.
        if (element == null) {
            return null;
        }
        
        return new SSQueueOthersUserPolicy(getSSQueueUserPolicy(element, ssConfig));
    }
    
    private static SSQueueDefaultUserPolicy getSSQueueDefaultUserPolicy(
            Element element, SSConfig ssConfig) {
        if (element == null) {
            return null;
        }
        
        return new SSQueueDefaultUserPolicy(getSSQueueUserPolicy(element, ssConfig));
    }
    
    private static Map<String, Double> converString2MapWithLimitation(String str, Set<String> keyLimiation) {
        // Parses a limit string into a map. A single "N%" entry becomes the "%" key, for example
        // "50%" gives {"%": 50.0}. Otherwise comma-separated "key value" pairs are read, so "x 4,y
        // 8" gives {"x": 4.0, "y": 8.0} when x and y are allowed keys. Null or empty input, or a
        // result with no entries, returns null.
        if (str == null || str.isEmpty()) {
            return null;
        }
        
        Map<String, Double> map = new HashMap<String, Double>();
        // Mixed form: exactly one ":" splits a percentage side from an absolute side, each parsed
        // like the plain form, so "20%:x 4" gives {"%": 20.0, "x": 4.0}. Input with more colons,
        // such as "a:b:c", returns null.
        if (str.contains(":")) {
            String[] mixedArray = str.split(":");
            if (mixedArray.length != 2) {
                return null;
            }
            
            for (String mixedStr : mixedArray) {
                String[] strArray = mixedStr.trim().split(",");
                if (strArray.length == 1 && strArray[0].endsWith("%")) {
                    // Every "%" is replaced before trimming, so "-10%" parses to -10.0, which the
                    // callers' negative check then rejects.
                    String percent = strArray[0].replace("%", " ").trim();
                    map.put("%", Double.parseDouble(percent));
                } else {
                    for (String strElement : strArray) {
                        // A pair is kept only if a single space splits it into two parts, the
                        // value passes isNumeric and the key is allowed; "x  4" with two spaces
                        // splits into three parts and is dropped. A later duplicate key overwrites
                        // an earlier one.
                        String[] keyValuePair = strElement.trim().split(" ");
                        if (keyValuePair.length == 2 && isNumeric(keyValuePair[1]) && 
                                (keyLimiation == null || (keyLimiation.contains(keyValuePair[0])))) {
                            map.put(keyValuePair[0], (double) Long.parseLong(keyValuePair[1]));
                        }
                    }
                }
            }
            
        } else {
            String[] strArray = str.split(",");
            if (strArray.length == 1 && strArray[0].endsWith("%")) {
                String percent = strArray[0].replace("%", " ").trim();
                map.put("%", Double.parseDouble(percent));
                return map;
            }
            
            for (String strElement : strArray) {
                String[] keyValuePair = strElement.trim().split(" ");
                if (keyValuePair.length == 2 && isNumeric(keyValuePair[1]) && 
                        (keyLimiation == null || (keyLimiation.contains(keyValuePair[0])))) {
                    map.put(keyValuePair[0], (double) Long.parseLong(keyValuePair[1]));
                } 
            }
        }
        if (map.isEmpty()) {
            return null;
        }
        
        return map;
    }
    
    private static SSQueuePolicyConfig getSSPolicyQueueConfig(
            Element element, SSConfig ssConfig, String parentQueue, Map<String, Integer> queueNames, boolean isCheck) {
        // The path parentQueue + "." + name, such as "root.a" for a top-level queue a, must be a
        // key of queueNames, otherwise this node and everything beneath it is dropped. The name
        // attribute is used without trimming.
        String name = element.getAttribute("name");
        if (!queueNames.containsKey(parentQueue + "." + name)) {
            return null;
        }

        SSQueuePolicyConfig policyQueue = new SSQueuePolicyConfig();
        policyQueue.setName(name);
        
        for (Element childElement : getChildElement(element)) {
            String nodeName = childElement.getNodeName();
            switch (nodeName) {
            case "description":
                policyQueue.setDescription(childElement.getFirstChild().getTextContent());
                break;
                
            case "share":
                String share = childElement.getFirstChild().getTextContent();
                share = share.trim();
                // A share outside shareRegex, such as "-5" or "05", is replaced by weight 1 with a
                // warning.
                if (!shareRegex.matcher(share).matches()) {
                    share = "1";
                    LOG.warn("share item is not percentage or weight. share item does not support the negative value, decimal, ignore it.");
                }
                // Whole numbers are normalized to decimal form: "30%" becomes "30.0%" and "2"
                // becomes "2.0". Values that already contain a dot, like "1.5%", are stored as
                // written.
                if (!share.contains(".")) {
                    if (share.contains("%")) {
                        double shareValue = Double.parseDouble(share.replace("%", " ").trim());
                        share = String.valueOf(shareValue) + "%";
                    } else {
                        double shareValue = Double.parseDouble(share.trim());
                        share = String.valueOf(shareValue);
                    }
                }
                
                policyQueue.setShare(share);
                break;
                
            case "reserve":
                // Reserve, minimum and maximum share one flow: parse with the engine resource
                // names as allowed keys, then refuse negative values and percentages above 100
                // with a warning and skip the setter.
                Map<String, Double> map = converString2MapWithLimitation(childElement.getFirstChild().getTextContent(), ssConfig.getEngineResources());
                if (checkNegativeCase(map)) {
                    LOG.warn("reserve item does not support the negative value, ignore it.");
                } else if (checkOverPercentage(map)) {
                    LOG.warn("reserve item does not support the percentage over than 100%, ignore it.");
                } else {
                    policyQueue.setReserve(map);
                }
                break;
                
            case "minimum":
                map = converString2MapWithLimitation(childElement.getFirstChild().getTextContent(), ssConfig.getEngineResources());
                if (checkNegativeCase(map)) {
                    LOG.warn("minimum item does not support the negative value, ignore it.");
                } else if (checkOverPercentage(map)) {
                    LOG.warn("reserve item does not support the percentage over than 100%, ignore it.");
                } else {
                    policyQueue.setMinimum(map);
                }
                break;
                
            case "maximum":
                map = converString2MapWithLimitation(childElement.getFirstChild().getTextContent(), ssConfig.getEngineResources());
                if (checkNegativeCase(map)) {
                    LOG.warn("maximum item does not support the negative value, ignore it.");
                } else if (checkOverPercentage(map)) {
                    LOG.warn("reserve item does not support the percentage over than 100%, ignore it.");
                } else {
                    policyQueue.setMaximum(map);
                }
                break;
                
            // Only the first defaultUser and first otherUsers element under userPolicy are used;
            // each user element, found at any depth, becomes a named policy parsed like
            // defaultUser.
            case "userPolicy":
                SSQueueDefaultUserPolicy queueDefaultUserPolicy = 
                    getSSQueueDefaultUserPolicy((Element) (childElement.getElementsByTagName("defaultUser")).item(0), ssConfig);
                SSQueueOthersUserPolicy queueOthersUserPolicy = 
                    getSSQueueOthersUserPolicy((Element) (childElement.getElementsByTagName("otherUsers")).item(0), ssConfig);
                List<SSQueueNamedUserPolicy> nameduserPolicies = new LinkedList<SSQueueNamedUserPolicy>();
                NodeList userList = childElement.getElementsByTagName("user");
                for (int i = 0; i < userList.getLength(); i++) {
                    Element userElement = (Element) userList.item(i);
                    String userName = userElement.getAttribute("name");
                    nameduserPolicies.add(new SSQueueNamedUserPolicy(getSSQueueDefaultUserPolicy(userElement, ssConfig), userName));
                }
                
                policyQueue.setDefaultUserPolicy(queueDefaultUserPolicy);
                policyQueue.setOthersUserPolicy(queueOthersUserPolicy);
                policyQueue.setNameduserPolicies(nameduserPolicies);
                break;
                
            case "queue":
                // Child policy nodes extend the path, so a queue b under a is looked up as
                // "root.a.b".
                SSQueuePolicyConfig childConfig = getSSPolicyQueueConfig(childElement, ssConfig, parentQueue + "." +  name, queueNames, isCheck);
                if (childConfig != null) {
                    policyQueue.addChildrenPolicyQueues(childConfig);
                }
                break;
                
            default:
                // Elements other than the listed ones are logged and ignored; the node is still
                // built.
                LOG.warn("Unrecognize keyword : " + nodeName);
                break;
            }
        }
        
        // Unset or rejected limits fall back to reserve 0%, minimum 0% and maximum 100%, so every
        // policy node ends with all three maps.
        if ((policyQueue.getReserve() == null) || (policyQueue.getReserve().isEmpty())) {
            policyQueue.setReserve(converString2MapWithLimitation("0%", null));
        }
        
        if (policyQueue.getMinimum() == null || policyQueue.getMinimum().isEmpty()) {
            policyQueue.setMinimum(converString2MapWithLimitation("0%", null));
        }
        
        if (policyQueue.getMaximum() == null || policyQueue.getMaximum().isEmpty()) {
            policyQueue.setMaximum(converString2MapWithLimitation("100%", null));
        }
        
        // Works bottom-up: children already checked their own children during recursion, so each
        // level checks only its direct children's sums.
        if (isCheck) {
           checkChildPolicyQueue(policyQueue);
        }

        return policyQueue;
    }
    
    private static void checkChildPolicyQueue(SSQueuePolicyConfig policyQueue) {
        List<SSQueuePolicyConfig> list = policyQueue.getChildrenPolicyQueues();
        if ((list == null) || (list.isEmpty())) {
            return;
        }
        
        // Only percentage parts count: children with reserve 60% and 50% sum to 110 and throw
        // ConfErrorRunTimeException, which aborts the build, while absolute per-resource amounts
        // are not summed.
        if (getReserveSum(list) > 100) {
            String msg = policyQueue.getName() + "'s child reserve sum cannot over than 100%";
            LOG.error(msg);
            throw new ConfErrorRunTimeException(msg);
        }
        
        if (getMinimumSum(list) > 100) {
            String msg = policyQueue.getName() + "'s child minimum sum cannot over than 100%";
            LOG.error(msg);
            throw new ConfErrorRunTimeException(msg);
        }
        
        // Weight shares count as 0, so only percentage shares can push this sum over the limit.
        if (getShareSum(list) > 100) {
            String msg = policyQueue.getName() + "'s child share sum cannot over than 100%";
            LOG.error(msg);
            throw new ConfErrorRunTimeException(msg);
        }
    }
    
    /**
     * Returns the "%" entry of the selected map, or 0 when the map is null or has no percentage;
     * for share, "30.0%" gives 30.0 and a weight such as "2.0" gives 0. An unknown selector also
     * gives 0.
     */
    private static double getSSQueuePolicyConfigValue(SSQueuePolicyConfig config, int getType) {
        if (getType == GETTYPE_RESERVE) {
            Map<String, Double> map = config.getReserve();
            if (map == null) {
                return 0;
            }
            
            return (map.containsKey("%") ? map.get("%") : 0);
        } else if (getType == GETTYPE_MINIMUM) {
            Map<String, Double> map = config.getMinimum();
            if (map == null) {
                return 0;
            }
            
            return (map.containsKey("%") ? map.get("%") : 0);
        } else if (getType == GETTYPE_SHARE) {
            return (config.getShare().contains("%") ? Double.parseDouble(config.getShare().replace('%', ' ').trim()) : 0);
        } else {
            return 0;
        }
    }
    
    /**
     * Adds the selected percentage of every node in the list; a null or empty list sums to 0.
     */
    private static double getCollectionSum(List<SSQueuePolicyConfig> lists, int getType) {
        if ((lists == null) || (lists.isEmpty())) {
            return 0;
        }
        
        double sum = 0;
        for (SSQueuePolicyConfig config : lists) {
            sum += getSSQueuePolicyConfigValue(config, getType);
        }
        
        return sum;
    }
    
    private static double getShareSum(List<SSQueuePolicyConfig> lists) {
        return getCollectionSum(lists, GETTYPE_SHARE);
    }
    
    private static double getMinimumSum(List<SSQueuePolicyConfig> lists) {
        return getCollectionSum(lists, GETTYPE_MINIMUM);
    }
    
    private static double getReserveSum(List<SSQueuePolicyConfig> lists) {
        return getCollectionSum(lists, GETTYPE_RESERVE);
    }
    
    /**
     * True when any value, percentage or absolute, is below zero; a null or empty map passes.
     */
    private static boolean checkNegativeCase(Map<String, Double> map) {
        if ((map != null) && !(map.isEmpty())) {
            for (Double i : map.values()) {
                if (i < 0) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * Only the "%" entry is bounded; absolute amounts may be any size.
     */
    private static boolean checkOverPercentage(Map<String, Double> map) {
        if ((map != null) && !(map.isEmpty())) {
            Double percent = map.get("%");
            if (percent != null && percent > 100) {
                return true;
            }
        }
        
        return false;
    }
    
    private static SSResourcePoolPolicyConfig getSSQueuePolicyConfig(Element element, 
            SSConfig ssConfig, Set<String> policyNames, Map<String, Integer> queueNames, Set<String> poolNameSet, 
            boolean isCheck) {
        
        // A pool already accepted from an earlier queuePolicy section is skipped, so the first
        // section for a pool wins. The pool must be one from superior-resource-pools.xml or be
        // named "default".
        String resourcePoolName = element.getAttribute("resourcePool");
        if (policyNames.contains(resourcePoolName)) {
            LOG.warn("Resource pool=<" + resourcePoolName + "> is previously defined in queuePolicy section. Ignore this.");
            return null;
        }
        
        if (!poolNameSet.contains(resourcePoolName) && !resourcePoolName.equals("default")) {
            LOG.warn("Resource pool=<" + resourcePoolName + "> is not defined in superior-resource-pools.xml. Ignore this.");
            return null;
        }
        
        SSResourcePoolPolicyConfig queuePolicy =  new SSResourcePoolPolicyConfig();
        queuePolicy.setResourcePool(resourcePoolName);

        // Top-level queue elements start their paths at "root".
        for (Element childElement : getChildElement(element)) {
            if ("queue".equals(childElement.getNodeName())) {
                SSQueuePolicyConfig config = getSSPolicyQueueConfig(childElement, ssConfig, 
                        "root", queueNames, isCheck);
                if (config != null) {
                    queuePolicy.addPolicyQueue(config);
                }
            }
        }

        // With checking on, nodes that do not end at a leaf queue or that mix share kinds are
        // pruned first, and only then are the root-level sums checked; a section left with no
        // queues becomes null and is not recorded.
        if (isCheck) {
            queuePolicy = checkAndModifyQueuePolicy(queuePolicy, queueNames, "root");
            if (queuePolicy != null) {
                checkPoolPolicyQueue(queuePolicy);
            }
        } 
            
        return queuePolicy;
                
    }
    
    /**
     * Same three sums as checkChildPolicyQueue, applied to the pool's top-level queues, whose
     * parent is reported as root.
     */
    private static void checkPoolPolicyQueue(SSResourcePoolPolicyConfig queuePolicy) {
        List<SSQueuePolicyConfig> list = queuePolicy.getPolicyConfigQueues();
        if ((list == null) || (list.isEmpty())) {
            return;
        }
        
        if (getReserveSum(list) > 100) {
            String msg = queuePolicy.getResourcePool() + " resource pool. " + "root" + 
                    "'s child reserve sum cannot over than 100%";
            LOG.error(msg);
            throw new ConfErrorRunTimeException(msg);
        }
        
        if (getMinimumSum(list) > 100) {
            String msg = queuePolicy.getResourcePool() + " resource pool. " + "root" + 
                    "'s child minimum sum cannot over than 100%";
            LOG.error(msg);
            throw new ConfErrorRunTimeException(msg);
        }
        
        if (getShareSum(list) > 100) {
            String msg = queuePolicy.getResourcePool() + " resource pool. " + "root" + 
                    "'s child share sum cannot over than 100%";
            LOG.error(msg);
            throw new ConfErrorRunTimeException(msg);
        }
    }
    
    /**
     * Mutable holder passed through the recursive pruning calls so any of them can report a
     * removal to the outer loop in checkAndModifyQueuePolicy. It starts true so that loop runs at
     * least once.
     */
    static class RemoveFlag {
        public Boolean removedFlag = true;

        public Boolean getRemovedFlag() {
            return removedFlag;
        }

        public void setRemovedFlag(Boolean removedFlag) {
            this.removedFlag = removedFlag;
        }
    }
    
    private static SSResourcePoolPolicyConfig checkAndModifyQueuePolicy(
            SSResourcePoolPolicyConfig queuePolicy, Map<String, Integer> queueNames, String parentName) {
        RemoveFlag removeFlag = new RemoveFlag();
        // Passes repeat until a full pass removes nothing, since a removal at any depth sets the
        // flag; each pass clears it first.
        while (removeFlag.getRemovedFlag()) {
            removeFlag.setRemovedFlag(false);
            Iterator<SSQueuePolicyConfig> iter = queuePolicy.getPolicyConfigQueues().iterator();
            while (iter.hasNext()) {
                SSQueuePolicyConfig config = iter.next();
                config = checkAndModifyQueuePolicy(config, queueNames, removeFlag, parentName);
                if (config == null) {
                    removeFlag.setRemovedFlag(true);
                    iter.remove();
                }
            }
        }
        
        // An emptied pool policy is reported as null so the caller can drop it.
        if (queuePolicy.getPolicyConfigQueues().isEmpty()) {
            return null;
        } else {
            return queuePolicy;
        }
    }
    
    /**
     * Children on the same level must use the same type of share (percentage or weight).
     * 
     * A policy node without children must refer to a leaf queue.
     * 
     * 
     * @param config
     * @param queueNames
     * @param removeFlag
     * @param parentName
     * @return
     */
    private static SSQueuePolicyConfig checkAndModifyQueuePolicy(SSQueuePolicyConfig config, 
            Map<String, Integer> queueNames, RemoveFlag removeFlag, String parentName) {
        // A node without children is kept only if its path names a leaf queue, one whose entry in
        // queueNames is 1; a policy for an inner queue that has no child policies is removed.
        if ((config.getChildrenPolicyQueues() == null) || (config.getChildrenPolicyQueues().isEmpty())) {
            // check whether the last node in the queues
            if (isLeafQueue(parentName + "." + config.getName(), queueNames)) {
                return config;
            } else {
                return null;
            }
        }
        
        // shareFlag records whether this level uses percentage or weight shares; the first
        // surviving child fixes it.
        Boolean childRemoveFlag = false;
        int undefined = 0;
        int percent = 1;
        int weight = 2;
        int shareFlag = 0;   // 0 : undefined    1 : percent    2 : weight
        Iterator<SSQueuePolicyConfig> iter = config.getChildrenPolicyQueues().iterator();
        while (iter.hasNext()) {
            SSQueuePolicyConfig childConfig = iter.next();
            // Children are checked first with the extended path, so a subtree emptied further down
            // is removed before the share kinds at this level are compared.
            childConfig = checkAndModifyQueuePolicy(childConfig, queueNames, removeFlag, parentName + "." + config.getName());
            if (childConfig == null) {
                childRemoveFlag = true;
                removeFlag.setRemovedFlag(true);
                iter.remove();
            } else {
                int currentShareFlag = 0;
                // Any share without "%" counts as a weight, including the fallback "1.0" produced
                // by share parsing.
                if (childConfig.getShare().contains("%")) {
                    currentShareFlag = percent;
                } else {
                    currentShareFlag = weight;
                }
                
                if (shareFlag == undefined) {
                    shareFlag = currentShareFlag;
                } else if (shareFlag != currentShareFlag) {
                    // Example: children a "30.0%" then b "2.0" keep a and drop b; in the reverse
                    // order a would be dropped, so file order decides which kind survives.
                    LOG.warn(String.format(
                            "%s share configuration is not same with previous share config. " + 
                                    "Percentage and weight cannot be mixed used in same queue level. " + 
                                    "Ignore this.", childConfig.getName()));
                    childConfig = null;
                    childRemoveFlag = true;
                    removeFlag.setRemovedFlag(true);
                    iter.remove();
                }
            }
        }
        
        // A node is dropped only when it lost children and none remain; nodes that had no children
        // to begin with returned earlier, so an empty list here always follows a removal.
        if (childRemoveFlag && (config.getChildrenPolicyQueues() == null 
                || config.getChildrenPolicyQueues().isEmpty())) {
            return null;
        } else {
            return config;
        }
    }
    
    /**
     * The map comes from SSQueuesConfig.createQueueNameMap, and a value of 1 is treated as a leaf.
     */
    private static boolean isLeafQueue(String name, Map<String, Integer> queueNames) {
        if (queueNames.get(name) == 1) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * 
     * Build sub queues policy configurations
     *
     * @param docBuilderFactory
     *            DocumentBuilderFactory
     * @param configDirectory
     *            Configurations folder
     * @param ssConfig
     *            Superior Scheduler Configuration
     * @return Configurations
     */
    private static SSResourcePoolsPolicyConfig parseQueuePolicyXML(
            DocumentBuilderFactory docBuilderFactory, String configDirectory, SSConfig ssConfig) {
        // Second read of superior-queues.xml, this time for the queuePolicy sections; it relies on
        // the queues and resource pools already stored in ssConfig.
        Document doc =
                getDocument(docBuilderFactory, configDirectory, "superior-queues.xml",
                        "superior-queues.xsd");

        if (doc == null) {
            return SSResourcePoolsPolicyConfig.buildDefault();
        }
        
        // Queue paths and pool names are fetched once and shared by every section.
        Map<String, Integer> queueNameMap = ssConfig.getQueuesConfig().createQueueNameMap();
        Set<String> poolNameSet = ssConfig.getResourcePoolsConfig().getResourcePoolNames();
        List<SSResourcePoolPolicyConfig> queuePolicies = new ArrayList<SSResourcePoolPolicyConfig>();
        Set<String> queuePolicieNames = new HashSet<String>();
        
        NodeList queuePolicyList = doc.getElementsByTagName("queuePolicy");
        // Sections are processed in document order, and each accepted pool name is recorded so
        // later sections for the same pool are skipped.
        for (int i = 0; i < queuePolicyList.getLength(); i++) {
            SSResourcePoolPolicyConfig config = getSSQueuePolicyConfig(
                    (Element) queuePolicyList.item(i), ssConfig, queuePolicieNames, 
                    queueNameMap, poolNameSet, true);
            if (config != null) {
                queuePolicies.add(config);
                queuePolicieNames.add(config.getResourcePool());
            }
        }
        
        return new SSResourcePoolsPolicyConfig(queuePolicies);
    }
    
    
    
    /**
     * 
     * Build sub queues policy configurations without validation
     *
     * @param configDirectory
     *            Configurations folder
     * @param ssConfig
     *            Superior Scheduler Configuration
     * @return Configurations
     */
    public static SSResourcePoolsPolicyConfig getQueuePolicyXML(
            String configDirectory, SSConfig ssConfig) {
        
        // Unlike parseQueuePolicyXML, this variant builds its own factory, returns null rather
        // than a default, requires the root element to be queues, and passes isCheck false, so
        // nodes are not pruned and sums are not checked. Unknown queue paths and unknown or
        // repeated pools are still skipped.
        if (configDirectory == null || ssConfig == null) {
            return null;
        }
        
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactories.newSecurityInstance();
        Document doc =
                getDocument(docBuilderFactory, configDirectory, "superior-queues.xml",
                        "superior-queues.xsd");

        if (doc == null || !"queues".equals(doc.getDocumentElement().getTagName())) {
            return null;
        }
        
        Map<String, Integer> queueNameMap = ssConfig.getQueuesConfig().createQueueNameMap();
        Set<String> poolNameSet = ssConfig.getResourcePoolsConfig().getResourcePoolNames();

        List<SSResourcePoolPolicyConfig> queuePolicies = new ArrayList<SSResourcePoolPolicyConfig>();
        Set<String> queuePolicieNames = new HashSet<String>();
        
        NodeList queuePolicyList = doc.getElementsByTagName("queuePolicy");
        for (int i = 0; i < queuePolicyList.getLength(); i++) {
            SSResourcePoolPolicyConfig config = getSSQueuePolicyConfig(
                    (Element) queuePolicyList.item(i), ssConfig, queuePolicieNames, 
                    queueNameMap, poolNameSet, false);
            if (config != null) {
                queuePolicies.add(config);
                queuePolicieNames.add(config.getResourcePool());
            }
        }
        
        return new SSResourcePoolsPolicyConfig(queuePolicies);
    }

    /**
     * Parses comma-separated "key value" pairs into maxAllocUnit and returns the collected error
     * text, empty when every pair was accepted. With allowed keys {x, y}, "x 4,z 2,y a" stores x=4
     * and reports z as unrecognised and a as not numeric. A null argument returns "Input invalid"
     * without touching the map.
     */
    public static String checkAndSetMaxAllocUnit(String configuration, Set<String> limitaion, Map<String, Integer> maxAllocUnit) {
        if (configuration == null || limitaion == null) {
            return "Input invalid";
        }
        String[] configs = configuration.trim().split(",");
        StringBuilder errorMsg = new StringBuilder();
        for (String config : configs) {
            String[] keyValue = config.trim().split(" ");
            if (keyValue.length == 2) {
                if (limitaion.contains(keyValue[0])) {
                    if (isNumeric(keyValue[1])) {
                        // A later duplicate key overwrites the earlier value, and since isNumeric
                        // allows a sign, "x -4" stores -4.
                        maxAllocUnit.put(keyValue[0], Integer.parseInt(keyValue[1]));
                    } else {
                        errorMsg.append(" " + keyValue[1] + " is not a numeric. ");
                    }
                } else {
                    errorMsg.append(" " + keyValue[0] + " can not be recognised. ");
                }
            } else {
                errorMsg.append(" " + config + " format is wrong. ");
            }
        }
        return errorMsg.toString();
    }
}
