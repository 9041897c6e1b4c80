/*
 * Helpers for the event dispatch scheme form. They cover entity metadata lookups for bill fields
 * and entry zones, the organisation tree, number-to-name joining, and staging DELETE change
 * records for existing dispatch rules. Rule groups being edited live in the page cache under
 * SCHEME_SET_EVT_RULE_CACHE_KEY as one Base64-serialized map from group id to EventGenRuleGrp.
 * Every cache method deserializes the whole map, changes it and writes all of it back, so an
 * object read from the cache changes nothing until it is put back. cacheAllSchemeEntryData seeds
 * the map from saved records, and saveDispatchSchemeOfValueSetting persists the groups from such a
 * serialized map.
 */
package kd.fi.v2.fah.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.sequence.SequenceReader;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.event.DataChangeTypeEnum;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.dao.config.event.FahDispatchRuleDaoImpl;
import kd.fi.v2.fah.datasource.FahQueryEntitySrcType;
import kd.fi.v2.fah.event.DispatchZoneFieldSettingInfo;
import kd.fi.v2.fah.event.DispatchZoneInfo;
import kd.fi.v2.fah.models.MappingValueTypeOrg;
import kd.fi.v2.fah.models.event.dispatch.EventDispatchRuleData;
import kd.fi.v2.fah.models.event.dispatch.EventGenRuleGrp;
import kd.fi.v2.fah.utils.StringUtils;

public class EventDispatchSchemeUtils {

    /**
     * Maximum length of a rule group's show name returned by both getFullName methods.
     */
    public static final int EVENT_RULE_NAME_LENGTH = 2000;

    /**
     * Turns every existing rule row that matches the scheme, batch, org and value zone into a
     * DELETE change record. Each record is disabled, does not generate events, has status A and
     * group 0. All records are written to the temp data in one call, and nothing is written when
     * no rows match. The data set is closed by try-with-resources before the insert.
     */
    public static void generateDeleteData(Long pkId, String batchId, Long orgId, String valueZone) {
        List<EventDispatchRuleData> deleteData = new LinkedList<>();
        try (DataSet dataSet = FahDispatchRuleDaoImpl.queryDataSet(pkId, batchId, orgId, valueZone, null, null)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                EventDispatchRuleData data = new EventDispatchRuleData();
                data.setId(row.getLong("id"));
                data.setInParamKey(new LinkedList<>());
                data.setDispatchId(pkId);
                data.setSerialNumber(row.getInteger("serialnumber"));
                data.setOrgId(row.getLong("orgid"));
                data.setValueZone(row.getString("valuezone"));
                data.setBatchId(batchId);
                data.setEnable("0");
                data.setNeedGenEvt("0");
                data.setStatus("A");
                data.setChangeType(DataChangeTypeEnum.DELETE.getCode());
                data.setDispGrp(0L);
                deleteData.add(data);
            }
        }
        if (!deleteData.isEmpty()) {
            Map<DataChangeTypeEnum, List<EventDispatchRuleData>> tempData = new HashMap<>();
            tempData.put(DataChangeTypeEnum.DELETE, deleteData);
            FahDispatchRuleDaoImpl.insertTempData(null, tempData);
        }
    }

    /**
     * Fields are checked before entities, so when a key names both, the field's display name wins;
     * a key matching neither returns null.
     */
    public static String findFieldNameByNumber(String sourceBill, String zone) {
        MainEntityType mainEntityType = FahQueryEntitySrcType.getMainEntityType(sourceBill);
        if (mainEntityType.getAllFields().containsKey(zone)) {
            return ((IDataEntityProperty) mainEntityType.getAllFields().get(zone)).getDisplayName().getLocaleValue();
        } else if (mainEntityType.getAllEntities().containsKey(zone)) {
            return mainEntityType.getAllEntities().get(zone).getDisplayName().getLocaleValue();
        } else {
            return null;
        }
    }

    /**
     * Link entry types are skipped even when their name is in numbers. Items follow the metadata's
     * entity order, not the order of numbers.
     */
    public static List<ComboItem> getComboItemList(String sourceBill, Collection<String> numbers) {
        List<ComboItem> items = new ArrayList<>();
        MainEntityType mainEntityType = FahQueryEntitySrcType.getMainEntityType(sourceBill);
        for (EntityType entityType : mainEntityType.getAllEntities().values()) {
            if (entityType instanceof LinkEntryType) {
                continue;
            }
            if (numbers.contains(entityType.getName())) {
                ComboItem comboItem = new ComboItem();
                comboItem.setCaption(new LocaleString(entityType.getDisplayName().toString()));
                comboItem.setValue(entityType.getName());
                items.add(comboItem);
            }
        }
        return items;
    }

    /**
     * When the field is absent this returns a readable message instead of null, so callers always
     * get text to show.
     */
    public static String getSourceBillEntryName(String sourcebill, String sourcefield) {
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(sourcebill);
        if (null == mainEntityType.getAllFields().get(sourcefield)) {
            return sourcebill + "bill metadata not contains field:" + sourcefield;
        } else {
            return ((IDataEntityProperty) mainEntityType.getAllFields().get(sourcefield)).getDisplayName().getLocaleValue();
        }
    }

    /**
     * Linear scan comparing primitive long values, so equal ids in different Long objects still
     * match. id must be non-null, and the method returns null when no org matches.
     */
    public static MappingValueTypeOrg findOrgById(List<MappingValueTypeOrg> orgList, Long id) {
        for (MappingValueTypeOrg org : orgList) {
            if (org.getId().longValue() == id.longValue()) {
                return org;
            }
        }
        return null;
    }

    /**
     * Builds a flat tree with one level under the root. The first child is the default org, which
     * uses its id as long number and carries a "default organisation" suffix in its text. Custom
     * orgs follow in list order and use their own number. The id-to-node map is also written to
     * the page cache under "treeNodeMap".
     */
    public static TreeNode getRoot(List<MappingValueTypeOrg> orgList, Long orgId, String orgName, IPageCache pageCache) {
        TreeNode root = new TreeNode();
        root.setId("root");
        root.setIsOpened(true);
        root.setText(ResManager.loadKDString("全部组织", "FahValMapEdit_3", "fi-ai-formplugin"));
        Map<String, TreeNode> treeNodeMap = new LinkedHashMap<>();
        TreeNode createOrg = new TreeNode();
        createOrg.setId(ObjectConverterFactory.getString(orgId));
        createOrg.setLongNumber(ObjectConverterFactory.getString(orgId));
        orgName = orgName + ResManager.loadKDString("(默认组织)", "EventDispatchSchemeUtils_0", "fi-ai-business");
        createOrg.setText(orgName);
        treeNodeMap.put(createOrg.getId(), createOrg);
        root.addChild(createOrg);
        if (orgList != null && !orgList.isEmpty()) {
            for (MappingValueTypeOrg org : orgList) {
                // Non-custom orgs are left out. The default org id is skipped here because its
                // node was already added, which keeps ids in the map unique.
                if (org.isCustom() && org.getId().longValue() != orgId.longValue()) {
                    TreeNode node = new TreeNode();
                    String orgGroupId = ObjectConverterFactory.getString(org.getId());
                    node.setId(orgGroupId);
                    node.setText(org.getName());
                    node.setLongNumber(org.getNumber());
                    treeNodeMap.put(orgGroupId, node);
                    root.addChild(node);
                }
            }
        }
        pageCache.put("treeNodeMap", SerializationUtils.serializeToBase64(treeNodeMap));
        return root;
    }

    /**
     * Splits on commas, replaces each number with its name and joins again. For example, "R1,R2"
     * with R1→Cash and R2→Bank gives "Cash,Bank". A number missing from the map is appended as
     * "null".
     */
    public static String getFullNameByFullNumber(String fullnumber, Map<String, String> ruleNumberNameMap) {
        StringBuilder sb = new StringBuilder();
        String[] split = fullnumber.split(",");
        for (String number : split) {
            sb.append(ruleNumberNameMap.get(number)).append(",");
        }
        // Removes only the trailing comma that the loop always adds after the last name.
        sb.deleteCharAt(sb.lastIndexOf(","));
        return sb.toString();
    }

    /**
     * Covers every entity of the bill, link entries included, keyed by entity name.
     */
    public static Map<String,String> getValueZoneInfoMap(String sourceBillNo){
        MainEntityType mainEntityType = FahQueryEntitySrcType.getMainEntityType(sourceBillNo);
        Map<String,String> result = new HashMap<>(mainEntityType.getAllEntities().size());
        for (Map.Entry<String,EntityType> entry :  mainEntityType.getAllEntities().entrySet()){
            result.put(entry.getKey(),entry.getValue().getDisplayName().getLocaleValue());
        }

        return result;
    }

    /**
     * Returns an empty string for a null or empty list; otherwise the model numbers are
     * comma-joined in the order the DAO returns them.
     */
    public static String getNumberStrByPk(List<Object> pKs) {
        if (CollectionUtils.isEmpty(pKs)) {
            return "";
        }
        List<String> numbers = FahDispatchRuleDaoImpl.getModelNumberById(pKs);
        StringBuilder sb = new StringBuilder();
        for (String number : numbers) {
            sb.append(number).append(",");
        }
        // Guard for a DAO result with no numbers, where lastIndexOf would find no comma.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.lastIndexOf(","));
        }
        return sb.toString();
    }

    /**
     * Returns the first zone info whose zone equals the given zone, or null when the zone is
     * empty, the info is null or nothing matches.
     */
    public static DispatchZoneInfo findZoneInfoByZone(String zone, DispatchZoneFieldSettingInfo newInfo) {
        if (StringUtils.isNotEmpty(zone) && newInfo != null) {
            for (DispatchZoneInfo zoneInfo : newInfo) {
                if (zone.equals(zoneInfo.getZone())) {
                    return zoneInfo;
                }
            }
        }
        return null;
    }

    @Deprecated
    public static DynamicObject generateSchemeSetData(Long pkId, Set<Long> evtRulePks){
        DynamicObject obj =  BusinessDataServiceHelper.newDynamicObject("fah_evt_disp_en");
        obj.set("number", ObjectConverterFactory.getString(new Date().getTime()));
        obj.set("dispatchid", pkId);
        DynamicObjectCollection evtgenrule = obj.getDynamicObjectCollection("entryentity");
        for (Long evtRulePk : evtRulePks) {
            DynamicObject  entryObj = evtgenrule.addNew();
            entryObj.set("evtgenrule",evtRulePk);
        }
        return (DynamicObject)SaveServiceHelper.save(new DynamicObject[]{obj})[0];
    }

    /**
     * Loads every saved rule group of cpDispatchId, converts it with the copy flag and points it
     * at dispatchId. It then replaces the whole cached map with the result. When copy is true,
     * id2CpId, owned by the caller, receives old record id → converted entry id. With no saved
     * groups the cache is left as it was.
     */
    public static void cacheAllSchemeEntryData(IPageCache pageCache,Long cpDispatchId,Long dispatchId,boolean copy,Map<Long,Long> id2CpId){
        DynamicObject[] dispatchEntry = BusinessDataServiceHelper.load("fah_evt_disp_en",
                "id,number,dispatchid,entryentity.evtgenrule",
                new QFilter[]{new QFilter("dispatchid", "=", cpDispatchId)}, null);
        if (dispatchEntry == null || dispatchEntry.length == 0) {
            return;
        } else {
            Map<Long, EventGenRuleGrp> cacheMap = new HashMap<>(10);
            for(DynamicObject d : dispatchEntry){
                EventGenRuleGrp entry = EventGenRuleGrp.fromDynamicObject(d,copy);
                entry.setDispatchId(dispatchId);
                cacheMap.put(entry.getId(), entry);
                if(copy){
                    id2CpId.put(d.getLong("id"),entry.getId());
                }
            }
            pageCache.put(SCHEME_SET_EVT_RULE_CACHE_KEY, SerializationUtils.serializeToBase64(cacheMap));
        }
    }

    /**
     * Returns an empty map when nothing is cached. The map is a fresh deserialized copy, so edits
     * to it are lost unless written back.
     */
    public static Map<Long, EventGenRuleGrp> getAllSchemeEntryData(IPageCache pageCache) {
        String cacheStr = pageCache.get(SCHEME_SET_EVT_RULE_CACHE_KEY);
        Map<Long, EventGenRuleGrp> cacheMap ;
        if(StringUtils.isEmpty(cacheStr)){
            cacheMap = new HashMap<>(10);
        }else{
            cacheMap = (Map)SerializationUtils.deSerializeFromBase64(cacheStr);
        }
        return cacheMap;
    }

    /**
     * A missing group gives a new empty EventGenRuleGrp instead of null, so callers need no null
     * check.
     */
    public static EventGenRuleGrp getSchemeEntryData(IPageCache pageCache,Long ruleGrpId){
        String cacheStr = pageCache.get(SCHEME_SET_EVT_RULE_CACHE_KEY);
        Map<Long, EventGenRuleGrp> cacheMap ;
        if(StringUtils.isEmpty(cacheStr)){
            cacheMap = new HashMap<>(10);
        }else{
            cacheMap = (Map)SerializationUtils.deSerializeFromBase64(cacheStr);
        }
        EventGenRuleGrp eventGenRuleGrp = cacheMap.get(ruleGrpId);
        return null==eventGenRuleGrp ? new EventGenRuleGrp() : eventGenRuleGrp;
    }

    /**
     * An entry whose id is already cached replaces the old one.
     */
    public static void cacheSchemeEntryData(IPageCache pageCache,EventGenRuleGrp entry){
        String cacheStr = pageCache.get(SCHEME_SET_EVT_RULE_CACHE_KEY);
        Map<Long, EventGenRuleGrp> cacheMap ;
        if(StringUtils.isEmpty(cacheStr)){
            cacheMap = new HashMap<>(10);
        }else{
            cacheMap = (Map)SerializationUtils.deSerializeFromBase64(cacheStr);
        }
        cacheMap.put(entry.getId(),entry);
        pageCache.put(SCHEME_SET_EVT_RULE_CACHE_KEY, SerializationUtils.serializeToBase64(cacheMap));
    }

    /**
     * Allocates one new id from the fah_evt_disp_en sequence on the ai route. It caches a new
     * group for dispatchId holding the given rule ids, numbered with the current time in
     * milliseconds, and returns that group.
     */
    public static EventGenRuleGrp cacheSchemeEntryData(IPageCache pageCache,Long dispatchId,Set<Long> evtRulePks){
        SequenceReader sReader = new SequenceReader(new DBRoute("ai"));
        Long entryId = sReader.getSequences(new Long[1], "fah_evt_disp_en", 1)[0];
        String cacheStr = pageCache.get(SCHEME_SET_EVT_RULE_CACHE_KEY);
        Map<Long, EventGenRuleGrp> cacheMap ;
        if(StringUtils.isEmpty(cacheStr)){
            cacheMap = new HashMap<>(10);
        }else{
            cacheMap = (Map)SerializationUtils.deSerializeFromBase64(cacheStr);
        }
        EventGenRuleGrp entry = new EventGenRuleGrp(entryId,ObjectConverterFactory.getString(new Date().getTime()), dispatchId, null, new ArrayList(evtRulePks));
        cacheMap.put(entryId, entry);
        pageCache.put(SCHEME_SET_EVT_RULE_CACHE_KEY, SerializationUtils.serializeToBase64(cacheMap));
        return entry;
    }

    /**
     * Returns null when the group is not cached; otherwise the show name is cut to
     * EVENT_RULE_NAME_LENGTH.
     */
    public static String getFullName(IPageCache pageCache,Long schemeSetPk){
        String cacheStr = pageCache.get(SCHEME_SET_EVT_RULE_CACHE_KEY);
        Map<Long, EventGenRuleGrp> cacheMap ;
        if(StringUtils.isEmpty(cacheStr)){
            cacheMap = new HashMap<>(10);
        }else{
            cacheMap = (Map)SerializationUtils.deSerializeFromBase64(cacheStr);
        }
        EventGenRuleGrp entry = cacheMap.get(schemeSetPk);
        return entry!=null ? StringUtils.getLimitString(entry.getShowName(),EVENT_RULE_NAME_LENGTH) : null;
    }

    public static String getFullName(EventGenRuleGrp entry){
        return entry!=null ? StringUtils.getLimitString(entry.getShowName(),EVENT_RULE_NAME_LENGTH) : null;
    }


    /**
     * evtRuleData must be a Base64-serialized group map like the one kept under the cache key.
     * Every entry row with a positive valuesetting must have its group in that map. Rows with
     * valuesetting 0 or less are skipped, and all collected groups are saved in one batch. Nothing
     * is saved when the entry collection is null or empty.
     */
    public static void saveDispatchSchemeOfValueSetting(DynamicObject entity, String evtRuleData) {
        Map<Long, EventGenRuleGrp> cacheMap = (Map)SerializationUtils.deSerializeFromBase64(evtRuleData);
        DynamicObjectCollection entryEntity = entity.getDynamicObjectCollection("entryentity");
        if(null == entryEntity || entryEntity.isEmpty()){
           return;
        }
        List<DynamicObject> ruleGrgs = new ArrayList<>(entryEntity.size());
        for(DynamicObject entry : entryEntity){
            long valueSettingId = entry.getLong("valuesetting");
            if(valueSettingId > 0){
                EventGenRuleGrp eventGenRuleGrp = cacheMap.get(valueSettingId);
                DynamicObject object = eventGenRuleGrp.toDynamicObject();
                ruleGrgs.add(object);
            }
        }
        if(!ruleGrgs.isEmpty()){
            SaveServiceHelper.save(ruleGrgs.toArray(new DynamicObject[0]));
        }
    }

    /**
     * Collects the distinct positive fresultdvfcfgid values of the condition entries of record id,
     * then deletes the fah_evt_disp_en records with those ids. The delete runs only after the data
     * set is closed, and only when ids were found.
     */
    public static void clearOldDataOfValueSettingById(long id){
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fresultdvfcfgid from t_fah_mulcondition_en where fid = ?", id);
        sqlBuilder.append(" and fresultdvfcfgid > 0");
        Set<Long> oldValIds = new HashSet<>(8);
        try (DataSet dataSet = DB.queryDataSet("kd.fi.v2.fah.event.opplugin.FahConditionSettingSaveOp.beginOperationTransaction", FAHCommonConstant.AI, sqlBuilder)) {
            for (Row row : dataSet) {
                oldValIds.add(row.getLong("fresultdvfcfgid"));
            }
        }
        if(!oldValIds.isEmpty()){
            DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("fah_evt_disp_en"),oldValIds.toArray());
        }
    }

    /**
     * Page-cache key under which the serialized id-to-EventGenRuleGrp map is stored.
     */
    public static final String SCHEME_SET_EVT_RULE_CACHE_KEY = "SCHEME_SET_EVT_RULE_CACHE_KEY";

}
