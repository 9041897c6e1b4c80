/*
 * Submits the already saved general-ledger vouchers of one push task and, on failure, deletes them
 * and writes the errors back. doAction first reports source records whose vouchers were never
 * saved. It then runs submission, tracker creation and submit plugins in a new transaction. An
 * exception, or a rollback flag set by a failed delete, triggers a second transaction that deletes
 * every saved voucher. operationAndVoucherDeal deletes failed vouchers and writes messages to
 * t_fah_voucher_if. When a failed voucher came from merged or multi-voucher sources, it also
 * deletes the successful ones so the batch fails as a whole.
 */
package kd.fi.v2.fah.voucherprocess.service.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.ExceptionUtils;
import kd.fi.bd.util.DebugTrace;
import kd.fi.v2.fah.OperateOptionUtils;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.event.EventReverseStatusEnum;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.dao.engine.rules.FahGroupMergeDataDao;
import kd.fi.v2.fah.models.context.GLTaskVoucherPushContext;
import kd.fi.v2.fah.models.context.ITaskVoucherPushContext;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.v2.fah.voucherprocess.service.AbstractVoucherDataPushService;
import kd.fi.v2.fah.voucherprocess.util.VoucherDataProcessUtil;

/**
 * 提交已保存的总账凭证，失败时删除凭证并回写错误信息
 */
public class GLPushVoucherDataService extends AbstractVoucherDataPushService {

    private static final Log logger = LogFactory.getLog(GLPushVoucherDataService.class);

    @Override
    public void doAction(final ITaskVoucherPushContext context) {
        // Only the GL context is handled; any other ITaskVoucherPushContext type fails this cast.
        GLTaskVoucherPushContext glContext = (GLTaskVoucherPushContext) context;
        Map<Long, Set<Long>> voucherIdMap = glContext.getTracker().getVoucherIdAndXlaIdMap();
        // Nothing saved and nothing deliberately held back means the whole batch failed earlier,
        // so each interface id's source records get an empty error message, and the task is ended
        // and marked failed.
        if (glContext.getHasSaveVoucherIds().isEmpty() && glContext.getNotPushVoucher().isEmpty()) {
            glContext
                .getInterFaceTableIds().forEach(f -> glContext.getReportContext().genBatchErrorMessage(voucherIdMap.get(f), ""));
            glContext.getReportContext().taskToEnd();
            glContext.setAllTaskStatus(false);
            return;
        }
        boolean hasRollBack = false;
        // Ids that were neither saved nor in the not-push set failed before this step, so only
        // they are reported here.
        glContext.getInterFaceTableIds().stream().filter(f -> !glContext.getHasSaveVoucherIds().contains(f) && !glContext.getNotPushVoucher().contains(f))
            .forEach(f -> glContext.getReportContext().genBatchErrorMessage(voucherIdMap.get(f), ""));

        Exception exception = null;
        // requiresNew gives submission its own transaction, so the cleanup below can run after it
        // has fully rolled back.
        try (TXHandle h = TX.requiresNew()) {

            try {
                operationAndVoucherDeal(glContext);
                // 生成trackInfo信息
                VoucherDataProcessUtil.createTrackerInfo(glContext, false);
                glContext.getExtSubmitPluginProcessor().executePlugins(glContext.getFahJobContext().getRequestId());
                // This flag is set by deleteFailVoucher or currBatchVoucherAllError when a delete
                // fails.
                if (glContext.isTransactionNeedRollback()) {
                    h.markRollback();
                    hasRollBack = true;
                }
            } catch (Exception e) {
                // The exception is kept rather than rethrown so that cleanup and taskToEnd still
                // run; it is wrapped and thrown at the end.
                logger.error("--GenMergeGLVoucherDataServiceImpl--Exception: {}", ExceptionUtils.getExceptionStackTraceMessage(e));
                glContext.getReportContext().onTaskErrorEnd();
                h.markRollback();
                hasRollBack = true;
                exception = e;
            }
        }
        // After a rollback the submit has been undone, so every saved voucher is deleted in a
        // separate transaction; a failed delete is only logged and does not replace the original
        // exception.
        if (hasRollBack) {
            try (TXHandle h1 = TX.requiresNew()) {
                try {
                    OperateOption operateOption = OperateOptionUtils.createDeleteVoucherOpt();
                    OperationResult operationResult = OperationServiceHelper.executeOperate("delete",
                        "gl_voucher", glContext.getHasSaveVoucherIds().toArray(), operateOption);
                    logger.info("delete_voucher_after_fail, res: {}", operationResult);
                } catch (Exception e1) {
                    h1.markRollback();
                    logger.info("--GenMergeGLVoucherDataServiceImpl--hasRollBackException: {}",
                        ExceptionUtils.getExceptionStackTraceMessage(e1));
                }
            }
        }
        // Runs on every path past the early return, before any rethrow.
        glContext.getReportContext().taskToEnd();
        if (null != exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Returns at once when nothing was saved; otherwise submits all saved vouchers in one
     * operation and splits on the result. Validation errors mean partial or total failure, handled
     * per voucher. A result with no errors but also no successes fails every voucher with the
     * operation's message.
     */
    private void operationAndVoucherDeal(final GLTaskVoucherPushContext glContext) {

        Set<Long> hasSaveTempVoucherIds = glContext.getHasSaveVoucherIds();
        if (CollectionUtils.isEmpty(hasSaveTempVoucherIds)) return;
        OperateOption option = OperateOptionUtils.createSubmitVoucherOpt();
        // Reversal events pass a flag variable to the submit operation.
        if (glContext.getReverseStatusEnum() == EventReverseStatusEnum.REVERSE_EVENT) {
            option.setVariableValue("fah_reverse_voucher", "true");
        }

        long start = System.currentTimeMillis();
        OperationResult submitResult = OperationServiceHelper
            .executeOperate("submit", "gl_voucher", hasSaveTempVoucherIds.toArray(), option);
        glContext.setOpation(submitResult);
        long end = System.currentTimeMillis();
        // With debug tracing on, the full result is logged; otherwise only the success count is.
        String msg = String.format(
            "buildEventData_GLPushVoucherDataService_operationAndVoucherDeal cost: %d ms, hasSaveTempVoucherIds.size: %d, submitResult: %s",
            end - start, hasSaveTempVoucherIds.size(),
            DebugTrace.enable() ? submitResult : submitResult.getSuccessPkIds().size());
        addLogDetail(msg, logger, glContext);

        List<IOperateInfo> allErrorOrValidateInfo = submitResult.getAllErrorOrValidateInfo();

        if (!allErrorOrValidateInfo.isEmpty()) {
            Map<Long, Set<Long>> voucherIdMap = glContext.getTracker().getVoucherIdAndXlaIdMap();
            List<Object[]> params_error = new ArrayList<>(allErrorOrValidateInfo.size());
            // Copies the saved ids so that removing the successes below leaves only the failed
            // ones, e.g. saved {1,2,3} with successes {2} gives {1,3}.
            List<Object> data_error =
                    glContext.getHasSaveVoucherIds().stream().map(m -> m).collect(Collectors.toList());
            List<Object> successPkIds = submitResult.getSuccessPkIds();
            data_error.removeAll(successPkIds);
            // Failed vouchers are deleted before the checks below decide whether the successful
            // ones must go too.
            deleteFailVoucher(glContext, data_error);
            allErrorOrValidateInfo.forEach(f -> {
                // Infos without a primary key are neither reported nor written back.
                if (f.getPkValue() != null) {
                    Long pk = ObjectConverterFactory.getLong(f.getPkValue());
                    glContext.getReportContext().genBatchErrorMessage(voucherIdMap.get(pk), f.getMessage());
                    // 截断错误信息
                    String errorMsg = StringUtils.substring(f.getMessage(), 0, 1999);
                    params_error.add(new Object[] {errorMsg, ObjectConverterFactory.getLong(f.getPkValue())});
                }
            });
            if (!params_error.isEmpty()) {
                // The interface-table row is matched by fid against the voucher's primary key.
                DB.executeBatch(FAHCommonConstant.FI,
                    "update t_fah_voucher_if set fiserror = '1',ferrormessage = ? where fid = ?", params_error);
            }
            // No voucher succeeded and the failed ones are already deleted, so the task is only
            // marked failed.
            if (submitResult.getSuccessPkIds().isEmpty()) {
                glContext.setAllTaskStatus(false);
                return;
            }
            // A failed voucher built from more than one source record means the batch cannot be
            // partly kept.
            boolean hasMergeMatch =
                data_error.stream().anyMatch(f -> voucherIdMap.get((Long)f).size() > 1);
            // 校验是否为一对一合并
            if (!hasMergeMatch) {
                // If every failed voucher has a single source record, the DAO checks on those
                // source ids decide instead; a false result from either check fails the whole
                // batch.
                Set<Long> xlaIds = new HashSet<>(data_error.size());
                data_error.forEach(f -> xlaIds.addAll(voucherIdMap.get((Long)f)));
                hasMergeMatch = !FahGroupMergeDataDao.queryAndCheckOneToOneMerge(xlaIds);
            }
            // 校验是否为一单对一凭证
            if (!hasMergeMatch) {
                Set<Long> xlaIds = new HashSet<>(data_error.size());
                data_error.forEach(f -> xlaIds.addAll(voucherIdMap.get((Long)f)));
                hasMergeMatch = !FahGroupMergeDataDao.queryAndCheckOneBillToOneVoucher(xlaIds);
            }
            // For a whole-batch failure the successfully submitted vouchers are deleted too and
            // their source records get the summary error, so partial success is kept only when
            // every check above passed.
            if (hasMergeMatch) {
                logger.info("GLPushVoucherDataService:hasMergeMatch:{}", hasMergeMatch);
                glContext.setAllTaskStatus(false);
                currBatchVoucherAllError(glContext, submitResult);
                String error_message = ResManager.loadKDString("提交失败的凭证存在汇总生成，当前批次的单据全部生成凭证失败。", "GLPushVoucherDataService_0", "fi-ai-business");
                submitResult.getSuccessPkIds().forEach(succId-> glContext.getReportContext().genBatchErrorMessage(voucherIdMap.get((Long) succId), error_message));
            }
        } else if (!submitResult.isSuccess() && submitResult.getSuccessPkIds().isEmpty()) {
            // 回写失败的错误信息到中间表
            List<Object[]> params_error = new ArrayList<>(allErrorOrValidateInfo.size());
            // No error infos yet nothing succeeded: every saved voucher is deleted, every tracked
            // source set gets the operation's message, and each saved id's interface row is
            // flagged.
            glContext.setAllTaskStatus(false);
            List<Object> data_error =
                            glContext.getHasSaveVoucherIds().stream().map(m -> m).collect(Collectors.toList());
            deleteFailVoucher(glContext, data_error);
            glContext.getTracker().getVoucherIdAndXlaIdMap().values().forEach(data -> glContext.getReportContext()
                            .genBatchErrorMessage(data, submitResult.getMessage()));
            hasSaveTempVoucherIds.forEach(
                            id -> params_error.add(new Object[] {submitResult.getMessage(), ObjectConverterFactory.getLong(id)}));
            if (!params_error.isEmpty()) {
                DB.executeBatch(FAHCommonConstant.FI,
                    "update t_fah_voucher_if set fiserror = '1',ferrormessage = ? where fid = ?", params_error);
            }
        }
    }

    /**
     * Deletes the given voucher ids with the isFirstOperation variable set; an empty list skips
     * the call. A failed delete only flags the context for rollback, which doAction acts on after
     * the plugins run.
     */
    private void deleteFailVoucher(final GLTaskVoucherPushContext context, final List<Object> data) {
        if (!data.isEmpty()) {
            OperateOption operateOption = OperateOptionUtils.createDeleteVoucherOpt();
            operateOption.setVariableValue("isFirstOperation", "true");
            OperationResult operationResult = OperationServiceHelper.executeOperate("delete", "gl_voucher",
                data.toArray(), operateOption);
            if (!operationResult.isSuccess()) {
                context.setTransactionNeedRollback(true);
                logger.info("delete_voucher_after_fail, deleteFailVoucher res: {}", operationResult);
            }
        }
    }

    /**
     * Deletes the vouchers that did submit, so a batch failed as a whole leaves none behind;
     * failure handling matches deleteFailVoucher.
     */
    private void currBatchVoucherAllError(final GLTaskVoucherPushContext context,
        final OperationResult submitResult) {
        if (!submitResult.getSuccessPkIds().isEmpty()) {
            OperateOption operateOption = OperateOptionUtils.createDeleteVoucherOpt();
            operateOption.setVariableValue("isFirstOperation", "true");
            OperationResult operationResult =
                OperationServiceHelper.executeOperate("delete", "gl_voucher", submitResult.getSuccessPkIds().toArray(), operateOption);
            if (!operationResult.isSuccess()) {
                context.setTransactionNeedRollback(true);
                logger.info("delete_voucher_after_fail, currBatchVoucherAllError res: {}", operationResult);
            }
        }
    }

    @Override
    public void pollingTask(final ITaskVoucherPushContext context) {
        // 默认不处理
    }
}
