/*
 * Describes as enum constants the columns of t_fah_uj_main, the unified journal of entries and
 * source events. Each constant holds its column name, zero-based position, value type, length
 * text, default and nullable flag. Constants are found by column name or position (declaration
 * order must match), and createNewRowWithDefaultValue builds a row of defaults.
 */
package kd.fi.v2.fah.autogen.enums.journal;

import java.math.BigDecimal;
import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

/**
 * t_fah_uj_main
 */
public enum FahUjMainEnum implements IFahDBFieldEnum {

    /**
     * EntryId sits at position 0 and has no default text. Among columns that are not dates, it is
     * the only one whose new-row slot stays null; every other such column gets a typed zero or a
     * blank.
     */
    EntryId("fentryid", 0, DataValueTypeEnum.BaseProp, null, null, Boolean.FALSE),
    /**
     * BaseProp columns take no length and use the default text "0". createNewRowWithDefaultValue
     * writes each of them as Long 0L.
     */
    Id("fid", 1, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    BookTypeId("fbooktypeid", 2, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    BookId("fbookid", 3, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    OrgId("forgid", 4, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    PeriodId("fperiodid", 5, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    TypeId("ftypeid", 6, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    /**
     * Description_Hdr at position 7 and Description at 44 are separate 255-length text columns.
     * Both have the blank " " as their default.
     */
    Description_Hdr("fdescription_hdr", 7, DataValueTypeEnum.String, "255", " ", Boolean.FALSE),
    /**
     * The date columns are exactly the nullable ones here: BizDate, BookedDate, CreateTime,
     * Expire_Date, Evt_CreateTime and Evt_ModifyTime. Each has empty default text and gets a null
     * slot in a new row.
     */
    BizDate("fbizdate", 8, DataValueTypeEnum.Date, null, "", Boolean.TRUE),
    BookedDate("fbookeddate", 9, DataValueTypeEnum.Date, null, "", Boolean.TRUE),
    Src_SysType("fsrc_systype", 10, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    Src_SysId("fsrc_sysid", 11, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    /**
     * Src_BillType and SourceEntry at 52 share the length text "36". The other bill and number
     * text columns use "80".
     */
    Src_BillType("fsrc_billtype", 12, DataValueTypeEnum.String, "36", " ", Boolean.FALSE),
    Src_BillId("fsrc_billid", 13, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    Src_BillNo("fsrc_billno", 14, DataValueTypeEnum.String, "80", " ", Boolean.FALSE),
    /**
     * Int32 columns use the default text "0" and get Integer 0 in a new row, unlike the Long 0L
     * written for BaseProp columns. This applies to Attachments, the four version columns, Seq and
     * EvtLineCnt.
     */
    Attachments("fattachments", 15, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
    /**
     * Amount columns take no length and use the default text "0.0". A new row holds
     * BigDecimal.valueOf(0.0) in each of them, from Loc_DebitAmt through SupCF_Amount.
     */
    Loc_DebitAmt("floc_debitamt", 16, DataValueTypeEnum.Amount, null, "0.0", Boolean.FALSE),
    Loc_CreditAmt("floc_creditamt", 17, DataValueTypeEnum.Amount, null, "0.0", Boolean.FALSE),
    Loc_CurrencyId("floc_currencyid", 18, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    SrcEventId("fsrceventid", 19, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    AcctRuleId("facctruleid", 20, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    /**
     * Each version column is an Int32 that follows its BaseProp id column, as with AcctRuleId and
     * AcctRuleVersion.
     */
    AcctRuleVersion("facctruleversion", 21, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
    AcctPurposeId("facctpurposeid", 22, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    AcctPurposeVersion("facctpurposeversion", 23, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
    CreatorId("fcreatorid", 24, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    CreateTime("fcreatetime", 25, DataValueTypeEnum.Date, null, "", Boolean.TRUE),
    RequestId("frequestid", 26, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    RelateId("frelateid", 27, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    /**
     * ReverseStatus is the first of seven one-character text flags with length "1". They all
     * default to "0" except Entrydc, which defaults to "1".
     */
    ReverseStatus("freversestatus", 28, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    MergeRuleId("fmergeruleid", 29, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    VoucherStatus("fvoucherstatus", 30, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    /**
     * Number, Src_BillNo, BusinessNum and GL_Number are 80-length text columns with a blank
     * default.
     */
    Number("fnumber", 31, DataValueTypeEnum.String, "80", " ", Boolean.FALSE),
    Seq("fseq", 32, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
    AccountId("faccountid", 33, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    CurrencyId("fcurrencyid", 34, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    MeasureUnitId("fmeasureunitid", 35, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    AssGrpId("fassgrpid", 36, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    /**
     * Ori_Debit and Ori_Credit, then Local_Debit and Local_Credit, come in consecutive
     * debit-credit pairs at 37–40, each an Amount defaulting to zero.
     */
    Ori_Debit("fori_debit", 37, DataValueTypeEnum.Amount, null, "0.0", Boolean.FALSE),
    Ori_Credit("fori_credit", 38, DataValueTypeEnum.Amount, null, "0.0", Boolean.FALSE),
    Local_Debit("flocal_debit", 39, DataValueTypeEnum.Amount, null, "0.0", Boolean.FALSE),
    Local_Credit("flocal_credit", 40, DataValueTypeEnum.Amount, null, "0.0", Boolean.FALSE),
    Local_ExchangeRate("flocal_exchangerate", 41, DataValueTypeEnum.Amount, null, "0.0", Boolean.FALSE),
    Quantity("fquantity", 42, DataValueTypeEnum.Amount, null, "0.0", Boolean.FALSE),
    Price("fprice", 43, DataValueTypeEnum.Amount, null, "0.0", Boolean.FALSE),
    Description("fdescription", 44, DataValueTypeEnum.String, "255", " ", Boolean.FALSE),
    MainCF_ItemId("fmaincf_itemid", 45, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    MainCF_Amount("fmaincf_amount", 46, DataValueTypeEnum.Amount, null, "0.0", Boolean.FALSE),
    SupCF_ItemId("fsupcf_itemid", 47, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    SupCF_Amount("fsupcf_amount", 48, DataValueTypeEnum.Amount, null, "0.0", Boolean.FALSE),
    Expire_Date("fexpire_date", 49, DataValueTypeEnum.Date, null, "", Boolean.TRUE),
    BusinessNum("fbusinessnum", 50, DataValueTypeEnum.String, "80", " ", Boolean.FALSE),
    Src_EventLineId("fsrc_eventlineid", 51, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    /**
     * SourceEntry is text, whereas Src_BillentryId below is a BaseProp id. The two are separate
     * columns at 52 and 53.
     */
    SourceEntry("fsourceentry", 52, DataValueTypeEnum.String, "36", " ", Boolean.FALSE),
    Src_BillentryId("fsrc_billentryid", 53, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    MainCF_AssGrpId("fmaincf_assgrpid", 54, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    LineTypeId("flinetypeid", 55, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    /**
     * Entrydc is the only flag whose default is "1", and the new row writes that same "1" for it.
     */
    Entrydc("fentrydc", 56, DataValueTypeEnum.String, "1", "1", Boolean.FALSE),
    NeedMerge("fneedmerge", 57, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    AmountReverse("famountreverse", 58, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    ComAssist1ID("fcomassist1id", 59, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    ComAssist2ID("fcomassist2id", 60, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    /**
     * Evt_Number has length text "30", shorter than the 80 used by the other number-like text
     * columns.
     */
    Evt_Number("fevt_number", 61, DataValueTypeEnum.String, "30", " ", Boolean.FALSE),
    Evt_OrgId("fevt_orgid", 62, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    EvtClassId("fevtclassid", 63, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    EvtTypeId("fevttypeid", 64, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    RuleId("fruleid", 65, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    /**
     * fruleversion is also the name of RuleVersion in the VLA template enum, and fcdctaskid
     * appears in both too. Each enum resolves the name to its own position.
     */
    RuleVersion("fruleversion", 66, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
    DispatchId("fdispatchid", 67, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    DispatchVersion("fdispatchversion", 68, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
    EvtLineCnt("fevtlinecnt", 69, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
    Evt_CreateTime("fevt_createtime", 70, DataValueTypeEnum.Date, null, "", Boolean.TRUE),
    Evt_ModifyTime("fevt_modifytime", 71, DataValueTypeEnum.Date, null, "", Boolean.TRUE),
    Evt_CreatorId("fevt_creatorid", 72, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    Evt_ModifierId("fevt_modifierid", 73, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    Evt_SrcLineRuleId("fevt_srclineruleid", 74, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    Evt_DimGrpValId("fevt_dimgrpvalid", 75, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    GL_Header_Id("fgl_header_id", 76, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    GL_Line_Id("fgl_line_id", 77, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    GL_Number("fgl_number", 78, DataValueTypeEnum.String, "80", " ", Boolean.FALSE),
    CDCTaskId("fcdctaskid", 79, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    DataChangeType("fdatachangetype", 80, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    /**
     * Deleted_Flag_CK is last, at 81, so values().length is 82 and the index lookup accepts 0
     * through 81.
     */
    Deleted_Flag_CK("fdeleted_flag_ck", 81, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    ;

    final String dbfieldNumber;
    final int dbfieldIndex;
    final DataValueTypeEnum fieldDataValueType;
    final String fieldLengthStr;//如果是基础值，此项为空
    /**
     * Holds the constructor's default text unchanged. For example, Loc_DebitAmt returns the String
     * "0.0", not a BigDecimal.
     */
    final Object fieldDefaultValue;
    final Boolean isNullable;//是否允许为空值

    FahUjMainEnum(String dbfieldNumber, int dbfieldIndex, DataValueTypeEnum fieldDataValueType, String fieldLengthStr, String fieldDefaultValue, Boolean isNullable) {
        this.dbfieldNumber = dbfieldNumber;
        this.dbfieldIndex = dbfieldIndex;
        this.fieldLengthStr = fieldLengthStr;
        this.fieldDefaultValue = fieldDefaultValue;
        this.isNullable = isNullable;
        this.fieldDataValueType = fieldDataValueType;
    }

    @Override
    public String toString() {
        // Returns the column name, so string concatenation of a constant gives text such as
        // "fsrc_billno".
        return dbfieldNumber;
    }

    public String getDBFieldNumber() {
        return dbfieldNumber;
    }

    public int getReadIndex() {
        // Adds one to the stored position: EntryId reads at 1 and writes at 0, and Deleted_Flag_CK
        // reads at 82.
        return dbfieldIndex + 1;
    }

    public int getWriteIndex() {
        return dbfieldIndex;
    }

    @Override
    public int getDBFieldIndex() {
        // Returns the same zero-based position as getDbfieldIndex and getWriteIndex.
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

    public static FahUjMainEnum getByDbFieldNumber(String dbFieldNumber) {
        if (dbFieldNumber == null) {
            return null;
        }
        // Lower-casing with Locale.ROOT lets "FSRC_BILLNO" match Src_BillNo and keeps
        // locale-specific casing out of names containing "i". The input is not trimmed, so padded
        // names fall through to null.
        switch (dbFieldNumber.toLowerCase(Locale.ROOT)) {
            // The cases follow declaration order, one per constant. A new column needs its own
            // case here, or lookups by name for it return null.
            case "fentryid": return FahUjMainEnum.EntryId;
            case "fid": return FahUjMainEnum.Id;
            case "fbooktypeid": return FahUjMainEnum.BookTypeId;
            case "fbookid": return FahUjMainEnum.BookId;
            case "forgid": return FahUjMainEnum.OrgId;
            case "fperiodid": return FahUjMainEnum.PeriodId;
            case "ftypeid": return FahUjMainEnum.TypeId;
            case "fdescription_hdr": return FahUjMainEnum.Description_Hdr;
            case "fbizdate": return FahUjMainEnum.BizDate;
            case "fbookeddate": return FahUjMainEnum.BookedDate;
            case "fsrc_systype": return FahUjMainEnum.Src_SysType;
            case "fsrc_sysid": return FahUjMainEnum.Src_SysId;
            case "fsrc_billtype": return FahUjMainEnum.Src_BillType;
            case "fsrc_billid": return FahUjMainEnum.Src_BillId;
            case "fsrc_billno": return FahUjMainEnum.Src_BillNo;
            case "fattachments": return FahUjMainEnum.Attachments;
            case "floc_debitamt": return FahUjMainEnum.Loc_DebitAmt;
            case "floc_creditamt": return FahUjMainEnum.Loc_CreditAmt;
            case "floc_currencyid": return FahUjMainEnum.Loc_CurrencyId;
            case "fsrceventid": return FahUjMainEnum.SrcEventId;
            case "facctruleid": return FahUjMainEnum.AcctRuleId;
            case "facctruleversion": return FahUjMainEnum.AcctRuleVersion;
            case "facctpurposeid": return FahUjMainEnum.AcctPurposeId;
            case "facctpurposeversion": return FahUjMainEnum.AcctPurposeVersion;
            case "fcreatorid": return FahUjMainEnum.CreatorId;
            case "fcreatetime": return FahUjMainEnum.CreateTime;
            case "frequestid": return FahUjMainEnum.RequestId;
            case "frelateid": return FahUjMainEnum.RelateId;
            case "freversestatus": return FahUjMainEnum.ReverseStatus;
            case "fmergeruleid": return FahUjMainEnum.MergeRuleId;
            case "fvoucherstatus": return FahUjMainEnum.VoucherStatus;
            case "fnumber": return FahUjMainEnum.Number;
            case "fseq": return FahUjMainEnum.Seq;
            case "faccountid": return FahUjMainEnum.AccountId;
            case "fcurrencyid": return FahUjMainEnum.CurrencyId;
            case "fmeasureunitid": return FahUjMainEnum.MeasureUnitId;
            case "fassgrpid": return FahUjMainEnum.AssGrpId;
            case "fori_debit": return FahUjMainEnum.Ori_Debit;
            case "fori_credit": return FahUjMainEnum.Ori_Credit;
            case "flocal_debit": return FahUjMainEnum.Local_Debit;
            case "flocal_credit": return FahUjMainEnum.Local_Credit;
            case "flocal_exchangerate": return FahUjMainEnum.Local_ExchangeRate;
            case "fquantity": return FahUjMainEnum.Quantity;
            case "fprice": return FahUjMainEnum.Price;
            case "fdescription": return FahUjMainEnum.Description;
            case "fmaincf_itemid": return FahUjMainEnum.MainCF_ItemId;
            case "fmaincf_amount": return FahUjMainEnum.MainCF_Amount;
            case "fsupcf_itemid": return FahUjMainEnum.SupCF_ItemId;
            case "fsupcf_amount": return FahUjMainEnum.SupCF_Amount;
            case "fexpire_date": return FahUjMainEnum.Expire_Date;
            case "fbusinessnum": return FahUjMainEnum.BusinessNum;
            case "fsrc_eventlineid": return FahUjMainEnum.Src_EventLineId;
            case "fsourceentry": return FahUjMainEnum.SourceEntry;
            case "fsrc_billentryid": return FahUjMainEnum.Src_BillentryId;
            case "fmaincf_assgrpid": return FahUjMainEnum.MainCF_AssGrpId;
            case "flinetypeid": return FahUjMainEnum.LineTypeId;
            case "fentrydc": return FahUjMainEnum.Entrydc;
            case "fneedmerge": return FahUjMainEnum.NeedMerge;
            case "famountreverse": return FahUjMainEnum.AmountReverse;
            case "fcomassist1id": return FahUjMainEnum.ComAssist1ID;
            case "fcomassist2id": return FahUjMainEnum.ComAssist2ID;
            case "fevt_number": return FahUjMainEnum.Evt_Number;
            case "fevt_orgid": return FahUjMainEnum.Evt_OrgId;
            case "fevtclassid": return FahUjMainEnum.EvtClassId;
            case "fevttypeid": return FahUjMainEnum.EvtTypeId;
            case "fruleid": return FahUjMainEnum.RuleId;
            case "fruleversion": return FahUjMainEnum.RuleVersion;
            case "fdispatchid": return FahUjMainEnum.DispatchId;
            case "fdispatchversion": return FahUjMainEnum.DispatchVersion;
            case "fevtlinecnt": return FahUjMainEnum.EvtLineCnt;
            case "fevt_createtime": return FahUjMainEnum.Evt_CreateTime;
            case "fevt_modifytime": return FahUjMainEnum.Evt_ModifyTime;
            case "fevt_creatorid": return FahUjMainEnum.Evt_CreatorId;
            case "fevt_modifierid": return FahUjMainEnum.Evt_ModifierId;
            case "fevt_srclineruleid": return FahUjMainEnum.Evt_SrcLineRuleId;
            case "fevt_dimgrpvalid": return FahUjMainEnum.Evt_DimGrpValId;
            case "fgl_header_id": return FahUjMainEnum.GL_Header_Id;
            case "fgl_line_id": return FahUjMainEnum.GL_Line_Id;
            case "fgl_number": return FahUjMainEnum.GL_Number;
            case "fcdctaskid": return FahUjMainEnum.CDCTaskId;
            case "fdatachangetype": return FahUjMainEnum.DataChangeType;
            case "fdeleted_flag_ck": return FahUjMainEnum.Deleted_Flag_CK;
            default: return null;
        }
    }

    public static FahUjMainEnum getByDbFieldNumber(Integer dbFieldIndex) {
        if (dbFieldIndex == null) {
            return null;
        }
        // Looks up by position through values(), so 19 gives SrcEventId, while -1 and 82 give
        // null. This holds only while each declared position equals its declaration index.
        return (dbFieldIndex < 0 || dbFieldIndex >= values().length) ? null : values()[dbFieldIndex];
    }

    /**
     * 创建一个带默认值的新行
     */
    public static Object[] createNewRowWithDefaultValue() {
        // The 82 slots equal the constant count. Slots are addressed through each constant's
        // position, so reordering these statements changes nothing.
        Object[] row = new Object[82];

        // An explicit null matches EntryId's missing default text.
        row[FahUjMainEnum.EntryId.getDbfieldIndex()] = null;
        // Long 0L rather than Integer 0 is the zero written for every BaseProp column in this row.
        row[FahUjMainEnum.Id.getDbfieldIndex()] = 0L;
        row[FahUjMainEnum.BookTypeId.getDbfieldIndex()] = 0L;
        row[FahUjMainEnum.BookId.getDbfieldIndex()] = 0L;
        row[FahUjMainEnum.OrgId.getDbfieldIndex()] = 0L;
        row[FahUjMainEnum.PeriodId.getDbfieldIndex()] = 0L;
        row[FahUjMainEnum.TypeId.getDbfieldIndex()] = 0L;
        // A single space, not an empty string, is the blank written for every text column here
        // except the flags.
        row[FahUjMainEnum.Description_Hdr.getDbfieldIndex()] = " ";
        // Date columns get null rather than a parsed form of their empty default text.
        row[FahUjMainEnum.BizDate.getDbfieldIndex()] = null;
        row[FahUjMainEnum.BookedDate.getDbfieldIndex()] = null;
        row[FahUjMainEnum.Src_SysType.getDbfieldIndex()] = 0L;
        row[FahUjMainEnum.Src_SysId.getDbfieldIndex()] = 0L;
        row[FahUjMainEnum.Src_BillType.getDbfieldIndex()] = " ";
        row[FahUjMainEnum.Src_BillId.getDbfieldIndex()] = 0L;
        row[FahUjMainEnum.Src_BillNo.getDbfieldIndex()] = " ";
        // Integer 0, the typed zero for Int32 columns.
        row[FahUjMainEnum.Attachments.getDbfieldIndex()] = 0;
        // BigDecimal.valueOf(0.0) has value 0.0 with scale 1, so it compares equal to
        // BigDecimal.ZERO through compareTo but not through equals.
        row[FahUjMainEnum.Loc_DebitAmt.getDbfieldIndex()] = BigDecimal.valueOf(0.0);
        row[FahUjMainEnum.Loc_CreditAmt.getDbfieldIndex()] = BigDecimal.valueOf(0.0);
        row[FahUjMainEnum.Loc_CurrencyId.getDbfieldIndex()] = 0L;
        row[FahUjMainEnum.SrcEventId.getDbfieldIndex()] = 0L;
        row[FahUjMainEnum.AcctRuleId.getDbfieldIndex()] = 0L;
        row[FahUjMainEnum.AcctRuleVersion.getDbfieldIndex()] = 0;
        row[FahUjMainEnum.AcctPurposeId.getDbfieldIndex()] = 0L;
        row[FahUjMainEnum.AcctPurposeVersion.getDbfieldIndex()] = 0;
        row[FahUjMainEnum.CreatorId.getDbfieldIndex()] = 0L;
        row[FahUjMainEnum.CreateTime.getDbfieldIndex()] = null;
        row[FahUjMainEnum.RequestId.getDbfieldIndex()] = 0L;
        row[FahUjMainEnum.RelateId.getDbfieldIndex()] = 0L;
        // The flags are one-character Strings, so ReverseStatus holds "0" as text rather than a
        // number.
        row[FahUjMainEnum.ReverseStatus.getDbfieldIndex()] = "0";
        row[FahUjMainEnum.MergeRuleId.getDbfieldIndex()] = 0L;
        row[FahUjMainEnum.VoucherStatus.getDbfieldIndex()] = "0";
        row[FahUjMainEnum.Number.getDbfieldIndex()] = " ";
        row[FahUjMainEnum.Seq.getDbfieldIndex()] = 0;
        row[FahUjMainEnum.AccountId.getDbfieldIndex()] = 0L;
        row[FahUjMainEnum.CurrencyId.getDbfieldIndex()] = 0L;
        row[FahUjMainEnum.MeasureUnitId.getDbfieldIndex()] = 0L;
        row[FahUjMainEnum.AssGrpId.getDbfieldIndex()] = 0L;
        row[FahUjMainEnum.Ori_Debit.getDbfieldIndex()] = BigDecimal.valueOf(0.0);
        row[FahUjMainEnum.Ori_Credit.getDbfieldIndex()] = BigDecimal.valueOf(0.0);
        row[FahUjMainEnum.Local_Debit.getDbfieldIndex()] = BigDecimal.valueOf(0.0);
        row[FahUjMainEnum.Local_Credit.getDbfieldIndex()] = BigDecimal.valueOf(0.0);
        row[FahUjMainEnum.Local_ExchangeRate.getDbfieldIndex()] = BigDecimal.valueOf(0.0);
        row[FahUjMainEnum.Quantity.getDbfieldIndex()] = BigDecimal.valueOf(0.0);
        row[FahUjMainEnum.Price.getDbfieldIndex()] = BigDecimal.valueOf(0.0);
        row[FahUjMainEnum.Description.getDbfieldIndex()] = " ";
        row[FahUjMainEnum.MainCF_ItemId.getDbfieldIndex()] = 0L;
        row[FahUjMainEnum.MainCF_Amount.getDbfieldIndex()] = BigDecimal.valueOf(0.0);
        row[FahUjMainEnum.SupCF_ItemId.getDbfieldIndex()] = 0L;
        row[FahUjMainEnum.SupCF_Amount.getDbfieldIndex()] = BigDecimal.valueOf(0.0);
        row[FahUjMainEnum.Expire_Date.getDbfieldIndex()] = null;
        row[FahUjMainEnum.BusinessNum.getDbfieldIndex()] = " ";
        row[FahUjMainEnum.Src_EventLineId.getDbfieldIndex()] = 0L;
        row[FahUjMainEnum.SourceEntry.getDbfieldIndex()] = " ";
        row[FahUjMainEnum.Src_BillentryId.getDbfieldIndex()] = 0L;
        row[FahUjMainEnum.MainCF_AssGrpId.getDbfieldIndex()] = 0L;
        row[FahUjMainEnum.LineTypeId.getDbfieldIndex()] = 0L;
        // The only flag slot set to "1" instead of "0".
        row[FahUjMainEnum.Entrydc.getDbfieldIndex()] = "1";
        row[FahUjMainEnum.NeedMerge.getDbfieldIndex()] = "0";
        row[FahUjMainEnum.AmountReverse.getDbfieldIndex()] = "0";
        row[FahUjMainEnum.ComAssist1ID.getDbfieldIndex()] = 0L;
        row[FahUjMainEnum.ComAssist2ID.getDbfieldIndex()] = 0L;
        row[FahUjMainEnum.Evt_Number.getDbfieldIndex()] = " ";
        row[FahUjMainEnum.Evt_OrgId.getDbfieldIndex()] = 0L;
        row[FahUjMainEnum.EvtClassId.getDbfieldIndex()] = 0L;
        row[FahUjMainEnum.EvtTypeId.getDbfieldIndex()] = 0L;
        row[FahUjMainEnum.RuleId.getDbfieldIndex()] = 0L;
        row[FahUjMainEnum.RuleVersion.getDbfieldIndex()] = 0;
        row[FahUjMainEnum.DispatchId.getDbfieldIndex()] = 0L;
        row[FahUjMainEnum.DispatchVersion.getDbfieldIndex()] = 0;
        row[FahUjMainEnum.EvtLineCnt.getDbfieldIndex()] = 0;
        row[FahUjMainEnum.Evt_CreateTime.getDbfieldIndex()] = null;
        row[FahUjMainEnum.Evt_ModifyTime.getDbfieldIndex()] = null;
        row[FahUjMainEnum.Evt_CreatorId.getDbfieldIndex()] = 0L;
        row[FahUjMainEnum.Evt_ModifierId.getDbfieldIndex()] = 0L;
        row[FahUjMainEnum.Evt_SrcLineRuleId.getDbfieldIndex()] = 0L;
        row[FahUjMainEnum.Evt_DimGrpValId.getDbfieldIndex()] = 0L;
        row[FahUjMainEnum.GL_Header_Id.getDbfieldIndex()] = 0L;
        row[FahUjMainEnum.GL_Line_Id.getDbfieldIndex()] = 0L;
        row[FahUjMainEnum.GL_Number.getDbfieldIndex()] = " ";
        row[FahUjMainEnum.CDCTaskId.getDbfieldIndex()] = 0L;
        row[FahUjMainEnum.DataChangeType.getDbfieldIndex()] = "0";
        // This fills slot 81, the last one, so the row holds no slot without an explicit value.
        row[FahUjMainEnum.Deleted_Flag_CK.getDbfieldIndex()] = "0";

        return row;
    }
}
