/*
 * Base of a voucher template's value mapping for one accounting dimension. It keeps only the id
 * of the dimension mapping the value is taken through, which is 0 when none is set.
 */
package kd.fi.ai;

/**
 * 凭证模板核算维度的取值映射; 按辅助维度映射取值时带有该映射的ID, 否则为0
 */
public abstract class AbstractVchTplItemMap {

    private final long asstDimMapID;

    protected AbstractVchTplItemMap(long asstDimMapID) {
        this.asstDimMapID = asstDimMapID;
    }

    public long getAsstDimMapID() {
        return asstDimMapID;
    }
}
