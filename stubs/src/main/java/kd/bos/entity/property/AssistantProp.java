/*
 * Stand-in for the host platform's assistant-data property: a base-data property referencing
 * bos_assistantdata_detail, limited to one assistant type (group).
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class AssistantProp extends BasedataProp {

    private String asstTypeId;
    private String asstParentId;

    public AssistantProp() {
        setBaseEntityId("bos_assistantdata_detail");
    }

    public String getAsstTypeId() {
        return asstTypeId;
    }

    public void setAsstTypeId(String asstTypeId) {
        this.asstTypeId = asstTypeId;
    }

    public String getAsstParentId() {
        return asstParentId;
    }

    public void setAsstParentId(String asstParentId) {
        this.asstParentId = asstParentId;
    }

    @Override
    protected void copyTo(DynamicProperty copy) {
        super.copyTo(copy);
        ((AssistantProp) copy).asstTypeId = asstTypeId;
        ((AssistantProp) copy).asstParentId = asstParentId;
    }
}
