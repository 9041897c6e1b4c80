/*
 * Stand-in for the host platform's zip archive: a zip file on the local disk.
 */
package kd.bos.zip;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.zip.exception.ZipException;
import kd.bos.zip.io.inputstream.ZipInputStream;
import kd.bos.zip.model.FileHeader;
import kd.bos.zip.model.ZipParameters;

public class ZipFile {

    private final File file;

    public ZipFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    /**
     * Adds the stream as an entry named by the parameters (an entry of the same name is replaced);
     * the archive is rewritten on disk.
     */
    public void addStream(InputStream inputStream, ZipParameters parameters) throws ZipException {
        String entryName = parameters.getFileNameInZip();
        Map<String, Object[]> entries = readEntries();
        try {
            entries.put(entryName, new Object[]{parameters.getFileComment(), readAll(inputStream)});
            File tmp = new File(file.getAbsoluteFile().getParentFile(), file.getName() + ".tmp");
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(tmp))) {
                for (Map.Entry<String, Object[]> entry : entries.entrySet()) {
                    ZipEntry zipEntry = new ZipEntry(entry.getKey());
                    zipEntry.setComment((String) entry.getValue()[0]);
                    out.putNextEntry(zipEntry);
                    out.write((byte[]) entry.getValue()[1]);
                    out.closeEntry();
                }
            }
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new ZipException("Add entry " + entryName + " to " + file + " failed: " + e.getMessage(), e);
        }
    }

    /**
     * The headers of all entries, in archive order; the list may be changed by the caller.
     */
    public List<FileHeader> getFileHeaders() throws ZipException {
        List<FileHeader> headers = new ArrayList<>();
        for (Map.Entry<String, Object[]> entry : readEntries().entrySet()) {
            headers.add(new FileHeader(entry.getKey(), (String) entry.getValue()[0]));
        }
        return headers;
    }

    public ZipInputStream getInputStream(FileHeader fileHeader) throws ZipException {
        Object[] entry = readEntries().get(fileHeader.getFileName());
        if (entry == null) {
            throw new ZipException("No entry " + fileHeader.getFileName() + " in " + file);
        }
        return new ZipInputStream((byte[]) entry[1]);
    }

    /**
     * Entry name -> [comment, bytes], in archive order; empty for a missing or empty file.
     */
    private Map<String, Object[]> readEntries() throws ZipException {
        Map<String, Object[]> entries = new LinkedHashMap<>();
        if (!file.isFile() || file.length() == 0) {
            return entries;
        }
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(file)) {
            Enumeration<? extends ZipEntry> zipEntries = zip.entries();
            while (zipEntries.hasMoreElements()) {
                ZipEntry zipEntry = zipEntries.nextElement();
                try (InputStream in = zip.getInputStream(zipEntry)) {
                    entries.put(zipEntry.getName(), new Object[]{zipEntry.getComment(), readAll(in)});
                }
            }
        } catch (IOException e) {
            throw new ZipException("Read " + file + " failed: " + e.getMessage(), e);
        }
        return entries;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }
}
