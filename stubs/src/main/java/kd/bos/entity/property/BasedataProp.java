/*
 * Stand-in for the host platform's base-data (reference) property: its column holds the id of a
 * record of entity getBaseEntityId(); the loaded value is that record as a DynamicObject.
 */
package kd.bos.entity.property;

import java.util.Arrays;
import java.util.List;
import kd.bos.entity.filter.CompareType;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty {

    private String baseEntityId;
    private String numberProp = "number";
    private String displayProp = "name";
    private DynamicObjectType complexType;
    private IDataEntityProperty refIdProp;

    public BasedataProp() {
        setPropertyType(kd.bos.dataentity.entity.DynamicObject.class);
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public String getNumberProp() {
        return numberProp;
    }

    public void setNumberProp(String numberProp) {
        this.numberProp = numberProp;
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    /** The referenced entity's type, from the metadata when not set. */
    public DynamicObjectType getComplexType() {
        if (complexType == null && baseEntityId != null) {
            complexType = kd.bos.entity.EntityMetadataCache.getDataEntityType(baseEntityId);
        }
        return complexType;
    }

    public void setComplexType(DynamicObjectType complexType) {
        this.complexType = complexType;
    }

    /** The property holding the referenced id ("<name>_id"). */
    public IDataEntityProperty getRefIdProp() {
        if (refIdProp == null) {
            LongProp idProp = new LongProp();
            idProp.setName(getName() + "_id");
            idProp.setDbIgnore(true);
            refIdProp = idProp;
        }
        return refIdProp;
    }

    public void setRefIdProp(IDataEntityProperty refIdProp) {
        this.refIdProp = refIdProp;
    }

    @Override
    protected void copyTo(DynamicProperty copy) {
        super.copyTo(copy);
        BasedataProp target = (BasedataProp) copy;
        target.baseEntityId = baseEntityId;
        target.numberProp = numberProp;
        target.displayProp = displayProp;
    }

    /** The filter control type a filter on this field uses. */
    public String getFilterControlType() {
        return "basedata";
    }

    /** The compare group of the field's filter. */
    public String getCompareGroupID() {
        return "3";
    }

    /** The compare types a filter on this field offers (id: the operator). */
    public List<CompareType> getCompareTypes() {
        return Arrays.asList(new CompareType("=", "等于"), new CompareType("!=", "不等于"), new CompareType("in", "包含于"), new CompareType("not in", "不包含于"));
    }
}
