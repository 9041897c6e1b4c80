/*
 * A voucher of the voucher interface table: header fields and its entry rows. Fields not set hold
 * 0 for ids and amounts and an empty string for text; the bill status starts as A.
 */
package kd.fi.v2.fah.models.voucher;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 凭证接口表的一张凭证(凭证头及其分录); 未设置的标识字段为0, 金额为0, 文本为空串
 */
public class FahGLVoucher {

    /**
     * 凭证ID
     */
    private Long id = 0L;

    /**
     * 凭证号
     */
    private String number = "";

    /**
     * 账簿
     */
    private Long bookId = 0L;

    /**
     * 账簿类型
     */
    private Long booktypeId = 0L;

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
    private Long localcur = 0L;

    /**
     * 单据状态
     */
    private String billStatus = "A";

    /**
     * 摘要
     */
    private String description = "";

    /**
     * 凭证摘要
     */
    private String vdescription = "";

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
     * 修改人
     */
    private Long modifierId = 0L;

    /**
     * 修改时间
     */
    private Date modifyTime = null;

    /**
     * 附件数
     */
    private Integer attachment = 0;

    /**
     * 来源单据类型
     */
    private String sourceBill = "";

    /**
     * 来源单据ID
     */
    private Long sourceBillId = 0L;

    /**
     * 来源单据编号
     */
    private String sourcebillno = "";

    /**
     * 来源系统
     */
    private String sourceSys = "";

    /**
     * 来源类型
     */
    private String sourceType = "";

    /**
     * 单据合并字段值
     */
    private String mergeKey = "";

    /**
     * 金额为零的凭证是否推送总账
     */
    private Boolean zeroPushGL = Boolean.TRUE;

    /**
     * 账簿用途
     */
    private Long acctPurposeId = 0L;

    /**
     * 扩展字段(JSON)
     */
    private String extFields = "";

    /**
     * 本位币借方合计
     */
    private BigDecimal debitlocamount = BigDecimal.ZERO;

    /**
     * 本位币贷方合计
     */
    private BigDecimal creditlocamount = BigDecimal.ZERO;

    /**
     * 凭证分录
     */
    private List<FahGLVoucherEntry> entryRows = new ArrayList<>(8);

    /**
     * Returns 0 rather than null until an id is set.
     */
    public Long getId() {
        return id;
    }

    /**
     * Accepts null, which replaces the 0 default.
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Returns an empty string until a number is set.
     */
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Book id; 0 until set.
     */
    public Long getBookId() {
        return bookId;
    }

    public void setBookId(Long bookId) {
        this.bookId = bookId;
    }

    public Long getBooktypeId() {
        return booktypeId;
    }

    public void setBooktypeId(Long booktypeId) {
        this.booktypeId = booktypeId;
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

    /**
     * Voucher type id; 0 until set.
     */
    public Long getVchTypeId() {
        return vchTypeId;
    }

    public void setVchTypeId(Long vchTypeId) {
        this.vchTypeId = vchTypeId;
    }

    /**
     * Local currency id; 0 until set.
     */
    public Long getLocalcur() {
        return localcur;
    }

    public void setLocalcur(Long localcur) {
        this.localcur = localcur;
    }

    /**
     * Returns "A" until a status is set.
     */
    public String getBillStatus() {
        return billStatus;
    }

    /**
     * The text is stored as given; nothing here checks it against a set of allowed statuses.
     */
    public void setBillStatus(String billStatus) {
        this.billStatus = billStatus;
    }

    /**
     * Kept separately from vdescription; both start as an empty string.
     */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVdescription() {
        return vdescription;
    }

    public void setVdescription(String vdescription) {
        this.vdescription = vdescription;
    }

    /**
     * Null until set, unlike the ids and amounts, which start at 0.
     */
    public Date getBizDate() {
        return bizDate;
    }

    public void setBizDate(Date bizDate) {
        this.bizDate = bizDate;
    }

    /**
     * Null until set; toString prints it.
     */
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

    /**
     * Creation time; null until set.
     */
    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Long getModifierId() {
        return modifierId;
    }

    public void setModifierId(Long modifierId) {
        this.modifierId = modifierId;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    /**
     * Attachment count; starts at 0.
     */
    public Integer getAttachment() {
        return attachment;
    }

    public void setAttachment(Integer attachment) {
        this.attachment = attachment;
    }

    public String getSourceBill() {
        return sourceBill;
    }

    public void setSourceBill(String sourceBill) {
        this.sourceBill = sourceBill;
    }

    public Long getSourceBillId() {
        return sourceBillId;
    }

    public void setSourceBillId(Long sourceBillId) {
        this.sourceBillId = sourceBillId;
    }

    public String getSourcebillno() {
        return sourcebillno;
    }

    public void setSourcebillno(String sourcebillno) {
        this.sourcebillno = sourcebillno;
    }

    public String getSourceSys() {
        return sourceSys;
    }

    public void setSourceSys(String sourceSys) {
        this.sourceSys = sourceSys;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Merge key text; an empty string until set.
     */
    public String getMergeKey() {
        return mergeKey;
    }

    public void setMergeKey(String mergeKey) {
        this.mergeKey = mergeKey;
    }

    /**
     * Starts as TRUE, so a zero-amount voucher is marked for pushing unless this is set otherwise.
     */
    public Boolean getZeroPushGL() {
        return zeroPushGL;
    }

    public void setZeroPushGL(Boolean zeroPushGL) {
        this.zeroPushGL = zeroPushGL;
    }

    public Long getAcctPurposeId() {
        return acctPurposeId;
    }

    public void setAcctPurposeId(Long acctPurposeId) {
        this.acctPurposeId = acctPurposeId;
    }

    /**
     * Extension JSON text; it starts as an empty string here, whereas an entry's extFields starts
     * as null.
     */
    public String getExtFields() {
        return extFields;
    }

    public void setExtFields(String extFields) {
        this.extFields = extFields;
    }

    /**
     * Debit total; starts at BigDecimal.ZERO and is not computed from the entry rows in this
     * class.
     */
    public BigDecimal getDebitlocamount() {
        return debitlocamount;
    }

    public void setDebitlocamount(BigDecimal debitlocamount) {
        this.debitlocamount = debitlocamount;
    }

    /**
     * Credit total; starts at BigDecimal.ZERO and, like the debit total, is only changed through
     * its setter.
     */
    public BigDecimal getCreditlocamount() {
        return creditlocamount;
    }

    public void setCreditlocamount(BigDecimal creditlocamount) {
        this.creditlocamount = creditlocamount;
    }

    /**
     * Returns the live list, so entries added to it belong to this voucher.
     */
    public List<FahGLVoucherEntry> getEntryRows() {
        return entryRows;
    }

    /**
     * Replaces the whole list; toString reads its size, so it needs a non-null list.
     */
    public void setEntryRows(List<FahGLVoucherEntry> entryRows) {
        this.entryRows = entryRows;
    }

    @Override
    public String toString() {
        // Prints only the id, number, org, booked date and entry count.
        return "FahGLVoucher{id=" + id + ", number=" + number + ", orgId=" + orgId + ", bookedDate=" + bookedDate + ", entries=" + entryRows.size() + '}';
    }
}
