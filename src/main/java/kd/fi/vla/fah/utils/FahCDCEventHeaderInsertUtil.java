/*
 * Records a list of event header ids as one manual CDC capture request across four tables, and
 * returns the new request task id. The full entry point checks the list, writes the request task
 * row, makes sure a main status row exists, splits the sorted ids into groups and writes one group
 * row per batch, then writes one index row per id. The group map returned by insertCDCGrpTask
 * carries the ids into insertCDCGrpTaskEn, so those two must run in that order. Only the request
 * task row uses the caller's schemeId; the main status and group rows always use
 * TEMPLATE_SCHEME_ID.
 */
package kd.fi.vla.fah.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.v2.fah.autogen.dtos.cdc.FahCDCGrpTaskDTOs;
import kd.fi.v2.fah.autogen.dtos.cdc.FahCDCGrpTaskEnDTOs;
import kd.fi.v2.fah.autogen.dtos.cdc.FahCDCMainStatusDTOs;
import kd.fi.v2.fah.autogen.dtos.cdc.FahCDCRequestTaskDTOs;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.dao.DBPKGenHelper;
import kd.fi.v2.fah.dao.sys.FahBaseDaoImpl;
import kd.fi.v2.fah.task.status.TaskStatusEnum;
import kd.fi.vla.fah.constant.UJCDCCommonConstant;
import kd.fi.vla.fah.constant.enums.cdc.CKCDCTaskDataTypeEnum;
import kd.fi.vla.fah.constant.enums.request.CDCRequestSourceTypeEnum;
import kd.fi.vla.fah.constant.enums.request.CDCRequestTaskTypeEnum;

/**
 * FI核算(fi-fah)任务表插入工具类
 * 专门处理变化数据捕获(CDC)相关的4个表的数据插入：
 * 1. t_fah_cdc_grptask：分组信息表
 * 2. t_fah_cdc_request_task：任务信息表 
 * 3. t_fah_cdc_grptask_en：记录索引表
 * 4. t_fah_cdc_main_status：CDC主状态表
 */
public final class FahCDCEventHeaderInsertUtil {
    
    /** 日志记录器 */
    private static final Log logger = LogFactory.getLog(FahCDCEventHeaderInsertUtil.class);
    
    /** 固定的方案ID，用作默认值 */
    private static final long TEMPLATE_SCHEME_ID = FAHCommonConstant.getTemplate_Universal_Journal_SchemeId();
    
    /** 默认批次大小，每批处理的eventHeaderId数量 */
    private static final int DEFAULT_BATCH_SIZE = 1000;

    /** 按CDC类型和方案ID查询CDC主状态记录ID */
    private static final String GET_CDC_MAIN_TASK_ID = "select fid from t_fah_cdc_main_status where fcdctype = ? and fschemeid=?";
    private FahCDCEventHeaderInsertUtil() {
        // 工具类，禁止实例化
    }
    
    /**
     * 根据事件头ID列表插入CDC任务记录
     * 
     * @param schemeId 方案ID
     * @param eventHeaderIds 事件头ID列表，不能为空
     * @return 返回插入的请求任务ID
     * @throws IllegalArgumentException 当参数为空时抛出异常
     */
    public static long insertEventHeaderCDCRecords(long schemeId, List<Long> eventHeaderIds) {
        // Uses DEFAULT_BATCH_SIZE (1000); the next overload then adds the change type "0".
        return insertEventHeaderCDCRecords(schemeId, eventHeaderIds, DEFAULT_BATCH_SIZE);
    }
    
    /**
     * 根据事件头ID列表插入CDC任务记录（支持自定义批次大小）
     * 
     * @param schemeId 方案ID
     * @param eventHeaderIds 事件头ID列表，不能为空
     * @param batchSize 分组批次大小，小于等于0时使用默认值
     * @return 返回插入的请求任务ID
     * @throws IllegalArgumentException 当参数为空时抛出异常
     */
    public static long insertEventHeaderCDCRecords(long schemeId, List<Long> eventHeaderIds, int batchSize) {
        // Passes "0" as the data change type, the same value insertCDCGrpTask uses when it gets
        // null.
        return insertEventHeaderCDCRecords(schemeId, eventHeaderIds, batchSize, "0");
    }
    
    /**
     * 根据事件头ID列表插入CDC任务记录（支持自定义批次大小和数据变化类型）
     * 
     * @param schemeId 方案ID
     * @param eventHeaderIds 事件头ID列表，不能为空
     * @param batchSize 分组批次大小，小于等于0时使用默认值
     * @param dataChangeType 数据变化类型，null时默认为"0"
     * @return 返回插入的请求任务ID
     * @throws IllegalArgumentException 当参数为空时抛出异常
     */
    public static long insertEventHeaderCDCRecords(long schemeId, List<Long> eventHeaderIds, int batchSize, String dataChangeType) {
        // Rejects empty input before anything is written, so no request row is ever created
        // without groups. batchSize is not checked here; insertCDCGrpTask replaces values of zero
        // or less.
        if (eventHeaderIds == null || eventHeaderIds.isEmpty()) {
            throw new IllegalArgumentException("eventHeaderIds cannot be null or empty");
        }
        
        logger.info("insertEventHeaderCDCRecords start: schemeId={}, eventHeaderCount={}, batchSize={}, dataChangeType={}", 
                   schemeId, eventHeaderIds.size(), batchSize, dataChangeType);
        
        // 插入任务信息表
        long requestTaskId = insertCDCRequestTask(schemeId, eventHeaderIds);

        // The boolean result is ignored. A failed or skipped main status insert never stops the
        // group and index rows from being written.
        insertCDCMainStatus();
        
        // Needs requestTaskId from the step above, because every group row stores it as its
        // request id.
        Map<Long, List<Long>> grpIdToEventHeaderIds=insertCDCGrpTask(requestTaskId, eventHeaderIds, batchSize, dataChangeType);

        // The LinkedHashMap keeps the groups in the order they were made, so index rows are
        // written group by group in ascending id order.
        insertCDCGrpTaskEn(grpIdToEventHeaderIds);
        
        logger.info("insertEventHeaderCDCRecords completed: requestTaskId={}, grpTaskCount={}", 
                   requestTaskId, grpIdToEventHeaderIds.size());
        
        return requestTaskId;
    }
    
    /**
     * 插入CDC任务信息表记录
     * 创建请求任务记录，表示一次完整的CDC处理请求
     * 
     * @param schemeId 方案ID
     * @param eventHeaderIds 事件头ID列表（用于统计任务总数）
     * @return 返回生成的请求任务ID
     */
    public static long insertCDCRequestTask(long schemeId, List<Long> eventHeaderIds) {
        // 生成全局唯一的请求任务ID
        long requestTaskId = DB.genLongId("t_fah_cdc_request_task");
        // One timestamp is shared by the create, last update and execution start fields, so they
        // always match.
        Date now = new Date(System.currentTimeMillis());
        
        FahCDCRequestTaskDTOs dto = new FahCDCRequestTaskDTOs();

        // Turns off automatic keys so the row is stored under the id from genLongId. That same id
        // is returned and later written into each group row.
        dto.setAutoPKFunction(Boolean.FALSE);
        dto.setid(requestTaskId);
        dto.setSchemeId(schemeId);
        dto.setTaskType(CDCRequestTaskTypeEnum.Capture_Need_Sync_Event_Record_Task.getCode());
        dto.setRequestSource(CDCRequestSourceTypeEnum.Manual_Trigger.getCode());
        dto.setCreatorid(RequestContext.get().getCurrUserId());
        dto.setCreateTime(now);
        dto.setLastUpdateTime(now);
        dto.setInstanceID(Instance.getInstanceId());

        dto.setExcuteStartTime(now);
        dto.setExcuteEndTime(null);

        dto.setStatus(TaskStatusEnum.PROCESSING.getCodeStringValue());
        // The request row names itself as its parent task.
        dto.setParentTaskId(requestTaskId);
        //时间戳，毫秒级
        dto.setTaskNo(String.valueOf(System.currentTimeMillis()));
        // 总记录数为eventHeaderIds的size
        dto.setTotalRecCnt(eventHeaderIds.size());

        // The try block wraps this single insert in its own TXHandle, separate from the group and
        // index inserts.
        try (TXHandle tx = TX.required()) {
            FahBaseDaoImpl.doInsertEx(dto);
        }
        
        logger.info("insertCDCRequestTask: requestTaskId={}, schemeId={}", requestTaskId, schemeId);
        
        return requestTaskId;
    }
    /**
     * Insert into CDC main status table with distributed lock protection and existence check.
     * 
     * @return false if the insertion affected no rows, true otherwise (inserted, record already exists or lock not acquired)
     */
    public static boolean insertCDCMainStatus() {

        // Only the Event_Header type is handled. Both the lock key and the lookup use
        // TEMPLATE_SCHEME_ID, so every caller, whatever its scheme, contends for the same lock and
        // the same row.
        CKCDCTaskDataTypeEnum taskDataType = CKCDCTaskDataTypeEnum.Event_Header;
        // Use try-with-resources for proper lock management
        try (DLock lock = DLock.createReentrant(UJCDCCommonConstant.getCDCMainTaskDLockKey
                (TEMPLATE_SCHEME_ID, taskDataType)).fastMode()) {
            
            // Try to acquire lock with timeout

            if (lock.tryLock(UJCDCCommonConstant.DLock_Try_Lock_Wait_TimeOut)) {
                // Check if record already exists
                Long id = FahBaseDaoImpl.getTableSingleRowValue(FAHCommonConstant.FAH,
                        Long.class, null,
                        GET_CDC_MAIN_TASK_ID,
                        new Object[] { taskDataType.getCode(), TEMPLATE_SCHEME_ID });
                
                // The existence check and the insert both run while the lock is held, so two
                // callers that each get the lock in turn cannot both insert a row.
                if (id == null) {
                    // Record doesn't exist, create new one
                    Date now = new Date(System.currentTimeMillis());
                    FahCDCMainStatusDTOs dto = new FahCDCMainStatusDTOs();
                    dto.setCDCType(taskDataType.getCode());
                    dto.setSchemeId(TEMPLATE_SCHEME_ID);
                    dto.setLast_Check_EndTime(now);
                    dto.setCDCProcessCnt(0L);
                    dto.setLastModifyTime(now);
                    
                    // Perform insertion
                    int[] addResult = FahBaseDaoImpl.doInsertEx(dto);
                    // Counts as success only when the first affected-row count is positive. A null
                    // or empty result array gives false.
                    boolean success = addResult != null && addResult.length > 0 && addResult[0] > 0;
                    
                    logger.info("insertCDCMainStatus: inserted new record, success={}", success);
                    return success;
                } else {
                    // Record already exists
                    logger.info("insertCDCMainStatus: record already exists, id={}", id);
                }
            }
        }
        // Record exists or lock not acquired (treated as success condition)
        return true;
    }
    
    /**
     * 插入CDC分组任务信息表记录并返回映射关系
     * 将事件头ID列表按批次分组，每组生成一个分组任务记录
     * 同时返回分组ID到事件头ID的映射关系，用于后续插入索引表
     * 
     * <p><strong>说明：</strong></p>
     * <ul>
     *   <li>事件头ID先按从小到大排序再分组</li>
     *   <li>使用批量插入模式，一次性提交所有分组记录</li>
     * </ul>
     * 
     * @param requestTaskId 请求任务ID
     * @param eventHeaderIds 事件头ID列表
     * @param batchSize 分组批次大小，小于等于0时使用默认值
     * @return 返回分组ID到事件头ID列表的映射，key为grpId，value为对应的事件头ID列表
     */
    public static Map<Long, List<Long>> insertCDCGrpTask(long requestTaskId, List<Long> eventHeaderIds, int batchSize) {
        return insertCDCGrpTask(requestTaskId, eventHeaderIds, batchSize, "0");
    }

    /**
     * 插入CDC分组任务信息表记录并返回映射关系（支持数据变化类型）
     * 将事件头ID列表按批次分组，每组生成一个分组任务记录
     * 同时返回分组ID到事件头ID的映射关系，用于后续插入索引表
     * 
     * <p><strong>说明：</strong></p>
     * <ul>
     *   <li>事件头ID先按从小到大排序再分组</li>
     *   <li>使用批量插入模式，一次性提交所有分组记录</li>
     * </ul>
     * 
     * @param requestTaskId 请求任务ID
     * @param eventHeaderIds 事件头ID列表
     * @param batchSize 分组批次大小，小于等于0时使用默认值
     * @param dataChangeType 数据变化类型，null时默认为"0"
     * @return 返回分组ID到事件头ID列表的映射，key为grpId，value为对应的事件头ID列表
     */
    public static Map<Long, List<Long>> insertCDCGrpTask(long requestTaskId, List<Long> eventHeaderIds, int batchSize, String dataChangeType) {
        // Zero or negative sizes fall back to 1000, so the loop below always advances.
        if (batchSize <= 0) {
            batchSize = DEFAULT_BATCH_SIZE;
        }

        //sortedEventHeaderIds 表示已经从小到大排序了。
        List<Long> sortedEventHeaderIds = new ArrayList<>(eventHeaderIds);
        // Sorts a copy, so the caller's list is left as it was. Duplicate ids are kept and may end
        // up in the same group or in neighbouring groups.
        Collections.sort(sortedEventHeaderIds);

        List<List<Long>> eventRecIdBatches = new ArrayList<>(16);

        // For example, 2500 ids with batchSize 1000 give the slices [0,1000), [1000,2000) and
        // [2000,2500), which makes three groups of 1000, 1000 and 500.
        for (int i = 0; i < sortedEventHeaderIds.size(); i += batchSize) {
            // Each slice is a subList view of sortedEventHeaderIds. It is copied at the put below
            // before it goes into the returned map.
            eventRecIdBatches.add(sortedEventHeaderIds.subList(i, Math.min(i + batchSize, sortedEventHeaderIds.size())));
        }
        
        // 分组ID生成器，每次预取100个ID
        DBPKGenHelper theCDCGrpTaskDBPKGenHelper= new DBPKGenHelper("t_fah_cdc_grptask",100);

        Date now = new Date(System.currentTimeMillis());
        // 按分组数量预估容量
        Map<Long, List<Long>> grpIdToEventHeaderIds = new LinkedHashMap<>(eventRecIdBatches.size());
        
        // One DTO holds every group row, sized by the group count. Each loop pass calls
        // moveToNextParamRow first so the setters fill a new row.
        FahCDCGrpTaskDTOs grpTaskDTOs=new FahCDCGrpTaskDTOs(eventRecIdBatches.size());
        grpTaskDTOs.setAutoPKFunction(Boolean.FALSE);

        for (int i = 0; i < eventRecIdBatches.size(); i++) {
            List<Long> batch = eventRecIdBatches.get(i);

            // Group ids come from the helper, which fetches them 100 at a time, not from one
            // genLongId call per group.
            long grpId = theCDCGrpTaskDBPKGenHelper.getNextId();
            grpTaskDTOs.moveToNextParamRow();
            grpTaskDTOs.setid(grpId);
            grpTaskDTOs.setSchemeId(TEMPLATE_SCHEME_ID);
            grpTaskDTOs.setRequestId(requestTaskId);
            grpTaskDTOs.setCDCType(CKCDCTaskDataTypeEnum.Event_Header.getCode());

            grpTaskDTOs.setRecCnt(batch.size());
            // Numbers the groups from 1 in sorted order. In the example above the 500-id group is
            // seqNo 3.
            grpTaskDTOs.setSeqNo(i + 1); //CDC分组任务在请求任务中的顺序，从1开始。
            // The batch is sorted and never empty, so the first and last elements are its smallest
            // and largest ids. For the third group in the example these are the 2001st and 2500th
            // sorted ids.
            grpTaskDTOs.setSrcRecId_Start(batch.get(0));
            grpTaskDTOs.setSrcRecId_End(batch.get(batch.size() - 1));

            grpTaskDTOs.setCreateTime(now);
            grpTaskDTOs.setModifyTime(now);
            grpTaskDTOs.setStartTime(null);
            grpTaskDTOs.setEndTime(null);
            grpTaskDTOs.setVLASyncEndTime(null);

            // Groups start out SUSPENSED, and their start, end and VLA sync times are left null.
            grpTaskDTOs.setStatus(TaskStatusEnum.SUSPENSED.getCodeStringValue());
            // 设置数据变化类型，如果为null则使用默认值"0"
            grpTaskDTOs.setDataChangeType(dataChangeType != null ? dataChangeType : "0");

            // Keyed by grpId, which matches the id just written to the group row, so the index
            // rows can point back to it.
            grpIdToEventHeaderIds.put(grpId, new ArrayList<>(batch));
        }
        // All group rows are sent in one doInsertEx call inside one TXHandle.
        try (TXHandle tx = TX.required()) {
            //insert commit
            FahBaseDaoImpl.doInsertEx(grpTaskDTOs);
        }
        logger.info("insertCDCGrpTask: requestTaskId={}, grpCount={}, totalEventHeaders={}", 
                   requestTaskId, eventRecIdBatches.size(), sortedEventHeaderIds.size());
        
        return grpIdToEventHeaderIds;
    }

    
    /**
     * 插入CDC分组任务记录索引表记录
     * 基于分组任务信息表的结果，为每个分组与对应的事件头ID建立关联关系
     * 支持同一分组对应多个事件头的批量插入
     * 
     * <p><strong>说明：</strong></p>
     * <ul>
     *   <li>使用批量插入模式，一次性提交所有索引记录</li>
     *   <li>按分组ID连续写入索引记录</li>
     * </ul>
     * 
     * @param grpIdToEventHeaderIds 分组ID到事件头ID列表的映射关系，为空时不做任何处理
     */
    public static void insertCDCGrpTaskEn(Map<Long, List<Long>> grpIdToEventHeaderIds) {
        // Returns without touching the database when there is nothing to index.
        if (grpIdToEventHeaderIds == null || grpIdToEventHeaderIds.isEmpty()) {
            return;
        }

        FahCDCGrpTaskEnDTOs entryDtos=new FahCDCGrpTaskEnDTOs();
        entryDtos.setAutoPKFunction(Boolean.FALSE);

        // 遍历所有分组，为每个分组的每个事件头插入关联记录
        for (Map.Entry<Long, List<Long>> entry : grpIdToEventHeaderIds.entrySet()) {
            long grpId = entry.getKey();
            
            // 每个分组对每个事件头插入一条记录，id为分组ID
            // 这支持了"同一分组对应多个事件头"的设计
            for (Long eventHeaderId : entry.getValue()) {
                //CDC分组任务索引表记录
                entryDtos.moveToNextParamRow();
                // The group id is repeated for every event header in the group. A group of 1000
                // ids writes 1000 rows with the same id, each with a different source record id.
                entryDtos.setid(grpId);
                entryDtos.setSrcRecId(eventHeaderId);
            }
        }

        // All index rows for all groups go in one doInsertEx call.
        try (TXHandle tx = TX.required()) {
            //insert commit
            FahBaseDaoImpl.doInsertEx(entryDtos);
        }

        // Every id lands in exactly one group, so this total equals the size of the original input
        // list, duplicates included.
        int totalEntries = grpIdToEventHeaderIds.values().stream()
                .mapToInt(List::size)
                .sum();
        logger.info("insertCDCGrpTaskEn: grpCount={}, totalEntries={}", 
                   grpIdToEventHeaderIds.size(), totalEntries);
    }
}
