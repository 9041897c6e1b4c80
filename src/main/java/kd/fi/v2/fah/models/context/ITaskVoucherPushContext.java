/*
 * Context of a voucher push task: the job it belongs to, the voucher tracker and the error report.
 * Deserializes to GLTaskVoucherPushContext.
 */
package kd.fi.v2.fah.models.context;

import com.alibaba.fastjson.annotation.JSONType;

import kd.fi.v2.fah.job.IFahJobContext;
import kd.fi.v2.fah.task.context.BuildVoucherReportInfoContext;

/**
 * 推送凭证任务的上下文: 所属作业、凭证跟踪信息及出错报告
 */
@JSONType(mappingTo = GLTaskVoucherPushContext.class)
public interface ITaskVoucherPushContext {

    IFahJobContext getFahJobContext();

    FahVoucherTrackerContext getTracker();

    BuildVoucherReportInfoContext getReportContext();
}
