package kd.fi.vla.fah.tasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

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

public class VLADeltaDataSyncTask2Test {

    private static final DBRoute ROUTE = DBRoute.of("fah");

    @Before
    public void seed() throws Exception {
        try (Connection connection = StandInDatabase.open()) {
            StandInDatabase.runScript(connection, new String(Files.readAllBytes(
                    Paths.get("src/main/resources/scripts/sqls/ck/Fah_VLA_DDL_01_template.sql")), StandardCharsets.UTF_8));
            StandInDatabase.runScript(connection, new String(Files.readAllBytes(
                    Paths.get("src/test/resources/seed/vla_sync.sql")), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void copiesTheNewGroupsLineAndTakesTheReversedGroupsLineBackOut() throws Exception {
        // one forward and one reverse batch synced
        assertArrayEquals(new long[]{2, 98322, 98812, 1}, new VLADeltaDataSyncTask2(98900L, 98101L, 10, null).call());

        assertEquals(Collections.singletonList("l|98322|98812|98401|50.0000000000"),
                rows("select ftransdirection, fid, fcdctaskid, forgid, flocal_debit from t_a5v_delta order by fid"));
        // each group got a delta log of its direction, and the groups are done for the VLA sync
        assertEquals(Arrays.asList("98812|0|D|4", "98813|1|D|4"), rows("select fsrccdcgrptaskid, fdatachangetype, fsynclogsrctype,"
                + " fsyncstatus from t_fah_vla_model_sync_log where fvlamodelid = 98121 order by fsrccdcgrptaskid"));
        assertEquals(Arrays.asList("98812|4", "98813|4"), rows("select fid, fvlasyncstatus from t_fah_cdc_grptask where fschemeid = 98101 order by fid"));
    }

    private static List<String> rows(String sql) {
        return DB.query(ROUTE, sql, rs -> {
            List<String> result = new ArrayList<>();
            int cnt = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= cnt; i++) {
                    row.append(i > 1 ? "|" : "").append(rs.getString(i));
                }
                result.add(row.toString());
            }
            return result;
        });
    }
}
