/*
 * Change types of configuration data in the temporary change column: A add, U update, D delete.
 */
package kd.fi.v2.fah.constant.enums.event;

/**
 * 配置数据的变更类型(临时表 fchangetype): A-新增, U-修改, D-删除
 */
public enum DataChangeTypeEnum {
    ADD("A"),
    UPDATE("U"),
    DELETE("D"),
    ;

    final String code;

    DataChangeTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
