/*
 * The statuses of a task, each stored as a one-character code: new, processing, suspended,
 * completed, waiting, completed with nothing to do, and failed.
 */
package kd.fi.v2.fah.task.status;

/**
 * 任务状态; 状态字段存储单字符编码
 */
public enum TaskStatusEnum {
    NEW('0'),
    PROCESSING('2'),
    SUSPENSED('3'),
    COMPLETED('4'),
    WAIN('5'),
    COMPLETED_NO_NEED_PROCESS('6'),
    FAILURE('8'),
    ;

    final char code;

    TaskStatusEnum(char code) {
        this.code = code;
    }

    public char getCode() {
        return code;
    }

    public String getCodeStringValue() {
        return String.valueOf(code);
    }
}
