/*
 * Describes each column of a voucher table as an enum constant that carries its column name,
 * zero-based position, value type, length text, default text, nullability and whether it is a real
 * table column. Callers can map a column name or a position back to its constant. A name lookup
 * lowercases its input and switches over fixed literals. A position lookup indexes into values(),
 * so declaration order must match dbfieldIndex. createNewRowWithDefaultValue builds a positional
 * row whose slots line up with getWriteIndex.
 */
package kd.fi.v2.fah.autogen.enums.voucher;

import java.math.BigDecimal;
import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

/**
 * @Description: 凭证单据对应数据库表字段枚举类
 */
public enum GlVoucherEnum implements IFahDBFieldEnum {

	
	/**
	 * Every constant passes Boolean.FALSE for nullability, and the six-argument constructor marks
	 * it as a real table column; constants must stay in dbfieldIndex order because the index
	 * lookup uses ordinal position.
	 */
	Id("fid",0, DataValueTypeEnum.BaseProp,null,"0",Boolean.FALSE),
	Number("fnumber",1, DataValueTypeEnum.String,"80"," ",Boolean.FALSE),
	BookTypeId("fbooktypeid",2, DataValueTypeEnum.BaseProp,null,"0",Boolean.FALSE),
	BookId("fbookid",3, DataValueTypeEnum.BaseProp,null,"0",Boolean.FALSE),
	OrgId("forgid",4, DataValueTypeEnum.BaseProp,null,"0",Boolean.FALSE),
	PeriodId("fperiodid",5, DataValueTypeEnum.BaseProp,null,"0",Boolean.FALSE),
	TypeId("ftypeid",6, DataValueTypeEnum.BaseProp,null,"0",Boolean.FALSE),
	BillStatus("fbillstatus",7, DataValueTypeEnum.String,"1","0",Boolean.FALSE),
	Description("fdescription",8, DataValueTypeEnum.String,"255"," ",Boolean.FALSE),
	BizDate("fbizdate",9, DataValueTypeEnum.Date,null,"",Boolean.FALSE),
	BookedDate("fbookeddate",10, DataValueTypeEnum.Date,null,"",Boolean.FALSE),
	CreatorId("fcreatorid",11, DataValueTypeEnum.BaseProp,null,"0",Boolean.FALSE),
	CreateTime("fcreatetime",12, DataValueTypeEnum.Date,null,"",Boolean.FALSE),
	ModifierId("fmodifierid",13, DataValueTypeEnum.BaseProp,null,"0",Boolean.FALSE),
	Modifytime("fmodifytime",14, DataValueTypeEnum.Date,null,"",Boolean.FALSE),
	SourceType("fsourcetype",15, DataValueTypeEnum.String,"1","0",Boolean.FALSE),
	SourceSys("fsourcesys",16, DataValueTypeEnum.String,"36"," ",Boolean.FALSE),
	Attachments("fattachments",17, DataValueTypeEnum.Int32,null,"0",Boolean.FALSE),
	SourceBillType("fsourcebilltype",18, DataValueTypeEnum.String,"36"," ",Boolean.FALSE),
	SourceBillId("fsourcebillid",19, DataValueTypeEnum.BaseProp,null,"0",Boolean.FALSE),
	Vdescription("fvdescription",20, DataValueTypeEnum.String,"255"," ",Boolean.FALSE),
	DebitLocAmount("fdebitlocamount",21, DataValueTypeEnum.Amount,null,"0.0",Boolean.FALSE),
	CreditLocAmount("fcreditlocamount",22, DataValueTypeEnum.Amount,null,"0.0",Boolean.FALSE),
	LocCurrency("floccurrency",23, DataValueTypeEnum.BaseProp,null,"0",Boolean.FALSE),
	/**
	 * ExtFields is the only constant built with the seven-argument constructor, and its last FALSE
	 * makes isRealTableField false; the name switch has no case for fextfields, and the default
	 * row has no slot at index 24.
	 */
	ExtFields("fextfields",24, DataValueTypeEnum.String,"2000"," ",Boolean.FALSE,Boolean.FALSE);
	
    final String dbfieldNumber;
    final int dbfieldIndex;
    final DataValueTypeEnum fieldDataValueType;
    /**
     * Length is kept as text and is null for every non-String type; for example Number holds "80"
     * and Description holds "255".
     */
    final String fieldLengthStr;
    /**
     * Declared as Object but filled only from a String parameter, so every default here is text
     * such as "0", " " or "0.0", unlike the typed values in createNewRowWithDefaultValue.
     */
    final Object fieldDefaultValue;
    final Boolean isNullable;
    final boolean isRealTableField;
    
    GlVoucherEnum(String dbfieldNumber, int dbfieldIndex, DataValueTypeEnum fieldDataValueType, String fieldLengthStr, String fieldDefaultValue, Boolean isNullable) {
        // Passes Boolean.TRUE, which is unboxed into the primitive isRealTableField, so every
        // constant except ExtFields counts as a real table column.
        this(dbfieldNumber, dbfieldIndex, fieldDataValueType, fieldLengthStr, fieldDefaultValue, isNullable, Boolean.TRUE);
    }

    GlVoucherEnum(String dbfieldNumber, int dbfieldIndex, DataValueTypeEnum fieldDataValueType, String fieldLengthStr, String fieldDefaultValue, Boolean isNullable, boolean isRealTableField) {
        this.dbfieldNumber = dbfieldNumber;
        this.dbfieldIndex = dbfieldIndex;
        this.fieldLengthStr = fieldLengthStr;
        this.fieldDefaultValue = fieldDefaultValue;
        this.isNullable = isNullable;
        this.fieldDataValueType = fieldDataValueType;
        this.isRealTableField = isRealTableField;
    }
    
    @Override
    public String toString() {
    	// Returns the column name rather than the constant name, so concatenating BookId into a
    	// string yields "fbookid".
    	return this.dbfieldNumber;
    }
    

    public String getDBFieldNumber() {
        return dbfieldNumber;
    }

    /**
     * One-based position: Id (index 0) reads at 1, and LocCurrency (index 23) reads at 24.
     */
    public int getReadIndex() {
        return dbfieldIndex + 1;
    }

    /**
     * Zero-based, equal to dbfieldIndex, and the same slot that createNewRowWithDefaultValue fills
     * for this column.
     */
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
		return isNullable;
	}

    public boolean isRealTableField() {
        return isRealTableField;
    }

    /**
     * Matching ignores case: "FBookId" lowercases under Locale.ROOT to "fbookid" and returns
     * BookId. Null or an unlisted name falls through to null rather than throwing as valueOf
     * would.
     */
    public static GlVoucherEnum getByDbFieldNumber(String dbFieldNumber) {
        if (dbFieldNumber!= null) {
            switch (dbFieldNumber.toLowerCase(Locale.ROOT)) {
            	case "fid": return Id;
            	case "fnumber": return Number;
            	case "fbooktypeid": return BookTypeId;
            	case "fbookid": return BookId;
            	case "forgid": return OrgId;
            	case "fperiodid": return PeriodId;
            	case "ftypeid": return TypeId;
            	case "fbillstatus": return BillStatus;
            	case "fdescription": return Description;
            	case "fbizdate": return BizDate;
            	case "fbookeddate": return BookedDate;
            	case "fcreatorid": return CreatorId;
            	case "fcreatetime": return CreateTime;
            	case "fmodifierid": return ModifierId;
            	case "fmodifytime": return Modifytime;
            	case "fsourcetype": return SourceType;
            	case "fsourcesys": return SourceSys;
            	case "fattachments": return Attachments;
            	case "fsourcebilltype": return SourceBillType;
            	case "fsourcebillid": return SourceBillId;
            	case "fvdescription": return Vdescription;
            	case "fdebitlocamount": return DebitLocAmount;
            	case "fcreditlocamount": return CreditLocAmount;
            	case "floccurrency": return LocCurrency;
            }
        }
        return null;
    }
    
    /**
     * Resolves through values(), which builds a fresh array on each call: 3 gives BookId, while
     * null, -1 or 25 give null. The result is right only while each constant's dbfieldIndex equals
     * its ordinal.
     */
    public static GlVoucherEnum getByDbFieldNumber(Integer dbFieldIndex) {
        return dbFieldIndex != null && dbFieldIndex >= 0 && dbFieldIndex < GlVoucherEnum.values().length ? GlVoucherEnum.values()[dbFieldIndex] : null;
    }
    
    //创建默认值数组
    public static Object[] createNewRowWithDefaultValue() {
    	// Slots follow getWriteIndex: BaseProp and Int32 columns get Integer 0, String columns
    	// their default text, Date columns null and Amount columns BigDecimal 0.0. The 24 entries
    	// stop at LocCurrency, and a new array is returned on each call, so callers may fill it in
    	// place.
    	return new Object[]{0," ",0,0,0,0,0,"0"," ",null,null,0,null,0,null,"0"," ",0," ",0," ",BigDecimal.valueOf(0.0),BigDecimal.valueOf(0.0),0};
    }
}
