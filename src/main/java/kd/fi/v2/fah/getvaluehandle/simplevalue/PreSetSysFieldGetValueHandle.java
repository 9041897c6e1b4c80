/*
 * Takes the value of a preset system field (current date, current user, accounting organization or
 * book) from the environment and the supplementary data; it reads nothing from the source bill.
 */
package kd.fi.v2.fah.getvaluehandle.simplevalue;

import java.util.Collections;
import java.util.Date;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.fi.v2.fah.constant.enums.PresetSysFieldEnum;
import kd.fi.v2.fah.getvaluehandle.BaseGetValueHandle;
import kd.fi.v2.fah.getvaluehandle.GetValueContext;
import kd.fi.v2.fah.models.event.eventrule.FieldAliasInfo;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;
import kd.fi.v2.fah.storage.impl.SupplementaryField;

/**
 * 预置系统字段取值: 值来自取值时的系统环境与补充信息, 不读取源单
 */
public class PreSetSysFieldGetValueHandle extends BaseGetValueHandle {

    /**
     * Selects the system value to return; null makes getValue return null.
     */
    private PresetSysFieldEnum sysField;

    public PreSetSysFieldGetValueHandle() {
    }

    public PreSetSysFieldGetValueHandle(PresetSysFieldEnum sysField) {
        this.sysField = sysField;
    }

    @Override
    public Set<String> dataCompiler() {
        // Reads no bill fields, so none are requested for loading.
        return Collections.emptySet();
    }

    @Override
    public Object getValue(Object[] value, BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos,
                           SupplementaryField supplementaryField, int writeIndex, Object[] writeDataValue,
                           GetValueContext getValueContext) {
        if (sysField == null) {
            return null;
        }
        switch (sysField) {
            case CURRENT_DATE:
                // A new date is made on each call, so rows in one run may carry different times.
                return new Date();
            case CURRENT_USER:
                // Gives null when there is no request context.
                return RequestContext.get() == null ? null : RequestContext.get().getCurrUserId();
            case ACCT_ORG:
                // The organization and book come from the supplementary data; null supplementary
                // data gives null.
                return supplementaryField == null ? null : supplementaryField.getOrgId();
            case ACCOUNT_BOOK:
                return supplementaryField == null ? null : supplementaryField.getBookId();
            // Any other enum constant gives null.
            default:
                return null;
        }
    }

    public PresetSysFieldEnum getSysField() {
        return sysField;
    }

    public void setSysField(PresetSysFieldEnum sysField) {
        this.sysField = sysField;
    }
}
