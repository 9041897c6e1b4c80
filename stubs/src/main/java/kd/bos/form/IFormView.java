/*
 * Stand-in for the host platform's form view: the open form a plugin works on (its show parameter,
 * controls, shown child forms and notifications). A view given to the service dispatcher as JSON
 * becomes a StandInFormView opened with that show parameter.
 */
package kd.bos.form;

import com.alibaba.fastjson.annotation.JSONType;

import kd.bos.form.control.Control;

@JSONType(mappingTo = StandInFormView.class)
public interface IFormView {

    FormShowParameter getFormShowParameter();

    <T extends Control> T getControl(String key);

    void showForm(FormShowParameter parameter);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    /** Lets the client download the file at the given url. */
    void download(String url);

    IPageCache getPageCache();

    void updateView(String key);
}
