/*
 * Result of validating parameters: the errors found, each for a field with its message and the
 * rejected value. It is valid when there are no errors; all messages can be read as one text.
 */
package kd.fi.v2.fah.extdata.impr.common.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 参数校验结果: 按字段记录的错误, 没有错误即为有效
 */
public class ValidationResultDTO {

    private final List<FieldError> fieldErrors = new ArrayList<>(4);

    public void addFieldError(String field, String message, Object rejectedValue) {
        fieldErrors.add(new FieldError(field, message, rejectedValue));
    }

    public boolean isValid() {
        return fieldErrors.isEmpty();
    }

    public List<FieldError> getFieldErrors() {
        return fieldErrors;
    }

    /**
     * 全部错误信息, 每条为"字段: 信息", 以"; "相连
     */
    public String getAllErrorMessages() {
        return fieldErrors.stream().map(e -> e.getField() + ": " + e.getMessage()).collect(Collectors.joining("; "));
    }

    /**
     * 单个字段的错误
     */
    public static class FieldError {

        private final String field;

        private final String message;

        private final Object rejectedValue;

        public FieldError(String field, String message, Object rejectedValue) {
            this.field = field;
            this.message = message;
            this.rejectedValue = rejectedValue;
        }

        public String getField() {
            return field;
        }

        public String getMessage() {
            return message;
        }

        public Object getRejectedValue() {
            return rejectedValue;
        }
    }
}
