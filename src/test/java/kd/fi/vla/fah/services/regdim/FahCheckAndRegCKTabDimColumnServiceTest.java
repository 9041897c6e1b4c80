/*
 * Checks that registering the dimensions of scheme 45001 adds each new dimension once to
 * t_fah_ck_reg_dim, in the expected category. Each new registration also gets a column
 * fdim<register seq> in every table of that category. A second run with another first argument
 * must find nothing and leave the register count unchanged.
 */
package kd.fi.vla.fah.services.regdim;

import static kd.fi.v2.fah.TestDatabase.rows;
import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class FahCheckAndRegCKTabDimColumnServiceTest {

    private static final DBRoute ROUTE = DBRoute.of("fah");

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/regdim_columns.sql");
    }

    @Test
    public void registersNewDimensionsOnceAndWidensTheirTables() {
        FahCheckAndRegCKTabDimColumnService service = FahCheckAndRegCKTabDimColumnService.getInstance();

        // The first argument differs between the two runs (45901, then 45902); each run is
        // expected to return null.
        assertNull(service.batchCheckAndRegCKTabDimColumns(45901L, Collections.singletonList(45001L)));

        // the accounting dimensions of flex type 2 go to category 1 (A4R-DEPT was there already) and to
        // the main cash flow category 4; the voucher description A4R-VDESC to category 3; the descriptive
        // A4R-DESC to none
        List<String> registered = rows("select fdimcategory, fsrcdimnumber, fdimdatatype, fregseq from t_fah_ck_reg_dim"
                + " where fschemeid = 45001 and fsrcdimid in (45501, 45502, 45503, 45504, 45506, 45507, 45508)"
                + " order by fdimcategory, fsrcdimnumber");
        // Drops the register seq, the last field, from each row, since the seqs given out in the
        // run are not known in advance.
        List<String> dims = new ArrayList<>();
        for (String row : registered) {
            dims.add(row.substring(0, row.lastIndexOf('|')));
        }
        assertEquals(Arrays.asList("0|A4R-COM1|0", "1|A4R-CUST|7", "1|A4R-DEPT|7", "2|A4R-CHNL|0", "3|A4R-VDESC|0", "4|A4R-CUST|7",
                "4|A4R-DEPT|7", "5|A4R-CONTRACT|0"), dims);
        // each new registration is a column fdim<register seq> of its category's tables
        String[][] tables = {{"t_fah_dimgrp_vchcommon"}, {"t_fah_dimgrp_flex", "t_fah_dimgrp_flex_init"},
                {"t_fah_dimgrp_biz", "t_fah_dimgrp_biz_init"}, {"t_fah_dimgrp_flex", "t_fah_dimgrp_flex_init"},
                {"t_fah_dimgrp_flex", "t_fah_dimgrp_flex_init"},
                {"t_fah_uj_main", "t_fah_uj_init"}};
        for (String row : registered) {
            String[] parts = row.split("\\|");
            // Only the row registered before the run carries seq 4500, so its tables are not
            // checked.
            if ("4500".equals(parts[3])) {
                continue; // registered before the run
            }
            // The category indexes the table array: for example, a row 3|A4R-VDESC|0|<seq> checks
            // t_fah_dimgrp_flex and t_fah_dimgrp_flex_init for fdim<seq>.
            for (String table : tables[Integer.parseInt(parts[0])]) {
                assertTrue(table + " " + row, columns(table).contains("fdim" + parts[3]));
            }
        }

        // a second run finds nothing new
        int count = count();
        assertNull(service.batchCheckAndRegCKTabDimColumns(45902L, Collections.singletonList(45001L)));
        assertEquals(count, count());
    }

    private static int count() {
        return DB.query(ROUTE, "select count(1) from t_fah_ck_reg_dim where fschemeid = 45001", rs -> {
            // count(1) always yields one row, so the result of next is not checked.
            rs.next();
            return rs.getInt(1);
        });
    }

    private static List<String> columns(String table) {
        // where 1 = 0 returns no rows but still gives the column metadata.
        return DB.query(ROUTE, "select * from " + table + " where 1 = 0", rs -> {
            ResultSetMetaData meta = rs.getMetaData();
            List<String> names = new ArrayList<>();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                // Lowercased so the names compare with the lowercase fdim<seq> built above.
                names.add(meta.getColumnName(i).toLowerCase());
            }
            return names;
        });
    }
}
