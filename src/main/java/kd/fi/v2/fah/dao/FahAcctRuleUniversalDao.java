/*
 * Builds and saves a single "universal" accounting-rule configuration for one source bill type.
 * queryRuleDto reads the enabled bill registration, its event rules and each event rule's
 * accounting rule into one DTO, recording the loaded ids as history. saveAndPublish later takes
 * the edited DTO, deletes rules present in that history but missing from the DTO, and rewrites
 * event rules, accounting rules and dynamic value sets, in that order. It then sets status fields,
 * all inside one distributed lock and transaction. The remaining static helpers count or list
 * rules and dispatch schemes per bill type, resolve business dimensions and flip enable or status
 * flags with direct SQL; no instance state is kept.
 */
package kd.fi.v2.fah.dao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.FahDB;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.ai.AsstactType;
import kd.fi.bd.util.filter.QFilterBuilder;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.dao.engine.event.FahEventDaoImpl;
import kd.fi.v2.fah.dao.event.FahAcctRuleDaoImpl;
import kd.fi.v2.fah.dao.event.FahEventRuleCfgDAO;
import kd.fi.v2.fah.dto.acctruleuniversal.FahAcctRuleDetailInfo;
import kd.fi.v2.fah.dto.acctruleuniversal.FahAcctRuleInfo;
import kd.fi.v2.fah.dto.acctruleuniversal.FahAcctRuleLine;
import kd.fi.v2.fah.dto.acctruleuniversal.FahAcctRuleUniversalDTO;
import kd.fi.v2.fah.dto.acctruleuniversal.FahEvtLineBizDim;
import kd.fi.v2.fah.dto.acctruleuniversal.FahEvtRuleLine;
import kd.fi.v2.fah.models.event.acctrule.AcctInfo;
import kd.fi.v2.fah.models.event.acctrule.AcctPurposeCollection;
import kd.fi.v2.fah.models.event.acctrule.AcctRuleCfg;
import kd.fi.v2.fah.models.event.eventrule.BizDimGetValueCfgDTO;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSet;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;
import kd.fi.v2.fah.models.event.eventrule.EventRuleLineCfg;
import kd.fi.v2.fah.models.event.eventrule.EventRuleModelCfg;
import kd.fi.v2.fah.models.event.eventrule.EvtLineDimGrpGetValueCfgCollection;
import kd.fi.v2.fah.models.event.eventrule.EvtRuleRelationDetailsDto;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;
import kd.fi.v2.fah.utils.EventRuleUtils;
import kd.fi.v2.fah.utils.ExtractFieldUtils;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 会计规则通用配置dao
 */
public class FahAcctRuleUniversalDao {

    /**
     * Used only by saveAndPublish, which logs any failure here before rethrowing it as a
     * KDBizException.
     */
    private static final Log log = LogFactory.getLog(FahAcctRuleUniversalDao.class);

    /**
     * 描述 通过源单类型编码查询一条启用的单据注册信息及其事件规则、会计规则，返回UI操作的数据实体
     *
     * @param srcBillType String 源单类型编码
     * @return FahAcctRuleUniversalDTO
     */

    public static FahAcctRuleUniversalDTO  queryRuleDto(String srcBillType){
        // The DTO is created before any lookup so that callers always get a non-null result, even
        // when no enabled registration exists.
        FahAcctRuleUniversalDTO acctRuleDto = new FahAcctRuleUniversalDTO();
        // Only a registration whose enable flag is "1" is considered for this source bill type.
        QFilter qFilter = new QFilter("srcbilltype", "=", srcBillType)
                .and(new QFilter("enable", "=", "1"));
        // The keyfieldentry columns come from the registration's entry, so the status value,
        // booked date field and write-back field are read from the same returned row as the header
        // fields.
        DynamicObject regBill = QueryServiceHelper.queryOne("fah_regbill",
                "id,srcbillstatusfield,srcbillorgfield,writebackplugin,keyfieldentry.srcbillstatusval,keyfieldentry.srcbilldatefieldnum,keyfieldentry.evtstatusfieldnum,issystem,enablecustomdataplugin,customdatapluginpath", qFilter.toArray());
        // No enabled registration: the DTO returns with no event rules, no history ids and no
        // dynamic field data set here.
        if(null == regBill){
            return acctRuleDto;
        }
        acctRuleDto.setRegBillId(regBill.getLong("id"));
        acctRuleDto.setSrcBillType(srcBillType);
        acctRuleDto.setSrcBillStatusField(regBill.getString("srcbillstatusfield"));
        acctRuleDto.setSrcBillStatusVal(regBill.getString("keyfieldentry.srcbillstatusval"));
        acctRuleDto.setBookedDateField(regBill.getString("keyfieldentry.srcbilldatefieldnum"));
        acctRuleDto.setSrcBillOrgField(regBill.getString("srcbillorgfield"));
        acctRuleDto.setWriteBackField(regBill.getString("keyfieldentry.evtstatusfieldnum"));
        acctRuleDto.setWriteBackPlugin(regBill.getString("writebackplugin"));
        acctRuleDto.setSystem(regBill.getBoolean("issystem"));
        acctRuleDto.setEnableCustomDataPlugin(regBill.getBoolean("enablecustomdataplugin"));
        acctRuleDto.setCustomDataPlugin(regBill.getString("customdatapluginpath"));
        // Loads every event rule grouped under this bill type, sorted by number, with no enable
        // filter, so disabled rules are returned as well.
        DynamicObject[] eventRules = queryEventRule(srcBillType);
        if(null != eventRules && eventRules.length > 0){
            // Collects dynamic value sets keyed by branch id, first from each accounting rule and
            // finally from the event rules; a branch id seen twice keeps the last value put.
            Map<Long, DynamicExtractFieldValueSetData> datas = new HashMap<>(64);
            // Keyed by the event rule id as a string; the linked map keeps the order in which
            // batchLoadEventRuleModel returns the models.
            Map<String, FahAcctRuleInfo> evtRuleInfos = new LinkedHashMap<>(eventRules.length);
            // These ids also go into the history key set, which saveAndPublish later compares with
            // the edited DTO to find event rules the user removed.
            Set<Long> ids = Arrays.stream(eventRules).map(t -> t.getLong("id")).collect(Collectors.toSet());
            acctRuleDto.getHistoryData().getKey().addAll(ids);
            List<EventRuleModelCfg> eventRuleModelCfgs = EventRuleUtils.batchLoadEventRuleModel(ids.toArray());
            // Maps event rule id to accounting rule id; its values are added to the history value
            // set so removed accounting rules can be detected on save.
            Map<Long, Long> ruleMap = queryAcctRuleByEventRuleIds(ids);
            acctRuleDto.getHistoryData().getValue().addAll(ruleMap.values());
            // Each event rule model becomes one FahAcctRuleInfo carrying its head fields, its
            // lines and, when linked, its accounting rule details.
            for(EventRuleModelCfg evtModel : eventRuleModelCfgs){
                FahAcctRuleInfo ruleInfo = new FahAcctRuleInfo();
                ruleInfo.setEvtRuleId(evtModel.getId());
                ruleInfo.setEvtRuleNumber(evtModel.getNumber());
                ruleInfo.setEvtRuleName(evtModel.getMultiLangName());
                ruleInfo.setEventClass(evtModel.getEventClassId());
                ruleInfo.setEventType(evtModel.getEventTypeId());
                ruleInfo.setSourceEntry(evtModel.getSourceEntry());
                ruleInfo.setBizOrg(evtModel.getBizOrgNum());
                ruleInfo.setBizDate(evtModel.getBizDateNum());
                ruleInfo.setEvtEnable(evtModel.getEnable());
                ruleInfo.setSystem(evtModel.getSystem());
                ruleInfo.setEvtHeadNote(evtModel.getEvtHeadNote());
                // Every event line is converted through getFahEvtRuleLine, which also resolves the
                // line's business dimension group from the database.
                EventRuleLineCfg[] evtLines = evtModel.getValues();
                if(null != evtLines){
                    for(EventRuleLineCfg evtLine : evtLines){
                        FahEvtRuleLine fahEvtRuleLine = getFahEvtRuleLine(acctRuleDto, evtLine);
                        ruleInfo.addEvtRuleLine(fahEvtRuleLine);
                    }
                }
                // Null when no accounting rule references this event rule; the info then has no
                // accounting rule id and no detail map.
                Long acctRuleCfgId = ruleMap.get(evtModel.getId());
                if(null != acctRuleCfgId){
                    AcctRuleCfg acctRuleCfg = FahAcctRuleDaoImpl.loadFromDBById(acctRuleCfgId);
                    ruleInfo.setAcctRuleId(acctRuleCfg.getId());
                    ruleInfo.setAcctRuleNumber(acctRuleCfg.getNumber());
                    ruleInfo.setAcctRuleName(acctRuleCfg.getMultiLangName());
                    // The collections are cast through Object to the concrete storage type so they
                    // can be checked for emptiness and iterated.
                    BaseMutableArrayMapStorage<Long, AcctPurposeCollection> acctRuleCfgs = (BaseMutableArrayMapStorage<Long, AcctPurposeCollection>) (Object) acctRuleCfg.getCollections();
                    if(null != acctRuleCfgs && !acctRuleCfgs.isEmpty()){
                        Map<Long, FahAcctRuleDetailInfo> detailInfoMap = new LinkedHashMap<>(acctRuleCfgs.size());
                        // Each AcctPurposeCollection is one accounting purpose group of the rule
                        // and becomes one FahAcctRuleDetailInfo.
                        for (AcctPurposeCollection acctRule : acctRuleCfgs){
                            FahAcctRuleDetailInfo detailInfo = new FahAcctRuleDetailInfo();
                            detailInfo.setAcctPurposeId(acctRule.getAcctPurposeId());
                            detailInfo.setAcctGroupId(acctRule.getId());
                            List<FahAcctRuleLine> ruleLines = new ArrayList<>(4);
                            for (AcctInfo acctInfo : acctRule.getValues()){
                                // A row with seq 0 carries the purpose's public information; every
                                // other seq is an entry line. setAcctPublicInfo writes seq 0 and
                                // setAcctLine numbers lines from 1, so reading and writing agree.
                                if(acctInfo.getSeq() == 0){
                                    detailInfo.setAcctPublicInfoId(acctInfo.getId());
                                    detailInfo.setVoucherType(acctInfo.getVoucherType());
                                    detailInfo.setVchCreator(acctInfo.getCreator());
                                    detailInfo.setAttachment(acctInfo.getAttachment());
                                    detailInfo.setReferenceInformation(acctInfo.getReferenceInformation());
                                    detailInfo.setExtendField(acctInfo.getExtendField());
                                    detailInfo.setGroupMergeRule(acctInfo.getGroupmergerule());
                                    detailInfo.setAcctOrgType(acctInfo.getAcctOrgType());
                                    detailInfo.setAcctOrgMappingId(acctInfo.getAcctOrgMapping());
                                    detailInfo.setAcctPurposeNote(acctInfo.getAcctPurposeNote());
                                }else {
                                    FahAcctRuleLine ruleLine= getFahAcctRuleLine(acctInfo);
                                    ruleLines.add(ruleLine);
                                }
                            }
                            detailInfo.setRuleLines(ruleLines);
                            // Keyed by accounting purpose id; two groups with the same purpose id
                            // would leave only the later one in the map.
                            detailInfoMap.put(acctRule.getAcctPurposeId(),detailInfo);
                        }
                        ruleInfo.setAcctRuleDetailInfos(detailInfoMap);
                    }
                    // The accounting rule's own dynamic value sets are added by branch id, so the
                    // UI can resolve the branch ids referenced by its lines.
                    BaseMutableArrayMapStorage<Long, DynamicExtractFieldValueSetData> cfgs = acctRuleCfg.getDynamicExtractFieldCfgs();
                    for(DynamicExtractFieldValueSetData cfg : cfgs){
                        datas.put(cfg.getBranchId(), cfg);
                    }
                }
                // Added even when no accounting rule exists, so every loaded event rule appears in
                // the DTO.
                evtRuleInfos.put(String.valueOf(evtModel.getId()), ruleInfo);
            }
            // Value sets owned by the event rules are merged last and replace any entry with the
            // same branch id already collected.
            Map<Long, DynamicExtractFieldValueSetData> valueSetDataMap = ExtractFieldUtils.queryDynExtFieldValueSetByRules(ids);
            datas.putAll(valueSetDataMap);
            acctRuleDto.setEvtRuleInfos(evtRuleInfos);
            acctRuleDto.setDynFieldData(datas);
        }
        return acctRuleDto;
    }

    /**
     * Copies one stored accounting line into the UI line object field by field; setAcctLine
     * performs the reverse copy when saving.
     */
    private static FahAcctRuleLine getFahAcctRuleLine(AcctInfo acctInfo) {
        FahAcctRuleLine ruleLine = new FahAcctRuleLine(acctInfo.getSeq());
        ruleLine.setAcctLineId(acctInfo.getId());
        ruleLine.setAcctSeq(acctInfo.getSeq());
        ruleLine.setDc(acctInfo.getAcctDirection());
        ruleLine.setAmountLocal(acctInfo.getAmount());
        ruleLine.setCurrencyLocal(acctInfo.getCurrency());
        ruleLine.setExchangeRate(acctInfo.getExchangeRate());
        ruleLine.setAccount(acctInfo.getAccount());
        ruleLine.setAssgrp(acctInfo.getAssGrp());
        ruleLine.setSummary(acctInfo.getSummary());
        ruleLine.setCashflowItemId(acctInfo.getCashFlowItem());
        ruleLine.setCashflowSupItemId(acctInfo.getCashFlowsupItem());
        ruleLine.setCashflowItemAssgrpId(acctInfo.getCashFlowItemAssgrp());
        ruleLine.setQuantity(acctInfo.getQuantity());
        ruleLine.setMeasurement(acctInfo.getMeasurement());
        ruleLine.setUnitprice(acctInfo.getUnitprice());
        ruleLine.setBiznumber(acctInfo.getBiznumber());
        ruleLine.setExpiredate(acctInfo.getExpiredate());
        ruleLine.setEbizdate(acctInfo.getEbizdate());
        ruleLine.setLineExtendField(acctInfo.getLineExtendField());
        ruleLine.setComassist(acctInfo.getComAssist());
        ruleLine.setNeedMerge(acctInfo.getIsneedmerge());
        ruleLine.setAmountReverse(acctInfo.getAmountreverse());
        ruleLine.setEntryDcReverse(acctInfo.getEntrydcreverse());
        ruleLine.setAcctLineNote(acctInfo.getAcctLineNote());
        return ruleLine;
    }

    /**
     * 描述获取前端通用事件规则分录行配置数据
     *
     * @param acctRuleDto FahAcctRuleUniversalDTO
     * @param evtLine EventRuleLineCfg
     * @return FahEvtRuleLine
     */
    public static FahEvtRuleLine getFahEvtRuleLine(FahAcctRuleUniversalDTO acctRuleDto, EventRuleLineCfg evtLine) {
        // A null line yields an empty line object rather than null, so callers can always add the
        // result.
        FahEvtRuleLine evtRuleLine = new FahEvtRuleLine();
        if(evtLine == null){
            return evtRuleLine;
        }
        // Value settings are referenced only by branch id; the value sets themselves travel
        // separately in the DTO's dynamic field data.
        evtRuleLine.setEvtSeq(evtLine.getSeq());
        evtRuleLine.setEvtLineId(evtLine.getId());
        evtRuleLine.setLineType(evtLine.getEventLineTypeId());
        evtRuleLine.setNeedSkipZeroAmt(evtLine.isNeedSkipZeroAmt());
        DynamicExtractFieldValueSetData currencyCfg = evtLine.getCurrencyCfg();
        if(null != currencyCfg) {
            evtRuleLine.setCurrencyOriginal(currencyCfg.getBranchId());
        }
        DynamicExtractFieldValueSetData amountCfg = evtLine.getAmountCfg();
        if(null != amountCfg) {
            evtRuleLine.setAmountOriginal(amountCfg.getBranchId());
        }
        // Indexes 0 to 3 of the multi-currency and multi-amount settings are read here, filling
        // currency1 to currency4 and amount1 to amount4.
        DynamicExtractFieldValueSetData currency1 = evtLine.getMultiCurrencyCfg(0);
        if(null != currency1) {
            evtRuleLine.setCurrency1(currency1.getBranchId());
        }
        DynamicExtractFieldValueSetData amount1 = evtLine.getMultiAmtCfg(0);
        if(null != amount1) {
            evtRuleLine.setAmount1(amount1.getBranchId());
        }
        DynamicExtractFieldValueSetData currency2 = evtLine.getMultiCurrencyCfg(1);
        if(null != currency2) {
            evtRuleLine.setCurrency2(currency2.getBranchId());
        }
        DynamicExtractFieldValueSetData amount2 = evtLine.getMultiAmtCfg(1);
        if(null != amount2) {
            evtRuleLine.setAmount2(amount2.getBranchId());
        }
        DynamicExtractFieldValueSetData currency3 = evtLine.getMultiCurrencyCfg(2);
        if(null != currency3) {
            evtRuleLine.setCurrency3(currency3.getBranchId());
        }
        DynamicExtractFieldValueSetData amount3 = evtLine.getMultiAmtCfg(2);
        if(null != amount3) {
            evtRuleLine.setAmount3(amount3.getBranchId());
        }
        DynamicExtractFieldValueSetData currency4 = evtLine.getMultiCurrencyCfg(3);
        if(null != currency4) {
            evtRuleLine.setCurrency4(currency4.getBranchId());
        }
        DynamicExtractFieldValueSetData amount4 = evtLine.getMultiAmtCfg(3);
        if(null != amount4) {
            evtRuleLine.setAmount4(amount4.getBranchId());
        }
        DynamicExtractFieldValueSetData conditionCfg = evtLine.getConditionCfg();
        if(null != conditionCfg) {
            evtRuleLine.setEntryCondition(conditionCfg.getBranchId());
        }
        evtRuleLine.setRelationDetailsDtoList(evtLine.getRelationDetailsDtoList());
        EvtLineDimGrpGetValueCfgCollection bizDimGrpGetValueCfgs = evtLine.getBizDimGrpGetValueCfgs();
        if(null != bizDimGrpGetValueCfgs){
            // Defaults to 0 when the line type links to no dimension group;
            // queryBizDimFromDimGrpEn then returns an empty map and no dimensions are built.
            Long dimGrpTypeId = 0L;
            // A line type may link to several groups; only the first id returned is used.
            List<Long> dimGrpTypeIds = queryBizDimGrpByLineType(Collections.singletonList(evtRuleLine.getLineType()));
            if(!CollectionUtils.isEmpty(dimGrpTypeIds)){
                dimGrpTypeId = dimGrpTypeIds.get(0);
            }
            evtRuleLine.setBizDimGrpId(dimGrpTypeId);
            Map<Long, FahEvtLineBizDim> bizDimMap = queryBizDimFromDimGrpEn(dimGrpTypeId);
            // One new id is reserved per template dimension so that dimensions with no saved
            // configuration still get an id; matched ones overwrite it with their stored id. For
            // example, 3 template dimensions with 1 saved configuration keep 2 new ids and 1
            // stored id.
            long[] newEvtLineBizDimId = FahDB.genLongIds("t_fah_evtline_dimgrp_cfg", bizDimMap.size());
            int i = 0;
            LinkedHashMap<String, FahEvtLineBizDim> bizDims = new LinkedHashMap<>(10);
            for(Map.Entry<Long, FahEvtLineBizDim> entry : bizDimMap.entrySet()){
                Long innerId = entry.getKey();
                FahEvtLineBizDim bizDim = entry.getValue();
                bizDim.setId(newEvtLineBizDimId[i]);
                // Saved configurations are matched to the template dimension by dimension inner
                // id; the first match wins because of the break.
                for(BizDimGetValueCfgDTO bizDimGrpGetValueCfg : bizDimGrpGetValueCfgs){
                    // A dimension without an inner id matches nothing and keeps its newly reserved
                    // id.
                    if(innerId == null || !innerId.equals(bizDimGrpGetValueCfg.getDimInnerId())){
                        continue;
                    }
                    bizDim.setId(bizDimGrpGetValueCfg.getId());
                    Long sysPresetCfgGrpId = bizDimGrpGetValueCfg.getSysPresetCfgGrpId();
                    // Only non-null, non-zero preset group ids are linked; the group itself is
                    // placed into the DTO's dynamic field data under that id.
                    if(sysPresetCfgGrpId != null && sysPresetCfgGrpId != 0L){
                        bizDim.setSysPresetValId(sysPresetCfgGrpId);
                        acctRuleDto.getDynFieldData().put(sysPresetCfgGrpId,bizDimGrpGetValueCfg.getSysPresetCfgGrp());
                    }
                    Long customCfgGrpId = bizDimGrpGetValueCfg.getCustomCfgGrpId();
                    // Custom value groups follow the same rule as preset ones: ids of null or 0
                    // are ignored.
                    if(customCfgGrpId != null && customCfgGrpId != 0L){
                        bizDim.setCustomValId(customCfgGrpId);
                        acctRuleDto.getDynFieldData().put(customCfgGrpId,bizDimGrpGetValueCfg.getCustomCfgGrp());
                    }
                    break;
                }
                // Keyed by the dimension's flex field, so two dimensions sharing a flex field
                // would collapse into one entry; insertion follows the fseq order of the template
                // query.
                bizDims.put(bizDim.getFlexFiled(), bizDim);
                i++;
            }
            evtRuleLine.setBizDimGrp(bizDims);
        }
        return evtRuleLine;
    }

    /**
     * 描述根据业务维度组id获取业务维度组分录配置数据
     *
     * @param dimGrpId Long  业务维度组id
     * @return java.util.Map<java.lang.Long,FahEvtLineBizDim> 维度内码-业务维度
     */
    public static Map<Long, FahEvtLineBizDim> queryBizDimFromDimGrpEn(Long dimGrpId){
        // A null or 0 group id means no dimension group, so an empty map is returned without
        // querying.
        if(null == dimGrpId || dimGrpId == 0){
            return Collections.emptyMap();
        }
        return queryBizDimFromDimGrpEn(Collections.singleton(dimGrpId));
    }

    /**
     * 描述根据业务维度组id获取业务维度组分录配置数据
     *
     * @param dimGrpId Collection<Long>  业务维度组id
     * @return java.util.Map<java.lang.Long,FahEvtLineBizDim> 维度内码-业务维度
     */
    public static Map<Long, FahEvtLineBizDim> queryBizDimFromDimGrpEn(Collection<Long> dimGrpId){
        // Null or empty input returns an immutable empty map and skips the query.
        if(null == dimGrpId || dimGrpId.isEmpty()){
            return Collections.emptyMap();
        }
        Map<Long, FahEvtLineBizDim> bizDimMap = new LinkedHashMap<>(16);
        String selectFields = "id,fid,fseq,fisenabled,fisrequired,fissysreserved"
                + ",fdiminnerid,fbizdimtypeid,fbizdimtypeid.name,fbizdimtypeid.flexfiled,fbizdimtypeid.datatype,fbizdimtypeid.valuesource,fbizdimtypeid.assistanttype";
        // Only entry rows whose fcustgrpid is 0 are read, the same restriction used by the other
        // dimension queries here.
        QFilter[] qFilters = {new QFilter("fid", "in",dimGrpId) , new QFilter("fcustgrpid", "=", 0)};
        // Rows come ordered by fseq ascending, and the linked map keeps that order for callers
        // such as getFahEvtRuleLine.
        try (DataSet rows = QueryServiceHelper.queryDataSet("queryBizDim", "fah_biz_dimgrp_en",selectFields, qFilters, "fseq asc", -1)){
            for (Row row : rows) {
                FahEvtLineBizDim bizDim = new FahEvtLineBizDim();
                bizDim.setSeq(row.getInteger("fseq"));
                bizDim.setEnable(row.getBoolean("fisenabled"));
                bizDim.setRequired(row.getBoolean("fisrequired"));
                bizDim.setSysReserved(row.getBoolean("fissysreserved"));
                bizDim.setBizDimId(row.getLong("fbizdimtypeid"));
                bizDim.setDimInnerId(row.getLong("fdiminnerid"));
                bizDim.setBizDimName(row.getString("fbizdimtypeid.name"));
                bizDim.setFlexFiled(row.getString("fbizdimtypeid.flexfiled"));
                bizDim.setDataType(row.getString("fbizdimtypeid.datatype"));
                bizDim.setValueSource(row.getString("fbizdimtypeid.valuesource"));
                bizDim.setAssistantType(row.getString("fbizdimtypeid.assistanttype"));
                // Keyed by dimension inner id; a later row with the same inner id replaces the
                // earlier one.
                bizDimMap.put(bizDim.getDimInnerId(), bizDim);
            }
        }
        return bizDimMap;
    }

    /**
     * 描述通过事件分录类型id获取关联的业务维度组id
     *
     * @param lineTypeId Collection<Long>
     * @return java.util.List<java.lang.Long>
     */
    public static List<Long> queryBizDimGrpByLineType(Collection<Long> lineTypeId){
        // Null or empty input returns an empty list without touching the database.
        if(null == lineTypeId || lineTypeId.isEmpty()){
            return Collections.emptyList();
        }
        SqlBuilder sql = new SqlBuilder();
        sql.append("select distinct fid from t_fah_dimgrp_type_evtlnk where ");
        // The line type ids become an IN list built by SqlBuilder; distinct in the select removes
        // repeated group ids.
        sql.appendIn("fbasedataid", lineTypeId.toArray());
        List<Long> bizDimGrpId = new ArrayList<>(lineTypeId.size());
        try (DataSet rows = FahDB.queryDataSet("queryBizDimGrpByLineType", FAHCommonConstant.FI, sql)) {
            for (Row row : rows) {
                bizDimGrpId.add(row.getLong("fid"));
            }
        }
        return bizDimGrpId;
    }

    /**
     * 描述根据会计规则通用配置id获取源单据类型编码
     *
     * @param universalId Long
     * @return String
     */
    private static String getUniversalAcctRuleBillType(Long universalId){
        // Returns the source bill type stored for the configuration id, or an empty string when no
        // row has that id.
        return FahDB.query(FAHCommonConstant.FI, "select fsrcbilltype from t_fah_acctrule_universal where fid=" + universalId,
                rs -> {
                    if(rs.next()){
                        return rs.getString("fsrcbilltype");
                    }
                    return "";
                }
        );
    }

    /**
     * 描述 获取源单类型下所有事件规则分录关联的业务维度组id
     *
     * @param srcBillType String
     * @return java.util.List<java.lang.Long>
     */
    private static List<Long> getAllEvtRuleBizDimId(String srcBillType){
        // Collects the dimension group id of every event rule line for the bill type, skipping
        // null or 0; repeated ids are kept and only removed later when dimensions are
        // de-duplicated.
        List<Long> bizDimGrpIds = new ArrayList<>(16);
        SqlBuilder sql = new SqlBuilder();
        sql.append("select b.fdimgrptypeid from t_fah_evt_gen_rule a");
        sql.append(" inner join t_fah_evtline_gen_rule b on a.fid=b.fid");
        // The bill type filter sits in the join condition; with an inner join this restricts rows
        // the same way a where clause would.
        sql.append(" and a.fsourcebill=?", srcBillType);
        try (DataSet rows = FahDB.queryDataSet("", FAHCommonConstant.FI, sql)) {
            for (Row row : rows) {
                Long dimGrpId = row.getLong("fdimgrptypeid");
                if(null != dimGrpId && 0 != dimGrpId){
                    bizDimGrpIds.add(dimGrpId);
                }
            }
        }
        return bizDimGrpIds;
    }

    /**
     * 描述 根据过滤条件查询 去重的业务维度
     *
     * @param filters QFilter[]
     * @return java.util.List<AsstactType>
     */
    private static List<AsstactType> queryNoDupBizDimByFiler(QFilter[] filters){
        // The set records dimension type ids already returned, so each type appears once, taken
        // from its first row in fseq order.
        List<AsstactType> bizDims = new ArrayList<>(16);
        Set<Long> recordId = new HashSet<>(16);
        String selectFields = "fbizdimtypeid" + "," + "fbizdimtypeid.name" +
                "," + "fbizdimtypeid.flexfiled" +
                "," + "fbizdimtypeid.datatype" +
                "," + "fbizdimtypeid.valuesource" +
                "," + "fbizdimtypeid.assistanttype";
        try (DataSet rows = QueryServiceHelper.queryDataSet("queryNoDupBizDimByIds",
                        "fah_biz_dimgrp_en", selectFields,
                        filters, "fseq asc", -1);) {
            for (Row row : rows) {
                Long bizDimTypeId = row.getLong("fbizdimtypeid");
                // Set.add returns false for a repeated type id, which skips building a second
                // AsstactType.
                if(recordId.add(bizDimTypeId)){
                    AsstactType at = new AsstactType();
                    at.setName(row.getString("fbizdimtypeid.name"));
                    at.setFlexName(row.getString("fbizdimtypeid.flexfiled"));
                    at.setValueType(row.getString("fbizdimtypeid.datatype"));
                    at.setValuesourceID(row.getString("fbizdimtypeid.valuesource"));
                    at.setAssistanttypeID(row.getLong("fbizdimtypeid.assistanttype"));
                    bizDims.add(at);
                }
            }
        }
        return bizDims;
    }

    /**
     * 描述根据业务维度组id去重查询所有业务维度
     *
     * @param dimGrpId Collection<Long>  业务维度组id
     * @return java.util.List<AsstactType>
     */
    public static List<AsstactType> queryNoDupBizDimByIds(Collection<Long> dimGrpId){
        // Null or empty input returns an empty list; otherwise dimensions of the given groups are
        // read with the same fcustgrpid 0 restriction as queryBizDimFromDimGrpEn.
        if(null == dimGrpId || dimGrpId.isEmpty()){
            return Collections.emptyList();
        }
        QFilter[] filters = {new QFilter("fid", "in",dimGrpId) , new QFilter("fcustgrpid", "=", 0)};
        return queryNoDupBizDimByFiler(filters);
    }

    /**
     * 描述根据会计规则通用配置id去重查询所有业务维度
     *
     * @param universalId Long  会计规则通用配置id
     * @return java.util.List<AsstactType>
     */
    public static List<AsstactType> getUniversalAllBizDim(Long universalId){
        // Chains three lookups: configuration id to source bill type, bill type to the dimension
        // groups of its event rule lines, groups to de-duplicated dimensions.
        if(universalId == null || universalId == 0){
            return Collections.emptyList();
        }
        String srcBillType = getUniversalAcctRuleBillType(universalId);
        List<Long> bizDimGrpIds = getAllEvtRuleBizDimId(srcBillType);
        return queryNoDupBizDimByIds(bizDimGrpIds);
    }

    /**
     * 获取所有配置模板的业务维度
     * @return 所有业务维度
     */
    public static List<AsstactType> getAllCfgBizDim(){
        // No group filter is applied, so dimensions from every group entry row with fcustgrpid 0
        // are returned, de-duplicated by type id.
        QFilter[] filters = {new QFilter("fcustgrpid", "=", 0)};
        return queryNoDupBizDimByFiler(filters);
    }

    /**
     * 描述 查询事件规则数量
     *
     * @param billTypeIds List<String>
     * @return java.util.Map<java.lang.String,java.lang.Integer>
     */
    public static Map<String, Integer> queryEvtRuleCount(List<String> billTypeIds){
        // An empty list returns an immutable empty map without a query.
        if(billTypeIds.isEmpty()){
            return Collections.emptyMap();
        }
        // One bound parameter placeholder is built per bill type, and the bill types are passed as
        // the parameter values, so the list never enters the SQL text.
        String ids_str = QFilterBuilder.buildSQLParamHolder(billTypeIds.size());
        Map<String,Integer> result = new HashMap<>(billTypeIds.size());
        // Counts event rules per source bill; bill types with no rules are absent from the result
        // rather than mapped to zero.
        String sql = "select fsourcebill," + "count(1) as cnt from t_fah_evt_gen_rule"
                + " where fsourcebill in " + ids_str + " group by fsourcebill";
        try (DataSet queryDataSet = DB.queryDataSet("kd.fi.v2.fah.dao.FahAcctRuleUniversalDao.queryEvtRuleCount",
                FAHCommonConstant.FI, sql, billTypeIds.toArray())) {
            for (Row row : queryDataSet) {
                result.put(row.getString("fsourcebill"),row.getInteger("cnt"));
            }
        }
        return result;
    }

    /**
     * 描述通过源单单据类型查询事件规则id
     *
     * @param billType String 源单单据类型
     * @return java.util.List<java.lang.Long>
     */
    public static List<Long> queryEvtRuleIds(String billType){
        // The event rule's group field holds the source bill type; setEvtHead writes it that way
        // on save.
        List<Long> ids = new ArrayList<>(8);
        try (DataSet queryDataSet = QueryServiceHelper.queryDataSet("kd.fi.v2.fah.dao.FahAcctRuleUniversalDao.queryEvtRuleIds",
                "fah_evt_gen_rule", "id",
                new QFilter("group", "=", billType).toArray(), null)) {
            for (Row row : queryDataSet) {
                ids.add(row.getLong("id"));
            }
        }
        return ids;
    }

    /**
     * 描述查询会计规则数量
     *
     * @param billTypeIds List<String>
     * @return java.util.Map<java.lang.String,java.lang.Integer>
     */
    public static Map<String, Integer> queryAcctRuleCount(List<String> billTypeIds){
        // An empty list returns an immutable empty map without a query.
        if(billTypeIds.isEmpty()){
            return Collections.emptyMap();
        }
        Map<String, Integer> result = new HashMap<>(billTypeIds.size());
        // Accounting rules reach the bill type only through their event rule's group, so the
        // filter and grouping use eventrule.group; the count is produced by the DataSet's groupBy
        // rather than in SQL.
        try (DataSet queryDataSet =QueryServiceHelper.queryDataSet("kd.fi.v2.fah.dao.FahAcctRuleUniversalDao.queryAcctRuleCount",
                        "fah_acctrule",
                        "id,eventrule.group",
                        new QFilter("eventrule.group", "in", billTypeIds).toArray(),
                        null).groupBy(new String[] {"eventrule.group"}).count("cnt").finish();) {
            // Bill types without accounting rules do not appear in the map.
            for (Row row : queryDataSet) {
                result.put(row.getString("eventrule.group"),row.getInteger("cnt"));
            }
        }
        return result;
    }

    /**
     * 描述通过源单单据类型查询会计规则id
     *
     * @param billType String 源单单据类型
     * @return java.util.List<java.lang.Long>
     */
    public static List<Long> queryAcctRuleIds(String billType){
        // Returns ids of accounting rules whose linked event rule belongs to the bill type; the
        // order is not specified.
        List<Long> ids = new ArrayList<>(8);
        try (DataSet queryDataSet = QueryServiceHelper.queryDataSet("kd.fi.v2.fah.dao.FahAcctRuleUniversalDao.queryAcctRuleIds",
                "fah_acctrule", "id",
                new QFilter("eventrule.group", "=", billType).toArray(), null)) {
            for (Row row : queryDataSet) {
                ids.add(row.getLong("id"));
            }
        }
        return ids;
    }

    /**
     * 描述 查询分发方案数量
     *
     * @param billTypeIds List<String>
     * @return java.util.Map<java.lang.String,java.lang.Integer>
     */
    public static Map<String, Integer> queryDispSchemeCount(List<String> billTypeIds){
        // An empty list returns an immutable empty map without a query.
        if(billTypeIds.isEmpty()){
            return Collections.emptyMap();
        }
        // Bill types are bound as parameters, one placeholder each, as in queryEvtRuleCount.
        String ids_str = QFilterBuilder.buildSQLParamHolder(billTypeIds.size());
        Map<String,Integer> result = new HashMap<>(billTypeIds.size());
        String sql = "select fsourcebill,"
                + "count(1) as cnt from t_fah_evt_disp_scheme where "
                + "fsourcebill in " + ids_str + " "
                + " group by fsourcebill";
        try (DataSet queryDataSet = DB.queryDataSet("kd.fi.v2.fah.dao.FahAcctRuleUniversalDao.queryDispSchemeCount",
                FAHCommonConstant.FI, sql, billTypeIds.toArray())) {
            for (Row row : queryDataSet) {
                result.put(row.getString("fsourcebill"),row.getInteger("cnt"));
            }
        }
        return result;
    }

    /**
     * 描述通过源单单据类型查询分发方案id
     *
     * @param billType String 源单单据类型
     * @return java.util.List<java.lang.Long>
     */
    public static List<Long> queryDispSchemeIds(String billType){
        // Reads the dispatch scheme entity by its group field, which here is compared with the
        // bill type.
        List<Long> ids = new ArrayList<>(8);
        try (DataSet queryDataSet = QueryServiceHelper.queryDataSet("kd.fi.v2.fah.dao.FahAcctRuleUniversalDao.queryDispSchemeIds",
                "fah_evt_dispatch_scheme", "id",
                new QFilter("group", "=", billType).toArray(), null)) {
            for (Row row : queryDataSet) {
                ids.add(row.getLong("id"));
            }
        }
        return ids;
    }

    /**
     * 描述判断是否存在事件分发方案
     *
     * @param billType String
     * @return boolean
     */
    public static boolean existDispatchScheme (String billType){
        // True as soon as any dispatch scheme is grouped under the bill type.
        return QueryServiceHelper.exists("fah_evt_dispatch_scheme", new QFilter("group", "=", billType).toArray());
    }


    /**
     * 更新单据相关的事件规则的启用状态
     *
     * @param billTypeIds Set<String>
     * @param enable      启用状态的值
     */
    public static void updateEvtRuleStatus(Set<String> billTypeIds, String enable) {
        // Null or empty input does nothing.
        if(CollectionUtils.isEmpty(billTypeIds)){
            return;
        }
        SqlBuilder sqlBuilder = new SqlBuilder();
        // Writes the enable column directly with SQL on the AI route for every event rule of the
        // given source bills, without loading or saving the entities.
        sqlBuilder.append("update t_fah_evt_gen_rule set fenable = ? ", enable);
        sqlBuilder.appendIn(" where fsourcebill ", billTypeIds.toArray());
        DB.execute(FAHCommonConstant.AI, sqlBuilder);
    }

    /**
     * 更新单据相关的会计规则的启用状态
     *
     * @param billTypeIds Set<String>
     * @param enable      启用状态的值
     */
    public static void updateAcctRuleStatus(Set<String> billTypeIds, String enable) {
        // Null or empty input does nothing.
        if(CollectionUtils.isEmpty(billTypeIds)){
            return;
        }
        // Accounting rules are linked to bill types only via their event rule, so their ids are
        // looked up first and the update then targets those ids.
        DynamicObjectCollection acctRules = QueryServiceHelper.query("fah_acctrule", "id",
                new QFilter("eventrule.group", "in", billTypeIds).toArray());
        if(!acctRules.isEmpty()){
            // No matching accounting rule means no update statement is run.
            Object[] ids = acctRules.stream().map(t -> t.getLong("id")).toArray();
            SqlBuilder sqlBuilder = new SqlBuilder();
            sqlBuilder.append("update t_fah_evt_acctrule set fenable = ? ", enable);
            sqlBuilder.appendIn(" where fid ", ids);
            DB.execute(FAHCommonConstant.AI, sqlBuilder);
        }
    }

    /**
     * 描述通过事件规则id查询关联的会计规则
     *
     * @param eventRuleIds 事件规则id
     * @return java.util.Map<java.lang.Long, java.lang.Long> 事件规则id-会计规则id
     */
    public static Map<Long, Long> queryAcctRuleByEventRuleIds(Set<Long> eventRuleIds) {
        // Returns an immutable empty map when no accounting rule links to the given event rules.
        DynamicObjectCollection acctRules = QueryServiceHelper.query("fah_acctrule", "eventrule.id,id",
                new QFilter("eventrule", "in", eventRuleIds).toArray());
        if(CollectionUtils.isEmpty(acctRules)){
            return Collections.emptyMap();
        }
        Map<Long, Long> result = new HashMap<>(acctRules.size());
        // If several accounting rules reference one event rule, the one read last replaces the
        // others in the map.
        for(DynamicObject acctRule : acctRules){
            result.put(acctRule.getLong("eventrule.id"), acctRule.getLong("id"));
        }
        return result;
    }

    /**
     * 描述通过源单单据类型查询会计规则
     * @param billType String
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    public static DynamicObject[] queryAcctRule(String billType){
        // Loads accounting rules whose event rule is grouped under the bill type, sorted by
        // number, with only the listed fields populated.
        QFilter qFilter = new QFilter("eventrule.group", "=", billType);
        return BusinessDataServiceHelper.load("fah_acctrule",
                "id,number,name,enable,issystem", qFilter.toArray(), "number");
    }
    /**
     * 描述通过源单单据类型查询事件规则
     * @param billType String
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    public static DynamicObject[] queryEventRule(String billType){
        // Loads all event rules grouped under the bill type, enabled or not, sorted by number.
        QFilter qFilter = new QFilter("group", "=", billType);
        return BusinessDataServiceHelper.load("fah_evt_gen_rule",
                "id,number,name,enable,issystem", qFilter.toArray(), "number");
    }

    /**
     * 描述保存并发布会计规则通用表、事件规则、会计规则
     * @param ruleDto FahAcctRuleUniversalDTO
     * @param publish boolean
     */
    public static void saveAndPublish(FahAcctRuleUniversalDTO ruleDto, boolean publish) {
        Map<String, FahAcctRuleInfo> ruleInfos = ruleDto.getEvtRuleInfos();
        // One lock per source bill type, so two saves of the same bill's configuration cannot run
        // at the same time.
        String lockKey = "lockKey$AcctRuleUniversal$" + ruleDto.getSrcBillType();
        try (DLock lock = DLock.create(lockKey).fastMode()) {
            // tryLock does not wait; a lock already held by another save fails this call at once
            // with a business exception.
            if (!lock.tryLock()) {
                throw new KDBizException(ResManager.loadKDString("“分布式事务锁”加锁失败。", "FahAcctRuleDao_0", "fi-ai-common"));
            }
            // All deletes, saves and status updates below run in one transaction, so a failure in
            // any step rolls back the whole save.
            TXHandle handle = TX.required("FahAcctRuleDao.save");
            try {
                Set<Long> evtRuleIds = new HashSet<>(16);
                Set<Long> acctRuleIds = new HashSet<>(16);
                // Copies of the history sets are used so the removals below do not change the DTO.
                Set<Long> historyEvtRuleIds = new HashSet<>((Collection<Long>) ruleDto.getHistoryData().getKey());
                Set<Long> historyAcctRuleIds = new HashSet<>((Collection<Long>) ruleDto.getHistoryData().getValue());
                if(null != ruleInfos && !ruleInfos.isEmpty()) {
                    for (FahAcctRuleInfo acctRuleInfo : ruleInfos.values()) {
                        // Ids still present in the edited DTO; accounting rule ids may be null or
                        // 0 for event rules without one.
                        evtRuleIds.add(acctRuleInfo.getEvtRuleId());
                        acctRuleIds.add(acctRuleInfo.getAcctRuleId());
                    }
                    // History minus current ids leaves the rules the user removed. Example:
                    // history {1,2,3} and current {1,3} leave {2} for deletion.
                    historyEvtRuleIds.removeAll(evtRuleIds);
                    historyAcctRuleIds.removeAll(acctRuleIds);
                }
                // New or absent ids (null or 0) are never deletion targets.
                historyEvtRuleIds.removeIf((id) -> null == id || 0 == id);
                if(!historyEvtRuleIds.isEmpty()){
                    // Removed event rules are deleted together with the dynamic value sets owned
                    // by them.
                    FahEventRuleCfgDAO.deleteRuleByIds(new ArrayList<>(historyEvtRuleIds));
                    deleteDynExtFieldValueSetByRuleIds(historyEvtRuleIds);
                }
                historyAcctRuleIds.removeIf((id) -> null == id || 0 == id);
                if(!historyAcctRuleIds.isEmpty()){
                    // Removed accounting rules are deleted along with their group, public info and
                    // line entities and their dynamic value sets.
                    DeleteServiceHelper.delete("fah_acctrule", new QFilter[]{new QFilter("id", "in",historyAcctRuleIds)});
                    DeleteServiceHelper.delete("fah_evt_acctgroup", new QFilter[]{new QFilter("acctrule", "in",historyAcctRuleIds)});
                    DeleteServiceHelper.delete("fah_evt_acctpublicinfo", new QFilter[]{new QFilter("acctrule", "in",historyAcctRuleIds)});
                    DeleteServiceHelper.delete("fah_evt_acctline", new QFilter[]{new QFilter("acctrule", "in",historyAcctRuleIds)});
                    deleteDynExtFieldValueSetByRuleIds(historyAcctRuleIds);
                }
                // Saving runs after the deletions, so rows of removed rules are gone before the
                // remaining rules are rewritten.
                saveAcctRuleUniversal(ruleDto);
                // Status "C" is written when publishing and "A" otherwise.
                String status = publish ? "C" : "A";
                if(publish){
                    // Event rule status is only updated when publishing; a plain save leaves the
                    // "A" that setEvtHead writes on non-system rules.
                    publishEvtRule(evtRuleIds, status);
                }
                // Accounting rules and the configuration row always receive the status, so a plain
                // save sets them back to "A".
                publishAcctRule(acctRuleIds, status);
                publishAcctRuleUniversal(ruleDto.getId(), status);
            } catch (Exception exception) {
                // Marks the transaction for rollback before rethrowing; the finally block then
                // closes the handle in both outcomes.
                handle.markRollback();
                throw exception;
            } finally {
                if (handle != null) {
                    handle.close();
                }
            }
        } catch (Exception e) {
            // Any failure, including the lock failure, is logged and rethrown as a new
            // KDBizException carrying only the message.
            log.error(e);
            throw new KDBizException(e.getMessage());
        }
    }

    /**
     * 描述保存事件规则、会计规则及动态取值配置
     * @param ruleDto FahAcctRuleUniversalDTO
     */
    public static void saveAcctRuleUniversal(FahAcctRuleUniversalDTO ruleDto) {
        // Order matters: saveDynValIds reads event and accounting rules for the bill type from the
        // database, so rules created in this save must be stored first to be counted.
        saveEvtRule(ruleDto);
        saveAcctRule(ruleDto);
        saveDynValIds(ruleDto);
    }

    /**
     * 描述保存动态取值字段配置，系统预置规则的配置不覆盖
     * @param ruleDto FahAcctRuleUniversalDTO
     */
    private static void saveDynValIds(FahAcctRuleUniversalDTO ruleDto) {
        // Rule ids of the bill type are split by their stored issystem flag; value sets of system
        // rules are kept, those of other rules are rewritten.
        Set<Long> ruleIdsNotSystem = new HashSet<>(8);
        Set<Long> ruleIdsIsSystem = new HashSet<>(8);
        DynamicObject[] eventRules = queryEventRule(ruleDto.getSrcBillType());
        if(null != eventRules){
            for(DynamicObject rule : eventRules){
                long id = rule.getLong("id");
                boolean isSystem = rule.getBoolean("issystem");
                if(isSystem){
                    ruleIdsIsSystem.add(id);
                }else{
                    ruleIdsNotSystem.add(id);
                }
            }
        }
        DynamicObject[] acctRuleRules = queryAcctRule(ruleDto.getSrcBillType());
        if(null != acctRuleRules){
            for(DynamicObject rule : acctRuleRules){
                long id = rule.getLong("id");
                boolean isSystem = rule.getBoolean("issystem");
                if(isSystem){
                    ruleIdsIsSystem.add(id);
                }else{
                    ruleIdsNotSystem.add(id);
                }
            }
        }
        // values() is a view of the DTO's map, so the removeIf below removes those entries from
        // the DTO itself.
        Collection<DynamicExtractFieldValueSetData> datas = ruleDto.getDynFieldData().values();
        Set<Long> valIdsIsSystem = new HashSet<>(64);
        // Branch ids of value sets already stored for system rules are collected so the DTO cannot
        // overwrite them.
        if(!ruleIdsIsSystem.isEmpty()){
            QFilter filter = new QFilter("ruleId", "in", ruleIdsIsSystem);
            DynamicObjectCollection col = QueryServiceHelper.query("fah_dyn_extfld_val", "branchid",filter.toArray());
            if(null != col && !col.isEmpty()){
                for(DynamicObject row : col){
                    valIdsIsSystem.add(row.getLong("branchid"));
                }
                // Example: if branch 5 belongs to a system rule in the database, the DTO entry
                // with branch id 5 is dropped and never saved.
                datas.removeIf(t -> valIdsIsSystem.contains(t.getBranchId()));
            }
        }
        // Ids of every value set about to be saved; any stored row with one of these ids is
        // deleted first, whatever rule owns it, so the insert cannot meet an existing id.
        Set<Long> valIds = new HashSet<>(datas.size());

        for(DynamicExtractFieldValueSetData data : datas){
            for (DynamicExtractFieldValueSet valueSet : data.getFieldValueSetList()) {
                valIds.add(valueSet.getId());
            }
        }
        // All stored value sets of non-system rules are removed, so sets the user dropped do not
        // survive the save.
        if(!ruleIdsNotSystem.isEmpty()){
            deleteDynExtFieldValueSetByRuleIds(ruleIdsNotSystem);
        }
        deleteDynExtFieldValueSetByIds(valIds);
        // Inserts the remaining value sets after both deletes have run.
        ExtractFieldUtils.saveExtractFieldValueSet(datas);
    }

    /**
     * 根据规则id删除条件设置
     * @param ruleIds ruleIds
     */
    public static void deleteDynExtFieldValueSetByRuleIds(Collection<Long> ruleIds) {
        // Null or empty input deletes nothing.
        if(null == ruleIds || ruleIds.isEmpty()){
            return;
        }
        QFilter filter = new QFilter("ruleId", "in", ruleIds);
        DeleteServiceHelper.delete("fah_dyn_extfld_val", filter.toArray());
    }
    /**
     * 根据条件设置代码表id删除条件设置
     * @param ids ids
     */
    public static void deleteDynExtFieldValueSetByIds(Collection<Long> ids) {
        // Null or empty input deletes nothing.
        if(null == ids || ids.isEmpty()){
            return;
        }
        QFilter filter = new QFilter("id", "in", ids);
        DeleteServiceHelper.delete("fah_dyn_extfld_val", filter.toArray());
    }


    /**
     * 描述 从会计规则模型保存会计规则
     *
     * @param ruleDto FahAcctRuleUniversalDTO
     */
    public static void saveAcctRule(FahAcctRuleUniversalDTO ruleDto) {
        // Each rule info with an accounting rule is written as one AcctRuleCfg and saved
        // separately.
        Map<String, FahAcctRuleInfo> evtRuleInfos = ruleDto.getEvtRuleInfos();
        for(FahAcctRuleInfo ruleInfo : evtRuleInfos.values()){
            // Infos with no accounting rule id (null or 0) and system rules are skipped, so system
            // accounting rules are never rewritten here.
            if(null == ruleInfo.getAcctRuleId() || 0 == ruleInfo.getAcctRuleId() || ruleInfo.isSystem()){
                continue;
            }
            AcctRuleCfg acctRuleCfg = new AcctRuleCfg();
            setAcctHead(ruleInfo, acctRuleCfg);
            // Purpose groups are renumbered from 1 in the detail map's order, ignoring any stored
            // sequence.
            int seq = 1;
            for (Map.Entry<Long, FahAcctRuleDetailInfo> detailInfoEntry : ruleInfo.getAcctRuleDetailInfos().entrySet()) {
                FahAcctRuleDetailInfo info = detailInfoEntry.getValue();
                AcctPurposeCollection acctPurposeCollection = new AcctPurposeCollection();
                acctPurposeCollection.setId(info.getAcctGroupId());
                acctPurposeCollection.setSeq(seq++);
                acctPurposeCollection.setAcctPurposeId(info.getAcctPurposeId());
                // The group must be added before the two setters below, because they look it up by
                // purpose id with acctRuleCfg.get.
                acctRuleCfg.add(acctPurposeCollection);
                setAcctPublicInfo(ruleInfo, info, acctRuleCfg);
                setAcctLine(ruleInfo, info, acctRuleCfg);
                // Dynamic value sets are left empty on the rule configuration; they are stored
                // separately by saveDynValIds.
                acctRuleCfg.setDynamicExtractFieldCfgs(new BaseMutableArrayMapStorage<>());
            }
            FahAcctRuleDaoImpl.save(acctRuleCfg);
        }
    }

    /**
     * 描述设置会计规则的公共信息
     *
     * @param ruleInfo FahAcctRuleInfo
     * @param info     FahAcctRuleDetailInfo
     * @param acctRuleCfg  AcctRuleCfg
     */
    private static void setAcctPublicInfo(FahAcctRuleInfo ruleInfo, FahAcctRuleDetailInfo info, AcctRuleCfg acctRuleCfg) {
        // Seq 0 marks this row as the purpose's public information, which queryRuleDto reads back
        // into the detail info.
        AcctInfo acctInfo = new AcctInfo();
        acctInfo.setSeq(0);
        acctInfo.setId(info.getAcctPublicInfoId());
        acctInfo.setAcctGroupId(info.getAcctGroupId());
        acctInfo.setVoucherType(info.getVoucherType());
        acctInfo.setCreator(info.getVchCreator());
        acctInfo.setAttachment(info.getAttachment());
        acctInfo.setReferenceInformation(info.getReferenceInformation());
        acctInfo.setExtendField(info.getExtendField());
        acctInfo.setGroupmergerule(info.getGroupMergeRule());
        acctInfo.setAcctRuleId(ruleInfo.getAcctRuleId());
        acctInfo.setAcctOrgType(info.getAcctOrgType());
        acctInfo.setAcctOrgMapping(info.getAcctOrgMappingId());
        acctInfo.setAcctPurposeNote(info.getAcctPurposeNote());
        // Adds the row to the group registered under the purpose id; saveAcctRule adds that group
        // just before calling this.
        acctRuleCfg.get(info.getAcctPurposeId()).add(acctInfo);
    }

    /**
     * 描述设置会计规则分录行
     *
     * @param ruleInfo FahAcctRuleInfo
     * @param info     FahAcctRuleDetailInfo
     * @param acctRuleCfg  AcctRuleCfg
     */
    private static void setAcctLine(FahAcctRuleInfo ruleInfo, FahAcctRuleDetailInfo info, AcctRuleCfg acctRuleCfg) {
        // Accounting lines are paired by position with the event rule's lines: the nth accounting
        // line is linked to the nth event line id.
        int lineSeq = 1;
        List<FahEvtRuleLine> evtRuleLines = ruleInfo.getEvtRuleLines();
        for(FahAcctRuleLine line : info.getRuleLines()){
            // Stops once accounting lines outnumber event lines. Example: 3 event lines and 4
            // accounting lines save only the first 3.
            if(evtRuleLines.size() < lineSeq){
                break;
            }
            AcctInfo row = new AcctInfo();
            row.setEventLineRuleId(evtRuleLines.get(lineSeq-1).getEvtLineId());
            row.setId(line.getAcctLineId());
            // Line sequence is renumbered from 1 here, so the stored seq always follows the
            // pairing order.
            row.setSeq(lineSeq++);
            row.setAcctRuleId(ruleInfo.getAcctRuleId());
            row.setAcctGroupId(info.getAcctGroupId());
            row.setAcctDirection(line.getDc());
            row.setIsneedmerge(line.isNeedMerge());
            row.setAmountreverse(line.isAmountReverse());
            row.setEntrydcreverse(line.isEntryDcReverse());
            row.setAccount(line.getAccount());
            row.setCashFlowItem(line.getCashflowItemId());
            row.setCashFlowsupItem(line.getCashflowSupItemId());
            row.setCashFlowItemAssgrp(line.getCashflowItemAssgrpId());
            row.setAmount(line.getAmountLocal());
            row.setCurrency(line.getCurrencyLocal());
            row.setExchangeRate(line.getExchangeRate());
            row.setAssGrp(line.getAssgrp());
            row.setLineExtendField(line.getLineExtendField());
            row.setComAssist(line.getComassist());
            row.setQuantity(line.getQuantity());
            row.setMeasurement(line.getMeasurement());
            row.setUnitprice(line.getUnitprice());
            row.setBiznumber(line.getBiznumber());
            row.setExpiredate(line.getExpiredate());
            row.setSummary(line.getSummary());
            row.setEbizdate(line.getEbizdate());
            row.setAcctLineNote(line.getAcctLineNote());
            acctRuleCfg.get(info.getAcctPurposeId()).add(row);
        }
    }

    /**
     * 描述设置会计规则的抬头
     *
     * @param ruleInfo FahAcctRuleInfo
     * @param acctRuleCfg  AcctRuleCfg
     */
    private static void setAcctHead(FahAcctRuleInfo ruleInfo, AcctRuleCfg acctRuleCfg) {
        // The accounting rule keeps the id from the DTO, so only rules that already have a
        // non-zero id reach this point.
        acctRuleCfg.setId(ruleInfo.getAcctRuleId());
        // Number and name fall back to the event rule's when the accounting rule has none.
        acctRuleCfg.setNumber(null != ruleInfo.getAcctRuleNumber() ? ruleInfo.getAcctRuleNumber() : ruleInfo.getEvtRuleNumber());
        acctRuleCfg.setMultiLangName(null != ruleInfo.getAcctRuleName() ? ruleInfo.getAcctRuleName() : ruleInfo.getEvtRuleName());
        acctRuleCfg.setEventRuleId(ruleInfo.getEvtRuleId());
        // The accounting rule's enable flag mirrors the event rule's enable flag rather than a
        // separate setting.
        acctRuleCfg.setEnable(ruleInfo.isEvtEnable() ? "1" : "0");
        acctRuleCfg.setIsSystem(ruleInfo.isSystem() ? "1" : "0");
    }

    /**
     * 描述 保存前端通用事件规则待分录数据为事件规则
     *
     * @param ruleDto FahAcctRuleUniversalDTO
     * @return void
     */
    private static void saveEvtRule(FahAcctRuleUniversalDTO ruleDto) {
        // Nothing is saved when the DTO holds no event rules.
        Map<String, FahAcctRuleInfo> evtRuleInfos = ruleDto.getEvtRuleInfos();
        if(null == evtRuleInfos || evtRuleInfos.isEmpty()){
            return;
        }
        List<DynamicObject> evtRules = new ArrayList<>(4);
        List<Long> enableId = new ArrayList<>(4);
        List<Long> disableId = new ArrayList<>(4);
        for(FahAcctRuleInfo evtRuleInfo : evtRuleInfos.values()){
            if(evtRuleInfo.isSystem()){
                //系统模板只更新启用状态，其余字段不做处理
                if(evtRuleInfo.isEvtEnable()){
                    enableId.add(evtRuleInfo.getEvtRuleId());
                }else {
                    disableId.add(evtRuleInfo.getEvtRuleId());
                }
                continue;
            }
            Long evtRuleId = evtRuleInfo.getEvtRuleId();
            DynamicObject evtRule = null;
            // An existing rule is loaded whole so that fields not written below keep their stored
            // values.
            if(null != evtRuleId && 0 != evtRuleId && QueryServiceHelper.exists("fah_evt_gen_rule", evtRuleId)){
                evtRule = BusinessDataServiceHelper.loadSingle(evtRuleId, "fah_evt_gen_rule");
            }
            // A missing, 0 or unknown id produces a new entity; setEvtHead still writes the DTO's
            // id into it.
            boolean newData = null == evtRule;
            if(newData){
                evtRule = BusinessDataServiceHelper.newDynamicObject("fah_evt_gen_rule");
            }
            setEvtHead(ruleDto, evtRuleInfo, evtRule);
            setEvtLine(evtRuleInfo, evtRule);
            evtRules.add(evtRule);
        }
        if(!evtRules.isEmpty()){
            // All non-system rules are saved in one batch call.
            SaveServiceHelper.save(evtRules.toArray(new DynamicObject[0]));
        }
        if(!enableId.isEmpty()){
            // Enable flags of system rules are written after the batch save, through the event DAO
            // rather than a full entity save.
            FahEventDaoImpl.updateEnable(enableId, "1");
        }
        if(!disableId.isEmpty()){
            FahEventDaoImpl.updateEnable(disableId, "0");
        }
    }

    /**
     * 描述设置事件规则的分录行
     *
     * @param evtRuleInfo FahAcctRuleInfo
     * @param evtRule     DynamicObject
     * @return void
     */
    private static void setEvtLine(FahAcctRuleInfo evtRuleInfo, DynamicObject evtRule) {
        // Existing lines are cleared and rebuilt from the DTO, so lines removed in the UI
        // disappear while kept lines retain their ids.
        DynamicObjectCollection lines = evtRule.getDynamicObjectCollection("evtrule_line");
        lines.clear();
        List<FahEvtRuleLine> evtRuleLines = evtRuleInfo.getEvtRuleLines();
        // An empty line list leaves the rule with no lines.
        if(null == evtRuleLines || evtRuleLines.isEmpty()){
            return;
        }
        int seq = 1;
        for(FahEvtRuleLine ruleLine : evtRuleLines){
            DynamicObject entry = lines.addNew();
            entry.set("id", ruleLine.getEvtLineId());
            // Lines are renumbered from 1 in DTO order.
            entry.set("seq", seq++);
            entry.set("entry_linetype", ruleLine.getLineType());
            // Every saved line is marked enabled.
            entry.set("entry_enable", '1');
            entry.set("needskipzeroamt", ruleLine.isNeedSkipZeroAmt());
            // The amount, currency and condition columns receive branch ids of dynamic value sets,
            // saved separately by saveDynValIds.
            entry.set("entry_amountid", ruleLine.getAmountOriginal());
            entry.set("entry_amountid1", ruleLine.getAmount1());
            entry.set("entry_amountid2", ruleLine.getAmount2());
            entry.set("entry_amountid3", ruleLine.getAmount3());
            entry.set("entry_amountid4", ruleLine.getAmount4());
            entry.set("entry_currencyid", ruleLine.getCurrencyOriginal());
            entry.set("entry_currencyid1", ruleLine.getCurrency1());
            entry.set("entry_currencyid2", ruleLine.getCurrency2());
            entry.set("entry_currencyid3", ruleLine.getCurrency3());
            entry.set("entry_currencyid4", ruleLine.getCurrency4());
            entry.set("entry_conditionid", ruleLine.getEntryCondition());
            setEvtRelation(ruleLine, entry);
            setBizDim(ruleLine, entry);
        }
    }

    /**
     * 描述 设置事件规则的关联关系
     *
     * @param ruleLine FahEvtRuleLine
     * @param entry    DynamicObject
     * @return void
     */
    private static void setEvtRelation(FahEvtRuleLine ruleLine, DynamicObject entry) {
        // The relation value is always written; relation sub-rows are built only when a detail
        // list is present.
        entry.set("relation", ruleLine.getRelation());
        if(null != ruleLine.getRelationDetailsDtoList()){
            DynamicObjectCollection relationCfgColl = entry.getDynamicObjectCollection("relationentity");
            // Sub-rows are rebuilt in list order with seq from 1, keeping each detail's sub-entry
            // id.
            relationCfgColl.clear();
            int seq = 1;
            for(EvtRuleRelationDetailsDto relationDetailsDto : ruleLine.getRelationDetailsDtoList()){
                DynamicObject relationSubRule = relationCfgColl.addNew();
                relationSubRule.set("id", relationDetailsDto.getSubEntryId());
                relationSubRule.set("seq", seq++);
                relationSubRule.set("evtrule_rel_id", relationDetailsDto.getEventRule());
                relationSubRule.set("billtype_rel_id", relationDetailsDto.getBillType());
                relationSubRule.set("relationtype", relationDetailsDto.getRelationType());
                relationSubRule.set("relationdetails", relationDetailsDto.getRelationVal());
            }
        }
    }

    /**
     * 描述 设置事件规则的业务维度
     *
     * @param ruleLine FahEvtRuleLine
     * @param entry    DynamicObject
     * @return void
     */
    private static void setBizDim(FahEvtRuleLine ruleLine, DynamicObject entry) {
        // The group id is written even when null, and the dimension sub-rows are cleared in all
        // cases.
        entry.set("bizdim", ruleLine.getBizDimGrpId());
        DynamicObjectCollection bizDimColl = entry.getDynamicObjectCollection("dimextract");
        bizDimColl.clear();
        // Without a group id or with no dimensions, the line keeps no dimension sub-rows.
        if(ruleLine.getBizDimGrpId() == null || CollectionUtils.isEmpty(ruleLine.getBizDimGrp())){
            return;
        }
        for(FahEvtLineBizDim bizDim : ruleLine.getBizDimGrp().values()){
            DynamicObject subBizDim = bizDimColl.addNew();
            // The id is the stored configuration id or the one reserved in getFahEvtRuleLine, and
            // seq is the template's fseq, not renumbered.
            subBizDim.set("id", bizDim.getId());
            subBizDim.set("seq", bizDim.getSeq());
            subBizDim.set("diminnerid", bizDim.getDimInnerId());
            subBizDim.set("sub_presetvalueid", bizDim.getSysPresetValId());
            subBizDim.set("sub_customvalueid", bizDim.getCustomValId());
        }
    }

    /**
     * 描述设置事件规则的抬头
     *
     * @param ruleDto     FahAcctRuleUniversalDTO
     * @param evtRuleInfo FahAcctRuleInfo
     * @param evtRule     DynamicObject
     * @return void
     */
    private static void setEvtHead(FahAcctRuleUniversalDTO ruleDto, FahAcctRuleInfo evtRuleInfo, DynamicObject evtRule) {
        // id and masterid both take the DTO's event rule id, for new and existing rules alike.
        evtRule.set("id", evtRuleInfo.getEvtRuleId());
        evtRule.set("masterid", evtRuleInfo.getEvtRuleId());
        evtRule.set("number", evtRuleInfo.getEvtRuleNumber());
        evtRule.set("name", evtRuleInfo.getEvtRuleMulName());
        evtRule.set("enable", evtRuleInfo.isEvtEnable() ? '1' : '0');
        evtRule.set("issystem", evtRuleInfo.isSystem() ? '1' : '0');
        // Status is reset to "A" on every save; only publishEvtRule sets it to "C" afterwards.
        evtRule.set("status", "A");
        evtRule.set("eventclass", evtRuleInfo.getEventClass());
        evtRule.set("eventtype", evtRuleInfo.getEventType());
        // group ties the rule to the source bill type, and the bill-type lookups in this class
        // filter on it.
        evtRule.set("group", ruleDto.getSrcBillType());
        evtRule.set("sourceentry", evtRuleInfo.getSourceEntry());
        evtRule.set("bizorg", evtRuleInfo.getBizOrg());
        evtRule.set("bizdate", evtRuleInfo.getBizDate());
        // The booked date field comes from the bill registration in the DTO, not from the
        // individual rule.
        evtRule.set("bookeddate", ruleDto.getBookedDateField());
        evtRule.set("evtheadnote", evtRuleInfo.getEvtHeadNote());
    }

    /**
     * 描述更新会计规则通用表的状态
     *
     * @param id Long
     * @param status String
     * @return void
     */
    public static void publishAcctRuleUniversal(Long id ,String status){
        // A null or 0 id means no configuration row, so nothing is updated.
        if(null == id || 0 == id){
            return;
        }
        SqlBuilder sqlBuilder = new SqlBuilder();
        // Status and id are bound as parameters and written directly with SQL on the AI route.
        sqlBuilder.append("update t_fah_acctrule_universal set fstatus = ?", status);
        sqlBuilder.append(" where fid = ?", id);
        DB.execute(FAHCommonConstant.AI, sqlBuilder);
    }

    /**
     * 描述更新会计规则表的状态
     *
     * @param acctRuleIds Set<Long>
     * @param status String
     * @return void
     */
    public static void publishAcctRule(Set<Long> acctRuleIds ,String status){
        // Null or empty input does nothing; otherwise every listed rule gets the same status.
        if(CollectionUtils.isEmpty(acctRuleIds)){
            return;
        }
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("update t_fah_evt_acctrule set fstatus = ?", status);
        sqlBuilder.appendIn(" where fid ", acctRuleIds.toArray());
        DB.execute(FAHCommonConstant.AI, sqlBuilder);
    }

    /**
     * 描述更新事件规则的状态
     *
     * @param evtRuleIds Set<Long>
     * @param status String
     * @return void
     */
    public static void publishEvtRule(Set<Long> evtRuleIds ,String status){
        // Null or empty input does nothing; otherwise every listed event rule gets the same
        // status.
        if(CollectionUtils.isEmpty(evtRuleIds)){
            return;
        }
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("update t_fah_evt_gen_rule set fstatus = ?", status);
        sqlBuilder.appendIn(" where fid ", evtRuleIds.toArray());
        DB.execute(FAHCommonConstant.AI, sqlBuilder);
    }

    /**
     * 描述根据源单单据类型查询单据对应的会计规则配置id
     *
     * @param billType 源单单据标识
     */
    public static Long getUniversalAcctRuleId(String billType) {
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fid from t_fah_acctrule_universal where fsrcbilltype=?", billType);
        // Returns the first matching configuration id, or 0 when the bill type has no
        // configuration row.
        return FahDB.query(FAHCommonConstant.FI, sqlBuilder, rs -> {
            if(rs.next()){
                return rs.getLong("fid");
            }
            return 0L;
        });
    }

    /**
     * 描述是否无条件创建事件
     *
     * @param billType String
     * @return boolean 存在已发布且启用的配置并且未勾选创建事件标识时为true
     */
    public static boolean isCreateEvtWithOutCondition(String billType){
        // Only a published ("C") and enabled configuration counts.
        QFilter qFilter = new QFilter("srcbilltype", "=", billType)
                .and(new QFilter("status", "=", "C"))
                .and(new QFilter("enable", "=", "1"));

        DynamicObject rule = QueryServiceHelper.queryOne("fah_acctrule_universal", "create_evt_flag", qFilter.toArray());
        // True only when such a configuration exists and its create-event flag is not set; with no
        // configuration the result is false.
        return null != rule && (! rule.getBoolean("create_evt_flag"));
    }

    /**
     * 描述根据单据类型查询已发布且启用的事件规则，按源单分录分组
     *
     * @param billType 单据类型
     * @return java.util.Map<java.lang.String,java.util.List<java.lang.Long>> key 源单分录,value 事件规则id
     */
    public static Map<String, List<Long>> queryEventRules(String billType){
        // Only published ("C") and enabled event rules are returned, read in number order.
        QFilter qFilter = new QFilter("group", "=", billType)
                .and(new QFilter("status", "=", "C"))
                .and(new QFilter("enable", "=", "1"));
        DynamicObjectCollection rules = QueryServiceHelper.query("fah_evt_gen_rule", "id,sourceentry",
                qFilter.toArray(), "number");
        if(null != rules && ! rules.isEmpty()){
            Map<String, List<Long>> result = new HashMap<>(4);
            for(DynamicObject rule : rules){
                String sourceEntry = rule.getString("sourceentry");
                // Rules without a source entry are skipped; each list keeps number order, while
                // the map's key order is not defined.
                if(StringUtils.isNotEmpty(sourceEntry)){
                    result.computeIfAbsent(sourceEntry, k -> new ArrayList<>()).add(rule.getLong("id"));
                }
            }
            return result;
        }
        // No matching rules yields an immutable empty map.
        return Collections.emptyMap();
    }
}
