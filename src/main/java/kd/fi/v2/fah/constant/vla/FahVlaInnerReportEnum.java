/*
 * Internal report types of the VLA: the T-shaped report and the detail report.
 */
package kd.fi.v2.fah.constant.vla;

/**
 * vla内部报表类型: T形报表、明细报表
 */
public enum FahVlaInnerReportEnum {

    VLA_T_REPORT,

    VLA_DETAIL_REPORT,
    ;
}
