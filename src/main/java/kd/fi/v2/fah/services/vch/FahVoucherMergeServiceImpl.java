/*
 * Merges voucher header or voucher line rows according to a merge rule and saves the merged groups
 * in numbered batches. A caller first builds a SaveMergeVchProcessor for the group type, then a
 * FahVchDataMergeContext that holds it, and feeds source rows into one of the process methods
 * through the context's addMergeDataRow. When the context starts in First_Merge, the groups saved
 * by the first pass are reloaded from the merge temp table and merged again by
 * process_final_merge, either at once or later through processSecondMultiRecordMerge.
 * processDateDirectConvert skips merging and copies rows one to one into a DTO that it saves in
 * batches of its own. Each run returns a result with counters at the MulMergeCnt or SingleMergeCnt
 * indices and a list of saved batch entries, which MergeSaveBatchGrps can pack into groups by
 * record count.
 */
package kd.fi.v2.fah.services.vch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.logback.LogbackFactory;
import kd.fi.v2.fah.annotation.NotNull;
import kd.fi.v2.fah.autogen.enums.voucher.FahVoucherEntryIfEnum;
import kd.fi.v2.fah.autogen.enums.voucher.FahVoucherIfEnum;
import kd.fi.v2.fah.constant.enums.vchmerge.FahVchMergeStageEnum;
import kd.fi.v2.fah.constant.enums.vchmerge.VchMergedGrpTypeEnum;
import kd.fi.v2.fah.dao.engine.vch.impl.FahMergeGLVoucherDaoImpl;
import kd.fi.v2.fah.dao.sys.FahBaseDaoImpl;
import kd.fi.v2.fah.dto.AbstractBaseDTOCollection;
import kd.fi.v2.fah.dto.ExtendsFieldData;
import kd.fi.v2.fah.engine.sequence.FahUniqueSequenceManager;
import kd.fi.v2.fah.exception.FahNotSupportedException;
import kd.fi.v2.fah.exception.FahServiceException;
import kd.fi.v2.fah.models.datamerge.BaseDataRowMergeConfig;
import kd.fi.v2.fah.models.datamerge.DataRowColumnMergeConfig;
import kd.fi.v2.fah.models.groupmerge.FahVchGrpAndMergeRuleConfig;
import kd.fi.v2.fah.models.vchmerge.FahVchDataMergeContext;
import kd.fi.v2.fah.models.vchmerge.FahVchMergedDataGrp;
import kd.fi.v2.fah.optimizor.FahOptimizeControlPanel;
import kd.fi.v2.fah.services.FahBaseServiceResultImpl;
import kd.fi.v2.fah.services.IFahService;
import kd.fi.v2.fah.services.vch.processor.AbstractVchDTOPreSaveProcessorImpl;
import kd.fi.v2.fah.services.vch.processor.SaveMergeVchProcessor;
import kd.fi.v2.fah.services.vch.processor.VoucherEntryIfDTOPreSaveProcessorImpl;
import kd.fi.v2.fah.services.vch.processor.VoucherIfDTOPreSaveProcessorImpl;
import kd.fi.v2.fah.services.vch.processor.XLAHeaderToVoucherIfProcessorImpl;
import kd.fi.v2.fah.sqlbuilder.impl.BaseInsertSqlBuilder;

/**
 * Holds no per-call state besides the shared DAO reference, so one instance serves all callers
 * through getInstance.
 */
public class FahVoucherMergeServiceImpl implements IFahService {
    //region static def
    private static final Log logger = LogbackFactory.getLog(FahVoucherMergeServiceImpl.class);
    private static final FahVoucherMergeServiceImpl instance = new FahVoucherMergeServiceImpl();

    public static FahVoucherMergeServiceImpl getInstance(){
        return instance;
    }

    //endregion

    ///region private fields
    protected FahMergeGLVoucherDaoImpl glVoucherDao = FahMergeGLVoucherDaoImpl.getInstance();

    ///endregion

    //region 服务执行结果状态统计定义
    public static final int MulMergeCnt_Total_SrcRec = 0;
    /**
     * Counter indices 0 to 8 into the statistics of a multi-record merge result: index 0 counts
     * every source row read, 1 to 4 describe the first pass and 5 to 8 the pass run by
     * process_final_merge.
     */
    public static final int MulMergeCnt_Fst_Merge_OutputRec = 1;
    public static final int MulMergeCnt_Fst_Merged_Rec = 2;
    public static final int MulMergeCnt_Fst_Merge_SrcRecBatch = 3;
    public static final int MulMergeCnt_Fst_Merge_OutputBatch = 4;
    public static final int MulMergeCnt_Sec_Merge_OutputRec = 5;
    public static final int MulMergeCnt_Sec_Merge_FailRec = 6;
    public static final int MulMergeCnt_Sec_Merged_Rec = 7;
    public static final int MulMergeCnt_Sec_Merge_OutputBatch = 8;

    /**
     * Counter indices for processDateDirectConvert, whose result is sized for two counters; only
     * the output-row counter is increased there.
     */
    public static final int SingleMergeCnt_OutputRec = 0;
    public static final int SingleMergeCnt_FailRec = 1;


    // endregion

    //region method


    //region create or process
    public SaveMergeVchProcessor createSaveMergeVchProcessor(long requestId, @NotNull VchMergedGrpTypeEnum mergedGrpType){
        // The pre-save processor list is handed to the processor while still empty and is filled
        // by the switch below, in the order the processors are added: header groups get
        // XLAHeaderToVoucherIfProcessorImpl followed by VoucherIfDTOPreSaveProcessorImpl, line
        // groups only VoucherEntryIfDTOPreSaveProcessorImpl.
        final List<AbstractVchDTOPreSaveProcessorImpl> preSaveProcessors = new LinkedList<>();
        final SaveMergeVchProcessor processor = new SaveMergeVchProcessor(requestId);
        // The sequence manager is sized by the number of merge stages, and batch numbers are later
        // drawn from it by index, as processDateDirectConvert does with useSequenceIndex.
        processor.setSequenceManager(new FahUniqueSequenceManager(FahVchMergeStageEnum.values().length));
        processor.setSaveMergedDataDao(this.glVoucherDao);
        processor.setDtoPreSaveProcessors(preSaveProcessors);

        switch (mergedGrpType){
            case VCH_Header_Grp :
                preSaveProcessors.add(new XLAHeaderToVoucherIfProcessorImpl(requestId));
                preSaveProcessors.add(new VoucherIfDTOPreSaveProcessorImpl(requestId));
                break;
            case VCH_Line_Grp :
                preSaveProcessors.add(new VoucherEntryIfDTOPreSaveProcessorImpl(requestId));
                break;
            // Any other group type throws, and the processor built above is dropped.
            default:
                throw new FahNotSupportedException("Not Support Merge Group Type: " + mergedGrpType );
        }

        return processor;
    }


  /**
   * Derives the column layout of a merge row from the enum of the group type and wraps it, with
   * the rule and the save processor, in a new context whose starting stage depends on the
   * optimizer switch.
   */
  public   FahVchDataMergeContext createMergeContext (long requestId, @NotNull VchMergedGrpTypeEnum mergedGrpType ,
                                                      @NotNull FahVchGrpAndMergeRuleConfig mergeRuleConfig,
                                                      @NotNull SaveMergeVchProcessor saveMergeDataProcessor) {
      // Always null here, so the context gets no extension field metadata from this method.
      List<ExtendsFieldData> extFieldMetas = null ;
      long mergeRuleId = mergeRuleConfig.getMergeRuleId();
      int grpIdReadIdx ;
      int parentGrpIdReadIdx ;
      int extField_DbfieldIndex ;
      int mergeRowTotalColumnCnt ;
      int distinctAddKeyIndex;
      int extFieldReadIdx;


    switch (mergedGrpType){
        case VCH_Header_Grp :
            // Header rows: the column count is the size of FahVoucherIfEnum, the group id is the
            // Id column and there is no parent, marked by -1.
            extField_DbfieldIndex = FahVoucherIfEnum.ExtFields.getDbfieldIndex();
            mergeRowTotalColumnCnt = FahVoucherIfEnum.values().length;
            grpIdReadIdx = FahVoucherIfEnum.Id.getDbfieldIndex();
            parentGrpIdReadIdx = -1;
            extFieldReadIdx  = FahVoucherIfEnum.ExtFields.getDbfieldIndex();
            // The header merge config must be present; the distinct-add key is the write position
            // of its first unique accumulate column, or -1 when the list is null or empty.
            BaseDataRowMergeConfig  rowMergeConfig = mergeRuleConfig.getVchHeaderMergeConfig();
            if (rowMergeConfig.getUniqueAccumulateColumns() != null && !rowMergeConfig.getUniqueAccumulateColumns().isEmpty()){
                distinctAddKeyIndex = rowMergeConfig.getUniqueAccumulateColumns().get(0).getWritePos();
            } else {
                distinctAddKeyIndex = -1;
            }
            break;
        case VCH_Line_Grp :
            // Line rows: the group id is EntryId and the parent id is the Id column, so the merge
            // loops read both from each row; lines never use a distinct-add key.
            extField_DbfieldIndex = FahVoucherEntryIfEnum.ExtFields.getDbfieldIndex();
            mergeRowTotalColumnCnt = FahVoucherEntryIfEnum.values().length;
            grpIdReadIdx = FahVoucherEntryIfEnum.EntryId.getDbfieldIndex();
            parentGrpIdReadIdx = FahVoucherEntryIfEnum.Id.getDbfieldIndex();
            extFieldReadIdx = FahVoucherEntryIfEnum.ExtFields.getDbfieldIndex();

            distinctAddKeyIndex = -1;
            break;
        default:
            throw new FahNotSupportedException("Not Support Merge Group Type: " + mergedGrpType );
      }

        final FahVchDataMergeContext mergeContext =  new FahVchDataMergeContext(mergedGrpType, requestId, mergeRuleId, mergeRuleConfig, extField_DbfieldIndex, extFieldMetas);
        mergeContext.setGrpIdReadIdx(grpIdReadIdx);
        mergeContext.setParentGrpIdReadIdx(parentGrpIdReadIdx);
        mergeContext.setExtFieldIndex(extFieldReadIdx);
        mergeContext.setDataRowDistinctAddKeyIndex(distinctAddKeyIndex);
        mergeContext.setSaveMergedDataProcessor(saveMergeDataProcessor);

        // With the forced second merge the context starts in First_Merge and is flagged as auto
        // changed; otherwise it starts in Final_Merge, and processMultiRecordMerge then does a
        // single pass.
        if(FahOptimizeControlPanel.force_use_SecondMerge()){
            mergeContext.setMergeStage(FahVchMergeStageEnum.First_Merge);
            mergeContext.setStageAutoChanged(Boolean.TRUE);
        } else {
            mergeContext.setMergeStage(FahVchMergeStageEnum.Final_Merge);
        }
        mergeContext.setMergeRowTotalColumnCnt(mergeRowTotalColumnCnt);

        return mergeContext;
    }


    /**
     * 用于处理外部数据分批迭代,
     * 在传入一个批次数据时,还不知道后续是否还有其它批次数据要处理
     *
     * @param mergeContext
     * @param srcDataRowIterator
     * @return FahBaseServiceResultImpl<List<int[]>>  errors:  parent和id
     */
    public FahBaseServiceResultImpl<List<int[]>> processMultiRecordMerge(FahVchDataMergeContext mergeContext,
                                                                         Iterator<Object[]> srcDataRowIterator) {
        // A negative parent index, as set for header groups, means no parent id is read and null
        // is passed as the parent.
        final int  parentGrpIdPos = mergeContext.getParentGrpIdReadIdx();
        final int grpIdPos = mergeContext.getGrpIdReadIdx();
        final boolean needReadParentId = parentGrpIdPos >= 0;

        // Sized 9 and 2, matching the nine MulMergeCnt indices and the step indices 0 and 1
        // recorded below.
        FahBaseServiceResultImpl<List<int[]>> executionResult = new FahBaseServiceResultImpl<>(9, 2);


        Object[] srcMergeRowBuf ;
        Long parentGrpId =  null;
        Long grpId = null;

        try{
            // The loop ends when next() returns null, not on hasNext(), so the iterator must
            // signal its end that way; anything it throws is wrapped like a row failure.
            while ( (srcMergeRowBuf = srcDataRowIterator.next()) != null){
                if(needReadParentId){
                    parentGrpId = (Long)srcMergeRowBuf[parentGrpIdPos]; // 当有ParentId时, parentId不能为空
                }
                executionResult.increase(MulMergeCnt_Total_SrcRec);
                // grpId is assigned inside the call so that, if addMergeDataRow throws, the
                // message below names the ids of the failing row; both are reset afterwards so a
                // failed cast on the next row never reports the previous row's ids.
                mergeContext.addMergeDataRow(parentGrpId, grpId = (Long)srcMergeRowBuf[grpIdPos], srcMergeRowBuf);
                parentGrpId =  null;
                grpId = null;
            }
        } catch (Exception ex){
            final String errorMsg = ResManager.loadKDString("执行记录[ParentId=%1$s, Id=%2$s]的一次合并时发生异常。", "FahVoucherMergeServiceImpl_0", "fi-ai-business", parentGrpId,grpId);
            throw new FahServiceException(errorMsg, ex);
        }

        // The group count is taken before completion so the error message reports how many groups
        // had been added when saving failed.
        final int currentGrpIdx = mergeContext.getTotalAddMergeGrpCnt();
        try{
            // Rows still held by the context are completed first and the save processor is waited
            // on next, so the counters below are read only once this pass's saving has returned.
            mergeContext.completeAddMergeRows();
            mergeContext.getSaveMergedDataProcessor().waitForSaveFinish();
            executionResult.setStatisticPoint(MulMergeCnt_Fst_Merge_OutputRec, mergeContext.getTotalAddMergeGrpCnt());
            executionResult.setStatisticPoint(MulMergeCnt_Fst_Merged_Rec,mergeContext.getTotalMergedRowCnt());
            executionResult.setStatisticPoint(MulMergeCnt_Fst_Merge_SrcRecBatch, mergeContext.getTotalCachedSrcRecIdBatchCnt());
            executionResult.setStatisticPoint(MulMergeCnt_Fst_Merge_OutputBatch,mergeContext.getSavedMergeGrpBatchNos().size());
        }catch (Exception ex){
            String errorMsg = ResManager.loadKDString("执行第一阶段合并中的[%1$s个]合并批次在保存处理时发生异常。", "FahVoucherMergeServiceImpl_1", "fi-ai-business", currentGrpIdx);
            logger.error(errorMsg, ex);
            throw new FahServiceException(errorMsg, ex);
        }

        // 记录第一阶段合并完成的时间。
        executionResult.recordStepCompletedTime(0);


        // A second pass runs only when the context is still in First_Merge, which
        // createMergeContext sets only under the forced second merge; otherwise step 1 is recorded
        // right after step 0.
        if(mergeContext.getMergeStage() == FahVchMergeStageEnum.First_Merge){
            process_final_merge(mergeContext, executionResult);
        }

        // 记录最终合并完成的时间。
        executionResult.recordStepCompletedTime(1);

        // Each entry of the saved batch list is read by MergeSaveBatchGrps as [batch number,
        // record count].
        executionResult.executionCompleted(mergeContext.getSavedMergeGrpBatchNos());
        return executionResult;
    }


    /**
     * Runs the first pass of processMultiRecordMerge with the same row loop, counters and error
     * messages but never calls process_final_merge; a context left in First_Merge is finished
     * later by processSecondMultiRecordMerge.
     */
    public    FahBaseServiceResultImpl<List<int[]>> processFirstMultiRecordMerge(FahVchDataMergeContext mergeContext,
                                                                                 Iterator<Object[]> srcDataRowIterator) {
        final int  parentGrpIdPos = mergeContext.getParentGrpIdReadIdx();
        final int grpIdPos = mergeContext.getGrpIdReadIdx();
        final boolean needReadParentId = parentGrpIdPos >= 0;

        FahBaseServiceResultImpl<List<int[]>> executionResult = new FahBaseServiceResultImpl<>(9, 2);


        Object[] srcMergeRowBuf ;
        Long parentGrpId =  null;
        Long grpId = null;

        try{
            while ( (srcMergeRowBuf = srcDataRowIterator.next()) != null){
                if(needReadParentId){
                    parentGrpId = (Long)srcMergeRowBuf[parentGrpIdPos]; // 当有ParentId时, parentId不能为空
                }
                executionResult.increase(MulMergeCnt_Total_SrcRec);
                mergeContext.addMergeDataRow(parentGrpId, grpId = (Long)srcMergeRowBuf[grpIdPos], srcMergeRowBuf);
                parentGrpId =  null;
                grpId = null;
            }
        } catch (Exception ex){
            final String errorMsg = ResManager.loadKDString("执行记录[ParentId=%1$s, Id=%2$s]的一次合并时发生异常。", "FahVoucherMergeServiceImpl_0", "fi-ai-business", parentGrpId,grpId);
            throw new FahServiceException(errorMsg, ex);
        }

        final int currentGrpIdx = mergeContext.getTotalAddMergeGrpCnt();
        try{
            mergeContext.completeAddMergeRows();
            mergeContext.getSaveMergedDataProcessor().waitForSaveFinish();
            executionResult.setStatisticPoint(MulMergeCnt_Fst_Merge_OutputRec, mergeContext.getTotalAddMergeGrpCnt());
            executionResult.setStatisticPoint(MulMergeCnt_Fst_Merged_Rec,mergeContext.getTotalMergedRowCnt());
            executionResult.setStatisticPoint(MulMergeCnt_Fst_Merge_SrcRecBatch, mergeContext.getTotalCachedSrcRecIdBatchCnt());
            executionResult.setStatisticPoint(MulMergeCnt_Fst_Merge_OutputBatch,mergeContext.getSavedMergeGrpBatchNos().size());
        }catch (Exception ex){
            String errorMsg = ResManager.loadKDString("执行第一阶段合并中的[%1$s个]合并批次在保存处理时发生异常。", "FahVoucherMergeServiceImpl_1", "fi-ai-business", currentGrpIdx);
            logger.error(errorMsg, ex);
            throw new FahServiceException(errorMsg, ex);
        }

        // 记录第一阶段合并完成的时间。
        executionResult.recordStepCompletedTime(0);
        executionResult.executionCompleted(mergeContext.getSavedMergeGrpBatchNos());
        return executionResult;
    }

    /**
     直接处理全量数据返回必须的字段，不中转缓存的场景，
     此场景适合于不需要处理数据的合并，直接一对一的处理，
     会直接使用源数据迭代器，
     但必须严格控制源数据迭代器的读取过程不触发异常中止
     * @param srcDataRowIterator
     * @param srcDataDTO
     * @param mergeContext
     * @param useSequenceIndex
     * @return FahBaseServiceResultImpl<List<int[]>>  保存的批次号及各批次记录数
     */
     public  FahBaseServiceResultImpl<List<int[]>> processDateDirectConvert(
            @NotNull Iterator<Object[]>srcDataRowIterator,
            @NotNull AbstractBaseDTOCollection srcDataDTO,
            @NotNull FahVchDataMergeContext mergeContext,
            int useSequenceIndex){

         // Sized 2 and 1, matching the two SingleMergeCnt indices and the single step index 0
         // recorded below.
         FahBaseServiceResultImpl<List<int[]>> executionResult = new FahBaseServiceResultImpl<>(2, 1);

         // Rows are appended through the DTO's own SQL builder, so srcDataDTO itself is the batch
         // buffer that is processed, saved and cleared below.
         final BaseInsertSqlBuilder sqlBuilder = srcDataDTO.getInnerSqlBuilder ();

         final SaveMergeVchProcessor saveMergeDataProcessor = (SaveMergeVchProcessor)mergeContext.getSaveMergedDataProcessor();
         final FahUniqueSequenceManager sequenceManager = saveMergeDataProcessor.getSequenceManager();
         // A batch is flushed once it holds more than this many rows, so full batches contain 5001
         // rows: 12000 rows become batches of 5001, 5001 and 1998.
         final int maxCachedBatchRecCount = 5000;


         srcDataDTO.setAutoPKFunction(Boolean.FALSE);

        final long requestTaskId = mergeContext.getRequestId();
        Object[] rowDataBuf = null;
        int currentBatchSize ;
        int currentBatchNo ;


        currentBatchSize = 0;
        // The first batch number is drawn before any row is read, so an empty source still uses
        // one number but saves nothing and returns an empty list.
        currentBatchNo = sequenceManager.incrementAndGet(useSequenceIndex);

        final List<int[]> savedBatchSeq = new LinkedList<>();

        try{
            while ((rowDataBuf = srcDataRowIterator.next()) != null) {
                executionResult.increase(SingleMergeCnt_OutputRec);
                sqlBuilder._directAddRowsEx(rowDataBuf, Boolean.FALSE);  // 适和用于只用于序列化DTO中的数据，

                currentBatchSize++;
                if(currentBatchSize > maxCachedBatchRecCount){

                    // Each full batch goes through the pre-save processors in the Direct_Convert
                    // stage and is saved, then recorded as {batch number, row count} before a new
                    // number is drawn and the DTO is cleared for the next rows.
                    final AbstractBaseDTOCollection outDataDTO =  saveMergeDataProcessor.processBeforeDTOSave(FahVchMergeStageEnum.Direct_Convert,currentBatchNo, srcDataDTO, mergeContext);

                    _saveDirectConvertDto(requestTaskId, outDataDTO, currentBatchNo, mergeContext.isDelExistingRecBeforeInsert());

                    savedBatchSeq.add(new int[]{currentBatchNo, currentBatchSize});
                    currentBatchNo = sequenceManager.incrementAndGet(useSequenceIndex);
                    srcDataDTO.clear();
                    currentBatchSize = 0;
                }
            }
            // Step 0 marks the end of reading, before the last partial batch is saved.
            executionResult.recordStepCompletedTime(0); // 这里记录原始读取处理完成的时间点，

            // The rows left over, between 1 and 5000, form the last batch under the number already
            // drawn.
            if(currentBatchSize > 0){

                final AbstractBaseDTOCollection outDataDTO =  saveMergeDataProcessor.processBeforeDTOSave(FahVchMergeStageEnum.Direct_Convert,currentBatchNo, srcDataDTO, mergeContext);

                _saveDirectConvertDto(requestTaskId, outDataDTO, currentBatchNo, mergeContext.isDelExistingRecBeforeInsert());


                savedBatchSeq.add(new int[]{currentBatchNo, currentBatchSize});
            }
        } catch (Exception ex){
            ex.printStackTrace();
            final String errorMsg = ResManager.loadKDString("执行数据一对一转换时发生异常。", "FahVoucherMergeServiceImpl_4", "fi-ai-business" );
            // The row buffer being handled when the error occurred is attached to the result
            // before the error is rethrown as FahServiceException.
            executionResult.addException(errorMsg, ex, rowDataBuf);
            throw new FahServiceException(ex);
        }

        return executionResult.executionCompleted(savedBatchSeq);
    }

    /**
     * Saves one batch inside a TX.requiresNew scope, so each batch is handled apart from any
     * caller transaction; with the delete flag rows are deleted by their first primary key before
     * the insert, otherwise they are only inserted. Returns the success count parsed from the
     * DAO's int results.
     */
    protected int _saveDirectConvertDto(long requestId, AbstractBaseDTOCollection outDataDTO, int currentBatchNo, boolean delExistingRecBeforeInsert){
        int[] result;
        try (TXHandle tx = TX.requiresNew()) {
            if(delExistingRecBeforeInsert){
               result = FahBaseDaoImpl.doDeleteAndInsertEx_By1PK(outDataDTO, Boolean.FALSE);
            } else {
               result = FahBaseDaoImpl.doInsertEx(outDataDTO);
            }
        }
        int successCnt = FahBaseDaoImpl.parseSuccessCntEx(result);
        return  successCnt;
    }


    /**
     * 执行第二次最终合并，仅在第一阶段合并后执行
     *
     * @param mergeContext
     * @param executionResult
     */
    public void process_final_merge(FahVchDataMergeContext mergeContext, FahBaseServiceResultImpl<List<int[]>> executionResult) {
        // Only a context in First_Merge is merged again; any other stage makes this a no-op and
        // leaves counters 5 to 8 unset.
        if(mergeContext.getMergeStage()!=FahVchMergeStageEnum.First_Merge){
            return;
        }

        mergeContext.setEnableStageAutoChange(Boolean.FALSE);

        final boolean needReadParentId = mergeContext.getParentGrpIdReadIdx() >= 0;
        Long parentGrpId = null;
        Long grpId = null;



        // The batch numbers saved by the first pass are copied out before clearAllData, so the
        // reload below still has them after the context is cleared for the final stage.
        final List<Integer> tempBatchIds = new ArrayList<>(mergeContext.getSavedMergeGrpBatchNos().size());
        mergeContext.getSavedMergeGrpBatchNos().forEach(v -> {
            tempBatchIds.add(v[0]);
        });

        mergeContext.clearAllData(FahVchMergeStageEnum.Final_Merge); // 在准本开始处理合并数据时需要清理一次数据。

        int totalMergerRowCnt = 0;
        int failedCnt = 0;

        try {
            // Groups are loaded from the merge temp table for this request, rule and batch list;
            // the boolean asks for header groups when true and line groups otherwise.
            final Iterator<FahVchMergedDataGrp> mergeGrpIterator = glVoucherDao.loadMergeDataGrp_from_mergeTempTable(mergeContext.getRequestId(),
                    mergeContext.getMergeRuleId(), mergeContext.getGrpType() == VchMergedGrpTypeEnum.VCH_Header_Grp, tempBatchIds);

            FahVchMergedDataGrp grpBuf;
            while (mergeGrpIterator.hasNext()){
                // Every loaded group counts toward the output counter, including those rejected
                // below.
                totalMergerRowCnt++;
                grpBuf = mergeGrpIterator.next();
                // A null group, group id or merged row is counted as failed and recorded in the
                // result together with the group, and the loop moves on instead of aborting.
                if (grpBuf == null || (grpId = grpBuf.getGrpId()) == null || grpBuf.getMergedRow() == null){
                    failedCnt++;
                    executionResult.addException(ResManager.loadKDString("加载转换第一次一次合并的缓存记录时发生异常。" ,  "FahVoucherMergeServiceImpl_2", "fi-ai-business"),null, grpBuf);
                    continue;
                }

                // parentGrpId is kept only for the error message; the call below takes the parent
                // id straight from the group.
                if(needReadParentId){
                    parentGrpId =  grpBuf.getParentGrpId();
                }
                // The group is added again with its merged row plus the hash keys and distinct-add
                // keys it carries from the first pass, and the group returned by the context
                // replaces grpBuf.
                grpBuf = mergeContext.addMergeDataRow(grpBuf.getParentGrpId(), grpId, grpBuf.getMergedRow(),grpBuf.getExtCalcHashKeys(), grpBuf.getDistinctAddCntKeys());
                // An output temp row id of 0 is replaced by the group id.
                if(grpBuf.getOutputTempRowFId() == 0){
                    grpBuf.setOutputTempRowFId(grpBuf.getGrpId());
                }
                parentGrpId =  null;
                grpId = null;
            }
        } catch (Exception ex){
            final String errorMsg = ResManager.loadKDString("执行记录[ParentId=%1$s, Id=%2$s]的二次合并时发生异常。", "FahVoucherMergeServiceImpl_3", "fi-ai-business", parentGrpId,grpId);
            throw new FahServiceException(errorMsg, ex);
        }

        // Completion runs outside the try, so a failure there propagates unwrapped; only the wait
        // is wrapped with the group count.
        mergeContext.completeAddMergeRows();
        final int currentGrpIdx2 = mergeContext.getTotalAddMergeGrpCnt();
        try{
            mergeContext.getSaveMergedDataProcessor().waitForSaveFinish();
        }catch (Exception ex){
            String errorMsg = ResManager.loadKDString("执行最终阶段合并中的[%1$s个]合并批次在保存处理时发生异常。", "FahVoucherMergeServiceImpl_5", "fi-ai-business", currentGrpIdx2);
            throw new FahServiceException(errorMsg, ex);
        }

        // Counters 5 to 8: loaded groups, rejected groups, merged rows and saved batches of this
        // pass.
        executionResult.setStatisticPoint(MulMergeCnt_Sec_Merge_OutputRec, totalMergerRowCnt);
        executionResult.setStatisticPoint(MulMergeCnt_Sec_Merge_FailRec, failedCnt);
        executionResult.setStatisticPoint(MulMergeCnt_Sec_Merged_Rec,mergeContext.getTotalMergedRowCnt());
        executionResult.setStatisticPoint(MulMergeCnt_Sec_Merge_OutputBatch,mergeContext.getSavedMergeGrpBatchNos().size());

    }


    /**
     * Runs only the final pass for a context that processFirstMultiRecordMerge left in
     * First_Merge, on a fresh result where only step 1 and counters 5 to 8 are set;
     * delete-before-insert is switched on for the context before the pass.
     */
    public  FahBaseServiceResultImpl<List<int[]>> processSecondMultiRecordMerge(FahVchDataMergeContext mergeContext, FahBaseServiceResultImpl<List<int[]>> previousResult){
        FahBaseServiceResultImpl<List<int[]>> executionResult = new FahBaseServiceResultImpl<>(9, 2);
        mergeContext.setDelExistingRecBeforeInsert(Boolean.TRUE);
        process_final_merge(mergeContext, executionResult);
        executionResult.recordStepCompletedTime(1);
        executionResult.executionCompleted(mergeContext.getSavedMergeGrpBatchNos());
        return executionResult;
    }


    /**
     * Collects the [batch number, record count] entries of several merge results and packs the
     * batch numbers into groups limited by a record total.
     */
    public static class MergeSaveBatchGrps{
       final int maxRecordPreBatch;
        List<int[]> _source_batches;

        public MergeSaveBatchGrps(int maxRecordPreBatch) {
            this.maxRecordPreBatch = maxRecordPreBatch;
            _source_batches = new LinkedList<>();
        }

        /**
         * A null result or null result list adds nothing and returns false.
         */
        public boolean addMergeServiceResult(FahBaseServiceResultImpl<List<int[]>> mergeServiceResult){
            if(mergeServiceResult == null || mergeServiceResult.getResult() == null){
                return false;
            }
            return _source_batches.addAll(mergeServiceResult.getResult());
        }


        public List<List<Integer>> getBatchGrps(){
           return getBatchGrps(this.maxRecordPreBatch);
        }
        /**
         * Greedy packing in the order collected: a batch joins the current group unless that would
         * push its total above the limit, in which case a new group starts, and a batch larger
         * than the limit still gets a group of its own. With a limit of 10000 and batches
         * {1,5001}, {2,5001}, {3,1998}, 5001+5001 exceeds it, so the groups are [1] and [2,3] with
         * 6999 records. No batches give an empty list.
         */
        public List<List<Integer>> getBatchGrps(int maxRecordPreBatch){
            List<List<Integer>> result = new LinkedList<>();
            int _currentBatchRecCnt = 0;
            List<Integer> _currentBatchGrpRef = null;

            for(int[] batchInfo : _source_batches){
                final int batchNo = batchInfo[0];
                final int newBatchRecCnt = batchInfo[1];

                if(_currentBatchGrpRef == null){
                    result.add(_currentBatchGrpRef = new LinkedList<>());

                } else if (_currentBatchRecCnt + newBatchRecCnt > maxRecordPreBatch) {
                    result.add(_currentBatchGrpRef = new LinkedList<>());
                    _currentBatchRecCnt = 0;
                }
                _currentBatchGrpRef.add(batchNo);
                _currentBatchRecCnt += newBatchRecCnt;
            }
            return result;
        }
        /**
         * Clears the collected batches so the instance can be refilled; the default limit stays.
         */
        public void reset(){
           _source_batches.clear();
        }

    }

    //endregion

    //endregion
}
