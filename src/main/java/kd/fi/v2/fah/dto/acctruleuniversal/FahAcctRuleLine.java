/*
 * Describes one entry line of an accounting rule: dc, a sequence number, merge and reversal flags,
 * a free-text otherfield and cashflowitem, and seventeen Long-valued fields such as amountLocal,
 * account and quantity. copy creates a new line with a freshly generated acctLineId and copies the
 * plain values directly. Each of the seventeen Long fields goes through
 * FahDynamicExtractFieldUtil.setDynValue, together with the shared dynFieldData map, the target
 * rule id and one id from a single pre-generated batch. clearAmountRelatedData resets those same
 * seventeen fields and cashflowitem. It leaves dc, the sequence, the flags, otherfield and the
 * line identity in place.
 */
package kd.fi.v2.fah.dto.acctruleuniversal;

import java.io.Serializable;
import java.util.Map;

import kd.bos.db.DB;
import kd.fi.v2.fah.constant.event.FahEventConstant;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;

/**
 * 分录行
 */
public class FahAcctRuleLine implements Serializable {

    private static final long serialVersionUID = 1L;

    private String dc;
    /**
     * An Integer, so it can be null when the no-argument constructor is used. copy carries it over
     * unchanged.
     */
    private Integer acctSeq;
    //单据金额,本位币
    private Long amountLocal;
    //币别
    protected Long currencyLocal;
    //汇率
    protected Long exchangeRate;

    //科目
    private Long account;

    //核算维度组
    private Long assgrp;

    //摘要
    private Long summary;

    //现金流量项目大类,字符串型
    private String cashflowitem;
    //现金流量大类（长整型）
    private Long cashflowItemId;
    //现金流量项目核算维度
    private Long cashflowSupItemId;
    //现金流量大类核算维度
    private Long cashflowItemAssgrpId;

    //其他必录项
    private String otherfield;

    //数量
    private Long quantity;

    //计量单位
    private Long measurement;

    //　单价
    private Long unitprice;

    //　业务单据编号
    private Long biznumber;

    //　失效日期
    private Long expiredate;

    //　业务日期
    private Long ebizdate;

    //行扩展字段
    private Long lineExtendField;

    //核算维度组合
    private Long comassist;

    //是否需要二次合并
    private boolean isNeedMerge;

    //金额取反
    private boolean amountReverse;

    //分录方向取反
    private boolean entryDcReverse;

    /**
     * Never shared between copies: copy always draws a fresh value instead of reusing this one.
     */
    private Long acctLineId;
    private String acctLineNote;

    /**
     * Leaves every field null or false. copy starts from this state and fills the fields one by
     * one.
     */
    public FahAcctRuleLine() {
    }

    /**
     * Sets only the sequence; every other field stays null or false until a setter or copy fills
     * it.
     */
    public FahAcctRuleLine(Integer acctSeq) {
        this.acctSeq = acctSeq;
    }

    public String getDc() {
        return dc;
    }

    public void setDc(String dc) {
        this.dc = dc;
    }

    /**
     * Returns the stored value as is. After copy, the value depends on what setDynValue passes to
     * the setter; after clearAmountRelatedData, it holds FahEventConstant.DEFAULT_LONG_ZERO.
     */
    public Long getAmountLocal() {
        return amountLocal;
    }

    public void setAmountLocal(Long amountLocal) {
        this.amountLocal = amountLocal;
    }

    public Long getAccount() {
        return account;
    }

    public void setAccount(Long account) {
        this.account = account;
    }

    public Long getAssgrp() {
        return assgrp;
    }

    public void setAssgrp(Long assgrp) {
        this.assgrp = assgrp;
    }

    public Long getSummary() {
        return summary;
    }

    public void setSummary(Long summary) {
        this.summary = summary;
    }

    public Long getEbizdate() {
        return ebizdate;
    }

    public void setEbizdate(Long ebizdate) {
        this.ebizdate = ebizdate;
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

    public Long getLineExtendField() {
        return lineExtendField;
    }

    public void setLineExtendField(Long lineExtendField) {
        this.lineExtendField = lineExtendField;
    }

    public Long getComassist() {
        return comassist;
    }

    public void setComassist(Long comassist) {
        this.comassist = comassist;
    }

    public boolean isNeedMerge() {
        return isNeedMerge;
    }

    /**
     * Writes the isNeedMerge field; the matching getter is isNeedMerge rather than getNeedMerge.
     */
    public void setNeedMerge(boolean needMerge) {
        isNeedMerge = needMerge;
    }

    public boolean isAmountReverse() {
        return amountReverse;
    }

    public void setAmountReverse(boolean amountReverse) {
        this.amountReverse = amountReverse;
    }

    public String getCashflowitem() {
        return cashflowitem;
    }

    public void setCashflowitem(String cashflowitem) {
        this.cashflowitem = cashflowitem;
    }

    public Long getCashflowItemId() {
        return cashflowItemId;
    }

    public void setCashflowItemId(Long cashflowItemId) {
        this.cashflowItemId = cashflowItemId;
    }

    public Long getCashflowSupItemId() {
        return cashflowSupItemId;
    }

    public void setCashflowSupItemId(Long cashflowSupItemId) {
        this.cashflowSupItemId = cashflowSupItemId;
    }

    public Long getCashflowItemAssgrpId() {
        return cashflowItemAssgrpId;
    }

    public void setCashflowItemAssgrpId(Long cashflowItemAssgrpId) {
        this.cashflowItemAssgrpId = cashflowItemAssgrpId;
    }

    public String getOtherfield() {
        return otherfield;
    }

    public void setOtherfield(String otherfield) {
        this.otherfield = otherfield;
    }

    public boolean isEntryDcReverse() {
        return entryDcReverse;
    }

    public void setEntryDcReverse(boolean entryDcReverse) {
        this.entryDcReverse = entryDcReverse;
    }

    /**
     * May return null, since the field is a boxed Integer that only the one-argument constructor,
     * this setter and copy assign.
     */
    public Integer getAcctSeq() {
        return acctSeq;
    }

    public void setAcctSeq(Integer acctSeq) {
        this.acctSeq = acctSeq;
    }

    public Long getCurrencyLocal() {
        return currencyLocal;
    }

    public void setCurrencyLocal(Long currencyLocal) {
        this.currencyLocal = currencyLocal;
    }

    public Long getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(Long exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public Long getAcctLineId() {
        return acctLineId;
    }

    public void setAcctLineId(Long acctLineId) {
        this.acctLineId = acctLineId;
    }

    public String getAcctLineNote() {
        return acctLineNote;
    }

    public void setAcctLineNote(String acctLineNote) {
        this.acctLineNote = acctLineNote;
    }

    /**
     * Copies dc, acctSeq, otherfield, cashflowitem, the three flags and acctLineNote directly. acctLineId is
     * taken fresh from DB.genLongId for t_fah_evt_acctline, so two copies of one line never share
     * an id. The seventeen Long fields are not assigned here. Each one is handed to setDynValue
     * with the new line's setter as the target, so the new line's values depend on that utility
     * and the dynFieldData map.
     */
    public FahAcctRuleLine copy(Map<Long, DynamicExtractFieldValueSetData> dynFieldData, Long acctRuleId) {
        FahAcctRuleLine line = new FahAcctRuleLine();
        line.dc = dc;
        line.acctSeq = acctSeq;
        line.otherfield = otherfield;
        line.cashflowitem = cashflowitem;
        line.isNeedMerge = isNeedMerge;
        line.amountReverse = amountReverse;
        line.entryDcReverse = entryDcReverse;
        line.acctLineId = DB.genLongId("t_fah_evt_acctline");
        line.acctLineNote = acctLineNote;
        // Fetches all seventeen ids in one batch instead of one call per field. Index k belongs to
        // the k-th setDynValue call below, so adding a routed field means raising the count and
        // using the next free index; a wrong count would leave a call past the end of the array.
        long[] preIds = DB.genLongIds("t_fah_dynextfld_valset", 17);
        // Each call receives the shared map, the rule id passed into copy, this line's current
        // value, its own pre-generated id and a method reference to the matching setter on the new
        // line.
        FahDynamicExtractFieldUtil.setDynValue(dynFieldData, acctRuleId, amountLocal, preIds[0], line::setAmountLocal);
        FahDynamicExtractFieldUtil.setDynValue(dynFieldData, acctRuleId, currencyLocal, preIds[1], line::setCurrencyLocal);
        FahDynamicExtractFieldUtil.setDynValue(dynFieldData, acctRuleId, exchangeRate, preIds[2], line::setExchangeRate);
        FahDynamicExtractFieldUtil.setDynValue(dynFieldData, acctRuleId, account, preIds[3], line::setAccount);
        FahDynamicExtractFieldUtil.setDynValue(dynFieldData, acctRuleId, assgrp, preIds[4], line::setAssgrp);
        FahDynamicExtractFieldUtil.setDynValue(dynFieldData, acctRuleId, summary, preIds[5], line::setSummary);
        FahDynamicExtractFieldUtil.setDynValue(dynFieldData, acctRuleId, cashflowItemId, preIds[6], line::setCashflowItemId);
        FahDynamicExtractFieldUtil.setDynValue(dynFieldData, acctRuleId, cashflowSupItemId, preIds[7], line::setCashflowSupItemId);
        FahDynamicExtractFieldUtil.setDynValue(dynFieldData, acctRuleId, cashflowItemAssgrpId, preIds[8], line::setCashflowItemAssgrpId);
        FahDynamicExtractFieldUtil.setDynValue(dynFieldData, acctRuleId, quantity, preIds[9], line::setQuantity);
        FahDynamicExtractFieldUtil.setDynValue(dynFieldData, acctRuleId, measurement, preIds[10], line::setMeasurement);
        FahDynamicExtractFieldUtil.setDynValue(dynFieldData, acctRuleId, unitprice, preIds[11], line::setUnitprice);
        FahDynamicExtractFieldUtil.setDynValue(dynFieldData, acctRuleId, biznumber, preIds[12], line::setBiznumber);
        FahDynamicExtractFieldUtil.setDynValue(dynFieldData, acctRuleId, expiredate, preIds[13], line::setExpiredate);
        FahDynamicExtractFieldUtil.setDynValue(dynFieldData, acctRuleId, ebizdate, preIds[14], line::setEbizdate);
        FahDynamicExtractFieldUtil.setDynValue(dynFieldData, acctRuleId, lineExtendField, preIds[15], line::setLineExtendField);
        // The last index, 16, matches the requested batch size of 17.
        FahDynamicExtractFieldUtil.setDynValue(dynFieldData, acctRuleId, comassist, preIds[16], line::setComassist);
        return line;
    }

    /**
     * Resets exactly the seventeen fields that copy routes through setDynValue, plus the string
     * cashflowitem. dc, acctSeq, otherfield, the merge and reversal flags, acctLineId and
     * acctLineNote are left untouched, so the line keeps its place and identity.
     */
    public void clearAmountRelatedData(){
        // Every Long field receives the same FahEventConstant.DEFAULT_LONG_ZERO instance rather
        // than null, so callers reading a cleared line get a non-null value.
        this.amountLocal = FahEventConstant.DEFAULT_LONG_ZERO;
        this.currencyLocal = FahEventConstant.DEFAULT_LONG_ZERO;
        this.exchangeRate = FahEventConstant.DEFAULT_LONG_ZERO;
        this.account = FahEventConstant.DEFAULT_LONG_ZERO;
        this.assgrp = FahEventConstant.DEFAULT_LONG_ZERO;
        this.summary = FahEventConstant.DEFAULT_LONG_ZERO;
        // The String field is cleared to an empty string rather than null, unlike the Long fields,
        // which all get the shared constant.
        this.cashflowitem = "";
        this.cashflowItemId = FahEventConstant.DEFAULT_LONG_ZERO;
        this.cashflowSupItemId = FahEventConstant.DEFAULT_LONG_ZERO;
        this.cashflowItemAssgrpId = FahEventConstant.DEFAULT_LONG_ZERO;
        this.quantity = FahEventConstant.DEFAULT_LONG_ZERO;
        this.measurement = FahEventConstant.DEFAULT_LONG_ZERO;
        this.unitprice = FahEventConstant.DEFAULT_LONG_ZERO;
        this.biznumber = FahEventConstant.DEFAULT_LONG_ZERO;
        this.expiredate = FahEventConstant.DEFAULT_LONG_ZERO;
        this.ebizdate = FahEventConstant.DEFAULT_LONG_ZERO;
        this.lineExtendField = FahEventConstant.DEFAULT_LONG_ZERO;
        this.comassist = FahEventConstant.DEFAULT_LONG_ZERO;
    }
}
