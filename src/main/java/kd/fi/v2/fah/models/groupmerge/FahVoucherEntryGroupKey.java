/*
 * Builds a grouping key for a voucher entry, so that entries matching on every dimension the merge
 * rule keeps land together in hash-based collections and can be merged. Either constructor copies
 * the entry's account, auxiliary, unit, cash-flow, currency and common-assist ids, plus its
 * description, business number, expiry date, price, rate, direction and business date. It also
 * reduces the entry's extension-field JSON to a string. hashCode and equals read the shared
 * GroupAndMergeRuleModel on every call: bits 4, 5 and 6 of its BitSet drop rate, price and
 * direction, and its ignore flags drop description, expiry date and business number. A key from an
 * entry not flagged for merging hashes by identity, and its equals always returns false.
 */
package kd.fi.v2.fah.models.groupmerge;

import java.math.BigDecimal;
import java.util.BitSet;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.fi.v2.fah.models.voucher.FahGLVoucherEntry;
import kd.fi.v2.fah.models.voucher.XLAVoucherEntry;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.v2.fah.utils.serialize.FahSerializeHelper;

/**
 * 凭证分录组合键,目前暂只提供hashCode和equals的逻辑,toString采用默认实现即可
 */
public class FahVoucherEntryGroupKey {

    private Long accountId;// 科目

    private Long assgrpId;//辅助项

    private Long unitId;//单位

    private Long maincfItemId;//现金流量

    private Long mainAssgrpId;// 现金流量辅助项

    private Long supItemId;// 非现金流量

    private Long oriCurrencyId;// 原币

    private Long comAssist1ID;// 公共辅助资段1

    private Long comAssist2ID;// 公共辅助资段2

    private String edescription;// 摘要

    private String businessnum;// 业务编码

    private Date expiredate;// 业务截止日期

    private BigDecimal price;// 价格

    private BigDecimal rate;// 汇率

    private Integer dc;// 借贷方向

    /**
     * When false, hashCode uses Object identity and this key's equals returns false for every
     * argument, so the entry is not grouped with another key.
     */
    private boolean ismerge;// 是否合并

    /**
     * Shared with other keys and read on every hashCode and equals call, so changing its BitSet or
     * ignore flags while keys sit in a hash map changes their grouping. equals consults only this
     * key's model, so keys compared with each other should be built from the same rule.
     */
    private GroupAndMergeRuleModel model;// 规则模型

    /**
     * Holds the reduced string from generateExtendField, not the raw JSON.
     */
    private String extFields;// 扩展字段

    private Date eBizDate;// 业务日期

    public FahVoucherEntryGroupKey(GroupAndMergeRuleModel model, XLAVoucherEntry entry) {
        this.model = model;
        this.accountId = entry.getAccountId();
        this.assgrpId = entry.getAssgrpId();
        this.unitId = entry.getUnitId();
        this.maincfItemId = entry.getMaincfitemID();
        this.mainAssgrpId = entry.getMaincfassgrp();
        this.supItemId = entry.getSupcfitemID();
        this.oriCurrencyId = entry.getOriCurrencyId();
        this.comAssist1ID = entry.getComAssist1ID();
        this.comAssist2ID = entry.getComAssist2ID();
        this.edescription = entry.getDescription();
        this.businessnum = entry.getBusinessnum();
        this.expiredate = entry.getExpireDate();
        // The rate dimension is the entry's local exchange rate.
        this.rate = entry.getLocalExchangeRate();
        this.price = entry.getPrice();
        this.dc = entry.getDcDirectory();
        this.ismerge = entry.isNeedMerge();
        this.extFields = generateExtendField(this.model, entry.getExtFields());
        this.eBizDate = entry.geteBizDate();
    }

    /**
     * Same field mapping as the XLA constructor, reading the GL entry's getBusinessNum and isMerge
     * in place of getBusinessnum and isNeedMerge.
     */
    public FahVoucherEntryGroupKey(GroupAndMergeRuleModel model, FahGLVoucherEntry entry) {
        this.model = model;
        this.accountId = entry.getAccountId();
        this.assgrpId = entry.getAssgrpId();
        this.unitId = entry.getUnitId();
        this.maincfItemId = entry.getMaincfitemID();
        this.mainAssgrpId = entry.getMaincfassgrp();
        this.supItemId = entry.getSupcfitemID();
        this.oriCurrencyId = entry.getOriCurrencyId();
        this.comAssist1ID = entry.getComAssist1ID();
        this.comAssist2ID = entry.getComAssist2ID();
        this.edescription = entry.getDescription();
        this.businessnum = entry.getBusinessNum();
        this.expiredate = entry.getExpireDate();
        this.rate = entry.getLocalExchangeRate();
        this.price = entry.getPrice();
        this.dc = entry.getDcDirectory();
        this.ismerge = entry.isMerge();
        this.extFields = generateExtendField(this.model, entry.getExtFields());
        this.eBizDate = entry.geteBizDate();
    }

    /**
     * 根据规则决定是否将扩展字段纳为分组维度
     */
    private String generateExtendField(GroupAndMergeRuleModel model, String extFields) {
        // Blank input, or a JSON object with no entries, yields an empty string; hashCode then
        // skips it, and equals compares it like any other value.
        if (StringUtils.isBlank(extFields)) {
            return "";
        }
        Map<String, Object> map = FahSerializeHelper.fromJsonString(extFields, Map.class);
        if (map.isEmpty()) {
            return "";
        }
        // Only values whose keys are absent from entryExtendField are kept; keys listed there are
        // left out of the group key.
        List<String> entryExtendField = model.getEntryExtendField();
        StringBuilder sbd = new StringBuilder();
        // Each kept key and value is appended in the map's iteration order, each prefixed with its
        // length, so for {"a":"x","b":"y"} with entryExtendField ["a"] the result is "1:b1:y", and
        // both keys and values reach the group key without running together.
        map.forEach((k, v) -> {
            if (!entryExtendField.contains(k)) {
                String value = String.valueOf(v);
                sbd.append(k.length()).append(':').append(k).append(value.length()).append(':').append(value);
            }
        });
        return sbd.toString();
    }


    /**
     * Constants are declared in this order, so ordinals run from LineTypeId at 0 to OriCurrencyId
     * at 7.
     */
    public enum VoucherEntryGrpKeyFieldEnum {
        LineTypeId, AccountId, AssgrpId, UnitId, MainCFItemId, MainAssGrpId, SupItemId, OriCurrencyId
    }

    /**
     * Mixes each field into a running value with the multiplier 31 in a fixed order. The id fields
     * are always included; the others are included only under the same rule checks equals applies,
     * so keys that are equal hash alike. Any new dimension must be added both here and in equals,
     * under the same condition.
     */
    @Override
    public int hashCode() {
        if (!this.ismerge)
            return super.hashCode();
        final int prime = 31;
        int result = 1;
        result = prime * result + this.accountId.hashCode();
        result = prime * result + this.assgrpId.hashCode();
        result = prime * result + this.unitId.hashCode();
        result = prime * result + this.maincfItemId.hashCode();
        result = prime * result + this.mainAssgrpId.hashCode();
        result = prime * result + this.supItemId.hashCode();
        result = prime * result + this.oriCurrencyId.hashCode();
        result = prime * result + this.comAssist1ID.hashCode();
        result = prime * result + this.comAssist2ID.hashCode();
        // A set bit removes that field from the key: bit 4 is rate, bit 5 price, bit 6 direction.
        // With bit 5 set, two entries that differ only in price hash and compare the same and are
        // merged.
        BitSet reCalField = model.getGroupDimensionAndReCalField();
        if (!reCalField.get(4))
            result = prime * result + this.rate.hashCode();
        if (!reCalField.get(5))
            result = prime * result + this.price.hashCode();
        if (!reCalField.get(6))
            result = prime * result + this.dc.hashCode();
        if (!this.model.isIgnoreDesc())
            result = prime * result + this.edescription.hashCode();
        // The expiry date is hashed only when present; equals still treats null and non-null as
        // different.
        if (!this.model.isIgnoreExpireDate() && this.expiredate != null)
            result = prime * result + this.expiredate.hashCode();
        if (!this.model.isIgnoreBusinessNum())
            result = prime * result + this.businessnum.hashCode();
        // Blank extension strings add nothing, matching the empty string generateExtendField
        // returns for absent or empty JSON.
        if (!StringUtils.isBlank(extFields))
            result = prime * result + extFields.hashCode();
        // The rule has no flag for business date, so entries on different business dates always
        // stay apart.
        if (this.eBizDate != null)
            result = prime * result + this.eBizDate.hashCode();
        return result;
    }

    /**
     * Compares the fields one by one, treating two nulls as equal, and returns false at the first
     * mismatch; the optional fields are compared under the same rule checks as hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        // Runs before the null and type checks, so a key not marked for merging is unequal even to
        // a matching key.
        if (!ismerge)
            return false;
        if (obj == null)
            return false;
        if (!(obj instanceof FahVoucherEntryGroupKey))
            return false;
        FahVoucherEntryGroupKey other = (FahVoucherEntryGroupKey) obj;
        if (this.accountId == null) {
            if (other.getAccountId() != null)
                return false;
        } else if (!this.accountId.equals(other.getAccountId()))
            return false;
        if (this.assgrpId == null) {
            if (other.getAssgrpId() != null)
                return false;
        } else if (!this.assgrpId.equals(other.getAssgrpId()))
            return false;
        if (this.unitId == null) {
            if (other.getUnitId() != null)
                return false;
        } else if (!this.unitId.equals(other.getUnitId()))
            return false;
        if (this.maincfItemId == null) {
            if (other.getMaincfItemId() != null)
                return false;
        } else if (!this.maincfItemId.equals(other.getMaincfItemId()))
            return false;
        if (this.mainAssgrpId == null) {
            if (other.getMainAssgrpId() != null)
                return false;
        } else if (!this.mainAssgrpId.equals(other.getMainAssgrpId()))
            return false;
        if (this.supItemId == null) {
            if (other.getSupItemId() != null)
                return false;
        } else if (!this.supItemId.equals(other.getSupItemId()))
            return false;
        if (this.oriCurrencyId == null) {
            if (other.getOriCurrencyId() != null)
                return false;
        } else if (!this.oriCurrencyId.equals(other.getOriCurrencyId()))
            return false;
        if (this.comAssist1ID == null) {
            if (other.getComAssist1ID() != null)
                return false;
        } else if (!this.comAssist1ID.equals(other.getComAssist1ID()))
            return false;
        if (this.comAssist2ID == null) {
            if (other.getComAssist2ID() != null)
                return false;
        } else if (!this.comAssist2ID.equals(other.getComAssist2ID()))
            return false;
        // Extension strings are compared whether blank or not; here null and an empty string count
        // as different.
        if (this.extFields == null) {
            if (other.getExtFields() != null)
                return false;
        } else if (!this.extFields.equals(other.getExtFields()))
            return false;
        BitSet reCalField = model.getGroupDimensionAndReCalField();
        if (!reCalField.get(4))
            if (this.rate == null) {
                if (other.getRate() != null)
                    return false;
            } else if (!this.rate.equals(other.getRate()))
                return false;
        if (!reCalField.get(5))
            if (this.price == null) {
                if (other.getPrice() != null)
                    return false;
            } else if (!this.price.equals(other.getPrice()))
                return false;
        if (!reCalField.get(6))
            if (this.dc == null) {
                if (other.getDc() != null)
                    return false;
            } else if (!this.dc.equals(other.getDc()))
                return false;
        // An entryMergeField containing "1" skips this description check; "2" skips the expiry
        // date check and "3" the business number check.
        if (!this.model.isIgnoreDesc())
            if (this.edescription == null) {
                if (other.getEdescription() != null)
                    return false;
            } else if (!this.edescription.equals(other.getEdescription()))
                return false;
        if (!this.model.isIgnoreExpireDate())
            if (this.expiredate == null) {
                if (other.getExpiredate() != null)
                    return false;
            } else if (!this.expiredate.equals(other.getExpiredate()))
                return false;
        if (!this.model.isIgnoreBusinessNum())
            if (this.businessnum == null) {
                if (other.getBusinessnum() != null)
                    return false;
            } else if (!this.businessnum.equals(other.getBusinessnum()))
                return false;
        if (this.eBizDate == null) {
            if (other.geteBizDate() != null)
                return false;
        } else if (!this.eBizDate.equals(other.geteBizDate()))
            return false;
        return true;
    }

    public Long getAccountId() {
        return accountId;
    }

    public Long getAssgrpId() {
        return assgrpId;
    }

    public Long getUnitId() {
        return unitId;
    }

    public Long getMaincfItemId() {
        return maincfItemId;
    }

    public Long getMainAssgrpId() {
        return mainAssgrpId;
    }

    public Long getSupItemId() {
        return supItemId;
    }

    public Long getOriCurrencyId() {
        return oriCurrencyId;
    }

    public Long getComAssist1ID() {
        return comAssist1ID;
    }

    public Long getComAssist2ID() {
        return comAssist2ID;
    }

    public String getEdescription() {
        return edescription;
    }

    public String getBusinessnum() {
        return businessnum;
    }

    public Date getExpiredate() {
        return expiredate;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public Integer getDc() {
        return dc;
    }

    public boolean isIsmerge() {
        return ismerge;
    }

    public GroupAndMergeRuleModel getModel() {
        return model;
    }

    public String getExtFields() {
        return extFields;
    }

    /**
     * Changing this after the key is stored in a hash map alters its hash, so set it before
     * insertion.
     */
    public void setExtFields(String extFields) {
        this.extFields = extFields;
    }

    public Date geteBizDate() {
        return eBizDate;
    }
}
