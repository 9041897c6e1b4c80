/*
 * Checks value-mapping lookups for one mapping against seeded lines. Each test re-seeds the
 * database and asks the service for an account number, an assistant dimension, a cash flow item
 * and a common assistant value for an org and a tuple of source values. It then compares the four
 * results as one list. Which line wins depends on the requesting org and on whether the mapping
 * may be used in that org. The last test reads a value through MappingGetValueHandle with a
 * constant source value instead of calling the service.
 */
package kd.fi.v2.fah.services;

import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.fi.v2.fah.constant.enums.ExtractTypeEnum;
import kd.fi.v2.fah.constant.enums.MappingTypeEnum;
import kd.fi.v2.fah.dto.FahMappingAccountResult;
import kd.fi.v2.fah.getvaluehandle.GetValueContext;
import kd.fi.v2.fah.getvaluehandle.simplevalue.MappingGetValueHandle;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetEntry;
import kd.fi.v2.fah.models.mapping.MappingSearchParam;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;
import kd.fi.v2.fah.storage.impl.SupplementaryField;

public class SingleValueDataMappingServiceImplTest {

    /**
     * Fixed ids passed to every lookup in this class; the expected results depend on seeded rows
     * carrying these ids.
     */
    private static final long MAPPING = 31001L;
    private static final long ACCOUNT_TABLE = 31201L;
    private static final long ASST_DIM = 31301L;
    private static final long ASSIST_GROUP = 31401L;

    /**
     * JUnit makes a new test instance per method, so this field is fetched through getInstance
     * before each test.
     */
    private final SingleValueDataMappingServiceImpl service = SingleValueDataMappingServiceImpl.getInstance();

    @Before
    public void seed() throws Exception {
        // Runs before each test so every test starts from the same mapping lines.
        runScripts("src/test/resources/seed/valmap_search.sql");
    }

    /**
     * The expected lists show that the same line is found whether a value comes as a Long or a
     * String, and with or without surrounding spaces.
     */
    @Test
    public void returnsTheMappedValuesOfTheMatchingLine() {
        // the creating org's line
        assertEquals(Arrays.asList("1122.01", 31501L, 31701L, 31601L), searchAll(31100L, "C001", 880001L));
        // an org's own line wins over the creating org's line
        assertEquals(Arrays.asList("1122.02", 31502L, 31702L, 31602L), searchAll(31101L, "C001", "880001"));
        // an org without its own line gets the creating org's line
        assertEquals(Arrays.asList("1122.01", 31501L, 31701L, 31601L), searchAll(31102L, " C001 ", 880001L));
    }

    @Test
    public void valuesNoLineMatchesGiveNothing() {
        // With no matching line the first three lookups give null and the common assistant lookup
        // gives 0L; the account lookup reports failure, which searchAll turns into null.
        assertEquals(Arrays.asList(null, null, null, 0L), searchAll(31100L, "C002", 880001L));
        FahMappingAccountResult account = service.searchAcctMapping(new Date(), MAPPING, ACCOUNT_TABLE, param(31100L, "C002", 880001L));
        // The error info is passed as the assertion message, so a failing check prints the actual
        // text.
        assertFalse(account.isSuccess());
        assertTrue(account.getErrorInfo(), account.getErrorInfo().contains("Standard accounts"));
    }

    @Test
    public void anOrgTheMappingIsNotUsableInGetsNothing() {
        // Org 31103 gets the same empty results as a non-matching value, even though customer C001
        // and material 880001 match a line for org 31100.
        assertEquals(Arrays.asList(null, null, null, 0L), searchAll(31103L, "C001", 880001L));
        FahMappingAccountResult account = service.searchAcctMapping(new Date(), MAPPING, ACCOUNT_TABLE, param(31103L, "C001", 880001L));
        // In this case the error info must contain the seeded text checked here instead of the
        // table text checked above.
        assertTrue(account.getErrorInfo(), account.getErrorInfo().contains("South branch"));
    }

    @Test
    public void aMappingValueWhoseSourceFillsOnlyTheMaterialTakesTheLineWithoutCustomer() {
        // Only the material is supplied, as a constant text value; no customer value is given.
        DynamicExtractFieldValueSetEntry material = new DynamicExtractFieldValueSetEntry();
        material.setMappingId(MAPPING);
        material.setMapInFieldNum("material");
        material.setGetValueType(ExtractTypeEnum.CONSTANT_VALUE);
        material.setTextValue("880002");
        MappingGetValueHandle handle = new MappingGetValueHandle(MappingTypeEnum.BY_ORG, 31000L, "account",
                Collections.singletonList(material), null);
        SupplementaryField org = new SupplementaryField();
        org.setOrgId(31100L);

        // The row data and storage are empty and the org comes from the supplementary field; the
        // expected 1122.03 differs from the accounts of both lines found through searchAll.
        assertEquals("1122.03", handle.getValue(new Object[0], new BaseMutableArrayMapStorage<>(), org, 0, new Object[1], new GetValueContext()));
    }

    /**
     * Runs all four lookup kinds for one org and value tuple with a single date and returns their
     * results in a fixed order: account number (null when the account lookup fails), assistant
     * dimension, cash flow item, then common assistant value.
     */
    private List<Object> searchAll(Long orgId, Object... values) {
        Date today = new Date();
        FahMappingAccountResult account = service.searchAcctMapping(today, MAPPING, ACCOUNT_TABLE, param(orgId, values));
        return Arrays.asList(account.isSuccess() ? account.getAccountNumber() : null,
                service.searchAsstDimMapping(today, MAPPING, ASST_DIM, param(orgId, values)),
                service.searchCashFlowItemMapping(today, MAPPING, param(orgId, values)),
                service.searchComAssistMapping(today, MAPPING, param(orgId, values), "bos_assistantdata_detail", ASSIST_GROUP));
    }

    /**
     * Each call stamps its own current time as the query date, separate from the date passed to
     * the service.
     */
    private static MappingSearchParam param(Long orgId, Object... values) {
        MappingSearchParam param = new MappingSearchParam();
        param.setOrgId(orgId);
        param.setQueryDate(new Date());
        param.setValues(values);
        return param;
    }
}
