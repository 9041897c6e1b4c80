/*
 * Columns of the subledger entry header tables; declaration order is the column position in the
 * header insert buffer. Each has its column name and entity property key, and the last three
 * columns exist only in the temporary table.
 */
package kd.fi.v2.fah.constant.enums.xla;

/**
 * 子分类账分录头(t_fah_ae_headers / t_fah_ae_headers_tmp)的字段; 顺序即分录头插入缓冲区中的列位置.
 * 最后三列(fiserror, ferrormessage, fispreview)只在临时表中存在.
 */
public enum FahXLAHeadField {
    /**
     * Each column's position is its declaration index (ordinal), so inserting, removing or
     * reordering a constant shifts every later position in the header insert buffer and in
     * getFieldNames alike.
     */
    FID("fid", "id"),
    FBOOKTYPEID("fbooktypeid", "booktypeid"),
    FBOOKID("fbookid", "bookid"),
    FORGID("forgid", "orgid"),
    FPERIODID("fperiodid", "periodid"),
    FTYPEID("ftypeid", "typeid"),
    FDESCRIPTION("fdescription", "description"),
    FBIZDATE("fbizdate", "bizdate"),
    FBOOKEDDATE("fbookeddate", "bookeddate"),
    FSRC_SYSTYPE("fsrc_systype", "src_systype"),
    FSRC_SYSID("fsrc_sysid", "src_sysid"),
    FSRC_BILLTYPE("fsrc_billtype", "src_billtype"),
    FSRC_BILLID("fsrc_billid", "src_billid"),
    FSRC_BILLNO("fsrc_billno", "src_billno"),
    FATTACHMENTS("fattachments", "attachments"),
    FLOC_DEBITAMT("floc_debitamt", "loc_debitamt"),
    FLOC_CREDITAMT("floc_creditamt", "loc_creditamt"),
    FLOC_CURRENCYID("floc_currencyid", "loc_currencyid"),
    FSRCEVENTID("fsrceventid", "srceventid"),
    FACCTRULEID("facctruleid", "acctruleid"),
    /**
     * Lookups go by the strings, not the constant name: getByFieldNumber finds this entry by
     * "facctruleversion" or "acctruleversion".
     */
    FACCTRULEVERSIONID("facctruleversion", "acctruleversion"),
    FACCTPURPOSEID("facctpurposeid", "acctpurposeid"),
    FACCTPURPOSEVERSION("facctpurposeversion", "acctpurposeversion"),
    FCREATORID("fcreatorid", "creatorid"),
    FCREATETIME("fcreatetime", "createtime"),
    FREQUESTID("frequestid", "requestid"),
    FMERGEGRPKEY("fmergegrpkey", "mergegrpkey"),
    FRELATEID("frelateid", "relateid"),
    FREVERSESTATUS("freversestatus", "reversestatus"),
    FMERGERULEID("fmergeruleid", "mergeruleid"),
    FNUMBER("fnumber", "number"),
    FEXTFIELDS("fextfields", "extfields"),
    /**
     * These three come last, so positions 0 to 31 (FID through FEXTFIELDS) are the same whether a
     * row is laid out for the permanent or the temporary table.
     */
    FISERROR("fiserror", "iserror"),
    FERRORMESSAGE("ferrormessage", "errormessage"),
    FISPREVIEW("fispreview", "ispreview"),
    ;

    private final String fieldName;
    private final String fieldNumber;

    FahXLAHeadField(String fieldName, String fieldNumber) {
        this.fieldName = fieldName;
        this.fieldNumber = fieldNumber;
    }

    /**
     * 数据库字段名
     */
    public String getFieldName() {
        return fieldName;
    }

    /**
     * 分录实体(fah_subledger_tmp)上的属性标识
     */
    public String getFieldNumber() {
        return fieldNumber;
    }

    /**
     * 在分录头数据数组中的位置
     */
    public int getIndex() {
        // For example, FBIZDATE is the eighth constant, so its value sits at index 7 of a header
        // row array.
        return ordinal();
    }

    /**
     * 全部字段名, 按列位置
     */
    public static String[] getFieldNames() {
        // The result holds all 35 names, the temp-only columns included, in buffer order.
        FahXLAHeadField[] values = values();
        String[] names = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            names[i] = values[i].fieldName;
        }
        return names;
    }

    /**
     * 按属性标识或字段名(不区分大小写)查找, 未找到为null
     */
    public static FahXLAHeadField getByFieldNumber(String fieldNumber) {
        if (fieldNumber == null) {
            return null;
        }
        // The key is trimmed, then compared case-insensitively with both the property key and the
        // column name, so " BizDate " and "FBIZDATE" both give FBIZDATE. The first declared match
        // wins; a blank key matches nothing and gives null.
        String key = fieldNumber.trim();
        for (FahXLAHeadField item : values()) {
            if (item.fieldNumber.equalsIgnoreCase(key) || item.fieldName.equalsIgnoreCase(key)) {
                return item;
            }
        }
        return null;
    }
}
