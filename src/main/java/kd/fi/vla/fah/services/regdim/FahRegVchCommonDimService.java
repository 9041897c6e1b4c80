/*
 * Registers the common assist dimension values used by the vouchers of CDC group tasks into the
 * universal journal database and records each task's child process status.
 * tryReg_CdcTask_ComAssistDim takes the distributed lock and splits the task ids into batches of
 * 2000. For each batch it loads the unregistered dimension ids per (org, book type), resolves the
 * column each dimension is written to, fills a DTO batch and inserts it in its own transaction.
 * Write positions come from the account books (cached per thread), the common assist items of
 * their account tables and the scheme's registration cache. Per-batch statistic rows are merged
 * into one result.
 */
package kd.fi.vla.fah.services.regdim;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.ThreadCache;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.ai.CommonAssistItem;
import kd.fi.ai.util.AiCommonFieldUtils;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.autogen.dtos.clickhouse.FahDimGrpVchCommonDTOs;
import kd.fi.v2.fah.autogen.enums.cdc.FahCDCGrpTaskEnum;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.dao.FahGenerateXLADataDao;
import kd.fi.v2.fah.dao.sys.FahBaseDaoImpl;
import kd.fi.v2.fah.drivers.common.DatabaseDDLHelperFactory;
import kd.fi.v2.fah.exception.FahNotSupportedException;
import kd.fi.v2.fah.models.xla.XLAAccountBook;
import kd.fi.v2.fah.task.status.TaskStatusEnum;
import kd.fi.v2.fah.utils.ArrayUtils;
import kd.fi.vla.fah.constant.enums.cdc.CKCDCTaskStatisticEnum;
import kd.fi.vla.fah.constant.enums.cdc.DimCategoryEnum;
import kd.fi.vla.fah.dao.regdim.FahRegSyncDimDaoImpl;
import kd.fi.vla.fah.dao.regdim.FahRegVchCommonDimDaoImpl;
import kd.fi.vla.fah.models.regdim.FahBizDimGrpTypeToCKDimGrpMapCache;

/**
 * 注册凭证数据通用辅助项的服务类
 */
public class FahRegVchCommonDimService {

    private static final Log logger = LogFactory.getLog(FahRegVchCommonDimService.class);

    private static final FahRegVchCommonDimService instance = new FahRegVchCommonDimService();

    public static FahRegVchCommonDimService getInstance() {
        return instance;
    }

    protected RegisterSyncDimFieldServiceImpl regDimService = RegisterSyncDimFieldServiceImpl.getInstance();

    protected FahRegSyncDimDaoImpl syncDimDao = FahRegSyncDimDaoImpl.getInstance();

    protected FahRegVchCommonDimDaoImpl commonDimDao = FahRegVchCommonDimDaoImpl.getInstance();

    /**
     * 判断CDC任务中的凭证数据是否使用了未注册的通用核算维度
     *
     * @param schemeId
     * @param cdcGrpTaskIds
     * @return
     */
    public boolean isCdcTask_Contain_Notreg_ComAssistDim(long schemeId, Collection<Long> cdcGrpTaskIds) {
        // A read-only check that takes no lock.
        return commonDimDao.isCdcTask_ContainUnRegComAssistDim(schemeId, cdcGrpTaskIds);
    }

    /**
     * 尝试注册CDC任务中的凭证数据使用的通用核算维度
     *
     * @param schemeId
     * @param cdcGrpTaskIds
     * @return 注册结果 , 存在CK错误则返回
     */
    public long[] tryReg_CdcTask_ComAssistDim(long schemeId, Collection<Long> cdcGrpTaskIds, long lockWaitTimeOut) {
        // Null or empty ids return null, the same value as "nothing to register" or "lock not
        // obtained", so callers can't tell these apart from the result.
        if (cdcGrpTaskIds == null || cdcGrpTaskIds.isEmpty()) {
            return null;
        }

        // 2000 is also the batch size used below, so up to 2000 ids are handled as one batch.
        boolean isSingleBatch = cdcGrpTaskIds.size() <= 2000;
        if (isSingleBatch) {
            // 小批量数据首选不加锁判断
            if (!commonDimDao.isCdcTask_ContainUnRegComAssistDim(schemeId, cdcGrpTaskIds)) {
                return null;
            }
        }

        // Every call here uses the same lock name, so concurrent registrations run one at a time;
        // the lock is closed when the block exits.
        try (final DLock lock = DLock.create("FAH|CheckAndRegCKDims").fastMode()) {
            // If the lock isn't obtained within lockWaitTimeOut, null is returned and no task
            // status is changed.
            if (!lock.tryLock(lockWaitTimeOut)) {
                // 等待时间过长, 忽略注册的要求; 后续的的数据处理可能引发问题
                return null;
            }

            if (isSingleBatch) {
                // The batch result may itself be null when the data was registered by another
                // caller between the pre-check and the lock.
                return __tryReg_CdcTask_ComAssistDim_small_batch(schemeId, cdcGrpTaskIds);
            }

            // 分批次处理
            long[] resultCnts = CKCDCTaskStatisticEnum.createDefaultRow();
            // Copied into a list so subList windows can be taken, e.g. 4500 ids give windows
            // [0,2000), [2000,4000) and [4000,4500).
            List<Long> grpBuf = new ArrayList<>(cdcGrpTaskIds);
            int totalCnt = grpBuf.size();

            int i = 0;
            while (i < totalCnt) {
                int endIndex = Math.min(i + 2000, totalCnt);
                final List<Long> currentCDCGrpIds = grpBuf.subList(i, endIndex);
                i = endIndex;

                long[] batchResult = __tryReg_CdcTask_ComAssistDim_small_batch(schemeId, currentCDCGrpIds);
                // A null batch result (nothing to register, or no write positions) still marks
                // that batch's tasks completed in a new transaction, and adds nothing to the
                // counts.
                if (batchResult == null && currentCDCGrpIds != null && !currentCDCGrpIds.isEmpty()) {
                    // 没有需要注册的数据, 直接标记完成
                    try (TXHandle tx = TX.requiresNew()) {
                        FahBaseDaoImpl.updateTableFieldValue(FAHCommonConstant.FAH, currentCDCGrpIds, "t_fah_cdc_grptask",
                                FahCDCGrpTaskEnum.ChildProcessStatus.getDBFieldNumber(), TaskStatusEnum.COMPLETED);
                    }
                    continue;
                }
                // Merges per-batch statistics, e.g. totals of 120 and 80 from two batches give 200
                // in the returned row.
                resultCnts = CKCDCTaskStatisticEnum.mergeLongArray(resultCnts, batchResult);
            }
            return resultCnts;
        } catch (Exception ex) {
            // The exception is logged and rethrown; batches already inserted and marked stay as
            // they are.
            logger.error(ex.getLocalizedMessage(), ex);
            throw ex;
        }
    }

    protected long[] __tryReg_CdcTask_ComAssistDim_small_batch(long schemeId, Collection<Long> cdcGrpTaskIds) {

        // Keys are (org id, book type id); each value row holds up to two dimension ids, at index
        // 0 and 1.
        Map<PairTuple<Long, Long>, List<Long[]>> regDimGrps = commonDimDao.loadCdcTask_NotReg_ComAssistDim(schemeId, cdcGrpTaskIds);
        if (regDimGrps == null || regDimGrps.isEmpty()) {
            return null;
        }

        // 获取组织对应的维度分组信息
        Map<PairTuple<Long, Long>, PairTuple<Long, int[]>> dimAddrLookup = getComAssistWritePosMap(schemeId, regDimGrps.keySet());
        // With no write positions at all this returns before the finally block, so the tasks'
        // status is left untouched here.
        if (dimAddrLookup == null || dimAddrLookup.isEmpty()) {
            return null;
        }

        FahDimGrpVchCommonDTOs regDimDTOs = new FahDimGrpVchCommonDTOs();
        // 添加 组织ID/核算账簿定义ID
        syncDimDao.appendRegDimFields(schemeId, DimCategoryEnum.Common_Vch_Dim, regDimDTOs);

        for (Map.Entry<PairTuple<Long, Long>, List<Long[]>> en : regDimGrps.entrySet()) {

            PairTuple<Long, int[]> dimGrpInfo = null;
            // Keys with no lookup entry are skipped silently, but a key whose entry has no
            // positions fails the whole batch below, before any insert or status update.
            if ((dimGrpInfo = dimAddrLookup.get(en.getKey())) == null) {
                // 系统缺少对应的账表的组织的核算维度 !!
                continue;
            }
            int[] dimWritePos = null;
            if ((dimWritePos = dimGrpInfo.getValue()) == null || dimWritePos.length == 0) {
                //系统缺少对应的账表的维度配置 !!
                throw new FahNotSupportedException(String.format("Unknown Common AssistDimGrp from [OrgId:%d, AcctBookTypeId:%d], dimWritePos=%s, recordCnt=%d",
                        en.getKey().getKey(), en.getKey().getValue(), ArrayUtils.deepToString(dimWritePos), en.getValue() != null ? en.getValue().size() : 0));
            }

            // 遍历内存已经记录的所有的维度信息到内存
            List<Long[]> commDimIds;
            if ((commDimIds = en.getValue()) == null) {
                // 只有0条记录需要处理 !!
                continue;
            }
            // Each row sets ID1 and/or ID2 plus the matching extension column at dimWritePos[0] or
            // dimWritePos[1]; null or non-positive ids are left unset, and the row is advanced
            // even if both are empty.
            for (Long[] dimIds : commDimIds) {
                if (dimIds[0] != null && dimIds[0] > 0) {
                    regDimDTOs.setID1(dimIds[0]);
                    regDimDTOs.setExtendColumnValue(dimWritePos[0], dimIds[0], Boolean.TRUE);
                }
                if (dimIds[1] != null && dimIds[1] > 0) {
                    regDimDTOs.setID2(dimIds[1]);
                    regDimDTOs.setExtendColumnValue(dimWritePos[1], dimIds[1], Boolean.TRUE);
                }
                regDimDTOs.moveToNextParamRow();
            }
        }

        // Packs the filled rows; the total row count below is read after this step.
        regDimDTOs.completeAndPack();

        long[] resultCnts = CKCDCTaskStatisticEnum.createDefaultRow();
        // The total is one per dimension-id row across all keys that were kept.
        CKCDCTaskStatisticEnum.TotalRecCnt.settStatistic(resultCnts, regDimDTOs.getTotalRowCnt());

        // Starts as an error so that any exception leaves the tasks marked FAILURE in the finally
        // block; only a completed insert with all rows inserted clears it.
        boolean withError = Boolean.TRUE;

        // 存储到账务核算库中 -> batch
        DBRoute ujDBRoute = DatabaseDDLHelperFactory.getUniversal_Journal_DBRoute(schemeId);
        try (TXHandle tx = TX.requiresNew()) {
            // The insert runs against the scheme's UJ route in a new transaction, separate from
            // any transaction of the caller.
            int[] insertResult = commonDimDao.doInsert(ujDBRoute, regDimDTOs);

            int successCnt = commonDimDao.parseSuccessCnt(insertResult);
            if (successCnt != regDimDTOs.getTotalRowCnt()) {
                CKCDCTaskStatisticEnum.ErrorCnt.settStatistic(resultCnts, regDimDTOs.getTotalRowCnt() - successCnt);
            }
            CKCDCTaskStatisticEnum.SuccessCnt.settStatistic(resultCnts, successCnt);

            withError = successCnt != regDimDTOs.getTotalRowCnt();
        } catch (Exception ex) {
            // On failure every row counts as an error, and the exception still propagates after
            // the status update.
            CKCDCTaskStatisticEnum.ErrorCnt.settStatistic(resultCnts, regDimDTOs.getTotalRowCnt());
            throw ex;
        } finally {
            // The status update uses another new transaction so it is written whether the insert
            // succeeded or failed.
            try (TXHandle tx = TX.requiresNew()) {
                // 更新执行情况
                FahBaseDaoImpl.updateTableFieldValue(FAHCommonConstant.FAH, cdcGrpTaskIds, "t_fah_cdc_grptask",
                        FahCDCGrpTaskEnum.ChildProcessStatus.getDBFieldNumber(), withError ? TaskStatusEnum.FAILURE.getCodeStringValue() : TaskStatusEnum.COMPLETED.getCodeStringValue());
            }
        }

        return resultCnts;
    }

    /**
     * 获取组织对应的核算维度对应的字段写入信息
     *
     * @param schemeId
     * @param orgAndBookTypes
     * @param keepEmptyConfig
     * @return <组织, 核算账簿定义> -> <科目表ID, 对应的写入的UJ的字段>
     */
    public Map<PairTuple<Long, Long>, PairTuple<Long, int[]>> getComAssistWritePosMap(long schemeId, Collection<PairTuple<Long, Long>> orgAndBookTypes, boolean keepEmptyConfig) {
        // Returns an empty map for no input; the result maps (org, book type) to (account table
        // id, write positions).
        if (orgAndBookTypes == null || orgAndBookTypes.isEmpty()) {
            return Collections.emptyMap();
        }

        // 获取 <组织ID, 核算账簿定义ID> -> <核算账簿信息(扩展核心参数)>
        Map<PairTuple<Long, Long>, XLAAccountBook> accountBooks = batchGetAcctBooks(orgAndBookTypes);
        Map<Long, List<PairTuple<Long, Long>>> orgToAcctBook = new HashMap<>(accountBooks.size());
        // Inverts the books to account table id -> list of (org, book type) so dimension groups, which are
        // keyed by account table, can be mapped back.
        accountBooks.entrySet().forEach(en -> orgToAcctBook.computeIfAbsent(en.getValue().getAccountTableId(), k -> new ArrayList<>()).add(en.getKey()));

        // 获取科目表对应的通用核算维度
        Map<Long, List<CommonAssistItem>> dimGrps = AiCommonFieldUtils.batchGetComAssist(orgToAcctBook.keySet());
        if (dimGrps.isEmpty()) {
            return Collections.emptyMap();
        }

        // 获取维度注册参照表对应的信息
        FahBizDimGrpTypeToCKDimGrpMapCache dimGrpMapCache = regDimService.loadCKRegDimInfoCache_cache(schemeId, DimCategoryEnum.Common_Vch_Dim);
        // Maps each dimension id to its column position in the scheme's UJ common-dimension
        // registration table.
        Map<Long, Integer> dimPosMap = dimGrpMapCache.buildDimIdWritePosLookupMap(Boolean.TRUE);

        Map<PairTuple<Long, Long>, PairTuple<Long, int[]>> resultMap = new HashMap<>(dimGrps.size());

        // 逐个计算核算维度的写入位置
        for (Map.Entry<Long, List<CommonAssistItem>> en : dimGrps.entrySet()) {

            // Account tables without assist items produce no entry, so their (org, book type) is
            // skipped by the batch writer.
            if (en.getValue() == null || en.getValue().isEmpty()) {
                continue;
            }

            List<PairTuple<Long, Long>> orgAndBookTypeList = orgToAcctBook.get(en.getKey());
            if (orgAndBookTypeList == null) {
                continue;
            }
            // An account table with an item whose dimension has no enabled registration in the
            // scheme has no column for that item, so it produces no entry either.
            if (en.getValue().stream().anyMatch(dim -> !dimPosMap.containsKey(dim.getId()))) {
                continue;
            }

            // Positions follow the order of the account table's assist items, e.g. items [A, B]
            // give [pos(A), pos(B)]; the batch writer reads index 0 and 1 of this array.
            int[] dimPos = new int[en.getValue().size()];
            int i = 0;
            for (CommonAssistItem dim : en.getValue()) {
                dimPos[i++] = dimPosMap.get(dim.getId());
            }
            for (PairTuple<Long, Long> orgAndBookType : orgAndBookTypeList) {
                resultMap.put(orgAndBookType, new PairTuple<>(en.getKey(), dimPos));
            }
        }

        return resultMap;
    }

    public Map<PairTuple<Long, Long>, PairTuple<Long, int[]>> getComAssistWritePosMap(long schemeId, Collection<PairTuple<Long, Long>> orgAndBookTypes) {
        // Delegates with keepEmptyConfig set to false.
        return getComAssistWritePosMap(schemeId, orgAndBookTypes, Boolean.FALSE);
    }

    protected Map<PairTuple<Long, Long>, XLAAccountBook> batchGetAcctBooks(Collection<PairTuple<Long, Long>> orgAndBookTypes) {
        if (orgAndBookTypes == null || orgAndBookTypes.isEmpty()) {
            return Collections.emptyMap();
        }

        Map<PairTuple<Long, Long>, XLAAccountBook> result = new HashMap<>(orgAndBookTypes.size());
        List<PairTuple<Long, Long>> fetchIds = new ArrayList<>(orgAndBookTypes.size());
        Object buf = null;
        for (PairTuple<Long, Long> grp : orgAndBookTypes) {
            // Account books are cached in ThreadCache under a key built from the pair's string
            // form, so repeated lookups on one thread query the database once.
            if ((buf = ThreadCache.get("DAPGetAcctBooks|" + grp)) != null) {
                result.put(grp, (XLAAccountBook) buf);
            } else {
                fetchIds.add(grp);
            }
        }
        if (fetchIds.isEmpty()) {
            return result;
        }

        // Only cache misses are queried; pairs the query doesn't return are simply absent from the
        // result.
        Map<PairTuple<Long, Long>, XLAAccountBook> queryResult = FahGenerateXLADataDao.batchGetAcctBooks(fetchIds);
        for (Map.Entry<PairTuple<Long, Long>, XLAAccountBook> en : queryResult.entrySet()) {
            ThreadCache.put("DAPGetAcctBooks|" + en.getKey(), en.getValue());
        }
        result.putAll(queryResult);
        return result;
    }


    /**
     * 批量获取CDC任务关联的凭证数据的通用辅助核算的维度字段
     *
     * @param schemeId
     * @param cdcTaskGrpIds
     * @return
     */
    public Map<PairTuple<Long, Long>, PairTuple<Long, int[]>> getCDCGrp_ComAssistWritePosMap(long schemeId, Collection<Long> cdcTaskGrpIds) {
        List<PairTuple<Long, Long>> orgAcctBooks = getCDCTask_OrgAndAcctBooks(schemeId, cdcTaskGrpIds);
        // No org/book pairs for the tasks gives an empty map without loading any account books.
        if (orgAcctBooks == null || orgAcctBooks.isEmpty()) {
            return Collections.emptyMap();
        }
        return getComAssistWritePosMap(schemeId, orgAcctBooks);
    }

    public List<PairTuple<Long, Long>> getCDCTask_OrgAndAcctBooks(long schemeId, Collection<Long> cdcTaskGrpIds) {
        return commonDimDao.getCDCTask_OrgAndAcctBooks(schemeId, cdcTaskGrpIds);
    }
}
