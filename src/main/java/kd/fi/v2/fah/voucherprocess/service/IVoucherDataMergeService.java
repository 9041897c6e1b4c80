/*
 * A service that merges voucher data; doMerge returns true when all merging is done.
 */
package kd.fi.v2.fah.voucherprocess.service;

/**
 * 凭证数据合并服务
 */
public interface IVoucherDataMergeService {

    /**
     * 执行合并, 全部完成时返回true
     */
    Boolean doMerge();
}
