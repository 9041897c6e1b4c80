/*
 * Checks which init scripts a scheme's analysis database gets. In these runs the VLA script always
 * runs. The UJ journal scripts run only for a scheme with UJ sync and only when the second
 * argument is true. An unknown scheme is rejected with an IllegalArgumentException.
 */
package kd.fi.vla.fah.services.initial;

import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.FahDB;

public class FahRegDataBaseInitServiceTest {

    private static final DBRoute CK = DBRoute.of("ckfah");

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/vla_db_init.sql");
    }

    @Test
    public void runsTheVlaAndThenTheUjScriptsOfTheAnalysisDatabase() throws Exception {
        // Removes the empty dimension group, so the count after the init shows that the scripts
        // put it back exactly once.
        DB.execute(CK, "delete from t_fah_dimgrp_biz where fid = 0");

        // The result maps each script file run to the number the service reports for it.
        Map<String, Integer> result = FahRegDataBaseInitService.getInstance().init_VLA_DataBase(909511L, true);

        Map<String, Integer> expected = new LinkedHashMap<>();
        expected.put("Fah_VLA_DDL_01_template.sql", 1);
        expected.put("Fah_UJ_DDL_01_journal.sql", 7);
        expected.put("Fah_UJ_DDL_02_cdc.sql", 3);
        assertEquals(expected, result);
        assertTrue(FahDB.existTable(CK, "t_fah_vla_template"));
        // the empty dimension group is back, once
        assertEquals(Integer.valueOf(1), DB.query(CK, "select count(1) from t_fah_dimgrp_biz where fid = 0",
                rs -> rs.next() ? rs.getInt(1) : null));
    }

    @Test
    public void aSchemeWithoutUjSyncGetsOnlyTheVlaScripts() throws Exception {
        assertEquals(Collections.singletonMap("Fah_VLA_DDL_01_template.sql", 1),
                FahRegDataBaseInitService.getInstance().init_VLA_DataBase(909512L, true));
        // With false, the same scheme that gets the UJ scripts in the first test gets only the VLA
        // script.
        assertEquals(Collections.singletonMap("Fah_VLA_DDL_01_template.sql", 1),
                FahRegDataBaseInitService.getInstance().init_VLA_DataBase(909511L, false));
    }

    @Test
    public void anUnknownSchemeIsRejected() throws Exception {
        try {
            FahRegDataBaseInitService.getInstance().init_VLA_DataBase(909519L, true);
            fail("an unknown scheme must be rejected");
        } catch (IllegalArgumentException expected) {
            // The message carries the requested id.
            assertEquals("VLA Scheme [909519] Info not found!", expected.getMessage());
        }
    }
}
