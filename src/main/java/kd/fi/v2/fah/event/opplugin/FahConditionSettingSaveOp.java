/*
 * Save and publish plug-in of the condition setting (fah_condition_setting). Before the record is
 * written it turns its value settings into the rows the loaders read: a dispatch scheme's event rule
 * groups from the option EVT_RULE_DATA replace its old groups; any other usage gets the value sets of
 * cfgjson in place of its old ones, and target-field rows built from its options where it has none.
 */
package kd.fi.v2.fah.event.opplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import kd.bos.dataentity.ThreeTuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.fi.v2.fah.autogen.enums.conditions.FahMulConditionUsageEnum;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;
import kd.fi.v2.fah.util.EventDispatchSchemeUtils;
import kd.fi.v2.fah.util.FahConditionSettingUtil;
import kd.fi.v2.fah.utils.ExtractFieldUtils;
import kd.fi.v2.fah.utils.StringUtils;

public class FahConditionSettingSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        for (DynamicObject dataEntity : e.getDataEntities()) {
            long id = dataEntity.getLong("id");
            FahMulConditionUsageEnum usage = FahMulConditionUsageEnum.parseByCode(dataEntity.getString("usage"));
            if (usage == FahMulConditionUsageEnum.DISPATCH_SCHEME) {
                String evtRuleData = getOption().getVariableValue("EVT_RULE_DATA", null);
                if (evtRuleData != null) {
                    EventDispatchSchemeUtils.clearOldDataOfValueSettingById(id);
                    EventDispatchSchemeUtils.saveDispatchSchemeOfValueSetting(dataEntity, evtRuleData);
                }
                continue;
            }
            addTargetFields(dataEntity, usage);
            String cfgJson = dataEntity.getString("cfgjson");
            if (StringUtils.isEmpty(cfgJson)) {
                continue;
            }
            // branch id -> target field key -> value set of that target field in the branch
            Map<String, Map<String, DynamicExtractFieldValueSetData>> branchCfgs = JSON.parseObject(cfgJson,
                    new TypeReference<Map<String, Map<String, DynamicExtractFieldValueSetData>>>() {
                    });
            List<DynamicExtractFieldValueSetData> valueSets = new ArrayList<>();
            for (Map<String, DynamicExtractFieldValueSetData> fieldCfgs : branchCfgs.values()) {
                valueSets.addAll(fieldCfgs.values());
            }
            DeleteServiceHelper.delete("fah_dyn_extfld_val", new QFilter[]{new QFilter("ruleid", "=", id)});
            ExtractFieldUtils.saveExtractFieldValueSet(valueSets);
        }
    }

    private static void addTargetFields(DynamicObject dataEntity, FahMulConditionUsageEnum usage) {
        DynamicObjectCollection targetRows = dataEntity.getDynamicObjectCollection("targetentity");
        if (!targetRows.isEmpty()) {
            return;
        }
        String targetEntity = usage == FahMulConditionUsageEnum.EVT_LINE_CONDITION ? "fah_evt_gen_rule"
                : usage == FahMulConditionUsageEnum.BILL_FIELD
                ? dataEntity.getString("srcbill_id") + "." + dataEntity.getString("srcentry") : "fah_acctrule";
        for (ThreeTuple<String, Long, String> targetField : FahConditionSettingUtil.checkAndGetTargetFieldInfo(dataEntity)) {
            DynamicObject row = targetRows.addNew();
            row.set("seq", targetRows.size());
            row.set("outputtargetentity", targetEntity);
            row.set("targetfield", targetField.item1);
            row.set("asstacttypeid", targetField.item2);
        }
    }
}
