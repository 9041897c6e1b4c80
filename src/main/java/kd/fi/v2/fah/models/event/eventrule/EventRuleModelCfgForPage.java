/*
 * Page model of an event rule: all dynamic value settings the rule uses, kept by branch id, and
 * stored serialized in the event rule's cfgjson.
 */
package kd.fi.v2.fah.models.event.eventrule;

import kd.fi.v2.fah.models.modeling.base.BaseModelCollection;

/**
 * 事件规则页面模型: 事件规则用到的全部动态取值配置, 按分支id保存; 序列化后存入事件规则的 cfgjson
 */
public class EventRuleModelCfgForPage extends BaseModelCollection<Long, DynamicExtractFieldValueSetData> {

    private static final long serialVersionUID = 1L;
}
