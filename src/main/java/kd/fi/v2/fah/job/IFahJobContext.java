/*
 * Context of an accounting element generation job that the services of the job share: the request,
 * the source operations, the preview flag, the task logger, a partition group counter and whether
 * bill status write-back is taken care of by this job. Deserializes to FahJobContext.
 */
package kd.fi.v2.fah.job;

import java.util.concurrent.atomic.AtomicInteger;

import com.alibaba.fastjson.annotation.JSONType;

import kd.fi.v2.fah.log.FahBgTaskLogger;

/**
 * 会计要素生成作业的上下文: 请求任务、来源操作、预览标识及作业日志, 由作业中的各服务共享
 */
@JSONType(mappingTo = FahJobContext.class)
public interface IFahJobContext {

    Long getRequestId();

    boolean isPreview();

    FahBgTaskLogger getFahBgTaskLogger();

    /**
     * 触发生成的来源操作
     */
    String getSrcOpr();

    /**
     * 触发生成的来源反操作
     */
    String getSrcReOpr();

    /**
     * 事件分区组号的发号器, 同一作业内共享
     */
    AtomicInteger getPartitionGrpCode();

    /**
     * 大分录的行数阈值
     */
    int getBigEntrySizeConfig();

    boolean isWriteBackTaskUsing();

    /**
     * 标记单据状态回写已由当前作业负责
     */
    void setWriteBackTaskUsing(boolean writeBackTaskUsing);
}
