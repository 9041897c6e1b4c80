/*
 * Turns an auxiliary accounting value into a stored base-data identifier, keyed by its flex field,
 * and keeps the results in two Guava caches whose keys begin with CacheKeyUtil.getAcctId().
 * queryAndCheckAsstData first loads the flex field's definition through cache_asstFlexNumber. It
 * then either returns the value unchanged or queries the base-data entity named in that
 * definition, and stores the answer in the main cache. Each instance owns its caches, so callers
 * must share one instance to share results.
 */
package kd.fi.v2.fah.dao;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.ThreeTuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.db.FahDB;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.fi.ai.util.DapUtil;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.utils.StringUtils;

public class FahAsstCheckCacheService {
    private final static Log logger = LogFactory.getLog(FahAsstCheckCacheService.class);

    private final Cache<String, Object> cache;
    private final Cache<String, ThreeTuple<Boolean, String, Long>> cache_asstFlexNumber;

    public FahAsstCheckCacheService(int maxSize, long timeout_minutes){
        // The caller sets the main cache's size and idle timeout. Flex definitions use a fixed
        // limit of 300 entries that expire after 60 minutes without access.
        cache = CacheBuilder.newBuilder().maximumSize(maxSize).expireAfterAccess(timeout_minutes, TimeUnit.MINUTES).concurrencyLevel(16).build();
        cache_asstFlexNumber = CacheBuilder.newBuilder().maximumSize(300).expireAfterAccess(60, TimeUnit.MINUTES).concurrencyLevel(16).build();
    }

    /**
     * These entity names are compared in lower case. They always resolve to their own id, with no
     * organisation permission filter.
     */
    private final static List<String> fixBaseDataNumber = new ArrayList<>(3);
    static {
        fixBaseDataNumber.add("bd_accountbanks");
        fixBaseDataNumber.add("cas_accountcash");
        fixBaseDataNumber.add("am_accountbank");
    }

    public Object queryAndCheckAsstData(String asstkey, Object value, Long orgId){
        // A blank key, a blank value or a missing org skips every lookup and returns the input
        // unchanged.
        if (StringUtils.isBlank(asstkey) || StringUtils.isBlank(value) || orgId == null) return value;
        // Example: asstkey "f1", value 1001 and orgId 7 give "f1_1001_7", which is stored under
        // the account id followed by that text.
        String cacheKey = asstkey+"_"+value+"_"+orgId;
        if(get(cacheKey) == null){
            ThreeTuple<Boolean, String, Long> asstFlexNumber = getAsstFlexNumber(asstkey);
            Object result = null;
            if(asstFlexNumber != null && asstFlexNumber.item1){
                // 核算项目来自基础资料，才查询
                result = queryBaseDataValue(value, orgId, asstFlexNumber.item2, asstFlexNumber.item3);
            }else{
                // 核算项目来自手工输入的，直接原封不动返回
                result = value;
            }
            // put ignores null, so a value with no matching record is queried again on every call.
            put(cacheKey, result);
            return result;
        }else {
            return get(cacheKey);
        }
    }

    private ThreeTuple<Boolean, String, Long> getAsstFlexNumber(String asstkey) {
        try {
            // The loader runs only on a cache miss. The key combines the account id and the flex
            // field, so the same field in different accounts is loaded separately.
            return cache_asstFlexNumber.get(CacheKeyUtil.getAcctId()+asstkey, ()-> queryAsstFlexNumber(asstkey));
        } catch (ExecutionException e) {
            // A failed load is logged and treated as an undefined field, so the caller returns the
            // value unchanged.
            logger.info(ExceptionUtils.getExceptionStackTraceMessage(e));
            return null;
        } catch (CacheLoader.InvalidCacheLoadException e) {
            // No definition row exists, so the field is treated as undefined.
            return null;
        }
    }

    public void put(String key, Object value){
        if(value == null) return;
        this.cache.put(CacheKeyUtil.getAcctId()+key, value);
    }

    public Object get(String key){
        return this.cache.getIfPresent(CacheKeyUtil.getAcctId()+key);
    }

    private static Object queryBaseDataValue(Object srcValue, Long orgId, String baseEntityName, Long asstTypeId) {
        if (srcValue == null || orgId == null || StringUtils.isBlank(baseEntityName)){
            return null;
        }
        // A value that is not numeric cannot be an id, so it is returned without a query.
        if (!DapUtil.isNumeric(srcValue.toString())){
            return srcValue;
        }
        QFilter filter = new QFilter("id", "=", ObjectConverterFactory.getLong(srcValue));
        // The condition short-circuits, so the fixed entities never trigger a metadata lookup.
        // That lookup and the permission filter are both memoised in ThreadCache by entity name,
        // and the filter also by org.
        String getValueKey = "masterid";
        // 固定资料及主数据类型为0的基础资料直接取id，其余按组织权限过滤后取masterid
        if (fixBaseDataNumber.contains(baseEntityName.toLowerCase(Locale.ROOT)) ||
                (Boolean)ThreadCache.get("fah_query_basedataentity_masteridtype_" + baseEntityName,
                        ()->((BasedataEntityType) EntityMetadataCache.getDataEntityType(baseEntityName)).getMasteridType() == 0)){
            getValueKey = "id";
        }else{
            // Other entities are limited to records the organisation may use and return masterid,
            // so an id outside that scope gives null.
            filter.and((QFilter) ThreadCache.get("fah_query_basedataentity_orgpermission_" + baseEntityName + orgId,
                    ()->BaseDataServiceHelper.getBaseDataFilter(baseEntityName, orgId)));
            if("bos_assistantdata_detail".equalsIgnoreCase(baseEntityName)){
                filter.and(new QFilter("group.id", "=", asstTypeId));
            }

        }
        return queryOneAndGetOneData(baseEntityName, filter.toArray(), getValueKey);
    }

    private static Object queryOneAndGetOneData(String baseEntityName, QFilter[] filters, String getValueKey) {
        DynamicObject queryOne = QueryServiceHelper.queryOne(baseEntityName, getValueKey, filters);
        // At most one record is read; if none matches, the result is null.
        return queryOne == null ? null : queryOne.get(getValueKey);
    }

    private static ThreeTuple<Boolean, String, Long> queryAsstFlexNumber(String asstkey) {
        if (StringUtils.isBlank(asstkey)) {
            return null;
        }
        String querySql = "select fid,fvaluetype,fvaluesource,fassistanttype from t_bas_flex_property where fflexfield  = ?";
        ThreeTuple<Boolean, String, Long> result = null;
        try (DataSet queryDataSet = FahDB.queryDataSet("kd.fi.v2.fah.dao.FahAsstCheckDaoService", DBRoute.of("sys"), querySql, new Object[]{asstkey})) {
            // Only the first row is used, and no row leaves null. item1 is false when fvaluetype
            // is "3", item2 names the source entity, and item3 is the assistant type id used as
            // the group filter.
            if(queryDataSet.hasNext()) {
                Row row = queryDataSet.next();
                // fvaluetype = 3补录
                result = new ThreeTuple<>(!"3".equalsIgnoreCase(row.getString("fvaluetype")), row.getString("fvaluesource"), row.getLong("fassistanttype"));
            }
        }
        return result;
    }
}
