/*
 * Reversal data grouped for processing: the organizations and book types involved, and the reversal
 * rows grouped by organization and book type, in the order the groups were added.
 */
package kd.fi.v2.fah.dto;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 反冲数据分组集合: 涉及的组织、账簿类型, 以及按(组织, 账簿类型)分组的反冲数据
 */
public class ReverseGroupCollection {

    private final Set<Long> orgIdSet = new HashSet<>(8);

    private final Set<Long> bookTypeIdSet = new HashSet<>(8);

    private final Map<ReverseParamGroupKey, List<ReverseDTO>> paramGroupKeyMap = new LinkedHashMap<>(8);

    public Set<Long> getOrgIdSet() {
        return orgIdSet;
    }

    public Set<Long> getBookTypeIdSet() {
        return bookTypeIdSet;
    }

    public Map<ReverseParamGroupKey, List<ReverseDTO>> getParamGroupKeyMap() {
        return paramGroupKeyMap;
    }
}
