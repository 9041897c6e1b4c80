/*
 * Describes each column of a wider voucher entry row as an enum constant with a lowercase database
 * field name, zero-based position, value type, length text, default text and nullable flag; unlike
 * GlVoucherEntryEnum it has no real-table flag. It has 35 columns. The first 24 match
 * GlVoucherEntryEnum, then BizNumRecordId takes position 24, so the shared later columns shift:
 * OrgId is 24 there and 25 here. Positions must therefore not be carried between the two enums.
 * Name lookup, position lookup and the default row builder work as in that enum.
 */
package kd.fi.v2.fah.autogen.enums.voucher;

import java.math.BigDecimal;
import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

public enum GlVoucherEntrySyncEnum implements IFahDBFieldEnum {

    /**
     * EntryId alone has a null default text, and its default-row slot stays null.
     */
    EntryId("fentryid", 0, DataValueTypeEnum.BaseProp, null, null, false),
    Id("fid", 1, DataValueTypeEnum.BaseProp, null, "0", false),
    AccountId("faccountid", 2, DataValueTypeEnum.BaseProp, null, "0", false),
    CurrencyId("fcurrencyid", 3, DataValueTypeEnum.BaseProp, null, "0", false),
    LocalExchangeRate("flocalexchangerate", 4, DataValueTypeEnum.Amount, null, "0.0", false),
    // 账户数量相关
    MeasureUnitId("fmeasureunitid", 5, DataValueTypeEnum.BaseProp, null, "0", false),
    AssgrpId("fassgrpid", 6, DataValueTypeEnum.BaseProp, null, "0", false),
    OriginalDebit("foriginaldebit", 7, DataValueTypeEnum.Amount, null, "0.0", false),
    OriginalCredit("foriginalcredit", 8, DataValueTypeEnum.Amount, null, "0.0", false),
    LocalDebit("flocaldebit", 9, DataValueTypeEnum.Amount, null, "0.0", false),
    LocalCredit("flocalcredit", 10, DataValueTypeEnum.Amount, null, "0.0", false),
    Quantity("fquantity", 11, DataValueTypeEnum.Amount, null, "0.0", false),
    Price("fprice", 12, DataValueTypeEnum.Amount, null, "0.0", false),
    Seq("fseq", 13, DataValueTypeEnum.Int32, null, "0", false),
    Description("fdescription", 14, DataValueTypeEnum.String, "255", " ", false),
    EntryDC("fentrydc", 15, DataValueTypeEnum.String, "2", "1", false),
    //现金流量项目id和辅助核算组id
    MainCfItemId("fmaincfitemid", 16, DataValueTypeEnum.BaseProp, null, "0", false),
    MainCfAssGrpId("fmaincfassgrpid", 17, DataValueTypeEnum.BaseProp, null, "0", false),
    SuppCfItemId("fsuppcfitemid", 18, DataValueTypeEnum.BaseProp, null, "0", false),
    SuppCfAmount("fsuppcfamount", 19, DataValueTypeEnum.Amount, null, "0.0", false),
    // 现金流量相关
    MainCfAmount("fmaincfamount", 20, DataValueTypeEnum.Amount, null, "0.0", false),
    /**
     * ExpireDate and EbizDate declare an empty default text, but both get null in the default row,
     * unlike GlVoucherEntryEnum where EBizDate gets the empty string.
     */
    ExpireDate("fexpiredate", 21, DataValueTypeEnum.Date, null, "", false),
    BusinessNum("fbusinessnum", 22, DataValueTypeEnum.String, "30", " ", false),
    IsDap("fisdap", 23, DataValueTypeEnum.String, "1", "0", false),
    //单据关联
    BizNumRecordId("fbiznumrecordid", 24, DataValueTypeEnum.BaseProp, null, "0", false),
    //分组辅助项
    OrgId("forgid", 25, DataValueTypeEnum.BaseProp, null, "0", false),
    /**
     * From here on, positions are one higher than those of the same columns in GlVoucherEntryEnum,
     * because BizNumRecordId sits at 24.
     */
    PeriodId("fperiodid", 26, DataValueTypeEnum.BaseProp, null, "0", false),
    ComAssist1Id("fcomassist1id", 27, DataValueTypeEnum.BaseProp, null, "0", false),
    ComAssist2Id("fcomassist2id", 28, DataValueTypeEnum.BaseProp, null, "0", false),
    //描述
    DescFlexesId("fdescflexesid", 29, DataValueTypeEnum.BaseProp, null, "0", false),
    DescAssGrpId("fdescassgrpid", 30, DataValueTypeEnum.BaseProp, null, "0", false),
    // 业务日期
    EbizDate("febizdate", 31, DataValueTypeEnum.Date, null, "", false),
    //现金流量
    MainCfCurrencyId("fmaincfcurrencyid", 32, DataValueTypeEnum.BaseProp, null, "0", false),
    /**
     * The columns at positions 32 to 34 have no counterpart in GlVoucherEntryEnum; with them
     * values().length is 35.
     */
    MainCfOriAmount("fmaincforiamount", 33, DataValueTypeEnum.Amount, null, "0.0", false),
    SuppCfOriAmount("fsuppcforiamount", 34, DataValueTypeEnum.Amount, null, "0.0", false),
    ;

    /**
     * Lowercase column name, returned by toString, getItemKey and both name getters, and matched
     * by getByDbFieldNumber(String).
     */
    final String dbfieldNumber;
    final int dbfieldIndex;
    final DataValueTypeEnum fieldDataValueType;
    final String fieldLengthStr;
    /**
     * Always set from a String argument, so it holds text such as "0" or "0.0", or null, not the
     * typed values that createNewRowWithDefaultValue writes.
     */
    final Object fieldDefaultValue;
    //是否可空
    final Boolean isNullable;

    /**
     * The single constructor stores all six values as given; every constant passes false for
     * isNullable.
     */
    GlVoucherEntrySyncEnum(String dbfieldNumber, int dbfieldIndex, DataValueTypeEnum fieldDataValueType,
                       String fieldLengthStr, String fieldDefaultValue, Boolean isNullable) {
        this.dbfieldNumber = dbfieldNumber;
        this.dbfieldIndex = dbfieldIndex;
        this.fieldLengthStr = fieldLengthStr;
        this.fieldDefaultValue = fieldDefaultValue;
        this.isNullable = isNullable;
        this.fieldDataValueType = fieldDataValueType;
    }

    @Override
    public String toString() {
        return dbfieldNumber;
    }

    public String getDBFieldNumber() {
        return dbfieldNumber;
    }

    @SuppressWarnings("unused")
    public int getReadIndex() {
        // One-based counterpart of dbfieldIndex: SuppCfOriAmount at 34 gives 35, and EntryId at 0
        // gives 1.
        return dbfieldIndex + 1;
    }

    @SuppressWarnings("unused")
    public int getWriteIndex() {
        return dbfieldIndex;
    }

    @Override
    public int getDBFieldIndex() { return this.dbfieldIndex; }

    @Override
    public String getItemKey() { return dbfieldNumber; }

    @Override
    public DataValueTypeEnum getFieldDataValueType() {
        return this.fieldDataValueType;
    }

    /******* metaData get methods******/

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

    /**
     * Lowercases with Locale.ROOT before switching, so "FBIZNUMRECORDID" and "fbiznumrecordid"
     * both give BizNumRecordId. A null or unknown name returns null instead of throwing.
     */
    public static GlVoucherEntrySyncEnum getByDbFieldNumber(String dbFieldNumber) {
        if (dbFieldNumber == null)
            return null;
         switch (dbFieldNumber.toLowerCase(Locale.ROOT)) { // 转小写后匹配
             case "fentryid": return EntryId;
             case "fid": return Id;
             case "faccountid": return AccountId;
             case "fcurrencyid": return CurrencyId;
             case "flocalexchangerate": return LocalExchangeRate;
             case "fmeasureunitid": return MeasureUnitId;
             case "fassgrpid": return AssgrpId;
             case "foriginaldebit": return OriginalDebit;
             case "foriginalcredit": return OriginalCredit;
             case "flocaldebit": return LocalDebit;
             case "flocalcredit": return LocalCredit;
             case "fquantity": return Quantity;
             case "fprice": return Price;
             case "fseq": return Seq;
             case "fdescription": return Description;
             case "fentrydc": return EntryDC;
             case "fmaincfitemid": return MainCfItemId;
             case "fmaincfassgrpid": return MainCfAssGrpId;
             case "fsuppcfitemid": return SuppCfItemId;
             case "fsuppcfamount": return SuppCfAmount;
             case "fmaincfamount": return MainCfAmount;
             case "fexpiredate": return ExpireDate;
             case "fbusinessnum": return BusinessNum;
             case "fisdap": return IsDap;
             case "fbiznumrecordid": return BizNumRecordId;
             case "forgid": return OrgId;
             case "fperiodid": return PeriodId;
             case "fcomassist1id": return ComAssist1Id;
             case "fcomassist2id": return ComAssist2Id;
             case "fdescflexesid": return DescFlexesId;
             case "fdescassgrpid": return DescAssGrpId;
             case "febizdate": return EbizDate;
             case "fmaincfcurrencyid": return MainCfCurrencyId;
             case "fmaincforiamount": return MainCfOriAmount;
             case "fsuppcforiamount": return SuppCfOriAmount;
        }
        return null;
    }

    /**
     * Maps a position through values(), so it agrees with dbfieldIndex only while constants stay
     * declared in index order. Null, negative and 35 or above return null. A bare null argument
     * would not compile, being valid for both overloads.
     */
    public static GlVoucherEntrySyncEnum getByDbFieldNumber(Integer dbFieldIndex) {
        return (dbFieldIndex == null || dbFieldIndex < 0 || dbFieldIndex >= values().length)
                ? null : values()[dbFieldIndex];
    }

    // ***按枚举值顺序, 创建默认row数据(用于生成新行)
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static Object[] createNewRowWithDefaultValue() {
        // 按枚举值顺序, 创建默认row数据(用于生成新行)
        Object[] result = new Object[GlVoucherEntrySyncEnum.values().length];//35
        // Slots are set through getWriteIndex into a fresh array of 35. Id and BaseProp columns
        // get Integer 0, and Amount columns get BigDecimal.valueOf(0.0) with scale 1.
        result[EntryId.getWriteIndex()] = null;
        result[Id.getWriteIndex()] = 0;
        result[AccountId.getWriteIndex()] = 0;
        result[CurrencyId.getWriteIndex()] = 0;
        result[LocalExchangeRate.getWriteIndex()] = BigDecimal.valueOf(0.0);
        result[MeasureUnitId.getWriteIndex()] = 0;
        result[AssgrpId.getWriteIndex()] = 0;
        result[OriginalDebit.getWriteIndex()] = BigDecimal.valueOf(0.0);
        result[OriginalCredit.getWriteIndex()] = BigDecimal.valueOf(0.0);
        result[LocalDebit.getWriteIndex()] = BigDecimal.valueOf(0.0);
        result[LocalCredit.getWriteIndex()] = BigDecimal.valueOf(0.0);
        result[Quantity.getWriteIndex()] = BigDecimal.valueOf(0.0);
        result[Price.getWriteIndex()] = BigDecimal.valueOf(0.0);
        result[Seq.getWriteIndex()] = 0;
        result[Description.getWriteIndex()] = " ";
        result[EntryDC.getWriteIndex()] = "1";
        result[MainCfItemId.getWriteIndex()] = 0;
        result[MainCfAssGrpId.getWriteIndex()] = 0;
        result[SuppCfItemId.getWriteIndex()] = 0;
        result[SuppCfAmount.getWriteIndex()] = BigDecimal.valueOf(0.0);
        result[MainCfAmount.getWriteIndex()] = BigDecimal.valueOf(0.0);
        result[ExpireDate.getWriteIndex()] = null;
        result[BusinessNum.getWriteIndex()] = " ";
        result[IsDap.getWriteIndex()] = "0";
        // BizNumRecordId, DescFlexesId, DescAssGrpId and MainCfCurrencyId default to Integer 0
        // like the other id columns.
        result[BizNumRecordId.getWriteIndex()] = 0;
        result[OrgId.getWriteIndex()] = 0;
        result[PeriodId.getWriteIndex()] = 0;
        result[ComAssist1Id.getWriteIndex()] = 0;
        result[ComAssist2Id.getWriteIndex()] = 0;
        result[DescFlexesId.getWriteIndex()] = 0;
        result[DescAssGrpId.getWriteIndex()] = 0;
        result[EbizDate.getWriteIndex()] = null;
        result[MainCfCurrencyId.getWriteIndex()] = 0;
        result[MainCfOriAmount.getWriteIndex()] = BigDecimal.valueOf(0.0);
        result[SuppCfOriAmount.getWriteIndex()] = BigDecimal.valueOf(0.0);
        return result;
    }

}
