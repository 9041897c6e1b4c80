/*
 * Writes and reads BitSet fields for fastjson. A set is written as a text of 0 and 1, one character
 * per bit position; on reading, a number (the bits of one long) or an array of set positions is
 * also taken.
 */
package kd.fi.v2.fah.serializer;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.BitSet;
import java.util.Collection;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;

/**
 * BitSet 字段的 fastjson 读写: 写出为按位序排列的 0/1 文本(第 i 个字符为第 i 位), 如第1、4位为1时写出 "01001".
 * 读入时也接受数值(按一个 long 的各位)和数值数组(各元素为置1的位序).
 */
public class BitSetJsonDeserializer implements ObjectSerializer, ObjectDeserializer {

    @Override
    public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType, int features)
            throws IOException {
        if (object == null) {
            serializer.writeNull();
            return;
        }
        BitSet bitSet = (BitSet) object;
        StringBuilder text = new StringBuilder(bitSet.length());
        for (int i = 0; i < bitSet.length(); i++) {
            text.append(bitSet.get(i) ? '1' : '0');
        }
        serializer.write(text.toString());
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
        Object value = parser.parse(fieldName);
        if (value == null) {
            return null;
        }
        BitSet bitSet = new BitSet();
        if (value instanceof Number) {
            bitSet = BitSet.valueOf(new long[]{((Number) value).longValue()});
        } else if (value instanceof Collection) {
            for (Object pos : (Collection<?>) value) {
                bitSet.set(((Number) pos).intValue());
            }
        } else {
            String text = value.toString().trim();
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == '1') {
                    bitSet.set(i);
                }
            }
        }
        return (T) bitSet;
    }

    @Override
    public int getFastMatchToken() {
        return JSONToken.LITERAL_STRING;
    }
}
