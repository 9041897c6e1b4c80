/*
 * Narrows event-rule groups to the rules whose sourceentry is either unset or equal to a bill's
 * value zone. Rule ids are gathered from the groups, their sourceentry values are read in one
 * batch query from t_fah_evt_gen_rule, and filter then keeps or drops each id. filterMap and
 * queryAndFilterMap work on a map of groups, replacing or removing entries. filterGrpList works on
 * a list instead: it reads each group's own value zone, changes the groups in place and reports
 * the removed rule numbers.
 */
package kd.fi.v2.fah.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.models.event.dispatch.EventGenRuleGrp;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 事件规则sourceentry(值域)过滤工具类。
 *
 * <p>根据事件规则中配置的 sourceentry 字段, 按单据值域从事件查询结果中
 * 剔除 sourceentry 与单据值域不匹配的事件规则(evtRule), 只保留 sourceentry 为空
 * 或与单据值域一致的事件规则。
 */
public class EvtRuleSourceEntryFilter {

    /**
     * Used only to report how many groups or rules were removed.
     */
    private static final Log logger = LogFactory.getLog(EvtRuleSourceEntryFilter.class);
    private EvtRuleSourceEntryFilter() {}

    /**
     * 根据事件规则ID集合查询 sourceentry 字段的映射。
     *
     * <p>从事件规则主表 {@code t_fah_evt_gen_rule} 中批量查询 sourceentry 字段值。
     *
     * @param evtRuleIds 事件规则ID集合
     * @return evtRuleId → sourceentry 字段值的映射, sourceentry为空的规则不放入映射
     */
    public static Map<Long, String> querySourceEntryMap(Collection<Long> evtRuleIds) {
        // Null or empty input returns an immutable empty map without touching the database.
        if (evtRuleIds == null || evtRuleIds.isEmpty()) {
            return Collections.emptyMap();
        }

        Map<Long, String> result = new HashMap<>(evtRuleIds.size());

        SqlBuilder sb = new SqlBuilder();
        sb.append("select fid, fsourceentry from t_fah_evt_gen_rule where ");
        // appendIn binds every id into one IN clause, so all rules are read in a single query.
        sb.appendIn("fid", evtRuleIds.toArray());

        try (DataSet ds = DB.queryDataSet(
                "EvtRuleSourceEntryFilter.querySourceEntryMap",
                FAHCommonConstant.AI, sb)) {
            for (Row row : ds) {
                String sourceEntry = row.getString("fsourceentry");
                // Ids with a blank sourceentry, and ids with no row in the table, end up absent
                // from the map, which filter reads as no restriction.
                if (StringUtils.isNotBlank(sourceEntry)) {
                    result.put(row.getLong("fid"), sourceEntry);
                }
                // sourceentry为空表示不限制值域, 不放入map(在过滤时视为不过滤)
            }
        }

        return result;
    }

    /**
     * 从事件规则组合中查询所有涉及的 sourceentry 映射。
     *
     * <p>从 evtGenRuleMap 的所有 EventGenRuleGrp 中收集 targetEvtGenRules,
     * 然后批量查询 sourceentry 字段。
     *
     * @param evtGenRuleMap 事件规则组合映射
     * @return evtRuleId → sourceentry 字段值的映射
     */
    public static Map<Long, String> querySourceEntryMapFromGrp(
            Map<Long, EventGenRuleGrp> evtGenRuleMap) {
        // Rules shared by several groups are queried once because the ids pass through a set.
        Set<Long> allRuleIds = collectAllEvtRuleIds(evtGenRuleMap);
        return querySourceEntryMap(allRuleIds);
    }

    /**
     * 从事件规则组合中收集所有涉及的事件规则ID。
     *
     * @param evtGenRuleMap 事件规则组合映射
     * @return 所有事件规则ID的集合
     */
    public static Set<Long> collectAllEvtRuleIds(Map<Long, EventGenRuleGrp> evtGenRuleMap) {
        if (evtGenRuleMap == null || evtGenRuleMap.isEmpty()) {
            return Collections.emptySet();
        }

        // The capacity assumes about four rules per group; it only sizes the set and does not
        // limit it.
        Set<Long> allIds = new HashSet<>(evtGenRuleMap.size() * 4);
        for (EventGenRuleGrp grp : evtGenRuleMap.values()) {
            if (grp != null && grp.getTargetEvtGenRules() != null) {
                allIds.addAll(grp.getTargetEvtGenRules());
            }
        }
        return allIds;
    }

    /**
     * 过滤事件规则ID列表: 保留 sourceentry 为空或与单据值域一致的事件规则。
     *
     * @param ruleIds           原始事件规则ID列表
     * @param valueZone          当前单据值域
     * @param evtRuleSourceEntryMap evtRuleId → sourceentry 映射
     * @return 过滤后的事件规则ID列表
     */
    public static List<Long> filter(List<Long> ruleIds, String valueZone,
                                    Map<Long, String> evtRuleSourceEntryMap) {
        if (ruleIds == null || ruleIds.isEmpty()) {
            return Collections.emptyList();
        }
        // Returns the caller's own list, not a copy, so a later change to the result also changes
        // the input.
        if (evtRuleSourceEntryMap == null || evtRuleSourceEntryMap.isEmpty()) {
            // 没有sourceentry配置, 全部保留
            return ruleIds;
        }

        List<Long> filtered = new ArrayList<>(ruleIds.size());
        for (Long ruleId : ruleIds) {
            String sourceEntry = evtRuleSourceEntryMap.get(ruleId);
            // sourceentry为空(不限制值域) 或 与当前valueZone一致 → 保留
            if (sourceEntry == null || sourceEntry.equals(valueZone)) {
                filtered.add(ruleId);
            }
        }
        return filtered;
    }

    /**
     * 过滤单个 EventGenRuleGrp 的事件规则列表。
     *
     * <p>过滤后如果 targetEvtGenRules 为空, 返回 null（表示该组合应被移除）。
     *
     * @param grp               事件规则组合
     * @param valueZone          当前单据值域
     * @param evtRuleSourceEntryMap evtRuleId → sourceentry 映射
     * @return 过滤后的组合(仍有事件规则), 或 null(过滤后无事件规则)
     */
    public static EventGenRuleGrp filterGrp(EventGenRuleGrp grp, String valueZone,
                                            Map<Long, String> evtRuleSourceEntryMap) {
        // A null group or an empty rule list yields null, the same signal as a group emptied by
        // filtering.
        if (grp == null || grp.getTargetEvtGenRules() == null
                || grp.getTargetEvtGenRules().isEmpty()) {
            return null;
        }

        List<Long> filteredRules = filter(grp.getTargetEvtGenRules(), valueZone, evtRuleSourceEntryMap);
        if (filteredRules.isEmpty()) {
            return null;
        }

        // When nothing was dropped, the same group instance is returned and no copy is made.
        if (filteredRules.size() == grp.getTargetEvtGenRules().size()) {
            return grp;
        }

        // The copy carries only the id, number, dispatch id, org id and filtered list, so the
        // original group is left untouched; no other field of the source group is passed to this
        // constructor.
        EventGenRuleGrp copy = new EventGenRuleGrp(grp.getId(), grp.getNumber(),
                grp.getDispatchId(), grp.getOrgId(), filteredRules);
        return copy;
    }

    /**
     * 过滤事件规则组合映射中的所有事件规则, 移除 sourceentry 不匹配的事件规则。
     *
     * <p>调用方传入 evtGenRuleMap 以及对应的 evtRuleSourceEntryMap，
     * 方法原地替换 evtGenRuleMap 中过滤后的组合, 并移除过滤后无事件规则的组合。
     *
     * @param evtGenRuleMap     事件规则组合映射（原地修改）
     * @param valueZone         当前单据值域
     * @param evtRuleSourceEntryMap evtRuleId → sourceentry 映射
     */
    public static void filterMap(Map<Long, EventGenRuleGrp> evtGenRuleMap,
                                 String valueZone,
                                 Map<Long, String> evtRuleSourceEntryMap) {
        if (evtGenRuleMap == null || evtGenRuleMap.isEmpty()) {
            return;
        }
        // Without any sourceentry every rule is kept, so the map is left as it is.
        if (evtRuleSourceEntryMap == null || evtRuleSourceEntryMap.isEmpty()) {
            return;
        }

        // 需要过滤掉的 grpId 列表
        List<Long> removedKeys = new ArrayList<>(4);

        // setValue on the iterated entry is allowed during the loop, but removing from the map
        // inside it would break the iteration. Keys to drop are therefore collected here and
        // removed afterwards.
        for (Map.Entry<Long, EventGenRuleGrp> entry : evtGenRuleMap.entrySet()) {
            EventGenRuleGrp filtered = filterGrp(entry.getValue(), valueZone, evtRuleSourceEntryMap);
            if (filtered == null) {
                // 过滤后无事件规则 → 移除该组合
                removedKeys.add(entry.getKey());
            } else {
                // 替换为过滤后的副本
                entry.setValue(filtered);
            }
        }

        // 移除空组合
        for (Long key : removedKeys) {
            evtGenRuleMap.remove(key);
        }

        if (!removedKeys.isEmpty()) {
            // Logs only when a whole group was removed; groups that merely lost some rules are not
            // counted.
            logger.info("EvtRuleSourceEntryFilter.filterMap: valueZone={}, 移除了{}个sourceentry不一致的事件规则组合",
                    valueZone, removedKeys.size());
        }
    }

    /**
     * 一体化入口: 收集事件规则ID、查询sourceentry、过滤映射。
     *
     * 比 {@link #filterMap} 少用一个参数, 由内部完成 sourceentry 查询,
     * 适用于调用方不需要自定义 sourceentry 映射的场景。
     *
     * @param evtGenRuleMap     事件规则组合映射（原地修改）
     * @param valueZone         当前单据值域
     */
    public static void queryAndFilterMap(Map<Long, EventGenRuleGrp> evtGenRuleMap,
                                         String valueZone) {
        // One batch query covers the rules of all groups, then filterMap applies the result. A
        // null or empty group map yields an empty sourceentry map, so filterMap returns without
        // changes.
        Map<Long, String> sourceEntryMap = querySourceEntryMapFromGrp(evtGenRuleMap);
        filterMap(evtGenRuleMap, valueZone, sourceEntryMap);
    }

    /**
     * 按值域过滤 EventGenRuleGrp 列表。
     *
     * <p>过滤掉 sourceentry(值域) 与所在组合值域不匹配的事件规则。
     *
     * <p>此方法不需要知道 billId → valueZone 的映射, 从每个 grp 自身的 valueZone 字段读取。
     *
     * @param grpList 原始事件规则组合列表
     * @return 被移除的事件规则编码列表
     */
    public static List<String> filterGrpList(List<EventGenRuleGrp> grpList) {
        if (grpList == null || grpList.isEmpty()) {
            return Collections.emptyList();
        }

        // 1. 收集所有涉及的事件规则ID
        Set<Long> allRuleIds = new HashSet<>(grpList.size() * 4);
        for (EventGenRuleGrp grp : grpList) {
            if (grp != null && grp.getTargetEvtGenRules() != null) {
                allRuleIds.addAll(grp.getTargetEvtGenRules());
            }
        }
        // With no rule ids there is nothing to query, so both database reads are skipped.
        if (allRuleIds.isEmpty()) {
            return Collections.emptyList();
        }

        // 2. 批量查询 sourceentry 映射
        Map<Long, String> sourceEntryMap = querySourceEntryMap(allRuleIds);
        // Rule numbers are read only after at least one sourceentry is known to exist, which
        // avoids the second query when no filtering can happen.
        if (sourceEntryMap.isEmpty()) {
            // 没有任何 sourceentry 配置, 无需过滤
            return Collections.emptyList();
        }

        // 3. 预查询规则编码映射(用于返回被移除的规则编码)
        Map<Long, String> ruleNumberMap = queryRuleNumberMap(allRuleIds);

        // 4. 逐个 grp 过滤
        List<String> removedRuleNumbers = new ArrayList<>(4);
        for (EventGenRuleGrp grp : grpList) {
            if (grp == null || grp.getTargetEvtGenRules() == null
                    || grp.getTargetEvtGenRules().isEmpty()) {
                continue;
            }

            // Each group is filtered against its own value zone. A blank zone leaves all of its
            // rules in place, even those with a sourceentry.
            String valueZone = grp.getValueZone();
            // 值域为空(不限制)时跳过
            if (StringUtils.isBlank(valueZone)) {
                continue;
            }

            List<Long> originalRules = grp.getTargetEvtGenRules();
            List<Long> filteredRules = filter(originalRules, valueZone, sourceEntryMap);

            // Because filter only drops ids, a shorter result shows that something was removed; an
            // equal size leaves the group untouched.
            if (filteredRules.size() < originalRules.size()) {
                // 记录被移除的规则编码
                Set<Long> filteredSet = new HashSet<>(filteredRules);
                // Ids in the original list but not in the filtered set are the removed ones. The
                // group is then changed in place through setTargetEvtGenRules, unlike filterGrp,
                // which builds a copy.
                for (Long ruleId : originalRules) {
                    if (!filteredSet.contains(ruleId)) {
                        // Falls back to the id as text when no number was found. A rule removed
                        // from several groups is listed once per group.
                        String number = ruleNumberMap.getOrDefault(ruleId, String.valueOf(ruleId));
                        removedRuleNumbers.add(number);
                    }
                }
                // 就地修改 grp
                grp.setTargetEvtGenRules(filteredRules);
                logger.info("EvtRuleSourceEntryFilter.filterGrpList: grpId={}, valueZone={}, "
                        + "移除了{}个sourceentry不一致的事件规则",
                        grp.getId(), valueZone, originalRules.size() - filteredRules.size());
            }
        }

        return removedRuleNumbers;
    }

    /**
     * 批量查询事件规则ID → 编码映射
     */
    private static Map<Long, String> queryRuleNumberMap(Collection<Long> ruleIds) {
        // Maps fid to fnumber for the given ids in one IN query. Ids without a row are absent, and
        // filterGrpList then falls back to the id.
        if (ruleIds == null || ruleIds.isEmpty()) {
            return Collections.emptyMap();
        }

        Map<Long, String> result = new HashMap<>(ruleIds.size());

        SqlBuilder sb = new SqlBuilder();
        sb.append("select fid, fnumber from t_fah_evt_gen_rule where ");
        sb.appendIn("fid", ruleIds.toArray());

        try (DataSet ds = DB.queryDataSet(
                "EvtRuleSourceEntryFilter.queryRuleNumberMap",
                FAHCommonConstant.AI, sb)) {
            for (Row row : ds) {
                result.put(row.getLong("fid"), row.getString("fnumber"));
            }
        }
        return result;
    }
}
