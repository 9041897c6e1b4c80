/*
 * Setting for re-taking a voucher header field (such as the creator) after merging: whether it is
 * enabled, whether the value comes from the source field or is a constant, and the constant with
 * its value type and display text.
 */
package kd.fi.v2.fah.models.groupmerge;

import java.io.Serializable;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.event.VchValueSetTypeEnum;

/**
 * 凭证头字段重新取值配置: 合并后的凭证头字段(如制单人)取源字段还是固定值
 */
public class ReBuildFieldConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 凭证头字段
     */
    private String srcField;

    /**
     * 取值说明(固定值时为值的显示文本)
     */
    private String description;

    /**
     * 固定值
     */
    private Object value;

    private DataValueTypeEnum dataType;

    /**
     * 取值方式
     */
    private VchValueSetTypeEnum setType;

    private boolean enabled;

    public ReBuildFieldConfig() {
    }

    public String getSrcField() {
        return srcField;
    }

    public void setSrcField(String srcField) {
        this.srcField = srcField;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public DataValueTypeEnum getDataType() {
        return dataType;
    }

    public void setDataType(DataValueTypeEnum dataType) {
        this.dataType = dataType;
    }

    public VchValueSetTypeEnum getSetType() {
        return setType;
    }

    public void setSetType(VchValueSetTypeEnum setType) {
        this.setType = setType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
