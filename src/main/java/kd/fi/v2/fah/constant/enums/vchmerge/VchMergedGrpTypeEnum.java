/*
 * Kinds of voucher merge group: voucher header group (1) or voucher line group (2).
 */
package kd.fi.v2.fah.constant.enums.vchmerge;

/**
 * 凭证合并分组类型: 凭证头/凭证分录
 */
public enum VchMergedGrpTypeEnum {
    VCH_Header_Grp(1),
    VCH_Line_Grp(2),
    ;

    final int code;

    VchMergedGrpTypeEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
