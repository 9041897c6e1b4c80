package kd.fi.v2.fah.constant.enums;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 字段值类型; code 为数据库中保存的值类型编码
 */
public enum DataValueTypeEnum {

    String("0", String.class),
    Int32("1", Integer.class),
    Int("2", Integer.class),
    Decimal("3", BigDecimal.class),
    Amount("4", BigDecimal.class),
    Date("5", Date.class),
    Bool("6", Boolean.class),
    BaseProp("7", Long.class),
    AssistProp("8", Long.class),
    Entry("9", Long.class),
    Mul_String("10", String.class),
    FahValueSet("11", Long.class),
    Kingdee_AccountTable("12", Long.class),
    Kingdee_AcctAssistDim("13", Long.class),
    Kingdee_BillDropDownList("14", String.class),
    Kingdee_CashFlow("15", Long.class),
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
        if (value == null || javaType.isInstance(value)) {
            return value;
        }
        if (javaType == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
        }
        if (javaType == Integer.class) {
            return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
        }
        if (javaType == BigDecimal.class) {
            return new BigDecimal(value.toString().trim());
        }
        if (javaType == Boolean.class) {
            String text = value.toString().trim();
            return "1".equals(text) || "true".equalsIgnoreCase(text);
        }
        if (javaType == String.class) {
            return value.toString();
        }
        return value;
    }

    /**
     * 按编码查找, 编码不存在时按枚举名查找, 都不存在返回null
     */
    public static DataValueTypeEnum getEnum(String code) {
        for (DataValueTypeEnum item : values()) {
            if (item.code.equals(code) || item.name().equals(code)) {
                return item;
            }
        }
        return null;
    }
}
