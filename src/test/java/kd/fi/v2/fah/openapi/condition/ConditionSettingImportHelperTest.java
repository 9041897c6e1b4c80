package kd.fi.v2.fah.openapi.condition;

import static kd.fi.v2.fah.TestDatabase.rows;
import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.db.DBRoute;
import kd.fi.v2.fah.dto.openapi.condition.ConditionSettingPayload;
import kd.fi.v2.fah.dto.openapi.condition.SaveResult;

public class ConditionSettingImportHelperTest {

    private static final DBRoute ROUTE = DBRoute.of("ai");

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/condition_import.sql");
    }

    @Test
    public void savesTheSettingWithItsBranchesAndReturnsItsId() throws Exception {
        SaveResult result = new ConditionSettingImportHelper().importPayload(payload());

        assertTrue(result.getErrors().toString(), result.getErrors().isEmpty());
        assertEquals("CREATE", result.getOperation());
        assertEquals("CS-IMP-01|fah_demo_bill|detailentry|1|account",
                single("select fnumber, fsrcbilltype, fsrcbillentry, fusage, ftargetfieldoptions from t_fah_mulconditions where fid = " + result.getPkId()));
        List<String> rows = rows(ROUTE, "select fnode, ffield, foperator, fnextnode, fentrytype, fresultdvfcfgid > 0, fvalue from t_fah_mulcondition_en where fid = "
                + result.getPkId() + " order by fseq");
        // both normal branches of N1 are kept
        assertEquals(5, rows.size());
        assertEquals("N1|paymode|1|N2|0|FALSE|{\"dataType\":\"String\",\"value\":\"CASH\"}", rows.get(0));
        // an IN value is stored as the JSON text of its items, as the setting's loader reads it
        assertEquals("N1|paymode|7|null|0|TRUE|{\"dataType\":\"String\",\"value\":\"[\\\"CHEQUE\\\",\\\"CARD\\\"]\"}", rows.get(1));
        // the org number of the payload is stored as its id
        assertEquals("N2|org|7|null|0|TRUE|{\"baseProp\":\"bos_org\",\"dataType\":\"BaseProp\",\"value\":\"[920101]\"}", rows.get(3));
        assertTrue(rows.get(4).startsWith("N2|null||null|1|TRUE|"));
    }

    @Test
    public void payloadWithoutNumberOrWithAFieldTheBillLacksSavesNothing() throws Exception {
        ConditionSettingPayload noNumber = payload();
        noNumber.setNumber(null);
        ConditionSettingPayload unknownField = payload();
        unknownField.getBranches().get(0).setField("paychannel");

        SaveResult first = new ConditionSettingImportHelper().importPayload(noNumber);
        SaveResult second = new ConditionSettingImportHelper().importPayload(unknownField);

        assertEquals(ConditionSettingImportHelper.CODE_PARAM_MISSING, first.getErrors().get(0).getCode());
        assertEquals(ConditionPayloadValidator.CODE_FIELD_NOT_EXIST, second.getErrors().get(0).getCode());
        assertEquals("paychannel", second.getErrors().get(0).getField());
        assertNull(first.getPkId());
        assertNull(second.getPkId());
        assertEquals("0", single("select count(*) from t_fah_mulconditions where fnumber like 'CS-IMP-%'"));
    }

    private static ConditionSettingPayload payload() throws Exception {
        return JSON.parseObject(read("src/test/resources/seed/condition_import.json"), ConditionSettingPayload.class);
    }

    private static String read(String file) throws Exception {
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }

    private static String single(String sql) {
        List<String> rows = rows(ROUTE, sql);
        assertEquals(1, rows.size());
        return rows.get(0);
    }
}
