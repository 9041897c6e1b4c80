/*
 * Groups the data rules of type T built for one structure version, scheme and reg table, together
 * with calculated-field pre-queries keyed by name. Two passes walk the same contents.
 * collectPreQueryFilterValue hands each pre-query key and value collection to a caller-supplied
 * consumer and totals the counts. rebuildSql takes a fetch function, first rewrites each rule's
 * source expression through the calculated fields, and then lets the rule rebuild its own SQL.
 * Both callbacks use a PairTuple<String, Long> key, and both methods treat a null rule list or map
 * as empty.
 */
package kd.fi.vla.fah.models.vla;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;

import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.annotation.NotNull;
import kd.fi.v2.fah.models.modeling.base.BasePropModelCfg;
import kd.fi.v2.fah.sqlbuilder.dynsql.plan.FahDynQueryPlanExecutionHelper;
import kd.fi.v2.fah.sqlbuilder.qfilters.PreQueryFilterValues;
import kd.fi.vla.fah.models.vla.rules.BaseVLADataRule;

public class FahVLABaseDataScripts<T extends BaseVLADataRule> extends BasePropModelCfg {

    protected Date createDate;

    protected Long structureId;

    protected Long schemeId;

    protected int refStructureVerNum;

    protected String regTableNum;

    /**
     * Null until addVLADataRule or setRuleScripts. Insertion order is the order in which rules are
     * collected and rebuilt.
     */
    protected List<T> ruleScripts;

    protected Map<String, PreQueryFilterValues> calcFieldPreQueryMap;

    public FahVLABaseDataScripts() {
    }

    /**
     * Hands only the id to the base class, leaving number and name null, and stamps createDate
     * with the current time. The no-arg constructor leaves createDate null.
     */
    public FahVLABaseDataScripts(Long id, Long structureId, int refStructureVerNum, String regTableNum, long schemeId) {
        super(id, null, null);
        this.structureId = structureId;
        this.regTableNum = regTableNum;
        this.schemeId = schemeId;
        this.refStructureVerNum = refStructureVerNum;
        this.createDate = new Date(System.currentTimeMillis());
    }

    @Override
    public String toString() {
        return "FahVLABaseDataScripts{" +
                "createDate=" + createDate +
                ", structureId=" + structureId +
                ", schemeId=" + schemeId +
                ", refStructureVerNum=" + refStructureVerNum +
                ", regTableNum=" + regTableNum +
                ", ruleScripts=" + ruleScripts +
                ", calcFieldPreQueryMap=" + calcFieldPreQueryMap +
                ", id=" + id +
                ", number=" + number +
                ", name=" + name +
                ", description=" + description +
                '}';
    }

    /**
     * Creates the list on first use. Duplicates are kept, so adding the same rule twice makes both
     * passes visit it twice.
     */
    public void addVLADataRule(T dataSyncRule) {
        if (ruleScripts == null) {
            ruleScripts = new LinkedList<>();
        }

        ruleScripts.add(dataSyncRule);
    }

    public void rebuildSql(@NotNull BiFunction<PairTuple<String, Long>, Collection<Object>, List<?>> resultFetchFunc) {
        // A null fetch function, or an absent or empty rule list, returns without touching any
        // rule.
        if (resultFetchFunc == null || (ruleScripts == null || ruleScripts.isEmpty())) {
            return;
        }

        // Checked once before the loop. With no calculated fields, the expression rewrite is
        // skipped and each rule only rebuilds its own SQL.
        boolean needRebuildCalcFields = calcFieldPreQueryMap != null && !calcFieldPreQueryMap.isEmpty();
        for (T rule : ruleScripts) {
            if (needRebuildCalcFields) {
                PairTuple<String, Object[]> assembleBuf = FahDynQueryPlanExecutionHelper.rebuildSqlExpression(calcFieldPreQueryMap,
                                rule.getSrcExpression(), rule.getSqlParams(), resultFetchFunc);
                // A null rebuilt expression leaves the rule's current source expression in place.
                if (assembleBuf.getKey() != null) {
                    rule.setSrcExpression(assembleBuf.getKey());
                }
            }
            // Runs after any rewrite, so the rule sees the source expression already replaced.
            rule.rebuildSql(resultFetchFunc);
        }
    }

    /**
     * Returns the sum of the counts reported by each calculated field and then by each rule. For
     * example, calculated fields reporting 3 and 1 plus one rule reporting 2 give 6. A null
     * consumer returns 0 without visiting anything.
     */
    public int collectPreQueryFilterValue(BiConsumer<PairTuple<String, Long>, Collection<Object>> collectionFunc) {
        if (collectionFunc == null) {
            return 0;
        }

        int totalCnt = 0;
        if (calcFieldPreQueryMap != null) {
            for (PreQueryFilterValues calcField : calcFieldPreQueryMap.values()) {
                totalCnt += calcField.collectPreQueryFilterValue(collectionFunc);
            }
        }

        if (ruleScripts != null) {
            for (T rule : ruleScripts) {
                totalCnt += rule.collectPreQueryFilterValue(collectionFunc);
            }
        }

        return totalCnt;
    }

    public Long getStructureId() {
        return this.structureId;
    }

    public void setStructureId(Long structureId) {
        this.structureId = structureId;
    }

    public String getRegTableNum() {
        return this.regTableNum;
    }

    public void setRegTableNum(String regTableNum) {
        this.regTableNum = regTableNum;
    }

    public List<T> getRuleScripts() {
        return this.ruleScripts;
    }

    public void setRuleScripts(List<T> ruleScripts) {
        this.ruleScripts = ruleScripts;
    }

    public Date getCreateDate() {
        return this.createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public int getRefStructureVerNum() {
        return this.refStructureVerNum;
    }

    public void setRefStructureVerNum(int refStructureVerNum) {
        this.refStructureVerNum = refStructureVerNum;
    }

    public Long getSchemeId() {
        return this.schemeId;
    }

    public void setSchemeId(Long schemeId) {
        this.schemeId = schemeId;
    }

    public Map<String, PreQueryFilterValues> getCalcFieldPreQueryMap() {
        return calcFieldPreQueryMap;
    }

    public void setCalcFieldPreQueryMap(Map<String, PreQueryFilterValues> calcFieldPreQueryMap) {
        this.calcFieldPreQueryMap = calcFieldPreQueryMap;
    }
}
