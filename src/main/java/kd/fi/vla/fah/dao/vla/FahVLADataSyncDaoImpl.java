/*
 * Data-access layer that moves journal data into VLA model tables and tracks the progress in three
 * tables: t_fah_vla_model, t_fah_cdc_grptask and t_fah_VLA_Model_Sync_Log. Change-capture (CDC)
 * group tasks are first turned into per-model sync-log rows, either by explicit id lists or by
 * walking id ranges in batches. Those rows are then claimed in segments by stamping this
 * instance's id and a PROCESSING status. Each claimed segment is applied by running rule SQL on
 * the journal database, or by deleting or flag-marking rows in the model table for reverse
 * changes. Finally the logs are closed and the model's last CDC group id is advanced. Status
 * bookkeeping is mostly written in its own new transaction, so it is kept even when the data work
 * beside it rolls back.
 */
package kd.fi.vla.fah.dao.vla;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.FahDB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.bd.util.filter.QFilterBuilder;
import kd.fi.v2.fah.annotation.NotNull;
import kd.fi.v2.fah.autogen.dtos.cdc.FahCDCGrpTaskDTOs;
import kd.fi.v2.fah.autogen.dtos.vla.FahVLAModelSyncLogDTOs;
import kd.fi.v2.fah.autogen.enums.vla.FahVLAModelEnum;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.dao.DBPKGenHelper;
import kd.fi.v2.fah.dao.sys.FahBaseDaoImpl;
import kd.fi.v2.fah.drivers.common.DatabaseDDLHelperFactory;
import kd.fi.v2.fah.exception.FahExceptionHelper;
import kd.fi.v2.fah.sqlbuilder.qfilters.FahQFilterBuilder;
import kd.fi.v2.fah.task.status.TaskStatusEnum;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.v2.fah.utils.timemeter.FahSingleStepTimeCostMeter;
import kd.fi.vla.fah.constant.enums.cdc.CKCDCTaskDataTypeEnum;
import kd.fi.vla.fah.models.vla.FahVLAModelSyncConfig;
import kd.fi.vla.fah.models.vla.rules.VLADataSyncRule;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless singleton DAO. Every method reads and writes database state only, so the shared
 * instance can serve concurrent callers; the table and status helpers come from FahBaseDaoImpl.
 */
public class FahVLADataSyncDaoImpl extends FahBaseDaoImpl {
    /**
     * Platform logger used by every method below for progress and error output.
     */
    private static final Log logger = LogFactory.getLog(FahVLADataSyncDaoImpl.class);
    private static final FahVLADataSyncDaoImpl instance = new FahVLADataSyncDaoImpl();
    private static final Logger log = LoggerFactory.getLogger(FahVLADataSyncDaoImpl.class);

    public static FahVLADataSyncDaoImpl getInstance() {
        return instance;
    }

    /**
     * Active models are enabled, have a positive active version and a non-zero last CDC group id;
     * rollbackVlaModelToInitial resets that id to 0, which drops a model from this list until
     * completed_VLA_Initial_LoadingTask sets it again.
     */
    final static String Load_All_Active_VLA_Model_IDs = "select fid from t_fah_vla_model where fEnable = '1' and fActiveVersion >0 and fLastCDCGrpTaskId != 0";

    /**
     * 加载可以接受Delta数据同步（增量数据同步）的VLAModel
     *
     * @param schemeId
     */
    public List<Long> loadAcceptDeltaSyncVLAModelIds(Long schemeId) {
        // A null scheme means no scheme filter: the constant query returns active models across
        // all schemes.
        if (schemeId == null) {
            return FahBaseDaoImpl.getTableRowValues(FAHCommonConstant.FAH, Load_All_Active_VLA_Model_IDs, null, (idx, row) -> row.getLong(0));
        }

        String selectSQL = "select fid from t_fah_vla_model where fEnable = '1' and fActiveVersion >0 and fLastCDCGrpTaskId != 0 and fSchemeId=?";
        return FahBaseDaoImpl.getTableRowValues(FAHCommonConstant.FAH, selectSQL, new Object[]{schemeId}, (idx, row) -> row.getLong(0));
    }

    /**
     * 查询VLA模型的目标表、SchemeId
     *
     * @param vlaModelIds
     * @return key: vlaModelId, value: (目标表名，schemeId)
     */
    public Map<Long, PairTuple<String, Long>> loadVLAModelTableNameAndSchemeId(Collection<Long> vlaModelIds) {
        // Empty input returns an immutable empty map, so callers must not add to the result in
        // that case.
        if (vlaModelIds == null || vlaModelIds.isEmpty()) return Collections.emptyMap();
        Map<Long, PairTuple<String, Long>> result = new HashMap<>(vlaModelIds.size());
        // One placeholder per id keeps the IN list bound by parameters; ids with no model row are
        // simply absent from the returned map.
        String sql = "select fid, fRegCKTable, fSchemeId from t_fah_vla_model where fid in " + QFilterBuilder.buildSQLParamHolder(vlaModelIds.size());
        // The DataSet is closed by try-with-resources even if reading a row fails.
        try (DataSet dataSet = DB.queryDataSet("", FAHCommonConstant.FAH, sql, vlaModelIds.toArray())) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                // Value pair is (fRegCKTable target table name, fSchemeId); a later duplicate fid
                // would overwrite an earlier one.
                result.put(row.getLong(0), new PairTuple<>(row.getString(1), row.getLong(2)));
            }
        }
        return result;
    }

    /**
     * 直接复制UJ数据到VLA模型关联的目标表。
     * 每条同步规则的SQL前会加上方案对应的KSQL方言前缀，在UJ分库上执行。
     */
    public boolean _direct_copy_UJData_To_VLATable(@NotNull FahVLAModelSyncConfig config, String cdcFilterStr,
                                                   Long[] cdcTaskGrpIds, Long maxCDCTaskId, List<VLADataSyncRule> dataSyncRules,
                                                   boolean autoUpdateVLALastCDCId) {
        // Argument checks run before the try block, so a bad config or an empty rule list leaves
        // the model's sync status and last CDC id untouched.
        if (config == null) {
            throw new IllegalArgumentException("FahVLAModelSyncConfig cannot be null!");
        }
        if (!config.isSupportDirectSelectInsert()) {
            throw new IllegalArgumentException("VLAModel Not Support Direct Select Insert! config=" + config.toString());
        }
        if (dataSyncRules == null || dataSyncRules.isEmpty()) {
            // No rules means nothing to copy; returning false here also skips the status update in
            // the finally block.
            return false;
        }

        long schemeId = config.getVlaSchemeId();
        long vlaModelId = config.getId();
        // The copy statements run on the route named by the config, not on the FAH route used for
        // the status bookkeeping below.
        DBRoute uj_DBRoute = DBRoute.of(config.getDBRouteKey());
        long totalTime = System.currentTimeMillis();
        String errorMsg = null;
        // Status starts as COMPLETED and is switched to FAILURE only by the catch block, so the
        // finally block records whichever outcome happened.
        String syncStatus = TaskStatusEnum.COMPLETED.getCodeStringValue();
        FahSingleStepTimeCostMeter timeCostMeter = new FahSingleStepTimeCostMeter(vlaModelId, "FahVLADataSyncDaoImpl|syncUJDataToVLA|", logger);
        // All rules share one new transaction: if any rule fails, the inserts of the rules before
        // it are rolled back too.
        try (TXHandle tx = TX.requiresNew()) {
            try {
                for (VLADataSyncRule dataSyncRule : dataSyncRules) {
                    long ruleId = dataSyncRule.getId();
                    // The scheme's KSQL dialect prefix is prepended to each rule's final SQL,
                    // which has the CDC filter text merged in; the parameters are built from the
                    // CDC group ids.
                    String sql = DatabaseDDLHelperFactory.getKSQLDialectPrefix(schemeId) + dataSyncRule.getFinalSQL(cdcFilterStr);
                    Object[] sqlParams = dataSyncRule.getFinalSqlParams(cdcTaskGrpIds);
                    timeCostMeter.startStep(String.format("Start syncUJDataToVLA: schemeId=%d, vlaModelId=%d", schemeId, vlaModelId));
                    logger.info("Start syncUJDataToVLA: schemeId={}, vlaModelId={}, RuleId={}, SQL={}, sqlParams={}",
                            schemeId, vlaModelId, ruleId, sql, Arrays.deepToString(sqlParams));
                    // The execute result is only logged through the time meter; it does not change
                    // syncStatus.
                    boolean executeResult = DB.execute(uj_DBRoute, sql, sqlParams);
                    timeCostMeter.stepCompleted("result=" + executeResult);
                }
            } catch (Exception ex) {
                // Marks the transaction for rollback, keeps the full stack text for the model's
                // error column and rethrows. A method that returns has therefore run every rule,
                // which makes the result true.
                tx.markRollback();
                logger.error(ex.getLocalizedMessage(), ex);
                errorMsg = FahExceptionHelper.dumpExceptionStack(ex, -1);
                timeCostMeter.stepFailed(ex);
                syncStatus = TaskStatusEnum.FAILURE.getCodeStringValue();
                throw ex;
            }
        } finally {
            // The finally block runs after the copy transaction has closed. The status write
            // happens in its own new transaction, so a FAILURE status and error text are stored
            // even when the copy was rolled back.
            update_VLA_LastCDCTaskId_OnComplete(vlaModelId, maxCDCTaskId, syncStatus, errorMsg, autoUpdateVLALastCDCId);
            logger.info("Completed syncUJDataToVLA: schemeId={}, vlaModelId={}, Total Time: {}ms",
                    schemeId, vlaModelId, System.currentTimeMillis() - totalTime);
        }
        return errorMsg == null;
    }

    /**
     * The guard "flastcdcgrptaskid < ?" keeps the id from moving backwards: with stored 120 and
     * maxCDCTaskId 100 no row changes, with stored 90 it becomes 100.
     */
    final static String Update_VLA_Model_LastCDCTaskId_DeltaSync = "update t_fah_vla_model set flastcdcgrptaskid = ?, fLastDataSyncStatus=?, fLastErrorMsg=? where flastcdcgrptaskid < ? and fid =?";
    /**
     * Writes only the status and error; the last CDC group id is left unchanged.
     */
    final static String Update_VLA_Model_LastCDCTaskId_InitialLoad = "update t_fah_vla_model set fLastDataSyncStatus=?, fLastErrorMsg=? where fid =?";

    /**
     * When autoUpdateVLALastCDCId is true and the status is not FAILURE the guarded id advance is
     * applied; otherwise a row is written only when errorMsg is non-null, so a successful run
     * without auto update writes nothing. Exceptions are logged and swallowed after rollback, and 0 is returned.
     */
    public int update_VLA_LastCDCTaskId_OnComplete(long vlaModelId, Long maxCDCTaskId, String syncStatus,
                                                   String errorMsg, boolean autoUpdateVLALastCDCId) {
        int updateCnt = 0;
        try (TXHandle tx = TX.requiresNew()) {
            try {
                if (autoUpdateVLALastCDCId && !TaskStatusEnum.FAILURE.getCodeStringValue().equals(syncStatus)) {
                    updateCnt = update_VLA_LastCDCId(vlaModelId, maxCDCTaskId, syncStatus, errorMsg);
                } else if(errorMsg != null) {
                    updateCnt = DB.update(FAHCommonConstant.FAH, Update_VLA_Model_LastCDCTaskId_InitialLoad,
                            new Object[]{syncStatus, errorMsg, vlaModelId});
                    logger.info("Update VLA Model:{} Last CDC Task Group ID={} -> Result ={}", vlaModelId, maxCDCTaskId, updateCnt);
                }
            } catch (Exception ex) {
                tx.markRollback();
                logger.error(ex.getLocalizedMessage(), ex);
            }
        }
        return updateCnt;
    }

    /**
     * Despite the model-oriented names, this statement updates t_fah_CDC_GrpTask rows whose fid is
     * in the given ids, setting fVLASyncStatus to '2' and clearing fErrorMsg.
     */
    final String Update_VLAModel_OnStartSync = "Update t_fah_CDC_GrpTask set fVLASyncStatus = '2', fErrorMsg='' where fid in ";

    /**
     * A null or empty collection returns false without running SQL; otherwise the update runs in a
     * new transaction and the execute result is returned.
     */
    public boolean update_VLAModel_OnStartSync(Collection<Long> vlaModelIds) {
        if (vlaModelIds != null && !vlaModelIds.isEmpty()) {
            return FahDB.do_new_tx_func(tx -> FahDB.execute(FAHCommonConstant.FAH, Update_VLAModel_OnStartSync + FahQFilterBuilder.buildSQLParamHolder(vlaModelIds.size()), vlaModelIds.toArray()));
        }
        return false;
    }

    /**
     * Parameter order follows the SQL: new id, status, error, then maxCDCTaskId again for the
     * guard, then the model id. A result of 0 means the guard blocked the update or the model does
     * not exist.
     */
    public int update_VLA_LastCDCId(long vlaModelId, long maxCDCTaskId, String syncStatus, String errorMsg) {
        int updateCnt = FahDB.update(FAHCommonConstant.FAH, Update_VLA_Model_LastCDCTaskId_DeltaSync,
                new Object[]{maxCDCTaskId, syncStatus, errorMsg, maxCDCTaskId, vlaModelId});
        logger.info("Update VLA Model:{} Last CDC Task Group ID={} -> Result ={}", vlaModelId, maxCDCTaskId, updateCnt);
        return updateCnt;
    }

    /**
     * Both %s slots are filled with placeholder lists, model ids first and then CDC group ids,
     * matching the parameter order built in foundVLASyncLogDuplicateRecords.
     */
    final String Found_Existed_CDC_Task_SQL = "SELECT fVlAModelId, fSrcCDCGrpTaskId FROM t_fah_VLA_Model_Sync_Log WHERE fVlAModelId in %s and fSrcCDCGrpTaskId in %s";
    /**
     * The fifth column, fDataChangeType, receives the isReverseDataChange boolean as passed by the
     * callers.
     */
    final String Batch_Insert_VLAModel_SyncLog = "INSERT INTO t_fah_VLA_Model_Sync_Log (fid, fVlAModelId, fSrcCDCGrpTaskId, fSyncLogSrcType, fDataChangeType) VALUES (?, ?, ?, ?, ?)";
    /**
     * Ids are appended after the three SET parameters: end time, status and error text.
     */
    final String Update_CDC_VLASyncStatus = "Update t_fah_CDC_GrpTask set fVLASyncEndTime=?, fVLASyncStatus = ?, fErrorMsg=? where fid in ";

    /**
     * Inserts one sync log for every (model, CDC group) pair in the cross product that does not
     * already exist, then stamps every given CDC group with a completion or failure status.
     */
    public int batch_Create_VLAModel_DataSyncLog(Collection<Long> vlaModels, Collection<Long> cdcTaskGrpIds, boolean isInitialLoad, boolean isReverseDataChange) {
        // Null or empty input returns 0 before the try block, so no CDC group status is written.
        if (vlaModels == null || vlaModels.isEmpty() || cdcTaskGrpIds == null || cdcTaskGrpIds.isEmpty()) {
            return 0;
        }
        // Existing pairs are fetched once up front instead of queried per pair; only pairs present
        // in both input lists can come back.
        Set<PairTuple<Long, Long>> duplicateRecordSet = foundVLASyncLogDuplicateRecords(vlaModels, cdcTaskGrpIds);
        boolean hasDuplicateRecords = !duplicateRecordSet.isEmpty();

        // Pre-allocates up to 1024 primary keys: 3 models × 500 groups = 1500 pairs gives 1024,
        // while 2 × 10 gives 20.
        DBPKGenHelper dbpkGenHelper = new DBPKGenHelper("fah_vla_model_sync_log", Math.min(1024, vlaModels.size() * cdcTaskGrpIds.size()));
        int totalCnt = 0;
        List<Object[]> insertParams = new ArrayList<>(5000);//如果需要插入更多日志，则直接分多个批次cdcId提交插入。
        String syncLogSrcType = isInitialLoad ? "I" : "D";
        // One probe tuple is reset with each (model, group) pair before each lookup instead of
        // allocating a new tuple per pair.
        PairTuple<Long, Long> checkRecord = new PairTuple<>(null, null);
        Exception exBuf = null;
        try {
            // TX.required joins an enclosing transaction if there is one, so a rollback here can
            // undo the caller's work as well.
            try (TXHandle tx = TX.required()) {
                try {
                    // Pairs are flushed every 5000 rows. For example, 2 models × 3000 groups with
                    // no existing logs gives one flush of 5000 inside the loop and 1000 more after
                    // it, so totalCnt is 6000.
                    for (Long cdcId : cdcTaskGrpIds) {
                        for (Long vlaModelId : vlaModels) {
                            if (hasDuplicateRecords && duplicateRecordSet.contains(checkRecord.reset(vlaModelId, cdcId))) {
                                continue;//过滤VLA推送日志中已经存在的记录
                            }
                            insertParams.add(new Object[]{dbpkGenHelper.getNextId(), vlaModelId, cdcId, syncLogSrcType, isReverseDataChange});
                            if (insertParams.size() >= 5000) {
                                FahDB.executeBatch(FAHCommonConstant.FAH, Batch_Insert_VLAModel_SyncLog, insertParams);
                                // totalCnt counts rows submitted to the batch, not the per-row
                                // results returned by executeBatch.
                                totalCnt += insertParams.size();
                                insertParams.clear();
                            }
                        }
                    }
                    if (!insertParams.isEmpty()) {
                        FahDB.executeBatch(FAHCommonConstant.FAH, Batch_Insert_VLAModel_SyncLog, insertParams);
                        totalCnt += insertParams.size();
                        insertParams.clear();
                    }
                } catch (Exception ex) {
                    tx.markRollback();
                    logger.error("Error on create_VLAModel_DeltaSyncLog: vlaModels={}, cdcTaskGrpIds={}", vlaModels, cdcTaskGrpIds, ex);
                    // Keeping the exception lets the finally block choose FAILURE and store the
                    // stack text before it is rethrown.
                    exBuf = ex;
                    throw ex;
                }
            }
        } finally {
            // This runs on success and on failure. It covers every given CDC group, including
            // groups whose pairs were all skipped as duplicates.
            logger.info("Update CDC VLASyncStatus: vlaModels={}, cdcTaskGrpIds={}, totalCnt={}", vlaModels, cdcTaskGrpIds, totalCnt);
            // Parameter order matches Update_CDC_VLASyncStatus: end time, status, dumped exception
            // text, then the group ids.
            List<Object> updateParams = new ArrayList<>(cdcTaskGrpIds.size() + 3);
            updateParams.add(new Date(System.currentTimeMillis()));
            updateParams.add(exBuf != null ? TaskStatusEnum.FAILURE.getCodeStringValue() : TaskStatusEnum.COMPLETED.getCodeStringValue());
            updateParams.add(FahExceptionHelper.dumpExceptionStack(exBuf));
            updateParams.addAll(cdcTaskGrpIds);
            // Runs in a new transaction so the status is committed even when the insert
            // transaction above is rolled back.
            FahDB.do_new_tx_consume(tx1 -> {
                FahDB.update(FAHCommonConstant.FAH, Update_CDC_VLASyncStatus + QFilterBuilder.buildSQLParamHolder(cdcTaskGrpIds.size()), updateParams.toArray());
            });
            logger.info("success update vlasyncstatus!");
        }
        return totalCnt;
    }

    /**
     * 为VLA模型创建同步日志
     *
     * @param vlaModelId     VLA模型的ID
     * @param cdcTaskGrpIds  CDC任务组的ID
     * @param isInitialLoad  标记是否为初始加载
     * @return 插入的记录数
     */
    protected int _create_VLAModel_DataSyncLog(Long vlaModelId, Collection<Long> cdcTaskGrpIds, boolean isInitialLoad, boolean isReverseDataChange) {
        // A null model or an empty group list inserts nothing and returns 0.
        if (vlaModelId == null || cdcTaskGrpIds == null || cdcTaskGrpIds.isEmpty()) {
            return 0;
        }

        String syncLogSrcType = isInitialLoad ? "I" : "D";
        // Primary keys are drawn one per CDC group; unlike the batch method, existing logs are not
        // checked here, so callers must pass only groups without a log.
        long[] pkIds = DB.genLongIds("fah_vla_model_sync_log", cdcTaskGrpIds.size());
        List<Object[]> insertParams = new ArrayList<>(cdcTaskGrpIds.size());
        int i = 0;
        for (Long cdcId : cdcTaskGrpIds) {
            insertParams.add(new Object[]{pkIds[i++], vlaModelId, cdcId, syncLogSrcType, isReverseDataChange});
        }

        // The batch is written in its own new transaction, and the success count is derived from
        // the int[] result by parseSuccessCntEx.
        return FahDB.do_new_tx_func(tx -> {
            int[] executeResult = FahDB.executeBatch(FAHCommonConstant.FAH, Batch_Insert_VLAModel_SyncLog, insertParams);
            return parseSuccessCntEx(executeResult);
        });
    }

    /**
     * Template with two %s slots: a prefix before tfcg.fid (such as TOP n) and extra select
     * columns. Its parameters are model id (anti-join), model id (scheme lookup), data change
     * type, start id and end id. The left join with "log1.fid is null" keeps only groups that have
     * no log yet for this model.
     */
    final static String Found_Not_Created_SyncLog_CDCTask_IDs = "select %s tfcg.fid %s from t_fah_cdc_grptask tfcg \n" +
            " left join t_fah_VLA_Model_Sync_Log log1 on log1.fsrcCdcGrpTaskid = tfcg.fid and log1.fvlamodelid = ?\n" +
            " where tfcg.fcdctype ='9' and tfcg.fStatus = '4' and tfcg.fvlasyncstatus in ('0', '2', '4')\n" +
            "   and tfcg.fschemeid = (select fsrcujdbId from t_fah_vla_scheme tfvs where fid = (\n" +
            "     select fschemeId from t_fah_VLA_Model model1 where fid = ?\n" +
            "   ))    \n" +
            "   and tfcg.fDataChangeType=?\n" +
            "   and log1.fid is null and tfcg.fid >=? and tfcg.fid <=? \n" +
            "   order by tfcg.fid\n";

    /**
     * 返回 MIN ID、MAX ID、COUNT
     */
    final static String Get_CDCTaskRange_DataCnt = "select min(fid), max(fid), count(fid) from(\n" + String.format(Found_Not_Created_SyncLog_CDCTask_IDs, "TOP %d", "") + ")res1";
    /**
     * The second slot adds ", %d, tfcg.fid, '%s'", so the select yields four columns in the
     * insert's column order, with the model id and log source type filled by a later format.
     */
    final static String Copy_VLA_Model_DataSync_Log_ByIDRange = "insert into t_fah_VLA_Model_Sync_Log (fid, fVlAModelId, fSrcCDCGrpTaskId, fSyncLogSrcType)\n" +
            String.format(Found_Not_Created_SyncLog_CDCTask_IDs, "", ", %d, tfcg.fid, '%s'");

    /**
     * 按CDC任务组ID范围，分批为VLA模型创建尚未存在的数据同步日志。
     *
     * @param vlaModelId
     * @param startCDCTaskGrpId
     * @param endCDCTaskGrpId
     * @param isInitialLoadingTask
     * @param copyBatchSize        每批次查询的CDC任务组ID数量，每批次的日志在新事务中写入。
     * @return key1(0): 创建的同步日志记录数，key2(1): CDC_Task起始ID，key3(2): CDC_Task结束ID，key4(3): 执行计数。
     */
    protected long[] _create_VLA_SyncLog_From_CDCTask_IDRange(long vlaModelId, long startCDCTaskGrpId, long endCDCTaskGrpId,
                                                            boolean isInitialLoadingTask, int copyBatchSize, boolean isReverseDataChange) {
        // '1' selects reverse data changes and '0' forward ones, matching tfcg.fDataChangeType.
        String DataChangeTypeStr = isReverseDataChange ? "1" : "0";
        String getIDRangeSql = String.format(Get_CDCTaskRange_DataCnt, copyBatchSize);//先获取CDCTask里的待复制ID范围、统计数、执行每批次ID复制语句
        // Two separate parameter arrays are needed because the range query moves its lower bound
        // across iterations while the list query is set to each batch's own bounds.
        Object[] queryRangeSqlParams = {vlaModelId, vlaModelId, DataChangeTypeStr, startCDCTaskGrpId, endCDCTaskGrpId};
        String queryIDList = String.format(Found_Not_Created_SyncLog_CDCTask_IDs, "", "");
        Object[] queryIDListSqlParams = {vlaModelId, vlaModelId, DataChangeTypeStr, startCDCTaskGrpId, endCDCTaskGrpId};
        // minId stays null until the first batch, and maxId starts at Long.MIN_VALUE, so an empty
        // pass reports MIN_VALUE for both.
        Long minId = null, maxId = Long.MIN_VALUE;
        int executeCount = 0;
        long totalCDCTaskRecCnt = 0;
        do {
            long[] queryIdRanges = FahBaseDaoImpl.getTableSingleRowValue(FAHCommonConstant.FAH, getIDRangeSql, queryRangeSqlParams, row -> new long[]{row.getLong(0) == null ? 0 : row.getLong(0), row.getLong(1) == null ? 0 : row.getLong(1), row.getLong(2)});
            // An empty range is treated as min and max both being 0, which ends the loop.
            if (queryIdRanges == null || (queryIdRanges[0] == 0 && queryIdRanges[1] == 0)) {
                break;//没有新范围的日志明细可以写入
            }

            // The next lower bound is this batch's max, inclusive. Progress relies on the
            // anti-join: once this batch's logs are committed, its ids no longer match. For
            // example, with batch size 3 and unlogged ids 10, 11, 15 and 20, the first pass covers
            // 10..15 and the second finds only 20.
            queryRangeSqlParams[3] = queryIdRanges[1];//设定下一次循环检索参数的最小ID
            if (minId == null) {
                minId = queryIdRanges[0];
            }
            maxId = queryIdRanges[1];

            // The list query has no TOP but is limited to this batch's min..max, so it returns the
            // ids counted by the range query.
            queryIDListSqlParams[3] = queryIdRanges[0];//设定本次范围内的检索CDCTask ID的最小ID
            queryIDListSqlParams[4] = queryIdRanges[1];//设定本次范围内的检索CDCTask的最大ID
            List<Long> cdcTaskGrpIds = FahBaseDaoImpl.getTableRowValues(FAHCommonConstant.FAH, queryIDList, queryIDListSqlParams, (idx, row) -> row.getLong(0));
            if (cdcTaskGrpIds == null || cdcTaskGrpIds.isEmpty()) {
                break;//意外的无数据情况
            }

            // Each batch is committed in its own new transaction by _create_VLAModel_DataSyncLog
            // before the next range query runs.
            totalCDCTaskRecCnt += _create_VLAModel_DataSyncLog(vlaModelId, cdcTaskGrpIds, isInitialLoadingTask, isReverseDataChange);
            executeCount++;
        } while (true);

        // The result is {logs created, first min id, last max id, executeCount}.
        return new long[]{totalCDCTaskRecCnt, minId == null ? Long.MIN_VALUE : minId, maxId, executeCount};
    }

    /**
     * 按CDC任务组ID范围创建VLA模型数据同步日志，分别处理正向和反向数据变更。
     *
     * @param vlaModelId
     * @param startCDCTaskGrpId
     * @param endCDCTaskGrpId
     * @param isInitialLoadingTask
     * @param copyBatchSize        每批次查询的CDC任务组ID数量
     * @return key1(0): 最终创建的同步日志记录数，key2(1): CDC_Task起始ID，key3(2): CDC_Task结束ID，key4(3): 执行计数。
     */
    public long[] create_VLA_SyncLog_From_CDCTask_IDRange(long vlaModelId, long startCDCTaskGrpId, long endCDCTaskGrpId,
                                                          boolean isInitialLoadingTask, int copyBatchSize) {
        // Forward changes are processed first, then reverse changes, each with its own batched
        // pass over the same id range.
        long[] mainFlowResult = _create_VLA_SyncLog_From_CDCTask_IDRange(vlaModelId, startCDCTaskGrpId, endCDCTaskGrpId, isInitialLoadingTask, copyBatchSize, false);
        long[] reverseFlowResult = _create_VLA_SyncLog_From_CDCTask_IDRange(vlaModelId, startCDCTaskGrpId, endCDCTaskGrpId, isInitialLoadingTask, copyBatchSize, true);
        // An empty pass contributes MIN_VALUE, which is skipped for the start id. For example,
        // forward 100..200 with an empty reverse pass gives start 100 and end 200.
        return new long[]{mainFlowResult[0] + reverseFlowResult[0],
                mainFlowResult[1] == Long.MIN_VALUE ? reverseFlowResult[1] : reverseFlowResult[1] == Long.MIN_VALUE ? mainFlowResult[1] : Math.min(mainFlowResult[1], reverseFlowResult[1]),
                Math.max(mainFlowResult[2], reverseFlowResult[2]), mainFlowResult[3] + reverseFlowResult[3],};
    }

    /**
     * The log reuses the CDC group's own fid as its primary key, so existing logs are detected by
     * joining on log1.fid = tfcg.fid. Only groups with fVLASyncStatus '0' in the scheme bound to
     * the first parameter are copied.
     */
    final static String Copy_VLA_Model_DataSync_Log_ByID = "insert into t_fah_VLA_Model_Sync_Log (fid, fVlAModelId, fSrcCDCGrpTaskId, fSyncLogSrcType)\n" +
            " select tfcg.fid, %d, tfcg.fid, '%s' from t_fah_cdc_grptask tfcg \n" +
            " left join t_fah_VLA_Model_Sync_Log log1 on log1.fid = tfcg.fid\n" +
            " where tfcg.fcdctype ='9' and tfcg.fStatus = '4' and tfcg.fVLASyncStatus='0' and tfcg.fschemeid = ? " +
            "and log1.fid is null and tfcg.fid in %s order by tfcg.fid";

    /**
     * 通过 insert into select 直接复制指定ID的CDC任务组，创建VLA模型的同步日志。
     *
     * @param ujDBId             工作区UJ分库ID
     * @param vlaModelId         VLA模型ID
     * @param cdcTaskGrpIds      待创建VLA Model sync log 的CDC Task group IDs
     * @param isInitialLoadingTask 是否为全量初始化任务
     */
    @Deprecated
    public boolean create_VLA_SyncLog_From_CDCTask_ByIDs(long ujDBId, long vlaModelId, Collection<Long> cdcTaskGrpIds, boolean isInitialLoadingTask) {
        // An empty id list returns false without running SQL.
        if (cdcTaskGrpIds == null || cdcTaskGrpIds.isEmpty()) {
            return false;
        }

        // The model id and the 'I' or 'D' source type are formatted into the text; the group ids
        // stay bound as parameters.
        String copySQL = String.format(Copy_VLA_Model_DataSync_Log_ByID, vlaModelId, isInitialLoadingTask ? "I" : "D", QFilterBuilder.buildSQLParamHolder(cdcTaskGrpIds.size()));
        List<Object> paramList = new ArrayList<>(cdcTaskGrpIds.size() + 1);
        // ujDBId comes first to bind "tfcg.fschemeid = ?", followed by the ids for the IN list.
        paramList.add(ujDBId);
        paramList.addAll(cdcTaskGrpIds);

        // Joins any enclosing transaction; on failure it marks rollback and rethrows, so true
        // means the statement ran, not that rows were inserted.
        try (TXHandle txHandle = TX.required()) {
            try {
                FahDB.execute(FAHCommonConstant.FAH, copySQL, paramList.toArray());
            } catch (Exception ex) {
                logger.error(ex.getLocalizedMessage(), ex);
                txHandle.markRollback();
                throw ex;
            }
        }
        return true;
    }

    /**
     * Finds the model's type-'8' group task with status '4' and VLA sync status '2'. The third
     * column repeats fsrcrecid_end only to reserve a slot, which
     * get_VLA_InitialLoading_MissingCDCTaskIds overwrites.
     */
    final static String Get_Max_InitialLoading_EndCDCTaskId = "select task1.fid, task1.fsrcrecid_end, task1.fsrcrecid_end from t_fah_cdc_grptask task1\n" +
            " inner join t_fah_VLA_Model model1 on model1.fid = task1.fsrcrefid and model1.fschemeId = task1.fschemeid\n" +
            " where task1.fcdctype ='8' and task1.fstatus in ('4') and task1.fvlasyncstatus in ('2') and model1.fid = ?";
    /**
     * Parameters are the model id, used to resolve its scheme, and the initial task's end id; the
     * result is the highest qualifying type-'9' group id after that end.
     */
    final static String Get_Missing_CDCTaskIds = "select max(fid) from t_fah_cdc_grptask \n" +
            "  where fschemeid = (select fschemeId from t_fah_VLA_Model model1 where fid = ?)\n" +
            "    and fcdctype ='9' and fstatus in ('4') and fvlasyncstatus in ('0', '2', '4')\n" +
            "    and fid >?";

    /**
     * 查找VLA模型全量初始化任务结束ID之后遗漏的CDC任务组。
     *
     * @param vlaModelId
     * @return (0): 初始化任务ID, (1): 初始化任务结束的CDC Task ID, (2): 遗漏的最大CDC Task ID；不存在遗漏时返回null
     */
    public Long[] get_VLA_InitialLoading_MissingCDCTaskIds(long vlaModelId) {
        Long[] result = FahBaseDaoImpl.getTableSingleRowValue(FAHCommonConstant.FAH, Get_Max_InitialLoading_EndCDCTaskId,
                new Object[]{vlaModelId}, row -> new Long[]{row.getLong(0), row.getLong(1), row.getLong(2)});
        // No qualifying initial loading task for this model means there is nothing to compare
        // against, so null is returned.
        if (result == null || result[0] == null || result[0] == 0) {
            return null;
        }

        long maxEndCDCTaskId = result[1];
        Long maxMissingCDCTaskId = FahBaseDaoImpl.getTableSingleRowValue(FAHCommonConstant.FAH, Get_Missing_CDCTaskIds,
                new Object[]{vlaModelId, maxEndCDCTaskId}, row -> row.getLong(0));
        result[2] = maxMissingCDCTaskId;
        // The result is returned only when a later group exists. For example, end 500 and max 620
        // gives {taskId, 500, 620}; no row after 500 gives null.
        return maxMissingCDCTaskId != null && maxMissingCDCTaskId != 0 && maxMissingCDCTaskId > maxEndCDCTaskId ? result : null;
    }

    /**
     * 查询VLASyncLog中已经存在的VLA模型与CDC任务组组合，用于避免重复插入。
     *
     * @param vlaModels
     * @param cdcTaskGrpIds
     * @return (vlaModelId, cdcTaskGrpId) 集合
     */
    public Set<PairTuple<Long, Long>> foundVLASyncLogDuplicateRecords(Collection<Long> vlaModels, Collection<Long> cdcTaskGrpIds) {
        // No empty check is made here; the caller shown, batch_Create_VLAModel_DataSyncLog, passes
        // only non-empty collections.
        String sql = String.format(Found_Existed_CDC_Task_SQL, QFilterBuilder.buildSQLParamHolder(vlaModels.size()), QFilterBuilder.buildSQLParamHolder(cdcTaskGrpIds.size()));
        List<Object> sqlParams = new ArrayList<>(vlaModels.size() + cdcTaskGrpIds.size());
        sqlParams.addAll(vlaModels);
        sqlParams.addAll(cdcTaskGrpIds);
        List<PairTuple<Long, Long>> duplicateRecords = new LinkedList<>();
        try (DataSet dataSet = DB.queryDataSet("create_VLAModel_DeltaSyncLog", FAHCommonConstant.FAH, sql, sqlParams.toArray())) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                duplicateRecords.add(new PairTuple<>(row.getLong(0), row.getLong(1)));
            }
        }
        logger.info("Found {} existed CDC Task Group IDs in VLA Model Sync Log", duplicateRecords.size());
        // The pairs are copied into a HashSet so the caller can check each pair with contains.
        return new HashSet<>(duplicateRecords);
    }

    /**
     * @param cdcTaskGrpIds
     * @param vlaModelId
     * @deprecated 直接逐条插入VLA模型的同步日志
     */
    @Deprecated
    public void insert_VLAModelSyncLog(Long[] cdcTaskGrpIds, Long vlaModelId, Date startTime, Date endTime, String errorMsg) {
        // Every row gets the same start time, end time, status and error; the status is COMPLETED
        // when errorMsg is blank and FAILURE otherwise.
        FahVLAModelSyncLogDTOs dtOs = new FahVLAModelSyncLogDTOs(cdcTaskGrpIds.length);
        String status = StringUtils.isBlank(errorMsg) ? TaskStatusEnum.COMPLETED.getCodeStringValue() : TaskStatusEnum.FAILURE.getCodeStringValue();
        long[] ids = DB.genLongIds(dtOs.getTableName(), cdcTaskGrpIds.length);
        int i = 0;
        for (Long cdcId : cdcTaskGrpIds) {
            dtOs.setId(ids[i++]);
            dtOs.setVlAModelId(vlaModelId);
            dtOs.setSrcCDCGrpTaskId(cdcId);
            dtOs.setSyncStartTime(startTime);
            dtOs.setSyncEndTime(endTime);
            dtOs.setSyncStatus(status);
            dtOs.setSyncErrorMsg(errorMsg);
            // The fields set above form one buffered row, which moveToNextParamRow completes
            // before the next group is set.
            dtOs.moveToNextParamRow();
        }
        // The whole buffer is inserted in its own new transaction.
        try (TXHandle tx = TX.requiresNew()) {
            doInsert(dtOs);
        }
    }

    /**
     * Resetting fInstanceID to a single space releases the claim made by _getAndLocked_VLASyncLog,
     * whose owner filter matches ' ' or ''.
     */
    final String On_End_VLA_SyncLog = "update t_fah_VLA_Model_Sync_Log set fInstanceID=' ', fSyncEndTime =?, fSyncStatus = ?, fSyncErrorMsg = ? where fId in ";

    /**
     * 完成VLA Model的同步日志
     *
     * @param syncLogIds
     * @param endTime
     * @param errorMsg
     * @return 更新的记录数
     */
    public int onEnd_VLAModelSyncLog(Collection<Long> syncLogIds, Date endTime, String errorMsg) {
        // Null or empty ids update nothing and return 0.
        if (syncLogIds == null || syncLogIds.isEmpty()) return 0;

        List<Object> sqlParams = new ArrayList<>(syncLogIds.size() + 3);
        sqlParams.add(endTime);
        // A blank errorMsg gives COMPLETED and anything else gives FAILURE; the message itself is
        // stored unchanged.
        sqlParams.add(StringUtils.isBlank(errorMsg) ? TaskStatusEnum.COMPLETED.getCodeStringValue() : TaskStatusEnum.FAILURE.getCodeStringValue());
        sqlParams.add(errorMsg);
        sqlParams.addAll(syncLogIds);
        return FahDB.do_new_tx_func(tx -> FahDB.update(FAHCommonConstant.FAH, On_End_VLA_SyncLog + QFilterBuilder.buildSQLParamHolder(syncLogIds.size()), sqlParams.toArray()));
    }

    /**
     * Slots take the status list and an optional owner filter; ordering by fid claims the oldest
     * logs first.
     */
    final static String Query_Available_VLASyncLog_Segment = "Select fid, fSrcCDCGrpTaskId from t_fah_VLA_Model_Sync_Log where fVlAModelId = ?  and fSyncLogSrcType =? and fDataChangeType = ? and fSyncStatus in (%s) %s order by fid";
    /**
     * The update repeats the status and owner filters, so a row taken by another instance between
     * the select and this update is not overwritten.
     */
    final static String Update_VLASyncLog_Segment = "update t_fah_VLA_Model_Sync_Log set fSyncStartTime=?, fInstanceID=?, fSyncStatus=?, fSyncErrorMsg='' where fSyncStatus in (%s) %s and fid in %s ";

    /**
     * 获取可用同步日志片段，并将这些同步日志更新为处理中状态。
     *
     * @param vlaModelId
     * @param fetchBatchCnt
     * @param skipLockedInstanceId
     * @return key1(0): Sync Log Ids, key2(1): Sync Log refer CDC Task Ids
     */
    public List<Long>[] _getAndLocked_VLASyncLog(long vlaModelId, int fetchBatchCnt, boolean skipLockedInstanceId, boolean isInitialLoading, boolean isReverseData) {
        // Without skipLockedInstanceId only unowned logs qualify; with it, logs owned by any
        // instance can be claimed.
        StringBuilder selectFilter = new StringBuilder();
        if (!skipLockedInstanceId)
            selectFilter.append("and fInstanceID in (' ', '') ");

        // Only logs in NEW status are selected and claimed.
        String statusStr = StringUtils.buildSQLStringValues(TaskStatusEnum.NEW.getCodeStringValue());
        String selectGpSql = String.format(Query_Available_VLASyncLog_Segment, statusStr, selectFilter);
        String syncLogSrcType = isInitialLoading ? "I" : "D";
        // fetchBatchCnt is passed as the row limit for the read, and each row keeps (log id,
        // source CDC group id).
        LinkedList<Long[]> grpIdBuf = getTableRowValues(FAHCommonConstant.FAH, selectGpSql, new Object[]{vlaModelId, syncLogSrcType, isReverseData ? "1" : "0"},
                (colIdx, row) -> new Long[]{row.getLong(0), row.getLong(1)}, fetchBatchCnt);
        // Callers get null rather than empty lists when nothing is available.
        if (grpIdBuf.isEmpty()) {
            return null;
        } else {
            List<Long> success_lockedSyncLogIds = new ArrayList<>(fetchBatchCnt);//需要成功锁定的同步日志ID
            List<Long> cdcTaskIds = new ArrayList<>(fetchBatchCnt);//找到的Sync Log关联的CDC Task ID
            // Parameter order is start time, this instance's id, PROCESSING, then one log id per
            // selected row.
            List<Object> updateParam = new ArrayList<>(grpIdBuf.size() + 3);
            updateParam.add(new Date(System.currentTimeMillis()));
            updateParam.add(Instance.getInstanceId());
            updateParam.add(TaskStatusEnum.PROCESSING.getCodeStringValue());
            long idBuf;
            for (Long[] syncLogId : grpIdBuf) {
                updateParam.add(idBuf = syncLogId[0]);
                success_lockedSyncLogIds.add(idBuf);
                cdcTaskIds.add(syncLogId[1]);
            }
            String lockSql = String.format(Update_VLASyncLog_Segment, statusStr, selectFilter, QFilterBuilder.buildSQLParamHolder(success_lockedSyncLogIds.size()));
            // The claim is written in a new transaction. A count mismatch means another instance
            // took some of the rows: for example, 50 selected but 48 updated throws with 48 and
            // 50, so a partial claim is never returned.
            FahDB.do_new_tx_consume(tx -> {
                int result = FahDB.update(FAHCommonConstant.FAH, lockSql, updateParam.toArray());
                if (result != success_lockedSyncLogIds.size()) {
                    throw new RuntimeException(String.format("Failed to lock VLAModel[%d] VLASyncLog records, update result: %d, expected: %d",
                            vlaModelId, result, success_lockedSyncLogIds.size()));
                }
            });
            // Both lists share indexes: the entry at a position in the second list is the CDC
            // group of the log at the same position in the first.
            return new List[]{success_lockedSyncLogIds, cdcTaskIds};
        }
    }

    /**
     * Shared FROM/WHERE fragment for type-'9' groups with status '4' and VLA sync status '4';
     * Load_VLA_Missing_CDC_TaskGrps and Load_VLA_DataSync_CDCTaskGrpIds both append to it.
     */
    final static String Query_VLA_Missing_CDC_TaskGrps_Prefix = "\nfrom t_fah_cdc_grptask task1 where task1.fcdctype ='9' and task1.fStatus = '4' and task1.fVLASyncStatus = '4' ",
            Load_VLA_Missing_CDC_TaskGrps2 = "select min(tfcg.fid) startId, max(tfcg.fid) endId, count(tfcg.freccnt) from t_fah_cdc_grptask tfcg \n" +
            " left join t_fah_VLA_Model_Sync_Log log1 on log1.fid = tfcg.fid and log1.fvlamodelid = ? \n" +
            " where tfcg.fcdctype ='9' and tfcg.fStatus = '4' and tfcg.fVLASyncStatus in ('0', '2', '4')  \n" +
            "   and tfcg.fschemeid = ?\n" +
            "   and log1.fid is null";

    /**
     * Parameters are the scheme id and the model id. The lower bound is the larger of the model's
     * last id and the ends of its type-'8' tasks. For example, last id 100 gives 100 and an
     * initial task ending at 150 gives 150, so only fid > 150 counts; count(freccnt) counts rows,
     * not their sum.
     */
    final static String Load_VLA_Missing_CDC_TaskGrps = "select min(fid) startId, max(fid) endId, count(freccnt) " +
            Query_VLA_Missing_CDC_TaskGrps_Prefix +
            "\n and fSchemeId = ? and fid > (\n" +
            "  select max(res.startId) startId From(\n" +
            "    select fid, fLastCDCGrpTaskId startId from t_fah_vla_model \n" +
            "    union all \n" +
            "    select fsrcrefid fid, fsrcrecid_end startId from t_fah_cdc_grptask tfcg  where fcdctype = '8' \n" +
            "  )res where res.fid =? \n" +
            ")";

    /**
     * 基于VLA模型上次同步的CDC任务组ID及初始化任务的结束ID，加载VLA模型遗漏的CDC任务组ID范围。
     *
     * @param schemeId
     * @param vlaModelId
     * @return (1): start id, (2): end id, (3): record count.
     * 找到ID范围但记录数不大于0时返回null；
     * 未找到ID范围时返回 {Long.MIN_VALUE, Long.MIN_VALUE, 0}
     */
    public Long[] loadLoad_VLA_Missing_CDC_TaskGrpsIds(long schemeId, long vlaModelId) {
        Long[] result = getTableSingleRowValue(FAHCommonConstant.FAH, Load_VLA_Missing_CDC_TaskGrps,
                new Object[]{schemeId, vlaModelId}, row -> new Long[]{row.getLong(0), row.getLong(1), row.getLong(2)});
        // With no range found, the sentinel {MIN_VALUE, MIN_VALUE, 0} is returned instead of null,
        // so createVLA_Initial_Loading_Task still creates a task for that model.
        if (result == null || ((result[0] == null || result[0] == 0) && (result[1] == null || result[1] == 0))) {
            return new Long[]{Long.MIN_VALUE, Long.MIN_VALUE, 0L};
        } else if (result[2] != null && result[2] > 0) {
            return result;//只有存在数据才认为找到数据
        }

        return null;
    }

    /**
     * 创建VLA模型的全量初始化任务。
     *
     * @param vlaModelIds
     * @param autoLock    是否自动声明锁定
     * @return key: vlaModelId, val: CDCTaskGrpId
     */
    public Map<Long, Long> createVLA_Initial_Loading_Task(Collection<Long> vlaModelIds, boolean autoLock) {
        if (vlaModelIds == null || vlaModelIds.isEmpty()) return Collections.emptyMap();
        // Each model's scheme id comes from one batched query; models with no row in the model
        // table are skipped below.
        Map<Long, PairTuple<String, Long>> vlaModelInfo = loadVLAModelTableNameAndSchemeId(vlaModelIds);
        Map<Long, Long> resultMap = new LinkedHashMap<>(vlaModelIds.size());
        // Keys are drawn for every input model, but i advances only for rows actually created, so
        // unused keys are left over.
        long[] ids = DB.genLongIds("t_fah_cdc_grptask", vlaModelIds.size());
        Date curDateTime = new Date(System.currentTimeMillis());
        FahCDCGrpTaskDTOs dtOs = new FahCDCGrpTaskDTOs();
        // Automatic keys are turned off because each row receives a pre-generated id at setid
        // below.
        dtOs.setAutoPKFunction(false);
        int i = 0;
        for (Long vlaModelId : vlaModelIds) {
            if (!vlaModelInfo.containsKey(vlaModelId)) continue;
            long schemeId = vlaModelInfo.get(vlaModelId).getValue();
            dtOs.setCDCType(CKCDCTaskDataTypeEnum.Universal_Journal.getCode());
            dtOs.setSrcRefID(vlaModelId);//VLAModel ID
            dtOs.setModifyTime(curDateTime);
            dtOs.setSchemeId(schemeId);
            // With autoLock the task starts as PROCESSING, owned by this instance with a start
            // time, which update_VLA_Initial_Loading_Task_StartId requires; otherwise it starts as
            // NEW.
            if (autoLock) {
                dtOs.setStartTime(curDateTime);
                dtOs.setInstanceID(Instance.getInstanceId());
                dtOs.setStatus(TaskStatusEnum.PROCESSING.getCodeStringValue());
            } else {
                dtOs.setStatus(TaskStatusEnum.NEW.getCodeStringValue());
            }

            Long[] cdcIdRange;//null = 不存在丢失的 CDC TaskGroupd
            // A skipped model's partly filled row is overwritten by the next model, because
            // moveToNextParamRow is called only after a row is complete.
            if ((cdcIdRange = loadLoad_VLA_Missing_CDC_TaskGrpsIds(schemeId, vlaModelId)) == null) {
                continue;
            }

            dtOs.setSrcRecId_Start(cdcIdRange[0]);
            dtOs.setSrcRecId_End(cdcIdRange[1]);
            // The record count is narrowed to int for the task's record-count field.
            dtOs.setRecCnt(cdcIdRange[2].intValue());
            dtOs.setid(ids[i++]);
            resultMap.put(vlaModelId, dtOs.getid());
            dtOs.moveToNextParamRow();
        }
        int[] resuslt = null;
        // Nothing is inserted when no row was built; otherwise all rows go in through one insert
        // in a new transaction.
        if (i > 0)
            resuslt = FahDB.do_new_tx_func(tx -> doInsert(FAHCommonConstant.FAH, dtOs));
        // The map is returned only when parseSuccessCnt reports at least one inserted row;
        // otherwise the result is an empty map.
        return parseSuccessCnt(resuslt) > 0 ? resultMap : Collections.emptyMap();
    }

    /**
     * The parameter is an initial loading task id. Groups are selected when that type-'8' task has
     * status '2' and their fid lies within the task's start..end; rows are read in ascending fid
     * order.
     */
    final static String Load_VLA_DataSync_CDCTaskGrpIds = "select fid, freccnt " +
            Query_VLA_Missing_CDC_TaskGrps_Prefix +
            " and exists (\n" +
            "   select 1 from t_fah_CDC_GrpTask task2 where fid = ? and fcdctype = '8' and task2.fStatus = '2'\n" +
            "     and task1.fid >= task2.fsrcrecid_start and task1.fid <= task2.fsrcrecid_end \n" +
            " )\n order by task1.fid";

    /**
     * 获取初始化任务ID范围内的CDCTask IDs
     *
     * @param taskId
     * @param fetchBatchCnt 获取总数据的批次大小。注意：本参数并不是精确参数，累计记录数达到该值后即停止读取。
     * @return CDC任务组ID
     */
    public List<Long> getVLA_Initial_Loading_DataGrpIds(Long taskId, int fetchBatchCnt) {
        // Record counts are summed, and reading stops after the row that reaches the threshold.
        // For example, fetchBatchCnt 1000 with rows of 400, 500 and 300 returns three ids
        // totalling 1200.
        List<Long> result = new LinkedList<>();

        int totalRecCnt = 0;
        try (DataSet ds = FahDB.queryDataSet("FahVLADataSyncDaoImpl|getVLA_Initial_Loading_DataRecIds", FAHCommonConstant.FAH, Load_VLA_DataSync_CDCTaskGrpIds, new Object[]{taskId})) {
            while (ds.hasNext()) {
                Row row = ds.next();
                result.add(row.getLong(0));
                if ((totalRecCnt += row.getInteger(1)) >= fetchBatchCnt)
                    break;
            }
        }

        return result;
    }

    /**
     * Only a PROCESSING task with the Universal_Journal type code can have its start moved.
     */
    final static String Update_VLA_Initial_Loading_Task_StartId = "update t_fah_CDC_GrpTask set fsrcrecid_start = ? where fcdctype = " + StringUtils.buildSQLStringValues(CKCDCTaskDataTypeEnum.Universal_Journal.getCode()) +
            " and fStatus = " + StringUtils.buildSQLStringValues(TaskStatusEnum.PROCESSING.getCodeStringValue()) + " and fid = ?";
    final static String Get_CDCTask_VLA_Info = "Select fsrcrefid, fsrcrecid_end From t_fah_CDC_GrpTask where fid = ?";
    /**
     * The %s slot lets the failure path add ", ferrormsg=?" before the fid parameter.
     */
    final static String Update_VLA_Initial_LoadingTask = "update t_fah_cdc_grptask set finstanceid=' ', fendtime=?, fstatus=? %s where fid =?";

    /**
     * The start becomes the completed id + 1, so the next getVLA_Initial_Loading_DataGrpIds read
     * begins after it: completing 340 sets the start to 341. The method returns true when a row
     * was updated.
     */
    public boolean update_VLA_Initial_Loading_Task_StartId(Long initialLoadingTaskId, long completedMaxCDCTaskId) {
        return DB.update(FAHCommonConstant.FAH, Update_VLA_Initial_Loading_Task_StartId, new Object[]{completedMaxCDCTaskId + 1, initialLoadingTaskId}) > 0;
    }

    /**
     * 完成VLAModel的初始化加载任务，确保COMPLETED,FAILURE2个状态仅有一个生效
     *
     * @param initialLoadingTaskId
     * @param errorMsg
     */
    public boolean completed_VLA_Initial_LoadingTask(Long initialLoadingTaskId, String errorMsg) {
        // Reads the task's model id (fsrcrefid) and its end id; false is returned when the task or
        // either value is missing.
        Long[] cdc = getTableSingleRowValue(Get_CDCTask_VLA_Info, new Object[]{initialLoadingTaskId}, row -> new Long[]{row.getLong(0), row.getLong(1)});
        if (cdc == null || cdc[0] == null || cdc[1] == null) {
            return false;
        }

        boolean success = StringUtils.isBlank(errorMsg);
        String taskStatus = success ? TaskStatusEnum.COMPLETED.getCodeStringValue() : TaskStatusEnum.FAILURE.getCodeStringValue();
        // Both writes share one transaction, joining an enclosing one if present.
        try (TXHandle tx = TX.required()) {
            if (success) {
                // On success the model's last CDC group id becomes the task's end id. This makes
                // the model non-zero for the active-model query and sets where the guarded delta
                // advance continues.
                updateTableFieldValue(cdc[0], "t_fah_vla_model", FahVLAModelEnum.LastCDCGrpTaskId.getDBFieldNumber(), cdc[1]);//更新VLA模型的CDC最后任务ID
                DB.update(FAHCommonConstant.FAH, String.format(Update_VLA_Initial_LoadingTask, ""), new Object[]{new Date(System.currentTimeMillis()), taskStatus, initialLoadingTaskId});
            } else {
                // On failure the new message is appended to any stored message after a separator
                // line, and the model row is left unchanged.
                String errorMsgBuf = getTableSingleRowValue(FAHCommonConstant.FAH, "Select ferrormsg from t_fah_cdc_grptask where fid =?", new Object[]{initialLoadingTaskId}, row -> row.getString(0));
                if (StringUtils.isNotBlank(errorMsgBuf)) {
                    errorMsgBuf += "\n-----------------------\n" + errorMsg;
                } else {
                    errorMsgBuf = errorMsg;
                }
                DB.update(FAHCommonConstant.FAH, String.format(Update_VLA_Initial_LoadingTask, ", ferrormsg=?"), new Object[]{new Date(System.currentTimeMillis()), taskStatus, errorMsgBuf, initialLoadingTaskId});
            }
        }

        // Returns true whenever the task was found, whatever the update counts were.
        return true;
    }

    /**
     * Resets the model: the last id goes to 0, the sync status to '0', the scripts and error are
     * cleared, and initial sync is marked not completed.
     */
    final static String RollBack_VLA_Model_To_InitialMode = "update t_fah_vla_model set flastcdcgrptaskid =0, fLastDataSyncStatus ='0' , fdatasyncscripts =null, " +
            "fdatasumscripts =null, flasterrormsg =null, fInitialSyncCompleted='0' where fid = ?";
    /**
     * Deletes every type-'8' task of the model within its scheme; the model id is bound twice.
     */
    final static String Clean_All_VLA_Model_Initial_LoadingTask = "Delete from t_fah_CDC_GrpTask where fcdctype ='8' and fschemeid = (select fschemeid from t_fah_VLA_Model where fid = ?) and fsrcrefid =?";

    /**
     * 回退VLAModel到一个时间点的状态，如果时间不是null，暂时不做支持任何点的回退。
     * 1. 清理VLA模型关联的初始化任务及所有同步日志
     * 2. 更新VLAModel到初始状态
     *
     * @param vlaModelId
     * @param rollbackTime
     * @return 是否成功更新VLA模型
     */
    final public boolean rollbackVlaModelToInitial(long vlaModelId, Date rollbackTime) {
        boolean updateSuccess;
        // With notSupported propagation the cleanup steps are not grouped into one transaction, so
        // steps already done stay done if a later step fails.
        try (TXHandle txHandle = TX.notSupported()) {
            try {
                // Only a null rollbackTime is accepted; the exception is caught below, logged and
                // rethrown.
                if (rollbackTime != null) {
                    throw new RuntimeException("Roll back to a specified time not been implemented yet!");
                }
                // Order: initial tasks first, then sync logs, then the model row, whose update
                // count becomes the result.
                FahDB.execute(FAHCommonConstant.FAH, Clean_All_VLA_Model_Initial_LoadingTask, new Object[]{vlaModelId, vlaModelId});
                clean_vla_model_sync_log(vlaModelId);
                updateSuccess = FahDB.update(FAHCommonConstant.FAH, RollBack_VLA_Model_To_InitialMode, new Object[]{vlaModelId}) > 0;
            } catch (Exception ex) {
                txHandle.markRollback();
                logger.error(ex.getLocalizedMessage(), ex);
                throw ex;
            }
        }
        return updateSuccess;
    }

    final static String Check_VLA_Model_Sync_Log_Exist = "select top 1 1 from t_fah_VLA_Model_Sync_Log where fVlAModelId = ?";

    /**
     * Deletes in chunks until no log remains. For example, 4500 rows take deletes of 2000, 2000
     * and 500, after which the existence check returns 0.
     */
    protected void clean_vla_model_sync_log(long vlaModelId) {
        while (FahBaseDaoImpl.getTableRowCnt(FAHCommonConstant.FAH, Check_VLA_Model_Sync_Log_Exist, new Object[]{vlaModelId}) > 0) {
            FahDB.execute(FAHCommonConstant.FAH, Delete_VLA_Model_Sync_Log_By_VLA_Model_ID, new Object[]{vlaModelId});
        }
    }

    /**
     * The subquery limits each delete to 2000 of the model's logs, keeping each statement small.
     */
    final static String Delete_VLA_Model_Sync_Log_By_VLA_Model_ID = "delete from t_fah_VLA_Model_Sync_Log where fid in (select top 2000 fid from t_fah_VLA_Model_Sync_Log where fVlAModelId = ?)";


    final static String Check_VLA_Model_DataSync_Log_Exist = "select TOP 1 1 from t_fah_vla_model_sync_log where fsyncstatus in ('0', '2') and fvlamodelId = ? and fsyncLogSrcType=? ";

    /**
     * Returns true when at least one log with status '0' or '2' exists for the model and source
     * type, where 'I' means initial loading and 'D' means delta.
     */
    public boolean check_VLA_Model_DataSync_Log_Exist(long vlaModelId, boolean initialLoadingTask) {
        Integer checkResult = getTableSingleRowValue(FAHCommonConstant.FAH, Check_VLA_Model_DataSync_Log_Exist, new Object[]{vlaModelId, initialLoadingTask ? "I" : "D"}, row -> row.getInteger(0));
        return checkResult != null && checkResult >= 1;
    }

    /**
     * Walks back from the type-'9' CDC groups through their entries, events and accounting
     * headers, each filtered by status '9', to the line entry ids stored in the model table.
     */
    final static String Query_Need_To_Delete_VLA_Model_Data_By_LogId = "select fEntryId from t_fah_ae_lines where fid in (\n" +
            "  select fid from t_fah_ae_headers where fstatus='9' and fsrcEventId in (\n" +
            "    select fid from t_fah_event_header tfeh where fstatus = '9' and fid in(\n" +
            "      select fsrcRecId from t_fah_cdc_grptask_en tfcge where fid in (\n" +
            "        select fsrcRefId from t_fah_cdc_grptask tfcg where fcdctype ='9' and fid in %s\n" +
            "      )\n" +
            "    )\n" +
            "  )\n" +
            ")";

    final static String Delete_VLA_Model_Data_By_Id = "Delete From %s where fid in %s";
    /**
     * Marking sets fDeleted_Flag_CK to '1' instead of removing rows; the table name is formatted
     * into the text and the ids are bound.
     */
    final static String MarkDelete_VLA_Model_Data_By_Id = "Update %s set fDeleted_Flag_CK = '1' where fid in %s";

    /**
     * 根据同步日志关联的CDC Task IDs，找到对应的分录ID，再直接删除或标记删除VLA模型表中的数据，并完成相应的同步日志。
     *
     * @param vlaTableDBRoute
     * @param vlaModelTable
     * @param lockIds         key1(0): Sync Log Ids, key2(1): Sync Log refer CDC Task Ids
     * @param directDelete    是否直接删除 TRUE: 执行Delete 删除， FALSE: 通过标记更新部分属性值
     */
    public long[] reverse_VLA_Model_Data_By_CDCTaskId(DBRoute vlaTableDBRoute, String vlaModelTable,
                                                      List<Long>[] lockIds, boolean directDelete) {
        // lockIds must be the two-list array from _getAndLocked_VLASyncLog. The early exits here
        // and below return before the finally block, so those logs keep their claimed PROCESSING
        // state.
        if (lockIds == null || lockIds.length != 2) return null;
        Collection<Long> cdcTaskGrpIds = lockIds[1];
        if (cdcTaskGrpIds == null || cdcTaskGrpIds.isEmpty()) return null;
        if (StringUtils.isBlank(vlaModelTable))
            throw new IllegalArgumentException("The VLA model table name cannot be empty. Log ID=" + cdcTaskGrpIds);
        int recCnt = cdcTaskGrpIds.size();
        String queryIdSQL = String.format(Query_Need_To_Delete_VLA_Model_Data_By_LogId, QFilterBuilder.buildSQLParamHolder(recCnt));
        List<Long> entryIds = FahBaseDaoImpl.getTableRowValues(FAHCommonConstant.FAH, queryIdSQL, cdcTaskGrpIds.toArray(new Object[recCnt]),
                (idx, row) -> row.getLong(0));
        if (entryIds == null || entryIds.isEmpty()){
            logger.error(String.format("The set of record IDs marked for deletion in the log requiring sub-ledger synchronization was not found. Model table name: %s, Log ID: %s", vlaModelTable, queryIdSQL));
            return null;
        }

        int entryIdCnt = entryIds.size();
        String deleteSQL;
        if (directDelete) {
            deleteSQL = String.format(Delete_VLA_Model_Data_By_Id, vlaModelTable, QFilterBuilder.buildSQLParamHolder(entryIdCnt));
        } else {
            deleteSQL = String.format(MarkDelete_VLA_Model_Data_By_Id, vlaModelTable, QFilterBuilder.buildSQLParamHolder(entryIdCnt));
        }

        Long[] deleteParams = entryIds.toArray(new Long[entryIdCnt]);
        // Sorting gives the smallest and largest entry id for the result. For example, entries 30,
        // 12 and 25 give {3, 12, 30, 1}.
        Arrays.sort(deleteParams, Long::compareTo);
        long[] result = new long[]{entryIds.size(), deleteParams[0], deleteParams[deleteParams.length - 1], 1};
        Exception throwEx = null;
        try {
            // The delete or mark runs on the model table's route, inside a transaction that joins
            // any enclosing one.
            try (TXHandle tx = TX.required()) {
                try {
                    if (directDelete) {
                        FahDB.execute(vlaTableDBRoute, deleteSQL, deleteParams);
                    } else {
                        int cnt = FahDB.update(vlaTableDBRoute, deleteSQL, deleteParams);
                        // Marking must touch exactly every entry id, or it throws and rolls back;
                        // a direct delete has no count check.
                        if (cnt != entryIdCnt)
                            throw new RuntimeException(String.format("Delete VLA Model's Table [%s] Failed! SyncLogIds=%s, Delete Target CDCTaskIds=%s",
                                    vlaModelTable, cdcTaskGrpIds, Arrays.toString(deleteParams)));
                    }
                } catch (Exception ex) {
                    tx.markRollback();
                    logger.error(ex.getLocalizedMessage(), ex);
                    throwEx = ex;
                    throw ex;
                }
            }
        } finally {
            // Always closes the claimed logs in a new transaction: with no exception the dumped
            // text is used as the error, otherwise the stack text marks them FAILURE.
            onEnd_VLAModelSyncLog(lockIds[0], new Date(System.currentTimeMillis()), FahExceptionHelper.dumpExceptionStack(throwEx));
        }

        return result;
    }
}
