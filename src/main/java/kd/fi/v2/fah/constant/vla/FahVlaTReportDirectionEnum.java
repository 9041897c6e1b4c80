/*
 * Sides of the T-shaped report (left, right, both); the value matches the transfer direction of
 * VLA data, and each side has a localized description.
 */
package kd.fi.v2.fah.constant.vla;

import kd.bos.dataentity.resource.ResManager;

/**
 * T形报表方向: 取值与vla数据的流转方向(ftransdirection)一致
 */
public enum FahVlaTReportDirectionEnum {

    LEFT("l"),

    RIGHT("r"),

    LEFT_RIGHT("lr"),
    ;

    private final String value;

    FahVlaTReportDirectionEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getDesc() {
        switch (this) {
            case LEFT:
                return ResManager.loadKDString("左方", "FahVlaTReportDirectionEnum_0", "fi-ai-business");
            case RIGHT:
                return ResManager.loadKDString("右方", "FahVlaTReportDirectionEnum_1", "fi-ai-business");
            default:
                return ResManager.loadKDString("左右方", "FahVlaTReportDirectionEnum_2", "fi-ai-business");
        }
    }
}
