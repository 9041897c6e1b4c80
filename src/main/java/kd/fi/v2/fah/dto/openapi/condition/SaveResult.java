/*
 * Reports the outcome of saving a condition value configuration: the saved record's id, code and
 * name, whether it was created or overwritten, and two lists of SaveError items. Warnings do not
 * stop the save, while errors describe a failed save. Both lists start empty and the add methods
 * append one item at a time.
 */
package kd.fi.v2.fah.dto.openapi.condition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * 保存条件取值配置结果。
 *
 * pkId 为 Long 类型，number 为字符串编码。
 * operation 用于区分新建（CREATE）和覆盖（OVERWRITE）场景。
 */
@ApiModel
public class SaveResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * These are the two intended values for operation; the field itself is a plain String, so
     * nothing stops other text from being set.
     */
    public static final String OP_CREATE    = "CREATE";
    public static final String OP_OVERWRITE = "OVERWRITE";

    @ApiParam(value = "条件取值配置主键 ID", example = "123456789012345678")
    private Long pkId;

    @ApiParam(value = "条件取值配置编码", example = "AI_GEN_DAILY_REIMBURSE_001")
    private String number;

    @ApiParam(value = "条件取值配置名称（按当前语言抽取）", example = "AI 生成-日常费用报账分流")
    private String name;

    @ApiParam(value = "操作类型，CREATE | OVERWRITE", example = "CREATE")
    private String operation;

    @ApiParam("警告列表（不阻断保存）")
    private List<SaveError> warnings = new ArrayList<>();

    @ApiParam("错误列表（失败时填充，成功时为空）")
    private List<SaveError> errors = new ArrayList<>();

    public SaveResult() {
    }

    public Long getPkId() {
        return pkId;
    }

    public void setPkId(Long pkId) {
        this.pkId = pkId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public List<SaveError> getWarnings() {
        return warnings;
    }

    public void setWarnings(List<SaveError> warnings) {
        this.warnings = warnings;
    }

    /**
     * Recreates the list when setWarnings(null) left it null, so appending never fails on a
     * missing list.
     */
    public void addWarning(SaveError warning) {
        if (warnings == null) {
            warnings = new ArrayList<>();
        }
        warnings.add(warning);
    }

    /**
     * Unlike getWarnings, this replaces a null list with a new empty one and stores it, so adding
     * to the returned list changes this result.
     */
    public List<SaveError> getErrors() {
        if (errors == null) {
            errors = new ArrayList<>();
        }
        return errors;
    }

    public void setErrors(List<SaveError> errors) {
        this.errors = errors;
    }

    public void addError(SaveError error) {
        if (errors == null) {
            errors = new ArrayList<>();
        }
        errors.add(error);
    }
}
