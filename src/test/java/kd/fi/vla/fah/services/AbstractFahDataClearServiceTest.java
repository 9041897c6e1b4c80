/*
 * Checks the complete data clear of a database system over the fi route. The first test runs each
 * service in the list built for 909701. It checks that the journal keeps only its empty rows, the
 * capture tables and sync log are emptied, the sources and the enabled VLA model go back to not
 * synced, and the disabled model stays as seeded. The second test runs only the second service in
 * the list for 909702, whose truncate fails. It checks that the model and the sync log keep their
 * seeded state.
 */
package kd.fi.vla.fah.services;

import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class AbstractFahDataClearServiceTest {

    private static final DBRoute FI = DBRoute.of("fi");

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/vla_data_clear.sql");
    }

    @Test
    public void clearsTheSyncedJournalAndTheEnabledModelsAndResetsTheirSources() {
        // forEach runs the services in list order, so a later one sees what an earlier one
        // cleared.
        AbstractFahDataClearService.createCompleteDataClearServiceList(Collections.singletonList(909701L))
                .forEach(AbstractFahDataClearService::doDataClear);

        // UJ: only the empty rows stay, capture tasks are gone, sources are to be synced again
        assertEquals(Collections.singletonList("0|0|0|0|0"), rows("select (select max(fentryid) from t_fah_uj_main) || '|' ||"
                + " (select max(fid) from t_fah_dimgrp_biz) || '|' || (select max(fid) from t_fah_dimgrp_flex) || '|' ||"
                + " (select max(fid1) from t_fah_dimgrp_vchcommon) || '|' || (select max(fid2) from t_fah_dimgrp_vchcommon)"));
        assertEquals(Collections.singletonList("0|0|0|0"), rows("select (select count(1) from t_fah_cdc_main_status) || '|' ||"
                + " (select count(1) from t_fah_cdc_grptask) || '|' || (select count(1) from t_fah_cdc_request_task) || '|' ||"
                + " (select count(1) from t_fah_cdc_grptask_en)"));
        assertEquals(Collections.singletonList("0"), rows("select fcdcstatus from t_fah_event_header where fid = 909791"));
        // Request 909792 goes back to 0 with a blank instance, while 909793, seeded with 2 and
        // node-1, is expected as it was.
        assertEquals(Arrays.asList("909792|0| ", "909793|2|node-1"),
                rows("select fid || '|' || fcdcstatus || '|' || finstanceid from t_fah_request_task where fid in (909792, 909793) order by fid"));
        assertEquals(Collections.singletonList("0"), rows("select finitsyncdatastatus from t_fah_databasesystem where fid = 909701"));
        // VLA: the enabled model's table is emptied and the model is back to not synced; the disabled one is untouched
        assertEquals(Collections.singletonList("0|1"), rows("select (select count(1) from t_fah_vla_clr909a) || '|' ||"
                + " (select count(1) from t_fah_vla_clr909b)"));
        assertEquals(Arrays.asList("909721|0|1| | |0", "909722|1|56|select 1| |2"), rows("select fid || '|' || finitialsynccompleted"
                + " || '|' || flastcdcgrptaskid || '|' || fdatasyncscripts || '|' || flasterrormsg || '|' || flastdatasyncstatus"
                + " from t_fah_vla_model where fid in (909721, 909722) order by fid"));
        assertEquals(Collections.singletonList("0"), rows("select count(1) from t_fah_vla_model_sync_log"));
    }

    @Test
    public void aFailedTruncateIsRethrownBeforeTheModelsAreReset() {
        // Index 1 is taken as the VLA clear, so this test relies on the order in which the list is
        // built.
        AbstractFahDataClearService vlaClear = AbstractFahDataClearService
                .createCompleteDataClearServiceList(Collections.singletonList(909702L)).get(1);
        try {
            vlaClear.doDataClear();
            // fail throws an AssertionError, which the RuntimeException catch below does not take,
            // so a clear that succeeds fails the test.
            fail("truncating the missing check table must fail");
        } catch (RuntimeException expected) {
            // rethrown after the rollback
        }

        // The seeded values of model 909723 are still there: the model reset did not run after the
        // failure.
        assertEquals(Collections.singletonList("909723|1|57|2"), rows("select fid || '|' || finitialsynccompleted || '|' ||"
                + " flastcdcgrptaskid || '|' || flastdatasyncstatus from t_fah_vla_model where fid = 909723"));
        // the sync log's truncate rolled back with the rest
        assertEquals(Collections.singletonList("2"), rows("select count(1) from t_fah_vla_model_sync_log where fid in (909731, 909732)"));
    }

    /**
     * Reads the first column of every row as a string; the queries join several values with ||
     * into that one column.
     */
    private static List<String> rows(String sql) {
        return DB.query(FI, sql, rs -> {
            List<String> rows = new ArrayList<>();
            while (rs.next()) {
                rows.add(rs.getString(1));
            }
            return rows;
        });
    }
}
