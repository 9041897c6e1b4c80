/*
 * Exports and imports registration-bill configurations ("fah_regbill") through a zip archive, one
 * JSON entry per record. For export, getMigrationData turns a list of primary keys into a lazy
 * iterator that loads each record and pairs it with zip entry settings. For import,
 * parseFromMigrateFile deserializes one entry into a FahRegBillDTO, and processMigrationData then
 * checks it with checkRegBillDTO. Only a record that passes every check replaces the stored record
 * with the same id, inside one transaction. The returned pair carries the overall log level and
 * every message gathered along the way.
 */
package kd.fi.v2.fah.migration.regbill;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.zip.ZipFile;
import kd.bos.zip.model.FileHeader;
import kd.bos.zip.model.ZipParameters;
import kd.fi.ai.util.IOUtils;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.constant.enums.AppVersionEnum;
import kd.fi.v2.fah.dao.event.FahRegBillDao;
import kd.fi.v2.fah.datasource.FahQueryEntitySrcComType;
import kd.fi.v2.fah.dto.FahRegBillDTO;
import kd.fi.v2.fah.dto.FahRegBillEntryDTO;
import kd.fi.v2.fah.log.LogLevelEnum;
import kd.fi.v2.fah.migration.common.IMigrationDataProcessor;
import kd.fi.v2.fah.migration.enums.MigrateDataTypeEnum;
import kd.fi.v2.fah.migration.zip.AbstractZipMigrationHandler;
import kd.fi.v2.fah.task.context.BaseBackgroundTaskContext;
import kd.fi.v2.fah.utils.FahMigrateUtils;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.v2.fah.utils.serialize.FahSerializeHelper;
import kd.fi.v2.fah.utils.trans.FahTransUtils;

/**
 * Works with FahRegBillDTO both as the zip payload type and as the parsed import type, so export
 * and import share one DTO shape.
 */
public class RegBillZipMigrationHandler extends AbstractZipMigrationHandler<FahRegBillDTO> implements IMigrationDataProcessor<ZipFile, FahRegBillDTO> {
    /**
     * Shared by the static check method as well as the instance methods, which is why it is
     * static.
     */
    protected static Log log = LogFactory.getLog(RegBillZipMigrationHandler.class);
    public RegBillZipMigrationHandler() {
        // The category is the DTO's simple class name, "FahRegBillDTO", and getMigrateDataCategory
        // returns it unchanged.
        this.migrateDataCategory = FahRegBillDTO.class.getSimpleName();
    }


    /**
     * Stamps exported data with the code of the latest application version, as a decimal string.
     */
    public String getDataVersion() {
        return String.valueOf(AppVersionEnum.getCurrentLastVersion().getCode());
    }

    /**
     * Returns the shared empty iterator for a null or empty key list. Otherwise the lookup of each
     * key is delayed until next() is called.
     */
    protected  <PK> Iterator<PairTuple<FahRegBillDTO, ZipParameters>> getMigrationData(Collection<PK> pks) {
        if (pks == null || pks.isEmpty()) {
            return emptyIterator;
        }
        return new Iterator<PairTuple<FahRegBillDTO, ZipParameters>>() {
            // The keys are copied, so later changes to the caller's collection do not affect an
            // iteration already under way.
            final Iterator<PK> pkIds = new ArrayList<>(pks).iterator();
            private final ZipParameters zipParameter = new ZipParameters();
            // A single pair object and a single ZipParameters are reused for every element, so
            // each result must be used before next() is called again.
            private final PairTuple<FahRegBillDTO, ZipParameters> buffer = new PairTuple<>(null, zipParameter);

            @Override
            public boolean hasNext() {
                return pkIds.hasNext();
            }

            @Override
            public PairTuple<FahRegBillDTO, ZipParameters> next() {
                PK pk;
                FahRegBillDTO fahRegBillDTO;
                // Skips null keys and keys with no stored record, so one call may use up several
                // keys. If all remaining keys are skipped, it returns null.
                while (pkIds.hasNext()){
                    // Each key is turned into a long through its string form, so a key whose
                    // toString is not numeric throws NumberFormatException.
                    if((pk = pkIds.next()) != null && (fahRegBillDTO = FahRegBillDao.queryById(Long.parseLong(pk.toString()))) != null){
                        // For example, id 1001 with source bill type "ar_bill" gives the entry
                        // name "1001-ar_bill.json". The source bill type is also stored as the
                        // entry comment.
                        String fileName = fahRegBillDTO.getId() + "-" + fahRegBillDTO.getSrcBillType() + ".json";
                        zipParameter.setFileNameInZip(MigrateDataTypeEnum.Migrate_Data.buildFilePath(fileName));
                        zipParameter.setFileComment(fahRegBillDTO.getSrcBillType());
                        buffer.setKey(fahRegBillDTO);
                        return buffer;
                    }
                }
                return null;
            }
        };
    }

    /**
     * One shared empty iterator, used whenever there are no keys to export.
     */
    private static final Iterator<PairTuple<FahRegBillDTO, ZipParameters>> emptyIterator =
            (Collections.<PairTuple<FahRegBillDTO, ZipParameters>>emptyList()).iterator();

    @Override
    public Collection<String> initFromMigrationFile(ZipFile srcMigrationFile) {
        //可以考虑在此处提前先解析出想要迁移的数据id
        return null;
    }

    /**
     * Returns null when there is no stream or the content is empty, so such entries give no DTO.
     */
    @Override
    public FahRegBillDTO parseFromMigrateFile(Integer dataVersion, FileHeader fileHeader, InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        // 解析流，转为FahRegBillDTO对象
        String fileBuffer = IOUtils.readFully(inputStream);
        if (StringUtils.isEmptyEx(fileBuffer)) {
            return null;
        }
        return FahSerializeHelper.getInstance().parse(fileBuffer, FahRegBillDTO.class);
    }

    /**
     * A null DTO gives a null result, not an error pair. Otherwise the check result is returned,
     * with any error from saving added to it.
     */
    @Override
    public PairTuple<LogLevelEnum, List<String>> processMigrationData(FahRegBillDTO srcData, BaseBackgroundTaskContext<Object> taskContext, Object... params) {
        if (srcData == null){
            return null;
        }
        // Validation runs first. Its level decides whether anything is written, and its message
        // list is extended in place.
        PairTuple<LogLevelEnum, List<String>> result = checkRegBillDTO(srcData);
        String errorMsg = null;
        //检查没有问题才更新
        if (LogLevelEnum.Info == result.getKey()){
            // The delete, the save and the duplicate check share one transaction, so a rollback
            // also restores the deleted record.
            try(TXHandle txHandle = TX.required()) {
                try {
                    //删除id对应数据
                    log.error("注册单据配置迁移，删除id对应数据id：" + srcData.getId());
                    // Deleting by the incoming id first lets the save below act as an overwrite of
                    // an existing configuration rather than a second copy.
                    DeleteServiceHelper.delete(MetadataServiceHelper.getDataEntityType("fah_regbill"),
                        new Object[]{srcData.getId()});
                    DynamicObject dynamicObject = FahTransUtils.transToDyn2(srcData);
                    OperationResult operationResult = OperationServiceHelper.executeOperate("save", "fah_regbill",
                        new DynamicObject[]{dynamicObject}, OperateOption.create());
                    if (operationResult.isSuccess()) {
                        // Counts the enabled records for this source bill type after the save.
                        // More than one means another enabled configuration already exists for it,
                        // and the whole import of this record is undone.
                        DynamicObjectCollection dynamicObjects =
                            BaseDataServiceHelper.queryBaseData("fah_regbill", null,new QFilter("srcbilltype", "=", srcData.getSrcBillType()).and("enable", "=", "1"), "id");
                        if (dynamicObjects.size() > 1){
                            errorMsg = String.format(ResManager.loadKDString("来源单据“%1$s”已有启用数据，请先禁用原数据。",
                                "RegBillZipMigrationHandler_1", "fi-ai-business", new Object[0]), srcData.getSrcBillType());
                            txHandle.markRollback();
                        }
                    } else {
                        // The failed operation result is turned into the error text, and the
                        // transaction handle is passed along with it.
                        errorMsg = FahMigrateUtils.onOpFailed(operationResult, txHandle);
                    }
                }catch (Exception exception){
                    // Any exception becomes the error message and forces a rollback. The exception
                    // is not rethrown, so one bad record does not stop the caller.
                    errorMsg = exception.getMessage() != null ? exception.getMessage() : exception.toString();
                    txHandle.markRollback();
                }
            }
        }
        // A non-null message only appears after a write attempt. Validation failures have already
        // set the Error level themselves.
        if (null != errorMsg){
            result.setKey(LogLevelEnum.Error);
            result.getValue().add(errorMsg);
        }
        return result;
    }

    /**
     * Gathers every problem found rather than stopping at the first one. The level is Error if any
     * check failed, otherwise Info.
     */
    protected static PairTuple<LogLevelEnum, List<String>> checkRegBillDTO(FahRegBillDTO srcData) {
        boolean existError = false;
        PairTuple<LogLevelEnum, List<String>> result = new PairTuple<>(LogLevelEnum.Info, new LinkedList<>());
        boolean exists = QueryServiceHelper.exists("fah_regbill", srcData.getId());
        log.error("注册单据配置迁移，同id["+srcData.getId()+"[检查重复返回为：" + exists);
        String srcAppId = srcData.getSrcAppId();
        String srcBillType = srcData.getSrcBillType();
        String srcBillOrgField = srcData.getSrcBillOrgField();
        String srcBillStatusField = srcData.getSrcBillStatusField();
        List<FahRegBillEntryDTO> entry = srcData.getEntry();
        //检查来源应用
        String appNumberById = AppMetadataCache.getAppNumberById(srcAppId);
        // An application id that resolves to no application number is reported, but the field
        // checks below still run.
        if (StringUtils.isEmpty(appNumberById)){
            result.getValue().add(String.format(ResManager.loadKDString("来源应用“%1$s”不存在。",
                "RegBillZipMigrationHandler_3", "fi-ai-business", new Object[0]), srcData.getSrcAppId()));
            existError = true;
        }
        try {
            // If the source bill type cannot be resolved, the catch below records a single
            // message. Any later field checks are skipped, but messages already added are kept.
            MainEntityType dataEntityType = FahQueryEntitySrcComType.getMainEntityType(srcBillType);
            //检查来源单据的取值字段，分流组织，单据状态，单据日期。
            if (null == dataEntityType.getProperty(srcBillOrgField)){
                result.getValue().add(String.format(ResManager.loadKDString("分流组织取值字段“%1$s”不存在。",
                    "RegBillZipMigrationHandler_4", "fi-ai-business", new Object[0]), srcBillOrgField));
                existError = true;
            }
            // A missing status field is reported on its own, so a record can collect several
            // messages here.
            if (null == dataEntityType.getProperty(srcBillStatusField)){
                result.getValue().add(String.format(ResManager.loadKDString("单据状态取值字段“%1$s”不存在。",
                    "RegBillZipMigrationHandler_5", "fi-ai-business", new Object[0]), srcBillStatusField));
                existError = true;
            }
            // A record with no entries is reported as incomplete and the per-entry checks are
            // skipped.
            if (CollectionUtils.isEmpty(entry)){
                result.getValue().add(ResManager.loadKDString("配置不完整。",
                    "RegBillZipMigrationHandler_6", "fi-ai-business", new Object[0]));
                existError = true;
            } else {
                // Each entry is checked separately, so one message may appear once for each entry
                // that fails.
                for (FahRegBillEntryDTO fahRegBillEntryDTO : entry) {
                    //枚举字段为空检查
                    if (CollectionUtils.isEmpty(FahRegBillDao.getFromMulSelect(fahRegBillEntryDTO.getSrcBillStatusVal()))){
                        result.getValue().add(ResManager.loadKDString("允许创建事件的状态为空。",
                            "RegBillZipMigrationHandler_7", "fi-ai-business", new Object[0]));
                        existError = true;
                    }
                    // The date field must exist on the source bill, but the event-status
                    // write-back field is only checked when it is set.
                    if (null == dataEntityType.getProperty(fahRegBillEntryDTO.getSrcBillDateFieldNum())){
                        result.getValue().add(String.format(ResManager.loadKDString("日期取值字段“%1$s”不存在。",
                            "RegBillZipMigrationHandler_8", "fi-ai-business", new Object[0]), fahRegBillEntryDTO.getSrcBillDateFieldNum()));
                        existError = true;
                    }
                    if (StringUtils.isNotEmpty(fahRegBillEntryDTO.getEvtStatusFieldNum())){
                        if (null == dataEntityType.getProperty(fahRegBillEntryDTO.getEvtStatusFieldNum())){
                            result.getValue().add(String.format(ResManager.loadKDString("单据事件状态反写字段“%1$s”不存在。",
                                "RegBillZipMigrationHandler_9", "fi-ai-business", new Object[0]), fahRegBillEntryDTO.getEvtStatusFieldNum()));
                            existError = true;
                        }
                    }
                }
            }
        } catch (Exception e){
            // Uses a business exception's own message when it has one. Any other exception gets
            // the generic "source bill does not exist" text.
            String msg = e instanceof KDBizException && StringUtils.isNotEmpty(e.getMessage())
                ? e.getMessage() : ResManager.loadKDString("来源单据不存在。",
                "RegBillZipMigrationHandler_10", "fi-ai-business", new Object[0]);
            result.getValue().add(msg);
            existError = true;
        }
        // The final level comes from the accumulated flag, replacing the Info level set at the
        // start.
        result.setKey(existError ? LogLevelEnum.Error : LogLevelEnum.Info);
        return result;
    }

    /**
     * There is nothing to finish after all entries are processed, so it returns an empty message
     * list.
     */
    @Override
    public Collection<String> completeMigrationProcess(ZipFile srcMigrationFile) {
        return Collections.emptyList();
    }

    /**
     * Tells the base handler which class to deserialize zip entries into.
     */
    protected Class<FahRegBillDTO> getSerializeClass() {
        return FahRegBillDTO.class;
    }

    public String getMigrateDataCategory() {
        return migrateDataCategory;
    }
}
