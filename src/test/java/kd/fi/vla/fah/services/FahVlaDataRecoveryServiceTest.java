package kd.fi.vla.fah.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.StandInDatabase;

public class FahVlaDataRecoveryServiceTest {

    private static final DBRoute CK = DBRoute.of("ckfah");

    @Before
    public void seed() throws Exception {
        try (Connection connection = StandInDatabase.open()) {
            StandInDatabase.runScript(connection, new String(Files.readAllBytes(
                    Paths.get("src/test/resources/seed/vla_recovery.sql")), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void clearsTheSchemesCaptureMarksAndTheJournalAndKeepsOnlyTheEmptyGroups() {
        assertTrue(FahVlaDataRecoveryService.vlaDataRecovery_single(909611L));

        // the other scheme's capture rows stay
        assertEquals(Collections.singletonList(909622L), ids("select fid from t_fah_cdc_main_status where fid in (909621, 909622)"));
        assertEquals(Collections.singletonList(909632L), ids("select fid from t_fah_cdc_grptask where fid in (909631, 909632)"));
        assertEquals(Collections.emptyList(), ids("select fentryid from t_fah_uj_main"));
        assertEquals(Arrays.asList(0L, 0L), ids("select fid from t_fah_dimgrp_biz union all select fid from t_fah_dimgrp_flex"));
    }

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
