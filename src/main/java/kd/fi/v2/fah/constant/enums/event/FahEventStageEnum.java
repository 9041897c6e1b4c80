/*
 * Generation stages of an event header: event head, event lines, subledger entries, GL voucher.
 */
package kd.fi.v2.fah.constant.enums.event;

/**
 * 会计事件头的生成阶段(t_fah_event_header.fcreatestage)
 */
public enum FahEventStageEnum {
    /**
     * 生成事件头
     */
    CREATING_EVENT_HEAD("0"),
    /**
     * 生成事件行
     */
    CREATING_EVENT_LINE("1"),
    /**
     * 生成分录(子分类账)
     */
    CREATING_SL("2"),
    /**
     * 生成总账凭证
     */
    CREATING_GL("3"),
    ;

    final String stage;

    FahEventStageEnum(String stage) {
        this.stage = stage;
    }

    public String getStage() {
        return stage;
    }
}
