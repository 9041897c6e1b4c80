/*
 * Helpers for building and cleaning up general ledger vouchers. getInputFlexProp loads the input
 * flex field definitions of a value mapping and caches them per thread. The delete path first
 * finds which ids still exist and reverses posting, checking and audit on them, then deletes only
 * the existing ids. When a delete fails, handleFailedDeleteVchOpt either removes the rows and
 * their business voucher and DAP tracker records straight from the database, or raises an error
 * carrying the collected messages. deleteFailVoucher and currBatchVoucherAllError remove vouchers
 * left behind after a failed save or submit.
 */
package kd.fi.v2.fah.services.extmservice.gl;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.bd.service.voucher.TempVoucherService;
import kd.fi.bd.util.filter.QFilterBuilder;
import kd.fi.v2.fah.dao.BaseFlexFieldDao;
import kd.fi.v2.fah.models.flex.FlexFieldCfg;
import kd.fi.v2.fah.models.flex.FlexFieldGrpCfg;
import kd.fi.v2.fah.models.mapping.impl.MappingStructureMeta;
import kd.fi.v2.fah.optimizor.FahOptimizeControlPanel;

/**
 * 构建凭证工具类
 *
 */
public class FahBuildVoucherUtils {

    private static final Log logger = LogFactory.getLog(FahBuildVoucherUtils.class);

    /**
     * Returns the flex field configs of the mapping structure's input parameters, keyed by field
     * id.
     */
    public static Map<Long, FlexFieldCfg> getInputFlexProp(Long flexMappingId) {
        Map<Long, FlexFieldCfg> result = new HashMap<>();

        // An id of 0 yields a new empty map that is not cached.
        if (flexMappingId == 0) {
            return result;
        }

        String key = "BuildVoucherUtils_getInputFlexProp" + flexMappingId;
        // The cache key includes the mapping id, so repeat calls in the same thread skip the load.
        if (ThreadCache.exists(key)) {
            return (Map<Long, FlexFieldCfg>) ThreadCache.get(key);
        }

        DynamicObject valmapdata = BusinessDataServiceHelper.loadSingleFromCache(flexMappingId, "fah_valmap_typenew");
        // Only found mappings are cached; a missing mapping returns an empty map and is loaded
        // again on the next call.
        if (valmapdata != null) {
            MappingStructureMeta mappingStructureMeta = (MappingStructureMeta) BaseFlexFieldDao.loadFlexFieldGrpCfgByMappingType(new QFilter("id", "=", valmapdata.getLong("struc.id")));
            FlexFieldGrpCfg flexFieldGrpCfg = mappingStructureMeta.getInputParamMeta();
            Iterator<FlexFieldCfg> iterator = flexFieldGrpCfg.iterator();
            while (iterator.hasNext()) {
                FlexFieldCfg data = iterator.next();
                result.put(data.getId(), data);
            }
            ThreadCache.put(key, result);
        }

        return result;
    }

    /**
     * The options skip right and data permission checks, ignore the modify mutex and skip
     * validation; optBeforeDelete also uses them for the reversal operations.
     */
    public static OperateOption createDeleteVoucherOpt() {
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("isTcc", "true");
        operateOption.setVariableValue("mechanism", "true");
        // 跳过校验权限
        operateOption.setVariableValue("ishasright", String.valueOf(true));
        operateOption.setVariableValue("skipCheckDataPermission", String.valueOf(true));
        operateOption.setVariableValue("skipCheckSpecialDataPermission", String.valueOf(true));
        operateOption.setVariableValue("mutex_ignoremodify", String.valueOf(true));
        // 忽略操作校验
        operateOption.setVariableValue("ignoreValidation", String.valueOf(true));
        return operateOption;
    }

    public static OperationResult invokeDeleteVoucherOpt(String entity, Set<Object> ids, OperateOption operateOption) {
        Set<Object> existIds = optBeforeDelete(entity, ids);
        // When none of the ids exist, a new successful result is returned and no delete runs.
        if (existIds.isEmpty()) {
            OperationResult result = new OperationResult();
            result.setSuccess(true);
            return result;
        }
        // Only ids found in the database are deleted, after optBeforeDelete has tried to reverse
        // their status.
        return OperationServiceHelper.executeOperate("delete", entity,
                existIds.toArray(), operateOption);
    }

    /**
     * Queries the status columns of the ids, collects those that exist, and runs antipost,
     * voucheruncheck and unaudit on the matching subsets in that order.
     */
    private static Set<Object> optBeforeDelete(String entity, Set<Object> ids) {
        Set<Object> existIds = new HashSet<>(ids.size());
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(FahBuildVoucherUtils.class.getName(),
                entity, "id,billstatus,ischeck,ispost",
                new QFilter("id", "in", ids).toArray(), null)) {
            Set<Object> postedIds = new HashSet<>(64);
            Set<Object> checkedIds = new HashSet<>(64);
            Set<Object> auditIds = new HashSet<>(64);
            for (Row row : dataSet) {
                existIds.add(row.get("id"));
                if (row.getBoolean("ispost")) {
                    postedIds.add(row.get("id"));
                }
                if ("c".equals(row.getString("ischeck"))) {
                    checkedIds.add(row.get("id"));
                }
                if ("C".equals(row.getString("billstatus"))) {
                    auditIds.add(row.get("id"));
                }
            }
            // Reversal failures are only logged, and all existing ids are still returned, so the
            // delete is tried even for vouchers whose status could not be reversed.
            if (!postedIds.isEmpty()) {
                OperationResult operationResult = OperationServiceHelper.executeOperate(
                        "antipost", entity, postedIds.toArray(), createDeleteVoucherOpt());
                if (!operationResult.isSuccess()) {
                    logger.error("凭证反过账操作失败：{}", operationResult.getMessage());
                }
            }
            if (!checkedIds.isEmpty()) {
                OperationResult operationResult = OperationServiceHelper.executeOperate(
                        "voucheruncheck", entity, checkedIds.toArray(), createDeleteVoucherOpt());
                if (!operationResult.isSuccess()) {
                    logger.error("凭证反复核操作失败：{}", operationResult.getMessage());
                }
            }
            if (!auditIds.isEmpty()) {
                OperationResult operationResult = OperationServiceHelper.executeOperate(
                        "unaudit", entity, auditIds.toArray(), createDeleteVoucherOpt());
                if (!operationResult.isSuccess()) {
                    logger.error("凭证反审核操作失败：{}", operationResult.getMessage());
                }
            }
        }
        logger.info("optBeforeDelete input vchIds count:{}, existing vchIds count:{}", ids.size(), existIds.size());
        return existIds;
    }

    public static void handleFailedDeleteVchOpt(OperationResult operationResult, String entity, Set<Object> ids) {
        // Database deletion bypasses the operation service and runs only when
        // FahOptimizeControlPanel allows it; otherwise the failure surfaces as a KDBizException
        // carrying the result's error text.
        if (FahOptimizeControlPanel.allowDeleteVchByDB()) {
            deleteVchDataByDB(entity, ids);
            return;
        }
        throw new KDBizException(ResManager.loadKDString(
                "保存或提交凭证失败，触发凭证删除操作执行失败：“%1$s”。",
                "BuildVoucherUtils_0", "fi-ai-mservice",
                new Object[]{buildOptResultErrorMsg(operationResult)}));
    }

    public static void deleteVchDataByDB(String entity, Set<Object> ids) {
        // An empty id set does nothing. Otherwise voucher rows go through DeleteServiceHelper,
        // then temp vouchers are removed, then raw rows on the gl route.
        if (!ids.isEmpty()) {
            // 根据id直接删除凭证及其关联的业务凭证、DAP关系数据
            int size = DeleteServiceHelper.delete(entity, new QFilter("id", "in", ids).toArray());
            TempVoucherService.deleteByIds(ids.toArray(new Long[0]));
            logger.info(String.format("通过数据库删除的记录有---%s---条", size));
            // One placeholder per id, and the same id array is bound to each statement below.
            String joinIds = QFilterBuilder.buildSQLParamHolder(ids.size());
            logger.info("开始删除失败的业务凭证");
            // Entries are deleted before their headers because the subquery reaches them through
            // the header fid; deleting headers first would leave the entries unmatched.
            DB.execute(DBRoute.of("gl"), "delete from t_ai_bizvoucherentry where fid in " +
                            "(select fid from t_ai_bizvoucher where fglvoucherid in " + joinIds + ")",
                    ids.toArray());
            DB.execute(DBRoute.of("gl"), "delete from t_ai_bizvoucher where fglvoucherid in " + joinIds,
                    ids.toArray());
            logger.info("开始删除失败的DAP关系");
            // The same entry-before-header order applies to the DAP tracker tables.
            DB.execute(DBRoute.of("gl"), "delete from t_ai_daptrackerentry where fid in " +
                            "(select fid from t_ai_daptracker where fvoucherid in " + joinIds + ")",
                    ids.toArray());
            DB.execute(DBRoute.of("gl"), "delete from t_ai_daptracker where fvoucherid in " + joinIds,
                    ids.toArray());
            logger.info(String.format("总记录有---%s---条", ids.size()));
        }

    }


    public static String buildOptResultErrorMsg(OperationResult operationResult) {
        // 加载操作返回的错误信息
        String errorMsg = operationResult.getMessage();
        if (null == errorMsg) {
            errorMsg = "";
        }
        List<IOperateInfo> errors = operationResult.getAllErrorOrValidateInfo();
        if (null != errors && !errors.isEmpty()) {
            // 取前20条，避免返回消息过多
            List<IOperateInfo> operateInfoList = errors.subList(0, Math.min(errors.size(), 20));
            String errorStr = operateInfoList.stream().map(IOperateInfo::getMessage).collect(Collectors.joining("\n"));
            errorMsg = errorMsg + errorStr;
        }
        return errorMsg;
    }

    /**
     * 凭证保存/提交失败时，删除失败记录
     *
     * @param vchIds 凭证ID
     * @return /
     */
    public static boolean deleteFailVoucher(Collection<Object> vchIds) {
        // A null or empty list counts as success, and no operation runs.
        if (vchIds != null && !vchIds.isEmpty()) {
            OperateOption operateOption = FahBuildVoucherUtils.createDeleteVoucherOpt();
            operateOption.setVariableValue("isFirstOperation", "true");
            // tc删除
            OperationResult operationResult = OperationServiceHelper.executeOperate("delete", "gl_voucher",
                    vchIds.toArray(), operateOption);
            return operationResult.isSuccess();
        }
        return Boolean.TRUE;
    }

    /**
     * 当前批次全部失败时，删除提交结果中已成功的凭证
     * @param submitResult 提交结果
     * @return true:删除成功或无需删除
     */
    public static boolean currBatchVoucherAllError(OperationResult submitResult) {
        // A null submit result counts as nothing to delete; otherwise the vouchers the submit
        // reported as successful are deleted, and the delete's success is returned.
        return submitResult != null ? FahBuildVoucherUtils.deleteFailVoucher(submitResult.getSuccessPkIds()) : Boolean.TRUE;
    }

}
