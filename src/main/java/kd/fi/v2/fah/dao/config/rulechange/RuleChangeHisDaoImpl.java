/*
 * Reads the rule change history, where every backup of a rule is one row with a backup number that
 * grows per rule; gives the latest backup number, or 0 when there is none.
 */
package kd.fi.v2.fah.dao.config.rulechange;

import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.revisionlog.ChangeRuleType;

/**
 * 规则变更历史(t_fah_rule_change_his): 规则每次备份记一行, 备份序号按规则递增
 */
public class RuleChangeHisDaoImpl {

    /**
     * 规则最近一次备份的序号, 没有备份时为0
     */
    public static int getRuleBackupSeqNo(ChangeRuleType ruleType, Long ruleId) {
        SqlBuilder sql = new SqlBuilder();
        sql.append("select max(fbackupseqno) fbackupseqno from t_fah_rule_change_his where fruletype = ?", ruleType.getCode());
        sql.append(" and fruleid = ?", ruleId);
        return DB.query(FAHCommonConstant.AI, sql, rs -> {
            if (rs.next()) {
                return rs.getInt("fbackupseqno");
            }
            return 0;
        });
    }
}
