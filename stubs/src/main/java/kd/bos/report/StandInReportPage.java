/*
 * Stand-in for the host platform's report page: opens a report form with its show parameters and
 * runs one query as the host's report engine does, handing each step to the report's handler
 * (what the page's form plugin and list data plugin call on): setModelValue(formPlugin),
 * verifyQuery(formPlugin, queryParam, errors), rebuildQueryParam(formPlugin, queryParam),
 * query(listDataPlugin, queryParam, null), getColumns(listDataPlugin, columns).
 */
package kd.bos.report;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.report.plugin.AbstractReportFormPlugin;

public class StandInReportPage {

    private final StandInReportView view = new StandInReportView();

    private final AbstractReportFormPlugin formPlugin = new AbstractReportFormPlugin() {
    };

    private final AbstractReportListDataPlugin listDataPlugin = new AbstractReportListDataPlugin() {
    };

    /** Opens the report form (metadata/<formId>.json) with the given custom parameters. */
    public static StandInReportPage open(String formId, Map<String, Object> customParams) {
        StandInReportPage page = new StandInReportPage();
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        if (customParams != null) {
            customParams.forEach(parameter::setCustomParam);
        }
        page.view.setFormShowParameter(parameter);
        page.formPlugin.setView(page.view);
        return page;
    }

    public StandInReportView getView() {
        return view;
    }

    /** Runs the report with a handler of the named class, made by its no-argument constructor. */
    public Map<String, Object> run(String handlerClassName) throws ReflectiveOperationException {
        return runHandler(Class.forName(handlerClassName).getDeclaredConstructor().newInstance());
    }

    /**
     * Fills the model, checks the query (a failed check shows its messages as tips and runs
     * nothing), rebuilds the query parameter, queries and asks for the columns. The result holds
     * the shown notifications, the columns and the rows (field name to value).
     */
    public Map<String, Object> runHandler(Object handler) throws ReflectiveOperationException {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("notifications", view.getNotifications());
        call(handler, "setModelValue", formPlugin);

        ReportQueryParam queryParam = new ReportQueryParam();
        fillFilter(queryParam);
        List<String> errors = new ArrayList<>();
        if (!(Boolean) call(handler, "verifyQuery", formPlugin, queryParam, errors)) {
            errors.forEach(view::showTipNotification);
            return result;
        }
        queryParam = (ReportQueryParam) call(handler, "rebuildQueryParam", formPlugin, queryParam);

        listDataPlugin.setQueryParam(queryParam);
        List<Map<String, Object>> rows = new ArrayList<>();
        try (DataSet dataSet = (DataSet) call(handler, "query", listDataPlugin, queryParam, null)) {
            if (dataSet != null) {
                for (Object[] row : dataSet.rows()) {
                    Map<String, Object> values = new LinkedHashMap<>();
                    for (int i = 0; i < row.length; i++) {
                        values.put(dataSet.fieldNames()[i], row[i]);
                    }
                    rows.add(values);
                }
            }
        }
        List<AbstractReportColumn> columns = new ArrayList<>();
        result.put("columns", call(handler, "getColumns", listDataPlugin, columns));
        result.put("rows", rows);
        return result;
    }

    /** The filter panel's head fields become the query's filter items. */
    private void fillFilter(ReportQueryParam queryParam) {
        DynamicObject filter = (DynamicObject) view.getModel().getDataEntity(true);
        for (IDataEntityProperty property : filter.getDataEntityType().getProperties()) {
            if (property != filter.getDataEntityType().getPrimaryKey() && !(property instanceof EntryProp)) {
                queryParam.getFilter().getFilterItems().add(new FilterItemInfo(property.getName(),
                        view.getModel().getValue(property.getName())));
            }
        }
    }

    private static Object call(Object handler, String step, Object... args) throws ReflectiveOperationException {
        for (Method method : handler.getClass().getMethods()) {
            if (method.getName().equals(step) && method.getParameterCount() == args.length) {
                try {
                    return method.invoke(handler, args);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException) {
                        throw (RuntimeException) e.getCause();
                    }
                    throw e;
                }
            }
        }
        throw new NoSuchMethodException(handler.getClass().getName() + "." + step);
    }
}
