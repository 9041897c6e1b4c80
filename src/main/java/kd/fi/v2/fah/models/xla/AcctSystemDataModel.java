/*
 * Carries one source record through accounting processing: it holds the business organisation,
 * accounting purpose, source and source-entry ids, the raw value row, the field alias storage and
 * the value-lookup context together. Every field can be replaced through its setter, so one
 * instance can be reused or changed by later steps.
 */
package kd.fi.v2.fah.models.xla;

import kd.fi.v2.fah.getvaluehandle.GetValueContext;
import kd.fi.v2.fah.models.event.eventrule.FieldAliasInfo;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;

/**
 * AcctSystem存储数据的实体类
 */
public class AcctSystemDataModel {
    private Long bizOrgId;
    private Long accountPurposeId;
    private Long srcId;
    private Long srcEntryId;
    /**
     * The constructor and setData keep the caller's array itself, not a copy, so a change made
     * through getData is seen by the caller, and a change made by the caller is seen here.
     */
    private Object[] data;
    private BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos;
    private GetValueContext getValueContext;

    /**
     * Arguments are stored as given, with no null checks and no defaults, so any of them may be
     * null. The alias storage and context are shared references, and changes made to them
     * elsewhere show here too.
     */
    public AcctSystemDataModel(Long bizOrgId, Long accountPurposeId, Long srcId,
                               Long srcEntryId, Object[] data, BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos,
                               GetValueContext getValueContext) {
        this.bizOrgId = bizOrgId;
        this.accountPurposeId = accountPurposeId;
        this.srcId = srcId;
        this.srcEntryId = srcEntryId;
        this.data = data;
        this.fieldAliasInfos = fieldAliasInfos;
        this.getValueContext = getValueContext;
    }

    public Long getBizOrgId() {
        return bizOrgId;
    }

    public void setBizOrgId(Long bizOrgId) {
        this.bizOrgId = bizOrgId;
    }

    public Long getAccountPurposeId() {
        return accountPurposeId;
    }

    public void setAccountPurposeId(Long accountPurposeId) {
        this.accountPurposeId = accountPurposeId;
    }

    public Long getSrcId() {
        return srcId;
    }

    public void setSrcId(Long srcId) {
        this.srcId = srcId;
    }

    public Long getSrcEntryId() {
        return srcEntryId;
    }

    public void setSrcEntryId(Long srcEntryId) {
        this.srcEntryId = srcEntryId;
    }

    public Object[] getData() {
        return data;
    }

    public void setData(Object[] data) {
        this.data = data;
    }

    public BaseMutableArrayMapStorage<String, FieldAliasInfo> getFieldAliasInfos() {
        return fieldAliasInfos;
    }

    public void setFieldAliasInfos(BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos) {
        this.fieldAliasInfos = fieldAliasInfos;
    }

    public GetValueContext getGetValueContext() {
        return getValueContext;
    }

    public void setGetValueContext(GetValueContext getValueContext) {
        this.getValueContext = getValueContext;
    }
}
