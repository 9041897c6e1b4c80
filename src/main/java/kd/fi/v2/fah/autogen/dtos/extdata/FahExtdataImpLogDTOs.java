/*
 * Typed accessors over a table-backed row collection for t_fah_extdata_imp_log. A static
 * SimpleBaseDTOMeta is built from the table name and FahExtdataImpLogEnum. Constructors create an
 * empty, a presized or a storage-backed collection, and the last is reachable only through
 * createViewDTO. Getter and setter pairs map each column through the enum's DB field index into
 * the inherited param buffer. Date, Integer, Long and String columns are cast on read, so the
 * stored object must match the getter's declared type.
 */
package kd.fi.v2.fah.autogen.dtos.extdata;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

import kd.fi.v2.fah.autogen.enums.extdata.FahExtdataImpLogEnum;
import kd.fi.v2.fah.dto.AbstractBaseDTOCollection;
import kd.fi.v2.fah.meta.SimpleBaseDTOMeta;
import kd.fi.v2.fah.storage.tables.IDataTableStorage;

public class FahExtdataImpLogDTOs extends AbstractBaseDTOCollection {

    /**
     * Initialized once per class and returned by getDtoMeta; the same literal is repeated in
     * getTableName and must match it.
     */
    public static final SimpleBaseDTOMeta dtoMeta = buildDtoMeta("t_fah_extdata_imp_log", FahExtdataImpLogEnum.class);



    public FahExtdataImpLogDTOs() {
        super();
    }

    public FahExtdataImpLogDTOs(int initialSize) {
        super(initialSize);
    }

    private FahExtdataImpLogDTOs(IDataTableStorage srcSqlParamStorage) {
        super(srcSqlParamStorage);
    }

    /**
     * Wraps the storage object returned by __getSqlParmaTableStorage in a new instance through the
     * private constructor, which no other path in this class can reach.
     */
    @Override
    @JSONField(serialize = false)
    @JsonIgnore
    public FahExtdataImpLogDTOs createViewDTO() {
        return new FahExtdataImpLogDTOs(this.__getSqlParmaTableStorage());
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public SimpleBaseDTOMeta getDtoMeta() {
        return dtoMeta;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public String getEntityName() {
        return "fah_extdata_imp_log";
    }

    @Override
    @JSONField(serialize = false)
    @JsonIgnore
    public String getTableName() {
        return "t_fah_extdata_imp_log";
    }

    /**
     * Column index 0 is the only primary-key column; each call builds a fresh array.
     */
    public int[] getPKColumn() {
        return new int[]{0};
    }

    @JSONField(serialize = false)
    @JsonIgnore
    protected Object[] createNewRowWithDefaultValue() {
        return FahExtdataImpLogEnum.createNewRowWithDefaultValue();
    }



    /**
     * The accessor names keep the enum constant's lowercase spelling, id; a null stored value
     * returns null, and any non-Long value fails at the cast.
     */
    @JSONField(serialize=false)
    @JsonIgnore
    public Long getid() {
        return (Long)this._getParamBufferColumnValue(FahExtdataImpLogEnum.id.getDBFieldIndex());
    }

    public void setid(Long _id) {
        this._setParamBufferColumnValue(FahExtdataImpLogEnum.id.getDBFieldIndex(),_id );
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Integer getSrcSysTypeCode() {
        return (Integer)this._getParamBufferColumnValue(FahExtdataImpLogEnum.SrcSysTypeCode.getDBFieldIndex());
    }

    public void setSrcSysTypeCode(Integer _srcSysTypeCode) {
        this._setParamBufferColumnValue(FahExtdataImpLogEnum.SrcSysTypeCode.getDBFieldIndex(),_srcSysTypeCode );
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Integer getSrcSysTabCode() {
        return (Integer)this._getParamBufferColumnValue(FahExtdataImpLogEnum.SrcSysTabCode.getDBFieldIndex());
    }

    public void setSrcSysTabCode(Integer _srcSysTabCode) {
        this._setParamBufferColumnValue(FahExtdataImpLogEnum.SrcSysTabCode.getDBFieldIndex(),_srcSysTabCode );
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getOperType() {
        return (String)this._getParamBufferColumnValue(FahExtdataImpLogEnum.OperType.getDBFieldIndex());
    }

    public void setOperType(String _operType) {
        this._setParamBufferColumnValue(FahExtdataImpLogEnum.OperType.getDBFieldIndex(),_operType );
    }

    /**
     * Times are held as java.util.Date with no time-zone handling or ordering check, so nothing
     * here requires SyncStartTime to come before SyncEndTime.
     */
    @JSONField(serialize=false)
    @JsonIgnore
    public Date getCreateTime() {
        return (Date)this._getParamBufferColumnValue(FahExtdataImpLogEnum.CreateTime.getDBFieldIndex());
    }

    public void setCreateTime(Date _createTime) {
        this._setParamBufferColumnValue(FahExtdataImpLogEnum.CreateTime.getDBFieldIndex(),_createTime );
    }

    /**
     * The count is an Integer and may be null; nothing here ties it to the number of rows held in
     * FahExtdataImpLogEnDTOs.
     */
    @JSONField(serialize=false)
    @JsonIgnore
    public Integer getSrcRecIdCnt() {
        return (Integer)this._getParamBufferColumnValue(FahExtdataImpLogEnum.SrcRecIdCnt.getDBFieldIndex());
    }

    public void setSrcRecIdCnt(Integer _srcRecIdCnt) {
        this._setParamBufferColumnValue(FahExtdataImpLogEnum.SrcRecIdCnt.getDBFieldIndex(),_srcRecIdCnt );
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Date getSyncStartTime() {
        return (Date)this._getParamBufferColumnValue(FahExtdataImpLogEnum.SyncStartTime.getDBFieldIndex());
    }

    public void setSyncStartTime(Date _syncStartTime) {
        this._setParamBufferColumnValue(FahExtdataImpLogEnum.SyncStartTime.getDBFieldIndex(),_syncStartTime );
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Date getSyncEndTime() {
        return (Date)this._getParamBufferColumnValue(FahExtdataImpLogEnum.SyncEndTime.getDBFieldIndex());
    }

    public void setSyncEndTime(Date _syncEndTime) {
        this._setParamBufferColumnValue(FahExtdataImpLogEnum.SyncEndTime.getDBFieldIndex(),_syncEndTime );
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getStatus() {
        return (String)this._getParamBufferColumnValue(FahExtdataImpLogEnum.Status.getDBFieldIndex());
    }

    public void setStatus(String _status) {
        this._setParamBufferColumnValue(FahExtdataImpLogEnum.Status.getDBFieldIndex(),_status );
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getErrorMsg() {
        return (String)this._getParamBufferColumnValue(FahExtdataImpLogEnum.ErrorMsg.getDBFieldIndex());
    }

    /**
     * The message is stored unchanged; this setter applies no length limit.
     */
    public void setErrorMsg(String _errorMsg) {
        this._setParamBufferColumnValue(FahExtdataImpLogEnum.ErrorMsg.getDBFieldIndex(),_errorMsg );
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getInstanceId() {
        return (String)this._getParamBufferColumnValue(FahExtdataImpLogEnum.InstanceId.getDBFieldIndex());
    }

    public void setInstanceId(String _instanceId) {
        this._setParamBufferColumnValue(FahExtdataImpLogEnum.InstanceId.getDBFieldIndex(),_instanceId );
    }

}
