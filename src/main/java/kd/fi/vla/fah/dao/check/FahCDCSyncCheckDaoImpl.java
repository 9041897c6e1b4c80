/*
 * Provides a single shared DAO instance for CDC sync checks, along with a batch-delete SQL
 * template; as written, the environment check returns an empty list and the init check returns
 * zero.
 */
package kd.fi.vla.fah.dao.check;

import java.util.LinkedList;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.dao.sys.FahBaseDaoImpl;
import kd.fi.vla.fah.constant.enums.cdc.CKCDCTaskDataTypeEnum;

public class FahCDCSyncCheckDaoImpl extends FahBaseDaoImpl {
    private static final Log logger=LogFactory.getLog(FahCDCSyncCheckDaoImpl.class);
    private static final FahCDCSyncCheckDaoImpl instance=new FahCDCSyncCheckDaoImpl();
    /**
     * ${Table_Name} and ${Filter} are replaced as plain text, and %d is filled by String.format.
     * The inner select caps how many fids one delete statement removes.
     */
    static final String Batch_Delete_SQL = ""
            + "Delete from ${Table_Name} main1 where fid in (\n"
            + "  select fid from ${Table_Name} main2 where 1=1 ${Filter} limit %d\n"
            + ")";
    public static FahCDCSyncCheckDaoImpl getInstance() {
        return instance;
    }
    public List<PairTuple<String,String>> do_CDC_Environment_Check(long schemeId) {
        List<PairTuple<String,String>> checkResultList = new LinkedList<>();
        return checkResultList;
    }
    public int init_CDC_sync_Check(long schemeId, CKCDCTaskDataTypeEnum taskDataType) {
        // A null task type returns 0 straight away.
        if(taskDataType==null)return 0;
        int coverCountSum = 0;
        return coverCountSum;
    }
}
