package kd.fi.v2.fah.services.reverse;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.fi.v2.fah.cache.task.FahTaskShareCacheFactory;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.event.EventReverseStatusEnum;
import kd.fi.v2.fah.dao.engine.reverse.ReverseBillDataTaskDaoImpl;
import kd.fi.v2.fah.services.IFahService;

/**
 * 冲销推送总账的服务: 冲销请求中冲销分录(freversestatus=1, frelateid 为原分录)生成的接口凭证, 与原分录所在的
 * 总账凭证对应起来, 并处理不需要冲销总账凭证的单据.
 */
public class FahReverseServiceImpl implements IFahService {

    private static final Log logger = LogFactory.getLog(FahReverseServiceImpl.class);

    private static final FahReverseServiceImpl instance = new FahReverseServiceImpl();

    public static FahReverseServiceImpl getInstance() {
        return instance;
    }

    /**
     * 请求中接口凭证的最大保存批次号, 没有接口凭证时为 null
     */
    public Integer getMaxSaveBatchNo(long requestId) {
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select max(fsavebatchno) fmaxbatchno from t_fah_voucher_if where frequestid = ?", requestId);
        try (DataSet dataSet = DB.queryDataSet("FahReverseServiceImpl.getMaxSaveBatchNo", FAHCommonConstant.FAH, sqlBuilder)) {
            if (dataSet.hasNext()) {
                return dataSet.next().getInteger("fmaxbatchno");
            }
        }
        return null;
    }

    /**
     * 检查请求的冲销分录是否都已关联到接口凭证: 没有关联的冲销分录, 其原分录没有推送总账, 这些单据不需要冲销总账凭证,
     * 记入任务共享组件的 notNeedReverseBillIds, 推送结束时回退其冲销数据.
     */
    public void checkAllXlaEntryIsPushToGl(long requestId) {
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select distinct xla.fsrc_billid from t_fah_ae_headers xla where xla.frequestid = ?", requestId);
        sqlBuilder.append(" and xla.freversestatus = ?", EventReverseStatusEnum.REVERSE_EVENT.getCode());
        sqlBuilder.append(" and not exists (select 1 from t_fah_evt_tracker trk where trk.frequestid = ?", requestId);
        sqlBuilder.append(" and trk.fxla_header_id = xla.fid)");
        Set<Long> notPushedBillIds = new HashSet<>(16);
        try (DataSet dataSet = DB.queryDataSet("FahReverseServiceImpl.checkAllXlaEntryIsPushToGl", FAHCommonConstant.AI, sqlBuilder)) {
            while (dataSet.hasNext()) {
                notPushedBillIds.add(dataSet.next().getLong("fsrc_billid"));
            }
        }
        if (!notPushedBillIds.isEmpty()) {
            logger.info("checkAllXlaEntryIsPushToGl, requestId: {}, bills without GL voucher to reverse: {}", requestId, notPushedBillIds.size());
            FahTaskShareCacheFactory.FahTaskShareComponentPack pack = FahTaskShareCacheFactory.getInstance().getTaskShareComponentPack(requestId, true);
            Set<Long> billIds = new HashSet<>(notPushedBillIds);
            if (pack.notNeedReverseBillIds != null) {
                billIds.addAll(pack.notNeedReverseBillIds);
            }
            pack.notNeedReverseBillIds = billIds;
        }
    }

    /**
     * 冲销生成的接口凭证ID -> 被冲销的原总账凭证ID: 冲销分录的跟踪记录对应新凭证, 其原分录(frelateid)的跟踪记录对应原凭证;
     * 新凭证合并了多张原凭证的分录时取第一张
     */
    public Map<Long, Long> getVchIdAndOldVchIdMap(long requestId) {
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select trk.fgl_header_id fnewvchid, otrk.fgl_header_id foldvchid from t_fah_evt_tracker trk", new Object[0]);
        sqlBuilder.append(" inner join t_fah_ae_headers xla on xla.fid = trk.fxla_header_id", new Object[0]);
        sqlBuilder.append(" inner join t_fah_evt_tracker otrk on otrk.fxla_header_id = xla.frelateid and otrk.freverseflag <> ?",
                EventReverseStatusEnum.REVERSE_EVENT.getCode());
        sqlBuilder.append(" and otrk.fstatus = ?", "4");
        sqlBuilder.append(" where trk.frequestid = ?", requestId);
        sqlBuilder.append(" and trk.freverseflag = ?", EventReverseStatusEnum.REVERSE_EVENT.getCode());
        sqlBuilder.append(" order by trk.fgl_header_id, otrk.fgl_header_id", new Object[0]);
        Map<Long, Long> result = new LinkedHashMap<>(16);
        try (DataSet dataSet = DB.queryDataSet("FahReverseServiceImpl.getVchIdAndOldVchIdMap", FAHCommonConstant.AI, sqlBuilder)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                Long newVchId = row.getLong("fnewvchid");
                Long oldVchId = row.getLong("foldvchid");
                if (newVchId != null && oldVchId != null && oldVchId != 0L) {
                    result.putIfAbsent(newVchId, oldVchId);
                }
            }
        }
        return result;
    }

    /**
     * 回退不需要冲销总账凭证的单据在本请求中的冲销数据(冲销分录及其跟踪记录), 原分录恢复为未冲销
     */
    public void deleteReverseFailDataAndUpdateReverseRelateData(long requestId, Collection<Long> notNeedReverseBillIds) {
        if (CollectionUtils.isEmpty(notNeedReverseBillIds)) {
            return;
        }
        Map<String, Set<Long>> billTypeToBillIds = new HashMap<>(4);
        Set<Long> reverseXlaIds = new HashSet<>(16);
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fid, fsrc_billtype, fsrc_billid from t_fah_ae_headers where frequestid = ?", requestId);
        sqlBuilder.append(" and freversestatus = ?", EventReverseStatusEnum.REVERSE_EVENT.getCode());
        sqlBuilder.appendIn(" and fsrc_billid", notNeedReverseBillIds.toArray());
        try (DataSet dataSet = DB.queryDataSet("FahReverseServiceImpl.deleteReverseFailData", FAHCommonConstant.AI, sqlBuilder)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                reverseXlaIds.add(row.getLong("fid"));
                billTypeToBillIds.computeIfAbsent(row.getString("fsrc_billtype"), k -> new HashSet<>(16)).add(row.getLong("fsrc_billid"));
            }
        }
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
