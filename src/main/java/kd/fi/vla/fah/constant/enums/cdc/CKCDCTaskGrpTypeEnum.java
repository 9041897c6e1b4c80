/*
 * What a CDC group task record belongs to: the template scheme, or a target database scheme.
 */
package kd.fi.vla.fah.constant.enums.cdc;

/**
 * CDC分组任务记录的归属类型
 */
public enum CKCDCTaskGrpTypeEnum {
    /**
     * 模板方案的分组任务(由事件数据捕获生成)
     */
    Template_Grp("0"),
    /**
     * 目标数据库体系的分组任务(由模板复制或按维度组合生成)
     */
    Scheme_Grp("1"),
    ;

    final String code;

    CKCDCTaskGrpTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
