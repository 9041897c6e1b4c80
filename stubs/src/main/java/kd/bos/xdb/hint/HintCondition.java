/*
 * Stand-in for the host platform's sharding hint condition: a field, an operator and a value that
 * narrow the shards a statement runs on.
 */
package kd.bos.xdb.hint;

import kd.bos.xdb.sharding.sql.FilterType;

public class HintCondition {

    private final String field;

    private final FilterType filterType;

    private final Object value;

    public HintCondition(String field, FilterType filterType, Object value) {
        this.field = field;
        this.filterType = filterType;
        this.value = value;
    }
}
