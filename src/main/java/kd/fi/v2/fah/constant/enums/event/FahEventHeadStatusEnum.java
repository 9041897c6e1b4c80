/*
 * Status of an event header in its current generation stage: temporarily stored (stage done,
 * waiting for the next), success or failure.
 */
package kd.fi.v2.fah.constant.enums.event;

/**
 * 会计事件头在当前生成阶段的状态(t_fah_event_header.fcreatestatus)
 */
public enum FahEventHeadStatusEnum {
    /**
     * 暂存: 当前阶段已完成, 待进入下一阶段
     */
    TEMPORARY_STORAGE("1"),
    /**
     * 成功
     */
    SUCCESS("2"),
    /**
     * 失败
     */
    FAIL("3"),
    ;

    final String status;

    FahEventHeadStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
