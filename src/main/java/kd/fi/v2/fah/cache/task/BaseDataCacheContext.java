/*
 * Base data looked up while one request builds its events and entries (account books, accounts,
 * flex properties and cash flow items), kept in concurrent maps shared by the request's sub tasks.
 */
package kd.fi.v2.fah.cache.task;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.flex.FlexProperty;
import kd.fi.v2.fah.models.xla.XLAAccount;
import kd.fi.v2.fah.models.xla.XLAAccountBook;
import kd.fi.v2.fah.models.xla.XLACashFlowItem;

/**
 * 基础资料相关的缓存: base data looked up while one request builds its events and entries
 * (account books, accounts, cash flow items, flex properties), shared by its sub tasks.
 */
public class BaseDataCacheContext {

    /**
     * 组织(及账簿类型)的键 -> 账簿
     */
    private final Map<String, Collection<XLAAccountBook>> orgAndAcctBookMap = new ConcurrentHashMap<>(16);

    /**
     * 科目ID -> 科目
     */
    private final Map<Long, XLAAccount> idAndAccountMap = new ConcurrentHashMap<>(64);

    /**
     * 核算维度(弹性域)编码 -> 弹性域属性
     */
    private final Map<String, FlexProperty> asstAndFlexProperty = new ConcurrentHashMap<>(16);

    /**
     * 现金流量项目ID -> 现金流量项目
     */
    private final Map<Long, XLACashFlowItem> idAndCashFlowItemMap = new ConcurrentHashMap<>(16);

    public BaseDataCacheContext() {
    }

    public Map<String, Collection<XLAAccountBook>> getOrgAndAcctBookMap() {
        return orgAndAcctBookMap;
    }

    public Map<Long, XLAAccount> getIdAndAccountMap() {
        return idAndAccountMap;
    }

    public Map<String, FlexProperty> getAsstAndFlexProperty() {
        return asstAndFlexProperty;
    }

    public Map<Long, XLACashFlowItem> getIdAndCashFlowItemMap() {
        return idAndCashFlowItemMap;
    }
}
