/*
 * Takes the value of a reference field by loading, once, the dynamic value setting of that field
 * and handing every call to the handler built from it. Without a setting, with the reference field
 * disabled or its value setting not found, the value is null.
 */
package kd.fi.v2.fah.getvaluehandle.simplevalue;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Collections;
import java.util.Set;

import kd.fi.v2.fah.dao.event.FahReferenceFieldDao;
import kd.fi.v2.fah.getvaluehandle.BaseGetValueHandle;
import kd.fi.v2.fah.getvaluehandle.GetValueContext;
import kd.fi.v2.fah.getvaluehandle.datainterface.IGetValueHandle;
import kd.fi.v2.fah.getvaluehandle.factory.GetValueHandleFactory;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;
import kd.fi.v2.fah.models.event.eventrule.EvtReferenceFieldDto;
import kd.fi.v2.fah.models.event.eventrule.FieldAliasInfo;
import kd.fi.v2.fah.models.xla.ReferenceFieldConfig;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;
import kd.fi.v2.fah.storage.impl.SupplementaryField;
import kd.fi.v2.fah.utils.ExtractFieldUtils;

/**
 * 参考字段取值: 参考字段的值由它自己的动态取值配置计算, 本取值器加载该配置并委托给其取值器
 * <br>没有参考字段配置、参考字段已禁用或找不到其取值配置时, 取值结果为null
 */
public class ReferenceGetValueHandle extends BaseGetValueHandle {

    /**
     * The only field of the three that is serialized, since the other two are transient and
     * ignored by both Jackson and fastjson. After deserialization the delegate handler is rebuilt
     * from this config on first use.
     */
    private ReferenceFieldConfig referenceFieldConfig;

    /**
     * Stays null when there is no config, the config is disabled or has no id, the reference field
     * is not found, or its value-setting id is 0.
     */
    @JsonIgnore
    @JSONField(serialize = false, deserialize = false)
    private transient IGetValueHandle valueHandle;

    /**
     * Set to true before the lookup runs. A config that yields no handler is therefore queried
     * only once, and later calls return null without querying again.
     */
    @JsonIgnore
    @JSONField(serialize = false, deserialize = false)
    private transient boolean valueHandleLoaded;

    /**
     * With no config, dataCompiler returns an empty set, beforeGetValue does nothing and getValue
     * returns null, until setReferenceFieldConfig supplies a config.
     */
    public ReferenceGetValueHandle() {
    }

    public ReferenceGetValueHandle(ReferenceFieldConfig referenceFieldConfig) {
        this.referenceFieldConfig = referenceFieldConfig;
        // Loads the delegate now so that its batch master-id translation need can be copied into
        // this handler's own param. The flag is only raised here, never cleared.
        IGetValueHandle handle = getValueHandle();
        if (handle != null && handle.getGetValueHandleParam().isNeedBatchTransMasterId()) {
            getGetValueHandleParam().setNeedBatchTransMasterId(true);
        }
    }

    @Override
    public Set<String> dataCompiler() {
        IGetValueHandle handle = getValueHandle();
        // Without a delegate there are no fields to compile, so the empty set stands for no
        // dependency.
        return handle == null ? Collections.emptySet() : handle.dataCompiler();
    }

    @Override
    public void beforeGetValue(Object[] value, BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos,
                               SupplementaryField supplementaryField, GetValueContext getValueContext) {
        IGetValueHandle handle = getValueHandle();
        if (handle != null) {
            // Without a delegate there is nothing to prepare, so the call is skipped.
            handle.beforeGetValue(value, fieldAliasInfos, supplementaryField, getValueContext);
        }
    }

    @Override
    public Object getValue(Object[] value, BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos,
                           SupplementaryField supplementaryField, int writeIndex, Object[] writeDataValue,
                           GetValueContext getValueContext) {
        IGetValueHandle handle = getValueHandle();
        // Returns null without a delegate. Otherwise the delegate computes the value from the same
        // row, alias and write arguments.
        return handle == null ? null
                : handle.getValue(value, fieldAliasInfos, supplementaryField, writeIndex, writeDataValue, getValueContext);
    }

    /**
     * 按参考字段加载其动态取值配置并构建取值器, 只加载一次
     */
    private IGetValueHandle getValueHandle() {
        if (!valueHandleLoaded) {
            valueHandleLoaded = true;
            // All three checks must pass before the database is queried. A disabled config is
            // never loaded even when its id is present.
            if (referenceFieldConfig != null && referenceFieldConfig.isEnable() && referenceFieldConfig.getId() != null) {
                EvtReferenceFieldDto refField = FahReferenceFieldDao.queryDvfRefExprById(referenceFieldConfig.getId());
                // A value-setting id of 0 counts as no setting, which leaves the handler null.
                if (refField != null && refField.getDynExtFldValSetId() != 0L) {
                    DynamicExtractFieldValueSetData valueSetData = ExtractFieldUtils.loadDynamicExtractFieldValueSetData(refField.getDynExtFldValSetId());
                    valueHandle = GetValueHandleFactory.getGetValueHandle(valueSetData);
                }
            }
        }
        return valueHandle;
    }

    public ReferenceFieldConfig getReferenceFieldConfig() {
        return referenceFieldConfig;
    }

    public void setReferenceFieldConfig(ReferenceFieldConfig referenceFieldConfig) {
        this.referenceFieldConfig = referenceFieldConfig;
        // Clearing both the handler and the flag makes the next call load again from the new
        // config. Without this, the old handler would keep answering.
        this.valueHandle = null;
        this.valueHandleLoaded = false;
    }
}
