/*
 * Pre-save step that turns (merged) XLA headers into interface voucher headers. The voucher keeps
 * the header or group id and takes book, organisation, period, dates, creator and amounts from the
 * header; for merged vouchers, constant values set in the merge rule replace creator, attachment
 * count, booked date and business date.
 */
package kd.fi.v2.fah.services.vch.processor;

import java.util.Date;

import kd.fi.v2.fah.autogen.dtos.voucher.FahVoucherIfDTOs;
import kd.fi.v2.fah.autogen.dtos.xla.FahAeHeadersDTOs;
import kd.fi.v2.fah.constant.enums.event.VchValueSetTypeEnum;
import kd.fi.v2.fah.constant.enums.vchmerge.FahVchMergeStageEnum;
import kd.fi.v2.fah.constant.enums.vchmerge.VchMergedGrpTypeEnum;
import kd.fi.v2.fah.models.groupmerge.FahVchGrpAndMergeRuleConfig;
import kd.fi.v2.fah.models.groupmerge.ReBuildFieldConfig;
import kd.fi.v2.fah.models.vchmerge.FahVchDataMergeContext;

/**
 * 把(合并后的)会计分录头转换为接口凭证头: 凭证ID沿用会计分录头(或合并分组)的ID, 账簿、组织、期间、日期、
 * 制单人、金额等取自会计分录头; 合并生成的凭证按合并规则把制单人、附件数、记账日期、业务日期改为固定值.
 */
public class XLAHeaderToVoucherIfProcessorImpl extends AbstractVchDTOPreSaveProcessorImpl<FahAeHeadersDTOs> {

    /**
     * 接口凭证的来源类型
     */
    public static final String Voucher_Source_Type = "4";

    /**
     * Builds one interface voucher header row for each XLA header row, in a new FahVoucherIfDTOs
     * sized to the source row count. It copies the header fields, takes the request and group key
     * hash from the context, and sets starting values: bill status "A", push flag "1", push batch
     * 0 and error flag "0". The new DTO is returned in place of the headers, so later steps in the
     * chain work on interface voucher DTOs. In merged stages, reBuildHeaderFields then overwrites
     * some fields from the rule.
     */
    public XLAHeaderToVoucherIfProcessorImpl(long requestId) {
        super(requestId, VchMergedGrpTypeEnum.VCH_Header_Grp);
    }

    @Override
    public Class<FahAeHeadersDTOs> getRequiredDTOClassType() {
        return FahAeHeadersDTOs.class;
    }

    @Override
    protected FahVoucherIfDTOs _doBeforeSaveDTO(FahVchMergeStageEnum mergeStage, int saveBatchSeqNo, FahAeHeadersDTOs srcDTO,
                                                FahVchDataMergeContext context, FahVchGrpAndMergeRuleConfig mergeRuleConfig) {
        FahVoucherIfDTOs result = new FahVoucherIfDTOs(srcDTO.getTotalRowCnt());
        // Keys are not generated because each voucher id is copied from its header id.
        result.setAutoPKFunction(Boolean.FALSE);
        boolean isMerged = mergeStage != FahVchMergeStageEnum.Direct_Convert;
        // A direct conversion or a missing rule leaves this null, so no rule values are applied.
        ReBuildFieldConfig[] reBuildFields = isMerged && mergeRuleConfig != null ? mergeRuleConfig.getMergeRuleModel().getParam() : null;
        // One timestamp is shared by the create and modify times of every row in the batch.
        Date now = new Date();
        FahAeHeadersDTOs xlaHeader = srcDTO.createViewDTO();
        while (xlaHeader.moveToNextParamRow() >= 0) {
            // Advances the result cursor in step with the source, one voucher row per header row;
            // the result has room for exactly getTotalRowCnt rows.
            result.moveToNextParamRow();
            Long vchId = xlaHeader.getId();
            result.setId(vchId);
            result.setNumber(" ");
            result.setBookTypeId(xlaHeader.getBookTypeId());
            result.setBookId(xlaHeader.getBookId());
            result.setOrgId(xlaHeader.getOrgId());
            result.setPeriodId(xlaHeader.getPeriodId());
            result.setTypeId(xlaHeader.getTypeId());
            result.setBillStatus("A");
            result.setDescription(xlaHeader.getDescription());
            result.setVdescription(xlaHeader.getDescription());
            result.setBizDate(xlaHeader.getBizDate());
            result.setBookedDate(xlaHeader.getBookedDate());
            result.setCreatorId(xlaHeader.getCreatorId());
            result.setCreateTime(now);
            result.setModifierId(xlaHeader.getCreatorId());
            result.setModifytime(now);
            result.setSourceType(Voucher_Source_Type);
            result.setSourceSys(" ");
            result.setAttachments(xlaHeader.getAttachments());
            result.setSourceBillType(xlaHeader.getSrc_BillType());
            result.setSourceBillId(xlaHeader.getSrc_BillId());
            result.setDebitLocAmount(xlaHeader.getLoc_DebitAmt());
            result.setCreditLocAmount(xlaHeader.getLoc_CreditAmt());
            result.setLocCurrency(xlaHeader.getLoc_CurrencyId());
            result.setRequestId(context.getRequestId());
            result.setSaveBatchNo(saveBatchSeqNo);
            result.setNeedToPushGL("1");
            result.setPushBatchNo(0);
            // The group key hash is looked up by the voucher id, which is the header (or group)
            // id.
            result.setGrpKeyHash(context.getGrpKeyHash(vchId));
            result.setExtFields(xlaHeader.getExtFields());
            result.setMergeRuleId(xlaHeader.getMergeRuleId());
            result.setStatus(xlaHeader.getStatus());
            result.setIsError("0");
            result.setErrorMessage(" ");
            if (reBuildFields != null) {
                // Runs after all the copies so that rule values win over header values.
                reBuildHeaderFields(result, reBuildFields);
            }
        }
        result.completeAndPack();
        return result;
    }

    /**
     * 合并规则中启用且取固定值的凭证头字段: 制单人、附件数、记账日期、业务日期
     */
    protected void reBuildHeaderFields(FahVoucherIfDTOs voucher, ReBuildFieldConfig[] reBuildFields) {
        // The array position picks the field: 0 is creator and modifier, 1 is attachments, 2 is
        // booked date, 3 is business date; positions above 3 are ignored. Example: a param of
        // {null, enabled CONSTANT 3} changes only the attachment count, to 3.
        for (int idx = 0; idx < reBuildFields.length; idx++) {
            ReBuildFieldConfig config = reBuildFields[idx];
            // A skipped entry (null, disabled, not CONSTANT or with no value) leaves the value
            // copied from the header.
            if (config == null || !config.isEnabled() || config.getSetType() != VchValueSetTypeEnum.CONSTANT || config.getValue() == null) {
                continue;
            }
            switch (idx) {
                case 0:
                    // The cast needs a Long value here, an Integer at 1 and a Date at 2 and 3; any
                    // other type throws ClassCastException.
                    voucher.setCreatorId((Long) config.getValue());
                    voucher.setModifierId((Long) config.getValue());
                    break;
                case 1:
                    voucher.setAttachments((Integer) config.getValue());
                    break;
                case 2:
                    voucher.setBookedDate((Date) config.getValue());
                    break;
                case 3:
                    voucher.setBizDate((Date) config.getValue());
                    break;
                default:
                    break;
            }
        }
    }
}
