/*
 * One value of a flex value set: its id, number, name, effective and expiry dates, and the values
 * of the structure's fields in field order. get(code) reads a fixed column by its template code
 * and gives null for any other code.
 */
package kd.fi.v2.fah.models.valueset;

import java.util.Date;

/**
 * 单个值集数据: one value of a value set (t_fah_flex_valueset): number, name, dates and the
 * values of the value set structure's fields in field order.
 */
public class SingleValueSetData {

    protected Long id;

    protected String number;

    protected String name;

    protected Date effectDate;

    protected Date expireDate;

    protected Object[] values;

    public SingleValueSetData(Long id, String number, String name, Date effectDate, Date expireDate, Object[] values) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.effectDate = effectDate;
        this.expireDate = expireDate;
        this.values = values;
    }

    /**
     * The value of a fixed entry column by its template code: number, name, effectdate or
     * expiredate; null for other codes.
     */
    public Object get(String columnNumber) {
        if (columnNumber == null) {
            return null;
        }
        switch (columnNumber) {
            case "number":
                return number;
            case "name":
                return name;
            case "effectdate":
                return effectDate;
            case "expiredate":
                return expireDate;
            default:
                return null;
        }
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public Object[] getValues() {
        return values;
    }
}
