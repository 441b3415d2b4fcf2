package com.huawei.scheduler.superior.engine;

/**
 * Reserve scheduler info in pool level, it includes queue level reserve information
 * This structure is used as reserve scheduling information in queue level, for 
 * a queue, all its ancestor pools would have reserve information, 
 * the info is maintained in leaf queue level during scheduling process
 */
public class SSPoolReserveSchedulerInfo {
    /* usable is the usable resources for a pool,  
     * and also is resource which could be allocated to a specified 
     * leaf node of the pool without breaking pool's min
     */ 
    private SSResource usable = SSResource.createResource(0.0);
 
    /* demandUsable is the usable resources as demand for the 
     * pool, during a scheduling round from leaf queue node, 
     * it implies potential of allocating resources to the leaf node
     */ 
    private SSResource demandUsable = SSResource.createResource(0.0);
    /* canDispatch indicates if the node's ancestor pool must dispatch, 
     * it is false meaning that resource allocation can be ok without
     * limitation of reserving resource (no need reserve), so scheduling
     * process can skip Reserving process
     */
    boolean canDispatch = false;
    
    /**
     * The getters return the held instances, so changes made by a caller change this info
     * directly.
     */
    public SSResource getUsable() {
        return usable;
    }
    
    public SSResource getDemandUsable() {
        return demandUsable;
    }
    
    public boolean canDispatch() {
        return canDispatch;
    }
    
    /**
     * The setters copy values into the existing vectors and do not keep the argument. If the
     * dimension differs, the copy is skipped without notice.
     */
    public void setUsable(SSResource vUsable) {
        usable.copy(vUsable);
    }
    
    public void setDemandUsable(SSResource vDemandUsable) {
        demandUsable.copy(vDemandUsable);
    }
    
    /**
     * Adds or subtracts in place. An argument of a different dimension is ignored.
     */
    public void incDemandUsable(SSResource incRes) {
        demandUsable.addResource(incRes);
    }
    
    public void decDemandUsable(SSResource decRes) {
        demandUsable.decResource(decRes);
    }
    
    public void decUsable(SSResource decRes) {
        usable.decResource(decRes);
    }
        
    public void setCanDispatch(boolean vCanDispatch) {
        this.canDispatch = vCanDispatch;
    }
    
    /**
     * Sets all three values in one call, with the same copy semantics as the single setters.
     */
    public void setValue(SSResource vUsable, SSResource vDemandUsable, boolean vCanDispatch) {
        usable.copy(vUsable);
        demandUsable.copy(vDemandUsable);
        this.canDispatch = vCanDispatch;
    }
    
    /**
     * Clears the values but keeps the same vector instances, so references handed out earlier stay
     * valid.
     */
    public void reset() {
        canDispatch = false;
        usable.setToZero();
        demandUsable.setToZero();
    }
}
