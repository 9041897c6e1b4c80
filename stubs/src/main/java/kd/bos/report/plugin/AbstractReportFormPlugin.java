/*
 * Stand-in for the host platform's report form plugin: the page side of a report, bound by the host
 * to its report view.
 */
package kd.bos.report.plugin;

import kd.bos.form.plugin.IFormPlugin;
import kd.bos.report.IReportView;

public abstract class AbstractReportFormPlugin implements IFormPlugin {

    private IReportView view;

    public IReportView getView() {
        return view;
    }

    public void setView(IReportView view) {
        this.view = view;
    }
}
