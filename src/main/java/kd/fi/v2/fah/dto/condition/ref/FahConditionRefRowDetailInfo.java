/*
 * Describes one referencing row, which is an event line, an accounting head or an accounting line,
 * together with the fields of that row that refer to the condition. The three factories set only
 * rowType. evtLineTypeId and acctPPId stay 0 until set, and rowType decides which of them is
 * meaningful. refFieldSet is a LinkedHashSet, so a field added twice is kept once and iteration
 * follows first insertion.
 */
package kd.fi.v2.fah.dto.condition.ref;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 分流规则引用详情
 */
public class FahConditionRefRowDetailInfo
{
    /**
     * Null until set; every factory sets it, so only plain construction leaves it null.
     */
    private FahConditionRefRowFieldTypeEnum rowType;

    /**
     * 信息行引用的事件行类型id
     */
    private long evtLineTypeId;

    /**
     * 会计行引用的类型id
     */
    private long acctPPId;

    /**
     * 引用的字段列表
     */
    private Set<String> refFieldSet = new LinkedHashSet<>(4);


    /**
     * 信息行创建方法
     */
    public static FahConditionRefRowDetailInfo createEvtLineRow() {
        FahConditionRefRowDetailInfo info = new FahConditionRefRowDetailInfo();
        info.setRowType(FahConditionRefRowFieldTypeEnum.evtLine);
        return info;
    }

    /**
     * 会计头创建方法
     */
    public static FahConditionRefRowDetailInfo createAcctHeadRow() {
        FahConditionRefRowDetailInfo info = new FahConditionRefRowDetailInfo();
        info.setRowType(FahConditionRefRowFieldTypeEnum.acctHead);
        return info;
    }

    /**
     * 会计行创建方法
     */
    public static FahConditionRefRowDetailInfo createAcctLineRow() {
        FahConditionRefRowDetailInfo info = new FahConditionRefRowDetailInfo();
        info.setRowType(FahConditionRefRowFieldTypeEnum.acctLine);
        return info;

    }



    public FahConditionRefRowFieldTypeEnum getRowType() {
        return rowType;
    }

    public void setRowType(FahConditionRefRowFieldTypeEnum rowType) {
        this.rowType = rowType;
    }

    public long getEvtLineTypeId() {
        return evtLineTypeId;
    }

    public void setEvtLineTypeId(long evtLineTypeId) {
        this.evtLineTypeId = evtLineTypeId;
    }

    public long getAcctPPId() {
        return acctPPId;
    }

    public void setAcctPPId(long acctPPId) {
        this.acctPPId = acctPPId;
    }

    /**
     * Returns the live set, so callers add referenced field ids to it directly instead of
     * replacing it.
     */
    public Set<String> getRefFieldSet() {
        return refFieldSet;
    }

    public void setRefFieldSet(Set<String> refFieldSet) {
        this.refFieldSet = refFieldSet;
    }
}
