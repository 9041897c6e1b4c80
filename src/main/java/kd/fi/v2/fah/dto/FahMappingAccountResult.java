/*
 * Result of mapping a value to an account: on success it carries the mapped account number, on
 * failure the error message. Built only through the success and error factories.
 */
package kd.fi.v2.fah.dto;

/**
 * 科目映射结果: 成功时带映射出的科目编码, 失败时带错误信息
 */
public class FahMappingAccountResult {

    private final boolean success;

    private final String accountNumber;

    private final String errorInfo;

    private FahMappingAccountResult(boolean success, String accountNumber, String errorInfo) {
        this.success = success;
        this.accountNumber = accountNumber;
        this.errorInfo = errorInfo;
    }

    public static FahMappingAccountResult success(String accountNumber) {
        return new FahMappingAccountResult(true, accountNumber, null);
    }

    public static FahMappingAccountResult error(String errorInfo) {
        return new FahMappingAccountResult(false, null, errorInfo);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    @Override
    public String toString() {
        return success ? "FahMappingAccountResult{accountNumber=" + accountNumber + '}'
                : "FahMappingAccountResult{errorInfo=" + errorInfo + '}';
    }
}
