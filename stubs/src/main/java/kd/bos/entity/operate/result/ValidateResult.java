/*
 * Stand-in for the host platform's outcome of one validation of an operation: its error messages,
 * getMessage joining them.
 */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.operate.AbstractOperationResult;

public class ValidateResult extends AbstractOperationResult {

    private final List<IOperateInfo> allErrorInfo = new ArrayList<>();

    public List<IOperateInfo> getAllErrorInfo() {
        return allErrorInfo;
    }

    public void addErrorInfo(IOperateInfo info) {
        allErrorInfo.add(info);
        setSuccess(false);
    }

    @Override
    public String getMessage() {
        return super.getMessage() != null ? super.getMessage()
                : allErrorInfo.stream().map(IOperateInfo::getMessage).collect(Collectors.joining("; "));
    }
}
