/*
 * Migrates three mapping structures from a seeded source database to a seeded target database
 * through one zip package. The import must replace the ids of the account table, the accounting
 * dimension and the group with the target's ids, found by number. It must also carry each field's
 * multilingual names into the target's locale table. The third structure references a dimension
 * number that is missing in the target, so it is rejected with a row-indexed message. The
 * background-task log is then read under the context's task id.
 */
package kd.fi.v2.fah.migration.mapping;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.zip.ZipFile;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.constant.enums.task.BackgroundTaskTypeEnum;
import kd.fi.v2.fah.log.LogLevelEnum;
import kd.fi.v2.fah.migration.MigrationTestDatabases;
import kd.fi.v2.fah.migration.common.DataMigrationContext;
import kd.fi.v2.fah.migration.common.DefaultMigrationLogHandler;

public class MapStructZipMigrationHandlerTest {

    private static final String SOURCE = MigrationTestDatabases.url("migrate_mapstruct_src");
    private static final String TARGET = MigrationTestDatabases.url("migrate_mapstruct_dst");

    @Test
    public void importReplacesAccountTableDimensionAndGroupIdsByNumber() throws Exception {
        MigrationTestDatabases.seed(SOURCE, "migrate_mapstruct_src.sql");
        MigrationTestDatabases.seed(TARGET, "migrate_mapstruct_dst.sql");
        ZipFile zip = MigrationTestDatabases.newZipFile();

        List<String> files = MigrationTestDatabases.on(SOURCE, () -> new MapStructZipMigrationHandler()
                .exportToZipFile(Arrays.asList(12511L, 12512L, 12513L), zip, null, null));
        // One JSON entry per structure, named "data/<id>-<number>.json", in the order of the ids
        // passed.
        assertEquals(Arrays.asList("data/12511-MS_MIG_1.json", "data/12512-MS_MIG_2.json", "data/12513-MS_MIG_3.json"), files);

        // Task id 12500 keys this import's rows in t_fah_bgtask_log.
        DataMigrationContext task = new DataMigrationContext(12500L, BackgroundTaskTypeEnum.Common_Create_Event);
        Map<String, PairTuple<LogLevelEnum, List<String>>> results = MigrationTestDatabases.on(TARGET,
                () -> new MapStructZipMigrationHandler().importFromZipFile(zip, new DefaultMigrationLogHandler(), task));

        assertEquals(LogLevelEnum.Info, results.get("data/12511-MS_MIG_1.json").getKey());
        assertEquals(LogLevelEnum.Info, results.get("data/12512-MS_MIG_2.json").getKey());
        // The message names the source definition row index "0" and the dimension number the
        // target lacks.
        String missing = "映射源定义第“0”行引用的核算维度“AA_PRJ”不存在。";
        assertEquals(Arrays.asList(missing), results.get("data/12513-MS_MIG_3.json").getValue());
        MigrationTestDatabases.on(TARGET, () -> {
            // The last column is true only when the structure got an id other than its source id,
            // so imported structures are stored under new ids.
            assertEquals(Arrays.asList("MS_MIG_1|Account and department|1|0|true", "MS_MIG_2|Department to status|1|1|true"),
                    MigrationTestDatabases.rows("select fnumber, fname, fenable, foutentityfield, fid not in (12511, 12512)"
                            + " from t_fah_valmap_struc order by fnumber"));
            // the account table, the dimension and the cloud's group are the target's, the field names those of the source's languages
            assertEquals(Arrays.asList("MS_MIG_1|target|目标|0|0", "MS_MIG_1|account|科目|1|12591", "MS_MIG_1|dept|部门|1|12592",
                    "MS_MIG_2|status| |0|0", "MS_MIG_2|dept| |1|12592", "MS_MIG_2|region| |1|12593"),
                    MigrationTestDatabases.rows("select s.fnumber, f.fattnum, f.fattname, f.ffieldusagetype, f.freftypeid"
                            + " from t_fah_flex_struc f join t_fah_valmap_struc s on s.fid = f.fid"
                            + " order by s.fnumber, f.ffieldusagetype, f.fseq"));
            // the names of each language go to the target's locale table
            assertEquals(Arrays.asList("account|zh_CN|科目", "dept|zh_CN|部门", "target|zh_CN|目标"),
                    MigrationTestDatabases.rows("select f.fattnum, l.flocaleid, l.fattname from t_fah_flex_struc_l l"
                            + " join t_fah_flex_struc f on f.fentryid = l.fentryid order by f.fattnum"));
            // Levels 2 and 4 split the two imported structures from the rejected one, and each row
            // is logged under its structure number.
            assertEquals(Arrays.asList("2|MS_MIG_1|null", "2|MS_MIG_2|null", "4|MS_MIG_3|" + missing),
                    MigrationTestDatabases.rows("select flevel, fmodelnumber, fmessage from t_fah_bgtask_log"
                            + " where ftaskid = ? order by fid", 12500L));
            return null;
        });
    }
}
