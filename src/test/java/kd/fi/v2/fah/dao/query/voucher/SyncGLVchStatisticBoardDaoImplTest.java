/*
 * Tests the GL-synchronisation statistics DAO, which compares posted GL vouchers with the UJ side
 * by count and debit local amount. The window may include other data, so the first test fills the
 * board twice, before and after deleting the seeded rows, and asserts only the differences. The
 * second test checks the per-org discrepancy row and the voucher ids found on only one side.
 */
package kd.fi.v2.fah.dao.query.voucher;

import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.extsync.models.FahSyncGLVchStatisticBoard;

public class SyncGLVchStatisticBoardDaoImplTest {

    /**
     * The fi route is used for the deletes from t_gl_voucher and t_fah_uj_main.
     */
    private static final DBRoute ROUTE = DBRoute.of("fi");

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/uj_gl_board.sql");
    }

    @Test
    public void boardHoldsBothSidesCountsAndDebitTotalsOfTheRollingWindow() {
        FahSyncGLVchStatisticBoard board = fillBoard();
        // Deleting the seeded rows and refilling isolates their share: every count and amount
        // below is the difference of two boards, so any rows outside the seed cancel out.
        DB.execute(ROUTE, "delete from t_gl_voucher where fid in (810001, 810002, 810003, 810004, 810005)");
        DB.execute(ROUTE, "delete from t_fah_uj_main where fentryid in (8100011, 8100012, 8100061)");
        FahSyncGLVchStatisticBoard without = fillBoard();

        // seeded: posted GL vouchers 810001 and 810002 (150); UJ first lines of 810001 and 810006 (130)
        assertEquals(2, board.getGlDatAcount() - without.getGlDatAcount());
        // compareTo is used rather than equals, so a scale difference such as 150 against 150.00
        // does not fail the check.
        assertEquals(0, new BigDecimal("150").compareTo(board.getGlDebitLocAmount().subtract(without.getGlDebitLocAmount())));
        assertEquals(2, board.getFahDatAcount() - without.getFahDatAcount());
        assertEquals(0, new BigDecimal("130").compareTo(board.getFahdebitlocamount().subtract(without.getFahdebitlocamount())));
        // Read from the first board only; the deletes touch neither the vouchers' request-task
        // data nor this flag's check.
        assertTrue(board.getExistrequesttask());
    }

    @Test
    public void discrepancyOfOrgAndMonthLeadsToTheIdsMissingOnEitherSide() {
        List<String> org81001 = new ArrayList<>();
        try (DataSet dataSet = SyncGLVchStatisticBoardDaoImpl.getVoucherFahDiscrepancyByOrg()) {
            for (Row row : dataSet) {
                // Calling equals on the constant tolerates a null org in a row, where unboxing it
                // would throw.
                if (Long.valueOf(81001L).equals(row.getLong("org"))) {
                    org81001.add(row.getInteger("datacount") + "|" + row.getInteger("fahdatacount") + "|"
                            + row.getInteger("subtractfahcount") + "|" + row.getBigDecimal("subtractfahdebitlocamou").intValue());
                }
            }
        }
        // Columns are GL count, UJ count, count difference and debit difference. Both sides hold 2
        // vouchers, so the count difference is 0, while 150 − 130 gives the debit difference of
        // 20. intValue drops any fraction.
        assertEquals(Arrays.asList("2|2|0|20"), org81001);

        List<List<Long>> ids = SyncGLVchStatisticBoardDaoImpl.getNeedSyncVoucherIds(81001L, new Date());
        // The first list holds the voucher found only in GL (810002) and the second the one found
        // only on the UJ side (810006); 810001 is on both and is left out.
        assertEquals(Arrays.asList(Arrays.asList(810002L), Arrays.asList(810006L)), ids);
    }

    /** The board as the statistic service fills it from the two sides. */
    private static FahSyncGLVchStatisticBoard fillBoard() {
        FahSyncGLVchStatisticBoard board = new FahSyncGLVchStatisticBoard();
        // getKey is the count and getValue the debit local amount; each side's pair is copied
        // field by field into the board.
        PairTuple<Integer, BigDecimal> gl = SyncGLVchStatisticBoardDaoImpl.getVoucherCount();
        board.setGlDatAcount(gl.getKey());
        board.setGlDebitLocAmount(gl.getValue());
        PairTuple<Integer, BigDecimal> fah = SyncGLVchStatisticBoardDaoImpl.getFahVoucherCount();
        board.setFahDatAcount(fah.getKey());
        board.setFahdebitlocamount(fah.getValue());
        board.setExistrequesttask(SyncGLVchStatisticBoardDaoImpl.existRequestTask());
        return board;
    }
}
