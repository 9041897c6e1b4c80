/*
 * Event status of a bill, a preset base data whose id the bill's event status field holds. Lookup
 * by id falls back to NEW for a missing or unknown id.
 */
package kd.fi.v2.fah.constant.enums.event;

/**
 * 单据事件状态(预置基础资料); 单据上的事件状态字段保存其ID
 */
public enum FahBillEvtStatusBaseDataEnum {
    /**
     * 未生成
     */
    NEW(1L),
    /**
     * 处理中
     */
    PROCESS(2L),
    /**
     * 事件暂存
     */
    TEMPORARY(3L),
    /**
     * 事件正式
     */
    FINAL(4L),
    /**
     * 生成失败
     */
    FAIL(5L),
    /**
     * 无需生成(搁置)
     */
    SHELF(6L),
    /**
     * 已生成凭证
     */
    VOUCHER(7L),
    /**
     * 借贷相等, 无需生成凭证
     */
    EQUAL_CR_OR_DR(8L),
    /**
     * 凭证已删除(冲销)
     */
    CROSS(9L),
    /**
     * 已反冲
     */
    REVERSED(10L),
    ;

    private final long id;

    FahBillEvtStatusBaseDataEnum(long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    /**
     * 按ID查找; 空值或未知ID得到 NEW
     */
    public static FahBillEvtStatusBaseDataEnum byId(Long id) {
        if (id != null) {
            for (FahBillEvtStatusBaseDataEnum item : values()) {
                if (item.id == id) {
                    return item;
                }
            }
        }
        return NEW;
    }
}
