/*
 * Stand-in for the host platform's filter helper: turns compare types into the plain maps a
 * filter control is given.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterUtil {

    private FilterUtil() {
    }

    public static List<Map<String, Object>> getCompareTypeDtos(List<CompareType> compareTypes) {
        List<Map<String, Object>> result = new ArrayList<>(compareTypes == null ? 0 : compareTypes.size());
        if (compareTypes != null) {
            for (CompareType compareType : compareTypes) {
                Map<String, Object> dto = new HashMap<>(2);
                dto.put("id", compareType.getId());
                dto.put("name", compareType.getName());
                result.add(dto);
            }
        }
        return result;
    }
}
