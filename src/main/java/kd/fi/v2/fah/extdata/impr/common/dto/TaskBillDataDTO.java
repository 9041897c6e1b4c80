/*
 * Plain holder for one row linking a request task, its task batch and a batch entry with its
 * source bill id, filled by the request task DAO queries.
 */
package kd.fi.v2.fah.extdata.impr.common.dto;

/**
 * 任务-单据数据
 */
public class TaskBillDataDTO {

	private Long entryId;// 请求任务单据明细id

	private Long srcBillId;// 请求任务单据id
	private Long taskId;// 请求任务id

	/**
	 * The column behind this depends on the query: fcdcstatus when looked up by task id, fstatus
	 * when looked up by source bill id.
	 */
	private String status;// 请求任务状态

	private Long taskBatchId;// 任务批次id
	/**
	 * Filled from ftasktype when looked up by task id but from fsrcreOpr when looked up by source
	 * bill id.
	 */
	private String taskType;// 请求任务类型

	public Long getSrcBillId() {
		return srcBillId;
	}

	public void setSrcBillId(Long srcBillId) {
		this.srcBillId = srcBillId;
	}

	public Long getTaskId() {
		return taskId;
	}

	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}

	public Long getTaskBatchId() {
		return taskBatchId;
	}

	public void setTaskBatchId(Long taskBatchId) {
		this.taskBatchId = taskBatchId;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public Long getEntryId() {
		return entryId;
	}

	public void setEntryId(Long entryId) {
		this.entryId = entryId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
