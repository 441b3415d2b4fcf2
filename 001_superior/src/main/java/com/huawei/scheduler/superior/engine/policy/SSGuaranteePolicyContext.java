/*
 * Splits a pool's total resource among named entries according to their configured guarantees.
 * Callers register each guarantee with addGuaranteeConfig, which also builds a running sum, then
 * call setTotalResource, which decides whether the total covers that sum, and then ask
 * getIdealResource per name. The sum, the total and the enough flag are shared state, so
 * setTotalResource has to come after every add and before any lookup.
 */
package com.huawei.scheduler.superior.engine.policy;

import com.huawei.scheduler.superior.engine.SSResource;

import java.util.HashMap;
import java.util.Map;

public class SSGuaranteePolicyContext
{
    private SSResource guaranteeSum = SSResource.createResource();
    private Map<String, SSResource> guaranteeMap = new HashMap<String, SSResource>();
    private SSResource guaranteeTotal;
    private boolean enough = false;
    
    /**
     * Reused scratch object: getIdealResource overwrites and returns it on the zero and scaled
     * paths, so a caller that keeps the result must copy it before the next call.
     */
    private SSResource ideal = SSResource.createResource();//理想资源量
    
    /**
     * 添加策略资源配置
     * @param name 队列名或用户名或组名
     * @param guarantee 资源策略配置量
     */
    public void addGuaranteeConfig(String name, SSResource guarantee)
    {
        // Null or zero guarantees are not recorded, so those names later receive a zero ideal
        // amount.
        if (guarantee == null || guarantee.isZero())
        {
            return;
        }
        guaranteeMap.put(name, guarantee);
        this.guaranteeSum.addResource(guarantee);
    }

    public void finalizeGuaranteeConfig()
    {
        
    }

    /**
     * 设置资源池总资源量
     * @param total 总资源量
     */
    public void setTotalResource(SSResource total)
    {
        this.guaranteeTotal = total;
        // When the total covers the whole sum, getIdealResource can hand back each configured
        // guarantee unchanged.
        if (total.isAllAttributeLarger(guaranteeSum) || total.equals(guaranteeSum))
        {
            enough = true;
        }
        else
        {
            enough = false;
        }
    }
    
    /**
     * 根据策略获得资源理想资源量
     * @param name 队列名或用户名或组名
     * @return 理想资源量
     */
    public SSResource getIdealResource(String name)
    {
        SSResource guarantee = guaranteeMap.get(name);
        if (guarantee == null)
        {
            // Names with no recorded guarantee get the shared scratch object reset to zero.
            this.ideal.setToZero();
            return this.ideal;
        }
        if (this.enough)
        {
            // This returns the stored guarantee object itself, not a copy.
            return guarantee;
        }
        
        double[] gAttr = guarantee.getAttributes();
        double[] sAttr = this.guaranteeSum.getAttributes();
        double[] tAttr = this.guaranteeTotal.getAttributes();
        double[] iAttr = this.ideal.getAttributes();
        // Each attribute is handled on its own: where the total covers the sum the guarantee is
        // given in full, otherwise it is scaled by its share of the sum. With guarantees 6 and 4
        // (sum 10) and a total of 5, the first name gets 6/10*5 = 3 and the second 4/10*5 = 2.
        for (int i = 0; i < gAttr.length; i++)
        {
            if (tAttr[i] >= sAttr[i])
            {
                iAttr[i] = gAttr[i];
            }
            else if(sAttr[i] == 0.0){
                iAttr[i] = 0.0;
            }
            else
            {
                double ratio = gAttr[i] / sAttr[i];
                iAttr[i] = ratio * tAttr[i];
            }
        }
        return this.ideal;
    }
}
