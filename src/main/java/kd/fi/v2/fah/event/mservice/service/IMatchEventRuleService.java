/*
 * Contract for matching bills to event rules: dispatches the bills of a bill type by its dispatch
 * rules (or directly configured event rules) and hands each batch of generation parameters to a
 * consumer.
 */
package kd.fi.v2.fah.event.mservice.service;

import java.util.Collection;
import java.util.function.Consumer;

import kd.fi.v2.fah.event.EventGenerateParam;

/**
 * 事件规则匹配服务: 按单据类型的分流规则(或直接配置的事件规则)把单据分发为事件生成参数
 */
public interface IMatchEventRuleService {

    /**
     * 匹配并分发单据, 每批事件生成参数交给 consumer 处理
     */
    void dispatchSchemeEvtRules(String billType, Collection<Long> billIds, Consumer<EventGenerateParam> consumer);
}
