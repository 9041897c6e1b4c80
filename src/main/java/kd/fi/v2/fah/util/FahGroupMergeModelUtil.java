/*
 * Builds a group merge rule model from the merge rule, voucher header rewrite rule and custom merge
 * field tables. Rule id 0 (or none) gives the default rule that neither summarises nor drops zero
 * entries, and a missing or disabled rule gives null; all four rewrite fields always get a setting.
 */
package kd.fi.v2.fah.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

import kd.fi.v2.fah.autogen.dtos.xlarule.FahXlaMergeCustfldsDTOs;
import kd.fi.v2.fah.autogen.dtos.xlarule.FahXlaMergeRuleDTOs;
import kd.fi.v2.fah.autogen.dtos.xlarule.FahXlaVchRewrtruleDTOs;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.event.VchSummaryTypeEnum;
import kd.fi.v2.fah.constant.enums.event.VchValueSetTypeEnum;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.dao.engine.vch.impl.FahGrpMergeRuleDaoImpl;
import kd.fi.v2.fah.models.groupmerge.CustomMergeFieldConfig;
import kd.fi.v2.fah.models.groupmerge.GroupAndMergeRuleModel;
import kd.fi.v2.fah.models.groupmerge.ReBuildFieldConfig;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 分组合并规则模型工具: 从合并规则表(t_fah_xla_merge_rule)、凭证头重新取值规则表(t_fah_xla_vch_rewrtrule)
 * 和自定义合并字段表(t_fah_xla_merge_custflds)读取规则, 组装为 GroupAndMergeRuleModel.
 */
public class FahGroupMergeModelUtil {

    /**
     * 凭证头重新取值的字段, 顺序与规则模型的 param 下标一致
     */
    public static final String[] ReBuild_Field_Keys = new String[]{"creator", "attachment", "bookeddate", "bizdate"};

    /**
     * Data type of each rewrite field, matched by index to ReBuild_Field_Keys, so index 1
     * ("attachment") is Int32. loadReBuildFields reads both arrays with the same index, so they
     * must keep the same length and order.
     */
    private static final DataValueTypeEnum[] ReBuild_Field_Types = new DataValueTypeEnum[]{
            DataValueTypeEnum.BaseProp, DataValueTypeEnum.Int32, DataValueTypeEnum.Date, DataValueTypeEnum.Date};

    /**
     * 没有合并规则时使用的默认规则: ID 为 0, 不汇总, 保留金额为零的分录
     */
    public static GroupAndMergeRuleModel getNullGroupAndMergeRuleModel() {
        // Built without any database access. Name, description, param and custom merge fields keep
        // the model's constructor defaults.
        GroupAndMergeRuleModel model = new GroupAndMergeRuleModel();
        model.setId(0L);
        model.setNumber("");
        model.setMergeType(VchSummaryTypeEnum.NOT_SUMMARY);
        model.setEnable(true);
        model.setClearZeroAmount(false);
        return model;
    }

    /**
     * 读取启用的合并规则; 规则不存在或未启用时返回 null
     */
    public static GroupAndMergeRuleModel getGroupAndMergeRuleModel(Long mergeRuleId) {
        // Null and 0 both give the default rule. An id that does not load gives null instead, so
        // callers must tell the two cases apart.
        if (mergeRuleId == null || mergeRuleId == 0L) {
            return getNullGroupAndMergeRuleModel();
        }
        FahGrpMergeRuleDaoImpl dao = FahGrpMergeRuleDaoImpl.getInstance();
        // A null from the DAO ends the build with null, before the rewrite rule or custom fields
        // are read.
        FahXlaMergeRuleDTOs ruleDTO = dao.load_valid_merge_rule(mergeRuleId);
        if (ruleDTO == null) {
            return null;
        }
        // Only the first row of the view is used. A negative result from moveToNextParamRow means
        // there is no row, and the method then returns null.
        FahXlaMergeRuleDTOs rule = ruleDTO.createViewDTO();
        if (rule.moveToNextParamRow() < 0) {
            return null;
        }
        GroupAndMergeRuleModel model = new GroupAndMergeRuleModel();
        model.setId(rule.getId());
        model.setNumber(rule.getNumber());
        model.setName(rule.getName());
        model.setMultiLangName(rule.getName());
        model.setDescription(rule.getDescription());
        model.setEnable(isTrue(rule.getEnable()));
        // A missing group id is stored as 0 rather than null.
        model.setAcctPurposeId(rule.getGroupId() == null ? 0L : rule.getGroupId());
        model.setMergeType(VchSummaryTypeEnum.getEnum(rule.getSummaryType()));
        // 推送总账时保留金额为零的分录
        model.setClearZeroAmount(!isTrue(rule.getPassToGL()));
        // A blank or null custom field gives null. Any other value is trimmed, so " f1 " becomes
        // "f1".
        model.setEntryMergeField(StringUtils.isBlank(rule.getCustomFieldEn()) ? null : rule.getCustomFieldEn().trim());
        model.setHeadNeedSameExtField(splitFields(rule.getExtendedField()));

        // Bit i follows position i in dimFlags: bit 0 is same book date and bit 9 is same extended
        // fields. Whatever reads the BitSet relies on this order, so inserting a flag in the
        // middle shifts the meaning of every later bit.
        BitSet dims = new BitSet(10);
        String[] dimFlags = new String[]{rule.getGrpSame_BookDate(), rule.getGrpSame_BizDate(), rule.getGrpSame_Creator(),
                rule.getGrpSame_BillNum(), rule.getGrpDiff_ExchangeRate(), rule.getGrpDiff_UnitPrice(), rule.getGrpDiff_DC(),
                rule.getGrpSame_CustomField(), rule.getGrpDiff_Customfield(), rule.getGrpSame_ExtFields()};
        for (int i = 0; i < dimFlags.length; i++) {
            // set(i, false) leaves the bit clear. When every flag is false the BitSet is empty and
            // its length is 0.
            dims.set(i, isTrue(dimFlags[i]));
        }
        model.setGroupDimensionAndReCalField(dims);

        // loadReBuildFields always returns four entries, even when no rewrite rule loads.
        model.setParam(loadReBuildFields(dao.load_valid_vch_rewrite_rule(mergeRuleId)));
        // Gives an empty list, not null, when no custom merge fields load.
        model.setCustomMergeFields(loadCustomMergeFields(dao.load_Custom_Header_Merge_Fields(mergeRuleId)));
        return model;
    }

    /**
     * 凭证头重新取值配置, 按字段放到对应下标; 配置了取值的为固定值, 否则取源字段. 没有启用的字段为未启用的取源字段配置,
     * 四个下标都有配置(迁移按下标读取).
     */
    protected static ReBuildFieldConfig[] loadReBuildFields(FahXlaVchRewrtruleDTOs rewriteRuleDTO) {
        // Every slot starts as a take-from-source-field config. Fields without a row keep this
        // default, and their enabled flag is left at the constructor default.
        ReBuildFieldConfig[] params = new ReBuildFieldConfig[ReBuild_Field_Keys.length];
        for (int i = 0; i < params.length; i++) {
            params[i] = new ReBuildFieldConfig();
            params[i].setSrcField(ReBuild_Field_Keys[i]);
            params[i].setDataType(ReBuild_Field_Types[i]);
            params[i].setSetType(VchValueSetTypeEnum.FIELD);
        }
        if (rewriteRuleDTO == null) {
            return params;
        }
        FahXlaVchRewrtruleDTOs rows = rewriteRuleDTO.createViewDTO();
        while (rows.moveToNextParamRow() >= 0) {
            // A null source field becomes "", which matches no key and falls through to the seq
            // test.
            String srcField = rows.getSrcField() == null ? "" : rows.getSrcField().trim();
            // Matching ignores case and surrounding spaces: " BookedDate " gives "bookeddate" and
            // idx 2.
            int idx = Arrays.asList(ReBuild_Field_Keys).indexOf(srcField.toLowerCase());
            // Used only when the name does not match: seq is 1-based, so seq 3 gives idx 2. A null
            // seq, or one outside 1..4, leaves idx at -1 and the row is skipped.
            if (idx < 0 && rows.getSeq() != null && rows.getSeq() >= 1 && rows.getSeq() <= ReBuild_Field_Keys.length) {
                idx = rows.getSeq() - 1;
            }
            if (idx < 0) {
                continue;
            }
            // Replaces the default for that slot. When two rows map to the same slot, the later
            // row wins.
            ReBuildFieldConfig config = new ReBuildFieldConfig();
            config.setSrcField(ReBuild_Field_Keys[idx]);
            config.setDataType(ReBuild_Field_Types[idx]);
            config.setEnabled(isTrue(rows.getSrcFieldEnable()));
            String value = rows.getRebuildValue();
            // A blank value means take from the source field. Any other value becomes a constant
            // whose description is the trimmed text and whose value is converted to the slot's
            // type.
            if (StringUtils.isBlank(value)) {
                config.setSetType(VchValueSetTypeEnum.FIELD);
            } else {
                config.setSetType(VchValueSetTypeEnum.CONSTANT);
                config.setDescription(value.trim());
                config.setValue(convertValue(value.trim(), ReBuild_Field_Types[idx]));
            }
            params[idx] = config;
        }
        return params;
    }

    /**
     * Converts a constant by the slot's type: BaseProp to Long with 0L passed as the default,
     * Int32 to Integer, Date to Date. Other types return the text unchanged, but the rewrite
     * fields only use these three.
     */
    protected static Object convertValue(String value, DataValueTypeEnum dataType) {
        switch (dataType) {
            case BaseProp:
                return ObjectConverterFactory.getLong(value, 0L);
            case Int32:
                return ObjectConverterFactory.getInteger(value);
            case Date:
                return ObjectConverterFactory.getDate(value);
            default:
                return value;
        }
    }

    /**
     * Gives a new empty list, never null, when there is no DTO. Rows are added in view order; only
     * the bill type is trimmed.
     */
    protected static List<CustomMergeFieldConfig> loadCustomMergeFields(FahXlaMergeCustfldsDTOs custfldsDTO) {
        List<CustomMergeFieldConfig> result = new ArrayList<>(4);
        if (custfldsDTO == null) {
            return result;
        }
        FahXlaMergeCustfldsDTOs rows = custfldsDTO.createViewDTO();
        while (rows.moveToNextParamRow() >= 0) {
            CustomMergeFieldConfig config = new CustomMergeFieldConfig();
            config.setSrcBillType(rows.getBillType() == null ? null : rows.getBillType().trim());
            config.setCustomField(rows.getFieldNumber());
            config.setCustomFieldDesc(rows.getFieldName());
            result.add(config);
        }
        return result;
    }

    /**
     * Drops blank pieces and trims the rest, so "a, ,b," gives [a, b]. Null or blank input gives
     * an empty list.
     */
    protected static List<String> splitFields(String fields) {
        List<String> result = new ArrayList<>(4);
        if (StringUtils.isBlank(fields)) {
            return result;
        }
        for (String field : fields.split(",")) {
            if (!field.trim().isEmpty()) {
                result.add(field.trim());
            }
        }
        return result;
    }

    /**
     * Only "1" or "true" in any case, after trimming, count as true. " TRUE " is true; "0", "Y"
     * and null are false.
     */
    protected static boolean isTrue(String flag) {
        return flag != null && ("1".equals(flag.trim()) || "true".equalsIgnoreCase(flag.trim()));
    }
}
