/*
 * Contract of a data import from a migration file: prepare from the file, parse each data file of
 * it into a model and process that model (check, replace references, save), then finish. Each step
 * may return messages to record; processing returns a result level with its messages.
 */
package kd.fi.v2.fah.migration.common;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;

import kd.bos.zip.model.FileHeader;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.log.LogLevelEnum;
import kd.fi.v2.fah.task.context.BaseBackgroundTaskContext;

/**
 * 迁入处理: 先由迁移文件做准备, 再逐个解析迁移文件中的数据文件并处理(校验、替换引用、保存), 最后收尾.
 *
 * @param <S> 迁移文件类型, 如 zip 文件
 * @param <T> 迁移的数据模型类型
 */
public interface IMigrationDataProcessor<S, T> {

    /**
     * 处理数据文件之前的准备
     *
     * @return 需记录的信息, 可为 null
     */
    Collection<String> initFromMigrationFile(S srcMigrationFile);

    /**
     * 把一个数据文件解析为数据模型
     *
     * @param dataVersion 迁移文件的数据版本, 可为 null
     * @return 数据模型; 文件为空时为 null
     */
    T parseFromMigrateFile(Integer dataVersion, FileHeader fileHeader, InputStream inputStream);

    /**
     * 处理一个数据模型
     *
     * @return 结果级别与信息; 没有可处理的数据时为 null
     */
    PairTuple<LogLevelEnum, List<String>> processMigrationData(T srcData, BaseBackgroundTaskContext<Object> taskContext, Object... params);

    /**
     * 全部数据文件处理之后的收尾
     *
     * @return 需记录的信息, 可为 null
     */
    Collection<String> completeMigrationProcess(S srcMigrationFile);

    /**
     * 迁移数据的类别
     */
    String getMigrateDataCategory();
}
