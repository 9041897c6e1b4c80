/*
 * Helpers for importing and exporting accounting-hub base data: they check import permission,
 * build user-facing result messages, pick a log handler per entity, start a migration context and
 * clean up uploaded archives. Most message helpers prepend the entity's display name, looked up
 * through metadata, to a localized text. Some of those texts keep a %1$s placeholder for the
 * caller to fill with String.format. onOpFailed gathers an operation's failure text and also marks
 * the caller's transaction for rollback, so it must be called inside that transaction's scope.
 */
package kd.fi.v2.fah.utils;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.zip.ZipFile;
import kd.fi.ai.util.ContextUtil;
import kd.fi.v2.fah.constant.enums.task.BackgroundTaskTypeEnum;
import kd.fi.v2.fah.migration.acctrule.AcctRuleMigrationLogHandler;
import kd.fi.v2.fah.migration.bizdim.BizDimGrpMigrationLogHandler;
import kd.fi.v2.fah.migration.common.DataMigrationContext;
import kd.fi.v2.fah.migration.common.DefaultMigrationLogHandler;
import kd.fi.v2.fah.migration.common.IDataMigrationLogHandler;
import kd.fi.v2.fah.migration.evtrule.EvtRuleMigrationLogHandler;
import kd.fi.v2.fah.migration.mergerule.MergeRuleMigrationLogHandler;
import kd.fi.v2.fah.migration.refexpr.DvfRefExprMigrationLogHandler;
import kd.fi.v2.fah.migration.regbill.RegBillMigrationLogHandler;

import org.apache.commons.io.FileUtils;

public class FahMigrateUtils {
    private static final Log logger = LogFactory.getLog(FahMigrateUtils.class);
    /**
     * 校验用户是否有指定单据的“迁入”权限，没有直接报错，无返回值
     */
    public static void checkPermImport(String entityName) {
        // The two fixed identifiers and the entity number are passed through as given, with the
        // current user's id from ContextUtil.
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(ContextUtil.getUserId(),
                "2FMS=8GUFGGN", entityName, "0URT+QS1+LDR");
        // The check passes when the user holds the permission for all organizations or for at
        // least one. A null result counts as no permission and ends in the exception below.
        if (null != result && (result.hasAllOrgPerm() || !result.getHasPermOrgs().isEmpty())) {
            return;
        }
        String billName = getBaseDataDisplayName(entityName);
        String msg = String.format(ResManager.loadKDString("无“%1$s”的“迁入”权限，请联系管理员。",
                "FahMigrateUtils_1", "fi-ai-business", new Object[0]), billName);
        throw new KDBizException(msg);
    }

    /**
     * 关闭文件流，并删除压缩文件对应的文件
     * @param file 文件流
     * @param zipFile 压缩文件
     */
    public static void closeFileStream(InputStream file, ZipFile zipFile){
        // Close and delete share one try, so an IOException is only logged and never reaches the
        // caller. If closing the stream fails, the cached zip file is not deleted.
        try{
            if (file != null) {
                file.close();
            }
            if (zipFile != null) {
                //删除缓存的文件
                FileUtils.delete(zipFile.getFile());
            }
        }catch(IOException e){
            logger.error(e);
        }
    }

    /**
     * Joins messages into one text, one per line, each ending in ";". A trailing ".", "。", ",",
     * "，", ";" or "；" is removed first. Example: ["a.", "b"] becomes "a;\r\nb;". An empty or null
     * list gives "".
     */
    public static String joinMsg(List<String> errorMsg) {
        if (CollectionUtils.isEmpty(errorMsg)) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (String msg : errorMsg) {
            stringBuilder.append(msg);
            // Only one trailing punctuation character is dropped, so "x;;" becomes "x;" before the
            // separator is added.
            if (msg.endsWith(".") || msg.endsWith("。")
                    || msg.endsWith(",") || msg.endsWith("，")
                    || msg.endsWith(";") || msg.endsWith("；")) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
            stringBuilder.append(";\r\n");
        }
        // 删除最后的回车换行
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        // The two deletions strip the final "\r\n" but keep the last ";". The loop has added at
        // least three characters by now, so the deletions cannot underflow.
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        return stringBuilder.toString();
    }

    /**
     * 生成zip文件名
     * @param prefix 前缀
     * @return 带时间的zip文件名
     */
    public static String generateZipFileName(String prefix) {
        // Produces "prefix_yyyyMMddHHmmss.zip" from the server clock. The resolution is one
        // second, so two calls in the same second return the same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String currDateTime = dateFormat.format(new Date());
        return String.format("%1$s_%2$s.zip", prefix, currDateTime);
    }

    public static DataMigrationContext newDataMigrationContext(BackgroundTaskTypeEnum taskTypeEnum) {
        // The task id comes from the id generator keyed by the background-task log table, so it
        // shares that table's id space.
        long taskId = DB.genLongId("t_fah_bgtask_log");
        return new DataMigrationContext(taskId, taskTypeEnum);
    }

    public static IDataMigrationLogHandler newLogHandler(String baseDataNum) {
        // A null number gets the default handler, because switch on a null String would throw.
        if(null == baseDataNum){
            return new DefaultMigrationLogHandler();
        }
        switch (baseDataNum) {
            case "fah_evt_gen_rule":
                return new EvtRuleMigrationLogHandler();
            case "fah_acctrule":
                return new AcctRuleMigrationLogHandler();
            case "fah_regbill":
                return new RegBillMigrationLogHandler();
            case "fah_groupmerge":
                return new MergeRuleMigrationLogHandler();
            case "fah_dvf_ref_expr":
                return new DvfRefExprMigrationLogHandler();
            case "fah_biz_dimgroup":
                return new BizDimGrpMigrationLogHandler();
            // Has no return of its own and falls through to the default handler, as does any
            // unlisted number.
            case "fah_condition_setting":
                // 业务属性配置使用默认实现
            default:
                return new DefaultMigrationLogHandler();
        }
    }


    ///////////////////////// Log Msg Format //////////////////////////////////////////////////
    // BEGIN

    public static String getBaseDataDisplayName(String baseDataNum){
        // Uses the display name in the current locale. The entity number must exist in metadata.
        return MetadataServiceHelper.getDataEntityType(baseDataNum).getDisplayName().getLocaleValue();
    }

    public static String getImportSuccessMsg(String baseDataNum){
        String errMsg = ResManager.loadKDString("迁入成功。", "FahMigrateUtils_2", "fi-ai-business", new Object[0]);
        return getBaseDataDisplayName(baseDataNum) + errMsg;
    }

    public static String getImportSuccessButNoLicenseMsg(String baseDataNum){
        String errMsg = ResManager.loadKDString("迁入成功，但没有购买许可，如果功能使用受限，请联系系统管理员。",
                "FahMigrateUtils_3", "fi-ai-business", new Object[0]);
        return getBaseDataDisplayName(baseDataNum) + errMsg;
    }

    public static String getImportSuccessButHasWarnMsg(String baseDataNum){
        String errMsg = ResManager.loadKDString("迁入成功，但存在警告信息，具体原因请查看迁入迁出日志。",
                "FahMigrateUtils_4", "fi-ai-business", new Object[0]);
        return getBaseDataDisplayName(baseDataNum) + errMsg;
    }

    public static String getImportSuccessButPublishFailMsg(String baseDataNum){
        String errMsg = ResManager.loadKDString("迁入成功，发布失败，具体原因请查看迁入迁出日志。",
                "FahMigrateUtils_5", "fi-ai-business", new Object[0]);
        return getBaseDataDisplayName(baseDataNum) + errMsg;
    }

    public static String getImportErrorMsg(String baseDataNum) {
        String errMsg = ResManager.loadKDString("迁入失败，请上传有效的文件。", "FahMigrateUtils_6", "fi-ai-business", new Object[0]);
        return getBaseDataDisplayName(baseDataNum) + errMsg;
    }

    public static String getDefaultImportErrorMsg(String baseDataNum) {
        String errMsg = ResManager.loadKDString("迁入失败，具体原因请查看迁入迁出日志。",
                "FahMigrateUtils_7", "fi-ai-business", new Object[0]);
        return getBaseDataDisplayName(baseDataNum) + errMsg;
    }

    public static String getImportExceptionMsgPrefix(String baseDataNum){
        // The %1$s is left in place so the caller can format the exception text into it.
        String errMsg = ResManager.loadKDString("迁入失败，%1$s", "FahMigrateUtils_8", "fi-ai-business", new Object[0]);
        return getBaseDataDisplayName(baseDataNum) + errMsg;
    }

    /** 导出 */
    public static String getExportSuccessMsg(String baseDataNum){
        // The %1$s placeholder is meant for the exported record's code and is filled by the
        // caller.
        String errMsg = ResManager.loadKDString("（编码：%1$s）迁出成功。", "FahMigrateUtils_9", "fi-ai-business", new Object[0]);
        return getBaseDataDisplayName(baseDataNum) + errMsg;
    }

    public static String getExportExceptionMsgPrefix(String baseDataNum){
        String errMsg = ResManager.loadKDString("迁出失败，%1$s", "FahMigrateUtils_10", "fi-ai-business", new Object[0]);
        return getBaseDataDisplayName(baseDataNum) + errMsg;
    }

    public static String getExportFailedMsg_UnPublished(String baseDataNum){
        // The display name is prepended, and the caller supplies the record for the placeholder.
        String errMsg = ResManager.loadKDString("“%1$s”未发布，不能迁出。",
                "FahMigrateUtils_11", "fi-ai-business", new Object[0]);
        return getBaseDataDisplayName(baseDataNum) + errMsg;
    }

    // END
    /////////////////////////////////////////////////////// Log Msg Format //////////////////////////////////////////////////

    public static String onOpFailed(OperationResult operationResult, TXHandle txHandle) {
        // A null top-level message is turned into "" so the detail messages can be appended.
        String errorMsg = operationResult.getMessage();
        if (null == errorMsg) {
            errorMsg = "";
        }
        List<IOperateInfo> operateInfo = operationResult.getAllErrorOrValidateInfo();
        if (null != operateInfo && !operateInfo.isEmpty()) {
            String errorStr = operateInfo.stream().map(IOperateInfo::getMessage)
                    .collect(Collectors.joining("\n"));
            // The detail messages are joined with "\n" and appended straight after the top-level
            // message, with no separator between them.
            errorMsg += errorStr;
        }
        // Rolls back the caller's transaction even when no message was found, so every call means
        // the operation failed.
        txHandle.markRollback();
        return errorMsg;
    }
}
