/*
 * The data types of CDC tasks as stored in t_fah_cdc_grptask: common voucher dimension, assist
 * dimension group, event business dimension group, descriptive dimension group, general journal and
 * event header. An unknown code parses to null.
 */
package kd.fi.vla.fah.constant.enums.cdc;

/**
 * CDC任务数据类型(t_fah_cdc_grptask.fcdctype)
 */
public enum CKCDCTaskDataTypeEnum {
    /**
     * 凭证通用核算维度
     */
    Common_Vch_Dim("0"),
    /**
     * 核算维度组合
     */
    AcctAssit_Dim_Grp("1"),
    /**
     * 事件业务维度组合
     */
    EvtBiz_Dim_Grp("2"),
    /**
     * 说明性维度组合
     */
    Vch_Desc_Dim_Grp("3"),
    /**
     * 通用序时账(VLA同步)
     */
    Universal_Journal("8"),
    /**
     * 事件头
     */
    Event_Header("9"),
    ;

    final String code;

    CKCDCTaskDataTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * 未知编码或null返回null
     */
    public static CKCDCTaskDataTypeEnum parseByCode(String code) {
        if (code == null) {
            return null;
        }
        switch (code.trim()) {
            case "0": return Common_Vch_Dim;
            case "1": return AcctAssit_Dim_Grp;
            case "2": return EvtBiz_Dim_Grp;
            case "3": return Vch_Desc_Dim_Grp;
            case "8": return Universal_Journal;
            case "9": return Event_Header;
            default: return null;
        }
    }
}
