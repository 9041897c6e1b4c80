/*
 * Records events as pending CDC changes by batch-inserting one row per event id into
 * t_fah_cdc_changed_evts on the ai route, each with a generated id, the request id and the current
 * time.
 */
package kd.fi.v2.fah.dao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * 删除凭证DAO
 *
 */
public class FahDeleteVoucherDao {

    /**
     * 生成CDC需要处理的事件
     */
    public static void createCDC_ChangeEvt(long requestId,List<Long> eventIds) {

        if(eventIds==null || eventIds.size()==0)
            return;

        List<Object[]> params = new ArrayList<>(eventIds.size());
        // Each event takes the next generated id in list order; a null or empty list returns
        // before any id is generated.
        long[] ids = DB.genLongIds("t_fah_cdc_changed_evts",eventIds.size()+1);
        int i=0;
        for(Long eventId: eventIds){
            params.add(new Object[]{ids[i++],eventId, requestId, new Date(), '1', '0'});
        }

        String insertSql = "INSERT INTO t_fah_cdc_changed_evts (fid,fsrcrecid,frequestid,fcreatetime,fopertype,fstatus) VALUES (?,?,?,?,?,?)";
        if (!params.isEmpty())
            DB.executeBatch(DBRoute.of("ai"), insertSql, params);
    }

}
