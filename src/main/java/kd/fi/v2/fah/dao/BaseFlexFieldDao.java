/*
 * Reads and writes flex field data: loads mapping and value set structures with their fields, finds
 * the current highest serial number per group, and batch-inserts the rows of imported flex data
 * from the given SQL builders, returning the number of rows written.
 */
package kd.fi.v2.fah.dao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.orm.query.QFilter;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.models.flex.FlexFieldCfg;
import kd.fi.v2.fah.models.flex.FlexFieldGrpCfg;
import kd.fi.v2.fah.models.mapping.impl.MappingStructureMeta;
import kd.fi.v2.fah.sqlbuilder.impl.BaseInsertSqlBuilder;
import kd.fi.v2.fah.sqlbuilder.impl.FlexMappingTabInsertSqlBuilder;
import kd.fi.v2.fah.sqlbuilder.impl.MulValueInsertSqlBuilder;

/**
 * 弹性字段(映射结构、值集结构)的读写: structures and their fields (t_fah_valmap_struc,
 * t_fah_flex_struc), and the writes of imported flex rows.
 */
public class BaseFlexFieldDao {

    /**
     * The single parameter is the structure id. Rows come ordered by usage type and then sequence,
     * so fields of one usage stay together in their configured order.
     */
    static final String Query_Struc_Fields = "select fentryid, fattnum, fattname, fdescription, fattdatatype, frefentity, "
            + "freftypeid, freffieldnum, fflexfieldnum, fseq, ffieldusagetype, fbilltype from t_fah_flex_struc where fid = ? "
            + "order by ffieldusagetype, fseq";

    /**
     * 按结构过滤条件(结构ID)加载结构的全部字段; 业财数据映射(fah_valmap_typenew)的结构加载为
     * MappingStructureMeta. 没有匹配的结构时返回null
     */
    public static FlexFieldGrpCfg loadFlexFieldGrpCfg(QFilter strucFilter, String entityId) {
        // Only a filter on the id property yields a structure id. Any other filter makes the
        // method return null without querying.
        Long strucId = getFilterId(strucFilter);
        if (strucId == null) {
            return null;
        }
        // Mapping structures also carry head data from t_fah_valmap_struc. Other entities only
        // need their fields, so a bare FlexFieldGrpCfg is built for them.
        if ("fah_valmap_typenew".equals(entityId)) {
            return loadMappingStructureMeta(strucId);
        }
        FlexFieldGrpCfg grpCfg = new FlexFieldGrpCfg();
        grpCfg.setId(strucId);
        // A structure with no field rows is treated as absent.
        return loadStrucFields(strucId, grpCfg) > 0 ? grpCfg : null;
    }

    /**
     * 按结构过滤条件(映射结构ID)加载映射结构元数据; 没有字段时返回null
     */
    public static FlexFieldGrpCfg loadFlexFieldGrpCfgByMappingType(QFilter strucFilter) {
        Long strucId = getFilterId(strucFilter);
        // The entity is not checked here, and the result is whatever loadMappingStructureMeta
        // gives. That is null only when the head row is missing.
        return strucId == null ? null : loadMappingStructureMeta(strucId);
    }

    /**
     * 映射结构(t_fah_valmap_struc)的元数据: 编码、名称、描述、是否启用、映射目标是否可填单据字段及全部字段; 结构不存在时返回null
     */
    public static MappingStructureMeta loadMappingStructureMeta(long strucId) {
        MappingStructureMeta meta = null;
        try (DataSet dataSet = DB.queryDataSet(BaseFlexFieldDao.class.getName(), FAHCommonConstant.FI,
                "select fid, fnumber, fname, fdescription, fenable, foutentityfield from t_fah_valmap_struc where fid = ?", new Object[]{strucId})) {
            // Only the first row is used.
            if (dataSet.hasNext()) {
                Row row = dataSet.next();
                meta = new MappingStructureMeta();
                meta.setId(row.getLong("fid"));
                meta.setNumber(row.getString("fnumber"));
                meta.setName(row.getString("fname"));
                // The multilingual name is filled from the same plain fname column as the name.
                meta.setMultiLangName(row.getString("fname"));
                meta.setDescription(trim(row.getString("fdescription")));
                // These flags are stored as text. Only a trimmed "1" counts as true, so null,
                // blank or "0" all give false.
                meta.setEnable("1".equals(trim(row.getString("fenable"))));
                meta.setNeedReprocessMapResult("1".equals(trim(row.getString("foutentityfield"))));
            }
        }
        if (meta != null) {
            // Fields are queried only when a head row was found, after the head DataSet has been
            // closed.
            loadStrucFields(strucId, meta);
        }
        return meta;
    }

    /**
     * 把结构的字段(按用途、序号)加入 grpCfg, 返回字段数
     */
    protected static int loadStrucFields(long strucId, FlexFieldGrpCfg grpCfg) {
        // Counts the fields added; loadFlexFieldGrpCfg treats a count of zero as "no structure".
        int cnt = 0;
        try (DataSet dataSet = DB.queryDataSet(BaseFlexFieldDao.class.getName(), FAHCommonConstant.FI, Query_Struc_Fields,
                new Object[]{strucId})) {
            for (Row row : dataSet) {
                FlexFieldCfg fieldCfg = new FlexFieldCfg();
                fieldCfg.setId(row.getLong("fentryid"));
                fieldCfg.setNumber(trim(row.getString("fattnum")));
                fieldCfg.setName(row.getString("fattname"));
                fieldCfg.setDescription(row.getString("fdescription"));
                // The stored type code is trimmed before the enum lookup, so surrounding spaces do
                // not prevent a match.
                fieldCfg.setDataType(DataValueTypeEnum.getEnum(trim(row.getString("fattdatatype"))));
                fieldCfg.setRefBaseProp(trim(row.getString("frefentity")));
                fieldCfg.setRefTypeId(row.getLong("freftypeid"));
                fieldCfg.setRefFieldNum(trim(row.getString("freffieldnum")));
                fieldCfg.setDbFieldNum(trim(row.getString("fflexfieldnum")));
                Integer seq = row.getInteger("fseq");
                fieldCfg.setSeq(seq);
                // The read position follows the sequence; a field without a sequence gets -1.
                fieldCfg.setReadPos(seq == null ? -1 : seq);
                Integer usageType = row.getInteger("ffieldusagetype");
                // A missing usage type is stored as 0, which sorts first in the query order.
                fieldCfg.setFieldUsageType(usageType == null ? 0 : usageType);
                fieldCfg.setRequeryBillType(trim(row.getString("fbilltype")));
                // Reference types get a title for their extra name column. With the default
                // resource text, a field named "Customer" gets "Customer名称", and a null name gives
                // just "名称".
                if (isRefNameType(fieldCfg.getDataType())) {
                    fieldCfg.setRefTypeName(String.format(ResManager.loadKDString("%s名称", "BaseFlexFieldDao_0", "fi-ai-business"),
                            fieldCfg.getName() == null ? "" : fieldCfg.getName().trim()));
                }
                grpCfg.add(fieldCfg);
                cnt++;
            }
        }
        return cnt;
    }

    /**
     * 引用编码的字段(基础资料、辅助资料、核算维度、科目、现金流量项目、值集): 导入导出模板中编码列后另有一列名称,
     * 其标题为 refTypeName
     */
    protected static boolean isRefNameType(DataValueTypeEnum dataType) {
        if (dataType == null) {
            return false;
        }
        switch (dataType) {
            case BaseProp:
            case AssistProp:
            case Kingdee_AcctAssistDim:
            case Kingdee_AccountTable:
            case Kingdee_CashFlow:
            case FahValueSet:
                return true;
            default:
                return false;
        }
    }

    /**
     * 各分组(如适用组织)当前的最大序号: 表中类型为 flexTypeId(fmaptypeid)、分组字段值在 grpValues 中的行,
     * 按分组取序号字段的最大值; 没有行的分组不在结果中
     */
    public static Map<Long, Integer> getTableMaxSerialNoMap(String tableName, String serialNoField, String grpField,
                                                           long flexTypeId, Object[] grpValues) {
        // Null or empty grpValues give an empty map without any query.
        Map<Long, Integer> result = new HashMap<>(grpValues == null ? 0 : grpValues.length);
        if (grpValues == null || grpValues.length == 0) {
            return result;
        }
        SqlBuilder sql = new SqlBuilder();
        // Table and column names are concatenated into the SQL text. Only the type id and the
        // group values are bound as parameters.
        sql.append("select " + grpField + ", max(" + serialNoField + ") from " + tableName + " where fmaptypeid = ?", flexTypeId);
        // Adds an IN condition with one bound parameter per group value.
        sql.appendIn(" and " + grpField, grpValues);
        sql.append(" group by " + grpField);
        try (DataSet dataSet = DB.queryDataSet(BaseFlexFieldDao.class.getName(), FAHCommonConstant.FI, sql)) {
            for (Row row : dataSet) {
                // Columns are read by position: 0 is the group value and 1 is the maximum. For
                // example, group 100 with serials 1 and 3 gives {100=3}, while a group whose
                // serials are all null is left out.
                Integer maxSerialNo = row.getInteger(1);
                if (maxSerialNo != null) {
                    // The group value is read as a Long, so grpField must hold numeric ids.
                    result.put(row.getLong(0), maxSerialNo);
                }
            }
        }
        return result;
    }

    /**
     * 写入多值列表: 每个值一行; 写入后清空构造器的参数行(同一构造器依次用于各页签), 返回写入的行数
     */
    public static int doMulValueInsert(MulValueInsertSqlBuilder sqlBuilder) {
        List<Object[]> params = sqlBuilder.getInsertParamList();
        // With nothing pending, the database is not touched and the builder is not cleared.
        if (params.isEmpty()) {
            return 0;
        }
        // The count is the length of the batch result, one entry per parameter row, not the sum of
        // affected rows.
        int[] result = DB.executeBatch(getDBRoute(sqlBuilder), sqlBuilder.getInsertSql(), params);
        // Clearing lets the same builder collect the next tab's values. If executeBatch throws,
        // this line is not reached and the rows stay in the builder.
        sqlBuilder.clear();
        return result.length;
    }

    /**
     * 写入映射导入的临时表行(每个Excel行按用途两行); 返回写入的行数
     */
    public static int doFlexMappingInsert(FlexMappingTabInsertSqlBuilder sqlBuilder) {
        return doBuilderInsert(sqlBuilder);
    }

    /**
     * 写入构造器中的全部参数行(末尾未写入的行除外); 返回写入的行数
     */
    public static int doBuilderInsert(BaseInsertSqlBuilder<?> sqlBuilder) {
        // Must run before getSqlParams is read, because the parameter rows are taken only after
        // this call.
        sqlBuilder.completeAndPack();
        List<Object[]> rows = sqlBuilder.getSqlParams();
        if (rows.isEmpty()) {
            return 0;
        }
        List<Object[]> params = new ArrayList<>(rows.size());
        for (Object[] row : rows) {
            // Each collected row is turned into the bound values of the insert statement. Unlike
            // doMulValueInsert, the builder is not cleared afterwards.
            params.add(sqlBuilder.getInsertParams(row));
        }
        int[] result = DB.executeBatch(getDBRoute(sqlBuilder), sqlBuilder.getInsertSql(), params);
        return result.length;
    }

    protected static DBRoute getDBRoute(BaseInsertSqlBuilder<?> sqlBuilder) {
        // A builder without its own route writes to the FI route.
        return sqlBuilder.getDbRoute() == null ? FAHCommonConstant.FI : sqlBuilder.getDbRoute();
    }

    /**
     * The structure id of a filter on the structure's id ("id = x", or "id in" one value).
     */
    protected static Long getFilterId(QFilter filter) {
        // The property name is compared ignoring case, so "ID" also matches.
        if (filter == null || !"id".equalsIgnoreCase(filter.getProperty())) {
            return null;
        }
        Object value = filter.getValue();
        // For an "in" filter the first element is taken, so id in (5, 7) gives 5. An empty
        // collection or array gives null.
        if (value instanceof Collection) {
            Collection<?> values = (Collection<?>) value;
            value = values.isEmpty() ? null : values.iterator().next();
        } else if (value instanceof Object[]) {
            Object[] values = (Object[]) value;
            value = values.length == 0 ? null : values[0];
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        // Other values are parsed from their trimmed text, so " 42 " gives 42; non-numeric text
        // throws NumberFormatException.
        return value == null ? null : Long.valueOf(value.toString().trim());
    }

    /**
     * Null stays null; otherwise leading and trailing whitespace is removed.
     */
    static String trim(String text) {
        return text == null ? null : text.trim();
    }
}
