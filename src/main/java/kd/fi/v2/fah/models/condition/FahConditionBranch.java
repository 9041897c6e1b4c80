/*
 * Holds one branch of a condition tree node. A branch has an operator, an operand that is a fixed
 * value, a set or a column of the source row, and either a final result config or a link to the
 * next node. isMatchCondition converts both the tested field value and the operand to the branch's
 * declared value type and then applies the operator; overridable hooks handle custom ranges and
 * custom operators. forEachBranch and forEachBranchV2 walk from this branch down through the
 * linked next nodes. The parent and next node references and the dynamic value config are excluded
 * from JSON, so after loading they stay null until set; only nextNodeNo and the ids are written.
 */
package kd.fi.v2.fah.models.condition;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.annotation.NotNull;
import kd.fi.v2.fah.constant.enums.ConditionOperatorCodeEnum;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;
import kd.fi.v2.fah.models.modeling.base.AbstractBasePropModelCfg;
import kd.fi.v2.fah.storage.IDataItemKey;
import kd.fi.v2.fah.utils.ICommonDataValueUtil;
import kd.fi.v2.fah.utils.StringUtils;

public class FahConditionBranch extends AbstractBasePropModelCfg<Long, Long> implements IDataItemKey<Long> {

    @JSONField(serialize = false)
    @JsonIgnore
    protected transient FahConditionNode _parentNode;

    protected ConditionOperatorCodeEnum oprType;
    /**
     * 操作数 可能是 单个值 集合类型 为枚举或者 基础资料时 一般为Long类型
     */
    protected Object oprValue;

    /**
     * The protected constructor sets this to DVF_Value; the no-arg constructor leaves it null.
     */
    protected ConditionExecutionResult.ConditionExecutionResultType resultType;

    /**
     * Index of the source row column read as the operand; it is -1 unless the branch compares
     * against row data.
     */
    protected transient int _oprValueColumnIndex;

    /**
     * Chooses how range operators compare. The constructor derives Number or Date from the
     * operand, RowDataCompare reads the operand from the row, and Custom goes to
     * compareCustomRangeValue.
     */
    protected OprValueType oprValueType;
    /**
     * 最终结果是指 未设置下级NextNode 设置的动态取值规则 或固定值
     */
    protected Long finalResultDvfCfgId;
    @JSONField(serialize = false)
    @JsonIgnore
    protected transient DynamicExtractFieldValueSetData _finalResultValueCvfCfg;
    /**
     * dvf 处理handler 位置标记符合，处理过程控制点是否继续等
     */
    private Map<String, Integer> finalResultProcessIndexMap;

    /**
     * 最终结果相对于 取值规则 为固定值类型结果值
     */
    protected Object fixedFinalResult;

    /**
     * Number of the next node; the node object itself is held in _refNextNode.
     */
    protected String nextNodeNo;

    @JSONField(serialize = false)
    @JsonIgnore
    protected transient FahConditionNode _refNextNode;

    private int seq;
    private String nodeNo;
    private String longNodeNo;
    private String field;
    private String oprValueDB;
    /**
     * Raw type code that is parsed into oprValueTypeEnum; that type drives every value conversion
     * in transToOprValueType.
     */
    private String oprValueTypeDB;
    private String entryType;
    private String conditionNote;

    /**
     * Cached parse of oprValueTypeDB, excluded from serialisation.
     */
    private transient DataValueTypeEnum oprValueTypeEnum;

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getNodeNo() {
        return nodeNo;
    }

    public void setNodeNo(String nodeNo) {
        this.nodeNo = nodeNo;
    }

    public String getLongNodeNo() {
        return longNodeNo;
    }

    public void setLongNodeNo(String longNodeNo) {
        this.longNodeNo = longNodeNo;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getOprValueDB() {
        return oprValueDB;
    }

    public void setOprValueDB(String oprValueDB) {
        this.oprValueDB = oprValueDB;
    }

    public String getOprValueTypeDB() {
        return oprValueTypeDB;
    }

    public DataValueTypeEnum getOprValueTypeEnum() {
        // Parsed on first use when setOprValueTypeDB has not already filled the cache.
        if (null == oprValueTypeEnum) {
            oprValueTypeEnum = DataValueTypeEnum.getEnum(oprValueTypeDB);
        }
        return oprValueTypeEnum;
    }

    public void setOprValueTypeDB(String oprValueTypeDB) {
        this.oprValueTypeDB = oprValueTypeDB;
        this.oprValueTypeEnum = DataValueTypeEnum.getEnum(oprValueTypeDB);
    }

    public String getEntryType() {
        return entryType;
    }

    public void setEntryType(String entryType) {
        this.entryType = entryType;
    }

    public String getConditionNote() {
        return conditionNote;
    }

    public void setConditionNote(String conditionNote) {
        this.conditionNote = conditionNote;
    }

    enum OprValueType {
        /**
         * 日期
         */
        Date,
        /**
         * 数字型
         */
        Number,
        /**
         * 行数据中比较
         */
        RowDataCompare,

        /**
         * 自定义 数字或者日期的范围值 例如 10~20  本期1-本期12 等
         */
        Custom;
    }


    /**
     * Leaves every field at its default, including a null finalResultProcessIndexMap and an
     * _oprValueColumnIndex of 0.
     */
    public FahConditionBranch() {

    }

    protected FahConditionBranch(@NotNull ConditionOperatorCodeEnum oprType, OprValueType oprValueType, Object oprValue
            , Long finalResultDvfCfgId, String nextNodeNo, Long branchId) {
        this.resultType = ConditionExecutionResult.ConditionExecutionResultType.DVF_Value;
        this.id = branchId;

        this.oprType = oprType;
        this.oprValueType = oprValueType;
        this.finalResultDvfCfgId = finalResultDvfCfgId;
        this.nextNodeNo = nextNodeNo;
        this._oprValueColumnIndex = -1;
        finalResultProcessIndexMap = new HashMap<>(4);
        // 如果为行数据中的值比较
        if (oprValueType == OprValueType.RowDataCompare) {
            // The operand must convert to a non-negative column index. For example, 3 gives index
            // 3, while any negative result, including the -1 default, throws.
            this._oprValueColumnIndex = ObjectConverterFactory.getInteger(oprValue, -1);
            if (this._oprValueColumnIndex < 0) {
                throw new IllegalArgumentException("Operate Value From Row Column, required integer Column Index!");
            }
        } else {
            switch (oprType) {
                case In:
                case Not_In:
                    // A single operand is wrapped in a one-element set so that isMatchCondition
                    // can always call Collection.contains; for example, 5L becomes {5L}.
                    if (!(oprValue instanceof Collection)) {
                        oprValue = Collections.singleton(oprValue);
                    }
                    break;
                case Greater:
                case GreaterEqual:
                case Less:
                case LessEqual:
                    if (OprValueType.Custom == oprValueType) {
                        this.oprValueType = OprValueType.Custom;
                        break;
                    } else {
                        // The operand's runtime class decides the comparison kind and overrides
                        // any oprValueType passed in. For example, an Integer 10 makes it Number,
                        // and a String throws.
                        if (oprValue instanceof Number) {
                            this.oprValueType = OprValueType.Number;
                        } else if (oprValue instanceof Date) {
                            this.oprValueType = OprValueType.Date;
                        } else {
                            throw new IllegalArgumentException(String.format("Operator %s expect Range value, but actual is %s", oprType, oprValue));
                        }
                    }
                default:
                    break;

            }
        }
        // Stored after the wrapping above, so outside row comparison the In and Not_In operands
        // are always collections.
        this.oprValue = oprValue;
    }

    public FahConditionBranch(@NotNull ConditionOperatorCodeEnum oprType, Object oprValue
            , Long finalResultDvfCfgId, String nextNodeNo, Long branchId) {
        // Passes no value type, so it stays null unless a range operator derives Number or Date.
        this(oprType, null, oprValue, finalResultDvfCfgId, nextNodeNo, branchId);
    }

    public FahConditionBranch(@NotNull ConditionOperatorCodeEnum oprType, int rowColumnIndex
            , Long finalResultDvfCfgId, String nextNodeNo, Long branchId) {
        // Compares against the given column of each source row instead of a fixed operand.
        this(oprType, OprValueType.RowDataCompare, rowColumnIndex, finalResultDvfCfgId, nextNodeNo, branchId);
    }


    @Override
    public String toString() {
        return "FahConditionBranch{" +
                "oprType='" + oprType + '\'' +
                ", _cache_oprValueType=" + oprValueType +
                ", oprValue=" + oprValue +
                ", finalResultValue=" + finalResultDvfCfgId +
                ", nextNode=" + nextNodeNo +
                '}';
    }

    /**
     * Walks depth first along the chain: this branch, then the branches of its next node. A branch
     * that only points to a next node is not passed to the consumer, but its next node is still
     * visited.
     */
    public void forEachBranch(Consumer<FahConditionBranch> branchConsumer) {
        // 设置了最终结果取值规则时，才回调当前分支
        if (finalResultDvfCfgId != null && finalResultDvfCfgId != 0) {
            branchConsumer.accept(this);
        }
        if (_refNextNode != null) {
            _refNextNode.forEachBranch(branchConsumer);
        }
    }

    /**
     * Same walk, but every branch is passed to the consumer whether or not it has a final result.
     */
    public void forEachBranchV2(Consumer<FahConditionBranch> branchConsumer) {
        branchConsumer.accept(this);
        if (_refNextNode != null) {
            _refNextNode.forEachBranchV2(branchConsumer);
        }
    }

    protected Object getCompareTargetValue(Object oprValue, Object[] srcDataRow) {
        // In row mode the column value is converted with the same type as the tested field, so
        // both sides compare in one type; srcDataRow must then be non-null and longer than the
        // index. In every other mode srcDataRow is not read.
        return this.oprValueType == OprValueType.RowDataCompare ? transToOprValueType(srcDataRow[this._oprValueColumnIndex]) : oprValue;
    }


    public boolean isMatchCondition(Object srcFieldValue, Object[] srcDataRow) {
        boolean expResult = false;
        Object _compareValue = getCompareTargetValue(oprValue, srcDataRow);
        // Conversion turns a zero base or assist data id, and an empty string, into null, so
        // IsNUll treats them as empty. For example, 0L with type BaseProp makes IsNUll true.
        srcFieldValue = transToOprValueType(srcFieldValue);
        switch (oprType) {
            case In: {
                // contains uses equals, so the set elements must have the same class as the
                // converted field value; a Long 5 does not match an Integer 5.
                expResult = ((Collection) _compareValue).contains(srcFieldValue);
                break;
            }
            case Not_In: {
                expResult = !((Collection) _compareValue).contains(srcFieldValue);
                break;
            }
            case Greater:
            case GreaterEqual:
            case Less:
            case LessEqual: {
                int compareResult;
                switch (oprValueType) {
                    case Number:
                        compareResult = ICommonDataValueUtil.compareNumbers((Number) srcFieldValue, (Number) _compareValue);
                        break;
                    case Date:
                        compareResult = ICommonDataValueUtil.compareDates((Date) srcFieldValue, (Date) _compareValue);
                        break;
                    case RowDataCompare:
                        compareResult = srcFieldValue instanceof Date || _compareValue instanceof Date
                                ? ICommonDataValueUtil.compareDates((Date) srcFieldValue, (Date) _compareValue)
                                : ICommonDataValueUtil.compareNumbers((Number) srcFieldValue, (Number) _compareValue);
                        break;
                    default:
                        // The value 99 marks the custom range case, whose result is already in
                        // expResult, so the operator switch below is skipped.
                        compareResult = 99;
                        expResult = compareCustomRangeValue(srcFieldValue);
                        break;
                }
                // 自定义范围比较的结果已在上面得出，不再按比较值覆盖
                if (compareResult != 99) {
                    // Only -1, 0 and 1 are recognised, and any other result leaves the range
                    // operators false. For example, field 10 against operand 10 gives 0, which is
                    // true for GreaterEqual and LessEqual and false for Greater and Less.
                    switch (oprType) {
                        case Greater:
                            expResult = compareResult == 1;
                            break;
                        case GreaterEqual:
                            expResult = compareResult == 1 || compareResult == 0;
                            break;
                        case Less:
                            expResult = compareResult == -1;
                            break;
                        case LessEqual:
                            expResult = compareResult == -1 || compareResult == 0;
                            break;

                    }
                }
                break;
            }
            case Equal:
            case FieldEqual:
                // Both operators act alike here; oprValueType, not the operator, decides whether
                // the operand is fixed or comes from the row.
                expResult = ICommonDataValueUtil.isEquals(srcFieldValue, _compareValue);
                break;
            case Not_Equal:
            case FieldNotEqual:
                expResult = !ICommonDataValueUtil.isEquals(srcFieldValue, _compareValue);
                break;
            case IsNUll:
                expResult = (srcFieldValue == null);

                break;
            case IsNotNUll:
                expResult = (srcFieldValue != null);

                break;
            case Custom:
                // Returned directly without using expResult; the default hook returns false.
                return doCustomConditionMatch(srcFieldValue);
            default:
                // Any operator not handled above throws instead of yielding false.
                throw new IllegalArgumentException("Not Support Operator " + oprType);
        }
        return expResult;
    }

    private Object transToOprValueType(Object srcFieldValue) {
        if (null == srcFieldValue) {
            return null;
        }
        // When conversion yields null, the raw value is kept, so a value that cannot be converted
        // is compared as it is.
        Object transValue = getOprValueTypeEnum().convert(srcFieldValue, null);
        Object resultVal = (null == transValue) ? srcFieldValue : transValue;
        // For base and assist data types, an id of 0 is treated as no value.
        if ((DataValueTypeEnum.BaseProp == getOprValueTypeEnum()
                || DataValueTypeEnum.AssistProp == getOprValueTypeEnum())
                && (resultVal instanceof Long && ((Long) resultVal).longValue() == 0L)) {
            resultVal = null;
        } else if ((DataValueTypeEnum.String == getOprValueTypeEnum()
                && StringUtils.isEmpty(resultVal))) {
            resultVal = null;
        }
        return resultVal;
    }

    /**
     * <pre>
     *      oprValueType 为Custom 时， 子类需要覆盖此方法实现自定义的范围比较
     * </pre>
     */
    protected boolean compareCustomRangeValue(Object srcFieldValue) {
        // The default treats no value as being in range, so a branch with a Custom value type
        // matches nothing unless a subclass overrides this.
        return false;
    }

    /**
     * <pre>
     *      oprType设置为Custom类型 时， 调用此方法
     * </pre>
     */
    protected boolean doCustomConditionMatch(Object srcFieldValue) {
        // The default returns false, so a Custom operator matches nothing unless this is
        // overridden.
        return false;
    }

    protected PairTuple<Integer, DataValueTypeEnum> getFieldInfo(String fieldName, Map<String, PairTuple<Integer, DataValueTypeEnum>> lookupFields) {
        // Returns null when no lookup map is given or the field is absent; otherwise it returns
        // the Integer and type pair stored for that field.
        return lookupFields == null ? null : lookupFields.get(fieldName);
    }


    @Override
    @JSONField(serialize = false)
    @JsonIgnore
    public Long getItemKey() {
        // The branch id serves as its storage key and is excluded from JSON.
        return this.id;
    }


    public ConditionOperatorCodeEnum getOprType() {
        return oprType;
    }

    public void setOprType(ConditionOperatorCodeEnum oprType) {
        this.oprType = oprType;
    }

    public Object getOprValue() {
        return oprValue;
    }

    public void setOprValue(Object oprValue) {
        this.oprValue = oprValue;
    }

    public Long getFinalResultDvfCfgId() {
        return finalResultDvfCfgId;
    }

    public void setFinalResultDvfCfgId(Long finalResultDvfCfgId) {
        this.finalResultDvfCfgId = finalResultDvfCfgId;
    }

    public FahConditionNode getNextNode() {
        return _refNextNode;
    }

    public void setNextNode(FahConditionNode nextNode) {
        this._refNextNode = nextNode;
    }

    public FahConditionNode get_parentNode() {
        return _parentNode;
    }

    public void set_parentNode(FahConditionNode _parentNode) {
        this._parentNode = _parentNode;
    }

    public String getNextNodeNo() {
        return nextNodeNo;
    }

    public void setNextNodeNo(String nextNodeNo) {
        this.nextNodeNo = nextNodeNo;
    }

    public FahConditionNode get_refNextNode() {
        return _refNextNode;
    }

    public void set_refNextNode(FahConditionNode _refNextNode) {
        this._refNextNode = _refNextNode;
    }

    public DynamicExtractFieldValueSetData get_finalResultValueCvfCfg() {
        return _finalResultValueCvfCfg;
    }

    public void set_finalResultValueCvfCfg(DynamicExtractFieldValueSetData _finalResultValueCvfCfg) {
        this._finalResultValueCvfCfg = _finalResultValueCvfCfg;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public int get_oprValueColumnIndex() {
        return _oprValueColumnIndex;
    }

    public OprValueType getOprValueType() {
        return oprValueType;
    }

    public void setOprValueType(OprValueType oprValueType) {
        this.oprValueType = oprValueType;
    }

    public Object getFixedFinalResult() {
        return fixedFinalResult;
    }

    public void setFixedFinalResult(Object fixedFinalResult) {
        this.fixedFinalResult = fixedFinalResult;
    }

    public ConditionExecutionResult.ConditionExecutionResultType getResultType() {
        return resultType;
    }

    public void setResultType(ConditionExecutionResult.ConditionExecutionResultType resultType) {
        this.resultType = resultType;
    }

    public Map<String, Integer> getFinalResultProcessIndexMap() {
        return this.finalResultProcessIndexMap;
    }

    public void setFinalResultProcessIndexMap(Map<String, Integer> dvfHandlerAddressMap) {
        // Stores the given map reference as it is, so later changes to that map show through this
        // branch.
        this.finalResultProcessIndexMap = dvfHandlerAddressMap;
    }
}
