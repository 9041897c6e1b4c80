/*
 * Task parameter for generating events from a dispatch result: dispatch rule, generation rule and
 * their versions, bill type, source entry and source system. Two parameters are equal when their
 * dispatch rule, generation rule, bill type and source entry are.
 */
package kd.fi.v2.fah.event;

import java.io.Serializable;
import java.util.Objects;

/**
 * 分流结果生成事件的任务参数: 分流规则、事件生成规则、单据类型、源单单据体与来源系统.
 * 相等性按分流规则、生成规则、单据类型和源单单据体判断.
 */
public class FahDisResEvtTaskParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long dispatchId;

    /**
     * Both versions are plain ints that default to 0; no constructor takes them, so they are set
     * only through their setters.
     */
    private int dispatchVersion;

    private Long genRuleId;

    private int genRuleVersion;

    private String billType;

    /**
     * 源单单据体(取值区域实体)
     */
    private String sourceEntry;

    private Long srcSysType;

    private Long srcSysId;

    /**
     * Leaves every reference field null and both versions 0.
     */
    public FahDisResEvtTaskParam() {
    }

    /**
     * Leaves genRuleId null, so this param equals another one only when that one's genRuleId is
     * null too.
     */
    public FahDisResEvtTaskParam(Long dispatchId, String billType, String sourceEntry) {
        this.dispatchId = dispatchId;
        this.billType = billType;
        this.sourceEntry = sourceEntry;
    }

    public FahDisResEvtTaskParam(Long dispatchId, Long genRuleId, String billType, String sourceEntry,
                                 Long srcSysType, Long srcSysId) {
        this.dispatchId = dispatchId;
        this.genRuleId = genRuleId;
        this.billType = billType;
        this.sourceEntry = sourceEntry;
        this.srcSysType = srcSysType;
        this.srcSysId = srcSysId;
    }

    public Long getDispatchId() {
        return dispatchId;
    }

    public void setDispatchId(Long dispatchId) {
        this.dispatchId = dispatchId;
    }

    public int getDispatchVersion() {
        return dispatchVersion;
    }

    public void setDispatchVersion(int dispatchVersion) {
        this.dispatchVersion = dispatchVersion;
    }

    public Long getGenRuleId() {
        return genRuleId;
    }

    public void setGenRuleId(Long genRuleId) {
        this.genRuleId = genRuleId;
    }

    public int getGenRuleVersion() {
        return genRuleVersion;
    }

    public void setGenRuleVersion(int genRuleVersion) {
        this.genRuleVersion = genRuleVersion;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getSourceEntry() {
        return sourceEntry;
    }

    public void setSourceEntry(String sourceEntry) {
        this.sourceEntry = sourceEntry;
    }

    public Long getSrcSysType() {
        return srcSysType;
    }

    public void setSrcSysType(Long srcSysType) {
        this.srcSysType = srcSysType;
    }

    public Long getSrcSysId() {
        return srcSysId;
    }

    public void setSrcSysId(Long srcSysId) {
        this.srcSysId = srcSysId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // An instanceof check rather than a class comparison, so an instance of a subclass can
        // compare equal to this class.
        if (!(o instanceof FahDisResEvtTaskParam)) {
            return false;
        }
        FahDisResEvtTaskParam that = (FahDisResEvtTaskParam) o;
        // Versions and the source system are ignored: two params that differ only in
        // dispatchVersion or srcSysId are equal and collapse into one key in a map or set.
        return Objects.equals(dispatchId, that.dispatchId) && Objects.equals(genRuleId, that.genRuleId)
                && Objects.equals(billType, that.billType) && Objects.equals(sourceEntry, that.sourceEntry);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, keeping the two consistent.
        return Objects.hash(dispatchId, genRuleId, billType, sourceEntry);
    }

    @Override
    public String toString() {
        // Leaves out both versions, so two logged params can look the same while their versions
        // differ.
        return "FahDisResEvtTaskParam{" +
                "dispatchId=" + dispatchId +
                ", genRuleId=" + genRuleId +
                ", billType='" + billType + '\'' +
                ", sourceEntry='" + sourceEntry + '\'' +
                ", srcSysType=" + srcSysType +
                ", srcSysId=" + srcSysId +
                '}';
    }
}
