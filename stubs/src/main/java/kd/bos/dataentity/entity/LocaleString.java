/*
 * Stand-in for the host platform's multi-language text: language code to text, the current
 * language's text (or any other one when it is missing) given by getLocaleValue and toString.
 */
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class LocaleString extends HashMap<String, String> implements ILocaleValue<String> {

    private static final long serialVersionUID = 1L;

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    public LocaleString(String lang, String value) {
        put(lang, value);
    }

    public static LocaleString fromMap(java.util.Map<String, String> map) {
        LocaleString value = new LocaleString();
        if (map != null) {
            value.putAll(map);
        }
        return value;
    }

    @Override
    public String getLocaleValue() {
        String value = get(CURRENT_LANG);
        if (value == null && !isEmpty()) {
            value = values().iterator().next();
        }
        return value;
    }

    @Override
    public void setLocaleValue(String value) {
        put(CURRENT_LANG, value);
    }

    /** The text of the platform's default language (zh_CN). */
    public String getDefaultItem() {
        return get("zh_CN");
    }

    public String getLocaleValue_zh_CN() {
        return get("zh_CN");
    }

    public void setLocaleValue_zh_CN(String value) {
        put("zh_CN", value);
    }

    public String getLocaleValue_en() {
        return get("en_US");
    }

    public void setLocaleValue_en(String value) {
        put("en_US", value);
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}
