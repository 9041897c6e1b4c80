/*
 * Columns written to the event header table; declaration order is the column position in the
 * insert buffer.
 */
package kd.fi.v2.fah.constant.enums.event;

/**
 * 事件头(t_fah_event_header)写入的字段; 顺序即插入缓冲区中的列位置(ordinal)
 */
public enum FahEventHeadField {
    /**
     * Each constant's ordinal is its column index in the insert buffer, starting with FID at 0.
     * Inserting, removing or reordering a constant shifts every later column, and row values must
     * then be filled in the new order.
     */
    FID("fid"),
    FNUMBER("fnumber"),
    FORGID("forgid"),
    FSRC_SYSTYPE("fsrc_systype"),
    FSRC_SYSID("fsrc_sysid"),
    FSRC_BILLTYPE("fsrc_billtype"),
    FSRC_BILLNO("fsrc_billno"),
    FSRC_BILLID("fsrc_billid"),
    FSOURCEENTRY("fsourceentry"),
    FSOURCEENTRYID("fsourceentryid"),
    FEVTCLASSID("fevtclassid"),
    FEVTTYPEID("fevttypeid"),
    FBIZDATE("fbizdate"),
    FBOOKEDDATE("fbookeddate"),
    FRULEID("fruleid"),
    FRULEVERSION("fruleversion"),
    FDISPATCHID("fdispatchid"),
    FDISPATCHVERSION("fdispatchversion"),
    FEVTLINECNT("fevtlinecnt"),
    FCREATESTAGE("fcreatestage"),
    FCREATESTATUS("fcreatestatus"),
    FNEEDACCT("fneedacct"),
    FBIZDATASTATUS("fbizdatastatus"),
    FISPREVIEW("fispreview"),
    FRELATEID("frelateid"),
    FREVERSESTATUS("freversestatus"),
    FCREATETIME("fcreatetime"),
    FMODIFYTIME("fmodifytime"),
    FCREATORID("fcreatorid"),
    FMODIFIERID("fmodifierid"),
    FREQUESTID("frequestid"),
    FPARTITIONGRPCODE("fpartitiongrpcode"),
    /**
     * 数据状态, 新行为有效("4")
     */
    FSTATUS("fstatus"),
    /**
     * Appending a new column just above this semicolon leaves every existing ordinal unchanged.
     */
    ;

    private final String fieldName;

    FahEventHeadField(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    /**
     * 全部字段名, 按列位置
     */
    public static String[] getFieldNames() {
        // Copying in values() order puts the column with ordinal i at names[i]; for example,
        // names[0] is "fid" and names[32] is "fstatus", giving 33 names.
        FahEventHeadField[] values = values();
        String[] names = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            names[i] = values[i].fieldName;
        }
        // A fresh array is returned on each call, so callers may change it freely.
        return names;
    }
}
