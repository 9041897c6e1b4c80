/*
 * Handler of a multi-branch value setting: one handler per branch, tried in order, and the first
 * non-null value is the result. The branches' query fields and pre-processing are merged into it.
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

/**
 * 多分支取值配置: 取值配置的每一行是一个分支, 按顺序取值, 第一个取到值(非null)的分支的值为结果;
 * 各分支需要的查询字段、取值前预处理及主数据Id转换要求都并入本取值器
 */
public class MultiRuleGetValueHandle extends BaseGetValueHandle {

    private final List<IGetValueHandle> branchHandles = new ArrayList<>(2);

    public MultiRuleGetValueHandle(DynamicExtractFieldValueSetData config, Boolean isDescriptionGetValue, Boolean isCashFlow) {
        for (DynamicExtractFieldValueSet def : config.getFieldValueSetList()) {
            IGetValueHandle gvHandle = GetValueHandleFactory.getDynamicExtractFieldHandle(def, isDescriptionGetValue, isCashFlow);
            if (gvHandle == null) {
                continue;
            }
            if (gvHandle.getGetValueHandleParam().isNeedBatchTransMasterId()) {
                getGetValueHandleParam().setNeedBatchTransMasterId(true);
            }
            branchHandles.add(gvHandle);
        }
    }

    @Override
    public Set<String> dataCompiler() {
        Set<String> result = new HashSet<>();
        for (IGetValueHandle gvHandle : branchHandles) {
            result.addAll(gvHandle.dataCompiler());
        }
        return result;
    }

    @Override
    public void beforeGetValue(Object[] value, BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos,
                               SupplementaryField supplementaryField, GetValueContext getValueContext) {
        for (IGetValueHandle gvHandle : branchHandles) {
            gvHandle.beforeGetValue(value, fieldAliasInfos, supplementaryField, getValueContext);
        }
    }

    @Override
    public Object getValue(Object[] value, BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos,
                           SupplementaryField supplementaryField, int writeIndex, Object[] writeDataValue,
                           GetValueContext getValueContext) {
        for (IGetValueHandle gvHandle : branchHandles) {
            // 错误信息只留最后一个尝试的分支的
            supplementaryField.setErrMsg(null);
            Object result = gvHandle.getValue(value, fieldAliasInfos, supplementaryField, writeIndex, writeDataValue, getValueContext);
            if (result != null) {
                return result;
            }
        }
        return null;
    }
}
