/*
 * Typed row collection over t_fah_ae_lines, the subledger accounting entry lines: account,
 * currency, amounts, cash flow, dimensions and source event line. Accessors reach column slots
 * through FahAeLinesEnum indexes; the key is the entry id.
 */
package kd.fi.v2.fah.autogen.dtos.xla;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.util.Date;

import kd.fi.v2.fah.autogen.enums.xla.FahAeLinesEnum;
import kd.fi.v2.fah.dto.AbstractBaseDTOCollection;
import kd.fi.v2.fah.meta.SimpleBaseDTOMeta;
import kd.fi.v2.fah.storage.tables.IDataTableStorage;

/**
 * 子分类账分录行
 */
public class FahAeLinesDTOs extends AbstractBaseDTOCollection {

    /**
     * Column metadata built once for the class from the table name and the column enum; getDtoMeta
     * returns this same shared instance for every collection.
     */
    public static final SimpleBaseDTOMeta dtoMeta = buildDtoMeta("t_fah_ae_lines", FahAeLinesEnum.class);

    /**
     * Creates an empty collection using the base class's default storage.
     */
    public FahAeLinesDTOs() {
        super();
    }

    /**
     * Creates an empty collection and passes initialSize to the base class as its starting
     * capacity.
     */
    public FahAeLinesDTOs(int initialSize) {
        super(initialSize);
    }

    /**
     * Builds a collection over storage that already exists instead of over fresh rows; it is
     * private, so only createViewDTO uses it.
     */
    private FahAeLinesDTOs(IDataTableStorage srcSqlParamStorage) {
        super(srcSqlParamStorage);
    }

    /**
     * Builds a new collection of this type from the storage returned by __getSqlParmaTableStorage,
     * so the view starts from this collection's storage rather than from empty rows; the JSON
     * annotations keep it out of serialized output.
     */
    @JSONField(serialize=false)
    @JsonIgnore
    @Override
    public FahAeLinesDTOs createViewDTO() {
        return new FahAeLinesDTOs(__getSqlParmaTableStorage());
    }

    /**
     * Returns the static dtoMeta, so every instance reports the same metadata object.
     */
    @JSONField(serialize=false)
    @JsonIgnore
    public SimpleBaseDTOMeta getDtoMeta() {
        return dtoMeta;
    }

    /**
     * The entity name is the table name without its "t_" prefix; getTableName below returns the
     * prefixed form, so callers must use the one their lookup expects.
     */
    @JSONField(serialize=false)
    @JsonIgnore
    public String getEntityName() {
        return "fah_ae_lines";
    }

    @JSONField(serialize=false)
    @JsonIgnore
    @Override
    public String getTableName() {
        return "t_fah_ae_lines";
    }

    /**
     * Declares column position 0 as the only key column; a new array is allocated on each call, so
     * a caller that changes the returned array does not affect later calls.
     */
    public int[] getPKColumn() {
        return new int[] {0};
    }

    /**
     * Delegates to the column enum, so new rows start with the defaults defined there and this
     * class holds no default values of its own.
     */
    @JSONField(serialize=false)
    @JsonIgnore
    protected Object[] createNewRowWithDefaultValue() {
        return FahAeLinesEnum.createNewRowWithDefaultValue();
    }

    /**
     * Each getter reads the slot at its enum constant's database field index and casts it to the
     * column's Java type; a null slot comes back as null, and a value of another type fails with
     * ClassCastException at the cast. The JSON annotations on each getter keep these accessors
     * from being written out as properties.
     */
    @JSONField(serialize=false)
    @JsonIgnore
    public Long getEntryId() {
        return (Long) this._getParamBufferColumnValue(FahAeLinesEnum.EntryId.getDBFieldIndex());
    }

    /**
     * Each setter writes the given value, null included, into the slot its getter reads; nothing
     * here converts or checks it, so the value's type must match the getter's cast.
     */
    public void setEntryId(Long _entryId) {
        this._setParamBufferColumnValue(FahAeLinesEnum.EntryId.getDBFieldIndex(), _entryId);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getId() {
        return (Long) this._getParamBufferColumnValue(FahAeLinesEnum.Id.getDBFieldIndex());
    }

    public void setId(Long _id) {
        this._setParamBufferColumnValue(FahAeLinesEnum.Id.getDBFieldIndex(), _id);
    }

    /**
     * Seq is held as Integer, unlike the Long id columns, so storing a Long in this slot would
     * make getSeq fail at its cast.
     */
    @JSONField(serialize=false)
    @JsonIgnore
    public Integer getSeq() {
        return (Integer) this._getParamBufferColumnValue(FahAeLinesEnum.Seq.getDBFieldIndex());
    }

    public void setSeq(Integer _seq) {
        this._setParamBufferColumnValue(FahAeLinesEnum.Seq.getDBFieldIndex(), _seq);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getAccountId() {
        return (Long) this._getParamBufferColumnValue(FahAeLinesEnum.AccountId.getDBFieldIndex());
    }

    public void setAccountId(Long _accountId) {
        this._setParamBufferColumnValue(FahAeLinesEnum.AccountId.getDBFieldIndex(), _accountId);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getCurrencyId() {
        return (Long) this._getParamBufferColumnValue(FahAeLinesEnum.CurrencyId.getDBFieldIndex());
    }

    public void setCurrencyId(Long _currencyId) {
        this._setParamBufferColumnValue(FahAeLinesEnum.CurrencyId.getDBFieldIndex(), _currencyId);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getMeasureUnitId() {
        return (Long) this._getParamBufferColumnValue(FahAeLinesEnum.MeasureUnitId.getDBFieldIndex());
    }

    public void setMeasureUnitId(Long _measureUnitId) {
        this._setParamBufferColumnValue(FahAeLinesEnum.MeasureUnitId.getDBFieldIndex(), _measureUnitId);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getAssGrpId() {
        return (Long) this._getParamBufferColumnValue(FahAeLinesEnum.AssGrpId.getDBFieldIndex());
    }

    public void setAssGrpId(Long _assGrpId) {
        this._setParamBufferColumnValue(FahAeLinesEnum.AssGrpId.getDBFieldIndex(), _assGrpId);
    }

    /**
     * The debit, credit and exchange rate columns are BigDecimal; equals on them also compares
     * scale, so 1.0 and 1.00 are unequal there while compareTo treats them as equal.
     */
    @JSONField(serialize=false)
    @JsonIgnore
    public BigDecimal getOri_Debit() {
        return (BigDecimal) this._getParamBufferColumnValue(FahAeLinesEnum.Ori_Debit.getDBFieldIndex());
    }

    public void setOri_Debit(BigDecimal _ori_Debit) {
        this._setParamBufferColumnValue(FahAeLinesEnum.Ori_Debit.getDBFieldIndex(), _ori_Debit);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public BigDecimal getOri_Credit() {
        return (BigDecimal) this._getParamBufferColumnValue(FahAeLinesEnum.Ori_Credit.getDBFieldIndex());
    }

    public void setOri_Credit(BigDecimal _ori_Credit) {
        this._setParamBufferColumnValue(FahAeLinesEnum.Ori_Credit.getDBFieldIndex(), _ori_Credit);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public BigDecimal getLocal_Debit() {
        return (BigDecimal) this._getParamBufferColumnValue(FahAeLinesEnum.Local_Debit.getDBFieldIndex());
    }

    public void setLocal_Debit(BigDecimal _local_Debit) {
        this._setParamBufferColumnValue(FahAeLinesEnum.Local_Debit.getDBFieldIndex(), _local_Debit);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public BigDecimal getLocal_Credit() {
        return (BigDecimal) this._getParamBufferColumnValue(FahAeLinesEnum.Local_Credit.getDBFieldIndex());
    }

    public void setLocal_Credit(BigDecimal _local_Credit) {
        this._setParamBufferColumnValue(FahAeLinesEnum.Local_Credit.getDBFieldIndex(), _local_Credit);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public BigDecimal getLocal_ExchangeRate() {
        return (BigDecimal) this._getParamBufferColumnValue(FahAeLinesEnum.Local_ExchangeRate.getDBFieldIndex());
    }

    public void setLocal_ExchangeRate(BigDecimal _local_ExchangeRate) {
        this._setParamBufferColumnValue(FahAeLinesEnum.Local_ExchangeRate.getDBFieldIndex(), _local_ExchangeRate);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public BigDecimal getQuantity() {
        return (BigDecimal) this._getParamBufferColumnValue(FahAeLinesEnum.Quantity.getDBFieldIndex());
    }

    public void setQuantity(BigDecimal _quantity) {
        this._setParamBufferColumnValue(FahAeLinesEnum.Quantity.getDBFieldIndex(), _quantity);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public BigDecimal getPrice() {
        return (BigDecimal) this._getParamBufferColumnValue(FahAeLinesEnum.Price.getDBFieldIndex());
    }

    public void setPrice(BigDecimal _price) {
        this._setParamBufferColumnValue(FahAeLinesEnum.Price.getDBFieldIndex(), _price);
    }

    /**
     * Text columns return the stored String unchanged; an unset slot yields whatever the enum's
     * new-row defaults put there.
     */
    @JSONField(serialize=false)
    @JsonIgnore
    public String getDescription() {
        return (String) this._getParamBufferColumnValue(FahAeLinesEnum.Description.getDBFieldIndex());
    }

    public void setDescription(String _description) {
        this._setParamBufferColumnValue(FahAeLinesEnum.Description.getDBFieldIndex(), _description);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getMainCF_ItemId() {
        return (Long) this._getParamBufferColumnValue(FahAeLinesEnum.MainCF_ItemId.getDBFieldIndex());
    }

    public void setMainCF_ItemId(Long _mainCF_ItemId) {
        this._setParamBufferColumnValue(FahAeLinesEnum.MainCF_ItemId.getDBFieldIndex(), _mainCF_ItemId);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public BigDecimal getMainCF_Amount() {
        return (BigDecimal) this._getParamBufferColumnValue(FahAeLinesEnum.MainCF_Amount.getDBFieldIndex());
    }

    public void setMainCF_Amount(BigDecimal _mainCF_Amount) {
        this._setParamBufferColumnValue(FahAeLinesEnum.MainCF_Amount.getDBFieldIndex(), _mainCF_Amount);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getSupCF_ItemId() {
        return (Long) this._getParamBufferColumnValue(FahAeLinesEnum.SupCF_ItemId.getDBFieldIndex());
    }

    public void setSupCF_ItemId(Long _supCF_ItemId) {
        this._setParamBufferColumnValue(FahAeLinesEnum.SupCF_ItemId.getDBFieldIndex(), _supCF_ItemId);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public BigDecimal getSupCF_Amount() {
        return (BigDecimal) this._getParamBufferColumnValue(FahAeLinesEnum.SupCF_Amount.getDBFieldIndex());
    }

    public void setSupCF_Amount(BigDecimal _supCF_Amount) {
        this._setParamBufferColumnValue(FahAeLinesEnum.SupCF_Amount.getDBFieldIndex(), _supCF_Amount);
    }

    /**
     * Date columns are typed java.util.Date, so a java.sql.Timestamp or java.sql.Date stored here
     * passes the cast because both extend it.
     */
    @JSONField(serialize=false)
    @JsonIgnore
    public Date getExpire_Date() {
        return (Date) this._getParamBufferColumnValue(FahAeLinesEnum.Expire_Date.getDBFieldIndex());
    }

    public void setExpire_Date(Date _expire_Date) {
        this._setParamBufferColumnValue(FahAeLinesEnum.Expire_Date.getDBFieldIndex(), _expire_Date);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getBusinessNum() {
        return (String) this._getParamBufferColumnValue(FahAeLinesEnum.BusinessNum.getDBFieldIndex());
    }

    public void setBusinessNum(String _businessNum) {
        this._setParamBufferColumnValue(FahAeLinesEnum.BusinessNum.getDBFieldIndex(), _businessNum);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getSrc_EventLineId() {
        return (Long) this._getParamBufferColumnValue(FahAeLinesEnum.Src_EventLineId.getDBFieldIndex());
    }

    public void setSrc_EventLineId(Long _src_EventLineId) {
        this._setParamBufferColumnValue(FahAeLinesEnum.Src_EventLineId.getDBFieldIndex(), _src_EventLineId);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getSourceEntry() {
        return (String) this._getParamBufferColumnValue(FahAeLinesEnum.SourceEntry.getDBFieldIndex());
    }

    public void setSourceEntry(String _sourceEntry) {
        this._setParamBufferColumnValue(FahAeLinesEnum.SourceEntry.getDBFieldIndex(), _sourceEntry);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getSrc_BillentryId() {
        return (Long) this._getParamBufferColumnValue(FahAeLinesEnum.Src_BillentryId.getDBFieldIndex());
    }

    public void setSrc_BillentryId(Long _src_BillentryId) {
        this._setParamBufferColumnValue(FahAeLinesEnum.Src_BillentryId.getDBFieldIndex(), _src_BillentryId);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getMainCF_AssGrpId() {
        return (Long) this._getParamBufferColumnValue(FahAeLinesEnum.MainCF_AssGrpId.getDBFieldIndex());
    }

    public void setMainCF_AssGrpId(Long _mainCF_AssGrpId) {
        this._setParamBufferColumnValue(FahAeLinesEnum.MainCF_AssGrpId.getDBFieldIndex(), _mainCF_AssGrpId);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getLineTypeId() {
        return (Long) this._getParamBufferColumnValue(FahAeLinesEnum.LineTypeId.getDBFieldIndex());
    }

    public void setLineTypeId(Long _lineTypeId) {
        this._setParamBufferColumnValue(FahAeLinesEnum.LineTypeId.getDBFieldIndex(), _lineTypeId);
    }

    /**
     * Entrydc, NeedMerge, AmountReverse and AutoSetCashFlow are held as String rather than Boolean
     * or an enum, so callers compare the text themselves.
     */
    @JSONField(serialize=false)
    @JsonIgnore
    public String getEntrydc() {
        return (String) this._getParamBufferColumnValue(FahAeLinesEnum.Entrydc.getDBFieldIndex());
    }

    public void setEntrydc(String _entrydc) {
        this._setParamBufferColumnValue(FahAeLinesEnum.Entrydc.getDBFieldIndex(), _entrydc);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getNeedMerge() {
        return (String) this._getParamBufferColumnValue(FahAeLinesEnum.NeedMerge.getDBFieldIndex());
    }

    public void setNeedMerge(String _needMerge) {
        this._setParamBufferColumnValue(FahAeLinesEnum.NeedMerge.getDBFieldIndex(), _needMerge);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getDimGrpValId() {
        return (Long) this._getParamBufferColumnValue(FahAeLinesEnum.DimGrpValId.getDBFieldIndex());
    }

    public void setDimGrpValId(Long _dimGrpValId) {
        this._setParamBufferColumnValue(FahAeLinesEnum.DimGrpValId.getDBFieldIndex(), _dimGrpValId);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getAmountReverse() {
        return (String) this._getParamBufferColumnValue(FahAeLinesEnum.AmountReverse.getDBFieldIndex());
    }

    public void setAmountReverse(String _amountReverse) {
        this._setParamBufferColumnValue(FahAeLinesEnum.AmountReverse.getDBFieldIndex(), _amountReverse);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getComAssist1ID() {
        return (Long) this._getParamBufferColumnValue(FahAeLinesEnum.ComAssist1ID.getDBFieldIndex());
    }

    public void setComAssist1ID(Long _comAssist1ID) {
        this._setParamBufferColumnValue(FahAeLinesEnum.ComAssist1ID.getDBFieldIndex(), _comAssist1ID);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getComAssist2ID() {
        return (Long) this._getParamBufferColumnValue(FahAeLinesEnum.ComAssist2ID.getDBFieldIndex());
    }

    public void setComAssist2ID(Long _comAssist2ID) {
        this._setParamBufferColumnValue(FahAeLinesEnum.ComAssist2ID.getDBFieldIndex(), _comAssist2ID);
    }

    /**
     * ExtFields is kept as one String; this class does not parse any structure inside it.
     */
    @JSONField(serialize=false)
    @JsonIgnore
    public String getExtFields() {
        return (String) this._getParamBufferColumnValue(FahAeLinesEnum.ExtFields.getDBFieldIndex());
    }

    public void setExtFields(String _extFields) {
        this._setParamBufferColumnValue(FahAeLinesEnum.ExtFields.getDBFieldIndex(), _extFields);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getAutoSetCashFlow() {
        return (String) this._getParamBufferColumnValue(FahAeLinesEnum.AutoSetCashFlow.getDBFieldIndex());
    }

    public void setAutoSetCashFlow(String _autoSetCashFlow) {
        this._setParamBufferColumnValue(FahAeLinesEnum.AutoSetCashFlow.getDBFieldIndex(), _autoSetCashFlow);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getRequestId() {
        return (Long) this._getParamBufferColumnValue(FahAeLinesEnum.RequestId.getDBFieldIndex());
    }

    public void setRequestId(Long _requestId) {
        this._setParamBufferColumnValue(FahAeLinesEnum.RequestId.getDBFieldIndex(), _requestId);
    }

    /**
     * Like every accessor here this is a thin wrapper: the index is read from FahAeLinesEnum on
     * each call, so reordering that enum changes which slot is read without any change in this
     * class.
     */
    @JSONField(serialize=false)
    @JsonIgnore
    public Date getEBizDate() {
        return (Date) this._getParamBufferColumnValue(FahAeLinesEnum.EBizDate.getDBFieldIndex());
    }

    public void setEBizDate(Date _eBizDate) {
        this._setParamBufferColumnValue(FahAeLinesEnum.EBizDate.getDBFieldIndex(), _eBizDate);
    }
}
