/*
 * Reads values from the current request context, such as the id of the current user.
 */
package kd.fi.ai.util;

import kd.bos.context.RequestContext;

/**
 * 当前请求上下文的取值
 */
public class ContextUtil {

    private ContextUtil() {
    }

    /**
     * 当前用户id
     */
    public static long getUserId() {
        return RequestContext.get().getCurrUserId();
    }
}
