/*
 * Describes as enum constants the columns of t_fah_xla_merge_rule, the voucher merge rules. Each
 * constant holds its column name, zero-based position, value type, length text, default and
 * nullable flag. Constants are found by column name or position (declaration order must match),
 * and createNewRowWithDefaultValue builds a row of defaults.
 */
package kd.fi.v2.fah.autogen.enums.xlarule;

import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

/**
 * t_fah_xla_merge_rule 凭证合并规则表字段
 */
public enum FahXlaMergeRuleEnum implements IFahDBFieldEnum {

    /**
     * Id is the only column whose default is null, both here and in the row builder, so a fresh
     * row carries no id until one is set.
     */
    Id("fid", 0, DataValueTypeEnum.BaseProp, null, null, Boolean.FALSE),
    Number("fnumber", 1, DataValueTypeEnum.String, "30", " ", Boolean.FALSE),
    Name("fname", 2, DataValueTypeEnum.String, "50", " ", Boolean.FALSE),
    /**
     * Status starts as "A" and Enable as "1"; these are one-character text columns, and the row
     * builder writes the same values.
     */
    Status("fstatus", 3, DataValueTypeEnum.String, "1", "A", Boolean.FALSE),
    Enable("fenable", 4, DataValueTypeEnum.String, "1", "1", Boolean.FALSE),
    CreatorId("fcreatorid", 5, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    /**
     * CreateTime and ModifyTime are the only nullable columns here (TRUE). Their default text is
     * empty, and the row builder leaves their slots null.
     */
    CreateTime("fcreatetime", 6, DataValueTypeEnum.Date, null, "", Boolean.TRUE),
    ModifierId("fmodifierid", 7, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    ModifyTime("fmodifytime", 8, DataValueTypeEnum.Date, null, "", Boolean.TRUE),
    GroupId("fgroupid", 9, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    Description("fdescription", 10, DataValueTypeEnum.String, "255", " ", Boolean.FALSE),
    PassToGL("fpasstogl", 11, DataValueTypeEnum.String, "1", "1", Boolean.FALSE),
    SummaryType("fsummarytype", 12, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    /**
     * ExtendedField is the widest column, with length text "2000".
     */
    ExtendedField("fextendedfield", 13, DataValueTypeEnum.String, "2000", " ", Boolean.FALSE),
    /**
     * Positions 14 to 25 are one-character flag columns defaulting to "0", except CustomFieldEn at
     * 23, which is 255-length text defaulting to " ". The constant names do not follow the column
     * names: e.g. GrpSame_BillNum maps to "fbillnosummary" and GrpDiff_DC to "fdc". Find a column
     * through getByDbFieldNumber, not by deriving its name from the constant.
     */
    GrpSame_BookDate("fbookdatesummary", 14, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    GrpSame_BizDate("fbizdatesummary", 15, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    GrpSame_Creator("fcreatorsummary", 16, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    GrpSame_BillNum("fbillnosummary", 17, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    GrpDiff_ExchangeRate("fexchangerate", 18, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    GrpDiff_UnitPrice("funitprice", 19, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    GrpDiff_DC("fdc", 20, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    GrpSame_CustomField("fcustomfieldsummary", 21, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    GrpDiff_Customfield("fcustomfieldop", 22, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    CustomFieldEn("fcustomfielden", 23, DataValueTypeEnum.String, "255", " ", Boolean.FALSE),
    GrpSame_ExtFields("fextendedfieldsummary", 24, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    GrpDiff_ExtField("fextfieldop", 25, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
    ;

    final String dbfieldNumber;
    final int dbfieldIndex;
    final DataValueTypeEnum fieldDataValueType;
    final String fieldLengthStr;//如果是基础值，此项为空
    /**
     * Keeps the default exactly as the constructor text, so Id holds null and the date columns
     * hold "".
     */
    final Object fieldDefaultValue;
    final Boolean isNullable;//是否允许为空值

    FahXlaMergeRuleEnum(String dbfieldNumber, int dbfieldIndex, DataValueTypeEnum fieldDataValueType, String fieldLengthStr, String fieldDefaultValue, Boolean isNullable) {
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

    public int getReadIndex() {
        // One-based read position, one past the write position; e.g. Description at 10 reads at
        // 11, and the last column, GrpDiff_ExtField at 25, reads at 26.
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

    public static FahXlaMergeRuleEnum getByDbFieldNumber(String dbFieldNumber) {
        if (dbFieldNumber == null) {
            return null;
        }
        // Case-insensitive through the locale-neutral lowercase. There is one case for each of the
        // 26 column names, so every constant can be found by name, and anything else returns null.
        switch (dbFieldNumber.toLowerCase(Locale.ROOT)) {
            case "fid": return FahXlaMergeRuleEnum.Id;
            case "fnumber": return FahXlaMergeRuleEnum.Number;
            case "fname": return FahXlaMergeRuleEnum.Name;
            case "fstatus": return FahXlaMergeRuleEnum.Status;
            case "fenable": return FahXlaMergeRuleEnum.Enable;
            case "fcreatorid": return FahXlaMergeRuleEnum.CreatorId;
            case "fcreatetime": return FahXlaMergeRuleEnum.CreateTime;
            case "fmodifierid": return FahXlaMergeRuleEnum.ModifierId;
            case "fmodifytime": return FahXlaMergeRuleEnum.ModifyTime;
            case "fgroupid": return FahXlaMergeRuleEnum.GroupId;
            case "fdescription": return FahXlaMergeRuleEnum.Description;
            case "fpasstogl": return FahXlaMergeRuleEnum.PassToGL;
            case "fsummarytype": return FahXlaMergeRuleEnum.SummaryType;
            case "fextendedfield": return FahXlaMergeRuleEnum.ExtendedField;
            case "fbookdatesummary": return FahXlaMergeRuleEnum.GrpSame_BookDate;
            case "fbizdatesummary": return FahXlaMergeRuleEnum.GrpSame_BizDate;
            case "fcreatorsummary": return FahXlaMergeRuleEnum.GrpSame_Creator;
            case "fbillnosummary": return FahXlaMergeRuleEnum.GrpSame_BillNum;
            case "fexchangerate": return FahXlaMergeRuleEnum.GrpDiff_ExchangeRate;
            case "funitprice": return FahXlaMergeRuleEnum.GrpDiff_UnitPrice;
            case "fdc": return FahXlaMergeRuleEnum.GrpDiff_DC;
            case "fcustomfieldsummary": return FahXlaMergeRuleEnum.GrpSame_CustomField;
            case "fcustomfieldop": return FahXlaMergeRuleEnum.GrpDiff_Customfield;
            case "fcustomfielden": return FahXlaMergeRuleEnum.CustomFieldEn;
            case "fextendedfieldsummary": return FahXlaMergeRuleEnum.GrpSame_ExtFields;
            case "fextfieldop": return FahXlaMergeRuleEnum.GrpDiff_ExtField;
            default: return null;
        }
    }

    /**
     * Looks up by position, relying on each constant's index matching its declaration order. E.g.
     * 12 gives SummaryType, while 26 or -1 gives null because there are 26 constants.
     */
    public static FahXlaMergeRuleEnum getByDbFieldNumber(Integer dbFieldIndex) {
        if (dbFieldIndex == null) {
            return null;
        }
        return (dbFieldIndex < 0 || dbFieldIndex >= values().length) ? null : values()[dbFieldIndex];
    }

    /**
     * 创建一个带默认值的新行
     */
    public static Object[] createNewRowWithDefaultValue() {
        // 26 slots, one per constant. A new column needs this size raised, or its assignment below
        // throws ArrayIndexOutOfBoundsException.
        Object[] row = new Object[26];

        // Writes null, the array's initial value, so that every column still gets one explicit
        // line.
        row[FahXlaMergeRuleEnum.Id.getDbfieldIndex()] = null;
        row[FahXlaMergeRuleEnum.Number.getDbfieldIndex()] = " ";
        row[FahXlaMergeRuleEnum.Name.getDbfieldIndex()] = " ";
        row[FahXlaMergeRuleEnum.Status.getDbfieldIndex()] = "A";
        row[FahXlaMergeRuleEnum.Enable.getDbfieldIndex()] = "1";
        // CreatorId, ModifierId and GroupId get the int literal 0, boxed as Integer, so code
        // reading these slots receives an Integer, not a Long.
        row[FahXlaMergeRuleEnum.CreatorId.getDbfieldIndex()] = 0;
        // The nullable date columns stay null in a new row.
        row[FahXlaMergeRuleEnum.CreateTime.getDbfieldIndex()] = null;
        row[FahXlaMergeRuleEnum.ModifierId.getDbfieldIndex()] = 0;
        row[FahXlaMergeRuleEnum.ModifyTime.getDbfieldIndex()] = null;
        row[FahXlaMergeRuleEnum.GroupId.getDbfieldIndex()] = 0;
        row[FahXlaMergeRuleEnum.Description.getDbfieldIndex()] = " ";
        // PassToGL starts as "1" and SummaryType as "0", matching the default text of their
        // constants.
        row[FahXlaMergeRuleEnum.PassToGL.getDbfieldIndex()] = "1";
        row[FahXlaMergeRuleEnum.SummaryType.getDbfieldIndex()] = "0";
        row[FahXlaMergeRuleEnum.ExtendedField.getDbfieldIndex()] = " ";
        // The flag columns from 14 to 22 all start as "0", matching each constant's default text.
        row[FahXlaMergeRuleEnum.GrpSame_BookDate.getDbfieldIndex()] = "0";
        row[FahXlaMergeRuleEnum.GrpSame_BizDate.getDbfieldIndex()] = "0";
        row[FahXlaMergeRuleEnum.GrpSame_Creator.getDbfieldIndex()] = "0";
        row[FahXlaMergeRuleEnum.GrpSame_BillNum.getDbfieldIndex()] = "0";
        row[FahXlaMergeRuleEnum.GrpDiff_ExchangeRate.getDbfieldIndex()] = "0";
        row[FahXlaMergeRuleEnum.GrpDiff_UnitPrice.getDbfieldIndex()] = "0";
        row[FahXlaMergeRuleEnum.GrpDiff_DC.getDbfieldIndex()] = "0";
        row[FahXlaMergeRuleEnum.GrpSame_CustomField.getDbfieldIndex()] = "0";
        row[FahXlaMergeRuleEnum.GrpDiff_Customfield.getDbfieldIndex()] = "0";
        // CustomFieldEn sits between the flags but is a text column, so it takes " " like Number
        // and Description.
        row[FahXlaMergeRuleEnum.CustomFieldEn.getDbfieldIndex()] = " ";
        row[FahXlaMergeRuleEnum.GrpSame_ExtFields.getDbfieldIndex()] = "0";
        row[FahXlaMergeRuleEnum.GrpDiff_ExtField.getDbfieldIndex()] = "0";

        return row;
    }
}
