/*
 * Pushes generated accounting vouchers to the general ledger through an external voucher submit
 * operation, then records the outcome. submitGLVoucher_new drives the flow: it submits a push
 * group's vouchers in a new transaction, writes event trackers for the successful ones, and
 * deletes the vouchers that failed. If anything throws, it rolls that work back and retries the
 * delete in a second new transaction. Its finally block always writes failed bills and event/XLA
 * header statuses, so a failed or rolled-back submit still leaves FAIL and PUSH_FAILED records.
 * The thin load, save and update methods delegate to the push and tracker DAO singletons, and
 * FilterIDFieldTypeEnum picks the column that id collections are matched on.
 */
package kd.fi.v2.fah.services.vch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.logback.LogbackFactory;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.autogen.dtos.voucher.GlVoucherDTOs;
import kd.fi.v2.fah.autogen.dtos.voucher.GlVoucherEntryDTOs;
import kd.fi.v2.fah.cache.task.FahTaskShareCacheFactory;
import kd.fi.v2.fah.constant.enums.event.BillDataProcessErrorCategoryEnum;
import kd.fi.v2.fah.constant.enums.event.EventReverseStatusEnum;
import kd.fi.v2.fah.constant.enums.event.FahEventHeadStatusEnum;
import kd.fi.v2.fah.constant.enums.event.FahEventStageEnum;
import kd.fi.v2.fah.constant.enums.xla.FahXLAVoucherStatusEnum;
import kd.fi.v2.fah.dao.engine.vch.FahEvtTrackerDaoImpl;
import kd.fi.v2.fah.dao.engine.vch.FahPushGLVoucherDaoImpl;
import kd.fi.v2.fah.dao.query.tracker.FahDapTrackerDao;
import kd.fi.v2.fah.models.vchmerge.BillToVchMappingInfo;
import kd.fi.v2.fah.services.IFahService;
import kd.fi.v2.fah.services.extmservice.common.CommonOperation;
import kd.fi.v2.fah.services.extmservice.common.FahExtMServiceHelper;
import kd.fi.v2.fah.services.extmservice.common.OperationParseResult;
import kd.fi.v2.fah.services.extmservice.common.OperationResultType;
import kd.fi.v2.fah.services.reverse.FahReverseServiceImpl;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.v2.fah.utils.timemeter.FahSingleStepTimeCostMeter;
import kd.fi.v2.fah.utils.timemeter.SingleStepTimeCostMeter;

public class FahPushVoucherServiceImpl implements IFahService {

	private static final Log logger = LogbackFactory.getLog(FahPushVoucherServiceImpl.class);

	/**
	 * One shared instance; its fields are only DAO singletons and entity metadata, so no per-call
	 * state is kept here.
	 */
	private static final FahPushVoucherServiceImpl instance = new FahPushVoucherServiceImpl();

	public static FahPushVoucherServiceImpl getInstance() {
		return instance;
	}

	/**
	 * Tells the DAO updates which column the passed ids refer to: push group sequence, save batch
	 * number, or source record id.
	 */
	public enum FilterIDFieldTypeEnum {

		PushGrpId("fPushBatchNo"), SaveBatchId("fSaveBatchNo"), SrcRecId("fId");

		private String targetFieldName;

		FilterIDFieldTypeEnum(String fieldName) {
			this.targetFieldName = fieldName;
		}

		public String getTargetFieldName() {
			return this.targetFieldName;
		}

	}

	protected FahPushGLVoucherDaoImpl pushDao = FahPushGLVoucherDaoImpl.getInstance();

	protected FahEvtTrackerDaoImpl trackerDao = FahEvtTrackerDaoImpl.getInstance();

	protected MainEntityType GL_Voucher_EntityType = EntityMetadataCache.getDataEntityType("gl_voucher");

	public VoucherPushGrpCollection load_push_voucher_groups(long requestId) {
		return pushDao.load_push_voucher_groups(requestId);
	}

	public BillToVchMappingInfo load_vch_mapping_info(long requestId) {
		return pushDao.load_vch_mapping_info(requestId);
	}

	public Iterator<GlVoucherDTOs> loadOneToOnePushVoucher(long requestId, int fetchBatchSize) {
		return pushDao.loadOneToOnePushVoucher(requestId, fetchBatchSize);
	}

	public GlVoucherDTOs loadNeedToPushVoucher(Collection<Long> ids) {
		return pushDao.loadNeedToPushVoucher(ids);
	}

	public boolean update_voucher_pushGrpSeq(Collection<Long> headerIds, int pushGrpSeq) {
		return pushDao.update_voucher_pushGrpSeq(headerIds, pushGrpSeq);
	}

	public Iterator<GlVoucherEntryDTOs> load_need_push_voucher_line(Collection<Long> headerIds, int fetchBatchSize) {
		return pushDao.load_need_push_voucher_line(headerIds, fetchBatchSize);
	}

	/**
	 * Reverse flow passes TRUE for both DAO flags and filters on the save batch number, while the
	 * general overload below always passes FALSE as the second flag.
	 */
	public boolean save_VchToEvtTracker_ByGrpIds_For_Reverse(long mergeTask_RequestId, Collection<Integer> grpIds) {
		return this.trackerDao.save_VchToEvtTracker_ByGrpIds(mergeTask_RequestId, grpIds, Boolean.TRUE, Boolean.TRUE,
				FahPushVoucherServiceImpl.FilterIDFieldTypeEnum.SaveBatchId);
	}

	public boolean save_VchToEvtTracker_ByGrpIds(long mergeTask_RequestId, Collection grpIds, boolean useTempTable,
			FahPushVoucherServiceImpl.FilterIDFieldTypeEnum selectType) {
		return this.trackerDao.save_VchToEvtTracker_ByGrpIds(mergeTask_RequestId, grpIds, useTempTable, Boolean.FALSE,
				selectType);
	}

	public boolean save_NotPushedXLALineEvtTracker_ByVchIds(long mergeTask_RequestId, Collection<?> vchIds,
			boolean useTempTable) {
		return this.trackerDao.save_NotPushedXLALineEvtTracker_ByVchIds(mergeTask_RequestId, vchIds, useTempTable);
	}

	public List<PairTuple<Integer, Integer>> get_NotNeedPushed_XLA_Header_Grps(long mergeTask_RequestId) {
		return this.trackerDao.get_NotNeedPushed_XLA_Header_Grps(mergeTask_RequestId);
	}

	/**
	 * Saves trackers for XLA header groups that need no push, batching groups so each DAO call
	 * covers about batchSize rows. Each pair's key is a group id and its value a row count added
	 * to the running count. A call fires once the count reaches batchSize or no groups remain.
	 * Example: batchSize 100 and groups of 60, 50 and 30 send [g1,g2] (110) and then [g3] (30),
	 * returning 140; a single group larger than batchSize goes alone.
	 */
	public int save_NoNeedPush_VchToEvtTracker_ByGrpIds(long mergeTask_RequestId, boolean useTempTable, int batchSize) {
		List<PairTuple<Integer, Integer>> notNeedPush_XLA_Header_Grps = get_NotNeedPushed_XLA_Header_Grps(
				mergeTask_RequestId);
		if (notNeedPush_XLA_Header_Grps == null || notNeedPush_XLA_Header_Grps.isEmpty()) {
			return 0;
		}

		// The same list is reused and cleared after each call, so every call sees only its own
		// batch of group ids.
		List<Integer> sqlParams = new ArrayList<Integer>(batchSize);
		int totalCnt = 0, currentBatchCnt = 0;
		PairTuple<Integer, Integer> grp;
		// All batches run inside one TX.required scope rather than a transaction per batch.
		try (TXHandle tx = TX.required()) {
			Iterator<PairTuple<Integer, Integer>> iterator = notNeedPush_XLA_Header_Grps.iterator();
			while (iterator.hasNext()) {
				if ((grp = iterator.next()) == null) {
					continue;
				}
				sqlParams.add(grp.getKey());
				currentBatchCnt += grp.getValue();
				// Keep collecting while the running count is under the threshold and more groups
				// follow.
				if (currentBatchCnt < batchSize && iterator.hasNext()) {
					continue;
				}
				// Uses the four-argument DAO overload, with FALSE before useTempTable, unlike the
				// five-argument calls above.
				this.trackerDao.save_VchToEvtTracker_ByGrpIds(mergeTask_RequestId, sqlParams, Boolean.FALSE,
						useTempTable);
				sqlParams.clear();
				totalCnt += currentBatchCnt;
				currentBatchCnt = 0;
			}
		}

		return totalCnt;
	}

	public int update_EventHeader_Status(long mergeTask_RequestId, Collection grpIds,
			FahPushVoucherServiceImpl.FilterIDFieldTypeEnum FilterIDFieldTypeEnum, FahEventStageEnum eventStage,
			FahEventHeadStatusEnum eventStatus) {
		return pushDao.update_EventHeader_Status_poc(mergeTask_RequestId, grpIds, FilterIDFieldTypeEnum, eventStage,
				eventStatus);
	}

	public int update_XLAHeader_Status(long mergeTask_RequestId, Collection grpIds,
			FahPushVoucherServiceImpl.FilterIDFieldTypeEnum FilterIDFieldTypeEnum,
			FahXLAVoucherStatusEnum voucherStatus, boolean fromTempTable) {
		return pushDao.update_XLAHeader_Status_poc(mergeTask_RequestId, grpIds, FilterIDFieldTypeEnum, voucherStatus,
				fromTempTable);
	}

	/**
	 * Submits one push group's vouchers and always ends by writing event and XLA header statuses
	 * for the ids in the final result.
	 */
	public void submitGLVoucher_new(long mergeTask_RequestId, int pushGrpSeq, Collection<Long> vchIds,
			boolean useTempTable, BillToVchMappingInfo.BillGrp billGrpLookup, Map<String, String> operateParams) {

		// Empty input returns before the try, so no status update runs for it.
		if (vchIds == null || vchIds.isEmpty()) {
			return;
		}

		FahTaskShareCacheFactory.FahTaskShareComponentPack shareComponentPack = FahTaskShareCacheFactory.getInstance()
				.getTaskShareComponentPack(mergeTask_RequestId);

		FahSingleStepTimeCostMeter stepMeter = new FahSingleStepTimeCostMeter(mergeTask_RequestId,
				String.format("FahPushVoucherServiceImpl: PusGrpSeq=%s", pushGrpSeq), logger);

		List<Integer> pushGrpIds = Collections.singletonList(pushGrpSeq);

		// Starts as a Null_Result with empty collections, so the finally block has a usable result
		// even if the submit throws before this is reassigned.
		OperationParseResult submitResult = new OperationParseResult(OperationResultType.Null_Result, null,
				new HashSet(), new HashMap(), Collections.emptyList());

		// Defaults to push-group ids so statuses are written per group unless the submit result
		// sets a different field type.
		submitResult.setIdFieldType(FahPushVoucherServiceImpl.FilterIDFieldTypeEnum.PushGrpId);

		// Set only in the catch, so the retried delete runs after the first transaction has closed
		// and rolled back.
		boolean hasRollback = Boolean.FALSE;

		try {
			// requiresNew keeps the submit, tracker writes and delete apart from any caller
			// transaction.
			try (TXHandle h = TX.requiresNew()) {
				try {
					stepMeter.startStep(String.format("invokeGLVoucherOperation: VchIdCnt=%d", vchIds.size()));
					submitResult = FahExtMServiceHelper.invokeGLVoucherOperation(vchIds, CommonOperation.Submit,
							billGrpLookup, operateParams);
					stepMeter.stepCompleted(String.format("VoucherCnt=%d, OperationParseResult=%s", vchIds.size(),
							submitResult));

					// An all-success or all-failed result gives the whole group one status; a
					// partial result keeps per-voucher outcomes, which the delete step may still
					// override.
					if (!submitResult.isPartialFailed()) {
						submitResult.setResulGrpAllStatus(FahPushVoucherServiceImpl.FilterIDFieldTypeEnum.PushGrpId,
								submitResult.isAllSuccess(), "Invoke GLVoucher Operation Failed!", pushGrpIds);
					}

					// Runs before the delete, and only writes trackers when the result has success
					// ids.
					_save_VchToEvtTracker(submitResult, stepMeter, mergeTask_RequestId, useTempTable, shareComponentPack);

					delete_push_failed_voucher(submitResult, stepMeter, pushGrpIds);
				} catch (Throwable ex) {
					hasRollback = Boolean.TRUE;
					h.markRollback();
					logger.error(String.format("RequestId=%d, PushSeq=%d, Invoke GLVoucher Operation Failed!",
							mergeTask_RequestId, pushGrpSeq), ex);
					stepMeter.stepFailed(ex);

					submitResult.setResultType(OperationResultType.All_Failed);
					// cancel all success vchIds and change them to error ids for further operation
					submitResult.setSuccessPkIds(Collections.emptyList());
					submitResult.setErrorIds(new HashSet<Long>(vchIds));

					String expMsg = StringUtils.isBlank(ex.getMessage()) ? "Invoke GLVoucher Operation Failed!"
							: ex.getMessage();
					submitResult.setResulGrpAllStatus(FahPushVoucherServiceImpl.FilterIDFieldTypeEnum.PushGrpId,
							Boolean.FALSE, expMsg, pushGrpIds);
				}
			}

			// The first delete was rolled back with the rest, so it is repeated in a fresh
			// transaction, now covering every voucher in vchIds. If it throws again, the exception
			// propagates, but the finally block still runs.
			if (hasRollback) {
				try (TXHandle h = TX.requiresNew()) {
					delete_push_failed_voucher(submitResult, stepMeter, pushGrpIds);
				} catch (Exception ex) {
					logger.error("Retry Delete Failed: " + ex.getLocalizedMessage(), ex);
					throw ex;
				}
			}
		} finally {

			// Runs on success, failure and rethrow alike, reading whatever id field type, ids and
			// error groups submitResult holds at that point.
			update_XLA_and_Event_Status(mergeTask_RequestId, submitResult.getIdFieldType(),
					submitResult.getUpdateSuccessIds(), submitResult.getUpdateErrorIds(),
					submitResult.getErrorGrps(), useTempTable, stepMeter);

		}

	}

	/**
	 * Deletes the vouchers listed as error ids on the submit result, and may downgrade a partially
	 * failed group to fully failed.
	 */
	public void delete_push_failed_voucher(OperationParseResult submitResult, FahSingleStepTimeCostMeter stepMeter,
			List<Integer> pushGrpIds) {
		try {
			Collection deleteVchIds = submitResult.getErrorIds();

			// call client api to delete voucher
			if (deleteVchIds != null && !deleteVchIds.isEmpty()) {
				// vouchers that failed to submit need to be deleted at once
				stepMeter.startStep("invokeGLVoucherOperation - Delete Submit Failed Voucher");

				OperationParseResult deleteResult = FahExtMServiceHelper.invokeGLVoucherOperation(deleteVchIds,
						CommonOperation.Delete, null, null);
				stepMeter.stepCompleted();

				// Only affects the group status here; this method marks no transaction rollback
				// itself.
				boolean needRollBack = !deleteResult.isAllSuccess();

				// Mark the group as failed if it partially failed and the deletion did not fully succeed
				if (submitResult.isPartialFailed() && needRollBack) {
					submitResult.setResulGrpAllStatus(FahPushVoucherServiceImpl.FilterIDFieldTypeEnum.PushGrpId, false,
							"Invoke GLVoucher Operation Failed!", pushGrpIds);
				}
			}
		} catch (Exception ex) {
			// Rethrown after logging so the caller's catch can mark the submit transaction for
			// rollback.
			logger.error(ex.getLocalizedMessage(), ex);
			stepMeter.stepFailed(ex);
			throw ex;
		}
	}

	/**
	 * Writes three tracker sets in order inside one required scope: voucher-to-event trackers,
	 * not-pushed XLA line trackers for the successful vouchers, then the DAP tracker from the
	 * task's source operations. A failure marks rollback and rethrows, which sends
	 * submitGLVoucher_new into its catch.
	 */
	protected void _save_VchToEvtTracker(OperationParseResult submitResult, FahSingleStepTimeCostMeter stepMeter,
			long mergeTask_RequestId, boolean useTempTable,
			FahTaskShareCacheFactory.FahTaskShareComponentPack shareComponentPack) {

		if (!submitResult.hasSuccessIds()) {
			return;
		}

		try (TXHandle h = TX.required()) {
			try {
				stepMeter.startStep("Save Success Voucher\u2018s Event Tracker Records");
				// For push-group results the filter uses the result's group ids; otherwise it uses
				// the successful voucher primary keys.
				save_VchToEvtTracker_ByGrpIds(mergeTask_RequestId,
						submitResult.getIdFieldType() == FahPushVoucherServiceImpl.FilterIDFieldTypeEnum.PushGrpId
								? submitResult.getPushGrpIds()
								: submitResult.getSuccessPkIds(),
						useTempTable, submitResult.getIdFieldType());

				stepMeter.stopAndStartNewStep("Save Success Voucher\u2018s Not pushed XLA Line Event Tracker Records");
				save_NotPushedXLALineEvtTracker_ByVchIds(mergeTask_RequestId, submitResult.getSuccessPkIds(),
						useTempTable);

				stepMeter.stopAndStartNewStep("Write DAP Tracker");
				FahDapTrackerDao.writeDapTracker(mergeTask_RequestId, shareComponentPack.srcOpr,
						shareComponentPack.srcReOpr);

				stepMeter.stepCompleted();
			} catch (Exception ex) {
				h.markRollback();
				logger.error(ex.getLocalizedMessage(), ex);
				stepMeter.stepFailed(ex);
				throw ex;
			}
		}
	}

	/**
	 * Records the final push outcome in one new transaction. Failed bills are saved by voucher
	 * error group, reverse tasks get their reverse cleanup, and then success and error ids get
	 * their statuses. Every step is skipped when its input is null or empty.
	 */
	public void update_XLA_and_Event_Status(long requestId,
			FahPushVoucherServiceImpl.FilterIDFieldTypeEnum filterIDFieldTypeEnum, Collection successPkIds,
			Collection errorPkIds, Map<String, Set<Long>> vchErrorGrps, boolean useTempTable,
			SingleStepTimeCostMeter stepMeter) {
		try {
			try (TXHandle tx = TX.requiresNew()) {
				if (vchErrorGrps != null && !vchErrorGrps.isEmpty()) {
					stepMeter.startStep("save_task_failed_bills_byVchId");
					pushDao.save_task_failed_bills_byVchId(requestId, vchErrorGrps, useTempTable,
							BillDataProcessErrorCategoryEnum.GL_VCH_SUBMIT_FAILED);
					stepMeter.stepCompleted();
				}

				FahTaskShareCacheFactory.FahTaskShareComponentPack shareComponentPack = FahTaskShareCacheFactory
						.getInstance().getTaskShareComponentPack(requestId);

				// Only reverse-event tasks clean up data for the bills in notNeedReverseBillIds.
				if (shareComponentPack.reverseStatus == EventReverseStatusEnum.REVERSE_EVENT) {
					FahReverseServiceImpl.getInstance().deleteReverseFailDataAndUpdateReverseRelateData(requestId,
							shareComponentPack.notNeedReverseBillIds);

				}

				if (successPkIds != null && !successPkIds.isEmpty()) {

					stepMeter.startStep("update_XLA_and_Event_Status_ByGrpId - PushSuccess=True");

					// Each status pass runs in its own requiresNew scope inside the ByGrpId
					// method.
					update_XLA_and_Event_Status_ByGrpId(requestId, successPkIds, filterIDFieldTypeEnum, useTempTable,
							true, stepMeter);

					stepMeter.stepCompleted();
				}

				if (errorPkIds != null && !errorPkIds.isEmpty()) {
					stepMeter.startStep("update_XLA_and_Event_Status_ByGrpId - PushSuccess=False");
					update_XLA_and_Event_Status_ByGrpId(requestId, errorPkIds, filterIDFieldTypeEnum, useTempTable,
							false, stepMeter);
					stepMeter.stepCompleted();
				}

			}
		} catch (Exception ex) {
			stepMeter.stepFailed(ex);
			throw ex;
		}
	}

	/**
	 * Sets the event header stage to CREATING_GL with SUCCESS or FAIL and the XLA header to
	 * PUSH_SUCCESS or PUSH_FAILED for the given ids. stepMeter may be null, so every meter call is
	 * guarded.
	 */
	public void update_XLA_and_Event_Status_ByGrpId(long mergeTask_RequestId, Collection pushGrpIds,
			FahPushVoucherServiceImpl.FilterIDFieldTypeEnum filterIDFieldTypeEnum, boolean useTempTable,
			boolean successOrFailed, SingleStepTimeCostMeter stepMeter) {

		boolean enableStepMeter = stepMeter != null;

		try {
			try (TXHandle h = TX.requiresNew()) {
				if (enableStepMeter) {
					stepMeter.startStep("update_EventHeader_Status");
				}
				update_EventHeader_Status(mergeTask_RequestId, pushGrpIds, filterIDFieldTypeEnum,
						FahEventStageEnum.CREATING_GL,
						successOrFailed ? FahEventHeadStatusEnum.SUCCESS : FahEventHeadStatusEnum.FAIL);
				if (enableStepMeter) {
					stepMeter.stepCompleted();
				}

				if (enableStepMeter) {
					stepMeter.startStep("update_pushed_XLAHeaderStatus");
				}
				update_XLAHeader_Status(mergeTask_RequestId, pushGrpIds, filterIDFieldTypeEnum,
						successOrFailed ? FahXLAVoucherStatusEnum.PUSH_SUCCESS : FahXLAVoucherStatusEnum.PUSH_FAILED,
						useTempTable);
				if (enableStepMeter) {
					stepMeter.stepCompleted();
				}
			}
		} catch (Exception ex) {
			// Prints and logs the exception, then rethrows it so the caller's transaction handling
			// still sees the failure.
			ex.printStackTrace();
			logger.error(ex.getLocalizedMessage(), ex);
			if (enableStepMeter) {
				stepMeter.stepFailed(ex);
			}
			throw ex;
		}
	}

}
