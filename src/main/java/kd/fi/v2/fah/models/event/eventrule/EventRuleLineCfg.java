/*
 * Holds the configuration of one event rule line: its id, order, line type and enable flag, plus
 * the dynamic value sets that say where the line reads its amount, currency, multi-currency
 * amounts and filter condition. Each line sits under an EventRuleModelCfg parent. The parent's
 * source page is used to look up entity metadata for the amount field, and the line derives and
 * caches the primary-key alias, the dotted primary-key path and the entry name from that metadata.
 * The parent and these cached values are left out of JSON, so after deserialization setParent must
 * run before any fetch method that reads metadata. copy builds a duplicate whose value sets get
 * fresh database ids.
 */
package kd.fi.v2.fah.models.event.eventrule;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.db.DB;
import kd.bos.entity.EntryType;
import kd.bos.entity.SubEntryType;
import kd.fi.v2.fah.constant.enums.FahMultiAmountEnum;
import kd.fi.v2.fah.datasource.FahQueryEntitySrcType;
import kd.fi.v2.fah.models.modeling.IHasParentHierarchy;
import kd.fi.v2.fah.serializer.LongJsonDeserializer;
import kd.fi.v2.fah.storage.IDataItemKey;

/**
 * 分录配置
 **/
public class EventRuleLineCfg implements IDataItemKey<Long>, IHasParentHierarchy<EventRuleModelCfg>, Serializable {

    /**
     * 父级Hierarchy
     */
    @JSONField(serialize = false,deserialize = false)
    @JsonIgnore
    protected transient EventRuleModelCfg parent;
    /**
     * 主键
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    protected Long id;
    /**
     * 序号
     */
    protected Integer seq;
    /**
     * 事件行类型ID
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    protected Long eventLineTypeId;

    /**
     * 是否启用
     */
    protected Boolean enable;

    /**
     * Not carried over by copy, so a copied line has this list as null.
     */
    private List<EvtReferenceFieldDto> referenceFieldDtoList;

    /**
     * copy deep-copies each element into a new list of the same size.
     */
    private List<EvtRuleRelationDetailsDto> relationDetailsDtoList;

    /**
     * 金额配置
     */
    protected DynamicExtractFieldValueSetData amountCfg;

    /**
     * 多币别金额配置
     */
    private DynamicExtractFieldValueSetData[] multiAmtCfg;

    /**
     * 币种配置
     */
    protected DynamicExtractFieldValueSetData currencyCfg;

    /**
     * 多币别币种的配置
     */
    private DynamicExtractFieldValueSetData[] multiCurrencyCfg;

    /**
     * 过滤条件
     */
    protected DynamicExtractFieldValueSetData conditionCfg;

    /************ 冗余字段：不需要序列化与反序列化 ****************/
    @JsonIgnore
    @JSONField(serialize = false,deserialize = false)
    private volatile String amountPkAlias;


    /**
     * Dotted path from the main entity down to the primary key of the entity or entry that holds
     * the amount field; filled in by initAmountPKNum.
     */
    @JsonIgnore
    @JSONField(serialize = false,deserialize = false)
    private volatile String amountPkNum;

    // 业务主键保存于哪个分录
    @JsonIgnore
    @JSONField(serialize = false,deserialize = false)
    private volatile String amountFieldEntry;

    /**
     * 业务维度组配置
     */
    protected EvtLineDimGrpGetValueCfgCollection bizDimGrpGetValueCfgs;

    /**
     *  是否需要忽略零数
     */
    private boolean needSkipZeroAmt;

    /**
     * Returns the same value as getItemKey.
     */
    public Long getId() {
        return this.id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public Integer getSeq() {
        return this.seq;
    }

    public void setSeq(final Integer seq) {
        this.seq = seq;
    }

    public Long getEventLineTypeId() {
        return this.eventLineTypeId;
    }

    public void setEventLineTypeId(final Long eventLineTypeId) {
        this.eventLineTypeId = eventLineTypeId;
    }

    public Boolean getEnable() {
        return this.enable;
    }

    public void setEnable(final Boolean enable) {
        this.enable = enable;
    }

    public List<EvtReferenceFieldDto> getReferenceFieldDtoList() {
        return referenceFieldDtoList;
    }

    public void setReferenceFieldDtoList(List<EvtReferenceFieldDto> referenceFieldDtoList) {
        this.referenceFieldDtoList = referenceFieldDtoList;
    }

    public List<EvtRuleRelationDetailsDto> getRelationDetailsDtoList() {
        return relationDetailsDtoList;
    }

    public void setRelationDetailsDtoList(List<EvtRuleRelationDetailsDto> relationDetailsDtoList) {
        this.relationDetailsDtoList = relationDetailsDtoList;
    }


    public DynamicExtractFieldValueSetData getAmountCfg() {
        return amountCfg;
    }

    public void setAmountCfg(DynamicExtractFieldValueSetData amountCfg) {
        this.amountCfg = amountCfg;
    }

    /**
     * When nothing is set, returns a fresh empty array but leaves the field null. A later indexed
     * get or set therefore still allocates its own array.
     */
    public DynamicExtractFieldValueSetData[] getMultiAmtCfg() {
        return multiAmtCfg == null? new DynamicExtractFieldValueSetData[0] : multiAmtCfg;
    }

    public void setMultiAmtCfg(DynamicExtractFieldValueSetData[] multiAmtCfg) {
        this.multiAmtCfg = multiAmtCfg;
    }

    /**
     * A read on an unset field allocates the array as a side effect. It has one slot fewer than
     * FahMultiAmountEnum has constants, and an idx outside that range throws
     * ArrayIndexOutOfBoundsException.
     */
    public DynamicExtractFieldValueSetData getMultiAmtCfg(int idx) {
        if(multiAmtCfg == null){
            multiAmtCfg = new DynamicExtractFieldValueSetData[FahMultiAmountEnum.values().length - 1];
        }
        return multiAmtCfg[idx];
    }

    /**
     * Allocates the array on first use with the same size as the indexed getter, so the first
     * indexed write to one slot leaves the other slots null.
     */
    public void setMultiAmtCfg(int idx, DynamicExtractFieldValueSetData amgCfg){
        if(multiAmtCfg == null){
            multiAmtCfg = new DynamicExtractFieldValueSetData[FahMultiAmountEnum.values().length - 1];
        }
        multiAmtCfg[idx] = amgCfg;
    }

    public DynamicExtractFieldValueSetData getCurrencyCfg() {
        return currencyCfg;
    }

    public void setCurrencyCfg(DynamicExtractFieldValueSetData currencyCfg) {
        this.currencyCfg = currencyCfg;
    }

    /**
     * Like getMultiAmtCfg(): a null field yields a new empty array and is not stored.
     */
    public DynamicExtractFieldValueSetData[] getMultiCurrencyCfg() {
        return multiCurrencyCfg == null? new DynamicExtractFieldValueSetData[0] : multiCurrencyCfg;
    }

    public void setMultiCurrencyCfg(DynamicExtractFieldValueSetData[] multiCurrencyCfg) {
        this.multiCurrencyCfg = multiCurrencyCfg;
    }

    /**
     * Allocates lazily with the same size as the amount array, so currency slot idx pairs with
     * amount slot idx.
     */
    public void setMultiCurrencyCfg(int idx, DynamicExtractFieldValueSetData currencyCfg) {
        if(multiCurrencyCfg == null){
            multiCurrencyCfg = new DynamicExtractFieldValueSetData[FahMultiAmountEnum.values().length - 1];
        }
        multiCurrencyCfg[idx] = currencyCfg;
    }

    public DynamicExtractFieldValueSetData getMultiCurrencyCfg(int idx){
        if(multiCurrencyCfg == null){
            multiCurrencyCfg = new DynamicExtractFieldValueSetData[FahMultiAmountEnum.values().length - 1];
        }
        return multiCurrencyCfg[idx];
    }

    public DynamicExtractFieldValueSetData getConditionCfg() {
        return conditionCfg;
    }

    public void setConditionCfg(DynamicExtractFieldValueSetData conditionCfg) {
        this.conditionCfg = conditionCfg;
    }

    /**
     * Never serialized. It is null after deserialization until set again, and
     * fetchAmountFieldEntryType fails while it is null.
     */
    @Override
    public EventRuleModelCfg getParent() {
        return parent;
    }

    @Override
    public void setParent(EventRuleModelCfg parent) {
        this.parent = parent;
    }

    public EvtLineDimGrpGetValueCfgCollection getBizDimGrpGetValueCfgs() {
        return bizDimGrpGetValueCfgs;
    }

    public void setBizDimGrpGetValueCfgs(EvtLineDimGrpGetValueCfgCollection bizDimGrpGetValueCfgs) {
        this.bizDimGrpGetValueCfgs = bizDimGrpGetValueCfgs;
    }

    public boolean isNeedSkipZeroAmt() {
        return needSkipZeroAmt;
    }

    public void setNeedSkipZeroAmt(boolean needSkipZeroAmt) {
        this.needSkipZeroAmt = needSkipZeroAmt;
    }

    /**
     * Resolved once and cached in a volatile field, so later calls skip the metadata lookup. Two
     * threads may both compute it, and both store the same string.
     */
    public String fetchAmountPKAlias() {
        if(null != amountPkAlias)
            return amountPkAlias;
        IDataEntityType dataEntityType = fetchAmountFieldEntryType();
        initAmountPKAlias(dataEntityType);
        return amountPkAlias;
    }

    /**
     * Same caching pattern as fetchAmountPKAlias, delegating the string building to
     * initAmountPKNum.
     */
    public String fetchAmountPKNum() {
        if(null != amountPkNum)
            return amountPkNum;
        IDataEntityType dataEntityType = fetchAmountFieldEntryType();
        initAmountPKNum(dataEntityType);
        return amountPkNum;
    }

    /**
     * Caches the name of the entity type that owns the amount field, such as an entry's key when
     * the amount lives in an entry.
     */
    public String fetchAmountFieldEntry() {
        if(null != amountFieldEntry){
            return amountFieldEntry;
        }
        IDataEntityType dataEntityType = fetchAmountFieldEntryType();
        amountFieldEntry = dataEntityType.getName();
        return amountFieldEntry;
    }

    /**
     * The sub-entry test comes first, so a type that passes both instanceof checks gets the
     * sub-entry alias. Anything that is neither kind of entry is treated as the bill header.
     */
    public void initAmountPKAlias(IDataEntityType amountFieldDataEntityType) {
        if(amountFieldDataEntityType instanceof SubEntryType){
            this.amountPkAlias = "srcbill_subentrypk";
        } else if(amountFieldDataEntityType instanceof  EntryType){
            this.amountPkAlias = "srcbill_entrypk";
        } else {
            this.amountPkAlias = "srcbill_pk";
        }
    }

    /**
     * Builds the path by depth. Suppose a sub-entry named subentry sits under an entry named entry
     * and has primary key id: the result is entry.subentry.id. An entry named entry gives
     * entry.id, and the header gives only id.
     */
    public void initAmountPKNum(IDataEntityType entityType) {
        if(entityType instanceof SubEntryType){
            amountPkNum = entityType.getParent().getName() + '.' + entityType.getName() + '.' + entityType.getPrimaryKey().getName();
        } else if(entityType instanceof  EntryType){
            amountPkNum = entityType.getName() + '.' + entityType.getPrimaryKey().getName();
        } else {
            amountPkNum = entityType.getPrimaryKey().getName();
        }
    }

    /**
     * Returns the text of the first value set item. A non-null config with an empty list throws
     * IndexOutOfBoundsException.
     */
    public String fetchAmountNumber(){
        DynamicExtractFieldValueSetData cfgData = this.amountCfg;
        if(cfgData != null){
            return cfgData.getFieldValueSetList().get(0).getTextValue();
        }

        return null;
    }

    /**
     * Same rule as fetchAmountNumber, applied to currencyCfg.
     */
    public String fetchCurrencyNumber(){
        DynamicExtractFieldValueSetData cfgData = this.currencyCfg;
        if(cfgData != null){
            return cfgData.getFieldValueSetList().get(0).getTextValue();
        }

        return null;
    }

    /**
     * Requires a non-null amountCfg with at least one item and a parent with a source page.
     * Otherwise this throws before any lookup.
     */
    public IDataEntityType fetchAmountFieldEntryType(){
        String sourceField = getAmountCfg().getFieldValueSetList().get(0).getTextValue();
        // 只取第一个“.”之前的字段标识，否则findProperty时找不到属性
        String currBillTypeFieldNum = sourceField.contains(".")
                ? sourceField.substring(0, sourceField.indexOf("."))
                : sourceField;
        // Looks the truncated key up on the main entity of the parent's source page. For an amount
        // field "amount.value" the key is "amount". The property's parent is the header, entry or
        // sub-entry type that holds it. If the key is not found, property is null and the next
        // line throws.
        IDataEntityProperty property = FahQueryEntitySrcType.getMainEntityType(getParent().getSourcePage())
                        .findProperty(currBillTypeFieldNum);
        return property.getParent();
    }

    @Override
    public String toString() {
        // Leaves out the multi-currency arrays, the DTO lists, conditionCfg and two of the cached
        // fields.
        return "EventRuleLineCfg{" +
                ", id=" + id +
                ", seq=" + seq +
                ", eventLineTypeId=" + eventLineTypeId +
                ", enable=" + enable +
                ", amountCfg=" + amountCfg +
                ", currencyCfg=" + currencyCfg +
                ", amountPkAlias='" + amountPkAlias + '\'' +
                ", bizDimGrpGetValueCfgs=" + bizDimGrpGetValueCfgs +
                ", needSkipZeroAmt=" + needSkipZeroAmt +
                '}';
    }

    /**
     * Storage key for the line, taken from id; null until an id is assigned.
     */
    @Override
    public Long getItemKey() {
        return this.id;
    }

    /**
     * The copy keeps this line's id, seq, type, enable and zero-skip flag. Every value set is
     * re-created with a newly generated key and the given ruleId. The parent and cached metadata
     * fields are left unset, so callers must set the parent before using fetch methods.
     */
    public EventRuleLineCfg copy(Long ruleId) {
        EventRuleLineCfg newLineCfg = new EventRuleLineCfg();
        newLineCfg.id = this.id;
        newLineCfg.seq = this.seq;
        newLineCfg.eventLineTypeId = this.eventLineTypeId;
        newLineCfg.enable = this.enable;
        newLineCfg.needSkipZeroAmt = this.needSkipZeroAmt;

        // Ids are taken from this batch in a fixed order: amount, each multi-amount slot,
        // currency, each multi-currency slot, condition.
        long[] ids = DB.genLongIds("t_fah_dynextfld_valset", 11);
        int idxCount = 0;

        if(null != this.amountCfg){
            Long valSetPk_Amount = ids[idxCount++];
            newLineCfg.amountCfg = this.amountCfg.copy(valSetPk_Amount, ruleId);
        }

        if(null != this.multiAmtCfg){
            newLineCfg.multiAmtCfg = new DynamicExtractFieldValueSetData[this.multiAmtCfg.length];
            for(int i = 0; i < this.multiAmtCfg.length; i++){
                // The cursor advances for every slot, including null ones. A three-slot array with
                // one null therefore uses three ids and produces two copies.
                Long valSetPk_Amount = ids[idxCount++];
                newLineCfg.multiAmtCfg[i] = this.multiAmtCfg[i] == null? null : this.multiAmtCfg[i].copy(valSetPk_Amount, ruleId);
            }
        }

        if(null != this.currencyCfg){
            Long valSetPk_Currency = ids[idxCount++];
            newLineCfg.currencyCfg = this.currencyCfg.copy(valSetPk_Currency, ruleId);
        }

        if(null != this.multiCurrencyCfg){
            newLineCfg.multiCurrencyCfg =  new DynamicExtractFieldValueSetData[this.multiCurrencyCfg.length];
            for(int i = 0; i < this.multiCurrencyCfg.length; i++){
                Long valSetPk_Currency = ids[idxCount++];
                newLineCfg.multiCurrencyCfg[i] = this.multiCurrencyCfg[i] == null? null : this.multiCurrencyCfg[i].copy(valSetPk_Currency, ruleId);
            }
        }

        if(null != this.conditionCfg){
            Long valSetPk_Condition = ids[idxCount++];
            newLineCfg.conditionCfg = this.conditionCfg.copy(valSetPk_Condition, ruleId);
        }

        if (null != this.relationDetailsDtoList) {
            List<EvtRuleRelationDetailsDto> copyList = new ArrayList<EvtRuleRelationDetailsDto>(this.relationDetailsDtoList.size());
            for (EvtRuleRelationDetailsDto relationDetailsDto : relationDetailsDtoList) {
                EvtRuleRelationDetailsDto copyRelationDto = relationDetailsDto.copy();
                copyList.add(copyRelationDto);
            }
            newLineCfg.relationDetailsDtoList = copyList;
        }

        if(null != this.bizDimGrpGetValueCfgs){
            // The copied collection is rebound to the new line's id, which equals this line's id.
            EvtLineDimGrpGetValueCfgCollection copy = this.bizDimGrpGetValueCfgs.copy(ruleId);
            copy.setEvtLineRuleId(newLineCfg.id);
            newLineCfg.bizDimGrpGetValueCfgs = copy;
        }
        return newLineCfg;
    }
}
