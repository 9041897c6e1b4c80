/*
 * Batch check of master data references: references (entity and number) are registered first, then
 * looked up in one query per entity; found ids go back to whoever registered them, and the missing
 * ones become errors of the task context.
 */
package kd.fi.v2.fah.validator.processor;

import java.util.function.Consumer;

import kd.fi.v2.fah.task.context.BaseBackgroundTaskContext;

/**
 * 主数据批量校验: 先登记配置引用的主数据(实体 + 编码), 再按实体一次查出全部登记的编码, 把找到的id交回
 * 登记方, 找不到的作为错误信息记入任务上下文.
 */
public interface IMasterDataBatchValidateProcessor {

    /**
     * 登记一项引用
     *
     * @param entityNumber 主数据实体编码, 如 bos_assistantdatagroup
     * @param number       主数据编码
     * @param refDesc      引用方描述(如字段名称), 用于错误信息
     * @param onFound      找到时接收主数据id
     */
    void register(String entityNumber, String number, String refDesc, Consumer<Long> onFound);

    /**
     * 查询并校验全部登记的引用
     *
     * @return 是否全部存在
     */
    boolean doQueryAndValidate(BaseBackgroundTaskContext<?> taskContext);
}
