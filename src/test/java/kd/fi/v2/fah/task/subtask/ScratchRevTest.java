package kd.fi.v2.fah.task.subtask;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.Collections;

import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.StandInDatabase;
import kd.fi.v2.fah.constant.enums.event.EventReverseStatusEnum;
import kd.fi.v2.fah.dao.engine.vch.FahEvtTrackerDaoImpl;
import kd.fi.v2.fah.services.vch.FahPushVoucherServiceImpl;
import kd.fi.v2.fah.task.FahDataProcessTaskFactory;
import kd.fi.v2.fah.task.params.input.XLAMergeToVoucherSubTaskInputParam;

public class ScratchRevTest {
    @Test
    public void t() throws Exception {
        try (Connection connection = StandInDatabase.open()) {
            StandInDatabase.runScript(connection, new String(Files.readAllBytes(
                    Paths.get("src/test/resources/seed/vch_reverse_request.sql")), StandardCharsets.UTF_8));
        }
        XLAMergeToVoucherSubTaskInputParam p = new XLAMergeToVoucherSubTaskInputParam();
        p.setRequestId(709900L);
        p.setNeedMergeRequestTaskIds(Collections.singletonList(709900L));
        p.setReverseStatus(EventReverseStatusEnum.REVERSE_EVENT);
        p.setReverseWay("1");
        ((kd.fi.v2.fah.task.subtask.voucher.XLAMergeToVoucherSubTask) FahDataProcessTaskFactory.getInstance().buildTaskInstance(p)).doTaskJob();
        System.out.println("VIF>> " + DB.query(DBRoute.of("ai"), "select fid, fsavebatchno, fsummarystage, fneedtopushgl, frequestid from t_fah_voucher_if where frequestid = 709900", rs -> { StringBuilder b = new StringBuilder(); while (rs.next()) b.append(rs.getLong(1)+"/"+rs.getInt(2)+"/"+rs.getString(3)+"/"+rs.getString(4)+";"); return b.toString(); }));
        System.out.println("SQL>> " + FahEvtTrackerDaoImpl.build_select_Vch_XLA_Header_Line_sql(709900L, Collections.singleton(1), true, false, true, FahPushVoucherServiceImpl.FilterIDFieldTypeEnum.SaveBatchId).getKey());
        System.out.println("RES>> " + FahPushVoucherServiceImpl.getInstance().save_VchToEvtTracker_ByGrpIds_For_Reverse(709900L, Collections.singleton(1)));
        System.out.println("TMP>> " + DB.query(DBRoute.of("ai"), "select count(*) from t_fah_evt_tracker_tmp where frequestid = 709900", rs -> { rs.next(); return rs.getInt(1); }));
        System.out.println("TMPEN>> " + DB.query(DBRoute.of("ai"), "select count(*) from t_fah_evt_tracker_en_tmp where frequestid = 709900", rs -> { rs.next(); return rs.getInt(1); }));
    }
}
