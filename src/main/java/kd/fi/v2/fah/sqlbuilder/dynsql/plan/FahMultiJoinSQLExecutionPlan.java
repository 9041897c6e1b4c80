/*
 * The plan of a multi-table query run in steps: a list of SQL statements with their parameters,
 * executed in turn, whose results are then joined in memory.
 */
package kd.fi.v2.fah.sqlbuilder.dynsql.plan;

import java.util.ArrayList;
import java.util.List;

import kd.fi.bd.model.common.PairTuple;

/**
 * 多表关联查询的执行计划: 一组依次执行的SQL(带参数), 其结果再在内存中关联
 */
public class FahMultiJoinSQLExecutionPlan {

    /**
     * 依次执行的SQL及其参数
     */
    private final List<PairTuple<String, List<Object>>> steps = new ArrayList<>(4);

    public List<PairTuple<String, List<Object>>> getSteps() {
        return steps;
    }
}
