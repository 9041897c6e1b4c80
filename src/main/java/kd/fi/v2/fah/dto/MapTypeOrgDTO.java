/*
 * One map type organization row read from a migration workbook: the sheet's values by column as
 * text and its row number. getParams gives the insert parameters of t_fah_valmap_type_org, with
 * defaults for a blank organization type and custom flag.
 */
package kd.fi.v2.fah.dto;

import kd.fi.v2.fah.constant.enums.MapTypeOrgField;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 映射方案适用组织迁移数据: the sheet values by column (as text).
 */
public class MapTypeOrgDTO {

    private final String[] values = new String[MapTypeOrgField.values().length];

    /**
     * Excel行号(从1开始)
     */
    private int rowIndex;

    public String get(MapTypeOrgField field) {
        return values[field.ordinal()];
    }

    public void set(MapTypeOrgField field, String value) {
        values[field.ordinal()] = value;
    }

    public String getMapTypeNum() {
        return get(MapTypeOrgField.MAPTYPE_NUM);
    }

    public String getOwnOrgNum() {
        return get(MapTypeOrgField.OWNORG_NUM);
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    /**
     * Parameters of t_fah_valmap_type_org's insert: fid, fmaptypeid, fownorgid, forgtype,
     * fiscustom, fdescription, ftargetbaseprop.
     */
    public Object[] getParams() {
        String orgType = get(MapTypeOrgField.ORG_TYPE);
        String isCustom = get(MapTypeOrgField.IS_CUSTOM);
        return new Object[]{
                MapTypeHeadDTO.toLong(get(MapTypeOrgField.ID)),
                MapTypeHeadDTO.toLong(get(MapTypeOrgField.MAPTYPE_ID)),
                MapTypeHeadDTO.toLong(get(MapTypeOrgField.OWNORG_ID)),
                StringUtils.isEmptyEx(orgType) ? "10" : orgType,
                StringUtils.isEmptyEx(isCustom) ? "0" : isCustom,
                MapTypeHeadDTO.textOrBlank(get(MapTypeOrgField.DESCRIPTION)),
                MapTypeHeadDTO.textOrBlank(get(MapTypeOrgField.TARGET_BASEPROP))
        };
    }
}
