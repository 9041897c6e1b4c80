/*
 * Accounting entries generated so far in the current task: entry header ids by key (event, purpose
 * and book), the lines of each header, and the headers and events that failed. Uses concurrent maps
 * and sets, so generation threads can share it.
 */
package kd.fi.v2.fah.event.mservice.context;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 当前分录生成任务中已生成的分录信息: 分录头键(事件+核算目的+账簿) -> 分录头ID, 分录头 -> 分录行,
 * 以及出错的分录头和事件. 可被多个生成线程共用.
 */
public class CurrTaskXLAInfoContext {

    private final Map<String, Long> xlaHeadIdMap = new ConcurrentHashMap<>(64);

    private final Map<Long, Set<Long>> xlaHeadAndLineMap = new ConcurrentHashMap<>(64);

    private final Set<Long> xlaErrorHeadIds = ConcurrentHashMap.newKeySet();

    private final Set<Long> eventErrorHeadIds = ConcurrentHashMap.newKeySet();

    public Map<String, Long> getXlaHeadIdMap() {
        return xlaHeadIdMap;
    }

    public Map<Long, Set<Long>> getXlaHeadAndLineMap() {
        return xlaHeadAndLineMap;
    }

    public Set<Long> getXlaErrorHeadIds() {
        return xlaErrorHeadIds;
    }

    public Set<Long> getEventErrorHeadIds() {
        return eventErrorHeadIds;
    }
}
