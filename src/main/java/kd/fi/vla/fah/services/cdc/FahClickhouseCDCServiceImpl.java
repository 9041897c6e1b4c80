/*
 * Copies change-data-capture group tasks from a template scheme into a target journal scheme,
 * builds dimension-group tasks, and then pushes locked task groups into the target journal
 * database. Each build or copy path writes task rows tagged with a request id, some of them
 * through an async write pool. It waits for that pool, then promotes those rows to NEW and
 * advances the scheme's watermark in a fresh transaction. On failure it deletes every row tagged
 * with the request id. The sync side locks a batch of tasks under a per-scheme distributed lock,
 * splits them into insert and update groups, and dispatches by task data type. Each path ends by
 * marking the groups completed, with the error stack text when something failed.
 */
package kd.fi.vla.fah.services.cdc;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import kd.bos.db.DBRoute;
import kd.bos.db.FahDB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.v2.fah.annotation.NotNull;
import kd.fi.v2.fah.autogen.dtos.cdc.FahCDCGrpTaskDTOs;
import kd.fi.v2.fah.autogen.dtos.journal.FahUjMainDTOs;
import kd.fi.v2.fah.autogen.enums.cdc.FahCDCGrpTaskEnum;
import kd.fi.v2.fah.autogen.enums.journal.FahUjMainEnum;
import kd.fi.v2.fah.cache.task.FahSimpleAsyncResultPool;
import kd.fi.v2.fah.dao.sys.FahBaseDaoImpl;
import kd.fi.v2.fah.drivers.common.DatabaseDDLHelperFactory;
import kd.fi.v2.fah.drivers.common.FahDatabaseCacheInfo;
import kd.fi.v2.fah.dto.AbstractBaseDTOCollection;
import kd.fi.v2.fah.exception.FahExceptionHelper;
import kd.fi.v2.fah.exception.FahServiceException;
import kd.fi.v2.fah.models.common.ThreeValueTuple;
import kd.fi.v2.fah.sqlbuilder.dtoquery.DTOQueryFilterBuilder;
import kd.fi.v2.fah.task.status.TaskStatusEnum;
import kd.fi.v2.fah.utils.ArrayUtils;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.v2.fah.utils.lock.ProcessLockHelper;
import kd.fi.v2.fah.utils.timemeter.FahSingleStepTimeCostMeter;
import kd.fi.vla.fah.constant.UJCDCCommonConstant;
import kd.fi.vla.fah.constant.enums.cdc.CKCDCTaskDataTypeEnum;
import kd.fi.vla.fah.constant.enums.cdc.CKCDCTaskStatisticEnum;
import kd.fi.vla.fah.constant.enums.cdc.DimCategoryEnum;
import kd.fi.vla.fah.dao.cdc.FahCDCTaskDaoImpl;
import kd.fi.vla.fah.dao.regdim.FahRegSyncDimDaoImpl;
import kd.fi.vla.fah.dto.bizdim.FahCKDimGrpValueDTOs;
import kd.fi.vla.fah.models.cdc.GetAndLockedCDCGrpTaskSQLGrp;
import kd.fi.vla.fah.models.regdim.FahBizDimGrpTypeToCKDimGrpMapCache;
import kd.fi.vla.fah.services.regdim.FahRegVchCommonDimService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Description: Clickhouse CDC Service
 */
public class FahClickhouseCDCServiceImpl {

    /**
     * Logger used by every method here for errors, timing meters and progress lines.
     */
    private static final Log logger = LogFactory.getLog(FahClickhouseCDCServiceImpl.class);

    /**
     * Eagerly built shared instance handed out by getInstance; the constructor is still public, so
     * other instances can exist, each with its own group-size settings.
     */
    private static final FahClickhouseCDCServiceImpl instance = new FahClickhouseCDCServiceImpl();
    private static final Logger log = LoggerFactory.getLogger(FahClickhouseCDCServiceImpl.class);

    /**
     * Get current FahClickhouseCDCServiceImpl instance
     *
     * @return current FahClickhouseCDCServiceImpl instance
     */
    public static FahClickhouseCDCServiceImpl getInstance() {
        // Callers that use this shared instance also share any group sizes changed through the
        // setters.
        return instance;
    }

    /**
     * DAO that owns all task-table reads and writes, watermark lookups and the final inserts into
     * the journal database.
     */
    private FahCDCTaskDaoImpl cdcTaskDao;
    /**
     * DAO for registered dimension metadata and for loading dimension-group values from the source
     * tables.
     */
    private FahRegSyncDimDaoImpl regSyncDimDao;

    /**
     * Clickhouse Sync Group Size For Event Header Table
     */
    private int CKSyncGrpSize_EventHeader;
    /**
     * Default group size for EvtBiz_Dim_Grp and for any unlisted type in build_CDCGrpTaskRec, used
     * when the caller passes a size of zero or less.
     */
    private int CKSyncGrpSize_EvtBizDimGrp;
    /**
     * Default group size for Vch_Desc_Dim_Grp and AcctAssit_Dim_Grp in build_CDCGrpTaskRec, used
     * when the caller passes a size of zero or less.
     */
    private int CKSyncGrpSize_FlexDimGrp;
    private int Cache_SyncGrpCnt;

    /**
     * Takes the DAO singletons and sets the default sizes; all of these can be replaced later
     * through the setters.
     */
    public FahClickhouseCDCServiceImpl() {
        this.cdcTaskDao = FahCDCTaskDaoImpl.getInstance();
        this.regSyncDimDao = FahRegSyncDimDaoImpl.getInstance();

        this.CKSyncGrpSize_EventHeader = 5000;

        this.CKSyncGrpSize_EvtBizDimGrp = 3000;

        this.CKSyncGrpSize_FlexDimGrp = 5000;

        this.Cache_SyncGrpCnt = 10;
    }

    /**
     * Copy UJ CDC Task From Basic Database Template
     *
     * @param targetUJDatabaseId UJ Database Scheme ID
     * @param cdcRequestId       UJ Database Task Request ID
     * @param templateSchemeId   Basic Database Template Scheme ID
     * @return statistic row [TotalRecCnt: Copy Count, SuccessCnt: Copy Success Count, MaxRecId: Max CDC Task Time]
     */
    public long[] copyUJCDCTaskToScheme(long targetUJDatabaseId, long cdcRequestId, long templateSchemeId) {
        // Number of template task rows the batch iterator loads per step.
        int requiredBatchSize = 2_000;

        return copyUJCDCTaskToScheme(targetUJDatabaseId, cdcRequestId, templateSchemeId, requiredBatchSize);
    }

    /**
     * Copy UJ CDC Task From Basic Database Template (In Batch & Async Write Mode)
     *
     * @param targetUJDatabaseId UJ Database Scheme ID
     * @param cdcRequestId       UJ Database Task Request ID
     * @param templateSchemeId   Basic Database Template Scheme ID
     * @param requiredBatchSize  Copy Batch Size
     * @return statistic row [TotalRecCnt: Copy Count, SuccessCnt: Copy Success Count, MaxRecId: Max CDC Task Time]
     */
    public long[] copyUJCDCTaskToScheme(long targetUJDatabaseId, long cdcRequestId, long templateSchemeId, int requiredBatchSize) {
        // Pool keyed by the request id that collects the async batch writes; it must be drained
        // before the copied rows are promoted.
        FahSimpleAsyncResultPool dbWriterPool = FahSimpleAsyncResultPool.createDBASyncWritePool(cdcRequestId);
        FahSingleStepTimeCostMeter timeCostMeter = new FahSingleStepTimeCostMeter(System.currentTimeMillis(),
                "copyUJCDCTaskToScheme", logger);

        // Watermark from the last successful copy; it feeds the template filter and is the
        // starting value for the maximum task time.
        Date lastSuccessCopyTime = cdcTaskDao.getLastSuccessCopyTime(targetUJDatabaseId);
        DTOQueryFilterBuilder dtoFilter = cdcTaskDao.build_copyUJCDCTaskToScheme_Filter(targetUJDatabaseId,
                templateSchemeId,
                lastSuccessCopyTime);

        // Lazy iterator that yields one DTO batch of up to requiredBatchSize rows per call, so the
        // whole template is never held in memory at once.
        Iterator<FahCDCGrpTaskDTOs> iterator = FahBaseDaoImpl.loadDTOBatchIterator(
                () -> new FahCDCGrpTaskDTOs(),
                dtoFilter.getSqlBuilder(),
                requiredBatchSize
        );

        FahCDCGrpTaskDTOs batchDto;
        int totalCopyCnt = 0;
        Date grpMaxTime;
        // Starting from the watermark means the returned MaxRecId is never earlier than the
        // previous copy time, even when no batch is found.
        Date maxCdcTaskTime = lastSuccessCopyTime;
        try {
            timeCostMeter.startStep("Batch Copy CDC Task From Template Iterator");
            while (iterator.hasNext()) {
                if ((batchDto = iterator.next()) != null) {
                    totalCopyCnt += batchDto.getTotalRowCnt();
                    // The hasNext check happens before the save, so the final batch is known in
                    // advance and is not queued to the pool.
                    boolean isLastBatch = iterator.hasNext() == false;

                    // The last batch is written synchronously
                    grpMaxTime = cdcTaskDao.saveTemplateCDCTaskToScheme(
                            batchDto,
                            targetUJDatabaseId,
                            cdcRequestId,
                            isLastBatch ? null : dbWriterPool
                    );
                    // Keeps the latest group time over all batches; for example, batch maxima of
                    // T1 and then T3 against a watermark T0 leave T3.
                    if (maxCdcTaskTime.before(grpMaxTime)) {
                        maxCdcTaskTime = grpMaxTime;
                    }
                }
            }

            timeCostMeter.stopAndStartNewStep("Wait Batch Copy CDC Task Complete");
            // All queued writes must be finished before the status update, because the count check
            // that follows compares against every copied row.
            dbWriterPool.waitAllDataCompletedEx();

            // A fresh transaction commits the status promotion and the watermark together,
            // independent of any caller transaction; an exception marks it for rollback so neither
            // is applied.
            try (TXHandle tx = TX.requiresNew()) {
                try {
                    timeCostMeter.stopAndStartNewStep("update New Copied CDC Task Status");
                    // Promotes the rows written under cdcRequestId to NEW; the affected-row count
                    // must equal the number of rows read from the template.
                    int updateCnt = cdcTaskDao.update_CDCGrpTaskRec_ByRequestId(targetUJDatabaseId, cdcRequestId,
                            CKCDCTaskDataTypeEnum.Event_Header,
                            TaskStatusEnum.NEW.getCodeStringValue());
                    // A mismatch, for example 1998 updated against 2000 copied, throws; the
                    // transaction rolls back and the outer catch deletes the request's rows.
                    if (updateCnt != totalCopyCnt) {
                        throw new FahServiceException(
                                String.format("update_CDCGrpTaskRec_ByRequestId-> Update Count Not Match! " +
                                                "UpdateCnt=%d, TotalCopyCnt=%s",
                                        updateCnt, totalCopyCnt));
                    }

                    // The main status record moves only when a newer task time was found, so an
                    // empty copy leaves the watermark as it is.
                    if (maxCdcTaskTime.after(lastSuccessCopyTime)) {
                        timeCostMeter.stopAndStartNewStep("update t_fah_CDC_Main_Status Table [MaxCDCTaskTime]");
                        if (!FahCDCTaskDaoImpl.update_MainCDCRec_LastCheckTimeAndId(
                                targetUJDatabaseId,
                                CKCDCTaskDataTypeEnum.Event_Header,
                                maxCdcTaskTime.getTime())) {
                            throw new FahServiceException(
                                    String.format("update_MainCDCRec_LastCheckTimeAndId-> Update MaxCDCTaskTime Failed! " +
                                                    "TargetSchemeId=%d, MaxCDCTaskTime=%s",
                                            targetUJDatabaseId, maxCdcTaskTime));
                        }
                    }
                    timeCostMeter.stepCompleted();
                } catch (Exception ex) {
                    tx.markRollback();
                    throw ex;
                }
            }

            // TotalRecCnt and SuccessCnt both hold the copied row count, and MaxRecId holds the
            // maximum task time in epoch milliseconds rather than a record id.
            long[] finalResult = CKCDCTaskStatisticEnum.createDefaultRow();
            CKCDCTaskStatisticEnum.TotalRecCnt.settStatistic(finalResult, totalCopyCnt);
            CKCDCTaskStatisticEnum.SuccessCnt.settStatistic(finalResult, totalCopyCnt);
            CKCDCTaskStatisticEnum.MaxRecId.settStatistic(finalResult, maxCdcTaskTime.getTime());

            return finalResult;
        } catch (Exception ex) {
            logger.error(ex.getLocalizedMessage(), ex);
            timeCostMeter.stepFailed(ex);
            // Removes every row tagged with this request id, including batches already flushed by
            // the pool, so a failed copy leaves none of its rows behind before the exception is
            // rethrown.
            dbWriterPool.waitAllDataCompleted();
            cdcTaskDao.delete_CDCGrpTaskRec_ByRequestId(targetUJDatabaseId, cdcRequestId, CKCDCTaskDataTypeEnum.Event_Header);
            throw ex;
        }
    }

    @Deprecated
    public long[] build_CDCGrpTaskRec(long requestId,
                                      Collection<Long> schemeIds,
                                      @NotNull CKCDCTaskDataTypeEnum ckCdcTaskDataType,
                                      int requiredGrpSize) {
        // Event header tasks are built by copyUJCDCTaskToScheme, so this path rejects them
        // outright.
        if (ckCdcTaskDataType == CKCDCTaskDataTypeEnum.Event_Header) {
            throw new UnsupportedOperationException("Build UJ CDC Grp Task Record, is not support by this method!");
        }

        // A null or empty scheme list returns an all-default statistic row without creating the
        // write pool.
        if (schemeIds == null || schemeIds.isEmpty()) {
            return CKCDCTaskStatisticEnum.createDefaultRow();
        }

        int grpSize;
        // A size of zero or less falls back to the instance defaults; for example,
        // AcctAssit_Dim_Grp with 0 gives 5000 and EvtBiz_Dim_Grp with -1 gives 3000.
        switch (ckCdcTaskDataType) {
            case Vch_Desc_Dim_Grp:
            case AcctAssit_Dim_Grp:
                grpSize = requiredGrpSize <= 0 ? CKSyncGrpSize_FlexDimGrp : requiredGrpSize;
                break;
            case EvtBiz_Dim_Grp:
            default:
                grpSize = requiredGrpSize <= 0 ? CKSyncGrpSize_EvtBizDimGrp : requiredGrpSize;
                break;
        }
        FahSimpleAsyncResultPool dbWriterPool = FahSimpleAsyncResultPool.createDBASyncWritePool(requestId);
        long[] total_result = CKCDCTaskStatisticEnum.createDefaultRow();

        // Each scheme is built in turn with the same pool and group size, and its statistic row is
        // merged into the running total.
        for (long schemeId : schemeIds) {
            long timeCost = System.currentTimeMillis();
            long[] cdc_grp = cdcTaskDao.build_CDCGrpTaskRec_DimGrp(schemeId,
                    requestId,
                    ckCdcTaskDataType,
                    grpSize,
                    100,
                    dbWriterPool);

            logger.info("build_CDCGrpTaskRec: {}, grpSize={} -> Result=[0:CreateGrpCnt, 1:TotalFetchRecCnt, 3. LastMaxRecId] => {}} - TimeCost={}", ckCdcTaskDataType, grpSize, ArrayUtils.dumpArray(cdc_grp), System.currentTimeMillis() - timeCost);
            CKCDCTaskStatisticEnum.mergeLongArray(total_result, cdc_grp);
        }
        return total_result;
    }

    public long[] build_CDCGrpTaskRec_DimGrp(long targetSchemeId,
                                             long requestId,
                                             CKCDCTaskDataTypeEnum ckCdcTaskDataType,
                                             int grpSize,
                                             int maxCacheGrpCnt) throws Exception {
        // Unlike the deprecated method, an event header request here returns an empty statistic
        // row instead of throwing.
        if (ckCdcTaskDataType == CKCDCTaskDataTypeEnum.Event_Header) {
            return CKCDCTaskStatisticEnum.createDefaultRow();
        }

        // With no stored maximum id for this scheme and type there is no starting point, so
        // nothing is built.
        Long lastMaxCDCDimGrpID = cdcTaskDao.getMaxCDCId(targetSchemeId, ckCdcTaskDataType);
        if (lastMaxCDCDimGrpID == null) {
            return CKCDCTaskStatisticEnum.createDefaultRow();
        }

        // A new pool scoped to this request, drained on both the success path and the error path.
        FahSimpleAsyncResultPool dbWriterPool = FahSimpleAsyncResultPool.createDBASyncWritePool(requestId);
        FahSingleStepTimeCostMeter timeCostMeter = new FahSingleStepTimeCostMeter(requestId,
                "build_CDCGrpTaskRec_DimGrp|" + ckCdcTaskDataType,
                logger);

        try {
            long[] buildResult = cdcTaskDao.build_CDCGrpTaskRec_DimGrp_new(targetSchemeId,
                    requestId,
                    ckCdcTaskDataType,
                    lastMaxCDCDimGrpID,
                    grpSize,
                    maxCacheGrpCnt,
                    dbWriterPool,
                    timeCostMeter);

            // The build's highest source id becomes the new watermark written to the main status
            // record.
            lastMaxCDCDimGrpID = buildResult[CKCDCTaskStatisticEnum.MaxRecId.getPos()];

            long successCnt = buildResult[CKCDCTaskStatisticEnum.SuccessCnt.getPos()];
            timeCostMeter.startStep("build_CDCGrpTaskRec_DimGrp waitAllDataCompleted");
            // Waits for the async group writes and rethrows the first collected exception, which
            // sends control to the cleanup in the catch block.
            List<ThreeValueTuple<Long, String, Exception>> errorList = dbWriterPool.waitAllDataCompleted();
            if (!errorList.isEmpty()) {
                throw errorList.get(0).getItem3();
            }
            timeCostMeter.stepCompleted();

            // When no group was built, the task rows and the watermark are left untouched.
            if (successCnt > 0) {
                timeCostMeter.startStep("update_MainCDCRec_LastCheckTimeAndId");
                try (TXHandle tx = TX.requiresNew()) {
                    try {
                        // At least one row for the request must be promoted to NEW; zero updated
                        // rows throws, which rolls back this transaction.
                        if (cdcTaskDao.update_CDCGrpTaskRec_ByRequestId(targetSchemeId, requestId,
                                ckCdcTaskDataType, TaskStatusEnum.NEW.getCodeStringValue()) <= 0) {
                            throw new FahServiceException(String.format("Update t_fah_CDC_GrpTask Table [%s]： schemeId=%s, requestId=%s, Last CDC Time Failed!",
                                    ckCdcTaskDataType, targetSchemeId, requestId));
                        }

                        // The watermark update runs in the same transaction as the promotion, so a
                        // failure here also undoes the promotion.
                        if (FahCDCTaskDaoImpl.update_MainCDCRec_LastCheckTimeAndId(targetSchemeId,
                                ckCdcTaskDataType,
                                lastMaxCDCDimGrpID) == false) {
                            throw new FahServiceException(String.format("Update t_fah_CDC_Main_Status Table [%s]： schemeId=%s, requestId=%s, Last CDC Time Failed!",
                                    ckCdcTaskDataType, targetSchemeId, requestId));
                        }
                        timeCostMeter.stepCompleted();
                    } catch (Exception ex) {
                        tx.markRollback();
                        throw ex;
                    }
                }
            }
            return buildResult;
        } catch (Exception e) {
            logger.error(e.getLocalizedMessage(), e);
            timeCostMeter.stepFailed(e);

            // Pending async writes are drained before the delete; deleting first could leave rows
            // that land later under the same request id.
            timeCostMeter.startStep("build_CDCGrpTaskRec_DimGrp waitAllDataCompleted (On Error)");
            dbWriterPool.waitAllDataCompleted();

            timeCostMeter.stopAndStartNewStep("Delete Failed Records");
            // Removes all task rows created under this request id for this data type before the
            // exception is rethrown.
            cdcTaskDao.delete_CDCGrpTaskRec_ByRequestId(targetSchemeId, requestId, ckCdcTaskDataType);
            timeCostMeter.stepCompleted();
            throw e;
        }
    }

    public boolean hasUnCompletedCDCGrpTask(long schemeId, boolean isReverseMode) {
        return cdcTaskDao.hasUnCompletedCDCGrpTask(schemeId, isReverseMode);
    }

    /**
     * Get An Locked current scheme All Mode CDC Task To Sync To UJ Database
     *
     * @param schemeId               The Request CDC Task Scheme Id
     * @param dataSyncTaskRequestId  The Data Sync Task Request Id
     * @param fetchBatchCnt          The Fetch Batch Count
     * @param dataType               The Data Type of CDC Task have to Sync
     * @param failedRecords          true: fetch failed Records, false: fetch new Records
     * @param isReverseMode          All Mode, true: Reverse Supplemental Mode, false: Forward Supplemental Mode
     * @return The locked CDC Group Tasks, or null if none was locked
     */
    public FahCDCGrpTaskDTOs getAndLockedCDCGrpTask(long schemeId, long dataSyncTaskRequestId, int fetchBatchCnt,
                                                    CKCDCTaskDataTypeEnum dataType, boolean failedRecords, Boolean isReverseMode) {
        // The status filter holds exactly one code: FAILURE when retrying failed groups, NEW
        // otherwise.
        String statusFilterCodes = StringUtils.buildSQLStringValuesEx((v) -> v.getCodeStringValue(),
                new TaskStatusEnum[]{
                        failedRecords ? TaskStatusEnum.FAILURE : TaskStatusEnum.NEW
                }
        );
        GetAndLockedCDCGrpTaskSQLGrp[] sqlGrps = cdcTaskDao.build_GetAndLockedCDCGrpTask_SQLs(schemeId,
                dataType,
                Boolean.FALSE,
                null,
                statusFilterCodes,
                Boolean.FALSE,
                isReverseMode);
        // The fetch-and-lock statements run while holding a distributed lock keyed by scheme id,
        // so two sync requests for one scheme cannot claim the same tasks; the result is one id
        // list per SQL group.
        List<Long>[] lockedTaskIds = ProcessLockHelper._dLock_and_process("getAndLockedCDCGrpTask",
                dataSyncTaskRequestId,
                () -> UJCDCCommonConstant.getCDCTaskToSyncDLockKey(schemeId),
                () -> cdcTaskDao._getAndLocked_CDCGrpTask(sqlGrps, fetchBatchCnt));

        if (lockedTaskIds == null || lockedTaskIds.length == 0) {
            return null;
        }

        // Counts ids over all non-null lists to size the result DTO once before loading.
        int totalIdCnt = 0;
        for (List<Long> lockedTaskId : lockedTaskIds) {
            if (lockedTaskId != null) {
                totalIdCnt += lockedTaskId.size();
            }
        }

        FahCDCGrpTaskDTOs resultDto = new FahCDCGrpTaskDTOs(totalIdCnt);
        // Auto primary keys are turned off because the loaded rows keep their stored task ids.
        resultDto.setAutoPKFunction(false);
        for (List<Long> lockedTaskId : lockedTaskIds) {
            if (lockedTaskId == null || lockedTaskId.isEmpty()) {
                continue;
            }
            // Rows from each group's id list are appended into the same DTO.
            FahBaseDaoImpl.loadDTODataByPKs(resultDto, lockedTaskId);
        }

        // Returns null, not an empty DTO, when the locked ids produced no rows.
        return resultDto.getTotalRowCnt() > 0 ? resultDto : null;
    }

    public FahUjMainDTOs loadNeedToSyncUniversalJournalRecords(FahCDCGrpTaskDTOs grpTaskDTOs) {
        if (grpTaskDTOs == null || grpTaskDTOs.getRecCnt() < 0) {
            return null;
        }
        // Uses the distinct values of the id column as the group ids whose journal rows are
        // loaded.
        Collection<Long> grpIds = grpTaskDTOs.getColumnAllDistinctValues(FahCDCGrpTaskEnum.id.getDBFieldIndex());
        return loadNeedToSyncUniversalJournalRecords(grpIds);
    }

    public FahUjMainDTOs loadNeedToSyncUniversalJournalRecords(Collection<Long> cdcGrpIds) {
        long time = System.currentTimeMillis();
        try {
            // The DAO call receives null for its second argument; the finally block logs the group
            // ids and elapsed time even when the load throws.
            return cdcTaskDao.loadNeedToSyncUniversalJournalRecords(cdcGrpIds, null);
        } finally {
            logger.info("loadNeedToSyncUniversalJournalRecords: cdcGrpIds={}, timeCost={}", cdcGrpIds, System.currentTimeMillis() - time);
        }
    }

    public int syncUniversalJournalRecToCK(long databaseSystemId, Collection<Long> cdcGrpIds,
                                           boolean updateMode,
                                           Consumer<Integer> afterSyncFunc) {
        // Resolves the target database's cached info, which supplies both the route key and
        // whether the database supports updates.
        FahDatabaseCacheInfo dbCacheInfo = DatabaseDDLHelperFactory.getDatabaseCacheInfo(databaseSystemId);
        DBRoute dbRoute = DBRoute.of(dbCacheInfo.getDbRouteKey());
        // When the target supports updates, the DAO updates the rows in place and returns its
        // count; the callback is not invoked on this path.
        if (updateMode && dbCacheInfo.isSupportUpdate()) {
            return cdcTaskDao.updateUniversalJournalRecords(dbCacheInfo, cdcGrpIds);
        }
        // The insert path loads the journal rows for the groups and writes them through
        // _save_syncRec_To_UJDatabase, which also completes the group status.
        FahUjMainDTOs dto = loadNeedToSyncUniversalJournalRecords(cdcGrpIds);
        if (updateMode) {
            // Database without update support: re-insert the records flagged as deleted
            dto.__batchSetColumn(FahUjMainEnum.Deleted_Flag_CK.getDBFieldIndex(), (rowIndex) -> "1");
        }
        return _save_syncRec_To_UJDatabase(databaseSystemId, dbRoute, dto, cdcGrpIds, afterSyncFunc);
    }

    public int syncUniversalJournalRecToCK(long databaseSystemId, boolean updateMode, Collection<Long> cdcGrpIds) {
        // Convenience overload with the parameters in another order and no after-sync callback.
        return syncUniversalJournalRecToCK(databaseSystemId, cdcGrpIds, updateMode, null);
    }

    public long[] sync_CDCGrpRec_To_UJDatabase(long databaseSystemId, @NotNull DBRoute dbRoute,
                                               Collection<Long> cdcGrpIds) {
        // A null or empty id collection returns a default row without loading any tasks.
        if (cdcGrpIds == null || cdcGrpIds.isEmpty()) {
            return CKCDCTaskStatisticEnum.createDefaultRow();
        }

        // Loads the task rows by primary key and hands them to the insert/update splitter without
        // a callback.
        FahCDCGrpTaskDTOs grpTaskDTOs = FahBaseDaoImpl.loadDTODataByPKs(
                FahCDCGrpTaskDTOs.class,
                cdcGrpIds);

        return do_DataSync_To_UJDatabase(databaseSystemId, dbRoute, grpTaskDTOs, null);
    }

    public long[] do_DataSync_To_UJDatabase(long databaseSystemId, @NotNull DBRoute dbRoute,
                                            FahCDCGrpTaskDTOs grpTaskDTOs,
                                            BiConsumer<CKCDCTaskDataTypeEnum, Integer> afterSyncFunc) {
        if (grpTaskDTOs == null || grpTaskDTOs.getTotalRowCnt() <= 0) {
            return CKCDCTaskStatisticEnum.createDefaultRow();
        }

        // The data type is taken once for the whole DTO, so every group passed here is synced as
        // that single type.
        CKCDCTaskDataTypeEnum cdcTaskType = CKCDCTaskDataTypeEnum.parseByCode(grpTaskDTOs.getCDCType());
        Collection<Long> insertGrpIds = new LinkedList<>();
        Collection<Long> updateGrpIds = new LinkedList<>();

        // Walks the rows through a view DTO until moveToNextParamRow returns a negative index.
        for (FahCDCGrpTaskDTOs viewDto = grpTaskDTOs.createViewDTO(); viewDto.moveToNextParamRow() >= 0; ) {
            // A blank or "0" change type counts as an insert; for example, change types "", " 0 "
            // and "2" put the first two ids in the insert list and the third in the update list.
            if (StringUtils.isBlank(viewDto.getDataChangeType()) || "0".equals(viewDto.getDataChangeType().trim())) {
                insertGrpIds.add(viewDto.getid());
            } else {
                updateGrpIds.add(viewDto.getid());
            }
        }

        long[] buf;
        long[] resultCnts = CKCDCTaskStatisticEnum.createDefaultRow();
        // Inserts run before updates, and each pass merges its statistic row into the combined
        // result.
        if (!insertGrpIds.isEmpty()) {
            logger.info("Before Sync Insert Mode CDC To CK -> GroupType={}, Ids={}", cdcTaskType, insertGrpIds);
            buf = sync_CDCGrpRec_To_UJDatabase(
                    databaseSystemId, dbRoute,
                    cdcTaskType, insertGrpIds,
                    Boolean.FALSE,
                    afterSyncFunc);

            CKCDCTaskStatisticEnum.mergeLongArray(resultCnts, buf);
        }

        if (!updateGrpIds.isEmpty()) {
            logger.info("Before Sync Update Mode CDC To CK -> GroupType={}, Ids={}", cdcTaskType, updateGrpIds);
            buf = sync_CDCGrpRec_To_UJDatabase(
                    databaseSystemId, dbRoute,
                    cdcTaskType, updateGrpIds,
                    Boolean.TRUE,
                    afterSyncFunc);

            CKCDCTaskStatisticEnum.mergeLongArray(resultCnts, buf);
        }

        return resultCnts;
    }

    /**
     * Sync TargetSchemeId Specific GroupType CDC Tasks To UJ Database
     *
     * @param databaseSchemeId The Target Database Scheme  Id
     * @param dbRoute          The UJ Database Route Key
     * @param cdcTaskType      The CDC Sync Task Data Type
     * @param cdcGrpIds        The CDC Sync Task Group Ids
     * @param updateMode       The CDC Sync Task Mode, true: update mode, false: insert mode
     * @param afterSyncFunc    The Process Function after CDC sync to UJ Database
     * @return The merged statistic row of CKCDCTaskStatisticEnum
     */
    public long[] sync_CDCGrpRec_To_UJDatabase(long databaseSchemeId,
                                               @NotNull DBRoute dbRoute,
                                               @NotNull CKCDCTaskDataTypeEnum cdcTaskType,
                                               Collection<Long> cdcGrpIds,
                                               boolean updateMode,
                                               BiConsumer<CKCDCTaskDataTypeEnum, Integer> afterSyncFunc) {
        long[] resultCnts = CKCDCTaskStatisticEnum.createDefaultRow();
        long[] syncResultBuf = null;
        Exception errorBuf = null;
        try {
            // Vch_Desc_Dim_Grp and any other unlisted type fall to the empty default, leaving
            // syncResultBuf null.
            switch (cdcTaskType) {
                case Common_Vch_Dim: {
                    syncResultBuf = FahRegVchCommonDimService.getInstance()
                            .tryReg_CdcTask_ComAssistDim(databaseSchemeId,
                                    cdcGrpIds,
                                    UJCDCCommonConstant.Data_Sync_DLock_Wait_TimeOut);
                    break;
                }
                case EvtBiz_Dim_Grp: {
                    syncResultBuf = _sync_BizDimGrp(databaseSchemeId, dbRoute, cdcGrpIds, afterSyncFunc);
                    break;
                }
                case AcctAssit_Dim_Grp: {
                    syncResultBuf = _sync_AcctAssistDimGrp(databaseSchemeId, dbRoute, cdcGrpIds, afterSyncFunc);
                    break;
                }
                case Event_Header: {
                    syncResultBuf = _sync_Event_To_UJ(databaseSchemeId, dbRoute, cdcGrpIds, updateMode, afterSyncFunc);
                    break;
                }
                default: {
                }
            }
        } catch (Exception ex) {
            // The exception is kept so that the finally block can record its stack text on the
            // groups before it propagates.
            errorBuf = ex;
            logger.error(ex.getLocalizedMessage(), ex);
            throw ex;
        } finally {
            resultCnts = CKCDCTaskStatisticEnum.mergeLongArray(resultCnts, syncResultBuf);

            // Groups are completed here only when nothing succeeded: no result row, zero
            // successes, or a failure before saving. Successful saves complete them inside
            // _save_syncRec_To_UJDatabase.
            if (syncResultBuf == null || CKCDCTaskStatisticEnum.SuccessCnt.getStatistic(syncResultBuf) <= 0) {
                final String errorMsg = errorBuf == null ? null : FahExceptionHelper.dumpExceptionStack(errorBuf);
                // Runs in its own transaction, so the groups are marked completed with the error
                // text even while the exception unwinds.
                FahDB.do_new_tx_func(tx -> cdcTaskDao.completedCDCTaskGrpStatus(cdcGrpIds, errorMsg));
            }
        }

        return resultCnts;
    }

    protected long[] _sync_Event_To_UJ(long databaseSchemeId, @NotNull DBRoute dbRoute,
                                       Collection<Long> cdcGrpIds,
                                       boolean updateMode,
                                       BiConsumer<CKCDCTaskDataTypeEnum, Integer> afterSyncFunc) {
        long[] resultCnts = CKCDCTaskStatisticEnum.createDefaultRow();

        // Wraps the caller's two-argument callback into a one-argument one that adds the
        // Event_Header type.
        int sync_save_result = syncUniversalJournalRecToCK(databaseSchemeId, cdcGrpIds, updateMode,
                (cnt) -> {
                    if (afterSyncFunc != null) {
                        afterSyncFunc.accept(CKCDCTaskDataTypeEnum.Event_Header, cnt);
                    }
                }
        );

        // One count fills both SuccessCnt and TotalRecCnt, because the journal path reports only
        // the saved row count.
        CKCDCTaskStatisticEnum.batchSetStatistic(resultCnts, sync_save_result,
                CKCDCTaskStatisticEnum.SuccessCnt, CKCDCTaskStatisticEnum.TotalRecCnt);

        return resultCnts;
    }

    protected long[] _sync_AcctAssistDimGrp(final long databaseSchemeId, @NotNull DBRoute dbRoute,
                                            Collection<Long> cdcGrpIds,
                                            BiConsumer<CKCDCTaskDataTypeEnum, Integer> afterSyncFunc) {
        long[] resultCnts = CKCDCTaskStatisticEnum.createDefaultRow();

        int sync_save_result = 0;

        // Starts an empty DTO whose columns come from the scheme's registered account-assist
        // dimensions.
        FahCKDimGrpValueDTOs resultDTO = regSyncDimDao.appendRegDimFields(databaseSchemeId,
                DimCategoryEnum.Acct_Asst_Dim,
                new FahCKDimGrpValueDTOs());
        // The same DTO referenced as the base collection type so that it can be passed to the
        // generic save method.
        AbstractBaseDTOCollection dto = resultDTO;
        resultDTO.setAutoPKFunction(Boolean.FALSE);
        resultDTO.setTargetTableName(DimCategoryEnum.Acct_Asst_Dim.getTargetCKTableName(Boolean.FALSE));

        FahBizDimGrpTypeToCKDimGrpMapCache dimGrpMapCache = regSyncDimDao.loadUJRegDimInfoCache(databaseSchemeId,
                DimCategoryEnum.Acct_Asst_Dim);
        // Maps each dimension name to the column positions it is written to; without any position
        // no value could be placed, so an empty map throws before any loading.
        Map<String, List<Integer>> dimPosLookupMap = dimGrpMapCache.buildDimNameWritePosLookupMap();
        if (dimPosLookupMap.isEmpty()) {
            throw new RuntimeException("The Flex Dimension Column storage Position Map is empty!");
        }

        // Each entry is a task group with its source id range, read in the order group id, start
        // id, end id.
        List<Long[]> cdcGrps = cdcTaskDao.getCDCTaskGrp_SrcRecRange(cdcGrpIds);

        long time;
        long[] batch_result;
        for (Long[] cdcGrp : cdcGrps) {
            time = System.currentTimeMillis();
            // Loads every range into the same resultDTO, so rows build up across groups and are
            // saved once after the loop.
            batch_result = regSyncDimDao.loadPG_DimGrpValue_FlexDim(
                    DimCategoryEnum.Acct_Asst_Dim,
                    dimPosLookupMap,
                    cdcGrp[0], cdcGrp[1], cdcGrp[2],
                    resultDTO);

            logger.info("Fetch CDCTask[Id={}, StartId={}, EndId={}]: Load Result:[MaxId={}, FetchCnt={}, ErrorCnt={}], TimeCost={}ms",
                    cdcGrp[0], cdcGrp[1], cdcGrp[2], batch_result[0], batch_result[1], batch_result[2], System.currentTimeMillis() - time);

            // Adds this range's counters into the running statistic row.
            CKCDCTaskStatisticEnum.batchUpdateSumStatistic(resultCnts,
                    batch_result,
                    CKCDCTaskStatisticEnum.TotalRecCnt,
                    CKCDCTaskStatisticEnum.MaxRecId,
                    CKCDCTaskStatisticEnum.ErrorCnt);
        }

        // If no rows were loaded, nothing is saved; SuccessCnt stays zero, and the caller's
        // finally block then completes the groups.
        if (dto.getTotalRowCnt() > 0) {
            sync_save_result = _save_syncRec_To_UJDatabase(databaseSchemeId, dbRoute, dto,
                    cdcGrpIds,
                    (cnt) -> {
                        if (afterSyncFunc != null) {
                            afterSyncFunc.accept(CKCDCTaskDataTypeEnum.AcctAssit_Dim_Grp, cnt);
                        }
                    });
            CKCDCTaskStatisticEnum.SuccessCnt.sumStatistic(resultCnts, sync_save_result);
        }
        return resultCnts;
    }

    protected long[] _sync_BizDimGrp(final long databaseSchemeId, @NotNull DBRoute dbRoute,
                                     Collection<Long> cdcGrpIds,
                                     BiConsumer<CKCDCTaskDataTypeEnum, Integer> afterSyncFunc) {
        long[] resultCnts = CKCDCTaskStatisticEnum.createDefaultRow();
        // Loads the dimension-group values for all groups in one call, rather than range by range
        // as the account-assist path does.
        AbstractBaseDTOCollection dto = regSyncDimDao.loadPG_DimGrpValues_EvtBizDim(databaseSchemeId,
                cdcGrpIds,
                Boolean.FALSE);

        if (dto != null && dto.getTotalRowCnt() > 0) {
            int sync_save_result = _save_syncRec_To_UJDatabase(databaseSchemeId, dbRoute, dto,
                    cdcGrpIds,
                    (cnt) -> {
                        if (afterSyncFunc != null) {
                            afterSyncFunc.accept(CKCDCTaskDataTypeEnum.EvtBiz_Dim_Grp, cnt);
                        }
                    });
            // The saved count fills both SuccessCnt and TotalRecCnt; with no rows, both stay at
            // their defaults.
            CKCDCTaskStatisticEnum.batchSetStatistic(resultCnts, sync_save_result,
                    CKCDCTaskStatisticEnum.SuccessCnt, CKCDCTaskStatisticEnum.TotalRecCnt);
        }

        return resultCnts;
    }

    protected int _save_syncRec_To_UJDatabase(long schemeId, @NotNull DBRoute dbRoute,
                                              @NotNull AbstractBaseDTOCollection dtos,
                                              Collection<Long> cdcGrpIds,
                                              Consumer<Integer> afterSyncFunc) {
        // Stays -1 when dtos is null; in that case neither the insert nor the status completion
        // runs.
        int result = -1;
        Exception exceptionBuf = null;

        FahSingleStepTimeCostMeter timeCostMeter = new FahSingleStepTimeCostMeter(schemeId, "syncRecToCK", logger);
        DatabaseDDLHelperFactory.getDatabaseDDLHelper(schemeId);
        if (dtos != null) {
            try {
                // Joins or starts a transaction; the callback runs inside it, so an exception from
                // the callback also rolls back the insert.
                try (TXHandle tx = TX.required()) {
                    try {
                        timeCostMeter.startStep(String.format("=>%s Cnt=%d", dtos.getTableName(), dtos.getTotalRowCnt()));
                        int[] syncResult = cdcTaskDao.doInsert(dbRoute, dtos);
                        // Reduces the per-statement insert results to one success count, which is
                        // passed to the callback and returned.
                        result = cdcTaskDao.parseSuccessCnt(syncResult);
                        if (afterSyncFunc != null) {
                            afterSyncFunc.accept(result);
                        }
                    } catch (Exception ex) {
                        tx.markRollback();
                        logger.error(ex.getLocalizedMessage(), ex);
                        timeCostMeter.stepFailed(ex);
                        // Kept for the finally block; it stays null when the insert succeeds.
                        exceptionBuf = ex;
                        throw ex;
                    }
                }
            } finally {
                final String exceptionMsg = FahExceptionHelper.dumpExceptionStack(exceptionBuf);
                // Group status is completed in a separate new transaction, so it commits whether
                // the insert transaction committed or rolled back.
                FahDB.do_new_tx_consume(tx -> {
                    timeCostMeter.stopAndStartNewStep("completedCDCTaskGrpStatus");
                    cdcTaskDao.completedCDCTaskGrpStatus(cdcGrpIds, exceptionMsg);
                    timeCostMeter.stepCompleted();
                });
            }
        }

        return result;
    }

    /**
     * Getters and setters for the instance defaults; changing them on the shared instance affects
     * every later caller of it.
     */
    public int getCKSyncGrpSize_EventHeader() {
        return CKSyncGrpSize_EventHeader;
    }

    public void setCKSyncGrpSize_EventHeader(int CKSyncGrpSize_EventHeader) {
        this.CKSyncGrpSize_EventHeader = CKSyncGrpSize_EventHeader;
    }

    public int getCKSyncGrpSize_EvtBizDimGrp() {
        return CKSyncGrpSize_EvtBizDimGrp;
    }

    public void setCKSyncGrpSize_EvtBizDimGrp(int CKSyncGrpSize_EvtBizDimGrp) {
        // The new value is read by build_CDCGrpTaskRec only when its caller passes a group size of
        // zero or less.
        this.CKSyncGrpSize_EvtBizDimGrp = CKSyncGrpSize_EvtBizDimGrp;
    }

    public int getCKSyncGrpSize_FlexDimGrp() {
        return CKSyncGrpSize_FlexDimGrp;
    }

    public void setCKSyncGrpSize_FlexDimGrp(int CKSyncGrpSize_FlexDimGrp) {
        // Covers Vch_Desc_Dim_Grp and AcctAssit_Dim_Grp builds that pass a group size of zero or
        // less.
        this.CKSyncGrpSize_FlexDimGrp = CKSyncGrpSize_FlexDimGrp;
    }

    public int getCache_SyncGrpCnt() {
        return Cache_SyncGrpCnt;
    }

    public void setCache_SyncGrpCnt(int cache_SyncGrpCnt) {
        Cache_SyncGrpCnt = cache_SyncGrpCnt;
    }
}
