/*
 * Turns the field names of a filter into SQL fields and gives their field information; unknown
 * fields keep their names and have no information.
 */
package kd.fi.v2.fah.sqlbuilder.qfilters;

/**
 * 过滤条件中的字段名到SQL字段的转换
 */
public interface IFilterSegmentConvertor {

    /**
     * 过滤字段(可带 .id/.number 等子属性)对应的字段信息; 不认识的字段返回null
     */
    IConvertFieldSegmentInfo getFieldSegmentInfo(String filterFieldName);

    /**
     * 过滤字段转为SQL中的字段(可带表别名), 子属性不参与转换; 不认识的字段原样返回
     */
    String convertFieldName(String filterFieldName);
}
