/*
 * Describes as enum constants the columns of t_fah_mulcondition_out, the output fields of a
 * conditional value setting. Each constant holds its column name, zero-based position, value type,
 * length text, default and nullable flag. Constants are found by column name or position
 * (declaration order must match), and createNewRowWithDefaultValue builds a row of defaults.
 */
package kd.fi.v2.fah.autogen.enums.conditions;

import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

/**
 * 条件取值配置的目标字段分录 t_fah_mulcondition_out
 */
public enum FahMulConditionOutEnum implements IFahDBFieldEnum {

    /**
     * Id and EntryId pass null as both length and default text. Their new-row slots therefore stay
     * null, even though their nullable flag is FALSE.
     */
    Id("fid", 0, DataValueTypeEnum.BaseProp, null, null, Boolean.FALSE),
    EntryId("fentryid", 1, DataValueTypeEnum.BaseProp, null, null, Boolean.FALSE),
    Seq("fseq", 2, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
    /**
     * The two output-target text columns take length text "100". The BaseProp and Int32 columns
     * pass null for the length.
     */
    OutputTargetEntity("foutputtargetentity", 3, DataValueTypeEnum.String, "100", " ", Boolean.FALSE),
    OutputTargetField("foutputtargetfield", 4, DataValueTypeEnum.String, "100", " ", Boolean.FALSE),
    AsstactTypeId("fasstacttypeid", 5, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    ;

    final String dbfieldNumber;
    final int dbfieldIndex;
    final DataValueTypeEnum fieldDataValueType;
    final String fieldLengthStr;//如果是基础值，此项为空
    /**
     * Stores the constructor's default text without conversion. For Seq this yields the String
     * "0", while createNewRowWithDefaultValue writes Integer 0.
     */
    final Object fieldDefaultValue;
    final Boolean isNullable;//是否允许为空值


    /**
     * Assigns the fields in a different order than the parameters, which changes nothing because
     * each assignment is independent. No argument is checked or converted.
     */
    FahMulConditionOutEnum(String dbfieldNumber, int dbfieldIndex, DataValueTypeEnum fieldDataValueType, String fieldLengthStr, String fieldDefaultValue, Boolean isNullable) {
        this.dbfieldNumber = dbfieldNumber;
        this.dbfieldIndex = dbfieldIndex;
        this.fieldLengthStr = fieldLengthStr;
        this.fieldDefaultValue = fieldDefaultValue;
        this.isNullable = isNullable;
        this.fieldDataValueType = fieldDataValueType;
    }

    @Override
    public String toString() {
        // Returns the column name, so putting a constant into a string yields text such as
        // "foutputtargetfield" rather than the constant name.
        return dbfieldNumber;
    }

    public String getDBFieldNumber() {
        return dbfieldNumber;
    }

    public int getReadIndex() {
        // Gives a one-based position: Id reads at 1, and AsstactTypeId, the last constant, reads
        // at 6.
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

    public static FahMulConditionOutEnum getByDbFieldNumber(String dbFieldNumber) {
        if (dbFieldNumber == null) {
            return null;
        }
        // Lower-cases the input with Locale.ROOT before matching, so "FSEQ" finds Seq. The input
        // is not trimmed, so " fseq" falls through to null.
        switch (dbFieldNumber.toLowerCase(Locale.ROOT)) {
            case "fid": return FahMulConditionOutEnum.Id;
            case "fentryid": return FahMulConditionOutEnum.EntryId;
            case "fseq": return FahMulConditionOutEnum.Seq;
            case "foutputtargetentity": return FahMulConditionOutEnum.OutputTargetEntity;
            case "foutputtargetfield": return FahMulConditionOutEnum.OutputTargetField;
            case "fasstacttypeid": return FahMulConditionOutEnum.AsstactTypeId;
            default: return null;
        }
    }

    public static FahMulConditionOutEnum getByDbFieldNumber(Integer dbFieldIndex) {
        if (dbFieldIndex == null) {
            return null;
        }
        // Position lookup depends on each constant's position equalling its declaration index. For
        // example, 3 gives OutputTargetEntity and 6 gives null. Java's values() returns a fresh
        // array copy on each call.
        return (dbFieldIndex < 0 || dbFieldIndex >= values().length) ? null : values()[dbFieldIndex];
    }

    /**
     * 创建一个带默认值的新行
     */
    public static Object[] createNewRowWithDefaultValue() {

        // Six slots, one per constant, each addressed by that constant's position rather than by a
        // literal index.
        Object[] row = new Object[6];

        // Explicit null matches the null default text given to Id and to EntryId below.
        row[FahMulConditionOutEnum.Id.getDbfieldIndex()] = null;
        row[FahMulConditionOutEnum.EntryId.getDbfieldIndex()] = null;
        row[FahMulConditionOutEnum.Seq.getDbfieldIndex()] = 0;
        // A single space, not an empty string, is the blank value for both output-target text
        // columns, the same as their default text.
        row[FahMulConditionOutEnum.OutputTargetEntity.getDbfieldIndex()] = " ";
        row[FahMulConditionOutEnum.OutputTargetField.getDbfieldIndex()] = " ";
        // AsstactTypeId gets Integer 0, not Long, even though it is a BaseProp column.
        row[FahMulConditionOutEnum.AsstactTypeId.getDbfieldIndex()] = 0;

        return row;
    }

}
