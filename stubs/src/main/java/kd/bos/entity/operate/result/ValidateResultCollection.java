/*
 * Stand-in for the host platform's collected validation outcome of an operation; the stand-in
 * keeps all messages in one ValidateResult.
 */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class ValidateResultCollection {

    private final ValidateResult result = new ValidateResult();

    public void addErrorInfo(IOperateInfo info) {
        result.addErrorInfo(info);
    }

    public List<IOperateInfo> getAllErrorInfo() {
        return result.getAllErrorInfo();
    }

    public List<ValidateResult> getValidateErrors() {
        List<ValidateResult> errors = new ArrayList<>();
        if (!result.getAllErrorInfo().isEmpty()) {
            errors.add(result);
        }
        return errors;
    }

    public boolean isSuccess() {
        return result.getAllErrorInfo().isEmpty();
    }
}
