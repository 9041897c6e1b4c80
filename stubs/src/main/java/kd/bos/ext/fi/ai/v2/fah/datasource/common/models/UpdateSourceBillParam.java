/*
 * Stand-in for the host platform's event status write-back request to a data source plugin.
 */
package kd.bos.ext.fi.ai.v2.fah.datasource.common.models;

import java.io.Serializable;
import java.util.Collection;

import kd.bos.ext.fi.ai.v2.fah.datasource.common.enums.FahBillEvtStatusEnum;

public class UpdateSourceBillParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private final FahBillEvtStatusEnum billEvtStatus;
    private final String billType;
    private final Collection<?> pkIds;

    public UpdateSourceBillParam(FahBillEvtStatusEnum billEvtStatus, String billType, Collection<?> pkIds) {
        this.billEvtStatus = billEvtStatus;
        this.billType = billType;
        this.pkIds = pkIds;
    }

    public FahBillEvtStatusEnum getBillEvtStatus() {
        return billEvtStatus;
    }

    public String getBillType() {
        return billType;
    }

    public Collection<?> getPkIds() {
        return pkIds;
    }
}
