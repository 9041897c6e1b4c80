/*
 * Key of the data level at which source bills are read: accounting rule lines are grouped by the
 * level they take data from (header, entry or sub-entry), one source query per group. Holds the
 * field keys of the bill, row, entry and sub-entry ids, the event source entry, the amount entry
 * and the sort field; equality uses the entity, level and the two entry keys.
 */
package kd.fi.v2.fah.models;

import java.io.Serializable;
import java.util.Objects;

import kd.fi.v2.fah.models.event.eventrule.FieldAliasInfo;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;

/**
 * 源单取数的数据层级键: 一组核算规则行按其取数层级(单据头、分录或子分录)分组, 每组一次查询源单.
 * 各键是查询字段的编码(字段别名信息的键): 单据主键、本层级的行主键、子分录层级时的分录主键和子分录主键,
 * 事件头来源分录的主键、金额字段所在分录的主键, 以及查询的排序字段.
 */
public class MainEntityKey implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 源单实体
     */
    private String mainEntity;

    /**
     * 本层级的实体(单据头、分录或子分录)
     */
    private String entityName;

    /**
     * Field key of the bill id. Its read position becomes element 0 of genEntityDataIndex.
     */
    private String mainKey;

    /**
     * Row id key of this level. It is used as element 1 of genEntityDataIndex only while
     * subEntryKey is null, and is then ignored.
     */
    private String mainEntryKey;

    /**
     * Entry id key. It is read only when subEntryKey is set, where it takes element 1 in place of
     * mainEntryKey.
     */
    private String entryKey;

    /**
     * A non-null value marks the sub-entry level. It switches element 1 to entryKey and fills
     * element 2 with its own read position.
     */
    private String subEntryKey;

    /**
     * This key and amountFieldEntryKey take part in equals and hashCode, unlike the id keys and
     * orderField.
     */
    private String evtSourceEntryKey;

    private String amountFieldEntryKey;

    /**
     * The sort field is not part of equality, so it does not split groups.
     */
    private String orderField;

    public MainEntityKey() {
    }

    /**
     * The id keys stay null until set, and genEntityDataIndex reads each null key as -1.
     */
    public MainEntityKey(String mainEntity, String entityName) {
        this.mainEntity = mainEntity;
        this.entityName = entityName;
    }

    /**
     * 数据行中单据主键、分录主键、子分录主键的位置, 没有的层级为 -1
     */
    public int[] genEntityDataIndex(BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos) {
        // Example: mainKey read at 0, mainEntryKey at 3 and subEntryKey null gives {0, 3, -1}.
        // Setting subEntryKey at 5 with entryKey at 3 gives {0, 3, 5}.
        return new int[]{readPos(fieldAliasInfos, mainKey), readPos(fieldAliasInfos, subEntryKey != null ? entryKey : mainEntryKey),
                readPos(fieldAliasInfos, subEntryKey)};
    }

    /**
     * A null key and a key the storage does not hold both give -1, so a missing level and a field
     * absent from the query look the same.
     */
    private static int readPos(BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos, String key) {
        if (key == null) {
            return -1;
        }
        FieldAliasInfo info = fieldAliasInfos.get(key);
        return info == null ? -1 : info.getReadPos();
    }

    public String getMainEntity() {
        return mainEntity;
    }

    public void setMainEntity(String mainEntity) {
        this.mainEntity = mainEntity;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getMainKey() {
        return mainKey;
    }

    public void setMainKey(String mainKey) {
        this.mainKey = mainKey;
    }

    public String getMainEntryKey() {
        return mainEntryKey;
    }

    public void setMainEntryKey(String mainEntryKey) {
        this.mainEntryKey = mainEntryKey;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public String getSubEntryKey() {
        return subEntryKey;
    }

    public void setSubEntryKey(String subEntryKey) {
        this.subEntryKey = subEntryKey;
    }

    public String getEvtSourceEntryKey() {
        return evtSourceEntryKey;
    }

    public void setEvtSourceEntryKey(String evtSourceEntryKey) {
        this.evtSourceEntryKey = evtSourceEntryKey;
    }

    public String getAmountFieldEntryKey() {
        return amountFieldEntryKey;
    }

    public void setAmountFieldEntryKey(String amountFieldEntryKey) {
        this.amountFieldEntryKey = amountFieldEntryKey;
    }

    public String getOrderField() {
        return orderField;
    }

    public void setOrderField(String orderField) {
        this.orderField = orderField;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof test lets a subclass instance equal a plain MainEntityKey.
        if (!(o instanceof MainEntityKey)) {
            return false;
        }
        MainEntityKey other = (MainEntityKey) o;
        // Two keys that differ only in mainKey, mainEntryKey, entryKey, subEntryKey or orderField
        // are equal, so they fall into one group.
        return Objects.equals(mainEntity, other.mainEntity) && Objects.equals(entityName, other.entityName)
                && Objects.equals(evtSourceEntryKey, other.evtSourceEntryKey) && Objects.equals(amountFieldEntryKey, other.amountFieldEntryKey);
    }

    @Override
    public int hashCode() {
        // This uses the same four fields as equals. All of them have setters, so changing one
        // while the key sits in a hash map or set makes it unreachable there.
        return Objects.hash(mainEntity, entityName, evtSourceEntryKey, amountFieldEntryKey);
    }

    @Override
    public String toString() {
        // The id keys and the sort field are left out of the text.
        return "MainEntityKey{" + mainEntity + '.' + entityName + ", evtSourceEntry=" + evtSourceEntryKey + ", amountEntry=" + amountFieldEntryKey + '}';
    }
}
