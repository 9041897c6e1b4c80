/*
 * Turns one source-bill row into accounting (XLA) head and line rows, writing them into the head
 * and line SQL parameter buffers held by the task context, with one head per event, accounting
 * purpose and account book. State is shared through the XLA context: a cache of account books by
 * handler key, a map from "event/purpose/book" keys to head ids, and sets of error head ids and
 * error event ids. generateXLAHead must run before generateXLALine for the same row, because a
 * line is written only when a non-error head id is already registered under its key. The
 * collectBeforeGetValue methods fill the same book cache and let field handles gather inputs
 * before the real pass. Later steps give numbers to successful heads and to vouchers, re-sequence
 * voucher entries, update event status and fill in missing master data ids.
 */
package kd.fi.v2.fah.event.mservice.util;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.ThreeTuple;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.fi.ai.Currency;
import kd.fi.v2.fah.constant.enums.event.FahEventHeadStatusEnum;
import kd.fi.v2.fah.constant.enums.event.FahEventStageEnum;
import kd.fi.v2.fah.constant.enums.event.FahXlaExtEventLineField;
import kd.fi.v2.fah.constant.enums.xla.AutoSetFlagEnum;
import kd.fi.v2.fah.constant.enums.xla.FahXLAHeadField;
import kd.fi.v2.fah.constant.enums.xla.FahXLALineField;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.dao.FahCheckXLADataDao;
import kd.fi.v2.fah.dao.FahGenerateXLADataDao;
import kd.fi.v2.fah.dao.sys.SysBasePropDataDaoImpl;
import kd.fi.v2.fah.datasource.FahQueryEntitySrcType;
import kd.fi.v2.fah.event.mservice.context.GroupMergeDataContext;
import kd.fi.v2.fah.event.mservice.context.SingleXLATaskContext;
import kd.fi.v2.fah.event.mservice.context.XLADataContext;
import kd.fi.v2.fah.getvaluehandle.GetValueContext;
import kd.fi.v2.fah.getvaluehandle.datainterface.IAccountBookGetValueService;
import kd.fi.v2.fah.getvaluehandle.datainterface.IGetValueHandle;
import kd.fi.v2.fah.models.event.eventrule.FieldAliasInfo;
import kd.fi.v2.fah.models.voucher.FahGLVoucher;
import kd.fi.v2.fah.models.voucher.FahGLVoucherEntry;
import kd.fi.v2.fah.models.xla.AcctSystemDataModel;
import kd.fi.v2.fah.models.xla.AutoSetValueHandle;
import kd.fi.v2.fah.models.xla.GenerateXLAErrorCode;
import kd.fi.v2.fah.models.xla.XLAAccountBook;
import kd.fi.v2.fah.models.xla.XLANumberSrcModel;
import kd.fi.v2.fah.models.xla.XLAPeriod;
import kd.fi.v2.fah.models.xla.XLARuleAcctPurpGroup;
import kd.fi.v2.fah.models.xla.XLARuleLineConfig;
import kd.fi.v2.fah.optimizor.FahOptimizeControlPanel;
import kd.fi.v2.fah.services.dto.SingleGenXLADataSource;
import kd.fi.v2.fah.sqlbuilder.ISqlParamBuffer;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;
import kd.fi.v2.fah.storage.impl.SupplementaryField;
import kd.fi.v2.fah.task.context.BuildVoucherReportInfoContext;
import kd.fi.v2.fah.util.BuildEvtDataUtil;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 生成核算数据工具类
 *
 */
public class BuildXLADataUtil {

    /**
     * Shared by all the static methods; most messages carry the source, event and purpose ids so a
     * skipped row can be traced.
     */
    private static final Log logger = LogFactory.getLog(BuildXLADataUtil.class);

    /* *
     * @Description 生成核算头数据
     **/
    public static void generateXLAHead(Long srcId, Long srcEntryId, XLARuleAcctPurpGroup apGroup, Object[] data, SingleXLATaskContext schema, int[] entityDataIndex) {
        //核算数据资料
        SingleGenXLADataSource singleGenXLADataSource = schema.getXlaContext().getSingleGenXLADataSource();
        //核算目的ID
        Long accountPurposeId = apGroup.getAcctPurposeId();
        //如果已经写入过核算数据了直接返回
        //---------- Begin 检查是否有创建过XLAHead --------------
        Long evtHeadSrcEntryId = (Long) data[schema.getFieldAliasInfos().get(schema.getMainEntityKey().getEvtSourceEntryKey()).getReadPos()];
        // The old cache structure tracks completion by srcEntryId. The new structure tracks it by
        // the event-head source entry id, which is read from the row through the alias position of
        // the main entity's event source entry key.
        boolean isDone = !singleGenXLADataSource.isUseNewEvtDataCatchStructure() ?
                singleGenXLADataSource.checkEvtIsDone(srcId, srcEntryId, accountPurposeId) :
                singleGenXLADataSource.checkEvtIsDoneV2(srcId, evtHeadSrcEntryId, accountPurposeId);
        // When a head was already built for this bill entry and purpose, no second head is
        // written, even if several source rows lead here.
        if (isDone) {
            return;
        }
        //---------- End 检查是否有创建过XLAHead --------------

        boolean isDirectWriteXLA = FahOptimizeControlPanel.directWriteXLALine();
        // The event ids come from the same cache structure that decided isDone, so both use the
        // same entry id.
        Set<Long> eventIds = singleGenXLADataSource.isUseNewEvtDataCatchStructure() ?
                singleGenXLADataSource.getEventIdsV2(srcId, evtHeadSrcEntryId) : singleGenXLADataSource.getEventIds(srcId, srcEntryId);
        // No events means no head and no completion mark: the method returns before
        // hasBuildXLAHeadData at the end.
        if (eventIds.isEmpty()) {
            logger.info("--FAH--eventId.isEmpty--accountPurposeId:{},srcId:{},srcEntryId:{}", accountPurposeId, srcId, srcEntryId);
            return;
        }
        //核算目的业务数据参数检查
        if (!XLABusinessDataCheckUtil.checkAcctPurpData(accountPurposeId, schema.getXlaContext().getReportContext(), eventIds)) {
            // Events already flagged in eventErrorHeadIds are skipped, so an event that fails the
            // purpose check on many rows gets only one error head.
            eventIds.stream().filter(f -> !schema.getXlaContext().getEventErrorHeadIds().contains(f)).forEach(eId ->
                    generateErrorXLAHeadData(singleGenXLADataSource, srcId, data, eId, GenerateXLAErrorCode.XLA_ACCTPURP_ERROR_STATUS, apGroup, schema)
            );
            // Every event is recorded, including those skipped above, so later calls for this
            // purpose will not add further error heads for them.
            schema.getXlaContext().getEventErrorHeadIds().addAll(eventIds);
            logger.info("--FAH--checkAcctPurpData.isError--accountPurposeId:{}", accountPurposeId);
            // The whole call ends here, so no normal head is built for any of these events.
            return;
        }

        // eventData is read by position: index 1 is the business org, 2 the business date and 3
        // the booked date, as used below.
        for (Long eventId : eventIds) {

            //源事件数据
            Object[] eventData = singleGenXLADataSource.getSupData().get(eventId);

            //业务组织
            Long bizOrgId = (Long) eventData[1];
            //账簿组取值处理器
            IAccountBookGetValueService acctBookHandle = apGroup.getAcctBookHandle();
            //核算数据模型
            AcctSystemDataModel acctSystemDataModel = new AcctSystemDataModel(bizOrgId, accountPurposeId, srcId, singleGenXLADataSource.isUseNewEvtDataCatchStructure() ?
                    evtHeadSrcEntryId : srcEntryId, data, schema.getFieldAliasInfos(),schema.getGetValueContext());
            //组织,核算目的,单据main get value参数缓存
            String key = acctBookHandle.genCacheKey(acctSystemDataModel);
            //获取账簿
            Collection<XLAAccountBook> xlaBook = schema.getXlaContext().getOrgAndAcctBookMap().containsKey(key) ?
                    schema.getXlaContext().getOrgAndAcctBookMap().get(key) : acctBookHandle.getValue(acctSystemDataModel);
            // The result is stored under the handler's cache key even when it was just computed or
            // is empty, so later rows with the same key reuse it without calling getValue again.
            schema.getXlaContext().putOrgAndAcctBookMap(key, xlaBook);
            // With no book, the localized message is filled with the org name and purpose name,
            // reported against the event, and written as an error head. The loop then moves on to
            // the next event.
            if (xlaBook.isEmpty()) {
                String orgName = FahCheckXLADataDao.queryOrgNameFromThreadCache(bizOrgId);
                String acctPurposeName = FahCheckXLADataDao.queryAcctPurposeNameFromThreadCache(accountPurposeId);
                // %1$s takes the organization name and %2$s the accounting purpose name, in the
                // order passed to String.format below.
                String error = ResManager.loadKDString("未找到组织”%1$s”的账簿。请检查：1. 核算目的”%2$s”中是否添加了这个组织的会计账簿；2. 若核算目的中没有找到核算账簿，请检查该组织是否设置了会计账簿或委托记账关系。","GenerateXLAErrorCode_3", "fi-ai-business");
                String errorMessage = String.format(error, orgName, acctPurposeName);
                schema.getXlaContext().getReportContext().genErrorMessage(eventId, errorMessage);
                // Unlike the purpose-check failure, this path does not add the event to
                // eventErrorHeadIds.
                generateErrorXLAHeadData(singleGenXLADataSource, srcId, data, eventId, errorMessage, apGroup, schema);
                continue;
            }
            // Each book the handler returns gets its own head row, keyed by event, purpose and
            // book id.
            for (XLAAccountBook acctBook : xlaBook) {
                //eventId,acctPurpose,accountBook
                String XLAHeadKey = schema.getXlaContext().createKey(eventId, accountPurposeId, acctBook.getId());
                // A head already registered under this key, whether it succeeded or failed, is
                // never rebuilt, so each event/purpose/book triple gets at most one head row.
                if (schema.getXlaContext().getXlaHeadIdMap().containsKey(XLAHeadKey)) {
                    continue;
                }
                //提前生成核算头Id
                Long XLAHeadId = getXLAHeaderId();
                //head表数据
                ISqlParamBuffer sqlParamBuffer = schema.getXLAHeadData().getSqlParamBuffer();
                // The id is taken before any check, so a failing check can still register it in
                // the head-id map and the error set, and lines can tell it is an error head.
                sqlParamBuffer.set(FahXLAHeadField.FID.getIndex(), XLAHeadId);//Id
                // Starts at 0. Field handles below may overwrite it, and checkVoucherType later
                // reads whatever value is left in this column.
                sqlParamBuffer.set(FahXLAHeadField.FTYPEID.getIndex(), 0L);// fTypeId
                // In direct-write mode the error flag, message and preview columns are not written
                // by this method.
                if (!isDirectWriteXLA) {
                    sqlParamBuffer.set(FahXLAHeadField.FISERROR.getIndex(), "0");
                    sqlParamBuffer.set(FahXLAHeadField.FERRORMESSAGE.getIndex(), "");
                    sqlParamBuffer.set(FahXLAHeadField.FISPREVIEW.getIndex(), schema.getIsPreview());// 0正式执行 1预览
                }
                sqlParamBuffer.set(FahXLAHeadField.FSRC_BILLID.getIndex(), srcId);//srcBillId
                // Index 0 of the row data is taken as the bill number, as in
                // generateErrorXLAHeadData.
                sqlParamBuffer.set(FahXLAHeadField.FSRC_BILLNO.getIndex(), data[0]);//srcBillNo
                sqlParamBuffer.set(FahXLAHeadField.FSRC_BILLTYPE.getIndex(), singleGenXLADataSource.getBillEntityName());
                sqlParamBuffer.set(FahXLAHeadField.FSRC_SYSID.getIndex(), singleGenXLADataSource.getSysId());//srcSysId
                sqlParamBuffer.set(FahXLAHeadField.FSRC_SYSTYPE.getIndex(), singleGenXLADataSource.getSysType());//srcSysType
                sqlParamBuffer.set(FahXLAHeadField.FSRCEVENTID.getIndex(), eventId);//srcEventHeadId
                sqlParamBuffer.set(FahXLAHeadField.FACCTRULEID.getIndex(), singleGenXLADataSource.getAcctRuleId());//AcctRuleId
                sqlParamBuffer.set(FahXLAHeadField.FACCTRULEVERSIONID.getIndex(), singleGenXLADataSource.getRuleVersion());//AcctRuleVersion

                // One timestamp per head, taken when its row is built.
                Date now = TimeServiceHelper.now();
                sqlParamBuffer.set(FahXLAHeadField.FCREATETIME.getIndex(), now);//FCreateDate

                //凭证冲销状态
                sqlParamBuffer.set(FahXLAHeadField.FREVERSESTATUS.getIndex(), "0");
                //关联核算数据ID 默认0
                sqlParamBuffer.set(FahXLAHeadField.FRELATEID.getIndex(), 0L);
                // 默认借贷本位币金额
                sqlParamBuffer.set(FahXLAHeadField.FLOC_DEBITAMT.getIndex(), new BigDecimal(0));
                // Both local totals start at zero on every new head row.
                sqlParamBuffer.set(FahXLAHeadField.FLOC_CREDITAMT.getIndex(), new BigDecimal(0));

                // The line parameter slot is null because a head has no event-line data. The org,
                // account table, book id and book type come from the current book, not from the
                // business org.
                SupplementaryField supplementaryField = new SupplementaryField(
                        acctBook.getOrgId(),// 组织ID
                        (Date) eventData[3],// 入账日期
                        acctBook.getAccountTableId(),// 科目体系ID
                        acctBook.getId(),// 账簿ID
                        eventData,// 事件数据
                        eventId, null,
                        schema.getXlaContext().getMappingWritebackContext(),
                        entityDataIndex, acctBook.getBookTypeId());
                //辅助字段的取数接口
                for (AutoSetValueHandle setValueHandle : apGroup.getFieldHandle()) {
                    // Cleared before each handle so a message left by the previous handle is not
                    // reported again for this one.
                    supplementaryField.setErrMsg(null);
                    //执行取数代码
                    setValueHandle.execute(data, schema.getFieldAliasInfos(), sqlParamBuffer, supplementaryField, schema.getGetValueContext());
                    String errMsg = supplementaryField.getErrMsg();
                    if (StringUtils.isNotEmpty(errMsg)) {
                        // setXlaHeadErrorMsg overwrites the message column, so when several
                        // handles fail only the last message stays on the head.
                        setXlaHeadErrorMsg(errMsg, sqlParamBuffer, setValueHandle.getXlaHeadField(), isDirectWriteXLA);
                    }
                }

                // These fixed values are set after the field handles run, so they replace anything
                // a handle wrote to the same columns.
                sqlParamBuffer.set(FahXLAHeadField.FACCTPURPOSEID.getIndex(), accountPurposeId);// 核算目的ID(账簿组ID)
                // Stays 0 on every path that fails the book or period check. The real period id is
                // written only after checkPeriodAndDate passes.
                sqlParamBuffer.set(FahXLAHeadField.FPERIODID.getIndex(), 0L);// 会计期间ID  这里先给个默认值 下个判断后赋值
                sqlParamBuffer.set(FahXLAHeadField.FREQUESTID.getIndex(), schema.getRequestId());
                sqlParamBuffer.set(FahXLAHeadField.FACCTPURPOSEVERSION.getIndex(), 0);// 核算目的表版本号
                sqlParamBuffer.set(FahXLAHeadField.FMERGERULEID.getIndex(), apGroup.getGroupmergeruleId());
                sqlParamBuffer.set(FahXLAHeadField.FNUMBER.getIndex(), "");// 核算流水编号
                // The merge group key is the row's values of the purpose group's bill merge
                // fields, joined by genMergeKey.
                sqlParamBuffer.set(FahXLAHeadField.FMERGEGRPKEY.getIndex(), genMergeKey(apGroup.getBillMergeField(), data, schema.getFieldAliasInfos()));// 合并分组key


                //创建人检查
                if (!XLABusinessDataCheckUtil.checkCreator(sqlParamBuffer, schema.getXlaContext().getReportContext(), eventId)) {
                    // A failed creator check marks the head as an error but does not stop the row.
                    // The remaining columns and checks still run, and the row is advanced at the
                    // end like a successful one.
                    sqlParamBuffer.set(FahXLAHeadField.FCREATORID.getIndex(), 0L);
                    // The same id is stored again under the same key at the end of the loop, so
                    // registering it here changes nothing if later checks pass.
                    schema.getXlaContext().putXlaHeadIdMap(XLAHeadKey, XLAHeadId);
                    schema.getXlaContext().addXlaErrorHeadIds(XLAHeadId);
                }

                // Book type, book, org and local currency come from the account book and overwrite
                // any value a field handle wrote to these columns.
                sqlParamBuffer.set(FahXLAHeadField.FBOOKTYPEID.getIndex(), acctBook.getBookTypeId());// 账簿类型ID
                sqlParamBuffer.set(FahXLAHeadField.FBOOKID.getIndex(), acctBook.getId());// 账簿ID
                sqlParamBuffer.set(FahXLAHeadField.FORGID.getIndex(), acctBook.getOrgId());// 组织ID(组织立场)
                sqlParamBuffer.set(FahXLAHeadField.FLOC_CURRENCYID.getIndex(), acctBook.getCurrencyId());// 记账本位币
                //账簿检查
                if (!XLABusinessDataCheckUtil.checkAcctBook(acctBook, sqlParamBuffer, schema.getXlaContext().getReportContext(), eventId)) {
                    // A failed book check keeps the partly filled row as an error head.
                    // Registering it stops another head for this key, and the error set stops
                    // lines from attaching to it.
                    schema.getXlaContext().putXlaHeadIdMap(XLAHeadKey, XLAHeadId);
                    schema.getXlaContext().addXlaErrorHeadIds(XLAHeadId);
                    // The row must be advanced before continue, or the next book would overwrite
                    // this partly filled row.
                    sqlParamBuffer.moveToNextParamRow();
                    continue;
                }

                //会计期间ID、业务日期、入账日期检查
                Date bizDate = (Date) eventData[2];
                // The booked date decides the period, looked up from the book's period type and
                // current period.
                Date bookedDate = (Date) eventData[3];
                XLAPeriod period = FahGenerateXLADataDao.getPeriod(bookedDate, acctBook.getPeriodTypeId(), acctBook.getCurrPeriodId());
                // Failure follows the same pattern as the book check: register, flag, advance and
                // go on to the next book.
                if (!XLABusinessDataCheckUtil.checkPeriodAndDate(bizDate, bookedDate, period, sqlParamBuffer, schema.getXlaContext().getReportContext(), eventId)) {
                    schema.getXlaContext().putXlaHeadIdMap(XLAHeadKey, XLAHeadId);
                    schema.getXlaContext().addXlaErrorHeadIds(XLAHeadId);
                    sqlParamBuffer.moveToNextParamRow();
                    continue;
                }
                // Only reached when the period check passed, so the period found from the booked
                // date is written here.
                sqlParamBuffer.set(FahXLAHeadField.FPERIODID.getIndex(), period.getId());// 会计期间
                sqlParamBuffer.set(FahXLAHeadField.FBIZDATE.getIndex(), bizDate);// 业务日期(事件信息业务日期)
                sqlParamBuffer.set(FahXLAHeadField.FBOOKEDDATE.getIndex(), bookedDate);// 入账日期(事件信息入账信息)

                //凭证类型检查
                if (!XLABusinessDataCheckUtil.checkVoucherType(sqlParamBuffer.get(FahXLAHeadField.FTYPEID.getIndex()), sqlParamBuffer, acctBook.getOrgId(), schema.getXlaContext().getReportContext(), eventId)) {
                    // The voucher type checked is the FTYPEID value left in the buffer: 0 unless a
                    // field handle set it.
                    schema.getXlaContext().putXlaHeadIdMap(XLAHeadKey, XLAHeadId);
                    schema.getXlaContext().addXlaErrorHeadIds(XLAHeadId);
                    sqlParamBuffer.moveToNextParamRow();
                    continue;
                }

                // Successful heads end here. generateXLALine looks up this id through the same
                // createKey triple.
                schema.getXlaContext().putXlaHeadIdMap(XLAHeadKey, XLAHeadId);
                // Every path that began a head row for this book advances the buffer exactly once.
                sqlParamBuffer.moveToNextParamRow();
            }

        }

        // Only the old cache structure is marked as done. The new structure is checked through
        // checkEvtIsDoneV2 and is not updated by this method.
        if (!singleGenXLADataSource.isUseNewEvtDataCatchStructure()) {
            //标记核算头数据创建完毕
            singleGenXLADataSource.hasBuildXLAHeadData(srcId, srcEntryId, accountPurposeId);
        }
    }


    /**
     * Ids come from the long-id generator for the named temp head table. Both normal and error
     * heads use this method.
     */
    private static Long getXLAHeaderId() {
        // Each call takes a new id, even for heads that later fail a check.
        return DB.genLongId("t_fah_ae_headers_tmp");
    }

    /* *
     * @Description 生成核算表行数据
     **/
    public static void generateXLALine(Long srcId, Long srcEntryId, Long srcEnteryId_real,
                                       XLARuleLineConfig ruleLine, XLARuleAcctPurpGroup apGroup, Object[] data,
                                       SingleXLATaskContext schema, int[] entityDataIndex) {
        //核算资料模型对象
        SingleGenXLADataSource singleGenXLADataSource = schema.getXlaContext().getSingleGenXLADataSource();

        // The head-level and amount-level source entry ids are read through the alias positions
        // named by the main entity key. The new cache structure is keyed by them.
        Long evtHeadSrcEntryId = (Long) data[schema.getFieldAliasInfos().get(schema.getMainEntityKey().getEvtSourceEntryKey()).getReadPos()];
        // The amount field entry id picks out which event line applies to this row under the new
        // cache structure.
        Long evtLineSrcEntryId = (Long) data[schema.getFieldAliasInfos().get(schema.getMainEntityKey().getAmountFieldEntryKey()).getReadPos()];
        // Event lookup matches generateXLAHead, so a row always resolves to the same events in
        // both passes.
        Set<Long> eventIds = singleGenXLADataSource.isUseNewEvtDataCatchStructure() ?
                singleGenXLADataSource.getEventIdsV2(srcId, evtHeadSrcEntryId) : singleGenXLADataSource.getEventIds(srcId, srcEntryId);
        // No events means nothing to write; nothing is logged beyond this line.
        if (eventIds.isEmpty()) {
            logger.info("eventIds.isEmpty.");
            return;
        }
        //是否直写核算表
        boolean isDirectWriteXLA = FahOptimizeControlPanel.directWriteXLALine();
        // Read once and written into every line row of this call.
        long requestId = schema.getRequestId();
        // Lines for an event are written only under heads built for the same event, purpose and
        // book.
        for (Long eventId : eventIds) {
            //源事件数据
            Object[] eventData = singleGenXLADataSource.getSupData().get(eventId);
            //业务组织
            Long bizOrgId = (Long) eventData[1];

            //账簿组取值处理器
            IAccountBookGetValueService acctBookHandle = apGroup.getAcctBookHandle();
            //核算数据模型
            AcctSystemDataModel acctSystemDataModel = new AcctSystemDataModel(bizOrgId, apGroup.getAcctPurposeId(), srcId,
                    singleGenXLADataSource.isUseNewEvtDataCatchStructure() ? evtHeadSrcEntryId : srcEntryId, data, schema.getFieldAliasInfos(), schema.getGetValueContext());
            //组织,核算目的,单据main get value参数缓存
            String key = acctBookHandle.genCacheKey(acctSystemDataModel);
            //获取账簿
            Collection<XLAAccountBook> accountBooks = schema.getXlaContext().getOrgAndAcctBookMap().containsKey(key) ?
                    schema.getXlaContext().getOrgAndAcctBookMap().get(key) : acctBookHandle.getValue(acctSystemDataModel);
            // The book lookup and caching match generateXLAHead, so both passes normally see the
            // same books for a key.
            schema.getXlaContext().putOrgAndAcctBookMap(key, accountBooks);
            // Missing books are skipped quietly here, because the head pass already wrote an error
            // head for that case.
            if (accountBooks == null || accountBooks.isEmpty()) {
                logger.info("--FAH--accountBooks.isnull--bizOrgId:{},apGroup.getAcctPurposeId():{}", bizOrgId, apGroup.getAcctPurposeId());
                continue;
            }
            // Only the old structure fills this list. The new structure fetches line data per book
            // through getCurrNeedBuildLineV2.
            List<Object[]> eventLineData_currRule;
            if (singleGenXLADataSource.isUseNewEvtDataCatchStructure()) {
                eventLineData_currRule = Collections.emptyList();
                // Under the new structure, a line already built for this event, line entry, rule
                // line and purpose skips the event for every book.
                boolean hasBuildLine = singleGenXLADataSource.checkHasBuildLineV2(eventId, evtLineSrcEntryId, ruleLine.getEventLineId(), apGroup.getAcctPurposeId());
                if (hasBuildLine) {
                    continue;
                }
            } else {
                //根据规则行加载获取表数据
                List<Object[]> eventLineData = singleGenXLADataSource.getEventLineData(eventId);
                // Keeps the event-line rows whose column 1 equals the rule line's event line id.
                eventLineData_currRule = eventLineData.stream().filter(f -> ruleLine.getEventLineId().equals(f[1])).collect(Collectors.toList());
            }

            // One line row per book, each linked to that book's head.
            for (XLAAccountBook acctBook : accountBooks) {
                Long acctBookId = acctBook.getId();
                Object[] sup_param;
                // Under the new structure the line data depends only on the event, line entry and
                // rule line, so every book receives the same parameters.
                if (singleGenXLADataSource.isUseNewEvtDataCatchStructure()) {
                    //核算引擎_04 事件分录当前规则待写核算表的数据
                    sup_param = singleGenXLADataSource.getCurrNeedBuildLineV2(eventId, evtLineSrcEntryId, ruleLine.getEventLineId());
                    // No pending line data for this combination means no line for this book; the
                    // log line is written only when the context's logger flag is on.
                    if (sup_param == null) {
                        if (schema.getXlaContext().getOpenLogger()) {
                            logger.info("--FAH--getCurrNeedBuildLineV2 not found sup_param, eventId:{},evtLineSrcEntryId:{},eventLineRuleId:{}",
                                    eventId, evtLineSrcEntryId, ruleLine.getEventLineId());
                        }
                        continue;
                    }
                } else {
                    //核算引擎_04 事件分录当前规则待写核算表的数据
                    sup_param = singleGenXLADataSource.getCurrNeedBuildLine(eventLineData_currRule, srcId, srcEntryId, srcEnteryId_real, apGroup.getAcctPurposeId(), eventId, acctBookId);
                    // Under the old structure the lookup also takes the book id. A null or empty
                    // result skips the book.
                    if (sup_param == null || sup_param.length < 1) {
                        if (schema.getXlaContext().getOpenLogger()) {
                            logger.info("--FAH--sup_param.isnull--srcId:{},srcEntryId:{},srcEnteryId_real:{},eventId:{},eventLineData_currRule.size:{}",
                                    srcId, srcEntryId, srcEnteryId_real, eventId, eventLineData_currRule.size());
                        }
                        continue;
                    }
                }

                // sup_param positions used in this method: 0 is the source bill entry, 4 the event
                // line, 5 the line type, 6 the merged source entry. Amount and currency positions
                // depend on the rule line.
                Long mainEntryId = ObjectConverterFactory.getLong(sup_param[0]);//源单据分录ID
                Long lineTypeId = ObjectConverterFactory.getLong(sup_param[5]);//分录类型

                //币别ID
                int oriCurrencyIdx = FahXlaExtEventLineField.getCurrencyIdxByAmtPos(ruleLine.getAmtFldPos());
                // The currency column is derived from the rule line's amount position through
                // FahXlaExtEventLineField, so each amount column has a matching currency column.
                Long oriCurrencyId = ObjectConverterFactory.getLong(sup_param[oriCurrencyIdx]);

                // Nothing is written to this buffer until the head lookup below succeeds, so a
                // skipped book leaves no partial line row.
                ISqlParamBuffer sqlParamBuffer = schema.getXLALineData().getSqlParamBuffer();
                // Built like the head's SupplementaryField, but it carries the line's sup_param,
                // so field handles can read the event line values.
                SupplementaryField supplementaryField = new SupplementaryField(
                        acctBook.getOrgId(),// 组织ID
                        (Date) eventData[3],// 入账日期
                        acctBook.getAccountTableId(),// 科目体系ID
                        acctBookId,// 账簿ID
                        eventData,// 事件数据
                        eventId, sup_param,
                        schema.getXlaContext().getMappingWritebackContext(),
                        entityDataIndex, acctBook.getBookTypeId());
                // Only line handles receive the assistant check cache service from the context.
                supplementaryField.setAsstCheckCacheService(schema.getXlaContext().getAsstCheckCacheService());

                // The key must match the one generateXLAHead used: event, purpose and book id.
                Long headId = schema.getXlaContext().getXlaHeadIdMap().get(schema.getXlaContext().createKey(eventId, apGroup.getAcctPurposeId(), acctBookId));

                // No head, id 0, or a head flagged as an error means no line, so error heads never
                // get lines.
                if (null == headId || headId == 0 || schema.getXlaContext().getXlaErrorHeadIds().contains(headId)) {
                    logger.info("--FAH--headId:{}", headId);
                    continue;
                }

                //存储头Id,行序号
                sqlParamBuffer.set(FahXLALineField.FID.getWriteIndex(), headId);
                // The line's FID column holds the head id, which links the line to its head. FSEQ
                // is the rule line's sequence.
                sqlParamBuffer.set(FahXLALineField.FSEQ.getWriteIndex(), ruleLine.getSeq());

                // Each handle fills its own column. The error message is reset before each handle
                // so only that handle's failure is recorded.
                for (AutoSetValueHandle setValueHandle : ruleLine.getFieldHandle()) {
                    supplementaryField.setErrMsg(null);
                    //执行取数代码
                    setValueHandle.execute(data, schema.getFieldAliasInfos(), sqlParamBuffer, supplementaryField, schema.getGetValueContext());
                    String errMsg = supplementaryField.getErrMsg();
                    if (StringUtils.isNotEmpty(errMsg)) {
                        // Line messages are appended after any earlier text, unlike head messages,
                        // which are overwritten.
                        setXlaLineErrorMsg(errMsg, sqlParamBuffer, setValueHandle.getXlaLineField(), isDirectWriteXLA);
                    }
                }
                // Outside direct-write mode the error flag is set to "0" here, after the handles
                // run. Checks 1 to 4 below may set it back to "1".
                if (!isDirectWriteXLA) {
                    sqlParamBuffer.set(FahXLALineField.FAMOUNTREVERSE.getWriteIndex(), ruleLine.getAmountReverse());
                    sqlParamBuffer.set(FahXLALineField.FISERROR.getWriteIndex(), "0");
                    String oldMsg = (String) sqlParamBuffer.get(FahXLALineField.FERRORMESSAGE.getWriteIndex());
                    // Keeps any handle messages already appended and turns a null message into an
                    // empty string, so later checks can concatenate to it.
                    sqlParamBuffer.set(FahXLALineField.FERRORMESSAGE.getWriteIndex(), null == oldMsg ? "" : oldMsg);
                } else {
                    // In direct-write mode the reverse flag, error flag and message columns are
                    // not written by this method.
                    sqlParamBuffer.set(FahXLALineField.FREQUESTID.getWriteIndex(), requestId);
                }


                //原币金额
                int oriAmtIdx = FahXlaExtEventLineField.getAmtIdxByAmtPos(ruleLine.getAmtFldPos());
                // The original amount is read from sup_param at the position the rule line's
                // amount position maps to. The local amount comes from what field handles wrote to
                // the buffer.
                BigDecimal ori_amount = ObjectConverterFactory.getBigDecimal(sup_param[oriAmtIdx]);
                // For a "DR" rule line, any letter case, the local amount is read from the debit
                // column; otherwise from the credit column.
                BigDecimal local_amount;
                if ("DR".equalsIgnoreCase(ruleLine.getDc())) {
                    //借方本位币金额
                    local_amount = ObjectConverterFactory.getBigDecimal(sqlParamBuffer.get(FahXLALineField.FLOCAL_DEBIT.getWriteIndex()));
                } else {
                    //贷方本位币金额
                    local_amount = ObjectConverterFactory.getBigDecimal(sqlParamBuffer.get(FahXLALineField.FLOCAL_CREDIT.getWriteIndex()));
                }
                // A local amount left empty by the handles counts as zero, so it goes through the
                // non-negative branch below.
                if (local_amount == null) {
                    local_amount = BigDecimal.ZERO;
                }

                // A negative local amount on a rule that reverses debit/credit moves the line to
                // the opposite side with both amounts negated. Example: DR rule, local -100,
                // original -15 gives entry direction -1, local credit 100, original credit 15,
                // debits 0. amountReverse is not applied on this path.
                if (ruleLine.getEntrydcReverse() && local_amount.compareTo(BigDecimal.ZERO) < 0) {
                    if ("DR".equalsIgnoreCase(ruleLine.getDc())) {
                        // The direction column holds "1" for debit and "-1" for credit.
                        sqlParamBuffer.set(FahXLALineField.FENTRYDC.getWriteIndex(), "-1");
                        sqlParamBuffer.set(FahXLALineField.FORI_DEBIT.getWriteIndex(), new BigDecimal(0));
                        sqlParamBuffer.set(FahXLALineField.FORI_CREDIT.getWriteIndex(), ori_amount.negate());
                        sqlParamBuffer.set(FahXLALineField.FLOCAL_DEBIT.getWriteIndex(), new BigDecimal(0));
                        sqlParamBuffer.set(FahXLALineField.FLOCAL_CREDIT.getWriteIndex(), local_amount.negate());
                    } else {
                        // Same flip for a credit rule line: local -80 becomes local debit 80 with
                        // direction "1".
                        sqlParamBuffer.set(FahXLALineField.FENTRYDC.getWriteIndex(), "1");
                        sqlParamBuffer.set(FahXLALineField.FORI_DEBIT.getWriteIndex(), ori_amount.negate());
                        sqlParamBuffer.set(FahXLALineField.FORI_CREDIT.getWriteIndex(), new BigDecimal(0));
                        sqlParamBuffer.set(FahXLALineField.FLOCAL_DEBIT.getWriteIndex(), local_amount.negate());
                        sqlParamBuffer.set(FahXLALineField.FLOCAL_CREDIT.getWriteIndex(), new BigDecimal(0));
                    }

                } else {
                    // Otherwise the side follows the rule line, and amountReverse negates both
                    // amounts. Example: credit rule with amountReverse, local 50 and original 7
                    // are written as credit -50 and -7.
                    BigDecimal ori_amount_real = ruleLine.getAmountReverse() ? ori_amount.negate() : ori_amount;
                    BigDecimal local_amount_real = ruleLine.getAmountReverse() ? local_amount.negate() : local_amount;
                    // This branch matches "DR" by case-sensitive equals, while the checks above
                    // ignore case.
                    if (ruleLine.getDc().equals("DR")) {
                        sqlParamBuffer.set(FahXLALineField.FENTRYDC.getWriteIndex(), "1");
                        sqlParamBuffer.set(FahXLALineField.FORI_DEBIT.getWriteIndex(), ori_amount_real);
                        sqlParamBuffer.set(FahXLALineField.FORI_CREDIT.getWriteIndex(), new BigDecimal(0));
                        sqlParamBuffer.set(FahXLALineField.FLOCAL_DEBIT.getWriteIndex(), local_amount_real);
                        sqlParamBuffer.set(FahXLALineField.FLOCAL_CREDIT.getWriteIndex(), new BigDecimal(0));
                    } else {
                        sqlParamBuffer.set(FahXLALineField.FENTRYDC.getWriteIndex(), "-1");
                        sqlParamBuffer.set(FahXLALineField.FORI_DEBIT.getWriteIndex(), new BigDecimal(0));
                        sqlParamBuffer.set(FahXLALineField.FORI_CREDIT.getWriteIndex(), ori_amount_real);
                        sqlParamBuffer.set(FahXLALineField.FLOCAL_DEBIT.getWriteIndex(), new BigDecimal(0));
                        sqlParamBuffer.set(FahXLALineField.FLOCAL_CREDIT.getWriteIndex(), local_amount_real);
                    }
                }

                //分录是否合并
                sqlParamBuffer.set(FahXLALineField.FNEEDMERGE.getWriteIndex(), ruleLine.getIsNeedMerge());

                // The merged source entry, event line id and line type come straight from
                // sup_param positions 6, 4 and 5.
                sqlParamBuffer.set(FahXLALineField.FSOURCEENTRY.getWriteIndex(), sup_param[6]);//被合并的分录ID
                // The request id is written in both modes.
                sqlParamBuffer.set(FahXLALineField.FREQUESTID.getWriteIndex(), requestId);
                sqlParamBuffer.set(FahXLALineField.FSRC_EVENTLINEID.getWriteIndex(), sup_param[4]);

                sqlParamBuffer.set(FahXLALineField.FSRC_BILLENTRYID.getWriteIndex(), mainEntryId);
                sqlParamBuffer.set(FahXLALineField.FLINETYPEID.getWriteIndex(), sup_param[5]);//分录类型
                // Cash flow amounts always start at zero, and the line is flagged as an original
                // entry, not a supplemented one.
                sqlParamBuffer.set(FahXLALineField.FMAINCF_AMOUNT.getWriteIndex(), new BigDecimal(0));//主现金金额
                sqlParamBuffer.set(FahXLALineField.FSUPCF_AMOUNT.getWriteIndex(), new BigDecimal(0));//辅现金金额
                sqlParamBuffer.set(FahXLALineField.FAUTOSETCASHFLOW.getWriteIndex(), AutoSetFlagEnum.ORIGINAL.getCode());// 是否补录现金流量0原始分录 1补录

                // 辅助核算组为空时默认0
                if (null == sqlParamBuffer.get(FahXLALineField.FCOMASSIST1ID.getWriteIndex())) {
                    // Handles may leave the common assist group columns empty; both default to 0.
                    sqlParamBuffer.set(FahXLALineField.FCOMASSIST1ID.getWriteIndex(), 0L);
                }

                if (null == sqlParamBuffer.get(FahXLALineField.FCOMASSIST2ID.getWriteIndex())) {
                    sqlParamBuffer.set(FahXLALineField.FCOMASSIST2ID.getWriteIndex(), 0L);
                }

                // Only the old structure records that this bill entry, purpose, event, book and
                // line type were used. The new structure relies on checkHasBuildLineV2.
                if (!singleGenXLADataSource.isUseNewEvtDataCatchStructure()) {
                    //标记使用过
                    singleGenXLADataSource.hasBuildXLALineData(srcId, mainEntryId, apGroup.getAcctPurposeId(), eventId, acctBookId, lineTypeId);
                }

                //校验
                //错误消息-FERRORMESSAGE
                Object[] currLine = sqlParamBuffer.getCurrentRow();

                // 1.原币币别和本位币不同
                Object currency = currLine[FahXLALineField.FCURRENCYID.getReadIndex()];
                // The currency column still holds the value the handles wrote and is compared with
                // the book's local currency before step 7 replaces it. A mismatch sets the error
                // flag, and the new message goes before any older text.
                if (!acctBook.getCurrencyId().equals(currency)) {
                    currLine[FahXLALineField.FISERROR.getReadIndex()] = "1";
                    String errMsg = GenerateXLAErrorCode.XLA_LINE_LOCALCURRENCY_ERROR.getErrorMessage();
                    String oldMsg = (String) currLine[FahXLALineField.FERRORMESSAGE.getReadIndex()];
                    currLine[FahXLALineField.FERRORMESSAGE.getReadIndex()] = null == oldMsg ? errMsg : errMsg + oldMsg;
                }
                // 2.借方本位币金额超过币别的最大值或小数位
                Object localDebit = currLine[FahXLALineField.FLOCAL_DEBIT.getReadIndex()];
                // An empty local debit is stored as zero, in the row and in the local variable,
                // before the precision check.
                if (localDebit == null) {
                    currLine[FahXLALineField.FLOCAL_DEBIT.getReadIndex()] = BigDecimal.ZERO;
                    localDebit = BigDecimal.ZERO;
                }
                // The local debit is checked against the currency found in the currency column. On
                // failure the message shows that currency's amount precision and the value
                // checked.
                if (!BuildEvtDataUtil.checkAmountWithCurrency(localDebit, currency)) {
                    Currency currencyInfo = FahCheckXLADataDao.getCurrencyFromThreadCache((Long) currency);
                    currLine[FahXLALineField.FISERROR.getReadIndex()] = "1";
                    String errMsg = String.format(ResManager.loadKDString("币种精度：%1$d，借方（本位币）金额：“%2$s”，不满足币种精度。", "BuildXLADataUtil_01", "fi-ai-mservice"),
                            currencyInfo.getAmtprecision(), localDebit);
                    String oldMsg = (String) currLine[FahXLALineField.FERRORMESSAGE.getReadIndex()];
                    currLine[FahXLALineField.FERRORMESSAGE.getReadIndex()] = null == oldMsg ? errMsg : errMsg + oldMsg;
                }
                // 3.贷方本位币金额超过币别的最大值或小数位
                Object localCredit = currLine[FahXLALineField.FLOCAL_CREDIT.getReadIndex()];
                // Same treatment as the debit: empty becomes zero, then the value is checked
                // against the currency's precision.
                if (localCredit == null) {
                    currLine[FahXLALineField.FLOCAL_CREDIT.getReadIndex()] = BigDecimal.ZERO;
                    localCredit = BigDecimal.ZERO;
                }
                // The precision message is put before any earlier text, like the other line
                // checks.
                if (!BuildEvtDataUtil.checkAmountWithCurrency(localCredit, currency)) {
                    Currency currencyInfo = FahCheckXLADataDao.getCurrencyFromThreadCache((Long) currency);
                    currLine[FahXLALineField.FISERROR.getReadIndex()] = "1";
                    String errMsg = String.format(ResManager.loadKDString("币种精度：%1$d，贷方（本位币）金额：“%2$s”，不满足币种精度。", "BuildXLADataUtil_02", "fi-ai-mservice"),
                            currencyInfo.getAmtprecision(), localCredit);
                    String oldMsg = (String) currLine[FahXLALineField.FERRORMESSAGE.getReadIndex()];
                    currLine[FahXLALineField.FERRORMESSAGE.getReadIndex()] = null == oldMsg ? errMsg : errMsg + oldMsg;
                }
                // 4.汇率为空或等于零
                BigDecimal local_exchange_rate = ObjectConverterFactory.getBigDecimal(currLine[FahXLALineField.FLOCAL_EXCHANGERATE.getReadIndex()]);
                // A missing or zero exchange rate is stored as zero and flags the line; compareTo
                // treats values like 0.00 as zero too.
                if (local_exchange_rate == null || BigDecimal.ZERO.compareTo(local_exchange_rate) == 0) {
                    currLine[FahXLALineField.FLOCAL_EXCHANGERATE.getReadIndex()] = BigDecimal.ZERO;
                    currLine[FahXLALineField.FISERROR.getReadIndex()] = "1";
                    String errMsg = GenerateXLAErrorCode.XLA_LINE_EXCHANGE_RATE_NULL.getErrorMessage();
                    String oldMsg = (String) currLine[FahXLALineField.FERRORMESSAGE.getReadIndex()];
                    currLine[FahXLALineField.FERRORMESSAGE.getReadIndex()] = null == oldMsg ? errMsg : errMsg + oldMsg;
                } else {
                    // A valid rate is written back as the BigDecimal the converter produced.
                    currLine[FahXLALineField.FLOCAL_EXCHANGERATE.getReadIndex()] = local_exchange_rate;
                }
                // 5.数量为空时默认0
                currLine[FahXLALineField.FQUANTITY.getReadIndex()] = ObjectConverterFactory.getBigDecimal(
                        currLine[FahXLALineField.FQUANTITY.getReadIndex()], BigDecimal.ZERO);
                // 6.单价为空时默认0
                currLine[FahXLALineField.FPRICE.getReadIndex()] = ObjectConverterFactory.getBigDecimal(
                        currLine[FahXLALineField.FPRICE.getReadIndex()], BigDecimal.ZERO);
                // 7.核算表原币币别清洗一次
                currLine[FahXLALineField.FCURRENCYID.getReadIndex()] = oriCurrencyId;

                // Advances only after the checks, which change the current row in place through
                // getCurrentRow.
                sqlParamBuffer.moveToNextParamRow();
            }
        }
    }

    /**
     * Builds the head's merge group key from the row values of the given fields, read through
     * their alias positions. An empty field list gives "".
     */
    private static String genMergeKey(List<String> fields, Object[] data, BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos) {
        if (fields.isEmpty()) {
            return "";
        }
        fields.stream().collect(Collectors.toList()).sort(new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return s1.compareToIgnoreCase(s2);
            }
        });
        StringBuilder sbd = new StringBuilder();
        // Fields are used in the order of the given list, and each value is followed by a comma.
        // Example: fields [a, b] where a is a Date at 1000 ms and b is missing gives "1000,,".
        for (String field : fields) {
            Object value = null;
            // A field with no alias info counts as missing and adds only a comma, so the key keeps
            // one slot per field.
            if (fieldAliasInfos.containsKey(field)) {
                value = data[fieldAliasInfos.get(field).getReadPos()];
            }
            if (value != null) {
                // Dates use their epoch milliseconds, so equal instants give equal keys whatever
                // their string form.
                sbd.append(value instanceof Date ? ((Date) value).getTime() : value).append(',');
            } else {
                sbd.append(",");
            }
        }
        return sbd.toString();
    }

    /**
     * Moves event heads into the CREATING_SL stage: successes become TEMPORARY_STORAGE, failures
     * become FAIL and get the common error message in the report. Null or empty sets are skipped.
     */
    public static void doUpdateEventStatus(Set<Long> succIds, Set<Long> failIds, BuildVoucherReportInfoContext reportContext) {
        //成功的事件更新状态，生成核算临时表未生成核算表
        if (succIds != null && !succIds.isEmpty()) {
            BuildEvtDataUtil.batchUpdateHeadStatus(succIds, FahEventStageEnum.CREATING_SL,
                    FahEventHeadStatusEnum.TEMPORARY_STORAGE);
        }

        //状态改成失败
        if (failIds != null && !failIds.isEmpty()) {
            BuildEvtDataUtil.batchUpdateHeadStatus(failIds, FahEventStageEnum.CREATING_SL,
                    FahEventHeadStatusEnum.FAIL);
            //更新事件状态信息
            reportContext.genBatchErrorMessage(failIds, GenerateXLAErrorCode.COMMON_ERROR);
        }
    }

    /* *
     * @Description 生成核算头错误数据
     **/
    private static void generateErrorXLAHeadData(SingleGenXLADataSource singleGenXLADataSource, Long srcId, Object[] data, Long eventId, GenerateXLAErrorCode xlaError, XLARuleAcctPurpGroup apGroup,
                                                 SingleXLATaskContext schema) {
        // Converts the error code to its message and builds the error head through the string
        // overload.
        generateErrorXLAHeadData(singleGenXLADataSource, srcId, data, eventId, xlaError.getErrorMessage(), apGroup, schema);
    }

    /**
     * Writes one head row flagged as an error for the event. Its id goes only into the error set,
     * not the head-id map, so generateXLALine cannot find a head for it and writes no lines for
     * the event.
     */
    private static void generateErrorXLAHeadData(SingleGenXLADataSource singleGenXLADataSource, Long srcId,
                                                 Object[] data, Long eventId, String errorMessage, XLARuleAcctPurpGroup apGroup,
                                                 SingleXLATaskContext schema) {
        // Read here only to decide whether the preview column is written.
        boolean isDirectWriteXLA = FahOptimizeControlPanel.directWriteXLALine();
        Long XLAHeadId = getXLAHeaderId();
        //head表数据
        ISqlParamBuffer sqlParamBuffer = schema.getXLAHeadData().getSqlParamBuffer();
        sqlParamBuffer.set(FahXLAHeadField.FID.getIndex(), XLAHeadId);//Id
        // The error flag and message are written in both modes, unlike in generateXLAHead.
        sqlParamBuffer.set(FahXLAHeadField.FISERROR.getIndex(), "1");// 是否存在异常 0 成功 1存在异常

        sqlParamBuffer.set(FahXLAHeadField.FERRORMESSAGE.getIndex(), errorMessage);// 错误消息
        sqlParamBuffer.set(FahXLAHeadField.FSRC_BILLID.getIndex(), srcId);//srcBillId
        // Bill number and source columns are filled like a normal head so the error can be traced
        // to its bill.
        sqlParamBuffer.set(FahXLAHeadField.FSRC_BILLNO.getIndex(), data[0]);//srcBillNo
        sqlParamBuffer.set(FahXLAHeadField.FSRC_BILLTYPE.getIndex(), singleGenXLADataSource.getBillEntityName());
        sqlParamBuffer.set(FahXLAHeadField.FSRC_SYSID.getIndex(), singleGenXLADataSource.getSysId());//srcSysId
        sqlParamBuffer.set(FahXLAHeadField.FSRC_SYSTYPE.getIndex(), singleGenXLADataSource.getSysType());//srcSysType
        sqlParamBuffer.set(FahXLAHeadField.FSRCEVENTID.getIndex(), eventId);//srcEventHeadId
        sqlParamBuffer.set(FahXLAHeadField.FACCTRULEID.getIndex(), singleGenXLADataSource.getAcctRuleId());//AcctRuleId
        sqlParamBuffer.set(FahXLAHeadField.FACCTRULEVERSIONID.getIndex(), singleGenXLADataSource.getRuleVersion());//AcctRuleVersion

        Date now = TimeServiceHelper.now();
        sqlParamBuffer.set(FahXLAHeadField.FCREATETIME.getIndex(), now);

        //凭证冲销状态
        sqlParamBuffer.set(FahXLAHeadField.FREVERSESTATUS.getIndex(), "0");
        //关联核算数据ID 默认0
        sqlParamBuffer.set(FahXLAHeadField.FRELATEID.getIndex(), 0L);
        // 默认借贷本位币金额
        sqlParamBuffer.set(FahXLAHeadField.FLOC_DEBITAMT.getIndex(), new BigDecimal(0));
        // Local totals start at zero as on a normal head.
        sqlParamBuffer.set(FahXLAHeadField.FLOC_CREDITAMT.getIndex(), new BigDecimal(0));

        //辅助字段的取数接口
        apGroup.getFieldHandle().stream().forEach(f -> f.execute(data, schema.getFieldAliasInfos(), sqlParamBuffer, new SupplementaryField(), schema.getGetValueContext()));
        // Handles run with an empty SupplementaryField and their errors are not read. The fixed
        // zeros written after them replace any purpose or period value a handle set.
        sqlParamBuffer.set(FahXLAHeadField.FACCTPURPOSEID.getIndex(), 0L);// 核算目的ID(账簿组ID)
        sqlParamBuffer.set(FahXLAHeadField.FPERIODID.getIndex(), 0L);// 会计期间ID
        sqlParamBuffer.set(FahXLAHeadField.FREQUESTID.getIndex(), schema.getRequestId());
        sqlParamBuffer.set(FahXLAHeadField.FACCTPURPOSEVERSION.getIndex(), 0);// 核算目的表版本号

        // The preview column is written only outside direct-write mode, as in generateXLAHead.
        if (!isDirectWriteXLA) {
            sqlParamBuffer.set(FahXLAHeadField.FISPREVIEW.getIndex(), schema.getIsPreview());// 0正式执行 1预览
        }

        sqlParamBuffer.set(FahXLAHeadField.FMERGERULEID.getIndex(), apGroup.getGroupmergeruleId());
        sqlParamBuffer.set(FahXLAHeadField.FNUMBER.getIndex(), "");// 核算流水编号
        // An empty merge key, so error heads are not grouped with real heads by merge field
        // values.
        sqlParamBuffer.set(FahXLAHeadField.FMERGEGRPKEY.getIndex(), "");// 合并分组key

        // Voucher type, book type, book, org and currency are all forced to 0, because an error
        // head is not tied to any book.
        sqlParamBuffer.set(FahXLAHeadField.FTYPEID.getIndex(), 0L);// fTypeId凭证类型
        sqlParamBuffer.set(FahXLAHeadField.FBOOKTYPEID.getIndex(), 0L);// 账簿类型ID
        sqlParamBuffer.set(FahXLAHeadField.FBOOKID.getIndex(), 0L);// 账簿ID
        sqlParamBuffer.set(FahXLAHeadField.FORGID.getIndex(), 0L);// 组织ID(组织立场)
        sqlParamBuffer.set(FahXLAHeadField.FLOC_CURRENCYID.getIndex(), 0L);// 记账本位币

        // The head id is recorded as an error before the row is advanced.
        schema.getXlaContext().addXlaErrorHeadIds(XLAHeadId);
        // The buffer moves to a fresh row, so the next head does not overwrite this one.
        sqlParamBuffer.moveToNextParamRow();
    }


    /**
     * 为成功的核算头生成核算流水编号
     */
    public static void generateXLANumber(XLADataContext currContext, Set<Long> succIds) {
        // Numbers successful heads in place in the head buffer. Heads are grouped by org, purpose
        // and period numbers, a batch of numbers is drawn per group, and FNUMBER is set. Rows
        // whose id is not in succIds keep their value.
        List<Object[]> sqlParams_head = currContext.getXlaHeadData().getSqlParams();
        Map<Long, String> orgIdAndNumberCache = new HashMap<>(16); //核算组织编码缓存
        Map<Long, String> acctPurpIdAndNumberCache = new HashMap<>(16); //核算目的编码缓存
        Map<Long, String> periodIdAndNumberCache = new HashMap<>(16); //会计期间编码缓存
        Map<Long, ThreeTuple<Long, Long, Long>> groupNumber = new HashMap<>(succIds.size());
        for (Object[] param_head : sqlParams_head) {
            // Parsing the string form accepts whatever numeric type the buffer holds for the id.
            Long headId = Long.parseLong(param_head[FahXLAHeadField.FID.getIndex()].toString());
            if (succIds.contains(headId)) {
                Long orgId = Long.parseLong(param_head[FahXLAHeadField.FORGID.getIndex()].toString());
                Long acctPurpId = Long.parseLong(param_head[FahXLAHeadField.FACCTPURPOSEID.getIndex()].toString());
                Long periodId = Long.parseLong(param_head[FahXLAHeadField.FPERIODID.getIndex()].toString());
                groupNumber.put(headId, new ThreeTuple<>(orgId, acctPurpId, periodId));
                // Ids are collected as keys with null values. loadBaseDataNumebr is given each map
                // with its table name, and the values read back below are used as the number
                // parts.
                orgIdAndNumberCache.put(orgId, null);
                acctPurpIdAndNumberCache.put(acctPurpId, null);
                periodIdAndNumberCache.put(periodId, null);
            }
        }
        // One lookup per base-data table covers all heads, rather than one per head.
        FahGenerateXLADataDao.loadBaseDataNumebr(orgIdAndNumberCache, "bos_org");
        FahGenerateXLADataDao.loadBaseDataNumebr(acctPurpIdAndNumberCache, "fah_evt_accountpurpose");
        FahGenerateXLADataDao.loadBaseDataNumebr(periodIdAndNumberCache, "bd_period");

        // Heads whose org, purpose and period numbers give equal XLANumberSrcModel keys share one
        // group and one batch of numbers.
        Map<XLANumberSrcModel, Set<Long>> mapCache = new HashMap<>(16);
        for (Map.Entry<Long, ThreeTuple<Long, Long, Long>> entries : groupNumber.entrySet()) {
            Long key = entries.getKey();
            ThreeTuple<Long, Long, Long> value = entries.getValue();
            String orgNum = orgIdAndNumberCache.get(value.item1);
            String acctPurpNum = acctPurpIdAndNumberCache.get(value.item2);
            String periodNum = periodIdAndNumberCache.get(value.item3);
            XLANumberSrcModel model = new XLANumberSrcModel(orgNum, acctPurpNum, periodNum);
            mapCache.computeIfAbsent(model, v -> new HashSet<>()).add(key);
        }

        //生成编号
        Map<Long, String> numberCache = new HashMap<>(16);
        for (Map.Entry<XLANumberSrcModel, Set<Long>> entries : mapCache.entrySet()) {
            XLANumberSrcModel key = entries.getKey();

            int size = entries.getValue().size();

            // Asks for exactly as many numbers as the group has heads; the list is then read by
            // index.
            List<String> numbers = FahGenerateXLADataDao.generateXLANumber(key, size);

            Set<Long> value = entries.getValue();
            int numSeq = 0;
            // Numbers follow the HashSet iteration order, so which head in a group gets which
            // number is not tied to head id order.
            for (Long v : value) {
                numberCache.put(v, numbers.get(numSeq++));
            }
        }

        for (Object[] param_head : sqlParams_head) {
            Long headId = Long.parseLong(param_head[FahXLAHeadField.FID.getIndex()].toString());
            if (succIds.contains(headId)) {
                // A head with no generated number gets an empty string, not null.
                param_head[FahXLAHeadField.FNUMBER.getIndex()] = numberCache.get(headId) == null ? "" : numberCache.get(headId);
            }
        }
    }


    /**
     * Numbers vouchers the same way as generateXLANumber, but the group key is the org number, an
     * empty purpose number and the booked date formatted as eight digits, year then month then
     * day.
     */
    public static void generateInterFaceTableNumber(List<FahGLVoucher> voucherResult) {
        if (voucherResult.isEmpty()) {
            return;
        }
        Map<Long, String> orgIdAndNumberCache = new HashMap<>(16); //核算组织编码缓存
        // Collects each voucher's org id with a null value, filled in by the org table lookup.
        voucherResult.forEach(data -> orgIdAndNumberCache.put(data.getOrgId(), null));
        FahGenerateXLADataDao.loadBaseDataNumebr(orgIdAndNumberCache, "bos_org");

        Map<XLANumberSrcModel, Set<Long>> mapCache = new HashMap<>(16);

        // A new formatter on each call, used only inside this method.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        for (FahGLVoucher vch : voucherResult) {
            String orgNum = orgIdAndNumberCache.get(vch.getOrgId());
            String periodNum = sdf.format(vch.getBookedDate());
            XLANumberSrcModel model = new XLANumberSrcModel(orgNum, "", periodNum);
            // Vouchers with the same org number and booked day share one batch of numbers.
            mapCache.computeIfAbsent(model, v -> new HashSet<>()).add(vch.getId());
        }

        //生成单据编号
        Map<Long, String> numberCache = new HashMap<>(16);
        for (Map.Entry<XLANumberSrcModel, Set<Long>> entries : mapCache.entrySet()) {
            XLANumberSrcModel key = entries.getKey();

            int size = entries.getValue().size();

            // One request per org/day group, sized to the number of vouchers in it.
            List<String> numbers = FahGenerateXLADataDao.generateXLANumber(key, size);

            Set<Long> value = entries.getValue();
            int numSeq = 0;
            // As with heads, the order within a group follows HashSet iteration order.
            for (Long v : value) {
                numberCache.put(v, numbers.get(numSeq++));
            }
        }


        for (FahGLVoucher vch : voucherResult) {
            // A voucher with no number gets an empty string.
            vch.setNumber(numberCache.get(vch.getId()) == null ? "" : numberCache.get(vch.getId()));
        }
    }


    //重新调整分录排序
    public static void reSortVoucherEntry(List<FahGLVoucher> voucherResult, GroupMergeDataContext context) {
        // Reorders each voucher's entries by ascending event rule sequence, then renumbers them
        // from the first entry's original seq. Example: entries with seq 5, 6, 7 and rule seqs 3,
        // 1, 2 end up ordered rule 1, 2, 3 with seq 5, 6, 7.
        if (voucherResult.isEmpty()) {
            return;
        }
        for (FahGLVoucher vch : voucherResult) {
            List<FahGLVoucherEntry> entryRows = vch.getEntryRows();
            // Vouchers with no entries are skipped, because startSeq needs a first entry.
            if (entryRows.isEmpty()) {
                continue;
            }
            // Captured before sorting, so numbering restarts at the value the first entry had
            // before the sort.
            int startSeq = entryRows.get(0).getSeq();
            entryRows.sort(new Comparator<FahGLVoucherEntry>() {
                @Override
                public int compare(FahGLVoucherEntry x, FahGLVoucherEntry y) {
                    int xSeq = x.getEventRuleSeq();
                    int ySeq = y.getEventRuleSeq();
                    if (xSeq > ySeq) {
                        return 1;
                    }
                    if (xSeq < ySeq) {
                        return -1;
                    }
                    return 0;
                }
            });
            // Entry seq values become consecutive from startSeq, whatever gaps they had before.
            for (FahGLVoucherEntry entry : entryRows) {
                entry.setSeq(startSeq++);
            }
        }
    }


    /**
     * 核算表头数据 收集取值前的信息
     */
    public static void collectBeforeGetValue_head(Object[] data, SingleXLATaskContext schema, XLARuleAcctPurpGroup apGroup) {
        // Builds the same SupplementaryField inputs as generateXLAHead, for every event and book
        // of the row, and calls each head handle's beforeGetValue so handles can gather what they
        // need first. It also fills the book cache that collectBeforeGetValue_line reads.
        int[] entityDataIndex = schema.getMainEntityKey().genEntityDataIndex(schema.getFieldAliasInfos());
        Long evtHeadSrcEntryId = (Long) data[schema.getFieldAliasInfos().get(schema.getMainEntityKey().getEvtSourceEntryKey()).getReadPos()];
        Long srcId = (Long) data[schema.getFieldAliasInfos().get(schema.getMainEntityKey().getMainKey()).getReadPos()];
        // The source id and source entry id come from the main key and main entry key aliases;
        // generateXLAHead receives them as parameters.
        Long srcEntryId = (Long) data[schema.getFieldAliasInfos().get(schema.getMainEntityKey().getMainEntryKey()).getReadPos()];

        //核算资料模型对象
        SingleGenXLADataSource singleGenXLADataSource = schema.getXlaContext().getSingleGenXLADataSource();
        //核算目的ID
        Long accountPurposeId = apGroup.getAcctPurposeId();

        // Unlike generateXLAHead there is no completion check, so handles collect for every event
        // of the row; an empty set simply skips the loop.
        Set<Long> eventIds = singleGenXLADataSource.isUseNewEvtDataCatchStructure() ?
                singleGenXLADataSource.getEventIdsV2(srcId, evtHeadSrcEntryId) : singleGenXLADataSource.getEventIds(srcId, srcEntryId);
        for (Long eventId : eventIds) {

            //源事件数据
            Object[] eventData = singleGenXLADataSource.getSupData().get(eventId);

            //业务组织
            Long bizOrgId = (Long) eventData[1];
            //账簿组取值处理器
            IAccountBookGetValueService acctBookHandle = apGroup.getAcctBookHandle();
            //核算数据模型
            AcctSystemDataModel acctSystemDataModel = new AcctSystemDataModel(bizOrgId, accountPurposeId, srcId, singleGenXLADataSource.isUseNewEvtDataCatchStructure() ?
                    evtHeadSrcEntryId : srcEntryId, data, schema.getFieldAliasInfos(),schema.getGetValueContext());
            //组织,核算目的,单据main get value参数缓存
            String key = acctBookHandle.genCacheKey(acctSystemDataModel);
            //获取账簿
            Collection<XLAAccountBook> xlaBook = schema.getXlaContext().getOrgAndAcctBookMap().containsKey(key) ?
                    schema.getXlaContext().getOrgAndAcctBookMap().get(key) : acctBookHandle.getValue(acctSystemDataModel);
            // This put is what lets collectBeforeGetValue_line find books, since that method only
            // reads the cache.
            schema.getXlaContext().putOrgAndAcctBookMap(key, xlaBook);

            // Runs for every book, including those that would fail the later checks.
            for (XLAAccountBook acctBook : xlaBook) {

                SupplementaryField supplementaryField = new SupplementaryField(
                        acctBook.getOrgId(),// 组织ID
                        (Date) eventData[3],// 入账日期
                        acctBook.getAccountTableId(),// 科目体系ID
                        acctBook.getId(),// 账簿ID
                        eventData,// 事件数据
                        eventId, null,
                        schema.getXlaContext().getMappingWritebackContext(),
                        entityDataIndex, acctBook.getBookTypeId());
                //辅助字段的取数接口
                apGroup.getFieldHandle().stream().forEach(f -> f.beforeGetValue(data, schema.getFieldAliasInfos(), supplementaryField, schema.getGetValueContext()));
            }
        }

    }

    /**
     * 核算表行数据 收集取值前的信息
     */
    public static void collectBeforeGetValue_line(Object[] data, SingleXLATaskContext schema, XLARuleAcctPurpGroup apGroup, XLARuleLineConfig ruleLine) {

        // Mirrors generateXLALine's event, book and line-data selection, but only calls each line
        // handle's beforeGetValue and writes no rows. It reads books only from the cache, so the
        // head collection for the same key must run first.
        int[] entityDataIndex = schema.getMainEntityKey().genEntityDataIndex(schema.getFieldAliasInfos());
        Long evtHeadSrcEntryId = (Long) data[schema.getFieldAliasInfos().get(schema.getMainEntityKey().getEvtSourceEntryKey()).getReadPos()];
        Long evtLineSrcEntryId = (Long) data[schema.getFieldAliasInfos().get(schema.getMainEntityKey().getAmountFieldEntryKey()).getReadPos()];
        Long srcId = (Long) data[schema.getFieldAliasInfos().get(schema.getMainEntityKey().getMainKey()).getReadPos()];
        Long srcEntryId = (Long) data[schema.getFieldAliasInfos().get(schema.getMainEntityKey().getMainEntryKey()).getReadPos()];
        // The real entry id is the entry key's value only when the main entity key has a sub-entry
        // key; otherwise it is 0.
        Long srcEnteryId_real = (schema.getMainEntityKey().getSubEntryKey() != null
                ? (Long) data[schema.getFieldAliasInfos().get(schema.getMainEntityKey().getEntryKey()).getReadPos()]
                : 0L);

        //核算资料模型对象
        SingleGenXLADataSource singleGenXLADataSource = schema.getXlaContext().getSingleGenXLADataSource();

        Set<Long> eventIds = singleGenXLADataSource.isUseNewEvtDataCatchStructure() ?
                singleGenXLADataSource.getEventIdsV2(srcId, evtHeadSrcEntryId) : singleGenXLADataSource.getEventIds(srcId, srcEntryId);
        for (Long eventId : eventIds) {

            //源事件数据
            Object[] eventData = singleGenXLADataSource.getSupData().get(eventId);

            //业务组织
            Long bizOrgId = (Long) eventData[1];
            //账簿组取值处理器
            IAccountBookGetValueService acctBookHandle = apGroup.getAcctBookHandle();
            //核算数据模型
            AcctSystemDataModel acctSystemDataModel = new AcctSystemDataModel(bizOrgId, apGroup.getAcctPurposeId(), srcId, singleGenXLADataSource.isUseNewEvtDataCatchStructure() ?
                    evtHeadSrcEntryId : srcEntryId, data, schema.getFieldAliasInfos(), schema.getGetValueContext());
            //组织,核算目的,单据main get value参数缓存
            String key = acctBookHandle.genCacheKey(acctSystemDataModel);
            //获取账簿
            Collection<XLAAccountBook> accountBooks = schema.getXlaContext().getOrgAndAcctBookMap().get(key);
            // Missing cached books skip only this event, as in generateXLALine, which moves on to
            // the next event.
            if (accountBooks == null || accountBooks.isEmpty()) {
                logger.info("--FAH--accountBooks.isnull--bizOrgId:{},apGroup.getAcctPurposeId():{}", bizOrgId, apGroup.getAcctPurposeId());
                continue;
            }
            List<Object[]> eventLineData_currRule;
            if (singleGenXLADataSource.isUseNewEvtDataCatchStructure()) {
                eventLineData_currRule = Collections.emptyList();
                // Uses checkHasBuildLineV2_, not the checkHasBuildLineV2 used in generateXLALine.
                boolean hasBuildLine = singleGenXLADataSource.checkHasBuildLineV2_(eventId, evtLineSrcEntryId, ruleLine.getEventLineId(), apGroup.getAcctPurposeId());
                if (hasBuildLine) {
                    continue;
                }
            } else {
                //根据规则行加载获取表数据
                List<Object[]> eventLineData = singleGenXLADataSource.getEventLineData(eventId);
                // Same filter as generateXLALine: event-line rows whose column 1 equals the rule
                // line's event line id.
                eventLineData_currRule = eventLineData.stream().filter(f -> ruleLine.getEventLineId().equals(f[1])).collect(Collectors.toList());
            }

            // Line data is selected per book exactly as in generateXLALine, so the handles collect
            // for the lines that would be written.
            for (XLAAccountBook acctBook : accountBooks) {
                Long acctBookId = acctBook.getId();
                Object[] sup_param;
                if (singleGenXLADataSource.isUseNewEvtDataCatchStructure()) {
                    //核算引擎_04 事件分录当前规则待写核算表的数据
                    sup_param = singleGenXLADataSource.getCurrNeedBuildLineV2(eventId, evtLineSrcEntryId, ruleLine.getEventLineId());
                    if (sup_param == null) {
                        if (schema.getXlaContext().getOpenLogger()) {
                            logger.info("--FAH--getCurrNeedBuildLineV2 not found sup_param, eventId:{},evtLineSrcEntryId:{},eventLineRuleId:{}",
                                    eventId, evtLineSrcEntryId, ruleLine.getEventLineId());
                        }
                        continue;
                    }
                } else {
                    //核算引擎_04 事件分录当前规则待写核算表的数据
                    sup_param = singleGenXLADataSource.getCurrNeedBuildLine(eventLineData_currRule, srcId, srcEntryId, srcEnteryId_real, apGroup.getAcctPurposeId(), eventId, acctBookId);
                    // A null or empty result skips the book, with the same logging rule as the
                    // write pass.
                    if (sup_param == null || sup_param.length < 1) {
                        if (schema.getXlaContext().getOpenLogger()) {
                            logger.info("--FAH--sup_param.isnull--srcId:{},srcEntryId:{},srcEnteryId_real:{},eventId:{},eventLineData_currRule.size:{}",
                                    srcId, srcEntryId, srcEnteryId_real, eventId, eventLineData_currRule.size());
                        }
                        continue;
                    }
                }

                // Built like the line pass's SupplementaryField, but without the assistant check
                // cache service.
                SupplementaryField supplementaryField = new SupplementaryField(
                        acctBook.getOrgId(),// 组织ID
                        (Date) eventData[3],// 入账日期
                        acctBook.getAccountTableId(),// 科目体系ID
                        acctBookId,// 账簿ID
                        eventData,// 事件数据
                        eventId, sup_param,
                        schema.getXlaContext().getMappingWritebackContext(),
                        entityDataIndex, acctBook.getBookTypeId());

                //辅助字段的取数接口
                ruleLine.getFieldHandle().forEach(f -> f.beforeGetValue(data, schema.getFieldAliasInfos(), supplementaryField, schema.getGetValueContext()));
            }
        }
    }

    /**
     * 检查是否需要批量转换主数据ID
     */
    public static boolean checkGetValueHandle(XLARuleAcctPurpGroup apGroup) {
        // Returns true as soon as any head handle, or any handle of any rule line in the group,
        // needs batch master id conversion; false only when none does.
        Collection<AutoSetValueHandle> fieldHandleList = apGroup.getFieldHandle();
        for (AutoSetValueHandle setValueHandle : fieldHandleList) {
            IGetValueHandle getValueHandle = setValueHandle.getGetValueHandle();
            boolean needBatchTransMasterId = checkMappingGetValueHandle(getValueHandle);
            if (needBatchTransMasterId) {
                return true;
            }
        }

        // Rule line handles are checked only when no head handle needs conversion.
        List<XLARuleLineConfig> xlaRuleLineCol = apGroup.getXlaRuleLineCol();
        for (XLARuleLineConfig ruleLine : xlaRuleLineCol) {
            Collection<AutoSetValueHandle> lineFieldHandleList = ruleLine.getFieldHandle();
            for (AutoSetValueHandle setValueHandle : lineFieldHandleList) {
                IGetValueHandle getValueHandle = setValueHandle.getGetValueHandle();
                boolean needBatchTransMasterId = checkMappingGetValueHandle(getValueHandle);
                if (needBatchTransMasterId) {
                    return true;
                }
            }
        }

        return false;
    }

    private static boolean checkMappingGetValueHandle(IGetValueHandle getValueHandle) {
        // A field handle with no get-value handle never asks for conversion.
        if (null != getValueHandle && getValueHandle.getGetValueHandleParam().isNeedBatchTransMasterId()) {
            return true;
        }
        return false;
    }

    /**
     * 为尚无主数据ID的基础资料ID批量查询并补全主数据ID
     */
    public static void finishCollectBaseDataIds(GetValueContext getValueContext) {
        // For each base data type, queries master ids only for the ids whose master id is still
        // null, then merges the results into the same map. Example: {5→null, 6→60} queries only id
        // 5.
        for (Map.Entry<String, Map<Long, Long>> entry : getValueContext.getBaseDataTypeIdMasterIdMap().entrySet()) {
            String baseDataTypeId = entry.getKey();
            Map<Long, Long> idMasterIdMap = entry.getValue();
            // Types with no collected ids are skipped.
            if (null == idMasterIdMap || idMasterIdMap.isEmpty()) {
                continue;
            }
            Set<Long> baseDataIds = new HashSet<>(8);
            for (Map.Entry<Long, Long> e : idMasterIdMap.entrySet()) {
                if (null == e.getValue()) {
                    baseDataIds.add(e.getKey());
                }
            }
            // Nothing is queried when every id already has a master id.
            if (baseDataIds.isEmpty()) {
                continue;
            }
            // The type id is resolved to its main entity type and cast to BasedataEntityType for
            // the batch query.
            BasedataEntityType baseDataType = (BasedataEntityType) FahQueryEntitySrcType.getMainEntityType(baseDataTypeId);
            Map<Long, Long> baseDataIdMasterIdMap = SysBasePropDataDaoImpl.batchQueryMasterIdById(baseDataIds,
                    baseDataType);
            // putAll overwrites only the ids the query returned; ids it did not return stay null.
            idMasterIdMap.putAll(baseDataIdMasterIdMap);
        }
    }

    protected static void setXlaHeadErrorMsg(String errMsg,
                                             ISqlParamBuffer sqlParamBuffer,
                                             FahXLAHeadField xlaHeadField,
                                             boolean isDirectWriteXLA) {
        // Does nothing in direct-write mode. Otherwise it writes "field: message" with the field's
        // display name into the head's error column, replacing any earlier message.
        if (!isDirectWriteXLA) {
            // A handle with no head field gives an empty field name in the message.
            String fieldName = findXlaFieldName(null == xlaHeadField ? null : xlaHeadField.getFieldNumber());
            String fullMsg = String.format(ResManager.loadKDString(
                    "“%1$s”取值失败：%2$s", "BuildXLADataUtil_03", "fi-ai-mservice"), fieldName, errMsg);
            sqlParamBuffer.set(FahXLAHeadField.FERRORMESSAGE.getIndex(), fullMsg);
        }
    }

    protected static void setXlaLineErrorMsg(String errMsg,
                                             ISqlParamBuffer sqlParamBuffer,
                                             FahXLALineField xlaLineField,
                                             boolean isDirectWriteXLA) {
        if (!isDirectWriteXLA) {
            String fieldName = findXlaFieldName(null == xlaLineField ? null : xlaLineField.getFieldNumber());
            String fullMsg = String.format(ResManager.loadKDString(
                    "“%1$s”取值失败：%2$s", "BuildXLADataUtil_03", "fi-ai-mservice"), fieldName, errMsg);
            // Line messages accumulate: the new text goes after any existing message, or stands
            // alone if there was none.
            String oldMsg = (String) sqlParamBuffer.get(FahXLALineField.FERRORMESSAGE.getWriteIndex());
            sqlParamBuffer.set(FahXLALineField.FERRORMESSAGE.getWriteIndex(), null == oldMsg ? fullMsg : oldMsg + fullMsg);
        }
    }

    protected static String findXlaFieldName(String fieldNum) {
        // An empty or null field number gives an empty name without a metadata lookup.
        if (StringUtils.isEmpty(fieldNum)) {
            return "";
        }
        // Display names come from the fah_subledger_tmp entity's metadata, for head and line
        // fields alike.
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType("fah_subledger_tmp");
        IDataEntityProperty property = entityType.findProperty(fieldNum);
        // An unknown property falls back to the raw field number; otherwise the display name in
        // the current locale is used.
        return property == null ? fieldNum : property.getDisplayName().getLocaleValue();
    }

}
