/*
 * Fixed entry columns of the value set import and export template: template code, table column,
 * localized name and comment, whether required, and whether it goes before or after the flex
 * fields. Codes that are not fixed columns are flex fields.
 */
package kd.fi.v2.fah.constant.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 值集导入导出模板的分录固定字段: number is the column code in the template, dbFieldNum the column
 * of the value tables; position puts the column before or after the flex fields.
 */
public enum FahDataValsetEntryPropEnum {
    NUMBER("number", "fnumber", "值编码", "FahDataValsetEntryPropEnum_0", Boolean.TRUE, "before", null, null),
    NAME("name", "fname", "值名称", "FahDataValsetEntryPropEnum_1", Boolean.TRUE, "before", null, null),
    EFFECTDATE("effectdate", "feffectdate", "生效日期", "FahDataValsetEntryPropEnum_2", Boolean.FALSE, "after",
            "格式：YYYY-MM-DD，为空时默认为1900-01-01。", "FahDataValsetEntryPropEnum_4"),
    EXPIREDATE("expiredate", "fexpiredate", "失效日期", "FahDataValsetEntryPropEnum_3", Boolean.FALSE, "after",
            "格式：YYYY-MM-DD，为空时默认为2999-12-31。", "FahDataValsetEntryPropEnum_5"),
    ;

    private final String number;
    private final String dbFieldNum;
    private final String name;
    private final String nameKey;
    private final Boolean flag;
    private final String position;
    private final String comment;
    private final String commentKey;

    FahDataValsetEntryPropEnum(String number, String dbFieldNum, String name, String nameKey, Boolean flag, String position,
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
     * The fixed field with this template code, or null when the code is a flex field.
     */
    public static FahDataValsetEntryPropEnum getEnumByNumber(String number) {
        for (FahDataValsetEntryPropEnum propEnum : values()) {
            if (propEnum.number.equals(number)) {
                return propEnum;
            }
        }
        return null;
    }
}
