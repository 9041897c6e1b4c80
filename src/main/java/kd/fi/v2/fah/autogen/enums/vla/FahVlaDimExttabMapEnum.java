/*
 * Describes each column of a mapping table as one constant. The table links a model and a scheme
 * to outside dimensions through a category, a source dimension number, a data type, a table column
 * and two sequence numbers. Each constant carries its column name, position, value type, length
 * text, default text and nullability. Lookups go by name or by position. The read and write
 * indexes let callers address row arrays with or without an extra leading element.
 * createNewRowWithDefaultValue returns a blank row whose slots follow write-index order.
 */
package kd.fi.v2.fah.autogen.enums.vla;

import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

/**
 * <p>
 * 辅助维度外部维度映射表定义枚举
 * </p>
 */
public enum FahVlaDimExttabMapEnum implements IFahDBFieldEnum{
    /**
     * Indexes run 0 to 8 in declaration order with no gaps. Both the ordinal lookup and the
     * nine-slot default row depend on that.
     */
    Id("fid",0, DataValueTypeEnum.BaseProp,null, "0",false),
    // 辅助维度模型id
    VlAModelId("fvlamodelid",1, DataValueTypeEnum.BaseProp,null, "0",false),
    // 方案id
    SchemeId("fschemeid",2, DataValueTypeEnum.BaseProp,null, "0",false),
    // 维度分类
    DimCategory("fdimcategory",3, DataValueTypeEnum.String,"1", "0",false),
    // 外部表维度
    SrcDimNum("fsrcdimnum",4, DataValueTypeEnum.String,"50", " ",true),
    // 维度数据类型
    DimDataType("fdimdatatype",5, DataValueTypeEnum.String,"2", "",false),
    // 表字段编码
    TablCol("ftablcol",6, DataValueTypeEnum.String,"30", " ",true),
    // 维度表排序号
    TabSeqNo("ftabseqno",7, DataValueTypeEnum.Int32,null, "0",false),
    // 注册表字段排序号
    RegDimSeqNo("fregdimseqno",8, DataValueTypeEnum.Int32,null, "0",false),
    ;

    final String dbfieldNumber;
    final int dbfieldIndex;
    final DataValueTypeEnum fieldDataValueType;
    final String fieldLengthStr;
    final Object fieldDefaultValue;
    /**
     * Only SrcDimNum and TablCol are declared nullable. All other columns pass false.
     */
    final Boolean isNullable;

    FahVlaDimExttabMapEnum(String dbfieldNumber, int dbfieldIndex, DataValueTypeEnum fieldDataValueType, String fieldLengthStr, String fieldDefaultValue, Boolean isNullable){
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
     * Worked example: TablCol has index 6, so it is read from slot 7 and written to slot 6.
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
    
    public static FahVlaDimExttabMapEnum getByDbFieldNumber(String dbFieldNumber){
        if(dbFieldNumber==null) return null;
        // Matching is case-insensitive and independent of the default locale. Unknown names return
        // null.
        switch(dbFieldNumber.toLowerCase(Locale.ROOT)){
            case "fid": return Id;
            case "fvlamodelid": return VlAModelId;
            case "fschemeid": return SchemeId;
            case "fdimcategory": return DimCategory;
            case "fsrcdimnum": return SrcDimNum;
            case "fdimdatatype": return DimDataType;
            case "ftablcol": return TablCol;
            case "ftabseqno": return TabSeqNo;
            case "fregdimseqno": return RegDimSeqNo;
        }
        return null;
    }

    public static FahVlaDimExttabMapEnum getByDbFieldNumber(Integer dbFieldIndex){
        // Values from 0 to 8 map by ordinal. Null, negative or larger values yield null.
        if(dbFieldIndex==null || dbFieldIndex<0 || dbFieldIndex>= FahVlaDimExttabMapEnum.values().length) return null;
        return FahVlaDimExttabMapEnum.values()[dbFieldIndex];
    }
    
    
    /**
     * 创建新的默认行
     */
    public static Object[] createNewRowWithDefaultValue(){
        // The slots follow write-index order. The three id columns and both sequence numbers hold
        // Integer 0, not the "0" text of their defaults. DimCategory keeps the string "0", and
        // DimDataType gets the empty string.
        return new Object[]{0, 0, 0, "0", " ", "", " ", 0, 0,};
    }

}
