/*
 * Cache of external data model configurations: loads a model version by id from the database once
 * and keeps it in the current thread's cache; a missing model reads as null.
 */
package kd.fi.v2.fah.cache.cacheservice;

import kd.bos.cache.ThreadCache;
import kd.fi.v2.fah.dao.datamodel.DataModelDaoImpl;
import kd.fi.v2.fah.models.modeling.base.BaseModelCollection;

/**
 * 外部数据模型配置的缓存: 按模型版本id从库中读出(DataModelDaoImpl), 在当前线程的缓存中保留
 */
public class DataModelCfgCacheService {

    private static final String KEY_PREFIX = DataModelCfgCacheService.class.getName() + "#";

    DataModelCfgCacheService() {
    }

    /**
     * 模型配置(DataModelCfg); pk 为模型版本id(数值或其文本), 不存在时返回 null
     */
    public BaseModelCollection<?, ?> loadFromCache(Object pk) {
        Long id = Long.valueOf(pk.toString().trim());
        return ThreadCache.get(KEY_PREFIX + id, () -> DataModelDaoImpl.loadFromDBById(id).getKey());
    }
}
