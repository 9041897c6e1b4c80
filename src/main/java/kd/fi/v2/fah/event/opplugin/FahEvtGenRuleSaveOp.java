/*
 * Save and publish plug-in of the event rule (fah_evt_gen_rule). Before the rule is written, the
 * value sets that come with it in cfgjson replace the rule's stored value sets (rows of
 * fah_dyn_extfld_val under the rule's id), which the rule's lines point at by branch id.
 */
package kd.fi.v2.fah.event.opplugin;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.fi.v2.fah.dao.event.FahEventRuleCfgDAO;
import kd.fi.v2.fah.models.event.eventrule.EventRuleModelCfgForPage;
import kd.fi.v2.fah.utils.ExtractFieldUtils;
import kd.fi.v2.fah.utils.serialize.FahSerializeHelper;

public class FahEvtGenRuleSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        for (DynamicObject dataEntity : e.getDataEntities()) {
            EventRuleModelCfgForPage pageModel = FahSerializeHelper.fromJsonString(dataEntity.getString("cfgjson"),
                    EventRuleModelCfgForPage.class);
            if (pageModel == null) {
                continue;
            }
            FahEventRuleCfgDAO.deleteDynExtFieldValueSet(dataEntity.getLong("id"));
            ExtractFieldUtils.saveExtractFieldValueSet(Arrays.asList(pageModel.getValues()));
        }
    }
}
