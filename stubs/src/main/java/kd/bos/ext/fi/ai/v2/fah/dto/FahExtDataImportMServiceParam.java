/*
 * Stand-in for the host platform's parameter of the external data import service: the registering
 * system type, the source table, the change type (I add, D delete) and the source record ids.
 */
package kd.bos.ext.fi.ai.v2.fah.dto;

import java.io.Serializable;
import java.util.List;

public class FahExtDataImportMServiceParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String srcSysType;

    private String srcDataTable;

    private String operType;

    private List<Long> srcDataIds;

    public String getSrcSysType() {
        return srcSysType;
    }

    public void setSrcSysType(String srcSysType) {
        this.srcSysType = srcSysType;
    }

    public String getSrcDataTable() {
        return srcDataTable;
    }

    public void setSrcDataTable(String srcDataTable) {
        this.srcDataTable = srcDataTable;
    }

    public String getOperType() {
        return operType;
    }

    public void setOperType(String operType) {
        this.operType = operType;
    }

    public List<Long> getSrcDataIds() {
        return srcDataIds;
    }

    public void setSrcDataIds(List<Long> srcDataIds) {
        this.srcDataIds = srcDataIds;
    }
}
