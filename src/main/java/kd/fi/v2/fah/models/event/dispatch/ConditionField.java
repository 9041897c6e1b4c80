/*
 * A dispatch condition field of an amount zone: its order in the zone, display name, value source
 * (a bill field path) and the alias it has in the query.
 */
package kd.fi.v2.fah.models.event.dispatch;

import java.io.Serializable;

/**
 * 金额分区的一个分流条件字段: 在查询中的别名及显示名称
 */
public class ConditionField implements Serializable {

    /**
     * 在分区条件字段中的顺序, 从1开始
     */
    private int seq;

    /**
     * 显示名称
     */
    private String fieldName;

    /**
     * 取值来源, 单据字段路径
     */
    private String valueSource;

    /**
     * 查询别名
     */
    private String alias;

    public ConditionField() {
    }

    public ConditionField(int seq, String fieldName, String valueSource, String alias) {
        this.seq = seq;
        this.fieldName = fieldName;
        this.valueSource = valueSource;
        this.alias = alias;
    }

    public int getSeq() {
        return seq;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getValueSource() {
        return valueSource;
    }

    public String getAlias() {
        return alias;
    }

    @Override
    public String toString() {
        return "ConditionField{" +
                "seq=" + seq +
                ", fieldName='" + fieldName + '\'' +
                ", valueSource='" + valueSource + '\'' +
                ", alias='" + alias + '\'' +
                '}';
    }
}
