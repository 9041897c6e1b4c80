/*
 * A bill (or bill entry) of a request for which no event is generated, as stored in
 * t_fah_task_noevt_bills: the bill, its entry, the dispatch rule and version, and the reason.
 */
package kd.fi.v2.fah.dto;

import java.io.Serializable;

/**
 * 一条不生成事件的单据记录(t_fah_task_noevt_bills): 请求、单据、单据体、分流规则和原因
 */
public class FahTaskNoEvtBillInfo implements Serializable {

    /**
     * Fixed at 1 so that serialized copies of this holder stay compatible while its fields are
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A primitive long, so a request id that was never set reads as 0, while the boxed bill, entry
     * and dispatch ids read as null.
     */
    private long requestId;

    private String billType;

    private Long billId;

    private String billNo;

    private String sourceEntry;

    private Long billEntryId;

    private Long dispatchId;

    private int dispatchVersion;

    private String msg;

    public long getRequestId() {
        return requestId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    /**
     * The only way to fill the five bill fields, so a call replaces the bill's whole identity at
     * once and a null argument clears that field.
     */
    public void setBillInfo(String billType, Long billId, String billNo, String sourceEntry, Long billEntryId) {
        this.billType = billType;
        this.billId = billId;
        this.billNo = billNo;
        this.sourceEntry = sourceEntry;
        this.billEntryId = billEntryId;
    }

    /**
     * The dispatch rule id and its version are always written together, and a version that was
     * never set reads as 0.
     */
    public void setDispatchIdAndVersion(Long dispatchId, int dispatchVersion) {
        this.dispatchId = dispatchId;
        this.dispatchVersion = dispatchVersion;
    }

    public String getBillType() {
        return billType;
    }

    public Long getBillId() {
        return billId;
    }

    public String getBillNo() {
        return billNo;
    }

    public String getSourceEntry() {
        return sourceEntry;
    }

    public Long getBillEntryId() {
        return billEntryId;
    }

    public Long getDispatchId() {
        return dispatchId;
    }

    public int getDispatchVersion() {
        return dispatchVersion;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * The reason text is the one field besides the request id that can be changed on its own.
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }
}
