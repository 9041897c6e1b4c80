/*
 * Bundles what one batch of XLA generation for a single rule source data group needs: the shared
 * XLADataContext, plus the group's field alias infos, account-purpose groups and main entity key.
 * The head and line insert builders, request id and preview flag are read through to the shared
 * context. As a result, every task context built for one run appends rows to the same two SQL
 * builders. Each instance gets its own GetValueContext, and it reads the direct-write flag from
 * the optimize control panel when it is created.
 */
package kd.fi.v2.fah.event.mservice.context;

import java.io.Serializable;
import java.util.List;

import kd.fi.v2.fah.getvaluehandle.GetValueContext;
import kd.fi.v2.fah.models.MainEntityKey;
import kd.fi.v2.fah.models.event.eventrule.FieldAliasInfo;
import kd.fi.v2.fah.models.xla.XLARuleAcctPurpGroup;
import kd.fi.v2.fah.models.xla.XLARuleSourceDataGroup;
import kd.fi.v2.fah.optimizor.FahOptimizeControlPanel;
import kd.fi.v2.fah.sqlbuilder.impl.BaseInsertSqlBuilder;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;

public class SingleXLATaskContext implements Serializable {

    private static final long serialVersionUID = 6050991987002331454L;
    private final BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos;
    private final List<XLARuleAcctPurpGroup> xlaRuleAcctPurpGroup;//账套用途存储
    private final MainEntityKey mainEntityKey;
    private final XLADataContext xlaContext;
    private final GetValueContext getValueContext;
    //////直接写xla
    protected boolean isDirectWriteXLA = FahOptimizeControlPanel.directWriteXLALine();

    /**
     * Keeps whatever the group's getters return. The group is not referenced after construction.
     */
    public SingleXLATaskContext(XLADataContext xlaContext, XLARuleSourceDataGroup ruleGroup) {
        this.xlaContext = xlaContext;
        this.fieldAliasInfos = ruleGroup.getFieldAliasInfos();
        this.xlaRuleAcctPurpGroup = ruleGroup.getXlaRuleAcctPurpCol();
        this.mainEntityKey = ruleGroup.getKey();
        // A new GetValueContext is made per task context, so value-lookup state is not carried
        // between batches or groups.
        this.getValueContext = new GetValueContext();
    }

    public BaseMutableArrayMapStorage<String, FieldAliasInfo> getFieldAliasInfos() {
        return this.fieldAliasInfos;
    }

    /**
     * Returns the builder owned by the shared XLADataContext, so rows added through any task
     * context of the same run accumulate in one place.
     */
    public BaseInsertSqlBuilder getXLAHeadData() {
        return this.xlaContext.getXlaHeadData();
    }

    public BaseInsertSqlBuilder getXLALineData() {
        return this.xlaContext.getXlaLineData();
    }

    public XLADataContext getXlaContext() {
        return xlaContext;
    }

    public List<XLARuleAcctPurpGroup> getXlaRuleAcctPurpGroup() {
        return xlaRuleAcctPurpGroup;
    }

    public MainEntityKey getMainEntityKey() {
        return mainEntityKey;
    }

    public Long getRequestId() {
        return this.xlaContext.getRequestId();
    }

    public Boolean getIsPreview(){
        return this.xlaContext.getPreview();
    }

    public GetValueContext getGetValueContext() {
        return getValueContext;
    }

    public boolean isDirectWriteXLA() {
        return isDirectWriteXLA;
    }

    /**
     * Only changes this instance's flag; the builders in xlaContext were already chosen by that
     * context's own flag and are not switched by this setter.
     */
    public void setDirectWriteXLA(boolean directWriteXLA) {
        isDirectWriteXLA = directWriteXLA;
    }
}
