/*
 * The part of an accounting rule for one accounting purpose: how the account book is found, the
 * values set on entry header fields, the group merge rule with its bill merge fields, and the rule
 * lines of this purpose. Serializable; the account book getter is not serialised.
 */
package kd.fi.v2.fah.models.xla;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import kd.fi.v2.fah.getvaluehandle.datainterface.IAccountBookGetValueService;

/**
 * 核算规则中一个核算目的的配置: 取账簿的取值器、分录头字段的赋值、分组合并规则及其单据合并字段, 以及该核算目的下的规则行
 */
public class XLARuleAcctPurpGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long acctPurposeId;

    /**
     * 取会计账簿的取值器
     */
    private transient IAccountBookGetValueService acctBookHandle;

    /**
     * 分录头字段的赋值
     */
    private Collection<AutoSetValueHandle> fieldHandle = new LinkedList<>();

    /**
     * 分组合并规则
     */
    private Long groupmergeruleId = 0L;

    /**
     * 合并规则中本单据类型的单据合并字段
     */
    private List<String> billMergeField = new ArrayList<>(4);

    private final List<XLARuleLineConfig> xlaRuleLineCol = new ArrayList<>(8);

    public XLARuleAcctPurpGroup() {
    }

    public XLARuleAcctPurpGroup(Long acctPurposeId) {
        this.acctPurposeId = acctPurposeId;
    }

    public Long getAcctPurposeId() {
        return acctPurposeId;
    }

    public void setAcctPurposeId(Long acctPurposeId) {
        this.acctPurposeId = acctPurposeId;
    }

    public IAccountBookGetValueService getAcctBookHandle() {
        return acctBookHandle;
    }

    public void setAcctBookHandle(IAccountBookGetValueService acctBookHandle) {
        this.acctBookHandle = acctBookHandle;
    }

    public Collection<AutoSetValueHandle> getFieldHandle() {
        return fieldHandle;
    }

    public void setFieldHandle(Collection<AutoSetValueHandle> fieldHandle) {
        this.fieldHandle = fieldHandle;
    }

    public Long getGroupmergeruleId() {
        return groupmergeruleId;
    }

    public void setGroupmergeruleId(Long groupmergeruleId) {
        this.groupmergeruleId = groupmergeruleId;
    }

    public List<String> getBillMergeField() {
        return billMergeField;
    }

    public void setBillMergeField(List<String> billMergeField) {
        this.billMergeField = billMergeField;
    }

    public List<XLARuleLineConfig> getXlaRuleLineCol() {
        return xlaRuleLineCol;
    }
}
