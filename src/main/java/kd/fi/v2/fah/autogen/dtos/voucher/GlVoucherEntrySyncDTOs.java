/*
 * Typed row collection over t_gl_voucherentry, the general ledger voucher lines as synced from the
 * engine. Accessors reach column slots through GlVoucherEntrySyncEnum indexes; the key is the
 * entry id.
 */
package kd.fi.v2.fah.autogen.dtos.voucher;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.util.Date;

import kd.fi.v2.fah.autogen.enums.voucher.GlVoucherEntrySyncEnum;
import kd.fi.v2.fah.dto.AbstractBaseDTOCollection;
import kd.fi.v2.fah.meta.SimpleBaseDTOMeta;
import kd.fi.v2.fah.storage.tables.IDataTableStorage;

/**
 * 凭证分录同步
 */
public class GlVoucherEntrySyncDTOs extends AbstractBaseDTOCollection {

    /**
     * Built once at class load from t_gl_voucherentry and GlVoucherEntrySyncEnum, and shared by
     * every instance. The table literal is repeated in getTableName, and the two must match.
     */
    public static final SimpleBaseDTOMeta dtoMeta = buildDtoMeta("t_gl_voucherentry", GlVoucherEntrySyncEnum.class);

    public GlVoucherEntrySyncDTOs() {
        super();
    }

    public GlVoucherEntrySyncDTOs(int initialSize) {
        super(initialSize);
    }

    private GlVoucherEntrySyncDTOs(IDataTableStorage srcSqlParamStorage) {
        // Private, so instances over existing storage come only from createViewDTO.
        super(srcSqlParamStorage);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    @Override
    public GlVoucherEntrySyncDTOs createViewDTO() {
        // Returns this subclass's type, so the view keeps the voucher-line accessors. It is built
        // over the storage from __getSqlParmaTableStorage.
        return new GlVoucherEntrySyncDTOs(__getSqlParmaTableStorage());
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public SimpleBaseDTOMeta getDtoMeta() {
        return dtoMeta;
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getEntityName() {
        // The entity name is the table name without its t_ prefix. The two are separate literals.
        return "gl_voucherentry";
    }

    @JSONField(serialize=false)
    @JsonIgnore
    @Override
    public String getTableName() {
        return "t_gl_voucherentry";
    }

    public int[] getPKColumn() {
        // Column slot 0 is the single key column, returned in a new array on each call.
        return new int[] {0};
    }

    @JSONField(serialize=false)
    @JsonIgnore
    protected Object[] createNewRowWithDefaultValue() {
        // Default values for a fresh row come from GlVoucherEntrySyncEnum.
        return GlVoucherEntrySyncEnum.createNewRowWithDefaultValue();
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getEntryId() {
        // Each getter reads the slot at its enum constant's getDBFieldIndex and casts it. A null
        // slot comes back as null, and a value of another type throws ClassCastException here. The
        // @JSONField and @JsonIgnore pair keeps getters out of fastjson and Jackson output.
        return (Long) this._getParamBufferColumnValue(GlVoucherEntrySyncEnum.EntryId.getDBFieldIndex());
    }

    public void setEntryId(Long _entryId) {
        // Each setter stores the value as given, null included, in the slot its getter reads, with
        // no validation.
        this._setParamBufferColumnValue(GlVoucherEntrySyncEnum.EntryId.getDBFieldIndex(), _entryId);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getId() {
        // EntryId and Id are two separate Long slots; setting one never changes the other.
        return (Long) this._getParamBufferColumnValue(GlVoucherEntrySyncEnum.Id.getDBFieldIndex());
    }

    public void setId(Long _id) {
        this._setParamBufferColumnValue(GlVoucherEntrySyncEnum.Id.getDBFieldIndex(), _id);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getAccountId() {
        return (Long) this._getParamBufferColumnValue(GlVoucherEntrySyncEnum.AccountId.getDBFieldIndex());
    }

    public void setAccountId(Long _accountId) {
        this._setParamBufferColumnValue(GlVoucherEntrySyncEnum.AccountId.getDBFieldIndex(), _accountId);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getCurrencyId() {
        return (Long) this._getParamBufferColumnValue(GlVoucherEntrySyncEnum.CurrencyId.getDBFieldIndex());
    }

    public void setCurrencyId(Long _currencyId) {
        this._setParamBufferColumnValue(GlVoucherEntrySyncEnum.CurrencyId.getDBFieldIndex(), _currencyId);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public BigDecimal getLocalExchangeRate() {
        // The exchange rate is stored as the given BigDecimal; no scale or rounding is applied in
        // this class.
        return (BigDecimal) this._getParamBufferColumnValue(GlVoucherEntrySyncEnum.LocalExchangeRate.getDBFieldIndex());
    }

    public void setLocalExchangeRate(BigDecimal _localExchangeRate) {
        this._setParamBufferColumnValue(GlVoucherEntrySyncEnum.LocalExchangeRate.getDBFieldIndex(), _localExchangeRate);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getMeasureUnitId() {
        return (Long) this._getParamBufferColumnValue(GlVoucherEntrySyncEnum.MeasureUnitId.getDBFieldIndex());
    }

    public void setMeasureUnitId(Long _measureUnitId) {
        this._setParamBufferColumnValue(GlVoucherEntrySyncEnum.MeasureUnitId.getDBFieldIndex(), _measureUnitId);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getAssgrpId() {
        return (Long) this._getParamBufferColumnValue(GlVoucherEntrySyncEnum.AssgrpId.getDBFieldIndex());
    }

    public void setAssgrpId(Long _assgrpId) {
        this._setParamBufferColumnValue(GlVoucherEntrySyncEnum.AssgrpId.getDBFieldIndex(), _assgrpId);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public BigDecimal getOriginalDebit() {
        // Debit and credit are separate slots, and this class does not stop a line from holding
        // both.
        return (BigDecimal) this._getParamBufferColumnValue(GlVoucherEntrySyncEnum.OriginalDebit.getDBFieldIndex());
    }

    public void setOriginalDebit(BigDecimal _originalDebit) {
        this._setParamBufferColumnValue(GlVoucherEntrySyncEnum.OriginalDebit.getDBFieldIndex(), _originalDebit);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public BigDecimal getOriginalCredit() {
        return (BigDecimal) this._getParamBufferColumnValue(GlVoucherEntrySyncEnum.OriginalCredit.getDBFieldIndex());
    }

    public void setOriginalCredit(BigDecimal _originalCredit) {
        this._setParamBufferColumnValue(GlVoucherEntrySyncEnum.OriginalCredit.getDBFieldIndex(), _originalCredit);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public BigDecimal getLocalDebit() {
        // Local amounts are not derived here. For example, setting OriginalDebit to 100 and
        // LocalExchangeRate to 7 leaves LocalDebit as it was, not 700; the caller must set it.
        return (BigDecimal) this._getParamBufferColumnValue(GlVoucherEntrySyncEnum.LocalDebit.getDBFieldIndex());
    }

    public void setLocalDebit(BigDecimal _localDebit) {
        this._setParamBufferColumnValue(GlVoucherEntrySyncEnum.LocalDebit.getDBFieldIndex(), _localDebit);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public BigDecimal getLocalCredit() {
        return (BigDecimal) this._getParamBufferColumnValue(GlVoucherEntrySyncEnum.LocalCredit.getDBFieldIndex());
    }

    public void setLocalCredit(BigDecimal _localCredit) {
        this._setParamBufferColumnValue(GlVoucherEntrySyncEnum.LocalCredit.getDBFieldIndex(), _localCredit);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public BigDecimal getQuantity() {
        // Quantity and Price are independent. Setting them to 5 and 20 does not put 100 into any
        // amount slot.
        return (BigDecimal) this._getParamBufferColumnValue(GlVoucherEntrySyncEnum.Quantity.getDBFieldIndex());
    }

    public void setQuantity(BigDecimal _quantity) {
        this._setParamBufferColumnValue(GlVoucherEntrySyncEnum.Quantity.getDBFieldIndex(), _quantity);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public BigDecimal getPrice() {
        return (BigDecimal) this._getParamBufferColumnValue(GlVoucherEntrySyncEnum.Price.getDBFieldIndex());
    }

    public void setPrice(BigDecimal _price) {
        this._setParamBufferColumnValue(GlVoucherEntrySyncEnum.Price.getDBFieldIndex(), _price);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Integer getSeq() {
        // Seq is an Integer, so unboxing a slot that holds null throws NullPointerException.
        // Nothing here keeps it unique within a voucher.
        return (Integer) this._getParamBufferColumnValue(GlVoucherEntrySyncEnum.Seq.getDBFieldIndex());
    }

    public void setSeq(Integer _seq) {
        this._setParamBufferColumnValue(GlVoucherEntrySyncEnum.Seq.getDBFieldIndex(), _seq);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getDescription() {
        return (String) this._getParamBufferColumnValue(GlVoucherEntrySyncEnum.Description.getDBFieldIndex());
    }

    public void setDescription(String _description) {
        this._setParamBufferColumnValue(GlVoucherEntrySyncEnum.Description.getDBFieldIndex(), _description);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getEntryDC() {
        // EntryDC is free text; this class does not restrict it to particular values or check it
        // against the debit and credit slots.
        return (String) this._getParamBufferColumnValue(GlVoucherEntrySyncEnum.EntryDC.getDBFieldIndex());
    }

    public void setEntryDC(String _entryDC) {
        this._setParamBufferColumnValue(GlVoucherEntrySyncEnum.EntryDC.getDBFieldIndex(), _entryDC);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getMainCfItemId() {
        // The main and supplementary cash flow items each have their own slots, with no link
        // enforced between them.
        return (Long) this._getParamBufferColumnValue(GlVoucherEntrySyncEnum.MainCfItemId.getDBFieldIndex());
    }

    public void setMainCfItemId(Long _mainCfItemId) {
        this._setParamBufferColumnValue(GlVoucherEntrySyncEnum.MainCfItemId.getDBFieldIndex(), _mainCfItemId);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getMainCfAssGrpId() {
        return (Long) this._getParamBufferColumnValue(GlVoucherEntrySyncEnum.MainCfAssGrpId.getDBFieldIndex());
    }

    public void setMainCfAssGrpId(Long _mainCfAssGrpId) {
        this._setParamBufferColumnValue(GlVoucherEntrySyncEnum.MainCfAssGrpId.getDBFieldIndex(), _mainCfAssGrpId);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getSuppCfItemId() {
        return (Long) this._getParamBufferColumnValue(GlVoucherEntrySyncEnum.SuppCfItemId.getDBFieldIndex());
    }

    public void setSuppCfItemId(Long _suppCfItemId) {
        this._setParamBufferColumnValue(GlVoucherEntrySyncEnum.SuppCfItemId.getDBFieldIndex(), _suppCfItemId);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public BigDecimal getSuppCfAmount() {
        // SuppCfAmount and MainCfAmount are independent. Writing one never adjusts the other or
        // any debit or credit slot.
        return (BigDecimal) this._getParamBufferColumnValue(GlVoucherEntrySyncEnum.SuppCfAmount.getDBFieldIndex());
    }

    public void setSuppCfAmount(BigDecimal _suppCfAmount) {
        this._setParamBufferColumnValue(GlVoucherEntrySyncEnum.SuppCfAmount.getDBFieldIndex(), _suppCfAmount);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public BigDecimal getMainCfAmount() {
        return (BigDecimal) this._getParamBufferColumnValue(GlVoucherEntrySyncEnum.MainCfAmount.getDBFieldIndex());
    }

    public void setMainCfAmount(BigDecimal _mainCfAmount) {
        this._setParamBufferColumnValue(GlVoucherEntrySyncEnum.MainCfAmount.getDBFieldIndex(), _mainCfAmount);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Date getExpireDate() {
        // ExpireDate is stored as given; no ordering against EbizDate or any other date is
        // checked.
        return (Date) this._getParamBufferColumnValue(GlVoucherEntrySyncEnum.ExpireDate.getDBFieldIndex());
    }

    public void setExpireDate(Date _expireDate) {
        this._setParamBufferColumnValue(GlVoucherEntrySyncEnum.ExpireDate.getDBFieldIndex(), _expireDate);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getBusinessNum() {
        return (String) this._getParamBufferColumnValue(GlVoucherEntrySyncEnum.BusinessNum.getDBFieldIndex());
    }

    public void setBusinessNum(String _businessNum) {
        this._setParamBufferColumnValue(GlVoucherEntrySyncEnum.BusinessNum.getDBFieldIndex(), _businessNum);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getIsDap() {
        // IsDap is held as a String, not a Boolean, so callers read and compare it as text.
        return (String) this._getParamBufferColumnValue(GlVoucherEntrySyncEnum.IsDap.getDBFieldIndex());
    }

    public void setIsDap(String _isDap) {
        this._setParamBufferColumnValue(GlVoucherEntrySyncEnum.IsDap.getDBFieldIndex(), _isDap);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getBizNumRecordId() {
        return (Long) this._getParamBufferColumnValue(GlVoucherEntrySyncEnum.BizNumRecordId.getDBFieldIndex());
    }

    public void setBizNumRecordId(Long _bizNumRecordId) {
        this._setParamBufferColumnValue(GlVoucherEntrySyncEnum.BizNumRecordId.getDBFieldIndex(), _bizNumRecordId);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getOrgId() {
        // OrgId and PeriodId are separate Long slots, and nothing here checks that the period
        // belongs to the org.
        return (Long) this._getParamBufferColumnValue(GlVoucherEntrySyncEnum.OrgId.getDBFieldIndex());
    }

    public void setOrgId(Long _orgId) {
        this._setParamBufferColumnValue(GlVoucherEntrySyncEnum.OrgId.getDBFieldIndex(), _orgId);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getPeriodId() {
        return (Long) this._getParamBufferColumnValue(GlVoucherEntrySyncEnum.PeriodId.getDBFieldIndex());
    }

    public void setPeriodId(Long _periodId) {
        this._setParamBufferColumnValue(GlVoucherEntrySyncEnum.PeriodId.getDBFieldIndex(), _periodId);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getComAssist1Id() {
        // ComAssist1Id and ComAssist2Id are distinct slots; writing one leaves the other
        // unchanged.
        return (Long) this._getParamBufferColumnValue(GlVoucherEntrySyncEnum.ComAssist1Id.getDBFieldIndex());
    }

    public void setComAssist1Id(Long _comAssist1Id) {
        this._setParamBufferColumnValue(GlVoucherEntrySyncEnum.ComAssist1Id.getDBFieldIndex(), _comAssist1Id);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getComAssist2Id() {
        return (Long) this._getParamBufferColumnValue(GlVoucherEntrySyncEnum.ComAssist2Id.getDBFieldIndex());
    }

    public void setComAssist2Id(Long _comAssist2Id) {
        this._setParamBufferColumnValue(GlVoucherEntrySyncEnum.ComAssist2Id.getDBFieldIndex(), _comAssist2Id);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getDescFlexesId() {
        // DescFlexesId and DescAssGrpId are separate slots with no link checked between them.
        return (Long) this._getParamBufferColumnValue(GlVoucherEntrySyncEnum.DescFlexesId.getDBFieldIndex());
    }

    public void setDescFlexesId(Long _descFlexesId) {
        this._setParamBufferColumnValue(GlVoucherEntrySyncEnum.DescFlexesId.getDBFieldIndex(), _descFlexesId);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getDescAssGrpId() {
        return (Long) this._getParamBufferColumnValue(GlVoucherEntrySyncEnum.DescAssGrpId.getDBFieldIndex());
    }

    public void setDescAssGrpId(Long _descAssGrpId) {
        this._setParamBufferColumnValue(GlVoucherEntrySyncEnum.DescAssGrpId.getDBFieldIndex(), _descAssGrpId);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Date getEbizDate() {
        // EbizDate is a Date slot separate from ExpireDate.
        return (Date) this._getParamBufferColumnValue(GlVoucherEntrySyncEnum.EbizDate.getDBFieldIndex());
    }

    public void setEbizDate(Date _ebizDate) {
        this._setParamBufferColumnValue(GlVoucherEntrySyncEnum.EbizDate.getDBFieldIndex(), _ebizDate);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getMainCfCurrencyId() {
        // MainCfCurrencyId is its own slot, apart from CurrencyId; this class does not copy one
        // into the other.
        return (Long) this._getParamBufferColumnValue(GlVoucherEntrySyncEnum.MainCfCurrencyId.getDBFieldIndex());
    }

    public void setMainCfCurrencyId(Long _mainCfCurrencyId) {
        this._setParamBufferColumnValue(GlVoucherEntrySyncEnum.MainCfCurrencyId.getDBFieldIndex(), _mainCfCurrencyId);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public BigDecimal getMainCfOriAmount() {
        // MainCfOriAmount sits beside MainCfAmount. Neither is computed from the other or from
        // LocalExchangeRate here.
        return (BigDecimal) this._getParamBufferColumnValue(GlVoucherEntrySyncEnum.MainCfOriAmount.getDBFieldIndex());
    }

    public void setMainCfOriAmount(BigDecimal _mainCfOriAmount) {
        this._setParamBufferColumnValue(GlVoucherEntrySyncEnum.MainCfOriAmount.getDBFieldIndex(), _mainCfOriAmount);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public BigDecimal getSuppCfOriAmount() {
        return (BigDecimal) this._getParamBufferColumnValue(GlVoucherEntrySyncEnum.SuppCfOriAmount.getDBFieldIndex());
    }

    public void setSuppCfOriAmount(BigDecimal _suppCfOriAmount) {
        // Last accessor pair. SuppCfOriAmount is set apart from SuppCfAmount, and a new column
        // needs a GlVoucherEntrySyncEnum constant, because each index comes from the enum.
        this._setParamBufferColumnValue(GlVoucherEntrySyncEnum.SuppCfOriAmount.getDBFieldIndex(), _suppCfOriAmount);
    }
}
