package com.huawei.scheduler.superior.engine;

import com.huawei.scheduler.superior.common.CommonUtility;
import com.huawei.scheduler.superior.engine.conf.SSConfig;

import java.util.Arrays;
import java.util.List;

/* SSResource defines abstract of how much a node or partition 
 * or pool could use resource number(s), it is a resource vector with any dimension,
 * but with default supported resources as defined in SSDefaultResourceNameMapper,
 * a resource class can be instantiated in any place in which resource number is needed
 * the following operations are supported: 
 * a. add
 * b. del
 * c. compare
 */
public class SSResource implements Comparable<SSResource> {
    /**
     * -1 marks a slot with no value. UNBOUND is -1 in every slot. compareTo and fitsIn treat -1 as
     * a plain number, so fitsIn([2,4], UNBOUND) is false.
     */
    public static final double UNDEFINED = -1.0;
    private double[] attributes;
    public static final SSResource UNBOUND = createResource(UNDEFINED);
    
    public static SSResource createResource() {
        return createResource(0.0);
    }
    public final static SSResource createZERO() {
        return createResource(0.0);
    }
    /**
     * The dimension is read from the default name mapper at call time.
     */
    public static SSResource createResource(double defVal) {
        final SSDefaultResourceNameMapper mapper = SSDefaultResourceNameMapper.getInstance();
        final int num = mapper.getNumOfResource();
        final double[] array = new double[num];
        Arrays.fill(array, defVal);

        return new SSResource(array);
    }
    
    /**
     * getAttributes returns a new zero array on every call, so callers cannot change ZERO through
     * it. Every mutator throws RuntimeException. Reading ZERO, or copying it into another
     * resource, works.
     */
    public static final SSResource ZERO = new SSResource(createResource(0.0)) {        
        private final int num = SSDefaultResourceNameMapper.getInstance().getNumOfResource();
        @Override
        public double[] getAttributes() {
            return new double[num];
        }
        @Override 
        public void setAttributes(double ... attributes) {
            throw new RuntimeException("ZERO cannot be modified!");
        }
        @Override
        public void setAttributes(SSResource attributes) {
            throw new RuntimeException("ZERO cannot be modified!");
        }
       
        @Override
        public void setToZero() {
            throw new RuntimeException("ZERO cannot be modified!");        
        }

        @Override
        public boolean addResource(SSResource res){
            throw new RuntimeException("ZERO cannot be modified!");
        }

        @Override
        public boolean decResource(SSResource res) {
            throw new RuntimeException("ZERO cannot be modified!");
        }

        @Override
        public void divideBy(double x) {
            throw new RuntimeException("ZERO cannot be modified!");
        }

        @Override
        public void multipyBy(double x) {
            throw new RuntimeException("ZERO cannot be modified!");
        }

        @Override
        public boolean minResource(SSResource res) {
            throw new RuntimeException("ZERO cannot be modified!");
        }

        @Override
        public boolean maxResource(SSResource res) {
            throw new RuntimeException("ZERO cannot be modified!");
        }

        @Override
        public boolean addResource(SSResource src, double ratio) {
            throw new RuntimeException("ZERO cannot be modified!");
        }

        @Override
        public boolean copy(SSResource that) {
            throw new RuntimeException("ZERO cannot be modified!");
        }        
    };

    public SSResource cloneOne() {
        return new SSResource(this);
    }

    /**
     * Get the attributes of SSResource
     */
    public double[] getAttributes() {
        // Returns the backing array, not a copy, so writes to it change this resource.
        return attributes;
    }

    /**
     * Set the attribute values based on the input array
     */
    public void setAttributes(double ... attributes) {
        // Extra values are dropped and missing ones leave their slots unchanged. With 3 slots,
        // setAttributes(1, 2) sets slots 0 and 1 and keeps slot 2.
        final int len = this.attributes.length;
        int i = 0;
        for (double attr : attributes) {
            if (i >= len) {
                break;
            }
            this.attributes[i++] = attr;
        }
    }

    /**
     * Set the attribute values based on the input SSResource
     */
    public void setAttributes(SSResource attributes) {
        // If the lengths differ, nothing is changed and nothing is reported.
        if (this.attributes.length == attributes.getAttributes().length) {
            double []attributeArray = attributes.getAttributes();
            for (int i=0; i<this.attributes.length; i++) {
                this.attributes[i] = attributeArray[i];
            }
        }
    }

    /**
     * SSResource's constructor, based on another SSResource
     * @param res another SSResource
     */
    public SSResource(SSResource res){
        double[] attri = res.getAttributes();
        this.attributes = Arrays.copyOf(attri, attri.length);
    }

    /**
     * SSResource's constructor, based on another array
     * @param attributes the dimensional attribute array
     */
    public SSResource(double[] attributes) {
        // The array is kept without copying, so the caller's later writes to it show through.
        this.attributes = attributes;
    }
  
    /**
     * Increase current attributes by that one
     * @param res another SSResource
     * @return true if success
     */
    public boolean addResource(SSResource res){
        // If the dimensions differ, this returns false and leaves this resource unchanged.
        if (this.attributes.length != res.getAttributes().length) {
            return false;
        }

        double[] attributeArray = res.getAttributes();
        for (int i=0; i<this.attributes.length; i++) {
            this.attributes[i] += attributeArray[i];
        }
        return true;
    }

    /**
     * Decrease current attributes by that one.
     * @param res another SSResource
     * @return true if success
     */
    public boolean decResource(SSResource res){
        if (this.attributes.length != res.getAttributes().length) {
            return false;
        }

        double[] attributeArray = res.getAttributes();
        for (int i=0; i<this.attributes.length; i++) {
            this.attributes[i] -= attributeArray[i];
        }
        return true;
    }
    
    public int hashCode() {
        int result = 17;
        // equals compares slots with a tolerance, so only the dimension can feed the hash.
        result = 31 * result + attributes.length;
        return result;
    }
    
    /**
     * Compare current object with another obj, return true if it is SSResource and
     * their attributes are the same.
     */
    public boolean equals(Object obj) {
        // Each slot is compared with a tolerance. Vectors of different length are never equal.
        if (obj instanceof SSResource) {
            SSResource res = (SSResource) obj;
            double[] vAttributes = res.getAttributes();
            if (attributes.length != vAttributes.length) {
                return false;
            }
            
            for (int i = 0; i < attributes.length; i++) {
                if (!CommonUtility.almostEquals(attributes[i], vAttributes[i])) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
    
    /**
     * Compare this and that SSResource by the first different attribute,
     * or by the number of attributes if all common ones are equal
     */
    public int compareTo(SSResource res) {
    	// A null argument ranks this resource below it.
    	if (res == null) {
    		return -1;
    	}
        double[] vAttributes = res.getAttributes();
        int len = Math.min(attributes.length, vAttributes.length);
        // Compares exactly, without the tolerance used by equals, and the first differing slot
        // decides. [2,8] against [3,1] gives -1.
        for (int i=0; i<len; i++) {
            if (attributes[i] == vAttributes[i]) {
                continue;
            } else if (attributes[i] > vAttributes[i]) {
                return 1;
            } else {
                return -1;
            }
        }
        return attributes.length - vAttributes.length;
    }

    /**
     * Helper function to compare if a resource is not bigger than the other
     * @param smaller
     * @param bigger
     * @return true if no attribute of smaller is greater than the corresponding one of bigger
     */
    public static boolean fitsIn(SSResource smaller, SSResource bigger) {
        // Either side being null gives false. Only the common slots are compared, and each
        // comparison uses the tolerance.
        if (smaller == null || bigger == null) {
            return false;
        }
    	double [] sarray = smaller.getAttributes();
    	double [] barray = bigger.getAttributes();
    	int length = Math.min(sarray.length, barray.length);
    	for (int i=0; i<length; i++) {
    		if (CommonUtility.compareDouble(sarray[i], barray[i]) > 0) {
    			return false;
    		}
    	}
    	return true;
    }

    /**
     * Display SSResource by string
     */
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("[ ");
        for (double attr : attributes) {
            str.append(attr + " ");
        }
        str.append("]");
        return str.toString();
    }
    
    /**
     * A slot counts as zero when it is within the tolerance of equalsEPS.
     */
    public boolean isNonZero(){
        for(int i=0; i<attributes.length; i++){
            if(!CommonUtility.equalsEPS(attributes[i], 0)) return true;
        }
        
        return false;
    }
    
    public boolean isZero(){
        return !isNonZero();
    }
    
    /**
     * Dividing by 0 gives Infinity or NaN in the slots and throws no exception.
     */
    public void divideBy(double x) {
        for(int i=0; i<attributes.length; i++){
            attributes[i] /= x;
        }        
    }
    
    public void multipyBy(double x) {
        for(int i=0; i<attributes.length; i++){
            attributes[i] *= x;
        }        
    }
    
    /**
     * A null or empty list gives null, not zero. Items of another dimension are skipped without
     * notice.
     */
    public static SSResource sum(List<SSResource> list) {
    	if (list == null || list.isEmpty()) {
    		return null;
    	}
    	
    	SSResource sum = createResource();
    	for(SSResource item : list) {
    		sum.addResource(item);
    	}
    	
    	return sum;
    }

    /**
     * min and max return a new vector, or null if the dimensions differ. Neither argument is
     * changed.
     */
    public static SSResource min(SSResource xRes, SSResource yRes) {
        double[] x = xRes.getAttributes();
        double[] y = yRes.getAttributes();
        if (x.length != y.length) {
            return null;
        }

        double[] m = new double[x.length];
        for (int i=0; i<x.length; i++) {
            m[i] = Math.min(x[i], y[i]);
        }

        return new SSResource(m);
    }

    public static SSResource max(SSResource xRes, SSResource yRes) {
        double[] x = xRes.getAttributes();
        double[] y = yRes.getAttributes();
        if (x.length != y.length) {
            return null;
        }

        double[] m = new double[x.length];
        for (int i=0; i<x.length; i++) {
            m[i] = Math.max(x[i], y[i]);
        }

        return new SSResource(m);
    }

    /**
     * minResource and maxResource work in place, slot by slot, and return false on a dimension
     * mismatch.
     */
    public boolean minResource(SSResource res) {
        if (this.attributes.length != res.getAttributes().length) {
            return false;
        }

        double[] attributeArray = res.getAttributes();
        for (int i=0; i<this.attributes.length; i++) {
            this.attributes[i] = Math.min(this.attributes[i], attributeArray[i]);
        }
        return true;
    }

    public boolean maxResource(SSResource res) {
        if (this.attributes.length != res.getAttributes().length) {
            return false;
        }

        double[] attributeArray = res.getAttributes();
        for (int i=0; i<this.attributes.length; i++) {
            this.attributes[i] = Math.max(this.attributes[i], attributeArray[i]);
        }
        return true;
    }

    /**
     * Every slot must be strictly above zero beyond the tolerance. [1,0] gives false.
     */
    public boolean isGTZero() {
        for (int i=0; i<attributes.length; ++i) {
            if (CommonUtility.compareDouble(attributes[i], 0.0) <= 0) {
                return false;
            }
        }
        return true;
    }
    
    public void setToZero() {
        for (int i=0; i<attributes.length; i++) {
            attributes[i] = 0.0;
        }
    }

    /**
     * @param that
     * @return true if current attributes are all larger than that's
     */
    public boolean isAllAttributeLarger(SSResource that){
        // that must have at least as many slots as this one. [4,8] against [4,2] is false because
        // slot 0 is equal.
        for (int i=0; i<attributes.length; i++) {
            if (CommonUtility.compareDouble(attributes[i], that.attributes[i]) <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param that
     * @return true if current attributes are all equal to that's
     */
    public boolean isAllAttributeEqual(SSResource that){
        for (int i=0; i<attributes.length; i++) {
            if (!CommonUtility.almostEquals(attributes[i], that.attributes[i])) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * @param that
     * @return true if current attributes are all larger than or equal to that's
     */
    public boolean isAllAttributeLargerOrEqual(SSResource that){
        for(int i=0; i<attributes.length; i++){
            if(CommonUtility.compareDouble(attributes[i], that.attributes[i]) < 0){
                return false;
            }
        }
        return true;
    }

    /**
     * Compare if current attributes are all larger than the summation of the other
     * two's.
     * @param one
     * @param two
     * @return true if no violation, otherwise false
     */
    public boolean isAllAttributeLargerThanSum(SSResource one, SSResource two){
        // For this [5,10], one [2,3] and two [3,4], slot 0 gives 5 against 5, which is not larger,
        // so the result is false.
        for (int i=0; i<attributes.length; i++) {
            double target = one.attributes[i] + two.attributes[i];
            if (CommonUtility.compareDouble(attributes[i], target) <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check whether the current consumed reaches that's policy max limit
     * @param that policy max
     * @return true if any attribute is larger than or equal to that's, otherwise false
     */
    public boolean isMatchLimit(SSResource that){
        // True as soon as any slot reaches the limit. [1,8] against [4,8] is true.
        for (int i=0; i<attributes.length; i++) {
            if(CommonUtility.compareDouble(attributes[i], that.attributes[i]) >= 0){
                return true;
            }
        }
        return false;
    }

    /**
     * Subtract that from a copy of me
     * @param that
     * @return the subtracted one
     */
    public SSResource minus(SSResource that){
        SSResource ans = new SSResource(this);
        ans.decResource(that);
        return ans;
    }
    
    /**
     * s1-s2 to result
     * @param result
     * @param s1
     * @param s2
     * @return the subtracted one
     */
    public static SSResource minusSSResource(SSResource result, SSResource s1, SSResource s2){
    	// A non-null result is overwritten and returned, so callers can reuse one object. If its
    	// dimension differs from s1, it keeps its old values.
    	if(result == null){
    		result = new SSResource(s1);
    	}else{
    		result.setAttributes(s1);
    	}
    	
    	result.decResource(s2);
    	
    	return result;
    }
    /**
     * s1+s2 to result
     * @param result
     * @param s1
     * @param s2
     * @return the added one
     */
    public static SSResource addSSResource(SSResource result, SSResource s1, SSResource s2){
    	if(result == null){
    		result = new SSResource(s1);
    	}else{
    		result.setAttributes(s1);
    	}
    	
    	result.addResource(s2);
    	
    	return result;
    }
    
    /**
     * Add that to a copy of me
     * @param that
     * @return the added one
     */
    public SSResource add(SSResource that){
        SSResource ans = new SSResource(this);
        ans.addResource(that);
        return ans;
    }

    /**
     * Add the src multiplied by ratio to me.
     * @param src
     * @param ratio
     * @return true-success
     */
    public boolean addResource(SSResource src, double ratio){
        // For this [1,2], src [4,6] and ratio 0.5, this becomes [3,5].
        if(this.attributes.length != src.getAttributes().length) {
            return false;
        }

        double[] attributeArray = src.getAttributes();
        for(int i=0; i<this.attributes.length; i++){
            this.attributes[i] += attributeArray[i]*ratio;
        }
        return true;
    }
    
    /********* Basic Operations ************/
    
    public double getVCores() {
    	// Slot 0 is read as vcores and slot 1 as memory, so this depends on the mapper's order.
    	return attributes[SSConfig.SS_CONFIG_VCORES_INDEX];
    }

    public double getMemory() {
    	return attributes[SSConfig.SS_CONFIG_MEMORY_INDEX];
    }
    
    /**
     * If the lengths differ, this returns false and nothing is copied.
     */
    public boolean copy(SSResource that){
        double[] thatAttributes = that.getAttributes();
        if(attributes.length == thatAttributes.length){
            System.arraycopy(thatAttributes, 0, attributes, 0, attributes.length);
            return true;
        }
        return false;
    }  
}
