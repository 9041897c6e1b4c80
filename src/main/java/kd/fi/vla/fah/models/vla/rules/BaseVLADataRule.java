/*
 * Holds the settings every data rule shares: the rule type, the transaction direction, the source
 * expression, the referenced source field, the version and the prepared SQL parameters, on top of
 * the base fields from BasePropModelCfg. rebuildSql and collectPreQueryFilterValue do nothing in
 * this class, and the collect method reports zero parameters. sqlParams is serialized through
 * ObjectArrayJsonSerializer. ruleRefFields is transient and ignored by both fastjson and Jackson,
 * so it has to be set again after a rule is loaded.
 */
package kd.fi.vla.fah.models.vla.rules;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;

import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.annotation.NotNull;
import kd.fi.v2.fah.models.modeling.base.BasePropModelCfg;
import kd.fi.v2.fah.serializer.ICustomJsonSerializeOutputClassName;
import kd.fi.v2.fah.serializer.ObjectArrayJsonSerializer;
import kd.fi.vla.fah.constant.enums.vla.VLADataRuleTypeEnum;
import kd.fi.vla.fah.constant.enums.vla.VLATransDirectionEnum;

/**
 * @className: BaseVLADataRule
 * @description: VLA取数,统计取数规则的基类
 */
public class BaseVLADataRule extends BasePropModelCfg implements ICustomJsonSerializeOutputClassName {
    /**
     * 预编译sql参数
     */
    @JSONField(serializeUsing = ObjectArrayJsonSerializer.class, deserializeUsing = ObjectArrayJsonSerializer.class)
    protected Object[] sqlParams;
    /**
     * FahVLADataRuleBuilder.addRule uses this value's ordinal as the group index. It skips a rule
     * whose type or transactionDirection is null.
     */
    protected VLADataRuleTypeEnum ruleType;

    /**
     * 交互方向
     */
    protected VLATransDirectionEnum transactionDirection;

    /**
     * 源字段表达式
     */
    protected String srcExpression;

    /**
     * 引用源模型中的字段ID，默认为空
     */
    protected Long refSrcFieldId;

    /**
     * 标记引用的结构化信息中的字段列表<br/>
     * <pre>
     *  map的 key为表名
     *  map的 value为 对应key中 涉及的 源字段列表
     * </pre>
     */
    @JSONField(serialize = false)
    @JsonIgnore
    protected transient Map<String, List<String>> ruleRefFields;

    /**
     * 规则版本号
     */
    protected int ruleVersion;

    /**
     * Leaves every field unset, to be filled by setters or a JSON deserializer.
     */
    public BaseVLADataRule() {
    }

    public BaseVLADataRule(Long id, VLADataRuleTypeEnum ruleType, VLATransDirectionEnum transactionDirection, String srcExpression, Long refSrcFieldId, int ruleVersion) {
        // Only the id goes to the base class; the other two base arguments are passed as null.
        super(id, null, null);
        this.ruleType = ruleType;
        this.transactionDirection = transactionDirection;
        this.srcExpression = srcExpression;
        this.refSrcFieldId = refSrcFieldId;
        this.ruleVersion = ruleVersion;
    }

    @Override
    public String toString() {
        // Lists ruleRefFields even though it is never serialized, and leaves out sqlParams.
        return "BaseVLADataRule{" +
                "ruleType=" + ruleType +
                ", transactionDirection=" + transactionDirection +
                ", ruleVersion=" + ruleVersion +
                ", srcExpression='" + srcExpression + '\'' +
                ", refSrcFieldId=" + refSrcFieldId +
                ", ruleRefFields=" + ruleRefFields +
                ", id=" + id +
                ", number='" + number + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                '}';
    }

    /**
     * 重构sql字符串，基类不做处理
     *
     * @param resultFetchFunc 结果获取函数
     */
    public void rebuildSql(@NotNull BiFunction<PairTuple<String, Long>, Collection<Object>, List<?>> resultFetchFunc) {
    }

    /**
     * 收集预查询过滤值
     *
     * @param collectionFunc 收集函数
     * @return 参数个数
     */
    public int collectPreQueryFilterValue(BiConsumer<PairTuple<String, Long>, Collection<Object>> collectionFunc) {
        // The base class never calls collectionFunc, so it always reports zero parameters.
        return 0;
    }

    public VLADataRuleTypeEnum getRuleType() {
        return ruleType;
    }

    public void setRuleType(VLADataRuleTypeEnum ruleType) {
        this.ruleType = ruleType;
    }

    /**
     * The getter also carries the ignore annotations, so the map is not picked up again through
     * property scanning.
     */
    @JSONField(serialize = false)
    @JsonIgnore
    public Map<String, List<String>> getRuleRefFields() {
        return ruleRefFields;
    }

    public void setRuleRefFields(Map<String, List<String>> ruleRefFields) {
        this.ruleRefFields = ruleRefFields;
    }

    public String getSrcExpression() {
        return srcExpression;
    }

    public void setSrcExpression(String srcExpression) {
        this.srcExpression = srcExpression;
    }

    public VLATransDirectionEnum getTransactionDirection() {
        return transactionDirection;
    }

    public void setTransactionDirection(VLATransDirectionEnum transactionDirection) {
        this.transactionDirection = transactionDirection;
    }

    public Long getRefSrcFieldId() {
        return refSrcFieldId;
    }

    public void setRefSrcFieldId(Long refSrcFieldId) {
        this.refSrcFieldId = refSrcFieldId;
    }

    public Object[] getSqlParams() {
        return sqlParams;
    }

    public void setSqlParams(Object[] sqlParams) {
        this.sqlParams = sqlParams;
    }

    public int getRuleVersion() {
        return ruleVersion;
    }

    public void setRuleVersion(int ruleVersion) {
        this.ruleVersion = ruleVersion;
    }
}
