/*
 * Stand-in for the host platform's flex (assist dimension) property: the flex field name, the value
 * type ("1" base data, "2" assistant data, "3" text) and the entity its values come from.
 */
package kd.bos.entity.flex;

import java.io.Serializable;

public class FlexProperty implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String flexField;
    private String valueType;
    private String valueSource;

    public FlexProperty() {
    }

    public FlexProperty(long id, String flexField, String valueType, String valueSource) {
        this.id = id;
        this.flexField = flexField;
        this.valueType = valueType;
        this.valueSource = valueSource;
    }

    public long getId() {
        return id;
    }

    public String getFlexField() {
        return flexField;
    }

    public String getValueType() {
        return valueType;
    }

    public String getValueSource() {
        return valueSource;
    }
}
