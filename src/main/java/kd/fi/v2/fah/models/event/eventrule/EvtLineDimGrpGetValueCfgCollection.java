/*
 * The business dimension value settings of one event rule line: the line, the dimension combination
 * and each dimension's value setting. copy copies every setting for a given rule and keeps the line
 * id.
 */
package kd.fi.v2.fah.models.event.eventrule;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.fi.v2.fah.models.modeling.base.BaseModelCollection;
import kd.fi.v2.fah.serializer.LongJsonDeserializer;

/**
 * 一个事件规则行的业务维度组合取值配置: 所属事件规则行、业务维度组合, 以及组合中各维度的取值配置(按序号)
 */
public class EvtLineDimGrpGetValueCfgCollection extends BaseModelCollection<Long, BizDimGetValueCfgDTO>
        implements Iterable<BizDimGetValueCfgDTO> {

    private static final long serialVersionUID = 1L;

    /**
     * 所属事件规则行id
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long evtLineRuleId;

    /**
     * 业务维度组合id
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long dimGrpTypeId;

    public Long getEvtLineRuleId() {
        return evtLineRuleId;
    }

    public void setEvtLineRuleId(Long evtLineRuleId) {
        this.evtLineRuleId = evtLineRuleId;
    }

    public Long getDimGrpTypeId() {
        return dimGrpTypeId;
    }

    public void setDimGrpTypeId(Long dimGrpTypeId) {
        this.dimGrpTypeId = dimGrpTypeId;
    }

    /**
     * Iterates the inherited collections in their own order, which is what lets copy walk this
     * collection in a for-each loop.
     */
    @Override
    public Iterator<BizDimGetValueCfgDTO> iterator() {
        return collections.iterator();
    }

    /**
     * 复制全部维度取值配置, 取值配置复制后归属 ruleId; 复制件的所属行id与本集合相同
     */
    public EvtLineDimGrpGetValueCfgCollection copy(Long ruleId) {
        // The copy keeps this collection's line id and dimension combination id; only the rule of
        // each setting changes, through each setting's own copy(ruleId).
        EvtLineDimGrpGetValueCfgCollection copy = new EvtLineDimGrpGetValueCfgCollection();
        copy.evtLineRuleId = this.evtLineRuleId;
        copy.dimGrpTypeId = this.dimGrpTypeId;
        // Sized to the current count so the list holds one copy per setting, in iteration order,
        // before all are added at once.
        List<BizDimGetValueCfgDTO> dtos = new ArrayList<>(this.size());
        for (BizDimGetValueCfgDTO dto : this) {
            dtos.add(dto.copy(ruleId));
        }
        // Copies go in through the inherited addAll in one call after the loop, so the copy is
        // filled only once every setting has been copied.
        copy.addAll(dtos);
        return copy;
    }

    @Override
    public String toString() {
        // collections is printed whole, so each setting's own text appears here.
        return "EvtLineDimGrpGetValueCfgCollection{" +
                "evtLineRuleId=" + evtLineRuleId +
                ", dimGrpTypeId=" + dimGrpTypeId +
                ", collections=" + collections +
                '}';
    }
}
