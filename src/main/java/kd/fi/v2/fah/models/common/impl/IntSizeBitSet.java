/*
 * A bit set that can be read out as ints, lowest bits first, int i holding bits 32*i to 32*i+31; as
 * many ints as the highest set bit needs.
 */
package kd.fi.v2.fah.models.common.impl;

import java.util.BitSet;

/**
 * 以 int 为单位存储的位图: a bit set whose content can be read as ints, int i holding bits 32*i to
 * 32*i+31 (e.g. bits 0 and 3 set give the int 9).
 */
public class IntSizeBitSet extends BitSet {

    private static final long serialVersionUID = 1L;

    public IntSizeBitSet() {
        super(Integer.SIZE);
    }

    /**
     * The bits as ints, lowest bits first; as many ints as needed for the highest set bit.
     */
    public int[] toIntArray() {
        long[] words = toLongArray();
        int intCnt = (length() + Integer.SIZE - 1) / Integer.SIZE;
        int[] result = new int[intCnt];
        for (int i = 0; i < intCnt; i++) {
            long word = words[i / 2];
            result[i] = (int) ((i % 2 == 0) ? word : (word >>> Integer.SIZE));
        }
        return result;
    }
}
