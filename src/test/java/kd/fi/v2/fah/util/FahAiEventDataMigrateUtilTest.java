/*
 * Tests the Excel route for importing external events. A template workbook is built from a stored
 * data model, filled cell by cell, uploaded to the attachment service and imported from its url. A
 * successful import saves one event and one import log whose data id points at that event. A
 * rejected file saves no event and leaves a log with status 2 that holds the same error text as
 * the result. The layout checks rely on fixed rows: model code in row 3, system field keys in row
 * 4 and their values in row 7, data field keys in row 8, titles in row 9, hints in row 10, and
 * data from row 11.
 */
package kd.fi.v2.fah.util;

import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.StandInFormView;
import kd.bos.service.attachment.FileItemExt;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.v2.fah.dao.datamodel.DataModelDaoImpl;
import kd.fi.v2.fah.models.modeling.impl.DataModelCfg;

public class FahAiEventDataMigrateUtilTest {

    /**
     * Id of the seeded data model. It comes back as the event class id of imported events and as
     * the model id of their logs.
     */
    private static final long MODEL_ID = 1120001L;

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/ai_event_migrate.sql");
    }

    @Test
    public void filledTemplateIsImportedAsOneEventAndLogged() throws Exception {
        // The template is built straight from the model loaded from the database, not from a
        // downloaded file.
        XSSFWorkbook template = FahAiEventDataMigrateUtil.buildWorkBook(model());
        Sheet sheet = template.getSheetAt(0);
        assertEquals("EXT_SALE", text(sheet, 3, 0));
        // system fields number, org, description only; the disabled remark is left out
        assertEquals(Arrays.asList("number", "org", "description"), texts(sheet, 4));
        assertEquals(Arrays.asList("custno", "amount", "billdate", "urgent", "lineno", "material", "qty"), texts(sheet, 8));
        // A leading asterisk marks the title of a required field. Row 10 holds the input hint for
        // each column, such as a length limit for text or a decimal limit for an amount.
        assertEquals("*客户", text(sheet, 9, 0));
        assertEquals("最多不超过20个字符", text(sheet, 10, 0));
        assertEquals("请填写数字，最大不超过2位小数", text(sheet, 10, 1));

        fill(sheet, 7, "EVT-S-001", "ORG-1121", "imported");
        // The head fields (customer, amount, date, urgent flag) are filled only on the first data
        // row. The rows after it leave them blank and either repeat the line number or change it.
        fill(sheet, 11, "C001", "100.50", "2024-03-01", "是", "1", "M1", "2");
        fill(sheet, 12, "", "", "", "", "1", "M1", "3");
        fill(sheet, 13, "", "", "", "", "2", "M2", "5");

        // The first array holds the uploaded urls and the second the file names used in messages;
        // the two are matched by position.
        List<FileImportResult> results = FahAiEventDataMigrateUtil.importExcelFiles(
                new String[]{upload(template, "ext_sale_ok.xlsx")}, new String[]{"ext_sale_ok.xlsx"});

        assertEquals(1, results.size());
        FileImportResult result = results.get(0);
        assertTrue(result.getErrorMsg(), result.isSuccess());
        assertEquals(1, result.getCount());
        DynamicObject log = BusinessDataServiceHelper.loadSingle(result.getLogId(), "fah_extdata_import_log");
        // Log status 1 marks success, against status 2 for the rejected files below.
        assertEquals("1", log.getString("status"));
        assertEquals(MODEL_ID, log.getLong("extdatamodel_id"));
        DynamicObject event = BusinessDataServiceHelper.loadSingle(log.getLong("dataid"), "ai_event");
        assertEquals("EVT-S-001", event.getString("number"));
        assertEquals(MODEL_ID, event.getLong("eventclass_id"));
        assertEquals(1120101L, event.getLong("org_id"));
        assertEquals("imported", event.getString("description"));
        assertEquals("1|1|1|手工导入", event.getString("status") + "|" + event.getString("paging") + "|"
                + event.getInt("versionnum") + "|" + event.getString("sourcesys"));
        // head values from the first row; line 1 repeated on two rows is one entry with two details
        assertEquals("{\"savedefault\":true,\"custno\":\"C001\",\"amount\":100.50,\"billdate\":\"2024-03-01\",\"urgent\":true,"
                        + "\"lines\":[{\"lineno\":1,\"material\":\"M1\",\"details\":[{\"qty\":2},{\"qty\":3}]},"
                        + "{\"lineno\":2,\"material\":\"M2\",\"details\":[{\"qty\":5}]}]}",
                event.getString("data_tag"));
    }

    @Test
    public void downloadedTemplateIsTheModelsWorkbook() throws Exception {
        StandInFormView view = new StandInFormView();
        // The download goes through the form view, which records one url. Reading that url back
        // opens a workbook with the same model code cell as a built template.
        FahAiEventDataMigrateUtil.downLoadTemplate(MODEL_ID, view);

        assertEquals(1, view.getDownloads().size());
        try (InputStream in = new URL(view.getDownloads().get(0)).openStream()) {
            assertEquals("EXT_SALE", text(new XSSFWorkbook(in).getSheetAt(0), 3, 0));
        }
    }

    @Test
    public void rejectedWorkbooksSaveNothingAndLogTheError() throws Exception {
        XSSFWorkbook unknownModel = FahAiEventDataMigrateUtil.buildWorkBook(model());
        // Replacing the model code in row 3 makes the import look for a model that does not exist.
        unknownModel.getSheetAt(0).getRow(3).getCell(0).setCellValue("NO_SUCH");
        fill(unknownModel.getSheetAt(0), 11, "C002");
        XSSFWorkbook withVoucher = FahAiEventDataMigrateUtil.buildWorkBook(model());
        // The seeded event with number EVT-S-900 already has a voucher, so the import refuses to
        // load it again.
        fill(withVoucher.getSheetAt(0), 7, "EVT-S-900");
        fill(withVoucher.getSheetAt(0), 11, "C003");
        XSSFWorkbook noData = FahAiEventDataMigrateUtil.buildWorkBook(model());
        fill(noData.getSheetAt(0), 7, "EVT-S-002");
        // Row 11 holds only an empty string, so this file has no data row.
        fill(noData.getSheetAt(0), 11, "");

        List<FileImportResult> results = FahAiEventDataMigrateUtil.importExcelFiles(
                new String[]{upload(unknownModel, "m.xlsx"), upload(withVoucher, "v.xlsx"), upload(noData, "n.xlsx")},
                new String[]{"ext_sale_unknown.xlsx", "ext_sale_voucher.xlsx", "ext_sale_nodata.xlsx"});

        // Each message starts with the display name in brackets, not the name given at upload, and
        // each of the three files fails for its own reason.
        assertEquals(Arrays.asList(
                "[ext_sale_unknown.xlsx] 未找到编码为NO_SUCH的已发布新版外部数据模型，Excel导入仅支持新模型。",
                "[ext_sale_voucher.xlsx] 编码[EVT-S-900]已生成凭证，不允许重复导入",
                "[ext_sale_nodata.xlsx] Excel文件中没有找到有效数据。"), errors(results));
        // Every rejected file still gets its own log, with status 2 and the error text copied from
        // the result.
        for (FileImportResult result : results) {
            assertFalse(result.isSuccess());
            DynamicObject log = BusinessDataServiceHelper.loadSingle(result.getLogId(), "fah_extdata_import_log");
            assertEquals("2", log.getString("status"));
            assertEquals(result.getErrorMsg(), log.getString("error"));
        }
        // The model still has a single event row after the three imports, so none of the rejected
        // files added an event.
        assertEquals(Integer.valueOf(1), DB.query(DBRoute.of("ai"), "select count(1) from t_ai_event where feventclassid = ?",
                new Object[]{MODEL_ID}, rs -> rs.next() ? rs.getInt(1) : 0));
    }

    @Test
    public void aFormulaCellWithAWholeNumberReadsAsThatNumber() {
        XSSFWorkbook workbook = new XSSFWorkbook();
        Cell cell = workbook.createSheet().createRow(0).createCell(0);
        cell.setCellFormula("1+2");
        // Evaluating stores the formula result in the cell, and the reader returns it as 3 rather
        // than 3.0.
        workbook.getCreationHelper().createFormulaEvaluator().evaluateFormulaCell(cell);

        assertEquals("3", FahAiEventDataMigrateUtil.getCellValue(cell));
    }

    private static DataModelCfg model() {
        // The loader returns a pair, and only its key, the model configuration, is used.
        return DataModelDaoImpl.loadFromDBById(MODEL_ID).getKey();
    }

    /** Uploads the workbook to the attachment service, as the import form does; returns its url. */
    private static String upload(XSSFWorkbook workbook, String fileName) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        workbook.write(out);
        // A random directory for each upload keeps files with the same name apart across tests and
        // runs.
        String path = "/fah_ext_import/" + UUID.randomUUID() + "/" + fileName;
        return FileServiceFactory.getAttachmentFileService().upload(
                new FileItemExt(fileName, path, new ByteArrayInputStream(out.toByteArray())));
    }

    private static void fill(Sheet sheet, int r, String... values) {
        // Rows that already exist in the template are reused, so their other cells stay. Each
        // value replaces the cell at its column, counting from 0.
        Row row = sheet.getRow(r) == null ? sheet.createRow(r) : sheet.getRow(r);
        for (int c = 0; c < values.length; c++) {
            row.createCell(c).setCellValue(values[c]);
        }
    }

    private static String text(Sheet sheet, int r, int c) {
        return sheet.getRow(r).getCell(c).getStringCellValue();
    }

    private static List<String> texts(Sheet sheet, int r) {
        List<String> texts = new ArrayList<>();
        // The last cell number is one past the last column index, so the loop reads every cell of
        // the row.
        for (int c = 0; c < sheet.getRow(r).getLastCellNum(); c++) {
            texts.add(text(sheet, r, c));
        }
        return texts;
    }

    private static List<String> errors(List<FileImportResult> results) {
        List<String> errors = new ArrayList<>();
        for (FileImportResult result : results) {
            errors.add(result.getErrorMsg());
        }
        return errors;
    }
}
