/*
 * The facts about a cash flow item that XLA entry checks need: its direction (o for outflow),
 * whether it is an operating activity item or a supplementary item, and the flex fields of its
 * assist dimensions with those of them that must be filled.
 */
package kd.fi.v2.fah.models.xla;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 现金流量项目的校验信息: 方向、是否经营活动、是否附表项目, 以及核算维度(弹性域字段)和其中必录的维度
 */
public class XLACashFlowItem {

    private Long id;

    /**
     * 方向, "o" 为流出
     */
    private String direction;

    private boolean isdealactivity;

    private boolean supItem;

    private final Set<String> assgrpFlexNumber = new LinkedHashSet<>();

    private final Set<String> mustNumber = new LinkedHashSet<>();

    public void setId(Long id) {
        this.id = id;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setIsdealactivity(boolean isdealactivity) {
        this.isdealactivity = isdealactivity;
    }

    public void setSupItem(boolean supItem) {
        this.supItem = supItem;
    }

    public Set<String> getAssgrpFlexNumber() {
        return assgrpFlexNumber;
    }

    public void addAssgrpFlexNumber(String flexNumber) {
        assgrpFlexNumber.add(flexNumber);
    }

    public Set<String> getMustNumber() {
        return mustNumber;
    }

    @Override
    public String toString() {
        return "XLACashFlowItem{id=" + id + ", direction=" + direction + ", isdealactivity=" + isdealactivity
                + ", supItem=" + supItem + ", assgrpFlexNumber=" + assgrpFlexNumber + ", mustNumber=" + mustNumber
                + '}';
    }
}
