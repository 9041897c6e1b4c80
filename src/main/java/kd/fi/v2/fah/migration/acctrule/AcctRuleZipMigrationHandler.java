/*
 * Exports accounting-rule configurations into zip entries and imports them back. getMigrationData
 * lazily walks the given keys and loads each configuration from the cache. It then resolves the
 * numbers of the records the configuration points to and yields the configuration with its zip
 * entry settings. On import, parseFromMigrateFile deserializes one JSON entry, and
 * processMigrationData uses the stored numbers to map old ids to ids in the target system. It then
 * runs the checks and saves and publishes the rule in one transaction. The returned pair holds a
 * log level and the messages gathered along the way.
 */
package kd.fi.v2.fah.migration.acctrule;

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

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.zip.ZipFile;
import kd.bos.zip.model.FileHeader;
import kd.bos.zip.model.ZipParameters;
import kd.fi.ai.util.IOUtils;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.cache.cacheservice.AcctRuleCfgCacheService;
import kd.fi.v2.fah.cache.cacheservice.FAHDataCacheMgr;
import kd.fi.v2.fah.constant.enums.AppVersionEnum;
import kd.fi.v2.fah.dao.event.FahAcctRuleDaoImpl;
import kd.fi.v2.fah.dto.AcctRuleCheckError;
import kd.fi.v2.fah.log.LogLevelEnum;
import kd.fi.v2.fah.migration.common.IMigrationDataProcessor;
import kd.fi.v2.fah.migration.enums.MigrateDataTypeEnum;
import kd.fi.v2.fah.migration.zip.AbstractZipMigrationHandler;
import kd.fi.v2.fah.models.event.acctrule.AcctInfo;
import kd.fi.v2.fah.models.event.acctrule.AcctPurposeCollection;
import kd.fi.v2.fah.models.event.acctrule.AcctRuleCfg;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSet;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;
import kd.fi.v2.fah.task.context.BaseBackgroundTaskContext;
import kd.fi.v2.fah.utils.DynamicExtractFieldValueSetDataHelper;
import kd.fi.v2.fah.utils.EventRuleUtils;
import kd.fi.v2.fah.utils.FahMigrateUtils;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.v2.fah.utils.serialize.FahSerializeHelper;

public class AcctRuleZipMigrationHandler extends AbstractZipMigrationHandler<AcctRuleCfg> implements IMigrationDataProcessor<ZipFile, AcctRuleCfg> {

    private static final Log logger = LogFactory.getLog(AcctRuleZipMigrationHandler.class);

    private static final Iterator<PairTuple<AcctRuleCfg, ZipParameters>> emptyIterator = Collections.emptyIterator();

    public AcctRuleZipMigrationHandler() {
        this.migrateDataCategory = AcctRuleCfg.class.getSimpleName();
    }

    /**
     * The data version is the code of the latest application version, turned into a string.
     */
    public String getDataVersion() {
        return String.valueOf(AppVersionEnum.getCurrentLastVersion().getCode());
    }

    /**
     * A null or empty key collection returns the shared empty iterator, so no cache service or
     * queries are touched.
     */
    protected <K> Iterator<PairTuple<AcctRuleCfg, ZipParameters>> getMigrationData(Collection<K> pks) {
        if (pks == null || pks.isEmpty()) {
            return emptyIterator;
        }

        return new Iterator<PairTuple<AcctRuleCfg, ZipParameters>>() {

            // Iterates over a copy of the keys, so later changes to the caller's collection do not
            // affect this pass.
            final Iterator<K> pkIds = new ArrayList<>(pks).iterator();

            final AcctRuleCfgCacheService cfgCacheService = FAHDataCacheMgr.instance.getAcctRuleCfgCacheService();

            // One ZipParameters and one pair are reused for every element, so a caller must finish
            // with each returned pair before calling next again.
            private final ZipParameters zipParameter = new ZipParameters();
            private final PairTuple<AcctRuleCfg, ZipParameters> buffer = new PairTuple<>(null, zipParameter);

            @Override
            public boolean hasNext() {
                return pkIds.hasNext();
            }

            @Override
            public PairTuple<AcctRuleCfg, ZipParameters> next() {
                // Skips keys that are null or not found in the cache. If every remaining key is
                // skipped, next returns null even though hasNext reported true.
                K pk;
                AcctRuleCfg acctRuleCfg;
                while (pkIds.hasNext()) {
                    if ((pk = pkIds.next()) != null && (acctRuleCfg = cfgCacheService.loadFromCache(pk)) != null) {

                        // Collects, per entity key, the id-to-number pairs of referenced records,
                        // so the importing side can find the same records by number.
                        Map<String, Map<Long, String>> idAndNumMap = new HashMap<>(16);
                        Long eventRuleId = acctRuleCfg.getEventRuleId();
                        DynamicObject evtRule = QueryServiceHelper.queryOne("fah_evt_gen_rule", "number", new QFilter("id", "=", eventRuleId).toArray());
                        if (null != evtRule) {
                            // The event rule's number is recorded only when the rule still exists
                            // here; a deleted rule leaves no entry.
                            idAndNumMap.computeIfAbsent("fah_evt_gen_rule", t -> new HashMap<>()).put(eventRuleId, evtRule.getString("number"));
                        }

                        @SuppressWarnings("unchecked")
                        BaseMutableArrayMapStorage<Long, AcctPurposeCollection> collections = acctRuleCfg.getCollections();
                        if (null != collections && !collections.isEmpty()) {
                            Set<Long> acctPurposeIds = new HashSet<>(collections.size());
                            Set<Long> groupMergeRuleIds = new HashSet<>(collections.size());
                            Set<Long> eventLineRuleIds = new HashSet<>(8);
                            Map<Long, Long> evtLineIdAndTypeIds = new HashMap<>(8);
                            // 收集核算用途、分组合并规则及事件行规则ID
                            for (AcctPurposeCollection acctInfo : collections) {
                                acctPurposeIds.add(acctInfo.getAcctPurposeId());

                                AcctInfo[] acctInfos = acctInfo.getValues();
                                for (AcctInfo info : acctInfos) {
                                    // Entries with sequence 0 carry a group-merge rule id, and all
                                    // other entries carry an event line rule id, so the two id
                                    // sets are filled from disjoint entries.
                                    if (info.getSeq() == 0) {
                                        groupMergeRuleIds.add(info.getGroupmergerule());
                                    } else {
                                        eventLineRuleIds.add(info.getEventLineRuleId());
                                    }
                                }
                            }
                            DynamicObjectCollection accPurposeList = QueryServiceHelper.query("fah_evt_accountpurpose", "id,number", new QFilter("id", "in", acctPurposeIds).toArray());
                            for (DynamicObject accPurpose : accPurposeList) {
                                idAndNumMap.computeIfAbsent("fah_evt_accountpurpose", t -> new HashMap<>()).put(accPurpose.getLong("id"), accPurpose.getString("number"));
                            }
                            DynamicObjectCollection groupMergeRuleList = QueryServiceHelper.query("fah_groupmerge", "id,number", new QFilter("id", "in", groupMergeRuleIds).toArray());
                            for (DynamicObject groupMergeRule : groupMergeRuleList) {
                                idAndNumMap.computeIfAbsent("fah_groupmerge", t -> new HashMap<>()).put(groupMergeRule.getLong("id"), groupMergeRule.getString("number"));
                            }
                            // Event line rules are reached through the event rule's line entries.
                            // Each row adds the line type's number under the line-type key and
                            // records which line type each line id belongs to.
                            DynamicObjectCollection evtRuleList = QueryServiceHelper.query("fah_evt_gen_rule", "evtrule_line.id,evtrule_line.entry_linetype.id,evtrule_line.entry_linetype.number", new QFilter("evtrule_line.id", "in", eventLineRuleIds).toArray());
                            for (DynamicObject evt : evtRuleList) {
                                idAndNumMap.computeIfAbsent("fah_evt_linetype", t -> new HashMap<>()).put(evt.getLong("evtrule_line.entry_linetype.id"), evt.getString("evtrule_line.entry_linetype.number"));
                                evtLineIdAndTypeIds.put(evt.getLong("evtrule_line.id"), evt.getLong("evtrule_line.entry_linetype.id"));
                            }

                            // 回填事件行类型ID
                            for (AcctPurposeCollection acctInfo : collections) {
                                AcctInfo[] acctInfos = acctInfo.getValues();
                                for (AcctInfo info : acctInfos) {
                                    if (info.getSeq() != 0) {
                                        // A line id that the query did not return maps to null, so
                                        // that entry's line type id is set to null.
                                        info.setEventLineTypeId(evtLineIdAndTypeIds.get(info.getEventLineRuleId()));
                                    }
                                }
                            }
                        }
                        //动态提取收集ID
                        BaseMutableArrayMapStorage<Long, DynamicExtractFieldValueSetData> fieldCfgs = acctRuleCfg.getDynamicExtractFieldCfgs();
                        if (null != fieldCfgs && !fieldCfgs.isEmpty()) {
                            Map<String, Set<Long>> basedataIdMap = new HashMap<>(16);
                            for (DynamicExtractFieldValueSetData fieldCfg : fieldCfgs) {
                                // The helper adds the base-data ids each field configuration
                                // references into per-entity sets, merging them across all
                                // configurations.
                                DynamicExtractFieldValueSetDataHelper.collectBaseDataId(fieldCfg, basedataIdMap);
                            }
                            for (Map.Entry<String, Set<Long>> entry : basedataIdMap.entrySet()) {
                                Map<Long, String> numberMap = DynamicExtractFieldValueSetDataHelper.batchQueryBaseDataNum(entry.getKey(), entry.getValue());
                                // Entities whose batch lookup finds no numbers are left out of the
                                // map rather than stored as empty.
                                if (!numberMap.isEmpty()) {
                                    idAndNumMap.put(entry.getKey(), numberMap);
                                }
                            }
                        }
                        // The map, including the event rule, purpose, group-merge and line-type
                        // numbers gathered above, is attached whether or not dynamic-extract
                        // configurations exist.
                        acctRuleCfg.setBasePropNumberMap(idAndNumMap);
                        // For example, id 100 and number R01 give "100-R01.json", which
                        // buildFilePath then places under the migration data path inside the zip.
                        String fileName = acctRuleCfg.getId() + "-" + acctRuleCfg.getNumber() + ".json";
                        zipParameter.setFileNameInZip(MigrateDataTypeEnum.Migrate_Data.buildFilePath(fileName));
                        zipParameter.setFileComment(acctRuleCfg.getName());
                        buffer.setKey(acctRuleCfg);
                        return buffer;
                    }
                }
                return null;
            }
        };
    }

    @Override
    public Collection<String> initFromMigrationFile(ZipFile srcMigrationFile) {
        return null;
    }

    @Override
    public AcctRuleCfg parseFromMigrateFile(Integer dataVersion, FileHeader fileHeader, InputStream inputStream) {
        // A missing stream or blank content yields null instead of a configuration, so an empty
        // entry produces nothing to import.
        if (inputStream == null) {
            return null;
        }
        String fileBuffer = IOUtils.readFully(inputStream);
        if (StringUtils.isEmptyEx(fileBuffer)) {
            return null;
        }
        return FahSerializeHelper.getInstance().parse(fileBuffer, AcctRuleCfg.class);
    }


    @Override
    public PairTuple<LogLevelEnum, List<String>> processMigrationData(AcctRuleCfg srcData, BaseBackgroundTaskContext<Object> taskContext, Object... params) {
        // A null source gives a null result rather than a pair.
        if (srcData == null) {
            return null;
        }
        // The dynamic-extract storage is reindexed from 0 before any of its entries are iterated
        // further down.
        srcData.getDynamicExtractFieldCfgs().rebuildIndex(0);
        final PairTuple<LogLevelEnum, List<String>> result = new PairTuple<>(LogLevelEnum.Info, new LinkedList<>());
        DynamicObjectCollection existingRules = QueryServiceHelper.query("fah_acctrule", "id",
                new QFilter("number", "=", srcData.getNumber()).toArray());
        // A rule with the same number already in the target takes over its id, so the later save
        // targets that record instead of adding a new one.
        if (existingRules.size() > 0) {
            long existingId = existingRules.get(0).getLong("id");
            srcData.setId(existingId);
            logger.info("--processMigrationData--acctrule:number:{},id:{}", srcData.getNumber(), existingId);
        }
        Map<String, Map<Long, String>> idAndNumMap = srcData.getBasePropNumberMap();
        // A configuration exported without a number map returns null here, before any check or
        // save.
        if (null == idAndNumMap) {
            return null;
        }
        // Turns the exported id-to-number pairs into old-id-to-new-id pairs per entity, by
        // matching numbers in the target system.
        Map<String, Map<Long, Long>> oldIdAndNewIdMap = collectOldAndNewIdMap(idAndNumMap);

        Long eventRuleId = srcData.getEventRuleId();
        Long newEventRule = AcctRuleMigrationCheckHelper.getBaseIdByOldId("fah_evt_gen_rule", eventRuleId, oldIdAndNewIdMap);
        // The number is looked up from the exported map, so the message can name the event rule
        // even when it no longer exists.
        String eveRuleNum = AcctRuleMigrationCheckHelper.getNumberById("fah_evt_gen_rule", eventRuleId, idAndNumMap);
        List<AcctRuleCheckError> errors = new ArrayList<>(8);
        if (null == newEventRule) {
            errors.add(new AcctRuleCheckError(
                    srcData.getName(),
                    ResManager.loadKDString("关联的事件规则“%1$s”不存在。", "AcctRuleZipMigrationHandler_1", "fi-ai-business", eveRuleNum),
                    true));
        } else {
            // Only when no rule matched by number is a rule tied to the same new event rule
            // reused, so a number match always wins.
            if (existingRules.size() == 0) {
                DynamicObjectCollection existByEvtRule = QueryServiceHelper.query("fah_acctrule", "id",
                        new QFilter("eventrule", "=", newEventRule).toArray());
                if (existByEvtRule.size() > 0) {
                    long existingId = existByEvtRule.get(0).getLong("id");
                    srcData.setId(existingId);
                    logger.info("--processMigrationData--acctrule by eventrule:{},id:{}", newEventRule, existingId);
                }
            }
            // The event rule is queried again by its new id to read its group, and a missing row
            // gives the same error as an unmapped id.
            DynamicObject evtRule = QueryServiceHelper.queryOne("fah_evt_gen_rule", "group.id,group.name",
                    new QFilter("id", "=", newEventRule).toArray());
            if (null == evtRule) {
                errors.add(new AcctRuleCheckError(
                        srcData.getName(),
                        ResManager.loadKDString("关联的事件规则“%1$s”不存在。", "AcctRuleZipMigrationHandler_1", "fi-ai-business", eveRuleNum),
                        true));
            } else {
                //新老事件规则都存在
                srcData.setEventRuleId(newEventRule);
                // The event rule's group id is written as the bill type of every dynamic-extract
                // value set, tying the extracted fields to the target's source bill.
                String group = evtRule.getString("group.id");
                for (DynamicExtractFieldValueSetData fieldCfg : srcData.getDynamicExtractFieldCfgs()) {
                    for (DynamicExtractFieldValueSet valueSet : fieldCfg.getFieldValueSetList()) {
                        valueSet.setBillType(group);
                    }
                }
                // The group must appear as a source bill type in fah_regbill; if not, the rule is
                // reported as an error.
                if (!QueryServiceHelper.exists("fah_regbill", new QFilter[]{new QFilter("srcbilltype", "=", group)})) {
                    errors.add(new AcctRuleCheckError(
                            srcData.getName(),
                            ResManager.loadKDString("来源单据“%1$s”未注册或已禁用，请检查单据接入注册列表。", "AcctRuleZipMigrationHandler_2", "fi-ai-business", evtRule.getString("group.name")),
                            true));
                }

                List<AcctRuleCheckError> checkErrors = AcctRuleMigrationCheckHelper.dataCheck(srcData, idAndNumMap, oldIdAndNewIdMap);
                if (!checkErrors.isEmpty()) {
                    errors.addAll(checkErrors);
                }
            }
        }
        // Every message goes into the result whatever its level, but only Error-level messages
        // stop the save.
        boolean existError = false;
        if (!errors.isEmpty()) {
            for (AcctRuleCheckError error : errors) {
                if (LogLevelEnum.Error == error.getLogLevel()) {
                    existError = true;
                }
                result.getValue().add(error.getMsg());
            }
        }
        String errorMsg = null;
        if (!existError) {
            // TX.required places the copy, the save and the publish in one transaction, so a
            // failure in any of them is handled under the same handle.
            try (TXHandle h = TX.required()) {
                try {
                    AcctRuleCfg newAcctRule = EventRuleUtils.copyAcctRuleOfMigration(srcData);
                    FahAcctRuleDaoImpl.save(newAcctRule);

                    OperateOption operateOption = OperateOption.create();
                    // The publish operation runs with isMigration set to true, on the id of the
                    // copied rule.
                    operateOption.setVariableValue("isMigration", "true");
                    OperationResult operationResult = OperationServiceHelper.executeOperate("publish", "fah_acctrule", new Object[]{newAcctRule.getId()}, operateOption);

                    if (!operationResult.isSuccess()) {
                        // A failed publish hands the result and the transaction handle to
                        // FahMigrateUtils.onOpFailed, and its returned text becomes the error
                        // message.
                        errorMsg = FahMigrateUtils.onOpFailed(operationResult, h);
                    }
                } catch (Exception exception) {
                    // Any exception during copy, save or publish marks the transaction for
                    // rollback and keeps the exception message for the result.
                    errorMsg = exception.getMessage() != null ? exception.getMessage() : exception.toString();
                    h.markRollback();
                }
            }
        }
        // With no Error-level check message and no save or publish failure, the result is Warning;
        // otherwise the result is Error, and any failure text is added after the check messages.
        if (!existError && null == errorMsg) {
            result.setKey(LogLevelEnum.Warning);
        } else {
            if (null != errorMsg) {
                result.getValue().add(errorMsg);
            }
            result.setKey(LogLevelEnum.Error);
        }
        return result;
    }


    @Override
    public Collection<String> completeMigrationProcess(ZipFile srcMigrationFile) {
        // No work is done after the import; the result is always an empty list of messages.
        return Collections.emptyList();
    }

    protected Class<AcctRuleCfg> getSerializeClass() {
        return AcctRuleCfg.class;
    }

    public String getMigrateDataCategory() {
        return migrateDataCategory;
    }

    /**
     * 根据导出的id与number关系，收集新旧id映射
     */
    public static Map<String, Map<Long, Long>> collectOldAndNewIdMap(Map<String, Map<Long, String>> idAndNumMap) {
        // Delegates to DynamicExtractFieldValueSetDataHelper, so export-side numbers and
        // import-side id mapping share one rule for every entity key.
        return DynamicExtractFieldValueSetDataHelper.collectOldAndNewIdMap(idAndNumMap);
    }


}
