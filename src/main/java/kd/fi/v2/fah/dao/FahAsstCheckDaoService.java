/*
 * Resolves auxiliary accounting values to base-data identifiers for the whole process through one
 * lazily created instance. Every caller therefore shares a 5000-entry result cache and a 300-entry
 * flex-definition cache. queryAndCheckAsstData reads the flex field definition from
 * t_bas_flex_property, then either passes the value through or queries the named base-data entity
 * under organisation permissions. It caches each non-null answer under a key that begins with
 * CacheKeyUtil.getAcctId().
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

public class FahAsstCheckDaoService {
    private final static Log logger = LogFactory.getLog(FahAsstCheckDaoService.class);

    private final Cache<String, Object> cache;
    private final Cache<String, ThreeTuple<Boolean, String, Long>> cache_asstFlexNumber;


    private FahAsstCheckDaoService(){
        // Results expire 10 minutes after their last access and flex definitions 30 minutes after
        // theirs. Beyond these limits the least used entries are evicted.
        cache = CacheBuilder.newBuilder().maximumSize(5000).expireAfterAccess(10, TimeUnit.MINUTES).concurrencyLevel(16).build();
        cache_asstFlexNumber = CacheBuilder.newBuilder().maximumSize(300).expireAfterAccess(30, TimeUnit.MINUTES).concurrencyLevel(16).build();
    }

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     * Without it, another thread could see the reference before the constructor finishes.
     */
    private volatile static FahAsstCheckDaoService instance = null;
    public static FahAsstCheckDaoService getInstance() {
        if (instance == null) {
            synchronized (FahAsstCheckDaoService.class) {
                if (instance == null) {
                    instance = new FahAsstCheckDaoService();
                }
            }
        }
        return instance;
    }

    /**
     * These names are matched after lower-casing and always resolve to their own id, with no
     * permission filter.
     */
    private final static List<String> fixBaseDataNumber = new ArrayList<>(3);
    static {
        fixBaseDataNumber.add("bd_accountbanks");
        fixBaseDataNumber.add("cas_accountcash");
        fixBaseDataNumber.add("am_accountbank");
    }

    public Object queryAndCheckAsstData(String asstkey, Object value, Long orgId){
        // If the key, the value or the org is missing, nothing is looked up and the input comes
        // back as it was.
        if (StringUtils.isBlank(asstkey) || StringUtils.isBlank(value) || orgId == null){
            return value;
        }
        // Example: asstkey "f1", value 1001 and orgId 7 give "f1_1001_7", stored with the account
        // id in front.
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
            // Null results are never stored, so unmatched values are queried again on each call.
            put(cacheKey, result);
            return result;
        }else {
            return get(cacheKey);
        }
    }

    private ThreeTuple<Boolean, String, Long> getAsstFlexNumber(String asstkey) {
        try {
            // The account id is part of the key, so the same flex field in different accounts has
            // its own definition entry. The loader runs only on a miss.
            return cache_asstFlexNumber.get(CacheKeyUtil.getAcctId()+ asstkey, ()-> queryAsstFlexNumber(asstkey));
        } catch (ExecutionException | CacheLoader.InvalidCacheLoadException e) {
            // A load failure is logged, and the null result makes the caller pass the value
            // through unchanged.
            logger.info(ExceptionUtils.getExceptionStackTraceMessage(e));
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
        // Only numeric values are treated as ids; any other text is returned without a query.
        if (!DapUtil.isNumeric(srcValue.toString())){
            return srcValue;
        }
        QFilter filter = new QFilter("id", "=", ObjectConverterFactory.getLong(srcValue));
        // The condition short-circuits, so the metadata lookup of master id type runs only for
        // entities outside the fixed list. Its result and the permission filter are both memoised
        // in ThreadCache, by entity name and by entity plus org.
        String getValueKey = "masterid";
        // 固定资料及主数据类型为0的基础资料直接取id，其余按组织权限过滤后取masterid
        if (fixBaseDataNumber.contains(baseEntityName.toLowerCase(Locale.ROOT)) ||
                (Boolean)ThreadCache.get("fah_query_basedataentity_masteridtype_" + baseEntityName,
                        ()->((BasedataEntityType) EntityMetadataCache.getDataEntityType(baseEntityName)).getMasteridType() == 0)){
            getValueKey = "id";
        }else{
            // The organisation permission filter can exclude the id, and in that case the query
            // returns null.
            filter.and((QFilter) ThreadCache.get("fah_query_basedataentity_orgpermission_" + baseEntityName + orgId,
                    ()->BaseDataServiceHelper.getBaseDataFilter(baseEntityName, orgId)));
            if("bos_assistantdata_detail".equalsIgnoreCase(baseEntityName)){
                // Assistant data details must also belong to the group taken from fassistanttype.
                filter.and(new QFilter("group.id", "=", asstTypeId));
            }

        }
        return queryOneAndGetOneData(baseEntityName, filter.toArray(), getValueKey);
    }

    private static Object queryOneAndGetOneData(String baseEntityName, QFilter[] filters, String getValueKey) {
        DynamicObject queryOne = QueryServiceHelper.queryOne(baseEntityName, getValueKey, filters);
        // queryOne gives at most one record; with no match, the result is null.
        return queryOne == null ? null : queryOne.get(getValueKey);
    }

    private static ThreeTuple<Boolean, String, Long> queryAsstFlexNumber(String asstkey) {
        if (StringUtils.isBlank(asstkey)) {
            return null;
        }
        String querySql = "select fid,fvaluetype,fvaluesource,fassistanttype from t_bas_flex_property where fflexfield  = ?";
        ThreeTuple<Boolean, String, Long> result = null;
        try (DataSet queryDataSet = FahDB.queryDataSet("kd.fi.v2.fah.dao.FahAsstCheckDaoService", DBRoute.of("sys"), querySql, new Object[]{asstkey})) {
            // Only the first matching row is read. item1 is false when fvaluetype is "3", item2 is
            // the entity name queried later, and item3 is the group id. No row leaves null.
            if(queryDataSet.hasNext()) {
                Row row = queryDataSet.next();
                // fvaluetype = 3补录
                result = new ThreeTuple<>(!"3".equalsIgnoreCase(row.getString("fvaluetype")), row.getString("fvaluesource"), row.getLong("fassistanttype"));
            }
        }
        return result;
    }

}
