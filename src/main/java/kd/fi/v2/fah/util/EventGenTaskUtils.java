/*
 * Helpers for event generation tasks: read the write-back plugin and the event status field from a
 * bill type's registration (empty when not set), and record the failure of a request task.
 */
package kd.fi.v2.fah.util;

import java.util.Collections;
import java.util.List;

import kd.fi.v2.fah.dao.event.FahRegBillDao;
import kd.fi.v2.fah.dao.task.FahRequestTaskDaoImpl;
import kd.fi.v2.fah.dto.FahRegBillDTO;
import kd.fi.v2.fah.dto.FahRegBillEntryDTO;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 事件生成任务的工具: 读取单据接入注册(fah_regbill)中的写回插件和事件状态字段, 记录请求任务的失败
 */
public class EventGenTaskUtils {

    /**
     * 单据类型注册的写回插件, 未注册或未配置时为空串
     */
    public static String getWriteBackPlugin(String billType) {
        FahRegBillDTO regBill = getRegBill(billType);
        return regBill == null || StringUtils.isEmpty(regBill.getWriteBackPlugin()) ? "" : regBill.getWriteBackPlugin().trim();
    }

    /**
     * 单据类型注册的事件状态字段(取第一个配置了的关键字段行), 未配置时为空串
     */
    public static String getBillEvtStatusFieldNum(String billType) {
        FahRegBillDTO regBill = getRegBill(billType);
        if (regBill == null || regBill.getEntry() == null) {
            return "";
        }
        for (FahRegBillEntryDTO entry : regBill.getEntry()) {
            if (StringUtils.isNotEmpty(entry.getEvtStatusFieldNum()) && !entry.getEvtStatusFieldNum().trim().isEmpty()) {
                return entry.getEvtStatusFieldNum().trim();
            }
        }
        return "";
    }

    /**
     * 请求任务执行失败
     */
    public static void updateFahRequestTask(long requestId, String errMsg) {
        FahRequestTaskDaoImpl.updateFahRequestTask(requestId, errMsg, false);
    }

    /**
     * 请求任务的业务数据加工失败
     */
    public static void updateFahRequestTaskWithBizDataErr(long requestId, String errMsg) {
        FahRequestTaskDaoImpl.updateFahRequestTask(requestId, errMsg, true);
    }

    private static FahRegBillDTO getRegBill(String billType) {
        if (StringUtils.isEmpty(billType)) {
            return null;
        }
        List<FahRegBillDTO> regBills = FahRegBillDao.batchQueryRegBillByBillType(Collections.singleton(billType));
        return regBills.isEmpty() ? null : regBills.get(0);
    }
}
