/*
 * Display details of a bill in a request task: bill id, organization, bill type, bill status, bill
 * number and date. Immutable.
 */
package kd.fi.v2.fah.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * 请求任务中单据的展示信息: 单据ID、组织、单据类型、单据状态、单据编号和日期
 */
public class RequestTaskBillDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Every field is final and set only by the constructor; the two ids are primitives and can
     * never be null, while the three strings and the date may be.
     */
    private final long billId;

    private final long orgId;

    private final String billType;

    private final String billStatus;

    private final String billNum;

    private final Date billDate;

    /**
     * billType, billStatus and billNum are three String parameters in a row, so the compiler
     * cannot catch two of them passed in swapped order.
     */
    public RequestTaskBillDto(long billId, long orgId, String billType, String billStatus, String billNum, Date billDate) {
        this.billId = billId;
        this.orgId = orgId;
        this.billType = billType;
        this.billStatus = billStatus;
        this.billNum = billNum;
        this.billDate = billDate;
    }

    public long getBillId() {
        return billId;
    }

    public long getOrgId() {
        return orgId;
    }

    public String getBillType() {
        return billType;
    }

    public String getBillStatus() {
        return billStatus;
    }

    public String getBillNum() {
        return billNum;
    }

    public Date getBillDate() {
        return billDate;
    }
}
