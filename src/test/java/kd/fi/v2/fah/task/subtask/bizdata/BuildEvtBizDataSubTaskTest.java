/*
 * Tests the subtask that builds the business dimension data of request 61901's events on the "ai"
 * route, after loading two seed scripts before each test. It checks three outcomes:
 * dimension-group value rows are registered for each distinct combination on the rule lines that
 * have dimensions, each line links to its combination, and the event headers and request task are
 * marked done. The second test breaks one bill's organisation and one line's source entry. This
 * shows that the failed lines fail their events and are written to the fail-bill table, while the
 * other partition group is still built and the request task still completes.
 */
package kd.fi.v2.fah.task.subtask.bizdata;

import static kd.fi.v2.fah.TestDatabase.rows;
import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.v2.fah.task.FahDataProcessTaskFactory;
import kd.fi.v2.fah.task.params.input.BuildEvtBizDataSubTaskInputParam;
import kd.fi.v2.fah.task.status.TaskStatusEnum;

public class BuildEvtBizDataSubTaskTest {

    private static final DBRoute ROUTE = DBRoute.of("ai");

    @Before
    public void seed() throws Exception {
        // Each test starts from these two seeds, since the failure test changes seeded rows in
        // place.
        runScripts("src/test/resources/seed/evt_xla_generate.sql", "src/test/resources/seed/evt_xla_bizdata.sql");
    }

    @Test
    public void registersOneDimensionCombinationPerDistinctValuesOnTheRuleLinesWithDimensions() throws Exception {
        BuildEvtBizDataSubTaskInputParam inputParam = new BuildEvtBizDataSubTaskInputParam();
        // The request id is the only input the subtask is given.
        inputParam.setRequestId(61901L);

        FahDataProcessTaskFactory.getInstance().executeTask(inputParam);

        // org and currency of the expense lines: both lines of bill 61701 share one combination
        assertEquals(Arrays.asList("61100|61120|61921,61923", "61101|61120|61925"), rows(ROUTE, "select v.f6101, v.f6102,"
                + " listagg(cast(l.fentryid as varchar), ',') within group (order by l.fentryid) from t_fah_dimgrp_values v"
                + " join t_fah_event_line l on l.fdimgrpvalid = v.fid where v.fdimgrptypeid = 61080 and l.fbizlinestatus = '1'"
                + " group by v.fid, v.f6101, v.f6102 order by v.f6101"));
        // the payment lines have no dimensions; every event's business data is done
        assertEquals(Arrays.asList("61922|0|0", "61924|0|0", "61926|0|0"),
                rows(ROUTE, "select fentryid, fdimgrpvalid, fbizlinestatus from t_fah_event_line where flinetypeid = 61096 and fid between 61911 and 61913 order by fentryid"));
        // One row "1|3": all three event headers of the request have business-data status 1.
        assertEquals(Arrays.asList("1|3"), rows(ROUTE, "select fbizdatastatus, count(*) from t_fah_event_header where frequestid = 61901 group by fbizdatastatus"));
        // The request task's build status is compared against the enum's string code.
        assertEquals(Arrays.asList(TaskStatusEnum.COMPLETED.getCodeStringValue()),
                rows(ROUTE, "select fbuildbizdimgrptaskstatus from t_fah_request_task where fid = 61901"));
    }

    @Test
    public void failedLinesOfPartitionGroupOneFailTheirEventsAndBillWhileGroupTwoIsStillBuilt() throws Exception {
        // Organisation 0 on bill 61701 leaves the required organisation dimension without a value.
        DB.execute(ROUTE, "update t_fah_demo_bill set forgid = 0 where fid = 61701");
        DB.execute(ROUTE, "update t_fah_event_line set fsrcbillentryid = 61799 where fentryid = 61923");
        BuildEvtBizDataSubTaskInputParam inputParam = new BuildEvtBizDataSubTaskInputParam();
        inputParam.setRequestId(61901L);

        FahDataProcessTaskFactory.getInstance().executeTask(inputParam);

        // group 1: 61921 has the required org 0, 61923's entry is gone; group 2: 61925 gets its combination
        assertEquals(Arrays.asList("61921|2|null", "61923|2|null", "61925|1|61101"), rows(ROUTE, "select l.fentryid,"
                + " l.fbizlinestatus, v.f6101 from t_fah_event_line l left join t_fah_dimgrp_values v on v.fid = l.fdimgrpvalid"
                + " where l.flinetypeid = 61095 and l.fid between 61911 and 61913 order by l.fentryid"));
        // Both events of group one, 61911 and 61912, get status 2, while 61913 gets 1.
        assertEquals(Arrays.asList("61911|2", "61912|2", "61913|1"), rows(ROUTE,
                "select fid, fbizdatastatus from t_fah_event_header where frequestid = 61901 order by fid"));
        // One fail-bill row per error, both for bill 61701 with code 9; ordering by fmsg fixes the
        // order of the two rows.
        assertEquals(Arrays.asList("61701|PAY-61701|61301|9|必录业务维度“Organisation”没有取到值，请检查业务维度取值配置。",
                "61701|PAY-61701|61301|9|源单分录“61799”不存在，请检查单据。"), rows(ROUTE, "select fsrcbillid, fsrcbillno,"
                + " fdispatchid, fmsg_code, fmsg from t_fah_task_fail_bills where frequestid = 61901 order by fmsg"));
        // Failed lines still leave the request task marked completed.
        assertEquals(Arrays.asList(TaskStatusEnum.COMPLETED.getCodeStringValue()),
                rows(ROUTE, "select fbuildbizdimgrptaskstatus from t_fah_request_task where fid = 61901"));
    }
}
