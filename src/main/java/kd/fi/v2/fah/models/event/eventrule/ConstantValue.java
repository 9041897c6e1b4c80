/*
 * A constant value as stored in JSON in value settings and condition entries: its value type, the
 * value (an id for base and assistant data), display name and the base data type or assistant
 * category. For multiple values the value is the JSON text of the collection.
 */
package kd.fi.v2.fah.models.event.eventrule;

import java.io.Serializable;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;

/**
 * 固定值: 以JSON形式保存在取值配置和条件分录中
 * <br>多值(如包含/不包含运算符的操作值)时 value 为保存集合的JSON文本
 */
public class ConstantValue implements Serializable {

    /**
     * 值类型
     */
    private DataValueTypeEnum dataType;

    /**
     * 值, 基础资料和辅助资料为Id
     */
    private Object value;

    /**
     * 显示名称
     */
    private String name;

    /**
     * 基础资料类型
     */
    private String baseProp;

    /**
     * 辅助资料类别Id
     */
    private Long assistProp;

    public DataValueTypeEnum getDataType() {
        return dataType;
    }

    public void setDataType(DataValueTypeEnum dataType) {
        this.dataType = dataType;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBaseProp() {
        return baseProp;
    }

    public void setBaseProp(String baseProp) {
        this.baseProp = baseProp;
    }

    public Long getAssistProp() {
        return assistProp;
    }

    public void setAssistProp(Long assistProp) {
        this.assistProp = assistProp;
    }

    @Override
    public String toString() {
        return "ConstantValue{" +
                "dataType=" + dataType +
                ", value=" + value +
                ", name='" + name + '\'' +
                ", baseProp='" + baseProp + '\'' +
                ", assistProp=" + assistProp +
                '}';
    }
}
