/*
 * Holds the state shared by every batch of one XLA generation run for a single data source and
 * rule. This covers the request id, the preview and logger flags, the report and mapping-writeback
 * contexts, and the head and line insert SQL builders. It also covers per-run maps in
 * CurrTaskXLAInfoContext and base-data caches taken from the task-share component pack of the
 * request. Building it has side effects: it initialises the source's event line data and binds to
 * the request's shared cache. Event and XLA header outcome ids are collected through synchronized
 * adders, and the account-book lookup maps are rebuilt from the cache on every call.
 */
package kd.fi.v2.fah.event.mservice.context;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.flex.FlexProperty;
import kd.fi.v2.fah.cache.task.BaseDataCacheContext;
import kd.fi.v2.fah.cache.task.FahTaskShareCacheFactory;
import kd.fi.v2.fah.dao.FahAsstCheckCacheService;
import kd.fi.v2.fah.models.mapping.context.DataMappingWritebackContext;
import kd.fi.v2.fah.models.xla.XLAAccount;
import kd.fi.v2.fah.models.xla.XLAAccountBook;
import kd.fi.v2.fah.models.xla.XLACashFlowItem;
import kd.fi.v2.fah.optimizor.FahOptimizeControlPanel;
import kd.fi.v2.fah.services.dto.SingleGenXLADataSource;
import kd.fi.v2.fah.sqlbuilder.CreateSqlBuilder;
import kd.fi.v2.fah.sqlbuilder.impl.BaseInsertSqlBuilder;
import kd.fi.v2.fah.task.context.BuildVoucherReportInfoContext;

public class XLADataContext  implements Serializable {

    private static final long serialVersionUID = 4048115038756818905L;
    private final Long requestId;
    private final Boolean isPreview;
    private final Boolean isOpenLogger;
    /**
     * Per-run store for the XLA head id map, the head-to-line id map and the XLA and event error
     * head ids; a new instance is made for each context.
     */
    private final CurrTaskXLAInfoContext currTaskXLAInfoContext = new CurrTaskXLAInfoContext();
    private final SingleGenXLADataSource singleGenXLADataSource;
    private final BaseDataCacheContext baseDataCacheContext;
    private final BuildVoucherReportInfoContext reportContext;
    private final DataMappingWritebackContext mappingWritebackContext;
    private final FahAsstCheckCacheService asstCheckCacheService;
    /**
     * Initial capacity 64. The adders below lock this context before writing to these sets.
     */
    final Set<Long> succEvtHdrIds = new HashSet<>(64);
    final Set<Long> SuccXlaHdrIds = new HashSet<>(64);
    final Set<Long> failEvtHdrIds = new HashSet<>(64);
    /**
     * Java runs field initializers in textual order, so this flag must stay declared above the two
     * builders that test it.
     */
    protected final boolean isDirectWriteXLA = FahOptimizeControlPanel.directWriteXLALine();
    /**
     * In direct-write mode the formal head builder and the plain line builder are used; otherwise
     * the head builder and the temporary line builder are used.
     */
    private final BaseInsertSqlBuilder xlaHeadData = isDirectWriteXLA ? CreateSqlBuilder.createXLAFormalHead() : CreateSqlBuilder.createXLAHead();
    private final BaseInsertSqlBuilder xlaLineData = isDirectWriteXLA ? CreateSqlBuilder.createXLALine() : CreateSqlBuilder.createXLALine_Tmp();


    public XLADataContext(SingleGenXLADataSource singleGenXLADataSource, BuildVoucherReportInfoContext reportContext,
                          Boolean isPreview, Long requestId, Boolean isOpenLogger) {
        this.singleGenXLADataSource = singleGenXLADataSource;
        this.reportContext = reportContext;
        this.isPreview = isPreview;
        this.requestId = requestId;
        this.isOpenLogger = isOpenLogger;
        // The data source is dereferenced here, so it must not be null; this call changes the
        // caller's object before any batch reads its event line data.
        this.singleGenXLADataSource.initEventLineData(isPreview);
        this.mappingWritebackContext = new DataMappingWritebackContext(singleGenXLADataSource.getBillEntityName());
        // The cache comes from the component pack shared under this request id. Contexts of the
        // same request therefore see the same account books, accounts, flex properties and cash
        // flow items.
        FahTaskShareCacheFactory.FahTaskShareComponentPack componentPack =
                FahTaskShareCacheFactory.getInstance()
                        .getTaskShareComponentPack(requestId);
        this.baseDataCacheContext = componentPack.baseDataCacheContext;
        this.asstCheckCacheService = new FahAsstCheckCacheService(5000, 60L);
    }


    // 维护事件处理结果到可全局访问的数据结构
    public synchronized boolean addSuccess_EventHeaderId(Collection<Long> eventHeaderId) {
        // Set.addAll ignores ids already recorded and returns true only if at least one id was
        // new.
        return this.succEvtHdrIds.addAll(eventHeaderId);
    }

    public synchronized boolean addSuccess_XLAHeaderId(Collection<Long> eventHeaderId) {
        return this.SuccXlaHdrIds.addAll(eventHeaderId);
    }

    public synchronized boolean addFailed_EventHeaderId(Collection<Long> eventHeaderId) {
        return this.failEvtHdrIds.addAll(eventHeaderId);
    }

    public Map<String, Long> getXlaHeadIdMap() {
        return currTaskXLAInfoContext.getXlaHeadIdMap();
    }

    public void putXlaHeadIdMap(String key, Long value) {
        this.currTaskXLAInfoContext.getXlaHeadIdMap().put(key, value);
    }

    public Map<Long, Set<Long>> getXlaHeadAndLineMap() {
        return currTaskXLAInfoContext.getXlaHeadAndLineMap();
    }

    public void putXlaHeadAndLineMap(Long key, Set<Long> value) {
        this.currTaskXLAInfoContext.getXlaHeadAndLineMap().put(key, value);
    }

    public SingleGenXLADataSource getSingleGenXLADataSource() {
        return singleGenXLADataSource;
    }

    public Map<String, Collection<XLAAccountBook>> getOrgAndAcctBookMap() {
        return baseDataCacheContext.getOrgAndAcctBookMap();
    }

    /**
     * Writes into the request-wide cache, so the entry is visible to every other context bound to
     * the same request id.
     */
    public void putOrgAndAcctBookMap(String key, Collection<XLAAccountBook> value) {
        this.baseDataCacheContext.getOrgAndAcctBookMap().put(key, value);
    }

    /**
     * Joins the three ids with hyphens. For example, event 10, purpose 2 and book 7 give "10-2-7";
     * a null id is appended as the text "null".
     */
    public String createKey(Long eventId,Long accountPurposeId,Long acctBookId) {
        StringBuilder sb=new StringBuilder();
        sb.append(eventId);
        sb.append("-");
        sb.append(accountPurposeId);
        sb.append("-");
        sb.append(acctBookId);
        return sb.toString();
    }

    /**
     * Rebuilds the map on every call by walking every org's book collection. A book id listed
     * under several orgs keeps the last value visited. Callers that need it repeatedly should hold
     * on to the result.
     */
    public Map<Long,Long> getBookIdAndAcctTableIdMap() {

        Map<Long,Long> result=new HashMap<>();
        for(Collection<XLAAccountBook> acctBooks : this.baseDataCacheContext.getOrgAndAcctBookMap().values()) {
            acctBooks.stream().forEach(f -> result.put(f.getId(), f.getAccountTableId()));
        }
        return result;
    }

    /**
     * Same walk as the account-table map, but the value is the book's period type id.
     */
    public Map<Long,Long> getBookIdAndPeriodTypeIdMap() {
        Map<Long,Long> result=new HashMap<>();
        for(Collection<XLAAccountBook> acctBooks : this.baseDataCacheContext.getOrgAndAcctBookMap().values()) {
            acctBooks.stream().forEach(f -> result.put(f.getId(), f.getPeriodTypeId()));
        }
        return result;
    }

    /**
     * Same walk again, with the book type id as the value.
     */
    public Map<Long,Long> getBookIdAndBookTypeIdMap() {
        Map<Long,Long> result=new HashMap<>();
        for(Collection<XLAAccountBook> acctBooks : this.baseDataCacheContext.getOrgAndAcctBookMap().values()) {
            acctBooks.stream().forEach(f -> result.put(f.getId(), f.getBookTypeId()));
        }
        return result;
    }

    public Map<Long,XLAAccount> getIdAndAccountMap() {
        return baseDataCacheContext.getIdAndAccountMap();
    }

    /**
     * Adds to the request-wide account cache, replacing any account already stored under that id.
     */
    public void addIdAndAccountMap(Long accountId,XLAAccount accountInfo) {
        baseDataCacheContext.getIdAndAccountMap().put(accountId,accountInfo);
    }

    public Map<String, FlexProperty> getAsstAndFlexProperty() {
        return baseDataCacheContext.getAsstAndFlexProperty();
    }

    public Map<Long, XLACashFlowItem> getIdAndCashFlowItemMap() {
        return baseDataCacheContext.getIdAndCashFlowItemMap();
    }

    public Set<Long> getXlaErrorHeadIds() {
        return currTaskXLAInfoContext.getXlaErrorHeadIds();
    }

    public void addXlaErrorHeadIds(Long xlaErrorHeadId) {
        // Adds to the per-run error set; duplicate ids are ignored by the set.
        currTaskXLAInfoContext.getXlaErrorHeadIds().add(xlaErrorHeadId);
    }

    public Set<Long> getEventErrorHeadIds() {
        return currTaskXLAInfoContext.getEventErrorHeadIds();
    }

    public BuildVoucherReportInfoContext getReportContext() {
        return reportContext;
    }

    public DataMappingWritebackContext getMappingWritebackContext() {
        return mappingWritebackContext;
    }

    public Long getRequestId() {
        return requestId;
    }

    public Boolean getPreview() {
        return isPreview;
    }

    public CurrTaskXLAInfoContext getCurrTaskXLAInfoContext() {
        return currTaskXLAInfoContext;
    }

    public BaseDataCacheContext getBaseDataCacheContext() {
        return baseDataCacheContext;
    }

    /**
     * The accumulated head rows are inserted only at the end of the run, after successful heads
     * have been numbered.
     */
    public BaseInsertSqlBuilder getXlaHeadData() {
        return xlaHeadData;
    }

    /**
     * Line rows may be flushed and cleared mid-run once they pass the pre-save threshold, so this
     * builder holds only the rows not yet inserted.
     */
    public BaseInsertSqlBuilder getXlaLineData() {
        return xlaLineData;
    }

    public Boolean getOpenLogger() {
        return isOpenLogger;
    }

    public boolean isDirectWriteXLA() {
        return isDirectWriteXLA;
    }

    public FahAsstCheckCacheService getAsstCheckCacheService() {
        return asstCheckCacheService;
    }
}
