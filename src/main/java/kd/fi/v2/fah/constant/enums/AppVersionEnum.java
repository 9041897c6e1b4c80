/*
 * App versions; the code is the appversion value saved on external data models and the data
 * version of migration packages. getCurrentLastVersion gives the one with the highest code.
 */
package kd.fi.v2.fah.constant.enums;

/**
 * 应用版本; code 为外部数据模型 appversion 字段保存的值, 也是迁移包中的数据版本
 */
public enum AppVersionEnum {
    /**
     * 旧版应用
     */
    OLD_APP(0),
    /**
     * 新版应用
     */
    NEW_APP(1),
    ;

    private final int code;

    AppVersionEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * 当前最新的应用版本(编码最大者)
     */
    public static AppVersionEnum getCurrentLastVersion() {
        AppVersionEnum last = OLD_APP;
        for (AppVersionEnum item : values()) {
            if (item.code > last.code) {
                last = item;
            }
        }
        return last;
    }
}
