/*
 * Creates the CDC request task of the template scheme for one CDC request and builds its group
 * task records from the event data that still needs syncing. The constructor only checks that the
 * shared pack lists at least one active UJ database. doTaskJob registers the template request
 * task, runs the template build, and closes that task as COMPLETED or FAILURE.
 * CreateUJDataSyncCDCGrpRecordTask copies its Event_Header records from this same template scheme
 * id of the pack.
 */
package kd.fi.vla.fah.tasks;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.v2.fah.exception.FahExceptionHelper;
import kd.fi.v2.fah.optimizor.FahOptimizeControlPanel;
import kd.fi.v2.fah.task.common.AbstractFahBaseDataWorkTask;
import kd.fi.v2.fah.task.common.BaseTaskMetaInfo;
import kd.fi.v2.fah.task.common.FahTaskGroupCondition;
import kd.fi.v2.fah.task.status.TaskStatusEnum;
import kd.fi.vla.fah.cache.FahCDCTaskShareCacheFactory;
import kd.fi.vla.fah.cache.FahCDCTaskShareCacheFactory.FahCDCTaskShareComponentPack;
import kd.fi.vla.fah.constant.enums.cdc.CKCDCTaskGrpTypeEnum;
import kd.fi.vla.fah.constant.enums.request.CDCRequestTaskTypeEnum;
import kd.fi.vla.fah.dao.cdc.BuildEventCDCTemplateContext;
import kd.fi.vla.fah.services.cdc.FahCDCRequestServiceImpl;
import kd.fi.vla.fah.services.common.FahVLAServiceResultImpl;

/**
 * Create Event CDC Detail Unsync Task Record to Template UJ Rec DB
 * 从事件记录中查询未同步的数据, 构造结果记录在目标UJ业务数据中心库中
*/
public class CreateUJSyncTemplateRecordTask extends AbstractFahBaseDataWorkTask<
        CKCDCTaskGrpTypeEnum,
        Long,
        CKCDCTaskGrpTypeEnum,
        FahVLAServiceResultImpl,
        BaseTaskMetaInfo<CKCDCTaskGrpTypeEnum,
                Long,
                CKCDCTaskGrpTypeEnum>> {

    private final static Log logger = LogFactory.getLog(CreateUJSyncTemplateRecordTask.class);

    final FahCDCRequestServiceImpl cdcRequestService = FahCDCRequestServiceImpl.getInstance();
    protected FahCDCTaskShareComponentPack shareComponentPack;


    public CreateUJSyncTemplateRecordTask(FahCDCTaskShareComponentPack shareComponentPack) {

        super(
                new BaseTaskMetaInfo(shareComponentPack.getCdcTaskRequestId(),
                        shareComponentPack.getRequestSourceType()),
                null,
                new FahTaskGroupCondition());

        // The list is only checked here; it is not stored or read again by this class.
        List<Long> activeSchemeIdList = shareComponentPack.getActiveUJDatabaseIdList();

        if (activeSchemeIdList == null || activeSchemeIdList.isEmpty()) {
            throw new UnsupportedOperationException("No active scheme found!");
        }

        this.shareComponentPack = shareComponentPack;
    }


    public CreateUJSyncTemplateRecordTask(long cdcRequestId) {
        // Fetches the shared pack cached for this request id; the other constructor
        // then applies the same active-scheme check.
        this(FahCDCTaskShareCacheFactory.getInstance().getTaskShareComponentPack(cdcRequestId));
    }

    /**
     * doTaskJob:
     * 1、create the CDC request task record of the template scheme;
     * 2、build the CDC group task records of the template scheme and finish the request task
     */
    @Override
    protected FahVLAServiceResultImpl doTaskJob() throws Exception {

        // initial task execute result
        FahVLAServiceResultImpl finalResult = new FahVLAServiceResultImpl(null, 1, 1);

        // One id serves as this task's own request id, its root request id and, after
        // registration, the task meta id.
        long cdcRequestId = this.shareComponentPack.getCdcTaskRequestId();
        Long templateSchemeId = shareComponentPack.getTemplateSchemeId();
        // Checked before anything is written, so a missing template scheme leaves no request task
        // behind.
        if (templateSchemeId == null) {
            throw new UnsupportedOperationException("Template Scheme Id is null!");
        }

        /**
         * first, create a record in CDC Request table for Template Scheme database Id
         */
        cdcRequestService.createCDCRequestTask(
                templateSchemeId,
                cdcRequestId,
                CDCRequestTaskTypeEnum.Capture_Need_Sync_Event_Record_Task,
                shareComponentPack.getRequestSourceType(),
                cdcRequestId,
                shareComponentPack.getEvtRequestId(),
                Boolean.TRUE);
        // Set only after the request record exists, so the task meta carries the same id as that
        // record.
        getTaskMeta().setTaskId(cdcRequestId);

        // If createCDCRequestTask above throws, this try is never entered and no finish status is
        // written for the template task.
        Exception exception = null;
        try {
            /**
             * 从 EVT 事件数据中心同步回来业务数据之后触发 后续的处理
             */
            BuildEventCDCTemplateContext contextResult = cdcRequestService.build_EvtToUJ_CDCGrpTaskRec_Template(cdcRequestId,
                    templateSchemeId,
                    FahOptimizeControlPanel.isUJSyncAfterBizDataCompleted());

            // The build's statistics become the result payload; executionCompleted is reached only
            // when the build returned normally.
            finalResult.setResult(contextResult.getResultStatistics());
            finalResult.executionCompleted();

            return finalResult;
        } catch (Exception ex) {
            exception = ex;
            throw ex;
        } finally {
            // Every path through the try ends here: FAILURE with the dumped stack when the build
            // threw, COMPLETED otherwise. The exception is still rethrown to the caller after
            // being recorded.
            if (exception != null) {
                cdcRequestService.finishCDCRequestTask(templateSchemeId,
                        cdcRequestId,
                        TaskStatusEnum.FAILURE,
                        FahExceptionHelper.dumpExceptionStack(exception),
                        Boolean.TRUE);
            } else {
                cdcRequestService.finishCDCRequestTask(templateSchemeId,
                        cdcRequestId,
                        TaskStatusEnum.COMPLETED,
                        null,
                        Boolean.TRUE);
            }

        }
    }


    public FahCDCRequestServiceImpl getCdcRequestService() {
        return cdcRequestService;
    }

    public FahCDCTaskShareComponentPack getShareComponentPack() {
        return shareComponentPack;
    }

    public void setShareComponentPack(FahCDCTaskShareComponentPack shareComponentPack) {
        this.shareComponentPack = shareComponentPack;
    }
}
