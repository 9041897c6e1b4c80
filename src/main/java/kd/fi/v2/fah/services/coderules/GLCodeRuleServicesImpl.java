/*
 * Gives bill numbers from the coding rule of a general ledger entity, one for each bill and in
 * the bills' order.
 */
package kd.fi.v2.fah.services.coderules;

import java.util.ArrayList;
import java.util.List;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;

/**
 * 总账单据的编码规则服务: 按编码规则为一批单据生成单据编号
 */
public class GLCodeRuleServicesImpl {

    /**
     * 按单据顺序生成编号, 每张单据一个
     */
    public static List<String> getNumbers(String entityNumber, List<DynamicObject> dataObjects) {
        List<String> numbers = new ArrayList<>(dataObjects.size());
        for (DynamicObject dataObject : dataObjects) {
            CodeRuleInfo codeRule = CodeRuleServiceHelper.getCodeRule(entityNumber, dataObject, null);
            numbers.add(CodeRuleServiceHelper.getNumber(codeRule, dataObject));
        }
        return numbers;
    }
}
