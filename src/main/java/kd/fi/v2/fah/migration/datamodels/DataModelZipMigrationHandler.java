/*
 * Exports data-model configurations into zip entries and imports them back. For export, an
 * iterator loads each model from the cache by key and stamps assistant-property fields with their
 * group number. It also names the zip entry after the model number. For import, parsed JSON
 * becomes a DataModelCfg, and processMigrationData does the rest. It validates master data,
 * rebinds the group, replaces drafts, and saves. It publishes only when no warnings were raised.
 * The skipPublishModels set lives across processMigrationData calls until reset() clears it.
 */
package kd.fi.v2.fah.migration.datamodels;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.zip.ZipFile;
import kd.bos.zip.model.FileHeader;
import kd.bos.zip.model.ZipParameters;
import kd.fi.ai.util.IOUtils;
import kd.fi.ai.util.MultiLangUtil;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.cache.cacheservice.DataModelCfgCacheService;
import kd.fi.v2.fah.cache.cacheservice.FAHDataCacheMgr;
import kd.fi.v2.fah.constant.enums.AppVersionEnum;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.dao.datamodel.DataModelDaoImpl;
import kd.fi.v2.fah.log.ILogHandler;
import kd.fi.v2.fah.log.LogLevelEnum;
import kd.fi.v2.fah.migration.common.IDataMigrationLogHandler;
import kd.fi.v2.fah.migration.common.IMigrationDataProcessor;
import kd.fi.v2.fah.migration.enums.MigrateDataTypeEnum;
import kd.fi.v2.fah.migration.zip.AbstractZipMigrationHandler;
import kd.fi.v2.fah.models.modeling.impl.DataModelCfg;
import kd.fi.v2.fah.models.modeling.impl.DataModelFieldCfg;
import kd.fi.v2.fah.models.modeling.impl.DataModelFieldCollection;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;
import kd.fi.v2.fah.task.context.BaseBackgroundTaskContext;
import kd.fi.v2.fah.util.ExtDataModelUtils;
import kd.fi.v2.fah.utils.DataModelUtils;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.v2.fah.utils.serialize.FahSerializeHelper;
import kd.fi.v2.fah.validator.processor.IMasterDataBatchValidateProcessor;
import kd.fi.v2.fah.validator.processor.MasterDataBatchValidateProcessor;

/**
 * 模型定义导入处理器
 *
 */
public class DataModelZipMigrationHandler extends AbstractZipMigrationHandler<DataModelCfg> implements IMigrationDataProcessor<ZipFile, DataModelCfg> {


    /**
     * Shared iterator returned whenever there are no keys to export.
     */
    private static final Iterator<PairTuple<DataModelCfg, ZipParameters>> emptyIterator = Collections.<PairTuple<DataModelCfg, ZipParameters>>emptyList().iterator();

    /**
     * Numbers of models with at least one field carrying a required condition. Once a number is
     * added, every later import of that number in this instance is saved but not published, until
     * reset().
     */
    protected Set<String> skipPublishModels = new HashSet<>();

    public DataModelZipMigrationHandler() {
        // The category is the simple class name, "DataModelCfg".
        this.migrateDataCategory = DataModelCfg.class.getSimpleName();
    }


    public void reset() {
        skipPublishModels.clear();
    }


    public String getDataVersion() {
        // The data version is the code of the current latest application version, rendered as a
        // string.
        return String.valueOf(AppVersionEnum.getCurrentLastVersion().getCode());
    }

    /**
     * Builds a lazy iterator that resolves each key only when next() is called. A null or empty
     * key collection yields the shared empty iterator.
     */
    protected <Long> Iterator<PairTuple<DataModelCfg, ZipParameters>> getMigrationData(Collection<Long> pks) {
        if (null == pks || pks.isEmpty()) return emptyIterator;

        return new Iterator<PairTuple<DataModelCfg, ZipParameters>>() {
            // The keys are copied into a new list up front, and iteration walks that copy.
            final Iterator<Long> pkIds = new ArrayList<>(pks).iterator();
            final DataModelCfgCacheService cfgCacheService = FAHDataCacheMgr.instance.getDataModelCfgCacheService();
            // One ZipParameters and one pair are reused for every element. Each next() overwrites
            // them, so a caller must finish with an element before requesting the next.
            private final ZipParameters zipParameter = new ZipParameters();
            private final PairTuple<DataModelCfg, ZipParameters> buffer = new PairTuple<>(null, zipParameter);

            @Override
            public boolean hasNext() {
                return pkIds.hasNext();
            }

            @Override
            public PairTuple<DataModelCfg, ZipParameters> next() {
                Long pk;
                DataModelCfg dataModelCfg;
                while (pkIds.hasNext()) {
                    // Null keys and keys the cache cannot resolve are skipped, and the loop moves
                    // to the following key.
                    if (null != (pk = pkIds.next()) && null != (dataModelCfg = (DataModelCfg) cfgCacheService.loadFromCache(pk))) {

                        // 为辅助属性字段记录辅助资料分组编码，供导入时使用
                        for (DataModelFieldCollection dataModelFields : dataModelCfg.getCollections()) {
                            BaseMutableArrayMapStorage<String, DataModelFieldCfg> fieldCfgs = dataModelFields.getCollections();
                            if (null != fieldCfgs) {
                                for (DataModelFieldCfg fieldCfg : fieldCfgs) {
                                    if (fieldCfg.getDataType() == DataValueTypeEnum.AssistProp) {
                                        QFilter gFilter = new QFilter("id", "=", fieldCfg.getRefAssistProp());
                                        // One query per assistant-property field looks up the
                                        // group by the field's referenced id. If no group is
                                        // found, the field keeps its previous refBaseProp.
                                        DynamicObject detail = QueryServiceHelper.queryOne("bos_assistantdatagroup", "number", new QFilter[]{gFilter});
                                        if (null != detail) {
                                            fieldCfg.setRefBaseProp(detail.getString("number"));
                                        }
                                    }
                                }
                            }
                        }

                        // The entry path is built from the model number, and the model name goes
                        // into the entry comment.
                        zipParameter.setFileNameInZip(MigrateDataTypeEnum.Migrate_Data.buildFilePath(dataModelCfg.getNumber()));
                        zipParameter.setFileComment(dataModelCfg.getName());
                        buffer.setKey(dataModelCfg);
                        return buffer;
                    }
                }

                // Reached when every remaining key was skipped, so next() can return null even
                // after hasNext() returned true.
                return null;
            }
        };
    }

    @Override
    public Collection<String> initFromMigrationFile(ZipFile srcMigrationFile) {
        // Nothing is prepared from the zip file before entries are parsed.
        return null;
    }

    @Override
    public DataModelCfg parseFromMigrateFile(Integer dataVersion, FileHeader fileHeader, InputStream inputStream) {
        // A missing stream or empty content yields no model rather than an error.
        if (inputStream == null) return null;

        String fileBuffer = IOUtils.readFully(inputStream);
        if (StringUtils.isEmptyEx(fileBuffer)) return null;

        DataModelCfg result = FahSerializeHelper.getInstance().parse(fileBuffer, DataModelCfg.class);
        // The parsed model is given the file's data version so it can adjust itself after loading.
        if (null != result)
            result.onAfterLoadMigrationDataModel(dataVersion);

        return result;
    }

    @Override
    public PairTuple<LogLevelEnum, List<String>> processMigrationData(DataModelCfg srcData,
                                                                      BaseBackgroundTaskContext<Object> taskContext,
                                                                      Object... params) {
        // Null input yields a null result, not an Info result.
        if (null == srcData) return null;
        // The result starts at Info with no messages. Later steps raise it to Warning or Error and
        // append text.
        PairTuple<LogLevelEnum, List<String>> result = new PairTuple<>(LogLevelEnum.Info, new LinkedList<>());

        final Long orgId = null;
        IDataMigrationLogHandler logHandler = new DataModelMigrationLogHandler();
        // Validation runs with a null organisation and logs through DataModelMigrationLogHandler.
        // Master data references are registered first, then the group is rebound, and only then is
        // the query-and-validate step run.
        IMasterDataBatchValidateProcessor validateProcessor = new MasterDataBatchValidateProcessor(orgId, (ILogHandler) logHandler, false, taskContext);
        DataModelUtils.registerValiateMasterData(srcData, validateProcessor);

        setRealGroup(srcData);

        validateProcessor.doQueryAndValidate(taskContext);

        List<String> warnInfoList = new ArrayList<>();
        // Collects the display label of every field that has a non-empty required condition. For
        // example, a field named Amount with number amt gives "Amount(amt)", which is then
        // expanded to its full path.
        for (DataModelFieldCollection dataModelFields : srcData.getCollections()) {
            BaseMutableArrayMapStorage<String, DataModelFieldCfg> fieldCfgs = dataModelFields.getCollections();
            if (null != fieldCfgs) {
                for (DataModelFieldCfg fieldCfg : fieldCfgs) {
                    String requiredCondition = fieldCfg.getRequiredCondition();
                    if (StringUtils.isNotEmptyEx(requiredCondition)) {
                        String name = MultiLangUtil.getStringFromLocaleString(fieldCfg.getMultiLangName(), fieldCfg.getName());
                        // 显示名称 + 真实的字段编码
                        String fieldName = name + "(" + fieldCfg.getNumber() + ")";
                        DataModelFieldCollection parent = fieldCfg.getParent();
                        String fieldFullName = DataModelUtils.getFieldFullName(fieldName, srcData, parent);

                        warnInfoList.add(fieldFullName);
                    }
                }
            }
        }
        // A single such field is enough to block publishing of this model number.
        if (!warnInfoList.isEmpty()) {
            skipPublishModels.add(srcData.getNumber());
        }

        DynamicObject model = DataModelDaoImpl.queryUnpublishedRecordByNumber(srcData.getNumber());
        // Deleting the existing draft first keeps one unpublished record per number after import.
        if (null != model) {//存在未发布草稿时先删除
            DataModelDaoImpl.deleteModelAndGroupEntryInfo(model.getLong("id"));
        }

        // 清除假id
        srcData.setId(null);
        // After the ids are cleared, a model with no published version is saved as a brand-new
        // record.
        srcData.setMasterId(null);
        boolean isPublished = false;
        // If a published version exists, the import keeps its master id. A separate unpublished
        // record is stored at once, and its id becomes the model's id for the save below.
        DynamicObject latestPublishedModel = DataModelDaoImpl.getLatestPublishedVersion(srcData.getNumber());
        if (null != latestPublishedModel) {
            isPublished = true;
            // 继承现有已发布模型
            srcData.setMasterId(latestPublishedModel.getLong("masterid"));
            // 存一条新的模型记录及其子表，不发布
            long newId = DataModelDaoImpl.saveNewDataModelForImport(srcData);
            // 新保存的id，placeHolder
            srcData.setId(newId);
        }

        // Any save-validation message sends the import to the Error branch without saving.
        List<String> errorMsgList = ExtDataModelUtils.validateCanSave(srcData);
        Long modelId = null;
        if (errorMsgList.isEmpty()) {
            modelId = DataModelDaoImpl.save(srcData);
            boolean checkStatus = true;

            // Errors collected in the task context during validation turn the result into Warning
            // and prevent publishing.
            List<String> errorMsg = taskContext.getErrorMsg();
            if (null != errorMsg && !errorMsg.isEmpty()) {
                result.setKey(LogLevelEnum.Warning);
                result.getValue().addAll(errorMsg);
                checkStatus = false;
            }
            if (skipPublishModels.contains(srcData.getNumber())) {
                String msg;
                // The wording depends on whether a published version already existed. The %s
                // receives the field labels joined by ", ", for example "Amount(amt), Qty(qty)".
                if (isPublished) {
                    msg = ResManager.loadKDString("字段“%s”存在必录条件，请点击修改进入草稿页面，重新配置必录条件后手动发布，否则可能发生未知的异常错误。",
                            "DataModelZipMigrationHandler_1", "fi-ai-business");
                } else {
                    msg = ResManager.loadKDString("字段“%s”存在必录条件，请重新配置必录条件后，再手动发布。否则可能发生未知的异常错误。",
                            "DataModelZipMigrationHandler_0", "fi-ai-business");
                }
                result.setKey(LogLevelEnum.Warning);
                result.getValue().add(String.format(msg, StringUtils.join(warnInfoList.toArray(),", ")));
                checkStatus = false;
            }
            if (checkStatus) {
                Object publishResult;
                // The saved model is reloaded by id and published. An exception's message, or its
                // text form when it has no message, is used as the publish result.
                DynamicObject newModel = DataModelDaoImpl.loadSingleDataModelById(modelId);
                try {
                    publishResult = DataModelDaoImpl.publish(newModel);
                } catch (Exception e) {
                    publishResult = null != e.getMessage() ? e.getMessage() : e.toString();
                }
                // Any non-null publish result counts as failure. A String is added as is, and a
                // Map is turned into a message for this model number. Other types only set the
                // level to Error.
                if (null != publishResult) {
                    result.setKey(LogLevelEnum.Error);
                    if (publishResult instanceof String) {
                        result.getValue().add((String) publishResult);
                    } else if (publishResult instanceof Map) {
                        result.getValue().add(ExtDataModelUtils.getMsgOfResult((Map) publishResult, srcData.getNumber()));
                    }
                }
            }
        } else {
            result.setKey(LogLevelEnum.Error);
            result.getValue().addAll(errorMsgList);
            // The record stored for an already published model is removed again when validation
            // fails.
            if (isPublished && null != srcData.getId())
                DataModelDaoImpl.deleteModelAndGroupEntryInfo(srcData.getId());
        }
        return result;
    }

    /**
     * Replaces the group reference from the file with a local group id. It first tries a group
     * whose number matches the model's group number, then the group numbered DefaultGroup. If
     * neither exists, the group is set to null.
     */
    private static void setRealGroup(DataModelCfg srcData) {
        Long newGroup = null;
        // 首选选择同名组，再尝试选择默认组
        if (null != srcData.getGroupNumber()) {
            DynamicObject group = QueryServiceHelper.queryOne("fah_ext_datamodel_group", "id", new QFilter[]{new QFilter("number", "=", srcData.getGroupNumber())});
            if (null != group) {newGroup = group.getLong("id");}
        }
        if (null == newGroup) {
            DynamicObject defaultGroup = QueryServiceHelper.queryOne("fah_ext_datamodel_group", "id", new QFilter[]{new QFilter("number", "=", "DefaultGroup")});
            if (null != defaultGroup) {newGroup = defaultGroup.getLong("id");}
        }

        srcData.setGroup(newGroup);
    }

    @Override
    public Collection<String> completeMigrationProcess(ZipFile srcMigrationFile) {
        // No finishing work is needed after all entries have been processed.
        return Collections.emptyList();
    }

    protected Class<DataModelCfg> getSerializeClass() {
        return DataModelCfg.class;
    }

    public String getMigrateDataCategory() {
        return this.migrateDataCategory;
    }
}
