/*
 * Handles one voucher batch for preview. It reads the distinct voucher IDs from the batch, returns
 * them as the task result and saves the links between those vouchers and their event trackers. The
 * shared component pack and the step timer are set up in init, which runs from both constructors
 * before any job work. Success or failure is reported to the step timer before the task returns or
 * throws.
 */
package kd.fi.v2.fah.task.subtask.voucher;

import java.util.Collection;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.v2.fah.autogen.dtos.voucher.GlVoucherDTOs;
import kd.fi.v2.fah.autogen.enums.voucher.GlVoucherEnum;
import kd.fi.v2.fah.cache.task.FahTaskShareCacheFactory;
import kd.fi.v2.fah.constant.enums.event.EventReverseStatusEnum;
import kd.fi.v2.fah.dao.engine.vch.FahEvtTrackerDaoImpl;
import kd.fi.v2.fah.exception.FahServiceException;
import kd.fi.v2.fah.services.vch.FahPushVoucherServiceImpl;
import kd.fi.v2.fah.task.common.AbstractCommonDataWorkTask;
import kd.fi.v2.fah.task.params.input.PushVoucherSingleBatchTaskInputParam;
import kd.fi.v2.fah.task.result.FahSimpleTaskResult;
import kd.fi.v2.fah.utils.timemeter.FahSingleStepTimeCostMeter;
import kd.fi.v2.fah.utils.timemeter.SingleStepTimeCostMeter;

public class PreviewSingleBatchTask extends AbstractCommonDataWorkTask<PushVoucherSingleBatchTaskInputParam> {
    private static final Log logger = LogFactory.getLog(PreviewSingleBatchTask.class);
    /**
     * Looked up per request in init; its taskLogger also receives the step timer's output.
     */
    private FahTaskShareCacheFactory.FahTaskShareComponentPack taskShareComponentPack;
    private SingleStepTimeCostMeter stepMeter;

    public PreviewSingleBatchTask(PushVoucherSingleBatchTaskInputParam taskInputParam) {
        super(taskInputParam);
        init();
    }

    public PreviewSingleBatchTask(PushVoucherSingleBatchTaskInputParam taskInputParam, FahTaskShareCacheFactory.FahTaskShareComponentPack taskShareComponentPack) {
        super(taskInputParam);
        init();
    }

    /**
     * 初始化 每个具体的单任务自行实现
     */
    @Override
    protected void init() {
        // The lookup uses the request ID together with whether the input's reverse status is
        // REVERSE_EVENT.
        taskShareComponentPack =   FahTaskShareCacheFactory.getInstance()
                .getTaskShareComponentPack(inputParam.getRequestId(), inputParam.getReverseStatus() == EventReverseStatusEnum.REVERSE_EVENT);
        // Must follow the pack lookup, because the meter is given the pack's taskLogger.
        stepMeter = new FahSingleStepTimeCostMeter(inputParam.getRequestId(), "PushVoucherSingleBatchTask", logger, taskShareComponentPack.taskLogger);
    }

    @Override
    public FahSimpleTaskResult doTaskJob() throws Exception {
        // 收集本批次凭证ID，并保存凭证与事件追踪关系
        long requestId = inputParam.getRequestId();
        GlVoucherDTOs voucherDTOs = inputParam.getVoucherDTOs();
        int pushGrpSeq = inputParam.getBatchSeqNo();
        FahSimpleTaskResult<Collection<Long>> mergeResult = new FahSimpleTaskResult<>(requestId, this, inputParam);
        //Fixed Values of SubTasks StatisticsInfo changes to : totalQty is 1; totalEndQty: 3;
        mergeResult.resetTaskStatistic(1,3);
        String stageName = null;
        try {
            // Distinct values of the Id column, so a voucher spread over several rows appears
            // once; the same set is both the result and the input to the tracker save.
            Set<Long> vchIds = voucherDTOs.getColumnAllDistinctValues(GlVoucherEnum.Id.getDBFieldIndex());
            mergeResult.setResult(vchIds);
            // Links are saved with source record ID filtering, and the step is marked completed
            // only after this call returns.
            FahEvtTrackerDaoImpl.getInstance().save_VchToEvtTracker_ByGrpIds(requestId, vchIds, true, false, FahPushVoucherServiceImpl.FilterIDFieldTypeEnum.SrcRecId);

            stepMeter.stepCompleted();
            return mergeResult;
        } catch (Exception ex) {
            ex.printStackTrace();
            // The request ID and batch sequence number identify the failed batch; the original
            // exception is kept as the cause of the wrapped FahServiceException.
            String msg = String.format("PushOneToOneVoucherSingleBatchTask: Error on [%s] Request=%d, Batch:%d", stageName, requestId,pushGrpSeq);
            msg +=" -> "+ex.getLocalizedMessage();
            logger.error(msg ,ex);
            stepMeter.stepFailed(ex);
            throw new FahServiceException(msg, ex);
        }
    }
}
