/*
 * Rows of dimension group values: id, number of dimensions used, and one extension column per
 * registered dimension. The target table may be set per dimension category; setting it keeps the
 * rows already held.
 */
package kd.fi.vla.fah.dto.bizdim;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import kd.fi.v2.fah.dto.AbstractBaseDTOCollection;
import kd.fi.v2.fah.meta.SimpleBaseDTOMeta;
import kd.fi.v2.fah.sqlbuilder.impl.BaseInsertSqlBuilder;
import kd.fi.v2.fah.storage.tables.IDataTableStorage;

/**
 * 维度组合值记录(id、使用的维度数及按注册顺序追加的各维度值扩展列), 写入的目标表可按维度分类指定
 */
public class FahCKDimGrpValueDTOs extends AbstractBaseDTOCollection {


    /**
     * Metadata shared by all instances, built from the two common columns for the default table
     * t_fah_dimgrp_flex.
     */
    public static final SimpleBaseDTOMeta dtoMeta = buildDtoMeta("t_fah_dimgrp_flex", FahCKDimGrpValueEnum.class);

    /**
     * Null means the default table; see getTableName.
     */
    protected String targetTableName;

    public FahCKDimGrpValueDTOs() {
        super();
    }


    public FahCKDimGrpValueDTOs(int initialSize) {
        super(initialSize);
    }

    /**
     * Private, because only createViewDTO uses it to wrap existing parameter storage.
     */
    private FahCKDimGrpValueDTOs(IDataTableStorage srcSqlParamStorage) {
        super(srcSqlParamStorage);
    }



    @JSONField(serialize=false)
    @JsonIgnore
    @Override
    public FahCKDimGrpValueDTOs createViewDTO() {
        // The view shares this DTO's parameter storage and carries over a chosen target table, so
        // its rebuilt builder inserts into the same table.
        FahCKDimGrpValueDTOs view = new FahCKDimGrpValueDTOs(__getSqlParmaTableStorage());
        if (targetTableName != null) {
            view.setTargetTableName(targetTableName);
        }
        return view;
    }


    @JSONField(serialize=false)
    @JsonIgnore
    public SimpleBaseDTOMeta getDtoMeta() {
        return dtoMeta;
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public String getEntityName() {
        return "fah_dimgrp_flex";
    }

    @JSONField(serialize=false)
    @JsonIgnore
    @Override
    public String getTableName() {
        // Falls back to t_fah_dimgrp_flex while no target table has been set.
        return targetTableName != null ? targetTableName : "t_fah_dimgrp_flex";
    }

    /**
     * 指定写入的目标表; 已有的行数据保留
     */
    public void setTargetTableName(String targetTableName) {
        this.targetTableName = targetTableName;
        // A new insert builder is created over the current storage with the new table name. The
        // field list is then rebuilt so the extension columns carry over.
        this.__sqlBuilder = new BaseInsertSqlBuilder<>(System.currentTimeMillis(), getTableName(), __getSqlParmaTableStorage());
        rebuildSqlBuilderFields();
    }


    public int[] getPKColumn() {
        // The primary key is column 0, which is fid.
        return new int[] {0};
    }


    @JSONField(serialize=false)
    @JsonIgnore
    protected Object[] createNewRowWithDefaultValue() {
        return FahCKDimGrpValueEnum.createNewRowWithDefaultValue();
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Long getId() {
        // The position comes from the enum. The value is cast to Long, so the stored value must be
        // a Long or null.
        return (Long) this._getParamBufferColumnValue(FahCKDimGrpValueEnum.Id.getDBFieldIndex());
    }

    public void setId(Long _id) {
        this._setParamBufferColumnValue(FahCKDimGrpValueEnum.Id.getDBFieldIndex(),_id);
    }

    @JSONField(serialize=false)
    @JsonIgnore
    public Integer getUsedDimCnt() {
        // The value is cast to Integer. Rows created by default hold Integer 0 in this position.
        return (Integer) this._getParamBufferColumnValue(FahCKDimGrpValueEnum.UsedDimCnt.getDBFieldIndex());
    }

    public void setUsedDimCnt(Integer _usedDimCnt) {
        this._setParamBufferColumnValue(FahCKDimGrpValueEnum.UsedDimCnt.getDBFieldIndex(),_usedDimCnt);
    }

}
