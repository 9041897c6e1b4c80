/*
 * One row of an accounting purpose in an accounting rule: seq 0 holds the purpose's common data
 * (voucher type, creator, group and merge rule and so on), other rows are entry lines matching the
 * event rule lines (direction, account, amount and so on). Value fields hold the branch ids of
 * dynamic value settings kept in the accounting rule.
 */
package kd.fi.v2.fah.models.event.acctrule;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

import kd.fi.v2.fah.serializer.LongJsonDeserializer;
import kd.fi.v2.fah.storage.IDataItemKey;

/**
 * 核算规则中某个核算目的下的一行: seq 为 0 时是该核算目的的公共信息(凭证类型、制单人、分组合并规则等),
 * 其余是与事件规则行一一对应的分录行(借贷方向、科目、金额等).
 * 各取值字段保存的是动态取值配置的分支id, 配置本身在核算规则的动态取值配置中.
 */
public class AcctInfo implements IDataItemKey<Long>, Serializable {

    /**
     * Java serialization checks this value; changing it makes instances serialized earlier fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * id; 公共信息行取自核算公共信息表, 分录行取自核算分录表
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long id;

    /**
     * 序号: 0 为核算目的的公共信息行, 1..n 为分录行
     */
    private int seq;

    /**
     * 核算规则id
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long acctRuleId;

    /**
     * 核算目的分组id
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long acctGroupId;

    /**
     * 对应的事件规则行id(分录行)
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long eventLineRuleId;

    /**
     * 对应的事件行类型id(迁出时回填)
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long eventLineTypeId;

    /**
     * 凭证类型取值配置的分支id
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long voucherType;

    /**
     * 制单人取值配置的分支id
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long creator;

    /**
     * 附件数取值配置的分支id
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long attachment;

    /**
     * 参考信息取值配置的分支id
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long referenceInformation;

    /**
     * 凭证头扩展字段取值配置的分支id
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long extendField;

    /**
     * 分组合并规则id
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long groupmergerule;

    /**
     * 核算组织类型
     */
    private String acctOrgType;

    /**
     * 核算组织映射id
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long acctOrgMapping;

    /**
     * 核算目的备注
     */
    private String acctPurposeNote;

    /**
     * 借贷方向
     */
    private String acctDirection;

    /**
     * 科目取值配置的分支id
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long account;

    /**
     * 金额取值配置的分支id
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long amount;

    /**
     * 币别取值配置的分支id
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long currency;

    /**
     * 汇率取值配置的分支id
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long exchangeRate;

    /**
     * 核算维度取值配置的分支id
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long assGrp;

    /**
     * 摘要取值配置的分支id
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long summary;

    /**
     * 主表项目取值配置的分支id
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long cashFlowItem;

    /**
     * 附表项目取值配置的分支id
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long cashFlowsupItem;

    /**
     * 现金流量核算维度取值配置的分支id
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long cashFlowItemAssgrp;

    /**
     * 数量取值配置的分支id
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long quantity;

    /**
     * 计量单位取值配置的分支id
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long measurement;

    /**
     * 单价取值配置的分支id
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long unitprice;

    /**
     * 业务编号取值配置的分支id
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long biznumber;

    /**
     * 到期日取值配置的分支id
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long expiredate;

    /**
     * 业务日期取值配置的分支id
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long ebizdate;

    /**
     * 分录扩展字段取值配置的分支id
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long lineExtendField;

    /**
     * 通用辅助项取值配置的分支id
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long comAssist;

    /**
     * 是否参与合并
     */
    private boolean isneedmerge;

    /**
     * 金额取反
     */
    private boolean amountreverse;

    /**
     * 分录借贷方向取反
     */
    private boolean entrydcreverse;

    /**
     * 分录备注
     */
    private String acctLineNote;

    /**
     * This is null for a row built with the no-arg constructor until setId is called; getItemKey
     * returns the same value.
     */
    public Long getId() {
        return id;
    }

    /**
     * Like every setter here, this stores the argument with no check, so passing null clears the
     * value.
     */
    public void setId(Long id) {
        this.id = id;
    }
    /**
     * The int field defaults to 0, so a new row reads as the purpose's common data row until
     * setSeq gives it an entry line number.
     */
    public int getSeq() {
        return seq;
    }

    /**
     * No range check is made; any int is stored as given.
     */
    public void setSeq(int seq) {
        this.seq = seq;
    }
    /**
     * This is null until set; no link to a rule is checked here.
     */
    public Long getAcctRuleId() {
        return acctRuleId;
    }

    public void setAcctRuleId(Long acctRuleId) {
        this.acctRuleId = acctRuleId;
    }
    public Long getAcctGroupId() {
        return acctGroupId;
    }

    public void setAcctGroupId(Long acctGroupId) {
        this.acctGroupId = acctGroupId;
    }
    /**
     * The field defaults to null, and this class never fills it in.
     */
    public Long getEventLineRuleId() {
        return eventLineRuleId;
    }

    public void setEventLineRuleId(Long eventLineRuleId) {
        this.eventLineRuleId = eventLineRuleId;
    }
    /**
     * This class only stores the value; it is filled only through this setter or JSON
     * deserialization.
     */
    public Long getEventLineTypeId() {
        return eventLineTypeId;
    }

    public void setEventLineTypeId(Long eventLineTypeId) {
        this.eventLineTypeId = eventLineTypeId;
    }
    /**
     * The value is the id of a value-setting branch, not a voucher type record, so it has to be
     * resolved through the rule's dynamic value settings before use.
     */
    public Long getVoucherType() {
        return voucherType;
    }

    public void setVoucherType(Long voucherType) {
        this.voucherType = voucherType;
    }
    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }
    public Long getAttachment() {
        return attachment;
    }

    public void setAttachment(Long attachment) {
        this.attachment = attachment;
    }
    public Long getReferenceInformation() {
        return referenceInformation;
    }

    public void setReferenceInformation(Long referenceInformation) {
        this.referenceInformation = referenceInformation;
    }
    public Long getExtendField() {
        return extendField;
    }

    public void setExtendField(Long extendField) {
        this.extendField = extendField;
    }
    /**
     * Unlike the value fields, this holds a merge rule id directly rather than a branch id.
     */
    public Long getGroupmergerule() {
        return groupmergerule;
    }

    public void setGroupmergerule(Long groupmergerule) {
        this.groupmergerule = groupmergerule;
    }
    /**
     * Strings are stored and returned as given, without trimming or validation.
     */
    public String getAcctOrgType() {
        return acctOrgType;
    }

    public void setAcctOrgType(String acctOrgType) {
        this.acctOrgType = acctOrgType;
    }
    public Long getAcctOrgMapping() {
        return acctOrgMapping;
    }

    public void setAcctOrgMapping(Long acctOrgMapping) {
        this.acctOrgMapping = acctOrgMapping;
    }
    public String getAcctPurposeNote() {
        return acctPurposeNote;
    }

    public void setAcctPurposeNote(String acctPurposeNote) {
        this.acctPurposeNote = acctPurposeNote;
    }
    /**
     * The direction is a plain string with no check against allowed values.
     */
    public String getAcctDirection() {
        return acctDirection;
    }

    public void setAcctDirection(String acctDirection) {
        this.acctDirection = acctDirection;
    }
    public Long getAccount() {
        return account;
    }

    public void setAccount(Long account) {
        this.account = account;
    }
    /**
     * Like the other value getters, this returns a branch id; it is never an amount to add up.
     */
    public Long getAmount() {
        return amount;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }
    public Long getCurrency() {
        return currency;
    }

    public void setCurrency(Long currency) {
        this.currency = currency;
    }
    public Long getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(Long exchangeRate) {
        this.exchangeRate = exchangeRate;
    }
    public Long getAssGrp() {
        return assGrp;
    }

    public void setAssGrp(Long assGrp) {
        this.assGrp = assGrp;
    }
    public Long getSummary() {
        return summary;
    }

    public void setSummary(Long summary) {
        this.summary = summary;
    }
    public Long getCashFlowItem() {
        return cashFlowItem;
    }

    public void setCashFlowItem(Long cashFlowItem) {
        this.cashFlowItem = cashFlowItem;
    }
    public Long getCashFlowsupItem() {
        return cashFlowsupItem;
    }

    public void setCashFlowsupItem(Long cashFlowsupItem) {
        this.cashFlowsupItem = cashFlowsupItem;
    }
    public Long getCashFlowItemAssgrp() {
        return cashFlowItemAssgrp;
    }

    public void setCashFlowItemAssgrp(Long cashFlowItemAssgrp) {
        this.cashFlowItemAssgrp = cashFlowItemAssgrp;
    }
    public Long getQuantity() {
        return quantity;
    }

    public void setQuantity(Long quantity) {
        this.quantity = quantity;
    }
    public Long getMeasurement() {
        return measurement;
    }

    public void setMeasurement(Long measurement) {
        this.measurement = measurement;
    }
    public Long getUnitprice() {
        return unitprice;
    }

    public void setUnitprice(Long unitprice) {
        this.unitprice = unitprice;
    }
    public Long getBiznumber() {
        return biznumber;
    }

    public void setBiznumber(Long biznumber) {
        this.biznumber = biznumber;
    }
    public Long getExpiredate() {
        return expiredate;
    }

    public void setExpiredate(Long expiredate) {
        this.expiredate = expiredate;
    }
    public Long getEbizdate() {
        return ebizdate;
    }

    public void setEbizdate(Long ebizdate) {
        this.ebizdate = ebizdate;
    }
    public Long getLineExtendField() {
        return lineExtendField;
    }

    public void setLineExtendField(Long lineExtendField) {
        this.lineExtendField = lineExtendField;
    }
    public Long getComAssist() {
        return comAssist;
    }

    public void setComAssist(Long comAssist) {
        this.comAssist = comAssist;
    }
    /**
     * The boolean field defaults to false, so a new row does not take part in merging until this
     * is set. The getter uses a get prefix rather than is.
     */
    public boolean getIsneedmerge() {
        return isneedmerge;
    }

    public void setIsneedmerge(boolean isneedmerge) {
        this.isneedmerge = isneedmerge;
    }
    /**
     * This flag and entrydcreverse are stored side by side and are independent; this class only
     * holds them and applies neither.
     */
    public boolean getAmountreverse() {
        return amountreverse;
    }

    public void setAmountreverse(boolean amountreverse) {
        this.amountreverse = amountreverse;
    }
    public boolean getEntrydcreverse() {
        return entrydcreverse;
    }

    public void setEntrydcreverse(boolean entrydcreverse) {
        this.entrydcreverse = entrydcreverse;
    }
    public String getAcctLineNote() {
        return acctLineNote;
    }

    public void setAcctLineNote(String acctLineNote) {
        this.acctLineNote = acctLineNote;
    }
    /**
     * The row id serves as the item key, so rows are told apart by id rather than by seq or rule
     * line.
     */
    @Override
    public Long getItemKey() {
        return id;
    }

    /**
     * 复制一行, 各字段原样复制
     */
    public AcctInfo copy() {
        // The no-arg constructor creates the copy, and every declared field is assigned directly.
        // Each field is a primitive, a Long or a String, and all of these are immutable, so the
        // copy shares no changeable state with the source. A field added to this class must also
        // be added here, or copies will silently drop it.
        AcctInfo info = new AcctInfo();
        info.id = this.id;
        info.seq = this.seq;
        info.acctRuleId = this.acctRuleId;
        info.acctGroupId = this.acctGroupId;
        info.eventLineRuleId = this.eventLineRuleId;
        info.eventLineTypeId = this.eventLineTypeId;
        info.voucherType = this.voucherType;
        info.creator = this.creator;
        info.attachment = this.attachment;
        info.referenceInformation = this.referenceInformation;
        info.extendField = this.extendField;
        info.groupmergerule = this.groupmergerule;
        info.acctOrgType = this.acctOrgType;
        info.acctOrgMapping = this.acctOrgMapping;
        info.acctPurposeNote = this.acctPurposeNote;
        info.acctDirection = this.acctDirection;
        info.account = this.account;
        info.amount = this.amount;
        info.currency = this.currency;
        info.exchangeRate = this.exchangeRate;
        info.assGrp = this.assGrp;
        info.summary = this.summary;
        info.cashFlowItem = this.cashFlowItem;
        info.cashFlowsupItem = this.cashFlowsupItem;
        info.cashFlowItemAssgrp = this.cashFlowItemAssgrp;
        info.quantity = this.quantity;
        info.measurement = this.measurement;
        info.unitprice = this.unitprice;
        info.biznumber = this.biznumber;
        info.expiredate = this.expiredate;
        info.ebizdate = this.ebizdate;
        info.lineExtendField = this.lineExtendField;
        info.comAssist = this.comAssist;
        // The three primitive booleans are copied by value.
        info.isneedmerge = this.isneedmerge;
        info.amountreverse = this.amountreverse;
        info.entrydcreverse = this.entrydcreverse;
        info.acctLineNote = this.acctLineNote;
        return info;
    }

    /**
     * Unset Long fields print as null, and the string fields are shown in single quotes.
     */
    @Override
    public String toString() {
        // Every declared field appears in the output, so this list must also be kept in step when
        // a field is added.
        return "AcctInfo{" +
                "id=" + id +
                ", seq=" + seq +
                ", acctRuleId=" + acctRuleId +
                ", acctGroupId=" + acctGroupId +
                ", eventLineRuleId=" + eventLineRuleId +
                ", eventLineTypeId=" + eventLineTypeId +
                ", voucherType=" + voucherType +
                ", creator=" + creator +
                ", attachment=" + attachment +
                ", referenceInformation=" + referenceInformation +
                ", extendField=" + extendField +
                ", groupmergerule=" + groupmergerule +
                ", acctOrgType='" + acctOrgType + '\'' +
                ", acctOrgMapping=" + acctOrgMapping +
                ", acctPurposeNote='" + acctPurposeNote + '\'' +
                ", acctDirection='" + acctDirection + '\'' +
                ", account=" + account +
                ", amount=" + amount +
                ", currency=" + currency +
                ", exchangeRate=" + exchangeRate +
                ", assGrp=" + assGrp +
                ", summary=" + summary +
                ", cashFlowItem=" + cashFlowItem +
                ", cashFlowsupItem=" + cashFlowsupItem +
                ", cashFlowItemAssgrp=" + cashFlowItemAssgrp +
                ", quantity=" + quantity +
                ", measurement=" + measurement +
                ", unitprice=" + unitprice +
                ", biznumber=" + biznumber +
                ", expiredate=" + expiredate +
                ", ebizdate=" + ebizdate +
                ", lineExtendField=" + lineExtendField +
                ", comAssist=" + comAssist +
                ", isneedmerge=" + isneedmerge +
                ", amountreverse=" + amountreverse +
                ", entrydcreverse=" + entrydcreverse +
                ", acctLineNote='" + acctLineNote + '\'' +
                '}';
    }
}
