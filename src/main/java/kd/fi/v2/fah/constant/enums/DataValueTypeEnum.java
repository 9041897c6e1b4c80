/*
 * Field value types with the code saved in the database and the Java type of their values. Each
 * type converts raw database values to its Java type, gives its display name and the default
 * written for an empty value, and can be looked up by code, name or flex field value type.
 */
package kd.fi.v2.fah.constant.enums;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;

/**
 * 字段值类型; code 为数据库中保存的值类型编码
 */
public enum DataValueTypeEnum {

    /**
     * Inside this enum, a bare String or Date in an expression means the constant, such as return
     * String. Where a type is expected, as in String.class or new Date, it means the JDK type.
     * Int32 and Int both map to Integer.
     */
    String("0", String.class),
    Int32("1", Integer.class),
    Int("2", Integer.class),
    Decimal("3", BigDecimal.class),
    Amount("4", BigDecimal.class),
    Date("5", Date.class),
    Bool("6", Boolean.class),
    /**
     * BaseProp through Kingdee_CashFlow, except Mul_String and Kingdee_BillDropDownList, hold Long
     * values. Those are converted with the same Number or text path.
     */
    BaseProp("7", Long.class),
    AssistProp("8", Long.class),
    Entry("9", Long.class),
    Mul_String("10", String.class),
    FahValueSet("11", Long.class),
    Kingdee_AccountTable("12", Long.class),
    Kingdee_AcctAssistDim("13", Long.class),
    Kingdee_BillDropDownList("14", String.class),
    Kingdee_CashFlow("15", Long.class),
    BillNo("16", String.class),
    ;

    private final String code;
    private final Class<?> javaType;

    DataValueTypeEnum(String code, Class<?> javaType) {
        this.code = code;
        this.javaType = javaType;
    }

    public String getCode() {
        return code;
    }

    public Class<?> getJavaType() {
        return javaType;
    }

    /**
     * 将数据库读出的值转换为该类型的Java值, 如BIGINT转Long、INT转Integer
     */
    public Object convertValue(Object value) {
        // Null and values already of the target type pass through unchanged; a BigDecimal given to
        // Amount is returned as is.
        if (value == null || javaType.isInstance(value)) {
            return value;
        }
        if (javaType == Long.class) {
            // longValue drops any fraction, so a Double 12.9 becomes 12. Text is trimmed first, so
            // " 42 " becomes 42L, and unparseable text throws NumberFormatException.
            return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
        }
        if (javaType == Integer.class) {
            // intValue wraps silently: a Long 3000000000 becomes -1294967296. Text out of int
            // range throws instead.
            return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
        }
        if (javaType == BigDecimal.class) {
            // Going through toString keeps the short form of a Double, so 0.1 becomes BigDecimal
            // 0.1 and not its binary expansion.
            return new BigDecimal(value.toString().trim());
        }
        if (javaType == Boolean.class) {
            String text = value.toString().trim();
            // Only "1" or "true" in any case give true. Any other text, such as "yes" or "2", or
            // an Integer 2, gives false rather than throwing.
            return "1".equals(text) || "true".equalsIgnoreCase(text);
        }
        if (javaType == String.class) {
            return value.toString();
        }
        if (javaType == Date.class) {
            // Numbers are read as epoch milliseconds; text goes to parseDate.
            return value instanceof Number ? new Date(((Number) value).longValue()) : parseDate(value.toString().trim());
        }
        return value;
    }

    /**
     * 解析日期文本: yyyy-MM-dd HH:mm:ss、yyyy-MM-dd 或 yyyy/MM/dd, 无法解析时抛出 IllegalArgumentException
     */
    private static Date parseDate(String text) {
        // A new formatter for each pattern and call, since SimpleDateFormat is not thread-safe and
        // enum constants are shared. Non-lenient parsing rejects values such as month 13.
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyy/MM/dd"}) {
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(pattern);
            format.setLenient(false);
            java.text.ParsePosition pos = new java.text.ParsePosition(0);
            Date date = format.parse(text, pos);
            // The position check rejects partial matches. A text with a time part that the
            // date-only pattern leaves unparsed fails here rather than losing its time.
            if (date != null && pos.getIndex() == text.length()) {
                return date;
            }
        }
        throw new IllegalArgumentException("Unparseable date: " + text);
    }

    /**
     * 值类型的显示名称, 如 BaseProp 为"基础资料"
     */
    public String getDataValueTypeName() {
        // Int32 and Int share one label. FahValueSet and the Kingdee_* constants fall to default
        // and show the constant name.
        switch (this) {
            case String:
                return ResManager.loadKDString("文本", "DataValueTypeEnum_0", "fi-ai-common");
            case Int32:
            case Int:
                return ResManager.loadKDString("整数", "DataValueTypeEnum_1", "fi-ai-common");
            case Decimal:
                return ResManager.loadKDString("小数", "DataValueTypeEnum_2", "fi-ai-common");
            case Amount:
                return ResManager.loadKDString("金额", "DataValueTypeEnum_3", "fi-ai-common");
            case Date:
                return ResManager.loadKDString("日期", "DataValueTypeEnum_4", "fi-ai-common");
            case Bool:
                return ResManager.loadKDString("布尔", "DataValueTypeEnum_5", "fi-ai-common");
            case BaseProp:
                return ResManager.loadKDString("基础资料", "DataValueTypeEnum_6", "fi-ai-common");
            case AssistProp:
                return ResManager.loadKDString("辅助资料", "DataValueTypeEnum_7", "fi-ai-common");
            case Entry:
                return ResManager.loadKDString("分录", "DataValueTypeEnum_8", "fi-ai-common");
            case Mul_String:
                return ResManager.loadKDString("多行文本", "DataValueTypeEnum_9", "fi-ai-common");
            case BillNo:
                return ResManager.loadKDString("单据编号", "DataValueTypeEnum_10", "fi-ai-common");
            default:
                return name();
        }
    }

    /**
     * 编码的文本形式
     */
    public String getCodeString() {
        return code;
    }

    /**
     * 同 convertValue, 但值为null或无法转换时返回 defaultValue
     */
    public Object convert(Object value, Object defaultValue) {
        // Null skips conversion entirely.
        if (value == null) {
            return defaultValue;
        }
        try {
            Object converted = convertValue(value);
            return converted == null ? defaultValue : converted;
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /**
     * 空值时写入的默认值: asSqlText 为 true 时返回SQL文本(如 ' '、0、null), 否则返回对应的Java值
     * (文本为一个空格, 数值为0, 日期为null, 布尔为"0")
     */
    public Object getSQLDefaultValue(Boolean asSqlText) {
        Object value;
        switch (this) {
            case String:
            case Mul_String:
            case Kingdee_BillDropDownList:
            case BillNo:
                // One space, not an empty string.
                value = " ";
                break;
            case Int32:
            case Int:
                value = 0;
                break;
            case Decimal:
            case Amount:
                value = BigDecimal.ZERO;
                break;
            case Date:
                value = null;
                break;
            case Bool:
                value = "0";
                break;
            default:
                // Covers every Long-typed constant: BaseProp, AssistProp, Entry, FahValueSet and
                // the Kingdee_* id types except Kingdee_BillDropDownList.
                value = 0L;
                break;
        }
        // A null asSqlText counts as false. Text is quoted, so " " gives "' '" and Bool's "0"
        // gives "'0'"; numbers give "0" and Date gives "null".
        if (Boolean.TRUE.equals(asSqlText)) {
            return value == null ? "null" : (value instanceof String ? "'" + value + "'" : value.toString());
        }
        return value;
    }

    /**
     * 按弹性域(核算维度、业务维度)的值类型取字段值类型: "1" 基础资料, "2" 辅助资料, 其他(手工录入等)为文本
     */
    public static DataValueTypeEnum getEnumByFlexFieldDataType(String flexValueType) {
        if (flexValueType == null) {
            return String;
        }
        // Trimmed, so " 1 " still maps to BaseProp.
        switch (flexValueType.trim()) {
            case "1":
                return BaseProp;
            case "2":
                return AssistProp;
            default:
                return String;
        }
    }

    /**
     * 按编码查找, 编码不存在时按枚举名查找, 都不存在返回null
     */
    public static DataValueTypeEnum getEnum(String code) {
        for (DataValueTypeEnum item : values()) {
            // For each constant, the code is checked before the name: "5" and "Date" both find
            // Date. A null code matches nothing because equals(null) is false, so null is
            // returned.
            if (item.code.equals(code) || item.name().equals(code)) {
                return item;
            }
        }
        return null;
    }
}
