package kd.fi.v2.fah.task.subtask;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.StandInDatabase;
import kd.fi.v2.fah.task.FahDataProcessTaskFactory;
import kd.fi.v2.fah.task.params.input.reverse.ReverseGLSubTaskInputParam;
import kd.fi.v2.fah.task.result.FahSimpleTaskResult;

public class ReverseGLSubTaskTest {

    private static final DBRoute AI = DBRoute.of("ai");

    private static final long REQUEST_ID = 709900L;

    @Before
    public void seed() throws Exception {
        try (Connection connection = StandInDatabase.open()) {
            StandInDatabase.runScript(connection, new String(Files.readAllBytes(
                    Paths.get("src/test/resources/seed/vch_reverse_request.sql")), StandardCharsets.UTF_8));
        }
    }

    @After
    public void resetSwitch() {
        System.clearProperty("fah.getNewMergeAndPushServiceType");
    }

    @Test
    public void reversesTheRequestsVouchersThroughMergeAndPushSubtasks() throws Exception {
        FahSimpleTaskResult result = FahDataProcessTaskFactory.getInstance().executeTask(param());

        assertEquals(REQUEST_ID, (long) result.getRequestId());
        System.out.println(dump("select fid, fnumber, fbillstatus, fdebitlocamount, fsourcebillid from t_gl_voucher where fid not in (709301, 709302) and fsourcebillid between 709000 and 709999"));
        System.out.println(dump("select * from t_fah_evt_tracker where fsrc_billid between 709000 and 709999"));
        System.out.println(dump("select * from t_fah_evt_tracker_tmp where fsrc_billid between 709000 and 709999"));
        System.out.println(dump("select * from t_fah_evt_tracker_en_tmp where fsrc_billid between 709000 and 709999"));
        System.out.println(dump("select fid, fsavebatchno, fstatus, fneedtopushgl, fsummarystage, fpushbatchno from t_fah_voucher_if where frequestid = 709900"));
    }

    private static ReverseGLSubTaskInputParam param() {
        ReverseGLSubTaskInputParam param = new ReverseGLSubTaskInputParam();
        param.setRequestId(REQUEST_ID);
        param.setBillType("fah_demo_bill");
        param.setReverseWay("1");
        return param;
    }

    private static String dump(String sql) {
        return DB.query(AI, sql, rs -> {
            StringBuilder sb = new StringBuilder();
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                for (int i = 1; i <= n; i++) {
                    sb.append(rs.getObject(i)).append(i < n ? "|" : "\n");
                }
            }
            return sb.toString();
        });
    }
}
