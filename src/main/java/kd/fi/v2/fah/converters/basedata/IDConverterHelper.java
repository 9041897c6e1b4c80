/*
 * Converts between base data numbers and ids in two phases. Numbers are collected per entity,
 * assistant type or account table and resolved at finishCollect, one query per group; ids are
 * collected with optional write-back references and resolved at finishCollectName, which writes
 * numbers or names back. The convert methods then answer from what was resolved.
 */
package kd.fi.v2.fah.converters.basedata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.v2.fah.converters.writeback.IConvertorWriteBackRef;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 基础资料编码与ID互转助手, used in two phases. Number to id: numbers are collected per base data
 * entity, assistant data type or account table, finishCollect looks them all up (one query per
 * group), and convert* then answers from the result. Id to number / name: ids are collected (with
 * an optional write-back reference), finishCollectName looks them up, writes the results back and
 * convertID* answers from the result.
 */
public class IDConverterHelper {

    /**
     * 辅助资料实体
     */
    public static final String AssistantData_Entity = "bos_assistantdata_detail";

    /**
     * 科目实体
     */
    public static final String Account_Entity = "bd_accountview";

    /**
     * 组织ID; null when the conversion is not bound to one organization.
     */
    protected final Long orgId;

    // number -> id
    protected final Map<String, Set<String>> basedataNumbers = new HashMap<>(8);
    protected final Map<Long, Set<String>> assistantNumbers = new HashMap<>(4);
    protected final Map<Long, Set<String>> accountNumbers = new HashMap<>(2);
    protected final Map<String, Map<String, List<Object>>> basedataIds = new HashMap<>(8);
    protected final Map<Long, Map<String, List<Long>>> assistantIds = new HashMap<>(4);
    protected final Map<Long, Map<String, List<Long>>> accountIds = new HashMap<>(2);

    // id -> number / name
    protected final Map<String, Map<Object, List<IConvertorWriteBackRef<?>>>> numberWriteBacks = new HashMap<>(8);
    protected final Map<String, Map<Object, List<IConvertorWriteBackRef<?>>>> nameWriteBacks = new HashMap<>(8);
    protected final Map<String, Map<Object, String[]>> idNumberNames = new HashMap<>(8);

    /**
     * @param org the organization: its id (a number) or its number (a text); null for none
     */
    public IDConverterHelper(Object org) {
        this.orgId = resolveOrgId(org);
    }

    protected static Long resolveOrgId(Object org) {
        if (org == null) {
            return null;
        }
        if (org instanceof Number) {
            return ((Number) org).longValue();
        }
        String orgNumber = org.toString();
        if (StringUtils.isBlank(orgNumber)) {
            return null;
        }
        DynamicObject orgObj = QueryServiceHelper.queryOne("bos_org", "id", new QFilter("number", "=", orgNumber.trim()).toArray());
        return orgObj == null ? null : orgObj.getLong("id");
    }

    public Long getOrgId() {
        return orgId;
    }

    //region number -> id

    public void collectBasedataNumber(String entityNumber, String number) {
        if (StringUtils.isNotBlank(entityNumber) && StringUtils.isNotBlank(number)) {
            basedataNumbers.computeIfAbsent(entityNumber, k -> new HashSet<>(16)).add(number);
        }
    }

    public void collectAssistantNumber(Long assistantTypeId, String number) {
        if (assistantTypeId != null && StringUtils.isNotBlank(number)) {
            assistantNumbers.computeIfAbsent(assistantTypeId, k -> new HashSet<>(16)).add(number);
        }
    }

    public void collectAccountNumber(Long accountTableId, String number) {
        if (accountTableId != null && StringUtils.isNotBlank(number)) {
            accountNumbers.computeIfAbsent(accountTableId, k -> new HashSet<>(16)).add(number);
        }
    }

    public void collectBasedataNumbers(String entityNumber, Collection<String> numbers) {
        if (numbers != null) {
            numbers.forEach(number -> collectBasedataNumber(entityNumber, number));
        }
    }

    public void collectAssistantNumbers(Long assistantTypeId, Collection<String> numbers) {
        if (numbers != null) {
            numbers.forEach(number -> collectAssistantNumber(assistantTypeId, number));
        }
    }

    /**
     * Looks up every collected number, one query per entity, assistant type and account table.
     */
    public void finishCollect() {
        for (Map.Entry<String, Set<String>> entry : basedataNumbers.entrySet()) {
            Map<String, List<Object>> result = basedataIds.computeIfAbsent(entry.getKey(), k -> new HashMap<>(16));
            queryIdsByNumbers(entry.getKey(), entry.getValue(), null)
                    .forEach(result::put);
        }
        basedataNumbers.clear();
        for (Map.Entry<Long, Set<String>> entry : assistantNumbers.entrySet()) {
            Map<String, List<Long>> result = assistantIds.computeIfAbsent(entry.getKey(), k -> new HashMap<>(16));
            queryIdsByNumbers(AssistantData_Entity, entry.getValue(), new QFilter("group", "=", entry.getKey()))
                    .forEach((number, ids) -> result.put(number, toLongs(ids)));
        }
        assistantNumbers.clear();
        for (Map.Entry<Long, Set<String>> entry : accountNumbers.entrySet()) {
            Map<String, List<Long>> result = accountIds.computeIfAbsent(entry.getKey(), k -> new HashMap<>(16));
            queryIdsByNumbers(Account_Entity, entry.getValue(), new QFilter("accounttable", "=", entry.getKey()))
                    .forEach((number, ids) -> result.put(number, toLongs(ids)));
        }
        accountNumbers.clear();
    }

    /**
     * Ids of the enabled base data with this number; an empty list when none (or when the number
     * was not collected).
     */
    public List<Object> convertBasedataNumber(String entityNumber, String number) {
        Map<String, List<Object>> ids = basedataIds.get(entityNumber);
        List<Object> result = ids == null ? null : ids.get(number);
        return result == null ? Collections.emptyList() : result;
    }

    public List<Long> convertAssistantNumber(Long assistantTypeId, String number) {
        Map<String, List<Long>> ids = assistantIds.get(assistantTypeId);
        List<Long> result = ids == null ? null : ids.get(number);
        return result == null ? Collections.emptyList() : result;
    }

    public List<Long> convertAccountNumber(Long accountTableId, String number) {
        Map<String, List<Long>> ids = accountIds.get(accountTableId);
        List<Long> result = ids == null ? null : ids.get(number);
        return result == null ? Collections.emptyList() : result;
    }

    /**
     * Ids of all the given numbers of a base data entity, looked up at once.
     */
    public List<Object> convertBasedataNumbers(String entityNumber, List<String> numbers) {
        List<Object> result = new LinkedList<>();
        queryIdsByNumbers(entityNumber, new HashSet<>(numbers), null).values().forEach(result::addAll);
        return result;
    }

    /**
     * Ids of all the given numbers of an assistant data type, looked up at once.
     */
    public List<Long> convertAssistantNumbers(Long assistantTypeId, List<String> numbers) {
        List<Long> result = new LinkedList<>();
        queryIdsByNumbers(AssistantData_Entity, new HashSet<>(numbers), new QFilter("group", "=", assistantTypeId))
                .values().forEach(ids -> result.addAll(toLongs(ids)));
        return result;
    }

    /**
     * number -> ids of the entity's data with those numbers; only enabled data when the entity
     * has an enable field.
     */
    protected Map<String, List<Object>> queryIdsByNumbers(String entityNumber, Set<String> numbers, QFilter extFilter) {
        Map<String, List<Object>> result = new HashMap<>(numbers.size());
        if (numbers.isEmpty()) {
            return result;
        }
        List<QFilter> filters = new ArrayList<>(3);
        filters.add(new QFilter("number", "in", numbers));
        if (extFilter != null) {
            filters.add(extFilter);
        }
        if (hasField(entityNumber, "enable")) {
            filters.add(new QFilter("enable", "=", "1"));
        }
        for (DynamicObject obj : QueryServiceHelper.query(entityNumber, "id,number", filters.toArray(new QFilter[0]))) {
            result.computeIfAbsent(obj.getString("number"), k -> new ArrayList<>(1)).add(obj.get("id"));
        }
        return result;
    }

    protected static boolean hasField(String entityNumber, String field) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        return entityType != null && entityType.findProperty(field) != null;
    }

    protected static List<Long> toLongs(Collection<Object> ids) {
        List<Long> result = new ArrayList<>(ids.size());
        for (Object id : ids) {
            result.add(id instanceof Number ? ((Number) id).longValue() : Long.valueOf(id.toString()));
        }
        return result;
    }

    //endregion

    //region id -> number / name

    /**
     * Collects a base data id whose number (or name, when writeBackNumber is false) is written
     * back through the reference at finishCollectName; false when the value is not an id.
     */
    public boolean collectBaseDataPkIdForNumber(String entityNumber, Object id, IConvertorWriteBackRef<?> writeBackRef,
                                                boolean writeBackNumber) {
        Object pk = toPk(id);
        if (StringUtils.isBlank(entityNumber) || pk == null) {
            return false;
        }
        (writeBackNumber ? numberWriteBacks : nameWriteBacks).computeIfAbsent(entityNumber, k -> new HashMap<>(16))
                .computeIfAbsent(pk, k -> new LinkedList<>()).add(writeBackRef);
        return true;
    }

    /**
     * Collects an assistant data id whose number is written back at finishCollectName.
     */
    public boolean collectAssistDataPkIdForNumber(Object id, IConvertorWriteBackRef<?> writeBackRef) {
        return collectBaseDataPkIdForNumber(AssistantData_Entity, id, writeBackRef, true);
    }

    public boolean collectBaseDataPkIdForNumber(String entityNumber, Object id) {
        return collectBaseDataPkIdForNumber(entityNumber, id, null, true);
    }

    public boolean collectBaseDataPkIdForName(String entityNumber, Object id) {
        return collectBaseDataPkIdForNumber(entityNumber, id, null, false);
    }

    /**
     * Looks up the number and name of every collected id (one query per entity) and writes them
     * back through the collected references.
     */
    public void finishCollectName() {
        Set<String> entities = new HashSet<>(numberWriteBacks.keySet());
        entities.addAll(nameWriteBacks.keySet());
        for (String entityNumber : entities) {
            Set<Object> ids = new HashSet<>();
            ids.addAll(numberWriteBacks.getOrDefault(entityNumber, Collections.emptyMap()).keySet());
            ids.addAll(nameWriteBacks.getOrDefault(entityNumber, Collections.emptyMap()).keySet());
            Map<Object, String[]> numberNames = idNumberNames.computeIfAbsent(entityNumber, k -> new HashMap<>(16));
            for (DynamicObject obj : QueryServiceHelper.query(entityNumber, "id,number,name", new QFilter("id", "in", ids).toArray())) {
                numberNames.put(toPk(obj.get("id")), new String[]{obj.getString("number"), obj.getString("name")});
            }
            writeBack(numberWriteBacks.remove(entityNumber), numberNames, 0);
            writeBack(nameWriteBacks.remove(entityNumber), numberNames, 1);
        }
    }

    protected static void writeBack(Map<Object, List<IConvertorWriteBackRef<?>>> refs, Map<Object, String[]> numberNames, int valueIdx) {
        if (refs == null) {
            return;
        }
        for (Map.Entry<Object, List<IConvertorWriteBackRef<?>>> entry : refs.entrySet()) {
            String[] numberName = numberNames.get(entry.getKey());
            if (numberName == null) {
                continue;
            }
            for (IConvertorWriteBackRef<?> ref : entry.getValue()) {
                if (ref != null) {
                    ref.writeBackValue(numberName[valueIdx]);
                }
            }
        }
    }

    public String convertIDToBaseDataNumber(String entityNumber, Object id) {
        String[] numberName = idNumberNames.getOrDefault(entityNumber, Collections.emptyMap()).get(toPk(id));
        return numberName == null ? null : numberName[0];
    }

    public String convertIDToBaseDataName(String entityNumber, Object id) {
        String[] numberName = idNumberNames.getOrDefault(entityNumber, Collections.emptyMap()).get(toPk(id));
        return numberName == null ? null : numberName[1];
    }

    /**
     * The id as a Long (ids are compared as numbers), or null for an empty / zero value.
     */
    protected static Object toPk(Object id) {
        if (id == null) {
            return null;
        }
        if (id instanceof Number) {
            long value = ((Number) id).longValue();
            return value == 0L ? null : value;
        }
        String text = id.toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        if (StringUtils.isNumeric(text)) {
            long value = Long.parseLong(text);
            return value == 0L ? null : value;
        }
        return text;
    }

    //endregion
}
