/*
 * Contract for registering dimensions dynamically: it compares the new dimension fields of a base
 * data system and builds table metadata to widen a table with them.
 */
package kd.fi.vla.fah.serviceinterface;

import java.util.List;

import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.drivers.common.DatabaseDDLHelperFactory;
import kd.fi.v2.fah.tools.models.table.DDLTableInfo;
import kd.fi.vla.fah.constant.enums.cdc.DimCategoryEnum;
import kd.fi.vla.fah.dto.FahCkRegDimModel;

public interface IFahDimDynamicRegService {

    /**
     * Tells which dimension category this implementation registers.
     */
    DimCategoryEnum getRegDimCategoryType();

    /**
     * 当前时点对比新的维度字段
     * @param basedataSystemId 基础数据体系id
     * @param modelTypeEnum 数据类型
     */
    List<FahCkRegDimModel> dimDifferenceCompare(long basedataSystemId, int modelTypeEnum);

    /**
     * 构建修改表打宽
     */
    DDLTableInfo buildAlterTableMetaInfo(DatabaseDDLHelperFactory.DatabaseHelperPackage helper, List<FahCkRegDimModel> dimList, String viewName);

    /**
     * Returns name/value pairs for the universal journal dimensions registered for the given base
     * data system.
     */
    List<PairTuple<String, Object>> regUniversalJournalDims(long basedataSystemId);
}
