/*
 * A block of work handed to an executor; the handle the executor returns has it as source data.
 */
package kd.fi.v2.fah.task.executor;

/**
 * 交给执行器执行的任务块, 执行器返回的结果句柄以它为源数据
 */
public interface ITaskExecutionBlock extends Runnable {
}
