/*
 * Builds in-memory entity metadata and filter-column descriptions from the field rows of a data
 * structure, which are read through FahVLAStrucDao.queryStrucDataFromId. Each row's fdatatype
 * chooses a platform property type. The publish methods run a fixed sequence of DAO steps for
 * structures or models inside a transaction of their own, and any exception rolls the whole batch
 * back. The two check methods query the database: one asks whether calculation rule ids are
 * referenced in either rule table, the other whether a model's registered table holds any rows.
 */
package kd.fi.vla.fah;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.FahDB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterUtil;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.ExceptionUtils;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.exception.FahServiceException;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.vla.fah.dao.service.AbstractDimVlaDataQueryDaoService;
import kd.fi.vla.fah.dao.service.FahDimVlaDataQueryDaoServiceFactory;
import kd.fi.vla.fah.dao.vla.FahVLAStrucDao;
import kd.fi.vla.fah.services.vla.FahVLAModelConfigService;

/**
 * 数据模型数据结构视图工具类
 *
 */
public class FahVlaStrucUtils {

    /**
     * Shared by both publish methods, which log a failure here before rethrowing it.
     */
    private static final Log logger = LogFactory.getLog(FahVlaStrucUtils.class);


    /**
     * 动态生成过滤字段属性列表
     *
     * @deprecated 此方法废弃
     */
    @Deprecated
    public static List<Map<String, Object>> manualCreateFilterFieldProp(Long strucId) {

        // Each map describes one filter column, and the list holds them in the order the DAO
        // returns rows.
        List<Map<String, Object>> filterColumns = new ArrayList<Map<String, Object>>(512);

        // One instance of each property kind is made once and reused for every row, because only
        // its filter control type, compare group and compare types are read.
        DateProp dateProp = new DateProp();
        FieldProp fieldProp = new FieldProp();
        BooleanProp booleanProp = new BooleanProp();
        BasedataProp basedataProp = new BasedataProp();

        try (DataSet dataSet = FahVLAStrucDao.queryStrucDataFromId(strucId, false);) {

            for (Iterator<Row> iterator = dataSet.iterator(); iterator.hasNext(); ) {
                Row data = iterator.next();

                // Every row gets these common keys first, with fieldType fixed at -9 for all rows.
                Map<String, Object> fieldColumn = new HashMap<String, Object>(16);
                fieldColumn.put("entryEntity", "fah_vla_model");
                fieldColumn.put("fieldName", data.getString("fnumber"));
                fieldColumn.put("fieldCaption", data.getString("fname"));
                fieldColumn.put("fieldType", -9);

                // Numeric types set this flag, so the row is skipped after the switch instead of
                // being added.
                Boolean isNotBuildField = false;
                DataValueTypeEnum dataType = DataValueTypeEnum.getEnum(data.getString("fdatatype"));

                // Date, Bool, BaseProp, AssistProp and String rows take their filter settings from
                // the matching reused prop. AssistProp borrows the base data settings with an
                // empty entityId, and String uses the plain field settings with entityId
                // bos_multitext. Amount and any other unlisted type reach default and are still
                // added, carrying only the common keys.
                switch (dataType) {
                    case Date:
                        fieldColumn.put("type", dateProp.getFilterControlType());
                        fieldColumn.put("compareGroupID", dateProp.getCompareGroupID());
                        fieldColumn.put("compareTypes", FilterUtil.getCompareTypeDtos(dateProp.getCompareTypes()));
                        break;
                    case Int:
                    case Decimal:
                        // 数值字段不生成过滤列
                        isNotBuildField = true;
                        break;
                    case Bool:
                        fieldColumn.put("type", booleanProp.getFilterControlType());
                        fieldColumn.put("compareGroupID", booleanProp.getCompareGroupID());
                        fieldColumn.put("compareTypes", FilterUtil.getCompareTypeDtos(booleanProp.getCompareTypes()));
                        break;
                    case BaseProp:
                        fieldColumn.put("entityId", data.getString("frefbaseprop"));
                        fieldColumn.put("type", basedataProp.getFilterControlType());
                        fieldColumn.put("compareGroupID", basedataProp.getCompareGroupID());
                        fieldColumn.put("compareTypes", FilterUtil.getCompareTypeDtos(basedataProp.getCompareTypes()));
                        break;
                    case AssistProp:
                        fieldColumn.put("entityId", "");
                        fieldColumn.put("type", basedataProp.getFilterControlType());
                        fieldColumn.put("compareGroupID", basedataProp.getCompareGroupID());
                        fieldColumn.put("compareTypes", FilterUtil.getCompareTypeDtos(basedataProp.getCompareTypes()));
                        break;
                    case String:
                        fieldColumn.put("entityId", "bos_multitext");
                        fieldColumn.put("type", fieldProp.getFilterControlType());
                        fieldColumn.put("compareGroupID", fieldProp.getCompareGroupID());
                        fieldColumn.put("compareTypes", FilterUtil.getCompareTypeDtos(fieldProp.getCompareTypes()));
                        break;
                    default:
                        break;
                }

                if (isNotBuildField) {
                    continue;
                }

                //加入到返回值
                filterColumns.add(fieldColumn);
            }
        }
        return filterColumns;
    }

    /**
     * 为数据结构产生元数据实体
     *
     * @param strucId 数据结构ID
     * @param uuidKey 实体名称后缀
     */
    public static MainEntityType generateMainEntityTypeForStruc(Long strucId, String uuidKey) {

        // A null or zero id yields null instead of an entity, so callers must handle a null
        // result.
        if (strucId == null || strucId == 0L) {
            return null;
        }

        MainEntityType entityType = new MainEntityType();
        // uuidKey is appended to the name so that separate calls can produce distinct entity
        // names; for example, uuidKey "abc" gives "fah_vla_filterabc".
        entityType.setName("fah_vla_filter" + uuidKey);
        entityType.setAppId("ai");
        entityType.setDisplayName(new LocaleString(ResManager.loadKDString("自动生成数据结构模型", "FahVlaStrucUtils_0", "fi-ai-business", new Object[0])));
        // The entity is marked as not backed by a table, and registerStrucProperty marks every
        // field it adds the same way.
        entityType.setDbIgnore(true);

        // The id primary key maps to the column alias fid and is added before any structure field.
        PKFieldProp idProp = new LongProp();
        idProp.setAlias("fid");
        idProp.setName("id");
        entityType.addProperty(idProp);

        //注册属性
        registerStrucProperty(entityType, strucId);


        //数据库模型对象操作不执行
        spInitMetaEntityBaseInfo(entityType);
        return entityType;
    }

    /**
     * Adds one property to the entity for each structure row, in the order the DAO returns the
     * rows.
     */
    private static void registerStrucProperty(MainEntityType entityType, Long strucId) {
        try (DataSet dataSet = FahVLAStrucDao.queryStrucDataFromId(strucId, false);) {

            for (Iterator<Row> iterator = dataSet.iterator(); iterator.hasNext(); ) {

                Row data = iterator.next();

                String number = data.getString("fnumber");

                String ffieldsrctype = data.getString("ffieldsrctype");
                // Rows whose ffieldsrctype is "2" are skipped, so they get no property on the
                // entity.
                if ("2".equalsIgnoreCase(ffieldsrctype)) {
                    continue;
                }

                // createFieldProp returns null for types it does not map, and the null check below
                // then drops those rows.
                DynamicProperty prop = createFieldProp(DataValueTypeEnum.getEnum(data.getString("fdatatype")), data.getString("frefbaseprop"), data.getString("frefassitprop"), number);

                if (null != prop) {

                    // Base data props get the alias "f" + number + "id", while all others get "f"
                    // + number. For example, number "org" becomes "forgid" as base data, and
                    // number "amt" becomes "famt" as a decimal.
                    if (prop instanceof BasedataProp) {
                        prop.setAlias("f" + number + "id");
                    } else {
                        prop.setAlias("f" + number);
                    }

                    // This name replaces any name that createFieldProp set, including the assistId
                    // that assistant props receive there.
                    prop.setName(number);
                    prop.setDisplayName(new LocaleString(data.getString("fname")));
                    prop.setDbIgnore(true);
                    entityType.addProperty(prop);

                    // The reference id prop of a base data field is registered too, under the name
                    // + "_Id"; for example, "org" adds "org_Id". The entity then carries both the
                    // object and its id.
                    if (prop instanceof BasedataProp) {
                        DynamicProperty refIdProp = (DynamicProperty) ((BasedataProp) prop).getRefIdProp();
                        refIdProp.setName(prop.getName() + "_Id");
                        entityType.addProperty(refIdProp);
                    }
                }
            }
        }
    }

    /**
     * Returns a new prop for the value type: Int maps to LongProp, Decimal and Amount to
     * DecimalProp, String to TextProp, and any unlisted type to null.
     */
    private static DynamicProperty createFieldProp(DataValueTypeEnum dataType, String baseDataNumber, String assistId, String fieldAlisas) {
        DynamicProperty result = null;

        switch (dataType) {
            case Date:
                result = new DateProp();
                break;
            case Int:
                result = new LongProp();
                break;
            case Decimal:
            case Amount:
                result = new DecimalProp();
                break;
            case Bool:
                result = new BooleanProp();
                break;
            case BaseProp:
                BasedataProp baseProp = new BasedataProp();
                // The case-insensitive numbers bd_measureunits and bd_currency get UnitProp and
                // CurrencyProp, and every other number keeps a plain BasedataProp.
                if ("bd_measureunits".equalsIgnoreCase(baseDataNumber)) {
                    baseProp = new UnitProp();
                } else if ("bd_currency".equalsIgnoreCase(baseDataNumber)) {
                    baseProp = new CurrencyProp();
                }
                // The referenced entity's metadata is looked up by its number and cast to
                // MainEntityType, and its primary key type then picks the id prop type.
                final MainEntityType entityType = (MainEntityType) EntityMetadataCache.getDataEntityType(baseDataNumber);
                baseProp.setComplexType(entityType);
                baseProp.setBaseEntityId(baseDataNumber);

                PKFieldProp idProp = null;
                // A Long primary key gives a LongProp id, and any other key type gives a
                // VarcharProp, so the id prop matches the referenced key.
                if (entityType.getPrimaryKey() instanceof LongProp) {
                    idProp = new LongProp();
                } else {
                    idProp = new VarcharProp();
                }
                idProp.setDbIgnore(true);

                baseProp.setRefIdProp(idProp);
                // The display prop is set to the field number passed in by the caller.
                baseProp.setDisplayProp(fieldAlisas);
                result = baseProp;
                break;
            case AssistProp:
                final AssistantProp assistantProp = new AssistantProp();
                // Assistant fields always reference bos_assistantdata_detail, and assistId serves
                // as the type id, the parent id and the initial name.
                final MainEntityType assistEntityType = (MainEntityType) EntityMetadataCache.getDataEntityType("bos_assistantdata_detail");
                assistantProp.setComplexType(assistEntityType);
                assistantProp.setBaseEntityId("bos_assistantdata_detail");
                assistantProp.setAsstTypeId(assistId);
                assistantProp.setName(assistId);

                PKFieldProp assistIdProp = null;
                if (assistEntityType.getPrimaryKey() instanceof LongProp) {
                    assistIdProp = new LongProp();
                } else {
                    assistIdProp = new VarcharProp();
                }
                assistIdProp.setDbIgnore(true);
                assistantProp.setRefIdProp(assistIdProp);
                assistantProp.setDisplayProp(fieldAlisas);
                assistantProp.setAsstParentId(assistId);
                assistantProp.setAsstTypeId(assistId);
                result = assistantProp;
                break;
            case String:
                result = new TextProp();
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 初始化元数据实体信息（当前为空实现）
     *
     */
    private static void spInitMetaEntityBaseInfo(MainEntityType entityType) {
    }

    /**
     * 修改数据结构状态为发布
     */
    public static void publishStructure(List<Long> strucIds, boolean isBillOperation) {

        // An empty list returns without opening a transaction.
        if (strucIds.isEmpty()) {
            return;
        }

        // TX.requiresNew runs these steps in a transaction of their own. Closing the handle ends
        // it, and after markRollback the close rolls it back.
        try (TXHandle txHandle = TX.requiresNew()) {

            try {

                // Only bill operations write the formal table first. The status change, table
                // update and DDL rebuild then run for every id, in this order.
                if (isBillOperation) {
                    FahVLAStrucDao.writeFormalTable(strucIds);
                }

                // The current user id comes from the request context. The same DAO call in
                // publishVlaModel passes false in place of true.
                FahVLAStrucDao.changeStrucStatus(strucIds, Long.valueOf(RequestContext.get().getUserId()), true);

                FahVLAStrucDao.updateVLAModelCKTable(strucIds);

                // The DDL template is rebuilt once per id, and a failure on any one id rolls back
                // the whole batch.
                strucIds.forEach(id -> { FahVLAModelConfigService.getInstance().rebuildVLACreateTableDDLTemplate(id, true, false);});

            } catch (Exception ex) {
                txHandle.markRollback();
                logger.error(ex.getMessage(), ex);
                // The cause is wrapped with the id list in the message, for example "Ids=[1, 2]".
                throw new FahServiceException(String.format("Error on Publish VLA Structure: Ids=%s", strucIds), ex);
            }
        }
    }

    /**
     * 修改数据建模状态为发布后，要重新生成建表语句
     */
    public static void publishVlaModel(List<Long> vlaIds, boolean isBillOperation) {

        // An empty list returns before any transaction opens.
        if (vlaIds.isEmpty()) {
            return;
        }

        try (TXHandle txHandle = TX.requiresNew()) {

            try {

                if (isBillOperation) {
                    FahVLAStrucDao.writeModelFormalTable(vlaIds);
                }

                // For models, the table is created before the status change and the DDL update.
                FahVLAStrucDao.firstCreateCKTable(vlaIds);

                FahVLAStrucDao.changeStrucStatus(vlaIds, Long.valueOf(RequestContext.get().getUserId()), false);

                FahVLAStrucDao.updateVLAModelDDL(vlaIds);

            } catch (Exception ex) {
                txHandle.markRollback();
                logger.error(ExceptionUtils.getExceptionStackTraceMessage(ex));
                // Unlike publishStructure, this rethrows the original exception unwrapped, after
                // logging its full stack trace.
                throw ex;
            }
        }
    }


    /**
     * 判断是否有该计算规则id存在
     */
    public static Boolean checkHasCalRuleId(List<Long> ruleIds) {

        // An empty list returns false without running any query.
        if (ruleIds.isEmpty()) return false;

        // The ids are joined with commas into the IN list; for example, [3, 7] gives "in (3,7)".
        String join = StringUtils.join(ruleIds.toArray(), ",");

        String sql = "select " +
                "exists(select 1 from t_fah_vla_model_rule where frefcalcruleid in (" + join + "))";

        // The same existence check runs against the _tmp rule table.
        String sql_tmp = "select " +
                "exists(select 1 from t_fah_vla_model_rule_tmp where frefcalcruleid in (" + join + "))";
        // Each query returns the first column of its first row as a boolean, or false when there
        // is no row. Both queries always run, and the result is true if either one is true.
        Boolean result = DB.query(FAHCommonConstant.FI, sql, r -> {
            if (r.next()) {
                return r.getBoolean(1);
            }
            return false;
        });
        Boolean result_tmp = DB.query(FAHCommonConstant.FI, sql_tmp, r -> {
            if (r.next()) {
                return r.getBoolean(1);
            }
            return false;
        });
        return result || result_tmp;
    }

    /**
     * 判断是否有生成数据
     */
    public static Boolean checkHasModelDataId(Long modelId) {
        // A null or zero id returns false without querying.
        if (modelId == null || modelId == 0) return false;

        String tableName = null;
        Long schemeId = null;
        // Reads the model's registered table name and its scheme id.
        String sql = "select fregcktable,fschemeid from t_fah_vla_model where fid = " + modelId;
        try (DataSet queryDataSet = FahDB.queryDataSet(FahVlaStrucUtils.class.getName(), FAHCommonConstant.FI, sql);) {
            // If several rows come back, the last one wins. If none come back, both values stay
            // null and the method returns false.
            for (Iterator<Row> iterator = queryDataSet.iterator(); iterator.hasNext(); ) {
                Row row = iterator.next();
                tableName = row.getString("fregcktable");
                schemeId = row.getLong("fschemeid");
            }
        }

        if (tableName == null || schemeId == null) return false;

        // The DAO service is chosen by scheme id, and it is the service that checks for and counts
        // the registered table.
        AbstractDimVlaDataQueryDaoService daoService = FahDimVlaDataQueryDaoServiceFactory.getDaoService(schemeId);

        // A missing table returns false before any count is attempted.
        if (!daoService.existTable(tableName)) return false;

        sql = "select count(1) as cnt from " + tableName;

        boolean result = false;
        try (DataSet dataSet = daoService.queryDataSet("kd.fi.vla.fah.FahVlaStrucUtils2", sql);) {

            for (Iterator<Row> iterator = dataSet.iterator(); iterator.hasNext(); ) {
                Row row = iterator.next();
                // The result becomes true once the row count is greater than zero.
                if (row.getInteger("cnt") > 0) {
                    result = true;
                }
            }

        }
        return result;
    }
}
