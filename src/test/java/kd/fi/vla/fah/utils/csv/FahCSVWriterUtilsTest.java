/*
 * Tests CSV export for the universal journal. Each writeAndUploadServer call appends its chunk of
 * rows to the same CSV and returns null until the context is marked for upload; then the file is
 * uploaded and a download URL is returned. With the system property fah.getPackedCsvData set to
 * "true", the upload is a zip holding the CSV. Both file directories are pointed at fresh
 * temporary folders through system properties before each test and cleared afterwards. The
 * writer's constructor rejects empty headers and a missing entity.
 */
package kd.fi.vla.fah.utils.csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileServiceFactory;
import kd.fi.v2.fah.models.context.FahUniversalJournalUploadContext;

public class FahCSVWriterUtilsTest {

    /**
     * The text after this prefix is the storage path that the attachment file service reads.
     */
    private static final String URL_PREFIX = "http://localhost:8080/ierp/attachment/download.do?path=";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void folders() throws IOException {
        // Fresh folders per test keep the CSV of one test out of the next.
        System.setProperty("fah.file.dir", folder.newFolder("files").getPath());
        System.setProperty("fah.localfile.dir", folder.newFolder("local").getPath());
    }

    @After
    public void restore() {
        System.clearProperty("fah.file.dir");
        System.clearProperty("fah.localfile.dir");
        // Cleared in every test, even where it was never set; clearing an absent property does
        // nothing.
        System.clearProperty("fah.getPackedCsvData");
    }

    @Test
    public void writesEachChunkIntoOneCsvAndUploadsItWithTheLastOne() throws IOException {
        FahUniversalJournalUploadContext context = context();
        context.setData(Collections.singletonList(new Object[]{"V-1", 100.5}));
        // Null, because the upload flag is still off.
        assertNull(FahCSVWriterUtils.writeAndUploadServer(context));

        // "V,3" contains a comma and must come out quoted; -3 and 0 are integers.
        context.setData(Arrays.asList(new Object[]{"V-2", -3}, new Object[]{"V,3", 0}));
        context.setUpload(true);
        String url = FahCSVWriterUtils.writeAndUploadServer(context);

        // The URL ends with the context's file name plus ".csv".
        assertTrue(url, url.startsWith(URL_PREFIX + "/") && url.endsWith("/uj_export_909.csv"));
        // The storage path includes the entity's name.
        assertTrue(url, url.contains("/export/gl/gl_accountbook"));
        // The header appears once, lines end in CRLF, and rows from both chunks follow in call
        // order.
        assertEquals("number,amount\r\nV-1,100.5\r\nV-2,-3\r\n\"V,3\",0\r\n", withoutBom(stored(url)));
    }

    @Test
    public void thePackedSwitchUploadsTheCsvAsAZipEntry() throws IOException {
        System.setProperty("fah.getPackedCsvData", "true");
        FahUniversalJournalUploadContext context = context();
        context.setData(Collections.singletonList(new Object[]{"V-1", 100.5}));
        context.setUpload(true);

        String url = FahCSVWriterUtils.writeAndUploadServer(context);

        assertTrue(url, url.endsWith("/uj_export_909.zip"));
        try (ZipInputStream zip = new ZipInputStream(FileServiceFactory.getAttachmentFileService()
                .getInputStream(url.substring(URL_PREFIX.length())), StandardCharsets.UTF_8)) {
            ZipEntry entry = zip.getNextEntry();
            // The entry inside the zip has its own name, different from the zip's base name.
            assertEquals("uj_export_909909.csv", entry.getName());
            assertEquals("number,amount\r\nV-1,100.5\r\n", withoutBom(read(zip)));
        }
    }

    @Test
    public void aWriterNeedsHeadersAndAnEntity() {
        MainEntityType entity = EntityMetadataCache.getDataEntityType("gl_accountbook");
        try {
            // An empty header array is enough to be rejected.
            new FahCSVWriteService(new String[0], null, entity, null);
            fail("no headers must be rejected");
        } catch (KDBizException expected) {
            assertEquals("Csv表头信息不能为空", expected.getMessage());
        }
        try {
            // Headers are given but the entity is null.
            new FahCSVWriteService(new String[]{"number"}, null, null, null);
            fail("no entity must be rejected");
        } catch (KDBizException expected) {
            assertEquals("Csv单据实体不能为空", expected.getMessage());
        }
    }

    private static FahUniversalJournalUploadContext context() {
        // Context for id 909 with two headers and the gl_accountbook entity.
        return new FahUniversalJournalUploadContext(909L, "uj_export_909", new String[]{"number", "amount"},
                EntityMetadataCache.getDataEntityType("gl_accountbook"));
    }

    private static String stored(String url) throws IOException {
        // Strips the URL prefix to get the path the file service stores under.
        try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(url.substring(URL_PREFIX.length()))) {
            return read(in);
        }
    }

    /** The byte-order mark the writers put first (its text form depends on the platform's charset). */
    private static String withoutBom(String text) {
        // Assumes the content begins with the first header "number"; text without it would make
        // indexOf return -1 and the substring throw.
        return text.substring(text.indexOf("number"));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Reads until read() returns no more bytes.
        while ((n = in.read(buf)) > 0) {
            bytes.write(buf, 0, n);
        }
        // Decoded as UTF-8, the encoding the writers use.
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
