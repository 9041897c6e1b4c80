/*
 * A batch of mapping search parameters, iterated in the order they were added.
 */
package kd.fi.v2.fah.models.mapping.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.fi.v2.fah.models.mapping.ISearchParamValueSet;

/**
 * 一批映射查询参数
 */
public class SearchParamValueSetCollection implements Iterable<ISearchParamValueSet> {

    private final List<ISearchParamValueSet> searchParams = new ArrayList<>();

    @Override
    public Iterator<ISearchParamValueSet> iterator() {
        return searchParams.iterator();
    }
}
