/*
 * Writes rows into a temporary CSV file through Commons CSV and then uploads that file to the
 * attachment file service. The constructor checks its arguments, creates the temp file in the
 * given directory and prints the header row. Callers then add rows with lists2csv, writeData or
 * list2csv, call flush and upload, and finally call close. The CSVPrinter and the temp File are
 * the shared state: every write goes through the printer, but upload reads the file from disk, so
 * buffered rows must be flushed first.
 */
package kd.fi.vla.fah.utils.csv;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.Uuid8;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.attachment.FileItemExt;
import kd.bos.service.attachment.FileSource;
import kd.bos.util.FileNameUtils;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

public class FahCSVWriteService {
    protected static Log logger = LogFactory.getLog(FahCSVWriteService.class);

    public static final String CSV = ".csv";
    /**
     * Created once in initCsvUtil and owned by this instance. It stays open across all write calls
     * until close().
     */
    private CSVPrinter csvPrinter;

    /**
     * Temp file whose name starts with a random UUID. Nothing in this class deletes it.
     */
    private File csvFile;
    private final String[] headNames;
    private final Charset charset;
    private final MainEntityType mainEntityType;

    // Maximum length of the uploaded file name
    public static final int MAX_FILE_NAME_LENGTH = 50;

    /**
     * The header names and the entity are required: a missing or empty value is logged and
     * rejected with a KDBizException. A null charset falls back to UTF-8. The random UUID becomes
     * the prefix of the temp file name.
     */
    public FahCSVWriteService(String[] headNames, Charset charset, MainEntityType mainEntityType, File saveDir) {
        if (headNames == null || headNames.length == 0) {
            logger.error("Csv表头信息不能为空");
            throw new KDBizException(ResManager.loadKDString("Csv表头信息不能为空", "FahCSVWriteService_0",
                    "fi-ai-business", new Object[0]));
        }

        if(mainEntityType == null){
            logger.error("Csv单据实体不能为空");
            throw new KDBizException(ResManager.loadKDString("Csv单据实体不能为空", "FahCSVWriteService_1",
                    "fi-ai-business", new Object[0]));
        }

        if (charset == null) {
            charset = StandardCharsets.UTF_8;
        }

        this.headNames = headNames;
        this.charset = charset;
        this.mainEntityType = mainEntityType;
        initCsvUtil(UUID.randomUUID().toString(), saveDir);
    }

    /**
     * 初始化Csv工具， 包含创建临时文件、自定义编码格式、设置为excel格式、打印表头
     */
    private void initCsvUtil(String fileName, File saveDir) {
        try {
            // saveDir may be null. In that case checkAndFilePath does nothing and createTempFile
            // uses the default temp directory.
            FahCSVWriterUtils.checkAndFilePath(saveDir); // 确认临时文件夹存在
            csvFile = File.createTempFile(fileName, CSV, saveDir); // 创建临时文件（存放csv文件结构及数据）
            // The writer encodes with the chosen charset, so the header and every row use the same
            // encoding.
            PrintWriter printWriter = new PrintWriter(csvFile, charset.displayName());
            try {
                byte[] bs = new byte[]{-17, -69, -65};
                String bom = new String(bs, StandardCharsets.UTF_8);
                if (charset.newEncoder().canEncode(bom)) {
                    printWriter.append(bom); // 开头设置编码格式
                }
                // withHeader makes print() write the header record at once, so it is the first CSV
                // record in the file.
                csvPrinter = CSVFormat.EXCEL.withHeader(headNames).print(printWriter); // 设置excel规则 设置表头
            } catch (IOException | RuntimeException e) {
                // 仅在初始化失败时关闭，成功时由close()释放
                printWriter.close();
                // The writer is closed only on this failure path, so the file handle is not left
                // open. The exception is then rethrown, and an IOException becomes a
                // KDBizException in the outer catch.
                throw e;
            }
        } catch (IOException e) {
            logger.error(e);
            throw new KDBizException(ResManager.loadKDString("CSV标题信息不能为空","FahCSVWriteService_2",
                    "fi-ai-business",new Object[0]));
        }
    }

    /**
     * Each inner list becomes one record, and a null outer list is ignored. Rows are only buffered
     * here, so call flush before the file is read.
     */
    public void lists2csv(List<List<Object>> rowsData) throws IOException {
        if (rowsData == null) {
            return;
        }
        for (List<Object> rowData : rowsData) {
            csvPrinter.printRecord(rowData);
        }
    }

    /**
     * Same as lists2csv, but each row is an Object array. This is the method the upload path in
     * FahCSVWriterUtils uses.
     */
    public void writeData(List<Object[]> rowsData) throws IOException {
        if (rowsData == null) {
            return;
        }
        for (Object[] rowData : rowsData) {
            csvPrinter.printRecord(rowData);
        }
    }


    /**
     * Writes a single record. A null array is ignored.
     */
    public void list2csv(Object[] rowData) throws IOException {
        if (rowData == null) {
            return;
        }
        csvPrinter.printRecord(rowData);
    }

    /**
     * Must run before upload, because upload reads csvFile from disk and any rows still buffered
     * in the printer would be missing from it.
     */
    public void flush() throws IOException {
        csvPrinter.flush();
    }

    /**
     * 释放资源
     *
     * @throws IOException io异常向上抛出
     */
    public void close() throws IOException {
        // Closes the printer and the writer under it, so any later write fails. The temp file
        // itself stays on disk.
        csvPrinter.close();
    }

    /**
     * Uploads this instance's temp file under the entity given to the constructor.
     */
    public String upload(String fileName) throws IOException {
        return upload(csvFile, fileName, mainEntityType);
    }

    /**
     * 上传文件
     * @throws IOException io异常向上抛出
     * @return 单据字段所需要的文件地址
     */
    public static String upload(File csvFile, String fileName, MainEntityType mainEntityType) throws IOException {
        FileService service = FileServiceFactory.getAttachmentFileService();
        RequestContext ctx = RequestContext.getOrCreate();
        // The name is shortened before CSV is appended, so a dotted name ends up at most 50
        // characters plus the extension. The short UUID added to the entity name gives each upload
        // its own path segment.
        fileName = inciseFileName(fileName);
        // 获取上传的目标路径
        String path = FileNameUtils.getExportFileName(ctx.getTenantId(), ctx.getAccountId(), mainEntityType.getAppId(),
                mainEntityType.getName()+ Uuid8.generateShortUuid(), fileName + CSV);

        FileItemExt fileItem;
        // try-with-resources closes the input stream whether service.upload returns or throws. The
        // returned string is the stored path from the file service.
        try (FileInputStream fis = new FileInputStream(csvFile)) {
            fileItem = createFileItem(fileName, path, fis, FileSource.EXCEL_EXPORT);
            return service.upload(fileItem);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Bundles the name, the target path and the stream, and tags the item with the given source.
     * The stream is not closed here; the caller owns it.
     */
    public static FileItemExt createFileItem(String fileName, String path, InputStream in,
                                             FileSource fileSource) {
        FileItemExt fileItemExt = new FileItemExt(fileName, path, in);
        fileItemExt.setSource(fileSource);
        return fileItemExt;
    }

    /**
     * A null name throws NullPointerException. Names of 50 characters or fewer come back
     * unchanged. Otherwise the part before the last dot is cut so the whole result is 50
     * characters: a 60-character name ending in .csv gives trimLength 10, the base keeps 60-10-4 =
     * 46 characters, and .csv is added back. A name with no dot, or whose only dot is the first
     * character, is returned unchanged at any length.
     */
    public static String inciseFileName(String fileName) {
        if (fileName.length() <= MAX_FILE_NAME_LENGTH) {
            return fileName;
        }

        int trimLength = fileName.length() - MAX_FILE_NAME_LENGTH;
        int suffixIndex = fileName.lastIndexOf('.');
        if (suffixIndex > 0) {
            String suffix = fileName.substring(suffixIndex);
            fileName = fileName.substring(0, fileName.length() - trimLength - suffix.length()) + suffix;
        }
        return fileName;
    }

    public File getCsvFile() {
        return csvFile;
    }
}
