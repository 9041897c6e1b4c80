/*
 * Holds voucher-entry rows for table t_gl_voucherentry in one column-indexed parameter buffer, and
 * gives one typed getter and setter per column. Each accessor goes through the inherited
 * _getParamBufferColumnValue or _setParamBufferColumnValue, addressed only by the column index
 * that a GlVoucherEntryEnum constant returns. A static meta built from the table name and the enum
 * is shared by every instance. initSQLBuilder picks the insert builder: either a fresh
 * GLVoucherAndExtFieldInsertSqlBuilder with its fields realigned to the declared columns, or one
 * wrapped around an existing storage. createViewDTO is the only route to the second form, through
 * the private constructor.
 */
package kd.fi.v2.fah.autogen.dtos.voucher;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.util.Date;

import kd.fi.v2.fah.autogen.enums.voucher.GlVoucherEntryEnum;
import kd.fi.v2.fah.dto.AbstractBaseDTOCollection;
import kd.fi.v2.fah.meta.SimpleBaseDTOMeta;
import kd.fi.v2.fah.sqlbuilder.impl.BaseInsertSqlBuilder;
import kd.fi.v2.fah.sqlbuilder.impl.GLVoucherAndExtFieldInsertSqlBuilder;
import kd.fi.v2.fah.storage.tables.IDataTableStorage;

public class GlVoucherEntryDTOs extends AbstractBaseDTOCollection {

    /**
     * Built once per class load from the same table name that getTableName returns and from the
     * enum's constants. If the table name changes, both strings must change together or the meta
     * and the builder will name different tables.
     */
    public static final SimpleBaseDTOMeta dtoMeta = AbstractBaseDTOCollection.buildDtoMeta("t_gl_voucherentry", GlVoucherEntryEnum.class);

    public GlVoucherEntryDTOs() {
        super();
    }

    /**
     * The initial size goes straight to the superclass; this class does no sizing of its own.
     */
    public GlVoucherEntryDTOs(int initialSize) {
        super(initialSize);
    }

    /**
     * Private, so a DTO over an existing storage can only come from createViewDTO. The storage is
     * passed to super as is, and initSQLBuilder later wraps it without copying it here.
     */
    private GlVoucherEntryDTOs(IDataTableStorage srcSqlParamStorage) {
        super(srcSqlParamStorage);
    }

    /**
     * Hidden from both fastjson and Jackson, so serializing a DTO never produces a nested view as
     * a property.
     */
    @JSONField(serialize = false)
    @JsonIgnore
    @Override
    public GlVoucherEntryDTOs createViewDTO() {
        // The new instance is built over the storage this one already uses. Rows written through
        // either object show up in the other, because initSQLBuilder takes the buffer from a
        // builder wrapped around that same storage.
        return new GlVoucherEntryDTOs(__getSqlParmaTableStorage());
    }

    /**
     * Returns the shared static meta, not a per-instance copy, so changes to it affect every
     * GlVoucherEntryDTOs.
     */
    @JSONField(serialize = false)
    @JsonIgnore
    public SimpleBaseDTOMeta getDtoMeta() {
        return dtoMeta;
    }

    /**
     * Two cases on srcSqlParamStorage: null builds a new builder with its own storage, and
     * non-null reuses the given storage. Both cases pass GlVoucherEntryEnum.ExtFields and false to
     * the builder, and both read the table name from getTableName, which returns a constant and
     * does not depend on fields set later.
     */
    protected void initSQLBuilder(int initialSize, IDataTableStorage srcSqlParamStorage, boolean random_view_mode) {
        // Set before the builder is created, so every path below runs with new rows marked to take
        // the defaults from createNewRowWithDefaultValue.
        this._create_new_row_with_default_value = Boolean.TRUE;
        this._random_view_mode = random_view_mode;
        // A null storage is the case for the public constructors; only the private constructor
        // supplies one.
        if (srcSqlParamStorage == null) {
            // a brand new DTO with/without initial size
            this.__sqlBuilder = (BaseInsertSqlBuilder) new GLVoucherAndExtFieldInsertSqlBuilder(System.currentTimeMillis(), this.getTableName(), false, GlVoucherEntryEnum.ExtFields);
            // set DTO's sqlBuilder().fields be same as DTO's declared fields
            this.rebuildSqlBuilderFields();
        } else {
            // use the passed-in source storage to construct
            this.__sqlBuilder = (BaseInsertSqlBuilder) new GLVoucherAndExtFieldInsertSqlBuilder(System.currentTimeMillis(), this.getTableName(), srcSqlParamStorage, false, GlVoucherEntryEnum.ExtFields);
            // Must come after the builder is assigned, or getSqlParamBuffer would be called on
            // null. Taking the buffer from the builder makes this DTO read and write exactly what
            // the builder will insert.
            this.sqlParamBuffer = this.__sqlBuilder.getSqlParamBuffer();
        }
    }

    /**
     * The entity name is the table name without its "t_" prefix, kept here as a separate literal.
     */
    @JSONField(serialize = false)
    @JsonIgnore
    public String getEntityName() {
        return "gl_voucherentry";
    }

    /**
     * Also used by initSQLBuilder, so it must return a value without needing any instance state.
     */
    @Override
    @JSONField(serialize = false)
    @JsonIgnore
    public String getTableName() {
        return "t_gl_voucherentry";
    }

    /**
     * A new array on each call, so callers may change it without affecting later calls. It marks
     * column index 0 as the single primary-key column.
     */
    public int[] getPKColumn() {
        return new int[]{0};
    }

    /**
     * Delegates to the enum, so the default row layout follows the enum's column order and not
     * this class.
     */
    @JSONField(serialize = false)
    @JsonIgnore
    protected Object[] createNewRowWithDefaultValue() {
        return GlVoucherEntryEnum.createNewRowWithDefaultValue();
    }

    /**
     * Getters are excluded from fastjson and Jackson output; the row data lives in the buffer, not
     * in bean properties. A null value passes through the cast as null, while a value of another
     * type stored at this index throws ClassCastException.
     */
    @JSONField(serialize = false)
    @JsonIgnore
    public Long getEntryId() {
        return (Long) this._getParamBufferColumnValue(GlVoucherEntryEnum.EntryId.getDBFieldIndex());
    }

    /**
     * Setters carry no serialization annotations. The value is stored at the enum's index with no
     * type check, so a wrong type only fails later, when the getter casts it.
     */
    public void setEntryId(Long _entryId) {
        this._setParamBufferColumnValue(GlVoucherEntryEnum.EntryId.getDBFieldIndex(), _entryId);
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public Long getId() {
        return (Long) this._getParamBufferColumnValue(GlVoucherEntryEnum.Id.getDBFieldIndex());
    }

    public void setId(Long _id) {
        this._setParamBufferColumnValue(GlVoucherEntryEnum.Id.getDBFieldIndex(), _id);
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public Long getAccountId() {
        return (Long) this._getParamBufferColumnValue(GlVoucherEntryEnum.AccountId.getDBFieldIndex());
    }

    public void setAccountId(Long _accountId) {
        this._setParamBufferColumnValue(GlVoucherEntryEnum.AccountId.getDBFieldIndex(), _accountId);
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public Long getCurrencyId() {
        return (Long) this._getParamBufferColumnValue(GlVoucherEntryEnum.CurrencyId.getDBFieldIndex());
    }

    public void setCurrencyId(Long _currencyId) {
        this._setParamBufferColumnValue(GlVoucherEntryEnum.CurrencyId.getDBFieldIndex(), _currencyId);
    }

    /**
     * Amount-style columns in this class are BigDecimal. Callers should pass BigDecimal values,
     * because the getter cast rejects Double or Long.
     */
    @JSONField(serialize = false)
    @JsonIgnore
    public BigDecimal getLocalExchangeRate() {
        return (BigDecimal) this._getParamBufferColumnValue(GlVoucherEntryEnum.LocalExchangeRate.getDBFieldIndex());
    }

    public void setLocalExchangeRate(BigDecimal _localExchangeRate) {
        this._setParamBufferColumnValue(GlVoucherEntryEnum.LocalExchangeRate.getDBFieldIndex(), _localExchangeRate);
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public Long getMeasureUnitId() {
        return (Long) this._getParamBufferColumnValue(GlVoucherEntryEnum.MeasureUnitId.getDBFieldIndex());
    }

    public void setMeasureUnitId(Long _measureUnitId) {
        this._setParamBufferColumnValue(GlVoucherEntryEnum.MeasureUnitId.getDBFieldIndex(), _measureUnitId);
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public Long getAssgrpId() {
        return (Long) this._getParamBufferColumnValue(GlVoucherEntryEnum.AssgrpId.getDBFieldIndex());
    }

    public void setAssgrpId(Long _assgrpId) {
        this._setParamBufferColumnValue(GlVoucherEntryEnum.AssgrpId.getDBFieldIndex(), _assgrpId);
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public BigDecimal getOriginalDebit() {
        return (BigDecimal) this._getParamBufferColumnValue(GlVoucherEntryEnum.OriginalDebit.getDBFieldIndex());
    }

    public void setOriginalDebit(BigDecimal _originalDebit) {
        this._setParamBufferColumnValue(GlVoucherEntryEnum.OriginalDebit.getDBFieldIndex(), _originalDebit);
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public BigDecimal getOriginalCredit() {
        return (BigDecimal) this._getParamBufferColumnValue(GlVoucherEntryEnum.OriginalCredit.getDBFieldIndex());
    }

    public void setOriginalCredit(BigDecimal _originalCredit) {
        this._setParamBufferColumnValue(GlVoucherEntryEnum.OriginalCredit.getDBFieldIndex(), _originalCredit);
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public BigDecimal getLocalDebit() {
        return (BigDecimal) this._getParamBufferColumnValue(GlVoucherEntryEnum.LocalDebit.getDBFieldIndex());
    }

    public void setLocalDebit(BigDecimal _localDebit) {
        this._setParamBufferColumnValue(GlVoucherEntryEnum.LocalDebit.getDBFieldIndex(), _localDebit);
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public BigDecimal getLocalCredit() {
        return (BigDecimal) this._getParamBufferColumnValue(GlVoucherEntryEnum.LocalCredit.getDBFieldIndex());
    }

    public void setLocalCredit(BigDecimal _localCredit) {
        this._setParamBufferColumnValue(GlVoucherEntryEnum.LocalCredit.getDBFieldIndex(), _localCredit);
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public BigDecimal getQuantity() {
        return (BigDecimal) this._getParamBufferColumnValue(GlVoucherEntryEnum.Quantity.getDBFieldIndex());
    }

    public void setQuantity(BigDecimal _quantity) {
        this._setParamBufferColumnValue(GlVoucherEntryEnum.Quantity.getDBFieldIndex(), _quantity);
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public BigDecimal getPrice() {
        return (BigDecimal) this._getParamBufferColumnValue(GlVoucherEntryEnum.Price.getDBFieldIndex());
    }

    public void setPrice(BigDecimal _price) {
        this._setParamBufferColumnValue(GlVoucherEntryEnum.Price.getDBFieldIndex(), _price);
    }

    /**
     * Unlike the identifier columns, this one is Integer. Storing a Long here makes getSeq throw
     * on the cast.
     */
    @JSONField(serialize = false)
    @JsonIgnore
    public Integer getSeq() {
        return (Integer) this._getParamBufferColumnValue(GlVoucherEntryEnum.Seq.getDBFieldIndex());
    }

    public void setSeq(Integer _seq) {
        this._setParamBufferColumnValue(GlVoucherEntryEnum.Seq.getDBFieldIndex(), _seq);
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public String getDescription() {
        return (String) this._getParamBufferColumnValue(GlVoucherEntryEnum.Description.getDBFieldIndex());
    }

    public void setDescription(String _description) {
        this._setParamBufferColumnValue(GlVoucherEntryEnum.Description.getDBFieldIndex(), _description);
    }

    /**
     * Stored as a String. The class puts no limit on its values; any text set here goes into the
     * buffer unchanged.
     */
    @JSONField(serialize = false)
    @JsonIgnore
    public String getEntryDC() {
        return (String) this._getParamBufferColumnValue(GlVoucherEntryEnum.EntryDC.getDBFieldIndex());
    }

    public void setEntryDC(String _entryDC) {
        this._setParamBufferColumnValue(GlVoucherEntryEnum.EntryDC.getDBFieldIndex(), _entryDC);
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public Long getMainCfItemId() {
        return (Long) this._getParamBufferColumnValue(GlVoucherEntryEnum.MainCfItemId.getDBFieldIndex());
    }

    public void setMainCfItemId(Long _mainCfItemId) {
        this._setParamBufferColumnValue(GlVoucherEntryEnum.MainCfItemId.getDBFieldIndex(), _mainCfItemId);
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public Long getMainCfAssGrpId() {
        return (Long) this._getParamBufferColumnValue(GlVoucherEntryEnum.MainCfAssGrpId.getDBFieldIndex());
    }

    public void setMainCfAssGrpId(Long _mainCfAssGrpId) {
        this._setParamBufferColumnValue(GlVoucherEntryEnum.MainCfAssGrpId.getDBFieldIndex(), _mainCfAssGrpId);
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public Long getSuppCfItemId() {
        return (Long) this._getParamBufferColumnValue(GlVoucherEntryEnum.SuppCfItemId.getDBFieldIndex());
    }

    public void setSuppCfItemId(Long _suppCfItemId) {
        this._setParamBufferColumnValue(GlVoucherEntryEnum.SuppCfItemId.getDBFieldIndex(), _suppCfItemId);
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public BigDecimal getSuppCfAmount() {
        return (BigDecimal) this._getParamBufferColumnValue(GlVoucherEntryEnum.SuppCfAmount.getDBFieldIndex());
    }

    public void setSuppCfAmount(BigDecimal _suppCfAmount) {
        this._setParamBufferColumnValue(GlVoucherEntryEnum.SuppCfAmount.getDBFieldIndex(), _suppCfAmount);
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public BigDecimal getMainCfAmount() {
        return (BigDecimal) this._getParamBufferColumnValue(GlVoucherEntryEnum.MainCfAmount.getDBFieldIndex());
    }

    public void setMainCfAmount(BigDecimal _mainCfAmount) {
        this._setParamBufferColumnValue(GlVoucherEntryEnum.MainCfAmount.getDBFieldIndex(), _mainCfAmount);
    }

    /**
     * Cast to java.util.Date. A java.sql.Date or Timestamp in the buffer also passes, since both
     * extend it.
     */
    @JSONField(serialize = false)
    @JsonIgnore
    public Date getExpireDate() {
        return (Date) this._getParamBufferColumnValue(GlVoucherEntryEnum.ExpireDate.getDBFieldIndex());
    }

    public void setExpireDate(Date _expireDate) {
        this._setParamBufferColumnValue(GlVoucherEntryEnum.ExpireDate.getDBFieldIndex(), _expireDate);
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public String getBusinessNum() {
        return (String) this._getParamBufferColumnValue(GlVoucherEntryEnum.BusinessNum.getDBFieldIndex());
    }

    public void setBusinessNum(String _businessNum) {
        this._setParamBufferColumnValue(GlVoucherEntryEnum.BusinessNum.getDBFieldIndex(), _businessNum);
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public String getIsDap() {
        return (String) this._getParamBufferColumnValue(GlVoucherEntryEnum.IsDap.getDBFieldIndex());
    }

    public void setIsDap(String _isdap) {
        this._setParamBufferColumnValue(GlVoucherEntryEnum.IsDap.getDBFieldIndex(), _isdap);
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public Long getOrgId() {
        return (Long) this._getParamBufferColumnValue(GlVoucherEntryEnum.OrgId.getDBFieldIndex());
    }

    public void setOrgId(Long _orgId) {
        this._setParamBufferColumnValue(GlVoucherEntryEnum.OrgId.getDBFieldIndex(), _orgId);
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public Long getPeriodId() {
        return (Long) this._getParamBufferColumnValue(GlVoucherEntryEnum.PeriodId.getDBFieldIndex());
    }

    public void setPeriodId(Long _periodId) {
        this._setParamBufferColumnValue(GlVoucherEntryEnum.PeriodId.getDBFieldIndex(), _periodId);
    }

    /**
     * Read and written only by its enum index, like the other columns; this class gives it no
     * special handling.
     */
    @JSONField(serialize = false)
    @JsonIgnore
    public Long getComassist1id() {
        return (Long) this._getParamBufferColumnValue(GlVoucherEntryEnum.Comassist1id.getDBFieldIndex());
    }

    public void setComassist1id(Long _comassist1id) {
        this._setParamBufferColumnValue(GlVoucherEntryEnum.Comassist1id.getDBFieldIndex(), _comassist1id);
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public Long getComassist2id() {
        return (Long) this._getParamBufferColumnValue(GlVoucherEntryEnum.Comassist2id.getDBFieldIndex());
    }

    public void setComassist2id(Long _comassist2id) {
        this._setParamBufferColumnValue(GlVoucherEntryEnum.Comassist2id.getDBFieldIndex(), _comassist2id);
    }

    /**
     * This is the same enum constant that initSQLBuilder hands to
     * GLVoucherAndExtFieldInsertSqlBuilder, so this column is the one that builder treats
     * separately.
     */
    @JSONField(serialize = false)
    @JsonIgnore
    public String getExtFields() {
        return (String) this._getParamBufferColumnValue(GlVoucherEntryEnum.ExtFields.getDBFieldIndex());
    }

    /**
     * The string is stored as given, with no parsing or validation here. Any format the builder
     * expects for this column must already hold when the value is set.
     */
    public void setExtFields(String _extFields) {
        this._setParamBufferColumnValue(GlVoucherEntryEnum.ExtFields.getDBFieldIndex(), _extFields);
    }
}
