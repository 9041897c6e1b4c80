/*
 * Checks the key lookups of FahVLAAccountcheckService against seeded scheme, model and
 * database-system rows. It also checks that a blank creating-system key is refused with an
 * exception.
 */
package kd.fi.vla.fah.dao.vla;

import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

public class FahVLAAccountcheckServiceTest {

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/vla_dyn_query.sql");
    }

    @Test
    public void findsTheSchemeModelsAndDatabaseSystemByTheirKeys() {
        assertEquals(Long.valueOf(909911L), FahVLAAccountcheckService.Get_VLAScheme_By_CreateSysKey("dyn909"));
        assertEquals(909901L, FahVLAAccountcheckService.queryBaseDataSysId("dyn909"));
        // An unknown key yields 0, not an exception.
        assertEquals(0L, FahVLAAccountcheckService.queryBaseDataSysId("dyn909-none"));
        // a disabled model still takes its number
        assertTrue(FahVLAAccountcheckService.checkVlaModelDupplicate("VM909922"));
        // VM909922 counts as a duplicate number yet reports not enabled.
        assertFalse(FahVLAAccountcheckService.queryVlaModelEnable("VM909922"));
        assertTrue(FahVLAAccountcheckService.queryVlaModelEnable("VM909921"));
    }

    @Test
    public void aBlankCreatingSystemKeyIsRejected() {
        try {
            // A single space counts as blank, just like an empty key.
            FahVLAAccountcheckService.Get_VLAScheme_By_CreateSysKey(" ");
            fail("a blank key must be rejected");
        } catch (IllegalArgumentException expected) {
            assertEquals("sysKey is null!", expected.getMessage());
        }
    }
}
