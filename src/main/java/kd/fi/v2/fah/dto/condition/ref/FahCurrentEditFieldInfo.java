/*
 * Identifies the field currently being edited: its bill type, rule, row kind and line sequence,
 * plus an event-line type id or accounting type id. All ids are held as strings, unlike the long
 * and Integer keys of FahConditionRefInfo and FahConditionRefDetailInfo, so matching against those
 * maps needs a conversion first. Every field starts null and changes only through its setter.
 */
package kd.fi.v2.fah.dto.condition.ref;

import java.io.Serializable;

/**
 * 当前编辑的字段信息
 */
public class FahCurrentEditFieldInfo implements Serializable
{
    /**
     * 当前编辑字段的属于会计头、行、信息行
     */
    FahConditionRefRowFieldTypeEnum fieldTypeEnum;

    /**
     * 单据类型
     */
    private String billType;

    /**
     * 规则Id
     */
    private String evtRuleId;

    /**
     * 行序号
     */
    private String lineSeq;

    /**
     * 信息行引用的事件行类型id
     */
    private String evtLineTypeId;

    /**
     * 会计行引用的类型id
     */
    private String acctPPId;

    /**
     * 当前编辑的字段的id
     */
    private String currentField;


    /**
     * fieldTypeEnum has no private modifier, so classes in the same package can read or write it
     * without going through this getter or setter.
     */
    public FahConditionRefRowFieldTypeEnum getFieldTypeEnum() {
        return fieldTypeEnum;
    }

    public void setFieldTypeEnum(
        FahConditionRefRowFieldTypeEnum fieldTypeEnum) {
        this.fieldTypeEnum = fieldTypeEnum;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getEvtRuleId() {
        return evtRuleId;
    }

    public void setEvtRuleId(String evtRuleId) {
        this.evtRuleId = evtRuleId;
    }

    public String getLineSeq() {
        return lineSeq;
    }

    /**
     * A sequence such as "3" must be parsed to an Integer before it can be looked up in the
     * TreeMap keys used for event and accounting lines.
     */
    public void setLineSeq(String lineSeq) {
        this.lineSeq = lineSeq;
    }

    public String getEvtLineTypeId() {
        return evtLineTypeId;
    }

    public void setEvtLineTypeId(String evtLineTypeId) {
        this.evtLineTypeId = evtLineTypeId;
    }

    public String getAcctPPId() {
        return acctPPId;
    }

    public void setAcctPPId(String acctPPId) {
        this.acctPPId = acctPPId;
    }

    public String getCurrentField() {
        return currentField;
    }

    public void setCurrentField(String currentField) {
        this.currentField = currentField;
    }
}
