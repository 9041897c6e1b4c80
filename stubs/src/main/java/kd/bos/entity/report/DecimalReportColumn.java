/*
 * Stand-in for the host platform's decimal report column: a report column that can carry a summary
 * (0 none, 1 total).
 */
package kd.bos.entity.report;

public class DecimalReportColumn extends ReportColumn {

    private int summary;

    public int getSummary() {
        return summary;
    }

    public void setSummary(int summary) {
        this.summary = summary;
    }
}
