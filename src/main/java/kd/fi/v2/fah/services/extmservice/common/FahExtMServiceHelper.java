/*
 * Runs a save, submit or delete operation on gl_voucher records and turns the raw OperationResult
 * into an OperationParseResult. invokeGLVoucherOperation picks the OperateOption, merges caller
 * and system variables into it, executes, and hands the result to parseSubmitResult.
 * parseSubmitResult classifies the outcome through getOperationResultType and groups failed ids by
 * message. When a bill group lookup is given, it also moves every voucher of a failed merge group
 * out of the success list.
 */
package kd.fi.v2.fah.services.extmservice.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.OperateOptionUtils;
import kd.fi.v2.fah.annotation.NotNull;
import kd.fi.v2.fah.constant.enums.event.BillDataProcessErrorCategoryEnum;
import kd.fi.v2.fah.models.vchmerge.BillToVchMappingInfo;
import kd.fi.v2.fah.optimizor.FahOptimizeControlPanel;
import kd.fi.v2.fah.utils.StringUtils;

public class FahExtMServiceHelper {

	private static final Log logger = LogFactory.getLog(FahExtMServiceHelper.class);

	/**
	 * 调用gl_voucher操作，并返回解析结果
	 *
	 * @param vchIds         vchId
	 * @param operationName  操作名称
	 * @param billGrpLookup  查询去重字段分组关系，如果为null，则不会对成功的凭证进行同步过滤
	 * @param operateParams  操作参数
	 * @return /  OperationParseResult
	 */
	public static OperationParseResult invokeGLVoucherOperation(Collection vchIds,
			@NotNull CommonOperation operationName, BillToVchMappingInfo.BillGrp billGrpLookup, Map<String, String> operateParams) {
		// An empty id list or a missing operation skips the service call, so parseSubmitResult
		// sees a null result and reports every given id as failed.
		if (CollectionUtils.isEmpty(vchIds) || operationName == null) {
			// 默认所有单据都失败，返回所有单据的结果
			return parseSubmitResult(null, vchIds, billGrpLookup);
		}
		OperateOption option;
		switch (operationName) {
			case Delete:
				option = OperateOptionUtils.createDeleteVoucherOpt();
				break;
			case Submit:
				option = OperateOptionUtils.createSubmitVoucherOpt();
				break;
			case Save:
				option = OperateOption.create();
				break;
			default:
				logger.error("Unsupported operation name: {}, VchIds={}", operationName, vchIds);
				// 默认所有单据都失败，返回所有单据的结果
				return parseSubmitResult(null, vchIds, billGrpLookup);
		}
		// 设置操作参数
		Map<String, String> params = new HashMap<>(16);
		if (operateParams != null) {
			params.putAll(operateParams);
		}
		// System parameters are merged after the caller's, so for a shared key the value from
		// FahOptimizeControlPanel wins.
		Map<String, String> sysParams = FahOptimizeControlPanel.getGLOperationParams(operationName.getOperationName());
		if (sysParams != null) {
			params.putAll(sysParams);
		}
		for (Map.Entry<String, String> en : params.entrySet()) {
			option.setVariableValue(en.getKey(), en.getValue());
		}
		OperationResult operationResult = OperationServiceHelper.executeOperate(operationName.operationName,
				"gl_voucher", vchIds.toArray(), option);
		return parseSubmitResult(operationResult, vchIds, billGrpLookup);
	}

	/**
	 * 解析凭证提交结果
	 */
	public static OperationParseResult parseSubmitResult(OperationResult operationResult,
			@NotNull Collection sourceInvokeIds, BillToVchMappingInfo.BillGrp billGrpLookup) {
		OperationResultType resultType = getOperationResultType(operationResult);
		// Every source id starts as failed and ids reported as successful are removed below, so an
		// id the service never mentions stays failed.
		Set<Long> errorVchIds = sourceInvokeIds != null ? new HashSet<>(sourceInvokeIds)
				: Collections.emptySet();
		// With a null result or no source ids there is nothing to match, so all ids form one error
		// group and the success list is empty.
		if (resultType == OperationResultType.Null_Result || sourceInvokeIds == null || sourceInvokeIds.isEmpty()) {
			Map<String, Set<Long>> errorGrps = new HashMap<>(1);
			errorGrps.put("", errorVchIds);
			return new OperationParseResult(resultType, operationResult, errorVchIds, errorGrps,
					Collections.emptyList());
		}
		if (operationResult.getSuccessPkIds() != null) {
			errorVchIds.removeAll(operationResult.getSuccessPkIds());
		}
		Map<String, Set<Long>> errorGrps = new HashMap<>(4);
		Set<Long> waitingGrpErrorIds = new HashSet<>(errorVchIds);
		// Ids that share a message share one group, and any id placed in a group leaves the
		// waiting set; non-Long pks are logged and skipped, so they join no group.
		for (IOperateInfo opr : operationResult.getAllErrorOrValidateInfo()) {
			if (!(opr.getPkValue() instanceof Long)) {
				logger.info("OperateInfo.pkValue not instanceof Long, pk: {}, msg: {}", opr.getPkValue(), opr.getMessage());
				continue;
			}
			errorGrps.computeIfAbsent(opr.getMessage(), k -> new HashSet<>(16)).add((Long) opr.getPkValue());
			waitingGrpErrorIds.remove(opr.getPkValue());
		}
		// Failed ids with no specific message go under the overall message, or the
		// GL_VCH_SUBMIT_FAILED description when that is empty. Example: sources {1,2,3}, success
		// {1} and one error for 2 with message m give errorVchIds {2,3} and groups {m:{2},
		// overall:{3}}.
		if (!waitingGrpErrorIds.isEmpty()) {
			String errMsg = operationResult.getMessage();
			if (StringUtils.isEmpty(errMsg)) {
				errMsg = BillDataProcessErrorCategoryEnum.GL_VCH_SUBMIT_FAILED.getCustomDesc();
			}
			errorGrps.put(errMsg, waitingGrpErrorIds);
		}
		List<Object> successPkIds = new ArrayList<>(operationResult.getSuccessPkIds().size());
		// With a lookup, the value set returned for each failed group is added to that group and
		// to errorVchIds, and success pks now in errorVchIds are dropped; without a lookup the
		// service's success list is taken as it is.
		if (billGrpLookup != null) {
			for (Map.Entry<String, Set<Long>> en : errorGrps.entrySet()) {
				if (en.getValue().isEmpty()) {
					continue;
				}
				// 反查同一合并组的凭证id并加入失败凭证列表
				PairTuple<Set<Long>, Set<Long>> idGrps = billGrpLookup.getCombineGrp_ByVchId(en.getValue());
				errorVchIds.addAll((Collection) idGrps.getValue());
				en.getValue().addAll((Collection) idGrps.getValue());
			}
			for (Object pk : operationResult.getSuccessPkIds()) {
				if (errorVchIds.contains(pk)) {
					continue;
				}
				successPkIds.add(pk);
			}
		} else {
			successPkIds.addAll(operationResult.getSuccessPkIds());
		}
		return new OperationParseResult(resultType, operationResult, errorVchIds, errorGrps, successPkIds);
	}

	/**
	 * Null gives Null_Result, a failed result with no success pks gives All_Failed, any error or
	 * validation info otherwise gives Partial_Failed, and anything else gives Success. Example:
	 * isSuccess false, success pks {5} and one error give Partial_Failed.
	 */
	public static OperationResultType getOperationResultType(OperationResult operationResult) {
		if (operationResult == null) {
			return OperationResultType.Null_Result;
		}
		if (!operationResult.isSuccess() && (operationResult.getSuccessPkIds() == null || operationResult.getSuccessPkIds().isEmpty())) {
			// 操作都没有成功的记录，全部失败
			return OperationResultType.All_Failed;
		}
		if (operationResult.getAllErrorOrValidateInfo() != null && !operationResult.getAllErrorOrValidateInfo().isEmpty()) {
			// 操作有部分成功，部分失败
			return OperationResultType.Partial_Failed;
		}
		return OperationResultType.Success;
	}
}
