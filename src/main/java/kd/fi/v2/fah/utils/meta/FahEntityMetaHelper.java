/*
 * Resolves dotted field paths on entity metadata: walks the path segment by segment, into entries
 * and referenced base data, calling back on each property found and stopping at the first one not
 * found. It also tells which entity a field path belongs to.
 */
package kd.fi.v2.fah.utils.meta;

import java.util.function.Consumer;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.fi.v2.fah.meta.FieldPathInfo;

/**
 * 实体元数据的字段路径解析
 */
public class FahEntityMetaHelper {

    private FahEntityMetaHelper() {
    }

    /**
     * 沿点分隔的字段路径(如 entryentity.material.number)逐段查找属性, 每找到一段即回调一次:
     * 分录属性之后在该分录内继续查找, 基础资料属性之后在其引用的实体内继续查找;
     * 某段找不到时停止.
     */
    public static void findField(MainEntityType mainEntityType, String fieldPath, Consumer<IDataEntityProperty> consumer) {
        // A null entity type or an empty path calls the consumer zero times.
        if (mainEntityType == null || fieldPath == null || fieldPath.isEmpty()) {
            return;
        }
        EntityType currType = mainEntityType;
        // Example: for "entryentity.material.number", the entry property moves the search into the
        // entry's item type, "material" as base data moves it into the referenced entity, and
        // "number" is looked up there.
        for (String segment : fieldPath.split("\\.")) {
            IDataEntityProperty property = findProperty(currType, segment);
            if (property == null) {
                return;
            }
            consumer.accept(property);
            // Other property kinds leave currType unchanged, so a following segment is looked up
            // in the same entity.
            if (property instanceof EntryProp) {
                currType = ((EntryProp) property).getItemType();
            } else if (property instanceof BasedataProp && ((BasedataProp) property).getBaseEntityId() != null) {
                currType = EntityMetadataCache.getDataEntityType(((BasedataProp) property).getBaseEntityId());
            }
            // Stops when the entry's item type or the referenced entity cannot be resolved, before
            // the next segment is looked up.
            if (currType == null) {
                return;
            }
        }
    }

    /**
     * 解析字段路径(可带空格分隔的别名)所属的实体: 路径中的分录属性决定实体; 其后第一个属性为字段,
     * 未经分录前缀直接找到的字段, 所属实体为定义它的实体. 找不到字段时所属实体为单据头.
     */
    public static FieldPathInfo parseEntityFieldPath(MainEntityType mainEntityType, String fieldPath) {
        // Only the text before the first space is used as the path: "entryentity.amount amt"
        // becomes "entryentity.amount".
        String path = fieldPath == null ? "" : fieldPath.trim();
        int aliasPos = path.indexOf(' ');
        if (aliasPos > 0) {
            path = path.substring(0, aliasPos);
        }
        // One-element arrays let the lambda change these values, since captured locals must be
        // effectively final.
        final String[] entityName = {mainEntityType.getName()};
        final IDataEntityProperty[] field = {null};
        final boolean[] inEntry = {false};
        findField(mainEntityType, path, property -> {
            // Only the first property that is not an entry counts as the field; later segments,
            // such as "number" after a base data field, are ignored.
            if (field[0] != null) {
                return;
            }
            // Each entry segment before the field replaces the entity name, so with nested entries
            // the innermost one wins.
            if (property instanceof EntryProp) {
                entityName[0] = ((EntryProp) property).getItemType().getName();
                inEntry[0] = true;
            } else {
                field[0] = property;
                // With no entry before it, the field's parent names the entity, which may be an
                // entry rather than the header.
                if (!inEntry[0] && property.getParent() != null) {
                    entityName[0] = property.getParent().getName();
                }
            }
        });
        // When no field is found, field is null and the entity name is still the header's; the
        // path returned is the alias-free one.
        return new FieldPathInfo(path, entityName[0], field[0]);
    }

    /**
     * 在实体类型及其下级分录中按名称查找属性
     */
    private static IDataEntityProperty findProperty(EntityType entityType, String name) {
        // Main types use their own lookup; other types check their own properties first, then
        // search their child entries.
        if (entityType instanceof MainEntityType) {
            return ((MainEntityType) entityType).findProperty(name);
        }
        IDataEntityProperty property = entityType.getProperty(name);
        if (property != null) {
            return property;
        }
        // Child entries are searched depth first in getChildEntries order, so for a name used in
        // more than one entry the first match wins.
        for (EntryType entry : entityType.getChildEntries()) {
            property = findProperty(entry, name);
            if (property != null) {
                return property;
            }
        }
        return null;
    }
}
