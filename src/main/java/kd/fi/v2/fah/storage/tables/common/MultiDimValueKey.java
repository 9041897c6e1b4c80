/*
 * A key made of several dimension values, equal when all values are equal, for use in maps. It can
 * be taken from chosen positions of a data row; reset reuses the key for lookups and returns an
 * equal new key to store.
 */
package kd.fi.v2.fah.storage.tables.common;

import java.util.Arrays;

/**
 * 多维值组合键: 按各维度值依次比较相等, 可作为Map的键
 */
public class MultiDimValueKey {

    private Object[] values;

    private int hash;

    public MultiDimValueKey() {
        this.values = new Object[0];
        this.hash = Arrays.hashCode(values);
    }

    /**
     * 以给定的值数组(不复制)作为各维度值
     */
    public MultiDimValueKey(Object[] values) {
        this.values = values;
        this.hash = Arrays.hashCode(values);
    }

    /**
     * 取数据行中指定位置的值作为各维度值, 如 row=[1,2,3], dimIdx=[0,1] 得到键 (1,2)
     */
    public MultiDimValueKey(Object[] row, int[] dimIdx) {
        this(pick(row, dimIdx));
    }

    /**
     * 把本键改为数据行中指定位置的值(可继续用于查找), 返回一个与之相等的新键(可作为Map的键保存)
     */
    public MultiDimValueKey reset(Object[] row, int[] dimIdx) {
        this.values = pick(row, dimIdx);
        this.hash = Arrays.hashCode(values);
        return new MultiDimValueKey(values);
    }

    private static Object[] pick(Object[] row, int[] dimIdx) {
        Object[] values = new Object[dimIdx.length];
        for (int i = 0; i < dimIdx.length; i++) {
            values[i] = row[dimIdx[i]];
        }
        return values;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MultiDimValueKey)) {
            return false;
        }
        MultiDimValueKey other = (MultiDimValueKey) o;
        return hash == other.hash && Arrays.equals(values, other.values);
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public String toString() {
        return Arrays.toString(values);
    }
}
