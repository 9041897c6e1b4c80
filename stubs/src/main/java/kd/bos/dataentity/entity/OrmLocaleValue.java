/*
 * Stand-in for the host platform's multi-language field value as the ORM loads it: a LocaleString
 * whose current-language text is the stored column value.
 */
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {

    private static final long serialVersionUID = 1L;

    public OrmLocaleValue() {
    }

    public OrmLocaleValue(String value) {
        super(value);
    }
}
