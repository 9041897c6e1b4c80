/*
 * Stand-in for the host platform's query request to a data source plugin: the bill type, the bill
 * ids, the sort order and one query part per entity, keyed by entity name.
 */
package kd.bos.ext.fi.ai.v2.fah.datasource.common.models;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class QuerySourceBillParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String billType;
    private Collection<?> pkIds;
    private String[] orderBys;
    private final Map<String, SingleEntityQueryParam> entityQueryParams = new LinkedHashMap<>(4);

    public QuerySourceBillParam() {
    }

    public QuerySourceBillParam(String billType, Collection<?> pkIds) {
        this.billType = billType;
        this.pkIds = pkIds;
    }

    public String getBillType() {
        return billType;
    }

    public Collection<?> getPkIds() {
        return pkIds;
    }

    public String[] getOrderBys() {
        return orderBys;
    }

    public void setOrderBys(String[] orderBys) {
        this.orderBys = orderBys;
    }

    public Map<String, SingleEntityQueryParam> getEntityQueryParams() {
        return entityQueryParams;
    }
}
