/*
 * Round-trips three event generation rules from a seeded source database to a seeded target
 * database through one zip package, then checks what the target holds. The export writes one JSON
 * entry per rule, named by id and number. The import reads the same zip under a migration context,
 * and that context's task id is the key for the background-task log rows checked at the end. Two
 * rules must arrive with event class, type and line type remapped by number to the target's ids.
 * The third must be rejected because its line type number does not exist in the target.
 */
package kd.fi.v2.fah.migration.evtrule;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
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
import kd.fi.v2.fah.models.event.eventrule.EventRuleModelCfg;
import kd.fi.v2.fah.utils.EventRuleUtils;

public class EvtRuleZipMigrationHandlerTest {

    private static final String SOURCE = MigrationTestDatabases.url("migrate_evtrule_src");
    private static final String TARGET = MigrationTestDatabases.url("migrate_evtrule_dst");

    @Test
    public void importResolvesEventClassTypeAndLineTypesByNumber() throws Exception {
        MigrationTestDatabases.seed(SOURCE, "migrate_evtrule_src.sql");
        MigrationTestDatabases.seed(TARGET, "migrate_evtrule_dst.sql");
        ZipFile zip = MigrationTestDatabases.newZipFile();

        List<String> files = MigrationTestDatabases.on(SOURCE, () -> new EvtRuleZipMigrationHandler()
                .exportToZipFile(Arrays.asList(12811L, 12812L, 12813L), zip, null, null));
        // Entry names follow "data/<id>-<number>.json" in the order the ids were passed.
        assertEquals(Arrays.asList("data/12811-ER_MIG_1.json", "data/12812-ER_MIG_2.json", "data/12813-ER_MIG_3.json"), files);

        // Task id 12800 is the key that later selects this import's rows from t_fah_bgtask_log.
        DataMigrationContext task = new DataMigrationContext(12800L, BackgroundTaskTypeEnum.Common_Create_Event);
        Map<String, PairTuple<LogLevelEnum, List<String>>> results = MigrationTestDatabases.on(TARGET,
                () -> new EvtRuleZipMigrationHandler().importFromZipFile(zip, new EvtRuleMigrationLogHandler(), task));

        // An accepted file reports Info as its level; only the rejected file's message list is
        // compared in full.
        assertEquals(LogLevelEnum.Info, results.get("data/12811-ER_MIG_1.json").getKey());
        assertEquals(LogLevelEnum.Info, results.get("data/12812-ER_MIG_2.json").getKey());
        String missing = "事件行类型（编码：LT_EMIG3）不存在，请检查基础资料设置是否与迁出环境一致。";
        assertEquals(Arrays.asList(missing), results.get("data/12813-ER_MIG_3.json").getValue());
        MigrationTestDatabases.on(TARGET, () -> {
            // Each row comes back as "fid|fnumber", and withoutIds compares only the numbers
            // because the target's ids are not fixed.
            List<String> rules = MigrationTestDatabases.rows("select fid, fnumber from t_fah_evt_gen_rule order by fnumber");
            assertEquals(Arrays.asList("ER_MIG_1", "ER_MIG_2"), MigrationTestDatabases.withoutIds(rules));
            List<Long> ids = new ArrayList<>();
            // The id is parsed from the text before the first pipe and kept so the same rules can
            // be exported again below.
            for (String rule : rules) {
                ids.add(Long.valueOf(rule.split("\\|")[0]));
                EventRuleModelCfg model = EventRuleUtils.loadEventRuleModelForSetting(ids.get(ids.size() - 1));
                // 12892, 12893 and 12894 are the target's ids for the numbers carried in the
                // package, and the first value's amount field text must survive unchanged.
                assertEquals("12892|12893|12894|detailentry.amount", model.getEventClassId() + "|" + model.getEventTypeId()
                        + "|" + model.getValues()[0].getEventLineTypeId() + "|"
                        + model.getValues()[0].getAmountCfg().getFieldValueSetList().get(0).getTextValue());
            }
            // the published rules' value sets are rows of the target, so the rules export from there again
            assertEquals(Arrays.asList("C|2", "C|2"), MigrationTestDatabases.rows("select r.fstatus, count(v.fid)"
                    + " from t_fah_evt_gen_rule r join t_fah_dynextfld_valset v on v.fruleid = r.fid group by r.fnumber, r.fstatus order by r.fnumber"));
            // Re-exporting the imported ids from the target must yield one entry per rule.
            assertEquals(2, new EvtRuleZipMigrationHandler().exportToZipFile(ids, MigrationTestDatabases.newZipFile(), null, null).size());
            // Level 2 rows record the two imports under their rule numbers; the level 4 row
            // carries the rejected rule's number and its message.
            assertEquals(Arrays.asList("2|ER_MIG_1|null", "2|ER_MIG_2|null", "4|ER_MIG_3|" + missing),
                    MigrationTestDatabases.rows("select flevel, fmodelnumber, fmessage from t_fah_bgtask_log"
                            + " where ftaskid = ? order by fid", 12800L));
            return null;
        });
    }
}
