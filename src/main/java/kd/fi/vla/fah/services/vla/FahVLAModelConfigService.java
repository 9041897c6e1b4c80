/*
 * Builds, caches and persists the configuration for VLA models: the ClickHouse-side table DDL, the
 * SQL insert template and execute scripts that copy unified-journal rows into a model's table, and
 * the compiled calculation scripts. Rules and structure settings come from the VLA config DAO.
 * They are turned into an insert template through FahVLADataRuleBuilder and the dynamic SQL table
 * segment, and row-level calc expressions are compiled into AST trees keyed by select position.
 * The resulting script objects are serialized to JSON, which is written back to the model record.
 * The per-thread cache, a distributed cache and the DAO form a layered lookup in which a rebuild
 * happens only when every earlier layer comes up empty.
 */
package kd.fi.vla.fah.services.vla;

import java.util.ArrayList;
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

import kd.bos.cache.ThreadCache;
import kd.bos.db.DBRoute;
import kd.bos.db.FahDB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.autogen.dtos.vla.FahVLAModelDTOs;
import kd.fi.v2.fah.autogen.enums.clickhouse.FahVLATemplateEnum;
import kd.fi.v2.fah.autogen.enums.vla.FahVLAModelEnum;
import kd.fi.v2.fah.autogen.enums.vla.FahVLAStrucEnum;
import kd.fi.v2.fah.cache.common.SimpleDataDistributeCacheService;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.dao.sys.FahBaseDaoImpl;
import kd.fi.v2.fah.drivers.common.DatabaseDDLHelperFactory;
import kd.fi.v2.fah.drivers.ddlbuilder.IFahDatabaseDDLMetaBuilder;
import kd.fi.v2.fah.exception.FahNotSupportedException;
import kd.fi.v2.fah.scripts.engine.common.models.FahVLACompliedCalcRule;
import kd.fi.v2.fah.scripts.engine.common.models.FahVLACompliedCalcRuleCollection;
import kd.fi.v2.fah.scripts.engine.mini.ast.models.FahMiniScriptCompiledASTTree;
import kd.fi.v2.fah.scripts.engine.mini.ast.models.nodes.VariableASTNode;
import kd.fi.v2.fah.scripts.helper.FahScriptHelper;
import kd.fi.v2.fah.sqlbuilder.dynsql.enums.JoinType;
import kd.fi.v2.fah.sqlbuilder.dynsql.segnemt.FahDynSQLTableSegment;
import kd.fi.v2.fah.sqlbuilder.qfilters.IFilterSegmentConvertor;
import kd.fi.v2.fah.sqlbuilder.qfilters.PreQueryFilterValues;
import kd.fi.v2.fah.tools.models.table.DDLTableFieldInfo;
import kd.fi.v2.fah.tools.models.table.DDLTableInfo;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.v2.fah.utils.serialize.FahSerializeHelper;
import kd.fi.vla.fah.constant.FahVLACommonConstant;
import kd.fi.vla.fah.constant.enums.vla.VLACKQueryFieldGrpEnum;
import kd.fi.vla.fah.constant.enums.vla.VLADataRuleTypeEnum;
import kd.fi.vla.fah.constant.enums.vla.VLATableOperateTypeEnum;
import kd.fi.vla.fah.dao.regdim.FahRegSyncDimDaoImpl;
import kd.fi.vla.fah.dao.vla.FahVLAConfigDaoImpl;
import kd.fi.vla.fah.dto.FahCkRegDimModel;
import kd.fi.vla.fah.models.vla.FahVLAModelSyncConfig;
import kd.fi.vla.fah.models.vla.rules.BaseVLADataRule;
import kd.fi.vla.fah.models.vla.rules.FahUniJournalSyncToVLAScripts;
import kd.fi.vla.fah.models.vla.rules.FahVLADataCalcScripts;
import kd.fi.vla.fah.models.vla.rules.FahVLADataRuleBuilder;
import kd.fi.vla.fah.models.vla.rules.FahVLADataRules;
import kd.fi.vla.fah.models.vla.rules.FahVLADataSyncExecuteScripts;
import kd.fi.vla.fah.models.vla.rules.FahVLAInsertSqlTemplate;
import kd.fi.vla.fah.models.vla.rules.VLADataCalcRule;
import kd.fi.vla.fah.models.vla.structures.FahVLAStructureSyncConfig;

/**
 * VLA Model Config Service
 */

public class FahVLAModelConfigService {

    /**
     * Shared logger; the DDL build paths log the generated statements at info level.
     */
    private static final Log logger = LogFactory.getLog(FahVLAModelConfigService.class);

    /**
     * Eagerly created singleton; every caller shares the same DAO and cache references held in the
     * fields below.
     */
    private static final FahVLAModelConfigService instance = new FahVLAModelConfigService();

    public static FahVLAModelConfigService getInstance() {
        return FahVLAModelConfigService.instance;
    }

    /**
     * DAO for registered sync dimensions; it is used only to obtain the unified-journal field-name
     * convertor for a scheme.
     */
    private FahRegSyncDimDaoImpl regSyncDimDao = FahRegSyncDimDaoImpl.getInstance();
    private FahVLAConfigDaoImpl vlaConfigDao = FahVLAConfigDaoImpl.getInstance();

    /**
     * Distributed cache written by the update methods, so that JSON saved to the model record is
     * also visible under the matching script cache key.
     */
    private SimpleDataDistributeCacheService cacheService = SimpleDataDistributeCacheService.getInstance();

    /**
     * Returns false without touching the database when the model is missing, has no CK table name
     * or has no scheme. Otherwise it returns whether the lowercased table exists after the create
     * statement runs. A failed drop throws instead of returning false.
     */
    public boolean createVLAModelTable(long vlaModelId, boolean dropBeforeCreate) {
        FahVLAModelDTOs modelDTOs = FahBaseDaoImpl.loadDTODataByPK(FahVLAModelDTOs.class, vlaModelId);
        if (modelDTOs == null || StringUtils.isBlank(modelDTOs.getRegCKTable())
                || modelDTOs.getSchemeId() == null) {
            return Boolean.FALSE;
        }
        long schemeId = modelDTOs.getSchemeId();
        String vlaTableName = modelDTOs.getRegCKTable();
        // The DDL placeholder replacement and the existence check use the lowercased name, while
        // the drop uses the name exactly as stored on the model.
        String ckTableName = modelDTOs.getRegCKTable().toLowerCase(Locale.ROOT);
        Long vlaStructureId = modelDTOs.getRefStructureId();

        // 从结构中获取建表语句
        String createTableDDL = vlaConfigDao.getVLAStructure_FieldValue(vlaStructureId, FahVLAStrucEnum.CreateScripts.getDBFieldNumber(), String.class);
        // When no DDL is stored on the structure it is rebuilt with autoUpdate true, which also
        // saves it to the structure for later calls. A blank rebuild covers both a missing
        // structure (null) and a structure that does not allow table creation (empty string).
        if (StringUtils.isBlank(createTableDDL)) {
            createTableDDL = this.rebuildVLACreateTableDDLTemplate(vlaStructureId, Boolean.TRUE, Boolean.FALSE);
            if (StringUtils.isBlank(createTableDDL)) { // build Create Table DDL Failed
                return Boolean.FALSE;
            }
        }
        // Stored DDL is written against the template table name; every occurrence is swapped for
        // the model's table, so one structure DDL can serve several models.
        createTableDDL = createTableDDL.replace("t_fah_vla_template", ckTableName);

        // The scheme id selects the database helper, the route and the SQL dialect prefix used for
        // drop, create and the existence check.
        DatabaseDDLHelperFactory.DatabaseHelperPackage dbHelper = DatabaseDDLHelperFactory.getDatabaseHelperPackage(schemeId);

        // The drop, create and check run inside a TX.notSupported() handle, which
        // try-with-resources closes on every exit path, including the thrown drop failure.
        try (TXHandle tx = TX.notSupported()) {
            if (dropBeforeCreate) { // 需要先删除表
                if (!dbHelper.dbHelper.dropTable(dbHelper.dbRoute, vlaTableName, null)) {
                    throw new RuntimeException(String.format("Delete VLA Model Table:%s on %s Failed!", vlaTableName, dbHelper.dbRoute.getRouteKey()));
                }
            }

            // 创建表
            logger.info("Create Table DDL for VLA Model {}： \n{}", vlaModelId, createTableDDL);
            // The dialect prefix is prepended verbatim to the DDL text before execution.
            FahDB.execute(dbHelper.dbRoute, dbHelper.sqlDialectPrefix + createTableDDL);

            return dbHelper.dbHelper.isTableExist(dbHelper.dbRoute, ckTableName);
        }
    }

    /**
     * Rebuild VLA Create Table DDL Template
     */
    public String rebuildVLACreateTableDDLTemplate(long vlaStructureId, boolean autoUpdate, boolean dropBeforeCreate) {
        // Fields are not needed here because the full field groups are loaded separately below.
        final FahVLAStructureSyncConfig vlaStructureConfig = loadSingleVLAStructureConfig_only(vlaStructureId, Boolean.FALSE, Boolean.FALSE);
        if (vlaStructureConfig == null) {
            return null;
        }

        if (!VLATableOperateTypeEnum.isSupportTableOperate(vlaStructureConfig.getTabSupportOper(),
                VLATableOperateTypeEnum.Create_Table)) {
            logger.info("VLAStructure [{}] not support Create Table", vlaStructureId);
            return "";
        }

        // The output database scheme chooses the helper and meta builder, while the structure's
        // route key chooses where the template metadata is read from.
        long vlaOutputDBSysId = vlaStructureConfig.getVlaOutputDBSchemeId();
        DBRoute targetDBRoute = DBRoute.of(vlaStructureConfig.getTabDBRouteKey());

        DatabaseDDLHelperFactory.DatabaseHelperPackage dbHelperPack =
                DatabaseDDLHelperFactory.getDatabaseHelperPackage(vlaOutputDBSysId);
        DDLTableInfo vlaTemplateTabMeta = dbHelperPack.dbHelper.getTableMetaInfo(targetDBRoute,
                "t_fah_vla_template", true);
        if (vlaTemplateTabMeta == null) {
            throw new FahNotSupportedException(String.format("Load VLA Model's CK Table [%s] Meta Failed! !",
                    "t_fah_vla_template"));
        }

        // Field groups are keyed by a pair tuple and hold field infos by name; the same map feeds
        // the meta builder and the sort key selection.
        Map<PairTuple<String, String>, Map<String, DDLTableFieldInfo>> modelFieldGrps =
                vlaConfigDao.loadVLAStructureAllFields(vlaStructureId, vlaStructureConfig.getTabDBType());

        IFahDatabaseDDLMetaBuilder<DDLTableInfo> metaBuilder = DatabaseDDLHelperFactory.getFahDatabaseDDLMetaBuilder(vlaOutputDBSysId,
                modelFieldGrps);
        // The meta builder returns the template metadata merged with the structure's fields; the
        // drop flag is stored on that result so the generated DDL can carry a drop statement.
        vlaTemplateTabMeta = metaBuilder.buildDDLMetaInfo(vlaTemplateTabMeta);
        vlaTemplateTabMeta.setOutputDropBeforeCreateTable(dropBeforeCreate);

        // Keys
        Set<String> addSortKeyFieldNames = new HashSet<>(vlaTemplateTabMeta.getTotalFieldCnt());
        for (PairTuple<String, String> key : FahVLACommonConstant.VLA_Model_Default_OrderKeyGrp) {
            addSortKeyFieldNames.addAll(modelFieldGrps.getOrDefault(key, Collections.emptyMap()).keySet());
        }

        String createTableDDL = dbHelperPack.dbHelper.buildCreateTableDDL(vlaTemplateTabMeta, null,
                addSortKeyFieldNames::contains);

        logger.info("Build Create Table DDL for VLA Structure: {}\n{}", vlaStructureId, createTableDDL);

        // Saves the DDL to the structure's CreateScripts field only when generation produced text
        // and the caller asked for it. createVLAModelTable relies on this to avoid rebuilding the
        // DDL on the next call.
        if (createTableDDL != null && autoUpdate) {
            vlaConfigDao.update_VLAStructure_FieldValue(vlaStructureId, FahVLAStrucEnum.CreateScripts.getDBFieldNumber(), createTableDDL);
        }

        return createTableDDL;
    }

    /**
     * rebuild VLA Data Sync Execute Scripts
     */
    public FahVLADataSyncExecuteScripts rebuildVLADataSyncExecuteScripts(long vlaModelId, boolean allowEmptyDataFilter) {

        FahVLADataRules srcRules = vlaConfigDao.loadVLAModel_Rules(vlaModelId, allowEmptyDataFilter);

        if (srcRules == null || srcRules.getDataRules() == null) {
            return null;
        }

        Long structureId = srcRules.getStructureId();
        String ckTableName = srcRules.getRegCKTable();
        long schemeId = srcRules.getSchemeId();

        if (ckTableName == null) {
            throw new IllegalArgumentException(String.format("Not CK Table Found on VLA Model:" + vlaModelId));
        }

        // Fields are included because the overload reads the structure's output field names to
        // filter calc variables.
        FahVLAStructureSyncConfig vlaStructureConfig = this.loadSingleVLAStructureConfig_only(structureId, Boolean.FALSE, Boolean.TRUE);

        return this.rebuildVLADataSyncExecuteScripts(srcRules, schemeId, structureId, ckTableName, vlaStructureConfig);
    }

    /**
     * Assembles the data sync execute scripts. The builder gets the rules, the structure config
     * and the field-name convertor. The query field groups and the merged registered-dimension
     * fields are used to work out which extra source columns the row calc expressions read, and
     * all of these are folded into an insert SQL template that is handed to the builder.
     */
    protected FahVLADataSyncExecuteScripts rebuildVLADataSyncExecuteScripts(FahVLADataRules srcRules, long schemeId,
                                                                          long structureId,
                                                                          String ckTableName,
                                                                          FahVLAStructureSyncConfig vlaStructureConfig) {
        IFilterSegmentConvertor fieldSegmentConvertor = regSyncDimDao.getUJTable_FieldNameConvertor(schemeId);
        FahVLADataRuleBuilder builder = new FahVLADataRuleBuilder(srcRules.getId(), schemeId,
                structureId, srcRules.getRefStructureVerNum(), ckTableName);
        builder.setDataRules(srcRules.getDataRules());
        builder.setVlaStructureConfig(vlaStructureConfig);
        builder.setFilterSegmentConvertor(fieldSegmentConvertor);
        // 加载查询字段组
        List<DDLTableFieldInfo>[] queryFieldGrps = vlaConfigDao.loadVLAModelQueryFieldGrps(structureId, schemeId);
        if (queryFieldGrps == null || queryFieldGrps.length == 0) {
            throw new IllegalArgumentException(String.format("Invalid VLA Model Structure ID: %d, Table Name=%s",
                    structureId, ckTableName));
        }

        // 计算fields
        @SuppressWarnings("unchecked")
        Map<String, DDLTableFieldInfo>[] allRegFields = vlaConfigDao.load_all_ck_regdims(vlaStructureConfig.getSrcUJDBInfo().getId());
        // Merges all registered-dimension maps into one name lookup. When two maps share a field
        // name, the later map's entry overwrites the earlier one. Null or empty maps are skipped.
        Map<String, DDLTableFieldInfo> allFieldLookupMap = new HashMap<>(512);
        for (Map<String, DDLTableFieldInfo> map : allRegFields) {
            if (map == null || map.isEmpty()) {
                continue;
            }
            allFieldLookupMap.putAll(map);
        }
        Map<Long, VLADataCalcRule> calcRules = srcRules.getRule(VLADataRuleTypeEnum.Row_Field_Calc_Expression);
        Set<String> vlaStructureOutputFields = vlaStructureConfig.getFields().keySet(); // VLA Structure Output fields;
        // A model without row calc rules still proceeds, with an empty rule set, so no extra calc
        // query fields are added.
        calcRules = calcRules == null ? new HashMap<>(0) : calcRules;
        List<DDLTableFieldInfo> calcQueryFields = parse_query_field_from_calcRules(calcRules.values(), vlaStructureOutputFields, allFieldLookupMap);

        // Left joins are always used here; whether null values are converted follows the
        // structure's direct select-insert support.
        FahVLAInsertSqlTemplate insertSqlTemplate = buildTemplateVLA_DataSync_SQL(queryFieldGrps, ckTableName, calcQueryFields, Boolean.TRUE,
                vlaStructureConfig.isSupportDirectSelectInsert());
        builder.setInsertSqlTemplateSegment(insertSqlTemplate);

        FahVLADataSyncExecuteScripts finalScriptResult = builder.build();
        // Carries the template's pre-query filter map over to the final scripts after build(),
        // because the builder itself is given only the template.
        finalScriptResult.setCalcFieldPreQueryMap(insertSqlTemplate.getReQueryFilterValuesMap());

        return finalScriptResult;
    }

    /**
     * 从计算规则的变量节点中解析出需要额外查询的字段
     */
    protected List<DDLTableFieldInfo> parse_query_field_from_calcRules(Collection<VLADataCalcRule> calcRules,
                                                                       Set<String> vlaStructureOutputFields,
                                                                       Map<String, DDLTableFieldInfo> allFieldLookupMap) {
        Map<String, DDLTableFieldInfo> calcQueryFields = new LinkedHashMap<>(16);

        // With no output field set, no variable is excluded as an output field; only unknown names
        // are dropped.
        boolean needFilterField = vlaStructureOutputFields != null && !vlaStructureOutputFields.isEmpty();

        List<VariableASTNode> varNodes = new LinkedList<>();
        FahMiniScriptCompiledASTTree compiledScript;

        for (VLADataCalcRule calcRule : calcRules) {
            // Rules that are null or not yet compiled are skipped instead of being compiled here.
            if (calcRule == null || (compiledScript = calcRule.get_compiledScript()) == null) {
                continue;
            }

            compiledScript.visit_nodes(
                    node -> node instanceof VariableASTNode && StringUtils.isNotBlank(((VariableASTNode) node).getName()),
                    node -> varNodes.add(((VariableASTNode) node))
                    );
        }

        if (varNodes.isEmpty()) {
            return new ArrayList<>();
        }

        for (VariableASTNode varNode : varNodes) {
            // Variable names are lowercased before lookup, so the lookup map and the output field
            // set must hold lowercase keys for matches to succeed.
            String varFieldKey = varNode.getName().toLowerCase(Locale.ROOT);
            DDLTableFieldInfo fieldInfo;
            if ((needFilterField && vlaStructureOutputFields.contains(varFieldKey)) || (fieldInfo = allFieldLookupMap.get(varFieldKey)) == null) {
                // 1. 过滤掉运算后的结果字段
                // 2. 过滤掉无效字段
                continue;
            }
            // The LinkedHashMap removes duplicate variables while keeping the order in which they
            // first appear across the rules.
            calcQueryFields.put(varFieldKey, fieldInfo);
        }

        return new ArrayList<>(calcQueryFields.values());
    }

    /**
     * rebuild VLA Data Sync Scripts
     */
    public FahUniJournalSyncToVLAScripts rebuildVLADataSyncScripts(long vlaModelId, boolean allowEmptyDataFilter) throws ScriptException {
        FahVLADataRules srcRules = vlaConfigDao.loadVLAModel_Rules(vlaModelId, allowEmptyDataFilter);

        if (srcRules == null || srcRules.getDataRules() == null) {
            return null;
        }

        Long structureId = srcRules.getStructureId();
        String regTableName = srcRules.getRegCKTable();
        long schemeId = srcRules.getSchemeId();

        if (regTableName == null) {
            throw new IllegalArgumentException(String.format("Not CK Table Found on VLA Model:" + vlaModelId));
        }
        // result
        FahUniJournalSyncToVLAScripts result = new FahUniJournalSyncToVLAScripts(schemeId, vlaModelId, structureId,
                srcRules.getRefStructureVerNum(), regTableName);

        // The structure config is loaded once and shared by both the bundle and the execute
        // scripts built from it.
        FahVLAStructureSyncConfig vlaStructureConfig = this.loadSingleVLAStructureConfig_only(structureId, Boolean.FALSE,
                Boolean.TRUE);
        result.setVlaStructureConfig(vlaStructureConfig);
        FahVLADataSyncExecuteScripts dataSyncScripts = rebuildVLADataSyncExecuteScripts(srcRules, schemeId, structureId, regTableName,
                vlaStructureConfig);
        result.setDataSyncScripts(dataSyncScripts);

        // 描述文字转为script
        Map<String, Integer> selectFieldPos = dataSyncScripts.getSelectFieldPos();

        for (VLADataRuleTypeEnum ruleType : Compile_Rule_Types) {
            // Summary calc rules are skipped here, so only row-level expressions are compiled into
            // this bundle.
            if (ruleType == VLADataRuleTypeEnum.Sum_Field_Calc_Expression) {
                continue;
            }
            Map<Long, VLADataCalcRule> calcRules = srcRules.getRule(ruleType);
            if (calcRules == null || calcRules.isEmpty()) {
                continue;
            }

            // Row mode is passed explicitly, so each compiled tree is registered as a
            // Row_Field_Calc_Expression.
            FahVLACompliedCalcRuleCollection calcRuleCollection = buildCompliedCalcRuleCollection(calcRules.values(), selectFieldPos,
                    Boolean.FALSE);

            result.addCalcFieldScripts(new FahVLADataCalcScripts(Boolean.FALSE, selectFieldPos, calcRuleCollection)); // 行级填充
            // Flags the structure config inside the data sync scripts so that consumers know some
            // columns need values converted after the query.
            result.getDataSyncScripts().getStructureSyncConfig().setHasConvertValueField(Boolean.TRUE);
        }

        // 加载 维度- 扩展表 Map
        LinkedHashMap<String, String> regDimToExtTabMap = vlaConfigDao.load_vla_dim_exttab_map(vlaModelId);
        result.setRegDimToExtTabColMap(regDimToExtTabMap);

        return result;
    }

    /**
     * Rule types considered by rebuildVLADataSyncScripts; the summary entry is listed but skipped
     * by that loop.
     */
    final VLADataRuleTypeEnum[] Compile_Rule_Types = {
            VLADataRuleTypeEnum.Row_Field_Calc_Expression,
            VLADataRuleTypeEnum.Sum_Field_Calc_Expression
    };

    /**
     * Compiles each rule's source expression with the Fah script engine and registers it under its
     * transaction direction code and its output field's position. For example, a rule of direction
     * "l" whose output field maps to position 12 becomes addCalcRule("l", 12, rule), run for the rows
     * of direction "l". A null compile result or an output field missing from calcFieldPos raises
     * ScriptException.
     */
    public FahVLACompliedCalcRuleCollection buildCompliedCalcRuleCollection(Collection<VLADataCalcRule> srcRules,
                                                                          Map<String, Integer> calcFieldPos,
                                                                          boolean isSummaryCalcRule) throws ScriptException {
        FahVLACompliedCalcRuleCollection _compiledCalcRules = new FahVLACompliedCalcRuleCollection();
        // The flag only chooses the rule type recorded with each compiled tree; compilation is the
        // same in both modes.
        VLADataRuleTypeEnum calcRuleType = isSummaryCalcRule ? VLADataRuleTypeEnum.Sum_Field_Calc_Expression
                : VLADataRuleTypeEnum.Row_Field_Calc_Expression;
        for (VLADataCalcRule srcCalcRule : srcRules) {
            FahMiniScriptCompiledASTTree compiledASTTree = (FahMiniScriptCompiledASTTree) FahScriptHelper.compileScript(FahScriptHelper.ScriptEngineType.Fah_Script,
                    srcCalcRule.getSrcExpression());

            if (compiledASTTree == null) {
                throw new ScriptException("compile script error. srcCalcRule=" + srcCalcRule);
            }

            Integer fieldPos;
            if ((fieldPos = calcFieldPos.get(srcCalcRule.getOutputFieldName())) == null) {
                throw new ScriptException("Calculate Field Pos is null! srcCalcRule=" + srcCalcRule);
            }
            FahVLACompliedCalcRule calcRule = new FahVLACompliedCalcRule().setRuleType(calcRuleType).setAstTree(compiledASTTree);
            calcRule.setOutputFieldIndex(fieldPos);
            _compiledCalcRules.addCalcRule(srcCalcRule.getTransactionDirection() == null ? null
                    : srcCalcRule.getTransactionDirection().getCode(), fieldPos, calcRule);
        }

        return _compiledCalcRules;
    }

    /**
     * 更新VLA模型的数据同步脚本配置
     *
     * @param vlaModelId             VLA模型ID，用于标识特定的VLA模型
     * @param allowEmptyDataFilter   是否允许空的数据过滤器
     * @return 返回更新操作的结果，如果更新成功则为true，否则为false
     */
    public boolean updateVLAModelDataSyncScripts(long vlaModelId, boolean allowEmptyDataFilter) {
        // 重新构建VLA模型的执行脚本
        FahVLADataSyncExecuteScripts executeScripts = rebuildVLADataSyncExecuteScripts(vlaModelId, allowEmptyDataFilter);
        // 如果执行脚本为空，返回false表示更新失败
        if (executeScripts == null) {
            // A missing rule set leaves both the stored field and the cache untouched.
            return Boolean.FALSE;
        }

        // 将执行脚本对象序列化为JSON字符串
        String jsonStr = FahSerializeHelper.toJsonString(executeScripts);
        // 记录执行脚本的JSON字符串，用于日志记录和调试
        logger.info("FahVLADataSyncExecuteScripts JSON={}", jsonStr);
        // 更新VLA模型的数据同步脚本字段
        boolean result = vlaConfigDao.update_VLAModel_FieldValue(vlaModelId, FahVLAModelEnum.DataSyncScripts.getDBFieldNumber(), jsonStr);
        // 如果更新成功，将JSON字符串存入缓存
        if (result) {
            // The distributed cache is updated only after the DB write succeeds, so the cache
            // never holds scripts that failed to save.
            cacheService.put(FahVLACommonConstant.getVLADataSyncScriptCacheKey(vlaModelId), jsonStr);
        }
        // 返回更新操作的结果
        return result;
    }

    /**
     * 该方法用于更新VLA模型中的数据汇总脚本配置
     * 目前该方法并没有实现具体的序列化逻辑，写入的JSON字符串为null
     *
     * @param vlaModelId VLA模型的ID，用于标识具体的VLA模型
     * @return 返回更新是否成功的布尔值，成功则为true，失败则为false
     */
    public boolean updateVLAModelDataSumScripts(long vlaModelId) {
        // The value written to the DataSumScripts field and to the sum-script cache key is this
        // local variable.
        final String jsonStr = null; // 设置初始化变量
        // 记录执行脚本的JSON字符串，用于日志记录和调试
        logger.info("VLAModelDataSumScripts JSON={}", jsonStr);
        boolean result = vlaConfigDao.update_VLAModel_FieldValue(vlaModelId, FahVLAModelEnum.DataSumScripts.getDBFieldNumber(), jsonStr);
        if (result) {
            cacheService.put(FahVLACommonConstant.getVLASumScriptCacheKey(vlaModelId), jsonStr);
        }
        return result;
    }

    /**
     * Sentinel stored in the thread cache when a model's scripts cannot be built. Later lookups in
     * the same thread see it and return null without rebuilding. Matching uses Object.equals,
     * which here is identity.
     */
    private final static Object Dummy_Cache_Object = new Object();

    /**
     * Reads the model's registered CK table name and its structure's table-operation setting,
     * joining the model to its structure through frefstructureid.
     */
    static final String Query_VLA_Table_Info = "select model1.fRegCKTable, fTabSupportOper from t_fah_VLA_Model model1\n" +
            " inner join t_fah_VLA_Struc struc on struc.fid = model1.frefstructureid\n" +
            " where model1.fid = ?";

    /**
     * 加载VLA数据同步脚本
     *
     * @param vlaModelId  指定VLA模型的ID
     * @param forceReload 是否强制按VLA模型规则重新构建脚本
     * @return 返回加载的FahVLADataSyncExecuteScripts对象，可能为session缓存或字段值解析得到，找不到时返回null
     */
    public FahVLADataSyncExecuteScripts loadVLADataSyncScripts_FromCache(Long vlaModelId, boolean forceReload) {
        if (vlaModelId == null) {
            return null;
        }
        FahVLADataSyncExecuteScripts result = null;

        String cacheKey = FahVLACommonConstant.getVLADataSyncScriptCacheKey(vlaModelId);
        String jsonStr = null;
        Object cacheObj;

        // The loop index is the lookup step: 0 is the thread cache, 2 is the DB field and 3 is the
        // rebuild.
        for (int i = (forceReload ? 3 : 0); i < 4; i++) {
            switch (i) {
                case 0: { // Session 缓存
                    if ((cacheObj = ThreadCache.get(cacheKey)) instanceof FahVLADataSyncExecuteScripts) {
                        return (FahVLADataSyncExecuteScripts) cacheObj;
                    } else if (Dummy_Cache_Object.equals(cacheObj)) { // 空对象，说明加载不到
                        return null;
                    }
                    break;
                }
                case 2: { // DB
                    jsonStr = vlaConfigDao.getVLAModelFieldValue(vlaModelId, FahVLAModelEnum.DataSyncScripts.getDBFieldNumber(), String.class);
                    // A blank stored value jumps straight to the next step, the rebuild.
                    if (StringUtils.isBlank(jsonStr)) { // 空数据，说明 DB中没有存储
                        continue;
                    }
                    break;
                }
                case 3: { // VLA模器计算，仅当实在加载不到才进行
                    boolean allowEmptyDataFilter = vlaConfigDao.isVLAModel_SupportEmptyDataFilter(vlaModelId);
                    result = this.rebuildVLADataSyncExecuteScripts(vlaModelId, allowEmptyDataFilter);
                    // An invalid model is remembered with the sentinel before returning, so
                    // repeated calls in this thread stay cheap.
                    if (result == null) { // 模型不合法，也要缓存
                        ThreadCache.put(cacheKey, Dummy_Cache_Object);
                        return null;
                    }
                    // Serializing the rebuilt result gives the JSON string that is cached and
                    // written back below.
                    jsonStr = FahSerializeHelper.toJsonString(result);
                    break;
                }
                default: { // do nothing
                    break;
                }
            }
            // Only JSON read from the DB reaches this deserialization, because a rebuild has
            // already set result. A parse error or a result without a structure config falls
            // through to the next step, which leads to a rebuild.
            if (result == null && StringUtils.isNotBlank(jsonStr)) {
                try {
                    result = FahSerializeHelper.fromJsonString(jsonStr, FahVLADataSyncExecuteScripts.class);
                    if (result.getStructureSyncConfig() == null) {
                        result = null;
                        continue;
                    }
                } catch (Exception ex) {
                    logger.error(ex.getLocalizedMessage(), ex);
                    continue;
                }
            }
            if (result != null) {
                // The JSON string, not the object, is what gets stored under the cache key.
                ThreadCache.put(cacheKey, jsonStr); // 缓存
                // The condition holds only for step 3, so scripts loaded from the DB are never
                // rewritten and only freshly rebuilt scripts are persisted.
                if (i > 1 && i > 2) { // 实时计算的才提交
                    String jsonStrFinal = jsonStr;
                    // 提交数据库
                    FahDB.do_new_tx_consume(tx -> {
                        vlaConfigDao.update_VLAModel_FieldValue(vlaModelId, FahVLAModelEnum.DataSyncScripts.getDBFieldNumber(), jsonStrFinal);
                    });
                }
                return result;
            }
        }
        return result;
    }

    /**
     * 根据VLA模型ID加载VLA数据同步脚本
     *
     * @param vlaModelId VLA模型的ID，用于唯一标识一个VLA模型
     * @return 返回与给定VLA模型ID对应的VLA数据同步执行脚本，不强制重新加载
     */
    public FahVLADataSyncExecuteScripts loadVLADataSyncScripts_FromCache(long vlaModelId) {
        // Same lookup without forcing, so any cached or stored scripts are used before a rebuild.
        return loadVLADataSyncScripts_FromCache(vlaModelId, Boolean.FALSE);
    }

    /**
     * 加载VLA同步脚本
     * 该方法根据提供的VLA模型ID，尝试从缓存或数据库中获取VLA同步脚本配置
     * 如果缓存中或数据库中存在脚本配置，则直接返回，否则根据VLA模型的规则重新构建脚本
     * 当forceReload为true时，将强制从VLA模型规则重新构建脚本
     *
     * @param vlaModelId  VLA模型的ID，用于标识特定的VLA模型
     * @param forceReload 是否强制重新加载脚本配置，如果为true，则忽略缓存和数据库中的脚本配置
     * @return 返回VLA同步脚本对象，如果vlaModelId为null或脚本无法构建，则返回null
     */
    public FahUniJournalSyncToVLAScripts load_VLASyncScripts_FromCache(Long vlaModelId, boolean forceReload) throws ScriptException {
        if (vlaModelId == null) {
            return null;
        }
        FahUniJournalSyncToVLAScripts result = null;

        String cacheKey = FahVLACommonConstant.getUJToVLASyncScriptCacheKey(vlaModelId);
        String jsonStr = null;
        Object cacheObj;

        // Same step order as the data sync loader: 0 is the thread cache, 2 is the stored model
        // field, 3 is the rebuild, and forceReload jumps straight to step 3.
        for (int i = (forceReload ? 3 : 0); i < 4; i++) {
            switch (i) {
                case 0: { // Session 缓存
                    // Only an already-built bundle object stored under the key returns
                    // immediately; any other cached value moves on to later steps.
                    if ((cacheObj = ThreadCache.get(cacheKey)) instanceof FahUniJournalSyncToVLAScripts) {
                        return (FahUniJournalSyncToVLAScripts) cacheObj;
                    } else if (Dummy_Cache_Object.equals(cacheObj)) { // 空对象，说明加载不到
                        return null;
                    }
                    break;
                }
                case 2: { // DB
                    jsonStr = vlaConfigDao.getVLAModelFieldValue(vlaModelId, FahVLAModelEnum.DataSyncScripts.getDBFieldNumber(), String.class);
                    if (StringUtils.isBlank(jsonStr)) { // 空数据，说明 DB中没有存储
                        continue;
                    }
                    break;
                }
                case 3: { // VLA模器计算，仅当实在加载不到才进行
                    boolean allowEmptyDataFilter = vlaConfigDao.isVLAModel_SupportEmptyDataFilter(vlaModelId);
                    // The rebuild can throw ScriptException when a calc expression fails to
                    // compile; that exception propagates to the caller instead of being cached.
                    result = this.rebuildVLADataSyncScripts(vlaModelId, allowEmptyDataFilter);
                    if (result == null) { // 模型不合法，也要缓存
                        ThreadCache.put(cacheKey, Dummy_Cache_Object);
                        return null;
                    }
                    jsonStr = FahSerializeHelper.toJsonString(result);
                    break;
                }
                default: { // do nothing
                    break;
                }
            }
            if (result == null && StringUtils.isNotBlank(jsonStr)) {
                try {
                    // Stored JSON without a structure config is treated as unusable and leads to a
                    // rebuild on the next step.
                    result = FahSerializeHelper.fromJsonString(jsonStr, FahUniJournalSyncToVLAScripts.class);
                    if (result.getVlaStructureConfig() == null) {
                        result = null;
                        continue;
                    }
                } catch (Exception ex) {
                    logger.error(ex.getLocalizedMessage(), ex);
                    continue;
                }
            }
            if (result != null) {
                ThreadCache.put(cacheKey, jsonStr); // 缓存
                // True only for step 3; only a rebuilt bundle's execute scripts are written back,
                // in a new transaction.
                if (i > 1 && i > 2) { // 实时计算的才提交
                    String jsonStrFinal = FahSerializeHelper.toJsonString(result.getDataSyncScripts());
                    // 提交数据库
                    FahDB.do_new_tx_consume(tx -> {
                        vlaConfigDao.update_VLAModel_FieldValue(vlaModelId, FahVLAModelEnum.DataSyncScripts.getDBFieldNumber(), jsonStrFinal);
                    });
                }
                return result;
            }
        }
        return result;
    }

    /**
     * 构建VLA数据同步的Insert SQL模板
     * 该方法先构建主表的固定字段、关联表及各查询字段组的查询字段，再将所有字段拼接为目标表的Insert语句
     *
     * @param queryFieldGrps   字段对象的查询字段组列表，用于构建Insert语句
     * @param ckTableName      CK表名，用于构建Insert语句的表名
     * @param calcQueryFields  计算字段的查询字段信息列表，用于构建Insert语句中的计算字段部分
     * @param useLeftJoin      是否使用左连接，否则使用内连接关联各查询表
     * @param autoConvertNullValue 是否自动转换空值，影响查询语句的生成
     * @return 返回创建好的FahVLAInsertSqlTemplate实例
     */
    public FahVLAInsertSqlTemplate buildTemplateVLA_DataSync_SQL(List<DDLTableFieldInfo>[] queryFieldGrps, String ckTableName,
                                                                 List<DDLTableFieldInfo> calcQueryFields, boolean useLeftJoin, boolean autoConvertNullValue) {
        List<String> insertFields = new LinkedList<>();

        // The main unified-journal table uses the UJ_Dim group's alias, and every other group is
        // joined onto it.
        FahDynSQLTableSegment mainTab = new FahDynSQLTableSegment("t_fah_uj_main", VLACKQueryFieldGrpEnum.UJ_Dim.getAlias());
        for (FahVLATemplateEnum fixedField : FahVLACommonConstant.VLA_Model_Fixed_Template_Field) {
            insertFields.add(fixedField.getDBFieldNumber());
            switch (fixedField) {
                // Transaction direction is selected as the literal token $TransDirectionCode built
                // as an SQL string value. The row appears under the column name of that template
                // field rather than being read from a table.
                case TransDirection: {
                    mainTab.select(null, StringUtils.buildSQLStringValues(new String[]{"$TransDirectionCode"}),
                            FahVLATemplateEnum.TransDirection.getDBFieldNumber(),
                            Boolean.FALSE);
                    break;
                }
                case RuleVersion: {
                    // The rule version is selected as the literal token $RuleVersion, not quoted,
                    // under the template field's column name.
                    mainTab.select(null, "$RuleVersion", FahVLATemplateEnum.RuleVersion.getDBFieldNumber(),
                            Boolean.FALSE);
                    break;
                }
                case Id: { // VLA模板的id字段对应的是uj表的fentryid
                    mainTab.select(VLACKQueryFieldGrpEnum.UJ_Dim.getAlias(), "fentryid");
                    break;
                }
                // All other fixed fields are read from the main table under their own template
                // column names.
                default: {
                    mainTab.select(VLACKQueryFieldGrpEnum.UJ_Dim.getAlias(), fixedField.getDBFieldNumber());
                    break;
                }
            }
        }
        // where
        mainTab.whereExpress("uj.fdeleted_flag_ck = '0'");

        JoinType tabJoinType = useLeftJoin ? JoinType.LEFT_JOIN : JoinType.INNER_JOIN;
        // A group is joined only when it defines a join field and has at least one query field.
        // queryFieldGrps must therefore have an entry for every group index, or the array access
        // fails.
        for (VLACKQueryFieldGrpEnum grp : VLACKQueryFieldGrpEnum.values()) {
            List<DDLTableFieldInfo> grpBuf;
            if (grp.getCurTabJoinField() == null || (grpBuf = queryFieldGrps[grp.getIdx()]) == null || grpBuf.isEmpty()) {
                continue;
            }

            mainTab.join(tabJoinType, grp.getCkTableName(), grp.getAlias(), grp.getCurTabJoinField(),
                    grp.getMainTabJoinField());
        }

        // This map is returned inside the template, and rebuildVLADataSyncExecuteScripts copies it
        // onto the final scripts.
        Map<String, PreQueryFilterValues> reQueryFilterValuesMap = new LinkedHashMap<>(4);

        List<DDLTableFieldInfo> calcFieldList = new LinkedList<>();

        // Each group's fields are added in enum order; calc fields found in any group are
        // collected instead of being selected.
        for (VLACKQueryFieldGrpEnum grpType : VLACKQueryFieldGrpEnum.values()) {
            List<DDLTableFieldInfo> grpList;
            if ((grpList = queryFieldGrps[grpType.getIdx()]) == null || grpList.isEmpty()) {
                continue;
            }

            _add_query_field(grpList, calcFieldList, mainTab, insertFields, grpType, autoConvertNullValue);
        }

        if (calcQueryFields != null && !calcQueryFields.isEmpty()) {
            // Extra calc query fields have no group, so the field's own prefix is used as the
            // table alias when adding them.
            _add_query_field(calcQueryFields, calcFieldList, mainTab, insertFields, null, autoConvertNullValue);
        }

        // Calc fields are selected as null with their own column names and placed at the end of
        // both lists. Their values are filled in later by the compiled calc scripts, using the
        // select positions.
        if (!calcFieldList.isEmpty()) {
            for (DDLTableFieldInfo calcField : calcFieldList) {
                mainTab.select(null, "null " + calcField.getNumber(), Boolean.FALSE); // 计算字段，先以null占位
                insertFields.add(calcField.getNumber());
            }
        }

        StringBuilder insertSql = new StringBuilder();
        insertSql.append("Insert into ").append(ckTableName.toLowerCase(Locale.ROOT)).append("(\n\t");
        boolean first = Boolean.TRUE;
        // Tracks the characters of field names written since the last line break. A newline is
        // added after a name pushes the total past 160. For example, names of 50, 60 and 60
        // characters reach 170, so a break follows the third name and the count resets.
        int length = 0;
        for (String f : insertFields) {
            if (first) {
                first = Boolean.FALSE;
            } else {
                insertSql.append(',');
            }
            insertSql.append(f);
            length += f.length();

            if (length > 160) {
                insertSql.append("\n");
                length = 0;
            }
        }
        insertSql.append(")");

        // The template holds the select segment, the INSERT column header and the ordered field
        // names together, so callers can match select positions to output columns.
        return new FahVLAInsertSqlTemplate(mainTab, insertSql.toString(), insertFields, reQueryFilterValuesMap);
    }

    /**
     * Appends one batch of fields to the select and insert lists in step with each other. Calc
     * fields go to calcFieldList and are deferred. Each remaining field is read through its own
     * prefix, or through the group alias when it has none, under its own name, with the
     * null-conversion flag and its default value passed to the select.
     */
    protected void _add_query_field(Collection<DDLTableFieldInfo> queryFields, List<DDLTableFieldInfo> calcFieldList,
                                    FahDynSQLTableSegment mainTab, List<String> insertFields, VLACKQueryFieldGrpEnum grpType, boolean autoConvertNullValue) {
        if (queryFields.isEmpty()) {
            return;
        }
        for (DDLTableFieldInfo field : queryFields) {
            // 计算字段不直接查询，单独收集
            if (field.isCalcField()) {
                calcFieldList.add(field);
                continue;
            }
            mainTab.select(field.getFieldPrefix() == null ? grpType.getAlias() : field.getFieldPrefix(), field.getNumber(), field.getNumber(),
                    Boolean.FALSE, autoConvertNullValue, field.getDefaultValue());
            insertFields.add(field.getNumber());
        }
    }

    public Map<String, FahCkRegDimModel> loadVLA_PKFields(long vlaModelId) {
        return vlaConfigDao.loadVLA_PKFields(vlaModelId);
    }

    public Map<Long, BaseVLADataRule> loadVLAModel_SumRules(long vlaModelId) {
        return vlaConfigDao.loadVLAModel_SumRules(vlaModelId);
    }

    public Map<String, FahCkRegDimModel> loadVLA_AllTableFields(long vlaStructureId) {
        return vlaConfigDao.loadVLA_AllTableFields(vlaStructureId);
    }

    /**
     * The TRUE flag makes the DAO treat the ids as VLA model ids rather than structure ids.
     */
    public Map<Long, FahVLAStructureSyncConfig> loadVLAStructureConfig_By_VLAModelId(Collection<Long> vlaModelIds, boolean loadFieldConfig) {
        return vlaConfigDao._loadVLAStructureConfig(vlaModelIds, Boolean.TRUE, loadFieldConfig);
    }

    /**
     * The FALSE flag makes the DAO treat the ids as structure ids.
     */
    public Map<Long, FahVLAStructureSyncConfig> loadVLAStructureConfig_By_VLAStructureId(Collection<Long> vlaStructureIds, boolean loadFieldConfig) {
        return vlaConfigDao._loadVLAStructureConfig(vlaStructureIds, Boolean.FALSE, loadFieldConfig);
    }

    /**
     * Loads one structure config through the batch DAO call with a single-id set. useVlaModelId
     * says whether srcId is a model id or a structure id. A null id, or an empty or null DAO
     * result, gives null; otherwise the first value is returned.
     */
    public FahVLAStructureSyncConfig loadSingleVLAStructureConfig_only(Long srcId, boolean useVlaModelId, boolean includeFields) {
        if (srcId == null) {
            return null;
        }

        Map<Long, FahVLAStructureSyncConfig> result = vlaConfigDao.loadVLAStructureConfigs_only(Collections.singleton(srcId), useVlaModelId, includeFields);

        return result == null || result.isEmpty() ? null : result.values().iterator().next();
    }

    /**
     * 加载VLA表信息。
     *
     * @param vlaModelId VLA模型的ID，用于查询特定VLA模型的相关信息。
     * @return 返回一个PairTuple对象，包含VLA模型相关的表名和操作类型
     */
    public PairTuple<String, Integer> loadVLATableInfo(Long vlaModelId) {
        // Runs the model/structure join for a single row and maps column 0 to the table name and
        // column 1 to the table-operation value.
        return FahBaseDaoImpl.getTableSingleRowValue(FAHCommonConstant.FAH, Query_VLA_Table_Info,
                new Object[]{vlaModelId}, row -> new PairTuple<>(row.getString(0), row.getInteger(1)));
    }

    public Map<Long, FahVLAModelSyncConfig> batchLoadVLAModelConfigs(Collection<Long> vlaModelIds, boolean loadVlaStructureConfig, boolean loadVlaStructureFieldConfig) {
        return vlaConfigDao.loadVLAModelConfigs(vlaModelIds, loadVlaStructureConfig, loadVlaStructureFieldConfig);
    }

    public FahVLAModelSyncConfig loadVLAModelConfig(Long vlaModelId, boolean loadVlaStructureConfig, boolean loadVlaStructureFieldConfig) {
        if (vlaModelId == null) {
            return null;
        }
        // Single-id use of the batch loader; the entry is looked up by the same id, so a model the
        // DAO does not return gives null.
        Map<Long, FahVLAModelSyncConfig> vlaModelConfigs = vlaConfigDao.loadVLAModelConfigs(Collections.singletonList(vlaModelId), loadVlaStructureConfig, loadVlaStructureFieldConfig);

        return vlaModelConfigs.get(vlaModelId);
    }

}
