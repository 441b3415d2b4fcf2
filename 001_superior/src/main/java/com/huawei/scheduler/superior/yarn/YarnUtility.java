/*
 * Converts YARN records into the Superior engine's types, and engine resources back into YARN
 * Resource. The records are resource requests, nodes, containers and labels; they become demands,
 * host resources, decisions and label lists. Engine resources are built as a two-element array
 * with vcores first and memory second. The class holds no state apart from a logger, and each
 * method converts independently. convertToSuperiorDemand merges all requests that share a priority
 * and capability into one demand, ordered by SSDemandComp.
 */
package com.huawei.scheduler.superior.yarn;

import com.huawei.scheduler.superior.common.CommonUtility;
import com.huawei.scheduler.superior.engine.SSResource;
import com.huawei.scheduler.superior.engine.allocation.SSDecision;
import com.huawei.scheduler.superior.engine.allocation.SSDecisionId;
import com.huawei.scheduler.superior.engine.allocation.SSDemand;
import com.huawei.scheduler.superior.engine.allocation.SSLocality;
import com.huawei.scheduler.superior.engine.compositeresource.SSCompositeResourceStatus;
import com.huawei.scheduler.superior.engine.compositeresource.SSHostResource;
import com.huawei.scheduler.superior.engine.compositeresource.SSNodeLabels;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.yarn.api.records.Container;
import org.apache.hadoop.yarn.api.records.ContainerId;
import org.apache.hadoop.yarn.api.records.Resource;
import org.apache.hadoop.yarn.api.records.ResourceRequest;
import org.apache.hadoop.yarn.server.resourcemanager.nodelabels.RMNodeLabelsManager;
import org.apache.hadoop.yarn.server.resourcemanager.rmcontainer.RMContainer;
import org.apache.hadoop.yarn.server.resourcemanager.rmnode.RMNode;
import org.apache.hadoop.yarn.server.utils.BuilderUtils;

/**
 * <p>
 * transform the forma type into superior engine type
 *
 */
public final class YarnUtility {
    
    /**
     * Instantiates a new yarn utility.
     */
    private YarnUtility(){
        
    }

    /**
     * The logger is used only to record IOExceptions from label lookups, which are then skipped.
     */
    private static final Log LOG = LogFactory.getLog(YarnUtility.class);
    
    
    /**
     * <p>
     * compare two demand
     *
     */
    static class SSDemandComp implements Comparator<SSDemand> {
        
        /* (non-Javadoc)
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        @Override
        public int compare(SSDemand d1, SSDemand d2) {

            // Demands are ordered first by priority and then by capability; count and locality
            // play no part. Two demands that match on both therefore count as the same key.
            if (d1.getPriority() != d2.getPriority()) {
                // Example: priorities 1 and 3 give -2, so the priority-1 demand sorts first.
                return d1.getPriority() - d2.getPriority();
            }

            return d1.getCapability().compareTo(d2.getCapability());
        }

    }
    
    
    /**
     * Convert to superior demand.
     *
     * @param asks the asks
     * @return the sS demand[]
     */
    public static SSDemand[] convertToSuperiorDemand(List<ResourceRequest> asks){
        // Keyed with the comparator, so any later ask with the same priority and capability finds
        // the demand already stored. Each value is its own key.
        Map<SSDemand,SSDemand> demandTable = new TreeMap<SSDemand,SSDemand>(new SSDemandComp()); 
        
        // A scratch demand that serves as the lookup probe. It is reused across asks until it gets
        // stored.
        SSDemand utilDemand = new SSDemand.Builder().capability(null)
             .priority(0).isMaster(false).count(0).relaxLocality(true)
             .localityTable(new HashMap<String,SSLocality>()).selectExpression("").build();
       
        // A scratch resource in the order vcores, memory; it is filled in place for each ask.
        SSResource utilResource = new SSResource(new double[]{0,0});
       
        // Example: at priority 1 with capability <1 vcore, 1024 MB>, an ask for any location with
        // 3 containers plus one for host h1 with 2 give one demand. That demand has count 3 and a
        // locality entry h1 → 2.
        for(ResourceRequest ask : asks){            
           utilResource.setAttributes(ask.getCapability().getVirtualCores(),
                ask.getCapability().getMemory());
           utilDemand.setCapability(utilResource);
           utilDemand.setPriority(ask.getPriority().getPriority());    
           // Only the priority and capability of the probe are set, since those are all the
           // comparator reads.
           SSDemand ssdemand = demandTable.get(utilDemand);
           if(ssdemand==null){
               // Once stored, the probe is a live TreeMap key. Changing it for the next ask would
               // move its sort position inside the map, so a fresh probe and resource are built
               // instead.
               ssdemand = utilDemand;
               demandTable.put(ssdemand, ssdemand);
               //allocate for new util, if plus direct go to the next ask, will have a problem
               utilResource = new SSResource(new double[]{0,0});
               utilDemand =  new SSDemand.Builder().capability(null)
                   .priority(0).isMaster(false).count(0).relaxLocality(true)
                   .localityTable(new HashMap<String,SSLocality>()).selectExpression("").build(); 
           }
           // The any-location ask sets the demand's total count, relax flag and label expression.
           // Host and rack asks add locality entries instead.
           if(ResourceRequest.isAnyLocation(ask.getResourceName())){
               ssdemand.setCount(ask.getNumContainers());
               ssdemand.setRelaxLocality(ask.getRelaxLocality());
               ssdemand.setSelectExpression(ask.getNodeLabelExpression());
           }else{
               ssdemand.updateLocality(new SSLocality(ask.getResourceName(),
                    ask.getNumContainers(),ask.getRelaxLocality()),true);
           }
        }
        // The array follows comparator order, so demands come back by ascending priority.
        return demandTable.values().toArray(new SSDemand[demandTable.size()]);
    }

    
    /**
     * Convert to superior host resource.
     *
     * @param node the node
     * @param labelManager the label manager
     * @return the sS host resource
     */
    public static SSHostResource convertToSuperiorHostResource(RMNode node, RMNodeLabelsManager labelManager){
        // Without a label manager every label is treated as exclusive. A label whose lookup throws
        // IOException is logged and left out.
        List<SSNodeLabels> labels = new ArrayList<>( );
        for(String label : node.getNodeLabels()){
            try{
                if(labelManager==null){
                    labels.add(new SSNodeLabels(label, SSNodeLabels.Type.EXCLUSIVE));
                }else{
                    labels.add(new SSNodeLabels(label , 
                        labelManager.isExclusiveNodeLabel(label)?SSNodeLabels.Type.EXCLUSIVE:SSNodeLabels.Type.SHARE));
                }
            }catch(IOException e){
                LOG.error(CommonUtility.getStackTrace(e));
            }
        }

        
        // Available resource is set equal to total, so a newly converted host reports as fully
        // free and OPEN. Its name is the host alone, with the port kept separately.
        return new SSHostResource.Builder()
            .resourceName(node.getNodeID().getHost())
            .rackName(node.getRackName())
            .portNum(node.getNodeID().getPort())
            .totalResource(new SSResource(new double[]{node.getTotalCapability().getVirtualCores(),node.getTotalCapability().getMemory()}))
            .availableResource(new SSResource(new double[]{node.getTotalCapability().getVirtualCores(),node.getTotalCapability().getMemory()}))
            .labels(labels)
            .status(SSCompositeResourceStatus.OPEN)
            .build();
    }
    
    
    /**
     * Convert to yarn resource.
     *
     * @param ssres the ssres
     * @return the resource
     */
    public static Resource convertToYarnResource(SSResource ssres){
        // A null engine resource converts to null rather than to a zero resource.
        if(ssres == null)
            return null;
     
        int memory = 0;
        int cpu = 0;

       // Double.MAX_VALUE is mapped to Integer.MAX_VALUE so that an unbounded value stays at the
       // int maximum. Other values are rounded, so 2.5 vcores become 3 and 1023.4 MB becomes 1023.
       if(ssres.getVCores()==Double.MAX_VALUE){
           cpu = Integer.MAX_VALUE;
       }else{
           cpu = (int)Math.round(ssres.getVCores());
       }
       if(ssres.getMemory()==Double.MAX_VALUE){
           memory = Integer.MAX_VALUE;
       }else{
           memory = (int)Math.round(ssres.getMemory());
       }
        
        // BuilderUtils takes memory first and cores second, the reverse of the engine's array
        // order.
        return BuilderUtils.newResource(memory, cpu);
    }
    
    
    /**
     * Convert to superior decision id.
     *
     * @param containerId the container id
     * @return the sS decision id
     */
    public static SSDecisionId convertToSuperiorDecisionId(ContainerId containerId){
        // The numeric container id is paired with the attempt id string to form the decision id.
        return new SSDecisionId(containerId.getContainerId() , containerId.getApplicationAttemptId().toString());
    }
    
    
    /**
     * Convert rm container to superior decision.
     *
     * @param rmContainer the rm container
     * @param user the user
     * @return the sS decision
     */
    public static SSDecision convertRMContainerToSuperiorDecision(RMContainer rmContainer,
            String user){
       
        Container container = rmContainer.getContainer();
        Resource resource = container.getResource();
        // A zero resource is created and then overwritten as vcores, memory, matching the engine's
        // order.
        SSResource capability = SSResource.createResource(0.0);
        capability.setAttributes((double)resource.getVirtualCores(),(double)resource.getMemory());

        // The decision carries the attempt id string, container number, node id string, request
        // priority, user, capability and whether this is the AM container.
        return new SSDecision(rmContainer.getContainerId().getApplicationAttemptId().toString(),
                rmContainer.getContainerId().getContainerId(),container.getNodeId().toString(), 
                container.getPriority().getPriority(), user, capability, rmContainer.isAMContainer());
    }
    
    
    /**
     * Convert labels.
     *
     * @param stringlabels the string labels
     * @param labelManager the label manager
     * @return the list
     */
    public static List<SSNodeLabels> convertLabels (
            Collection<String> stringlabels,RMNodeLabelsManager labelManager) {
        
        // Unlike convertToSuperiorHostResource, this method needs a non-null label manager. The
        // list is presized to the input, but it can come out shorter when lookups fail.
        List<SSNodeLabels> tmpLabels = new ArrayList<SSNodeLabels> (stringlabels.size());
        for (String label : stringlabels ) {
            try {
                tmpLabels.add(new SSNodeLabels(label,
                        labelManager.isExclusiveNodeLabel(label)
                            ? SSNodeLabels.Type.EXCLUSIVE : SSNodeLabels.Type.SHARE));
            } catch (IOException e) {
                LOG.error(CommonUtility.getStackTrace(e));
            }
        }
        
        return tmpLabels;
    }
}
