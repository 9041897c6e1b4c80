/*
 * Turns rows queried from source bills into accounting event headers and event lines, and handles
 * the task bookkeeping around that run. During a build, initEvtHeadFields fixes the column aliases
 * on a shared BuildEvtContext. getHeadDataset and getLineDataset query the bill rows, and
 * buildEvtHead, buildEvtLine or the add*FailRow methods fill the context's head and temporary-line
 * insert buffers. saveEventDataHeader and saveEventDataLineAsync then flush those buffers and
 * clear them. The other methods check, lock and release bills, record skipped or failed bills,
 * delete unfinished events, write task totals and bill voucher statuses back asynchronously, and
 * merge finished request tasks into a new request that pushes vouchers to the general ledger.
 */
package kd.fi.v2.fah.util;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.FahDB;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.exception.KDBizException;
import kd.bos.ext.fi.ai.DapBuildVoucherCommonUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.threads.ThreadPools;
import kd.bos.util.CollectionUtils;
import kd.bos.util.ExceptionUtils;
import kd.fi.ai.Currency;
import kd.fi.ai.util.SysParamConfig;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.cache.task.FahTaskShareCacheFactory;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.FahDataDeleteStatusEnum;
import kd.fi.v2.fah.constant.enums.FahMultiAmountEnum;
import kd.fi.v2.fah.constant.enums.event.BillDataProcessErrorCategoryEnum;
import kd.fi.v2.fah.constant.enums.event.EventReverseStatusEnum;
import kd.fi.v2.fah.constant.enums.event.FahBillEvtStatusBaseDataEnum;
import kd.fi.v2.fah.constant.enums.event.FahEventGenOprEnum;
import kd.fi.v2.fah.constant.enums.event.FahEventHeadField;
import kd.fi.v2.fah.constant.enums.event.FahEventHeadStatusEnum;
import kd.fi.v2.fah.constant.enums.event.FahEventLineTmpField;
import kd.fi.v2.fah.constant.enums.event.FahEventStageEnum;
import kd.fi.v2.fah.constant.enums.task.BackgroundTaskTypeEnum;
import kd.fi.v2.fah.constant.event.FahEventConstant;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.dao.FahCheckXLADataDao;
import kd.fi.v2.fah.dao.FahXLADaoImpl;
import kd.fi.v2.fah.dao.engine.reverse.ReverseBillDataTaskDaoImpl;
import kd.fi.v2.fah.dao.event.EventTrackerDao;
import kd.fi.v2.fah.dao.event.FahEventRuleDao;
import kd.fi.v2.fah.dao.event.FahNoEvtBillsDao;
import kd.fi.v2.fah.dao.event.FahRegBillDao;
import kd.fi.v2.fah.dao.event.context.BuildEvtContext;
import kd.fi.v2.fah.dao.sys.FahBaseDaoImpl;
import kd.fi.v2.fah.dao.task.FahRequestTaskDaoImpl;
import kd.fi.v2.fah.datasource.FahQueryEntitySrcType;
import kd.fi.v2.fah.datasource.IQueryDataSource;
import kd.fi.v2.fah.datasource.QueryDataSourceFactory;
import kd.fi.v2.fah.datasource.WriteMemorySpaceHelper;
import kd.fi.v2.fah.dto.BillBookedDateUpdateDTO;
import kd.fi.v2.fah.dto.BillBookedDateUpdateInfo;
import kd.fi.v2.fah.dto.FahTaskNoEvtBillInfo;
import kd.fi.v2.fah.event.EvtHeadInfo;
import kd.fi.v2.fah.event.FahDisResEvtTaskParam;
import kd.fi.v2.fah.event.mservice.service.MulBatchVoucherGroupMergePushService;
import kd.fi.v2.fah.exception.FahSubTasksException;
import kd.fi.v2.fah.getvaluehandle.datainterface.IGetValueHandle;
import kd.fi.v2.fah.getvaluehandle.factory.GetValueHandleFactory;
import kd.fi.v2.fah.getvaluehandle.simplevalue.FormulaGetValueHandle;
import kd.fi.v2.fah.job.FahJobContext;
import kd.fi.v2.fah.job.IFahJobContext;
import kd.fi.v2.fah.log.FahBgTaskLogger;
import kd.fi.v2.fah.models.bizdims.EventRuleLineCfgGroup;
import kd.fi.v2.fah.models.common.ThreeValueTuple;
import kd.fi.v2.fah.models.event.dispatch.ConditionField;
import kd.fi.v2.fah.models.event.dispatch.ValueZone;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetCommon;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;
import kd.fi.v2.fah.models.event.eventrule.EventRuleLineCfg;
import kd.fi.v2.fah.models.event.eventrule.EventRuleModelCfg;
import kd.fi.v2.fah.models.event.eventrule.FieldAliasInfo;
import kd.fi.v2.fah.models.xla.AutoSetValueHandle;
import kd.fi.v2.fah.optimizor.FahOptimizeControlPanel;
import kd.fi.v2.fah.sqlbuilder.IRandomAccessSqlParamBuffer;
import kd.fi.v2.fah.sqlbuilder.ISqlParamBuffer;
import kd.fi.v2.fah.sqlbuilder.impl.BaseInsertSqlBuilder;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;
import kd.fi.v2.fah.storage.impl.SupplementaryField;
import kd.fi.v2.fah.task.FahDataProcessTaskFactory;
import kd.fi.v2.fah.task.executor.FahExecutorFactory;
import kd.fi.v2.fah.task.executor.FahExecutorTaskTypeEnum;
import kd.fi.v2.fah.task.executor.impl.FahBaseTaskExecutionBlockImpl;
import kd.fi.v2.fah.task.params.input.MulBatchXLAMergeToVoucherSubTaskInputParam;
import kd.fi.v2.fah.task.params.input.PushToGLSubTaskInputParam;
import kd.fi.v2.fah.task.status.TaskStatusEnum;
import kd.fi.v2.fah.task.subtask.voucher.MulBatchXLAMergeToVoucherSubTask;
import kd.fi.v2.fah.task.subtask.voucher.PushVoucherSubTask;
import kd.fi.v2.fah.utils.ICommonDataValueUtil;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.v2.fah.utils.concrrent.FahFutureUtils;
import kd.fi.v2.fah.utils.mutex.FahMutexRequireUtil;

/**
 * @Description 构建事件工具类
 */
public class BuildEvtDataUtil {
    /**
     * Used by the asynchronous line save, the write-back worker and the merge worker; the
     * line-count trace in saveEventDataLineAsync is written at error level, so it appears even
     * when info logging is off.
     */
    private static final Log logger = LogFactory.getLog(BuildEvtDataUtil.class);

    /**
     * Builds the select list as "queryFieldNumber alias" pairs joined by commas, so later code
     * reads each row by alias rather than by field path. For example, two infos (billno as
     * srcbill_num, org.id as srcbill_orgnum) give "billno srcbill_num,org.id srcbill_orgnum". The
     * query covers the context's bill ids, its source entry and source entry ids, and sorts by the
     * caller's orderBy. getHeadDataset passes the same -1 as the last argument.
     */
    public static DataSet getLineDataset(BuildEvtContext buildEvtContext, Iterable<FieldAliasInfo> fieldAliasInfos,String orderBy) {
        List<String> selectList = new LinkedList<>();
        for (FieldAliasInfo fieldAliasInfo : fieldAliasInfos) {
            selectList.add(fieldAliasInfo.getQueryFieldNumber() + " " + fieldAliasInfo.getAlias());
        }
        String selector = String.join(",", selectList);
        // The data source is chosen by the bill type alone, so every query in one build context
        // goes through the same source.
        IQueryDataSource queryDataSource = QueryDataSourceFactory.getQueryDataSource(buildEvtContext.getBillType());
        return queryDataSource.queryEntryDataFromSelector(buildEvtContext.getBillIds(),
            buildEvtContext.getSourceEntry(), buildEvtContext.getSourceEntryIds(),
            selector, orderBy, -1);
    }

    /**
     * Fills the current row of the context's head insert buffer with one event header built from a
     * source row. It also copies bill id, org id, biz date and booked date into evtHeadInfo, so
     * that collectBeforeGetValue and line building can read them without going back to the buffer.
     * initEvtHeadFields must run first because this method reads the entity primary-key column
     * alias and the date aliases that it sets. This method does not move the buffer to a new row,
     * so the caller owns the row advance.
     */
    public static void buildEvtHead(BuildEvtContext buildEvtContext, Row currRow, EvtHeadInfo evtHeadInfo) {
        EventRuleModelCfg ruleModelCfg = buildEvtContext.getRuleModelCfg();

        // 构建事件信息（事件头字段）
        Long orgId = currRow.getLong("srcbill_orgnum");
        // A missing org is stored as 0L so the FORGID column is never null; the zero org is then
        // reported below, but the header is still written.
        if (null == orgId) {
            orgId = 0L;
        }

        String billNo = currRow.getString("srcbill_num");
        Long billId = currRow.getLong("srcbill_pk");
        // The entry id is read under the alias chosen by initEvtHeadFields (srcbill_pk,
        // srcbill_entrypk or srcbill_subentrypk), so for a head-level rule it repeats the bill id.
        Long entryId = currRow.getLong(buildEvtContext.getSrcBillEntityPkColumnName());

        evtHeadInfo.setBillId(billId);
        evtHeadInfo.setOrgId(orgId);

        long requestId = buildEvtContext.getRequestId();
        FahBgTaskLogger taskLogger = FahTaskShareCacheFactory.getTaskLogger(requestId);
        // A zero org does not stop the build: the message, which names the bill type, bill number,
        // bill id, source entry and entry id, goes only to the request's task logger as a detail
        // error.
        if(orgId == null || orgId == 0L){
            String orgNullMsg =
                    String.format(ResManager.loadKDString("单据“%1$s”[编码：“%2$s”，ID：“%3$d”]单据体“%4$s”[entryid：“%5$d”]的组织为空，创建事件失败。", "BuildEvtDataUtil_6", "fi-ai-business", new Object[0]),
                            buildEvtContext.getBillType(),billNo, billId, ruleModelCfg.getSourceEntry(), entryId);
            taskLogger.addDetailEntryErr(orgNullMsg);
        }

        // getLastReverseDateMap fills this map per bill id; an entry overrides the booked date
        // read from the row.
        Map<Long, Date> reverseDateMap = buildEvtContext.getLastReverseDateMap();

        ISqlParamBuffer headParamBuffer = buildEvtContext.getHeadBuilder().getSqlParamBuffer();
        // Every column is addressed by the ordinal of FahEventHeadField, so the enum order must
        // match the column order the head builder was created with.
        headParamBuffer.set(FahEventHeadField.FID.ordinal(), evtHeadInfo.getEvtHeadId());
        headParamBuffer.set(FahEventHeadField.FNUMBER.ordinal(), evtHeadInfo.getEvtNo());
        headParamBuffer.set(FahEventHeadField.FORGID.ordinal(), orgId);

        headParamBuffer.set(FahEventHeadField.FSRC_SYSTYPE.ordinal(), buildEvtContext.getSrcSysType());
        headParamBuffer.set(FahEventHeadField.FSRC_SYSID.ordinal(), buildEvtContext.getSrcSysId());
        headParamBuffer.set(FahEventHeadField.FSRC_BILLTYPE.ordinal(), buildEvtContext.getBillType());
        headParamBuffer.set(FahEventHeadField.FSRC_BILLNO.ordinal(), billNo);
        headParamBuffer.set(FahEventHeadField.FSRC_BILLID.ordinal(), billId);

        headParamBuffer.set(FahEventHeadField.FSOURCEENTRY.ordinal(), ruleModelCfg.getSourceEntry());
        headParamBuffer.set(FahEventHeadField.FSOURCEENTRYID.ordinal(), entryId);

        headParamBuffer.set(FahEventHeadField.FEVTTYPEID.ordinal(), ruleModelCfg.getEventTypeId());
        headParamBuffer.set(FahEventHeadField.FEVTCLASSID.ordinal(), ruleModelCfg.getEventClassId());

        headParamBuffer.set(FahEventHeadField.FBIZDATE.ordinal(), currRow.getDate(buildEvtContext.getBizDateAlias()));
        // A bill with a last-reverse date takes that date as its booked date. Otherwise the row's
        // booked-date alias is read, and the column is null when initEvtHeadFields set no
        // booked-date alias because no accounting-date field is configured.
        if (null!=reverseDateMap && !reverseDateMap.isEmpty()  && null != reverseDateMap.get(billId)) {
            headParamBuffer.set(FahEventHeadField.FBOOKEDDATE.ordinal(), reverseDateMap.get(billId));
        } else {
            headParamBuffer.set(FahEventHeadField.FBOOKEDDATE.ordinal(),
                    (buildEvtContext.getBookedDateAlias() == null) ? null : currRow.getDate(buildEvtContext.getBookedDateAlias()));
        }

        // The dates are read back from the buffer so evtHeadInfo holds exactly what will be
        // inserted, including a reverse-date override.
        evtHeadInfo.setBizDate((Date) headParamBuffer.get(FahEventHeadField.FBIZDATE.ordinal()));
        evtHeadInfo.setBookedDate((Date) headParamBuffer.get(FahEventHeadField.FBOOKEDDATE.ordinal()));

        headParamBuffer.set(FahEventHeadField.FRULEID.ordinal(), ruleModelCfg.getId());
        headParamBuffer.set(FahEventHeadField.FRULEVERSION.ordinal(), ruleModelCfg.getVersion());

        // Dispatch version is always the zero constant here, and the dispatch id comes from the
        // context rather than the rule.
        headParamBuffer.set(FahEventHeadField.FDISPATCHID.ordinal(), buildEvtContext.getDispatchId());
        headParamBuffer.set(FahEventHeadField.FDISPATCHVERSION.ordinal(), FahEventConstant.DEFAULT_LONG_ZERO);

        // The line count starts at zero. updateHeadStatusLineCntInMem overwrites line count,
        // create stage, create status and modify time in the buffer before the header is inserted.
        headParamBuffer.set(FahEventHeadField.FEVTLINECNT.ordinal(), FahEventConstant.DEFAULT_INT_ZERO);
        // Every header starts at the CREATING_EVENT_HEAD stage with TEMPORARY_STORAGE status; only
        // the later in-memory pass moves it on.
        headParamBuffer.set(FahEventHeadField.FCREATESTAGE.ordinal(), FahEventStageEnum.CREATING_EVENT_HEAD.getStage());
        headParamBuffer.set(FahEventHeadField.FCREATESTATUS.ordinal(), FahEventHeadStatusEnum.TEMPORARY_STORAGE.getStatus());
        headParamBuffer.set(FahEventHeadField.FNEEDACCT.ordinal(), ruleModelCfg.getNeedAcct());
        // Biz-data status and reverse status are written as the string "0", and relate id as the
        // RELATEID_NONE constant, for every new header.
        headParamBuffer.set(FahEventHeadField.FBIZDATASTATUS.ordinal(), "0");
        headParamBuffer.set(FahEventHeadField.FISPREVIEW.ordinal(), buildEvtContext.isPreview());
        headParamBuffer.set(FahEventHeadField.FRELATEID.ordinal(), FahEventConstant.RELATEID_NONE);
        headParamBuffer.set(FahEventHeadField.FREVERSESTATUS.ordinal(), "0");
        // Create time and modify time both take the context's createTime, and creator and modifier
        // are both the current request user.
        headParamBuffer.set(FahEventHeadField.FCREATETIME.ordinal(), buildEvtContext.getCreateTime());
        headParamBuffer.set(FahEventHeadField.FMODIFYTIME.ordinal(), buildEvtContext.getCreateTime());
        headParamBuffer.set(FahEventHeadField.FCREATORID.ordinal(), RequestContext.get().getCurrUserId());
        headParamBuffer.set(FahEventHeadField.FMODIFIERID.ordinal(), RequestContext.get().getCurrUserId());
        headParamBuffer.set(FahEventHeadField.FREQUESTID.ordinal(), buildEvtContext.getRequestId());
    }

    /**
     * 判断最后一行记录的是否是当前单据的最后一个单据体
     */
    public static boolean checkLastBillFinished(BuildEvtContext buildEvtContext) {
        // Uses Objects.equals, so the check is also true when both the current and the last row
        // bill ids are null.
        return Objects.equals(buildEvtContext.getCurrRowBillId(),buildEvtContext.getLastRowBillId());
    }

    /**
     * Writes one event line for the given rule line into the current row of the temporary-line
     * buffer and returns (skipped, hasError, message). A skipped line returns before anything is
     * written to the buffer. An error does not stop the write: the line is stored with status "3"
     * and the collected message. getValueHandleMap must hold a handle pair for lineCfg's id, and
     * the context's evtHeadInfoMap must hold the header for the current row's bill.
     */
    public static ThreeValueTuple<Boolean,Boolean,String> buildEvtLine(BuildEvtContext buildEvtContext, Object[] srcData,
                                     EventRuleLineCfg lineCfg,
                                     BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos,
                                     Map<Long, PairTuple<IGetValueHandle[], IGetValueHandle[]>> getValueHandleMap) {
        // The message starts as a single space and later texts are only appended, so FMSG is never
        // empty, even on a successful line.
        String msg = " ";
        boolean lineErr = false;
        boolean needSkip = false;
        Map<Long, Boolean> lineTypeEnableMap = buildEvtContext.getLineTypeEnableMap();
        Long eventLineTypeId = lineCfg.getEventLineTypeId();
        Boolean eventLineTypeEnable = lineTypeEnableMap.get(eventLineTypeId);
        // A line type that is missing from the enable map counts as disabled. The line is still
        // built, but it is marked as an error.
        if (null == eventLineTypeEnable || !eventLineTypeEnable) {
            lineErr = true;
            msg = ResManager.loadKDString("事件行类型可能被禁用或者删除。", "BuildEvtDataUtil_2", "fi-ai-business", new Object[0]);
        }
        PairTuple<IGetValueHandle[], IGetValueHandle[]> handlePairTuple = getValueHandleMap.get(lineCfg.getId());
        IGetValueHandle[] amtHandles = handlePairTuple.getKey();
        IGetValueHandle[] currencyHandles = handlePairTuple.getValue();
        // Both arrays have one slot per FahMultiAmountEnum value, addressed by getIdx(); slots
        // that are not read stay null.
        Object[] amounts = new Object[FahMultiAmountEnum.values().length];
        Object[] currencyIds = new Object[FahMultiAmountEnum.values().length];
        int[] multiAmtPos = buildEvtContext.getMultiAmtPos();

        // Only the slots listed in the context's multiAmtPos, plus the original amount, are
        // evaluated. For example, multiAmtPos holding only PRESET_AMT_1's index reads the original
        // slot and preset slot 1. A missing amount handle gives a null amount. A missing currency
        // handle array, handle or value gives the zero long constant. When amtHandles is null,
        // nothing is read and the original amount stays null.
        if(amtHandles != null){
            Set<Integer> amtSet = Arrays.stream(multiAmtPos).boxed().collect(Collectors.toSet());
            // 确保金额一定是写入的
            amtSet.add(FahMultiAmountEnum.ORIGINAL_AMT.getIdx());
            for(int pos : FahMultiAmountEnum.getIdxs()){
                if(amtSet.contains(pos)){
                    amounts[pos] = Optional.ofNullable(amtHandles[pos]).map(h -> h.getValue(srcData,fieldAliasInfos)).orElse(null);
                    currencyIds[pos] = Optional.ofNullable(currencyHandles).map(h -> h[pos]).map(h -> h.getValue(srcData,fieldAliasInfos)).orElse(FahEventConstant.DEFAULT_LONG_ZERO);
                }
            }
        }

        // The profit-center amount (PRESET_AMT_1) is required only when its index appears in
        // multiAmtPos.
        boolean enableProfitAmt = enableProfitAmt(multiAmtPos);
        // A missing original amount is replaced by zero so the row can still be inserted; the line
        // is flagged as an error and the reason appended.
        if(amounts[FahMultiAmountEnum.ORIGINAL_AMT.getIdx()] == null){
            lineErr = true;
            amounts[FahMultiAmountEnum.ORIGINAL_AMT.getIdx()] = FahEventConstant.DEFAULT_BIGDECIMAL_ZERO;
            msg = msg + ResManager.loadKDString("金额字段未取到值。", "BuildEvtDataUtil_3", "fi-ai-business", new Object[0]);
        }
        if(enableProfitAmt && amounts[FahMultiAmountEnum.PRESET_AMT_1.getIdx()] == null){
            lineErr = true;
            amounts[FahMultiAmountEnum.PRESET_AMT_1.getIdx()] = FahEventConstant.DEFAULT_BIGDECIMAL_ZERO;
            msg = msg + ResManager.loadKDString("获取利润中心金额失败，请检查事件规则配置或原单字段信息。",
                    "BuildEvtDataUtil_16", "fi-ai-business", new Object[0]);
        }

        // The skip test runs after the zero defaults above and looks at every slot, including
        // unread ones, which are null and count as zero. Amounts of 0 and null give a skip; 0.00
        // and 5 keep the line. A missing original amount with skip enabled is therefore skipped,
        // and the tuple still reports the error.
        if(checkNeedSkipZeroAmt(amounts,lineCfg.isNeedSkipZeroAmt())){
            msg = msg + ResManager.loadKDString("金额为0不生成。", "BuildEvtDataUtil_12", "fi-ai-business", new Object[0]);
            needSkip = true;
        }

        if(needSkip){
            return new ThreeValueTuple(true, lineErr, msg);
        }

        Object amount = amounts[FahMultiAmountEnum.ORIGINAL_AMT.getIdx()] ;
        Object currencyId = currencyIds[FahMultiAmountEnum.ORIGINAL_AMT.getIdx()];

        Object amount1 = amounts[FahMultiAmountEnum.PRESET_AMT_1.getIdx()] ;
        Object currencyId1 = currencyIds[FahMultiAmountEnum.PRESET_AMT_1.getIdx()];

        // The header is looked up by the current row's bill id. Its id becomes the line's FID,
        // which ties the line to the header row.
        EvtHeadInfo evtHeadInfo = buildEvtContext.getEvtHeadInfoMap().get(buildEvtContext.getCurrRowBillId());

        ISqlParamBuffer sqlParamBuffer = buildEvtContext.getLineTmpBuilder().getSqlParamBuffer();
        sqlParamBuffer.set(FahEventLineTmpField.FID.ordinal(), evtHeadInfo.getEvtHeadId());
        // nextSeq advances the header's own counter, but FSEQ below takes the rule line's
        // configured sequence.
        evtHeadInfo.nextSeq();
        sqlParamBuffer.set(FahEventLineTmpField.FSEQ.ordinal(), lineCfg.getSeq());
        sqlParamBuffer.set(FahEventLineTmpField.FLINETYPEID.ordinal(), eventLineTypeId);

        sqlParamBuffer.set(FahEventLineTmpField.FSOURCEENTRY.ordinal(), lineCfg.fetchAmountFieldEntry());
        // The source entry id is read from srcData at the read position of the amount field's
        // primary-key alias, so srcData must be laid out by the same fieldAliasInfos.
        Long currRowSrcBillEntryId = (Long) srcData[fieldAliasInfos.get(lineCfg.fetchAmountPKNum()).getReadPos()];
        sqlParamBuffer.set(FahEventLineTmpField.FSRCBILLENTRYID.ordinal(), currRowSrcBillEntryId);
        sqlParamBuffer.set(FahEventLineTmpField.FSRCLINERULEID.ordinal(), lineCfg.getId());

        sqlParamBuffer.set(FahEventLineTmpField.FAMOUNT.ordinal(), amount);
        sqlParamBuffer.set(FahEventLineTmpField.FCURRENCYID.ordinal(), currencyId);
        // Status "2" is written for every line first and replaced by "3" further down when any
        // error was found.
        sqlParamBuffer.set(FahEventLineTmpField.FLINESTATUS.ordinal(), "2");

        // The four extra amount and currency pairs are zeroed first so those columns always hold a
        // value; only pair 1 is then overwritten, and only when the profit amount is enabled.
        defaultMultiAmt(sqlParamBuffer);
        if(enableProfitAmt){
            sqlParamBuffer.set(FahEventLineTmpField.FAMOUNT1.ordinal(), amount1);
            sqlParamBuffer.set(FahEventLineTmpField.FCURRENCYID1.ordinal(), currencyId1);
        }

        // 检查金额小数点是否符合币别精度
        if(!checkAmountWithCurrency(amount,currencyId)){
            // Only the first precision failure is reported. The original amount is checked first,
            // and the profit amount only if the original passes. The currency is fetched again
            // from the thread cache to put its precision into the message.
            lineErr = true;
            Currency currency = FahCheckXLADataDao.getCurrencyFromThreadCache((Long)currencyId);
            msg = msg + String.format(ResManager.loadKDString("币种精度：%1$s，金额（原币）：%2$s，不满足币种精度。",
                    "BuildEvtDataUtil_7", "fi-ai-business", new Object[0]),
                    currency.getAmtprecision(), amount);
        } else if(enableProfitAmt && !checkAmountWithCurrency(amount1,currencyId1)){
            lineErr = true;
            Currency currency = FahCheckXLADataDao.getCurrencyFromThreadCache((Long)currencyId1);
            msg = msg + String.format(ResManager.loadKDString("币种精度：%1$s，利润中心金额：%2$s，不满足币种精度。",
                    "BuildEvtDataUtil_17", "fi-ai-business", new Object[0]),
                    currency.getAmtprecision(), amount1);
        }

        // 存在错误信息更新状态
        if (lineErr) {
            sqlParamBuffer.set(FahEventLineTmpField.FLINESTATUS.ordinal(), "3");
        }

        // The message is stored on every line, so a successful line keeps the single space.
        sqlParamBuffer.set(FahEventLineTmpField.FMSG.ordinal(), msg);

        // The first element is false, which tells the caller the line was written and the buffer
        // row is filled.
        return new ThreeValueTuple(false, lineErr, msg);
    }

    /**
     * Shared by buildEvtLine and addFailRow; it sets amount slots 1 to 4 to the zero BigDecimal
     * constant and their currencies to the zero long constant.
     */
    private static void defaultMultiAmt(ISqlParamBuffer sqlParamBuffer){
        sqlParamBuffer.set(FahEventLineTmpField.FAMOUNT1.ordinal(), FahEventConstant.DEFAULT_BIGDECIMAL_ZERO);
        sqlParamBuffer.set(FahEventLineTmpField.FCURRENCYID1.ordinal(), FahEventConstant.DEFAULT_LONG_ZERO);
        sqlParamBuffer.set(FahEventLineTmpField.FAMOUNT2.ordinal(), FahEventConstant.DEFAULT_BIGDECIMAL_ZERO);
        sqlParamBuffer.set(FahEventLineTmpField.FCURRENCYID2.ordinal(), FahEventConstant.DEFAULT_LONG_ZERO);
        sqlParamBuffer.set(FahEventLineTmpField.FAMOUNT3.ordinal(), FahEventConstant.DEFAULT_BIGDECIMAL_ZERO);
        sqlParamBuffer.set(FahEventLineTmpField.FCURRENCYID3.ordinal(), FahEventConstant.DEFAULT_LONG_ZERO);
        sqlParamBuffer.set(FahEventLineTmpField.FAMOUNT4.ordinal(), FahEventConstant.DEFAULT_BIGDECIMAL_ZERO);
        sqlParamBuffer.set(FahEventLineTmpField.FCURRENCYID4.ordinal(), FahEventConstant.DEFAULT_LONG_ZERO);

    }

    /**
     * 构建获取事件头所需字段的数据集(用于获取事件头对应字段)
     *
     * @return 数据集dataSet
     */
    public static DataSet getHeadDataset(BuildEvtContext buildEvtContext,
        BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos) {
        // Same select-list construction as getLineDataset, but the sort order comes from the rule
        // model's orderBy instead of a caller argument.
        List<String> selectList = new LinkedList<>();
        for (FieldAliasInfo fieldAliasInfo : fieldAliasInfos) {
            selectList.add(fieldAliasInfo.getQueryFieldNumber() + " " + fieldAliasInfo.getAlias());
        }
        String selector = String.join(",", selectList);
        IQueryDataSource queryDataSource = QueryDataSourceFactory.getQueryDataSource(buildEvtContext.getBillType());
        return queryDataSource.queryEntryDataFromSelector(buildEvtContext.getBillIds(),
            buildEvtContext.getSourceEntry(), buildEvtContext.getSourceEntryIds(),
            selector,
                buildEvtContext.getRuleModelCfg().getOrderBy(),
            -1);
    }

    /**
     * Chooses the query alias that identifies a row's entity and its dotted field path, depending
     * on whether the rule's source entry is a subentry, an entry or the bill head, and stores both
     * on the context with the date aliases. For example, an entry "entryentity" with key "id"
     * gives srcbill_entrypk and "entryentity.id"; a subentry adds its parent entry's name as a
     * prefix. buildEvtHead depends on these values.
     */
    public static void initEvtHeadFields(BuildEvtContext buildEvtContext) {
        String billType = buildEvtContext.getBillType();
        EventRuleModelCfg ruleModelCfg = buildEvtContext.getRuleModelCfg();
        String sourceEntry = ruleModelCfg.getSourceEntry();
        MainEntityType dataEntityType = FahQueryEntitySrcType.getMainEntityType(billType);

        // The source entry name from the rule is looked up among all entities of the bill's main
        // entity type.
        EntityType entityType = dataEntityType.getAllEntities().get(sourceEntry);
        String pkName;
        String pkNum;
        if (entityType instanceof SubEntryType) {
            pkName = "srcbill_subentrypk";
            pkNum = entityType.getParent().getName() + '.' + entityType.getName() + '.'
                        + entityType.getPrimaryKey().getName();
        } else if (entityType instanceof EntryType) {
            pkName = "srcbill_entrypk";
            pkNum = entityType.getName() + '.' + entityType.getPrimaryKey().getName();
        } else {
            // Any entity that is neither a subentry nor an entry is keyed by the bill's own
            // primary key.
            pkName = "srcbill_pk";
            pkNum = entityType.getPrimaryKey().getName();
        }
        buildEvtContext.setSrcBillEntityPkColumnName(pkName);
        buildEvtContext.setSrcBillEntityPkColumnNum(pkNum);
        // The booked-date alias is set only when an accounting-date field is configured. Otherwise
        // the context keeps its previous value, and buildEvtHead writes a null booked date when
        // that value is null.
        if (StringUtils.isNotEmpty(ruleModelCfg.getAcctDateNum())) {
            buildEvtContext.setBookedDateAlias("srcbill_acctdate");
        }
        // When the biz-date and accounting-date fields are the same, including both being null,
        // the biz date reads srcbill_acctdate too. One query column then serves both dates.
        if (Objects.equals(ruleModelCfg.getBizDateNum(),ruleModelCfg.getAcctDateNum())) {
            buildEvtContext.setBizDateAlias("srcbill_acctdate");
        } else {
            buildEvtContext.setBizDateAlias("srcbill_bizdate");
        }
    }

    /**
     * The amount field number is passed as the argument of the message resource, and the row is
     * written through addFailRow.
     */
    public static void addNotFoundAmountFailRow(BuildEvtContext buildEvtContext, Long srcBillEntryId, EventRuleLineCfg lineCfg) {

        String errMsg = ResManager.loadKDString("%s金额字段不存在", "BuildEvtDataUtil_4", "fi-ai-business",
                new Object[]{lineCfg.fetchAmountNumber()});
        addFailRow(buildEvtContext, srcBillEntryId, lineCfg, errMsg);
    }

    /**
     * The profit amount config is looked up at PRESET_AMT_1's index minus one. The reported field
     * number is the text value of its first field-value entry, or an empty string when the config
     * or that value is missing or the list is missing or empty.
     */
    public static void addNotFoundProfitAmountFailRow(BuildEvtContext buildEvtContext, Long srcBillEntryId, EventRuleLineCfg lineCfg) {
        DynamicExtractFieldValueSetData multiAmgCfg = lineCfg.getMultiAmtCfg(FahMultiAmountEnum.PRESET_AMT_1.getIdx() - 1);
        String amtNumber = Optional.ofNullable(multiAmgCfg).map(DynamicExtractFieldValueSetData::getFieldValueSetList)
                .filter(l -> !l.isEmpty()).map(l -> l.get(0))
                .map(DynamicExtractFieldValueSetCommon::getTextValue).orElse("");
        String errMsg = String.format(ResManager.loadKDString("第%1$s行利润中心金额字段编码“%2$s”在单据上不存在。",
                "BuildEvtDataUtil_15", "fi-ai-business", new Object[0]),
                lineCfg.getSeq(), amtNumber);
        addFailRow(buildEvtContext, srcBillEntryId, lineCfg, errMsg);
    }

    /**
     * An empty detail gives the generic "cannot match generation condition" message; otherwise the
     * detail is appended to it.
     */
    public static void addMissConditionFailRow(BuildEvtContext buildEvtContext, Long srcBillEntryId, EventRuleLineCfg lineCfg,
                                               String errDetailMsg) {
        String errMsg = StringUtils.isEmpty(errDetailMsg) ?
                ResManager.loadKDString("事件行无法匹配生成条件。", "BuildEvtDataUtil_11", "fi-ai-business", new Object[0]) :
                String.format(
                ResManager.loadKDString("事件行无法匹配生成条件：%1$s", "BuildEvtDataUtil_18", "fi-ai-business", new Object[0]), errDetailMsg);
        addFailRow(buildEvtContext, srcBillEntryId, lineCfg, errMsg);
    }

    /**
     * Unlike the other add*FailRow methods, this one also advances the line buffer after writing.
     * updateHeadStatusLineCntInMem calls it for headers that ended with no lines.
     */
    public static void addMissLineFailRow(BuildEvtContext buildEvtContext, Long srcBillEntryId, EventRuleLineCfg lineCfg) {
        String errMsg = ResManager.loadKDString("未生成事件行，请检查金额（原币）配置和生成事件行条件。",
                "BuildEvtDataUtil_14", "fi-ai-business", new Object[0]);
        addFailRow(buildEvtContext, srcBillEntryId, lineCfg, errMsg);
        // 跳到下一行数据
        ISqlParamBuffer lineTmpParamBuffer = buildEvtContext.getLineTmpBuilder().getSqlParamBuffer();
        lineTmpParamBuffer.moveToNextParamRow();
    }


    /**
     * Records one failed line for a header. It counts the line in both the total and error counts,
     * so isBuildEvtLineSuccess becomes false for that header. It then writes a placeholder row
     * with zero amounts and currencies, source entry id 0, the message and status "3". The header
     * is looked up with srcBillEntryId as the key of evtHeadInfoMap. The buffer row is not
     * advanced here.
     */
    public static void addFailRow(BuildEvtContext buildEvtContext, Long srcBillEntryId, EventRuleLineCfg lineCfg, String errMsg) {
        EvtHeadInfo evtHeadInfo = buildEvtContext.getEvtHeadInfoMap().get(srcBillEntryId);
        evtHeadInfo.addTotalEvtLineCnt();
        evtHeadInfo.addErrEvtLineCnt();
        ISqlParamBuffer lineTmpParamBuffer = buildEvtContext.getLineTmpBuilder().getSqlParamBuffer();
        lineTmpParamBuffer.set(FahEventLineTmpField.FID.ordinal(), evtHeadInfo.getEvtHeadId());
        evtHeadInfo.nextSeq();
        // The multi-amount defaults are written before the fixed columns so a failed row never
        // leaves the extra amount columns empty.
        defaultMultiAmt(lineTmpParamBuffer);
        lineTmpParamBuffer.set(FahEventLineTmpField.FSEQ.ordinal(), lineCfg.getSeq());
        lineTmpParamBuffer.set(FahEventLineTmpField.FLINETYPEID.ordinal(), lineCfg.getEventLineTypeId());
        lineTmpParamBuffer.set(FahEventLineTmpField.FSOURCEENTRY.ordinal(), lineCfg.fetchAmountFieldEntry());
        lineTmpParamBuffer.set(FahEventLineTmpField.FSRCBILLENTRYID.ordinal(), FahEventConstant.DEFAULT_LONG_ZERO);
        lineTmpParamBuffer.set(FahEventLineTmpField.FSRCLINERULEID.ordinal(), lineCfg.getId());
        lineTmpParamBuffer.set(FahEventLineTmpField.FAMOUNT.ordinal(), FahEventConstant.DEFAULT_BIGDECIMAL_ZERO);
        lineTmpParamBuffer.set(FahEventLineTmpField.FCURRENCYID.ordinal(), FahEventConstant.DEFAULT_LONG_ZERO);
        lineTmpParamBuffer.set(FahEventLineTmpField.FMSG.ordinal(), errMsg);
        lineTmpParamBuffer.set(FahEventLineTmpField.FLINESTATUS.ordinal(), "3");
    }


    /**
     * When some rule lines lack their original amount field or their profit amount fields on the
     * bill, returns a new alias storage without those field numbers. Read and write positions are
     * renumbered from 0 so they stay consecutive. For example, a, b, c at 0, 1, 2 with b removed
     * gives a at 0 and c at 1. When both lists are empty, the input storage is returned unchanged.
     */
    public static BaseMutableArrayMapStorage<String, FieldAliasInfo> filterAmountFields(List<EventRuleLineCfg> lineCfgNotFoundAmountFieldList,
                                                                                        List<EventRuleLineCfg> lineCfgNotFoundMulAmount1List,
                                                                                        BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos) {
        if (lineCfgNotFoundAmountFieldList.isEmpty() && lineCfgNotFoundMulAmount1List.isEmpty()) {
            return fieldAliasInfos;
        }
        // 过滤掉lineCfgNotFoundAmountFieldList中的金额字段，不需要填充
        Set<String> amountNumSet = lineCfgNotFoundAmountFieldList.stream().map(EventRuleLineCfg::fetchAmountNumber).collect(Collectors.toSet());
        // For lines missing a profit amount, the first field number of every multi-amount config
        // is excluded; blank numbers and empty lists are ignored.
        for(EventRuleLineCfg lineCfg : lineCfgNotFoundMulAmount1List){
            for(DynamicExtractFieldValueSetData multiAmgCfg : lineCfg.getMultiAmtCfg()){
                String mulAmtNumber = Optional.ofNullable(multiAmgCfg).map(DynamicExtractFieldValueSetData::getFieldValueSetList).filter(a -> !a.isEmpty()).map(a-> a.get(0)).map(DynamicExtractFieldValueSetCommon::getTextValue).orElse("");
                if(StringUtils.isNotBlank(mulAmtNumber)){
                    amountNumSet.add(mulAmtNumber);
                }
            }
        }
        BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos2 = new BaseMutableArrayMapStorage<>();
        for(FieldAliasInfo fieldAliasInfo : fieldAliasInfos){
            if(!amountNumSet.contains(fieldAliasInfo.getNumber())){
                fieldAliasInfos2.add(fieldAliasInfo.copy());
            }
        }

        // Renumbering is needed because srcData arrays are built and read by these positions, and
        // a gap would shift every later field.
        int index = 0;
        for(FieldAliasInfo fInfo : fieldAliasInfos2){
            fInfo.setReadPos(index);
            fInfo.setWritePos(index);
            index ++;
        }

        return fieldAliasInfos2;
    }

    /**
     * Reads primary key and bill number for the given ids through the bill type's data source. The
     * cast means the bill type must be a BillEntityType. Ids that are not found are absent from
     * the map, and callers write "-" for them. The LinkedHashMap keeps the order in which rows are
     * returned.
     */
    public static Map<Long, String> getBillNoById(String billType, Collection<Long> billIds) {
        Map<Long, String> billNoMap = new LinkedHashMap<>();
        MainEntityType dataEntityType = FahQueryEntitySrcType.getMainEntityType(billType);
        IDataEntityProperty pkProperty = dataEntityType.getPrimaryKey();
        String pkPropName = pkProperty.getName();

        String billNo = ((BillEntityType) dataEntityType).getBillNo();
        IQueryDataSource queryDataSource = QueryDataSourceFactory.getQueryDataSource(billType);
        try (DataSet dataSet = queryDataSource.queryDataFromSelector(billIds,
                pkPropName + "," + billNo, null, -1)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                billNoMap.put(row.getLong(pkPropName), row.getString(billNo));
            }
        }
        return billNoMap;
    }

    /**
     * Flushes one batch of headers and their temporary lines. The ids of headers whose lines all
     * succeeded are collected first. Then the in-memory pass sets final status and line counts,
     * and can append missing-line failure rows. Inside a new transaction, temporary lines are
     * inserted and their buffer cleared; outside preview, successful events are copied to the
     * formal line table; finally headers are inserted and their buffer cleared. Any error rolls
     * back the whole batch and is rethrown.
     */
    public static Collection<Long> saveEventDataHeader(BuildEvtContext buildEvtContext) {
        Collection<EvtHeadInfo> evtInfoList = buildEvtContext.getEvtHeadInfoMap().values();
        if (CollectionUtils.isEmpty(evtInfoList)) {
            return Collections.emptyList();
        }

        // A header with no lines is not counted as successful, so collecting these ids before the
        // missing-line rows are added does not change the result.
        List<Long> successEvtIds = evtInfoList.stream()
                .filter(BuildEvtDataUtil::isBuildEvtLineSuccess)
                .map(EvtHeadInfo::getEvtHeadId)
                .collect(Collectors.toList());

        Collection<Long> successBigEntryEvtList =  updateHeadStatusLineCntInMem(buildEvtContext);
        // Successful headers that exceed the big-entry size are gathered on the context across
        // batches.
        buildEvtContext.getSuccessBigEntryEvtSet().addAll(successBigEntryEvtList);

        try (TXHandle h = TX.requiresNew("saveEventDataHeader")) {
            try {
                BaseInsertSqlBuilder lineTmpBuilder = buildEvtContext.getLineTmpBuilder();
                // Lines go in before headers so the failure rows added by
                // updateHeadStatusLineCntInMem are included in this insert.
                FahBaseDaoImpl.doInsertEx(lineTmpBuilder);
                buildEvtContext.clearSqlParamData(false);
                if (!buildEvtContext.isPreview()){
                    FahEventRuleDao.copyDataToFormalLine(successEvtIds);
                }

                BaseInsertSqlBuilder headBuilder = buildEvtContext.getHeadBuilder();
                List<Long> evtHeadIds = getEvtHeadIds(headBuilder);
                // When the head buffer holds no non-null ids, the header insert and the
                // head-buffer clear are skipped and an empty list is returned.
                if (CollectionUtils.isEmpty(evtHeadIds)) {
                    return Collections.emptyList();
                }
                FahBaseDaoImpl.doInsertEx(headBuilder);
                buildEvtContext.clearSqlParamData(true);
            } catch (Exception e) {
                h.markRollback();
                throw e;
            }
        }

        return successEvtIds;
    }

    /**
     * Walks the head buffer from row 0. For each row whose source entry id has an EvtHeadInfo, it
     * sets stage CREATING_EVENT_LINE, status TEMPORARY_STORAGE or FAIL, the line count and the
     * modify time. It takes one new partition group code for the batch and a further code for each
     * header whose line count exceeds bigEntrySizeConfig. For example, with the counter at 5 and a
     * size config of 1000, the batch gets 6 and a 1500-line header gets 7. It returns the ids of
     * successful big headers.
     */
    private static Collection<Long> updateHeadStatusLineCntInMem(BuildEvtContext buildEvtContext) {
        List<Long> successBigEntryEvtList = new LinkedList<>();

        Map<Long, EvtHeadInfo> evtHeadInfoMap = buildEvtContext.getEvtHeadInfoMap();
        BaseInsertSqlBuilder headBuilder = buildEvtContext.getHeadBuilder();


        int partitionGrpCode = buildEvtContext.getPartitionGrpCode().incrementAndGet();
        // The batch's code is set through setColumnValue before the loop; big headers then get
        // their own code written on their row.
        headBuilder.setColumnValue(FahEventHeadField.FPARTITIONGRPCODE.ordinal(), partitionGrpCode);

        IRandomAccessSqlParamBuffer randomAccessSqlParamBuffer = headBuilder.getRandomAccessSqlParamBuffer();
        randomAccessSqlParamBuffer.setCurrentRow(0);
        // 批量更新事件头状态和行数
        Date modifyTime = new Date();

        int bigEntrySizeConfig = buildEvtContext.getBigEntrySizeConfig();

        // Failure rows for headers without lines use the first line of the first rule group, so
        // the rule must have at least one group with one line.
        EventRuleLineCfg lineCfg = buildEvtContext.getRuleModelCfg().getEventRuleLineGroups().get(0).getEventRuleLineCfgs().get(0);

        // The body runs before the first move, so the buffer must have a row 0; the loop ends when
        // moveToNextParamRow returns -1 or less.
        for (; ; ) {
            Long sourceEntryId = (Long) randomAccessSqlParamBuffer.get(FahEventHeadField.FSOURCEENTRYID.ordinal());

            EvtHeadInfo evtHeadInfo = evtHeadInfoMap.get(sourceEntryId);
            if (null != evtHeadInfo) {

                // A header without lines gets a failure row, which raises its total and error
                // counts, so the success check below marks it FAIL instead of storing an empty
                // event.
                if (evtHeadInfo.getTotalEvtLineCnt() == 0) {
                    BuildEvtDataUtil.addMissLineFailRow(buildEvtContext, evtHeadInfo.getSourceEntryId(), lineCfg);
                }

                boolean buildEvtLineSuccess = BuildEvtDataUtil.isBuildEvtLineSuccess(evtHeadInfo);
                FahEventStageEnum fahEventStageEnum = FahEventStageEnum.CREATING_EVENT_LINE;
                FahEventHeadStatusEnum fahEventHeadStatusEnum = buildEvtLineSuccess ? FahEventHeadStatusEnum.TEMPORARY_STORAGE : FahEventHeadStatusEnum.FAIL;

                randomAccessSqlParamBuffer.set(FahEventHeadField.FCREATESTAGE.ordinal(),
                        fahEventStageEnum.getStage());

                randomAccessSqlParamBuffer.set(FahEventHeadField.FCREATESTATUS.ordinal(),
                        fahEventHeadStatusEnum.getStatus());

                randomAccessSqlParamBuffer.set(FahEventHeadField.FEVTLINECNT.ordinal(),
                        evtHeadInfo.getTotalEvtLineCnt());
                randomAccessSqlParamBuffer.set(FahEventHeadField.FMODIFYTIME.ordinal(), modifyTime);

                // 行数超过大单据配置的划入单独的大单据分组
                if (evtHeadInfo.getTotalEvtLineCnt() > bigEntrySizeConfig) {
                    // The counter is shared on the context, so each big header's code differs from
                    // the batch code and from every other code drawn from it.
                    int partitionGrpCodeInt = buildEvtContext.getPartitionGrpCode().incrementAndGet();
                    randomAccessSqlParamBuffer.set(FahEventHeadField.FPARTITIONGRPCODE.ordinal(), partitionGrpCodeInt);
                    if (buildEvtLineSuccess) {
                        successBigEntryEvtList.add(evtHeadInfo.getEvtHeadId());
                    }
                }
            }

            if (randomAccessSqlParamBuffer.moveToNextParamRow() <= -1) {
                break;
            }
        }
        return successBigEntryEvtList;
    }

    /**
     * Packs the line buffer, copies its rows into a new list and clears the buffer, so building
     * can continue while the copy is inserted by another thread in its own transaction. The task
     * is registered under the calling thread's name in the context's future map, and
     * checkEventLineDBFutureFinish checks it later. An empty buffer returns with nothing
     * scheduled.
     */
    public static void saveEventDataLineAsync(BuildEvtContext buildEvtContext, boolean lastBatch, int subTaskSaveEvtLineSeq) {
        BaseInsertSqlBuilder lineTmpBuilder = buildEvtContext.getLineTmpBuilder();
        lineTmpBuilder.completeAndPack();
        List<Object[]> params = lineTmpBuilder.getSqlParams();

        if(params == null || params.isEmpty()){
            return;
        }

        // The rows are copied into a separate list before clearSqlParamData, and the task works
        // only on that list.
        List<Object[]> paramsList = new ArrayList<>(params);

        buildEvtContext.clearSqlParamData(false);

        // SQL text and database route are taken on the calling thread, so the task needs nothing
        // more from the builder.
        String sql = lineTmpBuilder.buildSqlStatement(false).toString();
        DBRoute dbRoute = lineTmpBuilder.getDbRoute();

        // The trace id is captured here and set inside the task, so the worker's logs carry the
        // caller's trace.
        String traceId = RequestContext.get().getTraceId();
        logger.error("#[saveEventDataLineAsync_cnt]#, line: {}", paramsList.size());


        FahBaseTaskExecutionBlockImpl<?, ?, String> future_evtLineDB = new FahBaseTaskExecutionBlockImpl(subTaskSaveEvtLineSeq, paramsList, (srcData) -> {
            RequestContext.get().setTraceId(traceId);
            try (TXHandle h = TX.requiresNew("saveEventDataLine")) {
                try {

                    // Each scheduled batch runs in a new transaction of its own; a failure rolls
                    // back only that batch.
                    FahDB.executeBatch(dbRoute, sql, srcData);

                } catch (Exception e) {
                    // On failure, the stack trace goes to the logger and to the job's task logger,
                    // and the exception is rethrown so the execution block carries the failure.
                    h.markRollback();
                    String errMsg = ExceptionUtils.getExceptionStackTraceMessage(e);
                    logger.error("buildEventData_saveEventDataLineAsync, err: {}", errMsg);
                    buildEvtContext.getFahJobContext().getFahBgTaskLogger().addDetailEntryErr(
                            "buildEventData_saveEventDataLineAsync, err:" + errMsg);
                    throw e;
                }
            }

            // The task's result is the name of the worker thread that ran it.
            return Thread.currentThread().getName();

        });

        String mainThread = Thread.currentThread().getName();

        // Lists are kept per calling thread, so several building threads can share one context
        // map.
        buildEvtContext.getFutureListThreadMap_DB().computeIfAbsent(mainThread, k->new LinkedList<>()).add(future_evtLineDB);

        // The last batch uses the SyncThread executor type; earlier batches use
        // BuildEventAndXlaDB.
        FahExecutorTaskTypeEnum taskTypeEnum = lastBatch ? FahExecutorTaskTypeEnum.SyncThread : FahExecutorTaskTypeEnum.BuildEventAndXlaDB;


        FahExecutorFactory.getExecutor(taskTypeEnum).execute(future_evtLineDB);
    }

    /**
     * A header succeeds only with at least one line and no failed line: 3 total and 0 errors gives
     * true, 0 and 0 gives false, 3 and 1 gives false.
     */
    public static boolean isBuildEvtLineSuccess(EvtHeadInfo headInfo) {
        return headInfo.getErrEvtLineCnt() == 0 && headInfo.getTotalEvtLineCnt() > 0;
    }

    /**
     * Selects only the FID column of every buffered head row and skips rows whose id is null.
     */
    private static List<Long> getEvtHeadIds(BaseInsertSqlBuilder headBuilder) {
        int[] columnPos = new int[]{FahEventHeadField.FID.ordinal()};
        Iterator<Object[]> iterator = headBuilder.selectSqlParamDataRows(columnPos, false);
        List<Long> evtHeadIds = new LinkedList<>();
        while (iterator.hasNext()) {
            Object[] next = iterator.next();
            if (null == next[0]) {
                continue;
            }
            evtHeadIds.add((Long) next[0]);
        }
        return evtHeadIds;
    }

    public static void updateFahRequestTaskStatusToRunning(Long requestId) {
        FahRequestTaskDaoImpl.updateFahRequestTaskStatusToRunning(requestId);
    }

    /**
     * Marks the request's biz-data status PROCESSING; the method below marks it COMPLETED.
     */
    public static void updateFahRequestTaskStatusToBizDataRunning(Long requestId) {
        FahRequestTaskDaoImpl.updateFahRequestTaskStatusToBizData(requestId, TaskStatusEnum.PROCESSING);
    }

    public static void updateFahRequestTaskStatusToBizDataEnd(Long requestId) {
        FahRequestTaskDaoImpl.updateFahRequestTaskStatusToBizData(requestId, TaskStatusEnum.COMPLETED);
    }

    /**
     * Sets stage and status for all given event headers in one update statement. TX.required joins
     * the caller's transaction when there is one. A null or empty collection returns without
     * touching the database.
     */
    public static void batchUpdateHeadStatus(Collection<Long> evtIds, FahEventStageEnum stageEnum,
            FahEventHeadStatusEnum statusEnum) {
        if (evtIds == null || evtIds.isEmpty()) {
            return;
        }

        try (TXHandle h = TX.required()) {
            try{
                SqlBuilder updateSqlBuilder = new SqlBuilder();
                updateSqlBuilder.append("update t_fah_event_header set fcreatestage = ?,", stageEnum.getStage());
                updateSqlBuilder.append(" fcreatestatus = ?", statusEnum.getStatus());
                // All ids go into one IN list, so the caller decides how many ids a single
                // statement receives.
                updateSqlBuilder.appendIn(" where fid ", evtIds.toArray());
                DB.execute(FAHCommonConstant.AI, updateSqlBuilder);
            }catch (Exception e){
                h.markRollback();
                throw e;
            }

        }
    }

    /**
     * Inserts one task batch header with record count equal to the number of ids, empty lock
     * instance, status "0" and null start and end times. It then inserts one entry per id, with a
     * generated entry id and sequence 0 to n-1 in iteration order. It runs in the caller's
     * transaction; saveFahTaskBatchWithTransaction wraps it in a new one. An empty collection
     * inserts nothing.
     */
    public static void saveFahTaskBatch(long taskBatchId, long requestId, int taskBatchSeq, String billType, Collection<Long> billIds) {
        if (CollectionUtils.isEmpty(billIds)) {
            return;
        }
        Object[] taskBatchParams = new Object[]{taskBatchId, requestId, taskBatchSeq, billType, null, null, billIds.size(), "", "0"};

        DB.execute(DBRoute.of("ai"), "insert into t_fah_task_batch"
                + "(fid,frequestid,fseqno,fbilltype,fexcutestarttime,fexcuteendtime,freccnt,flockinstanceid,fstatus)"
                + " values(?,?,?,?,?,?,?,?,?)", taskBatchParams);

        long[] taskBatchEnIds = DB.genLongIds("t_fah_task_batch_en", billIds.size());

        List<Object[]> taskBatchEnParamsList = new ArrayList<>(billIds.size());
        int index = 0;
        for (Long billId : billIds) {
            // The index is read and then incremented in one expression, so entry k gets
            // taskBatchEnIds[k] and sequence k; for three ids the sequences are 0, 1 and 2.
            Object[] taskBatchEnParams = new Object[]{taskBatchId, taskBatchEnIds[index], index++, billId};
            taskBatchEnParamsList.add(taskBatchEnParams);
        }

        DB.executeBatch(DBRoute.of("ai"),
                "insert into t_fah_task_batch_en" + "(fid,fentryid,fseqno,fsrcbillid)"
                        + " values(?,?,?,?)", taskBatchEnParamsList);
    }

    /**
     * 批次ID与单据ID迭代器--2
     */
    public static Iterator<PairTuple<String, Long>> getBillIdsIterator2(final Map<String, Object> params) {
        // Every call builds a new iterator that loads the request's batch queue once.
        return new BillIdsIterator2(params);
    }

    /**
     * 批次ID与单据ID迭代器
     */
    private static class BillIdsIterator2 implements Iterator<PairTuple<String, Long>>{

        /**
         * Filled once in the constructor; next removes from it, so the iterator is single-pass and
         * hasNext turns false once the queue is drained.
         */
        private final Queue<PairTuple<String, Long>> batchIds;

        public BillIdsIterator2(final Map<String, Object> params) {
            Map<String, String> option = (Map<String, String>)params.get("option");
            // The request id is the "taskid" entry of the "option" map in params; Long.parseLong
            // throws NumberFormatException when that entry is missing or not a number.
            long requestId = Long.parseLong(option.get("taskid"));
            this.batchIds = FahRequestTaskDaoImpl.getBatchIds(requestId);
        }

        @Override
        public boolean hasNext() {
            return !(this.batchIds.isEmpty());
        }

        @Override
        public PairTuple<String, Long> next() {
            // An empty queue throws NoSuchElementException, as the Iterator contract requires.
            if(!this.hasNext()) {
                throw new NoSuchElementException("BillIdsIterator contains no elements");
            } else {
                return this.batchIds.remove();
            }
        }

    }


    /**
     * 校验数据状态
     */
    public static PairTuple<Collection<Long>, Collection<Long>> checkBillStatus(String billType,
            Collection<Long> billIds) {

        // Splits bills into those whose registered status field holds one of the allowed values
        // and the rest. An empty bill type or id list returns two empty sets. Ids that match no
        // bill fall into the second group.
        if (StringUtils.isEmpty(billType) || CollectionUtils.isEmpty(billIds)) {
            return new PairTuple<>(Collections.emptySet(), Collections.emptySet());
        }
        PairTuple<String, List<String>> regStatus = FahRegBillDao.queryAllowBillStatus(billType);

        // The status field name and its allowed values both come from the bill type's
        // registration; the filter is combined with an "id in" condition on the given ids.
        QFilter statusFilter = new QFilter(regStatus.getKey(), "in", regStatus.getValue());
        IQueryDataSource dataSource = QueryDataSourceFactory.getQueryDataSource(billType);

        String mainEntityPK = dataSource.getMainEntityPK();
        Set<Long> passIds = new HashSet<>(billIds.size());
        try (DataSet dataSet = dataSource.queryDataFromSelector(statusFilter.and("id", "in", billIds),
                mainEntityPK,null, -1)) {
            for (Row row : dataSet) {
                passIds.add(row.getLong(mainEntityPK));
            }
        }
        // The second group keeps the input order. For example, ids 1, 2, 3 with bills 1 and 3
        // passing gives pass {1,3} and notPass [2].
        List<Long> notPassIds = billIds.stream().filter(id -> !passIds.contains(id))
                .collect(Collectors.toList());
        return new PairTuple<>(passIds, notPassIds);

    }

    /**
     * 校验数据是否已生成事件 或者已推凭证
     */
    public static ThreeValueTuple<Collection<Long>, Collection<Long>, Collection<Long>> checkBillEvtAndVchStatus(String billType, Collection<Long> billIds,
                                                                                FahEventGenOprEnum eventGenOprEnum){
        // Returns (remaining, tracked in voucher trackers, XLA success). All ids start in
        // remaining. Ids found in either tracker table with the default reverse flag move to the
        // second set. Then, except for PREVIEW_INTERFACE_VOUCHER, remaining ids with a matching
        // successful XLA header move to the third set. For example, ids 1, 2, 3 with 1 tracked and
        // 2 having an XLA header give ({3},{1},{2}).
        if (StringUtils.isEmpty(billType) || CollectionUtils.isEmpty(billIds)) {
            return new ThreeValueTuple<>(Collections.emptySet(), Collections.emptySet(), Collections.emptySet());
        }

        Set<Long> buildXlaAndGlVchFailedBillIds = new HashSet<>(billIds);
        Collection<Long> buildXlaAndGlVchSuccessBillIds = new HashSet<>(4);
        accessBuildXlaGLVchSuccessAndBillIds(billType, billIds, id -> {buildXlaAndGlVchFailedBillIds.remove(id);buildXlaAndGlVchSuccessBillIds.add(id);return true;});
        Collection<Long> buildXlaSuccessBillIds = new HashSet<>(4);
        // The second query runs only on ids still remaining, so no id ends up in both result sets.
        if (!buildXlaAndGlVchFailedBillIds.isEmpty() && eventGenOprEnum != FahEventGenOprEnum.PREVIEW_INTERFACE_VOUCHER) {
            accessBuildXlaSuccessAndBillIds(billType, buildXlaAndGlVchFailedBillIds, id -> { buildXlaAndGlVchFailedBillIds.remove(id); buildXlaSuccessBillIds.add(id); return true;});
        }
        return new ThreeValueTuple(buildXlaAndGlVchFailedBillIds, buildXlaAndGlVchSuccessBillIds, buildXlaSuccessBillIds);
    }



    /**
     * Selects source bill ids of XLA headers for the bill type with fstatus '4', voucher status
     * '0' or '2' and the default reverse status, whose event header is at the CREATING_SL stage
     * with SUCCESS status. Each id goes to the callback, and iteration stops when it returns
     * false. The returned count includes the row that stopped it. The select has no DISTINCT, so
     * one bill can arrive more than once.
     */
    private static int accessBuildXlaSuccessAndBillIds(String billType, Collection<Long> billIds, Function<Long, Boolean> consumerFunc) {
        int accessCount = 0;
        SqlBuilder sql = new SqlBuilder();
        sql.append("select a.fsrc_billid fsrc_billid from t_fah_ae_headers a join t_fah_event_header b on a.fsrceventid = b.fid where",
                new Object[0]).append(" a.fsrc_billtype = ?", new Object[]{billType}).append(" and a.fstatus = ?",
                new Object[]{"4"}).appendIn(" and a.fvoucherstatus ",
                Arrays.asList(new Object[]{Character.valueOf('0'), Character.valueOf('2')})).appendIn(" and a.fsrc_billid ",
                billIds.toArray()).append(" and a.freversestatus = ? ",
                new Object[]{EventReverseStatusEnum.DEFAULT.getCode()})
                .append(" and b.fcreatestage = ?", new Object[]{FahEventStageEnum.CREATING_SL.getStage()}).append(" and b.fcreatestatus = ?",
                new Object[]{FahEventHeadStatusEnum.SUCCESS.getStatus()});


        try (DataSet dataSet = DB.queryDataSet("DapVoucherUtil.getXLAIds", FAHCommonConstant.AI, sql)) {

            while (dataSet.hasNext()) {
                accessCount ++;
                Row next = dataSet.next();
                if (!consumerFunc.apply(next.getLong("fsrc_billid"))) {
                    break;
                }
            }
        }
        return accessCount;
    }

    /**
     * Unions the distinct bill ids from t_ai_daptracker with those from t_fah_evt_tracker rows
     * whose fstatus is '4'. Both sides use the default reverse flag. UNION removes a bill that
     * appears in both tables. Ids go to the callback in result order until it returns false, and
     * the count of visited rows is returned.
     */
    private static int accessBuildXlaGLVchSuccessAndBillIds(String billType, Collection<Long> billIds, Function<Long, Boolean> consumerFunc) {

        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select distinct fsourcebillid fsrc_billid from t_ai_daptracker where ",
                new Object[0]);
        sqlBuilder.appendIn(" fsourcebillid ", billIds.toArray());
        sqlBuilder.append(" and fbilltype = ? ", new Object[]{billType});
        sqlBuilder.append(" and freverseflag = ? ", new Object[]{ EventReverseStatusEnum.DEFAULT.getCode() });
        sqlBuilder.append(" union ", new Object[0]);
        sqlBuilder.append("select distinct fsrc_billid from t_fah_evt_tracker ",
                new Object[0]);
        sqlBuilder.append("where fsrc_billtype = ? ", new Object[]{billType});
        sqlBuilder.append("and fstatus = ? ", new Object[]{"4"});
        sqlBuilder.appendIn("and fsrc_billid ", billIds.toArray());
        sqlBuilder.append(" and freverseflag = ? ", new Object[]{EventReverseStatusEnum.DEFAULT.getCode()});

        int accessCnt = 0;
        try (DataSet dataSet = DB.queryDataSet("getBuildXlaGLSuccessAndBillIds", FAHCommonConstant.AI, sqlBuilder)) {
            while (dataSet.hasNext()) {
                accessCnt ++;
                Row row = dataSet.next();
                // The id is read by column position 0, the single column of the union.
                if (!consumerFunc.apply(row.getLong(0))) {
                    break;
                }
            }
        }

        return accessCnt;
    }


    /**
     * 校验并锁定指定单据ID
     */
    public static PairTuple<Set<Long>, Set<Long>> lockBillIds(String billType, Collection<Long> billIds) {
        // Acquires mutexes for the ids under the bill type as lock group and returns (locked,
        // unlocked), where unlocked is the input minus the locked ids. When the system parameter
        // fah.evt.lock.sync reads true (true is passed as the converter's default), the request is
        // made inside a class-level synchronized block, so callers in this JVM request locks one
        // at a time. Empty input returns two empty sets.
        if (StringUtils.isEmpty(billType) || CollectionUtils.isEmpty(billIds)) {
            return new PairTuple<>(Collections.emptySet(), Collections.emptySet());
        }

        PairTuple<Set<Long>, Set<Long>> lockedAndUnlocked;
        // true则同步获取锁  false则直接获取锁
        if (ObjectConverterFactory.getBoolean(SysParamConfig.getCache("fah.evt.lock.sync"), true)) {
            synchronized (BuildEvtDataUtil.class) {
                lockedAndUnlocked = FahMutexRequireUtil.requireMutex_For_V2(billType, new HashSet<>(billIds));
            }
        } else {
            lockedAndUnlocked = FahMutexRequireUtil.requireMutex_For_V2(billType, new HashSet<>(billIds));
        }

        Set<Long> locked = lockedAndUnlocked.getKey();
        // Ids that could not be locked are returned to the caller rather than raised as an error.
        Set<Long> unLocked = new HashSet<>(billIds);
        unLocked.removeAll(locked);

        return new PairTuple<>(locked, unLocked);
    }

    /**
     * 释放锁
     */
    public static void releaseLock(Map<String, Set<Long>> lockedBillsMap) {
        // Releases each lock group's ids with batchRelease. TX.notSupported runs the release
        // outside the caller's transaction. A null or empty map returns at once.
        if (null == lockedBillsMap || lockedBillsMap.isEmpty()) {
            return;
        }
        try (TXHandle h = TX.notSupported()) {
            for (Entry<String, Set<Long>> lockedBillsEntry : lockedBillsMap.entrySet()) {
                FahMutexRequireUtil.batchRelease(lockedBillsEntry.getKey(), lockedBillsEntry.getValue());
            }
        }
    }

    public static void saveSkipBills(long requestId, String billType, Map<BillDataProcessErrorCategoryEnum, Collection<Long>> skipBillIdsMap) {
        insertSkipBills(requestId, billType, skipBillIdsMap);
    }

    /**
     * Looks up bill numbers once for all ids across categories. It then builds one row per
     * distinct id within each category, with a generated id, the category message and code, and
     * inserts everything in one batch in a new transaction. An id listed under two categories gets
     * two rows. Bills without a number are recorded as "-".
     */
    private static void insertSkipBills(long requestId, String billType, Map<BillDataProcessErrorCategoryEnum, Collection<Long>> skipBillIdsMap) {
        if (skipBillIdsMap.isEmpty()) {
            return;
        }
        Set<Long> billIds = skipBillIdsMap.values().stream().flatMap(Collection::stream).collect(Collectors.toSet());
        if (billIds.isEmpty()) {
            return;
        }
        Map<Long, String> billNoIdMap = getBillNoById(billType, billIds);


        List<Object[]> paramsList = new ArrayList<>(billIds.size());
        // -------开启独事务-------
        try (TXHandle h = TX.requiresNew("updateSkipBills")) {
            try {
                for (Entry<BillDataProcessErrorCategoryEnum, Collection<Long>> skipBillIdsEntry : skipBillIdsMap.entrySet()) {

                    BillDataProcessErrorCategoryEnum skipType = skipBillIdsEntry.getKey();
                    Collection<Long> skipBillIds = skipBillIdsEntry.getValue();
                    // Duplicates inside one category collapse here, and the generated ids are
                    // sized to the de-duplicated set.
                    Set<Long> skipBillIdSet = new HashSet<>(skipBillIds);
                    if (CollectionUtils.isEmpty(skipBillIds)) {
                        continue;
                    }
                    long[] fahTaskSkipBills = DB.genLongIds("t_fah_task_skip_bills", skipBillIdSet.size());
                    int index = 0;
                    for (Long billId : skipBillIdSet) {
                        Object[] params = new Object[]{fahTaskSkipBills[index++], requestId, billType, billId,
                                billNoIdMap.getOrDefault(billId, "-"), getMsgBySkipType(skipType),
                                skipType.getCode()};
                        paramsList.add(params);
                    }
                }
                String insertSql = "insert into t_fah_task_skip_bills (fid, frequestid, fbilltype, fsrcbillid, fsrcbillno, fmsg, fmsg_code) values (?,?,?,?,?,?,?)";
                // With no rows to insert, the new transaction returns without executing anything.
                if (paramsList.isEmpty()) {
                    return;
                }
                DB.executeBatch(FAHCommonConstant.AI, insertSql, paramsList);
            } catch (Exception e) {
                h.markRollback();
                throw e;
            }
        }
    }

    /**
     * Only UNMATCHED_DISPATCH_RULE has a dedicated message, which asks the user to check the
     * dispatch rule and its applicable orgs; every other category uses its own description
     * resource.
     */
    private static String getMsgBySkipType(BillDataProcessErrorCategoryEnum skipType) {
        String msg;
        switch (skipType) {
            case UNMATCHED_DISPATCH_RULE:
                msg = ResManager.loadKDString("未匹配到“事件分流规则”，请检查“事件分流规则和适用组织”的配置。",
                        "BuildEvtDataUtil_5", "fi-ai-business", new Object[0]);
                break;
            default:
                msg = skipType.getDesc().loadKDString();
                break;
        }
        return msg;
    }

    /**
     * Writes one fail row per id, all sharing the message, category code, dispatch id and dispatch
     * version. Ids are generated up front for the whole collection, and rows are inserted through
     * insertFailBills in a new transaction.
     */
    public static void saveFailBills(long requestId, String billType, long dispatchId, int dispatchVersion,
                                   Collection<Long> failBillIds,
                                   String msg,
                                   BillDataProcessErrorCategoryEnum msgCode) {
        if (CollectionUtils.isEmpty(failBillIds)) {
            return;
        }
        long[] fahTaskFailBills = DB.genLongIds("t_fah_task_fail_bills", failBillIds.size());
        List<Object[]> paramsList = new ArrayList<>(failBillIds.size());
        int index = 0;
        Map<Long, String> billNoIdMap = getBillNoById(billType, failBillIds);

        for (Long billId : failBillIds) {
            Object[] params = new Object[]{
                    fahTaskFailBills[index++],
                    requestId,
                    billType,
                    billId,
                    billNoIdMap.getOrDefault(billId, "-"),
                    dispatchId,
                    dispatchVersion,
                    msg,
                    msgCode.getCode()
            };
            paramsList.add(params);
        }
        insertFailBills(paramsList);
    }

    /**
     * Like saveFailBills, but each bill carries its own set of unmatched-rule messages.
     */
    public static void saveFailBillsUnMatchEvtRule(final Long requestId, String billType,
                                                    long dispatchId, int dispatchVersion,
                                                    Map<Long, Set<String>> unMatchAnyEvtRuleBillIds,
                                                    BillDataProcessErrorCategoryEnum msgCode) {

        if(null == unMatchAnyEvtRuleBillIds || unMatchAnyEvtRuleBillIds.isEmpty()){
            return;
        }

        long[] fahTaskFailBills = DB.genLongIds("t_fah_task_fail_bills", unMatchAnyEvtRuleBillIds.size());
        List<Object[]> paramsList = new ArrayList<>(unMatchAnyEvtRuleBillIds.size());
        int index = 0;
        Map<Long, String> billNoIdMap = getBillNoById(billType, unMatchAnyEvtRuleBillIds.keySet());
        for (Entry<Long, Set<String>> unMatchAnyEvtRuleBillIdAndMsg : unMatchAnyEvtRuleBillIds.entrySet()) {
            Long billId = unMatchAnyEvtRuleBillIdAndMsg.getKey();
            // The message is the set's toString, so a set holding "A" and "B" is stored as text
            // such as "[A, B]", in the set's iteration order.
            String msg = unMatchAnyEvtRuleBillIdAndMsg.getValue().toString();
            Object[] params = new Object[]{
                    fahTaskFailBills[index++],
                    requestId,
                    billType,
                    billId,
                    billNoIdMap.getOrDefault(billId, "-"),
                    dispatchId,
                    dispatchVersion,
                    msg,
                    msgCode.getCode()
            };
            paramsList.add(params);
        }
        insertFailBills(paramsList);
    }

    /**
     * Runs in a new transaction, so fail records are committed or rolled back independently of the
     * caller's work; an empty list is a no-op.
     */
    private static void insertFailBills(List<Object[]> paramsList) {

        if (CollectionUtils.isEmpty(paramsList)) {
            return;
        }

        String insertSql = "insert into t_fah_task_fail_bills (fid, frequestid, fbilltype, fsrcbillid, fsrcbillno, fdispatchid, fdispatchversion, fmsg, fmsg_code) values(?,?,?,?,?,?,?,?,?)";
        try (TXHandle h = TX.requiresNew("insertFailBills")) {
            try {
                DB.executeBatch(FAHCommonConstant.AI, insertSql, paramsList);
            } catch (Exception e) {
                h.markRollback();
                throw e;
            }
        }

    }

    /**
     * Resolves distinct (bill id, bill number) pairs from event headers with the given ids, the
     * task's bill type and fstatus '4'. It records one fail row per pair with a single-space
     * message and the code. A null bill number is stored as "-". Event ids that match no header
     * add nothing.
     */
    public static void saveFailBillsByEvtIds(Long requestId, FahDisResEvtTaskParam disResEvtTaskParam, Collection<Long> evtIds,
                                              BillDataProcessErrorCategoryEnum msgCode) {
        if (CollectionUtils.isEmpty(evtIds)) {
            return;
        }
        List<PairTuple<Long, String>> billIdNoList = new ArrayList<>(8);
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select distinct a.fsrc_billid,a.fsrc_billno from t_fah_event_header a where ",
                new Object[0]);
        sqlBuilder.appendIn(" a.fid", evtIds.toArray());
        sqlBuilder.append(" and a.fsrc_billtype = ?", new Object[]{disResEvtTaskParam.getBillType()});
        sqlBuilder.append(" and a.fstatus = ?", new Object[]{"4"});

        try (DataSet dataSet = DB.queryDataSet("queryEvtHeadBillTypeMap", FAHCommonConstant.AI, sqlBuilder);) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                billIdNoList.add(new PairTuple<>(row.getLong("fsrc_billid"),
                        row.getString("fsrc_billno")));
            }
        }
        List<Object[]> paramsList = new ArrayList<>(evtIds.size());

        // Ids are generated for the resolved pairs, not for the input event ids, because one row
        // is written per pair.
        long[] fahTaskFailBills = DB.genLongIds("t_fah_task_fail_bills", billIdNoList.size());
        int index = 0;
        for (PairTuple<Long, String> billIdNo : billIdNoList) {
            Object[] params = new Object[]{
                    fahTaskFailBills[index++],
                    requestId,
                    disResEvtTaskParam.getBillType(),
                    billIdNo.getKey(),
                    Optional.ofNullable(billIdNo.getValue()).orElse("-"),
                    disResEvtTaskParam.getDispatchId(),
                    disResEvtTaskParam.getDispatchVersion(),
                    " ",
                    msgCode.getCode()
            };
            paramsList.add(params);
        }

        insertFailBills(paramsList);
    }

    /**
     * Streams the ids of headers for the bills whose create status is not SUCCESS and whose
     * fstatus is '4'. They are deleted in chunks of sqlExecuteBatchSize; a chunk is flushed when
     * it reaches the size or the result set ends. For example, a size of 2 and 5 headers give
     * chunks of 2, 2 and 1.
     */
    public static void deleteTmpEvtOrFailedEvt(String billType, Collection<Long> billIds, int sqlExecuteBatchSize) {
        List<Long> evtHeadIds = new LinkedList<>();
        SqlBuilder selectEvtHeadSqlBuilder = new SqlBuilder();
        selectEvtHeadSqlBuilder.append("select fid from t_fah_event_header where fcreatestatus != ? ",
                new Object[]{FahEventHeadStatusEnum.SUCCESS.getStatus()});
        selectEvtHeadSqlBuilder.append("and fstatus = ?", new Object[]{"4"});
        selectEvtHeadSqlBuilder.append("and fsrc_billtype = ? ", new Object[]{billType});
        selectEvtHeadSqlBuilder.appendIn("and fsrc_billid", billIds.toArray());

        try (DataSet evtHeadDs = DB.queryDataSet("selectEvtHeadSqlBuilder", FAHCommonConstant.AI, selectEvtHeadSqlBuilder);) {
            while (evtHeadDs.hasNext()) {
                Row evtHeadRow = evtHeadDs.next();
                evtHeadIds.add(evtHeadRow.getLong("fid"));
                // The empty branch keeps collecting; the else branch flushes the chunk and empties
                // it.
                if (evtHeadIds.size() < sqlExecuteBatchSize && evtHeadDs.hasNext()) {
                } else {
                    deleteByEvtHeadIds(evtHeadIds, sqlExecuteBatchSize);
                    evtHeadIds.clear();
                }
            }

        }
    }

    /**
     * Same chunked deletion as deleteTmpEvtOrFailedEvt, restricted to one source entry and to
     * headers whose source entry id is not in notInEntryIds, so events of the listed entries are
     * kept.
     */
    public static void deleteTmpEvtOrFailedEvt_SameNameTransfer(String billType, Collection<Long> billIds,
                                                                 String entryNum, Collection<Long> notInEntryIds, int sqlExecuteBatchSize) {
        List<Long> evtHeadIds = new LinkedList<>();
        SqlBuilder selectEvtHeadSqlBuilder = new SqlBuilder();
        selectEvtHeadSqlBuilder.append("select fid from t_fah_event_header where fcreatestatus != ? ",
                new Object[]{FahEventHeadStatusEnum.SUCCESS.getStatus()});
        selectEvtHeadSqlBuilder.append("and fstatus = ?", new Object[]{"4"});
        selectEvtHeadSqlBuilder.append("and fsrc_billtype = ? ", new Object[]{billType});
        selectEvtHeadSqlBuilder.appendIn("and fsrc_billid", billIds.toArray());
        selectEvtHeadSqlBuilder.append("and fsourceentry = ? ", new Object[]{entryNum});
        // The "not" prefix before the IN list turns it into an exclusion of the given entry ids.
        selectEvtHeadSqlBuilder.appendIn("and fsourceentryid not ", notInEntryIds.toArray());

        try (DataSet evtHeadDs = DB.queryDataSet("selectEvtHeadSqlBuilder", FAHCommonConstant.AI, selectEvtHeadSqlBuilder);) {
            while (evtHeadDs.hasNext()) {
                Row evtHeadRow = evtHeadDs.next();
                evtHeadIds.add(evtHeadRow.getLong("fid"));
                if (evtHeadIds.size() < sqlExecuteBatchSize && evtHeadDs.hasNext()) {
                } else {
                    deleteByEvtHeadIds(evtHeadIds, sqlExecuteBatchSize);
                    evtHeadIds.clear();
                }
            }

        }
    }

    private static void deleteByEvtHeadIds(List<Long> evtHeadIds, int sqlExecuteBatchSize) {
        // 根据参数fah.evt.delete.by.update决定是否使用更新方式删除事件
        if (ObjectConverterFactory.getBoolean(SysParamConfig.get("fah.evt.delete.by.update"), true)) {
            // The system parameter fah.evt.delete.by.update, read with true as default, selects
            // V2, which marks rows deleted by update; V1 deletes rows.
            deleteByEvtHeadIdsV2(evtHeadIds, sqlExecuteBatchSize);
        } else {
            deleteByEvtHeadIdsV1(evtHeadIds, sqlExecuteBatchSize);
        }
    }
    
    /**
     * Cleans temporary tables first and formal tables second, each removing XLA lines, XLA headers
     * and event lines, and only then deletes the event headers, so child rows go before their
     * parents.
     */
    private static void deleteByEvtHeadIdsV1(List<Long> evtHeadIds, int sqlExecuteBatchSize) {
        deleteByEvtHeadIds(evtHeadIds, sqlExecuteBatchSize, true);
        deleteByEvtHeadIds(evtHeadIds, sqlExecuteBatchSize, false);

        if (CollectionUtils.isNotEmpty(evtHeadIds)) {
            SqlBuilder deleteEvtHeadSqlBuilder = new SqlBuilder();
            deleteEvtHeadSqlBuilder.appendIn("delete from t_fah_event_header where fid ", evtHeadIds.toArray());
            DB.execute(FAHCommonConstant.AI, deleteEvtHeadSqlBuilder);
        }
    }

    /**
     * Marks normal XLA headers in the temporary and formal tables as Deleted, then marks the event
     * headers Deleted, using FahDataDeleteStatusEnum values instead of deleting rows.
     */
    private static void deleteByEvtHeadIdsV2(List<Long> evtHeadIds, int sqlExecuteBatchSize) {
        deleteByEvtHeadIdsV2(evtHeadIds, sqlExecuteBatchSize, true);
        deleteByEvtHeadIdsV2(evtHeadIds, sqlExecuteBatchSize, false);

        if (CollectionUtils.isNotEmpty(evtHeadIds)) {
            SqlBuilder deleteEvtHeadSqlBuilder = new SqlBuilder();
            deleteEvtHeadSqlBuilder.append("update t_fah_event_header set fstatus = ? ",
                    new Object[]{FahDataDeleteStatusEnum.Deleted.get()});
            deleteEvtHeadSqlBuilder.appendIn(" where fid ", evtHeadIds.toArray());
            DB.execute(FAHCommonConstant.AI, deleteEvtHeadSqlBuilder);
        }
    }

    /**
     * Finds XLA headers with fstatus '4' for these events and deletes their lines in chunks of
     * sqlExecuteBatchSize, using the same flush rule as the event loop. The XLA headers are
     * deleted in one statement only if at least one was found. Event lines of all given events are
     * always deleted. isTempTable switches every table to its _tmp counterpart.
     */
    private static void deleteByEvtHeadIds(List<Long> evtHeadIds, int sqlExecuteBatchSize, boolean isTempTable) {
        if (CollectionUtils.isEmpty(evtHeadIds)) {
            return;
        }

        String xlaHeadTable = isTempTable ? "t_fah_ae_headers_tmp" : "t_fah_ae_headers";
        String xlaLineTable = isTempTable ? "t_fah_ae_lines_tmp" : "t_fah_ae_lines";
        String evtLineTable = isTempTable ? "t_fah_event_line_tmp" : "t_fah_event_line";


        List<Long> xlaHeadIds = new LinkedList<>();
        boolean hasTmpOrFailedXla = false;
        SqlBuilder selectXlaHeadSqlBuilder = new SqlBuilder();
        // XLA header ids feed the line delete; the header delete below reuses the event id list
        // instead.
        selectXlaHeadSqlBuilder.appendIn("select fid from " + xlaHeadTable + " where fstatus = '4' and fsrceventid ", evtHeadIds.toArray());
        try (DataSet xlaHeadDs = DB.queryDataSet("selectXlaHeadSqlBuilder", FAHCommonConstant.AI, selectXlaHeadSqlBuilder)) {
            while (xlaHeadDs.hasNext()) {
                hasTmpOrFailedXla = true;
                Row xlaHeadRow = xlaHeadDs.next();
                xlaHeadIds.add(xlaHeadRow.getLong("fid"));
                if (xlaHeadIds.size() < sqlExecuteBatchSize && xlaHeadDs.hasNext()) {
                } else {
                    SqlBuilder deleteXlaLineSqlBuilder = new SqlBuilder();
                    deleteXlaLineSqlBuilder.appendIn("delete from " + xlaLineTable + " where fid", xlaHeadIds.toArray());
                    DB.execute(FAHCommonConstant.AI, deleteXlaLineSqlBuilder);
                    xlaHeadIds.clear();
                }
            }
        }

        if (hasTmpOrFailedXla) {
            SqlBuilder deleteXlaHeadSqlBuilder = new SqlBuilder();
            deleteXlaHeadSqlBuilder.appendIn("delete from " + xlaHeadTable + " where fstatus = '4' and fsrceventid", evtHeadIds.toArray());
            DB.execute(FAHCommonConstant.AI, deleteXlaHeadSqlBuilder);
        }

        SqlBuilder deleteEvtLineSqlBuilder = new SqlBuilder();
        deleteEvtLineSqlBuilder.appendIn("delete from " + evtLineTable + " where fid", evtHeadIds.toArray());
        DB.execute(FAHCommonConstant.AI, deleteEvtLineSqlBuilder);
    }

    /**
     * One update per table sets Deleted on XLA headers that are still Normal and belong to these
     * events; an empty list returns without a statement.
     */
    private static void deleteByEvtHeadIdsV2(List<Long> evtHeadIds, int sqlExecuteBatchSize, boolean isTempTable) {
        if (CollectionUtils.isEmpty(evtHeadIds)) {
            return;
        }

        String xlaHeadTable = isTempTable ? "t_fah_ae_headers_tmp" : "t_fah_ae_headers";
        SqlBuilder deleteXlaHeadSqlBuilder = new SqlBuilder();
        deleteXlaHeadSqlBuilder.append("update " + xlaHeadTable + " set fstatus = ? ",
                new Object[]{FahDataDeleteStatusEnum.Deleted.get()});
        deleteXlaHeadSqlBuilder.append(" where fstatus = ? ",
                new Object[]{FahDataDeleteStatusEnum.Normal.get()});
        deleteXlaHeadSqlBuilder.appendIn(" and fsrceventid", evtHeadIds.toArray());
        DB.execute(FAHCommonConstant.AI, deleteXlaHeadSqlBuilder);
    }

    /**
     * Counts distinct (bill type, bill id) pairs across the fail and skip tables for the request,
     * so a bill in both tables counts once. It also counts the request's event headers with
     * fstatus '4' and the bills that produced no event. The totals are stored with status
     * SUSPENSED when code is "b", otherwise COMPLETED, including a null code.
     */
    public static void updateFahRequestFinal(long requestId, int totalBillCnt, String code) {
        int totalFailedBillCnt = 0;
        SqlBuilder selectFailedBillCnt = new SqlBuilder();
        // UNION de-duplicates: fail pairs (A,1), (A,2) and skip pair (A,2) give a failed count of
        // 2.
        selectFailedBillCnt.append("select count(1) cnt from (", new Object[0]);
        selectFailedBillCnt.append("select a.fbilltype,a.fsrcbillid from t_fah_task_fail_bills a where a.frequestid = ? ",
                new Object[]{requestId});
        selectFailedBillCnt.append(" union ", new Object[0]);
        selectFailedBillCnt.append("select a.fbilltype,a.fsrcbillid from t_fah_task_skip_bills a where a.frequestid = ? ",
                new Object[]{requestId});
        selectFailedBillCnt.append(" ) t ", new Object[0]);

        // If the count query returns no row, the failed count stays 0.
        try (DataSet dataSet = DB.queryDataSet("selectFailedBillCnt", FAHCommonConstant.AI,
                selectFailedBillCnt)) {
            if (dataSet.hasNext()) {
                Row row = dataSet.next();
                totalFailedBillCnt = row.getInteger("cnt");
            }
        }

        SqlBuilder selectTotalEvtCnt = new SqlBuilder();
        selectTotalEvtCnt.append("select count(1) cnt from t_fah_event_header ", new Object[0]);
        selectTotalEvtCnt.append(" where frequestid = ? ", new Object[]{requestId});
        selectTotalEvtCnt.append(" and fstatus = ? ", new Object[]{"4"});
        int totalEvtBillCnt = 0;
        try (DataSet dataSet = DB.queryDataSet("selectTotalEvtCnt", FAHCommonConstant.AI,
                selectTotalEvtCnt)) {
            if (dataSet.hasNext()) {
                Row row = dataSet.next();
                totalEvtBillCnt = row.getInteger("cnt");
            }
        }

        // The no-event count comes from the no-event-bill records of the same request.
        int noGenEvtCnt = FahNoEvtBillsDao.queryNoGenEvtCnt(requestId);

        String taskStatus =
                "b".equals(code)
                        ? TaskStatusEnum.SUSPENSED.getCodeStringValue()
                        : TaskStatusEnum.COMPLETED.getCodeStringValue();
        FahRequestTaskDaoImpl.updateFahRequestFinal(requestId, taskStatus, totalBillCnt, totalFailedBillCnt,
                totalEvtBillCnt, noGenEvtCnt);
    }

    /**
     * 构造无法匹配事件规则描述信息
     */
    public static String buildUnMatchConditionFieldValue(String billType, ValueZone valueZone,
                                                         List<ConditionField> conditionFields, List<Object> conditionValueList) {
        // Builds the "no event rule matched" message from the value-zone entity's display name in
        // the current locale, its key, and the condition field values; the entity is looked up in
        // the bill type's metadata.
        String valueZoneEntity = valueZone.getEntityName();
        MainEntityType mainEntityType = FahQueryEntitySrcType.getMainEntityType(billType);
        EntityType entityType = mainEntityType.getAllEntities().get(valueZoneEntity);
        String valueZoneName = entityType.getDisplayName().getLocaleValue();
        String unMatchMsg = ResManager.loadKDString("未匹配到事件规则", "BuildEvtDataUtil_8", "fi-ai-business", new Object[0]);
        String conditionMsg = buildConditionFieldValue(conditionFields, conditionValueList);
        return ResManager.loadKDString("单据在所属取值区域“%1$s-%2$s”%3$s，%4$s", "BuildEvtDataUtil_1", "fi-ai-business", new Object[]{valueZoneName, valueZoneEntity, unMatchMsg, conditionMsg});
    }

    public static String buildUnMatchConditionSettingValue(String billType, ValueZone valueZone) {
        // Same entity lookup as above for the "no event rule matched" case, without condition
        // values.
        String valueZoneEntity = valueZone.getEntityName();
        MainEntityType mainEntityType = FahQueryEntitySrcType.getMainEntityType(billType);
        EntityType entityType = mainEntityType.getAllEntities().get(valueZoneEntity);
        String valueZoneName = entityType.getDisplayName().getLocaleValue();
        return ResManager.loadKDString("单据在所属取值区域“%1$s-%2$s”未匹配到事件规则。", "BuildEvtDataUtil_19", "fi-ai-business", new Object[]{valueZoneName, valueZoneEntity});
    }

    public static String buildNoNeedGenEvtConditionSettingValue(String billType, ValueZone valueZone) {
        // Same entity lookup, for the message saying the bill matched a setting that needs no
        // event, without condition values.
        String valueZoneEntity = valueZone.getEntityName();
        MainEntityType mainEntityType = FahQueryEntitySrcType.getMainEntityType(billType);
        EntityType entityType = mainEntityType.getAllEntities().get(valueZoneEntity);
        String valueZoneName = entityType.getDisplayName().getLocaleValue();
        return ResManager.loadKDString("单据在所属取值区域“%1$s-%2$s”%3$s匹配到无需产生事件。", "BuildEvtDataUtil_20", "fi-ai-business", new Object[]{valueZoneName, valueZoneEntity});
    }

    /**
     * 构造匹配到无需产生事件描述信息
     */
    public static String buildNoNeedGenEvtConditionFieldValue(String billType, ValueZone valueZone,
                                                         List<ConditionField> conditionFields, List<Object> conditionValueList) {
        // Shares the BuildEvtDataUtil_1 pattern with the unmatched message; only the middle text
        // differs.
        String valueZoneEntity = valueZone.getEntityName();
        MainEntityType mainEntityType = FahQueryEntitySrcType.getMainEntityType(billType);
        EntityType entityType = mainEntityType.getAllEntities().get(valueZoneEntity);
        String valueZoneName = entityType.getDisplayName().getLocaleValue();
        String noNeedGenEvtMsg = ResManager.loadKDString("匹配到无需产生事件", "BuildEvtDataUtil_9", "fi-ai-business", new Object[0]);
        String conditionMsg = buildConditionFieldValue(conditionFields, conditionValueList);
        return ResManager.loadKDString("单据在所属取值区域“%1$s-%2$s”%3$s，%4$s", "BuildEvtDataUtil_1", "fi-ai-business", new Object[]{valueZoneName, valueZoneEntity, noNeedGenEvtMsg, conditionMsg});
    }

    public static String buildConditionFieldValue(List<ConditionField> conditionFields,
                                                  List<Object> conditionValueList) {
        // Pairs condition field i with value i as "name: value", separated by commas without a
        // space; conditionValueList must be at least as long as conditionFields. For example,
        // fields org and type with values 100 and A give "org: 100,type: A" inside the pattern. An
        // empty field list gives the "no condition field enabled" text instead.
        StringBuilder stringBuilder = new StringBuilder();
        if (CollectionUtils.isEmpty(conditionFields)) {
            stringBuilder.append(ResManager.loadKDString("未启用条件字段", "BuildEvtDataUtil_0", "fi-ai-business", new Object[0]));
        } else {
            for (int i = 0; i < conditionFields.size(); i++) {
                ConditionField conditionField = conditionFields.get(i);
                String fieldName = conditionField.getFieldName();
                Object conditionFieldValue = conditionValueList.get(i);
                stringBuilder.append(fieldName).append(": ").append(conditionFieldValue);
                if (i < conditionFields.size() - 1) {
                    stringBuilder.append(",");
                }
            }
        }

        return ResManager.loadKDString(
                "条件字段值为：（%1$s）。", "BuildEvtDataUtil_10", "fi-ai-business", new Object[]{stringBuilder.toString()});
    }

    /**
     * Each call consumes one pre-allocated event id and one event number from the context's pools,
     * and keys the info by the source entry id.
     */
    public static EvtHeadInfo genEvtHeadInfo(Long srcBillEntryId, BuildEvtContext buildEvtContext) {
        Long eventId = buildEvtContext.pollEventId();
        String eventNo = buildEvtContext.pollEventNo();

        EvtHeadInfo evtHeadInfo = new EvtHeadInfo();
        evtHeadInfo.setSourceEntryId(srcBillEntryId);
        evtHeadInfo.setEvtNo(eventNo);
        evtHeadInfo.setEvtHeadId(eventId);

        return evtHeadInfo;
    }

    public static void writeBackBillVchStatus(final long requestId, boolean isException,
                                              final Map<String, Set<Long>> processingBillsMap, final FahEventGenOprEnum eventGenOprEnum, IFahJobContext fahJobContext) {
        // The source reverse operation is taken from the job context; everything else goes to
        // writeBackBillVchStatus2.
        writeBackBillVchStatus2(requestId, isException, processingBillsMap, eventGenOprEnum, fahJobContext.getSrcReOpr());
    }

    public static void writeBackBillVchStatus2(final long requestId, boolean isException,
                                               final Map<String, Set<Long>> processingBillsMap, final FahEventGenOprEnum eventGenOprEnum, final String srcReOpr) {
        // Nothing is written back when the optimize control panel turns write-back off; only the
        // start line is logged.
        boolean writeBack = FahOptimizeControlPanel.getBillVchStatusWriteBack();
        logger.info(
                String.format("buildEventData_updateBillEventStatus start, requestId: %1$d, writeBack: %2$b", requestId,
                        writeBack));
        if (!writeBack) {
            return;
        }

        // Trace id and task logger are captured before submission, and the trace id is set inside
        // the task so its logs carry the caller's trace.
        final String traceId = RequestContext.get().getTraceId();
        final FahBgTaskLogger taskLogger = FahTaskShareCacheFactory.getTaskLogger(requestId);

        // 异步回写单据状态,不等待执行结果
        ThreadPools.executeOnce("writeBackBillEventStatus", () -> {

            // The write-back runs in a one-off pool task and the caller does not wait for it.
            try{
                long start = System.currentTimeMillis();
                RequestContext.get().setTraceId(traceId);
                // Reverse requests follow their own status mapping; every other operation uses
                // writeBackBillVchStatusAsync.
                if (FahEventGenOprEnum.REVERSE_GL_XLA_EVENT == eventGenOprEnum) {

                    writeBackBillVchStatusAsyncWhenReverse(requestId, isException, srcReOpr);
                    long end = System.currentTimeMillis();
                    taskLogger.addDetailEntry("buildEventData_writeBackBillVchStatusAsyncWhenReverse cost:" + (end - start)
                            + " ms.");
                } else {

                    writeBackBillVchStatusAsync(requestId, isException, processingBillsMap, eventGenOprEnum, srcReOpr);
                    long end = System.currentTimeMillis();
                    taskLogger.addDetailEntry("buildEventData_writeBackBillVchStatusAsync cost:" + (end - start)
                            + " ms.");
                }

            } catch (Exception e) {
                // Errors are only logged; for non-reverse operations the stack trace also goes to
                // the task logger, and nothing is rethrown to the pool.
                logger.error("buildEventData_writeBackBillVchStatus err, requestId: {}, ", requestId, e);

                // 冲销生成事件时不写入失败原因
                if (FahEventGenOprEnum.REVERSE_GL_XLA_EVENT != eventGenOprEnum) {
                    String traceMessage = ExceptionUtils.getExceptionStackTraceMessage(e);
                    taskLogger.addDetailEntryErr("buildEventData_writeBackBillVchStatus,err:" + traceMessage);
                }
            }finally{
                // 释放缓存
                FahTaskShareCacheFactory.getInstance().removeCacheService(requestId);
            }
        });
    }

    /**
     * Builds bill type to (bill id to status) maps for a reverse request. On exception, only
     * failed reverse bills are mapped: the value map to EQUAL_CR_OR_DR and the key map to VOUCHER.
     * Otherwise tracked successes get REVERSED, bills posted to GL get CROSS, which is also added
     * to the map for the DAP plugin, and failures are added as above. Later puts replace earlier
     * ones, so a bill that is both posted and failed ends with the failure status.
     */
    private static void writeBackBillVchStatusAsyncWhenReverse(long requestId, boolean isException, String srcReOpr) {
        String paramsInfo = String.format(
                "buildEventData_writeBackBillVchStatusAsyncWhenReverse params, requestId: %d, isException: %b",
                requestId, isException);

        FahBgTaskLogger taskLogger = FahTaskShareCacheFactory.getTaskLogger(requestId);
        taskLogger.addDetailEntry(paramsInfo);

        Map<String, Map<Long, FahBillEvtStatusBaseDataEnum>> writeBackBillStatusMap = new HashMap<>(16);
        Map<String, Map<Long, FahBillEvtStatusBaseDataEnum>> writeBackBillStatusMapForDap = new HashMap<>(16);
        // Stays empty on the exception path, so no voucher numbers are queried and the DAP map
        // stays empty.
        Map<String, Map<Long, Set<Long>>> postGlMap = Collections.emptyMap();
        if (isException) {
            PairTuple<Map<String, Set<Long>>, Map<String, Set<Long>>> failMapTuple = ReverseBillDataTaskDaoImpl.queryFailBillTypeAndBillIdsMap(requestId, true);
            addAllToResultMap(writeBackBillStatusMap, failMapTuple.getValue(), FahBillEvtStatusBaseDataEnum.EQUAL_CR_OR_DR);
            addAllToResultMap(writeBackBillStatusMap, failMapTuple.getKey(), FahBillEvtStatusBaseDataEnum.VOUCHER);
        } else {
            PairTuple<Map<String, Map<Long, Set<Long>>>, Map<String, Set<Long>>> successMapTuple =
                    EventTrackerDao.querySuccessBillTypeAndBillIdsMap(requestId);

            postGlMap = successMapTuple.getKey();
            //获取过账成功的源单ID
            Map<String, Set<Long>> postGlBillIdsMap = postGlMap.entrySet().stream()
                    .collect(Collectors.toMap(Entry::getKey, entry -> entry.getValue().keySet()));
            addAllToResultMap(writeBackBillStatusMap, successMapTuple.getValue(), FahBillEvtStatusBaseDataEnum.REVERSED);
            addAllToResultMap(writeBackBillStatusMap, postGlBillIdsMap, FahBillEvtStatusBaseDataEnum.CROSS);
            addAllToResultMap(writeBackBillStatusMapForDap, postGlBillIdsMap, FahBillEvtStatusBaseDataEnum.CROSS);

            PairTuple<Map<String, Set<Long>>, Map<String, Set<Long>>> failMapTuple =
                    ReverseBillDataTaskDaoImpl.queryFailBillTypeAndBillIdsMap(requestId, false);
            addAllToResultMap(writeBackBillStatusMap, failMapTuple.getValue(), FahBillEvtStatusBaseDataEnum.EQUAL_CR_OR_DR);
            addAllToResultMap(writeBackBillStatusMap, failMapTuple.getKey(), FahBillEvtStatusBaseDataEnum.VOUCHER);
        }

        taskLogger.addDetailEntry("buildEventData_writeBackBillVchStatusAsyncWhenReverse postGlMap: "
                + FahBgTaskLogger.logSizeOrDetail2(postGlMap));
        // Voucher numbers are looked up before the plugin runs because the plugin executor
        // receives them.
        Map<Long, String> vchIdNoMap = queryGLVchNo(postGlMap);
        taskLogger.addDetailEntry("buildEventData_writeBackBillVchStatusAsyncWhenReverse vchIdNoMap: "
                + FahBgTaskLogger.logSizeOrDetail2(vchIdNoMap));
        // The DAP plugin write-back runs before the SQL write-back, and it returns at once when
        // its map is empty.
        executeDapWriteBackPlugin(writeBackBillStatusMapForDap, postGlMap, vchIdNoMap, srcReOpr, taskLogger);

        taskLogger.addDetailEntry("buildEventData_writeBackBillVchStatusAsyncWhenReverse writeBackBillStatusMap: "
                + FahBgTaskLogger.logSizeOrDetail2(writeBackBillStatusMap));
        executeFahWriteBack(writeBackBillStatusMap, taskLogger);
    }

    /**
     * On exception, every processing bill becomes FAIL. Otherwise the operation decides.
     * CREATE_TMP_EVENT and PREVIEW_INTERFACE_VOUCHER map successful temporary events to TEMPORARY
     * and no-event bills to NEW. CREATE_EVENT maps final events to FINAL. Any other operation maps
     * no-event bills to SHELF, tracked successes to EQUAL_CR_OR_DR and posted bills to VOUCHER,
     * which also go to the DAP map. Failed bills are added last and override earlier statuses.
     */
    private static void writeBackBillVchStatusAsync(long requestId, boolean isException,
                                                    Map<String, Set<Long>> processingBillsMap, FahEventGenOprEnum eventGenOprEnum,
                                                    String srcReOpr) {

        FahBgTaskLogger taskLogger = FahTaskShareCacheFactory.getTaskLogger(requestId);
        String paramsInfo = String.format(
                "buildEventData_writeBackBillVchStatusAsync params, requestId: %d, isException: %b, eventGenOprEnum: %s, processingBillsMap: %s",
                requestId, isException, eventGenOprEnum.name(),
                FahBgTaskLogger.logSizeOrDetail2(processingBillsMap));
        taskLogger.addDetailEntry(paramsInfo);

        Map<String, Map<Long, FahBillEvtStatusBaseDataEnum>> writeBackBillStatusMap = new HashMap<>(16);
        Map<String, Map<Long, FahBillEvtStatusBaseDataEnum>> writeBackBillStatusMapForDap = new HashMap<>(16);// 会计平台的状态取值与我们不同;

        Map<String, Map<Long, Set<Long>>> postGlMap = Collections.emptyMap();//记录成功推送的单据号,凭证ID
        // The exception path maps only the bills the caller was processing and queries nothing.
        if (isException) {
            addAllToResultMap(writeBackBillStatusMap, processingBillsMap, FahBillEvtStatusBaseDataEnum.FAIL);
        } else {

            Map<String, Set<Long>> noEvtMap =
                    FahRequestTaskDaoImpl.queryNeedWriteBackNoEvtBillTypeAndBillIdsMap(requestId);

            if (eventGenOprEnum == FahEventGenOprEnum.CREATE_TMP_EVENT
                    || eventGenOprEnum == FahEventGenOprEnum.PREVIEW_INTERFACE_VOUCHER) {
                Map<String, Set<Long>> successTempMap =
                        FahXLADaoImpl.getInstance().querySuccessTmpEvtBillTypeAndBillIdsMap(requestId);
                // 1. 成功
                addAllToResultMap(writeBackBillStatusMap, successTempMap, FahBillEvtStatusBaseDataEnum.TEMPORARY);
                addAllToResultMap(writeBackBillStatusMap, noEvtMap, FahBillEvtStatusBaseDataEnum.NEW);

            } else if (eventGenOprEnum == FahEventGenOprEnum.CREATE_EVENT) {
                // 1. 成功
                Map<String, Set<Long>> successFinalMap =
                        FahXLADaoImpl.getInstance().queryFinalEvtBillTypeAndBillIdsMap(requestId);
                addAllToResultMap(writeBackBillStatusMap, successFinalMap, FahBillEvtStatusBaseDataEnum.FINAL);
            } else {
                // 1. 无需生成事件单据写入预制状态
                addAllToResultMap(writeBackBillStatusMap, noEvtMap, FahBillEvtStatusBaseDataEnum.SHELF);

                // 2. 成功
                PairTuple<Map<String, Map<Long, Set<Long>>>, Map<String, Set<Long>>> successMapTuple =
                        EventTrackerDao.querySuccessBillTypeAndBillIdsMap(requestId);

                // This is the only branch that fills postGlMap, so voucher numbers and the DAP
                // plugin apply only to these operations.
                postGlMap = successMapTuple.getKey();//记录成功推送的单据号,凭证ID
                //获取过账成功的源单ID
                Map<String, Set<Long>> postGlBillIdsMap = postGlMap.entrySet().stream()
                        .collect(Collectors.toMap(Entry::getKey,
                                entry -> entry.getValue().keySet()));
                addAllToResultMap(writeBackBillStatusMap, successMapTuple.getValue(),
                        FahBillEvtStatusBaseDataEnum.EQUAL_CR_OR_DR);
                // VOUCHER is put after EQUAL_CR_OR_DR, so a posted bill ends as VOUCHER even when
                // it is also tracked as a success.
                addAllToResultMap(writeBackBillStatusMap, postGlBillIdsMap, FahBillEvtStatusBaseDataEnum.VOUCHER);
                addAllToResultMap(writeBackBillStatusMapForDap, postGlBillIdsMap,
                        FahBillEvtStatusBaseDataEnum.VOUCHER);
            }

            // 3. 异常
            Map<String, Set<Long>> failMap = FahRequestTaskDaoImpl.queryFailBillTypeAndBillIdsMap(requestId);
            // Added after every success status, so a bill in the request's fail table always ends
            // as FAIL.
            addAllToResultMap(writeBackBillStatusMap, failMap, FahBillEvtStatusBaseDataEnum.FAIL);
        }
        taskLogger.addDetailEntry("buildEventData_writeBackBillVchStatusAsync postGlMap: "
                + FahBgTaskLogger.logSizeOrDetail2(postGlMap));
        Map<Long, String> vchIdNoMap = queryGLVchNo(postGlMap);
        taskLogger.addDetailEntry("buildEventData_writeBackBillVchStatusAsync vchIdNoMap: "
                + FahBgTaskLogger.logSizeOrDetail2(vchIdNoMap));

        executeDapWriteBackPlugin(writeBackBillStatusMapForDap, postGlMap, vchIdNoMap, srcReOpr, taskLogger);

        taskLogger.addDetailEntry("buildEventData_writeBackBillVchStatusAsync writeBackBillStatusMap: "
                + FahBgTaskLogger.logSizeOrDetail2(writeBackBillStatusMap));

        executeFahWriteBack(writeBackBillStatusMap, taskLogger);

    }

    /**
     * Flattens every voucher id in the map and reads their numbers from t_gl_voucher on the FI
     * route. When there are no vouchers, an empty map is returned without a query.
     */
    private static Map<Long, String> queryGLVchNo(Map<String, Map<Long, Set<Long>>> postGlMap) {
        if (postGlMap.isEmpty()) {
            return Collections.emptyMap();
        }
        Set<Long> vchIds = new HashSet<>(8);
        for (Map<Long, Set<Long>> billIdVchIdsMap : postGlMap.values()) {
            for (Set<Long> billIdVchIds : billIdVchIdsMap.values()) {
                vchIds.addAll(billIdVchIds);
            }
        }
        if (vchIds.isEmpty()) {
            return Collections.emptyMap();
        }

        Map<Long, String> vchIdNoMap = new HashMap<>(vchIds.size());

        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fid, fnumber from t_gl_voucher where ", new Object[0]);
        sqlBuilder.appendIn("fid", vchIds.toArray());
        // The query is given an empty name; rows map voucher id to voucher number.
        try (DataSet dataSet = DB.queryDataSet("", FAHCommonConstant.FI, sqlBuilder)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                vchIdNoMap.put(row.getLong("fid"), row.getString("fnumber"));
            }
        }

        return vchIdNoMap;
    }

    public static void updateDeleteReversingBillStatus(Map<String, Map<Long, FahBillEvtStatusBaseDataEnum>> writeBackBillStatusMap,
                                                       FahBgTaskLogger taskLogger){
        // Public entry to the same SQL write-back; the task logger may be null here because
        // executeFahWriteBack checks it.
        executeFahWriteBack(writeBackBillStatusMap, taskLogger);
    }

    private static void executeFahWriteBack(Map<String, Map<Long, FahBillEvtStatusBaseDataEnum>> writeBackBillStatusMap,
                                            FahBgTaskLogger taskLogger) {

        // Per bill type, ids are grouped by target status and one execute call is issued per
        // status. For example, 1 FAIL, 2 FAIL, 3 NEW give FAIL {1,2} and NEW {3}, so two
        // statements.
        if (writeBackBillStatusMap.isEmpty()) {
            return;
        }

        for (Entry<String, Map<Long, FahBillEvtStatusBaseDataEnum>> entry : writeBackBillStatusMap.entrySet()) {
            String billType = entry.getKey();
            //单据对应单据状态集合
            Map<Long, FahBillEvtStatusBaseDataEnum> billEvtStatusMap = entry.getValue();
            //键单据状态value单据id集合
            Map<FahBillEvtStatusBaseDataEnum, Set<Long>> billEvtStatusGroupMap = groupByStatus(billEvtStatusMap);
            //回写单据状态工具类
            FahWriteBackSqlExecutor writeBackSqlExecutor = new FahWriteBackSqlExecutor(billType);

            String msg = String.format(
                    "buildEventData_executeFahWriteBack billType: %s,  writeBackSqlExecutor: %s,  billEvtStatusGroupMap: %s",
                    billType, writeBackSqlExecutor, FahBgTaskLogger.logSizeOrDetail2(billEvtStatusGroupMap));
            // The logger is optional here; the plugin path below requires one.
            if(null != taskLogger){
                taskLogger.addDetailEntry(msg);
            }
            for (Entry<FahBillEvtStatusBaseDataEnum, Set<Long>> groupEntry : billEvtStatusGroupMap.entrySet()) {
                FahBillEvtStatusBaseDataEnum billEvtStatusEnum = groupEntry.getKey();
                Set<Long> billIds = groupEntry.getValue();
                writeBackSqlExecutor.execute("executeFahWriteBack", billEvtStatusEnum, billIds);
            }
        }
    }

    /**
     * Inverts the bill-id-to-status map into status-to-ids sets, so each status is written once
     * per bill type.
     */
    private static Map<FahBillEvtStatusBaseDataEnum, Set<Long>> groupByStatus(
            Map<Long, FahBillEvtStatusBaseDataEnum> billEvtStatusMap) {
        // 根据单据状态分组
        return billEvtStatusMap.entrySet()
                .stream()
                .collect(Collectors.groupingBy(Entry::getValue,
                        Collectors.mapping(Entry::getKey, Collectors.toSet())));
    }

    /**
     * Same grouping as executeFahWriteBack, but through FahWriteBackPluginExecutor, which also
     * receives the source reverse operation, the posted-bill map and the voucher numbers;
     * taskLogger must not be null here.
     */
    private static void executeDapWriteBackPlugin(Map<String, Map<Long, FahBillEvtStatusBaseDataEnum>> writeBackBillStatusMapForDap,
                                                  Map<String, Map<Long, Set<Long>>> postGlMap, Map<Long, String> vchIdNoMap, String srcReOpr,
                                                  FahBgTaskLogger taskLogger) {
        if (writeBackBillStatusMapForDap.isEmpty()) {
            return;
        }

        //遍历会计平台的状态取值集合
        for (Entry<String, Map<Long, FahBillEvtStatusBaseDataEnum>> entry : writeBackBillStatusMapForDap.entrySet()) {
            String billType = entry.getKey();
            //回写会计平台状态工具类
            FahWriteBackPluginExecutor pluginExecutor =
                    new FahWriteBackPluginExecutor(billType, srcReOpr, postGlMap, vchIdNoMap);
            //单据对应单据状态集合
            Map<Long, FahBillEvtStatusBaseDataEnum> billEvtStatusMap = entry.getValue();
            //按状态分组,然后遍历执行
            Map<FahBillEvtStatusBaseDataEnum, Set<Long>> billEvtStatusGroupMap = groupByStatus(billEvtStatusMap);
            String msg = String.format(
                    "buildEventData_executeDapWriteBackPlugin billType: %s, pluginExecutor: %s, billEvtStatusGroupMap: %s",
                    billType, pluginExecutor, FahBgTaskLogger.logSizeOrDetail2(billEvtStatusGroupMap));
            taskLogger.addDetailEntry(msg);
            for (Entry<FahBillEvtStatusBaseDataEnum, Set<Long>> groupEntry : billEvtStatusGroupMap.entrySet()) {
                FahBillEvtStatusBaseDataEnum billEvtStatusEnum = groupEntry.getKey();
                Set<Long> billIds = groupEntry.getValue();
                pluginExecutor.execute(billEvtStatusEnum, billIds);
            }
        }
    }

    /**
     * Puts every bill of every type with the given status and replaces any status already there.
     * This last-write-wins rule is what lets later calls in the write-back methods override
     * earlier ones. A new inner map is sized by the first set seen for that type.
     */
    private static void addAllToResultMap(Map<String, Map<Long, FahBillEvtStatusBaseDataEnum>> relsultMap,
                                          Map<String, Set<Long>> billTypeAndBillIdsMap,
                                          FahBillEvtStatusBaseDataEnum billEvtStatusEnum) {
        for (Entry<String, Set<Long>> billTypeAndBillIdsMapEntry : billTypeAndBillIdsMap.entrySet()) {
            String billType = billTypeAndBillIdsMapEntry.getKey();
            Set<Long> billIds = billTypeAndBillIdsMapEntry.getValue();
            Map<Long, FahBillEvtStatusBaseDataEnum> billEvtStatusMap =
                    relsultMap.computeIfAbsent(billType, k -> new HashMap<>(billIds.size()));
            for (Long billId : billIds) {
                billEvtStatusMap.put(billId, billEvtStatusEnum);
            }
        }
    }

    /**
    * 新生成的单据回写为处理中
    */
    public static Collection<Long> updateBillVchStatusProcessing(String billType, Collection<Long> billIds) {

        // Writes PROCESS for all ids and returns the same collection. An empty result means
        // nothing was written, because the input was empty or write-back is disabled.
        if (StringUtils.isEmpty(billType) || CollectionUtils.isEmpty(billIds)) {
            return Collections.emptySet();
        }
        boolean writeBack = FahOptimizeControlPanel.getBillVchStatusWriteBack();
        if (!writeBack) {
            return Collections.emptySet();
        }

        FahWriteBackSqlExecutor updateSqlExecutor = new FahWriteBackSqlExecutor(billType);
        updateSqlExecutor.execute("updateBillEventStatusProcessing", FahBillEvtStatusBaseDataEnum.PROCESS, billIds);
        return billIds;
    }

    /**
    * 校验生成事件前回写预制的单据
    */
    public static PairTuple<Collection<Long>, Collection<Long>> checkNeedGenEvtBillIds(String billType,
                                                                                    Collection<Long> billIds) {
        // Bill types without an event-status field return every id as needing events. Otherwise
        // bills whose status field equals SHELF's id are split out as (need, noNeed). For example,
        // ids 1, 2, 3 with bill 2 at SHELF give ({1,3},{2}).
        String evtStatusFieldNum = EventGenTaskUtils.getBillEvtStatusFieldNum(billType);
        if (StringUtils.isEmpty(evtStatusFieldNum)) {
            return new PairTuple<>(billIds, Collections.emptyList());
        }
        MainEntityType dataEntityType = FahQueryEntitySrcType.getMainEntityType(billType);
        String pkField = dataEntityType.getPrimaryKey().getName();
        String selectFields = String.join(",", pkField, evtStatusFieldNum);
        Set<Long> needGenEvtBillIds = new HashSet<>(billIds);
        Set<Long> noNeedGenEvtBillIds = new HashSet<>(8);
        IQueryDataSource queryDataSource = QueryDataSourceFactory.getQueryDataSource(billType);
        // The filter compares the status field with SHELF's id converted to Long, so the field
        // must hold that numeric id.
        try (DataSet dataSet = queryDataSource.queryDataFromSelector(
                new QFilter(pkField, "in", billIds).and(evtStatusFieldNum, "=",
                        Long.valueOf(FahBillEvtStatusBaseDataEnum.SHELF.getId())), selectFields, null, -1)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                noNeedGenEvtBillIds.add(row.getLong(pkField));
            }
        }
        needGenEvtBillIds.removeAll(noNeedGenEvtBillIds);
        return new PairTuple<>(needGenEvtBillIds, noNeedGenEvtBillIds);
    }

    /**
    * 新生成的单据预制状态回写为待处理
    */
    public static Collection<Long> updateBillVchStatusNew(String billType, Set<Long> billIds) {

        // Queries the current statuses of the bills, takes the ids at SHELF and writes NEW for
        // them. It returns those ids, or an empty list when none or when write-back is disabled.
        if (StringUtils.isEmpty(billType) || CollectionUtils.isEmpty(billIds)) {
            return Collections.emptyList();
        }

        boolean writeBack = FahOptimizeControlPanel.getBillVchStatusWriteBack();
        if (!writeBack) {
            return Collections.emptyList();
        }

        FahWriteBackSqlExecutor updateSqlExecutor = new FahWriteBackSqlExecutor(billType);
        //通过单据id查询到单据状态的结果
        Map<FahBillEvtStatusBaseDataEnum, Set<Long>> billEvtStatusMap = updateSqlExecutor.query(billType, billIds);
        //取出处于预制状态的单据
        Set<Long> noNeedGenBillIds = billEvtStatusMap.get(FahBillEvtStatusBaseDataEnum.SHELF);
        updateSqlExecutor.execute("updateBillVchStatusNew", FahBillEvtStatusBaseDataEnum.NEW, noNeedGenBillIds);
        // An empty list is returned both when no bill was at SHELF and when the status map had no
        // SHELF entry.
        return CollectionUtils.isEmpty(noNeedGenBillIds) ? Collections.emptyList() : noNeedGenBillIds;
    }

    /**
     * For each rule line with a condition config, makes sure a get-value handle is cached in the
     * context's gvHandleMap under the config's branch id, creating one through the factory when
     * missing. It reports whether any handle needs batch conversion to master ids. Lines without a
     * config, or for which the factory returns null, are skipped. collectBeforeGetValue only reads
     * this map, so this method must run first.
     */
    public static boolean checkGetValueHandle(BuildEvtContext buildEvtContext, List<EventRuleLineCfg> lineCfgList){
        boolean needBatchTransferToMasterId = false;
        for(EventRuleLineCfg lineCfg :lineCfgList){
            DynamicExtractFieldValueSetData conditionCfg = lineCfg.getConditionCfg();
            if(null == conditionCfg){
                continue;
            }
            IGetValueHandle getValueHandle = buildEvtContext.getGvHandleMap().get(conditionCfg.getBranchId());
            if(null == getValueHandle){
                getValueHandle = GetValueHandleFactory.getGetValueHandle(conditionCfg);
            }

            if(null == getValueHandle){
                continue;
            }
            // An existing handle is put back under the same key, so repeated calls keep one handle
            // per branch id.
            buildEvtContext.getGvHandleMap().put(conditionCfg.getBranchId(),getValueHandle);

            boolean flag = getValueHandle.getGetValueHandleParam().isNeedBatchTransMasterId();
            if(flag){
                needBatchTransferToMasterId = true;
            }
        }

        return needBatchTransferToMasterId;
    }

    /**
     * Scans the group's field handles and returns true at the first get-value handle that needs
     * batch conversion to master ids. Null maps, null set-value handles and null get-value handles
     * are skipped. A null group or null field-handle map gives false.
     */
    public static boolean checkGetValueHandle_bizDimData(EventRuleLineCfgGroup eventRuleLineCfgGroup){
        if(null == eventRuleLineCfgGroup){
            return false;
        }
        if(null == eventRuleLineCfgGroup.getFieldHandle()){
            return false;
        }
        for(Map<Long,AutoSetValueHandle> setValueHandleMap : eventRuleLineCfgGroup.getFieldHandle().values()){
            if(null == setValueHandleMap){
                continue;
            }
            for(AutoSetValueHandle setValueHandle :setValueHandleMap.values()){
                if(null == setValueHandle){
                    continue;
                }

                IGetValueHandle getValueHandle = setValueHandle.getGetValueHandle();
                if(null == getValueHandle){
                    continue;
                }

                boolean flag = getValueHandle.getGetValueHandleParam().isNeedBatchTransMasterId();
                if(flag){
                    return true;
                }
            }
        }

        return false;
    }

    // 对每行数据的生成条件取值处理器执行取值前的预处理
    public static void collectBeforeGetValue(Collection<Object[]> srcDataList, BuildEvtContext buildEvtContext,
                                             List<EventRuleLineCfg> lineCfgList, String pkNum,
                                             BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos){

        // Runs beforeGetValue of each enabled rule line's condition handle once per change of
        // amount entry, so handles can prepare in batch before values are read. Rows whose own
        // entity id is null or zero are skipped. Within each line, rows whose amount primary key
        // is null or zero are skipped too.
        if(CollectionUtils.isEmpty(srcDataList)){
            return ;
        }

        // Only the last entry id per rule line is kept, so only consecutive repeats are
        // suppressed: amount entry ids 10, 10, 11, 10 call the handle for 10, 11 and 10.
        Map<Long, Long> currRowEntryIdMap = new HashMap<>(lineCfgList.size());

        for(Object[] srcData : srcDataList){

            Long srcBillEntryId = (Long) srcData[fieldAliasInfos.get(pkNum).getReadPos()];
            if(null == srcBillEntryId || 0 == srcBillEntryId){
                continue;
            }

            for(EventRuleLineCfg lineCfg :lineCfgList){
                if(null == lineCfg.getEnable() || !lineCfg.getEnable()){
                    continue;
                }

                Long currRowSrcBillEntryId = (Long) srcData[fieldAliasInfos.get(lineCfg.fetchAmountPKNum()).getReadPos()];
                if(null == currRowSrcBillEntryId || 0 == currRowSrcBillEntryId){
                    continue;
                }

                Long lastEntryId = currRowEntryIdMap.get(lineCfg.getId());
                if(Objects.equals(lastEntryId,currRowSrcBillEntryId)){
                    continue;
                }
                currRowEntryIdMap.put(lineCfg.getId(),currRowSrcBillEntryId);

                DynamicExtractFieldValueSetData conditionCfg = lineCfg.getConditionCfg();
                if(null == conditionCfg){
                    continue;
                }
                // Handles are only read from the map filled by checkGetValueHandle; a line without
                // a cached handle is skipped.
                IGetValueHandle gvHandle = buildEvtContext.getGvHandleMap().get(conditionCfg.getBranchId());

                if(null == gvHandle){
                    continue;
                }
                SupplementaryField supplementaryField = new SupplementaryField();
                // The header must already exist for the row's entity id. The book date passed to
                // the handle is the booked date when set, otherwise the biz date.
                EvtHeadInfo evtHeadInfo = buildEvtContext.getEvtHeadInfoMap().get(srcBillEntryId);
                supplementaryField.setOrgId(evtHeadInfo.getOrgId());
                Date date = Optional.ofNullable(evtHeadInfo.getBookedDate()).orElseGet(evtHeadInfo::getBizDate);
                supplementaryField.setBookDate(date);
                supplementaryField.setEvtLineTypeId(lineCfg.getEventLineTypeId());

                gvHandle.beforeGetValue(srcData, fieldAliasInfos, supplementaryField, buildEvtContext.getGetValueContext());
            }
        }
    }

    /**
     * 更新单据记账日期
     */
    public static void updateBillBookedDate(BillBookedDateUpdateInfo billBookedDateUpdateInfo, Collection<Long> validateBillIds) {
        // Computes a new booked date per bill and writes them all through the cached executor. An
        // empty id collection returns before anything is built.
        if (CollectionUtils.isEmpty(validateBillIds)) {
            return;
        }
        BillBookedDateUpdateDTO updateDTO = buildBillBookedDateUpdateDTOFromCache(billBookedDateUpdateInfo);
        String billType = billBookedDateUpdateInfo.getBillType();

        String pkFieldNum = updateDTO.getPkFieldNum();
        QFilter qFilter = new QFilter(pkFieldNum, "in", validateBillIds);
        String selector = updateDTO.getSelector();
        BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfoMap = updateDTO.getFieldAliasInfoMap();
        FormulaGetValueHandle formulaGetValueHandle = updateDTO.getFormulaGetValueHandle();
        List<Object[]> paramList = new ArrayList<>(validateBillIds.size());
        // The formula "Dapfield_newdate" gives every bill the same current timestamp without
        // reading the bills.
        if ("Dapfield_newdate".equals(formulaGetValueHandle.getFormula())) {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            for(Long srcBillId : validateBillIds){
                paramList.add(new Object[]{now, srcBillId});
            }
        } else {
            // Other formulas query the bills with the cached selector, lay each row into an array
            // by the cached alias map and evaluate the formula on it; bills that the query does
            // not return get no update row.
            try (DataSet dataSet = QueryDataSourceFactory.getQueryDataSource(billType)
                    .queryDataFromSelector(qFilter, selector, null, -1)) {
                while (dataSet.hasNext()) {
                    Row row = dataSet.next();
                    Object[] srcData = WriteMemorySpaceHelper.writeDataToSpace(row, fieldAliasInfoMap);
                    Object value = formulaGetValueHandle.getValue(srcData, fieldAliasInfoMap, null, -1, null, null);
                    // A plain Date result is turned into a Timestamp; the Timestamp check is
                    // needed because Timestamp is itself a Date subclass.
                    if (value instanceof Date && !(value instanceof Timestamp)) {
                        value = new Timestamp(((Date) value).getTime());
                    }
                    // Each parameter row is (new date, bill id) in that order, the order the
                    // executor receives them.
                    Long srcBillId = row.getLong(pkFieldNum);
                    paramList.add(new Object[]{value, srcBillId});
                }
            }
        }
        FahBillBookedDateSqlExecutor billBookedDateSqlExecutor = updateDTO.getBillBookedDateSqlExecutor();
        billBookedDateSqlExecutor.execute("updateBillBookedDate", paramList);
    }

    /**
     * Cached per thread by bill type, booked-date field and formula, so a thread builds the DTO
     * once per combination. A booked-date field that is missing from the entity raises
     * KDBizException with the entity's display name, key and the field number.
     */
    protected static BillBookedDateUpdateDTO buildBillBookedDateUpdateDTOFromCache(BillBookedDateUpdateInfo billBookedDateUpdateInfo) {
        String billType = billBookedDateUpdateInfo.getBillType();
        String bookedDateFieldNum = billBookedDateUpdateInfo.getBookedDateFieldNum();
        String formula = billBookedDateUpdateInfo.getFormula();
        // 缓存键区分单据类型、记账日期字段和公式
        return (BillBookedDateUpdateDTO) ThreadCache.get(
                "buildBillBookedDateUpdateDTOFromCache_" + billType + "_" + bookedDateFieldNum + "_" + formula, () -> {
                    MainEntityType entityType = FahQueryEntitySrcType.getMainEntityType(billType);
                    DynamicProperty bookedDateFieldProperty = (DynamicProperty) entityType.getProperty(bookedDateFieldNum);
                    if (null == bookedDateFieldProperty) {
                        String msg = String.format("[%1$s-%2$s] not found bookedDate field: %3$s",
                                entityType.getDisplayName().getLocaleValue(), entityType.getName(), bookedDateFieldNum);
                        throw new KDBizException(msg);
                    }
                    final FormulaGetValueHandle formulaGetValueHandle = GetValueHandleFactory.getFormulaGetValueHandle(
                            billType,
                            formula);
                    // The selector is the formula's compiled field list plus the primary key;
                    // aliases equal the field numbers.
                    Set<String> fields = formulaGetValueHandle.dataCompiler();
                    Set<String> selectFields = new HashSet<>(fields);
                    String pkFieldNum = entityType.getPrimaryKey().getName();
                    selectFields.add(pkFieldNum);

                    String selector = String.join(",", selectFields);
                    BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfoMap =
                            new BaseMutableArrayMapStorage<>();
                    // Positions follow the iteration order of selectFields, the same set joined
                    // into the selector above, so read positions line up with the selector.
                    int index = 0;
                    for (String f : selectFields) {
                        FieldAliasInfo info = new FieldAliasInfo(f, f, f);
                        info.setReadPos(index);
                        info.setWritePos(index++);
                        fieldAliasInfoMap.add(info);
                    }

                    FahBillBookedDateSqlExecutor billBookedDateSqlExecutor = new FahBillBookedDateSqlExecutor(entityType,
                            bookedDateFieldProperty);
                    BillBookedDateUpdateDTO updateDTO = new BillBookedDateUpdateDTO();
                    updateDTO.setPkFieldNum(pkFieldNum);
                    updateDTO.setSelector(selector);
                    updateDTO.setFormulaGetValueHandle(formulaGetValueHandle);
                    updateDTO.setBillBookedDateSqlExecutor(billBookedDateSqlExecutor);
                    updateDTO.setFieldAliasInfoMap(fieldAliasInfoMap);
                    return updateDTO;
        });
    }

    // 校验金额是否符合币种精度
    public static boolean checkAmountWithCurrency(Object amount, Object currencyId) {
        //保证数据库和内存精度一致，除去金额无值的情况
        if(amount == null){
            // Returns true, meaning the value passes, for anything it cannot check: a null amount,
            // text that is not a number, a missing or zero currency, or an unknown currency.
            // Otherwise the scale is compared with the currency's amount precision by
            // checkNumberScale. A non-Long currency id fails the cast with ClassCastException.
            return true;
        }
        BigDecimal amountBigDecimal;
        if(amount instanceof BigDecimal){
            amountBigDecimal = (BigDecimal) amount;
        }else{
            try{
                //取的值是个非金额
                amountBigDecimal = new BigDecimal(amount.toString());
            }catch (NumberFormatException e){
                return true;
            }
        }

        if(null == currencyId || (Long)currencyId == 0L){
            return true;
        }

        Currency currency = FahCheckXLADataDao.getCurrencyFromThreadCache((Long)currencyId);
        if(null == currency){
            return true;
        }
        return ICommonDataValueUtil.checkNumberScale(amountBigDecimal,currency.getAmtprecision());
    }

    /**
     * A null position array gives false; otherwise true when any position equals PRESET_AMT_1's
     * index.
     */
    private static boolean enableProfitAmt(int[] mulAmt){
        return mulAmt != null && Arrays.stream(mulAmt).anyMatch(s->s == FahMultiAmountEnum.PRESET_AMT_1.getIdx());
    }

    /**
     * With skipping enabled, every slot must convert to null or compare equal to zero. Because
     * compareTo is used, 0.00 counts as zero: [0.00, null, null, null, null] gives true, while [0,
     * 3] gives false.
     */
    private static boolean checkNeedSkipZeroAmt(Object[] amounts, boolean needSkip){
        return needSkip && Arrays.stream(amounts).allMatch(amt -> {
            BigDecimal convert = (BigDecimal)ObjectConverterFactory.convert(amt, BigDecimal.class);
            return convert == null || BigDecimal.ZERO.compareTo(convert) == 0;
        });
    }

    public static Collection<Long> queryByBatchId(Long batchId) {
        return FahRequestTaskDaoImpl.queryByBatchId(batchId);
    }

    /**
     * Hands every line-insert task that saveEventDataLineAsync registered, grouped by calling
     * thread, to FahFutureUtils.checkFutureFinish under the label "eventLineDB" with the request's
     * task logger.
     */
    public static void checkEventLineDBFutureFinish(BuildEvtContext buildEvtContext) {

        Map<String, List<FahBaseTaskExecutionBlockImpl<?, ?, String>>> futureListThreadMap = buildEvtContext.getFutureListThreadMap_DB();
        Long requestId = buildEvtContext.getRequestId();
        FahBgTaskLogger fahBgTaskLogger = buildEvtContext.getFahJobContext().getFahBgTaskLogger();

        FahFutureUtils.checkFutureFinish("eventLineDB", futureListThreadMap, requestId, fahBgTaskLogger);
    }

    /**
     * Records bills whose source entry has no rows as failed with category EVT_HAS_FAILED. The
     * message names the entry's display name, taken from the bill type's metadata.
     */
    public static void saveFailBills_entryEmpty(long requestId, FahDisResEvtTaskParam disResEvtTaskParam, Set<Long> entryEmptyBillIds) {
        if(CollectionUtils.isEmpty(entryEmptyBillIds)) {
            return;
        }

        String msgPattern = ResManager.loadKDString("“%1$s”不存在数据，请检查单据。", "BuildEvtDataUtil_13", "fi-ai-business", new Object[0]);
        String billType = disResEvtTaskParam.getBillType();
        String sourceEntry = disResEvtTaskParam.getSourceEntry();
        Long dispatchId = disResEvtTaskParam.getDispatchId();
        Integer dispatchVersion = disResEvtTaskParam.getDispatchVersion();
        MainEntityType dataEntityType = FahQueryEntitySrcType.getMainEntityType(billType);
        EntityType entityType = dataEntityType.getAllEntities().get(sourceEntry);
        String entryName = entityType.getDisplayName().toString();
        String errMsg = String.format(msgPattern, entryName);
        BuildEvtDataUtil.saveFailBills(requestId, billType, dispatchId, dispatchVersion,
                entryEmptyBillIds, errMsg, BillDataProcessErrorCategoryEnum.EVT_HAS_FAILED);
    }

    /**
     * Reads the bills' XLA headers with fstatus '4' and reverse status '1' or '2', newest fid
     * first. For each bill, the first status "2" row gives a booked date and its period, and the
     * first status "1" row gives a period. The date is dropped when both periods are equal. For
     * example, bill 7 with date D in period P5 and a "1" row in P5 gets no entry; with that row in
     * P4, it maps to D.
     */
    public static Map<Long, Date> getLastReverseDateMap(String billType, Collection<Long> billIds) {
        if(CollectionUtils.isEmpty(billIds)){
            return Collections.emptyMap();
        }

        Map<Long, Date> lastReverseDateMap = new HashMap<>(billIds.size());
        Map<Long, Long> lastPeriodMap = new HashMap<>(billIds.size());
        Map<Long, Long> lastReversePeriodMap = new HashMap<>(billIds.size());

        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fperiodid,fsrc_billid,fbookeddate,freversestatus from t_fah_ae_headers where "
                + "fsrc_billtype = ?", new Object[] { billType });

        sqlBuilder.appendIn("and fsrc_billid", billIds.toArray());
        sqlBuilder.append("and fstatus = ?", new Object[] { "4" });
        sqlBuilder.appendIn("and freversestatus", new Object[] { "1", "2" });
        sqlBuilder.append("order by fid desc", new Object[0]);

        try (DataSet dataSet = DB.queryDataSet("getLastReverseDateMap", FAHCommonConstant.AI, sqlBuilder)) {
            for (Row row : dataSet) {
                // The containsKey checks keep only the newest row per bill and status, which
                // depends on the fid descending order.
                if(!lastReverseDateMap.containsKey(row.getLong("fsrc_billid"))  && "2".equals(row.getString("freversestatus"))){
                    lastReverseDateMap.put(row.getLong("fsrc_billid"),row.getDate("fbookeddate"));
                    lastPeriodMap.put(row.getLong("fsrc_billid"),row.getLong("fperiodid"));
                }
                if(!lastReversePeriodMap.containsKey(row.getLong("fsrc_billid")) && "1".equals(row.getString("freversestatus"))){
                    lastReversePeriodMap.put(row.getLong("fsrc_billid"),row.getLong("fperiodid"));
                }
            }
        }
        // Bills without a status "1" row keep their date, because the period lookup returns null
        // and the comparison fails.
        if(!lastReverseDateMap.isEmpty()){
            for(Entry<Long, Long> entry : lastPeriodMap.entrySet()){
                if(entry.getValue().equals(lastReversePeriodMap.get(entry.getKey()))){
                    lastReverseDateMap.remove(entry.getKey());
                }
            }
        }
        return lastReverseDateMap;
    }

    /**
     * Saves and clears the list only once it holds at least sqlExecuteBatchSize entries; with a
     * size of 500, 499 entries are kept and 500 are saved. Smaller remainders are left for the
     * caller to save.
     */
    public static void checkBatchAndSaveNoEvtBillInfo(List<FahTaskNoEvtBillInfo> noEvtBillInfoList, int sqlExecuteBatchSize) {
        if (CollectionUtils.isEmpty(noEvtBillInfoList)) {
            return;
        }
        if (noEvtBillInfoList.size() >= sqlExecuteBatchSize) {
            FahNoEvtBillsDao.saveNoEvtBillInfoList(noEvtBillInfoList);
            noEvtBillInfoList.clear();
        }
    }


    /**
     * Shorthand for the asynchronous merge.
     */
    public static BillDataProcessErrorCategoryEnum createMergeRequest2(Collection<Long> mergeResultIds){
        return createMergeRequest3(mergeResultIds, true);
    }

    public static BillDataProcessErrorCategoryEnum createMergeRequest3(Collection<Long> mergeResultIds, boolean isAsync) {

        // The new request is created and committed in its own transaction before the merge, so it
        // exists even if the merge later fails.
        long requestId = DB.genLongId("t_fah_request_task");
        createNewRequestWithTransaction(requestId, null, null, FahEventGenOprEnum.DELIVER_GL, "","", 0,null, null);

        // Asynchronously, the merge runs in a one-off pool task. Trace id and user id are set
        // there only when missing. On failure, the request records the stack trace and the
        // request-task locks for the ids are released. Either way, the method returns null at
        // once.
        if(isAsync){

            long currUserId = RequestContext.get().getCurrUserId();
            String traceId = RequestContext.get().getTraceId();
            Collection<Long> finalMergeResultIds = mergeResultIds;
            ThreadPools.executeOnce("FahRequestTaskList#submitNewTask", () -> {
                try {
                    if(RequestContext.get().getTraceId() == null){
                        RequestContext.get().setTraceId(traceId);
                    }
                    if(RequestContext.get().getCurrUserId() < 0){
                        RequestContext.get().setUserId(String.valueOf(currUserId));
                    }

                    createMergeRequest4(requestId, mergeResultIds);
                }catch (Exception e){
                    String traceMessage = FahSubTasksException.getExceptionStackTraceMessage(e);
                    EventGenTaskUtils.updateFahRequestTask(requestId, traceMessage);
                    // 释放锁
                    releaseLock(Collections.singletonMap("fah_request_task", new HashSet<>(finalMergeResultIds)));
                    logger.error(e);
                }
            });

        }else{
            // Synchronously, exceptions from the merge propagate to the caller.
            createMergeRequest4(requestId, mergeResultIds);
        }

        return null;
    }

    /**
     * Marks the request running and locks the source request task ids under the lock group
     * "fah_request_task", continuing only with the locked ids. It loads final XLA ids per source
     * request in batches, writes one task batch per source request and bill type, records merge
     * relations and the new request's orgs, bill types and count, then runs merge and push. The
     * locks are released in executeMergeAndPushService2's finally block.
     */
    public static BillDataProcessErrorCategoryEnum createMergeRequest4(long requestId, Collection<Long> mergeResultIds) {
        updateFahRequestTaskStatusToRunning(requestId);
        PairTuple<Set<Long>, Set<Long>> lockAndUnlockTaskIds = lockBillIds("fah_request_task", mergeResultIds);
        // The caller's collection keeps only the locked ids, so a failed asynchronous merge releases
        // exactly these; ids that could not be locked are not processed further.
        mergeResultIds.retainAll(lockAndUnlockTaskIds.getKey());

        Map<Long, Map<String, PairTuple<Set<Long>, Set<Long>>>> requestId2BillTypeAndXlaIdsAll = new HashMap<>(
                mergeResultIds.size());

        // 分批查询获取requestId2BillTypeAndXlaIds
        int dataBatchSize = FahOptimizeControlPanel.getDataBatchSize("mergeRequestIds");
        // Batch size comes from the control panel's setting for "mergeRequestIds"; each chunk is
        // queried separately and the results are merged into one map.
        List<List<Long>> mergeRequestIdsBatchList = DapBuildVoucherCommonUtil.splitbatch(new ArrayList<>(mergeResultIds), dataBatchSize);

        for(List<Long> mergeRequestIdsBatch : mergeRequestIdsBatchList){

            Map<Long, Map<String, PairTuple<Set<Long>, Set<Long>>>> requestId2BillTypeAndXlaIds =
                    FahXLADaoImpl.getInstance().queryFinalXlaIdV1(mergeRequestIdsBatch);
            requestId2BillTypeAndXlaIdsAll.putAll(requestId2BillTypeAndXlaIds);
        }

        Map<String, Set<Long>> bill2BillIdAll = new HashMap<>(mergeResultIds.size());
        Map<Long, Set<Long>> requestId2XlaIdAll = new HashMap<>(mergeResultIds.size());

        Set<String> billTypes = new HashSet<>(mergeResultIds.size());
        int billCnt = 0;

        int i = 0;

        for(Entry<Long, Map<String, PairTuple<Set<Long>, Set<Long>>>> entry : requestId2BillTypeAndXlaIdsAll.entrySet()){
            Long reqId = entry.getKey();
            Map<String, PairTuple<Set<Long>, Set<Long>>> billTypeAndXlaIds = entry.getValue();
            for (Entry<String, PairTuple<Set<Long>, Set<Long>>> entry2 : billTypeAndXlaIds.entrySet()) {
                String billType = entry2.getKey();
                PairTuple<Set<Long>, Set<Long>> billIdsAndXlaIds = entry2.getValue();
                Set<Long> billIds = billIdsAndXlaIds.getKey();
                Set<Long> xlaIds = billIdsAndXlaIds.getValue();
                // Each source request and bill type pair gets its own batch id and the next
                // sequence. Requests R1 with types A and B and R2 with A give three batches
                // numbered 0, 1 and 2 in map order; the batch entries hold XLA ids.
                long batchId = DB.genLongId("t_fah_task_batch");
                saveFahTaskBatchWithTransaction(batchId, requestId, i++, billType, xlaIds);

                billTypes.add(billType);
                // The count adds the bill set size of each pair, so a bill that appears under two
                // source requests counts twice.
                billCnt += billIds.size();

                bill2BillIdAll.computeIfAbsent(billType, v -> new HashSet<>(16)).addAll(billIds);
                requestId2XlaIdAll.computeIfAbsent(reqId, v -> new HashSet<>(16)).addAll(xlaIds);
            }
        }

        Set<Long> srcRequestIds = requestId2XlaIdAll.keySet();

        // 保存任务合并关系
        saveMergeRelationWithTransaction(requestId, srcRequestIds);
        // Orgs come from the source requests and are stored on the new merge request together with
        // bill types and count.
        List<Long> orgIds = FahRequestTaskDaoImpl.queryOrgByRequestIds(srcRequestIds);

        updateFahRequestTask2WithTransaction(requestId, orgIds, billTypes, billCnt);

        // 下推-合并节点统一做
        FahJobContext fahJobContext = new FahJobContext();
        fahJobContext.setRequestId(requestId);
        // The job context for the merge request carries a task logger of the
        // InterfaceVoucher_PushTo_GL_Task background type.
        fahJobContext.setFahBgTaskLogger(new FahBgTaskLogger(requestId, BackgroundTaskTypeEnum.InterfaceVoucher_PushTo_GL_Task));

        int finalBillCnt = billCnt;
        executeMergeAndPushService2(
                requestId,
                srcRequestIds,
                false,
                fahJobContext,
                finalBillCnt, bill2BillIdAll, requestId2XlaIdAll);

        return null;
    }

    /**
     * Runs the update in a new transaction that is rolled back and rethrown on any error, so it
     * commits independently of the caller. The three helpers below follow the same pattern.
     */
    protected static void updateFahRequestTask2WithTransaction(long requestId, List<Long> orgIds, Set<String> billTypes,
            int billCnt) {
        try (TXHandle txHandle = TX.requiresNew()) {
            try{
                FahRequestTaskDaoImpl.updateFahRequestTask2(requestId, orgIds, billTypes, billCnt);
            }catch (Exception e){
                txHandle.markRollback();
                throw e;
            }

        }
    }

    private static void saveMergeRelationWithTransaction(long requestId, Set<Long> srcRequestIds) {
        try (TXHandle txHandle = TX.requiresNew()) {
            try{
                FahRequestTaskDaoImpl.saveMergeRelation(requestId, srcRequestIds);
            }catch (Exception e){
                txHandle.markRollback();
                throw e;
            }

        }
    }

    protected static void createNewRequestWithTransaction(long requestId, Set<String> billTypes, List<Long> orgIds,
            FahEventGenOprEnum oprEnum, String srcOpr, String srcReOpr,
            int billCnt, Date startDate, Date endDate) {

        try (TXHandle txHandle = TX.requiresNew()) {
            try{
                FahRequestTaskDaoImpl.createNewRequest(requestId, billTypes, orgIds, oprEnum.getCode(), srcOpr, srcReOpr,
                        billCnt, startDate, endDate);
            }catch (Exception e){
                txHandle.markRollback();
                throw e;
            }

        }
    }

    protected static void saveFahTaskBatchWithTransaction(long batchId, long requestId, int taskBatchSeq,
            String billType, Set<Long> xlaIds) {

        try (TXHandle txHandle = TX.requiresNew()) {
            try{
                saveFahTaskBatch(batchId, requestId, taskBatchSeq, billType, xlaIds);
            }catch (Exception e){
                txHandle.markRollback();
                throw e;
            }

        }
    }

    /**
     * A control-panel switch picks the process. The new process runs a merge-to-voucher subtask
     * and then a push subtask synchronously, both with the default reverse status. The old process
     * runs MulBatchVoucherGroupMergePushService over all XLA ids. Afterwards it marks write-back
     * in use, updates voucher status for XLA headers of source system types '8' and '9', schedules
     * the bill status write-back and stores the final counts with a null code, which gives
     * COMPLETED.
     */
    private static void executeMergeAndPushService2(long requestId,
                                                   Collection<Long> mergeResultIds,
                                                   boolean isPreview,
                                                   IFahJobContext fahJobContext,
                                                   int billCnt, Map<String, Set<Long>> bill2BillIds, Map<Long, Set<Long>> requestId2XlaIdAll){
        try {
            // 新旧处理流程切换
            boolean newProcess = FahOptimizeControlPanel.getNewMergeAndPushServiceType();
            if(newProcess){
                // The subtask receives the merged request id, the source request ids and the
                // source request to XLA id map.
                MulBatchXLAMergeToVoucherSubTaskInputParam inputParam = new MulBatchXLAMergeToVoucherSubTaskInputParam();
                inputParam.setRequestId(requestId);
                inputParam.setNeedMergeRequestTaskIds(new ArrayList<>(mergeResultIds));
                inputParam.setTaskId2XlaIds(requestId2XlaIdAll);
                inputParam.setPreviewMode(isPreview);
                inputParam.setReverseStatus(EventReverseStatusEnum.DEFAULT);
                PushToGLSubTaskInputParam inputParam_push = new PushToGLSubTaskInputParam(inputParam);
                inputParam_push.setReverseStatus(EventReverseStatusEnum.DEFAULT);

                MulBatchXLAMergeToVoucherSubTask subTask = (MulBatchXLAMergeToVoucherSubTask) FahDataProcessTaskFactory.getInstance().buildTaskInstance(inputParam);
                subTask.doTaskJob();

                PushVoucherSubTask subTask_push = (PushVoucherSubTask) FahDataProcessTaskFactory.getInstance().buildTaskInstance(
                        inputParam_push);
                subTask_push.doTaskJob();


            }else{
                // The old service receives the XLA ids of all source requests flattened into one
                // list.
                new MulBatchVoucherGroupMergePushService(Long.valueOf(requestId), requestId2XlaIdAll.values().stream().flatMap(Collection::stream).collect(
                        Collectors.toList()), EventReverseStatusEnum.DEFAULT, isPreview, fahJobContext).doExecute();
            }



            fahJobContext.setWriteBackTaskUsing(true);
            updateNoNeedPushVchXlaStatus(requestId);
            // 回写单据状态
            writeBackBillVchStatus(requestId, false, bill2BillIds, FahEventGenOprEnum.DELIVER_GL, fahJobContext);
            updateFahRequestFinal(requestId, billCnt, null);


        } catch (Exception e) {
            // 回写单据预制状态为失败

            writeBackBillVchStatus(requestId, true, bill2BillIds, FahEventGenOprEnum.DELIVER_GL, fahJobContext);

            // On failure, the failure write-back is scheduled first, then the stack trace is
            // stored on the request and the exception is rethrown wrapped in a RuntimeException.
            String traceMessage = FahSubTasksException.getExceptionStackTraceMessage(e);
            EventGenTaskUtils.updateFahRequestTask(requestId, traceMessage);
            throw new RuntimeException(e);
        }finally {
            // Locks are released whether the merge succeeded or not.
            releaseLock(Collections.singletonMap("fah_request_task", new HashSet<>(mergeResultIds)));
        }
    }

    /**
     * In a new transaction, reads the XLA header ids of tracker rows for the request whose source
     * system type is '8' or '9', and sets their voucher status to '2' in chunks of 1000 ids. For
     * example, 2500 ids take three updates of 1000, 1000 and 500.
     */
    private static void updateNoNeedPushVchXlaStatus(long requestId){

        try (TXHandle txHandle = TX.requiresNew()) {
            SqlBuilder sql = new SqlBuilder();
            sql.append("select fxla_header_id from t_fah_evt_tracker where frequestid = ?", new Object[]{requestId});
            sql.appendIn(" and fsrc_systype ", Arrays.asList(new Object[]{"8", "9"}));

            List<Long> xlaIds = new ArrayList<>(16);

            try(DataSet rows = DB.queryDataSet("updateNoNeedPushVchXlaStatus", FAHCommonConstant.AI, sql)){
                for (Row row : rows) {
                    xlaIds.add(row.getLong("fxla_header_id"));
                }
            }

            // The chunk size is fixed here instead of being read from the control panel.
            int batchSize = 1000;
            for (int i = 0; i < xlaIds.size(); i += batchSize) {
                List<Long> subList = xlaIds.subList(i, Math.min(i + batchSize, xlaIds.size()));

                SqlBuilder updateSql = new SqlBuilder();
                updateSql.appendIn("update t_fah_ae_headers set fvoucherstatus='2' where fid", subList.toArray());

                DB.execute(FAHCommonConstant.AI, updateSql);
            }

        }
    }

}
