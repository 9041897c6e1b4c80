/*
 * Columns of the mapping scheme header sheet used when migrating mapping schemes, in column order,
 * with their property path, title and whether they are required.
 */
package kd.fi.v2.fah.constant.enums;

/**
 * 映射方案迁移: 映射方案表头页签的列(顺序即列位置)
 */
public enum FahMapTypeFieldEnum {
    ID("id", "映射方案ID", Boolean.FALSE),
    NUMBER("number", "编码", Boolean.TRUE),
    NAME("name", "名称", Boolean.TRUE),
    DESCRIPTION("description", "描述", Boolean.FALSE),
    ORG_ID("org.id", "创建组织ID", Boolean.FALSE),
    ORG_NUM("org.number", "创建组织", Boolean.TRUE),
    STRUC_ID("struc.id", "映射结构ID", Boolean.FALSE),
    STRUC_NUM("struc.number", "映射结构", Boolean.TRUE),
    GROUP_ID("group.id", "分组ID", Boolean.FALSE),
    GROUP_NUM("group.number", "分组", Boolean.TRUE),
    ;

    private final String number;
    private final String name;
    private final Boolean flag;

    FahMapTypeFieldEnum(String number, String name, Boolean flag) {
        this.number = number;
        this.name = name;
        this.flag = flag;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    /**
     * 是否必录
     */
    public Boolean getFlag() {
        return flag;
    }
}
