/*
 * The value mapping of one accounting dimension in a voucher template, identified by the id of
 * its dimension mapping.
 */
package kd.fi.ai;

/**
 * 凭证模板中一个核算维度的取值映射
 */
public class VchTplItemClassMap extends AbstractVchTplItemMap {

    public VchTplItemClassMap(long asstDimMapID) {
        super(asstDimMapID);
    }
}
