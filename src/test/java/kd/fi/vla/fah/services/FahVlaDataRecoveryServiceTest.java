/*
 * Runs the recovery of scheme 909611 on the ckfah route. It checks that only that scheme's capture
 * rows go, the journal is emptied, and each dimension group table keeps just its row with fid 0.
 */
package kd.fi.vla.fah.services;

import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class FahVlaDataRecoveryServiceTest {

    private static final DBRoute CK = DBRoute.of("ckfah");

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/vla_recovery.sql");
    }

    @Test
    public void clearsTheSchemesCaptureMarksAndTheJournalAndKeepsOnlyTheEmptyGroups() {
        assertTrue(FahVlaDataRecoveryService.vlaDataRecovery_single(909611L));

        // the other scheme's capture rows stay
        assertEquals(Collections.singletonList(909622L), ids("select fid from t_fah_cdc_main_status where fid in (909621, 909622)"));
        assertEquals(Collections.singletonList(909632L), ids("select fid from t_fah_cdc_grptask where fid in (909631, 909632)"));
        assertEquals(Collections.emptyList(), ids("select fentryid from t_fah_uj_main"));
        // union all gives one row per table here, so two zeros mean each table holds only its fid
        // 0 row.
        assertEquals(Arrays.asList(0L, 0L), ids("select fid from t_fah_dimgrp_biz union all select fid from t_fah_dimgrp_flex"));
    }

    /**
     * getLong turns a null column into 0.
     */
    private static List<Long> ids(String sql) {
        return DB.query(CK, sql, rs -> {
            List<Long> ids = new ArrayList<>();
            while (rs.next()) {
                ids.add(rs.getLong(1));
            }
            return ids;
        });
    }
}
