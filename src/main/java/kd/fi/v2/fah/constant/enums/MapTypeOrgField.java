/*
 * Columns of the applicable-org sheet used when migrating mapping schemes, in column order, with
 * their property path, title and whether they are required.
 */
package kd.fi.v2.fah.constant.enums;

/**
 * 映射方案迁移: 适用组织页签的列(顺序即列位置)
 */
public enum MapTypeOrgField {
    ID("id", "ID", Boolean.FALSE),
    MAPTYPE_ID("maptype.id", "映射方案ID", Boolean.FALSE),
    MAPTYPE_NUM("maptype.number", "映射方案编码", Boolean.TRUE),
    OWNORG_ID("ownorg.id", "适用组织ID", Boolean.FALSE),
    OWNORG_NUM("ownorg.number", "适用组织", Boolean.TRUE),
    ORG_TYPE("orgtype", "组织类型", Boolean.FALSE),
    IS_CUSTOM("iscustom", "个性化定制", Boolean.FALSE),
    DESCRIPTION("description", "描述", Boolean.FALSE),
    TARGET_BASEPROP("targetbaseprop", "目标基础资料", Boolean.FALSE),
    ;

    private final String number;
    private final String name;
    private final Boolean flag;

    MapTypeOrgField(String number, String name, Boolean flag) {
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
