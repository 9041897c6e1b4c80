/*
 * Stand-in for the host platform's zip file header: the name and comment of one entry of a zip
 * archive.
 */
package kd.bos.zip.model;

public class FileHeader {

    private final String fileName;
    private final String fileComment;

    public FileHeader(String fileName, String fileComment) {
        this.fileName = fileName;
        this.fileComment = fileComment;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileComment() {
        return fileComment;
    }

    @Override
    public String toString() {
        return fileName;
    }
}
