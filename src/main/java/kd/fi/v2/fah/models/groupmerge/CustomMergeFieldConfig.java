/*
 * A custom merge field: the bill fields of one source bill type that take part in merging entries,
 * written as a run of braced field numbers, with a description.
 */
package kd.fi.v2.fah.models.groupmerge;

import java.io.Serializable;

/**
 * 自定义合并字段: 某一来源单据类型上参与分录合并的单据字段, 字段编码写作 {编码}{编码}...
 */
public class CustomMergeFieldConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 来源单据类型
     */
    private String srcBillType;

    /**
     * 字段编码, 如 {billno}{org}
     */
    private String customField;

    /**
     * 字段描述
     */
    private String customFieldDesc;

    public CustomMergeFieldConfig() {
    }

    public String getSrcBillType() {
        return srcBillType;
    }

    public void setSrcBillType(String srcBillType) {
        this.srcBillType = srcBillType;
    }

    public String getCustomField() {
        return customField;
    }

    public void setCustomField(String customField) {
        this.customField = customField;
    }

    public String getCustomFieldDesc() {
        return customFieldDesc;
    }

    public void setCustomFieldDesc(String customFieldDesc) {
        this.customFieldDesc = customFieldDesc;
    }
}
