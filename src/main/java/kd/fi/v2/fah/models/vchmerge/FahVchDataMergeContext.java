/*
 * Merges source rows (XLA headers or lines) into voucher header or voucher line groups by a merge
 * rule: rows with the same group key and parent group become one group and their amounts add up.
 * Groups in memory are saved in batches through the save processor; in the final merge they become
 * vouchers, and past the group limit the run may switch to a first merge via the temporary table.
 */
package kd.fi.v2.fah.models.vchmerge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import kd.fi.v2.fah.autogen.dtos.voucher.FahVoucherEntryIfDTOs;
import kd.fi.v2.fah.autogen.dtos.xla.FahAeHeadersDTOs;
import kd.fi.v2.fah.autogen.enums.voucher.FahVoucherEntryIfEnum;
import kd.fi.v2.fah.autogen.enums.xla.FahAeHeadersEnum;
import kd.fi.v2.fah.constant.enums.vchmerge.FahVchMergeStageEnum;
import kd.fi.v2.fah.constant.enums.vchmerge.VchMergedGrpTypeEnum;
import kd.fi.v2.fah.dto.AbstractBaseDTOCollection;
import kd.fi.v2.fah.dto.ExtendsFieldData;
import kd.fi.v2.fah.models.datamerge.BaseDataRowMergeConfig;
import kd.fi.v2.fah.models.groupmerge.FahVchGrpAndMergeRuleConfig;
import kd.fi.v2.fah.services.vch.processor.ISaveMergeDataProcessor;
import kd.fi.v2.fah.storage.tables.common.DataMergeGrpKey;
import kd.fi.v2.fah.utils.serialize.FahSerializeHelper;

/**
 * 凭证合并上下文: 按合并规则把源数据行(会计分录头, 或已转换为凭证分录格式的会计分录行)合并为分组.
 * 分组键相同且父分组相同的行合并为一个分组; 内存中的分组数达到上限或源数据结束时, 当前分组作为一个批次
 * 交给保存处理器保存, 并记录批次号和分组数.
 * <p>
 * 合并阶段: 最终合并(Final_Merge)直接输出凭证; 第一次合并(First_Merge)输出到合并分组临时表, 之后由
 * 二次合并把各批的分组重新读入(clearAllData 切换到最终合并)合并为凭证. 允许自动切换时, 最终合并中
 * 分组数超过上限会自动改为第一次合并, 以保证同一分组键的行最终合并到一张凭证.
 */
public class FahVchDataMergeContext {

    /**
     * 内存中分组数的上限
     */
    public static final int Max_Cached_Grp_Cnt = 5000;

    /**
     * 合并分组的源记录ID类型(合并分组关联临时表 fsrcidtype): 0-会计分录头ID, 1-第一次合并的凭证头分组ID,
     * 2-会计分录行ID, 3-第一次合并的凭证分录分组ID
     */
    public enum MergeGrpSrcIdTypeEnum {
        /**
         * The declaration order differs from the code order; callers should read getTypeCode, not
         * ordinal().
         */
        XLA_HEADER_ID("0"),
        XLA_LINE_ID("2"),
        First_Merged_Voucher_HEADER_ID("1"),
        First_Merged_Voucher_LINE_ID("3"),
        ;

        private final String typeCode;

        MergeGrpSrcIdTypeEnum(String typeCode) {
            this.typeCode = typeCode;
        }

        public String getTypeCode() {
            return typeCode;
        }
    }

    /**
     * Decides which merge config is used, which DTO collection rows are written into, the group
     * key type code and the source id type.
     */
    private final VchMergedGrpTypeEnum grpType;

    private final long requestId;

    private final long mergeRuleId;

    private final FahVchGrpAndMergeRuleConfig mergeRuleConfig;

    /**
     * 分组的合并配置(凭证头或凭证分录)
     */
    private final BaseDataRowMergeConfig rowMergeConfig;

    /**
     * Only passed back through its getter. The merge steps read extFieldIndex, which is set
     * separately.
     */
    private final int extField_DbfieldIndex;

    private final List<ExtendsFieldData> extFieldMetas;

    /**
     * This index and the parent index below are only stored here and read back through their
     * getters.
     */
    private int grpIdReadIdx;

    private int parentGrpIdReadIdx = -1;

    /**
     * While negative, addExtHashKeys and mergeExtFields do nothing, so extension fields are
     * neither hashed nor intersected.
     */
    private int extFieldIndex = -1;

    /**
     * Only stored and read back here. Distinct keys come from rowMergeConfig.readUniqueValues.
     */
    private int dataRowDistinctAddKeyIndex = -1;

    /**
     * Width of each group's merged row copy. At the default 0 the copy has one column, so it has
     * to be set before the first row is added; for line groups the GrpKeyHash and IsMerge columns
     * are written into that copy.
     */
    private int mergeRowTotalColumnCnt;

    /**
     * Must be set before the first batch is saved, that is, before the group limit is reached or
     * completeAddMergeRows is called.
     */
    private ISaveMergeDataProcessor saveMergedDataProcessor;

    private FahVchMergeStageEnum mergeStage = FahVchMergeStageEnum.Final_Merge;

    /**
     * 合并阶段是否已(或被设为)由最终合并自动改为第一次合并
     */
    private boolean stageAutoChanged;

    /**
     * 是否允许在分组数超过上限时自动改为第一次合并
     */
    private boolean enableStageAutoChange = true;

    /**
     * Not read by the merge itself; exposed through its getter.
     */
    private boolean delExistingRecBeforeInsert;

    /**
     * 源数据行是否为第一次合并的分组(二次合并时)
     */
    private boolean srcFromMergedGrp;

    /**
     * Insertion order makes each batch save its groups in first-seen order. The map holds at most
     * Max_Cached_Grp_Cnt groups before a new key forces a save.
     */
    private final Map<DataMergeGrpKey, FahVchMergedDataGrp> mergedDataGrps = new LinkedHashMap<>(64);

    /**
     * 分组ID -> 分组键哈希, 当前批次内的分组
     */
    private final Map<Long, Long> grpIdToKeyHash = new HashMap<>(64);

    private AbstractBaseDTOCollection mergeRowStorage;

    /**
     * 已保存的批次: {批次号, 分组数}
     */
    private final List<int[]> savedMergeGrpBatchNos = new LinkedList<>();

    /**
     * Sum of group counts over all saved batches since the last clearAllData.
     */
    private int totalAddMergeGrpCnt;

    /**
     * Counts only rows that joined an existing group; the first row of each group is not counted.
     */
    private int totalMergedRowCnt;

    /**
     * Counts the calls in which the group's addSrcRecId returned true.
     */
    private int totalCachedSrcRecIdBatchCnt;

    /**
     * 源记录ID缓存: 缓存键前缀 + 批号 -> 源记录ID
     */
    private final Map<String, List<Long>> srcRecIdCache = new HashMap<>(16);

    /**
     * 凭证ID -> 已分配的分录序号
     */
    private final Map<Long, AtomicInteger> grpSeqNos = new HashMap<>(64);

    /**
     * 参与合并的源数据所属的请求(凭证头)
     */
    private final Set<Long> srcRequestIds = new LinkedHashSet<>(4);

    public FahVchDataMergeContext(VchMergedGrpTypeEnum grpType, long requestId, long mergeRuleId,
                                  FahVchGrpAndMergeRuleConfig mergeRuleConfig, int extField_DbfieldIndex,
                                  List<ExtendsFieldData> extFieldMetas) {
        this.grpType = grpType;
        this.requestId = requestId;
        this.mergeRuleId = mergeRuleId;
        this.mergeRuleConfig = mergeRuleConfig;
        // Header groups merge with the voucher header config; every other group type uses the line
        // config.
        this.rowMergeConfig = grpType == VchMergedGrpTypeEnum.VCH_Header_Grp
                ? mergeRuleConfig.getVchHeaderMergeConfig() : mergeRuleConfig.getVchLineMergeConfig();
        this.extField_DbfieldIndex = extField_DbfieldIndex;
        this.extFieldMetas = extFieldMetas;
    }

    /**
     * 加入一条源数据行
     */
    public FahVchMergedDataGrp addMergeDataRow(Long parentGrpId, Long grpId, Object[] srcRow) {
        // Passing null for both extras makes the distinct keys and the extension hash come from
        // srcRow itself.
        return addMergeDataRow(parentGrpId, grpId, srcRow, null, null);
    }

    /**
     * 加入一条源数据行或一个已合并的分组(二次合并时带有其扩展字段哈希和唯一累加的键), 返回所在的分组
     */
    public FahVchMergedDataGrp addMergeDataRow(Long parentGrpId, Long grpId, Object[] srcRow,
                                               Set<Long> srcExtCalcHashKeys, Map<Object, Object[]> srcDistinctAddCntKeys) {
        // A request id is recorded only for header groups, and only when that column holds a
        // Number.
        if (grpType == VchMergedGrpTypeEnum.VCH_Header_Grp && srcRow[FahAeHeadersEnum.RequestId.getDBFieldIndex()] instanceof Number) {
            srcRequestIds.add(((Number) srcRow[FahAeHeadersEnum.RequestId.getDBFieldIndex()]).longValue());
        }
        DataMergeGrpKey grpKey = rowMergeConfig.buildGrpKey(parentGrpId, srcRow);
        FahVchMergedDataGrp grp = mergedDataGrps.get(grpKey);
        if (grp == null) {
            // The limit is checked only when a new key arrives, so rows for keys already cached
            // keep merging past it. The stage switch comes before the save, so the batch being
            // flushed is already saved as a first merge. Once switched, the stage stays
            // First_Merge, because the check only fires in Final_Merge.
            if (mergedDataGrps.size() >= Max_Cached_Grp_Cnt) {
                if (mergeStage == FahVchMergeStageEnum.Final_Merge && enableStageAutoChange) {
                    mergeStage = FahVchMergeStageEnum.First_Merge;
                    stageAutoChanged = true;
                }
                saveCurrentGrps();
            }
            // The group owns this copy, so accumulating into it never changes srcRow. A longer
            // column count pads the copy with nulls; a shorter one truncates it.
            Object[] mergedRow = Arrays.copyOf(srcRow, Math.max(mergeRowTotalColumnCnt, 1));
            grp = new FahVchMergedDataGrp(requestId, mergeRuleId, getGrpKeyTypeCode(), grpId, parentGrpId,
                    grpKey.getKeyHash(), mergedRow, null, null, srcRecIdCache);
            if (grpType == VchMergedGrpTypeEnum.VCH_Line_Grp) {
                mergedRow[FahVoucherEntryIfEnum.GrpKeyHash.getDBFieldIndex()] = grpKey.getKeyHash();
                mergedRow[FahVoucherEntryIfEnum.IsMerge.getDBFieldIndex()] = "1";
            }
            mergedDataGrps.put(grpKey, grp);
            // Only the grpId of the row that opened the group is mapped. Rows that join later with
            // other grpIds get 0 from getGrpKeyHash.
            grpIdToKeyHash.put(grpId, grpKey.getKeyHash());
            // true: the copied row already holds the first row's values, so the keys are only
            // recorded.
            addDistinctKeys(grp, srcRow, srcDistinctAddCntKeys, true);
            addExtHashKeys(grp, srcRow, srcExtCalcHashKeys);
        } else {
            totalMergedRowCnt++;
            rowMergeConfig.accumulate(grp.getMergedRow(), srcRow);
            addDistinctKeys(grp, srcRow, srcDistinctAddCntKeys, false);
            mergeExtFields(grp, srcRow, srcExtCalcHashKeys);
        }
        // The prefix builder is handed over, so the group forms its cache keys from requestId,
        // rule, group type and grpId.
        if (grp.addSrcRecId(grpId, this::buildDistCacheKeyPrefix)) {
            totalCachedSrcRecIdBatchCnt++;
        }
        return grp;
    }

    /**
     * 唯一累加: 新的唯一键才累加其值. 新分组的第一行已含其值, 只记录键.
     */
    protected void addDistinctKeys(FahVchMergedDataGrp grp, Object[] srcRow, Map<Object, Object[]> srcDistinctAddCntKeys, boolean isNewGrp) {
        // Nothing is tracked when the merge config has no unique-accumulate columns.
        if (!rowMergeConfig.hasUniqueAccumulateColumns()) {
            return;
        }
        // values[0] is the distinct key and the whole array holds the values to add. A row read
        // straight from source gives a single entry.
        Collection<Object[]> srcValues = srcDistinctAddCntKeys != null
                ? srcDistinctAddCntKeys.values() : java.util.Collections.singletonList(rowMergeConfig.readUniqueValues(srcRow));
        if (isNewGrp) {
            for (Object[] values : srcValues) {
                grp.getDistinctAddCntKeys().put(values[0], values);
            }
            return;
        }
        for (Object[] values : srcValues) {
            // Example: rows with keys K (100), K (100) and L (50) are merged. The first row
            // records K with 100 already in the merged row. The second finds K and adds nothing.
            // The third adds L's 50, for a total of 150.
            if (!grp.getDistinctAddCntKeys().containsKey(values[0])) {
                grp.getDistinctAddCntKeys().put(values[0], values);
                rowMergeConfig.accumulateUnique(grp.getMergedRow(), values);
            }
        }
    }

    protected void addExtHashKeys(FahVchMergedDataGrp grp, Object[] srcRow, Set<Long> srcExtCalcHashKeys) {
        if (extFieldIndex < 0) {
            return;
        }
        // A group that was merged before brings its whole set of hashes; a plain row adds the hash
        // of its own extension string.
        if (srcExtCalcHashKeys != null) {
            grp.getExtCalcHashKeys().addAll(srcExtCalcHashKeys);
        } else {
            grp.getExtCalcHashKeys().add(extFieldHash(srcRow[extFieldIndex]));
        }
    }

    /**
     * 扩展字段: 合并进来的行的扩展字段与合并行不同时, 合并行只保留两者取值相同的扩展字段
     */
    @SuppressWarnings("unchecked")
    protected void mergeExtFields(FahVchMergedDataGrp grp, Object[] srcRow, Set<Long> srcExtCalcHashKeys) {
        if (extFieldIndex < 0) {
            return;
        }
        Object[] mergedRow = grp.getMergedRow();
        Object mergedExt = mergedRow[extFieldIndex];
        Object srcExt = srcRow[extFieldIndex];
        // Runs before the equality check, so every row's extension hash is recorded even when the
        // merged row stays unchanged.
        addExtHashKeys(grp, srcRow, srcExtCalcHashKeys);
        if (extFieldHash(mergedExt) == extFieldHash(srcExt)) {
            return;
        }
        Map<String, Object> mergedMap = parseExtFields(mergedExt);
        Map<String, Object> srcMap = parseExtFields(srcExt);
        // Keeps only keys whose values are equal on both sides. Example: merged {a:1, b:2} and
        // source {a:1, b:3} leave {a:1}. A null value stays only while the source has no value for
        // that key.
        mergedMap.entrySet().removeIf(en -> en.getValue() == null ? srcMap.get(en.getKey()) != null : !en.getValue().equals(srcMap.get(en.getKey())));
        // A single space marks "no common fields"; parseExtFields and extFieldHash trim it and
        // treat it as empty.
        mergedRow[extFieldIndex] = mergedMap.isEmpty() ? " " : FahSerializeHelper.toJsonString(mergedMap);
    }

    @SuppressWarnings("unchecked")
    protected static Map<String, Object> parseExtFields(Object extFields) {
        // A non-string or blank value gives an empty map. The parsed map is copied into a
        // LinkedHashMap so that removeIf can change it and key order is kept.
        if (!(extFields instanceof String) || ((String) extFields).trim().isEmpty()) {
            return new LinkedHashMap<>(2);
        }
        Map<String, Object> map = FahSerializeHelper.fromJsonString((String) extFields, Map.class);
        return map == null ? new LinkedHashMap<>(2) : new LinkedHashMap<>(map);
    }

    protected static long extFieldHash(Object extFields) {
        // Blank or non-string values hash to 0, so any two empty extensions compare as equal.
        if (!(extFields instanceof String) || ((String) extFields).trim().isEmpty()) {
            return 0L;
        }
        return ((String) extFields).trim().hashCode();
    }

    /**
     * 源数据结束: 保存内存中剩余的分组
     */
    public void completeAddMergeRows() {
        // Saves only if groups were added since the last save; otherwise no empty batch is saved.
        if (!mergedDataGrps.isEmpty()) {
            saveCurrentGrps();
        }
    }

    /**
     * 把当前分组作为一个批次保存: 最终合并时合并行放入输出数据中, 由保存处理器保存
     */
    protected void saveCurrentGrps() {
        int grpCnt = mergedDataGrps.size();
        // The batch number is drawn from the processor's sequence manager under the current
        // stage's code.
        int batchNo = saveMergedDataProcessor.getSequenceManager().incrementAndGet(mergeStage.getCode());
        mergeRowStorage = null;
        // First_Merge leaves the row storage null, so the processor works from getMergedDataGrps.
        // Every other stage also copies each merged row into a new DTO row, up to the shorter of
        // the two lengths.
        if (mergeStage != FahVchMergeStageEnum.First_Merge) {
            mergeRowStorage = createMergeRowStorage();
            for (FahVchMergedDataGrp grp : mergedDataGrps.values()) {
                Object[] row = mergeRowStorage.createEmptyRow();
                System.arraycopy(grp.getMergedRow(), 0, row, 0, Math.min(row.length, grp.getMergedRow().length));
                mergeRowStorage.getInnerSqlBuilder().directAddRows(row, Boolean.FALSE);
            }
        }
        totalAddMergeGrpCnt += grpCnt;
        // The processor receives this context while the groups and row storage are still filled;
        // they are cleared once the call returns. If the call throws, the batch is not recorded
        // and the groups stay cached.
        saveMergedDataProcessor.saveDataMergedContext(mergeStage, batchNo, this);
        savedMergeGrpBatchNos.add(new int[]{batchNo, grpCnt});
        mergedDataGrps.clear();
        grpIdToKeyHash.clear();
        srcRecIdCache.clear();
        mergeRowStorage = null;
    }

    protected AbstractBaseDTOCollection createMergeRowStorage() {
        AbstractBaseDTOCollection storage = grpType == VchMergedGrpTypeEnum.VCH_Header_Grp
                ? new FahAeHeadersDTOs() : new FahVoucherEntryIfDTOs();
        // The auto PK function is switched off on the storage these rows are written into.
        storage.setAutoPKFunction(false);
        return storage;
    }

    /**
     * 清空全部数据, 进入新的合并阶段; 由第一次合并进入最终合并时, 之后的源数据为第一次合并的分组
     */
    public void clearAllData(FahVchMergeStageEnum newStage) {
        // Only this transition marks later sources as first-merge groups, which changes
        // getMergeGrpSrcIdType. srcFromMergedGrp, stageAutoChanged, grpSeqNos and srcRequestIds
        // survive the reset.
        if (mergeStage == FahVchMergeStageEnum.First_Merge && newStage == FahVchMergeStageEnum.Final_Merge) {
            srcFromMergedGrp = true;
        }
        mergeStage = newStage;
        mergedDataGrps.clear();
        grpIdToKeyHash.clear();
        srcRecIdCache.clear();
        savedMergeGrpBatchNos.clear();
        mergeRowStorage = null;
        totalAddMergeGrpCnt = 0;
        totalMergedRowCnt = 0;
        totalCachedSrcRecIdBatchCnt = 0;
    }

    /**
     * 源记录ID缓存键的前缀
     */
    public String buildDistCacheKeyPrefix(Long grpId) {
        // Example: request 7, rule 9 and grpId 42 give "fah_vchmerge|7|9|" followed by the group
        // type code, then "|42|".
        return "fah_vchmerge|" + requestId + '|' + mergeRuleId + '|' + grpType.getCode() + '|' + grpId + '|';
    }

    public MergeGrpSrcIdTypeEnum getMergeGrpSrcIdType() {
        if (grpType == VchMergedGrpTypeEnum.VCH_Header_Grp) {
            return srcFromMergedGrp ? MergeGrpSrcIdTypeEnum.First_Merged_Voucher_HEADER_ID : MergeGrpSrcIdTypeEnum.XLA_HEADER_ID;
        }
        // Line groups yield 3 when reading first-merge groups and 2 for XLA lines; header groups
        // yield 1 and 0.
        return srcFromMergedGrp ? MergeGrpSrcIdTypeEnum.First_Merged_Voucher_LINE_ID : MergeGrpSrcIdTypeEnum.XLA_LINE_ID;
    }

    /**
     * 合并分组临时表的分组键类型: 0-凭证头, 1-凭证分录
     */
    public String getGrpKeyTypeCode() {
        return grpType == VchMergedGrpTypeEnum.VCH_Header_Grp ? "0" : "1";
    }

    /**
     * 凭证的下一个分录序号(从1开始)
     */
    public int getGrpSeqNo(long vchId) {
        // The first call for a voucher returns 1, the next 2, and so on.
        return grpSeqNos.computeIfAbsent(vchId, k -> new AtomicInteger()).incrementAndGet();
    }

    /**
     * 当前批次中分组的分组键哈希, 不是当前批次的分组时为 0
     */
    public long getGrpKeyHash(Long grpId) {
        // Once a batch is saved the map is cleared, so earlier batches' grpIds also return 0.
        Long hash = grpIdToKeyHash.get(grpId);
        return hash == null ? 0L : hash;
    }

    public boolean isEmpty() {
        // The row storage is non-null only inside saveCurrentGrps, so outside a save this checks
        // just the cached groups.
        return mergedDataGrps.isEmpty() && (mergeRowStorage == null || mergeRowStorage.getTotalRowCnt() == 0);
    }

    public Map<DataMergeGrpKey, FahVchMergedDataGrp> getMergedDataGrps() {
        return mergedDataGrps;
    }

    public AbstractBaseDTOCollection getMergeRowStorage() {
        return mergeRowStorage;
    }

    public List<int[]> getSavedMergeGrpBatchNos() {
        return savedMergeGrpBatchNos;
    }

    public int getTotalAddMergeGrpCnt() {
        return totalAddMergeGrpCnt;
    }

    public int getTotalMergedRowCnt() {
        return totalMergedRowCnt;
    }

    public int getTotalCachedSrcRecIdBatchCnt() {
        return totalCachedSrcRecIdBatchCnt;
    }

    /**
     * 参与合并的源数据所属的请求
     */
    public Collection<Long> getSrcRequestId() {
        // Returns a copy, so callers cannot change the recorded set.
        return new ArrayList<>(srcRequestIds);
    }

    public VchMergedGrpTypeEnum getGrpType() {
        return grpType;
    }

    public long getRequestId() {
        return requestId;
    }

    public long getMergeRuleId() {
        return mergeRuleId;
    }

    public FahVchGrpAndMergeRuleConfig getMergeRuleConfig() {
        return mergeRuleConfig;
    }

    public int getExtField_DbfieldIndex() {
        return extField_DbfieldIndex;
    }

    public List<ExtendsFieldData> getExtFieldMetas() {
        return extFieldMetas;
    }

    public int getGrpIdReadIdx() {
        return grpIdReadIdx;
    }

    public void setGrpIdReadIdx(int grpIdReadIdx) {
        this.grpIdReadIdx = grpIdReadIdx;
    }

    public int getParentGrpIdReadIdx() {
        return parentGrpIdReadIdx;
    }

    public void setParentGrpIdReadIdx(int parentGrpIdReadIdx) {
        this.parentGrpIdReadIdx = parentGrpIdReadIdx;
    }

    public void setExtFieldIndex(int extFieldIndex) {
        this.extFieldIndex = extFieldIndex;
    }

    public void setDataRowDistinctAddKeyIndex(int dataRowDistinctAddKeyIndex) {
        this.dataRowDistinctAddKeyIndex = dataRowDistinctAddKeyIndex;
    }

    public int getDataRowDistinctAddKeyIndex() {
        return dataRowDistinctAddKeyIndex;
    }

    public void setMergeRowTotalColumnCnt(int mergeRowTotalColumnCnt) {
        this.mergeRowTotalColumnCnt = mergeRowTotalColumnCnt;
    }

    public ISaveMergeDataProcessor getSaveMergedDataProcessor() {
        return saveMergedDataProcessor;
    }

    public void setSaveMergedDataProcessor(ISaveMergeDataProcessor saveMergedDataProcessor) {
        this.saveMergedDataProcessor = saveMergedDataProcessor;
    }

    public FahVchMergeStageEnum getMergeStage() {
        return mergeStage;
    }

    /**
     * Sets the stage directly, without clearing data or touching srcFromMergedGrp as clearAllData
     * does.
     */
    public void setMergeStage(FahVchMergeStageEnum mergeStage) {
        this.mergeStage = mergeStage;
    }

    public boolean isStageAutoChanged() {
        return stageAutoChanged;
    }

    public void setStageAutoChanged(boolean stageAutoChanged) {
        this.stageAutoChanged = stageAutoChanged;
    }

    /**
     * When false, a Final_Merge run that reaches the limit keeps saving batches as final output
     * rather than switching to First_Merge.
     */
    public void setEnableStageAutoChange(boolean enableStageAutoChange) {
        this.enableStageAutoChange = enableStageAutoChange;
    }

    public boolean isDelExistingRecBeforeInsert() {
        return delExistingRecBeforeInsert;
    }

    public void setDelExistingRecBeforeInsert(boolean delExistingRecBeforeInsert) {
        this.delExistingRecBeforeInsert = delExistingRecBeforeInsert;
    }
}
