/*
 * Cache service for common finance base data: the open periods of org and book type pairs, and
 * account books by id. Pairs without open periods and missing books are left out of the results.
 */
package kd.fi.v2.fah.cache.fi;

import java.util.Map;
import java.util.Set;

import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.models.xla.XLAAccountBook;

/**
 * 财务通用基础资料缓存服务: 账簿及其开放期间
 */
public interface IFiCommonBasePropCacheService {

    /**
     * 组织+账簿类型下的开放期间; 没有开放期间的组织+账簿类型不在结果中
     *
     * @param orgAndBookTypes 组织ID与账簿类型ID组合
     * @return 组织ID与账簿类型ID组合 -> 开放期间ID
     */
    Map<PairTuple<Long, Long>, Set<Long>> getOpenPeriods(Set<PairTuple<Long, Long>> orgAndBookTypes);

    /**
     * 按账簿ID取账簿; 不存在的账簿不在结果中
     */
    Map<Long, XLAAccountBook> getAccountBooks(Set<Long> accountBookIds);
}
