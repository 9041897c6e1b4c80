/*
 * Gives typed, column-by-column access to rows of the t_fah_cdc_changed_evts table on top of
 * AbstractBaseDTOCollection, which holds the row buffer and storage. Every getter and setter
 * resolves its column position with getDBFieldIndex on the matching FahCDCChangedEvtsEnum constant
 * and then reads or writes that slot through _getParamBufferColumnValue or
 * _setParamBufferColumnValue. Column order is therefore defined by the enum and not by this class.
 * The static metadata, the entity and table names and the key column index describe the table to
 * the base class. createViewDTO returns a second object over the same storage.
 */
package kd.fi.v2.fah.autogen.dtos.cdc;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

import kd.fi.v2.fah.autogen.enums.cdc.FahCDCChangedEvtsEnum;
import kd.fi.v2.fah.dto.AbstractBaseDTOCollection;
import kd.fi.v2.fah.meta.SimpleBaseDTOMeta;
import kd.fi.v2.fah.storage.tables.IDataTableStorage;

public class FahCDCChangedEvtsDTOs extends AbstractBaseDTOCollection {

    /**
     * Built once at class load from the table name and the enum class, then shared by every
     * instance through getDtoMeta.
     */
    public static final SimpleBaseDTOMeta dtoMeta = buildDtoMeta("t_fah_cdc_changed_evts", FahCDCChangedEvtsEnum.class);

    public FahCDCChangedEvtsDTOs() {
    }

    public FahCDCChangedEvtsDTOs(int initialSize) {
        super(initialSize);
    }

    /**
     * Private, so only createViewDTO can wrap existing storage instead of starting from an empty
     * collection.
     */
    private FahCDCChangedEvtsDTOs(IDataTableStorage srcSqlParamStorage) {
        super(srcSqlParamStorage);
    }

    @Override
    @JSONField(serialize=false)
    @JsonIgnore
    public FahCDCChangedEvtsDTOs createViewDTO() {
        // Hands the storage object from __getSqlParmaTableStorage to the new instance rather than
        // creating new storage.
        return new FahCDCChangedEvtsDTOs(this.__getSqlParmaTableStorage());
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public SimpleBaseDTOMeta getDtoMeta() {
        return dtoMeta;
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getEntityName() {
        return "fah_cdc_changed_evts";
    }

    @Override
    @JSONField(serialize=false)
    @JsonIgnore
    public String getTableName() {
        return "t_fah_cdc_changed_evts";
    }

    public int[] getPKColumn() {
        // Index 0 is the only key column, and a new array is built on each call, so a caller that
        // changes the returned array does not affect later calls.
        return  new int[] {0};
    }
    //获取行中的默认值
    @JSONField(serialize=false)
    @JsonIgnore
    protected Object[] createNewRowWithDefaultValue() {
        return FahCDCChangedEvtsEnum.createNewRowWithDefaultValue();
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getid() {
        // A null slot comes back as null, but a value of another type at this index makes the Long
        // cast throw ClassCastException.
        return (Long)this._getParamBufferColumnValue(FahCDCChangedEvtsEnum.id.getDBFieldIndex());
    }

    public void setid(Long _id) {
        this._setParamBufferColumnValue(FahCDCChangedEvtsEnum.id.getDBFieldIndex(), _id);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getSrcRecId() {
        return (Long)this._getParamBufferColumnValue(FahCDCChangedEvtsEnum.SrcRecId.getDBFieldIndex());
    }

    public void setSrcRecId(Long _srcRecId) {
        this._setParamBufferColumnValue(FahCDCChangedEvtsEnum.SrcRecId.getDBFieldIndex(), _srcRecId);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getRequestId() {
        return (Long)this._getParamBufferColumnValue(FahCDCChangedEvtsEnum.RequestId.getDBFieldIndex());
    }

    public void setRequestId(Long _requestId) {
        this._setParamBufferColumnValue(FahCDCChangedEvtsEnum.RequestId.getDBFieldIndex(), _requestId);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Date getCreateTime() {
        return (Date)this._getParamBufferColumnValue(FahCDCChangedEvtsEnum.CreateTime.getDBFieldIndex());
    }

    public void setCreateTime(Date _createTime) {
        this._setParamBufferColumnValue(FahCDCChangedEvtsEnum.CreateTime.getDBFieldIndex(), _createTime);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getOperType() {
        return (String)this._getParamBufferColumnValue(FahCDCChangedEvtsEnum.OperType.getDBFieldIndex());
    }

    public void setOperType(String _operType) {
        this._setParamBufferColumnValue(FahCDCChangedEvtsEnum.OperType.getDBFieldIndex(), _operType);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getStatus() {
        return (String)this._getParamBufferColumnValue(FahCDCChangedEvtsEnum.Status.getDBFieldIndex());
    }

    public void setStatus(String _status) {
        this._setParamBufferColumnValue(FahCDCChangedEvtsEnum.Status.getDBFieldIndex(), _status);
    }
}
