/*
 * Exercises account-rule migration end to end. Rules are exported from a seeded source database
 * into a zip, then imported into a seeded target database under a background task. The per-file
 * results, the saved rows and the task log are then checked. Each test reseeds the databases it
 * uses, so the tests share no state. The shape helper flattens a loaded rule into one pipe-joined
 * string, so that every cross-reference resolved on import can be compared in a single assertion.
 */
package kd.fi.v2.fah.migration.acctrule;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.zip.ZipFile;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.constant.enums.ExtractTypeEnum;
import kd.fi.v2.fah.constant.enums.task.BackgroundTaskTypeEnum;
import kd.fi.v2.fah.dao.event.FahAcctRuleDaoImpl;
import kd.fi.v2.fah.dto.AcctRuleCheckError;
import kd.fi.v2.fah.log.LogLevelEnum;
import kd.fi.v2.fah.migration.MigrationTestDatabases;
import kd.fi.v2.fah.migration.common.DataMigrationContext;
import kd.fi.v2.fah.models.event.acctrule.AcctInfo;
import kd.fi.v2.fah.models.event.acctrule.AcctPurposeCollection;
import kd.fi.v2.fah.models.event.acctrule.AcctRuleCfg;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSet;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;

public class AcctRuleZipMigrationHandlerTest {

    /**
     * Source and target are separate databases, and each MigrationTestDatabases.on call names the
     * one its block works against, so export reads the source and import writes the target.
     */
    private static final String SOURCE = MigrationTestDatabases.url("migrate_acctrule_src");
    private static final String TARGET = MigrationTestDatabases.url("migrate_acctrule_dst");

    @Test
    public void importResolvesEventRulePurposeMergeRuleAndLineByNumber() throws Exception {
        MigrationTestDatabases.seed(SOURCE, "migrate_acctrule_src.sql");
        MigrationTestDatabases.seed(TARGET, "migrate_acctrule_dst.sql");
        ZipFile zip = MigrationTestDatabases.newZipFile();

        // Export returns the zip entry names it wrote, here in the order of the ids passed; each
        // name is data/<id>-<number>.json, e.g. id 12931 with number AR_MIG_1 gives
        // data/12931-AR_MIG_1.json.
        List<String> files = MigrationTestDatabases.on(SOURCE, () -> new AcctRuleZipMigrationHandler()
                .exportToZipFile(Arrays.asList(12931L, 12932L, 12933L), zip, null, null));
        assertEquals(Arrays.asList("data/12931-AR_MIG_1.json", "data/12932-AR_MIG_2.json", "data/12933-AR_MIG_3.json"), files);

        DataMigrationContext task = new DataMigrationContext(12900L, BackgroundTaskTypeEnum.Common_Create_Event);
        // Import returns one result per zip entry, keyed by the same entry name, pairing a log
        // level with the messages recorded for that entry.
        Map<String, PairTuple<LogLevelEnum, List<String>>> results = MigrationTestDatabases.on(TARGET,
                () -> new AcctRuleZipMigrationHandler().importFromZipFile(zip, new AcctRuleMigrationLogHandler(), task));

        // a saved and published rule is reported at warning level
        assertEquals("Warning|[]", results.get("data/12931-AR_MIG_1.json").getKey() + "|" + results.get("data/12931-AR_MIG_1.json").getValue());
        assertEquals(LogLevelEnum.Warning, results.get("data/12932-AR_MIG_2.json").getKey());
        // The third rule names purpose AP_X, which the target lacks, so this is its only message
        // and the rule is not saved.
        String missing = "核算目的“AP_X”不存在，请检查核算目的配置是否与迁出环境一致。";
        assertEquals(Arrays.asList(missing), results.get("data/12933-AR_MIG_3.json").getValue());
        MigrationTestDatabases.on(TARGET, () -> {
            // Only the two resolvable rules reach the target, and both keep their exported ids
            // 12931 and 12932.
            assertEquals(Arrays.asList("12931|AR_MIG_1", "12932|AR_MIG_2"),
                    MigrationTestDatabases.rows("select fid, fnumber from t_fah_evt_acctrule order by fnumber"));
            // the rule keeps its id; event rule, purpose, merge rule and event line are the target's
            assertEquals("12994|12991|12993|12996|D|paymode", shape(FahAcctRuleDaoImpl.loadFromDBById(12931L)));
            // The second rule's seq-0 entry has merge rule 0; its line is the target's 12997 with
            // direction C.
            assertEquals("12995|12991|0|12997|C|paymode", shape(FahAcctRuleDaoImpl.loadFromDBById(12932L)));
            // Each imported file leaves one task-log row: level 3, paired with the Warning
            // results, with no message for saved rules, and level 4 with the purpose message for
            // the rejected one.
            assertEquals(Arrays.asList("3|AR_MIG_1|null", "3|AR_MIG_2|null", "4|AR_MIG_3|" + missing),
                    MigrationTestDatabases.rows("select flevel, fmodelnumber, fmessage from t_fah_bgtask_log"
                            + " where ftaskid = ? order by fid", 12900L));
            // The block returns null because on hands back a value; only the assertions inside
            // matter.
            return null;
        });
    }

    @Test
    public void aRuleWithoutDynamicExtractFieldConfigurationsIsImported() throws Exception {
        MigrationTestDatabases.seed(SOURCE, "migrate_acctrule_src.sql");
        MigrationTestDatabases.seed(TARGET, "migrate_acctrule_dst.sql");
        ZipFile zip = MigrationTestDatabases.newZipFile();
        MigrationTestDatabases.on(SOURCE, () -> new AcctRuleZipMigrationHandler()
                .exportToZipFile(Arrays.asList(12934L), zip, null, null));

        DataMigrationContext task = new DataMigrationContext(12900L, BackgroundTaskTypeEnum.Common_Create_Event);
        Map<String, PairTuple<LogLevelEnum, List<String>>> results = MigrationTestDatabases.on(TARGET,
                () -> new AcctRuleZipMigrationHandler().importFromZipFile(zip, new AcctRuleMigrationLogHandler(), task));

        MigrationTestDatabases.on(TARGET, () -> {
            assertEquals(Arrays.asList("12934|AR_MIG_4|12998"),
                    MigrationTestDatabases.rows("select fid, fnumber, feventruleid from t_fah_evt_acctrule"));
            return null;
        });
        // This rule reports Warning as well, the same level as the fully configured rule 12931.
        assertEquals(LogLevelEnum.Warning, results.get("data/12934-AR_MIG_4.json").getKey());
    }

    @Test
    public void aValueSetWithAMissingAccountTableAndAMissingExtendFieldIsDroppedWithOneWarning() throws Exception {
        MigrationTestDatabases.seed(TARGET, "migrate_acctrule_dst.sql");
        DynamicExtractFieldValueSet valueSet = new DynamicExtractFieldValueSet();
        valueSet.setGetValueType(ExtractTypeEnum.SOURCE_FIELD);
        valueSet.setComAssistGrpId(12999L);
        valueSet.setExtendFieldNumber("EXT_GONE");
        DynamicExtractFieldValueSetData fieldCfg = new DynamicExtractFieldValueSetData();
        // The list must be a mutable ArrayList because the check removes value sets from it; a
        // fixed-size Arrays.asList list would reject removal.
        fieldCfg.setFieldValueSetList(new ArrayList<>(Arrays.asList(valueSet)));
        List<AcctRuleCheckError> errors = new ArrayList<>();

        MigrationTestDatabases.on(TARGET, () -> {
            // The remaining inputs are empty maps and a fresh AcctRuleCfg, so only the value set
            // itself can produce the outcome.
            AcctRuleMigrationCheckHelper.dynamicFieldCheck(fieldCfg, new HashMap<>(), new HashMap<>(), new AcctRuleCfg(),
                    "AP", null, "account", errors);
            return null;
        });

        // Two missing references yield one Warning, not one per reference, and the value set is
        // dropped from the list.
        assertEquals(0, fieldCfg.getFieldValueSetList().size());
        assertEquals(1, errors.size());
        assertEquals(LogLevelEnum.Warning, errors.get(0).getLogLevel());
    }

    /** Event rule, purpose, merge rule, then event line, direction and account field of the line. */
    private static String shape(AcctRuleCfg rule) {
        // Only the first purpose collection is read, so the rule needs at least one; an empty
        // values array throws ArrayIndexOutOfBoundsException.
        AcctPurposeCollection purpose = rule.getValues()[0];
        StringBuilder sb = new StringBuilder().append(rule.getEventRuleId()).append('|').append(purpose.getAcctPurposeId());
        // The first pass appends the merge rule of each seq-0 entry, so it lands right after the
        // purpose id wherever that entry sits in the list.
        for (AcctInfo info : purpose.getValues()) {
            if (info.getSeq() == 0) {
                sb.append('|').append(info.getGroupmergerule());
            }
        }
        // The second pass appends each non-zero-seq entry as line id, direction, then the text of
        // the first value set of the dynamic field keyed by the entry's account; a missing key
        // throws NullPointerException. For rule 12931 this yields 12996|D|paymode.
        for (AcctInfo info : purpose.getValues()) {
            if (info.getSeq() != 0) {
                sb.append('|').append(info.getEventLineRuleId()).append('|').append(info.getAcctDirection()).append('|')
                        .append(rule.getDynamicExtractFieldCfgs().get(info.getAccount()).getFieldValueSetList().get(0).getTextValue());
            }
        }
        return sb.toString();
    }
}
