/*
 * Gives typed access to rows of the t_fah_cdc_sync_chk table. Each row holds a scheme id, a sync
 * data type, a time range and an id range, plus the count, time, status and error of the last
 * check. Every accessor turns a FahCdcSyncChkEnum constant into a column position with
 * getDBFieldIndex. It then reads or writes that slot of the row buffer owned by
 * AbstractBaseDTOCollection, so the enum alone fixes column order. The static dtoMeta, the entity
 * and table names and the key column index describe the table to the base class. createViewDTO
 * builds a second instance from the same storage through the private constructor.
 */
package kd.fi.v2.fah.autogen.dtos.cdc;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

import kd.fi.v2.fah.autogen.enums.cdc.FahCdcSyncChkEnum;
import kd.fi.v2.fah.dto.AbstractBaseDTOCollection;
import kd.fi.v2.fah.meta.SimpleBaseDTOMeta;
import kd.fi.v2.fah.storage.tables.IDataTableStorage;

public class FahCdcSyncChkDTOs extends AbstractBaseDTOCollection {

    /**
     * Built once at class load from the table name and the enum class, and handed out unchanged by
     * getDtoMeta to every instance.
     */
    public static final SimpleBaseDTOMeta dtoMeta = buildDtoMeta("t_fah_cdc_sync_chk", FahCdcSyncChkEnum.class);

    public FahCdcSyncChkDTOs() {
    }

    public FahCdcSyncChkDTOs(int initialSize) {
        super(initialSize);
    }

    private FahCdcSyncChkDTOs(IDataTableStorage srcSqlParamStorage) {
        super(srcSqlParamStorage);
    }

    @Override
    @JSONField(serialize=false)
    @JsonIgnore
    public FahCdcSyncChkDTOs createViewDTO() {
        // Passes the storage from __getSqlParmaTableStorage to the private constructor, so the
        // view is tied to this collection's storage instead of new storage.
        return new FahCdcSyncChkDTOs(this.__getSqlParmaTableStorage());
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public SimpleBaseDTOMeta getDtoMeta() {
        return dtoMeta;
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getEntityName() {
        return "fah_cdc_sync_chk";
    }

    @Override
    @JSONField(serialize=false)
    @JsonIgnore
    public String getTableName() {
        return "t_fah_cdc_sync_chk";
    }

    public int[] getPKColumn() {
        // Only column index 0 forms the key. A new array is returned each time, so changing it has
        // no effect on later calls.
        return  new int[] {0};
    }
    //获取行中的默认值
    @JSONField(serialize=false)
    @JsonIgnore
    protected Object[] createNewRowWithDefaultValue() {
        // New rows start from the array built by FahCdcSyncChkEnum, so column defaults live in the
        // enum, not in this class.
        return FahCdcSyncChkEnum.createNewRowWithDefaultValue();
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getid() {
        return (Long)this._getParamBufferColumnValue(FahCdcSyncChkEnum.id.getDBFieldIndex());
    }

    public void setid(Long _id) {
        this._setParamBufferColumnValue(FahCdcSyncChkEnum.id.getDBFieldIndex(), _id);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getSchemeId() {
        return (Long)this._getParamBufferColumnValue(FahCdcSyncChkEnum.SchemeId.getDBFieldIndex());
    }

    public void setSchemeId(Long _schemeId) {
        this._setParamBufferColumnValue(FahCdcSyncChkEnum.SchemeId.getDBFieldIndex(), _schemeId);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getSyncDataType() {
        return (String)this._getParamBufferColumnValue(FahCdcSyncChkEnum.SyncDataType.getDBFieldIndex());
    }

    public void setSyncDataType(String _syncDataType) {
        this._setParamBufferColumnValue(FahCdcSyncChkEnum.SyncDataType.getDBFieldIndex(), _syncDataType);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Date getStartTime() {
        // StartTime and EndTime are stored as separate columns. Nothing here checks that the start
        // precedes the end, so callers must keep that order.
        return (Date)this._getParamBufferColumnValue(FahCdcSyncChkEnum.StartTime.getDBFieldIndex());
    }

    public void setStartTime(Date _startTime) {
        this._setParamBufferColumnValue(FahCdcSyncChkEnum.StartTime.getDBFieldIndex(), _startTime);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Date getEndTime() {
        return (Date)this._getParamBufferColumnValue(FahCdcSyncChkEnum.EndTime.getDBFieldIndex());
    }

    public void setEndTime(Date _endTime) {
        this._setParamBufferColumnValue(FahCdcSyncChkEnum.EndTime.getDBFieldIndex(), _endTime);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getStartId() {
        // StartId and EndId are likewise independent. A range where StartId exceeds EndId is
        // stored without complaint.
        return (Long)this._getParamBufferColumnValue(FahCdcSyncChkEnum.StartId.getDBFieldIndex());
    }

    public void setStartId(Long _startId) {
        this._setParamBufferColumnValue(FahCdcSyncChkEnum.StartId.getDBFieldIndex(), _startId);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getEndId() {
        return (Long)this._getParamBufferColumnValue(FahCdcSyncChkEnum.EndId.getDBFieldIndex());
    }

    public void setEndId(Long _endId) {
        this._setParamBufferColumnValue(FahCdcSyncChkEnum.EndId.getDBFieldIndex(), _endId);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getLastCheckCnt() {
        // The getter casts to Long, so an Integer left at this index would throw
        // ClassCastException. Writing through setLastCheckCnt, which only accepts Long, keeps the
        // type right.
        return (Long)this._getParamBufferColumnValue(FahCdcSyncChkEnum.LastCheckCnt.getDBFieldIndex());
    }

    public void setLastCheckCnt(Long _lastCheckCnt) {
        this._setParamBufferColumnValue(FahCdcSyncChkEnum.LastCheckCnt.getDBFieldIndex(), _lastCheckCnt);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Date getLastCheckTime() {
        return (Date)this._getParamBufferColumnValue(FahCdcSyncChkEnum.LastCheckTime.getDBFieldIndex());
    }

    public void setLastCheckTime(Date _lastCheckTime) {
        // Each setter writes only its own column. Recording a new LastCheckTime or LastCheckStatus
        // leaves the previous LastCheckError in place until setLastCheckError is also called.
        this._setParamBufferColumnValue(FahCdcSyncChkEnum.LastCheckTime.getDBFieldIndex(), _lastCheckTime);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getLastCheckStatus() {
        return (String)this._getParamBufferColumnValue(FahCdcSyncChkEnum.LastCheckStatus.getDBFieldIndex());
    }

    public void setLastCheckStatus(String _lastCheckStatus) {
        this._setParamBufferColumnValue(FahCdcSyncChkEnum.LastCheckStatus.getDBFieldIndex(), _lastCheckStatus);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getLastCheckError() {
        // Like the other getters, this is skipped by fastjson and Jackson when serializing, so the
        // check error never appears in JSON produced from this collection.
        return (String)this._getParamBufferColumnValue(FahCdcSyncChkEnum.LastCheckError.getDBFieldIndex());
    }

    public void setLastCheckError(String _lastCheckError) {
        this._setParamBufferColumnValue(FahCdcSyncChkEnum.LastCheckError.getDBFieldIndex(), _lastCheckError);
    }
}
