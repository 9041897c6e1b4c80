/*
 * One entry row of a voucher in the voucher interface table. Ids and amounts not set hold 0 and
 * most text fields an empty string; appendVoucherData adds a row with the entry's columns to an
 * insert SQL builder.
 */
package kd.fi.v2.fah.models.voucher;

import java.math.BigDecimal;
import java.util.Date;

import kd.fi.v2.fah.autogen.enums.voucher.FahVoucherEntryIfEnum;
import kd.fi.v2.fah.sqlbuilder.impl.BaseInsertSqlBuilder;

/**
 * 凭证接口表的一条分录; 未设置的标识字段为0, 金额为0, 文本为空串
 */
public class FahGLVoucherEntry {

    /**
     * 分录ID
     */
    private Long entryId = 0L;

    /**
     * 凭证ID
     */
    private Long id = 0L;

    /**
     * 科目
     */
    private Long accountId = 0L;

    /**
     * 原币
     */
    private Long oriCurrencyId = 0L;

    /**
     * 汇率
     */
    private BigDecimal localExchangeRate = BigDecimal.ZERO;

    /**
     * 计量单位
     */
    private Long unitId = 0L;

    /**
     * 核算维度组合
     */
    private Long assgrpId = 0L;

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
     * 单价
     */
    private BigDecimal price = BigDecimal.ZERO;

    /**
     * 序号
     */
    private int seq;

    /**
     * 摘要
     */
    private String description = "";

    /**
     * 借贷方向: 1 借, -1 贷
     */
    private Integer dcDirectory = 0;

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
     * 附表现金流量金额
     */
    private BigDecimal supcfamount = BigDecimal.ZERO;

    /**
     * 主表现金流量金额
     */
    private BigDecimal maincfamount = BigDecimal.ZERO;

    /**
     * 到期日
     */
    private Date expireDate;

    /**
     * 业务编号
     */
    private String businessNum = "";

    /**
     * 核算组织
     */
    private Long orgId = 0L;

    /**
     * 期间
     */
    private Long periodId = 0L;

    /**
     * 分组键哈希
     */
    private Long grpKeyHash = 0L;

    /**
     * 分录类型
     */
    private Long lineTypeId = 0L;

    /**
     * 是否参与合并
     */
    private boolean merge;

    /**
     * 公共辅助资料1
     */
    private Long comAssist1ID = 0L;

    /**
     * 公共辅助资料2
     */
    private Long comAssist2ID = 0L;

    /**
     * 扩展字段(JSON)
     */
    private String extFields;

    /**
     * 排序键1
     */
    private String sortKey1 = "";

    /**
     * 排序键2
     */
    private String sortKey2 = "";

    /**
     * 汇总阶段
     */
    private String summaryStage = "0";

    /**
     * 业务日期
     */
    private Date eBizDate;

    /**
     * 事件规则序号(排序用)
     */
    private int eventRuleSeq;

    /**
     * Entry id; 0 until set, and written to the EntryId column.
     */
    public Long getEntryId() {
        return entryId;
    }

    public void setEntryId(Long entryId) {
        this.entryId = entryId;
    }

    /**
     * Id of the voucher this entry belongs to; 0 until set.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    /**
     * Original currency id; appendVoucherData writes it to the CurrencyId column.
     */
    public Long getOriCurrencyId() {
        return oriCurrencyId;
    }

    public void setOriCurrencyId(Long oriCurrencyId) {
        this.oriCurrencyId = oriCurrencyId;
    }

    /**
     * The rate starts at ZERO, not 1.
     */
    public BigDecimal getLocalExchangeRate() {
        return localExchangeRate;
    }

    public void setLocalExchangeRate(BigDecimal localExchangeRate) {
        this.localExchangeRate = localExchangeRate;
    }

    public Long getUnitId() {
        return unitId;
    }

    public void setUnitId(Long unitId) {
        this.unitId = unitId;
    }

    public Long getAssgrpId() {
        return assgrpId;
    }

    public void setAssgrpId(Long assgrpId) {
        this.assgrpId = assgrpId;
    }

    /**
     * Original debit amount; ZERO until set.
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

    /**
     * Local debit amount; ZERO until set.
     */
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
     * Quantity; ZERO until set, like the price.
     */
    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    /**
     * A primitive int, so it is 0 until set.
     */
    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns 0 until set, which is neither direction: 1 means debit and -1 means credit.
     */
    public Integer getDcDirectory() {
        return dcDirectory;
    }

    /**
     * Null is accepted, and appendVoucherData then writes the text "null".
     */
    public void setDcDirectory(Integer dcDirectory) {
        this.dcDirectory = dcDirectory;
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

    /**
     * Supplementary cash flow amount; ZERO until set.
     */
    public BigDecimal getSupcfamount() {
        return supcfamount;
    }

    public void setSupcfamount(BigDecimal supcfamount) {
        this.supcfamount = supcfamount;
    }

    public BigDecimal getMaincfamount() {
        return maincfamount;
    }

    public void setMaincfamount(BigDecimal maincfamount) {
        this.maincfamount = maincfamount;
    }

    /**
     * No default; null until set.
     */
    public Date getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    public String getBusinessNum() {
        return businessNum;
    }

    public void setBusinessNum(String businessNum) {
        this.businessNum = businessNum;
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
     * Group key hash; 0 until set.
     */
    public Long getGrpKeyHash() {
        return grpKeyHash;
    }

    public void setGrpKeyHash(Long grpKeyHash) {
        this.grpKeyHash = grpKeyHash;
    }

    public Long getLineTypeId() {
        return lineTypeId;
    }

    public void setLineTypeId(Long lineTypeId) {
        this.lineTypeId = lineTypeId;
    }

    /**
     * False until set; written as "0" or "1".
     */
    public boolean isMerge() {
        return merge;
    }

    public void setMerge(boolean merge) {
        this.merge = merge;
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

    /**
     * Unlike the other text fields, this is null until set.
     */
    public String getExtFields() {
        return extFields;
    }

    public void setExtFields(String extFields) {
        this.extFields = extFields;
    }

    public String getSortKey1() {
        return sortKey1;
    }

    public void setSortKey1(String sortKey1) {
        this.sortKey1 = sortKey1;
    }

    public String getSortKey2() {
        return sortKey2;
    }

    public void setSortKey2(String sortKey2) {
        this.sortKey2 = sortKey2;
    }

    /**
     * Returns "0" until a stage is set.
     */
    public String getSummaryStage() {
        return summaryStage;
    }

    public void setSummaryStage(String summaryStage) {
        this.summaryStage = summaryStage;
    }

    /**
     * Null until set.
     */
    public Date geteBizDate() {
        return eBizDate;
    }

    public void seteBizDate(Date eBizDate) {
        this.eBizDate = eBizDate;
    }

    /**
     * Used only for ordering; appendVoucherData does not write it.
     */
    public int getEventRuleSeq() {
        return eventRuleSeq;
    }

    public void setEventRuleSeq(int eventRuleSeq) {
        this.eventRuleSeq = eventRuleSeq;
    }

    /**
     * 在分录接口表的插入语句中追加一行本分录的数据, 列按 FahVoucherEntryIfEnum 的位置写入
     */
    public void appendVoucherData(BaseInsertSqlBuilder<?> sqlBuilder) {
        // Opens a new parameter row before setting any values, the reverse of
        // writeToMergeGrpTmpDTO, which moves to the next row after writing.
        sqlBuilder.moveToNextParamRow();
        // Each column is addressed by its position from FahVoucherEntryIfEnum, not by the order of
        // these calls.
        sqlBuilder.set(FahVoucherEntryIfEnum.EntryId.getDbfieldIndex(), entryId);
        sqlBuilder.set(FahVoucherEntryIfEnum.Id.getDbfieldIndex(), id);
        sqlBuilder.set(FahVoucherEntryIfEnum.AccountId.getDbfieldIndex(), accountId);
        // The field name and the column name differ: oriCurrencyId goes to CurrencyId.
        sqlBuilder.set(FahVoucherEntryIfEnum.CurrencyId.getDbfieldIndex(), oriCurrencyId);
        // Written as is, which is ZERO if the rate was never set.
        sqlBuilder.set(FahVoucherEntryIfEnum.LocalExchangeRate.getDbfieldIndex(), localExchangeRate);
        sqlBuilder.set(FahVoucherEntryIfEnum.MeasureunitId.getDbfieldIndex(), unitId);
        sqlBuilder.set(FahVoucherEntryIfEnum.AssgrpId.getDbfieldIndex(), assgrpId);
        sqlBuilder.set(FahVoucherEntryIfEnum.OriginalDebit.getDbfieldIndex(), originalDebit);
        sqlBuilder.set(FahVoucherEntryIfEnum.OriginalCredit.getDbfieldIndex(), originalCredit);
        sqlBuilder.set(FahVoucherEntryIfEnum.LocalDebit.getDbfieldIndex(), localDebit);
        sqlBuilder.set(FahVoucherEntryIfEnum.LocalCredit.getDbfieldIndex(), localCredit);
        sqlBuilder.set(FahVoucherEntryIfEnum.Quantity.getDbfieldIndex(), qty);
        sqlBuilder.set(FahVoucherEntryIfEnum.Price.getDbfieldIndex(), price);
        // seq is written as an int, 0 if never set.
        sqlBuilder.set(FahVoucherEntryIfEnum.Seq.getDbfieldIndex(), seq);
        sqlBuilder.set(FahVoucherEntryIfEnum.Description.getDbfieldIndex(), description);
        // The direction is written as text: 1 becomes "1", -1 becomes "-1", and a null Integer
        // becomes "null" because String.valueOf receives it as an Object.
        sqlBuilder.set(FahVoucherEntryIfEnum.EntryDC.getDbfieldIndex(), String.valueOf(dcDirectory));
        sqlBuilder.set(FahVoucherEntryIfEnum.MaincfItemId.getDbfieldIndex(), maincfitemID);
        sqlBuilder.set(FahVoucherEntryIfEnum.MaincfAssgrpId.getDbfieldIndex(), maincfassgrp);
        sqlBuilder.set(FahVoucherEntryIfEnum.SuppcfItemId.getDbfieldIndex(), supcfitemID);
        sqlBuilder.set(FahVoucherEntryIfEnum.SuppcfAmount.getDbfieldIndex(), supcfamount);
        sqlBuilder.set(FahVoucherEntryIfEnum.MaincfAmount.getDbfieldIndex(), maincfamount);
        // Null when no expiry date was set.
        sqlBuilder.set(FahVoucherEntryIfEnum.ExpireDate.getDbfieldIndex(), expireDate);
        sqlBuilder.set(FahVoucherEntryIfEnum.BusinessNum.getDbfieldIndex(), businessNum);
        sqlBuilder.set(FahVoucherEntryIfEnum.OrgId.getDbfieldIndex(), orgId);
        sqlBuilder.set(FahVoucherEntryIfEnum.PeriodId.getDbfieldIndex(), periodId);
        sqlBuilder.set(FahVoucherEntryIfEnum.GrpKeyHash.getDbfieldIndex(), grpKeyHash);
        sqlBuilder.set(FahVoucherEntryIfEnum.LineTypeId.getDbfieldIndex(), lineTypeId);
        // The boolean is written as the text "1" or "0".
        sqlBuilder.set(FahVoucherEntryIfEnum.IsMerge.getDbfieldIndex(), merge ? "1" : "0");
        sqlBuilder.set(FahVoucherEntryIfEnum.ComAssist1ID.getDbfieldIndex(), comAssist1ID);
        sqlBuilder.set(FahVoucherEntryIfEnum.ComAssist2ID.getDbfieldIndex(), comAssist2ID);
        // May be null, since this field has no default.
        sqlBuilder.set(FahVoucherEntryIfEnum.ExtFields.getDbfieldIndex(), extFields);
        sqlBuilder.set(FahVoucherEntryIfEnum.SortKey1.getDbfieldIndex(), sortKey1);
        sqlBuilder.set(FahVoucherEntryIfEnum.SortKey2.getDbfieldIndex(), sortKey2);
        // "0" unless a stage was set.
        sqlBuilder.set(FahVoucherEntryIfEnum.SummaryStage.getDbfieldIndex(), summaryStage);
        // The last column set; eventRuleSeq has no column here.
        sqlBuilder.set(FahVoucherEntryIfEnum.EBizDate.getDbfieldIndex(), eBizDate);
    }
}
