/*
 * Drives a chunked export of journal rows. Each call appends one batch of context data to an
 * export writer kept in the context between calls. The call where context.isUpload() is true
 * finishes the file, uploads it and returns a download URL. A global switch chooses between a
 * plain CSV written by FahCSVWriteService and a zipped CSV written by StreamZipFile. Non-final
 * calls return null, and the writer and the local file are released only on the final call, even
 * when that call fails.
 */
package kd.fi.vla.fah.utils.csv;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.url.UrlService;
import kd.fi.ai.util.DapFileUtil;
import kd.fi.v2.fah.models.context.FahUniversalJournalUploadContext;
import kd.fi.v2.fah.optimizor.FahOptimizeControlPanel;
import kd.fi.v2.fah.tools.zip.StreamZipFile;

import org.apache.commons.io.FileUtils;

public class FahCSVWriterUtils {
    protected static Log logger = LogFactory.getLog(FahCSVWriterUtils.class);

    private static final String ZIP = ".zip";
    private static final String CSV = ".csv";

    /**
     * 根据配置选择压缩或非压缩方式写入并上传
     */
    public static String writeAndUploadServer(FahUniversalJournalUploadContext context) {
        // The switch is read on every call. One context must keep the same mode across all its
        // calls, because each branch casts the stored service to its own writer type.
        boolean packedCsvData = FahOptimizeControlPanel.getPackedCsvData();
        if (packedCsvData) {
            return zipWriteAndUpload(context);
        }
        return csvWriteAndUpload(context);
    }

    /**
     * 非压缩
     * @return 文件地址
     */
    private static String csvWriteAndUpload(FahUniversalJournalUploadContext context) {
        // This is null on the first batch, which is how the first-call setup is detected.
        FahCSVWriteService service = (FahCSVWriteService) context.getService();
        File file = context.getFile();
        try {
            // 第一次走的逻辑， 初始化文件 设置表头
            if (null == service) {
                // The result is passed to the service as its save directory and stored in the
                // context, so later calls get the same value.
                file = getFile(context.getFileName());
                context.setFile(file);
                service = new FahCSVWriteService(context.getHeadFields(), context.getCharset(), context.getMainEntityType(), file);
                context.setService(service);
            }

            // 写入文件
            service.writeData(context.getData());

            // 最后一次步骤 清理文件生成成果物
            if (!context.isUpload()) {
                // Non-final batches stop here and return null. The writer stays open in the
                // context for the next call, and the finally block does nothing.
                return null;
            }

            // 刷新缓冲 再操作文件
            service.flush();

            // 上传文件
            String upload_url = service.upload(context.getFileName());
            // 返回上传地址
            return UrlService.getDomainContextUrl() + "/attachment/download.do?path=" + upload_url;
        } catch (Exception e) {
            // Any failure is logged and rethrown unchecked. The finally block still runs its
            // cleanup on the final call.
            logger.error(e);
            throw new RuntimeException(e);
        } finally {
            // Only the final call releases resources, since earlier calls must keep the writer
            // open. Close runs after the upload, which read the flushed file.
            if (context.isUpload()) {
                logger.info("File:{} upload completed", context.getFileName());
                if (service != null) {
                    try {
                        service.close();
                    } catch (IOException e) {
                        logger.error(e);
                    }
                }
                // getFile returns a directory that holds the written CSV, so that directory is
                // removed with its contents.
                if (file != null && file.isDirectory()) {
                    try {
                        FileUtils.deleteDirectory(file);
                    } catch (IOException e) {
                        logger.error(e);
                    }
                }
                // delTempFile removes only a regular file, so a directory or a missing path is
                // skipped.
                delTempFile(file);
            }
        }
    }

    /**
     * 压缩
     */
    private static String zipWriteAndUpload(FahUniversalJournalUploadContext context) {
        // This is null on the first batch. Afterwards the zip writer lives in the context between
        // calls.
        StreamZipFile service = (StreamZipFile) context.getService();
        // The path is built from the file name alone, so every call computes the same zip path.
        String zipFileName = context.getFileName() + ZIP;
        String zipFilePath =  getTempFilePath(zipFileName);
        try {
            if (null == service) {
                service = new StreamZipFile(zipFilePath);
                service.setBom();
                // The entry name adds the request id to the file name. The header is appended as a
                // single row before any data, so it comes first in the entry.
                service.putZipEntry(context.getFileName() + context.getRequestId() + CSV, "");
                // 文件表头
                service.appendRow(Collections.singleton(context.getHeadFields()));
                context.setService(service);
            }

            // Appends this call's batch to the open zip entry.
            service.appendRow(context.getData());

            // 最后一次走的逻辑 清理成果物 上传文件服务器
            if (!context.isUpload()) {
                return null;
            }

            // 最后一次上传 走方法会进行文件上传清理阶段
            String uploadUrl = service.closeAndUploadToServer(zipFileName);
            // closeAndUploadToServer has already finished the archive and uploaded it. The finally
            // block still calls close and deletes the local zip.
            return UrlService.getDomainContextUrl() + "/attachment/download.do?path=" + uploadUrl;
        } catch (Exception e) {
            logger.error(e);
            throw new RuntimeException(e);
        } finally {
            if (context.isUpload()) {
                logger.info("File:{} upload completed", zipFileName);
                if (service != null) {
                    try {
                        service.close();
                    } catch (IOException e) {
                        logger.error(e);
                    }
                }
                delTempFile(new File(zipFilePath));
            }
        }
    }

    /**
     * Resolves fileName under the local temp root and, when nothing exists there yet, calls mkdirs
     * and then createNewFile on that path. An IOException is rethrown unchecked.
     */
    public static File getFile(String fileName) {
        File file = new File(getTempFilePath(fileName));
        if (!file.exists()) {
            try {
                file.mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return file;
    }

    /**
     * Null is ignored, and an existing path is left as it is. The result of mkdirs is not checked.
     */
    public static void checkAndFilePath(File filePath){
        if (filePath == null) {
            return;
        }

        if (!filePath.exists()) {
            filePath.mkdirs();
        }
    }

    /**
     * Every temp path sits directly under the root from DapFileUtil.genLocalPath.
     */
    private static String getTempFilePath(String fileName) {
        return DapFileUtil.genLocalPath() + File.separator + fileName;
    }

    /**
     * 删除临时文件
     */
    private static void delTempFile(File file) {
        // Failures are only logged, so cleanup never replaces the method's result or the exception
        // already being thrown.
        try {
            if (null != file && file.exists() && file.isFile()) {
                FileUtils.delete(file);
            }
        } catch (Exception e) {
            logger.error(e);
        }
    }
}
