/*
 * Handler of a multi-branch value setting: one handler per branch, tried in order, and the first
 * non-empty value (not null, blank text or a zero id) is the result. The branches' query fields
 * and pre-processing are merged into it.
 */
package kd.fi.v2.fah.getvaluehandle.complexmultivalue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.fi.v2.fah.getvaluehandle.BaseGetValueHandle;
import kd.fi.v2.fah.getvaluehandle.GetValueContext;
import kd.fi.v2.fah.getvaluehandle.datainterface.IGetValueHandle;
import kd.fi.v2.fah.getvaluehandle.factory.GetValueHandleFactory;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSet;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;
import kd.fi.v2.fah.models.event.eventrule.FieldAliasInfo;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;
import kd.fi.v2.fah.storage.impl.SupplementaryField;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 多分支取值配置: 取值配置的每一行是一个分支, 按顺序取值, 第一个取到值(非null、非空白文本、非0的Id)的分支的值为结果;
 * 各分支需要的查询字段、取值前预处理及主数据Id转换要求都并入本取值器
 */
public class MultiRuleGetValueHandle extends BaseGetValueHandle {

    /**
     * Branch handlers kept in the order of the config's value set list; getValue tries them in
     * this order, so that order is the branches' priority.
     */
    private final List<IGetValueHandle> branchHandles = new ArrayList<>(2);

    public MultiRuleGetValueHandle(DynamicExtractFieldValueSetData config, Boolean isDescriptionGetValue, Boolean isCashFlow) {
        for (DynamicExtractFieldValueSet def : config.getFieldValueSetList()) {
            IGetValueHandle gvHandle = GetValueHandleFactory.getDynamicExtractFieldHandle(def, isDescriptionGetValue, isCashFlow);
            // A branch for which the factory returns no handler is skipped, so this list can be
            // shorter than the config's list, or empty.
            if (gvHandle == null) {
                continue;
            }
            // If any one branch needs master id conversion, the whole handler reports that it
            // does, so the caller converts ids for every branch's result.
            if (gvHandle.getGetValueHandleParam().isNeedBatchTransMasterId()) {
                getGetValueHandleParam().setNeedBatchTransMasterId(true);
            }
            branchHandles.add(gvHandle);
        }
    }

    @Override
    public Set<String> dataCompiler() {
        // Union of the fields of all branches, so a field used by two branches is queried once.
        Set<String> result = new HashSet<>();
        for (IGetValueHandle gvHandle : branchHandles) {
            result.addAll(gvHandle.dataCompiler());
        }
        return result;
    }

    @Override
    public void beforeGetValue(Object[] value, BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos,
                               SupplementaryField supplementaryField, GetValueContext getValueContext) {
        // Every branch pre-processes the row, not just the winning one, because which branch
        // yields a value is only known later in getValue.
        for (IGetValueHandle gvHandle : branchHandles) {
            gvHandle.beforeGetValue(value, fieldAliasInfos, supplementaryField, getValueContext);
        }
    }

    @Override
    public Object getValue(Object[] value, BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos,
                           SupplementaryField supplementaryField, int writeIndex, Object[] writeDataValue,
                           GetValueContext getValueContext) {
        Object result = null;
        for (IGetValueHandle gvHandle : branchHandles) {
            // 错误信息只留最后一个尝试的分支的
            supplementaryField.setErrMsg(null);
            result = gvHandle.getValue(value, fieldAliasInfos, supplementaryField, writeIndex, writeDataValue, getValueContext);
            if (!isEmptyValue(result)) {
                return result;
            }
        }
        // When every branch is empty, this returns the last branch's empty result (for example 0L
        // or an empty text) rather than null; with no branches it is null.
        return result;
    }

    /**
     * 库中空的基础资料字段存为0, 空的文本存为" ", 与null一样算没有取到值(必录业务维度的检查也用此判断)
     */
    public static boolean isEmptyValue(Object result) {
        // && binds before ||, so this reads isEmpty(result) || (integer type && zero); only Long,
        // Integer and Short zeros count as empty here, and other number types such as BigDecimal
        // go only through the StringUtils check.
        return StringUtils.isEmpty(result)
                || (result instanceof Long || result instanceof Integer || result instanceof Short) && ((Number) result).longValue() == 0L;
    }
}
