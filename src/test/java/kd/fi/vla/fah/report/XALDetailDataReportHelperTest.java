/*
 * Checks XALDetailDataReportHelper.queryValidate. Given organisation ids, an optional book type
 * and an optional account table, it decides whether the organisations' account tables share the
 * same common dimensions. On success it stores the common assistant items and a chosen table id in
 * the view's page cache. On failure it returns false and may post a notification. A
 * StandInFormView captures the cache and notifications so each test can read them afterwards.
 */
package kd.fi.vla.fah.report;

import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.StandInFormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.ai.CommonAssistItem;
import kd.fi.v2.fah.utils.serialize.FahSerializeHelper;

public class XALDetailDataReportHelperTest {

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/xal_detail_report.sql");
    }

    @Test
    public void organisationsWhoseTablesShareTheCommonDimensionsMayBeQueried() {
        StandInFormView view = new StandInFormView();

        assertTrue(XALDetailDataReportHelper.queryValidate(new Long[]{909401L, 909402L}, null, null, view));

        // The cached items come back in cache order, customer then supplier.
        assertEquals(Arrays.asList("bd_customer", "bd_supplier"), cachedValueSources(view));
        // Either organisation's table is an acceptable choice.
        assertTrue(Arrays.asList("909411", "909412").contains(view.getPageCacheValues().get(XALDetailDataReportHelper.ACCOUNT_TABLE_DATA)));
        assertEquals(Collections.emptyList(), view.getNotifications());
    }

    @Test
    public void aChosenTableMustBeOneOfTheOrganisationsBooks() {
        StandInFormView own = new StandInFormView();
        StandInFormView other = new StandInFormView();

        // Table 909413 belongs to organisation 909403 but not to 909401.
        assertTrue(XALDetailDataReportHelper.queryValidate(new Long[]{909403L}, null, withId(909413L), own));
        assertFalse(XALDetailDataReportHelper.queryValidate(new Long[]{909401L}, null, withId(909413L), other));

        // This third table lists the same sources in the opposite order.
        assertEquals(Arrays.asList("bd_supplier", "bd_customer"), cachedValueSources(own));
        assertEquals(Collections.singletonList("未查询到符合条件的科目表，请重新筛选。"), other.getNotifications());
    }

    @Test
    public void noOrganisationOrTablesWithOtherCommonDimensionsAreRejected() {
        StandInFormView view = new StandInFormView();
        DynamicObject bookType = withId(909422L);

        // An empty organisation array fails without adding a notification. The single notification
        // checked below comes from the next call.
        assertFalse(XALDetailDataReportHelper.queryValidate(new Long[0], null, null, view));
        // Organisations 909401 and 909403 have tables with differing common dimensions.
        assertFalse(XALDetailDataReportHelper.queryValidate(new Long[]{909401L, 909403L}, null, null, view));
        // the book type leaves only the third organisation's table
        assertTrue(XALDetailDataReportHelper.queryValidate(new Long[]{909401L, 909403L}, bookType, null, view));

        assertEquals(Collections.singletonList("所选组织对应科目表的公共维度不一致，请重新筛选。"), view.getNotifications());
        // With the book type set, only table 909413 remains, and it is cached.
        assertEquals("909413", view.getPageCacheValues().get(XALDetailDataReportHelper.ACCOUNT_TABLE_DATA));
    }

    /** A picked base-data value: only its id is read. */
    private static DynamicObject withId(long id) {
        // A new object of bd_accounttable with only its id set.
        DynamicObject table = BusinessDataServiceHelper.newDynamicObject("bd_accounttable");
        table.set("id", id);
        return table;
    }

    /**
     * Reads the JSON array stored under the common-items key, turns it into CommonAssistItem
     * objects, and keeps each item's value source.
     */
    private static List<Object> cachedValueSources(StandInFormView view) {
        List<Object> sources = new ArrayList<>();
        for (CommonAssistItem item : FahSerializeHelper.fromJsonArrayString(
                view.getPageCacheValues().get(XALDetailDataReportHelper.COMMON_ASSISTANT_ITEMS_CACHE_KEY), CommonAssistItem.class)) {
            sources.add(item.getValuesource());
        }
        return sources;
    }
}
