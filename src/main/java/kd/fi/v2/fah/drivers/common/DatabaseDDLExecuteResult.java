/*
 * Outcome of a DDL run on a database: whether the table was newly created, the statements that were
 * executed, and each failed statement paired with its exception. isEmpty means none failed.
 */
package kd.fi.v2.fah.drivers.common;

import java.util.LinkedList;
import java.util.List;

import kd.fi.bd.model.common.PairTuple;

/**
 * DDL 执行结果: whether the table was newly created, the statements run, and each failed statement
 * with its error.
 */
public class DatabaseDDLExecuteResult {

    /**
     * 表是否为新建
     */
    public boolean isNewCreateTable;

    protected final List<String> executedStatements = new LinkedList<>();

    protected final List<PairTuple<String, Object>> errors = new LinkedList<>();

    public void addExecutedStatement(String statement) {
        executedStatements.add(statement);
    }

    public void addError(String statement, Exception error) {
        errors.add(new PairTuple<>(statement, error));
    }

    public List<String> getExecutedStatements() {
        return executedStatements;
    }

    /**
     * (statement, exception) of each failed statement.
     */
    public List<PairTuple<String, Object>> getErrors() {
        return errors;
    }

    /**
     * No statement failed.
     */
    public boolean isEmpty() {
        return errors.isEmpty();
    }
}
