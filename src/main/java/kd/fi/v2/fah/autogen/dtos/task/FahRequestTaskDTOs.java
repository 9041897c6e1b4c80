/*
 * Typed row collection over t_fah_request_task, one row per engine request task: its number and
 * type, query date range, timing, bill, event and batch counts, status and message. Accessors reach
 * column slots through FahRequestTaskEnum indexes; the key is the id.
 */
package kd.fi.v2.fah.autogen.dtos.task;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

import kd.fi.v2.fah.autogen.enums.task.FahRequestTaskEnum;
import kd.fi.v2.fah.dto.AbstractBaseDTOCollection;
import kd.fi.v2.fah.meta.SimpleBaseDTOMeta;
import kd.fi.v2.fah.storage.tables.IDataTableStorage;

/**
 * 请求任务
 */
public class FahRequestTaskDTOs extends AbstractBaseDTOCollection {

    /**
     * Built once, when the class loads, from the table name and FahRequestTaskEnum, and shared by
     * every instance through getDtoMeta. The table name here is a separate literal from the one
     * getTableName returns, so a rename must change both.
     */
    public static final SimpleBaseDTOMeta dtoMeta = buildDtoMeta("t_fah_request_task", FahRequestTaskEnum.class);

    /**
     * Creates an empty collection; all setup is done by the base class constructor.
     */
    public FahRequestTaskDTOs() {
        super();
    }

    /**
     * initialSize is passed unchanged to the base class constructor; this class adds no check of
     * its own for zero or negative sizes.
     */
    public FahRequestTaskDTOs(int initialSize) {
        super(initialSize);
    }

    /**
     * Private, so the only caller is createViewDTO, which builds an instance over storage taken
     * from an existing collection.
     */
    private FahRequestTaskDTOs(IDataTableStorage srcSqlParamStorage) {
        super(srcSqlParamStorage);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    @Override
    public FahRequestTaskDTOs createViewDTO() {
        // Returns the subclass type rather than a plain base collection, so the view keeps the
        // typed accessors below. It is built over whatever __getSqlParmaTableStorage returns for
        // this collection.
        return new FahRequestTaskDTOs(__getSqlParmaTableStorage());
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public SimpleBaseDTOMeta getDtoMeta() {
        // Returns the same static dtoMeta object on every call and for every instance.
        return dtoMeta;
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getEntityName() {
        // The entity name is the table name without its t_ prefix. Nothing in this class derives
        // one from the other, so both literals must be kept in step.
        return "fah_request_task";
    }

    @JSONField(serialize=false)
    @JsonIgnore
    @Override
    public String getTableName() {
        return "t_fah_request_task";
    }

    public int[] getPKColumn() {
        // Column slot 0 is the single key column. A new array is made on each call, so a caller
        // that changes the returned array cannot affect what later calls see.
        return new int[] {0};
    }

    @JSONField(serialize=false)
    @JsonIgnore
    protected Object[] createNewRowWithDefaultValue() {
        // Delegates to FahRequestTaskEnum, which supplies the default values for a fresh row.
        return FahRequestTaskEnum.createNewRowWithDefaultValue();
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getid() {
        // Each getter reads the slot at its enum constant's getDBFieldIndex and casts it to the
        // declared type. A null slot comes back as null, and a slot holding any other type throws
        // ClassCastException at this cast. The @JSONField and @JsonIgnore pair keeps the getter
        // out of fastjson and Jackson output.
        return (Long) this._getParamBufferColumnValue(FahRequestTaskEnum.id.getDBFieldIndex());
    }

    public void setid(Long _id) {
        // Each setter writes the given value, null included, to the same slot its getter reads. No
        // type, range or duplicate check happens here.
        this._setParamBufferColumnValue(FahRequestTaskEnum.id.getDBFieldIndex(), _id);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getTaskNo() {
        return (String) this._getParamBufferColumnValue(FahRequestTaskEnum.TaskNo.getDBFieldIndex());
    }

    public void setTaskNo(String _taskNo) {
        this._setParamBufferColumnValue(FahRequestTaskEnum.TaskNo.getDBFieldIndex(), _taskNo);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getCreatorid() {
        return (Long) this._getParamBufferColumnValue(FahRequestTaskEnum.Creatorid.getDBFieldIndex());
    }

    public void setCreatorid(Long _creatorid) {
        this._setParamBufferColumnValue(FahRequestTaskEnum.Creatorid.getDBFieldIndex(), _creatorid);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Date getCreateTime() {
        return (Date) this._getParamBufferColumnValue(FahRequestTaskEnum.CreateTime.getDBFieldIndex());
    }

    public void setCreateTime(Date _createTime) {
        this._setParamBufferColumnValue(FahRequestTaskEnum.CreateTime.getDBFieldIndex(), _createTime);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Date getExcuteStartTime() {
        // ExcuteStartTime and ExcuteEndTime are independent Date slots; nothing in this class
        // keeps the end after the start.
        return (Date) this._getParamBufferColumnValue(FahRequestTaskEnum.ExcuteStartTime.getDBFieldIndex());
    }

    public void setExcuteStartTime(Date _excuteStartTime) {
        this._setParamBufferColumnValue(FahRequestTaskEnum.ExcuteStartTime.getDBFieldIndex(), _excuteStartTime);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Date getExcuteEndTime() {
        return (Date) this._getParamBufferColumnValue(FahRequestTaskEnum.ExcuteEndTime.getDBFieldIndex());
    }

    public void setExcuteEndTime(Date _excuteEndTime) {
        this._setParamBufferColumnValue(FahRequestTaskEnum.ExcuteEndTime.getDBFieldIndex(), _excuteEndTime);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getTaskType() {
        return (String) this._getParamBufferColumnValue(FahRequestTaskEnum.TaskType.getDBFieldIndex());
    }

    public void setTaskType(String _taskType) {
        this._setParamBufferColumnValue(FahRequestTaskEnum.TaskType.getDBFieldIndex(), _taskType);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Date getQueryStartDate() {
        // The query start and end dates are set separately, and this class never checks that the
        // start is not after the end.
        return (Date) this._getParamBufferColumnValue(FahRequestTaskEnum.QueryStartDate.getDBFieldIndex());
    }

    public void setQueryStartDate(Date _queryStartDate) {
        this._setParamBufferColumnValue(FahRequestTaskEnum.QueryStartDate.getDBFieldIndex(), _queryStartDate);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Date getQueryEndDate() {
        return (Date) this._getParamBufferColumnValue(FahRequestTaskEnum.QueryEndDate.getDBFieldIndex());
    }

    public void setQueryEndDate(Date _queryEndDate) {
        this._setParamBufferColumnValue(FahRequestTaskEnum.QueryEndDate.getDBFieldIndex(), _queryEndDate);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Integer getRequestBillCnt() {
        // Counts are held as Integer objects. Code that does arithmetic on a slot holding null
        // gets a NullPointerException when the value is unboxed.
        return (Integer) this._getParamBufferColumnValue(FahRequestTaskEnum.RequestBillCnt.getDBFieldIndex());
    }

    public void setRequestBillCnt(Integer _requestBillCnt) {
        this._setParamBufferColumnValue(FahRequestTaskEnum.RequestBillCnt.getDBFieldIndex(), _requestBillCnt);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Integer getProcessEvtCnt() {
        return (Integer) this._getParamBufferColumnValue(FahRequestTaskEnum.ProcessEvtCnt.getDBFieldIndex());
    }

    public void setProcessEvtCnt(Integer _processEvtCnt) {
        this._setParamBufferColumnValue(FahRequestTaskEnum.ProcessEvtCnt.getDBFieldIndex(), _processEvtCnt);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Integer getFailBillcnt() {
        return (Integer) this._getParamBufferColumnValue(FahRequestTaskEnum.FailBillcnt.getDBFieldIndex());
    }

    public void setFailBillcnt(Integer _failBillcnt) {
        this._setParamBufferColumnValue(FahRequestTaskEnum.FailBillcnt.getDBFieldIndex(), _failBillcnt);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Integer getSplitBatchCnt() {
        return (Integer) this._getParamBufferColumnValue(FahRequestTaskEnum.SplitBatchCnt.getDBFieldIndex());
    }

    public void setSplitBatchCnt(Integer _splitBatchCnt) {
        this._setParamBufferColumnValue(FahRequestTaskEnum.SplitBatchCnt.getDBFieldIndex(), _splitBatchCnt);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Integer getLargeEntryCnt() {
        return (Integer) this._getParamBufferColumnValue(FahRequestTaskEnum.LargeEntryCnt.getDBFieldIndex());
    }

    public void setLargeEntryCnt(Integer _largeEntryCnt) {
        this._setParamBufferColumnValue(FahRequestTaskEnum.LargeEntryCnt.getDBFieldIndex(), _largeEntryCnt);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getStatus() {
        // Status is free text here; no allowed set of values is enforced by this class.
        return (String) this._getParamBufferColumnValue(FahRequestTaskEnum.Status.getDBFieldIndex());
    }

    public void setStatus(String _status) {
        this._setParamBufferColumnValue(FahRequestTaskEnum.Status.getDBFieldIndex(), _status);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getBuildBizDimGrpTaskStatus() {
        return (String) this._getParamBufferColumnValue(FahRequestTaskEnum.BuildBizDimGrpTaskStatus.getDBFieldIndex());
    }

    public void setBuildBizDimGrpTaskStatus(String _buildBizDimGrpTaskStatus) {
        this._setParamBufferColumnValue(FahRequestTaskEnum.BuildBizDimGrpTaskStatus.getDBFieldIndex(), _buildBizDimGrpTaskStatus);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getMsg_Tag() {
        // Msg_Tag and Msg are separate String slots, so setting one leaves the other as it was.
        return (String) this._getParamBufferColumnValue(FahRequestTaskEnum.Msg_Tag.getDBFieldIndex());
    }

    public void setMsg_Tag(String _msg_Tag) {
        this._setParamBufferColumnValue(FahRequestTaskEnum.Msg_Tag.getDBFieldIndex(), _msg_Tag);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getMsg() {
        return (String) this._getParamBufferColumnValue(FahRequestTaskEnum.Msg.getDBFieldIndex());
    }

    public void setMsg(String _msg) {
        this._setParamBufferColumnValue(FahRequestTaskEnum.Msg.getDBFieldIndex(), _msg);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Integer getNoGenEvtCnt() {
        return (Integer) this._getParamBufferColumnValue(FahRequestTaskEnum.NoGenEvtCnt.getDBFieldIndex());
    }

    public void setNoGenEvtCnt(Integer _noGenEvtCnt) {
        this._setParamBufferColumnValue(FahRequestTaskEnum.NoGenEvtCnt.getDBFieldIndex(), _noGenEvtCnt);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getSrcOpr() {
        // SrcOpr and SrcReOpr are independent String slots with no link checked between them.
        return (String) this._getParamBufferColumnValue(FahRequestTaskEnum.SrcOpr.getDBFieldIndex());
    }

    public void setSrcOpr(String _srcOpr) {
        this._setParamBufferColumnValue(FahRequestTaskEnum.SrcOpr.getDBFieldIndex(), _srcOpr);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getSrcReOpr() {
        return (String) this._getParamBufferColumnValue(FahRequestTaskEnum.SrcReOpr.getDBFieldIndex());
    }

    public void setSrcReOpr(String _srcReOpr) {
        this._setParamBufferColumnValue(FahRequestTaskEnum.SrcReOpr.getDBFieldIndex(), _srcReOpr);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getCDCStatus() {
        // CDCStatus has its own slot, apart from Status and BuildBizDimGrpTaskStatus. Writing any
        // one of the three leaves the others unchanged.
        return (String) this._getParamBufferColumnValue(FahRequestTaskEnum.CDCStatus.getDBFieldIndex());
    }

    public void setCDCStatus(String _cDCStatus) {
        this._setParamBufferColumnValue(FahRequestTaskEnum.CDCStatus.getDBFieldIndex(), _cDCStatus);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getInstanceId() {
        return (String) this._getParamBufferColumnValue(FahRequestTaskEnum.InstanceId.getDBFieldIndex());
    }

    public void setInstanceId(String _instanceId) {
        // Last accessor pair. A new column needs a new FahRequestTaskEnum constant as well as an
        // accessor pair like this one, because the index comes from the enum.
        this._setParamBufferColumnValue(FahRequestTaskEnum.InstanceId.getDBFieldIndex(), _instanceId);
    }
}
