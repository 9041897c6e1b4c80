/*
 * Queries business dimension combinations: the custom groups of a combination in sequence order,
 * and which event line types are already used by a combination other than the excluded ones.
 */
package kd.fi.v2.fah.dao.event;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 业务维度组合(fah_biz_dim_combine)及其自定义分组(fah_biz_dimgroup)的查询
 */
public class FahBizDimComDao {

    /**
     * 业务维度组合的自定义分组: id、名称、编码、序号(fseq)、所属组合(dimgrpid), 按序号排列
     */
    public DynamicObjectCollection queryGroupData(Long bizDimGrpId) {
        return QueryServiceHelper.query("fah_biz_dimgroup", "id,name,number,fseq,dimgrpid",
                new QFilter[]{new QFilter("dimgrpid", "=", bizDimGrpId)}, "fseq");
    }

    /**
     * 已被业务维度组合引用的事件行类型: 返回 evtLineTypeIds 中被某个组合(excludeGrpIds 中的组合除外)选用的那些
     *
     * @param evtLineTypeIds 要检查的事件行类型id
     * @param excludeGrpIds  不计入的业务维度组合id, 可为 null
     */
    public Set<Long> getQuoEventLineType(Collection<Long> evtLineTypeIds, Collection<Long> excludeGrpIds) {
        Set<Long> quoted = new HashSet<>(8);
        if (evtLineTypeIds == null || evtLineTypeIds.isEmpty()) {
            return quoted;
        }
        List<QFilter> filters = new ArrayList<>(2);
        filters.add(new QFilter("evtlinetype.fbasedataid", "in", evtLineTypeIds));
        if (excludeGrpIds != null && !excludeGrpIds.isEmpty()) {
            filters.add(new QFilter("id", "not in", excludeGrpIds));
        }
        for (DynamicObject row : QueryServiceHelper.query("fah_biz_dim_combine", "id,evtlinetype.fbasedataid.id",
                filters.toArray(new QFilter[0]))) {
            long lineTypeId = row.getLong("evtlinetype.fbasedataid.id");
            if (evtLineTypeIds.contains(lineTypeId)) {
                quoted.add(lineTypeId);
            }
        }
        return quoted;
    }
}
