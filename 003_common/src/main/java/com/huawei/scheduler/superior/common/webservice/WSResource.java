package com.huawei.scheduler.superior.common.webservice;

/**
 * 资源模型
 * WS模型类,结构是接口输入或者输出的参数结构
 */
public class WSResource
{
    /**
     * 虚拟CPU资源信息
     */
    private int vcores;

    /**
     * 内存资源信息，单位MB
     */
    private long memory;

    /**
     * <默认构造函数>
     */
    public WSResource()
    {
    }

    /**
     * 构造函数
     *
     * @param vcpu 虚拟CPU
     * @param vmem 内存
     */
    public WSResource(int vcpu, long vmem)
    {
        // This constructor takes memory as a long. createWSResource takes an int, which caps it at
        // Integer.MAX_VALUE MB.
        this.vcores = vcpu;
        this.memory = vmem;
    }

    /**
     * 创建WSResource
     *
     * @param vcores int 逻辑核数
     * @param memory int 内存大小
     * @return resource
     */
    public static WSResource createWSResource(int vcores, int memory)
    {
        // createWSResource(4, 8192) gives vcores 4 and memory 8192 MB, with memory widened from
        // int to long.
        WSResource res = new WSResource();
        res.setVcores(vcores);
        res.setMemory(memory);
        return res;
    }


    /**
     * 获取vcores<br> 
     * 
     * 
     */
    public int getVcores()
    {
        return vcores;
    }

    /**
     * 设置vcores<br> 
     * 
     * @param vVcores vcore 
     */
    public void setVcores(int vVcores)
    {
        this.vcores = vVcores;
    }

    /**
     * 获取memory<br> 
     * 
     * 
     */
    public long getMemory()
    {
        return memory;
    }

    /**
     * 设置memory<br> 
     * 
     * @param vMemory memory 
     */
    public void setMemory(long vMemory)
    {
        this.memory = vMemory;
    }


    /**
     * 格式化输出
     *
     * @return 字符串
     */
    public String toForttedString()
    {
        StringBuilder sb = new StringBuilder();
        // For 4 and 8192 this yields "vcores 4,memory 8192", with no space after the comma.
        sb.append("vcores ");
        sb.append(vcores);
        sb.append(",");
        sb.append("memory ");
        sb.append(memory);
        return sb.toString();
    }

    /**
     * toString
     *
     * @return string
     */
    @Override
    public String toString()
    {
        // The same values give "4 vcores, 8192 MB memory".
        return vcores + " vcores, " + memory + " MB memory";
    }
}
