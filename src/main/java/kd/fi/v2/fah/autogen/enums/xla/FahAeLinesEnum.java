/*
 * Describes as enum constants the columns of t_fah_ae_lines, the subledger accounting entry lines.
 * Each constant holds its column name, zero-based position, value type, length text, default and
 * nullable flag. Constants are found by column name or position (declaration order must match),
 * and createNewRowWithDefaultValue builds a row of defaults.
 */
package kd.fi.v2.fah.autogen.enums.xla;

import java.math.BigDecimal;
import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

/**
 * 子分类账分录行
 */
public enum FahAeLinesEnum implements IFahDBFieldEnum {

    /**
     * EntryId comes first, at index 0, with null default text, and Id comes second at index 1. The
     * default row leaves slot 0 null.
     */
    EntryId("fentryid", 0, DataValueTypeEnum.BaseProp, null, null, Boolean.FALSE),
    Id("fid", 1, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    /**
     * Seq is Int32, so the default row gives it Integer 0 rather than the Long used for ids.
     */
    Seq("fseq", 2, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
    AccountId("faccountid", 3, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    CurrencyId("fcurrencyid", 4, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    MeasureUnitId("fmeasureunitid", 5, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    AssGrpId("fassgrpid", 6, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    /**
     * The original and local debit and credit, the exchange rate, quantity, price and both
     * cash-flow amounts are Amount columns. Each has default text "0.0" and is written as
     * BigDecimal.ZERO.
     */
    Ori_Debit("fori_debit", 7, DataValueTypeEnum.Amount, null, "0.0", Boolean.FALSE),
    Ori_Credit("fori_credit", 8, DataValueTypeEnum.Amount, null, "0.0", Boolean.FALSE),
    Local_Debit("flocal_debit", 9, DataValueTypeEnum.Amount, null, "0.0", Boolean.FALSE),
    Local_Credit("flocal_credit", 10, DataValueTypeEnum.Amount, null, "0.0", Boolean.FALSE),
    Local_ExchangeRate("flocal_exchangerate", 11, DataValueTypeEnum.Amount, null, "0.0", Boolean.FALSE),
    Quantity("fquantity", 12, DataValueTypeEnum.Amount, null, "0.0", Boolean.FALSE),
    Price("fprice", 13, DataValueTypeEnum.Amount, null, "0.0", Boolean.FALSE),
    Description("fdescription", 14, DataValueTypeEnum.String, "255", " ", Boolean.FALSE),
    MainCF_ItemId("fmaincf_itemid", 15, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    MainCF_Amount("fmaincf_amount", 16, DataValueTypeEnum.Amount, null, "0.0", Boolean.FALSE),
    SupCF_ItemId("fsupcf_itemid", 17, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    SupCF_Amount("fsupcf_amount", 18, DataValueTypeEnum.Amount, null, "0.0", Boolean.FALSE),
    /**
     * Expire_Date and EBizDate are the only nullable columns here. Both have empty default text
     * and stay null in the default row.
     */
    Expire_Date("fexpire_date", 19, DataValueTypeEnum.Date, null, "", Boolean.TRUE),
    BusinessNum("fbusinessnum", 20, DataValueTypeEnum.String, "80", " ", Boolean.FALSE),
    Src_EventLineId("fsrc_eventlineid", 21, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    SourceEntry("fsourceentry", 22, DataValueTypeEnum.String, "36", " ", Boolean.FALSE),
    Src_BillentryId("fsrc_billentryid", 23, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    MainCF_AssGrpId("fmaincf_assgrpid", 24, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    LineTypeId("flinetypeid", 25, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    /**
     * Entrydc has length text "2" yet a one-character default of "1".
     */
    Entrydc("fentrydc", 26, DataValueTypeEnum.String, "2", "1", Boolean.FALSE),
    /**
     * NeedMerge, AmountReverse and AutoSetCashFlow are one-character flags with default text "0".
     */
    NeedMerge("fneedmerge", 27, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    DimGrpValId("fdimgrpvalid", 28, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    AmountReverse("famountreverse", 29, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    ComAssist1ID("fcomassist1id", 30, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    ComAssist2ID("fcomassist2id", 31, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    /**
     * ExtFields has length text "2000", the longest string column in this table.
     */
    ExtFields("fextfields", 32, DataValueTypeEnum.String, "2000", " ", Boolean.FALSE),
    AutoSetCashFlow("fautosetcashflow", 33, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    RequestId("frequestid", 34, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    EBizDate("febizdate", 35, DataValueTypeEnum.Date, null, "", Boolean.TRUE),
    ;

    final String dbfieldNumber;
    final int dbfieldIndex;
    final DataValueTypeEnum fieldDataValueType;
    /**
     * Length text for String columns, for example "255" for Description. It is null for BaseProp,
     * Int32, Amount and Date columns.
     */
    final String fieldLengthStr;
    /**
     * The default as text: "0", "0.0", " " or "" depending on the column, and null only for
     * EntryId.
     */
    final Object fieldDefaultValue;
    /**
     * TRUE only for Expire_Date and EBizDate; every other column carries FALSE.
     */
    final Boolean isNullable;

    FahAeLinesEnum(String dbfieldNumber, int dbfieldIndex, DataValueTypeEnum fieldDataValueType, String fieldLengthStr, String fieldDefaultValue, Boolean isNullable) {
        this.dbfieldNumber = dbfieldNumber;
        this.dbfieldIndex = dbfieldIndex;
        this.fieldLengthStr = fieldLengthStr;
        this.fieldDefaultValue = fieldDefaultValue;
        this.isNullable = isNullable;
        this.fieldDataValueType = fieldDataValueType;
    }

    /**
     * Printing a constant gives its column name, so Local_ExchangeRate prints as
     * flocal_exchangerate.
     */
    @Override
    public String toString() {
        return dbfieldNumber;
    }

    public String getDBFieldNumber() {
        return dbfieldNumber;
    }

    /**
     * EBizDate, at index 35, gives 36 here, while getWriteIndex returns 35.
     */
    public int getReadIndex() {
        return dbfieldIndex + 1;
    }

    public int getWriteIndex() {
        return dbfieldIndex;
    }

    @Override
    public int getDBFieldIndex() {
        return dbfieldIndex;
    }

    @Override
    public String getItemKey() {
        return dbfieldNumber;
    }

    @Override
    public DataValueTypeEnum getFieldDataValueType() {
        return fieldDataValueType;
    }

    public String getDbfieldNumber() {
        return this.dbfieldNumber;
    }

    @Override
    public int getDbfieldIndex() {
        return this.dbfieldIndex;
    }

    public String getFieldLengthStr() {
        return this.fieldLengthStr;
    }

    public Object getFieldDefaultValue() {
        return this.fieldDefaultValue;
    }

    public Boolean isNullable() {
        return this.isNullable;
    }

    public static FahAeLinesEnum getByDbFieldNumber(String dbFieldNumber) {
        if (dbFieldNumber == null) {
            return null;
        }
        // Lower-casing with Locale.ROOT keeps "FENTRYID" matching fentryid under any default
        // locale.
        switch (dbFieldNumber.toLowerCase(Locale.ROOT)) {
            case "fentryid": return FahAeLinesEnum.EntryId;
            case "fid": return FahAeLinesEnum.Id;
            case "fseq": return FahAeLinesEnum.Seq;
            case "faccountid": return FahAeLinesEnum.AccountId;
            case "fcurrencyid": return FahAeLinesEnum.CurrencyId;
            case "fmeasureunitid": return FahAeLinesEnum.MeasureUnitId;
            case "fassgrpid": return FahAeLinesEnum.AssGrpId;
            case "fori_debit": return FahAeLinesEnum.Ori_Debit;
            case "fori_credit": return FahAeLinesEnum.Ori_Credit;
            case "flocal_debit": return FahAeLinesEnum.Local_Debit;
            case "flocal_credit": return FahAeLinesEnum.Local_Credit;
            case "flocal_exchangerate": return FahAeLinesEnum.Local_ExchangeRate;
            case "fquantity": return FahAeLinesEnum.Quantity;
            case "fprice": return FahAeLinesEnum.Price;
            case "fdescription": return FahAeLinesEnum.Description;
            case "fmaincf_itemid": return FahAeLinesEnum.MainCF_ItemId;
            case "fmaincf_amount": return FahAeLinesEnum.MainCF_Amount;
            case "fsupcf_itemid": return FahAeLinesEnum.SupCF_ItemId;
            case "fsupcf_amount": return FahAeLinesEnum.SupCF_Amount;
            case "fexpire_date": return FahAeLinesEnum.Expire_Date;
            case "fbusinessnum": return FahAeLinesEnum.BusinessNum;
            case "fsrc_eventlineid": return FahAeLinesEnum.Src_EventLineId;
            case "fsourceentry": return FahAeLinesEnum.SourceEntry;
            case "fsrc_billentryid": return FahAeLinesEnum.Src_BillentryId;
            case "fmaincf_assgrpid": return FahAeLinesEnum.MainCF_AssGrpId;
            case "flinetypeid": return FahAeLinesEnum.LineTypeId;
            case "fentrydc": return FahAeLinesEnum.Entrydc;
            case "fneedmerge": return FahAeLinesEnum.NeedMerge;
            case "fdimgrpvalid": return FahAeLinesEnum.DimGrpValId;
            case "famountreverse": return FahAeLinesEnum.AmountReverse;
            case "fcomassist1id": return FahAeLinesEnum.ComAssist1ID;
            case "fcomassist2id": return FahAeLinesEnum.ComAssist2ID;
            case "fextfields": return FahAeLinesEnum.ExtFields;
            case "fautosetcashflow": return FahAeLinesEnum.AutoSetCashFlow;
            case "frequestid": return FahAeLinesEnum.RequestId;
            case "febizdate": return FahAeLinesEnum.EBizDate;
            // Names not in this table return null. "fid" resolves to Id, the second column, not to
            // EntryId.
            default: return null;
        }
    }

    public static FahAeLinesEnum getByDbFieldNumber(Integer dbFieldIndex) {
        if (dbFieldIndex == null) {
            return null;
        }
        // 0 gives EntryId and 1 gives Id; 36 or more, or any negative number, gives null.
        return (dbFieldIndex < 0 || dbFieldIndex >= values().length) ? null : values()[dbFieldIndex];
    }

    /**
     * 创建一个带默认值的新行
     */
    public static Object[] createNewRowWithDefaultValue() {
        // There are 36 slots, one per constant from EntryId to EBizDate. The count must change
        // whenever a column is added.
        Object[] row = new Object[36];

        // EntryId stays null, matching its null default text.
        row[FahAeLinesEnum.EntryId.getDbfieldIndex()] = null;
        row[FahAeLinesEnum.Id.getDbfieldIndex()] = 0L;
        row[FahAeLinesEnum.Seq.getDbfieldIndex()] = 0;
        row[FahAeLinesEnum.AccountId.getDbfieldIndex()] = 0L;
        row[FahAeLinesEnum.CurrencyId.getDbfieldIndex()] = 0L;
        row[FahAeLinesEnum.MeasureUnitId.getDbfieldIndex()] = 0L;
        row[FahAeLinesEnum.AssGrpId.getDbfieldIndex()] = 0L;
        row[FahAeLinesEnum.Ori_Debit.getDbfieldIndex()] = BigDecimal.ZERO;
        row[FahAeLinesEnum.Ori_Credit.getDbfieldIndex()] = BigDecimal.ZERO;
        row[FahAeLinesEnum.Local_Debit.getDbfieldIndex()] = BigDecimal.ZERO;
        row[FahAeLinesEnum.Local_Credit.getDbfieldIndex()] = BigDecimal.ZERO;
        // The exchange rate shares the amounts' zero default, so a product with it stays zero
        // until a rate is set.
        row[FahAeLinesEnum.Local_ExchangeRate.getDbfieldIndex()] = BigDecimal.ZERO;
        row[FahAeLinesEnum.Quantity.getDbfieldIndex()] = BigDecimal.ZERO;
        row[FahAeLinesEnum.Price.getDbfieldIndex()] = BigDecimal.ZERO;
        row[FahAeLinesEnum.Description.getDbfieldIndex()] = " ";
        row[FahAeLinesEnum.MainCF_ItemId.getDbfieldIndex()] = 0L;
        row[FahAeLinesEnum.MainCF_Amount.getDbfieldIndex()] = BigDecimal.ZERO;
        row[FahAeLinesEnum.SupCF_ItemId.getDbfieldIndex()] = 0L;
        row[FahAeLinesEnum.SupCF_Amount.getDbfieldIndex()] = BigDecimal.ZERO;
        row[FahAeLinesEnum.Expire_Date.getDbfieldIndex()] = null;
        row[FahAeLinesEnum.BusinessNum.getDbfieldIndex()] = " ";
        row[FahAeLinesEnum.Src_EventLineId.getDbfieldIndex()] = 0L;
        row[FahAeLinesEnum.SourceEntry.getDbfieldIndex()] = " ";
        row[FahAeLinesEnum.Src_BillentryId.getDbfieldIndex()] = 0L;
        row[FahAeLinesEnum.MainCF_AssGrpId.getDbfieldIndex()] = 0L;
        row[FahAeLinesEnum.LineTypeId.getDbfieldIndex()] = 0L;
        // Entrydc starts as "1", the only flag in this row with a non-zero default.
        row[FahAeLinesEnum.Entrydc.getDbfieldIndex()] = "1";
        row[FahAeLinesEnum.NeedMerge.getDbfieldIndex()] = "0";
        row[FahAeLinesEnum.DimGrpValId.getDbfieldIndex()] = 0L;
        row[FahAeLinesEnum.AmountReverse.getDbfieldIndex()] = "0";
        row[FahAeLinesEnum.ComAssist1ID.getDbfieldIndex()] = 0L;
        row[FahAeLinesEnum.ComAssist2ID.getDbfieldIndex()] = 0L;
        row[FahAeLinesEnum.ExtFields.getDbfieldIndex()] = " ";
        row[FahAeLinesEnum.AutoSetCashFlow.getDbfieldIndex()] = "0";
        row[FahAeLinesEnum.RequestId.getDbfieldIndex()] = 0L;
        // The last slot, 35, belongs to EBizDate and stays null.
        row[FahAeLinesEnum.EBizDate.getDbfieldIndex()] = null;

        return row;
    }
}
