/*
 * The kinds of result of an operation called on an external service: no result, all succeeded,
 * partly failed, all failed.
 */
package kd.fi.v2.fah.services.extmservice.common;

/**
 * 外部服务操作结果的类型
 */
public enum OperationResultType {
    /**
     * 没有返回结果
     */
    Null_Result,
    /**
     * 全部成功
     */
    Success,
    /**
     * 部分失败
     */
    Partial_Failed,
    /**
     * 全部失败
     */
    All_Failed,
}
