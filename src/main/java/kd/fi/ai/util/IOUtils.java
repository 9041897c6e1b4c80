/*
 * Stream helpers: reads a whole input stream into a UTF-8 string, wrapping IO failures as
 * UncheckedIOException; closing the stream is left to the caller.
 */
package kd.fi.ai.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * 流读写工具
 */
public class IOUtils {

    private IOUtils() {
    }

    /**
     * 读出流的全部内容, 按 UTF-8 转为文本; 流由调用方关闭
     */
    public static String readFully(InputStream inputStream) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            int n;
            while ((n = inputStream.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
