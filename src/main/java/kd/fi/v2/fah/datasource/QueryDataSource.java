/*
 * Reads bill data for an ordinary entity through QueryServiceHelper. It combines a primary-key
 * "in" filter with any filter the caller passes. The entity name is fixed at construction and
 * reused by the inherited metadata methods to find key names.
 */
package kd.fi.v2.fah.datasource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.v2.fah.annotation.NotNull;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 实体查询数据源
 */
@Deprecated
public class QueryDataSource implements IQueryDataSource {
    private final String sourceEntityName;
    
    /**
     * A blank name fails at construction, so every later query has an entity name to work with.
     */
    public QueryDataSource(String sourceEntityName) {
        this.sourceEntityName = sourceEntityName;
        if (StringUtils.isBlank(sourceEntityName)) {
            throw new IllegalArgumentException("Entity Query Source Entity Name cannot be null!");
        }
    }
    
    
    @Override
    public DataSet queryBillDataInfo(Collection pkIds, QFilter srcFilter, @NotNull String selector, String orderBy, int top) {
        if (StringUtils.isBlank(selector)) {
            throw new IllegalArgumentException(String.format("Entity [%s] Query Select field cannot be null!", sourceEntityName));
        }
        // At least one condition is required. An empty or null id list with no filter throws
        // instead of querying the whole entity.
        if ((pkIds == null || pkIds.isEmpty()) && srcFilter == null) {
            throw new IllegalArgumentException(String.format("Cannot query without filter conditions!: Entity=%s, PK=%s, Selector=%s, OrderBy=%s", sourceEntityName, pkIds, selector, orderBy));
        }
        
        // Both conditions go into one array and apply together. For example, ids {1, 2} plus a
        // status filter give pk in (1, 2) and the status condition.
        List<QFilter> queryFilters = new ArrayList<>(2);
        QFilter filterBuf = buildPKFilter(pkIds);
        if (filterBuf != null) {
            queryFilters.add(filterBuf);
        }
        if (srcFilter != null) {
            queryFilters.add(srcFilter);
        }
        
        return QueryServiceHelper.queryDataSet("kd.fi.v2.fah.datasource.QueryDataSource.queryBillDataInfo", sourceEntityName, selector, queryFilters.toArray(new QFilter[0]), orderBy, top);
    }
    
    
    @Override
    public DataSet queryEntryDataFromSelector(@NotNull Collection pkIds, @NotNull String entryEntity, @NotNull Collection entryIds, @NotNull String selector, String orderBy, int top) {
        // Empty bill ids or a blank selector return null instead of a DataSet, so callers must
        // check for null.
        if (pkIds.isEmpty() || StringUtils.isBlank(selector) || StringUtils.isBlank(sourceEntityName)) return null;
        QFilter pkFilter = buildPKFilter(pkIds);
        // When entryEntity is null, this becomes a second filter on bill keys rather than on entry
        // keys.
        QFilter entryFilter = buildEntryPKFilter(entryEntity, entryIds);
        return QueryServiceHelper.queryDataSet("kd.fi.v2.fah.datasource.QueryDataSource", sourceEntityName, selector, new QFilter[]{pkFilter, entryFilter}, orderBy, top);
    }
    
    
    @Override
    public String getSourceEntityName() {
        return sourceEntityName;
    }
}
