/*
 * Input of the task that pushes one batch of vouchers to the general ledger: the batch's vouchers,
 * batch number, voucher entity metadata, push and fetch batch sizes, the bill group when the
 * vouchers come from merging, and the reversal voucher id map.
 */
package kd.fi.v2.fah.task.params.input;

import java.util.Map;

import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.fi.v2.fah.autogen.dtos.voucher.GlVoucherDTOs;
import kd.fi.v2.fah.constant.enums.task.BackgroundTaskTypeEnum;
import kd.fi.v2.fah.models.vchmerge.BillToVchMappingInfo;
import kd.fi.v2.fah.task.enums.FahTaskGrpTypeEnum;
import kd.fi.v2.fah.task.subtask.voucher.PushVoucherSingleBatchTask;

/**
 * 单批次凭证推送任务的输入参数: 本批次的总账凭证、批次号、凭证元数据, 以及推送时的批量大小、
 * 来自合并凭证的单据分组和冲销信息
 */
public class PushVoucherSingleBatchTaskInputParam extends AbstractProcessBillDataTaskInputParam {

    /**
     * Fixed at construction together with the truncate flag and both entity types; only the batch
     * sizes, bill group and reversal map can change afterwards.
     */
    private final GlVoucherDTOs voucherDTOs;

    /**
     * 保存前是否去掉凭证日期中的时间
     */
    private final boolean needTruncateTime;

    private final MainEntityType GL_Voucher_EntityType;

    private final EntityType GL_Entry_EntityType;

    /**
     * Both batch sizes stay 0 until their setters are called.
     */
    private int pushBatchSize;

    private int fetchLineBatchSize;

    /**
     * 来自合并凭证时的单据分组, 一对一凭证为空
     */
    private BillToVchMappingInfo.BillGrp billGrp;

    /**
     * 冲销: 新凭证ID -> 原凭证ID
     */
    private Map<Long, Long> reverVchIdMap;

    public PushVoucherSingleBatchTaskInputParam(IProcessBillDataTaskInputParam parentParam, int batchSeqNo,
                                                GlVoucherDTOs voucherDTOs, boolean needTruncateTime,
                                                MainEntityType glVoucherEntityType, EntityType glEntryEntityType) {
        // Copies request id, source ids, bill type, preview and reversal settings from the parent,
        // then replaces the parent's batch number with this batch's.
        super(parentParam);
        this.batchSeqNo = batchSeqNo;
        this.voucherDTOs = voucherDTOs;
        this.needTruncateTime = needTruncateTime;
        this.GL_Voucher_EntityType = glVoucherEntityType;
        this.GL_Entry_EntityType = glEntryEntityType;
    }

    @Override
    public Class getBindTaskClassType() {
        return PushVoucherSingleBatchTask.class;
    }

    @Override
    public FahTaskGrpTypeEnum getTaskGrpType() {
        // Same task group as PushToGLSubTaskInputParam.
        return FahTaskGrpTypeEnum.InterfaceVoucher_PushTo_GL_TaskGrp;
    }

    @Override
    public BackgroundTaskTypeEnum getOwnerTaskType() {
        // Always the push-to-GL task type whatever reverseStatus holds, replacing the base class
        // choice between reversal and event creation.
        return BackgroundTaskTypeEnum.InterfaceVoucher_PushTo_GL_Task;
    }

    public GlVoucherDTOs getVoucherDTOs() {
        return voucherDTOs;
    }

    public boolean isNeedTruncateTime() {
        return needTruncateTime;
    }

    public MainEntityType getGL_Voucher_EntityType() {
        return GL_Voucher_EntityType;
    }

    public EntityType getGL_Entry_EntityType() {
        return GL_Entry_EntityType;
    }

    public int getPushBatchSize() {
        return pushBatchSize;
    }

    public void setPushBatchSize(int pushBatchSize) {
        this.pushBatchSize = pushBatchSize;
    }

    public int getFetchLineBatchSize() {
        return fetchLineBatchSize;
    }

    public void setFetchLineBatchSize(int fetchLineBatchSize) {
        this.fetchLineBatchSize = fetchLineBatchSize;
    }

    public BillToVchMappingInfo.BillGrp getBillGrp() {
        return billGrp;
    }

    public void setBillGrp(BillToVchMappingInfo.BillGrp billGrp) {
        this.billGrp = billGrp;
    }

    public Map<Long, Long> getReverVchIdMap() {
        return reverVchIdMap;
    }

    public void setReverVchIdMap(Map<Long, Long> reverVchIdMap) {
        // Stored as given, so this input and the caller share one map.
        this.reverVchIdMap = reverVchIdMap;
    }
}
