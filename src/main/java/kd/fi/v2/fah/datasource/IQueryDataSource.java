/*
 * Defines how source bill data is read. An implementation supplies a bill query, an entry query
 * and the entity name, and the default methods build on these. Metadata is looked up by that name
 * and checked for existence and a primary key. The key is then turned into "in" filters on the
 * main or entry key. The queryDataFromSelector overloads route either a PK list or a ready filter
 * into queryBillDataInfo.
 */
package kd.fi.v2.fah.datasource;

import java.util.Collection;

import kd.bos.algo.DataSet;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.orm.query.QFilter;

public interface IQueryDataSource {
    /**
     * 数据查询
     *
     * @param pkIds    PK列表
     * @param filter   过滤条件, 不支持的子查询 <I>{field}.{property}</I> 过滤
     * @param selector 查询字段，格式<I>{field}.{property}</I>, 可支持子查询字段
     * @param top      数据量
     * @return 单据数据信息
     */
    DataSet queryBillDataInfo(Collection pkIds, QFilter filter, String selector, String orderBy, int top);

    /**
     * 数据查询
     *
     * @param pkIds    PK列表
     * @param selector 查询字段，格式<I>{field}.{property}</I>, 可支持子查询字段
     * @param top      数据量
     * @return 单据数据信息
     */
    default DataSet queryDataFromSelector(Collection pkIds, String selector, String orderBy, int top) {
        // The PK list goes in twice, raw and as a filter built from it. A null or empty list gives
        // a null filter.
        return queryBillDataInfo(pkIds, buildPKFilter(pkIds), selector, orderBy, top);
    }
    
    /**
     * 数据查询
     *
     * @param filter    过滤条件
     * @param selector 查询字段，格式<I>{field}.{property}</I>, 可支持子查询字段
     * @param top      数据量
     * @return 单据数据信息
     */
    default DataSet queryDataFromSelector(QFilter filter, String selector, String orderBy, int top) {
        // No PK list is passed, so the given filter alone must narrow the query.
        return queryBillDataInfo(null, filter, selector, orderBy, top);
    }
    
    /**
     * 分录数据查询
     *
     * @param pkIds          主表PK列表
     * @param entryEntity    分录实体号
     * @param entryIds       分录PK列表
     * @param selector       查询字段, 格式, 不支持子查询 <I>{field}.{property}</I>
     * @param orderBy        排序
     * @param top            数据量
     * @return 单据数据信息
     */
    DataSet queryEntryDataFromSelector(Collection pkIds, String entryEntity, Collection entryIds, String selector, String orderBy, int top);
    
    /**
     * 数据源业务实体名称
     *
     * @return 实体名称
     */
    String getSourceEntityName();
    
    default MainEntityType getValidEntityType() {
        final String entityNum = getSourceEntityName();
        // The type is looked up by name on every call. An unknown name throws instead of returning
        // null.
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNum);
        if (mainEntityType == null) {
            throw new IllegalArgumentException(String.format("Source MainEntity [%s] not exists!", entityNum));
        }
        return mainEntityType;
    }
    
    default String getMainEntityPK() {
        final String entityNum = getSourceEntityName();
        MainEntityType mainEntityType = getValidEntityType();
    
        // Both the type and its primary key must exist; either one missing raises
        // IllegalArgumentException naming the entity.
        if (mainEntityType.getPrimaryKey() == null) {
            throw new IllegalArgumentException(String.format("Source MainEntity [%s] PK not exists!", entityNum));
        }
        return mainEntityType.getPrimaryKey().getName();
    }
    
    default String getEntryEntityPK(String entryNumber) {
        final String entityNum = getSourceEntityName();
        MainEntityType mainEntityType = getValidEntityType();
    
        // The entry is found among all entities of the main type, so any entity name registered
        // under it resolves.
        EntityType entryType = mainEntityType.getAllEntities().get(entryNumber);
        if (entryType == null || entryType.getPrimaryKey() == null) {
            throw new IllegalArgumentException(String.format("Retrieve [%s] Source Entry [%s] PK Failed!", entityNum, entryNumber));
        }
        // A sub-entry key is qualified by its parent. For example, parent "entryentity", sub-entry
        // "sub" and key "id" give "entryentity.sub.id", while a plain entry "entryentity" gives
        // "entryentity.id".
        if (entryType instanceof SubEntryType) {
            return entryType.getParent().getName() + '.' + entryNumber + '.' + entryType.getPrimaryKey().getName();
        } else {
            return entryNumber + '.' + entryType.getPrimaryKey().getName();
        }
    }
    
    default QFilter buildPKFilter(Collection<Object> pkIds) {
        // Null or empty ids yield null rather than a filter that matches nothing, so callers must
        // treat null as "no condition".
        return (pkIds == null || pkIds.isEmpty()) ? null : new QFilter(getMainEntityPK(), "in", pkIds);
    }
    
    default QFilter buildEntryPKFilter(String entryNumber, Collection<Object> pkIds) {
        // A null entry number falls back to the main entity key, so the given ids are then matched
        // against bill PKs.
        if (entryNumber == null) {
            return buildPKFilter(pkIds);
        } else {
            return (pkIds == null || pkIds.isEmpty()) ? null : new QFilter(getEntryEntityPK(entryNumber), "in", pkIds);
        }
    }
}
