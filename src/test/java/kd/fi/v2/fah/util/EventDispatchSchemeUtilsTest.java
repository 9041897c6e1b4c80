/*
 * Tests saving, reading and clearing the event dispatch rule groups of scheme 34001 on the "ai"
 * route, starting each test from dispatch_scheme.sql. The first test runs a condition setting
 * through EventDispatchSchemeUtils: it saves the groups, caches them in a page cache, reads them
 * back and clears them. The second test shows staged ADD, UPDATE and DELETE lines of batch B1
 * replacing the stored lines, while a group without rules is left out. The third test shows
 * queryDataSet showing a staged line in place of the stored one when no value zone is passed.
 */
package kd.fi.v2.fah.util;

import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.IPageCache;
import kd.bos.form.StandInFormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.v2.fah.constant.enums.event.DataChangeTypeEnum;
import kd.fi.v2.fah.dao.config.event.FahDispatchRuleDaoImpl;
import kd.fi.v2.fah.models.event.dispatch.EventDispatchRuleData;
import kd.fi.v2.fah.models.event.dispatch.EventGenRuleGrp;

public class EventDispatchSchemeUtilsTest {

    /**
     * The scheme id, used as the dispatch id of all groups and lines built here.
     */
    private static final long SCHEME = 34001L;
    private static final long CONDITION = 34300L;

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/dispatch_scheme.sql");
    }

    @Test
    public void savesTheRuleGroupsOfAConditionSettingReadsThemBackAndClearsThem() {
        // G-UNUSED also lists rule 34101, and it is there to show that a group no branch leads to
        // is not saved.
        Map<Long, EventGenRuleGrp> edited = new LinkedHashMap<>();
        edited.put(34401L, group(34401L, "G-HIGH", 34101L, 34102L));
        edited.put(34402L, group(34402L, "G-LOW", 34103L));
        edited.put(34403L, group(34403L, "G-UNUSED", 34101L));
        DynamicObject condition = BusinessDataServiceHelper.loadSingle(CONDITION, "fah_condition_setting");

        // The edited groups are passed in Base64-serialized form.
        EventDispatchSchemeUtils.saveDispatchSchemeOfValueSetting(condition, SerializationUtils.serializeToBase64(edited));

        // only the groups the condition's branches lead to are saved
        assertEquals("{34401=[34101, 34102], 34402=[34103]}", rules(FahDispatchRuleDaoImpl.getEventGenRuleGrpMap(SCHEME)));
        IPageCache page = new StandInFormView().getPageCache();
        // The scheme id is passed for both id arguments, and the map argument is empty.
        EventDispatchSchemeUtils.cacheAllSchemeEntryData(page, SCHEME, SCHEME, false, new HashMap<>());
        Map<Long, EventGenRuleGrp> cached = EventDispatchSchemeUtils.getAllSchemeEntryData(page);
        // The rule ids 34101 and 34102 are read back as the numbers EVR-SALE and EVR-COST, in that
        // order.
        assertEquals("G-HIGH|34001|[EVR-SALE, EVR-COST]", cached.get(34401L).getNumber() + "|"
                + cached.get(34401L).getDispatchId() + "|" + cached.get(34401L).getTargetEvtGenRuleNumbers());
        assertEquals("[EVR-TAX]", String.valueOf(cached.get(34402L).getTargetEvtGenRuleNumbers()));

        EventDispatchSchemeUtils.clearOldDataOfValueSettingById(CONDITION);

        assertEquals("{}", rules(FahDispatchRuleDaoImpl.getEventGenRuleGrpMap(SCHEME)));
        // Both the scheme's entry rows and the groups' sub-entry rows are gone.
        assertEquals("0|0", count("select count(1) from t_fah_evt_disp_en where fdispatchid = 34001") + "|"
                + count("select count(1) from t_fah_evt_disp_suben where fid in (34401, 34402)"));
    }

    @Test
    public void stagedRuleLinesOfABatchReplaceTheStoredOnesAndGroupsWithRulesAreSaved() {
        Map<DataChangeTypeEnum, List<EventDispatchRuleData>> staged = new EnumMap<>(DataChangeTypeEnum.class);
        staged.put(DataChangeTypeEnum.ADD, Collections.singletonList(line(34202L, 34402L, 2, "A", "added")));
        staged.put(DataChangeTypeEnum.UPDATE, Collections.singletonList(line(34201L, 34401L, 1, "U", "changed")));
        // The deleted line carries group 0 and a blank note, so only its id identifies it.
        staged.put(DataChangeTypeEnum.DELETE, Collections.singletonList(line(34203L, 0L, 3, "D", " ")));
        FahDispatchRuleDaoImpl.insertTempData(null, staged);

        // G-LOW is given no rules and must be left out of the saved groups.
        FahDispatchRuleDaoImpl.insertDisSchemaData(SCHEME, "B1",
                Arrays.asList(group(34401L, "G-HIGH", 34101L), group(34402L, "G-LOW")));

        // 34203 is deleted, 34201 carries its updated note, and 34202 is added.
        assertEquals(Arrays.asList("34201|34401|changed", "34202|34402|added"), lines());
        // The staging table holds no rows for the scheme once they are applied.
        assertEquals(0L, count("select count(1) from t_fah_evt_disp_rule_tmp where fdispatchid = 34001"));
        // a group without rules is left out
        assertEquals("{34401=[34101]}", rules(FahDispatchRuleDaoImpl.getEventGenRuleGrpMap(SCHEME)));
    }

    @Test
    public void aStagedLineReplacesTheStoredOneAlsoWhenNoValueZoneIsGiven() {
        FahDispatchRuleDaoImpl.insertTempData(null, Collections.singletonMap(DataChangeTypeEnum.UPDATE,
                Collections.singletonList(line(34201L, 34401L, 1, "U", "changed"))));

        List<String> shown = new ArrayList<>();
        // The DataSet is closed by try-with-resources; every filter after the batch, including the
        // value zone, is null.
        try (DataSet dataSet = FahDispatchRuleDaoImpl.queryDataSet(SCHEME, "B1", null, null, null, null)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                shown.add(row.getLong("id") + "|" + row.getString("rulenote"));
            }
        }
        // Sorted so the check does not depend on the DataSet's row order.
        Collections.sort(shown);
        // 34201 shows its staged note, while 34203 keeps the stored one.
        assertEquals(Arrays.asList("34201|changed", "34203|stored"), shown);
    }

    private static EventGenRuleGrp group(long id, String number, Long... rules) {
        // The rule list is a mutable ArrayList copy, and the fourth constructor argument is left
        // null.
        return new EventGenRuleGrp(id, number, SCHEME, null, new ArrayList<>(Arrays.asList(rules)));
    }

    private static EventDispatchRuleData line(long id, long group, int serial, String changeType, String note) {
        // Every line shares scheme, batch B1, organisation 34500, value zone "entryentity" and
        // status "C"; only id, group, serial number, change type and note vary.
        EventDispatchRuleData data = new EventDispatchRuleData();
        data.setId(id);
        data.setDispatchId(SCHEME);
        data.setBatchId("B1");
        data.setOrgId(34500L);
        data.setValueZone("entryentity");
        data.setDispGrp(group);
        data.setNeedGenEvt("1");
        data.setSerialNumber(serial);
        data.setStatus("C");
        data.setChangeType(changeType);
        data.setRuleNote(note);
        data.setInParamKey(new ArrayList<>());
        return data;
    }

    private static String rules(Map<Long, EventGenRuleGrp> groups) {
        // A TreeMap orders groups by id, so the toString compared above is stable, for example
        // "{34401=[34101]}".
        Map<Long, List<Long>> rules = new java.util.TreeMap<>();
        groups.forEach((id, group) -> rules.put(id, group.getTargetEvtGenRules()));
        return rules.toString();
    }

    private static List<String> lines() {
        // Reads only the scheme's stored rule lines, as "id|group|note".
        return DB.query(DBRoute.of("ai"), "select fid, fdispgrp, frulenote from t_fah_evt_disp_rule where fdispatchid = 34001 order by fid", rs -> {
            List<String> rows = new ArrayList<>();
            while (rs.next()) {
                rows.add(rs.getLong(1) + "|" + rs.getLong(2) + "|" + rs.getString(3));
            }
            return rows;
        });
    }

    private static long count(String sql) {
        // Returns -1 when the query returns no row, and otherwise the first column.
        return DB.query(DBRoute.of("ai"), sql, rs -> rs.next() ? rs.getLong(1) : -1L);
    }
}
