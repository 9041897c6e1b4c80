/*
 * Describes one accounting (business) dimension type: its name, flex field, value type, value
 * source entity and assistant data type id. A plain serializable holder with a readable toString.
 */
package kd.fi.ai;

import java.io.Serializable;

/**
 * 核算维度(业务维度)类型: 名称、弹性字段、值类型、值来源及辅助资料类别
 */
public class AsstactType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * 弹性域字段标识
     */
    private String flexName;

    /**
     * 值类型
     */
    private String valueType;

    /**
     * 值来源(基础资料标识)
     */
    private String valuesourceID;

    /**
     * 辅助资料类别id
     */
    private Long assistanttypeID;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFlexName() {
        return flexName;
    }

    public void setFlexName(String flexName) {
        this.flexName = flexName;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getValuesourceID() {
        return valuesourceID;
    }

    public void setValuesourceID(String valuesourceID) {
        this.valuesourceID = valuesourceID;
    }

    public Long getAssistanttypeID() {
        return assistanttypeID;
    }

    public void setAssistanttypeID(Long assistanttypeID) {
        this.assistanttypeID = assistanttypeID;
    }

    @Override
    public String toString() {
        return "AsstactType{" +
                "name='" + name + '\'' +
                ", flexName='" + flexName + '\'' +
                ", valueType='" + valueType + '\'' +
                ", valuesourceID='" + valuesourceID + '\'' +
                ", assistanttypeID=" + assistanttypeID +
                '}';
    }
}
