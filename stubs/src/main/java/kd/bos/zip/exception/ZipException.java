/*
 * Stand-in for the host platform's zip exception: a failure reading or writing a zip archive.
 */
package kd.bos.zip.exception;

import java.io.IOException;

public class ZipException extends IOException {

    private static final long serialVersionUID = 1L;

    public ZipException(String message) {
        super(message);
    }

    public ZipException(String message, Throwable cause) {
        super(message, cause);
    }
}
