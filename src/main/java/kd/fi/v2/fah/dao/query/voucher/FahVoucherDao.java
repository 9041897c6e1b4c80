/*
 * Sorts a batch of source bills, and the vouchers linked to them, using the rows of the event
 * tracker table, and collects tracker, header and event ids for a list of vouchers. Both methods
 * return nothing. They only append to the collections the caller passes in, so those collections
 * must be mutable and non-null, and the caller reads them afterwards. getVoucherInfo runs up to
 * three queries in sequence, and each step narrows the voucher-id set that the next query uses.
 * Every query result is closed in a finally block, and a failure on close is attached as
 * suppressed to any exception already being thrown.
 */
package kd.fi.v2.fah.dao.query.voucher;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.ext.fi.ai.DapBuildVoucherCommonUtil;
import kd.fi.ai.util.SysParamConfig;

public class FahVoucherDao {

    /**
     * Reads the tracker rows with status '4' for the given bill type and bills. Each row goes to
     * one of three places by its reverse flag. Vouchers that are new to vchIdAndBillIds are then
     * mapped to all their bills. Finally, only the new vouchers that have no t_gl_voucher row are
     * left in not_pushVoucherId.
     */
    public static void getVoucherInfo(String billType, List<Long> billIds, Map<Long, Set<Long>> vchIdAndBillIds, List<Long> hasReverseBills, List<Long> not_pushVoucherId, Set<Long> reversedBillIdSet) {
        // With no bills the method returns before any query, and every output collection is left
        // exactly as the caller passed it.
        if (billIds.isEmpty()) {
            return;
        }
        Set<Long> voucherIds = new HashSet<>();
        Set<Long> canGenerateVchIds = new HashSet<>();
        SqlBuilder sqlbd = new SqlBuilder();
        sqlbd.append("select distinct fsrc_billid,fgl_header_id,freverseflag from t_fah_evt_tracker where fstatus = '4' and fsrc_billtype = ", new Object[0]).append("?", new Object[]{billType}).append(" and ", new Object[0]).appendIn("fsrc_billid", billIds.toArray());
        DataSet queryDataSet = DB.queryDataSet("kd.bos.ext.fi.ai.operation.DeleteVoucherValidator", DBRoute.of("fi"), sqlbd);
        Throwable primaryError = null;

        try {
            while (queryDataSet.hasNext()) {
                Row row = queryDataSet.next();
                Long fsourcebillid = row.getLong("fsrc_billid");
                Long fvoucherid = row.getLong("fgl_header_id");
                int freverseflag = row.getInteger("freverseflag");
                // Flag 1 or 2 puts the bill in hasReverseBills, and flag 0 makes its voucher a
                // candidate and its bill one that can generate. Any other flag value, e.g. 3,
                // leaves the row out of every collection.
                if (freverseflag != 1 && freverseflag != 2) {
                    if (freverseflag == 0) {
                        voucherIds.add(fvoucherid);
                        canGenerateVchIds.add(fsourcebillid);
                    }
                } else {
                    // hasReverseBills is a list, so a bill with several reversed tracker rows is
                    // appended once per distinct row.
                    hasReverseBills.add(fsourcebillid);
                }
            }
        } catch (Throwable ex) {
            primaryError = ex;
            throw ex;
        } finally {
            if (queryDataSet != null) {
                if (primaryError != null) {
                    try {
                        queryDataSet.close();
                    } catch (Throwable closeError) {
                        primaryError.addSuppressed(closeError);
                    }
                } else {
                    queryDataSet.close();
                }
            }

        }

        // Bills that have both a reversed row and a flag-0 row move from hasReverseBills into
        // reversedBillIdSet. For example, hasReverseBills [10, 11] with canGenerateVchIds {10}
        // gives reversedBillIdSet += {10} and hasReverseBills [11]; removeAll drops every copy of
        // 10.
        if (!hasReverseBills.isEmpty()) {
            reversedBillIdSet.addAll(hasReverseBills.stream().filter(canGenerateVchIds::contains).collect(Collectors.toSet()));
            hasReverseBills.removeAll(canGenerateVchIds);
        }

        // Vouchers that are already keys of the shared map are not queried again. If none are
        // left, the method returns early and not_pushVoucherId gains nothing.
        voucherIds.removeAll(vchIdAndBillIds.keySet());
        if (voucherIds.isEmpty()) {
            return;
        }
        SqlBuilder sbd = new SqlBuilder();
        // This query has no status or bill-type filter, so the map receives every bill tracked
        // against each voucher, including bills outside billIds.
        sbd.append("select distinct fsrc_billid,fgl_header_id from t_fah_evt_tracker where ", new Object[0]).appendIn("fgl_header_id", voucherIds.toArray());
        DataSet queryDataSet1 = DB.queryDataSet("kd.bos.ext.fi.ai.operation.DeleteVoucherValidator", DBRoute.of("fi"), sbd);
        Throwable primaryError1 = null;

        try {
            while (queryDataSet1.hasNext()) {
                Row row = queryDataSet1.next();
                Long fsourcebillid = row.getLong("fsrc_billid");
                Long fvoucherid = row.getLong("fgl_header_id");
                // The set for a voucher is created on first sight, and a bill seen twice for the
                // same voucher is stored once.
                vchIdAndBillIds.computeIfAbsent(fvoucherid, v -> new HashSet<>()).add(fsourcebillid);
            }
        } catch (Throwable ex) {
            primaryError1 = ex;
            throw ex;
        } finally {
            if (queryDataSet1 != null) {
                if (primaryError1 != null) {
                    try {
                        queryDataSet1.close();
                    } catch (Throwable closeError) {
                        primaryError1.addSuppressed(closeError);
                    }
                } else {
                    queryDataSet1.close();
                }
            }

        }
        // Starts from every new voucher id and removes each one found in t_gl_voucher, so only the
        // tracked ids with no voucher row remain. List.remove(Object) removes one occurrence only,
        // so an equal id the caller had already put in the list can stay.
        not_pushVoucherId.addAll(voucherIds);
        SqlBuilder sbdn = new SqlBuilder();
        sbdn.append("select fid from t_gl_voucher where ", new Object[0]).appendIn("fid", voucherIds.toArray());
        DataSet queryDataSet2 = DB.queryDataSet("kd.bos.ext.fi.ai.operation.DeleteVoucherValidator", DBRoute.of("fi"), sbdn);
        Throwable primaryError2 = null;

        try {
            while (queryDataSet2.hasNext()) {
                Row row = queryDataSet2.next();
                not_pushVoucherId.remove(row.getLong("fid"));
            }
        } catch (Throwable ex) {
            primaryError2 = ex;
            throw ex;
        } finally {
            if (queryDataSet2 != null) {
                if (primaryError2 != null) {
                    try {
                        queryDataSet2.close();
                    } catch (Throwable closeError) {
                        primaryError2.addSuppressed(closeError);
                    }
                } else {
                    queryDataSet2.close();
                }
            }

        }

    }

    /**
     * Appends one value to each of the four output lists per tracker row, so index i in every list
     * describes the same tracker row. The inner join leaves out tracker rows whose fxla_header_id
     * has no row in t_fah_ae_headers. interfaceTableIds receives fgl_header_id, which is the
     * voucher id, repeated once per matching row.
     */
    public static void queryEventDataByJoin(List<Long> voucherIds, List<Long> eventIds, List<Long> xlaIds, List<Long> interfaceTableIds, List<Long> trackerId) {
        if (voucherIds.isEmpty()) {
            return;
        }
        // The batch size comes from a system parameter with a default of 2000 and sets how many
        // voucher ids go into each IN list. A non-numeric parameter value makes parseInt throw
        // NumberFormatException.
        int batchSize = Integer.parseInt(SysParamConfig.get("fah.evt.sqlExecuteBatchSize", "2000"));

        List<List<Long>> splitBatch = DapBuildVoucherCommonUtil.splitbatch(voucherIds, batchSize);
        for (List<Long> subVoucherIds : splitBatch) {
            SqlBuilder sql = new SqlBuilder();
            sql.append("select t1.fxla_header_id, t1.fgl_header_id, t1.fid, t2.fsrceventid", new Object[0]).append(" from t_fah_evt_tracker t1", new Object[0]).append(" join t_fah_ae_headers t2 on t1.fxla_header_id = t2.fid", new Object[0]).append(" where ", new Object[0]).appendIn("t1.fgl_header_id", subVoucherIds.toArray());
            DataSet queryDataSet = DB.queryDataSet("FahVoucherDao.queryEventDataByJoin", DBRoute.of("fi"), sql);
            Throwable primaryError = null;

            try {
                while (queryDataSet.hasNext()) {
                    Row row = queryDataSet.next();
                    xlaIds.add(row.getLong("fxla_header_id"));
                    interfaceTableIds.add(row.getLong("fgl_header_id"));
                    trackerId.add(row.getLong("fid"));
                    eventIds.add(row.getLong("fsrceventid"));
                }
            } catch (Throwable ex) {
                primaryError = ex;
                throw ex;
            } finally {
                if (queryDataSet != null) {
                    if (primaryError != null) {
                        try {
                            queryDataSet.close();
                        } catch (Throwable closeError) {
                            primaryError.addSuppressed(closeError);
                        }
                    } else {
                        queryDataSet.close();
                    }
                }

            }
        }

    }


}
