/*
 * A filter given by base data or assist data numbers that must be turned into ids before the query
 * runs: it holds the placeholder left in the SQL, the field, the compare type and the numbers. With
 * the looked-up ids it builds an in or not in segment; with no ids a positive filter gives 1=0 and
 * a negative one 1=1.
 */
package kd.fi.v2.fah.sqlbuilder.qfilters;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;

import kd.fi.bd.model.common.PairTuple;

/**
 * 需要预查询的过滤值: 过滤条件按基础资料(或辅助资料)编码给出, 执行前先把编码查成ID, 再替换SQL中的占位符.
 * <p>
 * SQL文本中以 preQueryStringHolder 占位; copyPos 记录原SQL参数中排在占位符之前、尚未复制的参数区间 [起, 止).
 */
public class PreQueryFilterValues implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * SQL文本中的占位符
     */
    protected String preQueryStringHolder;
    /**
     * SQL中的字段(可带表别名)
     */
    protected String sqlField;
    /**
     * 比较符: in / not in / = / != / &lt;&gt;
     */
    protected String compareType;
    /**
     * 基础资料实体编码
     */
    protected String entityNumber;
    /**
     * 辅助资料类别ID
     */
    protected Long assistantTypeId;
    /**
     * 过滤值(编码)
     */
    protected Object[] sqlParams;
    /**
     * 原SQL参数中排在占位符之前的区间 [起, 止)
     */
    protected int[] copyPos;
    /**
     * 预查询结果直接写入SQL文本, 而不是作为参数
     */
    protected boolean directWriteParamToSql;
    /**
     * 作为查询字段使用时的输出别名
     */
    protected String outputAlias;

    /**
     * Leaves every field null, copyPos null and directWriteParamToSql false; the setters fill them
     * in.
     */
    public PreQueryFilterValues() {
    }

    /**
     * copyPos, directWriteParamToSql and outputAlias are not set here; QFilterBranchTreeBuilder
     * sets copyPos right after constructing.
     */
    public PreQueryFilterValues(String preQueryStringHolder, String sqlField, String compareType, String entityNumber,
                                Long assistantTypeId, Object[] sqlParams) {
        this.preQueryStringHolder = preQueryStringHolder;
        this.sqlField = sqlField;
        this.compareType = compareType;
        this.entityNumber = entityNumber;
        this.assistantTypeId = assistantTypeId;
        this.sqlParams = sqlParams;
    }

    /**
     * 把过滤值交给收集函数, 参数为 (实体编码, 辅助资料类别ID) 及过滤值; 返回过滤值个数
     */
    public int collectPreQueryFilterValue(BiConsumer<PairTuple<String, Long>, Collection<Object>> collectionFunc) {
        // With no collector or no values nothing is collected and 0 is returned, so callers that
        // sum the counts can skip empty filters.
        if (collectionFunc == null || sqlParams == null || sqlParams.length == 0) {
            return 0;
        }
        // The key pairs the entity number with the assistant type id; QFilterBranchTreeBuilder
        // fills only one of them. Arrays.asList is a fixed-size view backed by sqlParams, so the
        // collector sees the array itself, not a copy.
        collectionFunc.accept(new PairTuple<>(entityNumber, assistantTypeId), Arrays.asList(sqlParams));
        return sqlParams.length;
    }

    /**
     * 用预查询结果生成过滤片段, 如 flex.fdim3 in (?,?); 直接写入时为 flex.fdim3 in (101,102).
     * 没有结果时, 肯定条件得到 1=0, 否定条件得到 1=1.
     */
    public String buildFilterSegment(List<?> preQueryResult, boolean directWriteParamToSql) {
        boolean negative = isNegative();
        // With no ids, a positive filter can match nothing, giving 1=0, and a negative one
        // excludes nothing, giving 1=1.
        if (preQueryResult == null || preQueryResult.isEmpty()) {
            return negative ? "1=1" : "1=0";
        }
        StringBuilder sb = new StringBuilder();
        // Both = and in become in, and !=, <> and not in become not in, because the result list
        // can hold several ids for one filter.
        sb.append(sqlField).append(negative ? " not in (" : " in (");
        for (int i = 0; i < preQueryResult.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            // The method parameter decides here; the field of the same name is not read.
            if (directWriteParamToSql) {
                Object value = preQueryResult.get(i);
                // Numbers are written as they are; other values are quoted with inner single
                // quotes doubled, so O'K becomes 'O''K'. In the ? form the caller must bind the
                // result values in the same order.
                if (value instanceof Number) {
                    sb.append(value);
                } else {
                    sb.append('\'').append(String.valueOf(value).replace("'", "''")).append('\'');
                }
            } else {
                sb.append('?');
            }
        }
        return sb.append(')').toString();
    }

    /**
     * The compare type is trimmed and lowercased first, so " NOT IN " counts as negative; null and
     * every other type count as positive.
     */
    protected boolean isNegative() {
        if (compareType == null) {
            return false;
        }
        switch (compareType.trim().toLowerCase(Locale.ROOT)) {
            case "!=":
            case "<>":
            case "not in":
                return true;
            default:
                return false;
        }
    }

    public String getPreQueryStringHolder() {
        return preQueryStringHolder;
    }

    public void setPreQueryStringHolder(String preQueryStringHolder) {
        this.preQueryStringHolder = preQueryStringHolder;
    }

    public String getSqlField() {
        return sqlField;
    }

    public void setSqlField(String sqlField) {
        this.sqlField = sqlField;
    }

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public Long getAssistantTypeId() {
        return assistantTypeId;
    }

    public void setAssistantTypeId(Long assistantTypeId) {
        this.assistantTypeId = assistantTypeId;
    }

    public Object[] getSqlParams() {
        return sqlParams;
    }

    /**
     * The array is stored as it is, not copied.
     */
    public void setSqlParams(Object[] sqlParams) {
        this.sqlParams = sqlParams;
    }

    public int[] getCopyPos() {
        return copyPos;
    }

    /**
     * Stored without a copy; the range is [from, to) over the parameters handed to the consumer.
     */
    public void setCopyPos(int[] copyPos) {
        this.copyPos = copyPos;
    }

    public boolean isDirectWriteParamToSql() {
        return directWriteParamToSql;
    }

    public void setDirectWriteParamToSql(boolean directWriteParamToSql) {
        this.directWriteParamToSql = directWriteParamToSql;
    }

    public String getOutputAlias() {
        return outputAlias;
    }

    public void setOutputAlias(String outputAlias) {
        this.outputAlias = outputAlias;
    }

    @Override
    public String toString() {
        // copyPos, directWriteParamToSql and outputAlias are left out of the text.
        return "PreQueryFilterValues{" + preQueryStringHolder + ": " + sqlField + " " + compareType
                + " " + Arrays.toString(sqlParams) + ", entity=" + entityNumber + ", assistantType=" + assistantTypeId + '}';
    }
}
