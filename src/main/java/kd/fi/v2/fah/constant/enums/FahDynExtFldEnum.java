/*
 * Fields with dynamic value settings, each named by its source page and page field so its setting
 * can be found; it also tells which fields are amount or currency fields.
 */
package kd.fi.v2.fah.constant.enums;

import java.util.HashSet;
import java.util.Set;

/**
 * 动态取值字段配置: 来源页面 + 页面字段, 用于定位该字段的动态取值配置
 */
public enum FahDynExtFldEnum {

    /**
     * 核算规则字段
     */
    account("fah_acctrule", "account", false),
    assgrp("fah_acctrule", "assgrp", false),
    cashflowitem("fah_acctrule", "cashflowitem", false),
    cashflowsupitem("fah_acctrule", "cashflowsupitem", false),
    vouchertype("fah_acctrule", "vouchertype", false),
    attachment("fah_acctrule", "attachment", false),
    fcreator("fah_acctrule", "fcreator", false),
    summary("fah_acctrule", "summary", false),
    cashflowmainitem_universal("fah_acctrule_universal", "cashflowmainitem_universal", false),
    cashflowsupitem_universal("fah_acctrule_universal", "cashflowsupitem_universal", false),

    /**
     * 条件取值配置中的字段
     */
    assgrp_cdt("fah_condition_setting", "assgrp_cdt", false),
    cashflowitemassgrp_cdt("fah_condition_setting", "cashflowitemassgrp_cdt", false),
    valueextract_wb_show("fah_condition_setting", "valueextract_wb_show", false),

    /**
     * 事件规则字段
     */
    entry_condition("fah_evt_gen_rule", "entry_condition", false),
    /**
     * Only these two event-rule fields pass true as the third argument, so entry_amount and
     * entry_currency are the only codes getAmtAndCurrencyFieldSet returns; a new amount or
     * currency field must pass true here to be included.
     */
    entry_amount("fah_evt_gen_rule", "entry_amount", true),
    entry_currency("fah_evt_gen_rule", "entry_currency", true),
    /**
     * The lone semicolon ends the constant list, so each constant line can keep its trailing comma
     * when fields are appended.
     */
    ;

    /**
     * Together with number, this locates a field's setting: the same code on two pages would be
     * two separate entries.
     */
    private final String sourcePage;
    private final String number;
    /**
     * 是否金额或币别字段
     */
    private final boolean amtOrCurrency;

    FahDynExtFldEnum(String sourcePage, String number, boolean amtOrCurrency) {
        this.sourcePage = sourcePage;
        this.number = number;
        this.amtOrCurrency = amtOrCurrency;
    }

    public String getSourcePage() {
        return sourcePage;
    }

    public String getNumber() {
        return number;
    }

    /**
     * 金额字段与币别字段的字段编码
     */
    public static Set<String> getAmtAndCurrencyFieldSet() {
        // The capacity of 4 is only a sizing hint; today the set holds two codes, and it grows if
        // more constants are flagged.
        Set<String> fields = new HashSet<>(4);
        // A new set is built on every call, so a caller may change the result without affecting
        // later calls.
        for (FahDynExtFldEnum value : values()) {
            if (value.amtOrCurrency) {
                // Codes are collected, not constants, so two flagged constants with the same code
                // yield one entry.
                fields.add(value.number);
            }
        }
        return fields;
    }
}
