/*
 * Holds one problem reported by a save: an error code, a readable message, and optionally the
 * branch row and field it points to. The two-argument constructor leaves row and field null for
 * errors not tied to a row. The four-argument constructor fills all four fields.
 */
package kd.fi.v2.fah.dto.openapi.condition;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * 保存错误信息
 *
 * 用于 SaveResult.warnings/errors 列表项。
 */
@ApiModel
public class SaveError implements Serializable {

    private static final long serialVersionUID = 1L;

    @ApiParam(value = "错误码", example = "FIELD_NOT_EXIST")
    private String code;

    /**
     * An Integer so it can be null when the problem is not tied to a row. It counts from 1 to
     * match branches[].seq, so the first branch is row 1, not 0.
     */
    @ApiParam(value = "出错行号（1 起，对应 branches[].seq）", example = "2")
    private Integer row;

    @ApiParam(value = "出错字段编码", example = "supplier")
    private String field;

    @ApiParam(value = "可读错误消息", example = "来源单据 er_dailyreimburse 的分录 expenseentryentity 中不存在字段 supplier")
    private String message;

    public SaveError() {
    }

    public SaveError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public SaveError(String code, Integer row, String field, String message) {
        this.code = code;
        this.row = row;
        this.field = field;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Integer getRow() {
        return row;
    }

    public void setRow(Integer row) {
        this.row = row;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
