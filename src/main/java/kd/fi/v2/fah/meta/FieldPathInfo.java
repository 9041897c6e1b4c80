/*
 * Result of parsing a field path: the path, the name of the entity (bill header or entry) the field
 * belongs to, and the first property of the path that is not an entry.
 */
package kd.fi.v2.fah.meta;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * 字段路径的解析结果: 字段路径、字段所属的实体(单据头或分录)名称, 以及路径中第一个非分录属性
 */
public class FieldPathInfo {

    private final String fieldPath;

    private final String mainEntityType;

    private final IDataEntityProperty property;

    public FieldPathInfo(String fieldPath, String mainEntityType, IDataEntityProperty property) {
        this.fieldPath = fieldPath;
        this.mainEntityType = mainEntityType;
        this.property = property;
    }

    public String getFieldPath() {
        return fieldPath;
    }

    /**
     * 字段所属实体的名称
     */
    public String getMainEntityType() {
        return mainEntityType;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    @Override
    public String toString() {
        return "FieldPathInfo{" + fieldPath + " @ " + mainEntityType + '}';
    }
}
