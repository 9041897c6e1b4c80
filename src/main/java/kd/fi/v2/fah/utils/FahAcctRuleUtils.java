/*
 * Accounting rule helpers: the ids of the rules using an event rule, and the full display name of
 * a bill field with its parent entries first, or the field number when the bill has no such field.
 */
package kd.fi.v2.fah.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 核算规则相关的查询与显示
 */
public class FahAcctRuleUtils {

    private FahAcctRuleUtils() {
    }

    /**
     * 引用该事件规则的核算规则id
     */
    public static List<Long> queryAcctRuleIdByEventRuleId(Long eventRuleId) {
        List<Long> ids = new ArrayList<>(2);
        for (DynamicObject row : QueryServiceHelper.query("fah_acctrule", "id",
                new QFilter("eventrule", "=", eventRuleId).toArray())) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    /**
     * 字段的完整显示名: 所在分录的显示名在前, 以"."连接, 如 "分录.金额";
     * 字段编码中第一个"."之后的部分(引用对象的属性)原样接在后面. 单据上没有该字段时返回字段编码本身.
     */
    public static String getFieldLongName(String fieldNum, MainEntityType mainEntityType) {
        if (StringUtils.isEmpty(fieldNum)) {
            return fieldNum;
        }
        int dotIndex = fieldNum.indexOf('.');
        String shortNum = dotIndex < 0 ? fieldNum : fieldNum.substring(0, dotIndex);
        IDataEntityProperty property = mainEntityType.findProperty(shortNum);
        if (null == property) {
            return fieldNum;
        }
        StringBuilder caption = new StringBuilder();
        EventRuleUtils.generateParentCaption(caption, property.getParent());
        caption.append(null == property.getDisplayName() ? property.getName() : property.getDisplayName().toString());
        if (dotIndex >= 0) {
            caption.append(fieldNum.substring(dotIndex));
        }
        return caption.toString();
    }
}
