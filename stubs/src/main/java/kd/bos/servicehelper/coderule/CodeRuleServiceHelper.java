/*
 * Stand-in for the host platform's code rule service: every entity has one plain rule (its number
 * and a dash as prefix, then a serial of fixed length). The next serial follows the highest number
 * of that rule already stored in the entity's number field (the bill's number, else "number") and
 * the numbers handed out in this process.
 */
package kd.bos.servicehelper.coderule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.StandInOrm;
import kd.bos.orm.query.QFilter;

public class CodeRuleServiceHelper {

    private static final Map<String, AtomicLong> serials = new ConcurrentHashMap<>(8);

    public static CodeRuleInfo getCodeRule(String entityNumber, DynamicObject dataObject, String orgId) {
        CodeRuleInfo codeRule = new CodeRuleInfo(entityNumber);
        codeRule.setPrefix(entityNumber + "-");
        return codeRule;
    }

    public static String getNumber(CodeRuleInfo codeRule, DynamicObject dataObject) {
        AtomicLong counter = serials.computeIfAbsent(codeRule.getEntityNumber(), k -> new AtomicLong());
        long stored = storedSerial(codeRule);
        long serial = counter.updateAndGet(last -> Math.max(last, stored) + 1);
        String serialText = String.valueOf(serial);
        StringBuilder number = new StringBuilder(codeRule.getPrefix());
        for (int i = serialText.length(); i < codeRule.getSerialLength(); i++) {
            number.append('0');
        }
        return number.append(serialText).toString();
    }

    /** The serial of the highest number of the rule stored for the entity; 0 when there is none. */
    private static long storedSerial(CodeRuleInfo codeRule) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(codeRule.getEntityNumber());
        String field = type instanceof BillEntityType ? ((BillEntityType) type).getBillNo() : "number";
        if (type.getProperty(field) == null) {
            return 0L;
        }
        QFilter filter = new QFilter(field, "like", codeRule.getPrefix() + "%");
        long highest = 0L;
        for (Object[] row : StandInOrm.query(codeRule.getEntityNumber(), field, new QFilter[]{filter}, null, 0).rows) {
            String serial = String.valueOf(row[0]).substring(codeRule.getPrefix().length()).trim();
            if (serial.matches("\\d{1,18}")) {
                highest = Math.max(highest, Long.parseLong(serial));
            }
        }
        return highest;
    }
}
