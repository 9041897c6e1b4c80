/*
 * Turns the dispatch-entry map held by a condition get-value config into a Base64 string with the
 * platform's SerializationUtils. selfCheck builds a one-entry map the same way, writes it, reads
 * it back and throws a RuntimeException if the decoded object is not a Map, the value is not an
 * EventGenRuleGrp, or any of id, number, valueZone or target rule list changed in the round trip.
 */
package kd.fi.v2.fah.openapi.condition;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.fi.v2.fah.getvaluehandle.condition.FahConditionGetValueCfg;
import kd.fi.v2.fah.models.event.dispatch.EventGenRuleGrp;

public class ConditionPayloadDispatchSaver {

    /**
     * Returns null both for a null config and for a null or empty dispatch map, so callers never
     * receive the encoding of an empty map; otherwise the whole Long-to-group map is encoded in
     * one string.
     */
    public String serializeForOption(FahConditionGetValueCfg cfg, ImportContext ctx) {
        if (cfg == null) {
            return null;
        }
        Map<Long, EventGenRuleGrp> m = cfg.getDispatchEntryMap();
        if (m == null || m.isEmpty()) {
            return null;
        }
        return SerializationUtils.serializeToBase64(m);
    }

    public static void selfCheck() {
        EventGenRuleGrp src = new EventGenRuleGrp();
        src.setId(1L);
        src.setNumber("X");
        src.setValueZone("Y");
        src.setTargetEvtGenRules(Collections.singletonList(1L));
        // 与 serializeForOption 相同,包裹成 Map<Long,EventGenRuleGrp> 再序列化
        Map<Long, EventGenRuleGrp> map = new LinkedHashMap<>();
        map.put(1L, src);
        String base64 = SerializationUtils.serializeToBase64(map);
        // Decoding the string just produced is what proves the group class survives
        // SerializationUtils; a failure here surfaces as whatever exception the library throws,
        // not the messages below.
        Object decoded = SerializationUtils.deSerializeFromBase64(base64);
        if (!(decoded instanceof Map)) {
            throw new RuntimeException(
                    "EventGenRuleGrp serialization self-check failed: expected Map, got "
                            + (decoded == null ? "null" : decoded.getClass().getName()));
        }
        Map<?, ?> back = (Map<?, ?>) decoded;
        // The lookup uses the boxed key 1L, matching the key put above, so a key type change
        // during deserialization shows up as a null value and the mismatch error.
        Object roundTripped = back.get(1L);
        if (!(roundTripped instanceof EventGenRuleGrp)) {
            throw new RuntimeException(
                    "EventGenRuleGrp serialization self-check failed: value type mismatch -> "
                            + (roundTripped == null ? "null" : roundTripped.getClass().getName()));
        }
        EventGenRuleGrp dst = (EventGenRuleGrp) roundTripped;
        // Objects.equals keeps the comparison null-safe; the target list is compared element by
        // element, so [1L] must come back as a list equal to [1L].
        if (!Objects.equals(src.getId(), dst.getId())
                || !Objects.equals(src.getNumber(), dst.getNumber())
                || !Objects.equals(src.getValueZone(), dst.getValueZone())
                || !Objects.equals(src.getTargetEvtGenRules(), dst.getTargetEvtGenRules())) {
            throw new RuntimeException(
                    "EventGenRuleGrp serialization self-check failed: field mismatch after round trip (id="
                            + dst.getId() + ", number=" + dst.getNumber()
                            + ", valueZone=" + dst.getValueZone()
                            + ", targets=" + dst.getTargetEvtGenRules() + ")");
        }
    }
}
