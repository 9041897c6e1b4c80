/*
 * Stand-in for the host platform's file service: stores uploaded files under a path and reads them
 * back.
 */
package kd.bos.fileservice;

import java.io.InputStream;

import kd.bos.service.attachment.FileItemExt;

public interface FileService {

    /**
     * Stores the item's stream under its path and returns the stored path.
     */
    String upload(FileItemExt item);

    InputStream getInputStream(String path);
}
