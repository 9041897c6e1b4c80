/*
 * Generates events and accounting entries for one batch of bills: validates and locks the bills,
 * marks them as in process, clears earlier temporary or failed events, updates booked dates unless
 * previewing, then dispatches the bills by event rule. Each dispatch result gets event headers,
 * event lines and, from the saved events, accounting entries; the bills of events that failed at the
 * line stage are recorded as failed. Returns the valid bill ids.
 */
package kd.fi.v2.fah.event.job;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.util.CollectionUtils;
import kd.fi.v2.fah.cache.task.FahTaskShareCacheFactory.FahTaskShareComponentPack;
import kd.fi.v2.fah.constant.enums.event.BillDataProcessErrorCategoryEnum;
import kd.fi.v2.fah.constant.enums.event.FahEventGenOprEnum;
import kd.fi.v2.fah.dao.event.context.BuildEvtContext;
import kd.fi.v2.fah.dto.BuildEvtBatchInfo;
import kd.fi.v2.fah.event.EventGenerateParam;
import kd.fi.v2.fah.event.EvtHeadInfo;
import kd.fi.v2.fah.event.mservice.service.BuildEvtDataServiceImpl3;
import kd.fi.v2.fah.job.FahJobContext;
import kd.fi.v2.fah.log.FahBgTaskLogger;
import kd.fi.v2.fah.optimizor.FahOptimizeControlPanel;
import kd.fi.v2.fah.util.BuildEvtDataUtil;

/**
 * 一个单据批次生成事件和会计分录: 校验并锁定单据, 记为处理中, 清除上次生成的临时或失败事件, 更新记账日期,
 * 再按事件规则分发单据; 每个分发结果依次生成事件头、事件行, 并由成功的事件生成会计分录.
 */
public class FahBuildEvtAndXlaBatchJob {

    private final BuildEvtBatchInfo buildEvtBatchInfo;

    private final FahJobContext fahJobContext;

    /**
     * Receives the bills this batch locks during validation and the bills it then processes.
     */
    private final FahTaskShareComponentPack taskShareComponentPack;

    public FahBuildEvtAndXlaBatchJob(BuildEvtBatchInfo buildEvtBatchInfo, FahJobContext fahJobContext,
                                     FahTaskShareComponentPack taskShareComponentPack) {
        this.buildEvtBatchInfo = buildEvtBatchInfo;
        this.fahJobContext = fahJobContext;
        this.taskShareComponentPack = taskShareComponentPack;
    }

    /**
     * @return 本批次通过校验的单据ID
     */
    public Collection<Long> execute() {
        String billType = buildEvtBatchInfo.getBillType();
        FahBgTaskLogger taskLogger = fahJobContext.getFahBgTaskLogger();
        // addLockedBills is handed over as a callback, so bills locked during validation are
        // registered in the pack while validation runs.
        Collection<Long> validBillIds = FahBuildEvtAndXlaJobHelper.doValidateBillIds(buildEvtBatchInfo, taskShareComponentPack::addLockedBills);
        // With no valid bill, the batch only logs and returns: status, deletion, booked date and
        // dispatch steps are all skipped.
        if (CollectionUtils.isEmpty(validBillIds)) {
            if (taskLogger != null) {
                taskLogger.addDetailEntry(String.format("buildEventData_batch %1$d, billType: %2$s, no valid bill", buildEvtBatchInfo.getBatchId(), billType));
            }
            return validBillIds;
        }
        // Processing bills are registered in preview mode as well; only the status written on the
        // bills themselves depends on preview.
        taskShareComponentPack.addProcessingBills(billType, validBillIds);
        boolean isPreview = buildEvtBatchInfo.isPreviewMode();
        if (!isPreview) {
            BuildEvtDataUtil.updateBillVchStatusProcessing(billType, validBillIds);
        }
        // The later steps get a batch holding only the valid ids, so rejected bills are never
        // deleted from, re-dated or dispatched; every mode flag of the incoming batch has to be
        // copied over by hand here.
        BuildEvtBatchInfo validBatchInfo = new BuildEvtBatchInfo(buildEvtBatchInfo.getRequestId(), buildEvtBatchInfo.getBatchId(), billType, validBillIds);
        validBatchInfo.setEventGenOprEnum(buildEvtBatchInfo.getEventGenOprEnum());
        validBatchInfo.setPreviewMode(isPreview);
        validBatchInfo.setSameNameTransfer(buildEvtBatchInfo.isSameNameTransfer());
        validBatchInfo.setSameNameTransferEntryNum(buildEvtBatchInfo.getSameNameTransferEntryNum());
        validBatchInfo.setSameNameTransferBillIds(buildEvtBatchInfo.getSameNameTransferBillIds());

        // Each step name is set on the batch just before that step runs.
        validBatchInfo.setCurrentTask("deleteTmpEvtOrFailedEvt");
        // Runs before dispatch, preview included, so earlier temporary or failed events of these
        // bills are removed before new ones are built; the batch size comes from the "evt-delete"
        // setting.
        FahBuildEvtAndXlaJobHelper.deleteTmpEvtOrFailedEvt(validBatchInfo, FahOptimizeControlPanel.getSqlExecuteBatchSize("evt-delete"));
        if (!isPreview) {
            validBatchInfo.setCurrentTask("updateBillBookedDate");
            FahBuildEvtAndXlaJobHelper.updateBillBookedDate(billType, validBillIds, taskLogger);
        }
        validBatchInfo.setCurrentTask("dispatchBill");
        // Copied into a final local so the lambda below can capture it.
        final FahEventGenOprEnum eventGenOprEnum = validBatchInfo.getEventGenOprEnum();
        // dispatchBill calls the lambda with one EventGenerateParam per dispatch result.
        FahBuildEvtAndXlaJobHelper.dispatchBill(validBatchInfo, fahJobContext, param -> buildEvtAndXla(param, eventGenOprEnum));
        // Returns every valid bill id, whatever the outcome of event or entry generation.
        return validBillIds;
    }

    /**
     * 一个分发结果(一个事件生成规则的一批单据)生成事件和会计分录
     */
    protected void buildEvtAndXla(EventGenerateParam eventGenerateParam, FahEventGenOprEnum eventGenOprEnum) {
        // A fresh context and service are built for each dispatch result, so nothing is shared
        // between results.
        BuildEvtContext buildEvtContext = new BuildEvtContext(fahJobContext, eventGenerateParam.getDisResEvtTaskParam(),
                eventGenerateParam.getBillIds(), eventGenerateParam.getBillEntryIds());
        BuildEvtDataServiceImpl3 buildEvtDataService = new BuildEvtDataServiceImpl3(fahJobContext.getRequestId(), eventGenOprEnum);
        buildEvtDataService.buildEvtHeadData(buildEvtContext);
        // When no header was built, there is no line generation, no failed-bill record and no
        // entry generation.
        if (buildEvtContext.getEvtHeadInfoMap().isEmpty()) {
            return;
        }
        // Each element of the result array is a collection of saved header ids; null elements are
        // skipped and the rest are merged into one set.
        Collection<Long>[] savedEvtIds = buildEvtDataService.buildEvtLineDataV2(buildEvtContext);
        Set<Long> evtHeadIds = new HashSet<>(16);
        for (Collection<Long> ids : savedEvtIds) {
            if (ids != null) {
                evtHeadIds.addAll(ids);
            }
        }
        List<EvtHeadInfo> evtHeadInfoList = new ArrayList<>(evtHeadIds.size());
        Set<Long> failedEvtHeadIds = new HashSet<>(4);
        // A header whose id is missing from every saved collection counts as failed at the line
        // stage.
        for (EvtHeadInfo evtHeadInfo : buildEvtContext.getEvtHeadInfoMap().values()) {
            if (evtHeadIds.contains(evtHeadInfo.getEvtHeadId())) {
                evtHeadInfoList.add(evtHeadInfo);
            } else {
                failedEvtHeadIds.add(evtHeadInfo.getEvtHeadId());
            }
        }
        // 事件行阶段失败的事件头, 其单据记为生成事件失败
        BuildEvtDataUtil.saveFailBillsByEvtIds(fahJobContext.getRequestId(), eventGenerateParam.getDisResEvtTaskParam(),
                failedEvtHeadIds, BillDataProcessErrorCategoryEnum.EVT_HAS_FAILED);
        // Only headers whose lines were saved are passed on, so entries are never built from
        // failed events.
        FahBuildEvtAndXlaJobHelper.buildXla(fahJobContext, eventGenerateParam.getDisResEvtTaskParam(), eventGenOprEnum, evtHeadIds, evtHeadInfoList);
    }
}
