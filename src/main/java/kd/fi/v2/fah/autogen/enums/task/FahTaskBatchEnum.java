/*
 * Describes the columns of the 任务批次 table as enum constants, each with its column name, zero-based
 * position, value type, length text, default text and nullability. Constants are resolved by
 * column name, case-insensitively, or by position. createNewRowWithDefaultValue returns a
 * nine-element row laid out in that same position order.
 */
package kd.fi.v2.fah.autogen.enums.task;

import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

/**
 * 任务批次
 **/
public enum FahTaskBatchEnum implements IFahDBFieldEnum {
	/**
	 * Declaration order must equal dbfieldIndex, 0 through 8, because the positional lookup reads
	 * values()[index].
	 */
	id("fid", 0, DataValueTypeEnum.BaseProp, null, null, Boolean.FALSE),
	RequestId("frequestid", 1, DataValueTypeEnum.BaseProp, null, null, Boolean.FALSE),
	SeqNo("fseqno", 2, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
	/**
	 * BillType is a String column of up to 36 characters whose default is the text "0". The
	 * default row therefore holds "0", not the number 0.
	 */
	BillType("fbilltype", 3, DataValueTypeEnum.String, "36", "0", Boolean.FALSE),
	ExcuteStartTime("fexcutestarttime", 4, DataValueTypeEnum.Date, null, "", Boolean.TRUE),
	ExcuteEndTime("fexcuteendtime", 5, DataValueTypeEnum.Date, null, "", Boolean.TRUE),
	RecCnt("freccnt", 6, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
	/**
	 * Not nullable, so its default is an empty string rather than null.
	 */
	LockInstanceId("flockinstanceid", 7, DataValueTypeEnum.String, "80", "", Boolean.FALSE),
	Status("fstatus", 8, DataValueTypeEnum.String, "1", "0", Boolean.FALSE);

	final String dbfieldNumber;
	final int dbfieldIndex;
	final DataValueTypeEnum fieldDataValueType;
	final String fieldLengthStr;
	final Object fieldDefaultValue;
	final Boolean isNullable;



	FahTaskBatchEnum(String dbfieldNumber, int dbfieldIndex, DataValueTypeEnum fieldDataValueType, String fieldLengthStr, String fieldDefaultValue, Boolean isNullable) {
		this.dbfieldNumber = dbfieldNumber;
		this.dbfieldIndex = dbfieldIndex;
		this.fieldLengthStr = fieldLengthStr;
		this.fieldDefaultValue = fieldDefaultValue;
		this.isNullable = isNullable;
		this.fieldDataValueType = fieldDataValueType;
	}


	public String toString(){
		return this.dbfieldNumber;
	}

	public String getDBFieldNumber(){
		return this.dbfieldNumber;
	}

	/**
	 * One-based counterpart of getWriteIndex. For RecCnt, at index 6, this gives 7.
	 */
	public int getReadIndex(){
		return this.dbfieldIndex + 1;
	}

	public int getWriteIndex(){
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
		return isNullable;
	}

	/**
	 * The name is lower-cased with Locale.ROOT before matching, so "FStatus" finds Status. Null or
	 * unmatched names return null.
	 */
	public static FahTaskBatchEnum getByDbFieldNumber(String dbFieldNumber) {
		if (dbFieldNumber!= null) {
			switch(dbFieldNumber.toLowerCase(Locale.ROOT)){
				case "fid":
					return id;
				case "frequestid":
					return RequestId;
				case "fseqno":
					return SeqNo;
				case "fbilltype":
					return BillType;
				case "fexcutestarttime":
					return ExcuteStartTime;
				case "fexcuteendtime":
					return ExcuteEndTime;
				case "freccnt":
					return RecCnt;
				case "flockinstanceid":
					return LockInstanceId;
				case "fstatus":
					return Status;
				default:
					return null;
			}
		}

		return null;
	}

	/**
	 * Accepts only 0 through 8. For example, 8 gives Status, and 9 gives null.
	 */
	public static FahTaskBatchEnum getByDbFieldNumber(Integer dbFieldIndex) {
		if (dbFieldIndex != null && dbFieldIndex>= 0 && dbFieldIndex < values().length ) {
			return values()[dbFieldIndex];
		}
		else {
			return null;
		}
	}

	/**
	 * One element per constant, in index order. Int32 defaults become Integers (SeqNo 0, RecCnt
	 * 0), while Date and BaseProp columns get null.
	 */
	public static Object[] createNewRowWithDefaultValue(){
		return new Object[]{
		null,
			null,
			0,
			"0",
			null,
			null,
			0,
			"",
			"0"
		};
	}
}
