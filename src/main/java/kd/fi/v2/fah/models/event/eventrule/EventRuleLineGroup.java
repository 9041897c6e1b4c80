/*
 * A group of event rule lines whose amount fields sit at the same bill entity level (or above it),
 * so one source query generates their event lines. Holds the lines in order, the query's field
 * aliases and its sort fields; another group can be merged into it.
 */
package kd.fi.v2.fah.models.event.eventrule;

import java.util.ArrayList;
import java.util.List;

import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;

/**
 * 事件规则行分组: 金额字段位于同一单据实体层级(或其上级)的行规则放在一组, 用同一个取数查询生成事件行.
 * 分组持有该查询的字段别名及排序字段.
 */
public class EventRuleLineGroup {

    /**
     * 组内的行规则, 按加入顺序
     */
    private final List<EventRuleLineCfg> eventRuleLineCfgs = new ArrayList<>(8);

    /**
     * 取数查询的字段别名及位置
     */
    private final BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos = new BaseMutableArrayMapStorage<>();

    /**
     * 取数查询的排序字段
     */
    private String orderBy;

    public List<EventRuleLineCfg> getEventRuleLineCfgs() {
        return eventRuleLineCfgs;
    }

    public void addEventRuleLineCfg(EventRuleLineCfg lineCfg) {
        eventRuleLineCfgs.add(lineCfg);
    }

    /**
     * 并入另一个分组的行规则(如单据头金额的行规则并入分录分组), 之后随本组一起取数
     */
    public void addCfgGroup(EventRuleLineGroup group) {
        eventRuleLineCfgs.addAll(group.getEventRuleLineCfgs());
    }

    /**
     * 组内行规则数量
     */
    public int size() {
        return eventRuleLineCfgs.size();
    }

    public BaseMutableArrayMapStorage<String, FieldAliasInfo> getFieldAliasInfos() {
        return fieldAliasInfos;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    @Override
    public String toString() {
        return "EventRuleLineGroup{" +
                "eventRuleLineCfgs=" + eventRuleLineCfgs +
                ", fieldAliasInfos=" + fieldAliasInfos +
                ", orderBy='" + orderBy + '\'' +
                '}';
    }
}
