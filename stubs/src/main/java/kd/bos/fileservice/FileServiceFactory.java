/*
 * Stand-in for the host platform's file service factory: the attachment service keeps its files in
 * a local folder (system property fah.file.dir, default <tmp>/fah-files), a stored path being
 * relative to that folder.
 */
package kd.bos.fileservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import kd.bos.cache.TempFileCache;
import kd.bos.service.attachment.FileItemExt;

public class FileServiceFactory {

    private static final FileService ATTACHMENT_FILE_SERVICE = new LocalFileService();

    public static FileService getAttachmentFileService() {
        return ATTACHMENT_FILE_SERVICE;
    }

    private static class LocalFileService implements FileService {

        @Override
        public String upload(FileItemExt item) {
            File target = resolve(item.getPath());
            File dir = target.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IllegalStateException("Cannot create folder " + dir);
            }
            try {
                Files.copy(item.getInputStream(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return item.getPath();
        }

        @Override
        public InputStream getInputStream(String path) {
            try {
                return new FileInputStream(resolve(path));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        private static File resolve(String path) {
            String relative = path.startsWith("/") ? path.substring(1) : path;
            return new File(TempFileCache.getRootDir(), relative);
        }
    }
}
