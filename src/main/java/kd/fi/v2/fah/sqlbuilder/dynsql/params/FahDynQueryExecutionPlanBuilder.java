/*
 * Gathers the query fields and filters of a dynamic query, by table prefix. A field is registered
 * once per table and output alias; filter values are converted to the target type when added,
 * element by element for collections.
 */
package kd.fi.v2.fah.sqlbuilder.dynsql.params;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;

/**
 * 动态查询执行计划的组装: 按表(前缀)收集查询字段和过滤条件.
 * <p>
 * 同一表的同一输出别名只登记一次; 过滤值在登记时转换为目标类型(in/not in 时逐个转换).
 */
public class FahDynQueryExecutionPlanBuilder {

    /**
     * Key=表前缀.输出别名
     */
    protected final Map<String, FahDynQueryFieldInfo> queryFields = new LinkedHashMap<>(16);

    /**
     * Kept in the order added; unlike query fields, duplicates are not merged.
     */
    protected final List<FilterInfo> filters = new ArrayList<>(8);

    /**
     * 添加查询字段, 输出别名即字段名
     */
    public FahDynQueryFieldInfo addQueryField(String fieldPrefix, String fieldName, DataValueTypeEnum dataType, boolean asGroupBy) {
        return addQueryField(fieldPrefix, fieldName, dataType, fieldName, asGroupBy);
    }

    /**
     * 添加查询字段; 已登记过的(同表同别名)直接返回原字段
     */
    public FahDynQueryFieldInfo addQueryField(String fieldPrefix, String fieldName, DataValueTypeEnum dataType, String alias, boolean asGroupBy) {
        // The field info is built first so its alias (the field name when the alias is null or
        // blank) forms the key. computeIfAbsent keeps the first entry, so a repeat with a
        // different type or asGroupBy still returns the original, e.g. ("t", "famount", ..., true)
        // then ("t", "famount", ..., false) returns the first.
        FahDynQueryFieldInfo fieldInfo = new FahDynQueryFieldInfo(fieldPrefix, fieldName, dataType, alias, asGroupBy);
        return queryFields.computeIfAbsent(fieldPrefix + "." + fieldInfo.getAlias(), k -> fieldInfo);
    }

    /**
     * 添加过滤条件
     *
     * @param fieldPrefix 表前缀
     * @param fieldName   字段名
     * @param compareType 比较符, 如 = / in / &lt;=
     * @param value       过滤值, in/not in 时为集合
     * @param targetType  过滤值的目标类型
     * @param pushDown    是否下推到取数表的查询中
     */
    public FilterInfo addFilter(String fieldPrefix, String fieldName, String compareType, Object value,
                                ObjectConverterFactory.CommonDataTypeEnums targetType, Boolean pushDown) {
        Object filterValue = value;
        // No conversion when targetType or value is null. A collection is converted element by
        // element into a new ArrayList in iteration order, so a Set arrives as a List.
        if (targetType != null && value != null) {
            if (value instanceof Collection) {
                List<Object> values = new ArrayList<>(((Collection<?>) value).size());
                for (Object item : (Collection<?>) value) {
                    values.add(targetType.convert(item));
                }
                filterValue = values;
            } else {
                filterValue = targetType.convert(value);
            }
        }
        // A null pushDown counts as false.
        FilterInfo filter = new FilterInfo(fieldPrefix, fieldName, compareType, filterValue, Boolean.TRUE.equals(pushDown));
        filters.add(filter);
        return filter;
    }

    public List<FahDynQueryFieldInfo> getQueryFields() {
        // A copy in registration order; changing it does not affect the builder.
        return new ArrayList<>(queryFields.values());
    }

    public List<FilterInfo> getFilters() {
        // A read-only view that still shows filters added later.
        return Collections.unmodifiableList(filters);
    }

    /**
     * 一个过滤条件
     */
    public static class FilterInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        protected final String fieldPrefix;

        protected final String fieldName;

        protected final String compareType;

        protected final Object value;

        protected final boolean pushDown;

        public FilterInfo(String fieldPrefix, String fieldName, String compareType, Object value, boolean pushDown) {
            this.fieldPrefix = fieldPrefix;
            this.fieldName = fieldName;
            this.compareType = compareType;
            this.value = value;
            this.pushDown = pushDown;
        }

        public String getFieldPrefix() {
            return fieldPrefix;
        }

        public String getFieldName() {
            return fieldName;
        }

        public String getCompareType() {
            return compareType;
        }

        public Object getValue() {
            return value;
        }

        public boolean isPushDown() {
            return pushDown;
        }

        @Override
        public String toString() {
            // Omits the prefix and its dot when the prefix is null, e.g. "fid in [1, 2]".
            return (fieldPrefix == null ? "" : fieldPrefix + ".") + fieldName + " " + compareType + " " + value;
        }
    }
}
