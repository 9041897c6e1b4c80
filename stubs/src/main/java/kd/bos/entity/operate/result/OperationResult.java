/*
 * Stand-in for the host platform's outcome of an operation: success flag, message, the pk values
 * it succeeded on and the error messages it gave.
 */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {

    private boolean success = true;
    private String message;
    private boolean showMessage;
    private int billCount;
    private java.util.Map<Object, String> billNos = new java.util.HashMap<>();
    private final List<Object> successPkIds = new ArrayList<>();
    private final ValidateResultCollection validateResult = new ValidateResultCollection();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    public int getBillCount() {
        return billCount;
    }

    public void setBillCount(int billCount) {
        this.billCount = billCount;
    }

    public java.util.Map<Object, String> getBillNos() {
        return billNos;
    }

    public void setBillNos(java.util.Map<Object, String> billNos) {
        this.billNos = billNos;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public void setSuccessPkIds(List<Object> pkIds) {
        successPkIds.clear();
        successPkIds.addAll(pkIds);
    }

    public void addErrorInfo(IOperateInfo info) {
        validateResult.addErrorInfo(info);
    }

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }

    /** Every error message of the operation. */
    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return new ArrayList<>(validateResult.getAllErrorInfo());
    }

    @Override
    public String toString() {
        return "OperationResult{success=" + success + ", message=" + message + ", successPkIds=" + successPkIds
                + ", errors=" + validateResult.getAllErrorInfo() + "}";
    }
}
