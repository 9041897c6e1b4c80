/*
 * The multiple amounts of an event line, the original amount and preset amounts 1 to 4. The code
 * is the suffix of the amount and currency field names, and idx the place in the amount array.
 */
package kd.fi.v2.fah.constant.enums;

/**
 * 事件行的多金额: 原币金额及预置金额1..4.
 * <p>
 * code 为金额、币别字段名的后缀(原币金额无后缀, 如 famount, famount1), idx 为金额数组中的位置.
 */
public enum FahMultiAmountEnum {
    /**
     * 原币金额
     */
    ORIGINAL_AMT("", 0),
    /**
     * 预置金额1(利润中心金额)
     */
    PRESET_AMT_1("1", 1),
    /**
     * 预置金额2
     */
    PRESET_AMT_2("2", 2),
    /**
     * 预置金额3
     */
    PRESET_AMT_3("3", 3),
    /**
     * 预置金额4
     */
    PRESET_AMT_4("4", 4),
    ;

    private final String code;

    private final int idx;

    FahMultiAmountEnum(String code, int idx) {
        this.code = code;
        this.idx = idx;
    }

    public String getCode() {
        return code;
    }

    public int getIdx() {
        return idx;
    }

    /**
     * 所有金额的字段名后缀, 按枚举顺序
     */
    public static String[] getCodes() {
        FahMultiAmountEnum[] values = values();
        String[] codes = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            codes[i] = values[i].code;
        }
        return codes;
    }

    /**
     * 所有金额在金额数组中的位置, 按枚举顺序
     */
    public static int[] getIdxs() {
        FahMultiAmountEnum[] values = values();
        int[] idxs = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            idxs[i] = values[i].idx;
        }
        return idxs;
    }
}
