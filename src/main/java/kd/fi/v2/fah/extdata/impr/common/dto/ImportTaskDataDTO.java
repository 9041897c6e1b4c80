/*
 * An import request task: its id, its task type and its batches, each batch id mapped to the ids of
 * its source bills.
 */
package kd.fi.v2.fah.extdata.impr.common.dto;

import java.util.List;
import java.util.Map;

/**
 * 导入任务: 请求任务id、任务类型及其批次(批次id -> 源单据id)
 */
public class ImportTaskDataDTO {

    private Long id;// 请求任务id

    private String taskType;// 请求任务类型

    private Map<Long, List<Long>> batchInfo;// 批次id -> 源单据id

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public Map<Long, List<Long>> getBatchInfo() {
        return batchInfo;
    }

    public void setBatchInfo(Map<Long, List<Long>> batchInfo) {
        this.batchInfo = batchInfo;
    }
}
