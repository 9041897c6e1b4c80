/*
 * Describes the columns of the view model rule table, one constant per column, each carrying its
 * column name, zero-based position, value type, length text, default text and nullability. Callers
 * get a constant from a column name or a position through the two getByDbFieldNumber lookups. They
 * use getWriteIndex to place values into a row made by createNewRowWithDefaultValue, and
 * getReadIndex for one-based reads. The position lookup and the row array both rely on each
 * constant's dbfieldIndex equalling its declaration order, so a new column must be appended with
 * the next index, a new switch case and a new default slot.
 */
package kd.fi.v2.fah.autogen.enums.vla;

import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;

/**
 * 视图模型规则表
 */
public enum FahVLAModelRuleEnum implements IFahDBFieldEnum {
    /**
     *  视图模型规则表分录id
     */
    						EntryId("fentryid",  0, DataValueTypeEnum.BaseProp, null, "0", false),
    /**
     *  视图模型规则表id
     */
    						Id("fid",  1, DataValueTypeEnum.BaseProp, null, "0", false),
    /**
     *  映射规则类型
     */
    						RuleType("fruletype",  2, DataValueTypeEnum.String, "1", "1", false),
    /**
     *  规则顺序号
     */
    						SeqNo("fseqno",  3, DataValueTypeEnum.Int32, null, "0", false),
    /**
     *  引用源字段编码
     */
    						RefSrcFieldNum("frefsrcfieldnum",  4, DataValueTypeEnum.String, "30", " ", false),
    /**
     *  引用源字段id
     */
    						RefSrcFieldId("frefsrcfieldid",  5, DataValueTypeEnum.BaseProp, null, "0", false),
    /**
     *  流转方向
     */
    						TransDirection("ftransdirection",  6, DataValueTypeEnum.String, "3", "b", false),
    /**
     *  点对点公式
     */
    						Expression("fexpression",  7, DataValueTypeEnum.String, null, "", false),
    /**
     *  点对点流转规则名称
     */
    						ExpressionDesc("fexpressiondesc",  8, DataValueTypeEnum.String, null, "", false),
    /**
     *  引用计算规则id
     */
    						RefCalcRuleId("frefcalcruleid",  9, DataValueTypeEnum.BaseProp, null, null, false),
    /**
     *  关联的余额方案名称
     */
    						BanlanceName("fbanlancename",  10, DataValueTypeEnum.String, "50", " ", false),
    /**
     *  启用版本
     */
    						ActiveVersion("factiveversion",  11, DataValueTypeEnum.Int32, null, "0", false),
    /**
     *  创建时间
     */
    						CreateTime("fcreatetime",  12, DataValueTypeEnum.Date, null, "", true),
    /**
     *  创建人id
     */
    						CreatorId("fcreatorid",  13, DataValueTypeEnum.BaseProp, null, "0", false),
    /**
     *  修改时间
     */
    						ModifyTime("fmodifytime",  14, DataValueTypeEnum.Date, null, "", true),
    /**
     *  修改人id
     */
    						ModifierId("fmodifierid",  15, DataValueTypeEnum.BaseProp, null, "0", false);

    /**
     * Column name as stored; toString, getDBFieldNumber, getDbfieldNumber and getItemKey all
     * return it, so the name lookup and every key use share one string.
     */
    final String dbfieldNumber;
    /**
     * Zero-based column position equal to the constant's ordinal, from 0 for EntryId to 15 for
     * ModifierId.
     */
    final int dbfieldIndex;
    final DataValueTypeEnum fieldDataValueType;
    /**
     * Declared length kept as text, such as "30" for RefSrcFieldNum, and null where the constant
     * gives no length.
     */
    final String fieldLengthStr;
    /**
     * Default kept as the text given in the constant list and not converted to the column type
     * here, so SeqNo holds the string "0" while its slot in the default row holds integer 0.
     */
    final Object fieldDefaultValue;
    final Boolean isNullable;
    FahVLAModelRuleEnum(String dbfieldNumber, int dbfieldIndex, DataValueTypeEnum fieldDataValueType, String fieldLengthStr, String fieldDefaultValue, Boolean isNullable) {
        this.dbfieldNumber = dbfieldNumber;
        this.dbfieldIndex = dbfieldIndex;
        this.fieldLengthStr = fieldLengthStr;
        this.fieldDefaultValue = fieldDefaultValue;
        this.isNullable = isNullable;
        this.fieldDataValueType = fieldDataValueType;
    }

    /**
     * 获得数据库字段名
     */
    @Override
    public String toString() {
        return dbfieldNumber;
    }
    /**
     * 获得数据库字段名
     */
    public String getDBFieldNumber() {
        return dbfieldNumber;
    }
    /**
     * 获得下标
     */
    public int getReadIndex() {
        // One-based position for reading, e.g. RuleType at index 2 is read from position 3.
        return dbfieldIndex + 1;
    }
    /**
     * 获得写入的下标
     */
    public int getWriteIndex() {
        // Zero-based position for writing into a row array, e.g. RuleType goes to slot 2 of the
        // array from createNewRowWithDefaultValue.
        return dbfieldIndex;
    }

    /**
     * 获得数据库下标
     */
    @Override
    public int getDBFieldIndex() {
        return dbfieldIndex;
    }

    /**
     * 获得实体类字段名
     */
    @Override
    public String getItemKey() {
        return dbfieldNumber;
    }


    /**
     * 获得字段类型
     */
    @Override
    public DataValueTypeEnum getFieldDataValueType() {
        return fieldDataValueType;
    }


    /**
     * 获得数据库字段名
     */
    public String getDbfieldNumber() {
        return dbfieldNumber;
    }
    /**
     * 获得数据库字段下标
     */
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

    public static FahVLAModelRuleEnum getByDbFieldNumber(String dbFieldNumber) {
        if (dbFieldNumber == null) {
            return null;
        }
        // Lower-casing under Locale.ROOT makes the match case-insensitive and independent of the
        // default locale, so "FRULETYPE" resolves to RuleType; any name not listed falls through
        // to null.
        switch (dbFieldNumber.toLowerCase(Locale.ROOT)) {
            case "fentryid":
                return EntryId;
            case "fid":
                return Id;
            case "fruletype":
                return RuleType;
            case "fseqno":
                return SeqNo;
            case "frefsrcfieldnum":
                return RefSrcFieldNum;
            case "frefsrcfieldid":
                return RefSrcFieldId;
            case "ftransdirection":
                return TransDirection;
            case "fexpression":
                return Expression;
            case "fexpressiondesc":
                return ExpressionDesc;
            case "frefcalcruleid":
                return RefCalcRuleId;
            case "fbanlancename":
                return BanlanceName;
            case "factiveversion":
                return ActiveVersion;
            case "fcreatetime":
                return CreateTime;
            case "fcreatorid":
                return CreatorId;
            case "fmodifytime":
                return ModifyTime;
            case "fmodifierid":
                return ModifierId;
        }
        return null;
    }
    public static FahVLAModelRuleEnum getByDbFieldNumber(Integer dbFieldIndex) {
        // Maps a position back to its constant through values(), which works only because each
        // dbfieldIndex equals the ordinal; null, negative values or values above 15 give null
        // instead of an exception.
        return dbFieldIndex == null || dbFieldIndex < 0 || dbFieldIndex >= FahVLAModelRuleEnum.values().length
            ? null
            : FahVLAModelRuleEnum.values()[dbFieldIndex];
    }
    public static Object[] createNewRowWithDefaultValue() {
        // Builds a fresh sixteen-slot row ordered by dbfieldIndex, so each caller can fill its own
        // copy; RefCalcRuleId, CreateTime and ModifyTime start as null, ids and numbers as integer
        // 0, and TransDirection as "b".
        return new Object[]{0,0,"1",0," ",0,"b","","",null," ",0,null,0,null,0};
    }
}
