/*
 * Stages of a data migration (export, parse, check, save, publish), each with the code stored in
 * the task log.
 */
package kd.fi.v2.fah.migration.enums;

/**
 * 迁入迁出处理阶段; code 为任务日志中保存的阶段编码
 */
public enum MigrationProcessStageEnum {
    /**
     * 迁出
     */
    Export("1"),
    /**
     * 读取迁入文件
     */
    Parse("2"),
    /**
     * 校验
     */
    Check("3"),
    /**
     * 保存
     */
    Save("4"),
    /**
     * 发布
     */
    Publish("5"),
    ;

    private final String code;

    MigrationProcessStageEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
