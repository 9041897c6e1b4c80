/*
 * The setting of a dimension combination in one custom group (id 0 is the system group): which
 * dimensions, by position, are enabled and which are required, held as bit sets, and the
 * organizations the group applies to.
 */
package kd.fi.v2.fah.models.event.eventrule;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.BitSet;
import java.util.HashSet;
import java.util.Set;

/**
 * 业务维度组合在一个自定义分组(id 为 0 时是系统分组)下的配置: 各维度(按组合中的序号)是否启用、是否必录,
 * 以及适用的组织
 */
public class BizDimTypeCustomCfgDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    /**
     * 启用标志, 位号为维度在组合中的序号
     */
    private BitSet enabledFlags = new BitSet();

    /**
     * 必录标志, 位号为维度在组合中的序号
     */
    private BitSet requiredFlags = new BitSet();

    private Set<Long> matchOrgIds = new HashSet<>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setDimEnabledValue(int seq, boolean enabled) {
        enabledFlags.set(seq, enabled);
    }

    public void setDimRequiredValue(int seq, boolean required) {
        requiredFlags.set(seq, required);
    }

    /**
     * [0] 为启用标志, [1] 为必录标志, 位号为维度在组合中的序号
     */
    @JsonIgnore
    @JSONField(serialize = false, deserialize = false)
    public BitSet[] getCustFlags() {
        return new BitSet[]{enabledFlags, requiredFlags};
    }

    /**
     * 启用标志的 JSON 形式(BitSet.toLongArray)
     */
    public long[] getEnabledFlags() {
        return enabledFlags.toLongArray();
    }

    public void setEnabledFlags(long[] words) {
        enabledFlags = words == null ? new BitSet() : BitSet.valueOf(words);
    }

    /**
     * 必录标志的 JSON 形式(BitSet.toLongArray)
     */
    public long[] getRequiredFlags() {
        return requiredFlags.toLongArray();
    }

    public void setRequiredFlags(long[] words) {
        requiredFlags = words == null ? new BitSet() : BitSet.valueOf(words);
    }

    public Set<Long> getMatchOrgIds() {
        return matchOrgIds;
    }

    /**
     * null 视为没有适用的组织
     */
    public void setMatchOrgIds(Set<Long> matchOrgIds) {
        this.matchOrgIds = matchOrgIds == null ? new HashSet<>() : matchOrgIds;
    }

    @Override
    public String toString() {
        return "BizDimTypeCustomCfgDTO{id=" + id + ", enabledFlags=" + enabledFlags + ", requiredFlags=" + requiredFlags
                + ", matchOrgIds=" + matchOrgIds + '}';
    }
}
