/*
 * Static helpers for a batch job that turns bills into events and XLA data, sharing a per-request
 * logger taken from FahTaskShareCacheFactory. doValidateBillIds narrows a batch by locking,
 * status, need-to-generate, event/voucher and same-name-transfer checks, reports locked bills
 * through a callback and saves the skipped ids by category. It also sets the same-name-transfer
 * flag, entry number and bill ids on BuildEvtBatchInfo. dispatchBill and deleteTmpEvtOrFailedEvt
 * read that flag later, so validation must run first. dispatchBill matches bills to event rules
 * and hands the work to an async consumer, and buildXla generates XLA data for event heads.
 */
package kd.fi.v2.fah.event.job;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.cache.task.FahTaskShareCacheFactory;
import kd.fi.v2.fah.constant.enums.event.BillDataProcessErrorCategoryEnum;
import kd.fi.v2.fah.constant.enums.event.FahEventGenOprEnum;
import kd.fi.v2.fah.dao.event.FahBookDateDao;
import kd.fi.v2.fah.dto.BillBookedDateUpdateInfo;
import kd.fi.v2.fah.dto.BuildEvtBatchInfo;
import kd.fi.v2.fah.event.EventGenerateParam;
import kd.fi.v2.fah.event.EvtHeadInfo;
import kd.fi.v2.fah.event.FahDisResEvtTaskParam;
import kd.fi.v2.fah.event.mservice.service.BuildXLADataServiceImpl;
import kd.fi.v2.fah.event.mservice.service.IMatchEventRuleService;
import kd.fi.v2.fah.event.mservice.service.MatchEventRuleServiceImpl2;
import kd.fi.v2.fah.event.mservice.service.MatchEventRuleServiceImpl2_SNT;
import kd.fi.v2.fah.job.FahJobContext;
import kd.fi.v2.fah.log.FahBgTaskLogger;
import kd.fi.v2.fah.models.common.ThreeValueTuple;
import kd.fi.v2.fah.task.executor.impl.FahBaseTaskExecutionBlockImpl;
import kd.fi.v2.fah.util.BuildEvtDataUtil;
import kd.fi.v2.fah.utils.FahEvtSameNameTransferUtils;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.v2.fah.utils.concrrent.FahFutureUtils;

public class FahBuildEvtAndXlaJobHelper {
    public static void checkFutureFinish(String futureTaskType,
            Map<String, List<FahBaseTaskExecutionBlockImpl<?, ?, String>>> futureListThreadMap, long requestId,
            FahBgTaskLogger fahBgTaskLogger) {
        // Delegates unchanged to FahFutureUtils, with the same logger and request id.
        FahFutureUtils.checkFutureFinish(futureTaskType, futureListThreadMap, requestId, fahBgTaskLogger);
    }

    /**
     * Each check receives only the ids that passed the one before it, and the returned ids are
     * those left at the end. Ids that fail a check are grouped by category and saved as skip logs,
     * so callers do not need to log them again.
     */
    public static Collection<Long> doValidateBillIds(BuildEvtBatchInfo buildEvtBatchInfo,
            BiConsumer<String, Collection<Long>> addLockedBills) {
        buildEvtBatchInfo.setCurrentTask("doValidateBillIds");
        String billType = buildEvtBatchInfo.getBillType();
        Collection<Long> batchBillIds = buildEvtBatchInfo.getBatchBillIds();
        // 状态不能发版、不需要生成事件、已生成凭证或最终事件的单据加入跳过列表
        Map<BillDataProcessErrorCategoryEnum, Collection<Long>> skipBillIdsMap = new HashMap<>(4);
        // 不能加锁的单据加入跳过列表
        PairTuple<Set<Long>, Set<Long>> lockedAndUnlockedBillIds = BuildEvtDataUtil.lockBillIds(billType,
            batchBillIds);
        // Only the key side of the lock result (the locked ids) flows on into the later checks;
        // the value side is the ids that failed to lock.
        skipBillIdsMap.computeIfAbsent(BillDataProcessErrorCategoryEnum.LOCK_FAILED, k -> new LinkedList<>())
            .addAll(lockedAndUnlockedBillIds.getValue());
        // 记录锁单状态
        addLockedBills.accept(billType, lockedAndUnlockedBillIds.getKey());
        // 校验状态
        FahEventGenOprEnum eventGenOprEnum = buildEvtBatchInfo.getEventGenOprEnum();
        PairTuple<Collection<Long>, Collection<Long>> statusPassOrNotIds;
        // Temporary-event and preview operations bypass the status check: all locked ids pass, and
        // no BILL_STATUS_ERROR entry is created.
        if (eventGenOprEnum == FahEventGenOprEnum.CREATE_TMP_EVENT
            || eventGenOprEnum == FahEventGenOprEnum.PREVIEW_INTERFACE_VOUCHER) {
            statusPassOrNotIds = new PairTuple<>(lockedAndUnlockedBillIds.getKey(), Collections.emptyList());
        } else {
            statusPassOrNotIds = BuildEvtDataUtil.checkBillStatus(billType, lockedAndUnlockedBillIds.getKey());
            skipBillIdsMap.computeIfAbsent(BillDataProcessErrorCategoryEnum.BILL_STATUS_ERROR, k -> new LinkedList<>())
                .addAll(statusPassOrNotIds.getValue());
        }
        // 校验是否需要生成事件
        PairTuple<Collection<Long>, Collection<Long>> needAndNoNeedGenEvtBillIds;
        // Same bypass as above for the need-to-generate check; in these modes no NO_NEED_GEN_EVT
        // entry is created.
        if (eventGenOprEnum == FahEventGenOprEnum.CREATE_TMP_EVENT
            || eventGenOprEnum == FahEventGenOprEnum.PREVIEW_INTERFACE_VOUCHER) {
            needAndNoNeedGenEvtBillIds = new PairTuple<>(statusPassOrNotIds.getKey(), Collections.emptyList());
        } else {
            needAndNoNeedGenEvtBillIds = BuildEvtDataUtil.checkNeedGenEvtBillIds(billType,
                statusPassOrNotIds.getKey());
            skipBillIdsMap.computeIfAbsent(BillDataProcessErrorCategoryEnum.NO_NEED_GEN_EVT, k -> new LinkedList<>())
                .addAll(needAndNoNeedGenEvtBillIds.getValue());
        }
        // 校验事件、凭证状态
        ThreeValueTuple<Collection<Long>, Collection<Long>, Collection<Long>> evtAndVchStatusBillIds = BuildEvtDataUtil.checkBillEvtAndVchStatus(
            billType, needAndNoNeedGenEvtBillIds.getKey(), eventGenOprEnum);

        //过滤出来同名传递的单据
        PairTuple<String, Collection<Long>> sameNameTransferEntryNumAndBillIds = FahEvtSameNameTransferUtils.checkSameNameTransfer(
            billType, evtAndVchStatusBillIds.getType());
        // The key of evtAndVchStatusBillIds holds the ids to process and its type holds the ids
        // that already have vouchers; only the type side is checked for same-name transfer.
        PairTuple<Collection<Long>, Collection<Long>> evtAndVchStatusBillIdsFinal;
        // Same-name-transfer bills are moved from the has-voucher side to the process side.
        // Example: key {1,2}, type {3,4}, transfer ids {3} gives process {1,2,3} and skip {4}.
        if (null != sameNameTransferEntryNumAndBillIds && !CollectionUtils.isEmpty(
            sameNameTransferEntryNumAndBillIds.getValue())) {
            buildEvtBatchInfo.setSameNameTransfer(true);
            Collection<Long> sameNameTransferBillIds = sameNameTransferEntryNumAndBillIds.getValue();
            buildEvtBatchInfo.setSameNameTransferEntryNum(sameNameTransferEntryNumAndBillIds.getKey());
            buildEvtBatchInfo.setSameNameTransferBillIds(sameNameTransferBillIds);
            //需要生成事件&凭证状态重新安排
            Collection<Long> noVchBillIds = evtAndVchStatusBillIds.getKey();
            Collection<Long> hasVchBillIds = evtAndVchStatusBillIds.getType();
            // Copying into new sets leaves the tuple's own collections unchanged and collapses
            // duplicate ids.
            Set<Long> noVchBillIdsSet = new HashSet<>(noVchBillIds);
            Set<Long> hasVchBillIdsSet = new HashSet<>(hasVchBillIds);

            noVchBillIdsSet.addAll(sameNameTransferBillIds);
            hasVchBillIdsSet.removeAll(sameNameTransferBillIds);
            evtAndVchStatusBillIdsFinal = new PairTuple<>(noVchBillIdsSet, hasVchBillIdsSet);
        } else {
            evtAndVchStatusBillIdsFinal = new PairTuple<>(evtAndVchStatusBillIds.getKey(),
                evtAndVchStatusBillIds.getType());
        }
        Collection<Long> resultBillIds = evtAndVchStatusBillIdsFinal.getKey();
        // Uses the adjusted pair, so transferred bills are no longer recorded as VCH_CREATED.
        skipBillIdsMap.computeIfAbsent(BillDataProcessErrorCategoryEnum.VCH_CREATED, k -> new LinkedList<>())
            .addAll(evtAndVchStatusBillIdsFinal.getValue());
        // The XLA_CREATED list comes from the unadjusted tuple, because the same-name
        // rearrangement only touches the key and type sides.
        skipBillIdsMap.computeIfAbsent(BillDataProcessErrorCategoryEnum.XLA_CREATED, k -> new LinkedList<>())
            .addAll(evtAndVchStatusBillIds.getValue());
        // 记录忽略日志
        long requestId = buildEvtBatchInfo.getRequestId();
        // All categories are saved in one call under the request id. A category may carry an empty
        // list, because computeIfAbsent creates the entry before adding.
        BuildEvtDataUtil.saveSkipBills(requestId, billType, skipBillIdsMap);
        return resultBillIds;
    }

    /**
     * Logs start and end with the elapsed time, and hands each rule match to
     * buildEvtAndXlaDataAsync; the dispatch itself runs on the calling thread.
     */
    public static void dispatchBill(BuildEvtBatchInfo buildEvtBatchInfo, FahJobContext fahJobContext,
            Consumer<EventGenerateParam> buildEvtAndXlaDataAsync) {
        String billType = buildEvtBatchInfo.getBillType();
        Collection<Long> billIds = buildEvtBatchInfo.getBatchBillIds();
        FahBgTaskLogger fahBgTaskLogger = FahTaskShareCacheFactory.getTaskLogger(buildEvtBatchInfo.getRequestId());
        addLog(fahBgTaskLogger,
            String.format("buildEventData_dispatchBill start, billType: %1$s, billIds: %2$s", billType,
                FahBgTaskLogger.logSizeOrDetail(billIds)));
        // An empty batch is logged as an error and the method returns without throwing, so the job
        // continues with other batches.
        if (CollectionUtils.isEmpty(billIds)) {
            String noEvtMsg = ResManager.loadKDString(
                "本批次没有可创建事件的单据，请检查单据是否已创建最终事件、已生成凭证，或加锁失败。",
                "FahBuildEvtAndXlaJobHelper_0", "fi-ai-mservice", new Object[0]);
            addLogErr(fahBgTaskLogger, noEvtMsg, null);
            return;
        }
        // 根据方案事件规则匹配并分发单据
        if (!StringUtils.isEmpty(billType) && !CollectionUtils.isEmpty(billIds)) {
            IMatchEventRuleService matchEventRuleService;
            // The flag set during doValidateBillIds selects the same-name-transfer matching
            // service.
            if (buildEvtBatchInfo.isSameNameTransfer()) {
                matchEventRuleService = new MatchEventRuleServiceImpl2_SNT(buildEvtBatchInfo, fahJobContext);
            } else {
                matchEventRuleService = new MatchEventRuleServiceImpl2(buildEvtBatchInfo, fahJobContext);
            }
            try {
                long start = System.currentTimeMillis();
                matchEventRuleService.dispatchSchemeEvtRules(billType, billIds, buildEvtAndXlaDataAsync);
                long end = System.currentTimeMillis();
                addLog(fahBgTaskLogger,
                    String.format(
                        "buildEventData_dispatchBill end, billType: %1$s, cost: %2$d ms, billIds: %3$s",
                        billType, (end - start), FahBgTaskLogger.logSizeOrDetail(billIds)));
            } catch (Exception e) {
                addLogErr(fahBgTaskLogger, "buildEventData_dispatchBill err: ", e);
                // The exception is rethrown after logging, so the caller still sees the failure.
                throw e;
            }
        }
    }

    /**
     * The start log is written before the empty check, so an empty id list produces a start entry
     * with no matching end entry.
     */
    static void buildXla(FahJobContext fahJobContext, FahDisResEvtTaskParam disResEvtTaskParam,
            FahEventGenOprEnum eventGenOprEnum, Collection<Long> evtHeadIds,
            List<EvtHeadInfo> evtHeadInfoList) {
        Long requestId = fahJobContext.getRequestId();
        boolean isPreview = fahJobContext.isPreview();
        FahBgTaskLogger fahBgTaskLogger = FahTaskShareCacheFactory.getTaskLogger(requestId);
        addLog(fahBgTaskLogger,
            String.format(
                "buildEventData_buildEvtXlaByTaskAndEvtHeadIds start, requestId: %1$d, evtHeadIds.size: %2$d",
                requestId, evtHeadIds.size()));
        long start = System.currentTimeMillis();
        if (CollectionUtils.isEmpty(evtHeadIds)) {
            return;
        }
        BuildXLADataServiceImpl buildXLADataService = new BuildXLADataServiceImpl(requestId, isPreview, eventGenOprEnum);
        // The ids that succeeded are removed from a copy of the input to count failures. For
        // example, 5 heads with 3 successes gives a failed count of 2. Only the count is logged;
        // failed ids are not stored here.
        Collection<Long> successEvtHeadIds = buildXLADataService.generateXLADataV2(disResEvtTaskParam,
            evtHeadInfoList);
        Set<Long> evtHeadIdsFailedSet = new HashSet<>(evtHeadIds);
        evtHeadIdsFailedSet.removeAll(successEvtHeadIds);
        long end = System.currentTimeMillis();
        addLog(fahBgTaskLogger,
            String.format(
                "buildEventData_buildEvtXlaByTaskAndEvtHeadIds end, requestId: %1$d, evtHeadIds.size: %2$d, evtHeadIdsFailedSet.size: %3$d, cost: %4$d ms",
                requestId, evtHeadIds.size(), evtHeadIdsFailedSet.size(), (end - start)));
    }

    /**
     * Removes temporary or failed events for the batch, but leaves the data of same-name-transfer
     * bills untouched.
     */
    public static void deleteTmpEvtOrFailedEvt(BuildEvtBatchInfo buildEvtBatchInfo, int sqlExecuteBatchSize) {
        String billType = buildEvtBatchInfo.getBillType();
        Collection<Long> batchBillIds = buildEvtBatchInfo.getBatchBillIds();
        if (!StringUtils.isEmpty(billType) && !CollectionUtils.isEmpty(batchBillIds)) {
            Set<Long> needDeleteDataBillIds = new HashSet<>(batchBillIds);
            if(buildEvtBatchInfo.isSameNameTransfer()){
                Collection<Long> sameNameTransferBillIds = buildEvtBatchInfo.getSameNameTransferBillIds();
                if(CollectionUtils.isNotEmpty(sameNameTransferBillIds)){
                    needDeleteDataBillIds.removeAll(sameNameTransferBillIds);
                }
                // If every bill in the batch is a same-name transfer, nothing is deleted and no
                // transaction is opened.
                if(CollectionUtils.isEmpty(needDeleteDataBillIds)){
                    return;
                }
            }
            // requiresNew runs the delete in its own transaction, separate from any transaction
            // the caller holds.
            try (TXHandle txHandle = TX.requiresNew()) {
                try {
                    BuildEvtDataUtil.deleteTmpEvtOrFailedEvt(billType, needDeleteDataBillIds, sqlExecuteBatchSize);
                } catch (Exception e) {
                    // Marked for rollback before rethrowing, so closing the handle does not keep a
                    // partial delete.
                    txHandle.markRollback();
                    throw e;
                }
            }
        }
    }

    /**
     * Failures are only logged and never rethrown, so finishing the request record cannot fail the
     * job.
     */
    public static void updateFahRequestFinal(long requestId, int totalBillCnt,
            FahBgTaskLogger fahBgTaskLogger) {
        try {
            BuildEvtDataUtil.updateFahRequestFinal(requestId, totalBillCnt, null);
        } catch (Exception e) {
            addLogErr(fahBgTaskLogger,
                String.format("buildEventData_updateFahRequestFinal err, requestId: %d, ", requestId), e);
        }
    }

    /**
     * When no booked-date setting exists for the bill type, nothing is updated but the end log is
     * still written. validateBillIds must not be null, because its size is logged.
     */
    public static void updateBillBookedDate(String billType, Collection<Long> validateBillIds,
            FahBgTaskLogger fahBgTaskLogger) {
        long start = System.currentTimeMillis();
        BillBookedDateUpdateInfo billBookedDateUpdateInfo = FahBookDateDao.queryBillBookedDateUpdateInfo(billType);
        if (null != billBookedDateUpdateInfo) {
            BuildEvtDataUtil.updateBillBookedDate(billBookedDateUpdateInfo, validateBillIds);
        }
        long end = System.currentTimeMillis();
        addLog(fahBgTaskLogger,
            String.format(
                "buildEventData_updateBillBookedDate end, billType: %1$s, info: %2$s, cost: %3$d ms, billIds: %4$d",
                billType, billBookedDateUpdateInfo, (end - start), validateBillIds.size()));
    }

    /**
     * Wraps FahFutureUtils.addLog with no exception and the error flag off.
     */
    private static void addLog(FahBgTaskLogger fahBgTaskLogger, String msg) {
        FahFutureUtils.addLog(fahBgTaskLogger, msg, null, false);
    }

    /**
     * Same as addLog but with the error flag on; the exception may be null, as in dispatchBill's
     * empty-batch case.
     */
    private static void addLogErr(FahBgTaskLogger fahBgTaskLogger, String msg, Exception e) {
        FahFutureUtils.addLog(fahBgTaskLogger, msg, e, true);
    }
}
