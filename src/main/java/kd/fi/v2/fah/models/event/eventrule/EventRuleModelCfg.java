/*
 * Holds one event rule's header settings together with its line configurations, which live in the
 * inherited collection keyed by Long. Lines added or removed in a batch pass through
 * batchUpdateValueReference, which runs EventRuleUtils.initEventRuleRuntimeInfo on the whole rule
 * only when initRuntimeInfo is true. copy() builds a new rule whose id is either the stored oldId
 * or a newly generated one, copies the header fields, copies each line against the new id, and
 * adds them all in one batch. For JSON, the line groups and the field alias storage are transient
 * and skipped by both fastjson and Jackson, Long ids are read through LongJsonDeserializer, and
 * dates use a millisecond pattern.
 */
package kd.fi.v2.fah.models.event.eventrule;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.fi.v2.fah.models.modeling.base.BaseModelCollection;
import kd.fi.v2.fah.serializer.LongJsonDeserializer;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;
import kd.fi.v2.fah.utils.EventRuleUtils;
import kd.fi.v2.fah.utils.ICommonDataValueUtil;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 事件规则
 */
public class EventRuleModelCfg extends BaseModelCollection<Long, EventRuleLineCfg> {
    /**
     * 旧id,拷贝时有值
     */
    protected long oldId = -1L;

    /**
     * 初始化运行时信息
     */
    protected boolean initRuntimeInfo;

    /**
     * 名称（多语言）
     */
    protected String multiLangName;

    /**
     * 来源选单
     */
    protected String sourcePage;

    /**
     * 选单分录
     */
    protected String sourceEntry;

    /**
     * 业务组织
     */
    protected String bizOrgNum;

    /**
     * 业务日期
     */
    protected String bizDateNum;

    /**
     * 需要记账
     */
    protected Boolean needAcct;

    /**
     * 会计日期
     */
    protected String acctDateNum;

    /**
     * 事件大类
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    protected Long eventClassId;

    /**
     * 事件小类
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    protected Long eventTypeId;

    /**
     * 状态
     */
    protected String status;

    /**
     * 是否启用
     */
    protected Boolean enable;

    /**
     * 是否系统自带
     */
    protected Boolean isSystem;

    /**
     * 主模型id
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    protected Long masterId;

    /**
     * 版本
     */
    protected Integer version;

    /**
     * 基础资料编码映射
     * map中key=表名;value={key=id,value=number}
     */
    protected Map<String, Map<Long, String>> basePropNumberMap;

    /**
     * 创建人
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    protected Long creator;

    /**
     * 最新修改人
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    protected Long modifier;

    /**
     * 启用人
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    protected Long enabledBy;

    /**
     * 禁用人
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    protected Long disabledBy;

    /**
     * 创建时间
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss.SSS")
    protected Date createTime;

    /**
     * 最后修改时间
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss.SSS")
    protected Date modifyTime;

    /**
     * 启用时间
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss.SSS")
    protected Date enabledTime;

    /**
     * 禁用时间
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss.SSS")
    protected Date disabledTime;

    /**
     * 事件规则行配置组
     */
    @JsonIgnore
    @JSONField(serialize = false, deserialize = false)
    protected transient List<EventRuleLineGroup> eventRuleLineGroups;

    /**
     * 字段别名列表
     */
    @JsonIgnore
    @JSONField(serialize = false, deserialize = false)
    private transient BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos = new BaseMutableArrayMapStorage<>();

    /**
     * 字段别名引用字段列表
     */
    private List<EvtReferenceFieldDto> referenceFieldDtoList;

    /**
     * 排序字段
     */
    private String orderBy;

    /**
     * 事件头备注
     */
    protected String evtHeadNote;

    /**
     * oldId starts at -1, and any value below zero means there is none; copy() reuses this value
     * as the new id when it is zero or more.
     */
    public long getOldId() {
        return oldId;
    }

    public void setOldId(long oldId) {
        this.oldId = oldId;
    }

    /**
     * The line group list starts as an empty LinkedList so callers can append without a null
     * check; fieldAliasInfos is created where it is declared.
     */
    public EventRuleModelCfg() {
        this.eventRuleLineGroups = new LinkedList<>();
    }

    public boolean isInitRuntimeInfo() {
        return initRuntimeInfo;
    }

    /**
     * Set this before lines are added, because only a later batch update checks the flag; turning
     * it on afterwards does not initialise lines already added.
     */
    public void setInitRuntimeInfo(boolean initRuntimeInfo) {
        this.initRuntimeInfo = initRuntimeInfo;
    }

    public String getMultiLangName() {
        return multiLangName;
    }

    public void setMultiLangName(String multiLangName) {
        this.multiLangName = multiLangName;
    }

    public String getSourcePage() {
        return sourcePage;
    }

    public void setSourcePage(String sourcePage) {
        this.sourcePage = sourcePage;
    }

    public String getSourceEntry() {
        return sourceEntry;
    }

    public void setSourceEntry(String sourceEntry) {
        this.sourceEntry = sourceEntry;
    }

    public String getBizDateNum() {
        return bizDateNum;
    }

    public void setBizDateNum(String bizDateNum) {
        this.bizDateNum = bizDateNum;
    }

    public String getAcctDateNum() {
        return acctDateNum;
    }

    public void setAcctDateNum(String acctDateNum) {
        this.acctDateNum = acctDateNum;
    }

    public String getBizOrgNum() {
        return bizOrgNum;
    }

    public void setBizOrgNum(String bizOrgNum) {
        this.bizOrgNum = bizOrgNum;
    }

    public Long getEventClassId() {
        return eventClassId;
    }

    public void setEventClassId(Long eventClassId) {
        this.eventClassId = eventClassId;
    }

    public Long getEventTypeId() {
        return eventTypeId;
    }

    public void setEventTypeId(Long eventTypeId) {
        this.eventTypeId = eventTypeId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public Boolean getSystem() {
        return isSystem;
    }

    public void setSystem(Boolean system) {
        isSystem = system;
    }

    public Long getMasterId() {
        return masterId;
    }

    public void setMasterId(Long masterId) {
        this.masterId = masterId;
    }

    public BaseMutableArrayMapStorage<String, FieldAliasInfo> getFieldAliasInfos() {
        return fieldAliasInfos;
    }

    public void setFieldAliasInfos(BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos) {
        this.fieldAliasInfos = fieldAliasInfos;
    }

    public List<EvtReferenceFieldDto> getReferenceFieldDtoList() {
        return referenceFieldDtoList;
    }

    public void setReferenceFieldDtoList(List<EvtReferenceFieldDto> referenceFieldDtoList) {
        this.referenceFieldDtoList = referenceFieldDtoList;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    /**
     * Lookup shape is table name, then id, then number; copy() leaves this map unset on the new
     * rule.
     */
    public Map<String, Map<Long, String>> getBasePropNumberMap() {
        return basePropNumberMap;
    }

    public void setBasePropNumberMap(Map<String, Map<Long, String>> basePropNumberMap) {
        this.basePropNumberMap = basePropNumberMap;
    }

    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public Long getModifier() {
        return modifier;
    }

    public void setModifier(Long modifier) {
        this.modifier = modifier;
    }

    public Long getEnabledBy() {
        return enabledBy;
    }

    public void setEnabledBy(Long enabledBy) {
        this.enabledBy = enabledBy;
    }

    public Long getDisabledBy() {
        return disabledBy;
    }

    public void setDisabledBy(Long disabledBy) {
        this.disabledBy = disabledBy;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public Date getEnabledTime() {
        return enabledTime;
    }

    public void setEnabledTime(Date enabledTime) {
        this.enabledTime = enabledTime;
    }

    public Date getDisabledTime() {
        return disabledTime;
    }

    public void setDisabledTime(Date disabledTime) {
        this.disabledTime = disabledTime;
    }

    /**
     * copy() does not carry groups over, so a copied rule starts with the empty list made by the
     * constructor.
     */
    public List<EventRuleLineGroup> getEventRuleLineGroups() {
        return eventRuleLineGroups;
    }

    public void setEventRuleLineGroups(List<EventRuleLineGroup> eventRuleLineGroups) {
        this.eventRuleLineGroups = eventRuleLineGroups;
    }

    public Boolean getNeedAcct() {
        return needAcct;
    }

    public void setNeedAcct(Boolean needAcct) {
        this.needAcct = needAcct;
    }

    public String getEvtHeadNote() {
        return evtHeadNote;
    }

    public void setEvtHeadNote(String evtHeadNote) {
        this.evtHeadNote = evtHeadNote;
    }

    @Override
    public int hashCode() {
        // The hash comes from the base class, while equality below is defined here on six header
        // fields.
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // A null or non-EventRuleModelCfg argument fails this check and returns false.
        if (obj instanceof EventRuleModelCfg) {
            EventRuleModelCfg o = (EventRuleModelCfg) obj;
            // Only name, number, sourcePage, bizOrgNum, event class and event type are compared,
            // so rules with ids 1 and 2 but the same six values count as equal; status, enable,
            // dates and lines are ignored.
            return StringUtils.isEquals(this.name, o.getName())
                    && StringUtils.isEquals(this.number, o.getNumber())
                    && StringUtils.isEquals(this.sourcePage, o.getSourcePage())
                    && StringUtils.isEquals(this.bizOrgNum, o.getBizOrgNum())
                    && ICommonDataValueUtil.isEquals(this.eventClassId, o.getEventClassId())
                    && ICommonDataValueUtil.isEquals(this.eventTypeId, o.getEventTypeId());
        }
        return false;
    }

    @Override
    public String toString() {
        // Lists header values, fieldAliasInfos and the line collection through their own toString,
        // and leaves out multiLangName, version, isSystem and evtHeadNote.
        return "EventRuleModelCfg{" +
                "sourcePage='" + sourcePage + '\'' +
                ", sourceEntry='" + sourceEntry + '\'' +
                ", bizOrgNum='" + bizOrgNum + '\'' +
                ", bizDateNum='" + bizDateNum + '\'' +
                ", needAcct=" + needAcct +
                ", acctDateNum='" + acctDateNum + '\'' +
                ", eventClassId=" + eventClassId +
                ", eventTypeId=" + eventTypeId +
                ", status='" + status + '\'' +
                ", enable=" + enable +
                ", orderBy='" + orderBy + '\'' +
                ", id=" + id +
                ", number='" + number + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", fieldAliasInfos=" + fieldAliasInfos +
                ", masterId=" + masterId +
                ", creator=" + creator +
                ", modifier=" + modifier +
                ", enabledBy=" + enabledBy +
                ", disabledBy=" + disabledBy +
                ", createTime=" + createTime +
                ", modifyTime=" + modifyTime +
                ", enabledTime=" + enabledTime +
                ", disabledTime=" + disabledTime +
                ", collections=" + collections +
                '}';
    }

    @Override
    protected void batchUpdateValueReference(Iterator<? extends EventRuleLineCfg> value, boolean asDelete) {
        // The base class processes the whole batch first, so the runtime initialisation below sees
        // the updated set of lines.
        super.batchUpdateValueReference(value, asDelete);

        // With the flag off, lines are stored with no runtime initialisation.
        if (initRuntimeInfo) {
            this.doInitRuntimeInfo();
        }
    }

    @Override
    protected EventRuleLineCfg updateValueReference(EventRuleLineCfg value, boolean asDelete) {
        // Single-value updates only delegate; runtime initialisation happens on the batch path
        // alone.
        return super.updateValueReference(value, asDelete);
    }

    private void doInitRuntimeInfo() {
        // Passes the whole rule, header and lines, to the utility.
        EventRuleUtils.initEventRuleRuntimeInfo(this);
    }

    /**
     * 复制事件规则
     */
    public EventRuleModelCfg copy() {
        // 构建新模型
        EventRuleModelCfg newRule = new EventRuleModelCfg();
        // Example: oldId -1 gets a fresh id from the fah_evt_gen_rule sequence, while oldId 1001
        // makes the copy's id 1001; the copy's own oldId stays at -1.
        long newPk = this.oldId;
        if (this.oldId < 0L) {
            newPk = DB.genLongId("fah_evt_gen_rule");
        }
        newRule.id = newPk;
        // The master id is tied to the new id instead of being copied from the source.
        newRule.masterId = newPk;
        // The flag is set before the lines are added at the end, so it is already in place when
        // addAll runs.
        newRule.initRuntimeInfo = this.initRuntimeInfo;
        // name, number and description are inherited fields and are assigned directly.
        newRule.name = this.name;
        newRule.multiLangName = this.multiLangName;
        newRule.number = this.number;
        newRule.description = this.description;
        newRule.sourcePage = this.sourcePage;
        newRule.sourceEntry = this.sourceEntry;
        newRule.bizOrgNum = this.bizOrgNum;
        newRule.bizDateNum = this.bizDateNum;
        newRule.needAcct = this.needAcct;
        newRule.acctDateNum = this.acctDateNum;
        newRule.eventClassId = this.eventClassId;
        newRule.eventTypeId = this.eventTypeId;
        newRule.status = this.status;
        newRule.enable = this.enable;
        // Version and audit values (users and times) are copied unchanged, not reset for the new
        // rule.
        newRule.version = this.version;
        newRule.creator = this.creator;
        newRule.modifier = this.modifier;
        newRule.enabledBy = this.enabledBy;
        newRule.disabledBy = this.disabledBy;
        newRule.createTime = this.createTime;
        newRule.modifyTime = this.modifyTime;
        newRule.enabledTime = this.enabledTime;
        newRule.disabledTime = this.disabledTime;
        // fieldAliasInfos, referenceFieldDtoList, basePropNumberMap and isSystem are not copied
        // and keep the new instance's defaults.
        newRule.orderBy = this.orderBy;
        newRule.evtHeadNote = this.evtHeadNote;

        // 添加行规则配置
        List<EventRuleLineCfg> newLineCfgList = new ArrayList<>(this.getCollections().size());
        // The list is sized to the source line count, so the copy has exactly one new line per
        // source line.
        for (EventRuleLineCfg lineCfg : this.getCollections()) {
            // Each line is copied against the new rule id, so copied lines refer to the copy, not
            // the source.
            EventRuleLineCfg newLineCfg = lineCfg.copy(newRule.getId());
            // The copied line's parent is set to the new rule object, alongside the id passed to
            // copy.
            newLineCfg.setParent(newRule);
            newLineCfgList.add(newLineCfg);
        }
        // All lines go in through one addAll call rather than one add per line.
        newRule.addAll(newLineCfgList);
        // The source rule and its lines are not modified by copying.
        return newRule;
    }
}
