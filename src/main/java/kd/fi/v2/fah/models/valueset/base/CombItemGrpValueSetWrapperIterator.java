/*
 * Iterates the rows of a mapping data collection one value group at a time. hasNext and next stay
 * within the current group; nextDataGroup moves on to the next group and gives its index, or -1
 * when no group is left.
 */
package kd.fi.v2.fah.models.valueset.base;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import kd.fi.v2.fah.models.mapping.MappingDataValueSetCollection;
import kd.fi.v2.fah.models.valueset.IBaseSimpleValueSet;

/**
 * 按数据组遍历映射数据行: walks the rows of a mapping data collection one value group after the
 * other; nextDataGroup moves to the next group that holds rows.
 */
public class CombItemGrpValueSetWrapperIterator implements Iterator<IBaseSimpleValueSet> {

    protected final MappingDataValueSetCollection valueSetCollection;

    protected final int columnCnt;

    protected final List<Integer> dataGroupIndexes;

    protected int groupPos = 0;

    protected Iterator<DateRangeDataValueSet> rowIterator;

    public CombItemGrpValueSetWrapperIterator(MappingDataValueSetCollection valueSetCollection, int columnCnt) {
        this.valueSetCollection = valueSetCollection;
        this.columnCnt = columnCnt;
        this.dataGroupIndexes = valueSetCollection.getDataGroupIndexes();
        this.rowIterator = currentRows().iterator();
    }

    protected List<DateRangeDataValueSet> currentRows() {
        return groupPos < dataGroupIndexes.size()
                ? valueSetCollection.getDataGroupRows(dataGroupIndexes.get(groupPos)) : Collections.emptyList();
    }

    /**
     * The value group (MappingValueType code) currently walked; -1 when there is none.
     */
    public int getCurrentUsedDataGroupIndex() {
        return groupPos < dataGroupIndexes.size() ? dataGroupIndexes.get(groupPos) : -1;
    }

    /**
     * Moves to the next value group and returns its index, or -1 when there is no further group.
     */
    public int nextDataGroup() {
        if (groupPos < dataGroupIndexes.size()) {
            groupPos++;
        }
        rowIterator = currentRows().iterator();
        return getCurrentUsedDataGroupIndex();
    }

    @Override
    public boolean hasNext() {
        return rowIterator.hasNext();
    }

    @Override
    public IBaseSimpleValueSet next() {
        if (!rowIterator.hasNext()) {
            throw new NoSuchElementException();
        }
        return rowIterator.next();
    }
}
