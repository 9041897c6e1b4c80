/*
 * Stand-in for the host platform's entity metadata cache: reads the entity definition of the ORM
 * stand-in from the classpath resource metadata/<entity>.json once and keeps the built type.
 *
 * Format (one JSON object; only "table", "pk" and "fields" are required):
 * {
 *   "name": "fah_demo",          entity number (default: the file name)
 *   "caption": "Demo",           display name (default: the number)
 *   "kind": "bill",              main (default) | bill | basedata: MainEntityType/BillEntityType/BasedataEntityType
 *   "table": "t_fah_demo",       main table
 *   "pk": "fid",                 primary-key column; the property is always "id"
 *   "pkType": "long",            long (default) | text
 *   "billNo": "billno",          bill kind: the bill-number property (default billno)
 *   "masteridType": 0,           basedata kind (default 0)
 *   "dbRoute": "ai", "app": "ai",
 *   "localeTable": "t_fah_demo_l", the texts of the multilang fields, one row per language:
 *                                 fpkid, the pk column, flocaleid and the fields' columns
 *   "fields": {
 *     "<property>": {"column": "fnumber", "type": "text", "caption": "Number"},
 *     "org": {"column": "forgid", "type": "basedata", "ref": "bos_org"},
 *     "status": {"column": "fstatus", "type": "combo", "items": {"A": "Saved", "C": "Audited"}},
 *     "asst": {"column": "fasstid", "type": "assistant", "asstType": "1001"}
 *   },
 *   "entries": {
 *     "<entry>": {"table": "t_fah_demo_e", "pk": "fentryid", "fk": "fid", "seq": "fseq",
 *                 "kind": "entry", "caption": "...", "fields": {...}, "entries": {...}}
 *   },
 *   "operations": {"save": ["kd.fi.demo.DemoSaveOp"]}   operation plug-ins per operation key
 * }
 * Field types: text, multilang, varchar, long, int (integer), decimal, amount, boolean, date,
 * datetime, combo, basedata (with "ref"), assistant, currency, unit. An entry's pk is the property
 * "id", "fk" is the column holding the parent row's pk, "seq" (optional) becomes the property
 * "seq". Entries inside an entry are sub-entries; "kind": "link" makes a LinkEntryType. A
 * multi-base-data field is written as an entry whose "fbasedataid" field is a basedata field.
 */
package kd.bos.entity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.exception.KDBizException;

public final class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    private EntityMetadataCache() {
    }

    /** The type of the entity; an unknown entity is an error. */
    public static MainEntityType getDataEntityType(String entityName) {
        MainEntityType type = TYPES.get(entityName);
        if (type == null) {
            type = build(entityName, readDefinition(entityName));
            MainEntityType old = TYPES.putIfAbsent(entityName, type);
            type = old == null ? type : old;
        }
        return type;
    }

    /** True when metadata/<entity>.json exists. */
    public static boolean exists(String entityName) {
        return TYPES.containsKey(entityName)
                || EntityMetadataCache.class.getClassLoader().getResource(resourceName(entityName)) != null;
    }

    /** The operation plug-in classes registered on the entity for the operation, in order. */
    public static List<String> getOperationPlugIns(String entityName, String operationKey) {
        if (!exists(entityName)) {
            return Collections.emptyList();
        }
        JSONObject operations = readDefinition(entityName).getJSONObject("operations");
        JSONArray plugIns = operations == null ? null : operations.getJSONArray(operationKey);
        return plugIns == null ? Collections.<String>emptyList() : plugIns.toJavaList(String.class);
    }

    private static String resourceName(String entityName) {
        return "metadata/" + entityName + ".json";
    }

    private static JSONObject readDefinition(String entityName) {
        try (InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream(resourceName(entityName))) {
            if (in == null) {
                throw new KDBizException("No metadata for entity " + entityName + " (" + resourceName(entityName) + ").");
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            return JSON.parseObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static MainEntityType build(String entityName, JSONObject json) {
        String kind = json.getString("kind");
        MainEntityType type;
        if ("bill".equals(kind)) {
            BillEntityType bill = new BillEntityType();
            if (json.containsKey("billNo")) {
                bill.setBillNo(json.getString("billNo"));
            }
            type = bill;
        } else if ("basedata".equals(kind)) {
            BasedataEntityType basedata = new BasedataEntityType();
            basedata.setMasteridType(json.getIntValue("masteridType"));
            type = basedata;
        } else {
            type = new MainEntityType();
        }
        type.setName(json.containsKey("name") ? json.getString("name") : entityName);
        type.setDBRouteKey(json.getString("dbRoute"));
        type.setAppId(json.getString("app"));
        type.setLocaleTable(json.getString("localeTable"));
        fill(type, json, "text".equals(json.getString("pkType")));
        return type;
    }

    private static void fill(EntityType type, JSONObject json, boolean textPk) {
        type.setAlias(json.getString("table"));
        type.setDisplayName(new LocaleString(json.containsKey("caption") ? json.getString("caption") : type.getName()));
        DynamicProperty pk = textPk ? new VarcharProp() : new LongProp();
        pk.setName("id");
        pk.setAlias(json.getString("pk"));
        pk.setDisplayName(new LocaleString("id"));
        type.addProperty(pk);
        type.setPrimaryKey(pk);
        if (type instanceof EntryType && json.containsKey("seq")) {
            IntegerProp seq = new IntegerProp();
            seq.setName("seq");
            seq.setAlias(json.getString("seq"));
            seq.setDisplayName(new LocaleString("seq"));
            type.addProperty(seq);
        }
        JSONObject fields = json.getJSONObject("fields");
        if (fields != null) {
            for (String name : fields.keySet()) {
                type.addProperty(field(name, fields.getJSONObject(name)));
            }
        }
        JSONObject entries = json.getJSONObject("entries");
        if (entries != null) {
            for (String name : entries.keySet()) {
                JSONObject entryJson = entries.getJSONObject(name);
                EntryType entry;
                if ("link".equals(entryJson.getString("kind"))) {
                    entry = new LinkEntryType(name);
                } else if (type instanceof EntryType) {
                    entry = new SubEntryType(name);
                } else {
                    entry = new EntryType(name);
                }
                entry.setParent(type);
                entry.setDBRouteKey(type.getDBRouteKey());
                entry.setParentKeyAlias(entryJson.getString("fk"));
                entry.setSeqAlias(entryJson.getString("seq"));
                fill(entry, entryJson, "text".equals(entryJson.getString("pkType")));
                EntryProp entryProp = new EntryProp(name, entry);
                entryProp.setDisplayName(entry.getDisplayName());
                type.addProperty(entryProp);
            }
        }
    }

    private static DynamicProperty field(String name, JSONObject json) {
        String type = json.getString("type");
        DynamicProperty property;
        switch (type == null ? "text" : type) {
            case "multilang":
                property = new MuliLangTextProp();
                break;
            case "varchar":
                property = new VarcharProp();
                break;
            case "long":
                property = new LongProp();
                break;
            case "int":
            case "integer":
                property = new IntegerProp();
                break;
            case "decimal":
                property = new DecimalProp();
                break;
            case "amount":
                property = new AmountProp();
                break;
            case "boolean":
                property = new BooleanProp();
                break;
            case "date":
                property = new DateProp();
                break;
            case "datetime":
                property = new DateTimeProp();
                break;
            case "combo":
                ComboProp combo = new ComboProp();
                JSONObject items = json.getJSONObject("items");
                if (items != null) {
                    for (String value : items.keySet()) {
                        combo.getComboItems().add(new ValueMapItem(null, value, new LocaleString(items.getString(value))));
                    }
                }
                property = combo;
                break;
            case "basedata":
                BasedataProp basedata = new BasedataProp();
                basedata.setBaseEntityId(json.getString("ref"));
                property = basedata;
                break;
            case "assistant":
                AssistantProp assistant = new AssistantProp();
                assistant.setAsstTypeId(json.getString("asstType"));
                if (json.containsKey("ref")) {
                    assistant.setBaseEntityId(json.getString("ref"));
                }
                property = assistant;
                break;
            case "currency":
                property = new CurrencyProp();
                break;
            case "unit":
                property = new UnitProp();
                break;
            case "text":
                property = new TextProp();
                break;
            default:
                throw new KDBizException("Unknown field type " + type + " of " + name + ".");
        }
        if (property instanceof BasedataProp && json.containsKey("ref")) {
            ((BasedataProp) property).setBaseEntityId(json.getString("ref"));
        }
        property.setName(name);
        property.setAlias(json.getString("column"));
        property.setDisplayName(new LocaleString(json.containsKey("caption") ? json.getString("caption") : name));
        return property;
    }
}
