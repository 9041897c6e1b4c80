/*
 * Gives typed access to rows of the t_fah_vla_model_sync_log table, built on
 * AbstractBaseDTOCollection in the same shape as the other collections in this package. Accessors
 * turn property names into column indices through FahVLAModelSyncLogEnum and read or write the
 * current parameter buffer. The static meta, the table and entity names, the key index and the
 * default-row factory tell the base class how to lay out and persist rows. createViewDTO returns
 * another collection over the base class's SQL parameter table storage.
 */
package kd.fi.v2.fah.autogen.dtos.vla;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

import kd.fi.v2.fah.autogen.enums.vla.FahVLAModelSyncLogEnum;
import kd.fi.v2.fah.dto.AbstractBaseDTOCollection;
import kd.fi.v2.fah.meta.SimpleBaseDTOMeta;
import kd.fi.v2.fah.storage.tables.IDataTableStorage;

/***
*@description 虚拟分录模型同步日志
*@table t_fah_vla_model_sync_log
*/
public class FahVLAModelSyncLogDTOs extends AbstractBaseDTOCollection
{
	/**
	 * Shared by all instances and created when the class loads. An exception thrown inside
	 * buildDtoMeta here would surface as an ExceptionInInitializerError on first use of the class.
	 */
	public static final SimpleBaseDTOMeta dtoMeta = buildDtoMeta("t_fah_vla_model_sync_log",FahVLAModelSyncLogEnum.class);
	
	public FahVLAModelSyncLogDTOs()
	{
		super();
	}
	
	public FahVLAModelSyncLogDTOs(int defaultRowsCount)
	{
		super(defaultRowsCount);
	}
	
	private FahVLAModelSyncLogDTOs(IDataTableStorage dataTableStorage)
	{
		super(dataTableStorage);
	}
	
	@Override
	@JSONField(serialize = false)
	@JsonIgnore()
	public FahVLAModelSyncLogDTOs createViewDTO()
	{
		// Goes through the private constructor, the only path that hands an existing storage to a
		// new instance of this class.
		return new FahVLAModelSyncLogDTOs(__getSqlParmaTableStorage());
	}
	
    @JSONField(serialize = false)
	@JsonIgnore()
	public SimpleBaseDTOMeta getDtoMeta()
	{
		return dtoMeta;
	}

	@JSONField(serialize = false)
	@JsonIgnore()
	public String getEntityName()
	{
		return "fah_vla_model_sync_log";
	}
	
	@Override
	@JSONField(serialize = false)
	@JsonIgnore()
	public String getTableName()
	{
		return "t_fah_vla_model_sync_log";
	}
	
	public int[] getPKColumn() 
	{
		// A fresh array on each call; column index 0 is the only key column.
		return new int[]{0};
	}
	
    @JSONField(serialize = false)
    @JsonIgnore()
    protected Object[] createNewRowWithDefaultValue()
    {
    	// Default rows come from the enum, which keeps the slot count and order aligned with the
    	// indices used below.
    	return FahVLAModelSyncLogEnum.createNewRowWithDefaultValue();
    }
    
	@JSONField(serialize = false)
	@JsonIgnore()
	public Long getId()
	{
		// Getters cast the raw slot: null stays null, and a value of another type throws
		// ClassCastException.
		return (Long)_getParamBufferColumnValue(FahVLAModelSyncLogEnum.Id.getDBFieldIndex());
	}

	public void setId(Long _id)
	{
		_setParamBufferColumnValue(FahVLAModelSyncLogEnum.Id.getDBFieldIndex(), _id);
	}	

	@JSONField(serialize = false)
	@JsonIgnore()
	public Long getVlAModelId()
	{
		// The accessor pair and the enum constant share the VlAModelId spelling, so renaming one
		// without the other breaks compilation.
		return (Long)_getParamBufferColumnValue(FahVLAModelSyncLogEnum.VlAModelId.getDBFieldIndex());
	}

	public void setVlAModelId(Long _vlaModelId)
	{
		_setParamBufferColumnValue(FahVLAModelSyncLogEnum.VlAModelId.getDBFieldIndex(), _vlaModelId);
	}	

	@JSONField(serialize = false)
	@JsonIgnore()
	public Long getSrcCDCGrpTaskId()
	{
		return (Long)_getParamBufferColumnValue(FahVLAModelSyncLogEnum.SrcCDCGrpTaskId.getDBFieldIndex());
	}

	public void setSrcCDCGrpTaskId(Long _srcCDCGrpTaskId)
	{
		_setParamBufferColumnValue(FahVLAModelSyncLogEnum.SrcCDCGrpTaskId.getDBFieldIndex(), _srcCDCGrpTaskId);
	}	

	@JSONField(serialize = false)
	@JsonIgnore()
	public Date getSyncStartTime()
	{
		return (Date)_getParamBufferColumnValue(FahVLAModelSyncLogEnum.SyncStartTime.getDBFieldIndex());
	}

	public void setSyncStartTime(Date _syncStartTime)
	{
		_setParamBufferColumnValue(FahVLAModelSyncLogEnum.SyncStartTime.getDBFieldIndex(), _syncStartTime);
	}	

	@JSONField(serialize = false)
	@JsonIgnore()
	public Date getSyncEndTime()
	{
		// Start and end times are separate slots, and nothing here orders them, so an end earlier
		// than the start, or a null end, is stored as given.
		return (Date)_getParamBufferColumnValue(FahVLAModelSyncLogEnum.SyncEndTime.getDBFieldIndex());
	}

	public void setSyncEndTime(Date _syncEndTime)
	{
		_setParamBufferColumnValue(FahVLAModelSyncLogEnum.SyncEndTime.getDBFieldIndex(), _syncEndTime);
	}	

	@JSONField(serialize = false)
	@JsonIgnore()
	public String getSyncErrorMsg()
	{
		return (String)_getParamBufferColumnValue(FahVLAModelSyncLogEnum.SyncErrorMsg.getDBFieldIndex());
	}

	public void setSyncErrorMsg(String _syncErrorMsg)
	{
		_setParamBufferColumnValue(FahVLAModelSyncLogEnum.SyncErrorMsg.getDBFieldIndex(), _syncErrorMsg);
	}	

	@JSONField(serialize = false)
	@JsonIgnore()
	public String getInstanceID()
	{
		return (String)_getParamBufferColumnValue(FahVLAModelSyncLogEnum.InstanceID.getDBFieldIndex());
	}

	public void setInstanceID(String _instanceID)
	{
		_setParamBufferColumnValue(FahVLAModelSyncLogEnum.InstanceID.getDBFieldIndex(), _instanceID);
	}	

	@JSONField(serialize = false)
	@JsonIgnore()
	public String getSyncStatus()
	{
		// Status, log source type and change type are plain Strings, and this class checks none of
		// them against a set of allowed values.
		return (String)_getParamBufferColumnValue(FahVLAModelSyncLogEnum.SyncStatus.getDBFieldIndex());
	}

	public void setSyncStatus(String _syncStatus)
	{
		_setParamBufferColumnValue(FahVLAModelSyncLogEnum.SyncStatus.getDBFieldIndex(), _syncStatus);
	}	

	@JSONField(serialize = false)
	@JsonIgnore()
	public String getSyncLogSrcType()
	{
		return (String)_getParamBufferColumnValue(FahVLAModelSyncLogEnum.SyncLogSrcType.getDBFieldIndex());
	}

	public void setSyncLogSrcType(String _syncLogSrcType)
	{
		_setParamBufferColumnValue(FahVLAModelSyncLogEnum.SyncLogSrcType.getDBFieldIndex(), _syncLogSrcType);
	}	

	@JSONField(serialize = false)
	@JsonIgnore()
	public String getDataChangeType()
	{
		return (String)_getParamBufferColumnValue(FahVLAModelSyncLogEnum.DataChangeType.getDBFieldIndex());
	}

	public void setDataChangeType(String _dataChangeType)
	{
		_setParamBufferColumnValue(FahVLAModelSyncLogEnum.DataChangeType.getDBFieldIndex(), _dataChangeType);
	}
}
