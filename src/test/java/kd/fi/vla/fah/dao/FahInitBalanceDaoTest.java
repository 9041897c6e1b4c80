/*
 * Walks the opening-balance process of FahInitBalanceDao over seeded import, base-data and book
 * rows. The steps run in order on the same data: split the imported rows by book, resolve numbers
 * to ids, check the opening state, move the opening rows to the production tables, then roll them
 * back. Numbers that cannot be resolved collect per entity name in one shared map. Later steps
 * read the sets filled by earlier ones.
 */
package kd.fi.vla.fah.dao;

import static kd.fi.v2.fah.TestDatabase.rows;
import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.models.xla.XLAAccountBook;
import kd.fi.vla.fah.common.FieldBaseDataInfo;
import kd.fi.vla.fah.constant.enums.cdc.DimCategoryEnum;
import kd.fi.vla.fah.dao.service.AbstractDimVlaDataQueryDaoService;
import kd.fi.vla.fah.dao.service.FahDimVlaDataQueryDaoServiceFactory;
import kd.fi.vla.fah.dto.FahCkRegDimModel;

public class FahInitBalanceDaoTest {

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/uj_init_balance.sql");
    }

    @Test
    public void splitsResolvesMovesAndRollsBackTheOpeningBalancesOfTwoBooks() {
        // the imported rows by book; the unknown account is refused when its number is resolved
        Map<Long, List<Long>> rowsByBook = new TreeMap<>();
        XLAAccountBook book1 = null;
        // The split is keyed by book object. Copying into a TreeMap by book id gives a stable
        // toString, and book1 keeps the book with id 27301.
        for (Map.Entry<XLAAccountBook, List<Long>> en : FahInitBalanceDao.splitExcelData_ck("t_ujb_initbal_imp").entrySet()) {
            rowsByBook.put(en.getKey().getId(), en.getValue());
            book1 = en.getKey().getId() == 27301L ? en.getKey() : book1;
        }
        assertEquals("{27301=[27701, 27702], 27302=[27703, 27704]}", rowsByBook.toString());
        Map<Object, FieldBaseDataInfo> accounts = new HashMap<>();
        // Account numbers name their entity directly and carry no dimension.
        accounts.put("1001", new FieldBaseDataInfo("1001", null, "bd_accountview", null));
        accounts.put("9999", new FieldBaseDataInfo("9999", null, "bd_accountview", null));
        Map<String, List<String>> unknown = new HashMap<>();
        // Resolved ids are written into each FieldBaseDataInfo. Number 1001 becomes 27501, while
        // 9999 is added to unknown under bd_accountview.
        FahInitBalanceDao.queryBaseData_findIdByNumber(book1, accounts, unknown, new HashMap<>(), false);
        assertEquals(Long.valueOf(27501L), accounts.get("1001").getDataId());
        assertEquals("{bd_accountview=[9999]}", unknown.toString());
        // February 30 does not exist, so the date is refused.
        assertFalse(FahInitBalanceDao.isValidDate("2026-02-30"));
        // a dimension whose values come from base data: its value source names the entity
        FahCkRegDimModel currencyDim = new FahCkRegDimModel("UJB-CUR", DimCategoryEnum.Acct_Asst_Dim, DataValueTypeEnum.BaseProp, null, null);
        currencyDim.setSrcDimId(27611L);
        Map<Object, FieldBaseDataInfo> currencies = new HashMap<>();
        currencies.put("UJB-CNY", new FieldBaseDataInfo("UJB-CNY", null, null, currencyDim));
        currencies.put("UJB-XXX", new FieldBaseDataInfo("UJB-XXX", null, null, currencyDim));
        FahInitBalanceDao.queryBaseData_findIdByNumber(book1, currencies, unknown, new HashMap<>(), false);
        assertEquals(Long.valueOf(27601L), currencies.get("UJB-CNY").getDataId());
        // The unknown currency goes under bd_currency in the same map, and the earlier
        // bd_accountview entry stays.
        assertEquals("[UJB-XXX]", unknown.get("bd_currency").toString());

        // org 1 ended its opening, a run of org 2 is still going
        assertTrue(FahInitBalanceDao.hasEndInit(27101L, 27201L));
        assertFalse(FahInitBalanceDao.hasEndInit(27102L, 27201L));
        assertTrue(FahInitBalanceDao.checkInitTaskNotEnd(27102L, 27201L));

        AbstractDimVlaDataQueryDaoService daoService = FahDimVlaDataQueryDaoServiceFactory.getDaoService();
        Set<Long> main = new HashSet<>();
        Set<Long> flex = new HashSet<>();
        Set<Long> biz = new HashSet<>();
        // The opening rows to move are gathered into the three sets. Only the main set is checked,
        // holding rows 27801 and 27802.
        FahInitBalanceDao.queryInitAcctBookData(27101L, 27201L, main, flex, biz, daoService);
        assertEquals(new HashSet<>(Arrays.asList(27801L, 27802L)), main);
        FahInitBalanceDao.initTableToProductionTable(main, flex, biz, daoService);
        // Org 27101 gets two production rows, with debits summing to 130, and none is flagged
        // deleted.
        assertEquals(Arrays.asList("27101|2|130.0000000000|0"), rows("select forgid, count(*), sum(flocal_debit), max(fdeleted_flag_ck) "
                + "from t_fah_uj_main where fentryid between 27801 and 27899 group by forgid"));
        // The moved opening rows are flagged deleted, while 27803, which was not gathered, is
        // untouched.
        assertEquals(Arrays.asList("27801|1", "27802|1", "27803|0"), rows("select fid, fdeleted_flag_ck from t_fah_uj_init where fid between 27801 and 27899 order by fid"));
        assertEquals(Collections.singletonList("1"), rows("select count(*) from t_fah_dimgrp_flex where fid = 27851"));

        Set<Long> synced = new HashSet<>();
        // The rows to roll back are gathered first, then rebackInitProductionTable restores them.
        FahInitBalanceDao.queryReBackInitAcctBookData(27101L, 27201L, synced);
        FahInitBalanceDao.rebackInitProductionTable(synced);
        // Rollback clears the delete flag on the opening rows and sets it on the production rows
        // that were made from them.
        assertEquals(Arrays.asList("27801|0", "27802|0", "27803|0"), rows("select fid, fdeleted_flag_ck from t_fah_uj_init where fid between 27801 and 27899 order by fid"));
        assertEquals(Arrays.asList("27801|1", "27802|1"), rows("select fentryid, fdeleted_flag_ck from t_fah_uj_main where fentryid between 27801 and 27899 order by fentryid"));
    }

    @Test
    public void anAssistantValueImportedWithoutCheckTakesTheIdFromItsDimensionsGroup() {
        // CH01 is a value of the dimension's group 27621 and of another group 27622
        FahCkRegDimModel channelDim = new FahCkRegDimModel("UJB-CHN", DimCategoryEnum.Acct_Asst_Dim, DataValueTypeEnum.AssistProp, null, null);
        channelDim.setSrcDimId(27612L);
        Map<Object, FieldBaseDataInfo> channels = new HashMap<>();
        channels.put("CH01", new FieldBaseDataInfo("CH01", null, null, channelDim));
        Map<String, List<String>> unknown = new HashMap<>();
        Map<String, List<String>> duplicated = new HashMap<>();
        // There is no book and the last argument is false. The value still resolves, to 27631 from
        // the dimension's own group.
        FahInitBalanceDao.queryBaseData_findIdByNumber(null, channels, unknown, duplicated, false);
        assertEquals(Long.valueOf(27631L), channels.get("CH01").getDataId());
        assertEquals("{}", unknown.toString());
        // CH01 also exists in group 27622 but is not reported as duplicated.
        assertEquals("{}", duplicated.toString());
    }
}
