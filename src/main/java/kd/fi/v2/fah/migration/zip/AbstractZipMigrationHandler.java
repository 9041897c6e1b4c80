/*
 * Base of migrations that move configuration data as JSON files in a zip. Export writes a data
 * version file and one JSON file per record; import prepares, parses and processes each JSON file
 * of the data folder on its own, then finishes. Every file's result goes to the task log through
 * the log handler.
 */
package kd.fi.v2.fah.migration.zip;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.zip.ZipFile;
import kd.bos.zip.exception.ZipException;
import kd.bos.zip.model.FileHeader;
import kd.bos.zip.model.ZipParameters;
import kd.fi.ai.util.IOUtils;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.log.LogLevelEnum;
import kd.fi.v2.fah.migration.common.IDataMigrationLogHandler;
import kd.fi.v2.fah.migration.common.IMigrationDataProcessor;
import kd.fi.v2.fah.migration.enums.MigrateDataTypeEnum;
import kd.fi.v2.fah.migration.enums.MigrationProcessStageEnum;
import kd.fi.v2.fah.task.context.BaseBackgroundTaskContext;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.v2.fah.utils.serialize.FahSerializeHelper;

/**
 * 以 zip 迁移包迁移配置数据的处理器. 迁出时每条数据以 JSON 写成迁移包 data 目录下的一个文件(文件名与注释由
 * 子类的 getMigrationData 给出), 迁移包根目录的 dataversion 文件记录数据版本. 迁入时先 initFromMigrationFile,
 * 再对 data 目录下的每个 JSON 数据文件 parseFromMigrateFile、processMigrationData, 最后
 * completeMigrationProcess; 每个数据文件的结果经日志处理器记入后台任务日志.
 *
 * @param <T> 迁移的数据模型类型
 */
public abstract class AbstractZipMigrationHandler<T> implements IMigrationDataProcessor<ZipFile, T> {

    private static final Log logger = LogFactory.getLog(AbstractZipMigrationHandler.class);

    /**
     * 迁移包根目录中记录数据版本的文件
     */
    public static final String DATA_VERSION_FILE = "dataversion";

    /**
     * 迁移数据的类别, 由子类设置
     */
    protected String migrateDataCategory;

    /**
     * 迁出数据的版本
     */
    public abstract String getDataVersion();

    /**
     * 按主键逐条取出要迁出的数据及其在迁移包中的文件参数; 迭代器的 next 在剩余主键都没有数据时返回 null
     */
    protected abstract <PK> Iterator<PairTuple<T, ZipParameters>> getMigrationData(Collection<PK> pks);

    /**
     * 数据文件反序列化的类型
     */
    protected abstract Class<T> getSerializeClass();

    @Override
    public Collection<String> initFromMigrationFile(ZipFile srcMigrationFile) {
        // Null means no preparation messages. importFromZipFile only logs a non-empty collection.
        return null;
    }

    /**
     * 数据文件的 JSON 文本反序列化为 getSerializeClass 类型; 空文件得到 null
     */
    @Override
    public T parseFromMigrateFile(Integer dataVersion, FileHeader fileHeader, InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        // The whole file is read into memory before parsing.
        String fileBuffer = IOUtils.readFully(inputStream);
        // A blank file gives null, so importFromZipFile skips it with no log and no result entry.
        if (StringUtils.isEmptyEx(fileBuffer)) {
            return null;
        }
        return FahSerializeHelper.getInstance().parse(fileBuffer, getSerializeClass());
    }

    /**
     * 迁出: 先写入数据版本文件, 再把各主键的数据以 JSON 写入迁移包, 每条数据经日志处理器记一条迁出日志.
     *
     * @param logHandler  日志处理器, 可为 null
     * @param taskContext 所属后台任务, 可为 null
     * @return 写入迁移包的数据文件名, 按写入顺序
     */
    public <PK> List<String> exportToZipFile(Collection<PK> pks, ZipFile zipFile, IDataMigrationLogHandler logHandler,
                                             BaseBackgroundTaskContext<Object> taskContext) throws ZipException {
        // The version file goes at the zip root, before any data, with the data category as its
        // comment. It is written even when pks is null or yields no data.
        ZipParameters versionParameter = new ZipParameters();
        versionParameter.setFileNameInZip(DATA_VERSION_FILE);
        versionParameter.setFileComment(migrateDataCategory);
        zipFile.addStream(new ByteArrayInputStream(getDataVersion().getBytes(StandardCharsets.UTF_8)), versionParameter);

        List<String> fileNames = new ArrayList<>(pks == null ? 0 : pks.size());
        // The subclass receives pks as given, including null.
        Iterator<PairTuple<T, ZipParameters>> iterator = getMigrationData(pks);
        while (iterator.hasNext()) {
            PairTuple<T, ZipParameters> data = iterator.next();
            // Null entries and entries without a model are skipped, neither written nor logged.
            if (data == null || data.getKey() == null) {
                continue;
            }
            // The file name comes from the subclass's ZipParameters and becomes both the returned
            // name and the logged model number.
            String fileName = data.getValue().getFileNameInZip();
            try {
                byte[] content = FahSerializeHelper.toJsonString(data.getKey()).getBytes(StandardCharsets.UTF_8);
                zipFile.addStream(new ByteArrayInputStream(content), data.getValue());
            } catch (ZipException | RuntimeException e) {
                // The failure is logged at Error for the Export stage and then rethrown, so export
                // stops at the first failing record. Files written before it stay in the zip.
                outputLog(logHandler, LogLevelEnum.Error, MigrationProcessStageEnum.Export, data.getKey(),
                        Collections.singletonList(e.getMessage()), e, taskContext, getModelNumber(fileName));
                throw e;
            }
            // A name is only recorded after addStream succeeds, and each success is logged at Info
            // with no messages.
            fileNames.add(fileName);
            outputLog(logHandler, LogLevelEnum.Info, MigrationProcessStageEnum.Export, data.getKey(),
                    Collections.emptyList(), null, taskContext, getModelNumber(fileName));
        }
        return fileNames;
    }

    /**
     * 迁入: 处理迁移包 data 目录下的每个 JSON 数据文件(Excel 工作簿由 Excel 迁移处理器处理), 一个文件出错
     * 不影响其他文件. 每个文件处理前清空任务上下文中的错误信息, 文件的结果(级别与信息)经日志处理器记录.
     *
     * @param logHandler  日志处理器, 可为 null
     * @param taskContext 所属后台任务
     * @return 数据文件名 -> 处理结果, 按文件在迁移包中的顺序; 空文件及没有可处理数据的文件不在其中
     */
    public Map<String, PairTuple<LogLevelEnum, List<String>>> importFromZipFile(ZipFile zipFile, IDataMigrationLogHandler logHandler,
                                                                              BaseBackgroundTaskContext<Object> taskContext) throws ZipException {
        Map<String, PairTuple<LogLevelEnum, List<String>>> results = new LinkedHashMap<>();
        // Preparation runs before the version is read or any file is parsed.
        Collection<String> initMsgs = initFromMigrationFile(zipFile);
        if (initMsgs != null && !initMsgs.isEmpty()) {
            // Preparation messages are logged as warnings at the Parse stage with an empty model
            // number.
            outputLog(logHandler, LogLevelEnum.Warning, MigrationProcessStageEnum.Parse, null, initMsgs, null, taskContext, "");
        }
        List<FileHeader> fileHeaders = zipFile.getFileHeaders();
        // The version is read once and passed to every parse. It is null when the zip has no
        // version file.
        Integer dataVersion = readDataVersion(zipFile, fileHeaders);
        for (FileHeader fileHeader : fileHeaders) {
            String fileName = fileHeader.getFileName();
            // Skips the root dataversion file, folder entries and Excel workbooks.
            if (!isDataFile(fileName)) {
                continue;
            }
            String modelNumber = getModelNumber(fileName);
            T srcData;
            // try-with-resources closes the stream. A failure to open or parse is caught below as
            // well, so one bad file only records an Error result.
            try (InputStream inputStream = zipFile.getInputStream(fileHeader)) {
                srcData = parseFromMigrateFile(dataVersion, fileHeader, inputStream);
            } catch (Exception e) {
                logger.error("Parse migration file " + fileName + " failed", e);
                // A parse failure gets both a Parse-stage Error log and a results entry, then the
                // loop moves to the next file.
                PairTuple<LogLevelEnum, List<String>> result = new PairTuple<>(LogLevelEnum.Error, new LinkedList<>());
                result.getValue().add(e.getMessage());
                outputLog(logHandler, LogLevelEnum.Error, MigrationProcessStageEnum.Parse, null, result.getValue(), e, taskContext, modelNumber);
                results.put(fileName, result);
                continue;
            }
            if (srcData == null) {
                continue;
            }
            if (taskContext != null) {
                // Clearing here keeps messages gathered for the previous file from being counted
                // against this one.
                taskContext.getErrorMsg().clear();
            }
            PairTuple<LogLevelEnum, List<String>> result;
            Throwable throwable = null;
            try {
                // Called with no extra params.
                result = processMigrationData(srcData, taskContext);
            } catch (Exception e) {
                logger.error("Import migration file " + fileName + " failed", e);
                throwable = e;
                result = new PairTuple<>(LogLevelEnum.Error, new LinkedList<>());
                result.getValue().add(e.getMessage());
            }
            // Null means nothing to process: the file gets no log and no results entry.
            if (result == null) {
                continue;
            }
            // Logged at the Save stage with the level the processor chose, so warnings stay
            // warnings.
            outputLog(logHandler, result.getKey(), MigrationProcessStageEnum.Save, srcData, result.getValue(), throwable, taskContext, modelNumber);
            results.put(fileName, result);
        }
        // Runs after the loop even when individual files failed, since those failures were caught
        // per file.
        Collection<String> completeMsgs = completeMigrationProcess(zipFile);
        if (completeMsgs != null && !completeMsgs.isEmpty()) {
            // Completion messages are logged as warnings at the Publish stage.
            outputLog(logHandler, LogLevelEnum.Warning, MigrationProcessStageEnum.Publish, null, completeMsgs, null, taskContext, "");
        }
        return results;
    }

    /**
     * data 目录下的数据文件, 不含目录与 Excel 工作簿
     */
    protected boolean isDataFile(String fileName) {
        // The folder prefix check is case-sensitive, but extensions are compared in lower case.
        // For example, data/1001-R01.json passes, and so does a file with any other non-Excel
        // extension.
        String lowerName = fileName.toLowerCase(Locale.ROOT);
        return fileName.startsWith(MigrateDataTypeEnum.Migrate_Data.buildFilePath(""))
                && !fileName.endsWith("/")
                && !lowerName.endsWith(".xlsx") && !lowerName.endsWith(".xls");
    }

    /**
     * 数据文件对应的数据编码: 去掉目录与 .json 后缀, 形如 "id-编码" 的取编码, 如 data/1001-R01.json 得到 R01
     */
    protected static String getModelNumber(String fileName) {
        // For example, data/R01.json gives R01, with no id prefix. data/12-A-B.json gives A-B,
        // because only the first dash splits. data/x-R01.json keeps x-R01, because x is not
        // numeric.
        String baseName = fileName.substring(fileName.lastIndexOf('/') + 1);
        if (baseName.toLowerCase(Locale.ROOT).endsWith(".json")) {
            baseName = baseName.substring(0, baseName.length() - ".json".length());
        }
        int pos = baseName.indexOf('-');
        if (pos > 0 && StringUtils.isNumeric(baseName.substring(0, pos))) {
            return baseName.substring(pos + 1);
        }
        return baseName;
    }

    /**
     * 迁移包记录的数据版本; 没有版本文件或内容不是整数时为 null
     */
    private static Integer readDataVersion(ZipFile zipFile, List<FileHeader> fileHeaders) throws ZipException {
        for (FileHeader fileHeader : fileHeaders) {
            // Only the exact root entry named dataversion is matched. The first match decides.
            if (DATA_VERSION_FILE.equals(fileHeader.getFileName())) {
                try (InputStream inputStream = zipFile.getInputStream(fileHeader)) {
                    String text = IOUtils.readFully(inputStream).trim();
                    // The text is trimmed first, so a value with surrounding whitespace or a
                    // trailing newline still parses. Non-numeric text gives null.
                    return StringUtils.isNumeric(text) ? Integer.valueOf(text) : null;
                } catch (ZipException e) {
                    // Zip access errors are rethrown and stop the import before any file is
                    // processed. Other read or number failures yield null.
                    throw e;
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    private static void outputLog(IDataMigrationLogHandler logHandler, LogLevelEnum logLevel, MigrationProcessStageEnum stage,
                                  Object srcModel, Collection<String> msgs, Throwable throwable,
                                  BaseBackgroundTaskContext<Object> taskContext, String modelNumber) {
        // With no handler, logging is skipped and the import continues unaffected.
        if (logHandler != null) {
            logHandler.outputLog(logLevel, stage, srcModel, msgs, throwable, taskContext, modelNumber);
        }
    }
}
