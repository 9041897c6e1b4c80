/*
 * Names the source bill and the entry within it whose fields a condition refers to. Both codes are
 * marked required for the API, but this class stores whatever is set, including null.
 */
package kd.fi.v2.fah.dto.openapi.condition;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * 来源单据（OpenAPI 专用）
 *
 * {@link #billType}  来源单据编码（如 "er_dailyreimburse"）。
 * {@link #entry}     来源单据分录编码（如 "expenseentryentity"）。
 */
@ApiModel
public class SrcBillPayload implements Serializable {

    private static final long serialVersionUID = 1L;

    @ApiParam(value = "来源单据编码", required = true, example = "er_dailyreimburse")
    private String billType;

    /**
     * Paired with billType: an entry code only has meaning inside the bill named there, as with
     * expenseentryentity under er_dailyreimburse.
     */
    @ApiParam(value = "来源单据分录编码", required = true, example = "expenseentryentity")
    private String entry;

    public SrcBillPayload() {
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getEntry() {
        return entry;
    }

    public void setEntry(String entry) {
        this.entry = entry;
    }
}
