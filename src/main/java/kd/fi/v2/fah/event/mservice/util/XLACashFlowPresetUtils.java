/*
 * Clears cash flow items on subledger entry lines where the account's nature rules them out: main
 * table items (with their assistant group and amount) stay only on cash accounts; supplementary
 * items are removed from cash accounts and, on profit and loss accounts, kept only when operating.
 */
package kd.fi.v2.fah.event.mservice.util;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.fi.v2.fah.constant.enums.xla.FahXLALineField;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.dao.FahXLADaoImpl;
import kd.fi.v2.fah.event.mservice.context.XLADataContext;
import kd.fi.v2.fah.sqlbuilder.impl.BaseInsertSqlBuilder;

/**
 * 分录行现金流量项目按科目性质预置:
 * 主表项目只用于现金类科目(现金、银行、现金等价物), 其他科目上的主表项目及其核算维度被清除;
 * 附表项目不用于现金类科目, 损益类科目上只保留经营活动的附表项目.
 */
public class XLACashFlowPresetUtils {

    private XLACashFlowPresetUtils() {
    }

    /**
     * The line arrays inside xlaLineData are rewritten in place. The first pass gathers account
     * ids and supplementary item ids. Account flags and operating items are then fetched with one
     * query each. The second pass clears the items that the account's nature rules out.
     */
    public static void processCashFlowAsstPreSet(XLADataContext xlaContext, BaseInsertSqlBuilder xlaHeadData,
                                                 BaseInsertSqlBuilder xlaLineData) {
        List<Object[]> lines = xlaLineData.getSqlParams();
        if (lines == null || lines.isEmpty()) {
            return;
        }
        Set<Long> accountIds = new HashSet<>(lines.size());
        Set<Long> supItemIds = new HashSet<>(8);
        for (Object[] line : lines) {
            // A null value reads as 0L through the default of getLong, so zero and null both mean
            // that no item is set.
            Long mainItemId = ObjectConverterFactory.getLong(line[FahXLALineField.FMAINCF_ITEMID.getReadIndex()], 0L);
            Long supItemId = ObjectConverterFactory.getLong(line[FahXLALineField.FSUPCF_ITEMID.getReadIndex()], 0L);
            // Lines with neither item add nothing to the queries, since there is nothing to clear
            // on them.
            if (mainItemId == 0L && supItemId == 0L) {
                continue;
            }
            Long accountId = ObjectConverterFactory.getLong(line[FahXLALineField.FACCOUNTID.getReadIndex()], 0L);
            if (accountId != 0L) {
                accountIds.add(accountId);
            }
            if (supItemId != 0L) {
                supItemIds.add(supItemId);
            }
        }
        // When no line with an item has an account, nothing is queried and no line changes.
        if (accountIds.isEmpty()) {
            return;
        }
        // 科目 -> [现金类, 损益类, 其他]
        Map<Long, boolean[]> accountFlags = FahXLADaoImpl.queryAccountData(accountIds);
        // Only the supplementary items of operating activities come back here. The second pass
        // treats any item missing from this set as non-operating.
        Set<Long> operatingSupItemIds = FahXLADaoImpl.queryCashFlowItemData(supItemIds);
        // The second pass visits every line. A line whose account has no flags, including account
        // 0, is left unchanged.
        for (Object[] line : lines) {
            Long accountId = ObjectConverterFactory.getLong(line[FahXLALineField.FACCOUNTID.getReadIndex()], 0L);
            boolean[] flags = accountFlags.get(accountId);
            if (flags == null) {
                continue;
            }
            // flags[0] marks a cash account and flags[1] a profit and loss account. The third flag
            // is not read.
            boolean isCash = flags[0];
            boolean isProfitLoss = flags[1];
            // On a non-cash account, the main item, its assistant group and its amount are cleared
            // together, so no group or amount is left behind without its item.
            if (!isCash) {
                line[FahXLALineField.FMAINCF_ITEMID.getReadIndex()] = 0L;
                line[FahXLALineField.FMAINCF_ASSGRPID.getReadIndex()] = 0L;
                line[FahXLALineField.FMAINCF_AMOUNT.getReadIndex()] = BigDecimal.ZERO;
            }
            Long supItemId = ObjectConverterFactory.getLong(line[FahXLALineField.FSUPCF_ITEMID.getReadIndex()], 0L);
            // Example: on a cash account, supplementary item 7 is cleared. On a profit and loss
            // account, it is cleared unless 7 is in the operating set. On an account that is
            // neither cash nor profit and loss, it is kept. Its amount is zeroed along with the
            // item.
            if (supItemId != 0L && (isCash || (isProfitLoss && !operatingSupItemIds.contains(supItemId)))) {
                line[FahXLALineField.FSUPCF_ITEMID.getReadIndex()] = 0L;
                line[FahXLALineField.FSUPCF_AMOUNT.getReadIndex()] = BigDecimal.ZERO;
            }
        }
    }
}
