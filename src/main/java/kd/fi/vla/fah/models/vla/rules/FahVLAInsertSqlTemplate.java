/*
 * Holds a prepared insert-select template for one main table and expands it into the SQL text for
 * a data-sync rule. buildInsertSql can add the insert statement as a prefix, then renders the main
 * table's select, fills in the direction and version placeholders from the rule, and appends the
 * rule's own condition and any caller filters. It leaves a "$CDCTaskId" marker in the text, which
 * VLADataSyncRule.getFinalSQL later replaces with a task-group filter or removes.
 */
package kd.fi.vla.fah.models.vla.rules;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.fi.v2.fah.annotation.NotNull;
import kd.fi.v2.fah.sqlbuilder.dynsql.segnemt.AbstractDynSQLBlockSegment;
import kd.fi.v2.fah.sqlbuilder.dynsql.segnemt.FahDynSQLTableSegment;
import kd.fi.v2.fah.sqlbuilder.qfilters.PreQueryFilterValues;
import kd.fi.v2.fah.utils.StringUtils;

public class FahVLAInsertSqlTemplate implements Serializable {
    protected final FahDynSQLTableSegment mainTab;
    protected final List<String> insertFields;
    protected final String insertSql;
    protected Map<String, PreQueryFilterValues> reQueryFilterValuesMap;

    public FahVLAInsertSqlTemplate(@NotNull FahDynSQLTableSegment mainTab, String insertSql, List<String> insertFields,
                                   Map<String, PreQueryFilterValues> reQueryFilterValuesMap) {
        this.mainTab = mainTab;
        // The field is assigned first, but the object is still rejected when the main table is
        // null, since every build renders from it.
        if (mainTab == null) { throw new IllegalArgumentException("Main Table is null!"); }
        this.insertFields = insertFields;
        this.insertSql = insertSql;
        this.reQueryFilterValuesMap = reQueryFilterValuesMap;
    }

    @Override
    public String toString() {
        return "FahVLAInsertSqlTemplate{" +
                "mainTab=" + mainTab +
                ", insertFields=" + insertFields +
                ", insertSql=" + insertSql +
                ", reQueryFilterValuesMap=" + reQueryFilterValuesMap +
                '}';
    }

    public String buildInsertSql(VLADataSyncRule srcRule, String customFilterString, boolean withInsertPrefix,
                                 String joinSettingHint) {
        StringBuilder finalSql = new StringBuilder();
        // Without the prefix only the select part is produced, for callers that supply their own
        // insert head.
        if (withInsertPrefix) { finalSql.append(this.insertSql).append('\n'); }
        String execSql = this.mainTab.buildFinalSql();
        // Every occurrence of each placeholder is replaced, and the rule's transaction direction
        // must be set or this line fails.
        execSql = execSql.replace("$TransDirectionCode", srcRule.getTransactionDirection().getCode());
        execSql = execSql.replace("$RuleVersion", String.valueOf(srcRule.getRuleVersion()));
        finalSql.append(execSql);
        execSql = srcRule.getSrcExpression();
        // The rule condition is wrapped in parentheses so that any OR inside it stays bound to
        // this one " and " clause.
        if (StringUtils.isNotBlank(execSql)) { finalSql.append(" and (").append(execSql).append(") "); }
        // placeholder for the CDC task group filter, filled in later
        finalSql.append("$CDCTaskId");
        // The custom filter comes after the task-id marker, so once the marker is filled in this
        // text follows the task-group filter.
        if (StringUtils.isNotBlank(customFilterString)) { finalSql.append(" and ").append(customFilterString); }
        if (StringUtils.isNotBlank(joinSettingHint)) { finalSql.append('\n').append(joinSettingHint); }
        return finalSql.toString();
    }

    @JsonIgnore
    @JSONField(serialize = false)
    public List<String> getSelectFields() {
        // Returns a fresh list on each call, so callers may change it without touching the
        // segment.
        return new ArrayList<>(this.mainTab.buildFieldColumns(AbstractDynSQLBlockSegment.FieldGroupType.Select_Fields));
    }

    public FahDynSQLTableSegment getMainTab() { return mainTab;}

    public List<String> getInsertFields() { return insertFields;}

    public String getInsertSql() { return insertSql;}

    public Map<String, PreQueryFilterValues> getReQueryFilterValuesMap() { return reQueryFilterValuesMap;}

    public void setReQueryFilterValuesMap(Map<String, PreQueryFilterValues> reQueryFilterValuesMap) {
        this.reQueryFilterValuesMap = reQueryFilterValuesMap;
    }
}
