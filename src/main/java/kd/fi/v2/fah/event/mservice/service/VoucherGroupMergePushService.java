/*
 * Merges the accounting entries of one request into interface vouchers and then pushes them to the
 * general ledger, in one call. When reversing events, an optional step then handles the reversal
 * entry tracker records.
 */
package kd.fi.v2.fah.event.mservice.service;

import java.util.Collections;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.v2.fah.constant.enums.event.EventReverseStatusEnum;
import kd.fi.v2.fah.job.IFahJobContext;
import kd.fi.v2.fah.task.FahDataProcessTaskFactory;
import kd.fi.v2.fah.task.params.input.PushToGLSubTaskInputParam;
import kd.fi.v2.fah.task.params.input.XLAMergeToVoucherSubTaskInputParam;
import kd.fi.v2.fah.task.subtask.voucher.PushVoucherSubTask;
import kd.fi.v2.fah.task.subtask.voucher.XLAMergeToVoucherSubTask;

/**
 * 一个请求的会计分录合并生成凭证并推送总账, 在一次调用中依次完成: 先合并生成接口凭证, 再推送总账;
 * 冲销时推送后执行冲销跟踪记录的处理.
 */
public class VoucherGroupMergePushService {

    private static final Log logger = LogFactory.getLog(VoucherGroupMergePushService.class);

    /**
     * This request owns the merged vouchers, and both sub-task parameters carry its id.
     */
    protected final long requestId;

    protected final EventReverseStatusEnum reverseStatus;

    protected final boolean isPreview;

    /**
     * This is null when the object is built through the constructor that takes a job context.
     */
    protected final String reverseWay;

    /**
     * This is null when the object is built through the constructor that takes a reverse way.
     */
    protected final IFahJobContext fahJobContext;

    /**
     * 冲销时, 推送完成后处理冲销分录跟踪记录
     */
    protected Runnable reverseEvtXlaTrackerFunc;

    /**
     * This constructor leaves reverseWay null.
     */
    public VoucherGroupMergePushService(long requestId, EventReverseStatusEnum reverseStatus, boolean isPreview, IFahJobContext fahJobContext) {
        this(requestId, reverseStatus, isPreview, null, fahJobContext);
    }

    /**
     * This constructor leaves the job context null.
     */
    public VoucherGroupMergePushService(long requestId, EventReverseStatusEnum reverseStatus, boolean isPreview, String reverseWay) {
        this(requestId, reverseStatus, isPreview, reverseWay, null);
    }

    protected VoucherGroupMergePushService(long requestId, EventReverseStatusEnum reverseStatus, boolean isPreview,
                                           String reverseWay, IFahJobContext fahJobContext) {
        this.requestId = requestId;
        this.reverseStatus = reverseStatus;
        this.isPreview = isPreview;
        this.reverseWay = reverseWay;
        this.fahJobContext = fahJobContext;
    }

    /**
     * Only the current request's entries are merged, because the need-merge task ids hold just
     * this one request id.
     */
    public void doExecute() {
        XLAMergeToVoucherSubTaskInputParam mergeParam = new XLAMergeToVoucherSubTaskInputParam();
        mergeParam.setRequestId(requestId);
        mergeParam.setNeedMergeRequestTaskIds(Collections.singletonList(requestId));
        mergeParam.setPreviewMode(isPreview);
        mergeParam.setReverseStatus(reverseStatus);
        mergeParam.setReverseWay(reverseWay);
        mergeAndPush(mergeParam);
    }

    /**
     * 合并生成接口凭证, 再推送总账
     */
    protected void mergeAndPush(XLAMergeToVoucherSubTaskInputParam mergeParam) {
        // The push parameter is derived from the merge parameter and then given the same request,
        // preview and reverse settings, so both sub-tasks work on the same request in the same
        // mode.
        PushToGLSubTaskInputParam pushParam = new PushToGLSubTaskInputParam(mergeParam);
        pushParam.setRequestId(requestId);
        pushParam.setPreviewMode(isPreview);
        pushParam.setReverseStatus(reverseStatus);
        pushParam.setReverseWay(reverseWay);
        try {
            // Merging runs to completion before the push task is even built. If merging throws,
            // nothing is pushed.
            XLAMergeToVoucherSubTask mergeTask = (XLAMergeToVoucherSubTask) FahDataProcessTaskFactory.getInstance().buildTaskInstance(mergeParam);
            logger.info("VoucherGroupMergePushService merge, requestId: {}, result: {}", requestId, mergeTask.doTaskJob());
            PushVoucherSubTask pushTask = (PushVoucherSubTask) FahDataProcessTaskFactory.getInstance().buildTaskInstance(pushParam);
            logger.info("VoucherGroupMergePushService push, requestId: {}, result: {}", requestId, pushTask.doTaskJob());
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        // The tracker step runs only after both sub-tasks have finished, only when reversing
        // events, and only if a function was set beforehand.
        if (reverseStatus == EventReverseStatusEnum.REVERSE_EVENT && reverseEvtXlaTrackerFunc != null) {
            reverseEvtXlaTrackerFunc.run();
        }
    }

    /**
     * This must be called before doExecute for the tracker step to run.
     */
    public void setReverseEvtXlaTrackerFunc(Runnable reverseEvtXlaTrackerFunc) {
        this.reverseEvtXlaTrackerFunc = reverseEvtXlaTrackerFunc;
    }
}
