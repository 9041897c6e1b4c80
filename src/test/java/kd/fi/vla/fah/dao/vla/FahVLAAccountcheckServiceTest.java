package kd.fi.vla.fah.dao.vla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;

import org.junit.Before;
import org.junit.Test;

import kd.bos.db.StandInDatabase;

public class FahVLAAccountcheckServiceTest {

    @Before
    public void seed() throws Exception {
        try (Connection connection = StandInDatabase.open()) {
            StandInDatabase.runScript(connection, new String(Files.readAllBytes(
                    Paths.get("src/test/resources/seed/vla_dyn_query.sql")), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void findsTheSchemeModelsAndDatabaseSystemByTheirKeys() {
        assertEquals(Long.valueOf(909911L), FahVLAAccountcheckService.Get_VLAScheme_By_CreateSysKey("dyn909"));
        assertEquals(909901L, FahVLAAccountcheckService.queryBaseDataSysId("dyn909"));
        assertEquals(0L, FahVLAAccountcheckService.queryBaseDataSysId("dyn909-none"));
        // a disabled model still takes its number
        assertTrue(FahVLAAccountcheckService.checkVlaModelDupplicate("VM909922"));
        assertFalse(FahVLAAccountcheckService.queryVlaModelEnable("VM909922"));
        assertTrue(FahVLAAccountcheckService.queryVlaModelEnable("VM909921"));
    }

    @Test
    public void aBlankCreatingSystemKeyIsRejected() {
        try {
            FahVLAAccountcheckService.Get_VLAScheme_By_CreateSysKey(" ");
            fail("a blank key must be rejected");
        } catch (IllegalArgumentException expected) {
            assertEquals("sysKey is null!", expected.getMessage());
        }
    }
}
