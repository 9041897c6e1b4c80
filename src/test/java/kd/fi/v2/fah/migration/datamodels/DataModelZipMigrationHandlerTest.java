/*
 * Checks data-model migration where a referenced assistant-data group decides the outcome. Two
 * models are exported and imported under task 12200. The model whose referenced group exists in
 * the target is published. The one referencing the missing group AG_SIZE is saved without that
 * reference, left unpublished and reported as a warning.
 */
package kd.fi.v2.fah.migration.datamodels;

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

public class DataModelZipMigrationHandlerTest {

    private static final String SOURCE = MigrationTestDatabases.url("migrate_datamodel_src");
    private static final String TARGET = MigrationTestDatabases.url("migrate_datamodel_dst");

    @Test
    public void importPublishesModelsWhoseAssistGroupsExistAndKeepsTheOthersAsDrafts() throws Exception {
        MigrationTestDatabases.seed(SOURCE, "migrate_datamodel_src.sql");
        MigrationTestDatabases.seed(TARGET, "migrate_datamodel_dst.sql");
        ZipFile zip = MigrationTestDatabases.newZipFile();

        List<String> files = MigrationTestDatabases.on(SOURCE, () -> new DataModelZipMigrationHandler()
                .exportToZipFile(Arrays.asList(12201L, 12202L), zip, null, null));
        // Entries here are data/<number> with no id, unlike the data/<id>-<number>.json names of
        // the other handlers.
        assertEquals(Arrays.asList("data/MIG_DM_A", "data/MIG_DM_B"), files);

        DataMigrationContext task = new DataMigrationContext(12200L, BackgroundTaskTypeEnum.Common_Create_Event);
        Map<String, PairTuple<LogLevelEnum, List<String>>> results = MigrationTestDatabases.on(TARGET,
                () -> new DataModelZipMigrationHandler().importFromZipFile(zip, new DataModelMigrationLogHandler(), task));

        // The message names the field path and the missing group number AG_SIZE.
        String missing = "“Stock model.Head.Size(size)”引用的“bos_assistantdatagroup”（编码：AG_SIZE）在当前环境中不存在。";
        assertEquals(LogLevelEnum.Info, results.get("data/MIG_DM_A").getKey());
        // a model with an unknown assistant-data group is saved without the reference and not published
        assertEquals(LogLevelEnum.Warning, results.get("data/MIG_DM_B").getKey());
        assertEquals(Arrays.asList(missing), results.get("data/MIG_DM_B").getValue());
        MigrationTestDatabases.on(TARGET, () -> {
            // The fdatatype '8' filter keeps one field per model, color and size in the expected
            // rows; frefassistprop holds the field's group reference.
            List<String> fields = MigrationTestDatabases.rows("select m.fid, m.fnumber, m.fgroupid, m.fstatus, m.flatestversion,"
                    + " f.fnumber, f.frefassistprop from t_fah_ext_datamodel m join t_fah_ext_datamodel_fld f on f.fid = m.fid"
                    + " where f.fdatatype = '8' order by m.fnumber");
            // MIG_DM_A has status C, latest version 1 and target group 12292; MIG_DM_B stays at
            // status A, version 0, with reference 0.
            assertEquals(Arrays.asList("MIG_DM_A|12291|C|1|color|12292", "MIG_DM_B|12291|A|0|size|0"), MigrationTestDatabases.withoutIds(fields));
            // Both models got new ids rather than the exported 12201 and 12202.
            assertEquals(false, fields.get(0).startsWith("12201|") || fields.get(1).startsWith("12202|"));
            // Three rows for two models: Info at stage 4 for A, then for B a Warning at stage 3
            // with a blank model number and one at stage 4 with B's number, both carrying the
            // message.
            assertEquals(Arrays.asList("2|4|MIG_DM_A|null", "3|3| |" + missing, "3|4|MIG_DM_B|" + missing),
                    MigrationTestDatabases.rows("select flevel, fstage, fmodelnumber, fmessage from t_fah_bgtask_log"
                            + " where ftaskid = ? order by fid", 12200L));
            return null;
        });
    }
}
