/*
 * Holds the per-rule working state for generating accounting entries from one bill entity: which
 * source bills and events are involved, each event's supplementary row, its line data and account
 * books, and which heads and lines have already been built. Callers add source and event ids and
 * supplementary rows, then call initEventLineData once the event ids are complete, then walk each
 * source bill, using the lookups to find its events and the next unbuilt line. A system parameter
 * read per instance picks between the legacy structures (list-based maps, six-part line keys) and
 * the V2 structures (tuple-keyed maps that record as they check), and the two sets of methods
 * should not be mixed.
 */
package kd.fi.v2.fah.services.dto;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.fi.ai.util.SysParamConfig;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.dao.FahGenerateXLADataDao;
import kd.fi.v2.fah.datasource.FahQueryEntitySrcType;
import kd.fi.v2.fah.models.common.FourValueTuple;
import kd.fi.v2.fah.models.common.ThreeValueTuple;
import kd.fi.v2.fah.models.xla.XLAAccountBook;
import kd.fi.v2.fah.storage.tables.common.MultiDimValueKey;

/**
 * 单规则产凭证数据源
 */
public class SingleGenXLADataSource {



    /**
     * Boolean.parseBoolean yields true only for the text "true" in any case, so any other
     * configured value selects the legacy structures.
     */
    private final boolean useNewEvtDataCatchStructure = Boolean.parseBoolean(SysParamConfig.get("fah.xla.useNewEvtDataCatchStructure", "true"));

    public boolean isUseNewEvtDataCatchStructure() {
        return useNewEvtDataCatchStructure;
    }

    private final String billEntityName;
    private final Long ruleId;
    private Long acctRuleId = 0L;
    private Set<Object> srcIds = new HashSet<>();
    private Set<Long> eventIds = new HashSet<>();
    private int ruleVersion;
    private Long sysType;
    private Long sysId;

    /**
     * Events that failed; this class only collects them and never reads them.
     */
    private Set<Long> hasErrorEventIds = new HashSet<>();

    /**
     * Keyed by event id; each row holds the source bill id at index 0, the source entry id at
     * index 4 and the entry property name at index 5.
     */
    private final Map<Long, Object[]> supData = new HashMap<>();
    /**
     * Legacy lookup from (bill id, entry id, or 0 when the rule org is the head) to event ids.
     */
    private final Map<PairTuple<Long, Long>, List<Long>> _srcBillToEvtIdLookupMap;
    private final Map<PairTuple<Long, Long>, Set<Long>> _srcBillToEvtIdLookupMapV2;

    private Map<Long, List<Object[]>> eventLineData = new HashMap<>();

    private Map<ThreeValueTuple<Long, Long, Long>, Object[]> eventLineDataV2 = new HashMap<>();

    private Map<Long, Collection<XLAAccountBook>> eventAcctBookCache = new HashMap<>();

    private boolean currEventRuleOrgIsHead = false;

    /**
     * Head keys (source id, entry id, accounting purpose) already built; shared by
     * hasBuildXLAHeadData, checkEvtIsDone and checkEvtIsDoneV2.
     */
    private final Set<ThreeValueTuple<Long, Long, Long>> __buildedXLAHeadDataLookupSet;

    private final Set<MultiDimValueKey> __buildXLALineDataLookupSet;

    private final Set<FourValueTuple<Long, Long, Long, Long>> __buildXLALineDataLookupSetV2;

    private QFilter qfilter;


    public SingleGenXLADataSource(String billEntityName, Long ruleId) {
        this.billEntityName = billEntityName;
        this.ruleId = ruleId;
        this.__buildedXLAHeadDataLookupSet = new HashSet<>(16);
        this._srcBillToEvtIdLookupMap = new HashMap<>(16);
        this._srcBillToEvtIdLookupMapV2 = new HashMap<>(16);
        this.__buildXLALineDataLookupSet = new HashSet<>(16);
        this.__buildXLALineDataLookupSetV2 = new HashSet<>(16);
    }

    /**
     * Loads exactly one of the two line maps, so call it after all event ids are added; the other
     * map stays as it is.
     */
    public void initEventLineData(Boolean isPreview) {
        if (useNewEvtDataCatchStructure) {
            this.eventLineDataV2 = FahGenerateXLADataDao.getEventLineDataV2(isPreview, eventIds);
        } else {
            this.eventLineData = FahGenerateXLADataDao.getEventLineData(isPreview, eventIds);
        }
    }

    public Set<Object> getSrcIds() {
        return srcIds;
    }

    public void setSrcIds(Set<Object> srcIds) {
        this.srcIds = srcIds;
    }

    public void addSrcId(Object srcId) {
        this.srcIds.add(srcId);
    }

    public Set<Long> getEventIds() {
        return eventIds;
    }

    public void setEventIds(Set<Long> eventIds) {
        this.eventIds = eventIds;
    }

    public void addEventId(Long eventId) {
        this.eventIds.add(eventId);
    }

    public int getRuleVersion() {
        return ruleVersion;
    }

    public void setRuleVersion(int ruleVersion) {
        this.ruleVersion = ruleVersion;
    }

    public Long getSysType() {
        return sysType;
    }

    public void setSysType(Long sysType) {
        this.sysType = sysType;
    }

    public Long getSysId() {
        return sysId;
    }

    public void setSysId(Long sysId) {
        this.sysId = sysId;
    }

    public String getBillEntityName() {
        return billEntityName;
    }

    public Long getRuleId() {
        return ruleId;
    }

    public Set<Long> getHasErrorEventIds() {
        return hasErrorEventIds;
    }

    public void setHasErrorEventIds(Set<Long> hasErrorEventIds) {
        this.hasErrorEventIds = hasErrorEventIds;
    }

    public void addHasErrorEventIds(Long hasErrorEventId) {
        this.hasErrorEventIds.add(hasErrorEventId);
    }

    public Map<Long, Object[]> getSupData() {
        return supData;
    }

    /**
     * In legacy mode the key depends on currEventRuleOrgIsHead at call time, so that flag must be
     * set before rows are added or getEventIds will look under a different key.
     */
    public void putSupData(Long key, Object[] value) {
        this.supData.put(key, value);

        Long srcBillId = ObjectConverterFactory.getLong(value[0]);
        Long srcBillEntryId = ObjectConverterFactory.getLong(value[4]);


        // V2 always keys on the real entry id and keeps a set, so a repeated event id is stored
        // once.
        if (useNewEvtDataCatchStructure) {
            this._srcBillToEvtIdLookupMapV2
                    .computeIfAbsent(
                            new PairTuple<>(srcBillId, srcBillEntryId),
                            v -> new HashSet<>(1)
                    ).add(key);
        } else {
            // Head-org rules collapse all entries of a bill to entry 0, matching the 0L lookup in
            // getEventIds.
            long entityMainId = currEventRuleOrgIsHead ? 0L : srcBillEntryId;

            this._srcBillToEvtIdLookupMap
                    .computeIfAbsent(
                            new PairTuple<>(srcBillId, entityMainId),
                            v -> new LinkedList<>()
                    ).add(key);
        }

    }

    public void hasBuildXLAHeadData(Long srcId, Long srcEntryId, Long accountPurposeId) {
        this.__buildedXLAHeadDataLookupSet.add(new ThreeValueTuple<>(srcId, srcEntryId, accountPurposeId));
    }

    public boolean checkEvtIsDone(Long srcId, Long srcEntryId, Long accountPurposeId) {
        return this.__buildedXLAHeadDataLookupSet.contains(
                new ThreeValueTuple<>(srcId, srcEntryId, accountPurposeId)
        );
    }


    public boolean isCurrEventRuleOrgIsHead() {
        return currEventRuleOrgIsHead;
    }

    public void setCurrEventRuleOrgIsHead(boolean currEventRuleOrgIsHead) {
        this.currEventRuleOrgIsHead = currEventRuleOrgIsHead;
    }


    /**
     * Returns a new copy, so callers may change it freely; an unknown key gives an empty set.
     * Example: bill 5 with events 11 and 12 added while the head flag was true is found by (5, any
     * entry).
     */
    public Set<Long> getEventIds(Long srcId, Long srcEntryId) {
        if (currEventRuleOrgIsHead) {
            return new HashSet<>(
                    this._srcBillToEvtIdLookupMap.getOrDefault(new PairTuple<>(srcId, 0L), new LinkedList<>())
            );
        } else {
            return new HashSet<>(
                    this._srcBillToEvtIdLookupMap.getOrDefault(new PairTuple<>(srcId, srcEntryId), new LinkedList<>())
            );
        }
    }


    public Map<Long, Collection<XLAAccountBook>> getEventAcctBookCache() {
        return eventAcctBookCache;
    }

    public void setEventAcctBookCache(Map<Long, Collection<XLAAccountBook>> eventAcctBookCache) {
        this.eventAcctBookCache = eventAcctBookCache;
    }

    public void putEventAcctBookCache(Long eventId, Collection<XLAAccountBook> acctBooks) {
        this.eventAcctBookCache.put(eventId, acctBooks);
    }

    public Map<Long, List<Object[]>> getEventLineData() {
        return eventLineData;
    }

    /**
     * Returns null for an unknown event, and in V2 mode for every event, since only the legacy
     * load fills this map.
     */
    public List<Object[]> getEventLineData(Long eventId) {
        return eventLineData.get(eventId);
    }

    /**
     * Records a six-part key; getCurrNeedBuildLine consults these keys but never adds them, so the
     * caller must record each line it builds.
     */
    public void hasBuildXLALineData(Long srcId, Long srcEntryId, Long accountPurposeId, Long eventId, Long acctBookId, Long lineTypeId) {
        this.__buildXLALineDataLookupSet.add(new MultiDimValueKey(
                new Object[]{srcId, srcEntryId, accountPurposeId, eventId, acctBookId, lineTypeId})
        );
    }

    public boolean checkHasBuildLine(Long srcId, Long srcEntryId, Long accountPurposeId, Long eventId, Long acctBookId, Long lineTypeId) {
        return this.__buildXLALineDataLookupSet.contains(
                new MultiDimValueKey(new Object[]{srcId, srcEntryId, accountPurposeId, eventId, acctBookId, lineTypeId})
        );

    }

    /**
     * Looks for a line row whose index 0 matches srcEntryId, then srcId, then srcEnteryId_real,
     * using only the first of these that occurs at all, and returns a row whose line type (index
     * 5) has no recorded build under that id. Example: rows (101, type 7) and (101, type 8) with
     * type 7 recorded for entry 101 give the type 8 row. Returns null when the list is empty,
     * nothing matches, or every type in the chosen branch is built; the order among unbuilt types
     * follows a HashSet and is not fixed.
     */
    public Object[] getCurrNeedBuildLine(List<Object[]> eventLineData_currRule,
                                         Long srcId,
                                         Long srcEntryId,
                                         Long srcEnteryId_real,
                                         Long accountPurposeId,
                                         Long eventId,
                                         Long acctBookId) {
        if (eventLineData_currRule.isEmpty()) return null;
        //明细行
        Set<Long> eventSrcEntryIdCol = eventLineData_currRule.stream().map(m -> ObjectConverterFactory.getLong(m[0])).collect(Collectors.toSet());

        // Entry-level rows: the match is checked and recorded under srcEntryId.
        if (eventSrcEntryIdCol.contains(srcEntryId)) {
            //匹配的行是否构建
            Set<Object> LineTypeIds = eventLineData_currRule.stream().filter(f -> srcEntryId.equals(f[0])).map(m -> m[5]).collect(Collectors.toSet());
            for (Object ltId : LineTypeIds) {
                boolean checkHasBuildLine = checkHasBuildLine(srcId, srcEntryId, accountPurposeId, eventId, acctBookId, (Long) ltId);
                if (!checkHasBuildLine) {
                    List<Object[]> match_eventLine = eventLineData_currRule.stream().filter(f -> srcEntryId.equals(f[0]) && ltId.equals(f[5])).collect(Collectors.toList());
                    return match_eventLine.get(0);
                }

            }

        } else if (eventSrcEntryIdCol.contains(srcId)) { // 单据行
            //匹配的行是否构建
            Set<Object> LineTypeIds = eventLineData_currRule.stream().filter(f -> srcId.equals(f[0])).map(m -> m[5]).collect(Collectors.toSet());
            for (Object ltId : LineTypeIds) {
                // Bill-level rows are keyed with srcId in the entry slot too, so
                // hasBuildXLALineData must be called the same way for them to count as built.
                boolean checkHasBuildLine = checkHasBuildLine(srcId, srcId, accountPurposeId, eventId, acctBookId, (Long) ltId);
                if (!checkHasBuildLine) {
                    List<Object[]> match_eventLine = eventLineData_currRule.stream().filter(f -> srcId.equals(f[0]) && ltId.equals(f[5])).collect(Collectors.toList());
                    return match_eventLine.get(0);

                }

            }

        } else if (eventSrcEntryIdCol.contains(srcEnteryId_real)) {
            //匹配的行是否构建
            Set<Object> LineTypeIds = eventLineData_currRule.stream().filter(f -> srcEnteryId_real.equals(f[0])).map(m -> m[5]).collect(Collectors.toSet());

            for (Object ltId : LineTypeIds) {
                // Falls back to the real entry id when the given entry id and bill id both miss.
                boolean checkHasBuildLine = checkHasBuildLine(srcId, srcEnteryId_real, accountPurposeId, eventId, acctBookId, (Long) ltId);

                if (!checkHasBuildLine) {
                    List<Object[]> match_eventLine = eventLineData_currRule.stream().filter(f -> srcEnteryId_real.equals(f[0]) && ltId.equals(f[5])).collect(Collectors.toList());
                    return match_eventLine.get(0);
                }

            }

        }


        return null;
    }

    public Long getAcctRuleId() {
        return acctRuleId;
    }

    public void setAcctRuleId(Long acctRuleId) {
        this.acctRuleId = acctRuleId;
    }


    /**
     * Built once and cached; later changes to srcIds, supData or the head flag do not change the
     * returned filter.
     */
    public QFilter getQfilter() {
        if (qfilter != null) {
            return qfilter;
        }
        // Always filters the bill primary key by srcIds.
        MainEntityType dataEntityType = FahQueryEntitySrcType.getMainEntityType(billEntityName);
        IDataEntityProperty pkProperty = dataEntityType.getPrimaryKey();
        String pkPropName = pkProperty.getName();
        QFilter billIdsFilter = new QFilter(pkPropName, "in", srcIds);
        // For entry-level rules it adds an entry-id filter, taking ids from index 4 of every
        // supplementary row and the property name from index 5 of an arbitrary row, so supData
        // must not be empty here and all rows are expected to name the same property.
        if (!currEventRuleOrgIsHead) {
            //分录取数
            List<Long> mainEntryId = supData.values().stream().map(m -> Long.parseLong(m[4].toString())).collect(Collectors.toList());
            String mainEntityName = (String) supData.values().iterator().next()[5];
            IDataEntityProperty property = dataEntityType.findProperty(mainEntityName);
            // When the named property is not found, only the bill-id filter is used.
            if (property != null) {
                String mainEntityPropName;
                // A property directly on the main entity is addressed as name.id; one inside an
                // entry is addressed as parent.name.id, for example x under entry e gives e.x.id.
                if (property.getParent() instanceof MainEntityType) {
                    mainEntityPropName = property.getName() + ".id";
                } else {
                    mainEntityPropName = property.getParent().getName() + "." + property.getName() + ".id";
                }
                QFilter qFilter = new QFilter(mainEntityPropName, "in", mainEntryId);
                billIdsFilter.and(qFilter);
            }


        }
        this.qfilter = billIdsFilter;
        return this.qfilter;
    }


    /**
     * Returns the stored set itself, so changes made by the caller alter the lookup; a miss gives
     * an immutable empty set.
     */
    public Set<Long> getEventIdsV2(Long srcId, Long evtHeadSrcEntryId) {
        return this._srcBillToEvtIdLookupMapV2.getOrDefault(
                new PairTuple<>(srcId, evtHeadSrcEntryId),
                Collections.emptySet()
        );
    }


    // 记录为已构建，返回此前是否已构建
    public boolean checkHasBuildLineV2(Long eventId, Long evtLineSrcEntryId, Long eventLineRuleId, Long acctPurposeId) {
        // Adding is the test: true means the key was already present, and the key is recorded in
        // both cases.
        return !this.__buildXLALineDataLookupSetV2.add(new FourValueTuple<>(eventId, evtLineSrcEntryId, eventLineRuleId, acctPurposeId));
    }


    /**
     * Only checks and records nothing; it returns true when the key is absent, the opposite of
     * checkHasBuildLineV2's answer for the same state.
     */
    public boolean checkHasBuildLineV2_(Long eventId, Long evtLineSrcEntryId, Long eventLineRuleId, Long acctPurposeId) {
        return !this.__buildXLALineDataLookupSetV2.contains(new FourValueTuple<>(eventId, evtLineSrcEntryId, eventLineRuleId, acctPurposeId));
    }

    /**
     * Direct lookup by (event id, line source entry id, line rule id); null when the key is not
     * loaded, including in legacy mode.
     */
    public Object[] getCurrNeedBuildLineV2(Long eventId,
                                           Long evtLineSrcEntryId,
                                           Long eventLineRuleId) {

        return eventLineDataV2.get(new ThreeValueTuple<>(eventId, evtLineSrcEntryId, eventLineRuleId));
    }

    // 记录为已处理，返回此前是否已处理
    public boolean checkEvtIsDoneV2(Long srcId, Long evtHeadSrcEntryId, Long accountPurposeId) {
        // Shares the head set with hasBuildXLAHeadData, so a head marked through either method
        // counts as done for both.
        return !__buildedXLAHeadDataLookupSet.add(new ThreeValueTuple<>(srcId, evtHeadSrcEntryId, accountPurposeId));
    }


}
