/*
 * Checks the parameters of an external data import request and collects every problem into a
 * ValidationResultDTO instead of throwing. importValidate runs four field checks in a fixed order,
 * while queryValidate checks only the source id list. Each check records errors under the field
 * name together with the rejected value, using messages loaded through ResManager from the
 * fi-ai-business resource set.
 */
package kd.fi.v2.fah.extdata.impr.common.util;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.fi.ai.v2.fah.dto.FahExtDataImportMServiceParam;
import kd.fi.v2.fah.extdata.impr.common.dto.ValidationResultDTO;

/**
 * Holds no mutable state, so one instance can serve any number of calls; each call builds its own
 * result.
 */
public class ExtDataImportParamValidator {

    /**
     * operType数据变动类型校验的正则表达式
     * 只允许：I(新增)、D(删除)
     */
    private static final Pattern OPER_TYPE_PATTERN = Pattern.compile("^[ID]$");

    /**
     * 注册入账校验，校验全部字段
     *
     * @param request 外部数据导入参数
     * @return 校验结果
     */
    public ValidationResultDTO importValidate(FahExtDataImportMServiceParam request) {
        // Every check runs even if an earlier one failed, so one call reports problems in all four
        // fields at once.
        ValidationResultDTO result = new ValidationResultDTO();

        validateSrcSysType(request.getSrcSysType(), result);

        validateSrcDataTable(request.getSrcDataTable(), result);

        validateOperType(request.getOperType(), result);

        validateSrcDataIds(request.getSrcDataIds(), result);

        return result;
    }

    /**
     * 查询入账校验，只校验srcDataIds字段
     *
     * @param request 外部数据导入参数
     * @return 校验结果
     */
    public ValidationResultDTO queryValidate(FahExtDataImportMServiceParam request) {
        ValidationResultDTO result = new ValidationResultDTO();

        validateSrcDataIds(request.getSrcDataIds(), result);

        return result;
    }

    /**
     * 校验注册应用类别
     */
    private void validateSrcSysType(String srcSysType, ValidationResultDTO result) {
        // Blank is tested on the trimmed value, but the length and support checks below use the
        // raw string, so " 0" passes here and is then rejected as unsupported.
        if (srcSysType == null || srcSysType.trim().isEmpty()) {
            result.addFieldError("srcSysType", ResManager.loadKDString("注册应用类别不能为空","ExtDataImportParamValidator_0","fi-ai-business"),srcSysType);
            return;
        }

        if (srcSysType.length() > 50) {
            result.addFieldError("srcSysType", ResManager.loadKDString("注册应用类别长度不能超过50字符","ExtDataImportParamValidator_1","fi-ai-business"),srcSysType);
            return;
        }

        // Only the exact string "0" is supported; "00" or "0 " both fail.
        if (!isSupportedSrcSysType(srcSysType)) {
            result.addFieldError("srcSysType", String.format(ResManager.loadKDString("不支持的源系统类型:%s","ExtDataImportParamValidator_2","fi-ai-business"), srcSysType),srcSysType);
        }
    }

    /**
     * 校验数据表名
     */
    private void validateSrcDataTable(String srcDataTable, ValidationResultDTO result) {
        if (srcDataTable == null || srcDataTable.trim().isEmpty()) {
            result.addFieldError("srcDataTable", ResManager.loadKDString("数据表名不能为空","ExtDataImportParamValidator_3","fi-ai-business"),srcDataTable);
            return;
        }

        // Only the length is checked, counting untrimmed characters; the name's content is not
        // inspected further.
        if (srcDataTable.length() > 36) {
            result.addFieldError("srcDataTable", ResManager.loadKDString("数据表名长度不能超过36字符","ExtDataImportParamValidator_4","fi-ai-business"),srcDataTable);
            return;
        }

    }


    /**
     * 校验操作类型
     */
    private void validateOperType(String operType, ValidationResultDTO result) {
        if (operType == null || operType.trim().isEmpty()) {
            result.addFieldError("operType", ResManager.loadKDString("数据变动类型不能为空","ExtDataImportParamValidator_5","fi-ai-business"),operType);
            return;
        }

        if (!OPER_TYPE_PATTERN.matcher(operType).matches()) {
            result.addFieldError("operType", ResManager.loadKDString("数据变动类型必须为I(新增)、D(删除)","ExtDataImportParamValidator_6","fi-ai-business"),operType);
        }
    }

    /**
     * 校验源记录ID集合
     */
    private void validateSrcDataIds(List<Long> srcDataIds, ValidationResultDTO result) {
        // Null and empty get different messages, and both stop the remaining list checks.
        if (srcDataIds == null) {
            result.addFieldError("srcDataIds", ResManager.loadKDString("源记录ID集合不能为null","ExtDataImportParamValidator_7","fi-ai-business"),null);
            return;
        }

        if (srcDataIds.isEmpty()) {
            result.addFieldError("srcDataIds", ResManager.loadKDString("源记录ID集合不能为空","ExtDataImportParamValidator_8","fi-ai-business"),srcDataIds);
            return;
        }

        // 检查重复ID
        Set<Long> uniqueIds = new HashSet<>();
        for (Long id : srcDataIds) {
            // Nulls are skipped in the duplicate scan and reported per index below; the first
            // repeated id ends validation, so [5, 7, 5] reports 5 once and the per-id checks never
            // run.
            if (id != null && !uniqueIds.add(id)) {
                result.addFieldError("srcDataIds", String.format(ResManager.loadKDString("源记录ID集合中存在重复的ID:%s","ExtDataImportParamValidator_9","fi-ai-business"), id),srcDataIds);
                return;
            }
        }

        // 校验每个ID
        for (int i = 0; i < srcDataIds.size(); i++) {
            // Unlike the duplicate scan, this loop reports every bad element under an indexed key:
            // [3, null, -1] yields errors for srcDataIds[1] and srcDataIds[2].
            Long id = srcDataIds.get(i);
            if (id == null) {
                result.addFieldError("srcDataIds[" + i + "]", ResManager.loadKDString("源记录ID不能为null","ExtDataImportParamValidator_10","fi-ai-business"),null);
            } else if (id <= 0) {
                result.addFieldError("srcDataIds[" + i + "]", ResManager.loadKDString("源记录ID必须为大于0的正整数","ExtDataImportParamValidator_11","fi-ai-business"),id);
            }
        }

    }

    /**
     * 判断是否为支持的源系统类型
     *
     * @param srcSysType 源系统类型
     * @return 是否支持
     */
    private boolean isSupportedSrcSysType(String srcSysType) {
        // 仅支持源系统类型0
        return "0".equals(srcSysType);
    }
}
