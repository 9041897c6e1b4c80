/*
 * Fields checked when accounting rules are imported: entry line fields, accounting purpose fields
 * and the group merge rule. Each gives the localized field name shown in the check's messages.
 */
package kd.fi.v2.fah.constant.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 核算规则迁入校验中的字段: 分录行字段、核算目的公共信息字段及分组合并规则; fieldName 为错误信息中的字段名称
 */
public enum AcctRuleCheckFieldEnum {
    /**
     * The first argument is the default Chinese text. The second is the resource id that
     * getFieldName looks up in the fi-ai-business project.
     */
    AMOUNT("金额", "AcctRuleCheckFieldEnum_0"),
    CURRENCY("币别", "AcctRuleCheckFieldEnum_1"),
    EXCHANGERATE("汇率", "AcctRuleCheckFieldEnum_2"),
    ACCOUNT("科目", "AcctRuleCheckFieldEnum_3"),
    ASSGRP("核算维度", "AcctRuleCheckFieldEnum_4"),
    SUMMARY("摘要", "AcctRuleCheckFieldEnum_5"),
    CASHFLOWITEM("现金流量项目", "AcctRuleCheckFieldEnum_6"),
    CASHFLOWSUPITEM("附表项目", "AcctRuleCheckFieldEnum_7"),
    CASHFLOWITEMASSGRP("现金流量核算维度", "AcctRuleCheckFieldEnum_8"),
    QUANTITY("数量", "AcctRuleCheckFieldEnum_9"),
    MEASUREMENT("计量单位", "AcctRuleCheckFieldEnum_10"),
    UNITPRICE("单价", "AcctRuleCheckFieldEnum_11"),
    BIZNUMBER("业务编号", "AcctRuleCheckFieldEnum_12"),
    EXPIREDATE("到期日", "AcctRuleCheckFieldEnum_13"),
    LINEEXTENDFIELD("分录扩展字段", "AcctRuleCheckFieldEnum_14"),
    COMASSIST("公共维度", "AcctRuleCheckFieldEnum_15"),
    VOUCHER_TYPE("凭证类型", "AcctRuleCheckFieldEnum_16"),
    CREATOR("制单人", "AcctRuleCheckFieldEnum_17"),
    ATTACHMENT("附件数", "AcctRuleCheckFieldEnum_18"),
    REFERENCEINFORMATION("参考信息", "AcctRuleCheckFieldEnum_19"),
    EXTENDFIELD("凭证扩展字段", "AcctRuleCheckFieldEnum_20"),
    GROUPMERGERULE("分组合并规则", "AcctRuleCheckFieldEnum_21"),
    ;

    /**
     * The default text, not Enum.name(). For AMOUNT, name() gives "AMOUNT" while this field holds
     * the Chinese label.
     */
    private final String name;

    /**
     * Resource key paired with name. Each constant uses its own suffix, running 0 to 21 in
     * declaration order.
     */
    private final String resourceId;

    AcctRuleCheckFieldEnum(String name, String resourceId) {
        this.name = name;
        this.resourceId = resourceId;
    }

    public String getFieldName() {
        // Resolved on every call rather than once when the constant is built, so a caller gets the
        // lookup as it stands at that moment.
        return ResManager.loadKDString(name, resourceId, "fi-ai-business");
    }
}
