/*
 * Round-trips mapping type heads through a workbook. The export writes three sheets: the type
 * head, its multilingual names and its orgs. The import reads such a workbook back and matches the
 * type by number rather than id. Cells are edited in place to mimic another system, and then the
 * database rows and the cached import warnings are checked. The rows helper skips sheet row 0 and
 * title row 2, so data starts at row 3, which is why the edits address row 3 and later.
 */
package kd.fi.v2.fah.utils;

import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.Before;
import org.junit.Test;

import kd.bos.exception.KDBizException;
import kd.fi.v2.fah.TestDatabase;
import kd.fi.v2.fah.poi.FahPOIHelper;
import kd.fi.v2.fah.util.FahUploadDataValUtil;

public class FahMapTypeMigrateUtilsTest {

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/mapping_heads.sql");
        // Import warnings are cached across calls, so they are cleared before each test.
        FahMapTypeMigrateUtils.removeImportResultCache();
    }

    @Test
    public void exportWritesHeadNamesAndOrgsAndImportReplacesTheTypeOfThatNumber() {
        Workbook workbook = FahMapTypeMigrateUtils.buildMapTypeHeadsWorkBook(Collections.singletonList(42001L));

        assertEquals(Arrays.asList("id|number|name|description|org.id|org.number|struc.id|struc.number|group.id|group.number",
                "42001|A4H-MAP1|客户映射|Customer mapping|42100|A4H-ORG1|42010|A4H-STRUC|42020|A4H-GRP"), rows(workbook, "mapType", 10));
        assertEquals(Arrays.asList("maptype.number|fpkid|fid|flocaleid|fname",
                "A4H-MAP1|A4H-L1|42001|zh_CN|客户映射", "A4H-MAP1|A4H-L2|42001|en_US|Customer mapping"), rows(workbook, "multiLang", 5));
        assertEquals(Arrays.asList("id|maptype.id|maptype.number|ownorg.id|ownorg.number|orgtype|iscustom|description|targetbaseprop",
                "42002|42001|A4H-MAP1|42100|A4H-ORG1|10|0| | ", "42003|42001|A4H-MAP1|42101|A4H-ORG2|10|1|customised| "),
                rows(workbook, "org", 9));

        // brought into another system: the ids there differ, the numbers stay; the name is changed,
        // the second org is one this system knows under another number, a third one it does not know
        set(workbook, "mapType", 3, 0, "7001");
        set(workbook, "mapType", 3, 2, "客户映射（新）");
        set(workbook, "multiLang", 3, 4, "客户映射（新）");
        set(workbook, "org", 4, 4, "A4H-ORG3");
        // Row index 5 is the sixth sheet row, which the warning below reports as row 6.
        Row unknown = workbook.getSheet("org").createRow(5);
        // Org number NOPE exists nowhere, so this row is skipped with a warning rather than
        // stopping the import.
        String[] cells = {"7004", "7001", "A4H-MAP1", "7100", "NOPE", "10", "0"};
        for (int i = 0; i < cells.length; i++) {
            unknown.createCell(i).setCellValue(cells[i]);
        }

        FahUploadDataValUtil.importMapTypeHeads(workbook);

        // The type keeps id 42001, found by number, instead of the 7001 from the sheet, and takes
        // the edited name.
        assertEquals(Collections.singletonList("42001|客户映射（新）|Customer mapping|42100|42010|42020|1|C"),
                TestDatabase.rows("select fid, fname, fdescription, forgid, fstrucid, fgroupid, fenable, fstatus from t_fah_valmap_type where fnumber = 'A4H-MAP1'"));
        assertEquals(Arrays.asList("42001|en_US|Customer mapping", "42001|zh_CN|客户映射（新）"),
                TestDatabase.rows("select fid, flocaleid, fname from t_fah_valmap_type_l where fid = 42001 order by flocaleid"));
        // the rows read from the sheet, under new ids; the type's earlier rows 42002 and 42003 went with its delete
        assertEquals(Arrays.asList("42100|0|TRUE", "42102|1|TRUE"),
                TestDatabase.rows("select fownorgid, fiscustom, fid not in (42002, 42003) from t_fah_valmap_type_org where fmaptypeid = 42001 order by fownorgid"));
        // Warnings are kept per type id.
        assertEquals(Collections.singletonList("org页签第6行“适用组织”：“NOPE”不存在，导入时将跳过。"),
                FahMapTypeMigrateUtils.getImportResultCache().getMapTypeWarnMessages(42001L));
    }

    @Test
    public void unknownStructureStopsTheImportWithItsRowAndWritesNothing() {
        Workbook workbook = FahMapTypeMigrateUtils.buildMapTypeHeadsWorkBook(Collections.singletonList(42001L));
        set(workbook, "mapType", 3, 2, "changed");
        set(workbook, "mapType", 3, 7, "NOPE");

        try {
            // The unknown structure at row index 3 is reported as sheet row 4.
            FahUploadDataValUtil.importMapTypeHeads(workbook);
            fail();
        } catch (KDBizException e) {
            assertEquals("mapType页签第4行“映射结构”：“NOPE”不存在。", e.getMessage());
        }
        // The edited name was not written, so the failed import left the stored type unchanged.
        assertEquals(Collections.singletonList("客户映射"), TestDatabase.rows("select fname from t_fah_valmap_type where fid = 42001"));
    }

    private static List<String> rows(Workbook workbook, String sheetName, int columns) {
        Sheet sheet = workbook.getSheet(sheetName);
        List<String> rows = new ArrayList<>();
        // Row 0 is never read; row 1 holds the field keys and row 2 the titles, so data rows start
        // at 3.
        for (int r = 1; r <= sheet.getLastRowNum(); r++) {
            if (r == 2) {
                continue; // titles
            }
            StringBuilder line = new StringBuilder();
            for (int c = 0; c < columns; c++) {
                // Cells are read as strings whatever their type and joined with '|'.
                line.append(c == 0 ? "" : "|").append(FahPOIHelper.forceGetCellStringValue(sheet.getRow(r), c));
            }
            rows.add(line.toString());
        }
        return rows;
    }

    private static void set(Workbook workbook, String sheetName, int row, int column, String value) {
        // Works only on cells that already exist; the new row above is built with createCell
        // instead.
        workbook.getSheet(sheetName).getRow(row).getCell(column).setCellValue(value);
    }
}
