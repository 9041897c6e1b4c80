/*
 * Base of configuration models with a Long id. isValidConfig lists the problems found, one entry
 * per problem with the object concerned; this base checks that id and number are set.
 */
package kd.fi.v2.fah.models.modeling.base;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.LinkedList;
import java.util.List;

import kd.fi.bd.model.common.PairTuple;

/**
 * 以 Long 为主键的配置模型基类
 */
public class BasePropModelCfg extends AbstractBasePropModelCfg<Long, Long> {

    public BasePropModelCfg() {
    }

    public BasePropModelCfg(Long id, String number, String name) {
        super(id, number, name);
    }

    /**
     * 配置是否有效: 每个问题一项(问题描述, 相关对象); 空列表表示有效. 基类检查主键与编码
     */
    @JSONField(serialize = false)
    @JsonIgnore
    public List<PairTuple<String, Object>> isValidConfig() {
        List<PairTuple<String, Object>> errors = new LinkedList<>();
        if (id == null || id == 0L) {
            errors.add(new PairTuple<>("ID is Null or 0", this));
        }
        if (number == null || number.trim().isEmpty()) {
            errors.add(new PairTuple<>("Number is Null", this));
        }
        return errors;
    }
}
