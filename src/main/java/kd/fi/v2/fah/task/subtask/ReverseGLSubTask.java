/*
 * Reverses a request's vouchers and then undoes the xla of bills whose push failed. An optimizer
 * switch chooses the path. One path builds a merge subtask and then a push subtask, both flagged
 * REVERSE_EVENT, and runs them in this thread. The other path hands the request to
 * VoucherGroupMergePushService in one call. The rollback step afterwards only touches failed bills
 * of this task's bill type.
 */
package kd.fi.v2.fah.task.subtask;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.logback.LogbackFactory;
import kd.bos.util.CollectionUtils;
import kd.fi.v2.fah.constant.enums.event.EventReverseStatusEnum;
import kd.fi.v2.fah.dao.engine.reverse.ReverseBillDataTaskDaoImpl;
import kd.fi.v2.fah.event.mservice.service.VoucherGroupMergePushService;
import kd.fi.v2.fah.optimizor.FahOptimizeControlPanel;
import kd.fi.v2.fah.task.FahDataProcessTaskFactory;
import kd.fi.v2.fah.task.common.AbstractCommonDataWorkTask;
import kd.fi.v2.fah.task.common.FahTaskGroupCondition;
import kd.fi.v2.fah.task.common.ITaskStatusChangeListener;
import kd.fi.v2.fah.task.params.input.PushToGLSubTaskInputParam;
import kd.fi.v2.fah.task.params.input.XLAMergeToVoucherSubTaskInputParam;
import kd.fi.v2.fah.task.params.input.reverse.ReverseGLSubTaskInputParam;
import kd.fi.v2.fah.task.result.FahSimpleTaskResult;
import kd.fi.v2.fah.task.subtask.voucher.PushVoucherSubTask;
import kd.fi.v2.fah.task.subtask.voucher.XLAMergeToVoucherSubTask;

/**
 *  反冲子任务
 *  反冲分为两步
 *  1. 反冲分录合并推送
 *  2. 回退推送失败单据的xla
 */
public class ReverseGLSubTask extends AbstractCommonDataWorkTask<ReverseGLSubTaskInputParam> {
    private static final Log logger = LogbackFactory.getLog(ReverseGLSubTask.class);

    /**
     * Callback passed on to the merge-push service. Only the service path uses it, and it may be
     * null if it was never set before doTaskJob.
     */
    private Runnable reverseEvtXlaTrackerFunc;

    public ReverseGLSubTask(ReverseGLSubTaskInputParam inputParam, ITaskStatusChangeListener taskStatusChangeListener, FahTaskGroupCondition taskGroupCondition) {
        super(inputParam, taskStatusChangeListener, taskGroupCondition);
    }

    public ReverseGLSubTask(ReverseGLSubTaskInputParam inputParam, ITaskStatusChangeListener taskStatusChangeListener) {
        super(inputParam, taskStatusChangeListener);
    }

    public ReverseGLSubTask(ReverseGLSubTaskInputParam inputParam) {
        super(inputParam);
    }

    @Override
    protected FahSimpleTaskResult doTaskJob() throws Exception {

        // Reverse mode "b" returns at once. It skips merge, push and rollback, and the request id
        // is never set on the result.
        if("b".equals(inputParam.getReverseMode())){
            return (FahSimpleTaskResult) this.taskResult;
        }

        long requestId = this.inputParam.getRequestId();
        ((FahSimpleTaskResult) this.taskResult).setRequestId(requestId);
        String reverseWay = this.inputParam.getReverseWay();

        if(FahOptimizeControlPanel.getNewMergeAndPushServiceType()) {
            XLAMergeToVoucherSubTaskInputParam inputMergeParam = new XLAMergeToVoucherSubTaskInputParam();
            inputMergeParam.setRequestId(requestId);
            // A one-element list limits the merge to this single request.
            inputMergeParam.setNeedMergeRequestTaskIds(Collections.singletonList(requestId));
            inputMergeParam.setPreviewMode(false);
            inputMergeParam.setReverseStatus(EventReverseStatusEnum.REVERSE_EVENT);
            inputMergeParam.setReverseWay(reverseWay);

            // The push parameters are derived from the merge parameters, so they share the request
            // id. Reverse status and reverse way are set on them again as well, so the push does
            // not depend on what the copy carries over.
            PushToGLSubTaskInputParam inputParam_push = new PushToGLSubTaskInputParam(inputMergeParam);
            inputParam_push.setReverseStatus(EventReverseStatusEnum.REVERSE_EVENT);
            inputParam_push.setReverseWay(reverseWay);
            try {
                //合并
                XLAMergeToVoucherSubTask subTask = (XLAMergeToVoucherSubTask) FahDataProcessTaskFactory.getInstance().buildTaskInstance(inputMergeParam);
                subTask.doTaskJob();
                //推送
                PushVoucherSubTask subTask_push = (PushVoucherSubTask) FahDataProcessTaskFactory.getInstance().buildTaskInstance(inputParam_push);
                subTask_push.doTaskJob();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else{
            //合并推送
            VoucherGroupMergePushService mergePushService = new VoucherGroupMergePushService(requestId, EventReverseStatusEnum.REVERSE_EVENT, false,reverseWay);
            mergePushService.setReverseEvtXlaTrackerFunc(this.reverseEvtXlaTrackerFunc);
            mergePushService.doExecute();
        }

        //回退当前单据类型中推送失败单据的xla
        Map<String, Set<Long>> failBillsInfoMap = ReverseBillDataTaskDaoImpl.getFailBillsInfo(requestId);
        Set<Long> failSet = failBillsInfoMap.get(inputParam.getBillType());
        if(CollectionUtils.isNotEmpty(failSet)){
            ReverseBillDataTaskDaoImpl.rebackCurrTaskXla(requestId, inputParam.getBillType(), failSet);
        }
        return (FahSimpleTaskResult) this.taskResult;
    }

    public void setReverseEvtXlaTrackerFunc(Runnable reverseEvtXlaTrackerFunc) {
        this.reverseEvtXlaTrackerFunc = reverseEvtXlaTrackerFunc;
    }

    public Runnable getReverseEvtXlaTrackerFunc() {
        return reverseEvtXlaTrackerFunc;
    }
}
