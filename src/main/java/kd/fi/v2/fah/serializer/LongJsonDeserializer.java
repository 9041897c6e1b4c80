/*
 * Writes and reads Long fields for fastjson. Values are written as text so that long ids keep their
 * precision; numbers and numeric text are both read, and a missing value reads as null (0 for
 * long).
 */
package kd.fi.v2.fah.serializer;

import java.io.IOException;
import java.lang.reflect.Type;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;

import kd.fi.v2.fah.converters.common.ObjectConverterFactory;

/**
 * Long 字段的 fastjson 读写: 写出为文本(避免前端丢失长整数精度), 读入时数值和数字文本均可, 空文本为 null
 */
public class LongJsonDeserializer implements ObjectSerializer, ObjectDeserializer {

    @Override
    public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType, int features)
            throws IOException {
        if (object == null) {
            serializer.writeNull();
        } else {
            serializer.write(String.valueOf(object));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
        Object value = parser.parse(fieldName);
        Long result = ObjectConverterFactory.getLong(value);
        if (result == null && type == long.class) {
            result = 0L;
        }
        return (T) result;
    }

    @Override
    public int getFastMatchToken() {
        return JSONToken.LITERAL_INT;
    }
}
