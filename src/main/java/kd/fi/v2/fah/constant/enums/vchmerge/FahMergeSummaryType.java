/*
 * Summary stage of an interface voucher line: not merged (one line per subledger line), merged
 * once, or merged a second time.
 */
package kd.fi.v2.fah.constant.enums.vchmerge;

/**
 * 凭证分录的汇总阶段(t_fah_voucher_entry_if.fsummarystage)
 */
public enum FahMergeSummaryType {
    /**
     * 未合并: 分录与子分类账分录一一对应
     */
    Not_Merge_Rec("0"),
    /**
     * 一次合并
     */
    Single_Merge_Rec("1"),
    /**
     * 二次合并
     */
    Second_Merge_Rec("2"),
    ;

    private final String code;

    FahMergeSummaryType(String code) {
        this.code = code;
    }

    public String getCodeStr() {
        return code;
    }
}
