package kd.fi.v2.fah.task.subtask.bizdata;

import static kd.fi.v2.fah.TestDatabase.rows;
import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        runScripts("src/test/resources/seed/evt_xla_generate.sql", "src/test/resources/seed/evt_xla_bizdata.sql");
    }

    @Test
    public void registersOneDimensionCombinationPerDistinctValuesOnTheRuleLinesWithDimensions() throws Exception {
        BuildEvtBizDataSubTaskInputParam inputParam = new BuildEvtBizDataSubTaskInputParam();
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
        assertEquals(Arrays.asList("1|3"), rows(ROUTE, "select fbizdatastatus, count(*) from t_fah_event_header where frequestid = 61901 group by fbizdatastatus"));
        assertEquals(Arrays.asList(TaskStatusEnum.COMPLETED.getCodeStringValue()),
                rows(ROUTE, "select fbuildbizdimgrptaskstatus from t_fah_request_task where fid = 61901"));
    }

    @Test
    public void anEmptyRequiredDimensionOrAMissingSourceEntryFailsTheLineAndItsEvent() throws Exception {
        DB.execute(ROUTE, "update t_fah_demo_bill set forgid = 0 where fid = 61703");
        DB.execute(ROUTE, "update t_fah_event_line set fsrcbillentryid = 61799 where fentryid = 61923");
        BuildEvtBizDataSubTaskInputParam inputParam = new BuildEvtBizDataSubTaskInputParam();
        inputParam.setRequestId(61901L);

        FahDataProcessTaskFactory.getInstance().executeTask(inputParam);

        // 61923: its entry is gone; 61925: the required org dimension is 0
        assertEquals(Arrays.asList("61921|1", "61923|2", "61925|2"), rows(ROUTE, "select fentryid, fbizlinestatus from t_fah_event_line"
                + " where flinetypeid = 61095 and fid between 61911 and 61913 order by fentryid"));
        assertEquals(Arrays.asList("0", "0"), rows(ROUTE, "select fdimgrpvalid from t_fah_event_line where fentryid in (61923, 61925)"));
        assertEquals(Arrays.asList("61911|1", "61912|2", "61913|2"), rows(ROUTE,
                "select fid, fbizdatastatus from t_fah_event_header where frequestid = 61901 order by fid"));
        String msg = rows(ROUTE, "select fbuildbizdimgrptaskstatus || '|' || fmsg_tag from t_fah_request_task where fid = 61901").get(0);
        assertTrue(msg, msg.startsWith(TaskStatusEnum.FAILURE.getCodeStringValue() + "|"));
        assertTrue(msg, msg.contains("eventLine: 61923, source entry 61799 not found"));
        assertTrue(msg, msg.contains("eventLine: 61925, required dimension"));
    }
}
