/*
 * Describes as enum constants the columns of t_fah_voucher_if, the interface voucher headers. Each
 * constant holds its column name, zero-based position, value type, length text, default and
 * nullable flag. Constants are found by column name or position (declaration order must match),
 * and createNewRowWithDefaultValue builds a row of defaults.
 */
package kd.fi.v2.fah.autogen.enums.voucher;

import java.math.BigDecimal;
import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

/**
 * There are thirty-six constants, with indexes 0 to 35 in declaration order. The Integer lookup
 * relies on each ordinal equalling its dbfieldIndex, and the default row is sized to 36.
 */
public enum FahVoucherIfEnum implements IFahDBFieldEnum {

    /**
     * BaseProp columns such as Id, BookId and OrgId have null length text and default text "0".
     * The default row writes them as 0L.
     */
    Id("fid", 0, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    Number("fnumber", 1, DataValueTypeEnum.String, "80", " ", Boolean.FALSE),
    BookTypeId("fbooktypeid", 2, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    BookId("fbookid", 3, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    OrgId("forgid", 4, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    PeriodId("fperiodid", 5, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    TypeId("ftypeid", 6, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    /**
     * BillStatus is one character long and has default text "A", the only letter default in this
     * table.
     */
    BillStatus("fbillstatus", 7, DataValueTypeEnum.String, "1", "A", Boolean.FALSE),
    Description("fdescription", 8, DataValueTypeEnum.String, "255", " ", Boolean.FALSE),
    /**
     * BizDate, BookedDate, CreateTime and Modifytime are Date columns and the only nullable ones.
     * Their default text is the empty string, and the default row leaves them null.
     */
    BizDate("fbizdate", 9, DataValueTypeEnum.Date, null, "", Boolean.TRUE),
    BookedDate("fbookeddate", 10, DataValueTypeEnum.Date, null, "", Boolean.TRUE),
    CreatorId("fcreatorid", 11, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    CreateTime("fcreatetime", 12, DataValueTypeEnum.Date, null, "", Boolean.TRUE),
    ModifierId("fmodifierid", 13, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    Modifytime("fmodifytime", 14, DataValueTypeEnum.Date, null, "", Boolean.TRUE),
    SourceType("fsourcetype", 15, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    SourceSys("fsourcesys", 16, DataValueTypeEnum.String, "36", " ", Boolean.FALSE),
    /**
     * Attachments, SaveBatchNo and PushBatchNo are Int32 columns. They default to Integer 0 in the
     * row, unlike the Long ids.
     */
    Attachments("fattachments", 17, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
    SourceBillType("fsourcebilltype", 18, DataValueTypeEnum.String, "36", " ", Boolean.FALSE),
    SourceBillId("fsourcebillid", 19, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    Vdescription("fvdescription", 20, DataValueTypeEnum.String, "255", " ", Boolean.FALSE),
    /**
     * Amount columns keep "0.0" as default text, while the default row uses BigDecimal.ZERO, which
     * has scale 0.
     */
    DebitLocAmount("fdebitlocamount", 21, DataValueTypeEnum.Amount, null, "0.0", Boolean.FALSE),
    CreditLocAmount("fcreditlocamount", 22, DataValueTypeEnum.Amount, null, "0.0", Boolean.FALSE),
    LocCurrency("floccurrency", 23, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    RequestId("frequestid", 24, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    SaveBatchNo("fsavebatchno", 25, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
    SummaryStage("fsummarystage", 26, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    SummaryGrpType("fsummarygrptype", 27, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    /**
     * NeedToPushGL defaults to "1" and Status to "4". The other one-character columns, apart from
     * BillStatus, default to "0".
     */
    NeedToPushGL("fneedtopushgl", 28, DataValueTypeEnum.String, "1", "1", Boolean.FALSE),
    PushBatchNo("fpushbatchno", 29, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
    GrpKeyHash("fgrpkeyhash", 30, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    /**
     * ExtFields and ErrorMessage both have length text "2000", the longest string columns in this
     * table; the others are at most "255".
     */
    ExtFields("fextfields", 31, DataValueTypeEnum.String, "2000", " ", Boolean.FALSE),
    MergeRuleId("fmergeruleid", 32, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    Status("fstatus", 33, DataValueTypeEnum.String, "1", "4", Boolean.FALSE),
    IsError("fiserror", 34, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    ErrorMessage("ferrormessage", 35, DataValueTypeEnum.String, "2000", " ", Boolean.FALSE),
    ;

    final String dbfieldNumber;
    final int dbfieldIndex;
    final DataValueTypeEnum fieldDataValueType;
    final String fieldLengthStr;//如果是基础值，此项为空
    /**
     * Keeps the default as the text given to the constructor. DebitLocAmount therefore returns the
     * String "0.0" here, not a BigDecimal.
     */
    final Object fieldDefaultValue;
    final Boolean isNullable;//是否允许为空值

    FahVoucherIfEnum(String dbfieldNumber, int dbfieldIndex, DataValueTypeEnum fieldDataValueType, String fieldLengthStr, String fieldDefaultValue, Boolean isNullable) {
        this.dbfieldNumber = dbfieldNumber;
        this.dbfieldIndex = dbfieldIndex;
        this.fieldLengthStr = fieldLengthStr;
        this.fieldDefaultValue = fieldDefaultValue;
        this.isNullable = isNullable;
        this.fieldDataValueType = fieldDataValueType;
    }

    /**
     * String building with a constant produces the column name, so DebitLocAmount yields
     * fdebitlocamount.
     */
    @Override
    public String toString() {
        return dbfieldNumber;
    }

    public String getDBFieldNumber() {
        return dbfieldNumber;
    }

    /**
     * Returns a one-based position: ErrorMessage, at index 35, gives 36.
     */
    public int getReadIndex() {
        return dbfieldIndex + 1;
    }

    /**
     * Returns the zero-based position, the same value as getDbfieldIndex, so Id gives 0.
     */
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

    /**
     * The value type separates BaseProp, String, Int32, Amount and Date columns. The Java types in
     * the default row follow it: Long, String, Integer, BigDecimal and null.
     */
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

    /**
     * Never null in this table: it is TRUE for the four date columns and FALSE for all the rest.
     */
    public Boolean isNullable() {
        return this.isNullable;
    }

    public static FahVoucherIfEnum getByDbFieldNumber(String dbFieldNumber) {
        if (dbFieldNumber == null) {
            return null;
        }
        // Case-insensitive through Locale.ROOT lower-casing. Each case label must equal the
        // constant's dbfieldNumber, so renaming a column means changing both.
        switch (dbFieldNumber.toLowerCase(Locale.ROOT)) {
            case "fid": return FahVoucherIfEnum.Id;
            case "fnumber": return FahVoucherIfEnum.Number;
            case "fbooktypeid": return FahVoucherIfEnum.BookTypeId;
            case "fbookid": return FahVoucherIfEnum.BookId;
            case "forgid": return FahVoucherIfEnum.OrgId;
            case "fperiodid": return FahVoucherIfEnum.PeriodId;
            case "ftypeid": return FahVoucherIfEnum.TypeId;
            case "fbillstatus": return FahVoucherIfEnum.BillStatus;
            case "fdescription": return FahVoucherIfEnum.Description;
            case "fbizdate": return FahVoucherIfEnum.BizDate;
            case "fbookeddate": return FahVoucherIfEnum.BookedDate;
            case "fcreatorid": return FahVoucherIfEnum.CreatorId;
            case "fcreatetime": return FahVoucherIfEnum.CreateTime;
            case "fmodifierid": return FahVoucherIfEnum.ModifierId;
            case "fmodifytime": return FahVoucherIfEnum.Modifytime;
            case "fsourcetype": return FahVoucherIfEnum.SourceType;
            case "fsourcesys": return FahVoucherIfEnum.SourceSys;
            case "fattachments": return FahVoucherIfEnum.Attachments;
            case "fsourcebilltype": return FahVoucherIfEnum.SourceBillType;
            case "fsourcebillid": return FahVoucherIfEnum.SourceBillId;
            case "fvdescription": return FahVoucherIfEnum.Vdescription;
            case "fdebitlocamount": return FahVoucherIfEnum.DebitLocAmount;
            case "fcreditlocamount": return FahVoucherIfEnum.CreditLocAmount;
            case "floccurrency": return FahVoucherIfEnum.LocCurrency;
            case "frequestid": return FahVoucherIfEnum.RequestId;
            case "fsavebatchno": return FahVoucherIfEnum.SaveBatchNo;
            case "fsummarystage": return FahVoucherIfEnum.SummaryStage;
            case "fsummarygrptype": return FahVoucherIfEnum.SummaryGrpType;
            case "fneedtopushgl": return FahVoucherIfEnum.NeedToPushGL;
            case "fpushbatchno": return FahVoucherIfEnum.PushBatchNo;
            case "fgrpkeyhash": return FahVoucherIfEnum.GrpKeyHash;
            case "fextfields": return FahVoucherIfEnum.ExtFields;
            case "fmergeruleid": return FahVoucherIfEnum.MergeRuleId;
            case "fstatus": return FahVoucherIfEnum.Status;
            case "fiserror": return FahVoucherIfEnum.IsError;
            case "ferrormessage": return FahVoucherIfEnum.ErrorMessage;
            // Anything not listed returns null, including "fid " with a trailing space, because
            // the input is not trimmed.
            default: return null;
        }
    }

    public static FahVoucherIfEnum getByDbFieldNumber(Integer dbFieldIndex) {
        if (dbFieldIndex == null) {
            return null;
        }
        // Input 21 gives DebitLocAmount, and 36 gives null, since the valid range is 0 to 35.
        return (dbFieldIndex < 0 || dbFieldIndex >= values().length) ? null : values()[dbFieldIndex];
    }

    /**
     * 创建一个带默认值的新行
     */
    public static Object[] createNewRowWithDefaultValue() {

        // There are 36 slots, one per constant, and every slot is then assigned explicitly,
        // including the nulls for the date columns.
        Object[] row = new Object[36];

        row[FahVoucherIfEnum.Id.getDbfieldIndex()] = 0L;
        row[FahVoucherIfEnum.Number.getDbfieldIndex()] = " ";
        row[FahVoucherIfEnum.BookTypeId.getDbfieldIndex()] = 0L;
        row[FahVoucherIfEnum.BookId.getDbfieldIndex()] = 0L;
        row[FahVoucherIfEnum.OrgId.getDbfieldIndex()] = 0L;
        row[FahVoucherIfEnum.PeriodId.getDbfieldIndex()] = 0L;
        row[FahVoucherIfEnum.TypeId.getDbfieldIndex()] = 0L;
        row[FahVoucherIfEnum.BillStatus.getDbfieldIndex()] = "A";
        row[FahVoucherIfEnum.Description.getDbfieldIndex()] = " ";
        // The date slots stay null rather than taking the empty default text, which matches their
        // nullable flag.
        row[FahVoucherIfEnum.BizDate.getDbfieldIndex()] = null;
        row[FahVoucherIfEnum.BookedDate.getDbfieldIndex()] = null;
        row[FahVoucherIfEnum.CreatorId.getDbfieldIndex()] = 0L;
        row[FahVoucherIfEnum.CreateTime.getDbfieldIndex()] = null;
        row[FahVoucherIfEnum.ModifierId.getDbfieldIndex()] = 0L;
        row[FahVoucherIfEnum.Modifytime.getDbfieldIndex()] = null;
        row[FahVoucherIfEnum.SourceType.getDbfieldIndex()] = "0";
        row[FahVoucherIfEnum.SourceSys.getDbfieldIndex()] = " ";
        row[FahVoucherIfEnum.Attachments.getDbfieldIndex()] = 0;
        row[FahVoucherIfEnum.SourceBillType.getDbfieldIndex()] = " ";
        row[FahVoucherIfEnum.SourceBillId.getDbfieldIndex()] = 0L;
        row[FahVoucherIfEnum.Vdescription.getDbfieldIndex()] = " ";
        // BigDecimal.ZERO stands in for the "0.0" default text. It compares equal to 0.0 with
        // compareTo but has scale 0.
        row[FahVoucherIfEnum.DebitLocAmount.getDbfieldIndex()] = BigDecimal.ZERO;
        row[FahVoucherIfEnum.CreditLocAmount.getDbfieldIndex()] = BigDecimal.ZERO;
        row[FahVoucherIfEnum.LocCurrency.getDbfieldIndex()] = 0L;
        row[FahVoucherIfEnum.RequestId.getDbfieldIndex()] = 0L;
        row[FahVoucherIfEnum.SaveBatchNo.getDbfieldIndex()] = 0;
        row[FahVoucherIfEnum.SummaryStage.getDbfieldIndex()] = "0";
        row[FahVoucherIfEnum.SummaryGrpType.getDbfieldIndex()] = "0";
        row[FahVoucherIfEnum.NeedToPushGL.getDbfieldIndex()] = "1";
        row[FahVoucherIfEnum.PushBatchNo.getDbfieldIndex()] = 0;
        row[FahVoucherIfEnum.GrpKeyHash.getDbfieldIndex()] = 0L;
        row[FahVoucherIfEnum.ExtFields.getDbfieldIndex()] = " ";
        row[FahVoucherIfEnum.MergeRuleId.getDbfieldIndex()] = 0L;
        // Status gets "4", and NeedToPushGL above gets "1", matching their default text.
        row[FahVoucherIfEnum.Status.getDbfieldIndex()] = "4";
        row[FahVoucherIfEnum.IsError.getDbfieldIndex()] = "0";
        row[FahVoucherIfEnum.ErrorMessage.getDbfieldIndex()] = " ";

        return row;
    }

}
