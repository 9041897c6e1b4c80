/*
 * Describes each column of the 任务扫描 table as one enum constant, holding its column name,
 * zero-based position, value type, length text, default text and nullability. Callers resolve a
 * column either by name, matched case-insensitively, or by position through values().
 * createNewRowWithDefaultValue builds a fresh Object[] row in the same position order. Every
 * lookup depends on declaration order matching dbfieldIndex. toString, getDBFieldNumber and
 * getItemKey all return the column name.
 */
package kd.fi.v2.fah.autogen.enums.task;

import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

/**
 * 任务扫描
 **/
public enum FahRequestTaskEnum implements IFahDBFieldEnum {
	/**
	 * Constants are declared in dbfieldIndex order, 0 through 22, because
	 * getByDbFieldNumber(Integer) indexes values() by declaration position. Reordering constants
	 * or leaving a gap in the indexes makes that lookup return the wrong field.
	 */
	id("fid", 0, DataValueTypeEnum.BaseProp, null, null, Boolean.FALSE),
	TaskNo("ftaskno", 1, DataValueTypeEnum.String, "50", "", Boolean.FALSE),
	Creatorid("fcreatorid", 2, DataValueTypeEnum.BaseProp, null, null, Boolean.FALSE),
	CreateTime("fcreatetime", 3, DataValueTypeEnum.Date, null, "", Boolean.FALSE),
	ExcuteStartTime("fexcutestarttime", 4, DataValueTypeEnum.Date, null, "", Boolean.TRUE),
	ExcuteEndTime("fexcuteendtime", 5, DataValueTypeEnum.Date, null, "", Boolean.TRUE),
	TaskType("ftasktype", 6, DataValueTypeEnum.String, "1", "", Boolean.FALSE),
	QueryStartDate("fquerystartdate", 7, DataValueTypeEnum.Date, null, "", Boolean.FALSE),
	QueryEndDate("fqueryenddate", 8, DataValueTypeEnum.Date, null, "", Boolean.FALSE),
	RequestBillCnt("frequestbillcnt", 9, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
	ProcessEvtCnt("fprocessevtcnt", 10, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
	FailBillcnt("ffailbillcnt", 11, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
	SplitBatchCnt("fsplitbatchcnt", 12, DataValueTypeEnum.Int32, null, "1", Boolean.FALSE),
	LargeEntryCnt("flargeentrycnt", 13, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
	Status("fstatus", 14, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
	BuildBizDimGrpTaskStatus("fbuildbizdimgrptaskstatus", 15, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
	Msg_Tag("fmsg_tag", 16, DataValueTypeEnum.String, null, "", Boolean.TRUE),
	Msg("fmsg", 17, DataValueTypeEnum.String, "255", " ", Boolean.TRUE),
	NoGenEvtCnt("fnogenevtcnt", 18, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
	SrcOpr("fsrcopr", 19, DataValueTypeEnum.String, "50", " ", Boolean.FALSE),
	SrcReOpr("fsrcreopr", 20, DataValueTypeEnum.String, "30", " ", Boolean.FALSE),
	CDCStatus("fcdcstatus", 21, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
	InstanceId("finstanceid", 22, DataValueTypeEnum.String, "50", " ", Boolean.TRUE);

	/**
	 * Column name such as "ftaskno", stored in lower case so the lower-cased switch keys in
	 * getByDbFieldNumber(String) find it.
	 */
	final String dbfieldNumber;
	final int dbfieldIndex;
	final DataValueTypeEnum fieldDataValueType;
	/**
	 * Maximum length as text for String columns, for example "50" for TaskNo. It is null for
	 * dates, counts, ids and for Msg_Tag.
	 */
	final String fieldLengthStr;
	/**
	 * Holds the default exactly as it was declared, as text, with no conversion. RequestBillCnt
	 * therefore holds "0" here, while the default row holds Integer 0.
	 */
	final Object fieldDefaultValue;
	final Boolean isNullable;



	FahRequestTaskEnum(String dbfieldNumber, int dbfieldIndex, DataValueTypeEnum fieldDataValueType, String fieldLengthStr, String fieldDefaultValue, Boolean isNullable) {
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
	 * One-based position. TaskNo, at index 1, gives 2 here, while getWriteIndex gives 1.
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
	 * Matching ignores case because the input is lower-cased with Locale.ROOT, so "FTASKNO" yields
	 * TaskNo. A null or unknown name returns null rather than throwing.
	 */
	public static FahRequestTaskEnum getByDbFieldNumber(String dbFieldNumber) {
		if (dbFieldNumber!= null) {
			switch(dbFieldNumber.toLowerCase(Locale.ROOT)){
				case "fid":
					return id;
				case "ftaskno":
					return TaskNo;
				case "fcreatorid":
					return Creatorid;
				case "fcreatetime":
					return CreateTime;
				case "fexcutestarttime":
					return ExcuteStartTime;
				case "fexcuteendtime":
					return ExcuteEndTime;
				case "ftasktype":
					return TaskType;
				case "fquerystartdate":
					return QueryStartDate;
				case "fqueryenddate":
					return QueryEndDate;
				case "frequestbillcnt":
					return RequestBillCnt;
				case "fprocessevtcnt":
					return ProcessEvtCnt;
				case "ffailbillcnt":
					return FailBillcnt;
				case "fsplitbatchcnt":
					return SplitBatchCnt;
				case "flargeentrycnt":
					return LargeEntryCnt;
				case "fstatus":
					return Status;
				case "fbuildbizdimgrptaskstatus":
					return BuildBizDimGrpTaskStatus;
				case "fmsg_tag":
					return Msg_Tag;
				case "fmsg":
					return Msg;
				case "fnogenevtcnt":
					return NoGenEvtCnt;
				case "fsrcopr":
					return SrcOpr;
				case "fsrcreopr":
					return SrcReOpr;
				case "fcdcstatus":
					return CDCStatus;
				case "finstanceid":
					return InstanceId;
				default:
					return null;
			}
		}

		return null;
	}

	/**
	 * Looks up by position, not by name. An index of 14 gives Status, while 23, -1 or null gives
	 * null. values() returns a new array on every call.
	 */
	public static FahRequestTaskEnum getByDbFieldNumber(Integer dbFieldIndex) {
		if (dbFieldIndex != null && dbFieldIndex>= 0 && dbFieldIndex < values().length ) {
			return values()[dbFieldIndex];
		}
		else {
			return null;
		}
	}

	/**
	 * Elements follow dbfieldIndex order, with the declared defaults converted to typed values.
	 * Int32 text becomes an Integer (SplitBatchCnt "1" becomes 1). Date "" and BaseProp null both
	 * become null. String text is kept as is. Adding a constant requires an element at the
	 * matching position.
	 */
	public static Object[] createNewRowWithDefaultValue(){
		return new Object[]{
		null,
			"",
			null,
			null,
			null,
			null,
			"",
			null,
			null,
			0,
			0,
			0,
			1,
			0,
			"0",
			"0",
			"",
			" ",
			0,
			" ",
			" ",
			"0",
			" "
		};
	}
}
