/*
 * Backs a T-shaped report page that shows detail rows for one transaction direction. setModelValue
 * copies the page's opening parameters into model fields, and verifyQuery rejects a query when the
 * detail ids or the direction are empty. rebuildQueryParam copies those model fields into the
 * query's custom parameters. query then turns them into a single SQL statement and stores the
 * dynamic columns it generated back into the same parameter map. getColumns reads that stored
 * list, so it only adds dynamic columns after query has run against the same ReportQueryParam.
 */
package kd.fi.vla.fah.services.vla;

import java.util.ArrayList;
import java.util.HashSet;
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

public class FahVlaTReportServiceImpl implements IFahVlaInnerReportService {
    private static final Log log = LogFactory.getLog(FahVlaTReportServiceImpl.class);

    @Override
    public void setModelValue(AbstractReportFormPlugin plugin) {
        IReportView view = plugin.getView();
        IDataModel model = view.getModel();

        // The id arrives under the key "vla_model_id", but rebuildQueryParam later passes it on
        // under "vla_model".
        Long vlaModelId = ObjectConverterFactory.getLong(view.getFormShowParameter().getCustomParam("vla_model_id"));
        model.setValue("vladatamodel", vlaModelId);

        // This cast throws ClassCastException if the opener put a non-String value under this key;
        // the same applies to the ids below.
        String transDirection = (String) view.getFormShowParameter().getCustomParam("t_report_direction");
        model.setValue("transdirection", transDirection);

        String detailIdStr = (String) view.getFormShowParameter().getCustomParam("report_detail_ids");
        model.setValue("vladetailids", detailIdStr);
    }

    @Override
    public boolean verifyQuery(AbstractReportFormPlugin plugin, ReportQueryParam queryParam, List<String> errorMsg) {
        IDataModel model = plugin.getView().getModel();
        Object value = model.getValue("vladetailids");
        // The detail ids are checked before the direction, and the method returns at the first
        // failure, so each call adds at most one message to errorMsg.
        if (StringUtils.isEmpty(value)) {
            errorMsg.add(ResManager.loadKDString("获取T型报表数据失败，请刷新页面后重试。", "FahVlaTReportServiceImpl_0", "fi-ai-business", new Object[0]));
            return false;
        }

        value = model.getValue("transdirection");
        if (StringUtils.isEmpty(value)) {
            errorMsg.add(ResManager.loadKDString("获取T型报表方向失败，请刷新页面后重试。", "FahVlaTReportServiceImpl_1", "fi-ai-business", new Object[0]));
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

        // These keys are what query and FahVlaReportFilterBuilderService read, so they must match
        // the names used there.
        customParam.put("vla_model", model.getValue("vladatamodel"));
        customParam.put("report_detail_ids", model.getValue("vladetailids"));
        customParam.put("t_report_direction", model.getValue("transdirection"));

        // 透穿信息
        customParam.put("parent_page_enum", formShowParameter.getCustomParam("parent_page_enum"));

        queryParam.setCustomParam(customParam);

        return queryParam;
    }

    @Override
    public DataSet query(AbstractReportListDataPlugin plugin, ReportQueryParam queryParam, Object extraParam) {
        Map<String, Object> customParam = queryParam.getCustomParam();

        // An empty parameter map means nothing was rebuilt, so no SQL is run and the report gets a
        // null DataSet.
        if (!CollectionUtils.isEmpty(customParam)) {
            FahVlaReportFilterBuilderService filterService = new FahVlaReportFilterBuilderService(queryParam);
            Boolean analyResult = filterService.doAnalyticReportCondition();
            // When the filter service cannot analyse the report conditions, the method returns
            // null instead of running a partial query.
            if (!analyResult) {
                return null;
            }

            // The join hint and the KSQL dialect prefix both come from the default universal
            // journal scheme, so the statement is built for that scheme's database.
            String queryHint = DatabaseDDLHelperFactory.getDatabaseDDLHelper(FAHCommonConstant.getDefault_Universal_Journal_SchemeId()).getSelect_Join_Hint();
            String dialectPrefix = DatabaseDDLHelperFactory.getKSQLDialectPrefix(FAHCommonConstant.getDefault_Universal_Journal_SchemeId());

            // This must come before genVlaQueryFieldStr so that the direction and sequence columns
            // are left out of the generated field list.
            filterService.setNoShowColumn(getNotShowColumn());

            // genVlaQueryFieldStr fills this list as a side effect while it builds the field
            // string; it starts empty for every query.
            List<ReportColumn> dimColumnDyn = new ArrayList(10);
            StringBuilder sqlReport = new StringBuilder();
            // The resulting text is "<prefix> select <fields> from <table> where <filter>", then a
            // newline and the hint, with the dialect prefix added in front at the next step.
            sqlReport.append("select ").append(filterService.genVlaQueryFieldStr(dimColumnDyn)).append(" from ")
                    .append(filterService.getVlaCKTableName()).append(" where ")
                    .append(filterService.doFilterSqlBuilder()).append("\n").append(queryHint);
            String sql = dialectPrefix + " " + sqlReport;
            FahVlaTReportServiceImpl.log.info("FahVlaDetailQueryReport_querySql:{}", sql);
            // The generated columns are put into the query parameter so that getColumns, which
            // only receives the plugin, can find them later.
            queryParam.getCustomParam().put("vla_inner_report_dyn_columns", dimColumnDyn);
            return FahDimVlaDataQueryDaoServiceFactory.getDaoService().queryDataSet("kd.fi.vla.formplugin.balance.FahDimBalanceQueryReport", sql);
        }
        return null;
    }

    @Override
    public List<AbstractReportColumn> getColumns(AbstractReportListDataPlugin plugin, List<AbstractReportColumn> columns) {
        ReportQueryParam queryParam = plugin.getQueryParam();
        Object dynColumns = queryParam.getCustomParam().get("vla_inner_report_dyn_columns");
        // If query has not run yet or returned early, the key is absent, and the columns are
        // returned unchanged; the list elements are not checked before they are added.
        if (dynColumns instanceof List) {
            columns.addAll((List<? extends AbstractReportColumn>) dynColumns);
        }
        return columns;
    }

    /**
     * A new set is built on each call, so filterService can keep or change it without affecting
     * later queries.
     */
    private static Set<String> getNotShowColumn() {
        Set<String> noShowCol = new HashSet(4);
        noShowCol.add("ftransdirection");
        noShowCol.add("fseq");
        return noShowCol;
    }
}
