/*
 * Reads VLA model, structure, scheme and rule configuration from FAH tables and turns the rows
 * into DDL field descriptors, rule objects and sync-config objects for the rest of the VLA code.
 * The loaders build on each other. loadVLAModelConfigs collects structure ids and hands them to
 * loadVLAStructureConfigs_only, which can in turn call
 * loadVLAStructureFieldConfig_By_VLAStructureId. _loadVLAStructureConfig runs a second query to
 * flag structures that have convert-value fields. loadVLAModel_Rules reads fetch and calc rules
 * through one union query and compiles calc scripts only after all rows are read. All working data
 * lives in locals, so calls share no mutable state.
 */
package kd.fi.vla.fah.dao.vla;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.script.ScriptException;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.FahDB;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.botp.CRCondition;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.bd.util.filter.QFilterBuilder;
import kd.fi.v2.fah.autogen.dtos.clickhouse.FahCkRegDimDTOs;
import kd.fi.v2.fah.autogen.dtos.vla.FahVLAModelDTOs;
import kd.fi.v2.fah.autogen.dtos.vla.FahVLASchemeDTOs;
import kd.fi.v2.fah.autogen.dtos.vla.FahVLAStrucEnDTOs;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.dao.sys.FahBaseDaoImpl;
import kd.fi.v2.fah.drivers.clickhouse.ClickhouseDataTypeEnum;
import kd.fi.v2.fah.drivers.common.DatabaseDDLHelperFactory;
import kd.fi.v2.fah.drivers.common.FahDatabaseCacheInfo;
import kd.fi.v2.fah.drivers.common.FahDatabaseInfoDao;
import kd.fi.v2.fah.drivers.common.IDatabaseDataTypeEnum;
import kd.fi.v2.fah.drivers.connection.DatabaseTypeEnum;
import kd.fi.v2.fah.drivers.ksql.KSqlDataTypeEnum;
import kd.fi.v2.fah.exception.FahServiceException;
import kd.fi.v2.fah.scripts.engine.mini.ast.models.FahMiniScriptCompiledASTTree;
import kd.fi.v2.fah.scripts.helper.FahScriptHelper;
import kd.fi.v2.fah.sqlbuilder.dtoquery.DTOQueryFilterBuilder;
import kd.fi.v2.fah.tools.models.table.DDLTableFieldInfo;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.vla.fah.constant.FahVLACommonConstant;
import kd.fi.vla.fah.constant.enums.cdc.DimCategoryEnum;
import kd.fi.vla.fah.constant.enums.vla.ExternalTableTypeEnum;
import kd.fi.vla.fah.constant.enums.vla.VLABasePropValueStoreModeEnum;
import kd.fi.vla.fah.constant.enums.vla.VLACKQueryFieldGrpEnum;
import kd.fi.vla.fah.constant.enums.vla.VLADataRuleTypeEnum;
import kd.fi.vla.fah.constant.enums.vla.VLAFieldDimTypeEnum;
import kd.fi.vla.fah.constant.enums.vla.VLAFieldSourceTypeEnum;
import kd.fi.vla.fah.constant.enums.vla.VLATransDirectionEnum;
import kd.fi.vla.fah.dto.FahCkRegDimModel;
import kd.fi.vla.fah.models.vla.FahVLAModelSyncConfig;
import kd.fi.vla.fah.models.vla.rules.BaseVLADataRule;
import kd.fi.vla.fah.models.vla.rules.FahVLADataRules;
import kd.fi.vla.fah.models.vla.rules.VLADataCalcRule;
import kd.fi.vla.fah.models.vla.rules.VLADataSyncRule;
import kd.fi.vla.fah.models.vla.structures.FahVLASchemeInfo;
import kd.fi.vla.fah.models.vla.structures.FahVLAStructureFieldConfig;
import kd.fi.vla.fah.models.vla.structures.FahVLAStructureSyncConfig;
import kd.fi.vla.fah.services.regdim.VLAFilterSegmentConvertor;

/**
 * Inherits updateTableFieldValue, which the update_ methods call unqualified; the other base
 * helpers are called statically through FahBaseDaoImpl.
 */
public class FahVLAConfigDaoImpl extends FahBaseDaoImpl {

    private static final Log logger = LogFactory.getLog(FahVLAConfigDaoImpl.class);

    /**
     * Created eagerly when the class loads. Every method keeps its working data in locals, so this
     * one instance carries no per-call state.
     */
    private static final FahVLAConfigDaoImpl instance = new FahVLAConfigDaoImpl();

    /**
     * Unions the rows of one scheme (bound to the single ? parameter) with the shared rows stored
     * under scheme -1. Ordering by fschemeId first puts the -1 rows ahead of those of any positive
     * scheme id; fdimcategory and fregseq then keep registration order.
     */
    static final String query_all_ck_regdim_fields = "select fdimcategory, fsrcdimid , fsrcdimnumber, fsrcdimname, " +
            "fsrcdimalias, fdimdatatype, frefbaseprop, frefassitprop, ffieldlength from (\n" +
            "  select * from t_fah_ck_reg_dim tfcrd where fschemeId = ?\n" +
            "  union all \n" +
            "  select * from t_fah_ck_reg_dim tfcrd where fschemeId = -1\n" +
            ")res order by fschemeId, fdimcategory, fregseq";

    /**
     * Always returns the same eagerly built instance and never creates another.
     */
    public static FahVLAConfigDaoImpl getInstance() {
        return FahVLAConfigDaoImpl.instance;
    }

    /**
     * 更新VLA模型主表字段值
     * @param vlaModelId
     * @param fieldName
     * @param value
     * @return
     */
    public boolean update_VLAModel_FieldValue(long vlaModelId, String fieldName, Object value) {
        // Writes one column of the t_fah_vla_model row whose key is vlaModelId; the boolean comes
        // straight from the inherited helper.
        return updateTableFieldValue(vlaModelId, "t_fah_vla_model", fieldName, value);
    }

    /**
     * 更新结构表字段值
     * @param vlaStructureId
     * @param fieldName
     * @param value
     * @return
     */
    public boolean update_VLAStructure_FieldValue(long vlaStructureId, String fieldName, Object value) {
        // Same as the model update, but aimed at the t_fah_vla_struc row keyed by vlaStructureId.
        return updateTableFieldValue(vlaStructureId, "t_fah_vla_struc", fieldName, value);
    }

    /**
     * The helper's cast to T is unchecked. If it returns something other than valueType, the
     * ClassCastException only appears where the caller assigns the result.
     */
    public <T> T getVLAModelFieldValue(long vlaModelId, String fieldName, Class<T> valueType) {
        return FahBaseDaoImpl.getTableSingleRowValue(valueType, "t_fah_vla_model", fieldName, vlaModelId);
    }

    /**
     * Reads one column of the structure row keyed by vlaStructureId, through the same unchecked
     * helper as the model variant.
     */
    public <T> T getVLAStructure_FieldValue(long vlaStructureId, String fieldName, Class<T> valueType) {
        return FahBaseDaoImpl.getTableSingleRowValue(valueType, "t_fah_vla_struc", fieldName, vlaStructureId);
    }

    /**
     * 返回VLA模型最后同步的CDC ID
     * @param vlaModelIds
     * @return Map, Key=VLA模型ID, Value=最后同步的CDC ID
     */
    public Map<Long, Long> getVLAModel_LastSyncCDCIds(Collection<Long> vlaModelIds) {
        // Returning early keeps the query from being built with an empty "in ()" list that has no
        // placeholders; the caller gets an immutable empty map.
        if (vlaModelIds == null || vlaModelIds.isEmpty())
            return Collections.emptyMap();
        // The placeholder count equals the collection size, and toArray binds the ids to the
        // placeholders in iteration order.
        String sql = "select fid, fLastSyncCDCId from t_fah_VLA_Model"
                + " where fid in " + QFilterBuilder.buildSQLParamHolder(vlaModelIds.size());
        // Ids with no row in the table are simply absent from the map; duplicate input ids produce
        // one entry.
        Map<Long, Long> result = new HashMap<>(16);
        // Try-with-resources closes the DataSet even when reading a row throws.
        try (DataSet dataSet = DB.queryDataSet("getVLAModel_LastSyncCDCIds", FAHCommonConstant.FAH, sql, vlaModelIds.toArray())) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                result.put(row.getLong("fid"), row.getLong("fLastSyncCDCId"));
            }
        }
        return result;
    }

    /**
     * Load VLA结构定义字段信息
     * @param vlaStructureId VLA结构定义表ID
     * @param tabDBType DB存储类型
     * @return Map, key=PairTuple(字段来源类型fieldSrcType, 字段维度类型fieldDimType), value=Map(key=字段名,value=字段基础配置信息)
     */
    public Map<PairTuple<String, String>, Map<String, DDLTableFieldInfo>> loadVLAStructureAllFields(long vlaStructureId, DatabaseTypeEnum tabDBType) {
        // Loads every entry row of the one structure; passing a single id to "in" restricts the
        // buffer to that structure.
        FahVLAStrucEnDTOs strucDTOs = new FahVLAStrucEnDTOs();
        DTOQueryFilterBuilder filter = strucDTOs.buildSelectFromSql(Boolean.TRUE);
        filter.where("fid", "in", vlaStructureId);
        // A structure with no entry rows gives an immutable empty map, not the pre-seeded empty
        // groups.
        if (FahBaseDaoImpl.loadDTODataBySqlBuilder(strucDTOs, filter) <= 0) {
            return Collections.emptyMap();
        }
        // Pre-seeding the default group keys in VLA_Model_Default_Field_Grp_Orders makes those
        // groups come first and exist even with no fields. A group outside that list is appended
        // in first-seen order by computeIfAbsent below, provided PairTuple compares by value.
        Map<PairTuple<String, String>, Map<String, DDLTableFieldInfo>> result = new LinkedHashMap<>(FahVLACommonConstant.VLA_Model_Default_Field_Grp_Orders.length);
        for (PairTuple<String, String> grp : FahVLACommonConstant.VLA_Model_Default_Field_Grp_Orders) {
            result.put(grp, new LinkedHashMap<>(2));
        }
        // Picks the DB-specific type mapper for the target storage type, so the same generic
        // DataValueTypeEnum becomes a KSql or ClickHouse column type.
        IDatabaseDataTypeEnum dataValueConvertor = DatabaseDDLHelperFactory.getColumnDataTypeEnum(tabDBType);
        // The view walks the rows of the loaded buffer; moveToNextParamRow returns a negative
        // value once the rows run out.
        FahVLAStrucEnDTOs viewDto = strucDTOs.createViewDTO();
        String number, desc;
        IDatabaseDataTypeEnum dataValueType;
        VLABasePropValueStoreModeEnum fieldValueStoreType;
        String fieldLengthStr;
        String fieldSrcType, fieldDimType;
        DDLTableFieldInfo fieldInfo;
        while (viewDto.moveToNextParamRow() >= 0) {
            // Rows without a field number are skipped silently, because a column cannot be named
            // without one.
            if (StringUtils.isBlank((number = viewDto.getNumber())))
                continue;
            dataValueType = dataValueConvertor.convertFromDataValueType(DataValueTypeEnum.getEnum(viewDto.getDataType()));
            // An unmapped data type aborts the whole load instead of dropping the column. The
            // message includes the raw buffer row to help find the bad entry.
            if (dataValueType == null) {
                throw new IllegalArgumentException(String.format("Invalid Column Data Type:%s in Rule:%d, Column Info=%s",
                        viewDto.getDataType(), vlaStructureId, Arrays.deepToString(viewDto._getCurrentSqlBufferRow())));
            }
            // The store mode decides the physical column. RAW_VALUE keeps the mapped type and its
            // default length. NUMBER_CODE forces a string of length 50, and DISPLAY_NAME a string
            // of length 255. For example, a Long base-data field stored as DISPLAY_NAME becomes a
            // 255-character string column. A null from parse would throw NullPointerException at
            // the switch rather than reach default.
            switch (fieldValueStoreType = VLABasePropValueStoreModeEnum.parse(viewDto.getFieldValueStoreMode())) {
                case RAW_VALUE:
                    fieldLengthStr = dataValueType.getDefaultLengthStr();
                    break;
                case NUMBER_CODE:
                    dataValueType = dataValueConvertor.convertFromDataValueType(DataValueTypeEnum.String);
                    fieldLengthStr = "50";
                    break;
                case DISPLAY_NAME:
                    dataValueType = dataValueConvertor.convertFromDataValueType(DataValueTypeEnum.String);
                    fieldLengthStr = "255";
                    break;
                default:
                    throw new IllegalArgumentException(String.format("Invalid Field Value Store Mode:%s in Structure:%d, Column Info=%s",
                            fieldValueStoreType, vlaStructureId, Arrays.deepToString(viewDto._getCurrentSqlBufferRow())));
            }
            // Locale.ROOT keeps the lower-casing independent of the JVM default locale, so the
            // column names do not vary between servers.
            number = number.toLowerCase(Locale.ROOT);
            // 确保生成的物理列是可以为NULL的, 特别针对DateTime字段类型在查询篮子的时候有sql函数计算, 需要有NULL处理
            desc = viewDto.getDescription();
            // Only the KSql and ClickHouse datetime types become nullable. Every other column here
            // is created NOT NULL.
            boolean isNullable = dataValueType == KSqlDataTypeEnum.Datetime
                    || dataValueType == ClickhouseDataTypeEnum.DateTime;
            // The lower-cased number is passed as both of the first two arguments. A description
            // is trimmed, while a null description stays null.
            fieldInfo = new DDLTableFieldInfo(number, number, dataValueType.getDDLDataTypeStr(),
                    fieldLengthStr, dataValueType.getDefaultValueStr(), isNullable,
                    desc != null ? desc.trim() : desc);
            // 需要把scriptField的字段类型依据字段信息带过去
            fieldInfo.setId(viewDto.getEntryId());
            fieldInfo.setFieldValueStoreMode(viewDto.getFieldValueStoreMode());
            fieldInfo.setFieldSrcType((fieldSrcType = viewDto.getFieldSrcType()));
            fieldInfo.setFieldDimType((fieldDimType = viewDto.getFieldDimType()));
            // The group key is rebuilt from this row's source type and dim type, so a row lands in
            // its pre-seeded group when the pair matches one of the default orders.
            result.computeIfAbsent(new PairTuple<>(fieldSrcType,
                    fieldDimType), v -> new LinkedHashMap<>(16)).put(number, fieldInfo);
        }
        return result;
    }

    /**
     * 加载分析平台所有注册字段到内存
     * @param dbSchemeId 表存储DB方案ID
     * @return Tuple[Map]: 数组下标为VLACKQueryFieldGrpEnum的分组索引<p>
     * Map内容: K=字段名, V=表字段信息<p>
     */
    @SuppressWarnings("unchecked")
    public Map<String, DDLTableFieldInfo>[] load_all_ck_regdims(long dbSchemeId) {
        // Loads the registered fields of one DB scheme plus the shared fields stored under scheme
        // -1.
        FahCkRegDimDTOs dtOs = new FahCkRegDimDTOs();
        // 依照DB方案ID,加载所有系统注册的字段信息
        DTOQueryFilterBuilder filter = dtOs.buildSelectFromSql(Boolean.TRUE);
        // The -1 id is added next to the requested scheme, so shared registrations are always
        // included.
        filter.where("fschemeId", "in", Arrays.asList(dbSchemeId, -1L));
        // This ordering puts scheme -1 rows first. A later row of the real scheme with the same
        // field name replaces the shared one in its group map, and LinkedHashMap keeps the first
        // insertion position.
        filter.orderBy("fschemeId", "fdimcategory", "fregseq");
        // Unlike the other loaders, this one returns null rather than an empty result, after
        // logging an error; callers must check for null.
        if (FahBaseDaoImpl.loadDTODataBySqlBuilder(dtOs, filter) <= 0) {
            logger.error(String.format("No Registered Fields found on DB SchemeId=%d", dbSchemeId));
            return null;
        }
        // Each VLACKQueryFieldGrpEnum value gets one slot, and getIdx of a group is used directly
        // as the array index below.
        Map<String, DDLTableFieldInfo>[] resultGrps = new Map[VLACKQueryFieldGrpEnum.size()];
        for (int i = 0; i < resultGrps.length; i++) {
            resultGrps[i] = new LinkedHashMap<>(8);
        }
        // Select列基础字段
        IDatabaseDataTypeEnum typeConvertor = DatabaseDDLHelperFactory.getColumnDataTypeEnum(dbSchemeId);
        DimCategoryEnum dimCategory;
        // Every registered field is tagged with source type "1" and, further down, store mode "0",
        // whatever its category.
        String number, fieldSrcType = "1";
        DataValueTypeEnum fieldDataType;
        IDatabaseDataTypeEnum dataValueType;
        DDLTableFieldInfo fieldInfo;
        String fieldDimType;
        FahCkRegDimDTOs viewDto = dtOs.createViewDTO();
        while (viewDto.moveToNextParamRow() >= 0) {
            // UJ constant and select fields take the lower-cased source dim number as the column
            // name. All other categories are named from the registration sequence, so regSeq 12
            // gives "fdim12".
            switch (dimCategory = DimCategoryEnum.parse(viewDto.getDimCategory())) {
                case UJ_CONSTANT_FIELD:
                case UJ_SELECT_FIELD:
                    // UJ表字段使用实体字段名称作为实体字段名
                    number = viewDto.getSrcDimNumber().toLowerCase(Locale.ROOT);
                    break;
                default:
                    // 常规字段使用注册序号生成字段名
                    number = "fdim" + viewDto.getRegSeq();
                    break;
            }
            // Decimal and Amount fields get dim type "1" so that they fall into the measure side;
            // every other data type gets "0".
            switch (fieldDataType = DataValueTypeEnum.getEnum(viewDto.getDimDataType())) {
                case Decimal:
                case Amount:
                    fieldDimType = "1";
                    break;
                default:
                    fieldDimType = "0";
                    break;
            }
            dataValueType = typeConvertor.convertFromDataValueType(fieldDataType);
            // Registered fields are non-nullable and carry no description, unlike structure
            // fields.
            fieldInfo = new DDLTableFieldInfo(number, number, dataValueType.getDDLDataTypeStr(),
                    dataValueType.getDefaultLengthStr(), dataValueType.getDefaultValueStr(), Boolean.FALSE, null);
            // Set properties
            fieldInfo.setId(viewDto.getId());
            fieldInfo.setFieldSrcType(fieldSrcType);
            // 数值字段定位到度量字段中
            fieldInfo.setFieldDimType(fieldDimType);
            fieldInfo.setFieldValueStoreMode("0");
            // 字段所在查询分组的表别名, 作为计算规则额外查询字段时的前缀
            fieldInfo.setFieldPrefix(dimCategory.getUJTab_QueryFieldGrp().getAlias());
            // The target group comes from the category's UJ-table query group, not from the dim
            // type worked out above.
            resultGrps[dimCategory.getUJTab_QueryFieldGrp().getIdx()].put(fieldInfo.getNumber(), fieldInfo);
        }
        return resultGrps;
    }

    /**
     * 依据VLA结构定义表及对应分析平台字段ID, 生成VLA数据模型表所有读取字段分组信息
     * @param vlaStructureId VLA结构定义表ID
     * @return array of List<DDLTableFieldInfo>
     */
    public List<DDLTableFieldInfo>[] loadVLAModelQueryFieldGrps(long vlaStructureId, long schemeId) {
        // Reads the structure's entry rows and sorts them into one list per VLACKQueryFieldGrpEnum
        // slot, keeping row order within each list.
        FahVLAStrucEnDTOs strucDTOs = new FahVLAStrucEnDTOs();
        DTOQueryFilterBuilder filter = strucDTOs.buildSelectFromSql(Boolean.TRUE);
        filter.where("fid", "in", vlaStructureId);
        // Returns null, not empty lists, when the structure has no entries, and logs both ids.
        if (FahBaseDaoImpl.loadDTODataBySqlBuilder(strucDTOs, filter) <= 0) {
            logger.error(String.format("No VLA Model Field found on VLA Structure!, vlaStructureId=%d, schemeId=%d", vlaStructureId, schemeId));
            return null;
        }
        List<DDLTableFieldInfo>[] fieldGrps = new List[VLACKQueryFieldGrpEnum.size()];
        for (int i = 0; i < fieldGrps.length; i++) {
            fieldGrps[i] = new LinkedList<>();
        }
        // Select列基础字段
        IDatabaseDataTypeEnum typeConvertor = DatabaseDDLHelperFactory.getColumnDataTypeEnum(schemeId);
        VLACKQueryFieldGrpEnum queryGrp;
        String number, fieldSrcType, fieldDimType;
        IDatabaseDataTypeEnum dataValueType;
        DDLTableFieldInfo fieldInfo;
        String desc;
        FahVLAStrucEnDTOs viewDto = strucDTOs.createViewDTO();
        while (viewDto.moveToNextParamRow() >= 0) {
            // The group is derived from three values together: source type, dim type and dim
            // category. A null result means the combination maps to no query group.
            queryGrp = VLACKQueryFieldGrpEnum.parse((fieldSrcType = viewDto.getFieldSrcType()),
                    (fieldDimType = viewDto.getFieldDimType()), viewDto.getDimCategory());
            dataValueType = typeConvertor.convertFromDataValueType(DataValueTypeEnum.getEnum(viewDto.getDataType()));
            // Because of short-circuit evaluation, number is assigned only when queryGrp is
            // non-null. Any failing check throws immediately, so number is always set once this
            // block is passed.
            if (queryGrp == null || StringUtils.isBlank((number = viewDto.getNumber())) || dataValueType == null) {
                throw new IllegalArgumentException(String.format("Invalid Column Data Type:%s, fieldSrcType=%s, fieldDimType=%s, dimCategory=%s, in Rule:%d, Column Info=%s",
                        viewDto.getDataType(), fieldSrcType, fieldDimType, viewDto.getDimCategory(), vlaStructureId,
                        Arrays.deepToString(viewDto._getCurrentSqlBufferRow())));
            }
            number = number.toLowerCase(Locale.ROOT);
            // 在这个地方生成的是为SQL准备的维度及度量字段
            desc = viewDto.getDescription();
            // Unlike loadVLAStructureAllFields, the store mode does not change the column type or
            // length here; the raw data type's default length is always used and the column is
            // never nullable.
            fieldInfo = new DDLTableFieldInfo(number, number, dataValueType.getDDLDataTypeStr(),
                    dataValueType.getDefaultLengthStr(), dataValueType.getDefaultValueStr(), Boolean.FALSE,
                    desc != null ? desc.trim() : desc);
            // Set properties
            fieldInfo.setId(viewDto.getEntryId());
            fieldInfo.setFieldSrcType(fieldSrcType);
            fieldInfo.setFieldDimType(fieldDimType);
            fieldInfo.setFieldValueStoreMode(viewDto.getFieldValueStoreMode());
            // Only fields in the Custom_Measure group are flagged as calculated fields.
            fieldInfo.setCalcField(queryGrp == VLACKQueryFieldGrpEnum.Custom_Measure);
            fieldGrps[queryGrp.getIdx()].add(fieldInfo);
        }
        return fieldGrps;
    }

    /**
     * The first union branch returns fetch rules with their own expression. The second branch
     * returns rules of any type other than '2' that reference a calc rule (frefcalcruleid > 0),
     * and takes the expression from t_fah_vla_calc_rule. The left join to the structure entry
     * keeps rules whose fRefSrcFieldId matches no field, with null structure columns. Results are
     * ordered by rule type and then sequence. Row positions used by the reader: 0 entry id, 1
     * type, 2 direction, 3 expression, 4 source field id, 6 name, 7 description, 8 to 11 category,
     * type, length and precision, 12 version, 13 field number.
     */
    static final String Load_VLA_Rules = "select res.fEntryId, res.fRuleType, res.fTransDirection, res.fExpression, res.fRefSrcFieldId,\n" +
            "  res.fRefSrcFieldNum, struc.fname, struc.fdescription, struc.fdimcategory, struc.fdatatype, struc.ffieldlength, " +
            "struc.fprecision, res.fActiveVersion, struc.fnumber\n" +
            "from (\n" +
            "  select fid modelId, fEntryId, fRuleType, fSeqNo, fTransDirection, fExpression, fRefSrcFieldId, fRefSrcFieldNum, fActiveVersion\n" +
            "  from t_fah_vla_model_rule where fRuleType = " + StringUtils.buildSQLStringValues(new String[]{VLADataRuleTypeEnum.Data_Fetch_Rule.getCode()}) + " \n" +
            "  union all\n" +
            "  select vla_rule.fid modelId, vla_rule.fEntryId, vla_rule.fRuleType, vla_rule.fSeqNo, vla_rule.fTransDirection, " +
            "cal_rule.fExpression, vla_rule.fRefSrcFieldId, vla_rule.fRefSrcFieldNum, vla_rule.fActiveVersion\n" +
            "  from t_fah_vla_model_rule vla_rule\n" +
            "    inner join t_fah_vla_calc_rule cal_rule on cal_rule.fid = vla_rule.frefcalcruleid \n" +
            "  where vla_rule.fruletype != '2' and vla_rule.frefcalcruleid >0\n" +
            ")res\n" +
            " inner join t_fah_vla_model vlaModel on vlaModel.fid = res.modelId \n" +
            " left join t_fah_vla_struc_en struc on struc.fid = vlaModel.frefstructureid and struc.fentryid = res.fRefSrcFieldId\n" +
            "where res.modelId = ? order by fRuleType, fSeqNo";

    private static final String Query_VLAModel_SupportEmptyFilter = "select vlaModel.fid, vlaScheme.fvlasupportemptyfilter from t_fah_vla_model vlaModel" +
            " left join t_fah_vla_scheme vlaScheme on vlaScheme.fid = vlaModel.fschemeid where vlaModel.fid in ";

    /**
     * VLA模型所属方案是否支持空的数据取数过滤
     */
    public boolean isVLAModel_SupportEmptyDataFilter(Long vlaModelId) {
        return !check_VLAModel_SupportEmptyDataFilter(Collections.singletonList(vlaModelId))[0].isEmpty();
    }

    /**
     * 按所属方案是否支持空的数据取数过滤将模型分组: [0]支持, [1]不支持
     */
    @SuppressWarnings("unchecked")
    public List<Long>[] check_VLAModel_SupportEmptyDataFilter(List<Long> vlaModelIds) {
        List<Long>[] result = new List[]{new ArrayList<Long>(), new ArrayList<Long>()};
        try (DataSet dataSet = FahDB.queryDataSet("FahVLAConfigDaoImpl.check_VLAModel_SupportEmptyDataFilter", FAHCommonConstant.FAH,
                Query_VLAModel_SupportEmptyFilter + QFilterBuilder.buildSQLParamHolder(vlaModelIds.size()), vlaModelIds.toArray())) {
            for (Row row : dataSet) {
                result["1".equals(row.getString(1)) ? 0 : 1].add(row.getLong(0));
            }
        }
        return result;
    }

    /**
     * 获取VLA模型定义的取数规则及计算字段规则
     * @param vlaModelId VLA模型ID
     * @param allowEmptyDataFilter 没有取数规则时, 是否生成空的数据取数过滤
     * @return VLA模型计算规则
     */
    public FahVLADataRules loadVLAModel_Rules(long vlaModelId, boolean allowEmptyDataFilter) {
        // A missing model gives null, so callers such as loadVLAModel_SumRules must check for it.
        FahVLAModelDTOs modelDTO = FahBaseDaoImpl.loadDTODataByPK(FahVLAModelDTOs.class, vlaModelId);
        if (modelDTO == null)
            return null;
        // The rule set first takes the model header values: registered table, id, number, name,
        // structure, structure version and scheme.
        FahVLADataRules vlaRules = new FahVLADataRules();
        vlaRules.setRegCKTable(modelDTO.getRegCKTable());
        vlaRules.setId(modelDTO.getId());
        vlaRules.setNumber(modelDTO.getNumber());
        vlaRules.setName(modelDTO.getName());
        vlaRules.setStructureId(modelDTO.getRefStructureId());
        vlaRules.setRefStructureVerNum(modelDTO.getRefStructureVerNum());
        vlaRules.setSchemeId(modelDTO.getSchemeId());
        Long ruleId, refSrcFieldId;
        BaseVLADataRule dataRuleBuf;
        VLADataRuleTypeEnum ruleType;
        VLADataCalcRule calcRule;
        VLATransDirectionEnum direction;
        String srcExpression, outputFieldNumber;
        CRCondition srcCondition;
        int ruleVersion;
        List<VLADataCalcRule> calcRulesBufList = new LinkedList<>();
        int dataFilterRuleCount = 0;
        String name;
        // The SQL has exactly one placeholder, at res.modelId, bound to the model id.
        try (DataSet dataSet = DB.queryDataSet("loadVLAModel_Rules", FAHCommonConstant.FAH, Load_VLA_Rules, new Long[]{vlaModelId})) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                ruleId = row.getLong(0);
                ruleType = VLADataRuleTypeEnum.parse(row.getString(1));
                direction = VLATransDirectionEnum.parse(row.getString(2));
                srcExpression = row.getString(3);
                refSrcFieldId = row.getLong(4);
                // Both outputFieldNumber and name read column 13, struc.fnumber. The name given to
                // the calc-rule constructor is therefore the field number, and setName further
                // down applies struc.fname from column 6.
                outputFieldNumber = row.getString(13);
                ruleVersion = row.getInteger(12);
                name = row.getString(13);
                // Rules with an unparseable type or a blank expression are dropped before any
                // object is built.
                if (ruleType == null || StringUtils.isBlank(srcExpression)) {
                    continue;
                }
                switch (ruleType) {
                    // Both calc types share one path. The case has no break, so row expressions
                    // fall through into the Sum handling.
                    case Row_Field_Calc_Expression:
                        // 行字段表达式
                    case Sum_Field_Calc_Expression:
                        // Sum求和字段表达式
                        if (StringUtils.isNotBlank(srcExpression)) {
                            try {
                                // A stored expression may be a JSON CRCondition, and then only its
                                // inner expression is kept. Text that is not JSON fails to parse,
                                // is logged and is kept as the raw script. A null parse
                                // result leaves the raw text unchanged.
                                if ((srcCondition = JSON.parseObject(srcExpression, CRCondition.class)) != null) {
                                    // 表达式以JSON(CRCondition)方式存储时, 取出其中的表达式
                                    srcExpression = srcCondition.getExpression();
                                }
                            } catch (Exception ex) {
                                logger.error(ex.getLocalizedMessage(), ex);
                                // 非JSON格式时按原始脚本文本处理
                            }
                        }
                        vlaRules.addRule(calcRule = new VLADataCalcRule(ruleId, ruleType, direction, srcExpression, ruleVersion, name));
                        // 表达式非空的计算规则记录下来, 后续统一编译脚本
                        dataRuleBuf = calcRule;
                        // The extracted expression can still be blank, so such a rule is
                        // registered but never compiled.
                        if (StringUtils.isNotBlank(srcExpression)) {
                            calcRulesBufList.add(calcRule);
                        }
                        // These columns come from the left join, so they are null when the rule's
                        // source field has no structure entry.
                        calcRule.setDimCategory(DimCategoryEnum.parse(row.getString(8)));
                        calcRule.setDataValueType(DataValueTypeEnum.getEnum(row.getString(9)));
                        calcRule.setFieldLength(row.getInteger(10));
                        calcRule.setPrecision(row.getInteger(11));
                        break;
                    case Data_Fetch_Rule:
                        vlaRules.addRule(dataRuleBuf = new VLADataSyncRule(ruleId, direction, srcExpression, ruleVersion));
                        // Counts fetch rules so the placeholder filter below is added only when
                        // none was found.
                        dataFilterRuleCount++;
                        break;
                    default:
                        // 不支持的规则不进行加载
                        continue;
                }
                // Runs for both calc and fetch rules, applying the source field link, the output
                // number and the structure entry's name and description.
                dataRuleBuf.setRefSrcFieldId(refSrcFieldId);
                dataRuleBuf.setNumber(outputFieldNumber);
                dataRuleBuf.setName(row.getString(6));
                dataRuleBuf.setDescription(row.getString(7));
            }
        }
        // With no fetch rule and allowEmptyDataFilter set, adds a synthetic sync rule with id -1,
        // both directions and version 0. Its filter "2=2" is always true, so the data fetch still
        // has a rule to run.
        if (dataFilterRuleCount == 0 && allowEmptyDataFilter) {
            vlaRules.addRule(new VLADataSyncRule(-1L, VLATransDirectionEnum.Both_Left_Right, "{\"filter\":\"2=2\"}", 0));
        }
        // Compilation waits until every row is read. The first ScriptException ends the whole load
        // with a FahServiceException, so the caller gets no partially compiled rule set.
        if (!calcRulesBufList.isEmpty()) {
            // 编译计算规则脚本
            try {
                for (VLADataCalcRule rule : calcRulesBufList) {
                    // The cast takes compileScript's generic result to the mini-script AST type.
                    rule.set_compiledScript((FahMiniScriptCompiledASTTree) FahScriptHelper
                            .compileScript(FahScriptHelper.ScriptEngineType.Fah_Script, rule.getSrcExpression()));
                }
            } catch (ScriptException ex) {
                // 按照脚本编译的问题,直接终止计算,抛异常
                throw new FahServiceException(ex.getLocalizedMessage(), ex);
            }
        }
        return vlaRules;
    }

    /**
     * 获取VLA模型定义的Sum规则
     * @param vlaModelId VLA模型ID
     * @return Sum规则Map
     */
    public Map<Long, BaseVLADataRule> loadVLAModel_SumRules(long vlaModelId) {
        // Loads without the synthetic fetch rule and returns null when the model does not exist.
        FahVLADataRules rules = this.loadVLAModel_Rules(vlaModelId, Boolean.FALSE);
        // Picks the array slot at the Sum rule type's ordinal, so that slot's position must stay
        // in step with the enum's declaration order.
        return rules == null ? null : rules.getDataRules()[VLADataRuleTypeEnum.Sum_Field_Calc_Expression.ordinal()];
    }

    /**
     * Lists the base-data ids recorded as primary-key fields of one model.
     */
    private static final String Load_VLA_PK_Fields0 = "select fbasedataid from t_fah_VLA_Model_PKField where fid = ?";

    /**
     * Category '9' rows use their source dim number as the column name, and all others use 'fdim'
     * joined to fregseq with SQL string concatenation. The text ends at "where fid" so that
     * SqlBuilder.appendIn can append the IN list.
     */
    private static final String Load_VLA_PK_Fields = "select fid, fdimcategory, fsrcdimid, fsrcdimalias,   " +
            "case when fdimcategory = '9' then fsrcdimnumber else 'fdim' || fregseq end dimnumber,   " +
            "fsrcdimname, fdimdatatype, ffieldlength, fregseq, frefbaseprop, frefassitprop \n" +
            "from t_fah_ck_reg_dim tfcrd where fid ";

    /**
     * 返回VLA 物理主键字段Map<br>
     * Key=字段名, Value=字段属性
     * @param vlaModelId VLA模型ID
     */
    public Map<String, FahCkRegDimModel> loadVLA_PKFields(long vlaModelId) {
        // A LinkedHashMap keeps the order in which the database returns rows; the query has no
        // ORDER BY, so that order is not fixed.
        Map<String, FahCkRegDimModel> result = new LinkedHashMap<>(5);
        Set<Long> baseDataIds = new HashSet<>(4);
        long baseDataId;
        try (DataSet dataSet = DB.queryDataSet("loadVLA_PKFields", FAHCommonConstant.FAH, Load_VLA_PK_Fields0, new Long[]{vlaModelId})) {
            while (dataSet.hasNext()) {
                // fbasedataid is read as a string and converted to a long. The Set removes
                // duplicate ids before the second query.
                baseDataIds.add(baseDataId = ObjectConverterFactory.getLong(dataSet.next().getString("fbasedataid")));
            }
        }
        // A model with no PK rows gets an empty, modifiable map, and the second query is skipped.
        if (baseDataIds.isEmpty()) {
            return result;
        }
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.appendIn(Load_VLA_PK_Fields, baseDataIds.toArray());
        String fieldNumber;
        FahCkRegDimModel dimModel;
        try (DataSet dataSet = DB.queryDataSet("loadVLA_PKFields", FAHCommonConstant.FAH, sqlBuilder)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                // The map key is column 3, fsrcdimalias, while the computed dimnumber (column 4)
                // is passed to the model separately. Column 10, frefassitprop, is read as a long.
                dimModel = new FahCkRegDimModel(row.getLong(0), DimCategoryEnum.parse(row.getString(1)),
                        row.getLong(2), fieldNumber = row.getString(3), row.getString(4),
                        row.getString(5), DataValueTypeEnum.getEnum(row.getString(6)), row.getInteger(7), row.getInteger(8),
                        row.getString(9), row.getLong(10));
                result.put(fieldNumber, dimModel);
            }
        }
        return result;
    }

    /**
     * Load VLA动态查询字段定义, 由于查询的过滤字段仅涉及结构表分录的字段定义, 按照这个角度, 我们需要先进行查询字段转FahCkRegDimModel对象才行
     * @param sourceDynQueryFieldInfo [分析平台字段名:基础表子实体字段ID]
     * @return Map, Key=动态查询字段字符串, Value=FahCkRegDimModel维度字段定义
     */
    public Map<String, FahCkRegDimModel> loadVLADynFilerFields(Map<String, Long> sourceDynQueryFieldInfo, long vlaStructureId) {
        // Null or empty input gives an immutable empty map without any query.
        if (sourceDynQueryFieldInfo == null || sourceDynQueryFieldInfo.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, FahCkRegDimModel> result = new HashMap<>(sourceDynQueryFieldInfo.size());
        // 关联所有结构分录的所有字段, 包含自定义数据来源字段
        final DTOQueryFilterBuilder sqlBuilder = new DTOQueryFilterBuilder(FahVLAStrucEnDTOs.class, Boolean.TRUE, null, Boolean.TRUE);
        sqlBuilder.where("fid", "=", vlaStructureId);
        // Keeps only the entries of this structure whose fRefSrcFieldId is among the requested
        // ids.
        sqlBuilder.andIn("fRefSrcFieldId", sourceDynQueryFieldInfo.values());
        FahVLAStrucEnDTOs strucEnDTOs = (FahVLAStrucEnDTOs) FahBaseDaoImpl.loadDTODataByDtoFilter(sqlBuilder);
        // A null DTO result is treated as no match.
        if (strucEnDTOs == null) {
            return Collections.emptyMap();
        }
        // The inverse map lets each structure entry find its query-field string again. If two
        // strings share one id, the last one iterated wins.
        Map<Long, String> reverseMap = new HashMap<>(sourceDynQueryFieldInfo.size());
        for (Map.Entry<String, Long> entry : sourceDynQueryFieldInfo.entrySet()) {
            reverseMap.put(entry.getValue(), entry.getKey());
        }
        // Build Map
        FahCkRegDimModel regDimModel;
        FahVLAStrucEnDTOs viewDto = strucEnDTOs.createViewDTO();
        while (viewDto.moveToNextParamRow() >= 0) {
            regDimModel = new FahCkRegDimModel(viewDto.getId(), DimCategoryEnum.parse(viewDto.getDimCategory()), viewDto.getNumber(),
                    viewDto.getName(), DataValueTypeEnum.getEnum(viewDto.getDataType()), viewDto.getFieldLength(),
                    viewDto.getSeq(), viewDto.getRefBaseProp(), viewDto.getRefAssitProp(),
                    viewDto.getDescription());
            // 需要有用户自定义字段与脚本字段的关联关系
            regDimModel.setSrcDimId(viewDto.getRefSrcFieldId());
            // Several entries referencing the same source field write to the same key, so the last
            // row read wins.
            result.put(reverseMap.get(regDimModel.getSrcDimId()), regDimModel);
        }
        return result;
    }

    /**
     * The first branch returns registered dims used by the structure that are neither custom
     * fields nor UJ constants, named by the structure entry's number. The second branch returns
     * custom fields straight from the structure entries, using the entry id as the id. The third
     * returns every UJ constant field of the scheme, with source type '0'. The union takes its
     * column names from the first branch, so res2.fregseq also orders by fseq in the second
     * branch. Its three placeholders are bound to the structure id, the structure id and the
     * scheme id.
     */
    static final String Load_VLA_Reg_Fields = "select res2.regDimId, res2.fdimcategory, res2.fsrcdimnumber, res2.fdimdatatype, " +
            "res2.frefbaseprop, res2.frefassitprop, res2.ffieldsrctype from (\n" +
            "  select tfcrd.fid regDimId, tfcrd.fdimcategory, tfvs.fnumber fsrcdimnumber, tfcrd.fdimdatatype, tfcrd.frefbaseprop, " +
            "tfcrd.frefassitprop, tfcrd.fregseq, tfvs.ffieldsrctype\n" +
            "  from t_fah_ck_reg_dim tfcrd\n" +
            "    inner join t_fah_vla_struc_en tfvs on tfvs.frefsrcfieldid = tfcrd.fid \n" +
            "  where tfvs.fid = ? and tfvs.ffieldsrctype <> " + StringUtils.buildSQLStringValues(new String[]{VLAFieldSourceTypeEnum.Custom_Field.getCode()}) + "\n" +
            "    and tfcrd.fdimcategory <> " + StringUtils.buildSQLStringValues(new String[]{DimCategoryEnum.UJ_CONSTANT_FIELD.getCode()}) + "\n" +
            "  union all\n" +
            "  select tfvs.fentryId regDimId, tfvs.fdimcategory, tfvs.fnumber fsrcdimnumber, tfvs.fdatatype fdimdatatype, " +
            "tfvs.frefbaseprop, tfvs.frefassitprop, tfvs.fseq, tfvs.ffieldsrctype\n" +
            "  from t_fah_vla_struc_en tfvs \n" +
            "  where tfvs.fid = ? and tfvs.ffieldsrctype = " + StringUtils.buildSQLStringValues(new String[]{VLAFieldSourceTypeEnum.Custom_Field.getCode()}) + "\n" +
            "  union all\n" +
            "  select tfcrd.fid regDimId, tfcrd.fdimcategory, tfcrd.fsrcdimnumber, tfcrd.fdimdatatype, " +
            "tfcrd.frefbaseprop, tfcrd.frefassitprop, tfcrd.fregseq, '0' ffieldsrctype\n" +
            "  from t_fah_ck_reg_dim tfcrd " +
            "where tfcrd.fschemeid = ? and tfcrd.fdimcategory = " + StringUtils.buildSQLStringValues(new String[]{DimCategoryEnum.UJ_CONSTANT_FIELD.getCode()}) + "\n" +
            ")res2\n" +
            "order by res2.fdimcategory, res2.fregseq";

    /**
     * 加载VLA使用及涉及过的分析平台注册字段信息, 包含表内使用字段
     * @param vlaStructureId VLA结构ID
     * @return Map, Key=fsrcdimnumber, Value=FahCkRegDimModel
     */
    public Map<String, FahCkRegDimModel> loadVLA_AllTableFields(long vlaStructureId) {
        Map<String, FahCkRegDimModel> result = new HashMap<>(128);
        // The UJ constant fields always come from the template universal-journal scheme, not from
        // the structure's own scheme.
        long template_schemeId = FAHCommonConstant.getTemplate_Universal_Journal_SchemeId();
        try (DataSet dataSet = DB.queryDataSet("Fah|FahRegSyncDimDaoImpl|loadCkRegDimLookupMap", FAHCommonConstant.FAH,
                Load_VLA_Reg_Fields,
                new Object[]{vlaStructureId, vlaStructureId, template_schemeId})) {
            long id;
            DimCategoryEnum dimCategory;
            String fieldName;
            DataValueTypeEnum dataValueType;
            FahCkRegDimModel dimModel;
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                id = row.getLong(0);
                dimCategory = DimCategoryEnum.parse(row.getString(1));
                fieldName = row.getString(2);
                dataValueType = DataValueTypeEnum.getEnum(row.getString(3));
                // Rows with no name or an unknown category are skipped; an unknown data type is
                // still kept.
                if (fieldName == null || dimCategory == null) {
                    continue;
                }
                // Column 4, frefbaseprop, is read as a string and column 5, frefassitprop, as a
                // long.
                dimModel = new FahCkRegDimModel(fieldName, dimCategory, dataValueType, row.getString(4), row.getLong(5));
                dimModel.setFieldSourceType(VLAFieldSourceTypeEnum.parse(row.getString(6)));
                dimModel.setId(id);
                // Keys are lower-cased with Locale.ROOT. When two branches yield the same name,
                // the row read later replaces the earlier one.
                result.put(fieldName.toLowerCase(Locale.ROOT), dimModel);
            }
        }
        return result;
    }

    /**
     * 动态加载VLA查询过滤字段字符串转SQL字段名称字符串对象
     * @param sourceDynQueryFieldInfo
     * @return
     */
    public VLAFilterSegmentConvertor loadVLADynQuery_FieldNameConvertor(Map<String, Long> sourceDynQueryFieldInfo, long vlaStructureId) {
        // Returns null instead of a convertor over an empty map when no query field resolves.
        Map<String, FahCkRegDimModel> map = loadVLADynFilerFields(sourceDynQueryFieldInfo, vlaStructureId);
        return map == null || map.isEmpty() ? null : new VLAFilterSegmentConvertor(map);
    }

    /**
     * The %s is filled with a placeholder group of model ids. The subquery maps models to their
     * structures, so the rows are still structures, and several models sharing one structure give
     * one row.
     */
    private static final String Load_VLA_StructureConfig_By_VLAModelId = "select struc1.fId, struc1.fNumber, struc1.fName, " +
            "struc1.fActiveVersion, struc1.fCreateScripts, struc1.fSchemeId, \n" +
            "  struc1.fIsExternalTable, struc1.fTabDBRouteKey, struc1.fTabDBType, struc1.fTabSupportOper, struc1.fCreateSrcSys, " +
            "scheme1.fSrcUJDBId, scheme1.fVLAOutputDBId\n" +
            "from t_fah_VLA_Struc struc1\n" +
            "inner join t_fah_VLA_Scheme scheme1 on scheme1.fid = struc1.fSchemeId\n" +
            "where struc1.fid in (Select fRefStructureId from t_fah_VLA_Model where fid in %s)";

    /**
     * Same column list and positions as the model-id variant, which lets one row reader serve
     * both, but filtered directly on structure ids.
     */
    private static final String Load_VLA_StructureConfig_By_FId = "select struc1.fId, struc1.fNumber, struc1.fName, " +
            "struc1.fActiveVersion, struc1.fCreateScripts, struc1.fSchemeId, \n" +
            "  struc1.fIsExternalTable, struc1.fTabDBRouteKey, struc1.fTabDBType, struc1.fTabSupportOper, struc1.fCreateSrcSys, " +
            "scheme1.fSrcUJDBId, scheme1.fVLAOutputDBId\n" +
            "from t_fah_VLA_Struc struc1\n" +
            "inner join t_fah_VLA_Scheme scheme1 on scheme1.fid = struc1.fSchemeId\n" +
            "where struc1.fid in %s";


    /**
     * Finds structures with at least one entry whose store mode is not '0' or whose source type is
     * '2'. DISTINCT returns each structure once, and the text ends at "in" so a placeholder group
     * can be appended.
     */
    static final String Check_Vla_Structure_Has_Calc_Fields = "select DISTINCT fid from t_fah_VLA_Struc_en where " +
            "(fFieldValueStoreMode <>'0' or fFieldSrcType = '2') and fid in ";

    /**
     * Ordering by fid and then fSeq makes each structure's LinkedHashMap hold its fields in
     * sequence order.
     */
    private static final String loadVLAStructureFieldConfig_By_VLAStructureId = "select fid, fEntryId, fNumber, fName, " +
            "fSeq, fRefSrcFieldId, fDimCategory , fFieldSrcType, fFieldDimType, fDataType, fFieldLength, fPrecision, " +
            "fRefBaseProp, fRefAssitProp, fFieldValueStoreMode \n" +
            "from t_fah_VLA_Struc_en where fid in %s order by fid, fSeq";


    /**
     * 依据VLA结构定义表ID, 加载表结构配置信息
     * @param srcIds 结构定义表ID列表
     * @return Map:Key=VLA结构定义表ID, Value=FahVLAStructureSyncConfig对象
     */
    public Map<Long, FahVLAStructureSyncConfig> loadVLAStructureConfigs_only(Collection<Long> srcIds, boolean useVlaModelId, boolean includeFields) {
        if (srcIds == null || srcIds.isEmpty()) {
            return Collections.emptyMap();
        }
        // useVlaModelId picks which SQL runs; both take one placeholder per id.
        String sql = String.format(
                useVlaModelId ? Load_VLA_StructureConfig_By_VLAModelId : Load_VLA_StructureConfig_By_FId,
                QFilterBuilder.buildSQLParamHolder(srcIds.size()));
        // 按数据源UJ DB分组, 批量加载数据库信息
        Map<Long, List<FahVLAStructureSyncConfig>> srcUJDBGrp = new HashMap<>(2);
        Map<Long, FahDatabaseCacheInfo> srcUJDBInfo;
        Map<Long, FahVLAStructureSyncConfig> result = new HashMap<>(srcIds.size());
        // The result is always keyed by structure id (column 0), even when srcIds were model ids.
        FahBaseDaoImpl.getTableRowValues(FAHCommonConstant.FAH, sql, srcIds.toArray(), (idx, row) -> {
                    FahVLAStructureSyncConfig config = new FahVLAStructureSyncConfig();
                    config.setId(row.getLong(0));
                    config.setNumber(row.getString(1));
                    config.setName(row.getString(2));
                    config.setActiveVersion(row.getInteger(3));
                    config.setCreateScripts(row.getString(4));
                    config.setSchemeId(row.getLong(5));
                    // 扩展表属性
                    config.setExternalTableType(ExternalTableTypeEnum.parse(row.getString(6)));
                    config.setTabDBRouteKey(row.getString(7));
                    config.setTabDBType(DatabaseTypeEnum.parse(row.getString(8)));
                    config.setTabSupportOper(row.getInteger(9));
                    config.setCreateSrcSys(row.getString(10));
                    // Column 11 is the scheme's source UJ DB id, and it is used only as the
                    // grouping key.
                    srcUJDBGrp.computeIfAbsent(row.getLong(11), k -> new LinkedList<>()).add(config);
                    config.setVlaOutputDBSchemeId(row.getLong(12));
                    result.put(config.getId(), config);
                    return config;
                }
        );
        // 加载数据源UJ Table所在的数据库信息
        srcUJDBInfo = FahDatabaseInfoDao.getInstance().loadDatabaseCacheInfos(srcUJDBGrp.keySet());
        for (Map.Entry<Long, FahDatabaseCacheInfo> entry : srcUJDBInfo.entrySet()) {
            srcUJDBGrp.getOrDefault(entry.getKey(), Collections.emptyList())
                    .forEach(config -> config.setSrcUJDBInfo(entry.getValue()));
        }
        if (includeFields) {
            // When fields are wanted, every loaded structure must have at least one field,
            // otherwise a RuntimeException aborts the call. hasConvertValueField is then true only
            // when some field is a Custom_Field.
            Map<Long, LinkedHashMap<String, FahVLAStructureFieldConfig>> fields = this.loadVLAStructureFieldConfig_By_VLAStructureId(result.keySet());
            LinkedHashMap<String, FahVLAStructureFieldConfig> fieldBuf;
            for (Map.Entry<Long, FahVLAStructureSyncConfig> en : result.entrySet()) {
                if ((fieldBuf = fields.get(en.getKey())) == null || fieldBuf.isEmpty()) {
                    throw new RuntimeException("VLA structure field config is empty, structureId:" + en.getKey());
                }
                en.getValue().setFields(fieldBuf);
                boolean hasCustomField = fieldBuf.values().stream().anyMatch(data -> data.getFieldSrcType() == VLAFieldSourceTypeEnum.Custom_Field);
                en.getValue().setHasConvertValueField(hasCustomField);
            }

        }
        return result;
    }

    /**
     * 依据VLA结构定义表ID, 加载表结构配置信息
     * @param srcIds 结构定义表ID
     * @return VLAStructure同步设置
     */
    public FahVLAStructureSyncConfig loadVLAStructureConfig_only(Long srcIds, boolean useVlaModelId, boolean includeFields) {
        if (srcIds == null)
            return null;
        // Wraps the id in a one-element set and reuses the batch loader.
        Map<Long, FahVLAStructureSyncConfig> result = loadVLAStructureConfigs_only(Collections.singleton(srcIds), useVlaModelId, includeFields);
        // If nothing matches, the map is empty and null is returned.
        return result.isEmpty() ? null : result.values().iterator().next();
    }

    /**
     * 批量加载vla表结构配置,并可根据模式来控制是否加载字段信息
     * @param srcIds 结构定义表ID或者vla模型Id
     * @param useVlaModelId 是否通过vlamodelid加载vla表结构配置，如果为true则srcIds参数为vla模型Id
     * @param includeFields 是否加载vla表结构字段信息
     * @return vla表结构配置消息体
     */
    public Map<Long, FahVLAStructureSyncConfig> _loadVLAStructureConfig(Collection<Long> srcIds, boolean useVlaModelId, boolean includeFields) {
        if (srcIds == null || srcIds.isEmpty()) {
               return Collections.emptyMap();
           }
        // The first pass loads base configs, with fields when includeFields is true.
        Map<Long, FahVLAStructureSyncConfig> result = loadVLAStructureConfigs_only(srcIds, useVlaModelId, includeFields);
        if (result == null || result.isEmpty())
            return Collections.emptyMap();
        //转换字段需要转换标识
        int size = result.size();
        List<Long> needLoadFieldConfigIds = new ArrayList<>(size);
        // The second pass checks only the structures that were actually loaded, so the placeholder
        // count uses result.size() rather than the input size.
        String sql = Check_Vla_Structure_Has_Calc_Fields
                + QFilterBuilder.buildSQLParamHolder(size);
        //标记存在转换值字段的结构
        long id;
        boolean flag = true;
        try (DataSet dataSet = FahDB.queryDataSet("_loadVLAStructureConfig", FAHCommonConstant.FAH, sql, result.keySet().toArray())) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                // Ids come back from the loaded key set, so get never misses. The flag is only
                // ever set to true here, never reset.
                result.get(id = row.getLong(0)).setHasConvertValueField(flag);
                needLoadFieldConfigIds.add(id);
            }
        }
        // Fields are reloaded only for flagged structures. With includeFields true, this replaces
        // the field maps loaded in the first pass.
        if (!needLoadFieldConfigIds.isEmpty()) {
            Map<Long, LinkedHashMap<String, FahVLAStructureFieldConfig>> fieldConfigs = loadVLAStructureFieldConfig_By_VLAStructureId(needLoadFieldConfigIds);
            for (Map.Entry<Long, LinkedHashMap<String, FahVLAStructureFieldConfig>> entry : fieldConfigs.entrySet()) {
                result.get(entry.getKey()).setFields(entry.getValue());
            }
        }
        return result;
    }

    /**
     * 依据VLA结构定义表ID, 加载结构表字段信息
     * @param vlaStructureIds 结构定义表ID
     * @return Map:Key=vla结构定义表id,value=所属结构下的所有字段名(逻辑名称)-关联Entry
     */
    public Map<Long, LinkedHashMap<String, FahVLAStructureFieldConfig>> loadVLAStructureFieldConfig_By_VLAStructureId(Collection<Long> vlaStructureIds) {
        if (vlaStructureIds == null || vlaStructureIds.isEmpty()) {
            return Collections.emptyMap();
        }
        // Every requested id gets an empty map first, so a structure with no entry rows maps to an
        // empty map instead of being missing. loadVLAStructureConfigs_only relies on this in its
        // empty check.
        Map<Long, LinkedHashMap<String, FahVLAStructureFieldConfig>> resultMap = new HashMap<>(vlaStructureIds.size());
        for (Long vlaStructureId : vlaStructureIds) {
            resultMap.put(vlaStructureId, new LinkedHashMap<>());
        }

        // Each field's value-store slot is this start offset plus its fSeq. If the start were 20,
        // fSeq 3 would give slot 23.
        int fieldAccessPosOffset = FahVLACommonConstant.VLA_Model_DynamicField_StartPos;
        String sql = String.format(loadVLAStructureFieldConfig_By_VLAStructureId
                , QFilterBuilder.buildSQLParamHolder(vlaStructureIds.size()));
        FahBaseDaoImpl.getTableRowValues(FAHCommonConstant.FAH, sql, vlaStructureIds.toArray(), (idx, row) -> {
            long structureId = row.getLong(0);
            FahVLAStructureFieldConfig config = new FahVLAStructureFieldConfig();
            config.setId(row.getLong(1));
            config.setNumber(row.getString(2));
            config.setName(row.getString(3));
            config.setSeq(row.getInteger(4));
            config.setRefSrcFieldId(row.getLong(5));
            //依据fDimCategory维度类型来区分来自于(UJ/SNS/自定义)
            config.setDimCategory(DimCategoryEnum.parse(row.getString(6)));
            //字段数据来源类型(fFieldSrcType)
            config.setFieldSrcType(VLAFieldSourceTypeEnum.parse(row.getString(7)));
            config.setFieldDimType(VLAFieldDimTypeEnum.parse(row.getString(8)));
            config.setDataType(DataValueTypeEnum.getEnum(row.getString(9)));
            config.setFieldLength(row.getInteger(10));
            config.setPrecision(row.getInteger(11));
            config.setRefBaseProp(row.getString(12));
            config.setRefAssitProp(row.getLong(13));
            config.setFieldValueStoreMode(VLABasePropValueStoreModeEnum.parse(row.getString(14)));
            // Called after every setter, so it sees the fully populated source type and store
            // mode.
            config.refreshNeedConvertValue();
            //计算字段存储索引
            config.setValueStoreIndex(fieldAccessPosOffset + config.getSeq());
            // Fields are keyed by number; a duplicate number in one structure keeps the last row's
            // config at the first one's position.
            resultMap.get(structureId)
                    .put(config.getNumber(), config);
            return config;
        });
        return resultMap;
    }

    /**
     * Selects only enabled models (fEnable = '1'), with %s left for a placeholder group.
     */
    private static final String Load_VLAModelConfig_SQL = "Select fid, fRegCKTable, fActiveVersion, fRefStructureId, " +
            "fDataSyncScripts, fDataSumScripts, fSchemeId, fCreateSrcSys\n" +
            "from t_fah_VLA_Model where fEnable = '1' and fid in %s";

    /**
     * 依据VLA模型定义表ID, 加载VLA模型表配置信息
     * @param vlaModelIds 模型定义表ID
     * @param loadVlaStructureConfig 是否加载VLA结构定义表配置信息
     * @param loadVlaStructureFieldConfig 是否加载VLA结构定义表的字段定义表配置信息, 前置条件: loadVlaStructureConfig = true
     * @return Map:Key=VLA模型定义表ID, Value=FahVLAModelSyncConfig对象
     */
    public Map<Long, FahVLAModelSyncConfig> loadVLAModelConfigs(Collection<Long> vlaModelIds,
            boolean loadVlaStructureConfig, boolean loadVlaStructureFieldConfig) {
        if (vlaModelIds == null || vlaModelIds.isEmpty()) {
            return Collections.emptyMap();
        }
        // Models are read by primary key through the DTO helper, and a null result gives an empty
        // map.
        FahVLAModelDTOs vlaModelDTOs = FahBaseDaoImpl.loadDTODataByPKs(FahVLAModelDTOs.class, vlaModelIds);
        if (vlaModelDTOs == null) {
            return Collections.emptyMap();
        }
        // Models sharing a structure add one structure id, so each structure is loaded once.
        Set<Long> vlaStructureIds = new HashSet<>(vlaModelIds.size());
        Map<Long, FahVLAModelSyncConfig> vlaModelConfigs = new HashMap<>(vlaModelIds.size());
        FahVLAModelSyncConfig config;
        FahVLAModelDTOs view = vlaModelDTOs.createViewDTO();
        while (view.moveToNextParamRow() >= 0) {
            config = new FahVLAModelSyncConfig();
            config.setId(view.getId());
            config.setVlaTableName(view.getRegCKTable());
            config.setActiveVersion(view.getActiveVersion());
            config.setVlaStructureId(view.getRefStructureId());
            // 加载同步脚本
            config.setDataSyncScripts(view.getDataSyncScripts());
            // 加载汇总脚本
            config.setDataSumScripts(view.getDataSumScripts());
            // 加载VLA方案信息
            config.setVlaSchemeId(view.getSchemeId());
            // 加载创建系统信息
            config.setCreateSrcSys(view.getCreateSrcSys());
            vlaModelConfigs.put(config.getId(), config);
            vlaStructureIds.add(config.getVlaStructureId());
        }
        // 释放DTO数据
        vlaModelDTOs.clear();
        if (loadVlaStructureConfig) {
            // Structure ids are passed with useVlaModelId false. loadVlaStructureFieldConfig takes
            // effect only inside this branch, and a model whose structure is not found gets a null
            // structure config.
            Map<Long, FahVLAStructureSyncConfig> structureSyncConfigMap = loadVLAStructureConfigs_only(vlaStructureIds,
                    Boolean.FALSE, loadVlaStructureFieldConfig);
            for (FahVLAModelSyncConfig modelSyncConfig : vlaModelConfigs.values()) {
                modelSyncConfig.setStructureSyncConfig(structureSyncConfigMap.get(modelSyncConfig.getVlaStructureId()));
            }
        }
        return vlaModelConfigs;
    }

    /**
     * 加载VLA方案信息, 仅加载VLA模型定义需要的方案信息
     * @param vlaSchemeId 方案ID
     * @return FahVLASchemeInfo/null
     */
    public FahVLASchemeInfo loadVLASchemeInfo(Long vlaSchemeId) {
        if (vlaSchemeId == null) {
            return null;
        }
        // An unknown scheme gives null.
        FahVLASchemeDTOs schemeDTOs = FahBaseDaoImpl.loadDTODataByPK(FahVLASchemeDTOs.class, vlaSchemeId.longValue());
        if (schemeDTOs == null) {
            return null;
        }
        // Only non-null database ids are collected, so both databases are fetched in one batch
        // call.
        List<Long> databaseIds = new ArrayList<>(2);
        if (schemeDTOs.getSrcUJDBId() != null)
            databaseIds.add(schemeDTOs.getSrcUJDBId());
        if (schemeDTOs.getVLAOutputDBId() != null) {
            databaseIds.add(schemeDTOs.getVLAOutputDBId());
        }
        Map<Long, FahDatabaseCacheInfo> databases = FahDatabaseInfoDao.getInstance()
                .loadDatabaseCacheInfos(databaseIds);
        FahVLASchemeInfo result = new FahVLASchemeInfo();
        result.setId(vlaSchemeId);
        result.setNumber(schemeDTOs.getNumber());
        result.setName(schemeDTOs.getName());
        // 设置启用的数据库
        result.setSrcUJDBInfo(databases.get(schemeDTOs.getSrcUJDBId()));
        // VLA输出DB存储方案
        result.setVlaOutputDBInfo(databases.get(schemeDTOs.getVLAOutputDBId()));
        result.setCreateSrcSys(schemeDTOs.getCreateSrcSys());
        result.setTabSupportOper(schemeDTOs.getTabSupportOper());
        // A scheme without a convertible flag value is treated as not supporting an empty filter.
        result.setSupportEmptyFilter(
                ObjectConverterFactory.getBoolean(schemeDTOs.getVLASupportEmptyFilter(), Boolean.FALSE));
        result.setExternalTableType(ExternalTableTypeEnum.parse(schemeDTOs.getIsExternalSystem()));
        return result;
    }

    /**
     * Rows are ordered by ftabseqno so the returned map follows the external table's column order.
     */
    private static final String load_vla_dim_exttab_map_sql = "Select fregdimseqno, ftablcol from t_fah_vla_dim_exttab_map "
            + "where fVlAModelId=? order by ftabseqno";

    /**
     * 加载VLA外部表字段映射
     * @param vlaModelId
     * @return LinkedHashMap[fdimxxx:外部表原始字段]
     */
    public LinkedHashMap<String, String> load_vla_dim_exttab_map(long vlaModelId) {
        LinkedHashMap<String, String> result = new LinkedHashMap<>(64);
        // Each key is "fdim" plus the registration sequence number, so 7 gives "fdim7". This
        // matches the names load_all_ck_regdims gives to regular registered fields, and the value
        // is the external table's column name.
        FahBaseDaoImpl.getTableRowValues(FAHCommonConstant.FAH, load_vla_dim_exttab_map_sql, new Object[]{vlaModelId}, (idx, row) -> result.put(
                "fdim" + row.getInteger(0), row.getString(1)));
        return result;
    }
}
