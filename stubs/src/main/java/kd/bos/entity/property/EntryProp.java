/*
 * Stand-in for the host platform's entry property: the value is a DynamicObjectCollection of the
 * rows of its item type (an EntryType).
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;

public class EntryProp extends DynamicProperty {

    private EntryType itemType;

    public EntryProp() {
        setPropertyType(kd.bos.dataentity.entity.DynamicObjectCollection.class);
    }

    public EntryProp(String name, EntryType itemType) {
        this();
        setName(name);
        this.itemType = itemType;
    }

    public EntryType getItemType() {
        return itemType;
    }

    public void setItemType(EntryType itemType) {
        this.itemType = itemType;
    }

    public EntryType getDynamicCollectionItemPropertyType() {
        return itemType;
    }

    @Override
    protected void copyTo(DynamicProperty copy) {
        super.copyTo(copy);
        ((EntryProp) copy).itemType = itemType;
    }
}
