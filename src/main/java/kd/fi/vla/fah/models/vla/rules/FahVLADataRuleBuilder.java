/*
 * Collects data rules grouped by rule type, then builds data sync scripts from the fetch rules.
 * Each fetch rule's JSON FilterCondition is turned into a SQL fragment with prepared parameters,
 * and insertSqlTemplateSegment wraps that fragment in an insert statement. The rule is then added
 * to a new FahVLADataSyncExecuteScripts. Before build runs, the insert template and the structure
 * config must be set. Before addRule runs, setDataRules must supply the group array, because
 * neither constructor allocates it. Last, build records a position for each distinct lowercased
 * insert field.
 */
package kd.fi.vla.fah.models.vla.rules;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.entity.filter.FilterCondition;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.annotation.NotNull;
import kd.fi.v2.fah.drivers.common.DatabaseDDLHelperFactory;
import kd.fi.v2.fah.drivers.common.IDatabaseDDLHelper;
import kd.fi.v2.fah.sqlbuilder.qfilters.DummyFilterSegmentConvertor;
import kd.fi.v2.fah.sqlbuilder.qfilters.IFilterSegmentConvertor;
import kd.fi.v2.fah.sqlbuilder.qfilters.PreQueryFilterValues;
import kd.fi.v2.fah.sqlbuilder.qfilters.QFilterBranchTreeBuilder;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.vla.fah.constant.enums.vla.VLADataRuleTypeEnum;
import kd.fi.vla.fah.models.vla.structures.FahVLAStructureSyncConfig;

/**
 * @className: FahVLADataRuleBuilder
 * @description: 根据数据取数规则构建数据流入脚本
 */
public class FahVLADataRuleBuilder {
    protected Long modelId;
    protected Long schemeId;
    protected Long structureId;

    protected int refStructureVerNum;

    protected String regCKTable;
    /**
     * 按规则类型分组的数据取数规则，数组下标为规则类型的序号
     */
    protected Map<Long, BaseVLADataRule>[] dataRules;

    /**
     * Required by build. It supplies the insert SQL for each rule and the field list that fixes
     * selectFieldPos.
     */
    protected FahVLAInsertSqlTemplate insertSqlTemplateSegment;

    /**
     * Used by the no-argument build. The five-argument constructor fills it with a new
     * DummyFilterSegmentConvertor.
     */
    protected IFilterSegmentConvertor filterSegmentConvertor;

    protected FahVLAStructureSyncConfig vlaStructureConfig;
    protected boolean allowEmptyDataFilter;

    public FahVLADataRuleBuilder(Long modelId, long schemeId, Long structureId, int refStructureVerNum, String regCKTable) {
        this(modelId, schemeId, structureId, refStructureVerNum, regCKTable, getDummyFieldConvertor());
    }

    /**
     * Returns a new instance on every call.
     */
    public static IFilterSegmentConvertor getDummyFieldConvertor() {
        return new DummyFilterSegmentConvertor();
    }

    public FahVLADataRuleBuilder(Long modelId, long schemeId, Long structureId, int refStructureVerNum, String regCKTable, IFilterSegmentConvertor filterSegmentConvertor) {
        this.modelId = modelId;
        this.structureId = structureId;
        this.schemeId = schemeId;
        this.refStructureVerNum = refStructureVerNum;
        this.regCKTable = regCKTable;
        this.filterSegmentConvertor = filterSegmentConvertor;
    }

    public <T extends BaseVLADataRule> T addRule(T srcRule) {
        // A rule that is null, or has no type or no direction, is skipped without error but still
        // returned.
        if (srcRule != null && srcRule.getRuleType() != null && srcRule.getTransactionDirection() != null) {
            // dataRules must already exist and be longer than this ordinal; each group's map is
            // created on first use.
            final int grpIdx = srcRule.getRuleType().ordinal();
            Map<Long, BaseVLADataRule> mapBuf;
            if ((mapBuf = dataRules[grpIdx]) == null) {
                dataRules[grpIdx] = mapBuf = new HashMap<>(4);
            }
            // Keyed by rule id, so a second rule with the same id replaces the first.
            mapBuf.put(srcRule.getId(), srcRule);
        }
        return srcRule;
    }

    public FahVLADataSyncExecuteScripts build(@NotNull IFilterSegmentConvertor filterSegmentConvertor) {
        // The converter passed in takes precedence over the field; the no-argument build passes
        // the field.
        if (filterSegmentConvertor == null) {
            throw new IllegalArgumentException("IFilterSegmentConvertor is null!");
        }
        if (insertSqlTemplateSegment == null) {
            throw new IllegalArgumentException("VLAInsertSqlTemplate is null!");
        }
        if (vlaStructureConfig == null) {
            throw new IllegalArgumentException("FahVLAStructureSyncConfig is null!");
        }
        final FahVLADataSyncExecuteScripts result = new FahVLADataSyncExecuteScripts(modelId, structureId, refStructureVerNum, regCKTable, schemeId);
        result.setStructureSyncConfig(vlaStructureConfig);

        // Read once and applied to every insert statement built below.
        final boolean supportDirectSelectInsert = vlaStructureConfig.isSupportDirectSelectInsert();

        Map<Long, BaseVLADataRule> filterDataRules;
        // 判断是否有过滤规则
        if (dataRules != null && (filterDataRules = dataRules[VLADataRuleTypeEnum.Data_Fetch_Rule.ordinal()]) != null && !filterDataRules.isEmpty()) {
            VLADataSyncRule dataSyncRule;
            // Looked up once per build for the scheme, to supply the select join hint for each
            // insert.
            final IDatabaseDDLHelper ddlHelper = DatabaseDDLHelperFactory.getDatabaseDDLHelper(schemeId);
            for (BaseVLADataRule rule : filterDataRules.values()) {
                // Every rule in this group must be a VLADataSyncRule or the cast fails. A rule
                // that fails to parse is dropped without error. Parsing changes the stored rule in
                // place.
                if ((dataSyncRule = parseFilterConditionExpression((VLADataSyncRule) rule, filterSegmentConvertor)) != null) {
                    // 组装插入语句模版
                    dataSyncRule.setSrcExpression(insertSqlTemplateSegment.buildInsertSql(dataSyncRule, null, supportDirectSelectInsert, ddlHelper.getSelect_Join_Hint()));
                    result.addVLADataRule(dataSyncRule);
                }
            }
        }

        // 设置字段的位置信息
        final List<String> selectFields = insertSqlTemplateSegment.getInsertFields();
        // For insert fields ["Amount","ORG","amount"] the map becomes {"amount":0,"org":1}. A
        // later duplicate that differs only in case keeps the first position, and pos advances
        // only for new keys.
        final LinkedHashMap<String, Integer> selectFieldPos = new LinkedHashMap<>(selectFields.size());
        result.setSelectFieldPos(selectFieldPos);
        String fieldNumberBuf;
        int pos = 0;
        for (final String field : selectFields) {
            // Locale.ROOT keeps lowercasing independent of the default locale, for example with
            // the Turkish dotted i.
            if (!selectFieldPos.containsKey(fieldNumberBuf = field.toLowerCase(Locale.ROOT))) {
                selectFieldPos.put(fieldNumberBuf, pos++);
            }
        }
        return result;
    }

    public FahVLADataSyncExecuteScripts build() {
        return build(filterSegmentConvertor);
    }

    /**
     * Rewrites dataSyncRule in place (expression, sqlParams and pre-query values) and returns it.
     * It returns null when the expression is blank, is not valid FilterCondition JSON, or parses
     * to null.
     */
    public static VLADataSyncRule parseFilterConditionExpression(VLADataSyncRule dataSyncRule, IFilterSegmentConvertor filterSegmentConvertor) {
        final Map<String, List<Object>> sqlParamGrpMap = new LinkedHashMap<>(8);
        // Receives every value handed to the converter callback, in call order, and later becomes
        // sqlParams.
        List<Object> _sqlParamBuf = new ArrayList<>(128);

        final String srcExpression;

        if (StringUtils.isBlank(srcExpression = dataSyncRule.getSrcExpression())) {
            return null;
        }
        final FilterCondition filterCondition;
        try {
            // Any parsing exception is swallowed and reported only as null.
            if ((filterCondition = JSON.parseObject(srcExpression, FilterCondition.class)) == null) {
                return null;
            }
        } catch (Exception ex) {
            return null;
        }

        String srcExpressionBuf = srcExpression;

        // Without filter rows, a filter of exactly "2=2" becomes the expression; any other filter
        // yields null, since the source text is not a SQL condition.
        if (filterCondition.getFilterRow() == null || filterCondition.getFilterRow().isEmpty()) {
            if ("2=2".equals(filterCondition.getFilter())) {
                srcExpressionBuf = "2=2";
            } else {
                return null;
            }
        } else {
            // The converter produces the SQL text as the key and pre-query filter values as the
            // value, and calls back with each field and its parameter values.
            final PairTuple<String, Map<String, PreQueryFilterValues>> result = QFilterBranchTreeBuilder.convertSimpleFilterRowToSQL(filterCondition.getFilterRow(),
                    (field, val) -> {
                        sqlParamGrpMap.computeIfAbsent(field, (v) -> new LinkedList<>()).addAll(val);
                        _sqlParamBuf.addAll(val);
                    },
                    filterSegmentConvertor
            );
            srcExpressionBuf = result.getKey();
            // The rule gets a LinkedHashMap copy of the pre-query values only when some exist;
            // otherwise the rule's existing map is left alone.
            if (result.getValue() != null && !result.getValue().isEmpty()) {
                dataSyncRule.setPreQueryFilterValuesMap(new LinkedHashMap<>(result.getValue()));
            }
        }

        // 设置sql生成的语句
        dataSyncRule.setSrcExpression(srcExpressionBuf);
        // 设置预编译的参数
        dataSyncRule.setSqlParams(_sqlParamBuf.isEmpty() ? null : _sqlParamBuf.toArray());
        return dataSyncRule;
    }

    /**
     * Uses a new DummyFilterSegmentConvertor for the conversion.
     */
    public static VLADataSyncRule parseFilterConditionExpression(VLADataSyncRule dataSyncRule) {
        return parseFilterConditionExpression(dataSyncRule, getDummyFieldConvertor());
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public Long getStructureId() {
        return structureId;
    }

    public void setStructureId(Long structureId) {
        this.structureId = structureId;
    }

    public String getRegCKTable() {
        return regCKTable;
    }

    public void setRegCKTable(String regCKTable) {
        this.regCKTable = regCKTable;
    }

    public Map<Long, BaseVLADataRule>[] getDataRules() {
        return dataRules;
    }

    /**
     * Each slot is indexed by a VLADataRuleTypeEnum ordinal, so the array must be long enough for
     * every type passed to addRule. Null slots are filled on demand.
     */
    public void setDataRules(Map<Long, BaseVLADataRule>[] dataRules) {
        this.dataRules = dataRules;
    }

    public FahVLAInsertSqlTemplate getInsertSqlTemplateSegment() {
        return insertSqlTemplateSegment;
    }

    public void setInsertSqlTemplateSegment(FahVLAInsertSqlTemplate insertSqlTemplateSegment) {
        this.insertSqlTemplateSegment = insertSqlTemplateSegment;
    }

    public IFilterSegmentConvertor getFilterSegmentConvertor() {
        return filterSegmentConvertor;
    }

    public void setFilterSegmentConvertor(IFilterSegmentConvertor filterSegmentConvertor) {
        this.filterSegmentConvertor = filterSegmentConvertor;
    }

    public int getRefStructureVerNum() {
        return refStructureVerNum;
    }

    public void setRefStructureVerNum(int refStructureVerNum) {
        this.refStructureVerNum = refStructureVerNum;
    }

    public FahVLAStructureSyncConfig getVlaStructureConfig() {
        return vlaStructureConfig;
    }

    public void setVlaStructureConfig(FahVLAStructureSyncConfig vlaStructureConfig) {
        this.vlaStructureConfig = vlaStructureConfig;
    }

    public boolean isAllowEmptyDataFilter() {
        return allowEmptyDataFilter;
    }

    public void setAllowEmptyDataFilter(boolean allowEmptyDataFilter) {
        this.allowEmptyDataFilter = allowEmptyDataFilter;
    }

    public Long getSchemeId() {
        return schemeId;
    }

    public void setSchemeId(Long schemeId) {
        this.schemeId = schemeId;
    }
}
