/*
 * Opens the dynamic value setting form of one kind (constant, expression, mapping or bill field
 * tree) as a modal dialog that calls the plugin back with the action id when it closes; the current
 * settings are passed to the form serialised.
 */
package kd.fi.v2.fah.utils;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldCfg;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;

/**
 * 直接打开某一种取值方式的动态取值配置界面(常量、公式、映射、单据字段树).
 * 界面以模态方式打开, 关闭时以 actionId 回调插件; 来源单据等参数由界面从父视图的参数中读取.
 */
public class DynFieldValueSetUtil {

    /**
     * Form ids passed to setFormId, one for each value mode.
     */
    public static final String FORM_CONSTANT = "fah_dyn_constant";
    public static final String FORM_EXPRESSION = "fah_dyn_expression";
    public static final String FORM_MAPPING = "fah_dyn_mapping";
    public static final String FORM_BILL_FIELD_TREE = "fah_dyn_billfieldtree";

    private DynFieldValueSetUtil() {
    }

    public static void showConstantForm(IFormView view, IFormPlugin plugin, String actionId,
                                        DynamicExtractFieldCfg fieldCfg, DynamicExtractFieldValueSetData model) {
        // Only the constant form also receives the field config, as fastjson JSON text under
        // "fieldCfg".
        FormShowParameter parameter = newParameter(FORM_CONSTANT, plugin, actionId, model);
        parameter.setCustomParam("fieldCfg", JSON.toJSONString(fieldCfg));
        view.showForm(parameter);
    }

    public static void showExpressionForm(IFormView view, IFormPlugin plugin, String actionId,
                                          DynamicExtractFieldValueSetData model) {
        // The expression and mapping forms receive only the serialised settings.
        view.showForm(newParameter(FORM_EXPRESSION, plugin, actionId, model));
    }

    public static void showMappingForm(IFormView view, IFormPlugin plugin, String actionId,
                                       DynamicExtractFieldValueSetData model) {
        view.showForm(newParameter(FORM_MAPPING, plugin, actionId, model));
    }

    public static void showBillFieldTreeForm(IFormView view, IFormPlugin plugin, String actionId) {
        // A null model means the bill field tree form gets no SOURCE_MODEL parameter.
        view.showForm(newParameter(FORM_BILL_FIELD_TREE, plugin, actionId, null));
    }

    private static FormShowParameter newParameter(String formId, IFormPlugin plugin, String actionId,
                                                  DynamicExtractFieldValueSetData model) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // When the dialog closes, the plugin is called back with actionId, which lets it tell
        // apart which of these forms closed.
        parameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
        if (null != model) {
            // The model is passed as Base64 serialised text, so the opened form must deserialise
            // it as DynamicExtractFieldValueSetData.
            parameter.setCustomParam("SOURCE_MODEL", SerializationUtils.serializeToBase64(model));
        }
        return parameter;
    }
}
