/*
 * Holds the header settings of an accounting rule detail together with its ordered rule lines. The
 * positional addRuleLine keeps each line's acctSeq equal to its 1-based position. copy builds a
 * new instance that keeps the purpose, merge rule, org type, org mapping and note. It gets new
 * database ids for the group and public-info records and rebuilds five dynamic fields through
 * FahDynamicExtractFieldUtil. Rule lines are copied one by one with the same value map and rule
 * id.
 */
package kd.fi.v2.fah.dto.acctruleuniversal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;

public class FahAcctRuleDetailInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long acctPurposeId;
    //核算分组规则
    private Long acctGroupId;
    //核算入账公共信息
    private Long acctPublicInfoId;
    //凭证类型
    private Long voucherType;
    //凭证制单人
    private Long vchCreator;
    //附件数
    private Long attachment;
    //参考信息
    private Long referenceInformation;
    //扩展信息
    private Long extendField;
    //分组合并规则
    private Long groupMergeRule;

    private String acctOrgType;

    private Long acctOrgMappingId;

    private String acctPurposeNote;

    /**
     * Starts as an empty list, but setRuleLines may replace it with null. That is why both
     * addRuleLine variants recreate it when it is missing.
     */
    private List<FahAcctRuleLine> ruleLines = new ArrayList<>(8);

    public Long getVoucherType() {
        return voucherType;
    }

    public void setVoucherType(Long voucherType) {
        this.voucherType = voucherType;
    }

    public Long getVchCreator() {
        return vchCreator;
    }

    public void setVchCreator(Long vchCreator) {
        this.vchCreator = vchCreator;
    }

    public Long getAttachment() {
        return attachment;
    }

    public void setAttachment(Long attachment) {
        this.attachment = attachment;
    }

    public Long getReferenceInformation() {
        return referenceInformation;
    }

    public void setReferenceInformation(Long referenceInformation) {
        this.referenceInformation = referenceInformation;
    }

    public Long getExtendField() {
        return extendField;
    }

    public void setExtendField(Long extendField) {
        this.extendField = extendField;
    }

    public Long getGroupMergeRule() {
        return groupMergeRule;
    }

    public void setGroupMergeRule(Long groupMergeRule) {
        this.groupMergeRule = groupMergeRule;
    }

    public List<FahAcctRuleLine> getRuleLines() {
        return ruleLines;
    }

    public void setRuleLines(List<FahAcctRuleLine> ruleLines) {
        this.ruleLines = ruleLines;
    }

    /**
     * Appends without touching acctSeq, unlike the positional overload.
     */
    public void addRuleLine(FahAcctRuleLine ruleLine) {
        if (this.ruleLines == null) {
            this.ruleLines = new ArrayList<>(8);
        }
        this.ruleLines.add(ruleLine);
    }

    /**
     * Ignores a null line or a negative index. An index larger than the list size reaches
     * ArrayList.add, which throws IndexOutOfBoundsException.
     */
    public void addRuleLine(int i, FahAcctRuleLine ruleLine) {
        if (ruleLine == null || i < 0) {
            return;
        }
        if (this.ruleLines == null) {
            this.ruleLines = new ArrayList<>(8);
        }
        // Appending only needs the new line numbered. For example, with 3 lines and i = 3, the
        // line goes to index 3 and gets acctSeq 4.
        if (i == this.ruleLines.size()) {
            this.ruleLines.add(ruleLine);
            ruleLine.setAcctSeq(i + 1);
        } else {
            // Inserting shifts later lines, so every line from i onward is renumbered. For
            // example, with seqs 1, 2, 3 and i = 1, the new line becomes 2 and the old second and
            // third lines become 3 and 4.
            this.ruleLines.add(i, ruleLine);
            for (int j = i; j < this.ruleLines.size(); j++) {
                this.ruleLines.get(j).setAcctSeq(j + 1);
            }
        }
    }

    public Long getAcctPurposeId() {
        return acctPurposeId;
    }

    public void setAcctPurposeId(Long acctPurposeId) {
        this.acctPurposeId = acctPurposeId;
    }

    public Long getAcctGroupId() {
        return acctGroupId;
    }

    public void setAcctGroupId(Long acctGroupId) {
        this.acctGroupId = acctGroupId;
    }

    public Long getAcctPublicInfoId() {
        return acctPublicInfoId;
    }

    public void setAcctPublicInfoId(Long acctPublicInfoId) {
        this.acctPublicInfoId = acctPublicInfoId;
    }

    public String getAcctOrgType() {
        return acctOrgType;
    }

    public void setAcctOrgType(String acctOrgType) {
        this.acctOrgType = acctOrgType;
    }

    public Long getAcctOrgMappingId() {
        return acctOrgMappingId;
    }

    public void setAcctOrgMappingId(Long acctOrgMappingId) {
        this.acctOrgMappingId = acctOrgMappingId;
    }

    public String getAcctPurposeNote() {
        return acctPurposeNote;
    }

    public void setAcctPurposeNote(String acctPurposeNote) {
        this.acctPurposeNote = acctPurposeNote;
    }

    /**
     * The result is a new object; nothing in it is shared by reference with this one except the
     * field values copied as-is.
     */
    public FahAcctRuleDetailInfo copy(Map<Long, DynamicExtractFieldValueSetData> dynFieldData, Long acctRuleId) {
        FahAcctRuleDetailInfo newInfo = new FahAcctRuleDetailInfo();
        newInfo.acctPurposeId = this.acctPurposeId;
        // The group and public-info records get new ids from their own tables, so the copy never
        // points at this instance's records.
        newInfo.acctGroupId = DB.genLongId("t_fah_evt_acctgroup");
        newInfo.acctPublicInfoId = DB.genLongId("t_fah_evt_acctpublicinfo");
        newInfo.groupMergeRule = this.groupMergeRule;
        newInfo.acctOrgType = this.acctOrgType;
        newInfo.acctOrgMappingId = this.acctOrgMappingId;
        newInfo.acctPurposeNote = this.acctPurposeNote;

        // Five ids are reserved in one call, one for each dynamic field below in fixed order 0 to
        // 4. A sixth dynamic field would need a larger count here.
        long[] preIds = DB.genLongIds("t_fah_dynextfld_valset", 5);
        // Each call receives this instance's value, its reserved id and the matching setter of the
        // new object. setDynValue decides what value the new object receives.
        FahDynamicExtractFieldUtil.setDynValue(dynFieldData, acctRuleId, this.voucherType, preIds[0], newInfo::setVoucherType);
        FahDynamicExtractFieldUtil.setDynValue(dynFieldData, acctRuleId, this.vchCreator, preIds[1], newInfo::setVchCreator);
        FahDynamicExtractFieldUtil.setDynValue(dynFieldData, acctRuleId, this.attachment, preIds[2], newInfo::setAttachment);
        FahDynamicExtractFieldUtil.setDynValue(dynFieldData, acctRuleId, this.referenceInformation, preIds[3], newInfo::setReferenceInformation);
        FahDynamicExtractFieldUtil.setDynValue(dynFieldData, acctRuleId, this.extendField, preIds[4], newInfo::setExtendField);
        // Lines are copied after the header fields, using the same value map and rule id as the
        // header.
        newInfo.ruleLines = cpRuleLines(dynFieldData, acctRuleId);
        return newInfo;
    }

    /**
     * Copies each line through its own copy method in list order, so the new list has the same
     * length and order as ruleLines.
     */
    public List<FahAcctRuleLine> cpRuleLines(Map<Long, DynamicExtractFieldValueSetData> dynFieldData, Long acctRuleId) {
        List<FahAcctRuleLine> newLines = new ArrayList<>(8);
        for (FahAcctRuleLine line : this.ruleLines) {
            newLines.add(line.copy(dynFieldData, acctRuleId));
        }
        return newLines;
    }
}
