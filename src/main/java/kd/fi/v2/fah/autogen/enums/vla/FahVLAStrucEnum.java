/*
 * Describes each column of the table-structure record table with one constant: its database name,
 * position, value type, length as text, default as text, and whether it may be null. Callers find
 * a column by name (case does not matter) or by position. They then use the write index to address
 * a row array, or the read index, which is one higher, for rows that start with an extra element.
 * createNewRowWithDefaultValue builds a blank row in write-index order, so each constant's index
 * must match its place in the declaration and in that array.
 */
package kd.fi.v2.fah.autogen.enums.vla;

import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

/**
 * <p>
 * 辅助维度表结构定义枚举
 * </p>
 */
public enum FahVLAStrucEnum implements IFahDBFieldEnum{
    /**
     * Indexes run 0 to 17 with no gaps, in declaration order. getByDbFieldNumber(Integer) depends
     * on this because it indexes values() by ordinal. Inserting a constant therefore means
     * renumbering every later constant and the default row too.
     */
    Id("fid",0, DataValueTypeEnum.BaseProp,null, "0",false),
    // 模型编码
    Number("fnumber",1, DataValueTypeEnum.String,"30", " ",false),
    // 名称
    Name("fname",2, DataValueTypeEnum.String,"50", " ",false),
    // 说明
    Description("fdescription",3, DataValueTypeEnum.String,"255", "",true),
    // 创建人
    Creatorid("fcreatorid",4, DataValueTypeEnum.BaseProp,null, "0",false),
    // 创建时间
    CreateTime("fcreatetime",5, DataValueTypeEnum.Date,null, "",false),
    // 修改人
    ModifierId("fmodifierid",6, DataValueTypeEnum.BaseProp,null, "0",false),
    // 修改时间
    ModifyTime("fmodifytime",7, DataValueTypeEnum.Date,null, "",false),
    // 状态
    Enable("fenable",8, DataValueTypeEnum.String,"1", "1",false),
    // 当前版本
    ActiveVersion("factiveversion",9, DataValueTypeEnum.Int32,null, "0",false),
    // 最后发布状态
    LastReleaseStatus("flastreleasestatus",10, DataValueTypeEnum.String,"1", "0",false),
    // 创建数据库脚本
    CreateScripts("fcreatescripts",11, DataValueTypeEnum.String,null, "",true),
    // 方案id
    SchemeId("fschemeid",12, DataValueTypeEnum.BaseProp,null, "0",false),
    // 是否外部表
    IsExternalTable("fisexternaltable",13, DataValueTypeEnum.String,"1", "0",false),
    // 表路由名
    TabDBRouteKey("ftabdbroutekey",14, DataValueTypeEnum.String,"30", "fi",false),
    // 表连接类型
    TabDBType("ftabdbtype",15, DataValueTypeEnum.String,"30", "ksql",false),
    // 表支持操作
    TabSupportOper("ftabsupportoper",16, DataValueTypeEnum.Int32,null, "127",false),
    // 创建来源系统
    CreateSrcSys("fcreatesrcsys",17, DataValueTypeEnum.String,"30", "fah",false),
    ;

    final String dbfieldNumber;
    final int dbfieldIndex;
    final DataValueTypeEnum fieldDataValueType;
    /**
     * The length as text, such as "30". It is null where no length is given, as for ids, dates,
     * Int32 columns and CreateScripts.
     */
    final String fieldLengthStr;
    /**
     * Always a String or null, because the constructor accepts only a String. Numeric defaults
     * such as "127" stay text here, unlike in the default row.
     */
    final Object fieldDefaultValue;
    final Boolean isNullable;

    FahVLAStrucEnum(String dbfieldNumber, int dbfieldIndex, DataValueTypeEnum fieldDataValueType, String fieldLengthStr, String fieldDefaultValue, Boolean isNullable){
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
     * Worked example: Name has index 2, so its read index is 3 and its write index is 2.
     */
    public int getReadIndex(){//get属性时,dbf行记录 [0]是单据id,需要从[1]开始
        return dbfieldIndex+1;
    }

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
    
    public static FahVLAStrucEnum getByDbFieldNumber(String dbFieldNumber){
        if(dbFieldNumber==null) return null;
        // Lowercasing with Locale.ROOT makes "FID" match "fid" whatever the default locale is. A
        // name with no case falls through to null.
        switch(dbFieldNumber.toLowerCase(Locale.ROOT)){
            case "fid": return Id;
            case "fnumber": return Number;
            case "fname": return Name;
            case "fdescription": return Description;
            case "fcreatorid": return Creatorid;
            case "fcreatetime": return CreateTime;
            case "fmodifierid": return ModifierId;
            case "fmodifytime": return ModifyTime;
            case "fenable": return Enable;
            case "factiveversion": return ActiveVersion;
            case "flastreleasestatus": return LastReleaseStatus;
            case "fcreatescripts": return CreateScripts;
            case "fschemeid": return SchemeId;
            case "fisexternaltable": return IsExternalTable;
            case "ftabdbroutekey": return TabDBRouteKey;
            case "ftabdbtype": return TabDBType;
            case "ftabsupportoper": return TabSupportOper;
            case "fcreatesrcsys": return CreateSrcSys;
        }
        return null;
    }

    public static FahVLAStrucEnum getByDbFieldNumber(Integer dbFieldIndex){
        // The lookup uses the ordinal, not dbfieldIndex, so it is right only while the two agree.
        // Null, a negative value, or anything from 18 up returns null rather than throwing.
        if(dbFieldIndex==null || dbFieldIndex<0 || dbFieldIndex>= FahVLAStrucEnum.values().length) return null;
        return FahVLAStrucEnum.values()[dbFieldIndex];
    }
    
    
    /**
     * 创建新的默认行
     */
    public static Object[] createNewRowWithDefaultValue(){
        // Slot i holds the default for the constant whose write index is i, as a runtime value. So
        // "0" becomes Integer 0 and "127" becomes 127. The two Date columns get null rather than
        // the empty string stored in fieldDefaultValue. Each call returns a new array, which
        // callers can fill in place.
        return new Object[]{0, " ", " ", "", 0, null, 0, null, "1", 0, "0", "", 0, "0", "fi", "ksql", 127, "fah",};
    }

}
