/*
 * Stand-in for the host platform's code rule service: every entity has one plain rule (its number
 * and a dash as prefix, then a serial of fixed length), numbers come from an in-process counter.
 */
package kd.bos.servicehelper.coderule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceHelper {

    private static final Map<String, AtomicLong> serials = new ConcurrentHashMap<>(8);

    public static CodeRuleInfo getCodeRule(String entityNumber, DynamicObject dataObject, String orgId) {
        CodeRuleInfo codeRule = new CodeRuleInfo(entityNumber);
        codeRule.setPrefix(entityNumber + "-");
        return codeRule;
    }

    public static String getNumber(CodeRuleInfo codeRule, DynamicObject dataObject) {
        long serial = serials.computeIfAbsent(codeRule.getEntityNumber(), k -> new AtomicLong()).incrementAndGet();
        String serialText = String.valueOf(serial);
        StringBuilder number = new StringBuilder(codeRule.getPrefix());
        for (int i = serialText.length(); i < codeRule.getSerialLength(); i++) {
            number.append('0');
        }
        return number.append(serialText).toString();
    }
}
