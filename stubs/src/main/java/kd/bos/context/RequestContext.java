/*
 * Stand-in for the host platform's request context: the user, organisation and tenant of the
 * running request, one per thread.
 */
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);

    private long currUserId = 1L;
    private long orgId = 1L;
    private String tenantId = "fah";
    private String accountId = "fah";
    private Lang lang = Lang.zh_CN;
    private String traceId = Long.toHexString(System.nanoTime());

    public static RequestContext get() {
        return CURRENT.get();
    }

    public static void set(RequestContext context) {
        CURRENT.set(context);
    }

    public static RequestContext getOrCreate() {
        return CURRENT.get();
    }

    /** Installs a copy of the given context as this thread's context and returns the copy. */
    public static RequestContext copyAndSet(RequestContext source) {
        RequestContext copy = new RequestContext();
        copy.currUserId = source.currUserId;
        copy.orgId = source.orgId;
        copy.tenantId = source.tenantId;
        copy.accountId = source.accountId;
        copy.lang = source.lang;
        copy.traceId = source.traceId;
        CURRENT.set(copy);
        return copy;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    /** The current user's id as text. */
    public String getUserId() {
        return String.valueOf(getCurrUserId());
    }

    /** Sets the current user from its id in text form. */
    public void setUserId(String userId) {
        setCurrUserId(Long.parseLong(userId));
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public Lang getLang() {
        return lang;
    }
}
