/*
 * One rule of a dispatch scheme: for an organization and amount zone, the event rule group that a
 * set of condition values leads to, with dates, flags and up to ten condition value columns. Rules
 * being edited are written as change records to t_fah_evt_disp_rule_tmp; getValue reads a temp
 * table column with its default, and a missing hash is computed from the condition values.
 */
package kd.fi.v2.fah.models.event.dispatch;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 分流方案的一条分流规则: 某组织某金额分区下, 一组条件值对应的事件规则组
 * <br>编辑中的规则以变更记录写入临时表 t_fah_evt_disp_rule_tmp, 保存时转入 t_fah_evt_disp_rule
 */
public class EventDispatchRuleData implements Serializable {

    /**
     * 临时表的基础列(不含条件字段值列): 列名 -> {属性名, 缺省值}; 列顺序即插入语句的列顺序
     */
    private static final Map<String, Object[]> BASE_TEM_PROPS;

    static {
        Map<String, Object[]> props = new LinkedHashMap<>(16);
        props.put("fid", new Object[]{"id", 0L});
        props.put("forgid", new Object[]{"orgId", 0L});
        props.put("fvaluezone", new Object[]{"valueZone", " "});
        props.put("fdispgrp", new Object[]{"dispGrp", 0L});
        props.put("fhashcode", new Object[]{"hashcode", 0L});
        props.put("fenable", new Object[]{"enable", "1"});
        props.put("fneedgenevt", new Object[]{"needGenEvt", "0"});
        props.put("feffectdate", new Object[]{"effectDate", null});
        props.put("fexpiredate", new Object[]{"expireDate", null});
        props.put("fserialnumber", new Object[]{"serialNumber", 0});
        props.put("fstatus", new Object[]{"status", "A"});
        props.put("fdispatchid", new Object[]{"dispatchId", 0L});
        props.put("fbatchid", new Object[]{"batchId", " "});
        props.put("fchangetype", new Object[]{"changeType", "A"});
        props.put("frulenote", new Object[]{"ruleNote", " "});
        BASE_TEM_PROPS = Collections.unmodifiableMap(props);
    }

    /**
     * 规则行Id
     */
    private Long id;

    /**
     * 分流方案Id
     */
    private Long dispatchId;

    /**
     * 编辑批次Id
     */
    private String batchId;

    /**
     * 组织Id
     */
    private Long orgId;

    /**
     * 组织编码
     */
    private String orgNumber;

    /**
     * 金额分区
     */
    private String valueZone;

    /**
     * 事件规则组Id
     */
    private Long dispGrp;

    /**
     * 条件值的哈希
     */
    private Long hashcode;

    /**
     * 是否启用, 1 启用
     */
    private String enable;

    /**
     * 是否生成事件, 1 生成
     */
    private String needGenEvt;

    /**
     * 生效日期
     */
    private Date effectDate;

    /**
     * 失效日期
     */
    private Date expireDate;

    /**
     * 序号
     */
    private Integer serialNumber;

    /**
     * 状态
     */
    private String status;

    /**
     * 变更类型(DataChangeTypeEnum 编码)
     */
    private String changeType;

    /**
     * 备注
     */
    private String ruleNote;

    /**
     * 条件字段值列 1
     */
    private String ftxtattr1;

    /**
     * 条件字段值列 2
     */
    private String ftxtattr2;

    /**
     * 条件字段值列 3
     */
    private String ftxtattr3;

    /**
     * 条件字段值列 4
     */
    private String ftxtattr4;

    /**
     * 条件字段值列 5
     */
    private String ftxtattr5;

    /**
     * 条件字段值列 6
     */
    private String ftxtattr6;

    /**
     * 条件字段值列 7
     */
    private String ftxtattr7;

    /**
     * 条件字段值列 8
     */
    private String ftxtattr8;

    /**
     * 条件字段值列 9
     */
    private String ftxtattr9;

    /**
     * 条件字段值列 10
     */
    private String ftxtattr10;

    /**
     * 条件值, 顺序与分区条件字段一致
     */
    private List<Object> inParamKey;

    /**
     * 事件规则组
     */
    private EventGenRuleGrp eventGenRuleGrp;

    /**
     * 临时表的基础列: 列名 -> {属性名, 缺省值}
     */
    public Map<String, Object[]> getBaseTemProps() {
        return BASE_TEM_PROPS;
    }

    /**
     * 按临时表列名取值, 值为空时取该列缺省值; 未设置哈希时按条件值计算
     */
    public Object getValue(String column) {
        Object[] prop = BASE_TEM_PROPS.get(column);
        if (prop == null) {
            throw new IllegalArgumentException("Unknown dispatch rule column: " + column);
        }
        Object value;
        switch ((String) prop[0]) {
            case "id":
                value = id;
                break;
            case "orgId":
                value = orgId;
                break;
            case "valueZone":
                value = valueZone;
                break;
            case "dispGrp":
                value = dispGrp;
                break;
            case "hashcode":
                value = hashcode != null ? hashcode : calcHashcode();
                break;
            case "enable":
                value = enable;
                break;
            case "needGenEvt":
                value = needGenEvt;
                break;
            case "effectDate":
                value = effectDate;
                break;
            case "expireDate":
                value = expireDate;
                break;
            case "serialNumber":
                value = serialNumber;
                break;
            case "status":
                value = status;
                break;
            case "dispatchId":
                value = dispatchId;
                break;
            case "batchId":
                value = batchId;
                break;
            case "changeType":
                value = changeType;
                break;
            default:
                value = ruleNote;
                break;
        }
        return value == null ? prop[1] : value;
    }

    /**
     * 条件值的哈希: 相同条件值得到相同哈希, 用于查找重复的规则
     */
    private Long calcHashcode() {
        if (inParamKey == null || inParamKey.isEmpty()) {
            return 0L;
        }
        StringBuilder sb = new StringBuilder();
        for (Object value : inParamKey) {
            sb.append(value == null ? "" : value.toString().trim()).append('\u0001');
        }
        return (long) sb.toString().hashCode();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDispatchId() {
        return dispatchId;
    }

    public void setDispatchId(Long dispatchId) {
        this.dispatchId = dispatchId;
    }

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getOrgNumber() {
        return orgNumber;
    }

    public void setOrgNumber(String orgNumber) {
        this.orgNumber = orgNumber;
    }

    public String getValueZone() {
        return valueZone;
    }

    public void setValueZone(String valueZone) {
        this.valueZone = valueZone;
    }

    public Long getDispGrp() {
        return dispGrp;
    }

    public void setDispGrp(Long dispGrp) {
        this.dispGrp = dispGrp;
    }

    public Long getHashcode() {
        return hashcode;
    }

    public void setHashcode(Long hashcode) {
        this.hashcode = hashcode;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getNeedGenEvt() {
        return needGenEvt;
    }

    public void setNeedGenEvt(String needGenEvt) {
        this.needGenEvt = needGenEvt;
    }

    public Date getEffectDate() {
        return effectDate;
    }

    public void setEffectDate(Date effectDate) {
        this.effectDate = effectDate;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    public Integer getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(Integer serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getChangeType() {
        return changeType;
    }

    public void setChangeType(String changeType) {
        this.changeType = changeType;
    }

    public String getRuleNote() {
        return ruleNote;
    }

    public void setRuleNote(String ruleNote) {
        this.ruleNote = ruleNote;
    }

    public String getFtxtattr1() {
        return ftxtattr1;
    }

    public void setFtxtattr1(String ftxtattr1) {
        this.ftxtattr1 = ftxtattr1;
    }

    public String getFtxtattr2() {
        return ftxtattr2;
    }

    public void setFtxtattr2(String ftxtattr2) {
        this.ftxtattr2 = ftxtattr2;
    }

    public String getFtxtattr3() {
        return ftxtattr3;
    }

    public void setFtxtattr3(String ftxtattr3) {
        this.ftxtattr3 = ftxtattr3;
    }

    public String getFtxtattr4() {
        return ftxtattr4;
    }

    public void setFtxtattr4(String ftxtattr4) {
        this.ftxtattr4 = ftxtattr4;
    }

    public String getFtxtattr5() {
        return ftxtattr5;
    }

    public void setFtxtattr5(String ftxtattr5) {
        this.ftxtattr5 = ftxtattr5;
    }

    public String getFtxtattr6() {
        return ftxtattr6;
    }

    public void setFtxtattr6(String ftxtattr6) {
        this.ftxtattr6 = ftxtattr6;
    }

    public String getFtxtattr7() {
        return ftxtattr7;
    }

    public void setFtxtattr7(String ftxtattr7) {
        this.ftxtattr7 = ftxtattr7;
    }

    public String getFtxtattr8() {
        return ftxtattr8;
    }

    public void setFtxtattr8(String ftxtattr8) {
        this.ftxtattr8 = ftxtattr8;
    }

    public String getFtxtattr9() {
        return ftxtattr9;
    }

    public void setFtxtattr9(String ftxtattr9) {
        this.ftxtattr9 = ftxtattr9;
    }

    public String getFtxtattr10() {
        return ftxtattr10;
    }

    public void setFtxtattr10(String ftxtattr10) {
        this.ftxtattr10 = ftxtattr10;
    }

    public List<Object> getInParamKey() {
        return inParamKey;
    }

    public void setInParamKey(List<Object> inParamKey) {
        this.inParamKey = inParamKey;
    }

    public EventGenRuleGrp getEventGenRuleGrp() {
        return eventGenRuleGrp;
    }

    public void setEventGenRuleGrp(EventGenRuleGrp eventGenRuleGrp) {
        this.eventGenRuleGrp = eventGenRuleGrp;
    }

    @Override
    public String toString() {
        return "EventDispatchRuleData{" +
                "id=" + id +
                ", dispatchId=" + dispatchId +
                ", orgId=" + orgId +
                ", valueZone='" + valueZone + '\'' +
                ", dispGrp=" + dispGrp +
                ", enable='" + enable + '\'' +
                ", needGenEvt='" + needGenEvt + '\'' +
                ", serialNumber=" + serialNumber +
                ", status='" + status + '\'' +
                ", changeType='" + changeType + '\'' +
                ", inParamKey=" + inParamKey +
                '}';
    }
}
