/*
 * Reads bill data through a custom plugin registered for a bill type. It translates the generic
 * query calls into a QuerySourceBillParam that the plugin executes. The main entity type comes
 * from the plugin, or is built from all entity types it supports, and is cached on the instance.
 * Key names, entry keys and filter paths all resolve against that cached type. Each query first
 * builds per-entity select parameters from the selector, then attaches key and caller filters to
 * the entity each belongs to.
 */
package kd.fi.v2.fah.datasource;

import java.util.Collection;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.ext.fi.ai.v2.fah.datasource.common.IFahCustomXLADataSource;
import kd.bos.ext.fi.ai.v2.fah.datasource.common.models.QuerySourceBillParam;
import kd.bos.ext.fi.ai.v2.fah.datasource.common.models.SingleEntityQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.FahEntityMetadataCache;
import kd.fi.v2.fah.ext.datasource.builder.XLADataSourceQueryParamBuilder;
import kd.fi.v2.fah.meta.FieldPathInfo;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.v2.fah.utils.meta.FahEntityMetaHelper;

/**
 * 调用注册的自定义插件获取数据
 */
public class QueryXLAPluginDataSource implements IQueryDataSource {
    //fah注册的单据类型
    protected final String registeredBillType;
    //fah客户注册实现的插件
    protected final IFahCustomXLADataSource dataSource;
    //fah客户注册实现的参数
    protected final Map<String, String> pluginRegisterParam;
    //缓存MainEntity，由buildMainEntityType初始化
    protected MainEntityType _cache_mainEntityType;

    public QueryXLAPluginDataSource(String registeredBillType, IFahCustomXLADataSource dataSource,
                                    Map<String, String> pluginRegisterParam) {
        this.registeredBillType = registeredBillType;
        this.dataSource = dataSource;
        this.pluginRegisterParam = pluginRegisterParam;
    }

    /**
     * The plugin's own registered type is tried first. If it returns null, a type is assembled
     * from every entity type the plugin supports. Once set, the field is never rebuilt, so all
     * later calls share the same type.
     */
    protected MainEntityType buildMainEntityType() {
        if (_cache_mainEntityType == null) {
            _cache_mainEntityType = this.dataSource.getRegisterEntityType(this.registeredBillType, this.pluginRegisterParam);//自定义
        }
        if (_cache_mainEntityType == null) {//使用内置
            _cache_mainEntityType = FahEntityMetadataCache.buildMainEntityType(
                    this.dataSource.getAllSupportEntityTypes(this.registeredBillType, this.pluginRegisterParam));
        }
        return _cache_mainEntityType;
    }

    @Override
    public DataSet queryEntryDataFromSelector(Collection pkIds, String entryEntity, Collection entryIds, String selector, String orderBy, int top) {
        // pkIds must be non-null. Empty ids, a blank selector or a blank bill type return null
        // instead of a DataSet.
        if (pkIds.isEmpty() || StringUtils.isBlank(selector) || StringUtils.isBlank(registeredBillType))
            return null;
        QuerySourceBillParam queryParam = new QuerySourceBillParam(registeredBillType, pkIds);//封装
        if (StringUtils.isNotEmpty(orderBy)) {
            // Order fields are split on commas only. For example, "billno,date desc" becomes
            // "billno" and "date desc".
            queryParam.setOrderBys(orderBy.split(","));
        }

        // This must run before the builder receives the cache, because the field stays null until
        // first built.
        buildMainEntityType();//缓存
        XLADataSourceQueryParamBuilder builder = new XLADataSourceQueryParamBuilder();
        builder.set_mainEntityType_cache(_cache_mainEntityType);//添加缓存
        // The builder turns selector paths into query parameters grouped by entity name.
        builder.addSelectFields(selector);
        QuerySourceBillParam billParam = builder.build();//生成字段

        // The parameters built from the selector are merged into the request keyed by entity name,
        // so each entity appears once.
        queryParam.getEntityQueryParams().putAll(billParam.getEntityQueryParams());//添加字段
        QFilter qFilter = buildEntryPKFilter(entryEntity, entryIds);
        if (null != qFilter) {
            // If the selector produced no parameter for entryEntity, the entry-key filter is
            // attached to the main entity's parameter instead.
            if(queryParam.getEntityQueryParams().get(entryEntity) == null){
                ((SingleEntityQueryParam) queryParam.getEntityQueryParams().get(_cache_mainEntityType.getName())).addFilter(qFilter);
            }else{
                ((SingleEntityQueryParam) queryParam.getEntityQueryParams().get(entryEntity)).addFilter(qFilter);
            }
        }
        // The bill-key filter always goes on the main entity's parameter. The map must therefore
        // hold an entry under the cached type's name when ids are given.
        qFilter = buildPKFilter(pkIds);
        if (null != qFilter) {
            ((SingleEntityQueryParam) queryParam.getEntityQueryParams().get(_cache_mainEntityType.getName())).addFilter(qFilter);
        }
        DataSet result = dataSource.queryBillData(queryParam);
        return (result != null && top > 0) ? result.limit(0, top) : result;
    }

    @Override
    public DataSet queryBillDataInfo(Collection pkIds, QFilter filter, String selector, String orderBy, int top) {
        if (StringUtils.isBlank(selector)) {
            throw new IllegalArgumentException(String.format("Entity [%s] Query Select field cannot be null!", registeredBillType));
        }
        // As in the plain entity source, at least an id list or a filter must be present.
        if ((pkIds == null || pkIds.isEmpty())
                && filter == null) {
            throw new IllegalArgumentException(String.format("Cannot query without filter conditions!: Entity=%s, PK=%s, Selector=%s, OrderBy=%s", registeredBillType, pkIds, selector, orderBy));
        }
        // This is built before the builder and before any key lookup, since both read the cached
        // type.
        buildMainEntityType();//缓存

        QuerySourceBillParam queryParam = new QuerySourceBillParam(registeredBillType, pkIds);//封装
        if (StringUtils.isNotEmpty(orderBy)) {
            queryParam.setOrderBys(orderBy.split(","));
        }

        XLADataSourceQueryParamBuilder builder = new XLADataSourceQueryParamBuilder();
        builder.set_mainEntityType_cache(_cache_mainEntityType);//添加缓存
        builder.addSelectFields(selector);
        QuerySourceBillParam billParam = builder.build();//生成字段

        queryParam.getEntityQueryParams().putAll(billParam.getEntityQueryParams());//添加字段
        // The filter's property path is parsed against the cached type to find the entity it
        // belongs to. The filter is added to that entity's parameter, so a condition on an entry
        // field lands on that entry's query.
        if (filter != null) {
            String property = filter.getProperty();
            FieldPathInfo pathInfo = FahEntityMetaHelper.parseEntityFieldPath(_cache_mainEntityType, property);
            ((SingleEntityQueryParam) queryParam.getEntityQueryParams().get(pathInfo.getMainEntityType())).addFilter(filter);
        }
        QFilter qFilter = buildPKFilter(pkIds);
        if (null != qFilter) {
            ((SingleEntityQueryParam) queryParam.getEntityQueryParams().get(_cache_mainEntityType.getName())).addFilter(qFilter);
        }
        DataSet result = dataSource.queryBillData(queryParam);
        return (result != null && top > 0) ? result.limit(0, top) : result;
    }

    @Override
    public String getSourceEntityName() {
        return registeredBillType;
    }

    @Override
    public MainEntityType getValidEntityType() {
        return this.buildMainEntityType();
    }

    @Override
    public String getMainEntityPK() {
        final String entityNum = getSourceEntityName();
        MainEntityType mainEntityType = getValidEntityType();

        if (mainEntityType.getPrimaryKey() == null) {
            throw new IllegalArgumentException(String.format("Source MainEntity [%s] PK not exists!", entityNum));
        }
        return mainEntityType.getPrimaryKey().getName();
    }

    @Override
    public String getEntryEntityPK(String entryNumber) {
        final String entityNum = getSourceEntityName();
        MainEntityType mainEntityType = getValidEntityType();

        EntityType entryType = mainEntityType.getAllEntities().get(entryNumber);
        if (entryType == null || entryType.getPrimaryKey() == null) {
            throw new IllegalArgumentException(String.format("Retrieve [%s] Source Entry [%s] PK Failed!", entityNum, entryNumber));
        }
        // A third case is added here: an entity that is neither a sub-entry nor an entry yields
        // just its key name, with no path prefix.
        if (entryType instanceof SubEntryType) {
            return entryType.getParent().getName() + '.' + entryNumber + '.' + entryType.getPrimaryKey().getName();
        } else if (entryType instanceof EntryType) {
            return entryNumber + '.' + entryType.getPrimaryKey().getName();
        }else{
            return entryType.getPrimaryKey().getName();
        }
    }

    @Override
    public QFilter buildPKFilter(Collection<Object> pkIds) {
        return (pkIds == null || pkIds.isEmpty()) ? null : new QFilter(getMainEntityPK(), "in", pkIds);
    }

    @Override
    public QFilter buildEntryPKFilter(String entryNumber, Collection<Object> pkIds) {
        if (entryNumber == null) {
            return buildPKFilter(pkIds);
        } else {
            return (pkIds == null || pkIds.isEmpty()) ? null : new QFilter(getEntryEntityPK(entryNumber), "in", pkIds);
        }
    }

    public String getRegisteredBillType() {
        return registeredBillType;
    }

    public IFahCustomXLADataSource getDataSource() {
        return dataSource;
    }

    public Map<String, String> getPluginRegisterParam() {
        return pluginRegisterParam;
    }
}
