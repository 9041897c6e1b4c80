/*
 * Typed row accessors for the t_fah_vla_struc_en table, built on the same pattern. Each accessor
 * maps a FahVLAStrucEnEnum constant to a buffer position through getDBFieldIndex, then reads or
 * writes that slot in the base class's parameter buffer. The table holds both EntryId and Id as
 * Long columns, plus columns such as DataType, FieldLength, Precision and FieldValueStoreMode.
 * dtoMeta, the names and the key list describe the table to the base class, and createViewDTO
 * passes this collection's storage to a private constructor. All getters are marked to be skipped
 * by fastjson and Jackson.
 */
package kd.fi.v2.fah.autogen.dtos.vla;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import kd.fi.v2.fah.autogen.enums.vla.FahVLAStrucEnEnum;
import kd.fi.v2.fah.dto.AbstractBaseDTOCollection;
import kd.fi.v2.fah.meta.SimpleBaseDTOMeta;
import kd.fi.v2.fah.storage.tables.IDataTableStorage;

/**
*
*
*实体对象集合，可按initialSupportRows分配初始行数
*
*
*
*
*
*/
@SuppressWarnings("serial")
public class FahVLAStrucEnDTOs extends AbstractBaseDTOCollection{

	/**
	 * Built once at class initialisation from the _en table name and FahVLAStrucEnEnum. It
	 * therefore differs from FahVLAStrucDTOs.dtoMeta in both table and enum, even though several
	 * accessor names match.
	 */
	public static final SimpleBaseDTOMeta dtoMeta = buildDtoMeta("t_fah_vla_struc_en",FahVLAStrucEnEnum.class);//实体定义信息

	/**
	 *
	 *
	 * 默认构造
	 *
	 */
	public FahVLAStrucEnDTOs(){
	}

	/**
	 * @param initialSupportRows 分配的初始化初始化大小
	 */
	public FahVLAStrucEnDTOs(int initialSupportRows){
		// Forwards the row-count hint to the base class unchanged.
		super(initialSupportRows);
	}

	/**
     * 仅供支持ViewDTO使用
     */
    private FahVLAStrucEnDTOs(IDataTableStorage srcSqlParamStorage){
    	// Private, so only this class can build an instance over existing storage, and
    	// createViewDTO is its one caller.
    	super(srcSqlParamStorage);
    }

    /**
     * 基于当前存储构造ViewDTO
     */
    @Override
    @JSONField(serialize=false)
    @JsonIgnore
    public FahVLAStrucEnDTOs createViewDTO() {
    	// Passes the storage returned by __getSqlParmaTableStorage to the private constructor, so
    	// the view is built over that object instead of over new, hint-sized storage.
    	return new FahVLAStrucEnDTOs(this.__getSqlParmaTableStorage());
    }

	/**
	 *
	 * 得到实体定义信息
	 *
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public SimpleBaseDTOMeta getDtoMeta(){
		return dtoMeta;
	}

	/**
	 *
	 * 得到实体名
	 *
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public String getEntityName() {
		// The entity name is the table name without the t_ prefix, and both end in _en.
		return "fah_vla_struc_en";
	}

	/**
	 *
	 * 得到数据库表名
	 *
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	@Override
	public String getTableName() {
		return "t_fah_vla_struc_en";
	}

	/**
	 * 
	 * 得到主键字段下标列表(多个表示组合键)
	 * 
	 */
	public int[] getPKColumn(){
		// A new array is built on each call. Which of EntryId and Id sits at position 0 is fixed
		// by FahVLAStrucEnEnum's field indexes, not by the order of the accessors in this class.
		return new int[]{ 0 };
	}

	/**
	 * 
	 * 按默认值给新行赋值
	 * 
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	protected Object[] createNewRowWithDefaultValue(){
		// Row defaults live in FahVLAStrucEnEnum; this method only forwards its array.
		return FahVLAStrucEnEnum.createNewRowWithDefaultValue();
	}

	/**
	 * EntryID
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public Long getEntryId(){
        // EntryId has its own slot, separate from Id, though both are cast to Long. A null slot is
        // returned as null, and unboxing it to long throws NullPointerException.
        return (Long)_getParamBufferColumnValue(FahVLAStrucEnEnum.EntryId.getDBFieldIndex());
    }
	public void setEntryId(Long _entryId){
		_setParamBufferColumnValue(FahVLAStrucEnEnum.EntryId.getDBFieldIndex(),_entryId);
	}

	/**
	 * ID
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public Long getId(){
        // Reads a different slot from EntryId, so setting one never changes the other.
        return (Long)_getParamBufferColumnValue(FahVLAStrucEnEnum.Id.getDBFieldIndex());
    }
	public void setId(Long _id){
		_setParamBufferColumnValue(FahVLAStrucEnEnum.Id.getDBFieldIndex(),_id);
	}

	/**
	 * Number
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public String getNumber(){
        return (String)_getParamBufferColumnValue(FahVLAStrucEnEnum.Number.getDBFieldIndex());
    }
	public void setNumber(String _number){
		_setParamBufferColumnValue(FahVLAStrucEnEnum.Number.getDBFieldIndex(),_number);
	}

	/**
	 * Name
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public String getName(){
        return (String)_getParamBufferColumnValue(FahVLAStrucEnEnum.Name.getDBFieldIndex());
    }
	public void setName(String _name){
		_setParamBufferColumnValue(FahVLAStrucEnEnum.Name.getDBFieldIndex(),_name);
	}

	/**
	 * Description
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public String getDescription(){
        return (String)_getParamBufferColumnValue(FahVLAStrucEnEnum.Description.getDBFieldIndex());
    }
	public void setDescription(String _description){
		_setParamBufferColumnValue(FahVLAStrucEnEnum.Description.getDBFieldIndex(),_description);
	}

	/**
	 * Seq
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public Integer getSeq(){
        // Integer-valued, so code that unboxes Seq must handle a null slot first.
        return (Integer)_getParamBufferColumnValue(FahVLAStrucEnEnum.Seq.getDBFieldIndex());
    }
	public void setSeq(Integer _seq){
		_setParamBufferColumnValue(FahVLAStrucEnEnum.Seq.getDBFieldIndex(),_seq);
	}

	/**
	 * RefSrcFieldID
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public Long getRefSrcFieldId(){
        // Cast to Long; a value of any other type in this slot makes the getter throw
        // ClassCastException.
        return (Long)_getParamBufferColumnValue(FahVLAStrucEnEnum.RefSrcFieldId.getDBFieldIndex());
    }
	public void setRefSrcFieldId(Long _refSrcFieldId){
		_setParamBufferColumnValue(FahVLAStrucEnEnum.RefSrcFieldId.getDBFieldIndex(),_refSrcFieldId);
	}

	/**
	 * DimCategory
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public String getDimCategory(){
        return (String)_getParamBufferColumnValue(FahVLAStrucEnEnum.DimCategory.getDBFieldIndex());
    }
	public void setDimCategory(String _dimCategory){
		_setParamBufferColumnValue(FahVLAStrucEnEnum.DimCategory.getDBFieldIndex(),_dimCategory);
	}

	/**
	 * FieldSrcType
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public String getFieldSrcType(){
        return (String)_getParamBufferColumnValue(FahVLAStrucEnEnum.FieldSrcType.getDBFieldIndex());
    }
	public void setFieldSrcType(String _fieldSrcType){
		_setParamBufferColumnValue(FahVLAStrucEnEnum.FieldSrcType.getDBFieldIndex(),_fieldSrcType);
	}

	/**
	 * FieldDimType
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public String getFieldDimType(){
        return (String)_getParamBufferColumnValue(FahVLAStrucEnEnum.FieldDimType.getDBFieldIndex());
    }
	public void setFieldDimType(String _fieldDimType){
		_setParamBufferColumnValue(FahVLAStrucEnEnum.FieldDimType.getDBFieldIndex(),_fieldDimType);
	}

	/**
	 * DataType
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public String getDataType(){
        return (String)_getParamBufferColumnValue(FahVLAStrucEnEnum.DataType.getDBFieldIndex());
    }
	public void setDataType(String _dataType){
		_setParamBufferColumnValue(FahVLAStrucEnEnum.DataType.getDBFieldIndex(),_dataType);
	}

	/**
	 * FieldLength
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public Integer getFieldLength(){
        // FieldLength and Precision below are both Integers, so unboxing either to int fails with
        // NullPointerException when the slot is null.
        return (Integer)_getParamBufferColumnValue(FahVLAStrucEnEnum.FieldLength.getDBFieldIndex());
    }
	public void setFieldLength(Integer _fieldLength){
		_setParamBufferColumnValue(FahVLAStrucEnEnum.FieldLength.getDBFieldIndex(),_fieldLength);
	}

	/**
	 * Precision
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public Integer getPrecision(){
        return (Integer)_getParamBufferColumnValue(FahVLAStrucEnEnum.Precision.getDBFieldIndex());
    }
	public void setPrecision(Integer _precision){
		_setParamBufferColumnValue(FahVLAStrucEnEnum.Precision.getDBFieldIndex(),_precision);
	}

	/**
	 * RefBaseProp
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public String getRefBaseProp(){
        return (String)_getParamBufferColumnValue(FahVLAStrucEnEnum.RefBaseProp.getDBFieldIndex());
    }
	public void setRefBaseProp(String _refBaseProp){
		_setParamBufferColumnValue(FahVLAStrucEnEnum.RefBaseProp.getDBFieldIndex(),_refBaseProp);
	}

	/**
	 * RefAssitProp
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public Long getRefAssitProp(){
        // RefAssitProp is a Long while RefBaseProp above is a String. Storing a String in this
        // slot makes the getter throw ClassCastException.
        return (Long)_getParamBufferColumnValue(FahVLAStrucEnEnum.RefAssitProp.getDBFieldIndex());
    }
	public void setRefAssitProp(Long _refAssitProp){
		_setParamBufferColumnValue(FahVLAStrucEnEnum.RefAssitProp.getDBFieldIndex(),_refAssitProp);
	}

	/**
	 * FieldValueStoreMode
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public String getFieldValueStoreMode(){
        return (String)_getParamBufferColumnValue(FahVLAStrucEnEnum.FieldValueStoreMode.getDBFieldIndex());
    }
	public void setFieldValueStoreMode(String _fieldValueStoreMode){
		// A column added here needs its own FahVLAStrucEnEnum constant, because every accessor
		// resolves its slot through getDBFieldIndex.
		_setParamBufferColumnValue(FahVLAStrucEnEnum.FieldValueStoreMode.getDBFieldIndex(),_fieldValueStoreMode);
	}

}
