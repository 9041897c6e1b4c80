/*
 * Writes and reads Object[] values as JSON while keeping each element's type: every element becomes
 * a pair of a type code and a value (Long, Integer, BigDecimal as text, Date as milliseconds,
 * Boolean, or text for anything else). Elements without a type code are read back as they are.
 */
package kd.fi.v2.fah.serializer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Object[] 的JSON读写, 保留元素类型: 每个元素写成 [类型码, 值] 对.
 * 类型码: L Long, I Integer, N BigDecimal(文本), D Date(毫秒数), Z Boolean, S 文本(其他类型按文本保存), null 为 [null, null].
 */
public class ObjectArrayJsonSerializer implements ObjectSerializer, ObjectDeserializer {

    @Override
    public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType, int features) throws IOException {
        if (object == null) {
            serializer.writeNull();
            return;
        }
        Object[] values = (Object[]) object;
        JSONArray output = new JSONArray(values.length);
        for (Object value : values) {
            JSONArray pair = new JSONArray(2);
            if (value == null) {
                pair.add(null);
                pair.add(null);
            } else if (value instanceof Long) {
                pair.add("L");
                pair.add(value);
            } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                pair.add("I");
                pair.add(((Number) value).intValue());
            } else if (value instanceof Number) {
                pair.add("N");
                pair.add(new BigDecimal(value.toString()).toPlainString());
            } else if (value instanceof Date) {
                pair.add("D");
                pair.add(((Date) value).getTime());
            } else if (value instanceof Boolean) {
                pair.add("Z");
                pair.add(value);
            } else {
                pair.add("S");
                pair.add(value.toString());
            }
            output.add(pair);
        }
        serializer.write(output);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
        Object parsed = parser.parse();
        if (!(parsed instanceof JSONArray)) {
            return null;
        }
        JSONArray input = (JSONArray) parsed;
        Object[] values = new Object[input.size()];
        for (int i = 0; i < values.length; i++) {
            Object item = input.get(i);
            if (!(item instanceof JSONArray)) {
                // 没有类型码的元素原样还原
                values[i] = item;
                continue;
            }
            JSONArray pair = (JSONArray) item;
            String typeCode = pair.getString(0);
            if (typeCode == null || pair.get(1) == null) {
                continue;
            }
            switch (typeCode) {
                case "L":
                    values[i] = pair.getLong(1);
                    break;
                case "I":
                    values[i] = pair.getInteger(1);
                    break;
                case "N":
                    values[i] = new BigDecimal(pair.getString(1));
                    break;
                case "D":
                    values[i] = new Date(pair.getLong(1));
                    break;
                case "Z":
                    values[i] = pair.getBoolean(1);
                    break;
                default:
                    values[i] = pair.getString(1);
                    break;
            }
        }
        return (T) values;
    }

    @Override
    public int getFastMatchToken() {
        return JSONToken.LBRACKET;
    }
}
