/*
 * Migrates mapping types as two separate steps: type heads, and each type's mapping lines as one
 * xlsx entry per type. Heads come from addFileToZipFile and lines from exportToZipFile, and both
 * go into the same zip. On the target, doMigrateHeads must run before importFromZipFile, because
 * lines are matched to a type by number. Only two of the three heads are exported, so the third
 * type's lines have no type to attach to. The import runs twice to show that a second pass
 * replaces the heads and lines rather than adding to them.
 */
package kd.fi.v2.fah.migration.mapping;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.zip.ZipFile;
import kd.fi.v2.fah.migration.MigrationTestDatabases;

public class MapTypeZipMigrationHandlerTest {

    private static final String SOURCE = MigrationTestDatabases.url("migrate_maptype_src");
    private static final String TARGET = MigrationTestDatabases.url("migrate_maptype_dst");

    @Test
    public void headsAndMappingLinesMoveToTheTargetUnderNewIds() throws Exception {
        MigrationTestDatabases.seed(SOURCE, "migrate_maptype_src.sql");
        MigrationTestDatabases.seed(TARGET, "migrate_maptype_dst.sql");
        ZipFile zip = MigrationTestDatabases.newZipFile();

        List<String> files = MigrationTestDatabases.on(SOURCE, () -> {
            // Heads only for the first two types; 12633 is left out on purpose so its lines fail
            // on import.
            MapTypeZipMigrationHandler.addFileToZipFile(Arrays.asList(12631L, 12632L), zip);
            // Lines are exported for all three ids, and the returned names are the xlsx entries.
            return new MapTypeZipMigrationHandler().exportToZipFile(Arrays.asList(12631L, 12632L, 12633L), zip);
        });
        assertEquals(Arrays.asList("data/12631-MT_MIG_1.xlsx", "data/12632-MT_MIG_2.xlsx", "data/12633-MT_MIG_3.xlsx"), files);

        // the host imports the heads first, then each type's lines; importing again replaces both
        Map<String, List<String>> results = null;
        // Each pass overwrites results, so the assertions below see the second import, which has
        // to succeed like the first.
        for (int i = 0; i < 2; i++) {
            results = MigrationTestDatabases.on(TARGET, () -> {
                MapTypeZipMigrationHandler.doMigrateHeads(zip);
                return new MapTypeZipMigrationHandler().importFromZipFile(zip);
            });
        }

        // The result keys keep the order of the zip entries.
        assertEquals(Arrays.asList("data/12631-MT_MIG_1.xlsx", "data/12632-MT_MIG_2.xlsx", "data/12633-MT_MIG_3.xlsx"),
                Arrays.asList(results.keySet().toArray()));
        // An empty message list means the file's lines were imported without error.
        assertEquals("[]|[]", results.get("data/12631-MT_MIG_1.xlsx") + "|" + results.get("data/12632-MT_MIG_2.xlsx"));
        // the third type's head was not exported, so the target has no type of that number for its lines
        assertEquals(Arrays.asList("对应编码的数据不存在，请在系统内新增对应编码的数据后，通过导入添加分录。"),
                results.get("data/12633-MT_MIG_3.xlsx"));
        MigrationTestDatabases.on(TARGET, () -> {
            // The last column checks that both types are stored under new ids, with org, structure
            // and group set to the target's 12691, 12692 and 12693.
            assertEquals(Arrays.asList("MT_MIG_1|12691|12692|12693|true", "MT_MIG_2|12691|12692|12693|true"),
                    MigrationTestDatabases.rows("select fnumber, forgid, fstrucid, fgroupid, fid not in (12631, 12632)"
                            + " from t_fah_valmap_type order by fnumber"));
            // One owning-org row per type, even after two imports.
            assertEquals(Arrays.asList("MT_MIG_1|12691", "MT_MIG_2|12691"), MigrationTestDatabases.rows("select t.fnumber, o.fownorgid"
                    + " from t_fah_valmap_type_org o join t_fah_valmap_type t on t.fid = o.fmaptypeid order by t.fnumber"));
            // Each serial number has a row of value type 1 holding the source value in fflexfield1
            // and a row of value type 0 holding the target value in fflexfield2; sorting value
            // type descending puts the 1 row first. Six rows after two passes show the lines were
            // replaced, not duplicated.
            assertEquals(Arrays.asList("MT_MIG_1|1|1|12691|C1|null", "MT_MIG_1|1|0|12691|null|1122",
                    "MT_MIG_1|2|1|12691|C2|null", "MT_MIG_1|2|0|12691|null|1123",
                    "MT_MIG_2|1|1|12691|S1|null", "MT_MIG_2|1|0|12691|null|2202"),
                    MigrationTestDatabases.rows("select t.fnumber, v.fserialnumber, v.fmapvaluetype, v.fownorgid, v.fflexfield1,"
                            + " v.fflexfield2 from t_fah_flex_mapval v join t_fah_valmap_type t on t.fid = v.fmaptypeid"
                            + " order by t.fnumber, v.fserialnumber, v.fmapvaluetype desc"));
            return null;
        });
    }
}
