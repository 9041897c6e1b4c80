/*
 * Checks that the accounting-rule DAO reads one event rule's accounting rule as a head, its
 * purpose groups and its lines, from the rows the event_screen script loads before each test. The
 * head is found by event rule id 36940. Its id 36985 then filters both the group query and the
 * line query, so each later step depends on the id the first one returned.
 */
package kd.fi.v2.fah.dao;

import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class FahAcctRuleDataDaoTest {

    /**
     * Runs before every test so each one starts from the script's rows; the path is relative, so
     * the tests must run with the project folder as working directory.
     */
    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/event_screen.sql");
    }

    @Test
    public void accountingRuleOfAnEventRuleReadsAsHeadPurposeGroupsAndLines() {
        // The filter array from QFilter.toArray is what all three DAO reads take, each on a
        // different field: eventrule here, acctrule below.
        DynamicObject head = FahAcctRuleDataDao.querySingleAcctRuleHead(new QFilter("eventrule", "=", 36940L).toArray());
        assertEquals("36985|AS36985|36940|demo_screen_bill|true", head.getLong("id") + "|" + head.getString("number") + "|"
                + head.getLong("eventrule") + "|" + head.getString("sourcebill") + "|" + head.getBoolean("enable"));

        DynamicObjectCollection groups = FahAcctRuleDataDao.queryAcctPurpGroup(new QFilter("acctrule", "=", 36985L).toArray());
        assertEquals(1, groups.size());
        DynamicObject group = groups.get(0);
        // The group's fields are joined into one string so a single assertion reports every
        // mismatch at once.
        assertEquals("36930|36986|36920|36921|36922|1|36923", group.getLong("acctpurpose") + "|" + group.getLong("acctgroup") + "|"
                + group.getLong("vouchertype") + "|" + group.getLong("acctorg") + "|" + group.getLong("acctbook") + "|"
                + group.getString("acctorgtype") + "|" + group.getLong("acctorgmapping"));

        DynamicObjectCollection lines = FahAcctRuleDataDao.queryAcctRuleLineData(new QFilter("acctrule", "=", 36985L).toArray());
        // Lines are compared in the order returned: the first is debit with extend field 36926,
        // the second credit with extend field read as 0, both under purpose 36930.
        assertEquals(2, lines.size());
        assertEquals("1|36942|D|36924|36925|36926|true|36930", line(lines.get(0)));
        assertEquals("2|36942|C|36924|36925|0|true|36930", line(lines.get(1)));
    }

    /**
     * Flattens one line's fields into a pipe-joined string so each line is checked in one
     * assertion.
     */
    private static String line(DynamicObject line) {
        return line.getInt("dseq") + "|" + line.getLong("eventlineruleid") + "|" + line.getString("acctdirection") + "|"
                + line.getLong("account") + "|" + line.getLong("amount") + "|" + line.getLong("extendfield") + "|"
                + line.getBoolean("isprofitcenter") + "|" + line.getLong("acctpurpose");
    }
}
