/*
 * Tests loading dispatch schemes by id into models. One call takes a list of ids and returns a map
 * keyed by scheme id. Each scheme holds its head fields, zone field settings, usable orgs, rules
 * with their rule groups, value settings and condition numbers. Ids with no stored scheme are left
 * out of the map, and a scheme with only a head keeps its optional parts null.
 */
package kd.fi.v2.fah.util;

import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.fi.v2.fah.event.DispatchZoneInfo;
import kd.fi.v2.fah.models.MappingValueTypeOrg;
import kd.fi.v2.fah.models.event.dispatch.EventDispatchRuleData;
import kd.fi.v2.fah.models.event.dispatch.EventDispatchScheme;

public class FahQueryEvtDisScheModelUtilTest {

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/dispatch_scheme_model.sql");
    }

    @Test
    public void storedSchemesBecomeModelsWithRuleGroupsAndConditionSettings() {
        Map<Long, EventDispatchScheme> models = FahQueryEvtDisScheModelUtil.getEvtDisScheModelInfo(Arrays.asList(36801L, 36802L, 36899L));
        // No scheme is stored for 36899, so the map holds two entries.
        assertEquals(2, models.size());

        EventDispatchScheme scheme = models.get(36801L);
        assertEquals("DS36801|demo_disp_bill|36810|ORG-DISP-1|disp.user|disp.user|1|C|two zones",
                scheme.getNumber() + "|" + scheme.getSrcBillType() + "|" + scheme.getDefaultOrg() + "|" + scheme.getOrgNumber()
                        + "|" + scheme.getCreator() + "|" + scheme.getModifier() + "|" + scheme.getCheckStatus() + "|"
                        + scheme.getStatus() + "|" + scheme.getDescription());
        DispatchZoneInfo zone = scheme.getZoneFieldSettingInfo().get(0);
        assertEquals("Z1|paymode", zone.getZone() + "|" + zone.getFieldSettings().get(0).getFieldname());
        StringBuilder orgs = new StringBuilder();
        for (MappingValueTypeOrg org : scheme.getUsableOrgs()) {
            orgs.append(org.getNumber()).append(org.isCustom() ? "(custom) " : " ");
        }
        // The orgs come in stored order, and only the second one is marked custom.
        assertEquals("ORG-DISP-1 ORG-DISP-2(custom) ", orgs.toString());

        // rules carry their org number and, through their group id, the group's event rules
        EventDispatchRuleData cash = scheme.getEventDisRuleDetails().get(0);
        // The rules come in order. The first has an org and a group with one event rule; the
        // second has neither, so its org number and group are null.
        EventDispatchRuleData bank = scheme.getEventDisRuleDetails().get(1);
        assertEquals("36851|ORG-DISP-1|CASH|cash receipts|G1|[ER36840]", cash.getId() + "|" + cash.getOrgNumber() + "|"
                + cash.getFtxtattr1() + "|" + cash.getRuleNote() + "|" + cash.getEventGenRuleGrp().getNumber() + "|"
                + cash.getEventGenRuleGrp().getTargetEvtGenRuleNumbers());
        assertEquals("36852|null|null", bank.getId() + "|" + bank.getOrgNumber() + "|" + bank.getEventGenRuleGrp());

        // Value settings map a zone to a map from org id to condition value id. The second map
        // turns that condition value id into its number.
        assertEquals(Collections.singletonMap("Z1", Collections.singletonMap(36810L, 36870L)), scheme.getValueSettings());
        assertEquals(Collections.singletonMap(36870L, "CS36870"), scheme.getCondValueIdToNumberMap());

        // a scheme with nothing but its head keeps the optional parts unset
        EventDispatchScheme empty = models.get(36802L);
        assertNull(empty.getDefaultOrg());
        assertNull(empty.getValueSettings());
        assertNull(empty.getUsableOrgs());
        // An empty id list returns an empty map, not null.
        assertTrue(FahQueryEvtDisScheModelUtil.getEvtDisScheModelInfo(Collections.emptyList()).isEmpty());
    }
}
