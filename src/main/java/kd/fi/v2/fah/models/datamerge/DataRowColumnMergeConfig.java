/*
 * How one column is merged: read from a position of the source row and written, in the given merge
 * mode, to a position of the merged row. Immutable.
 */
package kd.fi.v2.fah.models.datamerge;

import kd.fi.v2.fah.constant.enums.vchmerge.FahDataValueMergeModeEnum;

/**
 * 数据行中一列的合并方式: 从源数据行的 readPos 列取值, 按合并方式写入合并行的 writePos 列
 */
public class DataRowColumnMergeConfig {

    private final int readPos;

    private final int writePos;

    private final FahDataValueMergeModeEnum mergeMode;

    public DataRowColumnMergeConfig(int readPos, int writePos, FahDataValueMergeModeEnum mergeMode) {
        this.readPos = readPos;
        this.writePos = writePos;
        this.mergeMode = mergeMode;
    }

    public DataRowColumnMergeConfig(int pos, FahDataValueMergeModeEnum mergeMode) {
        this(pos, pos, mergeMode);
    }

    public int getReadPos() {
        return readPos;
    }

    public int getWritePos() {
        return writePos;
    }

    public FahDataValueMergeModeEnum getMergeMode() {
        return mergeMode;
    }

    @Override
    public String toString() {
        return "Column{" + readPos + "->" + writePos + ", " + mergeMode + '}';
    }
}
