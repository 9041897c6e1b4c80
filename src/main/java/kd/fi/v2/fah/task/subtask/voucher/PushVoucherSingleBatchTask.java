/*
 * Moves one batch of draft vouchers into the general ledger and submits them. doTaskJob runs three
 * guarded phases. First it stamps the batch sequence number on the voucher ids. Next it gets
 * voucher numbers and runs the pre-save pass, which fills in numbers, truncates dates and collects
 * the cash-flow entry ids to clear. Then it inserts headers in their own transaction, inserts
 * lines in batches on executor threads and waits for every batch. Failure in any phase marks the
 * related event and subledger statuses as failed, and rows already inserted are deleted. The
 * shared state is stepMeter for timing and futureListThreadMap_DB, which holds the pending
 * line-save tasks until checkFutureFinish waits on them.
 */
package kd.fi.v2.fah.task.subtask.voucher;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.FahDB;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.bos.util.ExceptionUtils;
import kd.fi.v2.fah.autogen.dtos.voucher.GlVoucherDTOs;
import kd.fi.v2.fah.autogen.dtos.voucher.GlVoucherEntryDTOs;
import kd.fi.v2.fah.autogen.enums.voucher.GlVoucherEnum;
import kd.fi.v2.fah.cache.task.FahTaskShareCacheFactory;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.event.EventReverseStatusEnum;
import kd.fi.v2.fah.constant.enums.xla.FahEvtAndXlaNumGenModeEnum;
import kd.fi.v2.fah.converters.basedata.BatchQueryDynamicObjectConvertor;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.converters.dynamicobjects.DtoToDynamicObjectConvertHelper;
import kd.fi.v2.fah.dao.engine.reverse.ReverseBillDataTaskDaoImpl;
import kd.fi.v2.fah.dao.sys.FahBaseDaoImpl;
import kd.fi.v2.fah.exception.FahServiceException;
import kd.fi.v2.fah.log.FahBgTaskLogger;
import kd.fi.v2.fah.models.voucher.FahGLVoucher;
import kd.fi.v2.fah.models.voucher.FahGLVoucherEntry;
import kd.fi.v2.fah.optimizor.FahOptimizeControlPanel;
import kd.fi.v2.fah.services.coderules.GLCodeRuleServicesImpl;
import kd.fi.v2.fah.services.vch.FahPushVoucherServiceImpl;
import kd.fi.v2.fah.sqlbuilder.impl.GLVoucherAndExtFieldInsertSqlBuilder;
import kd.fi.v2.fah.task.common.AbstractCommonDataWorkTask;
import kd.fi.v2.fah.task.executor.FahExecutorFactory;
import kd.fi.v2.fah.task.executor.FahExecutorTaskTypeEnum;
import kd.fi.v2.fah.task.executor.impl.FahBaseTaskExecutionBlockImpl;
import kd.fi.v2.fah.task.params.input.PushVoucherSingleBatchTaskInputParam;
import kd.fi.v2.fah.task.result.FahSimpleTaskResult;
import kd.fi.v2.fah.util.NewEventCashFlowClearUtil;
import kd.fi.v2.fah.utils.DateValueUtils;
import kd.fi.v2.fah.utils.concrrent.FahFutureUtils;
import kd.fi.v2.fah.utils.timemeter.FahSingleStepTimeCostMeter;
import kd.fi.v2.fah.utils.timemeter.SingleStepTimeCostMeter;

/**
 * 事件生成凭证任务：按事务过账生成凭证后，再推送凭证的任务<br>
 * (此为单批次凭证推送任务，由主任务分批触发)<br>
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class PushVoucherSingleBatchTask extends AbstractCommonDataWorkTask<PushVoucherSingleBatchTaskInputParam> {
	private static final Log logger = LogFactory.getLog(PushVoucherSingleBatchTask.class);
	// Shared service instance that performs every database read, status update and submit call in
	// this task.
	protected final FahPushVoucherServiceImpl pushService = FahPushVoucherServiceImpl.getInstance();
	// Either passed in by the caller or looked up in init by request id; it supplies the task
	// logger, the lookup cache and the extension-field info for the header and line insert
	// builders.
	private FahTaskShareCacheFactory.FahTaskShareComponentPack taskShareComponentPack;
	// Built in init after the component pack is resolved, because it writes to the pack's task
	// logger.
	private SingleStepTimeCostMeter stepMeter;
	// 按主线程名 记录凭证行异步保存的子任务，用于统一等待完成
	private final Map<String, List<FahBaseTaskExecutionBlockImpl<?, ?, String>>> futureListThreadMap_DB = new ConcurrentHashMap<>(8);

	// With no pack given, init fetches the shared pack for this request.
	public PushVoucherSingleBatchTask(PushVoucherSingleBatchTaskInputParam taskInputParam) {
		super(taskInputParam);
		this.init();
	}
	// A pack supplied here is kept, and init then skips the lookup.
	public PushVoucherSingleBatchTask(PushVoucherSingleBatchTaskInputParam taskInputParam,
									  FahTaskShareCacheFactory.FahTaskShareComponentPack taskShareComponentPack) {
		super(taskInputParam);
		this.taskShareComponentPack = taskShareComponentPack;
		this.init();
	}

	// The pack lookup is keyed by request id plus a flag for reverse events, so reverse and normal
	// runs of one request get separate packs.
	@Override
	protected void init() {
		// 初始化必要的组件
		if (taskShareComponentPack == null) {
			taskShareComponentPack = FahTaskShareCacheFactory.getInstance()
					.getTaskShareComponentPack(inputParam.getRequestId(),
							inputParam.getReverseStatus() == EventReverseStatusEnum.REVERSE_EVENT);
		}
		// 每个步骤耗时 信息收集器
		this.stepMeter = new FahSingleStepTimeCostMeter(inputParam.getRequestId(), "PushVoucherSingleBatchTask",
				logger, taskShareComponentPack.taskLogger);
	}

	// Returns the distinct voucher ids of the batch. If any phase fails, the statuses are reset
	// and a FahServiceException wraps the cause.
	@Override
	public FahSimpleTaskResult doTaskJob() throws Exception{
		long requestId = this.inputParam.getRequestId();
		final GlVoucherDTOs voucherDTOs = inputParam.getVoucherDTOs();
		int pushGrpSeq = inputParam.getBatchSeqNo();
		boolean isPreview = inputParam.isPreviewMode();

		FahSimpleTaskResult<Collection<Long>> mergeResult = new FahSimpleTaskResult<>(requestId, this, inputParam);
		// The result object is created before the first step so that even a partial run has a
		// result to return.
		mergeResult.resetTaskStatistic(1, 3);

		String stageName = null;
		Set<Long> vchIds = null;
		// 凭证推送表 记录凭证批次号 记录成功的凭证id
		try {
			// The Id column may repeat across rows, so only its distinct values are taken; they
			// become both the task result and the filter for every later update.
			vchIds = (Set<Long>) voucherDTOs.getColumnAllDistinctValues(GlVoucherEnum.Id.getDBFieldIndex());
			mergeResult.setResult(vchIds);

			stepMeter.startStep(stageName = "Update Voucher_If Push Group Sequence No:" + pushGrpSeq);
			// Every voucher gets this batch number, and the error handling of the next phase then
			// finds the batch by PushGrpId instead of by id list.
			this.pushService.update_voucher_pushGrpSeq(vchIds, pushGrpSeq);  // update batch No
			stepMeter.stepCompleted();
		} catch (Exception ex) {
			ex.printStackTrace();
			String msg = String.format("PushOneToOneVoucherSingleBatchTask: Error on [%s] Request=%d, Batch:%d", stageName, requestId, pushGrpSeq) + " -> " + ex.getLocalizedMessage();
			logger.error(msg, ex);
			// vchIds is still null here if reading the id column was what failed, and the status
			// reset below then gets null.
			stepMeter.stepFailed(ex);

			// 可能没有更新成功
			this.pushService.update_XLA_and_Event_Status_ByGrpId(requestId, vchIds,
					FahPushVoucherServiceImpl.FilterIDFieldTypeEnum.SrcRecId, isPreview, Boolean.FALSE, stepMeter);
			// stageName names the step that failed, because each startStep also assigns it.
			throw new FahServiceException(msg, ex);
		}
		// 调用 codeRule 服务 获取凭证编号 + PreSave处理
		try {
			// 调用CodeRule服务，获取凭证编号
			stepMeter.startStep(stageName = "Get Voucher Number From CodeRule Service. PushGrpId:" + pushGrpSeq);
			// One number per voucher row, in the DTO's row order; onBeforeSaveGLVoucher reads them
			// by that same index.
			String[] vchNumbers = batch_get_voucher_numbers(voucherDTOs, inputParam.getGL_Voucher_EntityType(), taskShareComponentPack.getDynLookupCache());
			stepMeter.stepCompleted();

			// 凭证编号批量生成后 PreSave处理(回填编号、收集需清理的现金流数据)
			stepMeter.startStep(stageName = "Pre-Save Voucher Process. PushGrpId:" + pushGrpSeq);
			Map<String, Set<Long>> dataClearMap = new HashMap<>();
			// dataClearMap is filled here and read only in doTransferVoucherToGL, so this pass
			// must run first.
			onBeforeSaveGLVoucher(voucherDTOs.createViewDTO(), vchNumbers, inputParam.isNeedTruncateTime(),dataClearMap,inputParam.getFetchLineBatchSize());

			// The numbers are already copied into the DTO rows, so the array can be released
			// before the large line transfer.
			vchNumbers = null;  // 释放内存 几千行内存占用
			stepMeter.stepCompleted();

			// 凭证转换 即从草稿凭证转换为 总账凭证(一对一转换)
			stepMeter.startStep(stageName = "Transfer Draft Voucher to GL. PushGrpId:" + pushGrpSeq);
			// 直接使用DAO层 实现数据库Insert
			doTransferVoucherToGL(voucherDTOs, vchIds, inputParam.getFetchLineBatchSize(),dataClearMap);
			stepMeter.stepCompleted();
		} catch (Exception ex) {
			ex.printStackTrace();
			String msg = String.format("PushOneToOneVoucherSingleBatchTask: Error on [%s] Request=%d, Batch:%d", stageName, requestId, pushGrpSeq) + " -> " + ex.getLocalizedMessage();
			logger.error(msg, ex);
			stepMeter.stepFailed(ex);

			// 设置推送页面 凭证错误状态标识
			Map<String, Set<Long>> vchErrorGrps = new HashMap<>(1);
			// The error map uses the message as its key and the batch number as its group, so the
			// whole batch is flagged by PushGrpId with this message.
			vchErrorGrps.put(msg, Collections.singleton((long) pushGrpSeq));
			this.pushService.update_XLA_and_Event_Status(requestId,
					FahPushVoucherServiceImpl.FilterIDFieldTypeEnum.PushGrpId,
					Collections.emptyList(),
					Collections.singleton(pushGrpSeq),
					vchErrorGrps,
					isPreview, stepMeter);
			throw new FahServiceException(msg, ex);
		}

		// 提交总账凭证
		try {
			stepMeter.startStep("Submit GL Voucher. PushGrpId:" + pushGrpSeq);
			Map<String, String> operateParams = null;
			// A reverse event passes the fah_reverse_voucher operation parameter to the submit; a
			// normal event passes null.
			if (inputParam.getReverseStatus() == EventReverseStatusEnum.REVERSE_EVENT) {
				operateParams = new HashMap<>(1);
				operateParams.put("fah_reverse_voucher", "true");
			}
			// Submit errors have no catch here, so they go straight to the caller with no status
			// reset; the finally block still closes the step.
			this.pushService.submitGLVoucher_new(requestId, pushGrpSeq, vchIds, inputParam.isPreviewMode(), inputParam.getBillGrp(), operateParams);
		} finally {
			stepMeter.stepCompleted();
		}

		return mergeResult;
	}

        /**
	 * 使用基础服务 生成凭证的的单据编码
	 *
	 * @param voucherDTOs 批处理凭证viewDto
	 * @return 凭证编号列表
	 */
	protected String[] batch_get_voucher_numbers(GlVoucherDTOs voucherDTOs,MainEntityType mainEntityType,BatchQueryDynamicObjectConvertor dynLookupCache) {
		// Both modes take the count from this converted list, and the code rule service also needs
		// the DynamicObjects themselves.
		List<DynamicObject> voucherDyns = DtoToDynamicObjectConvertHelper.toDynamicObjectList(voucherDTOs, mainEntityType,dynLookupCache);
		if (FahOptimizeControlPanel.getVchNumGenMode() == FahEvtAndXlaNumGenModeEnum.SIMPLE) {
			String[] simpleNumArr = new String[voucherDyns.size()];

			// 简单模式：直接使用生成的长整型ID作为凭证编号
			long[] genLongIds = DB.genLongIds("gl_voucher", voucherDyns.size());
			int index = 0;
			for (long genLongId : genLongIds) {
				simpleNumArr[index++] = String.valueOf(genLongId);
			}
			return simpleNumArr;
		}

		// 普通模式
		// generate number
		List<String>  voucherNumbers = GLCodeRuleServicesImpl.getNumbers("gl_voucher", voucherDyns);

		return voucherNumbers.toArray(new String[0]);
	}

	/**
	 * Doc: 保存单据时前的准备处理<br>
	 * 完成必要计算信息的回填<br>
	 *
	 * @param viewDtos 批量凭证 view DTO
	 * @param vchNumbers 凭证单据编号
	 * @param needTruncateTime 是否需要去掉时间，预防性处理
	 * return 当前凭证ids
	 */
	protected Set<Long> onBeforeSaveGLVoucher(GlVoucherDTOs viewDtos, String[] vchNumbers, boolean needTruncateTime, Map<String, Set<Long>> dataClearMap,int fetchLineBatchSize) {
		// 预防性
		final Calendar calendar = needTruncateTime ? GregorianCalendar.getInstance() : null;

		// Returns the header ids of every row it visits, each stored once.
		Set<Long> headerIds = new HashSet<>(viewDtos.getTotalRowCnt());
		stepMeter.startNewSubStepGrp("onBeforeSaveGLVoucher");
		stepMeter.startStep("Loop GlVoucherDTOs");

		int rowIndex = 0;
		// 用于存储辅助信息
		Map<Long, Tuple<Long, Date>> headDataCache = new HashMap<>(viewDtos.getTotalRowCnt());

		// vchNumbers[rowIndex] must line up with the row being visited. A numbers array shorter
		// than the row count stops the loop with an index error.
		while (viewDtos.moveToNextParamRow() >= 0) {
			// 回填编号
			viewDtos.setNumber(vchNumbers[rowIndex++]);
			if (needTruncateTime) {
				// The one Calendar instance is reused for every row, to cut both dates back to the
				// start of the day.
				viewDtos.setBizDate(DateValueUtils.truncateDate(calendar, viewDtos.getBizDate()));
				viewDtos.setBookedDate(DateValueUtils.truncateDate(calendar, viewDtos.getBookedDate()));
			}
			//处理现金流项目的清理
			headerIds.add(viewDtos.getId());

			// The booked date is cached after truncation, so the cash-flow check sees the same
			// date that will be saved.
			headDataCache.put(viewDtos.getId(), Tuple.create(viewDtos.getOrgId(),viewDtos.getBookedDate()));

			// For a reverse event the new voucher points back to the original voucher as its
			// source bill, but only when the reverse map has an entry for this id.
			if (inputParam.getReverseStatus() == EventReverseStatusEnum.REVERSE_EVENT) {
				if ((null != inputParam.getReverVchIdMap()) && (null != inputParam.getReverVchIdMap().get(viewDtos.getId()))) {
					viewDtos.setSourceBillType("gl_voucher");
					viewDtos.setSourceBillId(inputParam.getReverVchIdMap().get(viewDtos.getId()));
				}
			}
		}
		stepMeter.stepCompleted();

		stepMeter.startStep("Clear Cash FlowData");
		// The map is merged in, not replaced, so the caller's instance carries the ids to
		// doTransferVoucherToGL.
		dataClearMap.putAll(clearCashFlowData(headDataCache,fetchLineBatchSize));
		stepMeter.stepCompleted();
		stepMeter.completedSubStepGrp();
		return headerIds;
	}

	// Rebuilds light voucher models from the stored lines only so the cash-flow util can decide
	// which entries to clear. An empty cache returns an empty map without loading anything.
	private Map<String, Set<Long>> clearCashFlowData(Map<Long, Tuple<Long, Date>> headDataCache,int fetchLineBatchSize) {

		if(headDataCache.isEmpty()){
			return new HashMap<>();
		}
		Iterator<GlVoucherEntryDTOs> lineIterator = pushService.load_need_push_voucher_line(headDataCache.keySet(),fetchLineBatchSize);

		// A new FahGLVoucher starts each time the header id changes between consecutive lines. For
		// example, lines with header ids 10, 10, 11 give two vouchers, with two entries and one
		// entry.
		long lastVchHeaderId = -1;

		List<FahGLVoucher> vouchers = new ArrayList<>(headDataCache.size());

		FahGLVoucher voucher = null;
		while (lineIterator.hasNext()) {
			GlVoucherEntryDTOs vchLineBatchBuf = lineIterator.next();
			GlVoucherEntryDTOs lineViewDto = vchLineBatchBuf.createViewDTO();
			while (lineViewDto.moveToNextParamRow() >= 0) {
				long curVchHeaderId = lineViewDto.getId();
				// 逐个分录行处理
				if (curVchHeaderId != lastVchHeaderId) {
					voucher = new FahGLVoucher();
					lastVchHeaderId = curVchHeaderId;
					// The lines are loaded by this cache's key set, so each header id found here
					// has its org id and booked date.
					Tuple<Long, Date> dateTuple = headDataCache.get(curVchHeaderId);
					voucher.setOrgId(dateTuple.item1);
					voucher.setBookedDate(dateTuple.item2);
					vouchers.add(voucher);
				}

				FahGLVoucherEntry entry = new FahGLVoucherEntry();
				entry.setEntryId(lineViewDto.getEntryId());
				entry.setAccountId(lineViewDto.getAccountId());
				entry.setAssgrpId(lineViewDto.getAssgrpId());
				entry.setDcDirectory(ObjectConverterFactory.getInteger(lineViewDto.getEntryDC()));
				entry.setSupcfamount(lineViewDto.getSuppCfAmount());
				entry.setLocalCredit(lineViewDto.getLocalCredit());
				entry.setLocalDebit(lineViewDto.getLocalDebit());
				entry.setMaincfamount(lineViewDto.getMainCfAmount());
				entry.setMaincfitemID(lineViewDto.getMainCfItemId());
				entry.setMaincfassgrp(lineViewDto.getMainCfAssGrpId());
				entry.setSupcfitemID(lineViewDto.getSuppCfItemId());
				// The entry holds the header id, which links each line to its voucher.
				entry.setId(curVchHeaderId);
				if(voucher!=null){
					voucher.getEntryRows().add(entry);
				}
			}
		}
		// The result lists entry ids under the keys MAIN and SUP, which the line transfer reads to
		// blank the main or supplementary cash-flow fields.
		return NewEventCashFlowClearUtil.collectCFData(vouchers);
	}

	// Returns {total line count, number of line batches}. The lines are loaded a second time here,
	// page by page with fetchLineBatchSize lines per page, and each page is saved as one batch.
	protected int[] doTransferVoucherToGL(GlVoucherDTOs voucherDTOs, Collection<Long> headerIds, int fetchLineBatchSize, Map<String, Set<Long>> dataClearMap) {
		stepMeter.startNewSubStepGrp("doTransferVoucherToGL");

		// 按头信息 列表 分页 获取凭证行信息
		stepMeter.startStep("load_need_push_voucher_line");
		Iterator<GlVoucherEntryDTOs> lineIterator = pushService.load_need_push_voucher_line(headerIds, fetchLineBatchSize);
		stepMeter.stepCompleted();

		long lastVchHeaderId = -1;
		// Line numbers restart at each change of header id and run on across pages. For example,
		// a header with three lines gets seq 1, 2, 3 even when its lines span two pages.
		int vchLineSeqNo = 0;
		int lineSaveBatchCnt = 0;
		int totalLineCnt = 0;
		try {
			// =======1.插入凭证头表================
			stepMeter.startStep("save GL Voucher Header");
			// 动态设置 当前Block的扩展字段 信息
			((GLVoucherAndExtFieldInsertSqlBuilder) voucherDTOs.getInnerSqlBuilder()).setExtendsFieldInfo(taskShareComponentPack.glVoucherExtendFields[0]);

			// 使用新的事务 进行凭证头部数据的保存
			try (TXHandle h = TX.requiresNew("saveVchHead")) {
				// Headers commit in their own transaction before any line is saved. After a later
				// failure they must be deleted explicitly, which the catch block does.
				FahBaseDaoImpl.doInsertEx(FAHCommonConstant.FI, voucherDTOs);
			}
			stepMeter.stepCompleted(String.format("GLVoucher Header Cnt=%d", voucherDTOs.getTotalRowCnt()));

			// ======2.循环凭证行列表 保存数据======
			stepMeter.startStep("save GL Voucher Lines");
			while (lineIterator.hasNext()) {
				final GlVoucherEntryDTOs vchLineBatchBuf = lineIterator.next();
				// 动态设置 当前Block的扩展字段 信息
				((GLVoucherAndExtFieldInsertSqlBuilder) vchLineBatchBuf.getInnerSqlBuilder())
						.setExtendsFieldInfo(taskShareComponentPack.glVoucherExtendFields[1]);

				final GlVoucherEntryDTOs lineViewDto = vchLineBatchBuf.createViewDTO();

				// 逐个分录行处理
				while (lineViewDto.moveToNextParamRow() >= 0) {
					long curVchHeaderId = lineViewDto.getId();
					if (curVchHeaderId != lastVchHeaderId) {
						// 凭证头变更，清理行序号
						vchLineSeqNo = 0;
						lastVchHeaderId = curVchHeaderId;
					}

					vchLineSeqNo++;
					lineViewDto.setSeq(vchLineSeqNo);

					// MAIN and SUP may be missing from the map when nothing needs clearing; the
					// null checks allow for that.
					Set<Long> mainClearSet = dataClearMap.get("MAIN");
					Set<Long> supClearSet = dataClearMap.get("SUP");
					Long entryId = lineViewDto.getEntryId();
					// A listed entry has its main cash-flow amount zeroed and its item and assist
					// group set to 0; the supplementary side below clears only amount and item.
					if(mainClearSet!=null && mainClearSet.contains(entryId)){
						lineViewDto.setMainCfAmount(BigDecimal.ZERO);
						lineViewDto.setMainCfItemId(0L);
						lineViewDto.setMainCfAssGrpId(0L);
					}

					if(supClearSet!=null && supClearSet.contains(entryId)){
						lineViewDto.setSuppCfAmount(BigDecimal.ZERO);
						lineViewDto.setSuppCfItemId(0L);
					}
				}

				// The rows changed through the view are saved from the page buffer they were read
				// from. The last page is flagged, which makes it run on the synchronous executor.
				this.saveVoucherLineAsync(vchLineBatchBuf, lineSaveBatchCnt++, lineIterator.hasNext());
				totalLineCnt += vchLineBatchBuf.getTotalRowCnt();
			}

			//================= 线程同步 ===========================
			long requestId = getInputParam().getRequestId();
			FahBgTaskLogger taskLogger = FahTaskShareCacheFactory.getTaskLogger(requestId);
			// 确保所有凭证行保存子任务已经完成
			FahFutureUtils.checkFutureFinish("vchLineDB", futureListThreadMap_DB, requestId, taskLogger);


			stepMeter.stepCompleted(String.format("Line Save Batch:%d, Total LineCnt=%s", lineSaveBatchCnt, totalLineCnt));
			// 如果是反向事件，将新凭证与原凭证的关联关系记入表
			if (inputParam.getReverseStatus() == EventReverseStatusEnum.REVERSE_EVENT) {
				// The reverse relation commits in its own transaction, and
				// clearVchHeadAndLineDirtyData removes it again if a later step fails.
				try (TXHandle h = TX.requiresNew("saveVchReverseRelation")) {
					// 这里新凭证又放到反结转凭证目标单，原凭证放到反结转凭证源单
					ReverseBillDataTaskDaoImpl.saveGlReverseRelation(inputParam.getReverVchIdMap(), inputParam.getReverseWay());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			stepMeter.stepFailed(ex);
			logger.error(ex.getLocalizedMessage(), ex);
			// Pending line saves are awaited before the cleanup, so the deletes do not run while
			// inserts are still in progress.
			FahFutureUtils.checkFutureFinish("vchLineDB", futureListThreadMap_DB,
					this.requestId, this.taskLogger);

			// 出现异常时，清理相关脏数据
			clearVchHeadAndLineDirtyData(headerIds);
			// Rethrown after cleanup, so doTaskJob still marks the batch as failed.
			throw ex;
		}
		return new int[]{totalLineCnt, lineSaveBatchCnt};
	}


	/**
	 * Doc: 清理已保存的凭证头行<br>
	 *
	 * @param vchHeadIds 错误的凭证头Ids
	 */
	protected void clearVchHeadAndLineDirtyData(Collection<Long> vchHeadIds) {
		if (CollectionUtils.isEmpty(vchHeadIds)) {
			return;
		}

		SqlBuilder vchLineDeleteSql = new SqlBuilder();
		SqlBuilder vchHeadDeleteSql = new SqlBuilder();
		vchLineDeleteSql.appendIn("delete from t_gl_voucherentry where fid", vchHeadIds.toArray());
		vchHeadDeleteSql.appendIn("delete from t_gl_voucher where fid", vchHeadIds.toArray());

		try (TXHandle h = TX.requiresNew("clearVchHeadAndLineDirtyData")) {
			FahDB.execute(FAHCommonConstant.FI, vchLineDeleteSql);
			FahDB.execute(FAHCommonConstant.FI, vchHeadDeleteSql);
			if (inputParam.getReverseStatus() == EventReverseStatusEnum.REVERSE_EVENT) {
				SqlBuilder vchRelateDeleteSql = new SqlBuilder();
				vchRelateDeleteSql.appendIn("delete from T_gl_reverserelation where ftargentityid", vchHeadIds.toArray());
				FahDB.execute(FAHCommonConstant.FI, vchRelateDeleteSql);
			}
		}
	}


	// 异步保存凭证行列表
	protected void saveVoucherLineAsync(final GlVoucherEntryDTOs vchLineBatchBuf, int lineSaveBatchCnt, boolean lastBatch) {
		// The trace id is read on the calling thread and set again inside the worker, so logs from
		// both threads share it.
		String traceId = RequestContext.get().getTraceId();
		long requestId = getInputParam().getRequestId();
		FahBaseTaskExecutionBlockImpl<?, ?, String> future_vchLineDB = new FahBaseTaskExecutionBlockImpl<>(
				// 传递凭证行存储批次号
				lineSaveBatchCnt,
				vchLineBatchBuf, (srcData) -> {
					// 耗时操作
					RequestContext.get().setTraceId(traceId);
					// Each batch inserts in its own transaction. On failure it marks rollback,
					// writes the stack trace to the task log and rethrows, so the error surfaces
					// when the task is awaited.
					try (TXHandle h = TX.requiresNew("saveVchLine")) {
						try {
							FahBaseDaoImpl.doInsertEx(FAHCommonConstant.FI, srcData);
						} catch (Exception e) {
							h.markRollback();
							String errMsg = ExceptionUtils.getExceptionStackTraceMessage(e);
							// 数据库操作异常的情况，写入日志
							logger.error("buildEventData_saveVoucherLineAsync, err: {}", errMsg);
							FahTaskShareCacheFactory.getTaskLogger(requestId)
									.addDetailEntryErr("buildEventData_saveVoucherLineAsync, err:" + errMsg);
							// 这里也不处理错误情况，直接抛出到外层
							throw e;
						}
					}
					// The executing thread's name is the task's result value.
					return Thread.currentThread().getName();
				});

		// 每个子任务执行后 将对应的future累加到当前任务线程中 用于统一读取等待方式实现 同步操作
		String mainThread = Thread.currentThread().getName();
		// The task is registered before it is handed to the executor, so checkFutureFinish always
		// sees it, even if it finishes at once.
		futureListThreadMap_DB.computeIfAbsent(mainThread, (k) -> new LinkedList<>()).add(future_vchLineDB);
		// 设置 最后一批 是同步线程 否则是 异步保存
		FahExecutorTaskTypeEnum taskTypeEnum = lastBatch ? FahExecutorTaskTypeEnum.SyncThread : FahExecutorTaskTypeEnum.SaveVchLineDB;
		FahExecutorFactory.getExecutor(taskTypeEnum).execute(future_vchLineDB);
	}
}
