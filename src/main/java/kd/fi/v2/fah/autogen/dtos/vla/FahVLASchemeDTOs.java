/*
 * Gives typed access to rows of the t_fah_vla_scheme table on top of AbstractBaseDTOCollection.
 * Getters and setters map each property to a column index from FahVLASchemeEnum and read or write
 * the current parameter buffer. New rows follow the same enum layout through
 * createNewRowWithDefaultValue. The static meta, the table and entity names and the key index tell
 * the base class how to persist rows. createViewDTO returns another collection over the base
 * class's SQL parameter table storage.
 */
package kd.fi.v2.fah.autogen.dtos.vla;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

import kd.fi.v2.fah.autogen.enums.vla.FahVLASchemeEnum;
import kd.fi.v2.fah.dto.AbstractBaseDTOCollection;
import kd.fi.v2.fah.meta.SimpleBaseDTOMeta;
import kd.fi.v2.fah.storage.tables.IDataTableStorage;

/***
*@description 虚拟分录方案
*@table t_fah_vla_scheme
*/
public class FahVLASchemeDTOs extends AbstractBaseDTOCollection
{
	/**
	 * Static and final, so every instance returns this same meta object from getDtoMeta.
	 */
	public static final SimpleBaseDTOMeta dtoMeta = buildDtoMeta("t_fah_vla_scheme",FahVLASchemeEnum.class);
	
	public FahVLASchemeDTOs()
	{
		super();
	}
	
	public FahVLASchemeDTOs(int defaultRowsCount)
	{
		super(defaultRowsCount);
	}
	
	private FahVLASchemeDTOs(IDataTableStorage dataTableStorage)
	{
		super(dataTableStorage);
	}
	
	@Override
	@JSONField(serialize = false)
	@JsonIgnore()
	public FahVLASchemeDTOs createViewDTO()
	{
		// The view is created through the private constructor, so it keeps the FahVLASchemeEnum
		// column layout over the storage that __getSqlParmaTableStorage returns.
		return new FahVLASchemeDTOs(__getSqlParmaTableStorage());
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
		// Differs from getTableName only by the t_ prefix, the same pattern the other collections
		// in this package follow.
		return "fah_vla_scheme";
	}
	
	@Override
	@JSONField(serialize = false)
	@JsonIgnore()
	public String getTableName()
	{
		return "t_fah_vla_scheme";
	}
	
	public int[] getPKColumn() 
	{
		// A new array on each call, naming column 0 as the single key.
		return new int[]{0};
	}
	
    @JSONField(serialize = false)
    @JsonIgnore()
    protected Object[] createNewRowWithDefaultValue()
    {
    	return FahVLASchemeEnum.createNewRowWithDefaultValue();
    }
    
	@JSONField(serialize = false)
	@JsonIgnore()
	public Long getId()
	{
		// Each getter reads the slot at the enum's field index and casts it; a null slot returns
		// null, and a mismatched type throws ClassCastException.
		return (Long)_getParamBufferColumnValue(FahVLASchemeEnum.Id.getDBFieldIndex());
	}

	public void setId(Long _id)
	{
		_setParamBufferColumnValue(FahVLASchemeEnum.Id.getDBFieldIndex(), _id);
	}	

	@JSONField(serialize = false)
	@JsonIgnore()
	public String getNumber()
	{
		return (String)_getParamBufferColumnValue(FahVLASchemeEnum.Number.getDBFieldIndex());
	}

	public void setNumber(String _number)
	{
		_setParamBufferColumnValue(FahVLASchemeEnum.Number.getDBFieldIndex(), _number);
	}	

	@JSONField(serialize = false)
	@JsonIgnore()
	public String getName()
	{
		return (String)_getParamBufferColumnValue(FahVLASchemeEnum.Name.getDBFieldIndex());
	}

	public void setName(String _name)
	{
		_setParamBufferColumnValue(FahVLASchemeEnum.Name.getDBFieldIndex(), _name);
	}	

	@JSONField(serialize = false)
	@JsonIgnore()
	public String getStatus()
	{
		return (String)_getParamBufferColumnValue(FahVLASchemeEnum.Status.getDBFieldIndex());
	}

	public void setStatus(String _status)
	{
		_setParamBufferColumnValue(FahVLASchemeEnum.Status.getDBFieldIndex(), _status);
	}	

	@JSONField(serialize = false)
	@JsonIgnore()
	public String getEnable()
	{
		// Enable is held as a String rather than a Boolean, so callers compare text; this accessor
		// does no conversion.
		return (String)_getParamBufferColumnValue(FahVLASchemeEnum.Enable.getDBFieldIndex());
	}

	public void setEnable(String _enable)
	{
		_setParamBufferColumnValue(FahVLASchemeEnum.Enable.getDBFieldIndex(), _enable);
	}	

	@JSONField(serialize = false)
	@JsonIgnore()
	public Date getCreateTime()
	{
		return (Date)_getParamBufferColumnValue(FahVLASchemeEnum.CreateTime.getDBFieldIndex());
	}

	public void setCreateTime(Date _createTime)
	{
		_setParamBufferColumnValue(FahVLASchemeEnum.CreateTime.getDBFieldIndex(), _createTime);
	}	

	@JSONField(serialize = false)
	@JsonIgnore()
	public Date getModifytime()
	{
		// Spelled Modifytime here, unlike ModifyTime in the rule collection, and it must match the
		// enum constant FahVLASchemeEnum.Modifytime.
		return (Date)_getParamBufferColumnValue(FahVLASchemeEnum.Modifytime.getDBFieldIndex());
	}

	public void setModifytime(Date _modifytime)
	{
		_setParamBufferColumnValue(FahVLASchemeEnum.Modifytime.getDBFieldIndex(), _modifytime);
	}	

	@JSONField(serialize = false)
	@JsonIgnore()
	public Long getSrcUJDBId()
	{
		// Both database ids are boxed Longs, so a null slot comes back as null and needs a check
		// before unboxing.
		return (Long)_getParamBufferColumnValue(FahVLASchemeEnum.SrcUJDBId.getDBFieldIndex());
	}

	public void setSrcUJDBId(Long _srcUJDBId)
	{
		_setParamBufferColumnValue(FahVLASchemeEnum.SrcUJDBId.getDBFieldIndex(), _srcUJDBId);
	}	

	@JSONField(serialize = false)
	@JsonIgnore()
	public Long getVLAOutputDBId()
	{
		return (Long)_getParamBufferColumnValue(FahVLASchemeEnum.VLAOutputDBId.getDBFieldIndex());
	}

	public void setVLAOutputDBId(Long _vlaOutputDBId)
	{
		_setParamBufferColumnValue(FahVLASchemeEnum.VLAOutputDBId.getDBFieldIndex(), _vlaOutputDBId);
	}	

	@JSONField(serialize = false)
	@JsonIgnore()
	public String getIsExternalSystem()
	{
		return (String)_getParamBufferColumnValue(FahVLASchemeEnum.IsExternalSystem.getDBFieldIndex());
	}

	public void setIsExternalSystem(String _isexternalSystem)
	{
		_setParamBufferColumnValue(FahVLASchemeEnum.IsExternalSystem.getDBFieldIndex(), _isexternalSystem);
	}
	@JSONField(serialize = false)
	@JsonIgnore()
	public Integer getTabSupportOper()
	{
		// An Integer, unlike the String flags around it, so a caller that unboxes it into an int
		// throws NullPointerException when the slot is null.
		return (Integer)_getParamBufferColumnValue(FahVLASchemeEnum.TabSupportOper.getDBFieldIndex());
	}

	public void setTabSupportOper(Integer _tabSupportOper)
	{
		_setParamBufferColumnValue(FahVLASchemeEnum.TabSupportOper.getDBFieldIndex(), _tabSupportOper);
	}
	@JSONField(serialize = false)
	@JsonIgnore()
	public String getCreateSrcSys()
	{
		return (String)_getParamBufferColumnValue(FahVLASchemeEnum.CreateSrcSys.getDBFieldIndex());
	}

	public void setCreateSrcSys(String _createSrcSys)
	{
		_setParamBufferColumnValue(FahVLASchemeEnum.CreateSrcSys.getDBFieldIndex(), _createSrcSys);
	}
    /*
	 * 是否支持VLA定制空分录过滤
	 */
	@JSONField(serialize = false)
	@JsonIgnore()
	public String getVLASupportEmptyFilter()
	{
		// Returned as raw text, with no parsing into a boolean.
		return (String)_getParamBufferColumnValue(FahVLASchemeEnum.VLASupportEmptyFilter.getDBFieldIndex());
	}
	public void setVLASupportEmptyFilter(String _vlaSupportEmptyFilter)
	{
		// Writes the flag text unchanged; no set of allowed values is enforced here.
		_setParamBufferColumnValue(FahVLASchemeEnum.VLASupportEmptyFilter.getDBFieldIndex(), _vlaSupportEmptyFilter);
	}
}
