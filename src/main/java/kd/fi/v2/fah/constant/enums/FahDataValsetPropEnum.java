/*
 * Header fields of the value set import and export template: the property path queried from the
 * entity, its localized name and whether it is required.
 */
package kd.fi.v2.fah.constant.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 值集(fah_valueset_type)导入导出模板的表头字段; number is the property path queried from the
 * entity.
 */
public enum FahDataValsetPropEnum {
    NUMBER("number", "编码", "FahDataValsetPropEnum_0", Boolean.TRUE),
    NAME("name", "名称", "FahDataValsetPropEnum_1", Boolean.TRUE),
    STRUC("struc.number", "值集结构", "FahDataValsetPropEnum_2", Boolean.FALSE),
    ;

    private final String number;
    private final String name;
    private final String resKey;
    private final Boolean flag;

    FahDataValsetPropEnum(String number, String name, String resKey, Boolean flag) {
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
