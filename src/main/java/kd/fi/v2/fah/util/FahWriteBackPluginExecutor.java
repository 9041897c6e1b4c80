/*
 * Writes voucher creation or deletion back to source bills by calling a write-back plugin
 * configured for the bill type. The constructor resolves the plugin name and the service app id of
 * the bill's app, and keeps the bill-to-voucher map and the voucher number map the caller
 * supplies. execute maps the event status to a voucher operation and splits each bill's vouchers
 * into rounds in which every bill appears at most once. It then calls the remote write-back
 * service once per round inside one new transaction, marking it for rollback and rethrowing if any
 * call fails.
 */
package kd.fi.v2.fah.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.ext.fi.ai.Voucher;
import kd.bos.ext.fi.ai.VoucherOperation;
import kd.bos.service.DispatchService;
import kd.bos.service.lookup.ServiceLookup;
import kd.fi.v2.fah.constant.enums.event.FahBillEvtStatusBaseDataEnum;
import kd.fi.v2.fah.datasource.FahQueryEntitySrcType;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 单据执行写回，需要根据写回插件进行
 *
 */
public class FahWriteBackPluginExecutor {

    private final String billType;
    private final String srcReOpr;
    private final String plugin;
    private final String serviceAppId;
    /**
     * Keyed by bill type, then bill id, to the ids of the vouchers posted for that bill; only the
     * entry for this executor's bill type is read.
     */
    private final Map<String, Map<Long, Set<Long>>> postGlMap;
    /**
     * Voucher id to voucher number, copied into each serialized voucher; an id with no entry gives
     * a null number.
     */
    private final Map<Long, String> vchIdNoMap;

    public FahWriteBackPluginExecutor(String billType,
                                      String srcReOpr,
                                      Map<String, Map<Long, Set<Long>>> postGlMap,
                                      Map<Long, String> vchIdNoMap) {
        this.billType = billType;
        this.srcReOpr = srcReOpr;
        this.postGlMap = postGlMap;
        this.vchIdNoMap = vchIdNoMap;
        MainEntityType mainEntityType = FahQueryEntitySrcType.getMainEntityType(billType);
        // The write-back call is dispatched to this app id, the app that owns the bill's entity.
        serviceAppId = ServiceLookup.getServiceAppId(mainEntityType.getAppId());
        // May be empty, in which case execute does nothing for any status.
        plugin = EventGenTaskUtils.getWriteBackPlugin(billType);
    }

    /**
     * 执行，如果写回插件为空，直接跳过
     */
    public void execute(FahBillEvtStatusBaseDataEnum billEvtStatusEnum, Collection<Long> billIds) {
        // Without a plugin no status leads to a write-back.
        if (StringUtils.isEmpty(this.plugin)) {
            return;
        }
        VoucherOperation voucherOperation;
        // Only VOUCHER maps to Create and CROSS to Delete; every other status returns without
        // building parameters or dispatching.
        switch (billEvtStatusEnum) {
            case VOUCHER:
                voucherOperation = VoucherOperation.Create;
                break;
            case CROSS:
                voucherOperation = VoucherOperation.Delete;
                break;
            // 其他状态不需要写回了
            default:
                voucherOperation = null;
        }
        if (null == voucherOperation) {
            return;
        }

        // 参数是 <billId, 凭证json> 结构，可能存在一个单据多个凭证，这里需要转换成多组参数分别调用写回插件
        Collection<Map<Long, String>> billToVchParamList = buildBillToVchParam(
                this.billType, this.srcReOpr, billIds, this.postGlMap, this.vchIdNoMap);
        this.execute(voucherOperation, billToVchParamList);
    }

    /**
     * Example: bill 1 has vouchers {10, 11} and bill 2 has {20}; round 0 becomes {1→json(10),
     * 2→json(20)} and round 1 becomes {1→json(11)}, so the plugin is called twice. Which voucher
     * of a bill falls into which round follows the set's iteration order.
     */
    private static Collection<Map<Long, String>> buildBillToVchParam(String billType,
                                                                     String srcReOpr,
                                                                     Collection<Long> billIds,
                                                                     Map<String, Map<Long, Set<Long>>> postGlMap,
                                                                     Map<Long, String> vchIdNoMap) {
        // 一个单据可能对应多个凭证，按凭证序号拆分成多个map，每个map中每个单据只对应一个凭证
        Map<Integer, Map<Long, String>> billToVchParamListIndexMap = new HashMap<>(8);

        Map<Long, Set<Long>> billIdVchIdsMap = postGlMap.get(billType);
        for (Long billId : billIds) {
            Set<Long> vchIds = billIdVchIdsMap.get(billId);
            int index = 0;
            for (Long vchId : vchIds) {
                // index从零起，每个index对应一次写回插件调用
                Map<Long, String> billToVchParamMap = billToVchParamListIndexMap.computeIfAbsent(index,
                        k -> new HashMap<>(billIds.size()));
                Voucher vch = new Voucher();
                vch.setId(vchId);
                vch.setReoper(srcReOpr);
                String vchNo = vchIdNoMap.get(vchId);
                vch.setVoucherNo(vchNo);
                // Each value is the voucher with its id, reoperation and number serialized to
                // JSON, the per-bill form the write-back service receives.
                String vchIdAndNoJson = SerializationUtils.toJsonString(vch);
                billToVchParamMap.put(billId, vchIdAndNoJson);
                index++;
            }
        }

        return billToVchParamListIndexMap.values();
    }

    private void execute(VoucherOperation voucherOperation,
                         Collection<Map<Long, String>> billToVchParamList) {
        // All rounds share one new transaction, so every call runs in the same independent
        // transaction rather than the caller's.
        try (TXHandle tx = TX.requiresNew("BuildEvtDataUtil.executeDapWriteBackPlugin")) {
            try {
                DispatchService dispatchService = ServiceLookup.lookup(DispatchService.class, this.serviceAppId);
                for (Map<Long, String> billToVchParam : billToVchParamList) {
                    // Arguments are the trimmed plugin name, the operation's value, the bill type
                    // and one round's billId→voucher-json map.
                    dispatchService.invoke("kd.bos.ext.fi.servicehelper.ServiceFactory",
                            "DapWriteBackService",
                            "writeBack",
                            new Object[]{this.plugin.trim(), voucherOperation.getValue(), this.billType, billToVchParam});
                }
            } catch (Exception ex) {
                tx.markRollback();
                throw ex;
            }
        }
    }

    @Override
    public String toString() {
        return "FahWriteBackPluginExecutor{" +
                "billType='" + billType + '\'' +
                ", plugin='" + plugin + '\'' +
                ", serviceAppId='" + serviceAppId + '\'' +
                '}';
    }

}
