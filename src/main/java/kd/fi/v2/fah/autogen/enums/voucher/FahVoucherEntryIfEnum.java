/*
 * Describes each column of the voucher entry interface table with one constant. The columns cover
 * entry and voucher ids, account, currency, amounts, quantity, price, cash-flow items,
 * organisation and period, grouping and sort keys, and dates. Each constant records its column
 * name, zero-based position, value type, length text, default text and nullability. Callers find a
 * column by name or position, then use the write index for plain row arrays or the read index for
 * rows with one extra leading element. createNewRowWithDefaultValue produces a blank 35-slot row
 * in write-index order. Every constant's index must equal its ordinal and its slot in that row.
 */
package kd.fi.v2.fah.autogen.enums.voucher;

import java.math.BigDecimal;
import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

/**
 * <p>
 * 凭证表体接口表定义枚举
 * </p>
 */
public enum FahVoucherEntryIfEnum implements IFahDBFieldEnum{
    // 分录id
    EntryId("fentryid",0, DataValueTypeEnum.BaseProp,null, "0",false),
    // 凭证id
    Id("fid",1, DataValueTypeEnum.BaseProp,null, null,false),
    // 科目
    AccountId("faccountid",2, DataValueTypeEnum.BaseProp,null, "0",false),
    // 币别
    CurrencyId("fcurrencyid",3, DataValueTypeEnum.BaseProp,null, "0",false),
    // 汇率
    LocalExchangeRate("flocalexchangerate",4, DataValueTypeEnum.Amount,null, "0.0",false),
    // 计量单位
    MeasureunitId("fmeasureunitid",5, DataValueTypeEnum.BaseProp,null, "0",false),
    // 辅助项
    AssgrpId("fassgrpid",6, DataValueTypeEnum.BaseProp,null, "0",false),
    // 原币借方金额
    OriginalDebit("foriginaldebit",7, DataValueTypeEnum.Amount,null, "0.0",false),
    // 原币贷方金额
    OriginalCredit("foriginalcredit",8, DataValueTypeEnum.Amount,null, "0.0",false),
    // 本位币借方金额
    LocalDebit("flocaldebit",9, DataValueTypeEnum.Amount,null, "0.0",false),
    // 本位币贷方金额
    LocalCredit("flocalcredit",10, DataValueTypeEnum.Amount,null, "0.0",false),
    // 数量
    Quantity("fquantity",11, DataValueTypeEnum.Amount,null, "0.0",false),
    // 单价
    Price("fprice",12, DataValueTypeEnum.Amount,null, "0.0",false),
    // 序号
    Seq("fseq",13, DataValueTypeEnum.Int32,null, "0",false),
    // 摘要
    Description("fdescription",14, DataValueTypeEnum.String,"255", " ",false),
    // 借贷
    EntryDC("fentrydc",15, DataValueTypeEnum.String,"2", " ",false),
    // 主现金流量项目
    MaincfItemId("fmaincfitemid",16, DataValueTypeEnum.BaseProp,null, "0",false),
    // 主现金流量辅助项
    MaincfAssgrpId("fmaincfassgrpid",17, DataValueTypeEnum.BaseProp,null, "0",false),
    // 补充现金流量项目
    SuppcfItemId("fsuppcfitemid",18, DataValueTypeEnum.BaseProp,null, "0",false),
    // 补充现金流量项目金额
    SuppcfAmount("fsuppcfamount",19, DataValueTypeEnum.Amount,null, "0.0",false),
    // 主现金流量项目金额
    MaincfAmount("fmaincfamount",20, DataValueTypeEnum.Amount,null, "0.0",false),
    // 到期日期
    ExpireDate("fexpiredate",21, DataValueTypeEnum.Date,null, "",true),
    // 业务号
    BusinessNum("fbusinessnum",22, DataValueTypeEnum.String,"30", " ",false),
    // 核算组织
    OrgId("forgid",23, DataValueTypeEnum.BaseProp,null, "0",false),
    // 核算期间
    PeriodId("fperiodid",24, DataValueTypeEnum.BaseProp,null, "0",false),
    // 分组键哈希
    GrpKeyHash("fgrpkeyhash",25, DataValueTypeEnum.BaseProp,null, null,false),
    // 行类型id
    LineTypeId("flinetypeid",26, DataValueTypeEnum.BaseProp,null, null,false),
    // 合并分录
    IsMerge("fismerge",27, DataValueTypeEnum.String,"1", "0",false),
    // 备用辅助核算项一id
    ComAssist1ID("fcomassist1id",28, DataValueTypeEnum.BaseProp,null, "0",false),
    // 备用辅助核算项二id
    ComAssist2ID("fcomassist2id",29, DataValueTypeEnum.BaseProp,null, "0",false),
    // 扩展字段
    ExtFields("fextfields",30, DataValueTypeEnum.String,null, "",true),
    // 排序键一
    SortKey1("fsortkey1",31, DataValueTypeEnum.String,"50", " ",false),
    // 排序键二
    SortKey2("fsortkey2",32, DataValueTypeEnum.String,"50", " ",false),
    // 汇总阶段
    SummaryStage("fsummarystage",33, DataValueTypeEnum.String,"1", "0",false),
    // 业务日期
    EBizDate("febizdate",34, DataValueTypeEnum.Date,null, "",true),
    /**
     * Indexes run 0 to 34 with no gaps. EntryId takes position 0 and the voucher id fid comes
     * second, so the read index of fid is 2.
     */
    ;

    final String dbfieldNumber;
    final int dbfieldIndex;
    final DataValueTypeEnum fieldDataValueType;
    /**
     * Length text appears only on String columns such as Description ("255") and EntryDC ("2"). It
     * is null for amounts, ids and dates, and for ExtFields.
     */
    final String fieldLengthStr;
    /**
     * Id, GrpKeyHash and LineTypeId pass a null default. All other columns pass text, such as
     * "0.0" for amounts or " " for most strings.
     */
    final Object fieldDefaultValue;
    final Boolean isNullable;

    FahVoucherEntryIfEnum(String dbfieldNumber, int dbfieldIndex, DataValueTypeEnum fieldDataValueType, String fieldLengthStr, String fieldDefaultValue, Boolean isNullable){
        this.dbfieldNumber = dbfieldNumber;
        this.dbfieldIndex = dbfieldIndex;
        this.fieldLengthStr=fieldLengthStr;
        this.fieldDefaultValue = fieldDefaultValue;
        this.isNullable = isNullable;
        this.fieldDataValueType = fieldDataValueType;
    }

    @Override
    public String toString() {
        return this.dbfieldNumber;
    }

     /**
     * 获取数据库字段名
     * @return 数据库字段名
     */
    public String getDBFieldNumber() {
        return dbfieldNumber;
    }

    /**
     * Worked example: Seq has index 13, so it is read from slot 14 and written to slot 13.
     */
    public int getReadIndex(){//get属性时,dbf行记录 [0]是单据id,需要从[1]开始
        return dbfieldIndex+1;
    }

    /**
     * Matches the slot numbering of createNewRowWithDefaultValue, so a value placed at this index
     * lines up with the default row.
     */
    public int getWriteIndex(){//set属性时,dbf行记录 从[0]开始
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

    public String getDbfieldNumber() {return dbfieldNumber;}
    @Override
    public int getDbfieldIndex() {return dbfieldIndex;}

    public String getFieldLengthStr() {return fieldLengthStr;}
    public Object getFieldDefaultValue() {return fieldDefaultValue;}
    public Boolean isNullable() {return isNullable;}
    
    public static FahVoucherEntryIfEnum getByDbFieldNumber(String dbFieldNumber){
        if(dbFieldNumber==null) return null;
        // Lowercasing with Locale.ROOT lets mixed-case names such as "FEntryId" resolve the same
        // way under any default locale. Unknown names, including table columns not listed here,
        // return null.
        switch(dbFieldNumber.toLowerCase(Locale.ROOT)){
            case "fentryid": return EntryId;
            case "fid": return Id;
            case "faccountid": return AccountId;
            case "fcurrencyid": return CurrencyId;
            case "flocalexchangerate": return LocalExchangeRate;
            case "fmeasureunitid": return MeasureunitId;
            case "fassgrpid": return AssgrpId;
            case "foriginaldebit": return OriginalDebit;
            case "foriginalcredit": return OriginalCredit;
            case "flocaldebit": return LocalDebit;
            case "flocalcredit": return LocalCredit;
            case "fquantity": return Quantity;
            case "fprice": return Price;
            case "fseq": return Seq;
            case "fdescription": return Description;
            case "fentrydc": return EntryDC;
            case "fmaincfitemid": return MaincfItemId;
            case "fmaincfassgrpid": return MaincfAssgrpId;
            case "fsuppcfitemid": return SuppcfItemId;
            case "fsuppcfamount": return SuppcfAmount;
            case "fmaincfamount": return MaincfAmount;
            case "fexpiredate": return ExpireDate;
            case "fbusinessnum": return BusinessNum;
            case "forgid": return OrgId;
            case "fperiodid": return PeriodId;
            case "fgrpkeyhash": return GrpKeyHash;
            case "flinetypeid": return LineTypeId;
            case "fismerge": return IsMerge;
            case "fcomassist1id": return ComAssist1ID;
            case "fcomassist2id": return ComAssist2ID;
            case "fextfields": return ExtFields;
            case "fsortkey1": return SortKey1;
            case "fsortkey2": return SortKey2;
            case "fsummarystage": return SummaryStage;
            case "febizdate": return EBizDate;
        }
        return null;
    }

    public static FahVoucherEntryIfEnum getByDbFieldNumber(Integer dbFieldIndex){
        // The lookup uses the ordinal rather than dbfieldIndex. It returns null for null, negative
        // or out-of-range input (35 or more) instead of throwing.
        if(dbFieldIndex==null || dbFieldIndex<0 || dbFieldIndex>= FahVoucherEntryIfEnum.values().length) return null;
        return FahVoucherEntryIfEnum.values()[dbFieldIndex];
    }
    
    
    /**
     * 创建新的默认行
     */
    public static Object[] createNewRowWithDefaultValue(){
        // Amount slots 4, 7 to 12, 19 and 20 hold BigDecimal.valueOf(0.0), which has scale 1
        // (0.0). Id and Int32 slots hold Integer 0, and strings keep their default text. Slots 1,
        // 25 and 26 are null, matching their null defaults. Slots 21 and 34 are null as well,
        // although their Date columns carry "" as fieldDefaultValue. A new array is built on each
        // call.
        return new Object[]{0, null, 0, 0, BigDecimal.valueOf(0.0), 0, 0, BigDecimal.valueOf(0.0), BigDecimal.valueOf(0.0), BigDecimal.valueOf(0.0), BigDecimal.valueOf(0.0), BigDecimal.valueOf(0.0), BigDecimal.valueOf(0.0), 0, " ", " ", 0, 0, 0, BigDecimal.valueOf(0.0), BigDecimal.valueOf(0.0), null, " ", 0, 0, null, null, "0", 0, 0, "", " ", " ", "0", null,};
    }

}
