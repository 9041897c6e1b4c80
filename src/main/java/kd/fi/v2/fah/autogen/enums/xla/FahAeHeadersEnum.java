/*
 * Describes as enum constants the columns of t_fah_ae_headers, the subledger accounting entry
 * headers. Each constant holds its column name, zero-based position, value type, length text,
 * default and nullable flag. Constants are found by column name or position (declaration order
 * must match), and createNewRowWithDefaultValue builds a row of defaults.
 */
package kd.fi.v2.fah.autogen.enums.xla;

import java.math.BigDecimal;
import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

/**
 * t_fah_ae_headers 核算分录头表字段
 */
public enum FahAeHeadersEnum implements IFahDBFieldEnum {

    /**
     * Id is the only BaseProp column here with null default text. getFieldDefaultValue returns
     * null for it, and the default row leaves slot 0 null.
     */
    Id("fid", 0, DataValueTypeEnum.BaseProp, null, null, Boolean.FALSE),
    BookTypeId("fbooktypeid", 1, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    BookId("fbookid", 2, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    OrgId("forgid", 3, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    PeriodId("fperiodid", 4, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    TypeId("ftypeid", 5, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    Description("fdescription", 6, DataValueTypeEnum.String, "255", " ", Boolean.FALSE),
    /**
     * BizDate, BookedDate and CreateTime are the only nullable columns. Their default text is
     * empty, and the default row leaves them null.
     */
    BizDate("fbizdate", 7, DataValueTypeEnum.Date, null, "", Boolean.TRUE),
    BookedDate("fbookeddate", 8, DataValueTypeEnum.Date, null, "", Boolean.TRUE),
    /**
     * Src_SysType and Src_SysId are both BaseProp columns, so they have no length text and default
     * text "0".
     */
    Src_SysType("fsrc_systype", 9, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    Src_SysId("fsrc_sysid", 10, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    Src_BillType("fsrc_billtype", 11, DataValueTypeEnum.String, "36", " ", Boolean.FALSE),
    Src_BillId("fsrc_billid", 12, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    Src_BillNo("fsrc_billno", 13, DataValueTypeEnum.String, "80", " ", Boolean.FALSE),
    Attachments("fattachments", 14, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
    /**
     * Loc_DebitAmt and Loc_CreditAmt are Amount columns. Their default text "0.0" appears in the
     * row as BigDecimal.valueOf(0.0).
     */
    Loc_DebitAmt("floc_debitamt", 15, DataValueTypeEnum.Amount, null, "0.0", Boolean.FALSE),
    Loc_CreditAmt("floc_creditamt", 16, DataValueTypeEnum.Amount, null, "0.0", Boolean.FALSE),
    Loc_CurrencyId("floc_currencyid", 17, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    SrcEventId("fsrceventid", 18, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    AcctRuleId("facctruleid", 19, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    /**
     * AcctRuleVersion and AcctPurposeVersion are Int32, while the matching AcctRuleId and
     * AcctPurposeId are BaseProp.
     */
    AcctRuleVersion("facctruleversion", 20, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
    AcctPurposeId("facctpurposeid", 21, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    AcctPurposeVersion("facctpurposeversion", 22, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
    CreatorId("fcreatorid", 23, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    CreateTime("fcreatetime", 24, DataValueTypeEnum.Date, null, "", Boolean.TRUE),
    RequestId("frequestid", 25, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    /**
     * MergeGrpKey is a string column with length text "255" and a single-space default.
     */
    MergeGrpKey("fmergegrpkey", 26, DataValueTypeEnum.String, "255", " ", Boolean.FALSE),
    RelateId("frelateid", 27, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    ReverseStatus("freversestatus", 28, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    MergeRuleId("fmergeruleid", 29, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    Number("fnumber", 30, DataValueTypeEnum.String, "80", " ", Boolean.FALSE),
    ExtFields("fextfields", 31, DataValueTypeEnum.String, "2000", " ", Boolean.FALSE),
    /**
     * Status defaults to "4". VoucherStatus, the last column at index 33, defaults to "0".
     */
    Status("fstatus", 32, DataValueTypeEnum.String, "1", "4", Boolean.FALSE),
    VoucherStatus("fvoucherstatus", 33, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    ;

    final String dbfieldNumber;
    final int dbfieldIndex;
    final DataValueTypeEnum fieldDataValueType;
    final String fieldLengthStr;//如果是基础值，此项为空
    /**
     * Keeps the default as the String passed to the constructor, or null for Id. It is never
     * converted to the column's value type.
     */
    final Object fieldDefaultValue;
    final Boolean isNullable;//是否允许为空值

    /**
     * The assignments run in a different order from the parameters, but each of the six fields is
     * set exactly once.
     */
    FahAeHeadersEnum(String dbfieldNumber, int dbfieldIndex, DataValueTypeEnum fieldDataValueType, String fieldLengthStr, String fieldDefaultValue, Boolean isNullable) {
        this.dbfieldNumber = dbfieldNumber;
        this.dbfieldIndex = dbfieldIndex;
        this.fieldLengthStr = fieldLengthStr;
        this.fieldDefaultValue = fieldDefaultValue;
        this.isNullable = isNullable;
        this.fieldDataValueType = fieldDataValueType;
    }

    /**
     * Printing a constant gives its column name, so Src_BillNo prints as fsrc_billno.
     */
    @Override
    public String toString() {
        return dbfieldNumber;
    }

    public String getDBFieldNumber() {
        return dbfieldNumber;
    }

    /**
     * Src_BillId, at index 12, gives 13 here, while getWriteIndex returns 12.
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

    /**
     * Returns the raw default text, for example "0.0" for Loc_DebitAmt, "" for BizDate and null
     * for Id.
     */
    public Object getFieldDefaultValue() {
        return this.fieldDefaultValue;
    }

    public Boolean isNullable() {
        return this.isNullable;
    }

    public static FahAeHeadersEnum getByDbFieldNumber(String dbFieldNumber) {
        if (dbFieldNumber == null) {
            return null;
        }
        // Case folding with Locale.ROOT lets "FSRC_BILLNO" match. Every case label must equal the
        // dbfieldNumber declared in its constant.
        switch (dbFieldNumber.toLowerCase(Locale.ROOT)) {
            case "fid": return FahAeHeadersEnum.Id;
            case "fbooktypeid": return FahAeHeadersEnum.BookTypeId;
            case "fbookid": return FahAeHeadersEnum.BookId;
            case "forgid": return FahAeHeadersEnum.OrgId;
            case "fperiodid": return FahAeHeadersEnum.PeriodId;
            case "ftypeid": return FahAeHeadersEnum.TypeId;
            case "fdescription": return FahAeHeadersEnum.Description;
            case "fbizdate": return FahAeHeadersEnum.BizDate;
            case "fbookeddate": return FahAeHeadersEnum.BookedDate;
            case "fsrc_systype": return FahAeHeadersEnum.Src_SysType;
            case "fsrc_sysid": return FahAeHeadersEnum.Src_SysId;
            case "fsrc_billtype": return FahAeHeadersEnum.Src_BillType;
            case "fsrc_billid": return FahAeHeadersEnum.Src_BillId;
            case "fsrc_billno": return FahAeHeadersEnum.Src_BillNo;
            case "fattachments": return FahAeHeadersEnum.Attachments;
            case "floc_debitamt": return FahAeHeadersEnum.Loc_DebitAmt;
            case "floc_creditamt": return FahAeHeadersEnum.Loc_CreditAmt;
            case "floc_currencyid": return FahAeHeadersEnum.Loc_CurrencyId;
            case "fsrceventid": return FahAeHeadersEnum.SrcEventId;
            case "facctruleid": return FahAeHeadersEnum.AcctRuleId;
            case "facctruleversion": return FahAeHeadersEnum.AcctRuleVersion;
            case "facctpurposeid": return FahAeHeadersEnum.AcctPurposeId;
            case "facctpurposeversion": return FahAeHeadersEnum.AcctPurposeVersion;
            case "fcreatorid": return FahAeHeadersEnum.CreatorId;
            case "fcreatetime": return FahAeHeadersEnum.CreateTime;
            case "frequestid": return FahAeHeadersEnum.RequestId;
            case "fmergegrpkey": return FahAeHeadersEnum.MergeGrpKey;
            case "frelateid": return FahAeHeadersEnum.RelateId;
            case "freversestatus": return FahAeHeadersEnum.ReverseStatus;
            case "fmergeruleid": return FahAeHeadersEnum.MergeRuleId;
            case "fnumber": return FahAeHeadersEnum.Number;
            case "fextfields": return FahAeHeadersEnum.ExtFields;
            case "fstatus": return FahAeHeadersEnum.Status;
            case "fvoucherstatus": return FahAeHeadersEnum.VoucherStatus;
            // Unrecognised names return null, including line-table column names such as fentryid
            // that are not columns here.
            default: return null;
        }
    }

    public static FahAeHeadersEnum getByDbFieldNumber(Integer dbFieldIndex) {
        if (dbFieldIndex == null) {
            return null;
        }
        // The valid range is 0 to 33: 17 gives Loc_CurrencyId, and 34 gives null.
        return (dbFieldIndex < 0 || dbFieldIndex >= values().length) ? null : values()[dbFieldIndex];
    }

    /**
     * 创建一个带默认值的新行
     */
    public static Object[] createNewRowWithDefaultValue() {
        // The size 34 equals the constant count, and every slot from 0 to 33 is assigned below.
        Object[] row = new Object[34];

        // Slot 0 stays null, matching Id's null default text.
        row[FahAeHeadersEnum.Id.getDbfieldIndex()] = null;
        row[FahAeHeadersEnum.BookTypeId.getDbfieldIndex()] = 0;
        row[FahAeHeadersEnum.BookId.getDbfieldIndex()] = 0;
        row[FahAeHeadersEnum.OrgId.getDbfieldIndex()] = 0;
        row[FahAeHeadersEnum.PeriodId.getDbfieldIndex()] = 0;
        row[FahAeHeadersEnum.TypeId.getDbfieldIndex()] = 0;
        row[FahAeHeadersEnum.Description.getDbfieldIndex()] = " ";
        row[FahAeHeadersEnum.BizDate.getDbfieldIndex()] = null;
        row[FahAeHeadersEnum.BookedDate.getDbfieldIndex()] = null;
        row[FahAeHeadersEnum.Src_SysType.getDbfieldIndex()] = 0;
        row[FahAeHeadersEnum.Src_SysId.getDbfieldIndex()] = 0;
        row[FahAeHeadersEnum.Src_BillType.getDbfieldIndex()] = " ";
        row[FahAeHeadersEnum.Src_BillId.getDbfieldIndex()] = 0;
        row[FahAeHeadersEnum.Src_BillNo.getDbfieldIndex()] = " ";
        row[FahAeHeadersEnum.Attachments.getDbfieldIndex()] = 0;
        // BigDecimal.valueOf(0.0) goes through Double.toString, giving 0.0 with scale 1. It equals
        // BigDecimal.ZERO by compareTo but not by equals.
        row[FahAeHeadersEnum.Loc_DebitAmt.getDbfieldIndex()] = BigDecimal.valueOf(0.0);
        row[FahAeHeadersEnum.Loc_CreditAmt.getDbfieldIndex()] = BigDecimal.valueOf(0.0);
        row[FahAeHeadersEnum.Loc_CurrencyId.getDbfieldIndex()] = 0;
        row[FahAeHeadersEnum.SrcEventId.getDbfieldIndex()] = 0;
        row[FahAeHeadersEnum.AcctRuleId.getDbfieldIndex()] = 0;
        row[FahAeHeadersEnum.AcctRuleVersion.getDbfieldIndex()] = 0;
        row[FahAeHeadersEnum.AcctPurposeId.getDbfieldIndex()] = 0;
        row[FahAeHeadersEnum.AcctPurposeVersion.getDbfieldIndex()] = 0;
        row[FahAeHeadersEnum.CreatorId.getDbfieldIndex()] = 0;
        // CreateTime stays null like the two business dates, which matches its nullable flag.
        row[FahAeHeadersEnum.CreateTime.getDbfieldIndex()] = null;
        row[FahAeHeadersEnum.RequestId.getDbfieldIndex()] = 0;
        row[FahAeHeadersEnum.MergeGrpKey.getDbfieldIndex()] = " ";
        row[FahAeHeadersEnum.RelateId.getDbfieldIndex()] = 0;
        row[FahAeHeadersEnum.ReverseStatus.getDbfieldIndex()] = "0";
        row[FahAeHeadersEnum.MergeRuleId.getDbfieldIndex()] = 0;
        row[FahAeHeadersEnum.Number.getDbfieldIndex()] = " ";
        row[FahAeHeadersEnum.ExtFields.getDbfieldIndex()] = " ";
        // "4" and "0" repeat the default text of Status and VoucherStatus; change them together if
        // a default changes.
        row[FahAeHeadersEnum.Status.getDbfieldIndex()] = "4";
        row[FahAeHeadersEnum.VoucherStatus.getDbfieldIndex()] = "0";

        return row;
    }
}
