/*
 * Where a CDC request task comes from: triggered after accounting events are processed, or by hand.
 */
package kd.fi.vla.fah.constant.enums.request;

/**
 * CDC请求任务的来源(t_fah_cdc_request_task.frequestsource)
 */
public enum CDCRequestSourceTypeEnum {
    /**
     * 核算事件处理完成后触发
     */
    From_Acct_Event("1"),
    /**
     * 手动触发
     */
    Manual_Trigger("2"),
    ;

    final String code;

    CDCRequestSourceTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
