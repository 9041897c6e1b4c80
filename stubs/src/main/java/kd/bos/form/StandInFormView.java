/*
 * Stand-in for the host platform's form view: an opened form with its show parameter, a page
 * cache, an entry grid for each entry of the form's entity, the notifications shown to the user,
 * the child forms it was asked to show, the files it was asked to download and the controls it was
 * asked to refresh (recorded, the first three logged; no form is opened, no file is sent).
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.PropertyFilter;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class StandInFormView implements IFormView {

    private static final Log LOG = LogFactory.getLog(StandInFormView.class);

    private FormShowParameter formShowParameter = new FormShowParameter();

    private final Map<String, String> pageCache = new HashMap<>();

    private final List<String> notifications = new ArrayList<>();

    private final List<FormShowParameter> shownForms = new ArrayList<>();

    private final List<String> downloads = new ArrayList<>();

    private final Map<String, Control> controls = new HashMap<>();

    private final List<String> updatedKeys = new ArrayList<>();

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public void setFormShowParameter(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
    }

    /** An entry of the form's entity (metadata/<formId>.json) shows as an entry grid; no other control. */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        String formId = formShowParameter.getFormId();
        Control control = controls.get(key);
        if (control == null && formId != null && EntityMetadataCache.exists(formId)
                && EntityMetadataCache.getDataEntityType(formId).getProperty(key) instanceof EntryProp) {
            control = new EntryGrid();
            control.setKey(key);
            controls.put(key, control);
        }
        if (control == null) {
            throw new UnsupportedOperationException("The stand-in form view has no control " + key);
        }
        return (T) control;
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
        downloads.add(url);
        LOG.info("download " + url);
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
        updatedKeys.add(key);
    }

    /** The tip and error texts shown so far, in order. */
    public List<String> getNotifications() {
        return notifications;
    }

    /** The show parameters of the child forms asked for so far, in order. */
    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    /** The urls of the files handed to the client to download, in order. */
    public List<String> getDownloads() {
        return downloads;
    }

    /** The keys of the controls the client was asked to refresh, in order. */
    public List<String> getUpdatedKeys() {
        return updatedKeys;
    }

    /** The page cache's values by key. */
    public Map<String, String> getPageCacheValues() {
        return pageCache;
    }
}
