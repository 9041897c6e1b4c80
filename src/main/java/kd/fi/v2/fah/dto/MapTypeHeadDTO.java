/*
 * One map type header row read from a migration workbook: the sheet's values by column as text, its
 * row number and the audit fields of the import. getParams gives the insert parameters of
 * t_fah_valmap_type, with the map type enabled, audited and not a system one.
 */
package kd.fi.v2.fah.dto;

import java.util.Date;

import kd.fi.v2.fah.constant.enums.FahMapTypeFieldEnum;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 映射方案表头迁移数据: the sheet values by column (as text) plus the audit fields of the import.
 */
public class MapTypeHeadDTO {

    private final String[] values = new String[FahMapTypeFieldEnum.values().length];

    private Date createTime;
    private Date modifyTime;
    private long creatorId;
    private long modifierId;

    /**
     * Excel行号(从1开始)
     */
    private int rowIndex;

    public String get(FahMapTypeFieldEnum field) {
        return values[field.ordinal()];
    }

    public void set(FahMapTypeFieldEnum field, String value) {
        values[field.ordinal()] = value;
    }

    public Long getId() {
        return toLong(get(FahMapTypeFieldEnum.ID));
    }

    public String getNumber() {
        return get(FahMapTypeFieldEnum.NUMBER);
    }

    public String getOrgNum() {
        return get(FahMapTypeFieldEnum.ORG_NUM);
    }

    public String getStrucNum() {
        return get(FahMapTypeFieldEnum.STRUC_NUM);
    }

    public String getGroupNum() {
        return get(FahMapTypeFieldEnum.GROUP_NUM);
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public void setModifierId(long modifierId) {
        this.modifierId = modifierId;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    /**
     * Parameters of t_fah_valmap_type's insert: fid, fnumber, fname, fdescription, forgid,
     * fstrucid, fenable, fcheckstatus, fcreatetime, fcreatorid, fmodifytime, fmodifierid,
     * fgroupid, fstatus, fissystem. An imported map type is enabled, audited and not a system one.
     */
    public Object[] getParams() {
        return new Object[]{
                getId(),
                getNumber(),
                get(FahMapTypeFieldEnum.NAME),
                textOrBlank(get(FahMapTypeFieldEnum.DESCRIPTION)),
                toLong(get(FahMapTypeFieldEnum.ORG_ID)),
                toLong(get(FahMapTypeFieldEnum.STRUC_ID)),
                "1",
                "0",
                createTime,
                creatorId,
                modifyTime,
                modifierId,
                toLong(get(FahMapTypeFieldEnum.GROUP_ID)),
                "C",
                "0"
        };
    }

    static Long toLong(String value) {
        return StringUtils.isEmptyEx(value) ? 0L : Long.valueOf(value.trim());
    }

    static String textOrBlank(String value) {
        return value == null || value.isEmpty() ? " " : value;
    }
}
