/*
 * Stand-in for the host platform's base-data service. The stand-in keeps no base-data sharing
 * rules: every record is usable by every organisation, so the organisation filter always holds.
 */
package kd.bos.servicehelper.basedata;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class BaseDataServiceHelper {

    private BaseDataServiceHelper() {
    }

    /** The filter limiting the entity's records to those the organisation may use. */
    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        return QFilter.of("1 = 1");
    }

    public static DynamicObjectCollection queryBaseData(String entityName, Long orgId, QFilter filter, String selectFields) {
        return QueryServiceHelper.query(entityName, selectFields, new QFilter[]{filter, getBaseDataFilter(entityName, orgId)});
    }
}
