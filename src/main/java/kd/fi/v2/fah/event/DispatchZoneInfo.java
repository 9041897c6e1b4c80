/*
 * One amount zone of a dispatch scheme (bill header, entry or sub-entry) with its type, whether its
 * condition fields are enabled (null reads as false) and the condition fields themselves.
 */
package kd.fi.v2.fah.event;

import java.io.Serializable;
import java.util.List;

/**
 * 分流方案的一个金额分区(单据头、分录或子分录)及其条件字段
 */
public class DispatchZoneInfo implements Serializable {

    /**
     * 分区实体标识
     */
    private String zone;

    /**
     * 分区类型, "2" 的分区不参与分流匹配
     */
    private String type;

    /**
     * 是否启用条件字段
     */
    private Boolean enable;

    /**
     * 条件字段
     */
    private List<DispatchFieldInfo> fieldSettings;

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getEnable() {
        return Boolean.TRUE.equals(enable);
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public List<DispatchFieldInfo> getFieldSettings() {
        return fieldSettings;
    }

    public void setFieldSettings(List<DispatchFieldInfo> fieldSettings) {
        this.fieldSettings = fieldSettings;
    }

    @Override
    public String toString() {
        return "DispatchZoneInfo{" +
                "zone='" + zone + '\'' +
                ", type='" + type + '\'' +
                ", enable=" + enable +
                ", fieldSettings=" + fieldSettings +
                '}';
    }
}
