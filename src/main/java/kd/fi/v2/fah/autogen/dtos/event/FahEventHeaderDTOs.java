/*
 * Holds rows of the t_fah_event_header table as a typed collection on top of the storage managed
 * by AbstractBaseDTOCollection. Each property getter and setter maps to one column by asking
 * FahEventHeaderEnum for that column's DB field index and then reading or writing the inherited
 * parameter buffer at that index, so the enum decides the row layout. New rows start from the
 * enum's default value array, and createViewDTO builds a second collection over the same storage
 * object. Getters are excluded from fastjson and Jackson serialization; setters carry no such
 * annotations.
 */
package kd.fi.v2.fah.autogen.dtos.event;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

import kd.fi.v2.fah.autogen.enums.event.FahEventHeaderEnum;
import kd.fi.v2.fah.dto.AbstractBaseDTOCollection;
import kd.fi.v2.fah.meta.SimpleBaseDTOMeta;
import kd.fi.v2.fah.storage.tables.IDataTableStorage;

public class FahEventHeaderDTOs extends AbstractBaseDTOCollection {

	/**
	 * Built once when the class loads, from the physical table name and the column enum; every
	 * instance returns this same object from getDtoMeta, so the table name passed here has to stay
	 * in step with the one getTableName returns.
	 */
	public static final SimpleBaseDTOMeta dtoMeta = buildDtoMeta("t_fah_event_header",
			FahEventHeaderEnum.class);
	
	public FahEventHeaderDTOs() {
		super();

	}

	/**
	 * Passes initialCapacity straight to the base class; this class does no range checking of its
	 * own.
	 */
	public FahEventHeaderDTOs(int initialCapacity) {
		super(initialCapacity);
	}

	/**
	 * Private, so a collection wrapping an existing storage object can only be obtained through
	 * createViewDTO.
	 */
	private FahEventHeaderDTOs(IDataTableStorage srcSqlParamStorage) {
		super(srcSqlParamStorage);
	}

	/**
	 * 创建一个新的FahEventHeaderDTOs,共享Storage
	 */
	@Override
	@JSONField(serialize = false)
	@JsonIgnore
	public  FahEventHeaderDTOs createViewDTO() {
		// The storage object returned by __getSqlParmaTableStorage() is handed over as is, not
		// copied, while the returned collection is a separate FahEventHeaderDTOs instance.
		return new  FahEventHeaderDTOs(__getSqlParmaTableStorage());
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public SimpleBaseDTOMeta getDtoMeta() {
		// Always the static dtoMeta, never a per-instance object, so changes made to it are seen
		// by every collection of this type.
		return dtoMeta;
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public String getEntityName() {
		// Unlike getTableName, this name has no t_ prefix; code that needs the physical table must
		// use getTableName or dtoMeta rather than this value.
		return "fah_event_header";
	}

	@Override
	@JSONField(serialize = false)
	@JsonIgnore
	public String getTableName() {
		return "t_fah_event_header";
	}

	public int[] getPKColumn() {
		// A fresh one-element array is built on every call, naming position 0 of the row as the
		// only primary key column; a caller that edits the returned array does not affect later
		// calls.
		return new int[] { 0 };
	}
	
	@JSONField(serialize = false)
	@JsonIgnore
	protected Object[] createNewRowWithDefaultValue() {
		// Delegates to the enum, so default values come from the same source whose field indexes
		// the accessors below use to address columns.
		return FahEventHeaderEnum.createNewRowWithDefaultValue();
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public Long getId() {
		// Every getter follows this pattern: look up the column position from the enum, read that
		// slot from the buffer, and cast; a null slot gives null, while a slot holding a value of
		// another type throws ClassCastException at the cast.
		return (Long) _getParamBufferColumnValue(FahEventHeaderEnum.Id.getDBFieldIndex());
	}

	public void setId(Long _id) {
		// Every setter passes its argument, null included, to the buffer slot for its column; this
		// class does no validation before doing so.
		_setParamBufferColumnValue(FahEventHeaderEnum.Id.getDBFieldIndex(), _id);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public String getNumber() {
		return (String) _getParamBufferColumnValue(FahEventHeaderEnum.Number.getDBFieldIndex());
	}

	public void setNumber(String _number) {
		_setParamBufferColumnValue(FahEventHeaderEnum.Number.getDBFieldIndex(), _number);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public Long getOrgId() {
		return (Long) _getParamBufferColumnValue(FahEventHeaderEnum.OrgId.getDBFieldIndex());
	}

	public void setOrgId(Long _orgId) {
		_setParamBufferColumnValue(FahEventHeaderEnum.OrgId.getDBFieldIndex(), _orgId);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public Long getSrc_SysType() {
		// The source system type is held as a Long, not a String, so a numeric value must be
		// stored for this cast to succeed.
		return (Long) _getParamBufferColumnValue(FahEventHeaderEnum.Src_SysType.getDBFieldIndex());
	}

	public void setSrc_SysType(Long _src_SysType) {
		_setParamBufferColumnValue(FahEventHeaderEnum.Src_SysType.getDBFieldIndex(), _src_SysType);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public Long getSrc_SysId() {
		return (Long) _getParamBufferColumnValue(FahEventHeaderEnum.Src_SysId.getDBFieldIndex());
	}

	public void setSrc_SysId(Long _src_SysId) {
		_setParamBufferColumnValue(FahEventHeaderEnum.Src_SysId.getDBFieldIndex(), _src_SysId);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public String getSrc_BillType() {
		// Source bill type is a String while the source bill id read by getSrc_BillId is a Long;
		// the two columns are typed differently and cannot be swapped.
		return (String) _getParamBufferColumnValue(FahEventHeaderEnum.Src_BillType.getDBFieldIndex());
	}

	public void setSrc_BillType(String _src_BillType) {
		_setParamBufferColumnValue(FahEventHeaderEnum.Src_BillType.getDBFieldIndex(), _src_BillType);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public String getSrc_BillNo() {
		return (String) _getParamBufferColumnValue(FahEventHeaderEnum.Src_BillNo.getDBFieldIndex());
	}

	public void setSrc_BillNo(String _src_BillNo) {
		_setParamBufferColumnValue(FahEventHeaderEnum.Src_BillNo.getDBFieldIndex(), _src_BillNo);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public Long getSrc_BillId() {
		return (Long) _getParamBufferColumnValue(FahEventHeaderEnum.Src_BillId.getDBFieldIndex());
	}

	public void setSrc_BillId(Long _src_BillId) {
		_setParamBufferColumnValue(FahEventHeaderEnum.Src_BillId.getDBFieldIndex(), _src_BillId);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public String getSourceEntry() {
		return (String) _getParamBufferColumnValue(FahEventHeaderEnum.SourceEntry.getDBFieldIndex());
	}

	public void setSourceEntry(String _sourceEntry) {
		_setParamBufferColumnValue(FahEventHeaderEnum.SourceEntry.getDBFieldIndex(), _sourceEntry);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public Long getSourceEntryId() {
		// Paired with getSourceEntry: the entry is read as a String and its id as a Long from two
		// separate slots.
		return (Long) _getParamBufferColumnValue(FahEventHeaderEnum.SourceEntryId.getDBFieldIndex());
	}

	public void setSourceEntryId(Long _sourceEntryId) {
		_setParamBufferColumnValue(FahEventHeaderEnum.SourceEntryId.getDBFieldIndex(), _sourceEntryId);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public Long getEvtClassId() {
		return (Long) _getParamBufferColumnValue(FahEventHeaderEnum.EvtClassId.getDBFieldIndex());
	}

	public void setEvtClassId(Long _evtClassId) {
		_setParamBufferColumnValue(FahEventHeaderEnum.EvtClassId.getDBFieldIndex(), _evtClassId);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public Long getEvtTypeId() {
		return (Long) _getParamBufferColumnValue(FahEventHeaderEnum.EvtTypeId.getDBFieldIndex());
	}

	public void setEvtTypeId(Long _evtTypeId) {
		_setParamBufferColumnValue(FahEventHeaderEnum.EvtTypeId.getDBFieldIndex(), _evtTypeId);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public Date getBizDate() {
		// Both business date and booked date are cast to java.util.Date, so a slot holding a date
		// of another type fails here.
		return (Date) _getParamBufferColumnValue(FahEventHeaderEnum.BizDate.getDBFieldIndex());
	}

	public void setBizDate(Date _bizDate) {
		_setParamBufferColumnValue(FahEventHeaderEnum.BizDate.getDBFieldIndex(), _bizDate);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public Date getBookedDate() {
		return (Date) _getParamBufferColumnValue(FahEventHeaderEnum.BookedDate.getDBFieldIndex());
	}

	public void setBookedDate(Date _bookedDate) {
		_setParamBufferColumnValue(FahEventHeaderEnum.BookedDate.getDBFieldIndex(), _bookedDate);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public Long getRuleId() {
		return (Long) _getParamBufferColumnValue(FahEventHeaderEnum.RuleId.getDBFieldIndex());
	}

	public void setRuleId(Long _ruleId) {
		_setParamBufferColumnValue(FahEventHeaderEnum.RuleId.getDBFieldIndex(), _ruleId);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public Integer getRuleVersion() {
		// Rule version is an Integer, unlike the Long rule id; a Long placed in this slot by other
		// code would make the cast throw.
		return (Integer) _getParamBufferColumnValue(FahEventHeaderEnum.RuleVersion.getDBFieldIndex());
	}

	public void setRuleVersion(Integer _ruleVersion) {
		_setParamBufferColumnValue(FahEventHeaderEnum.RuleVersion.getDBFieldIndex(), _ruleVersion);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public Long getDispatchId() {
		return (Long) _getParamBufferColumnValue(FahEventHeaderEnum.DispatchId.getDBFieldIndex());
	}

	public void setDispatchId(Long _dispatchId) {
		_setParamBufferColumnValue(FahEventHeaderEnum.DispatchId.getDBFieldIndex(), _dispatchId);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public Integer getDispatchVersion() {
		// Dispatch version is an Integer, matching getRuleVersion rather than the Long
		// getDispatchId.
		return (Integer) _getParamBufferColumnValue(FahEventHeaderEnum.DispatchVersion.getDBFieldIndex());
	}

	public void setDispatchVersion(Integer _dispatchVersion) {
		_setParamBufferColumnValue(FahEventHeaderEnum.DispatchVersion.getDBFieldIndex(), _dispatchVersion);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public Integer getEvtLineCnt() {
		// The event line count is an Integer; this class never checks it against the number of
		// line rows actually held elsewhere.
		return (Integer) _getParamBufferColumnValue(FahEventHeaderEnum.EvtLineCnt.getDBFieldIndex());
	}

	public void setEvtLineCnt(Integer _evtLineCnt) {
		_setParamBufferColumnValue(FahEventHeaderEnum.EvtLineCnt.getDBFieldIndex(), _evtLineCnt);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public String getCreateStage() {
		return (String) _getParamBufferColumnValue(FahEventHeaderEnum.CreateStage.getDBFieldIndex());
	}

	public void setCreateStage(String _createStage) {
		_setParamBufferColumnValue(FahEventHeaderEnum.CreateStage.getDBFieldIndex(), _createStage);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public String getCreateStatus() {
		return (String) _getParamBufferColumnValue(FahEventHeaderEnum.CreateStatus.getDBFieldIndex());
	}

	public void setCreateStatus(String _createStatus) {
		_setParamBufferColumnValue(FahEventHeaderEnum.CreateStatus.getDBFieldIndex(), _createStatus);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public String getNeedAcct() {
		// Need-account is held as a String flag, not a Boolean, so callers must compare it by its
		// string value.
		return (String) _getParamBufferColumnValue(FahEventHeaderEnum.NeedAcct.getDBFieldIndex());
	}

	public void setNeedAcct(String _needAcct) {
		_setParamBufferColumnValue(FahEventHeaderEnum.NeedAcct.getDBFieldIndex(), _needAcct);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public String getBizDataStatus() {
		return (String) _getParamBufferColumnValue(FahEventHeaderEnum.BizDataStatus.getDBFieldIndex());
	}

	public void setBizDataStatus(String _bizDataStatus) {
		_setParamBufferColumnValue(FahEventHeaderEnum.BizDataStatus.getDBFieldIndex(), _bizDataStatus);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public String getIsPreview() {
		// The preview flag is likewise a String, so a Boolean written to this slot by other code
		// would fail this cast.
		return (String) _getParamBufferColumnValue(FahEventHeaderEnum.IsPreview.getDBFieldIndex());
	}

	public void setIsPreview(String _ispreview) {
		_setParamBufferColumnValue(FahEventHeaderEnum.IsPreview.getDBFieldIndex(), _ispreview);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public Long getRelateId() {
		// Relate id is a Long and is returned as is; a null slot comes back as null rather than
		// zero.
		return (Long) _getParamBufferColumnValue(FahEventHeaderEnum.RelateId.getDBFieldIndex());
	}

	public void setRelateId(Long _relateId) {
		_setParamBufferColumnValue(FahEventHeaderEnum.RelateId.getDBFieldIndex(), _relateId);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public String getReverseStatus() {
		return (String) _getParamBufferColumnValue(FahEventHeaderEnum.ReverseStatus.getDBFieldIndex());
	}

	public void setReverseStatus(String _reverseStatus) {
		_setParamBufferColumnValue(FahEventHeaderEnum.ReverseStatus.getDBFieldIndex(), _reverseStatus);
	}


	@JSONField(serialize = false)
	@JsonIgnore
	public Date getCreateTime() {
		// Create and modify times are stored as java.util.Date; nothing here fills them in, so
		// they stay at the enum default until a setter is called.
		return (Date) _getParamBufferColumnValue(FahEventHeaderEnum.CreateTime.getDBFieldIndex());
	}

	public void setCreateTime(Date _createTime) {
		_setParamBufferColumnValue(FahEventHeaderEnum.CreateTime.getDBFieldIndex(), _createTime);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public Date getModifyTime() {
		return (Date) _getParamBufferColumnValue(FahEventHeaderEnum.ModifyTime.getDBFieldIndex());
	}

	public void setModifyTime(Date _modifyTime) {
		_setParamBufferColumnValue(FahEventHeaderEnum.ModifyTime.getDBFieldIndex(), _modifyTime);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public Long getCreatorId() {
		// Creator and modifier ids are Longs read from their own slots; nothing in this class sets
		// them automatically.
		return (Long) _getParamBufferColumnValue(FahEventHeaderEnum.CreatorId.getDBFieldIndex());
	}

	public void setCreatorId(Long _creatorId) {
		_setParamBufferColumnValue(FahEventHeaderEnum.CreatorId.getDBFieldIndex(), _creatorId);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public Long getModifierId() {
		return (Long) _getParamBufferColumnValue(FahEventHeaderEnum.ModifierId.getDBFieldIndex());
	}

	public void setModifierId(Long _modifierId) {
		_setParamBufferColumnValue(FahEventHeaderEnum.ModifierId.getDBFieldIndex(), _modifierId);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public Long getRequestId() {
		// Request id is a Long like the other id columns.
		return (Long) _getParamBufferColumnValue(FahEventHeaderEnum.RequestId.getDBFieldIndex());
	}

	public void setRequestId(Long _requestId) {
		_setParamBufferColumnValue(FahEventHeaderEnum.RequestId.getDBFieldIndex(), _requestId);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public Integer getPartitionGrpCode() {
		// Partition group code is an Integer; a Long written to this slot by other code would fail
		// this cast.
		return (Integer) _getParamBufferColumnValue(FahEventHeaderEnum.PartitionGrpCode.getDBFieldIndex());
	}

	public void setPartitionGrpCode(Integer _partitionGrpCode) {
		_setParamBufferColumnValue(FahEventHeaderEnum.PartitionGrpCode.getDBFieldIndex(), _partitionGrpCode);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public String getStatus() {
		return (String) _getParamBufferColumnValue(FahEventHeaderEnum.Status.getDBFieldIndex());
	}

	public void setStatus(String _status) {
		_setParamBufferColumnValue(FahEventHeaderEnum.Status.getDBFieldIndex(), _status);
	}

	@JSONField(serialize = false)
	@JsonIgnore
	public String getCDCStatus() {
		// CDC status is a String read from its own slot, separate from the value returned by
		// getStatus.
		return (String) _getParamBufferColumnValue(FahEventHeaderEnum.CDCStatus.getDBFieldIndex());
	}

	public void setCDCStatus(String _cdcStatus) {
		_setParamBufferColumnValue(FahEventHeaderEnum.CDCStatus.getDBFieldIndex(), _cdcStatus);
	}

}
