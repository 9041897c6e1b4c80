/*
 * A zip file written as a stream: rows go as UTF-8 CSV records straight into the current entry,
 * with an optional BOM, and the finished file is uploaded to the attachment file service. close
 * ends the entry and the file, and may be called more than once.
 */
package kd.fi.v2.fah.tools.zip;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.Uuid8;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.service.attachment.FileItemExt;
import kd.bos.service.attachment.FileSource;
import kd.bos.util.FileNameUtils;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

/**
 * 流式写入的zip文件: 行数据以CSV(UTF-8)格式直接写入当前压缩条目, 写完后整体上传到附件文件服务.
 * <p>
 * 用法: 构造 -> [setBom] -> putZipEntry -> appendRow(可多次) -> closeAndUploadToServer -> close.
 */
public class StreamZipFile implements Closeable {

    private static final String UTF8_BOM = "\uFEFF";

    private final File zipFile;

    private final ZipOutputStream zipOut;

    private final Writer writer;

    private CSVPrinter csvPrinter;

    private boolean bom;

    private boolean entryOpened;

    private boolean closed;

    public StreamZipFile(String zipFilePath) throws IOException {
        this.zipFile = new File(zipFilePath);
        File dir = zipFile.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        this.zipOut = new ZipOutputStream(new FileOutputStream(zipFile), StandardCharsets.UTF_8);
        this.writer = new OutputStreamWriter(zipOut, StandardCharsets.UTF_8);
    }

    /**
     * 之后开始的条目以UTF-8 BOM开头, 便于Excel识别编码
     */
    public void setBom() {
        this.bom = true;
    }

    /**
     * 结束当前条目(如有), 开始一个新条目
     *
     * @param entryName 条目名称
     * @param comment   条目注释, 为空时不设置
     */
    public void putZipEntry(String entryName, String comment) throws IOException {
        closeEntry();
        ZipEntry entry = new ZipEntry(entryName);
        if (comment != null && !comment.isEmpty()) {
            entry.setComment(comment);
        }
        zipOut.putNextEntry(entry);
        entryOpened = true;
        if (bom) {
            writer.write(UTF8_BOM);
        }
        csvPrinter = new CSVPrinter(writer, CSVFormat.EXCEL);
    }

    /**
     * 把每行作为一条CSV记录写入当前条目; 行集合为空时不写入
     */
    public void appendRow(Collection<? extends Object[]> rows) throws IOException {
        if (rows == null || rows.isEmpty()) {
            return;
        }
        if (csvPrinter == null) {
            throw new IllegalStateException("No zip entry opened: " + zipFile);
        }
        for (Object[] row : rows) {
            csvPrinter.printRecord(row);
        }
        csvPrinter.flush();
    }

    /**
     * 结束压缩文件并上传到附件文件服务
     *
     * @param fileName 上传后的文件名
     * @return 文件服务返回的文件路径
     */
    public String closeAndUploadToServer(String fileName) throws IOException {
        close();
        RequestContext ctx = RequestContext.getOrCreate();
        String path = FileNameUtils.getExportFileName(ctx.getTenantId(), ctx.getAccountId(), "fah",
                "zip" + Uuid8.generateShortUuid(), fileName);
        FileService service = FileServiceFactory.getAttachmentFileService();
        try (FileInputStream in = new FileInputStream(zipFile)) {
            FileItemExt fileItem = new FileItemExt(fileName, path, in);
            fileItem.setSource(FileSource.EXCEL_EXPORT);
            return service.upload(fileItem);
        }
    }

    /**
     * 结束当前条目并关闭压缩文件; 重复调用无影响
     */
    @Override
    public void close() throws IOException {
        if (closed) {
            return;
        }
        closed = true;
        closeEntry();
        zipOut.finish();
        zipOut.close();
    }

    private void closeEntry() throws IOException {
        if (entryOpened) {
            if (csvPrinter != null) {
                csvPrinter.flush();
            }
            writer.flush();
            zipOut.closeEntry();
            entryOpened = false;
        }
    }
}
