/*
 * Evaluates one seeded condition configuration through two handles, ConditionGetValueHandle and
 * ReverseAsstConditionGetValueHandle, on rows of pay mode, amount and expense item. A matching
 * branch returns either a constant id or a value taken from the row, and a default branch answers
 * when none matches. The aliases built in setup map the three field names to row positions 0 to 2.
 */
package kd.fi.v2.fah.getvaluehandle.simplevalue;

import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;

import kd.fi.v2.fah.event.FahTargetFieldEnum;
import kd.fi.v2.fah.getvaluehandle.GetValueContext;
import kd.fi.v2.fah.getvaluehandle.datainterface.IGetValueHandle;
import kd.fi.v2.fah.models.event.eventrule.FieldAliasInfo;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;
import kd.fi.v2.fah.storage.impl.SupplementaryField;

public class ConditionGetValueHandleTest {

    private static final long CFG_ID = 900001L;

    private final BaseMutableArrayMapStorage<String, FieldAliasInfo> aliases = new BaseMutableArrayMapStorage<>();

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/condition_eval.sql");
        // The order of these names sets each alias's read position, so it must match the order in
        // which valueOf builds its row.
        String[] fields = {"paymode", "amount", "expenseitem"};
        for (int i = 0; i < fields.length; i++) {
            FieldAliasInfo alias = new FieldAliasInfo(fields[i], fields[i]);
            alias.setReadPos(i);
            aliases.add(alias);
        }
    }

    @Test
    public void returnsTheValueOfTheMatchingBranchOrOfTheDefaultOne() {
        ConditionGetValueHandle handle = new ConditionGetValueHandle();
        handle.setConditionCfgId(CFG_ID);
        handle.setTargetFieldEnum(FahTargetFieldEnum.ACCOUNT);

        assertEquals(1001L, valueOf(handle, "CASH", "50", "OFFICE"));
        // BANK with 5000 returns the row's own expense item TRAVEL, while BANK with 50 returns
        // 1004, so the amount decides between those branches.
        assertEquals("TRAVEL", valueOf(handle, "BANK", "5000", "TRAVEL"));
        assertEquals(1004L, valueOf(handle, "BANK", "50", "TRAVEL"));
        // CHEQUE gets 1003, a result that differs from both the CASH and the BANK ones.
        assertEquals(1003L, valueOf(handle, "CHEQUE", "50", "TRAVEL"));
    }

    @Test
    public void reverseAsstHandleReturnsPlainValuesThatAreNoConstantJson() {
        ReverseAsstConditionGetValueHandle handle = new ReverseAsstConditionGetValueHandle();
        handle.setConditionCfgId(CFG_ID);
        // This handle takes the target field as its number rather than as the enum.
        handle.setTargetField(FahTargetFieldEnum.ACCOUNT.getNumber());

        // The constant comes back as a plain Long 1001, not as a JSON text.
        assertEquals(1001L, valueOf(handle, "CARD", "50", "OFFICE"));
        assertEquals("TRAVEL", valueOf(handle, "BANK", "5000", "TRAVEL"));
    }

    private Object valueOf(IGetValueHandle handle, String payMode, String amount, String expenseItem) {
        Object[] row = {payMode, new BigDecimal(amount), expenseItem};
        // Only the row and the aliases vary; the supplementary field, index 0, one-slot array and
        // context are fresh, empty arguments on each call.
        return handle.getValue(row, aliases, new SupplementaryField(), 0, new Object[1], new GetValueContext());
    }
}
