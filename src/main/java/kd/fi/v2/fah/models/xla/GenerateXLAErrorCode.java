/*
 * Lists the failure reasons that can come up while building subledger entries from accounting
 * events. Each constant pairs a numeric code with a MultiLangEnumBridge, which holds the default
 * Chinese text, a resource key and the resource project. The message text is fetched from the
 * bridge each time a getter is called rather than stored in the enum. Codes are grouped by
 * hundreds: 11xx organisation, 12xx account book, 13xx period, 14xx dates, 15xx voucher type, 3xxx
 * entry lines, 99xx event and rule.
 */
package kd.fi.v2.fah.models.xla;

import kd.fi.ai.enums.MultiLangEnumBridge;

public enum GenerateXLAErrorCode {

    // around XLA result
    XLA_ACCTPURP_ERROR_STATUS(1002, new MultiLangEnumBridge("已禁用的“核算目的”。", "GenerateXLAErrorCode_0", "fi-ai-business")),
    XLA_CREATOR_ERROR_NULL(1100, new MultiLangEnumBridge("未获取到“制单人”。", "GenerateXLAErrorCode_37", "fi-ai-business")),

    XLA_ACCTORG_ERROR_RULE(1101, new MultiLangEnumBridge("根据规则未获取到“核算组织”。", "GenerateXLAErrorCode_1", "fi-ai-business")),
    XLA_ACCTORG_ERROR_STATUS(1102, new MultiLangEnumBridge("根据规则获取到的“核算组织”已被封存。", "GenerateXLAErrorCode_2", "fi-ai-business")),

    /**
     * Shares code 1102 with XLA_ACCTORG_ERROR_STATUS, so getIndex alone cannot tell these two
     * apart; compare the constants themselves when the difference matters.
     */
    XLA_ACCTORG_ERROR_NOTACCOUNTORG(1102, new MultiLangEnumBridge("根据规则获取的组织不属于核算组织（或已禁用）。", "GenerateXLAErrorCode_15", "fi-ai-business")),

    /**
     * The text has positional specifiers, %1$s for the organisation and %2$s for the accounting
     * purpose. getErrorMessage returns them unfilled, so a caller that formats it must pass both
     * values in that order.
     */
    XLA_ACCTBOOK_ERROR_RULE(1201, new MultiLangEnumBridge("未找到组织”%1$s”的账簿。请检查：1. 核算目的”%2$s”中是否添加了这个组织的会计账簿；2. 若核算目的中没有找到核算账簿，请检查该组织是否设置了会计账簿或委托记账关系。", "GenerateXLAErrorCode_3", "fi-ai-business")),
    XLA_ACCTBOOK_ERROR_STATUS(1202, new MultiLangEnumBridge("根据规则获取到的会计账簿已被禁用。", "GenerateXLAErrorCode_4", "fi-ai-business")),
    XLA_ACCTBOOK_ERROR_BOOKTYPE(1203, new MultiLangEnumBridge("根据规则获取到的会计账簿的账簿类型为空。", "GenerateXLAErrorCode_5", "fi-ai-business")),
    XLA_ACCTBOOK_ERROR_ACCCTTABLE(1204, new MultiLangEnumBridge("根据规则获取到会计账簿的科目表为空。", "GenerateXLAErrorCode_6", "fi-ai-business")),
    XLA_ACCTBOOK_ERROR_CURRENCY(1205, new MultiLangEnumBridge("根据规则获取到会计账簿的“本位币种”为空（或被禁用）。", "GenerateXLAErrorCode_7", "fi-ai-business")),
    XLA_ACCTBOOK_ERROR_RATETABLE(1206, new MultiLangEnumBridge("根据规则获取到的“会计账簿”的“汇率表”为空。", "GenerateXLAErrorCode_8", "fi-ai-business")),

    XLA_PERIOD_ERROR_RULE(1301, new MultiLangEnumBridge("根据规则未获取到“会计期间”。", "GenerateXLAErrorCode_9", "fi-ai-business")),

    XLA_ACCTDATE_ERROR_RULE(1401, new MultiLangEnumBridge("根据规则未获取到“记账日期”。", "GenerateXLAErrorCode_10", "fi-ai-business")),
    /**
     * Code 1403 is declared before 1402, so declaration order, and with it ordinal() and values(),
     * does not follow the numeric codes.
     */
    XLA_ACCTDATE_ERROR_BIZ_DATE(1403, new MultiLangEnumBridge("根据规则未获取到业务日期。", "GenerateXLAErrorCode_36", "fi-ai-business")),
    XLA_ACCTDATE_ERROR_TIME(1402, new MultiLangEnumBridge("“业务日期”应晚于或等于“记账日期”。", "GenerateXLAErrorCode_26", "fi-ai-business")),

    XLA_VOUCHERTYPE_ERROR_RULE(1501, new MultiLangEnumBridge("根据规则未获取到“凭证类型”。", "GenerateXLAErrorCode_11", "fi-ai-business")),
    XLA_VOUCHERTYPE_ERROR_STATUS(1502, new MultiLangEnumBridge("根据规则获取到的“凭证类型”在“当前组织”不可用。", "GenerateXLAErrorCode_12", "fi-ai-business")),

    XLA_ATTACHMENT_ERROR_STATUS(1602, new MultiLangEnumBridge("根据规则获取到的附件数量为负数。", "GenerateXLAErrorCode_27", "fi-ai-business")),

    XLA_EXPANDFIELD_DATE_PARSE_ERROR(1701, new MultiLangEnumBridge("扩展字段“%1$s”的值“%2$s”无法转换为日期格式。","GenerateXLAErrorCode_42","fi-ai-business")),

    //event and rule
    RULE_ERROR(9901, new MultiLangEnumBridge("根据事件规则无法查到启用的核算规则。", "GenerateXLAErrorCode_13", "fi-ai-business")),
    EVENTID_ERROR(9902, new MultiLangEnumBridge("事件的事件行状态非“成功”，无法生成子分类账。", "GenerateXLAErrorCode_14", "fi-ai-business")),

    /**
     * Falls in the 12xx account book range by code, right after 1206, even though it is declared
     * after the event and rule constants.
     */
    XLA_PERIODTYPE_ERROR_RULE(1207, new MultiLangEnumBridge("根据规则未获取到“会计期间类型”。", "GenerateXLAErrorCode_16", "fi-ai-business")),


    //entry:line
    XLA_LINE_ACCOUNT_RULE(3001, new MultiLangEnumBridge("根据规则获取的科目为空。", "GenerateXLAErrorCode_17", "fi-ai-business")),
    XLA_LINE_ACCOUNT_STATUS(3002, new MultiLangEnumBridge("科目“%1$s”已禁用，请检查核算规则科目配置。", "GenerateXLAErrorCode_18", "fi-ai-business")),
    XLA_LINE_ACCOUNT_VERSION(3003, new MultiLangEnumBridge("根据规则未获取到“当前版本的科目”。", "GenerateXLAErrorCode_19", "fi-ai-business")),
    XLA_LINE_ACCOUNT_NOTORG(3004, new MultiLangEnumBridge("科目“%1$s”在核算组织“%2$s”对应科目表“%3$s”中不存在，请检查会计科目分配策略。", "GenerateXLAErrorCode_20", "fi-ai-business")),
    XLA_LINE_ACCOUNT_NOTLEAF(3005, new MultiLangEnumBridge("科目“%1$s”非明细科目，请检查核算规则科目配置。", "GenerateXLAErrorCode_21", "fi-ai-business")),
    XLA_LINE_ACCOUNT_NUM_NOT_FOUND(3006, new MultiLangEnumBridge("科目编码：“%1$s”在科目表：“%2$s”下不存在，请检查核算规则科目配置。", "GenerateXLAErrorCode_39", "fi-ai-business")),
    /**
     * The first specifier is %1$d, so a java.util.Formatter needs an integral argument such as a
     * Long id here; a String in that slot throws IllegalFormatConversionException.
     */
    XLA_LINE_ACCOUNT_ID_NOT_FOUND(3007, new MultiLangEnumBridge("科目id：“%1$d”在科目表：“%2$s”下不存在，请检查核算规则科目配置。", "GenerateXLAErrorCode_40", "fi-ai-business")),

    XLA_LINE_ASSGRP_ISMUST(3101, new MultiLangEnumBridge("根据规则获取的科目缺少必要的核算维度信息。", "GenerateXLAErrorCode_22", "fi-ai-business")),

    XLA_LINE_DESC_NULL(3301, new MultiLangEnumBridge("根据规则获取到的摘要信息为空。", "GenerateXLAErrorCode_23", "fi-ai-business")),
    XLA_LINE_EXCHANGE_RATE_NULL(3302, new MultiLangEnumBridge("根据规则未获取到“汇率”。", "GenerateXLAErrorCode_41", "fi-ai-business")),

    XLA_LINE_UNIT_NULL(3701, new MultiLangEnumBridge("根据规则获取到单价、数量，但是未获取到计量单位。", "GenerateXLAErrorCode_30", "fi-ai-business")),
    /**
     * Shares 3701 with XLA_LINE_UNIT_NULL, so the unit and cash-flow cases report the same number.
     */
    XLA_LINE_CASHFLOW_STATUS(3701, new MultiLangEnumBridge("主表项目已被禁用。", "GenerateXLAErrorCode_31", "fi-ai-business")),
    XLA_LINE_SUPITEM_STATUS(3702, new MultiLangEnumBridge("补充资料项目已被禁用。", "GenerateXLAErrorCode_32", "fi-ai-business")),
    /**
     * Shares 3702 with XLA_LINE_SUPITEM_STATUS; only the constant identity or its text separates
     * the two.
     */
    XLA_LINE_CASHFLOWASIST_STATUS(3702, new MultiLangEnumBridge("根据规则获取的主表项目，缺少必要的核算维度信息。", "GenerateXLAErrorCode_33", "fi-ai-business")),

    XLA_LINE_LOCALCURRENCY_ERROR(3401, new MultiLangEnumBridge("配置的本位币币种与账簿本位币币种不一致，请检查核算规则配置。", "GenerateXLAErrorCode_24", "fi-ai-business")),

    XLA_LINE_RATE_ERROR(3501, new MultiLangEnumBridge("根据规则获取的汇率为负数。", "GenerateXLAErrorCode_28", "fi-ai-business")),

    XLA_LINE_AMONT_ERROR(3601, new MultiLangEnumBridge("根据规则获取的“原币金额”有值，“本位币金额”为0。", "GenerateXLAErrorCode_29", "fi-ai-business")),

    /**
     * Shares 3601 with the line-level XLA_LINE_AMONT_ERROR, although this one reports a
     * debit/credit imbalance across the whole entry head.
     */
    XLA_HEAD_AMONTSUM_ERROR(3601, new MultiLangEnumBridge("本位币的借方金额与贷方金额不相等。", "GenerateXLAErrorCode_34", "fi-ai-business")),

    XLA_COMMON_ASSIST_EMPTY(3801, new MultiLangEnumBridge("必录公共维度未填写。", "GenerateXLAErrorCode_38", "fi-ai-business")),


    //common business
    COMMON_ERROR(9999, new MultiLangEnumBridge("创建子分类账失败，请查看“事件详情”。", "GenerateXLAErrorCode_35", "fi-ai-business")),
    XLA_MERGE_GLVOUCHER_ERROR(8001, new MultiLangEnumBridge("当前批次存在跨单据凭证汇总，并且合并之后的凭证“提交失败”，导致当前批次任务凭证失败。", "GenerateXLAErrorCode_25", "fi-ai-business")),

    /**
     * The lone semicolon ends the constant list, so a new constant can be added above it with a
     * trailing comma.
     */
    ;


    /**
     * Not final, and setIndex changes it. Each enum constant is a single shared instance, so a
     * change is seen by every caller in the JVM.
     */
    int index;
    private final MultiLangEnumBridge bridge;

    GenerateXLAErrorCode(int index, MultiLangEnumBridge bridge) {
        this.index = index;
        this.bridge = bridge;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Calls loadKDString on every invocation, so nothing is cached here.
     */
    public String getErrorMessage() {
        return bridge.loadKDString();
    }

    /**
     * Prefixes the current index to the message. For example, XLA_PERIOD_ERROR_RULE yields
     * "ERROR_CODE--1301:" followed by its text. A value set through setIndex shows up here too.
     */
    public String getErrorMessage_code() {
        return "ERROR_CODE--" + this.index + ":" + bridge.loadKDString();
    }
}
