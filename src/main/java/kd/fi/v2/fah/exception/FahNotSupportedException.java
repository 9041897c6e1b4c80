/*
 * Thrown when an operation or a type is not supported.
 */
package kd.fi.v2.fah.exception;

/**
 * 不支持的操作或类型
 */
public class FahNotSupportedException extends FahServiceException {

    private static final long serialVersionUID = 1L;

    public FahNotSupportedException(String message) {
        super(message);
    }
}
