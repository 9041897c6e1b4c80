/*
 * Checks an imported condition-setting payload against live metadata and database records before
 * it is saved, and gathers every problem into one ValidationResult rather than stopping at the
 * first. validate runs the stages in a fixed order: source bill and entry, then per-branch field
 * and operator checks, then the branch-tree structure, then event-rule references (DISPATCH_SCHEME
 * only), then value-setting references, and last the conversion of the context's unresolved
 * references. Only a failing source-bill stage ends the run early. The ImportContext supplies
 * resolved lookup maps and the current rule id, and also receives the partial-missing warnings;
 * the payload itself is only read.
 */
package kd.fi.v2.fah.openapi.condition;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.v2.fah.datasource.FahQueryEntitySrcComType;
import kd.fi.v2.fah.dto.openapi.condition.ConditionBranchPayload;
import kd.fi.v2.fah.dto.openapi.condition.ConditionSettingPayload;
import kd.fi.v2.fah.dto.openapi.condition.ConditionValuePayload;
import kd.fi.v2.fah.dto.openapi.condition.ConstantValuePayload;
import kd.fi.v2.fah.dto.openapi.condition.DispatchSchemePayload;
import kd.fi.v2.fah.dto.openapi.condition.EventGenRuleGroupPayload;
import kd.fi.v2.fah.dto.openapi.condition.FieldValueSetPayload;
import kd.fi.v2.fah.dto.openapi.condition.SaveError;
import kd.fi.v2.fah.dto.openapi.condition.SrcBillPayload;
import kd.fi.v2.fah.dto.openapi.condition.ValueSettingRefPayload;
import kd.fi.v2.fah.dto.openapi.condition.enums.EntryType;
import kd.fi.v2.fah.dto.openapi.condition.enums.OperatorType;
import kd.fi.v2.fah.dto.openapi.condition.enums.UsageType;
import kd.fi.v2.fah.dto.openapi.condition.enums.ValueDataType;
import kd.fi.v2.fah.dto.openapi.condition.enums.ValueSetType;
import kd.fi.v2.fah.dto.openapi.condition.enums.ValueType;
import kd.fi.v2.fah.openapi.condition.util.ConditionFieldChecker;

/**
 * 条件设置 Payload 语义合法性校验器。
 *
 * <p><b>功能说明：</b>对 payload 做数据库只读层的语义合法性校验：
 * <ol>
 *   <li>校验来源单据注册（fah_regbill）、元数据及分录存在性</li>
 *   <li>校验每条分支的字段编码在来源单据中真实存在</li>
 *   <li>校验每条分支的操作符非空且与比较值组合合法（如「非空/是空」必须不带比较值）</li>
 *   <li>校验分支树结构：nextNode 若填写，须引用节点集合或 dispatchScheme.eventGenRuleGroups[].groupKey；
 *       同节点 DEFAULT 分支 ≤ 1</li>
 *   <li>若 usage = DISPATCH_SCHEME，校验 dispatchScheme.eventGenRuleGroups[] 中每个事件规则编码真实存在
 *       （事件规则代码：fah_evt_gen_rule.number）</li>
 *   <li>校验 valueSetting 引用（existingId / fieldValueSets）</li>
 *   <li>把 {@link ImportContext#getUnresolvedRefs()} 中的失败项转为 error / warning</li>
 * </ol>
 *
 * <p><b>校验失败 error code 取值：</b>
 * <ul>
 *   <li>{@link #CODE_SRCBILL_NOT_REGISTERED} — 来源单据未注册</li>
 *   <li>{@link #CODE_SRCBILL_ENTRY_NOT_FOUND} — 来源单据分录不存在</li>
 *   <li>{@link #CODE_FIELD_NOT_EXIST} — 字段编码不存在</li>
 *   <li>{@link #CODE_OPERATOR_INVALID} — 操作符缺失或与比较值组合非法</li>
 *   <li>{@link #CODE_INVALID_NEXT_NODE} — nextNode 引用悬空</li>
 *   <li>{@link #CODE_MULTIPLE_DEFAULT_BRANCH} — 同节点多个 DEFAULT 分支</li>
 *   <li>{@link #CODE_EVENT_RULE_NOT_FOUND} — 事件规则编码（fah_evt_gen_rule.number）不存在</li>
 *   <li>{@link #CODE_BASEDATA_NOT_FOUND} — 组织编码（bos_org）不存在</li>
 *   <li>{@link #CODE_BASEDATA_PARTIAL_MISSING} — 其它基础资料部分缺失（warning）</li>
 *   <li>{@link #CODE_PARAM_MISSING} — payload 关键入参缺失</li>
 * </ul>
 *
 * @see ImportContext 携带 unresolvedRefs 失败清单等运行时态
 */
public class ConditionPayloadValidator {

    /** 来源单据在 fah_regbill 注册表中未启用，或元数据无法加载 */
    public static final String CODE_SRCBILL_NOT_REGISTERED = "SRCBILL_NOT_REGISTERED";
    /** srcBill.entry 在来源单据 MainEntityType.getAllEntities() 中不存在 */
    public static final String CODE_SRCBILL_ENTRY_NOT_FOUND = "SRCBILL_ENTRY_NOT_FOUND";
    /** branches[].field 字段编码为空或不存在 */
    public static final String CODE_FIELD_NOT_EXIST = "FIELD_NOT_EXIST";
    /** branches[].operator 缺失或与比较值组合非法 */
    public static final String CODE_OPERATOR_INVALID = "OPERATOR_INVALID";
    /** nextNode 取值不在节点集合 ∪ groupKey 集合内 */
    public static final String CODE_INVALID_NEXT_NODE = "INVALID_NEXT_NODE";
    /** 同节点出现 ≥ 2 条 DEFAULT 分支 */
    public static final String CODE_MULTIPLE_DEFAULT_BRANCH = "MULTIPLE_DEFAULT_BRANCH";
    /** dispatchScheme.eventGenRuleGroups[] 中的事件规则编码不存在 */
    public static final String CODE_EVENT_RULE_NOT_FOUND = "EVENT_RULE_NOT_FOUND";
    /**
     * 组织编码找不到（按实体名 {@code bos_org} 触发）。
     *
     * <p>其它业务实体统一走 {@link #CODE_BASEDATA_PARTIAL_MISSING}。
     */
    public static final String CODE_BASEDATA_NOT_FOUND = "BASEDATA_NOT_FOUND";
    /**
     * 基础资料中部分缺失，记为 warning，缺失项被过滤。
     */
    public static final String CODE_BASEDATA_PARTIAL_MISSING = "BASEDATA_PARTIAL_MISSING";
    /** payload 入参缺失兜底 */
    public static final String CODE_PARAM_MISSING = "FAH_PARAM_MISSING";

    /** valueSetting 既非 existingId 也非 fieldValueSets / 二者互斥冲突 / 内联行非法 */
    public static final String CODE_VALUE_SETTING_REF_INVALID = "VALUE_SETTING_REF_INVALID";
    /** valueSetting.existingId 在 fah_dyn_extfld_val 实体中查不到 */
    public static final String CODE_VALUE_SETTING_NOT_FOUND = "VALUE_SETTING_NOT_FOUND";
    /** existingId 指向他规则的 valueSetting */
    public static final String CODE_VALUE_SETTING_RULE_MISMATCH = "VALUE_SETTING_RULE_MISMATCH";
    /** noCondition=true 时缺失 headValueSetting */
    public static final String CODE_HEAD_VALUE_SETTING_REQUIRED = "HEAD_VALUE_SETTING_REQUIRED";

    /**
     * 校验 payload 与当前租户元数据的语义一致性，错误累积后一次性返回。
     *
     * @param ctx 上下文
     * @return ValidationResult
     */
    public ValidationResult validate(ImportContext ctx) {
        // A new result is made on every call, so the validator keeps no state between payloads and
        // one instance can be reused.
        ValidationResult result = new ValidationResult();
        // A null context or payload cannot be checked at all, so the result holds one
        // PARAM_MISSING error with a fixed, non-localized message.
        if (ctx == null || ctx.getPayload() == null) {
            result.addError(CODE_PARAM_MISSING, "payload is null");
            return result;
        }
        ConditionSettingPayload payload = ctx.getPayload();

        // (1) srcBill 校验
        if (!validateSrcBill(payload.getSrcBill(), result)) {
            // 来源单据不可用时，后续字段 / 实体校验全部无意义，提前返回
            return result;
        }

        // (2) branches 字段 + 操作符 + 比较值校验
        validateBranchesFieldsAndOperators(payload, result);

        // (3) 分支树结构校验（nextNode + DEFAULT 上限）
        validateBranchTreeStructure(payload, result);

        // (4) DISPATCH_SCHEME 模式：事件规则编码存在性
        if (payload.getUsage() == UsageType.DISPATCH_SCHEME) {
            // The context is passed because rule numbers are checked against its resolved
            // event-rule map, not queried from the database here.
            validateDispatchSchemeEventRules(payload, ctx, result);
        }

        // (4.5) valueSetting 引用校验
        validateValueSettings(payload, ctx, result);

        // (5) unresolvedRefs → error / warning
        promoteUnresolvedRefs(ctx, result);

        // The result is returned whether or not errors were added; invalid content never throws
        // from this method. The unresolved-reference stage runs last because it de-duplicates
        // against the event-rule errors the earlier stages already added.
        return result;
    }

    /**
     * (1) srcBill 校验：注册（fah_regbill）+ 元数据（MainEntityType + 分录）。
     *
     * <p>出错时返回 false（后续分支字段校验依赖此前提）。
     */
    private boolean validateSrcBill(SrcBillPayload srcBill, ValidationResult result) {
        // Both billType and entry must be non-empty. If either is missing, one PARAM_MISSING error
        // is added and false is returned before any database query runs.
        if (srcBill == null || srcBill.getBillType() == null || srcBill.getBillType().isEmpty()
                || srcBill.getEntry() == null || srcBill.getEntry().isEmpty()) {
            result.addError(CODE_PARAM_MISSING, "srcBill.billType / srcBill.entry must not be empty");
            return false;
        }

        // 注册校验（fah_regbill.srcbilltype）
        if (!isSrcBillRegistered(srcBill.getBillType())) {
            // Registration is checked first, so an unregistered bill never reaches the metadata
            // load.
            result.addError(CODE_SRCBILL_NOT_REGISTERED,
                    String.format(ResManager.loadKDString("来源单据“%1$s”未在单据接入注册（fah_regbill）中启用，请先完成接入注册后再试。", "ConditionPayloadValidator_30", "fi-ai-business", new Object[0]), srcBill.getBillType()));
            return false;
        }

        // 元数据（MainEntityType）
        MainEntityType type;
        // A runtime failure while loading the entity type gets the same code and message as a null
        // type, so callers see one outcome for any bill whose metadata cannot be loaded.
        try {
            type = FahQueryEntitySrcComType.getMainEntityType(srcBill.getBillType());
        } catch (RuntimeException ex) {
            result.addError(CODE_SRCBILL_NOT_REGISTERED,
                    String.format(ResManager.loadKDString("来源单据“%1$s”未注册或元数据无法加载。", "ConditionPayloadValidator_01", "fi-ai-business", new Object[0]), srcBill.getBillType()));
            return false;
        }
        // A null type means no metadata for this bill type. It is reported exactly like the
        // exception case above.
        if (type == null) {
            result.addError(CODE_SRCBILL_NOT_REGISTERED,
                    String.format(ResManager.loadKDString("来源单据“%1$s”未注册或元数据无法加载。", "ConditionPayloadValidator_01", "fi-ai-business", new Object[0]), srcBill.getBillType()));
            return false;
        }

        // 分录存在性
        if (type.getAllEntities().get(srcBill.getEntry()) == null) {
            // The entry key is looked up among all entities of the loaded type. A missing entry
            // also returns false, because every branch field is later checked against this bill
            // and entry pair.
            result.addError(CODE_SRCBILL_ENTRY_NOT_FOUND,
                    String.format(ResManager.loadKDString("来源单据“%1$s”中不存在分录“%2$s”。", "ConditionPayloadValidator_02", "fi-ai-business", new Object[0]),
                            srcBill.getBillType(), srcBill.getEntry()));
            return false;
        }
        // True only after registration, metadata and entry all pass.
        // validateBranchesFieldsAndOperators relies on this to read srcBill without a null check.
        return true;
    }

    /**
     * 单据是否在 fah_regbill 中注册。
     *
     * @param billType 单据 number
     * @return true 若存在该单据的注册行
     */
    protected boolean isSrcBillRegistered(String billType) {
        // A bill counts as registered when any fah_regbill row has srcbilltype equal to billType;
        // no other column of that row is checked. Being protected, this lookup can be overridden
        // in a subclass.
        return QueryServiceHelper.exists("fah_regbill",
                new QFilter("srcbilltype", "=", billType).toArray());
    }

    /**
     * (2) 遍历 branches，逐条校验字段 + 操作符 + 比较值组合。
     *
     * <p>DEFAULT 分支不参与字段 / 操作符校验。
     */
    private void validateBranchesFieldsAndOperators(ConditionSettingPayload payload, ValidationResult result) {
        // A null or empty branch list is not an error at this stage; there is simply nothing to
        // check.
        List<ConditionBranchPayload> branches = payload.getBranches();
        if (branches == null || branches.isEmpty()) {
            return;
        }
        // srcBill is known to be non-null with non-empty billType and entry, because validate only
        // gets here after validateSrcBill returned true.
        SrcBillPayload srcBill = payload.getSrcBill();
        String billNo = srcBill.getBillType();
        String entry = srcBill.getEntry();

        // A single pass over the branches. Each non-DEFAULT branch can add up to two errors: one
        // for its field and one for its operator or value.
        for (ConditionBranchPayload branch : branches) {
            if (branch == null) {
                continue;
            }
            // DEFAULT 分支无字段，跳过字段 / 操作符校验
            if (branch.getEntryType() == EntryType.DEFAULT) {
                continue;
            }

            // The branch seq is used as the row number in messages. A branch without a seq is
            // reported as row 0; for example, seq 3 produces messages for row 3.
            int row = branch.getSeq() == null ? 0 : branch.getSeq().intValue();
            String field = branch.getField();

            // 字段存在性
            if (field == null || field.isEmpty()) {
                // The SaveError field is null here because there is no field code to attach.
                result.addError(new SaveError(CODE_FIELD_NOT_EXIST, row, null,
                        String.format(ResManager.loadKDString("第%1$d行字段配置中，字段编码不能为空。", "ConditionPayloadValidator_03", "fi-ai-business", new Object[0]), row)));
            } else {
                // checkBillField returns an error text when the field is not valid for this bill
                // and entry, and null when it is. A non-null text is embedded in the row message.
                String fieldErr = ConditionFieldChecker.checkBillField(field, billNo, entry);
                if (fieldErr != null) {
                    result.addError(new SaveError(CODE_FIELD_NOT_EXIST, row, field,
                            String.format(ResManager.loadKDString("第%1$d行字段配置中，%2$s", "ConditionPayloadValidator_04", "fi-ai-business", new Object[0]), row, fieldErr)));
                }
            }

            // 操作符 + 比较值组合合法性
            OperatorType operator = branch.getOperator();
            // A missing operator skips the combination check, which switches on the operator. Any
            // field error added above still stands.
            if (operator == null) {
                result.addError(new SaveError(CODE_OPERATOR_INVALID, row, field,
                        String.format(ResManager.loadKDString("第%1$d行操作符不能为空。", "ConditionPayloadValidator_05", "fi-ai-business", new Object[0]), row)));
                continue;
            }
            // This runs only for non-DEFAULT branches that have an operator. It adds at most one
            // error.
            validateOperatorValueCombination(branch, row, field, operator, result);
        }
    }

    /**
     * 单条分支的 operator 与 value 组合合法性校验。
     *
     * <p>规则：
     * <ul>
     *   <li>FIELD_EQUAL / FIELD_NOT_EQUAL：value 必须非 null 且 type=FIELD 且 fieldNumber 非空</li>
     *   <li>IS_NULL / IS_NOT_NULL：value 必须 null</li>
     *   <li>其它操作符：value 必须非 null</li>
     * </ul>
     */
    private void validateOperatorValueCombination(ConditionBranchPayload branch, int row, String field,
            OperatorType operator, ValidationResult result) {
        // The value may be null; whether null is allowed depends on the operator.
        ConditionValuePayload value = branch.getValue();
        switch (operator) {
            // Null tests take no comparison value, so any value object at all is rejected, even
            // one with empty content.
            case IS_NULL:
            case IS_NOT_NULL:
                if (value != null) {
                    result.addError(new SaveError(CODE_OPERATOR_INVALID, row, field,
                            String.format(ResManager.loadKDString("第%1$d行操作符“%2$s”不允许配置比较值。", "ConditionPayloadValidator_06", "fi-ai-business", new Object[0]), row, operator.name())));
                }
                break;
            case FIELD_EQUAL:
            case FIELD_NOT_EQUAL:
                // 字段比较：value.type=FIELD + fieldNumber 非空
                if (value == null || value.getType() != ValueType.FIELD
                        || value.getFieldNumber() == null || value.getFieldNumber().isEmpty()) {
                    result.addError(new SaveError(CODE_OPERATOR_INVALID, row, field,
                            String.format(ResManager.loadKDString("第%1$d行操作符“%2$s”要求比较值为字段引用（type=FIELD + fieldNumber）。", "ConditionPayloadValidator_07", "fi-ai-business", new Object[0]),
                                    row, operator.name())));
                }
                break;
            // Every other operator needs only a value object to be present; its content is not
            // inspected here.
            default:
                // 其它比较类操作符要求 value 非空
                if (value == null) {
                    result.addError(new SaveError(CODE_OPERATOR_INVALID, row, field,
                            String.format(ResManager.loadKDString("第%1$d行操作符“%2$s”要求配置比较值。", "ConditionPayloadValidator_08", "fi-ai-business", new Object[0]), row, operator.name())));
                }
                break;
        }
    }

    /**
     * (3) 分支树结构校验：
     * <ul>
     *   <li>非空 nextNode 必须引用节点集合 ∪ eventGenRuleGroups[].groupKey 中的值</li>
     *   <li>同节点 DEFAULT 分支条数 ≤ 1</li>
     * </ul>
     */
    private void validateBranchTreeStructure(ConditionSettingPayload payload, ValidationResult result) {
        // Like step 2, a null or empty list ends the check with no error.
        List<ConditionBranchPayload> branches = payload.getBranches();
        if (branches == null || branches.isEmpty()) {
            return;
        }

        // 节点集合（branches[].node 全集）
        Set<String> nodeSet = new LinkedHashSet<String>(branches.size());
        // 同节点 DEFAULT 计数
        Map<String, Integer> defaultCountByNode = new LinkedHashMap<String, Integer>(branches.size());
        for (ConditionBranchPayload b : branches) {
            // Branches with no node add nothing to the node set or the DEFAULT counts. Their
            // nextNode is still checked in the loop below.
            if (b == null || b.getNode() == null || b.getNode().isEmpty()) {
                continue;
            }
            nodeSet.add(b.getNode());
            if (b.getEntryType() == EntryType.DEFAULT) {
                // The count per node is kept with merge. For example, node A with two DEFAULT
                // branches and one normal branch ends as A→2.
                defaultCountByNode.merge(b.getNode(), 1, Integer::sum);
            }
        }

        // 终点集合（仅 DISPATCH_SCHEME 用 eventGenRuleGroups[].groupKey）
        Set<String> groupKeys;
        // Group keys count as valid targets only in DISPATCH_SCHEME with a group list present.
        // Otherwise the set stays empty, so nextNode must name a node.
        if (payload.getUsage() == UsageType.DISPATCH_SCHEME
                && payload.getDispatchScheme() != null
                && payload.getDispatchScheme().getEventGenRuleGroups() != null) {
            List<EventGenRuleGroupPayload> groups = payload.getDispatchScheme().getEventGenRuleGroups();
            groupKeys = new HashSet<String>(groups.size());
            for (EventGenRuleGroupPayload grp : groups) {
                if (grp != null && grp.getGroupKey() != null && !grp.getGroupKey().isEmpty()) {
                    groupKeys.add(grp.getGroupKey());
                }
            }
        } else {
            groupKeys = new HashSet<String>(0);
        }

        // DEFAULT 上限校验
        for (Map.Entry<String, Integer> e : defaultCountByNode.entrySet()) {
            // Only counts above 1 are errors. A→2 gives one error naming A and 2, while A→1
            // passes.
            if (e.getValue().intValue() > 1) {
                result.addError(CODE_MULTIPLE_DEFAULT_BRANCH,
                        String.format(ResManager.loadKDString("节点“%1$s”存在 %2$d 条默认分支（DEFAULT），同节点最多 1 条。", "ConditionPayloadValidator_09", "fi-ai-business", new Object[0]),
                                e.getKey(), e.getValue()));
            }
        }

        // nextNode 校验
        for (ConditionBranchPayload b : branches) {
            // Null branches are skipped here as in every other loop.
            if (b == null) {
                continue;
            }
            String next = b.getNextNode();
            // An empty nextNode is allowed and is not checked here.
            if (next == null || next.isEmpty()) {
                // 未填写 nextNode 不在此处校验
                continue;
            }
            // A nextNode passes when it equals any node in the payload, including the branch's own
            // node, or a group key. For example, nextNode G1 passes in DISPATCH_SCHEME when a
            // group has groupKey G1, but fails under other usages.
            if (nodeSet.contains(next) || groupKeys.contains(next)) {
                continue;
            }
            int row = b.getSeq() == null ? 0 : b.getSeq().intValue();
            // The error carries no field and uses the branch seq, or 0, as its row.
            result.addError(new SaveError(CODE_INVALID_NEXT_NODE, row, null,
                    String.format(ResManager.loadKDString("第%1$d行 nextNode=“%2$s”在节点集合中不存在。", "ConditionPayloadValidator_10", "fi-ai-business", new Object[0]), row, next)));
        }
    }

    /**
     * (4) DISPATCH_SCHEME 模式事件规则校验：每个 targetEventRuleNumbers 条目必须指向
     * {@code fah_evt_gen_rule.number} 中真实存在的事件规则编码。
     */
    private void validateDispatchSchemeEventRules(ConditionSettingPayload payload, ImportContext ctx,
            ValidationResult result) {
        // Reached only when usage is DISPATCH_SCHEME.
        DispatchSchemePayload disp = payload.getDispatchScheme();
        // Under DISPATCH_SCHEME the group list is required. A missing or empty list gives one
        // PARAM_MISSING error and ends this stage.
        if (disp == null || disp.getEventGenRuleGroups() == null || disp.getEventGenRuleGroups().isEmpty()) {
            // DISPATCH_SCHEME 模式下 eventGenRuleGroups 必填非空
            result.addError(CODE_PARAM_MISSING,
                    "DISPATCH_SCHEME usage requires non-empty dispatchScheme.eventGenRuleGroups");
            return;
        }
        // Rule numbers are checked only against the keys of the context's resolved map; the mapped
        // ids are not used in this method.
        Map<String, Long> resolved = ctx.getResolvedEventRuleMap();
        for (EventGenRuleGroupPayload grp : disp.getEventGenRuleGroups()) {
            if (grp == null) {
                continue;
            }
            // An empty target list is reported under EVENT_RULE_NOT_FOUND with the group key in
            // the message; that key may itself be null.
            List<String> targets = grp.getTargetEventRuleNumbers();
            if (targets == null || targets.isEmpty()) {
                result.addError(CODE_EVENT_RULE_NOT_FOUND,
                        String.format(ResManager.loadKDString("事件规则组合“%1$s”的 targetEventRuleNumbers 不能为空。", "ConditionPayloadValidator_11", "fi-ai-business", new Object[0]),
                                grp.getGroupKey()));
                continue;
            }
            // Null or empty numbers inside a target list are skipped without an error.
            for (String number : targets) {
                if (number == null || number.isEmpty()) {
                    continue;
                }
                // The message wraps the number in “ and ”. promoteUnresolvedRefs later matches on
                // exactly that quoted form to avoid reporting the same number twice.
                if (!resolved.containsKey(number)) {
                    result.addError(CODE_EVENT_RULE_NOT_FOUND,
                            String.format(ResManager.loadKDString("事件规则组合“%1$s”引用的事件规则编码“%2$s”不存在（fah_evt_gen_rule.number）。", "ConditionPayloadValidator_12", "fi-ai-business", new Object[0]),
                                    grp.getGroupKey(), number));
                }
            }
        }
    }

    /**
     * (5) 把 {@link ImportContext#getUnresolvedRefs()} 中的失败项转为 error / warning 写入结果。
     *
     * <ul>
     *   <li>fah_evt_gen_rule → error {@link #CODE_EVENT_RULE_NOT_FOUND}</li>
     *   <li>bos_org → error {@link #CODE_BASEDATA_NOT_FOUND}</li>
     *   <li>其它业务实体 → warning {@link #CODE_BASEDATA_PARTIAL_MISSING}（同时写入 ctx）</li>
     * </ul>
     *
     * <p>去重：当 errors 中已有提及该编码的 {@link #CODE_EVENT_RULE_NOT_FOUND} 时，跳过对应 ref。
     */
    private void promoteUnresolvedRefs(ImportContext ctx, ValidationResult result) {
        // 预收集 errors 中是 EVENT_RULE_NOT_FOUND 的 message，用于去重
        Set<String> reportedEventRuleMessages = new HashSet<String>();
        // This scans the errors collected by earlier stages, so it must run after them. Only
        // EVENT_RULE_NOT_FOUND messages that are not null are kept for the duplicate check.
        for (SaveError err : result.getErrors()) {
            if (CODE_EVENT_RULE_NOT_FOUND.equals(err.getCode()) && err.getMessage() != null) {
                reportedEventRuleMessages.add(err.getMessage());
            }
        }
        // Each unresolved reference is routed by entity key: event rules and organizations become
        // errors, and everything else becomes a warning.
        for (ImportContext.UnresolvedRef ref : ctx.getUnresolvedRefs()) {
            if (ref == null) {
                continue;
            }
            String entityKey = ref.getEntityKey();
            String number = ref.getNumber();
            if ("fah_evt_gen_rule".equals(entityKey)) {
                // 已经在 validateDispatchSchemeEventRules 命中 → 跳过，避免重复
                boolean alreadyReported = false;
                // Duplicates are found by substring. A ref is skipped when an earlier
                // EVENT_RULE_NOT_FOUND message contains its number between “ and ”; for example,
                // number R001 matches a message containing “R001”. A null number never matches.
                for (String reported : reportedEventRuleMessages) {
                    if (reported != null && number != null && reported.contains("“" + number + "”")) {
                        alreadyReported = true;
                        break;
                    }
                }
                // Messages added here do not go into reportedEventRuleMessages. Two refs with the
                // same number therefore each add an error.
                if (!alreadyReported) {
                    result.addError(CODE_EVENT_RULE_NOT_FOUND,
                            String.format(ResManager.loadKDString("事件规则编码“%1$s”不存在。", "ConditionPayloadValidator_13", "fi-ai-business", new Object[0]), number));
                }
                continue;
            }

            // 组织编码缺失单列错误码
            if ("bos_org".equals(entityKey)) {
                // A missing organization is an error, not a warning, and unlike the warning case
                // it is not copied into the context.
                result.addError(CODE_BASEDATA_NOT_FOUND,
                        String.format(ResManager.loadKDString("组织编码“%1$s”不存在（bos_org）。", "ConditionPayloadValidator_14", "fi-ai-business", new Object[0]), number));
                continue;
            }

            // 其它基础资料：记为 warning
            SaveError warn = new SaveError(CODE_BASEDATA_PARTIAL_MISSING,
                    String.format(ResManager.loadKDString("基础资料“%1$s.%2$s”不存在，已过滤。", "ConditionPayloadValidator_15", "fi-ai-business", new Object[0]),
                            entityKey, number));
            // The missing number is stored as the warning's field.
            warn.setField(number);
            result.addWarning(warn);
            // The same SaveError object is added to both the result and the context.
            ctx.addWarning(warn);
        }
    }

    /**
     * valueSetting 引用校验（DISPATCH_SCHEME 模式跳过）。
     *
     * <p>校验层级：
     * <ol>
     *   <li>noCondition=true 时，headValueSetting 必填</li>
     *   <li>valueSetting.existingId 与 fieldValueSets 互斥；二者必须有且仅有其一</li>
     *   <li>existingId 必须在 ctx.resolvedValueSettingMap（fah_dyn_extfld_val）中存在</li>
     *   <li>existingId 命中时，若其归属 ruleId 非空非 0，则必须等于当前规则的 existingCfgId；
     *       归属其它规则一律拒绝</li>
     *   <li>内联模式下，每行 fieldValueSets[]：valueType 必填；按 valueType
     *       取对应字段非空（CONSTANT → constantValue.dataType；BASEDATA → baseEntityNumber；
     *       FIELD → fieldNumber；REF_FIELD → refFieldNumber；FORMULA → expression；
     *       ASSISTANT → assistGroupNumber + assistDataNumber；MAPPING → mappingGroupNumber）</li>
     * </ol>
     */
    private void validateValueSettings(ConditionSettingPayload payload, ImportContext ctx, ValidationResult result) {
        // DISPATCH_SCHEME 模式不校验 valueSetting
        if (payload.getUsage() == UsageType.DISPATCH_SCHEME) {
            // Dispatch schemes carry no value settings, so this whole stage is skipped for them.
            return;
        }

        // (1) headValueSetting
        if (payload.isNoCondition()) {
            // With noCondition set, a head value setting is required. Its errors are reported as
            // row 0.
            if (payload.getHeadValueSetting() == null) {
                result.addError(CODE_HEAD_VALUE_SETTING_REQUIRED,
                        ResManager.loadKDString("noCondition=true 时必须提供 headValueSetting。", "ConditionPayloadValidator_16", "fi-ai-business", new Object[0]));
            } else {
                // Row 0 marks the head setting. The same check runs below when noCondition is
                // false but a head setting was still supplied.
                validateValueSettingRef(payload.getHeadValueSetting(), 0, ctx, result);
            }
        } else if (payload.getHeadValueSetting() != null) {
            // 即使 noCondition=false，只要传了 headValueSetting 也校验
            validateValueSettingRef(payload.getHeadValueSetting(), 0, ctx, result);
        }

        // (2) 全部 branches 的 valueSetting（含 DEFAULT 分支）
        if (payload.getBranches() != null) {
            // DEFAULT branches are included here, unlike in step 2. Branches without a value
            // setting are simply skipped.
            for (ConditionBranchPayload b : payload.getBranches()) {
                if (b == null || b.getValueSetting() == null) {
                    continue;
                }
                // A branch without a seq also gets row 0, so its errors look the same as
                // head-setting errors.
                int row = b.getSeq() == null ? 0 : b.getSeq().intValue();
                validateValueSettingRef(b.getValueSetting(), row, ctx, result);
            }
        }
    }

    /**
     * 单条 valueSetting 引用校验。row=0 表示 headValueSetting（或分支未给 seq），row>0 表示分支行号。
     */
    private void validateValueSettingRef(ValueSettingRefPayload vs, int row, ImportContext ctx, ValidationResult result) {
        // Presence is only a non-null check, so an existingId of 0 still counts as given.
        boolean hasExistingId = vs.getExistingId() != null;
        // An empty fieldValueSets list counts as not given.
        boolean hasInline = vs.getFieldValueSets() != null && !vs.getFieldValueSets().isEmpty();

        // 互斥 / 缺省
        if (hasExistingId && hasInline) {
            // Supplying both is one error, and neither mode's checks run.
            result.addError(new SaveError(CODE_VALUE_SETTING_REF_INVALID, row, null,
                    ResManager.loadKDString("valueSetting 中 existingId 与 fieldValueSets 互斥，不能同时传入。", "ConditionPayloadValidator_17", "fi-ai-business", new Object[0])));
            return;
        }
        if (!hasExistingId && !hasInline) {
            // Supplying neither is one error, with no further checks.
            result.addError(new SaveError(CODE_VALUE_SETTING_REF_INVALID, row, null,
                    ResManager.loadKDString("valueSetting 必须提供 existingId 或 fieldValueSets 之一。", "ConditionPayloadValidator_18", "fi-ai-business", new Object[0])));
            return;
        }

        // Exactly one mode holds at this point, and only that mode is checked.
        if (hasExistingId) {
            validateExistingIdMode(vs.getExistingId(), row, ctx, result);
        } else {
            validateInlineMode(vs.getFieldValueSets(), row, result);
        }
    }

    /**
     * existingId 模式：存在性 + 跨规则拒绝。
     */
    private void validateExistingIdMode(Long existingId, int row, ImportContext ctx, ValidationResult result) {
        // The map goes from a value-setting id to the rule id that owns it.
        Map<Long, Long> resolved = ctx.getResolvedValueSettingMap();
        // A null map is treated the same as an id that was not found.
        if (resolved == null || !resolved.containsKey(existingId)) {
            result.addError(new SaveError(CODE_VALUE_SETTING_NOT_FOUND, row, null,
                    String.format(ResManager.loadKDString("existingId=%1$d 在 fah_dyn_extfld_val 中不存在。", "ConditionPayloadValidator_19", "fi-ai-business", new Object[0]), existingId)));
            return;
        }
        // 跨规则拒绝：归属 ruleId 必须 == ctx.existingCfgId
        Long ownedRuleId = resolved.get(existingId);
        // A null or 0 owner means the setting is not tied to any rule, so any rule may use it.
        if (ownedRuleId == null || ownedRuleId.longValue() == 0L) {
            // 未归属任何规则，放行
            return;
        }
        Long currentExistingCfgId = ctx.getExistingCfgId();
        // The owner must equal the context's existing config id. For example, with map {100→7}, an
        // existingCfgId of 7 passes, while 8 or null gives a RULE_MISMATCH error naming 100 and 7.
        if (currentExistingCfgId == null || !ownedRuleId.equals(currentExistingCfgId)) {
            result.addError(new SaveError(CODE_VALUE_SETTING_RULE_MISMATCH, row, null,
                    String.format(ResManager.loadKDString("existingId=%1$d 已归属规则 ruleId=%2$d，不可被当前规则接管。", "ConditionPayloadValidator_20", "fi-ai-business", new Object[0]), existingId, ownedRuleId)));
        }
    }

    /**
     * 内联模式：逐行校验 fieldValueSets[]。
     */
    private void validateInlineMode(List<FieldValueSetPayload> rows, int branchRow, ValidationResult result) {
        // Every row's error uses the branch row number. The index i shown in the null-row message
        // is 0-based.
        for (int i = 0; i < rows.size(); i++) {
            FieldValueSetPayload fvs = rows.get(i);
            // A null row is reported and skipped; the remaining rows are still checked.
            if (fvs == null) {
                result.addError(new SaveError(CODE_VALUE_SETTING_REF_INVALID, branchRow, null,
                        String.format(ResManager.loadKDString("fieldValueSets[%1$d] 为空。", "ConditionPayloadValidator_21", "fi-ai-business", new Object[0]), i)));
                continue;
            }
            // Without a valueType there is no way to pick which fields are required, so the row is
            // reported and skipped.
            if (fvs.getValueType() == null) {
                result.addError(new SaveError(CODE_VALUE_SETTING_REF_INVALID, branchRow, fvs.getTargetField(),
                        ResManager.loadKDString("fieldValueSets 行缺少 valueType。", "ConditionPayloadValidator_22", "fi-ai-business", new Object[0])));
                continue;
            }
            // 按 valueType 取对应字段非空
            String missing = checkInlineRowFields(fvs);
            if (missing != null) {
                result.addError(new SaveError(CODE_VALUE_SETTING_REF_INVALID, branchRow, fvs.getTargetField(), missing));
            }
        }
    }

    /**
     * FieldValueSet 内联行的"有效取值字段"非空校验。
     *
     * <ol>
     *   <li>valueType=CONSTANT：{@code constantValue} 非空 + dataType 必填；
     *       dataType=BASEDATA → baseEntityNumber 必填</li>
     *   <li>valueType=FIELD：fieldNumber 必填</li>
     *   <li>valueType=REF_FIELD：refFieldNumber 必填</li>
     *   <li>valueType=FORMULA：expression 必填</li>
     *   <li>valueType=ASSISTANT：assistGroupNumber + assistDataNumber 必填</li>
     *   <li>valueType=MAPPING：mappingGroupNumber 必填</li>
     * </ol>
     *
     * <p>返回非 null 字符串表示错误描述；返回 null 表示通过。
     */
    private String checkInlineRowFields(FieldValueSetPayload fvs) {
        // type is non-null here because validateInlineMode skips rows without a valueType.
        ValueSetType type = fvs.getValueType();
        switch (type) {
            case CONSTANT:
                // For CONSTANT, a null constantValue fails with the same message as a missing
                // dataType.
                ConstantValuePayload cv = fvs.getConstantValue();
                if (cv == null || cv.getDataType() == null) {
                    return ResManager.loadKDString("valueType=CONSTANT 要求 constantValue.dataType 不为空。",
                            "ConditionPayloadValidator_23", "fi-ai-business", new Object[0]);
                }
                // baseEntityNumber is required only when the dataType is BASEDATA; other data
                // types pass once a dataType is set.
                if (cv.getDataType() == ValueDataType.BASEDATA
                        && (cv.getBaseEntityNumber() == null || cv.getBaseEntityNumber().isEmpty())) {
                    return ResManager.loadKDString("valueType=CONSTANT + dataType=BASEDATA 要求 baseEntityNumber 不为空。",
                            "ConditionPayloadValidator_24", "fi-ai-business", new Object[0]);
                }
                return null;
            case FIELD:
                return (fvs.getFieldNumber() == null || fvs.getFieldNumber().isEmpty())
                        ? ResManager.loadKDString("valueType=FIELD 要求 fieldNumber 不为空。",
                        "ConditionPayloadValidator_25", "fi-ai-business", new Object[0]) : null;
            case REF_FIELD:
                return (fvs.getRefFieldNumber() == null || fvs.getRefFieldNumber().isEmpty())
                        ? ResManager.loadKDString("valueType=REF_FIELD 要求 refFieldNumber 不为空。",
                        "ConditionPayloadValidator_26", "fi-ai-business", new Object[0]) : null;
            case FORMULA:
                return (fvs.getExpression() == null || fvs.getExpression().isEmpty())
                        ? ResManager.loadKDString("valueType=FORMULA 要求 expression 不为空。",
                        "ConditionPayloadValidator_27", "fi-ai-business", new Object[0]) : null;
            // ASSISTANT needs both numbers; one missing message covers either or both.
            case ASSISTANT:
                if (fvs.getAssistGroupNumber() == null || fvs.getAssistGroupNumber().isEmpty()
                        || fvs.getAssistDataNumber() == null || fvs.getAssistDataNumber().isEmpty()) {
                    return ResManager.loadKDString("valueType=ASSISTANT 要求 assistGroupNumber + assistDataNumber 不为空。",
                            "ConditionPayloadValidator_28", "fi-ai-business", new Object[0]);
                }
                return null;
            case MAPPING:
                return (fvs.getMappingGroupNumber() == null || fvs.getMappingGroupNumber().isEmpty())
                        ? ResManager.loadKDString("valueType=MAPPING 要求 mappingGroupNumber 不为空。",
                        "ConditionPayloadValidator_29", "fi-ai-business", new Object[0]) : null;
            // Any other value type has no required field here and passes.
            default:
                return null;
        }
    }
}
