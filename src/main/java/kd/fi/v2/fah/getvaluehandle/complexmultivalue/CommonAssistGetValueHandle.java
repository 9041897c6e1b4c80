/*
 * Common-assist composite whose getValue returns a two-slot Object array instead of the parent's
 * map, and leaves error messages to the child handles. Definitions are keyed as
 * comAssistGrpId|groupSeq. A group sequence of -1 marks book-based lookup, where ids come from the
 * book's common assist list. Other sequences are looked up by account table id with sequence 1 and
 * then 2.
 */
package kd.fi.v2.fah.getvaluehandle.complexmultivalue;

import java.util.List;

import kd.fi.ai.util.AiCommonFieldUtils;
import kd.fi.v2.fah.getvaluehandle.GetValueContext;
import kd.fi.v2.fah.getvaluehandle.datainterface.IGetValueHandle;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSet;
import kd.fi.v2.fah.models.event.eventrule.FieldAliasInfo;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;
import kd.fi.v2.fah.storage.impl.SupplementaryField;
import kd.fi.v2.fah.utils.ExtractFieldUtils;

public class CommonAssistGetValueHandle extends AbstractMultiValueGetValueHandle {

    /**
     * Set by generateMapKey for every definition, so after construction it reflects the group
     * sequence of the last definition processed.
     */
    private boolean isBook;

    public CommonAssistGetValueHandle() {
    }

    public CommonAssistGetValueHandle(Long configId) {
        // Loads the value-set configuration by id and builds the children with the cash-flow flag
        // off.
        super(ExtractFieldUtils.loadDynamicExtractFieldValueSetData(configId), false);
    }

    @Override
    public Object getValue(Object[] sourceValue,
        BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfo,
        SupplementaryField supplementaryField, int writeIndex, Object[] writeDataValue,
        GetValueContext getValueContext) {

        Object[] result  = new Object[2];
        if (isBook) {
            Long bookId = supplementaryField.getBookId();
            // Ids are visited in list order, with slot i taking the i-th id.
            List<Long> commonAssistIds  = AiCommonFieldUtils.getBookCommonAssistIds(bookId);
            int i = 0;
            for (Long commonAssistId : commonAssistIds) {
                // 按账簿取值时，key为 通用辅助项id|-1
                String key = generateKey(commonAssistId, -1);
                IGetValueHandle gvHandle = multiFieldCompile.get(key);
                if (gvHandle == null) {
                    // Stops at the first id that has no handle and returns the slots filled so
                    // far; the remaining slots stay null.
                    return result;
                }
                result[i] = gvHandle.getValue(sourceValue, fieldAliasInfo, supplementaryField, writeIndex, writeDataValue, getValueContext);
                i++;

            }

            return result;
        }
        // 最多取两次，key为 accounttable_id|序号
        for (int i = 1; i <= 2; i++) {
            // For account table 88, tries 88|1 then 88|2. If 88|1 is missing, both slots stay
            // null; if only 88|2 is missing, the second slot stays null.
            String key = generateKey(supplementaryField.getAccountTableId(), i);
            IGetValueHandle gvHandle = multiFieldCompile.get(key);
            if (gvHandle == null) {
                break;
            }
            result[i - 1] = gvHandle.getValue(sourceValue, fieldAliasInfo, supplementaryField, writeIndex, writeDataValue, getValueContext);
        }
        return result;
    }

    @Override
    protected Object reGetValue(Object currValue, SupplementaryField supplementaryField, String key) {
        // 通用辅助项不做检查，直接返回
        return currValue;
    }

    @Override
    protected String generateMapKey(DynamicExtractFieldValueSet def) {
        isBook = def.getGroupSeq() == -1;
        return generateKey(def.getComAssistGrpId(), def.getGroupSeq());
    }

    private String generateKey(Long comAssistId, Integer groupSeq) {
        // Long and Integer concatenate through their string forms, e.g. 1001 and -1 give 1001|-1.
        return comAssistId + "|" + groupSeq;
    }
}
