/*
 * Generates XLA data for the events of one bill type and rule. The V2 entry builds a
 * SingleGenXLADataSource from event header infos; the deprecated entries build one by splitting
 * bill ids. The shared path then loads the cached rule model and, for each of its source data
 * groups, queries bill rows. Those rows are buffered into batches, and each batch goes to a
 * GenerateXLASingleTask that appends to the shared XLADataContext's builders. Line rows are
 * flushed early when they grow too many. After all groups, a new transaction validates the data,
 * inserts the remaining lines, updates event status, numbers successful heads and inserts heads.
 * The report is ended on either path.
 */
package kd.fi.v2.fah.event.mservice.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.bos.util.ExceptionUtils;
import kd.fi.ai.util.SysParamConfig;
import kd.fi.v2.fah.cache.cacheservice.XLARuleThreadCache;
import kd.fi.v2.fah.constant.enums.event.FahEventGenOprEnum;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.dao.FahGenerateXLADataDao;
import kd.fi.v2.fah.dao.sys.FahBaseDaoImpl;
import kd.fi.v2.fah.datasource.FahQueryEntitySrcType;
import kd.fi.v2.fah.datasource.QueryDataSourceFactory;
import kd.fi.v2.fah.datasource.WriteMemorySpaceHelper;
import kd.fi.v2.fah.event.EvtHeadInfo;
import kd.fi.v2.fah.event.FahDisResEvtTaskParam;
import kd.fi.v2.fah.event.mservice.context.SingleXLATaskContext;
import kd.fi.v2.fah.event.mservice.context.XLADataContext;
import kd.fi.v2.fah.event.mservice.util.BuildXLADataUtil;
import kd.fi.v2.fah.event.mservice.util.XLABusinessDataCheckUtil;
import kd.fi.v2.fah.models.xla.GenerateXLAErrorCode;
import kd.fi.v2.fah.models.xla.XLARuleModelConfig;
import kd.fi.v2.fah.models.xla.XLARuleSourceDataGroup;
import kd.fi.v2.fah.optimizor.FahOptimizeControlPanel;
import kd.fi.v2.fah.services.dto.SingleGenXLADataSource;
import kd.fi.v2.fah.sqlbuilder.impl.BaseInsertSqlBuilder;
import kd.fi.v2.fah.task.context.BuildVoucherReportInfoContext;
import kd.fi.v2.fah.utils.StringUtils;

public class BuildXLADataServiceImpl implements IBuildXLADataService {
    private static final Log logger = LogFactory.getLog(BuildXLADataServiceImpl.class);
    //默认关闭
    private static final String openLoggerNumber = "fah_buildxla_logger_open";
    private final Long requestId;
    private final Boolean isPreview;

    /**
     * Number of converted rows buffered before one GenerateXLASingleTask call, read from the
     * control panel under "bill-dataset-xla".
     */
    private final int dataBatchSize;


    /**
     * Pending line-row count above which xlaDataProcessing validates and inserts early instead of
     * waiting for the end of the run.
     */
    private final int preSaveDBEntrySize;

    public BuildXLADataServiceImpl(Long requestId, Boolean isPreview, FahEventGenOprEnum genOperMode) {
        this.requestId = requestId;
        this.isPreview = isPreview;
        this.dataBatchSize = FahOptimizeControlPanel.getDataBatchSize("bill-dataset-xla");
        this.preSaveDBEntrySize = FahOptimizeControlPanel.preSaveDBEntrySize();
    }

    @Override
    @Deprecated
    public Collection<Long> generateXLAData(String billEntityName, Long ruleId, Set<Long> billIds) {
        // Keeps the first split source whose bill entity name and rule id both match. If none
        // matches, the source is null and the shared path returns an empty set.
        final SingleGenXLADataSource singleGenXLADataSource = FahGenerateXLADataDao.splitEventData(billIds)
                .stream()
                .filter(f -> billEntityName.equals(f.getBillEntityName()) && Objects.equals(ruleId, f.getRuleId()))
                .findFirst()
                .orElse(null);
        return generateXLADataV2Inner(billEntityName, ruleId, singleGenXLADataSource);
    }

    private Collection<Long> generateXLADataV2Inner(String billEntityName, Long ruleId,
                                                    SingleGenXLADataSource singleGenXLADataSource) {
        // A null source returns before any report context is created.
        if (null == singleGenXLADataSource) {
            return Collections.emptySet();
        }

        Set<Long> eventIds = singleGenXLADataSource.getEventIds();
        Set<Long> successEvtIds = new HashSet<>(eventIds.size());
        logger.info("--FAH--generateXLAData--billEntityName:{},ruleId:{},eventIds:{}", billEntityName,
                ruleId,
                eventIds.size());
        // A blank entity name, a rule id of 0 or no events ends the run with an empty result,
        // again without a report.
        if (StringUtils.isBlank(billEntityName)
                || ruleId == 0L
                || eventIds.isEmpty()) {
            return Collections.emptySet();
        }
        BuildVoucherReportInfoContext reportContext =
                new BuildVoucherReportInfoContext(requestId, billEntityName, BuildVoucherReportInfoContext.ReportBuildType.GENXLAVOUCHER);
        // If the rule has no source data groups, every event is marked RULE_ERROR and the report
        // is ended before any query runs.
        XLARuleModelConfig xlaRuleModel = XLARuleThreadCache.getXLARuleModelConfigCached(ruleId);
        if (xlaRuleModel.getXlaRuleSourceDataGroup().isEmpty()) {
            reportContext.genBatchErrorMessage(eventIds, GenerateXLAErrorCode.RULE_ERROR);
            logger.info("--FAH--xlaRuleModel.isEmpty");

            reportContext.taskToEnd();
            return Collections.emptySet();
        }
        singleGenXLADataSource.setAcctRuleId(xlaRuleModel.getId());
        //有异常的事件ID，生成校验结果信息
        reportContext.genBatchErrorMessage(singleGenXLADataSource.getHasErrorEventIds(), GenerateXLAErrorCode.EVENTID_ERROR);
        boolean isOpenLogger = ObjectConverterFactory.getBoolean(SysParamConfig.get(openLoggerNumber, "false"), false);
        // Creating the context initialises the source's event line data and binds the request's
        // shared caches, so the steps above must come first.
        XLADataContext currContext = new XLADataContext(singleGenXLADataSource, reportContext, isPreview, requestId,
                isOpenLogger);

        // Decides below whether results are derived after the final line insert. It calls the same
        // control-panel switch the context used for its builders.
        boolean isDirectWriteXLA = FahOptimizeControlPanel.directWriteXLALine();

        List<XLARuleSourceDataGroup> xlaRuleSourceDataGroup = xlaRuleModel.getXlaRuleSourceDataGroup();
        // One buffer is reused for all groups. A group's last row always triggers a flush, so the
        // buffer is empty again before the next group starts.
        Collection<Object[]> space = new ArrayList<>(dataBatchSize);
        for (XLARuleSourceDataGroup ruleGroup : xlaRuleSourceDataGroup) {
            logger.info("--FAH--generateXLAData--getQueryDataSource--qilter:{},field:{},orderfield:{},eventLineIds:{}",
                    singleGenXLADataSource.getQfilter(), ruleGroup.buildSqlPrefix(),
                    ruleGroup.getKey().getOrderField(), ruleGroup.getLineId());
            try {
                try (DataSet queryDataFromSelector =
                             QueryDataSourceFactory.getQueryDataSource(billEntityName)
                                     .queryDataFromSelector(singleGenXLADataSource.getQfilter(),
                                             ruleGroup.buildSqlPrefix(),
                                             ruleGroup.getKey().getOrderField(),
                                             -1
                                     )) {

                    Iterator<Row> iterator = queryDataFromSelector.iterator();
                    Row row;
                    while (iterator.hasNext()) {
                        row = iterator.next();
                        space.add(WriteMemorySpaceHelper.writeDataToSpace(row, ruleGroup.getFieldAliasInfos()));
                        // Flushes when the buffer reaches the batch size or the rows run out. For
                        // example, with a size of 1000 and 2500 rows, batches of 1000, 1000 and
                        // 500 are processed.
                        if (space.size() < dataBatchSize && iterator.hasNext()) {
                            continue;
                        }
                        // A fresh task context per batch gives each batch its own GetValueContext,
                        // while all batches write into currContext's builders.
                        SingleXLATaskContext context = new SingleXLATaskContext(currContext, ruleGroup);
                        GenerateXLASingleTask generateXLASingleTask = new GenerateXLASingleTask(context);
                        generateXLASingleTask.generateXLAData(space);
                        xlaDataProcessing(context);
                        // Cleared only after the task and the early flush have used the batch.
                        space.clear();
                    }
                }
            } catch (Exception e) {
                String err = ExceptionUtils.getExceptionStackTraceMessage(e);
                logger.error("--BuildXLADataServiceImpl--Exception: {}", err);
                reportContext.onTaskErrorEnd();
                currContext.getXlaLineData().clearSqlParamData();
                currContext.getXlaHeadData().clearSqlParamData();
                throw e;
            }
        }
        // The final writes run in a new transaction; a failure marks it for rollback.
        try (final TXHandle h = TX.requiresNew()) {
            try {
                //执行数据校验
                XLABusinessDataCheckUtil.XLADataProcessing(currContext);
                FahBaseDaoImpl.doInsertEx(currContext.getXlaLineData());

                Set<Long> succIds = new HashSet<>(eventIds.size());
                Set<Long> xlaSuccIds = new HashSet<>(eventIds.size());
                Set<Long> failIds = new HashSet<>(eventIds.size());

                /**
                 * 脚本执行模式，等待全部的中间数据写入后，再生成处理结果。
                 */
                if (!isDirectWriteXLA) {
                    XLABusinessDataCheckUtil.genBuildXLAResult(currContext, succIds, failIds, xlaSuccIds);
                }
                //*** 更新成功数据的事件状态为生单完成，更新失败的事件状态为生单失败
                BuildXLADataUtil.doUpdateEventStatus(succIds, failIds, reportContext);
                successEvtIds.addAll(succIds);

                //*** 生单结果数据更新数据
                //成功的XLA单据生成单据号
                BuildXLADataUtil.generateXLANumber(currContext, xlaSuccIds);
                FahBaseDaoImpl.doInsertEx(currContext.getXlaHeadData());
            } catch (Exception e) {
                // The rollback, the error report and the rethrow skip taskToEnd, so the caller
                // gets the exception instead of a result.
                h.markRollback();
                String message = ExceptionUtils.getExceptionStackTraceMessage(e);
                logger.error("--BuildXLADataServiceImpl--Exception: {}", message);
                reportContext.onTaskErrorEnd();
                throw e;
            }
        }
        // Reached only when every group and the final transaction succeed.
        reportContext.taskToEnd();
        return successEvtIds;
    }

    /**
     * Bounds memory by flushing line rows once they exceed preSaveDBEntrySize. With a threshold of
     * 5000, 5001 pending rows trigger validation, insert and clear, while exactly 5000 wait. Head
     * rows are not flushed here.
     */
    private void xlaDataProcessing(SingleXLATaskContext context) {

        BaseInsertSqlBuilder xlaLineData = context.getXLALineData();

        if (xlaLineData.getSqlParamRowCnt() > preSaveDBEntrySize) {
            //执行数据校验
            XLABusinessDataCheckUtil.XLADataProcessing(context.getXlaContext());
            FahBaseDaoImpl.doInsertEx(xlaLineData);
            xlaLineData.clearSqlParamData();
        }
    }

    @Override
    @Deprecated
    public Collection<Long> generateXLAData(final Collection<Long> billIds) {
        List<Long> result = new ArrayList<>();

        final List<SingleGenXLADataSource> splitEventData = FahGenerateXLADataDao.splitEventData(billIds);
        logger.info("--FAH--generateXLAData:splitEventData.size:{}", splitEventData.size());

        for (SingleGenXLADataSource sg : splitEventData) {

            Collection<Long> data = generateXLAData(sg.getBillEntityName(), sg.getRuleId(), sg.getEventIds());
            result.addAll(data);
        }
        return result;
    }

    /**
     * An empty header list returns an empty set before any rule or entity type is looked up.
     */
    @Override
    public Collection<Long> generateXLADataV2(FahDisResEvtTaskParam disResEvtTaskParam,
                                              List<EvtHeadInfo> evtHeadInfoList) {
        if (CollectionUtils.isEmpty(evtHeadInfoList)) {
            return Collections.emptySet();
        }
        String billType = disResEvtTaskParam.getBillType();
        String sourceEntry = disResEvtTaskParam.getSourceEntry();
        Long ruleId = disResEvtTaskParam.getGenRuleId();
        SingleGenXLADataSource singleGenXLADataSource = new SingleGenXLADataSource(billType, ruleId);
        singleGenXLADataSource.setRuleVersion(disResEvtTaskParam.getGenRuleVersion()); // 规则版本
        singleGenXLADataSource.setSysId(disResEvtTaskParam.getSrcSysId());
        singleGenXLADataSource.setSysType(disResEvtTaskParam.getSrcSysType());

        MainEntityType mainEntityType = FahQueryEntitySrcType.getMainEntityType(billType);

        /**
         * 当前规则是否是基于单据头来匹配。
         */
        singleGenXLADataSource.setCurrEventRuleOrgIsHead(Objects.equals(sourceEntry, mainEntityType.getName()));

        for (EvtHeadInfo evtHeadInfo : evtHeadInfoList) {
            Long evtHeadId = evtHeadInfo.getEvtHeadId();
            Long billId = evtHeadInfo.getBillId();
            //记录当前的事件头ID、源单ID
            singleGenXLADataSource.addEventId(evtHeadId);
            singleGenXLADataSource.addSrcId(evtHeadInfo.getBillId());
            // Supplementary row per event header: bill id, org id, business date, booked date,
            // source entry id and the source entry name.
            Object[] supData = new Object[]{
                    billId,
                    evtHeadInfo.getOrgId(),
                    evtHeadInfo.getBizDate(),
                    evtHeadInfo.getBookedDate(),
                    evtHeadInfo.getSourceEntryId(),
                    sourceEntry};
            singleGenXLADataSource.putSupData(evtHeadId, supData);
        }
        // The prepared source then goes through the same path as the deprecated entries.
        return generateXLADataV2Inner(billType, ruleId, singleGenXLADataSource);
    }
}
