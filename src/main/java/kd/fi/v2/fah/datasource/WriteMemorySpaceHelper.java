/*
 * Copies a query row into a plain object array by field alias, each value at its field's write
 * position, so value handlers can later read it by position. The array is as long as the highest
 * write position plus one; positions no field writes stay null.
 */
package kd.fi.v2.fah.datasource;

import kd.bos.algo.Row;
import kd.fi.v2.fah.models.event.eventrule.FieldAliasInfo;

/**
 * 把查询行按字段别名写入内存数组: 每个字段的值放在它的写入位置上, 取值器再按读取位置读出
 */
public class WriteMemorySpaceHelper {

    private WriteMemorySpaceHelper() {
    }

    /**
     * 数组长度为最大写入位置加一; 行中按字段别名取值
     */
    public static Object[] writeDataToSpace(Row row, Iterable<FieldAliasInfo> fieldAliasInfos) {
        int size = 0;
        for (FieldAliasInfo info : fieldAliasInfos) {
            size = Math.max(size, info.getWritePos() + 1);
        }
        Object[] space = new Object[size];
        for (FieldAliasInfo info : fieldAliasInfos) {
            space[info.getWritePos()] = row.get(info.getAlias());
        }
        return space;
    }
}
