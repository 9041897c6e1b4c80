/*
 * Turns the human-readable numbers in a condition-setting import payload into database ids and
 * stores them on the ImportContext. resolve is the only entry point and runs the steps in a fixed
 * order: base data in branch values, base data in target fields, event rules and orgs for dispatch
 * schemes only, reference-expression fields, then value settings for everything except dispatch
 * schemes. Each step collects its numbers into an insertion-ordered set, issues one "number in"
 * query per entity, and writes number-to-id pairs into a ctx map. Base data, event rules and orgs
 * also report every number not found through addUnresolvedRef, while reference fields and value
 * settings silently leave misses out.
 */
package kd.fi.v2.fah.openapi.condition;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.v2.fah.dto.openapi.condition.ConditionBranchPayload;
import kd.fi.v2.fah.dto.openapi.condition.ConditionSettingPayload;
import kd.fi.v2.fah.dto.openapi.condition.ConditionValuePayload;
import kd.fi.v2.fah.dto.openapi.condition.DispatchSchemePayload;
import kd.fi.v2.fah.dto.openapi.condition.EventGenRuleGroupPayload;
import kd.fi.v2.fah.dto.openapi.condition.SrcBillPayload;
import kd.fi.v2.fah.dto.openapi.condition.TargetFieldsPayload;
import kd.fi.v2.fah.dto.openapi.condition.ValueSettingRefPayload;
import kd.fi.v2.fah.dto.openapi.condition.enums.EntryType;
import kd.fi.v2.fah.dto.openapi.condition.enums.UsageType;
import kd.fi.v2.fah.dto.openapi.condition.enums.ValueDataType;
import kd.fi.v2.fah.dto.openapi.condition.enums.ValueType;
import kd.fi.v2.fah.openapi.condition.util.ConditionFieldChecker;

public class ConditionPayloadResolver {

    /**
     * Entity key for assistant accounting types, used by resolveTargetFieldBaseData.
     */
    static final String ENTITY_BD_ASSTACTTYPE = "bd_asstacttype";

    /**
     * 主解析入口,按固定顺序依次执行各 resolve*,填充 ctx 的 resolved* Map / unresolvedRefs。
     */
    public void resolve(ImportContext ctx) {
        // A missing context or payload makes the whole resolve a no-op, so nothing is added to
        // ctx.
        if (ctx == null || ctx.getPayload() == null) {
            return;
        }
        ConditionSettingPayload payload = ctx.getPayload();
        // 1. 资料引用 — CONSTANT 分支中 BASEDATA / ASSISTANT 取值
        resolveBaseData(ctx, payload);
        // 1b. targetFields 中的资料引用
        resolveTargetFieldBaseData(ctx, payload);
        // 2. 事件生成规则 / 适用组织 — 仅 DISPATCH_SCHEME 入口
        if (payload.getUsage() == UsageType.DISPATCH_SCHEME
                && payload.getDispatchScheme() != null) {
            // Both dispatch steps read the same dispatchScheme, which must be non-null here
            // because neither method checks it again.
            resolveEventRules(ctx, payload.getDispatchScheme());
            resolveOrgs(ctx, payload.getDispatchScheme());
        }
        // 3. 字段引用 — 非 DEFAULT 分支中不是普通字段名的引用表达式 number
        resolveRefFields(ctx, payload);
        // 4. 值设置解析 — branch.valueSetting.existingId + headValueSetting.existingId
        resolveValueSettings(ctx, payload);
    }

    /**
     * 资料引用解析:BASEDATA → 按 baseEntityNumber + baseDataNumbers 反查 ID;
     *    ASSISTANT → 按 assistDataNumbers 在 bos_assistantdata_detail 中反查 ID。
     *    非 CONSTANT 取值或其它数据类型跳过。
     */
    private void resolveBaseData(ImportContext ctx, ConditionSettingPayload payload) {
        if (payload.getBranches() == null || payload.getBranches().isEmpty()) {
            return;
        }
        // 收集所有需要解析的 (entityKey, [numbers]) 集合,避免 N+1
        Map<String, Set<String>> entityToNumbers = new HashMap<>(8);
        for (ConditionBranchPayload branch : payload.getBranches()) {
            if (branch == null || branch.getValue() == null) {
                continue;
            }
            ConditionValuePayload val = branch.getValue();
            // Only CONSTANT values carry literal data numbers; a value with no data type is also
            // skipped.
            if (val.getType() != ValueType.CONSTANT || val.getDataType() == null) {
                continue;
            }
            if (val.getDataType() == ValueDataType.BASEDATA) {
                String entity = val.getBaseEntityNumber();
                List<String> numbers = val.getBaseDataNumbersSafe();
                if (entity == null || entity.isEmpty() || numbers.isEmpty()) {
                    continue;
                }
                // Branches naming the same entity merge into one set, e.g. numbers [a,b] and [b,c]
                // on one entity become {a,b,c} and a single query.
                entityToNumbers.computeIfAbsent(entity, k -> new LinkedHashSet<>()).addAll(numbers);
            } else if (val.getDataType() == ValueDataType.ASSISTANT) {
                List<String> numbers = val.getAssistDataNumbersSafe();
                if (numbers.isEmpty()) {
                    continue;
                }
                // Every ASSISTANT branch shares this one entity key, so all assistant numbers
                // across branches are looked up together.
                entityToNumbers
                        .computeIfAbsent("bos_assistantdata_detail", k -> new LinkedHashSet<>())
                        .addAll(numbers);
            }
        }
        // One query per distinct entity key, not per branch.
        for (Map.Entry<String, Set<String>> e : entityToNumbers.entrySet()) {
            batchResolveEntity(ctx, e.getKey(), e.getValue());
        }
    }

    /**
     * 解析 targetFields 中的资料引用(asstActTypeNumbers / cashFlowAsstActTypeNumbers / evtLineTypeNumbers)。
     * 按 usageType 决定解析哪些字段:
     *   ACCOUNT_RULE / REVERSE_ADD_ASST → asstActTypeNumbers + cashFlowAsstActTypeNumbers → bd_asstacttype
     *   EVT_LINE_CONDITION → evtLineTypeNumbers → fah_evt_linetype
     */
    private void resolveTargetFieldBaseData(ImportContext ctx,
            ConditionSettingPayload payload) {
        // A payload without a usage type resolves no target fields at all.
        if (payload.getUsage() == null) {
            return;
        }
        TargetFieldsPayload tf = payload.getTargetFields();
        if (tf == null) {
            return;
        }
        // 收集辅助核算类型编号
        Set<String> asstNumbers = new LinkedHashSet<>();
        // 收集分录类型编号
        Set<String> evtLineTypeNumbers = new LinkedHashSet<>();

        switch (payload.getUsage()) {
            case ACCOUNT_RULE:
            case REVERSE_ADD_ASST:
                for (String n : tf.getAsstActTypeNumbersSafe()) {
                    if (n != null && !n.isEmpty()) {
                        asstNumbers.add(n);
                    }
                }
                for (String n : tf.getCashFlowAsstActTypeNumbersSafe()) {
                    if (n != null && !n.isEmpty()) {
                        asstNumbers.add(n);
                    }
                }
                break;
            case EVT_LINE_CONDITION:
                for (String n : tf.getEvtLineTypeNumbersSafe()) {
                    if (n != null && !n.isEmpty()) {
                        evtLineTypeNumbers.add(n);
                    }
                }
                break;
            // Any other usage, including DISPATCH_SCHEME, returns before querying, so its target
            // field numbers are ignored.
            default:
                return;
        }

        // 批量解析辅助核算类型
        if (!asstNumbers.isEmpty()) {
            // Plain and cash-flow assistant type numbers share one set, so a number listed in both
            // is queried and reported once.
            batchResolveEntity(ctx, ENTITY_BD_ASSTACTTYPE, asstNumbers);
        }
        // 批量解析业务分录类型
        if (!evtLineTypeNumbers.isEmpty()) {
            batchResolveEntity(ctx, "fah_evt_linetype", evtLineTypeNumbers);
        }
    }

    /**
     * Shared lookup for base data: queries entityKey for id and number where number is in the
     * given set, hands the number-to-id map to ctx.putResolvedBaseData, then reports each
     * requested number missing from that map as unresolved. Empty key or empty set returns before
     * any query or ctx update.
     */
    private void batchResolveEntity(ImportContext ctx, String entityKey, Set<String> numbers) {
        if (entityKey == null || entityKey.isEmpty() || numbers == null || numbers.isEmpty()) {
            return;
        }
        QFilter filter = new QFilter("number", "in", numbers);
        DynamicObjectCollection col = QueryServiceHelper.query(entityKey, "id,number", filter.toArray());
        Map<String, Long> numberToId = new HashMap<>(numbers.size());
        if (col != null && !col.isEmpty()) {
            for (DynamicObject obj : col) {
                String number = obj.getString("number");
                long id = obj.getLong("id");
                // Rows with a null number or an id of 0 are dropped, so their numbers end up
                // reported as unresolved below.
                if (number != null && id != 0L) {
                    numberToId.put(number, id);
                }
            }
        }
        ctx.putResolvedBaseData(entityKey, numberToId);
        // 记录 unresolved
        for (String number : numbers) {
            // Matching is exact on the string; requesting {a,b} when only a is found records b
            // against entityKey.
            if (!numberToId.containsKey(number)) {
                ctx.addUnresolvedRef(entityKey, number);
            }
        }
    }

    /**
     * 事件生成规则解析 — 批量按 number 反查 fah_evt_gen_rule。
     */
    private void resolveEventRules(ImportContext ctx,
            DispatchSchemePayload dispatchScheme) {
        if (dispatchScheme.getEventGenRuleGroups() == null || dispatchScheme.getEventGenRuleGroups().isEmpty()) {
            return;
        }
        Set<String> allNumbers = new LinkedHashSet<>();
        for (EventGenRuleGroupPayload grp : dispatchScheme.getEventGenRuleGroups()) {
            // A group with no target rule numbers is skipped rather than failing the whole step.
            if (grp == null || grp.getTargetEventRuleNumbers() == null) {
                continue;
            }
            for (String num : grp.getTargetEventRuleNumbers()) {
                if (num != null && !num.isEmpty()) {
                    allNumbers.add(num);
                }
            }
        }
        if (allNumbers.isEmpty()) {
            return;
        }
        QFilter filter = new QFilter("number", "in", allNumbers);
        DynamicObjectCollection col = QueryServiceHelper.query(
                "fah_evt_gen_rule", "id,number", filter.toArray());
        Map<String, Long> resolved = ctx.getResolvedEventRuleMap();
        // hit tracks only this query's matches, so whether a number counts as unresolved does not
        // depend on what the event rule map already held.
        Set<String> hit = new HashSet<>();
        if (col != null && !col.isEmpty()) {
            for (DynamicObject obj : col) {
                String number = obj.getString("number");
                long id = obj.getLong("id");
                if (number != null && id != 0L) {
                    // If two rows share a number, the later row's id replaces the earlier one.
                    resolved.put(number, id);
                    hit.add(number);
                }
            }
        }
        for (String number : allNumbers) {
            if (!hit.contains(number)) {
                ctx.addUnresolvedRef("fah_evt_gen_rule", number);
            }
        }
    }

    /**
     * 适用组织解析 — 批量反查 bos_org.number。
     */
    private void resolveOrgs(ImportContext ctx,
            DispatchSchemePayload dispatchScheme) {
        // The Safe getter is relied on to give a list rather than null, so no null check precedes
        // isEmpty.
        List<String> orgNumbers = dispatchScheme.getApplicableOrgNumbersSafe();
        if (orgNumbers.isEmpty()) {
            return;
        }
        // Blank entries are dropped and duplicates collapse, so listing one org twice costs one
        // lookup and at most one unresolved entry.
        Set<String> uniq = new LinkedHashSet<>();
        for (String n : orgNumbers) {
            if (n != null && !n.isEmpty()) {
                uniq.add(n);
            }
        }
        if (uniq.isEmpty()) {
            return;
        }
        QFilter filter = new QFilter("number", "in", uniq);
        DynamicObjectCollection col = QueryServiceHelper.query(
                "bos_org", "id,number", filter.toArray());
        Map<String, Long> resolved = ctx.getResolvedOrgMap();
        Set<String> hit = new HashSet<>();
        if (col != null && !col.isEmpty()) {
            for (DynamicObject obj : col) {
                String number = obj.getString("number");
                long id = obj.getLong("id");
                if (number != null && id != 0L) {
                    resolved.put(number, id);
                    hit.add(number);
                }
            }
        }
        // Iterates the deduplicated set, so each missing org number is reported once, in
        // first-seen order.
        for (String number : uniq) {
            if (!hit.contains(number)) {
                ctx.addUnresolvedRef("bos_org", number);
            }
        }
    }

    /**
     * 字段引用解析 — 对每个非 DEFAULT 分支,收集不含点号且不是来源单据普通字段的 field 作为候选表达式 number,
     *    再批量按 number 反查 fah_dvf_ref_expr.id 写入 resolvedRefFieldMap。
     */
    private void resolveRefFields(ImportContext ctx,
            ConditionSettingPayload payload) {
        if (payload.getBranches() == null || payload.getBranches().isEmpty()) {
            return;
        }
        SrcBillPayload srcBill = payload.getSrcBill();
        // Without a source bill type there is nothing to test fields against, so no reference
        // expressions are resolved.
        if (srcBill == null || srcBill.getBillType() == null || srcBill.getBillType().isEmpty()) {
            return;
        }
        String srcBillType = srcBill.getBillType();
        String srcBillEntry = srcBill.getEntry();
        // 收集 candidate 引用表达式编号
        Set<String> candidateRefNumbers = new LinkedHashSet<>();
        for (ConditionBranchPayload branch : payload.getBranches()) {
            // DEFAULT branches have no field condition to resolve.
            if (branch == null || branch.getEntryType() == EntryType.DEFAULT) {
                continue;
            }
            String field = branch.getField();
            if (field == null || field.isEmpty()) {
                continue;
            }
            // A field such as a.b is treated as a path into the bill, never as an expression
            // number.
            if (field.indexOf('.') >= 0) {
                // 点号路径不作为引用表达式编号
                continue;
            }
            boolean normalField;
            // A true result means the name is an ordinary field of the source bill and entry, so
            // it needs no expression lookup.
            try {
                normalField = ConditionFieldChecker
                        .checkFieldExists0(field, srcBillType, srcBillEntry);
            } catch (RuntimeException ex) {
                // 校验异常时不阻断解析流程,按非普通字段处理,作为候选引用表达式
                normalField = false;
            }
            if (normalField) {
                continue;
            }
            // Whatever remains is only a candidate; a candidate with no matching expression simply
            // gets no entry in the map.
            candidateRefNumbers.add(field);
        }
        if (candidateRefNumbers.isEmpty()) {
            return;
        }
        QFilter filter = new QFilter("number", "in", candidateRefNumbers);
        DynamicObjectCollection col = QueryServiceHelper.query(
                "fah_dvf_ref_expr", "id,number", filter.toArray());
        // Unlike the base data steps, candidates not found here are not reported as unresolved,
        // because a candidate may not be an expression at all.
        Map<String, Long> resolved = ctx.getResolvedRefFieldMap();
        if (col != null && !col.isEmpty()) {
            for (DynamicObject obj : col) {
                String number = obj.getString("number");
                long id = obj.getLong("id");
                if (number != null && id != 0L) {
                    resolved.put(number, id);
                }
            }
        }
    }

    /**
     * 值设置解析 — 非 DISPATCH_SCHEME 时收集所有 branch.valueSetting.existingId 与
     *    headValueSetting.existingId,批量反查 fah_dyn_extfld_val (按 branchid) 填
     *    resolvedValueSettingMap。
     *
     *    注:未命中的 ID 不记为 unresolved,因此不走 addUnresolvedRef。
     */
    private void resolveValueSettings(ImportContext ctx, ConditionSettingPayload payload) {
        // Dispatch schemes carry no value settings, so this step is skipped for them.
        if (payload.getUsage() == UsageType.DISPATCH_SCHEME) {
            return;
        }
        Set<Long> ids = new LinkedHashSet<>();
        if (payload.getBranches() != null) {
            for (ConditionBranchPayload branch : payload.getBranches()) {
                if (branch == null) {
                    continue;
                }
                ValueSettingRefPayload vs = branch.getValueSetting();
                // Null and 0 ids both mean no existing value setting and are left out of the
                // query.
                if (vs != null && vs.getExistingId() != null && vs.getExistingId() != 0L) {
                    ids.add(vs.getExistingId());
                }
            }
        }
        ValueSettingRefPayload head = payload.getHeadValueSetting();
        // The head setting joins the same id set, so an id shared with a branch is queried once.
        if (head != null && head.getExistingId() != null && head.getExistingId() != 0L) {
            ids.add(head.getExistingId());
        }
        if (ids.isEmpty()) {
            return;
        }
        // 按 fah_dyn_extfld_val.branchid 反查对应 ruleid
        QFilter filter = new QFilter("branchid", "in", ids);
        DynamicObjectCollection col = QueryServiceHelper.query(
                ENTITY_DYN_EXTFLD_VAL, "branchid,ruleid", filter.toArray());
        Map<Long, Long> resolved = ctx.getResolvedValueSettingMap();
        if (col != null && !col.isEmpty()) {
            for (DynamicObject obj : col) {
                long branchId = obj.getLong("branchid");
                long ruleId = obj.getLong("ruleid");
                // A row with branchid 0 is ignored; a ruleid of 0 is still stored, and a repeated
                // branchid keeps the last row's ruleid.
                if (branchId != 0L) {
                    resolved.put(branchId, ruleId);
                }
            }
        }
    }

    /**
     * Entity key for value-setting rows; as a compile-time constant it can be declared after
     * resolveValueSettings uses it.
     */
    private static final String ENTITY_DYN_EXTFLD_VAL = "fah_dyn_extfld_val";
}
