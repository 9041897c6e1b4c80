/*
 * Keeps one shared factory that builds a bundle of resources for each CDC task, keyed by the task
 * request id. The base factory is typed on the nested pack class, and this subclass only supplies
 * the hook that builds a pack for a given id. Each pack records its creation time, starts its
 * last-access time from it, and creates its own primary-key helper, async database writer pool and
 * list of active UJ database ids. Callers refresh the access time on use and call isExpired to
 * judge idleness. The other fields are filled in through setters after construction.
 */
package kd.fi.vla.fah.cache;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.fi.v2.fah.cache.task.FahSimpleAsyncResultPool;
import kd.fi.v2.fah.cache.thread.AbstractTaskShareCacheFactory;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.dao.DBPKGenHelper;
import kd.fi.v2.fah.drivers.common.DatabaseDDLHelperFactory;
import kd.fi.vla.fah.constant.enums.request.CDCRequestSourceTypeEnum;

public class FahCDCTaskShareCacheFactory extends AbstractTaskShareCacheFactory<FahCDCTaskShareCacheFactory.FahCDCTaskShareComponentPack> {

    /**
     * Created eagerly when the class initialises, so getInstance never returns null and needs no
     * locking.
     */
    private final static FahCDCTaskShareCacheFactory instance = new FahCDCTaskShareCacheFactory();

    public static FahCDCTaskShareCacheFactory getInstance() {
        return instance;
    }

    /**
     * Does no lookup of its own: every call builds a new pack for the given id.
     */
    @Override
    protected FahCDCTaskShareComponentPack _create_TaskShareComponentPack(long taskRequestId) {
        return new FahCDCTaskShareComponentPack(taskRequestId);
    }

    public static class FahCDCTaskShareComponentPack {
        public final long cdcTaskRequestId;
        public final long createTime;
        private long lastAccessTime;
        protected DBPKGenHelper cdcGrpPKGenHelper;
        protected FahSimpleAsyncResultPool dbWriterPool;
        protected long templateSchemeId;
        private long evtRequestId;

        protected List<Long> activeUJDatabaseIdList;  //参与CDC Main Task 的 UJ DatabaseId 列表
        /**
         * 冗余存放上级的请求 TraceId
         */
        protected String parentTraceId;
        /**
         * 冗余存放上级的上下文
         */
        protected RequestContext parentRequestContext;

        protected CDCRequestSourceTypeEnum requestSourceType;    //CDC Main Task请求来源

        /**
         * lastAccessTime copies createTime instead of reading the clock again, so a new pack
         * starts with equal timestamps and is not expired. The template scheme defaults to the
         * universal-journal scheme and the source type to Manual_Trigger until the setters change
         * them. evtRequestId stays 0, and the parent trace id and context stay null, until they
         * are set.
         */
        public FahCDCTaskShareComponentPack(long cdcTaskRequestId) {
            this.cdcTaskRequestId = cdcTaskRequestId;
            this.createTime = System.currentTimeMillis();
            this.lastAccessTime = createTime;
            this.templateSchemeId = FAHCommonConstant.getTemplate_Universal_Journal_SchemeId();

            this.cdcGrpPKGenHelper = new DBPKGenHelper("t_fah_cdc_grptask", 50);
            this.dbWriterPool = FahSimpleAsyncResultPool.createDBASyncWritePool(cdcTaskRequestId);
            this.activeUJDatabaseIdList = DatabaseDDLHelperFactory.getActive_UJ_DatabaseSystem_IdList();
            this.requestSourceType = CDCRequestSourceTypeEnum.Manual_Trigger;
        }

        public long getCdcTaskRequestId() {
            return cdcTaskRequestId;
        }

        public long getCreateTime() {
            return createTime;
        }

        public long getLastAccessTime() {
            return lastAccessTime;
        }

        /**
         * Nothing in this class calls this, so a pack whose owner never touches it expires one
         * hour after creation however much it is used.
         */
        public void updateLastAccessTime() {
            this.lastAccessTime = System.currentTimeMillis();
        }

        /**
         * Returns true once more than 3,600,000 ms (one hour) have passed since the last touch.
         * The comparison is strict, so at exactly 3,600,000 ms the pack is still live. Example:
         * lastAccessTime 1,000 and now 3,601,001 give 3,600,001, so it returns true.
         */
        public boolean isExpired() {
            return System.currentTimeMillis() - this.lastAccessTime > 3600000L;
        }

        public long getTemplateSchemeId() {
            return templateSchemeId;
        }

        public void setTemplateSchemeId(long templateSchemeId) {
            this.templateSchemeId = templateSchemeId;
        }

        public FahSimpleAsyncResultPool getDbWriterPool() {
            return dbWriterPool;
        }

        public void setDbWriterPool(FahSimpleAsyncResultPool dbWriterPool) {
            this.dbWriterPool = dbWriterPool;
        }

        public DBPKGenHelper getCdcGrpPKGenHelper() {
            return cdcGrpPKGenHelper;
        }

        public void setCdcGrpPKGenHelper(DBPKGenHelper cdcGrpPKGenHelper) {
            this.cdcGrpPKGenHelper = cdcGrpPKGenHelper;
        }

        public List<Long> getActiveUJDatabaseIdList() {
            return activeUJDatabaseIdList;
        }

        public void setActiveUJDatabaseIdList(List<Long> activeUJDatabaseIdList) {
            this.activeUJDatabaseIdList = activeUJDatabaseIdList;
        }

        public String getParentTraceId() {
            return parentTraceId;
        }

        public void setParentTraceId(String parentTraceId) {
            this.parentTraceId = parentTraceId;
        }

        public RequestContext getParentRequestContext() {
            return parentRequestContext;
        }

        public void setParentRequestContext(RequestContext parentRequestContext) {
            this.parentRequestContext = parentRequestContext;
        }

        public CDCRequestSourceTypeEnum getRequestSourceType() {
            return requestSourceType;
        }

        public void setRequestSourceType(CDCRequestSourceTypeEnum requestSourceType) {
            this.requestSourceType = requestSourceType;
        }

        public long getEvtRequestId() {
            return evtRequestId;
        }

        public void setEvtRequestId(long evtRequestId) {
            this.evtRequestId = evtRequestId;
        }
    }

}
