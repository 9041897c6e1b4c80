/*
 * Merges already generated accounting vouchers a second time, rule by rule. For each rule id in
 * the tracker's map, voucher heads are loaded and grouped by a key built from the rule. Each group
 * of two or more collapses into its first voucher, whose head gets summed amounts and rebuilt
 * fields. The entries of all grouped vouchers are then loaded in batches, regrouped by an entry
 * key, merged and written as new lines, while old lines and absorbed heads are queued for
 * deletion. The tracker's voucher-to-source-id map is rewritten so that each surviving voucher
 * carries every source id of its group.
 */
package kd.fi.v2.fah.voucherprocess.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.ExceptionUtils;
import kd.fi.ai.util.BigdecimalUtil;
import kd.fi.v2.fah.cache.cacheservice.XLARuleThreadCache;
import kd.fi.v2.fah.dao.engine.rules.FahGroupMergeDataDao;
import kd.fi.v2.fah.event.mservice.context.GroupMergeDataContext;
import kd.fi.v2.fah.models.context.FahVoucherTrackerContext;
import kd.fi.v2.fah.models.groupmerge.FahVoucherEntryGroupKey;
import kd.fi.v2.fah.models.groupmerge.FahVoucherGroupKey;
import kd.fi.v2.fah.models.groupmerge.GroupAndMergeRuleModel;
import kd.fi.v2.fah.models.groupmerge.RebuildFieldHandle;
import kd.fi.v2.fah.models.voucher.FahGLVoucher;
import kd.fi.v2.fah.models.voucher.FahGLVoucherEntry;
import kd.fi.v2.fah.sqlbuilder.CreateSqlBuilder;
import kd.fi.v2.fah.sqlbuilder.impl.BaseInsertSqlBuilder;
import kd.fi.v2.fah.task.context.BuildVoucherReportInfoContext;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.v2.fah.voucherprocess.service.IVoucherDataMergeService;
import kd.fi.v2.fah.voucherprocess.util.VoucherDataProcessUtil;

public class VoucherDataSecondMergeServiceImpl  implements IVoucherDataMergeService {

    private final static Log logger = LogFactory.getLog(VoucherDataSecondMergeServiceImpl.class);

    /**
     * Shared with the caller: its merge-id map drives doMerge, and its voucher-to-source-id map is
     * read, pruned and rewritten by the head merge.
     */
    private FahVoucherTrackerContext tracker;

    /**
     * Marked as ended in error when a rule's merge throws, and also handed to the entry merge
     * context.
     */
    private BuildVoucherReportInfoContext reportContext;

    public VoucherDataSecondMergeServiceImpl(FahVoucherTrackerContext tracker, BuildVoucherReportInfoContext reportContext){
        this.tracker = tracker;
        this.reportContext = reportContext;
    }

    /**
     * Rules run in the map's iteration order; an exception from one rule propagates and skips the
     * rest, so true is returned only when every rule finished.
     */
    public Boolean doMerge(){
        logger.info("----FAH----VoucherDataSecondMergeServiceImpl--MergeIdAndVoucherIdMap:"+tracker.getMergeIdAndVoucherIdMap());
        Iterator<Map.Entry<Long, List<Long>>> iterator = tracker.getMergeIdAndVoucherIdMap().entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<Long, List<Long>> data = iterator.next();
            mergeOneRuleModelData(data.getKey(), data.getValue());
        }
        return true;
    }

    private void mergeOneRuleModelData(Long mergeId, List<Long> fahVoucherIds){

        // Filled by the head load and later given to the entry merge context, which reads head
        // values from it.
        Map<Long, Object[]> headKeyValueCache = new HashMap<Long, Object[]>(fahVoucherIds.size());

        try{
            GroupAndMergeRuleModel model = XLARuleThreadCache.getGroupAndMergeRuleModelCached(mergeId);

            // Without a cached rule, nothing for these vouchers is changed.
            if(model == null){
                return;
            }

            List<FahGLVoucher> fahVoucher = FahGroupMergeDataDao.loadFahVoucherHead(fahVoucherIds, headKeyValueCache);

            Map<FahVoucherGroupKey, List<FahGLVoucher>> groupVoucherData = new HashMap<>(16);

            for(FahGLVoucher vch : fahVoucher){
                // Vouchers with equal keys under this rule share one list; for example, three
                // vouchers with equal keys form one batch of three.
                FahVoucherGroupKey groupKey = new FahVoucherGroupKey(model, vch);
                groupVoucherData.computeIfAbsent(groupKey, v->new ArrayList<>()).add(vch);
            }

            List<Object[]> update_params = new ArrayList<>(groupVoucherData.size());

            Set<Long> delete_interfaceIds = new HashSet<>(groupVoucherData.size());

            Map<Long, List<Long>> needMergeIds = new HashMap<>(8);

            for(List<FahGLVoucher> currBatch: groupVoucherData.values()){
                if(currBatch.size() == 1){
                    //没有需要合并数据，跳过
                    continue;
                }
                // Index 6 of the result is the surviving voucher id, so needMergeIds maps the
                // survivor, e.g. 11, to every id of its group, e.g. [11, 12], survivor included.
                Object[] mergeResult = doMerge(currBatch, model, delete_interfaceIds);

                needMergeIds.put(Long.parseLong(mergeResult[6].toString()), currBatch.stream().map(FahGLVoucher::getId).collect(Collectors.toList()));

                update_params.add(mergeResult);
            }

            BaseInsertSqlBuilder FahVoucherLine = CreateSqlBuilder.createFahVoucherLine();
            Set<Long> delete_Ids = new HashSet<>(8);

            List<Object[]> updateEntryParam = new ArrayList<>();

            // Entries are merged before the head updates are written; the final call writes
            // whatever the entry merge did not already flush.
            doMergeEntry(model, needMergeIds, FahVoucherLine, delete_Ids, updateEntryParam, headKeyValueCache, delete_interfaceIds);

            FahGroupMergeDataDao.updateBatchData(FahVoucherLine, delete_Ids, update_params, updateEntryParam, delete_interfaceIds);

        }catch (Exception e){
            // The report is marked failed before rethrowing, so the caller's loop stops at this
            // rule.
            reportContext.onTaskErrorEnd();
            logger.error("----FAH----VoucherDataSecondMergeServiceImpl--Exception: {}", ExceptionUtils.getExceptionStackTraceMessage(e));
            throw e;
        }
    }


    private void doMergeEntry(GroupAndMergeRuleModel model, Map<Long, List<Long>> needMergeIds, BaseInsertSqlBuilder fahVoucherLine,
                              Set<Long> delete_Ids, List<Object[]> updateParam, Map<Long, Object[]> headKeyValueCache, Set<Long> delete_interfaceIds){

        // No group had two or more vouchers, so there are no entries to merge.
        if(needMergeIds.isEmpty()){
            return;
        }

        Map<Long, Integer> entrySize = FahGroupMergeDataDao.getIntertableEntrySize(needMergeIds);

        // Splits the vouchers into batches from their entry counts with a limit of 50000; the
        // utility decides the exact split.
        List<List<Long>> batchTask = VoucherDataProcessUtil.intelligentBatchTask(entrySize, needMergeIds, 50000, updateParam);

        // Inverts needMergeIds so each source voucher, survivor included, finds its target, e.g.
        // 12 -> 11 and 11 -> 11.
        Map<Long, Long> srcVchIdAndMergeVchIdMap = new HashMap<Long, Long>(16);
        needMergeIds.entrySet().stream().forEach(f->{
            for(Long v : f.getValue()){
                srcVchIdAndMergeVchIdMap.put(v, f.getKey());
            }
        });

        GroupMergeDataContext context = new GroupMergeDataContext(srcVchIdAndMergeVchIdMap.keySet().stream().collect(Collectors.toList()),
                tracker, reportContext);

        context.setHeadKeyValueCache(headKeyValueCache);


        for(List<Long> currBatch: batchTask){
            //处理分录
            List<FahGLVoucherEntry> voucherEntry = FahGroupMergeDataDao.loadFahVoucherEntry(currBatch);
            Map<FahVoucherEntryGroupKey, List<FahGLVoucherEntry>> groupEntryMap = new HashMap<>(16);
            voucherEntry.stream().forEach(f->{
                groupEntryMap.computeIfAbsent(new FahVoucherEntryGroupKey(model, f), v->new ArrayList<>()).add(f);
            });

            for(List<FahGLVoucherEntry> data : groupEntryMap.values()){

                // Entries of one group share a key; the first entry's id is looked up as a source
                // voucher id to find the survivor that receives the merged line.
                Long mergeId = srcVchIdAndMergeVchIdMap.get(data.get(0).getId());

                // The source voucher id and, below, the survivor id are both queued for deletion,
                // because the merged line is written afresh.
                delete_Ids.add(data.get(0).getId());

                FahGLVoucherEntry fahVoucherEntry = VoucherDataProcessUtil.mergeFahVoucherEntry(data, model, context, mergeId);

                // A line whose local debit plus credit is zero and whose quantity is zero counts
                // as empty, e.g. debit 0, credit 0, qty 0.
                if(BigdecimalUtil.isEquals(fahVoucherEntry.getLocalCredit().add(fahVoucherEntry.getLocalDebit()), BigDecimal.ZERO) &&
                    BigdecimalUtil.isEquals(fahVoucherEntry.getQty(), BigDecimal.ZERO)){
                    //本位币金额 和 数量 ： 数量为0但是本位币合计不为0的依旧认为是分录
                    if (model == null || model.getIsClearZeroAmount()){
                        //规则要求清除金额为0的分录
                        printLog_amountZero(data.stream().map(FahGLVoucherEntry::getEntryId).collect(Collectors.toList()));
                    } else{
                        //清除清零设置：写入分录数据到数据库
                        fahVoucherEntry.appendVoucherData(fahVoucherLine);
                    }
                } else{
                    fahVoucherEntry.appendVoucherData(fahVoucherLine);
                }
                delete_Ids.add(mergeId);
            }

            // Once more than 100000 line parameters are buffered, lines, deletions and entry
            // updates are written and those buffers cleared. Head updates go in an empty list
            // because the caller writes them at the end, and delete_interfaceIds is kept for that
            // final write.
            if(fahVoucherLine.getSqlParams().size() > 100000){
                FahGroupMergeDataDao.updateBatchData(fahVoucherLine, delete_Ids, new ArrayList<>(), updateParam, delete_interfaceIds);
                delete_Ids.clear();
                updateParam.clear();
                fahVoucherLine.clearSqlParamData();
            }

        }
    }

    /**
     * Logs the entry ids of dropped zero lines as one comma-joined string; an empty list logs
     * nothing.
     */
    public static void printLog_amountZero(List<Long> entryId){
        if(entryId.isEmpty()){
            return;
        }

        String ids_str = StringUtils.join(entryId.toArray(), ",");

        logger.info("----FAH----printLog_amountZero--entryIds:"+ids_str);
    }

    /**
     *
     * @param currBatch
     * @param model
     * @return Object[]   sqlbuilder接口顺序:  本位币借方发生额, 本位币贷方发生额,创建者ID,附件数,记账日期,业务日期,主键ID
     */
    private Object[] doMerge(List<FahGLVoucher> currBatch, GroupAndMergeRuleModel model, Set<Long> delete_interfaceIds){
        // Sums the group's local amounts and passes each voucher to the handle. Under the rule's
        // parameters, the handle decides per field whether a rebuilt value replaces the first
        // voucher's own.
        BigDecimal creditSum = new BigDecimal(0);
        BigDecimal debitSum = new BigDecimal(0);

        RebuildFieldHandle handle = new RebuildFieldHandle(model.getParam());

        Set<Long> newIds = new HashSet<>();

        for(FahGLVoucher data : currBatch){

            creditSum = creditSum.add(data.getCreditlocamount());

            debitSum = debitSum.add(data.getDebitlocamount());

            handle.rebuildCreator(data.getCreatorId());

            handle.rebuildAttment(data.getAttachment(), data.getSourceBillId(), null);

            handle.rebuildBookedDate(data.getBookedDate(), data.getPeriodId());

            handle.rebuildBizDate(data.getBizDate(), data.getPeriodId());

            // Each voucher's source ids join one union and its map entry is removed; every voucher
            // is first queued in delete_interfaceIds.
            Set<Long> currIds = tracker.getVoucherIdAndXlaIdMap().get(data.getId());

            newIds.addAll(currIds);

            tracker.getVoucherIdAndXlaIdMap().remove(data.getId());
            delete_interfaceIds.add(data.getId());
        }

        // The first voucher survives; for example, group [11, 12] with debits 100 and 50 yields
        // debitSum 150 and vid 11.
        Long vid = currBatch.get(0).getId();

        Long creator = handle.isRebuildCreator() ? handle.getCreatorId() : currBatch.get(0).getCreatorId();

        int attachment = handle.isRebuildattment() ? handle.getAttachment() : currBatch.get(0).getAttachment();

        Date bookedDate = handle.isRebuildBookedDate() ? handle.getBookedDate() : currBatch.get(0).getBookedDate();

        Date bizDate = handle.isRebuildBizDate() ? handle.getBizDate() : currBatch.get(0).getBizDate();

        // The order must match the documented update parameters: debit before credit, id last.
        Object[] param = new Object[]{
                debitSum, creditSum, creator, attachment, bookedDate, bizDate, vid
        };

        // The survivor is taken back off the delete set, leaving only absorbed vouchers, e.g.
        // {12}, and it receives the union of source ids.
        delete_interfaceIds.remove(vid);

        tracker.getVoucherIdAndXlaIdMap().put(vid, newIds);

        return param;
    }
}
