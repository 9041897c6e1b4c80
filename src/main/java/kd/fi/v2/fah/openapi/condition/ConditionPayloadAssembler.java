/*
 * Turns one imported condition-setting payload into an in-memory condition configuration for later
 * saving, using ids that the import context has already resolved from numbers. assemble fixes the
 * configuration id first and stores it in the context, then builds dispatch entries, target
 * fields, the head value set and the condition tree, in that order. Dispatch entries must exist
 * before branches, because a branch whose next node names a group key points at that entry's id.
 * Value sets written inline in the payload get new ids and are collected into one map keyed by
 * branch id. Operator values and constant values are stored as serialized ConstantValue JSON.
 */
package kd.fi.v2.fah.openapi.condition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.fi.v2.fah.autogen.enums.conditions.FahMulConditionUsageEnum;
import kd.fi.v2.fah.constant.enums.ConditionOperatorCodeEnum;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.ExtractTypeEnum;
import kd.fi.v2.fah.dto.FahMulConditionOutDTO;
import kd.fi.v2.fah.dto.openapi.condition.ConditionBranchPayload;
import kd.fi.v2.fah.dto.openapi.condition.ConditionSettingPayload;
import kd.fi.v2.fah.dto.openapi.condition.ConditionValuePayload;
import kd.fi.v2.fah.dto.openapi.condition.ConstantValuePayload;
import kd.fi.v2.fah.dto.openapi.condition.DispatchSchemePayload;
import kd.fi.v2.fah.dto.openapi.condition.EventGenRuleGroupPayload;
import kd.fi.v2.fah.dto.openapi.condition.FieldValueSetPayload;
import kd.fi.v2.fah.dto.openapi.condition.TargetFieldsPayload;
import kd.fi.v2.fah.dto.openapi.condition.ValueSettingRefPayload;
import kd.fi.v2.fah.dto.openapi.condition.enums.EntryType;
import kd.fi.v2.fah.dto.openapi.condition.enums.OperatorType;
import kd.fi.v2.fah.dto.openapi.condition.enums.UsageType;
import kd.fi.v2.fah.dto.openapi.condition.enums.ValueDataType;
import kd.fi.v2.fah.dto.openapi.condition.enums.ValueSetType;
import kd.fi.v2.fah.dto.openapi.condition.enums.ValueType;
import kd.fi.v2.fah.event.FahTargetFieldEnum;
import kd.fi.v2.fah.getvaluehandle.condition.FahConditionGetValueCfg;
import kd.fi.v2.fah.models.condition.FahConditionBranch;
import kd.fi.v2.fah.models.condition.FahConditionNode;
import kd.fi.v2.fah.models.condition.FahConditionTree;
import kd.fi.v2.fah.models.event.dispatch.EventGenRuleGrp;
import kd.fi.v2.fah.models.event.eventrule.ConstantValue;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSet;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;

/**
 * 把 OpenAPI {@link ConditionSettingPayload} 装配成 {@link FahConditionGetValueCfg}。
 *
 * <p>{@link ImportContext} 已完成基础资料号码→ID 解析与跨规则引用解析；
 * 本类只负责组装：主字段 → 分录控制（分派方案）→ 目标字段 → 默认值集合 → 条件树。
 * 值集合 JSON 序列化 = {@link ConstantValue} → {@code SerializationUtils.toJsonString}。
 */
public class ConditionPayloadAssembler {

    /**
     * 装配入口。{@code existingId} 非空表示 update，否则 insert。
     */
    public FahConditionGetValueCfg assemble(ImportContext ctx, Long existingId) {
        ConditionSettingPayload p = ctx.getPayload();
        FahConditionGetValueCfg cfg = new FahConditionGetValueCfg();

        // 主单 ID 在入口一次性分配，子结构（条件树、值集合行、分录控制）都引用它
        long cfgId = existingId != null ? existingId : DB.genLongId("fah_condition_setting");
        // With existingId 42 the configuration, its condition tree and every value-set row's
        // ruleId all get 42. With null, a new id is drawn from the fah_condition_setting sequence.
        cfg.setId(cfgId);
        // 让 ImportContext 知道当前主单 id；下游 buildValueSetData 写 ruleId 时直接读这里，避免逐层透传。
        ctx.setCurrentCfgId(cfgId);
        // Name and description are also wrapped as zh_CN locale JSON by toLocaleJson, so a null
        // description leaves the multi-language description null.
        cfg.setNumber(p.getNumber());
        cfg.setName(p.getName());
        cfg.setMultiLangName(toLocaleJson(p.getName()));
        cfg.setMultiLangDescription(toLocaleJson(p.getDescription()));
        cfg.setEnable(p.isEnable());
        cfg.setStatus("A");  // 导入新建默认状态
        cfg.setNoCondition(p.isNoCondition());

        // —— 单据类型 + 分录 ——
        cfg.setSrcBillType(p.getSrcBill().getBillType());
        // Requires srcBill to be non-null. A payload without it throws NullPointerException on
        // these two lines.
        cfg.setSrcBillEntry(p.getSrcBill().getEntry());

        // —— 用途 ——
        if (p.getUsage() != null) {
            // A null usage leaves the configuration's usage unset. The same null later makes
            // buildTargetFields return an empty list.
            @SuppressWarnings("deprecation")
            FahMulConditionUsageEnum fahUsage = p.getUsage().toFahMulConditionUsageEnum();
            cfg.setUsage(fahUsage);
        }

        // —— 分录控制（先生成 id 映射，供条件分支 finalResultDvfCfgId 使用）——
        // groupKey → fah_evt_disp_en.id
        Map<String, Long> groupKeyToEntryId = new LinkedHashMap<>();
        // Stays null for every usage other than DISPATCH_SCHEME, and then setDispatchEntryMap is
        // never called.
        Map<Long, EventGenRuleGrp> dispatchEntryMap = null;
        if (p.getUsage() == UsageType.DISPATCH_SCHEME) {
            // Fills groupKeyToEntryId as a side effect. This call must come before
            // buildConditionTree, because buildBranch looks up each branch's nextNode in that map.
            dispatchEntryMap = buildDispatchEntryMap(p.getDispatchScheme(), ctx, cfgId, groupKeyToEntryId);
            cfg.setDispatchEntryMap(dispatchEntryMap);
        }

        // —— 目标字段（按 usage 派生）——
        cfg.setTargetFields(buildTargetFields(p, ctx));

        // —— 默认值集合 ——
        // 条件树分支需要挂真实的 finalResultDvfCfgId，所以值集合收集容器在条件树之前准备好。
        Map<Long, DynamicExtractFieldValueSetData> allValueCfgMap = new LinkedHashMap<>();
        // Collects branchKey → new value-set id for value sets created during this call, alongside
        // the registry kept in the context.
        Map<String, Long> branchKeyToBranchId = new LinkedHashMap<>();

        // —— 无条件对象：单头值集合 ——
        if (p.getUsage() != UsageType.DISPATCH_SCHEME && p.isNoCondition() && p.getHeadValueSetting() != null) {
            // Only for payloads that are not dispatch schemes, are flagged noCondition and carry a
            // head setting. It takes the same path as branch value settings, so an inline set gets
            // a new id and joins allValueCfgMap, a bare existingId is reused, and an empty setting
            // yields 0.
            ValueSettingRefPayload head = p.getHeadValueSetting();
            long headBranchId = resolveOrAllocateValueSettingId(head, p, ctx, allValueCfgMap, branchKeyToBranchId);
            cfg.setHeadValueSetting(headBranchId);
        }

        // —— 条件树 ——
        FahConditionTree tree = buildConditionTree(p, ctx, groupKeyToEntryId, allValueCfgMap, branchKeyToBranchId);
        // 条件树 Id = 条件配置 Id
        tree.setId(cfgId);
        // The tree's root-node map holds every node named by a branch, keyed by node number.
        cfg.setConditionTree(tree);

        // 分派方案模式下不写 allValueCfgMap
        if (p.getUsage() != UsageType.DISPATCH_SCHEME) {
            // The map only holds value sets created from inline fieldValueSets. Reused existing
            // ids never appear in it.
            cfg.setAllValueCfgMap(allValueCfgMap);
        }

        // ctx now also holds the current configuration id and any branch-key and seq registrations
        // made while building branches.
        return cfg;
    }

    // ================== 目标字段构造 ==================

    /**
     * 按 {@code usage} 派生 {@code FahMulConditionOutDTO} 列表。
     * <ul>
     *   <li>{@code DISPATCH_SCHEME} / {@code EVT_RULE_BIZ_DIM}：不写；</li>
     *   <li>{@code BILL_FIELD}：{@code outputTargetEntity = billType.entry}，
     *       {@code outputTargetField} = 字段标识；</li>
     *   <li>{@code ACCOUNT_RULE}：每个目标字段选项一条（{@code outputTargetEntity=fah_acctrule}），
     *       另加辅助核算项类型 / 现金流辅助核算项类型各一条；</li>
     *   <li>{@code REVERSE_ADD_ASST}：每个辅助核算项类型一条，
     *       {@code outputTargetField} 取 {@link FahTargetFieldEnum#ASSTACCTTYPE} 或
     *       {@link FahTargetFieldEnum#CASHITEM_ASSTACCTTYPE}，{@code asstactTypeId} 写核算项类型 id；</li>
     *   <li>{@code EVT_LINE_CONDITION}：每个事件分录类型一条，
     *       {@code outputTargetEntity=fah_evt_gen_rule}，{@code asstactTypeId} 写事件分录类型 id。</li>
     * </ul>
     * {@code p.getTargetFields()} 为 null 时返回空列表。
     */
    private List<FahMulConditionOutDTO> buildTargetFields(ConditionSettingPayload p, ImportContext ctx) {
        // Every exit returns this list, so callers never receive null.
        List<FahMulConditionOutDTO> out = new ArrayList<>();
        if (p.getUsage() == null) {
            return out;
        }
        // These two usages, and a null usage above, produce no target-field rows at all.
        if (p.getUsage() == UsageType.DISPATCH_SCHEME
                || p.getUsage() == UsageType.EVT_RULE_BIZ_DIM) {
            return out;
        }
        TargetFieldsPayload tf = p.getTargetFields();
        if (tf == null) {
            return out;
        }
        switch (p.getUsage()) {
            case BILL_FIELD: {
                // The entity is the bill type and entry joined by a dot, so bill type X with entry
                // E gives "X.E". Each non-empty field number becomes one row with asstactTypeId 0.
                String entity = p.getSrcBill().getBillType() + "." + p.getSrcBill().getEntry();
                for (String number : tf.getBillFieldNumbersSafe()) {
                    if (number == null || number.isEmpty()) continue;
                    out.add(buildOutDto(entity, number, 0L));
                }
                return out;
            }
            case ACCOUNT_RULE: {
                // Each non-empty option becomes its own row with asstactTypeId 0. For example,
                // options [a, b], assist numbers [n1, n2] where only n1 resolves, and no cash-flow
                // numbers give three rows.
                for (String option : tf.getTargetFieldOptionsSafe()) {
                    if (option == null || option.isEmpty()) continue;
                    out.add(buildOutDto("fah_acctrule", option, 0L));
                }
                // 辅助核算项类型：未解析到 id 的号码跳过
                appendAsstActTargets(tf.getAsstActTypeNumbersSafe(),
                        "fah_acctrule",
                        kd.fi.v2.fah.event.FahTargetFieldEnum.ASSTACCTTYPE.getNumber(),
                        ctx, out);
                // 现金流项目辅助核算项类型，与非现金流独立声明
                appendAsstActTargets(tf.getCashFlowAsstActTypeNumbersSafe(),
                        "fah_acctrule",
                        kd.fi.v2.fah.event.FahTargetFieldEnum.CASHITEM_ASSTACCTTYPE.getNumber(),
                        ctx, out);
                return out;
            }
            case REVERSE_ADD_ASST: {
                // Same assist-type rows as ACCOUNT_RULE, without the target-field option rows.
                appendAsstActTargets(tf.getAsstActTypeNumbersSafe(),
                        "fah_acctrule",
                        kd.fi.v2.fah.event.FahTargetFieldEnum.ASSTACCTTYPE.getNumber(),
                        ctx, out);
                appendAsstActTargets(tf.getCashFlowAsstActTypeNumbersSafe(),
                        "fah_acctrule",
                        kd.fi.v2.fah.event.FahTargetFieldEnum.CASHITEM_ASSTACCTTYPE.getNumber(),
                        ctx, out);
                return out;
            }
            case EVT_LINE_CONDITION: {
                // Each resolved line type gives one row whose field is the EVT_LINE_CONDITION
                // number and whose asstactTypeId carries the line type's id.
                for (String number : tf.getEvtLineTypeNumbersSafe()) {
                    if (number == null || number.isEmpty()) continue;
                    // 事件分录类型号码解析，未命中跳过
                    Long id = ctx.getResolvedBaseData("fah_evt_linetype", number);
                    if (id == null) continue;
                    out.add(buildOutDto("fah_evt_gen_rule",
                            kd.fi.v2.fah.event.FahTargetFieldEnum.EVT_LINE_CONDITION.getNumber(),
                            id));
                }
                return out;
            }
            // Any other usage also yields an empty list.
            default:
                return out;
        }
    }

    /**
     * 把一组辅助核算项类型号码解析为 out 行。
     * <ul>
     *   <li>用 {@code ctx.getResolvedBaseData("bd_asstacttype", number)} 解析为 id；</li>
     *   <li>未命中直接跳过；</li>
     *   <li>命中写一行 out：{@code outputTargetEntity, outputTargetField, asstactTypeId=resolvedId}。</li>
     * </ul>
     */
    private void appendAsstActTargets(List<String> numbers,
                                      String outputTargetEntity,
                                      String outputTargetField,
                                      ImportContext ctx,
                                      List<FahMulConditionOutDTO> out) {
        // A null or empty list adds nothing.
        if (numbers == null || numbers.isEmpty()) {
            return;
        }
        for (String number : numbers) {
            if (number == null || number.isEmpty()) continue;
            // Looked up in the context's resolved cache under bd_asstacttype. Nothing is queried
            // here.
            Long id = ctx.getResolvedBaseData("bd_asstacttype", number);
            if (id == null) continue;
            // Rows keep input order, and a repeated number that resolves produces a repeated row.
            out.add(buildOutDto(outputTargetEntity, outputTargetField, id));
        }
    }

    /**
     * 构造一条 {@code FahMulConditionOutDTO}，实体 / 字段标识由调用方决定。
     */
    private FahMulConditionOutDTO buildOutDto(String entity, String field, long asstactTypeId) {
        // asstactTypeId is 0 for plain field rows and a resolved id for assist-type and event-line
        // rows.
        FahMulConditionOutDTO dto = new FahMulConditionOutDTO();
        dto.setOutputTargetEntity(entity);
        dto.setOutputTargetField(field);
        dto.setAsstactTypeId(asstactTypeId);
        return dto;
    }

    // ================== 条件树 ==================

    private FahConditionTree buildConditionTree(ConditionSettingPayload p, ImportContext ctx,
                                                Map<String, Long> groupKeyToEntryId,
                                                Map<Long, DynamicExtractFieldValueSetData> allValueCfgMap,
                                                Map<String, Long> branchKeyToBranchId) {
        // With no branches the tree is returned without setting rootNodes.
        FahConditionTree tree = new FahConditionTree();
        List<ConditionBranchPayload> branches = p.getBranches();
        if (branches == null || branches.isEmpty()) {
            return tree;
        }
        // 用 LinkedHashMap 保证 rootNodes 顺序（按 branches 出现顺序）
        Map<String, FahConditionNode> nodeMap = new LinkedHashMap<>();
        for (ConditionBranchPayload bp : branches) {
            // Branches without a node number are dropped silently and build no branch.
            if (bp == null || bp.getNode() == null || bp.getNode().isEmpty()) {
                continue;
            }
            // The first branch seen for a node fixes that node's field. Later branches of the same
            // node with a different field do not change it.
            FahConditionNode node = nodeMap.computeIfAbsent(bp.getNode(),
                    k -> new FahConditionNode(k, bp.getField()));
            FahConditionBranch fb = buildBranch(bp, p, ctx, groupKeyToEntryId, allValueCfgMap, branchKeyToBranchId);
            // A second DEFAULT branch for the same node replaces the earlier one. Normal branches
            // are appended in payload order.
            if (bp.getEntryType() == EntryType.DEFAULT) {
                node.setDefaultBranch(fb);
            } else {
                node.addConditionBranch(fb);
            }
        }
        // Every node, including those reached only through nextNode, sits at the top level of this
        // map. Nesting is expressed only by nextNodeNo.
        tree.setRootNodes(nodeMap);
        return tree;
    }

    private FahConditionBranch buildBranch(ConditionBranchPayload bp, ConditionSettingPayload p,
                                           ImportContext ctx,
                                           Map<String, Long> groupKeyToEntryId,
                                           Map<Long, DynamicExtractFieldValueSetData> allValueCfgMap,
                                           Map<String, Long> branchKeyToBranchId) {
        FahConditionBranch fb = new FahConditionBranch();
        // 导入新增语义：每个分支取新 ID（节点按分支 ID 区分分支）
        fb.setId(DB.genLongId("t_fah_mulcondition_en"));
        // A null seq becomes 0.
        fb.setSeq(bp.getSeq() == null ? 0 : bp.getSeq());
        fb.setNodeNo(bp.getNode());
        // Both the short and long node numbers take the payload node value unchanged.
        fb.setLongNodeNo(bp.getNode());
        // A missing entry type is stored as the NORMAL code.
        fb.setEntryType(bp.getEntryType() == null ? EntryType.NORMAL.toFahCode() : bp.getEntryType().toFahCode());
        fb.setField(bp.getField());
        // 运算符
        OperatorType op = bp.getOperator();
        if (op != null) {
            // A null operator leaves oprType unset on the branch.
            @SuppressWarnings("deprecation")
            ConditionOperatorCodeEnum oprType = op.toConditionOperatorCodeEnum();
            fb.setOprType(oprType);
        }

        // 运算值序列化：纯字段→字段号码；常量/基础资料/辅助资料→规范 JSON
        ConditionValuePayload val = bp.getValue();
        if (val != null) {
            // Value and type code are derived independently from the same payload. For a FIELD
            // value the value is the field number and the type code is "".
            String serialized = serializeOprValue(val, ctx, op == OperatorType.IN || op == OperatorType.NOT_IN);
            fb.setOprValueDB(serialized);
            // 根据值类型设置 operValueType
            String valType = toFahValueTypeCode(val);
            fb.setOprValueTypeDB(valType);
        }

        // 分派方案：next 命中 groupKey 时出向指向分录控制；否则走 nextNodeNo 及分支值集合
        String next = bp.getNextNode();
        // For example, if group key G1 was given entry id 1001 and this branch's nextNode is G1,
        // the branch gets finalResultDvfCfgId 1001 and no next node. It then ends at that dispatch
        // entry.
        if (p.getUsage() == UsageType.DISPATCH_SCHEME
                && next != null && groupKeyToEntryId.containsKey(next)) {
            fb.setFinalResultDvfCfgId(groupKeyToEntryId.get(next));
            fb.setNextNodeNo(null);
        } else {
            // In dispatch mode a branch whose next node is not a group key only gets nextNodeNo.
            // No value setting is read for it.
            fb.setNextNodeNo(next);
            // 分支值集合 id：优先 bp.valueSetting.existingId，内联了 fieldValueSets 则新建
            if (p.getUsage() != UsageType.DISPATCH_SCHEME && bp.getValueSetting() != null) {
                // Can be 0 when the setting carries neither an existing id nor inline rows.
                long branchId = resolveOrAllocateValueSettingId(bp.getValueSetting(), p, ctx, allValueCfgMap, branchKeyToBranchId);
                fb.setFinalResultDvfCfgId(branchId);
                // existingId 命中且未内联新收集项 → 登记 seq→existingId
                if (bp.getValueSetting().getExistingId() != null && bp.getValueSetting().getExistingId() != 0L
                        && (bp.getValueSetting().getFieldValueSets() == null
                        || bp.getValueSetting().getFieldValueSets().isEmpty())) {
                    // Registrations are keyed by seq with null treated as 0, so branches sharing a
                    // seq overwrite each other's entry and the last one wins.
                    int seq = bp.getSeq() == null ? 0 : bp.getSeq();
                    ctx.getExistingValueSettingBySeq().put(seq, bp.getValueSetting().getExistingId());
                }
            }
        }
        return fb;
    }

    /**
     * 统一处理 {@link ValueSettingRefPayload}：
     * <ol>
     *     <li>若 {@code existingId != 0} 且未内联新内容 → 直接返回 {@code existingId}（不写新值集合行）；</li>
     *     <li>若内联了 {@code fieldValueSets} → 分配新 branchId，并按 branchKey 登记；</li>
     *     <li>两者都为空 → 返回 0（等价于无出向值集合）。</li>
     * </ol>
     * 新建时 {@code allValueCfgMap} 新增对应 {@link DynamicExtractFieldValueSetData}。
     */
    private long resolveOrAllocateValueSettingId(ValueSettingRefPayload vs,
                                                 ConditionSettingPayload p,
                                                 ImportContext ctx,
                                                 Map<Long, DynamicExtractFieldValueSetData> allValueCfgMap,
                                                 Map<String, Long> branchKeyToBranchId) {
        // A null setting means no outgoing value set.
        if (vs == null) {
            return 0L;
        }
        boolean hasId = vs.getExistingId() != null && vs.getExistingId() != 0L;
        boolean hasInline = vs.getFieldValueSets() != null && !vs.getFieldValueSets().isEmpty();
        // existingId wins only when nothing is inline. With both present, the inline rows win and
        // the existing id is ignored.
        if (hasId && !hasInline) {
            // 复用存量：不写新行，不登记 map
            return vs.getExistingId();
        }
        if (hasInline) {
            // Draws from the same fah_dyn_extfld_val sequence that buildValueSetData uses for each
            // row's id.
            long branchId = DB.genLongId("fah_dyn_extfld_val");
            DynamicExtractFieldValueSetData data = buildValueSetData(vs, branchId, p, ctx);
            allValueCfgMap.put(branchId, data);

            // 登记到 ImportContext：引用方可按 branchKey 查到 branchId
            ctx.putBranchKeyToId(vs.getBranchKey(), branchId);
            if (vs.getBranchKey() != null) {
                branchKeyToBranchId.put(vs.getBranchKey(), branchId);
            }
            return branchId;
        }
        // Reached when the existing id is null or 0 and there are no inline rows.
        return 0L;
    }

    /** 从 {@link ValueSettingRefPayload} 直接构造要落库的 {@link DynamicExtractFieldValueSetData}。 */
    private DynamicExtractFieldValueSetData buildValueSetData(ValueSettingRefPayload vs,
                                                              long branchId,
                                                              ConditionSettingPayload p,
                                                              ImportContext ctx) {
        // The three flags are copied as given. They are not checked against the rows.
        DynamicExtractFieldValueSetData data = new DynamicExtractFieldValueSetData();
        data.setBranchId(branchId);
        data.setAsstAct(vs.isAsstAct());
        data.setExtendField(vs.isExtendField());
        data.setMultiBranch(vs.isMultiBranch());

        List<DynamicExtractFieldValueSet> rows = new ArrayList<>();
        if (vs.getFieldValueSets() != null) {
            // 每行写入前补 ruleId / billType，让值集合自包含
            Long currentRuleId = ctx.getCurrentCfgId();
            String srcBillType = p.getSrcBill() == null ? null : p.getSrcBill().getBillType();
            for (FieldValueSetPayload fp : vs.getFieldValueSets()) {
                // Null row payloads are skipped. The others keep their order.
                if (fp == null) {
                    continue;
                }
                DynamicExtractFieldValueSet row = buildValueSet(fp, ctx);
                row.setRuleId(currentRuleId);
                row.setBillType(srcBillType);
                // Every row gets its own fresh id, separate from the branchId that groups the
                // rows.
                row.setId(DB.genLongId("fah_dyn_extfld_val"));
                rows.add(row);
            }
        }
        data.setFieldValueSetList(rows);
        return data;
    }

    private DynamicExtractFieldValueSet buildValueSet(FieldValueSetPayload fp, ImportContext ctx) {
        DynamicExtractFieldValueSet v = new DynamicExtractFieldValueSet();
        // 目标字段 → filter_rule（存字段标识）
        v.setFilterRule(fp.getTargetField());

        // groupSeq 由 FahTargetFieldEnum.getCode() 派生
        FahTargetFieldEnum tfe = FahTargetFieldEnum.findByNumber(fp.getTargetField());
        if (tfe != null) {
            v.setGroupSeq(tfe.getCode());
        }

        ValueSetType vt = fp.getValueType();
        // Without a value type the row only carries filterRule and possibly groupSeq. No get-value
        // type is set.
        if (vt == null) {
            return v;
        }
        switch (vt) {
            case CONSTANT:
                applyConstantValue(v, fp.getConstantValue(), ctx);
                break;
            case FIELD:
                v.setGetValueType(ExtractTypeEnum.SOURCE_FIELD);
                v.setOutputDataType(DataValueTypeEnum.String);
                // FIELD stores the source field number as text.
                v.setTextValue(fp.getFieldNumber());
                break;
            case REF_FIELD: {
                v.setGetValueType(ExtractTypeEnum.REFERENCE_FIELD);
                v.setOutputDataType(DataValueTypeEnum.String);
                // 引用字段号码已解析到 id 则写 id，否则写原号码
                String refNum = fp.getRefFieldNumber();
                // For example, "r1" mapped to 77 stores "77". If "r1" is missing or maps to 0, the
                // text stays "r1".
                Long refId = refNum == null ? null : ctx.getResolvedRefFieldMap().get(refNum);
                if (refId != null && refId != 0L) {
                    v.setTextValue(String.valueOf(refId));
                } else {
                    v.setTextValue(refNum);
                }
                break;
            }
            case FORMULA:
                v.setGetValueType(ExtractTypeEnum.EXPRESSION);
                v.setOutputDataType(DataValueTypeEnum.String);
                v.setExpressionValue(fp.getExpression());
                break;
            case ASSISTANT: {
                v.setGetValueType(ExtractTypeEnum.CONSTANT_VALUE);
                v.setOutputDataType(DataValueTypeEnum.AssistProp);
                String groupNum = fp.getAssistGroupNumber();
                String dataNum = fp.getAssistDataNumber();
                // The group number is resolved under bos_assistantdatagroup and the data number
                // under bos_assistantdata_detail. A number that does not resolve leaves its
                // property unset.
                Long assistGroupId = groupNum == null ? null
                        : ctx.getResolvedBaseData("bos_assistantdatagroup", groupNum);
                Long assistDataId = dataNum == null ? null
                        : ctx.getResolvedBaseData("bos_assistantdata_detail", dataNum);
                if (assistGroupId != null) {
                    v.setAssistProp(assistGroupId);
                }
                if (assistDataId != null) {
                    v.setRefPropValue(assistDataId);
                }
                break;
            }
            case MAPPING:
                v.setGetValueType(ExtractTypeEnum.MAPPING);
                // MAPPING 只给 mappingGroupNumber；以字符串表示
                v.setOutputDataType(DataValueTypeEnum.String);
                // Only the mapping group number is kept, as text.
                v.setTextValue(fp.getMappingGroupNumber());
                break;
            // Unhandled value types leave the row with no get-value type.
            default:
                break;
        }
        return v;
    }

    /**
     * 常量值落库为规范 {@link ConstantValue} JSON。
     * <ul>
     *   <li>{@code outputDataType} 对齐存储值类型</li>
     *   <li>基础资料：已解析到 id 则写 id 值，并把首个 id 写入 ref_prop_value；
     *       全部未解析时 {@code value} 保留号码列表</li>
     * </ul>
     */
    private void applyConstantValue(DynamicExtractFieldValueSet v,
                                    ConstantValuePayload cv,
                                    ImportContext ctx) {
        // Set before the null check, so a null constant still yields CONSTANT_VALUE with String
        // output but no constant JSON.
        v.setGetValueType(ExtractTypeEnum.CONSTANT_VALUE);
        if (cv == null || cv.getDataType() == null) {
            v.setOutputDataType(DataValueTypeEnum.String);
            return;
        }
        ConstantValue snapshot = new ConstantValue();
        switch (cv.getDataType()) {
            // For the four scalar types the raw string is stored both as text and as the snapshot
            // value. It is not parsed, so NUMBER "12.5" stays the string "12.5".
            case STRING:
                v.setOutputDataType(DataValueTypeEnum.String);
                v.setTextValue(cv.getStringValue());
                snapshot.setDataType(DataValueTypeEnum.String);
                snapshot.setValue(cv.getStringValue());
                break;
            case NUMBER:
                v.setOutputDataType(DataValueTypeEnum.Decimal);
                v.setTextValue(cv.getStringValue());
                snapshot.setDataType(DataValueTypeEnum.Decimal);
                snapshot.setValue(cv.getStringValue());
                break;
            case DATE:
                v.setOutputDataType(DataValueTypeEnum.Date);
                v.setTextValue(cv.getStringValue());
                snapshot.setDataType(DataValueTypeEnum.Date);
                snapshot.setValue(cv.getStringValue());
                break;
            case BOOLEAN:
                v.setOutputDataType(DataValueTypeEnum.Bool);
                v.setTextValue(cv.getStringValue());
                snapshot.setDataType(DataValueTypeEnum.Bool);
                snapshot.setValue(cv.getStringValue());
                break;
            case BASEDATA: {
                v.setOutputDataType(DataValueTypeEnum.BaseProp);
                v.setBaseProp(cv.getBaseEntityNumber());
                // 基础资料 ID 解析：命中解析缓存则写入 ref_prop_value；否则退化写入号码列表
                snapshot.setDataType(DataValueTypeEnum.BaseProp);
                snapshot.setBaseProp(cv.getBaseEntityNumber());
                // For example, numbers [A, B] where A resolves to 5 and B does not give
                // refPropValue 5 and value 5. If both resolve to 5 and 6 the value is [5, 6]. If
                // neither resolves the value is the list [A, B], kept as a list even for one
                // number. An empty number list leaves the value unset.
                List<Long> ids = new ArrayList<>();
                for (String num : cv.getBaseDataNumbersSafe()) {
                    Long id = ctx.getResolvedBaseData(cv.getBaseEntityNumber(), num);
                    if (id != null) {
                        ids.add(id);
                    }
                }
                if (!ids.isEmpty()) {
                    v.setRefPropValue(ids.get(0));
                    snapshot.setValue(ids.size() == 1 ? ids.get(0) : ids);
                } else if (!cv.getBaseDataNumbersSafe().isEmpty()) {
                    // 全部未解析：保留号码
                    snapshot.setValue(cv.getBaseDataNumbersSafe());
                }
                break;
            }
            // No fallback to numbers here. If nothing resolves, refPropValue and the value both
            // stay unset.
            case ASSISTANT: {
                v.setOutputDataType(DataValueTypeEnum.AssistProp);
                // 辅助资料 → snapshot.value 写解析到的辅助资料 id，首个 id 同时写入 ref_prop_value；
                // 未解析的号码被忽略
                snapshot.setDataType(DataValueTypeEnum.AssistProp);
                snapshot.setBaseProp("bos_assistantdata_detail");
                List<Long> ids = new ArrayList<>();
                for (String num : cv.getAssistDataNumbersSafe()) {
                    Long id = ctx.getResolvedBaseData("bos_assistantdata_detail", num);
                    if (id != null) {
                        ids.add(id);
                    }
                }
                if (!ids.isEmpty()) {
                    v.setRefPropValue(ids.get(0));
                    snapshot.setValue(ids.size() == 1 ? ids.get(0) : ids);
                }
                break;
            }
            // Other data types still get a snapshot serialized below, without a data type.
            default:
                break;
        }
        // Written for every constant whose data type is non-null, including the cases where no
        // value was set.
        v.setConstantValue(SerializationUtils.toJsonString(snapshot));
    }

    /** 条件操作值的存储内容：纯字段返回字段号码，其他返回规范
     *  {@link ConstantValue} JSON（{@link ValueDataType} → {@code DataValueTypeEnum} 映射）。 */
    private String serializeOprValue(ConditionValuePayload v, ImportContext ctx, boolean multiValue) {
        // A null value makes the branch store null.
        if (v == null) {
            return null;
        }
        if (v.getType() == ValueType.FIELD) {
            // 纯字段值：oprValue 存字段号码，oprValueType 留空
            return v.getFieldNumber();
        }
        ConstantValue cv = new ConstantValue();
        ValueDataType dt = v.getDataType();
        // With no data type the raw string is returned as is, not wrapped in JSON.
        if (dt == null) {
            return v.getStringValue();
        }
        // Scalar types store the raw string as the value, with the data type mapped as in
        // toFahValueTypeCode.
        switch (dt) {
            case STRING:
                cv.setDataType(DataValueTypeEnum.String);
                cv.setValue(v.getStringValue());
                break;
            case NUMBER:
                cv.setDataType(DataValueTypeEnum.Decimal);
                cv.setValue(v.getStringValue());
                break;
            case DATE:
                cv.setDataType(DataValueTypeEnum.Date);
                cv.setValue(v.getStringValue());
                break;
            case BOOLEAN:
                cv.setDataType(DataValueTypeEnum.Bool);
                cv.setValue(v.getStringValue());
                break;
            case BASEDATA: {
                cv.setDataType(DataValueTypeEnum.BaseProp);
                cv.setBaseProp(v.getBaseEntityNumber());
                // 基础资料：有已解析 id 则写 id；全部未解析时 value 留号码
                List<Long> ids = new ArrayList<>();
                List<String> originals = new ArrayList<>();
                for (String num : v.getBaseDataNumbersSafe()) {
                    Long id = ctx.getResolvedBaseData(v.getBaseEntityNumber(), num);
                    if (id != null) {
                        ids.add(id);
                    } else {
                        originals.add(num);
                    }
                }
                if (ids.isEmpty() && !originals.isEmpty()) {
                    cv.setValue(originals.size() == 1 ? originals.get(0) : originals);
                } else {
                    cv.setValue(ids.size() == 1 ? ids.get(0) : ids);
                }
                break;
            }
            case ASSISTANT: {
                // 辅助资料 → baseProp = bos_assistantdata_detail；只写解析到的 id，未命中的号码被忽略。
                cv.setDataType(DataValueTypeEnum.AssistProp);
                cv.setBaseProp("bos_assistantdata_detail");
                List<Long> ids = new ArrayList<>();
                for (String num : v.getAssistDataNumbersSafe()) {
                    Long id = ctx.getResolvedBaseData("bos_assistantdata_detail", num);
                    if (id != null) {
                        ids.add(id);
                    }
                }
                // When no number resolves, the value is an empty list.
                cv.setValue(ids.size() == 1 ? ids.get(0) : ids);
                break;
            }
            default:
                // Reached for data types not listed above. The raw string is stored without a data
                // type.
                cv.setValue(v.getStringValue());
                break;
        }
        // IN / NOT_IN: the loader reads the value as the JSON text of the collection; a text value
        // lists its items separated by commas
        if (multiValue && cv.getValue() != null) {
            Object value = cv.getValue();
            cv.setValue(SerializationUtils.toJsonString(value instanceof List ? value
                    : Arrays.asList(value instanceof String ? ((String) value).split("\\s*,\\s*") : new Object[]{value})));
        }
        return SerializationUtils.toJsonString(cv);
    }

    /**
     * 返回条件操作值类型的存储编码。
     * 纯字段时为空字符串（与字段值分离存储）。
     */
    private String toFahValueTypeCode(ConditionValuePayload v) {
        // Pairs with serializeOprValue, where a FIELD value stores only the field number.
        if (v.getType() == ValueType.FIELD) {
            return ""; // 字段值的类型不存于此列
        }

        ValueDataType dt = v.getDataType();
        if (dt == null) {
            return "";
        }

        DataValueTypeEnum mapped;
        // Must map each data type the same way as serializeOprValue, or the stored type code and
        // the JSON data type would disagree.
        switch (dt) {
            case STRING:
                mapped = DataValueTypeEnum.String;
                break;
            case NUMBER:
                mapped = DataValueTypeEnum.Decimal;
                break;
            case DATE:
                mapped = DataValueTypeEnum.Date;
                break;
            case BOOLEAN:
                mapped = DataValueTypeEnum.Bool;
                break;
            case BASEDATA:
                mapped = DataValueTypeEnum.BaseProp;
                break;
            case ASSISTANT:
                mapped = DataValueTypeEnum.AssistProp;
                break;
            default:
                return "";
        }
        // The enum's numeric code is stored as text.
        return String.valueOf(mapped.getCode());
    }

    // ================== 分录控制 ==================

    /**
     * 构造分录控制集合（{@code fah_evt_disp_en}）。
     * 目标事件规则号码只保留已解析到 id 的项。
     *
     * @param groupKeyToEntryIdOut 出参：groupKey → 新分配的 fah_evt_disp_en.id，
     *   供条件分支 nextNode 匹配
     */
    private Map<Long, EventGenRuleGrp> buildDispatchEntryMap(DispatchSchemePayload disp,
                                                             ImportContext ctx,
                                                             long cfgId,
                                                             Map<String, Long> groupKeyToEntryIdOut) {
        // With no scheme or no groups, groupKeyToEntryIdOut stays empty, so no branch can resolve
        // to a dispatch entry.
        if (disp == null || disp.getEventGenRuleGroups() == null) {
            return new LinkedHashMap<>(0);
        }
        List<EventGenRuleGroupPayload> groups = disp.getEventGenRuleGroups();
        // 按 groups 顺序建 LinkedHashMap，便于下游确定性访问
        Map<Long, EventGenRuleGrp> map = new LinkedHashMap<>(groups.size());
        for (EventGenRuleGroupPayload grp : groups) {
            // Groups without a key are skipped. A repeated key adds a second entry with a new id,
            // and the key then maps only to the later id.
            if (grp == null || grp.getGroupKey() == null || grp.getGroupKey().isEmpty()) {
                continue;
            }
            // One id per group, allocated before its target rules are resolved.
            long entryId = DB.genLongId("fah_evt_disp_en");
            groupKeyToEntryIdOut.put(grp.getGroupKey(), entryId);
            List<String> srcNumbers = grp.getTargetEventRuleNumbers();
            int cap = srcNumbers == null ? 0 : srcNumbers.size();
            List<Long> targetIds = new ArrayList<>(cap);
            List<String> targetNumbers = new ArrayList<>(cap);
            if (srcNumbers != null) {
                for (String num : srcNumbers) {
                    if (num == null || num.isEmpty()) continue;
                    // Unresolved rule numbers are dropped from both lists, so targetIds and
                    // targetNumbers stay index-aligned.
                    Long id = ctx.getResolvedEventRuleMap().get(num);
                    if (id != null) {
                        targetIds.add(id);
                        targetNumbers.add(num);
                    }
                }
            }
            // The entry is tied to the configuration through cfgId and keyed in the map by its own
            // new id.
            EventGenRuleGrp entry = new EventGenRuleGrp(Long.valueOf(entryId),
                    grp.getGroupKey(),
                    Long.valueOf(cfgId),
                    null,
                    targetIds);
            entry.setTargetEvtGenRuleNumbers(targetNumbers);
            entry.setValueZone(grp.getValueZone());
            map.put(entryId, entry);
        }
        return map;
    }

    // ========== 辅助方法 ==========

    /**
     * 把用户输入字符串升级为最小的本地化 JSON：
     * <pre>{"zh_CN":"..."}</pre>
     *
     * <p>null 返回 null。
     */
    private String toLocaleJson(String raw) {
        // A null input gives null, so an absent name or description stays absent rather than
        // becoming an empty locale map.
        if (raw == null) {
            return null;
        }
        // 使用 BOS 标准序列化器转义反斜线 / 双引号等特殊字符，避免手工字符串拼接产生非法 JSON
        StringBuilder sb = new StringBuilder(64 + raw.length());
        sb.append("{\"zh_CN\":");
        // The serializer produces the quoted, escaped JSON string, so a plain name like Sales
        // becomes {"zh_CN":"Sales"}.
        sb.append(SerializationUtils.toJsonString(raw));
        sb.append('}');
        return sb.toString();
    }

}
