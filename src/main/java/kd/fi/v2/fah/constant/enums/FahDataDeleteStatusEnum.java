/*
 * Logical delete status of data rows: valid rows hold "4" and deleted rows are marked "9" instead
 * of being removed.
 */
package kd.fi.v2.fah.constant.enums;

/**
 * 数据的逻辑删除状态(fstatus): 有效数据为 "4", 删除后标记为 "9" 而不物理删除
 */
public enum FahDataDeleteStatusEnum {

    Normal("4"),

    Deleted("9"),
    ;

    private final String status;

    FahDataDeleteStatusEnum(String status) {
        this.status = status;
    }

    public String get() {
        return status;
    }
}
