/*
 * The types of CDC request tasks: capturing the event records to sync, or the main data sync task
 * of a database scheme.
 */
package kd.fi.vla.fah.constant.enums.request;

/**
 * CDC请求任务的类型(t_fah_cdc_request_task.ftasktype)
 */
public enum CDCRequestTaskTypeEnum {
    /**
     * 捕获需要同步的事件记录, 生成模板方案的CDC分组任务
     */
    Capture_Need_Sync_Event_Record_Task("1"),
    /**
     * 数据库体系的CDC数据同步主任务
     */
    CDC_Data_Sync_Main_Task("2"),
    ;

    final String code;

    CDCRequestTaskTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
