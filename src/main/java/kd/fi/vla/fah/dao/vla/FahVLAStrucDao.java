/*
 * Keeps the accounting-structure entries (t_fah_vla_struc_en) and model rules
 * (t_fah_vla_model_rule) in step with their _tmp working copies by deleting and re-copying rows
 * per fid, and updates release status and version on the header tables. Edits are staged in the
 * temp tables through the insert methods, then copied back to the formal tables with
 * writeFormalTable or writeModelFormalTable, and changeStrucStatus bumps factiveversion. The later
 * methods build physical tables for models: firstCreateCKTable for models whose factiveversion is
 * '0', and updateVLAModelCKTable for active ones, adding any structure field the physical table
 * lacks and creating indexes when a table is newly created.
 */
package kd.fi.vla.fah.dao.vla;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DBRoute;
import kd.bos.db.FahDB;
import kd.bos.db.SqlBuilder;
import kd.fi.v2.fah.annotation.NotNull;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.dao.sys.FahBaseDaoImpl;
import kd.fi.v2.fah.drivers.common.DatabaseDDLExecuteResult;
import kd.fi.v2.fah.drivers.common.DatabaseDDLHelperFactory;
import kd.fi.v2.fah.drivers.connection.DatabaseTypeEnum;
import kd.fi.v2.fah.sqlbuilder.qfilters.FahQFilterBuilder;
import kd.fi.v2.fah.tools.file.FahSQLStatementExecutor;
import kd.fi.v2.fah.tools.models.table.DDLTableInfo;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.vla.fah.dao.service.AbstractDimVlaDataQueryDaoService;
import kd.fi.vla.fah.dao.service.FahDimVlaDataQueryDaoServiceFactory;
import kd.fi.vla.fah.models.vla.structures.FahVLAStructureSyncConfig;
import kd.fi.vla.fah.services.vla.FahVLAModelConfigService;

public class FahVLAStrucDao{

    /**
     * Takes 15 positional values per row in the listed column order; each Object[] passed to
     * insertStrucTmpTable must follow this order.
     */
    public static final String insert_struc_tmp= "INSERT INTO t_fah_vla_struc_en_tmp(fentryid,fid,fnumber,fname,fdescription,fseq,frefsrcfieldid,fdimcategory,ffieldsrctype,ffielddimtype,fdatatype,ffieldlength,fprecision,frefbaseprop,frefassitprop) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

    public static final String insert_vlamodel_tmp = "INSERT INTO t_fah_vla_model_rule_tmp(fentryid,fid,fruletype,fseqno,frefsrcfieldid,ftransdirection,fexpression,fexpressiondesc,frefcalcruleid,fbanlancename) VALUES (?,?,?,?,?,?,?,?,?,?)";

    public static final String delete_vlamodel_tmp="delete from t_fah_vla_model_rule_tmp where fid = ?";
    public static final String delete_struc_tmp = "delete from t_fah_vla_struc_en_tmp where fid = ?";

    /**
     * Copies every temp entry of one structure into the formal table; it is only run after
     * delete_struc for the same fid, so the formal rows end up an exact copy of the temp rows.
     */
    public static final String FULL_COVERAGE_STRUC = "INSERT INTO t_fah_vla_struc_en(fentryid,fid,fnumber,fname,fdescription,fseq,frefsrcfieldid,fdimcategory,ffieldsrctype,ffielddimtype,fdatatype,ffieldlength,fprecision,frefbaseprop,frefassitprop) select fentryid,fid,fnumber,fname,fdescription,fseq,frefsrcfieldid,fdimcategory,ffieldsrctype,ffielddimtype,fdatatype,ffieldlength,fprecision,frefbaseprop,frefassitprop from t_fah_vla_struc_en_tmp where fid = ?";

    public static final String FULL_COVERAGE_Model = "INSERT INTO t_fah_vla_model_rule(fentryid,fid,fruletype,fseqno,frefsrcfieldid,ftransdirection,fexpression,fexpressiondesc,frefcalcruleid,fbanlancename) select fentryid,fid,fruletype,fseqno,frefsrcfieldid,ftransdirection,fexpression,fexpressiondesc,frefcalcruleid,fbanlancename from t_fah_vla_model_rule_tmp where fid = ?";

    /**
     * Reverse direction of FULL_COVERAGE_Model: refills the temp rules of one model from the
     * formal table.
     */
    public static final String FULL_COVERAGE_Model_TMP = "INSERT INTO t_fah_vla_model_rule_tmp(fentryid,fid,fruletype,fseqno,frefsrcfieldid,ftransdirection,fexpression,fexpressiondesc,frefcalcruleid,fbanlancename) select fentryid,fid,fruletype,fseqno,frefsrcfieldid,ftransdirection,fexpression,fexpressiondesc,frefcalcruleid,fbanlancename from t_fah_vla_model_rule where fid = ?";

    public static final String FULL_COVERAGE_STRUC_TMP = "INSERT INTO t_fah_vla_struc_en_tmp(fentryid,fid,fnumber,fname,fdescription,fseq,frefsrcfieldid,fdimcategory,ffieldsrctype,ffielddimtype,fdatatype,ffieldlength,fprecision,frefbaseprop,frefassitprop) select fentryid,fid,fnumber,fname,fdescription,fseq,frefsrcfieldid,fdimcategory,ffieldsrctype,ffielddimtype,fdatatype,ffieldlength,fprecision,frefbaseprop,frefassitprop from t_fah_vla_struc_en where fid = ?";

    public static final String delete_struc = "delete from t_fah_vla_struc_en where fid = ?";
    public static final String delete_model = "delete from t_fah_vla_model_rule where fid = ?";

    /**
     * Sets the same flastreleasestatus value '4' that checkStrucHasPublish looks for.
     */
    public static final String update_status_struc = "update t_fah_vla_struc set flastreleasestatus = '4' where fid = ?";

    public static final String update_status_model = "update t_fah_vla_model set flastreleasestatus = '4' where fid = ?";

    /**
     * Sorted by fseq so callers read entries in their display sequence; the model queries below
     * sort by fseqno the same way.
     */
    public static final String query_strucdata_tmp = "select fentryid,fid,fnumber,fname,fdescription,fseq,frefsrcfieldid,fdimcategory,ffieldsrctype,ffielddimtype,fdatatype,ffieldlength,fprecision,frefbaseprop,frefassitprop from t_fah_vla_struc_en_tmp where fid = ? order by fseq";

    public static final String query_vlamodeldata_tmp = "select fentryid,fid,fruletype,fseqno,frefsrcfieldid,ftransdirection,fbanlancename,fexpression,fexpressiondesc,frefcalcruleid from t_fah_vla_model_rule_tmp where fid = ? order by fseqno";

    public static final String query_vlamodeldata = "select fentryid,fid,fruletype,fseqno,frefsrcfieldid,ftransdirection,fbanlancename,fexpression,fexpressiondesc,frefcalcruleid from t_fah_vla_model_rule where fid = ? order by fseqno";

    public static final String query_strucdata = "select fentryid,fid,fnumber,fname,fdescription,fseq,frefsrcfieldid,fdimcategory,ffieldsrctype,ffielddimtype,fdatatype,ffieldlength,fprecision,frefbaseprop,frefassitprop from t_fah_vla_struc_en where fid = ? order by fseq";

    /**
     * The %s is filled with a bracketed placeholder list by updateVLAModelCKTable. Because the
     * WHERE clause tests b.factiveversion, structures with no joined model of version 1 or higher
     * give no row, despite the left join.
     */
    static final String Get_Active_VLA_TabNameAndId = "select b.fregcktable as tablenumber, a.fid as id from t_fah_vla_struc a left join t_fah_vla_model b\n" +
            "on a.fid = b.frefstructureid where b.factiveversion >= 1 and a.fid in %s";

    //用正式表数据覆盖结构临时表
    public static void writeStrucTmpTable(Long id){
        // Delete first so the copy on the next line does not duplicate rows already in the temp
        // table for this id.
        FahDB.execute(FAHCommonConstant.FI,delete_struc_tmp,new Object[]{id});
        FahDB.execute(FAHCommonConstant.FI,FULL_COVERAGE_STRUC_TMP,new Object[]{id});
        FahDB.execute(FAHCommonConstant.FI,update_status_struc,new Object[]{id});
    }

    /**
     * Same three steps as writeStrucTmpTable, applied to the model rule tables and the
     * t_fah_vla_model header.
     */
    public static void writeModelTmpTable(Long id){
        FahDB.execute(FAHCommonConstant.FI,delete_vlamodel_tmp,new Object[]{id});
        FahDB.execute(FAHCommonConstant.FI,FULL_COVERAGE_Model_TMP,new Object[]{id});
        FahDB.execute(FAHCommonConstant.FI,update_status_model,new Object[]{id});
    }

    /**
     * Picks the temp or the formal entry table by istmp; the returned DataSet is open and the
     * caller must close it, as updateVLAModelTable does with try-with-resources.
     */
    public static DataSet queryStrucDataFromId(Long id,Boolean istmp){
        DataSet dataset = null;
        if (istmp){
            dataset = FahDB.queryDataSet(FahVLAStrucDao.class.getName(), FAHCommonConstant.FI, query_strucdata_tmp, new Object[]{id});
        }else {
            dataset = FahDB.queryDataSet(FahVLAStrucDao.class.getName(), FAHCommonConstant.FI, query_strucdata, new Object[]{id});
        }
        return dataset;
    }

    public static DataSet queryVlaModelDataFromId(Long id,Boolean istmp){
        DataSet dataset = null;
        if (istmp){
            dataset = FahDB.queryDataSet(FahVLAStrucDao.class.getName(), FAHCommonConstant.FI, query_vlamodeldata_tmp, new Object[]{id});
        }else {
            dataset = FahDB.queryDataSet(FahVLAStrucDao.class.getName(), FAHCommonConstant.FI, query_vlamodeldata, new Object[]{id});
        }
        return dataset;
    }

    /***
     * 更新结构临时表
     */
    public static void insertStrucTmpTable(List<Object[]> params,Long strucId) {
        // An empty list or a zero id leaves the temp table untouched, so existing temp rows are
        // kept rather than cleared.
        if (params.isEmpty() || strucId == 0){
            return;
        }
        FahDB.execute(FAHCommonConstant.FI,delete_struc_tmp,new Object[]{strucId});
        FahDB.executeBatch(FAHCommonConstant.FI,insert_struc_tmp,params);

    }
    /***
     * 更新VLA模型临时表
     */
    public static void insertModelTmpTable(List<Object[]> params_add,Long modelId){
        // Unlike insertStrucTmpTable, the delete runs even when params_add is empty, so passing an
        // empty list clears the model's temp rules.
        FahDB.execute(FAHCommonConstant.FI, delete_vlamodel_tmp,new Object[]{modelId});

        if (!params_add.isEmpty()){
            FahDB.executeBatch(FAHCommonConstant.FI,insert_vlamodel_tmp,params_add);
        }
    }

    /**
     * 用临时表数据覆盖结构正式表
     */
    public static void writeFormalTable(List<Long> listIds) {
        if (listIds.isEmpty()){
            return;
        }
        // Wraps each id as a one-element parameter array, e.g. [5, 9] becomes [[5], [9]], so one
        // batch runs the fid = ? statement once per id.
        List<Object[]> params = listIds.stream().map(m -> {
            return new Object[]{m};
        }).collect(Collectors.toList());
        if (!params.isEmpty()) {
            // All deletes run before all copies; an id with no temp rows therefore ends up with no
            // formal entries.
            FahDB.executeBatch(FAHCommonConstant.FI, delete_struc, params);
            FahDB.executeBatch(FAHCommonConstant.FI, FULL_COVERAGE_STRUC, params);
        }
    }

    public static void writeModelFormalTable(List<Long> listIds) {
        if (listIds.isEmpty()){
            return;
        }
        List<Object[]> params = listIds.stream().map(m -> {
            return new Object[]{m};
        }).collect(Collectors.toList());
        if (!params.isEmpty()) {
            // Mirrors writeFormalTable for model rules: clear formal rows per id, then copy from
            // t_fah_vla_model_rule_tmp.
            FahDB.executeBatch(FAHCommonConstant.FI, delete_model, params);
            FahDB.executeBatch(FAHCommonConstant.FI, FULL_COVERAGE_Model, params);
        }
    }

    /**
     * Returns true only when none of the given ids has flastreleasestatus '4'; a single matching
     * row makes it false. isStruc chooses t_fah_vla_struc or t_fah_vla_model.
     */
    public static Boolean checkStrucHasPublish(List<Long> listIds,Boolean isStruc) {
        Boolean notPublish = true;
        // The ids are joined into the SQL text, e.g. [1, 2] gives "fid in (1,2)".
        String id_str = StringUtils.join(listIds.toArray(), ",");
        String sql = "select fid from t_fah_vla_struc where fid in (" + id_str + ") and flastreleasestatus = '4'";
        if (!isStruc){
             sql = "select fid from t_fah_vla_model where fid in (" + id_str + ") and flastreleasestatus = '4'";
        }
        DataSet queryDataSet = FahDB.queryDataSet(FahVLAStrucDao.class.getName(), FAHCommonConstant.FI, sql);
        try {
            Iterator<Row> iterator = queryDataSet.iterator();
            // Only whether a first row exists matters, so the rows themselves are never read.
            if (iterator.hasNext()) {
                notPublish = false;
            }
        } finally {
            if (queryDataSet != null) {
                queryDataSet.close();
            }
        }
        return notPublish;
    }

    /**
     * Each parameter pair is {modifierId, id}, matching the two placeholders of updateStrucStatus
     * and updateModelStatus in that order. Each call adds one to factiveversion for every id, so
     * calling it twice raises the version by two.
     */
    public static void changeStrucStatus(List<Long> listIds,Long modifierId,Boolean isStruc) {
        if (listIds.isEmpty()){
            return;
        }
        if (isStruc){
            List<Object[]> params = listIds.stream().map(m -> {
                return new Object[]{modifierId,m};
            }).collect(Collectors.toList());
            if (!params.isEmpty()){
                FahDB.executeBatch(FAHCommonConstant.FI,updateStrucStatus,params);
            }
        }else {
            List<Object[]> params = listIds.stream().map(m -> {
                return new Object[]{modifierId,m};
            }).collect(Collectors.toList());
            if (!params.isEmpty()){
                FahDB.executeBatch(FAHCommonConstant.FI,updateModelStatus,params);
            }
        }


    }
    /**
     * factiveversion is incremented rather than set, so its value counts releases;
     * firstCreateCKTable and updateVLAModelCKTable split models on it being 0 or at least 1.
     */
    public static final String updateModelStatus = "update t_fah_vla_model set fmodifierid = ?,fmodifytime = now(), factiveversion  = factiveversion +1,flastreleasestatus = '4' where fid = ?";
    public static final String updateStrucStatus = "update t_fah_vla_struc set fmodifierid = ?,fmodifytime = now(), factiveversion  = factiveversion +1,flastreleasestatus = '4' where fid = ?";

    /**
     * Returns the frefsrcfieldid of every entry of the formal structure in database order, with no
     * deduplication; an unknown id yields an empty list.
     */
    public static List<Long> queryStrucSrcDimIds(Long strucId){
        List<Long> result = new ArrayList<>();
        String sql = "select frefsrcfieldid from " + "t_fah_vla_struc_en" + " where fid =" + strucId;
        DataSet queryDataSet = FahDB.queryDataSet(FahVLAStrucDao.class.getName(), FAHCommonConstant.FI,sql);
        try {
            Iterator<Row> iterator = queryDataSet.iterator();
            while (iterator.hasNext()) {
                Row row = iterator.next();
                result.add(row.getLong("frefsrcfieldid"));
            }
        } finally {
            if (queryDataSet != null) {
                queryDataSet.close();
            }
        }
        return result;
    }

    /**
     * Returns 0 when the structure row is not found, which is the same as the value of a structure
     * that has not yet been released.
     */
    public static int queryStrucVersion(Long strucId){
        int result = 0;
        String sql = "select factiveversion from " + "t_fah_vla_struc" + " where fid =" + strucId;
        DataSet queryDataSet = FahDB.queryDataSet(FahVLAStrucDao.class.getName(), FAHCommonConstant.FI,sql);
        try {
            Iterator<Row> iterator = queryDataSet.iterator();
            if (iterator.hasNext()) {
                Row row = iterator.next();
                result = row.getInteger("factiveversion");
            }
        } finally {
            if (queryDataSet != null) {
                queryDataSet.close();
            }
        }
        return result;
    }

    /**
     * 更新已有 VLA模型 的数据同步及汇总脚本
     */
    public static void updateVLAModelDDL(List<Long> ids) {
        if (ids == null || ids.isEmpty()) return;

        // The returned array splits the ids into groups; group index 0 is treated as supporting
        // the empty-data filter and every other group as not supporting it.
        List<Long>[] idGrp = FahVLAConfigDaoImpl.getInstance().check_VLAModel_SupportEmptyDataFilter(ids);
        if (idGrp == null) return;

        for (int i = 0; i < idGrp.length; i++) {
            if (!idGrp[i].isEmpty()) {
                // For example, with groups [[3], [7, 8]], model 3 is regenerated with true and
                // models 7 and 8 with false.
                boolean isSupportEmptyDataFilter = (i == 0);
                idGrp[i].forEach(id -> {
                    // Both the sync scripts and the sum scripts are rebuilt for each model, sync
                    // first.
                    FahVLAModelConfigService.getInstance().updateVLAModelDataSyncScripts(id, isSupportEmptyDataFilter);
                    FahVLAModelConfigService.getInstance().updateVLAModelDataSumScripts(id);
                });
            }
        }
    }

    /**
     * 查询尚未生效的VLA模型，并创建物理表
     */
    public static void firstCreateCKTable(List<Long> ids) {
        // 查询 VLA模型 表名清单
        SqlBuilder sbd = new SqlBuilder();
        Map<String, Long> needCreateTableInfos = new HashMap<>(ids.size());
        Set<Long> needCreateTableIds = new HashSet<>(ids.size());
        // Only models still at factiveversion '0' are selected, so ids of models already released
        // are silently skipped.
        sbd.append("select frefstructureid,fregcktable,fid from t_fah_vla_model where factiveversion = '0' and ");
        sbd.appendIn("fid", ids.toArray());
        DataSet queryDataSet = FahDB.queryDataSet(FahVLAStrucDao.class.getName(), FAHCommonConstant.FI, sbd);
        try {
            Iterator<Row> iterator = queryDataSet.iterator();
            while (iterator.hasNext()) {
                Row row = iterator.next();
                needCreateTableInfos.put(row.getString("fregcktable"), row.getLong("frefstructureid"));
                needCreateTableIds.add(row.getLong("fid"));
            }
        } finally {
            if (queryDataSet != null) {
                queryDataSet.close();
            }
        }
        // Nothing to create when no model in the list is still at version 0.
        if (needCreateTableInfos.isEmpty()) return;
        needCreateTableIds.forEach(id -> {
            // Tables are created per model fid, not per table name, so two models sharing a table
            // name each get a create call.
            FahVLAModelConfigService.getInstance().createVLAModelTable(id, Boolean.TRUE);
        });
    }

    /**
     * Returns the number of distinct physical table names processed; a table name shared by
     * several rows is processed once, with the structure id read last.
     */
    public static int updateVLAModelCKTable(Collection<Long> vlaStructureIds) throws IOException {
        if (vlaStructureIds == null || vlaStructureIds.isEmpty()){
            return 0;
        }
        // 查询 模型 表名清单
        Map<String, Long> needUpdateTableInfos = new HashMap<>(vlaStructureIds.size());
        String sql = String.format(Get_Active_VLA_TabNameAndId,
                FahQFilterBuilder.buildSQLParamHolder(vlaStructureIds.size()));
        // Each result row maps column 0 (the table name) to column 1 (the structure id), in the
        // column order of Get_Active_VLA_TabNameAndId.
        FahBaseDaoImpl.getTableRowValues(FAHCommonConstant.FAH, sql, vlaStructureIds.toArray(),
                (index, row) -> needUpdateTableInfos.put(row.getString(0), row.getLong(1)));
        for (Map.Entry<String, Long> en : needUpdateTableInfos.entrySet()) {
            // An IOException from one table stops the loop, so later tables are not updated.
            updateVLAModelTable(en.getKey(), en.getValue());
        }
        return needUpdateTableInfos.size();
    }

    private static void updateVLAModelTable(String vlaTableName, Long strucId) throws IOException {
        // Loads the structure's sync configuration, which supplies the output database scheme and
        // the VLA scheme used below.
        FahVLAStructureSyncConfig config = FahVLAConfigDaoImpl.getInstance().loadVLAStructureConfig_only(strucId, Boolean.FALSE, Boolean.FALSE);
        if (config == null) {
            throw new IllegalArgumentException(String.format("VLA Structure (%d) not found!", strucId));
        }
        Long vlaOutputDBId = config.getVlaOutputDBSchemeId();
        Long vlaSchemeId = config.getSchemeId();
        // The output database scheme decides the route, the DDL helper and the database type; the
        // VLA scheme decides how data types map to column types.
        DatabaseDDLHelperFactory.DatabaseHelperPackage databasePackage = DatabaseDDLHelperFactory.getDatabaseHelperPackage(vlaOutputDBId);
        DBRoute dbRoute = databasePackage.dbRoute;
        AbstractDimVlaDataQueryDaoService daoService = FahDimVlaDataQueryDaoServiceFactory.getDaoService(vlaSchemeId);
        DDLTableInfo vlaModelTableMeta = databasePackage.getTableMetaInfo(dbRoute, vlaTableName, true);
        // When no table metadata comes back, no DDL is run for this table and no index is created.
        if (vlaModelTableMeta == null) return;
        // Existing column names are lowercased with Locale.ROOT so matching is case-insensitive
        // and not affected by the default locale.
        Set<String> fieldNumberCol = vlaModelTableMeta.getFields().stream().map(f -> f.getNumber().toLowerCase(Locale.ROOT)).collect(Collectors.toSet());
        String fieldNumber;
        try (DataSet dataSet = queryStrucDataFromId(strucId, false)) {
            // 结构中存在而物理表中缺少的字段，补充到表定义中
            for (Row data : dataSet) {
                // fieldNumber is assigned inside the condition: first the raw fnumber, then its
                // lowercase form, which is the name added. E.g. "Amount" is compared and added as
                // "amount"; blank numbers are skipped.
                if (!StringUtils.isBlank(fieldNumber = data.getString("fnumber"))
                        && !fieldNumberCol.contains(fieldNumber = fieldNumber.toLowerCase(Locale.ROOT))){
                    DataValueTypeEnum fdatatype = DataValueTypeEnum.getEnum(data.getString("fdatatype"));
                    vlaModelTableMeta.addTableField(fieldNumber, fdatatype, daoService.getDatabaseDataTypeEnum(fdatatype), Boolean.FALSE, data.getString("fname"));
                }
            }
        }
        boolean isTablePrintLog = Boolean.FALSE;
        // The filter field -> true passes every field of the metadata, including those just added,
        // to createOrUpdateTable.
        DatabaseDDLExecuteResult ddlExecuteResult = databasePackage.dbHelper.createOrUpdateTable(dbRoute, vlaModelTableMeta, field -> true, null, isTablePrintLog);
        // Indexes are built only for a newly created table; when an existing table is altered, its
        // indexes are left as they are.
        if (ddlExecuteResult.isNewCreateTable) {
            updateVLAModelIndex(dbRoute, vlaTableName, databasePackage.databaseType);
        }
    }

    /**
     * 更新VLA模型对应的物理表索引
     *
     * @param dbRoute   VLA输出方案数据连接
     * @param vlaTableName VLA模型表名
     * @param databaseType VLA输出方案数据连接对应的数据库类型
     */
    protected static void updateVLAModelIndex(DBRoute dbRoute, String vlaTableName, @NotNull DatabaseTypeEnum databaseType) throws IOException {
        String templateKey_Create_Index = "Fah_VLA_INDEX_TEMPLATE";
        Map<String, String> replaceTemplateKeyValue = new HashMap<>(1);
        // Strips a leading "t_" in any case before the name goes into the template, e.g.
        // "T_VLA_ABC" becomes "VLA_ABC"; other names pass through unchanged.
        if (vlaTableName.toLowerCase(Locale.ROOT).startsWith("t_")) {
            vlaTableName = vlaTableName.substring(2);
        }
        replaceTemplateKeyValue.put("table_name", vlaTableName);

        // Runs the index script stored under Fah_VLA_INDEX_TEMPLATE for this database type, with
        // table_name replaced by the stripped name.
        FahSQLStatementExecutor.getInstance().execute_template_sql_From_Resource(dbRoute, databaseType
                , templateKey_Create_Index
                , replaceTemplateKeyValue);
    }
}
