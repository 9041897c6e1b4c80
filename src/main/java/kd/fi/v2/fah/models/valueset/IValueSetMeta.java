/*
 * Metadata of a value set, such as a row of mapping data: the id of the type the set belongs to.
 */
package kd.fi.v2.fah.models.valueset;

/**
 * 值集(如映射数据行)的元数据
 */
public interface IValueSetMeta {

    /**
     * 值集所属的类型ID(如业财数据映射的ID)
     */
    Long getTypeId();
}
