/*
 * Holder for a successfully validated Excel import: file name, data model configuration, event
 * data as JSON and the external data model id, all final and set once in the constructor.
 */
package kd.fi.v2.fah.util;

import com.alibaba.fastjson.JSONObject;

import kd.fi.v2.fah.models.modeling.impl.DataModelCfg;

/**
 * Excel 校验成功结果实体类
 */
public class ExcelValidateResult {

    private final String fileName;
    private final DataModelCfg dataModelCfg;
    private final JSONObject eventData;
    private final Long extDataModelId;

    /**
     * References are stored as given, so the JSONObject stays shared and mutable through
     * getEventData.
     */
    public ExcelValidateResult(String fileName, DataModelCfg dataModelCfg, JSONObject eventData, Long extDataModelId) {
        this.fileName = fileName;
        this.dataModelCfg = dataModelCfg;
        this.eventData = eventData;
        this.extDataModelId = extDataModelId;
    }

    public String getFileName() {
        return fileName;
    }

    public DataModelCfg getDataModelCfg() {
        return dataModelCfg;
    }

    public JSONObject getEventData() {
        return eventData;
    }

    public Long getExtDataModelId() {
        return extDataModelId;
    }
}
