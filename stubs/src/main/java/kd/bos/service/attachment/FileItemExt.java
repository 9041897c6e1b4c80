/*
 * Stand-in for the host platform's file to upload: its name, target path, content stream and source.
 */
package kd.bos.service.attachment;

import java.io.InputStream;

public class FileItemExt {

    private final String fileName;

    private final String path;

    private final InputStream inputStream;

    private FileSource source;

    public FileItemExt(String fileName, String path, InputStream inputStream) {
        this.fileName = fileName;
        this.path = path;
        this.inputStream = inputStream;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public FileSource getSource() {
        return source;
    }

    public void setSource(FileSource source) {
        this.source = source;
    }
}
