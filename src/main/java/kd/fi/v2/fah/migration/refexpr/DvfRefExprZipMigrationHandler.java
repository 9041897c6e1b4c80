/*
 * Moves reference-field records (entity fah_dvf_ref_expr) between systems through a zip file. On
 * export, getMigrationData walks the requested primary keys, loads each record and hands it out
 * paired with zip parameters that name its JSON entry. On import, processMigrationData first
 * validates a DTO with checkRefExprDTO. It then opens one transaction, deletes any record with the
 * same number, assigns ids (reusing the deleted ones or drawing new ones from a sequence) and
 * converts the DTO to an entity object. Finally it fills audit fields and runs the save operation.
 * Problems are gathered as messages, and any of them sets the result level to Error.
 */
package kd.fi.v2.fah.migration.refexpr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.sequence.SequenceReader;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.bos.zip.ZipFile;
import kd.bos.zip.model.ZipParameters;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.AppVersionEnum;
import kd.fi.v2.fah.dao.event.FahReferenceFieldDao;
import kd.fi.v2.fah.dao.event.FahRegBillDao;
import kd.fi.v2.fah.datasource.FahQueryEntitySrcComType;
import kd.fi.v2.fah.dto.FahRegBillDTO;
import kd.fi.v2.fah.log.LogLevelEnum;
import kd.fi.v2.fah.migration.common.IMigrationDataProcessor;
import kd.fi.v2.fah.migration.enums.MigrateDataTypeEnum;
import kd.fi.v2.fah.migration.zip.AbstractZipMigrationHandler;
import kd.fi.v2.fah.models.event.eventrule.EvtReferenceFieldDto;
import kd.fi.v2.fah.task.context.BaseBackgroundTaskContext;
import kd.fi.v2.fah.utils.FahMigrateUtils;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * description: 参考字段 zip 文件迁移数据处理器
 **/
public class DvfRefExprZipMigrationHandler extends AbstractZipMigrationHandler<EvtReferenceFieldDto> implements IMigrationDataProcessor<ZipFile, EvtReferenceFieldDto> {
    private static final Log log = LogFactory.getLog(DvfRefExprZipMigrationHandler.class);
    public DvfRefExprZipMigrationHandler() {
        // The category is the DTO's simple class name, and getMigrateDataCategory returns it
        // unchanged.
        this.migrateDataCategory = EvtReferenceFieldDto.class.getSimpleName();
    }
    /**
     * One shared iterator is returned for every null or empty key set; it is built from the raw
     * empty list, so the cast is unchecked.
     */
    private static final Iterator<PairTuple<EvtReferenceFieldDto, ZipParameters>> emptyIterator = Collections.EMPTY_LIST.iterator();

    /**
     * 获取当前迁移产品版本
     */
    public String getDataVersion() {
        // The version string is the code of the latest application version, turned into text.
        return String.valueOf(AppVersionEnum.getCurrentLastVersion().getCode());
    }

    /**
     * Export is lazy: each record is queried only when next is called.
     */
    protected <PK> Iterator<PairTuple<EvtReferenceFieldDto, ZipParameters>> getMigrationData(Collection<PK> pks) {
        if (pks == null || pks.isEmpty()) {
            return emptyIterator;
        }
        return new Iterator<PairTuple<EvtReferenceFieldDto, ZipParameters>>() {
            // The keys are copied, so later changes to the caller's collection do not affect this
            // iteration.
            final Iterator<PK> pkIds = new ArrayList<>(pks).iterator();
            private final ZipParameters zipParameter = new ZipParameters();
            // One pair and one ZipParameters are reused for every element, so each element must be
            // consumed before next is called again, because next overwrites it.
            private final PairTuple<EvtReferenceFieldDto, ZipParameters> buffer = new PairTuple<>(null, zipParameter);

            @Override
            public boolean hasNext() {
                return pkIds.hasNext();
            }

            @Override
            public PairTuple<EvtReferenceFieldDto, ZipParameters> next() {
                PK pk;
                EvtReferenceFieldDto refExprFld;
                while (pkIds.hasNext()) {
                    // Null keys and keys with no stored record are skipped. The key's string form
                    // is parsed as a long, so a non-numeric key throws NumberFormatException.
                    if ((pk = pkIds.next()) != null && (refExprFld = FahReferenceFieldDao.queryDvfRefExprById(Long.parseLong(pk.toString()))) != null) {
                        // The entry name joins id and field number, for example id 1001 and number
                        // R01 give "1001-R01.json"; the field name becomes the entry comment.
                        String fileName = refExprFld.getId() + "-" + refExprFld.getFieldNumber() + ".json";
                        zipParameter.setFileNameInZip(MigrateDataTypeEnum.Migrate_Data.buildFilePath(fileName));
                        zipParameter.setFileComment(refExprFld.getFieldName());
                        buffer.setKey(refExprFld);
                        return buffer;
                    }
                }
                // hasNext only checks for remaining keys, so if every remaining key is skipped,
                // next returns null instead of throwing, and callers must handle that.
                return null;
            }
        };
    }

    /**
     * Gives the DTO class for this handler's data, the same type as its generic parameter.
     */
    protected Class<EvtReferenceFieldDto> getSerializeClass() {
        return EvtReferenceFieldDto.class;
    }

    @Override
    public PairTuple<LogLevelEnum, List<String>> processMigrationData(
            EvtReferenceFieldDto srcData,
            BaseBackgroundTaskContext<Object> taskContext,
            Object... params) {
        // A null DTO yields null rather than a result pair.
        if (srcData == null) {
            return null;
        }
        boolean existError = false;
        // 检查是否为已存在的数据
        EvtReferenceFieldDto existingData = queryExistingDataByNumber(srcData.getFieldNumber());
        PairTuple<LogLevelEnum, List<String>> result = checkRefExprDTO(srcData);
        // Only fully valid data reaches the database; on validation errors the result from
        // checkRefExprDTO is returned as is, already at Error.
        if (LogLevelEnum.Info == result.getKey()) {
            // The delete and the save run in the same transaction, so rolling back after an
            // exception also restores the deleted record.
            try (TXHandle h = TX.required()) {
                try {
                    if (existingData != null) {
                        // 覆盖之前数据的场景，需要删除原数据后重新创建
                        deleteExistingData(existingData.getId(), existingData.getDynExtFldValSetId());
                    }
                    // 重新获取主键id
                    replaceOrReuseId(srcData, existingData);

                    // If conversion yields null, nothing is saved and no message is added, so the
                    // result stays Info.
                    DynamicObject dynamicObject = FahReferenceFieldDao.dto2DynamicObject(srcData);
                    if (dynamicObject != null) {
                        // 补充其他字段并保存数据
                        fillOtherField(dynamicObject);
                        // The platform save operation is run on the single object with default
                        // options.
                        OperationResult saveResult = OperationServiceHelper.executeOperate("save", "fah_dvf_ref_expr", new DynamicObject[]{dynamicObject}, OperateOption.create());
                        if (!saveResult.isSuccess()) {
                            // The failure text is built from the operation result and the
                            // transaction handle and is added to the messages.
                            String errorMsg = FahMigrateUtils.onOpFailed(saveResult, h);
                            result.getValue().add(errorMsg);
                            existError = true;
                        }
                    }
                } catch (Exception exception) {
                    result.getValue().add(ExceptionUtils.getExceptionStackTraceMessage(exception));
                    existError = true;
                    // The rollback mark undoes the earlier delete of the existing record as well.
                    h.markRollback();
                }
            }
        }
        // Import failures only ever raise the level; validation has already set Info or Error.
        if (existError) {
            result.setKey(LogLevelEnum.Error);
        }
        return result;
    }

    @Override
    public Collection<String> completeMigrationProcess(ZipFile srcMigrationFile) {
        // Nothing needs to happen after all entries are processed.
        return Collections.emptyList();
    }

    public String getMigrateDataCategory() {
        return migrateDataCategory;
    }

    /**
     * Every check runs and adds its own message, so one call reports all problems at once, not
     * only the first.
     */
    protected static PairTuple<LogLevelEnum, List<String>> checkRefExprDTO(EvtReferenceFieldDto srcData) {
        boolean existError = false;
        PairTuple<LogLevelEnum, List<String>> result = new PairTuple<>(LogLevelEnum.Info, new LinkedList<>());
        // 检查参考字段编码
        if (StringUtils.isEmpty(srcData.getFieldNumber())) {
            result.getValue().add(ResManager.loadKDString("参考字段编码不能为空。", "DvfRefExprZipMigrationHandler_1", "fi-ai-business", new Object[0]));
            existError = true;
        }
        if (srcData.getMulName() == null) {
            result.getValue().add(ResManager.loadKDString("参考字段名称不能为空。", "DvfRefExprZipMigrationHandler_2", "fi-ai-business", new Object[0]));
            existError = true;
        }
        // 检查参考字段来源单据
        if (StringUtils.isEmpty(srcData.getSrcBillType())) {
            result.getValue().add(ResManager.loadKDString("参考字段来源单据不能为空。", "DvfRefExprZipMigrationHandler_3", "fi-ai-business", new Object[0]));
            existError = true;
        } else {
            // A bill type that is not registered is reported, but the entry checks below still run
            // for it.
            List<FahRegBillDTO> fahRegBillDTOS = FahRegBillDao.batchQueryRegBillByBillType(Collections.singleton(srcData.getSrcBillType()));
            if (fahRegBillDTOS.isEmpty()) {
                result.getValue().add(String.format(ResManager.loadKDString("参考字段来源单据“%1$s”未进行接入注册。", "DvfRefExprZipMigrationHandler_8", "fi-ai-business", new Object[0]), srcData.getSrcBillType()));
                existError = true;
            }
            // 检查参考字段来源单据体
            if (StringUtils.isEmpty(srcData.getSrcBillEntry())) {
                result.getValue().add(ResManager.loadKDString("参考字段来源单据体不能为空。", "DvfRefExprZipMigrationHandler_4", "fi-ai-business", new Object[0]));
                existError = true;
            } else {
                try {
                    // Any exception while loading the bill's metadata is reported as the bill not
                    // existing, followed by the stack trace.
                    MainEntityType dataEntityType = FahQueryEntitySrcComType.getMainEntityType(srcData.getSrcBillType());
                    // The entry is looked up by key among all entities of the bill, so an unknown
                    // key gives null and is reported.
                    EntityType entityType = dataEntityType.getAllEntities().get(srcData.getSrcBillEntry());
                    if (entityType == null) {
                        result.getValue().add(String.format(ResManager.loadKDString("参考字段来源单据体“%1$s”在单据“%2$s”中不存在。", "DvfRefExprZipMigrationHandler_6", "fi-ai-business", new Object[0]),
                                srcData.getSrcBillEntry(), srcData.getSrcBillType()));
                        existError = true;
                    }
                } catch (Exception e) {
                    result.getValue().add(String.format(ResManager.loadKDString("参考字段来源单据“%1$s”在系统中不存在。", "DvfRefExprZipMigrationHandler_5", "fi-ai-business", new Object[0]), srcData.getSrcBillType()));
                    result.getValue().add(ExceptionUtils.getExceptionStackTraceMessage(e));
                    existError = true;
                }
            }
        }
        // A custom value needs both a non-zero value-set id and non-empty text; either one missing
        // gives the same message.
        if (srcData.getDynExtFldValSetId() == 0L || StringUtils.isEmpty(srcData.getCustomValue())) {
            // 检查参考字段自定义取值
            result.getValue().add(ResManager.loadKDString("参考字段自定义取值不能为空。", "DvfRefExprZipMigrationHandler_7", "fi-ai-business", new Object[0]));
            existError = true;
        }
        result.setKey(existError ? LogLevelEnum.Error : LogLevelEnum.Info);
        return result;
    }

    /**
     * Two values are drawn in one call for fah_dvf_ref_expr: the first becomes the record id and
     * the second the value-set id.
     */
    private void replaceCfgId(EvtReferenceFieldDto srcData) {
        SequenceReader sReader = new SequenceReader(FAHCommonConstant.AI);
        Long[] sequences = sReader.getSequences(new Long[1], "fah_dvf_ref_expr", 2);
        srcData.setId(sequences[0]);
        srcData.setDynExtFldValSetId(sequences[1]);
    }

    // 用已有id，或者重新生成一个
    private void replaceOrReuseId(EvtReferenceFieldDto srcData, EvtReferenceFieldDto existingData) {
        // After the old record is deleted, the new one takes over its id and value-set id, so both
        // keys stay the same; otherwise fresh ids are drawn.
        if (existingData != null) {
            srcData.setId(existingData.getId());
            srcData.setDynExtFldValSetId(existingData.getDynExtFldValSetId());
        } else {
            replaceCfgId(srcData);
        }
    }

    /**
     * Creator and modifier both get the current user, and both times get the same instant, because
     * import saves the record as new.
     */
    private void fillOtherField(DynamicObject srcData) {
        long currUserId = RequestContext.get().getCurrUserId();
        Date date = new Date();
        srcData.set("creator", currUserId);
        srcData.set("createtime", date);
        srcData.set("modifier", currUserId);
        srcData.set("modifytime", date);
        srcData.set("expr", "expr");
    }

    private EvtReferenceFieldDto queryExistingDataByNumber(String fieldNumber) {
        // An empty number never matches, so no lookup is made.
        if (StringUtils.isEmpty(fieldNumber)) {
            return null;
        }
        QFilter qFilter = new QFilter("number", "=", fieldNumber);
        // Only the id, number and value-set id are read, which is all that deleting the record and
        // reusing its ids needs.
        DynamicObject dyo = QueryServiceHelper.queryOne("fah_dvf_ref_expr", "id,number,exprdvfcfgid.id", qFilter.toArray());
        if (dyo == null) {
            return null;
        }
        log.info("DvfRefExprZipMigrationHandler: {} will be covered.", fieldNumber);
        EvtReferenceFieldDto dto = new EvtReferenceFieldDto();
        dto.setId(dyo.getLong("id"));
        dto.setFieldNumber(dyo.getString("number"));
        dto.setDynExtFldValSetId(dyo.getLong("exprdvfcfgid.id"));
        return dto;
    }

    private void deleteExistingData(Long id, Long dynExtFldValSetId) {
        DeleteServiceHelper.delete("fah_dvf_ref_expr", new QFilter[]{new QFilter("id", "=", id)});
        // The value-set row in fah_dyn_extfld_val is deleted only when its id is neither null nor
        // zero.
        if (dynExtFldValSetId != null && dynExtFldValSetId != 0L) {
            DeleteServiceHelper.delete("fah_dyn_extfld_val", new QFilter[]{new QFilter("id", "=", dynExtFldValSetId)});
        }
    }
}
