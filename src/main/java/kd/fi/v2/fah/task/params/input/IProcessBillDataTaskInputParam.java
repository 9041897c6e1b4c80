/*
 * The input of a bill data process task: request id, batch number, source ids, bill type, preview
 * and reversal settings, task group, owning background task type, and the task class that the task
 * factory creates for it.
 */
package kd.fi.v2.fah.task.params.input;

import java.util.Collection;

import kd.fi.v2.fah.constant.enums.event.EventReverseStatusEnum;
import kd.fi.v2.fah.constant.enums.task.BackgroundTaskTypeEnum;
import kd.fi.v2.fah.task.enums.FahTaskGrpTypeEnum;

/**
 * 单据数据处理任务的输入参数
 */
public interface IProcessBillDataTaskInputParam {

    long getRequestId();

    void setRequestId(long requestId);

    /**
     * 任务批次号
     */
    int getBatchSeqNo();

    /**
     * 任务处理的源数据ID
     */
    Collection<Long> getSrcIds();

    String getBillType();

    boolean isPreviewMode();

    void setPreviewMode(boolean previewMode);

    EventReverseStatusEnum getReverseStatus();

    void setReverseStatus(EventReverseStatusEnum reverseStatus);

    /**
     * 冲销方式, 非冲销任务为空
     */
    String getReverseWay();

    void setReverseWay(String reverseWay);

    FahTaskGrpTypeEnum getTaskGrpType();

    BackgroundTaskTypeEnum getOwnerTaskType();

    /**
     * 参数驱动的任务类, 由任务工厂创建
     */
    Class getBindTaskClassType();
}
