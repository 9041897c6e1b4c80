/*
 * Stand-in for the host platform's form data model: the data entity behind a form and its field
 * values, set without user-edit handling between beginInit and endInit.
 */
package kd.bos.entity.datamodel;

public interface IDataModel {

    Object getDataEntity(boolean includeEntry);

    void beginInit();

    void endInit();

    int createNewEntryRow(String entryKey);

    Object getValue(String key);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int rowIndex);

    void setDataChanged(boolean dataChanged);
}
