/*
 * Immutable outcome of importing one file. success carries the imported count and a log id with a
 * null error, while fail carries the error message and log id with a count of zero. Instances come
 * only from the two factory methods, since the constructor is private.
 */
package kd.fi.v2.fah.util;

/**
 * 文件导入结果
 */
public class FileImportResult {
    private final String fileName;
    private final boolean success;
    private final int count;
    private final String errorMsg;
    private final Long logId;

    private FileImportResult(String fileName, boolean success, int count, String errorMsg, Long logId) {
        this.fileName = fileName;
        this.success = success;
        this.count = count;
        this.errorMsg = errorMsg;
        this.logId = logId;
    }

    public static FileImportResult success(String fileName, int count, Long logId) {
        return new FileImportResult(fileName, true, count, null, logId);
    }

    public static FileImportResult fail(String fileName, String errorMsg, Long logId) {
        // A failed import always reports zero rows, even if some were read before the failure.
        return new FileImportResult(fileName, false, 0, errorMsg, logId);
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCount() {
        return count;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public Long getLogId() {
        return logId;
    }
}
