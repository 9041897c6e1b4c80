/*
 * Stand-in for the host platform's attachment service: hands out the download url of a cached
 * file. The stand-in has no separate one-time url store, so the file's own url is the download url.
 */
package kd.bos.servicehelper;

import kd.bos.attachment.DisposableUrlParam;

public class AttachmentServiceHelper {

    private AttachmentServiceHelper() {
    }

    public static String genCustomAttachUrl(DisposableUrlParam param) {
        return param.getUrl();
    }
}
