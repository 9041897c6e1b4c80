/*
 * Imports general-ledger vouchers from an external request into the event and accounting-entry
 * tables, and undoes that import on request. regExtDataImportLog validates a request, stores one
 * request task plus its bill-id batches in a single transaction, and asks the coordinator to start
 * a worker; queryExtDataImportStatus reports bills grouped by status. A worker locks pending tasks
 * with getAndLockedEvtRequestTask and passes their ids to syncExtDataInfo. That method calls
 * buildBatchInfo, which fills the shared lookup maps, then runs post tasks before reverse tasks.
 * Each task runs in its own transaction, and its final status is written in a separate one. All
 * callers share one instance, and its map and task-id fields are overwritten on every run.
 */
package kd.fi.v2.fah.extdata.impr.service.gl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.FahDB;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.ext.fi.ai.v2.fah.dto.FahExtDataImportMServiceParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.autogen.dtos.event.FahEventHeaderDTOs;
import kd.fi.v2.fah.autogen.dtos.event.FahEventLineDTOs;
import kd.fi.v2.fah.autogen.dtos.task.FahRequestTaskDTOs;
import kd.fi.v2.fah.autogen.dtos.task.FahTaskBatchDTOs;
import kd.fi.v2.fah.autogen.dtos.voucher.GlVoucherEntrySyncDTOs;
import kd.fi.v2.fah.autogen.dtos.voucher.GlVoucherSyncDTOs;
import kd.fi.v2.fah.autogen.dtos.xla.FahAeHeadersDTOs;
import kd.fi.v2.fah.autogen.dtos.xla.FahAeLinesDTOs;
import kd.fi.v2.fah.autogen.enums.clean.FahCleanTaskRegEnum;
import kd.fi.v2.fah.autogen.enums.event.FahEventHeaderEnum;
import kd.fi.v2.fah.autogen.enums.task.FahTaskBatchEnum;
import kd.fi.v2.fah.autogen.enums.xla.FahAeHeadersEnum;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.event.FahEventGenOprEnum;
import kd.fi.v2.fah.constant.enums.event.FahEventHeadStatusEnum;
import kd.fi.v2.fah.constant.enums.event.FahEventStageEnum;
import kd.fi.v2.fah.dao.AccountPurposeDao;
import kd.fi.v2.fah.dao.FahAiTrackerDao;
import kd.fi.v2.fah.dao.FahDeleteVoucherDao;
import kd.fi.v2.fah.dao.sys.FahBaseDaoImpl;
import kd.fi.v2.fah.dao.task.FahRequestTaskDaoImpl;
import kd.fi.v2.fah.dto.AcctPurposeDTO;
import kd.fi.v2.fah.extdata.impr.common.dto.ImportTaskDataDTO;
import kd.fi.v2.fah.extdata.impr.common.dto.RegistrationResultDTO;
import kd.fi.v2.fah.extdata.impr.common.dto.TaskBillDataDTO;
import kd.fi.v2.fah.extdata.impr.common.dto.ValidationResultDTO;
import kd.fi.v2.fah.extdata.impr.common.util.ExtDataImportParamValidator;
import kd.fi.v2.fah.extdata.impr.dao.synclog.FahExtDataRequestTaskDaoImpl;
import kd.fi.v2.fah.optimizor.FahOptimizeControlPanel;
import kd.fi.v2.fah.sqlbuilder.dtoquery.DTOQueryFilterBuilder;
import kd.fi.v2.fah.util.BuildEvtDataUtil;
import kd.fi.v2.fah.utils.EventDataUtil;
import kd.fi.vla.fah.constant.enums.schedule.FahAsyncTaskTypeEnums;
import kd.fi.vla.fah.schedule.FahAsyncTaskTypeCoordinator;

/**
 * 凭证数据同步
 *
 */
public class FahExtGLImportServiceImpl {
    /**
     * Every caller of getInstance shares this instance, so the mutable fields below hold whatever
     * the most recent buildBatchInfo, executeProcess or genEventNo call stored.
     */
    private final Log log = LogFactory.getLog(FahExtGLImportServiceImpl.class);
    private final ExtDataImportParamValidator validator;

    public FahExtGLImportServiceImpl() {
        this.validator = new ExtDataImportParamValidator();
    }

    private static final FahExtGLImportServiceImpl instance = new FahExtGLImportServiceImpl();

    // 保存单据Id和分录Id的映射
    private Map<Long, Long> srcBillIdToEntryIdMap;

    /**
     * Maps "bookId_orgId" to an accounting-purpose id. buildBatchInfo fills it, and
     * setAeHeadersDTOs reads it with a key built the same way.
     */
    private Map<String, Long> accountPurposeIdMap;

    /**
     * Maps a biz-type number, with its "YZ_GL_" prefix removed, to the type id. setEventHeaderDTOs
     * looks it up by the voucher's source type.
     */
    private Map<String, Long> evtTypeIdMap;

    // 保存单据Id和业务事件号的映射
    private Map<Long, String> billIdToEventNoMap;

    /**
     * Id of the request task that executeProcess is working on. It is stamped as the request id on
     * every event and accounting header built, and it is passed along when a reversal is recorded.
     */
    private Long taskId;

    public static FahExtGLImportServiceImpl getInstance() {
        return instance;
    }

    public void setSrcBillIdToEntryIdMap(Map<Long, Long> srcBillIdToEntryIdMap) {
        this.srcBillIdToEntryIdMap = srcBillIdToEntryIdMap;
    }

    public void setAccountPurposeIdMap(Map<String, Long> accountPurposeIdMap) {
        this.accountPurposeIdMap = accountPurposeIdMap;
    }

    public void setEvtTypeIdMap(Map<String, Long> evtTypeIdMap) {
        this.evtTypeIdMap = evtTypeIdMap;
    }

    public void setBillIdToEventNoMap(Map<Long, String> billIdToEventNoMap) {
        this.billIdToEventNoMap = billIdToEventNoMap;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    /**
     * Start times keyed by batch id and by task id, recorded in executeProcess and read back by
     * updateTaskStatus. Entries are never removed, so they build up over the life of the
     * singleton.
     */
    private final Map<Long, Date> batchExecuteStartTime = new HashMap<>(16);
    private final Map<Long, Date> taskExecuteStartTime = new HashMap<>(16);

    /**
     * 接收外部数据导入申请
     */
    public RegistrationResultDTO<Boolean> regExtDataImportLog(FahExtDataImportMServiceParam param) {
        // Invalid input returns the validator's result at once, before any id is generated or any
        // row is written.
        ValidationResultDTO validationResult = validator.importValidate(param);
        if (!validationResult.isValid()) {
            return RegistrationResultDTO.failure(validationResult);
        }
        long taskId = genRequestTask(param);
        // genRequestTask returns 0 only from its catch block, after the transaction has been
        // marked for rollback, so no task rows remain in that case.
        if (taskId == 0) {
            return RegistrationResultDTO.failure(ResManager.loadKDString("创建任务失败", "FahExtGLImportServiceImpl_0", "fi-ai-business", new Object[0]));
        }
        // The worker is asked to start only after the task rows exist, so it always finds the new
        // task in status "0".
        registerDispatcherTask();
        return RegistrationResultDTO.success();
    }

    private void registerDispatcherTask() {
        FahAsyncTaskTypeCoordinator coordinator = FahAsyncTaskTypeCoordinator.getInstance();
        coordinator.requestStartWorkThread(FahAsyncTaskTypeEnums.EXT_DATA_IMPORT.getCode());
    }


    /**
     * 查询导入数据接口
     */
    public RegistrationResultDTO<Map<String, List<Long>>> queryExtDataImportStatus(FahExtDataImportMServiceParam param) {
        ValidationResultDTO validationResult = validator.queryValidate(param);
        if (!validationResult.isValid()) {
            return RegistrationResultDTO.failure(validationResult);
        }
        Map<String, List<Long>> taskStatusMap = queryTaskStatus(param);
        return RegistrationResultDTO.success(taskStatusMap);
    }

    /**
     * Groups the requested source bill ids by the status of their task rows. For example, rows
     * (101,"0"), (102,"4"), (103,"0") give {"0":[101,103], "4":[102]}. An empty id list returns an
     * empty map without querying.
     */
    private Map<String, List<Long>> queryTaskStatus(FahExtDataImportMServiceParam param) {
        Map<String, List<Long>> result = new HashMap<>();
        List<Long> srcDataIds = param.getSrcDataIds();
        if (srcDataIds.isEmpty()) {
            return result;
        }
        FahExtDataRequestTaskDaoImpl dao = FahExtDataRequestTaskDaoImpl.getInstance();
        List<TaskBillDataDTO> taskBillDataDTOList = dao.queryBillInfoBySrcBillId(srcDataIds);
        for (TaskBillDataDTO dto : taskBillDataDTOList) {
            String status = dto.getStatus();
            result.computeIfAbsent(status, k -> new ArrayList<>())
                    .add(dto.getSrcBillId());
        }
        return result;
    }

    private long genRequestTask(FahExtDataImportMServiceParam param) {
        // The header row and all batch rows share one required transaction, so a failure in any
        // batch insert discards the header as well.
        try (TXHandle handle = TX.required()) {
            try {
                long requestId = buildTask(param);
                //持久化任务批次数据
                List<Long> srcDataIds = param.getSrcDataIds();
                // Splits the ids into chunks of the configured size. With 2500 ids and a size of
                // 1000, i takes the values 0, 1000 and 2000; the sublists cover [0,1000),
                // [1000,2000) and [2000,2500); and the sequence values passed are 1, 1001 and
                // 2001.
                int insertBatchSize = FahOptimizeControlPanel.getSyncRequestTaskBatchSize();
                for (int i = 0; i < srcDataIds.size(); i += insertBatchSize) {
                    int endIndex = Math.min(i + insertBatchSize, srcDataIds.size());
                    // subList is a view of the caller's list, so that list must not change while
                    // the inserts run.
                    List<Long> batchSrcDataIds = srcDataIds.subList(i, endIndex);
                    long taskId = DB.genLongId("t_fah_task_batch");
                    FahRequestTaskDaoImpl.insertProcessBillRequestTaskBatch(requestId, taskId, i + 1, param.getSrcDataTable(), batchSrcDataIds);
                }
                return requestId;
            } catch (Exception ex) {
                handle.markRollback();
                log.error("FahExtGLImportServiceImpl|genRequestTask 插入任务批次数据失败");
                return 0L;
            }
        }
    }

    /**
     * Inserts one request-task header and returns its pre-generated id. Auto PK is turned off so
     * the id taken from genLongId is the one stored, and the batch rows reference that same id.
     */
    private Long buildTask(FahExtDataImportMServiceParam param) {
        long taskId = DB.genLongId("t_fah_request_task");
        FahRequestTaskDTOs taskDTOs = new FahRequestTaskDTOs();
        taskDTOs.setAutoPKFunction(false);
        taskDTOs.moveToNextParamRow();
        taskDTOs.setid(taskId);
        // Only operType "I" makes a post-sync task. Any other value, null included, makes a
        // reverse-post-sync task, which later routes the bills to deleteEventInfo.
        taskDTOs.setTaskType("I".equals(param.getOperType()) ? FahEventGenOprEnum.GL_POST_SYNC_EVENT.getCode() : FahEventGenOprEnum.GL_REVERSE_POST_SYNC_EVENT.getCode());
        taskDTOs.setSrcOpr(param.getSrcSysType());
        taskDTOs.setSrcReOpr(param.getOperType());
        taskDTOs.setRequestBillCnt(param.getSrcDataIds().size());
        // The code rule needs an entity instance to work from, so an empty fah_request_task object
        // is created only to produce the task number.
        DynamicObject dummy_request_task_object = BusinessDataServiceHelper.newDynamicObject("fah_request_task");
        taskDTOs.setTaskNo(CodeRuleServiceHelper.getNumber(CodeRuleServiceHelper.getCodeRule("fah_request_task", dummy_request_task_object, null),
            dummy_request_task_object));
        taskDTOs.setCreatorid(UserServiceHelper.getCurrentUserId());
        taskDTOs.setCreateTime(new Date());
        // Status "0" is the value getAndLockedEvtRequestTask searches for, so new tasks become
        // eligible for pickup.
        taskDTOs.setStatus("0");
        FahBaseDaoImpl.doInsertEx(taskDTOs);
        return taskId;
    }

    /**
     * 领取任务
     */
    public List<Long> getAndLockedEvtRequestTask(int maxFetchBatchCnt) {
        FahExtDataRequestTaskDaoImpl dao = FahExtDataRequestTaskDaoImpl.getInstance();
        List<String> statusList = new ArrayList<>();
        statusList.add("0");
        return dao.getAndLockedEvtRequestTask(maxFetchBatchCnt, statusList);
    }

    /**
     * 根据任务id  构建任务批次信息
     *
     */
    public List<ImportTaskDataDTO> buildBatchInfo(List<Long> taskIdList) {
        FahExtDataRequestTaskDaoImpl dao = FahExtDataRequestTaskDaoImpl.getInstance();
        List<TaskBillDataDTO> taskBillDataDTOS = dao.queryBillInfoByTaskId(taskIdList);
        Map<Long, Long> srcBillIdToEntryIdMap = new HashMap<>(taskBillDataDTOS.size());
        for (TaskBillDataDTO taskBillDataDTO : taskBillDataDTOS) {
            String taskType = taskBillDataDTO.getTaskType();
            // Only post-sync rows supply entry ids, because only the post path builds headers
            // keyed by those ids. Reverse rows find their headers by source bill id instead.
            if (FahEventGenOprEnum.GL_POST_SYNC_EVENT.getCode().equals(taskType)) {
                srcBillIdToEntryIdMap.put(taskBillDataDTO.getSrcBillId(), taskBillDataDTO.getEntryId());
            }
        }
        setSrcBillIdToEntryIdMap(srcBillIdToEntryIdMap);
        Map<String, Long> accountPurposeMap = getAccountPurposeCache();
        setAccountPurposeIdMap(accountPurposeMap);
        Map<String, Long> evtTypeMap = getEvtTypeCache();
        setEvtTypeIdMap(evtTypeMap);
        return reorganizeMemoryEfficient(taskBillDataDTOS);
    }

    /**
     * Reads every biz type and keeps only the numbers that start with "YZ_GL_". The six-character
     * prefix is removed, so "YZ_GL_ABC" is stored under "ABC".
     */
    private Map<String, Long> getEvtTypeCache() {
        String querySql = "select fnumber,fid from t_fah_biz_type";
        Map<String, Long> evtTypeMap = new HashMap<>(16);
        try (DataSet dataSet = FahDB.queryDataSet("FahExtGLImportServiceImpl|getEvtTypeCache", FAHCommonConstant.FAH, querySql)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                String number = row.getString("fnumber");
                if (number.startsWith("YZ_GL_")) {
                    String key = number.substring(6);
                    evtTypeMap.put(key, row.getLong("fid"));
                }
            }
        }
        return evtTypeMap;
    }

    /**
     * The key joins book id and org id with an underscore, for example book 11 and org 22 give
     * "11_22". This must match the key format setAeHeadersDTOs builds. On a duplicate key, the
     * last purpose returned wins.
     */
    private Map<String, Long> getAccountPurposeCache() {
        AccountPurposeDao accountPurposeDao = AccountPurposeDao.getInstance();
        List<AcctPurposeDTO> accountPurpose = accountPurposeDao.getAccountPurpose();
        Map<String, Long> accountPurposeMap = new HashMap<>(accountPurpose.size());
        for (AcctPurposeDTO acctPurposeDTO : accountPurpose) {
            String key = acctPurposeDTO.getAccountBookId() + "_" + acctPurposeDTO.getAccountOrgId();
            accountPurposeMap.put(key, acctPurposeDTO.getId());
        }
        return accountPurposeMap;
    }


    /**
     * Post tasks run first. Reverse tasks run only if every post task succeeded, so a single
     * failed post leaves the locked reverse tasks unprocessed in this call.
     */
    public boolean syncExtDataInfo(List<Long> taskIdList) {
        List<ImportTaskDataDTO> taskInfo = buildBatchInfo(taskIdList);
        List<ImportTaskDataDTO> postTaskList = taskInfo.stream().filter(task -> FahEventGenOprEnum.GL_POST_SYNC_EVENT.getCode().equals(task.getTaskType())).collect(Collectors.toList());
        List<ImportTaskDataDTO> reversePostTaskList = taskInfo.stream().filter(task -> FahEventGenOprEnum.GL_REVERSE_POST_SYNC_EVENT.getCode().equals(task.getTaskType())).collect(Collectors.toList());
        boolean syncSuccess = executeProcess(postTaskList);
        if (syncSuccess) {
            syncSuccess = executeProcess(reversePostTaskList);
        }
        return syncSuccess;
    }

    /**
     * Returns false if any task failed, but keeps processing the remaining tasks in the list. An
     * empty list counts as success.
     */
    private boolean executeProcess(List<ImportTaskDataDTO> taskList) {
        if (taskList.isEmpty()) {
            return true;
        }
        Exception exceptionBuf = null;
        boolean allSuccess = true;
        for (ImportTaskDataDTO taskData : taskList) {
            exceptionBuf = null;
            // Status "4" is written when every batch completes; the catch block changes it to "8"
            // when any batch fails.
            String status = "4";
            Long taskId = taskData.getId();
            // Publishes the current task id to the shared field before building DTOs, because the
            // header builders and deleteEventInfo read it from there.
            setTaskId(taskId);
            taskExecuteStartTime.put(taskId, new Date());
            Map<Long, List<Long>> batchInfo = taskData.getBatchInfo();
            int totalBillCnt = 0;
            int totalFailedBillCnt = 0;
            // Each task gets its own required transaction, so a failure rolls back every batch of
            // that task but none of the tasks already finished.
            try (TXHandle txHandle = TX.required()) {
                // This update runs inside the transaction, so a rollback discards it as well.
                BuildEvtDataUtil.updateFahRequestTaskStatusToBizDataEnd(taskId);
                Long batchId0 = 0L;
                try {
                    for (Map.Entry<Long, List<Long>> entry : batchInfo.entrySet()) {
                        Long batchId = entry.getKey();
                        batchId0 = batchId;
                        List<Long> billIds = entry.getValue();
                        // Holds only the size of the batch that was running when the loop stopped,
                        // while totalBillCnt accumulates the sizes of all batches reached.
                        totalFailedBillCnt = billIds.size();
                        totalBillCnt += billIds.size();
                        batchExecuteStartTime.put(batchId, new Date());
                        if (FahEventGenOprEnum.GL_POST_SYNC_EVENT.getCode().equals(taskData.getTaskType())) {
                            saveEventInfo(billIds);
                        } else {
                            // 逆操作
                            deleteEventInfo(billIds);
                        }
                    }
                } catch (Exception ex) {
                    // The failure status is written here inside the rolled-back transaction. The
                    // updateTaskStatus call in the finally block then writes the task status again
                    // in a new transaction, so that write survives the rollback.
                    txHandle.markRollback();
                    exceptionBuf = ex;
                    status = "8";
                    allSuccess = false;
                    FahRequestTaskDaoImpl.updateFahRequestFinal(taskId, status, totalBillCnt, totalFailedBillCnt, 0, 0);
                    log.error("syncExtDataInfo 导入数据异常,batchId:{},ex:{}", batchId0, ex);
                } finally {
                    // Runs on success and on failure alike. If it throws, the exception escapes
                    // the loop and the remaining tasks are not processed.
                    updateTaskStatus(Collections.singletonList(taskId), status, exceptionBuf);
                }
            }
        }
        return allSuccess;
    }

    /**
     * 逆操作，删除数据，更新主表状态，设置为作废
     */
    private void deleteEventInfo(List<Long> billIds) {
        if (billIds.isEmpty()) {
            return;
        }
        List<Long> pkIdList = new ArrayList<>(billIds.size());
        DTOQueryFilterBuilder dtoFilterBuilder = DTOQueryFilterBuilder.create_selectDtoSQL(new FahAeHeadersDTOs());
        dtoFilterBuilder.where(FahAeHeadersEnum.Src_BillId, "in", billIds);
        FahAeHeadersDTOs aeHeadersDTOs = (FahAeHeadersDTOs) FahBaseDaoImpl.loadDTODataByDtoFilter(dtoFilterBuilder);
        FahAeHeadersDTOs viewDTO = aeHeadersDTOs.createViewDTO();
        // Copies the loaded header ids into a list. If none match, the updates below run with an
        // empty id array.
        while (viewDTO.moveToNextParamRow() >= 0) {
            pkIdList.add(viewDTO.getId());
        }
        FahBaseDaoImpl.updateTableFieldValues(pkIdList.toArray(), "t_fah_event_header", new String[]{FahEventHeaderEnum.Status.getDBFieldNumber()},
            new Object[]{"9"});
        FahBaseDaoImpl.updateTableFieldValues(pkIdList.toArray(), "t_fah_ae_headers", new String[]{FahAeHeadersEnum.Status.getDBFieldNumber()},
            new Object[]{"9"});
        FahBaseDaoImpl.updateTableFieldValues(pkIdList.toArray(), "t_fah_evt_tracker", new String[]{"fstatus"},new Object[]{"9"});
        FahAiTrackerDao.deleteByAeHeaderIdList(pkIdList);
        FahDeleteVoucherDao.createCDC_ChangeEvt(taskId, pkIdList);
    }

    /**
     * 删除业务泳道已经存在的数据，如果已经存在
     */
    private void deleteOldHeaderInfo(List<Long> billIds) {
        if (billIds.isEmpty()) {
            return;
        }
        // 删除数据
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("delete from t_fah_event_header where", new Object[0]);
        sqlBuilder.appendIn("fsrc_billid", billIds.toArray());
        FahDB.execute(FAHCommonConstant.FAH, sqlBuilder);

        sqlBuilder = new SqlBuilder();
        sqlBuilder.append("delete from t_fah_ae_headers where", new Object[0]);
        sqlBuilder.appendIn("fsrc_billid", billIds.toArray());
        FahDB.execute(FAHCommonConstant.FAH, sqlBuilder);

        sqlBuilder = new SqlBuilder();
        sqlBuilder.append("delete from t_fah_evt_tracker where", new Object[0]);
        sqlBuilder.appendIn("fsrc_billid", billIds.toArray());
        FahDB.execute(FAHCommonConstant.FAH, sqlBuilder);
    }

    /**
     * 删除业务泳道已经存在的数据，如果已经存在
     */
    private void deleteOldEntryInfo(Set<Long> billEntryIds) {
        if (billEntryIds.isEmpty()) {
            return;
        }
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("delete from t_fah_event_line where", new Object[0]);
        sqlBuilder.appendIn("fsrcbillentryid", billEntryIds.toArray());
        FahDB.execute(FAHCommonConstant.FAH, sqlBuilder);

        sqlBuilder = new SqlBuilder();
        sqlBuilder.append("delete from t_fah_ae_lines where", new Object[0]);
        sqlBuilder.appendIn("fsrc_billentryid", billEntryIds.toArray());
        FahDB.execute(FAHCommonConstant.FAH, sqlBuilder);

        sqlBuilder = new SqlBuilder();
        sqlBuilder.append("delete from t_fah_evt_tracker_en where", new Object[0]);
        sqlBuilder.appendIn("fgl_line_id", billEntryIds.toArray());
        FahDB.execute(FAHCommonConstant.FAH, sqlBuilder);
    }

    /**
     * 保存业务数据
     */
    private void saveEventInfo(List<Long> billIds) {
        GlVoucherSyncDTOs glVouchers = FahBaseDaoImpl.loadDTODataByPKs(GlVoucherSyncDTOs.class, billIds);
        genEventNo(billIds);
        FahEventHeaderDTOs eventHeaderDTOs = buildEventHeaderDTOs(glVouchers);
        PairTuple<FahAeHeadersDTOs, List<Long>> aeHeaderPairTuple = buildAeHeaderDTOs(glVouchers);
        deleteOldHeaderInfo(billIds);
        saveHeaderInfo(eventHeaderDTOs, aeHeaderPairTuple.getKey(), aeHeaderPairTuple.getValue());
        DTOQueryFilterBuilder dtoFilterBuilder = DTOQueryFilterBuilder.create_selectDtoSQL(new GlVoucherEntrySyncDTOs());
        // Loads the entries of the listed vouchers, filtered on the id field against the voucher
        // ids.
        dtoFilterBuilder.where(FahCleanTaskRegEnum.Id, "in", billIds);
        GlVoucherEntrySyncDTOs glVoucherEntries = (GlVoucherEntrySyncDTOs) FahBaseDaoImpl.loadDTODataByDtoFilter(dtoFilterBuilder);
        PairTuple<FahEventLineDTOs, Map<Long, Long>> eventLinePairTuple = buildEventEntryDTOs(glVoucherEntries);
        PairTuple<FahAeLinesDTOs, List<Long>> aeLinesPairTuple = buildAeEntryDTOs(glVoucherEntries, eventLinePairTuple.getValue());
        Map<Long, Long> billEntryIdMap = eventLinePairTuple.getValue();
        // The keys of this map are the GL entry ids of the lines just loaded, so only lines for
        // these vouchers are cleared.
        deleteOldEntryInfo(billEntryIdMap.keySet());
        saveEntryInfo(eventLinePairTuple.getKey(), aeLinesPairTuple.getKey(), aeLinesPairTuple.getValue());
    }


    /**
     * Runs in requiresNew, so the final status and times are committed even when the caller's
     * transaction is marked for rollback. A failure here rolls back only this write and is
     * rethrown.
     */
    public void updateTaskStatus(List<Long> taskId, String status, Exception exceptionBuf) {
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                FahRequestTaskDTOs taskDTOs = FahBaseDaoImpl.loadDTODataByPKs(FahRequestTaskDTOs.class, taskId);
                taskDTOs = taskDTOs.createViewDTO();
                while (taskDTOs.moveToNextParamRow() >= 0) {
                    taskDTOs.setStatus(status);
                    taskDTOs.setInstanceId("");
                    taskDTOs.setExcuteStartTime(taskExecuteStartTime.get(taskDTOs.getid()));
                    taskDTOs.setExcuteEndTime(new Date());
                    // Stores at most the first 255 characters of a non-empty exception message in
                    // both message fields. A 300-character message, for example, is cut to
                    // characters 0 through 254.
                    if (exceptionBuf != null && StringUtils.isNotEmpty(exceptionBuf.getMessage())) {
                        String message = exceptionBuf.getMessage().substring(0, Math.min(exceptionBuf.getMessage().length(), 255));
                        taskDTOs.setMsg_Tag(message);
                        taskDTOs.setMsg(message);
                    }
                }
                FahBaseDaoImpl.doUpdateByPkEx(taskDTOs);
                DTOQueryFilterBuilder dtoFilterBuilder = DTOQueryFilterBuilder.create_selectDtoSQL(new FahTaskBatchDTOs());
                // Batches are matched by their request id, so every batch of the task receives the
                // same final status.
                dtoFilterBuilder.where(FahTaskBatchEnum.RequestId, "=", taskId);
                FahTaskBatchDTOs taskBatchDTOs = (FahTaskBatchDTOs) FahBaseDaoImpl.loadDTODataByDtoFilter(dtoFilterBuilder);
                taskBatchDTOs = taskBatchDTOs.createViewDTO();
                while (taskBatchDTOs.moveToNextParamRow() >= 0) {
                    taskBatchDTOs.setStatus(status);
                    // Looks up start times by batch id. Batches that executeProcess never reached
                    // get a null start time.
                    taskBatchDTOs.setExcuteStartTime(batchExecuteStartTime.get(taskBatchDTOs.getid()));
                    taskBatchDTOs.setExcuteEndTime(new Date());
                }
                FahBaseDaoImpl.doUpdateByPkEx(taskBatchDTOs);
            } catch (Exception ex) {
                txHandle.markRollback();
                throw ex;
            }
        }
    }


    /**
     * Groups the flat rows into one DTO per task, each holding a map of batch id to bill ids.
     * LinkedHashMap keeps tasks and batches in the order the rows arrive. Within a batch,
     * duplicate bill ids are dropped and the rest sorted, so [5,3,5] becomes [3,5]. Each task's
     * type comes from its first row.
     */
    private List<ImportTaskDataDTO> reorganizeMemoryEfficient(List<TaskBillDataDTO> details) {
        if (details.isEmpty()) {
            return Collections.emptyList();
        }
        Map<Long, Map<Long, List<Long>>> taskBatchMap = new LinkedHashMap<>();
        Map<Long, String> taskOperTypeMap = new HashMap<>();
        for (TaskBillDataDTO detail : details) {
            Long taskId = detail.getTaskId();
            Long batchId = detail.getTaskBatchId();
            Long srcBillId = detail.getSrcBillId();
            taskOperTypeMap.putIfAbsent(taskId, detail.getTaskType());
            Map<Long, List<Long>> batchMap = taskBatchMap.computeIfAbsent(taskId, k -> new LinkedHashMap<>());
            List<Long> srcBillIds = batchMap.computeIfAbsent(batchId, k -> new ArrayList<>());
            srcBillIds.add(srcBillId);
        }

        List<ImportTaskDataDTO> result = new ArrayList<>(16);
        for (Map.Entry<Long, Map<Long, List<Long>>> taskEntry : taskBatchMap.entrySet()) {
            Long taskId = taskEntry.getKey();
            Map<Long, List<Long>> batchMap = taskEntry.getValue();

            ImportTaskDataDTO taskInfo = new ImportTaskDataDTO();
            taskInfo.setId(taskId);
            taskInfo.setTaskType(taskOperTypeMap.get(taskId));
            Map<Long, List<Long>> sortedBatchMap = new LinkedHashMap<>(16);

            for (Map.Entry<Long, List<Long>> batchEntry : batchMap.entrySet()) {
                List<Long> sortedList = batchEntry.getValue().stream().distinct().sorted().collect(Collectors.toList());
                sortedBatchMap.put(batchEntry.getKey(), sortedList);
            }
            taskInfo.setBatchInfo(sortedBatchMap);
            result.add(taskInfo);
        }

        return result;
    }

    /**
     * Inserts the event headers, then the accounting headers, then one tracker row for each
     * accounting-header id. The trackers are added last, so the headers they reference have
     * already been inserted in the same transaction.
     */
    private void saveHeaderInfo(FahEventHeaderDTOs eventHeaderDTOs, FahAeHeadersDTOs aeHeadersDTOs, List<Long> aeHeaderEntryIdList) {
        FahBaseDaoImpl.doInsertEx(eventHeaderDTOs);
        FahBaseDaoImpl.doInsertEx(aeHeadersDTOs);
        FahAiTrackerDao.insertTrackerHeaderByAeHeaderIdList(aeHeaderEntryIdList);
    }

    private void saveEntryInfo(FahEventLineDTOs eventEntryDTOs, FahAeLinesDTOs aeEntryDTOs, List<Long> aeEntryIdList) {
        FahBaseDaoImpl.doInsertEx(eventEntryDTOs);
        FahBaseDaoImpl.doInsertEx(aeEntryDTOs);
        FahAiTrackerDao.insertTrackerLineByAeLineIdList(aeEntryIdList);
    }

    /**
     * One event header per voucher, with its id taken from the batch entry id recorded for that
     * voucher. A voucher with no entry in srcBillIdToEntryIdMap gets a null id.
     */
    private FahEventHeaderDTOs buildEventHeaderDTOs(GlVoucherSyncDTOs glVouchers) {
        GlVoucherSyncDTOs viewVchDTO = glVouchers.createViewDTO();
        int rowVchCnt = viewVchDTO.getTotalRowCnt();
        FahEventHeaderDTOs eventHeaderDTOs = new FahEventHeaderDTOs(rowVchCnt);
        eventHeaderDTOs.setAutoPKFunction(false);
        while (viewVchDTO.moveToNextParamRow() >= 0) {
            eventHeaderDTOs.moveToNextParamRow();
            eventHeaderDTOs.setId(srcBillIdToEntryIdMap.get(viewVchDTO.getId()));
            eventHeaderDTOs.setRequestId(taskId);
            setEventHeaderDTOs(eventHeaderDTOs, viewVchDTO);
        }
        return eventHeaderDTOs;
    }

    /**
     * Builds accounting headers with the same entry id as the event header, which also serves as
     * the source event id. It returns that id list so trackers can be created for the headers.
     */
    private PairTuple<FahAeHeadersDTOs, List<Long>> buildAeHeaderDTOs(GlVoucherSyncDTOs glVouchers) {
        GlVoucherSyncDTOs viewVchDTO = glVouchers.createViewDTO();
        int rowVchCnt = viewVchDTO.getTotalRowCnt();
        FahAeHeadersDTOs aeHeadersDTOs = new FahAeHeadersDTOs(rowVchCnt);
        aeHeadersDTOs.setAutoPKFunction(false);
        List<Long> aeEntryIdList = new ArrayList<>(16);
        while (viewVchDTO.moveToNextParamRow() >= 0) {
            aeHeadersDTOs.moveToNextParamRow();
            // 设置分录编号，后续使用
            Long entryId = srcBillIdToEntryIdMap.get(viewVchDTO.getId());
            aeHeadersDTOs.setId(entryId);
            aeEntryIdList.add(entryId);
            aeHeadersDTOs.setRequestId(taskId);
            aeHeadersDTOs.setSrcEventId(srcBillIdToEntryIdMap.get(viewVchDTO.getId()));
            setAeHeadersDTOs(aeHeadersDTOs, viewVchDTO);
        }
        return new PairTuple<>(aeHeadersDTOs, aeEntryIdList);
    }

    /**
     * 构建事件分录Line，DTO
     */
    private PairTuple<FahEventLineDTOs, Map<Long, Long>> buildEventEntryDTOs(GlVoucherEntrySyncDTOs glVouchersEntry) {
        GlVoucherEntrySyncDTOs viewEntryDTO = glVouchersEntry.createViewDTO();
        int rowEntryCnt = viewEntryDTO.getTotalRowCnt();
        FahEventLineDTOs eventLineDTOs = new FahEventLineDTOs(rowEntryCnt);
        eventLineDTOs.setAutoPKFunction(false);
        // One id is generated for each entry row. The counter i walks the array in the same row
        // order as the view, so row n gets id n.
        long[] eventLinePkArray = FahDB.genLongIds("t_fah_event_line", rowEntryCnt);
        int i = 0;
        // 用于保存，核算事件分录行与事件行的对应关系，在保存An分录行时，这个内容要用到
        Map<Long, Long> entryIdToEventLineIdMap = new HashMap<>(16);
        while (viewEntryDTO.moveToNextParamRow() >= 0) {
            eventLineDTOs.moveToNextParamRow();
            // The line's parent id is the entry id of its voucher's header, which ties each line
            // to the header built for the same voucher.
            eventLineDTOs.setId(srcBillIdToEntryIdMap.get(viewEntryDTO.getId()));
            eventLineDTOs.setEntryId(eventLinePkArray[i]);
            setEventLineDTOs(eventLineDTOs, viewEntryDTO);
            entryIdToEventLineIdMap.put(viewEntryDTO.getEntryId(), eventLinePkArray[i]);
            i++;
        }
        return new PairTuple<>(eventLineDTOs, entryIdToEventLineIdMap);
    }

    private void setEventLineDTOs(FahEventLineDTOs eventLineDTOs, GlVoucherEntrySyncDTOs viewEntryDTO) {
        eventLineDTOs.setSourceEntry("gl_voucherentry");
        eventLineDTOs.setSrcBillEntryId(viewEntryDTO.getEntryId());
        eventLineDTOs.setSrcLineRuleId(9999L);
        // The amount comes from one side only: entry direction "1" takes the original debit, and
        // any other value takes the original credit.
        eventLineDTOs.setAmount("1".equals(viewEntryDTO.getEntryDC()) ? viewEntryDTO.getOriginalDebit() : viewEntryDTO.getOriginalCredit());
        eventLineDTOs.setCurrencyId(viewEntryDTO.getCurrencyId());
        eventLineDTOs.setAmount1(BigDecimal.ZERO);
        eventLineDTOs.setAmount2(BigDecimal.ZERO);
        eventLineDTOs.setAmount3(BigDecimal.ZERO);
        eventLineDTOs.setAmount4(BigDecimal.ZERO);
        eventLineDTOs.setCurrencyId1(0L);
        eventLineDTOs.setCurrencyId2(0L);
        eventLineDTOs.setCurrencyId3(0L);
        eventLineDTOs.setCurrencyId4(0L);
        eventLineDTOs.setBizLineStatus("0");

        eventLineDTOs.setDimGrpValId(0L);
        eventLineDTOs.setLineTypeId(2367411846270742528L);
    }

    /**
     * Walks a fresh view of the same entry DTO in the same order as buildEventEntryDTOs, so the
     * map lookup by GL entry id finds the matching event line. The returned list holds every
     * generated line id, to create the line trackers.
     */
    private PairTuple<FahAeLinesDTOs, List<Long>> buildAeEntryDTOs(GlVoucherEntrySyncDTOs glVouchersEntry,
                                                                   Map<Long, Long> entryIdToEventLineIdMap) {
        GlVoucherEntrySyncDTOs viewEntryDTO = glVouchersEntry.createViewDTO();
        int rowEntryCnt = viewEntryDTO.getTotalRowCnt();
        FahAeLinesDTOs aeLinesDTOs = new FahAeLinesDTOs(rowEntryCnt);
        aeLinesDTOs.setAutoPKFunction(false);
        long[] aeLinePkArray = FahDB.genLongIds("t_fah_ae_lines", rowEntryCnt);
        int i = 0;
        while (viewEntryDTO.moveToNextParamRow() >= 0) {
            aeLinesDTOs.moveToNextParamRow();
            // 设置分录编号
            long entryId = aeLinePkArray[i];
            aeLinesDTOs.setEntryId(entryId);
            aeLinesDTOs.setId(srcBillIdToEntryIdMap.get(viewEntryDTO.getId()));
            aeLinesDTOs.setAccountId(viewEntryDTO.getAccountId());
            aeLinesDTOs.setSeq(viewEntryDTO.getSeq());
            aeLinesDTOs.setSrc_EventLineId(entryIdToEventLineIdMap.get(viewEntryDTO.getEntryId()));
            setAeEntryDTOs(aeLinesDTOs, viewEntryDTO);
            i++;
        }
        // The whole id array is returned, which matches the set of ids assigned because one id is
        // generated for each row visited.
        return new PairTuple<>(aeLinesDTOs, Arrays.asList(ArrayUtils.toObject(aeLinePkArray)));
    }

    /**
     * Copies amounts, rate, quantity and cash-flow fields from the GL entry without changing them.
     * Account id is set here again, with the same value the caller already set.
     */
    private void setAeEntryDTOs(FahAeLinesDTOs aeLinesDTOs, GlVoucherEntrySyncDTOs viewEntryDTO) {
        aeLinesDTOs.setAccountId(viewEntryDTO.getAccountId());
        aeLinesDTOs.setCurrencyId(viewEntryDTO.getCurrencyId());
        aeLinesDTOs.setMeasureUnitId(viewEntryDTO.getMeasureUnitId());
        aeLinesDTOs.setAssGrpId(viewEntryDTO.getAssgrpId());
        aeLinesDTOs.setOri_Debit(viewEntryDTO.getOriginalDebit());
        aeLinesDTOs.setOri_Credit(viewEntryDTO.getOriginalCredit());
        aeLinesDTOs.setLocal_Debit(viewEntryDTO.getLocalDebit());
        aeLinesDTOs.setLocal_Credit(viewEntryDTO.getLocalCredit());
        aeLinesDTOs.setLocal_ExchangeRate(viewEntryDTO.getLocalExchangeRate());
        aeLinesDTOs.setQuantity(viewEntryDTO.getQuantity());
        aeLinesDTOs.setPrice(viewEntryDTO.getPrice());
        aeLinesDTOs.setDescription(viewEntryDTO.getDescription());
        aeLinesDTOs.setMainCF_ItemId(viewEntryDTO.getMainCfItemId());
        aeLinesDTOs.setMainCF_Amount(viewEntryDTO.getMainCfAmount());
        aeLinesDTOs.setSupCF_ItemId(viewEntryDTO.getSuppCfItemId());
        aeLinesDTOs.setSupCF_Amount(viewEntryDTO.getSuppCfAmount());
        aeLinesDTOs.setExpire_Date(viewEntryDTO.getExpireDate());
        aeLinesDTOs.setBusinessNum(viewEntryDTO.getBusinessNum());
        aeLinesDTOs.setSourceEntry("gl_voucherentry");
        aeLinesDTOs.setSrc_BillentryId(viewEntryDTO.getEntryId());
        aeLinesDTOs.setMainCF_AssGrpId(viewEntryDTO.getMainCfAssGrpId());
        aeLinesDTOs.setLineTypeId(2367411846270742528L);
        aeLinesDTOs.setEntrydc(viewEntryDTO.getEntryDC());
        // 默认值0，不需要合并
        aeLinesDTOs.setNeedMerge("0");
        aeLinesDTOs.setDimGrpValId(0L);
    }

    /**
     * setMustBuildFields runs first, so the class id, type id, create stage and create status set
     * below overwrite its values. Only its remaining fields keep what it set.
     */
    private void setEventHeaderDTOs(FahEventHeaderDTOs eventHeaderDTOs, GlVoucherSyncDTOs viewVchDTO) {
        setMustBuildFields(eventHeaderDTOs, viewVchDTO);
        setEvtHeadFixedFields(eventHeaderDTOs, viewVchDTO);
        eventHeaderDTOs.setEvtClassId(2372653922826322944L);
        // Looked up by the voucher's source type in the map with the prefix removed. A source type
        // with no matching biz type leaves the type id null.
        eventHeaderDTOs.setEvtTypeId(evtTypeIdMap.get(viewVchDTO.getSourceType()));
        eventHeaderDTOs.setSrc_BillNo(viewVchDTO.getNumber());
        eventHeaderDTOs.setSrc_BillId(viewVchDTO.getId());
        eventHeaderDTOs.setSourceEntryId(viewVchDTO.getId());
        eventHeaderDTOs.setOrgId(viewVchDTO.getOrgId());
        eventHeaderDTOs.setBizDate(viewVchDTO.getBizDate());
        eventHeaderDTOs.setBookedDate(viewVchDTO.getBookedDate());
        eventHeaderDTOs.setCreateTime(new Date());
        eventHeaderDTOs.setModifyTime(viewVchDTO.getModifytime());
        eventHeaderDTOs.setCreatorId(viewVchDTO.getCreatorId());
        eventHeaderDTOs.setModifierId(viewVchDTO.getModifierId());
        eventHeaderDTOs.setCreateStage(FahEventStageEnum.CREATING_GL.getStage());
        eventHeaderDTOs.setCreateStatus(FahEventHeadStatusEnum.SUCCESS.getStatus());
    }

    private void setMustBuildFields(FahEventHeaderDTOs eventHeaderDTOs, GlVoucherSyncDTOs viewVchDTO) {
        // Reads the number genEventNo generated for this voucher, so genEventNo must run for the
        // same bills before the headers are built.
        eventHeaderDTOs.setNumber(billIdToEventNoMap.get(viewVchDTO.getId()));
        eventHeaderDTOs.setEvtClassId(529690000191515904L);
        eventHeaderDTOs.setEvtTypeId(529690001091515904L);
        eventHeaderDTOs.setRuleId(9999L);
        eventHeaderDTOs.setRuleVersion(1);
        eventHeaderDTOs.setDispatchId(9999L);
        eventHeaderDTOs.setDispatchVersion(1);
        eventHeaderDTOs.setEvtLineCnt(1);
        eventHeaderDTOs.setCreateStage("3");
        eventHeaderDTOs.setCreateStatus("2");
        eventHeaderDTOs.setNeedAcct("1");
        eventHeaderDTOs.setBizDataStatus("6");
        eventHeaderDTOs.setIsPreview("0");
        eventHeaderDTOs.setRelateId(0L);
        eventHeaderDTOs.setReverseStatus("0");
    }

    private void setEvtHeadFixedFields(FahEventHeaderDTOs eventHeaderDTOs, GlVoucherSyncDTOs viewVchDTO) {
        eventHeaderDTOs.setSrc_SysType(0L);
        eventHeaderDTOs.setSrc_SysId(0L);
        eventHeaderDTOs.setSrc_BillType("gl_voucher");
        eventHeaderDTOs.setSourceEntry("gl_voucher");
        eventHeaderDTOs.setPartitionGrpCode(1);
        eventHeaderDTOs.setStatus("4");
        eventHeaderDTOs.setCDCStatus("0");
    }

    /**
     * Copies voucher header data into the accounting header. If no accounting purpose exists for
     * the voucher's book and org, it throws, which aborts the whole task in executeProcess.
     */
    private void setAeHeadersDTOs(FahAeHeadersDTOs aeHeadersDTOs, GlVoucherSyncDTOs viewVchDTO) {
        aeHeadersDTOs.setNumber(viewVchDTO.getNumber());
        aeHeadersDTOs.setSrc_BillNo(viewVchDTO.getNumber());
        aeHeadersDTOs.setSrc_BillId(viewVchDTO.getId());
        aeHeadersDTOs.setSrc_BillType("gl_voucher");
        Long orgId = viewVchDTO.getOrgId();
        aeHeadersDTOs.setOrgId(orgId);
        Long bookId = viewVchDTO.getBookId();
        aeHeadersDTOs.setBookId(bookId);
        aeHeadersDTOs.setBookTypeId(viewVchDTO.getBookTypeId());
        aeHeadersDTOs.setPeriodId(viewVchDTO.getPeriodId());
        aeHeadersDTOs.setTypeId(viewVchDTO.getTypeId());
        aeHeadersDTOs.setDescription(viewVchDTO.getDescription());
        aeHeadersDTOs.setBizDate(viewVchDTO.getBizDate());
        aeHeadersDTOs.setBookedDate(viewVchDTO.getBookedDate());
        aeHeadersDTOs.setSrc_SysType(0L);
        aeHeadersDTOs.setSrc_SysId(0L);
        aeHeadersDTOs.setSrc_BillType("gl_voucher");
        aeHeadersDTOs.setSrc_BillId(viewVchDTO.getId());
        aeHeadersDTOs.setSrc_BillNo(viewVchDTO.getNumber());
        aeHeadersDTOs.setAttachments(viewVchDTO.getAttachments());
        aeHeadersDTOs.setLoc_DebitAmt(viewVchDTO.getDebitLocAmount());
        aeHeadersDTOs.setLoc_CreditAmt(viewVchDTO.getCreditLocAmount());
        aeHeadersDTOs.setLoc_CurrencyId(viewVchDTO.getLocCurrency());
        aeHeadersDTOs.setAcctRuleId(9999L);
        aeHeadersDTOs.setAcctRuleVersion(1);

        // Built the same way as the key in getAccountPurposeCache. Book 11 with org 22 looks up
        // "11_22", and a null book or org id would fail here.
        String acctPurposeKey = bookId.toString() + "_" + orgId.toString();
        Long acctPurposeId = accountPurposeIdMap.get(acctPurposeKey);
        // Only when a purpose is found are the remaining fields set, including status "4" and
        // voucher status "1".
        if (acctPurposeId != null) {
            aeHeadersDTOs.setAcctPurposeId(acctPurposeId);
            aeHeadersDTOs.setAcctPurposeVersion(1);
            aeHeadersDTOs.setCreatorId(viewVchDTO.getCreatorId());
            aeHeadersDTOs.setCreateTime(viewVchDTO.getCreateTime());
            aeHeadersDTOs.setReverseStatus("0");
            aeHeadersDTOs.setMergeRuleId(0L);
            aeHeadersDTOs.setNumber(viewVchDTO.getNumber());
            aeHeadersDTOs.setStatus("4");
            aeHeadersDTOs.setVoucherStatus("1");
            return;
        }
        // 未获取到核算目的，给出提示信息
        String bookMsg = viewVchDTO.getBookId() + "";
        String orgMsg = orgId + "";
        try {
            DynamicObject bookDynObj = BusinessDataServiceHelper.loadSingle(viewVchDTO.getBookId(), "bd_accountbookstype", "id,number");
            DynamicObject orgDynObj = BusinessDataServiceHelper.loadSingle(orgId, "bos_org", "id,number");
            if (bookDynObj != null) {
                bookMsg = bookDynObj.getString("number");
            }
            if (orgDynObj != null) {
                orgMsg = orgDynObj.getString("number");
            }

        } catch (Exception e) {
            log.error("查询组织或账簿类型用于错误信息提示时出错。bookMsg：" + bookMsg + ",orgMsg:" + orgMsg + ",", e);
        }

        throw new RuntimeException(ResManager.loadKDString("根据组织“%1$s”和账簿类型“%2$s”未找到匹配的核算目的", "FahExtGLImportServiceImpl_1", "fi-ai-business",
                        new Object[]{orgMsg, bookMsg}));
    }

    /**
     * Requests one event number per bill from EventDataUtil and pairs them by position: bill i
     * gets number i. For bills [7,8] and numbers [E1,E2], the map becomes {7:E1, 8:E2}. The map
     * replaces the shared billIdToEventNoMap.
     */
    private void genEventNo(List<Long> billList) {
        Map<Long, String> billIdToEventNoMap = new HashMap<>(16);
        if (billList.isEmpty()) {
            setBillIdToEventNoMap(billIdToEventNoMap);
        }
        List<String> EventNoList = EventDataUtil.genEventNoString(new Date(), billList.size());
        if (EventNoList.isEmpty() || EventNoList.size() != billList.size()) {
            setBillIdToEventNoMap(billIdToEventNoMap);
        }
        for (int i = 0; i < billList.size(); i++) {
            billIdToEventNoMap.put(billList.get(i), EventNoList.get(i));
        }
        setBillIdToEventNoMap(billIdToEventNoMap);
    }
}
