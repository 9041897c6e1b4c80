/*
 * Reference to one cell of a data storage, such as a row and column of a table storage, through
 * which a convertor writes a converted value (a number or a name) back in place of the original.
 */
package kd.fi.v2.fah.converters.writeback;

/**
 * 转换结果回写引用: points at one cell of a data storage (e.g. a row and column of a table row
 * storage); a convertor that collected the cell's value writes its converted value (number or
 * name) back through it.
 *
 * @param <T> the storage the reference points into
 */
public interface IConvertorWriteBackRef<T> {

    /**
     * Replaces the referenced cell's value with the converted value.
     */
    void writeBackValue(Object convertedValue);
}
