/*
 * Stand-in for the host platform's temporary file cache: saves a stream as a file in a local
 * folder (system property fah.file.dir, default <tmp>/fah-files) and returns its address.
 */
package kd.bos.cache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

public class TempFileCache {

    public static File getRootDir() {
        return new File(System.getProperty("fah.file.dir", System.getProperty("java.io.tmpdir") + File.separator + "fah-files"));
    }

    /**
     * Copies the stream into a new file named fileName under a fresh sub folder and returns the
     * file's URL; the time-out (seconds) is not enforced by the stand-in.
     */
    public String saveAsFullUrl(String fileName, InputStream inputStream, int timeout) {
        File dir = new File(getRootDir(), UUID.randomUUID().toString());
        if (!dir.mkdirs()) {
            throw new IllegalStateException("Cannot create folder " + dir);
        }
        File target = new File(dir, new File(fileName).getName());
        try {
            Files.copy(inputStream, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return target.toURI().toString();
    }
}
