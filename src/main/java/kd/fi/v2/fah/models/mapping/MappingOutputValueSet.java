/*
 * One mapping target (output) row: values ordered by target field position, its row number and
 * organization group. setOutputParamFetchPos returns a new result sharing the row's values, so a
 * cached row is never changed.
 */
package kd.fi.v2.fah.models.mapping;

import java.util.Arrays;

import kd.fi.v2.fah.models.valueset.IBaseValueSet;
import kd.fi.v2.fah.models.valueset.IValueSetMeta;

/**
 * 一行映射目标(输出)数据: 按映射目标字段序号排列的值, 以及行序号和所属组织(组织分组)
 */
public class MappingOutputValueSet implements IBaseValueSet {

    private final IValueSetMeta meta;

    private final Object[] values;

    private final Integer sn;

    private final Long orgGroupId;

    /**
     * 查询方需要的输出列序号
     */
    private int[] outputParamFetchPos;

    public MappingOutputValueSet(IValueSetMeta meta, Object[] values, Integer sn, Long orgGroupId) {
        this.meta = meta;
        this.values = values;
        this.sn = sn;
        this.orgGroupId = orgGroupId;
    }

    @Override
    public IValueSetMeta getMeta() {
        return meta;
    }

    @Override
    public Object[] getValues() {
        return values;
    }

    /**
     * 行序号
     */
    public Integer getSn() {
        return sn;
    }

    /**
     * 返回一个共用本行数据、记录了查询方需要的输出列的结果对象; 本对象(可能在缓存中)不被修改
     */
    public MappingOutputValueSet setOutputParamFetchPos(int[] fetchPos) {
        MappingOutputValueSet result = new MappingOutputValueSet(meta, values, sn, orgGroupId);
        result.outputParamFetchPos = fetchPos;
        return result;
    }

    @Override
    public String toString() {
        return "MappingOutputValueSet{sn=" + sn + ", orgGroupId=" + orgGroupId + ", values=" + Arrays.toString(values)
                + ", outputParamFetchPos=" + Arrays.toString(outputParamFetchPos) + '}';
    }
}
