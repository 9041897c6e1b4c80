/*
 * Voucher merge stages: first merge, final merge and direct conversion without merging. Codes run
 * from 0 without gaps and also index the batch number sequences.
 */
package kd.fi.v2.fah.constant.enums.vchmerge;

/**
 * 凭证合并阶段; 编码从0连续编号, 同时作为批次号序列的下标
 */
public enum FahVchMergeStageEnum {
    /**
     * 第一次合并(分录按合并规则分组汇总)
     */
    First_Merge(0),
    /**
     * 最终合并(生成凭证)
     */
    Final_Merge(1),
    /**
     * 不合并, 一对一直接转换
     */
    Direct_Convert(2),
    ;

    private final int code;

    FahVchMergeStageEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
