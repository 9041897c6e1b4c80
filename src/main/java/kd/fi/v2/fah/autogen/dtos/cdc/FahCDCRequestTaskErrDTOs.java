/*
 * Gives typed access to rows of the t_fah_cdc_request_taskerr table. Each accessor maps a
 * FahCDCRequestTaskErrEnum constant to a column position with getDBFieldIndex and reads or writes
 * that slot of the row buffer kept by AbstractBaseDTOCollection. The static metadata, the entity
 * and table names and the key column index tell the base class which table the rows belong to.
 * createViewDTO yields another instance built over this collection's storage, using the private
 * storage constructor.
 */
package kd.fi.v2.fah.autogen.dtos.cdc;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

import kd.fi.v2.fah.autogen.enums.cdc.FahCDCRequestTaskErrEnum;
import kd.fi.v2.fah.dto.AbstractBaseDTOCollection;
import kd.fi.v2.fah.meta.SimpleBaseDTOMeta;
import kd.fi.v2.fah.storage.tables.IDataTableStorage;

public class FahCDCRequestTaskErrDTOs extends AbstractBaseDTOCollection {

    /**
     * Created once when the class loads, from the table name and the enum class, and returned
     * unchanged by getDtoMeta.
     */
    public static final SimpleBaseDTOMeta dtoMeta = buildDtoMeta("t_fah_cdc_request_taskerr", FahCDCRequestTaskErrEnum.class);

    public FahCDCRequestTaskErrDTOs() {
    }

    public FahCDCRequestTaskErrDTOs(int initialSize) {
        super(initialSize);
    }

    private FahCDCRequestTaskErrDTOs(IDataTableStorage srcSqlParamStorage) {
        super(srcSqlParamStorage);
    }

    @Override
    @JSONField(serialize=false)
    @JsonIgnore
    public FahCDCRequestTaskErrDTOs createViewDTO() {
        // The view is built with the storage object returned by __getSqlParmaTableStorage, so it
        // does not start from an empty collection.
        return new FahCDCRequestTaskErrDTOs(this.__getSqlParmaTableStorage());
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public SimpleBaseDTOMeta getDtoMeta() {
        return dtoMeta;
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getEntityName() {
        return "fah_cdc_request_taskerr";
    }

    @Override
    @JSONField(serialize=false)
    @JsonIgnore
    public String getTableName() {
        return "t_fah_cdc_request_taskerr";
    }

    public int[] getPKColumn() {
        // The key is the single column at index 0. Which field that is depends on the
        // getDBFieldIndex values in the enum, not on the order of accessors here, where EntryId
        // comes before id.
        return  new int[] {0};
    }
    //获取行中的默认值
    @JSONField(serialize=false)
    @JsonIgnore
    protected Object[] createNewRowWithDefaultValue() {
        return FahCDCRequestTaskErrEnum.createNewRowWithDefaultValue();
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getEntryId() {
        // A value of any type other than Long stored at this index makes the cast throw
        // ClassCastException, and null passes through as null.
        return (Long)this._getParamBufferColumnValue(FahCDCRequestTaskErrEnum.EntryId.getDBFieldIndex());
    }

    /**
     * Unlike the getters, the setters carry no JSON annotations. The getters are skipped by both
     * fastjson and Jackson during serialization.
     */
    public void setEntryId(Long _entryId) {
        this._setParamBufferColumnValue(FahCDCRequestTaskErrEnum.EntryId.getDBFieldIndex(), _entryId);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getid() {
        return (Long)this._getParamBufferColumnValue(FahCDCRequestTaskErrEnum.id.getDBFieldIndex());
    }

    public void setid(Long _id) {
        this._setParamBufferColumnValue(FahCDCRequestTaskErrEnum.id.getDBFieldIndex(), _id);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getCDCType() {
        return (String)this._getParamBufferColumnValue(FahCDCRequestTaskErrEnum.CDCType.getDBFieldIndex());
    }

    public void setCDCType(String _cdcType) {
        this._setParamBufferColumnValue(FahCDCRequestTaskErrEnum.CDCType.getDBFieldIndex(), _cdcType);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getMsg_Tag() {
        return (String)this._getParamBufferColumnValue(FahCDCRequestTaskErrEnum.Msg_Tag.getDBFieldIndex());
    }

    public void setMsg_Tag(String _msg_Tag) {
        this._setParamBufferColumnValue(FahCDCRequestTaskErrEnum.Msg_Tag.getDBFieldIndex(), _msg_Tag);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getMsg() {
        return (String)this._getParamBufferColumnValue(FahCDCRequestTaskErrEnum.Msg.getDBFieldIndex());
    }

    public void setMsg(String _msg) {
        this._setParamBufferColumnValue(FahCDCRequestTaskErrEnum.Msg.getDBFieldIndex(), _msg);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Date getCreateTime() {
        return (Date)this._getParamBufferColumnValue(FahCDCRequestTaskErrEnum.CreateTime.getDBFieldIndex());
    }

    public void setCreateTime(Date _createTime) {
        this._setParamBufferColumnValue(FahCDCRequestTaskErrEnum.CreateTime.getDBFieldIndex(), _createTime);
    }
}
