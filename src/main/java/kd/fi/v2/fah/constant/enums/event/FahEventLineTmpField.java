/*
 * Columns written to the event line temporary table; declaration order is the column position in
 * the insert buffer. Line status "2" means success and "3" failure, with fmsg holding the message.
 */
package kd.fi.v2.fah.constant.enums.event;

/**
 * 事件行临时表(t_fah_event_line_tmp)写入的字段; 顺序即插入缓冲区中的列位置(ordinal).
 * 行状态 flinestatus: "2" 成功, "3" 失败; fmsg 为行的处理信息.
 */
public enum FahEventLineTmpField {
    FENTRYID("fentryid"),
    FID("fid"),
    FSEQ("fseq"),
    FLINETYPEID("flinetypeid"),
    FSOURCEENTRY("fsourceentry"),
    FSRCBILLENTRYID("fsrcbillentryid"),
    FSRCLINERULEID("fsrclineruleid"),
    FAMOUNT("famount"),
    FCURRENCYID("fcurrencyid"),
    FAMOUNT1("famount1"),
    FCURRENCYID1("fcurrencyid1"),
    FAMOUNT2("famount2"),
    FCURRENCYID2("fcurrencyid2"),
    FAMOUNT3("famount3"),
    FCURRENCYID3("fcurrencyid3"),
    FAMOUNT4("famount4"),
    FCURRENCYID4("fcurrencyid4"),
    FLINESTATUS("flinestatus"),
    FMSG("fmsg"),
    ;

    private final String fieldName;

    FahEventLineTmpField(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    /**
     * 全部字段名, 按列位置
     */
    public static String[] getFieldNames() {
        FahEventLineTmpField[] values = values();
        String[] names = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            names[i] = values[i].fieldName;
        }
        return names;
    }
}
