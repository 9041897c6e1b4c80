/*
 * Describes the fourteen columns of a clean-task registration table as enum constants. Each holds
 * column name, zero-based position, value type, optional length text, default text and nullable
 * flag. The columns cover a table type, a target table name, a route key, a case-format flag, an
 * enable flag, an expiry interval, a batch size, a filter text, a clean mode, and creator and
 * modifier ids and times. Name lookup, position lookup and the row builder all address columns by
 * dbfieldIndex, which follows declaration order 0 to 13. A new column must be appended with the
 * next index, given a switch case and counted in the row array's size.
 */
package kd.fi.v2.fah.autogen.enums.clean;

import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

public enum FahCleanTaskRegEnum implements IFahDBFieldEnum {
    
    /**
     * Id has no default and is not nullable; the row builder leaves its slot null.
     */
    Id("fid", 0, DataValueTypeEnum.BaseProp, null, null, Boolean.FALSE),
    TableType("ftabletype", 1, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    /**
     * Non-nullable text columns default to a single space rather than an empty string, here and in
     * DBRouteKey, DataFilter and DataCleanMode. Lengths are kept as text: "100", "30" and "1000".
     */
    TargetTableName("ftargettablename", 2, DataValueTypeEnum.String, "100", " ", Boolean.FALSE),
    DBRouteKey("fdbroutekey", 3, DataValueTypeEnum.String, "30", " ", Boolean.FALSE),
    TableNameCaseFormat("ftablenamecaseformat", 4, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    /**
     * Enable is the only column whose default is "1"; the other one-character flags default to "0"
     * or a space.
     */
    Enable("fenable", 5, DataValueTypeEnum.String, "1", "1", Boolean.FALSE),
    DataExpireInterval("fdataexpireinterval", 6, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    MaxDataCntPreBatch("fmaxdatacntprebatch", 7, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
    DataFilter("fdatafilter", 8, DataValueTypeEnum.String, "1000", " ", Boolean.FALSE),
    DataCleanMode("fdatacleanmode", 9, DataValueTypeEnum.String, "1", " ", Boolean.FALSE),
    /**
     * CreatorId defaults to "0" but ModifierId to null, though neither is nullable. The row
     * builder follows this with 0 for the creator and null for the modifier.
     */
    CreatorId("fcreatorid", 10, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    /**
     * CreateTime and ModifyTime are the only nullable columns in this table, and a new row leaves
     * both null.
     */
    CreateTime("fcreatetime", 11, DataValueTypeEnum.Date, null, "", Boolean.TRUE),
    ModifierId("fmodifierid", 12, DataValueTypeEnum.BaseProp, null, null, Boolean.FALSE),
    ModifyTime("fmodifytime", 13, DataValueTypeEnum.Date, null, "", Boolean.TRUE),
    ;
   
    final String dbfieldNumber;
    final int dbfieldIndex;
    final DataValueTypeEnum fieldDataValueType;
    final String fieldLengthStr;//如果是基础值，此项为空 
    final Object fieldDefaultValue;
    final Boolean isNullable;//是否允许为空值 
    

    FahCleanTaskRegEnum(String dbfieldNumber, int dbfieldIndex, DataValueTypeEnum fieldDataValueType, String fieldLengthStr, String fieldDefaultValue, Boolean isNullable) {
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

    /**
     * One-based position, e.g. ModifyTime at index 13 reads from 14, while getWriteIndex returns
     * 13.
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

    public static FahCleanTaskRegEnum getByDbFieldNumber(String dbFieldNumber) {
        if (dbFieldNumber == null) {
            return null;
        }
        // Names match after lower-casing under Locale.ROOT, so "FDBRouteKey" resolves to
        // DBRouteKey. A null or unlisted name returns null.
        switch (dbFieldNumber.toLowerCase(Locale.ROOT)) {
            case "fid": return FahCleanTaskRegEnum.Id;
            case "ftabletype": return FahCleanTaskRegEnum.TableType;
            case "ftargettablename": return FahCleanTaskRegEnum.TargetTableName;
            case "fdbroutekey": return FahCleanTaskRegEnum.DBRouteKey;
            case "ftablenamecaseformat": return FahCleanTaskRegEnum.TableNameCaseFormat;
            case "fenable": return FahCleanTaskRegEnum.Enable;
            case "fdataexpireinterval": return FahCleanTaskRegEnum.DataExpireInterval;
            case "fmaxdatacntprebatch": return FahCleanTaskRegEnum.MaxDataCntPreBatch;
            case "fdatafilter": return FahCleanTaskRegEnum.DataFilter;
            case "fdatacleanmode": return FahCleanTaskRegEnum.DataCleanMode;
            case "fcreatorid": return FahCleanTaskRegEnum.CreatorId;
            case "fcreatetime": return FahCleanTaskRegEnum.CreateTime;
            case "fmodifierid": return FahCleanTaskRegEnum.ModifierId;
            case "fmodifytime": return FahCleanTaskRegEnum.ModifyTime;
            default: return null;
        }
    }

    /**
     * Null is rejected before the range check so it is never unboxed. Otherwise the position
     * indexes values(): 5 gives Enable, 13 gives ModifyTime, and -1 or 14 give null.
     */
    public static FahCleanTaskRegEnum getByDbFieldNumber(Integer dbFieldIndex) {
        if (dbFieldIndex == null) {
            return null;
        }
        return (dbFieldIndex < 0 || dbFieldIndex >= values().length) ? null : values()[dbFieldIndex];
    }

    /**
     * 创建一个带默认值的新行
     */
    public static Object[] createNewRowWithDefaultValue() {

        // Size 14 must equal values().length. Each slot gets a literal value rather than
        // fieldDefaultValue. DataExpireInterval, MaxDataCntPreBatch and CreatorId get Integer 0
        // against the stored text "0", so a changed constant default is not carried into this row.
        Object[] row = new Object[14];

        row[FahCleanTaskRegEnum.Id.getDbfieldIndex()] = null;
        row[FahCleanTaskRegEnum.TableType.getDbfieldIndex()] = "0";
        row[FahCleanTaskRegEnum.TargetTableName.getDbfieldIndex()] = " ";
        row[FahCleanTaskRegEnum.DBRouteKey.getDbfieldIndex()] = " ";
        row[FahCleanTaskRegEnum.TableNameCaseFormat.getDbfieldIndex()] = "0";
        row[FahCleanTaskRegEnum.Enable.getDbfieldIndex()] = "1";
        row[FahCleanTaskRegEnum.DataExpireInterval.getDbfieldIndex()] = 0;
        row[FahCleanTaskRegEnum.MaxDataCntPreBatch.getDbfieldIndex()] = 0;
        row[FahCleanTaskRegEnum.DataFilter.getDbfieldIndex()] = " ";
        row[FahCleanTaskRegEnum.DataCleanMode.getDbfieldIndex()] = " ";
        row[FahCleanTaskRegEnum.CreatorId.getDbfieldIndex()] = 0;
        row[FahCleanTaskRegEnum.CreateTime.getDbfieldIndex()] = null;
        row[FahCleanTaskRegEnum.ModifierId.getDbfieldIndex()] = null;
        row[FahCleanTaskRegEnum.ModifyTime.getDbfieldIndex()] = null;

        return row;
    }

}
