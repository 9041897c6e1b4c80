/*
 * Stand-in for the host platform's report list data plugin: the data side of a report, holding the
 * query parameter the host sets before it asks for rows and columns.
 */
package kd.bos.entity.report;

public abstract class AbstractReportListDataPlugin {

    private ReportQueryParam queryParam;

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    public void setQueryParam(ReportQueryParam queryParam) {
        this.queryParam = queryParam;
    }
}
