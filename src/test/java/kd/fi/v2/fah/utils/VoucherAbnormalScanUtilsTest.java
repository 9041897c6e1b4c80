/*
 * Checks the warnings given when the factors of an account-type mapping, a data mapping or an
 * assistant-dimension mapping type are edited. Each scan names the voucher templates that refer to
 * the edited record and must be changed to match. The account-type scan returns an empty string
 * when factors are only removed. Records are loaded from seeded data and changed only in memory
 * before the scan.
 */
package kd.fi.v2.fah.utils;

import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class VoucherAbnormalScanUtilsTest {

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/vch_reverse_scan.sql");
    }

    @Test
    public void accountTypeMappingWarnsAboutTheTemplatesOfItsAccountTables() {
        // Adds the account table base factor and a second assistant factor, 708702, to the record.
        DynamicObject edited = edited("ai_accountmaptype", 708803L, "factorvalue_basedata", "bd_currency,bd_accounttable",
                "factorvalue_asstdata", "708701,708702");

        // 708502 refers to the record but belongs to another account table; 708503 uses a fixed account
        assertEquals("已添加“科目表,地区”影响因素，请同步修改引用的凭证模版：“VT-708501”。",
                VoucherAbnormalScanUtils.VoucherTplAbnormalScanByAccountType(edited));
    }

    @Test
    public void cashFlowAndAssistantDimensionScansFollowTheirOwnReferences() {
        DynamicObject dataMapping = edited("ai_basedatamapping", 708801L, "factorvalue_base", "bd_currency,bd_accounttable",
                "factorvalue_asst", "708701");
        // Adds the account table as a source type and keeps one assistant factor.
        String tip = VoucherAbnormalScanUtils.VoucherTplAbnormalScanByDataMapping(dataMapping);
        // main cash flow mapping in 708501, supplementary in 708502; the source type ignores case
        assertTrue(tip, tip.startsWith("已添加“科目表”源数据，请同步修改引用的凭证模版：“"));
        assertTrue(tip, tip.contains("VT-708501") && tip.contains("VT-708502"));

        DynamicObject asstMapping = edited("ai_asstdimmaptype", 708802L, "factorvalue_basedata", "bd_currency",
                "factorvalue_asstdata", "708702");
        assertEquals("已添加“地区”影响因素，请同步修改引用的凭证模版：“VT-708501”。",
                VoucherAbnormalScanUtils.VoucherTplAbnormalScanByAsstDimMapType(asstMapping));
    }

    @Test
    public void removedFactorsAloneGiveNoWarning() {
        // Factors are only taken away here, so the scan returns the empty string.
        DynamicObject edited = edited("ai_accountmaptype", 708803L, "factorvalue_basedata", "",
                "factorvalue_asstdata", "708701");

        assertEquals("", VoucherAbnormalScanUtils.VoucherTplAbnormalScanByAccountType(edited));
    }

    /** The stored record as the edit form holds it, with its factors changed. */
    private static DynamicObject edited(String entity, long id, String baseField, String baseValue,
            String asstField, String asstValue) {
        // Changes are set on the loaded object only; none is saved.
        DynamicObject object = BusinessDataServiceHelper.loadSingle(id, entity);
        object.set(baseField, baseValue);
        object.set(asstField, asstValue);
        return object;
    }
}
