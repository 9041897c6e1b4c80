/*
 * Reads value set and mapping data from their database tables. Field values come from the table
 * columns of the type's structure fields; mapping rows are ordered by group, serial number and
 * value type, value set values by number, and an unknown type gives null.
 */
package kd.fi.v2.fah.services;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.dao.BaseFlexFieldDao;
import kd.fi.v2.fah.models.flex.FlexFieldCfg;
import kd.fi.v2.fah.models.flex.FlexFieldGrpCfg;
import kd.fi.v2.fah.models.mapping.MappingDataCollection;
import kd.fi.v2.fah.models.mapping.SingleLineMappingData;
import kd.fi.v2.fah.models.mapping.impl.MappingStructureMeta;
import kd.fi.v2.fah.models.valueset.SingleValueSetData;
import kd.fi.v2.fah.models.valueset.ValueSetDataCollection;

/**
 * 从数据表读取值集(t_fah_flex_valueset)及映射(t_fah_flex_mapval)数据, 字段值取结构字段对应的数据表字段
 */
public class DBValueSetAndMappingServiceImpl implements IDBValueSetAndMappingService {

    /**
     * 映射行按 分组、序号、用途 排列; 每行的值为结构中用途与该行相同的字段的值, 按结构的字段顺序
     */
    @Override
    public MappingDataCollection queryMappingData(Long mapTypeId) {
        Long strucId = getStructureId("fah_valmap_typenew", mapTypeId);
        if (strucId == null) {
            return null;
        }
        // A missing mapping structure also ends the query with null before the mapping table is
        // read, just as a null type id or an unknown map type does in the lookup above.
        MappingStructureMeta meta = BaseFlexFieldDao.loadMappingStructureMeta(strucId);
        if (meta == null) {
            return null;
        }
        MappingDataCollection result = new MappingDataCollection(meta);
        // Only fields with a column name are kept, and this one list both builds the select
        // columns and reads the row values, so each field's column is always in the result set.
        List<FlexFieldCfg> fields = getFields(meta);
        SqlBuilder sql = new SqlBuilder();
        // The field columns follow the fixed ones: fields with columns fa and fb give "...,
        // foutparamtypebitmap, fa, fb from ...". The type id is passed as a bound parameter, not
        // written into the text.
        sql.append("select fid, fgroupid, fserialnumber, fmapvaluetype, fownorgid, feffectdate, fexpiredate, foutparamtypebitmap"
                + buildFieldColumns(fields) + " from t_fah_flex_mapval where fmaptypeid = ?", mapTypeId);
        // Rows of one group come together in serial order, and within one serial number they
        // follow their value type.
        sql.append(" order by fgroupid, fserialnumber, fmapvaluetype");
        // The data set is closed by try-with-resources, even when converting a row throws.
        try (DataSet dataSet = DB.queryDataSet(DBValueSetAndMappingServiceImpl.class.getName(), FAHCommonConstant.FI, sql)) {
            for (Row row : dataSet) {
                int mapValueType = toInt(row.get("fmapvaluetype"));
                List<Object> values = new ArrayList<>(fields.size());
                for (FlexFieldCfg field : fields) {
                    // Only fields whose usage type equals the row's value type give values, so
                    // rows of different value types can carry different counts. With field usages
                    // 1, 2, 1 and a row of type 1, the values are the first and third field
                    // columns.
                    if (field.getFieldUsageType() == mapValueType) {
                        values.add(row.get(field.getDbFieldNum()));
                    }
                }
                // A null group id becomes 0; the id and organisation are passed on as read.
                Long groupId = row.getLong("fgroupid");
                result.add(new SingleLineMappingData(row.getLong("fid"), groupId == null ? 0L : groupId,
                        toInt(row.get("fserialnumber")), mapValueType, row.getLong("fownorgid"),
                        row.getDate("feffectdate"), row.getDate("fexpiredate"), toInt(row.get("foutparamtypebitmap")),
                        values.toArray()));
            }
        }
        return result;
    }

    /**
     * 值按编码排列; 每个值的字段值按结构的字段顺序
     */
    @Override
    public ValueSetDataCollection queryValueSetData(Long valueSetTypeId) {
        Long strucId = getStructureId("fah_valueset_type", valueSetTypeId);
        if (strucId == null) {
            return null;
        }
        // When no structure config is found, a new FlexFieldGrpCfg stands in, so the query still
        // runs and the result is not null.
        FlexFieldGrpCfg meta = BaseFlexFieldDao.loadFlexFieldGrpCfg(new QFilter("id", "=", strucId), "fah_valueset_type");
        if (meta == null) {
            meta = new FlexFieldGrpCfg();
        }
        ValueSetDataCollection result = new ValueSetDataCollection(meta);
        List<FlexFieldCfg> fields = getFields(meta);
        SqlBuilder sql = new SqlBuilder();
        sql.append("select fid, fnumber, fname, feffectdate, fexpiredate" + buildFieldColumns(fields)
                + " from t_fah_flex_valueset where fvaluesettypeid = ?", valueSetTypeId);
        sql.append(" order by fnumber");
        try (DataSet dataSet = DB.queryDataSet(DBValueSetAndMappingServiceImpl.class.getName(), FAHCommonConstant.FI, sql)) {
            for (Row row : dataSet) {
                // Every selected field fills one slot here, so index i always holds the column of
                // field i, unlike mapping rows, which keep only the fields of their own value
                // type.
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = row.get(fields.get(i).getDbFieldNum());
                }
                result.add(new SingleValueSetData(row.getLong("fid"), row.getString("fnumber"), row.getString("fname"),
                        row.getDate("feffectdate"), row.getDate("fexpiredate"), values));
            }
        }
        return result;
    }

    /**
     * 值集类型或映射类型的结构ID; 类型不存在时为null
     */
    protected Long getStructureId(String entityId, Long typeId) {
        if (typeId == null) {
            return null;
        }
        // Only id and struc are read, and the structure id is taken with getLong from the first
        // matching record.
        DynamicObject type = QueryServiceHelper.queryOne(entityId, "id,struc", new QFilter("id", "=", typeId).toArray());
        return type == null ? null : type.getLong("struc");
    }

    /**
     * 有数据表字段名的结构字段, 按结构的字段顺序
     */
    protected List<FlexFieldCfg> getFields(FlexFieldGrpCfg meta) {
        List<FlexFieldCfg> fields = new ArrayList<>(16);
        for (FlexFieldCfg field : meta) {
            // Null, empty or blank column names are skipped, so they never reach the select list.
            if (field.getDbFieldNum() != null && !field.getDbFieldNum().trim().isEmpty()) {
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Each name is prefixed with ", " to follow the fixed columns; an empty field list gives an
     * empty suffix.
     */
    protected String buildFieldColumns(List<FlexFieldCfg> fields) {
        StringBuilder sb = new StringBuilder();
        for (FlexFieldCfg field : fields) {
            sb.append(", ").append(field.getDbFieldNum());
        }
        return sb.toString();
    }

    /**
     * Null or blank text gives 0, and numbers are cut to int, so " 12 " gives 12; non-numeric text
     * makes Integer.parseInt throw NumberFormatException.
     */
    protected static int toInt(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        String text = value.toString().trim();
        return text.isEmpty() ? 0 : Integer.parseInt(text);
    }
}
