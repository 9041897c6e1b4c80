/*
 * Tests importing mapping values from a workbook. Rows on the main sheet are checked, expanded
 * through the value-list sheets and written as mapping rows, and any problems go to an import log
 * keyed by batch id. A skipped row gives the log status 2 and one message, but the other rows are
 * still imported. A value outside its value set stops the whole import. The helpers build the
 * workbook in the template's layout and read back the log, its messages and the stored mapping
 * rows of map type 41001.
 */
package kd.fi.v2.fah.util;

import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.v2.fah.utils.FahMapTypeMigrateUtils;

public class FahUploadDataValUtilTest {

    /**
     * All the tables read or cleaned below are reached through this route.
     */
    private static final DBRoute ROUTE = DBRoute.of("fah");

    /**
     * Head keys and head values line up by position in rows 1 and 3 of the main sheet.
     */
    private static final String[] HEAD = {"number", "name", "org.number", "struc.number", "field_prefix"};
    private static final String[] HEAD_VALUES = {"A4-MAP", "Customer to account", "A4-ORG1", "A4-STRUC", "#FP$_"};
    /**
     * Entry keys and titles line up by position in rows 4 and 5, and an asterisk marks a required
     * field.
     */
    private static final String[] ENTRY = {"ownorg", "cust", "grade", "acct", "effectdate", "expiredate"};
    private static final String[] LABELS = {"*适用组织", "客户", "等级", "*科目", "生效日期", "失效日期"};

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/mapping_import.sql");
        // The staging rows and logs of the three batch ids are removed, so each test reads only
        // what its own import wrote. Log entries are deleted before their heads because they are
        // found through them.
        DB.execute(ROUTE, "delete from t_fah_flex_val_tmp where fbatchid in (41901, 41902, 41903)");
        DB.execute(ROUTE, "delete from t_fah_flex_mapval_en_tmp where fbatchid in (41901, 41902, 41903)");
        DB.execute(ROUTE, "delete from t_fah_flex_importlog_e where fid in (select fid from t_fah_flex_importlog where fbatchid in (41901, 41902, 41903))");
        DB.execute(ROUTE, "delete from t_fah_flex_importlog where fbatchid in (41901, 41902, 41903)");
        // one import per request: the host starts each request with an empty thread cache
        FahMapTypeMigrateUtils.removeImportResultCache();
    }

    @Test
    public void importsRowsAndValueListsAndSkipsRowWithEffectiveDateAfterExpiry() throws Exception {
        // Data starts on sheet row 6, which Excel shows as row 7. So these four rows are Excel
        // rows 7 to 10, the numbers used by the messages and the list sheets.
        Workbook workbook = mappingWorkbook(new String[][]{
                {"A4-ORG1", "C1", "G1", "6001", "2024-01-01", "2024-12-31"},
                {"A4-ORG1", "C2", "G2", "6002", "2025-06-01", "2025-01-01"},
                {"A4-ORG2", "C3", "G2", "6003", "", ""},
                {"A4-ORG1", "C4", "G1", "", "", ""}});
        // two value-list sheets: row 7 gets customers C1b and C1c besides C1, grade G2 besides G1
        Sheet lists = valueListSheet(workbook, "批量增行", 7, "cust", "C1b");
        // A list holds an Excel row number, a field and extra values. Together with the row's own
        // values, row 7 ends up with customers C1, C1b and C1c and grades G1 and G2.
        addList(lists, 2, 7, "grade", "G2");
        valueListSheet(workbook, "批量增行2", 7, "cust", "C1c");
        save(workbook, "mapping_import.xlsx");

        FahUploadDataValUtil.uploadDataVal("fah_valmap_typenew", workbook, 41901L);

        // Status 2 even though rows were imported, because two rows were skipped.
        assertEquals("2", logStatus(41901L));
        // Row 7 gives 3 customers times 2 grades, so 6 combinations numbered 1 to 6, each stored
        // as a type 1 row with the source values and a type 0 row with the account. Row 9 has
        // blank dates and gets 1900-01-01, and its other org puts it in group 41101. C1b comes
        // from the first list sheet and C1c from the second, so equal staging counts mean no sheet
        // was read twice.
        assertEquals(list("第“8”行，“结束日期”不能早于“开始日期”，导入时将跳过。", "第“10”行，“映射目标”不能都为空，导入时将跳过。"), logErrors(41901L));
        // row 7 becomes one line per combination, rows 8 and 10 (blank account) none, row 9 one line of org A4-ORG2
        assertEquals(list(
                "41100|1|1|C1|G1|null|2024-01-01", "41100|1|0|null|null|6001|2024-01-01",
                "41100|2|1|C1|G2|null|2024-01-01", "41100|2|0|null|null|6001|2024-01-01",
                "41100|3|1|C1b|G1|null|2024-01-01", "41100|3|0|null|null|6001|2024-01-01",
                "41100|4|1|C1b|G2|null|2024-01-01", "41100|4|0|null|null|6001|2024-01-01",
                "41100|5|1|C1c|G1|null|2024-01-01", "41100|5|0|null|null|6001|2024-01-01",
                "41100|6|1|C1c|G2|null|2024-01-01", "41100|6|0|null|null|6001|2024-01-01",
                "41101|1|1|C3|G2|null|1900-01-01", "41101|1|0|null|null|6003|1900-01-01"), mappingRows());
        // each value list staged once per pass over the list sheets: no sheet's rows again for the next sheet
        assertEquals(count("select count(1) from t_fah_flex_mapval_en_tmp where fbatchid = 41901 and ftxtattr = 'C1b'"),
                count("select count(1) from t_fah_flex_mapval_en_tmp where fbatchid = 41901 and ftxtattr = 'C1c'"));
    }

    @Test
    public void valueOutsideTheValueSetFailsTheImportAndWritesNothing() {
        Workbook workbook = mappingWorkbook(new String[][]{
                {"A4-ORG1", "C1", "G1", "6001", "", ""},
                {"A4-ORG1", "C2", "G8", "6002", "", ""}});

        // G8 is not a value of the grade value set, so the whole import fails.
        FahUploadDataValUtil.uploadDataVal("fah_valmap_typenew", workbook, 41902L);

        assertEquals("2", logStatus(41902L));
        assertEquals(list("“A4-VS”值集不存在“值编码”为“G8”的值（“被禁用”或“不在生效时间范围内”），请检查。"), logErrors(41902L));
        // No mapping rows are written at all, not even for the first row, which is valid.
        assertEquals(0, mappingRows().size());
    }

    @Test
    public void aRowWhoseValueListHoldsAFlagOtherThanYOrNIsSkippedWhole() {
        Workbook workbook = mappingWorkbook(new String[]{"ownorg", "cust", "grade", "vip", "acct", "effectdate", "expiredate"},
                new String[]{"*适用组织", "客户", "等级", "重点客户", "*科目", "生效日期", "失效日期"}, new String[][]{
                        {"A4-ORG1", "C1", "G1", "Y", "6001", "", ""},
                        {"A4-ORG1", "C2", "G2", "N", "6002", "", ""}});
        // The list gives row 7 the flag X in a Y/N column, so row 7 is skipped with all its
        // values. Row 8 is imported and takes serial number 1.
        valueListSheet(workbook, "批量增行", 7, "vip", "X");

        FahUploadDataValUtil.uploadDataVal("fah_valmap_typenew", workbook, 41903L);

        assertEquals(list("布尔类型仅支持输入“Y/N”，不支持输入“X”，导入时将跳过。"), logErrors(41903L));
        assertEquals(list("41100|1|1|C2|G2|null|1900-01-01", "41100|1|0|null|null|6002|1900-01-01"), mappingRows());
    }

    private static Workbook mappingWorkbook(String[][] rows) {
        return mappingWorkbook(ENTRY, LABELS, rows);
    }

    private static Workbook mappingWorkbook(String[] entry, String[] labels, String[][] rows) {
        // Rows 0 to 5 follow the template: a note, head keys, head titles, head values, entry keys
        // and entry titles.
        Workbook workbook = new XSSFWorkbook();
        Sheet sheet = workbook.createSheet("映射取值");
        fill(sheet.createRow(0), "红色带星号（*）的字段为必录字段。");
        fill(sheet.createRow(1), HEAD);
        fill(sheet.createRow(2), "*编码", "*名称", "创建组织", "映射结构", "取单据字段编码前缀标识");
        fill(sheet.createRow(3), HEAD_VALUES);
        fill(sheet.createRow(4), entry);
        fill(sheet.createRow(5), labels);
        for (int i = 0; i < rows.length; i++) {
            fill(sheet.createRow(6 + i), rows[i]);
        }
        return workbook;
    }

    /** A value-list sheet as the template has it: labels in column 0, one list in column 1. */
    private static Sheet valueListSheet(Workbook workbook, String name, int excelRow, String field, String... values) {
        Sheet sheet = workbook.createSheet(name);
        // The labels in column 0 name, from top to bottom, the four parts a list column holds.
        String[] labels = {"映射取值行号", "字段编码", "字段名称", "取值"};
        for (int i = 0; i < labels.length; i++) {
            sheet.createRow(i).createCell(0).setCellValue(labels[i]);
        }
        addList(sheet, 1, excelRow, field, values);
        return sheet;
    }

    /** A list in the given column: main-sheet row number, field number, field name, then the values. */
    private static void addList(Sheet sheet, int column, int excelRow, String field, String... values) {
        // The field number fills both the code cell and the name cell, and the values follow from
        // row 3 on.
        String[] cells = new String[3 + values.length];
        cells[0] = String.valueOf(excelRow);
        cells[1] = field;
        cells[2] = field;
        System.arraycopy(values, 0, cells, 3, values.length);
        for (int i = 0; i < cells.length; i++) {
            // Existing rows are reused, so a second list in another column lands on the same rows
            // as the first.
            Row row = sheet.getRow(i) == null ? sheet.createRow(i) : sheet.getRow(i);
            row.createCell(column).setCellValue(cells[i]);
        }
    }

    private static void fill(Row row, String... values) {
        for (int i = 0; i < values.length; i++) {
            row.createCell(i).setCellValue(values[i]);
        }
    }

    /** Keeps the workbook for a try from the start (host.HostExample). */
    private static void save(Workbook workbook, String name) throws Exception {
        File dir = new File("target/test-excel");
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            workbook.write(out);
        }
    }

    /**
     * Ordering by value type descending puts each combination's type 1 row before its type 0 row.
     * Each date is cut to its first ten characters, the day.
     */
    private static List<String> mappingRows() {
        return DB.query(ROUTE, "select fgroupid, fserialnumber, fmapvaluetype, fflexfield1, fflexfield2, fflexfield3, feffectdate"
                + " from t_fah_flex_mapval where fmaptypeid = 41001 order by fgroupid, fserialnumber, fmapvaluetype desc", rs -> {
            List<String> rows = new ArrayList<>();
            while (rs.next()) {
                rows.add(rs.getLong(1) + "|" + rs.getInt(2) + "|" + rs.getString(3) + "|" + trim(rs.getString(4)) + "|"
                        + trim(rs.getString(5)) + "|" + trim(rs.getString(6)) + "|" + rs.getTimestamp(7).toString().substring(0, 10));
            }
            return rows;
        });
    }

    private static String trim(String text) {
        // Surrounding spaces are removed before comparison, and a null value stays null so it
        // prints as null in the row.
        return text == null ? null : text.trim();
    }

    private static String logStatus(long batchId) {
        return DB.query(ROUTE, "select fstatus from t_fah_flex_importlog where fbatchid = ?", new Object[]{batchId}, rs -> {
            // The log head must exist for the batch, so a missing log fails here and not later
            // with a null status.
            assertTrue(rs.next());
            return rs.getString(1);
        });
    }

    /**
     * The messages come back in log entry order.
     */
    private static List<String> logErrors(long batchId) {
        return DB.query(ROUTE, "select e.ferrorinfo from t_fah_flex_importlog_e e join t_fah_flex_importlog l on l.fid = e.fid"
                + " where l.fbatchid = ? order by e.fseq", new Object[]{batchId}, rs -> {
            List<String> errors = new ArrayList<>();
            while (rs.next()) {
                errors.add(rs.getString(1));
            }
            return errors;
        });
    }

    private static int count(String sql) {
        // Reads only the first row, which holds the single count result.
        return DB.query(ROUTE, sql, rs -> {
            rs.next();
            return rs.getInt(1);
        });
    }

    private static List<String> list(String... values) {
        List<String> result = new ArrayList<>();
        for (String value : values) {
            result.add(value);
        }
        return result;
    }
}
