/*
 * How event, entry and voucher numbers are generated: in sequence under a per-period lock, or
 * simply from the generated long id without a lock. Lookup by name falls back to a given default.
 */
package kd.fi.v2.fah.constant.enums.xla;

/**
 * 事件、分录、凭证编号的生成方式
 */
public enum FahEvtAndXlaNumGenModeEnum {
    /**
     * 按期间加锁顺序编号
     */
    SEQUENCE,
    /**
     * 直接使用生成的长整型ID作为编号, 不加锁
     */
    SIMPLE,
    ;

    /**
     * 按名称(不区分大小写)查找, 空值或未知名称得到 defaultMode
     */
    public static FahEvtAndXlaNumGenModeEnum getEnum(String name, FahEvtAndXlaNumGenModeEnum defaultMode) {
        if (name != null) {
            for (FahEvtAndXlaNumGenModeEnum item : values()) {
                if (item.name().equalsIgnoreCase(name.trim())) {
                    return item;
                }
            }
        }
        return defaultMode;
    }
}
