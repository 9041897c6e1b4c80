/*
 * The data of one XLA accounting entry line that takes part in merging voucher entries: account,
 * dimensions, cash flow items, currencies and amounts. Ids and amounts not set hold 0 and most text
 * fields an empty string.
 */
package kd.fi.v2.fah.models.voucher;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 核算分录(XLA)行中参与凭证分录合并的数据; 未设置的标识字段为0, 金额为0, 文本为空串
 */
public class XLAVoucherEntry {

    /**
     * 分录ID
     */
    private Long entryId = 0L;

    /**
     * 科目
     */
    private Long accountId = 0L;

    /**
     * 核算维度组合
     */
    private Long assgrpId = 0L;

    /**
     * 计量单位
     */
    private Long unitId = 0L;

    /**
     * 主表现金流量项目
     */
    private Long maincfitemID = 0L;

    /**
     * 主表现金流量核算维度
     */
    private Long maincfassgrp = 0L;

    /**
     * 附表现金流量项目
     */
    private Long supcfitemID = 0L;

    /**
     * 原币
     */
    private Long oriCurrencyId = 0L;

    /**
     * 公共辅助资料1
     */
    private Long comAssist1ID = 0L;

    /**
     * 公共辅助资料2
     */
    private Long comAssist2ID = 0L;

    /**
     * 摘要
     */
    private String description = "";

    /**
     * 业务编号
     */
    private String businessnum = "";

    /**
     * 到期日
     */
    private Date expireDate;

    /**
     * 汇率
     */
    private BigDecimal localExchangeRate = BigDecimal.ZERO;

    /**
     * 单价
     */
    private BigDecimal price = BigDecimal.ZERO;

    /**
     * 借贷方向: 1 借, -1 贷
     */
    private Integer dcDirectory = 0;

    /**
     * 是否参与合并
     */
    private boolean needMerge;

    /**
     * 扩展字段(JSON)
     */
    private String extFields;

    /**
     * 业务日期
     */
    private Date eBizDate;

    /**
     * 原币借方
     */
    private BigDecimal originalDebit = BigDecimal.ZERO;

    /**
     * 原币贷方
     */
    private BigDecimal originalCredit = BigDecimal.ZERO;

    /**
     * 本位币借方
     */
    private BigDecimal localDebit = BigDecimal.ZERO;

    /**
     * 本位币贷方
     */
    private BigDecimal localCredit = BigDecimal.ZERO;

    /**
     * 数量
     */
    private BigDecimal qty = BigDecimal.ZERO;

    /**
     * 主表现金流量金额
     */
    private BigDecimal maincfamount = BigDecimal.ZERO;

    /**
     * 附表现金流量金额
     */
    private BigDecimal supcfamount = BigDecimal.ZERO;

    /**
     * 分录行类型
     */
    private Long lineTypeId = 0L;

    /**
     * Returns 0 until set, because the field starts at 0L; the other id fields of a row start the
     * same way.
     */
    public Long getEntryId() {
        return entryId;
    }

    /**
     * Every setter in this class assigns the argument unchanged, with no null or range check, so a
     * null replaces the 0, zero or empty-string default.
     */
    public void setEntryId(Long entryId) {
        this.entryId = entryId;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public Long getAssgrpId() {
        return assgrpId;
    }

    public void setAssgrpId(Long assgrpId) {
        this.assgrpId = assgrpId;
    }

    public Long getUnitId() {
        return unitId;
    }

    public void setUnitId(Long unitId) {
        this.unitId = unitId;
    }

    public Long getMaincfitemID() {
        return maincfitemID;
    }

    public void setMaincfitemID(Long maincfitemID) {
        this.maincfitemID = maincfitemID;
    }

    public Long getMaincfassgrp() {
        return maincfassgrp;
    }

    public void setMaincfassgrp(Long maincfassgrp) {
        this.maincfassgrp = maincfassgrp;
    }

    public Long getSupcfitemID() {
        return supcfitemID;
    }

    public void setSupcfitemID(Long supcfitemID) {
        this.supcfitemID = supcfitemID;
    }

    public Long getOriCurrencyId() {
        return oriCurrencyId;
    }

    public void setOriCurrencyId(Long oriCurrencyId) {
        this.oriCurrencyId = oriCurrencyId;
    }

    public Long getComAssist1ID() {
        return comAssist1ID;
    }

    public void setComAssist1ID(Long comAssist1ID) {
        this.comAssist1ID = comAssist1ID;
    }

    public Long getComAssist2ID() {
        return comAssist2ID;
    }

    public void setComAssist2ID(Long comAssist2ID) {
        this.comAssist2ID = comAssist2ID;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBusinessnum() {
        return businessnum;
    }

    public void setBusinessnum(String businessnum) {
        this.businessnum = businessnum;
    }

    /**
     * The field has no initializer, so an expiry date reads as null until it is set.
     */
    public Date getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    /**
     * The rate starts at zero, not one, so a row whose rate was never set reports a rate of 0.
     */
    public BigDecimal getLocalExchangeRate() {
        return localExchangeRate;
    }

    public void setLocalExchangeRate(BigDecimal localExchangeRate) {
        this.localExchangeRate = localExchangeRate;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    /**
     * Starts at 0, which is neither 1 nor -1, so a row whose direction was never set matches
     * neither the debit nor the credit value.
     */
    public Integer getDcDirectory() {
        return dcDirectory;
    }

    public void setDcDirectory(Integer dcDirectory) {
        this.dcDirectory = dcDirectory;
    }

    /**
     * The primitive boolean starts false, so a row is not marked to take part in merging until
     * setNeedMerge(true) is called.
     */
    public boolean isNeedMerge() {
        return needMerge;
    }

    public void setNeedMerge(boolean needMerge) {
        this.needMerge = needMerge;
    }

    /**
     * Unlike the header's extfields, which starts as "", this field has no initializer and reads
     * as null until set.
     */
    public String getExtFields() {
        return extFields;
    }

    public void setExtFields(String extFields) {
        this.extFields = extFields;
    }

    /**
     * The lowercase e after get keeps the bean property name equal to the field name eBizDate; it
     * starts as null.
     */
    public Date geteBizDate() {
        return eBizDate;
    }

    public void seteBizDate(Date eBizDate) {
        this.eBizDate = eBizDate;
    }

    /**
     * The original-currency and local-currency amounts are four separate fields, each starting at
     * BigDecimal.ZERO; nothing in this class derives one from another or ties them to dcDirectory
     * or localExchangeRate.
     */
    public BigDecimal getOriginalDebit() {
        return originalDebit;
    }

    public void setOriginalDebit(BigDecimal originalDebit) {
        this.originalDebit = originalDebit;
    }

    public BigDecimal getOriginalCredit() {
        return originalCredit;
    }

    public void setOriginalCredit(BigDecimal originalCredit) {
        this.originalCredit = originalCredit;
    }

    public BigDecimal getLocalDebit() {
        return localDebit;
    }

    public void setLocalDebit(BigDecimal localDebit) {
        this.localDebit = localDebit;
    }

    public BigDecimal getLocalCredit() {
        return localCredit;
    }

    public void setLocalCredit(BigDecimal localCredit) {
        this.localCredit = localCredit;
    }

    /**
     * Quantity starts at BigDecimal.ZERO, and price and qty are both stored unchanged, with no
     * product of the two computed here.
     */
    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public BigDecimal getMaincfamount() {
        return maincfamount;
    }

    public void setMaincfamount(BigDecimal maincfamount) {
        this.maincfamount = maincfamount;
    }

    public BigDecimal getSupcfamount() {
        return supcfamount;
    }

    public void setSupcfamount(BigDecimal supcfamount) {
        this.supcfamount = supcfamount;
    }

    /**
     * Starts at 0L like the other ids of the row.
     */
    public Long getLineTypeId() {
        return lineTypeId;
    }

    public void setLineTypeId(Long lineTypeId) {
        this.lineTypeId = lineTypeId;
    }
}
