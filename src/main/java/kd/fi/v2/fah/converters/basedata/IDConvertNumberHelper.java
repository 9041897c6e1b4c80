/*
 * Batch look-ups that turn base data ids into numbers and names, and the numbers of accounts, cash
 * flow items and value set values into names. Empty input gives an empty map; dimension types
 * whose values are neither base nor assistant data give null.
 */
package kd.fi.v2.fah.converters.basedata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 基础资料 ID 转编码、名称助手: batch look-ups of the numbers and names of ids, and of the names of
 * codes (accounts, cash flow items, value set values).
 */
public class IDConvertNumberHelper {

    /**
     * 核算维度实体
     */
    public static final String AsstActType_Entity = "bd_asstacttype";

    /**
     * 现金流量项目实体
     */
    public static final String CashFlowItem_Entity = "gl_cashflowitem";

    private IDConvertNumberHelper() {
    }

    /**
     * id -> {number, name} of the given ids of a base data entity; nameField is the name property
     * to read (null: "name").
     */
    public static Map<Long, String[]> queryBaseDataNumberNames(String entityNumber, Collection<Long> ids, String nameField) {
        Map<Long, String[]> result = new HashMap<>(ids == null ? 0 : ids.size());
        if (StringUtils.isBlank(entityNumber) || ids == null || ids.isEmpty()) {
            return result;
        }
        String name = StringUtils.isBlank(nameField) ? "name" : nameField;
        for (DynamicObject obj : QueryServiceHelper.query(entityNumber, "id,number," + name,
                new QFilter("id", "in", ids).toArray())) {
            result.put(obj.getLong("id"), new String[]{obj.getString("number"), obj.getString(name)});
        }
        return result;
    }

    /**
     * id -> number of the given ids of a base data entity; numberField is the number property to
     * read (null: "number").
     */
    public static Map<Long, String> queryBaseDataNumbers(String entityNumber, Collection<Long> ids, String numberField) {
        Map<Long, String> result = new HashMap<>(ids == null ? 0 : ids.size());
        if (StringUtils.isBlank(entityNumber) || ids == null || ids.isEmpty()) {
            return result;
        }
        String number = StringUtils.isBlank(numberField) ? "number" : numberField;
        for (DynamicObject obj : QueryServiceHelper.query(entityNumber, "id," + number,
                new QFilter("id", "in", ids).toArray())) {
            result.put(obj.getLong("id"), obj.getString(number));
        }
        return result;
    }

    /**
     * id -> {number, name} of assistant data of one assistant data type.
     */
    public static Map<Long, String[]> queryAssistantAndNameIds(Long assistantTypeId, Collection<Long> ids) {
        Map<Long, String[]> result = new HashMap<>(ids == null ? 0 : ids.size());
        if (assistantTypeId == null || ids == null || ids.isEmpty()) {
            return result;
        }
        QFilter filter = new QFilter("id", "in", ids).and(new QFilter("group", "=", assistantTypeId));
        for (DynamicObject obj : QueryServiceHelper.query(IDConverterHelper.AssistantData_Entity, "id,number,name", filter.toArray())) {
            result.put(obj.getLong("id"), new String[]{obj.getString("number"), obj.getString("name")});
        }
        return result;
    }

    /**
     * id -> {number, name} of the values of an accounting dimension type: its values are base
     * data (value type 1) or assistant data (value type 2); null for a missing type or another
     * value type.
     */
    public static Map<Long, String[]> getAsstDimTypeNameByEntryId(Long asstDimTypeId, Collection<Long> ids, String nameField) {
        if (asstDimTypeId == null) {
            return null;
        }
        DynamicObject dimType = QueryServiceHelper.queryOne(AsstActType_Entity,
                "valuetype,valuesource.number,assistanttype.id", new QFilter("id", "=", asstDimTypeId).toArray());
        if (dimType == null) {
            return null;
        }
        String valueType = dimType.getString("valuetype");
        if ("1".equals(valueType)) {
            return queryBaseDataNumberNames(dimType.getString("valuesource.number"), ids, nameField);
        }
        if ("2".equals(valueType)) {
            return queryAssistantAndNameIds(dimType.getLong("assistanttype.id"), ids);
        }
        return null;
    }

    /**
     * number -> name of accounts of an account table.
     */
    public static Map<String, String> queryAccountNumAndNameMap(Long accountTableId, Collection<String> numbers, Long orgId) {
        Map<String, String> result = new HashMap<>(numbers == null ? 0 : numbers.size());
        if (accountTableId == null || numbers == null || numbers.isEmpty()) {
            return result;
        }
        QFilter filter = new QFilter("number", "in", numbers).and(new QFilter("accounttable", "=", accountTableId));
        if (orgId != null) {
            filter.and(BaseDataServiceHelper.getBaseDataFilter(IDConverterHelper.Account_Entity, orgId));
        }
        for (DynamicObject obj : QueryServiceHelper.query(IDConverterHelper.Account_Entity, "number,name", filter.toArray())) {
            result.put(obj.getString("number"), obj.getString("name"));
        }
        return result;
    }

    /**
     * number -> name of cash flow items.
     */
    public static Map<String, String> getCashNameByOrgIdAndNumber(Collection<String> numbers, Long orgId) {
        Map<String, String> result = new HashMap<>(numbers == null ? 0 : numbers.size());
        if (numbers == null || numbers.isEmpty()) {
            return result;
        }
        QFilter filter = new QFilter("number", "in", numbers);
        if (orgId != null) {
            filter.and(BaseDataServiceHelper.getBaseDataFilter(CashFlowItem_Entity, orgId));
        }
        for (DynamicObject obj : QueryServiceHelper.query(CashFlowItem_Entity, "number,name",
                filter.toArray())) {
            result.put(obj.getString("number"), obj.getString("name"));
        }
        return result;
    }

    /**
     * number -> name of the values of a value set.
     */
    public static Map<String, String> getValueSetNameByNumbers(Long valueSetTypeId, Collection<String> numbers) {
        Map<String, String> result = new HashMap<>(numbers == null ? 0 : numbers.size());
        if (valueSetTypeId == null || numbers == null || numbers.isEmpty()) {
            return result;
        }
        List<Object> params = new ArrayList<>(numbers);
        SqlBuilder sql = new SqlBuilder();
        sql.append("select fnumber, fname from t_fah_flex_valueset where fvaluesettypeid = ?", valueSetTypeId);
        sql.appendIn(" and fnumber", params.toArray());
        try (DataSet dataSet = DB.queryDataSet(IDConvertNumberHelper.class.getName(), FAHCommonConstant.FI, sql)) {
            for (Row row : dataSet) {
                result.put(row.getString("fnumber"), row.getString("fname"));
            }
        }
        return result;
    }
}
