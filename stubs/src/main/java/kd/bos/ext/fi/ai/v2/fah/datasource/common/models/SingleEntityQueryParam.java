/*
 * Stand-in for the host platform's query part for one entity of a plugin bill: the fields to
 * select from that entity and the filters on it.
 */
package kd.bos.ext.fi.ai.v2.fah.datasource.common.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SingleEntityQueryParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String entityName;
    private final List<String> selectFields = new ArrayList<>(8);
    private final List<QFilter> filters = new ArrayList<>(2);

    public SingleEntityQueryParam(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    /** A select item: a field path, optionally followed by a space and an alias. */
    public void addSelectField(String selectField) {
        selectFields.add(selectField);
    }

    public List<String> getSelectFields() {
        return selectFields;
    }

    public void addFilter(QFilter filter) {
        filters.add(filter);
    }

    public List<QFilter> getFilters() {
        return filters;
    }
}
