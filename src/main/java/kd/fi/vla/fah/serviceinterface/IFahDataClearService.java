/*
 * Contract for clearing sync data: task records, the data of one base data system, and source
 * status.
 */
package kd.fi.vla.fah.serviceinterface;

public interface IFahDataClearService {

    /**
     * 执行任务记录清除
     */
    void taskRecordCleaning();

    /**
     * 执行数据清除
     * @param basedataSystemId 基础数据体系id
     */
    void dataInfoCleaning(long basedataSystemId);

    /**
     * 重置源数据状态
     */
    void resetSrcDataStatus();

}
