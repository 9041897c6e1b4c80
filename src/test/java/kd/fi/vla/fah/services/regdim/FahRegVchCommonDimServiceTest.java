/*
 * Checks that the common assistant pairs (fcomassist1id, fcomassist2id) of journal lines are
 * registered into t_fah_dimgrp_vchcommon. Each pair is written as fid1/fid2 and into the fdim
 * columns of its account table's items. The tests cover a first run and a repeat, a pair that
 * comes with a later seed, and two books sharing one account table. They also cover an account
 * table with an item the scheme has not registered, whose lines are left out while the others are
 * registered.
 */
package kd.fi.vla.fah.services.regdim;

import static kd.fi.v2.fah.TestDatabase.rows;
import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DB;
import kd.fi.v2.fah.constant.FAHCommonConstant;

public class FahRegVchCommonDimServiceTest {

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/uj_vchcommon_dim.sql");
    }

    @Test
    public void registersEachUnregisteredPairOnceIntoTheColumnsOfTheAccountTablesItems() throws Exception {
        // Each call takes the scheme, the capture groups and 1000L, and returns four counts or
        // null. In these runs the first two counts equal the pairs newly registered, and the last
        // two stay 0.
        FahRegVchCommonDimService service = FahRegVchCommonDimService.getInstance();

        // two distinct unregistered pairs; (96964, 0) is registered already
        assertArrayEquals(new long[]{2, 2, 0, 0}, service.tryReg_CdcTask_ComAssistDim(96001L, Collections.singletonList(96801L), 1000L));
        // item 1 of the account table is written to fdim901, item 2 to fdim902
        assertEquals(Arrays.asList("96961|96962|96961|96962", "96963|0|96963|0", "96964|0|96964|0"), rows(
                "select fid1, fid2, fdim901, fdim902 from t_fah_dimgrp_vchcommon where fid1 in (96961, 96963, 96964) order by fid1"));
        // After registering, the group's child process status is 4.
        assertEquals(Collections.singletonList("4"), rows("select fchildprocessstatus from t_fah_cdc_grptask where fid = 96801"));

        // nothing is left to register: the check before the lock skips the group
        assertNull(service.tryReg_CdcTask_ComAssistDim(96001L, Collections.singletonList(96801L), 1000L));
        // Still three rows: the repeat added no duplicate.
        assertEquals(3, rows("select fid1 from t_fah_dimgrp_vchcommon where fid1 in (96961, 96963, 96964)").size());

        // an item registered after the first pass is found by the next one
        runScripts("src/test/resources/seed/uj_vchcommon_dim_later.sql");
        // Group 96802 is read after the later seed is loaded, and one new pair is counted.
        assertArrayEquals(new long[]{1, 1, 0, 0}, service.tryReg_CdcTask_ComAssistDim(96001L, Collections.singletonList(96802L), 1000L));
        // The item added by the later seed gets column fdim903.
        assertEquals(Arrays.asList("96965|96965"), rows("select fid1, fdim903 from t_fah_dimgrp_vchcommon where fid1 = 96965"));
    }

    @Test
    public void twoBooksOfOneAccountTableBothGetTheirPairsRegistered() throws Exception {
        // org 96403 books in the same account table 96701; group 96802 holds a line of each org
        DB.execute(FAHCommonConstant.FAH, "insert into t_bd_accountbooks (fid, fnumber, fname, forgid, fbookstypeid, faccounttableid, fenable)"
                + " values (96722, 'BK96722', 'Book 2', 96403, 96431, 96701, '1')");
        // Status 4 with child status 0, while the first test's group ends with child status 4 once
        // its pairs are registered.
        DB.execute(FAHCommonConstant.FAH, "insert into t_fah_cdc_grptask (fid, fschemeid, fcdctype, fstatus, fchildprocessstatus, fdatachangetype)"
                + " values (96802, 96001, '9', '4', '0', '0')");
        // Two lines of group 96802: org 96401 carries (96965, 0) and org 96403 carries (96961,
        // 96962); both orgs book in account table 96701.
        DB.execute(FAHCommonConstant.FAH, "insert into t_fah_uj_main (fentryid, fid, forgid, fbooktypeid, fcomassist1id, fcomassist2id, fcdctaskid, fdeleted_flag_ck)"
                + " values (96315, 96302, 96401, 96431, 96965, 0, 96802, '0'), (96316, 96302, 96403, 96431, 96961, 96962, 96802, '0')");

        FahRegVchCommonDimService.getInstance().tryReg_CdcTask_ComAssistDim(96001L, Collections.singletonList(96802L), 1000L);

        // Both pairs get the columns of account table 96701's items, whichever book the line came
        // from.
        assertEquals(Arrays.asList("96961|96962|96961|96962", "96965|0|96965|0"), rows(
                "select fid1, fid2, fdim901, fdim902 from t_fah_dimgrp_vchcommon where fid1 in (96961, 96965) order by fid1"));
    }

    @Test
    public void anAccountTableWithAnUnregisteredItemIsLeftOutAndTheOthersPairsAreRegistered() throws Exception {
        // account table 96702 (book of org 96402) has item 96713, which the scheme has not registered;
        // group 96802 holds a line of org 96401 (account table 96701) and one of org 96402
        DB.execute(FAHCommonConstant.FAH, "insert into t_bd_accounttable (fid, fnumber, fname) values (96702, 'AT96702', 'Account table 2')");
        // Item 96713 of account table 96702 is not registered for scheme 96001, and that keeps the
        // table's lines out.
        DB.execute(FAHCommonConstant.FAH, "insert into t_bd_acctcomassist (fentryid, fid, fseq, fcomassistnumber, fcomassistname, fvaluesourcetype, fvaluesource)"
                + " values (96713, 96702, 1, 'CA96713', 'Project', '1', 'bd_project')");
        DB.execute(FAHCommonConstant.FAH, "insert into t_bd_accountbooks (fid, fnumber, fname, forgid, fbookstypeid, faccounttableid, fenable)"
                + " values (96722, 'BK96722', 'Book 2', 96402, 96431, 96702, '1')");
        DB.execute(FAHCommonConstant.FAH, "insert into t_fah_cdc_grptask (fid, fschemeid, fcdctype, fstatus, fchildprocessstatus, fdatachangetype)"
                + " values (96802, 96001, '9', '4', '0', '0')");
        DB.execute(FAHCommonConstant.FAH, "insert into t_fah_uj_main (fentryid, fid, forgid, fbooktypeid, fcomassist1id, fcomassist2id, fcdctaskid, fdeleted_flag_ck)"
                + " values (96315, 96302, 96401, 96431, 96965, 0, 96802, '0'), (96316, 96302, 96402, 96431, 96963, 0, 96802, '0')");

        // Only the pair of org 96401 is counted; the line of org 96402 is skipped.
        assertArrayEquals(new long[]{1, 1, 0, 0}, FahRegVchCommonDimService.getInstance().tryReg_CdcTask_ComAssistDim(96001L, Collections.singletonList(96802L), 1000L));

        // 96963 has no row, and 96965 is written with account table 96701's column only.
        assertEquals(Collections.singletonList("96965|0|96965"), rows("select fid1, fid2, fdim901 from t_fah_dimgrp_vchcommon where fid1 in (96963, 96965)"));
    }
}
