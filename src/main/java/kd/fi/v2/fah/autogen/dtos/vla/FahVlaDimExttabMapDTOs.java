/*
 * Typed row accessors for the t_fah_vla_dim_exttab_map table, on the same pattern. Each
 * FahVlaDimExttabMapEnum constant gives a buffer position through getDBFieldIndex, and the getter
 * or setter reads or writes that slot in the base class's parameter buffer. Rows hold the ids Id,
 * VlAModelId and SchemeId, the dimension fields DimCategory, SrcDimNum and DimDataType, a TablCol
 * string and two Integer sequence numbers. createViewDTO builds a collection over this one's
 * storage object through a private constructor, and the getters are marked to be skipped by
 * fastjson and Jackson.
 */
package kd.fi.v2.fah.autogen.dtos.vla;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import kd.fi.v2.fah.autogen.enums.vla.FahVlaDimExttabMapEnum;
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
public class FahVlaDimExttabMapDTOs extends AbstractBaseDTOCollection{

	/**
	 * Built once at class initialisation and shared by all instances; its table literal matches
	 * the one getTableName returns.
	 */
	public static final SimpleBaseDTOMeta dtoMeta = buildDtoMeta("t_fah_vla_dim_exttab_map",FahVlaDimExttabMapEnum.class);//实体定义信息

	/**
	 *
	 *
	 * 默认构造
	 *
	 */
	public FahVlaDimExttabMapDTOs(){
	}

	/**
	 * @param initialSupportRows 分配的初始化初始化大小
	 */
	public FahVlaDimExttabMapDTOs(int initialSupportRows){
		// Forwards the row-count hint to the base class unchanged.
		super(initialSupportRows);
	}

	/**
     * 仅供支持ViewDTO使用
     */
    private FahVlaDimExttabMapDTOs(IDataTableStorage srcSqlParamStorage){
    	super(srcSqlParamStorage);
    }

    /**
     * 基于当前存储构造ViewDTO
     */
    @Override
    @JSONField(serialize=false)
    @JsonIgnore
    public FahVlaDimExttabMapDTOs createViewDTO() {
    	// Passes the storage from __getSqlParmaTableStorage to the private constructor, which is
    	// reachable only from within this class.
    	return new FahVlaDimExttabMapDTOs(this.__getSqlParmaTableStorage());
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
		// The entity name is the table name without its t_ prefix.
		return "fah_vla_dim_exttab_map";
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
		return "t_fah_vla_dim_exttab_map";
	}

	/**
	 * 
	 * 得到主键字段下标列表(多个表示组合键)
	 * 
	 */
	public int[] getPKColumn(){
		// A fresh one-element array on every call. The key is the single column at position 0 as
		// defined by the enum's field indexes.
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
		// Default values for new rows come from FahVlaDimExttabMapEnum.
		return FahVlaDimExttabMapEnum.createNewRowWithDefaultValue();
	}

	/**
	 * ID
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public Long getId(){
        return (Long)_getParamBufferColumnValue(FahVlaDimExttabMapEnum.Id.getDBFieldIndex());
    }
	public void setId(Long _id){
		_setParamBufferColumnValue(FahVlaDimExttabMapEnum.Id.getDBFieldIndex(),_id);
	}

	/**
	 * VLAModelId
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public Long getVlAModelId(){
        // Cast to Long like Id and SchemeId, so a value of another type in this slot throws
        // ClassCastException.
        return (Long)_getParamBufferColumnValue(FahVlaDimExttabMapEnum.VlAModelId.getDBFieldIndex());
    }
	public void setVlAModelId(Long _vlaModelId){
		_setParamBufferColumnValue(FahVlaDimExttabMapEnum.VlAModelId.getDBFieldIndex(),_vlaModelId);
	}

	/**
	 * SchemeId
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public Long getSchemeId(){
        return (Long)_getParamBufferColumnValue(FahVlaDimExttabMapEnum.SchemeId.getDBFieldIndex());
    }
	public void setSchemeId(Long _schemeId){
		_setParamBufferColumnValue(FahVlaDimExttabMapEnum.SchemeId.getDBFieldIndex(),_schemeId);
	}

	/**
	 * DimCategory
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public String getDimCategory(){
        return (String)_getParamBufferColumnValue(FahVlaDimExttabMapEnum.DimCategory.getDBFieldIndex());
    }
	public void setDimCategory(String _dimCategory){
		_setParamBufferColumnValue(FahVlaDimExttabMapEnum.DimCategory.getDBFieldIndex(),_dimCategory);
	}

	/**
	 * SrcDimNum
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public String getSrcDimNum(){
        return (String)_getParamBufferColumnValue(FahVlaDimExttabMapEnum.SrcDimNum.getDBFieldIndex());
    }
	public void setSrcDimNum(String _srcDimNum){
		_setParamBufferColumnValue(FahVlaDimExttabMapEnum.SrcDimNum.getDBFieldIndex(),_srcDimNum);
	}

	/**
	 * DimDataType
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public String getDimDataType(){
        return (String)_getParamBufferColumnValue(FahVlaDimExttabMapEnum.DimDataType.getDBFieldIndex());
    }
	public void setDimDataType(String _dimDataType){
		_setParamBufferColumnValue(FahVlaDimExttabMapEnum.DimDataType.getDBFieldIndex(),_dimDataType);
	}

	/**
	 * TablCol
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public String getTablCol(){
        return (String)_getParamBufferColumnValue(FahVlaDimExttabMapEnum.TablCol.getDBFieldIndex());
    }
	public void setTablCol(String _tablCol){
		_setParamBufferColumnValue(FahVlaDimExttabMapEnum.TablCol.getDBFieldIndex(),_tablCol);
	}

	/**
	 * TabSeqNo
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public Integer getTabSeqNo(){
        // TabSeqNo and RegDimSeqNo are both Integers; unboxing a null slot to int throws
        // NullPointerException.
        return (Integer)_getParamBufferColumnValue(FahVlaDimExttabMapEnum.TabSeqNo.getDBFieldIndex());
    }
	public void setTabSeqNo(Integer _tabSeqNo){
		_setParamBufferColumnValue(FahVlaDimExttabMapEnum.TabSeqNo.getDBFieldIndex(),_tabSeqNo);
	}

	/**
	 * RegDimSeqNo
	 */
	@JSONField(serialize=false)
	@JsonIgnore
	public Integer getRegDimSeqNo(){
        return (Integer)_getParamBufferColumnValue(FahVlaDimExttabMapEnum.RegDimSeqNo.getDBFieldIndex());
    }
	public void setRegDimSeqNo(Integer _regDimSeqNo){
		// Each accessor finds its slot only through the enum constant, so a new column needs a
		// matching FahVlaDimExttabMapEnum constant.
		_setParamBufferColumnValue(FahVlaDimExttabMapEnum.RegDimSeqNo.getDBFieldIndex(),_regDimSeqNo);
	}

}
