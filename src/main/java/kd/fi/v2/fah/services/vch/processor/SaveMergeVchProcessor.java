/*
 * Persists merged voucher data contexts for each merge stage through a DAO, and holds the
 * collaborators a merge pipeline configures. Each save call is wrapped in a data block and written
 * synchronously, returning the number of merge groups added. An async result pool, bound at
 * construction to the save executor, is drained by waitForSaveFinish before an empty result object
 * is returned. The sequence manager and the DTO pre-save processors are only stored here and
 * handed back through the interface getters.
 */
package kd.fi.v2.fah.services.vch.processor;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.logback.LogbackFactory;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.cache.task.FahSimpleAsyncResultPool;
import kd.fi.v2.fah.constant.enums.vchmerge.FahVchMergeStageEnum;
import kd.fi.v2.fah.dao.engine.vch.ISaveMergedDataDao;
import kd.fi.v2.fah.dao.engine.vch.impl.FahMergeGLVoucherDaoImpl;
import kd.fi.v2.fah.dto.AbstractBaseDTOCollection;
import kd.fi.v2.fah.engine.sequence.FahUniqueSequenceManager;
import kd.fi.v2.fah.exception.FahExceptionHelper;
import kd.fi.v2.fah.models.vchmerge.FahVchDataMergeContext;
import kd.fi.v2.fah.task.executor.FahExecutorFactory;
import kd.fi.v2.fah.task.executor.FahExecutorTaskTypeEnum;
import kd.fi.v2.fah.task.executor.IFahTaskExecutor;

public class SaveMergeVchProcessor<DTO extends AbstractBaseDTOCollection> implements
        ISaveMergeDataProcessor<FahVchMergeStageEnum, FahVchDataMergeContext, DTO> {

    private static final Log logger = LogbackFactory.getLog(SaveMergeVchProcessor.class);
    //数据持久化dao
    protected ISaveMergedDataDao saveMergedDataDao = FahMergeGLVoucherDaoImpl.getInstance();

    //全局序号（发号器）
    protected FahUniqueSequenceManager sequenceManager;

    //VchDataMergeContext转换后Dto数据标准化处理
    protected List<IDTOPreSaveProcessor<FahVchMergeStageEnum, DTO, FahVchDataMergeContext>> dtoPreSaveProcessors;

    /**
     * 保存数据处理异步执行器
     */
    protected IFahTaskExecutor saveTaskExecutor = FahExecutorFactory.getExecutor(
            FahExecutorTaskTypeEnum.SaveMergeGrpLnkTmpDB);
    //执行器配套的异步执行结果收集器
    protected FahSimpleAsyncResultPool asyncResult;

    public SaveMergeVchProcessor(long requestId) {
        // Field initializers run before the constructor body, so the pool is bound to the factory
        // executor. A later setSaveTaskExecutor call does not rebind the pool.
        this.asyncResult = new FahSimpleAsyncResultPool(requestId, saveTaskExecutor);
    }

    @Override
    public int saveDataMergedContext(FahVchMergeStageEnum mergeStage, int saveBatchSeqNo,
            FahVchDataMergeContext dataMergedContext) {
        //当前实现直接数据保存
        SaveMergedDataTaskDataBlock dataBlock = new SaveMergedDataTaskDataBlock(mergeStage,
                saveBatchSeqNo, dataMergedContext);

        //同步保存
        saveMergedDataDao.saveDataMergedContext(dataBlock.mergeStage, dataBlock.saveBatchSeqNo,
                dataBlock.dataMergedContext);

        // Reads the added-group count from the context after the DAO has written it.
        return dataMergedContext.getTotalAddMergeGrpCnt();
    }


    @Override
    public SaveMergeVchProcessor.SaveMergedDataTaskResult waitForSaveFinish() throws Exception {
        SaveMergeVchProcessor.SaveMergedDataTaskResult result = new SaveMergeVchProcessor.SaveMergedDataTaskResult();
        // Blocks until every task in the pool has completed, and any exception from the wait
        // propagates. The returned result always holds totalSuccessCnt 0 and no error blocks,
        // since nothing fills it here.
        asyncResult.waitAllDataCompletedEx(); //暂时不接受异步返回结果

        return result;

    }


    /**
     * Aggregate outcome of a save run: a success count plus each failed data block paired with its
     * exception.
     */
    public static class SaveMergedDataTaskResult {

        public int totalSuccessCnt = 0;

        public List<PairTuple<SaveMergedDataTaskDataBlock, Exception>> errorBlocks = new LinkedList<>();

        public void addErrorBlock(SaveMergedDataTaskDataBlock dataBlock, Exception error) {
            this.errorBlocks.add(new PairTuple<>(dataBlock, error));
        }

        public int getErrorCnt() {
            return this.errorBlocks.size();
        }

        /**
         * Gathers only the exceptions, in insertion order, and passes maxSize through to the
         * helper that builds the summary.
         */
        public String getErrorSummary(int maxSize) {
            List<Exception> errors = new ArrayList<>(this.errorBlocks.size());
            this.errorBlocks.forEach(pair -> errors.add(pair.getValue()));
            return FahExceptionHelper.collectExceptions(errors, maxSize);
        }
    }

    /**
     * Carries the stage, batch sequence number and context of one save call.
     */
    public static class SaveMergedDataTaskDataBlock {

        public FahVchMergeStageEnum mergeStage;

        public int saveBatchSeqNo;

        public FahVchDataMergeContext dataMergedContext;

        public SaveMergedDataTaskDataBlock(FahVchMergeStageEnum mergeStage, int saveBatchSeqNo,
                FahVchDataMergeContext dataMergedContext) {
            this.mergeStage = mergeStage;
            this.saveBatchSeqNo = saveBatchSeqNo;
            this.dataMergedContext = dataMergedContext;
        }
    }

    public ISaveMergedDataDao getSaveMergedDataDao() {
        return saveMergedDataDao;
    }

    public void setSaveMergedDataDao(ISaveMergedDataDao saveMergedDataDao) {
        this.saveMergedDataDao = saveMergedDataDao;
    }

    @Override
    public FahUniqueSequenceManager getSequenceManager() {
        return sequenceManager;
    }

    public void setSequenceManager(FahUniqueSequenceManager sequenceManager) {
        this.sequenceManager = sequenceManager;
    }

    @Override
    public List<IDTOPreSaveProcessor<FahVchMergeStageEnum, DTO, FahVchDataMergeContext>> getDtoPreSaveProcessors() {
        return dtoPreSaveProcessors;
    }

    public void setDtoPreSaveProcessors(
            List<IDTOPreSaveProcessor<FahVchMergeStageEnum, DTO, FahVchDataMergeContext>> dtoPreSaveProcessors) {
        this.dtoPreSaveProcessors = dtoPreSaveProcessors;
    }

    public IFahTaskExecutor getSaveTaskExecutor() {
        return saveTaskExecutor;
    }

    public void setSaveTaskExecutor(IFahTaskExecutor saveTaskExecutor) {
        this.saveTaskExecutor = saveTaskExecutor;
    }


}
