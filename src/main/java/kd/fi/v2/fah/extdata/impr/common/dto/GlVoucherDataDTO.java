/*
 * A general ledger voucher linked to an import task: id, organization, booked date, status and
 * voucher number.
 */
package kd.fi.v2.fah.extdata.impr.common.dto;

import java.util.Date;

/**
 * 导入任务关联的总账凭证信息
 */
public class GlVoucherDataDTO {

    private Long id;// 凭证id

    private Long orgId;// 核算组织

    private Date bookedDate;// 记账日期

    private String billStatus;// 凭证状态

    private String voucherNo;// 凭证号

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Date getBookedDate() {
        return bookedDate;
    }

    public void setBookedDate(Date bookedDate) {
        this.bookedDate = bookedDate;
    }

    public String getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(String billStatus) {
        this.billStatus = billStatus;
    }

    public String getVoucherNo() {
        return voucherNo;
    }

    public void setVoucherNo(String voucherNo) {
        this.voucherNo = voucherNo;
    }
}
