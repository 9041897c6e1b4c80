/*
 * Exports business dimension group configurations into a zip as one JSON entry per record, and
 * imports such records back into the system. On import, every dependency is looked up by number:
 * event line types, business dimensions from ai_asstacttype, and organizations. The record is then
 * validated against what was found, and all of its ids are replaced with system or newly sequenced
 * ids. If a group with the same number already exists, its id is reused and its old rows are
 * deleted before the new ones are saved, all inside a single transaction.
 */
package kd.fi.v2.fah.migration.bizdim;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.sequence.SequenceReader;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.bos.zip.ZipFile;
import kd.bos.zip.model.ZipParameters;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.AppVersionEnum;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.dao.BizDimGrpDao;
import kd.fi.v2.fah.log.LogLevelEnum;
import kd.fi.v2.fah.migration.common.IMigrationDataProcessor;
import kd.fi.v2.fah.migration.enums.MigrateDataTypeEnum;
import kd.fi.v2.fah.migration.zip.AbstractZipMigrationHandler;
import kd.fi.v2.fah.models.event.eventrule.BizDimCustomGrpCfgDTO;
import kd.fi.v2.fah.models.event.eventrule.BizDimGrpItemDTO;
import kd.fi.v2.fah.models.event.eventrule.BizDimGrpTypeCfgDTO;
import kd.fi.v2.fah.models.event.eventrule.BizDimTypeCustomCfgDTO;
import kd.fi.v2.fah.models.event.eventrule.EvtLineTypeSimpleDTO;
import kd.fi.v2.fah.task.context.BaseBackgroundTaskContext;
import kd.fi.v2.fah.utils.FahMigrateUtils;
import kd.fi.v2.fah.utils.StringUtils;

public class BizDimGrpZipMigrationHandler extends AbstractZipMigrationHandler<BizDimGrpTypeCfgDTO> implements IMigrationDataProcessor<ZipFile, BizDimGrpTypeCfgDTO> {

    private static final Log log = LogFactory.getLog(BizDimGrpZipMigrationHandler.class);

    /**
     * Shared iterator returned by getMigrationData whenever there are no primary keys; it is typed
     * through the raw EMPTY_LIST, so it never yields an element.
     */
    private static final Iterator<PairTuple<BizDimGrpTypeCfgDTO, ZipParameters>> emptyIterator = Collections.EMPTY_LIST.iterator();

    /**
     * One static DAO instance is shared by every handler instance; it both loads DTOs for export
     * and turns DTOs into DynamicObjects for import.
     */
    private static final BizDimGrpDao bizDimGrpDao = new BizDimGrpDao();

    public BizDimGrpZipMigrationHandler() {
        // The category key is the simple class name of the DTO, so it is the same for every
        // instance.
        this.migrateDataCategory = BizDimGrpTypeCfgDTO.class.getSimpleName();
    }


    @Override
    public String getDataVersion() {
        // Exported data is stamped with the code of the latest application version, converted to a
        // string.
        return String.valueOf(AppVersionEnum.getCurrentLastVersion().getCode());
    }


    @Override
    protected <PK> Iterator<PairTuple<BizDimGrpTypeCfgDTO, ZipParameters>> getMigrationData(final Collection<PK> pks) {
        // A null or empty key collection yields the shared empty iterator instead of a lazy
        // loader.
        if (pks == null || pks.isEmpty()) {
            return emptyIterator;
        }
        return new Iterator<PairTuple<BizDimGrpTypeCfgDTO, ZipParameters>>() {
            // The keys are copied into a new list, so later changes to the caller's collection do
            // not affect this iteration.
            final Iterator<PK> pkIds = new ArrayList<>(pks).iterator();
            // One ZipParameters and one PairTuple are reused for every element, and each next()
            // overwrites them. A caller must finish with a returned pair before calling next()
            // again.
            private final ZipParameters zipParameter = new ZipParameters();
            private final PairTuple<BizDimGrpTypeCfgDTO, ZipParameters> buffer = new PairTuple<>(null,
                    zipParameter);

            @Override
            public boolean hasNext() {
                // Only the remaining keys are checked here, so next() can still return null when
                // every remaining key is null or has no stored record.
                return pkIds.hasNext();
            }

            @Override
            public PairTuple<BizDimGrpTypeCfgDTO, ZipParameters> next() {
                while (pkIds.hasNext()) {
                    PK pk;
                    BizDimGrpTypeCfgDTO dimgrp;
                    // Null keys and keys whose record is not found are skipped silently. The key's
                    // toString must parse as a long, otherwise NumberFormatException is thrown.
                    if ((pk = pkIds.next()) != null
                            && (dimgrp = bizDimGrpDao.getBizDimGrpTypeCfgDTO(
                            Long.parseLong(pk.toString()))) != null) {
                        // For example, id 100 with number G01 gives the entry name 100-G01.json;
                        // the data-file path is then built by Migrate_Data.buildFilePath.
                        String fileName = dimgrp.getId() + "-" + dimgrp.getNumber() + ".json";
                        zipParameter.setFileNameInZip(MigrateDataTypeEnum.Migrate_Data.buildFilePath(fileName));
                        zipParameter.setFileComment(dimgrp.getName());
                        buffer.setKey(dimgrp);
                        return buffer;
                    }
                }
                // Reached only after all remaining keys were skipped; callers must treat null as
                // "no more data".
                return null;
            }
        };
    }


    @Override
    protected Class<BizDimGrpTypeCfgDTO> getSerializeClass() {
        return BizDimGrpTypeCfgDTO.class;
    }

    /**
     * 导入逻辑：<br/>
     * 1. 检查事件行类型、业务维度和组织是否存在<br/>
     * 2. 替换id，编码已存在时沿用原有id并删除原有数据<br/>
     * 3. 在事务中保存
     */
    @Override
    public PairTuple<LogLevelEnum, List<String>> processMigrationData(final BizDimGrpTypeCfgDTO srcData,
                                                                      final BaseBackgroundTaskContext<Object> taskContext, final Object... params) {
        // A null record yields a null result rather than a log-level pair.
        if (srcData == null) {
            return null;
        }

        boolean existError = false;
        // 相关业务维度相关信息
        Map<String, Long> lineTypeNum2IdMap = new HashMap<>(10);
        // Maps are keyed by number. collectData fills them once, and both the check and the id
        // replacement read them, so no extra queries are needed.
        Map<String, BizAssActType> bizAssDimNum2IdMap = new HashMap<>(10);
        Map<String, Long> orgNum2IdMap = new HashMap<>(10);

        collectData(srcData, lineTypeNum2IdMap, bizAssDimNum2IdMap, orgNum2IdMap);

        // The existing id is looked up before validation so that the line-type usage check can
        // exclude this same group when it is being overwritten.
        Long existingId = checkBizDimGrpExists(srcData);

        PairTuple<LogLevelEnum, List<String>> result =
                checkBizDimGrpTypeDTO(srcData, lineTypeNum2IdMap, bizAssDimNum2IdMap, orgNum2IdMap, existingId);
        // Ids are rewritten and data saved only if every check passed; otherwise the result
        // already holds the Error level and its messages.
        if (LogLevelEnum.Info == result.getKey()) {
            // 替换id
            replaceCfgId(srcData, lineTypeNum2IdMap, bizAssDimNum2IdMap, orgNum2IdMap);

            // 已存在时沿用原有id
            if (existingId != null) {
                log.info("BizDimGrpZipMigrationHandler:{} will be covered.", srcData.getNumber());
                // This must run after replaceCfgId: it overwrites the freshly sequenced header id
                // with the existing one, so the saved header replaces the stored record under the
                // same id.
                replaceIdWhenSameNumber(srcData, existingId);
            }

            // 构建待保存数据
            DynamicObject bizDimGrpType = bizDimGrpDao.getBizDimGrpTypeFromDto(srcData);
            // The child lists are built from the DTO after the id replacement, so they carry the
            // new ids and dimInnerIds.
            List<DynamicObject> bizDimCustomGrpCfg = bizDimGrpDao.getBizDimCustomGrpCfgFromDto(srcData);
            List<DynamicObject> bizDimGrpEn = bizDimGrpDao.getBizDimGrpEnFromDto(srcData);
            List<DynamicObject> cusOrg = bizDimGrpDao.getCusOrgFromDto(srcData);
            // Only the header receives creator, modifier and timestamps; the three child lists are
            // passed in but left unchanged.
            fillBizDimGrpTypeField(bizDimGrpType, cusOrg, bizDimCustomGrpCfg, bizDimGrpEn);

            // 开启事务
            try (TXHandle h = TX.required()) {
                // The inner try lets any failure be recorded as a message and the transaction
                // marked for rollback, instead of the exception propagating.
                try {
                    // 删除已存在的数据
                    if (existingId != null) {
                        // The old rows are deleted inside the same transaction as the save, so a
                        // later failure also restores the deleted data.
                        deleteDataById(existingId);
                    }

                    // Child rows are written directly by SaveServiceHelper, with each save skipped
                    // when its list is empty, before the header goes through the save operation.
                    if (!bizDimCustomGrpCfg.isEmpty()) {
                        SaveServiceHelper.save(bizDimCustomGrpCfg.toArray(new DynamicObject[]{}));
                    }
                    if (!bizDimGrpEn.isEmpty()) {
                        SaveServiceHelper.save(bizDimGrpEn.toArray(new DynamicObject[]{}));
                    }
                    if (!cusOrg.isEmpty()) {
                        SaveServiceHelper.save(cusOrg.toArray(new DynamicObject[]{}));
                    }

                    // The header is saved through the "save" operation of fah_biz_dim_combine
                    // rather than a plain save, so the operation's own validation runs. A failed
                    // result is turned into a message by FahMigrateUtils.onOpFailed, which also
                    // receives the transaction handle.
                    OperationResult saveResult = OperationServiceHelper.executeOperate("save",
                            "fah_biz_dim_combine", new DynamicObject[]{bizDimGrpType},
                            OperateOption.create());
                    if (!saveResult.isSuccess()) {
                        String errorMsg = FahMigrateUtils.onOpFailed(saveResult, h);
                        result.getValue().add(errorMsg);
                        existError = true;
                    }

                } catch (Exception exception) {
                    // The full stack trace is kept as the message, and markRollback undoes both
                    // the deletion and any child rows already saved.
                    result.getValue().add(ExceptionUtils.getExceptionStackTraceMessage(exception));
                    existError = true;
                    h.markRollback();
                }
            }
        }

        // A save failure raises the level to Error even though the checks had returned Info.
        if (existError) {
            result.setKey(LogLevelEnum.Error);
        }

        return result;
    }

    @Override
    public Collection<String> completeMigrationProcess(final ZipFile srcMigrationFile) {
        // Nothing remains to be done after the whole zip has been processed, so no extra messages
        // are produced.
        return Collections.emptyList();
    }

    public String getMigrateDataCategory() {
        return migrateDataCategory;
    }

    /**
     * 检查是否能导入：依赖的事件行类型、业务维度和组织是否在系统中已存在，事件行类型是否已被其他业务维度组合使用
     */
    protected PairTuple<LogLevelEnum, List<String>> checkBizDimGrpTypeDTO(final BizDimGrpTypeCfgDTO srcData,
                                                                          Map<String, Long> lineTypeNum2IdMap, Map<String, BizAssActType> bizAssDimNum2IdMap,
                                                                          Map<String, Long> orgNum2IdMap, Long existId) {
        // Every check runs, and all problems are gathered into one message list rather than
        // stopping at the first one.
        boolean existError = false;
        PairTuple<LogLevelEnum, List<String>> result =
                new PairTuple<>(LogLevelEnum.Info, new LinkedList<>());

        // 事件行类型检查
        List<EvtLineTypeSimpleDTO> evtLineType = srcData.getEvtLineType();
        if (evtLineType != null && !evtLineType.isEmpty()) {
            List<String> notExistLineType = new ArrayList<>(evtLineType.size());
            for (EvtLineTypeSimpleDTO evtLineTypeSimpleDTO : evtLineType) {
                final Long lineTypeId = lineTypeNum2IdMap.get(
                        evtLineTypeSimpleDTO.getNumber());
                // A number is missing when collectData found no fah_evt_linetype row with that
                // number.
                if (lineTypeId == null) {
                    notExistLineType.add(evtLineTypeSimpleDTO.getNumber());
                }
            }

            // 判断事件行类型是否已被其他业务维度组合使用
            if (!lineTypeNum2IdMap.isEmpty()) {
                // When overwriting, the existing group's id is passed as an exclusion so that its
                // own references are not reported; for a new group no exclusion is given.
                Set<Long> quoEventLineType = bizDimGrpDao.getQuoEventLineType(lineTypeNum2IdMap.values(), existId == null ?
                        null : Collections.singleton(existId));
                if (!quoEventLineType.isEmpty()) {
                    // Used line-type ids are mapped back to their numbers so the message lists
                    // numbers, joined with commas.
                    Object[] ltNum = lineTypeNum2IdMap.entrySet().stream().filter(en -> quoEventLineType.contains(en.getValue()))
                            .map(Map.Entry::getKey).toArray();
                    result.getValue().add(String.format(ResManager.loadKDString("编码为“%1$s”的事件行类型已被其他业务维度组合使用。",
                            "BizDimGrpZipMigrationHandler_6", "fi-ai-business"), StringUtils.arrayToString(ltNum, ",")));
                    existError = true;
                }
            }

            if (!notExistLineType.isEmpty()) {
                result.getValue().add(String.format(ResManager.loadKDString("编码为“%1$s”的事件行类型不存在。",
                        "BizDimGrpZipMigrationHandler_1", "fi-ai-business"), StringUtils.arrayToString(notExistLineType.toArray(), ",")));
                existError = true;
            }
        }

        // 业务维度检查
        if (!srcData.isEmpty()) {
            List<String> notExistBizAssDim = new ArrayList<>(srcData.size());
            List<BizDimGrpItemDTO> diffBizAssDim = new ArrayList<>(srcData.size());
            for (BizDimGrpItemDTO dim : srcData) {
                BizAssActType bizAssActType = bizAssDimNum2IdMap.get(dim.getNumber());
                if (bizAssActType == null) {
                    notExistBizAssDim.add(dim.getNumber());
                    continue;
                }
                // An item conflicts when its data type differs from the stored one; for BaseProp
                // also when valueSource differs, and for AssistProp when assistantType differs,
                // compared with refEntityNum as a string. For example, stored BaseProp with source
                // A against an item of BaseProp with source B is a conflict.
                if (bizAssActType.dataType != dim.getDimDataType()
                        || (bizAssActType.dataType == DataValueTypeEnum.BaseProp
                        && !StringUtils.isEquals(bizAssActType.valueSource, String.valueOf(dim.getRefEntityNum())))
                        || (bizAssActType.dataType == DataValueTypeEnum.AssistProp
                        && !StringUtils.isEquals(bizAssActType.assistantType, String.valueOf(dim.getRefEntityNum())))) {
                    diffBizAssDim.add(dim);
                }
            }
            if (!notExistBizAssDim.isEmpty()) {
                result.getValue().add(String.format(ResManager.loadKDString("编码为“%1$s”的业务维度不存在。",
                        "BizDimGrpZipMigrationHandler_2", "fi-ai-business"), StringUtils.arrayToString(notExistBizAssDim.toArray(), ",")));
                existError = true;
            }
            if (!diffBizAssDim.isEmpty()) {
                for (BizDimGrpItemDTO diffDim : diffBizAssDim) {
                    BizAssActType bizAssActType = bizAssDimNum2IdMap.get(diffDim.getNumber());
                    // The message is chosen by the imported item's data type: BaseProp and
                    // AssistProp report the differing value source, and any other type reports
                    // both data types.
                    if (diffDim.getDimDataType() == DataValueTypeEnum.BaseProp) {
                        result.getValue().add(
                                String.format(ResManager.loadKDString("编码为“%1$s”的业务维度值来源“%2$s”与系统中相同编码的业务维度值来源“%3$s”不一致。",
                                        "BizDimGrpZipMigrationHandler_3", "fi-ai-business"), diffDim.getNumber(), diffDim.getRefEntityNum(),
                                        bizAssActType.valueSource));
                    } else if (diffDim.getDimDataType() == DataValueTypeEnum.AssistProp) {
                        result.getValue().add(
                                String.format(ResManager.loadKDString("编码为“%1$s”的业务维度值来源“%2$s”与系统中相同编码的业务维度值来源“%3$s”不一致。",
                                        "BizDimGrpZipMigrationHandler_3", "fi-ai-business"), diffDim.getNumber(), diffDim.getRefEntityNum(),
                                        bizAssActType.assistantType));
                    } else {
                        result.getValue().add(
                                String.format(ResManager.loadKDString("编码为“%1$s”的业务维度数据类型“%2$s”与系统中相同编码的业务维度数据类型“%3$s”不一致。",
                                        "BizDimGrpZipMigrationHandler_4", "fi-ai-business"), diffDim.getNumber(),
                                        diffDim.getDimDataType() != null ? diffDim.getDimDataType().getDataValueTypeName() : " ",
                                        bizAssActType.dataType.getDataValueTypeName()));
                    }
                }

                existError = true;
            }
        }

        // 组织检查
        if (srcData.getCustOrgId2Number() != null && !srcData.getCustOrgId2Number().isEmpty()) {
            List<String> notExistOrg = new ArrayList<>(srcData.getCustOrgId2Number().size());
            for (Map.Entry<Long, String> entry : srcData.getCustOrgId2Number().entrySet()) {
                Long orgId = orgNum2IdMap.get(entry.getValue());
                if (orgId == null) {
                    notExistOrg.add(entry.getValue());
                }
            }
            if (!notExistOrg.isEmpty()) {
                result.getValue().add(String.format(ResManager.loadKDString("编码为“%1$s”的组织不存在。",
                        "BizDimGrpZipMigrationHandler_5", "fi-ai-business"), StringUtils.arrayToString(notExistOrg.toArray(), ",")));
                existError = true;
            }
        }

        // The level is Info only when no check added an error.
        result.setKey(existError ? LogLevelEnum.Error : LogLevelEnum.Info);
        return result;
    }

    private void collectData(BizDimGrpTypeCfgDTO srcData, Map<String,
            Long> lineTypeNum2IdMap, Map<String, BizAssActType> bizAssDimNum2IdMap, Map<String, Long> orgNum2IdMap) {
        // 获取事件行类型信息
        List<EvtLineTypeSimpleDTO> evtLineType = srcData.getEvtLineType();
        // Each dependency kind is resolved with one "in" query over all the imported numbers,
        // instead of one query per item.
        if (evtLineType != null && !evtLineType.isEmpty()) {
            QFilter filter = new QFilter("number", "in",
                    evtLineType.stream().map(EvtLineTypeSimpleDTO::getNumber).toArray(String[]::new));
            // try-with-resources closes the DataSet even if reading a row fails.
            try (DataSet rows = QueryServiceHelper.queryDataSet("", "fah_evt_linetype", "id,number",
                    filter.toArray(), null, -1)) {
                for (Row row : rows) {
                    // If several rows share a number, the last one read wins.
                    lineTypeNum2IdMap.put(row.getString("number"), row.getLong("id"));
                }
            }
        }

        // 获取业务维度相关信息
        if (!srcData.isEmpty()) {
            List<String> numbers = new ArrayList<>(srcData.size());
            for (BizDimGrpItemDTO grpItem : srcData) {
                numbers.add(grpItem.getNumber());
            }
            try (DataSet rows = QueryServiceHelper.queryDataSet("", "ai_asstacttype",
                    "id,number,datatype,valuesource,assistanttype",
                    new QFilter("number", "in", numbers.toArray(new String[]{})).toArray(), null,
                    -1)) {
                BizAssActType bizAssActType;
                for (Row row : rows) {
                    // The stored datatype string is converted to the same enum used by the items,
                    // so the check can compare the two by identity.
                    bizAssActType = new BizAssActType(row.getLong("id"), row.getString("number"),
                            DataValueTypeEnum.getEnumByFlexFieldDataType(row.getString("datatype")),
                            row.getString("valuesource"), row.getString("assistanttype"));

                    bizAssDimNum2IdMap.put(row.getString("number"), bizAssActType);
                }
            }
        }

        // 获取组织信息
        if (srcData.getCustOrgId2Number() != null && !srcData.getCustOrgId2Number().isEmpty()) {
            // Organization numbers come from the values of the DTO's old-id-to-number map.
            try (DataSet rows = QueryServiceHelper.queryDataSet("", "bos_org", "id,number",
                    new QFilter("number", "in", srcData.getCustOrgId2Number().values().toArray(new String[]{}))
                            .toArray(), null, -1)) {
                for (Row row : rows) {
                    orgNum2IdMap.put(row.getString("number"), row.getLong("id"));
                }
            }
        }
    }


    /**
     * 替换id信息
     */
    private void replaceCfgId(BizDimGrpTypeCfgDTO srcData, Map<String, Long> lineTypeNum2IdMap,
                              Map<String, BizAssActType> bizAssDimNum2IdMap, Map<String, Long> orgNum2IdMap) {
        // Every new id comes from the sequence reader for FAHCommonConstant.AI, under the named
        // table.
        SequenceReader sReader = new SequenceReader(FAHCommonConstant.AI);
        Long[] sequences = sReader.getSequences(new Long[1], "fah_biz_dim_combine", 1);
        Long dimGrpTypeId = sequences[0];
        // Header id and masterId are set to the same new id; replaceIdWhenSameNumber may later
        // replace both.
        srcData.setId(dimGrpTypeId);
        srcData.setMasterId(dimGrpTypeId);

        Long newId;
        Map<Long, Long> grpOldId2NewId = new HashMap<>(8);

        List<BizDimCustomGrpCfgDTO> customGrpCfgDTOS = srcData.getCustomGrpCfgDTOS();
        if (customGrpCfgDTOS != null && !customGrpCfgDTOS.isEmpty()) {
            // One id is allocated per custom group. The old-to-new mapping is kept so the custom
            // configs below can point to the new group ids.
            sequences = sReader.getSequences(new Long[1], "fah_biz_dimgroup", customGrpCfgDTOS.size());
            for (int i = 0; i < customGrpCfgDTOS.size(); i++) {
                BizDimCustomGrpCfgDTO dto = customGrpCfgDTOS.get(i);
                newId = sequences[i];
                grpOldId2NewId.put(dto.getId(), newId);
                dto.setId(newId);
            }
        }

        // -1事件行类型
        List<EvtLineTypeSimpleDTO> evtLineType = srcData.getEvtLineType();
        if (evtLineType != null && !evtLineType.isEmpty()) {
            for (EvtLineTypeSimpleDTO dto : evtLineType) {
                // Line types take the system id found by number; a missing number would give null,
                // but the checks have already rejected that case.
                dto.setId(lineTypeNum2IdMap.get(dto.getNumber()));
            }
        }

        // -2业务维度
        if (!srcData.isEmpty()) {
            // Each item's id becomes the system business dimension id, or 0 if unknown, while its
            // dimInnerId gets a new sequence id for the entry row.
            sequences = sReader.getSequences(new Long[1], "fah_biz_dimgrp_en", srcData.size());
            for (int i = 0; i < srcData.size(); i++) {
                BizDimGrpItemDTO dto = srcData.get(i);
                BizAssActType bizAssActType = bizAssDimNum2IdMap.get(dto.getNumber());
                dto.setId(bizAssActType == null ? Long.valueOf(0L) : bizAssActType.id);
                dto.setDimInnerId(sequences[i]);
            }
        }

        // -3自定义配置：替换自定义分组id和匹配的组织id
        List<BizDimTypeCustomCfgDTO> customCfgDTOS = srcData.getCustomCfgDTOS();
        if (customCfgDTOS != null && !customCfgDTOS.isEmpty()) {
            Map<Long, String> cusOrgId2Number = srcData.getCustOrgId2Number();
            for (int i = 0; i < customCfgDTOS.size(); i ++) {
                BizDimTypeCustomCfgDTO cusCfgDto = customCfgDTOS.get(i);

                // 替换新的业务维度自定义Id
                cusCfgDto.setId(grpOldId2NewId.getOrDefault(cusCfgDto.getId(), 0L));

                // 替换组织id
                Set<Long> matchOrgIds = cusCfgDto.getMatchOrgIds();
                if (matchOrgIds != null && !matchOrgIds.isEmpty()) {
                    Set<Long> newMatchOrgIds = new HashSet<>(matchOrgIds.size());
                    for (Long matchOrgId : matchOrgIds) {
                        // Old org id → number through custOrgId2Number → new system id. For
                        // example, old 11 → ORG1 → 2001; ids that do not resolve, or resolve to 0,
                        // are dropped from the set.
                        Long newOrgId = orgNum2IdMap.get(cusOrgId2Number.get(matchOrgId));
                        if (newOrgId != null && newOrgId != 0L) {
                            newMatchOrgIds.add(newOrgId);
                        }
                    }
                    cusCfgDto.setMatchOrgIds(newMatchOrgIds);
                }
            }
        }

    }

    private void fillBizDimGrpTypeField(DynamicObject bizDimGrpType, List<DynamicObject> cusOrg,
                                        List<DynamicObject> bizDimCustomCfg,
                                        List<DynamicObject> bizDimGrpEn) {
        // One Date instance is used for both timestamps, so creation and modification times are
        // identical.
        long currUserId = RequestContext.get().getCurrUserId();
        Date date = new Date();
        bizDimGrpType.set("creator", currUserId);
        bizDimGrpType.set("createtime", date);
        bizDimGrpType.set("modifier", currUserId);
        bizDimGrpType.set("modifytime", date);
    }


    /**
     * Finds an existing group by number only. It returns the id of the row found, or null when
     * there is none.
     */
    protected static Long checkBizDimGrpExists(final BizDimGrpTypeCfgDTO srcData) {
        final QFilter numberFilter = new QFilter("number", "=", srcData.getNumber());

        final DynamicObject dyo = QueryServiceHelper.queryOne("fah_biz_dim_combine",
                "id", numberFilter.toArray());
        return dyo == null ? null : dyo.getLong("id");
    }

    /**
     * Both id and masterId are reset so the header stays consistent with the record it replaces.
     */
    private static void replaceIdWhenSameNumber(BizDimGrpTypeCfgDTO srcData, final Long id) {
        srcData.setId(id);
        srcData.setMasterId(id);
    }

    /**
     * Deletes run from the leaves upward. Custom group ids are read first because the org mappings
     * reference them, and they cannot be found once the groups are deleted.
     */
    private static void deleteDataById(final Long id) {
        // 先删除与业务维度自定义关联的业务组织
        List<Long> customGrpIds = new ArrayList<>();
        try (DataSet rows = QueryServiceHelper.queryDataSet("", "fah_biz_dimgroup", "id",
                new QFilter("dimgrpid", "=", id).toArray(), null, -1)) {
            for (Row row : rows) {
                customGrpIds.add(row.getLong("id"));
            }
        }
        if (!customGrpIds.isEmpty()) {
            // Only org mappings whose maptype is one of this record's custom groups and whose
            // targetbaseprop marks this combine entity are removed.
            DeleteServiceHelper.delete("fah_valmap_type_org",
                    new QFilter[]{new QFilter("maptype", "in", customGrpIds.toArray(new Long[]{})),
                            new QFilter("targetbaseprop", "=", "fah_biz_dim_combine")});
        }
        // 再删除业务维度自定义
        DeleteServiceHelper.delete("fah_biz_dimgroup",
                new QFilter[]{new QFilter("dimgrpid", "=", id)});

        // 删除业务维度
        DeleteServiceHelper.delete("fah_biz_dimgrp_en",
                new QFilter[]{new QFilter("fid", "=", id)});
        // 删除主表
        DeleteServiceHelper.delete("fah_biz_dim_combine",
                new QFilter[]{new QFilter("id", "=", id)});
    }

    /**
     * 业务维度类
     */
    public static class BizAssActType {
        /**
         * Holds, per business dimension number, the stored id plus the type and source fields that
         * the check compares against each imported item.
         */
        Long id;
        String number;
        DataValueTypeEnum dataType;
        String valueSource;
        String assistantType;

        /**
         * The fields are package-private and are read directly by the handler.
         */
        public BizAssActType() {
        }

        public BizAssActType(Long id, String number, DataValueTypeEnum dataType, String valueSource, String assistantType) {
            this.id = id;
            this.number = number;
            this.dataType = dataType;
            this.valueSource = valueSource;
            this.assistantType = assistantType;
        }
    }
}
