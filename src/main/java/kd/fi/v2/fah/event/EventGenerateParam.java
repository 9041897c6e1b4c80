/*
 * Parameters of one event generation call: the dispatch and generation rule task parameter, and the
 * bill ids and bill entry ids that take part.
 */
package kd.fi.v2.fah.event;

import java.io.Serializable;
import java.util.Collection;

/**
 * 一次事件生成调用的参数: 分流与生成规则, 以及参与生成的单据ID和单据体ID
 */
public class EventGenerateParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private FahDisResEvtTaskParam disResEvtTaskParam;

    private Collection<Long> billIds;

    private Collection<Long> billEntryIds;

    public FahDisResEvtTaskParam getDisResEvtTaskParam() {
        return disResEvtTaskParam;
    }

    public void setDisResEvtTaskParam(FahDisResEvtTaskParam disResEvtTaskParam) {
        this.disResEvtTaskParam = disResEvtTaskParam;
    }

    public Collection<Long> getBillIds() {
        return billIds;
    }

    public void setBillIds(Collection<Long> billIds) {
        this.billIds = billIds;
    }

    public Collection<Long> getBillEntryIds() {
        return billEntryIds;
    }

    public void setBillEntryIds(Collection<Long> billEntryIds) {
        this.billEntryIds = billEntryIds;
    }

    @Override
    public String toString() {
        return "EventGenerateParam{" +
                "disResEvtTaskParam=" + disResEvtTaskParam +
                ", billIds=" + (billIds == null ? 0 : billIds.size()) +
                ", billEntryIds=" + (billEntryIds == null ? 0 : billEntryIds.size()) +
                '}';
    }
}
