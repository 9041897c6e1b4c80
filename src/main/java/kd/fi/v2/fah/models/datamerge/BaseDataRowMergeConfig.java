/*
 * How data rows are merged: rows with the same group key (key columns, selected keys of the JSON
 * extension field, and parent group) become one row. Accumulated columns are summed; the columns
 * after a unique key are added once per distinct key value; other columns keep the first row's.
 */
package kd.fi.v2.fah.models.datamerge;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.fi.v2.fah.constant.enums.vchmerge.FahDataValueMergeModeEnum;
import kd.fi.v2.fah.storage.tables.common.DataMergeGrpKey;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.v2.fah.utils.serialize.FahSerializeHelper;

/**
 * 数据行的合并配置: 分组键的列、扩展字段中参与分组的键、累加的列、按唯一键只累加一次的列, 以及排序列.
 * 分组键相同(且父分组相同)的数据行合并为一行: 累加列求和, 其余列取分组内第一行的值.
 * <p>
 * 唯一累加列中第一列是唯一键列, 其后的列对每个不同的唯一键值只累加一次(如附件数按来源单据只计一次).
 */
public class BaseDataRowMergeConfig {

    /**
     * 分组键的列
     */
    private int[] grpKeyColumns = new int[0];

    /**
     * 扩展字段(JSON)所在列, -1 表示扩展字段不参与分组
     */
    private int extFieldColumn = -1;

    /**
     * 扩展字段中的键: extFieldKeysIncluded 为 true 时只有这些键参与分组, 否则除这些键外的全部键参与分组
     */
    private List<String> extFieldKeys = Collections.emptyList();

    /**
     * With the default true and an empty key list, getExtFieldKeyValue returns an empty string
     * before any JSON parsing, so the extension column adds only a constant part to every group
     * key.
     */
    private boolean extFieldKeysIncluded = true;

    /**
     * 累加的列
     */
    private final List<DataRowColumnMergeConfig> accumulateColumns = new ArrayList<>(8);

    /**
     * 按唯一键只累加一次的列, 第一列为唯一键列
     */
    private final List<DataRowColumnMergeConfig> uniqueAccumulateColumns = new ArrayList<>(2);

    /**
     * 排序列
     */
    private int[] sortFieldIndex;

    /**
     * The key array has one slot per entry of grpKeyColumns, plus one last slot for the extension
     * key string when extFieldColumn is 0 or more. For example, grpKeyColumns {2, 5} and
     * extFieldColumn 7 give keyCnt 3 and key values row[2], row[5] and the filtered extension
     * string. The parent group id goes into DataMergeGrpKey beside these values.
     */
    public DataMergeGrpKey buildGrpKey(Long parentGrpId, Object[] row) {
        int keyCnt = grpKeyColumns.length + (extFieldColumn >= 0 ? 1 : 0);
        Object[] keyValues = new Object[keyCnt];
        for (int i = 0; i < grpKeyColumns.length; i++) {
            keyValues[i] = row[grpKeyColumns[i]];
        }
        if (extFieldColumn >= 0) {
            // The extension value takes the last slot, so the plain key columns keep indices 0 to
            // n-1 whether or not the extension field takes part.
            keyValues[keyCnt - 1] = getExtFieldKeyValue(row[extFieldColumn]);
        }
        return new DataMergeGrpKey(parentGrpId, keyValues);
    }

    /**
     * 扩展字段中参与分组的键值, 按键排序后拼接
     */
    @SuppressWarnings("unchecked")
    protected String getExtFieldKeyValue(Object extFields) {
        // A null, non-string or blank extension value gives an empty key part rather than an
        // error, so rows without extension data group together on their other key values.
        if (!(extFields instanceof String) || StringUtils.isBlank((String) extFields)) {
            return "";
        }
        // In include mode with no listed keys no entry could pass the filter, so parsing is
        // skipped.
        if (extFieldKeysIncluded && extFieldKeys.isEmpty()) {
            return "";
        }
        Map<String, Object> extMap = FahSerializeHelper.fromJsonString((String) extFields, Map.class);
        if (extMap == null || extMap.isEmpty()) {
            return "";
        }
        // The TreeMap sorts entries by key, so the same pairs written in a different JSON order
        // produce the same string, for example "{a=1, b=2}".
        Map<String, Object> keyMap = new TreeMap<>();
        extMap.forEach((k, v) -> {
            // Comparing the two booleans handles both modes in one test. With keys ["a"] and
            // include mode, {"a":1,"b":2} keeps only a; with exclude mode it keeps only b, giving
            // "{b=2}".
            if (extFieldKeys.contains(k) == extFieldKeysIncluded) {
                keyMap.put(k, v);
            }
        });
        return keyMap.isEmpty() ? "" : keyMap.toString();
    }

    /**
     * 把源数据行的累加列加到合并行上
     */
    public void accumulate(Object[] mergedRow, Object[] srcRow) {
        // Only columns whose mode is ADD change the merged row; columns with any other mode keep
        // the value the merged row already holds.
        for (DataRowColumnMergeConfig column : accumulateColumns) {
            if (column.getMergeMode() == FahDataValueMergeModeEnum.ADD) {
                mergedRow[column.getWritePos()] = add(mergedRow[column.getWritePos()], srcRow[column.getReadPos()]);
            }
        }
    }

    /**
     * 对一个新的唯一键, 把源数据行的唯一累加列加到合并行上
     */
    public void accumulateUnique(Object[] mergedRow, Object[] srcValues) {
        // The loop starts at 1 because index 0 is the unique key column, which is never summed.
        // srcValues must come from readUniqueValues, so srcValues[i] belongs to column i. This
        // method does not track which keys were seen; the caller must call it only once per
        // distinct key.
        for (int i = 1; i < uniqueAccumulateColumns.size(); i++) {
            DataRowColumnMergeConfig column = uniqueAccumulateColumns.get(i);
            mergedRow[column.getWritePos()] = add(mergedRow[column.getWritePos()], srcValues[i]);
        }
    }

    /**
     * 唯一累加列的值(第一个为唯一键), 用于记录已累加的唯一键
     */
    public Object[] readUniqueValues(Object[] row) {
        // The values keep the order of uniqueAccumulateColumns, so index 0 is the unique key and
        // the later indices line up with accumulateUnique.
        Object[] values = new Object[uniqueAccumulateColumns.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = row[uniqueAccumulateColumns.get(i).getReadPos()];
        }
        return values;
    }

    public boolean hasUniqueAccumulateColumns() {
        // More than one column is needed, because a key column alone has nothing to add.
        return uniqueAccumulateColumns.size() > 1;
    }

    /**
     * 数值相加, 结果类型与原值一致; 空值按0计
     */
    protected static Object add(Object v1, Object v2) {
        // A null operand counts as absent: the other operand is returned unchanged, and two nulls
        // give null.
        if (v2 == null) {
            return v1;
        }
        if (v1 == null) {
            return v2;
        }
        // Any BigDecimal operand makes the result a BigDecimal.
        if (v1 instanceof BigDecimal || v2 instanceof BigDecimal) {
            return toBigDecimal(v1).add(toBigDecimal(v2));
        }
        // Two Integers stay an Integer, so an Integer column keeps its type.
        if (v1 instanceof Integer && v2 instanceof Integer) {
            return (Integer) v1 + (Integer) v2;
        }
        if (v1 instanceof Number && v2 instanceof Number) {
            // Any Double or Float goes through toBigDecimal and its string form. For example,
            // Double 0.1 plus Integer 2 gives BigDecimal 2.1.
            if (v1 instanceof Double || v1 instanceof Float || v2 instanceof Double || v2 instanceof Float) {
                return toBigDecimal(v1).add(toBigDecimal(v2));
            }
            // Other integer mixes widen to Long; for example, Integer 3 plus Long 4 gives Long 7.
            return ((Number) v1).longValue() + ((Number) v2).longValue();
        }
        // Non-numeric values such as strings are parsed as decimals; for example, "1.5" plus 2
        // gives BigDecimal 3.5. Text that does not parse makes the BigDecimal constructor throw
        // NumberFormatException.
        return toBigDecimal(v1).add(toBigDecimal(v2));
    }

    protected static BigDecimal toBigDecimal(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        // Integer, Long and Short convert exactly through longValue; every other type goes through
        // toString.
        if (v instanceof Integer || v instanceof Long || v instanceof Short) {
            return BigDecimal.valueOf(((Number) v).longValue());
        }
        String text = v.toString().trim();
        // Blank text counts as zero.
        return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
    }

    public int[] getGrpKeyColumns() {
        return grpKeyColumns;
    }

    public void setGrpKeyColumns(int[] grpKeyColumns) {
        this.grpKeyColumns = grpKeyColumns;
    }

    /**
     * Passing -1 as the column turns the extension key off. A null key list is replaced by an
     * empty list, so contains never runs on null.
     */
    public void setExtFieldKeyConfig(int extFieldColumn, List<String> extFieldKeys, boolean extFieldKeysIncluded) {
        this.extFieldColumn = extFieldColumn;
        this.extFieldKeys = extFieldKeys == null ? Collections.emptyList() : extFieldKeys;
        this.extFieldKeysIncluded = extFieldKeysIncluded;
    }

    /**
     * The returned list is the live field, so callers fill the configuration by adding to it.
     */
    public List<DataRowColumnMergeConfig> getAccumulateColumns() {
        return accumulateColumns;
    }

    /**
     * The live list is returned. Its first element must be the unique key column, because
     * readUniqueValues and accumulateUnique both treat index 0 as the key.
     */
    public List<DataRowColumnMergeConfig> getUniqueAccumulateColumns() {
        return uniqueAccumulateColumns;
    }

    public int[] getSortFieldIndex() {
        return sortFieldIndex;
    }

    public void setSortFieldIndex(int[] sortFieldIndex) {
        this.sortFieldIndex = sortFieldIndex;
    }
}
