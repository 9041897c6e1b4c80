/*
 * Base of voucher push services: doAction handles a batch of saved vouchers and pollingTask follows
 * up on push tasks; log lines also go to the job's task log when there is one.
 */
package kd.fi.v2.fah.voucherprocess.service;

import kd.bos.logging.Log;
import kd.fi.v2.fah.log.FahBgTaskLogger;
import kd.fi.v2.fah.models.context.ITaskVoucherPushContext;

/**
 * 凭证推送服务的基类: doAction 处理一批已保存的凭证, pollingTask 轮询推送任务的后续状态
 */
public abstract class AbstractVoucherDataPushService {

    public abstract void doAction(ITaskVoucherPushContext context);

    public abstract void pollingTask(ITaskVoucherPushContext context);

    /**
     * 记录日志, 并写入所属作业的任务日志明细
     */
    protected void addLogDetail(String msg, Log logger, ITaskVoucherPushContext context) {
        logger.info(msg);
        if (context.getFahJobContext() != null) {
            FahBgTaskLogger taskLogger = context.getFahJobContext().getFahBgTaskLogger();
            if (taskLogger != null) {
                taskLogger.addDetailEntry(msg);
            }
        }
    }
}
