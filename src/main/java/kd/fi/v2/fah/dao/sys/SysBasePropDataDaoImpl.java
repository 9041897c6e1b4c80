/*
 * Queries system base data: the filter for data usable by an org, base data limited to an org when
 * one is given, and the master id of each base data id (itself when the entity has no master id).
 */
package kd.fi.v2.fah.dao.sys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.BasedataEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

/**
 * 系统基础资料的查询
 */
public class SysBasePropDataDaoImpl {

    private SysBasePropDataDaoImpl() {
    }

    /**
     * 基础资料在组织下可用的过滤条件
     */
    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        return BaseDataServiceHelper.getBaseDataFilter(entityName, orgId);
    }

    /**
     * 查询基础资料; orgId 不为空时只取该组织可用的数据
     */
    public static DynamicObjectCollection queryBaseData(String entityName, Long orgId, String selectFields, QFilter[] filters) {
        List<QFilter> allFilters = new ArrayList<>(4);
        if (filters != null) {
            allFilters.addAll(Arrays.asList(filters));
        }
        if (orgId != null) {
            allFilters.add(getBaseDataFilter(entityName, orgId));
        }
        return QueryServiceHelper.query(entityName, selectFields, allFilters.toArray(new QFilter[0]));
    }

    /**
     * 基础资料ID -> 主数据ID(masterid); 实体无主数据字段(masteridType为0)时主数据即自身.
     * 查不到的ID不在结果中
     */
    public static Map<Long, Long> batchQueryMasterIdById(Collection<Long> ids, BasedataEntityType entityType) {
        Map<Long, Long> result = new HashMap<>(ids == null ? 0 : ids.size());
        if (ids == null || ids.isEmpty()) {
            return result;
        }
        boolean selfMaster = entityType.getMasteridType() == 0;
        String selectFields = selfMaster ? "id" : "id,masterid";
        DynamicObjectCollection rows = QueryServiceHelper.query(entityType.getName(), selectFields,
                new QFilter("id", "in", ids).toArray());
        for (DynamicObject row : rows) {
            long id = row.getLong("id");
            result.put(id, selfMaster ? id : row.getLong("masterid"));
        }
        return result;
    }
}
