/*
 * Holds a vcore count and a memory amount as ints, and renders them as text in two formats.
 * Instances come from the two-argument constructor or from createWSResource, which sets the same
 * fields through setters on a default-constructed instance.
 */
package com.huawei.scheduler.superior.common.webservice;

public class WSResource
{
    /**
     * This constructor is needed because declaring the two-argument constructor removes the
     * implicit one, and both JAXB and createWSResource rely on it.
     */
    public WSResource()
    {
    }
    public WSResource(int vcpu, int vmem)
    {
        this.vcores = vcpu;
        this.memory = vmem;
    }

    public int getVcores()
    {
        return vcores;
    }
    
    public void setVcores(int vVcores)
    {
        this.vcores = vVcores;
    }
    
    public int getMemory()
    {
        return memory;
    }
    
    public void setMemory(int vMemory)
    {
        this.memory = vMemory;
    }
    
    /**
     * For 4 vcores and 8192 memory this yields "vcores 4,memory 8192", with no space after the
     * comma.
     */
    public String toForttedString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("vcores ");
        sb.append(vcores);
        sb.append(",");
        sb.append("memory ");
        sb.append(memory);
        
        return sb.toString();
    }
    
    public static WSResource createWSResource(int vcores, int memory)
    {
        WSResource res = new WSResource();
        res.setVcores(vcores);
        res.setMemory(memory);
        return res;
    }

    /**
     * For the same values this yields "4 vcores, 8192 MB memory".
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(vcores);
        sb.append(" vcores");
        sb.append(", ");
        sb.append(memory);
        sb.append(" MB memory");
        return sb.toString();
    }
    
    private int vcores;
    private int memory;
}
