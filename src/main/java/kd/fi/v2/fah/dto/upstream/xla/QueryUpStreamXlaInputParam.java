/*
 * Conditions of a query of upstream subledger entries: the fields to return, the book, accounting
 * rule, upstream bill type and entry, event line type and the upstream bill entry ids.
 */
package kd.fi.v2.fah.dto.upstream.xla;

import java.io.Serializable;
import java.util.Collection;

/**
 * 查询上游单据子分类账分录的条件: 账簿、核算规则、上游单据类型与单据体、事件行类型和上游单据体ID
 */
public class QueryUpStreamXlaInputParam implements Serializable {

    /**
     * The instance serializes only if the collection stored in parentBillEntryIds is serializable
     * at run time; enum array entries serialize by constant name.
     */
    private static final long serialVersionUID = 1L;

    /**
     * An array of the same enum type is what QueryUpStreamXlaResult is built from, and its handler
     * reads one column per entry, by position starting at 1.
     */
    private QueryUpSteamXlaFieldEnum[] queryXlaFields;

    /**
     * acctBookId, acctRuleId and evtLineTypeId are primitives, so a value that was never set reads
     * as 0 and cannot be told apart from a real id of 0.
     */
    private long acctBookId;

    private long acctRuleId;

    /**
     * Both string conditions stay null until they are set.
     */
    private String parentBillType;

    private String parentEntryNum;

    private long evtLineTypeId;

    private Collection<Long> parentBillEntryIds;

    public QueryUpSteamXlaFieldEnum[] getQueryXlaFields() {
        return queryXlaFields;
    }

    public void setQueryXlaFields(QueryUpSteamXlaFieldEnum[] queryXlaFields) {
        this.queryXlaFields = queryXlaFields;
    }

    public long getAcctBookId() {
        return acctBookId;
    }

    public void setAcctBookId(long acctBookId) {
        this.acctBookId = acctBookId;
    }

    public long getAcctRuleId() {
        return acctRuleId;
    }

    public void setAcctRuleId(long acctRuleId) {
        this.acctRuleId = acctRuleId;
    }

    public String getParentBillType() {
        return parentBillType;
    }

    public void setParentBillType(String parentBillType) {
        this.parentBillType = parentBillType;
    }

    public String getParentEntryNum() {
        return parentEntryNum;
    }

    public void setParentEntryNum(String parentEntryNum) {
        this.parentEntryNum = parentEntryNum;
    }

    public long getEvtLineTypeId() {
        return evtLineTypeId;
    }

    public void setEvtLineTypeId(long evtLineTypeId) {
        this.evtLineTypeId = evtLineTypeId;
    }

    public Collection<Long> getParentBillEntryIds() {
        return parentBillEntryIds;
    }

    /**
     * The setter stores the collection reference as passed and the getter returns that same
     * reference; the field is null until it is set.
     */
    public void setParentBillEntryIds(Collection<Long> parentBillEntryIds) {
        this.parentBillEntryIds = parentBillEntryIds;
    }
}
