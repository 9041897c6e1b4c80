/*
 * Records and reads the progress of flexible-field imports, and checks uploaded values against the
 * value-set table. saveImportLog finds or creates one fah_flex_importlog record per batch, source
 * type and data type, then appends error rows to its entryentity. queryImportLog and findImportLog
 * read that record back by batch id, as a status or as a list of messages. findNotValueSet runs
 * one value-set query per field and keeps only the numbers that are not active today.
 * genGlobalLongId passes through to DB.genGlobalLongId().
 */
package kd.fi.v2.fah.dao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.ImportLogStatusEnum;
import kd.fi.v2.fah.models.flex.IFlexFieldMeta;
import kd.fi.v2.fah.util.FahUploadDataValUtil;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * @description: 导入日志
 */
public class FahImportLogDao {

    /**
     * 保存导入日志
     *
     * @param batchId    批次号
     * @param sourceType 来源
     * @param dataTypeId 数据类型
     * @param fields     kv 字段关系表
     * @param errors     错误信息
     */
    public static void saveImportLog(Object batchId, String sourceType, Long dataTypeId, Map<String, Object> fields, List<String> errors) {
        // A log is identified by the batch, source type and data type together, so a later call
        // with the same three values updates the same record instead of adding another.
        List<QFilter> qFilters = new ArrayList<>(2);
        qFilters.add(new QFilter("batchid", "=", batchId));
        qFilters.add(new QFilter("sourcetype", "=", sourceType));
        qFilters.add(new QFilter("datatypeid", "=", dataTypeId));
        DynamicObject obj = BusinessDataServiceHelper.loadSingle("fah_flex_importlog", qFilters.toArray(new QFilter[0]));
        // A new record starts as PROCESSING, stamped with the current time and user; the fields
        // map is applied only to an existing record, so it is ignored on the first call for a
        // batch.
        if (null == obj) {
            obj = BusinessDataServiceHelper.newDynamicObject("fah_flex_importlog");
            obj.set("batchid", batchId);
            obj.set("status", ImportLogStatusEnum.PROCESSING.getCode());
            obj.set("createdate", new Date());
            obj.set("sourcetype", sourceType);
            obj.set("datatypeid", dataTypeId);
            obj.set("creator", UserServiceHelper.getCurrentUserId());
        } else if (null != fields) {
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                obj.set(entry.getKey(), entry.getValue());
            }
        }
        // 错误消息序号
        if (null != errors && !errors.isEmpty()) {
            DynamicObjectCollection entryEntity = obj.getDynamicObjectCollection("entryentity");
            // Sequence numbers continue after the rows already stored: with 2 existing rows and 3
            // errors, the new rows get seq 3, 4 and 5.
            int rowCount = entryEntity.getRowCount();
            for (String errorInfo : errors) {
                DynamicObject row = entryEntity.addNew();
                rowCount++;
                row.set("seq", rowCount);
                row.set("errorinfo", errorInfo);
            }
        }
        // A single save operation writes both the header changes and any appended error rows.
        OperationServiceHelper.executeOperate("save", "fah_flex_importlog", new DynamicObject[]{obj}, OperateOption.create());
    }


    /**
     * Returns the status of the newest log for the batch: it sorts by createdate descending and
     * takes one row, and returns null when the batch has no log.
     */
    public static String queryImportLog(Long batchId) {
        try (DataSet ds = QueryServiceHelper.queryDataSet(FahImportLogDao.class.getName(), "fah_flex_importlog", "status,createdate",
                new QFilter("batchid", "=", batchId).toArray(), "createdate desc", 1)) {
            if (!ds.hasNext()) return null;
            Row row = ds.next();
            return row.getString("status");
        }
    }

    public static Long genGlobalLongId() {
        return DB.genGlobalLongId();
    }

    /**
     * Returns only the fields that have at least one unmatched number, kept in the input map's
     * order, so an empty result means every value was found.
     */
    public static Map<IFlexFieldMeta, Set<String>> findNotValueSet(Map<IFlexFieldMeta, Set<String>> valueMap) {
        Map<IFlexFieldMeta, Set<String>> notFindNumberMap = new LinkedHashMap<>();
        Set<String> valueSetMap;
        for (Map.Entry<IFlexFieldMeta, Set<String>> entry : valueMap.entrySet()) {
            valueSetMap = getValueMap(entry);
            if (!valueSetMap.isEmpty()) {
                notFindNumberMap.put(entry.getKey(), valueSetMap);
            }
        }
        return notFindNumberMap;
    }

    /**
     * Finds which numbers in the entry's set are missing from the enabled value set of the field's
     * reference type. The check is made as of the start of today.
     */
    private static Set<String> getValueMap(Map.Entry<IFlexFieldMeta, Set<String>> entry) {
        Set<String> valueSetMap = new HashSet<>();
        Set<String> value = entry.getValue();
        // Sets the time to today's midnight, so effective and expiry dates are compared by day: a
        // row expiring today still matches.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date time = cal.getTime();

        SqlBuilder enBuilder = new SqlBuilder();
        enBuilder.append("select fnumber", new Object[0]).append(" from t_fah_flex_valueset where ", new Object[0]);
        enBuilder.append(" fvaluesettypeid = ?", new Object[]{entry.getKey().getRefTypeId()});
        enBuilder.append(" and fenable = ?", new Object[]{"1"});
        enBuilder.append(" and fexpiredate >= ?", new Object[]{time});
        enBuilder.append(" and feffectdate <= ?", new Object[]{time});
        // Limits the query to the candidate numbers, so only numbers that match are returned.
        enBuilder.appendIn(" and fnumber", value.toArray());
        try (DataSet queryDataSet = DB.queryDataSet(FahUploadDataValUtil.class.getName(), FAHCommonConstant.FI, enBuilder);) {
            Iterator<Row> iterator = queryDataSet.iterator();

            while (iterator.hasNext()) {
                Row row = iterator.next();
                valueSetMap.add(row.getString("fnumber"));
            }
        }
        // If every candidate matched, returns an empty set. Otherwise it removes the matched
        // numbers from the caller's own set and returns that set. For example, with {A,B,C} and
        // rows A and C, the caller's set becomes {B}.
        if (value.size() == valueSetMap.size()) {
            return Collections.EMPTY_SET;
        }
        value.removeAll(valueSetMap);
        return value;
    }


    /**
     * Returns an empty list when the batch's log is SUCCEED. Otherwise it returns the messages
     * stored on the log.
     */
    public static List<String> findImportLog(Long batchId) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("fah_flex_importlog",
                new QFilter("batchid", "=", batchId).toArray());
        if (null == dynamicObject) {
            return Collections.emptyList();
        }
        String status = dynamicObject.getString("status");
        if (ImportLogStatusEnum.SUCCEED.getCode().equals(status)) {
            return Collections.emptyList();
        }
        String error = dynamicObject.getString("error");
        List<String> errorInfoList = new ArrayList<>();
        // A non-empty header-level error is returned on its own, and the entry rows are not read
        // in that case.
        if (StringUtils.isNotEmpty(error)) {
            errorInfoList.add(error);
        } else {
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            for (DynamicObject row : entryEntity) {
                errorInfoList.add(row.getString("errorinfo"));
            }
        }
        return errorInfoList;
    }
}
