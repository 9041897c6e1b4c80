/*
 * Stand-in for the host platform's cache-key helper: the tenant account the keys are scoped to,
 * taken from the current RequestContext.
 */
package kd.bos.entity.cache;

import kd.bos.context.RequestContext;

public final class CacheKeyUtil {

    private CacheKeyUtil() {
    }

    public static String getAcctId() {
        return String.valueOf(RequestContext.get().getAccountId());
    }
}
