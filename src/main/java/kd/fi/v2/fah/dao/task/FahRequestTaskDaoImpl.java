/*
 * Persists and reads the request tasks that drive batch event generation: a header row per
 * request, child rows for its bill types and organizations, numbered batches of source bill ids,
 * and links between merged and source requests. A caller first creates the request with either the
 * SQL insert or the entity save, then writes each batch with its bill entries. While the work
 * runs, status updates mark the request running, failed or finished. The query methods read this
 * data back, mostly grouping source bill ids by bill type, for processing, write-back, display and
 * search by bill number.
 */
package kd.fi.v2.fah.dao.task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.FourTuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.FahDB;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.sequence.SequenceReader;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.ai.util.DapBuildVoucherCommonUtil;
import kd.fi.ai.util.SysParamConfig;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.event.FahEventGenOprEnum;
import kd.fi.v2.fah.constant.enums.event.FahEventHeadStatusEnum;
import kd.fi.v2.fah.constant.enums.event.FahEventStageEnum;
import kd.fi.v2.fah.dto.RequestTaskBillDto;
import kd.fi.v2.fah.log.FahBgTaskLogger;
import kd.fi.v2.fah.optimizor.FahOptimizeControlPanel;
import kd.fi.v2.fah.task.status.TaskStatusEnum;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 批量生成事件的请求任务数据访问
 *     请求表：t_fah_request_task，以及关联的单据类型表、组织表、任务批次表和批次分录表
 */
public class FahRequestTaskDaoImpl {

    public static final int Insert_Batch_Size = 3000;

    /**
     * Blank request-task entity, built once when the class loads and shared by every call that
     * needs a code-rule number; it is only read, never saved.
     */
    private static final DynamicObject dummy_request_task_object = BusinessDataServiceHelper.newDynamicObject("fah_request_task");

    /**
     * Eleven positional parameters, bound in this order by insertProcessBillRequestTask: id, task
     * number, type, the two operations, the query date range, bill count, creation time, status
     * and creator.
     */
    static final String sql_t_fah_request_task = "insert into t_fah_request_task(fid, fTaskNo, fTaskType,fSrcOpr,fSrcReOpr, fQueryStartDate, fQueryEndDate, fRequestBillCnt, fCreateTime, fStatus, fCreatorid) values(?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * The bill-type and organization child tables share one row shape: their own primary key, the
     * owning request id in fid, and the referenced value in fbasedataid, which is the layout
     * buildMulBasePropSqlParams produces.
     */
    static final String sql_t_fah_request_task_bill = "insert into t_fah_request_task_bill (fpkid,fid,fbasedataid) values(?,?,?)";
    static final String sql_t_fah_request_task_org = "insert into t_fah_request_task_org  (fpkid,fid,fbasedataid) values(?,?,?)";

    /**
     * One batch header row per call to insertProcessBillRequestTaskBatch, with one entry row per
     * source bill id; the entry row's fid is the batch id, which ties it to the header.
     */
    static final String sql_t_fah_task_batch = "insert into t_fah_task_batch(fid,frequestid,fseqno,fbilltype,freccnt,fstatus) values(?,?,?,?,?,?)";
    static final String sql_t_fah_task_batch_en = "insert into t_fah_task_batch_en(fid,fentryid,fseqno,fsrcbillid) values(?,?,?,?)";


    /**
     * Asks the code-rule service for the next task number of fah_request_task, evaluated against
     * the shared blank object, so no field values of a real request affect the number.
     */
    protected static String getRequestTaskCodeRuleNumber() {
        return CodeRuleServiceHelper.getNumber(
                CodeRuleServiceHelper.getCodeRule("fah_request_task", dummy_request_task_object, null),
                dummy_request_task_object);
    }

    /**
     * 封装多选基础资料属性的sql参数：新主键、所属单据id、基础资料id
     */
    public static List<Object[]> buildMulBasePropSqlParams(String tableName, Object refOwnerId, Collection<?> baseDataIds){
        // Null and empty input both return an immutable empty list, so callers can test isEmpty()
        // and skip the batch insert without allocating ids.
        if(null == baseDataIds || baseDataIds.isEmpty()){
            return Collections.emptyList();
        }
        final int idCnt = baseDataIds.size();
        // Allocates all primary keys in one call; the loop consumes them in the collection's
        // iteration order, e.g. ids [101,102] with {"ar","ap"} give rows {101,owner,"ar"} and
        // {102,owner,"ap"}.
        final long[] ids = DB.genLongIds(tableName, idCnt);
        final List<Object[]> resultSqlParams = new ArrayList<>(idCnt);
        int index = 0;
        for (Object srcBaseId : baseDataIds) {
            resultSqlParams.add(new Object[]{ids[index++], refOwnerId, srcBaseId});
        }
        return resultSqlParams;
    }


    /**
     * @param requestId 为null时自动生成
     * @return 请求id
     */
    public static long insertProcessBillRequestTask(
            Long requestId,
            String taskType,
            String srcOpr,
            String srcReOpr,
            int billCnt,
            Collection<String> srcBillTypes,
            Collection<Long> orgIds,
            Date queryPeriodBegin,
            Date queryPeriodEnd) {
        // A caller-supplied id is kept as given, so a caller that already referenced the id
        // elsewhere can create the header under that same id.
        if(requestId ==null) {
            requestId = DB.genLongId("t_fah_request_task");
        }
        // Child keys are generated before the transaction opens, so id allocation is not part of
        // the inserts below.
        List<Object[]> billTypeSqlParams = buildMulBasePropSqlParams("t_fah_request_task_bill", requestId, srcBillTypes);
        List<Object[]> orgIdSqlParams = buildMulBasePropSqlParams("t_fah_request_task_org", requestId, orgIds);
        // Joins the caller's transaction if one exists, otherwise opens one, so the header and its
        // child rows are written together.
        TXHandle txHandle = TX.required();
        try {
            // The header is written first with a freshly drawn code-rule number, the current time,
            // the literal status '0' and the current user as creator.
            DB.execute(FAHCommonConstant.AI,
                    sql_t_fah_request_task,
                    new Object[]{
                            requestId,
                            getRequestTaskCodeRuleNumber(),
                            taskType,
                            srcOpr,
                            srcReOpr,
                            queryPeriodBegin,
                            queryPeriodEnd,
                            billCnt,
                            new Date(),
                            '0',
                            UserServiceHelper.getCurrentUserId()
                    });

            // With null or empty bill types or organizations the matching child table receives no
            // rows at all.
            if (!billTypeSqlParams.isEmpty())
                DB.executeBatch(FAHCommonConstant.AI, sql_t_fah_request_task_bill, billTypeSqlParams);

            if (!orgIdSqlParams.isEmpty())
                DB.executeBatch(FAHCommonConstant.AI, sql_t_fah_request_task_org, orgIdSqlParams);

        } catch (Throwable t) {
            // The failure is rethrown unchanged, and the finally block still closes the
            // transaction handle.
            txHandle.markRollback();
            throw t;
        } finally {
            if (null != txHandle)
                txHandle.close();
        }
        // Returns the effective id, which is the generated one when null was passed.
        return requestId;
    }

    public static long insertProcessBillRequestTask(
            Long requestId,
            String taskType,
            String srcOpr,
            String srcReOpr,
            int billCnt) {
       // Passes null for the bill types, organizations and date range, so only the header row is
       // written and both date columns are stored as null.
       return insertProcessBillRequestTask(requestId,taskType,srcOpr,srcReOpr,billCnt,null,null,null,null);
    }


    /**
     * @param taskBatchSeq 批次序号
     * @param taskBatchId  必须先赋值的
     */
    public static void insertProcessBillRequestTaskBatch(
            long requestId,
            long taskBatchId,
            int taskBatchSeq,
            String billType,
            Collection<Long> billIds
    ) {
        // With no bill ids nothing is written, not even the batch header, so no batch with a zero
        // record count is ever created.
        if (CollectionUtils.isEmpty(billIds))
            return;
        final long[] taskBatchEnIds = DB.genLongIds("t_fah_task_batch_en", billIds.size());
        List<Object[]> taskBatchEnParamsList = new ArrayList<>(billIds.size());
        int index = 0;
        for (Long billId : billIds) {
            // Java evaluates left to right, so the entry id is taken before the increment and the
            // sequence number after it: the first bill gets taskBatchEnIds[0] and fseqno 1, the
            // second gets [1] and 2.
            taskBatchEnParamsList.add(new Object[]{taskBatchId, taskBatchEnIds[index], ++index, billId});
        }
        // This method opens no transaction of its own; the header and entry inserts run in
        // whatever transaction the caller holds.
        FahDB.execute(
                FAHCommonConstant.AI,
                sql_t_fah_task_batch,
                new Object[]{
                        taskBatchId,
                        requestId,
                        taskBatchSeq,
                        billType,
                        billIds.size(),
                        '0',
                });
        // The header's freccnt was set to billIds.size(), which equals the number of entry rows
        // written here.
        FahDB.executeBatch(FAHCommonConstant.AI, sql_t_fah_task_batch_en, taskBatchEnParamsList);
    }

    public static Long createNewRequest(Long taskId, Collection<String> srcBillTypes, Collection<Long> orgIds, String operation, String srcOpr, String srcReOpr, int billCnt, Date startDate, Date endDate) {
        // Null or empty operations are stored as a single space rather than as null or an empty
        // string.
        srcOpr = StringUtils.isEmpty(srcOpr) ? " " : srcOpr;
        srcReOpr = StringUtils.isEmpty(srcReOpr) ? " " : srcReOpr;
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject("fah_request_task");
        // The task number depends on the event-create record mode; see getBatchNumber.
        String number = getBatchNumber(obj);
        // taskId must be non-null: it is unboxed to long when passed to the child-table inserts
        // below, which would throw on null.
        obj.set("id", taskId);
        obj.set("taskno", number);
        obj.set("status", TaskStatusEnum.NEW.getCodeStringValue());
        obj.set("buildbizdimgrptaskstatus", TaskStatusEnum.NEW.getCodeStringValue());
        obj.set("requestbillcnt", billCnt);
        obj.set("tasktype", operation);
        obj.set("srcopr", srcOpr);
        obj.set("srcreopr", srcReOpr);
        obj.set("queryStartDate", startDate);
        obj.set("queryEndDate", endDate);
        obj.set("createtime", new Date());
        obj.set("creator", UserServiceHelper.getCurrentUserId());
        // Saving through the entity service writes only the header; the bill-type and organization
        // rows are inserted afterwards with direct SQL keyed by taskId.
        Object[] result = SaveServiceHelper.save(new DynamicObject[]{obj});

        insertRequestTaskBillTypes(taskId, srcBillTypes);
        insertRequestTaskOrgIds(taskId, orgIds);
        // The returned id is the primary key of the saved object, not the taskId argument.
        final Object pkValue = ((DynamicObject) result[0]).getPkValue();
        SequenceReader sequenceReader = new SequenceReader(new DBRoute("ai"));
        return (Long) pkValue;
    }

    public static String getBatchNumber(DynamicObject obj) {
        // In SIMPLE mode the number is the current epoch milliseconds as text, e.g.
        // "1700000000000", which skips the code-rule service; every other mode draws a number from
        // the code rule of the object's entity.
        switch (FahOptimizeControlPanel.getEventCreateRecordMode()) {
            case SIMPLE:
                return Long.toString(System.currentTimeMillis());
            default:
                CodeRuleInfo codeRule = CodeRuleServiceHelper.getCodeRule(obj.getDataEntityType().getName(), obj, (String) null);
                return CodeRuleServiceHelper.getNumber(codeRule, obj);
        }
    }

    /**
     * 事件批量生成任务失败，更新批量生成事件的任务对象
     * @param isBizDataErr true-更新业务维度分组任务状态，false-更新任务状态
     */
    public static void updateFahRequestTask(Long requestID, String errMsg, boolean isBizDataErr) {
        // The message gets its logger prefix before truncation, so the prefix counts toward the
        // 255-character limit below.
        errMsg = FahBgTaskLogger.appendPrefixInfo(errMsg);
        // The flag picks which status column becomes FAILURE; the other status column keeps its
        // value.
        String statusFieldName = isBizDataErr ? "fbuildbizdimgrptaskstatus" : "fstatus";
        // Setting ffailbillcnt to frequestbillcnt counts every requested bill of the task as
        // failed.
        String requestTaskSql = String.format("update t_fah_request_task set ffailbillcnt=frequestbillcnt, %s = ?, fmsg = ?, fmsg_tag = ?, fexcuteendtime = ? where fid = ? ", statusFieldName);
        // Opens a transaction of its own, so this failure record is committed independently of the
        // caller's transaction.
        final TXHandle txHandle = TX.requiresNew();
        try {
            // fmsg holds at most 255 characters while fmsg_tag keeps the full text: a
            // 300-character message stores its first 255 characters in fmsg and all 300 in
            // fmsg_tag.
            String msg = errMsg.length() > 255 ? errMsg.substring(0, 255) : errMsg;
            DB.execute(DBRoute.of("ai"), requestTaskSql, new Object[]{TaskStatusEnum.FAILURE.getCodeStringValue(), msg, errMsg, new Date(), requestID});
        } catch (Exception ex) {
            // On a failed update the new transaction is marked for rollback before it is closed,
            // and the exception is rethrown.
            txHandle.markRollback();
            throw ex;
        } finally {
            if (null != txHandle)
                txHandle.close();
        }
    }

    /**
     * Marks the request PROCESSING and stamps the execution start time in a transaction of its
     * own, committed independently of the caller's transaction.
     */
    public static void updateFahRequestTaskStatusToRunning(Long requestID) {
        final TXHandle txHandle = TX.requiresNew();
        try {
            DB.execute(FAHCommonConstant.AI,
                    "update t_fah_request_task set fstatus = ?, fexcutestarttime = ? where fid = ? ",
                    new Object[]{TaskStatusEnum.PROCESSING.getCodeStringValue(),
                            new Date(),
                            requestID});
        } catch (Exception ex) {
            txHandle.markRollback();
            throw ex;
        } finally {
            if (null != txHandle)
                txHandle.close();
        }
    }

    /**
     * Sets only the business-dimension grouping status column; fstatus and the timestamps are left
     * unchanged.
     */
    public static void updateFahRequestTaskStatusToBizData(Long requestID, TaskStatusEnum taskStatusEnum) {
        final TXHandle txHandle = TX.requiresNew();
        try {
            DB.execute(FAHCommonConstant.AI,
                    "update t_fah_request_task set fbuildbizdimgrptaskstatus = ? where fid = ? ",
                    new Object[]{taskStatusEnum.getCodeStringValue(),
                            requestID});
        } catch (Exception ex) {
            txHandle.markRollback();
            throw ex;
        } finally {
            if (null != txHandle)
                txHandle.close();
        }
    }


    /**
     * Writes the final status and totals in one update and stamps the execution end time;
     * frequestbillcnt is overwritten with totalBillCnt.
     */
    public static void updateFahRequestFinal(long requestID, String taskStatus, int totalBillCnt, int totalFailedBillCnt, int totalEvtBillCnt, int noGenEvtCnt) {
        final TXHandle txHandle = TX.requiresNew();
        try {
            DB.execute(FAHCommonConstant.AI,
                    "update t_fah_request_task set fstatus = ?," +
                            "frequestbillcnt = ?,"+
                            "ffailbillcnt = ?," +
                            "fprocessevtcnt = ?," +
                            "fnogenevtcnt = ?," +
                    "fexcuteendtime = ? "+
                            "where fid = ?",
                    new Object[]{taskStatus,
                            totalBillCnt,
                            totalFailedBillCnt,
                            totalEvtBillCnt,
                            noGenEvtCnt,
                            new Date(System.currentTimeMillis()),
                            requestID});
        } catch (Exception ex) {
            txHandle.markRollback();
            throw ex;
        } finally {
            if (null != txHandle)
                txHandle.close();
        }
    }

    /**
     * 根据request查询单据id
     *
     * @return 单据类型和单据id
     */
    public static Map<String, Set<Long>> queryBillInfoByRequestId(Long requestId) {
        // Delegates to the multi-request query with a one-element set.
        return queryBillInfoByRequestIds(Collections.singleton(requestId));
    }

    /**
     * 根据request查询单据id
     *
     * @return 单据类型和单据id
     */
    public static Map<String, Set<Long>> queryBillInfoByRequestIds(Collection<Long> requestIds) {
        SqlBuilder sqlBuilder = new SqlBuilder();
        // Joins each batch header to its entry rows and keeps only batches of the given requests;
        // each row yields one bill type and one source bill id.
        sqlBuilder.append("select tm.fBillType as billtype, te.fSrcBillId as billid from t_fah_task_batch tm join t_fah_task_batch_en te on tm.fid = te.fid where ")
                .appendIn("tm.fRequestId", requestIds.toArray())
                .append(" order by tm.fSeqNo, te.fSeqNo");
        // Bill ids are grouped per bill type into sets, so an id that appears in several batches
        // of the same type is kept only once.
        Map<String, Set<Long>> result = new HashMap<>(2);
        try (DataSet dataSet = FahDB.queryDataSet("FahRequestTaskDaoImpl.queryBillInfoByRequestIds", FAHCommonConstant.AI, sqlBuilder)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                result.computeIfAbsent(row.getString("billtype"), k -> new HashSet<>(16)).add(row.getLong("billid"));
            }
        }
        return result;
    }

    /**
     * 根据合并后的requestId，从 XLA 事件头表中获取来源单据信息
     **/
    public static Map<String, Set<Long>> queryBillInfoByRequestIdFromXla(Long requestId) {
        SqlBuilder sql = new SqlBuilder();
        // Returns the source bill of every event header that meets two conditions: the header's
        // request is linked as a source of the merged request, and the header's fid appears as a
        // source bill id in the merged request's own batch entries.
        sql.append("select tfah.fsrc_billtype billtype,tfah.fsrc_billid billid from t_fah_ae_headers tfah where ")
                .append("exists (select 1 from t_fah_multi_request_lnk lnk where lnk.fmergerequestid = ? and tfah.frequestid = lnk.fsrcRequestId)", requestId)
                .append("and exists (select 1 from t_fah_task_batch tftb join t_fah_task_batch_en tftbe on tftb.fid = tftbe.fid where tftb.frequestid = ? and  tfah.fid = tftbe.fsrcbillid )", requestId);

        Map<String, Set<Long>> result = new HashMap<>(2);
        try (DataSet dataSet = DB.queryDataSet("FahRequestTaskDaoImpl.queryBillInfoByRequestIdFromXla", FAHCommonConstant.AI, sql)) {
            for (Row row : dataSet) {
                result.computeIfAbsent(row.getString("billtype"), k -> new HashSet<>(16)).add(row.getLong("billid"));
            }
        }
        return result;
    }

    /**
     * 根据request查询任务编号、任务类型和状态
     * @return 请求id、任务编号、任务类型、状态
     */
    public static Set<FourTuple<Long, String, String, String>> queryTaskTypeByRequestIds(Collection<Long> requestIds) {
        SqlBuilder sqlBuilder = new SqlBuilder();
        // Each row becomes a tuple of request id, task number, task type and status, in that
        // order.
        sqlBuilder.append("select fid,ftaskno,ftasktype,fstatus from t_fah_request_task where ")
                .appendIn("fid", requestIds.toArray());
        Set<FourTuple<Long, String, String, String>> result = new HashSet<>(requestIds.size());
        try (DataSet dataSet = FahDB.queryDataSet("FahRequestTaskDaoImpl.queryTaskTypeByRequestIds", FAHCommonConstant.AI, sqlBuilder)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                result.add(new FourTuple<>(row.getLong("fid"), row.getString("ftaskno"), row.getString("ftasktype"),
                        row.getString("fstatus")));
            }
        }
        return result;
    }

    /**
     * 根据request查询组织id
     */
    public static List<Long> queryOrgByRequestIds(Collection<Long> requestIds) {
        // Empty or null input returns an empty list without a query.
        if (CollectionUtils.isEmpty(requestIds))
            return Collections.emptyList();
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fbasedataid from t_fah_request_task_org where ")
                .appendIn("fid", requestIds.toArray());
        // A list, not a set, so an organization shared by several requests appears once for each
        // of them.
        List<Long> result = new ArrayList<>(requestIds.size());
        try (DataSet dataSet = FahDB.queryDataSet("FahRequestTaskDaoImpl.queryOrgByRequestIds", FAHCommonConstant.AI, sqlBuilder)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                result.add(row.getLong("fbasedataid"));
            }
        }
        return result;
    }

    public static List<RequestTaskBillDto> getBillListDisplayInfo(Map<String, PairTuple<String, String>> regInfo, Map<String, List<Long>> billInfo) {
        List<RequestTaskBillDto> result = new ArrayList<>(16);
        // Rows are fetched in chunks whose size comes from system parameter
        // fah.dataexcetebatchsize, 5000 when unset.
        int batchSize = Integer.parseInt(SysParamConfig.get("fah.dataexcetebatchsize", "5000"));
        for (Map.Entry<String, List<Long>> entry : billInfo.entrySet()) {
            String billType = entry.getKey();
            List<Long> billIds = entry.getValue();
            PairTuple<String, String> pair = regInfo.get(billType);
            String orgField ;
            String dateField ;
            // A bill type missing from regInfo uses empty org and date field names; those columns
            // are read only when the entity actually has a property of that name.
            if(null == pair){
                orgField  ="";
                dateField  ="";
            }else {
                orgField = pair.getKey();
                dateField = pair.getValue();
            }
            List<String> selectFields = new ArrayList<>(8);
            String billNoField = DapBuildVoucherCommonUtil.getBillNoFormBill(billType);
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(billType);
            // The primary key is always selected; the bill number, bill status, org and date
            // fields are added only when the entity metadata defines them, so the query never
            // names a missing column.
            String pkField = dataEntityType.getPrimaryKey().getName();
            selectFields.add(pkField);//主键字段id

            boolean selectBillNumField = false;
            if (null != dataEntityType.getProperty(billNoField)){
                selectFields.add(billNoField);
                selectBillNumField = true;
            }

            boolean selectBillStatusField = false;
            String billStatusField = "billstatus";
            if(null != dataEntityType.getProperty(billStatusField)){
                selectFields.add(billStatusField);
                selectBillStatusField = true;
            }
            boolean selectOrgField = false;
            if(null != dataEntityType.getProperty(orgField)){
                selectFields.add(orgField);
                selectOrgField = true;
            }
            boolean selectDateField = false;
            if(null != dataEntityType.getProperty(dateField)){
                selectFields.add(dateField);
                selectDateField = true;
            }

            String select = String.join(",", selectFields);
            // splitbatch is called with the configured size, and each non-empty chunk is queried
            // separately.
            List<List<Long>> splitbatch = kd.bos.ext.fi.ai.DapBuildVoucherCommonUtil.splitbatch(billIds, batchSize);
            for (List<Long> sp : splitbatch) {
                if(sp.isEmpty()){
                    continue;
                }
                DynamicObjectCollection billdata = queryRequestTaskBillDto(sp, billType, select);
                for (DynamicObject bill : billdata) {
                    long billId = bill.getLong(pkField);
                    // Fields that were not selected fall back to defaults: org 0, status "", bill
                    // number "-", date null.
                    long orgId = selectOrgField ? bill.getLong(orgField) : 0;
                    String billStatus = selectBillStatusField ?bill.getString(billStatusField) : "";
                    String billNum = selectBillNumField ? bill.getString(billNoField) : "-";
                    Date billDate = selectDateField ? bill.getDate(dateField) : null;
                    result.add(new RequestTaskBillDto(billId, orgId, billType, billStatus, billNum, billDate));
                }
            }
        }
        return result;
    }

    private static DynamicObjectCollection queryRequestTaskBillDto(List<Long> billIds, String billType, String field) {
        // Filters the bill entity by id in the given list and returns only the fields in the
        // comma-separated select.
        return QueryServiceHelper.query(billType, field, new QFilter("id", "in", billIds).toArray());
    }

    //按照单据编号查询事件、跳过和失败单据对应的单据id，
    // 再查询这些单据所属的批量生成事件任务的ID
    public static List<Long> queryTaskByBillNo(String billNo) {
        List<Long> result = new LinkedList<>();
        SqlBuilder sql = new SqlBuilder();
        // The bill number is matched as a substring in all three tables, so "001" also matches
        // "AR-0012"; union removes duplicate bill ids across the tables.
        sql.append("select t1.fSrc_BillId as billId from t_fah_event_header t1 where t1.fSrc_BillNo like ?","%" + billNo + "%");
        sql.append(" union ");
        sql.append("select t2.fSrcBillId as billId from t_fah_task_skip_bills t2 where t2.fSrcBillNo like ?","%" + billNo + "%");
        sql.append(" union ");
        sql.append("select t3.fSrcBillId as billId from t_fah_task_fail_bills t3 where t3.fSrcBillNo like ?","%" + billNo + "%");
        List<Long> billIds = new LinkedList<>();
        try (DataSet dataSet = DB.queryDataSet("queryTaskByBillNo", FAHCommonConstant.AI, sql)) {
            while (dataSet.hasNext()) {
                final Row row = dataSet.next();
                billIds.add(row.getLong("billId"));
            }
        }
        // With no matching bill the second query is skipped and an empty list is returned.
        if (!billIds.isEmpty()) {
            SqlBuilder batchSql = new SqlBuilder();
            // Returns each request id once, for every request whose batches contain any of the
            // found bill ids.
            batchSql.appendIn("select distinct(tm.fRequestId) from t_fah_task_batch tm join t_fah_task_batch_en te on tm.fid = te.fid where te.fSrcBillId",billIds.toArray());
            try (DataSet dataSet = DB.queryDataSet("queryTaskByBillNo2", FAHCommonConstant.AI, batchSql)) {
                while (dataSet.hasNext()) {
                    final Row row = dataSet.next();
                    result.add(row.getLong("fRequestId"));
                }
            }
        }
        return result;
    }

    public static Map<String, Set<Long>> queryFailBillTypeAndBillIdsMap(long requestId) {
        // Groups the request's failed source bills by bill type; duplicate ids collapse into one
        // set entry.
        Map<String, Set<Long>> failMap = new HashMap<>(8);
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fbilltype,fsrcbillid from t_fah_task_fail_bills where");
        sqlBuilder.append("frequestid = ?", requestId);
        try (DataSet dataSet = DB.queryDataSet("FahRequestTaskDaoImpl.queryFailBillTypeAndBillIdsMap", FAHCommonConstant.AI, sqlBuilder)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                String billType = row.getString("fbilltype");
                Long billId = row.getLong("fsrcbillid");
                failMap.computeIfAbsent(billType, k -> new HashSet<>(8)).add(billId);
            }
        }
        return failMap;
    }

    public static Map<String, Set<Long>> queryNeedWriteBackNoEvtBillTypeAndBillIdsMap(long requestId) {
        Map<String, Set<Long>> noEvtMap = new HashMap<>(8);
        SqlBuilder sqlBuilder = new SqlBuilder();
        // Starts from the request's no-event bills and removes any bill that failed in this
        // request or that the following clauses match.
        sqlBuilder.append("select distinct a.fbilltype,a.fsrcbillid from t_fah_task_noevt_bills a where");
        sqlBuilder.append("a.frequestid = ?", requestId);
        sqlBuilder.append("and not exists (select 1 from t_fah_task_fail_bills b where");
        sqlBuilder.append("b.frequestid = ?", requestId);
        sqlBuilder.append(" and a.fbilltype =b.fbilltype and a.fsrcbillid =b.fsrcbillid )");
        // Excludes bills that have a tracker row in this request with fstatus "4".
        sqlBuilder.append("and not exists (select 1 from t_fah_evt_tracker c where");
        sqlBuilder.append("c.frequestid = ?", requestId);
        sqlBuilder.append(" and c.fstatus = ?", "4");
        sqlBuilder.append(" and a.fbilltype =c.fsrc_billtype  and a.fsrcbillid =c.fsrc_billid )");

        // Excludes bills with an event header in this request at fstatus "4" and temporary-storage
        // create status whose create stage matches their fneedacct value: the event-head stage
        // when fneedacct is '0', the SL stage when it is '1'.
        sqlBuilder.append("and not exists (select 1 from t_fah_event_header d where");
        sqlBuilder.append("d.frequestid = ?", requestId);
        sqlBuilder.append(" and d.fstatus = ?", "4");
        sqlBuilder.append(" and (d.fneedacct = '0' and d.fcreatestage = ?", FahEventStageEnum.CREATING_EVENT_HEAD.getStage());
        sqlBuilder.append(" or   d.fneedacct = '1' and d.fcreatestage = ?)", FahEventStageEnum.CREATING_SL.getStage());
        sqlBuilder.append(" and d.fcreatestatus = ?", FahEventHeadStatusEnum.TEMPORARY_STORAGE.getStatus());
        sqlBuilder.append(" and a.fbilltype =d.fsrc_billtype  and a.fsrcbillid =d.fsrc_billid )");

        try (DataSet dataSet = DB.queryDataSet("FahRequestTaskDaoImpl.queryFailBillTypeAndBillIdsMap", FAHCommonConstant.AI, sqlBuilder)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                String billType = row.getString("fbilltype");
                Long billId = row.getLong("fsrcbillid");
                // Results are grouped by bill type the same way as in
                // queryFailBillTypeAndBillIdsMap.
                noEvtMap.computeIfAbsent(billType, k -> new HashSet<>(8)).add(billId);
            }
        }
        return noEvtMap;
    }

    /**
     * 根据requestid，获取该请求下的所有批次（单据类型、批次id），按seqno排序返回
     */
    public static Queue<PairTuple<String, Long>> getBatchIds(long requestId) {
        // The queue keeps fseqno order, so a caller polling it receives batches in the order they
        // were written.
        Queue<PairTuple<String, Long>> batchIds = new LinkedList<>();
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fid,fbilltype from t_fah_task_batch where frequestid = ? order by fseqno", requestId);
        try (DataSet dataSet = DB.queryDataSet("BillIdsIterator1.getBatchIds", FAHCommonConstant.AI, sqlBuilder)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                // Each element pairs the batch's bill type with its batch id.
                batchIds.offer(new PairTuple<>(row.getString("fbilltype"), row.getLong("fid")));
            }
        }
        return batchIds;
    }

    /**
     * 根据批次id查询批次分录中的来源单据id
     */
    public static Collection<Long> queryByBatchId(Long batchId) {
        // Returns the batch's distinct source bill ids.
        Set<Long> billIds = new HashSet<>(16);
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fsrcbillid from t_fah_task_batch_en ");
        sqlBuilder.append(" where fid = ? ", batchId);
        sqlBuilder.append("  order by fseqno");
        try (DataSet dataSet = DB.queryDataSet("queryByBatchId", FAHCommonConstant.AI, sqlBuilder)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                billIds.add(row.getLong("fsrcbillid"));
            }
        }
        return billIds;
    }

    public static void saveMergeRelation(long mergeRequestId, Collection<Long> srcRequestIds) {
        // An empty source collection writes nothing.
        if (srcRequestIds.isEmpty()) {
            return;
        }
        final long[] relationIds = DB.genLongIds("t_fah_multi_request_lnk", srcRequestIds.size());
        List<Object[]> ParamsList = new ArrayList<>(srcRequestIds.size());
        // The array keeps the collection's iteration order, so relationIds[i] is paired with the
        // i-th source request, and each source request gets one link row to the merged request.
        Object[] requestIdsArray = srcRequestIds.toArray();
        for (int i = 0; i < srcRequestIds.size(); i++) {
            ParamsList.add(new Object[]{relationIds[i], mergeRequestId, requestIdsArray[i]});
        }
        DB.executeBatch(DBRoute.of("ai"), "insert into t_fah_multi_request_lnk(fid,fMergeRequestId,fSrcRequestId) values(?,?,?)", ParamsList);
    }

    /**
     * 根据单据类型信息，查找查询时间范围内已经完成的事件生成任务记录的任务ID
     *
     * @return 事件任务ID
     */
    public static Collection<Long> queryOnlyPushGLTaskId(Collection<String> srcBillType) {
        if (CollectionUtils.isEmpty(srcBillType)) {
            return Collections.emptyList();
        }
        // The creation-time window comes from the optimize control panel; tasks are also
        // restricted to type CREATE_EVENT and status COMPLETED.
        PairTuple<Date, Date> dateRange = FahOptimizeControlPanel.getSubmitNewTaskQueryTimeRange2();
        List<Long> taskIds = new ArrayList<>(16);
        SqlBuilder sqlBuilder = new SqlBuilder();
        // The join with the bill-type table keeps tasks that list at least one of the given bill
        // types, and distinct returns each such task once.
        sqlBuilder.append("select distinct a.fid from t_fah_request_task a inner join t_fah_request_task_bill b on b.fid=a.fid and ")
                .appendIn("b.fbasedataid", srcBillType.toArray())
                .append("where a.fcreatetime >= ? and a.fcreatetime <= ?", dateRange.getKey(), dateRange.getValue())
                .append("and a.ftasktype = ?", FahEventGenOprEnum.CREATE_EVENT.getCode())
                .append("and a.fstatus = ?", TaskStatusEnum.COMPLETED.getCodeStringValue());
        try (DataSet dataSet = FahDB.queryDataSet("FahRequestTaskDaoImpl#queryOnlyPushGLTaskId1", DBRoute.of("ai"), sqlBuilder)) {
            while (dataSet.hasNext()) {
                final Row row = dataSet.next();
                taskIds.add(row.getLong("fid"));
            }
        }
        return taskIds;
    }

    /**
     * Adds bill-type and organization rows for an existing request, then updates its bill count;
     * empty collections and a zero count are skipped one by one.
     */
    public static void updateFahRequestTask2(long requestId, List<Long> orgIds, Set<String> billTypes, int billCnt) {
        insertRequestTaskBillTypes(requestId, billTypes);
        insertRequestTaskOrgIds(requestId, orgIds);
        updateFahRequestTaskBillCnt(requestId, billCnt);
    }

    protected static void updateFahRequestTaskBillCnt(long requestId, int billCnt) {
        // A zero count leaves the stored frequestbillcnt unchanged rather than resetting it to 0.
        if (0 == billCnt) {
            return;
        }
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("update t_fah_request_task set frequestbillcnt = ? ", billCnt);
        sqlBuilder.append(" where fid  = ? ", requestId);
        DB.execute(FAHCommonConstant.FAH, sqlBuilder);
    }

    /**
     * Unlike the private helper used by insertProcessBillRequestTask, this insert goes through the
     * FAH route constant.
     */
    protected static void insertRequestTaskOrgIds(long requestId, Collection<Long> orgIds) {
        if (CollectionUtils.isEmpty(orgIds)) {
            return;
        }
        String sql2 = "insert into t_fah_request_task_org (fpkid,fid,fbasedataid) values(?,?,?)";
        // One key per organization, consumed in iteration order, so each row gets a distinct
        // fpkid.
        long[] pks = DB.genLongIds("t_fah_request_task_org", orgIds.size());
        List<Object[]> params2 = new ArrayList<>(orgIds.size());
        int index = 0;
        for (Long orgId : orgIds) {
            Object[] param = {pks[index++], requestId, orgId};
            params2.add(param);
        }
        DB.executeBatch(FAHCommonConstant.FAH, sql2, params2);
    }

    /**
     * A null or empty collection writes nothing; each bill type becomes one row owned by
     * requestId, with keys taken in iteration order.
     */
    protected static void insertRequestTaskBillTypes(long requestId, Collection<String> billTypes) {
        if (CollectionUtils.isEmpty(billTypes)) {
            return;
        }
        String sql = "insert into t_fah_request_task_bill (fpkid,fid,fbasedataid) values(?,?,?)";
        long[] pks = DB.genLongIds("t_fah_request_task_bill", billTypes.size());
        List<Object[]> params = new ArrayList<>(billTypes.size());
        int index = 0;
        for (String billType : billTypes) {
            Object[] param = {pks[index++], requestId, billType};
            params.add(param);
        }
        DB.executeBatch(FAHCommonConstant.FAH, sql, params);
    }
}
