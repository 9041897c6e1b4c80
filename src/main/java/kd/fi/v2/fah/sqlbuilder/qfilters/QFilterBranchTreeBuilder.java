/*
 * Turns filter rows into a SQL condition with brackets and and/or logic; fields go through the
 * converter and values become parameters. Rows that filter base or assist data by number leave a
 * placeholder and a pre-query filter value instead of a condition.
 */
package kd.fi.v2.fah.sqlbuilder.qfilters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;

import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 过滤行(SimpleFilterRow)转为带参数的SQL条件
 */
public class QFilterBranchTreeBuilder {

    /**
     * 过滤行按括号及逻辑(0 and, 1 or)拼成SQL条件, 字段经转换器转为SQL字段, 值作为参数.
     * <p>
     * 按编码过滤基础资料或辅助资料的行(字段带 .number, 且字段信息引用了基础资料或辅助资料)不直接生成条件,
     * 而是在SQL中留下占位符, 并生成一个预查询过滤值; 其余行的参数按出现顺序交给 paramConsumer(SQL字段, 参数).
     *
     * @return key: SQL条件, value: 预查询过滤值(Key=占位符), 没有时为空Map
     */
    public static PairTuple<String, Map<String, PreQueryFilterValues>> convertSimpleFilterRowToSQL(List<SimpleFilterRow> filterRows,
                                                                                                 BiConsumer<String, List<Object>> paramConsumer,
                                                                                                 IFilterSegmentConvertor filterSegmentConvertor) {
        // Insertion order keeps the placeholders in the order they appear in the SQL, which
        // matches the order of their copyPos ranges.
        Map<String, PreQueryFilterValues> preQueryMap = new LinkedHashMap<>(4);
        // Empty input gives an empty condition and an empty map, and paramConsumer is never
        // called.
        if (filterRows == null || filterRows.isEmpty()) {
            return new PairTuple<>("", preQueryMap);
        }
        // Without a converter, names are used as they are and there is never field info, so no row
        // becomes a pre-query.
        IFilterSegmentConvertor convertor = filterSegmentConvertor == null ? new DummyFilterSegmentConvertor() : filterSegmentConvertor;
        StringBuilder sql = new StringBuilder();
        // 已交给paramConsumer的参数个数, 及上一个占位符之前的参数个数
        int paramCnt = 0;
        // lastHolderParamCnt marks where the previous placeholder's range ended, so the next range
        // starts there.
        int lastHolderParamCnt = 0;
        for (int i = 0; i < filterRows.size(); i++) {
            SimpleFilterRow row = filterRows.get(i);
            if (i > 0) {
                // The previous row's logic joins it to this row; anything other than "1", null
                // included, means and.
                sql.append("1".equals(filterRows.get(i - 1).getLogic()) ? " or " : " and ");
            }
            // Brackets are trimmed before they are appended.
            appendNotNull(sql, row.getLeftBracket());
            String fieldName = row.getFieldName();
            String sqlField = convertor.convertFieldName(fieldName);
            // Lowercased and trimmed so the switch cases match, e.g. " IN " gives "in"; a null
            // compare type means "=".
            String compareType = row.getCompareType() == null ? "=" : row.getCompareType().trim().toLowerCase(Locale.ROOT);
            List<Object> values = getValues(row);
            IConvertFieldSegmentInfo fieldInfo;
            // A pre-query needs all four: a field ending in .number in any case, field info from
            // the converter, a reference to base or assist data, and one of =, !=, <>, in, not in.
            if (isNumberFilter(fieldName) && (fieldInfo = convertor.getFieldSegmentInfo(fieldName)) != null
                    && isRefField(fieldInfo) && isInCompare(compareType)) {
                // Numbered from the map size, so one call gives $PreQuery_1$, $PreQuery_2$ and so
                // on, each unique.
                String holder = "$PreQuery_" + (preQueryMap.size() + 1) + "$";
                // When both are set, the base data entity wins, and the assist type id is passed
                // only if the entity number is blank.
                PreQueryFilterValues preQuery = new PreQueryFilterValues(holder, sqlField, compareType,
                        StringUtils.isBlank(fieldInfo.getRefBaseProp()) ? null : fieldInfo.getRefBaseProp(),
                        StringUtils.isBlank(fieldInfo.getRefBaseProp()) ? fieldInfo.getRefAssistProp() : null,
                        values.toArray());
                // The range covers the parameters emitted since the previous placeholder. For a=?,
                // X.number in …, b in (?,?), Y.number = …, the ranges are [0,1] and then [1,3].
                preQuery.setCopyPos(new int[]{lastHolderParamCnt, paramCnt});
                lastHolderParamCnt = paramCnt;
                preQueryMap.put(holder, preQuery);
                sql.append(holder);
            } else {
                // Only rows that are not pre-queries add to the parameter count.
                paramCnt += appendSegment(sql, sqlField, compareType, values, paramConsumer);
            }
            appendNotNull(sql, row.getRightBracket());
        }
        return new PairTuple<>(sql.toString(), preQueryMap);
    }

    /**
     * 生成一行的条件, 返回使用的参数个数
     */
    protected static int appendSegment(StringBuilder sql, String sqlField, String compareType, List<Object> values,
                                       BiConsumer<String, List<Object>> paramConsumer) {
        // compareType arrives lowercased and trimmed from the caller, so only these exact
        // spellings match.
        switch (compareType) {
            case "is null":
            case "is not null":
                sql.append(sqlField).append(' ').append(compareType);
                return 0;
            case "in":
            case "not in": {
                // An empty in list gives 1=0 and an empty not in list gives 1=1, with no field and
                // no parameters.
                if (values.isEmpty()) {
                    sql.append("in".equals(compareType) ? "1=0" : "1=1");
                    return 0;
                }
                // One ? per value, e.g. three values give in (?,?,?).
                sql.append(sqlField).append(' ').append(compareType).append(' ').append(FahQFilterBuilder.buildSQLParamHolder(values.size()));
                break;
            }
            case "=":
            case "!=":
            case "<>":
            case ">":
            case ">=":
            case "<":
            case "<=":
            case "like":
            case "not like": {
                sql.append(sqlField).append(' ').append(compareType).append(" ?");
                // Only the first value is bound and any others are ignored; with no values a
                // single null parameter is bound, so the count returned is 1.
                values = values.isEmpty() ? Collections.singletonList(null) : values.subList(0, 1);
                break;
            }
            default:
                // Any other compare type, such as between, throws here.
                throw new IllegalArgumentException("Not supported compare type: " + compareType + " of field " + sqlField);
        }
        // With a null consumer the SQL is still built and the count is still returned.
        if (paramConsumer != null) {
            // Copied so the consumer gets its own list, not a subList view of values.
            paramConsumer.accept(sqlField, new ArrayList<>(values));
        }
        return values.size();
    }

    /**
     * Values are flattened: a FilterValue holding a Collection or an array is expanded in place,
     * so [1, [2,3]] gives [1,2,3], and a null FilterValue adds a null.
     */
    protected static List<Object> getValues(SimpleFilterRow row) {
        List<Object> values = new ArrayList<>(row.getValue() == null ? 0 : row.getValue().size());
        if (row.getValue() != null) {
            for (FilterValue value : row.getValue()) {
                Object val = value == null ? null : value.getValue();
                if (val instanceof Collection) {
                    values.addAll((Collection<?>) val);
                } else if (val instanceof Object[]) {
                    for (Object item : (Object[]) val) {
                        values.add(item);
                    }
                } else {
                    values.add(val);
                }
            }
        }
        return values;
    }

    protected static boolean isNumberFilter(String fieldName) {
        // The check ignores case, so "org.Number" counts as a number filter.
        return fieldName != null && fieldName.toLowerCase(Locale.ROOT).endsWith(".number");
    }

    protected static boolean isRefField(IConvertFieldSegmentInfo fieldInfo) {
        // A field counts as a reference if it has a non-blank base data entity, or an assist type
        // id that is neither null nor 0.
        return !StringUtils.isBlank(fieldInfo.getRefBaseProp()) || (fieldInfo.getRefAssistProp() != null && fieldInfo.getRefAssistProp() != 0L);
    }

    /**
     * Expects a compare type that is already lowercased and trimmed.
     */
    protected static boolean isInCompare(String compareType) {
        switch (compareType) {
            case "=":
            case "!=":
            case "<>":
            case "in":
            case "not in":
                return true;
            default:
                return false;
        }
    }

    private static void appendNotNull(StringBuilder sb, String str) {
        if (str != null) {
            sb.append(str.trim());
        }
    }
}
