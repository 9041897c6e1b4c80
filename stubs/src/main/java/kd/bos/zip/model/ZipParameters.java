/*
 * Stand-in for the host platform's zip parameters: the entry name and comment used when a stream
 * is added to a zip archive.
 */
package kd.bos.zip.model;

public class ZipParameters {

    private String fileNameInZip;
    private String fileComment;

    public String getFileNameInZip() {
        return fileNameInZip;
    }

    public void setFileNameInZip(String fileNameInZip) {
        this.fileNameInZip = fileNameInZip;
    }

    public String getFileComment() {
        return fileComment;
    }

    public void setFileComment(String fileComment) {
        this.fileComment = fileComment;
    }
}
