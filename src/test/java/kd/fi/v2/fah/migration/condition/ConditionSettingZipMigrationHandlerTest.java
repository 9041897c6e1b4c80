/*
 * Tests condition-setting migration in two ways. The first test exports three settings and imports
 * them under task 13100. It checks that line types are resolved by number, and that value settings
 * get new ids which both the stored configuration JSON and the condition rows point at. It also
 * checks that the imported settings load, export again and evaluate a line condition as in the
 * source. The second test calls checkAndReplaceValueSetDataCfg directly, to show how
 * account-table, assistant-group and assistant-value ids in a constant value set are swapped for
 * target ids.
 */
package kd.fi.v2.fah.migration.condition;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.zip.ZipFile;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.ExtractTypeEnum;
import kd.fi.v2.fah.constant.enums.task.BackgroundTaskTypeEnum;
import kd.fi.v2.fah.event.FahTargetFieldEnum;
import kd.fi.v2.fah.getvaluehandle.GetValueContext;
import kd.fi.v2.fah.getvaluehandle.simplevalue.ConditionGetValueHandle;
import kd.fi.v2.fah.log.LogLevelEnum;
import kd.fi.v2.fah.migration.MigrationTestDatabases;
import kd.fi.v2.fah.migration.common.DataMigrationContext;
import kd.fi.v2.fah.migration.common.DefaultMigrationLogHandler;
import kd.fi.v2.fah.models.event.eventrule.ConstantValue;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSet;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;
import kd.fi.v2.fah.models.event.eventrule.FieldAliasInfo;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;
import kd.fi.v2.fah.storage.impl.SupplementaryField;
import kd.fi.v2.fah.util.FahConditionSettingUtil;

public class ConditionSettingZipMigrationHandlerTest {

    private static final String SOURCE = MigrationTestDatabases.url("migrate_condition_src");
    private static final String TARGET = MigrationTestDatabases.url("migrate_condition_dst");

    @Test
    public void importResolvesLineTypesByNumberAndGivesValueSettingsNewIds() throws Exception {
        MigrationTestDatabases.seed(SOURCE, "migrate_condition_src.sql");
        MigrationTestDatabases.seed(TARGET, "migrate_condition_dst.sql");
        ZipFile zip = MigrationTestDatabases.newZipFile();

        // Each entry is data/<id>-<number>.json; the third setting names line type LT_CS3, which
        // the target lacks.
        List<String> files = MigrationTestDatabases.on(SOURCE, () -> new ConditionSettingZipMigrationHandler()
                .exportToZipFile(Arrays.asList(13111L, 13112L, 13113L), zip, null, null));
        assertEquals(Arrays.asList("data/13111-CS_MIG_1.json", "data/13112-CS_MIG_2.json", "data/13113-CS_MIG_3.json"), files);

        DataMigrationContext task = new DataMigrationContext(13100L, BackgroundTaskTypeEnum.Common_Create_Event);
        Map<String, PairTuple<LogLevelEnum, List<String>>> results = MigrationTestDatabases.on(TARGET,
                () -> new ConditionSettingZipMigrationHandler().importFromZipFile(zip, new DefaultMigrationLogHandler(), task));

        assertEquals(LogLevelEnum.Info, results.get("data/13111-CS_MIG_1.json").getKey());
        assertEquals(LogLevelEnum.Info, results.get("data/13112-CS_MIG_2.json").getKey());
        String missing = "目标字段中事件行类型“LT_CS3”不存在。";
        // This is the only message for the third file, and that setting is not saved.
        assertEquals(Arrays.asList(missing), results.get("data/13113-CS_MIG_3.json").getValue());
        // In the first query, the LIKE tests that the published JSON holds the
        // entry_condition$13191 key with refPropValue 13191, and the last column tests that both
        // settings got ids other than 13111 and 13112; CS_MIG_1 has usage 3 and CS_MIG_2 usage 1.
        MigrationTestDatabases.on(TARGET, () -> {
            // the value settings travel in the published configuration JSON under new ids, which the
            // condition rows point at; the event line condition is the target's line type
            assertEquals(Arrays.asList("CS_MIG_1|3|true|true", "CS_MIG_2|1|false|true"),
                    MigrationTestDatabases.rows("select fnumber, fusage, fcfgjson like '%\"entry_condition$13191\"%\"refPropValue\":13191,%',"
                            + " fid not in (13111, 13112) from t_fah_mulconditions order by fnumber"));
            // Seq 1 of each setting reads field paymode and seq 2 has none; each row's result
            // value-setting id must be new, outside 13121 to 13124, and must appear as a key
            // opening an object in its setting's JSON.
            assertEquals(Arrays.asList("CS_MIG_1|1|paymode|true", "CS_MIG_1|2|null|true", "CS_MIG_2|1|paymode|true",
                    "CS_MIG_2|2|null|true"),
                    MigrationTestDatabases.rows("select s.fnumber, e.fseq, e.ffield, e.fresultdvfcfgid not in (13121, 13122, 13123, 13124)"
                            + " and s.fcfgjson like concat('%\"', e.fresultdvfcfgid, '\":{%') from t_fah_mulcondition_en e"
                            + " join t_fah_mulconditions s on s.fid = e.fid order by s.fnumber, e.fseq"));
            // the value settings are rows of the target under the new ids, so the settings load and export again
            List<String> settings = MigrationTestDatabases.rows("select s.fid, s.fstatus, count(v.fid) from t_fah_mulconditions s"
                    + " join t_fah_dynextfld_valset v on v.fruleid = s.fid group by s.fid, s.fnumber, s.fstatus order by s.fnumber");
            // Value-set rows are counted per setting: each imported setting has status C and two
            // value sets, so with ids stripped the result is C|2 twice.
            assertEquals(Arrays.asList("C|2", "C|2"), MigrationTestDatabases.withoutIds(settings));
            List<Long> ids = new ArrayList<>();
            for (String setting : settings) {
                // The first field of each row is the new setting id; loading its get-value
                // configuration must give two handlers, matching the two value sets.
                ids.add(Long.valueOf(setting.split("\\|")[0]));
                assertEquals(2, FahConditionSettingUtil.loadFahConditionGetValueCfg(ids.get(ids.size() - 1)).getDvfHandlers().length);
            }
            // Re-exporting the imported ids yields two entries, so the stored rows are complete
            // enough to migrate again.
            assertEquals(2, new ConditionSettingZipMigrationHandler().exportToZipFile(ids, MigrationTestDatabases.newZipFile(), null, null).size());
            // the line condition evaluates for the target's line type as in the source: generate for CASH only
            ConditionGetValueHandle handle = new ConditionGetValueHandle();
            handle.setConditionCfgId(ids.get(0));
            handle.setTargetFieldEnum(FahTargetFieldEnum.EVT_LINE_CONDITION);
            BaseMutableArrayMapStorage<String, FieldAliasInfo> aliases = new BaseMutableArrayMapStorage<>();
            FieldAliasInfo alias = new FieldAliasInfo("paymode", "paymode");
            alias.setReadPos(0);
            aliases.add(alias);
            SupplementaryField line = new SupplementaryField();
            // The line carries the target line type 13191, the id the imported condition was
            // remapped to.
            line.setEvtLineTypeId(13191L);
            // Only CASH satisfies the condition; BANK gives false.
            assertEquals(true, handle.getValue(new Object[]{"CASH"}, aliases, line, 0, new Object[1], new GetValueContext()));
            assertEquals(false, handle.getValue(new Object[]{"BANK"}, aliases, line, 0, new Object[1], new GetValueContext()));
            // This handler's Info rows carry a blank model number; the rejected setting logs level
            // 4 with its number and message.
            assertEquals(Arrays.asList("2| |null", "2| |null", "4|CS_MIG_3|" + missing),
                    MigrationTestDatabases.rows("select flevel, fmodelnumber, fmessage from t_fah_bgtask_log"
                            + " where ftaskid = ? order by fid", 13100L));
            return null;
        });
    }

    @Test
    public void anAssistantDataConstantOnACommonDimensionTakesTheNewGroupAndValue() throws Exception {
        MigrationTestDatabases.seed(TARGET, "migrate_condition_dst.sql");
        // exported under account table 13103, group 13104 and value 13105; here 13193, 13194 and 13195
        ConstantValue constant = new ConstantValue();
        constant.setDataType(DataValueTypeEnum.AssistProp);
        constant.setBaseProp("bos_assistantdata_detail");
        constant.setAssistProp(13104L);
        constant.setValue(13105L);
        DynamicExtractFieldValueSet valueSet = new DynamicExtractFieldValueSet();
        valueSet.setGetValueType(ExtractTypeEnum.CONSTANT_VALUE);
        valueSet.setOutputDataType(DataValueTypeEnum.AssistProp);
        valueSet.setBaseProp("bos_assistantdata_detail");
        valueSet.setAssistProp(13104L);
        valueSet.setRefPropValue(13105L);
        valueSet.setConstantValue(SerializationUtils.toJsonString(constant));
        // The account table 13103 sits on the value set as comAssistGrpId, group 13104 as
        // assistProp on both the set and the constant, and value 13105 as refPropValue and
        // constant value.
        valueSet.setComAssistGrpId(13103L);
        valueSet.setGroupSeq(1);
        DynamicExtractFieldValueSetData valueCfg = new DynamicExtractFieldValueSetData();
        valueCfg.setFieldValueSetList(new ArrayList<>(Arrays.asList(valueSet)));
        // newIds maps each entity name to old id → target id, e.g. bd_accounttable 13103 → 13193.
        Map<String, Map<Long, Long>> newIds = new HashMap<>();
        newIds.put("bd_accounttable", Collections.singletonMap(13103L, 13193L));
        newIds.put("bos_assistantdatagroup", Collections.singletonMap(13104L, 13194L));
        newIds.put("bos_assistantdata_detail", Collections.singletonMap(13105L, 13195L));
        Map<String, Map<Long, String>> numbers = new HashMap<>();
        numbers.put("bd_accounttable", Collections.singletonMap(13103L, "AT_CS"));
        numbers.put("bos_assistantdatagroup", Collections.singletonMap(13104L, "AG_CS"));
        // Detail numbers are keyed by the entity name suffixed with its source group id 13104,
        // unlike the other two keys.
        numbers.put("bos_assistantdata_detail-13104", Collections.singletonMap(13105L, "RED"));

        List<String> errors = MigrationTestDatabases.on(TARGET,
                () -> ConditionSettingZipMigrationHandler.checkAndReplaceValueSetDataCfg(valueCfg, numbers, newIds));

        // An empty list means every reference resolved.
        assertEquals(Collections.emptyList(), errors);
        ConstantValue saved = SerializationUtils.fromJsonString(valueSet.getConstantValue(), ConstantValue.class);
        // All five places are rewritten, the constant JSON included: 13103→13193 once, 13104→13194
        // twice and 13105→13195 twice.
        assertEquals("13193|13194|13195|13194|13195", valueSet.getComAssistGrpId() + "|" + valueSet.getAssistProp() + "|"
                + valueSet.getRefPropValue() + "|" + saved.getAssistProp() + "|" + saved.getValue());
    }
}
