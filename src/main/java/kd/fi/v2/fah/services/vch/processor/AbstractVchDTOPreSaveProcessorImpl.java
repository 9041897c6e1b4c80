/*
 * Base of the steps run on voucher merge data before it is saved. A step handles only DTOs of its
 * own type that hold rows; any other DTO is passed on unchanged.
 */
package kd.fi.v2.fah.services.vch.processor;

import kd.fi.v2.fah.constant.enums.vchmerge.FahVchMergeStageEnum;
import kd.fi.v2.fah.constant.enums.vchmerge.VchMergedGrpTypeEnum;
import kd.fi.v2.fah.dto.AbstractBaseDTOCollection;
import kd.fi.v2.fah.models.groupmerge.FahVchGrpAndMergeRuleConfig;
import kd.fi.v2.fah.models.vchmerge.FahVchDataMergeContext;

/**
 * 凭证合并数据保存前处理的基类: 只处理指定类型的DTO, 其他DTO原样返回
 *
 * @param <DTO> 处理的DTO类型
 */
public abstract class AbstractVchDTOPreSaveProcessorImpl<DTO extends AbstractBaseDTOCollection>
        implements IDTOPreSaveProcessor<FahVchMergeStageEnum, DTO, FahVchDataMergeContext> {

    /**
     * The base class for the pre-save steps of the voucher merge chain. A subclass names the DTO
     * class it accepts and implements _doBeforeSaveDTO. doBeforeSaveDTO is the entry point the
     * chain calls: it filters the input, casts it and passes along the merge rule config read from
     * the context. requestId and mergedGrpType are fixed at construction.
     */
    protected final long requestId;

    protected final VchMergedGrpTypeEnum mergedGrpType;

    protected AbstractVchDTOPreSaveProcessorImpl(long requestId, VchMergedGrpTypeEnum mergedGrpType) {
        this.requestId = requestId;
        this.mergedGrpType = mergedGrpType;
    }

    /**
     * 处理的DTO类型
     */
    public abstract Class<DTO> getRequiredDTOClassType();

    protected abstract AbstractBaseDTOCollection _doBeforeSaveDTO(FahVchMergeStageEnum mergeStage, int saveBatchSeqNo,
                                                                  DTO srcDTO, FahVchDataMergeContext context,
                                                                  FahVchGrpAndMergeRuleConfig mergeRuleConfig);

    @Override
    public AbstractBaseDTOCollection doBeforeSaveDTO(FahVchMergeStageEnum mergeStage, int saveBatchSeqNo,
                                                     AbstractBaseDTOCollection srcDTO, FahVchDataMergeContext context) {
        // A null, other-type or empty DTO is returned unchanged so that the next step in the chain
        // still gets it; a null input stays null, which processBeforeDTOSave treats as the end of
        // the chain.
        if (srcDTO == null || !getRequiredDTOClassType().isInstance(srcDTO) || srcDTO.getTotalRowCnt() == 0) {
            return srcDTO;
        }
        // The config comes from the context and may be null, so subclasses have to handle a
        // missing rule.
        return _doBeforeSaveDTO(mergeStage, saveBatchSeqNo, getRequiredDTOClassType().cast(srcDTO), context, context.getMergeRuleConfig());
    }

    public long getRequestId() {
        return requestId;
    }

    public VchMergedGrpTypeEnum getMergedGrpType() {
        return mergedGrpType;
    }
}
