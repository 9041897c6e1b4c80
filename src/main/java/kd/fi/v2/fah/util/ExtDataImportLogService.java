/*
 * Keeps one fah_extdata_import_log record per imported file through its life. createProcessingLog
 * saves it with the processing status and returns its id, and updateSuccess, updateFailed or
 * updateExtDataModel later load it by that id and save new fields. Every method catches and logs
 * its own exceptions, so a logging failure never reaches the import, and a null id from a failed
 * create makes every later call return at once. Each save runs in its own TX.required block, which
 * is marked for rollback before the exception is rethrown to the outer catch.
 */
package kd.fi.v2.fah.util;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.v2.fah.constant.enums.ImportLogStatusEnum;

/**
 * 外部数据导入日志服务
 * <p>
 * 负责 fah_extdata_import_log 单据的创建、状态更新和错误记录。
 */
public class ExtDataImportLogService {

    private static final Log logger = LogFactory.getLog(ExtDataImportLogService.class);

    /** error 字段最大长度 */
    private static final int MAX_ERROR_TAG_LENGTH = 255;

    /** 文件名最大长度 */
    private static final int MAX_FILENAME_LENGTH = 500;

    /**
     * 创建导入日志（状态=处理中）
     *
     * @param fileName 文件名
     * @return 日志DynamicObject的id，创建失败返回null
     */
    public static Long createProcessingLog(String fileName) {
        try {
            DynamicObject logObj = BusinessDataServiceHelper.newDynamicObject(
                    "fah_extdata_import_log");
            // The id comes from DB.genLongId and is set explicitly, and that value is what the
            // method returns after the save.
            long id = DB.genLongId("fah_extdata_import_log");
            logObj.set("id", id);
            // Names longer than 500 characters are cut to their first 500; for example, a
            // 620-character name is stored as characters 0 to 499.
            logObj.set("filename", fileName != null && fileName.length() > MAX_FILENAME_LENGTH
                    ? fileName.substring(0, MAX_FILENAME_LENGTH) : fileName);
            logObj.set("status", ImportLogStatusEnum.PROCESSING.getCode());
            logObj.set("createdate", new Date());
            // The creator is the user of the current request context.
            logObj.set("creator", RequestContext.get().getCurrUserId());
            try (TXHandle tx = TX.required()) {
                try {
                    SaveServiceHelper.save(new DynamicObject[]{logObj});
                } catch (Exception e) {
                    // Marking rollback before rethrowing undoes the save. The rethrown exception
                    // is caught below, logged, and turned into a null return.
                    tx.markRollback();
                    throw e;
                }
            }
            return logObj.getLong("id");
        } catch (Exception e) {
            logger.error("创建导入日志失败，文件名：" + fileName, e);
            return null;
        }
    }

    /**
     * 更新导入日志为成功状态
     *
     * @param logId           日志id
     * @param extDataModelId  数据模型id
     * @param dataId          入库数据id
     */
    public static void updateSuccess(Long logId, Long extDataModelId, Long dataId) {
        if (logId == null) {
            return;
        }

        try {
            DynamicObject logObj = BusinessDataServiceHelper.loadSingle(logId,
                    "fah_extdata_import_log");
            if (logObj == null) {
                return;
            }

            logObj.set("status", ImportLogStatusEnum.SUCCEED.getCode());
            // A null model id leaves any model set earlier, for example by updateExtDataModel, in
            // place.
            if (extDataModelId != null) {
                logObj.set("extdatamodel_id", extDataModelId);
            }
            // dataId is written even when null, and both error fields are cleared so that a record
            // once marked failed shows no stale message.
            logObj.set("dataid", dataId);
            logObj.set("error", null);
            logObj.set("error_tag", null);

            try (TXHandle tx = TX.required()) {
                try {
                    SaveServiceHelper.save(new DynamicObject[]{logObj});
                } catch (Exception e) {
                    tx.markRollback();
                    throw e;
                }
            }
        } catch (Exception e) {
            logger.error("更新导入日志(成功)失败，logId：" + logId, e);
        }
    }

    /**
     * 更新导入日志为失败状态
     *
     * @param logId           日志id
     * @param dataId          入库数据id
     * @param errorMsg        错误信息
     */
    public static void updateFailed(Long logId, Long dataId, String errorMsg) {
        if (logId == null) {
            return;
        }

        try {
            DynamicObject logObj = BusinessDataServiceHelper.loadSingle(logId,
                    "fah_extdata_import_log");
            if (logObj == null) {
                return;
            }

            logObj.set("status", ImportLogStatusEnum.FAILED.getCode());
            // A null dataId keeps the value stored before, unlike updateSuccess.
            if (dataId != null) {
                logObj.set("dataid", dataId);
            }

            // 完整错误信息存入 error_tag, 截断后的错误信息存入 error
            String truncatedError = errorMsg != null
                    && errorMsg.length() > MAX_ERROR_TAG_LENGTH
                    ? errorMsg.substring(0, MAX_ERROR_TAG_LENGTH - 3) + "..."
                    : errorMsg;
            // Example: a 300-character message goes whole into error_tag, while error gets its
            // first 252 characters plus "...", 255 in total. Messages of 255 characters or fewer
            // go into both fields unchanged.
            logObj.set("error_tag", errorMsg);
            logObj.set("error", truncatedError);

            try (TXHandle tx = TX.required()) {
                try {
                    SaveServiceHelper.save(new DynamicObject[]{logObj});
                } catch (Exception e) {
                    tx.markRollback();
                    throw e;
                }
            }
        } catch (Exception e) {
            logger.error("更新导入日志(失败)失败，logId：" + logId, e);
        }
    }

    /**
     * 补充外部数据模型到导入日志
     *
     * @param logId          日志id
     * @param extDataModelId 数据模型id
     */
    public static void updateExtDataModel(Long logId, Long extDataModelId) {
        // Both ids are needed; if either is null the call does nothing.
        if (logId == null || extDataModelId == null) {
            return;
        }
        try {
            DynamicObject logObj = BusinessDataServiceHelper.loadSingle(logId,
                    "fah_extdata_import_log");
            if (logObj == null) {
                return;
            }
            logObj.set("extdatamodel_id", extDataModelId);
            try (TXHandle tx = TX.required()) {
                try {
                    SaveServiceHelper.save(new DynamicObject[]{logObj});
                } catch (Exception e) {
                    tx.markRollback();
                    throw e;
                }
            }
        } catch (Exception e) {
            // Failure is logged at warn level, unlike the error level used by the other methods.
            logger.warn("补充外部数据模型到导入日志失败，logId：" + logId, e);
        }
    }
}
