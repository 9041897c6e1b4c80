/*
 * Business functions of an organization; each names the boolean property on the org entity that
 * marks the org as having that function.
 */
package kd.fi.ai.enums;

/**
 * 组织的业务职能; propertyName 为组织实体上标记该职能的布尔属性
 */
public enum BosOrgBizTypeEnum {

    ACCOUNTING("fisaccounting"),
    ;

    private final String propertyName;

    BosOrgBizTypeEnum(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyName() {
        return propertyName;
    }
}
