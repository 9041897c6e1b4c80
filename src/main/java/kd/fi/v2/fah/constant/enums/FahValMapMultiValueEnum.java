/*
 * Rows of the "batch add lines" sheet of the mapping import template: the Excel row of the mapping
 * line, the input field code, its name, and then the values from that row down.
 */
package kd.fi.v2.fah.constant.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 业财数据映射导入模板"批量增行"页签的行: row 0 the Excel row of the mapping line, row 1 the
 * input field code, row 2 its name, and the values from row 3 down.
 */
public enum FahValMapMultiValueEnum {
    ROW_NUMBER("映射取值行号", "FahValMapMultiValueEnum_0",
            "填写“映射取值”页签中数据所在的Excel行号，每列对应一行映射数据的一个字段。", "FahValMapMultiValueEnum_4"),
    COLUMN_NUMBER("字段编码", "FahValMapMultiValueEnum_1", null, null),
    COLUMN_NAME("字段名称", "FahValMapMultiValueEnum_2", null, null),
    VALUE("取值", "FahValMapMultiValueEnum_3",
            "从本行开始向下逐行填写该字段的多个取值（编码）。", "FahValMapMultiValueEnum_5"),
    ;

    private final String name;
    private final String nameKey;
    private final String comment;
    private final String commentKey;

    FahValMapMultiValueEnum(String name, String nameKey, String comment, String commentKey) {
        this.name = name;
        this.nameKey = nameKey;
        this.comment = comment;
        this.commentKey = commentKey;
    }

    public String getName() {
        return ResManager.loadKDString(name, nameKey, "fi-ai-business");
    }

    public String getComment() {
        return comment == null ? null : ResManager.loadKDString(comment, commentKey, "fi-ai-business");
    }
}
