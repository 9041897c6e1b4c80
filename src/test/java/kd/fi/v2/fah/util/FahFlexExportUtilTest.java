/*
 * Tests workbook export for mapping and value-set data. export writes a file and returns its url,
 * while buildWorkBook returns the workbook itself; in both, a flag decides whether the stored
 * lines are included. Each sheet puts field keys above titles and head rows before entry rows, and
 * the rows helper reads a sheet into pipe-joined strings from a chosen row on. The last test
 * checks the initial-balance template, whose columns are built from the registered dimensions.
 */
package kd.fi.v2.fah.util;

import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Before;
import org.junit.Test;

import kd.fi.v2.fah.poi.FahPOIHelper;

public class FahFlexExportUtilTest {

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/flex_export.sql");
    }

    @Test
    public void exportedMappingFileHoldsHeadEntryColumnsAndLinesWithNumbersAndNames() throws Exception {
        // The flag true exports the stored lines as well. The returned url points to a local file,
        // so it is read back through the file system.
        String url = FahFlexExportUtil.export(43001L, "fah_valmap_typenew", true);

        File file = new File(URI.create(url));
        assertEquals("业财数据映射导出数据.xlsx", file.getName());
        try (InputStream in = Files.newInputStream(file.toPath()); Workbook workbook = WorkbookFactory.create(in)) {
            assertEquals(1, workbook.getNumberOfSheets());
            // Each input field is followed by a column with an empty key and a name title, so
            // every value has both its number and its name. Effective and expiry dates stay blank
            // when a line has none.
            assertEquals(Arrays.asList(
                    "number|name|org.number|struc.number|field_prefix",
                    "*编码|*名称|创建组织|映射结构|取单据字段编码前缀标识",
                    "A4X-MAP|Export mapping|A4X-ORG1|A4X-STRUC|#FP$_",
                    "ownorg|acct|cur||grade||effectdate|expiredate",
                    "*适用组织|*Account|Currency|Currency名称|Grade|Grade名称|生效日期|失效日期",
                    "A4X-ORG1|6001|A4X-C1|Currency one|G1|Grade one||",
                    "A4X-ORG1|6002|A4X-C2|Currency two|G2|Grade two|2024-01-01|2024-12-31"), rows(workbook.getSheet("映射取值"), 1));
        }
    }

    @Test
    public void mappingTemplateHasNoLinesAndAValueListSheetOfTheInputFields() {
        Workbook workbook = FahFlexExportUtil.buildWorkBook("fah_valmap_typenew", 43001L, false);

        // With the flag false, only the six header rows remain, from the note in row 0 to the
        // entry titles in row 5.
        assertEquals(6, workbook.getSheet("映射取值").getLastRowNum() + 1);
        // The value-list sheet has its row labels in column 0 and a column for each input field,
        // here cur and grade.
        assertEquals(Arrays.asList("映射取值行号", "字段编码|cur|grade", "字段名称|Currency|Grade", "取值"),
                rows(workbook.getSheet("批量增行"), 0));
    }

    @Test
    public void valueSetWorkbookListsTheValuesWithTheirStructureFields() {
        // Here each stored value is listed with the structure field level between its name and its
        // dates.
        Workbook workbook = FahFlexExportUtil.buildWorkBook("fah_valueset_type", 43300L, true);

        assertEquals(Arrays.asList(
                "number|name|struc.number",
                "*编码|*名称|值集结构",
                "A4X-VS|Grades|A4X-VSS",
                "number|name|level|effectdate|expiredate",
                "*值编码|*值名称|Level|生效日期|失效日期",
                "G1|Grade one|L1||",
                "G2|Grade two|L2|2024-01-01|"), rows(workbook.getSheet("Sheet1"), 1));
    }

    @Test
    public void initialBalanceTemplateAddsTheRegisteredDimensionsByGroup() {
        Workbook workbook = FahFlexExportUtil.buildWorkBookOfCkVlaDim();

        Row numbers = workbook.getSheet("Sheet1").getRow(1);
        Row titles = workbook.getSheet("Sheet1").getRow(2);
        List<String> columns = new ArrayList<>();
        for (int i = 0; i < numbers.getLastCellNum(); i++) {
            columns.add(FahPOIHelper.forceGetCellStringValue(numbers, i) + "=" + FahPOIHelper.forceGetCellStringValue(titles, i));
        }
        // The first two columns are fixed. The dimension columns carry a group prefix in both key
        // and title, and containsAll checks them without fixing their order.
        assertEquals(Arrays.asList("acctpurpose=核算目的", "org=*核算组织"), columns.subList(0, 2));
        assertTrue(columns.toString(), columns.containsAll(Arrays.asList("acctdim-A4X-DIM1=核算维度-Customer dim",
                "bizdim-A4X-DIM2=业务维度-Channel", "extdim-A4X-DIM5=扩展字段-Contract no")));
    }

    /** Rows from the given one on, cells joined by "|" up to the row's last cell. */
    private static List<String> rows(Sheet sheet, int from) {
        List<String> rows = new ArrayList<>();
        for (int r = from; r <= sheet.getLastRowNum(); r++) {
            Row row = sheet.getRow(r);
            StringBuilder line = new StringBuilder();
            // A missing row gives an empty string. getLastCellNum is one past the last index, so
            // every cell is read.
            for (int c = 0; row != null && c < row.getLastCellNum(); c++) {
                line.append(c == 0 ? "" : "|").append(FahPOIHelper.forceGetCellStringValue(row, c));
            }
            rows.add(line.toString());
        }
        return rows;
    }
}
