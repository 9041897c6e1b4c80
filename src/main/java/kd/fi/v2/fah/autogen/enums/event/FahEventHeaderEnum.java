/*
 * Describes each column of the event header table as a constant. Each constant holds the column
 * name, its zero-based position, its value type, a length for string columns, a declared default
 * and a nullability flag. Columns are found by name, case-insensitively, or by position.
 * createNewRowWithDefaultValue builds an Object[] in the same positional order, so a slot in that
 * row is addressed with getWriteIndex. getReadIndex gives the same column's position plus one.
 */
package kd.fi.v2.fah.autogen.enums.event;

import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

public enum FahEventHeaderEnum implements IFahDBFieldEnum {

    /**
     * The second argument must equal the constant's ordinal, because the Integer lookup indexes
     * values() and the default row is laid out by position. A column inserted in the middle
     * therefore forces renumbering of every later constant and a matching change to the default
     * row.
     */
    Id("fid", 0, DataValueTypeEnum.BaseProp, null, "0", false),
    Number("fnumber", 1, DataValueTypeEnum.String, "30", " ", false),
    OrgId("forgid", 2, DataValueTypeEnum.BaseProp, null, "0", false),
    Src_SysType("fsrc_systype", 3, DataValueTypeEnum.BaseProp, null, "0", false),
    Src_SysId("fsrc_sysid", 4, DataValueTypeEnum.BaseProp, null, "0", false),
    Src_BillType("fsrc_billtype", 5, DataValueTypeEnum.String, "36", " ", false),
    Src_BillNo("fsrc_billno", 6, DataValueTypeEnum.String, "80", " ", false),
    Src_BillId("fsrc_billid", 7, DataValueTypeEnum.BaseProp, null, "0", false),
    SourceEntry("fsourceentry", 8, DataValueTypeEnum.String, "36", " ", false),
    SourceEntryId("fsourceentryid", 9, DataValueTypeEnum.BaseProp, null, "0", false),
    EvtClassId("fevtclassid", 10, DataValueTypeEnum.BaseProp, null, null, true),
    EvtTypeId("fevttypeid", 11, DataValueTypeEnum.BaseProp, null, null, true),
    /**
     * Date columns declare an empty string as their default, but the default row holds null at
     * their positions. The constant's default and the row's value are therefore not
     * interchangeable.
     */
    BizDate("fbizdate", 12, DataValueTypeEnum.Date, null, "", true),
    BookedDate("fbookeddate", 13, DataValueTypeEnum.Date, null, "", true),
    RuleId("fruleid", 14, DataValueTypeEnum.BaseProp, null, "0", false),
    RuleVersion("fruleversion", 15, DataValueTypeEnum.Int32, null, "0", false),
    DispatchId("fdispatchid", 16, DataValueTypeEnum.BaseProp, null, "0", false),
    DispatchVersion("fdispatchversion", 17, DataValueTypeEnum.Int32, null, "0", false),
    EvtLineCnt("fevtlinecnt", 18, DataValueTypeEnum.Int32, null, "0", false),
    CreateStage("fcreatestage", 19, DataValueTypeEnum.String, "1", "0", false),
    CreateStatus("fcreatestatus", 20, DataValueTypeEnum.String, "1", "0", false),
    NeedAcct("fneedacct", 21, DataValueTypeEnum.String, "1", "0", false),
    BizDataStatus("fbizdatastatus", 22, DataValueTypeEnum.String, "1", "0", false),
    IsPreview("fispreview", 23, DataValueTypeEnum.String, "1", "0", false),
    RelateId("frelateid", 24, DataValueTypeEnum.BaseProp, null, "0", false),
    ReverseStatus("freversestatus", 25, DataValueTypeEnum.String, "1", "0", false),
    CreateTime("fcreatetime", 26, DataValueTypeEnum.Date, null, "", true),
    ModifyTime("fmodifytime", 27, DataValueTypeEnum.Date, null, "", true),
    CreatorId("fcreatorid", 28, DataValueTypeEnum.BaseProp, null, "0", false),
    ModifierId("fmodifierid", 29, DataValueTypeEnum.BaseProp, null, "0", false),
    RequestId("frequestid", 30, DataValueTypeEnum.BaseProp, null, null, false),
    PartitionGrpCode("fpartitiongrpcode", 31, DataValueTypeEnum.Int32, null, "", false),
    Status("fstatus", 32, DataValueTypeEnum.String, "1", "4", false),
    CDCStatus("fcdcstatus", 33, DataValueTypeEnum.String, "1", "0", false);

    final String dbfieldNumber;
    final int dbfieldIndex;
    final DataValueTypeEnum fieldDataValueType;
    final String fieldLengthStr;
    /**
     * Holds the constructor's string unchanged, for example "0" for id columns rather than a
     * number. The typed values a new row starts with appear only in createNewRowWithDefaultValue.
     */
    final Object fieldDefaultValue;
    /**
     * Boxed Boolean, but every constant passes a literal, so it is never null for the declared
     * columns.
     */
    final Boolean isNullable;

    FahEventHeaderEnum(String dbfieldNumber, int dbfieldIndex, DataValueTypeEnum fieldDataValueType, String fieldLengthStr, String fieldDefaultValue, Boolean isNullable) {
        this.dbfieldNumber = dbfieldNumber;
        this.dbfieldIndex = dbfieldIndex;
        this.fieldLengthStr = fieldLengthStr;
        this.fieldDefaultValue = fieldDefaultValue;
        this.isNullable = isNullable;
        this.fieldDataValueType = fieldDataValueType;
    }

    @Override
    public String toString() {
        // String concatenation or formatting of a constant therefore yields the column name, such
        // as "fnumber", not the constant name Number.
        return dbfieldNumber;
    }

    public String getDBFieldNumber() {
        return this.dbfieldNumber;
    }

    /**
     * Always one above the write index; for example, Number has write index 1 and read index 2.
     */
    public int getReadIndex() {
        return this.dbfieldIndex + 1;
    }

    public int getWriteIndex() {
        return this.dbfieldIndex;
    }

    /**
     * Returns the same position as getDbfieldIndex and getWriteIndex; the two differently cased
     * getters both satisfy the interface.
     */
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
     * Lowercases with Locale.ROOT so that "FID" or "fId" maps to Id whatever the default locale.
     * An unknown name or null returns null.
     */
    public static FahEventHeaderEnum getByDbFieldNumber(String dbFieldNumber) {
        if (dbFieldNumber != null) {
            switch (dbFieldNumber.toLowerCase(Locale.ROOT)) {
                case "fid":
                    return Id;
                case "fnumber":
                    return Number;
                case "forgid":
                    return OrgId;
                case "fsrc_systype":
                    return Src_SysType;
                case "fsrc_sysid":
                    return Src_SysId;
                case "fsrc_billtype":
                    return Src_BillType;
                case "fsrc_billno":
                    return Src_BillNo;
                case "fsrc_billid":
                    return Src_BillId;
                case "fsourceentry":
                    return SourceEntry;
                case "fsourceentryid":
                    return SourceEntryId;
                case "fevtclassid":
                    return EvtClassId;
                case "fevttypeid":
                    return EvtTypeId;
                case "fbizdate":
                    return BizDate;
                case "fbookeddate":
                    return BookedDate;
                case "fruleid":
                    return RuleId;
                case "fruleversion":
                    return RuleVersion;
                case "fdispatchid":
                    return DispatchId;
                case "fdispatchversion":
                    return DispatchVersion;
                case "fevtlinecnt":
                    return EvtLineCnt;
                case "fcreatestage":
                    return CreateStage;
                case "fcreatestatus":
                    return CreateStatus;
                case "fneedacct":
                    return NeedAcct;
                case "fbizdatastatus":
                    return BizDataStatus;
                case "fispreview":
                    return IsPreview;
                case "frelateid":
                    return RelateId;
                case "freversestatus":
                    return ReverseStatus;
                case "fcreatetime":
                    return CreateTime;
                case "fmodifytime":
                    return ModifyTime;
                case "fcreatorid":
                    return CreatorId;
                case "fmodifierid":
                    return ModifierId;
                case "frequestid":
                    return RequestId;
                case "fpartitiongrpcode":
                    return PartitionGrpCode;
                case "fstatus":
                    return Status;
                case "fcdcstatus":
                    return CDCStatus;
            }
        }
        return null;
    }

    /**
     * Despite its name, looks up by position and relies on each index equalling the ordinal. For
     * example, 5 gives Src_BillType, while -1, 34 or null give null.
     */
    public static FahEventHeaderEnum getByDbFieldNumber(Integer dbFieldIndex) {
        if (dbFieldIndex == null || dbFieldIndex < 0 || dbFieldIndex >= values().length) {
            return null;
        }
        return values()[dbFieldIndex];
    }

    /**
     * One slot per constant in order, 34 in all. Id and integer columns get Integer 0, string
     * columns get " " or their status code, and class, type, date, request and partition columns
     * get null. For example, slot 32 (Status) holds "4". Each call returns a fresh array, so
     * callers may fill it in place.
     */
    public static Object[] createNewRowWithDefaultValue() {
        return new Object[]{0, " ", 0, 0, 0, " ", " ", 0, " ", 0, null, null, null, null, 0, 0, 0, 0, 0, "0", "0", "0", "0", "0", 0, "0", null, null, 0, 0, null, null, "4", "0"};
    }
}
