/*
 * The kinds of database a database system can be: the platform's relational KSQL database or
 * ClickHouse. parse reads the stored type code, ignoring case and blanks, and returns null when the
 * code is blank or unknown.
 */
package kd.fi.v2.fah.drivers.connection;

import java.util.Locale;

/**
 * 数据库类型; the code is the stored fdbtype of a database system.
 */
public enum DatabaseTypeEnum {
    /**
     * 平台KSQL数据库(关系型)
     */
    KSQL("ksql"),
    /**
     * ClickHouse 分析数据库
     */
    ClickHouse("ck"),
    ;

    private final String code;

    DatabaseTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The type of the code (case and blanks ignored; "clickhouse" is also accepted); null for a
     * blank or unknown code.
     */
    public static DatabaseTypeEnum parse(String code) {
        if (code == null || code.trim().isEmpty()) {
            return null;
        }
        String text = code.trim().toLowerCase(Locale.ROOT);
        for (DatabaseTypeEnum value : values()) {
            if (value.code.equals(text) || value.name().toLowerCase(Locale.ROOT).equals(text)) {
                return value;
            }
        }
        return null;
    }
}
