/*
 * Keeps one shared component pack per background task request, reached through a single factory
 * instance and looked up by the task request id. When the base factory asks for a new pack, it
 * gets a fresh base-data cache service, the executor registered for bill dispatch and a reverse
 * flag. The flag decides the task type that the pack's logger is built with. Each pack also holds
 * a job data pool, base-data caches, the voucher extension-field mapping and two maps of bill ids
 * by bill type. Worker threads add to those maps through synchronized methods.
 */
package kd.fi.v2.fah.cache.task;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.util.CollectionUtils;
import kd.fi.v2.fah.cache.TaskShareCacheFactory;
import kd.fi.v2.fah.cache.fi.SingleTenantFiCommonBasePropCacheService;
import kd.fi.v2.fah.constant.enums.event.EventReverseStatusEnum;
import kd.fi.v2.fah.constant.enums.event.FahEventGenOprEnum;
import kd.fi.v2.fah.constant.enums.task.BackgroundTaskTypeEnum;
import kd.fi.v2.fah.converters.dynamicobjects.DtoToDynamicObjectConvertHelper;
import kd.fi.v2.fah.dao.event.FahAcctRuleDaoImpl;
import kd.fi.v2.fah.dto.ExtendsFieldData;
import kd.fi.v2.fah.log.FahBgTaskLogger;
import kd.fi.v2.fah.task.executor.FahExecutorFactory;
import kd.fi.v2.fah.task.executor.FahExecutorTaskTypeEnum;
import kd.fi.v2.fah.task.executor.impl.FahTaskExecutorImpl;

public class FahTaskShareCacheFactory extends TaskShareCacheFactory<FahTaskShareCacheFactory.FahTaskShareComponentPack> {

    /**
     * Created eagerly when the class loads, and every static accessor below goes through this one
     * instance.
     */
    private static final FahTaskShareCacheFactory instance = new FahTaskShareCacheFactory();

    public static FahTaskShareCacheFactory getInstance(){
        return instance;
    }

    @Override
    protected FahTaskShareComponentPack _create_TaskShareComponentPack(long taskRequestId,
                                                                       int maxPushThreadCnt,
                                                                       int maxDynamicObjectCacheCount,
                                                                       boolean reverse) {
        // The cast requires the executor registered for BillDispatch to be a FahTaskExecutorImpl,
        // or creation throws ClassCastException; reverse=true yields a
        // Reverse_GL_And_AcctJE_RootTask pack.
        return new FahTaskShareComponentPack(taskRequestId,new SingleTenantFiCommonBasePropCacheService(),maxDynamicObjectCacheCount,(FahTaskExecutorImpl) FahExecutorFactory.getExecutor(FahExecutorTaskTypeEnum.BillDispatch),reverse);
    }
    
    public static FahBgTaskLogger getTaskLogger(long taskRequestId){
        return getInstance().getTaskShareComponentPack(taskRequestId).taskLogger;
    }
    
    public static FahSingleRequestJobDataPack getTaskDataPoolPack(long taskRequestId){
        return getInstance().getTaskShareComponentPack(taskRequestId).dataPoolPack;
    }

    /**
     * 从当前线程缓存中获取凭证扩展字段，未缓存时查询
     */
    public static List<ExtendsFieldData> getExtendsFieldData(){
        // The unchecked cast assumes whatever is stored under this key is the list from
        // queryExtendsFieldData; packs built on the same thread share that list.
        return (List<ExtendsFieldData>) ThreadCache.get("acctruleextendfieldsetvalue", FahAcctRuleDaoImpl::queryExtendsFieldData);
    }

    
    public static class FahTaskShareComponentPack extends TaskShareComponentPack {

        /** 任务日志记录对象 */
        public final FahBgTaskLogger taskLogger;

        public String srcOpr;
        public String srcReOpr;
        
        public final BackgroundTaskTypeEnum taskTypeEnum;
        
        /** 单租户下的基础资料缓存服务 */
        public final SingleTenantFiCommonBasePropCacheService cacheService;

        /** 会计引擎凭证映射的凭证扩展字段 */
        public Map<String,IDataEntityProperty>[] glVoucherExtendFields;

        /** 基础资料相关的缓存 */
        public final BaseDataCacheContext baseDataCacheContext = new BaseDataCacheContext();
        
        /**
         * Maps bill type to bill ids; the inner sets are plain HashSets, so writers must go
         * through addLockedBills, which holds the map's lock during addAll.
         */
        public final Map<String,Set<Long>> lockedBillsMap = new ConcurrentHashMap<>(16);
        
        public final Map<String,Set<Long>> processingBillsMap = new ConcurrentHashMap<>(16);

        /** 单据数据池 */
        public final FahSingleRequestJobDataPack dataPoolPack;

        public FahEventGenOprEnum eventGenOprEnum;

        public EventReverseStatusEnum reverseStatus;

        public Collection<Long> notNeedReverseBillIds;

        public FahTaskShareComponentPack(long taskRequestId,
                                         SingleTenantFiCommonBasePropCacheService cacheService,
                                         int maxDynamicObjectCacheCount,
                                         FahTaskExecutorImpl pushVoucherExecutor) {
            // Defaults reverse to false, giving a Common_Create_Event task type.
            this(taskRequestId,cacheService,maxDynamicObjectCacheCount,pushVoucherExecutor,Boolean.FALSE);
        }

        public FahTaskShareComponentPack(long taskRequestId,
                                         SingleTenantFiCommonBasePropCacheService cacheService,
                                         int maxDynamicObjectCacheCount,
                                         FahTaskExecutorImpl pushVoucherExecutor,
                                         boolean reverse) {
            super(taskRequestId,maxDynamicObjectCacheCount,pushVoucherExecutor);
            this.cacheService = cacheService;
            // The task type must be chosen before the logger is built, because the logger takes it
            // as a constructor argument.
            if (reverse){
                taskTypeEnum = BackgroundTaskTypeEnum.Reverse_GL_And_AcctJE_RootTask;
            }else {
                taskTypeEnum = BackgroundTaskTypeEnum.Common_Create_Event;
            }
            taskLogger = new FahBgTaskLogger(taskRequestId,taskTypeEnum);
            dataPoolPack = new FahSingleRequestJobDataPack(taskRequestId,3);

            // reverseStatus starts as DEFAULT, while srcOpr, srcReOpr, eventGenOprEnum and
            // notNeedReverseBillIds stay null until callers assign them.
            reverseStatus = EventReverseStatusEnum.DEFAULT;

            // Resolved once per pack from the gl_voucher entity metadata and the thread-cached
            // extension field list, so later changes to either are not seen by an existing pack.
            glVoucherExtendFields = DtoToDynamicObjectConvertHelper.transFormExtendFieldInfo(EntityMetadataCache.getDataEntityType("gl_voucher"),
                    FahTaskShareCacheFactory.getExtendsFieldData());
        }

        public void addLockedBills(String billType,Collection<Long> lockedBillIds) {
            // Returning early means a bill type gets a map entry only when at least one id is
            // added.
            if(CollectionUtils.isEmpty(lockedBillIds)){
                return;
            }
            // ConcurrentHashMap makes only the set creation atomic, so the lock also covers
            // addAll; duplicates collapse, e.g. adding [1,2] then [2,3] for one type leaves
            // {1,2,3}.
            synchronized (lockedBillsMap){
                lockedBillsMap.computeIfAbsent(billType,k->new HashSet<>(8)).addAll(lockedBillIds);
            }
        }

        public void addProcessingBills(String billType, Collection<Long> processingBillIds) {
            if(CollectionUtils.isEmpty(processingBillIds)){
                return;
            }
            // Same locking and de-duplication rules as addLockedBills, applied to the separate
            // processing map.
            synchronized (processingBillsMap){
                processingBillsMap.computeIfAbsent(billType,k->new HashSet<>(8)).addAll(processingBillIds);
            }
        }
    }
}
