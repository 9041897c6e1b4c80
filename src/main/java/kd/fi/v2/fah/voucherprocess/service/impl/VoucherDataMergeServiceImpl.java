/*
 * First merge of XLA entries into vouchers; here it logs the ids of the XLA lines dropped because
 * their merged amount and quantity were both zero.
 */
package kd.fi.v2.fah.voucherprocess.service.impl;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 核算分录合并生成凭证(首次合并)
 */
public class VoucherDataMergeServiceImpl {

    private static final Log logger = LogFactory.getLog(VoucherDataMergeServiceImpl.class);

    /**
     * 记录因合并后金额与数量都为0而清除的核算分录行ID
     */
    public static void printLog_amountZero(List<Long> entryIds) {
        if (entryIds.isEmpty()) {
            return;
        }
        logger.info("----FAH----VoucherDataMergeServiceImpl--printLog_amountZero--entryIds:" + StringUtils.join(entryIds.toArray(), ","));
    }
}
