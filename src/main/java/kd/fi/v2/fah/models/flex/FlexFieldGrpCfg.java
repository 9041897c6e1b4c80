/*
 * The flex fields of one structure (for instance a mapping or value set structure), kept by field
 * number in the order they were added. Fields can be found by position, or by number and then by
 * table column name; lookups return null when nothing matches.
 */
package kd.fi.v2.fah.models.flex;

import java.util.Iterator;

import kd.fi.v2.fah.models.modeling.base.BaseModelCollection;

/**
 * 一组弹性字段配置(如一个映射结构或值集结构的全部字段), 按字段编码存取, 保持字段的加入顺序
 */
public class FlexFieldGrpCfg extends BaseModelCollection<String, FlexFieldCfg> implements Iterable<FlexFieldCfg> {

    private static final long serialVersionUID = 1L;

    public FlexFieldGrpCfg() {
    }

    /**
     * 序号为 seq 的字段, 没有时为 null
     */
    public FlexFieldCfg get(int seq) {
        for (FlexFieldCfg fieldCfg : collections) {
            if (fieldCfg.getSeq() != null && fieldCfg.getSeq() == seq) {
                return fieldCfg;
            }
        }
        return null;
    }

    /**
     * 按字段编码查找, 找不到时按数据表字段名查找
     */
    public FlexFieldCfg getFlexFieldCfgByFlexFieldNum(String flexFieldNum) {
        FlexFieldCfg fieldCfg = collections.get(flexFieldNum);
        if (fieldCfg != null || flexFieldNum == null) {
            return fieldCfg;
        }
        for (FlexFieldCfg cfg : collections) {
            if (flexFieldNum.equalsIgnoreCase(cfg.getDbFieldNum())) {
                return cfg;
            }
        }
        return null;
    }

    @Override
    public Iterator<FlexFieldCfg> iterator() {
        return collections.iterator();
    }
}
