/*
 * Describes one CDC sync group task by a parent request id and a source record id range, and looks
 * up that group's recorded status in the database. getCDCGrpStatus runs two queries in order.
 * First it resolves the real request task under the parent id for a given scheme. Then it reads
 * the group task on that real request whose start and end ids equal startId and endId exactly.
 */
package kd.fi.vla.fah.dto;

import java.util.Date;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.ThreeTuple;
import kd.bos.db.FahDB;
import kd.fi.v2.fah.constant.FAHCommonConstant;

public class FahCDCGrpTaskCheckModel {
    private long id;
    /**
     * Holds the parent task id; getCDCGrpStatus looks up the real request id from it.
     */
    private long requestId;
    private int dataType;
    private long startId;
    private long endId;

    public FahCDCGrpTaskCheckModel(long id, long requestId, int dataType, long startId, long endId) {
        this.id = id;
        this.requestId = requestId;
        this.dataType = dataType;
        this.startId = startId;
        this.endId = endId;
    }



    public FahCDCGrpTaskCheckModel() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getRequestId() {
        return requestId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public long getStartId() {
        return startId;
    }

    public void setStartId(long startId) {
        this.startId = startId;
    }

    public long getEndId() {
        return endId;
    }

    public void setEndId(long endId) {
        this.endId = endId;
    }



    /**
     * Returns status, start time and end time. An empty status with null times means either that
     * no real task exists yet or that no group task has this exact range.
     */
    public ThreeTuple<String, Date, Date> getCDCGrpStatus(long basedataSystemId){
        String status = "";
        Date startTime = null;
        Date endTime = null;
        long realRequestId = 0L;
        // 根据parrenttaskId找到真实任务的Id
        String querySql = "select fid from t_fah_cdc_request_task where fparenttaskid = ? and fschemeid = ?";
        try (DataSet queryDataSet = FahDB.queryDataSet("kd.fi.vla.fah.dao.vla.FahUJInitSyncDataDao", FAHCommonConstant.FI, querySql, new Object[]{requestId, basedataSystemId})){
            // If several rows match, each overwrites the previous one, so the final row read wins.
            for (Row next : queryDataSet) {
                realRequestId = next.getLong("fid");
            }
        }
        // Zero is the not-found marker, because realRequestId only changes when a row is read.
        if (realRequestId == 0){
            // 还未生成真实任务，返回
            return new ThreeTuple<>(status, startTime, endTime);
        }
        // 查询这个request上符合条件的cdc同步组状态
        querySql = "select fstatus,fstarttime,fendtime from t_fah_cdc_grptask where frequestid = ? and fsrcrecid_start = ? and fsrcrecid_end = ?";
        try(DataSet queryDataSet = FahDB.queryDataSet("kd.fi.vla.fah.dao.vla.FahUJInitSyncDataDao", FAHCommonConstant.FI, querySql, new Object[]{realRequestId, startId, endId})){
            for (Row row : queryDataSet) {
                status = row.getString("fstatus");
                startTime = row.getDate("fstarttime");
                endTime = row.getDate("fendtime");
            }
        }
        return new ThreeTuple<>(status, startTime, endTime);
    }




}
