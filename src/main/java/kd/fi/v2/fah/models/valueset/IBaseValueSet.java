/*
 * A set of values read by column position, together with the metadata that describes them.
 * get(index) gives the value at a position, or null when the position is out of range.
 */
package kd.fi.v2.fah.models.valueset;

/**
 * 一组按列序号存取的值, 附带描述这些值的元数据
 */
public interface IBaseValueSet {

    IValueSetMeta getMeta();

    /**
     * 全部值, 按列序号排列
     */
    Object[] getValues();

    /**
     * 列序号 index 处的值, 超出范围时为 null
     */
    default Object get(int index) {
        Object[] values = getValues();
        return values == null || index < 0 || index >= values.length ? null : values[index];
    }
}
