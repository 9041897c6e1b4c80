/*
 * Converts row arrays on the way from subledger entries to vouchers: subledger lines to interface
 * voucher lines, and interface voucher headers and lines to GL voucher rows. Columns match by
 * database column name, and target columns without a source keep their defaults; debit and credit
 * may be netted into the debit side so merged lines can get their direction recalculated.
 */
package kd.fi.v2.fah.convertors.vchmerge;

import java.math.BigDecimal;
import java.util.Arrays;

import kd.fi.v2.fah.autogen.enums.voucher.FahVoucherEntryIfEnum;
import kd.fi.v2.fah.autogen.enums.voucher.FahVoucherIfEnum;
import kd.fi.v2.fah.autogen.enums.voucher.GlVoucherEntryEnum;
import kd.fi.v2.fah.autogen.enums.voucher.GlVoucherEnum;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.dao.engine.vch.impl.FahMergeGLVoucherDaoImpl.QueryNeedMergeXLALinesFieldEnum;
import kd.fi.ai.enums.DebitCreditEnum;

/**
 * 行数据格式转换: 子分类账分录行 -> 凭证接口分录行, 凭证接口头/分录行 -> 总账凭证头/分录行.
 * 列按数据库字段名对应, 目标中没有来源的列取目标表的默认值.
 */
public class XLAToVoucherRowConvertor {

    /**
     * 总账凭证头各列在凭证接口头中的位置, -1 表示没有来源
     */
    private static final int[] GL_VCH_FROM_VCH_IF = buildGlVoucherMapping();

    /**
     * 总账凭证分录各列在凭证接口分录中的位置, -1 表示没有来源
     */
    private static final int[] GL_VCH_ENTRY_FROM_VCH_ENTRY_IF = buildGlVoucherEntryMapping();

    /**
     * Copies values between positional row arrays whose column order comes from generated table
     * enums. Two index tables, built once when the class loads, map each GL voucher header and
     * entry column to the interface column with the same database field name. The two convertVch
     * methods start from the target's default row and copy only the mapped cells.
     * convertXLALineToVchLineRow fills named interface entry columns from a subledger query row:
     * it converts ids and amounts with zero defaults, can net credit into debit, and writes up to
     * two text sort keys.
     */
    private XLAToVoucherRowConvertor() {
    }

    private static int[] buildGlVoucherMapping() {
        GlVoucherEnum[] targets = GlVoucherEnum.values();
        // The array is indexed by target column position, so each target's DB field index must be
        // below the number of enum constants.
        int[] mapping = new int[targets.length];
        for (GlVoucherEnum target : targets) {
            int srcIdx = -1;
            // Names are compared case-insensitively and the first matching source column wins: if
            // target column 3 and source column 7 share a field name, mapping[3] becomes 7.
            for (FahVoucherIfEnum src : FahVoucherIfEnum.values()) {
                if (src.getDBFieldNumber().equalsIgnoreCase(target.getDBFieldNumber())) {
                    srcIdx = src.getDBFieldIndex();
                    break;
                }
            }
            mapping[target.getDBFieldIndex()] = srcIdx;
        }
        return mapping;
    }

    private static int[] buildGlVoucherEntryMapping() {
        GlVoucherEntryEnum[] targets = GlVoucherEntryEnum.values();
        // Same scheme as the header mapping, applied to the entry columns.
        int[] mapping = new int[targets.length];
        for (GlVoucherEntryEnum target : targets) {
            int srcIdx = -1;
            for (FahVoucherEntryIfEnum src : FahVoucherEntryIfEnum.values()) {
                if (src.getDBFieldNumber().equalsIgnoreCase(target.getDBFieldNumber())) {
                    srcIdx = src.getDBFieldIndex();
                    break;
                }
            }
            mapping[target.getDBFieldIndex()] = srcIdx;
        }
        return mapping;
    }

    /**
     * 凭证接口头(t_fah_voucher_if 的列顺序) -> 总账凭证头(GlVoucherEnum 的列顺序)
     *
     * @param glColumnCnt 总账凭证头的列数
     */
    public static Object[] convertVchIfToGLVoucher(Object[] vchIfRow, int glColumnCnt) {
        // Arrays.copyOf pads the default row with nulls or truncates it to glColumnCnt, so the
        // caller sets the row width; unmapped columns keep their defaults.
        Object[] glRow = Arrays.copyOf(GlVoucherEnum.createNewRowWithDefaultValue(), glColumnCnt);
        // Columns beyond the mapping's length keep their defaults, and a source index past the end
        // of a short input row is skipped instead of throwing.
        for (int i = 0; i < glColumnCnt && i < GL_VCH_FROM_VCH_IF.length; i++) {
            int srcIdx = GL_VCH_FROM_VCH_IF[i];
            if (srcIdx >= 0 && srcIdx < vchIfRow.length) {
                glRow[i] = vchIfRow[srcIdx];
            }
        }
        return glRow;
    }

    /**
     * 凭证接口分录(t_fah_voucherentry_if 的列顺序) -> 总账凭证分录(GlVoucherEntryEnum 的列顺序)
     *
     * @param glColumnCnt 总账凭证分录的列数
     */
    public static Object[] convertVchEntryIfToGLVoucherLine(Object[] vchEntryIfRow, int glColumnCnt) {
        // Same copy rules as the header conversion, using the entry mapping and the entry
        // defaults.
        Object[] glRow = Arrays.copyOf(GlVoucherEntryEnum.createNewRowWithDefaultValue(), glColumnCnt);
        for (int i = 0; i < glColumnCnt && i < GL_VCH_ENTRY_FROM_VCH_ENTRY_IF.length; i++) {
            int srcIdx = GL_VCH_ENTRY_FROM_VCH_ENTRY_IF[i];
            if (srcIdx >= 0 && srcIdx < vchEntryIfRow.length) {
                glRow[i] = vchEntryIfRow[srcIdx];
            }
        }
        return glRow;
    }

    /**
     * 子分类账分录行(QueryNeedMergeXLALinesFieldEnum 的列顺序) -> 凭证接口分录行(FahVoucherEntryIfEnum 的列顺序).
     * 排序键1、2取 sortKeyIndex 指定的来源列的文本; needReCalcDCAmt 为真时把贷方金额并入借方
     * (借方 = 借方 - 贷方, 方向为借), 以便借贷方合并后再按正负重算方向.
     *
     * @param outputRow 输出行模板(会被直接写入并返回)
     */
    public static Object[] convertXLALineToVchLineRow(Object[] srcRow, Object[] outputRow, int[] sortKeyIndex,
                                                      boolean needReCalcDCAmt) {
        // Ids pass through the local getLong, so a null, blank or non-numeric id becomes 0 rather
        // than null.
        outputRow[FahVoucherEntryIfEnum.EntryId.getDBFieldIndex()] = getLong(srcRow, QueryNeedMergeXLALinesFieldEnum.Entryid);
        outputRow[FahVoucherEntryIfEnum.Id.getDBFieldIndex()] = getLong(srcRow, QueryNeedMergeXLALinesFieldEnum.Id);
        outputRow[FahVoucherEntryIfEnum.AccountId.getDBFieldIndex()] = getLong(srcRow, QueryNeedMergeXLALinesFieldEnum.Accountid);
        outputRow[FahVoucherEntryIfEnum.CurrencyId.getDBFieldIndex()] = getLong(srcRow, QueryNeedMergeXLALinesFieldEnum.Currencyid);
        outputRow[FahVoucherEntryIfEnum.LocalExchangeRate.getDBFieldIndex()] = getAmount(srcRow, QueryNeedMergeXLALinesFieldEnum.Local_exchangerate);
        outputRow[FahVoucherEntryIfEnum.MeasureunitId.getDBFieldIndex()] = getLong(srcRow, QueryNeedMergeXLALinesFieldEnum.Measureunitid);
        outputRow[FahVoucherEntryIfEnum.AssgrpId.getDBFieldIndex()] = getLong(srcRow, QueryNeedMergeXLALinesFieldEnum.Assgrpid);
        outputRow[FahVoucherEntryIfEnum.Quantity.getDBFieldIndex()] = getAmount(srcRow, QueryNeedMergeXLALinesFieldEnum.Quantity);
        outputRow[FahVoucherEntryIfEnum.Price.getDBFieldIndex()] = getAmount(srcRow, QueryNeedMergeXLALinesFieldEnum.Price);
        // Seq uses the plain getInteger, so a blank value stays null and a fractional or
        // out-of-range value throws.
        outputRow[FahVoucherEntryIfEnum.Seq.getDBFieldIndex()] = ObjectConverterFactory.getInteger(srcRow[QueryNeedMergeXLALinesFieldEnum.Seq.getPos()]);
        // Description, dates, business number and extension fields are copied as they are, without
        // conversion.
        outputRow[FahVoucherEntryIfEnum.Description.getDBFieldIndex()] = srcRow[QueryNeedMergeXLALinesFieldEnum.Description.getPos()];
        outputRow[FahVoucherEntryIfEnum.MaincfItemId.getDBFieldIndex()] = getLong(srcRow, QueryNeedMergeXLALinesFieldEnum.Maincf_itemid);
        outputRow[FahVoucherEntryIfEnum.MaincfAssgrpId.getDBFieldIndex()] = getLong(srcRow, QueryNeedMergeXLALinesFieldEnum.Maincf_assgrpid);
        outputRow[FahVoucherEntryIfEnum.SuppcfItemId.getDBFieldIndex()] = getLong(srcRow, QueryNeedMergeXLALinesFieldEnum.Supcf_itemid);
        outputRow[FahVoucherEntryIfEnum.SuppcfAmount.getDBFieldIndex()] = getAmount(srcRow, QueryNeedMergeXLALinesFieldEnum.Supcf_amount);
        outputRow[FahVoucherEntryIfEnum.MaincfAmount.getDBFieldIndex()] = getAmount(srcRow, QueryNeedMergeXLALinesFieldEnum.Maincf_amount);
        outputRow[FahVoucherEntryIfEnum.ExpireDate.getDBFieldIndex()] = srcRow[QueryNeedMergeXLALinesFieldEnum.Expire_date.getPos()];
        outputRow[FahVoucherEntryIfEnum.BusinessNum.getDBFieldIndex()] = srcRow[QueryNeedMergeXLALinesFieldEnum.Businessnum.getPos()];
        outputRow[FahVoucherEntryIfEnum.OrgId.getDBFieldIndex()] = getLong(srcRow, QueryNeedMergeXLALinesFieldEnum.Orgid);
        outputRow[FahVoucherEntryIfEnum.PeriodId.getDBFieldIndex()] = getLong(srcRow, QueryNeedMergeXLALinesFieldEnum.Periodid);
        outputRow[FahVoucherEntryIfEnum.LineTypeId.getDBFieldIndex()] = getLong(srcRow, QueryNeedMergeXLALinesFieldEnum.Linetypeid);
        // The merge flag becomes the text "1" or "0" through toFlag.
        outputRow[FahVoucherEntryIfEnum.IsMerge.getDBFieldIndex()] = toFlag(srcRow[QueryNeedMergeXLALinesFieldEnum.Needmerge.getPos()]);
        outputRow[FahVoucherEntryIfEnum.ComAssist1ID.getDBFieldIndex()] = getLong(srcRow, QueryNeedMergeXLALinesFieldEnum.Comassist1id);
        outputRow[FahVoucherEntryIfEnum.ComAssist2ID.getDBFieldIndex()] = getLong(srcRow, QueryNeedMergeXLALinesFieldEnum.Comassist2id);
        outputRow[FahVoucherEntryIfEnum.ExtFields.getDBFieldIndex()] = srcRow[QueryNeedMergeXLALinesFieldEnum.Extfields.getPos()];
        outputRow[FahVoucherEntryIfEnum.EBizDate.getDBFieldIndex()] = srcRow[QueryNeedMergeXLALinesFieldEnum.EBizDate.getPos()];

        // Amounts default to zero, so the netting below never meets null.
        BigDecimal oriDebit = getAmount(srcRow, QueryNeedMergeXLALinesFieldEnum.Ori_debit);
        BigDecimal oriCredit = getAmount(srcRow, QueryNeedMergeXLALinesFieldEnum.Ori_credit);
        BigDecimal localDebit = getAmount(srcRow, QueryNeedMergeXLALinesFieldEnum.Local_debit);
        BigDecimal localCredit = getAmount(srcRow, QueryNeedMergeXLALinesFieldEnum.Local_credit);
        Object entryDC = srcRow[QueryNeedMergeXLALinesFieldEnum.Entrydc.getPos()];
        // Netting example: original debit 0 and credit 100 become debit -100 and credit 0, with
        // direction debit; the sign of the debit amount now carries the direction.
        if (needReCalcDCAmt) {
            oriDebit = oriDebit.subtract(oriCredit);
            oriCredit = BigDecimal.ZERO;
            localDebit = localDebit.subtract(localCredit);
            localCredit = BigDecimal.ZERO;
            entryDC = DebitCreditEnum.DEBIT.getValue();
        }
        outputRow[FahVoucherEntryIfEnum.OriginalDebit.getDBFieldIndex()] = oriDebit;
        outputRow[FahVoucherEntryIfEnum.OriginalCredit.getDBFieldIndex()] = oriCredit;
        outputRow[FahVoucherEntryIfEnum.LocalDebit.getDBFieldIndex()] = localDebit;
        outputRow[FahVoucherEntryIfEnum.LocalCredit.getDBFieldIndex()] = localCredit;
        // The direction is stored as trimmed text; a null direction stays null.
        outputRow[FahVoucherEntryIfEnum.EntryDC.getDBFieldIndex()] = entryDC == null ? null : entryDC.toString().trim();

        // Sort keys are written only for the indexes given; with a single index, SortKey2 keeps
        // whatever the output row template held.
        if (sortKeyIndex != null && sortKeyIndex.length > 0) {
            outputRow[FahVoucherEntryIfEnum.SortKey1.getDBFieldIndex()] = toSortKey(srcRow, sortKeyIndex[0]);
            if (sortKeyIndex.length > 1) {
                outputRow[FahVoucherEntryIfEnum.SortKey2.getDBFieldIndex()] = toSortKey(srcRow, sortKeyIndex[1]);
            }
        }
        return outputRow;
    }

    private static Long getLong(Object[] srcRow, QueryNeedMergeXLALinesFieldEnum field) {
        // A missing value and an unconvertible one both give 0L, because the overload with a
        // default catches conversion errors.
        return ObjectConverterFactory.getLong(srcRow[field.getPos()], 0L);
    }

    private static BigDecimal getAmount(Object[] srcRow, QueryNeedMergeXLALinesFieldEnum field) {
        // Amounts, quantities, prices and rates all get the same zero default.
        return ObjectConverterFactory.getBigDecimal(srcRow[field.getPos()], BigDecimal.ZERO);
    }

    /**
     * 是否标记: 布尔真、"1"、"true" 为 "1", 其他为 "0"
     */
    private static String toFlag(Object value) {
        // Only Boolean true, "1" and a case-insensitive "true" give "1"; texts such as "yes" or
        // "y", which getBoolean accepts, give "0" here, and an Integer 1 gives "1" through its
        // text.
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value == null) {
            return "0";
        }
        String text = value.toString().trim();
        return ("1".equals(text) || "true".equalsIgnoreCase(text)) ? "1" : "0";
    }

    /**
     * 排序键文本, 数值左补零到固定长度以便按文本排序与按数值排序一致; 借贷方向借方("1")在贷方("-1")之前
     */
    private static String toSortKey(Object[] srcRow, int idx) {
        // A single space stands for a missing key, which includes an index outside the row.
        if (idx < 0 || idx >= srcRow.length || srcRow[idx] == null) {
            return " ";
        }
        Object value = srcRow[idx];
        // The direction column is keyed "2" for credit and "1" for anything else, so any
        // non-credit value sorts with the debits.
        if (idx == QueryNeedMergeXLALinesFieldEnum.Entrydc.getPos()) {
            return DebitCreditEnum.CREDIT.getValue().equals(value.toString().trim()) ? "2" : "1";
        }
        if (value instanceof Number) {
            String text = value.toString();
            // Left-padding with zeros to 20 characters makes text order follow numeric order for
            // non-negative integers: 123 becomes seventeen zeros followed by 123. Text of 20 or
            // more characters is left as it is.
            return text.length() >= 20 ? text : String.format("%20s", text).replace(' ', '0');
        }
        // All other values sort by their trimmed text.
        return value.toString().trim();
    }
}
