/*
 * Supplies cleanup for the VLA models tied to the given basedata systems: each enabled model's
 * check table is truncated, the model sync log is truncated, and each enabled model row is reset
 * to its not-yet-synced state. Models are found by first looking up the VLA scheme ids for the
 * systems and then querying enabled fah_vla_model records in those schemes.
 */
package kd.fi.vla.fah.services.vla;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.FahDB;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.vla.fah.dao.vla.FahUJInitSyncDataDao;
import kd.fi.vla.fah.services.AbstractFahDataClearService;

public class FahVLADataClearServiceImpl extends AbstractFahDataClearService {

    private static final List<String> deleteTaskSqlList = new ArrayList<>(1);

    private static final List<String> resetStatusSqlList = new ArrayList<>(1);

    static {
        deleteTaskSqlList.add("truncate table t_fah_vla_model_sync_log");
        // The single placeholder takes one model id per batch entry; the last change-capture group
        // task id goes back to 1, and the scripts and error text become a single space.
        resetStatusSqlList.add("update t_fah_vla_model set finitialsynccompleted='0', flastcdcgrptaskid=1, fdatasyncscripts=' ', fdatasumscripts=' ',flasterrormsg = ' ',flastdatasyncstatus = '0' where fid = ?");
    }


    public FahVLADataClearServiceImpl(List<Long> basedataSystemIdCol) {
        super(basedataSystemIdCol);
    }

    @Override
    public void taskRecordCleaning() {
        deleteTaskSqlList.forEach((sql) -> FahDB.execute(FAHCommonConstant.FI, sql));
    }


    @Override
    protected List<String> deleteSqlList(long basedataSystemId) {
        List<Long> vlaSchemeIds = FahUJInitSyncDataDao.getVLASchemeIds(basedataSystemId);
        // No VLA scheme for this system means nothing to truncate, so an empty mutable list is
        // returned.
        if (vlaSchemeIds.isEmpty()) {
            return new ArrayList<>();
        }
        DynamicObjectCollection vlamodelCol = QueryServiceHelper.query("fah_vla_model"
                , "id,regcktable"
                , new QFilter[]{
                        new QFilter("schemeid", "in", vlaSchemeIds)
                        , new QFilter("enable", "=","1")});
        List<String> deleteSqlList = new ArrayList<>(vlamodelCol.size());
        for (DynamicObject dynamicObject : vlamodelCol) {
            // The table name is taken from the model record and concatenated into the statement,
            // giving one truncate per enabled model.
            deleteSqlList.add("truncate table " + dynamicObject.getString("regcktable"));
        }
        return deleteSqlList;
    }


    @Override
    public void resetSrcDataStatus() {
        // Unlike deleteSqlList, the schemes are looked up for the whole system id collection at
        // once.
        List<Long> vlaSchemeIds = FahUJInitSyncDataDao.getVLASchemeIds(basedataSystemIdCol);
        if (vlaSchemeIds.isEmpty()) {
            return ;
        }
        DynamicObjectCollection vlamodelCol = QueryServiceHelper.query("fah_vla_model"
            , "id"
            , new QFilter[]{
                    new QFilter("schemeid", "in", vlaSchemeIds)
                    , new QFilter("enable", "=","1")});
        if (vlamodelCol.isEmpty()) {
            return ;
        }
        List<Object[]> params = new ArrayList<>(vlamodelCol.size());
        for (DynamicObject dynamicObject : vlamodelCol) {
            params.add(new Object[] {dynamicObject.getLong("id")});
        }
        // Each statement runs once as a batch with one parameter row per model id; three enabled
        // models give three updates.
        resetStatusSqlList.forEach((sql) -> FahDB.executeBatch(FAHCommonConstant.FI, sql, params));
    }
}
