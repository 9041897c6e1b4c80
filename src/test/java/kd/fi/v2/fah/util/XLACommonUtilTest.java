package kd.fi.v2.fah.util;

import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.form.ShowType;
import kd.bos.form.StandInFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class XLACommonUtilTest {

    /**
     * Passed to each extension-value call and expected back as the voucher's org id.
     */
    private static final Long ORG = 1130301L;

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/xla_common.sql");
        // each request starts with an empty thread cache (the extension field settings are cached there)
        ThreadCache.clear();
    }

    /** The extension fields are settings every voucher push reads: they must not outlive the test. */
    @After
    public void removeExtensionFields() {
        // Removes the extension field settings the seed added, ids 1130201 to 1130204.
        DB.execute(DBRoute.of("ai"), "delete from t_fah_acctextendfield where fid between 1130201 and 1130204");
        ThreadCache.clear();
    }

    @Test
    public void subLedgerOfOneEventOpensTheBillAndOfSeveralTheList() {
        StandInFormView view = new StandInFormView();
        // Four calls give three forms. 1130101, with one formal ledger, opens it as a bill;
        // 1130102, with two, opens the list; 1130103 with false opens its temporary ledger;
        // 1130103 with true opens nothing and raises a notification.
        XLACommonUtil.viewSubLedger(view, Collections.singletonList(1130101L), true);
        XLACommonUtil.viewSubLedger(view, Collections.singletonList(1130102L), true);
        XLACommonUtil.viewSubLedger(view, Collections.singletonList(1130103L), false);
        XLACommonUtil.viewSubLedger(view, Collections.singletonList(1130103L), true);

        assertEquals(3, view.getShownForms().size());
        BillShowParameter bill = (BillShowParameter) view.getShownForms().get(0);
        assertEquals("fah_subledger|1130001|" + OperationStatus.VIEW + "|" + ShowType.MainNewTabPage,
                bill.getFormId() + "|" + bill.getPkId() + "|" + bill.getStatus() + "|" + bill.getOpenStyle().getShowType());
        ListShowParameter list = (ListShowParameter) view.getShownForms().get(1);
        assertEquals("fah_subledger", list.getBillFormId());
        assertEquals(Arrays.asList(1130002L, 1130003L), list.getLinkQueryPkIds());
        // The linked list is shown with neither filter panel.
        assertFalse(list.isShowFilter() || list.isShowQuickFilter());
        BillShowParameter temporary = (BillShowParameter) view.getShownForms().get(2);
        assertEquals("fah_subledger_tmp|1130011", temporary.getFormId() + "|" + temporary.getPkId());
        // event 1130103 has no formal sub-ledger
        assertEquals(Collections.singletonList("此事件未生成子分类账。"), view.getNotifications());
    }

    @Test
    public void extensionValuesAreSetOnTheMappedVoucherFields() throws Exception {
        DynamicObject voucher = BusinessDataServiceHelper.loadSingle(1130401L, "gl_voucher");
        String ext = "{\"XEXT_ORG\":\"ORG-1131\",\"XEXT_BIZDATE\":\"2024-05-06\",\"XEXT_DESC\":\"from ext\","
                + "\"XEXT_NOFIELD\":\"x\",\"UNKNOWN\":\"y\"}";

        // Five keys go in and three values come out: only the org, business date and description
        // keys yield voucher field values.
        Map<String, Object> values = XLACommonUtil.setExpandFieldValue(voucher, ext, ORG);
        assertEquals(3, values.size());
        // Applies the same JSON to the voucher itself, which the asserts below read.
        XLACommonUtil.autoSetExpandFieldValue(voucher, ext, ORG);

        // the org number becomes the org's id; keys the voucher lacks are skipped
        assertEquals(ORG, voucher.get("org_id"));
        assertEquals(day("2024-05-06"), voucher.getDate("bizdate"));
        assertEquals("from ext", voucher.getString("description"));
        // an epoch-millisecond value is cut to its day
        long noonMay7 = day("2024-05-07").getTime() + 12 * 3600 * 1000L;
        assertEquals(day("2024-05-07"), XLACommonUtil.setExpandFieldValue(voucher,
                "{\"XEXT_BIZDATE\":" + noonMay7 + "}", ORG).get("bizdate"));
        // A blank string yields an empty map rather than an error.
        assertTrue(XLACommonUtil.setExpandFieldValue(voucher, " ", ORG).isEmpty());
    }

    @Test
    public void unparsableDateIsRejectedNamingTheFieldAndValue() {
        DynamicObject voucher = BusinessDataServiceHelper.loadSingle(1130401L, "gl_voucher");
        try {
            // A day/month/year string does not parse, so a business exception naming the key and
            // the raw value is expected.
            XLACommonUtil.setExpandFieldValue(voucher, "{\"XEXT_BIZDATE\":\"06/05/2024\"}", ORG);
            fail();
        } catch (KDBizException e) {
            assertEquals("扩展字段“XEXT_BIZDATE”的值“06/05/2024”无法转换为日期格式。", e.getMessage());
        }
    }

    private static Date day(String text) throws Exception {
        // Parses in the default time zone, giving local midnight as the expected day.
        return new SimpleDateFormat("yyyy-MM-dd").parse(text);
    }
}
