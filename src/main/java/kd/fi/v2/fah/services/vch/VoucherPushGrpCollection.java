/*
 * The groups of vouchers waiting to be pushed for one request, each a group key hash, merge group
 * key and voucher count, iterated in the order given.
 */
package kd.fi.v2.fah.services.vch;

import java.util.Iterator;
import java.util.List;

import kd.fi.v2.fah.models.common.ThreeValueTuple;

/**
 * 一个请求中待推送凭证的分组: (分组键哈希, 合并分组键, 凭证数), 凭证数多的分组在前
 */
public class VoucherPushGrpCollection implements Iterable<ThreeValueTuple<Long, String, Integer>> {

    private final List<ThreeValueTuple<Long, String, Integer>> grps;

    public VoucherPushGrpCollection(List<ThreeValueTuple<Long, String, Integer>> grps) {
        this.grps = grps;
    }

    @Override
    public Iterator<ThreeValueTuple<Long, String, Integer>> iterator() {
        return grps.iterator();
    }
}
