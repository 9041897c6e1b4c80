/*
 * Rewrites a SQL field expression by replacing pre-query placeholder keys with filter segments
 * built from fetched pre-query results. At the same time it merges those results into the
 * positional parameter array, in the order the placeholders appear. rebuildSqlExpression walks the
 * PreQueryFilterValues entries in the map's iteration order. For each entry it copies that entry's
 * slice of the original parameters, then its fetched values unless they are written into the SQL
 * text, and finally appends whatever original parameters remain. doPreQuery does no work and
 * returns false.
 */
package kd.fi.v2.fah.sqlbuilder.dynsql.plan;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.annotation.NotNull;
import kd.fi.v2.fah.sqlbuilder.qfilters.PreQueryFilterValues;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.vla.fah.services.vla.FahVLAModelDataSyncService;

/**
 * FAH 动态查询执行计划助手：负责预查询执行、带参数SQL的重写合并等工作。
 */
public class FahDynQueryPlanExecutionHelper {
    private static final Log logger = LogFactory.getLog(FahDynQueryPlanExecutionHelper.class);
    private static final FahVLAModelDataSyncService dataSyncService = FahVLAModelDataSyncService.getInstance();

    /**
     * 预查询，目前始终返回 false
     */
    public static boolean doPreQuery(FahDynQueryExecutionPlan srcExecutionPlan) {
        return Boolean.FALSE;
    }

    /**
     * @param srcExpression    字段表达式
     * @param sqlParams        SQL参数
     * @param resultFetchFunc  预查询结果获取函数, 输入参数 {@link PairTuple}<bizentitynumber, assistant prop id>
     * @return 0: 回写后的字段表达式 1：整体SQL参数
     */
    public static PairTuple<String, Object[]> rebuildSqlExpression(Map<String, PreQueryFilterValues> preQueryFieldMap,
                                                                   String srcExpression, Object[] sqlParams,
                                                                   @NotNull BiFunction<PairTuple<String, Long>, Collection<Object>, List<?>> resultFetchFunc) {
        // Holds the merged parameter list, with original parameters and pre-query values
        // interleaved so that their order matches the placeholders left in the rewritten
        // expression.
        List<Object> assembleBuf = new LinkedList<>();
        if (resultFetchFunc == null || preQueryFieldMap == null || preQueryFieldMap.isEmpty()) {
            return null;
        }

        boolean needRebuildSqlParams = sqlParams != null && sqlParams.length > 0;
        PairTuple<String, Long> paramType = new PairTuple<>(null, null);
        // Index of the first original parameter not yet copied; copy ranges are half-open, so a
        // range of [0,2] copies indexes 0 and 1 and leaves lastPos at 2.
        int lastPos = 0;
        for (PreQueryFilterValues segment : preQueryFieldMap.values()) {
            int[] pos;
            if (needRebuildSqlParams && (pos = segment.getCopyPos()) != null && pos[1] > 0) {

                for (int i = pos[0]; i < pos[1]; i++) {
                    assembleBuf.add(sqlParams[i]);
                    lastPos = i + 1;
                }
            }
            String key;
            PreQueryFilterValues preQueryFilter;
            // The holder key is looked up again in the same map, so the filter used may be a
            // different entry than the current segment; that filter's own SQL params are passed to
            // the fetch function with the segment's entity number and assistant type id.
            if ((key = segment.getPreQueryStringHolder()) != null
                    && (preQueryFilter = preQueryFieldMap.get(key)) != null) {
                List<?> preQueryResultBuf = resultFetchFunc.apply(paramType.reset(segment.getEntityNumber(),
                        segment.getAssistantTypeId()), Arrays.asList(preQueryFilter.getSqlParams()));
                String sqlSegment = preQueryFilter.buildFilterSegment(preQueryResultBuf, segment.isDirectWriteParamToSql());

                if (StringUtils.isNotBlank(segment.getOutputAlias())) {
                    sqlSegment += " AS " + segment.getOutputAlias();
                }

                // String.replace substitutes every occurrence of the key, so a repeated
                // placeholder is rewritten everywhere, while its values are appended to the
                // parameter list once.
                srcExpression = srcExpression.replace(key, sqlSegment);

                if (!segment.isDirectWriteParamToSql() && preQueryResultBuf != null && !preQueryResultBuf.isEmpty()) {
                    assembleBuf.addAll(preQueryResultBuf);
                }
            }
        }

        // 补上剩余参数
        if (needRebuildSqlParams && lastPos < sqlParams.length) {
            for (; lastPos < sqlParams.length; lastPos++) {
                assembleBuf.add(sqlParams[lastPos]);
            }
        }

        return new PairTuple<>(srcExpression, assembleBuf.toArray());
    }
}
