/*
 * A filter field converter that converts nothing: field names are used in SQL as they are, and no
 * field information is given.
 */
package kd.fi.v2.fah.sqlbuilder.qfilters;

/**
 * 不做转换的字段转换器: 字段名原样作为SQL字段, 没有字段信息
 */
public class DummyFilterSegmentConvertor implements IFilterSegmentConvertor {

    @Override
    public IConvertFieldSegmentInfo getFieldSegmentInfo(String filterFieldName) {
        return null;
    }

    @Override
    public String convertFieldName(String filterFieldName) {
        return filterFieldName;
    }
}
