package kd.fi.vla.fah.tasks;

import static kd.fi.v2.fah.TestDatabase.rows;
import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.fi.vla.fah.constant.enums.vla.VLARollbackType;

public class VLAInitialLoadingTaskTest {

    @Before
    public void seed() throws Exception {
        runScripts("src/main/resources/scripts/sqls/ck/Fah_VLA_DDL_01_template.sql",
                "src/test/resources/seed/vla_sync.sql");
    }

    @Test
    public void loadsTheModelsRowsFromTheSyncedJournalAndSwitchesItToDeltaSync() throws Exception {
        // three synced groups get a log each
        assertArrayEquals(new long[]{3, 98801, 98803, 1},
                (long[]) new VLAInitialLoadingTask(98021L, null, false).call().getResult());

        // the fetch rule keeps org 98401: its debit line with its customer, and its credit line; the
        // calculated amount is twice the local debit
        assertEquals(Arrays.asList("l|98311|98801|98401|98951|100.0000000000|200.0000000000|0",
                "l|98312|98802|98401|0|0.0000000000|0.0000000000|0"), rows("select ftransdirection, fid, fcdctaskid, forgid, fdim3,"
                + " flocal_debit, fdoubleamt, fdeleted_flag_ck from t_a5v_model order by fid"));
        assertEquals(Arrays.asList("98801|4|I", "98802|4|I", "98803|4|I"), rows("select fsrccdcgrptaskid, fsyncstatus, fsynclogsrctype"
                + " from t_fah_vla_model_sync_log where fvlamodelid = 98021 order by fsrccdcgrptaskid"));
        // the initial-loading task of the model is done, and the model now takes delta syncs
        assertEquals(Collections.singletonList("8|4|4|3"), rows("select fcdctype, fstatus, fvlasyncstatus, freccnt from t_fah_cdc_grptask"
                + " where fschemeid = 98001 and fsrcrefid = 98021"));
        assertEquals(Collections.singletonList("1"), rows("select finitialsynccompleted from t_fah_vla_model where fid = 98021"));
    }

    @Test
    public void aRollbackFirstEmptiesTheTableAndLoadsTheModelAgain() throws Exception {
        // model A5V-DELTA was loaded before; its table holds line 98321 of a since deleted event
        new VLAInitialLoadingTask(98121L, VLARollbackType.Flush_All_Data, false).call();

        assertEquals(Collections.singletonList("98322|98812|50.0000000000"), rows("select fid, fcdctaskid, flocal_debit from t_a5v_delta"));
        assertEquals(Arrays.asList("98812|0|I", "98813|1|I"), rows("select fsrccdcgrptaskid, fdatachangetype, fsynclogsrctype"
                + " from t_fah_vla_model_sync_log where fvlamodelid = 98121 order by fsrccdcgrptaskid"));
        assertEquals(Collections.singletonList("1"), rows("select finitialsynccompleted from t_fah_vla_model where fid = 98121"));
    }
}
