/*
 * Stand-in for the host platform's zip entry input stream: the bytes of one entry of a zip
 * archive, read fully into memory.
 */
package kd.bos.zip.io.inputstream;

import java.io.ByteArrayInputStream;

public class ZipInputStream extends ByteArrayInputStream {

    public ZipInputStream(byte[] entryBytes) {
        super(entryBytes);
    }
}
