/*
 * Looks up business-to-finance data mappings: the target row matching given input values, or the
 * account, assist dimension, cash flow item or common assist data that a mapping gives.
 */
package kd.fi.v2.fah.services;

import java.util.Date;
import java.util.Map;

import kd.fi.v2.fah.dto.FahMappingAccountResult;
import kd.fi.v2.fah.models.mapping.ISearchParamValueSet;
import kd.fi.v2.fah.models.mapping.MappingOutputValueSet;
import kd.fi.v2.fah.models.mapping.impl.SearchParamValueSetCollection;

/**
 * 业财数据映射查询: 按输入值查出映射目标行, 或其中的科目、核算维度、现金流量项目、公共辅助资料
 */
public interface IDataMappingService {

    /**
     * 与查询参数匹配的映射目标行, 没有匹配的行时为 null
     */
    MappingOutputValueSet searchMatchMapping(ISearchParamValueSet searchParamValueSet);

    /**
     * 批量查询: 各查询参数 -> 匹配的映射目标行
     */
    Map<ISearchParamValueSet, MappingOutputValueSet> searchMatchMapping(Long mappingType,
            SearchParamValueSetCollection source);

    /**
     * 映射出的科目编码, 映射不到时结果中带错误信息
     */
    FahMappingAccountResult searchAcctMapping(Date bookDate, long mappingType, long acctTableId,
            ISearchParamValueSet searchParams);

    /**
     * 映射出的核算维度值, 映射不到时为 null
     */
    Object searchAsstDimMapping(Date bookDate, long mappingType, Long asstDimId, ISearchParamValueSet searchParams);

    /**
     * 映射出的现金流量项目ID, 映射不到时为 null
     */
    Long searchCashFlowItemMapping(Date bookDate, long mappingType, ISearchParamValueSet searchParams);

    /**
     * 映射出的公共辅助资料ID, 映射不到时为 0
     */
    Long searchComAssistMapping(Date bookDate, Long mappingType, ISearchParamValueSet searchParams,
            String baseDataType, Long assGrpId);
}
