/*
 * Holds the mutable state shared across one import run. The helper creates it from the payload and
 * stores the existing record's id on it. Resolved number-to-id maps, branch ids, unresolved
 * references and warnings accumulate here for the resolver, validator, assembler and saver to
 * read. The map getters return the live maps, so callers may write to them directly. The two lists
 * are only changed through the add methods.
 */
package kd.fi.v2.fah.openapi.condition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.fi.v2.fah.dto.openapi.condition.ConditionSettingPayload;
import kd.fi.v2.fah.dto.openapi.condition.SaveError;

public class ImportContext implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The payload the context was built from; it is fixed for the life of the context.
     */
    private final ConditionSettingPayload payload;

    private Long currentCfgId;

    /**
     * Id of the stored record with the payload's number, set by the helper before validation; it
     * stays null when no such record exists.
     */
    private Long existingCfgId;

    /**
     * Keyed first by entity key, then by number, giving the resolved id.
     */
    private final Map<String, Map<String, Long>> resolvedBaseDataMap;

    private final Map<String, Long> resolvedEventRuleMap;

    private final Map<String, Long> resolvedRefFieldMap;
    private final Map<String, Long> resolvedOrgMap;
    private final Map<Long, Long> resolvedValueSettingMap;
    private final Map<String, Long> branchKeyToIdMap;
    /**
     * Keyed by an Integer sequence.
     */
    private final Map<Integer, Long> existingValueSettingBySeq;
    /**
     * Entries added through the two-argument method are not null-checked, so entityKey or number
     * may be null.
     */
    private final List<UnresolvedRef> unresolvedRefs;
    private final List<SaveError> warnings;

    public ImportContext(ConditionSettingPayload payload) {
        this.payload = payload;
        this.resolvedBaseDataMap = new HashMap<String, Map<String, Long>>();
        this.resolvedEventRuleMap = new HashMap<String, Long>();
        this.resolvedRefFieldMap = new HashMap<String, Long>();
        this.resolvedOrgMap = new HashMap<String, Long>();
        this.resolvedValueSettingMap = new HashMap<>();
        this.branchKeyToIdMap = new HashMap<String, Long>();
        this.existingValueSettingBySeq = new HashMap<>();
        this.unresolvedRefs = new ArrayList<UnresolvedRef>();
        this.warnings = new ArrayList<SaveError>();
    }

    /**
     * Merges into the entity's submap, creating it on first use. A number that is already present
     * takes the newer id. A null key, or a null or empty map, is ignored.
     */
    public void putResolvedBaseData(String entityKey, Map<String, Long> numberToId) {
        if (entityKey == null || numberToId == null || numberToId.isEmpty()) {
            return;
        }
        Map<String, Long> sub = resolvedBaseDataMap.get(entityKey);
        if (sub == null) {
            sub = new HashMap<String, Long>();
            resolvedBaseDataMap.put(entityKey, sub);
        }
        sub.putAll(numberToId);
    }

    /**
     * Returns null when either argument is null, when the entity was never resolved, or when the
     * number is absent.
     */
    public Long getResolvedBaseData(String entityKey, String number) {
        if (entityKey == null || number == null) {
            return null;
        }
        Map<String, Long> sub = resolvedBaseDataMap.get(entityKey);
        return sub == null ? null : sub.get(number);
    }

    /**
     * Unlike the overload below, this accepts null fields and always adds an entry.
     */
    public void addUnresolvedRef(String entityKey, String number) {
        unresolvedRefs.add(new UnresolvedRef(entityKey, number));
    }

    public void addUnresolvedRef(UnresolvedRef ref) {
        if (ref != null) {
            unresolvedRefs.add(ref);
        }
    }

    public void addWarning(SaveError warning) {
        if (warning != null) {
            warnings.add(warning);
        }
    }

    /**
     * True once any reference has been recorded as unresolved, by either overload.
     */
    public boolean hasUnresolvedRefs() {
        return !unresolvedRefs.isEmpty();
    }

    /**
     * Pairs with a null key or null id are dropped, so getBranchIdByKey never sees null values
     * from this path.
     */
    public void putBranchKeyToId(String branchKey, Long branchId) {
        if (branchKey != null && branchId != null) {
            branchKeyToIdMap.put(branchKey, branchId);
        }
    }

    public Long getBranchIdByKey(String branchKey) {
        return branchKey == null ? null : branchKeyToIdMap.get(branchKey);
    }

    public ConditionSettingPayload getPayload() {
        return payload;
    }

    public Long getCurrentCfgId() {
        return currentCfgId;
    }

    public void setCurrentCfgId(Long currentCfgId) {
        this.currentCfgId = currentCfgId;
    }

    public Long getExistingCfgId() {
        return existingCfgId;
    }

    public void setExistingCfgId(Long existingCfgId) {
        this.existingCfgId = existingCfgId;
    }

    /**
     * Returns the live map rather than a copy, so writes here bypass the null checks in
     * putResolvedBaseData.
     */
    public Map<String, Map<String, Long>> getResolvedBaseDataMap() {
        return resolvedBaseDataMap;
    }

    public Map<String, Long> getResolvedEventRuleMap() {
        return resolvedEventRuleMap;
    }

    public Map<String, Long> getResolvedRefFieldMap() {
        return resolvedRefFieldMap;
    }

    public Map<String, Long> getResolvedOrgMap() {
        return resolvedOrgMap;
    }

    public Map<Long, Long> getResolvedValueSettingMap() {
        return resolvedValueSettingMap;
    }

    public Map<String, Long> getBranchKeyToIdMap() {
        return branchKeyToIdMap;
    }
    public Map<Integer, Long> getExistingValueSettingBySeq() {
        return existingValueSettingBySeq;
    }


    /**
     * Read-only views reflect later additions, but writes through them throw
     * UnsupportedOperationException.
     */
    public List<UnresolvedRef> getUnresolvedRefs() {
        return Collections.unmodifiableList(unresolvedRefs);
    }

    public List<SaveError> getWarnings() {
        return Collections.unmodifiableList(warnings);
    }

    /**
     * An immutable pair of entity key and number that could not be turned into an id.
     */
    public static class UnresolvedRef implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String entityKey;
        private final String number;

        public UnresolvedRef(String entityKey, String number) {
            this.entityKey = entityKey;
            this.number = number;
        }

        public String getEntityKey() {
            return entityKey;
        }

        public String getNumber() {
            return number;
        }

        @Override
        public String toString() {
            return "UnresolvedRef{entityKey='" + entityKey + "', number='" + number + "'}";
        }
    }
}
