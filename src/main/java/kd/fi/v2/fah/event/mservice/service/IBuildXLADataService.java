/*
 * Contract for generating subledger entries from accounting events, by bill type and rule, by
 * bills, or for the event headers of one dispatch task; each returns the ids of the events that
 * succeeded.
 */
package kd.fi.v2.fah.event.mservice.service;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import kd.fi.v2.fah.event.EvtHeadInfo;
import kd.fi.v2.fah.event.FahDisResEvtTaskParam;

/**
 * 由会计事件生成子分类账分录
 */
public interface IBuildXLADataService {

    /**
     * 按单据类型、事件规则和单据生成分录, 返回成功的事件ID
     */
    Collection<Long> generateXLAData(String billEntityName, Long ruleId, Set<Long> billIds);

    /**
     * 按单据生成分录, 返回成功的事件ID
     */
    Collection<Long> generateXLAData(Collection<Long> billIds);

    /**
     * 为一个分流生成任务的事件头生成分录, 返回成功的事件ID
     */
    Collection<Long> generateXLADataV2(FahDisResEvtTaskParam disResEvtTaskParam, List<EvtHeadInfo> evtHeadInfoList);
}
