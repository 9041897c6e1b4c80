/*
 * Tests the general-ledger period checks and the date truncation of FahVoucherValidateServiceImpl.
 * Four voucher rows share one book type and one booked date but differ in org and book.
 * checkValidGLPeriod marks each row's isError and needToPushGL in place, while
 * checkValidGLPeriodEx returns the passing rows together with the failing ids. The truncation test
 * toggles a system property, and the after hook clears that property and the request's shared
 * cache.
 */
package kd.fi.v2.fah.services.vch;

import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.fi.v2.fah.autogen.dtos.voucher.FahVoucherIfDTOs;
import kd.fi.v2.fah.autogen.dtos.voucher.GlVoucherDTOs;
import kd.fi.v2.fah.cache.fi.SingleTenantFiCommonBasePropCacheService;
import kd.fi.v2.fah.cache.task.FahTaskShareCacheFactory;

public class FahVoucherValidateServiceImplTest {

    /**
     * Request id handed to checkValidGLPeriodEx; its shared cache is removed after each test.
     */
    private static final long REQUEST_ID = 708900L;

    /**
     * Midnight value used both as the booked date of every row and as the expected truncated
     * business date.
     */
    private static final Date JULY_15 = Timestamp.valueOf("2024-07-15 00:00:00");

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/vch_reverse_period.sql");
    }

    @After
    public void cleanUp() {
        FahTaskShareCacheFactory.getInstance().removeCacheService(REQUEST_ID);
        System.clearProperty("fah.evt.GLTransVoucherDataService.needTruncateTime");
    }

    @Test
    public void flagsVouchersWhoseBookHasNoOpenPeriodAndBeginsAfterTheBookedDate() {
        FahVoucherIfDTOs vouchers = fourVouchers();

        // Works on the rows in place, so the same object is read back afterwards.
        FahVoucherValidateServiceImpl.getInstance().checkValidGLPeriod(vouchers, new SingleTenantFiCommonBasePropCacheService());

        // open period; no open period but the book began before; book begins after; unknown book
        assertEquals(Arrays.asList("0", "0", "1", "1"), column(vouchers, "isError"));
        assertEquals(Arrays.asList("1", "1", "0", "0"), column(vouchers, "needToPushGL"));
        FahVoucherIfDTOs view = vouchers.createViewDTO();
        // The view is set to the third row, index 2, which is the first failing one.
        view.getInnerSqlBuilder().setCurrentRow(2);
        assertEquals("不能生成已结账期间的凭证。", view.getErrorMessage());
    }

    @Test
    public void parallelCheckKeepsThePassingRowsInOrderAndReportsTheFailingIds() {
        // Runs on a fresh set of four rows, so it does not depend on the marks set in the other
        // test.
        FahVoucherValidateServiceImpl.CheckValidGLVoucherResult result =
                FahVoucherValidateServiceImpl.getInstance().checkValidGLPeriodEx(REQUEST_ID, fourVouchers());

        assertTrue(result.hasError());
        // The failing ids are sorted before comparing because only their set is checked; the valid
        // rows keep their input order.
        assertEquals(Arrays.asList(708103L, 708104L), sorted(result.getErrorVchIds()));
        assertEquals(2, result.getValidResultSize());
        assertEquals(Arrays.asList(708101L, 708102L), column(result.getValidResult(), "id"));
        assertEquals("不能生成已结账期间的凭证。", result.getErrorMsg());
    }

    @Test
    public void parallelCheckWithoutFailuresReturnsTheInputItself() {
        FahVoucherIfDTOs vouchers = new FahVoucherIfDTOs();
        // Holds only the row that passes in the four-row set.
        addRow(vouchers, 708101L, 708011L, 708001L);

        FahVoucherValidateServiceImpl.CheckValidGLVoucherResult result =
                FahVoucherValidateServiceImpl.getInstance().checkValidGLPeriodEx(REQUEST_ID, vouchers);

        assertFalse(result.hasError());
        // Compared by identity: when nothing fails, the result holds the input object itself, not
        // a copy.
        assertTrue(result.getValidResult() == vouchers);
        assertNull(result.getErrorMsg());
    }

    @Test
    public void stripsTheTimeOfDayFromBothDatesUnlessSwitchedOff() {
        GlVoucherDTOs vouchers = new GlVoucherDTOs();
        vouchers.moveToNextParamRow();
        // Both dates carry a time of day, so truncation is visible on each.
        vouchers.setBizDate(Timestamp.valueOf("2024-07-15 13:45:10"));
        vouchers.setBookedDate(Timestamp.valueOf("2024-07-16 08:00:01"));

        System.setProperty("fah.evt.GLTransVoucherDataService.needTruncateTime", "false");
        // With the property set to false, the business date keeps its time.
        FahVoucherValidateServiceImpl.getInstance().truncateVoucher_BizAndBookDate(vouchers);
        assertEquals(Timestamp.valueOf("2024-07-15 13:45:10").getTime(), vouchers.getBizDate().getTime());

        System.clearProperty("fah.evt.GLTransVoucherDataService.needTruncateTime");
        // After the property is cleared, each date keeps its day and loses its time: 13:45:10
        // becomes 00:00:00, and 08:00:01 on the next day becomes that day's 00:00:00.
        FahVoucherValidateServiceImpl.getInstance().truncateVoucher_BizAndBookDate(vouchers);
        assertEquals(JULY_15.getTime(), vouchers.getBizDate().getTime());
        assertEquals(Timestamp.valueOf("2024-07-16 00:00:00").getTime(), vouchers.getBookedDate().getTime());
    }

    /**
     * The fourth row reuses the third row's org but has book 708009, the unknown book in the first
     * test's comment.
     */
    private static FahVoucherIfDTOs fourVouchers() {
        FahVoucherIfDTOs vouchers = new FahVoucherIfDTOs();
        addRow(vouchers, 708101L, 708011L, 708001L);
        addRow(vouchers, 708102L, 708012L, 708002L);
        addRow(vouchers, 708103L, 708013L, 708003L);
        addRow(vouchers, 708104L, 708013L, 708009L);
        return vouchers;
    }

    /**
     * Moves to a new row before setting the fields, so each call appends one row.
     */
    private static void addRow(FahVoucherIfDTOs vouchers, long id, long orgId, long bookId) {
        vouchers.moveToNextParamRow();
        vouchers.setId(id);
        vouchers.setOrgId(orgId);
        vouchers.setBookTypeId(708021L);
        vouchers.setBookId(bookId);
        vouchers.setBookedDate(JULY_15);
    }

    /**
     * Walks a view until moveToNextParamRow returns a negative value; the field name selects id or
     * isError, and any other name reads needToPushGL.
     */
    private static List<Object> column(FahVoucherIfDTOs vouchers, String field) {
        List<Object> values = new ArrayList<>();
        FahVoucherIfDTOs view = vouchers.createViewDTO();
        while (view.moveToNextParamRow() >= 0) {
            values.add("id".equals(field) ? view.getId() : "isError".equals(field) ? view.getIsError() : view.getNeedToPushGL());
        }
        return values;
    }

    /**
     * Sorts a copy so the result's list is left as it is; sort(null) uses natural order.
     */
    private static List<Long> sorted(List<Long> ids) {
        List<Long> copy = new ArrayList<>(ids);
        copy.sort(null);
        return copy;
    }
}
