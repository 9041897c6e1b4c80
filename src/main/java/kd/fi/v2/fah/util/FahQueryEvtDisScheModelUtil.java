/*
 * Builds the in-memory model of event dispatch schemes from stored scheme bills, rule tables and
 * condition settings. getEvtDisScheModelInfo is the entry point. It first runs the per-id batch
 * lookups in this class (usable orgs, rule details with their rule combinations attached,
 * condition rules), then loads the scheme bills and assembles each EventDispatchScheme from the
 * matching pieces. Every lookup is keyed by dispatch scheme id, so a scheme with no rows in a
 * lookup keeps that property unset. No state is kept between calls.
 */
package kd.fi.v2.fah.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.event.DispatchZoneFieldSettingInfo;
import kd.fi.v2.fah.models.MappingValueTypeOrg;
import kd.fi.v2.fah.models.event.dispatch.EventDispatchRuleData;
import kd.fi.v2.fah.models.event.dispatch.EventDispatchScheme;
import kd.fi.v2.fah.models.event.dispatch.EventGenRuleGrp;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.v2.fah.utils.serialize.FahSerializeHelper;

/**
 * FAH - FahQueryEvtDisScheModelUtil 工具类
 */
public class FahQueryEvtDisScheModelUtil {


    /**
     * Returns scheme id to model for the ids given. The three helper queries run before the scheme
     * load so each scheme can be joined from the maps without further per-scheme queries. The one
     * exception is the condition-value number lookup, which runs once per scheme that has
     * condition rules.
     */
    public static Map<Long, EventDispatchScheme> getEvtDisScheModelInfo(List<Long> dispatchIds){
        HashMap<Long, EventDispatchScheme> eventDispatchSchemeMap = new HashMap<>();
        // A null or empty id list returns an empty mutable map and runs no query.
        if (dispatchIds == null || dispatchIds.size() <= 0)
            return eventDispatchSchemeMap;
        // 查询可用组织
        Map<Long, List<MappingValueTypeOrg>> mappingValueTypeOrg = getMappingValueTypeOrgByDisID(dispatchIds);
        // 查询事件分派规则明细
        Map<Long, List<EventDispatchRuleData>> evtDisRuleDetailMap = getEvtDisRuleDetailByDisID(dispatchIds);
        // 查询条件组合取值规则
        Map<Long, List<DynamicObject>> condRuleMap = getCondRuleByDisID(dispatchIds);
        QFilter qFilter = new QFilter("id", "in", dispatchIds);
        String selectProperty = "id,number,name,org,group,checkstatus,lastchecktime,issystem,description,modifier,createtime,modifytime," +
                "masterid,creator,enable,status,fieldsetting,hashcode";
        // Ids that match no bill are simply absent from the result, so callers must not assume
        // every requested id is present.
        DynamicObject[] evtDispatchBills = BusinessDataServiceHelper.load("fah_evt_dispatch_scheme", selectProperty, new QFilter[]{qFilter});
        for (DynamicObject evtDispatchBill : evtDispatchBills) {
            EventDispatchScheme evtDispatchSchemeModel = new EventDispatchScheme();
            evtDispatchSchemeModel.setId(evtDispatchBill.getLong("id"));
            evtDispatchSchemeModel.setNumber(evtDispatchBill.getString("number"));
            evtDispatchSchemeModel.setName(evtDispatchBill.getString("name"));
            // Reference fields such as group, org, modifier and creator may be unset, so each is
            // null-checked; an unset reference leaves the matching model field at its default.
            if (evtDispatchBill.getDynamicObject("group") != null)
                evtDispatchSchemeModel.setSrcBillType(evtDispatchBill.getDynamicObject("group").getString("number"));
            // The name field is read raw as an OrmLocaleValue so that all language variants are
            // serialized to JSON, while getString above keeps only one text.
            String multiLangName = FahSerializeHelper.getInstance().toJSONString((OrmLocaleValue) evtDispatchBill.get("name"));
            evtDispatchSchemeModel.setMultiLangName(multiLangName);
            if (evtDispatchBill.getDynamicObject("org") != null) {
                evtDispatchSchemeModel.setDefaultOrg(evtDispatchBill.getDynamicObject("org").getLong("id"));
                evtDispatchSchemeModel.setOrgNumber(evtDispatchBill.getDynamicObject("org").getString("number"));
            }
            evtDispatchSchemeModel.setCheckStatus(evtDispatchBill.getString("checkstatus"));
            evtDispatchSchemeModel.setLastCheckTime(evtDispatchBill.getDate("lastchecktime"));
            evtDispatchSchemeModel.setSystem(evtDispatchBill.getBoolean("issystem"));
            evtDispatchSchemeModel.setDescription(evtDispatchBill.getString("description"));
            evtDispatchSchemeModel.setModifyTime(evtDispatchBill.getDate("modifytime"));
            if (evtDispatchBill.getDynamicObject("modifier") != null)
                evtDispatchSchemeModel.setModifier(evtDispatchBill.getDynamicObject("modifier").getString("number"));
            evtDispatchSchemeModel.setCreateTime(evtDispatchBill.getDate("createtime"));
            if (evtDispatchBill.getDynamicObject("creator") != null)
                evtDispatchSchemeModel.setCreator(evtDispatchBill.getDynamicObject("creator").getString("number"));
            evtDispatchSchemeModel.setMasterId(evtDispatchBill.getLong("masterid"));
            evtDispatchSchemeModel.setEnable(evtDispatchBill.getString("enable"));
            evtDispatchSchemeModel.setStatus(evtDispatchBill.getString("status"));
            String fieldSetting = evtDispatchBill.getString("fieldsetting");
            // Zone field settings are stored as JSON text; an empty value leaves the setting unset
            // rather than deserializing an empty string.
            if (StringUtils.isNotEmpty(fieldSetting)) {
                evtDispatchSchemeModel.setZoneFieldSettingInfo(FahSerializeHelper.fromJsonString(fieldSetting, DispatchZoneFieldSettingInfo.class));
            }
            // The org map is keyed by the value passed as maptype in
            // getMappingValueTypeOrgByDisID, which here is the scheme id.
            if (mappingValueTypeOrg.containsKey(evtDispatchSchemeModel.getId()))
                evtDispatchSchemeModel.setUsableOrgs(mappingValueTypeOrg.get(evtDispatchSchemeModel.getId()));
            List<EventDispatchRuleData> evtDispatchRuleDatas = evtDisRuleDetailMap.get(evtDispatchSchemeModel.getId());
            // Details are set only when the list is non-empty, so a scheme without rules keeps
            // whatever default EventDispatchScheme holds.
            if (evtDispatchRuleDatas != null && evtDispatchRuleDatas.size() > 0) {
                evtDispatchSchemeModel.setEventDisRuleDetails(evtDispatchRuleDatas);
            }
            List<DynamicObject> condRuleList = condRuleMap.get(evtDispatchSchemeModel.getId());
            if (condRuleList != null && !condRuleList.isEmpty()) {
                // Builds value zone to org id to value-setting id. For example, rows (zoneA, org
                // 100, 7) and (zoneA, org 200, 9) give {zoneA: {100: 7, 200: 9}}. A second row
                // with the same zone and org overwrites the first.
                Map<String, Map<Long, Long>> valueSettings = new HashMap<>(8);
                for (DynamicObject condRule : condRuleList) {
                    valueSettings.computeIfAbsent(condRule.getString("valuezone"), k -> new HashMap<>())
                            .put(condRule.getLong("orgid"), condRule.getLong("valuesettingid"));
                }
                evtDispatchSchemeModel.setValueSettings(valueSettings);
            }
            // 批量查询条件取值并构建 ID 到编码的映射到方案中
            buildCondValueIdToNumberMap(evtDispatchSchemeModel);

            // The result is keyed by scheme id, so a scheme id loaded twice would keep only the
            // last model built.
            eventDispatchSchemeMap.put(evtDispatchSchemeModel.getId(), evtDispatchSchemeModel);
        }

        return eventDispatchSchemeMap;
    }


    /**
     * 按方案查询事件分派规则组合
     */
    public static Map<Long, EventGenRuleGrp> getEvtDisRuleCombinationByDisID(List<Long> dispatchIds){
        Map<Long, EventGenRuleGrp> result = new HashMap<>(16);

        // Unlike getEvtDisScheModelInfo, there is no empty-list guard here, so callers pass a
        // non-null list.
        QFilter qFilter = new QFilter("dispatchid", "in", dispatchIds);
        String selectProperty = "id,number,valuezone,dispatchid,entryentity,entryentity.evtgenrule,entryentity.evtgenrule.number";
        DynamicObject[] evtDisRuleCombinationBills =
                BusinessDataServiceHelper.load("fah_evt_disp_en", selectProperty, new QFilter[]{qFilter});
        for (DynamicObject evtDisRuleCombinationBill : evtDisRuleCombinationBills) {
            EventGenRuleGrp eventGenRuleGrp = EventGenRuleGrp.fromDynamicObject(evtDisRuleCombinationBill);
            // The value zone is set explicitly after fromDynamicObject, so it reflects the bill's
            // valuezone field whatever the factory does.
            eventGenRuleGrp.setValueZone(evtDisRuleCombinationBill.getString("valuezone"));
            Long id = evtDisRuleCombinationBill.getLong("id");
            result.put(id, eventGenRuleGrp);
        }
        return result;
    }


    /**
     * 按方案查询事件分派规则明细
     */
    public static Map<Long, List<EventDispatchRuleData>> getEvtDisRuleDetailByDisID(List<Long> dispatchIds){
        Map<Long, List<EventDispatchRuleData>> result = new HashMap<>(16);
        SqlBuilder evtDispCfgSb = new SqlBuilder();
        evtDispCfgSb.append("select fid,fdispatchid,forgid,fvaluezone,fdispgrp,fhashcode,fenable,fneedgenevt," +
                "feffectdate,fexpiredate,fserialnumber,fstatus,ftxtattr1,ftxtattr2,ftxtattr3,ftxtattr4,ftxtattr5," +
                "ftxtattr6,ftxtattr7,ftxtattr8,ftxtattr9,ftxtattr10,frulenote from t_fah_evt_disp_rule where ");
        // dispatchIds must be non-null here, since toArray is called before any size check.
        evtDispCfgSb.appendIn("fdispatchid", dispatchIds.toArray());
        // The dataset is closed by try-with-resources, so both passes over it, and the copy, must
        // finish inside this block.
        try (DataSet dataset = DB.queryDataSet(FahQueryEvtDisScheModelUtil.class.getName(), FAHCommonConstant.AI, evtDispCfgSb)) {
            // 复制数据集，先遍历副本收集组织ID，原数据集留待后续遍历
            DataSet datasetCopy = dataset.copy();
            Set<Long> orgIds = new HashSet<>();
            // 收集所有有效的组织ID
            while (datasetCopy.hasNext()) {
                Row row = datasetCopy.next();
                Long orgId = row.getLong("forgid");
                // Org id 0 is treated as "no org" and is left out of the org lookup; such rules
                // get no org number.
                if (orgId != 0L) {
                    orgIds.add(orgId);
                }
            }
            // Org numbers for all rules are fetched in one query instead of one per row.
            DynamicObjectCollection useOrgs =
                    QueryServiceHelper.query("bos_org", "id,number", new QFilter("id", "in", orgIds).toArray());
            // 遍历原始数据集，构建规则详情
            while (dataset.hasNext()) {
                Row row = dataset.next();
                Long dispatchId = row.getLong("fdispatchid");
                // Rows are grouped by dispatch id, creating the list on first sight of each
                // scheme.
                List<EventDispatchRuleData> eventDispatchRuleDatas = result.get(dispatchId);
                if (eventDispatchRuleDatas == null) {
                    eventDispatchRuleDatas = new ArrayList<>();
                }
                EventDispatchRuleData evtDispatchRuleData = new EventDispatchRuleData();
                // 设置ID（主键）
                evtDispatchRuleData.setId(row.getLong("fid"));
                // 设置方案ID
                evtDispatchRuleData.setDispatchId(dispatchId);
                Long orgId = row.getLong("forgid");
                // Each row scans the fetched org list linearly for its org id; an id with no match
                // leaves orgNumber unset.
                Optional<DynamicObject> first = useOrgs.stream().filter(org -> org.getLong("id") == orgId.longValue()).findFirst();
                first.ifPresent(dynamicObject -> evtDispatchRuleData.setOrgNumber(dynamicObject.getString("number")));
                // 设置组织ID
                evtDispatchRuleData.setOrgId(orgId);
                // 设置取值区域
                evtDispatchRuleData.setValueZone(row.getString("fvaluezone"));
                // 设置分派分组
                evtDispatchRuleData.setDispGrp(row.getLong("fdispgrp"));
                // 设置哈希码
                evtDispatchRuleData.setHashcode(row.getLong("fhashcode"));
                // 设置是否启用
                evtDispatchRuleData.setEnable(row.getString("fenable"));
                // 设置是否需要生成事件
                evtDispatchRuleData.setNeedGenEvt(row.getString("fneedgenevt"));
                // 设置生效日期
                evtDispatchRuleData.setEffectDate(row.getDate("feffectdate"));
                // 设置失效日期
                evtDispatchRuleData.setExpireDate(row.getDate("fexpiredate"));
                // 设置排序
                evtDispatchRuleData.setSerialNumber(row.getInteger("fserialnumber"));
                // 设置状态
                evtDispatchRuleData.setStatus(row.getString("fstatus"));
                // 设置自定义属性1
                evtDispatchRuleData.setFtxtattr1(row.getString("ftxtattr1"));
                // 设置自定义属性2
                evtDispatchRuleData.setFtxtattr2(row.getString("ftxtattr2"));
                // 设置自定义属性3
                evtDispatchRuleData.setFtxtattr3(row.getString("ftxtattr3"));
                // 设置自定义属性4
                evtDispatchRuleData.setFtxtattr4(row.getString("ftxtattr4"));
                // 设置自定义属性5
                evtDispatchRuleData.setFtxtattr5(row.getString("ftxtattr5"));
                // 设置自定义属性6
                evtDispatchRuleData.setFtxtattr6(row.getString("ftxtattr6"));
                // 设置自定义属性7
                evtDispatchRuleData.setFtxtattr7(row.getString("ftxtattr7"));
                // 设置自定义属性8
                evtDispatchRuleData.setFtxtattr8(row.getString("ftxtattr8"));
                // 设置自定义属性9
                evtDispatchRuleData.setFtxtattr9(row.getString("ftxtattr9"));
                // 设置自定义属性10
                evtDispatchRuleData.setFtxtattr10(row.getString("ftxtattr10"));
                // 设置备注
                evtDispatchRuleData.setRuleNote(row.getString("frulenote"));
                // 将本次构建的规则详情加入该方案的规则详情列表中
                eventDispatchRuleDatas.add(evtDispatchRuleData);
                // Putting the same list back on every row is harmless; it just ensures a newly
                // created list is stored.
                result.put(dispatchId, eventDispatchRuleDatas);
            }
        }
        // 查询和关联规则明细涉及的规则组合Map
        if (dispatchIds.size() > 0) {
            // Combinations are fetched once for all schemes and joined through each rule's
            // dispGrp. A dispGrp with no combination leaves the rule without one.
            Map<Long, EventGenRuleGrp> evtDisRuleCombinations = getEvtDisRuleCombinationByDisID(dispatchIds);
            // 遍历规则详情列表，设置规则组合信息
            Set<Map.Entry<Long, List<EventDispatchRuleData>>> entries = result.entrySet();
            for (Map.Entry<Long, List<EventDispatchRuleData>> detail : entries) {
                List<EventDispatchRuleData> ruleDatas = detail.getValue();
                for (EventDispatchRuleData eventDispatchRuleData : ruleDatas) {
                    Long dispGrpId = eventDispatchRuleData.getDispGrp();
                    // 根据规则组合ID获取对应的规则组合对象
                    EventGenRuleGrp eventGenRuleGrp = evtDisRuleCombinations.get(dispGrpId);
                    if (eventGenRuleGrp != null) {
                        // Rules that share a dispGrp receive the same EventGenRuleGrp instance, so
                        // its dispatchId ends up as the dispatch id of whichever such rule is
                        // visited last.
                        eventGenRuleGrp.setDispatchId(eventDispatchRuleData.getDispatchId());
                        // 设置规则组合信息
                        eventDispatchRuleData.setEventGenRuleGrp(eventGenRuleGrp);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Fills the scheme's map from condition-setting id to number, using the value-setting ids
     * collected from its valueSettings. With no settings, no ids or no matching rows, the map is
     * left unset.
     */
    private static void buildCondValueIdToNumberMap(EventDispatchScheme scheme) {
        Map<String, Map<Long, Long>> valueSettings = scheme.getValueSettings();
        if (valueSettings == null || valueSettings.isEmpty()) {
            return;
        }

        Set<Long> condValueIds = new HashSet<>();
        // Ids are gathered across all zones and orgs into a set, so a setting used by several orgs
        // is queried once.
        for (Map<Long, Long> condValueMap : valueSettings.values()) {
            if (condValueMap != null) {
                condValueIds.addAll(condValueMap.values());
            }
        }
        if (condValueIds.isEmpty()) {
            return;
        }

        // One query per scheme; for example, settings {zoneA: {100: 7, 200: 7}} query only id 7.
        DynamicObjectCollection condValues = QueryServiceHelper.query(
                "fah_condition_setting",
                "id,number",
                new QFilter("id", "in", condValueIds).toArray());
        if (condValues == null || condValues.isEmpty()) {
            return;
        }

        Map<Long, String> idToNumberMap = new HashMap<>(condValues.size());
        for (DynamicObject condValue : condValues) {
            idToNumberMap.put(condValue.getLong("id"), condValue.getString("number"));
        }
        // Ids with no fah_condition_setting row are missing from the map, so lookups for them
        // return null.
        scheme.setCondValueIdToNumberMap(idToNumberMap);

    }

    /**
     * Groups condition-rule rows by dispatch id. The raw DynamicObject rows are kept so that
     * getEvtDisScheModelInfo can read orgid, valuezone and valuesettingid from them. A null query
     * result yields an empty map.
     */
    private static Map<Long, List<DynamicObject>> getCondRuleByDisID(List<Long> dispatchIds) {
        Map<Long, List<DynamicObject>> result = new HashMap<>(16);
        DynamicObjectCollection condRules =
                QueryServiceHelper.query("fah_evt_disp_rule_cond", "id,dispatchid,orgid,valuezone,valuesettingid",
                        new QFilter("dispatchid", "in", dispatchIds).toArray());
        if (condRules != null) {
            for (DynamicObject condRule : condRules) {
                result.computeIfAbsent(condRule.getLong("dispatchid"), k -> new ArrayList<>()).add(condRule);
            }
        }
        return result;
    }

    /**
     * 按映射类型ID查询映射类型可用组织
     */
    public static Map<Long, List<MappingValueTypeOrg>> getMappingValueTypeOrgByDisID(List<Long> dispatchIds){
        // Returns usable orgs grouped by maptype, matching the ids given against the maptype
        // field.
        Map<Long, List<MappingValueTypeOrg>> result = new HashMap<>(16);
        QFilter qFilter = new QFilter("maptype", "in", dispatchIds);
        String selectProperty = "maptype,ownorg,orgtype,iscustom,description,targetbaseprop";
        DynamicObject[] evtDispatchMapOrgs =
                BusinessDataServiceHelper.load("fah_valmap_type_org", selectProperty, new QFilter[]{qFilter});
        for (DynamicObject evtDispatchMapOrg : evtDispatchMapOrgs) {
            long maptypeId = evtDispatchMapOrg.getLong("maptype");
            List<MappingValueTypeOrg> mappingValueTypeOrgs = result.get(maptypeId);
            if (mappingValueTypeOrgs == null) {
                mappingValueTypeOrgs = new ArrayList<>();
            }
            DynamicObject ownOrg = evtDispatchMapOrg.getDynamicObject("ownorg");
            // Rows without an owning org are skipped; a maptype whose rows all lack one never gets
            // a map entry.
            if (ownOrg != null) {
                // The org id comes from the primary key value, converted through its string form
                // to a Long.
                Long ownOrgId = Long.parseLong(ownOrg.getPkValue().toString());
                MappingValueTypeOrg mapOrg = new MappingValueTypeOrg(ownOrgId, ownOrg.getString("number"), ownOrg.getString("name"),
                        evtDispatchMapOrg.getString("description"), evtDispatchMapOrg.getString("orgtype"), evtDispatchMapOrg.getBoolean("iscustom"));
                mapOrg.setMaptype(maptypeId);
                mapOrg.setTargetBaseProp(evtDispatchMapOrg.getString("targetbaseprop"));
                mappingValueTypeOrgs.add(mapOrg);
                // The list is stored only after an org is added, so every list in the result is
                // non-empty.
                result.put(maptypeId, mappingValueTypeOrgs);
            }
        }
        return result;
    }
}
