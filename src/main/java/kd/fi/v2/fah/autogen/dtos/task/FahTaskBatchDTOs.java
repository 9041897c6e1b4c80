/*
 * Typed row collection over t_fah_task_batch, the batches a request task is split into: bill type,
 * timing, record count, lock instance and status. Accessors reach column slots through
 * FahTaskBatchEnum indexes; the key is the id.
 */
package kd.fi.v2.fah.autogen.dtos.task;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

import kd.fi.v2.fah.autogen.enums.task.FahTaskBatchEnum;
import kd.fi.v2.fah.dto.AbstractBaseDTOCollection;
import kd.fi.v2.fah.meta.SimpleBaseDTOMeta;
import kd.fi.v2.fah.storage.tables.IDataTableStorage;

/**
 * 任务批次
 */
public class FahTaskBatchDTOs extends AbstractBaseDTOCollection {

    /**
     * Built once at class load from the table name and FahTaskBatchEnum, and shared by all
     * instances. It must name the same table that getTableName returns.
     */
    public static final SimpleBaseDTOMeta dtoMeta = buildDtoMeta("t_fah_task_batch", FahTaskBatchEnum.class);

    public FahTaskBatchDTOs() {
        super();
    }

    public FahTaskBatchDTOs(int initialSize) {
        super(initialSize);
    }

    private FahTaskBatchDTOs(IDataTableStorage srcSqlParamStorage) {
        super(srcSqlParamStorage);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    @Override
    public FahTaskBatchDTOs createViewDTO() {
        // Returns a FahTaskBatchDTOs, so the view keeps the batch accessors. It is built over the
        // storage this collection exposes through __getSqlParmaTableStorage.
        return new FahTaskBatchDTOs(__getSqlParmaTableStorage());
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public SimpleBaseDTOMeta getDtoMeta() {
        return dtoMeta;
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getEntityName() {
        return "fah_task_batch";
    }

    @JSONField(serialize=false)
    @JsonIgnore
    @Override
    public String getTableName() {
        return "t_fah_task_batch";
    }

    public int[] getPKColumn() {
        // Slot 0 is the key column. A fresh array is returned on each call.
        return new int[] {0};
    }

    @JSONField(serialize=false)
    @JsonIgnore
    protected Object[] createNewRowWithDefaultValue() {
        // Default values for a new row come from FahTaskBatchEnum.
        return FahTaskBatchEnum.createNewRowWithDefaultValue();
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getid() {
        // Each getter casts the slot at its enum index. A null slot comes back as null, and a
        // value of another type throws ClassCastException.
        return (Long) this._getParamBufferColumnValue(FahTaskBatchEnum.id.getDBFieldIndex());
    }

    public void setid(Long _id) {
        this._setParamBufferColumnValue(FahTaskBatchEnum.id.getDBFieldIndex(), _id);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getRequestId() {
        // RequestId is a plain Long slot; this class never checks that it matches the id of any
        // request task row.
        return (Long) this._getParamBufferColumnValue(FahTaskBatchEnum.RequestId.getDBFieldIndex());
    }

    public void setRequestId(Long _requestId) {
        this._setParamBufferColumnValue(FahTaskBatchEnum.RequestId.getDBFieldIndex(), _requestId);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Integer getSeqNo() {
        // SeqNo is an Integer, so unboxing a slot that holds null throws NullPointerException.
        // Nothing here keeps sequence numbers unique within a request.
        return (Integer) this._getParamBufferColumnValue(FahTaskBatchEnum.SeqNo.getDBFieldIndex());
    }

    public void setSeqNo(Integer _seqNo) {
        this._setParamBufferColumnValue(FahTaskBatchEnum.SeqNo.getDBFieldIndex(), _seqNo);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getBillType() {
        return (String) this._getParamBufferColumnValue(FahTaskBatchEnum.BillType.getDBFieldIndex());
    }

    public void setBillType(String _billType) {
        this._setParamBufferColumnValue(FahTaskBatchEnum.BillType.getDBFieldIndex(), _billType);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Date getExcuteStartTime() {
        return (Date) this._getParamBufferColumnValue(FahTaskBatchEnum.ExcuteStartTime.getDBFieldIndex());
    }

    public void setExcuteStartTime(Date _excuteStartTime) {
        this._setParamBufferColumnValue(FahTaskBatchEnum.ExcuteStartTime.getDBFieldIndex(), _excuteStartTime);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Date getExcuteEndTime() {
        return (Date) this._getParamBufferColumnValue(FahTaskBatchEnum.ExcuteEndTime.getDBFieldIndex());
    }

    public void setExcuteEndTime(Date _excuteEndTime) {
        this._setParamBufferColumnValue(FahTaskBatchEnum.ExcuteEndTime.getDBFieldIndex(), _excuteEndTime);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Integer getRecCnt() {
        return (Integer) this._getParamBufferColumnValue(FahTaskBatchEnum.RecCnt.getDBFieldIndex());
    }

    public void setRecCnt(Integer _recCnt) {
        this._setParamBufferColumnValue(FahTaskBatchEnum.RecCnt.getDBFieldIndex(), _recCnt);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getLockInstanceId() {
        // LockInstanceId is only stored and read here; this class takes no lock itself.
        return (String) this._getParamBufferColumnValue(FahTaskBatchEnum.LockInstanceId.getDBFieldIndex());
    }

    public void setLockInstanceId(String _lockInstanceId) {
        this._setParamBufferColumnValue(FahTaskBatchEnum.LockInstanceId.getDBFieldIndex(), _lockInstanceId);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getStatus() {
        return (String) this._getParamBufferColumnValue(FahTaskBatchEnum.Status.getDBFieldIndex());
    }

    public void setStatus(String _status) {
        // Writes the status text as given, null included, with no check against allowed values.
        this._setParamBufferColumnValue(FahTaskBatchEnum.Status.getDBFieldIndex(), _status);
    }
}
