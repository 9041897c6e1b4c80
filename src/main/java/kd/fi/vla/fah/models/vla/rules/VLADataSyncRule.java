/*
 * Represents a data-fetch rule whose source expression is SQL text carrying a "$CDCTaskId" marker.
 * getFinalSQL swaps that marker for an "in" filter on the UJ dimension's task-id column, and
 * getFinalSqlParams appends the matching task-group ids after the rule's own parameters. Pre-query
 * filter values can be stored per field key. collectPreQueryFilterValue passes their values to a
 * collector, and rebuildSql then rewrites the expression and parameters from the fetched results,
 * so the pre-query step has to finish before the final SQL is taken.
 */
package kd.fi.vla.fah.models.vla.rules;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;

import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.annotation.NotNull;
import kd.fi.v2.fah.sqlbuilder.dynsql.plan.FahDynQueryPlanExecutionHelper;
import kd.fi.v2.fah.sqlbuilder.qfilters.FahQFilterBuilder;
import kd.fi.v2.fah.sqlbuilder.qfilters.PreQueryFilterValues;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.vla.fah.constant.enums.vla.VLACKQueryFieldGrpEnum;
import kd.fi.vla.fah.constant.enums.vla.VLADataRuleTypeEnum;
import kd.fi.vla.fah.constant.enums.vla.VLATransDirectionEnum;

public class VLADataSyncRule extends BaseVLADataRule {
    protected LinkedHashMap<String, PreQueryFilterValues> preQueryFilterValuesMap;

    public VLADataSyncRule() {}

    public VLADataSyncRule(Long id, VLATransDirectionEnum transactionDirection, String srcExpression,
                           int ruleVersion) {
        // The type is always Data_Fetch_Rule, so FahVLADataRules stores every sync rule in that
        // one slot.
        super(id, VLADataRuleTypeEnum.Data_Fetch_Rule, transactionDirection, srcExpression, null, ruleVersion);
    }

    public String getFinalSQL(Collection<Long> cdcTaskGrpIds) {
        return this.getFinalSQL(buildCDCTaskGrpFilterStr(cdcTaskGrpIds));
    }

    public static String buildCDCTaskGrpFilterStr(Collection<Long> cdcTaskGrpIds) {
        // A null or empty id collection gives null, which getFinalSQL treats as no filter;
        // otherwise one parameter holder is made per id, so three ids give three holders.
        return (cdcTaskGrpIds != null && !cdcTaskGrpIds.isEmpty()) ? (" and "
                + VLACKQueryFieldGrpEnum.UJ_Dim.getAlias() + ".fcdctaskid in "
                + FahQFilterBuilder.buildSQLParamHolder(cdcTaskGrpIds.size())) : null;
    }

    public String getFinalSQL(String batchGrpFilter) {
        // Each "$CDCTaskId" is replaced, and a blank filter simply removes the marker so the SQL
        // stays valid.
        return this.srcExpression.replace("$CDCTaskId", (StringUtils.isBlank(batchGrpFilter) ? "" : batchGrpFilter));
    }

    public Object[] getFinalSqlParams(Collection<Long> cdcTaskGrpIds) {
        // Must get the same collection that was given to getFinalSQL, so that the number of ids
        // matches the number of holders.
        return (cdcTaskGrpIds == null || cdcTaskGrpIds.isEmpty()) ? this.sqlParams : getFinalSqlParams(cdcTaskGrpIds
                .toArray(new Long[cdcTaskGrpIds.size()]));
    }

    @Override
    public int collectPreQueryFilterValue(BiConsumer<PairTuple<String, Long>, Collection<Object>> collectionFunc) {
        if (collectionFunc == null || this.preQueryFilterValuesMap == null || this.preQueryFilterValuesMap
                .isEmpty()) { return 0; }
        int totalCnt = 0;
        for (PreQueryFilterValues filterValues : this.preQueryFilterValuesMap.values()) {
            // Adds up the counts each filter reports; the result is 0 when there are no filters or
            // no collector.
            totalCnt += filterValues.collectPreQueryFilterValue(collectionFunc);
        }
        return totalCnt;
    }

    @Override
    public void rebuildSql(@NotNull BiFunction<PairTuple<String, Long>, Collection<Object>, List<?>> resultFetchFunc) {
        PairTuple<String, Object[]> result = FahDynQueryPlanExecutionHelper.rebuildSqlExpression(this.preQueryFilterValuesMap,
                this.srcExpression, this.sqlParams, resultFetchFunc);
        // If the helper returns nothing usable, the expression and parameters are left as they
        // were.
        if (result == null || result.getKey() == null){return;}
        this.srcExpression = result.getKey();
        this.sqlParams = result.getValue();
    }

    public Object[] getFinalSqlParams(Long[] cdcTaskGrpIds) {
        if (cdcTaskGrpIds == null || cdcTaskGrpIds.length == 0) { return this.sqlParams; }
        final int idLength = cdcTaskGrpIds.length;
        // With no parameters of its own, the rule returns the id array itself rather than a copy.
        if (this.sqlParams == null) { return cdcTaskGrpIds; }
        // Ids go after the existing parameters, so params [a, b] and ids [10, 20] give [a, b, 10,
        // 20]; this fits only when every other placeholder comes before the task-id filter in the
        // text.
        Object[] result = Arrays.copyOf(this.sqlParams, this.sqlParams.length + idLength);
        System.arraycopy(cdcTaskGrpIds, 0, result, this.sqlParams.length, idLength);
        return result;
    }

    public void addPreQueryFilterValues(String fieldKey, PreQueryFilterValues filterValues) {
        // The map is created on first use, and adding under an existing key replaces that field's
        // filter values.
        if (this.preQueryFilterValuesMap == null) { this.preQueryFilterValuesMap = new LinkedHashMap<>(4); }
        this.preQueryFilterValuesMap.put(fieldKey, filterValues);
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public boolean isNeedPreQuery() { return this.preQueryFilterValuesMap != null && !this.preQueryFilterValuesMap.isEmpty();}

    public LinkedHashMap<String, PreQueryFilterValues> getPreQueryFilterValuesMap() {
        return preQueryFilterValuesMap;
    }

    public void setPreQueryFilterValuesMap(LinkedHashMap<String, PreQueryFilterValues> preQueryFilterValuesMap) {
        this.preQueryFilterValuesMap = preQueryFilterValuesMap;
    }
}
