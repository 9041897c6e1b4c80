/*
 * Parameters of a mapping search: input values ordered by the mapping condition fields, the
 * organization and date to search for, the hash of the inputs (same algorithm as stored rows) and
 * the output columns wanted. Read from JSON as MappingSearchParam.
 */
package kd.fi.v2.fah.models.mapping;

import java.util.Date;

import com.alibaba.fastjson.annotation.JSONType;

import kd.fi.v2.fah.models.valueset.IBaseValueSet;

/**
 * 映射查询参数: 按映射条件字段序号排列的输入值, 以及查询组织、查询日期和需要的输出列.
 * 以JSON传入时(如服务调用的参数)读为 MappingSearchParam
 */
@JSONType(mappingTo = MappingSearchParam.class)
public interface ISearchParamValueSet extends IBaseValueSet {

    /**
     * 查询组织(使用映射的组织)
     */
    Long getOrgId();

    /**
     * 查询日期, 只匹配在该日期生效的映射行
     */
    Date getQueryDate();

    /**
     * 输入值的哈希, 与映射数据行保存的哈希(fhashcode)同一算法
     */
    long getHashCode();

    /**
     * 需要取的输出列序号
     */
    int[] getRequiredOutputParamColIndex();
}
