/*
 * Thread cache of runtime accounting rule models and entry merge rule models. The accounting rule
 * of an event rule is compiled into value handles for entry header and line columns, with rule
 * lines grouped by the bill entry holding the amount so each group queries its source data once.
 * Configuration errors are gathered into the model's error message instead of being thrown.
 */
package kd.fi.v2.fah.cache.cacheservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.orm.query.QFilter;
import kd.fi.v2.fah.cache.threadcache.EvtRuleThreadCache;
import kd.fi.v2.fah.constant.enums.xla.FahXLAHeadField;
import kd.fi.v2.fah.constant.enums.xla.FahXLALineField;
import kd.fi.v2.fah.dao.FahAcctRuleDataDao;
import kd.fi.v2.fah.datasource.FahQueryEntitySrcType;
import kd.fi.v2.fah.getvaluehandle.datainterface.IGetValueHandle;
import kd.fi.v2.fah.getvaluehandle.factory.AccountBookFactory;
import kd.fi.v2.fah.getvaluehandle.factory.GetValueHandleFactory;
import kd.fi.v2.fah.models.MainEntityKey;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;
import kd.fi.v2.fah.models.event.eventrule.EventRuleLineCfg;
import kd.fi.v2.fah.models.event.eventrule.EventRuleModelCfg;
import kd.fi.v2.fah.models.event.eventrule.FieldAliasInfo;
import kd.fi.v2.fah.models.groupmerge.GroupAndMergeRuleModel;
import kd.fi.v2.fah.models.xla.AutoSetValueHandle;
import kd.fi.v2.fah.models.xla.XLARuleAcctPurpGroup;
import kd.fi.v2.fah.models.xla.XLARuleLineConfig;
import kd.fi.v2.fah.models.xla.XLARuleModelConfig;
import kd.fi.v2.fah.models.xla.XLARuleSourceDataGroup;
import kd.fi.v2.fah.util.FahGroupMergeModelUtil;
import kd.fi.v2.fah.utils.EventRuleUtils;
import kd.fi.v2.fah.utils.ExtractFieldUtils;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 核算规则运行模型与分录合并规则的线程缓存. 核算规则模型按事件规则加载: 规则头(fah_acctrule)、
 * 核算目的组(fah_evt_acctpublicinfo)和规则行(fah_evt_acctline)中各字段的取值配置被编译为取值器,
 * 写入分录头、分录行的对应列; 规则行按金额所在单据体分为源数据组, 每组一次查询源单数据.
 */
public class XLARuleThreadCache {

    /**
     * The class name prefixes every ThreadCache key used here, and the ".xlaRule." and
     * ".mergeRule." segments below keep rule models and merge models apart even when an event rule
     * id and a merge rule id have the same value.
     */
    private static final String KEY_PREFIX = XLARuleThreadCache.class.getName();

    /**
     * 核算目的组中写入分录头的字段 -> 分录头列
     */
    private static final Object[][] HEAD_FIELDS = {
            {"vouchertype", FahXLAHeadField.FTYPEID},
            {"creator", FahXLAHeadField.FCREATORID},
            {"attachment", FahXLAHeadField.FATTACHMENTS},
            {"referenceinformation", FahXLAHeadField.FDESCRIPTION},
            {"extendfield", FahXLAHeadField.FEXTFIELDS},
    };

    /**
     * 规则行中写入分录行的字段 -> 分录行列
     */
    private static final Object[][] LINE_FIELDS = {
            {"account", FahXLALineField.FACCOUNTID},
            {"assgrp", FahXLALineField.FASSGRPID},
            {"summary", FahXLALineField.FDESCRIPTION},
            {"cashflowitem", FahXLALineField.FMAINCF_ITEMID},
            {"cashflowitemassgrp", FahXLALineField.FMAINCF_ASSGRPID},
            {"cashflowsupitem", FahXLALineField.FSUPCF_ITEMID},
            {"quantity", FahXLALineField.FQUANTITY},
            {"measurement", FahXLALineField.FMEASUREUNITID},
            {"unitprice", FahXLALineField.FPRICE},
            {"biznumber", FahXLALineField.FBUSINESSNUM},
            {"expiredate", FahXLALineField.FEXPIRE_DATE},
            {"currency", FahXLALineField.FCURRENCYID},
            {"exchangerate", FahXLALineField.FLOCAL_EXCHANGERATE},
            {"extendfield", FahXLALineField.FEXTFIELDS},
            {"ebizdate", FahXLALineField.FEBIZDATE},
    };

    private XLARuleThreadCache() {
    }

    /**
     * 事件规则对应的核算规则运行模型; 没有核算规则时返回ID为空、未启用、没有源数据组的模型
     */
    public static XLARuleModelConfig getXLARuleModelConfigCached(Long evtRuleId) {
        // The key is the prefix plus the event rule id, with loadXLARuleModelConfig as the loader
        // for that key; a null id gives a key ending in "null", and its loader returns the
        // disabled model with no id.
        return ThreadCache.get(KEY_PREFIX + ".xlaRule." + evtRuleId, () -> loadXLARuleModelConfig(evtRuleId));
    }

    /**
     * 分录合并规则模型; mergeId 为0或空时为不合并的缺省模型
     */
    public static GroupAndMergeRuleModel getGroupAndMergeRuleModelCached(Long mergeId) {
        // Null and zero return the shared no-merge model without touching ThreadCache, so those
        // ids never get a cache entry of their own.
        if (mergeId == null || mergeId == 0L) {
            return FahGroupMergeModelUtil.getNullGroupAndMergeRuleModel();
        }
        return ThreadCache.get(KEY_PREFIX + ".mergeRule." + mergeId, () -> FahGroupMergeModelUtil.getGroupAndMergeRuleModel(mergeId));
    }

    /**
     * Builds the model in three passes: purpose groups (head handles and merge fields), rule lines
     * (line handles) grouped by amount entry, then one source data group per amount entry. The
     * model starts disabled and is returned early with no groups when there is no rule head or no
     * event rule model. Configuration problems are collected in errors rather than thrown.
     */
    static XLARuleModelConfig loadXLARuleModelConfig(Long evtRuleId) {
        XLARuleModelConfig model = new XLARuleModelConfig();
        model.setEnable(Boolean.FALSE);
        // A null event rule id skips the query and is treated the same as having no accounting
        // rule head.
        DynamicObject head = evtRuleId == null ? null
                : FahAcctRuleDataDao.querySingleAcctRuleHead(new QFilter("eventrule", "=", evtRuleId).toArray());
        if (head == null) {
            return model;
        }
        // The accounting rule id filters the value sets, the purpose groups and the rule lines
        // read below.
        long acctRuleId = head.getLong("id");
        model.setId(acctRuleId);
        model.setEnable(head.getBoolean("enable"));
        // The event rule model supplies the line configs that are looked up by event line rule id,
        // and it also supplies the source page and source entry defaults.
        EventRuleModelCfg evtRule = EvtRuleThreadCache.getEventRuleModelCfgCached(evtRuleId);
        if (evtRule == null) {
            model.setErrorMessage(ResManager.loadKDString("核算规则对应的事件规则不存在。", "XLARuleThreadCache_0", "fi-ai-mservice"));
            return model;
        }
        // The bill type falls back to the event rule's source page when the head has no source
        // bill. It selects the main entity type, the merge fields of the merge rule and the full
        // field numbers of the query.
        String billType = StringUtils.isNotEmpty(head.getString("sourcebill")) ? head.getString("sourcebill") : evtRule.getSourcePage();
        MainEntityType mainEntityType = FahQueryEntitySrcType.getMainEntityType(billType);
        // Value sets of every branch of this rule are loaded in one call, and buildHandle loads
        // any branch missing from this map one at a time.
        Map<Long, DynamicExtractFieldValueSetData> valueSets = ExtractFieldUtils.queryDynExtFieldValueSetByRule(acctRuleId);
        List<String> errors = new ArrayList<>(2);

        // 核算目的组
        Map<Long, XLARuleAcctPurpGroup> apGroupMap = new LinkedHashMap<>(4);
        // Maps each acctgroup id to the source fields needed by that group's merge fields and head
        // handles; each rule line of the group starts its own field set from a copy of this set.
        Map<Long, Set<String>> apGroupFields = new LinkedHashMap<>(4);
        DynamicObjectCollection purpGroups = FahAcctRuleDataDao.queryAcctPurpGroup(new QFilter("acctrule", "=", acctRuleId).toArray());
        for (DynamicObject purpGroup : purpGroups) {
            XLARuleAcctPurpGroup apGroup = new XLARuleAcctPurpGroup();
            Long acctPurposeId = purpGroup.getLong("acctpurpose");
            apGroup.setAcctPurposeId(acctPurposeId);
            // The account book handle is built from the org type and the org mapping of the
            // purpose group.
            apGroup.setAcctBookHandle(AccountBookFactory.getGetValueHandle(purpGroup.getString("acctorgtype"), purpGroup.getLong("acctorgmapping")));
            long mergeRuleId = purpGroup.getLong("groupmergerule");
            apGroup.setGroupmergeruleId(mergeRuleId);
            Set<String> fields = new LinkedHashSet<>(16);
            // Merge rule 0 means no merge fields. Otherwise the merge model's fields for this bill
            // type are used, or an empty list when that bill type has none.
            List<String> billMergeFields = mergeRuleId == 0L ? Collections.emptyList()
                    : getGroupAndMergeRuleModelCached(mergeRuleId).getBillMergeField().getOrDefault(billType, Collections.emptyList());
            // The list is copied, so changes to the group's list do not reach the cached merge
            // model's list.
            apGroup.setBillMergeField(new ArrayList<>(billMergeFields));
            fields.addAll(billMergeFields);
            for (Object[] headField : HEAD_FIELDS) {
                // Each head field holds a branch id; 0 or an unknown branch yields no handle, and
                // the column is left unset. Head columns use getIndex, while line columns use
                // getWriteIndex.
                IGetValueHandle handle = buildHandle(valueSets, purpGroup.getLong((String) headField[0]), false, false);
                if (handle == null) {
                    continue;
                }
                FahXLAHeadField column = (FahXLAHeadField) headField[1];
                AutoSetValueHandle setValueHandle = new AutoSetValueHandle(handle, column.getIndex());
                setValueHandle.setXlaHeadField(column);
                apGroup.getFieldHandle().add(setValueHandle);
                // dataCompiler gives the source fields this handle reads, and they become part of
                // the source data query.
                fields.addAll(handle.dataCompiler());
            }
            // Both maps are keyed by acctgroup id; a second purpose group row with the same
            // acctgroup replaces the first in both maps.
            apGroupMap.put(purpGroup.getLong("acctgroup"), apGroup);
            apGroupFields.put(purpGroup.getLong("acctgroup"), fields);
        }

        // 规则行, 按金额所在单据体分组
        Map<String, List<Object[]>> linesByEntry = new LinkedHashMap<>(2);
        DynamicObjectCollection ruleLines = FahAcctRuleDataDao.queryAcctRuleLineData(new QFilter("acctrule", "=", acctRuleId).toArray());
        // Each rule line needs both its event line rule and its purpose group. Otherwise the
        // line's dseq is reported and the line is dropped.
        for (DynamicObject ruleLine : ruleLines) {
            Long evtLineRuleId = ruleLine.getLong("eventlineruleid");
            EventRuleLineCfg evtLineCfg = evtRule.getCollections().get(evtLineRuleId);
            XLARuleAcctPurpGroup apGroup = apGroupMap.get(ruleLine.getLong("acctgroup"));
            if (evtLineCfg == null || apGroup == null) {
                errors.add(String.format(ResManager.loadKDString("核算规则第%1$s行的事件行规则或核算目的不存在。",
                        "XLARuleThreadCache_1", "fi-ai-mservice"), ruleLine.getInt("dseq")));
                continue;
            }
            XLARuleLineConfig lineConfig = buildRuleLine(ruleLine, evtLineCfg, apGroup, valueSets, model, errors);
            // The group's fields are copied into a new set per line, so the line handles' fields
            // do not leak into the shared group set.
            Set<String> fields = new LinkedHashSet<>(apGroupFields.get(ruleLine.getLong("acctgroup")));
            for (AutoSetValueHandle handle : lineConfig.getFieldHandle()) {
                fields.addAll(handle.getGetValueHandle().dataCompiler());
            }
            // Lines are grouped by the entry that holds their amount, in first-seen order. Each
            // element is {lineConfig, apGroup, fields, evtLineCfg}, read by index 0 to 3 below.
            linesByEntry.computeIfAbsent(evtLineCfg.fetchAmountFieldEntry(), k -> new ArrayList<>(4))
                    .add(new Object[]{lineConfig, apGroup, fields, evtLineCfg});
        }

        // 源数据组
        String evtSourceEntry = StringUtils.isEmpty(evtRule.getSourceEntry()) ? mainEntityType.getName() : evtRule.getSourceEntry();
        for (Map.Entry<String, List<Object[]>> en : linesByEntry.entrySet()) {
            // All lines in a group share the same amount entry, so the first line's config decides
            // the key for the whole group.
            EventRuleLineCfg firstLineCfg = (EventRuleLineCfg) en.getValue().get(0)[3];
            MainEntityKey key = buildMainEntityKey(mainEntityType, evtSourceEntry, firstLineCfg);
            XLARuleSourceDataGroup dataGroup = new XLARuleSourceDataGroup(key);
            // 查询字段: 主键在前, 再按规则行依次加入取值器需要的字段
            Map<String, String> queryFields = new LinkedHashMap<>(16);
            // Key columns come first, and null keys are skipped. putIfAbsent collapses duplicates:
            // when the event source entry is not found, its key equals the main key, so both
            // become one column.
            for (String pkNum : new String[]{key.getMainKey(), key.getEvtSourceEntryKey(), key.getEntryKey(), key.getAmountFieldEntryKey()}) {
                if (pkNum != null) {
                    queryFields.putIfAbsent(pkNum, pkNum);
                }
            }
            Map<XLARuleAcctPurpGroup, XLARuleAcctPurpGroup> groupCopies = new LinkedHashMap<>(4);
            List<Long> lineIds = new ArrayList<>(en.getValue().size());
            for (Object[] line : en.getValue()) {
                XLARuleLineConfig lineConfig = (XLARuleLineConfig) line[0];
                XLARuleAcctPurpGroup apGroup = (XLARuleAcctPurpGroup) line[1];
                for (String field : (Set<String>) line[2]) {
                    // Each field maps to its full number for the bill type; a field already
                    // present keeps its first position.
                    queryFields.putIfAbsent(field, EventRuleUtils.getFieldFullNumByBillType(billType, field));
                }
                // 同一核算目的在不同源数据组中各有一份规则行
                XLARuleAcctPurpGroup groupCopy = groupCopies.computeIfAbsent(apGroup, g -> copyAcctPurpGroup(g));
                lineConfig.setXlaRuleAcctPurpGroup(groupCopy);
                groupCopy.getXlaRuleLineCol().add(lineConfig);
                lineIds.add(lineConfig.getId());
            }
            // Aliases and positions follow the query field order. For example, three query fields
            // get aliases f0, f1 and f2, and each has the same read and write position 0, 1 and 2.
            int index = 0;
            for (Map.Entry<String, String> field : queryFields.entrySet()) {
                FieldAliasInfo info = new FieldAliasInfo(field.getKey(), "f" + index, field.getValue());
                info.setReadPos(index);
                info.setWritePos(index);
                dataGroup.getFieldAliasInfos().add(info);
                index++;
            }
            // Purpose group copies are added in the order their first line was met in this source
            // data group.
            dataGroup.getXlaRuleAcctPurpCol().addAll(groupCopies.values());
            dataGroup.setLineId(lineIds);
            model.getXlaRuleSourceDataGroup().add(dataGroup);
        }
        // Messages are joined with no separator. The model keeps every group built, so an error
        // message does not mean the model is empty.
        if (!errors.isEmpty()) {
            model.setErrorMessage(String.join("", errors));
        }
        return model;
    }

    /**
     * Builds one rule line: ids and flags from the row, then the amount handle, the line field
     * handles and the common assist handle. Missing configuration is reported to errors, or the
     * field is skipped.
     */
    private static XLARuleLineConfig buildRuleLine(DynamicObject ruleLine, EventRuleLineCfg evtLineCfg, XLARuleAcctPurpGroup apGroup,
                                                   Map<Long, DynamicExtractFieldValueSetData> valueSets, XLARuleModelConfig model,
                                                   List<String> errors) {
        XLARuleLineConfig lineConfig = new XLARuleLineConfig();
        lineConfig.setId(ruleLine.getLong("id"));
        lineConfig.setSeq(ruleLine.getInt("dseq"));
        lineConfig.setEventLineId(evtLineCfg.getId());
        lineConfig.setAcctPurposeId(apGroup.getAcctPurposeId());
        lineConfig.setXlaRuleModel(model);
        String dc = ruleLine.getString("acctdirection");
        // Direction "1" or "DR" in any case becomes DR. Any other value, including null, empty or
        // "CR", becomes CR.
        lineConfig.setDc("1".equals(dc) || "DR".equalsIgnoreCase(dc) ? "DR" : "CR");
        lineConfig.setIsNeedMerge(ruleLine.getBoolean("isneedmerge"));
        lineConfig.setAmountReverse(ruleLine.getBoolean("amountreverse"));
        lineConfig.setEntrydcReverse(ruleLine.getBoolean("entrydcreverse"));
        // 利润中心核算目的取利润中心金额(预置金额1), 其他取原币金额
        lineConfig.setAmtFldPos(ruleLine.getBoolean("isprofitcenter") ? "1" : "0");
        long amountId = ruleLine.getLong("amount");
        lineConfig.setAmountId(amountId);
        // 本位币金额写入借方或贷方
        IGetValueHandle amountHandle = buildHandle(valueSets, amountId, false, false);
        // A missing amount is reported, but the line is still returned and grouped; it simply has
        // no debit or credit handle.
        if (amountHandle == null) {
            errors.add(String.format(ResManager.loadKDString("核算规则第%1$s行未配置金额取值。", "XLARuleThreadCache_2",
                    "fi-ai-mservice"), ruleLine.getInt("dseq")));
        } else {
            // The amount goes to the local debit column for DR and to the local credit column
            // otherwise, after the direction has been normalized above.
            FahXLALineField amountColumn = "DR".equals(lineConfig.getDc()) ? FahXLALineField.FLOCAL_DEBIT : FahXLALineField.FLOCAL_CREDIT;
            AutoSetValueHandle setValueHandle = new AutoSetValueHandle(amountHandle, amountColumn.getWriteIndex());
            setValueHandle.setXlaLineField(amountColumn);
            lineConfig.addFieldHandle(setValueHandle);
        }
        for (Object[] lineField : LINE_FIELDS) {
            String fieldKey = (String) lineField[0];
            // Only "summary" is built as a description. The three keys starting with "cashflow"
            // (item, item assist group and supplementary item) are built as cash flow handles.
            IGetValueHandle handle = buildHandle(valueSets, ruleLine.getLong(fieldKey), "summary".equals(fieldKey),
                    fieldKey.startsWith("cashflow"));
            if (handle == null) {
                continue;
            }
            FahXLALineField column = (FahXLALineField) lineField[1];
            AutoSetValueHandle setValueHandle = new AutoSetValueHandle(handle, column.getWriteIndex());
            setValueHandle.setXlaLineField(column);
            lineConfig.addFieldHandle(setValueHandle);
        }
        // 通用辅助核算: 一次取值写入两列
        IGetValueHandle comAssistHandle = buildHandle(valueSets, ruleLine.getLong("comassist"), false, false);
        if (comAssistHandle != null) {
            // A single handle for the common assist writes both common assist columns. The line
            // field is recorded as the first of the two.
            AutoSetValueHandle setValueHandle = new AutoSetValueHandle(comAssistHandle, new int[]{
                    FahXLALineField.FCOMASSIST1ID.getWriteIndex(), FahXLALineField.FCOMASSIST2ID.getWriteIndex()});
            setValueHandle.setXlaLineField(FahXLALineField.FCOMASSIST1ID);
            lineConfig.addFieldHandle(setValueHandle);
        }
        return lineConfig;
    }

    /**
     * Returns null for branch 0, or when the branch has no value set either in the preloaded map
     * or when loaded on its own. Callers treat null as "field not configured".
     */
    private static IGetValueHandle buildHandle(Map<Long, DynamicExtractFieldValueSetData> valueSets, long branchId,
                                               boolean isDescription, boolean isCashFlow) {
        if (branchId == 0L) {
            return null;
        }
        DynamicExtractFieldValueSetData config = valueSets.get(branchId);
        if (config == null) {
            config = ExtractFieldUtils.loadDynamicExtractFieldValueSetData(branchId);
        }
        return config == null ? null : GetValueHandleFactory.getGetValueHandle(config, isDescription, isCashFlow);
    }

    /**
     * 源数据行的主键: 单据主键、事件来源单据体主键、金额所在单据体主键(子单据体时另有其上级单据体主键)
     */
    private static MainEntityKey buildMainEntityKey(MainEntityType mainEntityType, String evtSourceEntry, EventRuleLineCfg amountLineCfg) {
        // The key is named by the main entity and the amount entry. Lines with the same amount
        // entry therefore share one key.
        MainEntityKey key = new MainEntityKey(mainEntityType.getName(), amountLineCfg.fetchAmountFieldEntry());
        String mainKey = mainEntityType.getPrimaryKey().getName();
        // When the event source entry name is not among the entity's entities, the main primary
        // key stands in for the event source entry key.
        EntityType evtEntityType = mainEntityType.getAllEntities().get(evtSourceEntry);
        String evtSourceEntryKey = evtEntityType == null ? mainKey : pkNum(evtEntityType);
        IDataEntityType amountEntityType = amountLineCfg.fetchAmountFieldEntryType();
        String amountKey = amountLineCfg.fetchAmountPKNum();
        key.setMainKey(mainKey);
        key.setEvtSourceEntryKey(evtSourceEntryKey);
        key.setMainEntryKey(evtSourceEntryKey);
        key.setAmountFieldEntryKey(amountKey);
        // For a sub entry, the entry key is the primary key of its parent entry and the sub entry
        // key is the amount key. Otherwise the entry key is the amount key itself.
        if (amountEntityType instanceof SubEntryType) {
            key.setEntryKey(pkNum((EntityType) amountEntityType.getParent()));
            key.setSubEntryKey(amountKey);
        } else {
            key.setEntryKey(amountKey);
        }
        // The order field sorts by the main key, then by the amount entry key. For example, keys
        // "id" and "entry.id" give "id,entry.id", while equal keys give just "id".
        key.setOrderField(amountKey.equals(mainKey) ? mainKey : mainKey + "," + amountKey);
        return key;
    }

    private static String pkNum(EntityType entityType) {
        return EventRuleUtils.getFieldFullNum(entityType, entityType.getPrimaryKey().getName());
    }

    /**
     * The copy shares the account book handle and the head set-value handle objects, but it starts
     * with an empty rule line collection.
     */
    private static XLARuleAcctPurpGroup copyAcctPurpGroup(XLARuleAcctPurpGroup src) {
        XLARuleAcctPurpGroup copy = new XLARuleAcctPurpGroup();
        copy.setAcctPurposeId(src.getAcctPurposeId());
        copy.setAcctBookHandle(src.getAcctBookHandle());
        copy.setGroupmergeruleId(src.getGroupmergeruleId());
        copy.setBillMergeField(src.getBillMergeField());
        copy.getFieldHandle().addAll(src.getFieldHandle());
        return copy;
    }
}
