/*
 * Saves the batches of a merge context, numbers the batches and waits for saving to finish. The
 * pre-save steps run in turn, each taking the output of the one before; a null output stops the
 * chain and nothing is saved.
 */
package kd.fi.v2.fah.services.vch.processor;

import java.util.List;

import kd.fi.v2.fah.dto.AbstractBaseDTOCollection;
import kd.fi.v2.fah.engine.sequence.FahUniqueSequenceManager;

/**
 * 合并数据的保存处理器: 保存合并上下文中一个批次的数据, 提供批次号发号器和保存前的DTO处理
 *
 * @param <S>   合并阶段类型
 * @param <C>   合并上下文类型
 * @param <DTO> 保存的DTO类型
 */
public interface ISaveMergeDataProcessor<S, C, DTO extends AbstractBaseDTOCollection> {

    /**
     * 保存一个批次, 返回已加入的合并分组数
     */
    int saveDataMergedContext(S mergeStage, int saveBatchSeqNo, C dataMergedContext);

    /**
     * 等待全部保存完成, 返回保存结果
     */
    Object waitForSaveFinish() throws Exception;

    FahUniqueSequenceManager getSequenceManager();

    List<IDTOPreSaveProcessor<S, DTO, C>> getDtoPreSaveProcessors();

    /**
     * 依次执行保存前的DTO处理, 前一个处理的输出作为后一个的输入; 任一处理返回 null 时不再保存, 返回 null
     */
    default AbstractBaseDTOCollection processBeforeDTOSave(S mergeStage, int saveBatchSeqNo, AbstractBaseDTOCollection srcDTO, C dataMergedContext) {
        List<IDTOPreSaveProcessor<S, DTO, C>> processors = getDtoPreSaveProcessors();
        AbstractBaseDTOCollection outputDTO = srcDTO;
        if (processors == null) {
            return outputDTO;
        }
        for (IDTOPreSaveProcessor<S, DTO, C> processor : processors) {
            if (outputDTO == null) {
                return null;
            }
            outputDTO = processor.doBeforeSaveDTO(mergeStage, saveBatchSeqNo, outputDTO, dataMergedContext);
        }
        return outputDTO;
    }
}
