/*
 * Chooses how account books are fetched. A blank type or type "0" gives the direct reader. Type
 * "1" loads the value-set config by id and hands it to the mapping reader.
 */
package kd.fi.v2.fah.getvaluehandle.factory;

import kd.fi.v2.fah.getvaluehandle.acctvalue.AccountSystemGetValueServiceImpl;
import kd.fi.v2.fah.getvaluehandle.acctvalue.MappingAcctSystemGetValueServiceImpl;
import kd.fi.v2.fah.getvaluehandle.datainterface.IAccountBookGetValueService;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;
import kd.fi.v2.fah.utils.ExtractFieldUtils;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * @className: AccountBookFactory
 */
public class AccountBookFactory {

    /**
     * 获取账簿信息
     * @param type 账簿取值方式
     * @param configId 取值配置id
     */
    public static IAccountBookGetValueService getGetValueHandle(String type, Long configId) {
        // A null type also counts as blank here, so callers that omit the type get the direct
        // reader.
        if (StringUtils.isBlank(type)) {
            return new AccountSystemGetValueServiceImpl();
        }
        IAccountBookGetValueService result = null;
        switch (type) {
            //直接获取账簿信息,（默认方式）
            case "0":
                result = new AccountSystemGetValueServiceImpl();
                break;
            //变量映射
            case "1":
                // configId is read only on this branch, and the whole loaded config goes to the
                // mapping reader.
                DynamicExtractFieldValueSetData config = ExtractFieldUtils.loadDynamicExtractFieldValueSetData(configId);
                result = new MappingAcctSystemGetValueServiceImpl(config);
                break;
            // Any other type leaves result null, so callers must handle a null service.
            default:
                break;
        }
        return result;
    }
}
