/*
 * The fixed columns of the opening balance import template besides the dimension columns, grouped
 * as optional before, required, and optional after, each a map from field number to display name in
 * template order; also maps field numbers to columns of the opening balance table.
 */
package kd.fi.vla.fah.dto;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

/**
 * 期初余额导入模板中维度列之外的固定列: 按 必录前的选录列、必录列、必录后的选录列 分组, 每组为 字段编码 -> 显示名称(按模板列顺序);
 * 以及字段编码到序时账期初表(t_fah_uj_init)字段的对应
 */
public class FahCkRegDimExcelDataModel {

    /**
     * 必录列之前的选录列
     */
    public static Map<String, String> getBeforeNotMustField() {
        // Each call builds a new LinkedHashMap whose insertion order is the template column order,
        // so callers may change the returned map without affecting later calls.
        Map<String, String> result = new LinkedHashMap<>(2);
        // Display names are loaded through ResManager by resource key and the fi-ai-business
        // project. The key suffixes run from 0 to 29 across the three groups, in template order.
        result.put("acctpurpose", ResManager.loadKDString("核算目的", "FahCkRegDimExcelDataModel_0", "fi-ai-business"));
        return result;
    }

    /**
     * 必录列
     */
    public static Map<String, String> getBeforeMustField() {
        // Nine required columns: organisation, book type, booked date, account and currency, then
        // the four opening amounts.
        Map<String, String> result = new LinkedHashMap<>(16);
        result.put("org", ResManager.loadKDString("核算组织", "FahCkRegDimExcelDataModel_1", "fi-ai-business"));
        result.put("booktype", ResManager.loadKDString("账簿类型", "FahCkRegDimExcelDataModel_2", "fi-ai-business"));
        result.put("bookeddate", ResManager.loadKDString("记账日期", "FahCkRegDimExcelDataModel_3", "fi-ai-business"));
        result.put("account", ResManager.loadKDString("科目", "FahCkRegDimExcelDataModel_4", "fi-ai-business"));
        result.put("currency", ResManager.loadKDString("原币币别", "FahCkRegDimExcelDataModel_5", "fi-ai-business"));
        // The four amounts are debit and credit, each in original and in local currency. Their
        // keys end in _ori and _local to match.
        result.put("begindebit_ori", ResManager.loadKDString("期初借方原币金额", "FahCkRegDimExcelDataModel_6", "fi-ai-business"));
        result.put("begincredit_ori", ResManager.loadKDString("期初贷方原币金额", "FahCkRegDimExcelDataModel_7", "fi-ai-business"));
        result.put("begindebit_local", ResManager.loadKDString("期初借方本位币金额", "FahCkRegDimExcelDataModel_8", "fi-ai-business"));
        result.put("begincredit_local", ResManager.loadKDString("期初贷方本位币金额", "FahCkRegDimExcelDataModel_9", "fi-ai-business"));
        return result;
    }

    /**
     * 必录列之后的选录列
     */
    public static Map<String, String> getAfterNotMustField() {
        // Twenty optional columns that follow the required ones. Their resource keys continue from
        // suffix 10 to 29.
        Map<String, String> result = new LinkedHashMap<>(32);
        result.put("bizdate", ResManager.loadKDString("业务日期", "FahCkRegDimExcelDataModel_10", "fi-ai-business"));
        result.put("loc_currency", ResManager.loadKDString("本位币币别", "FahCkRegDimExcelDataModel_11", "fi-ai-business"));
        result.put("exchangerate", ResManager.loadKDString("汇率", "FahCkRegDimExcelDataModel_12", "fi-ai-business"));
        result.put("vouchertype", ResManager.loadKDString("凭证类型", "FahCkRegDimExcelDataModel_13", "fi-ai-business"));
        result.put("evtclass", ResManager.loadKDString("业务大类", "FahCkRegDimExcelDataModel_14", "fi-ai-business"));
        result.put("evttype", ResManager.loadKDString("业务小类", "FahCkRegDimExcelDataModel_15", "fi-ai-business"));
        result.put("linetype", ResManager.loadKDString("事件行类型", "FahCkRegDimExcelDataModel_16", "fi-ai-business"));
        result.put("src_billtype", ResManager.loadKDString("源单类型", "FahCkRegDimExcelDataModel_17", "fi-ai-business"));
        result.put("src_billno", ResManager.loadKDString("源单编号", "FahCkRegDimExcelDataModel_18", "fi-ai-business"));
        result.put("description_header", ResManager.loadKDString("凭证摘要", "FahCkRegDimExcelDataModel_19", "fi-ai-business"));
        result.put("description_line", ResManager.loadKDString("分录摘要", "FahCkRegDimExcelDataModel_20", "fi-ai-business"));
        result.put("expire_date", ResManager.loadKDString("到期日", "FahCkRegDimExcelDataModel_21", "fi-ai-business"));
        result.put("businessnum", ResManager.loadKDString("业务编号", "FahCkRegDimExcelDataModel_22", "fi-ai-business"));
        result.put("measureunit", ResManager.loadKDString("计量单位", "FahCkRegDimExcelDataModel_23", "fi-ai-business"));
        result.put("quantity", ResManager.loadKDString("数量", "FahCkRegDimExcelDataModel_24", "fi-ai-business"));
        result.put("price", ResManager.loadKDString("单价", "FahCkRegDimExcelDataModel_25", "fi-ai-business"));
        result.put("maincf_item", ResManager.loadKDString("主表项目", "FahCkRegDimExcelDataModel_26", "fi-ai-business"));
        result.put("maincf_amount", ResManager.loadKDString("主表项目金额", "FahCkRegDimExcelDataModel_27", "fi-ai-business"));
        result.put("supcf_item", ResManager.loadKDString("附表项目", "FahCkRegDimExcelDataModel_28", "fi-ai-business"));
        result.put("supcf_amount", ResManager.loadKDString("附表项目金额", "FahCkRegDimExcelDataModel_29", "fi-ai-business"));
        return result;
    }

    /**
     * 字段编码 -> 期初表字段
     */
    public static Map<String, String> getExcelFieldAndTableField() {
        // Covers every field number of the three groups above: 1 + 9 + 20 = 30 entries, in the
        // same order.
        Map<String, String> result = new LinkedHashMap<>(32);
        // Reference fields map to a column ending in id; for example, account maps to faccountid.
        // Plain values take an f prefix; for example, quantity maps to fquantity.
        result.put("acctpurpose", "facctpurposeid");
        result.put("org", "forgid");
        result.put("booktype", "fbooktypeid");
        result.put("bookeddate", "fbookeddate");
        result.put("account", "faccountid");
        result.put("currency", "fcurrencyid");
        result.put("begindebit_ori", "fbegindebit_ori");
        result.put("begincredit_ori", "fbegincredit_ori");
        result.put("begindebit_local", "fbegindebit_local");
        result.put("begincredit_local", "fbegincredit_local");
        result.put("bizdate", "fbizdate");
        result.put("loc_currency", "floc_currencyid");
        // Two entries break the pattern: exchangerate maps to flocal_exchangerate, and vouchertype
        // maps to ftypeid.
        result.put("exchangerate", "flocal_exchangerate");
        result.put("vouchertype", "ftypeid");
        result.put("evtclass", "fevtclassid");
        result.put("evttype", "fevttypeid");
        result.put("linetype", "flinetypeid");
        result.put("src_billtype", "fsrc_billtype");
        result.put("src_billno", "fsrc_billno");
        result.put("description_header", "fdescription_header");
        result.put("description_line", "fdescription_line");
        result.put("expire_date", "fexpire_date");
        result.put("businessnum", "fbusinessnum");
        result.put("measureunit", "fmeasureunitid");
        result.put("quantity", "fquantity");
        result.put("price", "fprice");
        result.put("maincf_item", "fmaincf_itemid");
        result.put("maincf_amount", "fmaincf_amount");
        result.put("supcf_item", "fsupcf_itemid");
        result.put("supcf_amount", "fsupcf_amount");
        return result;
    }
}
