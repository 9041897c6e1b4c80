/*
 * Builds the search parameters for a value mapping by its id. The date defaults to now and the
 * output column can be chosen by output field number. Problems (unknown mapping, wrong number of
 * inputs, unknown output field) are added to an error list and the parameters are built anyway.
 */
package kd.fi.v2.fah.models.mapping;

import java.util.Date;
import java.util.List;

import kd.fi.v2.fah.models.flex.FlexFieldCfg;
import kd.fi.v2.fah.models.mapping.impl.MappingStructureMeta;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 按业财数据映射ID构造映射查询参数; 参数与映射结构不符时把问题写入错误列表, 参数照常构造
 */
public class MappingSearchParamBuilder {

    private final Long mappingTypeId;

    private Date queryDate;

    private Long orgId;

    /**
     * 需要的输出字段编码; 未指定输出列序号时按它确定
     */
    private String outputFieldKey;

    private Object[] searchInputParams;

    private int[] requiredOutputParamColIndex;

    public MappingSearchParamBuilder(Long mappingTypeId) {
        this.mappingTypeId = mappingTypeId;
    }

    public void setQueryDate(Date queryDate) {
        this.queryDate = queryDate;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public void setOutputFieldKey(String outputFieldKey) {
        this.outputFieldKey = outputFieldKey;
    }

    public void setSearchInputParams(Object[] searchInputParams) {
        this.searchInputParams = searchInputParams;
    }

    public void setRequiredOutputParamColIndex(int[] requiredOutputParamColIndex) {
        this.requiredOutputParamColIndex = requiredOutputParamColIndex;
    }

    /**
     * 构造查询参数. 映射不存在、输入值个数与映射条件字段个数不同、输出字段编码不存在时, 在 outputError 中加一条说明
     */
    public MappingSearchParam build(List<String> outputError) {
        MappingStructureMeta meta = MappingMetaCache.getMappingMetaCached(mappingTypeId);
        MappingSearchParam param = new MappingSearchParam(meta);
        param.setOrgId(orgId);
        param.setQueryDate(queryDate == null ? new Date() : queryDate);
        param.setValues(searchInputParams == null ? new Object[0] : searchInputParams);
        param.setRequiredOutputParamColIndex(requiredOutputParamColIndex);
        if (meta == null) {
            outputError.add(String.format("Mapping %s not found.", mappingTypeId));
            return param;
        }
        int inputCnt = meta.getInputParamMeta().size();
        if (param.getValues().length != inputCnt) {
            outputError.add(String.format("Mapping %s expects %d input values, got %d.", mappingTypeId, inputCnt,
                    param.getValues().length));
        }
        if (requiredOutputParamColIndex == null && StringUtils.isNotEmpty(outputFieldKey)) {
            FlexFieldCfg outputField = meta.getOutputParamMeta().get(outputFieldKey);
            if (outputField == null) {
                outputError.add(String.format("Mapping %s has no output field %s.", mappingTypeId, outputFieldKey));
            } else {
                param.setRequiredOutputParamColIndex(new int[]{outputField.getSeq()});
            }
        }
        return param;
    }
}
