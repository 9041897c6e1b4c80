/*
 * Migrates three group-and-merge rules from a seeded source database to a seeded target database
 * through one zip package. The import must resolve the accounting purpose, the user value in the
 * parameters and the extension fields by number into the target's ids. The third rule names a
 * purpose number the target lacks, so it is rejected. The test then loads the stored rules through
 * FahGroupMergeModelUtil and reads the log rows written under the context's task id.
 */
package kd.fi.v2.fah.migration.mergerule;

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
import kd.fi.v2.fah.models.groupmerge.GroupAndMergeRuleModel;
import kd.fi.v2.fah.util.FahGroupMergeModelUtil;

public class MergeRuleZipMigrationHandlerTest {

    private static final String SOURCE = MigrationTestDatabases.url("migrate_mergerule_src");
    private static final String TARGET = MigrationTestDatabases.url("migrate_mergerule_dst");

    @Test
    public void importResolvesPurposeUserAndExtensionFieldByNumber() throws Exception {
        MigrationTestDatabases.seed(SOURCE, "migrate_mergerule_src.sql");
        MigrationTestDatabases.seed(TARGET, "migrate_mergerule_dst.sql");
        ZipFile zip = MigrationTestDatabases.newZipFile();

        List<String> files = MigrationTestDatabases.on(SOURCE, () -> new MergeRuleZipMigrationHandler()
                .exportToZipFile(Arrays.asList(12331L, 12332L, 12333L), zip, null, null));
        // Entries are "data/<id>-<number>.json" in id order.
        assertEquals(Arrays.asList("data/12331-GM_MIG_1.json", "data/12332-GM_MIG_2.json", "data/12333-GM_MIG_3.json"), files);

        // Task id 12300 selects this import's rows in t_fah_bgtask_log below.
        DataMigrationContext task = new DataMigrationContext(12300L, BackgroundTaskTypeEnum.Common_Create_Event);
        Map<String, PairTuple<LogLevelEnum, List<String>>> results = MigrationTestDatabases.on(TARGET,
                () -> new MergeRuleZipMigrationHandler().importFromZipFile(zip, new MergeRuleMigrationLogHandler(), task));

        assertEquals(LogLevelEnum.Info, results.get("data/12331-GM_MIG_1.json").getKey());
        assertEquals(LogLevelEnum.Info, results.get("data/12332-GM_MIG_2.json").getKey());
        assertEquals(Arrays.asList("核算目的“AP_LOCAL”不存在。"), results.get("data/12333-GM_MIG_3.json").getValue());
        MigrationTestDatabases.on(TARGET, () -> {
            // Sorting by number makes index 0 GM_MIG_1 and index 1 GM_MIG_2; the id is the text
            // before the pipe.
            List<String> rules = MigrationTestDatabases.rows("select fid, fnumber from t_fah_xla_merge_rule order by fnumber");
            assertEquals(Arrays.asList("GM_MIG_1", "GM_MIG_2"), MigrationTestDatabases.withoutIds(rules));
            GroupAndMergeRuleModel first = FahGroupMergeModelUtil.getGroupAndMergeRuleModel(Long.valueOf(rules.get(0).split("\\|")[0]));
            // 12391 is the target's purpose id, the head keeps the extension field number EXT_PRJ,
            // and the first parameter's value is the target's id 12392.
            assertEquals("12391|[EXT_PRJ]|12392", first.getAcctPurposeId() + "|" + first.getHeadNeedSameExtField()
                    + "|" + first.getParam()[0].getValue());
            GroupAndMergeRuleModel second = FahGroupMergeModelUtil.getGroupAndMergeRuleModel(Long.valueOf(rules.get(1).split("\\|")[0]));
            // The second rule keeps its bill merge fields as a map from bill to field list.
            assertEquals("12391|{fah_demo_bill=[paymode]}", second.getAcctPurposeId() + "|" + second.getBillMergeField());
            // In these logs the successful imports carry a blank model number; only the level 4
            // failure names its rule number and the message.
            assertEquals(Arrays.asList("2| |null", "2| |null", "4|GM_MIG_3|核算目的“AP_LOCAL”不存在。"),
                    MigrationTestDatabases.rows("select flevel, fmodelnumber, fmessage from t_fah_bgtask_log"
                            + " where ftaskid = ? order by fid", 12300L));
            return null;
        });
    }
}
