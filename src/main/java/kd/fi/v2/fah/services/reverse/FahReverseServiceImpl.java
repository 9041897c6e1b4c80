/*
 * Pushing reversals to the general ledger: links the interface vouchers built from reversing XLA
 * entries to the ledger vouchers of the original entries. Bills whose original entries have no
 * ledger voucher are left out: their reversing vouchers are not pushed and their reversal data is
 * rolled back.
 */
package kd.fi.v2.fah.services.reverse;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.bos.util.Pair;
import kd.fi.v2.fah.cache.task.FahTaskShareCacheFactory;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.event.EventReverseStatusEnum;
import kd.fi.v2.fah.dao.FahReverseDao;
import kd.fi.v2.fah.dao.engine.reverse.ReverseBillDataTaskDaoImpl;
import kd.fi.v2.fah.services.IFahService;

/**
 * 冲销推送总账的服务: 冲销请求中冲销分录(freversestatus=1, frelateid 为原分录)生成的接口凭证, 与原分录所在的
 * 总账凭证对应起来, 并处理不需要冲销总账凭证的单据.
 */
public class FahReverseServiceImpl implements IFahService {

    /**
     * A stateless singleton that works on one request per call; all its state lives in the
     * database and the task's shared cache. checkAllXlaEntryIsPushToGl finds bills whose reversed
     * entries have no ledger voucher, marks their reversing interface vouchers through
     * FahReverseDao and records the bills in the request's shared component pack.
     * deleteReverseFailDataAndUpdateReverseRelateData later takes those bill ids, deletes the
     * tracker rows of their reversing headers and passes the bills, grouped by source bill type,
     * to ReverseBillDataTaskDaoImpl. The other two methods pass through to the dao.
     */
    private static final Log logger = LogFactory.getLog(FahReverseServiceImpl.class);

    private static final FahReverseServiceImpl instance = new FahReverseServiceImpl();

    public static FahReverseServiceImpl getInstance() {
        return instance;
    }

    /**
     * 请求中有效(未标记为不推送)的接口凭证的最大保存批次号, 没有接口凭证时为 null
     */
    public Integer getMaxSaveBatchNo(long requestId) {
        return FahReverseDao.getInstance().getMaxSaveBatchNo(requestId);
    }

    /**
     * 检查请求的冲销分录的原分录是否都已推送总账: 冲销分录经跟踪临时表对应到接口凭证, 再经分录冲销关系对应到原分录;
     * 原分录没有总账凭证分录的单据不需要冲销总账凭证, 其冲销接口凭证标记为不推送, 单据记入任务共享组件的
     * notNeedReverseBillIds(共享组件同时标记为冲销), 推送结束时回退其冲销数据.
     */
    public void checkAllXlaEntryIsPushToGl(long requestId) {
        FahReverseDao reverseDao = FahReverseDao.getInstance();
        // getType holds the bill ids; an empty set means every reversed entry has a ledger
        // voucher, and the method then changes nothing.
        Set<Long> notPushedBillIds = reverseDao.checkAllXlaEntryIsPushToGl(requestId).getType();
        if (notPushedBillIds.isEmpty()) {
            return;
        }
        logger.info("checkAllXlaEntryIsPushToGl, requestId: {}, bills without GL voucher to reverse: {}", requestId, notPushedBillIds.size());
        Set<Long> skipVoucherIds = reverseDao.getAllVchIds(requestId, notPushedBillIds);
        // The header update runs only when some voucher ids were found for those bills.
        if (!skipVoucherIds.isEmpty()) {
            reverseDao.updateVoucherHeadIf(skipVoucherIds);
        }
        FahTaskShareCacheFactory.FahTaskShareComponentPack pack = FahTaskShareCacheFactory.getInstance().getTaskShareComponentPack(requestId, true);
        // Merges with the ids that an earlier call for the same request may have stored, instead
        // of replacing them, so repeated checks add to the set.
        Set<Long> billIds = new HashSet<>(notPushedBillIds);
        if (pack.notNeedReverseBillIds != null) {
            billIds.addAll(pack.notNeedReverseBillIds);
        }
        pack.notNeedReverseBillIds = billIds;
        // The pack is marked as a reversal only when at least one bill was found.
        pack.reverseStatus = EventReverseStatusEnum.REVERSE_EVENT;
    }

    /**
     * 冲销生成的接口凭证ID -> 被冲销的原总账凭证ID: 新凭证的冲销分录经分录冲销关系对应到原分录, 原分录的跟踪记录对应原凭证;
     * 新凭证合并了多张原凭证的分录时取第一张
     */
    public Map<Long, Long> getVchIdAndOldVchIdMap(long requestId) {
        Pair<Set<Long>, Map<Long, Long>> result = FahReverseDao.getInstance().getVchIdAndOldVchIdMap(requestId);
        // getFirst lists new vouchers that map to several old ones; it is only logged, and the map
        // returned keeps one old voucher for each.
        if (!result.getFirst().isEmpty()) {
            logger.info("getVchIdAndOldVchIdMap, requestId: {}, new vouchers reversing several vouchers: {}", requestId, result.getFirst());
        }
        return result.getSecond();
    }

    /**
     * 回退不需要冲销总账凭证的单据在本请求中的冲销数据(冲销分录及其跟踪记录), 原分录恢复为未冲销
     */
    public void deleteReverseFailDataAndUpdateReverseRelateData(long requestId, Collection<Long> notNeedReverseBillIds) {
        // A null or empty collection means no query and no deletion.
        if (CollectionUtils.isEmpty(notNeedReverseBillIds)) {
            return;
        }
        Map<String, Set<Long>> billTypeToBillIds = new HashMap<>(4);
        Set<Long> reverseXlaIds = new HashSet<>(16);
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fid, fsrc_billtype, fsrc_billid from t_fah_ae_headers where frequestid = ?", requestId);
        // Only the reversing headers of this request are selected, not the original headers they
        // point to.
        sqlBuilder.append(" and freversestatus = ?", EventReverseStatusEnum.REVERSE_EVENT.getCode());
        sqlBuilder.appendIn(" and fsrc_billid", notNeedReverseBillIds.toArray());
        try (DataSet dataSet = DB.queryDataSet("FahReverseServiceImpl.deleteReverseFailData", FAHCommonConstant.AI, sqlBuilder)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                reverseXlaIds.add(row.getLong("fid"));
                // Groups bill ids by source bill type, because rebackCurrTaskXla takes one bill
                // type per call; for example, bills 1 and 2 of type A and bill 3 of type B lead to
                // two calls.
                billTypeToBillIds.computeIfAbsent(row.getString("fsrc_billtype"), k -> new HashSet<>(16)).add(row.getLong("fsrc_billid"));
            }
        }
        // Tracker rows are deleted only for the reversing header ids found above and only within
        // this request.
        if (!reverseXlaIds.isEmpty()) {
            SqlBuilder deleteTrackerSql = new SqlBuilder();
            deleteTrackerSql.append("delete from t_fah_evt_tracker where frequestid = ?", requestId);
            deleteTrackerSql.appendIn(" and fxla_header_id", reverseXlaIds.toArray());
            DB.execute(FAHCommonConstant.AI, deleteTrackerSql);
        }
        for (Map.Entry<String, Set<Long>> entry : billTypeToBillIds.entrySet()) {
            ReverseBillDataTaskDaoImpl.rebackCurrTaskXla(requestId, entry.getKey(), entry.getValue());
        }
    }
}
