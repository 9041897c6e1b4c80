/*
 * Answers whether event-related base records are still referenced elsewhere, each as a boolean
 * existence test against rule, dimension-combination, condition, account-group or entry-header
 * data. It also builds a number-to-name map of account books already used by other enabled
 * accounting purposes. The methods are independent static calls with no shared state: callers pass
 * a record id and get true when any referencing row exists.
 */
package kd.fi.v2.fah.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.v2.fah.autogen.enums.conditions.FahMulConditionUsageEnum;
import kd.fi.v2.fah.constant.FAHCommonConstant;

/**
 * 判断事件相关基础资料是否被引用
 */
public class EventUtil {
    /**
     * 行类型是否被事件规则、业务维度组合或条件设置引用
     */
    public static boolean lineTypeIsQuote(Long id) {
        // The three checks are joined with ||, so the SQL lookup in
        // checkLineTypeQuoteByConditionSetting runs only when neither entity query found a
        // reference.
        return QueryServiceHelper.exists("fah_evt_gen_rule",
                new QFilter[]{new QFilter("evtrule_line.entry_linetype", "=", id)})
                || QueryServiceHelper.exists("fah_biz_dim_combine",
                new QFilter[]{new QFilter("evtlinetype.fbasedataid", "=", id)})
                || checkLineTypeQuoteByConditionSetting(id);
    }

    /**
     * Counts only conditions whose usage is the event-line condition and whose output row carries
     * this line type in fasstacttypeid. Reading one row is enough, and try-with-resources closes
     * the data set on every path.
     */
    protected static boolean checkLineTypeQuoteByConditionSetting(Long lineType) {
        SqlBuilder sql = new SqlBuilder();
        sql.append("select a.fid from t_fah_mulconditions a, t_fah_mulcondition_out b where a.fid = b.fid ");
        sql.append(" and a.fusage = ? ", FahMulConditionUsageEnum.EVT_LINE_CONDITION.getCode());
        sql.append(" and b.fasstacttypeid = ?", lineType);
        try (DataSet dataSet = DB.queryDataSet("", FAHCommonConstant.FAH, sql)) {
            return dataSet.hasNext();
        }
    }

    /**
     * 核算用途是否被事件账户分组引用
     */
    public static boolean accountPurposeIsQuote(Long id) {
        return QueryServiceHelper.exists("fah_evt_acctgroup",
                new QFilter[]{new QFilter("acctpurpose", "=", id)});
    }

    /**
     * Keys are account book numbers and values are purpose names. Leaving out the given id keeps
     * that record's own rows out of the result, and when two enabled purposes use the same book,
     * the later row overwrites the earlier name.
     */
    public static Map<String, String> getAcctBookNumbers(Set<Long> acctbookIds, Object id) {
        DynamicObjectCollection datas = QueryServiceHelper.query("fah_evt_accountpurpose", "entryentity.accountbook.number number,name"
                , new QFilter[]{
                        new QFilter("entryentity.accountbook", "in", acctbookIds)
                                .and(new QFilter("enable", "=", "1"))
                                .and(new QFilter("id", "!=", id))});
        Map<String, String> numbers = new HashMap<>(16);
        datas.forEach(v -> numbers.put(v.getString("number"), v.getString("name")));
        return numbers;
    }

    /**
     * 事件分类是否被事件规则引用
     */
    public static boolean evtClassIsQuote(Long id) {
        return QueryServiceHelper.exists("fah_evt_gen_rule",
                new QFilter[]{new QFilter("eventclass", "=", id)});
    }

    /**
     * 事件类型是否被事件规则引用
     */
    public static boolean evtTypeIsQuote(Long id) {
        return QueryServiceHelper.exists("fah_evt_gen_rule",
                new QFilter[]{new QFilter("eventtype", "=", id)});
    }

    /**
     * 会计规则是否被分录头引用
     */
    public static boolean acctRuleIsQuote(Long id) {
        //t_fah_ae_headers有引用关系,不能删除
        SqlBuilder sql = new SqlBuilder();
        // Checks the main header table first and reads the _tmp table only when the first has no
        // status '4' row. Each data set is closed on both branches before the next query or the
        // return.
        sql.append("select fid from t_fah_ae_headers where fstatus = '4' and fAcctRuleId = ?", id);
        DataSet datas = DB.queryDataSet("EventUtil.acctRuleIsQuote", FAHCommonConstant.AI, sql);
        if (datas != null && datas.hasNext()) {
            datas.close();
            return true;
        }
        if (datas != null) {
            datas.close();
        }
        sql = new SqlBuilder();
        sql.append("select fid from t_fah_ae_headers_tmp where fstatus = '4' and fAcctRuleId=?", id);
        datas = DB.queryDataSet("EventUtil.acctRuleIsQuote", FAHCommonConstant.AI, sql);
        if (datas != null && datas.hasNext()) {
            datas.close();
            return true;
        } else {
            if (datas != null) {
                datas.close();
            }
            return false;
        }
    }
}
