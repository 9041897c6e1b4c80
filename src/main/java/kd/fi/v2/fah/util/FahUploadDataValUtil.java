/*
 * Routes an uploaded Excel workbook to the import context that matches the target entity, and
 * delegates mapping-type header import to FahMapTypeMigrateUtils.
 */
package kd.fi.v2.fah.util;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.fi.v2.fah.models.context.MulValueSetMappingExcelProcContext;
import kd.fi.v2.fah.models.context.SingleValueSetMappingExcelProcContext;
import kd.fi.v2.fah.utils.FahMapTypeMigrateUtils;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * FAH - FahUploadDataValUtil 工具类
 */
public class FahUploadDataValUtil {


    public static void uploadDataVal(String entityId, Workbook wb, Long batchId) {
        // fah_valueset_type uses the single value-set context and fah_valmap_typenew uses the
        // multi-value mapping context. Both receive the same entity id, workbook and batch id.
        switch (entityId){
            case "fah_valueset_type": {
                //单条
                SingleValueSetMappingExcelProcContext procContext = new SingleValueSetMappingExcelProcContext(entityId, wb, batchId);
                procContext.processExcelFile();
                break;
            }
            case "fah_valmap_typenew":{
                MulValueSetMappingExcelProcContext mulContext= new MulValueSetMappingExcelProcContext(entityId, wb, batchId);
                mulContext.processExcelFile();
                break;
            }
            // Any other entity id is rejected with a localized business exception before the
            // workbook is read.
            default:
                throw new KDBizException(ResManager.loadKDString("不支持导入该基础资料。", "FahUploadDataValUtil_0",
                        "fi-ai-business"));
        }
    }

    /**
     * Only delegates; the workbook is passed through unchanged.
     */
    public static void importMapTypeHeads(Workbook workbook){
        FahMapTypeMigrateUtils.importMapTypeHeads(workbook);
    }
}
