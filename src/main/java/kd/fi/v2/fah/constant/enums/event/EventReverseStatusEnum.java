/*
 * Reverse flag of events and entries: "0" for normal and "1" for a reversing event.
 */
package kd.fi.v2.fah.constant.enums.event;

/**
 * 事件/分录的冲销标识(freversestatus, freverseflag): 0-正常, 1-冲销
 */
public enum EventReverseStatusEnum {
    /**
     * 正常(非冲销)
     */
    DEFAULT("0"),
    /**
     * 冲销事件
     */
    REVERSE_EVENT("1"),
    ;

    final String code;

    EventReverseStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
