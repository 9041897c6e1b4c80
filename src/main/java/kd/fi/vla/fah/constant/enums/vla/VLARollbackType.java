/*
 * Lists the kinds of rollback task that can be generated; the constants carry no codes.
 */
package kd.fi.vla.fah.constant.enums.vla;

/**
 * 生成的任务类型
 */
public enum VLARollbackType {
    /**
     * 清空数据任务，不重建表结构但是需要删除表数据。
     */
    Flush_All_Data,
    /**
     * 重建表结构任务.
     */
    ReCreate_Table,
    /**
     * 回退到历史状态任务。
     */
    Rollback_To_Time,
    ;
}
