/*
 * Top of the reference tree for one bill type: it maps each referencing event rule id to its
 * FahConditionRefDetailInfo. create sets only the bill type, and the map starts empty and is
 * filled through the live map getDetailInfoMap returns.
 */
package kd.fi.v2.fah.dto.condition.ref;

import java.util.HashMap;
import java.util.Map;

/**
 * 分流规则引用信息
 */
public class FahConditionRefInfo
{

    /**
     * 单据类型
     */
    private String billType;


    /**
     * 主键为引用的事件规则ID
     */
    private Map<Long, FahConditionRefDetailInfo> detailInfoMap = new HashMap<>(8);

    /**
     * 创建方法
     */
    public static FahConditionRefInfo create(String billType) {
        FahConditionRefInfo info = new FahConditionRefInfo();
        info.setBillType(billType);
        return info;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public Map<Long, FahConditionRefDetailInfo> getDetailInfoMap() {
        return detailInfoMap;
    }

    public void setDetailInfoMap(Map<Long, FahConditionRefDetailInfo> detailInfoMap) {
        this.detailInfoMap = detailInfoMap;
    }
}
