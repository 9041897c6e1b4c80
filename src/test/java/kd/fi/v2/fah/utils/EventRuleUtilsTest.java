/*
 * Exercises the event-rule model round trip against seeded rule 36001. It loads the rule as a
 * settings model, copies it together with its one accounting rule, and saves an edited model over
 * the stored rule. It also checks that a condition is dropped when its mode differs from a system
 * property, and that a copy is refused when two accounting rules use the rule. The shape helper
 * renders a model's head and lines without ids, so a copy or a reload can be compared as text. The
 * current user is switched to 36099 for each test and put back afterwards, because the copy
 * records its creator.
 */
package kd.fi.v2.fah.utils;

import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.StandInDatabase;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.v2.fah.TestDatabase;
import kd.fi.v2.fah.dao.event.FahAcctRuleDaoImpl;
import kd.fi.v2.fah.models.event.acctrule.AcctInfo;
import kd.fi.v2.fah.models.event.acctrule.AcctPurposeCollection;
import kd.fi.v2.fah.models.event.acctrule.AcctRuleCfg;
import kd.fi.v2.fah.models.event.eventrule.BizDimGetValueCfgDTO;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;
import kd.fi.v2.fah.models.event.eventrule.EventRuleLineCfg;
import kd.fi.v2.fah.models.event.eventrule.EventRuleModelCfg;
import kd.fi.v2.fah.models.event.eventrule.EvtRuleRelationDetailsDto;

public class EventRuleUtilsTest {

    /**
     * User id of the request before the test, restored in restoreUser.
     */
    private long userBefore;

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/evtrule_model.sql");
        userBefore = RequestContext.get().getCurrUserId();
        // The copy's creator is taken from this user, so the copy test expects 36099.
        RequestContext.get().setCurrUserId(36099L);
    }

    @After
    public void restoreUser() {
        RequestContext.get().setCurrUserId(userBefore);
    }

    @Test
    public void storedRuleLoadsAsModelAndItsCopyLoadsBackEqual() {
        EventRuleModelCfg model = EventRuleUtils.loadEventRuleModelForSetting(36001L);
        // Number, source page, event class, event type and version of the stored rule head.
        assertEquals("ER36001|fah_demo_bill|36090|36091|3", model.getNumber() + "|" + model.getSourcePage() + "|"
                + model.getEventClassId() + "|" + model.getEventTypeId() + "|" + model.getVersion());
        String shape = shape(model, true);
        // The first line has sequence 1 and type 36095, is enabled and skips zero amounts, and has
        // one extra amount, one relation to rule 36002 on billno, and dimension group 36096 with
        // dimensions 1 and 2. The second line has no currency, condition, extra amounts, relations
        // or dimension group, shown as '-', empty brackets and null.
        assertEquals("detailentry|org|bizdate|true|bizdate|C|true|pay head"
                + "\n1|36095|true|true|detailentry.amount|CNY|paymode|[detailentry.amount]"
                + "|[36002/fah_demo_bill/1/billno=billno]|36096[1:org/-, 2:-/detailentry.expenseitem]"
                + "\n2|36097|false|false|detailentry.amount|-|-|[]|[]|null[]", shape);

        // Copying with true also copies the accounting rule, as checked below.
        Long copyId = EventRuleUtils.copyRule(36001L, true);
        EventRuleModelCfg copy = EventRuleUtils.loadEventRuleModelForSetting(copyId);
        // Number and name get a _1 suffix, and the creator is the user set in seed.
        assertEquals("ER36001_1|Demo pay rule_1|36099", copy.getNumber() + "|" + copy.getName() + "|" + copy.getCreator());
        assertEquals(shape, shape(copy, true));
        // The copy has the same shape but new line ids.
        assertNotEquals(model.getValues()[0].getId(), copy.getValues()[0].getId());

        // the accounting rule is copied with it, its line following the copied event line
        List<Long> acctRuleIds = FahAcctRuleUtils.queryAcctRuleIdByEventRuleId(copyId);
        assertEquals(1, acctRuleIds.size());
        AcctRuleCfg acctRule = FahAcctRuleDaoImpl.loadFromDBById(acctRuleIds.get(0));
        assertEquals("AR36401_1", acctRule.getNumber());
        AcctPurposeCollection purpose = acctRule.getValues()[0];
        Map<Long, AcctInfo> bySeq = new HashMap<>();
        for (AcctInfo info : purpose.getValues()) {
            // Accounting lines are keyed by sequence so the checks below do not rely on their
            // order.
            bySeq.put((long) info.getSeq(), info);
        }
        assertEquals(copy.getValues()[0].getId(), bySeq.get(1L).getEventLineRuleId());
        // Account and voucher type are looked up in the rule's dynamic field configs by the value
        // each accounting line holds.
        assertEquals("1002", acctRule.getDynamicExtractFieldCfgs().get(bySeq.get(1L).getAccount())
                .getFieldValueSetList().get(0).getConstantValue());
        assertEquals("JZ", acctRule.getDynamicExtractFieldCfgs().get(bySeq.get(0L).getVoucherType())
                .getFieldValueSetList().get(0).getConstantValue());
    }

    @Test
    public void publishedEditedModelReplacesTheStoredRuleAndItsValueSets() {
        EventRuleModelCfg model = EventRuleUtils.loadEventRuleModelForSetting(36001L);
        // The old id ties the save to rule 36001, which is reloaded below with the edited values.
        model.setOldId(36001L);
        model.setEvtHeadNote("pay head v2");
        // Changes the first line's condition text, which the reloaded rule must carry.
        model.getValues()[0].getConditionCfg().getFieldValueSetList().get(0).setTextValue("detailentry.paymode");

        // A null result is what a successful save gives in this test.
        assertNull(EventRuleUtils.saveEvtRule(model));

        EventRuleModelCfg saved = EventRuleUtils.loadEventRuleModelForSetting(36001L);
        assertEquals(shape(model, true), shape(saved, true));
        assertEquals("pay head v2|detailentry.paymode", saved.getEvtHeadNote() + "|" + text(saved.getValues()[0].getConditionCfg()));
        // The replaced line gets a new id rather than keeping 36011.
        assertNotEquals(Long.valueOf(36011L), saved.getValues()[0].getId());
        // the rule keeps the seven value sets its lines point at, none of the replaced ones
        assertEquals(Arrays.asList("7|0"), TestDatabase.rows("select count(*), count(case when fid between 36201 and 36207"
                + " then 1 end) from t_fah_dynextfld_valset where fruleid = 36001"));
    }

    @Test
    public void conditionOfAnotherConditionModeIsDroppedOnLoad() {
        // Sets a condition mode other than the stored one; it is cleared in finally so later tests
        // read the default.
        System.setProperty("fah.getEventConditionType", "FAH_EXP");
        try {
            EventRuleLineCfg line = EventRuleUtils.loadEventRuleModelForSetting(36001L).getValues()[0];
            // The stored condition is dropped, while the amount config for branch 36101 still
            // loads.
            assertNull(line.getConditionCfg());
            assertEquals(Long.valueOf(36101L), line.getAmountCfg().getBranchId());
        } finally {
            System.clearProperty("fah.getEventConditionType");
        }
    }

    @Test
    public void copyIsRefusedWhenSeveralAccountingRulesUseTheRule() throws Exception {
        try (Connection connection = StandInDatabase.open()) {
            // A second accounting rule on 36001 is what makes the copy be refused.
            StandInDatabase.runScript(connection, "insert into t_fah_evt_acctrule (fid, fnumber, fname, feventruleid)"
                    + " values (36402, 'AR36401B', 'Second acct rule', 36001)");
        }
        try {
            EventRuleUtils.copyRule(36001L, true);
            throw new AssertionError("copy should be refused");
        } catch (KDBizException e) {
            // The refusal names the extra accounting rule by its number.
            assertTrue(e.getMessage(), e.getMessage().contains("AR36401B"));
        }
        // No rule numbered ER36001_1 exists afterwards, so the refused copy left nothing behind.
        assertEquals(0, BusinessDataServiceHelper.load("fah_evt_gen_rule", "id",
                new kd.bos.orm.query.QFilter("number", "=", "ER36001_1").toArray()).length);
    }

    /** Head and lines of a model without ids; value sets by their text when withValueSets. */
    private static String shape(EventRuleModelCfg model, boolean withValueSets) {
        StringBuilder sb = new StringBuilder();
        // Head values: source entry, org and date fields, need-accounting flag, accounting date
        // field, status, enable flag and head note.
        sb.append(model.getSourceEntry()).append('|').append(model.getBizOrgNum()).append('|').append(model.getBizDateNum())
                .append('|').append(model.getNeedAcct()).append('|').append(model.getAcctDateNum()).append('|')
                .append(model.getStatus()).append('|').append(model.getEnable()).append('|').append(model.getEvtHeadNote());
        for (EventRuleLineCfg line : model.getValues()) {
            sb.append('\n').append(line.getSeq()).append('|').append(line.getEventLineTypeId()).append('|')
                    .append(line.getEnable()).append('|').append(line.isNeedSkipZeroAmt());
            if (withValueSets) {
                // Amount, currency and condition value sets, each shown by the text of its first
                // entry.
                sb.append('|').append(text(line.getAmountCfg())).append('|').append(text(line.getCurrencyCfg()))
                        .append('|').append(text(line.getConditionCfg())).append("|[");
                String sep = "";
                // Null entries in the extra-amount list are skipped, so the separator only goes
                // between real ones.
                for (DynamicExtractFieldValueSetData amount : line.getMultiAmtCfg()) {
                    if (amount != null) {
                        sb.append(sep).append(text(amount));
                        sep = ", ";
                    }
                }
                sb.append(']');
            }
            sb.append("|[");
            String sep = "";
            for (EvtRuleRelationDetailsDto relation : line.getRelationDetailsDtoList()) {
                // Each relation is rendered as rule/bill type/relation type/value.
                sb.append(sep).append(relation.getEventRule()).append('/').append(relation.getBillType()).append('/')
                        .append(relation.getRelationType()).append('/').append(relation.getRelationVal());
                sep = ", ";
            }
            // Dimension group type id; a line without a group prints null here, followed by empty
            // brackets.
            sb.append("]|").append(line.getBizDimGrpGetValueCfgs().getDimGrpTypeId()).append('[');
            sep = "";
            for (BizDimGetValueCfgDTO dim : line.getBizDimGrpGetValueCfgs()) {
                sb.append(sep).append(dim.getDimInnerId());
                if (withValueSets) {
                    // Preset and custom value sets of each dimension, '-' when absent.
                    sb.append(':').append(text(dim.getSysPresetCfgGrp())).append('/').append(text(dim.getCustomCfgGrp()));
                }
                sep = ", ";
            }
            sb.append(']');
        }
        return sb.toString();
    }

    private static String text(DynamicExtractFieldValueSetData data) {
        // Text of the first value in the set, or '-' when the set is null.
        return data == null ? "-" : data.getFieldValueSetList().get(0).getTextValue();
    }
}
