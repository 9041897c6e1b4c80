/*
 * Single-tenant cache of account books and their open periods. A book's current period is taken as
 * its only open period, and books without a start period count as missing. Results are loaded
 * once per key in batches and kept for the life of the instance.
 */
package kd.fi.v2.fah.cache.fi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.dao.FahGenerateXLADataDao;
import kd.fi.v2.fah.models.xla.XLAAccountBook;

/**
 * 单租户下的财务通用基础资料缓存服务: account books and their open periods, read once per request
 * and kept for its sub tasks.
 */
public class SingleTenantFiCommonBasePropCacheService implements IFiCommonBasePropCacheService {

    /**
     * 组织+账簿类型 -> 开放期间; 已查过但没有开放期间的组合记为空集合
     */
    private final Map<PairTuple<Long, Long>, Set<Long>> openPeriodCache = new ConcurrentHashMap<>(16);

    /**
     * 账簿ID -> 账簿
     */
    private final Map<Long, XLAAccountBook> accountBookCache = new ConcurrentHashMap<>(16);

    public SingleTenantFiCommonBasePropCacheService() {
    }

    /**
     * 账簿的当前期间即其开放期间; 没有账簿或账簿没有当前期间(期间已全部关闭)时, 该组合没有开放期间
     */
    @Override
    public Map<PairTuple<Long, Long>, Set<Long>> getOpenPeriods(Set<PairTuple<Long, Long>> orgAndBookTypes) {
        // Only pairs never looked up by this instance are loaded. Pairs cached with an empty set
        // count as looked up and are not queried again.
        List<PairTuple<Long, Long>> needLoad = new ArrayList<>(orgAndBookTypes.size());
        for (PairTuple<Long, Long> key : orgAndBookTypes) {
            if (!openPeriodCache.containsKey(key)) {
                needLoad.add(key);
            }
        }
        if (!needLoad.isEmpty()) {
            // All missing pairs are read in one batch; the result is keyed by the same pair
            // objects used in the lookup below.
            Map<PairTuple<Long, Long>, XLAAccountBook> books = FahGenerateXLADataDao.batchGetAcctBooks(needLoad);
            for (PairTuple<Long, Long> key : needLoad) {
                XLAAccountBook book = books.get(key);
                Long currPeriodId = book == null ? null : book.getCurrPeriodId();
                // A missing book, or a current period that is null or 0, caches an empty set.
                // Otherwise the only open period is the current period.
                openPeriodCache.put(key, currPeriodId == null || currPeriodId == 0L
                        ? Collections.emptySet() : Collections.singleton(currPeriodId));
            }
        }
        // Pairs whose cached set is empty are left out. The returned sets are the cached ones.
        Map<PairTuple<Long, Long>, Set<Long>> result = new HashMap<>(orgAndBookTypes.size());
        for (PairTuple<Long, Long> key : orgAndBookTypes) {
            Set<Long> periods = openPeriodCache.get(key);
            if (periods != null && !periods.isEmpty()) {
                result.put(key, periods);
            }
        }
        return result;
    }

    /**
     * 账簿的启用日期取启用期间的开始日期; 没有启用期间的账簿视为不存在
     */
    @Override
    public Map<Long, XLAAccountBook> getAccountBooks(Set<Long> accountBookIds) {
        // Null ids are neither loaded nor returned, and ids already cached are not queried again.
        List<Long> needLoad = new ArrayList<>(accountBookIds.size());
        for (Long bookId : accountBookIds) {
            if (bookId != null && !accountBookCache.containsKey(bookId)) {
                needLoad.add(bookId);
            }
        }
        if (!needLoad.isEmpty()) {
            // One query reads every missing id, and try-with-resources closes the DataSet even
            // when reading a row fails.
            try (DataSet dataSet = QueryServiceHelper.queryDataSet(SingleTenantFiCommonBasePropCacheService.class.getName(),
                    "gl_accountbook",
                    "id,org.id,basecurrency.id,bookstype.id,accounttable.id,periodtype.id,exratetable.id,curperiod.id,startperiod.begindate",
                    new QFilter[]{new QFilter("id", "in", needLoad)}, null)) {
                for (Row row : dataSet) {
                    Date beginDate = row.getDate("startperiod.begindate");
                    // Books without a start period begin date are not cached. They are left out of
                    // the result and will be queried again on the next call that asks for them.
                    if (beginDate == null) {
                        continue;
                    }
                    XLAAccountBook book = new XLAAccountBook(row.getLong("id"), row.getLong("org.id"),
                            row.getLong("basecurrency.id"), row.getLong("bookstype.id"), row.getLong("accounttable.id"),
                            row.getLong("periodtype.id"), row.getLong("exratetable.id"), row.getLong("curperiod.id"));
                    // The begin date is set apart from the constructor arguments, and the book is
                    // cached under its own id.
                    book.setBeginDate(beginDate);
                    accountBookCache.put(book.getId(), book);
                }
            }
        }
        // Only ids found in the cache are returned, so unknown ids and books without a start
        // period are simply absent.
        Map<Long, XLAAccountBook> result = new HashMap<>(accountBookIds.size());
        for (Long bookId : accountBookIds) {
            XLAAccountBook book = bookId == null ? null : accountBookCache.get(bookId);
            if (book != null) {
                result.put(bookId, book);
            }
        }
        return result;
    }
}
