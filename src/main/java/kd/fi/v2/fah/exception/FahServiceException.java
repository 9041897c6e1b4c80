/*
 * The general service exception of the accounting hub. Besides message and cause it can carry a
 * main parameter with extra data about the failure, such as the list of collected exceptions.
 */
package kd.fi.v2.fah.exception;

import kd.bos.exception.KDException;

/**
 * 会计引擎服务异常; mainParam carries extra data of the failure, e.g. the list of collected
 * exceptions when several sub steps failed.
 */
public class FahServiceException extends KDException {

    private static final long serialVersionUID = 1L;

    private final Object mainParam;

    public FahServiceException(String message) {
        this(message, null, null);
    }

    public FahServiceException(Throwable cause) {
        this(cause == null ? null : cause.getLocalizedMessage(), cause, null);
    }

    public FahServiceException(String message, Throwable cause) {
        this(message, cause, null);
    }

    public FahServiceException(String message, Throwable cause, Object mainParam) {
        super(message);
        if (cause != null) {
            initCause(cause);
        }
        this.mainParam = mainParam;
    }

    public Object getMainParam() {
        return mainParam;
    }
}
