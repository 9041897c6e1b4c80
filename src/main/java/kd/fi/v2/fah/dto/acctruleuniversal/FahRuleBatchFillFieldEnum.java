/*
 * Lists the fields of an event rule's line entries that a batch fill can target, pairing each
 * field key with a multilingual display name. getByFieldKey finds a constant by key, and
 * isSupportBatchFill combines that lookup with the supportFields set to decide whether a key may
 * be batch filled. The 38 constants split into the 31 in supportFields and the 7 returned by
 * getNotSupportBatchFillFields, with no overlap. Every new constant should therefore go into
 * exactly one of the two.
 */
package kd.fi.v2.fah.dto.acctruleuniversal;

import java.util.EnumSet;
import java.util.Set;

import kd.fi.ai.enums.MultiLangEnumBridge;

/**
 * 会计事件分录信息（val）批量填列字段枚举
 */
public enum FahRuleBatchFillFieldEnum {
    /**
     * Each constant gives the field key matched by getByFieldKey and a bridge holding default
     * text, a resource key and the resource project. Resource keys run from _0 to _37 in
     * declaration order, so a new constant needs a fresh key rather than a reused one.
     */
    ENTRY_AMOUNT("entry_amount",
            new MultiLangEnumBridge("金额（原币）", "FahRuleBatchFillFieldEnum_0", "fi-ai-business")),
    ENTRY_CURRENCY("entry_currency",
            new MultiLangEnumBridge("币种", "FahRuleBatchFillFieldEnum_1", "fi-ai-business")),
    ENTRY_AMOUNT1("entry_amount1",
            new MultiLangEnumBridge("利润中心金额（原币）", "FahRuleBatchFillFieldEnum_2", "fi-ai-business")),
    ENTRY_CURRENCY1("entry_currency1",
            new MultiLangEnumBridge("利润中心币种", "FahRuleBatchFillFieldEnum_3", "fi-ai-business")),
    ENTRY_AMOUNT2("entry_amount2",
            new MultiLangEnumBridge("金额2（原币）", "FahRuleBatchFillFieldEnum_4", "fi-ai-business")),
    ENTRY_CURRENCY2("entry_currency2",
            new MultiLangEnumBridge("币种2", "FahRuleBatchFillFieldEnum_5", "fi-ai-business")),
    ENTRY_AMOUNT3("entry_amount3",
            new MultiLangEnumBridge("金额3（原币）", "FahRuleBatchFillFieldEnum_6", "fi-ai-business")),
    ENTRY_CURRENCY3("entry_currency3",
            new MultiLangEnumBridge("币种3", "FahRuleBatchFillFieldEnum_7", "fi-ai-business")),
    ENTRY_AMOUNT4("entry_amount4",
            new MultiLangEnumBridge("金额4（原币）", "FahRuleBatchFillFieldEnum_8", "fi-ai-business")),
    ENTRY_CURRENCY4("entry_currency4",
            new MultiLangEnumBridge("币种4", "FahRuleBatchFillFieldEnum_9", "fi-ai-business")),
    ENTRY_CONDITION("entry_condition",
            new MultiLangEnumBridge("生成事件行条件", "FahRuleBatchFillFieldEnum_10", "fi-ai-business")),
    NEEDSKIPZEROAMT("needskipzeroamt",
            new MultiLangEnumBridge("金额为0不生成", "FahRuleBatchFillFieldEnum_11", "fi-ai-business")),
    AMOUNT_BASE("amount_base",
            new MultiLangEnumBridge("金额（本位币）", "FahRuleBatchFillFieldEnum_12", "fi-ai-business")),
    ACCOUNT("account",
            new MultiLangEnumBridge("科目", "FahRuleBatchFillFieldEnum_13", "fi-ai-business")),
    ASSGRP("assgrp",
            new MultiLangEnumBridge("核算维度", "FahRuleBatchFillFieldEnum_14", "fi-ai-business")),
    SUMMARY("summary",
            new MultiLangEnumBridge("摘要", "FahRuleBatchFillFieldEnum_15", "fi-ai-business")),
    CASHFLOWITEM("cashflowitem",
            new MultiLangEnumBridge("现金流量", "FahRuleBatchFillFieldEnum_16", "fi-ai-business")),
    CASHFLOWMAINITEM("cashflowmainitem",
            new MultiLangEnumBridge("现金流量主表项目", "FahRuleBatchFillFieldEnum_17", "fi-ai-business")),
    CASHFLOWITEMASSGRP("cashflowitemassgrp",
            new MultiLangEnumBridge("主表项目核算维度", "FahRuleBatchFillFieldEnum_18", "fi-ai-business")),
    CASHFLOWSUPITEM("cashflowsupitem",
            new MultiLangEnumBridge("补充资料项目", "FahRuleBatchFillFieldEnum_19", "fi-ai-business")),
    QUANTITY("quantity",
            new MultiLangEnumBridge("数量", "FahRuleBatchFillFieldEnum_20", "fi-ai-business")),
    MEASUREMENT("measurement",
            new MultiLangEnumBridge("计量单位", "FahRuleBatchFillFieldEnum_21", "fi-ai-business")),
    UNITPRICE("unitprice",
            new MultiLangEnumBridge("单价", "FahRuleBatchFillFieldEnum_22", "fi-ai-business")),
    BIZNUMBER("biznumber",
            new MultiLangEnumBridge("业务编号", "FahRuleBatchFillFieldEnum_23", "fi-ai-business")),
    EXPIREDATE("expiredate",
            new MultiLangEnumBridge("到期日", "FahRuleBatchFillFieldEnum_24", "fi-ai-business")),
    EBIZDATE("ebizdate",
            new MultiLangEnumBridge("业务日期", "FahRuleBatchFillFieldEnum_25", "fi-ai-business")),
    LINEEXTENDFIELD("lineextendfield",
            new MultiLangEnumBridge("凭证扩展字段", "FahRuleBatchFillFieldEnum_26", "fi-ai-business")),
    COMASSIST("comassist",
            new MultiLangEnumBridge("公共维度", "FahRuleBatchFillFieldEnum_27", "fi-ai-business")),
    ISNEEDMERGE("isneedmerge",
            new MultiLangEnumBridge("需要合并", "FahRuleBatchFillFieldEnum_28", "fi-ai-business")),
    AMOUNTREVERSE("amountreverse",
            new MultiLangEnumBridge("金额取反", "FahRuleBatchFillFieldEnum_29", "fi-ai-business")),
    ENTRYDCREVERSE("entrydcreverse",
            new MultiLangEnumBridge("金额为负时方向取反", "FahRuleBatchFillFieldEnum_30", "fi-ai-business")),
    /**
     * From here on, every constant belongs to the set returned by getNotSupportBatchFillFields.
     * These are line type, business dimension combination, relation settings, debit/credit
     * direction, and the biz-prefixed line-type, source-entry and dimension-group fields.
     */
    ENTRY_LINETYPE("entry_linetype",
            new MultiLangEnumBridge("行类型", "FahRuleBatchFillFieldEnum_31", "fi-ai-business")),
    BIZDIM("bizdim",
            new MultiLangEnumBridge("业务维度组合", "FahRuleBatchFillFieldEnum_32", "fi-ai-business")),
    RELATION("relation",
            new MultiLangEnumBridge("关联关系设置", "FahRuleBatchFillFieldEnum_33", "fi-ai-business")),
    DC("dc",
            new MultiLangEnumBridge("借贷方向", "FahRuleBatchFillFieldEnum_34", "fi-ai-business")),
    /**
     * Shares its display text with ENTRY_LINETYPE, as BIZ_BIZ_DIM_GRP does with BIZDIM, so only
     * the field key tells such pairs apart.
     */
    BIZ_EVT_LINE_TYPE("bizevtlinetype",
            new MultiLangEnumBridge("行类型", "FahRuleBatchFillFieldEnum_35", "fi-ai-business")),
    BIZ_SRC_ENTRY("bizsrcentry",
            new MultiLangEnumBridge("来源单据体", "FahRuleBatchFillFieldEnum_36", "fi-ai-business")),
    BIZ_BIZ_DIM_GRP("bizbizdimgrp",
            new MultiLangEnumBridge("业务维度组合", "FahRuleBatchFillFieldEnum_37", "fi-ai-business"));

    /**
     * Serves as the lookup key. getByFieldKey compares it with equals, so matching is exact and
     * case-sensitive.
     */
    private final String fieldKey;
    private final MultiLangEnumBridge displayName;

    FahRuleBatchFillFieldEnum(String fieldKey, MultiLangEnumBridge displayName) {
        this.fieldKey = fieldKey;
        this.displayName = displayName;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    /**
     * The text is resolved through the bridge on every call rather than stored, so it follows
     * whatever language the bridge loads at call time.
     */
    public String getDisplayName() {
        return displayName.loadKDString();
    }

    /**
     * 根据字段key获取枚举
     *
     * @param fieldKey 字段key
     * @return 枚举，未找到返回null
     */
    public static FahRuleBatchFillFieldEnum getByFieldKey(String fieldKey) {
        // Scans values() in declaration order and stops at the first match. A null or unknown key
        // never equals a stored key, so the loop ends and the method returns null, which callers
        // must check.
        for (FahRuleBatchFillFieldEnum fieldEnum : values()) {
            if (fieldEnum.fieldKey.equals(fieldKey)) {
                return fieldEnum;
            }
        }
        return null;
    }

    /**
     * 支持批量填列的字段列表
     */
    public static final Set<FahRuleBatchFillFieldEnum> supportFields = EnumSet.of(
            ENTRY_AMOUNT, ENTRY_CURRENCY, ENTRY_AMOUNT1, ENTRY_CURRENCY1,
            ENTRY_AMOUNT2, ENTRY_CURRENCY2, ENTRY_AMOUNT3, ENTRY_CURRENCY3,
            ENTRY_AMOUNT4, ENTRY_CURRENCY4, ENTRY_CONDITION, NEEDSKIPZEROAMT,
            AMOUNT_BASE, ACCOUNT, ASSGRP, SUMMARY, CASHFLOWITEM,
            CASHFLOWMAINITEM, CASHFLOWITEMASSGRP, CASHFLOWSUPITEM,
            QUANTITY, MEASUREMENT, UNITPRICE, BIZNUMBER, EXPIREDATE,
            EBIZDATE, LINEEXTENDFIELD, COMASSIST, ISNEEDMERGE, AMOUNTREVERSE, ENTRYDCREVERSE);

    /**
     * 判断字段是否支持批量填列
     *
     * @param fieldKey 字段key
     * @return 是否支持
     */
    public static boolean isSupportBatchFill(String fieldKey) {
        // Unknown keys return false before the set is consulted. For example, "xyz" finds nothing
        // and returns false, "account" finds ACCOUNT, which is in supportFields, and returns true,
        // and "dc" finds DC, which is not in supportFields, and returns false.
        FahRuleBatchFillFieldEnum fieldEnum = getByFieldKey(fieldKey);
        if (fieldEnum == null) {
            return false;
        }
        return supportFields.contains(fieldEnum);
    }

    /**
     * 不支持批量填列的字段列表
     */
    public static Set<FahRuleBatchFillFieldEnum> getNotSupportBatchFillFields() {
        // A new EnumSet is built on every call, so callers may modify the result without affecting
        // later calls. It is not derived from supportFields, so the two lists must be kept in step
        // by hand when constants are added.
        return EnumSet.of(ENTRY_LINETYPE, BIZDIM, RELATION, DC, 
                BIZ_EVT_LINE_TYPE, BIZ_SRC_ENTRY, BIZ_BIZ_DIM_GRP);
    }
}
