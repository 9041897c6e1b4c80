/*
 * Parameters of one mapping search: the mapping structure, input values ordered by condition field,
 * organization, date and wanted output columns. The input hash is computed from the current values
 * each time, after turning them into the form stored on import, so it matches the stored hash.
 */
package kd.fi.v2.fah.models.mapping;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.models.flex.FlexFieldCfg;
import kd.fi.v2.fah.models.mapping.impl.MappingStructureMeta;
import kd.fi.v2.fah.models.valueset.IValueSetMeta;
import kd.fi.v2.fah.utils.FastHashHelper;

/**
 * 单条映射查询的参数: 映射结构、按映射条件字段序号排列的输入值、查询组织、查询日期和需要的输出列
 */
public class MappingSearchParam implements ISearchParamValueSet {

    /**
     * Supplies the input field configs by position. When null, the hash is computed over the raw
     * values.
     */
    private MappingStructureMeta meta;

    /**
     * Input value i belongs to the input field config at position i of the structure.
     */
    private Object[] values;

    private Long orgId;

    private Date queryDate;

    /**
     * Positions of the output columns the caller wants; null when none were chosen.
     */
    private int[] requiredOutputParamColIndex;

    public MappingSearchParam() {
    }

    public MappingSearchParam(MappingStructureMeta meta) {
        this.meta = meta;
    }

    @Override
    public IValueSetMeta getMeta() {
        return meta;
    }

    public void setMeta(MappingStructureMeta meta) {
        this.meta = meta;
    }

    @Override
    public Object[] getValues() {
        return values;
    }

    public void setValues(Object[] values) {
        this.values = values;
    }

    @Override
    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    @Override
    public Date getQueryDate() {
        return queryDate;
    }

    public void setQueryDate(Date queryDate) {
        this.queryDate = queryDate;
    }

    /**
     * 输入值的哈希, 每次按当前的输入值计算: 各值先转换为导入映射数据时保存的形式, 再按 FastHashHelper 计算,
     * 与映射条件行保存的 fhashcode 一致
     */
    @Override
    public long getHashCode() {
        // Nothing is cached, so a new array from setValues, or a change to the array in place,
        // changes the next hash.
        return FastHashHelper.getHashCode(toStoredForm());
    }

    /**
     * 导入映射数据时保存的形式: 基础资料、辅助资料、核算维度字段的空值为0, 数字文本为ID; 其他字段的空值为一个空格, 文本去掉首尾空白;
     * 布尔值为 Y/N, 日期为 yyyy-MM-dd(带时间时为 yyyy-MM-dd HH:mm:ss)
     */
    private Object[] toStoredForm() {
        // Without values or structure, the raw array (possibly null) is passed to the hash
        // unchanged.
        if (values == null || meta == null) {
            return values;
        }
        Object[] stored = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            // A missing config gives a null type, and the value is then converted like an ordinary
            // field.
            FlexFieldCfg fieldCfg = meta.getInputParamMeta().get(i);
            DataValueTypeEnum dataType = fieldCfg == null ? null : fieldCfg.getDataType();
            Object value = values[i];
            // Null and whitespace-only text both count as blank. For example, "  " is blank, while
            // 0 and false are not.
            boolean blank = value == null || (value instanceof CharSequence && value.toString().trim().isEmpty());
            if (dataType == DataValueTypeEnum.BaseProp || dataType == DataValueTypeEnum.AssistProp
                    || dataType == DataValueTypeEnum.Kingdee_AcctAssistDim) {
                // For reference fields, a blank value becomes 0L. Otherwise the value is converted
                // to a Long with no default.
                Long id = blank ? Long.valueOf(0L) : ObjectConverterFactory.getLong(value, null);
                // Value is non-null here, since a blank value already became 0. Text that does not
                // convert to a number is kept trimmed.
                stored[i] = id == null ? value.toString().trim() : id;
            } else if (blank) {
                stored[i] = " ";
            } else if (value instanceof CharSequence) {
                stored[i] = value.toString().trim();
            } else if (value instanceof Boolean) {
                // TRUE is stored as "Y" and FALSE as "N".
                stored[i] = (Boolean) value ? "Y" : "N";
            } else if (value instanceof Date) {
                Calendar cal = Calendar.getInstance();
                cal.setTime((Date) value);
                // Time is read in the default time zone and milliseconds are ignored. At 00:00:00
                // only the date is written; at 08:30:00 the time is added.
                boolean dateOnly = cal.get(Calendar.HOUR_OF_DAY) == 0 && cal.get(Calendar.MINUTE) == 0
                        && cal.get(Calendar.SECOND) == 0;
                // A new formatter is made for each value, because SimpleDateFormat instances are
                // not thread-safe.
                stored[i] = new SimpleDateFormat(dateOnly ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss").format((Date) value);
            } else {
                // Numbers and other types are hashed as they are.
                stored[i] = value;
            }
        }
        // The result is a new array, so the caller's values are never changed.
        return stored;
    }

    @Override
    public int[] getRequiredOutputParamColIndex() {
        return requiredOutputParamColIndex;
    }

    public void setRequiredOutputParamColIndex(int[] requiredOutputParamColIndex) {
        this.requiredOutputParamColIndex = requiredOutputParamColIndex;
    }

    @Override
    public String toString() {
        return "MappingSearchParam{typeId=" + (meta == null ? null : meta.getTypeId()) + ", orgId=" + orgId
                + ", queryDate=" + queryDate + ", values=" + Arrays.toString(values) + ", requiredOutputParamColIndex="
                + Arrays.toString(requiredOutputParamColIndex) + '}';
    }
}
