/*
 * Holds fourteen text descriptions of a report's conditions: the model data, five basic data
 * slots, five auxiliary data slots, a settlement deadline, model dimensions and an end date. Every
 * field is public and also has a plain getter and setter, so values can be read or written either
 * way with the same effect. No method builds, parses or checks the text, so producers and readers
 * must agree on its format elsewhere.
 */
package kd.fi.v2.fah.dto.vla;

/**
 * 报表取数条件的描述DTO
 */
public class FahVlaReportFilterDescDTO {
    /**
     * 核算模型
     */
    public String vlaDataFilter;
    /**
     * 基础数据0
     */
    public String basedataFilter0;

    /**
     * 基础数据1
     */
    public String basedataFilter1;

    /**
     * 基础数据2
     */
    public String basedataFilter2;

    /**
     * 基础数据3
     */
    public String basedataFilter3;

    /**
     * 基础数据4
     */
    public String basedataFilter4;

    /**
     * 辅助数据0
     */
    public String asstdataFilter0;

    /**
     * 辅助数据1
     */
    public String asstdataFilter1;

    /**
     * 辅助数据2
     */
    public String asstdataFilter2;

    /**
     * 辅助数据3
     */
    public String asstdataFilter3;

    /**
     * 辅助数据4
     */
    public String asstdataFilter4;

    /**
     * 结算截止日期
     */
    public String deadlineFilter;

    /**
     * 会计模型核算维度
     */
    public String vlaDimDataFilter;

    /**
     * 截止日期
     */
    public String endDateFilter;

    /**
     * Each setter stores the given string as is, including null, and each getter returns it
     * unchanged.
     */
    public String getVlaDataFilter() {
        return vlaDataFilter;
    }

    public void setVlaDataFilter(String vlaDataFilter) {
        this.vlaDataFilter = vlaDataFilter;
    }

    /**
     * Basic data slots 0 to 4 are independent fields rather than an array, so adding a sixth slot
     * means a new field plus its own getter and setter.
     */
    public String getBasedataFilter0() {
        return basedataFilter0;
    }

    public void setBasedataFilter0(String basedataFilter0) {
        this.basedataFilter0 = basedataFilter0;
    }

    public String getBasedataFilter1() {
        return basedataFilter1;
    }

    public void setBasedataFilter1(String basedataFilter1) {
        this.basedataFilter1 = basedataFilter1;
    }

    public String getBasedataFilter2() {
        return basedataFilter2;
    }

    public void setBasedataFilter2(String basedataFilter2) {
        this.basedataFilter2 = basedataFilter2;
    }

    public String getBasedataFilter3() {
        return basedataFilter3;
    }

    public void setBasedataFilter3(String basedataFilter3) {
        this.basedataFilter3 = basedataFilter3;
    }

    public String getBasedataFilter4() {
        return basedataFilter4;
    }

    public void setBasedataFilter4(String basedataFilter4) {
        this.basedataFilter4 = basedataFilter4;
    }

    /**
     * The auxiliary slots mirror the basic data slots one for one: they are numbered 0 to 4 and
     * follow the same accessor pattern.
     */
    public String getAsstdataFilter0() {
        return asstdataFilter0;
    }

    public void setAsstdataFilter0(String asstdataFilter0) {
        this.asstdataFilter0 = asstdataFilter0;
    }

    public String getAsstdataFilter1() {
        return asstdataFilter1;
    }

    public void setAsstdataFilter1(String asstdataFilter1) {
        this.asstdataFilter1 = asstdataFilter1;
    }

    public String getAsstdataFilter2() {
        return asstdataFilter2;
    }

    public void setAsstdataFilter2(String asstdataFilter2) {
        this.asstdataFilter2 = asstdataFilter2;
    }

    public String getAsstdataFilter3() {
        return asstdataFilter3;
    }

    public void setAsstdataFilter3(String asstdataFilter3) {
        this.asstdataFilter3 = asstdataFilter3;
    }

    public String getAsstdataFilter4() {
        return asstdataFilter4;
    }

    public void setAsstdataFilter4(String asstdataFilter4) {
        this.asstdataFilter4 = asstdataFilter4;
    }

    /**
     * deadlineFilter and endDateFilter are separate strings, and nothing in this class relates one
     * to the other or keeps them consistent.
     */
    public String getDeadlineFilter() {
        return deadlineFilter;
    }

    public void setDeadlineFilter(String deadlineFilter) {
        this.deadlineFilter = deadlineFilter;
    }

    /**
     * Holds the dimension description as a single string; any structure inside it is left to the
     * code that writes and reads it.
     */
    public String getVlaDimDataFilter() {
        return vlaDimDataFilter;
    }

    public void setVlaDimDataFilter(String vlaDimDataFilter) {
        this.vlaDimDataFilter = vlaDimDataFilter;
    }

    public String getEndDateFilter() {
        return endDateFilter;
    }

    public void setEndDateFilter(String endDateFilter) {
        this.endDateFilter = endDateFilter;
    }
}
