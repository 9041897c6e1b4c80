/*
 * A mapping source row of a mapped value: how one input parameter of a mapping table is taken, the
 * mapping structure input field it fills, and the output field of that table whose value is
 * returned.
 */
package kd.fi.v2.fah.models.event.eventrule;

/**
 * 映射取值的映射源配置行: 某张映射表的一个输入参数的取值方式, 以及该映射表取结果的输出字段
 */
public class DynamicExtractFieldValueSetEntry extends DynamicExtractFieldValueSetCommon {

    /**
     * 行号, 从0开始
     */
    private int seq;

    /**
     * 映射表Id
     */
    private Long mappingId;

    /**
     * 映射结构中取结果的输出字段Id
     */
    private Long targetFieldId;

    /**
     * 映射结构中取结果的输出字段序号
     */
    private int targetFieldSeq;

    /**
     * 本行取值对应的映射结构输入字段编码
     */
    private String mapInFieldNum;

    /**
     * Copies every field one by one, including the id, so the copy keeps the row's id. A field
     * added to this class or its base needs its own line here, or copies lose it.
     */
    public DynamicExtractFieldValueSetEntry copy() {
        DynamicExtractFieldValueSetEntry copy = new DynamicExtractFieldValueSetEntry();
        copy.id = id;
        copy.getValueType = getValueType;
        copy.outputDataType = outputDataType;
        copy.textValue = textValue;
        copy.expressionValue = expressionValue;
        copy.constantValue = constantValue;
        copy.billType = billType;
        // seq is copied too, so the copy keeps its place among the mapping source rows.
        copy.seq = seq;
        copy.mappingId = mappingId;
        copy.targetFieldId = targetFieldId;
        copy.targetFieldSeq = targetFieldSeq;
        copy.mapInFieldNum = mapInFieldNum;
        return copy;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    /**
     * Boxed and so null until set, unlike seq and targetFieldSeq, which default to 0.
     */
    public Long getMappingId() {
        return mappingId;
    }

    public void setMappingId(Long mappingId) {
        this.mappingId = mappingId;
    }

    public Long getTargetFieldId() {
        return targetFieldId;
    }

    public void setTargetFieldId(Long targetFieldId) {
        this.targetFieldId = targetFieldId;
    }

    public int getTargetFieldSeq() {
        return targetFieldSeq;
    }

    public void setTargetFieldSeq(int targetFieldSeq) {
        this.targetFieldSeq = targetFieldSeq;
    }

    /**
     * Code of the mapping structure input field this row fills, stored as given and not checked
     * against the mapping table.
     */
    public String getMapInFieldNum() {
        return mapInFieldNum;
    }

    public void setMapInFieldNum(String mapInFieldNum) {
        this.mapInFieldNum = mapInFieldNum;
    }

    /**
     * Shows the row's own fields plus how its value is taken and its text; the output type,
     * formula, constant JSON and bill type are left out.
     */
    @Override
    public String toString() {
        return "DynamicExtractFieldValueSetEntry{" +
                "id=" + id +
                ", seq=" + seq +
                ", mappingId=" + mappingId +
                ", targetFieldId=" + targetFieldId +
                ", targetFieldSeq=" + targetFieldSeq +
                ", mapInFieldNum='" + mapInFieldNum + '\'' +
                ", getValueType=" + getValueType +
                ", textValue='" + textValue + '\'' +
                '}';
    }
}
