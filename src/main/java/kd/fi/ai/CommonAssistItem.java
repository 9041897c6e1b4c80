/*
 * One common assist item set on an account table (seq 1 or 2, matching an entry's common assist
 * fields 1 and 2). When valuesourcetype is "1" the value source is a base data entity key,
 * otherwise it is an assistant data type id; required and balance flags come with it.
 */
package kd.fi.ai;

import java.io.Serializable;

/**
 * 账簿上设置的一个通用辅助项(seq 为 1 或 2, 对应分录的通用辅助项1、2).
 * <p>
 * valuesourcetype 为 "1" 时 valuesource 是基础资料实体标识, 否则是辅助资料类别id.
 */
public class CommonAssistItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 科目表通用辅助项分录ID
     */
    private Long id;

    private int seq;

    private Object valuesource;

    private String valuesourcetype;

    /**
     * 是否必录
     */
    private boolean isrequire;

    /**
     * 是否参与余额
     */
    private boolean isbalance;

    public CommonAssistItem() {
    }

    public CommonAssistItem(int seq, Object valuesource, String valuesourcetype, boolean isrequire, boolean isbalance) {
        this.seq = seq;
        this.valuesource = valuesource;
        this.valuesourcetype = valuesourcetype;
        this.isrequire = isrequire;
        this.isbalance = isbalance;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public Object getValuesource() {
        return valuesource;
    }

    public void setValuesource(Object valuesource) {
        this.valuesource = valuesource;
    }

    public String getValuesourcetype() {
        return valuesourcetype;
    }

    public void setValuesourcetype(String valuesourcetype) {
        this.valuesourcetype = valuesourcetype;
    }

    public boolean isIsrequire() {
        return isrequire;
    }

    public void setIsrequire(boolean isrequire) {
        this.isrequire = isrequire;
    }

    public boolean isIsbalance() {
        return isbalance;
    }

    public void setIsbalance(boolean isbalance) {
        this.isbalance = isbalance;
    }

    @Override
    public String toString() {
        return "CommonAssistItem{" +
                "id=" + id +
                ", seq=" + seq +
                ", valuesource=" + valuesource +
                ", valuesourcetype='" + valuesourcetype + '\'' +
                ", isrequire=" + isrequire +
                ", isbalance=" + isbalance +
                '}';
    }
}
