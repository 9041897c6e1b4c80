/*
 * Thread cache of event dispatch schemes and event generation rule models: within one thread each
 * key is loaded from the database only once.
 */
package kd.fi.v2.fah.cache.threadcache;

import kd.bos.cache.ThreadCache;
import kd.fi.v2.fah.dao.config.event.FahDispatchRuleDaoImpl;
import kd.fi.v2.fah.models.event.dispatch.EventDispatchScheme;
import kd.fi.v2.fah.models.event.dispatch.EventDispatchSchemeCollection;
import kd.fi.v2.fah.models.event.eventrule.EventRuleModelCfg;
import kd.fi.v2.fah.utils.EventRuleUtils;

/**
 * 事件分流方案与事件生成规则的线程缓存: 同一线程内按键只加载一次(未找到的结果也缓存)
 */
public class EvtRuleThreadCache {

    private static final String KEY_PREFIX = EvtRuleThreadCache.class.getName();

    private EvtRuleThreadCache() {
    }

    /**
     * 单据类型的分流方案集合(组织 -> 分流方案); 单据未配置组织字段或没有启用的方案时为null
     */
    public static EventDispatchSchemeCollection getEvtDisSchemeCollCfgCached(String billType) {
        return ThreadCache.get(KEY_PREFIX + ".disSchemeColl." + billType,
                () -> FahDispatchRuleDaoImpl.getEventDispatchSchemeCollection(billType));
    }

    /**
     * 分流方案(含取值区域与生成规则组)
     */
    public static EventDispatchScheme getEvtDisSchemeCfgCached(Long dispatchId) {
        return ThreadCache.get(KEY_PREFIX + ".disScheme." + dispatchId,
                () -> FahDispatchRuleDaoImpl.getEventDispatchScheme(dispatchId));
    }

    /**
     * 运行时的事件生成规则模型; 规则不存在时为null
     */
    public static EventRuleModelCfg getEventRuleModelCfgCached(Long evtRuleId) {
        return ThreadCache.get(KEY_PREFIX + ".evtRule." + evtRuleId,
                () -> EventRuleUtils.loadEventRuleModel(evtRuleId));
    }
}
