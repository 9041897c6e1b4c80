/*
 * Takes a value through a value mapping: picks the mapping table of the mapping group by
 * organization (or the group's own table when mapping is not by organization), computes its input
 * parameters from the mapping source settings, and returns the output field of the matched row.
 * Without a match it gives the configured default when one is enabled, else null.
 */
package kd.fi.v2.fah.getvaluehandle.simplevalue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.util.CollectionUtils;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.MappingTypeEnum;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.dao.FahGenerateXLADataDao;
import kd.fi.v2.fah.getvaluehandle.BaseGetValueHandle;
import kd.fi.v2.fah.getvaluehandle.GetValueContext;
import kd.fi.v2.fah.getvaluehandle.GetValueHandleParam;
import kd.fi.v2.fah.getvaluehandle.datainterface.IGetValueHandle;
import kd.fi.v2.fah.getvaluehandle.factory.GetValueHandleFactory;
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
 * 映射取值: 按组织(或映射分组)选出映射表, 用映射源配置计算映射表的各输入参数, 查出映射结果中的输出字段值
 */
public class MappingGetValueHandle extends BaseGetValueHandle {

    /**
     * 映射输入参数的取值器与其对应的映射结构输入字段
     */
    public static class GetValueHandleAndMapInFieldNum implements Serializable {

        /**
         * Computes the value of one input parameter of the mapping table.
         */
        private IGetValueHandle getValueHandle;

        /**
         * Key into the table's input parameter metadata; that field's seq picks the slot in the
         * params array.
         */
        private String mapInFieldNum;

        public GetValueHandleAndMapInFieldNum() {
        }

        public GetValueHandleAndMapInFieldNum(IGetValueHandle getValueHandle, String mapInFieldNum) {
            this.getValueHandle = getValueHandle;
            this.mapInFieldNum = mapInFieldNum;
        }

        public IGetValueHandle getGetValueHandle() {
            return getValueHandle;
        }

        public void setGetValueHandle(IGetValueHandle getValueHandle) {
            this.getValueHandle = getValueHandle;
        }

        public String getMapInFieldNum() {
            return mapInFieldNum;
        }

        public void setMapInFieldNum(String mapInFieldNum) {
            this.mapInFieldNum = mapInFieldNum;
        }
    }

    /**
     * NOT_BY_ORG selects the table from the group alone; any other value selects it by group and
     * organization.
     */
    protected MappingTypeEnum mappingType;

    /**
     * 映射分组Id
     */
    protected Long mappingRuleGroupId;

    /**
     * 取值的目标字段
     */
    protected String sourceField;

    /**
     * 映射源配置
     */
    protected List<DynamicExtractFieldValueSetEntry> fieldValueSetEntry;

    /**
     * 核算维度Id
     */
    protected Long asstActId;

    /**
     * 输出字段键
     */
    protected String outPutFieldKey;

    /**
     * 取值结果的基础资料类型
     */
    protected String baseDataType;

    /**
     * 取值结果的辅助资料类别Id
     */
    protected Long assGrpId;

    /**
     * When true, any null result is replaced by mapFailedDefVal, including when no mapping table
     * is found.
     */
    protected boolean enableMapFailedDef;

    protected String mapFailedDefVal;

    /**
     * 取源单组织的字段
     */
    protected String orgFld;

    /**
     * 映射表Id -> 输入参数取值器
     */
    protected Map<Long, List<GetValueHandleAndMapInFieldNum>> mappingTableIdAndConfig = new HashMap<>(4);

    /**
     * 映射表Id -> 取结果的输出字段序号
     */
    protected Map<Long, Integer> mappingTableIDAndExtOutField = new HashMap<>(4);

    public MappingGetValueHandle() {
    }

    /**
     * Builds the per-table handle lists once, reading each referenced table's metadata from
     * MappingMetaCache, so that metadata must be loadable at construction.
     */
    public MappingGetValueHandle(MappingTypeEnum mappingType, Long mappingRuleGroupId, String sourceField,
                                 List<DynamicExtractFieldValueSetEntry> fieldValueSetEntry, Long asstActId) {
        this.mappingType = mappingType;
        this.mappingRuleGroupId = mappingRuleGroupId;
        this.sourceField = sourceField;
        this.fieldValueSetEntry = fieldValueSetEntry;
        this.asstActId = asstActId;
        if (fieldValueSetEntry != null) {
            for (DynamicExtractFieldValueSetEntry entry : fieldValueSetEntry) {
                Long mappingId = entry.getMappingId();
                // Entries without a mapping table are skipped; 0 is treated like null.
                if (mappingId == null || mappingId == 0L) {
                    continue;
                }
                // When several entries name the same table, the last entry's target seq is the one
                // kept.
                mappingTableIDAndExtOutField.put(mappingId, entry.getTargetFieldSeq());
                FlexFieldGrpCfg inputParamMeta = MappingMetaCache.getMappingMetaCached(mappingId).getInputParamMeta();
                // The input field's metadata lets the factory choose the handle and decide whether
                // it needs base data conversion.
                FlexFieldCfg flexFieldCfg = inputParamMeta.get(entry.getMapInFieldNum());
                IGetValueHandle handle = GetValueHandleFactory.getEntryGetValueHandle(entry, flexFieldCfg);
                // When the factory gives no handle, the entry adds no parameter, but its target
                // seq stays recorded.
                if (handle == null) {
                    continue;
                }
                // Raises this handle's flag so the caller's batch step knows that ids must be
                // converted.
                if (handle.getGetValueHandleParam().isNeedBatchTransMasterId()) {
                    getGetValueHandleParam().setNeedBatchTransMasterId(true);
                }
                // The list keeps configuration order, and getValueFromValueSetMapping evaluates
                // the handles in that order.
                mappingTableIdAndConfig.computeIfAbsent(mappingId, k -> new LinkedList<>())
                        .add(new GetValueHandleAndMapInFieldNum(handle, entry.getMapInFieldNum()));
            }
        }
    }

    @Override
    public Set<String> dataCompiler() {
        // Unions the fields for every table, since the table used is only known per row. orgFld is
        // added so that field is loaded too.
        Set<String> fields = new HashSet<>(8);
        for (List<GetValueHandleAndMapInFieldNum> handles : mappingTableIdAndConfig.values()) {
            for (GetValueHandleAndMapInFieldNum handle : handles) {
                fields.addAll(handle.getGetValueHandle().dataCompiler());
            }
        }
        if (StringUtils.isNotEmpty(orgFld)) {
            fields.add(orgFld);
        }
        return fields;
    }

    @Override
    public void beforeGetValue(Object[] value, BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos,
                               SupplementaryField supplementaryField, GetValueContext getValueContext) {
        // Calls every handle of every table, because the table chosen at getValue time is not yet
        // known; this registers all base data ids for conversion.
        for (List<GetValueHandleAndMapInFieldNum> handles : mappingTableIdAndConfig.values()) {
            for (GetValueHandleAndMapInFieldNum handle : handles) {
                handle.getGetValueHandle().beforeGetValue(value, fieldAliasInfos, supplementaryField, getValueContext);
            }
        }
    }

    @Override
    public Object getValue(Object[] value, BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos,
                           SupplementaryField supplementaryField, int writeIndex, Object[] writeDataValue,
                           GetValueContext getValueContext) {
        Object result = getValueFromValueSetMapping(value, fieldAliasInfos, supplementaryField, writeIndex, writeDataValue, getValueContext);
        // Example: with no match and the default enabled, the configured default string is
        // returned; with it disabled, null is returned.
        if (result == null && enableMapFailedDef) {
            result = mapFailedDefVal;
        }
        return result;
    }

    /**
     * 按组织取映射分组下的映射表(不区分组织的映射方式取分组的映射表), 计算输入参数后查询映射结果
     */
    protected Object getValueFromValueSetMapping(Object[] value, BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos,
                                                 SupplementaryField supplementaryField, int writeIndex, Object[] writeDataValue,
                                                 GetValueContext getValueContext) {
        // The organization comes from the supplementary data, not from orgFld.
        Long orgId = supplementaryField == null ? null : supplementaryField.getOrgId();
        Long mappingRuleId = MappingTypeEnum.NOT_BY_ORG == mappingType
                ? FahGenerateXLADataDao.getMappingRuleByGroupId(mappingRuleGroupId)
                : FahGenerateXLADataDao.getMappingRuleByOrg(mappingRuleGroupId, orgId);
        // No table for this group or organization gives null, which getValue may replace with the
        // default.
        if (mappingRuleId == null || mappingRuleId == 0L) {
            return null;
        }
        List<GetValueHandleAndMapInFieldNum> getValueHandleList = mappingTableIdAndConfig.get(mappingRuleId);
        Integer extOutFieldIndex = mappingTableIDAndExtOutField.get(mappingRuleId);
        // A table chosen at run time but not configured at construction gives null.
        if (CollectionUtils.isEmpty(getValueHandleList) || extOutFieldIndex == null) {
            return null;
        }
        MappingStructureMeta mappingMeta = MappingMetaCache.getMappingMetaCached(mappingRuleId);
        FlexFieldGrpCfg inputParamMeta = mappingMeta.getInputParamMeta();
        // Sized to the full input count; parameters without a configured handle stay null.
        Object[] params = new Object[inputParamMeta.size()];
        for (GetValueHandleAndMapInFieldNum defData : getValueHandleList) {
            IGetValueHandle getValueHandle = defData.getGetValueHandle();
            Object valueData = getValueHandle.getValue(value, fieldAliasInfos, supplementaryField, writeIndex, writeDataValue, getValueContext);
            FlexFieldCfg flexFieldCfg = inputParamMeta.get(defData.getMapInFieldNum());
            // The handle's mapInFieldNum must exist in this table's input metadata, since that
            // field's seq indexes params.
            params[flexFieldCfg.getSeq()] = transMapInValue(valueData, flexFieldCfg, getValueHandle.getGetValueHandleParam(), getValueContext);
        }
        // The output column is the configured seq, unless baseDataType is set; then the column is
        // found by referenced type and assGrpId.
        int outValueIndex = StringUtils.isEmpty(baseDataType) ? extOutFieldIndex
                : mappingMeta.searchOutputColumnIndexByRefType(baseDataType, assGrpId);
        MappingSearchParamBuilder builder = new MappingSearchParamBuilder(mappingRuleId);
        // The query date is the moment of the call, not a date taken from the bill.
        builder.setQueryDate(new Date());
        builder.setOrgId(orgId);
        builder.setOutputFieldKey(outPutFieldKey);
        builder.setSearchInputParams(params);
        // Only one output column is requested, and the same index is read from the result.
        builder.setRequiredOutputParamColIndex(new int[]{outValueIndex});
        List<String> outputError = new ArrayList<>();
        MappingSearchParam searchParam = builder.build(outputError);
        MappingOutputValueSet outValueSet = new SingleValueDataMappingServiceImpl().searchMatchMapping(searchParam);
        return outValueSet == null ? null : outValueSet.get(outValueIndex);
    }

    /**
     * 把取到的值转换为映射输入字段的值类型; 基础资料输入且需要转主数据时, 用上下文中已转换的主数据Id
     */
    protected Object transMapInValue(Object valueData, FlexFieldCfg flexFieldCfg, GetValueHandleParam handleParam,
                                     GetValueContext getValueContext) {
        // Null values and unknown field metadata pass through unchanged.
        if (valueData == null || flexFieldCfg == null) {
            return valueData;
        }
        DataValueTypeEnum dataType = flexFieldCfg.getDataType();
        // The master id is used only for a base data input whose handle flagged batch conversion,
        // that is, one whose id was registered in beforeGetValue.
        if (DataValueTypeEnum.BaseProp == dataType && handleParam != null && handleParam.isNeedBatchTransMasterId()
                && getValueContext != null) {
            Long masterId = getValueContext.getMasterId(flexFieldCfg.getRefEntity(), ObjectConverterFactory.getLong(valueData, null));
            // When the context has no master id for this id, the original base data id is kept.
            if (masterId != null) {
                valueData = masterId;
            }
        }
        // The value is converted by the input field's data type; with no type it is returned as
        // is.
        return dataType == null ? valueData : dataType.convert(valueData, valueData);
    }

    public MappingTypeEnum getMappingType() {
        return mappingType;
    }

    public Long getMappingRuleGroupId() {
        return mappingRuleGroupId;
    }

    public String getSourceField() {
        return sourceField;
    }

    public void setSourceField(String sourceField) {
        this.sourceField = sourceField;
    }

    public List<DynamicExtractFieldValueSetEntry> getFieldValueSetEntry() {
        return fieldValueSetEntry;
    }

    public Long getAsstActId() {
        return asstActId;
    }

    public void setAsstActId(Long asstActId) {
        this.asstActId = asstActId;
    }

    public String getOutPutFieldKey() {
        return outPutFieldKey;
    }

    public void setOutPutFieldKey(String outPutFieldKey) {
        this.outPutFieldKey = outPutFieldKey;
    }

    public String getBaseDataType() {
        return baseDataType;
    }

    public void setBaseDataType(String baseDataType) {
        this.baseDataType = baseDataType;
    }

    public Long getAssGrpId() {
        return assGrpId;
    }

    public void setAssGrpId(Long assGrpId) {
        this.assGrpId = assGrpId;
    }

    public boolean isEnableMapFailedDef() {
        return enableMapFailedDef;
    }

    public void setEnableMapFailedDef(boolean enableMapFailedDef) {
        this.enableMapFailedDef = enableMapFailedDef;
    }

    public String getMapFailedDefVal() {
        return mapFailedDefVal;
    }

    public void setMapFailedDefVal(String mapFailedDefVal) {
        this.mapFailedDefVal = mapFailedDefVal;
    }

    public String getOrgFld() {
        return orgFld;
    }

    public void setOrgFld(String orgFld) {
        this.orgFld = orgFld;
    }
}
