/*
 * Runs one import of a condition setting and returns a SaveResult instead of throwing.
 * importPayload checks the required fields, then resolves references into an ImportContext. It
 * looks up any record with the same number, validates, and applies the exists and in-use checks.
 * Then it assembles a FahConditionGetValueCfg and saves it. The ImportContext carries resolved
 * ids, the existing id and warnings from one stage to the next. Each stage that fails stops the
 * run and reports a coded SaveError, with the payload's number and name copied into the result.
 */
package kd.fi.v2.fah.openapi.condition;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.v2.fah.autogen.enums.conditions.FahMulConditionUsageEnum;
import kd.fi.v2.fah.dto.openapi.condition.ConditionSettingPayload;
import kd.fi.v2.fah.dto.openapi.condition.SaveError;
import kd.fi.v2.fah.dto.openapi.condition.SaveResult;
import kd.fi.v2.fah.dto.openapi.condition.SrcBillPayload;
import kd.fi.v2.fah.dto.openapi.condition.enums.UsageType;
import kd.fi.v2.fah.getvaluehandle.condition.FahConditionGetValueCfg;
import kd.fi.v2.fah.util.FahConditionSettingUtil;
import kd.fi.v2.fah.utils.trans.FahTransUtils;

public class ConditionSettingImportHelper {

    private static final Log logger = LogFactory.getLog(ConditionSettingImportHelper.class);

    /**
     * Holds the same string as CODE_PARAM_MISSING, so a null payload and a blank required field
     * report one code and differ only in their message.
     */
    public static final String CODE_PAYLOAD_NULL = "FAH_PARAM_MISSING";
    public static final String CODE_PARAM_MISSING = "FAH_PARAM_MISSING";
    public static final String CODE_VALIDATE_FAILED = "FAH_VALIDATE_FAILED";
    public static final String CODE_CONDITION_SETTING_EXISTS = "CONDITION_SETTING_EXISTS";
    public static final String CODE_CONDITION_SETTING_IN_USE = "CONDITION_SETTING_IN_USE";
    public static final String CODE_FAH_SAVE_FAILED = "FAH_SAVE_FAILED";

    public SaveResult importPayload(ConditionSettingPayload payload) {
        // A non-null result means the payload failed the basic checks, and it already holds every
        // missing-field error.
        SaveResult guard = validateBasicPayload(payload);
        if (guard != null) return guard;

        ImportContext ctx = new ImportContext(payload);
        try {
            // The resolver fills the context's id maps before validation reads them; a
            // RuntimeException here is reported as CODE_VALIDATE_FAILED rather than thrown.
            new ConditionPayloadResolver().resolve(ctx);
        } catch (RuntimeException ex) {
            logger.error("ConditionSettingImportHelper.resolve failed", ex);
            return failWith(payload, CODE_VALIDATE_FAILED, "resolver failed: " + ex.getMessage());
        }

        // The lookup is by number and is stored on the context before validation runs, so the
        // validator can see whether this import will overwrite; null means no record, or a stored
        // id of 0.
        Long existingId = queryExistingIdByNumber(payload.getNumber());
        ctx.setExistingCfgId(existingId);

        ValidationResult vr;
        try {
            vr = new ConditionPayloadValidator().validate(ctx);
        } catch (RuntimeException ex) {
            logger.error("ConditionSettingImportHelper.validate failed", ex);
            return failWith(payload, CODE_VALIDATE_FAILED, "validator failed: " + ex.getMessage());
        }
        if (vr.hasErrors()) {
            SaveResult result = baseResult(payload);
            result.getErrors().addAll(vr.getErrors());
            // Validator warnings are returned alongside the errors; they are copied into a new
            // list because getWarnings gives an unmodifiable view.
            result.setWarnings(new ArrayList<SaveError>(vr.getWarnings()));
            return result;
        }

        // Mode A overwrite=false + exist -> CONDITION_SETTING_EXISTS
        if (existingId != null && !payload.isOverwriteIfExists()) {
            return failWith(payload, CODE_CONDITION_SETTING_EXISTS, String.format(ResManager.loadKDString("编码为“%1$s”的条件取值配置已存在，请将 overwriteIfExists 设为 true 以覆盖。",
                    "ConditionSettingImportHelper_01", "fi-ai-business", new Object[0]), payload.getNumber()));
        }

        // Mode B overwrite=true + referenced -> CONDITION_SETTING_IN_USE
        if (existingId != null && payload.isOverwriteIfExists()) {
            // If the reference query throws, the import stops and is reported as
            // CODE_VALIDATE_FAILED, so the overwrite does not go ahead.
            String inUseDesc;
            try {
                inUseDesc = queryInUseDescription(existingId, payload);
            } catch (RuntimeException ex) {
                return failWith(payload, CODE_VALIDATE_FAILED, "reference check failed: " + ex.getMessage());
            }
            if (inUseDesc != null && !inUseDesc.isEmpty()) {
                return failWith(payload, CODE_CONDITION_SETTING_IN_USE,
                        String.format(ResManager.loadKDString("条件取值配置已被引用：%1$s",
                                "ConditionSettingImportHelper_02", "fi-ai-business", new Object[0]), inUseDesc));
            }
        }

        FahConditionGetValueCfg cfg;
        try {
            // Assembly runs only after every check has passed, and its RuntimeException is
            // reported the same way as resolve and validate failures.
            cfg = new ConditionPayloadAssembler().assemble(ctx, existingId);
        } catch (RuntimeException ex) {
            logger.error("ConditionSettingImportHelper.assemble failed", ex);
            return failWith(payload, CODE_VALIDATE_FAILED, "assembler failed: " + ex.getMessage());
        }

        return doSave(cfg, ctx, existingId);
    }

    /**
     * Returns null when the payload passes. It gathers all missing-field errors instead of
     * stopping at the first, so a blank number together with a null srcBill yields two errors. A
     * null payload yields a result with no number or name.
     */
    private SaveResult validateBasicPayload(ConditionSettingPayload payload) {
        if (payload == null) {
            SaveResult r = new SaveResult();
            r.getErrors().add(new SaveError(CODE_PAYLOAD_NULL, "payload is null"));
            return r;
        }
        List<SaveError> errors = new ArrayList<SaveError>();
        if (isBlank(payload.getNumber())) {
            errors.add(new SaveError(CODE_PARAM_MISSING, "number must not be empty"));
        }
        if (isBlank(payload.getName())) {
            errors.add(new SaveError(CODE_PARAM_MISSING, "name must not be empty"));
        }
        if (payload.getUsage() == null) {
            errors.add(new SaveError(CODE_PARAM_MISSING, "usage must not be empty"));
        }
        SrcBillPayload srcBill = payload.getSrcBill();
        if (srcBill == null || isBlank(srcBill.getBillType()) || isBlank(srcBill.getEntry())) {
            errors.add(new SaveError(CODE_PARAM_MISSING, "srcBill.billType / srcBill.entry must not be empty"));
        }
        if (errors.isEmpty()) return null;
        SaveResult r = baseResult(payload);
        r.getErrors().addAll(errors);
        return r;
    }

    private static boolean isBlank(String s) {
        // Whitespace-only text counts as blank, so "  " fails the required-field checks.
        return s == null || s.isEmpty() || s.trim().isEmpty();
    }

    private Long queryExistingIdByNumber(String number) {
        DynamicObject obj = QueryServiceHelper.queryOne("fah_condition_setting", "id",
                new QFilter("number", "=", number).toArray());
        if (obj == null) return null;
        long id = obj.getLong("id");
        // A stored id of 0 is treated the same as no match.
        return id == 0L ? null : id;
    }

    private String queryInUseDescription(Long existingId, ConditionSettingPayload payload) {
        if (existingId == null || payload == null || payload.getUsage() == null) return null;
        // The reference search is narrowed by the payload's usage, mapped to its
        // FahMulConditionUsageEnum code, and by the source bill type.
        String usageCode = payload.getUsage().toFahMulConditionUsageEnum().getCode();
        SrcBillPayload srcBill = payload.getSrcBill();
        String sourceBill = srcBill == null ? null : srcBill.getBillType();
        try {
            return FahConditionSettingUtil.queryReferenceForAll(existingId, usageCode, sourceBill);
        } catch (RuntimeException ex) {
            logger.warn("queryReferenceForAll failed for id=" + existingId + " usage=" + usageCode, ex);
            throw ex;
        }
    }

    /**
     * Deletes any existing record and saves the new one under a single TXHandle. Every failure
     * path marks the handle for rollback before returning, so a failed save is not left with the
     * old record removed. operation is CREATE when there was no existing id and OVERWRITE
     * otherwise.
     */
    SaveResult doSave(FahConditionGetValueCfg cfg, ImportContext ctx, Long existingId) {
        ConditionSettingPayload payload = ctx.getPayload();
        try (TXHandle txHandle = TX.required()) {
            try {
                if (existingId != null) {
                    deleteExistingCascade(existingId);
                }
                OperateOption option = OperateOption.create();
                // Only DISPATCH_SCHEME imports pass EVT_RULE_DATA to the save operation, and it is
                // left unset when the serializer returns null.
                if (payload.getUsage() == UsageType.DISPATCH_SCHEME) {
                    String evtRuleData = new ConditionPayloadDispatchSaver().serializeForOption(cfg, ctx);
                    if (evtRuleData != null) {
                        option.setVariableValue("EVT_RULE_DATA", evtRuleData);
                    }
                }
                // The cfg is converted to a DynamicObject and written through the "save" operation
                // of fah_condition_setting, together with the option built above.
                DynamicObject entity = FahTransUtils.transToDyn3(cfg);
                OperationResult opResult = OperationServiceHelper.executeOperate(
                        "save", "fah_condition_setting",
                        new DynamicObject[]{entity}, option);
                // A null OperationResult is treated as a failed save.
                if (opResult == null || !opResult.isSuccess()) {
                    txHandle.markRollback();
                    return failWith(payload, CODE_FAH_SAVE_FAILED, extractOpFailureMessage(opResult));
                }
                SaveResult ok = baseResult(payload);
                ok.setPkId(cfg.getId());
                ok.setOperation(existingId == null ? "CREATE" : "OVERWRITE");
                // The warnings on success come from the context, not from the ValidationResult.
                ok.setWarnings(new ArrayList<SaveError>(ctx.getWarnings()));
                return ok;
            } catch (RuntimeException ex) {
                txHandle.markRollback();
                logger.error("ConditionSettingImportHelper.doSave runtime failure", ex);
                return failWith(payload, CODE_FAH_SAVE_FAILED, ex.getMessage());
            }
        }
    }

    /**
     * Removes a stored setting and the rows tied to it. For a dispatch-scheme setting it first
     * deletes the fah_evt_disp_en rows named by its entries' valuesetting ids. Then it deletes the
     * fah_dyn_extfld_val rows whose ruleId matches, and finally the setting itself.
     */
    private void deleteExistingCascade(Long id) {
        // Usage is read from the stored record, not from the payload, so the cascade follows what
        // is saved now even if the import changes the usage.
        DynamicObject condSetting = QueryServiceHelper.queryOne(
                "fah_condition_setting",
                "usage",
                new QFilter("id", "=", id).toArray());
        if (condSetting != null
                && FahMulConditionUsageEnum.DISPATCH_SCHEME.getCode().equals(condSetting.getString("usage"))) {
            // The entry rows are read before the parent is deleted. Each row carries one
            // valuesetting id; zeros are skipped and the set drops duplicates, so the in-filter
            // gets each id once.
            DynamicObjectCollection entryRows = QueryServiceHelper.query(
                    "fah_condition_setting",
                    "entryentity.valuesetting",
                    new QFilter("id", "=", id).toArray());
            if (entryRows != null && !entryRows.isEmpty()) {
                Set<Long> dispatchEntryIds = new HashSet<Long>();
                for (DynamicObject row : entryRows) {
                    long valuesetting = row.getLong("entryentity.valuesetting");
                    if (valuesetting != 0L)
                        dispatchEntryIds.add(valuesetting);
                }
                if (!dispatchEntryIds.isEmpty()) {
                    DeleteServiceHelper.delete("fah_evt_disp_en",
                            new QFilter[]{new QFilter("id", "in", dispatchEntryIds)});
                }
            }
        }
        DeleteServiceHelper.delete("fah_dyn_extfld_val", new QFilter[]{new QFilter("ruleId", "=", id)});
        DeleteServiceHelper.delete("fah_condition_setting", new QFilter[]{new QFilter("id", "=", id)});
    }

    /**
     * Joins the operation's message with each non-null error or validation message. For example,
     * message "A" and infos "B", null, "C" give "A | B | C". When nothing is collected it returns
     * a fixed fallback text.
     */
    private String extractOpFailureMessage(OperationResult opResult) {
        if (opResult == null) return "executeOperate returned null";
        StringBuilder sb = new StringBuilder();
        if (opResult.getMessage() != null && !opResult.getMessage().isEmpty()) {
            sb.append(opResult.getMessage());
        }
        List<IOperateInfo> infos = opResult.getAllErrorOrValidateInfo();
        if (infos != null && !infos.isEmpty()) {
            for (IOperateInfo info : infos) {
                if (info == null || info.getMessage() == null) continue;
                if (sb.length() > 0) sb.append(" | ");
                sb.append(info.getMessage());
            }
        }
        return sb.length() == 0 ? "executeOperate failed without message" : sb.toString();
    }

    /**
     * Accepts a null payload and then leaves number and name unset.
     */
    private SaveResult baseResult(ConditionSettingPayload payload) {
        SaveResult r = new SaveResult();
        if (payload != null) {
            r.setNumber(payload.getNumber());
            r.setName(payload.getName());
        }
        return r;
    }

    private SaveResult failWith(ConditionSettingPayload payload, String code, String message) {
        SaveResult r = baseResult(payload);
        r.getErrors().add(new SaveError(code, message));
        return r;
    }

    /**
     * Returns the literal "[]" for null or empty input, and fastjson output otherwise.
     */
    public static String toErrorsJson(List<SaveError> errors) {
        if (errors == null || errors.isEmpty()) return "[]";
        return JSON.toJSONString(errors);
    }
}
