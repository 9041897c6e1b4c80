/*
 * Gives typed access to rows of the t_fah_vla_model_rule table, stored in the storage that the
 * inherited AbstractBaseDTOCollection manages. Each getter or setter maps a property to a column
 * index taken from FahVLAModelRuleEnum, then reads or writes that slot of the current parameter
 * buffer. The enum alone therefore fixes the column layout and the slot order of new rows. The
 * shared static meta, the table and entity names and the key index tell the base class how to lay
 * out and persist rows. createViewDTO returns a second collection over the base class's SQL
 * parameter table storage.
 */
package kd.fi.v2.fah.autogen.dtos.vla;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

import kd.fi.v2.fah.autogen.enums.vla.FahVLAModelRuleEnum;
import kd.fi.v2.fah.dto.AbstractBaseDTOCollection;
import kd.fi.v2.fah.meta.SimpleBaseDTOMeta;
import kd.fi.v2.fah.storage.tables.IDataTableStorage;

/***
*@table t_fah_vla_model_rule 
*/
public class FahVLAModelRuleDTOs extends AbstractBaseDTOCollection 
{
	/**
	 * Built once when the class loads, from the table name and the enum class, and shared by every
	 * instance through getDtoMeta. The table literal here must stay equal to the one getTableName
	 * returns.
	 */
	public static final SimpleBaseDTOMeta dtoMeta = buildDtoMeta("t_fah_vla_model_rule",FahVLAModelRuleEnum.class);
	
	public FahVLAModelRuleDTOs()
	{
		super();
	}
	
	public FahVLAModelRuleDTOs(int defaultRowsCount)
	{
		super(defaultRowsCount);
	}
	
	/**
	 * Private, so only createViewDTO can hand an existing storage to a new instance; outside
	 * callers use the public constructors, which take no storage.
	 */
	private FahVLAModelRuleDTOs(IDataTableStorage dataTableStorage)
	{
		super(dataTableStorage);
	}
	
	@Override
	@JSONField(serialize = false)
	@JsonIgnore()
	public FahVLAModelRuleDTOs createViewDTO()
	{
		// Builds a collection of the same type over whatever storage __getSqlParmaTableStorage
		// returns, so the view keeps the FahVLAModelRuleEnum column layout.
		return new FahVLAModelRuleDTOs(__getSqlParmaTableStorage());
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
		// The entity name is the table name without its leading t_ prefix, so both literals must
		// change together if the table is renamed.
		return "fah_vla_model_rule";
	}
	
	@Override
	@JSONField(serialize = false)
	@JsonIgnore()
	public String getTableName()
	{
		return "t_fah_vla_model_rule";
	}
	
	public int[] getPKColumn() 
	{
		// A new one-element array on every call, so a caller that changes it cannot alter the key
		// that others see; the key is the single column at index 0 of the row layout.
		return new int[]{0};
	}
	
    @JSONField(serialize = false)
    @JsonIgnore()
    protected Object[] createNewRowWithDefaultValue()
    {
    	// Rows come from the enum, so their length and slot order match the getDBFieldIndex values
    	// that the accessors below use.
    	return FahVLAModelRuleEnum.createNewRowWithDefaultValue();
    }
    
	@JSONField(serialize = false)
	@JsonIgnore()
	public Long getEntryId()
	{
		// Every getter reads the slot at the enum's field index from the parameter buffer and
		// casts it. A null slot returns null; a value of another type throws ClassCastException.
		return (Long)_getParamBufferColumnValue(FahVLAModelRuleEnum.EntryId.getDBFieldIndex());
	}

	public void setEntryId(Long _entryId)
	{
		// Each setter writes straight into the same slot with no checks in this class, so null is
		// stored as given.
		_setParamBufferColumnValue(FahVLAModelRuleEnum.EntryId.getDBFieldIndex(), _entryId);
	}	

	@JSONField(serialize = false)
	@JsonIgnore()
	public Long getId()
	{
		return (Long)_getParamBufferColumnValue(FahVLAModelRuleEnum.Id.getDBFieldIndex());
	}

	public void setId(Long _id)
	{
		_setParamBufferColumnValue(FahVLAModelRuleEnum.Id.getDBFieldIndex(), _id);
	}	

	@JSONField(serialize = false)
	@JsonIgnore()
	public String getRuleType()
	{
		return (String)_getParamBufferColumnValue(FahVLAModelRuleEnum.RuleType.getDBFieldIndex());
	}

	public void setRuleType(String _ruleType)
	{
		_setParamBufferColumnValue(FahVLAModelRuleEnum.RuleType.getDBFieldIndex(), _ruleType);
	}	

	@JSONField(serialize = false)
	@JsonIgnore()
	public Integer getSeqNo()
	{
		// Returned as a boxed Integer, so a caller that unboxes a null sequence number into an int
		// gets a NullPointerException.
		return (Integer)_getParamBufferColumnValue(FahVLAModelRuleEnum.SeqNo.getDBFieldIndex());
	}

	public void setSeqNo(Integer _seqNo)
	{
		_setParamBufferColumnValue(FahVLAModelRuleEnum.SeqNo.getDBFieldIndex(), _seqNo);
	}	

	@JSONField(serialize = false)
	@JsonIgnore()
	public String getRefSrcFieldNum()
	{
		return (String)_getParamBufferColumnValue(FahVLAModelRuleEnum.RefSrcFieldNum.getDBFieldIndex());
	}

	public void setRefSrcFieldNum(String _refSrcFieldNum)
	{
		_setParamBufferColumnValue(FahVLAModelRuleEnum.RefSrcFieldNum.getDBFieldIndex(), _refSrcFieldNum);
	}	

	@JSONField(serialize = false)
	@JsonIgnore()
	public Long getRefSrcFieldId()
	{
		return (Long)_getParamBufferColumnValue(FahVLAModelRuleEnum.RefSrcFieldId.getDBFieldIndex());
	}

	public void setRefSrcFieldId(Long _refSrcFieldId)
	{
		_setParamBufferColumnValue(FahVLAModelRuleEnum.RefSrcFieldId.getDBFieldIndex(), _refSrcFieldId);
	}	

	@JSONField(serialize = false)
	@JsonIgnore()
	public String getTransDirection()
	{
		return (String)_getParamBufferColumnValue(FahVLAModelRuleEnum.TransDirection.getDBFieldIndex());
	}

	public void setTransDirection(String _transDirection)
	{
		_setParamBufferColumnValue(FahVLAModelRuleEnum.TransDirection.getDBFieldIndex(), _transDirection);
	}	

	@JSONField(serialize = false)
	@JsonIgnore()
	public String getExpression()
	{
		return (String)_getParamBufferColumnValue(FahVLAModelRuleEnum.Expression.getDBFieldIndex());
	}

	public void setExpression(String _expression)
	{
		_setParamBufferColumnValue(FahVLAModelRuleEnum.Expression.getDBFieldIndex(), _expression);
	}

	@JSONField(serialize = false)
	@JsonIgnore()
	public String getExpressionDesc()
	{
		return (String)_getParamBufferColumnValue(FahVLAModelRuleEnum.ExpressionDesc.getDBFieldIndex());
	}

	public void setExpressionDesc(String _expressionDesc)
	{
		_setParamBufferColumnValue(FahVLAModelRuleEnum.ExpressionDesc.getDBFieldIndex(), _expressionDesc);
	}

	@JSONField(serialize = false)
	@JsonIgnore()
	public Long getRefCalcRuleId()
	{
		return (Long)_getParamBufferColumnValue(FahVLAModelRuleEnum.RefCalcRuleId.getDBFieldIndex());
	}

	public void setRefCalcRuleId(Long _refCalcRuleId)
	{
		_setParamBufferColumnValue(FahVLAModelRuleEnum.RefCalcRuleId.getDBFieldIndex(), _refCalcRuleId);
	}

	@JSONField(serialize = false)
	@JsonIgnore()
	public String getBanlanceName()
	{
		return (String)_getParamBufferColumnValue(FahVLAModelRuleEnum.BanlanceName.getDBFieldIndex());
	}

	public void setBanlanceName(String _banlanceName)
	{
		_setParamBufferColumnValue(FahVLAModelRuleEnum.BanlanceName.getDBFieldIndex(), _banlanceName);
	}	

	@JSONField(serialize = false)
	@JsonIgnore()
	public Integer getActiveVersion()
	{
		return (Integer)_getParamBufferColumnValue(FahVLAModelRuleEnum.ActiveVersion.getDBFieldIndex());
	}

	public void setActiveVersion(Integer _activeVersion)
	{
		_setParamBufferColumnValue(FahVLAModelRuleEnum.ActiveVersion.getDBFieldIndex(), _activeVersion);
	}	

	@JSONField(serialize = false)
	@JsonIgnore()
	public Date getCreateTime()
	{
		// The cast accepts any java.util.Date, including subclasses such as java.sql.Timestamp,
		// and returns it without conversion.
		return (Date)_getParamBufferColumnValue(FahVLAModelRuleEnum.CreateTime.getDBFieldIndex());
	}

	public void setCreateTime(Date _createTime)
	{
		_setParamBufferColumnValue(FahVLAModelRuleEnum.CreateTime.getDBFieldIndex(), _createTime);
	}	

	@JSONField(serialize = false)
	@JsonIgnore()
	public Long getCreatorId()
	{
		return (Long)_getParamBufferColumnValue(FahVLAModelRuleEnum.CreatorId.getDBFieldIndex());
	}

	public void setCreatorId(Long _creatorId)
	{
		_setParamBufferColumnValue(FahVLAModelRuleEnum.CreatorId.getDBFieldIndex(), _creatorId);
	}	

	@JSONField(serialize = false)
	@JsonIgnore()
	public Date getModifyTime()
	{
		return (Date)_getParamBufferColumnValue(FahVLAModelRuleEnum.ModifyTime.getDBFieldIndex());
	}

	public void setModifyTime(Date _modifyTime)
	{
		_setParamBufferColumnValue(FahVLAModelRuleEnum.ModifyTime.getDBFieldIndex(), _modifyTime);
	}	

	@JSONField(serialize = false)
	@JsonIgnore()
	public Long getModifierId()
	{
		return (Long)_getParamBufferColumnValue(FahVLAModelRuleEnum.ModifierId.getDBFieldIndex());
	}

	public void setModifierId(Long _modifierId)
	{
		_setParamBufferColumnValue(FahVLAModelRuleEnum.ModifierId.getDBFieldIndex(), _modifierId);
	}	
}
