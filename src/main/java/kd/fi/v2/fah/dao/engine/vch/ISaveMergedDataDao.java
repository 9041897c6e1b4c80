/*
 * Saves voucher merge results: one batch of a merge stage at a time, returning the number of
 * records saved.
 */
package kd.fi.v2.fah.dao.engine.vch;

import kd.fi.v2.fah.constant.enums.vchmerge.FahVchMergeStageEnum;
import kd.fi.v2.fah.models.vchmerge.FahVchDataMergeContext;

/**
 * 保存凭证合并结果
 */
public interface ISaveMergedDataDao {

    /**
     * 保存一个合并阶段的一批合并结果, 返回保存的记录数
     */
    int saveDataMergedContext(FahVchMergeStageEnum mergeStage, int saveBatchSeqNo, FahVchDataMergeContext dataMergedContext);
}
