/*
 * A field of a VLA structure that can be merged (summed) when rows are combined: its number, name,
 * data type, field source type and the structure entry it belongs to. Immutable.
 */
package kd.fi.v2.fah.dto.vla;

/**
 * vla结构中可合并(汇总)的字段
 */
public class FahVlaStrucMergeField {

    /**
     * 字段标识
     */
    private final String number;

    /**
     * 字段名称
     */
    private final String name;

    /**
     * 数据类型
     */
    private final String dataType;

    /**
     * 字段来源类型: 1 为来源类型 "2", 否则为 0
     */
    private final int fieldSrcType;

    /**
     * 结构分录id
     */
    private final Long entryId;

    public FahVlaStrucMergeField(String number, String name, String dataType, int fieldSrcType, Long entryId) {
        this.number = number;
        this.name = name;
        this.dataType = dataType;
        this.fieldSrcType = fieldSrcType;
        this.entryId = entryId;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getDataType() {
        return dataType;
    }

    public int getFieldSrcType() {
        return fieldSrcType;
    }

    public Long getEntryId() {
        return entryId;
    }
}
