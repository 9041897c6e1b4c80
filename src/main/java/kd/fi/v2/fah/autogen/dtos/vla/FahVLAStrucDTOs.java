/*
 * Typed row accessors over a generic table-backed DTO collection for the t_fah_vla_struc table.
 * Each getter or setter looks up a FahVLAStrucEnum constant, turns it into a column position with
 * getDBFieldIndex, and reads or writes that slot in the base class's parameter buffer. Getters
 * then cast the value to the column's Java type. The static dtoMeta, the table and entity names
 * and the key column list describe the table to the base class, and createViewDTO builds a second
 * collection over this one's storage object. Every getter is marked to be skipped by fastjson and
 * Jackson, so these typed properties stay out of JSON written from this class.
 */
package kd.fi.v2.fah.autogen.dtos.vla;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

import kd.fi.v2.fah.autogen.enums.vla.FahVLAStrucEnum;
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
public class FahVLAStrucDTOs extends AbstractBaseDTOCollection{

	/**
	 * Built once, when the class is initialised, from the table name and the column enum. Every
	 * instance shares it through getDtoMeta. Its table literal is the same one getTableName
	 * returns, so the two name the same table only while both are kept alike.
	 */
	public static final SimpleBaseDTOMeta dtoMeta = buildDtoMeta("t_fah_vla_struc",FahVLAStrucEnum.class);//实体定义信息

	/**
	 *
	 *
	 * 默认构造
	 *
	 */
	public FahVLAStrucDTOs(){
	}

	/**
	 * @param initialSupportRows 分配的初始化初始化大小
	 */
	public FahVLAStrucDTOs(int initialSupportRows){
		// Forwards the row-count hint to the base class unchanged. The no-argument constructor
		// above instead calls the base's implicit no-argument constructor, so sizing is left to
		// the base.
		super(initialSupportRows);
	}

	/**
     * 仅供支持ViewDTO使用
     */
    private FahVLAStrucDTOs(IDataTableStorage srcSqlParamStorage){
    	// Being private, only code in this class can call it, and createViewDTO is its one caller
    	// here.
    	super(srcSqlParamStorage);
    }

    /**
     * 基于当前存储构造ViewDTO
     */
    @Override
    @JSONField(serialize=false)
    @JsonIgnore
    public FahVLAStrucDTOs createViewDTO() {
    	// Takes the storage object the base exposes through __getSqlParmaTableStorage and passes
    	// it to the private constructor. The view is built over that existing storage rather than
    	// over new storage sized by a row hint.
    	return new FahVLAStrucDTOs(this.__getSqlParmaTableStorage());
    }

	/**
	 *
	 * 得到实体定义信息
	 *
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public SimpleBaseDTOMeta getDtoMeta(){
		// Returns the static field, so every collection of this type reports the very same meta
		// object.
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
		// The entity name is the table name without its t_ prefix.
		return "fah_vla_struc";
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
		return "t_fah_vla_struc";
	}

	/**
	 * 
	 * 得到主键字段下标列表(多个表示组合键)
	 * 
	 */
	public int[] getPKColumn(){
		// Builds a new one-element array on every call, so a caller that changes the returned
		// array alters nothing shared. The single entry means the key is the lone column at
		// position 0.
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
		// Default values for a new row come from the column enum, so per-column defaults are
		// changed there; this method only forwards the enum's array.
		return FahVLAStrucEnum.createNewRowWithDefaultValue();
	}

	/**
	 * ID
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public Long getId(){
        // No row index is passed, so which row is read depends on the base collection's own state.
        // The cast throws ClassCastException if the slot holds some other type, such as an Integer
        // where a Long is expected. A null slot comes back as null.
        return (Long)_getParamBufferColumnValue(FahVLAStrucEnum.Id.getDBFieldIndex());
    }
	public void setId(Long _id){
		// Writes the same slot the getter reads, chosen by the same enum index. Setters carry no
		// serialization annotations, unlike the getters.
		_setParamBufferColumnValue(FahVLAStrucEnum.Id.getDBFieldIndex(),_id);
	}

	/**
	 * Number
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public String getNumber(){
        return (String)_getParamBufferColumnValue(FahVLAStrucEnum.Number.getDBFieldIndex());
    }
	public void setNumber(String _number){
		_setParamBufferColumnValue(FahVLAStrucEnum.Number.getDBFieldIndex(),_number);
	}

	/**
	 * Name
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public String getName(){
        return (String)_getParamBufferColumnValue(FahVLAStrucEnum.Name.getDBFieldIndex());
    }
	public void setName(String _name){
		_setParamBufferColumnValue(FahVLAStrucEnum.Name.getDBFieldIndex(),_name);
	}

	/**
	 * 描述
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public String getDescription(){
        return (String)_getParamBufferColumnValue(FahVLAStrucEnum.Description.getDBFieldIndex());
    }
	public void setDescription(String _description){
		_setParamBufferColumnValue(FahVLAStrucEnum.Description.getDBFieldIndex(),_description);
	}

	/**
	 * 创建人
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public Long getCreatorid(){
        return (Long)_getParamBufferColumnValue(FahVLAStrucEnum.Creatorid.getDBFieldIndex());
    }
	public void setCreatorid(Long _creatorid){
		_setParamBufferColumnValue(FahVLAStrucEnum.Creatorid.getDBFieldIndex(),_creatorid);
	}

	/**
	 * 创建日期
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public Date getCreateTime(){
        // The cast accepts any subclass of java.util.Date, such as java.sql.Timestamp, so the
        // returned object may be of that subclass.
        return (Date)_getParamBufferColumnValue(FahVLAStrucEnum.CreateTime.getDBFieldIndex());
    }
	public void setCreateTime(Date _createTime){
		_setParamBufferColumnValue(FahVLAStrucEnum.CreateTime.getDBFieldIndex(),_createTime);
	}

	/**
	 * 修改人ID
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public Long getModifierId(){
        return (Long)_getParamBufferColumnValue(FahVLAStrucEnum.ModifierId.getDBFieldIndex());
    }
	public void setModifierId(Long _modifierId){
		_setParamBufferColumnValue(FahVLAStrucEnum.ModifierId.getDBFieldIndex(),_modifierId);
	}

	/**
	 * 修改日期
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public Date getModifyTime(){
        return (Date)_getParamBufferColumnValue(FahVLAStrucEnum.ModifyTime.getDBFieldIndex());
    }
	public void setModifyTime(Date _modifyTime){
		_setParamBufferColumnValue(FahVLAStrucEnum.ModifyTime.getDBFieldIndex(),_modifyTime);
	}

	/**
	 * 启用状态
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public String getEnable(){
        // The enable state is held as a String, not a Boolean, so callers must compare string
        // values rather than test a flag.
        return (String)_getParamBufferColumnValue(FahVLAStrucEnum.Enable.getDBFieldIndex());
    }
	public void setEnable(String _enable){
		_setParamBufferColumnValue(FahVLAStrucEnum.Enable.getDBFieldIndex(),_enable);
	}

	/**
	 * 当前激活的版本
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public Integer getActiveVersion(){
        // Integer, unlike the Long id columns. Assigning the result to an int unboxes it and
        // throws NullPointerException when the slot is null.
        return (Integer)_getParamBufferColumnValue(FahVLAStrucEnum.ActiveVersion.getDBFieldIndex());
    }
	public void setActiveVersion(Integer _activeVersion){
		_setParamBufferColumnValue(FahVLAStrucEnum.ActiveVersion.getDBFieldIndex(),_activeVersion);
	}

	/**
	 * 最近一次发布状态
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public String getLastReleaseStatus(){
        return (String)_getParamBufferColumnValue(FahVLAStrucEnum.LastReleaseStatus.getDBFieldIndex());
    }
	public void setLastReleaseStatus(String _lastReleaseStatus){
		_setParamBufferColumnValue(FahVLAStrucEnum.LastReleaseStatus.getDBFieldIndex(),_lastReleaseStatus);
	}

	/**
	 * Create Scripts
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public String getCreateScripts(){
        return (String)_getParamBufferColumnValue(FahVLAStrucEnum.CreateScripts.getDBFieldIndex());
    }
	public void setCreateScripts(String _createScripts){
		_setParamBufferColumnValue(FahVLAStrucEnum.CreateScripts.getDBFieldIndex(),_createScripts);
	}

	/**
	 * SchemeId
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public Long getSchemeId(){
        return (Long)_getParamBufferColumnValue(FahVLAStrucEnum.SchemeId.getDBFieldIndex());
    }
	public void setSchemeId(Long _schemeId){
		_setParamBufferColumnValue(FahVLAStrucEnum.SchemeId.getDBFieldIndex(),_schemeId);
	}

	/**
	 * IsexternalTable
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public String getIsExternalTable(){
        // Held as a String rather than a Boolean, like Enable.
        return (String)_getParamBufferColumnValue(FahVLAStrucEnum.IsExternalTable.getDBFieldIndex());
    }
	public void setIsExternalTable(String _isexternalTable){
		_setParamBufferColumnValue(FahVLAStrucEnum.IsExternalTable.getDBFieldIndex(),_isexternalTable);
	}

	/**
	 * TabDBRouteKey
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public String getTabDBRouteKey(){
        return (String)_getParamBufferColumnValue(FahVLAStrucEnum.TabDBRouteKey.getDBFieldIndex());
    }
	public void setTabDBRouteKey(String _tabDBRouteKey){
		_setParamBufferColumnValue(FahVLAStrucEnum.TabDBRouteKey.getDBFieldIndex(),_tabDBRouteKey);
	}

	/**
	 * TabDBType
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public String getTabDBType(){
        return (String)_getParamBufferColumnValue(FahVLAStrucEnum.TabDBType.getDBFieldIndex());
    }
	public void setTabDBType(String _tabDBType){
		_setParamBufferColumnValue(FahVLAStrucEnum.TabDBType.getDBFieldIndex(),_tabDBType);
	}

	/**
	 * TabSupportOper
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public Integer getTabSupportOper(){
        // Integer-valued like ActiveVersion, with the same unboxing risk when the slot is null.
        return (Integer)_getParamBufferColumnValue(FahVLAStrucEnum.TabSupportOper.getDBFieldIndex());
    }
	public void setTabSupportOper(Integer _tabSupportOper){
		_setParamBufferColumnValue(FahVLAStrucEnum.TabSupportOper.getDBFieldIndex(),_tabSupportOper);
	}

	/**
	 * Create Source System
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public String getCreateSrcSys(){
        return (String)_getParamBufferColumnValue(FahVLAStrucEnum.CreateSrcSys.getDBFieldIndex());
    }
	public void setCreateSrcSys(String _createSrcSys){
		// Every accessor gets its position from an enum constant, so a column added to this class
		// needs a matching constant in FahVLAStrucEnum as well.
		_setParamBufferColumnValue(FahVLAStrucEnum.CreateSrcSys.getDBFieldIndex(),_createSrcSys);
	}

}
