/*
 * Contract for generating accounting events: event headers from the bills and event rules of a
 * context, then event lines, which are saved along with the events.
 */
package kd.fi.v2.fah.event.mservice.service;

import java.util.Collection;

import kd.fi.v2.fah.dao.event.context.BuildEvtContext;

/**
 * 生成会计事件头和事件行
 */
public interface IBuildEvtDataService {

    /**
     * 按上下文中的单据和事件规则生成事件头, 写入上下文的事件头缓冲区
     */
    void buildEvtHeadData(BuildEvtContext buildEvtContext);

    /**
     * 生成事件行并保存事件数据, 返回各类结果的事件ID集合
     */
    Collection<Long>[] buildEvtLineDataV2(BuildEvtContext buildEvtContext);
}
