/*
 * Tests three groups of screen helpers against rows that a seed script loads before each test. The
 * first test fills a paged entry grid from event line queries, then checks the rows and the paging
 * state left on the entity and the view. The second asks the reference-check methods whether
 * seeded ids are still in use. The third builds a reference field parameter, turns it into JSON
 * with fastjson and reads it back as combo items. The row helper at the end joins one entry row
 * into a pipe-separated string, so a whole row can be compared in one assertion.
 */
package kd.fi.v2.fah.util;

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
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.StandInDataModel;
import kd.bos.form.StandInFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.ComboItem;
import kd.fi.v2.fah.dao.engine.event.FahEventDaoImpl;

/** The screen helpers beside the event DAO: page filling, reference checks, reference field items. */
public class EventScreenUtilsTest {

    @Before
    public void seed() throws Exception {
        // This runs before every test, so each test starts from the same seeded rows, and ids such
        // as 36950 refer to them.
        runScripts("src/test/resources/seed/event_screen.sql");
    }

    @Test
    public void onePageOfEventLinesFillsTheEntryGrid() {
        StandInDataModel model = new StandInDataModel("fah_event_screen");
        StandInFormView view = new StandInFormView();
        view.getFormShowParameter().setFormId("fah_event_screen");
        EntryGrid grid = view.getControl("eventlineentry");
        // Page size 2 and page index 3 are set before the fill, so the assertion below can show
        // that the fill moves the index back to 1 and keeps the page size.
        grid.setPageRow(2);
        grid.getEntryState().setCurrentPageIndex(3);
        DynamicObject entity = (DynamicObject) model.getDataEntity(true);
        // The row count covers the whole event and is passed apart from the page of data. Here the
        // count is 3, the page read from offset 0 holds only 2 rows, and the entity records 3.
        int total = FahEventDaoImpl.getDataRowCount(36950L, false, false, null);
        EventShowUtils.setValueToPageBySplitPage(view, "eventlineentry", model,
                FahEventDaoImpl.getEventLineData(36950L, false, false, null, 0, 2), false, 0, total, true);

        DynamicObjectCollection rows = entity.getDynamicObjectCollection("eventlineentry");
        // Each row reads as line id, line type, amount, currency, second amount, second currency,
        // business data status and line status. The second line has 0 for its second amount and
        // currency.
        assertEquals(Arrays.asList("36951|36935|100.5|1|10|2|1|2", "36952|36935|200|1|0|0|1|2"), Arrays.asList(
                row(rows.get(0)), row(rows.get(1))));
        // The expected string means 3 entry rows, page size 2, current page 1, and the entry key
        // among the view's updated keys.
        assertEquals("3|2|1|[eventlineentry]", entity.getDataEntityState().getEntryRowCount("eventlineentry") + "|"
                + entity.getDataEntityState().getEntryPageSize("eventlineentry") + "|"
                + grid.getEntryState().getCurrentPageIndex() + "|" + view.getUpdatedKeys());

        // generated lines carry their own status and message
        EventShowUtils.setValueToPageBySplitPage(view, "eventlineentry", model,
                FahEventDaoImpl.getEventLineData(36950L, true, true, null, 0, 2), true, 0, 1, false);
        // The collection read before the second fill now holds one row, so a fill replaces the
        // rows and does not add them to the two from the first fill.
        assertEquals(1, rows.size());
        assertEquals("3|no account", rows.get(0).getString("linestatus") + "|" + rows.get(0).getString("failurereason"));
    }

    @Test
    public void referenceChecksAnswerFromTheStoredRules() {
        // line types: used by a rule line, a dimension combination, an event-line condition, nothing
        assertEquals(Arrays.asList(true, true, true, false), Arrays.asList(EventUtil.lineTypeIsQuote(36935L),
                EventUtil.lineTypeIsQuote(36936L), EventUtil.lineTypeIsQuote(36937L), EventUtil.lineTypeIsQuote(36938L)));
        // Each pair checks one id that is in use against one that is not, for the same kind of
        // object.
        assertTrue(EventUtil.accountPurposeIsQuote(36930L));
        assertFalse(EventUtil.accountPurposeIsQuote(36932L));
        assertTrue(EventUtil.evtClassIsQuote(36945L));
        assertFalse(EventUtil.evtTypeIsQuote(36947L));
        // an accounting rule is referenced while an entry header of it exists
        assertTrue(EventUtil.acctRuleIsQuote(36985L));
        assertFalse(EventUtil.acctRuleIsQuote(36984L));
        // other enabled purposes on the same book, the purpose itself left out
        assertEquals(Collections.singletonMap("BK-SCREEN", "Other purpose"),
                EventUtil.getAcctBookNumbers(Collections.singleton(36931L), 36930L));
    }

    @Test
    public void referenceFieldItemsListTheEnabledFieldsOfTheEntry() {
        // The parameter goes through a JSON string because the combo builder takes its input as a
        // string.
        String param = com.alibaba.fastjson.JSON.toJSONString(ReferenceFieldUtil.createReferenceFieldParamV2("demo_screen_bill", "entry"));
        List<String> items = new ArrayList<>();
        for (ComboItem item : ReferenceFieldUtil.buildReferenceFieldComboItems(param)) {
            items.add(item.getCaption().getLocaleValue() + "=" + item.getValue());
        }
        // Only one field of the entry is expected: its caption is RF1,Customer of entry and its
        // value is 36917.
        assertEquals(Collections.singletonList("RF1,Customer of entry=36917"), items);
        // without an entry the bill type itself is the entry
        assertEquals("demo_screen_bill", ReferenceFieldUtil.createReferenceFieldParamV2("demo_screen_bill", null).get("RefField_srcBillEntry"));
        // With a null entry, the parameter still yields one combo item.
        assertEquals(1, ReferenceFieldUtil.buildReferenceFieldComboItems(com.alibaba.fastjson.JSON.toJSONString(
                ReferenceFieldUtil.createReferenceFieldParamV2("demo_screen_bill", null))).size());
    }

    private static String row(DynamicObject row) {
        // Trailing zeros are stripped from the amounts, so a stored 200.00 compares as 200 and
        // 100.50 as 100.5.
        return row.getLong("eventlineid") + "|" + row.getLong("linetype") + "|" + row.getBigDecimal("oriamount").stripTrailingZeros().toPlainString()
                + "|" + row.getLong("currency") + "|" + row.getBigDecimal("oriamount1").stripTrailingZeros().toPlainString() + "|"
                + row.getLong("currency1") + "|" + row.getString("businessdatastatus") + "|" + row.getString("linestatus");
    }
}
