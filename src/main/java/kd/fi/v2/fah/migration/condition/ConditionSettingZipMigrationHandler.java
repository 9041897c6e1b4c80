/*
 * Moves condition-value configurations between environments through zip files, exporting them as
 * JSON and importing them back by matching referenced records by number instead of id. On export,
 * getMigrationData loads each primary key and calls collectAndAddBaseDataNumForMigrationData,
 * which records every referenced base data id with its number and attaches the value settings or
 * dispatch entry rows to the config. On import, parseFromMigrateFile rebuilds the config and
 * processMigrationData validates it, rewriting old ids to ids found in the target environment.
 * Only if validation yields no errors does it assign fresh ids, replace any config with the same
 * number, save dispatch entries and run the publish operation, all inside one transaction.
 */
package kd.fi.v2.fah.migration.condition;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.logback.LogbackFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.sequence.SequenceReader;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.zip.ZipFile;
import kd.bos.zip.model.FileHeader;
import kd.bos.zip.model.ZipParameters;
import kd.fi.ai.util.IOUtils;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.autogen.enums.conditions.FahMulConditionUsageEnum;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.AppVersionEnum;
import kd.fi.v2.fah.constant.enums.ConditionOperatorCodeEnum;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.dao.sys.SysBasePropDataDaoImpl;
import kd.fi.v2.fah.datasource.FahQueryEntitySrcComType;
import kd.fi.v2.fah.dto.FahMulConditionOutDTO;
import kd.fi.v2.fah.event.FahTargetFieldEnum;
import kd.fi.v2.fah.getvaluehandle.condition.FahConditionGetValueCfg;
import kd.fi.v2.fah.log.LogLevelEnum;
import kd.fi.v2.fah.migration.common.FahMigrationCheckHelper;
import kd.fi.v2.fah.migration.common.IMigrationDataProcessor;
import kd.fi.v2.fah.migration.enums.MigrateDataTypeEnum;
import kd.fi.v2.fah.migration.zip.AbstractZipMigrationHandler;
import kd.fi.v2.fah.models.condition.FahConditionBranch;
import kd.fi.v2.fah.models.event.dispatch.EventGenRuleGrp;
import kd.fi.v2.fah.models.event.eventrule.ConstantValue;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSet;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;
import kd.fi.v2.fah.task.context.BaseBackgroundTaskContext;
import kd.fi.v2.fah.util.FahConditionSettingUtil;
import kd.fi.v2.fah.utils.DynamicExtractFieldValueSetDataHelper;
import kd.fi.v2.fah.utils.ExtractFieldUtils;
import kd.fi.v2.fah.utils.FahMigrateUtils;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.v2.fah.utils.serialize.FahSerializeHelper;
import kd.fi.v2.fah.utils.trans.FahTransUtils;

public class ConditionSettingZipMigrationHandler
        extends AbstractZipMigrationHandler<FahConditionGetValueCfg>
        implements IMigrationDataProcessor<ZipFile,FahConditionGetValueCfg> {
    private static final Log logger = LogbackFactory.getLog(ConditionSettingZipMigrationHandler.class);

    /**
     * Shared iterator returned for a null or empty key collection; it yields nothing and holds no
     * state, so one static instance serves every call. The cast from the raw EMPTY_LIST iterator
     * is unchecked.
     */
    private static final Iterator<PairTuple<FahConditionGetValueCfg, ZipParameters>> emptyIterator = (Iterator<PairTuple<FahConditionGetValueCfg, ZipParameters>>) Collections.EMPTY_LIST.iterator();

    public ConditionSettingZipMigrationHandler(){
        // Sets the category to the simple name of FahConditionGetValueCfg; getMigrateDataCategory
        // returns this same value.
        migrateDataCategory = FahConditionGetValueCfg.class.getSimpleName();
    }

    /**
     * Reports the code of the latest app version as a decimal string; note that
     * parseFromMigrateFile receives a dataVersion but does not read it.
     */
    public String getDataVersion() {
        return String.valueOf(AppVersionEnum.getCurrentLastVersion().getCode());
    }


    /**
     * Returns a lazy iterator, so each config is loaded and enriched only when next() is called
     * rather than all at once.
     */
    protected <LONG> Iterator<PairTuple<FahConditionGetValueCfg,ZipParameters>> getMigrationData(final Collection<LONG> pks) {
        if(pks == null || pks.isEmpty()) {
            return emptyIterator;
        }
        return new Iterator<PairTuple<FahConditionGetValueCfg, ZipParameters>>() {
            // Copies the keys when the iterator is built, so later changes to the caller's
            // collection do not change what gets exported.
            final Iterator<LONG> pkIds = (new ArrayList<>(pks)).iterator();
            private final ZipParameters zipParameter = new ZipParameters();
            // One ZipParameters and one PairTuple are reused for every element, and each next()
            // overwrites the key and the entry name. The caller must therefore finish with a
            // returned tuple before it asks for the next one.
            private final PairTuple<FahConditionGetValueCfg,ZipParameters> buffer = new PairTuple<>(null,zipParameter);

            @Override
            public boolean hasNext() {
                return pkIds.hasNext();
            }

            @Override
            public PairTuple<FahConditionGetValueCfg, ZipParameters> next() {
                // Skips null keys and keys whose config cannot be loaded, and keeps reading until
                // it finds a config it can load.
                while (pkIds.hasNext()){
                    LONG pk;
                    FahConditionGetValueCfg conditionGetValueCfg;
                    // The key is converted with toString and then Long.parseLong, so any key type
                    // whose text form is a decimal number works; non-numeric text throws
                    // NumberFormatException.
                    if((pk = pkIds.next())!=null && (conditionGetValueCfg = FahConditionSettingUtil.loadFahConditionGetValueCfg(Long.parseLong(pk.toString())))!=null){
                        // Adds the id-to-number maps, the value settings and the dispatch entries
                        // to the config before it is written, so the import side can resolve
                        // references by number.
                        collectAndAddBaseDataNumForMigrationData(conditionGetValueCfg);
                        // The entry name joins id and number. For example, id 1001 with number
                        // C001 gives "1001-C001.json", and buildFilePath then places it under the
                        // Migrate_Data path.
                        String fileName = conditionGetValueCfg.getId()+"-"+conditionGetValueCfg.getNumber() + ".json";
                        zipParameter.setFileNameInZip(MigrateDataTypeEnum.Migrate_Data.buildFilePath(fileName));
                        zipParameter.setFileComment(conditionGetValueCfg.getNumber());
                        buffer.setKey(conditionGetValueCfg);
                        return buffer;
                    }
                }
                return null;
            }
        };
    }

    /**
     * Gathers every base data id the config refers to, grouped by entity key, and turns each group
     * into an id-to-number map stored on the config. processMigrationData later reads that map as
     * basePropNumberMap. It also attaches value settings (normal usage) or dispatch entry rows
     * (dispatch scheme usage).
     */
    protected static void collectAndAddBaseDataNumForMigrationData(FahConditionGetValueCfg conditionCfg){
        // Final result keyed by entity key, holding old id to number; baseDataIdMap below only
        // collects the ids that are later queried in batches.
        Map<String, Map<Long, String>> idAndNumMap = new HashMap<>(16);
        Map<String, Set<Long>> baseDataIdMap = new HashMap<>(16);

        List<FahMulConditionOutDTO> targetFields = conditionCfg.getTargetFields();
        // Only two kinds of target field add ids. An event generation rule's event-line condition
        // adds an event line type, and an account rule's assist account type or cash item assist
        // account type adds a bd_asstacttype. Both read the id from getAsstactTypeId.
        for(FahMulConditionOutDTO targetField : targetFields){
            String outputTargetEntity = targetField.getOutputTargetEntity();
            String outputTargetField = targetField.getOutputTargetField();
            if("fah_evt_gen_rule".equals(outputTargetEntity)
                            && FahTargetFieldEnum.EVT_LINE_CONDITION.getNumber().equals(outputTargetField)){
                //事件行类型
                Long evtLineTypeId = targetField.getAsstactTypeId();
                baseDataIdMap.computeIfAbsent("fah_evt_linetype", t -> new HashSet<>())
                        .add(evtLineTypeId);
            }else if("fah_acctrule".equals(outputTargetEntity) &&
                    (FahTargetFieldEnum.ASSTACCTTYPE.getNumber().equals(outputTargetField)
                    || FahTargetFieldEnum.CASHITEM_ASSTACCTTYPE.getNumber().equals(outputTargetField))){
                //核算维度
                Long asstactTypeId = targetField.getAsstactTypeId();
                baseDataIdMap.computeIfAbsent("bd_asstacttype", t -> new HashSet<>())
                        .add(asstactTypeId);
            }
        }
        //收集判断条件字段
        conditionCfg.forEachBranchV2(branch ->{
            // A branch field that converts to a nonzero Long is treated as the id of a
            // fah_dvf_ref_expr record; a field that is not numeric or is zero adds nothing.
            String fld = branch.getField();
            Long refId = ObjectConverterFactory.getLong(fld);
            if(null != refId && refId != 0L){
                baseDataIdMap.computeIfAbsent("fah_dvf_ref_expr", t -> new HashSet<>())
                        .add(refId);
            }
            String oprValueDB = branch.getOprValueDB();
            ConditionOperatorCodeEnum oprType = branch.getOprType();
            // FieldEqual and FieldNotEqual compare with another field, so oprValueDB then names a
            // field rather than holding constant base data ids.
            boolean isField = ConditionOperatorCodeEnum.FieldEqual == oprType ||
                    ConditionOperatorCodeEnum.FieldNotEqual == oprType;
            if(!isField) {
                // In and Not_In store several ids in one value, so the helper is told to read the
                // multi-value form.
                boolean isMultiValue = ConditionOperatorCodeEnum.In == oprType ||
                        ConditionOperatorCodeEnum.Not_In == oprType;
                if(StringUtils.isNotEmpty(oprValueDB)){
                    // For constant comparisons oprValueDB is the JSON of a ConstantValue; an empty
                    // value skips collection.
                    ConstantValue constantValue = SerializationUtils.fromJsonString(oprValueDB, ConstantValue.class);
                    DynamicExtractFieldValueSetDataHelper.collectBaseDataId2(constantValue, isMultiValue, baseDataIdMap);
                }
            }
        });

        // For dispatch schemes, branch result ids point to fah_evt_disp_en rows rather than value
        // settings, so value-setting collection is skipped and the rows are loaded at the end
        // instead.
        boolean isDispatchScheme = FahMulConditionUsageEnum.DISPATCH_SCHEME == conditionCfg.getUsage();

        // Keyed by value-setting id, so a head setting and a branch setting with the same id end
        // up as one entry.
        Map<Long, DynamicExtractFieldValueSetData> valueSetDataMap = new HashMap<>();
        if(!isDispatchScheme) {
            //收集无条件取值
            if(conditionCfg.isNoCondition()){
                //无条件取值
                DynamicExtractFieldValueSetData valueSetData;
                // A no-condition config must have a loadable head value setting; if it does not,
                // the whole export stops with an error that names the config number.
                if ((valueSetData = ExtractFieldUtils.loadDynamicExtractFieldValueSetData(conditionCfg.getHeadValueSetting())) == null) {
                    throw new KDBizException(String.format(ResManager.loadKDString("加载条件取值配置“%1$s”的无条件取值设置失败，请检查无条件取值设置。",
                                    "ConditionSettingZipMigrationHandler_1","fi-ai-business"),
                            conditionCfg.getNumber()));
                }
                valueSetDataMap.put(conditionCfg.getHeadValueSetting(),valueSetData);
            }

            //获取条件取值
            conditionCfg.forEachBranchV2(branch -> {
                // Branches without a result setting id (null) are skipped; a branch whose setting
                // cannot be loaded stops the export and the message gives its seq.
                Long dvfCfgId = branch.getFinalResultDvfCfgId();
                if (dvfCfgId != null) {
                    DynamicExtractFieldValueSetData branchValueSetData;
                    if ((branchValueSetData = ExtractFieldUtils.loadDynamicExtractFieldValueSetData(dvfCfgId)) == null) {
                        throw new KDBizException(String.format(ResManager.loadKDString("加载条件取值配置“%1$s”的取值设置失败，请检查第%2$d行取值设置。",
                                        "ConditionSettingZipMigrationHandler_2","fi-ai-business"),
                                conditionCfg.getNumber(), branch.getSeq()));
                    }
                    valueSetDataMap.put(dvfCfgId, branchValueSetData);
                }
            });
            // Every value set is stamped with the config's source bill type before its base data
            // ids are collected by the helper.
            for (DynamicExtractFieldValueSetData valueSetData : valueSetDataMap.values()) {
                for (DynamicExtractFieldValueSet valueSet : valueSetData.getFieldValueSetList()) {
                    valueSet.setBillType(conditionCfg.getSrcBillType());
                }
                DynamicExtractFieldValueSetDataHelper.collectBaseDataId(valueSetData, baseDataIdMap);
            }
        }

        //基础资料数据ID转Number
        for (Map.Entry<String, Set<Long>> baseDataIdSet : baseDataIdMap.entrySet()) {
            // One batch query per entity key turns the collected ids into numbers; ids with no
            // match are not added by this step.
            Map<Long, String> numberMap =
                    DynamicExtractFieldValueSetDataHelper.batchQueryBaseDataNum(baseDataIdSet.getKey(), baseDataIdSet.getValue());
            idAndNumMap.computeIfAbsent(baseDataIdSet.getKey(), t -> new HashMap<>()).putAll(numberMap);
        }
        // The number map and the value settings are set on the config, so they are carried with it
        // into the migration file.
        conditionCfg.setBasePropNumberMap(idAndNumMap);

        conditionCfg.setAllValueCfgMap(valueSetDataMap);

        // 调度方案：收集调度方案明细(分录行)数据，用于迁移
        if (isDispatchScheme) {
            // Collects the nonzero result ids of the branches; under this usage they are ids of
            // fah_evt_disp_en rows.
            Set<Long> dispatchEntryIds = new HashSet<>();
            conditionCfg.forEachBranchV2(branch -> {
                Long dvfCfgId = branch.getFinalResultDvfCfgId();
                if (dvfCfgId != null && dvfCfgId != 0L) {
                    dispatchEntryIds.add(dvfCfgId);
                }
            });
            if (!dispatchEntryIds.isEmpty()) {
                // Loads the dispatch entry rows with their sub-entry event generation rules and
                // those rules' numbers, which the import side matches by number.
                DynamicObject[] dispatchEntries = BusinessDataServiceHelper.load(
                        "fah_evt_disp_en",
                        "id,number,dispatchid,valuezone,entryentity,entryentity.evtgenrule,entryentity.evtgenrule.number",
                        new QFilter[]{new QFilter("id", "in", dispatchEntryIds)});
                if (dispatchEntries != null && dispatchEntries.length > 0) {
                    Map<Long, EventGenRuleGrp> dispatchEntryMap = new HashMap<>(dispatchEntries.length);
                    for (DynamicObject d : dispatchEntries) {
                        EventGenRuleGrp entry = EventGenRuleGrp.fromDynamicObject(d);
                        // valuezone is set from the row after fromDynamicObject so that it travels
                        // with the group; the map is keyed by the row id that branches reference.
                        entry.setValueZone(d.getString("valuezone"));
                        dispatchEntryMap.put(entry.getId(), entry);
                    }
                    // The map is set only when rows were found, so it can stay null;
                    // parseFromMigrateFile and checkAndReplaceDispatchEntries both accept a null
                    // map.
                    conditionCfg.setDispatchEntryMap(dispatchEntryMap);
                }
            }
        }
    }

    @Override
    public Collection<String> initFromMigrationFile(ZipFile srcMigrationFile) {
        // Needs no setup from the whole migration file and returns null.
        return null;
    }

    @Override
    public FahConditionGetValueCfg parseFromMigrateFile(Integer dataVersion, FileHeader fileHeader, InputStream inputStream) {
        // A missing stream, or content that StringUtils.isEmptyEx reports as empty, yields null;
        // processMigrationData then also returns null.
        if(inputStream==null){
            return null;
        }
        String fileBuffer = IOUtils.readFully(inputStream);
        if(StringUtils.isEmptyEx(fileBuffer)){
            return null;
        }
        // Builds the config from the JSON text with FahSerializeHelper; for dispatch schemes a map
        // it leaves null is parsed again below from the same text.
        FahConditionGetValueCfg cfg = FahSerializeHelper.getInstance().parse(fileBuffer,FahConditionGetValueCfg.class);
        // 调度方案的 dispatchEntryMap 未反序列化出来时，从原始 JSON 中补充解析
        if (cfg != null && cfg.getDispatchEntryMap() == null
                && FahMulConditionUsageEnum.DISPATCH_SCHEME == cfg.getUsage()) {
            parseDispatchEntryMapFromJson(cfg, fileBuffer);
        }
        return cfg;
    }

    /**
     * 用 fastjson 从 JSON 中手动解析 dispatchEntryMap，并将 key 转为 Long。
     */
    private static void parseDispatchEntryMapFromJson(FahConditionGetValueCfg cfg, String jsonStr) {
        try {
            JSONObject root = JSON.parseObject(jsonStr);
            JSONObject mapObj = root.getJSONObject("dispatchEntryMap");
            // A missing or empty map leaves the config unchanged.
            if (mapObj == null || mapObj.isEmpty()) {
                return;
            }
            Map<Long, EventGenRuleGrp> dispatchEntryMap = new HashMap<>(mapObj.size());
            for (Map.Entry<String, Object> entry : mapObj.entrySet()) {
                // A key that is not numeric throws here; the catch below logs it and nothing is
                // set, so a partly built map never reaches the config.
                Long key = Long.valueOf(entry.getKey());
                EventGenRuleGrp grp = JSON.parseObject(
                        JSON.toJSONString(entry.getValue()), EventGenRuleGrp.class);
                if (grp != null) {
                    dispatchEntryMap.put(key, grp);
                }
            }
            // Sets the map only when at least one group was parsed, so the config keeps its null
            // map otherwise.
            if (!dispatchEntryMap.isEmpty()) {
                cfg.setDispatchEntryMap(dispatchEntryMap);
            }
        } catch (Exception e) {
            logger.error("parseDispatchEntryMapFromJson failed", e);
        }
    }

    @Override
    public PairTuple<LogLevelEnum,List<String>> processMigrationData(FahConditionGetValueCfg srcData, BaseBackgroundTaskContext<Object> taskContext, Object... params) {
        if(srcData==null){
            return null;
        }
        // Usage is read once, before the checks, because later steps branch on it in several
        // places.
        boolean isDispatchSchemeUsage = FahMulConditionUsageEnum.DISPATCH_SCHEME == srcData.getUsage();
        //校验并替换基础资料字段
        PairTuple<LogLevelEnum,List<String>> result = checkAndReplaceConditionSettingCfg(srcData);

        // 调度方案：额外校验调度方案明细分录行
        if (isDispatchSchemeUsage) {
            // Dispatch entries are checked even when the general check failed; their errors are
            // added to the same list and force the Error level.
            List<String> dispatchEntryErrors = checkAndReplaceDispatchEntries(srcData);
            if (CollectionUtils.isNotEmpty(dispatchEntryErrors)) {
                result.getValue().addAll(dispatchEntryErrors);
                result.setKey(LogLevelEnum.Error);
            }
        }

        String errorMsg = null;
        // Writes only when nothing above reached Error. With Error no id is replaced, nothing is
        // deleted and nothing is published.
        if(LogLevelEnum.Info == result.getKey() || LogLevelEnum.Warning == result.getKey()){
            // replaceId, saving the dispatch entries and publishing share one transaction handle,
            // so an exception marks all of these writes for rollback together.
            try(TXHandle handle = TX.required()){
                try{
                    //替换Id字段
                    replaceId(srcData);

                    // 调度方案：保存调度方案明细分录行
                    if (isDispatchSchemeUsage) {
                        // Runs after replaceId because each saved row takes srcData.getId() as its
                        // dispatchid, and replaceId sets that id, either to a fresh sequence id or
                        // to the id of the config being replaced.
                        saveDispatchEntries(srcData);
                    }

                    DynamicObject dynamicObject = FahTransUtils.transToDyn3(srcData);
                    // Publishes the rebuilt DynamicObject through the publish operation of
                    // fah_condition_setting; when it fails, FahMigrateUtils.onOpFailed builds the
                    // message and is given the handle.
                    OperationResult operationResult = OperationServiceHelper.executeOperate("publish", "fah_condition_setting", new DynamicObject[]{dynamicObject}, OperateOption.create());
                    if(!operationResult.isSuccess()){
                        errorMsg = FahMigrateUtils.onOpFailed(operationResult,handle);
                    }
                }catch (Exception exception){
                    // Any exception during the write becomes the error message, and the
                    // transaction is marked for rollback.
                    errorMsg = exception.getMessage() != null ? exception.getMessage() : exception.toString();
                    handle.markRollback();
                }
            }
        }
        if(null != errorMsg){
            result.setKey(LogLevelEnum.Error);
            result.getValue().add(errorMsg);
        }
        // A Warning result has already been written above; here it is reported as Error, in line
        // with the rule that warnings count as failures.
        if(result.getKey() == LogLevelEnum.Warning){
            result.setKey(LogLevelEnum.Error);
        }
        return result;
    }

    /**
     * Checks the imported config against the target environment and rewrites its ids in place.
     * Target fields are checked first, then the head value setting, then each branch. Any error in
     * the target fields returns at once, before the branches are checked.
     */
    protected static PairTuple<LogLevelEnum,List<String>> checkAndReplaceConditionSettingCfg(FahConditionGetValueCfg srcData){
        List<String> errorList = new ArrayList<>(10),
                warningList = new ArrayList<>(10);
        // The result holds errorList itself, so every message added to errorList shows up in the
        // returned result.
        PairTuple<LogLevelEnum,List<String>> result = new PairTuple<>(LogLevelEnum.Info, errorList);
        boolean isDispatchUsage = FahMulConditionUsageEnum.DISPATCH_SCHEME == srcData.getUsage();
        try{
            //校验基础资料数据id-number映射是否正常
            checkBasePropNumberMapAndBillType(srcData);

            //基础资料数据ID对应关系 key：基础资料标识，Map：oldId-newId
            Map<String, Map<Long, String>> basePropNumberMap = srcData.getBasePropNumberMap();
            // Builds old id to new id maps per entity key by looking up the exported numbers in
            // the target environment; later checks read both maps.
            Map<String, Map<Long, Long>> basePropNewIdMap = collectOldAndNewIdMap(basePropNumberMap);

            //校验目标字段
            List<FahMulConditionOutDTO> targetFields = srcData.getTargetFields();
            List<String> targetFieldErrorList = checkAndReplaceTargetFields(srcData.getUsage(),targetFields,basePropNumberMap,basePropNewIdMap, srcData.getSrcBillType(), srcData.getSrcBillEntry());
            if(CollectionUtils.isNotEmpty(targetFieldErrorList)){
                //校验失败，终止
                errorList.addAll(targetFieldErrorList);
                result.setKey(LogLevelEnum.Error);
                return result;
            }

            // Holds the exported value settings keyed by their old ids; the branch lookups below
            // rely on those old ids, because replaceDataAllId changes them only later.
            Map<Long, DynamicExtractFieldValueSetData> valueDataMap = srcData.getAllValueCfgMap();
            // 事件行条件的取值设置以事件行类型(refPropValue)对应目标字段，随目标字段替换为导入环境中的id
            if (FahMulConditionUsageEnum.EVT_LINE_CONDITION == srcData.getUsage()) {
                Map<Long, Long> newEvtLineTypeIdsMap = basePropNewIdMap.getOrDefault("fah_evt_linetype", Collections.emptyMap());
                for (DynamicExtractFieldValueSetData valueSetData : valueDataMap.values()) {
                    for (DynamicExtractFieldValueSet valueSet : valueSetData.getFieldValueSetList()) {
                        valueSet.setRefPropValue(newEvtLineTypeIdsMap.get(valueSet.getRefPropValue()));
                    }
                }
            }
            //校验无条件取值
            if(!isDispatchUsage) {
                if (srcData.isNoCondition()) {
                    //获取无条件取值
                    long headValueSetting = srcData.getHeadValueSetting();
                    DynamicExtractFieldValueSetData headValueSetData = valueDataMap.get(headValueSetting);
                    List<String> headValueSettingErrorList = checkAndReplaceHeadValueSetting(headValueSetData,basePropNumberMap,basePropNewIdMap);
                    if(CollectionUtils.isNotEmpty(headValueSettingErrorList)){
                        errorList.addAll(headValueSettingErrorList);
                    }
                } else {
                    // A config that has conditions gets head value setting 0, which
                    // replaceDataAllId leaves unchanged.
                    srcData.setHeadValueSetting(0L);
                }
            }

            String srcBillType = srcData.getSrcBillType();
            String srcBillEntry = srcData.getSrcBillEntry();
            //校验判断字段
            srcData.forEachBranchV2(branch ->{
                // A final node (empty next node number) gets its value setting attached here,
                // because checkAndReplaceBranch reads it through get_finalResultValueCvfCfg.
                if (!isDispatchUsage && StringUtils.isEmpty(branch.getNextNodeNo())) {
                    branch.set_finalResultValueCvfCfg(valueDataMap.get(branch.getFinalResultDvfCfgId()));
                }
                List<String> branchErrorList = checkAndReplaceBranch(
                        branch,
                        srcBillType,
                        srcBillEntry,
                        basePropNumberMap,
                        basePropNewIdMap,
                        isDispatchUsage,
                        warningList
                );
                if(CollectionUtils.isNotEmpty(branchErrorList)){
                    errorList.addAll(branchErrorList);
                }
            });

        }catch (Exception e){
            logger.error(e);
            errorList.add(e.getMessage());
        }
        // Errors outrank warnings. Warnings alone give the Warning level and are copied into
        // errorList, so the returned list contains them.
        if(!errorList.isEmpty()){
            result.setKey(LogLevelEnum.Error);
        }else if(!warningList.isEmpty()){
            result.setKey(LogLevelEnum.Warning);
            //告警当作失败处理
            errorList.addAll(warningList);
        }else {
            result.setKey(LogLevelEnum.Info);
        }
        return result;
    }

    /** 替换为导入环境中的id */
    protected static void replaceId(FahConditionGetValueCfg srcData){
        //替换id
        replaceDataAllId(srcData);
        // 校验number是否已在当前环境中存在
        Long id = checkConditionSettingExists(srcData);
        if (id != null) {
            //number重复时，直接覆盖
            logger.info("ConditionSettingZipMigrationHandler: {} will be covered", srcData.getNumber());
            replaceIdWhenSameNumber(srcData,id);
            deleteDataById(id);
        }
    }

    /** 替换为导入环境中的id */
    private static void replaceDataAllId(FahConditionGetValueCfg srcData) {
        // Draws one id from the sequence for the main table; every run gets a new id even when a
        // same-number config will later replace it.
        SequenceReader sReader = new SequenceReader(FAHCommonConstant.AI);
        Long[] mainIdSequence = (Long[]) sReader.getSequences(new Long[1], "fah_condition_setting", 1);
        srcData.setId(mainIdSequence[0]);

        // 调度方案：不处理 allValueCfgMap，dispatchEntryMap 在校验阶段已替换为新ID
        if (FahMulConditionUsageEnum.DISPATCH_SCHEME == srcData.getUsage()) {
            // Dispatch schemes return after the main id, because checkAndReplaceDispatchEntries
            // has already moved their branch result ids to the new dispatch entry ids.
            return;
        }

        Map<Long, DynamicExtractFieldValueSetData> allValueCfgMap = srcData.getAllValueCfgMap();

        if (allValueCfgMap == null || allValueCfgMap.isEmpty()) {
            return;
        }

        int valueCount = allValueCfgMap.size();
        // Draws one id per value setting from the fah_dyn_extfld_val sequence in a single call.
        Long[] branchIdSequences = (Long[]) sReader.getSequences(new Long[valueCount], "fah_dyn_extfld_val", valueCount);

        // 建立oldId->newId映射
        Map<Long, Long> oldToNewBranchIdMap = new HashMap<>(valueCount);
        int index = 0;
        // Pairs each old key with the next sequence id. For example, keys 11 and 22 with sequences
        // 901 and 902 give 11→901 and 22→902, in the map's iteration order; later lookups go
        // through this map, so the order does not matter.
        for (Long oldBranchId : allValueCfgMap.keySet()) {
            oldToNewBranchIdMap.put(oldBranchId, branchIdSequences[index++]);
        }

        // 按新ID重建取值设置映射
        Map<Long, DynamicExtractFieldValueSetData> newValueCfgMap = new HashMap<>(valueCount);
        for (Map.Entry<Long, DynamicExtractFieldValueSetData> entry : allValueCfgMap.entrySet()) {
            Long oldBranchId = entry.getKey();
            DynamicExtractFieldValueSetData valueSetData = entry.getValue();
            Long newBranchId = oldToNewBranchIdMap.get(oldBranchId);
            // The value set data is told its new id, which keeps it consistent with the key of the
            // rebuilt map.
            valueSetData.setBranchId(newBranchId);
            newValueCfgMap.put(newBranchId, valueSetData);
        }
        srcData.setAllValueCfgMap(newValueCfgMap);

        // 处理headValueSetting
        long headValueSetting = srcData.getHeadValueSetting();
        // A head setting of 0 means none and is kept; a nonzero head setting is replaced only when
        // the map holds it.
        if (headValueSetting != 0 && oldToNewBranchIdMap.containsKey(headValueSetting)) {
            srcData.setHeadValueSetting(oldToNewBranchIdMap.get(headValueSetting));
        }

        // 处理branch的finalResultDvfCfgId
        srcData.forEachBranchV2(branch -> {
            Long oldDvfCfgId = branch.getFinalResultDvfCfgId();
            // Branches whose result id is null or not in the map keep their old id.
            if (oldDvfCfgId != null && oldToNewBranchIdMap.containsKey(oldDvfCfgId)) {
                branch.setFinalResultDvfCfgId(oldToNewBranchIdMap.get(oldDvfCfgId));
            }
        });
    }

    /** 导入环境中number重复时将主表id替换成环境中已经存在的id，以达到覆盖的目的 */
    private static void replaceIdWhenSameNumber(FahConditionGetValueCfg srcData, Long id){
        //替换主表id
        srcData.setId(id);
    }

    /** 覆盖且number重复时删除旧ID数据 */
    private static void deleteDataById(Long id) {
        // 调度方案：删除主表前先删除关联的调度方案明细分录数据，避免留下孤儿数据
        DynamicObject condSetting = QueryServiceHelper.queryOne(
                "fah_condition_setting",
                "usage",
                new QFilter[]{new QFilter("id", "=", id)});
        // Entry rows are read and their dispatch entries deleted only when the stored usage text
        // equals "4".
        if (condSetting != null && "4".equals(condSetting.getString("usage"))) {
            // Returns one row per entry line of the config; a zero valuesetting is skipped.
            DynamicObjectCollection entryRows = QueryServiceHelper.query(
                    "fah_condition_setting",
                    "entryentity.valuesetting",
                    new QFilter[]{new QFilter("id", "=", id)});
            if (CollectionUtils.isNotEmpty(entryRows)) {
                Set<Long> dispatchEntryIds = new HashSet<>();
                for (DynamicObject row : entryRows) {
                    long valuesetting = row.getLong("entryentity.valuesetting");
                    if (valuesetting != 0L) {
                        dispatchEntryIds.add(valuesetting);
                    }
                }
                if (!dispatchEntryIds.isEmpty()) {
                    DeleteServiceHelper.delete(
                            "fah_evt_disp_en",
                            new QFilter[]{new QFilter("id", "in", dispatchEntryIds)});
                }
            }
        }
        //删除取值设置
        DeleteServiceHelper.delete("fah_dyn_extfld_val",new QFilter[]{new QFilter("ruleId","=",id)});
        //删除主表
        DeleteServiceHelper.delete("fah_condition_setting",new QFilter[]{new QFilter("id","=",id)});
    }

    /** 校验单据number是否在当前环境已存在 */
    protected static Long checkConditionSettingExists(FahConditionGetValueCfg srcData){
        QFilter numberFilter = new QFilter("number","=",srcData.getNumber());
        // Matches by number alone; when no row matches, the result is null and the caller creates
        // a new config instead of replacing one.
        DynamicObject dyo = QueryServiceHelper.queryOne("fah_condition_setting", "id", numberFilter.toArray());
        return dyo==null?null:dyo.getLong("id");
    }

    /**
     * Preconditions for every later check: the number map must exist, and the source bill and
     * entry must exist in the target environment; each failure throws a KDBizException with its
     * own message.
     */
    protected static void checkBasePropNumberMapAndBillType(FahConditionGetValueCfg srcData){
        Map<String, Map<Long, String>> basePropNumberMap = srcData.getBasePropNumberMap();
        if(null == basePropNumberMap){
            //基础资料映射为空，直接提示导入失败
            throw new KDBizException(FahMigrateUtils.getImportErrorMsg("fah_condition_setting"));
        }
        String srcBillType = srcData.getSrcBillType();
        String srcBillEntry = srcData.getSrcBillEntry();
        EntityType entityType;
        try{
            MainEntityType dataEntityType = FahQueryEntitySrcComType.getMainEntityType(srcBillType);
            // Kept inside the try, so any exception while the bill type is resolved is reported as
            // the source bill not existing.
            entityType = dataEntityType.getAllEntities().get(srcBillEntry);
        }catch (Exception e){
            throw new KDBizException(String.format(
                    ResManager.loadKDString("来源单据“%1$s”不存在。", "ConditionSettingZipMigrationHandler_7",
                            "fi-ai-business"), srcBillType));
        }
        if(null == entityType){
            throw new KDBizException(String.format(
                    ResManager.loadKDString("来源单据“%1$s”中不存在单据分录“%2$s”。", "ConditionSettingZipMigrationHandler_6",
                            "fi-ai-business"), srcBillType, srcBillEntry));
        }
    }

    /**
     * Rewrites target field ids according to usage and returns the errors found. A null usage
     * returns null, and the caller treats that as no errors.
     */
    protected static List<String> checkAndReplaceTargetFields(
            FahMulConditionUsageEnum usage,
            List<FahMulConditionOutDTO> targetFields,
            Map<String, Map<Long, String>> basePropNumberMap,
            Map<String, Map<Long, Long>> basePropNewIdMap,
            String srcBillType,
            String srcBillEntry
    ){
        if(null == usage){
            return null;
        }
        List<String> errorList = new ArrayList<>();
        switch (usage){
            case EVT_LINE_CONDITION: {
                Map<Long, Long> newEvtLineTypeIdsMap = basePropNewIdMap.getOrDefault("fah_evt_linetype", Collections.emptyMap());
                Map<Long, String> oldEvtLineTypeIdNumMap = basePropNumberMap.getOrDefault("fah_evt_linetype", Collections.emptyMap());
                for (FahMulConditionOutDTO targetField : targetFields) {
                    // For example, event line type 55 with a mapping to 77 is stored as 77; a type
                    // with no mapping adds an error that shows its exported number and stores 0.
                    long evtLineTypeId = targetField.getAsstactTypeId();
                    Long newEvtLineTypeId = newEvtLineTypeIdsMap.get(evtLineTypeId);
                    // 基础资料不存在
                    if (newEvtLineTypeId == null || newEvtLineTypeId == 0L) {
                        errorList.add(String.format(
                                ResManager.loadKDString("目标字段中事件行类型“%1$s”不存在。", "ConditionSettingZipMigrationHandler_8",
                                        "fi-ai-business"), oldEvtLineTypeIdNumMap.get(evtLineTypeId)));
                        newEvtLineTypeId = 0L;
                    }
                    targetField.setAsstactTypeId(newEvtLineTypeId);
                }
            }
                break;
            case ACCOUNT_RULE:
            case REVERSE_ADD_ASST: {
                Map<Long, Long> newAsstActIdsMap = basePropNewIdMap.getOrDefault("bd_asstacttype", Collections.emptyMap());
                Map<Long, String> oldAsstActIdNumMap = basePropNumberMap.getOrDefault("bd_asstacttype", Collections.emptyMap());
                for(FahMulConditionOutDTO targetField : targetFields){
                    long assActTypeId = targetField.getAsstactTypeId();
                    Long oldAssActTypeId = ObjectConverterFactory.getLong(assActTypeId,0L);
                    Long newAssActTypeId;
                    // An assist account type of 0 means none set; it stays 0 and adds no error,
                    // while a nonzero id with no mapping is an error.
                    if(oldAssActTypeId != 0L){
                        newAssActTypeId = newAsstActIdsMap.get(oldAssActTypeId);
                        // 基础资料不存在
                        if(newAssActTypeId == null || newAssActTypeId == 0L){
                            errorList.add(String.format(
                                    ResManager.loadKDString("目标字段中核算维度“%1$s”不存在。", "ConditionSettingZipMigrationHandler_9",
                                            "fi-ai-business"), oldAsstActIdNumMap.get(assActTypeId)));
                            newAssActTypeId = 0L;
                        }
                    }else{
                        newAssActTypeId = 0L;
                    }
                    targetField.setAsstactTypeId(newAssActTypeId);
                }
            }
                break;
            case BILL_FIELD:{
                //直接校验字段是否在来源单据中
                MainEntityType dataEntityType = FahQueryEntitySrcComType.getMainEntityType(srcBillType);
                // entityType cannot be null here, because checkBasePropNumberMapAndBillType
                // already rejected a missing entry for this same bill type.
                EntityType entityType = dataEntityType.getAllEntities().get(srcBillEntry);
                // Bill fields are only checked for existence on the entry; nothing is rewritten.
                for(FahMulConditionOutDTO targetField : targetFields){
                    String billField = targetField.getOutputTargetField();
                    DynamicProperty property = entityType.getProperty(billField);
                    if(null == property){
                        errorList.add(String.format(
                                ResManager.loadKDString("来源单据“%1$s”单据分录“%2$s”中不存在属性“%3$s”。",
                                        "ConditionSettingZipMigrationHandler_16", "fi-ai-business"),srcBillType, srcBillEntry, billField));
                    }
                }
            }
            break;
            default:
                break;
        }
        return errorList;
    }

    protected static List<String> checkAndReplaceHeadValueSetting(
            DynamicExtractFieldValueSetData headValueSetData,
            Map<String, Map<Long, String>> basePropNumberMap,
            Map<String, Map<Long, Long>> basePropNewIdMap
    ){
        List<String> errorList = new ArrayList<>();
        // A null head setting is a single error; otherwise each helper error is prefixed to show
        // it comes from the no-condition setting.
        if(null == headValueSetData){
            errorList.add(ResManager.loadKDString("无条件取值设置为空。",
                    "ConditionSettingZipMigrationHandler_10","fi-ai-business"));
        }else{
            List<String> valueSetDataCfgErrorList =checkAndReplaceValueSetDataCfg(headValueSetData,basePropNumberMap,basePropNewIdMap);
            if(CollectionUtils.isNotEmpty(valueSetDataCfgErrorList)){
                for(String err : valueSetDataCfgErrorList){
                    errorList.add(String.format(ResManager.loadKDString("无条件取值设置中，%1$s",
                            "ConditionSettingZipMigrationHandler_11","fi-ai-business"), err));
                }
            }
        }
        return errorList;
    }

    /**
     * Checks and rewrites one branch: its field, then its compared value, then, outside dispatch
     * usage, its final value setting. Errors are returned, while constant-value warnings go into
     * the shared warningList.
     */
    protected static List<String> checkAndReplaceBranch(
            FahConditionBranch branch,
            String srcBillType,
            String srcBillEntry,
            Map<String, Map<Long, String>> basePropNumberMap,
            Map<String, Map<Long, Long>> basePropNewIdMap,
            boolean isDispatchUsage,
            List<String> warningList
    ){
        List<String> errorList = new ArrayList<>();
        // Branches whose entry type is "1" skip the field and value checks and only go through the
        // value-setting check below.
        if(!"1".equals(branch.getEntryType())){
            String field = branch.getField();
            Long refFldCfgId = ObjectConverterFactory.getLong(field);
            // A numeric field is replaced by the new reference-field id, or by "0" when none
            // exists; checkRefField below reports that missing case as an error.
            if(refFldCfgId != null){
                Map<Long, Long> oldNewIdMap = basePropNewIdMap.getOrDefault("fah_dvf_ref_expr",
                        Collections.emptyMap());
                Long newRefCfgId = oldNewIdMap.get(refFldCfgId);
                if(null == newRefCfgId){
                    newRefCfgId = 0L;
                }
                //替换参考字段设置id
                branch.setField(newRefCfgId.toString());
            }
            //对比字段校验
            String errorMsg1 = checkBillField(
                    field,
                    srcBillType,
                    srcBillEntry,
                    basePropNewIdMap,
                    basePropNumberMap);
            if(StringUtils.isNotEmpty(errorMsg1)){
                errorList.add(String.format(
                        ResManager.loadKDString("第%1$d行字段配置中，%2$s",
                                "ConditionSettingZipMigrationHandler_12","fi-ai-business"),
                        branch.getSeq(), errorMsg1));
            }
            String oprValueDB = branch.getOprValueDB();
            //单据字段，校验单据字段
            if(branch.getOprType() == ConditionOperatorCodeEnum.FieldEqual || branch.getOprType() == ConditionOperatorCodeEnum.FieldNotEqual){
                String errorMsg2 = checkBillField(
                        oprValueDB,
                        srcBillType,
                        srcBillEntry,
                        basePropNewIdMap,
                        basePropNumberMap);
                if(StringUtils.isNotEmpty(errorMsg2)){
                    errorList.add(String.format(ResManager.loadKDString("第%1$d行值配置中，%2$s",
                            "ConditionSettingZipMigrationHandler_13","fi-ai-business"),
                            branch.getSeq(),errorMsg2));
                }
                //替换判断字段为业务字段时，这里没有改变oprValueDb，所以无需回写
            }else{
                // A constant is parsed, its base data ids rewritten, and then written back only
                // when checkAndReplaceConstantValue returns non-null; a null result means it holds
                // no base data and oprValueDB stays as it was.
                if(StringUtils.isNotEmpty(oprValueDB)){
                    ConstantValue constantValue = SerializationUtils.fromJsonString(oprValueDB, ConstantValue.class);
                    boolean isMultiValue = ConditionOperatorCodeEnum.In == branch.getOprType() ||
                            ConditionOperatorCodeEnum.Not_In == branch.getOprType();

                    PairTuple<List<String>,List<String>> constantValueResult = checkAndReplaceConstantValue(
                            constantValue,
                            isMultiValue,
                            basePropNumberMap,
                            basePropNewIdMap);
                    if(constantValueResult != null){
                        branch.setOprValueDB(SerializationUtils.toJsonString(constantValue));
                        List<String> cvErrors = constantValueResult.getKey();
                        List<String> cvWarnings = constantValueResult.getValue();

                        if(CollectionUtils.isNotEmpty(cvErrors)){
                            for(String error : cvErrors){
                                errorList.add(String.format(
                                        ResManager.loadKDString("第%1$d行值配置中，%2$s",
                                                "ConditionSettingZipMigrationHandler_13","fi-ai-business"),
                                        branch.getSeq(), error));
                            }
                        }
                        if(CollectionUtils.isNotEmpty(cvWarnings)){
                            for(String warning : cvWarnings){
                                // Value warnings go into the caller's warningList, so they lower
                                // the result only to Warning, which processMigrationData later
                                // reports as Error.
                                warningList.add(String.format(
                                        ResManager.loadKDString("第%1$d行值配置中，%2$s",
                                                "ConditionSettingZipMigrationHandler_13","fi-ai-business"),
                                        branch.getSeq(), warning));
                            }
                        }
                    }
                }
            }
        }

        // 非调度方案时校验取值设置
        if (!isDispatchUsage) {
            String nextNodeNo = branch.getNextNodeNo();
            // A final node must carry a value setting; without one, the branch has neither a value
            // nor a next node, which is an error.
            if(StringUtils.isEmpty(nextNodeNo)){
                //取值设置，最终节点时：下一个节点编码为空
                DynamicExtractFieldValueSetData valueCvfCfg = branch.get_finalResultValueCvfCfg();
                if(null == valueCvfCfg){
                    errorList.add(String.format(ResManager.loadKDString("第%1$d行，取值设置与下一节点编码都未设置。",
                            "ConditionSettingZipMigrationHandler_14","fi-ai-business"),
                            branch.getSeq()));
                }else{
                    List<String> valueSetDataCfgErrorList = checkAndReplaceValueSetDataCfg(valueCvfCfg,basePropNumberMap,basePropNewIdMap);
                    if(CollectionUtils.isNotEmpty(valueSetDataCfgErrorList)){
                        for(String err : valueSetDataCfgErrorList){
                            errorList.add(String.format(ResManager.loadKDString("第%1$d行取值设置中，%2$s",
                                    "ConditionSettingZipMigrationHandler_15","fi-ai-business"),
                                    branch.getSeq(), err));
                        }
                    }
                }
            }
        }
        return errorList;
    }

    /**
     * 校验并迁移调度方案分录的 fah_evt_gen_rule(子分录.evtgenrule) 编码
     */
    protected static List<String> checkAndReplaceDispatchEntries(FahConditionGetValueCfg srcData) {
        List<String> errorList = new ArrayList<>();
        Map<Long, EventGenRuleGrp> dispatchEntryMap = srcData.getDispatchEntryMap();
        if (dispatchEntryMap == null || dispatchEntryMap.isEmpty()) {
            return errorList;
        }
        //先收集所有需要查询的 evtGenRule 编码，到目标库按编码查询
        Set<String> allEvtRuleNumbers = new HashSet<>();
        for (EventGenRuleGrp grp : dispatchEntryMap.values()) {
            List<String> numbers = grp.getTargetEvtGenRuleNumbers();
            if (numbers != null) {
                // Numbers are gathered into a set, so a rule used by several groups is queried
                // only once.
                allEvtRuleNumbers.addAll(numbers);
            }
        }
        // 按编码精确查询目标库，构建 number->localId 映射
        Map<String, Long> evtRuleNumberToIdMap = new HashMap<>();
        if (!allEvtRuleNumbers.isEmpty()) {
            DynamicObject[] evtRules = BusinessDataServiceHelper.load(
                    "fah_evt_gen_rule",
                    "id,number",
                    new QFilter[]{new QFilter("number", "in", allEvtRuleNumbers)});
            if (evtRules != null) {
                for (DynamicObject evtRule : evtRules) {
                    // If two rules share a number, the row read last wins.
                    evtRuleNumberToIdMap.put(evtRule.getString("number"), evtRule.getLong("id"));
                }
            }
        }
        //校验并替换 EvtGenRuleGrp 中的 number->localId 映射
        for (EventGenRuleGrp grp : dispatchEntryMap.values()) {
            List<String> numbers = grp.getTargetEvtGenRuleNumbers();
            if (numbers == null || numbers.isEmpty()) {
                continue;
            }
            List<Long> newEvtRuleIds = new ArrayList<>(numbers.size());
            // For example, group numbers R1 and R2 with targets R1→8001 and R2→8002 give [8001,
            // 8002]; a number with no target adds an error and is left out of the list.
            for (String number : numbers) {
                Long localId = evtRuleNumberToIdMap.get(number);
                if (localId == null) {
                    errorList.add(String.format(
                            ResManager.loadKDString("事件规则组合%1$s引用的事件规则%2$s在导入环境中不存在。",
                                    "ConditionSettingZipMigrationHandler_26", "fi-ai-business"),
                            grp.getNumber(), number));
                } else {
                    newEvtRuleIds.add(localId);
                }
            }
            grp.setTargetEvtGenRules(newEvtRuleIds);
        }
        if (!errorList.isEmpty()) {
            return errorList;
        }
        // 生成新ID并更新引用关系
        Map<Long, Long> oldToNewEntryIdMap = new HashMap<>(dispatchEntryMap.size());
        for (Long oldId : dispatchEntryMap.keySet()) {
            // Each old entry id gets a new id from DB.genLongId, which saveDispatchEntries then
            // uses as the row id.
            Long newId = DB.genLongId("fah_evt_disp_en");
            oldToNewEntryIdMap.put(oldId, newId);
        }
        // 替换分录行中的 finalResultDvfCfgId
        srcData.forEachBranchV2(branch -> {
            Long oldDvfCfgId = branch.getFinalResultDvfCfgId();
            // Branch result ids are rewritten from old entry ids to new ones, so each branch
            // follows its group; ids not in the map stay unchanged.
            if (oldDvfCfgId != null && oldToNewEntryIdMap.containsKey(oldDvfCfgId)) {
                branch.setFinalResultDvfCfgId(oldToNewEntryIdMap.get(oldDvfCfgId));
            }
        });
        // 构建新的 dispatchEntryMap
        Map<Long, EventGenRuleGrp> newDispatchEntryMap = new HashMap<>(dispatchEntryMap.size());
        for (Map.Entry<Long, EventGenRuleGrp> entry : dispatchEntryMap.entrySet()) {
            Long newId = oldToNewEntryIdMap.get(entry.getKey());
            EventGenRuleGrp grp = entry.getValue();
            // The group id and the map key are both changed to the new id, so the key and the
            // group's own id stay equal.
            grp.setId(newId);
            newDispatchEntryMap.put(newId, grp);
        }
        srcData.setDispatchEntryMap(newDispatchEntryMap);

        return errorList;
    }

    /**
     * 保存调度方案明细分录行（通过 SaveServiceHelper 直接落库）
     */
    protected static void saveDispatchEntries(FahConditionGetValueCfg srcData) {
        Map<Long, EventGenRuleGrp> dispatchEntryMap = srcData.getDispatchEntryMap();
        if (dispatchEntryMap == null || dispatchEntryMap.isEmpty()) {
            return;
        }
        List<DynamicObject> entryDynObjects = new ArrayList<>(dispatchEntryMap.size());
        for (EventGenRuleGrp ruleGrp : dispatchEntryMap.values()) {
            DynamicObject entryObj = BusinessDataServiceHelper.newDynamicObject("fah_evt_disp_en");
            entryObj.set("id", ruleGrp.getId());
            entryObj.set("number", ruleGrp.getNumber());
            entryObj.set("valuezone", ruleGrp.getValueZone());
            // 设置所属主表ID，确保调度方案明细能关联回调度方案
            entryObj.set("dispatchid", srcData.getId());
            DynamicObjectCollection entryEntity = entryObj.getDynamicObjectCollection("entryentity");
            List<Long> evtRuleIds = ruleGrp.getTargetEvtGenRules();
            if (evtRuleIds != null) {
                for (Long evtRuleId : evtRuleIds) {
                    DynamicObject row = entryEntity.addNew();
                    row.set("evtgenrule", evtRuleId);
                }
            }
            entryDynObjects.add(entryObj);
        }
        if (!entryDynObjects.isEmpty()) {
            SaveServiceHelper.save(entryDynObjects.toArray(new DynamicObject[0]));
        }
    }

    /**
     * 校验并替换常量值中的基础资料值，不是基础资料值时返回null
     * @return PairTuple,key:错误提示，value：告警提示
     */
    protected static PairTuple<List<String>,List<String>> checkAndReplaceConstantValue(ConstantValue constantValue, boolean isMultiValue,
                                                         Map<String, Map<Long, String>> basePropNumberMap,
                                                         Map<String, Map<Long, Long>> basePropNewIdMap){
        // Returns null when neither a base data key nor a nonzero assist group is set, or when no
        // ids can be read from the value. In those cases the caller leaves the stored value
        // untouched.
        String baseDataType = constantValue.getBaseProp(); //基础资料标识
        Long assistGroupId = constantValue.getAssistProp(); //辅助资料分组id
        //基础资料和辅助资料都为空，说明不是基础资料，那么不用替换值
        if(StringUtils.isEmpty(baseDataType) && (null == assistGroupId || assistGroupId ==0L)){
            return null;
        }
        Object oprValue = constantValue.getValue();
        //判断值配置数据是否合法，是否值数据，不是则不用替换
        Set<Long> baseDataIds = DynamicExtractFieldValueSetDataHelper.collectIdsFromConstantValue(oprValue, isMultiValue);

        if(CollectionUtils.isEmpty(baseDataIds)){
            //oprValue非法
            return null;
        }
        // errorList is never filled in this method; every missing group or record becomes a
        // warning, so these problems only lower the level to Warning.
        List<String> errorList = new ArrayList<>(8);
        List<String> warningList = new ArrayList<>(8);
        //基础资料和辅助资料值不存在时的错误提示
        String errMsgPattern = ResManager.loadKDString("基础资料“%1$s”下不存在编码为“%2$s”的数据。",
                "ConditionSettingZipMigrationHandler_17","fi-ai-business");
        // The name used in messages: the base data key, or for assist data the group's exported
        // number.
        String baseDataTypeNum = baseDataType;
        // An assist group is first mapped to its new id. If the group is missing, the value and
        // the group are cleared and the method returns with one warning. Otherwise the ids are
        // looked up as bos_assistantdata_detail records.
        if(null != assistGroupId && 0L != assistGroupId){
            //辅助资料分组id不为空，说明是辅助资料
            Long newGroupId = basePropNewIdMap.getOrDefault("bos_assistantdatagroup",Collections.emptyMap())
                    .get(assistGroupId);
            baseDataTypeNum = basePropNumberMap.getOrDefault("bos_assistantdatagroup",Collections.emptyMap())
                    .get(assistGroupId);
            if(null == newGroupId || 0L == newGroupId){
                //辅助资料分组不存在,无需往下执行
                warningList.add(String.format(
                        ResManager.loadKDString("辅助资料分组“%1$s”不存在。",
                                "ConditionSettingZipMigrationHandler_18","fi-ai-business"), baseDataTypeNum));
                constantValue.setValue(null);
                constantValue.setAssistProp(null);
                return new PairTuple<>(errorList, warningList);
            }
            constantValue.setAssistProp(newGroupId);
            baseDataType = "bos_assistantdata_detail";
            errMsgPattern = ResManager.loadKDString("辅助资料分组“%1$s”下不存在编码为“%2$s”的数据。",
                    "ConditionSettingZipMigrationHandler_19","fi-ai-business");
        }
        if(StringUtils.isNotEmpty(baseDataType)){
            //回写的值
            Set<Long> newBaseDataIds = new LinkedHashSet<>();
            Map<Long, Long> oldNewIdMap = basePropNewIdMap.getOrDefault(baseDataType,Collections.emptyMap());
            String baseDataTypeKey = baseDataType;
            if("bos_assistantdata_detail".equals(baseDataType)){
                //辅助资料的编码映射按分组区分，key 带上分组id
                baseDataTypeKey = "bos_assistantdata_detail-" + assistGroupId;
            }
            //获取这个值数据，对应在当前环境中的Id
            List<String> missingMessages = new ArrayList<>(10);
            // Each old id is replaced by its target id; an id with no mapping produces a message
            // with the type name and the old record's number.
            for(Long baseDataId : baseDataIds){
                Long newBaseDataId = oldNewIdMap.get(baseDataId);
                if(null != newBaseDataId && 0L != newBaseDataId){
                    newBaseDataIds.add(newBaseDataId);
                }else{
                    String baseDataNum = basePropNumberMap.getOrDefault(baseDataTypeKey,Collections.emptyMap()).get(baseDataId);
                    missingMessages.add(String.format(errMsgPattern,baseDataTypeNum,baseDataNum));
                }
            }
            if(!missingMessages.isEmpty()){
                warningList.addAll(missingMessages);
                //有部分值数据不存在
                if(isMultiValue){
                    //多值，保留存在的值
                    if(CollectionUtils.isNotEmpty(newBaseDataIds)){
                        String valueStr = FahSerializeHelper.toJsonString(newBaseDataIds);
                        constantValue.setValue(valueStr);
                    }else{
                        //多选值为空时，直接将值设置为空
                        constantValue.setValue(null);
                    }
                }else{
                    constantValue.setValue(null);
                }
            }else if(CollectionUtils.isNotEmpty(newBaseDataIds)){
                //没有缺失的值数据
                if(isMultiValue){
                    //多值
                    String valueStr = FahSerializeHelper.toJsonString(newBaseDataIds);
                    constantValue.setValue(valueStr);
                }else{
                    Long newBaseDataId = newBaseDataIds.iterator().next();
                    constantValue.setValue(newBaseDataId);
                }
            }else {
                //值为空
                if(CollectionUtils.isEmpty(newBaseDataIds)){
                    constantValue.setValue(null);
                }
            }
        }
        return new PairTuple<>(errorList, warningList);
    }

    /**
     * A field that converts to a Long is a reference-field id and goes through checkRefField; any
     * other field is treated as a dotted property path on the source bill.
     */
    protected static String checkBillField(
            String field,
            String srcBillType,
            String srcBillEntry,
            Map<String, Map<Long, Long>> basePropNewIdMap,
            Map<String, Map<Long, String>> basePropNumberMap
    ){
        Long refFldCfgId = ObjectConverterFactory.getLong(field);
        if(refFldCfgId != null){
            return checkRefField(refFldCfgId,srcBillType,srcBillEntry,basePropNewIdMap, basePropNumberMap);
        }
        return checkFieldExists(field, srcBillType, srcBillEntry);
    }

    /**
     * Maps the old reference-field id to its target id, loads that record, and checks that its
     * source bill and entry fit the config's. It returns an error message or null.
     */
    protected static String checkRefField(
            Long refFldCfgId,
            String srcBillType,
            String srcBillEntry,
            Map<String, Map<Long, Long>> basePropNewIdMap,
            Map<String, Map<Long, String>> basePropNumberMap
    ){
        Map<Long, Long> oldNewIdMap = basePropNewIdMap.getOrDefault("fah_dvf_ref_expr", Collections.emptyMap());
        Long newRefCfgId = oldNewIdMap.get(refFldCfgId);

        Map<Long, String> oldIdNumMap = basePropNumberMap.getOrDefault("fah_dvf_ref_expr", Collections.emptyMap());
        String refNum = oldIdNumMap.get(refFldCfgId);

        // 基础资料不存在
        if(newRefCfgId == null || newRefCfgId == 0L){
            // A reference field with no target id is reported as missing, using its exported
            // number.
            return String.format(
                    ResManager.loadKDString("参考字段“%1$s”不存在。",
                            "ConditionSettingZipMigrationHandler_20","fi-ai-business"), refNum);
        }
        // The record is looked up by its exprdvfcfgid equal to the new id, and only the first row
        // returned is compared.
        QFilter filter = new QFilter("exprdvfcfgid","=",newRefCfgId);
        DynamicObjectCollection col =
                SysBasePropDataDaoImpl.queryBaseData("fah_dvf_ref_expr",null,"exprdvfcfgid,number,srcbilltype,srcbillentry",new QFilter[]{filter});
        if(CollectionUtils.isNotEmpty(col)){
            //存在，校验来源单据是否一致
            DynamicObject dynamicObject = col.get(0);
            String srcBillTypeRef = dynamicObject.getString("srcbilltype");
            String srcBillEntryRef = dynamicObject.getString("srcbillentry");
            boolean matched = checkRefFieldMatched(srcBillType,srcBillEntry,srcBillTypeRef,srcBillEntryRef);
            if(!matched){
                return String.format(ResManager.loadKDString("参考字段“%1$s”的来源单据“%2$s”的单据分录“%3$s”与条件取值配置的来源单据“%4$s”的单据分录“%5$s”不匹配。",
                        "ConditionSettingZipMigrationHandler_21","fi-ai-business"),
                        refNum,
                        srcBillTypeRef, srcBillEntryRef, srcBillType, srcBillEntry
                );
            }
        }else{
            // 基础资料不存在
            return String.format(
                    ResManager.loadKDString("参考字段“%1$s”不存在。",
                            "ConditionSettingZipMigrationHandler_20","fi-ai-business"), refNum);
        }
        return null;
    }

    /**
     * 判断参考字段的来源单据是否与条件取值配置的来源单据匹配
     * @return true：匹配，false：不匹配
     */
    protected static boolean checkRefFieldMatched(String srcBillType,String srcBillEntry,String srcBillTypeRef,String srcBillEntryRef){
        if(!Objects.equals(srcBillType, srcBillTypeRef)){
            //单据标识不一致，直接不匹配
            return false;
        }
        if(Objects.equals(srcBillEntry, srcBillEntryRef)){
            //单据分录一致，直接匹配
            return true;
        }
        MainEntityType dataEntityType = FahQueryEntitySrcComType.getMainEntityType(srcBillType);
        EntityType srcEntryType = dataEntityType.getAllEntities().get(srcBillEntry);
        EntityType srcEntryTypeRef = dataEntityType.getAllEntities().get(srcBillEntryRef);
        if(srcEntryType instanceof SubEntryType){
            //1.当前单据分录是子分录，校验他们的父级是否一致
            return srcEntryType.getParent().getName().equals(srcEntryTypeRef.getName()) ||
                    //2.当前条件取值的单据分录的父级的父级与参考字段的单据分录一致
                    srcEntryType.getParent().getParent().getName().equals(srcEntryTypeRef.getName());
        }else if(srcEntryType instanceof EntryType){
            //2.当前条件取值的单据分录的父级与参考字段的单据分录一致
            return srcEntryType.getParent().getName().equals(srcEntryTypeRef.getName());
        }
        return false;
    }

    protected static String checkFieldExists(String field, String srcBillType, String srcBillEntry) {
        // Splits a path such as a.b.c on literal dots; the first segment must be reachable from
        // the configured entry.
        String[] split = field.split("\\.");
        boolean fieldExists = checkFieldExists0(split[0], srcBillType, srcBillEntry);
        if(!fieldExists){
            return String.format(ResManager.loadKDString("来源单据“%1$s”的单据分录“%2$s”或其父级分录中不存在属性“%3$s”。",
                    "ConditionSettingZipMigrationHandler_22","fi-ai-business"),
                    srcBillType, srcBillEntry, split[0]);
        }
        String prefix = String.format(
                ResManager.loadKDString("来源单据“%1$s”的单据分录“%2$s”或其父级分录中的",
                        "ConditionSettingZipMigrationHandler_23","fi-ai-business"),
                srcBillType, srcBillEntry);
        // Each later segment is looked up on the base data entity of the segment before it. A
        // segment that is itself base data moves the walk into its own entity. A segment that is
        // not base data is allowed only as the last one.
        if(split.length > 1){
            //根据第一个属性找到基础资料属性
            IDataEntityProperty property = FahQueryEntitySrcComType.getMainEntityType(srcBillType)
                    .findProperty(split[0]);
            if (!(property instanceof BasedataProp)) {
                String msg = String.format(ResManager.loadKDString("属性“%1$s”不是基础资料，不能配置下级属性。",
                        "ConditionSettingZipMigrationHandler_25","fi-ai-business"), split[0]);
                return prefix + msg;
            }
            String baseEntityId = ((BasedataProp) property).getBaseEntityId();
            // Holds the path walked so far, so that error messages can name the exact property
            // where the walk stopped.
            StringBuilder propPrefix = new StringBuilder();
            propPrefix.append(split[0]);
            for(int i = 1; i < split.length; i++){
                String fieldNum = split[i];
                property = FahQueryEntitySrcComType.getMainEntityType(baseEntityId)
                        .findProperty(fieldNum);
                if(null == property){
                    String msg = String.format(
                            ResManager.loadKDString("属性“%1$s”绑定的基础资料“%2$s”中不存在属性“%3$s”。",
                                    "ConditionSettingZipMigrationHandler_24","fi-ai-business"),
                            propPrefix, baseEntityId, fieldNum);
                    return prefix + msg;
                }
                if(property instanceof BasedataProp){
                    baseEntityId = ((BasedataProp) property).getBaseEntityId();
                    propPrefix.append(".").append(fieldNum);
                }else{
                    if(i < split.length - 1){
                        propPrefix.append(".").append(fieldNum);
                        String msg = String.format(ResManager.loadKDString("属性“%1$s”不是基础资料，不能配置下级属性。",
                                "ConditionSettingZipMigrationHandler_25","fi-ai-business"), propPrefix);
                        return prefix + msg;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A property on a sub-entry must belong to the configured entry itself. A property on an entry
     * must belong to that entry, or the configured entry must be a sub-entry directly under it.
     * Properties elsewhere, such as the bill header, are always reachable.
     */
    protected static boolean checkFieldExists0(String field, String srcBillType, String srcBillEntry) {
        MainEntityType dataEntityType = FahQueryEntitySrcComType.getMainEntityType(srcBillType);

        IDataEntityProperty property = dataEntityType.findProperty(field);
        if(null == property){
            return false;
        }
        IDataEntityType parentEntity = property.getParent();
        if(parentEntity instanceof SubEntryType){
            return parentEntity.getName().equals(srcBillEntry);
        }else if(parentEntity instanceof EntryType){
            if(parentEntity.getName().equals(srcBillEntry)){
                return true;
            }else{
                //如果是多级分录上的字段，允许使用多层分录的下一层分录来配置
                EntityType srcEntryType = dataEntityType.getAllEntities().get(srcBillEntry);
                return srcEntryType instanceof SubEntryType &&
                        srcEntryType.getParent().getName().equals(parentEntity.getName());
            }
        }
        return true;
    }

    //校验动态取值设置是否有效
    protected static List<String> checkAndReplaceValueSetDataCfg(DynamicExtractFieldValueSetData valueCvfCfg,
                                                                  Map<String, Map<Long, String>> basePropNumberMap,
                                                                  Map<String, Map<Long, Long>> basePropNewIdMap){
        // The checks for value settings are done by FahMigrationCheckHelper, which receives the
        // new-id maps before the number maps.
        return FahMigrationCheckHelper.dynamicFieldCheck(valueCvfCfg, basePropNewIdMap, basePropNumberMap);
    }

    //收集基础资料数据，oldId -> newId
    protected static Map<String, Map<Long,Long>> collectOldAndNewIdMap(Map<String, Map<Long, String>> basePropNumberMap){
        // Builds the old id to new id maps by looking up the exported numbers in the target
        // environment.
        return DynamicExtractFieldValueSetDataHelper.collectOldAndNewIdMap(basePropNumberMap);
    }

    @Override
    public Collection<String> completeMigrationProcess(ZipFile srcMigrationFile) {
        // Nothing is left to do after all entries are processed, so no messages are returned.
        return Collections.emptyList();
    }

    protected Class<FahConditionGetValueCfg> getSerializeClass() {
        return FahConditionGetValueCfg.class;
    }

    public String getMigrateDataCategory() {
        return migrateDataCategory;
    }
}
