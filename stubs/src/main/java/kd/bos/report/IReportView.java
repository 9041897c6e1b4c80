/*
 * Stand-in for the host platform's report view: a form view with the data model of its filter
 * panel.
 */
package kd.bos.report;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

public interface IReportView extends IFormView {

    IDataModel getModel();
}
