/*
 * Handler of a multi-branch value setting: the values come from the branch rules themselves, so
 * this handler reads no source fields and always returns null.
 */
package kd.fi.v2.fah.getvaluehandle.complexmultivalue;

import java.util.Collections;
import java.util.Set;

import kd.fi.v2.fah.getvaluehandle.BaseGetValueHandle;
import kd.fi.v2.fah.getvaluehandle.GetValueContext;
import kd.fi.v2.fah.models.event.eventrule.FieldAliasInfo;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;
import kd.fi.v2.fah.storage.impl.SupplementaryField;

/**
 * 多分支取值配置: 值由各分支规则各自生成(如单分录生成多个辅助账规则), 该配置本身不从源单取值
 */
public class MultiRuleGetValueHandle extends BaseGetValueHandle {

    @Override
    public Set<String> dataCompiler() {
        return Collections.emptySet();
    }

    @Override
    public Object getValue(Object[] value, BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos,
                           SupplementaryField supplementaryField, int writeIndex, Object[] writeDataValue,
                           GetValueContext getValueContext) {
        return null;
    }
}
