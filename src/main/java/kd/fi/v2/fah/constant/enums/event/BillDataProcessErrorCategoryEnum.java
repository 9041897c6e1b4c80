/*
 * Reasons a bill was skipped or failed in processing, with the code written to the skip and fail
 * bill tables and a localized description. Skips with code "0" do not count as failures.
 */
package kd.fi.v2.fah.constant.enums.event;

import kd.fi.ai.enums.MultiLangEnumBridge;

/**
 * 单据处理跳过或失败的原因分类; 编码写入 t_fah_task_skip_bills / t_fah_task_fail_bills 的 fmsg_code.
 * 编码 "0" 的跳过记录不计入失败统计.
 */
public enum BillDataProcessErrorCategoryEnum {

    NO_NEED_GEN_EVT("0", new MultiLangEnumBridge("单据无需生成事件。", "BillDataProcessErrorCategoryEnum_0", "fi-ai-common")),

    LOCK_FAILED("1", new MultiLangEnumBridge("单据正在被其他任务处理。", "BillDataProcessErrorCategoryEnum_1", "fi-ai-common")),

    BILL_STATUS_ERROR("2", new MultiLangEnumBridge("单据状态不满足生成条件。", "BillDataProcessErrorCategoryEnum_2", "fi-ai-common")),

    VCH_CREATED("3", new MultiLangEnumBridge("单据已生成凭证。", "BillDataProcessErrorCategoryEnum_3", "fi-ai-common")),

    XLA_CREATED("4", new MultiLangEnumBridge("单据已生成分录。", "BillDataProcessErrorCategoryEnum_4", "fi-ai-common")),

    UNMATCHED_DISPATCH_RULE("5", new MultiLangEnumBridge("未匹配到事件分流规则。", "BillDataProcessErrorCategoryEnum_5", "fi-ai-common")),

    UNMATCHED_GEN_RULE("6", new MultiLangEnumBridge("未匹配到事件生成规则。", "BillDataProcessErrorCategoryEnum_6", "fi-ai-common")),

    UNMATCHED_GEN_RULE2("7", new MultiLangEnumBridge("单据类型没有可用的事件生成规则。", "BillDataProcessErrorCategoryEnum_7", "fi-ai-common")),

    EVT_HEAD_HAS_FAILED("8", new MultiLangEnumBridge("事件头生成失败。", "BillDataProcessErrorCategoryEnum_8", "fi-ai-common")),

    EVT_HAS_FAILED("9", new MultiLangEnumBridge("事件生成失败。", "BillDataProcessErrorCategoryEnum_9", "fi-ai-common")),

    GL_VCH_SUBMIT_FAILED("10", new MultiLangEnumBridge("总账凭证保存或提交失败。", "BillDataProcessErrorCategoryEnum_10", "fi-ai-common")),
    ;

    private final String code;
    private final MultiLangEnumBridge desc;

    BillDataProcessErrorCategoryEnum(String code, MultiLangEnumBridge desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public MultiLangEnumBridge getDesc() {
        return desc;
    }

    /**
     * 按当前语言加载的描述
     */
    public String getCustomDesc() {
        return desc.loadKDString();
    }
}
