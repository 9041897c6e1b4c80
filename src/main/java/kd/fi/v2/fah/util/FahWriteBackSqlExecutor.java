/*
 * Reads and updates the event status field that records a bill's processing state, for one bill
 * type. The constructor resolves the route key, table alias, primary key and status field from the
 * entity metadata. If the bill type has no status field configured, the alias and name stay empty
 * and both execute and query return at once. If a field is configured but not found, or has no
 * database column, construction fails with KDBizException. execute writes one status id to a set
 * of bills in its own transaction, and query reads the current status back and groups bill ids by
 * it.
 */
package kd.fi.v2.fah.util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.util.CollectionUtils;
import kd.fi.ai.util.SysParamConfig;
import kd.fi.v2.fah.constant.enums.event.FahBillEvtStatusBaseDataEnum;
import kd.fi.v2.fah.datasource.FahQueryEntitySrcType;
import kd.fi.v2.fah.datasource.IQueryDataSource;
import kd.fi.v2.fah.datasource.IUpdateDataSource;
import kd.fi.v2.fah.datasource.QueryDataSourceFactory;
import kd.fi.v2.fah.datasource.UpdateDataSourceFactory;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 单据执行写回SQL直接更新
 *
 */
public class FahWriteBackSqlExecutor {

    private final String billType;
    /**
     * 表名，开启分表支持时追加字段所在的表分组后缀
     */
    private final String tableName;
    /**
     * 处理状态别名
     */
    private final String evtStatusFieldNumAlias;
    /**
     * Property name of the status field, used in query's select list and to read it from each row;
     * empty when no field is configured.
     */
    private final String evtStatusFieldNumSign;
    /**
     * 主键字段别名
     */
    private final String pkFiled;
    /**
     * Property name of the primary key, used in the select list and to read the bill id from each
     * row.
     */
    private final String pkSign;
    /**
     * 数据库路由key
     */
    private final String dbRouteKey;

    public FahWriteBackSqlExecutor(String billType) {
        this.billType = billType;
        MainEntityType mainEntityType = FahQueryEntitySrcType.getMainEntityType(billType);
        this.dbRouteKey = mainEntityType.getDBRouteKey();
        String tableNameTmp = mainEntityType.getAlias();
        this.pkFiled = mainEntityType.getPrimaryKey().getAlias();
        this.pkSign = mainEntityType.getPrimaryKey().getName();
        String evtStatusFieldNum = EventGenTaskUtils.getBillEvtStatusFieldNum(billType);
        // An unconfigured status field is not an error: empty alias and sign turn execute and
        // query into no-ops.
        if (StringUtils.isEmpty(evtStatusFieldNum)) {
            this.tableName = tableNameTmp;
            this.evtStatusFieldNumAlias = "";
            this.evtStatusFieldNumSign = "";
            return;
        }
        DynamicProperty property = mainEntityType.getProperty(evtStatusFieldNum);
        // One message covers both cases, a missing property and a property not bound to a database
        // column.
        if (null == property || StringUtils.isEmpty(property.getAlias())) {
            String errMsg = ResManager.loadKDString("单据“%1$s”上未找到反写字段“%2$s”，或反写字段未关联数据库字段。",
                    "FahWriteBackSqlExecutor_0", "fi-ai-business",
                    mainEntityType.getDisplayName().getLocaleValue(), evtStatusFieldNum);
            throw new KDBizException(errMsg);
        }
        this.evtStatusFieldNumAlias = property.getAlias();
        this.evtStatusFieldNumSign = property.getName();

        // The system parameter defaults to "true"; only a value parsing as true enables the
        // suffix.
        boolean supportTableGroup = Boolean.parseBoolean(
                SysParamConfig.get("fah.evt.writeBack.supportTableGroup", "true"));
        if (supportTableGroup) {
            String tableGroup = property.getTableGroup();
            if (StringUtils.isNotEmpty(tableGroup)) {
                // Example: table alias "t_bill" with table group "a" becomes "t_bill_a"; an empty
                // group leaves the alias unchanged.
                tableNameTmp = tableNameTmp + "_" + tableGroup;
            }
        }
        // 根据mainEntityType && 数据库字段找到表和单据状态字段
        this.tableName = tableNameTmp;
    }

    /**
     * @param txTag         独立事务名称
     * @param billIds       单据主键id
     */
    public void execute(String txTag, FahBillEvtStatusBaseDataEnum billEvtStatusEnum, Collection<Long> billIds) {
        // Empty or null input does nothing and never opens a transaction.
        if (CollectionUtils.isEmpty(billIds)) {
            return;
        }
        if (StringUtils.isEmpty(this.evtStatusFieldNumAlias)) {
            return;
        }

        // requiresNew gives the update its own transaction named by the caller's txTag, so it
        // commits or rolls back apart from the caller's transaction.
        try (TXHandle tx = TX.requiresNew(txTag)) {
            try {
                // 根据单据类型获取更新数据源
                IUpdateDataSource dataSource = UpdateDataSourceFactory.getUpdateDataSource(this.billType);
                // Sets the status column to the enum's id for every given bill id in one call.
                dataSource.updateBillStatusInfo(billIds, this.evtStatusFieldNumAlias, billEvtStatusEnum.getId());
            } catch (Exception ex) {
                tx.markRollback();
                throw ex;
            }
        }
    }

    @Override
    public String toString() {
        return "FahWriteBackSqlExecutor{" +
                "tableName='" + tableName + '\'' +
                ", evtStatusFieldNumAlias='" + evtStatusFieldNumAlias + '\'' +
                ", pkFiled='" + pkFiled + '\'' +
                ", dbRouteKey='" + dbRouteKey + '\'' +
                '}';
    }

    /**
     * 查询单据当前的事件状态，按状态分组返回单据id
     */
    public Map<FahBillEvtStatusBaseDataEnum, Set<Long>> query(String billType, Collection<Long> billIds) {
        // A caller gets an empty, unmodifiable map for empty input or an unconfigured status
        // field, so it must not add to the result.
        if (CollectionUtils.isEmpty(billIds)) {
            return Collections.emptyMap();
        }
        if (StringUtils.isEmpty(this.evtStatusFieldNumSign)) {
            return Collections.emptyMap();
        }
        // The data source comes from the billType argument, while the selected field names come
        // from the bill type given to the constructor.
        IQueryDataSource dataSource = QueryDataSourceFactory.getQueryDataSource(billType);

        Map<FahBillEvtStatusBaseDataEnum, Set<Long>> billEvtStatusMap = new HashMap<>(8);
        // Only the primary key and status columns are loaded.
        String select = this.pkSign + ","
                + this.evtStatusFieldNumSign;
        try (DataSet dataSet = dataSource.queryDataFromSelector(
                billIds, select, null, -1)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                Long billId = row.getLong(this.pkSign);
                Long evtStatus = row.getLong(this.evtStatusFieldNumSign);

                // byId maps the stored status id back to the enum; bills sharing a status share
                // one set, and bills the query does not return are absent from the map.
                billEvtStatusMap.computeIfAbsent(FahBillEvtStatusBaseDataEnum.byId(evtStatus),
                        k -> new HashSet<>(8)).add(billId);
            }
        }
        return billEvtStatusMap;
    }
}
