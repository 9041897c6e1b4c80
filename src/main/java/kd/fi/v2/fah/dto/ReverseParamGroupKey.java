/*
 * Grouping key of reversal data: organization plus book type, compared by value.
 */
package kd.fi.v2.fah.dto;

import java.util.Objects;

/**
 * 反冲参数分组键: 组织 + 账簿类型
 */
public class ReverseParamGroupKey {

    /**
     * Both parts are final, so the hash code cannot change while the key sits in a HashMap or
     * LinkedHashMap.
     */
    private final Long orgId;

    private final Long bookTypeId;

    public ReverseParamGroupKey(Long orgId, Long bookTypeId) {
        this.orgId = orgId;
        this.bookTypeId = bookTypeId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public Long getBookTypeId() {
        return bookTypeId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass rather than instanceof, so an instance of a subclass is never equal to a plain
        // key.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ReverseParamGroupKey that = (ReverseParamGroupKey) o;
        // Objects.equals lets null parts match, so two keys with a null orgId and the same
        // bookTypeId are equal.
        return Objects.equals(orgId, that.orgId) && Objects.equals(bookTypeId, that.bookTypeId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(orgId, bookTypeId);
    }

    @Override
    public String toString() {
        // For example, orgId 100 and bookTypeId 7 give "100_7"; a null part prints as "null".
        return orgId + "_" + bookTypeId;
    }
}
