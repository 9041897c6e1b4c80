/*
 * Tests the VLA delta sync task for scheme 98101 on the ck template tables and a seed shared with
 * the initial-loading tests. call() returns a long array, which the first test checks in full. The
 * tests cover a forward group's line being copied and a reversed group's line being taken back
 * out, a scheme whose only delta model is disabled, a fetch rule that matches nothing handing over
 * to the next rule, and a failed copy leaving the model's last synced group in place.
 */
package kd.fi.vla.fah.tasks;

import static kd.fi.v2.fah.TestDatabase.rows;
import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DB;
import kd.fi.v2.fah.constant.FAHCommonConstant;

public class VLADeltaDataSyncTask2Test {

    @Before
    public void seed() throws Exception {
        // The DDL script runs first, so the model tables exist before the seed fills them.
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
        // Both groups end at VLA sync status '4'.
        assertEquals(Arrays.asList("98812|4", "98813|4"), rows("select fid, fvlasyncstatus from t_fah_cdc_grptask where fschemeid = 98101 order by fid"));
    }

    @Test
    public void aSchemeWithoutDeltaModelsMarksItsNewGroupsDoneForTheVLASync() throws Exception {
        // Disabling model 98121 leaves the scheme with no enabled delta model.
        DB.execute(FAHCommonConstant.FAH, "update t_fah_vla_model set fenable = '0' where fid = 98121");

        new VLADeltaDataSyncTask2(98900L, 98101L, 10, null).call();

        assertEquals(Arrays.asList("98812|4", "98813|4"), rows("select fid, fvlasyncstatus from t_fah_cdc_grptask where fschemeid = 98101 order by fid"));
        // The table is untouched: the old line stays and the new one is not copied.
        assertEquals(Collections.singletonList("98321"), rows("select fid from t_a5v_delta"));
    }

    @Test
    public void aFetchRuleThatFindsNothingLetsTheNextRuleCopyItsLine() throws Exception {
        // the first fetch rule now keeps org 98402, which has no line in the new groups; a second
        // one keeps org 98401
        DB.execute(FAHCommonConstant.FAH, "update t_fah_vla_model_rule set fexpression = replace(fexpression, '98401', '98402') where fentryid = 98161");
        DB.execute(FAHCommonConstant.FAH, "insert into t_fah_vla_model_rule (fentryid, fid, fruletype, fseqno, ftransdirection, fexpression)"
                + " select 98163, fid, fruletype, 3, ftransdirection, replace(fexpression, '98402', '98401') from t_fah_vla_model_rule where fentryid = 98161");

        new VLADeltaDataSyncTask2(98900L, 98101L, 10, null).call();

        // The new line is still copied, by the added rule with sequence 3.
        assertEquals(Collections.singletonList("98322|98812"), rows("select fid, fcdctaskid from t_a5v_delta order by fid"));
    }

    @Test
    public void aFailedCopyKeepsTheModelsLastSyncedGroup() throws Exception {
        // without a calculated field the model copies straight into its table, which lacks the
        // customer column, so the copy of group 98812 fails
        DB.execute(FAHCommonConstant.FAH, "delete from t_fah_vla_struc_en where fentryid = 98135");
        DB.execute(FAHCommonConstant.FAH, "delete from t_fah_vla_model_rule where fentryid = 98162");
        // Dropping fdim3 removes the customer column the copy would write.
        DB.execute(FAHCommonConstant.FAH, "alter table t_a5v_delta drop column fdim3");

        new VLADeltaDataSyncTask2(98900L, 98101L, 10, null).call();

        // The model keeps 98800 as its last synced group and records status 8 instead of advancing
        // to 98812.
        assertEquals(Collections.singletonList("98800|8"), rows("select flastcdcgrptaskid, flastdatasyncstatus from t_fah_vla_model where fid = 98121"));
    }
}
