/*
 * Describes as enum constants the columns of t_fah_cdc_changed_evts, the record of changed events.
 * Each constant holds its column name, zero-based position, value type, length text, default and
 * nullable flag. Constants are found by column name or position (declaration order must match),
 * and createNewRowWithDefaultValue builds a row of defaults.
 */
package kd.fi.v2.fah.autogen.enums.cdc;

import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

/**
 * t_fah_cdc_changed_evts 事件变更记录表字段
 */
public enum FahCDCChangedEvtsEnum implements IFahDBFieldEnum {

    /**
     * Each constant's position argument must equal its declaration order, because the Integer
     * lookup below indexes values() directly; for example, fopertype is declared fifth and has
     * position 4.
     */
    id("fid", 0, DataValueTypeEnum.BaseProp, null, null, Boolean.FALSE),
    SrcRecId("fsrcrecid", 1, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    RequestId("frequestid", 2, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    CreateTime("fcreatetime", 3, DataValueTypeEnum.Date, null, "", Boolean.TRUE),
    OperType("fopertype", 4, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    Status("fstatus", 5, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    ;

    final String dbfieldNumber;
    final int dbfieldIndex;
    final DataValueTypeEnum fieldDataValueType;
    final String fieldLengthStr;//如果是基础值，此项为空
    /**
     * Declared as Object but filled from a String, so every default here is text such as "0" or
     * ""; createNewRowWithDefaultValue writes typed values by hand instead of reading this field.
     */
    final Object fieldDefaultValue;
    final Boolean isNullable;//是否允许为空值

    FahCDCChangedEvtsEnum(String dbfieldNumber, int dbfieldIndex, DataValueTypeEnum fieldDataValueType, String fieldLengthStr, String fieldDefaultValue, Boolean isNullable) {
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
     * Gives a one-based position for reading: fstatus at position 5 reads at 6, while
     * getWriteIndex keeps the zero-based value.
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

    public static FahCDCChangedEvtsEnum getByDbFieldNumber(String dbFieldNumber) {
        if (dbFieldNumber == null) {
            return null;
        }
        // Matching ignores case and uses Locale.ROOT, so locale-specific lowercasing rules cannot
        // change a name; "FSTATUS" maps to Status and an unknown name returns null.
        switch (dbFieldNumber.toLowerCase(Locale.ROOT)) {
            case "fid": return FahCDCChangedEvtsEnum.id;
            case "fsrcrecid": return FahCDCChangedEvtsEnum.SrcRecId;
            case "frequestid": return FahCDCChangedEvtsEnum.RequestId;
            case "fcreatetime": return FahCDCChangedEvtsEnum.CreateTime;
            case "fopertype": return FahCDCChangedEvtsEnum.OperType;
            case "fstatus": return FahCDCChangedEvtsEnum.Status;
            default: return null;
        }
    }

    public static FahCDCChangedEvtsEnum getByDbFieldNumber(Integer dbFieldIndex) {
        if (dbFieldIndex == null) {
            return null;
        }
        // Positions out of range, such as 6 or -1, return null, and 0 returns id.
        return (dbFieldIndex < 0 || dbFieldIndex >= values().length) ? null : values()[dbFieldIndex];
    }

    /**
     * 创建一个带默认值的新行
     */
    public static Object[] createNewRowWithDefaultValue() {
        // The length 6 matches the number of constants, so adding a column means changing this
        // size and the assignments below together.
        Object[] row = new Object[6];

        row[FahCDCChangedEvtsEnum.id.getDbfieldIndex()] = null;
        // The BaseProp default "0" is written as 0L, and the Date column's "" default is written
        // as null.
        row[FahCDCChangedEvtsEnum.SrcRecId.getDbfieldIndex()] = 0L;
        row[FahCDCChangedEvtsEnum.RequestId.getDbfieldIndex()] = 0L;
        row[FahCDCChangedEvtsEnum.CreateTime.getDbfieldIndex()] = null;
        row[FahCDCChangedEvtsEnum.OperType.getDbfieldIndex()] = "0";
        row[FahCDCChangedEvtsEnum.Status.getDbfieldIndex()] = "0";

        return row;
    }
}
