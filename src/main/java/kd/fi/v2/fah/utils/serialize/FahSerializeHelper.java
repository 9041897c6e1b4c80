/*
 * Converts configuration models to and from JSON with fastjson, without circular reference markers;
 * empty text reads as null. Also turns multi-language JSON into an OrmLocaleValue, taking plain
 * text as the current language's text.
 */
package kd.fi.v2.fah.utils.serialize;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.OrmLocaleValue;

/**
 * 配置模型与 JSON 文本之间的转换(fastjson). 静态方法与单例上的方法使用同一套规则:
 * 序列化时不输出循环引用标记, 空文本反序列化得到 null.
 */
public class FahSerializeHelper {

    private static final FahSerializeHelper INSTANCE = new FahSerializeHelper();

    private FahSerializeHelper() {
    }

    public static FahSerializeHelper getInstance() {
        return INSTANCE;
    }

    public static String toJsonString(Object value) {
        return JSON.toJSONString(value, SerializerFeature.DisableCircularReferenceDetect);
    }

    public static <T> T fromJsonString(String text, Class<T> clazz) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        return JSON.parseObject(text, clazz);
    }

    /**
     * JSON 数组文本转为元素类型为 clazz 的列表, 如 "[1,2]" 得到 [1L, 2L]
     */
    public static <T> List<T> fromJsonArrayString(String text, Class<T> clazz) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        return JSON.parseArray(text, clazz);
    }

    public String toJSONString(Object value) {
        return toJsonString(value);
    }

    public <T> T parse(String text, Class<T> clazz) {
        return fromJsonString(text, clazz);
    }

    /**
     * 多语言文本的 JSON(语言编码 -> 文本, 即 toJSONString 的结果)转为 OrmLocaleValue;
     * 不是 JSON 对象的文本作为当前语言的文本; 空文本得到 null
     */
    public OrmLocaleValue parseOrmLocaleValue(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String trimmed = text.trim();
        if (!trimmed.startsWith("{")) {
            return new OrmLocaleValue(text);
        }
        JSONObject json = JSON.parseObject(trimmed);
        OrmLocaleValue value = new OrmLocaleValue();
        for (Map.Entry<String, Object> entry : json.entrySet()) {
            value.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
        }
        return value;
    }
}
