/*
 * Checks that AccountBookFactory picks an account-book lookup by its type code and that each
 * lookup returns the expected enabled books for the seeded orgs. Code 0, and a single space, give
 * the direct lookup over the business org's accounting systems. Code 1 with a mapping branch gives
 * a lookup that maps the bill's org field to an accounting org first, and code 2 gives null. model
 * builds the input row with the bill org at position 0 of field org, and bookIds reduces the
 * results to sorted ids.
 */
package kd.fi.v2.fah.getvaluehandle.factory;

import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

import kd.fi.v2.fah.getvaluehandle.acctvalue.AccountSystemGetValueServiceImpl;
import kd.fi.v2.fah.getvaluehandle.acctvalue.MappingAcctSystemGetValueServiceImpl;
import kd.fi.v2.fah.getvaluehandle.datainterface.IAccountBookGetValueService;
import kd.fi.v2.fah.models.event.eventrule.FieldAliasInfo;
import kd.fi.v2.fah.models.xla.AcctSystemDataModel;
import kd.fi.v2.fah.models.xla.XLAAccountBook;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;

public class AccountBookFactoryTest {

    /**
     * These are the business org, accounting purpose and mapping branch ids that the seed script
     * sets up.
     */
    private static final long BIZ_ORG = 37100L;
    private static final long PURPOSE = 37400L;
    private static final long MAPPING_BRANCH = 37600L;

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/acctbook.sql");
    }

    @Test
    public void eachWayReturnsTheEnabledBooksOfTheBusinessOrg() {
        IAccountBookGetValueService direct = AccountBookFactory.getGetValueHandle("0", null);
        assertTrue(direct instanceof AccountSystemGetValueServiceImpl);
        // A code holding only a space also selects the direct lookup.
        assertTrue(AccountBookFactory.getGetValueHandle(" ", null) instanceof AccountSystemGetValueServiceImpl);
        // the accounting systems of the business org: books 37501 (CN) and 37502 (HK)
        assertEquals(Arrays.asList(37501L, 37502L), bookIds(direct.getValue(model(null))));
        // get() would throw if book 37502 were missing, but the assertion before it has already
        // shown it is present.
        XLAAccountBook book = direct.getValue(model(null)).stream().filter(b -> b.getId() == 37502L).findFirst().get();
        // The seven attributes are, in order, org, currency, book type, account table, period
        // type, rate table and current period.
        assertEquals(Arrays.asList(37201L, 2L, 2L, 12L, 22L, 32L, 42L), Arrays.asList(book.getOrgId(), book.getCurrencyId(),
                book.getBookTypeId(), book.getAccountTableId(), book.getPeriodTypeId(), book.getRateTableId(), book.getCurrPeriodId()));

        IAccountBookGetValueService mapping = AccountBookFactory.getGetValueHandle("1", MAPPING_BRANCH);
        assertTrue(mapping instanceof MappingAcctSystemGetValueServiceImpl);
        // The mapping lookup declares that it reads only the field org from the source row.
        assertEquals(Collections.singleton("org"), mapping.dataCompiler());
        // the bill's org maps to accounting org 37201: its enabled business-unit books of the purpose
        assertEquals(Arrays.asList(37502L, 37503L), bookIds(mapping.getValue(model(BIZ_ORG))));
    }

    @Test
    public void anOrgTheMappingDoesNotResolveGetsNoBooks() {
        assertEquals(Collections.emptyList(),
                bookIds(AccountBookFactory.getGetValueHandle("1", MAPPING_BRANCH).getValue(model(37999L))));
        assertNull(AccountBookFactory.getGetValueHandle("2", MAPPING_BRANCH));
    }

    /** The source row holds the bill's org in field "org". */
    private static AcctSystemDataModel model(Long billOrg) {
        // The alias org with read position 0 makes a lookup read the bill org from index 0 of the
        // row array.
        FieldAliasInfo org = new FieldAliasInfo("org", "f1");
        org.setReadPos(0);
        BaseMutableArrayMapStorage<String, FieldAliasInfo> aliases = new BaseMutableArrayMapStorage<>();
        aliases.add(org);
        // Business org and purpose are fixed; only the value at position 0 changes between calls,
        // and the direct lookup returns its books even when it is null.
        return new AcctSystemDataModel(BIZ_ORG, PURPOSE, 1L, 2L, new Object[]{billOrg}, aliases, null);
    }

    private static List<Long> bookIds(Collection<XLAAccountBook> books) {
        TreeSet<Long> ids = new TreeSet<>();
        for (XLAAccountBook book : books) {
            ids.add(book.getId());
        }
        // The TreeSet sorts the ids and drops duplicates, so a book returned twice is listed once.
        return Arrays.asList(ids.toArray(new Long[0]));
    }
}
