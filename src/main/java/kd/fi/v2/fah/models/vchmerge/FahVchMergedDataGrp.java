/*
 * One merge group: its id, parent group, key hash, merged data row and the ids of the source
 * records merged into it, which move in batches into the context's cache. A first-merge group is
 * written to the merge group temporary table with its row serialised as typed JSON and restored
 * from it later.
 */
package kd.fi.v2.fah.models.vchmerge;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.Function;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.fi.v2.fah.autogen.dtos.merge.FahMergeGrpTmpDTOs;

/**
 * 一个合并分组: 分组ID(分组内第一条源记录的ID)、父分组ID、分组键哈希、合并后的数据行、
 * 合并进来的源记录ID, 以及唯一累加的键和扩展字段的哈希.
 * <p>
 * 源记录ID按批保存, 满一批后移入上下文的源记录ID缓存(以分组的缓存键前缀加批号为键).
 * 第一次合并的分组保存到合并分组临时表(t_fah_mergegrp_tmp), 合并行数据序列化为 JSON 存入 fgrprowdata,
 * 二次合并时再从临时表还原.
 */
public class FahVchMergedDataGrp {

    /**
     * 每批源记录ID的数量
     */
    public static final int SrcRecId_Batch_Size = 1000;

    /**
     * Request id written to the temp table row; when restoring, a null column is read back as 0.
     */
    private final long requestId;

    /**
     * Merge rule id; as with the request id, a null temp table value is restored as 0.
     */
    private final long mergeRuleId;

    /**
     * 分组键类型: 0-凭证头, 1-凭证分录
     */
    private final String grpKeyType;

    /**
     * Group id, which is also the argument passed to the cache key prefix builder, so each cached
     * batch of this group is keyed by it.
     */
    private final Long grpId;

    /**
     * Null when there is no parent group; it is written to the temp table as 0, and a stored 0 is
     * read back as null.
     */
    private final Long parentGrpId;

    private final long grpKeyHash;

    /**
     * Held by reference, not copied; the getter hands out this same array, so callers that merge
     * values into it change this group's row directly.
     */
    private final Object[] mergedRow;

    /**
     * 唯一键 -> 该键对应的唯一累加列的值
     */
    private final Map<Object, Object[]> distinctAddCntKeys;

    /**
     * 合并进来的数据行的扩展字段哈希
     */
    private final Set<Long> extCalcHashKeys;

    /**
     * 临时表行ID(第一次合并) 或 输出行ID
     */
    private long outputTempRowFId;

    /**
     * Counts every id passed to addSrcRecId, including ids already moved to the cache, so it is
     * the group's total and not the size of the current batch.
     */
    private int srcRecCnt;

    /**
     * Batch still held by the group; once it is handed to the cache it is replaced rather than
     * cleared, because the cache keeps that list object.
     */
    private List<Long> currentSrcRecIds = new ArrayList<>(4);

    /**
     * 已移入缓存的源记录ID批数
     */
    private int cachedSrcRecIdBatchCnt;

    /**
     * 源记录ID缓存, 由上下文提供; 为空时源记录ID全部保存在分组内
     */
    private final Map<String, List<Long>> srcRecIdCache;

    /**
     * Null distinct key maps and hash sets become empty ones so later code can iterate them
     * without checks; a null cache means ids are never moved out in batches.
     */
    public FahVchMergedDataGrp(long requestId, long mergeRuleId, String grpKeyType, Long grpId, Long parentGrpId,
                               long grpKeyHash, Object[] mergedRow, Map<Object, Object[]> distinctAddCntKeys,
                               Set<Long> extCalcHashKeys, Map<String, List<Long>> srcRecIdCache) {
        this.requestId = requestId;
        this.mergeRuleId = mergeRuleId;
        this.grpKeyType = grpKeyType;
        this.grpId = grpId;
        this.parentGrpId = parentGrpId;
        this.grpKeyHash = grpKeyHash;
        this.mergedRow = mergedRow;
        this.distinctAddCntKeys = distinctAddCntKeys != null ? distinctAddCntKeys : new LinkedHashMap<>(2);
        this.extCalcHashKeys = extCalcHashKeys != null ? extCalcHashKeys : new HashSet<>(2);
        this.srcRecIdCache = srcRecIdCache;
    }

    /**
     * 记录一条合并进来的源记录ID; 一批满时移入缓存
     *
     * @return 本次是否有一批源记录ID移入缓存
     */
    public boolean addSrcRecId(Long srcRecId, Function<Long, String> cacheKeyPrefixBuilder) {
        currentSrcRecIds.add(srcRecId);
        srcRecCnt++;
        // Without a cache the current list just keeps growing. With one, the 1000th id fills the
        // batch: it is stored under the prefix plus "0", the batch count becomes 1, and the next
        // id starts a new list.
        if (srcRecIdCache != null && currentSrcRecIds.size() >= SrcRecId_Batch_Size) {
            // The post-increment makes batch numbers start at 0, which matches the indexes the
            // iterator reads back.
            srcRecIdCache.put(cacheKeyPrefixBuilder.apply(grpId) + cachedSrcRecIdBatchCnt++, currentSrcRecIds);
            currentSrcRecIds = new ArrayList<>(4);
            return true;
        }
        return false;
    }

    /**
     * 逐批返回全部源记录ID: 先是缓存中的各批, 最后是分组内尚未移入缓存的一批
     */
    public Iterator<List<Long>> getAllSrcRecIdIterator(Function<Long, String> cacheKeyPrefixBuilder) {
        // The prefix builder is called only when at least one batch was cached; otherwise the
        // iterator never reads the cache.
        final String keyPrefix = cachedSrcRecIdBatchCnt > 0 ? cacheKeyPrefixBuilder.apply(grpId) : null;
        return new Iterator<List<Long>>() {
            int batchIdx = 0;

            @Override
            public boolean hasNext() {
                // Yields batches 0 to cachedSrcRecIdBatchCnt inclusive: each cached batch, then
                // the current one, which may be empty. With 2500 ids and a cache, it yields cached
                // batches 0 and 1 of 1000 ids each, then the current 500.
                return batchIdx <= cachedSrcRecIdBatchCnt;
            }

            @Override
            public List<Long> next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                int idx = batchIdx++;
                if (idx < cachedSrcRecIdBatchCnt) {
                    // A cache entry that is no longer present comes back as an empty batch rather
                    // than null.
                    List<Long> ids = srcRecIdCache.get(keyPrefix + idx);
                    return ids != null ? ids : Collections.emptyList();
                }
                // The live current list is returned, so ids added after this call also show up in
                // it.
                return currentSrcRecIds;
            }
        };
    }

    /**
     * 写入合并分组临时表的一行; moveToNextRow 为 true 时写完后移到下一行
     */
    public void writeToMergeGrpTmpDTO(FahMergeGrpTmpDTOs dto, boolean moveToNextRow) {
        // The temp row id set through setOutputTempRowFId becomes this row's id.
        dto.setId(outputTempRowFId);
        dto.setGrpId(grpId);
        dto.setParentGrpId(parentGrpId == null ? 0L : parentGrpId);
        dto.setRequestId(requestId);
        dto.setMergeRuleId(mergeRuleId);
        dto.setGrpKeyType(grpKeyType);
        dto.setGrpKeyHash(grpKeyHash);
        // Writes the total count, including batches moved to the cache; the ids themselves are not
        // written.
        dto.setSrcRecCnt(srcRecCnt);
        dto.setGrpRowData(serializeGrpRowData());
        // Moving after writing leaves the DTO on a fresh row for the next group.
        if (moveToNextRow) {
            dto.moveToNextParamRow();
        }
    }

    /**
     * 由合并分组临时表的当前行还原分组(不含源记录ID)
     */
    public static FahVchMergedDataGrp buildFromMergeGrpTmpDTO(FahMergeGrpTmpDTOs dto) {
        String rowData = dto.getGrpRowData();
        // With no row data there is nothing to restore, and null is returned instead of a group.
        if (rowData == null || rowData.trim().isEmpty()) {
            return null;
        }
        JSONObject json = JSON.parseObject(rowData);
        JSONArray rowJson = json.getJSONArray("row");
        Object[] mergedRow = new Object[rowJson.size()];
        for (int i = 0; i < mergedRow.length; i++) {
            // Each cell goes back through decodeValue, so a Short written as "I7" comes back as
            // Integer 7, and a Double comes back as a BigDecimal.
            mergedRow[i] = decodeValue(rowJson.getString(i));
        }
        Map<Object, Object[]> distinctKeys = new LinkedHashMap<>(4);
        JSONArray keysJson = json.getJSONArray("dk");
        if (keysJson != null) {
            for (int i = 0; i < keysJson.size(); i++) {
                JSONArray keyValues = keysJson.getJSONArray(i);
                Object[] values = new Object[keyValues.size()];
                for (int j = 0; j < values.length; j++) {
                    values[j] = decodeValue(keyValues.getString(j));
                }
                // Only the value arrays are stored, not the map keys, so the first value becomes
                // the key again; the round trip keeps the map intact only when each key equals the
                // first element of its array.
                distinctKeys.put(values[0], values);
            }
        }
        Set<Long> extHashes = new HashSet<>(2);
        JSONArray extJson = json.getJSONArray("eh");
        if (extJson != null) {
            for (int i = 0; i < extJson.size(); i++) {
                extHashes.add(extJson.getLong(i));
            }
        }
        // The restored group has no cache and no source ids; only the count and the temp row id
        // are set below.
        FahVchMergedDataGrp grp = new FahVchMergedDataGrp(
                dto.getRequestId() == null ? 0L : dto.getRequestId(),
                dto.getMergeRuleId() == null ? 0L : dto.getMergeRuleId(),
                dto.getGrpKeyType(), dto.getGrpId(),
                dto.getParentGrpId() == null || dto.getParentGrpId() == 0L ? null : dto.getParentGrpId(),
                dto.getGrpKeyHash() == null ? 0L : dto.getGrpKeyHash(),
                mergedRow, distinctKeys, extHashes, null);
        grp.outputTempRowFId = dto.getId() == null ? 0L : dto.getId();
        grp.srcRecCnt = dto.getSrcRecCnt() == null ? 0 : dto.getSrcRecCnt();
        return grp;
    }

    protected String serializeGrpRowData() {
        // An ordered JSON object keeps "row", "dk" and "eh" in that order in the text.
        JSONObject json = new JSONObject(true);
        JSONArray rowJson = new JSONArray(mergedRow.length);
        for (Object value : mergedRow) {
            rowJson.add(encodeValue(value));
        }
        json.put("row", rowJson);
        // "dk" and "eh" are left out when empty, and buildFromMergeGrpTmpDTO treats a missing key
        // as an empty map or set.
        if (!distinctAddCntKeys.isEmpty()) {
            JSONArray keysJson = new JSONArray(distinctAddCntKeys.size());
            for (Object[] values : distinctAddCntKeys.values()) {
                JSONArray valuesJson = new JSONArray(values.length);
                for (Object value : values) {
                    valuesJson.add(encodeValue(value));
                }
                keysJson.add(valuesJson);
            }
            json.put("dk", keysJson);
        }
        if (!extCalcHashKeys.isEmpty()) {
            // HashSet order is not fixed, so the order of the "eh" values in the text can differ
            // from one write to another.
            json.put("eh", new JSONArray(new ArrayList<>(extCalcHashKeys)));
        }
        return json.toJSONString();
    }

    /**
     * 带类型前缀的值文本: L-长整数, I-整数, D-数值, T-日期(毫秒), B-布尔, S-文本; 空值为 null
     */
    protected static String encodeValue(Object value) {
        // Each value becomes one letter naming its type followed by its text: 5L becomes "L5", new
        // BigDecimal("1.50") becomes "D1.50", and a Date becomes "T" plus its milliseconds.
        // decodeValue reverses this by the first letter.
        if (value == null) {
            return null;
        }
        if (value instanceof Long) {
            return "L" + value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return "I" + value;
        }
        if (value instanceof BigDecimal) {
            return "D" + ((BigDecimal) value).toPlainString();
        }
        if (value instanceof Number) {
            // Other numbers go through double, so a Float 0.1f is written as
            // "D0.10000000149011612".
            return "D" + BigDecimal.valueOf(((Number) value).doubleValue()).toPlainString();
        }
        if (value instanceof Date) {
            return "T" + ((Date) value).getTime();
        }
        if (value instanceof Boolean) {
            return "B" + value;
        }
        if (value instanceof Map) {
            // A map is written as JSON text after an M prefix.
            return "M" + JSON.toJSONString(value);
        }
        // Anything else is stored by toString, so the String "abc" becomes "Sabc" and comes back
        // as the String "abc".
        return "S" + value;
    }

    protected static Object decodeValue(String text) {
        // Null or empty text decodes to null, which matches encodeValue returning null for a null
        // value.
        if (text == null || text.isEmpty()) {
            return null;
        }
        String value = text.substring(1);
        switch (text.charAt(0)) {
            case 'L':
                return Long.valueOf(value);
            case 'I':
                return Integer.valueOf(value);
            case 'D':
                // The scale is kept from the text, so "D1.50" restores 1.50, not 1.5.
                return new BigDecimal(value);
            case 'T':
                return new Date(Long.parseLong(value));
            case 'B':
                return Boolean.valueOf(value);
            case 'M':
                // A restored map is a fastjson JSONObject, whatever map type was written.
                return JSON.parseObject(value);
            default:
                // S and any other first letter return the text after that letter.
                return value;
        }
    }

    public Long getGrpId() {
        return grpId;
    }

    public Long getParentGrpId() {
        return parentGrpId;
    }

    public long getGrpKeyHash() {
        return grpKeyHash;
    }

    /**
     * Returns the group's own array, not a copy.
     */
    public Object[] getMergedRow() {
        return mergedRow;
    }

    /**
     * Live map; changes made through it are serialised by the next write.
     */
    public Map<Object, Object[]> getDistinctAddCntKeys() {
        return distinctAddCntKeys;
    }

    public Set<Long> getExtCalcHashKeys() {
        return extCalcHashKeys;
    }

    public long getOutputTempRowFId() {
        return outputTempRowFId;
    }

    /**
     * Set this before writeToMergeGrpTmpDTO, which writes the value as the row id.
     */
    public void setOutputTempRowFId(long outputTempRowFId) {
        this.outputTempRowFId = outputTempRowFId;
    }

    public int getSrcRecCnt() {
        return srcRecCnt;
    }

    @Override
    public String toString() {
        return "FahVchMergedDataGrp{grpId=" + grpId + ", parent=" + parentGrpId + ", hash=" + grpKeyHash + ", srcRecCnt=" + srcRecCnt + '}';
    }
}
