/*
 * Declares the steps a report plugin delegates to an inner report service: fill the model when the
 * page opens, check the query, rebuild its parameters, run the query and supply the columns.
 * Implementations such as the T-report service depend on query running before getColumns, because
 * query stores the dynamic columns that getColumns later returns.
 */
package kd.fi.vla.fah.services.vla;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.report.plugin.AbstractReportFormPlugin;

/**
 * Form-side methods take the form plugin, and data-side methods take the list data plugin.
 */
public interface IFahVlaInnerReportService {

    /**
     * 设置模型值
     * @param plugin
     */
    void setModelValue(AbstractReportFormPlugin plugin);

    /**
     * 校验查询
     * @param plugin
     * @param queryParam
     * @param errorMsg
     * @return
     */
    boolean verifyQuery(AbstractReportFormPlugin plugin, ReportQueryParam queryParam, List<String> errorMsg);

    /**
     * 重建请求参数
     * @param plugin
     * @param queryParam
     * @return
     */
    ReportQueryParam rebuildQueryParam(AbstractReportFormPlugin plugin, ReportQueryParam queryParam);

    /**
     * 根据不同类型查询数据集
     * @param plugin
     * @param queryParam
     * @param extraParam
     * @return
     */
    DataSet query(AbstractReportListDataPlugin plugin, ReportQueryParam queryParam, Object extraParam);

    /**
     * 获取所有列
     * @param plugin
     * @param columns
     * @return
     */
    List<AbstractReportColumn> getColumns(AbstractReportListDataPlugin plugin, List<AbstractReportColumn> columns);
}
