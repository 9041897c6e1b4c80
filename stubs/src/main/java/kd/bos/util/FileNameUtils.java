/*
 * Stand-in for the host platform's file-name helper: builds the storage path of an exported file.
 */
package kd.bos.util;

public class FileNameUtils {

    /**
     * tenant/account/export/app/entity/fileName, each part cleared of path separators.
     */
    public static String getExportFileName(String tenantId, String accountId, String appId, String entityName, String fileName) {
        return "/" + clean(tenantId) + "/" + clean(accountId) + "/export/" + clean(appId) + "/" + clean(entityName)
                + "/" + clean(fileName);
    }

    private static String clean(String part) {
        return part == null ? "" : part.replace('/', '_').replace('\\', '_');
    }
}
