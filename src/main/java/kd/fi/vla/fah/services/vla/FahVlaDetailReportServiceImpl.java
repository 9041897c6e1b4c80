/*
 * Serves the VLA detail report: when the form opens it copies the model id and detail id string
 * from the show parameters into the form model, rejects a query while the detail ids are empty,
 * and passes both values plus the parent page marker into the query's custom parameters. The query
 * step builds a select over the model's check table from those parameters through the filter
 * builder and stores the dynamic columns it produced in the custom parameters, which getColumns
 * appends to the report columns; getColumns adds nothing until query has stored them.
 */
package kd.fi.vla.fah.services.vla;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.IReportView;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.drivers.common.DatabaseDDLHelperFactory;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.vla.fah.dao.service.FahDimVlaDataQueryDaoServiceFactory;

/**
 * vla私有动态列表明细报表
 */
public class FahVlaDetailReportServiceImpl implements IFahVlaInnerReportService {

    private static final Log log = LogFactory.getLog(FahVlaTReportServiceImpl.class);


    @Override
    public void setModelValue(AbstractReportFormPlugin plugin) {
        IReportView view = plugin.getView();
        IDataModel model = view.getModel();
        //vla变量获取
        Long vlaModelId = ObjectConverterFactory.getLong(view.getFormShowParameter().getCustomParam("vla_model_id"));
        model.setValue("vladatamodel", vlaModelId);

        String detailIdStr = (String) view.getFormShowParameter().getCustomParam("report_detail_ids");
        model.setValue("vladetailids", detailIdStr);
    }

    @Override
    public boolean verifyQuery(AbstractReportFormPlugin plugin, ReportQueryParam queryParam, List<String> errorMsg) {
        IReportView view = plugin.getView();
        IDataModel model = view.getModel();
        Object value = model.getValue("vladetailids");
        // An empty value means setModelValue received no detail ids, so the user is asked to
        // refresh the page.
        if (StringUtils.isEmpty(value)) {
            errorMsg.add(ResManager.loadKDString("获取明细报表数据失败，请刷新页面后重试。", "FahVlaDetailReportServiceImpl_0", "fi-ai-business", new Object[0]));
            return false;
        }
        return true;
    }


    @Override
    public ReportQueryParam rebuildQueryParam(AbstractReportFormPlugin plugin, ReportQueryParam queryParam) {
        IReportView view = plugin.getView();
        FormShowParameter formShowParameter = view.getFormShowParameter();
        Map<String, Object> customParam = queryParam.getCustomParam();
        IDataModel model = view.getModel();
        // Parameter keys differ from field names: the model id is sent as vla_model.
        customParam.put("vla_model", model.getValue("vladatamodel"));
        customParam.put("report_detail_ids", model.getValue("vladetailids"));
        customParam.put("parent_page_enum", formShowParameter.getCustomParam("parent_page_enum"));
        queryParam.setCustomParam(customParam);
        return queryParam;
    }

    @Override
    public DataSet query(AbstractReportListDataPlugin plugin, ReportQueryParam queryParam, Object o) {
        final Map<String, Object> customParam = queryParam.getCustomParam();

        // Null is returned instead of a data set when there are no parameters or the filter
        // analysis fails.
        if (CollectionUtils.isEmpty(customParam)) {
            return null;
        }

        FahVlaReportFilterBuilderService filterService = new FahVlaReportFilterBuilderService(queryParam);
        final Boolean analyResult = filterService.doAnalyticReportCondition();
        if (!analyResult) {
            return null;
        }

        String queryHint = DatabaseDDLHelperFactory.getDatabaseDDLHelper(FAHCommonConstant.getDefault_Universal_Journal_SchemeId()).getSelect_Join_Hint();
        String dialectPrefix = DatabaseDDLHelperFactory.getKSQLDialectPrefix(FAHCommonConstant.getDefault_Universal_Journal_SchemeId());
        // The hidden-column set must be given before genVlaQueryFieldStr fills dimColumnDyn.
        filterService.setNoShowColumn(getNotShowColumn());
        List<ReportColumn> dimColumnDyn = new ArrayList<>();
        StringBuilder sqlReport = new StringBuilder();
        // The statement is select, generated fields, from the check table, where the built filter,
        // then the join hint on a new line; the dialect prefix is put in front afterwards.
        sqlReport.append("select ")
                .append(filterService.genVlaQueryFieldStr(dimColumnDyn))
                .append(" from ")
                .append(filterService.getVlaCKTableName())
                .append(" where ")
                .append(filterService.doFilterSqlBuilder())
                .append("\n")
                .append(queryHint);
        String sql = dialectPrefix + " " + sqlReport;
        log.info("FahVlaDetailQueryReport_querySql:{}", sql);
        // Stored for getColumns, which reads the same key from the plugin's query parameters.
        queryParam.getCustomParam().put("vla_inner_report_dyn_columns", dimColumnDyn);
        return FahDimVlaDataQueryDaoServiceFactory.getDaoService().queryDataSet("FahVlaDetailReportServiceImpl", sql);
    }

    @Override
    public List<AbstractReportColumn> getColumns(AbstractReportListDataPlugin plugin, List<AbstractReportColumn> columns) {
        ReportQueryParam queryParam = plugin.getQueryParam();
        Object o = queryParam.getCustomParam().get("vla_inner_report_dyn_columns");
        // Anything other than a List under the key leaves the columns unchanged.
        if (o instanceof List) {
            columns.addAll((List<AbstractReportColumn>) o);
        }
        return columns;
    }

    private static Set<String> getNotShowColumn() {
        return Collections.singleton("fseq");
    }
}
