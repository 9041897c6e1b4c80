package kd.fi.v2.fah.dto.condition.ref;

/**
 * 分流引用的特殊分录枚举
 */
public enum FahConditionRefRowFieldTypeEnum {

    /**
     * 信息行
     */
    evtLine,
    /**
     * 会计行头
     */
    acctHead,
    /**
     * 会计行
     */
    acctLine;
}
