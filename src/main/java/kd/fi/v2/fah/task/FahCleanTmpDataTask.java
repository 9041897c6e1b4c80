/*
 * Scheduled job that deletes expired rows from registered temporary tables. execute runs only when
 * the busy-status check passes, then passes every registration to taskExecute. For each
 * registration, taskExecute derives an ID cutoff from the retention interval, probes for rows at
 * or below it and deletes them batch by batch. One time budget covers all registrations, and every
 * registration that is reached gets a log row written in finally.
 */
package kd.fi.v2.fah.task;

import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.db.SqlBuilder;
import kd.bos.exception.KDException;
import kd.bos.id.ID;
import kd.bos.id.IDRange;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.util.ExceptionUtils;
import kd.fi.v2.fah.autogen.dtos.clean.FahCleanTaskRegDTOs;
import kd.fi.v2.fah.dao.task.FahCleanTmpDataTaskDao;
import kd.fi.v2.fah.task.status.TaskStatusEnum;
import kd.fi.v2.fah.util.FahSystemBusyStatusService;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 清理临时表数据的定时任务
 */
public class FahCleanTmpDataTask extends AbstractTask {

    private static final Log LOGGER = LogFactory.getLog(FahCleanTmpDataTask.class);
    private final static String SQL = "select top 1 fid from %s where fid <= ?";
    private final static String DEL_SQL = "delete from %1s where fid in (Select top %2s fid from %3s where fid <= ?";

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        if(!FahSystemBusyStatusService.checkBusyStatus()){
            return;
        }

        taskExecute(FahCleanTmpDataTaskDao.getCleanTaskRegInfos(null));
    }

    public static void taskExecute(FahCleanTaskRegDTOs cleanTaskRegInfos){
        String errorMsg =null;
        TaskStatusEnum statusEnum= TaskStatusEnum.COMPLETED;
        final Date startTime = new Date();

        long taskId = 0;
        int maxDataCntPreBatch = 0;

        // 用于判断任务执行是否超时
        long startTimeMillis = System.currentTimeMillis();
        FahCleanTaskRegDTOs view = cleanTaskRegInfos.createViewDTO();
        // startTimeMillis is taken once, before this loop, so time spent on earlier registrations
        // counts against later ones.
        while (view.moveToNextParamRow() >= 0){
            // 已执行删除的批次数
            int executeBatchCnt = 0;

            // 业务数据是否存在以及删除执行
            boolean exists;
            // 执行时间
            long endTimeMillis;
            try {
                statusEnum = TaskStatusEnum.COMPLETED;
                errorMsg = null;
                taskId = view.getId();
                // The interval is multiplied by 1000, so it is read as seconds; for example, 86400
                // moves the cutoff one day back.
                long maxId = getMaxId(view.getDataExpireInterval() * 1000L);
                maxDataCntPreBatch = view.getMaxDataCntPreBatch();

                do{
                    exists = FahCleanTmpDataTaskDao.isExistBizData(view.getDBRouteKey(),
                            getSelectBuilder(view.getTargetTableName(), maxId, view.getDataFilter()));
                    // Rows are deleted only when the clean mode is "0"; with any other mode the
                    // loop ends after the probe.
                    if(exists && ("0".equals(view.getDataCleanMode()))){
                        //checked delete setting, delete data. if setting is 0 is checked.
                        FahCleanTmpDataTaskDao.delExecute(view.getDBRouteKey(),
                                getDelBuilder(view.getTargetTableName(), maxDataCntPreBatch, maxId, view.getDataFilter()));
                        executeBatchCnt++;
                    }
                    endTimeMillis = System.currentTimeMillis();
                }while (exists && "0".equals(view.getDataCleanMode()) && ( endTimeMillis - startTimeMillis  <= FahSystemBusyStatusService.CLEAN_TASK_EXE_MAX_TIME) );

                // Exceeding the budget ends the whole task: finally still logs this registration
                // with its own status, and later registrations are not processed in this run.
                if(endTimeMillis - startTimeMillis  > FahSystemBusyStatusService.CLEAN_TASK_EXE_MAX_TIME){
                    return;
                }

                LOGGER.info("FahCleanTmpDataTask success, taskId = {}", taskId);
            }catch (Exception e){
                errorMsg = ExceptionUtils.getExceptionStackTraceMessage(e);
                statusEnum = TaskStatusEnum.FAILURE;
                LOGGER.error("FahCleanTmpDataTask failure, taskId = {}", taskId, e);
            }finally {
                // startTime is the task's start, so all log rows from one run share it;
                // executeBatchCnt counts delete statements issued, not rows removed.
                FahCleanTmpDataTaskDao.insertCleanTaskLog(taskId,
                        statusEnum,
                        startTime,
                        executeBatchCnt,
                        maxDataCntPreBatch,
                        errorMsg);
            }

        }
    }

    /**
     * 根据保留时间计算最大ID
     */
    static long getMaxId(long dataExpireInterval) {
        // The cutoff is the largest ID of the calendar day that contains now minus the interval,
        // so every fid from that day or earlier matches fid <= ?.
        final long timeMillis = System.currentTimeMillis() - dataExpireInterval;
        Date resultDate = new Date(timeMillis);
        IDRange rangeOfDay = ID.getIDRangeOfDay(resultDate);
        return rangeOfDay.getMaxId();
    }

    static SqlBuilder getDelBuilder(String tableName, int maxDataCntPreBatch, long maxId, String dataFilter){
        SqlBuilder sqlBuilder = new SqlBuilder();

        // The template opens the subquery parenthesis and the branches below close it after the
        // optional filter; for example, table t_x, batch 1000 and filter fstatus='A' give delete
        // from t_x where fid in (Select top 1000 fid from t_x where fid <= ? and fstatus='A' ).
        String delSql = String.format(DEL_SQL, tableName, maxDataCntPreBatch, tableName);

        sqlBuilder.append(delSql, maxId);
        if(StringUtils.isNotEmpty(dataFilter)){
            sqlBuilder.append(" and ").append(dataFilter)
                    .append(" )");
        }else{
            sqlBuilder.append(" )");
        }

        return sqlBuilder;
    }

    static SqlBuilder getSelectBuilder(String tableName, long maxId, String dataFilter) {
        SqlBuilder sqlBuilder = new SqlBuilder();
        // Top 1 keeps the existence probe to a single row, and it applies the same cutoff and
        // filter as the delete.
        String sql = String.format(SQL, tableName);
        sqlBuilder.append(sql, maxId);

        if(StringUtils.isNotEmpty(dataFilter)){
            sqlBuilder.append(" and ").append(dataFilter);
        }

        return sqlBuilder;
    }
}
