/*
 * Holds the configuration of one accounting-rule line as a serializable bean: its order, keys,
 * debit/credit direction, links back to the rule header and its accounting-purpose group, and the
 * field-assignment handles applied for the line. The Long ids are read through
 * LongJsonDeserializer when fastjson parses the object. amountId and the three Boolean flags start
 * with non-null defaults, so JSON that omits them still yields 0 or false.
 */
package kd.fi.v2.fah.models.xla;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;

import kd.fi.v2.fah.serializer.LongJsonDeserializer;

/**
 * 核算规则-行配置
 */

public class XLARuleLineConfig implements Serializable {

    /**
     * A fixed serialVersionUID lets Java-serialized instances stay readable across builds, as long
     * as later field changes are compatible.
     */
    private static final long serialVersionUID = -508094328908649783L;

    /**
     * Primitive int, so a line whose seq is never set reads as 0.
     */
    protected int seq;
    /**
     * 行主键
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    protected Long id;
    /**
     * Uses the same custom deserializer as id, so both keys are parsed the same way from JSON.
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    protected Long eventLineId;

    /**
     * 核算目的
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long acctPurposeId;

    /**
     * 借贷方向
     */
    protected String dc;

    /**
     * 核算规则主表配置
     */
    protected XLARuleModelConfig xlaRuleModel;

    /**
     * 核算目的/核算专有字段配置分组
     */
    protected XLARuleAcctPurpGroup xlaRuleAcctPurpGroup;
    /**
     * 字段赋值配置
     */
    private Collection<AutoSetValueHandle> fieldHandle;

    /**
     * 行级金额字段
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long amountId = 0L;

    /**
     * 该行是否需要合并
     */
    private Boolean isNeedMerge = false;

    /**
     * 行级别金额红蓝配置，true表示该行处理红冲、反向属性。
     */
    private Boolean amountReverse = false;

    /**
     * 行级别借贷反向配置，true表示该行处理借贷反向属性
     */
    private Boolean entrydcReverse = false;

    /**
     * 金额字段是分录借方还是贷方
     */
    private String amtFldPos;


    /**
     * Starts fieldHandle as an empty LinkedList so that addFieldHandle works on a fresh instance.
     * If setFieldHandle later installs null or an unmodifiable collection, addFieldHandle will
     * throw.
     */
    public XLARuleLineConfig() {
        this.fieldHandle = new LinkedList<>();
    }

    public Collection<AutoSetValueHandle> getFieldHandle() {
        return fieldHandle;
    }

    /**
     * Keeps the reference it is given without copying, so later changes to the caller's collection
     * show up here.
     */
    public void setFieldHandle(Collection<AutoSetValueHandle> fieldHandle) {
        this.fieldHandle = fieldHandle;
    }

    public int getSeq() {
        return this.seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public XLARuleModelConfig getXlaRuleModel() {
        return this.xlaRuleModel;
    }

    public void setXlaRuleModel(XLARuleModelConfig xlaRuleModel) {
        this.xlaRuleModel = xlaRuleModel;
    }

    public XLARuleAcctPurpGroup getXlaRuleAcctPurpGroup() {
        return xlaRuleAcctPurpGroup;
    }

    public void setXlaRuleAcctPurpGroup(XLARuleAcctPurpGroup xlaRuleAcctPurpGroup) {
        this.xlaRuleAcctPurpGroup = xlaRuleAcctPurpGroup;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getEventLineId() {
        return eventLineId;
    }

    public void setEventLineId(Long eventLineId) {
        this.eventLineId = eventLineId;
    }

    public String getDc() {
        return dc;
    }

    public void setDc(String dc) {
        this.dc = dc;
    }

    /**
     * Appends in call order. The default LinkedList keeps insertion order and accepts duplicates.
     */
    public void addFieldHandle(AutoSetValueHandle fieldHandle) {
        this.fieldHandle.add(fieldHandle);
    }

    public Long getAcctPurposeId() {
        return acctPurposeId;
    }

    public void setAcctPurposeId(Long acctPurposeId) {
        this.acctPurposeId = acctPurposeId;
    }

    /**
     * Returns 0L until set, but returns null if the setter was given null.
     */
    public Long getAmountId() {
        return amountId;
    }

    public void setAmountId(Long amountId) {
        this.amountId = amountId;
    }

    /**
     * Returns a Boolean wrapper. Unboxing it after setIsNeedMerge(null) throws
     * NullPointerException.
     */
    public Boolean getIsNeedMerge() {
        return isNeedMerge;
    }

    public void setIsNeedMerge(Boolean needMerge) {
        isNeedMerge = needMerge;
    }

    public Boolean getAmountReverse() {
        return amountReverse;
    }

    public void setAmountReverse(Boolean amountReverse) {
        this.amountReverse = amountReverse;
    }

    public Boolean getEntrydcReverse() {
        return entrydcReverse;
    }

    public void setEntrydcReverse(Boolean entrydcReverse) {
        this.entrydcReverse = entrydcReverse;
    }

    /**
     * Has no default, so it stays null until set, unlike the other flags on this line.
     */
    public String getAmtFldPos() {
        return amtFldPos;
    }

    public void setAmtFldPos(String amtFldPos) {
        this.amtFldPos = amtFldPos;
    }
}
