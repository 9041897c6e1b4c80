/*
 * An amount zone of a dispatch scheme at run time: its entity and level, its condition fields in
 * rule value order, the select list and sort order for querying the source bill, and the lookup of
 * dispatch rules by organization and condition values.
 */
package kd.fi.v2.fah.models.event.dispatch;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 分流方案运行时的一个金额分区: 查询源单的选择字段与排序, 分区条件字段, 以及按组织和条件值查找分流规则的映射
 */
public class ValueZone implements Serializable {

    /**
     * 分区实体标识
     */
    private String entityName;

    private ZoneLevel zoneLevel;

    /**
     * 分区的分流条件字段, 顺序与分流规则的条件值顺序一致
     */
    private List<ConditionField> orgConditionFieldList;

    /**
     * 查询源单的选择字段(含别名)
     */
    private String selector;

    private String orderBy;

    /**
     * 组织Id -> (条件值列表 -> 分流规则)
     */
    private Map<Long, Map<List<Object>, EventDispatchRuleData>> lookupRuleMap;

    /**
     * 查询结果中分区行主键的别名: 分录为 fentryid, 子分录为 fdetaild, 单据头为单据主键 fid
     */
    public String getBillEntryIdAlias() {
        if (zoneLevel == ZoneLevel.ENTRY) {
            return "fentryid";
        } else if (zoneLevel == ZoneLevel.SUB_ENTRY) {
            return "fdetaild";
        }
        return "fid";
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public ZoneLevel getZoneLevel() {
        return zoneLevel;
    }

    public void setZoneLevel(ZoneLevel zoneLevel) {
        this.zoneLevel = zoneLevel;
    }

    public List<ConditionField> getOrgConditionFieldList() {
        return orgConditionFieldList;
    }

    public void setOrgConditionFieldList(List<ConditionField> orgConditionFieldList) {
        this.orgConditionFieldList = orgConditionFieldList;
    }

    public String getSelector() {
        return selector;
    }

    public void setSelector(String selector) {
        this.selector = selector;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public Map<Long, Map<List<Object>, EventDispatchRuleData>> getLookupRuleMap() {
        return lookupRuleMap;
    }

    public void setLookupRuleMap(Map<Long, Map<List<Object>, EventDispatchRuleData>> lookupRuleMap) {
        this.lookupRuleMap = lookupRuleMap;
    }

    @Override
    public String toString() {
        return "ValueZone{" +
                "entityName='" + entityName + '\'' +
                ", zoneLevel=" + zoneLevel +
                ", orgConditionFieldList=" + orgConditionFieldList +
                ", selector='" + selector + '\'' +
                ", orderBy='" + orderBy + '\'' +
                '}';
    }
}
