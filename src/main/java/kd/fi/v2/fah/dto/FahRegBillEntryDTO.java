/*
 * One detail row of a registered bill, holding a source status value, the bill's date field
 * number, the event status field number and a description. Its primitive id and sequence default
 * to zero when not set.
 */
package kd.fi.v2.fah.dto;

import java.io.Serializable;

import kd.fi.v2.fah.serializer.ISupportDeepEqual;

/**
 * Description: 后台处理API接口实体类 - 事件规则中注册单据
 */
public class FahRegBillEntryDTO implements Serializable, ISupportDeepEqual {

    private long entryId;
    //序号
    private int seq;
    //业务单据状态值 - string
    private String srcBillStatusVal;
    //业务日期字段编码 - string
    private String srcBillDateFieldNum;
    //事件状态字段编码 - string
    private String evtStatusFieldNum;
    //描述
    private String description;

    /**
     * Leaves every field at its default so it can be filled through setters.
     */
    public FahRegBillEntryDTO() {

    }

    /**
     * Sets only the three field values; entryId and seq stay 0, and description stays null.
     */
    public FahRegBillEntryDTO(String srcBillStatusVal,
                              String srcBillDateFieldNum,
                              String evtStatusFieldNum) {
        this.srcBillStatusVal = srcBillStatusVal;
        this.srcBillDateFieldNum = srcBillDateFieldNum;
        this.evtStatusFieldNum = evtStatusFieldNum;
    }

    /**
     * Primitive long, so an unsaved row reads 0 instead of null.
     */
    public long getEntryId() {
        return this.entryId;
    }

    public void setEntryId(long entryId) {
        this.entryId = entryId;
    }

    /**
     * Primitive int; a row whose sequence was never set reads 0.
     */
    public int getSeq() {
        return this.seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getSrcBillStatusVal() {
        return this.srcBillStatusVal;
    }

    public void setSrcBillStatusVal(String srcBillStatusVal) {
        this.srcBillStatusVal = srcBillStatusVal;
    }

    public String getSrcBillDateFieldNum() {
        return this.srcBillDateFieldNum;
    }

    public void setSrcBillDateFieldNum(String srcBillDateFieldNum) {
        this.srcBillDateFieldNum = srcBillDateFieldNum;
    }

    public String getEvtStatusFieldNum() {
        return this.evtStatusFieldNum;
    }

    public void setEvtStatusFieldNum(String evtStatusFieldNum) {
        this.evtStatusFieldNum = evtStatusFieldNum;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
