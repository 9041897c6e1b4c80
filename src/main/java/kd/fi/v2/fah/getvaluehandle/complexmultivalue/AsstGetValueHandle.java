/*
 * Accounting-dimension composite: each child handle is keyed by the definition's asst act name,
 * and error messages are rewritten with the dimension's display name. Each extracted value can be
 * checked against existing dimension data before it is returned. Which check runs is decided on
 * every call from two system parameters.
 */
package kd.fi.v2.fah.getvaluehandle.complexmultivalue;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.ai.util.SysParamConfig;
import kd.fi.v2.fah.dao.FahAsstCheckCacheService;
import kd.fi.v2.fah.dao.FahAsstCheckDaoService;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSet;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;
import kd.fi.v2.fah.storage.impl.SupplementaryField;

/**
 * 核算维度
 *
 */
public class AsstGetValueHandle extends AbstractMultiValueGetValueHandle {

    /**
     * 核算项名称缓存 key为核算项的弹性域字段
     */
    private final Map<String, String> asstActNameMap = new HashMap<>(4);

    public AsstGetValueHandle() {
    }

    public AsstGetValueHandle(DynamicExtractFieldValueSetData config, Boolean isCashFlow) {
        super(config, isCashFlow);
    }

    @Override
    protected String generateMapKey(DynamicExtractFieldValueSet def) {
        return def.getAsstActName();
    }

    @Override
    protected String addPrefixInfo(String errMsg, String key) {
        // Names are cached per key for the life of this handle, so the lookup query runs at most
        // once per key.
        String asstActName = asstActNameMap.computeIfAbsent(key, this::queryAsstActName);
        // The localized template takes the dimension name first and the child's message second.
        return String.format(ResManager.loadKDString("核算维度“%1$s”取值错误，%2$s", "AsstGetValueHandle_1", "fi-ai-business", new Object[0]), asstActName, errMsg);
    }

    protected String queryAsstActName(String flexField) {
        // Finds the type record whose flexfield equals the key; when none is found, the key itself
        // serves as the display name.
        DynamicObject dynamicObject  = BusinessDataServiceHelper.loadSingleFromCache("bd_asstacttype",
            "id, name",
            new QFilter("flexfield","=", flexField).toArray());
        return dynamicObject == null ? flexField : dynamicObject.getString("name");

    }

    @Override
    protected Object reGetValue(Object currValue, SupplementaryField supplementaryField, String key) {
        // The skip flag wins over the new flag when both are true; both read as false when unset.
        if (Boolean.parseBoolean(SysParamConfig.getCache("fah.xla.asst.check.skip", "false"))) { // 跳过核算维度真实性校验
            return currValue;
        } else if (Boolean.parseBoolean(SysParamConfig.getCache("fah.xla.asst.check.skip.new", "false"))) {
            // Checks through the singleton DAO, scoped by the row's org id.
            return FahAsstCheckDaoService.getInstance().queryAndCheckAsstData(key, currValue, supplementaryField.getOrgId());
        } else { // 默认用法
            // The default path relies on a cache service carried by supplementaryField; if it is
            // absent or of another type, the value is returned unchecked.
            Object asstCheckCacheService = supplementaryField.getAsstCheckCacheService();
            if (asstCheckCacheService instanceof FahAsstCheckCacheService) {
                return ((FahAsstCheckCacheService)asstCheckCacheService).queryAndCheckAsstData(key, currValue, supplementaryField.getOrgId());
            } else {
                return currValue;
            }
        }
    }

}
