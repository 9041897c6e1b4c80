/*
 * Reads the common assist items configured on account tables, by table or through the books that
 * use them, in entry sequence order. Missing books, tables or items give empty lists.
 */
package kd.fi.ai.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.ai.CommonAssistItem;

/**
 * 通用辅助项(科目表上的通用辅助核算项分录)的读取工具
 */
public class AiCommonFieldUtils {

    private AiCommonFieldUtils() {
    }

    /**
     * 账簿所用科目表的通用辅助项分录ID, 按分录序号排列; 账簿不存在或无科目表时为空列表
     */
    public static List<Long> getBookCommonAssistIds(Long bookId) {
        if (bookId == null || bookId == 0L) {
            return Collections.emptyList();
        }
        DynamicObject book = QueryServiceHelper.queryOne("gl_accountbook", "accounttable.id accounttableid",
                new QFilter("id", "=", bookId).toArray());
        if (book == null || book.getLong("accounttableid") == 0L) {
            return Collections.emptyList();
        }
        DynamicObjectCollection entries = QueryServiceHelper.query("bd_accounttable", "comassistentry.id entryid",
                new QFilter("id", "=", book.getLong("accounttableid")).toArray(), "comassistentry.seq");
        List<Long> ids = new ArrayList<>(entries.size());
        for (DynamicObject entry : entries) {
            long entryId = entry.getLong("entryid");
            if (entryId != 0L) {
                ids.add(entryId);
            }
        }
        return ids;
    }

    /**
     * 账簿ID -> 账簿所用科目表的通用辅助项(没有时为空列表)
     *
     * @param bookIdAndAcctTableIdMap 账簿ID -> 科目表ID
     */
    public static Map<Long, List<CommonAssistItem>> getComAssistMap(Map<Long, Long> bookIdAndAcctTableIdMap) {
        Map<Long, List<CommonAssistItem>> result = new HashMap<>(bookIdAndAcctTableIdMap.size());
        java.util.Set<Long> tableIds = new java.util.HashSet<>(bookIdAndAcctTableIdMap.values());
        tableIds.remove(null);
        Map<Long, List<CommonAssistItem>> tableItems = tableIds.isEmpty() ? new HashMap<>(0) : batchGetComAssist(tableIds);
        for (Map.Entry<Long, Long> en : bookIdAndAcctTableIdMap.entrySet()) {
            List<CommonAssistItem> items = en.getValue() == null ? null : tableItems.get(en.getValue());
            result.put(en.getKey(), items == null ? Collections.emptyList() : items);
        }
        return result;
    }

    /**
     * 科目表的通用辅助项, 按分录序号排列; 没有时为空列表
     */
    public static List<CommonAssistItem> getComAssist(Long accountTableId) {
        if (accountTableId == null) {
            return Collections.emptyList();
        }
        return batchGetComAssist(Collections.singleton(accountTableId)).getOrDefault(accountTableId, Collections.emptyList());
    }

    /**
     * 科目表ID -> 该科目表的通用辅助项(按分录序号排列); 没有通用辅助项的科目表不在结果中
     */
    public static Map<Long, List<CommonAssistItem>> batchGetComAssist(Collection<Long> accountTableIds) {
        if (accountTableIds == null || accountTableIds.isEmpty()) {
            return Collections.emptyMap();
        }
        DynamicObjectCollection entries = QueryServiceHelper.query("bd_accounttable",
                "id, comassistentry.id entryid, comassistentry.seq seq, comassistentry.valuesource valuesource, "
                        + "comassistentry.valuesourcetype valuesourcetype, comassistentry.isrequire isrequire, "
                        + "comassistentry.isbalance isbalance",
                new QFilter("id", "in", accountTableIds).toArray(), "id, comassistentry.seq");
        Map<Long, List<CommonAssistItem>> result = new HashMap<>(accountTableIds.size());
        for (DynamicObject entry : entries) {
            long entryId = entry.getLong("entryid");
            if (entryId == 0L) {
                continue;
            }
            CommonAssistItem item = new CommonAssistItem(entry.getInt("seq"), entry.get("valuesource"),
                    entry.getString("valuesourcetype"), entry.getBoolean("isrequire"), entry.getBoolean("isbalance"));
            item.setId(entryId);
            result.computeIfAbsent(entry.getLong("id"), k -> new ArrayList<>(2)).add(item);
        }
        return result;
    }
}
