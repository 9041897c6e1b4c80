/*
 * Describes as enum constants the columns of t_fah_mergegrp_tmp, the temporary merge groups of a
 * request. Each constant holds its column name, zero-based position, value type, length text,
 * default and nullable flag. Constants are found by column name or position (declaration order
 * must match), and createNewRowWithDefaultValue builds a row of defaults.
 */
package kd.fi.v2.fah.autogen.enums.merge;

import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

/**
 * Each constant is one column, and its ordinal must equal its dbfieldIndex. The Integer lookup
 * reads values() by position, and the default row is built with exactly ten slots, so a new column
 * must be appended with the next index.
 */
public enum FahMergeGrpTmpEnum implements IFahDBFieldEnum {

    /**
     * Id, GrpId, ParentGrpId, RequestId, MergeRuleId and GrpKeyHash are BaseProp columns. Each has
     * no length text and default text "0", which the default row writes as the Long 0L.
     */
    Id("fid", 0, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    GrpId("fgrpid", 1, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    ParentGrpId("fparentgrpid", 2, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    RequestId("frequestid", 3, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    MergeRuleId("fmergeruleid", 4, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    /**
     * GrpKeyType is a one-character string column. Its default text "0" is stored as the String
     * "0" in the default row, not as a number.
     */
    GrpKeyType("fgrpkeytype", 5, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    GrpKeyHash("fgrpkeyhash", 6, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    SaveBatchNo("fsavebatchno", 7, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
    SrcRecCnt("fsrcreccnt", 8, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
    /**
     * GrpRowData is the only nullable column in this table. Its default is a single space rather
     * than null or an empty string.
     */
    GrpRowData("fgrprowdata", 9, DataValueTypeEnum.String, null, " ", Boolean.TRUE),
    ;

    /**
     * The six fields are final and set only by the constructor, so each constant's column metadata
     * stays fixed once the enum is loaded.
     */
    final String dbfieldNumber;
    final int dbfieldIndex;
    final DataValueTypeEnum fieldDataValueType;
    final String fieldLengthStr;//如果是基础值，此项为空
    /**
     * Holds the default as the text passed in, for example "0" for SaveBatchNo. It is not the
     * typed value the default row uses, which is Integer 0.
     */
    final Object fieldDefaultValue;
    final Boolean isNullable;//是否允许为空值

    FahMergeGrpTmpEnum(String dbfieldNumber, int dbfieldIndex, DataValueTypeEnum fieldDataValueType, String fieldLengthStr, String fieldDefaultValue, Boolean isNullable) {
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
     * Returns a one-based position: SrcRecCnt, at index 8, gives 9. getWriteIndex and both index
     * getters return the zero-based 8.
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

    public static FahMergeGrpTmpEnum getByDbFieldNumber(String dbFieldNumber) {
        if (dbFieldNumber == null) {
            return null;
        }
        switch (dbFieldNumber.toLowerCase(Locale.ROOT)) {
            case "fid": return FahMergeGrpTmpEnum.Id;
            case "fgrpid": return FahMergeGrpTmpEnum.GrpId;
            case "fparentgrpid": return FahMergeGrpTmpEnum.ParentGrpId;
            case "frequestid": return FahMergeGrpTmpEnum.RequestId;
            case "fmergeruleid": return FahMergeGrpTmpEnum.MergeRuleId;
            case "fgrpkeytype": return FahMergeGrpTmpEnum.GrpKeyType;
            case "fgrpkeyhash": return FahMergeGrpTmpEnum.GrpKeyHash;
            case "fsavebatchno": return FahMergeGrpTmpEnum.SaveBatchNo;
            case "fsrcreccnt": return FahMergeGrpTmpEnum.SrcRecCnt;
            case "fgrprowdata": return FahMergeGrpTmpEnum.GrpRowData;
            // Unknown names give null instead of an exception, so callers must check the result.
            // This includes names with surrounding spaces, because nothing trims the input.
            default: return null;
        }
    }

    /**
     * This overload shares its name with the String lookup. An int argument autoboxes to Integer
     * and selects this one, while a String argument selects the name search.
     */
    public static FahMergeGrpTmpEnum getByDbFieldNumber(Integer dbFieldIndex) {
        if (dbFieldIndex == null) {
            return null;
        }
        // Indexes 0 to 9 map to Id through GrpRowData. An index of 10 or -1 returns null rather
        // than throwing ArrayIndexOutOfBoundsException.
        return (dbFieldIndex < 0 || dbFieldIndex >= values().length) ? null : values()[dbFieldIndex];
    }

    /**
     * 创建一个带默认值的新行
     */
    public static Object[] createNewRowWithDefaultValue() {

        // The size 10 equals the constant count. Adding a column means updating this size, the
        // switch above and a slot assignment below together.
        Object[] row = new Object[10];

        row[FahMergeGrpTmpEnum.Id.getDbfieldIndex()] = 0L;
        row[FahMergeGrpTmpEnum.GrpId.getDbfieldIndex()] = 0L;
        row[FahMergeGrpTmpEnum.ParentGrpId.getDbfieldIndex()] = 0L;
        row[FahMergeGrpTmpEnum.RequestId.getDbfieldIndex()] = 0L;
        row[FahMergeGrpTmpEnum.MergeRuleId.getDbfieldIndex()] = 0L;
        row[FahMergeGrpTmpEnum.GrpKeyType.getDbfieldIndex()] = "0";
        row[FahMergeGrpTmpEnum.GrpKeyHash.getDbfieldIndex()] = 0L;
        row[FahMergeGrpTmpEnum.SaveBatchNo.getDbfieldIndex()] = 0;
        row[FahMergeGrpTmpEnum.SrcRecCnt.getDbfieldIndex()] = 0;
        row[FahMergeGrpTmpEnum.GrpRowData.getDbfieldIndex()] = " ";

        return row;
    }

}
