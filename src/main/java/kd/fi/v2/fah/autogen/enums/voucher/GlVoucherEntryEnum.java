/*
 * Describes each column of a voucher entry row as an enum constant. Each constant holds a
 * lowercase database field name, a zero-based position, a value type, a length as text, a default
 * as text, a nullable flag and a flag for whether the column is a real table field. Columns are
 * found either by name, through a case-insensitive switch, or by position, through values().
 * createNewRowWithDefaultValue builds a fresh Object[] with one typed default per constant.
 * Position lookup indexes values() while rows are filled by dbfieldIndex, so each constant's index
 * must equal its declaration order, 0 through 29.
 */
package kd.fi.v2.fah.autogen.enums.voucher;

import java.math.BigDecimal;
import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

public enum GlVoucherEntryEnum implements IFahDBFieldEnum {

    /**
     * EntryId is the only column declared with a null default text. The row builder also leaves
     * its slot null, while every other id column defaults to 0.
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
     * The date columns declare an empty default text; in the default row ExpireDate becomes null
     * and EBizDate the empty string.
     */
    ExpireDate("fexpiredate", 21, DataValueTypeEnum.Date, null, "", false),
    BusinessNum("fbusinessnum", 22, DataValueTypeEnum.String, "30", " ", false),
     IsDap("fisdap", 23, DataValueTypeEnum.String, "1", "0", false),

    //分组辅助项
    OrgId("forgid", 24, DataValueTypeEnum.BaseProp, null, "0", false),
    PeriodId("fperiodid", 25, DataValueTypeEnum.BaseProp, null, "0", false),
    Comassist1id("fcomassist1id", 26, DataValueTypeEnum.BaseProp, null, "0", false),
    Comassist2id("fcomassist2id", 27, DataValueTypeEnum.BaseProp, null, "0", false),
    EBizDate("febizdate", 28, DataValueTypeEnum.Date, null, "", false),
    /**
     * ExtFields is the only constant built with the seven-argument constructor, so it alone
     * reports isRealTableField() as false; all others get true through the six-argument one.
     */
    ExtFields("fextfields", 29, DataValueTypeEnum.String, "2000", " ", false, false),
    ;

    /**
     * Lowercase column name, returned by toString, getItemKey and both name getters, and matched
     * by getByDbFieldNumber(String).
     */
    final String dbfieldNumber;
    /**
     * Zero-based column position. It serves as the array slot in default rows and, through
     * getReadIndex, as a one-based position.
     */
    final int dbfieldIndex;
    final DataValueTypeEnum fieldDataValueType;
    final String fieldLengthStr;
    /**
     * Always set from a String argument, so it holds text such as "0" or "0.0", or null, not the
     * Integer and BigDecimal values that createNewRowWithDefaultValue puts into a row.
     */
    final Object fieldDefaultValue;
    //是否可空
    final Boolean isNullable;
    //是否为实际表字段
    final boolean isRealTableField;

    GlVoucherEntryEnum(String dbfieldNumber, int dbfieldIndex, DataValueTypeEnum fieldDataValueType,
                       String fieldLengthStr, String fieldDefaultValue, Boolean isNullable) {
        // Delegates with Boolean.TRUE, which is unboxed into the boolean parameter, so every
        // constant declared with six arguments counts as a real table field.
        this(dbfieldNumber, dbfieldIndex, fieldDataValueType, fieldLengthStr, fieldDefaultValue, isNullable, Boolean.TRUE);
    }

    GlVoucherEntryEnum(String dbfieldNumber, int dbfieldIndex, DataValueTypeEnum fieldDataValueType,
                       String fieldLengthStr, String fieldDefaultValue, Boolean isNullable, boolean isRealTableField) {
        this.dbfieldNumber = dbfieldNumber;
        this.dbfieldIndex = dbfieldIndex;
        this.fieldLengthStr = fieldLengthStr;
        this.fieldDefaultValue = fieldDefaultValue;
        this.isNullable = isNullable;
        this.fieldDataValueType = fieldDataValueType;
        this.isRealTableField = isRealTableField;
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
        // One-based counterpart of dbfieldIndex: Seq at index 13 gives 14, and EntryId at 0 gives
        // 1.
        return dbfieldIndex + 1;
    }

    @SuppressWarnings("unused")
    public int getWriteIndex() {
        return dbfieldIndex;
    }

    @Override
    public int getDBFieldIndex() {
        return this.dbfieldIndex;
    }

    @Override
    public String getItemKey() {
        return dbfieldNumber;
    }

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

    @SuppressWarnings("unused")
    public boolean isRealTableField() {
        return isRealTableField;
    }

    /**
     * Lowercases with Locale.ROOT so matching does not follow the default locale's case rules,
     * then switches on the name: "FSEQ" and "fseq" both give Seq. A null or unknown name returns
     * null rather than throwing, so callers must check the result.
     */
    public static GlVoucherEntryEnum getByDbFieldNumber(String dbFieldNumber) {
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
             case "forgid": return OrgId;
             case "fperiodid": return PeriodId;
             case "fcomassist1id": return Comassist1id;
             case "fcomassist2id": return Comassist2id;
             case "febizdate": return EBizDate;
             case "fextfields": return ExtFields;
        }
        return null;
    }

    /**
     * Despite the shared name, this overload maps a position to a constant through values(),
     * returning null for a null, negative or too large index: 13 gives Seq, 30 gives null. A call
     * with a bare null literal would not compile, since it matches both overloads.
     */
    public static GlVoucherEntryEnum getByDbFieldNumber(Integer dbFieldIndex) {
        return (dbFieldIndex == null || dbFieldIndex < 0 || dbFieldIndex >= values().length)
                ? null : values()[dbFieldIndex];
    }

    // ***按枚举值顺序, 创建默认row数据(用于生成新行)
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static Object[] createNewRowWithDefaultValue() {
        // 按枚举值顺序, 创建默认row数据(用于生成新行)
        Object[] result = new Object[GlVoucherEntryEnum.values().length];//30
        // Each slot is set through getWriteIndex, so the row follows dbfieldIndex order. BaseProp
        // and Int32 columns get Integer 0 and Amount columns get BigDecimal.valueOf(0.0), which
        // has scale 1. A new array is built on each call, so one caller's changes never reach
        // another's row.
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

        result[OrgId.getWriteIndex()] = 0;
        result[PeriodId.getWriteIndex()] = 0;
        result[Comassist1id.getWriteIndex()] = 0;
        result[Comassist2id.getWriteIndex()] = 0;
        result[EBizDate.getWriteIndex()] = "";
        // ExtFields gets the empty string here although its declared default text is a single
        // space.
        result[ExtFields.getWriteIndex()] = "";

        return result;
    }

}
