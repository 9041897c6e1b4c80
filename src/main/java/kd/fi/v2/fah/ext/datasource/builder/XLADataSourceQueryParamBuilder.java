/*
 * Builds the query parameter for a custom data source plugin: splits a comma-separated select list
 * of field paths into one query part per entity the fields belong to. The bill header entity always
 * gets a part, so the bill key filter can be added to it.
 */
package kd.fi.v2.fah.ext.datasource.builder;

import kd.bos.entity.MainEntityType;
import kd.bos.ext.fi.ai.v2.fah.datasource.common.models.QuerySourceBillParam;
import kd.bos.ext.fi.ai.v2.fah.datasource.common.models.SingleEntityQueryParam;
import kd.fi.v2.fah.meta.FieldPathInfo;
import kd.fi.v2.fah.utils.meta.FahEntityMetaHelper;

/**
 * 自定义数据源插件的查询参数构造: 把查询字段串(逗号分隔, 每项为字段路径及可选的别名)按字段所属的实体拆分为
 * 各实体的查询部分; 单据头实体总有一个查询部分, 用于加单据主键过滤.
 */
public class XLADataSourceQueryParamBuilder {

    private MainEntityType _mainEntityType_cache;

    private final QuerySourceBillParam queryParam = new QuerySourceBillParam();

    public void set_mainEntityType_cache(MainEntityType mainEntityType) {
        this._mainEntityType_cache = mainEntityType;
    }

    /**
     * 加入查询字段串中的各字段
     */
    public XLADataSourceQueryParamBuilder addSelectFields(String selector) {
        if (selector == null) {
            return this;
        }
        for (String item : selector.split(",")) {
            String selectField = item.trim();
            if (selectField.isEmpty()) {
                continue;
            }
            FieldPathInfo pathInfo = FahEntityMetaHelper.parseEntityFieldPath(_mainEntityType_cache, selectField);
            getEntityQueryParam(pathInfo.getMainEntityType()).addSelectField(selectField);
        }
        return this;
    }

    public QuerySourceBillParam build() {
        getEntityQueryParam(_mainEntityType_cache.getName());
        return queryParam;
    }

    protected SingleEntityQueryParam getEntityQueryParam(String entityName) {
        return queryParam.getEntityQueryParams().computeIfAbsent(entityName, SingleEntityQueryParam::new);
    }
}
