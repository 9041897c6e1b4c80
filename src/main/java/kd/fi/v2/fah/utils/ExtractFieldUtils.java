/*
 * Reads and saves dynamic value settings: the rows of fah_dyn_extfld_val grouped by branch id, with
 * their mapping source entries, and the value modes a page field allows from fah_dyn_extfld. It
 * also picks the rows for one target field and builds the input of the field selection window.
 */
package kd.fi.v2.fah.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.ExtractModeEnum;
import kd.fi.v2.fah.constant.enums.ExtractTypeEnum;
import kd.fi.v2.fah.constant.enums.MappingTypeEnum;
import kd.fi.v2.fah.dvf.params.DVFEntityFilterInfo;
import kd.fi.v2.fah.dvf.params.DVFPropWinInputParam;
import kd.fi.v2.fah.event.FahTargetFieldEnum;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldCfg;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSet;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetEntry;
import kd.fi.v2.fah.utils.serialize.FahSerializeHelper;

/**
 * 动态取值配置的读写.
 * <p>
 * 取值配置行存于 fah_dyn_extfld_val(一行一个 DynamicExtractFieldValueSet, 按 branchid 归为一个
 * DynamicExtractFieldValueSetData, 分支级标志在每行上重复保存), 映射源配置行为其分录 entryentity;
 * 页面字段可用的取值方式存于 fah_dyn_extfld.
 */
public class ExtractFieldUtils {

    /**
     * Each row of this entity holds one DynamicExtractFieldValueSet. The branch-level flags are
     * repeated on every row of a branch.
     */
    static final String Entity_ValueSet = "fah_dyn_extfld_val";

    /**
     * Read by toValueSet and written by toDynamicObject, so both must use the same name.
     */
    static final String Entity_ValueSet_Entry = "entryentity";

    static final String Entity_FieldCfg = "fah_dyn_extfld";

    /**
     * Both field-config loaders query exactly these fields. toFieldCfg reads all of them, so a
     * field read there must also be listed here.
     */
    static final String Select_FieldCfg = "id,number,sourcepage,sourcefield,enablefunctions";

    private ExtractFieldUtils() {
    }

    // region 取值配置

    /**
     * 按分支Id读取取值配置; 不存在时为null
     */
    public static DynamicExtractFieldValueSetData loadDynamicExtractFieldValueSetData(Long branchId) {
        // Loads with no bill type override and no rule filter.
        return loadDynamicExtractFieldValueSetData(branchId, null, null);
    }

    /**
     * 按分支Id读取取值配置; billType 不为空时写入各行的源单类型, ruleId 不为空时只取该规则的行.
     * 没有行时为null
     */
    public static DynamicExtractFieldValueSetData loadDynamicExtractFieldValueSetData(Long branchId, String billType, Long ruleId) {
        // A null or 0 branch id returns null without querying.
        if (branchId == null || branchId == 0L) {
            return null;
        }
        List<QFilter> filters = new ArrayList<>(2);
        filters.add(new QFilter("branchid", "=", branchId));
        if (ruleId != null) {
            filters.add(new QFilter("ruleid", "=", ruleId));
        }
        // The branch filter means the map holds at most this branch. get() gives null when no rows
        // matched.
        Map<Long, DynamicExtractFieldValueSetData> result = loadByFilters(filters.toArray(new QFilter[0]));
        DynamicExtractFieldValueSetData data = result.get(branchId);
        // Sets the bill type on the rows just loaded, replacing the stored billtype on each.
        if (data != null && billType != null) {
            for (DynamicExtractFieldValueSet valueSet : data.getFieldValueSetList()) {
                valueSet.setBillType(billType);
            }
        }
        return data;
    }

    /**
     * 规则下全部取值配置: 分支Id -> 取值配置
     */
    public static Map<Long, DynamicExtractFieldValueSetData> queryDynExtFieldValueSetByRule(Long ruleId) {
        // A null rule gives a new empty map, not null.
        if (ruleId == null) {
            return new LinkedHashMap<>(0);
        }
        return loadByFilters(new QFilter[]{new QFilter("ruleid", "=", ruleId)});
    }

    /**
     * 多个规则下全部取值配置: 分支Id -> 取值配置
     */
    public static Map<Long, DynamicExtractFieldValueSetData> queryDynExtFieldValueSetByRules(Collection<Long> ruleIds) {
        if (ruleIds == null || ruleIds.isEmpty()) {
            return new LinkedHashMap<>(0);
        }
        // A single "in" query covers all the rules. The result maps each branch id to its
        // settings, whichever rule it came from.
        return loadByFilters(new QFilter[]{new QFilter("ruleid", "in", ruleIds)});
    }

    /**
     * 保存取值配置(新增); 已有数据由调用方先删除
     */
    public static void saveExtractFieldValueSet(Collection<DynamicExtractFieldValueSetData> valueSetDatas) {
        if (valueSetDatas == null || valueSetDatas.isEmpty()) {
            return;
        }
        List<DynamicObject> rows = new ArrayList<>(valueSetDatas.size());
        for (DynamicExtractFieldValueSetData data : valueSetDatas) {
            // Null data and null row lists are skipped instead of failing.
            if (data == null || data.getFieldValueSetList() == null) {
                continue;
            }
            for (DynamicExtractFieldValueSet valueSet : data.getFieldValueSetList()) {
                // One entity row per value set. The data's branch-level flags are copied onto each
                // row.
                rows.add(toDynamicObject(data, valueSet));
            }
        }
        if (!rows.isEmpty()) {
            // All rows go in one save call. Nothing is saved when every list was empty.
            SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
        }
    }

    /**
     * 取值配置中属于某个目标字段的行, 组成同一分支下的新取值配置(行对象共用, 下述副本除外).
     * 行的目标字段取其目标字段编码, 未设置时按其动态取值字段配置的页面字段确定;
     * asstActTypeId 非空且非0 时还须行的核算维度与之相同(生成事件行条件则为行的事件行类型 refPropValue;
     * 未带事件行类型的行, 如开放接口导入的分支取值, 适用于每个事件行类型, 取其副本并记上该事件行类型)
     */
    public static DynamicExtractFieldValueSetData getTargetFieldCfg(DynamicExtractFieldValueSetData valueSetData,
                                                                    String targetFieldNum, Long asstActTypeId) {
        // The result is never null. With null input it has only an empty row list and no branch
        // id.
        DynamicExtractFieldValueSetData result = new DynamicExtractFieldValueSetData();
        List<DynamicExtractFieldValueSet> rows = new ArrayList<>(2);
        result.setFieldValueSetList(rows);
        if (valueSetData == null) {
            return result;
        }
        result.setBranchId(valueSetData.getBranchId());
        result.setAsstAct(valueSetData.isAsstAct());
        result.setExtendField(valueSetData.isExtendField());
        result.setMultiBranch(valueSetData.isMultiBranch());
        if (valueSetData.getFieldValueSetList() == null) {
            return result;
        }
        // A null or 0 dimension id turns the dimension test off, so only the target field decides.
        boolean checkAsstAct = asstActTypeId != null && asstActTypeId != 0L;
        boolean evtLineCondition = FahTargetFieldEnum.EVT_LINE_CONDITION.getNumber().equals(targetFieldNum);
        for (DynamicExtractFieldValueSet valueSet : valueSetData.getFieldValueSetList()) {
            // Objects.equals lets a null targetFieldNum match rows whose target field resolves to
            // null.
            if (!Objects.equals(targetFieldNum, getTargetFieldNum(valueSet))) {
                continue;
            }
            // The row is copied so that the shared input row keeps its empty event line type. For
            // example, with asstActTypeId 5, a row with refPropValue null is added as a copy whose
            // refPropValue is 5.
            if (checkAsstAct && evtLineCondition && (valueSet.getRefPropValue() == null || valueSet.getRefPropValue() == 0L)) {
                valueSet = valueSet.copy();
                valueSet.setRefPropValue(asstActTypeId);
            } else if (checkAsstAct && !Objects.equals(asstActTypeId,
                    evtLineCondition ? valueSet.getRefPropValue() : valueSet.getAsstActId())) {
                // With asstActTypeId 5, a non-condition row is skipped when its asstActId is 7 or
                // null. An event line condition row is skipped when its refPropValue is set to a
                // value other than 5.
                continue;
            }
            // Unless it was copied above, this is the same object as in the input, so changes to
            // it show in both results.
            rows.add(valueSet);
        }
        return result;
    }

    private static String getTargetFieldNum(DynamicExtractFieldValueSet valueSet) {
        // A non-empty filterRule is taken directly as the target field number and comes before the
        // page-field lookup.
        if (StringUtils.isNotEmpty(valueSet.getFilterRule())) {
            return valueSet.getFilterRule();
        }
        DynamicExtractFieldCfg fieldCfg = valueSet.getDynExtFieldCfg();
        if (fieldCfg == null) {
            return null;
        }
        // An unknown page and field pair falls back to the source field name itself.
        FahTargetFieldEnum targetField = FahTargetFieldEnum.fromPageAndField(fieldCfg.getSourcePage(), fieldCfg.getSourceField(), false);
        return targetField == null ? fieldCfg.getSourceField() : targetField.getNumber();
    }

    private static Map<Long, DynamicExtractFieldValueSetData> loadByFilters(QFilter[] filters) {
        Map<Long, DynamicExtractFieldValueSetData> result = new LinkedHashMap<>();
        // Ordering by branchid then id brings the rows of one branch together, in id order. The
        // LinkedHashMap keeps the branches in that order.
        DynamicObject[] rows = BusinessDataServiceHelper.load(Entity_ValueSet, null, filters, "branchid,id");
        // Field configs are cached within one load, so each id is queried once. computeIfAbsent
        // records no entry for a null result, so a config that is not found is queried again on
        // each row that refers to it.
        Map<Long, DynamicExtractFieldCfg> fieldCfgCache = new HashMap<>(4);
        for (DynamicObject row : rows) {
            long branchId = row.getLong("branchid");
            DynamicExtractFieldValueSetData data = result.get(branchId);
            if (data == null) {
                data = new DynamicExtractFieldValueSetData();
                data.setBranchId(branchId);
                // The branch flags come from the first row of the branch; later rows' flags are
                // ignored.
                data.setAsstAct(row.getBoolean("isasstact"));
                data.setExtendField(row.getBoolean("isextendfield"));
                data.setMultiBranch(row.getBoolean("ismultibranch"));
                data.setFieldValueSetList(new ArrayList<>(2));
                result.put(branchId, data);
            }
            data.getFieldValueSetList().add(toValueSet(row, fieldCfgCache));
        }
        return result;
    }

    private static DynamicExtractFieldValueSet toValueSet(DynamicObject row, Map<Long, DynamicExtractFieldCfg> fieldCfgCache) {
        DynamicExtractFieldValueSet valueSet = new DynamicExtractFieldValueSet();
        valueSet.setId(row.getLong("id"));
        // toLong accepts a number, text or a referenced object (taking its primary key), so the
        // column can be of any of these kinds.
        valueSet.setRuleId(toLong(row.get("ruleid")));
        valueSet.setBranchId(row.getLong("branchid"));
        valueSet.setGetValueType(ExtractTypeEnum.getByCode(row.getString("getvaluetype")));
        valueSet.setOutputDataType(DataValueTypeEnum.getEnum(row.getString("outputdatatype")));
        valueSet.setTextValue(row.getString("textvalue"));
        valueSet.setExpressionValue(row.getString("expressionvalue"));
        valueSet.setConstantValue(row.getString("constantvalue"));
        valueSet.setBillType(row.getString("billtype"));
        valueSet.setFilterRule(row.getString("filterrule"));
        // toInteger narrows with intValue.
        valueSet.setGroupSeq(toInteger(row.get("groupseq")));
        valueSet.setBaseProp(row.getString("baseprop"));
        valueSet.setAssistProp(toLong(row.get("assistprop")));
        valueSet.setRefPropValue(toLong(row.get("refpropvalue")));
        valueSet.setAsstActId(toLong(row.get("asstactid")));
        valueSet.setAsstActName(row.getString("asstactname"));
        valueSet.setComAssistGrpId(toLong(row.get("comassistgrpid")));
        valueSet.setExtendFieldNumber(row.getString("extendfieldnumber"));
        valueSet.setMappingType(MappingTypeEnum.getByCode(row.getString("mappingtype")));
        valueSet.setMappingGroupId(toLong(row.get("mappinggroupid")));
        valueSet.setEnableMapFailedDef(row.getBoolean("enablemapfaileddef"));
        valueSet.setMapFailedDefVal(row.getString("mapfaileddefval"));
        Long fieldCfgId = toLong(row.get("dynextfldcfgid"));
        // A null or 0 id leaves the row without a field config.
        if (fieldCfgId != null && fieldCfgId != 0L) {
            valueSet.setDynExtFieldCfg(fieldCfgCache.computeIfAbsent(fieldCfgId, ExtractFieldUtils::loadDynamicExtractFieldCfgById));
        }
        // The entry list is set only when there are entries. Otherwise the model's own default
        // stays.
        DynamicObjectCollection entryRows = row.getDynamicObjectCollection(Entity_ValueSet_Entry);
        if (entryRows != null && !entryRows.isEmpty()) {
            List<DynamicExtractFieldValueSetEntry> entries = new ArrayList<>(entryRows.size());
            for (DynamicObject entryRow : entryRows) {
                entries.add(toValueSetEntry(entryRow));
            }
            valueSet.setFieldValueSetEntry(entries);
        }
        return valueSet;
    }

    private static DynamicExtractFieldValueSetEntry toValueSetEntry(DynamicObject entryRow) {
        DynamicExtractFieldValueSetEntry entry = new DynamicExtractFieldValueSetEntry();
        entry.setId(entryRow.getLong("id"));
        entry.setSeq(entryRow.getInt("seq"));
        entry.setGetValueType(ExtractTypeEnum.getByCode(entryRow.getString("getvaluetype")));
        entry.setOutputDataType(DataValueTypeEnum.getEnum(entryRow.getString("outputdatatype")));
        entry.setTextValue(entryRow.getString("textvalue"));
        entry.setExpressionValue(entryRow.getString("expressionvalue"));
        entry.setConstantValue(entryRow.getString("constantvalue"));
        entry.setBillType(entryRow.getString("billtype"));
        entry.setMappingId(toLong(entryRow.get("mappingid")));
        entry.setTargetFieldId(toLong(entryRow.get("targetfieldid")));
        entry.setTargetFieldSeq(entryRow.getInt("targetfieldseq"));
        entry.setMapInFieldNum(entryRow.getString("mapinfieldnum"));
        return entry;
    }

    private static DynamicObject toDynamicObject(DynamicExtractFieldValueSetData data, DynamicExtractFieldValueSet valueSet) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(Entity_ValueSet);
        // The model's id is written as is, so a row that is loaded and saved again keeps its id.
        row.set("id", valueSet.getId());
        row.set("ruleid", valueSet.getRuleId());
        // The data's branch id wins over the row's own, and the row's is used only when the data
        // has none.
        row.set("branchid", data.getBranchId() != null ? data.getBranchId() : valueSet.getBranchId());
        row.set("isasstact", data.isAsstAct());
        row.set("isextendfield", data.isExtendField());
        row.set("ismultibranch", data.isMultiBranch());
        // Enums are stored by code and read back with getByCode. A null enum is stored as null.
        row.set("getvaluetype", valueSet.getGetValueType() == null ? null : valueSet.getGetValueType().getCode());
        row.set("outputdatatype", valueSet.getOutputDataType() == null ? null : valueSet.getOutputDataType().getCode());
        row.set("textvalue", valueSet.getTextValue());
        row.set("expressionvalue", valueSet.getExpressionValue());
        row.set("constantvalue", valueSet.getConstantValue());
        row.set("billtype", valueSet.getBillType());
        row.set("filterrule", valueSet.getFilterRule());
        row.set("groupseq", valueSet.getGroupSeq());
        row.set("baseprop", valueSet.getBaseProp());
        row.set("assistprop", valueSet.getAssistProp());
        row.set("refpropvalue", valueSet.getRefPropValue());
        row.set("asstactid", valueSet.getAsstActId());
        row.set("asstactname", valueSet.getAsstActName());
        row.set("comassistgrpid", valueSet.getComAssistGrpId());
        row.set("extendfieldnumber", valueSet.getExtendFieldNumber());
        row.set("mappingtype", valueSet.getMappingType() == null ? null : valueSet.getMappingType().getCode());
        row.set("mappinggroupid", valueSet.getMappingGroupId());
        row.set("enablemapfaileddef", valueSet.isEnableMapFailedDef());
        row.set("mapfaileddefval", valueSet.getMapFailedDefVal());
        // Only the field config's id is stored. Loading queries the config again by this id.
        row.set("dynextfldcfgid", valueSet.getDynExtFieldCfg() == null ? null : valueSet.getDynExtFieldCfg().getId());
        if (valueSet.getFieldValueSetEntry() != null) {
            DynamicObjectCollection entryRows = row.getDynamicObjectCollection(Entity_ValueSet_Entry);
            for (DynamicExtractFieldValueSetEntry entry : valueSet.getFieldValueSetEntry()) {
                DynamicObject entryRow = entryRows.addNew();
                // An id of 0 is not written, so the new entry row keeps the id it was created
                // with.
                if (entry.getId() != 0L) {
                    entryRow.set("id", entry.getId());
                }
                entryRow.set("seq", entry.getSeq());
                entryRow.set("getvaluetype", entry.getGetValueType() == null ? null : entry.getGetValueType().getCode());
                entryRow.set("outputdatatype", entry.getOutputDataType() == null ? null : entry.getOutputDataType().getCode());
                entryRow.set("textvalue", entry.getTextValue());
                entryRow.set("expressionvalue", entry.getExpressionValue());
                entryRow.set("constantvalue", entry.getConstantValue());
                entryRow.set("billtype", entry.getBillType());
                entryRow.set("mappingid", entry.getMappingId());
                entryRow.set("targetfieldid", entry.getTargetFieldId());
                entryRow.set("targetfieldseq", entry.getTargetFieldSeq());
                entryRow.set("mapinfieldnum", entry.getMapInFieldNum());
            }
        }
        return row;
    }

    // endregion

    // region 动态取值字段配置

    /**
     * 页面字段的动态取值字段配置; 未配置时为null
     */
    public static DynamicExtractFieldCfg loadDynamicExtractFieldCfg(String sourcePage, String sourceField) {
        DynamicObject row = QueryServiceHelper.queryOne(Entity_FieldCfg, Select_FieldCfg, new QFilter[]{
                new QFilter("sourcepage", "=", sourcePage), new QFilter("sourcefield", "=", sourceField)});
        // Null when no config exists for this page and field.
        return row == null ? null : toFieldCfg(row);
    }

    private static DynamicExtractFieldCfg loadDynamicExtractFieldCfgById(Long id) {
        DynamicObject row = QueryServiceHelper.queryOne(Entity_FieldCfg, Select_FieldCfg,
                new QFilter("id", "=", id).toArray());
        return row == null ? null : toFieldCfg(row);
    }

    private static DynamicExtractFieldCfg toFieldCfg(DynamicObject row) {
        DynamicExtractFieldCfg cfg = new DynamicExtractFieldCfg();
        cfg.setId(row.getLong("id"));
        cfg.setNumber(row.getString("number"));
        cfg.setSourcePage(row.getString("sourcepage"));
        cfg.setSourceField(row.getString("sourcefield"));
        // enablefunctions holds a JSON array of ExtractModeEnum. A null parse result becomes an
        // empty list, so the config never carries a null list.
        List<ExtractModeEnum> functions = FahSerializeHelper.fromJsonArrayString(row.getString("enablefunctions"), ExtractModeEnum.class);
        cfg.setEnableFunctions(functions == null ? new ArrayList<>(0) : functions);
        return cfg;
    }

    /**
     * 动态取值字段选择窗口的入参: 主实体为源单(限定到指定单据体), 扩展实体列表为空
     */
    public static DVFPropWinInputParam buildDVFPropWinInputParam(String sourcePage, String sourceField,
                                                                 String sourceBill, String entryNumber) {
        DVFPropWinInputParam param = new DVFPropWinInputParam();
        param.setSourcePage(sourcePage);
        param.setSourceField(sourceField);
        // Only the main entity is set. The extension entity list keeps the param's default.
        param.setMainEntityInfo(new DVFEntityFilterInfo(sourceBill, entryNumber));
        return param;
    }

    // endregion

    private static Long toLong(Object value) {
        // A referenced object gives its primary key, converted the same way. A number is narrowed
        // with longValue. Anything else is parsed as trimmed text: " 12 " gives 12, "" gives null,
        // and "abc" throws NumberFormatException.
        if (value == null) {
            return null;
        }
        if (value instanceof DynamicObject) {
            Object pk = ((DynamicObject) value).getPkValue();
            return pk == null ? null : toLong(pk);
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : Long.valueOf(text);
    }

    private static Integer toInteger(Object value) {
        // Values outside the int range wrap with intValue.
        Long longValue = toLong(value);
        return longValue == null ? null : longValue.intValue();
    }
}
