/*
 * Paging states of a business event: still being sent in pages ("0") or committed with its data
 * complete ("1"). The status is the value kept in the event's paging field.
 */
package kd.fi.ai.enums;

/**
 * 业务事件(ai_event)的分页传输状态; status 为事件 paging 字段保存的值
 */
public enum EventPagingEnum {
    /**
     * 分页传输中, 事件数据尚未传完
     */
    PAGING("0"),
    /**
     * 已提交, 事件数据完整
     */
    COMMIT("1"),
    ;

    private final String status;

    EventPagingEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
