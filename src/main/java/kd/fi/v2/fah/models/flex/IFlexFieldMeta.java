/*
 * What an import needs to know of one field of a flex structure: number, name, position, table
 * column, value type, usage (mapping condition or target) and the entity, type and field it refers
 * to.
 */
package kd.fi.v2.fah.models.flex;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;

/**
 * 弹性字段元数据: what an import needs to know of one field of a flex structure.
 */
public interface IFlexFieldMeta {

    /**
     * 字段编码
     */
    String getNumber();

    /**
     * 字段名称
     */
    String getName();

    /**
     * 字段在结构中的序号
     */
    Integer getSeq();

    /**
     * 数据表中的字段名
     */
    String getDbFieldNum();

    DataValueTypeEnum getDataType();

    /**
     * 用途: MappingValueType 的编码(0 映射目标, 1 映射条件)
     */
    int getFieldUsageType();

    /**
     * 引用的实体编码(基础资料、下拉列表所在实体等)
     */
    String getRefEntity();

    /**
     * 引用类型ID(辅助资料类别、值集、科目表、核算维度等)
     */
    Long getRefTypeId();

    /**
     * 引用的实体字段(下拉列表字段)
     */
    String getRefFieldNum();
}
