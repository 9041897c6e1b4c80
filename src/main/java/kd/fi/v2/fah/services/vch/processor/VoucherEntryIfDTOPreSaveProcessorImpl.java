/*
 * Prepares a batch of voucher lines for saving to the interface table during voucher merging,
 * driven by the merge rule configuration. It walks the lines in order through a view, tracking
 * when the voucher id changes. Along the way it drops all-zero lines when configured, stamps each
 * kept line with its group sequence and summary stage, and optionally flips negative debits to
 * credits. It then recalculates exchange rate, price and cash flow amounts using the voucher
 * header key data. Vouchers left with no lines, and the dropped lines, are written back in one
 * transaction.
 */
package kd.fi.v2.fah.services.vch.processor;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.fi.ai.enums.DebitCreditEnum;
import kd.fi.ai.util.BigdecimalUtil;
import kd.fi.bd.util.CashflowLocalSetUtil;
import kd.fi.v2.fah.annotation.NotNull;
import kd.fi.v2.fah.autogen.dtos.voucher.FahVoucherEntryIfDTOs;
import kd.fi.v2.fah.autogen.enums.voucher.FahVoucherEntryIfEnum;
import kd.fi.v2.fah.constant.enums.vchmerge.FahMergeSummaryType;
import kd.fi.v2.fah.constant.enums.vchmerge.FahVchMergeStageEnum;
import kd.fi.v2.fah.constant.enums.vchmerge.VchMergedGrpTypeEnum;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.dao.engine.vch.FahEvtTrackerDaoImpl;
import kd.fi.v2.fah.dao.engine.vch.impl.FahMergeGLVoucherDaoImpl;
import kd.fi.v2.fah.dao.sys.FahBaseDaoImpl;
import kd.fi.v2.fah.models.groupmerge.FahVchGrpAndMergeRuleConfig;
import kd.fi.v2.fah.models.vchmerge.FahVchDataMergeContext;
import kd.fi.v2.fah.services.calculate.VchReCalculateService;
import kd.fi.v2.fah.sqlbuilder.impl.BaseInsertSqlBuilder;

/**
 * [FAH-新架构]处理合并凭证源数据(根据配置规则),以便保存到中间表中的处理类<br/>
 */
public class VoucherEntryIfDTOPreSaveProcessorImpl extends AbstractVchDTOPreSaveProcessorImpl<FahVoucherEntryIfDTOs> {

	/**
	 * Does the exchange rate, price and cash flow recalculations per line; it is created with the
	 * same request id as the processor and can be swapped through the setter.
	 */
	private VchReCalculateService recalculateService;

	public VoucherEntryIfDTOPreSaveProcessorImpl(long requestId) {
		super(requestId, VchMergedGrpTypeEnum.VCH_Line_Grp);
		recalculateService = new VchReCalculateService(requestId);

	}

	@Override
	public Class<FahVoucherEntryIfDTOs> getRequiredDTOClassType() {
		return FahVoucherEntryIfDTOs.class;
	}

	/**
	 * 尝试读取凭证分录对应的凭证的关键字数据,以便进行重计算
	 */
	protected Map<Long, FahMergeGLVoucherDaoImpl.FahHeadKeyValueInfo> getVoucherHeaderKeyInfos(FahVoucherEntryIfDTOs srcDTO) {
		// 先读取所有单据头的id
		Set<Long> ids = new HashSet<>(srcDTO.getTotalRowCnt());
		// Voucher header ids are read straight from the raw insert parameters, so duplicates
		// collapse in the set and every line maps to one header lookup.
		for (Object[] row : srcDTO.getInnerSqlBuilder().getSqlParams()) {
			// A missing id converts to 0L rather than failing.
			ids.add(ObjectConverterFactory.getLong(row[FahVoucherEntryIfEnum.Id.getDbfieldIndex()], 0L));
		}
		return FahMergeGLVoucherDaoImpl.getFahHeadKeyValueInfo(ids);
	}

	/**
	 * 对凭证分录进行合并重计算
	 */
	@Override
	protected FahVoucherEntryIfDTOs _doBeforeSaveDTO(FahVchMergeStageEnum mergeStage, int saveBatchSeqNo,
			FahVoucherEntryIfDTOs srcDTO, @NotNull FahVchDataMergeContext context,
			@NotNull FahVchGrpAndMergeRuleConfig mergeRuleConfig) {
		// #1 读取重计算或清除零分录的配置
		boolean recalc_ExchangeRate = mergeRuleConfig.needReCalcExchangeRate();
		boolean recalc_Price = mergeRuleConfig.needReCalcPrice();
		boolean needClearZeroAmt = mergeRuleConfig.isNeedClearZeroAmt();
		boolean needReCalcDCAmt = mergeRuleConfig.needReCalcDCAmt();
		long mergeTask_requestId = context.getRequestId();

		// Stays null unless zero lines are cleared; then only kept lines are copied into it and it
		// replaces the source as the return value.
		FahVoucherEntryIfDTOs result = null;
		BaseInsertSqlBuilder result_sqlBuilder = null;

		if (needClearZeroAmt) {
			result = new FahVoucherEntryIfDTOs();
			// 这里需要保留原有的reqId以便进行凭证分录和跟踪记录的关联
			result.setAutoPKFunction(Boolean.FALSE);
			result_sqlBuilder = result.getInnerSqlBuilder();
		}
		// #1 读取相关参数
		Map<Long, FahMergeGLVoucherDaoImpl.FahHeadKeyValueInfo> vchHeaders = this.getVoucherHeaderKeyInfos(srcDTO.createViewDTO());
		// #2 整个过程中会使用的参数
		Map<Long, List<Long>> skippedVchLines = new HashMap<>(srcDTO.getTotalRowCnt());
		FahMergeSummaryType lineSumTypeCode;
		// Direct conversion never counts as a merge. Otherwise the source id type picks the stage:
		// lines built from XLA line ids are a single merge, and lines built from first-merged
		// voucher lines are a second merge.
		if (context.getMergeStage() == FahVchMergeStageEnum.Direct_Convert) {
			lineSumTypeCode = FahMergeSummaryType.Not_Merge_Rec;
		} else {
			switch (context.getMergeGrpSrcIdType()) {
			case XLA_LINE_ID: {
				lineSumTypeCode = FahMergeSummaryType.Single_Merge_Rec;
				break;
			}
			case First_Merged_Voucher_LINE_ID: {
				lineSumTypeCode = FahMergeSummaryType.Second_Merge_Rec;
				break;
			}
			default:
				lineSumTypeCode = FahMergeSummaryType.Not_Merge_Rec;
			}
		}

		// Declared outside the loop, so a line whose header is not found reuses the value set for
		// an earlier line.
		boolean isLocalSet = false;
		// #2 开始遍历每个分录
		long last_vch_id = -1L;
		// Counts the kept lines of the current voucher; this is only correct when all lines of one
		// voucher are adjacent in the batch.
		int current_vch_line_cnt = 0;
		List<Long> needUpdateNotPushVchIds = new LinkedList<>();
		// 使用视图来遍历结果集,而不需要复制所有字段
		FahVoucherEntryIfDTOs viewDTO = srcDTO.createViewDTO();
		// Rows are edited in place through the view, so changes also land in srcDTO when it is
		// returned.
		while (viewDTO.moveToNextParamRow() >= 0) {
			long current_vch_id = viewDTO.getId();// 这里凭证id不会为null
			// #1 切换凭证id的处理
			if (last_vch_id != (current_vch_id)) {
				// The previous voucher kept no lines, for example all three of its lines were
				// zero, so it is marked not to be pushed to GL.
				if (last_vch_id != -1L && current_vch_line_cnt <= 0) {
					needUpdateNotPushVchIds.add(last_vch_id);
				}
				last_vch_id = current_vch_id;
				current_vch_line_cnt = 0;
			}
			// 如果需要清除零分录,则需要读取当前分录的4个金额字段进行判断
			if (needClearZeroAmt && BigdecimalUtil.isEquals(viewDTO.getLocalCredit().add(viewDTO.getLocalDebit()), BigDecimal.ZERO)
					&& BigdecimalUtil.isEquals(viewDTO.getOriginalCredit().add(viewDTO.getOriginalDebit()), BigDecimal.ZERO)
					&& BigdecimalUtil.isEquals(viewDTO.getQuantity(), BigDecimal.ZERO)) {
				// The skipped entry ids are grouped by voucher id so they can be saved as merge
				// tracking records.
				skippedVchLines.computeIfAbsent(current_vch_id, k -> {
					return new LinkedList<Long>();
				}).add(viewDTO.getEntryId());
			} else {
				// Only kept lines count, so a voucher counts as empty only when every one of its
				// lines was dropped.
				current_vch_line_cnt++;
				// #1 设置当前合并组唯一流水号值
				viewDTO.setSeq(context.getGrpSeqNo(current_vch_id));
				// #2 设置当前分录的汇总阶段
				viewDTO.setSummaryStage(lineSumTypeCode.getCodeStr());
				
				// #3 是否需要重新计算借贷方金额
				if(needReCalcDCAmt) {
					this.recalcDCAmt(viewDTO);
				}
				
				// #4 可能需要重计算的参数
				Long vchId = viewDTO.getId();
				// Missing cash flow item ids become 0L.
				Long mainCfItemId = ObjectConverterFactory.getLong(viewDTO.getMaincfItemId(), 0L);
				Long supCfItemId = ObjectConverterFactory.getLong(viewDTO.getSuppcfItemId(), 0L);
				// Credit-side amounts drive the rate and price calculations only when the line's
				// direction equals the CREDIT value; every other value uses debit.
				boolean useCreditAmt = DebitCreditEnum.CREDIT.getValue().equals(viewDTO.getEntryDC());
				boolean needCalcCachFlowAmt = (mainCfItemId != null || supCfItemId != null);

				// 再尝试读取外键数据
				// 这里我们按照配置规则进行汇率和价格的重计算
				if (recalc_ExchangeRate || recalc_Price || needCalcCachFlowAmt) {// #3 可能需要进行汇率重计算
					// 可能需要的数据
					FahMergeGLVoucherDaoImpl.FahHeadKeyValueInfo headerKeyInfo;

					// Without a header entry, the exchange rate and price steps are skipped, but
					// the cash flow amount is still calculated below.
					if ((headerKeyInfo = vchHeaders.get(vchId)) != null) {
						// 尝试获取凭证头的核算主体是否属于本位币设置,以便处理现金流量的金额
						isLocalSet = CashflowLocalSetUtil.isLocalSetThread(headerKeyInfo.orgId,
								headerKeyInfo.bookedDate);
						if (recalc_ExchangeRate) {
							recalculateService.calcExchangeRage(viewDTO, useCreditAmt, headerKeyInfo.acctBookId,
									headerKeyInfo.locCurrency, headerKeyInfo.bookedDate);
						}
						if (recalc_Price) {
							recalculateService.calcPrice(viewDTO, useCreditAmt);
						}
					}
					if (needCalcCachFlowAmt) {
						recalculateService.calcCashFlowItemAmt(viewDTO, mainCfItemId, supCfItemId, isLocalSet);
					}
				}

				// Copies the current row buffer, already updated by the steps above, into the
				// result without generating new keys.
				if (needClearZeroAmt) {
					// 保留一份DTO数据
					result_sqlBuilder.directAddRows(viewDTO._getCurrentSqlBufferRow(), Boolean.FALSE);
				}
			}
		}
		// The loop only checks for an empty voucher when the id changes, so the last voucher must
		// be checked here.
		if (last_vch_id != -1L && current_vch_line_cnt <= 0) {
			needUpdateNotPushVchIds.add(last_vch_id);
		}
		// #3 需要存储合并跟踪数据
		if (!needUpdateNotPushVchIds.isEmpty() || !skippedVchLines.isEmpty()) {
			// Both writes share one required transaction, so the push flag update and the tracking
			// records are committed together.
			try (TXHandle tx = TX.required()) {
				if (!needUpdateNotPushVchIds.isEmpty()) {
					// Sets fNeedToPushGL to 0 for vouchers whose every line was dropped.
					FahBaseDaoImpl.updateTableFieldValue(needUpdateNotPushVchIds, "t_fah_voucher_if",
							"fNeedToPushGL", "0");
				}
				if (!skippedVchLines.isEmpty()) {
					FahEvtTrackerDaoImpl.getInstance().save_NotNeedPushed_VchToXLALine_Grps(mergeTask_requestId,
							lineSumTypeCode, skippedVchLines);
				}
			}
		}
		// With clearing on, only the kept rows are returned; otherwise it is the source batch with
		// its rows edited in place.
		return needClearZeroAmt ? result : srcDTO;
	}
	
	/**
	 * 重新计算借贷方金额
	 * @param viewDTO 凭证分录数据的视图
	 */
	protected void recalcDCAmt(FahVoucherEntryIfDTOs viewDTO) {
		// Only a negative original debit triggers the flip. For example, original debit -100 and
		// local debit -700 become original credit 100, local credit 700, both debits 0, and the
		// direction becomes CREDIT; the local debit is negated whatever its sign.
		if(viewDTO.getOriginalDebit().compareTo(BigDecimal.ZERO) < 0) {
			// 如果原币借方为负，则需要将其变为贷方。
			viewDTO.setOriginalCredit(viewDTO.getOriginalDebit().negate());
			viewDTO.setOriginalDebit(BigDecimal.ZERO);
			viewDTO.setLocalCredit(viewDTO.getLocalDebit().negate());
			viewDTO.setLocalDebit(BigDecimal.ZERO);
			viewDTO.setEntryDC(DebitCreditEnum.CREDIT.getValue());
		}
	}

	public VchReCalculateService getRecalculateService() {
		return recalculateService;
	}

	public void setRecalculateService(VchReCalculateService recalculateService) {
		this.recalculateService = recalculateService;
	}

}
