/*
 * Reads and claims rows of the request task table and its task batch tables for external data
 * import. getAndLockedEvtRequestTask scans unclaimed tasks of type A or B in id order and claims
 * them batch by batch, setting status '2' and the current instance id in a separate transaction.
 * The query methods join request task, task batch and batch entry rows in either direction to
 * build TaskBillDataDTO lists, and the voucher lookup joins the same chain to t_gl_voucher. Every
 * method closes its DataSet in finally and, when already failing, attaches a close error as
 * suppressed so the first error is kept.
 */
package kd.fi.v2.fah.extdata.impr.dao.synclog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.FahDB;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.util.filter.QFilterBuilder;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.extdata.impr.common.dto.GlVoucherDataDTO;
import kd.fi.v2.fah.extdata.impr.common.dto.TaskBillDataDTO;

/**
 * Keeps no state beyond the logger, so the single shared instance from getInstance serves all
 * callers.
 */
public class FahExtDataRequestTaskDaoImpl {
    private static final Log logger = LogFactory.getLog(FahExtDataRequestTaskDaoImpl.class);

    private static final FahExtDataRequestTaskDaoImpl instance = new FahExtDataRequestTaskDaoImpl();
    
    public static FahExtDataRequestTaskDaoImpl getInstance() {
        return instance;
    }

    // 批量锁定
    static final String Lock_Evt_RequestTask = "Update t_fah_request_task Set fStatus = '2', finstanceid=? where fStatus = '0' and (finstanceid in ('', ' ') or finstanceid is null) and fid in %s";
    
    /**
     * Selects only rows with no owning instance, meaning finstanceid is null or blank; the status
     * filter and the ordering by fid are appended at run time.
     */
    static final String Query_Evt_RequestTask = "select fid from t_fah_request_task where ftasktype in ('A','B') and  (finstanceid in ('', ' ') or finstanceid is null) ";

    /**
     * Reads candidate ids in ascending fid order into list and, once it holds maxFetchBatchCnt ids
     * or the last row is read, tries to claim them all with one update. A fully applied update
     * returns that batch; a partial one is rolled back, the batch is dropped and reading continues
     * to build the next one. An empty statusList returns an empty list before any query.
     */
    public List<Long> getAndLockedEvtRequestTask(int maxFetchBatchCnt, List<String> statusList) {
        if(CollectionUtils.isEmpty(statusList)){
            return Collections.emptyList();
        }

        List<Long> list = new ArrayList(8);
        // Parameter list for the lock update: the instance id first, then the batch ids, hence
        // room for maxFetchBatchCnt + 1; a maxFetchBatchCnt below -1 makes this capacity negative
        // and throws IllegalArgumentException.
        List<Object> requestTaskIds = new ArrayList(maxFetchBatchCnt + 1);
        int counter = 0;

        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append(Query_Evt_RequestTask);
        sqlBuilder.appendIn(" and fStatus ",statusList.toArray());
        sqlBuilder.append(" order by fid ");
        DataSet dataSet = FahDB.queryDataSet("FAH|FahExtDataRequestTaskDaoImpl|getAndLockedEvtRequestTask", FAHCommonConstant.FAH, sqlBuilder);
        Throwable dataSetError = null;
        try {
            while(dataSet.hasNext()) {
                Row item = dataSet.next();
                list.add(item.getLong(0));
                // Counts every row read, including ids of dropped batches, and is used only in the
                // log line below.
                ++counter;
                // With maxFetchBatchCnt 3 and 7 rows, a claim is tried after rows 3 and 6 and, if
                // both batches were dropped, after row 7 with that single id; a value of 0 or less
                // tries a claim after every row.
                if (list.size() >= maxFetchBatchCnt || !dataSet.hasNext()) {
                    // Reused across batches, so it is cleared before the instance id and the
                    // current ids are added.
                    requestTaskIds.clear();
                    // 锁定获取到的requestTaskIds
                    requestTaskIds.add(Instance.getInstanceId());
                    requestTaskIds.addAll(list);
                    // A new transaction keeps this batch's update apart from any caller
                    // transaction, so markRollback below discards only this batch's claim.
                    TXHandle requiresNew = TX.requiresNew();
                    Throwable txError = null;

                    try {
                        try {
                            // The %s in the lock statement becomes
                            // buildSQLParamHolder(list.size()) placeholders, so 3 ids bind 4
                            // values: the instance id, then the 3 ids. Its WHERE touches only rows
                            // still at status '0' with a blank instance id, so rows claimed
                            // elsewhere since the scan are not counted in updateCnt, which is then
                            // compared with the batch size.
                            logger.info("Lock Update Event Request Task Cnt：{}, Request Task Ids:{}",counter, requestTaskIds);
                            // t_fah_request_task
                            int updateCnt = FahDB.update(FAHCommonConstant.FAH, String.format(Lock_Evt_RequestTask, QFilterBuilder.buildSQLParamHolder(list.size())), requestTaskIds.toArray());
                            // 更新是否全部成功
                            if (updateCnt == list.size()) {
                                return list;
                            }

                            // A partial claim is rolled back so that no id of this batch stays
                            // locked; continue still runs the finally that closes the transaction
                            // before the next row is read.
                            if(updateCnt > 0) {
                                logger.error("Lock Update Event Request Task Failed, Request Task Ids:{}, updateCnt={}", requestTaskIds, updateCnt);
                                list.clear();
                                requiresNew.markRollback();
                                continue;
                            }else {
                                list.clear();
                                continue;
                            }
                        } catch (Exception ex) {
                            // Rollback is marked before rethrowing so that a failed update is not
                            // kept when the handle closes.
                            requiresNew.markRollback();
                            logger.error(ex.getLocalizedMessage(), ex);
                            throw ex;
                        }
                    } catch (Throwable t) {
                        txError = t;
                        throw t;
                    } finally {
                        // When an error is already propagating, a failure to close is added as
                        // suppressed so the original error is the one thrown.
                        if (requiresNew != null) {
                            if (txError != null) {
                                try {
                                    requiresNew.close();
                                } catch (Throwable closeError) {
                                    txError.addSuppressed(closeError);
                                }
                            } else {
                                requiresNew.close();
                            }
                        }
                    }
                }
            }

            // Reached only when the scan ends without returning inside the loop: either no row
            // matched, or the last batch was dropped and cleared, so the list is empty here.
            return list;
        } catch (Throwable t) {
            dataSetError = t;
            throw t;
        } finally {
            if (dataSet != null) {
                if (dataSetError != null) {
                    try {
                        dataSet.close();
                    } catch (Throwable closeError) {
                        dataSetError.addSuppressed(closeError);
                    }
                } else {
                    dataSet.close();
                }
            }
        }

    }

    /**
     * Joins each request task to its batches by fRequestId and each batch to its entries by the
     * shared fid, returning one DTO per distinct row. A task with several entries yields several
     * DTOs, a task without batches yields none, and an empty id list returns an empty list without
     * a query.
     */
    public List<TaskBillDataDTO> queryBillInfoByTaskId(List<Long> taskIdList){
        if(CollectionUtils.isEmpty(taskIdList)){
            return Collections.emptyList();
        }
        List<TaskBillDataDTO> list = new ArrayList(8);
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("SELECT DISTINCT en.fSrcBillId,en.fentryid, task.fid as taskId,task.ftasktype,task.fcdcstatus,batch.fid as batchId ").append("FROM t_fah_request_task task ")
                .append("INNER JOIN t_fah_task_batch batch ON task.fid = batch.fRequestId ")
                .append("INNER JOIN t_fah_task_batch_en en ON batch.fid = en.fid WHERE ").appendIn("task.fid ",taskIdList.toArray());
        DataSet dataSet = FahDB.queryDataSet("FAH|FahExtDataRequestTaskDaoImpl|queryBillInfoByTaskId", FAHCommonConstant.FAH, sqlBuilder);
        Throwable dataSetError = null;
        try {
            while (dataSet.hasNext()) {
                Row item = dataSet.next();
                TaskBillDataDTO taskBillDataDTO = new TaskBillDataDTO();
                taskBillDataDTO.setTaskId(item.getLong("taskId"));
                taskBillDataDTO.setSrcBillId(item.getLong("fSrcBillId"));
                taskBillDataDTO.setTaskBatchId(item.getLong("batchId"));
                taskBillDataDTO.setTaskType(item.getString("ftasktype"));
                taskBillDataDTO.setEntryId(item.getLong("fentryid"));
                taskBillDataDTO.setStatus(item.getString("fcdcstatus"));
                list.add(taskBillDataDTO);
            }
        }catch (Throwable t){
            dataSetError = t;
            throw t;
        }finally {
            if (dataSet != null) {
                if (dataSetError != null) {
                    try {
                        dataSet.close();
                    } catch (Throwable closeError) {
                        dataSetError.addSuppressed(closeError);
                    }
                } else {
                    dataSet.close();
                }
            }
        }

        return list;
    }

    /**
     * Walks the same join from the entry side, filtered on source bill ids. Here taskType is read
     * from fsrcreOpr and status from fstatus, so these DTO fields carry different columns than in
     * the task id lookup.
     */
    public List<TaskBillDataDTO> queryBillInfoBySrcBillId(List<Long> srcBillId){
        if(CollectionUtils.isEmpty(srcBillId)){
            return Collections.emptyList();
        }
        List<TaskBillDataDTO> list = new ArrayList(8);
        List<Object> para = new ArrayList(8);
        // The bound values are just the ids in list order, matching the placeholders that
        // buildSQLParamHolder(srcBillId.size()) puts into the IN clause.
        para.addAll(srcBillId);
        String sql = "SELECT DISTINCT en.fSrcBillId,en.fentryid, task.fid as taskId,task.fsrcreOpr,task.fstatus,batch.fid as batchId,en.fSrcBillId FROM t_fah_task_batch_en en "
          + "INNER JOIN t_fah_task_batch batch ON batch.fid = en.fid "
          + "INNER JOIN t_fah_request_task task ON task.fid = batch.fRequestId "
          + "WHERE en.fSrcBillId in %s";
        DataSet dataSet = FahDB.queryDataSet("FAH|FahExtDataRequestTaskDaoImpl|queryBillInfoByTaskId", FAHCommonConstant.FAH
                , String.format(sql,QFilterBuilder.buildSQLParamHolder(srcBillId.size())), para.toArray());
        Throwable dataSetError = null;
        try {
            while (dataSet.hasNext()) {
                Row item = dataSet.next();
                TaskBillDataDTO taskBillDataDTO = new TaskBillDataDTO();
                taskBillDataDTO.setTaskId(item.getLong("taskId"));
                taskBillDataDTO.setSrcBillId(item.getLong("fSrcBillId"));
                taskBillDataDTO.setTaskBatchId(item.getLong("batchId"));
                taskBillDataDTO.setTaskType(item.getString("fsrcreOpr"));
                taskBillDataDTO.setEntryId(item.getLong("fentryid"));
                taskBillDataDTO.setStatus(item.getString("fstatus"));
                list.add(taskBillDataDTO);
            }
        }catch (Throwable t){
            dataSetError = t;
            throw t;
        }finally {
            if (dataSet != null) {
                if (dataSetError != null) {
                    try {
                        dataSet.close();
                    } catch (Throwable closeError) {
                        dataSetError.addSuppressed(closeError);
                    }
                } else {
                    dataSet.close();
                }
            }
        }

        return list;
    }

    /**
     * 根据任务id查询凭证信息
     */
    public List<GlVoucherDataDTO> queryVoucherInfoByTaskId(Long taskId){
        if(taskId == null){
            return Collections.emptyList();
        }
        List<Object> para = new ArrayList(8);
        para.add(taskId);

        // The subquery spans all task, batch and entry rows; the task filter is applied outside
        // it, and voucher.fid is matched to the entry's source bill id, so only entries whose
        // fSrcBillId is a voucher id yield rows. The %s becomes the placeholder built for para's
        // single value.
        String queryVoucherInfoByTaskIdSql = "select voucher.fid ,voucher.forgid,voucher.fbookeddate,voucher.fnumber,voucher.fbillstatus from t_gl_voucher voucher inner join ( "
                + "select distinct en.fSrcBillId as billId,en.fentryid,task.fid as taskId,task.ftasktype,task.fcdcstatus,batch.fid as batchId,en.fSrcBillId  from t_fah_request_task task  "
                + "inner join t_fah_task_batch batch on task.fid = batch.fRequestId  "
                + "inner join t_fah_task_batch_en en on batch.fid = en.fid  "
                + ") as subquery on voucher.fid = subquery.billId  where subquery.taskId = %s";

        List<GlVoucherDataDTO> list = new ArrayList(8);
        DataSet dataSet = FahDB.queryDataSet("FAH|FahExtDataRequestTaskDaoImpl|queryVoucherInfoByTaskId", FAHCommonConstant.FAH
                , String.format(queryVoucherInfoByTaskIdSql,QFilterBuilder.buildSQLParamHolder(para.size())), para.toArray());
        Throwable dataSetError = null;
        try {
            while (dataSet.hasNext()) {
                Row item = dataSet.next();
                // One DTO per joined row; because DISTINCT applies only inside the subquery, a
                // voucher reached through several entries or batches of the task appears more than
                // once.
                GlVoucherDataDTO glVoucherDataDTO = new GlVoucherDataDTO();
                glVoucherDataDTO.setId(item.getLong("fid"));
                glVoucherDataDTO.setOrgId(item.getLong("forgid"));
                glVoucherDataDTO.setBookedDate(item.getDate("fbookeddate"));
                glVoucherDataDTO.setBillStatus(item.getString("fbillstatus"));
                glVoucherDataDTO.setVoucherNo(item.getString("fnumber"));
                list.add(glVoucherDataDTO);
            }
        }catch (Throwable t){
            dataSetError = t;
            throw t;
        }finally {
            if (dataSet != null) {
                if (dataSetError != null) {
                    try {
                        dataSet.close();
                    } catch (Throwable closeError) {
                        dataSetError.addSuppressed(closeError);
                    }
                } else {
                    dataSet.close();
                }
            }
        }

        return list;
    }
}
