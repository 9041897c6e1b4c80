/*
 * Context of one event generation run (a batch of bills of one dispatch task): task parameters,
 * event rule, query aliases, insert buffers for event headers and temporary event lines, the
 * headers built so far and the cursor state. Event ids, numbers and line ids are fetched ahead in
 * batches, and the reverse dates and multi-amount positions are worked out on first use.
 */
package kd.fi.v2.fah.dao.event.context;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.db.DB;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.FahDataDeleteStatusEnum;
import kd.fi.v2.fah.constant.enums.FahMultiAmountEnum;
import kd.fi.v2.fah.constant.enums.event.FahEventHeadField;
import kd.fi.v2.fah.constant.enums.event.FahEventLineTmpField;
import kd.fi.v2.fah.event.EvtHeadInfo;
import kd.fi.v2.fah.event.FahDisResEvtTaskParam;
import kd.fi.v2.fah.getvaluehandle.GetValueContext;
import kd.fi.v2.fah.getvaluehandle.datainterface.IGetValueHandle;
import kd.fi.v2.fah.job.IFahJobContext;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;
import kd.fi.v2.fah.models.event.eventrule.EventRuleLineCfg;
import kd.fi.v2.fah.models.event.eventrule.EventRuleModelCfg;
import kd.fi.v2.fah.sqlbuilder.impl.BaseInsertSqlBuilder;
import kd.fi.v2.fah.task.executor.impl.FahBaseTaskExecutionBlockImpl;
import kd.fi.v2.fah.util.BuildEvtDataUtil;
import kd.fi.v2.fah.utils.EventDataUtil;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 一次事件生成(一个分流生成任务的一批单据)的上下文: 任务参数、事件规则、查询字段别名、
 * 事件头和事件行的插入缓冲区、已生成的事件头信息, 以及生成过程中的游标状态.
 * 事件头写入 t_fah_event_header, 事件行先写入 t_fah_event_line_tmp.
 */
public class BuildEvtContext {

    /**
     * 预取事件ID和编号的批量
     */
    private static final int ID_FETCH_SIZE = 500;

    /**
     * The job context supplies the request id, preview flag, big-entry threshold and partition
     * group counter; the getters below delegate to it on every call and cache nothing.
     */
    private final IFahJobContext fahJobContext;

    private final FahDisResEvtTaskParam disResEvtTaskParam;

    /**
     * Held as passed in, not copied; getLastReverseDateMap queries with this collection.
     */
    private final Collection<Long> billIds;

    private final Collection<Long> sourceEntryIds;

    /**
     * Buffers rows for t_fah_event_header; both builders use the AI route and the request id as
     * batch id, or 0 when the request id is null.
     */
    private final BaseInsertSqlBuilder<Long> headBuilder;

    /**
     * Buffers rows for t_fah_event_line_tmp; each new row gets its FENTRYID from pollLineId
     * through the row supplier set in the constructor.
     */
    private final BaseInsertSqlBuilder<Long> lineTmpBuilder;

    /**
     * 源单单据体(分录)ID -> 事件头
     */
    private final Map<Long, EvtHeadInfo> evtHeadInfoMap = new LinkedHashMap<>(64);

    /**
     * 生成条件分支ID -> 取值器
     */
    private final Map<Long, IGetValueHandle> gvHandleMap = new HashMap<>(8);

    /**
     * 事件行配置ID -> 最近处理的源单分录ID
     */
    private final Map<Long, Long> lastRowSrcBillEntryIdMap = new HashMap<>(8);

    /**
     * 不再生成事件的重复源单分录ID
     */
    private final Set<Long> repeatBillIds = new HashSet<>(8);

    /**
     * 行数超过大单据阈值且生成成功的事件ID
     */
    private final Set<Long> successBigEntryEvtSet = ConcurrentHashMap.newKeySet();

    /**
     * 调用线程名 -> 异步保存事件行的任务
     */
    private final Map<String, List<FahBaseTaskExecutionBlockImpl<?, ?, String>>> futureListThreadMap_DB = new ConcurrentHashMap<>(4);

    /**
     * Event ids, event numbers and line ids are each fetched ahead ID_FETCH_SIZE at a time and
     * taken off one per poll; the synchronized poll methods guard these queues.
     */
    private final Queue<Long> eventIds = new ArrayDeque<>(ID_FETCH_SIZE);

    private final Queue<String> eventNos = new ArrayDeque<>(ID_FETCH_SIZE);

    private final Queue<Long> lineIds = new ArrayDeque<>(ID_FETCH_SIZE);

    /**
     * Replacing it with a different object drops the cached multiAmtPos, so the positions are
     * worked out again for the new rule.
     */
    private EventRuleModelCfg ruleModelCfg;

    /**
     * Also the date passed to event-number generation; if it is null when a batch of numbers is
     * fetched, the current time is used instead. A batch already fetched keeps its date even if
     * createTime changes afterwards.
     */
    private Date createTime;

    private String bizDateAlias;

    private String bookedDateAlias;

    private String srcBillEntityPkColumnName;

    private String srcBillEntityPkColumnNum;

    private Long currRowBillId;

    private Long lastRowBillId;

    private Map<Long, Boolean> lineTypeEnableMap;

    private GetValueContext getValueContext;

    private boolean singleLineGroup;

    /**
     * volatile, so a value set by one thread is seen by other threads calling isFinish.
     */
    private volatile boolean finish;

    /**
     * Null until getLastReverseDateMap is first called; it is then kept for the life of the
     * context.
     */
    private Map<Long, Date> lastReverseDateMap;

    /**
     * Null means not yet worked out; an empty array computed for a rule without multi-amount
     * settings is cached as well.
     */
    private int[] multiAmtPos;

    public BuildEvtContext(IFahJobContext fahJobContext, FahDisResEvtTaskParam disResEvtTaskParam,
                           Collection<Long> billIds, Collection<Long> sourceEntryIds) {
        this.fahJobContext = fahJobContext;
        this.disResEvtTaskParam = disResEvtTaskParam;
        this.billIds = billIds;
        this.sourceEntryIds = sourceEntryIds;
        long batchId = fahJobContext.getRequestId() == null ? 0L : fahJobContext.getRequestId();
        this.headBuilder = createBuilder(batchId, "t_fah_event_header", FahEventHeadField.getFieldNames());
        this.lineTmpBuilder = createBuilder(batchId, "t_fah_event_line_tmp", FahEventLineTmpField.getFieldNames());
        // Row arrays are sized to the enum and filled by ordinal; a new head row starts with
        // FSTATUS set to the Normal status, and every other column is null until it is set.
        final int headColumnCnt = FahEventHeadField.values().length;
        this.headBuilder.setNewRowSupplier(() -> {
            Object[] row = new Object[headColumnCnt];
            row[FahEventHeadField.FSTATUS.ordinal()] = FahDataDeleteStatusEnum.Normal.get();
            return row;
        });
        final int lineColumnCnt = FahEventLineTmpField.values().length;
        // Each new line row takes its entry id when the row is created.
        this.lineTmpBuilder.setNewRowSupplier(() -> {
            Object[] row = new Object[lineColumnCnt];
            row[FahEventLineTmpField.FENTRYID.ordinal()] = pollLineId();
            return row;
        });
    }

    /**
     * 插入缓冲区; 移到下一行时, 末尾尚未写入值的行会被继续使用, 不会留下空行
     */
    private static BaseInsertSqlBuilder<Long> createBuilder(long batchId, String tableName, String[] fields) {
        BaseInsertSqlBuilder<Long> builder = new BaseInsertSqlBuilder<Long>(batchId, tableName, fields.length, 64) {
            @Override
            public int moveToNextParamRow() {
                // The current row is reused, instead of a new one being added, only when viewMode
                // is false, the cursor points at the last stored row and currentRowChanged is
                // false. For example, with three stored rows, cursor 2 and nothing set on that
                // row, 2 is returned again; once a value is set, super moves on.
                if (!viewMode && cursor >= 0 && cursor == storage.size() - 1 && !currentRowChanged) {
                    return cursor;
                }
                return super.moveToNextParamRow();
            }
        };
        builder.setFields(fields);
        builder.setDbRoute(FAHCommonConstant.AI);
        return builder;
    }

    public IFahJobContext getFahJobContext() {
        return fahJobContext;
    }

    public Long getRequestId() {
        return fahJobContext.getRequestId();
    }

    public boolean isPreview() {
        return fahJobContext.isPreview();
    }

    public int getBigEntrySizeConfig() {
        return fahJobContext.getBigEntrySizeConfig();
    }

    public AtomicInteger getPartitionGrpCode() {
        return fahJobContext.getPartitionGrpCode();
    }

    public FahDisResEvtTaskParam getDisResEvtTaskParam() {
        return disResEvtTaskParam;
    }

    public String getBillType() {
        return disResEvtTaskParam.getBillType();
    }

    /**
     * 源单单据体: 分流任务指定的单据体, 未指定时取事件规则的来源单据体
     */
    public String getSourceEntry() {
        // The task's entry takes precedence; the rule's entry is used only when the task's is
        // empty and a rule has been set, so this can still be null before setRuleModelCfg is
        // called.
        String sourceEntry = disResEvtTaskParam.getSourceEntry();
        if (StringUtils.isEmpty(sourceEntry) && ruleModelCfg != null) {
            sourceEntry = ruleModelCfg.getSourceEntry();
        }
        return sourceEntry;
    }

    public Long getDispatchId() {
        return disResEvtTaskParam.getDispatchId();
    }

    public Long getSrcSysType() {
        return disResEvtTaskParam.getSrcSysType();
    }

    public Long getSrcSysId() {
        return disResEvtTaskParam.getSrcSysId();
    }

    public Collection<Long> getBillIds() {
        return billIds;
    }

    public Collection<Long> getSourceEntryIds() {
        return sourceEntryIds;
    }

    public BaseInsertSqlBuilder<Long> getHeadBuilder() {
        return headBuilder;
    }

    public BaseInsertSqlBuilder<Long> getLineTmpBuilder() {
        return lineTmpBuilder;
    }

    /**
     * 清空已保存的缓冲数据: isHead 为真清事件头缓冲区, 否则清事件行缓冲区
     */
    public void clearSqlParamData(boolean isHead) {
        // Clears only one of the two buffers; the other keeps its rows.
        if (isHead) {
            headBuilder.clear();
        } else {
            lineTmpBuilder.clear();
        }
    }

    public Map<Long, EvtHeadInfo> getEvtHeadInfoMap() {
        return evtHeadInfoMap;
    }

    public Map<Long, IGetValueHandle> getGvHandleMap() {
        return gvHandleMap;
    }

    public Map<Long, Long> getLastRowSrcBillEntryIdMap() {
        return lastRowSrcBillEntryIdMap;
    }

    public Set<Long> getRepeatBillIds() {
        return repeatBillIds;
    }

    public Set<Long> getSuccessBigEntryEvtSet() {
        return successBigEntryEvtSet;
    }

    public Map<String, List<FahBaseTaskExecutionBlockImpl<?, ?, String>>> getFutureListThreadMap_DB() {
        return futureListThreadMap_DB;
    }

    /**
     * 下一个事件ID(批量预取)
     */
    public synchronized Long pollEventId() {
        // The first call fetches 500 ids from the t_fah_event_header sequence; the next 499 calls
        // are served from the queue, and the 501st fetches again.
        if (eventIds.isEmpty()) {
            for (long id : DB.genLongIds("t_fah_event_header", ID_FETCH_SIZE)) {
                eventIds.add(id);
            }
        }
        return eventIds.poll();
    }

    /**
     * 下一个事件编号(批量预取)
     */
    public synchronized String pollEventNo() {
        if (eventNos.isEmpty()) {
            eventNos.addAll(EventDataUtil.genEventNoString(createTime == null ? new Date() : createTime, ID_FETCH_SIZE));
        }
        return eventNos.poll();
    }

    /**
     * The id comes from t_fah_event_line's sequence even though the row is first written to the
     * temporary table, because FahEventRuleDao.copyDataToFormalLine later copies fentryid
     * unchanged into t_fah_event_line.
     */
    private synchronized Long pollLineId() {
        if (lineIds.isEmpty()) {
            for (long id : DB.genLongIds("t_fah_event_line", ID_FETCH_SIZE)) {
                lineIds.add(id);
            }
        }
        return lineIds.poll();
    }

    /**
     * 单据最近一次冲销的记账日期(由冲销后重新生成事件时沿用), 首次使用时查询
     */
    public Map<Long, Date> getLastReverseDateMap() {
        if (lastReverseDateMap == null) {
            // Queried once with the bill type and billIds as they are at the first call; later
            // changes to either are not reflected.
            lastReverseDateMap = BuildEvtDataUtil.getLastReverseDateMap(getBillType(), billIds);
        }
        return lastReverseDateMap;
    }

    /**
     * 事件规则中配置了取值的多金额位置(FahMultiAmountEnum 的 idx, 不含原币金额)
     */
    public int[] getMultiAmtPos() {
        if (multiAmtPos == null && ruleModelCfg != null) {
            Set<Integer> positions = new TreeSet<>();
            for (EventRuleLineCfg lineCfg : ruleModelCfg.getCollections().toCollection()) {
                DynamicExtractFieldValueSetData[] multiAmtCfgs = lineCfg.getMultiAmtCfg();
                if (multiAmtCfgs == null) {
                    continue;
                }
                // Entry i of multiAmtCfg maps to amount position i + 1, because position 0 is the
                // original-currency amount. The bound drops entries that go past the enum's last
                // position. For example, entries [set, null, set] give positions 1 and 3.
                for (int i = 0; i < multiAmtCfgs.length && i + 1 < FahMultiAmountEnum.values().length; i++) {
                    DynamicExtractFieldValueSetData cfg = multiAmtCfgs[i];
                    if (cfg != null && cfg.getFieldValueSetList() != null && !cfg.getFieldValueSetList().isEmpty()) {
                        // The TreeSet sorts the positions and merges them across lines: a line
                        // giving {1,3} and another giving {2} yield [1,2,3].
                        positions.add(i + 1);
                    }
                }
            }
            multiAmtPos = positions.stream().mapToInt(Integer::intValue).toArray();
        }
        // With no rule set, a new empty array is returned and nothing is cached, so a call after
        // setRuleModelCfg still works the positions out.
        return multiAmtPos == null ? new int[0] : multiAmtPos;
    }

    public EventRuleModelCfg getRuleModelCfg() {
        return ruleModelCfg;
    }

    public void setRuleModelCfg(EventRuleModelCfg ruleModelCfg) {
        // Compared by reference, so setting the same object again keeps the cached positions.
        if (this.ruleModelCfg != ruleModelCfg) {
            this.multiAmtPos = null;
        }
        this.ruleModelCfg = ruleModelCfg;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getBizDateAlias() {
        return bizDateAlias;
    }

    public void setBizDateAlias(String bizDateAlias) {
        this.bizDateAlias = bizDateAlias;
    }

    public String getBookedDateAlias() {
        return bookedDateAlias;
    }

    public void setBookedDateAlias(String bookedDateAlias) {
        this.bookedDateAlias = bookedDateAlias;
    }

    public String getSrcBillEntityPkColumnName() {
        return srcBillEntityPkColumnName;
    }

    public void setSrcBillEntityPkColumnName(String srcBillEntityPkColumnName) {
        this.srcBillEntityPkColumnName = srcBillEntityPkColumnName;
    }

    public String getSrcBillEntityPkColumnNum() {
        return srcBillEntityPkColumnNum;
    }

    public void setSrcBillEntityPkColumnNum(String srcBillEntityPkColumnNum) {
        this.srcBillEntityPkColumnNum = srcBillEntityPkColumnNum;
    }

    public Long getCurrRowBillId() {
        return currRowBillId;
    }

    public void setCurrRowBillId(Long currRowBillId) {
        this.currRowBillId = currRowBillId;
    }

    public Long getLastRowBillId() {
        return lastRowBillId;
    }

    public void setLastRowBillId(Long lastRowBillId) {
        this.lastRowBillId = lastRowBillId;
    }

    public Map<Long, Boolean> getLineTypeEnableMap() {
        return lineTypeEnableMap;
    }

    public void setLineTypeEnableMap(Map<Long, Boolean> lineTypeEnableMap) {
        this.lineTypeEnableMap = lineTypeEnableMap;
    }

    public GetValueContext getGetValueContext() {
        return getValueContext;
    }

    public void setGetValueContext(GetValueContext getValueContext) {
        this.getValueContext = getValueContext;
    }

    public boolean isSingleLineGroup() {
        return singleLineGroup;
    }

    public void setSingleLineGroup(boolean singleLineGroup) {
        this.singleLineGroup = singleLineGroup;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }
}
