/*
 * One row of mapping values with its effective date range and other fixed columns. With a merge
 * supplier set, a value added to a filled cell is gathered with the old one into a collection, so
 * a cell may hold several values; an empty cell (null, blank text or id 0) is simply replaced.
 */
package kd.fi.v2.fah.models.valueset.base;

import java.util.Collection;
import java.util.function.Supplier;

import kd.fi.v2.fah.models.valueset.IBaseSimpleValueSet;

/**
 * 带生效日期范围的数据值集: one row of mapping values (the fields of one value group followed by
 * effective date, expiry date and the other fixed columns). A cell may take several values: the
 * values added to a filled cell are merged into a collection from the merge supplier, and the row
 * then stands for every combination of its cells' values.
 */
public class DateRangeDataValueSet implements IBaseSimpleValueSet, Cloneable {

    protected Object[] values;

    protected Supplier<Collection<Object>> valueMergeCollectionSupplier;

    public DateRangeDataValueSet(int columnCnt) {
        this.values = new Object[columnCnt];
    }

    public DateRangeDataValueSet(Object[] values) {
        this.values = values;
    }

    public void setValueMergeCollectionSupplier(Supplier<Collection<Object>> valueMergeCollectionSupplier) {
        this.valueMergeCollectionSupplier = valueMergeCollectionSupplier;
    }

    /**
     * Sets the cell when it is empty; otherwise, with a merge supplier, the value is merged with
     * the cell's values (an empty placeholder, null, blank text or id 0, is replaced), and without
     * one the value replaces the cell.
     */
    @SuppressWarnings("unchecked")
    public void addColumnValue(int columnIdx, Object value) {
        Object current = values[columnIdx];
        if (isEmptyValue(current) || valueMergeCollectionSupplier == null) {
            values[columnIdx] = value;
            return;
        }
        Collection<Object> merged;
        if (current instanceof Collection) {
            merged = (Collection<Object>) current;
        } else {
            merged = valueMergeCollectionSupplier.get();
            merged.add(current);
            values[columnIdx] = merged;
        }
        merged.add(value);
    }

    public Object getColumnValue(int columnIdx) {
        return values[columnIdx];
    }

    public int getColumnCnt() {
        return values.length;
    }

    /**
     * Whether some cell holds several values.
     */
    public boolean hasMultiValue() {
        for (Object value : values) {
            if (value instanceof Collection) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object[] getValues() {
        return values;
    }

    public DateRangeDataValueSet copy() {
        DateRangeDataValueSet result = new DateRangeDataValueSet(values.clone());
        result.valueMergeCollectionSupplier = valueMergeCollectionSupplier;
        for (int i = 0; valueMergeCollectionSupplier != null && i < values.length; i++) {
            if (values[i] instanceof Collection) {
                Collection<Object> merged = valueMergeCollectionSupplier.get();
                merged.addAll((Collection<?>) values[i]);
                result.values[i] = merged;
            }
        }
        return result;
    }

    static boolean isEmptyValue(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof String) {
            return ((String) value).trim().isEmpty();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue() == 0L && !(value instanceof java.math.BigDecimal);
        }
        return false;
    }
}
