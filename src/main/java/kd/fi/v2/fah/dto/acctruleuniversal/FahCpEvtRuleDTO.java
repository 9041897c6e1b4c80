/*
 * Serializable bean that carries a Long id, read from JSON through LongJsonDeserializer, together
 * with a list of FahEvtRuleDynDTO entries.
 */
package kd.fi.v2.fah.dto.acctruleuniversal;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

import kd.fi.v2.fah.serializer.LongJsonDeserializer;

public class FahCpEvtRuleDTO implements Serializable {

    /**
     * fastjson converts this field with LongJsonDeserializer instead of its default number
     * handling.
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    public Long cpRuleId;

    /**
     * This field has package access and no JSON annotation, so other code reaches it through its
     * getter and setter.
     */
    List<FahEvtRuleDynDTO> newRuleNumberName;

    public Long getCpRuleId() {
        return cpRuleId;
    }

    public void setCpRuleId(Long cpRuleId) {
        this.cpRuleId = cpRuleId;
    }

    public List<FahEvtRuleDynDTO> getNewRuleNumberName() {
        return newRuleNumberName;
    }

    public void setNewRuleNumberName(List<FahEvtRuleDynDTO> newRuleNumberName) {
        this.newRuleNumberName = newRuleNumberName;
    }
}
