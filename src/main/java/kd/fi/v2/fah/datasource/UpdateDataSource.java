/*
 * Writes back to the database table of an ordinary entity, either as a status update over a set of
 * bills or as a batch update of booking dates. The table name and database route both come from
 * the entity's metadata. Rows are matched by the primary key's alias.
 */
package kd.fi.v2.fah.datasource;

import java.util.Collection;
import java.util.List;

import kd.bos.db.DBRoute;
import kd.bos.db.FahDB;
import kd.bos.db.SqlBuilder;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 实体更新数据源
 */
public class UpdateDataSource implements IUpdateDataSource {
    private final String sourceEntityName;

    public UpdateDataSource(String sourceEntityName) {
        this.sourceEntityName = sourceEntityName;
        if (StringUtils.isBlank(sourceEntityName)) {
            throw new IllegalArgumentException("Entity Update Source Entity Name cannot be null!");
        }
    }

    @Override
    public boolean updateBillStatusInfo(Collection pkIds, String evtStatusFieldNumAlias, Long statusId) {
        SqlBuilder sqlBuilder = new SqlBuilder();
        // The field alias is concatenated into the SQL text, while the status value is bound as a
        // parameter.
        sqlBuilder.append("update ").append(this.getTableName()).append(" set ").append(evtStatusFieldNumAlias).append(" = ? ", statusId);
        // pkIds must be non-null, and each id becomes one element of the IN list.
        sqlBuilder.append("where ").appendIn(this.getMainEntityAliasPK(), pkIds.toArray());
        return FahDB.execute(this.getDbRouteKey(), sqlBuilder);
    }

    @Override
    public int[] updateBillBookedDateInfo(String evtBookDateFieldNumAlias, List<Object[]> updateBookedDataList) {
        // Each Object[] in the batch must hold the new date first and the key second, matching the
        // two placeholders, for example {date, 1001L}.
        String sqlBuilder = "update " + this.getTableName() +
                " set " + evtBookDateFieldNumAlias + " = ?" +
                " where " + this.getMainEntityAliasPK() + " = ?";
        return FahDB.executeBatch(this.getDbRouteKey(), sqlBuilder, updateBookedDataList);
    }

    @Override
    public String getSourceEntityName() {
        return sourceEntityName;
    }

    public String getTableName() {
        // The table is the entity type's alias. Metadata is resolved again on every call, as
        // getDbRouteKey also does.
        return getValidEntityType().getAlias();
    }

    public DBRoute getDbRouteKey() {
        return DBRoute.of(getValidEntityType().getDBRouteKey());
    }

}
