/*
 * Carries, for one CDC group task, a parameterized query and a parameterized update that locks the
 * group's slice data, plus a flag for reversed data changes. The class only stores these values
 * and renders them in toString. Nothing here runs the SQL or checks that each statement is paired
 * with its parameters.
 */
package kd.fi.vla.fah.models.cdc;

import java.io.Serializable;
import java.util.Arrays;

public class GetAndLockedCDCGrpTaskSQLGrp implements Serializable {
    private boolean isReverseDataChange;
    private String querySql;
    /**
     * Positional values for querySql. The array is kept by reference, so later changes made by the
     * caller show through getQuerySqlParam.
     */
    private Object[] querySqlParam;
    //锁定该分组对应的切片数据组,使其它线程不可再次查询该分组
    private String updateLockSql;
    private Object[] updateLockSqlParam;

    /**
     * Leaves both statements and both parameter arrays null until the setters fill them.
     */
    public GetAndLockedCDCGrpTaskSQLGrp(boolean isReverseDataChange) {
        this.isReverseDataChange = isReverseDataChange;
    }

    public GetAndLockedCDCGrpTaskSQLGrp(boolean isReverseDataChange, String querySql, Object[] querySqlParam, String updateLockSql, Object[] updateLockSqlParam) {
        this.isReverseDataChange = isReverseDataChange;
        this.querySql = querySql;
        this.querySqlParam = querySqlParam;
        this.updateLockSql = updateLockSql;
        this.updateLockSqlParam = updateLockSqlParam;
    }

    @Override
    public String toString() {
        // Arrays.toString prints a null array as null and otherwise lists every bound value, so
        // parameter contents appear wherever this string is logged.
        return "GetAndLockedCDCGrpTaskSQLGrp{" +
                "isReverseDataChange='" + isReverseDataChange + '\'' +
                ", querySql='" + querySql + '\'' +
                ", querySqlParam=" + Arrays.toString(querySqlParam) +
                ", updateLockSql='" + updateLockSql + '\'' +
                ", updateLockSqlParam=" + Arrays.toString(updateLockSqlParam) +
                '}';
    }

    public boolean isReverseDataChange() {
        return isReverseDataChange;
    }

    public void setReverseDataChange(boolean reverseDataChange) {
        isReverseDataChange = reverseDataChange;
    }

    public String getQuerySql() {
        return querySql;
    }

    public void setQuerySql(String querySql) {
        this.querySql = querySql;
    }

    public Object[] getQuerySqlParam() {
        return querySqlParam;
    }

    public void setQuerySqlParam(Object[] querySqlParam) {
        this.querySqlParam = querySqlParam;
    }

    public String getUpdateLockSql() {
        return updateLockSql;
    }

    public void setUpdateLockSql(String updateLockSql) {
        this.updateLockSql = updateLockSql;
    }

    public Object[] getUpdateLockSqlParam() {
        return updateLockSqlParam;
    }

    public void setUpdateLockSqlParam(Object[] updateLockSqlParam) {
        this.updateLockSqlParam = updateLockSqlParam;
    }
}
