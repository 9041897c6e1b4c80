/*
 * Describes the columns of the 系统注册 table as enum constants, each carrying a column name,
 * zero-based position, value type, length text, default text and nullability. Columns are resolved
 * by name, case-insensitively, or by position via values(). createNewRowWithDefaultValue produces
 * a seventeen-element row ordered by the same positions. All three depend on the constants staying
 * in dbfieldIndex order.
 */
package kd.fi.v2.fah.autogen.enums.vla;

import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

/**
 * 系统注册
 **/
public enum FahDataBaseSystemEnum implements IFahDBFieldEnum {
	/**
	 * Declared in dbfieldIndex order, 0 through 16. The positional lookup relies on this order.
	 */
	Id("fid", 0, DataValueTypeEnum.BaseProp, null, null, Boolean.FALSE),
	Number("fnumber", 1, DataValueTypeEnum.String, "30", "", Boolean.FALSE),
	Name("fname", 2, DataValueTypeEnum.String, "50", "", Boolean.FALSE),
	Status("fstatus", 3, DataValueTypeEnum.String, "1", " ", Boolean.FALSE),
	/**
	 * Creatorid and ModifierId are BaseProp columns whose default is the text "0", and the default
	 * row holds Integer 0. Id and MasterId, by contrast, default to null and stay null.
	 */
	Creatorid("fcreatorid", 4, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
	ModifierId("fmodifierid", 5, DataValueTypeEnum.BaseProp, null, "0", Boolean.FALSE),
	Enable("fenable", 6, DataValueTypeEnum.String, "1", "1", Boolean.FALSE),
	CreateTime("fcreatetime", 7, DataValueTypeEnum.Date, null, "", Boolean.TRUE),
	Modifytime("fmodifytime", 8, DataValueTypeEnum.Date, null, "", Boolean.TRUE),
	MasterId("fmasterid", 9, DataValueTypeEnum.BaseProp, null, null, Boolean.TRUE),
	DBIp("fdbip", 10, DataValueTypeEnum.String, "50", " ", Boolean.TRUE),
	DBPort("fdbport", 11, DataValueTypeEnum.String, "50", " ", Boolean.TRUE),
	DBRouteKey("fdbroutekey", 12, DataValueTypeEnum.String, "50", " ", Boolean.FALSE),
	/**
	 * A nullable Int32 column with default text "1", which the default row carries as Integer 1.
	 */
	RegSeq("fregseq", 13, DataValueTypeEnum.Int32, null, "1", Boolean.TRUE),
	/**
	 * A String column of up to 10 characters whose default text "ksql" is copied unchanged into
	 * the default row.
	 */
	DBType("fdbtype", 14, DataValueTypeEnum.String, "10", "ksql", Boolean.FALSE),
	IsExternalSystem("fisexternalsystem", 15, DataValueTypeEnum.String, "1", "0", Boolean.FALSE),
	EnableUJSync("fenableujsync", 16, DataValueTypeEnum.String, "1", "0", Boolean.FALSE);

	final String dbfieldNumber;
	final int dbfieldIndex;
	final DataValueTypeEnum fieldDataValueType;
	final String fieldLengthStr;
	final Object fieldDefaultValue;
	/**
	 * Boxed Boolean, so isNullable() returns an object rather than a primitive.
	 */
	final Boolean isNullable;



	FahDataBaseSystemEnum(String dbfieldNumber, int dbfieldIndex, DataValueTypeEnum fieldDataValueType, String fieldLengthStr, String fieldDefaultValue, Boolean isNullable) {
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
	 * One-based position. For DBIp, at index 10, this gives 11.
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
	 * Locale.ROOT lower-casing makes "FDBIP" resolve to DBIp. Null or unmatched input returns
	 * null.
	 */
	public static FahDataBaseSystemEnum getByDbFieldNumber(String dbFieldNumber) {
		if (dbFieldNumber!= null) {
			switch(dbFieldNumber.toLowerCase(Locale.ROOT)){
				case "fid":
					return Id;
				case "fnumber":
					return Number;
				case "fname":
					return Name;
				case "fstatus":
					return Status;
				case "fcreatorid":
					return Creatorid;
				case "fmodifierid":
					return ModifierId;
				case "fenable":
					return Enable;
				case "fcreatetime":
					return CreateTime;
				case "fmodifytime":
					return Modifytime;
				case "fmasterid":
					return MasterId;
				case "fdbip":
					return DBIp;
				case "fdbport":
					return DBPort;
				case "fdbroutekey":
					return DBRouteKey;
				case "fregseq":
					return RegSeq;
				case "fdbtype":
					return DBType;
				case "fisexternalsystem":
					return IsExternalSystem;
				case "fenableujsync":
					return EnableUJSync;
				default:
					return null;
			}
		}

		return null;
	}

	/**
	 * Valid range is 0 through 16. For example, 13 gives RegSeq, and 17 gives null.
	 */
	public static FahDataBaseSystemEnum getByDbFieldNumber(Integer dbFieldIndex) {
		if (dbFieldIndex != null && dbFieldIndex>= 0 && dbFieldIndex < values().length ) {
			return values()[dbFieldIndex];
		}
		else {
			return null;
		}
	}

	/**
	 * Order follows dbfieldIndex. Numeric-type defaults become Integers, while CreateTime,
	 * Modifytime and the null-default BaseProp columns become null. String defaults such as " "
	 * and "1" stay as text.
	 */
	public static Object[] createNewRowWithDefaultValue(){
		return new Object[]{
		null,
			"",
			"",
			" ",
			0,
			0,
			"1",
			null,
			null,
			null,
			" ",
			" ",
			" ",
			1,
			"ksql",
			"0",
			"0"
		};
	}
}
