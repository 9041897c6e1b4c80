/*
 * Context of a task that pushes vouchers to the general ledger: the batch's interface vouchers,
 * those saved as ledger vouchers and those not to push, the submit result, plugins to run after
 * submit, and whether the whole batch succeeded or its transaction must be rolled back.
 */
package kd.fi.v2.fah.models.context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.LongConsumer;

import kd.bos.entity.operate.result.OperationResult;
import kd.fi.v2.fah.constant.enums.event.EventReverseStatusEnum;
import kd.fi.v2.fah.job.IFahJobContext;
import kd.fi.v2.fah.task.context.BuildVoucherReportInfoContext;

/**
 * 推送总账凭证任务的上下文: 本批的接口凭证、已保存为总账凭证的凭证、不推送总账的凭证, 提交结果,
 * 提交后执行的扩展插件, 以及本批是否全部成功、事务是否需要回滚
 */
public class GLTaskVoucherPushContext implements ITaskVoucherPushContext {

    private final IFahJobContext fahJobContext;

    private final FahVoucherTrackerContext tracker;

    private final BuildVoucherReportInfoContext reportContext;

    /**
     * The constructor never stores null here.
     */
    private final EventReverseStatusEnum reverseStatusEnum;

    /**
     * 本批的接口凭证ID(t_fah_voucher_if)
     */
    private final List<Long> interFaceTableIds = new ArrayList<>(16);

    /**
     * 已保存为总账凭证的凭证ID(与接口凭证ID相同)
     */
    private final Set<Long> hasSaveVoucherIds = new HashSet<>(16);

    /**
     * 不推送总账的接口凭证ID
     */
    private final Set<Long> notPushVoucher = new HashSet<>(8);

    /**
     * Each context has its own processor, created eagerly, so getExtSubmitPluginProcessor never
     * returns null.
     */
    private final ExtSubmitPluginProcessor extSubmitPluginProcessor = new ExtSubmitPluginProcessor();

    /**
     * 提交操作的结果
     */
    private OperationResult opation;

    /**
     * Starts true, so the batch counts as successful until setAllTaskStatus(false) is called.
     */
    private boolean allTaskStatus = true;

    /**
     * Starts false. Only setTransactionNeedRollback changes it.
     */
    private boolean transactionNeedRollback;

    public GLTaskVoucherPushContext(IFahJobContext fahJobContext, FahVoucherTrackerContext tracker,
                                    BuildVoucherReportInfoContext reportContext, EventReverseStatusEnum reverseStatusEnum) {
        this.fahJobContext = fahJobContext;
        this.tracker = tracker;
        this.reportContext = reportContext;
        // A null reverse status is replaced by DEFAULT, so getReverseStatusEnum never returns
        // null.
        this.reverseStatusEnum = reverseStatusEnum == null ? EventReverseStatusEnum.DEFAULT : reverseStatusEnum;
    }

    @Override
    public IFahJobContext getFahJobContext() {
        return fahJobContext;
    }

    @Override
    public FahVoucherTrackerContext getTracker() {
        return tracker;
    }

    @Override
    public BuildVoucherReportInfoContext getReportContext() {
        return reportContext;
    }

    public EventReverseStatusEnum getReverseStatusEnum() {
        return reverseStatusEnum;
    }

    /**
     * Returns the live list rather than a copy, so a caller's additions change this context's
     * state directly. The same holds for the two sets below.
     */
    public List<Long> getInterFaceTableIds() {
        return interFaceTableIds;
    }

    public Set<Long> getHasSaveVoucherIds() {
        return hasSaveVoucherIds;
    }

    public Set<Long> getNotPushVoucher() {
        return notPushVoucher;
    }

    public ExtSubmitPluginProcessor getExtSubmitPluginProcessor() {
        return extSubmitPluginProcessor;
    }

    /**
     * Null until setOpation is called.
     */
    public OperationResult getOpation() {
        return opation;
    }

    public void setOpation(OperationResult opation) {
        this.opation = opation;
    }

    public boolean isAllTaskStatus() {
        return allTaskStatus;
    }

    public void setAllTaskStatus(boolean allTaskStatus) {
        this.allTaskStatus = allTaskStatus;
    }

    public boolean isTransactionNeedRollback() {
        return transactionNeedRollback;
    }

    public void setTransactionNeedRollback(boolean transactionNeedRollback) {
        this.transactionNeedRollback = transactionNeedRollback;
    }

    /**
     * 凭证提交后执行的扩展插件, 按注册顺序执行, 参数为请求ID
     */
    public static class ExtSubmitPluginProcessor {

        /**
         * An ArrayList keeps insertion order, so plugins run in the order added, and a plugin
         * added twice runs twice.
         */
        private final List<LongConsumer> plugins = new ArrayList<>(2);

        public void addPlugin(LongConsumer plugin) {
            plugins.add(plugin);
        }

        /**
         * Each plugin receives the same request id. An exception thrown by one plugin leaves the
         * ones after it unrun.
         */
        public void executePlugins(long requestId) {
            for (LongConsumer plugin : plugins) {
                plugin.accept(requestId);
            }
        }
    }
}
