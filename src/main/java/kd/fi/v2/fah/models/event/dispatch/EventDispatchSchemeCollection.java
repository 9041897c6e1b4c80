/*
 * The enabled dispatch schemes of one bill type: the bill's organization and primary key fields,
 * and for each organization id the id of the dispatch scheme it uses.
 */
package kd.fi.v2.fah.models.event.dispatch;

import java.io.Serializable;
import java.util.Map;

/**
 * 一个单据类型下启用的分流方案: 组织 -> 分流方案Id
 */
public class EventDispatchSchemeCollection implements Serializable {

    private String srcBillType;

    /**
     * 单据上取组织的字段
     */
    private String billOrgValueSource;

    /**
     * 单据主键字段
     */
    private String primaryKey;

    /**
     * 组织Id -> 分流方案Id
     */
    private Map<Long, Long> orgToDispatchScheme;

    public String getSrcBillType() {
        return srcBillType;
    }

    public void setSrcBillType(String srcBillType) {
        this.srcBillType = srcBillType;
    }

    public String getBillOrgValueSource() {
        return billOrgValueSource;
    }

    public void setBillOrgValueSource(String billOrgValueSource) {
        this.billOrgValueSource = billOrgValueSource;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public Map<Long, Long> getOrgToDispatchScheme() {
        return orgToDispatchScheme;
    }

    public void setOrgToDispatchScheme(Map<Long, Long> orgToDispatchScheme) {
        this.orgToDispatchScheme = orgToDispatchScheme;
    }
}
