/*
 * Query data source for event bills generated from data models: bill and entry data are queried
 * through the ORM, filtered by bill keys and, for a real entry, entry keys. A bill query without
 * any filter or selector is refused with an IllegalArgumentException.
 */
package kd.fi.v2.fah.datasource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 事件单据(实体标识以 fah_e_ 开头, 由数据模型生成)的查询数据源: 按单据主键和单据体主键过滤后经 ORM 查询
 */
public class FahEventQueryDataSource implements IQueryDataSource {

    /**
     * The class name serves as the algo key passed to every queryDataSet call of this data source.
     */
    private static final String ALGO_KEY = FahEventQueryDataSource.class.getName();

    private final String sourceEntityName;

    public FahEventQueryDataSource(String sourceEntityName) {
        // A blank entity name is rejected here, so later methods can use sourceEntityName without
        // null checks, as in the equals call of the entry query.
        if (StringUtils.isBlank(sourceEntityName)) {
            throw new IllegalArgumentException("Event Query Source Entity Name cannot be null!");
        }
        this.sourceEntityName = sourceEntityName;
    }

    @Override
    public DataSet queryBillDataInfo(Collection pkIds, QFilter filter, String selector, String orderBy, int top) {
        // Unlike the entry query, a blank selector here is an error rather than a null result.
        if (StringUtils.isBlank(selector)) {
            throw new IllegalArgumentException(String.format("Event Entity [%s] Query Select field cannot be null!", sourceEntityName));
        }
        List<QFilter> filters = new ArrayList<>(2);
        // A null key filter is simply left out, and the caller's filter, when given, is added next
        // to it.
        QFilter pkFilter = buildPKFilter(pkIds);
        if (pkFilter != null) {
            filters.add(pkFilter);
        }
        if (filter != null) {
            filters.add(filter);
        }
        // With neither a key filter nor a caller filter the query would read the whole entity, so
        // it throws instead.
        if (filters.isEmpty()) {
            throw new IllegalArgumentException(String.format("Cannot query without filter conditions!: Entity=%s, Selector=%s",
                    sourceEntityName, selector));
        }
        // orderBy and top are passed through unchanged to the ORM query.
        return QueryServiceHelper.queryDataSet(ALGO_KEY, sourceEntityName, selector, filters.toArray(new QFilter[0]), orderBy, top);
    }

    /**
     * 单据体为空或为单据头时只按单据主键过滤
     */
    @Override
    public DataSet queryEntryDataFromSelector(Collection pkIds, String entryEntity, Collection entryIds, String selector,
                                              String orderBy, int top) {
        // Here a blank selector, or further down an empty filter list, yields null rather than an
        // exception, so callers must handle a null DataSet.
        if (StringUtils.isBlank(selector)) {
            return null;
        }
        List<QFilter> filters = new ArrayList<>(2);
        QFilter pkFilter = buildPKFilter(pkIds);
        if (pkFilter != null) {
            filters.add(pkFilter);
        }
        // The entry key filter is only added for a named entry other than the bill header itself;
        // for the header, entryIds are ignored.
        if (StringUtils.isNotBlank(entryEntity) && !sourceEntityName.equals(entryEntity)) {
            QFilter entryFilter = buildEntryPKFilter(entryEntity, entryIds);
            if (entryFilter != null) {
                filters.add(entryFilter);
            }
        }
        if (filters.isEmpty()) {
            return null;
        }
        return QueryServiceHelper.queryDataSet(ALGO_KEY, sourceEntityName, selector, filters.toArray(new QFilter[0]), orderBy, top);
    }

    @Override
    public String getSourceEntityName() {
        return sourceEntityName;
    }
}
