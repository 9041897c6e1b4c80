/*
 * Splits a batch of source bills by dispatch rule, or by directly configured event rules when the
 * bill type creates events without conditions. For each bill row or entry it decides which event
 * generation rule group applies, and passes batched EventGenerateParam objects to the caller's
 * consumer. dispatchSchemeEvtRules picks the mode and calls createEvtWithDispatchRule or
 * createEvtWithoutDispatchRule; both feed handleDispatchResult, which collects bill and entry ids
 * per rule group in a shared resultMap and flushes through buildEventGenerateParams when a batch
 * fills. After matching, the entry method flushes the leftovers and saves bills that matched no
 * rule, bills with empty entries and bills set to produce no event. Three protected same-name
 * transfer hooks do nothing here but are called at fixed points, so a subclass can filter entries
 * and run a final check.
 */
package kd.fi.v2.fah.event.mservice.service;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.ai.util.DapBuildVoucherCommonUtil;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.bd.util.DebugTrace;
import kd.fi.v2.fah.cache.threadcache.EvtRuleThreadCache;
import kd.fi.v2.fah.constant.enums.event.BillDataProcessErrorCategoryEnum;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.dao.FahAcctRuleUniversalDao;
import kd.fi.v2.fah.dao.config.event.FahDispatchRuleDaoImpl;
import kd.fi.v2.fah.dao.event.FahNoEvtBillsDao;
import kd.fi.v2.fah.datasource.FahQueryEntitySrcType;
import kd.fi.v2.fah.datasource.QueryDataSourceFactory;
import kd.fi.v2.fah.datasource.WriteMemorySpaceHelper;
import kd.fi.v2.fah.dto.BuildEvtBatchInfo;
import kd.fi.v2.fah.dto.FahTaskNoEvtBillInfo;
import kd.fi.v2.fah.event.EventDispatchResult;
import kd.fi.v2.fah.event.EventGenerateParam;
import kd.fi.v2.fah.event.FahDisResEvtTaskParam;
import kd.fi.v2.fah.getvaluehandle.GetValueContext;
import kd.fi.v2.fah.getvaluehandle.condition.FahConditionGetValueCfg;
import kd.fi.v2.fah.getvaluehandle.simplevalue.ConditionGetValueForDispatchHandle;
import kd.fi.v2.fah.job.IFahJobContext;
import kd.fi.v2.fah.log.FahBgTaskLogger;
import kd.fi.v2.fah.models.event.dispatch.ConditionField;
import kd.fi.v2.fah.models.event.dispatch.EventDispatchRuleData;
import kd.fi.v2.fah.models.event.dispatch.EventDispatchScheme;
import kd.fi.v2.fah.models.event.dispatch.EventDispatchSchemeCollection;
import kd.fi.v2.fah.models.event.dispatch.EventGenRuleGrp;
import kd.fi.v2.fah.models.event.dispatch.ValueZone;
import kd.fi.v2.fah.models.event.dispatch.ZoneLevel;
import kd.fi.v2.fah.models.event.eventrule.FieldAliasInfo;
import kd.fi.v2.fah.optimizor.FahOptimizeControlPanel;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;
import kd.fi.v2.fah.storage.impl.SupplementaryField;
import kd.fi.v2.fah.util.BuildEvtDataUtil;
import kd.fi.v2.fah.util.EvtRuleSourceEntryFilter;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 调用事件生成参数
 */
public class MatchEventRuleServiceImpl2 implements IMatchEventRuleService {
    private static final Log logger = LogFactory.getLog(MatchEventRuleServiceImpl2.class);

    protected final BuildEvtBatchInfo buildEvtBatchInfo;

    /**
     * Supplies the request id stamped on every saved skip, failure and no-event record, and the
     * background task logger that receives detail messages.
     */
    protected final IFahJobContext fahJobContext;

    /**
     * Number of distinct entry ids one rule group collects before handleDispatchResult flushes it
     * to the consumer; read once per instance.
     */
    private final int dispatchResultBatchSize = FahOptimizeControlPanel.getDataBatchSize("dispatch-evt");

    /**
     * Passed with the growing no-event list on every addition, so the list can be saved in chunks
     * while rows are still being scanned.
     */
    private final int sqlExecuteBatchSize = FahOptimizeControlPanel.getSqlExecuteBatchSize("no-evt");

    /**
     * Upper bound on reasons kept per unmatched bill; later distinct reasons for the same bill are
     * dropped, so a bill with many failing entries keeps a bounded message set.
     */
    private final int maxUnMatchEvtRuleMsgCount = FahOptimizeControlPanel.getMaxUnMatchEvtRuleMsgCount();

    /**
     * 构造函数
     *
     * @param buildEvtBatchInfo 构造事件单据信息
     */
    public MatchEventRuleServiceImpl2(BuildEvtBatchInfo buildEvtBatchInfo, IFahJobContext fahJobContext) {

        this.buildEvtBatchInfo = buildEvtBatchInfo;
        this.fahJobContext = fahJobContext;

    }

    /**
     * 事件生成调用入口
     */
    @Override
    public void dispatchSchemeEvtRules(String billType, Collection<Long> billIds,
                                       Consumer<EventGenerateParam> consumer) {
        // Maps a rule group id to its collecting result; filled by handleDispatchResult in either
        // mode and drained by the loop after matching.
        Map<Long, EventDispatchResult> resultMap = new HashMap<>(8);
        // Computed once and passed to every flush, so all parameters built for this batch carry
        // the same source-system pair.
        PairTuple<Long, Long> srcSysTuple = getSrcSystemInfo(billType);
        FahBgTaskLogger taskLogger = this.fahJobContext.getFahBgTaskLogger();
        // Maps a dispatch id to bill id and reasons, for bills that reached a dispatch scheme but
        // found no usable event rule.
        Map<Long, Map<Long, Set<String>>> unMatchEvtRuleBillIdsMap = new HashMap<>(16);

        // Keyed by dispatch id, bill type and source entity; collects bills whose matched row had
        // a null or zero entry id.
        Map<FahDisResEvtTaskParam, Set<Long>> entryEmptyBillIdsMap = new HashMap<>(1);
        List<FahTaskNoEvtBillInfo> noEvtBillInfoList = new ArrayList<>(8);
        // When set, the org-based dispatch scheme is bypassed and event rules are taken per source
        // entity from queryEventRules.
        boolean createWithOutCondition = FahAcctRuleUniversalDao.isCreateEvtWithOutCondition(billType);
        if (createWithOutCondition) {
            Map<String, List<Long>> evtRules = FahAcctRuleUniversalDao.queryEventRules(billType);
            // With no event rules, every bill is saved as skipped under UNMATCHED_GEN_RULE2 and
            // the method returns. Nothing reaches the consumer, and the no-event save and the
            // same-name hook are never reached.
            if (evtRules.isEmpty()) {
                taskLogger.addDetailEntryErr(BillDataProcessErrorCategoryEnum.UNMATCHED_GEN_RULE2.getDesc().loadKDString());
                Map<BillDataProcessErrorCategoryEnum, Collection<Long>> skipBillIdsMap = new HashMap<>(1);
                skipBillIdsMap.put(BillDataProcessErrorCategoryEnum.UNMATCHED_GEN_RULE2, billIds);
                BuildEvtDataUtil.saveSkipBills(this.fahJobContext.getRequestId(), billType, skipBillIdsMap);
                return;
            }
            this.createEvtWithoutDispatchRule(billType, billIds, consumer, evtRules, resultMap, srcSysTuple, entryEmptyBillIdsMap);
        } else {
            EventDispatchSchemeCollection eventDispatchSchemeCollection = EvtRuleThreadCache.getEvtDisSchemeCollCfgCached(billType);
            // A missing collection, org value field or org map, or an empty org map, marks all
            // bills as skipped under UNMATCHED_DISPATCH_RULE, with the same early return.
            if (null == eventDispatchSchemeCollection
                    || StringUtils.isEmpty(eventDispatchSchemeCollection.getBillOrgValueSource())
                    || null == eventDispatchSchemeCollection.getOrgToDispatchScheme()
                    || CollectionUtils.isEmpty(eventDispatchSchemeCollection.getOrgToDispatchScheme().keySet())) {
                String noFoundEnableDispatchRule = ResManager.loadKDString("单据未配置分流规则，或分流规则被禁用，或未配置组织取值字段。", "MatchEventRuleServiceImpl_02", "fi-ai-mservice", new Object[0]);
                taskLogger.addDetailEntryErr(noFoundEnableDispatchRule);
                Map<BillDataProcessErrorCategoryEnum, Collection<Long>> skipBillIdsMap = new HashMap<>(1);
                skipBillIdsMap.put(BillDataProcessErrorCategoryEnum.UNMATCHED_DISPATCH_RULE, billIds);
                BuildEvtDataUtil.saveSkipBills(this.fahJobContext.getRequestId(), billType, skipBillIdsMap);
                return;
            }
            // Maps dispatch id to org id to bill ids; bills whose org has no scheme are left out
            // here and show up in the unmatched set below.
            Map<Long, Map<Long, List<Long>>> orgDispatchBillIds = this.getDispatchBillIds(eventDispatchSchemeCollection, billIds);

            PairTuple<Map<Long, Set<Long>>, Set<Long>> matchedAndUnMatchDispatchRuleBillIds = this.checkUnMatchDispatchRule(billIds, orgDispatchBillIds);
            // Unmatched bills are saved as skipped, but processing goes on for the matched ones.
            if (matchedAndUnMatchDispatchRuleBillIds.getValue().size() > 0) {
                logger.info("buildEventData_unMatchDispatchRuleBillIds.size:{}", matchedAndUnMatchDispatchRuleBillIds.getValue().size());
                taskLogger.addDetailEntry(String.format("buildEventData_unMatchDispatchRuleBillIds.size: %d", matchedAndUnMatchDispatchRuleBillIds.getValue().size()));
                Map<BillDataProcessErrorCategoryEnum, Collection<Long>> skipBillIdsMap = new HashMap<>(1);
                skipBillIdsMap.put(BillDataProcessErrorCategoryEnum.UNMATCHED_DISPATCH_RULE, matchedAndUnMatchDispatchRuleBillIds.getValue());
                BuildEvtDataUtil.saveSkipBills(this.fahJobContext.getRequestId(), billType, skipBillIdsMap);
            }

            if (matchedAndUnMatchDispatchRuleBillIds.getKey().size() > 0) {
                for (Map.Entry<Long, Set<Long>> dispatchGroups : matchedAndUnMatchDispatchRuleBillIds.getKey().entrySet()) {
                    logger.info("buildEventData_DispatchRuleId: {}, matchDispatchRuleBillIds.size: {}", dispatchGroups.getKey(), dispatchGroups.getValue().size());
                    taskLogger.addDetailEntry(String.format("buildEventData_DispatchRuleId: %d, matchDispatchRuleBillIds.size: %d", dispatchGroups.getKey(), dispatchGroups.getValue().size()));
                }
            }

            createEvtWithDispatchRule(billType, billIds, consumer, orgDispatchBillIds, taskLogger, resultMap, srcSysTuple, unMatchEvtRuleBillIdsMap, entryEmptyBillIdsMap, noEvtBillInfoList);
        }

        // Flushes each group's remainder below dispatchResultBatchSize; a group flushed exactly at
        // full size has empty id sets, and buildEventGenerateParams returns at once for it.
        for (EventDispatchResult eventDispatchResult : resultMap.values()) {
            buildEventGenerateParams(eventDispatchResult, srcSysTuple, consumer, this.fahJobContext);
        }
        // Every processed dispatch id has an entry even when all its bills matched, hence the
        // empty check. Version 0 is passed, the same version stamped on no-event records.
        for (Map.Entry<Long, Map<Long, Set<String>>> unMatchAnyEvtRuleBillIdsEntry : unMatchEvtRuleBillIdsMap.entrySet()) {
            Long dispatchId = unMatchAnyEvtRuleBillIdsEntry.getKey();
            Map<Long, Set<String>> unMatchAnyEvtRuleBillIds = unMatchAnyEvtRuleBillIdsEntry.getValue();
            logger.info("buildEventData_unMatchEvtRuleBillIds.size:{} , dispatchId: {}", unMatchAnyEvtRuleBillIds.size(), dispatchId);
            if (unMatchAnyEvtRuleBillIds.isEmpty()) {
                continue;
            }

            taskLogger.addDetailEntry(String.format("buildEventData_unMatchEvtRuleBillIds.size: %d, dispatchId: %d, unMatchAnyEvtRuleBillIds: %s", unMatchAnyEvtRuleBillIds.size(), dispatchId, unMatchAnyEvtRuleBillIds));
            BuildEvtDataUtil.saveFailBillsUnMatchEvtRule(this.fahJobContext.getRequestId(), billType, dispatchId, 0, unMatchAnyEvtRuleBillIds, BillDataProcessErrorCategoryEnum.UNMATCHED_GEN_RULE);
        }

        // Bills with empty entries are saved per dispatch id and source entity, so each failure
        // record names the entity whose entry id was empty.
        if (!entryEmptyBillIdsMap.isEmpty()) {
            Long requestId = this.fahJobContext.getRequestId();
            for (Map.Entry<FahDisResEvtTaskParam, Set<Long>> entry : entryEmptyBillIdsMap.entrySet()) {
                FahDisResEvtTaskParam disResEvtTaskParam = entry.getKey();
                Set<Long> entryEmptyBillIds = entry.getValue();
                String sourceEntry = disResEvtTaskParam.getSourceEntry();
                BuildEvtDataUtil.saveFailBills_entryEmpty(requestId, disResEvtTaskParam, entryEmptyBillIds);
                taskLogger.addDetailEntry(String.format("entry empty BillType: %s, entry: %s, BillIds: %s", billType, sourceEntry, FahBgTaskLogger.logSizeOrDetail(entryEmptyBillIds)));
            }
        }

        // Saves the no-event list as it stands after matching; during matching,
        // checkBatchAndSaveNoEvtBillInfo received this same list together with
        // sqlExecuteBatchSize.
        FahNoEvtBillsDao.saveNoEvtBillInfoList(noEvtBillInfoList);

        // 同名转换单据检查
        this.checkSameNameTransferBillIds();

    }

    /**
     * 单据匹配分流规则，并生成事件
     */
    public void createEvtWithDispatchRule(String billType, Collection<Long> billIds, Consumer<EventGenerateParam> consumer, Map<Long, Map<Long, List<Long>>> orgDispatchBillIds, FahBgTaskLogger taskLogger, Map<Long, EventDispatchResult> resultMap, PairTuple<Long, Long> srcSysTuple, Map<Long, Map<Long, Set<String>>> unMatchEvtRuleBillIdsMap, Map<FahDisResEvtTaskParam, Set<Long>> entryEmptyBillIdsMap, List<FahTaskNoEvtBillInfo> noEvtBillInfoList) {
        // Each dispatch scheme is processed in two steps: zones with value settings, whose rule
        // group comes from a get-value configuration evaluated per entry, then the scheme's
        // defined zones, whose rule is looked up by org and condition values. The date is taken
        // once, so every rule is checked for effect and expiry against the same instant.
        final Date date = new Date();
        for (Map.Entry<Long, Map<Long, List<Long>>> entry : orgDispatchBillIds.entrySet()) {
            Long dispatchId = entry.getKey();
            Map<Long, List<Long>> billIdOrgGroup = entry.getValue();
            // Union of the scheme's bills across all its orgs; each zone query below filters on
            // this set.
            Set<Long> allBillIds = billIdOrgGroup.values().stream().flatMap(Collection::stream).collect(Collectors.toSet());
            Map<Long, Set<String>> unMatchBillIds = new HashMap<>(allBillIds.size());
            // Registered before any matching, so the final loop in dispatchSchemeEvtRules sees
            // every dispatch id processed.
            unMatchEvtRuleBillIdsMap.put(dispatchId, unMatchBillIds);
            EventDispatchScheme eventDispatchScheme = EvtRuleThreadCache.getEvtDisSchemeCfgCached(dispatchId);
            Map<String, Map<Long, Long>> valueSettings = eventDispatchScheme.getValueSettings();

            // A scheme with neither value settings nor defined zones gives each of its own bills the
            // no-event-rule reason; both loops below then have nothing to iterate.
            if ((null == valueSettings || valueSettings.isEmpty()) && CollectionUtils.isEmpty(eventDispatchScheme.getDefinedValueZones())) {
                String dispatchRuleUnSetGenRule = ResManager.loadKDString("分流规则中未配置事件规则", "MatchEventRuleServiceImpl_06", "fi-ai-mservice", new Object[0]);
                for (Long billId : allBillIds) {
                    unMatchBillIds.put(billId, Collections.singleton(dispatchRuleUnSetGenRule));
                }
            }

            // Records entities already served by value settings, so step two skips them; a zone is
            // handled by only one of the two mechanisms.
            Set<String> valueZonesOfValueSetting = new HashSet<>(4);
            // NOTE 第一步 处理取值配置规则
            if (null != valueSettings && !valueSettings.isEmpty()) {
                MainEntityType entityType = FahQueryEntitySrcType.getMainEntityType(billType);
                for (Map.Entry<String, Map<Long, Long>> mapEntry : valueSettings.entrySet()) {
                    String valueZoneEntity = mapEntry.getKey();
                    valueZonesOfValueSetting.add(valueZoneEntity);

                    FahDisResEvtTaskParam disResEvtTaskParam = new FahDisResEvtTaskParam(dispatchId, billType, valueZoneEntity);

                    Map<Long, Long> orgAndValIdMap = mapEntry.getValue();
                    ValueZone valueZone = new ValueZone();
                    valueZone.setEntityName(valueZoneEntity);
                    // The zone level decides which id columns setSqlBuilder selects and orders by.
                    valueZone.setZoneLevel(FahDispatchRuleDaoImpl.getZoneLevel(billType, valueZoneEntity, entityType));
                    StringBuilder selectBuilder = new StringBuilder();
                    StringBuilder orderBuilder = new StringBuilder();
                    this.setSqlBuilder(eventDispatchScheme, selectBuilder, orderBuilder, valueZone, valueZoneEntity, entityType);
                    // The org column is aliased forgid because collectValueSettingData and the row
                    // loop below read it by that name.
                    selectBuilder.append(",").append(eventDispatchScheme.getBillOrgValueSource()).append(" ").append("forgid");
                    valueZone.setSelector(selectBuilder.toString());
                    valueZone.setOrderBy(orderBuilder.toString());
                    // Always false in this class, so checkSameNameTransferEntryId receives false.
                    final boolean isMatchSameNameTransferEntryNum = this.checkMatchSameNameTransferEntryNum(valueZoneEntity);
                    try (DataSet dataSet = QueryDataSourceFactory.getQueryDataSource(eventDispatchScheme.getSrcBillType())
                            .queryDataFromSelector(new QFilter(eventDispatchScheme.getBillPkField(), "in", allBillIds), valueZone.getSelector(), valueZone.getOrderBy(), -1)) {
                        Map<Long, Long> id2ValMap;
                        // collectValueSettingData iterates the copy, leaving the original result
                        // unread for the row loop below.
                        try (DataSet copy = dataSet.copy()) {
                            id2ValMap = this.collectValueSettingData(billType, copy, orgAndValIdMap, entityType, eventDispatchScheme.getDefaultOrg());
                        }
                        // The distinct values produced by the configuration are loaded as rule
                        // group ids, and the groups are then narrowed to rules for this source
                        // entity.
                        Map<Long, EventGenRuleGrp> evtGenRuleMap = FahDispatchRuleDaoImpl.getEventGenRuleGrpMap(new HashSet<>(id2ValMap.values()), dispatchId);
                        // NOTE 此处根据来源单据的分录过滤对应的事件规则
                        EvtRuleSourceEntryFilter.queryAndFilterMap(evtGenRuleMap, valueZoneEntity);

                        while (dataSet.hasNext()) {
                            Row row = dataSet.next();
                            Long billId = row.getLong("fid");
                            String billNo = row.getString(eventDispatchScheme.getBillNoField());
                            Long billEntryId = row.getLong(valueZone.getBillEntryIdAlias());
                            Long orgId = row.getLong("forgid");
                            // A row is skipped when neither its org nor the scheme's default org
                            // has a value configuration, the same fallback collectValueSettingData
                            // uses.
                            if (!orgAndValIdMap.containsKey(orgId) && !orgAndValIdMap.containsKey(eventDispatchScheme.getDefaultOrg())) {
                                continue;
                            }
                            if (!this.checkSameNameTransferEntryId(isMatchSameNameTransferEntryNum, valueZoneEntity, billId, billEntryId)) {
                                continue;
                            }
                            // id2ValMap is keyed by the primary key of the configuration's source
                            // entry, so the lookup uses billEntryId. Null records an unmatched
                            // reason, -1 records the entry as configured to produce no event, and
                            // any other value is a rule group id.
                            Long eventGenRuleGrpId = id2ValMap.get(billEntryId);

                            if (null == eventGenRuleGrpId) {
                                String unMatchConditionSettingValue = BuildEvtDataUtil.buildUnMatchConditionSettingValue(billType, valueZone);
                                Set<String> msgSet = unMatchBillIds.computeIfAbsent(billId, k -> new LinkedHashSet<>());
                                // Example: with a cap of 3, a bill whose ten entries all fail
                                // keeps at most three distinct reasons, in first-seen order;
                                // identical reasons collapse in the set.
                                if (msgSet.size() < this.maxUnMatchEvtRuleMsgCount) {
                                    msgSet.add(unMatchConditionSettingValue);
                                }

                                if (DebugTrace.enable()) {
                                    String dispatchUnMatchGenRule = String.format(ResManager.loadKDString("%1$s，请检查分流规则条件取值配置，单据ID：“%2$d”，单据体“%3$s”ID：“%4$d”。", "MatchEventRuleServiceImpl_04", "fi-ai-mservice", new Object[0]), unMatchConditionSettingValue, billId, valueZone.getEntityName(), billEntryId);
                                    taskLogger.addDetailEntryErr(dispatchUnMatchGenRule);
                                }
                            } else if (-1L == eventGenRuleGrpId) {
                                FahTaskNoEvtBillInfo noEvtBillInfo = new FahTaskNoEvtBillInfo();
                                noEvtBillInfo.setRequestId(this.fahJobContext.getRequestId());
                                noEvtBillInfo.setBillInfo(billType, billId, billNo, valueZone.getEntityName(), billEntryId);
                                noEvtBillInfo.setDispatchIdAndVersion(dispatchId, 0);
                                noEvtBillInfo.setMsg(ResManager.loadKDString("分流规则条件取值配置为不生成事件。", "MatchEventRuleServiceImpl_05", "fi-ai-mservice", new Object[0]));
                                noEvtBillInfoList.add(noEvtBillInfo);
                                BuildEvtDataUtil.checkBatchAndSaveNoEvtBillInfo(noEvtBillInfoList, this.sqlExecuteBatchSize);

                                if (DebugTrace.enable()) {
                                    String noNeedGenEvtConditionFieldValueLog = BuildEvtDataUtil.buildNoNeedGenEvtConditionSettingValue(billType, valueZone);
                                    String noNeedGenEvtLogMsg = String.format(ResManager.loadKDString("%1$s，单据ID：“%2$d”，单据体“%3$s”ID：“%4$d”。", "MatchEventRuleServiceImpl_03", "fi-ai-mservice", new Object[0]), noNeedGenEvtConditionFieldValueLog, billId, valueZone.getEntityName(), billEntryId);
                                    taskLogger.addDetailEntryWarning(noNeedGenEvtLogMsg);
                                }
                            } else {
                                // The empty-entry check comes after the value lookup, so rows
                                // without an entry id are recorded per zone and never reach
                                // handleDispatchResult.
                                if (null == billEntryId || 0L == billEntryId) {
                                    entryEmptyBillIdsMap.computeIfAbsent(disResEvtTaskParam, k -> new HashSet<>(4)).add(billId);
                                    continue;
                                }

                                EventGenRuleGrp eventGenRuleGrp = evtGenRuleMap.get(eventGenRuleGrpId);
                                // The group is missing when the source-entry filter removed it or
                                // it was not loaded; the row is then dropped without any unmatched
                                // reason.
                                if (null == eventGenRuleGrp) {
                                    continue;
                                }
                                handleDispatchResult(resultMap, consumer, eventDispatchScheme.getSrcBillType(), valueZone.getEntityName(), billId, billEntryId, eventGenRuleGrp, srcSysTuple, this.fahJobContext);
                            }
                        }
                    }
                }
            }

            // NOTE 第二步 通过分录或单据头（非取值配置设置的维度）分配事件规则
            for (ValueZone valueZone : eventDispatchScheme.getDefinedValueZones()) {
                String valueZoneEntity = valueZone.getEntityName();
                if (valueZonesOfValueSetting.contains(valueZoneEntity)) {
                    continue;
                }
                FahDisResEvtTaskParam disResEvtTaskParam = new FahDisResEvtTaskParam(dispatchId, billType, valueZoneEntity);
                final boolean isMatchSameNameTransferEntryNum = this.checkMatchSameNameTransferEntryNum(valueZoneEntity);
                try (DataSet dataSet = QueryDataSourceFactory.getQueryDataSource(eventDispatchScheme.getSrcBillType())
                        .queryDataFromSelector(new QFilter(eventDispatchScheme.getBillPkField(), "in", allBillIds), valueZone.getSelector(), valueZone.getOrderBy(), -1)) {
                    while (dataSet.hasNext()) {
                        Row row = dataSet.next();
                        Long billId = row.getLong("fid");
                        String billNo = row.getString(eventDispatchScheme.getBillNoField());
                        // Read through the zone's own alias, since step two uses the selector
                        // stored on the predefined zone.
                        Long billEntryId = row.getLong(valueZone.getBillEntryIdAlias());
                        if (!this.checkSameNameTransferEntryId(isMatchSameNameTransferEntryNum, valueZoneEntity, billId, billEntryId)) {
                            continue;
                        }

                        Long orgId = row.getLong("forgid");
                        // Condition values are read as strings in the order of
                        // getOrgConditionFieldList, and the list is the key into getLookupRuleMap,
                        // so order and string form must match how that map was built. Example:
                        // fields [A, B] with row values 10 and X give key ["10","X"]; a zone with
                        // no condition fields uses an empty list.
                        List<Object> conditionValueList = new LinkedList<>();
                        List<ConditionField> conditionFields = valueZone.getOrgConditionFieldList();
                        if (CollectionUtils.isNotEmpty(conditionFields)) {
                            for (ConditionField conditionField : conditionFields) {
                                conditionValueList.add(row.getString(conditionField.getAlias()));
                            }
                        }

                        Map<List<Object>, EventDispatchRuleData> eventDispatchRuleDataMap = valueZone.getLookupRuleMap().get(orgId);
                        EventDispatchRuleData eventDispatchRuleData = null == eventDispatchRuleDataMap ? null : eventDispatchRuleDataMap.get(conditionValueList);

                        if (null == eventDispatchRuleData) {
                            // 如果没有找到对应的组织的分流规则，则再找默认组织的分流规则
                            eventDispatchRuleDataMap = valueZone.getLookupRuleMap().get(eventDispatchScheme.getDefaultOrg());
                            eventDispatchRuleData = null == eventDispatchRuleDataMap ? null : eventDispatchRuleDataMap.get(conditionValueList);
                        }

                        if (null != eventDispatchRuleData) {
                            // A rule is used only when effect date is at or before now and expire
                            // date is at or after now; a rule outside that window counts as not
                            // found.
                            if (eventDispatchRuleData.getEffectDate().after(date) || eventDispatchRuleData.getExpireDate().before(date)) {
                                eventDispatchRuleData = null;
                            }
                        }

                        if (null != eventDispatchRuleData) {
                            // needGenEvt "1" with a group holding target rules generates events.
                            // Any other needGenEvt value writes a no-event record, even when a
                            // group exists. needGenEvt "1" with no group or no target rules falls
                            // to the else branch as unmatched.
                            if (!"1".equals(eventDispatchRuleData.getNeedGenEvt()) || null != eventDispatchRuleData.getEventGenRuleGrp() && !CollectionUtils.isEmpty(eventDispatchRuleData.getEventGenRuleGrp().getTargetEvtGenRules())) {
                                if ("1".equals(eventDispatchRuleData.getNeedGenEvt())) {
                                    // 此处应判断为需要生成事件
                                    EventGenRuleGrp eventGenRuleGrp = eventDispatchRuleData.getEventGenRuleGrp();
                                    // 分录ID为空时，记录为分录为空的单据
                                    if (null == billEntryId || 0L == billEntryId) {
                                        entryEmptyBillIdsMap.computeIfAbsent(disResEvtTaskParam, k -> new HashSet<>(4)).add(billId);
                                        continue;
                                    }

                                    // 此处可以理解为规则组-事件生成规则
                                    this.handleDispatchResult(resultMap, consumer, eventDispatchScheme.getSrcBillType(), valueZone.getEntityName(), billId, billEntryId, eventGenRuleGrp, srcSysTuple, this.fahJobContext);
                                    continue;
                                }
                                // 此处应该判断为不需要生成事件
                                String noNeedGenEvtConditionFieldValue = BuildEvtDataUtil.buildConditionFieldValue(conditionFields, conditionValueList);
                                // No-event records from condition lookup carry dispatch version 0,
                                // and their message is built from the condition fields and the
                                // row's values.
                                FahTaskNoEvtBillInfo noEvtBillInfo = new FahTaskNoEvtBillInfo();
                                noEvtBillInfo.setRequestId(this.fahJobContext.getRequestId());
                                noEvtBillInfo.setBillInfo(billType, billId, billNo, valueZone.getEntityName(), billEntryId);
                                noEvtBillInfo.setDispatchIdAndVersion(dispatchId, 0);
                                noEvtBillInfo.setMsg(noNeedGenEvtConditionFieldValue);
                                noEvtBillInfoList.add(noEvtBillInfo);
                                BuildEvtDataUtil.checkBatchAndSaveNoEvtBillInfo(noEvtBillInfoList, this.sqlExecuteBatchSize);

                                if (DebugTrace.enable()) {
                                    String noNeedGenEvtConditionFieldValueLog = BuildEvtDataUtil.buildNoNeedGenEvtConditionFieldValue(billType, valueZone, conditionFields, conditionValueList);
                                    String noNeedGenEvtLogMsg = String.format(ResManager.loadKDString("%1$s，单据ID：“%2$d”，单据体“%3$s”ID：“%4$d”。", "MatchEventRuleServiceImpl_03", "fi-ai-mservice", new Object[0]), noNeedGenEvtConditionFieldValueLog, billId, valueZone.getEntityName(), billEntryId);
                                    taskLogger.addDetailEntryWarning(noNeedGenEvtLogMsg);
                                }
                            } else {
                                // Reached when the rule asks for events but its group is missing
                                // or has no target generation rules.
                                String unMatchConditionFieldValue = BuildEvtDataUtil.buildUnMatchConditionFieldValue(billType, valueZone, conditionFields, conditionValueList);
                                Set<String> msgSet = unMatchBillIds.computeIfAbsent(billId, k -> new LinkedHashSet<>());
                                if (msgSet.size() < this.maxUnMatchEvtRuleMsgCount) {
                                    msgSet.add(unMatchConditionFieldValue);
                                }

                                if (DebugTrace.enable()) {
                                    String dispatchUnMatchGenRule = String.format(ResManager.loadKDString("%1$s，请检查条件配置或日期配置，单据ID：“%2$d”，单据体“%3$s”ID：“%4$d”。", "MatchEventRuleServiceImpl_01", "fi-ai-mservice", new Object[0]), unMatchConditionFieldValue, billId, valueZone.getEntityName(), billEntryId);
                                    taskLogger.addDetailEntryErr(dispatchUnMatchGenRule);
                                }
                            }
                        } else {
                            // Reached when no rule exists for the row's org or the default org
                            // under these condition values, or when the found rule was outside its
                            // date window.
                            String unMatchConditionFieldValue = BuildEvtDataUtil.buildUnMatchConditionFieldValue(billType, valueZone, conditionFields, conditionValueList);
                            Set<String> msgSet = unMatchBillIds.computeIfAbsent(billId, k -> new LinkedHashSet<>());
                            if (msgSet.size() < this.maxUnMatchEvtRuleMsgCount) {
                                msgSet.add(unMatchConditionFieldValue);
                            }

                            if (DebugTrace.enable()) {
                                String dispatchUnMatchGenRule = String.format(ResManager.loadKDString("%1$s，请检查条件配置或日期配置，单据ID：“%2$d”，单据体“%3$s”ID：“%4$d”。", "MatchEventRuleServiceImpl_01", "fi-ai-mservice", new Object[0]), unMatchConditionFieldValue, billId, valueZone.getEntityName(), billEntryId);
                                taskLogger.addDetailEntryErr(dispatchUnMatchGenRule);
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * 单据不匹配分流规则，并生成事件
     */
    private void createEvtWithoutDispatchRule(String billType, Collection<Long> billIds,
                                              Consumer<EventGenerateParam> consumer,
                                              Map<String, List<Long>> evtRules,
                                              Map<Long, EventDispatchResult> resultMap,
                                              PairTuple<Long, Long> srcSysTuple,
                                              Map<FahDisResEvtTaskParam, Set<Long>> entryEmptyBillIdsMap) {
        // Builds a minimal scheme from the bill's primary key and bill number. For each source
        // entity in evtRules, it wraps that entity's rule ids in a group with id 0 and dispatch id
        // 0, then sends every row with a nonzero entry id to handleDispatchResult, with no org or
        // condition check.
        logger.info("createEvtWithoutDispatchRule evtRules: {}", evtRules);

        MainEntityType entityType = FahQueryEntitySrcType.getMainEntityType(billType);
        BillEntityType bnt = (BillEntityType) entityType;

        EventDispatchScheme scheme = new EventDispatchScheme();
        scheme.setSrcBillType(billType);
        scheme.setBillPkField(entityType.getPrimaryKey().getName());
        scheme.setBillNoField(bnt.getBillNo());

        for (Map.Entry<String, List<Long>> entry : evtRules.entrySet()) {
            String valueZoneEntity = entry.getKey();
            EventGenRuleGrp eventGenRuleGrp = new EventGenRuleGrp(0L, "", 0L, 0L, entry.getValue());
            ValueZone valueZone = new ValueZone();
            valueZone.setEntityName(valueZoneEntity);
            valueZone.setZoneLevel(FahDispatchRuleDaoImpl.getZoneLevel(billType, valueZoneEntity, entityType));
            StringBuilder selectBuilder = new StringBuilder();
            StringBuilder orderBuilder = new StringBuilder();
            this.setSqlBuilder(scheme, selectBuilder, orderBuilder, valueZone, valueZoneEntity, entityType);
            valueZone.setSelector(selectBuilder.toString());
            valueZone.setOrderBy(orderBuilder.toString());
            // Empty-entry records from this mode carry dispatch id 0.
            FahDisResEvtTaskParam disResEvtTaskParam = new FahDisResEvtTaskParam(0L, billType, valueZoneEntity);
            final boolean isMatchSameNameTransferEntryNum = this.checkMatchSameNameTransferEntryNum(valueZoneEntity);
            // Unlike the dispatch path, this query filters on the whole billIds collection and
            // selects no org column.
            try (DataSet dataSet = QueryDataSourceFactory.getQueryDataSource(scheme.getSrcBillType()).queryDataFromSelector(new QFilter(scheme.getBillPkField(), "in", billIds), valueZone.getSelector(), valueZone.getOrderBy(), -1)) {
                while (dataSet.hasNext()) {
                    Row row = dataSet.next();
                    Long billId = row.getLong("fid");
                    Long billEntryId = row.getLong(valueZone.getBillEntryIdAlias());
                    // Only rows with a real entry id are offered to the same-name filter and to
                    // the result map; null or zero ids go to the empty-entry map.
                    if (null != billEntryId && 0L != billEntryId) {
                        if (!this.checkSameNameTransferEntryId(isMatchSameNameTransferEntryNum, valueZoneEntity, billId, billEntryId)) {
                            continue;
                        }
                        this.handleDispatchResult(resultMap, consumer, billType, valueZone.getEntityName(), billId, billEntryId, eventGenRuleGrp, srcSysTuple, this.fahJobContext);
                        continue;
                    }
                    entryEmptyBillIdsMap.computeIfAbsent(disResEvtTaskParam, k -> new HashSet<>(4)).add(billId);
                }
            }
            EventDispatchResult entityResult = resultMap.remove(eventGenRuleGrp.getId());
            if (null != entityResult) {
                this.buildEventGenerateParams(entityResult, srcSysTuple, consumer, this.fahJobContext);
            }
        }
    }

    /**
     * 生成SQL查询片段
     */
    public void setSqlBuilder(EventDispatchScheme scheme, StringBuilder selectBuilder, StringBuilder orderBuilder, ValueZone valueZone, String valueZoneEntity, MainEntityType entityType) {
        // Always selects the bill primary key as fid and the bill number under its own field name,
        // ordering by the key. ENTRY adds entity.id as fentryid; SUB_ENTRY adds parent.child.id as
        // fdetaild, ordered by parent id then child id; other levels add nothing. Example: ENTRY
        // zone entry1, key id, number billno gives "id fid,billno billno,entry1.id fentryid",
        // ordered "id,entry1.id". Callers append more columns such as forgid afterwards.
        selectBuilder.append(scheme.getBillPkField()).append(" ").append("fid");
        selectBuilder.append(",").append(scheme.getBillNoField()).append(" ").append(scheme.getBillNoField());
        orderBuilder.append(scheme.getBillPkField());
        if (valueZone.getZoneLevel() == ZoneLevel.ENTRY) {
            orderBuilder.append(",").append(valueZoneEntity).append(".id");
            selectBuilder.append(",").append(valueZoneEntity).append(".id ").append("fentryid");
        } else if (valueZone.getZoneLevel() == ZoneLevel.SUB_ENTRY) {
            // A sub-entry's path needs its parent entry's name, taken from the entity type
            // registered under the zone name.
            String entryName = ((EntityType) entityType.getAllEntities().get(valueZoneEntity)).getParent().getName();
            orderBuilder.append(",").append(entryName).append(".id");
            orderBuilder.append(",").append(entryName).append(".").append(valueZoneEntity).append(".id ");
            selectBuilder.append(",").append(entryName).append(".").append(valueZoneEntity).append(".id ").append("fdetaild");
        }

    }

    /**
     * Asked once per zone whether same-name transfer entry matching applies; in this class it
     * always returns false.
     */
    protected boolean checkMatchSameNameTransferEntryNum(String entityName) {
        return false;
    }

    /**
     * Per-row filter; callers skip the row when it returns false. Here it always returns true, so
     * no row is dropped.
     */
    protected boolean checkSameNameTransferEntryId(boolean isMatchSameNameTransferEntryNum, String valueZone, Long billId, Long billEntryId) {
        return true;
    }

    /**
     * Called last in dispatchSchemeEvtRules after all records are saved, and not reached on its
     * early returns; it does nothing in this class.
     */
    protected void checkSameNameTransferBillIds() {
    }

    /**
     * 获取未匹配到分流规则的单据号
     */
    private PairTuple<Map<Long, Set<Long>>, Set<Long>> checkUnMatchDispatchRule(Collection<Long> ids, Map<Long, Map<Long, List<Long>>> orgDispatchBillIds) {
        // Example: ids {1,2,3} with groups {D1:{O1:[1,2]}} give matched {D1:{1,2}} and unmatched
        // {3}; empty org lists add nothing.
        Set<Long> matched = new HashSet<>(ids.size());
        // 分流规则与单据的映射关系
        Map<Long, Set<Long>> matchedMap = new HashMap<>(orgDispatchBillIds.size());

        for (Map.Entry<Long, Map<Long, List<Long>>> dispatchMapEntry : orgDispatchBillIds.entrySet()) {
            for (List<Long> matchedIds : dispatchMapEntry.getValue().values()) {
                if (matchedIds.size() == 0) {
                    continue;
                }
                matched.addAll(matchedIds);
                matchedMap.computeIfAbsent(dispatchMapEntry.getKey(), k -> new HashSet<>(16)).addAll(matchedIds);
            }
        }

        // A new set is made so the caller's collection is not changed by removeAll.
        Set<Long> idSet = new HashSet<>(ids);
        idSet.removeAll(matched);
        return new PairTuple<>(matchedMap, idSet);
    }

    /**
     * 事件生成处理
     */
    private void handleDispatchResult(Map<Long, EventDispatchResult> resultMap, Consumer<EventGenerateParam> consumer, String srcBillType, String entityName, Long fid, Long billEntryId, EventGenRuleGrp eventGenRuleGrp, PairTuple<Long, Long> srcSysTuple, IFahJobContext fahJobContext) {
        // Results are keyed by rule group id, so rows from different bills or zones that resolve
        // to the same group share one result, created with the first row's entity name.
        EventDispatchResult eventDispatchResult = resultMap.computeIfAbsent(eventGenRuleGrp.getId(), k -> new EventDispatchResult(eventGenRuleGrp.getDispatchId(), eventGenRuleGrp.getId(), srcBillType, eventGenRuleGrp.getTargetEvtGenRules(), entityName));

        // 如果已存在相同的 fid 和 billEntryId 组合,跳过,避免重复添加导致事件生成数量重复
        Collection<Long> existingEntryIds = eventDispatchResult.getBillEntryIdMap().get(fid);
        // billEntryIdMap is not cleared when a batch is flushed, so a repeated bill and entry pair
        // is rejected even after its first occurrence has been sent.
        if (existingEntryIds != null && existingEntryIds.contains(billEntryId)) {
            if (DebugTrace.enable()) {
                fahJobContext.getFahBgTaskLogger().addDetailEntry(String.format("handleDispatchResult skip duplicate: fid=%1$s, billEntryId=%2$s, ruleGrpId=%3$s", fid, billEntryId, eventGenRuleGrp.getId()));
            }
            return;
        }

        eventDispatchResult.getBillIds().add(fid);
        eventDispatchResult.getBillEntryIds().add(billEntryId);
        // 维护 fid 到 billEntryId 的映射
        eventDispatchResult.getBillEntryIdMap().computeIfAbsent(fid, k -> new LinkedHashSet<>(4)).add(billEntryId);

        // Example: with a batch size of 1000, the 1000th distinct entry triggers a flush; the id
        // sets are then emptied, so counting starts again.
        if (eventDispatchResult.getBillEntryIds().size() >= this.dispatchResultBatchSize) {
            buildEventGenerateParams(eventDispatchResult, srcSysTuple, consumer, fahJobContext);
        }
    }

    /**
     * 构造事件调用接口入参
     */
    private void buildEventGenerateParams(EventDispatchResult eventDispatchResult, PairTuple<Long, Long> srcSysTuple, Consumer<EventGenerateParam> consumer, IFahJobContext fahJobContext) {
        // An empty result yields no parameters, which makes repeated flushes of the same group
        // harmless.
        if (eventDispatchResult.getBillEntryIds().isEmpty()) {
            return;
        }
        Long dispatchId = eventDispatchResult.getDispatchId();
        String billType = eventDispatchResult.getBillType();
        String sourceEntry = eventDispatchResult.getSourceEntry();
        // One parameter is built per target generation rule, all with the same bill and entry ids,
        // plus dispatch id, source entry and source-system pair.
        for (Long genRuleId : eventDispatchResult.getGenRuleIds()) {
            EventGenerateParam eventGenerateParam = new EventGenerateParam();

            eventGenerateParam.setDisResEvtTaskParam(new FahDisResEvtTaskParam(dispatchId, genRuleId, billType, sourceEntry, srcSysTuple.getKey(), srcSysTuple.getValue()));
            // copy，不复用一个set
            eventGenerateParam.setBillIds(new LinkedHashSet<>(eventDispatchResult.getBillIds()));
            eventGenerateParam.setBillEntryIds(new LinkedHashSet<>(eventDispatchResult.getBillEntryIds()));
            consumer.accept(eventGenerateParam);
            if (DebugTrace.enable()) {
                fahJobContext.getFahBgTaskLogger().addDetailEntry("eventGenerateParam:" + JSON.toJSONString(eventGenerateParam));
            }
        }
        // Only the two id sets are cleared: billEntryIdMap survives for deduplication, and the
        // parameters already handed out keep their own copies.
        eventDispatchResult.getBillIds().clear();
        eventDispatchResult.getBillEntryIds().clear();
    }

    /**
     * 根据使用组织获取分流规则ID
     */
    private Map<Long, Map<Long, List<Long>>> getDispatchBillIds(EventDispatchSchemeCollection eventDispatchSchemeCollection, Collection<Long> ids) {
        // Selects the bill key and org field. The org filter is applied only below 5000 orgs;
        // otherwise all requested bills are read, and rows whose org has no scheme are dropped in
        // the loop.
        String select = String.join(",", eventDispatchSchemeCollection.getPrimaryKey(), eventDispatchSchemeCollection.getBillOrgValueSource());
        QFilter orgIdsFilter = eventDispatchSchemeCollection.getOrgToDispatchScheme().size() < 5000 ? new QFilter(eventDispatchSchemeCollection.getBillOrgValueSource(), "in", eventDispatchSchemeCollection.getOrgToDispatchScheme().keySet()) : null;
        Map<Long, Map<Long, List<Long>>> orgDispatchBillIds = new LinkedHashMap<>();

        try (DataSet dataset = QueryDataSourceFactory.getQueryDataSource(eventDispatchSchemeCollection.getSrcBillType())
                .queryBillDataInfo(new ArrayList<>(ids), orgIdsFilter, select, null, -1)) {
            while (dataset.hasNext()) {
                Row row = dataset.next();
                Long useOrgId = row.getLong(eventDispatchSchemeCollection.getBillOrgValueSource());
                Long dispatchId = eventDispatchSchemeCollection.getOrgToDispatchScheme().get(useOrgId);
                if (null == dispatchId) {
                    // 组织未配置分流规则时跳过
                    continue;
                }
                // Builds dispatch id to org id to bill ids in first-seen order; each bill lands
                // under exactly one dispatch id, the one mapped to its org.
                orgDispatchBillIds.computeIfAbsent(dispatchId, k -> new LinkedHashMap<>()).computeIfAbsent(useOrgId, k -> new LinkedList<>()).add(row.getLong(eventDispatchSchemeCollection.getPrimaryKey()));
            }
        }
        return orgDispatchBillIds;
    }


    /**
     * 获取来源系统ID
     */
    private PairTuple<Long, Long> getSrcSystemInfo(String billType) {
        long srcSysId = 0L;
        // Bill types starting with fah_e_ get source type 1; all others get type 0 with system id
        // 0.
        Long srcSysType = billType.startsWith("fah_e_") ? 1L : 0L;
        PairTuple<Long, Long> tuple;
        if (srcSysType != 0) {
            // 外部系统来源，srcSysId为1001
            srcSysId = 1001L;
            tuple = new PairTuple<>(srcSysType, srcSysId);
        } else {
            tuple = new PairTuple<>(srcSysType, srcSysId);
        }

        return tuple;
    }

    /**
     * Returns source entry primary key mapped to the value produced by the org's get-value
     * configuration. The caller treats that value as a rule group id, or -1 for no event. Per org
     * it compiles the configuration once, reads the needed fields for that org's bills in batches,
     * and evaluates the configuration row by row.
     */
    private Map<Long, Long> collectValueSettingData(String billType, DataSet dataSet, Map<Long, Long> orgAndValIdMap, MainEntityType entityType, Long defaultOrg) {
        Map<Long, Long> id2ValMap = new HashMap<>(256);
        Map<Long, Set<Long>> orgAndBillIdsMap = new HashMap<>(8);
        // The first pass groups bill ids by org, so each org's configuration is compiled and
        // queried only once.
        for (Row row : dataSet) {
            Long billId = row.getLong("fid");
            Long orgId = row.getLong("forgid");
            orgAndBillIdsMap.computeIfAbsent(orgId, k -> new HashSet<>()).add(billId);
        }
        for (Map.Entry<Long, Set<Long>> setEntry : orgAndBillIdsMap.entrySet()) {
            Long orgId = setEntry.getKey();
            // Falls back to the default org's configuration; orgs with neither are skipped, and
            // their entries stay absent from the result.
            Long valId = orgAndValIdMap.get(orgId);
            if (null == valId) {
                valId = orgAndValIdMap.get(defaultOrg);
            }
            if (null == valId) {
                continue;
            }
            ConditionGetValueForDispatchHandle handle = new ConditionGetValueForDispatchHandle();
            handle.setConditionCfgId(valId);
            FahConditionGetValueCfg conditionGetValueCfg = handle.getConditionGetValueCfg();
            // The configuration's source entry decides whose primary key keys the result;
            // getPKField turns it into a selectable path.
            String srcBillEntry = conditionGetValueCfg.getSrcBillEntry();
            EntityType entryType = (EntityType) entityType.getAllEntities().get(srcBillEntry);
            Set<String> fields = new HashSet<>();
            String billPkFld = entityType.getPrimaryKey().getName();
            fields.add(billPkFld);
            // The bill key and every field the configuration's expression needs are gathered, so
            // one query feeds the evaluation.
            fields.addAll(handle.dataCompiler());
            Map<String, String> fieldFullProp = new HashMap<>(fields.size());
            getFullProperty(fields, entityType, fieldFullProp);
            String pkFieldNum = getPKField(entryType);
            fields.add(pkFieldNum);
            // An empty full path makes getSelector emit the already qualified key path with no
            // prefix in front of it.
            fieldFullProp.put(pkFieldNum, "");
            BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfoMap = new BaseMutableArrayMapStorage<>();
            int index = 0;
            // Positions follow the iteration order of fields, and getSelector walks the same
            // unchanged set, so query columns and array slots line up; adding to fields after this
            // loop would break that.
            for (String f : fields) {
                FieldAliasInfo info = new FieldAliasInfo(f, f, f);
                info.setReadPos(index);
                info.setWritePos(index++);
                fieldAliasInfoMap.add(info);
            }
            // Bills are queried at most 2000 ids at a time to keep each IN filter bounded.
            List<List<Object>> batchIds = DapBuildVoucherCommonUtil.splitbatch(new ArrayList<>(setEntry.getValue()), 2000);
            String selector = getSelector(fields, fieldFullProp);
            List<Object[]> srcDataList = new ArrayList<>(1);
            for (List<Object> batchId : batchIds) {
                QFilter qFilter = new QFilter(billPkFld, "in", batchId);
                try (DataSet dataSet2 = QueryServiceHelper.queryDataSet("MatchEventRuleServiceImpl2.getValue", billType, selector, qFilter.toArray(), null)) {
                    for (Row row2 : dataSet2) {
                        Object[] srcData = WriteMemorySpaceHelper.writeDataToSpace(row2, fieldAliasInfoMap);
                        srcDataList.add(srcData);
                    }
                }
            }
            GetValueContext getValueContext = new GetValueContext();
            // Position of the entry key in each row array, used to key the result.
            int idPos = fieldAliasInfoMap.get(pkFieldNum).getReadPos();
            for (Object[] srcData : srcDataList) {
                SupplementaryField supplementaryField = new SupplementaryField();
                Object value = handle.getValue(srcData, fieldAliasInfoMap, supplementaryField, getValueContext);
                // A null result leaves the entry out of the map, which the caller reports as an
                // unmatched configuration value.
                if (value != null) {
                    Long id = ObjectConverterFactory.getLong(srcData[idPos]);
                    id2ValMap.put(id, ObjectConverterFactory.getLong(value));
                }
            }
        }
        return id2ValMap;
    }

    /**
     * Only the first dot segment is looked up, and its owner decides the prefix. Example:
     * material.number on an entry entry1 becomes entry1.material.number; on sub-entry sub1 under
     * entry1 it becomes entry1.sub1.material.number; a header field is kept as is. Fields not
     * found get no mapping.
     */
    private void getFullProperty(Set<String> targetFields, MainEntityType entityType, Map<String, String> fullPath) {
        for (String targetField : targetFields) {
            // 按字段标识的首段查找属性
            String fld = targetField.split("\\.")[0];
            IDataEntityProperty property = entityType.findProperty(fld);
            if (property != null) {
                IDataEntityType parent = property.getParent();
                String fullProp;
                if (parent instanceof SubEntryType) {
                    fullProp = parent.getParent().getName() + "." + parent.getName() + "." + targetField;
                } else if (parent instanceof EntryType) {
                    fullProp = parent.getName() + "." + targetField;
                } else {
                    fullProp = targetField;
                }
                fullPath.put(targetField, fullProp);
            }
        }

    }

    /**
     * Example: sub-entry sub1 under entry1 with key id gives entry1.sub1.id, entry entry1 gives
     * entry1.id, and the bill itself gives id.
     */
    private String getPKField(EntityType entryType) {
        String pkField;
        if (entryType instanceof SubEntryType) {
            pkField = entryType.getParent().getName() + "." + entryType.getName() + "." + entryType.getPrimaryKey().getName();
        } else if (entryType instanceof EntryType) {
            pkField = entryType.getName() + "." + entryType.getPrimaryKey().getName();
        } else {
            pkField = entryType.getPrimaryKey().getName();
        }
        return pkField;
    }

    /**
     * Joins "path alias" pairs with commas in the set's iteration order; example: {a→entry1.a,
     * b→b} gives "entry1.a a,b b".
     */
    private String getSelector(Set<String> fields, Map<String, String> field2FullProp) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (String field : fields) {
            if (i == 0) {
                sb.append(field2FullProp.get(field)).append(" ").append(field);
            } else {
                sb.append(",").append(field2FullProp.get(field)).append(" ").append(field);
            }
            i++;
        }
        return sb.toString();

    }

}
