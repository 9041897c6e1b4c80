/*
 * Supplies the universal-journal cleanup statements to the shared data-clear base class: row
 * deletes for the journal and dimension-group tables, truncates for the change-capture task
 * tables, and updates that set event headers, finished request tasks and enabled database systems
 * back to status '0'. All three lists are filled once in the static block and shared by every
 * instance.
 */
package kd.fi.vla.fah.services.vla;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.FahDB;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.vla.fah.services.AbstractFahDataClearService;

public class FahUJDataClearServiceImpl extends AbstractFahDataClearService {

    private static final List<String> deleteSqlList = new ArrayList<>(4);

    private static final List<String> deleteTaskSqlList = new ArrayList<>(4);

    private static final List<String> resetStatusSqlList = new ArrayList<>(3);

    static {
        // Rows keyed 0 survive; every other row is removed.
        deleteSqlList.add("delete from t_fah_uj_main where fentryid <> 0");
        deleteSqlList.add("delete from t_fah_dimgrp_biz where fid <> 0");
        deleteSqlList.add("delete from t_fah_dimgrp_flex where fid <> 0");
        // A row goes if either id is non-zero, so only rows with both ids 0 remain.
        deleteSqlList.add("delete from t_fah_dimgrp_vchcommon where fid1 <> 0 or fid2 <> 0");

        deleteTaskSqlList.add("truncate table t_fah_cdc_main_status");
        deleteTaskSqlList.add("truncate table t_fah_cdc_grptask");
        deleteTaskSqlList.add("truncate table t_fah_cdc_request_task");
        deleteTaskSqlList.add("truncate table t_fah_cdc_grptask_en");

        resetStatusSqlList.add("update t_fah_event_header set fcdcstatus = '0' where fcdcstatus <> '0'");
        // Only request tasks with status '4' are reset, and their instance id is blanked to a
        // single space.
        resetStatusSqlList.add("update t_fah_request_task set fcdcstatus ='0', finstanceid=' ' where fstatus='4'");
        resetStatusSqlList.add("update t_fah_databasesystem set finitsyncdatastatus  = '0' where fenable = '1'");
    }

    public FahUJDataClearServiceImpl(List<Long> basedataSystemIdCol) {
        super(basedataSystemIdCol);
    }

    @Override
    public void taskRecordCleaning() {
        deleteTaskSqlList.forEach((sql) -> FahDB.execute(FAHCommonConstant.FI, sql));
    }


    @Override
    protected List<String> deleteSqlList(long basedataSystemId) {
        // The id is ignored: every system gets the same shared static list, so callers must not
        // modify it.
        return deleteSqlList;
    }


    @Override
    public void resetSrcDataStatus() {
        resetStatusSqlList.forEach((sql) -> FahDB.execute(FAHCommonConstant.FI, sql));
    }
}
