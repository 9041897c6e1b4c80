package kd.fi.v2.fah.task.subtask.bizdata;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.StandInDatabase;
import kd.fi.v2.fah.task.FahDataProcessTaskFactory;
import kd.fi.v2.fah.task.params.input.BuildEvtBizDataSubTaskInputParam;
import kd.fi.v2.fah.task.status.TaskStatusEnum;

public class BuildEvtBizDataSubTaskTest {

    private static final DBRoute ROUTE = DBRoute.of("ai");

    @Before
    public void seed() throws Exception {
        try (Connection connection = StandInDatabase.open()) {
            for (String seed : new String[]{"evt_xla_generate.sql", "evt_xla_bizdata.sql"}) {
                StandInDatabase.runScript(connection, new String(Files.readAllBytes(
                        Paths.get("src/test/resources/seed/" + seed)), StandardCharsets.UTF_8));
            }
        }
    }

    @Test
    public void registersOneDimensionCombinationPerDistinctValuesOnTheRuleLinesWithDimensions() throws Exception {
        BuildEvtBizDataSubTaskInputParam inputParam = new BuildEvtBizDataSubTaskInputParam();
        inputParam.setRequestId(61901L);

        FahDataProcessTaskFactory.getInstance().executeTask(inputParam);

        // org and currency of the expense lines: both lines of bill 61701 share one combination
        assertEquals(Arrays.asList("61100|61120|61921,61923", "61101|61120|61925"), rows("select v.f6101, v.f6102,"
                + " listagg(cast(l.fentryid as varchar), ',') within group (order by l.fentryid) from t_fah_dimgrp_values v"
                + " join t_fah_event_line l on l.fdimgrpvalid = v.fid where v.fdimgrptypeid = 61080 and l.fbizlinestatus = '1'"
                + " group by v.fid, v.f6101, v.f6102 order by v.f6101"));
        // the payment lines have no dimensions; every event's business data is done
        assertEquals(Arrays.asList("61922|0|0", "61924|0|0", "61926|0|0"),
                rows("select fentryid, fdimgrpvalid, fbizlinestatus from t_fah_event_line where flinetypeid = 61096 and fid between 61911 and 61913 order by fentryid"));
        assertEquals(Arrays.asList("1|3"), rows("select fbizdatastatus, count(*) from t_fah_event_header where frequestid = 61901 group by fbizdatastatus"));
        assertEquals(Arrays.asList(TaskStatusEnum.COMPLETED.getCodeStringValue()),
                rows("select fbuildbizdimgrptaskstatus from t_fah_request_task where fid = 61901"));
    }

    private static List<String> rows(String sql) {
        return DB.query(ROUTE, sql, rs -> {
            List<String> rows = new ArrayList<>();
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.append(i > 1 ? "|" : "").append(rs.getString(i));
                }
                rows.add(row.toString());
            }
            return rows;
        });
    }
}
