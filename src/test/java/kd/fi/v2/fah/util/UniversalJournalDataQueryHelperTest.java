/*
 * Seeds universal-journal rows and checks the query helper in three ways. The first is a filtered
 * query that returns each row as an array of 24 display values. The second exports the same query
 * to a CSV file, which is read back through the attachment file service. The third pages over two
 * orgs. The filter ids come from the journal DAO's number lookups, so the seed script's numbers
 * must match those used in mayOfOrgOne.
 */
package kd.fi.v2.fah.util;

import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.fileservice.FileServiceFactory;
import kd.fi.v2.fah.dao.QueryUniversalJourDao;
import kd.fi.v2.fah.dto.QueryUniversalJournalParam;

public class UniversalJournalDataQueryHelperTest {

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/uj_query.sql");
    }

    @Test
    public void queriesTheRowsOfOrgBookTypeAccountRangeAndPeriodGivenByNumber() throws Exception {
        List<Object[]> rows = UniversalJournalDataQueryHelper.queryData(mayOfOrgOne());

        assertEquals(1, rows.size());
        assertEquals(Arrays.asList("EVT821", "SO-821", "Sales", "Invoice", "Receivable", "Org One", "Statutory",
                "2024-05-09", "2024-05-10", "2024.05", "Receipt", "UQ-V-001", "Cash", "Main books", "UQ-BOOK1",
                "cash sale", "借", "Yuan", new BigDecimal("100.46"), new BigDecimal("0.00"), "Yuan",
                new BigDecimal("100.46"), new BigDecimal("0.00"), "Clerk"), Arrays.asList(rows.get(0)));
    }

    @Test
    public void exportsTheRowsAsCsvAndReturnsTheFileAddress() throws Exception {
        String url = UniversalJournalDataQueryHelper.queryAndUploadData(mayOfOrgOne(), 821901L);

        // The file path is everything after "path=" in the returned address; 5 is the length of
        // that marker.
        String path = url.substring(url.indexOf("path=") + 5);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                FileServiceFactory.getAttachmentFileService().getInputStream(path), StandardCharsets.UTF_8))) {
            List<String> lines = reader.lines().collect(Collectors.toList());
            // Two lines: a first line not checked here, then the one matching row with the same
            // values as the query test, comma-joined.
            assertEquals(2, lines.size());
            assertEquals("EVT821,SO-821,Sales,Invoice,Receivable,Org One,Statutory,2024-05-09,2024-05-10,2024.05,Receipt,"
                    + "UQ-V-001,Cash,Main books,UQ-BOOK1,cash sale,借,Yuan,100.46,0.00,Yuan,100.46,0.00,Clerk", lines.get(1));
        }
    }

    @Test
    public void pageGivesPageCountRowsAfterThePreviousPages() {
        QueryUniversalJournalParam param = new QueryUniversalJournalParam();
        param.setOrgIdSet(new HashSet<>(Arrays.asList(82001L, 82002L)));
        param.setPage(2);
        // With three rows a page, page 2 starts after the first three rows.
        param.setPageCount(3);

        // four rows that are not deleted: page 2 of 3 rows a page holds the last one
        List<Object[]> rows = UniversalJournalDataQueryHelper.queryData(param);

        assertEquals(1, rows.size());
        // Index 5 is the org-name column, as in the full row of the first test.
        assertEquals("Org Two", rows.get(0)[5]);
    }

    /** The numbers of the request turned into ids as the caller does. */
    private static QueryUniversalJournalParam mayOfOrgOne() throws Exception {
        QueryUniversalJournalParam param = new QueryUniversalJournalParam();
        // Each DAO call turns a number or a number range into ids; UQ1001 to UQ1999 gives the
        // account set.
        param.setOrgIdSet(QueryUniversalJourDao.getOrgIdSet(Collections.singleton("UQ-ORG1")));
        param.setBookTypeId(QueryUniversalJourDao.getBookTypeId("UQ-BT"));
        param.setAccountIds(QueryUniversalJourDao.getAccountIdSet("UQ1001", "UQ1999"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        param.setBookedDate_start(format.parse("2024-05-01"));
        param.setBookedDate_end(format.parse("2024-05-31"));
        // Page -1 is passed here, unlike the paged test, and the tests built on this param expect
        // every matching row in one list.
        param.setPage(-1);
        return param;
    }
}
