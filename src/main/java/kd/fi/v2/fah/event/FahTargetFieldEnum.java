/*
 * The target fields a conditional value setting can fill (account, assistant dimensions, cash flow
 * items, voucher type, attachments, creator, summary, event line condition), each with a stored
 * number, an order code and the page fields it stands for. Lookups return null when nothing
 * matches.
 */
package kd.fi.v2.fah.event;

import kd.fi.ai.enums.MultiLangEnumBridge;

/**
 * 条件取值的目标字段; number 为保存在目标字段分录与取值配置中的字段编码, code 为排序和历史数据使用的顺序码
 */
public enum FahTargetFieldEnum {

    /**
     * Every constant's first page field equals its number; constants with a second page field,
     * such as "assgrp_cdt", can only be found by that second field through fromPageAndField.
     */
    ACCOUNT(1, "account", new MultiLangEnumBridge("科目", "FahTargetFieldEnum_1", "fi-ai-business"),
            "account"),
    ASSTACCTTYPE(2, "assgrp", new MultiLangEnumBridge("核算维度", "FahTargetFieldEnum_2", "fi-ai-business"),
            "assgrp", "assgrp_cdt"),
    CASHITEM_MAIN(3, "cashflowitem", new MultiLangEnumBridge("现金流量主表项目", "FahTargetFieldEnum_3", "fi-ai-business"),
            "cashflowitem", "cashflowmainitem_universal"),
    CASHITEM_SUP(4, "cashflowsupitem", new MultiLangEnumBridge("现金流量补充资料项目", "FahTargetFieldEnum_4", "fi-ai-business"),
            "cashflowsupitem", "cashflowsupitem_universal"),
    CASHITEM_ASSTACCTTYPE(5, "cashflowitemassgrp", new MultiLangEnumBridge("现金流量核算维度", "FahTargetFieldEnum_5", "fi-ai-business"),
            "cashflowitemassgrp", "cashflowitemassgrp_cdt"),
    VOUCHERTYPE(6, "vouchertype", new MultiLangEnumBridge("凭证类型", "FahTargetFieldEnum_6", "fi-ai-business"),
            "vouchertype"),
    ATTACHMENT(7, "attachment", new MultiLangEnumBridge("附件数", "FahTargetFieldEnum_7", "fi-ai-business"),
            "attachment"),
    FCREATOR(8, "fcreator", new MultiLangEnumBridge("制单人", "FahTargetFieldEnum_8", "fi-ai-business"),
            "fcreator"),
    SUMMARY(9, "summary", new MultiLangEnumBridge("摘要", "FahTargetFieldEnum_9", "fi-ai-business"),
            "summary"),
    EVT_LINE_CONDITION(10, "entry_condition", new MultiLangEnumBridge("生成事件行条件", "FahTargetFieldEnum_10", "fi-ai-business"),
            "entry_condition"),
    /**
     * The lone semicolon ends the constant list ahead of the fields.
     */
    ;

    private final int code;
    private final String number;
    private final MultiLangEnumBridge name;
    /**
     * 对应的页面字段(规则页面字段与条件取值配置中的字段)
     */
    private final String[] pageFields;

    FahTargetFieldEnum(int code, String number, MultiLangEnumBridge name, String... pageFields) {
        this.code = code;
        this.number = number;
        this.name = name;
        this.pageFields = pageFields;
    }

    public int getCode() {
        return code;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        // Loads the translated text on every call rather than caching it.
        return name.loadKDString();
    }

    public static FahTargetFieldEnum findByNumber(String number) {
        if (number == null) {
            return null;
        }
        for (FahTargetFieldEnum value : values()) {
            // An exact, case-sensitive match, so "Account" finds nothing and the method returns
            // null.
            if (value.number.equals(number)) {
                return value;
            }
        }
        return null;
    }

    public static FahTargetFieldEnum findByCode(Integer code) {
        if (code == null) {
            return null;
        }
        for (FahTargetFieldEnum value : values()) {
            // The Integer is unboxed for the comparison only after the null check above;
            // findByCode(10) gives EVT_LINE_CONDITION and findByCode(11) gives null.
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }

    /**
     * 按动态取值字段配置的来源页面字段找目标字段; 核算维度字段用于现金流量时为现金流量核算维度
     */
    public static FahTargetFieldEnum fromPageAndField(String sourcePage, String sourceField, Boolean isCashFlow) {
        // sourcePage is not read; only sourceField decides the result.
        if (sourceField == null) {
            return null;
        }
        // No page field appears under two constants, so the first match in declaration order is
        // also the only match.
        for (FahTargetFieldEnum value : values()) {
            for (String pageField : value.pageFields) {
                if (pageField.equals(sourceField)) {
                    // For example, "assgrp_cdt" with isCashFlow TRUE gives CASHITEM_ASSTACCTTYPE,
                    // while with FALSE or null it gives ASSTACCTTYPE, because Boolean.TRUE.equals
                    // treats null as false.
                    if (value == ASSTACCTTYPE && Boolean.TRUE.equals(isCashFlow)) {
                        return CASHITEM_ASSTACCTTYPE;
                    }
                    return value;
                }
            }
        }
        return null;
    }
}
