/*
 * Builds voucher merge settings from a group merge rule, or the settings used when there is no
 * rule. Each call returns new settings that the caller may change; a missing or disabled rule gives
 * null.
 */
package kd.fi.v2.fah.services.vch;

import kd.fi.v2.fah.dao.engine.vch.impl.FahMergeGLVoucherDaoImpl;
import kd.fi.v2.fah.models.groupmerge.FahVchGrpAndMergeRuleConfig;
import kd.fi.v2.fah.models.groupmerge.GroupAndMergeRuleModel;
import kd.fi.v2.fah.util.FahGroupMergeModelUtil;

/**
 * 凭证合并配置服务: 由分组合并规则生成凭证合并配置; 每次返回新的配置, 调用方可修改
 */
public class FahVchGrpMergeConfigRuleService {

    private static final FahVchGrpMergeConfigRuleService instance = new FahVchGrpMergeConfigRuleService();

    public static FahVchGrpMergeConfigRuleService getInstance() {
        return instance;
    }

    /**
     * 没有合并规则(规则ID为0)时的合并配置; 分录按借贷方向、分录ID排序读取
     */
    public FahVchGrpAndMergeRuleConfig getNullGroupAndMergeRuleModel() {
        FahVchGrpAndMergeRuleConfig config = new FahVchGrpAndMergeRuleConfig(FahGroupMergeModelUtil.getNullGroupAndMergeRuleModel());
        config.getVchLineMergeConfig().setSortFieldIndex(new int[]{
                FahMergeGLVoucherDaoImpl.QueryNeedMergeXLALinesFieldEnum.Entrydc.getPos(),
                FahMergeGLVoucherDaoImpl.QueryNeedMergeXLALinesFieldEnum.Entryid.getPos()});
        return config;
    }

    /**
     * 合并规则的合并配置; 规则不存在或未启用时返回 null
     */
    public FahVchGrpAndMergeRuleConfig getVchGrpAndMergeRuleConfig(long mergeRuleId) {
        GroupAndMergeRuleModel model = FahGroupMergeModelUtil.getGroupAndMergeRuleModel(mergeRuleId);
        return model == null ? null : new FahVchGrpAndMergeRuleConfig(model);
    }
}
