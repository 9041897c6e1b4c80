/*
 * Builds the insert statement for the event dispatch rule temporary table: the base columns of the
 * rule data, then one column per condition field, each with a parameter placeholder.
 */
package kd.fi.v2.fah.utils;

import java.util.ArrayList;
import java.util.List;

import kd.fi.v2.fah.event.DispatchFieldInfo;
import kd.fi.v2.fah.models.event.dispatch.EventDispatchRuleData;

/**
 * 分流方案规则数据的 SQL 构造
 */
public class FahDispatchSchemeUtils {

    static final String Dispatch_Rule_Tmp_Table = "t_fah_evt_disp_rule_tmp";

    private FahDispatchSchemeUtils() {
    }

    /**
     * 写入分流规则临时表的 insert 语句: 先是规则数据的基础列(按 getBaseTemProps 的顺序),
     * 再是分区各条件字段的列(按 cfg 的顺序), 每列一个参数占位符
     */
    public static String buildFahEventDispatchSchemeSql(List<DispatchFieldInfo> cfg, EventDispatchRuleData data) {
        List<String> columns = new ArrayList<>(data.getBaseTemProps().keySet());
        if (cfg != null) {
            for (DispatchFieldInfo fieldInfo : cfg) {
                columns.add(fieldInfo.getDbfield());
            }
        }
        StringBuilder sql = new StringBuilder("insert into ").append(Dispatch_Rule_Tmp_Table).append(" (");
        sql.append(String.join(",", columns)).append(") values (");
        for (int i = 0; i < columns.size(); i++) {
            sql.append(i == 0 ? "?" : ",?");
        }
        return sql.append(')').toString();
    }
}
