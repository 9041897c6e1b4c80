/*
 * The source of an XLA entry number sequence: organisation, accounting purpose and period numbers,
 * null taken as empty. Entries with equal sources share one sequence, and the three numbers joined
 * make the number prefix.
 */
package kd.fi.v2.fah.models.xla;

import java.util.Objects;

/**
 * 分录编码的流水号来源: 组织编码 + 核算目的编码 + 期间编码, 同一来源共用一个流水号序列
 */
public class XLANumberSrcModel {

    private final String orgnum;

    private final String acctpurpnum;

    private final String periodnum;

    public XLANumberSrcModel(String orgnum, String acctpurpnum, String periodnum) {
        this.orgnum = orgnum == null ? "" : orgnum;
        this.acctpurpnum = acctpurpnum == null ? "" : acctpurpnum;
        this.periodnum = periodnum == null ? "" : periodnum;
    }

    public String getOrgnum() {
        return orgnum;
    }

    public String getAcctpurpnum() {
        return acctpurpnum;
    }

    public String getPeriodnum() {
        return periodnum;
    }

    /**
     * 流水号查询参数: 组织编码、核算目的编码、期间编码
     */
    public Object[] getParam() {
        return new Object[]{orgnum, acctpurpnum, periodnum};
    }

    /**
     * 编码前缀: 组织编码、核算目的编码、期间编码依次相连, 如 "ORG01" + "AP01" + "20240105"
     */
    public String genNumberStart() {
        return orgnum + acctpurpnum + periodnum;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        XLANumberSrcModel that = (XLANumberSrcModel) o;
        return orgnum.equals(that.orgnum) && acctpurpnum.equals(that.acctpurpnum) && periodnum.equals(that.periodnum);
    }

    @Override
    public int hashCode() {
        return Objects.hash(orgnum, acctpurpnum, periodnum);
    }
}
