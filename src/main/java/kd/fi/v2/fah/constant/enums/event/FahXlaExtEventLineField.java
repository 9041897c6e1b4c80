/*
 * Event line fields read when entries are built; declaration order is the position in the event
 * line data array. It also maps a rule line's amount position to the amount and currency slots.
 */
package kd.fi.v2.fah.constant.enums.event;

/**
 * 生成分录时读取的事件行字段; 顺序即事件行数据数组中的位置:
 * 0 源单分录, 1 行规则, 2/3 原币金额与币别, 4 事件行, 5 分录类型, 6 源分录,
 * 7~14 为多金额1~4 的金额与币别
 */
public enum FahXlaExtEventLineField {
    FSRCBILLENTRYID("fsrcbillentryid"),
    FSRCLINERULEID("fsrclineruleid"),
    FAMOUNT("famount"),
    FCURRENCYID("fcurrencyid"),
    FENTRYID("fentryid"),
    FLINETYPEID("flinetypeid"),
    FSOURCEENTRY("fsourceentry"),
    FAMOUNT1("famount1"),
    FCURRENCYID1("fcurrencyid1"),
    FAMOUNT2("famount2"),
    FCURRENCYID2("fcurrencyid2"),
    FAMOUNT3("famount3"),
    FCURRENCYID3("fcurrencyid3"),
    FAMOUNT4("famount4"),
    FCURRENCYID4("fcurrencyid4"),
    ;

    final String itemKey;

    FahXlaExtEventLineField(String itemKey) {
        this.itemKey = itemKey;
    }

    public String getItemKey() {
        return itemKey;
    }

    /**
     * 规则行金额位置对应的金额在事件行数据中的位置: 空或 "0" 为原币金额, "1"~"4" 为多金额1~4
     */
    public static int getAmtIdxByAmtPos(String amtFldPos) {
        switch (amtFldPos == null ? "" : amtFldPos.trim()) {
            case "1":
                return FAMOUNT1.ordinal();
            case "2":
                return FAMOUNT2.ordinal();
            case "3":
                return FAMOUNT3.ordinal();
            case "4":
                return FAMOUNT4.ordinal();
            default:
                return FAMOUNT.ordinal();
        }
    }

    /**
     * 与 getAmtIdxByAmtPos 对应的币别位置(紧随金额之后)
     */
    public static int getCurrencyIdxByAmtPos(String amtFldPos) {
        return getAmtIdxByAmtPos(amtFldPos) + 1;
    }
}
