/*
 * Exercises the universal accounting-rule DAO for one bill type. It reads the registration, event
 * rules, accounting rules and value sets into one DTO, saves an edited DTO and publishes it,
 * deletes rules dropped from the DTO, and keeps a line's second amount. Each test starts from the
 * acctrule_universal script, queries the DTO, changes it, calls saveAndPublish and then queries
 * again, so a save is checked only through what the next read returns. Event rules in the DTO are
 * keyed by id as a string, while value sets are looked up by long id.
 */
package kd.fi.v2.fah.dao;

import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.v2.fah.dto.acctruleuniversal.FahAcctRuleDetailInfo;
import kd.fi.v2.fah.dto.acctruleuniversal.FahAcctRuleInfo;
import kd.fi.v2.fah.dto.acctruleuniversal.FahAcctRuleUniversalDTO;
import kd.fi.v2.fah.dto.acctruleuniversal.FahEvtLineBizDim;
import kd.fi.v2.fah.dto.acctruleuniversal.FahEvtRuleLine;

public class FahAcctRuleUniversalDaoTest {

    /**
     * Every query and save in these tests is keyed by this bill type; demo_univ_none in the count
     * checks is a second type that none of the count maps include.
     */
    private static final String BILL = "demo_univ_bill";

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/acctrule_universal.sql");
    }

    @Test
    public void queryReturnsRegistrationRulesAndAccountingRulesOfTheBillType() {
        // The registration fields are joined into one string so a single assertion shows every
        // field that differs.
        FahAcctRuleUniversalDTO dto = FahAcctRuleUniversalDao.queryRuleDto(BILL);
        assertEquals("36601|billstatus|C|bizdate|org|evtstatus|demo.WriteBack|true|demo.CustomData",
                dto.getRegBillId() + "|" + dto.getSrcBillStatusField() + "|" + dto.getSrcBillStatusVal() + "|"
                        + dto.getBookedDateField() + "|" + dto.getSrcBillOrgField() + "|" + dto.getWriteBackField() + "|"
                        + dto.getWriteBackPlugin() + "|" + dto.isEnableCustomDataPlugin() + "|" + dto.getCustomDataPlugin());
        // The key set is turned into a list, so this also requires the event rules to come back in
        // the order 36610 then 36620.
        assertEquals(Arrays.asList("36610", "36620"), Arrays.asList(dto.getEvtRuleInfos().keySet().toArray()));

        FahAcctRuleInfo receipt = dto.getAcctRuleInfo("36610");
        assertEquals("EU36610|receipt|36630|AU36630", receipt.getEvtRuleNumber() + "|" + receipt.getEvtHeadNote() + "|"
                + receipt.getAcctRuleId() + "|" + receipt.getAcctRuleNumber());
        // Only the first line of the receipt rule is checked: its amount and currency value sets
        // 36711 and 36712, and the business dimension group 36650 that the next assertions expand.
        FahEvtRuleLine line = receipt.getEvtRuleLines().get(0);
        assertEquals("36611|36640|36711|36712|36650", line.getEvtLineId() + "|" + line.getLineType() + "|"
                + line.getAmountOriginal() + "|" + line.getCurrencyOriginal() + "|" + line.getBizDimGrpId());
        // the line type's dimension combination gives one dimension per flex field (custom groups left out)
        assertEquals(Arrays.asList("f0001", "f0002"), Arrays.asList(line.getBizDimGrp().keySet().toArray()));
        // Dimension f0001 is required and points at preset value set 36714, whose first entry
        // reads as the text customer.
        FahEvtLineBizDim customer = line.getBizDimGrp().get("f0001");
        assertEquals("36615|Customer|true|36714", customer.getId() + "|" + customer.getBizDimName() + "|"
                + customer.getRequired() + "|" + customer.getSysPresetValId());
        assertEquals("customer", dto.getDynFieldVal(36714L).getFieldValueSetList().get(0).getTextValue());

        // The detail is found by the event rule key and purpose id 36690; it carries voucher type
        // value set 36722 and two accounting lines, the second of them credit.
        FahAcctRuleDetailInfo purpose = dto.getAcctRuleDetailInfo("36610", 36690L);
        assertEquals("36632|36722|2", purpose.getAcctPublicInfoId() + "|" + purpose.getVoucherType() + "|"
                + purpose.getRuleLines().size());
        assertEquals("C", purpose.getRuleLines().get(1).getDc());
        assertEquals("1122", dto.getDynFieldVal(36721L).getFieldValueSetList().get(0).getConstantValue());
        // Rule 36620 reads as a system rule and has no accounting rule id.
        assertTrue(dto.getAcctRuleInfo("36620").isSystem());
        assertNull(dto.getAcctRuleInfo("36620").getAcctRuleId());

        // the counts and ids agree with the data
        List<String> bills = Arrays.asList(BILL, "demo_univ_none");
        // The bill type without rules is left out of each count map rather than mapped to zero,
        // which is why every expected map has one entry.
        assertEquals(Collections.singletonMap(BILL, 2), FahAcctRuleUniversalDao.queryEvtRuleCount(bills));
        assertEquals(Collections.singletonMap(BILL, 1), FahAcctRuleUniversalDao.queryAcctRuleCount(bills));
        assertEquals(Collections.singletonMap(BILL, 1), FahAcctRuleUniversalDao.queryDispSchemeCount(bills));
        // The event rule ids are sorted in place before comparing, so the test does not depend on
        // the order the query returns them in.
        assertEquals(Arrays.asList(36610L, 36620L), sorted(FahAcctRuleUniversalDao.queryEvtRuleIds(BILL)));
        assertEquals(Collections.singletonList(36630L), FahAcctRuleUniversalDao.queryAcctRuleIds(BILL));
        assertEquals(Collections.singletonList(36680L), FahAcctRuleUniversalDao.queryDispSchemeIds(BILL));
        assertTrue(FahAcctRuleUniversalDao.existDispatchScheme(BILL));
        assertEquals(Long.valueOf(36670L), FahAcctRuleUniversalDao.getUniversalAcctRuleId(BILL));
        assertEquals(Collections.singletonMap(36610L, 36630L),
                FahAcctRuleUniversalDao.queryAcctRuleByEventRuleIds(Collections.singleton(36610L)));
    }

    @Test
    public void savedEditComesBackFromTheNextQueryAndIsPublished() {
        FahAcctRuleUniversalDTO dto = FahAcctRuleUniversalDao.queryRuleDto(BILL);
        // The id is set from getUniversalAcctRuleId before saving here and in the amount test, but
        // not in the deletion test.
        dto.setId(FahAcctRuleUniversalDao.getUniversalAcctRuleId(BILL));
        // Before the save the bill type does not create events without condition and only system
        // rule 36620 is listed under entry; the same two checks after publishing show both
        // changed.
        assertFalse(FahAcctRuleUniversalDao.isCreateEvtWithOutCondition(BILL));
        assertEquals(Collections.singletonMap("entry", Collections.singletonList(36620L)),
                FahAcctRuleUniversalDao.queryEventRules(BILL));

        dto.getAcctRuleInfo("36610").setEvtHeadNote("receipt v2");
        // Turns the second accounting line of purpose 36690 from credit to debit; the next query
        // must return D.
        dto.getAcctRuleDetailInfo("36610", 36690L).getRuleLines().get(1).setDc("D");
        // a system rule only keeps its enable switch
        dto.getAcctRuleInfo("36620").setEvtEnable(false);
        // A note set on the system rule must not be kept: after saving it reads back null.
        dto.getAcctRuleInfo("36620").setEvtHeadNote("ignored");
        // The second argument is true here and false in the other two tests, and only this test
        // checks the published state afterwards.
        FahAcctRuleUniversalDao.saveAndPublish(dto, true);

        FahAcctRuleUniversalDTO next = FahAcctRuleUniversalDao.queryRuleDto(BILL);
        assertEquals("receipt v2", next.getAcctRuleInfo("36610").getEvtHeadNote());
        assertEquals("D", next.getAcctRuleDetailInfo("36610", 36690L).getRuleLines().get(1).getDc());
        // The system rule keeps its disabled switch, but its edited note comes back null.
        assertEquals("false|null", next.getAcctRuleInfo("36620").isEvtEnable() + "|" + next.getAcctRuleInfo("36620").getEvtHeadNote());
        // Preset value 36714 of dimension f0001 survives the round trip, and voucher type value
        // set 36722 reads SK as its constant.
        assertEquals(Long.valueOf(36714L), next.getAcctRuleInfo("36610").getEvtRuleLines().get(0).getBizDimGrp().get("f0001").getSysPresetValId());
        assertEquals("SK", next.getDynFieldVal(36722L).getFieldValueSetList().get(0).getConstantValue());
        // published: the event rule, its accounting rule and the configuration
        assertEquals("C|C", status("fah_evt_gen_rule", 36610L) + "|" + status("fah_acctrule", 36630L));
        // After publishing, the bill type creates events without condition and rule 36610 has
        // replaced 36620 as the one listed under entry.
        assertTrue(FahAcctRuleUniversalDao.isCreateEvtWithOutCondition(BILL));
        assertEquals(Collections.singletonMap("entry", Collections.singletonList(36610L)),
                FahAcctRuleUniversalDao.queryEventRules(BILL));
    }

    @Test
    public void ruleLeftOutOfTheEditIsDeletedWithItsAccountingRuleAndValueSets() {
        FahAcctRuleUniversalDTO dto = FahAcctRuleUniversalDao.queryRuleDto(BILL);
        // the editor drops the rule and the value sets its lines and accounting lines use
        dto.getEvtRuleInfos().remove("36610");
        // These ids are the value sets the first test reads on rule 36610: 36711, 36712 and 36714
        // on its line, 36713 as a line's second amount in the last test, and 36721 and 36722 from
        // its accounting detail.
        for (long branchId : new long[]{36711L, 36712L, 36713L, 36714L, 36721L, 36722L}) {
            dto.removeDynFieldVal(branchId);
        }
        // Saved with false and without setting the DTO id; the rule missing from the event rule
        // map must be deleted along with its accounting rule 36630.
        FahAcctRuleUniversalDao.saveAndPublish(dto, false);

        assertEquals(Collections.singletonList(36620L), FahAcctRuleUniversalDao.queryEvtRuleIds(BILL));
        assertTrue(FahAcctRuleUniversalDao.queryAcctRuleIds(BILL).isEmpty());
        // No value set row may remain whose rule id is the deleted event rule or its accounting
        // rule, and no accounting line of 36630 may remain.
        assertFalse(QueryServiceHelper.exists("fah_dyn_extfld_val",
                new QFilter("ruleid", "in", Arrays.asList(36610L, 36630L)).toArray()));
        assertFalse(QueryServiceHelper.exists("fah_evt_acctline", new QFilter("acctrule", "=", 36630L).toArray()));
        // Value set 36716 was not removed from the DTO and still reads entry.amount, so the save
        // deletes only what the DTO dropped.
        assertEquals("entry.amount", FahAcctRuleUniversalDao.queryRuleDto(BILL).getDynFieldVal(36716L)
                .getFieldValueSetList().get(0).getTextValue());
    }

    @Test
    public void presetAmountTwoOfALineIsLoadedAndKeptBySaving() {
        // The second amount is written straight into the line table on the ai route before the
        // first query, so its value comes from the database rather than from the DTO.
        DB.execute(DBRoute.of("ai"), "update t_fah_evtline_gen_rule set famountid2 = 36713 where fentryid = 36611");
        FahAcctRuleUniversalDTO dto = FahAcctRuleUniversalDao.queryRuleDto(BILL);
        dto.setId(FahAcctRuleUniversalDao.getUniversalAcctRuleId(BILL));
        assertEquals(Long.valueOf(36713L), dto.getAcctRuleInfo("36610").getEvtRuleLines().get(0).getAmount2());
        // The DTO is saved unchanged; the next query must still return 36713, so saving must carry
        // the second amount through.
        FahAcctRuleUniversalDao.saveAndPublish(dto, false);

        assertEquals(Long.valueOf(36713L), FahAcctRuleUniversalDao.queryRuleDto(BILL).getAcctRuleInfo("36610")
                .getEvtRuleLines().get(0).getAmount2());
    }

    /**
     * Reads one record's status by id; the record must exist, since getString is called on the
     * queryOne result directly.
     */
    private static String status(String entity, Long id) {
        return QueryServiceHelper.queryOne(entity, "status", new QFilter("id", "=", id).toArray()).getString("status");
    }

    /**
     * Sorts the given list in place and returns it, so the list the DAO returns must be
     * modifiable.
     */
    private static List<Long> sorted(List<Long> ids) {
        Collections.sort(ids);
        return ids;
    }
}
