/*
 * The facts about an account that XLA entry checks need: whether it is a profit and loss account,
 * enabled and a leaf, its long number, and the flex fields of its assist dimensions with those of
 * them that must be filled.
 */
package kd.fi.v2.fah.models.xla;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 科目的校验信息: 是否损益类、启用、明细, 以及核算维度(弹性域字段)和其中必录的维度
 */
public class XLAAccount {

    private Long id;

    private boolean profitAndLoss;

    private boolean enable;

    private boolean isleaf;

    private String longNumber;

    /**
     * 核算维度的弹性域字段
     */
    private final Set<String> assgrpFlexNumber = new LinkedHashSet<>();

    /**
     * 必录核算维度的弹性域字段
     */
    private final Set<String> mustNumber = new LinkedHashSet<>();

    public void setId(Long id) {
        this.id = id;
    }

    public boolean isProfitAndLoss() {
        return profitAndLoss;
    }

    public void setProfitAndLoss(boolean profitAndLoss) {
        this.profitAndLoss = profitAndLoss;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setIsleaf(boolean isleaf) {
        this.isleaf = isleaf;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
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

    public void addMustNumber(String flexNumber) {
        mustNumber.add(flexNumber);
    }

    @Override
    public String toString() {
        return "XLAAccount{id=" + id + ", longNumber=" + longNumber + ", profitAndLoss=" + profitAndLoss + ", enable="
                + enable + ", isleaf=" + isleaf + ", assgrpFlexNumber=" + assgrpFlexNumber + ", mustNumber="
                + mustNumber + '}';
    }
}
