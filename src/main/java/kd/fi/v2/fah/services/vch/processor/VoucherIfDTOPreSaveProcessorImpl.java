/*
 * Pre-save step for interface voucher headers: stamps each row with the merge request, the save
 * batch number, the summary stage (not merged, first or second merge) and the summary group type.
 */
package kd.fi.v2.fah.services.vch.processor;

import kd.fi.v2.fah.autogen.dtos.voucher.FahVoucherIfDTOs;
import kd.fi.v2.fah.constant.enums.event.VchSummaryTypeEnum;
import kd.fi.v2.fah.constant.enums.vchmerge.FahMergeSummaryType;
import kd.fi.v2.fah.constant.enums.vchmerge.FahVchMergeStageEnum;
import kd.fi.v2.fah.constant.enums.vchmerge.VchMergedGrpTypeEnum;
import kd.fi.v2.fah.models.groupmerge.FahVchGrpAndMergeRuleConfig;
import kd.fi.v2.fah.models.vchmerge.FahVchDataMergeContext;

/**
 * 接口凭证头保存前的处理: 记录所属的合并请求、保存批次、汇总阶段(0-未合并, 1-一次合并, 2-二次合并)
 * 和汇总分组类型(0-未合并, 2-汇总, 3-二次汇总).
 */
public class VoucherIfDTOPreSaveProcessorImpl extends AbstractVchDTOPreSaveProcessorImpl<FahVoucherIfDTOs> {

    /**
     * Stamps every interface voucher header row with the same four values, worked out once per
     * call. The summary stage and group type depend on whether either the stage argument or the
     * context stage is a direct conversion, on the context's group source id type, and on the
     * rule's summary type. The rows are written through a view created from srcDTO, and srcDTO
     * itself is returned. Later steps therefore get the same DTO object and not a new one.
     */
    public VoucherIfDTOPreSaveProcessorImpl(long requestId) {
        super(requestId, VchMergedGrpTypeEnum.VCH_Header_Grp);
    }

    @Override
    public Class<FahVoucherIfDTOs> getRequiredDTOClassType() {
        return FahVoucherIfDTOs.class;
    }

    @Override
    protected FahVoucherIfDTOs _doBeforeSaveDTO(FahVchMergeStageEnum mergeStage, int saveBatchSeqNo, FahVoucherIfDTOs srcDTO,
                                                FahVchDataMergeContext context, FahVchGrpAndMergeRuleConfig mergeRuleConfig) {
        String summaryStage;
        String summaryGrpType;
        // A direct conversion in either the stage argument or the context gives "not merged" with
        // group type "0".
        if (mergeStage == FahVchMergeStageEnum.Direct_Convert || context.getMergeStage() == FahVchMergeStageEnum.Direct_Convert) {
            summaryStage = FahMergeSummaryType.Not_Merge_Rec.getCodeStr();
            summaryGrpType = "0";
        } else {
            // Groups built from first-merge voucher header ids are a second merge; every other
            // source id type counts as a single merge.
            switch (context.getMergeGrpSrcIdType()) {
                case First_Merged_Voucher_HEADER_ID:
                    summaryStage = FahMergeSummaryType.Second_Merge_Rec.getCodeStr();
                    break;
                default:
                    summaryStage = FahMergeSummaryType.Single_Merge_Rec.getCodeStr();
            }
            // A missing rule config gives "2", the same as any summary type other than
            // SECOND_SUMMARY.
            summaryGrpType = mergeRuleConfig != null && mergeRuleConfig.getSummaryType() == VchSummaryTypeEnum.SECOND_SUMMARY ? "3" : "2";
        }
        FahVoucherIfDTOs viewDTO = srcDTO.createViewDTO();
        // Each row gets the request id from the context rather than from this processor's
        // requestId field.
        while (viewDTO.moveToNextParamRow() >= 0) {
            viewDTO.setRequestId(context.getRequestId());
            viewDTO.setSaveBatchNo(saveBatchSeqNo);
            viewDTO.setSummaryStage(summaryStage);
            viewDTO.setSummaryGrpType(summaryGrpType);
        }
        return srcDTO;
    }
}
