package kd.fi.v2.fah.migration.zip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 以 Excel 工作簿迁移配置数据的处理器: each record is exported as one workbook file of the zip and
 * imported back from it; subclasses build and read the workbooks.
 */
public abstract class AbstractExcelZipMigrationHandler {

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
