/*
 * Cache key of a voucher type check result: voucher type plus organization, compared by value.
 */
package kd.fi.v2.fah.dto;

import java.util.Objects;

/**
 * 凭证类型校验结果的缓存键: 凭证类型 + 组织
 */
public class VoucherTypeCacheKey {

    private final Long voucherTypeId;

    private final Long orgId;

    public VoucherTypeCacheKey(Long voucherTypeId, Long orgId) {
        this.voucherTypeId = voucherTypeId;
        this.orgId = orgId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        VoucherTypeCacheKey that = (VoucherTypeCacheKey) o;
        return Objects.equals(voucherTypeId, that.voucherTypeId) && Objects.equals(orgId, that.orgId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(voucherTypeId, orgId);
    }
}
