/*
 * Holds one event line of an accounting event rule: its sequence, line type, original amount and
 * currency, four further amount/currency slots, a generation condition, a zero-amount skip flag,
 * relation settings, and an ordered group of business dimensions keyed by flex field. Most members
 * are plain get/set, but setLineType and clearAmountRelatedData reset related state, so the order
 * of setter calls matters. copy builds an independent line with new ids. It hands each amount,
 * currency and condition to FahDynamicExtractFieldUtil.setDynValue with its own pre-drawn id and a
 * setter on the new line. It then copies relation details and dimensions, passing the same
 * dynFieldData map and rule id down to the dimension copies.
 */
package kd.fi.v2.fah.dto.acctruleuniversal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.orm.util.CollectionUtils;
import kd.fi.v2.fah.constant.event.FahEventConstant;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;
import kd.fi.v2.fah.models.event.eventrule.EvtRuleRelationDetailsDto;

/**
 * @Description 会计事件规则-事件行
 */
public class FahEvtRuleLine implements Serializable {
    private static final long serialVersionUID = 1L;

    // 行顺序
    private Integer evtSeq;

    // 事件行ID
    private Long evtLineId;

    // 【会计事件】行类型
    private Long lineType;

    // 【会计事件】原始币金额
    private Long amountOriginal;

    // 【会计事件】原始币币种
    private Long currencyOriginal;

    // 【会计事件】利润中心取值币币种
    private Long currency1;

    // 【会计事件】利润中心取值币金额
    private Long amount1;

    // 【会计事件】金额2币种取值
    private Long currency2;

    // 【会计事件】金额2
    private Long amount2;

    // 【会计事件】金额3币种取值
    private Long currency3;

    // 【会计事件】金额3
    private Long amount3;

    // 【会计事件】金额4币种取值
    private Long currency4;

    // 【会计事件】金额4
    private Long amount4;

    // 生成事件行条件
    private Long entryCondition;

    // 是否跳过原始币金额为0行
    private boolean needSkipZeroAmt;

    // 【会计事件】关联关系设置
    private String relation;

    // 【会计事件】关联关系设置详情
    private List<EvtRuleRelationDetailsDto> relationDetailsDtoList = new ArrayList<>(4);

    // 【会计事件】业务维度组id
    private Long bizDimGrpId;

    // 【会计事件】业务维度组
    private LinkedHashMap<String, FahEvtLineBizDim> bizDimGrp = new LinkedHashMap<>(4);

    /**
     * Leaves evtSeq and every Long field null while the relation list and dimension map start
     * empty; copy starts from this constructor and fills every field itself.
     */
    public FahEvtRuleLine() {
    }

    public FahEvtRuleLine(Integer evtSeq) {
        this.evtSeq = evtSeq;
    }

    public Long getLineType() {
        return lineType;
    }

    /**
     * A null or 0 line type drops the whole business dimension group: bizDimGrpId goes to the
     * default constant and bizDimGrp to a new empty map. For example, addBizDimGrp followed by
     * setLineType(0L) leaves the map empty, so set the line type before adding dimensions. The
     * null test comes first so the 0L comparison never unboxes null.
     */
    public void setLineType(Long lineType) {
        if (lineType == null || lineType == 0L) {
            this.bizDimGrpId = FahEventConstant.DEFAULT_LONG_ZERO;
            this.bizDimGrp = new LinkedHashMap<>(4);
        }
        this.lineType = lineType;
    }

    public Long getAmountOriginal() {
        return amountOriginal;
    }

    public void setAmountOriginal(Long amountOriginal) {
        this.amountOriginal = amountOriginal;
    }

    public Long getCurrencyOriginal() {
        return currencyOriginal;
    }

    public void setCurrencyOriginal(Long currencyOriginal) {
        this.currencyOriginal = currencyOriginal;
    }

    public Integer getEvtSeq() {
        return evtSeq;
    }

    public void setEvtSeq(Integer evtSeq) {
        this.evtSeq = evtSeq;
    }

    public Long getEvtLineId() {
        return evtLineId;
    }

    public void setEvtLineId(Long evtLineId) {
        this.evtLineId = evtLineId;
    }

    public Long getCurrency1() {
        return currency1;
    }

    public void setCurrency1(Long currency1) {
        this.currency1 = currency1;
    }

    public Long getAmount1() {
        return amount1;
    }

    public void setAmount1(Long amount1) {
        this.amount1 = amount1;
    }

    public Long getCurrency2() {
        return currency2;
    }

    public void setCurrency2(Long currency2) {
        this.currency2 = currency2;
    }

    public Long getAmount2() {
        return amount2;
    }

    public void setAmount2(Long amount2) {
        this.amount2 = amount2;
    }

    public Long getCurrency3() {
        return currency3;
    }

    public void setCurrency3(Long currency3) {
        this.currency3 = currency3;
    }

    public Long getAmount3() {
        return amount3;
    }

    public void setAmount3(Long amount3) {
        this.amount3 = amount3;
    }

    public Long getCurrency4() {
        return currency4;
    }

    public void setCurrency4(Long currency4) {
        this.currency4 = currency4;
    }

    public Long getAmount4() {
        return amount4;
    }

    public void setAmount4(Long amount4) {
        this.amount4 = amount4;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    /**
     * Returns the live list, so a caller's edits change this line directly; copy builds its own
     * list instead of sharing this one.
     */
    public List<EvtRuleRelationDetailsDto> getRelationDetailsDtoList() {
        return relationDetailsDtoList;
    }

    public void setRelationDetailsDtoList(List<EvtRuleRelationDetailsDto> relationDetailsDtoList) {
        this.relationDetailsDtoList = relationDetailsDtoList;
    }

    public Long getEntryCondition() {
        return entryCondition;
    }

    public void setEntryCondition(Long entryCondition) {
        this.entryCondition = entryCondition;
    }

    public Long getBizDimGrpId() {
        return bizDimGrpId;
    }

    public void setBizDimGrpId(Long bizDimGrpId) {
        this.bizDimGrpId = bizDimGrpId;
    }

    /**
     * Returns the live map, so dimensions added through it bypass the null check in addBizDimGrp.
     */
    public LinkedHashMap<String, FahEvtLineBizDim> getBizDimGrp() {
        return bizDimGrp;
    }

    public void setBizDimGrp(LinkedHashMap<String, FahEvtLineBizDim> bizDimGrp) {
        this.bizDimGrp = bizDimGrp;
    }

    /**
     * Keys each dimension by its flex field, so a second dimension with the same flex field
     * replaces the first but keeps the first one's position in the LinkedHashMap order. A null
     * argument is ignored, and a null map (after setBizDimGrp(null)) is recreated before the put.
     */
    public void addBizDimGrp(FahEvtLineBizDim bizDimGrp) {
        if (bizDimGrp == null) {
            return;
        }
        if (this.bizDimGrp == null) {
            this.bizDimGrp = new LinkedHashMap<>(4);
        }
        this.bizDimGrp.put(bizDimGrp.getFlexFiled(), bizDimGrp);
    }

    public boolean isNeedSkipZeroAmt() {
        return needSkipZeroAmt;
    }

    public void setNeedSkipZeroAmt(boolean needSkipZeroAmt) {
        this.needSkipZeroAmt = needSkipZeroAmt;
    }

    /**
     * 深拷贝FahEvtRuleLine对象
     *
     * @return FahEvtRuleLine
     */
    public FahEvtRuleLine copy(Map<Long, DynamicExtractFieldValueSetData> dynFieldData, Long evtRuleId) {
        FahEvtRuleLine line = new FahEvtRuleLine();
        line.evtSeq = this.evtSeq;
        // The copy gets a fresh line id from the platform ID generator rather than this line's
        // evtLineId, so original and copy carry distinct ids.
        line.evtLineId = DB.genLongId("t_fah_evtline_gen_rule");
        line.lineType = this.lineType;
        line.needSkipZeroAmt = this.needSkipZeroAmt;
        // All eleven dynamic value-set ids are drawn in one call, and each index is tied to one
        // field: 0 is amountOriginal through 10 for entryCondition. Adding another dynamic field
        // means raising the count and using the next index.
        long[] preIds = DB.genLongIds("t_fah_dynextfld_valset", 11);
        // Each call receives the source value, the rule id, its pre-drawn id and a setter bound to
        // the new line; the new line's field is written only through that setter.
        FahDynamicExtractFieldUtil.setDynValue(dynFieldData, evtRuleId, this.amountOriginal, preIds[0],
                line::setAmountOriginal);
        FahDynamicExtractFieldUtil.setDynValue(dynFieldData, evtRuleId, this.currencyOriginal, preIds[1],
                line::setCurrencyOriginal);
        FahDynamicExtractFieldUtil.setDynValue(dynFieldData, evtRuleId, this.currency1, preIds[2],
                line::setCurrency1);
        FahDynamicExtractFieldUtil.setDynValue(dynFieldData, evtRuleId, this.amount1, preIds[3],
                line::setAmount1);
        FahDynamicExtractFieldUtil.setDynValue(dynFieldData, evtRuleId, this.currency2, preIds[4],
                line::setCurrency2);
        FahDynamicExtractFieldUtil.setDynValue(dynFieldData, evtRuleId, this.amount2, preIds[5],
                line::setAmount2);
        FahDynamicExtractFieldUtil.setDynValue(dynFieldData, evtRuleId, this.currency3, preIds[6],
                line::setCurrency3);
        FahDynamicExtractFieldUtil.setDynValue(dynFieldData, evtRuleId, this.amount3, preIds[7],
                line::setAmount3);
        FahDynamicExtractFieldUtil.setDynValue(dynFieldData, evtRuleId, this.currency4, preIds[8],
                line::setCurrency4);
        FahDynamicExtractFieldUtil.setDynValue(dynFieldData, evtRuleId, this.amount4, preIds[9],
                line::setAmount4);
        FahDynamicExtractFieldUtil.setDynValue(dynFieldData, evtRuleId, this.entryCondition, preIds[10],
                line::setEntryCondition);
        // The relation String is immutable, so sharing the reference is enough. bizDimGrpId is
        // also copied unchanged, unlike the amount and currency fields.
        line.relation = this.relation;
        line.relationDetailsDtoList = cpyRelationDetailsDtoList(dynFieldData, evtRuleId);
        line.bizDimGrpId = this.bizDimGrpId;
        // Dimensions are copied with the same dynFieldData and evtRuleId, so their dynamic values
        // are handled alongside the line's own fields.
        line.bizDimGrp = cpyBizDimGrp(dynFieldData, evtRuleId);
        return line;
    }

    public List<EvtRuleRelationDetailsDto> cpyRelationDetailsDtoList(Map<Long, DynamicExtractFieldValueSetData> dynFieldData, Long evtRuleId) {
        // An empty source yields a new empty list rather than the shared one. Each detail is
        // copied through its own copy method, so the two lines never share detail objects.
        if (CollectionUtils.isEmpty(relationDetailsDtoList)) {
            return new ArrayList<>(4);
        }
        List<EvtRuleRelationDetailsDto> list = new ArrayList<>(relationDetailsDtoList.size());
        for (EvtRuleRelationDetailsDto dto : relationDetailsDtoList) {
            list.add(dto.copy());
        }
        return list;
    }

    public LinkedHashMap<String, FahEvtLineBizDim> cpyBizDimGrp(Map<Long, DynamicExtractFieldValueSetData> dynFieldData, Long evtRuleId) {
        // An empty source yields a new empty map, so the copy never shares this line's map
        // instance.
        if (CollectionUtils.isEmpty(bizDimGrp)) {
            return new LinkedHashMap<>(4);
        }
        // Iterating the LinkedHashMap in insertion order and putting into a new one keeps the
        // dimension order of the original.
        LinkedHashMap<String, FahEvtLineBizDim> list = new LinkedHashMap<>(bizDimGrp.size());
        for (Map.Entry<String, FahEvtLineBizDim> entry : bizDimGrp.entrySet()) {
            list.put(entry.getKey(), entry.getValue().copy(dynFieldData, evtRuleId));
        }
        return list;
    }

    /**
     * Resets amount slots 1 to 4, their currencies, the generation condition and the relation
     * settings to defaults. It keeps amountOriginal, currencyOriginal, lineType, needSkipZeroAmt
     * and bizDimGrpId unchanged.
     */
    public void clearAmountRelatedData() {
        this.amount1 = FahEventConstant.DEFAULT_LONG_ZERO;
        this.currency1 = FahEventConstant.DEFAULT_LONG_ZERO;
        this.amount2 = FahEventConstant.DEFAULT_LONG_ZERO;
        this.currency2 = FahEventConstant.DEFAULT_LONG_ZERO;
        this.amount3 = FahEventConstant.DEFAULT_LONG_ZERO;
        this.currency3 = FahEventConstant.DEFAULT_LONG_ZERO;
        this.amount4 = FahEventConstant.DEFAULT_LONG_ZERO;
        this.currency4 = FahEventConstant.DEFAULT_LONG_ZERO;
        this.entryCondition = FahEventConstant.DEFAULT_LONG_ZERO;
        this.relation = "";
        this.relationDetailsDtoList = new ArrayList<>(4);
        // Dimensions stay in the map and only their custom value id is reset. bizDimGrp must be
        // non-null here, because forEach is called on it directly.
        this.bizDimGrp.forEach((k, v) -> v.setCustomValId(FahEventConstant.DEFAULT_LONG_ZERO));
    }
}
