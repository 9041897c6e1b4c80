/*
 * Cache of accounting rule configurations: loads a rule by id from the database once and keeps it
 * in the current thread's cache; a missing rule reads as null.
 */
package kd.fi.v2.fah.cache.cacheservice;

import kd.bos.cache.ThreadCache;
import kd.fi.v2.fah.dao.event.FahAcctRuleDaoImpl;
import kd.fi.v2.fah.models.event.acctrule.AcctRuleCfg;

/**
 * 核算规则配置的缓存: 按核算规则id从库中读出(FahAcctRuleDaoImpl), 在当前线程的缓存中保留
 */
public class AcctRuleCfgCacheService {

    private static final String KEY_PREFIX = AcctRuleCfgCacheService.class.getName() + "#";

    AcctRuleCfgCacheService() {
    }

    /**
     * 核算规则配置; pk 为核算规则id(数值或其文本), 不存在时返回 null
     */
    public AcctRuleCfg loadFromCache(Object pk) {
        Long id = Long.valueOf(pk.toString().trim());
        return ThreadCache.get(KEY_PREFIX + id, () -> FahAcctRuleDaoImpl.loadFromDBById(id));
    }
}
