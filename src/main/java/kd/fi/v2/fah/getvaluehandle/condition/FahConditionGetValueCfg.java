/*
 * Holds one condition-based value lookup strategy: a condition tree that resolves a result for a
 * source row, an indexed set of value handles, and the field sets, target fields and lookup maps
 * the engine needs around them. Callers walk branches through forEachBranch or forEachBranchV2,
 * resolve a row with findGetValueCfgId and fetch a handle by position with _getDvfValueHandler.
 * The handle list is the serialized form, and the transient array is the fast-access form. The two
 * are kept in step only through their setters. Dispatch entries are normalized when set, so
 * deserialized maps end up with Long keys and typed values.
 */
package kd.fi.v2.fah.getvaluehandle.condition;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.fi.v2.fah.autogen.enums.conditions.FahMulConditionUsageEnum;
import kd.fi.v2.fah.dto.FahMulConditionOutDTO;
import kd.fi.v2.fah.getvaluehandle.datainterface.IGetValueHandle;
import kd.fi.v2.fah.models.condition.ConditionExecutionResult;
import kd.fi.v2.fah.models.condition.FahConditionBranch;
import kd.fi.v2.fah.models.condition.FahConditionTree;
import kd.fi.v2.fah.models.event.dispatch.EventGenRuleGrp;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;
import kd.fi.v2.fah.models.modeling.base.BasePropModelCfg;

/**
 * 寻值策略配置（对应规则类型的 条件取值策略，即其下面的组件等）
 */
public class FahConditionGetValueCfg extends BasePropModelCfg {

    /**
     * 源单据类型ID
     */
    private String srcBillType;

    /**
     * 源单据分录ID（可以为空）
     */
    private String srcBillEntry;

    /**
     * 未配置分录条件
     */
    private boolean noCondition;

    /**
     * 条件的使用范围
     */
    private FahMulConditionUsageEnum usage;

    /**
     * 包含的所有条件的字段名称
     */
    private Set<String> conditionFields;

    /**
     * 包含的所有值字段名称
     */
    private Set<String> valueFields;

    /**
     * 条件取值树
     */
    private FahConditionTree conditionTree;

    /**
     * 值取值器的列表
     */
    @JSONField(serialzeFeatures = SerializerFeature.WriteClassName)
    private List<IGetValueHandle> dvfHandlerList;

    /**
     * 值取值器数组（注意，序列化、反序列化通过列表一次就行了）
     */
    @JsonIgnore
    @JSONField(serialize = false, deserialize = false)
    private transient IGetValueHandle[] dvfHandlers;

    /**
     * 需要查询的字段
     */
    private Set<String> queryFields;

    /**
     * 按条件顺序记录条件字段，便于填充
     */
    private Map<Integer, String> seq2TargetField;

    /**
     * 是否启用
     */
    protected boolean enable;

    /**
     * 寻值策略配置状态
     */
    protected String status;

    /**
     * 名称
     */
    protected String multiLangName;

    /**
     * 描述
     */
    protected String multiLangDescription;

    /**
     * 表头/分录取值设置
     */
    protected long headValueSetting;

    /**
     * 目标字段
     */
    private List<FahMulConditionOutDTO> targetFields;

    protected Map<String, Map<Long, String>> basePropNumberMap;

    /**
     * 所有取值算法
     */
    protected Map<Long, DynamicExtractFieldValueSetData> allValueCfgMap;

    /**
     * 事件分录配置
     */
    protected Map<Long, EventGenRuleGrp> dispatchEntryMap;

    /**
     * 遍历所有的分支
     *
     * @param branchConsumer 参数是条件分支（这里面有条件组等所有信息）
     */
    public void forEachBranch(Consumer<FahConditionBranch> branchConsumer) {
        // Without a tree there is nothing to visit, and the consumer is never called.
        if (conditionTree != null) {
            conditionTree.forEachBranch(branchConsumer);
        }
    }


    /**
     * 遍历所有的分支
     *
     * @param branchConsumer 参数是条件分支（这里面有条件组等所有信息）
     */
    public void forEachBranchV2(Consumer<FahConditionBranch> branchConsumer) {
        // Same null guard; the traversal itself is the tree's V2 walk.
        if (conditionTree != null) {
            conditionTree.forEachBranchV2(branchConsumer);
        }
    }

    public String getSrcBillType() {
        return srcBillType;
    }

    public void setSrcBillType(String srcBillType) {
        this.srcBillType = srcBillType;
    }

    public String getSrcBillEntry() {
        return srcBillEntry;
    }

    public void setSrcBillEntry(String srcBillEntry) {
        this.srcBillEntry = srcBillEntry;
    }

    public boolean isNoCondition() {
        return noCondition;
    }

    public void setNoCondition(boolean noCondition) {
        this.noCondition = noCondition;
    }

    public FahMulConditionUsageEnum getUsage() {
        return usage;
    }

    public void setUsage(FahMulConditionUsageEnum usage) {
        this.usage = usage;
    }

    public Set<String> getConditionFields() {
        return conditionFields;
    }

    public void setConditionFields(Set<String> conditionFields) {
        this.conditionFields = conditionFields;
    }

    public Set<String> getValueFields() {
        return valueFields;
    }

    public void setValueFields(Set<String> valueFields) {
        this.valueFields = valueFields;
    }

    public FahConditionTree getConditionTree() {
        return conditionTree;
    }

    public void setConditionTree(FahConditionTree conditionTree) {
        this.conditionTree = conditionTree;
    }

    public List<IGetValueHandle> getDvfHandlerList() {
        return dvfHandlerList;
    }

    public void setDvfHandlerList(List<IGetValueHandle> dvfHandlerList) {
        // The list is stored as given, not copied.
        this.dvfHandlerList = dvfHandlerList;

        // 初始化一次dvfHandler
        if (null == getDvfHandlers()) {
            // Fills the array only while it is unset. When the list arrives through this setter,
            // as in fastjson deserialization, the transient array is rebuilt from it. Later list
            // changes leave an existing array as it was.
            setDvfHandlers(dvfHandlerList.toArray(new IGetValueHandle[0]));
        }
    }

    public IGetValueHandle[] getDvfHandlers() {
        return dvfHandlers;
    }

    public void setDvfHandlers(IGetValueHandle[] dvfHandlers) {
        // The array is stored as given; replacing it later does not touch an existing list.
        this.dvfHandlers = dvfHandlers;

        // 初始化一次dvfHandlerList
        if (null == getDvfHandlerList()) {
            // The reverse fill ends at once, because the array is already non-null when
            // setDvfHandlerList checks it. Wrapping in ArrayList gives a resizable copy instead of
            // the fixed-size Arrays.asList view.
            setDvfHandlerList(new ArrayList<>(Arrays.asList(dvfHandlers)));
        }
    }

    public Set<String> getQueryFields() {
        return queryFields;
    }

    public void setQueryFields(Set<String> queryFields) {
        this.queryFields = queryFields;
    }

    public Map<Integer, String> getSeq2TargetField() {
        return seq2TargetField;
    }

    public void setSeq2TargetField(Map<Integer, String> seq2TargetField) {
        this.seq2TargetField = seq2TargetField;
    }

    /**
     * 查找取值配置器的ID
     *
     * @param srcDataRow 源单据数据行
     * @return 条件匹配结果
     */
    public ConditionExecutionResult findGetValueCfgId(Object[] srcDataRow) {
        // Dereferences conditionTree directly, so the tree must be set before this is called. The
        // whole source row is handed to the tree.
        return conditionTree.getConditionResult(srcDataRow);
    }

    /**
     * 所有字段名称
     *
     * @return 包含的所有字段名称
     */
    public Set<String> allFields() {
        // Builds a new set on every call, so callers may change it. Null sets are skipped, and
        // names in both sets appear once.
        Set<String> fields = new HashSet<>(8);
        if (null != conditionFields) {
            fields.addAll(conditionFields);
        }
        if (null != valueFields) {
            fields.addAll(valueFields);
        }
        return fields;
    }

    /**
     * 按下标获取值取值器，未初始化或越界时返回null
     *
     * @param index 下标
     * @return 值取值器
     */
    public IGetValueHandle _getDvfValueHandler(int index) {
        // With three handlers, indices 0 to 2 return handlers, while -1 or 3 return null. Any
        // index returns null before the array is set.
        return dvfHandlers != null && index >= 0 && index < dvfHandlers.length ? dvfHandlers[index] : null;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMultiLangName() {
        return multiLangName;
    }

    public void setMultiLangName(String multiLangName) {
        this.multiLangName = multiLangName;
    }

    public String getMultiLangDescription() {
        return multiLangDescription;
    }

    public void setMultiLangDescription(String multiLangDescription) {
        this.multiLangDescription = multiLangDescription;
    }

    public long getHeadValueSetting() {
        return headValueSetting;
    }

    public void setHeadValueSetting(long headValueSetting) {
        this.headValueSetting = headValueSetting;
    }

    public List<FahMulConditionOutDTO> getTargetFields() {
        return targetFields;
    }

    public void setTargetFields(List<FahMulConditionOutDTO> targetFields) {
        this.targetFields = targetFields;
    }

    public Map<String, Map<Long, String>> getBasePropNumberMap() {
        return basePropNumberMap;
    }

    public void setBasePropNumberMap(Map<String, Map<Long, String>> basePropNumberMap) {
        this.basePropNumberMap = basePropNumberMap;
    }

    public Map<Long, DynamicExtractFieldValueSetData> getAllValueCfgMap() {
        return allValueCfgMap;
    }

    public void setAllValueCfgMap(Map<Long, DynamicExtractFieldValueSetData> allValueCfgMap) {
        this.allValueCfgMap = allValueCfgMap;
    }

    public Map<Long, EventGenRuleGrp> getDispatchEntryMap() {
        return dispatchEntryMap;
    }

    public void setDispatchEntryMap(Map<Long, EventGenRuleGrp> dispatchEntryMap) {
        // Null or empty maps are stored as given; only non-empty maps are rebuilt into a new
        // HashMap.
        if (dispatchEntryMap != null && !dispatchEntryMap.isEmpty()) {
            Map<Long, EventGenRuleGrp> safeMap = new HashMap<>(dispatchEntryMap.size());
            // A wildcard entry type, because a map built from JSON can hold String keys and map
            // values at runtime despite the declared generics.
            for (Map.Entry<?, ?> entry : dispatchEntryMap.entrySet()) {
                // Keys become Long, e.g. the String "42" becomes 42L; a non-numeric key makes
                // Long.valueOf throw NumberFormatException.
                Long key = entry.getKey() instanceof Long
                        ? (Long) entry.getKey()
                        : Long.valueOf(entry.getKey().toString());
                Object val = entry.getValue();
                EventGenRuleGrp grp;
                if (val instanceof EventGenRuleGrp) {
                    grp = (EventGenRuleGrp) val;
                } else {
                    // 用 fastjson 反序列化，兼容 Object/Map 形式
                    grp = JSON.parseObject(
                            JSON.toJSONString(val),
                            EventGenRuleGrp.class
                    );
                }

                safeMap.put(key, grp);
            }
            // The field holds this new copy, not the caller's map, so later changes to the
            // caller's map are not seen here.
            this.dispatchEntryMap = safeMap;
        } else {
            this.dispatchEntryMap = dispatchEntryMap;
        }
    }
}
