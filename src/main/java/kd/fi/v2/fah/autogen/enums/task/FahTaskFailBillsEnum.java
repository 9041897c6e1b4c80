/*
 * Describes as enum constants the columns of t_fah_task_fail_bills, the bills a request task
 * failed on. Each constant holds its column name, zero-based position, value type, length text,
 * default and nullable flag. Constants are found by column name or position (declaration order
 * must match), and createNewRowWithDefaultValue builds a row of defaults.
 */
package kd.fi.v2.fah.autogen.enums.task;

import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

/**
 * The constants are declared in dbfieldIndex order from 0 to 8. Both the index lookup and the
 * nine-slot default row depend on that order.
 */
public enum FahTaskFailBillsEnum implements IFahDBFieldEnum {

    Id("fid", 0, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    RequestId("frequestid", 1, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    /**
     * String columns carry their length as text, for example "50" for BillType, and default to a
     * single space. BaseProp and Int32 columns leave the length null.
     */
    BillType("fbilltype", 2, DataValueTypeEnum.String, "50", " ", Boolean.FALSE),
    SrcBillId("fsrcbillid", 3, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    SrcBillNo("fsrcbillno", 4, DataValueTypeEnum.String, "80", " ", Boolean.FALSE),
    DispatchId("fdispatchid", 5, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
    DispatchVersion("fdispatchversion", 6, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
    /**
     * Msg has length text "2000". Like every column in this table it is not nullable, so the
     * default row fills it with " " rather than null.
     */
    Msg("fmsg", 7, DataValueTypeEnum.String, "2000", " ", Boolean.FALSE),
    Msg_Code("fmsg_code", 8, DataValueTypeEnum.String, "10", " ", Boolean.FALSE),
    ;

    final String dbfieldNumber;
    final int dbfieldIndex;
    final DataValueTypeEnum fieldDataValueType;
    final String fieldLengthStr;//如果是基础值，此项为空
    final Object fieldDefaultValue;
    final Boolean isNullable;//是否允许为空值

    FahTaskFailBillsEnum(String dbfieldNumber, int dbfieldIndex, DataValueTypeEnum fieldDataValueType, String fieldLengthStr, String fieldDefaultValue, Boolean isNullable) {
        this.dbfieldNumber = dbfieldNumber;
        this.dbfieldIndex = dbfieldIndex;
        this.fieldLengthStr = fieldLengthStr;
        this.fieldDefaultValue = fieldDefaultValue;
        this.isNullable = isNullable;
        this.fieldDataValueType = fieldDataValueType;
    }

    /**
     * String concatenation or printing of a constant yields the column name, so SrcBillNo appears
     * as fsrcbillno and not as SrcBillNo.
     */
    @Override
    public String toString() {
        return dbfieldNumber;
    }

    /**
     * getDBFieldNumber, getDbfieldNumber, getItemKey and toString all return the same column name.
     */
    public String getDBFieldNumber() {
        return dbfieldNumber;
    }

    /**
     * For DispatchVersion, at index 6, this returns 7, while getWriteIndex returns 6.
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

    /**
     * Returns the constant's default text, for example " " for Msg_Code or "0" for
     * DispatchVersion, not a typed value.
     */
    public Object getFieldDefaultValue() {
        return this.fieldDefaultValue;
    }

    public Boolean isNullable() {
        return this.isNullable;
    }

    public static FahTaskFailBillsEnum getByDbFieldNumber(String dbFieldNumber) {
        if (dbFieldNumber == null) {
            return null;
        }
        // Matching ignores case through Locale.ROOT, so "FMSG_CODE" finds Msg_Code. The null check
        // above runs first because calling toLowerCase on null would throw.
        switch (dbFieldNumber.toLowerCase(Locale.ROOT)) {
            case "fid": return FahTaskFailBillsEnum.Id;
            case "frequestid": return FahTaskFailBillsEnum.RequestId;
            case "fbilltype": return FahTaskFailBillsEnum.BillType;
            case "fsrcbillid": return FahTaskFailBillsEnum.SrcBillId;
            case "fsrcbillno": return FahTaskFailBillsEnum.SrcBillNo;
            case "fdispatchid": return FahTaskFailBillsEnum.DispatchId;
            case "fdispatchversion": return FahTaskFailBillsEnum.DispatchVersion;
            case "fmsg": return FahTaskFailBillsEnum.Msg;
            case "fmsg_code": return FahTaskFailBillsEnum.Msg_Code;
            default: return null;
        }
    }

    public static FahTaskFailBillsEnum getByDbFieldNumber(Integer dbFieldIndex) {
        if (dbFieldIndex == null) {
            return null;
        }
        // values() builds a new array on each call, and here it is called once for the bound check
        // and again for the read. Input 8 returns Msg_Code, and 9 returns null.
        return (dbFieldIndex < 0 || dbFieldIndex >= values().length) ? null : values()[dbFieldIndex];
    }

    /**
     * 创建一个带默认值的新行
     */
    public static Object[] createNewRowWithDefaultValue() {

        // Each slot is chosen by the constant's dbfieldIndex, not its ordinal. A wrong index
        // number would put a default in another column's slot, or outside the nine-element array.
        Object[] row = new Object[9];

        row[FahTaskFailBillsEnum.Id.getDbfieldIndex()] = 0L;
        row[FahTaskFailBillsEnum.RequestId.getDbfieldIndex()] = 0L;
        row[FahTaskFailBillsEnum.BillType.getDbfieldIndex()] = " ";
        row[FahTaskFailBillsEnum.SrcBillId.getDbfieldIndex()] = 0L;
        row[FahTaskFailBillsEnum.SrcBillNo.getDbfieldIndex()] = " ";
        row[FahTaskFailBillsEnum.DispatchId.getDbfieldIndex()] = 0L;
        // DispatchVersion is Int32, so its default is a boxed Integer 0, while the id columns get
        // Long 0L.
        row[FahTaskFailBillsEnum.DispatchVersion.getDbfieldIndex()] = 0;
        row[FahTaskFailBillsEnum.Msg.getDbfieldIndex()] = " ";
        row[FahTaskFailBillsEnum.Msg_Code.getDbfieldIndex()] = " ";

        return row;
    }

}
