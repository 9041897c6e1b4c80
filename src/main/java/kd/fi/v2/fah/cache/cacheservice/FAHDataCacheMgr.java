/*
 * Entry point to the configuration data caches, holding one cache service per kind of
 * configuration behind a single shared instance.
 */
package kd.fi.v2.fah.cache.cacheservice;

/**
 * 会计平台配置数据缓存的入口, 持有各类配置的缓存服务
 */
public class FAHDataCacheMgr {

    public static final FAHDataCacheMgr instance = new FAHDataCacheMgr();

    private final AcctRuleCfgCacheService acctRuleCfgCacheService = new AcctRuleCfgCacheService();

    private final DataModelCfgCacheService dataModelCfgCacheService = new DataModelCfgCacheService();

    private FAHDataCacheMgr() {
    }

    public AcctRuleCfgCacheService getAcctRuleCfgCacheService() {
        return acctRuleCfgCacheService;
    }

    public DataModelCfgCacheService getDataModelCfgCacheService() {
        return dataModelCfgCacheService;
    }
}
