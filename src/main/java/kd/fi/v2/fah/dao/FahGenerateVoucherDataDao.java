/*
 * Reads data used when generating vouchers, such as the business app a bill type belongs to, which
 * serves as the voucher's source system; results are remembered in the caller's map.
 */
package kd.fi.v2.fah.dao;

import java.util.Map;

import kd.bos.entity.EntityMetadataCache;

/**
 * 生成凭证所用数据的读取
 */
public class FahGenerateVoucherDataDao {

    private FahGenerateVoucherDataDao() {
    }

    /**
     * 单据类型所属的业务应用, 即凭证的来源系统; 未知的单据类型为空串. 结果记入 billNameAndsys 供后续复用
     *
     * @param billType       单据类型(实体编码)
     * @param billNameAndsys 单据类型 -> 业务应用
     */
    public static String getBizappByNum(String billType, Map<String, String> billNameAndsys) {
        if (billType == null || billType.isEmpty()) {
            return "";
        }
        return billNameAndsys.computeIfAbsent(billType, k -> {
            if (!EntityMetadataCache.exists(k)) {
                return "";
            }
            String appId = EntityMetadataCache.getDataEntityType(k).getAppId();
            return appId == null ? "" : appId;
        });
    }
}
