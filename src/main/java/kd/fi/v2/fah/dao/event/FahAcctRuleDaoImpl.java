/*
 * Reads and writes accounting rules, kept in four entities: the rule head, accounting purpose
 * groups, purpose common info (the seq 0 rows of the model) and entry lines, plus the rule's
 * dynamic value settings. Saving rewrites groups, info and lines in one transaction, and rewrites
 * the value settings only when the model carries some; it also lists voucher extension fields.
 */
package kd.fi.v2.fah.dao.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.v2.fah.dto.ExtendsFieldData;
import kd.fi.v2.fah.models.event.acctrule.AcctInfo;
import kd.fi.v2.fah.models.event.acctrule.AcctPurposeCollection;
import kd.fi.v2.fah.models.event.acctrule.AcctRuleCfg;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;
import kd.fi.v2.fah.utils.ExtractFieldUtils;
import kd.fi.v2.fah.utils.serialize.FahSerializeHelper;

/**
 * 核算规则的读写. 核算规则由四个实体保存: 规则头 fah_acctrule, 核算目的分组 fah_evt_acctgroup,
 * 核算目的公共信息 fah_evt_acctpublicinfo(模型中 seq 为 0 的行) 和分录行 fah_evt_acctline;
 * 分组、公共信息和分录行以 acctrule 指向规则头. 动态取值配置按规则id保存在 fah_dyn_extfld_val.
 */
public class FahAcctRuleDaoImpl {

    /**
     * Entity names used with the ORM service helpers. Table names appear only in the id generation
     * calls.
     */
    private static final String ACCT_RULE = "fah_acctrule";
    private static final String ACCT_GROUP = "fah_evt_acctgroup";
    private static final String ACCT_PUBLIC_INFO = "fah_evt_acctpublicinfo";
    private static final String ACCT_LINE = "fah_evt_acctline";
    private static final String DYN_EXT_FIELD_VAL = "fah_dyn_extfld_val";
    private static final String ACCT_EXTEND_FIELD = "fah_acctextendfield";

    /**
     * Columns read for a public info row. Its extendfield goes to setExtendField, while the same
     * column in LINE_FIELDS goes to setLineExtendField.
     */
    private static final String PUBLIC_INFO_FIELDS = "id,acctgroup,vouchertype,creator,attachment,referenceinformation,extendfield,"
            + "groupmergerule,acctorgtype,acctorgmapping,acctpurposenote";

    private static final String LINE_FIELDS = "id,acctgroup,dseq,eventlineruleid,acctdirection,isneedmerge,amountreverse,entrydcreverse,"
            + "account,amount,currency,exchangerate,assgrp,summary,cashflowitem,cashflowsupitem,cashflowitemassgrp,"
            + "quantity,measurement,unitprice,biznumber,expiredate,ebizdate,extendfield,comassist,acctlinenote";

    /**
     * 按id加载核算规则(含各核算目的分组、公共信息、分录行及动态取值配置), 不存在时返回null
     */
    public static AcctRuleCfg loadFromDBById(Long acctRuleId) {
        // When no rule head exists, null is returned before the group, info and line queries run.
        DynamicObject head = BusinessDataServiceHelper.loadSingle(acctRuleId, ACCT_RULE);
        if (null == head) {
            return null;
        }
        AcctRuleCfg acctRuleCfg = new AcctRuleCfg();
        acctRuleCfg.setId(head.getLong("id"));
        acctRuleCfg.setNumber(head.getString("number"));
        acctRuleCfg.setName(head.getString("name"));
        // The name field is cast to OrmLocaleValue and kept as JSON for the multi-language name,
        // while setName gets its plain string form.
        acctRuleCfg.setMultiLangName(FahSerializeHelper.getInstance().toJSONString((OrmLocaleValue) head.get("name")));
        acctRuleCfg.setEventRuleId(head.getLong("eventrule_id"));
        // Boolean head fields become "1" or "0" strings in the model, matching the defaults doSave
        // writes back.
        acctRuleCfg.setEnable(head.getBoolean("enable") ? "1" : "0");
        acctRuleCfg.setIsSystem(head.getBoolean("issystem") ? "1" : "0");
        acctRuleCfg.setStatus(head.getString("status"));

        // One filter on the acctrule reference serves the group, public info and line queries.
        QFilter[] ruleFilter = new QFilter("acctrule", "=", acctRuleId).toArray();
        // 分组按序号加入, 公共信息和分录行按分组id归入
        Map<Long, AcctPurposeCollection> groups = new LinkedHashMap<>(8);
        // Each group gets an empty list here. addToGroup fills these lists and drops rows whose
        // group id has no list.
        Map<Long, List<AcctInfo>> groupInfos = new HashMap<>(8);
        // Groups come sorted by seq, and the LinkedHashMap keeps that order when they are added to
        // the model.
        for (DynamicObject row : QueryServiceHelper.query(ACCT_GROUP, "id,seq,acctpurpose", ruleFilter, "seq")) {
            AcctPurposeCollection group = new AcctPurposeCollection();
            group.setId(row.getLong("id"));
            group.setSeq(row.getInt("seq"));
            group.setAcctPurposeId(row.getLong("acctpurpose"));
            groups.put(group.getId(), group);
            groupInfos.put(group.getId(), new ArrayList<>(8));
        }
        for (DynamicObject row : QueryServiceHelper.query(ACCT_PUBLIC_INFO, PUBLIC_INFO_FIELDS, ruleFilter)) {
            AcctInfo info = new AcctInfo();
            info.setId(row.getLong("id"));
            // Seq 0 is what doSave uses to tell public info from lines, so it must stay 0 for
            // these rows.
            info.setSeq(0);
            info.setAcctRuleId(acctRuleId);
            info.setAcctGroupId(row.getLong("acctgroup"));
            info.setVoucherType(row.getLong("vouchertype"));
            info.setCreator(row.getLong("creator"));
            info.setAttachment(row.getLong("attachment"));
            info.setReferenceInformation(row.getLong("referenceinformation"));
            info.setExtendField(row.getLong("extendfield"));
            info.setGroupmergerule(row.getLong("groupmergerule"));
            info.setAcctOrgType(row.getString("acctorgtype"));
            info.setAcctOrgMapping(row.getLong("acctorgmapping"));
            info.setAcctPurposeNote(row.getString("acctpurposenote"));
            addToGroup(groupInfos, info);
        }
        // Lines come sorted by dseq and are added after the public info rows. A group therefore
        // reads as [public info, line dseq 1, line dseq 2, …].
        for (DynamicObject row : QueryServiceHelper.query(ACCT_LINE, LINE_FIELDS, ruleFilter, "dseq")) {
            AcctInfo info = new AcctInfo();
            info.setId(row.getLong("id"));
            info.setSeq(row.getInt("dseq"));
            info.setAcctRuleId(acctRuleId);
            info.setAcctGroupId(row.getLong("acctgroup"));
            info.setEventLineRuleId(row.getLong("eventlineruleid"));
            info.setAcctDirection(row.getString("acctdirection"));
            info.setIsneedmerge(row.getBoolean("isneedmerge"));
            info.setAmountreverse(row.getBoolean("amountreverse"));
            info.setEntrydcreverse(row.getBoolean("entrydcreverse"));
            info.setAccount(row.getLong("account"));
            info.setAmount(row.getLong("amount"));
            info.setCurrency(row.getLong("currency"));
            info.setExchangeRate(row.getLong("exchangerate"));
            info.setAssGrp(row.getLong("assgrp"));
            info.setSummary(row.getLong("summary"));
            info.setCashFlowItem(row.getLong("cashflowitem"));
            info.setCashFlowsupItem(row.getLong("cashflowsupitem"));
            info.setCashFlowItemAssgrp(row.getLong("cashflowitemassgrp"));
            info.setQuantity(row.getLong("quantity"));
            info.setMeasurement(row.getLong("measurement"));
            info.setUnitprice(row.getLong("unitprice"));
            info.setBiznumber(row.getLong("biznumber"));
            info.setExpiredate(row.getLong("expiredate"));
            info.setEbizdate(row.getLong("ebizdate"));
            info.setLineExtendField(row.getLong("extendfield"));
            info.setComAssist(row.getLong("comassist"));
            info.setAcctLineNote(row.getString("acctlinenote"));
            addToGroup(groupInfos, info);
        }
        for (AcctPurposeCollection group : groups.values()) {
            // Every group was given a list when it was read, so get returns a list here.
            group.addAll(groupInfos.get(group.getId()));
        }
        acctRuleCfg.addAll(groups.values());

        // Dynamic value settings are looked up by rule id and added to the model along with the
        // groups.
        Map<Long, DynamicExtractFieldValueSetData> valueSetDataMap = ExtractFieldUtils.queryDynExtFieldValueSetByRule(acctRuleId);
        acctRuleCfg.getDynamicExtractFieldCfgs().batchAdd(valueSetDataMap.values());
        return acctRuleCfg;
    }

    /**
     * 核算规则可用的凭证扩展字段(fah_acctextendfield): 编码、名称、对应的凭证字段标识及值类型, 按编码排序
     */
    public static List<ExtendsFieldData> queryExtendsFieldData() {
        // No filter is applied, so every extension field is listed, sorted by number.
        DynamicObjectCollection rows = QueryServiceHelper.query(ACCT_EXTEND_FIELD, "id,number,name,voucherfield,datatype",
                new QFilter[0], "number");
        List<ExtendsFieldData> result = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            result.add(new ExtendsFieldData(row.getLong("id"), row.getString("number"), row.getString("name"),
                    row.getString("voucherfield"), row.getString("datatype")));
        }
        return result;
    }

    /**
     * A row whose acctgroup has no loaded group is skipped and does not appear in the model.
     */
    private static void addToGroup(Map<Long, List<AcctInfo>> groupInfos, AcctInfo info) {
        List<AcctInfo> infos = groupInfos.get(info.getAcctGroupId());
        if (null != infos) {
            infos.add(info);
        }
    }

    /**
     * 保存核算规则: 规则头按id新增或更新, 分组、公共信息和分录行整体重写;
     * 模型带有动态取值配置时, 规则原有的动态取值配置也整体重写, 否则不动.
     */
    public static void save(AcctRuleCfg acctRuleCfg) {
        // TX.required uses the caller's transaction if there is one and otherwise starts a new
        // one. markRollback before rethrowing makes the head, child and value-setting writes fail
        // together.
        try (TXHandle handle = TX.required("FahAcctRuleDaoImpl.save")) {
            try {
                doSave(acctRuleCfg);
            } catch (Exception e) {
                handle.markRollback();
                throw e;
            }
        }
    }

    /**
     * 保存复制出来的新核算规则
     */
    public static void saveNewAcctRuleCfg(AcctRuleCfg acctRuleCfg) {
        // Goes through the same save, so a copy whose id is null or 0 gets a new id, as do its
        // groups and rows.
        save(acctRuleCfg);
    }

    private static void doSave(AcctRuleCfg acctRuleCfg) {
        // The generated id is written back into the model, so the caller sees the id the rule was
        // saved under.
        if (null == acctRuleCfg.getId() || 0L == acctRuleCfg.getId()) {
            acctRuleCfg.setId(DB.genLongId("t_fah_evt_acctrule"));
        }
        Long acctRuleId = acctRuleCfg.getId();
        // An existing head is updated in place. Otherwise a new object is created carrying the
        // model's id, which may be a fresh one.
        DynamicObject head = BusinessDataServiceHelper.loadSingle(acctRuleId, ACCT_RULE);
        if (null == head) {
            head = BusinessDataServiceHelper.newDynamicObject(ACCT_RULE);
            head.set("id", acctRuleId);
        }
        head.set("number", acctRuleCfg.getNumber());
        // The multi-language name is used when it parses; otherwise the plain name is set.
        OrmLocaleValue multiLangName = FahSerializeHelper.getInstance().parseOrmLocaleValue(acctRuleCfg.getMultiLangName());
        if (null != multiLangName) {
            head.set("name", multiLangName);
        } else {
            head.set("name", acctRuleCfg.getName());
        }
        head.set("eventrule_id", acctRuleCfg.getEventRuleId());
        // Null values fall back to enable "1", issystem "0" and status "A".
        head.set("enable", null == acctRuleCfg.getEnable() ? "1" : acctRuleCfg.getEnable());
        head.set("issystem", null == acctRuleCfg.getIsSystem() ? "0" : acctRuleCfg.getIsSystem());
        head.set("status", null == acctRuleCfg.getStatus() ? "A" : acctRuleCfg.getStatus());
        SaveServiceHelper.save(new DynamicObject[]{head});

        QFilter[] ruleFilter = new QFilter("acctrule", "=", acctRuleId).toArray();
        // All groups, public info and lines of the rule are deleted, then recreated from the
        // model. Rows with a nonzero id keep it, so their ids survive a save.
        DeleteServiceHelper.delete(ACCT_GROUP, ruleFilter);
        DeleteServiceHelper.delete(ACCT_PUBLIC_INFO, ruleFilter);
        DeleteServiceHelper.delete(ACCT_LINE, ruleFilter);

        List<DynamicObject> rows = new ArrayList<>(16);
        for (AcctPurposeCollection purpose : acctRuleCfg.getValues()) {
            // A missing group id is generated and written back to the model, so child rows can
            // point to it.
            if (null == purpose.getId() || 0L == purpose.getId()) {
                purpose.setId(DB.genLongId("t_fah_evt_acctgroup"));
            }
            DynamicObject group = BusinessDataServiceHelper.newDynamicObject(ACCT_GROUP);
            group.set("id", purpose.getId());
            group.set("acctrule", acctRuleId);
            group.set("seq", purpose.getSeq());
            group.set("acctpurpose", purpose.getAcctPurposeId());
            rows.add(group);
            for (AcctInfo info : purpose.getValues()) {
                // An entry with seq 0 is saved as public info; any other seq is saved as a line
                // with dseq set to that seq.
                rows.add(info.getSeq() == 0 ? toPublicInfo(acctRuleId, purpose.getId(), info) : toLine(acctRuleId, purpose.getId(), info));
            }
        }
        // Groups, public info and lines go to the ORM in one save call, and the call is skipped
        // when the model has no groups.
        if (!rows.isEmpty()) {
            SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
        }

        // Value settings are rewritten only when the model carries some. A null or empty
        // collection leaves the rule's stored settings untouched.
        if (null != acctRuleCfg.getDynamicExtractFieldCfgs() && !acctRuleCfg.getDynamicExtractFieldCfgs().isEmpty()) {
            List<DynamicExtractFieldValueSetData> cfgs = new ArrayList<>(acctRuleCfg.getDynamicExtractFieldCfgs().size());
            for (DynamicExtractFieldValueSetData cfg : acctRuleCfg.getDynamicExtractFieldCfgs()) {
                cfgs.add(cfg);
            }
            // Old settings are deleted by ruleId before the new ones are saved, so none are left
            // from earlier saves.
            DeleteServiceHelper.delete(DYN_EXT_FIELD_VAL, new QFilter("ruleId", "=", acctRuleId).toArray());
            ExtractFieldUtils.saveExtractFieldValueSet(cfgs);
        }
    }

    private static DynamicObject toPublicInfo(Long acctRuleId, Long groupId, AcctInfo info) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(ACCT_PUBLIC_INFO);
        // A null or 0 id gets a new one; otherwise the model's id is reused.
        row.set("id", null == info.getId() || 0L == info.getId() ? DB.genLongId("t_fah_evt_acctpublicinfo") : info.getId());
        row.set("acctrule", acctRuleId);
        row.set("acctgroup", groupId);
        row.set("vouchertype", info.getVoucherType());
        row.set("creator", info.getCreator());
        row.set("attachment", info.getAttachment());
        row.set("referenceinformation", info.getReferenceInformation());
        row.set("extendfield", info.getExtendField());
        row.set("groupmergerule", info.getGroupmergerule());
        row.set("acctorgtype", info.getAcctOrgType());
        row.set("acctorgmapping", info.getAcctOrgMapping());
        row.set("acctpurposenote", info.getAcctPurposeNote());
        return row;
    }

    private static DynamicObject toLine(Long acctRuleId, Long groupId, AcctInfo info) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(ACCT_LINE);
        // Same id rule as for public info: generate when null or 0, otherwise reuse.
        row.set("id", null == info.getId() || 0L == info.getId() ? DB.genLongId("t_fah_evt_acctline") : info.getId());
        row.set("acctrule", acctRuleId);
        row.set("acctgroup", groupId);
        row.set("dseq", info.getSeq());
        row.set("eventlineruleid", info.getEventLineRuleId());
        row.set("acctdirection", info.getAcctDirection());
        // The three boolean flags are copied as the model holds them, with no default applied.
        row.set("isneedmerge", info.getIsneedmerge());
        row.set("amountreverse", info.getAmountreverse());
        row.set("entrydcreverse", info.getEntrydcreverse());
        row.set("account", info.getAccount());
        row.set("amount", info.getAmount());
        row.set("currency", info.getCurrency());
        row.set("exchangerate", info.getExchangeRate());
        row.set("assgrp", info.getAssGrp());
        row.set("summary", info.getSummary());
        row.set("cashflowitem", info.getCashFlowItem());
        row.set("cashflowsupitem", info.getCashFlowsupItem());
        row.set("cashflowitemassgrp", info.getCashFlowItemAssgrp());
        row.set("quantity", info.getQuantity());
        row.set("measurement", info.getMeasurement());
        row.set("unitprice", info.getUnitprice());
        row.set("biznumber", info.getBiznumber());
        row.set("expiredate", info.getExpiredate());
        row.set("ebizdate", info.getEbizdate());
        // The line's extendfield column takes getLineExtendField, not the public-info
        // getExtendField.
        row.set("extendfield", info.getLineExtendField());
        row.set("comassist", info.getComAssist());
        row.set("acctlinenote", info.getAcctLineNote());
        return row;
    }
}
