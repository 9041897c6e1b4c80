/*
 * Base of migrations that move configuration records as Excel workbooks in a zip: export writes one
 * workbook per record into the data folder, import reads back each record workbook (named by its id
 * first) on its own, so one failing workbook does not stop the rest. Subclasses build and read the
 * workbooks.
 */
package kd.fi.v2.fah.migration.zip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.zip.ZipFile;
import kd.bos.zip.exception.ZipException;
import kd.bos.zip.io.inputstream.ZipInputStream;
import kd.bos.zip.model.FileHeader;
import kd.bos.zip.model.ZipParameters;
import kd.fi.v2.fah.migration.enums.MigrateDataTypeEnum;

/**
 * 以 Excel 工作簿迁移配置数据的处理器: each record is exported as one workbook file of the zip and
 * imported back from it; subclasses build and read the workbooks. A record's workbook is the file
 * data/<buildFileName>.xlsx, named "<id>-<number>"; other workbooks of the data folder (such as a
 * subclass's shared head workbook) are left to the subclass.
 */
public abstract class AbstractExcelZipMigrationHandler {

    private static final Log logger = LogFactory.getLog(AbstractExcelZipMigrationHandler.class);

    /**
     * 导出一条记录的工作簿
     */
    protected abstract Workbook exportExcelData(long id);

    /**
     * 导入一个工作簿, 返回导入的错误信息(无错误时为空)
     */
    protected abstract List<String> importExcelData(Workbook workbook);

    /**
     * 记录在迁移包中的文件名(不含扩展名)
     */
    protected abstract String buildFileName(long id);

    /**
     * 迁出: 每条记录的工作簿写入迁移包; 没有工作簿的记录跳过
     *
     * @return 写入迁移包的文件名, 按写入顺序
     */
    public List<String> exportToZipFile(Collection<Long> ids, ZipFile zipFile) throws ZipException {
        List<String> fileNames = new ArrayList<>(ids == null ? 0 : ids.size());
        if (ids == null) {
            return fileNames;
        }
        for (Long id : ids) {
            Workbook workbook = exportExcelData(id);
            if (workbook == null) {
                continue;
            }
            String name = buildFileName(id) + ".xlsx";
            ZipParameters zipParameter = new ZipParameters();
            zipParameter.setFileNameInZip(MigrateDataTypeEnum.Migrate_Data.buildFilePath(name));
            zipParameter.setFileComment(name);
            zipFile.addStream(transExcelToInputStream(workbook), zipParameter);
            fileNames.add(zipParameter.getFileNameInZip());
        }
        return fileNames;
    }

    /**
     * 迁入: 迁移包中每条记录的工作簿逐个导入, 一个工作簿出错(异常)不影响其他工作簿
     *
     * @return 文件名 -> 导入的错误信息(无错误时为空), 按文件在迁移包中的顺序
     */
    public Map<String, List<String>> importFromZipFile(ZipFile zipFile) throws ZipException {
        Map<String, List<String>> results = new LinkedHashMap<>();
        for (FileHeader fileHeader : zipFile.getFileHeaders()) {
            String fileName = fileHeader.getFileName();
            if (!isRecordFile(fileName)) {
                continue;
            }
            List<String> errors;
            try {
                ZipInputStream inputStream = zipFile.getInputStream(fileHeader);
                errors = importExcelData(transInputStreamToExcel(inputStream, fileName));
            } catch (RuntimeException e) {
                logger.error("Import migration file " + fileName + " failed", e);
                errors = Collections.singletonList(e.getMessage());
            }
            results.put(fileName, errors == null ? Collections.emptyList() : errors);
        }
        return results;
    }

    /**
     * data 目录下名为 "<id>-..." 的 Excel 工作簿
     */
    protected boolean isRecordFile(String fileName) {
        String prefix = MigrateDataTypeEnum.Migrate_Data.buildFilePath("");
        if (!fileName.startsWith(prefix)) {
            return false;
        }
        String baseName = fileName.substring(prefix.length());
        String lowerName = baseName.toLowerCase(Locale.ROOT);
        int pos = baseName.indexOf('-');
        return (lowerName.endsWith(".xlsx") || lowerName.endsWith(".xls"))
                && pos > 0 && baseName.substring(0, pos).chars().allMatch(Character::isDigit);
    }

    /**
     * The workbook written out as xlsx bytes.
     */
    public static InputStream transExcelToInputStream(Workbook workbook) {
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            workbook.write(outputStream);
            return new ByteArrayInputStream(outputStream.toByteArray());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads a workbook from the stream: an .xls file as the old binary format, anything else as
     * xlsx. The stream is closed.
     */
    public static Workbook transInputStreamToExcel(InputStream inputStream, String fileName) {
        try (InputStream in = inputStream) {
            if (fileName != null && fileName.toLowerCase(Locale.ROOT).endsWith(".xls")) {
                return new HSSFWorkbook(in);
            }
            return new XSSFWorkbook(in);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
