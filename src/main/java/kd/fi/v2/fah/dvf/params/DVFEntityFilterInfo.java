/*
 * An entity offered in the field selection window: the entity number and, optionally, the entry
 * entity the choice is limited to (blank means the whole bill).
 */
package kd.fi.v2.fah.dvf.params;

import java.io.Serializable;

/**
 * 字段选择窗口中一个可选实体: 实体编号, 以及限定的单据体(为空时可选整张单据)
 */
public class DVFEntityFilterInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 实体编号
     */
    private String entityType;

    /**
     * 单据体编码
     */
    private String entryEntity;

    public DVFEntityFilterInfo() {
    }

    public DVFEntityFilterInfo(String entityType, String entryEntity) {
        this.entityType = entityType;
        this.entryEntity = entryEntity;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getEntryEntity() {
        return entryEntity;
    }

    public void setEntryEntity(String entryEntity) {
        this.entryEntity = entryEntity;
    }
}
