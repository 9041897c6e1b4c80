/*
 * An event header being generated: event id and number, the source bill and entry, organization and
 * dates, a running line sequence, and counts of the event lines generated and of those that failed.
 */
package kd.fi.v2.fah.event;

import java.io.Serializable;
import java.util.Date;

/**
 * 生成中的一个事件头: 事件ID与编号、来源单据信息, 以及已生成的事件行数与失败行数
 */
public class EvtHeadInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The header id is the key the batch job uses to split headers into those whose lines were
     * saved and those that failed at the line stage.
     */
    private Long evtHeadId;

    private String evtNo;

    /**
     * 事件头对应的源单分录(或单据)ID
     */
    private Long sourceEntryId;

    private Long billId;

    private Long orgId;

    private Date bizDate;

    /**
     * Kept apart from bizDate; neither date is filled in from the other here.
     */
    private Date bookedDate;

    /**
     * 事件行序号计数
     */
    private int seq;

    /**
     * Both line counters start at 0, only grow through their add methods, and have no setter or
     * reset.
     */
    private int totalEvtLineCnt;

    private int errEvtLineCnt;

    public Long getEvtHeadId() {
        return evtHeadId;
    }

    public void setEvtHeadId(Long evtHeadId) {
        this.evtHeadId = evtHeadId;
    }

    public String getEvtNo() {
        return evtNo;
    }

    public void setEvtNo(String evtNo) {
        this.evtNo = evtNo;
    }

    public Long getSourceEntryId() {
        return sourceEntryId;
    }

    public void setSourceEntryId(Long sourceEntryId) {
        this.sourceEntryId = sourceEntryId;
    }

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Date getBizDate() {
        return bizDate;
    }

    public void setBizDate(Date bizDate) {
        this.bizDate = bizDate;
    }

    public Date getBookedDate() {
        return bookedDate;
    }

    public void setBookedDate(Date bookedDate) {
        this.bookedDate = bookedDate;
    }

    /**
     * 行序号加一并返回新值
     */
    public int nextSeq() {
        // The counter is per header and starts at 0, so the first call on a header returns 1, the
        // next 2, and lines of another header start again at 1.
        return ++seq;
    }

    public int getTotalEvtLineCnt() {
        return totalEvtLineCnt;
    }

    public void addTotalEvtLineCnt() {
        totalEvtLineCnt++;
    }

    public int getErrEvtLineCnt() {
        return errEvtLineCnt;
    }

    public void addErrEvtLineCnt() {
        errEvtLineCnt++;
    }

    @Override
    public String toString() {
        // Prints the two counters but leaves out the organization and both dates.
        return "EvtHeadInfo{" +
                "evtHeadId=" + evtHeadId +
                ", evtNo='" + evtNo + '\'' +
                ", sourceEntryId=" + sourceEntryId +
                ", billId=" + billId +
                ", totalEvtLineCnt=" + totalEvtLineCnt +
                ", errEvtLineCnt=" + errEvtLineCnt +
                '}';
    }
}
