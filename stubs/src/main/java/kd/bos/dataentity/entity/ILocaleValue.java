/*
 * Stand-in for the host platform's multi-language value: a map from language code to text, one
 * language (the stand-in's current one) read and written through getLocaleValue/setLocaleValue.
 */
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleValue<T> extends Map<String, T> {

    /** The language the stand-in runs in. */
    String CURRENT_LANG = "zh_CN";

    T getLocaleValue();

    void setLocaleValue(T value);
}
