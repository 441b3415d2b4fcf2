/*
 * Supplies Jersey with JAXB contexts for the scheduler's web-service classes, picking one of four
 * JSON configurations by the exact class being written. The constructor builds all four contexts
 * once. getContext checks the three array-configured sets before the natural-notation default and
 * returns null for any other class, which under the JAX-RS resolver contract leaves that class to
 * the runtime's default handling. Each MAPPED context names the elements that must always be
 * rendered as JSON arrays, even when they hold a single item.
 */
package com.huawei.scheduler.superior.yarn.webapp;

import com.google.inject.Singleton;
import com.huawei.scheduler.superior.common.webservice.WSApplications;
import com.huawei.scheduler.superior.common.webservice.WSPolicies;
import com.huawei.scheduler.superior.common.webservice.WSPoliciesConf;
import com.huawei.scheduler.superior.common.webservice.WSQueueInfo;
import com.huawei.scheduler.superior.common.webservice.WSQueueState;
import com.huawei.scheduler.superior.common.webservice.WSQueues;
import com.huawei.scheduler.superior.common.webservice.WSQueuesConf;
import com.huawei.scheduler.superior.common.webservice.WSResourcePools;
import com.huawei.scheduler.superior.common.webservice.WSUsersConf;
import com.sun.jersey.api.json.JSONConfiguration;
import com.sun.jersey.api.json.JSONJAXBContext;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;
import javax.xml.bind.JAXBContext;

/**
 * Marked singleton so the contexts are built only once per injector.
 */
@Singleton
@Provider
public class JAXBContextResolver implements
        ContextResolver<JAXBContext>
{
    /**
     * Natural-notation context for the cTypes classes.
     */
    private JAXBContext context;
    
    private final Set<Class<?>> types;
    
    /**
     * MAPPED context for aTypes, in which queues, userpolicy and user_accounts are forced to be
     * arrays.
     */
    private JAXBContext arrayContext;
    
    private final Set<Class<?>> arrayTypes;
    
    /**
     * MAPPED context for pTypes, with its own list of array element names.
     */
    private JAXBContext parrayContext;
    
    private final Set<Class<?>> parrayTypes;

    /**
     * MAPPED context for qTypes, in which the queue configuration's list fields are forced to be
     * arrays.
     */
    private JAXBContext qarrayContext;
    
    private final Set<Class<?>> qarrayTypes;
    
    // you have to specify all the dao classes here
    private final Class<?>[] cTypes = {
            WSApplications.WSApplicationLists.class,
            WSApplications.WSApplicationSingle.class,
            WSQueues.class,
            WSQueueInfo.class,
            WSQueueState.class,
            WSResourcePools.WSResourcePoolList.class,
            WSResourcePools.WSResourcePoolSingle.class,
            WSUsersConf.class };
    
    /**
     * These classes need a MAPPED context because natural notation cannot take the custom list of
     * array element names below.
     */
    private final Class<?>[] aTypes = {
            WSPolicies.WSPolicySingle.class };

    private final Class<?>[] pTypes = {
        WSPoliciesConf.class };

    private final Class<?>[] qTypes = {
        WSQueuesConf.class };
    
    // 构造函数
    public JAXBContextResolver()
            throws Exception
    {
        // Lookups compare classes exactly, so a subclass of a listed type is not matched and gets
        // null.
        this.types = new HashSet<Class<?>>(Arrays.asList(cTypes));
        // Root unwrapping leaves out the outer element name, so the JSON starts directly with the
        // object's fields.
        this.context = 
                new JSONJAXBContext(JSONConfiguration.natural().rootUnwrapping(
                        true).build(), cTypes);
        this.arrayTypes = new HashSet<Class<?>>(Arrays.asList(aTypes));
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("com.sun.jersey.impl.json.notation", "MAPPED");
        props.put("com.sun.jersey.impl.json.root.unwrapping", Boolean.TRUE);
        Set<String> jsonArray = new HashSet<String>();
        // Under MAPPED notation a list with one element would otherwise be written as a plain
        // object; naming it here keeps it an array.
        jsonArray.add("queues");
        jsonArray.add("userpolicy");
        jsonArray.add("user_accounts");
        props.put("com.sun.jersey.impl.json.arrays", jsonArray);
        this.arrayContext = new JSONJAXBContext(aTypes, props);
        this.parrayTypes = new HashSet<Class<?>>(Arrays.asList(pTypes));
        Map<String, Object> pprops = new HashMap<String, Object>();
        pprops.put("com.sun.jersey.impl.json.notation", "MAPPED");
        pprops.put("com.sun.jersey.impl.json.root.unwrapping", Boolean.TRUE);
        Set<String> pjsonArray = new HashSet<String>();
        pjsonArray.add("policlist");
        pjsonArray.add("queues");
        pjsonArray.add("userpolicy");
        pprops.put("com.sun.jersey.impl.json.arrays", pjsonArray);
        this.parrayContext = new JSONJAXBContext(pTypes, pprops);

        // The queue configuration class needs every multi-valued field, from children to respools,
        // to stay an array.
        this.qarrayTypes = new HashSet<Class<?>>(Arrays.asList(qTypes));
        Map<String, Object> qprops = new HashMap<String, Object>();
        qprops.put("com.sun.jersey.impl.json.notation", "MAPPED");
        qprops.put("com.sun.jersey.impl.json.root.unwrapping", Boolean.TRUE);
        Set<String> qjsonArray = new HashSet<String>();
        qjsonArray.add("children");
        qjsonArray.add("user");
        qjsonArray.add("usergroup");
        qjsonArray.add("admin");
        qjsonArray.add("admingroup");
        qjsonArray.add("respools");
        qprops.put("com.sun.jersey.impl.json.arrays", qjsonArray);
        this.qarrayContext = new JSONJAXBContext(qTypes, qprops);
    }
    
    @Override
    public JAXBContext getContext(Class<?> objectType)
    {
        // The array-configured sets are checked before the default set, so a class listed in both
        // would take the array context.
        if (arrayTypes.contains(objectType))
        {
            return arrayContext;
        }
        if (parrayTypes.contains(objectType))
        {
            return parrayContext;
        }
        if (qarrayTypes.contains(objectType))
        {
            return qarrayContext;
        }
        // A null return means this resolver offers no context for the class.
        return (types.contains(objectType)) ? context : null;
    }
    
}
