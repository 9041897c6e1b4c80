/*
 * Moves value-mapping type records through a migration zip as Excel workbooks. addFileToZipFile
 * writes a single workbook holding the type headers for the given ids, and doMigrateHeads finds
 * that entry in a zip and imports it. The overridden hooks export one workbook per record and
 * import a workbook under a fresh batch id. They name each file by the record's id and number.
 */
package kd.fi.v2.fah.migration.mapping;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.zip.ZipFile;
import kd.bos.zip.exception.ZipException;
import kd.bos.zip.io.inputstream.ZipInputStream;
import kd.bos.zip.model.FileHeader;
import kd.bos.zip.model.ZipParameters;
import kd.fi.v2.fah.dao.FahImportLogDao;
import kd.fi.v2.fah.migration.enums.MigrateDataTypeEnum;
import kd.fi.v2.fah.migration.zip.AbstractExcelZipMigrationHandler;
import kd.fi.v2.fah.util.FahFlexExportUtil;
import kd.fi.v2.fah.util.FahUploadDataValUtil;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class MapTypeZipMigrationHandler extends AbstractExcelZipMigrationHandler{

    /**
     * Does nothing when the export utility builds no workbook, so no empty heads entry is added.
     */
    public static void addFileToZipFile(List<Long> baseDataIds, ZipFile zipFile) {
        XSSFWorkbook workbook = FahFlexExportUtil.buildMapTypeHeadsWorkBook(baseDataIds);
        if (workbook == null) {
            return;
        }
        ZipParameters zipParameter = new ZipParameters();
        zipParameter.setFileNameInZip(MigrateDataTypeEnum.Migrate_Data.buildFilePath("fah_valmap_typenew" + ".xlsx"));
        zipParameter.setFileComment("fah_valmap_typenew" + ".xlsx");
        InputStream inputStream = transExcelToInputStream(workbook);
        try {
            zipFile.addStream(inputStream, zipParameter);
        } catch (ZipException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Matches the heads entry case-insensitively against the same path addFileToZipFile uses. The
     * match is removed from the fetched header list before being imported.
     */
    public static void doMigrateHeads(ZipFile zipFile) {
        try {
            List<FileHeader> fileHeaders = zipFile.getFileHeaders();
            Iterator<FileHeader> fileHeaderIterator = fileHeaders.iterator();
            while (fileHeaderIterator.hasNext()) {
                FileHeader fileHeader = fileHeaderIterator.next();
                if (!fileHeader.getFileName().equalsIgnoreCase(MigrateDataTypeEnum.Migrate_Data.
                        buildFilePath("fah_valmap_typenew" + ".xlsx"))) {
                    continue;
                }
                fileHeaderIterator.remove();
                ZipInputStream inputStream = zipFile.getInputStream(fileHeader);
                Workbook workbook = transInputStreamToExcel(inputStream, fileHeader.getFileName());
                FahUploadDataValUtil.importMapTypeHeads(workbook);
            }
        } catch (Exception e) {
            // Runtime exceptions pass through unchanged, and checked ones are wrapped.
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        }
    }

    protected Workbook exportExcelData(long id) {
        return FahFlexExportUtil.buildWorkBook("fah_valmap_typenew", id, true);
    }

    /**
     * A new global id tags this upload, so only the log lines written by this import are returned
     * as messages.
     */
    protected List<String> importExcelData(Workbook workbook) {
        Long batchId = FahImportLogDao.genGlobalLongId();
        FahUploadDataValUtil.uploadDataVal("fah_valmap_typenew", workbook, batchId);
        return FahImportLogDao.findImportLog(batchId);
    }

    /**
     * For example, id 7 with number T01 gives "7-T01".
     */
    protected String buildFileName(long id) {
        DynamicObject dynamicObject = QueryServiceHelper.queryOne("fah_valmap_typenew",
                "number", new QFilter("id", "=", id).toArray());
        return id + "-" + dynamicObject.getString("number");
    }

}
