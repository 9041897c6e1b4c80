/*
 * Carries the conditions for a report data query: a table name, model and scheme ids,
 * per-dimension key field mappings, other dimension values, a date range, a direction and detail
 * record ids. Callers fill the fields through setters. The two maps start as empty HashMaps so
 * entries can be added at once. No method validates or combines the fields.
 */
package kd.fi.v2.fah.dto.vla;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据服务报表取数条件DTO
 */
public class FahVlaReportFilterDTO {
    private String vlaCKTableName;

    private Long vlaModelId;

    private Long schemeId;

    //核算维度中的主键字段取值集合
    private Map<Long, Long> vlaPkFieldFilterData = new HashMap<>(10);

    //核算维度中的其他字段取值集合
    private Map<Object,String> vlaDimFilterData = new HashMap<>(10);

    //起始日期
    private Date startDate;
    //截止日期
    private Date endDate;

    //清算方向
    private String transDirection;

    //交易明细数据ID
    private List<Long> vlaDetailDataIds;

    public String getVlaCKTableName() {
        return vlaCKTableName;
    }

    public void setVlaCKTableName(String vlaCKTableName) {
        this.vlaCKTableName = vlaCKTableName;
    }

    public Long getVlaModelId() {
        return vlaModelId;
    }

    public void setVlaModelId(Long vlaModelId) {
        this.vlaModelId = vlaModelId;
    }

    public Long getSchemeId() {
        return schemeId;
    }

    public void setSchemeId(Long schemeId) {
        this.schemeId = schemeId;
    }

    /**
     * Returns the live map rather than a copy, so changes made by the caller alter this filter.
     */
    public Map<Long, Long> getVlaPkFieldFilterData() {
        return vlaPkFieldFilterData;
    }

    /**
     * Replacing the map discards the preset empty HashMap. After null is passed,
     * putVlaPkFieldFilterData throws NullPointerException.
     */
    public void setVlaPkFieldFilterData(Map<Long, Long> vlaPkFieldFilterData) {
        this.vlaPkFieldFilterData = vlaPkFieldFilterData;
    }

    /**
     * Writes into whichever map is current, so after setVlaPkFieldFilterData it changes the
     * caller's map. A repeated dimensionId overwrites the earlier fieldId.
     */
    public void putVlaPkFieldFilterData(Long dimensionId, Long fieldId) {
        this.vlaPkFieldFilterData.put(dimensionId, fieldId);
    }

    public Map<Object, String> getVlaDimFilterData() {
        return vlaDimFilterData;
    }

    public void setVlaDimFilterData(Map<Object, String> vlaDimFilterData) {
        this.vlaDimFilterData = vlaDimFilterData;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getTransDirection() {
        return transDirection;
    }

    public void setTransDirection(String transDirection) {
        this.transDirection = transDirection;
    }

    /**
     * Unlike the two maps, this list has no default and stays null until it is set.
     */
    public List<Long> getVlaDetailDataIds() {
        return vlaDetailDataIds;
    }

    public void setVlaDetailDataIds(List<Long> vlaDetailDataIds) {
        this.vlaDetailDataIds = vlaDetailDataIds;
    }
}
