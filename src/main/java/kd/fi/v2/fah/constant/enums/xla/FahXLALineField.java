/*
 * Columns of the subledger entry line tables; declaration order is the column position in the
 * line insert buffer, for reads and writes alike. Each has its column name and entity property
 * key, and the last two columns exist only in the temporary table.
 */
package kd.fi.v2.fah.constant.enums.xla;

/**
 * 子分类账分录行(t_fah_ae_lines / t_fah_ae_lines_tmp)的字段; 顺序即分录行插入缓冲区中的列位置.
 * fid 为分录头ID, fentryid 为行主键; 最后两列(fiserror, ferrormessage)只在临时表中存在.
 */
public enum FahXLALineField {
    /**
     * A column's read and write position is its declaration index, so moving or adding a constant
     * shifts every later column in the line insert buffer and in getFieldNames.
     */
    FID("fid", "id"),
    FENTRYID("fentryid", "entryid"),
    FSEQ("fseq", "seq"),
    FACCOUNTID("faccountid", "accountid"),
    FCURRENCYID("fcurrencyid", "currencyid"),
    FMEASUREUNITID("fmeasureunitid", "measureunitid"),
    FASSGRPID("fassgrpid", "assgrpid"),
    FORI_DEBIT("fori_debit", "ori_debit"),
    FORI_CREDIT("fori_credit", "ori_credit"),
    FLOCAL_DEBIT("flocal_debit", "local_debit"),
    FLOCAL_CREDIT("flocal_credit", "local_credit"),
    FLOCAL_EXCHANGERATE("flocal_exchangerate", "local_exchangerate"),
    FQUANTITY("fquantity", "quantity"),
    FPRICE("fprice", "price"),
    FDESCRIPTION("fdescription", "description"),
    FMAINCF_ITEMID("fmaincf_itemid", "maincf_itemid"),
    FMAINCF_AMOUNT("fmaincf_amount", "maincf_amount"),
    FSUPCF_ITEMID("fsupcf_itemid", "supcf_itemid"),
    FSUPCF_AMOUNT("fsupcf_amount", "supcf_amount"),
    FEXPIRE_DATE("fexpire_date", "expire_date"),
    FBUSINESSNUM("fbusinessnum", "businessnum"),
    FSRC_EVENTLINEID("fsrc_eventlineid", "src_eventlineid"),
    FSOURCEENTRY("fsourceentry", "sourceentry"),
    FSRC_BILLENTRYID("fsrc_billentryid", "src_billentryid"),
    FMAINCF_ASSGRPID("fmaincf_assgrpid", "maincf_assgrpid"),
    FLINETYPEID("flinetypeid", "linetypeid"),
    FENTRYDC("fentrydc", "entrydc"),
    FNEEDMERGE("fneedmerge", "needmerge"),
    FDIMGRPVALID("fdimgrpvalid", "dimgrpvalid"),
    FAMOUNTREVERSE("famountreverse", "amountreverse"),
    FCOMASSIST1ID("fcomassist1id", "comassist1id"),
    FCOMASSIST2ID("fcomassist2id", "comassist2id"),
    FEXTFIELDS("fextfields", "extfields"),
    FAUTOSETCASHFLOW("fautosetcashflow", "autosetcashflow"),
    FREQUESTID("frequestid", "requestid"),
    FEBIZDATE("febizdate", "ebizdate"),
    /**
     * These two come last, so positions 0 to 35 (FID through FEBIZDATE) are shared by the
     * permanent and the temporary line tables.
     */
    FISERROR("fiserror", "iserror"),
    FERRORMESSAGE("ferrormessage", "errormessage"),
    ;

    private final String fieldName;
    private final String fieldNumber;

    FahXLALineField(String fieldName, String fieldNumber) {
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
     * 在分录行数据数组中读取的位置; 与写入位置相同
     */
    public int getReadIndex() {
        // Reads and writes both use the ordinal, so a value written at getWriteIndex is read back
        // at the same slot: FLOCAL_DEBIT, for example, is at index 9 for both.
        return ordinal();
    }

    /**
     * 在分录行数据数组中写入的位置
     */
    public int getWriteIndex() {
        // Kept separate from getReadIndex, but it returns the same ordinal, so the two layouts
        // stay identical.
        return ordinal();
    }

    /**
     * 全部字段名, 按列位置
     */
    public static String[] getFieldNames() {
        // The result holds all 38 names, the two temp-only columns included, in buffer order.
        FahXLALineField[] values = values();
        String[] names = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            names[i] = values[i].fieldName;
        }
        return names;
    }

    /**
     * 按属性标识或字段名(不区分大小写)查找, 未找到为null
     */
    public static FahXLALineField getByFieldNumber(String fieldNumber) {
        if (fieldNumber == null) {
            return null;
        }
        // The key is trimmed and compared case-insensitively with both the property key and the
        // column name; the first declared match wins, and a blank key matches nothing and gives
        // null.
        String key = fieldNumber.trim();
        for (FahXLALineField item : values()) {
            // Note that "fid" or "id" resolves to FID, the header id, not to FENTRYID, the line's
            // own key.
            if (item.fieldNumber.equalsIgnoreCase(key) || item.fieldName.equalsIgnoreCase(key)) {
                return item;
            }
        }
        return null;
    }
}
