/*
 * Validates a report's filter before querying. At least one organization is required, and the
 * account tables of those organizations' account books are looked up, narrowed by book type when
 * one is given. A chosen table must be among them; with no table chosen, all the tables found must
 * share the same common assist dimensions in the same order. On success the common assist items go
 * into the page cache as JSON for later steps to read, and on failure a tip is shown on the view.
 */
package kd.fi.vla.fah.report;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.ai.CommonAssistItem;
import kd.fi.ai.util.AiCommonFieldUtils;
import kd.fi.v2.fah.utils.serialize.FahSerializeHelper;

public class XALDetailDataReportHelper {

    public static final String COMMON_ASSISTANT_ITEMS_CACHE_KEY = "COMMON_ASSISTANT_ITEMS_CACHE_KEY";
    public static final String ACCOUNT_TABLE_DATA = "ACCOUNT_TABLE_DATA";


    // 校验必录字段
    public static boolean queryValidate(Long[] orgIds, DynamicObject bookType, DynamicObject accTable, IFormView view) {

        // 组织是必录的
        if (orgIds == null || orgIds.length == 0) {
            return false;
        }

        // 查询需要的科目表
        QFilter orgFilter = new QFilter("org.id", "in", orgIds);
        if (null != bookType) {
            orgFilter.and(new QFilter("bookstype.id", "=", bookType.getLong("id")));
        }
        // Several books may share one account table, so the ids are collected into a set below.
        DynamicObjectCollection accTables = QueryServiceHelper.query("gl_accountbook", "accounttable.id accounttableid", new QFilter[]{orgFilter});
        if(accTables.isEmpty()){
            view.showTipNotification(ResManager.loadKDString("未查询到符合条件的科目表，请重新筛选。", "XALDetailDataReportHelper_0", "fi-ai-business"));
            return false;
        }
        Set<Long> accTableIds = accTables.stream().map(t -> t.getLong("accounttableid")).collect(Collectors.toSet());

        // 校验科目表公共字段是否一致
        boolean allowQuery;
        // 科目表非必录
        if (accTable==null) {
            // With no table chosen, the query is allowed only if every table found has identical
            // common dimensions; the next call then shows a tip or caches a table id.
            allowQuery = compareCommonAssist(accTableIds, view.getPageCache());
            checkIfAccTableIsNull(bookType, view, allowQuery, accTableIds);
        }else{
            Long accTableId = accTable.getLong("id");
            // E.g. found ids {5, 7}: a chosen table 7 passes and its dimensions are cached, while
            // 9 fails with a tip.
            allowQuery = accTableIds.contains(accTableId);
            if(allowQuery){
                //缓存引用到的公共字段
                List<CommonAssistItem> comAssist = AiCommonFieldUtils.getComAssist(accTableId);
                view.getPageCache().put(COMMON_ASSISTANT_ITEMS_CACHE_KEY, FahSerializeHelper.toJsonString(comAssist));
            }else{
                view.showTipNotification(ResManager.loadKDString("未查询到符合条件的科目表，请重新筛选。", "XALDetailDataReportHelper_0", "fi-ai-business"));
            }
        }
        return allowQuery;
    }

    /**
     * On failure the tip wording depends on whether a book type narrowed the search. On success
     * any one id from the set is cached, since all the tables were found to share the same common
     * dimensions.
     */
    public static void checkIfAccTableIsNull(DynamicObject bookType, IFormView view, boolean allowQuery, Set<Long> accTableIds) {
        if(!allowQuery){
            if(null == bookType){
                view.showTipNotification(ResManager.loadKDString("所选组织对应科目表的公共维度不一致，请重新筛选。", "XALDetailDataReportHelper_1", "fi-ai-business"));
            }else{
                view.showTipNotification(ResManager.loadKDString("所选组织及账簿类型对应科目表的公共维度不一致，请重新筛选。", "XALDetailDataReportHelper_2", "fi-ai-business"));
            }
        }else {
            view.getPageCache().put(ACCOUNT_TABLE_DATA, String.valueOf(accTableIds.iterator().next()));
        }
    }

    /**
     * Compares each table's list to the first one read, position by position, on value source type
     * and value source. A size or item mismatch returns false at once and leaves the cache
     * untouched, e.g. [A,B] against [B,A] fails. With a single table the list is just recorded and
     * cached, and the result is true.
     */
    private static boolean compareCommonAssist(Set<Long> accTableIds, IPageCache pageCache) {

        if (accTableIds == null || accTableIds.isEmpty()) {
            return false;
        }

        boolean isSameComAss = true;
        // 维度信息和顺序是否完全一致
        List<CommonAssistItem> sameComAss = null;
        // 第一个维度信息和顺序，与后续的进行比较
        for (Long accTableId : accTableIds) {
            List<CommonAssistItem> comAss = AiCommonFieldUtils.getComAssist(accTableId);
            if (sameComAss == null) {
                sameComAss = comAss;
                continue;
            }

            if (sameComAss.size() != comAss.size()) {
                isSameComAss = false;
                return isSameComAss;
            }
            for (int i = 0; i < sameComAss.size(); i++) {
                CommonAssistItem item = sameComAss.get(i);
                CommonAssistItem item2 = comAss.get(i);
                if (!item.getValuesourcetype().equals(item2.getValuesourcetype()) || !item.getValuesource().equals(item2.getValuesource())) {
                    isSameComAss = false;
                    return isSameComAss;
                }
            }
        }

        pageCache.put(COMMON_ASSISTANT_ITEMS_CACHE_KEY, FahSerializeHelper.toJsonString(sameComAss));
        return isSameComAss;
    }

    // 多选基础资料 获取选择的基础资料id
    public static Long[] getMulBaseDataIds(DynamicObjectCollection baseDataCollection) {
        return baseDataCollection.stream().map(v -> v.getLong("fbasedataid.id")).toArray(Long[]::new);
    }
}
