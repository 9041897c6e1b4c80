/*
 * Key for merging vouchers again: vouchers with the same book, book type, organization, period,
 * voucher type, local currency, accounting purpose, merge key and the header extension field values
 * the rule requires to match fall into one group. Compared by value.
 */
package kd.fi.v2.fah.models.groupmerge;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.fi.v2.fah.models.voucher.FahGLVoucher;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.v2.fah.utils.serialize.FahSerializeHelper;

/**
 * 凭证再次合并的分组键: 账簿、账簿类型、组织、期间、凭证类型、本位币、核算目的及单据合并字段值相同,
 * 且规则要求表头一致的扩展字段取值相同的凭证归为一组
 */
public class FahVoucherGroupKey {

    private final Long bookId;

    private final Long booktypeId;

    private final Long orgId;

    private final Long periodId;

    private final Long vchTypeId;

    private final Long localcur;

    private final Long acctPurposeId;

    private final String mergeKey;

    /**
     * 规则要求表头一致的扩展字段的取值, 按规则中字段的顺序以","相连
     */
    private final String headExtFields;

    /**
     * Every field is final and copied from the voucher here. Later changes to the voucher do not
     * move a key that is already in a hash map.
     */
    public FahVoucherGroupKey(GroupAndMergeRuleModel model, FahGLVoucher vch) {
        this.bookId = vch.getBookId();
        this.booktypeId = vch.getBooktypeId();
        this.orgId = vch.getOrgId();
        this.periodId = vch.getPeriodId();
        this.vchTypeId = vch.getVchTypeId();
        this.localcur = vch.getLocalcur();
        this.acctPurposeId = vch.getAcctPurposeId();
        this.mergeKey = vch.getMergeKey();
        this.headExtFields = buildHeadExtFields(model.getHeadNeedSameExtField(), vch.getExtFields());
    }

    private static String buildHeadExtFields(List<String> headNeedSameExtField, String extFields) {
        // Gives "" when the rule lists no keys or the voucher's extension text is blank.
        if (headNeedSameExtField == null || headNeedSameExtField.isEmpty() || StringUtils.isBlank(extFields)) {
            return "";
        }
        // Example: keys [a, b] with extension JSON {"a":1} gives "1,null,". That is not equal to
        // the "" produced for a blank extension text.
        Map<String, Object> map = FahSerializeHelper.fromJsonString(extFields, Map.class);
        StringBuilder sbd = new StringBuilder();
        for (String field : headNeedSameExtField) {
            // Each value is followed by a comma, so the values line up by position in the rule's
            // list. If the JSON parses to null, every value becomes null.
            sbd.append(map == null ? null : map.get(field)).append(',');
        }
        return sbd.toString();
    }

    @Override
    public int hashCode() {
        // hashCode and equals use the same nine fields, which grouping vouchers in a HashMap by
        // this key needs.
        return Objects.hash(bookId, booktypeId, orgId, periodId, vchTypeId, localcur, acctPurposeId, mergeKey, headExtFields);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FahVoucherGroupKey)) {
            return false;
        }
        FahVoucherGroupKey other = (FahVoucherGroupKey) obj;
        return Objects.equals(bookId, other.bookId) && Objects.equals(booktypeId, other.booktypeId)
                && Objects.equals(orgId, other.orgId) && Objects.equals(periodId, other.periodId)
                && Objects.equals(vchTypeId, other.vchTypeId) && Objects.equals(localcur, other.localcur)
                && Objects.equals(acctPurposeId, other.acctPurposeId) && Objects.equals(mergeKey, other.mergeKey)
                && Objects.equals(headExtFields, other.headExtFields);
    }
}
