/*
 * Stand-in for the host platform's VLA sync statistic: batch and record counts by push state.
 */
package kd.bos.ext.fi.ai.v2.fah.vla.services.models;

import java.io.Serializable;

public class FahVLASyncStatistic implements Serializable {

    private static final long serialVersionUID = 1L;

    public long waitPushBatchCount;
    public long waitPushRecordCount;
    public long pushSuccessBatchCount;
    public long pushSuccessRecordCount;
    public long pushFailedBatchCount;
    public long pushFailedRecordCount;
}
