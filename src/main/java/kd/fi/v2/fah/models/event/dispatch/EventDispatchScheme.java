/*
 * A dispatch scheme, which assigns source bill entries to event rule groups by organization, amount
 * zone and condition values: the source bill type and its key fields, the default organization, the
 * zone field setting, the rules, the usable organizations and audit data.
 */
package kd.fi.v2.fah.models.event.dispatch;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.fi.v2.fah.event.DispatchZoneFieldSettingInfo;
import kd.fi.v2.fah.models.MappingValueTypeOrg;
import kd.fi.v2.fah.models.modeling.base.BasePropModelCfg;

/**
 * 分流方案: 按组织、金额分区和条件值把源单分录分派给事件规则组
 */
public class EventDispatchScheme extends BasePropModelCfg {

    /**
     * 来源单据类型
     */
    private String srcBillType;

    /**
     * 单据上取组织的字段
     */
    private String billOrgValueSource;

    /**
     * 单据主键字段
     */
    private String billPkField;

    /**
     * 单据编号字段
     */
    private String billNoField;

    /**
     * 默认组织(创建组织), 组织未配置规则时使用其规则
     */
    private Long defaultOrg;

    /**
     * 默认组织编码
     */
    private String orgNumber;

    /**
     * 多语言名称(JSON)
     */
    private String multiLangName;

    /**
     * 分区字段设置
     */
    private DispatchZoneFieldSettingInfo zoneFieldSettingInfo;

    /**
     * 运行时的各金额分区
     */
    private List<ValueZone> definedValueZones;

    /**
     * 金额分区 -> (组织Id -> 条件取值配置Id)
     */
    private Map<String, Map<Long, Long>> valueSettings;

    /**
     * 条件取值配置Id -> 编码
     */
    private Map<Long, String> condValueIdToNumberMap;

    /**
     * 分流规则
     */
    private List<EventDispatchRuleData> eventDisRuleDetails;

    /**
     * 可用组织
     */
    private List<MappingValueTypeOrg> usableOrgs;

    /**
     * 校验状态
     */
    private String checkStatus;

    /**
     * 最近校验时间
     */
    private Date lastCheckTime;

    /**
     * 创建人编码
     */
    private String creator;

    /**
     * 创建时间
     */
    private Date createTime;

    /**
     * 修改人编码
     */
    private String modifier;

    /**
     * 修改时间
     */
    private Date modifyTime;

    /**
     * 是否启用, 1 启用
     */
    private String enable;

    /**
     * 状态
     */
    private String status;

    /**
     * 主数据Id
     */
    private Long masterId;

    /**
     * 是否系统预置
     */
    private boolean system;

    /**
     * Accessors in this class return and store the very objects handed to them, without copying,
     * so a caller that changes a returned list or map changes this scheme.
     */
    public String getSrcBillType() {
        return srcBillType;
    }

    public void setSrcBillType(String srcBillType) {
        this.srcBillType = srcBillType;
    }

    public String getBillOrgValueSource() {
        return billOrgValueSource;
    }

    public void setBillOrgValueSource(String billOrgValueSource) {
        this.billOrgValueSource = billOrgValueSource;
    }

    public String getBillPkField() {
        return billPkField;
    }

    public void setBillPkField(String billPkField) {
        this.billPkField = billPkField;
    }

    public String getBillNoField() {
        return billNoField;
    }

    public void setBillNoField(String billNoField) {
        this.billNoField = billNoField;
    }

    /**
     * defaultOrg is an organization id and orgNumber is its code; the two are set by separate
     * setters, so nothing here keeps them in step.
     */
    public Long getDefaultOrg() {
        return defaultOrg;
    }

    public void setDefaultOrg(Long defaultOrg) {
        this.defaultOrg = defaultOrg;
    }

    public String getOrgNumber() {
        return orgNumber;
    }

    public void setOrgNumber(String orgNumber) {
        this.orgNumber = orgNumber;
    }

    public String getMultiLangName() {
        return multiLangName;
    }

    public void setMultiLangName(String multiLangName) {
        this.multiLangName = multiLangName;
    }

    public DispatchZoneFieldSettingInfo getZoneFieldSettingInfo() {
        return zoneFieldSettingInfo;
    }

    public void setZoneFieldSettingInfo(DispatchZoneFieldSettingInfo zoneFieldSettingInfo) {
        this.zoneFieldSettingInfo = zoneFieldSettingInfo;
    }

    public List<ValueZone> getDefinedValueZones() {
        return definedValueZones;
    }

    public void setDefinedValueZones(List<ValueZone> definedValueZones) {
        this.definedValueZones = definedValueZones;
    }

    /**
     * valueSettings is keyed first by amount zone, then by organization id. Example: with {"Z1":
     * {1001: 55}}, getValueSettings().get("Z1").get(1001L) gives 55, and
     * condValueIdToNumberMap.get(55L) then gives the code of that condition value setting.
     */
    public Map<String, Map<Long, Long>> getValueSettings() {
        return valueSettings;
    }

    public void setValueSettings(Map<String, Map<Long, Long>> valueSettings) {
        this.valueSettings = valueSettings;
    }

    public Map<Long, String> getCondValueIdToNumberMap() {
        return condValueIdToNumberMap;
    }

    public void setCondValueIdToNumberMap(Map<Long, String> condValueIdToNumberMap) {
        this.condValueIdToNumberMap = condValueIdToNumberMap;
    }

    /**
     * Each rule in this list carries its own dispatchId field, separate from the id this scheme
     * inherits from BasePropModelCfg.
     */
    public List<EventDispatchRuleData> getEventDisRuleDetails() {
        return eventDisRuleDetails;
    }

    public void setEventDisRuleDetails(List<EventDispatchRuleData> eventDisRuleDetails) {
        this.eventDisRuleDetails = eventDisRuleDetails;
    }

    public List<MappingValueTypeOrg> getUsableOrgs() {
        return usableOrgs;
    }

    public void setUsableOrgs(List<MappingValueTypeOrg> usableOrgs) {
        this.usableOrgs = usableOrgs;
    }

    /**
     * checkStatus and lastCheckTime are plain values set by callers; nothing in this class updates
     * them.
     */
    public String getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    public Date getLastCheckTime() {
        return lastCheckTime;
    }

    public void setLastCheckTime(Date lastCheckTime) {
        this.lastCheckTime = lastCheckTime;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getModifier() {
        return modifier;
    }

    public void setModifier(String modifier) {
        this.modifier = modifier;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    /**
     * enable is a string flag, where "1" means enabled, unlike system below, which is a primitive
     * boolean.
     */
    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Long getMasterId() {
        return masterId;
    }

    public void setMasterId(Long masterId) {
        this.masterId = masterId;
    }

    /**
     * system is a primitive boolean, so a scheme on which it was never set reads false; the
     * is-prefixed getter gives bean-style serializers a property named system.
     */
    public boolean isSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    /**
     * Prints only id, number, source bill type, default organization, zone field setting and value
     * settings. Rules, usable organizations and audit fields are left out; id and number are
     * inherited fields.
     */
    @Override
    public String toString() {
        return "EventDispatchScheme{" +
                "id=" + id +
                ", number='" + number + '\'' +
                ", srcBillType='" + srcBillType + '\'' +
                ", defaultOrg=" + defaultOrg +
                ", zoneFieldSettingInfo=" + zoneFieldSettingInfo +
                ", valueSettings=" + valueSettings +
                '}';
    }
}
