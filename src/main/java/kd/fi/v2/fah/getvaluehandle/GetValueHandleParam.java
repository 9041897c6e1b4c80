/*
 * Parameters of a value handler; for now only whether base data values it returns must be turned
 * into master data ids in a batch.
 */
package kd.fi.v2.fah.getvaluehandle;

import java.io.Serializable;

/**
 * 取值器参数
 */
public class GetValueHandleParam implements Serializable {

    /**
     * 取值结果为基础资料时, 是否需要批量转换为主数据Id(masterid)
     */
    private boolean needBatchTransMasterId;

    public boolean isNeedBatchTransMasterId() {
        return needBatchTransMasterId;
    }

    public void setNeedBatchTransMasterId(boolean needBatchTransMasterId) {
        this.needBatchTransMasterId = needBatchTransMasterId;
    }
}
