package com.huawei.scheduler.superior.engine.allocation;

import com.huawei.scheduler.superior.engine.SSDefaultResourceNameMapper;

/**
 * Represents resource weights, one per resource type.
 */
public class SSResourceWeights {
    /**
     * Every weights array is sized from the mapper's resource count at the moment it is
     * constructed.
     */
    private static SSDefaultResourceNameMapper mapper = SSDefaultResourceNameMapper.getInstance();
    private float[] weights ;
    
    public SSResourceWeights(float weight) {
        this.weights = new float[mapper.getNumOfResource()] ;
        setWeight(weight);
    }
    
    /**
     * With no weight given, every resource weighs 1.0.
     */
    public SSResourceWeights() {
        this.weights = new float[mapper.getNumOfResource()] ;
        for (int i = 0; i < weights.length; i++) {
            this.weights[i] = 1.0f ;
        }
    }
    
    /**
     * The length comes from the mapper's current count, not from the original. If the original's
     * array is shorter, getWeight(i) throws ArrayIndexOutOfBoundsException.
     */
    public SSResourceWeights(SSResourceWeights originalWeight){
    	this.weights = new float[mapper.getNumOfResource()] ;
        for (int i = 0; i < weights.length; i++) {
            this.weights[i] = originalWeight.getWeight(i) ;
        }
    }
    /**
     * Set Resource weights by specifying a value for all resources.
     * 
     * @param value
     */
    public void setWeight(float value) {
        for (int i = 0; i < weights.length; i++) {
            this.weights[i] = value ;
        }
    }
    /**
     * Sets the weight for the specified resource.
     * 
     * @param num
     *            the resource index.
     * @param value
     *            the weight of the resource.
     */
    public void setWeight(int num, float value) {
        // An index outside 0..length-1 throws ArrayIndexOutOfBoundsException.
        this.weights[num] = value ;
    }

    /**
     * Sets the weight for the specified resource.
     *
     * @param name
     *            the name of the specified resource.
     * @param value
     *            the weight of the specified resource.
     */
    public void setWeight(String name, float value) {
        // A name the mapper does not know gives a negative index and is ignored without error.
        int idx = mapper.getIndexOf(name);
        if (idx >= 0) {
            this.weights[idx] = value;
        }
        return;
    }

    /**
     * Gets the weight of the specified resource.
     * 
     * @param name
     *            the resource name.
     */
    public float getWeight(String name) {
        int index = mapper.getIndexOf(name);
        if (index >= 0) {
            return this.weights[index] ;
        }
        // -1 marks an unknown name. A weight explicitly set to -1 looks the same to the caller.
        return -1.0f ;
    }
    /**
     * Gets the weight for a specified resource.
     * 
     * @param resourceIndex
     *            the index of the specified resource
     */
    public float getWeight(int resourceIndex) {
        return this.weights[resourceIndex] ;
    }
    
    /**
     * Obtain the resource weights.
     * 
     * @return weight array
     */
    public float[] getWeightAttributes(){
        // Returns the internal array, so writes to it change these weights.
        return weights;
    }
    
    public int getLength(){
        return weights.length;
    }

    /** @see Object#toString() */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("<") ;

        // The loop runs over the mapper's count, and the separator is added before the null check.
        // Names that map to null leave an empty slot, e.g. "<a weight=1.0, , c weight=1.0>".
        for (int i = 0; i < mapper.getNumOfResource(); i++) {
            if (i != 0) {
                sb.append(", ");
            }
            String rname = mapper.getNameOf(i);
            if(rname != null){
                sb.append(rname);
                sb.append(String.format(" weight=%.1f", getWeight(rname)));
            }
        }
        sb.append(">") ;

        return sb.toString();
    }
}
