/*
 * Checks that recording change events for deleted vouchers writes one row per voucher id under the
 * request id into the changed-events table on the ai route.
 */
package kd.fi.v2.fah.dao;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class FahDeleteVoucherDaoTest {

    private static final DBRoute ROUTE = DBRoute.of("ai");

    @Before
    public void clean() {
        // The request's rows are deleted first because the test reads every row with that request
        // id, and rows left by an earlier run would be counted too.
        DB.execute(ROUTE, "delete from t_fah_cdc_changed_evts where frequestid = 809901");
    }

    @Test
    public void recordsEachEventOfDeletedVouchersAsPendingChangeOfTheRequest() {
        FahDeleteVoucherDao.createCDC_ChangeEvt(809901L, Arrays.asList(80911L, 80912L));

        List<String> rows = new ArrayList<>();
        // Rows are ordered by source record id so the list compares in a fixed order; the create
        // time is only checked for being set.
        try (DataSet dataSet = DB.queryDataSet("test", ROUTE, "select fsrcrecid, fopertype, fstatus, fcreatetime from t_fah_cdc_changed_evts"
                + " where frequestid = ? order by fsrcrecid", new Object[]{809901L})) {
            for (Row row : dataSet) {
                rows.add(row.getLong("fsrcrecid") + "|" + row.getString("fopertype") + "|" + row.getString("fstatus")
                        + "|" + (row.getDate("fcreatetime") != null));
            }
        }
        // Each voucher id gets its own row with operation type 1 and status 0.
        assertEquals(Arrays.asList("80911|1|0|true", "80912|1|0|true"), rows);
    }
}
