/*
 * Header fields of the business-finance mapping import and export template: the property path
 * queried from the entity, its localized name and whether it is required.
 */
package kd.fi.v2.fah.constant.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 业财数据映射(fah_valmap_typenew)导入导出模板的表头字段; number is the property path queried
 * from the entity, and the column after the last one holds the field prefix marker.
 */
public enum FahValMapPropEnum {
    NUMBER("number", "编码", "FahValMapPropEnum_0", Boolean.TRUE),
    NAME("name", "名称", "FahValMapPropEnum_1", Boolean.TRUE),
    ORG("org.number", "创建组织", "FahValMapPropEnum_2", Boolean.FALSE),
    STRUC("struc.number", "映射结构", "FahValMapPropEnum_3", Boolean.FALSE),
    ;

    private final String number;
    private final String name;
    private final String resKey;
    private final Boolean flag;

    FahValMapPropEnum(String number, String name, String resKey, Boolean flag) {
        this.number = number;
        this.name = name;
        this.resKey = resKey;
        this.flag = flag;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return ResManager.loadKDString(name, resKey, "fi-ai-business");
    }

    /**
     * 是否必录
     */
    public Boolean getFlag() {
        return flag;
    }
}
