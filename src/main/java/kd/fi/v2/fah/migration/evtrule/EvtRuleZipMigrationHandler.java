/*
 * Exports event rules into zip entries and imports them back into the current environment. On
 * export, getMigrationData returns an iterator that loads one rule per primary key and collects
 * the basedata ids it references from its header, lines and dynamic field settings. It looks up
 * their numbers and stores that id-to-number map on the rule, so the rule can be resolved by
 * number on import. On import, parseFromMigrateFile turns an entry's JSON back into an
 * EventRuleModelCfg, and processMigrationData checks it against the current bill registration and
 * metadata. It then rewrites old ids to local ids by number, gathers problems, and hands over to
 * saveImportEventRule, which saves only when no error-level problem was found.
 */
package kd.fi.v2.fah.migration.evtrule;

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

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.zip.ZipFile;
import kd.bos.zip.model.FileHeader;
import kd.bos.zip.model.ZipParameters;
import kd.fi.ai.util.IOUtils;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.constant.enums.AppVersionEnum;
import kd.fi.v2.fah.converters.basedata.IDConverterHelper;
import kd.fi.v2.fah.dao.BizDimGrpDao;
import kd.fi.v2.fah.dao.sys.SysBasePropDataDaoImpl;
import kd.fi.v2.fah.datasource.FahQueryEntitySrcComType;
import kd.fi.v2.fah.dto.EvtRuleCheckError;
import kd.fi.v2.fah.log.LogLevelEnum;
import kd.fi.v2.fah.migration.common.FahMigrationCheckHelper;
import kd.fi.v2.fah.migration.common.IMigrationDataProcessor;
import kd.fi.v2.fah.migration.enums.MigrateDataTypeEnum;
import kd.fi.v2.fah.migration.zip.AbstractZipMigrationHandler;
import kd.fi.v2.fah.models.event.eventrule.BizDimGetValueCfgDTO;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSet;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;
import kd.fi.v2.fah.models.event.eventrule.EventRuleLineCfg;
import kd.fi.v2.fah.models.event.eventrule.EventRuleModelCfg;
import kd.fi.v2.fah.models.event.eventrule.EvtLineDimGrpGetValueCfgCollection;
import kd.fi.v2.fah.models.event.eventrule.EvtRuleRelationDetailsDto;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;
import kd.fi.v2.fah.task.context.BaseBackgroundTaskContext;
import kd.fi.v2.fah.utils.DynamicExtractFieldValueSetDataHelper;
import kd.fi.v2.fah.utils.EventRuleUtils;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.v2.fah.utils.serialize.FahSerializeHelper;

/**
 * 事件规则数据迁移处理信息
 */
public class EvtRuleZipMigrationHandler extends AbstractZipMigrationHandler<EventRuleModelCfg> implements IMigrationDataProcessor<ZipFile, EventRuleModelCfg> {

    /**
     * Used by processMigrationData to report an imported rule whose number already exists.
     */
    protected Log log = LogFactory.getLog(EvtRuleZipMigrationHandler.class);
    /**
     * One shared iterator with no elements, returned whenever there are no primary keys to export.
     */
    private static final Iterator<PairTuple<EventRuleModelCfg, ZipParameters>> emptyIterator = Collections.<PairTuple<EventRuleModelCfg, ZipParameters>>emptyList().iterator();

    public EvtRuleZipMigrationHandler() {
        super();
        // The category is the simple class name of EventRuleModelCfg, and getMigrateDataCategory
        // returns it.
        this.migrateDataCategory = EventRuleModelCfg.class.getSimpleName();
    }

    public String getDataVersion() {
        // The export is stamped with the code of the latest AppVersionEnum, turned into a string.
        return String.valueOf(AppVersionEnum.getCurrentLastVersion().getCode());
    }

    /**
     * A null or empty key collection gives the shared empty iterator. Otherwise rules are loaded
     * lazily, one per call to next, from a copy of the keys, so later changes to the caller's
     * collection do not affect the export.
     */
    protected <LONG> Iterator<PairTuple<EventRuleModelCfg, ZipParameters>> getMigrationData(Collection<LONG> pks) {
        if (pks != null && !pks.isEmpty()) {
            //逐条加载事件规则数据并处理
            return new Iterator<PairTuple<EventRuleModelCfg, ZipParameters>>() {
                //待迁出的事件规则主键
                final Iterator<LONG> pkIds = new ArrayList<>(pks).iterator();
                // This ZipParameters is reused: every call to next overwrites its entry name and
                // comment.
                private final ZipParameters zipParameter = new ZipParameters();
                // The same pair instance is returned by every call to next and only its key is
                // replaced, so a caller must finish with one result before asking for the next.
                private final PairTuple<EventRuleModelCfg, ZipParameters> buffer = new PairTuple<>(null, zipParameter);

                @Override
                public boolean hasNext() {
                    // Only reports whether keys remain; a remaining key may still be skipped in
                    // next if it is null or its rule does not load.
                    return pkIds.hasNext();
                }

                @Override
                public PairTuple<EventRuleModelCfg, ZipParameters> next() {
                    // Loops past null keys and keys whose rule cannot be loaded, so one call may
                    // consume several keys. The cast to Long is unchecked because of type erasure,
                    // and a non-Long key would fail here with ClassCastException.
                    while (pkIds.hasNext()) {
                        LONG pk;
                        EventRuleModelCfg evtRuleCfg;
                        if ((pk = pkIds.next()) == null || (evtRuleCfg = EventRuleUtils.loadEventRuleModelForSetting((Long) pk)) == null) {
                            continue;
                        }
                        // Header ids (event class and type) go in first, and line-level ids are
                        // then added to the same map.
                        Map<String, Set<Long>> basedataIdMap = getHeadRuleIdNumMap1(evtRuleCfg);
                        collectLineIdNum(evtRuleCfg, basedataIdMap);
                        Map<String, Map<Long, String>> idAndNumMap = new HashMap<>(basedataIdMap.size());
                        // Numbers are queried in one batch per entity; entities for which nothing
                        // is found are left out. Example: {fah_evt_class: {101}} becomes
                        // {fah_evt_class: {101: "C01"}} when that record has number C01.
                        for (Map.Entry<String, Set<Long>> entry : basedataIdMap.entrySet()) {
                            Map<Long, String> numberMap = DynamicExtractFieldValueSetDataHelper.batchQueryBaseDataNum(entry.getKey(), entry.getValue());
                            if (!numberMap.isEmpty()) {
                                idAndNumMap.put(entry.getKey(), numberMap);
                            }
                        }
                        // The map is serialized with the rule, which gives the import the numbers
                        // it needs to find the matching local ids.
                        evtRuleCfg.setBasePropNumberMap(idAndNumMap);
                        // The entry name joins id and number, so rule 5 with number R001 is
                        // written as "5-R001.json" under the path built by Migrate_Data.
                        final String fileName = evtRuleCfg.getId() + "-" + evtRuleCfg.getNumber() + ".json";
                        zipParameter.setFileNameInZip(MigrateDataTypeEnum.Migrate_Data.buildFilePath(fileName));
                        // The rule name becomes the zip entry comment.
                        zipParameter.setFileComment(evtRuleCfg.getName());
                        buffer.setKey(evtRuleCfg);
                        return buffer;
                    }
                    return null;
                }
            };
        }
        return emptyIterator;
    }

    /**
     * Collects line type ids, ids of related event rules, business dimension combination ids and
     * basedata ids found in dynamic field settings. Nothing at all is collected, including the
     * dynamic field ids, when the rule has no lines.
     */
    private static void collectLineIdNum(EventRuleModelCfg evtRuleCfg, Map<String, Set<Long>> basedataIdMap) {
        BaseMutableArrayMapStorage<Long, EventRuleLineCfg> collections = evtRuleCfg.getCollections();
        if (null != collections && !collections.isEmpty()) {
            Set<Long> evtLineIds = new HashSet<>(collections.size());
            Set<Long> bizAssGroupIds = new HashSet<>(collections.size());
            Set<Long> eventRuleIds = new HashSet<>(collections.size());
            for (EventRuleLineCfg eventInfo : collections) {
                // The line type id is always added; the import later maps every line's type
                // through fah_evt_linetype.
                evtLineIds.add(eventInfo.getEventLineTypeId());
                List<EvtRuleRelationDetailsDto> detailsDtoList = eventInfo.getRelationDetailsDtoList();
                if (null != detailsDtoList && !detailsDtoList.isEmpty()) {
                    for (EvtRuleRelationDetailsDto detailsDto : detailsDtoList) {
                        eventRuleIds.add(detailsDto.getEventRule());
                    }
                }
                EvtLineDimGrpGetValueCfgCollection dimGrpGetValueCfgs = eventInfo.getBizDimGrpGetValueCfgs();
                if (null != dimGrpGetValueCfgs) {
                    // The id is added as stored; the import skips combination ids that are null or
                    // 0.
                    bizAssGroupIds.add(dimGrpGetValueCfgs.getDimGrpTypeId());
                }
            }
            // 从动态字段相关代码里面收集基础资料的id
            final List<DynamicExtractFieldValueSetData> valueSetDataList = EventRuleUtils.collectDynFieldCfgList(evtRuleCfg);
            for (DynamicExtractFieldValueSetData valueSetData : valueSetDataList) {
                // Adds basedata ids from every dynamic field setting of the rule into the shared
                // map.
                DynamicExtractFieldValueSetDataHelper.collectBaseDataId(valueSetData, basedataIdMap);
            }
            // put replaces whatever set was stored earlier under these keys, including anything
            // added by the dynamic field loop above. Line types are always put, even as an empty
            // set; the other two keys are put only when they are not empty.
            basedataIdMap.put("fah_evt_linetype", evtLineIds);
            if (!bizAssGroupIds.isEmpty()) {
                basedataIdMap.put("fah_biz_dim_combine", bizAssGroupIds);
            }
            if (!eventRuleIds.isEmpty()) {
                basedataIdMap.put("fah_evt_gen_rule", eventRuleIds);
            }

        }


    }

    /**
     * Starts the map with the header's event class and event type ids, each in its own set; null
     * ids are added too.
     */
    private Map<String, Set<Long>> getHeadRuleIdNumMap1(EventRuleModelCfg evtRuleCfg) {
        Map<String, Set<Long>> basedataIdMap = new HashMap<>(16);
        // 基础资料 业务大类
        Long bigClassId = evtRuleCfg.getEventClassId();
        basedataIdMap.computeIfAbsent("fah_evt_class", t -> new HashSet<>()).add(bigClassId);
        // 基础资料 业务小类
        Long smallClassId = evtRuleCfg.getEventTypeId();
        basedataIdMap.computeIfAbsent("fah_evt_type", t -> new HashSet<>()).add(smallClassId);
        return basedataIdMap;
    }

    @Override
    public Collection<String> initFromMigrationFile(ZipFile srcMigrationFile) {
        return null;
    }

    @Override
    public EventRuleModelCfg parseFromMigrateFile(Integer dataVersion, FileHeader fileHeader, InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        String fileBuffer = IOUtils.readFully(inputStream);
        if (StringUtils.isEmptyEx(fileBuffer)) {
            return null;
        }
        return FahSerializeHelper.getInstance().parse(fileBuffer, EventRuleModelCfg.class);
    }

    @Override
    public PairTuple<LogLevelEnum, List<String>> processMigrationData(EventRuleModelCfg srcData, BaseBackgroundTaskContext<Object> taskContext, Object... params) {
        if (srcData == null) {
            return null;
        }
        PairTuple<LogLevelEnum, List<String>> result = new PairTuple<>(LogLevelEnum.Info, new LinkedList<>());
        long oldId = -1L;
        // A rule with the same number already existing does not stop the import; that rule's id is
        // stored on the incoming data through setOldId before saving.
        if (QueryServiceHelper.exists("fah_evt_gen_rule", new QFilter("number", "=", srcData.getNumber()).toArray())) {
            log.error("事件规则迁移发现编码重复：" + srcData.getNumber());
            DynamicObject dy = QueryServiceHelper.queryOne("fah_evt_gen_rule", "id", new QFilter("number", "=", srcData.getNumber()).toArray());
            oldId = dy.getLong("id");
            srcData.setOldId(oldId);
            log.error("事件规则迁移发现编码重复，原id是：" + oldId);
        }

        // 3、校验单据接入注册表信息
        final DynamicObjectCollection regBillCollection = QueryServiceHelper.query("fah_regbill", "srcbilltype.id,keyfieldentry.srcbilldatefieldnum"
                , new QFilter("srcbilltype.id", "=", srcData.getSourcePage()).and(new QFilter("enable", "=", true))
                        .toArray());
        // 3.1、单据接入信息是否存在。
        if (null == regBillCollection || regBillCollection.isEmpty()) {
            return new PairTuple<>(LogLevelEnum.Error, Collections.singletonList(ResManager.loadKDString("来源单据未注册，请检查单据接入注册。", "EvtRuleZipMigrationHandler_1", "fi-ai-business")));
        }
        // 3.2、来源单据的记账时间
        boolean acctContains = false;
        // The rule's accounting date field must match the date field of at least one registration
        // row, or the import stops.
        for (DynamicObject regBillDym : regBillCollection) {
            String acctDate = regBillDym.getString("keyfieldentry.srcbilldatefieldnum");
            if (srcData.getAcctDateNum().equals(acctDate)) {
                acctContains = true;
                break;
            }
        }
        if (!acctContains) {
            return new PairTuple<>(LogLevelEnum.Error, Collections.singletonList(ResManager.loadKDString("记账日期取值字段与当前环境中单据接入注册指定的记账日期字段不一致，请检查单据接入注册配置是否与迁出环境一致。"
                    , "EvtRuleZipMigrationHandler_2", "fi-ai-business")));
        }
        // 4、校验单据元数据是否正确
        final MainEntityType entityType = FahQueryEntitySrcComType.getMainEntityType(srcData.getSourcePage());
        //    4.1、来源单据体是否存在
        EntityType entryEntity = entityType.getAllEntities().get(srcData.getSourceEntry());
        if (null == entryEntity) {
            return new PairTuple<>(LogLevelEnum.Error, Collections.singletonList(ResManager.loadKDString("来源单据体“%1$s”在来源单据上不存在，请检查当前环境的单据元数据是否与迁出环境一致。"
                    , "EvtRuleZipMigrationHandler_3", "fi-ai-business", srcData.getSourceEntry())));
        }
        //    4.2、业务单元取值字段是否存在(取最后一个属性检测)
        final String[] orgItemsTar = StringUtils.split(srcData.getBizOrgNum(), false, '.');
        if (null == entityType.findProperty(orgItemsTar[orgItemsTar.length - 1])) {
            return new PairTuple<>(LogLevelEnum.Error, Collections.singletonList(ResManager.loadKDString("业务单元取值字段“%1$s”在来源单据上不存在，请检查当前环境的单据元数据是否与迁出环境一致。", "EvtRuleZipMigrationHandler_4",
                    "fi-ai-business", orgItemsTar[orgItemsTar.length - 1])));
        }
        //    4.3、业务日期取值字段是否存在
        final String[] bizDateItemsTar = StringUtils.split(srcData.getBizDateNum(), false, '.');
        if (null == entityType.findProperty(bizDateItemsTar[bizDateItemsTar.length - 1])) {
            return new PairTuple<>(LogLevelEnum.Error, Collections.singletonList(ResManager.loadKDString("业务日期取值字段“%1$s”在来源单据上不存在，请检查当前环境的单据元数据是否与迁出环境一致。", "EvtRuleZipMigrationHandler_5",
                    "fi-ai-business", bizDateItemsTar[bizDateItemsTar.length - 1])));
        }
        //    4.4、记账日期取值字段是否存在
        final String[] acctDateItemsTar = StringUtils.split(srcData.getAcctDateNum(), false, '.');
        if (null == entityType.findProperty(acctDateItemsTar[acctDateItemsTar.length - 1])) {
            return new PairTuple<>(LogLevelEnum.Error, Collections.singletonList(ResManager.loadKDString("记账日期取值字段“%1$s”在来源单据上不存在，请检查当前环境的单据元数据是否与迁出环境一致。", "EvtRuleZipMigrationHandler_6",
                    "fi-ai-business", acctDateItemsTar[acctDateItemsTar.length - 1])));
        }

        final Map<String, Map<Long, String>> idAndNumMap = srcData.getBasePropNumberMap();
        // Without the number map no old id can be translated, so the import stops with a null
        // result.
        if (null == idAndNumMap) {
            // 没有基础资料编码映射，无法迁移
            return null;
        }
        //查询用的映射中去除引用公式取值、弹性域结构
        final Map<String, Map<Long, String>> idAndNumQueryMap = new HashMap<>(idAndNumMap);
        final Map<String, Map<Long, Long>> oldIdAndNewIdMap = new HashMap<>(idAndNumMap.size());

        // 获取引用公式取值的引用公式Id,引用公式编号。
        final Map<Long, String> referenceData = idAndNumMap.get("fah_dvf_ref_expr");
        if (null != referenceData && !referenceData.isEmpty()) {
            final QFilter filter = new QFilter("number", "in", referenceData.values());
            DynamicObjectCollection dynamicObjects = SysBasePropDataDaoImpl.queryBaseData("fah_dvf_ref_expr"
                    , null, "exprdvfcfgid,number", new QFilter[]{filter});
            final Map<String, Long> numAndId = new HashMap<>(dynamicObjects.size());
            for (DynamicObject dyn : dynamicObjects) {
                numAndId.put(dyn.getString("number"), dyn.getLong("exprdvfcfgid"));
            }
            for (Map.Entry<Long, String> entry : referenceData.entrySet()) {
                final Long newId = numAndId.get(entry.getValue());
                if (null != newId) {
                    oldIdAndNewIdMap.computeIfAbsent("fah_dvf_ref_expr", t -> new HashMap<>()).put(entry.getKey(), newId);
                }
            }
            idAndNumQueryMap.remove("fah_dvf_ref_expr");
        }


        // Flex structure entries are never converted here, so no old-to-new mapping is made for
        // them.
        idAndNumQueryMap.remove("fah_flex_struc");

        // The helper is used in two passes: every number is registered with collectBasedataNumber,
        // finishCollect is called once, and only then are numbers converted.
        final IDConverterHelper idConverterHelper = new IDConverterHelper(null);
        for (Map.Entry<String, Map<Long, String>> entry : idAndNumQueryMap.entrySet()) {
            // 基础资料收集
            for (Map.Entry<Long, String> childEntry : entry.getValue().entrySet()) {
                idConverterHelper.collectBasedataNumber(entry.getKey(), childEntry.getValue());
            }
        }
        idConverterHelper.finishCollect();
        // 基础资料转ID
        for (Map.Entry<String, Map<Long, String>> entry : idAndNumQueryMap.entrySet()) {
            for (Map.Entry<Long, String> childEntry : entry.getValue().entrySet()) {
                // The first converted value is taken as the new id. An empty result leaves the old
                // id unmapped, which surfaces below as a "does not exist" error.
                final List<Object> baseData = idConverterHelper.convertBasedataNumber(entry.getKey(), childEntry.getValue());
                if (null != baseData && !baseData.isEmpty()) {
                    oldIdAndNewIdMap.computeIfAbsent(entry.getKey(), t -> new HashMap<>()).put(childEntry.getKey(), (Long) baseData.get(0));
                }
            }

        }

        // The new id is looked up from the old-to-new map, while the number for the message comes
        // from the original id-to-number map.
        Long newBigClassId = EvtRuleMigrationCheckHelper.getBaseIdByOldId("fah_evt_class", srcData.getEventClassId(), oldIdAndNewIdMap);
        String bigClassNum = EvtRuleMigrationCheckHelper.getNumberById("fah_evt_class", srcData.getEventClassId(), idAndNumMap);
        // 收集错误数据
        final List<EvtRuleCheckError> errors = new ArrayList<>(8);
        // A missing event class is recorded as an error and checking goes on; a found one is
        // written back onto the rule in place.
        if (null == newBigClassId) {
            errors.add(new EvtRuleCheckError(srcData.getName(), ResManager.loadKDString("业务大类（编码：%1$s）不存在，请检查基础资料设置是否与源环境一致。", "EvtRuleZipMigrationHandler_7", "fi-ai-business", bigClassNum), true));
        } else {
            srcData.setEventClassId(newBigClassId);
        }
        Long newSmallClassId = EvtRuleMigrationCheckHelper.getBaseIdByOldId("fah_evt_type", srcData.getEventTypeId(), oldIdAndNewIdMap);
        String smallClassNum = EvtRuleMigrationCheckHelper.getNumberById("fah_evt_type", srcData.getEventTypeId(), idAndNumMap);
        if (null == newSmallClassId) {
            errors.add(new EvtRuleCheckError(srcData.getName(), ResManager.loadKDString("业务小类（编码：%1$s）不存在，请检查基础资料设置是否与迁出环境一致。", "EvtRuleZipMigrationHandler_8", "fi-ai-business", smallClassNum), true));
        } else {
            srcData.setEventTypeId(newSmallClassId);
        }
        // 迭代判断。
        for (final EventRuleLineCfg ruleLineCfg : srcData.getCollections()) {
            if (ruleLineCfg.getAmountCfg() == null) {
                return new PairTuple<>(LogLevelEnum.Error, Collections.singletonList(ResManager.loadKDString("第“%s”行金额取值字段未设置。", "EvtRuleZipMigrationHandler_19", "fi-ai-business", String.valueOf(ruleLineCfg.getSeq()))));
            }
            // Each amount field's text value is checked as a property name directly on the source
            // bill's main entity type.
            for (DynamicExtractFieldValueSet fieldValueSet : ruleLineCfg.getAmountCfg().getFieldValueSetList()) {
                final String field = fieldValueSet.getTextValue();
                if (null == entityType.findProperty(field)) {
                    return new PairTuple<>(LogLevelEnum.Error, Collections.singletonList(ResManager.loadKDString("金额取值字段“%1$s”在来源单据上不存在，请检查当前环境的单据元数据是否与迁出环境一致。", "EvtRuleZipMigrationHandler_9",
                            "fi-ai-business", field)));
                }
            }
            if (ruleLineCfg.getCurrencyCfg() == null) {
                return new PairTuple<>(LogLevelEnum.Error, Collections.singletonList(ResManager.loadKDString("第“%s”行币种取值字段未设置。", "EvtRuleZipMigrationHandler_20", "fi-ai-business", String.valueOf(ruleLineCfg.getSeq()))));
            }
            for (DynamicExtractFieldValueSet fieldValueSet : ruleLineCfg.getCurrencyCfg().getFieldValueSetList()) {
                final String field = fieldValueSet.getTextValue();
                if (null == entityType.findProperty(field)) {
                    return new PairTuple<>(LogLevelEnum.Error, Collections.singletonList(ResManager.loadKDString("币种取值字段“%1$s”在来源单据上不存在，请检查当前环境的单据元数据是否与源环境一致。", "EvtRuleZipMigrationHandler_10",
                            "fi-ai-business", field)));
                }
            }

            final Long lineTypeId = ruleLineCfg.getEventLineTypeId();
            // The line type is mapped through fah_evt_linetype; the old number is kept for
            // messages in this and later checks of the line.
            final Long newLineTypeId = EvtRuleMigrationCheckHelper.getBaseIdByOldId("fah_evt_linetype", lineTypeId, oldIdAndNewIdMap);
            final String lineTypeNum = EvtRuleMigrationCheckHelper.getNumberById("fah_evt_linetype", lineTypeId, idAndNumMap);
            if (null == newLineTypeId) {
                errors.add(new EvtRuleCheckError(srcData.getName(), ResManager.loadKDString("事件行类型（编码：%1$s）不存在，请检查基础资料设置是否与迁出环境一致。", "EvtRuleZipMigrationHandler_11",
                        "fi-ai-business", lineTypeNum), true));
            } else {
                ruleLineCfg.setEventLineTypeId(newLineTypeId);
            }
            // 业务维度设置信息。
            final EvtLineDimGrpGetValueCfgCollection dimGrpGetValueCfgs = ruleLineCfg.getBizDimGrpGetValueCfgs();
            if (dimGrpGetValueCfgs != null) {
                // 业务维度组合
                Long bizDimId = dimGrpGetValueCfgs.getDimGrpTypeId();
                // A null or 0 combination id means no combination is set, and dimension mapping is
                // skipped for this line.
                if (null != bizDimId && bizDimId != 0L) {
                    final Long newBizDimId = EvtRuleMigrationCheckHelper.getBaseIdByOldId("fah_biz_dim_combine", bizDimId, oldIdAndNewIdMap);
                    final String bizDimNum = EvtRuleMigrationCheckHelper.getNumberById("fah_biz_dim_combine", bizDimId, idAndNumMap);
                    if (null == newBizDimId) {
                        errors.add(new EvtRuleCheckError(srcData.getName(), ResManager.loadKDString("业务维度组合编码“%1$s”不存在，请检查基础资料设置是否与迁出环境一致。", "EvtRuleZipMigrationHandler_12",
                                "fi-ai-business", bizDimNum), true));
                    } else {
                        dimGrpGetValueCfgs.setDimGrpTypeId(newBizDimId);
                        // The map is keyed by the 1-based sequence of each dimension within the
                        // local combination.
                        Map<Integer, Long> seqDimInnerIdMap = BizDimGrpDao.getSeqDimInnerIdMap(newBizDimId);
                        // A size mismatch only adds warnings and does not block saving: more local
                        // dimensions means some still need value settings, fewer means some
                        // configured dimensions are missing locally.
                        if (seqDimInnerIdMap.size() > dimGrpGetValueCfgs.size()) {
                            errors.add(new EvtRuleCheckError(LogLevelEnum.Warning, ResManager.loadKDString("业务维度组合“%1$s”存在需要补充配置取值的业务维度，请在事件规则完成配置。", "EvtRuleZipMigrationHandler_13",
                                    "fi-ai-business", bizDimNum)));
                        }
                        if (seqDimInnerIdMap.size() < dimGrpGetValueCfgs.size()) {
                            errors.add(new EvtRuleCheckError(LogLevelEnum.Warning, ResManager.loadKDString("业务维度组合“%1$s”存在部分维度在当前环境中不存在，请检查业务维度组合。", "EvtRuleZipMigrationHandler_14",
                                    "fi-ai-business", bizDimNum)));
                        }
                        List<BizDimGetValueCfgDTO> bizDimCfgDTOList = new LinkedList<>();

                        // Rebuilds the list from settings that still have a local dimension.
                        // Example: a setting with index 2 looks up sequence 3; if the local
                        // combination has only two dimensions, it is dropped.
                        for (BizDimGetValueCfgDTO getValueCfg : dimGrpGetValueCfgs) {
                            // index为维度组合中的序号（从0开始），按序号取维度内码
                            Long dimInnerId = seqDimInnerIdMap.get(getValueCfg.getIndex() + 1);
                            if (null != dimInnerId) {
                                getValueCfg.setDimInnerId(dimInnerId);
                            } else {
                                // 获取不到业务维度数据，忽略当前数据。可能是序号超出了维度组合的范围
                                continue;
                            }
                            // Custom value settings are checked with the source bill stamped on
                            // them, and each problem is prefixed with the line and dimension
                            // position.
                            List<String> errList = this.checkValueSetData(getValueCfg.getCustomCfgGrp(), oldIdAndNewIdMap, idAndNumMap, srcData.getSourcePage());
                            if (CollectionUtils.isNotEmpty(errList)) {
                                for (String err : errList) {
                                    final String errWithPrefix = String.format(ResManager.loadKDString("“事件行类型配置”第“%1$d”行“业务维度取值”第“%2$d”行“自定义取值”的取值配置中%3$s", "EvtRuleZipMigrationHandler_15",
                                            "fi-ai-business"), ruleLineCfg.getSeq(), getValueCfg.getIndex() + 1, err);
                                    errors.add(new EvtRuleCheckError(srcData.getName(), errWithPrefix, true));
                                }
                            }
                            bizDimCfgDTOList.add(getValueCfg);
                        }
                        // The collection is cleared and refilled so that it holds only the
                        // settings kept above.
                        dimGrpGetValueCfgs.clear();
                        dimGrpGetValueCfgs.addAll(bizDimCfgDTOList);
                    }
                }
            }

            // 关联关系设置。
            List<EvtRuleRelationDetailsDto> detailsDtoList = ruleLineCfg.getRelationDetailsDtoList();
            if (null != detailsDtoList && !detailsDtoList.isEmpty()) {
                // Relation settings are allowed only when the line type, identified by its mapped
                // local id, has allow_forwardacct enabled.
                final DynamicObjectCollection lineTypeCollection = QueryServiceHelper.query("fah_evt_linetype", "allow_forwardacct"
                        , new QFilter("id", "=", newLineTypeId).and(new QFilter("allow_forwardacct", "=", true)).toArray());
                if (null != lineTypeCollection && !lineTypeCollection.isEmpty()) {
                    for (EvtRuleRelationDetailsDto detailsDto : detailsDtoList) {
                        Long eventRule = detailsDto.getEventRule();
                        // Each related rule id is mapped through fah_evt_gen_rule. An unmapped one
                        // keeps its old id and adds an error, and the loop moves to the next
                        // relation.
                        Long newBizDimId = EvtRuleMigrationCheckHelper.getBaseIdByOldId("fah_evt_gen_rule", eventRule, oldIdAndNewIdMap);
                        String bizDimNum = EvtRuleMigrationCheckHelper.getNumberById("fah_evt_gen_rule", eventRule, idAndNumMap);
                        if (null == newBizDimId) {
                            errors.add(new EvtRuleCheckError(srcData.getName(), ResManager.loadKDString("事件行类型为“%1$s”的字段“关联关系设置”不存在编码为“%2$s”的关联事件规则。", "EvtRuleZipMigrationHandler_18",
                                    "fi-ai-business", lineTypeNum, bizDimNum), true));
                            continue;
                        }
                        detailsDto.setEventRule(newBizDimId);
                    }
                } else {
                    errors.add(new EvtRuleCheckError(srcData.getName(), ResManager.loadKDString("事件行类型“%1$s”未允许开启【关联携带科目】参数，不允许配置关联关系。", "EvtRuleZipMigrationHandler_16",
                            "fi-ai-business", lineTypeNum), true));
                }
            }

            // 判断生成事件行条件
            DynamicExtractFieldValueSetData conditionCfg = ruleLineCfg.getConditionCfg();
            // The condition for generating event lines is checked for every line, and its problems
            // are prefixed with the line's sequence.
            final List<String> errList = this.checkValueSetData(conditionCfg, oldIdAndNewIdMap, idAndNumMap, srcData.getSourcePage());
            if (CollectionUtils.isNotEmpty(errList)) {
                for (String err : errList) {
                    final String errWithPrefix = String.format(ResManager.loadKDString("“事件行类型配置”第“%1$d”行“生成事件行条件”的取值配置中%2$s", "EvtRuleZipMigrationHandler_17", "fi-ai-business")
                            , ruleLineCfg.getSeq(), err);
                    errors.add(new EvtRuleCheckError(srcData.getName(), errWithPrefix, true));
                }
            }
        }

        // Sets the final level and messages on result, and saves the rule only when no error-level
        // problem is present.
        saveImportEventRule(srcData, result, errors);
        return result;
    }

    /**
     * Stamps the source bill as bill type on each field value set before the dynamic field check,
     * so the check sees the source bill on every entry. This changes the given settings in place.
     */
    private List<String> checkValueSetData(DynamicExtractFieldValueSetData valueSetData, Map<String, Map<Long, Long>> oldIdAndNewIdMap, Map<String, Map<Long, String>> idAndNumMap, String sourcePage) {
        if (null != valueSetData && CollectionUtils.isNotEmpty(valueSetData.getFieldValueSetList())) {
            for (DynamicExtractFieldValueSet valueSet : valueSetData.getFieldValueSetList()) {
                valueSet.setBillType(sourcePage);
            }
        }
        return FahMigrationCheckHelper.dynamicFieldCheck(valueSetData, oldIdAndNewIdMap, idAndNumMap);
    }

    /**
     * The level becomes Error if any entry is an error, otherwise Warning if there is any entry,
     * otherwise Info, and every message is appended. Example: Warning, Error, Warning gives Error,
     * because the last Warning does not lower an Error already set.
     */
    protected static void saveImportEventRule(EventRuleModelCfg srcData, PairTuple<LogLevelEnum, List<String>> result, List<EvtRuleCheckError> errors) {
        LogLevelEnum msgLevel = LogLevelEnum.Info;
        for (EvtRuleCheckError error : errors) {
            if (LogLevelEnum.Error == error.getLogLevel()) {
                msgLevel = LogLevelEnum.Error;
            } else if (LogLevelEnum.Error != msgLevel) {
                msgLevel = LogLevelEnum.Warning;
            }
            result.getValue().add(error.getMsg());
        }
        result.setKey(msgLevel);

        // The save is attempted only when no error was found. A non-empty message from saveEvtRule
        // is appended and turns the result into Error.
        if (LogLevelEnum.Error != result.getKey()) {
            final String errorMsg = EventRuleUtils.saveEvtRule(srcData);
            if (StringUtils.isNotEmpty(errorMsg)) {
                result.getValue().add(errorMsg);
                result.setKey(LogLevelEnum.Error);
            }
        }
    }

    @Override
    public Collection<String> completeMigrationProcess(ZipFile srcMigrationFile) {
        // Nothing remains to be done once all entries are processed, so no messages are returned.
        return Collections.emptyList();
    }

    protected Class<EventRuleModelCfg> getSerializeClass() {
        // Names the class that migration entries are deserialized into.
        return EventRuleModelCfg.class;
    }

    public String getMigrateDataCategory() {
        return migrateDataCategory;
    }
}
