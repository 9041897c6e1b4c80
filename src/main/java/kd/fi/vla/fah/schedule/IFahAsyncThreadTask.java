/*
 * Contract for async tasks that take over their parent's request context and trace id before they
 * run.
 */
package kd.fi.vla.fah.schedule;

import kd.bos.context.RequestContext;

/**
 * 异步任务中，继承此任务
 */
public interface IFahAsyncThreadTask extends Runnable {

    void init();

    void setParentRequestContext(RequestContext context);

    void setParentTraceId(String parentTraceId);
}
