/*
 * The header of one XLA accounting entry with its lines, the source record from which vouchers are
 * merged. Fields not set hold 0 for ids and amounts and an empty string for text.
 */
package kd.fi.v2.fah.models.voucher;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 一张核算分录(XLA)的分录头及其分录行, 是合并生成凭证的来源记录; 未设置的标识字段为0, 金额为0, 文本为空串
 */
public class XLAVoucher {

    /**
     * 分录头ID
     */
    private Long id = 0L;

    /**
     * 账簿
     */
    private Long bookId = 0L;

    /**
     * 账簿类型
     */
    private Long bookTypeId = 0L;

    /**
     * 核算组织
     */
    private Long orgId = 0L;

    /**
     * 期间
     */
    private Long periodId = 0L;

    /**
     * 凭证类型
     */
    private Long vchTypeId = 0L;

    /**
     * 本位币
     */
    private Long localCurrencyId = 0L;

    /**
     * 摘要
     */
    private String description = "";

    /**
     * 业务日期
     */
    private Date bizDate = null;

    /**
     * 记账日期
     */
    private Date bookedDate = null;

    /**
     * 制单人
     */
    private Long creatorId = 0L;

    /**
     * 创建时间
     */
    private Date createTime = null;

    /**
     * 附件数
     */
    private Integer attachment = 0;

    /**
     * 来源单据类型
     */
    private String sourceBillType = "";

    /**
     * 来源单据ID
     */
    private Long sourceBillId = 0L;

    /**
     * 来源单据编号
     */
    private String sourceBillNo = "";

    /**
     * 来源事件ID
     */
    private Long srcEventId = 0L;

    /**
     * 单据合并字段值
     */
    private String billMergeField = "";

    /**
     * 核算目的
     */
    private Long acctPurposeId = 0L;

    /**
     * 扩展字段(JSON)
     */
    private String extfields = "";

    /**
     * 本位币借方合计
     */
    private BigDecimal debitlocamount = BigDecimal.ZERO;

    /**
     * 本位币贷方合计
     */
    private BigDecimal creditlocamount = BigDecimal.ZERO;

    /**
     * 分录行
     */
    private List<XLAVoucherEntry> entryRows = new ArrayList<>(8);

    /**
     * Returns 0 until setId is called, because the field starts at 0L rather than null, so a
     * header that was never given an id reads as 0.
     */
    public Long getId() {
        return id;
    }

    /**
     * Like every setter in this class, it stores the argument with no check, so passing null
     * replaces the 0 default and any caller that unboxes the getter's result would then throw
     * NullPointerException.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public Long getBookId() {
        return bookId;
    }

    public void setBookId(Long bookId) {
        this.bookId = bookId;
    }

    public Long getBookTypeId() {
        return bookTypeId;
    }

    public void setBookTypeId(Long bookTypeId) {
        this.bookTypeId = bookTypeId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
    }

    public Long getVchTypeId() {
        return vchTypeId;
    }

    public void setVchTypeId(Long vchTypeId) {
        this.vchTypeId = vchTypeId;
    }

    public Long getLocalCurrencyId() {
        return localCurrencyId;
    }

    public void setLocalCurrencyId(Long localCurrencyId) {
        this.localCurrencyId = localCurrencyId;
    }

    /**
     * Starts as the empty string, so callers can append to or compare the result without a null
     * check as long as no null was set.
     */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Unlike the ids and texts, the dates here have no non-null default, so this returns null
     * until setBizDate is called.
     */
    public Date getBizDate() {
        return bizDate;
    }

    /**
     * The same Date object is kept and returned by the getter, so a caller that later calls
     * setTime on it changes this voucher's business date as well.
     */
    public void setBizDate(Date bizDate) {
        this.bizDate = bizDate;
    }

    public Date getBookedDate() {
        return bookedDate;
    }

    public void setBookedDate(Date bookedDate) {
        this.bookedDate = bookedDate;
    }

    public Long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * Starts at 0 attachments; being an Integer, it can also be set to null.
     */
    public Integer getAttachment() {
        return attachment;
    }

    public void setAttachment(Integer attachment) {
        this.attachment = attachment;
    }

    public String getSourceBillType() {
        return sourceBillType;
    }

    public void setSourceBillType(String sourceBillType) {
        this.sourceBillType = sourceBillType;
    }

    public Long getSourceBillId() {
        return sourceBillId;
    }

    public void setSourceBillId(Long sourceBillId) {
        this.sourceBillId = sourceBillId;
    }

    public String getSourceBillNo() {
        return sourceBillNo;
    }

    public void setSourceBillNo(String sourceBillNo) {
        this.sourceBillNo = sourceBillNo;
    }

    public Long getSrcEventId() {
        return srcEventId;
    }

    public void setSrcEventId(Long srcEventId) {
        this.srcEventId = srcEventId;
    }

    public String getBillMergeField() {
        return billMergeField;
    }

    public void setBillMergeField(String billMergeField) {
        this.billMergeField = billMergeField;
    }

    public Long getAcctPurposeId() {
        return acctPurposeId;
    }

    public void setAcctPurposeId(Long acctPurposeId) {
        this.acctPurposeId = acctPurposeId;
    }

    /**
     * Kept as one plain string starting as "", and nothing in this class parses or checks it as
     * JSON.
     */
    public String getExtfields() {
        return extfields;
    }

    public void setExtfields(String extfields) {
        this.extfields = extfields;
    }

    /**
     * The total starts at BigDecimal.ZERO and holds whatever was last set; nothing in this class
     * sums it from entryRows, so it matches the rows only if the caller keeps it so.
     */
    public BigDecimal getDebitlocamount() {
        return debitlocamount;
    }

    public void setDebitlocamount(BigDecimal debitlocamount) {
        this.debitlocamount = debitlocamount;
    }

    public BigDecimal getCreditlocamount() {
        return creditlocamount;
    }

    /**
     * BigDecimal is immutable, so keeping the caller's instance lets no later change reach this
     * total except through the setter.
     */
    public void setCreditlocamount(BigDecimal creditlocamount) {
        this.creditlocamount = creditlocamount;
    }

    /**
     * Returns the live list itself, not a copy, so rows added to the result become rows of this
     * voucher; by default it is an empty ArrayList with room for 8 rows before it grows.
     */
    public List<XLAVoucherEntry> getEntryRows() {
        return entryRows;
    }

    /**
     * Replaces the list reference, so later changes to the passed list show up here, and a null
     * argument is stored as is and getEntryRows then returns null.
     */
    public void setEntryRows(List<XLAVoucherEntry> entryRows) {
        this.entryRows = entryRows;
    }
}
