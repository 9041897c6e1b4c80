/*
 * A plain bean for one entry row, holding its entry id, sequence, book id and org id; any further
 * behaviour comes from BasePropModel.
 */
package kd.fi.v2.fah.dto;

import kd.fi.bd.model.common.BasePropModel;

/**
 * @Description 核算目的-核算账簿分录 Model类
 */
public class AcctPurposeDTO extends BasePropModel {

    /**
     * All four fields are boxed, so a value never set reads back as null rather than zero.
     */
    private Long entryId;
    private Integer seq;
    private Long accountBookId;
    private Long accountOrgId;

    public Long getEntryId() {
        return entryId;
    }

    public void setEntryId(Long entryId) {
        this.entryId = entryId;
    }

    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }

    public Long getAccountBookId() {
        return accountBookId;
    }

    public void setAccountBookId(Long accountBookId) {
        this.accountBookId = accountBookId;
    }

    public Long getAccountOrgId() {
        return accountOrgId;
    }

    public void setAccountOrgId(Long accountOrgId) {
        this.accountOrgId = accountOrgId;
    }
}
