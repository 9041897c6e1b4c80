/*
 * Reads the booked date write-back setting of a bill type: the bill's booked date field and the
 * formula for its value. Null when no enabled setting exists or its field or formula is empty.
 */
package kd.fi.v2.fah.dao.event;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.v2.fah.dto.BillBookedDateUpdateInfo;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 单据记账日期回写设置(实体 fah_bookdate_writeback: 单据类型 billtype, 记账日期字段 bookeddatefield,
 * 取值公式 formula, 启用 enable)
 */
public class FahBookDateDao {

    private static final String ENTITY = "fah_bookdate_writeback";

    private FahBookDateDao() {
    }

    /**
     * 单据类型启用的记账日期回写设置; 没有设置, 或字段、公式为空时为null
     */
    public static BillBookedDateUpdateInfo queryBillBookedDateUpdateInfo(String billType) {
        if (StringUtils.isEmpty(billType)) {
            return null;
        }
        QFilter filter = new QFilter("billtype", "=", billType).and(new QFilter("enable", "=", Boolean.TRUE));
        DynamicObject setting = QueryServiceHelper.queryOne(ENTITY, "billtype,bookeddatefield,formula", filter.toArray());
        if (setting == null) {
            return null;
        }
        String bookedDateField = setting.getString("bookeddatefield");
        String formula = setting.getString("formula");
        if (StringUtils.isEmpty(bookedDateField) || StringUtils.isEmpty(formula)) {
            return null;
        }
        return new BillBookedDateUpdateInfo(billType, bookedDateField.trim(), formula.trim());
    }
}
