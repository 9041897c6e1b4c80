/*
 * Describes one bill type registered in an event rule: the source bill type and app, the names of
 * its org and status fields, a write-back plugin string and a list of per-status entry rows. The
 * entry list is built up through addEntryDTO or replaced wholesale through setEntry. getNumber
 * exposes srcBillType as the identifying number required by IFahRegBillNumber, so the bill type
 * also serves as this object's key.
 */
package kd.fi.v2.fah.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.fi.v2.fah.serializer.ISupportDeepEqual;

/**
 * Description: 后台处理API接口实体类 - 事件规则中注册单据
 */
public class FahRegBillDTO implements Serializable, ISupportDeepEqual, IFahRegBillNumber {

    /**
     * enable is held as a string, not a boolean, so callers compare text values.
     */
    private Long id;
    //是否启用 - bool(true|false)
    private String enable;
    //业务单据类型 - fah_base_fieldenum(动态维度值从枚举中取值，维度可以为空)
    private String srcBillType;
    //申请单据应用 - bos_appinfo(动态维度值从枚举中取值，维度可以为空)
    private String srcAppId;
    //单据组织字段编码 - string
    private String srcBillOrgField;
    //单据状态字段编码 - string
    private String srcBillStatusField;
    //插件列表 - string
    private String writeBackPlugin;
    //核算通知规则 - 明细分录
    private List<FahRegBillEntryDTO> entry;

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEnable() {
        return this.enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getSrcBillType() {
        return this.srcBillType;
    }

    public void setSrcBillType(String srcBillType) {
        this.srcBillType = srcBillType;
    }

    public String getSrcAppId() {
        return this.srcAppId;
    }

    public void setSrcAppId(String srcAppId) {
        this.srcAppId = srcAppId;
    }

    public String getSrcBillOrgField() {
        return this.srcBillOrgField;
    }

    public void setSrcBillOrgField(String srcBillOrgField) {
        this.srcBillOrgField = srcBillOrgField;
    }

    public String getSrcBillStatusField() {
        return this.srcBillStatusField;
    }

    public void setSrcBillStatusField(String srcBillStatusField) {
        this.srcBillStatusField = srcBillStatusField;
    }

    public String getWriteBackPlugin() {
        return this.writeBackPlugin;
    }

    public void setWriteBackPlugin(String writeBackPlugin) {
        this.writeBackPlugin = writeBackPlugin;
    }

    public List<FahRegBillEntryDTO> getEntry() {
        return this.entry;
    }

    public void setEntry(List<FahRegBillEntryDTO> entry) {
        this.entry = entry;
    }

    /**
     * Creates the entry list on first use, so a DTO that never receives an entry keeps a null list
     * rather than an empty one.
     */
    public void addEntryDTO(FahRegBillEntryDTO entryDTO) {
        if (this.entry == null) this.entry = new ArrayList<>(2);
        this.entry.add(entryDTO);
    }

    @Override
    public String getNumber() {
        return this.srcBillType;
    }
}
