/*
 * Tests how event-header ids are recorded for capture: one manual request task under the given
 * scheme, plus capture groups and index rows under the template universal journal scheme. The ids
 * are sorted and cut into groups of the given size, and an empty list is rejected before any row
 * is written.
 */
package kd.fi.vla.fah.utils;

import static kd.fi.v2.fah.TestDatabase.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import kd.fi.v2.fah.constant.FAHCommonConstant;

public class FahCDCEventHeaderInsertUtilTest {

    @Test
    public void recordsTheHeadersAsOneManualRequestWithSortedGroupsAndIndexRows() {
        // Trace with group size 2: sorted 5010, 5020, 5030, 5040, 5050 become groups (5010–5020),
        // (5030–5040) and a last group holding only 5050, with a count of 1.
        long requestId = FahCDCEventHeaderInsertUtil.insertEventHeaderCDCRecords(7L,
                Arrays.asList(5030L, 5010L, 5050L, 5020L, 5040L), 2);

        // request task: capture type '1', manual source '2', processing '2', five records
        assertEquals(Collections.singletonList("7|1|2|2|5"), rows(
                "select fschemeid, ftasktype, frequestsource, fstatus, ftotalreccnt from t_fah_cdc_request_task where fid = ?", requestId));
        // groups of the template scheme: sorted ids two by two, event header type '9', suspended '3'
        long template = FAHCommonConstant.getTemplate_Universal_Journal_SchemeId();
        assertEquals(Arrays.asList(
                        template + "|1|9|5010|5020|2|3|0",
                        template + "|2|9|5030|5040|2|3|0",
                        template + "|3|9|5050|5050|1|3|0"),
                rows("select fschemeid, fseqno, fcdctype, fsrcrecid_start, fsrcrecid_end, freccnt, fstatus, fdatachangetype"
                        + " from t_fah_cdc_grptask where frequestid = ? order by fseqno", requestId));
        // one index row per header, carrying its group's id
        assertEquals(Arrays.asList("1|5010", "1|5020", "2|5030", "2|5040", "3|5050"), rows(
                "select g.fseqno, e.fsrcrecid from t_fah_cdc_grptask_en e inner join t_fah_cdc_grptask g on g.fid = e.fid"
                        + " where g.frequestid = ? order by e.fsrcrecid", requestId));
        // Exactly one main-status row exists for type '9' on the template scheme.
        assertEquals(Collections.singletonList("1"), rows(
                "select count(1) from t_fah_cdc_main_status where fcdctype = '9' and fschemeid = ?", template));
    }

    @Test
    public void anEmptyListIsRejectedBeforeAnythingIsWritten() {
        // The request count for scheme 8 is read first to prove later that nothing was added.
        List<String> before = rows("select count(1) from t_fah_cdc_request_task where fschemeid = ?", 8L);
        try {
            // The two-argument overload is used here, without a group size.
            FahCDCEventHeaderInsertUtil.insertEventHeaderCDCRecords(8L, new ArrayList<>());
            fail("an empty list must be rejected");
        } catch (IllegalArgumentException expected) {
            assertEquals("eventHeaderIds cannot be null or empty", expected.getMessage());
        }
        // An unchanged count means the rejection came before any insert.
        assertEquals(before, rows("select count(1) from t_fah_cdc_request_task where fschemeid = ?", 8L));
    }
}
