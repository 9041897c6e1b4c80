/*
 * What is needed to turn a filter field into a SQL field: its value type and the base data entity
 * or assist data category it refers to.
 */
package kd.fi.v2.fah.sqlbuilder.qfilters;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;

/**
 * 过滤字段转换为SQL字段时需要的字段信息: 值类型, 以及引用的基础资料实体或辅助资料类别
 */
public interface IConvertFieldSegmentInfo {

    DataValueTypeEnum getDataType();

    /**
     * 引用的基础资料实体编码, 不是基础资料时为空
     */
    String getRefBaseProp();

    /**
     * 引用的辅助资料类别ID, 不是辅助资料时为空或0
     */
    Long getRefAssistProp();
}
