/*
 * Stand-in for the host platform's base of operation outcomes: a success flag and a message.
 */
package kd.bos.entity.operate;

public abstract class AbstractOperationResult {

    private boolean success = true;
    private String message;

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
}
