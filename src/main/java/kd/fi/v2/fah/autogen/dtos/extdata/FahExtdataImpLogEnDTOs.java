/*
 * Typed row accessors for t_fah_extdata_imp_log_en, holding EntryId, id and SrcRecId as Long
 * columns that are read and written through FahExtdataImpLogEnEnum's DB field indexes on the
 * inherited param buffer. Metadata, constructors, view creation and the column-0 primary key
 * follow the same layout as the other collections in this package.
 */
package kd.fi.v2.fah.autogen.dtos.extdata;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import kd.fi.v2.fah.autogen.enums.extdata.FahExtdataImpLogEnEnum;
import kd.fi.v2.fah.dto.AbstractBaseDTOCollection;
import kd.fi.v2.fah.meta.SimpleBaseDTOMeta;
import kd.fi.v2.fah.storage.tables.IDataTableStorage;

public class FahExtdataImpLogEnDTOs extends AbstractBaseDTOCollection {

    /**
     * Shared by all instances and built from the same literal that getTableName returns.
     */
    public static final SimpleBaseDTOMeta dtoMeta = buildDtoMeta("t_fah_extdata_imp_log_en", FahExtdataImpLogEnEnum.class);



    public FahExtdataImpLogEnDTOs() {
        super();
    }

    public FahExtdataImpLogEnDTOs(int initialSize) {
        super(initialSize);
    }

    /**
     * createViewDTO is the only caller and passes in an existing instance's storage.
     */
    private FahExtdataImpLogEnDTOs(IDataTableStorage srcSqlParamStorage) {
        super(srcSqlParamStorage);
    }

    @Override
    @JSONField(serialize = false)
    @JsonIgnore
    public FahExtdataImpLogEnDTOs createViewDTO() {
        return new FahExtdataImpLogEnDTOs(this.__getSqlParmaTableStorage());
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public SimpleBaseDTOMeta getDtoMeta() {
        return dtoMeta;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public String getEntityName() {
        return "fah_extdata_imp_log_en";
    }

    @Override
    @JSONField(serialize = false)
    @JsonIgnore
    public String getTableName() {
        return "t_fah_extdata_imp_log_en";
    }

    /**
     * Only column index 0 is reported as the key, in a new array on each call.
     */
    public int[] getPKColumn() {
        return new int[]{0};
    }

    @JSONField(serialize = false)
    @JsonIgnore
    protected Object[] createNewRowWithDefaultValue() {
        return FahExtdataImpLogEnEnum.createNewRowWithDefaultValue();
    }



    @JSONField(serialize=false)
    @JsonIgnore
    public Long getEntryId() {
        return (Long)this._getParamBufferColumnValue(FahExtdataImpLogEnEnum.EntryId.getDBFieldIndex());
    }

    public void setEntryId(Long _entryId) {
        this._setParamBufferColumnValue(FahExtdataImpLogEnEnum.EntryId.getDBFieldIndex(),_entryId );
    }

    /**
     * A null stored value returns null; any non-Long value throws ClassCastException at the cast.
     */
    @JSONField(serialize=false)
    @JsonIgnore
    public Long getid() {
        return (Long)this._getParamBufferColumnValue(FahExtdataImpLogEnEnum.id.getDBFieldIndex());
    }

    public void setid(Long _id) {
        this._setParamBufferColumnValue(FahExtdataImpLogEnEnum.id.getDBFieldIndex(),_id );
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getSrcRecId() {
        return (Long)this._getParamBufferColumnValue(FahExtdataImpLogEnEnum.SrcRecId.getDBFieldIndex());
    }

    public void setSrcRecId(Long _srcRecId) {
        this._setParamBufferColumnValue(FahExtdataImpLogEnEnum.SrcRecId.getDBFieldIndex(),_srcRecId );
    }

}
