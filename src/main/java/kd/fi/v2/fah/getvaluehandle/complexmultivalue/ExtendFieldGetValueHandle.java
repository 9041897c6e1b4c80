/*
 * Takes the values of extension fields: one handler per extension field, with the result keyed by
 * the extension field's number and each value kept as it was read.
 */
package kd.fi.v2.fah.getvaluehandle.complexmultivalue;

import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSet;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;
import kd.fi.v2.fah.storage.impl.SupplementaryField;

/**
 * 扩展字段: 每个扩展字段一个取值器, 结果为 扩展字段编码 -> 值
 */
public class ExtendFieldGetValueHandle extends AbstractMultiValueGetValueHandle {

    public ExtendFieldGetValueHandle() {
    }

    public ExtendFieldGetValueHandle(DynamicExtractFieldValueSetData config) {
        super(config, false);
    }

    @Override
    protected String generateMapKey(DynamicExtractFieldValueSet def) {
        return def.getExtendFieldNumber();
    }

    @Override
    protected Object reGetValue(Object currValue, SupplementaryField supplementaryField, String key) {
        return currValue;
    }
}
