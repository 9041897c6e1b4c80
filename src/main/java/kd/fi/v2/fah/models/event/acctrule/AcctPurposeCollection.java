/*
 * The group of one accounting purpose within an accounting rule: its common data row (seq 0) and
 * its entry lines, kept by row id. Keyed by the accounting purpose id within the rule.
 */
package kd.fi.v2.fah.models.event.acctrule;

import com.alibaba.fastjson.annotation.JSONField;

import kd.fi.v2.fah.models.modeling.base.BaseModelCollection;
import kd.fi.v2.fah.serializer.LongJsonDeserializer;
import kd.fi.v2.fah.storage.IDataItemKey;

/**
 * 核算规则中一个核算目的的分组(id 为分组id): 该核算目的的公共信息行(seq 0)及分录行, 按行id保存.
 * 在核算规则中以核算目的id为键.
 */
public class AcctPurposeCollection extends BaseModelCollection<Long, AcctInfo> implements IDataItemKey<Long> {

    private static final long serialVersionUID = 1L;

    /**
     * 分组在核算规则中的序号, 从1开始
     */
    private int seq;

    /**
     * 核算目的id
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long acctPurposeId;

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public Long getAcctPurposeId() {
        return acctPurposeId;
    }

    public void setAcctPurposeId(Long acctPurposeId) {
        this.acctPurposeId = acctPurposeId;
    }

    @Override
    public Long getItemKey() {
        return acctPurposeId;
    }

    @Override
    public String toString() {
        return "AcctPurposeCollection{" +
                "id=" + id +
                ", seq=" + seq +
                ", acctPurposeId=" + acctPurposeId +
                ", collections=" + collections +
                '}';
    }
}
