/*
 * Writes booked-date values back to bills of one entity type. The constructor fixes the entity
 * name and the alias of the booked-date field, and execute passes the parameter rows to the update
 * data source chosen by that entity name.
 */
package kd.fi.v2.fah.util;

import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.util.CollectionUtils;
import kd.fi.v2.fah.datasource.IUpdateDataSource;
import kd.fi.v2.fah.datasource.UpdateDataSourceFactory;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 单据记账日期更新工具类
 */
public class FahBillBookedDateSqlExecutor {

    /** 单据业务类型 */
    private final String billType;

    /** 单据记账时间字段英文别名 */
    private final String bookedDateFieldAlias;

    public FahBillBookedDateSqlExecutor(MainEntityType mainEntityType, DynamicProperty bookedDateFieldProperty) {
        this.billType = mainEntityType.getName();
        this.bookedDateFieldAlias = bookedDateFieldProperty.getAlias();
    }

    public void execute(String txTag, List<Object[]> params) {
        if (CollectionUtils.isEmpty(params)) {
            return;
        }
        // An empty alias leaves no column to write, so the call does nothing, just as with empty
        // params.
        if (StringUtils.isEmpty(this.bookedDateFieldAlias)) {
            return;
        }
        // Runs in a new transaction named by txTag, separate from any caller transaction. On
        // failure, rollback is marked and the exception is rethrown to the caller.
        try (TXHandle h = TX.requiresNew(txTag)) {
            try {
                IUpdateDataSource factory = UpdateDataSourceFactory.getUpdateDataSource(this.billType);
                factory.updateBillBookedDateInfo(this.bookedDateFieldAlias, params);
            } catch (Exception ex) {
                h.markRollback();
                throw ex;
            }
        }
    }

    @Override
    public String toString() {
        return "FahBillBookedDateSqlExecutor{" + "billType='" + this.billType + '\'' + ", bookedDateFieldAlias='" + this.bookedDateFieldAlias + '\'' + '}';
    }
}
