/*
 * Request body for creating a condition setting identified by number. It names the usage, the
 * source bill, and either a flat list of branches or, when noCondition is true, a single
 * headValueSetting. The Boolean flags are boxed so a client may leave them out, and each is*
 * helper reads null as that field's default, so null and an omitted flag behave alike. Nested
 * payloads such as targetFields and dispatchScheme start null, and their annotations say which
 * usages need them.
 */
package kd.fi.v2.fah.dto.openapi.condition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.fi.v2.fah.dto.openapi.condition.enums.UsageType;

@ApiModel
public class ConditionSettingPayload implements Serializable {

    private static final long serialVersionUID = 1L;

    @ApiParam(value = "业务编码（跨环境唯一）", required = true, example = "AI_GEN_DAILY_REIMBURSE_001")
    private String number;

    @ApiParam(value = "名称（限定当前语言）", required = true, example = "AI 生成-日常费用报账分流")
    private String name;

    @ApiParam(value = "描述（限定当前语言）", example = "用户用自然语言生成的分流规则草稿")
    private String description;

    /**
     * Starts as TRUE, and isEnable also reads null as true, so only an explicit false disables the
     * setting.
     */
    @ApiParam(value = "是否启用", example = "true")
    private Boolean enable = Boolean.TRUE;

    @ApiParam(value = "用途，BILL_FIELD | ACCOUNT_RULE | REVERSE_ADD_ASST | EVT_LINE_CONDITION | DISPATCH_SCHEME | EVT_RULE_BIZ_DIM",
            required = true, example = "DISPATCH_SCHEME")
    private UsageType usage;

    /**
     * Starts as FALSE, and isNoCondition also reads null as false, so switching to
     * headValueSetting needs an explicit true.
     */
    @ApiParam(value = "是否无条件取值（true 时 branches 可为空，需提供 headValueSetting）", example = "false")
    private Boolean noCondition = Boolean.FALSE;

    @ApiParam(value = "来源单据信息", required = true)
    private SrcBillPayload srcBill;

    /**
     * Starts as an empty list, but setBranches stores whatever it receives, null included, so
     * getBranches can return null after a set.
     */
    @ApiParam("决策树分支列表（扁平结构，通过 node/nextNode 串联）")
    private List<ConditionBranchPayload> branches = new ArrayList<>();

    @ApiParam("目标字段集合（6 种 Usage 字段集合不同，DISPATCH_SCHEME 不需要）")
    private TargetFieldsPayload targetFields;

    @ApiParam("头无条件取值设置（仅 noCondition=true 时使用，与 branches[].valueSetting 同结构）")
    private ValueSettingRefPayload headValueSetting;

    @ApiParam("事件分流规则（仅 DISPATCH_SCHEME 用途必填）")
    private DispatchSchemePayload dispatchScheme;

    /**
     * Starts as FALSE, and isOverwriteIfExists reads null the same way, so overwriting needs an
     * explicit true.
     */
    @ApiParam(value = "同 number 已存在时是否允许覆盖（默认 false；覆盖时仍需引用次数=0）", example = "false")
    private Boolean overwriteIfExists = Boolean.FALSE;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    /**
     * Worked values: null gives true, TRUE gives true, FALSE gives false. Unboxing happens only
     * when enable is non-null, so a null never throws.
     */
    public boolean isEnable() {
        return enable == null || enable;
    }

    public UsageType getUsage() {
        return usage;
    }

    public void setUsage(UsageType usage) {
        this.usage = usage;
    }

    public Boolean getNoCondition() {
        return noCondition;
    }

    public void setNoCondition(Boolean noCondition) {
        this.noCondition = noCondition;
    }

    /**
     * The null test comes first, so unboxing never meets null. Both null and FALSE give false.
     */
    public boolean isNoCondition() {
        return noCondition != null && noCondition;
    }

    public SrcBillPayload getSrcBill() {
        return srcBill;
    }

    public void setSrcBill(SrcBillPayload srcBill) {
        this.srcBill = srcBill;
    }

    public List<ConditionBranchPayload> getBranches() {
        return branches;
    }

    public void setBranches(List<ConditionBranchPayload> branches) {
        this.branches = branches;
    }

    public TargetFieldsPayload getTargetFields() {
        return targetFields;
    }

    public void setTargetFields(TargetFieldsPayload targetFields) {
        this.targetFields = targetFields;
    }

    public ValueSettingRefPayload getHeadValueSetting() {
        return headValueSetting;
    }

    public void setHeadValueSetting(ValueSettingRefPayload headValueSetting) {
        this.headValueSetting = headValueSetting;
    }

    public DispatchSchemePayload getDispatchScheme() {
        return dispatchScheme;
    }

    public void setDispatchScheme(DispatchSchemePayload dispatchScheme) {
        this.dispatchScheme = dispatchScheme;
    }

    public Boolean getOverwriteIfExists() {
        return overwriteIfExists;
    }

    public void setOverwriteIfExists(Boolean overwriteIfExists) {
        this.overwriteIfExists = overwriteIfExists;
    }

    /**
     * Same pattern as isNoCondition: only a non-null TRUE gives true.
     */
    public boolean isOverwriteIfExists() {
        return overwriteIfExists != null && overwriteIfExists;
    }
}
