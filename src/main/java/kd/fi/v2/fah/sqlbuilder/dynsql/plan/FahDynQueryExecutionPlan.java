/*
 * The execution plan of a dynamic query: the main SQL block and, by placeholder in the SQL, the
 * filter values that must be pre-queried (numbers turned into ids) before it runs.
 */
package kd.fi.v2.fah.sqlbuilder.dynsql.plan;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.fi.v2.fah.sqlbuilder.dynsql.segnemt.AbstractDynSQLBlockSegment;
import kd.fi.v2.fah.sqlbuilder.qfilters.PreQueryFilterValues;

/**
 * 动态查询执行计划: 主查询语句块, 以及执行前需要预查询(编码转ID)的过滤值
 */
public class FahDynQueryExecutionPlan implements Serializable {

    private static final long serialVersionUID = 1L;

    protected AbstractDynSQLBlockSegment mainSegment;
    /**
     * Key=SQL中的预查询占位符
     */
    protected Map<String, PreQueryFilterValues> preQueryFilterValuesMap = new LinkedHashMap<>(4);

    public FahDynQueryExecutionPlan() {
    }

    public FahDynQueryExecutionPlan(AbstractDynSQLBlockSegment mainSegment) {
        this.mainSegment = mainSegment;
    }

    public AbstractDynSQLBlockSegment getMainSegment() {
        return mainSegment;
    }

    public void setMainSegment(AbstractDynSQLBlockSegment mainSegment) {
        this.mainSegment = mainSegment;
    }

    public Map<String, PreQueryFilterValues> getPreQueryFilterValuesMap() {
        return preQueryFilterValuesMap;
    }

    public void setPreQueryFilterValuesMap(Map<String, PreQueryFilterValues> preQueryFilterValuesMap) {
        this.preQueryFilterValuesMap = preQueryFilterValuesMap;
    }
}
