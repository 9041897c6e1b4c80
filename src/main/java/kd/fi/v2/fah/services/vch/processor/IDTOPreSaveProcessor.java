/*
 * A step run on data before it is saved: it completes or converts the rows and returns what is
 * actually to be saved, which may be another kind of DTO; returning null means nothing is saved.
 */
package kd.fi.v2.fah.services.vch.processor;

import kd.fi.v2.fah.dto.AbstractBaseDTOCollection;

/**
 * 保存前的DTO处理: 对待保存的数据做补充计算或转换, 返回实际要保存的数据(可以是另一种DTO); 返回 null 时不保存
 *
 * @param <S>   阶段类型
 * @param <DTO> 处理的DTO类型
 * @param <C>   上下文类型
 */
public interface IDTOPreSaveProcessor<S, DTO extends AbstractBaseDTOCollection, C> {

    AbstractBaseDTOCollection doBeforeSaveDTO(S stage, int saveBatchSeqNo, AbstractBaseDTOCollection srcDTO, C context);
}
