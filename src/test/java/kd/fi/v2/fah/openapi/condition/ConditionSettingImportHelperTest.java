/*
 * Imports condition settings from JSON payload files through ConditionSettingImportHelper, then
 * checks the stored setting and its branch rows. Some tests also publish the setting with the
 * publish operation and evaluate it through ConditionGetValueHandle or the loaded get-value
 * config. A seed script runs before every test; the publish tests run a second script first. The
 * import helper only stores the setting, and evaluation requires it to have been published. Rows
 * are read as pipe-joined text through TestDatabase.rows on one route, so each assertion compares
 * strings.
 */
package kd.fi.v2.fah.openapi.condition;

import static kd.fi.v2.fah.TestDatabase.rows;
import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.db.DBRoute;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.v2.fah.dto.openapi.condition.ConditionSettingPayload;
import kd.fi.v2.fah.dto.openapi.condition.SaveResult;
import kd.fi.v2.fah.event.FahTargetFieldEnum;
import kd.fi.v2.fah.getvaluehandle.GetValueContext;
import kd.fi.v2.fah.getvaluehandle.condition.FahConditionGetValueCfg;
import kd.fi.v2.fah.getvaluehandle.simplevalue.ConditionGetValueHandle;
import kd.fi.v2.fah.models.event.eventrule.FieldAliasInfo;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;
import kd.fi.v2.fah.storage.impl.SupplementaryField;
import kd.fi.v2.fah.util.FahConditionSettingUtil;

public class ConditionSettingImportHelperTest {

    /**
     * The route passed to every row query in this class.
     */
    private static final DBRoute ROUTE = DBRoute.of("ai");

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/condition_import.sql");
    }

    @Test
    public void savesTheSettingWithItsBranchesAndReturnsItsId() throws Exception {
        // The default payload is condition_import.json.
        SaveResult result = new ConditionSettingImportHelper().importPayload(payload());

        // The error list is the assertion message, so a failing import shows why.
        assertTrue(result.getErrors().toString(), result.getErrors().isEmpty());
        assertEquals("CREATE", result.getOperation());
        assertEquals("CS-IMP-01|fah_demo_bill|detailentry|1|account",
                single("select fnumber, fsrcbilltype, fsrcbillentry, fusage, ftargetfieldoptions from t_fah_mulconditions where fid = " + result.getPkId()));
        // Rows in fseq order: node, field, operator code, next node, entry type, whether a result
        // id is set, and the stored value JSON.
        List<String> rows = rows(ROUTE, "select fnode, ffield, foperator, fnextnode, fentrytype, fresultdvfcfgid > 0, fvalue from t_fah_mulcondition_en where fid = "
                + result.getPkId() + " order by fseq");
        // both normal branches of N1 are kept
        assertEquals(5, rows.size());
        assertEquals("N1|paymode|1|N2|0|FALSE|{\"dataType\":\"String\",\"value\":\"CASH\"}", rows.get(0));
        // an IN value is stored as the JSON text of its items, as the setting's loader reads it
        assertEquals("N1|paymode|7|null|0|TRUE|{\"dataType\":\"String\",\"value\":\"[\\\"CHEQUE\\\",\\\"CARD\\\"]\"}", rows.get(1));
        // the org number of the payload is stored as its id
        assertEquals("N2|org|7|null|0|TRUE|{\"baseProp\":\"bos_org\",\"dataType\":\"BaseProp\",\"value\":\"[920101]\"}", rows.get(3));
        // The last row has entry type 1, no field, operator or next node, and a result id; only
        // its prefix is checked.
        assertTrue(rows.get(4).startsWith("N2|null||null|1|TRUE|"));
    }

    @Test
    public void payloadWithoutNumberOrWithAFieldTheBillLacksSavesNothing() throws Exception {
        // Two copies of the valid payload, each broken in one way: a missing number, and a
        // first-branch field the bill does not have.
        ConditionSettingPayload noNumber = payload();
        noNumber.setNumber(null);
        ConditionSettingPayload unknownField = payload();
        unknownField.getBranches().get(0).setField("paychannel");

        SaveResult first = new ConditionSettingImportHelper().importPayload(noNumber);
        SaveResult second = new ConditionSettingImportHelper().importPayload(unknownField);

        // A missing number is reported with the helper's own code, and the unknown field with the
        // validator's code and the field name.
        assertEquals(ConditionSettingImportHelper.CODE_PARAM_MISSING, first.getErrors().get(0).getCode());
        assertEquals(ConditionPayloadValidator.CODE_FIELD_NOT_EXIST, second.getErrors().get(0).getCode());
        assertEquals("paychannel", second.getErrors().get(0).getField());
        assertNull(first.getPkId());
        assertNull(second.getPkId());
        // Neither payload left a setting behind, and the valid payload was never imported in this
        // test.
        assertEquals("0", single("select count(*) from t_fah_mulconditions where fnumber like 'CS-IMP-%'"));
    }

    @Test
    public void importedSettingOncePublishedLoadsAndEvaluatesEachBranch() throws Exception {
        runScripts("src/test/resources/seed/condition_publish.sql");
        Long id = new ConditionSettingImportHelper().importPayload(payload("condition_publish.json")).getPkId();

        // Publishing is what makes the setting loadable; the import alone does not.
        assertTrue(OperationServiceHelper.executeOperate("publish", "fah_condition_setting", new Object[]{id}).isSuccess());

        // After publishing: status C, one output row and three value-set rows tied to the setting.
        assertEquals("C|1|3", single("select s.fstatus, (select count(*) from t_fah_mulcondition_out o where o.fid = s.fid),"
                + " (select count(*) from t_fah_dynextfld_valset v where v.fruleid = s.fid) from t_fah_mulconditions s where s.fid = " + id));
        ConditionGetValueHandle handle = new ConditionGetValueHandle();
        handle.setConditionCfgId(id);
        handle.setTargetFieldEnum(FahTargetFieldEnum.ACCOUNT);
        BaseMutableArrayMapStorage<String, FieldAliasInfo> aliases = new BaseMutableArrayMapStorage<>();
        // Read positions 0, 1 and 2 match the order in which valueOf builds the row: pay mode,
        // org, expense item.
        String[] fields = {"paymode", "org", "expenseitem"};
        for (int i = 0; i < fields.length; i++) {
            FieldAliasInfo alias = new FieldAliasInfo(fields[i], fields[i]);
            alias.setReadPos(i);
            aliases.add(alias);
        }
        // A CASH row's account depends on the org (916111 gives 1001, 916112 gives 1002), while
        // BANK yields the row's expense item value TRAVEL.
        assertEquals("1001", String.valueOf(valueOf(handle, aliases, "CASH", 916111L)));
        assertEquals("1002", String.valueOf(valueOf(handle, aliases, "CASH", 916112L)));
        assertEquals("TRAVEL", String.valueOf(valueOf(handle, aliases, "BANK", 916111L)));
    }

    @Test
    public void importedEventLineConditionOncePublishedEvaluatesForEachLineType() throws Exception {
        runScripts("src/test/resources/seed/condition_publish.sql");
        Long id = new ConditionSettingImportHelper().importPayload(payload("condition_publish_lines.json")).getPkId();

        assertTrue(OperationServiceHelper.executeOperate("publish", "fah_condition_setting", new Object[]{id}).isSuccess());

        ConditionGetValueHandle handle = new ConditionGetValueHandle();
        handle.setConditionCfgId(id);
        // As an event line condition, the result is a boolean decided per event line type, which
        // is set on the supplementary field.
        handle.setTargetFieldEnum(FahTargetFieldEnum.EVT_LINE_CONDITION);
        BaseMutableArrayMapStorage<String, FieldAliasInfo> aliases = new BaseMutableArrayMapStorage<>();
        FieldAliasInfo alias = new FieldAliasInfo("paymode", "paymode");
        alias.setReadPos(0);
        aliases.add(alias);
        List<String> values = new ArrayList<>();
        // Every line type is paired with every pay mode, producing four results in loop order.
        for (long lineType : new long[]{916131L, 916132L}) {
            SupplementaryField line = new SupplementaryField();
            line.setEvtLineTypeId(lineType);
            for (String payMode : new String[]{"CHEQUE", "BANK"}) {
                values.add(lineType + "|" + payMode + "|" + handle.getValue(new Object[]{payMode}, aliases, line, 0, new Object[1], new GetValueContext()));
            }
        }
        // CHEQUE matches and BANK does not, for both line types.
        assertEquals(Arrays.asList("916131|CHEQUE|true", "916131|BANK|false", "916132|CHEQUE|true", "916132|BANK|false"), values);
    }

    @Test
    public void dispatchSchemeImportStoresItsRuleGroupsThatTheBranchesLeadTo() throws Exception {
        runScripts("src/test/resources/seed/condition_publish.sql");
        Long id = new ConditionSettingImportHelper().importPayload(payload("condition_publish_dispatch.json")).getPkId();

        // Each branch's result id points to a dispatch entry of the same setting: branch 1 leads
        // to group G-CASH with one rule, and branch 2 to G-OTHER with two rules, in sub-entry
        // order.
        assertEquals(Arrays.asList("1|G-CASH|916121", "2|G-OTHER|916121", "2|G-OTHER|916122"), rows(ROUTE, "select c.fseq, g.fnumber,"
                + " r.fevtgenruleid from t_fah_mulcondition_en c join t_fah_evt_disp_en g on g.fid = c.fresultdvfcfgid and g.fdispatchid = c.fid"
                + " join t_fah_evt_disp_suben r on r.fid = g.fid where c.fid = ? order by c.fseq, r.fseq", id));
        // The config is loaded straight from the stored rows without publishing, and a CASH row's
        // fixed result is the id of the G-CASH dispatch entry.
        FahConditionGetValueCfg cfg = FahConditionSettingUtil.loadFahConditionGetValueCfg(id);
        assertEquals("G-CASH", single("select fnumber from t_fah_evt_disp_en where fid = "
                + cfg.findGetValueCfgId(new Object[]{"CASH"}).getFixFinalResult()));
    }

    /**
     * Builds the row as pay mode, org and TRAVEL, to match the alias positions. It uses a
     * supplementary field with no line type and a new context on every call.
     */
    private static Object valueOf(ConditionGetValueHandle handle, BaseMutableArrayMapStorage<String, FieldAliasInfo> aliases,
                                  String payMode, long org) {
        return handle.getValue(new Object[]{payMode, org, "TRAVEL"}, aliases, new SupplementaryField(), 0, new Object[1],
                new GetValueContext());
    }

    private static ConditionSettingPayload payload() throws Exception {
        return payload("condition_import.json");
    }

    /**
     * Files are read from the seed folder and parsed into the payload type by fastjson.
     */
    private static ConditionSettingPayload payload(String file) throws Exception {
        return JSON.parseObject(read("src/test/resources/seed/" + file), ConditionSettingPayload.class);
    }

    /**
     * Reads the whole file as UTF-8 text.
     */
    private static String read(String file) throws Exception {
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }

    /**
     * Fails unless the query returns exactly one row, then returns that row's text.
     */
    private static String single(String sql) {
        List<String> rows = rows(ROUTE, sql);
        assertEquals(1, rows.size());
        return rows.get(0);
    }
}
