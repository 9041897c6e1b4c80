/*
 * Fixed set of universal journal data columns, each pairing a column code, a position index, a
 * multilingual display name and, when the column refers to base data, the number of that base-data
 * entity. Callers look a column up by index or fetch every display name in declaration order.
 * Names are resolved through loadKDString on each call rather than stored as strings.
 */
package kd.fi.vla.fah.dao.vla;

import java.util.Arrays;

import kd.fi.ai.enums.MultiLangEnumBridge;

public enum UniversalJournalDataColumnEnum {

    /**
     * Indexes run from 0 to 23 in declaration order, so position i of getFieldNameArray holds the
     * name of the constant whose index is i. New or reordered constants must keep indexes unique
     * and contiguous for that to stay true.
     */
    EVT_NUMBER("evt_number", 0, new MultiLangEnumBridge("事件编号","", "fi-ai-common"),null),
    SRC_BILLNO("src_billno", 1, new MultiLangEnumBridge("源单编号","", "fi-ai-common"),null),
    EVT_CLASS("evt_class", 2, new MultiLangEnumBridge("业务大类", "", "fi-ai-common"),"fah_evt_class"),
    EVT_TYPE("evt_type", 3, new MultiLangEnumBridge("业务小类","", "fi-ai-common"),"fah_evt_type"),
    LINE_TYPE("line_type", 4, new MultiLangEnumBridge("事件行类型","", "fi-ai-common"),"fah_evt_linetype"),
    ORG("org", 5, new MultiLangEnumBridge("核算组织","", "fi-ai-common"),"bos_org"),
    ACCT_PURPOSE("acct_purpose", 6, new MultiLangEnumBridge("核算目的","", "fi-ai-common"),"fah_evt_accountpurpose"),
    BIZ_DATE("bizdate", 7, new MultiLangEnumBridge("业务日期","", "fi-ai-common"),null),
    BOOKED_DATE("bookeddate", 8, new MultiLangEnumBridge("记账日期","", "fi-ai-common"),null),
    PERIOD("period", 9, new MultiLangEnumBridge("会计期间","", "fi-ai-common"),"bd_period"),
    VOUCHER_TYPE("voucher_type", 10, new MultiLangEnumBridge("凭证类型","", "fi-ai-common"),"gl_vouchertype"),
    VOUCHER_NO("voucher_no", 11, new MultiLangEnumBridge("凭证号","", "fi-ai-common"),null),
    ACCOUNT("account", 12, new MultiLangEnumBridge("科目","", "fi-ai-common"),"bd_accountview"),
    BOOK_TYPE("book_type", 13, new MultiLangEnumBridge("账簿类型", "", "fi-ai-common"),"bd_accountbookstype"),
    ACCOUNT_BOOK("accountbook", 14, new MultiLangEnumBridge("账簿","", "fi-ai-common"),"gl_accountbook"),
    DESCRIPTION("description",15,new MultiLangEnumBridge("摘要","", "fi-ai-common"),null),
    DC("dc",16,new MultiLangEnumBridge("借贷方向","", "fi-ai-common"),null),
    /**
     * CURRENCY and LOC_CURRENCY both point at bd_currency, so baseDataNumber does not identify a
     * single column.
     */
    CURRENCY("currency",17,new MultiLangEnumBridge("原币币别", "", "fi-ai-common"),"bd_currency"),
    DEBIT_ORI_AMOUNT("debit_ori_amount",18,new MultiLangEnumBridge("借方原币金额","", "fi-ai-common"),null),
    CREDIT_ORI_AMOUNT("credit_ori_amount",19,new MultiLangEnumBridge("贷方原币金额","", "fi-ai-common"),null),
    LOC_CURRENCY("loc_currency",20,new MultiLangEnumBridge("本位比币别","", "fi-ai-common"),"bd_currency"),
    LOCAL_DEBIT("local_debit",21,new MultiLangEnumBridge("借方金额","", "fi-ai-common"),null),
    LOCAL_CREDIT("local_credit",22,new MultiLangEnumBridge("贷方金额","", "fi-ai-common"),null ),
    CREATOR("creator",23,new MultiLangEnumBridge("制单人","", "fi-ai-common"),"bos_user");

    final String code;
    final int index;
    /**
     * Null for columns holding plain values such as numbers, dates, amounts, text and the
     * debit/credit direction.
     */
    final String baseDataNumber;
    final MultiLangEnumBridge name;

    UniversalJournalDataColumnEnum(String code, int index, MultiLangEnumBridge name, String baseDataNumber) {
        this.code = code;
        this.index = index;
        this.name = name;
        this.baseDataNumber = baseDataNumber;
    }

    public String getCode() {
        return code;
    }

    /**
     * Loads the localized string on every call, with nothing cached in the constant.
     */
    public String getName() {
        return name.loadKDString();
    }

    public int getIndex() {
        return index;
    }

    public String getBaseDataNumber() {
        return baseDataNumber;
    }

    /**
     * Linear scan over values(): getByIndex(12) returns ACCOUNT, and any index outside 0 to 23
     * returns null, so callers must check for null.
     */
    public static UniversalJournalDataColumnEnum getByIndex(int index) {
        for (UniversalJournalDataColumnEnum e : UniversalJournalDataColumnEnum.values()) {
            if (e.index == index) {
                return e;
            }
        }
        return null;
    }

    /**
     * Produces the display names of all constants in declaration order, resolving each one afresh
     * on every call. Its length always equals the number of constants.
     */
    public static String[] getFieldNameArray(){
       return Arrays.stream(UniversalJournalDataColumnEnum.values()).map(e -> e.name.loadKDString()).toArray(String[]::new);
    }
}
