/*
 * Metadata of a mapping structure: its fields, split into condition (input) and target (output)
 * groups whose positions each start at 0 and give the column of the value in a data row. When
 * loaded for a value mapping it also holds the mapping id, owning and usable organizations, and can
 * find the output column that refers to a given entity.
 */
package kd.fi.v2.fah.models.mapping.impl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.MappingValueType;
import kd.fi.v2.fah.models.flex.FlexFieldCfg;
import kd.fi.v2.fah.models.flex.FlexFieldGrpCfg;
import kd.fi.v2.fah.models.valueset.IValueSetMeta;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;

/**
 * 映射结构元数据: 映射结构的全部字段, 按用途分为映射条件(输入)字段组和映射目标(输出)字段组, 两组中字段的序号各自从0开始,
 * 也就是映射数据行中该字段值的列序号. 按业财数据映射加载时还带有映射的ID(typeId)、创建组织和适用组织.
 */
public class MappingStructureMeta extends FlexFieldGrpCfg implements IValueSetMeta {

    private static final long serialVersionUID = 1L;

    /**
     * 业财数据映射ID
     */
    private Long typeId;

    /**
     * 业财数据映射的创建组织, 其映射行是各适用组织共用的默认映射行
     */
    private Long orgId;

    /**
     * 适用组织
     */
    private List<Long> enabledOrgIdList = new ArrayList<>();

    private boolean enable;

    /**
     * 映射结果是否需要重新取值(映射目标可以填单据字段)
     */
    private boolean needReprocessMapResult;

    /**
     * 多语言名称(JSON, 语言编码 -> 文本)
     */
    private String multiLangName;

    /**
     * 引用的基础资料编码: 实体编码 -> (ID -> 编码), 迁移时用于在目标环境中找回ID
     */
    private Map<String, Map<Long, String>> basePropNumberMap;

    /**
     * Lazy caches of the input and output groups built from collections; transient so they are not
     * serialized, and cleared by resetParamMeta whenever the field set changes.
     */
    private transient FlexFieldGrpCfg inputParamMeta;

    private transient FlexFieldGrpCfg outputParamMeta;

    public MappingStructureMeta() {
    }

    /**
     * Implements the IValueSetMeta lookup of the mapping id.
     */
    @Override
    public Long getTypeId() {
        return typeId;
    }

    public void setTypeId(Long typeId) {
        this.typeId = typeId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public List<Long> getEnabledOrgIdList() {
        return enabledOrgIdList;
    }

    public void setEnabledOrgIdList(List<Long> enabledOrgIdList) {
        this.enabledOrgIdList = enabledOrgIdList;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isNeedReprocessMapResult() {
        return needReprocessMapResult;
    }

    public void setNeedReprocessMapResult(boolean needReprocessMapResult) {
        this.needReprocessMapResult = needReprocessMapResult;
    }

    public String getMultiLangName() {
        return multiLangName;
    }

    public void setMultiLangName(String multiLangName) {
        this.multiLangName = multiLangName;
    }

    public Map<String, Map<Long, String>> getBasePropNumberMap() {
        return basePropNumberMap;
    }

    public void setBasePropNumberMap(Map<String, Map<Long, String>> basePropNumberMap) {
        this.basePropNumberMap = basePropNumberMap;
    }

    /**
     * 映射条件(输入)字段, 按序号排列
     */
    @JSONField(serialize = false)
    @JsonIgnore
    public FlexFieldGrpCfg getInputParamMeta() {
        // Built on first call and reused until setCollections or an item change resets it.
        if (inputParamMeta == null) {
            inputParamMeta = buildParamMeta(MappingValueType.INPUT);
        }
        return inputParamMeta;
    }

    /**
     * 映射目标(输出)字段, 按序号排列
     */
    @JSONField(serialize = false)
    @JsonIgnore
    public FlexFieldGrpCfg getOutputParamMeta() {
        if (outputParamMeta == null) {
            outputParamMeta = buildParamMeta(MappingValueType.OUTPUT);
        }
        return outputParamMeta;
    }

    /**
     * 引用 refType 实体(或该实体对应的值类型)且引用类型ID为 refTypeId 的第一个映射目标字段的列序号, 没有时为 -1.
     * refTypeId 为 null 与为 0 相同. 如 ("bd_accountview", 科目表ID) 找该科目表的科目字段.
     */
    public Integer searchOutputColumnIndexByRefType(String refType, Long refTypeId) {
        // Null and 0 are folded to 0 on both sides, so a null refTypeId matches a field whose
        // refTypeId is null or 0.
        long typeIdValue = refTypeId == null ? 0L : refTypeId;
        // Output fields come sorted by seq, so the first match is the one with the lowest seq.
        for (FlexFieldCfg fieldCfg : getOutputParamMeta()) {
            long fieldTypeId = fieldCfg.getRefTypeId() == null ? 0L : fieldCfg.getRefTypeId();
            if (isRefEntity(fieldCfg, refType) && fieldTypeId == typeIdValue) {
                // The seq is returned because within the output group it equals the column
                // position in a mapping data row.
                return fieldCfg.getSeq();
            }
        }
        return -1;
    }

    /**
     * 引用 refEntity 实体(或该实体对应的值类型)的第一个映射目标字段的列序号, 没有时为 -1
     */
    public Integer searchOutputColumnIndexByRefEntity(String refEntity) {
        for (FlexFieldCfg fieldCfg : getOutputParamMeta()) {
            if (isRefEntity(fieldCfg, refEntity)) {
                return fieldCfg.getSeq();
            }
        }
        return -1;
    }

    /**
     * 字段引用的实体是 entity, 或字段的值类型就是该实体的数据(科目、核算维度、现金流量项目、辅助资料)
     */
    private static boolean isRefEntity(FlexFieldCfg fieldCfg, String entity) {
        // A null entity never matches, even when the field's refBaseProp is also null.
        if (entity == null) {
            return false;
        }
        // A direct refBaseProp match wins before the value type is looked at.
        if (entity.equals(fieldCfg.getRefBaseProp())) {
            return true;
        }
        DataValueTypeEnum dataType = fieldCfg.getDataType();
        if (dataType == null) {
            return false;
        }
        // Each of four value types maps to one fixed entity; a field of type Kingdee_AccountTable
        // with no refBaseProp still matches "bd_accountview". Other types never match here.
        switch (dataType) {
            case Kingdee_AccountTable:
                return "bd_accountview".equals(entity);
            case Kingdee_AcctAssistDim:
                return "bd_asstacttype".equals(entity);
            case Kingdee_CashFlow:
                return "gl_cashflowitem".equals(entity);
            case AssistProp:
                return "bos_assistantdata_detail".equals(entity);
            default:
                return false;
        }
    }

    /**
     * Keeps the fields whose usage code equals the given type's code, sorts them, and wraps them
     * in a new group carrying this structure's id, number and name.
     */
    private FlexFieldGrpCfg buildParamMeta(MappingValueType valueType) {
        List<FlexFieldCfg> fields = new ArrayList<>();
        for (FlexFieldCfg fieldCfg : collections) {
            if (fieldCfg.getFieldUsageType() == valueType.getCode()) {
                fields.add(fieldCfg);
            }
        }
        // Fields with a null seq go after all numbered ones instead of failing the sort.
        fields.sort(Comparator.comparing(FlexFieldCfg::getSeq, Comparator.nullsLast(Comparator.naturalOrder())));
        FlexFieldGrpCfg grpCfg = new FlexFieldGrpCfg();
        grpCfg.setId(id);
        grpCfg.setNumber(number);
        grpCfg.setName(name);
        // Storage capacity is at least 8 even for fewer fields.
        BaseMutableArrayMapStorage<String, FlexFieldCfg> storage = new BaseMutableArrayMapStorage<>(Math.max(fields.size(), 8));
        storage.batchAdd(fields);
        grpCfg.setCollections(storage);
        return grpCfg;
    }

    @Override
    public void setCollections(BaseMutableArrayMapStorage<String, FlexFieldCfg> collections) {
        // The super call already resets through updateValueReference for each item; this reset
        // also covers a new, empty collection.
        super.setCollections(collections);
        resetParamMeta();
    }

    @Override
    protected FlexFieldCfg updateValueReference(FlexFieldCfg value, boolean asDelete) {
        // Any add or remove invalidates both cached groups before the parent reference is updated.
        resetParamMeta();
        return super.updateValueReference(value, asDelete);
    }

    private void resetParamMeta() {
        inputParamMeta = null;
        outputParamMeta = null;
    }

    @Override
    public String toString() {
        // Prints the full field storage, not the cached input and output groups.
        return "MappingStructureMeta{id=" + id + ", number=" + number + ", name=" + name + ", typeId=" + typeId
                + ", orgId=" + orgId + ", enabledOrgIdList=" + enabledOrgIdList + ", fields=" + collections + '}';
    }
}
