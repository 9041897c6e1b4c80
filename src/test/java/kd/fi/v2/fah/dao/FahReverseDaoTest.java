/*
 * Checks the reversal DAO's reads for request 830001 over the reverse_read script. It covers the
 * org and book type sets, the books grouped under each org and book type key, the periods of those
 * orgs and books, the entry lines of the request's bills, account master ids, old assist values,
 * reversal way and line links. The org and book type sets from getReverseDTOList are passed into
 * the period queries, so those calls run in that order. A second test covers the static master id
 * lookup and its cache map.
 */
package kd.fi.v2.fah.dao;

import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.fi.v2.fah.dto.ReverseDTO;
import kd.fi.v2.fah.dto.ReverseGroupCollection;
import kd.fi.v2.fah.dto.ReverseParamGroupKey;

public class FahReverseDaoTest {

    /**
     * The group key of org 83001 and book type 83011; the org and book type sets of the request
     * each hold one id, so every map from the DAO is looked up by this key.
     */
    private static final ReverseParamGroupKey KEY = new ReverseParamGroupKey(83001L, 83011L);

    /**
     * The DAO is taken from its getInstance accessor rather than built by the test.
     */
    private final FahReverseDao dao = FahReverseDao.getInstance();

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/reverse_read.sql");
    }

    @Test
    public void readsOrgsBooksPeriodsAndEntryLinesOfTheReversalRequest() throws Exception {
        // Books 83021 and 83022 both fall under the one key, so a key groups several books.
        ReverseGroupCollection groups = dao.getReverseDTOList(830001L);
        assertEquals(Collections.singleton(83001L), groups.getOrgIdSet());
        assertEquals(Collections.singleton(83011L), groups.getBookTypeIdSet());
        assertEquals(new TreeSet<>(Arrays.asList(83021L, 83022L)),
                groups.getParamGroupKeyMap().get(KEY).stream().map(ReverseDTO::getBookId).collect(Collectors.toCollection(TreeSet::new)));

        // For the given date the key's first period is 83061 of type 83071 with current period
        // 83062, and getAvailablePeriodMap gives that same 83062 for the key.
        ReverseGroupCollection periods = dao.getExistPeriodList(groups.getOrgIdSet(), groups.getBookTypeIdSet(),
                new SimpleDateFormat("yyyy-MM-dd").parse("2024-05-15"));
        ReverseDTO period = periods.getParamGroupKeyMap().get(KEY).get(0);
        assertEquals("83061|83071|83062", period.getPeriodId() + "|" + period.getPeriodTypeId() + "|" + period.getCurPeriodId());
        assertEquals(Collections.singletonMap(KEY, Arrays.asList(83062L)),
                dao.getAvailablePeriodMap(groups.getOrgIdSet(), groups.getBookTypeIdSet()));

        // lines of the request's bills only; the header of the other bill type stays out
        List<ReverseDTO> lines = dao.getBaseDataList(830001L);
        // A line without an assist group reads 0 for it, as for account 83032 on bill 830101.
        assertEquals(new TreeSet<>(Arrays.asList("830101|83031|83041|830401", "830101|83032|0|830402", "830102|83031|83041|830403")),
                lines.stream().map(l -> l.getBillId() + "|" + l.getAccountId() + "|" + l.getAsstGrpId() + "|" + l.getEntityId())
                        .collect(Collectors.toCollection(TreeSet::new)));
        // Account 83032 maps to master 83031 and 83031 maps to itself, so every account asked for
        // gets an entry.
        Set<Long> accounts = lines.stream().map(ReverseDTO::getAccountId).collect(Collectors.toSet());
        Map<Long, Long> masters = new HashMap<>();
        masters.put(83031L, 83031L);
        masters.put(83032L, 83031L);
        assertEquals(masters, dao.getAccountMasterIdMap(accounts));
        // The old assist value of group 83041 comes back as a JSON text keyed by flex field.
        assertEquals(Collections.singletonMap(83041L, "{\"f0001\":83091}"), dao.getOldAssistMap(new HashSet<>(Arrays.asList(83041L))));
        assertEquals("2", dao.getReverseWay(830001L));
        assertEquals(Collections.singletonMap(830511L, 830211L), dao.getAeLinesLnkMap(830001L, Collections.singleton(830211L)));
    }

    @Test
    public void masterIdOfAccountIsCachedAndAnUnknownOneTurnsToZeroOnceCached() {
        // The same cache map is passed to all three calls; it ends with two keys, one per account
        // asked for.
        Map<String, Long> cache = new HashMap<>();

        // The account id may be given as a long, as here, or as a string, as below.
        assertEquals(83031L, FahReverseDao.loadAcctItemMasterIDV6016(cache, 83032L, "bd_accountview", 83001L, null));
        // An unknown account returns null on the first call and 0 once its entry is in the cache,
        // so callers must handle both results.
        assertNull(FahReverseDao.loadAcctItemMasterIDV6016(cache, "83039", "bd_accountview", 83001L, null));
        assertEquals(0L, FahReverseDao.loadAcctItemMasterIDV6016(cache, "83039", "bd_accountview", 83001L, null));
        assertEquals(2, cache.size());
    }
}
