/*
 * Combines several child value handles, one per value-set definition, into one handle whose result
 * is a map keyed by a subclass-chosen key. The constructor builds each child through
 * GetValueHandleFactory and registers it under generateMapKey, so subclasses must make that method
 * work during super construction. At extraction time, beforeGetValue, dataCompiler and getValue
 * each fan out over the same multiFieldCompile map. getValue also passes each child's error
 * message through addPrefixInfo and each value through reGetValue, the two hooks subclasses
 * customize.
 */
package kd.fi.v2.fah.getvaluehandle.complexmultivalue;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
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
 * 处理含有多个valueSet结构的
 * 例如核算维度、通用辅助项等
 *
 */
public abstract class AbstractMultiValueGetValueHandle extends BaseGetValueHandle {

    /**
     * 多字段时 因为结果是map 容易丢失类类型，序列化时写入类名
     */
    @JSONField(serialzeFeatures = SerializerFeature.WriteClassName)
    protected Map<String, IGetValueHandle> multiFieldCompile;


    /**
     * The no-argument form starts with an empty map, so getValue returns an empty map and
     * dataCompiler an empty set until setMultiFieldCompile supplies handles.
     */
    public AbstractMultiValueGetValueHandle() {
        multiFieldCompile = new HashMap<>();
    }
    public AbstractMultiValueGetValueHandle(DynamicExtractFieldValueSetData config, Boolean isCashFlow) {
        List<DynamicExtractFieldValueSet> fieldValueSetList = config.getFieldValueSetList();
        multiFieldCompile = new HashMap<>(fieldValueSetList.size());
        for (DynamicExtractFieldValueSet def : fieldValueSetList) {
            // The factory may return null for a definition; such definitions are skipped and get
            // no entry. If two definitions produce the same key, the later handle replaces the
            // earlier one.
            IGetValueHandle gvHandle = GetValueHandleFactory.getDynamicExtractFieldHandle(def, false, isCashFlow);
            if (gvHandle == null) {
                continue;
            }
            // One child needing batch master-id translation is enough to turn the flag on for this
            // composite; nothing here turns it back off.
            if (gvHandle.getGetValueHandleParam().isNeedBatchTransMasterId()) {
                this.getGetValueHandleParam().setNeedBatchTransMasterId(true);
            }
            multiFieldCompile.put(generateMapKey(def), gvHandle);
        }

    }

    protected abstract String generateMapKey(DynamicExtractFieldValueSet def);

    @Override
    public Set<String> dataCompiler() {
        // Union of the fields every child needs, so a field shared by several children appears
        // once.
        Collection<IGetValueHandle> values = multiFieldCompile.values();
        Set<String> result = new HashSet<>();
        for (IGetValueHandle gvh : values) {
            Set<String> compileFieldInfo = gvh.dataCompiler();
            result.addAll(compileFieldInfo);
        }

        return result;
    }


    @Override
    public Object getValue(Object[] sourceValue, BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfo, SupplementaryField supplementaryField, int writeIndex, Object[] writeDataValue, GetValueContext getValueContext) {
        Map<String, Object> result = new HashMap<>(multiFieldCompile.size());
        // 收集各字段取值的错误信息，并加上字段前缀
        StringBuilder allErrMsg = new StringBuilder();
        for (Map.Entry<String, IGetValueHandle> vh : multiFieldCompile.entrySet()) {
            // Clearing before each child call ensures the message read afterwards came from this
            // child only, not from a previous one.
            supplementaryField.setErrMsg(null);
            Object obj = vh.getValue().getValue(sourceValue, fieldAliasInfo, supplementaryField, writeIndex, writeDataValue, getValueContext);
            if (StringUtils.isNotEmpty(supplementaryField.getErrMsg())) {
                String errMsgWithPrefix = addPrefixInfo(supplementaryField.getErrMsg(), vh.getKey());
                allErrMsg.append(errMsgWithPrefix);
            }
            // The stored value is whatever reGetValue returns for the raw child value under the
            // same key.
            result.put(vh.getKey(), reGetValue(obj, supplementaryField, vh.getKey()));
        }

        // Replaces any per-child message with the concatenation; with no errors this is the empty
        // string rather than null. Fragments follow HashMap iteration order, not definition order.
        supplementaryField.setErrMsg(allErrMsg.toString());
        return result;
    }

    /**
     * 如果写错误数据，需要加标记给用户看
     *
     * @param errMsg 错误信息
     * @param key 自匹配字段key
     * @return java.lang.String
     */
    protected String  addPrefixInfo(String errMsg, String key) {
        // The default prefix is the key placed directly before the message, e.g. key A and message
        // X give AX.
        return key + errMsg;
    }

    /**
     * 取值后对值进行二次处理
     *
     * @param currValue 之前取值
     * @param supplementaryField 补充字段数据
     * @param key 各自关联数据的key
     * @return java.lang.Object 返回新值
     */
    protected abstract Object reGetValue(Object currValue, SupplementaryField supplementaryField, String key);

    public Map<String, IGetValueHandle> getMultiFieldCompile() {
        return multiFieldCompile;
    }

    public void setMultiFieldCompile(Map<String, IGetValueHandle> multiFieldCompile) {
        this.multiFieldCompile = multiFieldCompile;
    }


    @Override
    public void beforeGetValue(Object[] value,
        BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos,
        SupplementaryField supplementaryField,GetValueContext getValueContext) {
        // Gives every child its pre-extraction pass with the same arguments.
        for (IGetValueHandle getValueHandle : this.multiFieldCompile.values()) {
            getValueHandle.beforeGetValue(value, fieldAliasInfos, supplementaryField, getValueContext);
        }
    }
}
