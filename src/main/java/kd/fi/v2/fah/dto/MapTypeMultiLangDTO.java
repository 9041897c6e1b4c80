/*
 * One map type multi-language row read from a migration workbook: the sheet's values by column as
 * text and its row number; getParams gives the insert parameters of t_fah_valmap_type_l.
 */
package kd.fi.v2.fah.dto;

import kd.fi.v2.fah.constant.enums.MultiLangField;

/**
 * 映射方案多语言迁移数据: the sheet values by column (as text).
 */
public class MapTypeMultiLangDTO {

    private final String[] values = new String[MultiLangField.values().length];

    /**
     * Excel行号(从1开始)
     */
    private int rowIndex;

    public String get(MultiLangField field) {
        return values[field.ordinal()];
    }

    public void set(MultiLangField field, String value) {
        values[field.ordinal()] = value;
    }

    public String getMapTypeNum() {
        return get(MultiLangField.MAPTYPE_NUM);
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    /**
     * Parameters of t_fah_valmap_type_l's insert: fpkid, fid, flocaleid, fname.
     */
    public Object[] getParams() {
        return new Object[]{
                get(MultiLangField.FPKID),
                MapTypeHeadDTO.toLong(get(MultiLangField.FID)),
                get(MultiLangField.FLOCALEID),
                MapTypeHeadDTO.textOrBlank(get(MultiLangField.FNAME))
        };
    }
}
