/*
 * A custom group of a business dimension combination (fah_biz_dimgroup): id, number, name, sequence
 * and the dimension combination it belongs to.
 */
package kd.fi.v2.fah.models.event.eventrule;

import java.io.Serializable;

/**
 * 业务维度组合的自定义分组(fah_biz_dimgroup): 分组id、编码、名称、序号及所属业务维度组合
 */
public class BizDimCustomGrpCfgDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String number;

    private String name;

    /**
     * Primitive int, so a group whose sequence was never set reads as 0 rather than null, unlike
     * the boxed id fields.
     */
    private int seq;

    /**
     * Id of the dimension combination this group belongs to; only the id is held, not the
     * combination object itself.
     */
    private Long bizDimGrpId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public Long getBizDimGrpId() {
        return bizDimGrpId;
    }

    public void setBizDimGrpId(Long bizDimGrpId) {
        this.bizDimGrpId = bizDimGrpId;
    }

    @Override
    public String toString() {
        // Leaves out name, so two groups that differ only in name print the same text.
        return "BizDimCustomGrpCfgDTO{id=" + id + ", number='" + number + "', seq=" + seq + ", bizDimGrpId=" + bizDimGrpId + '}';
    }
}
