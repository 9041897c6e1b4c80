/*
 * Stand-in for the host platform's one-time download url request: the cached file's url and the
 * form, record and app it is handed out for.
 */
package kd.bos.attachment;

public class DisposableUrlParam {

    private final String url;

    private final String formId;

    private final Object pkId;

    private final String appId;

    public DisposableUrlParam(String url, String formId, Object pkId, String appId) {
        this.url = url;
        this.formId = formId;
        this.pkId = pkId;
        this.appId = appId;
    }

    public String getUrl() {
        return url;
    }

    public String getFormId() {
        return formId;
    }

    public Object getPkId() {
        return pkId;
    }

    public String getAppId() {
        return appId;
    }
}
