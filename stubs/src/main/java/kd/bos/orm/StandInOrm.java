/*
 * Stand-in for the host platform's ORM engine: the one implementation behind QueryServiceHelper,
 * BusinessDataServiceHelper, SaveServiceHelper, DeleteServiceHelper and OperationServiceHelper.
 * Entities come from EntityMetadataCache (metadata/<entity>.json); the SQL runs on the stand-in
 * database with every value bound as a parameter.
 *
 * Selector and filter paths: "number" is a field of the head; "id" is the primary key;
 * "entryentity.amount" is a field of an entry (its table joined on the parent key, one result row
 * per entry row; an entry reached only by the filter is checked in a sub-query instead);
 * "org.number" follows a base-data field into the referenced entity's table (left join);
 * "org" and "org.id" give the referenced id. A selector item may be renamed: "a.b as c" or "a.b c".
 *
 * A head whose metadata names a locale table keeps there the text of each language of its
 * multi-language fields (its own columns hold the current language's text); save, load and delete
 * write, read and remove those rows with the head.
 */
package kd.bos.orm;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.StandInDatabase;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

public final class StandInOrm {

    private static final int BATCH = 1000;
    /**
     * Keyed by entity name, with a null name keyed as "null", so all id-only references to one
     * entity share a single type.
     */
    private static final Map<String, DynamicObjectType> ID_ONLY_TYPES = new ConcurrentHashMap<>();

    private StandInOrm() {
    }

    // ------------------------------------------------------------------ query

    /** Rows of a query: the selector keys, the property behind each key, the values. */
    public static final class Result {
        public final String[] keys;
        public final DynamicProperty[] properties;
        public final List<Object[]> rows;

        Result(String[] keys, DynamicProperty[] properties, List<Object[]> rows) {
            this.keys = keys;
            this.properties = properties;
            this.rows = rows;
        }
    }

    /** Runs a query; top <= 0 means all rows. */
    public static Result query(String entityName, String selectFields, QFilter[] filters, String orderBy, int top) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        List<String[]> items = parseSelect(selectFields);
        From from = new From(type, "t");
        String[] keys = new String[items.size()];
        DynamicProperty[] properties = new DynamicProperty[items.size()];
        StringBuilder sql = new StringBuilder("SELECT ");
        for (int i = 0; i < items.size(); i++) {
            Column column = resolveExpression(from, items.get(i)[0]);
            keys[i] = items.get(i)[1];
            properties[i] = column.property;
            sql.append(i == 0 ? "" : ", ").append(column.sql).append(" AS c").append(i);
        }
        // The sort is resolved before where(), so entries that the ORDER BY joined count as joined
        // when where() chooses between the main FROM and a sub-query.
        String order = orderBy(from, orderBy, items);
        List<Object> params = new ArrayList<>();
        String where = where(type, from, filters, params);
        sql.append(" FROM ").append(from.sql());
        if (where != null) {
            sql.append(" WHERE ").append(where);
        }
        if (order != null) {
            sql.append(" ORDER BY ").append(order);
        }
        // top goes to setMaxRows; with an entry joined, it counts entry rows, not heads.
        List<Object[]> rows = select(sql.toString(), params, top, keys.length);
        for (Object[] row : rows) {
            for (int i = 0; i < row.length; i++) {
                // false keeps multi-language text as plain text here instead of an OrmLocaleValue.
                row[i] = fromDb(properties[i], row[i], false);
            }
        }
        return new Result(keys, properties, rows);
    }

    public static DynamicObjectCollection queryCollection(String entityName, String selectFields, QFilter[] filters, String orderBy, int top) {
        Result result = query(entityName, selectFields, filters, orderBy, top);
        DynamicObjectType rowType = new DynamicObjectType(entityName);
        for (int i = 0; i < result.keys.length; i++) {
            DynamicProperty source = result.properties[i];
            rowType.addProperty(new DynamicProperty(result.keys[i], source == null ? Object.class : source.getPropertyType(), null));
        }
        DynamicObjectCollection collection = new DynamicObjectCollection(rowType, null);
        for (Object[] row : result.rows) {
            DynamicObject object = new DynamicObject(rowType);
            for (int i = 0; i < row.length; i++) {
                object.set(i, row[i]);
            }
            collection.add(object);
        }
        return collection;
    }

    public static DataSet queryDataSet(String entityName, String selectFields, QFilter[] filters, String orderBy, int top) {
        Result result = query(entityName, selectFields, filters, orderBy, top);
        return new DataSet(result.keys, result.rows);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !query(entityName, "id", filters, null, 1).rows.isEmpty();
    }

    /** The distinct primary keys of the matching rows, in order. */
    public static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBy, int top) {
        Set<Object> pks = new LinkedHashSet<>();
        // Reads every matching row and caps after de-duplication, because an entry joined for the
        // sort repeats a head's id; for example, top 2 over ids 5, 5, 7 gives [5, 7].
        for (Object[] row : query(entityName, "id", filters, orderBy, 0).rows) {
            pks.add(row[0]);
            if (top > 0 && pks.size() >= top) {
                break;
            }
        }
        return new ArrayList<>(pks);
    }

    // ------------------------------------------------------------------ load

    /** Full objects (fields, entries, referenced base data) of the matching rows, in order. */
    public static DynamicObject[] load(String entityName, QFilter[] filters, String orderBy) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        return load(type, queryPrimaryKeys(entityName, filters, orderBy, 0).toArray());
    }

    /** Full objects of the given primary keys, in that order; missing keys are left out. */
    public static DynamicObject[] load(DynamicObjectType type, Object[] pks) {
        EntityType entityType = (EntityType) type;
        Map<Object, DynamicObject> loaded = loadRows(entityType, pks);
        // all grows while the entries load, so resolveReferences and setFromDatabase reach the
        // heads and every entry row.
        List<DynamicObject> all = new ArrayList<>(loaded.values());
        loadEntries(entityType, loaded, all);
        resolveReferences(all);
        for (DynamicObject object : all) {
            object.setFromDatabase(true);
        }
        List<DynamicObject> ordered = new ArrayList<>(pks.length);
        for (Object pk : pks) {
            // key() normalises the lookup, so a pk passed as "42" finds the row loaded as 42L, and
            // a repeated pk appears only once.
            DynamicObject object = loaded.get(key(pk));
            if (object != null && !ordered.contains(object)) {
                ordered.add(object);
            }
        }
        return ordered.toArray(new DynamicObject[0]);
    }

    /** The referenced record (head fields only, its own references as ids), or null for no id. */
    public static DynamicObject loadReference(String entityName, Object id) {
        if (isEmptyPk(id)) {
            return null;
        }
        Map<Object, DynamicObject> refs = loadReferences(entityName, java.util.Collections.singletonList(id));
        return refs.get(key(id));
    }

    private static Map<Object, DynamicObject> loadRows(EntityType type, Object[] pks) {
        Map<Object, DynamicObject> loaded = new LinkedHashMap<>();
        List<DynamicProperty> columns = columns(type);
        for (List<Object> batch : batches(Arrays.asList(pks))) {
            String sql = "SELECT " + columnList(columns) + " FROM " + type.getAlias()
                    + " WHERE " + type.getPrimaryKey().getAlias() + " IN (" + marks(batch.size()) + ")";
            for (Object[] row : select(sql, batch, 0, columns.size())) {
                DynamicObject object = new DynamicObject(type);
                fill(object, columns, row);
                loaded.put(key(object.getPkValue()), object);
            }
        }
        loadLocales(type, loaded);
        return loaded;
    }

    /** The multi-language fields of the heads take each language's text from the locale table. */
    private static void loadLocales(EntityType type, Map<Object, DynamicObject> loaded) {
        List<DynamicProperty> texts = localeColumns(type);
        if (texts.isEmpty() || loaded.isEmpty()) {
            return;
        }
        String pkColumn = type.getPrimaryKey().getAlias();
        for (List<Object> batch : batches(new ArrayList<>(loaded.keySet()))) {
            String sql = "SELECT " + pkColumn + ", flocaleid, " + columnList(texts) + " FROM " + type.getLocaleTable()
                    + " WHERE " + pkColumn + " IN (" + marks(batch.size()) + ")";
            for (Object[] row : select(sql, batch, 0, texts.size() + 2)) {
                DynamicObject object = loaded.get(key(row[0]));
                for (int i = 0; object != null && i < texts.size(); i++) {
                    // A null text leaves that language unset, and flocaleid is trimmed before it
                    // is used as the language key.
                    if (row[i + 2] != null) {
                        ((OrmLocaleValue) object.get(texts.get(i))).put(String.valueOf(row[1]).trim(), row[i + 2].toString());
                    }
                }
            }
        }
    }

    /** The multi-language fields of a type that has a locale table. */
    private static List<DynamicProperty> localeColumns(EntityType type) {
        List<DynamicProperty> texts = new ArrayList<>();
        if (type.getLocaleTable() != null) {
            for (DynamicProperty property : columns(type)) {
                if (property instanceof MuliLangTextProp) {
                    texts.add(property);
                }
            }
        }
        return texts;
    }

    private static void loadEntries(EntityType parentType, Map<Object, DynamicObject> parents, List<DynamicObject> all) {
        if (parents.isEmpty()) {
            return;
        }
        for (IDataEntityProperty property : parentType.getProperties()) {
            if (!(property instanceof EntryProp)) {
                continue;
            }
            EntryType entry = ((EntryProp) property).getItemType();
            List<DynamicProperty> columns = columns(entry);
            Map<Object, DynamicObject> rows = new LinkedHashMap<>();
            for (List<Object> batch : batches(new ArrayList<>(parents.keySet()))) {
                // Rows come back in seq order when the entry has one and in pk order otherwise, so
                // collections keep their saved order.
                String order = entry.getSeqAlias() != null ? entry.getSeqAlias() : entry.getPrimaryKey().getAlias();
                String sql = "SELECT " + columnList(columns) + ", " + entry.getParentKeyAlias() + " FROM " + entry.getAlias()
                        + " WHERE " + entry.getParentKeyAlias() + " IN (" + marks(batch.size()) + ") ORDER BY " + order;
                for (Object[] row : select(sql, batch, 0, columns.size() + 1)) {
                    DynamicObject parent = parents.get(key(row[columns.size()]));
                    if (parent == null) {
                        continue;
                    }
                    DynamicObjectCollection collection = parent.getDynamicObjectCollection(property.getName());
                    DynamicObject object = new DynamicObject(entry);
                    object.setParent(parent);
                    fill(object, columns, row);
                    collection.add(object);
                    rows.put(key(object.getPkValue()), object);
                    all.add(object);
                }
            }
            // Recurses with this entry's rows as the parents, so each level of sub-entries takes
            // one pass over all batches.
            loadEntries(entry, rows, all);
        }
    }

    private static void resolveReferences(List<DynamicObject> objects) {
        Map<String, Set<Object>> idsByEntity = new LinkedHashMap<>();
        for (DynamicObject object : objects) {
            for (IDataEntityProperty property : object.getDataEntityType().getProperties()) {
                Object id = object.get(property);
                // Collects only ids that are not yet objects, grouped by referenced entity, so
                // each entity is read once per load.
                if (property instanceof BasedataProp && id != null && !(id instanceof DynamicObject)) {
                    idsByEntity.computeIfAbsent(((BasedataProp) property).getBaseEntityId(), k -> new LinkedHashSet<>()).add(id);
                }
            }
        }
        Map<String, Map<Object, DynamicObject>> refs = new HashMap<>();
        for (Map.Entry<String, Set<Object>> entry : idsByEntity.entrySet()) {
            refs.put(entry.getKey(), loadReferences(entry.getKey(), new ArrayList<>(entry.getValue())));
        }
        for (DynamicObject object : objects) {
            for (IDataEntityProperty property : object.getDataEntityType().getProperties()) {
                Object id = object.get(property);
                if (property instanceof BasedataProp && id != null && !(id instanceof DynamicObject)) {
                    // An id with no stored row leaves the field null.
                    object.set(property, refs.get(((BasedataProp) property).getBaseEntityId()).get(key(id)));
                }
            }
        }
    }

    /** Head rows of the referenced entity; with no metadata for it, objects holding only the id. */
    private static Map<Object, DynamicObject> loadReferences(String entityName, List<Object> ids) {
        if (entityName == null || !EntityMetadataCache.exists(entityName)) {
            // For an entity with no metadata, or a null name, each id becomes an object that holds
            // only its id.
            DynamicObjectType idOnly = ID_ONLY_TYPES.computeIfAbsent(String.valueOf(entityName), name -> {
                DynamicObjectType type = new DynamicObjectType(name);
                type.setPrimaryKey(type.registerProperty("id", Long.class, 0L, true));
                return type;
            });
            Map<Object, DynamicObject> refs = new HashMap<>();
            for (Object id : ids) {
                refs.put(key(id), new DynamicObject(idOnly, id));
            }
            return refs;
        }
        Map<Object, DynamicObject> refs = loadRows(EntityMetadataCache.getDataEntityType(entityName), ids.toArray());
        for (DynamicObject ref : refs.values()) {
            ref.setFromDatabase(true);
        }
        return refs;
    }

    // ------------------------------------------------------------------ save and delete

    /** Inserts new objects (empty pk: a new id) or updates stored ones; entry rows are replaced. */
    public static Object[] save(DynamicObject[] objects) {
        inTransaction(connection -> {
            for (DynamicObject object : objects) {
                saveRow(connection, (EntityType) object.getDataEntityType(), object, null);
            }
            return null;
        });
        return objects;
    }

    private static void saveRow(Connection connection, EntityType type, DynamicObject object, Object parentPk) throws SQLException {
        DynamicProperty pkProperty = type.getPrimaryKey();
        Object pk = object.getPkValue();
        boolean insert;
        if (isEmptyPk(pk)) {
            pk = pkProperty instanceof LongProp ? (Object) ID.genLongId() : String.valueOf(ID.genLongId());
            object.set(pkProperty, pk);
            insert = true;
        } else {
            // Entry rows (parentPk set) are always inserted, because deleteChildren has already
            // removed them. A head is updated when it came from the database or its row exists.
            insert = parentPk != null || !(object.isFromDatabase() || rowExists(connection, type, pk));
        }
        List<DynamicProperty> columns = columns(type);
        List<String> names = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (DynamicProperty property : columns) {
            Object value = toDb(property, object.get(property));
            // On insert, null values are left out so that column defaults apply. On update, every
            // column is written, nulls included.
            if (property != pkProperty && (value != null || !insert)) {
                names.add(property.getAlias());
                values.add(value);
            }
        }
        if (insert) {
            names.add(0, pkProperty.getAlias());
            values.add(0, pk);
            if (parentPk != null) {
                names.add(((EntryType) type).getParentKeyAlias());
                values.add(parentPk);
            }
            execute(connection, "INSERT INTO " + type.getAlias() + " (" + String.join(", ", names) + ") VALUES ("
                    + marks(names.size()) + ")", values);
        } else if (!names.isEmpty()) {
            values.add(pk);
            execute(connection, "UPDATE " + type.getAlias() + " SET " + String.join(" = ?, ", names) + " = ? WHERE "
                    + pkProperty.getAlias() + " = ?", values);
        }
        object.setFromDatabase(true);
        List<Object> pks = java.util.Collections.singletonList(pk);
        // Locale rows and all child rows are deleted before the loop below inserts the current
        // entry rows again, so a row removed from a collection also leaves the table.
        saveLocales(connection, type, object, pk);
        deleteChildren(connection, type, pks);
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                EntryType entry = ((EntryProp) property).getItemType();
                DynamicProperty seq = entry.getSeqAlias() == null ? null : entry.getProperty("seq");
                int index = 0;
                for (DynamicObject row : object.getDynamicObjectCollection(property.getName())) {
                    index++;
                    // A seq of 0 or empty becomes the 1-based position in the collection; for
                    // example, rows with seq 0, 0, 5 get 1, 2, 5.
                    if (seq != null && toInt(row.get(seq)) == 0) {
                        row.set(seq, index);
                    }
                    row.setParent(object);
                    saveRow(connection, entry, row, pk);
                }
            }
        }
    }

    /** Replaces the head's locale-table rows: one per language of its multi-language fields. */
    private static void saveLocales(Connection connection, EntityType type, DynamicObject object, Object pk) throws SQLException {
        List<DynamicProperty> texts = localeColumns(type);
        if (texts.isEmpty()) {
            return;
        }
        String pkColumn = type.getPrimaryKey().getAlias();
        execute(connection, "DELETE FROM " + type.getLocaleTable() + " WHERE " + pkColumn + " = ?", java.util.Collections.singletonList(pk));
        Map<String, Object[]> byLocale = new LinkedHashMap<>();
        for (int i = 0; i < texts.size(); i++) {
            Object value = object.get(texts.get(i));
            Map<?, ?> locales = value instanceof ILocaleValue ? (Map<?, ?>) value
                    : java.util.Collections.singletonMap(ILocaleValue.CURRENT_LANG, value);
            for (Map.Entry<?, ?> locale : locales.entrySet()) {
                if (locale.getValue() != null) {
                    // Builds one row per language, with a slot for each multi-language field. For
                    // example, name{zh_CN,en_US} and desc{zh_CN} give two rows, and the en_US row
                    // has desc null.
                    byLocale.computeIfAbsent(String.valueOf(locale.getKey()), k -> new Object[texts.size()])[i] = locale.getValue().toString();
                }
            }
        }
        for (Map.Entry<String, Object[]> locale : byLocale.entrySet()) {
            List<Object> values = new ArrayList<>(Arrays.asList(ID.genLongId(), pk, locale.getKey()));
            values.addAll(Arrays.asList(locale.getValue()));
            execute(connection, "INSERT INTO " + type.getLocaleTable() + " (fpkid, " + pkColumn + ", flocaleid, "
                    + columnList(texts) + ") VALUES (" + marks(values.size()) + ")", values);
        }
    }

    /** Deletes the objects with the given primary keys and their entry rows; the rows deleted. */
    public static int delete(DynamicObjectType type, Object[] pks) {
        if (pks == null || pks.length == 0) {
            return 0;
        }
        EntityType entityType = (EntityType) type;
        return inTransaction(connection -> {
            int count = 0;
            for (List<Object> batch : batches(Arrays.asList(pks))) {
                // Deletes entries first, then locale rows, then heads; the returned count covers
                // head rows only.
                deleteChildren(connection, entityType, batch);
                if (entityType.getLocaleTable() != null) {
                    execute(connection, "DELETE FROM " + entityType.getLocaleTable() + " WHERE "
                            + entityType.getPrimaryKey().getAlias() + " IN (" + marks(batch.size()) + ")", batch);
                }
                count += execute(connection, "DELETE FROM " + entityType.getAlias() + " WHERE "
                        + entityType.getPrimaryKey().getAlias() + " IN (" + marks(batch.size()) + ")", batch);
            }
            return count;
        });
    }

    public static int delete(String entityName, QFilter[] filters) {
        return delete(EntityMetadataCache.getDataEntityType(entityName), queryPrimaryKeys(entityName, filters, null, 0).toArray());
    }

    private static void deleteChildren(Connection connection, EntityType parentType, List<Object> parentPks) throws SQLException {
        for (EntryType entry : parentType.getChildEntries()) {
            for (List<Object> batch : batches(parentPks)) {
                String in = entry.getParentKeyAlias() + " IN (" + marks(batch.size()) + ")";
                if (!entry.getChildEntries().isEmpty()) {
                    List<Object> childPks = new ArrayList<>();
                    for (Object[] row : select(connection, "SELECT " + entry.getPrimaryKey().getAlias() + " FROM "
                            + entry.getAlias() + " WHERE " + in, batch, 0, 1)) {
                        childPks.add(row[0]);
                    }
                    deleteChildren(connection, entry, childPks);
                }
                execute(connection, "DELETE FROM " + entry.getAlias() + " WHERE " + in, batch);
            }
        }
    }

    private static boolean rowExists(Connection connection, EntityType type, Object pk) throws SQLException {
        return !select(connection, "SELECT 1 FROM " + type.getAlias() + " WHERE " + type.getPrimaryKey().getAlias() + " = ?",
                java.util.Collections.singletonList(pk), 1, 1).isEmpty();
    }

    // ------------------------------------------------------------------ SQL text

    /** The FROM clause of one query: the head table and the joins its paths needed. */
    private static final class From {
        final MainEntityType main;
        final String prefix;
        final Map<String, String> aliases = new HashMap<>();
        final StringBuilder joins = new StringBuilder();
        final Set<String> entryKeys = new LinkedHashSet<>();

        From(MainEntityType main, String prefix) {
            this.main = main;
            this.prefix = prefix;
            // The head is prefix0, and each new join path takes prefix plus the current map size,
            // e.g. t1, then t2.
            aliases.put("", prefix + "0");
        }

        String sql() {
            return main.getAlias() + " " + prefix + "0" + joins;
        }

        String join(String key, String table, String onColumn, String parentColumn) {
            String alias = aliases.get(key);
            // A path that was joined before reuses its alias, so "org.number" and "org.name" share
            // one join.
            if (alias == null) {
                alias = prefix + aliases.size();
                aliases.put(key, alias);
                joins.append(" LEFT JOIN ").append(table).append(' ').append(alias).append(" ON ")
                        .append(alias).append('.').append(onColumn).append(" = ").append(parentColumn);
            }
            return alias;
        }

        Column resolve(String path) {
            String[] segments = path.trim().split("\\.");
            EntityType context = main;
            String contextKey = "";
            String alias = aliases.get("");
            for (int i = 0; i < segments.length; i++) {
                String segment = segments[i];
                boolean last = i == segments.length - 1;
                // An entry segment may skip levels; entryChain joins every entry between the
                // context and the named one.
                List<EntryType> chain = entryChain(context, segment);
                if (chain != null) {
                    for (EntryType entry : chain) {
                        String parentColumn = alias + "." + context.getPrimaryKey().getAlias();
                        contextKey = contextKey + "." + entry.getName().toLowerCase(Locale.ROOT);
                        alias = join(contextKey, entry.getAlias(), entry.getParentKeyAlias(), parentColumn);
                        entryKeys.add(contextKey);
                        context = entry;
                    }
                    if (last) {
                        return new Column(alias + "." + context.getPrimaryKey().getAlias(), context.getPrimaryKey());
                    }
                    continue;
                }
                DynamicProperty property = context.getProperty(segment);
                // A segment such as "org_id" stands for the id column of the base-data field org.
                if (property == null && segment.toLowerCase(Locale.ROOT).endsWith("_id")) {
                    property = context.getProperty(segment.substring(0, segment.length() - 3));
                    if (!(property instanceof BasedataProp)) {
                        property = null;
                    }
                }
                if (property == null || property.isDbIgnore() || property instanceof EntryProp) {
                    throw new KDBizException("Entity " + context.getName() + " has no field " + segment + " (" + path + ").");
                }
                String column = alias + "." + property.getAlias();
                if (last) {
                    return new Column(column, property);
                }
                if (!(property instanceof BasedataProp)) {
                    throw new KDBizException("Field " + segment + " of " + context.getName() + " is no reference (" + path + ").");
                }
                // "x.id" uses the reference column itself, with no join.
                if (i + 2 == segments.length && "id".equalsIgnoreCase(segments[i + 1])) {
                    return new Column(column, property);
                }
                MainEntityType refType = EntityMetadataCache.getDataEntityType(((BasedataProp) property).getBaseEntityId());
                contextKey = contextKey + "." + segment.toLowerCase(Locale.ROOT);
                alias = join(contextKey, refType.getAlias(), refType.getPrimaryKey().getAlias(), column);
                context = refType;
            }
            throw new KDBizException("Empty path in " + main.getName() + ".");
        }

        /** The entries from context down to the entry of that name, or null if it is none. */
        private static List<EntryType> entryChain(EntityType context, String name) {
            IDataEntityType top = context;
            while (top.getParent() != null) {
                top = top.getParent();
            }
            if (!(top instanceof MainEntityType)) {
                return null;
            }
            for (EntityType type : ((MainEntityType) top).getAllEntities().values()) {
                if (type instanceof EntryType && type.getName().equalsIgnoreCase(name)) {
                    List<EntryType> chain = new ArrayList<>();
                    IDataEntityType step = type;
                    while (step instanceof EntryType && step != context) {
                        chain.add(0, (EntryType) step);
                        step = step.getParent();
                    }
                    return step == context ? chain : null;
                }
            }
            return null;
        }
    }

    private static final class Column {
        final String sql;
        final DynamicProperty property;

        Column(String sql, DynamicProperty property) {
            this.sql = sql;
            this.property = property;
        }
    }

    /**
     * The selectors: {expression, key}. Items are split on top-level commas only, so a function
     * call such as CONCAT(a, b) stays one item; "expr as key" or "expr key" names the key.
     */
    private static List<String[]> parseSelect(String selectFields) {
        List<String[]> items = new ArrayList<>();
        for (String item : splitTopLevel(selectFields)) {
            item = item.trim();
            if (item.isEmpty()) {
                continue;
            }
            int space = lastTopLevelSpace(item);
            if (space < 0) {
                items.add(new String[]{item, item});
                continue;
            }
            String head = item.substring(0, space).trim();
            String key = item.substring(space + 1).trim();
            // Drops a trailing top-level "as", so "a.b as c" and "a.b c" give the same item.
            if (head.toLowerCase(Locale.ROOT).endsWith(" as") && lastTopLevelSpace(head) == head.length() - 3) {
                head = head.substring(0, head.length() - 3).trim();
            }
            items.add(new String[]{head, key});
        }
        return items;
    }

    private static List<String> splitTopLevel(String text) {
        List<String> parts = new ArrayList<>();
        int depth = 0;
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && c == '(') {
                depth++;
            } else if (!quoted && c == ')') {
                depth--;
            } else if (!quoted && depth == 0 && c == ',') {
                parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(text.substring(start));
        return parts;
    }

    private static int lastTopLevelSpace(String text) {
        int depth = 0;
        boolean quoted = false;
        int found = -1;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && c == '(') {
                depth++;
            } else if (!quoted && c == ')') {
                depth--;
            } else if (!quoted && depth == 0 && Character.isWhitespace(c)) {
                found = i;
            }
        }
        return found;
    }

    private static final Pattern PATH = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)*");

    /**
     * A selector that is no plain property path (a function call, a literal): each property path
     * in it becomes its column, everything else (function names, keywords, literals) stays as is.
     */
    private static Column resolveExpression(From from, String expression) {
        if (PATH.matcher(expression).matches()) {
            return from.resolve(expression);
        }
        StringBuilder sql = new StringBuilder();
        Matcher matcher = PATH.matcher(expression);
        int pos = 0;
        boolean quoted = false;
        while (matcher.find(pos)) {
            for (int i = pos; i < matcher.start(); i++) {
                if (expression.charAt(i) == '\'') {
                    quoted = !quoted;
                }
            }
            sql.append(expression, pos, matcher.start());
            String token = matcher.group();
            int after = matcher.end();
            while (after < expression.length() && Character.isWhitespace(expression.charAt(after))) {
                after++;
            }
            // A token followed by "(" is a function name, and a token right after a digit is part
            // of a number such as 2e3, so neither is resolved.
            boolean function = after < expression.length() && expression.charAt(after) == '(';
            boolean digitBefore = matcher.start() > 0 && Character.isDigit(expression.charAt(matcher.start() - 1));
            String replaced = token;
            if (!quoted && !function && !digitBefore) {
                try {
                    replaced = from.resolve(token).sql;
                } catch (KDBizException e) {
                    // a keyword or a name of the database: kept as written
                }
            }
            sql.append(replaced);
            pos = matcher.end();
        }
        sql.append(expression.substring(pos));
        return new Column(sql.toString(), null);
    }

    private static String orderBy(From from, String orderBy, List<String[]> items) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return null;
        }
        List<String> parts = new ArrayList<>();
        for (String item : orderBy.split(",")) {
            String[] words = item.trim().split("\\s+");
            String path = words[0];
            for (String[] selected : items) {
                // An ORDER BY item that names a selector key sorts by that selector's expression;
                // for example, key c of "a.b as c" sorts by a.b.
                if (selected[1].equalsIgnoreCase(path) && !selected[0].equalsIgnoreCase(path)) {
                    path = selected[0];
                }
            }
            String direction = words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? " DESC" : "";
            parts.add(from.resolve(path).sql + direction);
        }
        return String.join(", ", parts);
    }

    /** The WHERE text; filters that need entries the selection did not join go in a sub-query. */
    private static String where(MainEntityType type, From from, QFilter[] filters, List<Object> params) {
        List<QFilter> list = new ArrayList<>();
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null) {
                    list.add(filter);
                }
            }
        }
        if (list.isEmpty()) {
            return null;
        }
        // The filters are first resolved on a throwaway FROM to learn which entries they need.
        // When the main FROM already joined all of them, the filters are rebuilt on it and
        // probeParams are dropped.
        From probe = new From(type, "s");
        List<Object> probeParams = new ArrayList<>();
        String probeWhere = conditions(probe, list, probeParams);
        if (from.entryKeys.containsAll(probe.entryKeys)) {
            return conditions(from, list, params);
        }
        params.addAll(probeParams);
        String pk = type.getPrimaryKey().getAlias();
        // Otherwise heads are matched by pk IN a sub-query, so entry rows reached only by the
        // filter do not multiply the result rows.
        return from.aliases.get("") + "." + pk + " IN (SELECT s0." + pk + " FROM " + probe.sql() + " WHERE " + probeWhere + ")";
    }

    private static String conditions(From from, List<QFilter> filters, List<Object> params) {
        List<String> parts = new ArrayList<>();
        for (QFilter filter : filters) {
            parts.add(condition(from, filter, params));
        }
        return String.join(" AND ", parts);
    }

    private static String condition(From from, QFilter filter, List<Object> params) {
        String sql;
        if (filter.getExpression() != null) {
            sql = "(" + filter.getExpression() + ")";
            params.addAll(Arrays.asList(filter.getExpressionParams()));
        } else {
            sql = compare(from, filter, params);
        }
        // Nests fold from the left: f, then g, then h gives ((f op g) op h).
        for (QFilter.QFilterNest nest : filter.getNests(false)) {
            sql = "(" + sql + " " + nest.getOp() + " " + condition(from, nest.getFilter(), params) + ")";
        }
        return sql;
    }

    private static String compare(From from, QFilter filter, List<Object> params) {
        String property = filter.getProperty().trim();
        // A purely numeric property, such as 1, is used as a literal, as in 1 = 1.
        String column = property.matches("-?\\d+") ? property : from.resolve(property).sql;
        String cp = filter.getCP();
        Object value = filter.getValue();
        switch (cp) {
            case "=":
            case "!=":
            case "<>":
            case ">":
            case ">=":
            case "<":
            case "<=":
                // Comparing with null becomes IS NULL or IS NOT NULL, since an SQL comparison with
                // a bound null matches no row.
                if (value == null && ("=".equals(cp) || "!=".equals(cp) || "<>".equals(cp))) {
                    return "(" + column + ("=".equals(cp) ? " IS NULL)" : " IS NOT NULL)");
                }
                params.add(filterValue(value));
                return "(" + column + " " + ("!=".equals(cp) ? "<>" : cp) + " ?)";
            case "in":
            case "not in":
                List<Object> values = flatten(value);
                if (values.isEmpty()) {
                    // An empty list gives a constant condition: "in" matches nothing and "not in"
                    // matches everything.
                    return "in".equals(cp) ? "(1 = 0)" : "(1 = 1)";
                }
                for (Object item : values) {
                    params.add(filterValue(item));
                }
                return "(" + column + ("in".equals(cp) ? " IN (" : " NOT IN (") + marks(values.size()) + "))";
            case "like":
            case "not like":
                params.add(filterValue(value));
                return "(" + column + ("like".equals(cp) ? " LIKE ?)" : " NOT LIKE ?)");
            case "ftlike":
                params.add("%" + filterValue(value) + "%");
                return "(" + column + " LIKE ?)";
            case "is null":
                return "(" + column + " IS NULL)";
            case "is not null":
                return "(" + column + " IS NOT NULL)";
            default:
                throw new KDBizException("Unsupported compare operator " + cp + ".");
        }
    }

    private static List<Object> flatten(Object value) {
        List<Object> values = new ArrayList<>();
        if (value instanceof Collection) {
            values.addAll((Collection<?>) value);
        } else if (value instanceof Object[]) {
            values.addAll(Arrays.asList((Object[]) value));
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                values.add(java.lang.reflect.Array.get(value, i));
            }
        } else if (value != null) {
            values.add(value);
        }
        return values;
    }

    private static Object filterValue(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof ILocaleValue) {
            return ((ILocaleValue<?>) value).getLocaleValue();
        }
        return value;
    }

    // ------------------------------------------------------------------ values

    /** The stored properties of a type (no entries, no column-less ones), pk first. */
    private static List<DynamicProperty> columns(EntityType type) {
        List<DynamicProperty> columns = new ArrayList<>();
        // The pk comes first, so position 0 of fill's row and the pk line up.
        columns.add(type.getPrimaryKey());
        for (IDataEntityProperty property : type.getProperties()) {
            DynamicProperty dynamic = (DynamicProperty) property;
            if (dynamic != type.getPrimaryKey() && !(dynamic instanceof EntryProp) && !dynamic.isDbIgnore()) {
                columns.add(dynamic);
            }
        }
        return columns;
    }

    private static String columnList(List<DynamicProperty> columns) {
        StringBuilder sb = new StringBuilder();
        for (DynamicProperty column : columns) {
            sb.append(sb.length() == 0 ? "" : ", ").append(column.getAlias());
        }
        return sb.toString();
    }

    private static void fill(DynamicObject object, List<DynamicProperty> columns, Object[] row) {
        for (int i = 0; i < columns.size(); i++) {
            object.set(columns.get(i), fromDb(columns.get(i), row[i], true));
        }
    }

    /** A column value as the property gives it; multi-language text loads as OrmLocaleValue. */
    private static Object fromDb(DynamicProperty property, Object value, boolean load) {
        if (property instanceof MuliLangTextProp && load) {
            OrmLocaleValue text = new OrmLocaleValue();
            if (value != null) {
                text.setLocaleValue(value.toString());
            }
            return text;
        }
        if (value == null) {
            return null;
        }
        if (property instanceof BasedataProp) {
            // On load, a stored 0 or empty reference means no reference.
            if (load && isEmptyPk(value)) {
                return null;
            }
            return value instanceof Number ? (Object) ((Number) value).longValue() : value;
        }
        if (property instanceof BooleanProp) {
            if (value instanceof Boolean) {
                return value;
            }
            if (value instanceof Number) {
                return ((Number) value).intValue() != 0;
            }
            String text = value.toString().trim();
            return "1".equals(text) || "true".equalsIgnoreCase(text);
        }
        if (property instanceof LongProp && value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (property instanceof IntegerProp && value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (property instanceof DecimalProp && value instanceof Number && !(value instanceof BigDecimal)) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof java.sql.Clob) {
            try {
                java.sql.Clob clob = (java.sql.Clob) value;
                return clob.getSubString(1, (int) clob.length());
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        return value;
    }

    /** A property value as its column stores it. */
    private static Object toDb(DynamicProperty property, Object value) {
        if (property instanceof BasedataProp) {
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            }
            // An unset reference is stored as 0, which fromDb reads back as null on load.
            return value == null ? (Object) 0L : value;
        }
        if (property instanceof BooleanProp) {
            if (value == null) {
                return "0";
            }
            return value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value;
        }
        if (value instanceof ILocaleValue) {
            return ((ILocaleValue<?>) value).getLocaleValue();
        }
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (property instanceof TextProp && value != null && !(value instanceof String)) {
            // a text field holds the text of whatever was set into it (a number, an exception)
            return value.toString();
        }
        return value;
    }

    public static boolean isEmptyPk(Object pk) {
        if (pk == null) {
            return true;
        }
        if (pk instanceof Number) {
            return ((Number) pk).longValue() == 0L;
        }
        // The text pks "" and "0" count as empty, which matches the 0 written for unset
        // references.
        return pk.toString().trim().isEmpty() || "0".equals(pk.toString().trim());
    }

    /** A map key for a primary key: numbers as Long, anything else as its text. */
    private static Object key(Object pk) {
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        // Digit strings of up to 18 digits fit in a long and become Long, so they match numeric
        // keys; longer ones stay text.
        if (pk instanceof String && ((String) pk).trim().matches("-?\\d{1,18}")) {
            return Long.parseLong(((String) pk).trim());
        }
        return pk == null ? null : pk.toString();
    }

    // ------------------------------------------------------------------ JDBC

    private static List<Object[]> select(String sql, List<Object> params, int maxRows, int width) {
        return StandInDatabase.withConnection(connection -> select(connection, sql, params, maxRows, width));
    }

    private static List<Object[]> select(Connection connection, String sql, List<Object> params, int maxRows, int width) throws SQLException {
        try (PreparedStatement statement = prepare(connection, sql, params)) {
            if (maxRows > 0) {
                statement.setMaxRows(maxRows);
            }
            List<Object[]> rows = new ArrayList<>();
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    Object[] row = new Object[width];
                    for (int i = 0; i < width; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
            }
            return rows;
        }
    }

    private static int execute(Connection connection, String sql, List<Object> params) throws SQLException {
        try (PreparedStatement statement = prepare(connection, sql, params)) {
            return statement.executeUpdate();
        }
    }

    private static PreparedStatement prepare(Connection connection, String sql, List<Object> params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.size(); i++) {
            Object value = params.get(i);
            // A java.util.Date is bound as a Timestamp so its time of day is kept; enums and chars
            // are bound as their text.
            if (value instanceof java.util.Date && !(value instanceof java.sql.Timestamp)) {
                value = new java.sql.Timestamp(((java.util.Date) value).getTime());
            } else if (value instanceof Enum || value instanceof Character) {
                value = value.toString();
            }
            statement.setObject(i + 1, value);
        }
        return statement;
    }

    /** Runs the work in the current transaction, or in one of its own committed at the end. */
    private static <R> R inTransaction(StandInDatabase.SqlWork<R> work) {
        // Inside a current transaction, this method neither commits nor rolls back.
        if (StandInDatabase.currentTx() != null) {
            return StandInDatabase.withConnection(work);
        }
        try (Connection connection = StandInDatabase.open()) {
            connection.setAutoCommit(false);
            try {
                R result = work.run(connection);
                connection.commit();
                return result;
            } catch (SQLException | RuntimeException e) {
                connection.rollback();
                throw e;
            }
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    private static List<List<Object>> batches(List<Object> values) {
        List<List<Object>> batches = new ArrayList<>();
        for (int i = 0; i < values.size(); i += BATCH) {
            // Copies each slice; for example, 2500 keys give batches of 1000, 1000 and 500.
            batches.add(new ArrayList<>(values.subList(i, Math.min(values.size(), i + BATCH))));
        }
        return batches;
    }

    private static String marks(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ", ?");
        }
        return sb.toString();
    }

    private static int toInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return value == null || value.toString().trim().isEmpty() ? 0 : Integer.parseInt(value.toString().trim());
    }
}
