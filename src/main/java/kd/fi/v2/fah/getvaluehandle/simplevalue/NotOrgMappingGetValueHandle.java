/*
 * Resolves a value through a mapping rule that is looked up by its rule group id alone, with no
 * org in the lookup. For the current row, it runs every configured input handle and converts each
 * result into the rule's input parameter slots. It then runs a single-value mapping search and
 * returns one output column. It relies on inherited state set up elsewhere:
 * mappingTableIdAndConfig, mappingTableIDAndExtOutField, outPutFieldKey, baseDataType and
 * assGrpId.
 */
package kd.fi.v2.fah.getvaluehandle.simplevalue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.util.CollectionUtils;
import kd.fi.v2.fah.constant.enums.MappingTypeEnum;
import kd.fi.v2.fah.dao.FahGenerateXLADataDao;
import kd.fi.v2.fah.getvaluehandle.GetValueContext;
import kd.fi.v2.fah.getvaluehandle.datainterface.IGetValueHandle;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetEntry;
import kd.fi.v2.fah.models.event.eventrule.FieldAliasInfo;
import kd.fi.v2.fah.models.flex.FlexFieldCfg;
import kd.fi.v2.fah.models.flex.FlexFieldGrpCfg;
import kd.fi.v2.fah.models.mapping.MappingMetaCache;
import kd.fi.v2.fah.models.mapping.MappingOutputValueSet;
import kd.fi.v2.fah.models.mapping.MappingSearchParam;
import kd.fi.v2.fah.models.mapping.MappingSearchParamBuilder;
import kd.fi.v2.fah.models.mapping.impl.MappingStructureMeta;
import kd.fi.v2.fah.services.SingleValueDataMappingServiceImpl;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;
import kd.fi.v2.fah.storage.impl.SupplementaryField;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 非核算组织映射取值
 */
public class NotOrgMappingGetValueHandle extends MappingGetValueHandle {

    public NotOrgMappingGetValueHandle(MappingTypeEnum mappingType, Long mappingRuleGroupId, String sourceField, List<DynamicExtractFieldValueSetEntry> fieldValueSetEntry,
                    Long asstActId) {
        super(mappingType, mappingRuleGroupId, sourceField, fieldValueSetEntry, asstActId);
    }
    

    @Override
    protected Object getValueFromValueSetMapping(Object[] value, BaseMutableArrayMapStorage<String,
                     FieldAliasInfo> fieldAliasInfos, SupplementaryField supplementaryField, int writeIndex, Object[] writeDataValue, GetValueContext getValueContext) {
        Long mappingRuleId = FahGenerateXLADataDao.getMappingRuleByGroupId(mappingRuleGroupId);
        // A group that resolves to rule id 0 has no usable rule, so nothing is looked up and null
        // is returned.
        if (mappingRuleId == 0) {
            return null;
        }
        List<MappingGetValueHandle.GetValueHandleAndMapInFieldNum> getValueHandleList = mappingTableIdAndConfig.get(mappingRuleId);
        // 获取映射结构元数据
        MappingStructureMeta mappingMetaCached = MappingMetaCache.getMappingMetaCached(mappingRuleId);
        FlexFieldGrpCfg inputParamMeta = mappingMetaCached.getInputParamMeta();
        // The null return happens only after the rule's metadata has been loaded, so an empty
        // handle list still costs one metadata lookup.
        if (CollectionUtils.isEmpty(getValueHandleList)) {
            return null;
        }
        // Each slot is filled by the input field's seq, not by loop order, so params follows the
        // rule's input column order and has one slot per input field of the rule.
        Object[] params = new Object[inputParamMeta.size()];
        for (GetValueHandleAndMapInFieldNum defData : getValueHandleList){
            // DVF公式句柄
            IGetValueHandle getValueHandle = defData.getGetValueHandle();
            // 映射空间字段
            Object valueData;
            // Every input handle reads the same source row and write buffer that this handle
            // received.
            valueData = getValueHandle.getValue(value, fieldAliasInfos, supplementaryField, writeIndex, writeDataValue, getValueContext);
            FlexFieldCfg flexFieldCfg = inputParamMeta.get(defData.getMapInFieldNum());
            // The raw value is passed through transMapInValue with the matching input field config
            // and the handle's own parameter before it is stored.
            Object mapInValue = transMapInValue(valueData, flexFieldCfg, getValueHandle.getGetValueHandleParam(), getValueContext);
            int index = flexFieldCfg.getSeq();
            params[index] = mapInValue;
        }
        // 构造查询
        MappingSearchParamBuilder builder = new MappingSearchParamBuilder(mappingRuleId);
        // Matching uses the current time as the query date, plus the org id that the caller left
        // in supplementaryField.
        builder.setQueryDate(new Date());
        builder.setOrgId(supplementaryField.getOrgId());
        builder.setOutputFieldKey(outPutFieldKey);
        builder.setSearchInputParams(params);
        List<String> outputError = new ArrayList<>();
        MappingSearchParam msp = new MappingSearchParam(mappingMetaCached);
        msp.setOrgId(supplementaryField.getOrgId());
        msp.setValues(params);
        msp.setQueryDate(new Date());
        // 获取分录中映射的字段
        int outValueIndex;
        // With no base data type, the returned column is the rule's extension output field index.
        // With a base data type, the column is found by reference type and assGrpId.
        if (StringUtils.isEmpty(baseDataType)) {
            outValueIndex = mappingTableIDAndExtOutField.get(mappingRuleId);
        } else { // 如果是基础资料
            outValueIndex = mappingMetaCached.searchOutputColumnIndexByRefType(baseDataType, assGrpId);
        }
        // 多余的，这里是单值取值，主要是在单值中使用的映射取值
        SingleValueDataMappingServiceImpl service = new SingleValueDataMappingServiceImpl();
        // The search asks for the column chosen above, and the value returned below is read from it.
        builder.setRequiredOutputParamColIndex(new int[]{outValueIndex});
        // 构造查询参数
        MappingSearchParam builtParam = builder.build(outputError);
        // 查询
        MappingOutputValueSet outValueSet = service.searchMatchMapping(builtParam);
        // A null result set gives null; otherwise the column at outValueIndex is read from it.
        return outValueSet == null ? null : outValueSet.get(outValueIndex);
    }
}
