/*
 * Multi-language text helpers: gives a LocaleString's text in the current language, or the given
 * default when the text is missing or blank.
 */
package kd.fi.ai.util;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 多语言文本工具
 */
public class MultiLangUtil {

    private MultiLangUtil() {
    }

    /**
     * 多语言文本在当前语言下的文本; 多语言文本为空或当前语言无文本时返回 defaultValue
     */
    public static String getStringFromLocaleString(LocaleString localeString, String defaultValue) {
        if (localeString == null) {
            return defaultValue;
        }
        String value = localeString.getLocaleValue();
        return value == null || value.trim().isEmpty() ? defaultValue : value;
    }
}
