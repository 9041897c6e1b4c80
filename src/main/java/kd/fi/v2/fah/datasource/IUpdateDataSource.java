/*
 * Defines writes back to source bills: setting a status field on a set of bills and batch-setting
 * a booking date. An implementation supplies only the entity name. The default methods resolve its
 * metadata and primary key, giving either the key's name or the alias that UpdateDataSource puts
 * into its SQL.
 */
package kd.fi.v2.fah.datasource;

import java.util.Collection;
import java.util.List;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public interface IUpdateDataSource {

    /**
     * 数据更新
     *
     * @param pkIds                  PK列表
     * @param evtStatusFieldNumAlias 状态字段
     * @param statusId               待更新的值
     * @return 更新结果
     */
    boolean updateBillStatusInfo(Collection pkIds, String evtStatusFieldNumAlias, Long statusId);

    /**
     * 批量更新入账日期
     *
     * @param evtBookDateFieldNumAlias 待更新字段
     * @param updateBookedDataList     更新参数
     * @return 更新结果
     */
    int[] updateBillBookedDateInfo(String evtBookDateFieldNumAlias, List<Object[]> updateBookedDataList);


    /**
     * 数据源业务实体名称
     *
     * @return 实体名称
     */
    String getSourceEntityName();

    default MainEntityType getValidEntityType() {
        final String entityNum = getSourceEntityName();
        // An unknown entity name throws IllegalArgumentException and never returns null.
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNum);
        if (mainEntityType == null) {
            throw new IllegalArgumentException(String.format("Source MainEntity [%s] not exists!", entityNum));
        }
        return mainEntityType;
    }

    default String getMainEntityPK() {
        final String entityNum = getSourceEntityName();
        MainEntityType mainEntityType = getValidEntityType();

        // This is the same key check as getMainEntityPK, because a type without a primary key
        // cannot be matched row by row.
        if (mainEntityType.getPrimaryKey() == null) {
            throw new IllegalArgumentException(String.format("Source MainEntity [%s] PK not exists!", entityNum));
        }
        return mainEntityType.getPrimaryKey().getName();
    }

    default String getMainEntityAliasPK() {
        final String entityNum = getSourceEntityName();
        MainEntityType mainEntityType = getValidEntityType();

        if (mainEntityType.getPrimaryKey() == null) {
            throw new IllegalArgumentException(String.format("Source MainEntity [%s] PK not exists!", entityNum));
        }
        // Returns the key's alias rather than its name; UpdateDataSource uses this value as the
        // column in its WHERE clauses.
        return mainEntityType.getPrimaryKey().getAlias();
    }
}
