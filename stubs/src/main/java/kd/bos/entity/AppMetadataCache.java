/*
 * Stand-in for the host platform's application metadata cache: finds an application's number by
 * its id in the applications known to the stand-in (entity bos_appinfo).
 */
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class AppMetadataCache {

    private AppMetadataCache() {
    }

    /** The number of the application with this id; null for an unknown or empty id. */
    public static String getAppNumberById(String appId) {
        if (appId == null || appId.trim().isEmpty()) {
            return null;
        }
        DynamicObject app = QueryServiceHelper.queryOne("bos_appinfo", "number",
                new QFilter[]{new QFilter("id", "=", appId)});
        return app == null ? null : app.getString("number");
    }
}
