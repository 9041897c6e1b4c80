/*
 * Describes each column of a voucher synchronisation table as an enum constant that carries its
 * column name, zero-based position, value type, length text, default text and nullability. The
 * constants cover the columns of the plain voucher enum and add audit, posting, reversal, error
 * and tenant columns, so indexes from 13 onward differ between the two enums. A column name or a
 * position resolves back to a constant, and createNewRowWithDefaultValue supplies a positional row
 * of typed defaults. Unlike the plain voucher enum, there is no real-table flag.
 */
package kd.fi.v2.fah.autogen.enums.voucher;

import java.math.BigDecimal;
import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

/**
 * @Description: 凭证同步对应数据库表字段枚举类
 */
public enum GlVoucherSyncEnum implements IFahDBFieldEnum {

	
	/**
	 * All 41 constants use Boolean.FALSE for nullability and must stay in dbfieldIndex order from
	 * 0 to 40, because the position lookup relies on ordinal order.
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
	/**
	 * Inserting the audit columns here shifts later ones: ModifierId is index 13 in the plain
	 * voucher enum but 16 here, so a position from one enum cannot be used with the other.
	 */
	AuditorId("fauditorid",13, DataValueTypeEnum.BaseProp,null,"0",Boolean.FALSE),
	PosterId("fposterid",14, DataValueTypeEnum.BaseProp,null,"0",Boolean.FALSE),
	CancellerId("fcancellerid",15, DataValueTypeEnum.BaseProp,null,"0",Boolean.FALSE),
	ModifierId("fmodifierid",16, DataValueTypeEnum.BaseProp,null,"0",Boolean.FALSE),
	Modifytime("fmodifytime",17, DataValueTypeEnum.Date,null,"",Boolean.FALSE),
	CashierId("fcashierid",18, DataValueTypeEnum.BaseProp,null,"0",Boolean.FALSE),
	AuditDate("fauditdate",19, DataValueTypeEnum.Date,null,"",Boolean.FALSE),
	/**
	 * The default is the single-character text "a", and the default row carries the same text at
	 * index 20.
	 */
	IsCheck("fischeck",20, DataValueTypeEnum.String,"1","a",Boolean.FALSE),
	HasReverse("fhasreverse",21, DataValueTypeEnum.String,"1","0",Boolean.FALSE),
	IsReverse("fisreverse",22, DataValueTypeEnum.String,"1","0",Boolean.FALSE),
	SourceType("fsourcetype",23, DataValueTypeEnum.String,"1","0",Boolean.FALSE),
	SourceSys("fsourcesys",24, DataValueTypeEnum.String,"36"," ",Boolean.FALSE),
	Attachments("fattachments",25, DataValueTypeEnum.Int32,null,"0",Boolean.FALSE),
	SourceBillType("fsourcebilltype",26, DataValueTypeEnum.String,"36"," ",Boolean.FALSE),
	SourceBillId("fsourcebillid",27, DataValueTypeEnum.BaseProp,null,"0",Boolean.FALSE),
	Vdescription("fvdescription",28, DataValueTypeEnum.String,"255"," ",Boolean.FALSE),
	DebitLocAmount("fdebitlocamount",29, DataValueTypeEnum.Amount,null,"0.0",Boolean.FALSE),
	CreditLocAmount("fcreditlocamount",30, DataValueTypeEnum.Amount,null,"0.0",Boolean.FALSE),
	LocCurrency("floccurrency",31, DataValueTypeEnum.BaseProp,null,"0",Boolean.FALSE),
	IsPost("fispost",32, DataValueTypeEnum.String,"1","0",Boolean.FALSE),
	SuppStatus("fsuppstatus",33, DataValueTypeEnum.String,"1","0",Boolean.FALSE),
	MainStatus("fmainstatus",34, DataValueTypeEnum.String,"1","0",Boolean.FALSE),
	/**
	 * The default here is "1", not "0" like the other one-character status columns, and slot 35 of
	 * the default row matches it.
	 */
	AgainstType("fagainsttype",35, DataValueTypeEnum.String,"1","1",Boolean.FALSE),
	PostTime("fposttime",36, DataValueTypeEnum.Date,null,"",Boolean.FALSE),
	ErrorStatus("ferrorstatus",37, DataValueTypeEnum.String,"1","0",Boolean.FALSE),
	SubmitterId("fsubmitterid",38, DataValueTypeEnum.BaseProp,null,"0",Boolean.FALSE),
	ErrorMsg("ferrormsg",39, DataValueTypeEnum.String,"255"," ",Boolean.FALSE),
	SourceTenantId("fsourcetenantid",40, DataValueTypeEnum.BaseProp,null,"0",Boolean.FALSE);
	
    final String dbfieldNumber;
    final int dbfieldIndex;
    final DataValueTypeEnum fieldDataValueType;
    final String fieldLengthStr;
    /**
     * Always a String, taken from the constructor's String parameter: "0" for BaseProp and Int32,
     * "0.0" for Amount, and an empty string for Date columns, which get null in the default row.
     */
    final Object fieldDefaultValue;
    final Boolean isNullable;
    
    /**
     * Only one constructor exists, so no constant records whether it is a real table column.
     */
    GlVoucherSyncEnum(String dbfieldNumber, int dbfieldIndex, DataValueTypeEnum fieldDataValueType, String fieldLengthStr, String fieldDefaultValue, Boolean isNullable) {
        this.dbfieldNumber = dbfieldNumber;
        this.dbfieldIndex = dbfieldIndex;
        this.fieldLengthStr = fieldLengthStr;
        this.fieldDefaultValue = fieldDefaultValue;
        this.isNullable = isNullable;
        this.fieldDataValueType = fieldDataValueType;
    }
    
    @Override
    public String toString() {
    	// Yields the column name, so writing SourceTenantId into a string gives "fsourcetenantid".
    	return this.dbfieldNumber;
    }
    

    public String getDBFieldNumber() {
        return dbfieldNumber;
    }

    /**
     * One-based position: SourceTenantId, index 40, reads at 41.
     */
    public int getReadIndex() {
        return dbfieldIndex + 1;
    }

    /**
     * Zero-based and equal to the slot in createNewRowWithDefaultValue, so ErrorMsg writes at 39.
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

    /**
     * Lowercasing with Locale.ROOT keeps the match stable under any default locale, so "FISPOST"
     * returns IsPost. Every one of the 41 column names has a case, and null or any other text
     * returns null.
     */
    public static GlVoucherSyncEnum getByDbFieldNumber(String dbFieldNumber) {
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
            	case "fauditorid": return AuditorId;
            	case "fposterid": return PosterId;
            	case "fcancellerid": return CancellerId;
            	case "fmodifierid": return ModifierId;
            	case "fmodifytime": return Modifytime;
            	case "fcashierid": return CashierId;
            	case "fauditdate": return AuditDate;
            	case "fischeck": return IsCheck;
            	case "fhasreverse": return HasReverse;
            	case "fisreverse": return IsReverse;
            	case "fsourcetype": return SourceType;
            	case "fsourcesys": return SourceSys;
            	case "fattachments": return Attachments;
            	case "fsourcebilltype": return SourceBillType;
            	case "fsourcebillid": return SourceBillId;
            	case "fvdescription": return Vdescription;
            	case "fdebitlocamount": return DebitLocAmount;
            	case "fcreditlocamount": return CreditLocAmount;
            	case "floccurrency": return LocCurrency;
            	case "fispost": return IsPost;
            	case "fsuppstatus": return SuppStatus;
            	case "fmainstatus": return MainStatus;
            	case "fagainsttype": return AgainstType;
            	case "fposttime": return PostTime;
            	case "ferrorstatus": return ErrorStatus;
            	case "fsubmitterid": return SubmitterId;
            	case "ferrormsg": return ErrorMsg;
            	case "fsourcetenantid": return SourceTenantId;
            }
        }
        return null;
    }
    
    /**
     * Indexes values(), which copies the constant array on each call. 40 returns SourceTenantId,
     * while null, a negative number or 41 returns null instead of throwing.
     */
    public static GlVoucherSyncEnum getByDbFieldNumber(Integer dbFieldIndex) {
        return dbFieldIndex != null && dbFieldIndex >= 0 && dbFieldIndex < GlVoucherSyncEnum.values().length ? GlVoucherSyncEnum.values()[dbFieldIndex] : null;
    }
    
    //创建默认值数组
    public static Object[] createNewRowWithDefaultValue() {
    	// Holds 41 entries, one per constant in write order. BaseProp and Int32 columns get
    	// Integer 0, Date columns such as AuditDate (19) and PostTime (36) get null,
    	// DebitLocAmount and CreditLocAmount get BigDecimal 0.0, and String columns get their
    	// default text. Each call builds a new array, so one row's edits never reach another.
    	return new Object[]{0," ",0,0,0,0,0,"0"," ",null,null,0,null,0,0,0,0,null,0,null,"a","0","0","0"," ",0," ",0," ",BigDecimal.valueOf(0.0),BigDecimal.valueOf(0.0),0,"0","0","0","1",null,"0",0," ",0};
    }
}
