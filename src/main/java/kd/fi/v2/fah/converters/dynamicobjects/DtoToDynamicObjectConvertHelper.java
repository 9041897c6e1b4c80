/*
 * Converts DTO rows into entity DynamicObjects, matching columns to properties by database column
 * name and loading base data references in batches; columns with no property are ignored. It also
 * finds which voucher header or entry property each extension field maps to.
 */
package kd.fi.v2.fah.converters.dynamicobjects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.fi.v2.fah.converters.basedata.BatchQueryDynamicObjectConvertor;
import kd.fi.v2.fah.dto.AbstractBaseDTOCollection;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.fi.v2.fah.dto.ExtendsFieldData;

/**
 * DTO 与 DynamicObject 之间的转换助手
 */
public class DtoToDynamicObjectConvertHelper {

    /**
     * Builds entity DynamicObjects from the column arrays of a DTO collection, and maps extension
     * fields to voucher properties. toDynamicObjectList first maps each entity property to a
     * column index by its lowercased column name, then collects the rows. Next it batch-loads the
     * referenced base data for each reference property through the supplied convertor, and finally
     * fills one new object per row. transFormExtendFieldInfo is independent of it and only reads
     * the voucher entity's metadata.
     */
    private DtoToDynamicObjectConvertHelper() {
    }

    /**
     * 把DTO的每一行转为实体的 DynamicObject: 按字段的数据库列名匹配DTO的列; 基础资料字段放入查询到的
     * 基础资料对象(经 lookupCache 批量查询), 其他字段直接取值. 实体上没有对应列的DTO列被忽略.
     */
    public static List<DynamicObject> toDynamicObjectList(AbstractBaseDTOCollection dtos, MainEntityType entityType,
                                                          BatchQueryDynamicObjectConvertor lookupCache) {
        String[] columns = dtos.getInnerSqlBuilder().getFields();
        Map<String, Integer> columnIdx = new HashMap<>(columns.length * 2);
        for (int i = 0; i < columns.length; i++) {
            // Lowercasing with Locale.ROOT makes the match case-insensitive without
            // locale-specific rules; if two columns differ only by case, the later index wins.
            columnIdx.put(columns[i].toLowerCase(Locale.ROOT), i);
        }
        // 实体字段 -> DTO列序号
        Map<IDataEntityProperty, Integer> propColumns = new LinkedHashMap<>(columns.length);
        for (IDataEntityProperty prop : entityType.getProperties()) {
            // Entry collections and non-dynamic properties have no single column, so they are
            // skipped.
            if (!(prop instanceof DynamicProperty) || prop instanceof EntryProp) {
                continue;
            }
            // The alias holds the property's database column name; a null alias leaves the
            // property unmapped.
            String alias = ((DynamicProperty) prop).getAlias();
            Integer idx = alias == null ? null : columnIdx.get(alias.toLowerCase(Locale.ROOT));
            if (idx != null) {
                propColumns.put(prop, idx);
            }
        }
        // The rows are gathered into a list because they are walked once for each reference
        // property and then again to build the objects.
        List<Object[]> rows = new ArrayList<>(dtos.getTotalRowCnt());
        for (Object[] row : dtos.__getSqlParmaTableStorage()) {
            rows.add(row);
        }
        // 先按基础资料类型批量查询
        Map<IDataEntityProperty, Map<Object, DynamicObject>> refObjects = new HashMap<>(8);
        for (Map.Entry<IDataEntityProperty, Integer> en : propColumns.entrySet()) {
            // Without a lookupCache, reference properties get no entry here, and the build loop
            // stores their raw id instead of an object.
            if (en.getKey() instanceof BasedataProp && lookupCache != null) {
                Set<Object> ids = new HashSet<>(rows.size());
                for (Object[] row : rows) {
                    Object id = row[en.getValue()];
                    // Null ids and numeric zero are not queried; for example, a Long 0 is left out
                    // of the batch.
                    if (id != null && !(id instanceof Number && ((Number) id).longValue() == 0L)) {
                        ids.add(id);
                    }
                }
                // An empty id set skips batchLoad entirely.
                refObjects.put(en.getKey(), ids.isEmpty() ? new HashMap<>(0)
                        : lookupCache.batchLoad(((BasedataProp) en.getKey()).getBaseEntityId(), ids));
            }
        }
        List<DynamicObject> result = new ArrayList<>(rows.size());
        for (Object[] row : rows) {
            DynamicObject obj = new DynamicObject(entityType);
            for (Map.Entry<IDataEntityProperty, Integer> en : propColumns.entrySet()) {
                Object value = row[en.getValue()];
                Map<Object, DynamicObject> refs = refObjects.get(en.getKey());
                if (refs != null) {
                    // The lookup uses the raw cell value as key, so an id that is not found, or
                    // whose boxed type differs from the loaded map's keys, sets the field to null.
                    obj.set(en.getKey().getName(), value == null ? null : refs.get(value));
                } else {
                    obj.set(en.getKey().getName(), value);
                }
            }
            result.add(obj);
        }
        return result;
    }

    /**
     * Finds the voucher property of every extension field: index 0 maps the field number to a
     * property of the voucher header, index 1 to a property of the voucher's entry rows. A field
     * whose voucher key is neither is left out.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, IDataEntityProperty>[] transFormExtendFieldInfo(MainEntityType voucherType,
                                                                             List<? extends ExtendsFieldData> extendsFields) {
        // Generic arrays cannot be created directly, hence the raw Map array and the suppressed
        // warning; both maps are returned even for null or empty input, and then they are empty.
        Map<String, IDataEntityProperty>[] result = new Map[]{new LinkedHashMap<>(8), new LinkedHashMap<>(8)};
        if (voucherType == null || extendsFields == null || extendsFields.isEmpty()) {
            return result;
        }
        List<EntryType> entries = voucherType.getChildEntries();
        for (ExtendsFieldData field : extendsFields) {
            String voucherKey = field.getVoucherKey();
            if (voucherKey == null) {
                continue;
            }
            // Header properties are checked first, so a key present on both the header and an
            // entry goes into the header map.
            IDataEntityProperty prop = voucherType.getProperties().get(voucherKey);
            if (prop != null) {
                result[0].put(field.getNumber(), prop);
                continue;
            }
            // Entries are searched in getChildEntries order, and the first entry that holds the
            // key wins; a repeated field number overwrites the earlier mapping.
            for (EntryType entry : entries) {
                prop = entry.getProperties().get(voucherKey);
                if (prop != null) {
                    result[1].put(field.getNumber(), prop);
                    break;
                }
            }
        }
        return result;
    }
}
