/*
 * Builds accounting event heads and event lines for a batch of source bills under one event rule,
 * writing each head or line as a parameter row in SQL buffers held by a shared BuildEvtContext.
 * buildEvtHeadData must run first: it validates the rule, reads the head dataset and fills the
 * context's head-info map, keyed by source entry id. buildEvtLineDataV2 then walks every line
 * group, resolves amount and currency value handles for each line config, and reads the line
 * dataset in batches of dataBatchSize rows. It emits line rows per source row and line config, and
 * hands buffered rows to an asynchronous save every lineSaveBatchSize rows. At the end it waits
 * for those saves, saves the heads and returns the saved event ids split into two collections.
 */
package kd.fi.v2.fah.event.mservice.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.bd.util.DebugTrace;
import kd.fi.v2.fah.cache.cacheservice.XLARuleThreadCache;
import kd.fi.v2.fah.cache.threadcache.EvtRuleThreadCache;
import kd.fi.v2.fah.constant.enums.FahMultiAmountEnum;
import kd.fi.v2.fah.constant.enums.event.BillDataProcessErrorCategoryEnum;
import kd.fi.v2.fah.constant.enums.event.FahEventGenOprEnum;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.dao.event.FahEventRuleDao;
import kd.fi.v2.fah.dao.event.context.BuildEvtContext;
import kd.fi.v2.fah.datasource.FahQueryEntitySrcType;
import kd.fi.v2.fah.datasource.WriteMemorySpaceHelper;
import kd.fi.v2.fah.event.EvtHeadInfo;
import kd.fi.v2.fah.event.FahDisResEvtTaskParam;
import kd.fi.v2.fah.event.mservice.util.BuildXLADataUtil;
import kd.fi.v2.fah.getvaluehandle.GetValueContext;
import kd.fi.v2.fah.getvaluehandle.datainterface.IGetValueHandle;
import kd.fi.v2.fah.getvaluehandle.factory.GetValueHandleFactory;
import kd.fi.v2.fah.job.IFahJobContext;
import kd.fi.v2.fah.log.FahBgTaskLogger;
import kd.fi.v2.fah.models.common.ThreeValueTuple;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetCommon;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;
import kd.fi.v2.fah.models.event.eventrule.EventRuleLineCfg;
import kd.fi.v2.fah.models.event.eventrule.EventRuleLineGroup;
import kd.fi.v2.fah.models.event.eventrule.EventRuleModelCfg;
import kd.fi.v2.fah.models.event.eventrule.FieldAliasInfo;
import kd.fi.v2.fah.models.xla.XLARuleModelConfig;
import kd.fi.v2.fah.optimizor.FahOptimizeControlPanel;
import kd.fi.v2.fah.sqlbuilder.ISqlParamBuffer;
import kd.fi.v2.fah.sqlbuilder.impl.BaseInsertSqlBuilder;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;
import kd.fi.v2.fah.storage.impl.SupplementaryField;
import kd.fi.v2.fah.util.BuildEvtDataUtil;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 生成事件服务，创建中间表优化方案
 *
 */
public class BuildEvtDataServiceImpl3 implements IBuildEvtDataService {
    private static final Log logger = LogFactory.getLog(BuildEvtDataServiceImpl3.class);

    /**
     * Number of source rows collected in memory before one batch is processed in
     * buildEvtLineDataV2; read once in the constructor under the key "bill-dataset-evt".
     */
    private final int dataBatchSize;

    /**
     * Threshold on the count returned by moveToNextParamRow; once the buffered line rows reach it,
     * they are handed to an asynchronous save.
     */
    private final int lineSaveBatchSize;

    private final long requestId;

    private final FahEventGenOprEnum eventGenOprEnum;

    /**
     * Sequence number passed to every asynchronous line save, including the final flush;
     * getAndIncrement gives each save call on this instance a distinct number.
     */
    private final AtomicInteger subTaskSaveEvtLineSeq = new AtomicInteger(0);

    public BuildEvtDataServiceImpl3(long requestId, FahEventGenOprEnum eventGenOprEnum) {
        this.requestId = requestId;
        this.eventGenOprEnum = eventGenOprEnum;
        this.dataBatchSize = FahOptimizeControlPanel.getDataBatchSize("bill-dataset-evt");
        this.lineSaveBatchSize = FahOptimizeControlPanel.getSqlExecuteBatchSize("evt-line");
    }

    /**
     * Validates the event rule and, when it is usable, reads the head dataset row by row, creating
     * one EvtHeadInfo for each new source id and writing its head row into the head builder's
     * parameter buffer.
     */
    @Override
    public void buildEvtHeadData(BuildEvtContext buildEvtContext) {
        IFahJobContext fahJobContext = buildEvtContext.getFahJobContext();
        FahDisResEvtTaskParam disResEvtTaskParam = buildEvtContext.getDisResEvtTaskParam();
        // 事件规则校验-无效的事件规则，直接记录到结果表。
        EventRuleModelCfg ruleModelCfg = EvtRuleThreadCache.getEventRuleModelCfgCached(disResEvtTaskParam.getGenRuleId());
        // A non-null message means the rule cannot be used; every bill id in the context is then
        // saved as failed with category EVT_HEAD_HAS_FAILED, and the method returns before any
        // head is added to the head-info map.
        String msg = checkEventRuleLegal(ruleModelCfg);
        if (null != msg) {
            BuildEvtDataUtil.saveFailBills(requestId, disResEvtTaskParam.getBillType(),
                    disResEvtTaskParam.getDispatchId(), 0, buildEvtContext.getBillIds(), msg,
                    BillDataProcessErrorCategoryEnum.EVT_HEAD_HAS_FAILED);
            // 生成事件失败单据详情
            fahJobContext.getFahBgTaskLogger().addDetailEntry(String.format("%s BillType: %s, BillIds: %s",
                    msg, disResEvtTaskParam.getBillType(), FahBgTaskLogger.logSizeOrDetail(buildEvtContext.getBillIds())));
            return;
        }
        // 开始生成事件
        buildEvtContext.setRuleModelCfg(ruleModelCfg);
        Date createTime = new Date();
        buildEvtContext.setCreateTime(createTime);
        // The rule and the create time are put on the context before initEvtHeadFields and the
        // dataset query, because both receive only the context.
        BuildEvtDataUtil.initEvtHeadFields(buildEvtContext);
        Map<Long, EvtHeadInfo> evtHeadInfoMap = buildEvtContext.getEvtHeadInfoMap();
        try (DataSet dataset = BuildEvtDataUtil.getHeadDataset(buildEvtContext, ruleModelCfg.getFieldAliasInfos())) {
            // 开始遍历每行，写入内存并插入中间表
            while (dataset.hasNext()) {
                Row currRow = dataset.next();
                // The id is stored on the context before the skip checks, so checkMemEvtHead
                // judges this row and not the previous one.
                Long srcBillEntryId = currRow.getLong(buildEvtContext.getSrcBillEntityPkColumnName());
                buildEvtContext.setCurrRowBillId(srcBillEntryId);
                // Rows with a null or zero id, and ids in the context's repeat set, are skipped
                // without updating the last row id.
                if (null == srcBillEntryId || 0L == srcBillEntryId ||
                        buildEvtContext.getRepeatBillIds().contains(srcBillEntryId)) {
                    continue;
                }
                // 检查内存里是否已经生成【本单】的事件头
                boolean isAlreadyBuildHead = checkMemEvtHead(buildEvtContext);
                // When the context reports this bill as already handled, the row adds nothing; a
                // head is created only for rows that pass this check.
                if (isAlreadyBuildHead) {
                    continue;
                }
                // 生成事件头，中间表
                EvtHeadInfo evtHeadInfo = BuildEvtDataUtil.genEvtHeadInfo(srcBillEntryId, buildEvtContext);
                // The map is keyed by the head's source entry id; batchBuildEventLine later looks
                // heads up here by source bill id and skips every line whose head is missing.
                evtHeadInfoMap.put(evtHeadInfo.getSourceEntryId(), evtHeadInfo);
                //事件头中间表换行
                buildEvtContext.getHeadBuilder().getSqlParamBuffer().moveToNextParamRow();
                BuildEvtDataUtil.buildEvtHead(buildEvtContext, currRow, evtHeadInfo);
                //记录本行
                buildEvtContext.setLastRowBillId(srcBillEntryId);
            }
        } catch (Exception e) {
            // On failure the message goes to the job's detail log and to the error log, and the
            // same exception is then rethrown to the caller.
            fahJobContext.getFahBgTaskLogger().addDetailEntry(String.format("buildEventData_buildEvtData err: %s",
                    e.getMessage()));
            logger.error("buildEventData_buildEvtData, requestId: {}", requestId, e);
            throw e;
        }
    }


    /**
     * 判断事件规则是否有效
     */
    String checkEventRuleLegal(EventRuleModelCfg ruleModelCfg) {
        // Returns a localized message for the first failing check, in the order rule, business
        // class, business type, accounting rule, accounting rule error; it returns null only when
        // all pass. A null rule or a null enable flag counts as disabled.
        if (null == ruleModelCfg || null == ruleModelCfg.getEnable() || !ruleModelCfg.getEnable()) {
            return ResManager.loadKDString("事件规则未配置或被禁用，请检查。", "BuildEvtDataServiceImpl2_01", "fi-ai-mservice", new Object[0]);
        }
        // 业务大类被禁用
        if (!checkEvtClass(ruleModelCfg.getEventClassId())) {
            return ResManager.loadKDString("事件规则中业务大类被禁用，请检查。", "BuildEvtDataServiceImpl2_02", "fi-ai-mservice", new Object[0]);
        }
        // 业务小类被禁用
        if (!checkEvtType(ruleModelCfg.getEventTypeId())) {
            return ResManager.loadKDString("事件规则中业务小类被禁用，请检查。", "BuildEvtDataServiceImpl2_03", "fi-ai-mservice", new Object[0]);
        }
        // 核算规则未配置或被禁用
        XLARuleModelConfig xlaRuleModelConfig = XLARuleThreadCache.getXLARuleModelConfigCached(ruleModelCfg.getId());
        // The accounting rule is looked up by the event rule's id; a missing config, id or enable
        // flag is treated as disabled.
        if (null == xlaRuleModelConfig || null == xlaRuleModelConfig.getId() ||
                null == xlaRuleModelConfig.getEnable() || !xlaRuleModelConfig.getEnable()) {
            return ResManager.loadKDString("核算规则未配置或被禁用，请检查。", "BuildEvtDataServiceImpl2_04", "fi-ai-mservice", new Object[0]);
        }
        // A non-blank error message on the accounting rule is returned as it is, after all enable
        // checks have passed.
        if (StringUtils.isNotBlank(xlaRuleModelConfig.getErrorMessage())) {
            return xlaRuleModelConfig.getErrorMessage();
        }
        return null;
    }

    /**
     * Reads the enable flag of one business type id from t_fah_biz_type; an id absent from the
     * result, or mapped to null or false, gives false.
     */
    private boolean checkEvtType(Long eventTypeId) {
        List<Long> list = new LinkedList<>();
        list.add(eventTypeId);
        Map<Long, Boolean> enableMap = FahEventRuleDao.getEvtDataEnable(list, "t_fah_biz_type");
        return !(enableMap.get(eventTypeId) == null || !enableMap.get(eventTypeId));
    }

    /**
     * Same check as checkEvtType, for the business class id against t_fah_biz_class.
     */
    private boolean checkEvtClass(Long eventClassId) {
        List<Long> list = new LinkedList<>();
        list.add(eventClassId);
        Map<Long, Boolean> enableMap = FahEventRuleDao.getEvtDataEnable(list, "t_fah_biz_class");
        return !(enableMap.get(eventClassId) == null || !enableMap.get(eventClassId));
    }


    /**
     * Builds event lines for every line group of the rule and then saves the heads. It relies on
     * the head-info map filled by buildEvtHeadData and returns two collections: the saved event
     * ids without those in the context's big-entry set, and the big-entry set itself.
     */
    @Override
    public Collection<Long>[] buildEvtLineDataV2(BuildEvtContext buildEvtContext) {
        // These record the first failure in a line group; the group loop stops there, but pending
        // line saves are still flushed and awaited before the exception is rethrown.
        boolean isError = false;
        Exception exception = null;

        //提前获取规则配置的线程缓存
        FahDisResEvtTaskParam disResEvtTaskParam = buildEvtContext.getDisResEvtTaskParam();
        String billType = disResEvtTaskParam.getBillType();
        Long genRuleId = disResEvtTaskParam.getGenRuleId();
        EventRuleModelCfg ruleModelCfg = EvtRuleThreadCache.getEventRuleModelCfgCached(genRuleId);
        // The enable flags of all line types used by the rule are read in one query from
        // t_fah_evt_linetype and kept on the context.
        List<Long> lineTypeIdList = ruleModelCfg.getCollections().toCollection().stream().map(EventRuleLineCfg::getEventLineTypeId).collect(Collectors.toList());
        Map<Long, Boolean> lineTypeEnableMap = FahEventRuleDao.getEvtDataEnable(lineTypeIdList, "t_fah_evt_linetype");
        buildEvtContext.setLineTypeEnableMap(lineTypeEnableMap);
        buildEvtContext.setRuleModelCfg(ruleModelCfg);

        // The context records whether the rule has exactly one line group.
        buildEvtContext.setSingleLineGroup(ruleModelCfg.getEventRuleLineGroups().size() == 1);
        // A new GetValueContext is created for each call; batches that need base data ids collect
        // them into it before lines are built.
        buildEvtContext.setGetValueContext(new GetValueContext());

        BaseInsertSqlBuilder lineTmpBuilder = buildEvtContext.getLineTmpBuilder();
        ISqlParamBuffer lineTmpParamBuffer = lineTmpBuilder.getSqlParamBuffer();
        MainEntityType dataEntityType = FahQueryEntitySrcType.getMainEntityType(billType);

        BuildEvtDataUtil.initEvtHeadFields(buildEvtContext);
        String pkNum = buildEvtContext.getSrcBillEntityPkColumnNum();
        // Handle pairs keyed by line config id and shared across all groups. Each pair holds an
        // amount array and a currency array, indexed by FahMultiAmountEnum position: the original
        // amount goes at ORIGINAL_AMT's index and the i-th multi-amount at i + 1.
        Map<Long, PairTuple<IGetValueHandle[], IGetValueHandle[]>> getValueHandleMap = new LinkedHashMap<>();
        //lineGroup - 行编码
        for (EventRuleLineGroup eventRuleLineGroup : ruleModelCfg.getEventRuleLineGroups()) {
            // Clearing the current bill id keeps the last row id of the previous group from
            // carrying into this one.
            buildEvtContext.setCurrRowBillId(null);
            //获取规则行配置列表
            List<EventRuleLineCfg> lineCfgList = new LinkedList<>();
            //没有找到原币金额字段的事件行
            List<EventRuleLineCfg> lineCfgNotFoundAmountFieldList = new LinkedList<>();
            //没有找到损益金额字段的事件行
            List<EventRuleLineCfg> lineCfgNotFoundMulAmount1List = new LinkedList<>();
            // Per group: line config id mapped to the source ids that already received an amount
            // error row, so addAmtErrRecord writes at most one such row per config and source id,
            // even though it is called for every row.
            Map<Long, Set<Long>> notFoundAmountBillIdsMap = new HashMap<>(8);

            for (EventRuleLineCfg lineCfg : eventRuleLineGroup.getEventRuleLineCfgs()) {
                // Disabled configs, and configs without an enable flag, get no handles and no
                // rows.
                if (lineCfg.getEnable() == null || !lineCfg.getEnable()) {
                    continue;
                }
                // 按顺序获取多币别金额取值方案
                int length = FahMultiAmountEnum.values().length;
                // Both arrays span the whole enum; slots whose amount field number is empty stay
                // null.
                IGetValueHandle[] amtHandles = new IGetValueHandle[length];
                IGetValueHandle[] currencyHandles = new IGetValueHandle[length];
                //获取原币金额，原币币别字段
                String amountNumber = lineCfg.fetchAmountNumber();
                // 获取原币取金额的handle
                boolean hasErr = getAmountAndCurrencyHandle(FahMultiAmountEnum.ORIGINAL_AMT.getIdx(), amountNumber, dataEntityType,
                        lineCfg.getAmountCfg(), lineCfg.getCurrencyCfg(), amtHandles, currencyHandles);
                // An original amount field that is missing from the entity puts the config on the
                // not-found list, which later yields a not-found-amount error row for each source
                // id.
                if (hasErr) {
                    lineCfgNotFoundAmountFieldList.add(lineCfg);
                }
                // 依次获取多币别金额取值方案的handle
                for (int i = 0; i < lineCfg.getMultiAmtCfg().length; i++) {
                    DynamicExtractFieldValueSetData multiAmgCfg = lineCfg.getMultiAmtCfg(i);
                    DynamicExtractFieldValueSetData currencyCfg = lineCfg.getMultiCurrencyCfg(i);
                    // The multi-amount field number is the text value of the first entry in the
                    // config's value set list, or empty when the config or the text is null or the
                    // list is null or empty; an empty number leaves both slots null and counts as no error.
                    String mulAmtNumber = Optional.ofNullable(multiAmgCfg).map(DynamicExtractFieldValueSetData::getFieldValueSetList)
                            .filter(a -> !a.isEmpty()).map(a -> a.get(0)).map(DynamicExtractFieldValueSetCommon::getTextValue).orElse("");
                    boolean mulHasErr = getAmountAndCurrencyHandle(i + 1, mulAmtNumber, dataEntityType,
                            multiAmgCfg, currencyCfg, amtHandles, currencyHandles);
                    // Only a failure at the first multi-amount slot (i == 0) puts the config on
                    // the profit-amount error list.
                    if (mulHasErr && i == 0) {
                        lineCfgNotFoundMulAmount1List.add(lineCfg);
                        hasErr = true;
                    }
                }
                // Stored even when a field was not found, so every enabled config has an entry.
                getValueHandleMap.put(lineCfg.getId(), new PairTuple<>(amtHandles, currencyHandles));
                if (!hasErr) {
                    lineCfgList.add(lineCfg);
                }
            }
            // When no config of the group can be built, no dataset is read; every source entry id
            // in the context gets error rows for the configs on both not-found lists, and the loop
            // moves on to the next group.
            if (lineCfgList.isEmpty()) {
                for (Long sourceEntryId : buildEvtContext.getSourceEntryIds()) {
                    addAmtErrRecord(buildEvtContext, lineTmpParamBuffer, lineCfgNotFoundAmountFieldList,
                            lineCfgNotFoundMulAmount1List, sourceEntryId, notFoundAmountBillIdsMap);
                }
                continue;
            }
            // The group's alias infos are filtered with both not-found lists before the query; the
            // dataset columns and the read positions used below both come from this filtered set.
            BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos =
                    BuildEvtDataUtil.filterAmountFields(lineCfgNotFoundAmountFieldList,
                            lineCfgNotFoundMulAmount1List, eventRuleLineGroup.getFieldAliasInfos());
            try (DataSet dataset = BuildEvtDataUtil.getLineDataset(buildEvtContext, fieldAliasInfos, eventRuleLineGroup.getOrderBy())) {

                // Rows are copied into Object arrays laid out by the alias read positions. A batch
                // is processed when it holds dataBatchSize rows or the dataset is exhausted: with
                // a batch size of 1000 and 2500 rows, the batches have 1000, 1000 and 500 rows.
                Collection<Object[]> space = new ArrayList<>(dataBatchSize);
                // Decided once per group; when true, each batch first collects base data ids from
                // its rows and closes the collection in the GetValueContext before any line is
                // built.
                boolean needBatchTransferToMasterId = BuildEvtDataUtil.checkGetValueHandle(buildEvtContext, lineCfgList);
                while (dataset.hasNext()) {
                    Row currRow = dataset.next();
                    // 将行数据写入内存，满一批或读完后分批处理
                    space.add(WriteMemorySpaceHelper.writeDataToSpace(currRow, fieldAliasInfos));
                    if (space.size() == dataBatchSize || !dataset.hasNext()) {
                        if (needBatchTransferToMasterId) {
                            BuildEvtDataUtil.collectBeforeGetValue(space, buildEvtContext, lineCfgList, pkNum, fieldAliasInfos);
                            BuildXLADataUtil.finishCollectBaseDataIds(buildEvtContext.getGetValueContext());
                        }
                        batchBuildEventLine(space, buildEvtContext, pkNum, lineCfgList, fieldAliasInfos,
                                getValueHandleMap, lineCfgNotFoundAmountFieldList, lineCfgNotFoundMulAmount1List, notFoundAmountBillIdsMap);
                        // The list is cleared and reused, so the next batch starts empty.
                        space.clear();
                    }
                }
            } catch (Exception e) {
                // A failed group ends the group loop; later groups are not processed.
                isError = true;
                exception = e;
                break;
            }
        }


        // 异步保存剩余的事件行
        BuildEvtDataUtil.saveEventDataLineAsync(buildEvtContext, true,
                subTaskSaveEvtLineSeq.getAndIncrement());
        // The final save with the flag set to true takes the rows still buffered; the wait then
        // covers it and every save started during the batches, so the finish flag and the head
        // save come after all line writes.
        BuildEvtDataUtil.checkEventLineDBFutureFinish(buildEvtContext);
        // 标记异步事件生成完成
        buildEvtContext.setFinish(!isError);

        // The failure is rethrown only after the wait, and the heads are not saved in that case.
        if (isError) {
            throw new RuntimeException(exception);
        }
        // 保存事件头
        Collection<Long> successEvtIds = BuildEvtDataUtil.saveEventDataHeader(buildEvtContext);
        // Ids in the big-entry set are removed from the saved ids, so the two returned collections
        // never overlap.
        Set<Long> successBigEntryEvtSet = buildEvtContext.getSuccessBigEntryEvtSet();
        if (!successBigEntryEvtSet.isEmpty()) {
            successEvtIds.removeAll(successBigEntryEvtSet);
        }
        return new Collection[]{successEvtIds, successBigEntryEvtSet};
    }

    /**
     * For one source id, writes a not-found-amount row for each config on the first list and a
     * not-found-profit-amount row for each config on the second list. Each is written only the
     * first time its config id and source id pair is added to notFoundAmountBillIdsMap; because
     * both loops share that map, a config on both lists gets only the not-found-amount row.
     */
    private void addAmtErrRecord(BuildEvtContext buildEvtContext, ISqlParamBuffer lineTmpParamBuffer,
                                 List<EventRuleLineCfg> lineCfgNotFoundAmountFieldList,
                                 List<EventRuleLineCfg> lineCfgNotFoundMulAmount1List,
                                 Long sourceEntryId, Map<Long, Set<Long>> notFoundAmountBillIdsMap) {
        for (EventRuleLineCfg lineCfg : lineCfgNotFoundAmountFieldList) {
            if (notFoundAmountBillIdsMap.computeIfAbsent(lineCfg.getId(), k -> new HashSet<>(8))
                    .add(sourceEntryId)) {
                BuildEvtDataUtil.addNotFoundAmountFailRow(buildEvtContext, sourceEntryId,
                        lineCfg);
                // Each error row advances the buffer; once the returned count reaches
                // lineSaveBatchSize, the buffered rows are saved asynchronously under the next
                // sequence number.
                int lineErrSize = lineTmpParamBuffer.moveToNextParamRow();
                if (lineErrSize >= lineSaveBatchSize) {
                    BuildEvtDataUtil.saveEventDataLineAsync(buildEvtContext,
                            false, subTaskSaveEvtLineSeq.getAndIncrement());
                }
            }
        }
        for (EventRuleLineCfg lineCfg : lineCfgNotFoundMulAmount1List) {
            if (notFoundAmountBillIdsMap.computeIfAbsent(lineCfg.getId(), k -> new HashSet<>(8))
                    .add(sourceEntryId)) {
                BuildEvtDataUtil.addNotFoundProfitAmountFailRow(buildEvtContext, sourceEntryId,
                        lineCfg);
                int lineErrSize = lineTmpParamBuffer.moveToNextParamRow();
                if (lineErrSize >= lineSaveBatchSize) {
                    BuildEvtDataUtil.saveEventDataLineAsync(buildEvtContext,
                            false, subTaskSaveEvtLineSeq.getAndIncrement());
                }
            }
        }
    }

    /**
     * Returns true only when amountNumber is non-empty and its first dot-separated segment names
     * no entity property, or a property with an empty alias; for example, "entry.amount" is
     * checked as "entry". Otherwise it stores handles at idx (null when the matching config is
     * null) and returns false; an empty number stores nothing.
     */
    private boolean getAmountAndCurrencyHandle(int idx, String amountNumber,
                                               MainEntityType dataEntityType,
                                               DynamicExtractFieldValueSetData multiAmgCfg,
                                               DynamicExtractFieldValueSetData currencyCfg,
                                               IGetValueHandle[] amtHandles, IGetValueHandle[] currencyHandles) {

        if (StringUtils.isNotEmpty(amountNumber)) {
            String[] amountNumberArr = amountNumber.split("\\.");
            IDataEntityProperty property = dataEntityType.findProperty(amountNumberArr[0]);
            if (property == null || StringUtils.isEmpty(property.getAlias())) {
                return true;
            }
            IGetValueHandle amountHandle = null == multiAmgCfg ? null : GetValueHandleFactory.getGetValueHandle(multiAmgCfg);
            IGetValueHandle currencyHandle = null == currencyCfg ? null : GetValueHandleFactory.getGetValueHandle(currencyCfg);
            amtHandles[idx] = amountHandle;
            currencyHandles[idx] = currencyHandle;
        }
        return false;
    }

    /**
     * For every row of the batch with a non-zero source id, it first writes any pending amount
     * error rows, then runs each buildable config through the duplicate, head and condition checks
     * and builds the line; the shared buffer advances after every config that reaches the
     * condition step.
     */
    private void batchBuildEventLine(Collection<Object[]> srcDataList,
                                     BuildEvtContext buildEvtContext, String pkNum,
                                     List<EventRuleLineCfg> lineCfgList,
                                     BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos,
                                     Map<Long, PairTuple<IGetValueHandle[], IGetValueHandle[]>> getValueHandleMap,
                                     List<EventRuleLineCfg> lineCfgNotFoundAmountFieldList,
                                     List<EventRuleLineCfg> lineCfgNotFoundMulAmount1List,
                                     Map<Long, Set<Long>> notFoundAmountBillIdsMap) {
        if (CollectionUtils.isEmpty(srcDataList)) {
            return;
        }
        ISqlParamBuffer lineTmpParamBuffer = buildEvtContext.getLineTmpBuilder().getSqlParamBuffer();
        Map<Long, EvtHeadInfo> evtHeadInfoMap = buildEvtContext.getEvtHeadInfoMap();
        // 遍历源单每一行
        for (Object[] srcData : srcDataList) {
            // 1.1 取【源单分录id】
            Long srcBillEntryId = (Long) srcData[fieldAliasInfos.get(pkNum).getReadPos()];
            if (null == srcBillEntryId || 0L == srcBillEntryId) {
                continue;
            }
            // The id is set before the error rows and checks, so each of them sees this row.
            buildEvtContext.setCurrRowBillId(srcBillEntryId);
            addAmtErrRecord(buildEvtContext, lineTmpParamBuffer, lineCfgNotFoundAmountFieldList,
                    lineCfgNotFoundMulAmount1List, srcBillEntryId, notFoundAmountBillIdsMap);
            // 遍历【事件行配置】
            for (EventRuleLineCfg lineCfg : lineCfgList) {
                if (lineCfg.getEnable() == null || !lineCfg.getEnable()) {
                    continue;
                }
                // 2 取【事件行配置指定的源单PK】并验证是否有值
                Long currRowSrcBillEntryId = (Long) srcData[fieldAliasInfos.get(lineCfg.fetchAmountPKNum()).getReadPos()];
                if (null == currRowSrcBillEntryId || 0L == currRowSrcBillEntryId) {
                    continue;
                }

                // 3 检查内存里是否已经生成【本单+本行】的事件行
                boolean isAlreadyBuildLine = checkMemEvtLine(buildEvtContext, lineCfg, currRowSrcBillEntryId);
                // A repeated entry id for the same config is skipped once its bill is reported
                // finished, so one line per config and entry is built.
                if (isAlreadyBuildLine) {
                    continue;
                }

                // 4 生成事件行，写入中间表参数
                EvtHeadInfo evtHeadInfo = evtHeadInfoMap.get(srcBillEntryId);
                // Lines without a head are dropped; the miss is logged only when debug tracing is
                // enabled.
                if (null == evtHeadInfo) {
                    if (DebugTrace.enable()) {
                        logger.info("not found evtHead, srcBillEntryId: {}, billType: {}, entry: {}",
                                srcBillEntryId, buildEvtContext.getBillType(), buildEvtContext.getSourceEntry());
                    }
                    continue;
                }
                // 触发条件
                PairTuple<Boolean, String> conditionResult = checkGenEvtLineCondition(buildEvtContext, lineCfg.getConditionCfg(), srcData,
                        evtHeadInfo.getOrgId(), evtHeadInfo.getBookedDate(), evtHeadInfo.getBizDate(),
                        lineCfg.getEventLineTypeId(), fieldAliasInfos);
                // Null means the config has a condition but no handle is registered for its
                // branch, or the value converted to null; a miss-condition error row is then
                // written, and the head counts one more total line and one more error line.
                Boolean conditionValue = conditionResult.getKey();
                if (null == conditionValue) {
                    BuildEvtDataUtil.addMissConditionFailRow(buildEvtContext, srcBillEntryId, lineCfg,
                            conditionResult.getValue());
                    //记录总事件行数，错误事件行数
                    evtHeadInfo.addTotalEvtLineCnt();
                    evtHeadInfo.addErrEvtLineCnt();
                } else if (conditionValue) {
                    // 触发条件符合时生成事件行
                    ThreeValueTuple<Boolean, Boolean, String> lineResult = BuildEvtDataUtil.buildEvtLine(buildEvtContext, srcData, lineCfg, fieldAliasInfos, getValueHandleMap);
                    // A true key marks a warning: its message is logged and the head counters stay
                    // unchanged. A false key adds one total line, plus one error line when the
                    // type flag is true.
                    if (lineResult.getKey()) {
                        FahBgTaskLogger fahBgTaskLogger = buildEvtContext.getFahJobContext().getFahBgTaskLogger();
                        fahBgTaskLogger.addDetailEntryErr("buildEventData_batchBuildEventLine, warning: "
                                + lineResult.getValue());
                    }
                    if (!lineResult.getKey()) {
                        evtHeadInfo.addTotalEvtLineCnt();
                        if (lineResult.getType()) {
                            evtHeadInfo.addErrEvtLineCnt();
                        }
                    }
                }
                // The buffer advances for every config that reached the condition step, whatever
                // its outcome.
                int lineSize = lineTmpParamBuffer.moveToNextParamRow();
                if (lineSize >= lineSaveBatchSize) {
                    // 保存事件行
                    BuildEvtDataUtil.saveEventDataLineAsync(buildEvtContext, false,
                            subTaskSaveEvtLineSeq.getAndIncrement());
                }
            }
            // 记录本行
            buildEvtContext.setLastRowBillId(srcBillEntryId);
        }
    }

    /**
     * 检查生成事件行的触发条件
     *
     * @param buildEvtContext 生成事件上下文
     * @param conditionCfg    条件配置
     * @param srcData         源数据
     * @param orgId           组织ID
     * @param bookDate        记账日期
     * @param bizDate         业务日期
     * @param eventLineTypeId 事件行类型ID
     * @param fieldAliasInfos 字段别名信息
     * @return 条件结果及错误信息
     */
    public static PairTuple<Boolean, String> checkGenEvtLineCondition(BuildEvtContext buildEvtContext,
                                                                      DynamicExtractFieldValueSetData conditionCfg,
                                                                      Object[] srcData, Long orgId, Date bookDate, Date bizDate, Long eventLineTypeId,
                                                                      BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos) {
        // A null config always yields true. Otherwise the handle registered on the context under
        // the config's branch id computes the value, and that value is converted to Boolean; a
        // missing handle yields null. The message is whatever the SupplementaryField holds after
        // getValue.
        String errMsg = null;
        Boolean conditionValue;
        if (null == conditionCfg) {
            conditionValue = true;
        } else {
            IGetValueHandle gvHandle = buildEvtContext.getGvHandleMap().get(conditionCfg.getBranchId());
            if (null == gvHandle) {
                conditionValue = null;
            } else {
                SupplementaryField supplementaryField = new SupplementaryField();
                supplementaryField.setOrgId(orgId);
                // The book date is used when present; the business date is used only when the book
                // date is null.
                Date date = Optional.ofNullable(bookDate).orElse(bizDate);
                supplementaryField.setBookDate(date);
                supplementaryField.setEvtLineTypeId(eventLineTypeId);
                Object conditionV = gvHandle.getValue(srcData, fieldAliasInfos, supplementaryField, buildEvtContext.getGetValueContext());
                errMsg = supplementaryField.getErrMsg();
                conditionValue = (Boolean) ObjectConverterFactory.convert(conditionV, Boolean.class);
            }
        }
        return new PairTuple<>(conditionValue, errMsg);
    }


    /**
     * 检查本单事件头是否已经生成
     */
    private boolean checkMemEvtHead(BuildEvtContext buildEvtContext) {
        // Both the head loop and checkMemEvtLine rely on this; the answer comes from
        // checkLastBillFinished, which receives only the context.
        return BuildEvtDataUtil.checkLastBillFinished(buildEvtContext);
    }

    /**
     * 检查本单事件行是否已经生成
     */
    private boolean checkMemEvtLine(BuildEvtContext buildEvtContext, EventRuleLineCfg lineCfg,
                                    Long currRowSrcBillEntryId) {
        // 检查本行是否已经生成本单的事件行
        Long lastRowSrcBillEntryId = buildEvtContext.getLastRowSrcBillEntryIdMap().get(lineCfg.getId());
        // The last id is tracked per config id, so configs never block each other. For one config,
        // ids 7, 7, 8 go as follows: the first 7 is built, the second 7 goes on to the head check,
        // and 8 is built.
        if (!Objects.equals(lastRowSrcBillEntryId, currRowSrcBillEntryId)) {
            buildEvtContext.getLastRowSrcBillEntryIdMap().put(lineCfg.getId(), currRowSrcBillEntryId);
            return false;
        }
        // 检查本单是否生成事件头
        if (!checkMemEvtHead(buildEvtContext)) {
            // A repeated entry id is still built unless the bill is reported finished.
            return false;
        }
        return true;
    }
}
