/*
 * Loads and deletes event generation rules together with their lines and child entries, finds
 * which source bill types have rules, and deletes a rule's dynamic value settings, which rule
 * deletion leaves in place.
 */
package kd.fi.v2.fah.dao.event;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.fi.bd.util.filter.QFilterBuilder;
import kd.fi.v2.fah.constant.FAHCommonConstant;

/**
 * 事件规则(fah_evt_gen_rule)的读取与删除: 整条规则连同规则行及其关联关系、维度取值子分录
 */
public class FahEventRuleCfgDAO {

    /**
     * Entity name used by the load and delete calls; queryExistBySrcBill reads the table
     * t_fah_evt_gen_rule by name instead, so changing this constant does not change that query.
     */
    private static final String EVT_RULE_ENTITY = "fah_evt_gen_rule";

    /**
     * 动态取值配置实体, 按所属规则id(ruleId)保存
     */
    private static final String DYN_EXT_FIELD_VAL_ENTITY = "fah_dyn_extfld_val";

    /**
     * 加载一条事件规则, 不存在时返回null
     */
    public static DynamicObject loadEventRuleDyn(Long evtRuleId) {
        return BusinessDataServiceHelper.loadSingle(evtRuleId, EVT_RULE_ENTITY);
    }

    /**
     * 批量加载事件规则, 按传入id的顺序返回, 不存在的id略过
     */
    public static DynamicObject[] loadEventRuleDyns(Object[] evtRuleIds) {
        // The entity type comes from the metadata cache on each call; the id array is passed on as
        // given.
        return BusinessDataServiceHelper.load(evtRuleIds, EntityMetadataCache.getDataEntityType(EVT_RULE_ENTITY));
    }

    /**
     * 删除事件规则(含规则行及子分录); 规则的动态取值配置不在此删除
     */
    public static void deleteRuleByIds(List<Long> evtRuleIds) {
        // A null or empty list returns before any delete is issued.
        if (null == evtRuleIds || evtRuleIds.isEmpty()) {
            return;
        }
        // Ids in the list that match no rule are simply not matched by the filter.
        DeleteServiceHelper.delete(EVT_RULE_ENTITY, new QFilter[]{new QFilter("id", "in", evtRuleIds)});
    }

    /**
     * 给定源单类型中已配置事件规则的那些; 空输入得到空集合
     */
    public static Set<String> queryExistBySrcBill(Collection<String> srcBillTypes) {
        Set<String> result = new HashSet<>();
        if (srcBillTypes == null || srcBillTypes.isEmpty()) {
            return result;
        }
        // The holder string has one placeholder per element, and the values are bound from
        // srcBillTypes.toArray() in the same order, so the size given here and the array must
        // agree.
        String sql = "select distinct fsourcebill from t_fah_evt_gen_rule where fsourcebill in "
                + QFilterBuilder.buildSQLParamHolder(srcBillTypes.size());
        // This query runs on the FI route, and try-with-resources closes the DataSet even when
        // reading fails.
        try (DataSet dataSet = DB.queryDataSet("FahEventRuleCfgDAO.queryExistBySrcBill", FAHCommonConstant.FI,
                sql, srcBillTypes.toArray())) {
            for (Row row : dataSet) {
                // Only types that have at least one rule row come back, so types with no rule are
                // absent from the set; distinct and the HashSet both keep each type once.
                result.add(row.getString("fsourcebill"));
            }
        }
        return result;
    }

    /**
     * 删除归属某条规则的全部动态取值配置
     */
    public static void deleteDynExtFieldValueSet(Long ruleId) {
        // deleteRuleByIds leaves these rows in place, so fully removing a rule also needs this
        // call with its id.
        DeleteServiceHelper.delete(DYN_EXT_FIELD_VAL_ENTITY, new QFilter[]{new QFilter("ruleId", "=", ruleId)});
    }
}
