/*
 * Holds one grouping-and-merge rule: which voucher-entry and bill fields decide whether entries
 * merge, and which ones are skipped. FahVoucherEntryGroupKey reads its BitSet, ignore flags and
 * extension-field list each time it hashes or compares. getBillMergeField and the isIgnore methods
 * derive their answers from stored configuration strings on every call. The BitSet is written and
 * read through a custom fastjson serializer and deserializer.
 */
package kd.fi.v2.fah.models.groupmerge;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.fi.v2.fah.constant.enums.event.VchSummaryTypeEnum;
import kd.fi.v2.fah.models.modeling.base.BasePropModelCfg;
import kd.fi.v2.fah.serializer.BitSetJsonDeserializer;
import kd.fi.v2.fah.utils.StringUtils;

public class GroupAndMergeRuleModel extends BasePropModelCfg {

    private static final long serialVersionUID = -6690025203447112720L;

    /**
     * 账簿用途ID
     */
    private long acctPurposeId;

    /**
     * 是否清零金额为零的分录
     */
    private boolean isClearZeroAmount;

    /**
     * 汇总类型
     */
    private VchSummaryTypeEnum mergeType;

    /**
     * 自定义汇总字段
     */
    private List<CustomMergeFieldConfig> customMergeFields = new ArrayList<>(8);

    /**
     * 扩展字段：配置了扩展字段的清单，分录汇总时，是否将其纳为分组维度
     */
    private List<String> entryExtendField = new ArrayList<>(8);

    /**
     * 表头扩展字段
     */
    private List<String> headNeedSameExtField = new ArrayList<>(8);

    /**
     * groupDimensionAndReCalField 对应的位如果＝1，表示该字段不参与分组
     * 4:汇率
     * 5:价格
     * 6:方向
     */
    @JSONField(serializeUsing = BitSetJsonDeserializer.class, deserializeUsing = BitSetJsonDeserializer.class)
    private BitSet groupDimensionAndReCalField = new BitSet(9);

    /**
     * 凭证分录上的凭证单据字段汇总
     */
    private List<String> extBillMergeField_XLA = new ArrayList<>();

    /**
     * 分录合并时忽略的字段<br>
     * 1表示摘要，2表示业务截止日期，3表示业务单据号码
     */
    private String entryMergeField;

    /**
     * 重构字段属性，下标从0开始
     */
    private ReBuildFieldConfig[] param = new ReBuildFieldConfig[4];

    /**
     * 基础资料字段的Number转Name的Map
     */
    protected Map<String, Map<Long, String>> basePropNumberMap;

    /**
     * EntityType对应的MultiLang国际化字段的拼接值，例如单据类型对应的字段："name,billno"
     */
    protected String multiLangName;
    /**
     * 规则状态 true-生效；false-分录合并规则不生效；
     */
    protected boolean enable;

    /**
     * acctPurposeId is a primitive long, so it is boxed on return; the Long and long setters both
     * write it.
     */
    public Long getAcctPurposeId() {
        return acctPurposeId;
    }

    public void setAcctPurposeId(Long acctPurposeId) {
        this.acctPurposeId = acctPurposeId;
    }

    public Boolean getIsClearZeroAmount() {
        return isClearZeroAmount;
    }

    public void setIsClearZeroAmount(Boolean isClearZeroAmount) {
        this.isClearZeroAmount = isClearZeroAmount;
    }

    public VchSummaryTypeEnum getMergeType() {
        return mergeType;
    }

    public void setMergeType(VchSummaryTypeEnum mergeType) {
        this.mergeType = mergeType;
    }

    /**
     * 获取单据需要作为合并条件的字段
     * 
     * @return key=srcbilltype，单据类型，value为该单据对应的所有字段编码的集合
     */
    public Map<String, List<String>> getBillMergeField() {
        // A fresh map is built on each call, so edits to the result do not touch the rule.
        Map<String, List<String>> billMergeField = new HashMap<>(8);
        if (!customMergeFields.isEmpty()) {
            for (CustomMergeFieldConfig mergeField : customMergeFields) {
                // Each config maps its source bill type to its field codes; a later config for the
                // same bill type replaces the earlier list.
                String billType = mergeField.getSrcBillType();
                String fieldCol = mergeField.getCustomField();
                if (StringUtils.isBlank(fieldCol)) {
                    continue;
                }
                List<String> fieldSet = new ArrayList<>();
                // Codes written as {code} are unwrapped by splitting on the closing brace and
                // dropping each piece's first character. For "{a}{bc}" the pieces are "{a" and
                // "{bc", giving a and bc; a bare "{" piece from "{}" is skipped by the length
                // check.
                String[] fieldCols = fieldCol.split("}");
                for (String field : fieldCols) {
                    if (field.length() > 1) {
                        fieldSet.add(field.substring(1, field.length()));
                    }
                }
                billMergeField.put(billType, fieldSet);
            }
        }
        return billMergeField;
    }

    public List<String> getExtBillMergeField_XLA() {
        return extBillMergeField_XLA;
    }

    public void setExtBillMergeField_XLA(List<String> extBillMergeField_XLA) {
        this.extBillMergeField_XLA = extBillMergeField_XLA;
    }

    public ReBuildFieldConfig[] getParam() {
        return param;
    }

    public void setParam(ReBuildFieldConfig[] param) {
        this.param = param;
    }

    public Map<String, Map<Long, String>> getBasePropNumberMap() {
        return basePropNumberMap;
    }

    public void setBasePropNumberMap(Map<String, Map<Long, String>> basePropNumberMap) {
        this.basePropNumberMap = basePropNumberMap;
    }

    public String getMultiLangName() {
        return multiLangName;
    }

    public void setMultiLangName(String multiLangName) {
        this.multiLangName = multiLangName;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Returns the live BitSet, which starts all clear, so rate, price and direction all take part
     * in grouping by default; changes made through it affect every key built on this rule.
     */
    public BitSet getGroupDimensionAndReCalField() {
        return groupDimensionAndReCalField;
    }

    public void setAcctPurposeId(long acctPurposeId) {
        this.acctPurposeId = acctPurposeId;
    }

    public void setClearZeroAmount(boolean clearZeroAmount) {
        isClearZeroAmount = clearZeroAmount;
    }

    /**
     * getBillMergeField iterates this list directly, so it must not be null.
     */
    public void setCustomMergeFields(List<CustomMergeFieldConfig> customMergeFields) {
        this.customMergeFields = customMergeFields;
    }

    public void setGroupDimensionAndReCalField(BitSet groupDimensionAndReCalField) {
        this.groupDimensionAndReCalField = groupDimensionAndReCalField;
    }

    public String getEntryMergeField() {
        return entryMergeField;
    }

    /**
     * 是否忽略凭证摘要
     */
    public boolean isIgnoreDesc() {
        // Tests for the digit anywhere in entryMergeField, so "13" ignores description and
        // business number but not expiry date; blank or null means nothing is ignored.
        if (StringUtils.isNotBlank(entryMergeField))
            return entryMergeField.contains("1") ? true : false;
        return false;
    }

    /**
     * 是否忽略业务截止日期
     */
    public boolean isIgnoreExpireDate() {
        if (StringUtils.isNotBlank(entryMergeField))
            return entryMergeField.contains("2") ? true : false;
        return false;
    }

    /**
     * 是否忽略业务单据号码
     */
    public boolean isIgnoreBusinessNum() {
        if (StringUtils.isNotBlank(entryMergeField))
            return entryMergeField.contains("3") ? true : false;
        return false;
    }

    /**
     * The three isIgnore checks read this string on every call, so a new value takes effect on the
     * next hash or compare.
     */
    public void setEntryMergeField(String entryMergeField) {
        this.entryMergeField = entryMergeField;
    }

    public List<CustomMergeFieldConfig> getCustomMergeFields() {
        return customMergeFields;
    }

    /**
     * Returns the live list; keys listed here are left out of generateExtendField's result, and a
     * key added after a group key is built does not change that key.
     */
    public List<String> getEntryExtendField() {
        return entryExtendField;
    }

    public void setEntryExtendField(List<String> entryExtendField) {
        this.entryExtendField = entryExtendField;
    }

    public List<String> getHeadNeedSameExtField() {
        return headNeedSameExtField;
    }

    public void setHeadNeedSameExtField(List<String> headNeedSameExtField) {
        this.headNeedSameExtField = headNeedSameExtField;
    }
}
