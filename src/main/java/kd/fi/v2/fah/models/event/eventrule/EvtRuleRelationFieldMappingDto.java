/*
 * A relation field mapping of an event rule: the target bill and the target field (which may be a
 * multi-level path) that a source field maps to.
 */
package kd.fi.v2.fah.models.event.eventrule;

import java.io.Serializable;

/**
 * 事件规则的关联字段映射: 源单字段 -> 目标单据字段
 */
public class EvtRuleRelationFieldMappingDto implements Serializable {

    /**
     * 目标单据
     */
    private String targetBill;

    /**
     * 目标字段(可为多级路径)
     */
    private String targetField;

    public String getTargetBill() {
        return targetBill;
    }

    public void setTargetBill(String targetBill) {
        this.targetBill = targetBill;
    }

    public String getTargetField() {
        return targetField;
    }

    public void setTargetField(String targetField) {
        this.targetField = targetField;
    }
}
