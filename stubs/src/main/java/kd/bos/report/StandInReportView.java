/*
 * Stand-in for the host platform's report view: an opened report form (see StandInFormView) with
 * the data model of its filter panel, the form's entity in metadata/<formId>.json.
 */
package kd.bos.report;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.StandInDataModel;
import kd.bos.form.StandInFormView;

public class StandInReportView extends StandInFormView implements IReportView {

    private IDataModel model;

    /** The model of the form's entity, made when first asked for. */
    @Override
    public IDataModel getModel() {
        if (model == null) {
            model = new StandInDataModel(getFormShowParameter().getFormId());
        }
        return model;
    }
}
