/*
 * Data access for the change-data-capture flow that turns event headers into grouped copy tasks
 * and then syncs journal rows to other databases. _getAndLocked_EvtRequestTask claims source
 * request tasks. build_EvtToUJ_CDCGrpTaskRec_Template splits their valid event headers into
 * group-task rows, each with one entry row per header. cleanAndUpdate_CDCTaskTemplate_Status then
 * settles the request statuses and the per-scheme scan mark in t_fah_CDC_Main_Status. Template
 * group tasks are copied per target scheme by saveTemplateCDCTaskToScheme, claimed per instance
 * through the SQL pairs from build_GetAndLockedCDCGrpTask_SQLs and _getAndLocked_CDCGrpTask, then
 * read or flagged in journal storage and closed with completedCDCTaskGrpStatus.
 */
package kd.fi.vla.fah.dao.cdc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.FahDB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.bd.util.filter.QFilterBuilder;
import kd.fi.v2.fah.annotation.NotNull;
import kd.fi.v2.fah.autogen.dtos.cdc.FahCDCGrpTaskDTOs;
import kd.fi.v2.fah.autogen.dtos.cdc.FahCDCGrpTaskEnDTOs;
import kd.fi.v2.fah.autogen.dtos.cdc.FahCDCMainStatusDTOs;
import kd.fi.v2.fah.autogen.dtos.journal.FahUjMainDTOs;
import kd.fi.v2.fah.autogen.enums.cdc.FahCDCGrpTaskEnum;
import kd.fi.v2.fah.cache.task.FahSimpleAsyncResultPool;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.event.BizDataStatusEnum;
import kd.fi.v2.fah.constant.enums.event.FahEventStageEnum;
import kd.fi.v2.fah.dao.DBPKGenHelper;
import kd.fi.v2.fah.dao.event.FahAcctRuleDaoImpl;
import kd.fi.v2.fah.dao.sys.FahBaseDaoImpl;
import kd.fi.v2.fah.drivers.common.FahDatabaseCacheInfo;
import kd.fi.v2.fah.drivers.connection.DatabaseTypeEnum;
import kd.fi.v2.fah.ds.query.impl.algo.AlgoSetQueryResultSet;
import kd.fi.v2.fah.dto.ExtendsFieldData;
import kd.fi.v2.fah.exception.FahExceptionHelper;
import kd.fi.v2.fah.exception.FahServiceException;
import kd.fi.v2.fah.sqlbuilder.dtoquery.DTOQueryFilterBuilder;
import kd.fi.v2.fah.sqlbuilder.qfilters.FahQFilterBuilder;
import kd.fi.v2.fah.storage.tables.IDataTableStorage;
import kd.fi.v2.fah.task.executor.impl.FahBaseTaskExecutionBlockImpl;
import kd.fi.v2.fah.task.status.TaskStatusEnum;
import kd.fi.v2.fah.utils.DateValueUtils;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.v2.fah.utils.timemeter.FahSingleStepTimeCostMeter;
import kd.fi.vla.fah.constant.UJCDCCommonConstant;
import kd.fi.vla.fah.constant.enums.cdc.CKCDCTaskDataTypeEnum;
import kd.fi.vla.fah.models.cdc.GetAndLockedCDCGrpTaskSQLGrp;

/**
 * Claims on shared rows come from conditional updates that only match unclaimed rows, or from a
 * DLock keyed by scheme and CDC type. Batched inserts run on a FahSimpleAsyncResultPool when one
 * is given, and inline on the calling thread otherwise.
 */
public class FahCDCTaskDaoImpl extends FahBaseDaoImpl {

    //当前类的logger对象
    private static final Log logger = LogFactory.getLog(FahCDCTaskDaoImpl.class);

    /**
     * Default number of journal entry ids per update batch, used by the two-argument
     * updateUniversalJournalRecords; each batch becomes one IN list with this many placeholders
     * plus the flag parameter.
     */
    public static final int        Copy_CDC_BatchSize = 2000;
    /**
     * Eagerly created when the class loads and returned by getInstance.
     */
    private static final FahCDCTaskDaoImpl instance           = new FahCDCTaskDaoImpl();

    public static FahCDCTaskDaoImpl getInstance() {
        return instance;
    }

    /**
     * Indexes the extension field definitions from FahAcctRuleDaoImpl by their number, keeping the
     * list's order through a LinkedHashMap so that loadNeedToSyncUniversalJournalRecords adds
     * extension columns in a stable order. A null or empty list yields an immutable empty map, so
     * callers must not add to the result in that case.
     */
    public Map<String, ExtendsFieldData> queryExtendsFieldData() {
        List<ExtendsFieldData> extendsFields = FahAcctRuleDaoImpl.queryExtendsFieldData();
        if (extendsFields == null || extendsFields.isEmpty()) {
            return Collections.emptyMap();
        }

        Map<String, ExtendsFieldData> result = new LinkedHashMap<>(extendsFields.size());
        extendsFields.forEach(v -> {
            // When two definitions share a number, the later one replaces the earlier value while
            // the key keeps its first position in iteration order.
            ExtendsFieldData data = result.put(v.getNumber(), v);
        });

        return result;
    }

    /**
     * 更新会计信息CDC主状态表的“上一次扫描编号”及“上一次扫描时间”
     * @param schemeId 账簿编码
     * @param taskDataType 迁移数据类型
     * @param maxId 本次最大Id
     */
    static final String Update_CDC_Main_Status_CheckEndTime = "update t_fah_CDC_Main_Status set fLast_Check_EndTime = ?, fCDCProcessCnt = fCDCProcessCnt + 1 where fid=?";
    /**
     * Both status updates add one to fCDCProcessCnt on every call; the MaxID variant also moves
     * fLast_Check_MaxID, which for Event_Header holds an epoch-millisecond request time rather
     * than a row id (see cleanAndUpdate_CDCTaskTemplate_Status and getLastSuccessCopyTime).
     */
    static final String Update_CDC_Main_Status_CheckEndTime_MaxId = "update t_fah_CDC_Main_Status set fLast_Check_EndTime = ?, fLast_Check_MaxID = ?, fCDCProcessCnt = fCDCProcessCnt + 1 where fid=?";
    /**
     * Looks up the single status row for a CDC type and scheme; the parameter order is type first,
     * then scheme.
     */
    static final String Get_CDC_Main_Task_ID = "select fid from t_fah_CDC_Main_Status where fCDCType = ? and fSchemeId=?";
    /**
     * Creates or advances the scan mark for one scheme and CDC type under a distributed lock keyed
     * by both, so two jobs cannot work on the status row of the same pair at once. With no
     * existing row a new DTO is inserted; otherwise one of the two update statements runs, chosen
     * by whether maxId is given. The result is false only when the insert reports no row; the
     * update paths, and the path where the lock is not obtained within
     * DLock_Try_Lock_Wait_TimeOut, all end in true.
     */
    public static boolean update_MainCDCRec_LastCheckTimeAndId(@NotNull long schemeId, @NotNull CKCDCTaskDataTypeEnum taskDataType, Long maxId, @NotNull Date checkTime) {
        // The lock is reentrant, so build_CDCGrpTaskRec_DimGrp, which already holds the same key
        // for the same scheme and type, can call this method from its own thread.
        final DLock lock = DLock.createReentrant(UJCDCCommonConstant.getCDCMainTaskDLockKey(schemeId, taskDataType)).fastMode();
        try (DLock lockResource = lock){
            if (lock.tryLock(UJCDCCommonConstant.DLock_Try_Lock_Wait_TimeOut)) {
                Long id = getTableSingleRowValue(FAHCommonConstant.FAH, Long.class, null, Get_CDC_Main_Task_ID, new Object[]{ taskDataType.getCode(), schemeId });
                if (id == null) {
                    FahCDCMainStatusDTOs mainStatusDTOs = new FahCDCMainStatusDTOs();
                    mainStatusDTOs.setCDCType(taskDataType.getCode());
                    mainStatusDTOs.setCDCProcessCnt(0L);
                    mainStatusDTOs.setLast_Check_EndTime(checkTime);
                    mainStatusDTOs.setSchemeId(schemeId);
                    // A first record starts its process count at 0, or at 1 when a positive maxId
                    // is given. For example, maxId 500 inserts count 1 and MaxID 500, while maxId
                    // 0 keeps count 0 but still stores MaxID 0.
                    if (maxId != null) {
                        mainStatusDTOs.setLast_Check_MaxID(maxId);
                        if (maxId > 0) {
                            mainStatusDTOs.setCDCProcessCnt(1L);
                        }
                    }
                    mainStatusDTOs.setLastModifyTime(new Date(System.currentTimeMillis()));
                    int[] addResult = doInsertEx(mainStatusDTOs);
                    // doInsertEx returns per-row counts; a null or empty result, or a non-positive
                    // first count, is reported as failure.
                    return !(addResult == null || addResult.length <= 0 || addResult[0] <= 0);
                } else {
                    // With no maxId only fLast_Check_EndTime moves, and the previous MaxID stays
                    // as it was.
                    if (maxId == null) {
                        // 更新数据同步成功的扫描时间
                        DB.update(FAHCommonConstant.FAH, Update_CDC_Main_Status_CheckEndTime, new Object[]{ checkTime, id });
                    } else {
                        // 更新数据同步成功的扫描时间以及扫描值
                        DB.update(FAHCommonConstant.FAH, Update_CDC_Main_Status_CheckEndTime_MaxId, new Object[]{ checkTime, maxId, id });
                    }
                }
            }
        }
        return Boolean.TRUE;
    }

    /**
     * 更新会计信息CDC主状态表的“上一次扫描编号”及“上一次扫描时间”
     * @param schemeId 账簿编码
     * @param taskDataType 迁移数据类型
     * @param maxId 本次最大Id
     */
    public static boolean update_MainCDCRec_LastCheckTimeAndId(@NotNull Long schemeId, @NotNull CKCDCTaskDataTypeEnum taskDataType, Long maxId) {
        // Uses the current time as the check time; schemeId is unboxed here, so it must not be
        // null.
        return update_MainCDCRec_LastCheckTimeAndId(schemeId.longValue(), taskDataType, maxId, new Date(System.currentTimeMillis()));
    }

    /***
     * 更新会计信息CDC主状态表的“上一次扫描时间”
     * @param schemeId 账簿编码
     * @param taskDataType 迁移数据类型
     */
    public static boolean update_MainCDCRec_LastCheckTimeAndId(@NotNull Long schemeId, @NotNull CKCDCTaskDataTypeEnum taskDataType) {
        // Time-only variant. A null maxId selects the update that leaves fLast_Check_MaxID
        // unchanged, or inserts a new row without a MaxID.
        return update_MainCDCRec_LastCheckTimeAndId(schemeId, taskDataType, null);
    }

    /***
     * 更新迁移任务分组表的任务状态
     * @param grpIds 分组任务IDs
     * @param cdcTaskStatus 分组任务状态
     * @param vlaSyncStatus 向虚拟账簿同步状态
     * @param cdcEndTime 任务结束时间
     * @param vlaSyncEndTime 向虚拟账簿同步结束时间
     * @param errorMsg 异常信息
     * @param cleanLockInstance 是否清空锁定的实例Id
     */
    public int updateCDCTaskGrpStatus(@NotNull Collection<Long> grpIds, TaskStatusEnum cdcTaskStatus,
                                       TaskStatusEnum vlaSyncStatus, Date cdcEndTime, Date vlaSyncEndTime,
                                       String errorMsg, boolean cleanLockInstance) {
        // An empty or null id set is a no-op that returns 0, which also avoids building an IN
        // clause with no placeholders.
        if (grpIds == null || grpIds.isEmpty()) {
            return 0;
        }

        // Builds the SET list from whichever arguments are non-null, adding a comma only once a
        // previous value assignment exists; sqlParams serves as that marker because each value
        // assignment adds exactly one parameter. For example, a COMPLETED status, an end time and
        // cleanLockInstance produce "Set fStatus=?, fEndTime=?, fInstanceID=' '" with two
        // parameters before the ids.
        StringBuilder sql = new StringBuilder();
        sql.append("Update t_fah_CDC_GrpTask Set ");
        List<Object> sqlParams = new LinkedList<>();
        if (cdcTaskStatus != null) {
            sql.append("fStatus=?");
            sqlParams.add(cdcTaskStatus.getCodeStringValue());
        }

        if (vlaSyncStatus != null) {
            if (!sqlParams.isEmpty()) {
                sql.append(", ");
            }
            sql.append("fVLASyncStatus=?");
            sqlParams.add(vlaSyncStatus.getCodeStringValue());
        }

        if (cdcEndTime != null) {
            if (!sqlParams.isEmpty()) {
                sql.append(", ");
            }
            sql.append("fEndTime=?");
            sqlParams.add(cdcEndTime);
        }
        if (vlaSyncEndTime != null) {
            if (!sqlParams.isEmpty()) {
                sql.append(", ");
            }
            sql.append("fVLASyncEndTime=?");
            sqlParams.add(vlaSyncEndTime);
        }

        if (errorMsg != null) {
            if (!sqlParams.isEmpty()) {
                sql.append(", ");
            }
            sql.append("fErrorMsg=?");
            sqlParams.add(errorMsg);
        }

        // Releasing the claim writes a single space, one of the blank values that the claim
        // queries in this class treat as unclaimed. It adds no parameter, so the ids that follow
        // stay aligned with their placeholders.
        if (cleanLockInstance) {
            if (!sqlParams.isEmpty()) {
                sql.append(", ");
            }
            sql.append("fInstanceID=' '");
        }
        // The ids are appended after the SET values, matching the placeholder order in the
        // finished statement.
        sql.append(" where fid in ").append(QFilterBuilder.buildSQLParamHolder(grpIds.size()));
        sqlParams.addAll(grpIds);

        // Runs inside FahDB.do_tx_func and returns the count that FahDB.update reports.
        return FahDB.do_tx_func(tx -> FahDB.update(FAHCommonConstant.FAH, sql.toString(), sqlParams.toArray()));
    }

    public int completedVLASyncTaskStatus(@NotNull Collection<Long> grpIds, String errorMsg) {
        // Closes only the virtual-ledger sync side. A blank errorMsg sets fVLASyncStatus to
        // COMPLETED; anything else sets FAILURE and stores the message. fStatus is left unchanged,
        // the sync end time becomes now and the instance claim is cleared.
        return updateCDCTaskGrpStatus(grpIds, null, StringUtils.isBlank(errorMsg) ? TaskStatusEnum.COMPLETED : TaskStatusEnum.FAILURE,
                null, new Date(System.currentTimeMillis()), errorMsg, Boolean.TRUE);
    }

    public int completedCDCTaskGrpStatus(@NotNull Collection<Long> grpIds, String errorMsg) {
        // Counterpart of completedVLASyncTaskStatus for the main fStatus: a blank errorMsg gives
        // COMPLETED, otherwise FAILURE. fEndTime is set to now and the instance id is cleared, so
        // the row no longer looks claimed.
        return updateCDCTaskGrpStatus(grpIds, StringUtils.isBlank(errorMsg) ? TaskStatusEnum.COMPLETED : TaskStatusEnum.FAILURE, null,
                new Date(System.currentTimeMillis()), null, errorMsg, Boolean.TRUE);
    }

    /**
     * 根据GrpTask Id获取每个grptask的源记录Id范围
     * @param grpIds
     * @return Long[][] 0：CDCTaskGrpId， 1：srcRecIdStart， 2：srcRecIdEnd
     */
    static final String Get_CDCTaskGrp_ID_Range = "Select fid, fSrcRecId_Start, fSrcRecId_End From t_fah_CDC_GrpTask where fid in";
    /**
     * Returns one {id, start, end} triple per group task found, with columns read by position in
     * the order of Get_CDCTaskGrp_ID_Range. Ids that match no row produce no triple, and an empty
     * input returns an immutable empty list without querying.
     */
    public List<Long[]> getCDCTaskGrp_SrcRecRange(@NotNull Collection<Long> grpIds) {
        if (grpIds.isEmpty()) {
            return Collections.emptyList();
        }

        return getTableRowValues(FAHCommonConstant.FAH, Get_CDCTaskGrp_ID_Range + QFilterBuilder.buildSQLParamHolder(grpIds.size()), grpIds.toArray(), (colCnt, row) -> {
            return new Long[]{ row.getLong(0), row.getLong(1), row.getLong(2) };
        });
    }

    public Long[] getCDCTaskGrp_SrcRecRange(long grpId) {
        List<Long[]> buf = getCDCTaskGrp_SrcRecRange(Collections.singleton(grpId));
        // The single-id lookup yields null when the row is absent; the cast requires
        // getTableRowValues to return a LinkedList.
        return buf.isEmpty() ? null : ((LinkedList<Long[]>) buf).getFirst();
    }

    static final String Get_Last_Max_CDC_ID = "select fLast_Check_MaxID from t_fah_CDC_Main_Status where fSchemeId = ? and fCDCType = ? ";
    /**
     * Reads the stored scan mark for the pair, passing -1 as the default for a scheme and type
     * with no status row yet. Here the parameters are scheme first, then type, the reverse of
     * Get_CDC_Main_Task_ID.
     */
    public Long getMaxCDCId(long schemeId, @NotNull CKCDCTaskDataTypeEnum taskDataType) {
        return FahBaseDaoImpl.getTableSingleRowValue(FAHCommonConstant.FAH, Long.class, -1L, Get_Last_Max_CDC_ID, new Object[]{ schemeId, taskDataType.getCode() });
    }

    /**
     * Base filter for event headers eligible to sync: stage CREATING_GL with create status '2'.
     * buildCDCGrpTaskRecFilter appends the remaining conditions after it.
     */
    static final String Filter_NeedTo_Sync_Evt_Headers = " where tfeh.fCreateStage = '" + FahEventStageEnum.CREATING_GL.getStage() + "' and tfeh.fcreatestatus='2'";
    static final String Check_EVT_CDC_TaskGrpRecCnt = "select top 1 fid from t_fah_event_header tfeh ";
    /**
     * Delete-flow filter: keeps only headers that have a pending change record (status '0',
     * operation type '1') for one of the given request ids. The %s receives a placeholder list
     * sized by the caller.
     */
    static final String Reverse_EVT_CDC_Filter_Segment = " and exists (\n" +
            "  select 1 from t_fah_CDC_Changed_Evts chg where chg.fStatus = '0' and fopertype ='1' and chg.fsrcrecid = tfeh.fid and chg.fRequestId in %s\n" +
            ") ";
    /**
     * Columns are read by position in build_event_cdc_template (0 is the header id, 1 the event
     * line count), so reordering the select list breaks the grouping. The ordering by request id,
     * then header id, keeps each group's start and end ids ascending.
     */
    static final String Select_EVT_CDC_TaskGrpRec = "select tfeh.fid, tfeh.fEvtLineCnt, tfeh.fReverseStatus, tfeh.fStatus from t_fah_event_header tfeh %s order by tfeh.fRequestId, tfeh.fid";

    /**
     * Sets change records of the given request ids to status '4' when their source record appears
     * in a pending ('0') group-task entry.
     */
    static final String Update_Change_Evt_Status = "update t_fah_CDC_Changed_Evts chg set fstatus='4' where chg.fRequestId in %s and exists (\n" +
            "  select 1 from t_fah_cdc_grptask_en tfcge \n" +
            "  where tfcge.fstatus ='0'\n" +
            "    and tfcge.fsrcrecid = chg.fsrcrecid\n" +
            ")";

    /**
     * 获取CDC开关启用时生成的分组任务记录过滤器
     * @param srcRequestIds
     * @param isDeleteFlow 是否删除单据流程
     * @param waitBizDataCompleted 是否等待业务事件生成分组任务组装完成
     * @return
     */
    protected String buildCDCGrpTaskRecFilter(Collection<Long> srcRequestIds, boolean isDeleteFlow,
                                              boolean waitBizDataCompleted) {
        // Builds the WHERE clause for Select_EVT_CDC_TaskGrpRec, starting from
        // Filter_NeedTo_Sync_Evt_Headers. The build flow with waitBizDataCompleted accepts only
        // headers whose business data status is SUCCESS or NO_NEED; every other combination lists
        // all BizDataStatusEnum codes, so the clause keeps the same shape.
        StringBuilder sql = new StringBuilder(Filter_NeedTo_Sync_Evt_Headers);
        String bizDataStatusFilter;
        //非删除单据流程，需要等业务事件分组任务组装完成则验证状态
        if (!isDeleteFlow && waitBizDataCompleted) {
            bizDataStatusFilter = StringUtils.buildSQLStringValues(
                    BizDataStatusEnum.SUCCESS.getCode(), BizDataStatusEnum.NO_NEED.getCode());
        } else {
            bizDataStatusFilter = StringUtils.buildSQLStringValuesEx(
                    v -> v.getCode(), BizDataStatusEnum.values());
        }

        sql.append(" and tfeh.fBizDataStatus in(").append(bizDataStatusFilter).append(")");

        // The delete flow selects header status '9' with a matching change record and always emits
        // request-id placeholders, so srcRequestIds must be non-null there. The build flow selects
        // CDC status '0' and header status '4', and adds the request-id filter only when ids are
        // given, so a null or empty collection covers all requests.
        if (isDeleteFlow) {
            sql.append(" and tfeh.fStatus in ('9')");
            sql.append(String.format(Reverse_EVT_CDC_Filter_Segment, FahQFilterBuilder.buildSQLParamHolder(srcRequestIds.size())));
        } else {
            sql.append(" and tfeh.fCDCStatus = '0'").append(" and tfeh.fStatus in ('4')");
            if (srcRequestIds != null && !srcRequestIds.isEmpty()) {
                sql.append(" and tfeh.fRequestId in ").append(QFilterBuilder.buildSQLParamHolder(srcRequestIds.size()));
            }
        }

        return sql.toString();
    }

    /**
     * Runs one header query per locked request id and turns the rows into group-task templates
     * through build_event_cdc_template, returning each request's {success, failure} batch
     * counters. An empty or missing context, judged by getTotalCDCTaskCnt, returns an empty map
     * without querying.
     */
    public Map<Long, AtomicInteger[]> build_EvtToUJ_CDCGrpTaskRec_Template(BuildEventCDCTemplateContext context,
                                                                           boolean isDeleteFlow,
                                                                           FahSingleStepTimeCostMeter stepTimeCostMeter) {
        if (context == null || context.getTotalCDCTaskCnt() <= 0) {
            return Collections.emptyMap();
        }

        // Requests with no qualifying header are added straight to the context's skipped list
        // rather than the returned map, so cleanAndUpdate_CDCTaskTemplate_Status can still close
        // them.
        List<Long> skippedRequestIds = context.getSkippedRequestIds();
        int totalRequestIdCnt = context.getTotalCDCTaskCnt();
        boolean waitBizDataCompleted = context.waitBizDataCompleted;
        Map<Long, AtomicInteger[]> requestBatchStatistic = new HashMap<>(totalRequestIdCnt);
        // Each iteration passes a single id, so the filter has exactly one placeholder in either
        // flow and the lone parameter fills it.
        for (Long srcEvtDataRequestId : context.lockRequestIds) {
            stepTimeCostMeter.startStep(String.format("Start Query and Fetch Valid Event Header deleteFlow=%s, [RequestId:%d, IsDeleteFlow=%s]",
                    isDeleteFlow, srcEvtDataRequestId, isDeleteFlow));
            String selectSql = String.format(Select_EVT_CDC_TaskGrpRec,
                    buildCDCGrpTaskRecFilter(Collections.singletonList(srcEvtDataRequestId),
                            isDeleteFlow, waitBizDataCompleted));
            try (DataSet dataSet = DB.queryDataSet("Fah|FahCDCTaskDaoImpl|build_EvtToUJ_CDCGrpTaskRec_Template", FAHCommonConstant.FAH,
                    selectSql, new Object[]{ srcEvtDataRequestId })) {
                // The early continue still runs the finally block, so the meter step is closed for
                // skipped requests too.
                if (!dataSet.hasNext()) {
                    logger.error(String.format("EvtRequestId[%d]: No Valid Event Header Found! sql=%s",
                            srcEvtDataRequestId, selectSql));
                    //对于不生成会计分录的事件来源数据，未创建CDCGrpTask，后面需要批量更新源数据CDC状态，因此还需要返回跳过的数据来源Id
                    skippedRequestIds.add(srcEvtDataRequestId);
                    continue;
                }

                stepTimeCostMeter.stopAndStartNewStep(String.format("Start Build CDC Task Template selectSql=%s, " +
                                "[SrcEvtDataRequestId:%d, IsDeleteFlow=%s, waitBizDataCompleted=%s]",
                        selectSql, srcEvtDataRequestId, isDeleteFlow, waitBizDataCompleted));
                //requestId级别批量的统计结果，stats[0]:成功批次数，stats[1]:失败批次数
                AtomicInteger[] batchStatistic = build_event_cdc_template(dataSet, context, isDeleteFlow);

                // When batches went to the context's writer pool, these counters can still change
                // after this put, because the pool blocks increment them when they finish.
                requestBatchStatistic.put(srcEvtDataRequestId, batchStatistic);
            } catch (Exception e) {
                // Any failure aborts the whole loop, wrapped in a RuntimeException, and the partly
                // filled result map is discarded.
                throw new RuntimeException(e);
            } finally {
                stepTimeCostMeter.stepCompleted();
            }
        }

        return requestBatchStatistic;
    }
    /**
     * Settles request-task CDC statuses after template building. Merge-only and successful
     * requests become COMPLETED, failed ones FAILURE and skipped ones COMPLETED_NO_NEED_PROCESS,
     * and then the main status row records the context's max request time. Each request-status
     * call opens its own requiresNew transaction inside the outer one; any exception marks the
     * outer transaction for rollback and is rethrown.
     */
    public void cleanAndUpdate_CDCTaskTemplate_Status(BuildEventCDCTemplateContext context,
                                                      boolean isDeleteFlow,
                                                      FahSingleStepTimeCostMeter stepTimeCostMeter) {

        List<Long> successRequestIds = context.getSuccessRequestIds();
        List<Long> failedRequestIds = context.getFailedRequestIds();
        List<Long> skippedRequestIds = context.getSkippedRequestIds();
        List<Long> mergeOnlyRequestIds = context.getMergeOnlyRequestIds();

        if (!failedRequestIds.isEmpty()) {
            stepTimeCostMeter.startStep("Delete Build Failed CDC Template Task Records");
            try (TXHandle tx = TX.requiresNew()) {
                try {
                    stepTimeCostMeter.stepCompleted();
                } catch (Exception e1) {
                    logger.error(e1.getLocalizedMessage(), e1);
                    tx.markRollback();
                    stepTimeCostMeter.stepFailed(e1);
                    throw new RuntimeException(e1);
                }
            }
        }

        try (TXHandle tx = TX.requiresNew()) {
            try {
                if (!mergeOnlyRequestIds.isEmpty()) {
                    //对于需要合并，等待后续事件分组任务合并在一起处理的来源任务，设置完成状态
                    update_EvtRequestTask_CDCLockStatus(mergeOnlyRequestIds, TaskStatusEnum.COMPLETED.getCodeStringValue());
                }
                if (!failedRequestIds.isEmpty()) {
                    update_EvtRequestTask_CDCLockStatus(failedRequestIds, TaskStatusEnum.FAILURE.getCodeStringValue());
                }
                if (!skippedRequestIds.isEmpty()) {
                    //对于跳过任务的来源任务，设置为无需处理的完成状态
                    update_EvtRequestTask_CDCLockStatus(skippedRequestIds,
                            TaskStatusEnum.COMPLETED_NO_NEED_PROCESS.getCodeStringValue());
                }
                if (!successRequestIds.isEmpty()) {
                    //设置事件数据源的CDC任务状态为完成
                    update_EvtRequestTask_CDCLockStatus(successRequestIds, TaskStatusEnum.COMPLETED.getCodeStringValue());
                    // For successful requests, the Event_Header group tasks of the template scheme
                    // and the context's CDC request id are reset to COMPLETED, with their claim,
                    // sync status and error message cleared.
                    update_CDCGrpTaskRec_ByRequestId(context.getTemplateSchemeId(), context.getCdcRequestTaskId(),
                            CKCDCTaskDataTypeEnum.Event_Header, TaskStatusEnum.COMPLETED.getCodeStringValue());

                    // Only the delete flow has change records to close; they are updated with the
                    // successful request ids as the IN-list parameters.
                    if (isDeleteFlow) {
                        stepTimeCostMeter.stopAndStartNewStep(
                                "Update Event Change History Record Status");
                        //反向逆向流程：将流程状态更新为已处理
                        DB.update(FAHCommonConstant.FAH, String.format(Update_Change_Evt_Status,
                                        QFilterBuilder.buildSQLParamHolder(successRequestIds.size())),
                                successRequestIds.toArray());
                        stepTimeCostMeter.stepCompleted();
                    }
                }

                stepTimeCostMeter.stopAndStartNewStep(
                        "Update Main CDC Status, MaxTime = " + context.getMaxRequestTime());
                // 更新数据同步成功的扫描时间以及扫描值
                if (!update_MainCDCRec_LastCheckTimeAndId(
                        context.getTemplateSchemeId(), CKCDCTaskDataTypeEnum.Event_Header,
                        context.getMaxRequestTime().getTime())) {
                    logger.error("Update t_fah_CDC_Main_Status Table [Event_Header]：" +
                                    " Last CDC Time Failed!");
                }
                stepTimeCostMeter.stepCompleted();
            } catch (Exception ex) {
                tx.markRollback();
                stepTimeCostMeter.stepFailed(ex);
                throw ex;
            }
        }
    }

    /**
     * Streams one request's header rows into group tasks. Consecutive headers accumulate until
     * their event line counts reach cdcTaskGrpSize or the rows run out, and each header also
     * becomes an entry row pointing at its group. For example, with cdcTaskGrpSize 100 and line
     * counts 40, 50, 30, 20, the first three close one group with RecCnt 120 and the fourth closes
     * a second group of 20 as the last row. Closed groups are buffered and written cacheCDCGrpCnt
     * at a time, or at the last row, through do_async_save_cdc_task.
     */
    public AtomicInteger[] build_event_cdc_template(DataSet dataSet,
                                                    BuildEventCDCTemplateContext context,
                                                    boolean isDeleteFlow) throws Exception {
        DBPKGenHelper dbpkGenHelper = context.getCdcGrpPKGenHelper();
        // A null pool makes every batch save run inline on this thread.
        FahSimpleAsyncResultPool dbWriterPool = context.getDbWriterPool();
        //初始化任务组id为无效值
        long grpId = -1;
        long template_Scheme_Id = context.templateSchemeId;
        long requestId = context.cdcRequestTaskId;
        int cdcTaskGrpSize = context.cdcTaskGrpSize;
        int cacheCDCGrpCnt = context.cacheCDCGrpCnt;

        //requestId级别
        AtomicInteger[] requestBatchStatisticCnt = new AtomicInteger[]{ new AtomicInteger(0), new AtomicInteger(0) };
        // The first buffer is sized for one row and later buffers for cacheCDCGrpCnt. Automatic
        // keys are off because ids come from DBPKGenHelper, so entries can carry the group id
        // before anything is inserted.
        FahCDCGrpTaskDTOs grpTaskDTOs = new FahCDCGrpTaskDTOs(1);
        grpTaskDTOs.setAutoPKFunction(false);
        FahCDCGrpTaskEnDTOs entryDtos = new FahCDCGrpTaskEnDTOs();
        entryDtos.setAutoPKFunction(false);
        int currentBatchCnt = 0;
        int curCacheGrpCnt = 0;
        boolean startNewGrpRow = true;
        boolean isLastRow = false;
        Date createTime = new Date(System.currentTimeMillis());
        while (dataSet.hasNext()) {
            Row dataRow = dataSet.next();
            long srcEvtHdrId = dataRow.getLong(0);
            context.updateEventHeaderId(srcEvtHdrId);
            // Every header gets its own entry row, even when it joins a group that is already
            // open.
            entryDtos.moveToNextParamRow();
            entryDtos.setSrcRecId(srcEvtHdrId);
            // Opening a group fills its header fields once. The request id, scheme and sequence
            // number come from the context, the change type is '1' for the delete flow and '0'
            // otherwise, and the status starts as SUSPENSED with a blank instance id, so the task
            // starts unclaimed.
            if (startNewGrpRow){
                grpTaskDTOs.setRequestId(requestId);
                grpTaskDTOs.setSeqNo(context.getTaskSeqNo());
                grpTaskDTOs.setDataChangeType(isDeleteFlow ? "1" : "0");
                grpTaskDTOs.setCDCType(CKCDCTaskDataTypeEnum.Event_Header.getCode());
                grpTaskDTOs.setid(grpId = dbpkGenHelper.getNextId());
                grpTaskDTOs.setCreateTime(createTime);
                grpTaskDTOs.setModifyTime(createTime);
                grpTaskDTOs.setInstanceID(" ");
                grpTaskDTOs.setSrcRecId_Start(srcEvtHdrId);
                grpTaskDTOs.setSchemeId(template_Scheme_Id);
                grpTaskDTOs.setStartTime(null);
                grpTaskDTOs.setEndTime(null);
                grpTaskDTOs.setVLASyncEndTime(null);
                grpTaskDTOs.setStatus(TaskStatusEnum.SUSPENSED.getCodeStringValue());
                startNewGrpRow = Boolean.FALSE;
            }

            // The entry's id column carries its group's id, which ties each header to the group
            // whose range covers it.
            entryDtos.setid(grpId);
            int evtLineCnt = dataRow.getInteger(1);
            // Group size is measured in event lines, not headers, so one large header can close a
            // group on its own.
            currentBatchCnt += evtLineCnt;
            context.totalFetchEvtHeaderCnt.incrementAndGet();
            context.totalEvtLineCnt.addAndGet(evtLineCnt);

            // Checking hasNext here decides whether the open group must close even though it is
            // still below cdcTaskGrpSize.
            isLastRow = !dataSet.hasNext();
            if (currentBatchCnt < cdcTaskGrpSize && !isLastRow) {
                continue;
            }
            // 累计迁移任务计数
            context.totalCDCTaskCnt.incrementAndGet();
            grpTaskDTOs.setRecCnt(currentBatchCnt);
            grpTaskDTOs.setSrcRecId_End(srcEvtHdrId);
            startNewGrpRow = Boolean.TRUE;
            currentBatchCnt = 0;

            curCacheGrpCnt++;
            // Once cacheCDCGrpCnt groups are buffered, or the rows end, both buffers are handed
            // off and replaced with fresh ones, because a pool thread may still be reading the
            // handed-off DTOs.
            if (curCacheGrpCnt >= cacheCDCGrpCnt || isLastRow) {
                do_async_save_cdc_task(requestBatchStatisticCnt, grpTaskDTOs, entryDtos, dbWriterPool);
                curCacheGrpCnt = 0;
                grpTaskDTOs = new FahCDCGrpTaskDTOs(cacheCDCGrpCnt);
                grpTaskDTOs.setAutoPKFunction(false);
                entryDtos = new FahCDCGrpTaskEnDTOs();
                entryDtos.setAutoPKFunction(false);
            } else {
                // 缓存未满，主表移动到下一行记录
                grpTaskDTOs.moveToNextParamRow();
            }
        }

        // When a writer pool is used, the returned counters reflect only the batches finished so
        // far.
        return requestBatchStatisticCnt;
    }

    /**
     * Wraps the insert of one buffered batch in a task block, which runs inline when dbWriterPool
     * is null and is submitted to the pool otherwise. Inside a new transaction, entries are
     * inserted before headers and each buffer is cleared right after its insert. A success
     * increments counter 0; a failure rolls back, increments counter 1 and rethrows, so the two
     * counters together count finished batches.
     */
    private void do_async_save_cdc_task(AtomicInteger[] requestBatchStatisticCnt,
                                        FahCDCGrpTaskDTOs output_GrpTaskDTOs,
                                        FahCDCGrpTaskEnDTOs output_EntryDtos,
                                        FahSimpleAsyncResultPool dbWriterPool) throws Exception {
        final FahBaseTaskExecutionBlockImpl datablock = new FahBaseTaskExecutionBlockImpl(() -> {
            List<Object> cdcGrpHeaderIds;
            FahSingleStepTimeCostMeter stepTimeCostMeter = new FahSingleStepTimeCostMeter();
            try (TXHandle tx =TX.requiresNew()) {
                try {
                    int entryCnt = output_EntryDtos.getTotalRowCnt();
                    int headerCnt = output_GrpTaskDTOs.getTotalRowCnt();
                    stepTimeCostMeter.startStep(String.format(
                            "do_async_save_cdc_task: Insert FahCDCGrpTaskDTOs(Cnt=%d) and FahCDCGrpTaskEnDTOs(Cnt=%d)",
                            headerCnt, entryCnt));
                    //先插入明细，再插入头，后面以头表为CDC同步过程中的任务锁定规则
                    doInsertEx(output_EntryDtos);
                    output_EntryDtos.clear();
                    doInsertEx(output_GrpTaskDTOs);
                    cdcGrpHeaderIds =
                            output_GrpTaskDTOs.getColumnAllValues(FahCDCGrpTaskEnum.id.getDBFieldIndex());
                    output_GrpTaskDTOs.clear();
                    stepTimeCostMeter.stepCompleted();

                    //同一个requestId，分批完成了
                    requestBatchStatisticCnt[0].incrementAndGet();
                } catch (Exception ex1) {
                    tx.markRollback();
                    logger.error(ex1.getLocalizedMessage(), ex1);
                    stepTimeCostMeter.stepFailed(ex1);
                    requestBatchStatisticCnt[1].incrementAndGet();
                    throw ex1;
                }
            }

            return cdcGrpHeaderIds.size();
        });

        // Without a pool, a failure is logged and propagated to build_event_cdc_template and from
        // there to its caller.
        if (dbWriterPool == null) {
            try {
                datablock.call();
            } catch (Exception ex) {
                logger.error(ex.getLocalizedMessage(), ex);
                throw ex;
            }
        } else {
            // Pool execution returns at once; a failure is then recorded in counter 1 and left to
            // the pool.
            dbWriterPool.execute(datablock);
        }
    }

    /**
     * Reads the Event_Header scan mark for a scheme as a Date; the stored value is the
     * epoch-millisecond request time written by cleanAndUpdate_CDCTaskTemplate_Status. With no
     * row, DateValueUtils.getFirstDate() is returned, so callers always get a lower bound.
     */
    public Date getLastSuccessCopyTime(long targetSchemeId) {
        Long lastSyncTimeStamp = FahBaseDaoImpl.getTableSingleRowValue(
                FAHCommonConstant.FAH, Query_Last_Success_Copy_Time,
                new Object[]{ CKCDCTaskDataTypeEnum.Event_Header.getCode(), targetSchemeId },
                row -> row.getLong(0));
        Date lastSuccessCopyTime;
        if (lastSyncTimeStamp == null) {
            lastSuccessCopyTime = DateValueUtils.getFirstDate();
        } else {
            lastSuccessCopyTime = new Date(lastSyncTimeStamp);
        }
        return lastSuccessCopyTime;
    }

    /**
     * Reads fLast_Check_MaxID under a timestamp alias, because for Event_Header that column holds
     * a time in milliseconds.
     */
    private static final String Query_Last_Success_Copy_Time = "Select fLast_Check_MaxID as Last_Check_TimeStamp from t_fah_CDC_Main_Status where fCDCType=? and fSchemeId = ?";
    /**
     * Selects ids above a resume point in ascending order; the table name comes from
     * getFlexTableName for the CDC type.
     */
    static final String Query_New_PG_FlexDimGrp_ID = "select fid from %s where fid > ? order by fid";
    /**
     * Builds the query over the template scheme's Event_Header group tasks that have not yet been
     * copied to targetSchemeId. A task counts as copied when a type '9' task in the target scheme
     * has an fSrcRefID pointing back to it. Results come oldest first by create time.
     */
    public DTOQueryFilterBuilder build_copyUJCDCTaskToScheme_Filter(long targetSchemeId,
                                                                    long templateSchemeId,
                                                                    Date lastSuccessCopyTime) {
        DTOQueryFilterBuilder dtoFilter = new FahCDCGrpTaskDTOs().buildSelectFromSql(Boolean.TRUE, "cdcTask");
        dtoFilter.where("fSchemeId", "=", templateSchemeId);
        dtoFilter.and("fCDCType", "=", CKCDCTaskDataTypeEnum.Event_Header.getCode());
        dtoFilter.append(String.format("and not exists( select 1 from t_fah_cdc_grptask task2 where task2.fschemeid = %d " +
                "and task2.fcdctype ='9'  and cdcTask.fid = task2.fsrcrefid) order by cdcTask.fcreatetime ", targetSchemeId));

        return dtoFilter;
    }

    /**
     * Turns loaded template group-task rows into rows for one target scheme by editing the DTO
     * storage in place, then inserts them inline or on the writer pool. Each row gets the new
     * request id, the target scheme, status SUSPENSED and a fresh id, and its old id is kept in
     * fSrcRefID. That back-reference is what build_copyUJCDCTaskToScheme_Filter and
     * CK_UJ_Query_Src_Records use to reach the template's entries. The returned latest create time
     * is known before any insert finishes.
     */
    public Date saveTemplateCDCTaskToScheme(FahCDCGrpTaskDTOs templateCDCTaskDto,
                                            long targetUJDatabaseId, long cdcRequestId,
                                            FahSimpleAsyncResultPool dbWriterPool) {
        int rowCnt = templateCDCTaskDto.getTotalRowCnt();
        // One new id per row, taken in a single call so the ids line up with row indexes.
        long[] newTaskIds = DB.genLongIds("t_fah_cdc_grptask", rowCnt);
        IDataTableStorage storage = templateCDCTaskDto.getInnerSqlBuilder().__getSqlParmaTableStorage();

        //最大的CDC Task创建时间
        Date maxCdcTaskTime = DateValueUtils.getFirstDate();
        for (int rowIdx = 0; rowIdx < rowCnt; rowIdx++) {
            storage.setCellValue(rowIdx, FahCDCGrpTaskEnum.RequestId.getDBFieldIndex(), cdcRequestId);
            //源任务参照
            storage.setCellValue(rowIdx, FahCDCGrpTaskEnum.SrcRefID.getDBFieldIndex(),
                    storage.getCellValue(rowIdx, FahCDCGrpTaskEnum.id.getDBFieldIndex()));
            storage.setCellValue(rowIdx, FahCDCGrpTaskEnum.SchemeId.getDBFieldIndex(), targetUJDatabaseId);
            storage.setCellValue(rowIdx, FahCDCGrpTaskEnum.Status.getDBFieldIndex(),
                    TaskStatusEnum.SUSPENSED.getCodeStringValue());

            Date dateBuf;
            // Rows without a create time are ignored; when no row has one, the result stays at
            // DateValueUtils.getFirstDate().
            if ((dateBuf = (Date) storage.getCellValue(rowIdx, FahCDCGrpTaskEnum.CreateTime.getDBFieldIndex())) != null) {
                if (maxCdcTaskTime.before(dateBuf)) {
                    maxCdcTaskTime = dateBuf;
                }
            }

            long idBuf = newTaskIds[rowIdx];
            storage.setCellValue(rowIdx, FahCDCGrpTaskEnum.id.getDBFieldIndex(), idBuf);
        }

        // insertCnt is read before the insert because the DTO is cleared right after it.
        Callable<Integer> insertTask = () -> {
            int insertCnt = templateCDCTaskDto.getTotalRowCnt();
            FahDB.do_tx_consume(tx -> {
                doInsertEx(templateCDCTaskDto);
                templateCDCTaskDto.clear();
            });
            return insertCnt;
        };

        // Inline mode wraps any failure in a RuntimeException; pool mode returns at once and
        // leaves the insert outcome to the pool.
        if (dbWriterPool == null) {
            try {
                insertTask.call();
            } catch (Exception ex) {
                logger.error(ex.getLocalizedMessage(), ex);
                throw new RuntimeException(ex);
            }
        } else {
            dbWriterPool.execute(new FahBaseTaskExecutionBlockImpl(insertTask));
        }

        return maxCdcTaskTime;
    }

    /**
     * Splits the ids above lastCDCDimGrpID in the type's flex table into group tasks of at most
     * grpSize ids, with ranges that run back to back. Each group starts one past the previous
     * group's end, so ids missing from the table still fall inside a range. After 100, with
     * grpSize 3 and ids 105, 107, 110, 112, the groups are 101..110 with RecCnt 3 and 111..112
     * with RecCnt 1. Returns {group count, ids fetched, last end id, 0}; with no rows, the third
     * value stays lastCDCDimGrpID.
     */
    public long[] build_CDCGrpTaskRec_DimGrp_new(long schemeId, long requestId,
                                                 CKCDCTaskDataTypeEnum ckCdcTaskDataType,
                                                 long lastCDCDimGrpID,
                                                 int grpSize, int maxCacheGrpCnt,
                                                 FahSimpleAsyncResultPool dbWriterPool,
                                                 @NotNull FahSingleStepTimeCostMeter timeCostMeter){
        // Group ids come from this generator, since automatic keys are turned off on the DTO.
        DBPKGenHelper cdcPkGenHelper = new DBPKGenHelper("t_fah_cdc_grptask", 100);
        String sql = String.format(Query_New_PG_FlexDimGrp_ID, UJCDCCommonConstant.getFlexTableName(ckCdcTaskDataType));
        Date modifyTime = new Date(System.currentTimeMillis());
        boolean needSetStartId = Boolean.TRUE;
        int currentBatchCnt = 0;
        int cachedBatchCnt = 0;
        long totalGrpCnt = 0L;
        long totalFetchRecCnt = 0L;
        long maxDimGrpId = Long.MIN_VALUE;
        // Starts at the resume point, so the first group begins at lastCDCDimGrpID + 1.
        long batchStartDimGrpId = lastCDCDimGrpID;
        FahCDCGrpTaskDTOs grpTaskDTOs = new FahCDCGrpTaskDTOs(grpSize);
        grpTaskDTOs.setAutoPKFunction(Boolean.FALSE);
        timeCostMeter.startStep("build Dim Grp CDC Task Records");
        try(DataSet dataSet = DB.queryDataSet("Fah|FahCDCTaskDaoImpl|build_CDCGrpTaskRec_DimGrp",
                FAHCommonConstant.FAH, sql, new Object[]{ lastCDCDimGrpID });) {
            while (dataSet.hasNext()) {
                Row dataRow = dataSet.next();
                long currentDimGrpId = dataRow.getLong(0);
                // A new group row is opened only on the first id after the previous group closed,
                // so no empty group is ever created.
                if (needSetStartId) {
                    grpTaskDTOs.moveToNextParamRow();
                    grpTaskDTOs.setid(cdcPkGenHelper.getNextId());
                    grpTaskDTOs.setCDCType(ckCdcTaskDataType.getCode());
                    //设置迁移范围
                    grpTaskDTOs.setSrcRecId_Start(batchStartDimGrpId + 1);
                    grpTaskDTOs.setSchemeId(schemeId);
                    grpTaskDTOs.setRequestId(requestId);
                    grpTaskDTOs.setInstanceID(" ");
                    grpTaskDTOs.setModifyTime(modifyTime);
                    grpTaskDTOs.setStartTime(null);
                    grpTaskDTOs.setEndTime(null);
                    grpTaskDTOs.setVLASyncEndTime(null);
                    grpTaskDTOs.setStatus(TaskStatusEnum.SUSPENSED.getCodeStringValue());

                    needSetStartId = Boolean.FALSE;
                }

                currentBatchCnt++;
                boolean isLastRow = !dataSet.hasNext();
                // A group closes when full or at the last id. batchStartDimGrpId then holds its
                // end, which sets the next group's start and finally becomes the returned resume
                // point.
                if (isLastRow || currentBatchCnt >= grpSize) {
                    grpTaskDTOs.setRecCnt(currentBatchCnt);
                    grpTaskDTOs.setSrcRecId_End(currentDimGrpId);
                    batchStartDimGrpId = currentDimGrpId;
                    //维度分组统计
                    totalFetchRecCnt += currentBatchCnt;
                    currentBatchCnt = 0;
                    needSetStartId = Boolean.TRUE;

                    cachedBatchCnt++;
                    //分组统计
                    totalGrpCnt++;
                    // Closed groups are flushed once maxCacheGrpCnt of them have collected, or at
                    // the last id.
                    if (cachedBatchCnt >= maxCacheGrpCnt || isLastRow) {
                        cachedBatchCnt = 0;
                        // The final batch, and every batch when there is no pool, is inserted
                        // synchronously in a new transaction and the cleared DTO is reused.
                        // Earlier batches handed to the pool may still be running when this method
                        // returns, so the caller has to wait on the pool before relying on the
                        // database contents.
                        if (isLastRow || dbWriterPool == null) {
                            try (TXHandle tx  = TX.requiresNew()){
                                doInsertEx(grpTaskDTOs);
                            }
                            grpTaskDTOs.clear();
                        } else {
                            // Pool tasks keep their own DTO reference and return their last id;
                            // the loop continues with a fresh buffer because the pool thread
                            // clears the submitted one.
                            final long subTaskLastCDCId = currentDimGrpId;
                            final FahCDCGrpTaskDTOs outputDtos = grpTaskDTOs;
                            dbWriterPool.execute(new FahBaseTaskExecutionBlockImpl(subTaskLastCDCId,
                                    () -> {
                                        try (TXHandle tx  = TX.requiresNew()){
                                            doInsertEx(outputDtos);
                                            outputDtos.clear();
                                        }
                                        return subTaskLastCDCId;
                                    }));
                            grpTaskDTOs = new FahCDCGrpTaskDTOs(grpSize);
                            grpTaskDTOs.setAutoPKFunction(Boolean.FALSE);
                        }
                    }
                }
            }
        }

        timeCostMeter.stepCompleted();

        return new long[]{ totalGrpCnt, totalFetchRecCnt, batchStartDimGrpId, 0 };
    }

    /**
     * The optional type filter is appended as a trailing AND, with its parameter after the scheme
     * and request id.
     */
    private static final String Delete_CDCGrpTaskRec_ByRequestId = "DELETE FROM t_fah_cdc_grptask WHERE fschemeid =? and fRequestId = ?";
    /**
     * 删除指定账簿、请求Id的CDC任务分组记录
     * @param schemeId
     * @param cdcRequestId
     * @param ckCdcTaskDataType 为null时，则不过滤CDC数据迁移类型
     * @return
     */
    public boolean delete_CDCGrpTaskRec_ByRequestId(long schemeId, long cdcRequestId, CKCDCTaskDataTypeEnum ckCdcTaskDataType) {
        // Removes the group tasks for one scheme and request, optionally limited to one CDC type,
        // inside a transaction, and returns FahDB.execute's result.
        List<Object> sqlParam = new ArrayList<>(2);
        sqlParam.add(schemeId);
        sqlParam.add(cdcRequestId);
        StringBuilder sql = new StringBuilder(Delete_CDCGrpTaskRec_ByRequestId);
        if (ckCdcTaskDataType != null) {
            sqlParam.add(ckCdcTaskDataType.getCode());
            sql.append(" AND fcdctype = ?");
        }

        return FahDB.do_tx_func(tx -> FahDB.execute(FAHCommonConstant.FAH, sql.toString(), sqlParam.toArray()));
    }

    /**
     * 更新指定账簿、请求Id的CDC任务分组记录状态
     * @param schemeId
     * @param cdcRequestId
     * @param ckCdcTaskDataType 为null时，则不过滤CDC数据迁移类型
     * @param newStatusCode 新的任务状态
     * @return
     */
    private static final String Update_CDCGrpTaskRec_ByRequestId = "Update t_fah_cdc_grptask set finstanceid = '', fvlasyncstatus ='0', " +
            "ferrormsg = '', fchildprocessstatus='0', fstatus = ? WHERE fschemeid =? and fRequestId = ?";

    /**
     * Resets matching group tasks to a fresh state: the instance claim is cleared to '', the sync
     * and child process statuses go back to '0', the error message is emptied and fStatus becomes
     * newStatusCode. Parameters follow the placeholders: status, scheme, request id, then the
     * optional type.
     */
    public int update_CDCGrpTaskRec_ByRequestId(long schemeId, long cdcRequestId,
                                                CKCDCTaskDataTypeEnum ckCdcTaskDataType,
                                                String newStatusCode) {
        List<Object> sqlParam = new ArrayList<>(2);
        sqlParam.add(newStatusCode);
        sqlParam.add(schemeId);
        sqlParam.add(cdcRequestId);

        StringBuilder sql = new StringBuilder(Update_CDCGrpTaskRec_ByRequestId);
        if (ckCdcTaskDataType != null) {
            sqlParam.add(ckCdcTaskDataType.getCode());
            sql.append(" AND fcdctype = ?");
        }

        return FahDB.do_tx_func(tx -> FahDB.update(FAHCommonConstant.FAH, sql.toString(), sqlParam.toArray()));
    }

    /**
     * Older locked variant of build_CDCGrpTaskRec_DimGrp_new. It reads its own resume id, holds
     * the scheme-and-type DLock for the whole run and writes every batch through dbWriterPool, so
     * the pool must not be null. It then waits for the pool and advances the main status row. When
     * the lock is not obtained within the timeout, it returns {0, 0, -1, 0} without querying.
     */
    @Deprecated
    public long[] build_CDCGrpTaskRec_DimGrp(long schemeId, long requestId, CKCDCTaskDataTypeEnum ckCdcTaskDataType,
                                             int grpSize, int maxCacheGrpCnt, FahSimpleAsyncResultPool dbWriterPool) {
        long totalGrpCnt = 0L;
        long totalFetchRecCnt = 0L;
        FahSingleStepTimeCostMeter timeCostMeter = new FahSingleStepTimeCostMeter(schemeId,
                "build_CDCGrpTaskRec_DimGrp|" + ckCdcTaskDataType, logger);
        String sql = String.format(Query_New_PG_FlexDimGrp_ID, UJCDCCommonConstant.getFlexTableName(ckCdcTaskDataType));

        //增加分布式锁，确保同一账簿同时只有一个作业在执行
        final DLock lock = DLock.createReentrant(UJCDCCommonConstant.getCDCMainTaskDLockKey(schemeId,
                ckCdcTaskDataType))
                .fastMode();

        long lastCDCID;
        try (DLock lockResource = lock) {
            if (lock.tryLock(UJCDCCommonConstant.DLock_Try_Lock_Wait_TimeOut)) {
                // getMaxCDCId supplies the resume point, so only ids above the last recorded MaxID
                // are read.
                lastCDCID = getMaxCDCId(schemeId, ckCdcTaskDataType);
            } else {
                //未获取到锁
                return new long[]{ totalGrpCnt, totalGrpCnt, -1, 0 };
            }

            FahCDCGrpTaskDTOs grpTaskDTOs = new FahCDCGrpTaskDTOs(grpSize);
            boolean needSetStartId = Boolean.TRUE;
            int currentBatchCnt = 0;
            int cachedBatchCnt = 0;
            Date modifyTime = new Date(System.currentTimeMillis());
            timeCostMeter.startStep("build Dim Grp CDC Task Records");
            try (DataSet dataSet = DB.queryDataSet("Fah|FahCDCTaskDaoImpl|build_CDCGrpTaskRec_DimGrp",
                    FAHCommonConstant.FAH, sql, new Object[]{ lastCDCID });) {
                while (dataSet.hasNext()) {
                    Row dataRow = dataSet.next();
                    lastCDCID = dataRow.getLong(0);
                    if (needSetStartId) {
                        grpTaskDTOs.moveToNextParamRow();
                        grpTaskDTOs.setCDCType(ckCdcTaskDataType.getCode());
                        //设置迁移范围
                        grpTaskDTOs.setSrcRecId_Start(lastCDCID);
                        grpTaskDTOs.setSchemeId(schemeId);
                        grpTaskDTOs.setRequestId(requestId);
                        grpTaskDTOs.setModifyTime(modifyTime);
                        grpTaskDTOs.setStartTime(null);
                        grpTaskDTOs.setEndTime(null);
                        grpTaskDTOs.setVLASyncEndTime(null);
                        grpTaskDTOs.setStatus(TaskStatusEnum.PROCESSING.getCodeStringValue());

                        needSetStartId = Boolean.FALSE;
                    }

                    currentBatchCnt++;
                    // Here a group closes when it reaches grpSize, as well as at the end of the
                    // rows.
                    boolean isLastRow = !dataSet.hasNext() || currentBatchCnt >= grpSize;
                    if (isLastRow) {
                        grpTaskDTOs.setRecCnt(currentBatchCnt);
                        grpTaskDTOs.setSrcRecId_End(lastCDCID);
                        totalGrpCnt++;
                        totalFetchRecCnt += currentBatchCnt;
                        currentBatchCnt = 0;
                        needSetStartId = Boolean.TRUE;

                        cachedBatchCnt++;
                        if (cachedBatchCnt >= maxCacheGrpCnt || isLastRow) {
                            cachedBatchCnt = 0;
                            final long subTaskLastCDCId = lastCDCID;
                            final FahCDCGrpTaskDTOs outputDtos = grpTaskDTOs;
                            dbWriterPool.execute(new FahBaseTaskExecutionBlockImpl(subTaskLastCDCId,
                                    () -> {
                                        try (TXHandle tx = TX.requiresNew()) {
                                            doInsertEx(outputDtos);
                                            outputDtos.clear();
                                        }
                                        return subTaskLastCDCId;
                                    }));
                            grpTaskDTOs = new FahCDCGrpTaskDTOs(grpSize);
                        }
                    }
                }
            }

            timeCostMeter.stepCompleted();
            try {
                timeCostMeter.startStep("build_CDCGrpTaskRec_DimGrp waitAllDataCompleted");
                // All queued inserts must finish before the status row moves, so the recorded
                // MaxID is advanced only after every batch has been written.
                dbWriterPool.waitAllDataCompleted();
                timeCostMeter.stepCompleted();
                // When no group was created the status row is left alone, so an empty scan does
                // not add to fCDCProcessCnt.
                if (totalGrpCnt > 0) {
                    // 数据扫描完毕后，更新数据同步成功的扫描时间以及扫描值
                    timeCostMeter.startStep("update_MainCDCRec_LastCheckTimeAndId");
                    if (!FahCDCTaskDaoImpl.update_MainCDCRec_LastCheckTimeAndId(
                            schemeId, ckCdcTaskDataType, lastCDCID)) {
                        logger.error("Update t_fah_CDC_Main_Status Table [{}]： schemeId={}, " +
                                "Last CDC Time Failed!", ckCdcTaskDataType, schemeId);
                    }
                    timeCostMeter.stepCompleted();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                timeCostMeter.stepFailed(e2);
                timeCostMeter.startStep("Delete Failed Records");
                //异常则回退
                Object[] sqlParams = new Object[]{ schemeId, ckCdcTaskDataType.getCode(), lastCDCID };
                FahDB.do_tx_consume(tx -> {
                    DB.execute(FAHCommonConstant.FAH, "delete from t_fah_CDC_GrpTask where " +
                            "fschemeId = ? and fCDCType = ? and fid > ?", sqlParams);
                });
                timeCostMeter.stepCompleted();

                throw e2;
            }

            // Returns {group count, ids fetched, last id read, 0}.
            return new long[]{ totalGrpCnt, totalFetchRecCnt, lastCDCID, 0 };
        }
    }

    /**
     * Template for choosing claimable group tasks. ${Status_Field} becomes fStatus or
     * fVLASyncStatus, the first %s takes statusFilterCodes as ready-made SQL literals and the
     * second takes extra filter text. Ordering by request id, then id, gives the ascending fetch
     * order that _getAndLocked_CDCGrpTask returns.
     */
    static final String Query_Available_CDCTaskGrpIds_Segment = "select task.fid from t_fah_CDC_GrpTask task where task.fschemeId = ? and task.fCDCType = ? and fDataChangeType = ? and task.${Status_Field} in (%s) %s order by task.fRequestId, task.fid";
    /**
     * Claim statement: it re-checks the status so that a row another instance has already moved is
     * not updated. ${lockIds} is replaced with a placeholder list once the ids are selected.
     */
    static final String Update_CDC_GrpTask_Segment = "update t_fah_CDC_GrpTask set fStartTime=?, fEndTime=?, fModifyTime=?, fInstanceID=?, ${Status_Field}=?, fVLASyncEndTime=?, fErrorMsg=? where ${Status_Field} in (%s) and fid in ${lockIds}";

    /**
     * 构造获取和锁定CDC模板任务的SQL
     * @param schemeId
     * @param taskDataType
     * @param skipLockedInstanceId
     * @param srcRefId
     * @param statusFilterCodes
     * @param isReverseData
     * @param updateVlaSyncStatus
     * @return
     */
    public GetAndLockedCDCGrpTaskSQLGrp build_GetAndLockedCDCGrpTask_SQL(long schemeId,
                                                                         CKCDCTaskDataTypeEnum taskDataType,
                                                                         boolean skipLockedInstanceId,
                                                                         Long srcRefId,
                                                                         String statusFilterCodes,
                                                                         boolean isReverseData,
                                                                         boolean updateVlaSyncStatus) {
        // Builds one select-and-lock pair for a scheme, CDC type and change direction; the
        // direction maps to fDataChangeType '1' for reverse data and '0' otherwise. Unless
        // skipLockedInstanceId is set, only rows whose instance id is blank, empty or null can be
        // selected. srcRefId limits the rows to copies of one template task.
        StringBuilder selectFilter = new StringBuilder();
        if (!skipLockedInstanceId) {
            selectFilter.append("and (task.fInstanceID in (' ', '') or task.fInstanceID is null)");
        }

        if (srcRefId != null) {
            selectFilter.append("and fSrcRefID = ").append(srcRefId.longValue()).append(' ');
        }

        String selectGpSql = String.format(Query_Available_CDCTaskGrpIds_Segment, statusFilterCodes, selectFilter)
                .replace("${Status_Field}",
                        updateVlaSyncStatus ? "fVLASyncStatus" : "fStatus");
        Object[] selectParam = {
                schemeId, taskDataType.getCode(), isReverseData ? "1" : "0"
        };

        // The update template has a single %s, so only statusFilterCodes is substituted;
        // ${lockIds} is left for _getAndLocked_CDCGrpTask to replace.
        final String lockSql = String.format(Update_CDC_GrpTask_Segment, statusFilterCodes, selectFilter)
                .replace("${Status_Field}",
                        updateVlaSyncStatus ? "fVLASyncStatus" : "fStatus");
        String instanceId = Instance.getInstanceId();
        Date dateBuf = new Date(System.currentTimeMillis());
        // Lock parameters in placeholder order: start time now, end time null, modify time now,
        // this instance's id, PROCESSING as the new status, sync end time null and an empty error
        // message. The selected ids are appended after these seven values.
        Object[] lockParam = new Object[]{ dateBuf, null, dateBuf, instanceId,
                TaskStatusEnum.PROCESSING.getCodeStringValue(), null, "" };

        return new GetAndLockedCDCGrpTaskSQLGrp(isReverseData, selectGpSql, selectParam, lockSql, lockParam);
    }

    /**
     * 构造获取和锁定CDC模板任务的SQL分组
     * @param schemeId
     * @param taskDataType
     * @param skipLockedInstanceId
     * @param srcRefId
     * @param statusFilterCodes
     * @param updateVlaSyncStatus
     * @param isReverseMode 为null时构造第一个和第二个，为true时只构造反向条件，为FALSE时只构造正向条件
     * @return
     */
    public GetAndLockedCDCGrpTaskSQLGrp[] build_GetAndLockedCDCGrpTask_SQLs(long schemeId,
                                                                             CKCDCTaskDataTypeEnum taskDataType,
                                                                             boolean skipLockedInstanceId,
                                                                             Long srcRefId,
                                                                             String statusFilterCodes,
                                                                             boolean updateVlaSyncStatus,
                                                                             Boolean isReverseMode) {
        // Index 0 holds the forward pair and index 1 the reverse pair. isReverseMode true nulls
        // the forward slot, false nulls the reverse slot, and null keeps both, so forward tasks
        // are claimed before reverse ones.
        GetAndLockedCDCGrpTaskSQLGrp[] result = new GetAndLockedCDCGrpTaskSQLGrp[]{
                build_GetAndLockedCDCGrpTask_SQL(schemeId, taskDataType, skipLockedInstanceId,
                        srcRefId, statusFilterCodes, Boolean.FALSE, updateVlaSyncStatus),
                build_GetAndLockedCDCGrpTask_SQL(schemeId, taskDataType, skipLockedInstanceId,
                        srcRefId, statusFilterCodes, Boolean.TRUE, updateVlaSyncStatus)};

        if (isReverseMode != null) {
            result[isReverseMode ? 0 : 1] = null;
        }

        return result;
    }

    /**
     * 检查是否存在未完成的CDC分组任务
     * @param schemeId
     * @param isReverseMode
     * @return
     */
    static final String Check_UnCompleted_CDCGrpTask_Segment = "select TOP 1 1 from t_fah_CDC_GrpTask where fCDCType='9' and fStatus in ('0', '2', '8') and fSchemeId = ? and fDataChangeType = ?";
    /**
     * Reports whether any type '9' group task of the scheme in the given direction still has
     * status '0', '2' or '8'. The query yields 1 when such a task exists, and 0 is passed as the
     * default otherwise.
     */
    public boolean hasUnCompletedCDCGrpTask(long schemeId, boolean isReverseMode) {
        Integer result = FahBaseDaoImpl.getTableSingleRowValue(FAHCommonConstant.FAH, Integer.class, 0,
                Check_UnCompleted_CDCGrpTask_Segment, new Object[]{ schemeId, isReverseMode ? "1" : "0" });
        return result != null && result > 0;
    }

    /**
     * 获取可使用的CDC分组迁移任务，按RequestId+GrpTaskId升序
     * @param sqlGrps
     * @param fetchBatchCnt 最大获取的任务数量
     * @return
     */
    public List<Long>[] _getAndLocked_CDCGrpTask(GetAndLockedCDCGrpTaskSQLGrp[] sqlGrps, int fetchBatchCnt) {
        // Claims up to fetchBatchCnt group tasks across the given select-and-lock pairs in one new
        // transaction: it selects ids first, then runs the conditional lock update for exactly
        // those ids. The budget shrinks by each pair's locked count, so with a budget of 100 and
        // 60 forward tasks, the reverse pair may claim at most 40. A pair with nothing selectable
        // leaves its result slot null, and a null or empty array returns null.
        if (sqlGrps == null || sqlGrps.length <= 0) {
            return null;
        }

        List<Long>[] lockedTaskIds = new List[sqlGrps.length];
        try (TXHandle tx = TX.requiresNew()) {
            try {
                int grpIndex = 0;
                for (GetAndLockedCDCGrpTaskSQLGrp sqlGrp : sqlGrps) {
                    if (sqlGrp == null) {
                        ++grpIndex;
                        continue;
                    }
                    List<Long> lockedTaskIdBuf = FahBaseDaoImpl.getTableRowValues(FAHCommonConstant.FAH,
                            sqlGrp.getQuerySql(), sqlGrp.getQuerySqlParam(), (colIdx, row) -> row.getLong(0), fetchBatchCnt);
                    if (lockedTaskIdBuf == null || lockedTaskIdBuf.isEmpty()) {
                        ++grpIndex;
                        continue;
                    }

                    //选取到目标后，再锁定
                    lockedTaskIds[grpIndex] = lockedTaskIdBuf;
                    int lockIdCnt = lockedTaskIds[grpIndex].size();
                    grpIndex++;
                    // The lock parameters are copied rather than extended in place, so the array
                    // held by the SQL group keeps its seven values.
                    String updateSql = sqlGrp.getUpdateLockSql().replace("${lockIds}", QFilterBuilder.buildSQLParamHolder(lockIdCnt));
                    int offset = sqlGrp.getUpdateLockSqlParam().length;
                    Object[] sqlParam = Arrays.copyOf(sqlGrp.getUpdateLockSqlParam(), offset + lockIdCnt);
                    int i = 0;
                    for (Object id : lockedTaskIdBuf) {
                        sqlParam[offset + i] = id;
                        i++;
                    }

                    int result = FahDB.update(FAHCommonConstant.FAH, updateSql, sqlParam);
                    fetchBatchCnt -= lockIdCnt;
                    // A count mismatch means some selected rows changed status or were claimed
                    // between the select and the update. The thrown FahServiceException rolls back
                    // the whole transaction, releasing the rows this call already locked.
                    if (result != lockIdCnt) {
                        String errMsg = String.format("Lock Update CDC Task Failed: Expect LockCnt=%d, Actual LockCnt=%d" +
                                        " (Sql=%s, Params=%s)", lockIdCnt, result, updateSql, Arrays.toString(sqlParam));
                        throw new FahServiceException(errMsg);
                    }

                    if (fetchBatchCnt <= 0) {
                        break;
                    }
                }
            } catch (Exception ex) {
                tx.markRollback();
                logger.error(ex.getLocalizedMessage(), ex);
                throw ex;
            }
        }

        return lockedTaskIds;
    }

    /**
     * 构造事件数据基础的分组任务SQL
     * @param waitBizDataCompleted 等待业务数据构造任务组装完成
     * @param retrieveDeleteFlow 获取反向删除流程的SQL
     * @return
     */
    static final String Get_BuildFlow_Evt_RequestTask = "select res2.fsrcrequestid, res2.fTaskType, res2.fmergeRequestId from (\n" +
            "  select fid fmergeRequestId, fTaskType, fid fsrcrequestid from t_fah_request_task where fTaskType in ('3', '7', '9', 'A') and fStatus = '4'\n" +
            "    and fCdcStatus = '0' and (finstanceid in ('', ' ') or finstanceid is null) ${BuildBizDimGrpTaskStatus} \n" +
            "  union all  \n" +
            "  select task1.fid fmergeRequestId, fTaskType, res.fsrcrequestid from t_fah_request_task task1\n" +
            "  inner join (\n" +
            "    select task2.fid fsrcrequestid, lnk.fmergerequestid from t_fah_request_task task2\n" +
            "    inner join t_fah_multi_request_lnk lnk on lnk.fsrcrequestid = task2.fid\n" +
            "    where fTaskType in ('1') and fStatus = '4' and fCdcStatus = '0' and (finstanceid in ('', ' ') or finstanceid is null) ${BuildBizDimGrpTaskStatus}\n" +
            "  )res on res.fmergerequestid = task1.fid\n" +
            "  where task1.fTaskType in ('2') and task1.fStatus = '4' and task1.fCdcStatus = '0'\n" +
            "    and (finstanceid in ('', ' ') or finstanceid is null)\n" +
            ")res2 order by res2.fsrcrequestid";
    /**
     * Delete-flow candidates are request tasks of type '8' or 'B' in status '4' or '7' with CDC
     * status '0' and no instance id. The id fills both the source and merge columns, so rows have
     * the same shape as the build-flow query.
     */
    static final String Get_DeleteFlow_Evt_RequestTask = "select fid, fTaskType, fid  from t_fah_request_task where fTaskType in ('8', 'B') and fStatus in ('4', '7') and fCdcStatus = '0' and (finstanceid in ('', ' ') or finstanceid is null) order by fid";
    /**
     * Chooses the delete-flow or build-flow request query. In the build flow, task types 3, 7, 9
     * and A return themselves, while type '1' tasks linked through t_fah_multi_request_lnk return
     * their own id together with the merge task's id and type '2'. Only that query contains
     * ${BuildBizDimGrpTaskStatus}, which becomes fBuildBizDimGrpTaskStatus='4' when
     * waitBizDataCompleted is set and is removed otherwise.
     */
    protected String _build_getAndLocked_EvtRequestTask_SQL(boolean waitBizDataCompleted, boolean retrieveDeleteFlow) {
        StringBuilder selectSql = new StringBuilder(retrieveDeleteFlow ?
                Get_DeleteFlow_Evt_RequestTask : Get_BuildFlow_Evt_RequestTask);
        String waitBizDim_segement = "";
        if (!retrieveDeleteFlow && waitBizDataCompleted) {
            //增加条件：业务数据构造任务已构造完成
            waitBizDim_segement = " and fBuildBizDimGrpTaskStatus='4' ";
        }

        return selectSql.toString().replace("${BuildBizDimGrpTaskStatus}", waitBizDim_segement);
    }

    /**
     * Claims request tasks by setting CDC status '2' and the instance id, but only for rows still
     * at '0' with no instance id, so the affected count shows how many were actually won.
     */
    static final String Lock_Evt_RequestTask = "Update t_fah_request_task Set fCdcStatus = '2', finstanceid=? where fCdcStatus = '0' and (finstanceid in ('', ' ') or finstanceid is null) and fid in %s";
    /**
     * Scans candidate request tasks in order and claims them in chunks of up to maxFetchBatchCnt,
     * each chunk in its own new transaction. A chunk whose update matches every id is returned at
     * once, along with the merge ids collected so far. A partial match is rolled back and the
     * chunk discarded, so scanning continues with later rows. A zero match ends the scan.
     */
    public PairTuple<List<Long>, List<Long>> _getAndLocked_EvtRequestTask(int maxFetchBatchCnt,
                                                                           boolean waitBizDataCompleted,
                                                                           boolean retrieveDeleteFlow) {
        String queryString = _build_getAndLocked_EvtRequestTask_SQL(waitBizDataCompleted, retrieveDeleteFlow);
        //用LinkedHashSet去重并保持顺序，再转到ArrayList
        Set<Long> lockedTaskIds = new LinkedHashSet<>(maxFetchBatchCnt);
        List<Long> mergeOnlyRequestIds = new LinkedList<>();
        List<Object> sqlParam = new ArrayList<>(maxFetchBatchCnt + 1);
        int totalLockedCnt = 0;
        try (DataSet dataSet = DB.queryDataSet("FAH|FahCDCTaskDaoImpl|_getAndLocked_EvtRequestTask",
                FAHCommonConstant.FAH, queryString, null)) {
            //来源任务级别，集合加起来仍然小于maxFetchBatchCnt的情况下，需要循环完所有来源任务
            while (dataSet.hasNext()){
                Row row = dataSet.next();
                lockedTaskIds.add(row.getLong(0));
                //多建任务，记录合并请求Id
                if ("2".equals(row.getString(1))) {
                    mergeOnlyRequestIds.add(row.getLong(2));
                }

                // The set counts distinct source ids, so duplicate rows do not make a chunk close
                // early; a chunk also closes at the last row even when it is smaller.
                if (lockedTaskIds.size() >= maxFetchBatchCnt || !dataSet.hasNext()) {
                    sqlParam.clear();
                    //实例Id存放最后操作的实例
                    sqlParam.add(Instance.getInstanceId());
                    // The instance id comes first to fill the finstanceid placeholder, followed by
                    // the ids in scan order.
                    sqlParam.addAll(lockedTaskIds);
                    //用独立事务锁定
                    try (TXHandle tx = TX.requiresNew()) {
                        try {
                            logger.info("Lock Update Event Request Task Cnt：{}, Request Task Ids:{}", totalLockedCnt,
                                    sqlParam);
                            int updateResult = DB.update(FAHCommonConstant.FAH, String.format(Lock_Evt_RequestTask,
                                            QFilterBuilder.buildSQLParamHolder(lockedTaskIds.size())),
                                    sqlParam.toArray());
                            if (updateResult == lockedTaskIds.size()) {
                                // Returning inside the try-with-resources closes the transaction
                                // handle without a rollback mark.
                                return new PairTuple<>(new ArrayList<>(lockedTaskIds), mergeOnlyRequestIds);
                            } else if (updateResult > 0) {
                                //成功更新的数量与预期数量不符
                                logger.error("Lock Update Event Request Task Failed, Request Task Ids:{}, " +
                                        "updateCnt={}", sqlParam, updateResult);
                                // Clearing the set before the rollback means the next chunk starts
                                // empty; the rows this chunk did win are released by the rollback.
                                lockedTaskIds.clear();
                                tx.markRollback();
                                //失败后继续循环
                            } else {
                                //未锁定到任何任务
                                lockedTaskIds.clear();
                                mergeOnlyRequestIds.clear();
                                break;
                            }
                        } catch (Exception ex) {
                            tx.markRollback();
                            logger.error(ex.getLocalizedMessage(), ex);
                            throw ex;
                        }
                    }
                }
            }
        }

        return new PairTuple<>(new ArrayList<>(lockedTaskIds), mergeOnlyRequestIds);
    }

    /**
     * 更新事件源数据请求任务的CDC处理状态
     * @param evtRequestIds
     * @param status CDC处理状态编码
     * @return
     */
    static final String Update_Evt_RequestTask = "Update t_fah_request_task Set fCdcStatus = '%s', finstanceid=' ' where fid in %s";
    /**
     * Sets the CDC status of the given request tasks and blanks their instance id in a transaction
     * of its own. status is formatted into the SQL as a quoted literal, so it must be a plain
     * status code such as a TaskStatusEnum code string. Returns -1 for a null or empty collection
     * without touching the table, otherwise the update count.
     */
    public int update_EvtRequestTask_CDCLockStatus(Collection<Long> evtRequestIds, String status) {
        if (evtRequestIds == null || evtRequestIds.isEmpty()) {
            return -1;
        }

        String sql = String.format(Update_Evt_RequestTask, status, QFilterBuilder.buildSQLParamHolder(evtRequestIds.size()));

        //用独立事务更新
        try (TXHandle tx = TX.requiresNew()) {
            return FahDB.update(FAHCommonConstant.FAH, sql, evtRequestIds.toArray());
        }
    }

    /**
     * Loads one group task by primary key into a new DTO.
     */
    public FahCDCGrpTaskDTOs getCDCGrpTaskDTO(long id) {
        return loadDTODataByPK(new FahCDCGrpTaskDTOs(), id);
    }

    //*********************************同步凭证处理************************************//
    //CK新增关联字段列表
    static final String CK_UJ_Fields_XLA_Header = "xlaLine.fEntryId, xlaHdr.fId, xlaHdr.fBookTypeId, xlaHdr.fBookId, xlaHdr.fOrgId, xlaHdr.fPeriodId, xlaHdr.fTypeId, \n" +
            " xlaHdr.fDescription fDescription_Hdr, xlaHdr.fBizDate, xlaHdr.fBookedDate, xlaHdr.fSrc_SysType, \n" +
            " xlaHdr.fSrc_SysId, xlaHdr.fSrc_BillType, xlaHdr.fSrc_BillId, xlaHdr.fSrc_BillNo, xlaHdr.fAttachments, \n" +
            " xlaHdr.fLoc_DebitAmt, xlaHdr.fLoc_CreditAmt, xlaHdr.fLoc_CurrencyId, xlaHdr.fSrcEventId,\n" +
            "  xlaHdr.fAcctRuleId, xlaHdr.fAcctRuleVersion, xlaHdr.fAcctPurposeId, xlaHdr.fAcctPurposeVersion, \n" +
            " xlaHdr.fCreatorId, xlaHdr.fCreateTime, xlaHdr.fRequestId, xlaHdr.fRelateId, xlaHdr.fReverseStatus, \n" +
            " xlaHdr.fMergeRuleId, xlaHdr.fVoucherStatus, xlaHdr.fNumber \n";
    /**
     * Column fragments joined into CK_UJ_All_Select_Fields. Aliases such as fDescription_Hdr and
     * the fEvt_ prefixes keep same-named columns from different tables apart in one result row.
     */
    static final String CK_UJ_Fields_XLA_Line = "xlaLine.fSeq, xlaLine.fAccountId, xlaLine.fCurrencyId, xlaLine.fMeasureUnitId, xlaLine.fAssGrpId, \n" +
            " xlaLine.fOri_Debit, xlaLine.fOri_Credit, xlaLine.fLocal_Debit, xlaLine.fLocal_Credit, \n" +
            " xlaLine.fLocal_ExchangeRate, xlaLine.fQuantity, xlaLine.fPrice, xlaLine.fDescription, \n" +
            " xlaLine.fMainCF_ItemId, xlaLine.fMainCF_Amount, xlaLine.fSupCF_ItemId, xlaLine.fSupCF_Amount, \n" +
            " xlaLine.fExpire_Date, xlaLine.fBusinessNum, xlaLine.fSrc_EventLineId, xlaLine.fSourceEntry, \n" +
            " xlaLine.fSrc_BillentryId, xlaLine.fMainCF_AssGrpId, xlaLine.fLineTypeId, xlaLine.fEntrydc, \n" +
            " xlaLine.fNeedMerge, xlaLine.fAmountReverse, xlaLine.fComAssist1ID, xlaLine.fComAssist2ID \n";
    static final String CK_UJ_Fields_Evt_Hdr = "evtHdr.fNumber fEvt_Number, evtHdr.fOrgId fEvt_OrgId, evtHdr.fEvtClassId, \n" +
            " evtHdr.fEvtTypeId, evtHdr.fRuleId, evtHdr.fRuleVersion, evtHdr.fDispatchId, \n" +
            " evtHdr.fDispatchVersion, evtHdr.fEvtLineCnt, evtHdr.fCreateTime fEvt_CreateTime, \n" +
            " evtHdr.fModifyTime fEvt_ModifyTime, evtHdr.fCreatorId fEvt_CreatorId, \n" +
            " evtHdr.fModifierId fEvt_ModifierId \n";
    static final String CK_UJ_Fields_Evt_Line = "evtLine.fSrcLineRuleId fEvt_SrcLineRuleId, evtLine.fDimGrpValId fEvt_DimGrpValId \n";
    /**
     * The tracker fragment supplies the GL header and line ids together with a blank fGL_Number.
     */
    static final String CK_UJ_Fields_Tracker = "tracker.fGL_Header_Id, tracker.fGL_Line_Id, ' ' fGL_Number \n";
    /**
     * cdcgrp columns come from the subquery at the end of CK_UJ_Query_Src_Records, which carries
     * each group task's id and change type onto every journal row.
     */
    static final String CK_UJ_Func_Fields = "cdcgrp.cdcTaskGrpId, cdcgrp.fDataChangeType \n";
    static final String CK_UJ_Fields_Vch = " ' ' fGL_Number \n";
    //查询的全部字段
    static final String CK_UJ_All_Select_Fields = CK_UJ_Fields_XLA_Header + ", " +
            CK_UJ_Fields_XLA_Line + ", " +
            CK_UJ_Fields_Evt_Hdr + ", " +
            CK_UJ_Fields_Evt_Line + ", " +
            CK_UJ_Fields_Tracker + ", " +
            CK_UJ_Func_Fields;
    //用于查询需要同步的源记录
    static final String CK_UJ_Query_Src_Records = "Select " + CK_UJ_All_Select_Fields +
            "from t_fah_ae_headers xlaHdr\n" +
            "inner join t_fah_ae_lines xlaLine on xlaLine.fid = xlaHdr.fid\n" +
            "inner join t_fah_event_header evtHdr on evtHdr.fid = xlaHdr.fsrceventid \n" +
            "inner join t_fah_event_line evtLine on evtLine.fid = evtHdr.fid \n" +
            "  and xlaLine.fsrc_eventlineid  = evtLine.fentryid\n" +
            "  and xlaHdr.fsrceventid = evtLine.fid\n" +
            "inner join t_fah_evt_tracker_en tracker on tracker.fxla_header_id = xlaLine.fid \n" +
            "  and tracker.fxla_line_id = xlaLine.fentryid \n" +
            "inner join (\n" +
            "   select taskgrp.fid cdcTaskGrpId, grpen.fsrcrecid, taskgrp.fDataChangeType from t_fah_cdc_grptask taskgrp \n" +
            "   inner join t_fah_cdc_grptask_en grpen on grpen.fid = taskgrp.fSrcRefID \n" +
            "   where taskgrp.fid in %s \n" +
            " )cdcgrp on cdcgrp.fsrcrecid = evtHdr.fid";
    /**
     * 加载需要同步的UJ数据
     * @param grpIds
     * @param extendsFields
     * @return
     */
    public FahUjMainDTOs loadNeedToSyncUniversalJournalRecords(Collection<Long> grpIds, Map<String, ExtendsFieldData> extendsFields) {
        // Fetches the journal rows behind the given group tasks into a FahUjMainDTOs. Each group
        // task reaches its template's entries through fSrcRefID, and each entry names an event
        // header. The join walks from that header to its accounting entry headers and lines, event
        // lines and tracker rows. Extension fields are added as string columns with an empty
        // default before the query, and the field set is rebuilt to include them.
        FahUjMainDTOs resultDto = new FahUjMainDTOs();
        resultDto.setAutoPKFunction(false);
        // No ids returns an empty DTO, while ids that match nothing return null, so callers must
        // handle both outcomes.
        if (grpIds == null || grpIds.isEmpty()) {
            return resultDto;
        }

        if (extendsFields != null && !extendsFields.isEmpty()) {
            extendsFields.values().forEach(field -> {
                resultDto.addExtendColumn_InLoop(field.getNumber(), DataValueTypeEnum.String, "");
            });
            resultDto.rebuildSqlBuilderFields();
        }
        // One placeholder per group id in the innermost filter, filled from grpIds in iteration
        // order.
        String sql = String.format(CK_UJ_Query_Src_Records, QFilterBuilder.buildSQLParamHolder(grpIds.size()));
        try(DataSet dataSet = DB.queryDataSet("Fah|FahCDCTaskDaoImpl|loadNeedToSyncUniversalJournalRecords",
                FAHCommonConstant.FAH, sql, grpIds.toArray());) {
            int fetchRecordCnt = fetchQueryResultIntoDTO(new AlgoSetQueryResultSet(dataSet,
                    resultDto.getFieldValueConvertors()), () -> resultDto);
            logger.info(String.format("Total Fetch Need to Sync Universal Journal Records:%d", fetchRecordCnt));
        }

        return resultDto != null && resultDto.getTotalRowCnt() > 0 ? resultDto: null;
    }

    /**
     * Finds accounting-line entry ids whose source event header is listed in the template entries
     * of a reverse (fDataChangeType '1') group task.
     */
    static final String Get_Can_Update_Src_UJ_Record_IDs = "select xlaLine.fEntryId from t_fah_ae_lines xlaLine\n" +
            "inner join t_fah_ae_headers xlaHdr on xlaLine.fid = xlaHdr.fid\n" +
            "where exists(\n" +
            "  select 1 from t_fah_cdc_grptask_en grpen\n" +
            "  where exists(\n" +
            "    select 1 from t_fah_cdc_grptask taskgrp where taskgrp.fDataChangeType = '1' and grpen.fid = taskgrp.fsrcrefid and taskgrp.fid in %s \n" +
            "  ) and grpen.fsrcrecid = xlaHdr.fsrceventid\n" +
            ")";
    /**
     * Plain flag update for ordinary databases; the ClickHouse form below is marked as dialect SQL
     * and uses ClickHouse's ALTER TABLE ... UPDATE mutation syntax.
     */
    static final String Update_UJ_Record_Status = "update t_fah_uj_main set fDeleted_Flag_CK = ? where fEntryId in %s";
    static final String Update_CK_UJ_Record_Status = "/*dialect*/ \n" +
            "ALTER TABLE t_fah_uj_main UPDATE fdeleted_flag_ck = ? where fentryid in %s";

    /**
     * 反向流程更新UJ数据的删除标记：先查出需要更新的源记录fEntryId，再分批更新UJ表
     * @param dbCacheInfo
     * @param grpIds
     * @param batchSize 分批执行的批量数
     */
    public int updateUniversalJournalRecords(@NotNull FahDatabaseCacheInfo dbCacheInfo,
                                              Collection<Long> grpIds,
                                              int batchSize) {
        // Reads qualifying entry ids from the FAH database and applies deleted flag '1' in batches
        // on the journal database named by dbCacheInfo, choosing the statement by database type.
        // Batches close at batchSize ids or at the last row. With batchSize 2000 and 4500 ids, the
        // updates cover 2000, 2000 and 500 ids, and the returned count adds up each batch whose
        // execute reports true.
        DBRoute dbRoute = DBRoute.of(dbCacheInfo.getDbRouteKey());
        String sql = String.format(Get_Can_Update_Src_UJ_Record_IDs, QFilterBuilder.buildSQLParamHolder(grpIds.size()));
        String updateSql = dbCacheInfo.getDbType() == DatabaseTypeEnum.ClickHouse ?
                Update_CK_UJ_Record_Status : Update_UJ_Record_Status;
        List<Object> batchBuf = new ArrayList<>(batchSize);
        int totalCnt = 0;
        Exception exceptionBuf = null;
        // TX.required joins a surrounding transaction when one exists, so the flag updates commit
        // or roll back with it, while the status update in the finally block uses its own new
        // transaction.
        try (TXHandle tx = TX.required()) {
            try (DataSet dataSet = DB.queryDataSet("Fah|FahCDCTaskDaoImpl|updateUniversalJournalRecords",
                    FAHCommonConstant.FAH, sql, grpIds.toArray());) {
                while (dataSet.hasNext()) {
                    Row row = dataSet.next();
                    batchBuf.add(row.getLong(0));
                    if (!dataSet.hasNext() || batchBuf.size() >= batchSize) {
                        // The holder is sized before the flag is put in front, so the placeholder
                        // count equals the id count while the parameter array has one extra
                        // leading value for fDeleted_Flag_CK.
                        sql = String.format(updateSql, QFilterBuilder.buildSQLParamHolder(batchBuf.size()));
                        batchBuf.add(0, "1");
                        boolean isUpdated = FahDB.execute(dbRoute, sql, batchBuf.toArray());
                        if (isUpdated) {
                            //不计入首个状态参数
                            totalCnt += batchBuf.size() - 1;
                        }

                        batchBuf.clear();
                    }
                }
            } catch (Exception ex) {
                exceptionBuf = ex;
                tx.markRollback();
                logger.error(ex.getLocalizedMessage(), ex);
                throw ex;
            } finally {
                // The finally block runs on success and on failure alike. In a separate new
                // transaction, every group task is marked COMPLETED, or FAILURE with the dumped
                // stack when an exception was caught, and its instance claim is cleared.
                final String exceptionMsg = exceptionBuf == null ? null : FahExceptionHelper.dumpExceptionStack(exceptionBuf);
                FahDB.do_new_tx_consume(txNew -> {
                    //统一更新分组任务为完成（有异常信息时为失败）
                    completedCDCTaskGrpStatus(grpIds, exceptionMsg);
                });
            }
        }

        return totalCnt;
    }

    /**
     * 根据分组任务更新凭证数据状态
     * @param dbCacheInfo
     * @param grpIds
     * @return
     */
    public int updateUniversalJournalRecords(FahDatabaseCacheInfo dbCacheInfo, Collection<Long> grpIds) {
        // Uses Copy_CDC_BatchSize, so each update statement covers up to 2000 entry ids.
        return updateUniversalJournalRecords(dbCacheInfo, grpIds, Copy_CDC_BatchSize);
    }
}
