/*
 * Provides data access for cleanup tasks. It loads enabled cleanup-task registrations, optionally
 * narrowed to given ids, and writes one log row per task run. It also runs existence checks and
 * deletes against a database route the caller chooses. Every method is static and keeps no state,
 * so calls need no set order.
 */
package kd.fi.v2.fah.dao.task;

import java.util.Date;
import java.util.List;

import kd.bos.db.DBRoute;
import kd.bos.db.FahDB;
import kd.bos.db.SqlBuilder;
import kd.fi.v2.fah.autogen.dtos.clean.FahCleanTaskRegDTOs;
import kd.fi.v2.fah.autogen.enums.clean.FahCleanTaskRegEnum;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.dao.sys.FahBaseDaoImpl;
import kd.fi.v2.fah.sqlbuilder.dtoquery.DTOQueryFilterBuilder;
import kd.fi.v2.fah.task.status.TaskStatusEnum;

public class FahCleanTmpDataTaskDao {

    /**
     * This name is passed to the id generator; the SQL text below writes the same table in lower
     * case.
     */
    private static final String TASK_LOG_TABLE_NAME = "t_fah_CleanTask_Log";
    private static final String INSERT_TASK_LOG = "INSERT INTO t_fah_cleantask_log(fid, freftaskid, fstarttime, fendtime, fstatus, fExecuteBatchCnt, fMaxDataCntPreBatch, ferrormsg) VALUES(?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * 获取清理全流程数据任务列表
     */
    public static FahCleanTaskRegDTOs getCleanTaskRegInfos(List<Long> primaryKeyList) {
        DTOQueryFilterBuilder dtoFilterBuilder = DTOQueryFilterBuilder.create_selectDtoSQL(new FahCleanTaskRegDTOs());
        // Only rows with Enable equal to "1" are returned, even when explicit ids are given.
        dtoFilterBuilder.where(FahCleanTaskRegEnum.Enable, "=", "1");
        // A null or empty id list adds no id condition, so every enabled registration is loaded.
        if (primaryKeyList != null && !primaryKeyList.isEmpty()) {
            dtoFilterBuilder.andIn(FahCleanTaskRegEnum.Id, primaryKeyList);
        }
        return FahBaseDaoImpl.loadDTODataByDtoFilter(dtoFilterBuilder);
    }

    public static void insertCleanTaskLog(Long refTaskId, TaskStatusEnum taskStatusEnum, Date startTime, int executeBatchCnt, int maxDataCntPreBatch, String errorMsg) {
        // The end time is the moment of the insert, so the row spans from the caller's startTime
        // to now. The parameter order must match the column list in INSERT_TASK_LOG.
        // taskStatusEnum must be non-null, since getCode is called on it.
        Object[] params = new Object[]{FahDB.genLongId(TASK_LOG_TABLE_NAME),
                refTaskId,
                startTime,
                new Date(),
                taskStatusEnum.getCode(),
                executeBatchCnt,
                maxDataCntPreBatch,
                errorMsg
        };
        FahDB.execute_tx_new(FAHCommonConstant.FAH, INSERT_TASK_LOG, params);
    }

    public static boolean isExistBizData(String dbRoute, SqlBuilder sql) {
        // The route string is wrapped into a DBRoute. The caller's SqlBuilder is passed through
        // unchanged as the existence query.
        return FahBaseDaoImpl.getTableExistData(DBRoute.of(dbRoute), sql);
    }

    public static void delExecute(String dbRoute, SqlBuilder delBuilder) {
        // Deletes run on the caller's route through the same execute_tx_new call that the log
        // insert uses.
        FahDB.execute_tx_new(DBRoute.of(dbRoute), delBuilder);
    }
}
