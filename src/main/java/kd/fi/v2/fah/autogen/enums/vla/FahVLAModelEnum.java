/*
 * Describes the columns of the 模型 table as enum constants, each with a column name, zero-based
 * position, value type, length text, default text and nullability. Callers look a column up by
 * name, lower-cased with Locale.ROOT, or by position in values(). createNewRowWithDefaultValue
 * builds a 25-element row ordered by those same positions. The constants must therefore stay
 * declared in dbfieldIndex order.
 */
package kd.fi.v2.fah.autogen.enums.vla;

import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

/**
 * 模型
 **/
public enum FahVLAModelEnum implements IFahDBFieldEnum {
	/**
	 * Unlike Id in the other tables, this Id defaults to the text "0", so the default row starts
	 * with Integer 0 rather than null. Declaration order runs through index 24.
	 */
	Id("fid", 0, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
	Number("fnumber", 1, DataValueTypeEnum.String, "30", " ", Boolean.FALSE),
	Name("fname", 2, DataValueTypeEnum.String, "50", " ", Boolean.FALSE),
	Description("fdescription", 3, DataValueTypeEnum.String, "255", "", Boolean.TRUE),
	Enable("fenable", 4, DataValueTypeEnum.String, "1", "1", Boolean.FALSE),
	RefStructureId("frefstructureid", 5, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
	RefStructureVerNum("frefstructurevernum", 6, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
	RegCKTable("fregcktable", 7, DataValueTypeEnum.String, "127", " ", Boolean.FALSE),
	ActiveVersion("factiveversion", 8, DataValueTypeEnum.Int32, null, "0", Boolean.FALSE),
	Creatorid("fcreatorid", 9, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
	CreateTime("fcreatetime", 10, DataValueTypeEnum.Date, null, "", Boolean.FALSE),
	ModifierId("fmodifierid", 11, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
	ModifyTime("fmodifytime", 12, DataValueTypeEnum.Date, null, "", Boolean.FALSE),
	/**
	 * The default text "-1" becomes Integer -1 in the default row, the only negative default in
	 * this enum.
	 */
	LastCDCGrpTaskId("flastcdcgrptaskid", 13, DataValueTypeEnum.BaseProp, null, "-1", Boolean.FALSE),
	Status("fstatus", 14, DataValueTypeEnum.String, "1", "A", Boolean.FALSE),
	MasterId("fmasterid", 15, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
	LastReleaseStatus("flastreleasestatus", 16, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
	LastDataSyncStatus("flastdatasyncstatus", 17, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
	/**
	 * LastErrorMsg, DataSyncScripts and DataSumScripts are nullable String columns with a null
	 * length text, and each defaults to "".
	 */
	LastErrorMsg("flasterrormsg", 18, DataValueTypeEnum.String, null, "", Boolean.TRUE),
	DataSyncScripts("fdatasyncscripts", 19, DataValueTypeEnum.String, null, "", Boolean.TRUE),
	DataSumScripts("fdatasumscripts", 20, DataValueTypeEnum.String, null, "", Boolean.TRUE),
	SchemeId("fschemeid", 21, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
	/**
	 * The default text "fah" is copied unchanged into the default row.
	 */
	CreateSrcSys("fcreatesrcsys", 22, DataValueTypeEnum.String, "30", "fah", Boolean.FALSE),
	RequiredBizPK("frequiredbizpk", 23, DataValueTypeEnum.String, "1", "1", Boolean.FALSE),
	InitialSyncCompleted("finitialsynccompleted", 24, DataValueTypeEnum.String, "1", "0", Boolean.FALSE);

	final String dbfieldNumber;
	final int dbfieldIndex;
	final DataValueTypeEnum fieldDataValueType;
	final String fieldLengthStr;
	/**
	 * Raw default text from the constant declaration. LastCDCGrpTaskId holds "-1" here, not the
	 * number.
	 */
	final Object fieldDefaultValue;
	final Boolean isNullable;



	FahVLAModelEnum(String dbfieldNumber, int dbfieldIndex, DataValueTypeEnum fieldDataValueType, String fieldLengthStr, String fieldDefaultValue, Boolean isNullable) {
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
	 * One-based position. For Status, at index 14, this gives 15, while getWriteIndex gives 14.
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
	 * Input is lower-cased with Locale.ROOT first, so "FSchemeId" yields SchemeId. Null or
	 * unrecognized names return null.
	 */
	public static FahVLAModelEnum getByDbFieldNumber(String dbFieldNumber) {
		if (dbFieldNumber!= null) {
			switch(dbFieldNumber.toLowerCase(Locale.ROOT)){
				case "fid":
					return Id;
				case "fnumber":
					return Number;
				case "fname":
					return Name;
				case "fdescription":
					return Description;
				case "fenable":
					return Enable;
				case "frefstructureid":
					return RefStructureId;
				case "frefstructurevernum":
					return RefStructureVerNum;
				case "fregcktable":
					return RegCKTable;
				case "factiveversion":
					return ActiveVersion;
				case "fcreatorid":
					return Creatorid;
				case "fcreatetime":
					return CreateTime;
				case "fmodifierid":
					return ModifierId;
				case "fmodifytime":
					return ModifyTime;
				case "flastcdcgrptaskid":
					return LastCDCGrpTaskId;
				case "fstatus":
					return Status;
				case "fmasterid":
					return MasterId;
				case "flastreleasestatus":
					return LastReleaseStatus;
				case "flastdatasyncstatus":
					return LastDataSyncStatus;
				case "flasterrormsg":
					return LastErrorMsg;
				case "fdatasyncscripts":
					return DataSyncScripts;
				case "fdatasumscripts":
					return DataSumScripts;
				case "fschemeid":
					return SchemeId;
				case "fcreatesrcsys":
					return CreateSrcSys;
				case "frequiredbizpk":
					return RequiredBizPK;
				case "finitialsynccompleted":
					return InitialSyncCompleted;
				default:
					return null;
			}
		}

		return null;
	}

	/**
	 * Valid indexes are 0 through 24. For example, 21 gives SchemeId, and 25 gives null.
	 */
	public static FahVLAModelEnum getByDbFieldNumber(Integer dbFieldIndex) {
		if (dbFieldIndex != null && dbFieldIndex>= 0 && dbFieldIndex < values().length ) {
			return values()[dbFieldIndex];
		}
		else {
			return null;
		}
	}

	/**
	 * Element order matches dbfieldIndex. BaseProp and Int32 text defaults become Integers (0, or
	 * -1 for LastCDCGrpTaskId), and both Date columns become null. String defaults such as "A",
	 * "fah" and " " are kept as text.
	 */
	public static Object[] createNewRowWithDefaultValue(){
		return new Object[]{
		0,
			" ",
			" ",
			"",
			"1",
			0,
			0,
			" ",
			0,
			0,
			null,
			0,
			null,
			-1,
			"A",
			0,
			"0",
			"0",
			"",
			"",
			"",
			0,
			"fah",
			"1",
			"0"
		};
	}
}
