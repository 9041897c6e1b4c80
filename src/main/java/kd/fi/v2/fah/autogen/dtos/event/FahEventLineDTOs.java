/*
 * Typed accessors over a table-backed row collection for t_fah_event_line. A static
 * SimpleBaseDTOMeta is built once from the table name and FahEventLineEnum. Every getter or setter
 * turns its column into a DB field index through that enum before it reads or writes the inherited
 * param buffer. The constructors decide where rows live: an empty collection, a presized one, or
 * one over an existing IDataTableStorage, which only createViewDTO can reach. The JSON annotations
 * keep framework members and column getters out of fastjson and Jackson output.
 */
package kd.fi.v2.fah.autogen.dtos.event;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;

import kd.fi.v2.fah.autogen.enums.event.FahEventLineEnum;
import kd.fi.v2.fah.dto.AbstractBaseDTOCollection;
import kd.fi.v2.fah.meta.SimpleBaseDTOMeta;
import kd.fi.v2.fah.storage.tables.IDataTableStorage;

public class FahEventLineDTOs extends AbstractBaseDTOCollection {

    /**
     * Built once when the class loads and shared by every instance; getDtoMeta returns this same
     * object, so the table name here must stay in step with the literal in getTableName.
     */
    public static final SimpleBaseDTOMeta dtoMeta = buildDtoMeta("t_fah_event_line", FahEventLineEnum.class);



    public FahEventLineDTOs() {
        super();
    }

    public FahEventLineDTOs(int initialSize) {
        super(initialSize);
    }

    /**
     * Private, so only createViewDTO can build an instance over another instance's storage.
     */
    private FahEventLineDTOs(IDataTableStorage srcSqlParamStorage) {
        super(srcSqlParamStorage);
    }

    /**
     * Passes the IDataTableStorage returned by __getSqlParmaTableStorage to the private
     * constructor, so the new object wraps that same storage object; the covariant return type
     * lets callers use the typed accessors without a cast.
     */
    @Override
    @JSONField(serialize = false)
    @JsonIgnore
    public FahEventLineDTOs createViewDTO() {
        return new FahEventLineDTOs(this.__getSqlParmaTableStorage());
    }

    /**
     * Hidden from both fastjson and Jackson so the shared metadata is never written out as a bean
     * property.
     */
    @JSONField(serialize = false)
    @JsonIgnore
    public SimpleBaseDTOMeta getDtoMeta() {
        return dtoMeta;
    }

    /**
     * The entity name is the table name without its t_ prefix; both are fixed literals and neither
     * is read from dtoMeta.
     */
    @JSONField(serialize = false)
    @JsonIgnore
    public String getEntityName() {
        return "fah_event_line";
    }

    @Override
    @JSONField(serialize = false)
    @JsonIgnore
    public String getTableName() {
        return "t_fah_event_line";
    }

    /**
     * Column index 0 is the only primary-key column; a new array is built on each call, so a
     * caller that changes it does not affect later calls.
     */
    public int[] getPKColumn() {
        return new int[]{0};
    }

    /**
     * Delegates to the enum, so the default values and their column order come from the same place
     * as the field indexes the accessors use.
     */
    @JSONField(serialize = false)
    @JsonIgnore
    protected Object[] createNewRowWithDefaultValue() {
        return FahEventLineEnum.createNewRowWithDefaultValue();
    }



    /**
     * Each getter looks up the column's index in FahEventLineEnum and casts the stored Object; a
     * null comes back as null, while a value of another type throws ClassCastException at the
     * cast.
     */
    @JSONField(serialize=false)
    @JsonIgnore
    public Long getEntryId() {
        return (Long)this._getParamBufferColumnValue(FahEventLineEnum.EntryId.getDBFieldIndex());
    }

    /**
     * Setters hand the value, null included, straight to the base buffer with no checks; only the
     * declared parameter type keeps the stored value in line with the getter's cast.
     */
    public void setEntryId(Long _entryId) {
        this._setParamBufferColumnValue(FahEventLineEnum.EntryId.getDBFieldIndex(),_entryId );
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getId() {
        return (Long)this._getParamBufferColumnValue(FahEventLineEnum.Id.getDBFieldIndex());
    }

    public void setId(Long _id) {
        this._setParamBufferColumnValue(FahEventLineEnum.Id.getDBFieldIndex(),_id );
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Integer getSeq() {
        return (Integer)this._getParamBufferColumnValue(FahEventLineEnum.Seq.getDBFieldIndex());
    }

    public void setSeq(Integer _seq) {
        this._setParamBufferColumnValue(FahEventLineEnum.Seq.getDBFieldIndex(),_seq );
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getLineTypeId() {
        return (Long)this._getParamBufferColumnValue(FahEventLineEnum.LineTypeId.getDBFieldIndex());
    }

    public void setLineTypeId(Long _lineTypeId) {
        this._setParamBufferColumnValue(FahEventLineEnum.LineTypeId.getDBFieldIndex(),_lineTypeId );
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getSourceEntry() {
        return (String)this._getParamBufferColumnValue(FahEventLineEnum.SourceEntry.getDBFieldIndex());
    }

    public void setSourceEntry(String _sourceEntry) {
        this._setParamBufferColumnValue(FahEventLineEnum.SourceEntry.getDBFieldIndex(),_sourceEntry );
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getSrcBillEntryId() {
        return (Long)this._getParamBufferColumnValue(FahEventLineEnum.SrcBillEntryId.getDBFieldIndex());
    }

    public void setSrcBillEntryId(Long _srcBillEntryId) {
        this._setParamBufferColumnValue(FahEventLineEnum.SrcBillEntryId.getDBFieldIndex(),_srcBillEntryId );
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getSrcLineRuleId() {
        return (Long)this._getParamBufferColumnValue(FahEventLineEnum.SrcLineRuleId.getDBFieldIndex());
    }

    public void setSrcLineRuleId(Long _srcLineRuleId) {
        this._setParamBufferColumnValue(FahEventLineEnum.SrcLineRuleId.getDBFieldIndex(),_srcLineRuleId );
    }

    /**
     * This column uses the enum constant AMOUNT, while the numbered amounts use Amount1 to
     * Amount4, so renaming in the enum must update this pair separately.
     */
    @JSONField(serialize=false)
    @JsonIgnore
    public BigDecimal getAmount() {
        return (BigDecimal)this._getParamBufferColumnValue(FahEventLineEnum.AMOUNT.getDBFieldIndex());
    }

    /**
     * The BigDecimal is stored as given; no scale or rounding is applied here.
     */
    public void setAmount(BigDecimal _amount) {
        this._setParamBufferColumnValue(FahEventLineEnum.AMOUNT.getDBFieldIndex(),_amount );
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getCurrencyId() {
        return (Long)this._getParamBufferColumnValue(FahEventLineEnum.CurrencyId.getDBFieldIndex());
    }

    public void setCurrencyId(Long _currencyId) {
        this._setParamBufferColumnValue(FahEventLineEnum.CurrencyId.getDBFieldIndex(),_currencyId );
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public BigDecimal getAmount1() {
        return (BigDecimal)this._getParamBufferColumnValue(FahEventLineEnum.Amount1.getDBFieldIndex());
    }

    public void setAmount1(BigDecimal _amount1) {
        this._setParamBufferColumnValue(FahEventLineEnum.Amount1.getDBFieldIndex(),_amount1 );
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getCurrencyId1() {
        return (Long)this._getParamBufferColumnValue(FahEventLineEnum.CurrencyId1.getDBFieldIndex());
    }

    public void setCurrencyId1(Long _currencyId1) {
        this._setParamBufferColumnValue(FahEventLineEnum.CurrencyId1.getDBFieldIndex(),_currencyId1 );
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public BigDecimal getAmount2() {
        return (BigDecimal)this._getParamBufferColumnValue(FahEventLineEnum.Amount2.getDBFieldIndex());
    }

    public void setAmount2(BigDecimal _amount2) {
        this._setParamBufferColumnValue(FahEventLineEnum.Amount2.getDBFieldIndex(),_amount2 );
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getCurrencyId2() {
        return (Long)this._getParamBufferColumnValue(FahEventLineEnum.CurrencyId2.getDBFieldIndex());
    }

    public void setCurrencyId2(Long _currencyId2) {
        this._setParamBufferColumnValue(FahEventLineEnum.CurrencyId2.getDBFieldIndex(),_currencyId2 );
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public BigDecimal getAmount3() {
        return (BigDecimal)this._getParamBufferColumnValue(FahEventLineEnum.Amount3.getDBFieldIndex());
    }

    public void setAmount3(BigDecimal _amount3) {
        this._setParamBufferColumnValue(FahEventLineEnum.Amount3.getDBFieldIndex(),_amount3 );
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getCurrencyId3() {
        return (Long)this._getParamBufferColumnValue(FahEventLineEnum.CurrencyId3.getDBFieldIndex());
    }

    public void setCurrencyId3(Long _currencyId3) {
        this._setParamBufferColumnValue(FahEventLineEnum.CurrencyId3.getDBFieldIndex(),_currencyId3 );
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public BigDecimal getAmount4() {
        return (BigDecimal)this._getParamBufferColumnValue(FahEventLineEnum.Amount4.getDBFieldIndex());
    }

    public void setAmount4(BigDecimal _amount4) {
        this._setParamBufferColumnValue(FahEventLineEnum.Amount4.getDBFieldIndex(),_amount4 );
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getCurrencyId4() {
        return (Long)this._getParamBufferColumnValue(FahEventLineEnum.CurrencyId4.getDBFieldIndex());
    }

    public void setCurrencyId4(Long _currencyId4) {
        this._setParamBufferColumnValue(FahEventLineEnum.CurrencyId4.getDBFieldIndex(),_currencyId4 );
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getBizLineStatus() {
        return (String)this._getParamBufferColumnValue(FahEventLineEnum.BizLineStatus.getDBFieldIndex());
    }

    /**
     * The status is kept as a plain String; no set of allowed values is checked here.
     */
    public void setBizLineStatus(String _bizLineStatus) {
        this._setParamBufferColumnValue(FahEventLineEnum.BizLineStatus.getDBFieldIndex(),_bizLineStatus );
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getDimGrpValId() {
        return (Long)this._getParamBufferColumnValue(FahEventLineEnum.DimGrpValId.getDBFieldIndex());
    }

    public void setDimGrpValId(Long _dimGrpValId) {
        this._setParamBufferColumnValue(FahEventLineEnum.DimGrpValId.getDBFieldIndex(),_dimGrpValId );
    }

}
