/*
 * Stand-in for the host platform's form view: an opened form with its show parameter, a page
 * cache, the notifications shown to the user and the child forms it was asked to show (both
 * recorded and logged; no form is opened). It has no controls and no client to download to.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.PropertyFilter;

import kd.bos.form.control.Control;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class StandInFormView implements IFormView {

    private static final Log LOG = LogFactory.getLog(StandInFormView.class);

    private FormShowParameter formShowParameter = new FormShowParameter();

    private final Map<String, String> pageCache = new HashMap<>();

    private final List<String> notifications = new ArrayList<>();

    private final List<FormShowParameter> shownForms = new ArrayList<>();

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public void setFormShowParameter(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
    }

    @Override
    public <T extends Control> T getControl(String key) {
        throw new UnsupportedOperationException("The stand-in form view has no control " + key);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
        LOG.info("show form " + parameter.getClass().getSimpleName() + " " + JSON.toJSONString(parameter,
                (PropertyFilter) (object, name, value) -> !"closeCallBack".equals(name)));
    }

    @Override
    public void showTipNotification(String message) {
        notifications.add(message);
        LOG.info("tip notification: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        notifications.add(message);
        LOG.info("error notification: " + message);
    }

    @Override
    public void download(String url) {
        throw new UnsupportedOperationException("The stand-in form view has no client to download " + url);
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return pageCache.get(key);
            }

            @Override
            public void put(String key, String value) {
                pageCache.put(key, value);
            }

            @Override
            public void remove(String key) {
                pageCache.remove(key);
            }
        };
    }

    @Override
    public void updateView(String key) {
        // the stand-in has no client to refresh
    }

    /** The tip and error texts shown so far, in order. */
    public List<String> getNotifications() {
        return notifications;
    }

    /** The show parameters of the child forms asked for so far, in order. */
    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    /** The page cache's values by key. */
    public Map<String, String> getPageCacheValues() {
        return pageCache;
    }
}
