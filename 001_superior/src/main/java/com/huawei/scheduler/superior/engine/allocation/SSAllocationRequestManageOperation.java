package com.huawei.scheduler.superior.engine.allocation;

/**
 * define all sorts of ss allocation request manage operation
 * 
 */
public enum SSAllocationRequestManageOperation {
	/** used to create a allocation request and add it to a allocation **/
	ADD_ALLOCATIONREQUEST,

	/** used to remove a allocation request **/
	REMOVE_ALLOCATIONREQUEST,

	/** used to update a allocation request based on the context **/
	UPDATE_ALLOCATIONREQUEST,
}
