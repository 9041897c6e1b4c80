/*
 * Exports group-and-merge rules into a zip migration package and imports them back into the
 * fah_groupmerge entity. On export, getMigrationData walks the requested primary keys and loads
 * each rule model. It attaches an id-to-number map for the rule's accounting purpose and constant
 * creator user, and names a JSON zip entry after the rule. On import, parseFromMigrateFile
 * deserializes one JSON entry, then processMigrationData runs checkMergeRule, which remaps ids by
 * number and collects errors. Only then does it delete any existing rule and save the new one in a
 * single transaction. The check methods change the model they validate, so they must run before
 * conversion and save.
 */
package kd.fi.v2.fah.migration.mergerule;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.logback.LogbackFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.zip.ZipFile;
import kd.bos.zip.model.FileHeader;
import kd.bos.zip.model.ZipParameters;
import kd.fi.ai.util.IOUtils;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.constant.enums.AppVersionEnum;
import kd.fi.v2.fah.constant.enums.event.VchValueSetTypeEnum;
import kd.fi.v2.fah.datasource.FahQueryEntitySrcComType;
import kd.fi.v2.fah.log.LogLevelEnum;
import kd.fi.v2.fah.migration.common.IMigrationDataProcessor;
import kd.fi.v2.fah.migration.enums.MigrateDataTypeEnum;
import kd.fi.v2.fah.migration.zip.AbstractZipMigrationHandler;
import kd.fi.v2.fah.models.groupmerge.GroupAndMergeRuleModel;
import kd.fi.v2.fah.models.groupmerge.ReBuildFieldConfig;
import kd.fi.v2.fah.task.context.BaseBackgroundTaskContext;
import kd.fi.v2.fah.util.FahGroupMergeModelUtil;
import kd.fi.v2.fah.utils.DynamicExtractFieldValueSetDataHelper;
import kd.fi.v2.fah.utils.FahMigrateUtils;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.v2.fah.utils.serialize.FahSerializeHelper;
import kd.fi.v2.fah.utils.trans.FahTransUtils;

/**
 * 分组合并规则迁移
 *
 */
public class MergeRuleZipMigrationHandler extends AbstractZipMigrationHandler<GroupAndMergeRuleModel> implements IMigrationDataProcessor<ZipFile, GroupAndMergeRuleModel> {

    private static final Log logger = LogbackFactory.getLog(MergeRuleZipMigrationHandler.class);

    /**
     * Shared immutable empty iterator returned when no primary keys are given, so no anonymous
     * iterator is built for that case.
     */
    private static final Iterator<PairTuple<GroupAndMergeRuleModel, ZipParameters>> emptyIterator = Collections.<PairTuple<GroupAndMergeRuleModel, ZipParameters>>emptyList().iterator();

    {
        // Instance initializer: sets the inherited category to the model's simple class name,
        // which getMigrateDataCategory returns.
        this.migrateDataCategory = GroupAndMergeRuleModel.class.getSimpleName();
    }

    public String getDataVersion() {
        // 数据版本当前使用应用版本编码
        return String.valueOf(AppVersionEnum.getCurrentLastVersion().getCode());
    }

    /**
     * Returns a lazy iterator: each rule is loaded and enriched only when next() is called; null
     * or empty pks yield the shared empty iterator.
     */
    protected <LONG> Iterator<PairTuple<GroupAndMergeRuleModel, ZipParameters>> getMigrationData(Collection<LONG> pks) {
        if (pks == null || pks.isEmpty()) {
            return emptyIterator;
        }
        return new Iterator<PairTuple<GroupAndMergeRuleModel, ZipParameters>>() {

            // Copies pks so that later changes the caller makes to its collection do not disturb
            // this iteration.
            final Iterator<LONG> pkIds = new ArrayList<>(pks).iterator();

            private final ZipParameters zipParameter = new ZipParameters();
            // One ZipParameters and one pair are reused for every element and overwritten by each
            // next(), so a caller must finish with a returned pair before asking for the next one.
            private final PairTuple<GroupAndMergeRuleModel, ZipParameters> buffer = new PairTuple<>(null, zipParameter);

            @Override
            public boolean hasNext() {
                // Reports only whether keys remain, not whether a loadable rule remains, so next()
                // can still return null after hasNext() returned true.
                return pkIds.hasNext();
            }

            @Override
            public PairTuple<GroupAndMergeRuleModel, ZipParameters> next() {
                LONG pk;
                // Consumes null keys and keys whose rule cannot be loaded until one rule is found;
                // if the keys run out first, null is returned.
                while(pkIds.hasNext()) {
                    if ((pk = pkIds.next()) != null) {
                        // The key goes through toString and then Long.parseLong, so keys of any
                        // type work as long as their text is a decimal long; other text throws
                        // NumberFormatException.
                        GroupAndMergeRuleModel mergeRule = FahGroupMergeModelUtil.getGroupAndMergeRuleModel(Long.parseLong(pk.toString()));
                        if (mergeRule != null) {
                            //收集补齐迁移需要的基础数据编码
                            collectAndAddBaseDataNumForMigrationData(mergeRule);

                            // Example: id 1001 and number GM01 give the entry name 1001-GM01.json,
                            // placed under the Migrate_Data path, and GM01 also becomes the entry
                            // comment.
                            String fileName = mergeRule.getId() + "-" + mergeRule.getNumber() + ".json";
                            zipParameter.setFileNameInZip(MigrateDataTypeEnum.Migrate_Data.buildFilePath(fileName));
                            zipParameter.setFileComment(mergeRule.getNumber());

                            buffer.setKey(mergeRule);
                            return buffer;
                        }
                    }
                }
                return null;
            }
        };
    }

    /**
     *  收集补齐迁移需要的基础数据编码
     */
    protected static void collectAndAddBaseDataNumForMigrationData(GroupAndMergeRuleModel mergeRule) {
        // 导出数据需要的基础数据编码{entityName:{id:number}}
        Map<String, Map<Long,String>> idAndNumMap = new HashMap<>(16);
        // 导出的基础数据{entityName,ids}
        Map<String,Set<Long>> baseDataIdSets = new HashMap<>(16);

        // Only two references are collected: the accounting purpose id, always, and the creator
        // user id when the first param entry is a constant; import later looks these records up by
        // the stored numbers.
        Long acctPurposeId = mergeRule.getAcctPurposeId();
        baseDataIdSets.computeIfAbsent("fah_evt_accountpurpose", t->new HashSet<>()).add(acctPurposeId);

        ReBuildFieldConfig[] param = mergeRule.getParam();
        // The first param entry is the one whose constant value is read as a bos_user id;
        // checkMergeRuleBaseData reads the same index on import.
        ReBuildFieldConfig creatorConfig = param[0];
        if(creatorConfig.getSetType() == VchValueSetTypeEnum.CONSTANT){
            Object value = creatorConfig.getValue();
            if (!StringUtils.isEmpty(value)) {
                // A non-empty constant must be the decimal text of a user id; other text throws
                // NumberFormatException.
                long creatorId = Long.parseLong(value.toString());
                baseDataIdSets.computeIfAbsent("bos_user", t->new HashSet<>()).add(creatorId);
            }
        }

        for (Map.Entry<String, Set<Long>> baseDataIdSet : baseDataIdSets.entrySet()) {
            // One batch query per entity name; the returned id-to-number map is stored under that
            // entity, e.g. bos_user mapped to {5: u001}.
            Map<Long, String> numberMap = DynamicExtractFieldValueSetDataHelper.batchQueryBaseDataNum(baseDataIdSet.getKey(), baseDataIdSet.getValue());
            idAndNumMap.computeIfAbsent(baseDataIdSet.getKey(), k->new HashMap<>()).putAll(numberMap);
        }
        // Replaces any earlier map on the model; checkMergeRuleBaseData reads this map back from
        // the imported model to find local records.
        mergeRule.setBasePropNumberMap(idAndNumMap);
    }

    @Override
    public Collection<String> initFromMigrationFile(ZipFile srcMigrationFile) {
        // Returns null: no package-wide setup is done before individual entries are processed.
        return null;
    }

    @Override
    public GroupAndMergeRuleModel parseFromMigrateFile(Integer dataVersion, FileHeader fileHeader, InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }

        // Reads the whole entry as text; a blank result yields null rather than an empty model.
        String fileBuffer = IOUtils.readFully(inputStream);
        // 反序列化 转内置模型类
        if (StringUtils.isEmptyEx(fileBuffer)) {
            return null;
        }
        return FahSerializeHelper.getInstance().parse(fileBuffer, GroupAndMergeRuleModel.class);
    }

    @Override
    public PairTuple<LogLevelEnum, List<String>> processMigrationData(GroupAndMergeRuleModel srcData, BaseBackgroundTaskContext<Object> taskContext, Object... params) {
        if (srcData == null) {
            return null;
        }

        //扩展字段Map
        Map<String, Long> extendFieldMap = new HashMap<>(8);

        // 【校验】 检查规则是否已存在，错误信息（基础资料、扩展字段、自定义字段），已存在表示此次是要编辑替换，则先删除旧的数据。
        PairTuple<LogLevelEnum, List<String>> result = checkMergeRule(srcData,extendFieldMap);
        String errorMsg = null;
        // The delete and save run only when every check passed; otherwise the check errors are
        // returned unchanged.
        if (LogLevelEnum.Info == result.getKey()) {
            // 校验通过且规则存在的执行替换；不存在的直接新增
            try (TXHandle h = TX.required()) {
                try {
                    // 已存在的规则先删除旧数据
                    boolean isUpdate = QueryServiceHelper.exists("fah_groupmerge", srcData.getId());
                    if (isUpdate) {
                        logger.info("--processMigrationData--mergerule:id:{}",srcData.getId());
                        DynamicObject existingObj = BusinessDataServiceHelper.loadSingle(srcData.getId(), "fah_groupmerge");
                        if (existingObj != null) {
                            OperationServiceHelper.executeOperate("delete", "fah_groupmerge", new DynamicObject[]{existingObj}, OperateOption.create());
                        }
                    }

                    DynamicObject dynamicObject = FahTransUtils.transToDyn1(srcData, extendFieldMap);
                    // 保存
                    OperationResult operationResult = OperationServiceHelper.executeOperate("save", "fah_groupmerge",
                            new DynamicObject[]{dynamicObject}, OperateOption.create());
                    if (operationResult.isSuccess()) {
                        // 保存后再次校验规则编码是否重复
                        DynamicObjectCollection dynamicObjects = BaseDataServiceHelper.queryBaseData("fah_groupmerge", null, new QFilter("number", "=", srcData.getNumber()), "id");
                        // More than one row means another rule besides the one just saved holds
                        // this number; rolling back undoes the delete and the save together.
                        if (dynamicObjects.size() > 1) {
                            errorMsg = String.format(ResManager.loadKDString("已存在分组合并规则“%1$s”。", "MergeRuleZipMigrationHandler_1", "fi-ai-business", new Object[] {}), srcData.getNumber());
                            // 编码重复，回滚本次保存
                            h.markRollback();
                        }
                    } else {
                        // The failed result and the transaction handle are both passed to
                        // FahMigrateUtils.onOpFailed, which supplies the message.
                        errorMsg = FahMigrateUtils.onOpFailed(operationResult, h);
                    }
                } catch(Exception exception) {
                    // Any exception, including from the delete or the conversion, marks the whole
                    // transaction for rollback and its message becomes the error.
                    errorMsg = exception.getMessage() != null ? exception.getMessage() : exception.toString();
                    h.markRollback();
                }
            }
        }

        // Transaction errors are appended to the list built by checkMergeRule, which is empty here
        // because the save only ran on Info.
        if (null != errorMsg) {
            result.setKey(LogLevelEnum.Error);
            result.getValue().add(errorMsg);
        }
        return result;
    }

    /**
     * Runs all checks and collects their messages instead of stopping at the first. An exception,
     * such as the KDBizException from checkMergeRuleExists, skips the checks after it and is
     * recorded as a message.
     */
    protected static PairTuple<LogLevelEnum, List<String>> checkMergeRule(GroupAndMergeRuleModel srcData, Map<String, Long> extendFieldMap){
        List<String> errorList = new LinkedList<>();
        // Starts as Info; the final level is decided from the error list at the end.
        PairTuple<LogLevelEnum, List<String>> result = new PairTuple(LogLevelEnum.Info, errorList);
        try {
            // 校验规则是否存在
            checkMergeRuleExists(srcData);
            // 校验基础资料，扩展字段，自定义字段
            String err1 = checkMergeRuleBaseData(srcData);
            if (err1 != null) {
                errorList.add(err1);
            }
            String err2 = checkMergeRuleExtField(srcData,extendFieldMap);
            if (err2 != null) {
                errorList.add(err2);
            }
            List<String> err3List = checkMergeRuleCustomField(srcData);
            if (!err3List.isEmpty()) {
                errorList.addAll(err3List);
            }
        }catch (Exception e){
            logger.error(e);
            errorList.add(e.getMessage());
        }

        result.setKey(errorList.isEmpty() ? LogLevelEnum.Info : LogLevelEnum.Error);
        return result;
    }

    /**
     * Runs only when custom merge fields are set, then checks every bill type in
     * getBillMergeField; each bill with missing fields gets one message listing all of them.
     */
    protected static List<String> checkMergeRuleCustomField(GroupAndMergeRuleModel srcData) {
        List<String> errList = new ArrayList<>(2);
        if (CollectionUtils.isNotEmpty(srcData.getCustomMergeFields())) {
            // billtype -> field
            Map<String, List<String>> billMergeFieldMap = srcData.getBillMergeField();
            for (Map.Entry<String, List<String>> billMergeFieldEntry : billMergeFieldMap.entrySet()) {
                String srcBillType = billMergeFieldEntry.getKey();
                List<String> fieldSet = billMergeFieldEntry.getValue();
                List<String> notExistsFieldList = new ArrayList<>();
                try {
                    // Any exception while resolving the bill's entity type or its properties is
                    // reported as the bill not existing, and the loop moves on to the next bill.
                    MainEntityType dataEntityType = FahQueryEntitySrcComType.getMainEntityType(srcBillType);
                    for (String field : fieldSet) {
                        if (null == dataEntityType.getProperty(field)) {
                            notExistsFieldList.add(field);
                        }
                    }
                    if (CollectionUtils.isNotEmpty(notExistsFieldList)) {
                        // (自定义字段“*”在单据“*”中不存在。)
                        String err = String.format(ResManager.loadKDString("自定义字段“%1$s”在单据“%2$s”中不存在。", "MergeRuleZipMigrationHandler_7", "fi-ai-business", new Object[] {}), String.join(",",notExistsFieldList), srcBillType);
                        errList.add(err);
                    }
                }catch (Exception e){
                    // (自定义字段引用的单据“*”不存在。)
                    String err = String.format(ResManager.loadKDString("自定义字段引用的单据“%1$s”不存在。", "MergeRuleZipMigrationHandler_8", "fi-ai-business", new Object[] {}), srcBillType);
                    errList.add(err);
                }
            }
        }
        return errList;
    }

    /**
     * Head and entry extension field numbers are checked together against fah_acctextendfield.
     * Found numbers go into extendFieldMap as number-to-id pairs for the later conversion. Missing
     * numbers are joined with semicolons into one message.
     */
    protected static String checkMergeRuleExtField(GroupAndMergeRuleModel srcData,Map<String, Long> extendFieldMap){
        String err = null;
        // 校验扩展字段是否存在
        List<String> extendFieldList = new ArrayList<String>();
        List<String> headExtendFieldList = srcData.getHeadNeedSameExtField();
        List<String> entryExtendFieldList = srcData.getEntryExtendField();
        if(CollectionUtils.isNotEmpty(headExtendFieldList)){
            extendFieldList.addAll(headExtendFieldList);
        }
        if(CollectionUtils.isNotEmpty(entryExtendFieldList)){
            extendFieldList.addAll(entryExtendFieldList);
        }
        if(CollectionUtils.isNotEmpty(extendFieldList)){
            DynamicObjectCollection extendFieldDOList = BaseDataServiceHelper.queryBaseData("fah_acctextendfield", null, new QFilter("number", "in", extendFieldList), "id,number");
            // Collectors.toMap throws IllegalStateException if two rows share a number;
            // checkMergeRule catches it and records its message.
            Map<String, Long> numIdMap = extendFieldDOList.stream().collect(Collectors.toMap(e -> e.getString("number"), e -> e.getLong("id")));
            extendFieldMap.putAll(numIdMap);
            List<String> notExistsExtendFieldList = new ArrayList<>();
            for (String extField : extendFieldList) {
                // A number present in both the head and entry lists is checked twice and, if
                // missing, named twice.
                if(null == extendFieldMap.get(extField)) {
                    notExistsExtendFieldList.add(extField);
                }
            }
            if(CollectionUtils.isNotEmpty(notExistsExtendFieldList)){
                err = String.format(ResManager.loadKDString("引用的扩展字段“%1$s”不存在。", "MergeRuleZipMigrationHandler_6", "fi-ai-business", new Object[] {}),String.join(";",notExistsExtendFieldList));
            }
        }
        return err;
    }

    /**
     * Remaps source-environment ids to local ids by looking up the exported numbers. On success
     * the model is changed in place: accounting purpose id, creator config value and description.
     * Each failing step assigns err, so when several fail only the last message is returned.
     */
    protected static String checkMergeRuleBaseData(GroupAndMergeRuleModel srcData) {
        // 存储错误信息
        String err = null;
        // 根据需转换的基础资料数据编码取出id和编码信息
        Map<String, Map<Long, String>> basePropNumberMap = srcData.getBasePropNumberMap();
        if(null == basePropNumberMap){
            // Without a number map nothing can be remapped, so a generic import error for
            // fah_groupmerge is returned.
            err = FahMigrateUtils.getImportErrorMsg("fah_groupmerge");
        } else {
            // 核算目的
            Long acctPurposeId = srcData.getAcctPurposeId();
            // If the map lacks the entity or the id, the number is null and is passed as-is to the
            // query.
            String acctPurposeNum = basePropNumberMap.getOrDefault("fah_evt_accountpurpose",new HashMap<>(1)).get(acctPurposeId);
            DynamicObjectCollection acctPurposeList = BaseDataServiceHelper.queryBaseData("fah_evt_accountpurpose", null, new QFilter("number", "=", acctPurposeNum), "id");
            if(CollectionUtils.isEmpty(acctPurposeList)){
                err = String.format(ResManager.loadKDString("核算目的“%1$s”不存在。", "MergeRuleZipMigrationHandler_3", "fi-ai-business", new Object[] {}),acctPurposeNum);
            } else {
                // The first matching row's id replaces the source accounting purpose id.
                srcData.setAcctPurposeId(acctPurposeList.get(0).getLong("id"));
            }

            // 凭证头字段重新取值分录
            ReBuildFieldConfig[] param = srcData.getParam();
            // Exactly four entries are required; a null array or any other count is an error and
            // the creator check is skipped.
            if (null == param || param.length != 4) {
                err = String.format(ResManager.loadKDString("凭证头字段重新取值分录错误。", "MergeRuleZipMigrationHandler_4", "fi-ai-business", new Object[] {}));
            } else {
                ReBuildFieldConfig creatorConfig = param[0];
                if(creatorConfig.getSetType() == VchValueSetTypeEnum.CONSTANT){
                    Object value = creatorConfig.getValue();
                    if (!StringUtils.isEmpty(value)) {
                        long creatorId = Long.parseLong(value.toString());
                        String userNum = basePropNumberMap.getOrDefault("bos_user",new HashMap<>(1)).get(creatorId);
                        DynamicObjectCollection userList = BaseDataServiceHelper.queryBaseData("bos_user", null, new QFilter("number", "=", userNum), "id,name");
                        if(CollectionUtils.isEmpty(userList)){
                            err = String.format(ResManager.loadKDString("制单人固定取值设置的用户“%1$s”不存在。", "MergeRuleZipMigrationHandler_5", "fi-ai-business", new Object[] {}),userNum);
                        } else {
                            // Replaces the source user id with the local user's id as text, and
                            // sets the description to that user's name.
                            creatorConfig.setValue(userList.get(0).getString("id"));
                            creatorConfig.setDescription(userList.get(0).getString("name"));
                        }
                    }
                }
            }
        }
        return err;
    }

    /**
     * Resolves identity by number first: a stored rule with the same number lends its id to the
     * model, so the import replaces that rule. Only when no rule has this number is the source id
     * checked; if a different rule already holds that id, this throws.
     */
    protected static void checkMergeRuleExists(GroupAndMergeRuleModel mergeRuleModel){
        // 编码唯一，此处查出的mergeRule要么是传过来的本规则，要么就是库存在同编码的其它规则
        DynamicObjectCollection dynamicObjects = BaseDataServiceHelper.queryBaseData("fah_groupmerge", null, new QFilter("number", "=", mergeRuleModel.getNumber()), "id");
        if (dynamicObjects.size() > 0) {
            long existingId = dynamicObjects.get(0).getLong("id");
            mergeRuleModel.setId(existingId);
            logger.info("--checkMergeRuleExists--mergerule:number:{},id:{}", mergeRuleModel.getNumber(), existingId);
        } else {
            // 编码不存在时，id已被占用则报错
            boolean exists = QueryServiceHelper.exists("fah_groupmerge", mergeRuleModel.getId());
            if (exists) {
                String err = String.format(ResManager.loadKDString("已迁入分组合并规则：%1$d-%2$s。", "MergeRuleZipMigrationHandler_2", "fi-ai-business", new Object[] {}), mergeRuleModel.getId(), mergeRuleModel.getNumber());
                throw new KDBizException(err);
            }
        }
    }

    @Override
    public Collection<String> completeMigrationProcess(ZipFile srcMigrationFile) {
        // Nothing is done after all entries are processed; returns an empty list rather than null.
        return Collections.emptyList();
    }

    /**
     * Same model type that parseFromMigrateFile deserializes entries into.
     */
    protected Class<GroupAndMergeRuleModel> getSerializeClass() {
        return GroupAndMergeRuleModel.class;
    }

    /**
     * Returns the category set by the instance initializer.
     */
    public String getMigrateDataCategory() {
        return migrateDataCategory;
    }
}
