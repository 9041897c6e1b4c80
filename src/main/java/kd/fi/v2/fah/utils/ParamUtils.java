/*
 * System parameters for accounting events: the enabled preset amount positions, read from
 * fah.evt.multiamount.pos as a comma-separated list, or all preset amounts when it is not set.
 */
package kd.fi.v2.fah.utils;

import kd.fi.ai.util.SysParamConfig;
import kd.fi.v2.fah.constant.enums.FahMultiAmountEnum;

/**
 * 会计事件相关的系统参数
 */
public class ParamUtils {

    /**
     * 启用的多金额位置参数, 逗号分隔的预置金额位置(1..4), 如 "1,2"
     */
    public static final String MULTI_AMOUNT_POS = "fah.evt.multiamount.pos";

    private ParamUtils() {
    }

    /**
     * 启用的预置金额位置(FahMultiAmountEnum 的 idx); 未配置时为全部预置金额
     */
    public static int[] getMultiAmountPos() {
        String value = SysParamConfig.get(MULTI_AMOUNT_POS, null);
        if (null == value) {
            FahMultiAmountEnum[] values = FahMultiAmountEnum.values();
            int[] pos = new int[values.length - 1];
            for (int i = 1; i < values.length; i++) {
                pos[i - 1] = values[i].getIdx();
            }
            return pos;
        }
        String[] items = value.split(",");
        int[] pos = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            pos[i] = Integer.parseInt(items[i].trim());
        }
        return pos;
    }
}
