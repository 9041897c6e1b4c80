/*
 * Checks which stored rules refer to a condition, and how a text value is converted for a mapped
 * bill field. queryReference returns one CRLF-terminated line for each kind of reference, with the
 * row numbers of that kind joined by commas, or null when nothing refers to the condition. Its
 * boolean argument switches the search from accounting rules to event rules.
 */
package kd.fi.v2.fah.util;

import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;

import kd.fi.v2.fah.models.event.eventrule.EvtRuleRelationFieldMappingDto;

public class FahConditionSettingUtilTest {

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/condition_ref.sql");
    }

    @Test
    public void listsTheAccountingRuleLinesThatUseACondition() {
        assertEquals("“AR-REF-01”核算规则下“主核算目的”的第“1,3”行科目字段引用。\r\n"
                        + "“AR-REF-01”核算规则下“主核算目的”的第“2”行核算维度字段引用。\r\n",
                FahConditionSettingUtil.queryReference(930100L, false));
        // A condition that nothing uses yields null, not an empty string.
        assertNull(FahConditionSettingUtil.queryReference(930102L, false));
    }

    @Test
    public void listsTheEventRuleLinesThatUseAnEventLineCondition() {
        assertEquals("“ER-REF-01”事件规则第“2”行“生成事件行条件”字段引用。\r\n",
                FahConditionSettingUtil.queryReference(930101L, true));
    }

    @Test
    public void aValueForAnAmountFieldKeepsItsFraction() {
        EvtRuleRelationFieldMappingDto mapping = new EvtRuleRelationFieldMappingDto();
        mapping.setTargetBill("fah_demo_bill");
        mapping.setTargetField("amount");

        // The amount field of the target bill is numeric, so the text becomes a BigDecimal that
        // keeps a scale of 2.
        assertEquals(new BigDecimal("12.50"), FahConditionSettingUtil.convertBillFieldValue("12.50", mapping));
    }
}
