/*
 * A field of an external data model: number, name, API field key, value type, enabled and required
 * flags (with an optional condition), referenced base data or assistant category, and properties
 * such as maximum length, scale and date format. Keyed by number within its group.
 */
package kd.fi.v2.fah.models.modeling.impl;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.FieldPropEnum;
import kd.fi.v2.fah.models.modeling.IHasParentHierarchy;
import kd.fi.v2.fah.models.modeling.base.BasePropModelCfg;
import kd.fi.v2.fah.storage.IDataItemKey;

/**
 * 外部数据模型的字段: 编码、名称、API字段标识、值类型、是否启用、是否必录(及必录条件)、引用的基础资料或
 * 辅助资料分类, 以及按 FieldPropEnum 保存的属性(最大长度、小数位数、日期格式). 在所属分组中按编码存取.
 */
public class DataModelFieldCfg extends BasePropModelCfg implements IDataItemKey<String>, IHasParentHierarchy<DataModelFieldCollection> {

    private static final long serialVersionUID = 1L;

    /**
     * 名称(多语言)
     */
    private LocaleString multiLangName;

    /**
     * 外部系统传入数据时使用的字段标识, 也是导入模板表头中的字段标识
     */
    private String apifield;

    private DataValueTypeEnum dataType;

    /**
     * Defaults to true, so a field whose flag is never set counts as enabled.
     */
    private boolean enable = true;

    private boolean required;

    /**
     * 必录条件(满足条件时必录), 为空表示无条件
     */
    private String requiredCondition;

    /**
     * 引用的基础资料实体编码; 辅助资料字段为辅助资料分类编码
     */
    private String refBaseProp;

    /**
     * 辅助资料字段引用的辅助资料分类id
     */
    private Long refAssistProp;

    /**
     * 字段属性, 键为 FieldPropEnum.getKey()
     */
    private Map<String, Object> props = new LinkedHashMap<>();

    private int seq;

    /**
     * Excluded from both JSON libraries because the group's collection holds this field, so
     * writing it would go field to group to field again.
     */
    @JsonIgnore
    @JSONField(serialize = false, deserialize = false)
    private DataModelFieldCollection parent;

    public DataModelFieldCfg() {
    }

    /**
     * Sets only id, number and name; apifield, dataType and props keep their defaults.
     */
    public DataModelFieldCfg(Long id, String number, String name) {
        super(id, number, name);
    }

    /**
     * The number is the key, so adding a second field with the same number to a group replaces the
     * first; excluded from JSON since it is derived.
     */
    @Override
    @JsonIgnore
    @JSONField(serialize = false, deserialize = false)
    public String getItemKey() {
        return number;
    }

    public LocaleString getMultiLangName() {
        return multiLangName;
    }

    public void setMultiLangName(LocaleString multiLangName) {
        this.multiLangName = multiLangName;
    }

    /**
     * May be empty; DataModelCfg.onAfterLoadMigrationDataModel fills it with the number after
     * loading a migration package.
     */
    public String getApifield() {
        return apifield;
    }

    public void setApifield(String apifield) {
        this.apifield = apifield;
    }

    public DataValueTypeEnum getDataType() {
        return dataType;
    }

    public void setDataType(DataValueTypeEnum dataType) {
        this.dataType = dataType;
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getRequiredCondition() {
        return requiredCondition;
    }

    public void setRequiredCondition(String requiredCondition) {
        this.requiredCondition = requiredCondition;
    }

    public String getRefBaseProp() {
        return refBaseProp;
    }

    public void setRefBaseProp(String refBaseProp) {
        this.refBaseProp = refBaseProp;
    }

    public Long getRefAssistProp() {
        return refAssistProp;
    }

    public void setRefAssistProp(Long refAssistProp) {
        this.refAssistProp = refAssistProp;
    }

    public Map<String, Object> getProps() {
        return props;
    }

    /**
     * A null map is replaced by an empty one so getPropValue can always look up props.
     */
    public void setProps(Map<String, Object> props) {
        this.props = props == null ? new LinkedHashMap<>() : props;
    }

    /**
     * 字段属性值, 未设置时返回 defaultValue; 如未设置小数位数时 getPropValue(SCALE, 2) 得到 2
     */
    public Object getPropValue(FieldPropEnum prop, Object defaultValue) {
        // A missing key and a key stored with a null value both yield defaultValue; a stored scale
        // of 0 returns 0, not the default.
        Object value = props.get(prop.getKey());
        return value == null ? defaultValue : value;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    @Override
    @JsonIgnore
    @JSONField(serialize = false, deserialize = false)
    public DataModelFieldCollection getParent() {
        return parent;
    }

    /**
     * Called by BaseModelCollection.updateValueReference with the collection on add and with null
     * on removal; annotated so JSON reading never sets it.
     */
    @Override
    @JsonIgnore
    @JSONField(serialize = false, deserialize = false)
    public void setParent(DataModelFieldCollection parent) {
        this.parent = parent;
    }

    @Override
    public String toString() {
        // Leaves out parent and props, so printing a field never walks back into its group.
        return "DataModelFieldCfg{" +
                "number='" + number + '\'' +
                ", apifield='" + apifield + '\'' +
                ", dataType=" + dataType +
                ", enable=" + enable +
                ", required=" + required +
                '}';
    }
}
