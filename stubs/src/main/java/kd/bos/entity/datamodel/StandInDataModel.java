/*
 * Stand-in for the host platform's form data model: one data entity of the form's entity
 * (metadata/<formId>.json). A base-data field set to an id holds the referenced object, as on an
 * open form.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class StandInDataModel implements IDataModel {

    private final DynamicObject dataEntity;

    public StandInDataModel(String entityName) {
        this.dataEntity = BusinessDataServiceHelper.newDynamicObject(entityName);
    }

    @Override
    public Object getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public void beginInit() {
        // no user-edit handling to suspend
    }

    @Override
    public void endInit() {
        // no user-edit handling to resume
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(entryKey);
        rows.addNew();
        return rows.size() - 1;
    }

    @Override
    public Object getValue(String key) {
        return valueOf(dataEntity, key);
    }

    @Override
    public void setValue(String key, Object value) {
        dataEntity.set(key, value);
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        entryRow(key, rowIndex).set(key, value);
    }

    @Override
    public void setDataChanged(boolean dataChanged) {
        // the stand-in keeps no changed flag: nothing asks whether the page must be saved
    }

    /** A base-data field gives the referenced object, loaded when only its id was set. */
    private static Object valueOf(DynamicObject object, String key) {
        DynamicProperty property = object.getDataEntityType().getProperty(key);
        return property instanceof BasedataProp ? object.getDynamicObject(key) : object.get(key);
    }

    /** The row of the entry that has the field. */
    private DynamicObject entryRow(String key, int rowIndex) {
        for (Object property : dataEntity.getDataEntityType().getProperties()) {
            if (property instanceof EntryProp && ((EntryProp) property).getItemType().getProperty(key) != null) {
                return dataEntity.getDynamicObjectCollection(((EntryProp) property).getName()).get(rowIndex);
            }
        }
        throw new IllegalArgumentException("No entry field " + key + " on " + dataEntity.getDataEntityType().getName());
    }
}
