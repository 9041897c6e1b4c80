/*
 * Helpers for accounting event data: event numbers made of EVT, the date as yyyyMMdd and a value
 * from the event number sequence, so numbers do not repeat.
 */
package kd.fi.v2.fah.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.db.DB;

/**
 * 会计事件数据工具
 */
public class EventDataUtil {

    private EventDataUtil() {
    }

    /**
     * 生成事件编号: "EVT" + 日期(yyyyMMdd) + 事件编号序列值, 每个序列值只发放一次, 因此编号不重复
     *
     * @param date  编号日期
     * @param count 编号个数
     * @return 编号列表, count 小于等于0时为空
     */
    public static List<String> genEventNoString(Date date, int count) {
        if (count <= 0) {
            return new ArrayList<>(0);
        }
        String prefix = "EVT" + new SimpleDateFormat("yyyyMMdd").format(date == null ? new Date() : date);
        long[] seqs = DB.genLongIds("t_fah_event_header_no", count);
        List<String> result = new ArrayList<>(count);
        for (long seq : seqs) {
            result.add(prefix + seq);
        }
        return result;
    }
}
