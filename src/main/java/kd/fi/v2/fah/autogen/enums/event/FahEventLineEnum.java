/*
 * Describes the 19 columns of the event line table in the same pattern as the header enum. The
 * columns are an entry id, then the header id, then source and rule references, a base amount with
 * its currency, four further amount and currency pairs, a line status and a dimension group value
 * id. Lookup by name or position and the default row all depend on each constant's position
 * matching its ordinal.
 */
package kd.fi.v2.fah.autogen.enums.event;

import java.math.BigDecimal;
import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

public enum FahEventLineEnum implements IFahDBFieldEnum {

    /**
     * Each position must equal the constant's ordinal, since the Integer lookup indexes values()
     * and the default row is positional.
     */
    EntryId("fentryid", 0, DataValueTypeEnum.BaseProp, null, "0", false),
    Id("fid", 1, DataValueTypeEnum.BaseProp, null, "0", false),
    Seq("fseq", 2, DataValueTypeEnum.Int32, null, "0", false),
    LineTypeId("flinetypeid", 3, DataValueTypeEnum.BaseProp, null, "0", false),
    SourceEntry("fsourceentry", 4, DataValueTypeEnum.String, "36", " ", false),
    SrcBillEntryId("fsrcbillentryid", 5, DataValueTypeEnum.BaseProp, null, "0", false),
    SrcLineRuleId("fsrclineruleid", 6, DataValueTypeEnum.BaseProp, null, "0", false),
    /**
     * The constant keeps "0.0" as a string, while the default row uses BigDecimal.valueOf(0.0),
     * which has scale 1. Comparisons against it should use compareTo, because equals would fail
     * against BigDecimal.ZERO.
     */
    AMOUNT("famount", 7, DataValueTypeEnum.Amount, null, "0.0", false),
    /**
     * Among the amount columns only AMOUNT is non-nullable. All five currency columns, the four
     * extra amounts and the dimension group value id are flagged nullable.
     */
    CurrencyId("fcurrencyid", 8, DataValueTypeEnum.BaseProp, null, "0", true),
    Amount1("famount1", 9, DataValueTypeEnum.Amount, null, "0.0", true),
    CurrencyId1("fcurrencyid1", 10, DataValueTypeEnum.BaseProp, null, "0", true),
    Amount2("famount2", 11, DataValueTypeEnum.Amount, null, "0.0", true),
    CurrencyId2("fcurrencyid2", 12, DataValueTypeEnum.BaseProp, null, "0", true),
    Amount3("famount3", 13, DataValueTypeEnum.Amount, null, "0.0", true),
    CurrencyId3("fcurrencyid3", 14, DataValueTypeEnum.BaseProp, null, "0", true),
    Amount4("famount4", 15, DataValueTypeEnum.Amount, null, "0.0", true),
    CurrencyId4("fcurrencyid4", 16, DataValueTypeEnum.BaseProp, null, "0", true),
    BizLineStatus("fbizlinestatus", 17, DataValueTypeEnum.String, "1", "0", false),
    DimGrpValId("fdimgrpvalid", 18, DataValueTypeEnum.BaseProp, null, "0", true);

    final String dbfieldNumber;
    final int dbfieldIndex;
    final DataValueTypeEnum fieldDataValueType;
    final String fieldLengthStr;
    final Object fieldDefaultValue;
    final Boolean isNullable;

    FahEventLineEnum(String dbfieldNumber, int dbfieldIndex, DataValueTypeEnum fieldDataValueType, String fieldLengthStr, String fieldDefaultValue, Boolean isNullable) {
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
        return this.dbfieldNumber;
    }

    /**
     * One above the write index; for example, AMOUNT is written at 7 and read at 8.
     */
    public int getReadIndex() {
        return this.dbfieldIndex + 1;
    }

    public int getWriteIndex() {
        return this.dbfieldIndex;
    }

    @Override
    public int getDBFieldIndex() {
        return this.dbfieldIndex;
    }

    @Override
    public String getItemKey() {
        return this.dbfieldNumber;
    }

    @Override
    public DataValueTypeEnum getFieldDataValueType() {
        return this.fieldDataValueType;
    }

    public String getDbfieldNumber() {
        return dbfieldNumber;
    }

    @Override
    public int getDbfieldIndex() {
        return dbfieldIndex;
    }

    public String getFieldLengthStr() {
        return fieldLengthStr;
    }

    public Object getFieldDefaultValue() {
        return fieldDefaultValue;
    }

    public Boolean isNullable() {
        return this.isNullable;
    }

    /**
     * Case-insensitive through Locale.ROOT. "FAMOUNT" maps to the constant AMOUNT, whose Java name
     * is the only one upper-cased. Null or an unknown name returns null.
     */
    public static FahEventLineEnum getByDbFieldNumber(String dbFieldNumber) {
        if (dbFieldNumber != null) {
            switch (dbFieldNumber.toLowerCase(Locale.ROOT)) {
                case "fentryid":
                    return EntryId;
                case "fid":
                    return Id;
                case "fseq":
                    return Seq;
                case "flinetypeid":
                    return LineTypeId;
                case "fsourceentry":
                    return SourceEntry;
                case "fsrcbillentryid":
                    return SrcBillEntryId;
                case "fsrclineruleid":
                    return SrcLineRuleId;
                case "famount":
                    return AMOUNT;
                case "fcurrencyid":
                    return CurrencyId;
                case "famount1":
                    return Amount1;
                case "fcurrencyid1":
                    return CurrencyId1;
                case "famount2":
                    return Amount2;
                case "fcurrencyid2":
                    return CurrencyId2;
                case "famount3":
                    return Amount3;
                case "fcurrencyid3":
                    return CurrencyId3;
                case "famount4":
                    return Amount4;
                case "fcurrencyid4":
                    return CurrencyId4;
                case "fbizlinestatus":
                    return BizLineStatus;
                case "fdimgrpvalid":
                    return DimGrpValId;
            }
        }
        return null;
    }

    /**
     * Lookup by position, valid from 0 to 18. For example, 7 gives AMOUNT, while 19 or null give
     * null.
     */
    public static FahEventLineEnum getByDbFieldNumber(Integer dbFieldIndex) {
        if (dbFieldIndex == null || dbFieldIndex < 0 || dbFieldIndex >= values().length) {
            return null;
        }
        return values()[dbFieldIndex];
    }

    /**
     * Amount slots 7, 9, 11, 13 and 15 get BigDecimal zero, the source entry at 4 gets " ", line
     * status at 18's neighbour 17 gets "0", and the rest get Integer 0. Unlike the header row, no
     * slot is null. Each call returns a new array.
     */
    public static Object[] createNewRowWithDefaultValue() {
        return new Object[]{0, 0, 0, 0, " ", 0, 0, BigDecimal.valueOf(0.0), 0, BigDecimal.valueOf(0.0), 0, BigDecimal.valueOf(0.0), 0, BigDecimal.valueOf(0.0), 0, BigDecimal.valueOf(0.0), 0, "0", 0};
    }
}
