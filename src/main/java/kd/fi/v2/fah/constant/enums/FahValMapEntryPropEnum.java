/*
 * Fixed entry columns of the business-finance mapping import and export template: template code,
 * table column, localized name and comment, whether required, and place before or after the flex
 * fields. A code that is not a fixed column is a flex field.
 */
package kd.fi.v2.fah.constant.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 业财数据映射导入导出模板的分录固定字段: number is the column code in the template, dbFieldNum
 * the column of the mapping tables; position puts the column before or after the flex fields.
 */
public enum FahValMapEntryPropEnum {
    OWNORG("ownorg", "fownorgid", "适用组织", "FahValMapEntryPropEnum_0", Boolean.TRUE, "before", null, null),
    EFFECTDATE("effectdate", "feffectdate", "生效日期", "FahValMapEntryPropEnum_1", Boolean.FALSE, "after",
            "格式：YYYY-MM-DD，为空时默认为1900-01-01。", "FahValMapEntryPropEnum_3"),
    EXPIREDATE("expiredate", "fexpiredate", "失效日期", "FahValMapEntryPropEnum_2", Boolean.FALSE, "after",
            "格式：YYYY-MM-DD，为空时默认为2999-12-31。", "FahValMapEntryPropEnum_4"),
    ;

    private final String number;
    private final String dbFieldNum;
    private final String name;
    private final String nameKey;
    private final Boolean flag;
    private final String position;
    private final String comment;
    private final String commentKey;

    FahValMapEntryPropEnum(String number, String dbFieldNum, String name, String nameKey, Boolean flag, String position,
                           String comment, String commentKey) {
        this.number = number;
        this.dbFieldNum = dbFieldNum;
        this.name = name;
        this.nameKey = nameKey;
        this.flag = flag;
        this.position = position;
        this.comment = comment;
        this.commentKey = commentKey;
    }

    public String getNumber() {
        return number;
    }

    public String getDbFieldNum() {
        return dbFieldNum;
    }

    public String getName() {
        return ResManager.loadKDString(name, nameKey, "fi-ai-business");
    }

    /**
     * 是否必录
     */
    public Boolean getFlag() {
        return flag;
    }

    public String getPosition() {
        return position;
    }

    public String getComment() {
        return comment == null ? null : ResManager.loadKDString(comment, commentKey, "fi-ai-business");
    }

    /**
     * The table column of the fixed field with this template code, or null when the code is not a
     * fixed field (then it is a flex field).
     */
    public static String getEnumByNumber(String number) {
        for (FahValMapEntryPropEnum propEnum : values()) {
            if (propEnum.number.equals(number)) {
                return propEnum.dbFieldNum;
            }
        }
        return null;
    }
}
