package kd.fi.vla.fah.tasks;

import static kd.fi.v2.fah.TestDatabase.rows;
import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

public class VLADeltaDataSyncTask2Test {

    @Before
    public void seed() throws Exception {
        runScripts("src/main/resources/scripts/sqls/ck/Fah_VLA_DDL_01_template.sql",
                "src/test/resources/seed/vla_sync.sql");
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
}
