/*
 * Holds the parsed outcome of a voucher operation: the result type, the raw OperationResult, the
 * failed ids, the failed ids grouped by message and the successful pks. idFieldType decides which
 * ids callers use for updates: under PushGrpId both update getters return pushGrpIds, and
 * otherwise they return successPkIds and errorIds. The short constructor picks PushGrpId only for
 * All_Failed. setResulGrpAllStatus can later force the whole group to one status, switch the id
 * field type and supply the push group ids.
 */
package kd.fi.v2.fah.services.extmservice.common;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.operate.result.OperationResult;
import kd.fi.v2.fah.services.vch.FahPushVoucherServiceImpl;

public class OperationParseResult implements Serializable {

	/**
	 * Selects which id collection the update getters return; it is set by the constructors,
	 * setResulGrpAllStatus or setIdFieldType.
	 */
	protected FahPushVoucherServiceImpl.FilterIDFieldTypeEnum idFieldType;
	protected OperationResultType resultType;
	protected OperationResult srcOprResult;
	protected Set<Long> errorIds; // 失败凭证id
	/**
	 * Stays null until setResulGrpAllStatus or setPushGrpIds fills it.
	 */
	protected Collection pushGrpIds; // FilterIDFieldTypeEnum==PushGrpId时使用
	protected Map<String, Set<Long>> errorGrps; // 失败分组
	protected List<Object> successPkIds;  // 成功凭证/单据id

	public OperationParseResult(FahPushVoucherServiceImpl.FilterIDFieldTypeEnum idFieldType,
			OperationResultType resultType, OperationResult srcOprResult,
								Set<Long> errorIds, Map<String, Set<Long>> errorGrps, List<Object> successPkIds) {
		this.idFieldType = idFieldType;
		this.resultType = resultType;
		this.srcOprResult = srcOprResult;
		this.errorIds = errorIds;
		this.errorGrps = errorGrps;
		this.successPkIds = successPkIds;
	}

	public OperationParseResult(OperationResultType resultType, OperationResult srcOprResult,
			Set<Long> errorIds, Map<String, Set<Long>> errorGrps, List<Object> successPkIds) {
		// An all-failed batch is tracked by push group id and any other outcome by source record
		// id.
		this(resultType == OperationResultType.All_Failed ? FahPushVoucherServiceImpl.FilterIDFieldTypeEnum.PushGrpId
						: FahPushVoucherServiceImpl.FilterIDFieldTypeEnum.SrcRecId,
				resultType, srcOprResult,
				errorIds, errorGrps, successPkIds);
	}

	@Override
	public String toString() {
		return "OperationParseResult{" +
				"idFieldType=" + idFieldType +
				", resultType=" + resultType +
				", srcOprResult=" + srcOprResult +
				", errorIds=" + errorIds +
				", errorGrps=" + errorGrps +
				", successPkIds=" + successPkIds +
				'}';
	}

	/**
	 * On success, errors are emptied but successPkIds is kept unchanged. On failure, existing
	 * error groups are kept; if there are none, errorIds becomes a single group under errorPrefix,
	 * and the success list is emptied.
	 */
	public void setResulGrpAllStatus(FahPushVoucherServiceImpl.FilterIDFieldTypeEnum idFieldType,
									 boolean success, String errorPrefix, Collection pushGrpIds) {
		this.idFieldType = idFieldType;
		this.pushGrpIds = pushGrpIds;
		if (success) {
			errorIds = Collections.emptySet();
			errorGrps = Collections.emptyMap();
		} else {
			if (errorGrps == null || errorGrps.isEmpty()) {
				errorGrps = new HashMap<>(1);
				errorGrps.put(errorPrefix, errorIds);
			}
			successPkIds = Collections.emptyList();
		}
	}

	public boolean hasSuccessIds() {
		return successPkIds != null && !successPkIds.isEmpty();
	}

	/**
	 * Under PushGrpId this returns pushGrpIds, which is null if it was never set.
	 */
	public Collection getUpdateSuccessIds() {
		return idFieldType == FahPushVoucherServiceImpl.FilterIDFieldTypeEnum.PushGrpId ? pushGrpIds : successPkIds;
	}

	/**
	 * A Success result reports no error ids whatever idFieldType is; other results use the same
	 * PushGrpId switch as getUpdateSuccessIds.
	 */
	public Collection getUpdateErrorIds() {
		if (resultType == OperationResultType.Success) {
			return Collections.emptyList();
		}
		return idFieldType == FahPushVoucherServiceImpl.FilterIDFieldTypeEnum.PushGrpId ? pushGrpIds : errorIds;
	}

	public boolean hasErrorIds() {
		return errorIds != null && !errorIds.isEmpty();
	}

	public boolean isAllSuccess() {
		return OperationResultType.Success == resultType;
	}

	public boolean isPartialFailed() {
		return OperationResultType.Partial_Failed == resultType;
	}

	public FahPushVoucherServiceImpl.FilterIDFieldTypeEnum getIdFieldType() {
		return idFieldType;
	}

	public void setIdFieldType(FahPushVoucherServiceImpl.FilterIDFieldTypeEnum idFieldType) {
		this.idFieldType = idFieldType;
	}

	public OperationResultType getResultType() {
		return resultType;
	}

	public void setResultType(OperationResultType resultType) {
		this.resultType = resultType;
	}

	public OperationResult getSrcOprResult() {
		return srcOprResult;
	}

	public void setSrcOprResult(OperationResult srcOprResult) {
		this.srcOprResult = srcOprResult;
	}

	public Set<Long> getErrorIds() {
		return errorIds;
	}

	public void setErrorIds(Set<Long> errorIds) {
		this.errorIds = errorIds;
	}

	public Map<String, Set<Long>> getErrorGrps() {
		return errorGrps;
	}

	public void setErrorGrps(Map<String, Set<Long>> errorGrps) {
		this.errorGrps = errorGrps;
	}

	public List<Object> getSuccessPkIds() {
		return successPkIds;
	}

	public void setSuccessPkIds(List<Object> successPkIds) {
		this.successPkIds = successPkIds;
	}

	public Collection getPushGrpIds() {
		return pushGrpIds;
	}

	public void setPushGrpIds(Collection pushGrpIds) {
		this.pushGrpIds = pushGrpIds;
	}
}
