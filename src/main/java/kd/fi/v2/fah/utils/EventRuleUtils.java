/*
 * Turns event-rule settings stored as platform DynamicObjects into EventRuleModelCfg trees and
 * turns models back into DynamicObjects for copying, saving and publishing. Loading reads the rule
 * head, its lines and their relation and dimension sub-rows, and attaches dynamic field value sets
 * looked up by branch id. initEventRuleRuntimeInfo must run after loading: it groups lines by the
 * bill entity level of their amount field, then builds the query aliases and sort order for each
 * group. The rest builds the field picker combo list, opens the dynamic-value configuration forms,
 * and copies a rule (optionally with its single accounting rule) under a fresh number inside a new
 * transaction.
 */
package kd.fi.v2.fah.utils;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.function.Supplier;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.ai.util.DapBuildVoucherCommonUtil;
import kd.fi.ai.util.SysParamConfig;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.ExtractModeEnum;
import kd.fi.v2.fah.constant.enums.ExtractTypeEnum;
import kd.fi.v2.fah.constant.enums.FahDynExtFldEnum;
import kd.fi.v2.fah.constant.enums.event.FahEventLineConditionTypeEnum;
import kd.fi.v2.fah.constant.enums.revisionlog.ChangeRuleType;
import kd.fi.v2.fah.dao.config.rulechange.RuleChangeHisDaoImpl;
import kd.fi.v2.fah.dao.event.FahAcctRuleDaoImpl;
import kd.fi.v2.fah.dao.event.FahEventRuleCfgDAO;
import kd.fi.v2.fah.datasource.FahQueryEntitySrcType;
import kd.fi.v2.fah.getvaluehandle.datainterface.IGetValueHandle;
import kd.fi.v2.fah.getvaluehandle.factory.GetValueHandleFactory;
import kd.fi.v2.fah.models.event.acctrule.AcctInfo;
import kd.fi.v2.fah.models.event.acctrule.AcctPurposeCollection;
import kd.fi.v2.fah.models.event.acctrule.AcctRuleCfg;
import kd.fi.v2.fah.models.event.eventrule.BizDimGetValueCfgDTO;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldCfg;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSet;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;
import kd.fi.v2.fah.models.event.eventrule.EventRuleLineCfg;
import kd.fi.v2.fah.models.event.eventrule.EventRuleLineGroup;
import kd.fi.v2.fah.models.event.eventrule.EventRuleModelCfg;
import kd.fi.v2.fah.models.event.eventrule.EventRuleModelCfgForPage;
import kd.fi.v2.fah.models.event.eventrule.EvtLineDimGrpGetValueCfgCollection;
import kd.fi.v2.fah.models.event.eventrule.EvtRuleRelationDetailsDto;
import kd.fi.v2.fah.models.event.eventrule.FieldAliasInfo;
import kd.fi.v2.fah.optimizor.FahOptimizeControlPanel;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;
import kd.fi.v2.fah.utils.serialize.FahSerializeHelper;

/* 事件规则转换、加载工具类*/
public class EventRuleUtils {

    /**
     * Public logger; it is bound to the same class as the private logger below, so both write to
     * one log category.
     */
    public static Log log = LogFactory.getLog(EventRuleUtils.class);

    /* 来源单据字段别名 */
    public static final String SOURCEBILL_PK_ALIAS = "srcbill_pk";
    /**
     * These alias constants name the head columns that generateFieldAliasInfo adds to every line
     * group, so that all groups read the bill key, number, org and dates under the same names.
     */
    public static final String SOURCEBILL_NUMBER_ALIAS = "srcbill_num";
    public static final String SOURCEBILL_ORG_NUMBER_ALIAS = "srcbill_orgnum";
    public static final String SOURCEBILL_BIZDATE_NUMBER_ALIAS = "srcbill_bizdate";
    public static final String SOURCEBILL_ACCTDATE_NUMBER_ALIAS = "srcbill_acctdate";
    /* 存储别名数据键 */
    public static final String SOURCEBILL_ENTRY_PK_ALIAS = "srcbill_entrypk";
    /**
     * Used, with the entry key alias above, by addPkFieldAliasInfo when the amount entity is a
     * second-level entry, so a group can carry both the entry key and the sub-entry key.
     */
    public static final String SOURCEBILL_SUBENTRY_PK_ALIAS = "srcbill_subentrypk";
    /**
     * Used by the grouping and migration code to log merge results and kept ids.
     */
    private static final Log logger = LogFactory.getLog(EventRuleUtils.class);

    /**
     * Returns the items in the order of a depth-first walk of the entity tree, and fills the
     * caller's map from each item value to its DataValueTypeEnum as a side effect.
     */
    public static List<ComboItem> createComboItems(MainEntityType mainEntityType, Map<String, DataValueTypeEnum> fieldDataTypeMap) {
        List<ComboItem> items = new LinkedList<>();
        buildComboItemList(mainEntityType, items, fieldDataTypeMap);
        return items;
    }

    /**
     * Recurses into every entry property, so sub-entries are reached through their parent entry
     * type, and adds one item per non-entry property that has a display name.
     */
    @SuppressWarnings("deprecation")
    private static void buildComboItemList(EntityType mainEntityType, List<ComboItem> items, Map<String, DataValueTypeEnum> fieldDataTypeMap) {
        // For the main entity the prefix stays empty; for an entry named entry it becomes
        // "entry.", and for a sub-entry sub under it, "entry.sub.", so values come out as full
        // field numbers.
        StringBuilder parentValue = new StringBuilder();
        generateParentValue(parentValue, mainEntityType);

        StringBuilder parentCaption = new StringBuilder();
        generateParentCaption(parentCaption, mainEntityType);

        // An EntryProp yields no item of its own; only the fields inside it are listed, prefixed
        // by the entry path.
        for (IDataEntityProperty property : mainEntityType.getProperties()) {
            if (property instanceof EntryProp) {
                EntityType subEntityType = (EntityType) ((EntryProp) property).getItemType();
                buildComboItemList(subEntityType, items, fieldDataTypeMap);
            } else {
                // Properties without a display name are skipped entirely, so they get neither a
                // combo item nor a type map entry.
                if (StringUtils.isEmpty(property.getDisplayName())) {
                    continue;
                }
                // Captions join display names the same way values join names, for example "Entry
                // caption.Amount caption" next to "entry.amount".
                String caption = parentCaption + property.getDisplayName().toString();
                String value = parentValue + property.getName();
                ComboItem comboItem = new ComboItem(new LocaleString(caption), value);
                items.add(comboItem);
                fillFieldDataTypeMap(fieldDataTypeMap, property, value);
            }

        }
    }

    /**
     * Walks up through the parents, inserting each display name and a dot at the front so the
     * outermost level comes first; the main entity has no parent and adds nothing, which leaves a
     * trailing dot for the field name.
     */
    public static void generateParentCaption(StringBuilder sb, IDataEntityType entityType) {
        if (entityType.getParent() != null) {
            sb.insert(0, '.');
            sb.insert(0, entityType.getDisplayName().toString());
            generateParentCaption(sb, entityType.getParent());
        }
    }

    /**
     * Same walk as generateParentCaption but with internal names; the result always ends with a
     * dot unless the entity is the main one, where it stays empty.
     */
    public static void generateParentValue(StringBuilder sb, IDataEntityType entityType) {
        if (entityType.getParent() != null) {
            sb.insert(0, '.');
            sb.insert(0, entityType.getName());
            generateParentValue(sb, entityType.getParent());
        }
    }

    /**
     * Checks platform property classes first and falls back to the Java property type only when
     * none matches; the first matching branch wins, so order matters, and a property matching
     * nothing gets no map entry.
     */
    private static void fillFieldDataTypeMap(Map<String, DataValueTypeEnum> fieldDataTypeMap, IDataEntityProperty property, String value) {
        if (property instanceof DateProp || property instanceof DateTimeProp) {
            fieldDataTypeMap.put(value, DataValueTypeEnum.Date);
        } else if (property instanceof AssistantProp) {
            fieldDataTypeMap.put(value, DataValueTypeEnum.AssistProp);
        } else if (property instanceof BasedataProp) {
            fieldDataTypeMap.put(value, DataValueTypeEnum.BaseProp);
        } else if (property instanceof IntegerProp) {
            fieldDataTypeMap.put(value, DataValueTypeEnum.Int);
        } else if (property instanceof AmountProp) {
            fieldDataTypeMap.put(value, DataValueTypeEnum.Amount);
        } else if (property instanceof DecimalProp) {
            fieldDataTypeMap.put(value, DataValueTypeEnum.Decimal);
        } else if (property instanceof BooleanProp) {
            fieldDataTypeMap.put(value, DataValueTypeEnum.Bool);
        } else if (property instanceof TextProp) {
            fieldDataTypeMap.put(value, DataValueTypeEnum.String);
        } else if (property instanceof EntryProp) {
            fieldDataTypeMap.put(value, DataValueTypeEnum.Entry);
        } else if (property.getPropertyType() == String.class) {
            fieldDataTypeMap.put(value, DataValueTypeEnum.String);
        } else if (property.getPropertyType() == Integer.class) {
            fieldDataTypeMap.put(value, DataValueTypeEnum.Int);
        } else if (property.getPropertyType() == Boolean.class) {
            fieldDataTypeMap.put(value, DataValueTypeEnum.Bool);
        } else if (property.getPropertyType() == Date.class) {
            fieldDataTypeMap.put(value, DataValueTypeEnum.Date);
        } else if (property.getPropertyType() == BigDecimal.class) {
            fieldDataTypeMap.put(value, DataValueTypeEnum.Decimal);
        }
    }

    /**
     * Loads one rule for runtime use; the true flag is stored on the model through
     * setInitRuntimeInfo.
     */
    public static EventRuleModelCfg loadEventRuleModel(Long evtRuleId) {
        return loadEventRuleModelPub(evtRuleId, true);
    }

    /**
     * Loads the same data for the settings pages with the runtime flag set to false.
     */
    public static EventRuleModelCfg loadEventRuleModelForSetting(Long evtRuleId) {
        return loadEventRuleModelPub(evtRuleId, false);
    }

    /**
     * Returns null when the DAO finds no stored rule for the id, so callers such as copyRule must
     * check for null.
     */
    private static EventRuleModelCfg loadEventRuleModelPub(Long evtRuleId, boolean initRuntimeInfo) {
        DynamicObject obj = FahEventRuleCfgDAO.loadEventRuleDyn(evtRuleId);
        if (obj == null) {
            return null;
        }
        return generateEventRuleModelByDyn(obj, initRuntimeInfo);
    }

    /**
     * Missing or empty results give an immutable empty list; every model is built with the runtime
     * flag off.
     */
    public static List<EventRuleModelCfg> batchLoadEventRuleModel(Object[] evtRuleIds) {
        DynamicObject[] objs = FahEventRuleCfgDAO.loadEventRuleDyns(evtRuleIds);
        if (objs == null || objs.length == 0) {
            return Collections.emptyList();
        }
        List<EventRuleModelCfg> result = new ArrayList<>(objs.length);
        for (DynamicObject obj : objs) {
            EventRuleModelCfg ruleLineCfg = generateEventRuleModelByDyn(obj, false);
            result.add(ruleLineCfg);
        }
        return result;
    }

    /**
     * Builds the model from the head fields, then attaches the rule's dynamic value sets to each
     * line by the branch ids stored on the line and its sub-rows, and ends by computing the
     * version number.
     */
    private static EventRuleModelCfg generateEventRuleModelByDyn(DynamicObject obj, boolean initRuntimeInfo) {
        EventRuleModelCfg model = new EventRuleModelCfg();
        model.setInitRuntimeInfo(initRuntimeInfo);
        long evtRuleId = obj.getLong("id");
        model.setId(evtRuleId);
        model.setNumber(obj.getString("number"));
        model.setName(obj.getString("name"));
        // The localized name is kept as a JSON string beside the plain name, so copies can rename
        // every language and transEventRuleModelCfg can parse it back.
        String multiLangName = FahSerializeHelper.getInstance().toJSONString((OrmLocaleValue) obj.get("name"));
        model.setMultiLangName(multiLangName);
        model.setSourcePage(obj.getString("group.number"));
        model.setSourceEntry(obj.getString("sourceentry"));
        model.setBizOrgNum(obj.getString("bizorg"));
        model.setBizDateNum(obj.getString("bizdate"));
        model.setNeedAcct(obj.getBoolean("needacct"));
        model.setAcctDateNum(obj.getString("bookeddate"));
        model.setEventClassId(obj.getLong("eventclass.id"));
        model.setEventTypeId(obj.getLong("eventtype.id"));
        model.setMasterId(obj.getLong("masterid"));
        model.setStatus(obj.getString("status"));
        model.setEnable(obj.getBoolean("enable"));
        model.setSystem(obj.getBoolean("issystem"));
        model.setCreator(obj.getLong("creator.id"));
        model.setModifier(obj.getLong("modifier.id"));
        model.setEnabledBy(obj.getLong("enabledby.id"));
        model.setDisabledBy(obj.getLong("disabledby.id"));
        model.setCreateTime(obj.getDate("createtime"));
        model.setModifyTime(obj.getDate("modifytime"));
        model.setEnabledTime(obj.getDate("enabledtime"));
        model.setDisabledTime(obj.getDate("disabledtime"));
        model.setEvtHeadNote(obj.getString("evtheadnote"));
        //加载动态字段配置
        Map<Long, DynamicExtractFieldValueSetData> valueSetDataMap = ExtractFieldUtils.queryDynExtFieldValueSetByRule(evtRuleId);
        // All value sets of the rule are loaded at once, keyed by branch id, and stamped with the
        // source bill type, which later trims field names to that bill.
        for (DynamicExtractFieldValueSetData valueSetData : valueSetDataMap.values()) {
            if (null != valueSetData && CollectionUtils.isNotEmpty(valueSetData.getFieldValueSetList())) {
                for (DynamicExtractFieldValueSet valueSet : valueSetData.getFieldValueSetList()) {
                    valueSet.setBillType(model.getSourcePage());
                }
            }
        }
        //加载规则行
        DynamicObjectCollection evtruleLines = obj.getDynamicObjectCollection("evtrule_line");
        // A rule with no line rows ends up with no line configurations and therefore no groups at
        // runtime.
        if (!evtruleLines.isEmpty()) {
            List<EventRuleLineCfg> lines = new ArrayList<>(evtruleLines.size());
            for (DynamicObject evtruleLine : evtruleLines) {
                EventRuleLineCfg line = new EventRuleLineCfg();
                line.setId(evtruleLine.getLong("id"));
                line.setSeq(evtruleLine.getInt("seq"));
                line.setEventLineTypeId(evtruleLine.getLong("entry_linetype.id"));
                line.setEnable(evtruleLine.getBoolean("entry_enable"));
                line.setNeedSkipZeroAmt(evtruleLine.getBoolean("needskipzeroamt"));

                // A branch id with no matching value set leaves the config unset rather than set
                // to null explicitly.
                DynamicExtractFieldValueSetData amount = valueSetDataMap.get(evtruleLine.getLong("entry_amountid"));
                if (amount != null) {
                    line.setAmountCfg(amount);
                }
                DynamicExtractFieldValueSetData currency = valueSetDataMap.get(evtruleLine.getLong("entry_currencyid"));
                if (currency != null) {
                    line.setCurrencyCfg(currency);
                }

                // Stored column names count from 1 (entry_amountid1, entry_currencyid1, ...) while
                // the model arrays count from 0, so position idx goes to slot idx - 1;
                // transEventRuleModelCfg writes them back with i + 1.
                int[] multiAmount = ParamUtils.getMultiAmountPos();
                for (int idx : multiAmount) {
                    DynamicExtractFieldValueSetData mulAmt = valueSetDataMap.get(evtruleLine.getLong(("entry_amountid" + idx)));
                    if (mulAmt != null) {
                        line.setMultiAmtCfg(idx - 1, mulAmt);
                    }
                    DynamicExtractFieldValueSetData mulCur = valueSetDataMap.get(evtruleLine.getLong(("entry_currencyid" + idx)));
                    if (mulCur != null) {
                        line.setMultiCurrencyCfg(idx - 1, mulCur);
                    }
                }

                /**
                 * 条件配置与条件参数匹配时才加载条件配置
                 */
                DynamicExtractFieldValueSetData entry_conditionCfg = valueSetDataMap.get(evtruleLine.getLong("entry_conditionid"));
                // A condition whose stored value type does not fit the system-wide condition mode
                // is dropped, so the line behaves as having no condition.
                if (entry_conditionCfg != null && checkCfgMatchConditionParam(entry_conditionCfg)) {
                    line.setConditionCfg(entry_conditionCfg);
                }
                //加载关联配置
                DynamicObjectCollection relationEntity = evtruleLine.getDynamicObjectCollection("relationentity");
                // Every relation row is copied as-is into a DTO; the stored seq is not read, so
                // list order follows the collection order.
                if (null != relationEntity) {
                    List<EvtRuleRelationDetailsDto> relationDetailsDtoList = new ArrayList<>(relationEntity.size());
                    for (DynamicObject relation : relationEntity) {
                        EvtRuleRelationDetailsDto relationDetailsDto = new EvtRuleRelationDetailsDto();
                        relationDetailsDto.setSubEntryId(relation.getLong("id"));
                        relationDetailsDto.setEventRule(relation.getLong("evtrule_rel_id"));
                        relationDetailsDto.setBillType(relation.getString("billtype_rel_id"));
                        relationDetailsDto.setRelationType(relation.getString("relationtype"));
                        relationDetailsDto.setRelationVal(relation.getString("relationdetails"));
                        relationDetailsDtoList.add(relationDetailsDto);
                    }
                    line.setRelationDetailsDtoList(relationDetailsDtoList);
                }
                //加载维度
                DynamicObjectCollection bizdims = evtruleLine.getDynamicObjectCollection("dimextract");
                // The dimension group records the owning line id, which resetEvtLineRuleId later
                // rewrites when a rule is copied.
                if (bizdims != null) {
                    EvtLineDimGrpGetValueCfgCollection bizDimGrpGetValueCfgs = new EvtLineDimGrpGetValueCfgCollection();
                    bizDimGrpGetValueCfgs.setEvtLineRuleId(evtruleLine.getLong("id"));
                    // The dimension group type is optional; without it the type id stays at its
                    // default.
                    DynamicObject dynamicObject = (DynamicObject) evtruleLine.get("bizdim");
                    if (null != dynamicObject) {
                        bizDimGrpGetValueCfgs.setDimGrpTypeId(dynamicObject.getLong("id"));
                    }
                    // Index counts rows in collection order starting at 0 and is written back as
                    // seq when the rule is saved.
                    int dimIndex = 0;
                    for (DynamicObject bizdim : bizdims) {
                        BizDimGetValueCfgDTO valueCfgDTO = new BizDimGetValueCfgDTO();
                        valueCfgDTO.setId(bizdim.getLong("id"));
                        valueCfgDTO.setIndex(dimIndex);

                        valueCfgDTO.setDimInnerId(bizdim.getLong("diminnerid"));
                        long presetValueId = bizdim.getLong("sub_presetvalueid");
                        long subCustomValueId = bizdim.getLong("sub_customvalueid");
                        valueCfgDTO.setSysPresetCfgGrpId(presetValueId);
                        valueCfgDTO.setCustomCfgGrpId(subCustomValueId);
                        // Both the preset and the custom branch ids are kept even when no value
                        // set is found, so the ids survive while the data object stays unset.
                        DynamicExtractFieldValueSetData sub_presetvalue = valueSetDataMap.get(presetValueId);
                        if (sub_presetvalue != null) {
                            valueCfgDTO.setSysPresetCfgGrp(sub_presetvalue);
                        }
                        DynamicExtractFieldValueSetData sub_customvalue = valueSetDataMap.get(subCustomValueId);
                        if (sub_customvalue != null) {
                            valueCfgDTO.setCustomCfgGrp(sub_customvalue);
                        }
                        bizDimGrpGetValueCfgs.add(valueCfgDTO);
                        dimIndex++;
                    }
                    line.setBizDimGrpGetValueCfgs(bizDimGrpGetValueCfgs);
                }
                lines.add(line);
            }
            model.addAll(lines);
        }
        // Version is the backup sequence number recorded for this rule plus one, so a rule with
        // backup number 3 is reported as version 4.
        model.setVersion(RuleChangeHisDaoImpl.getRuleBackupSeqNo(ChangeRuleType.FAH_EVT_GEN_RULE, model.getId()) + 1);
        return model;
    }

    /**
     * 验证条件配置的取值类型是否与当前条件参数匹配
     * true:匹配
     * false:不匹配
     */
    public static boolean checkCfgMatchConditionParam(DynamicExtractFieldValueSetData entryConditionCfg) {
        // Null data, an empty value set list or a null first element all count as not matching.
        if (null == entryConditionCfg) {
            return false;
        }
        if (CollectionUtils.isEmpty(entryConditionCfg.getFieldValueSetList())) {
            return false;
        }
        // Only the first value set decides the match; any later entries are ignored here.
        DynamicExtractFieldValueSet fieldValueSet = entryConditionCfg.getFieldValueSetList().get(0);
        if (null == fieldValueSet) {
            return false;
        }
        // The mode comes from a global optimizer setting, not from the rule, so the same stored
        // condition can load on one system setting and be dropped on another.
        FahEventLineConditionTypeEnum eventConditionType = FahOptimizeControlPanel.getEventConditionType();

        if (fieldValueSet.getGetValueType() == ExtractTypeEnum.EXPRESSION && eventConditionType == FahEventLineConditionTypeEnum.FAH_EXP) {
            return true;
        } else if (fieldValueSet.getGetValueType() == ExtractTypeEnum.CONDITION_EXTRACT && eventConditionType == FahEventLineConditionTypeEnum.FAH_CONDITION_SETTING) {
            return true;
        } else if (fieldValueSet.getGetValueType() == ExtractTypeEnum.MAPPING && eventConditionType == FahEventLineConditionTypeEnum.FAH_MAPPING) {
            return true;
        }
        // Any other pairing, including value types other than expression, condition extract or
        // mapping, is rejected.
        return false;
    }

    /**
     * Groups must exist before generateFieldAliasInfo runs, because alias and sort-order
     * generation walks the groups and does nothing when there are none.
     */
    public static void initEventRuleRuntimeInfo(EventRuleModelCfg model) {
        // The system parameter picks the grouping algorithm; any value other than "true", or an
        // absent key, uses the older algorithm.
        if (Boolean.parseBoolean(SysParamConfig.get("fah.evt.groupingRuleLine.version.new", "false"))) {
            groupingRuleLineV2(model);
        } else {
            groupingRuleLine(model);
        }
        // Runs before alias generation so every value set carries the bill type when its
        // referenced fields are resolved.
        setFieldCfgBillType(model);
        generateFieldAliasInfo(model);
    }

    /**
     * 设置动态配置中,字段所属单据(用于裁剪字段名)
     *
     * @param model
     */
    protected static void setFieldCfgBillType(EventRuleModelCfg model) {
        // Covers amount, currency, condition, multi-amount, multi-currency and dimension value
        // sets, skipping nulls and sets with empty lists.
        Collection<DynamicExtractFieldValueSetData> dataList = collectDynFieldCfgList(model);
        for (DynamicExtractFieldValueSetData data : dataList) {
            if (null == data) {
                continue;
            }
            List<DynamicExtractFieldValueSet> fieldValueSetList = data.getFieldValueSetList();
            if (CollectionUtils.isEmpty(fieldValueSetList)) {
                continue;
            }
            for (DynamicExtractFieldValueSet valueSet : fieldValueSetList) {
                valueSet.setBillType(model.getSourcePage());
            }
        }
    }

    /**
     * Appends every dynamic value set of the model into the page model's storage, which
     * saveEvtRule then serializes into cfgjson.
     */
    public static void collectDynFieldCfgs(EventRuleModelCfg model, EventRuleModelCfgForPage pageModel) {
        BaseMutableArrayMapStorage<Long, DynamicExtractFieldValueSetData> dynamicExtractFieldCfgs = pageModel.getCollections();
        Collection<DynamicExtractFieldValueSetData> dataList = collectDynFieldCfgList(model);
        dynamicExtractFieldCfgs.batchAdd(dataList);
    }

    /**
     * Order per line is amount, currency, condition, multi-amount slots, multi-currency slots,
     * then preset and custom dimension sets; one object referenced from two places appears twice.
     */
    public static List<DynamicExtractFieldValueSetData> collectDynFieldCfgList(EventRuleModelCfg model) {
        List<DynamicExtractFieldValueSetData> dataList = new ArrayList<>(8);
        for (EventRuleLineCfg lineCfg : model.getCollections()) {
            DynamicExtractFieldValueSetData amountCfg = lineCfg.getAmountCfg();
            DynamicExtractFieldValueSetData currencyCfg = lineCfg.getCurrencyCfg();
            DynamicExtractFieldValueSetData conditionCfg = lineCfg.getConditionCfg();
            if (null != amountCfg) {
                dataList.add(amountCfg);
            }
            if (null != currencyCfg) {
                dataList.add(currencyCfg);
            }
            if (null != conditionCfg) {
                dataList.add(conditionCfg);
            }

            // The multi-slot arrays are iterated without a null check on the arrays themselves, so
            // the line config must always provide them.
            for (DynamicExtractFieldValueSetData cfg : lineCfg.getMultiAmtCfg()) {
                if (null != cfg) {
                    dataList.add(cfg);
                }
            }
            for (DynamicExtractFieldValueSetData cfg : lineCfg.getMultiCurrencyCfg()) {
                if (null != cfg) {
                    dataList.add(cfg);
                }
            }
            // Each dimension contributes up to two sets, the system preset one first.
            EvtLineDimGrpGetValueCfgCollection bizDimGrpGetValueCfgs = lineCfg.getBizDimGrpGetValueCfgs();
            if (null != bizDimGrpGetValueCfgs) {
                for (BizDimGetValueCfgDTO valueCfgDTO : bizDimGrpGetValueCfgs) {
                    DynamicExtractFieldValueSetData sysPresetCfgGrp = valueCfgDTO.getSysPresetCfgGrp();
                    DynamicExtractFieldValueSetData customCfgGrp = valueCfgDTO.getCustomCfgGrp();
                    if (null != sysPresetCfgGrp) {
                        dataList.add(sysPresetCfgGrp);
                    }
                    if (null != customCfgGrp) {
                        dataList.add(customCfgGrp);
                    }
                }
            }
        }
        return dataList;
    }

    /**
     * 生成并初始化事件分组规则别名信息
     *
     * @param model
     */
    @SuppressWarnings("deprecation")
    private static void generateFieldAliasInfo(EventRuleModelCfg model) {
        // A model without groups gets no aliases and no sort order at all.
        if (model.getEventRuleLineGroups().size() > 0) {
            // Head aliases map the bill primary key, bill number field, business org, business
            // date and, when set, the booked date to the fixed srcbill_* names; query field and
            // field number are the same string.
            MainEntityType mainEntityType = FahQueryEntitySrcType.getMainEntityType(model.getSourcePage());
            List<FieldAliasInfo> headInfos = new LinkedList<>();
            FieldAliasInfo billPK = new FieldAliasInfo(
                    mainEntityType.getPrimaryKey().getName(),
                    SOURCEBILL_PK_ALIAS,
                    mainEntityType.getPrimaryKey().getName());
            headInfos.add(billPK);
            // The bill number field name is resolved from the source bill type by a shared voucher
            // helper rather than from the model.
            String billNoFormBill = DapBuildVoucherCommonUtil.getBillNoFormBill(model.getSourcePage());
            FieldAliasInfo billNO = new FieldAliasInfo(
                    billNoFormBill,
                    SOURCEBILL_NUMBER_ALIAS,
                    billNoFormBill);
            headInfos.add(billNO);

            FieldAliasInfo billORG = new FieldAliasInfo(
                    model.getBizOrgNum(),
                    SOURCEBILL_ORG_NUMBER_ALIAS,
                    model.getBizOrgNum());
            headInfos.add(billORG);

            FieldAliasInfo bizDate = new FieldAliasInfo(
                    model.getBizDateNum(),
                    SOURCEBILL_BIZDATE_NUMBER_ALIAS,
                    model.getBizDateNum());
            headInfos.add(bizDate);
            // The booked-date alias is only added when the rule names a booked-date field, so the
            // head list has four or five fixed entries.
            if (StringUtils.isNotEmpty(model.getAcctDateNum())) {
                FieldAliasInfo acctDate = new FieldAliasInfo(
                        model.getAcctDateNum(),
                        SOURCEBILL_ACCTDATE_NUMBER_ALIAS,
                        model.getAcctDateNum());
                headInfos.add(acctDate);
            }

            String sourceEntry = model.getSourceEntry();
            // The source entry name picks an entity from all entities of the bill; a head-level or
            // unknown name yields no key aliases from addPkFieldAliasInfo and a head-only sort
            // order.
            EntityType entityType = (EntityType) mainEntityType.getAllEntities().get(sourceEntry);
            // The source entry's key aliases go into headInfos, so they are also copied into every
            // group below.
            addPkFieldAliasInfo(entityType, headInfos::add);
            String headOrderBy = getOrderBy(entityType);
            model.setOrderBy(headOrderBy);

            // The model-level list gets the head aliases in order, and the loop after it numbers
            // read and write positions from 0, matching list order.
            for (FieldAliasInfo headinfo : headInfos) {
                model.getFieldAliasInfos().add(headinfo);
            }

            int headIndex = 0;
            for (FieldAliasInfo headinfo : model.getFieldAliasInfos()) {
                headinfo.setWritePos(headIndex);
                headinfo.setReadPos(headIndex);
                headIndex++;
            }

            // Each group gets its own sorted field map and its own deepest amount entity, so
            // groups read different columns and sort differently.
            for (EventRuleLineGroup group : model.getEventRuleLineGroups()) {
                // A TreeMap keyed by full field number keeps the generated f-aliases in a stable
                // alphabetical order on every run.
                Map<String, String> longAndShortFieldMap = new TreeMap<>();
                // Starts at the main entity and is moved down to the entry level of the amount
                // fields seen in this group.
                IDataEntityType dataEntityType = mainEntityType;
                for (EventRuleLineCfg lineCfg : group.getEventRuleLineCfgs()) {
                    // 抽用dynamicExtractField
                    generateDynamicExtractFieldCfg(
                            lineCfg.getAmountCfg(),
                            model.getSourcePage(),
                            longAndShortFieldMap);

                    // Once a sub-entry type is chosen it is not replaced by another sub-entry
                    // type; an entry type replaces the current one only when the current one is
                    // not an EntryType.
                    IDataEntityType amountFieldDataEntityType = lineCfg.fetchAmountFieldEntryType();
                    if (amountFieldDataEntityType instanceof SubEntryType) {
                        if (!(dataEntityType instanceof SubEntryType)) {
                            dataEntityType = amountFieldDataEntityType;
                        }
                    } else if (amountFieldDataEntityType instanceof EntryType) {
                        if (!(dataEntityType instanceof EntryType)) {
                            dataEntityType = amountFieldDataEntityType;
                        }
                    }
                    // Each line learns the key alias of its own amount entity, independent of the
                    // group-level choice.
                    lineCfg.initAmountPKAlias(amountFieldDataEntityType);

                    generateDynamicExtractFieldCfg(
                            lineCfg.getCurrencyCfg(),
                            model.getSourcePage(),
                            longAndShortFieldMap);
                    // Amount and currency slots share an index, so the multi-currency array is
                    // read at each multi-amount position.
                    for (int idx = 0; idx < lineCfg.getMultiAmtCfg().length; idx++) {
                        DynamicExtractFieldValueSetData amtCfg = lineCfg.getMultiAmtCfg(idx);
                        DynamicExtractFieldValueSetData currencyCfg = lineCfg.getMultiCurrencyCfg(idx);
                        generateDynamicExtractFieldCfg(
                                amtCfg,
                                model.getSourcePage(),
                                longAndShortFieldMap);
                        generateDynamicExtractFieldCfg(
                                currencyCfg,
                                model.getSourcePage(),
                                longAndShortFieldMap);
                    }

                    generateDynamicExtractFieldCfg(
                            lineCfg.getConditionCfg(),
                            model.getSourcePage(),
                            longAndShortFieldMap);
                }
                // Removing head fields from the map stops a head field referenced by a value set
                // from getting a second f-alias.
                for (FieldAliasInfo headinfo : headInfos) {
                    longAndShortFieldMap.remove(headinfo.getQueryFieldNumber());
                    group.getFieldAliasInfos().add(headinfo);
                }
                // The key aliases of the deepest amount entity follow the head aliases, so the
                // group query carries the entry or sub-entry keys needed to split rows.
                addPkFieldAliasInfo(dataEntityType, group.getFieldAliasInfos()::add);

                // Fixed aliases take positions 0..n-1; dynamic fields continue from n, so with
                // five head aliases and one entry key the first dynamic field is aliased "f6" at
                // position 6.
                int index = 0;
                for (FieldAliasInfo fieldAliasInfo : group.getFieldAliasInfos()) {
                    fieldAliasInfo.setWritePos(index);
                    fieldAliasInfo.setReadPos(index);
                    index++;
                }

                for (Map.Entry<String, String> fieldEntry : longAndShortFieldMap.entrySet()) {
                    // 按照index的值生成f + 值的内容
                    FieldAliasInfo info = new FieldAliasInfo(fieldEntry.getValue(), "f" + index, fieldEntry.getKey());
                    // Read and write positions equal the number in the alias, keeping columns
                    // aligned with the alias name.
                    info.setReadPos(index);
                    info.setWritePos(index);
                    group.getFieldAliasInfos().add(info);
                    index++;
                }

                // The group sorts by the keys down to its deepest amount entity, so rows of one
                // bill and entry arrive together.
                String orderBy = getOrderBy(dataEntityType);
                group.setOrderBy(orderBy);
            }
        }
    }

    /**
     * A sub-entry adds two aliases, entry key and then sub-entry key, built as full paths; an
     * entry adds one; head-level or null types add nothing.
     */
    private static void addPkFieldAliasInfo(IDataEntityType entityType, Consumer<FieldAliasInfo> addMethod) {
        if (entityType instanceof SubEntryType) {
            // For a sub-entry sub in entry entry with key id, the entry key path is "entry.id".
            String entryPkNum = entityType.getParent().getName() + '.' + entityType.getParent().getPrimaryKey().getName();
            FieldAliasInfo entryPk = new FieldAliasInfo(entryPkNum, SOURCEBILL_ENTRY_PK_ALIAS, entryPkNum);
            addMethod.accept(entryPk);

            // Same example gives "entry.sub.id", the path the query uses to reach a sub-entry
            // column.
            String subEntryPKNum = entityType.getParent().getName() + '.' + entityType.getName() + '.' + entityType.getPrimaryKey().getName();
            FieldAliasInfo subEntryPK = new FieldAliasInfo(subEntryPKNum, SOURCEBILL_SUBENTRY_PK_ALIAS, subEntryPKNum);
            addMethod.accept(subEntryPK);

        } else if (entityType instanceof EntryType) {
            // For an entry named entry with key id this gives "entry.id".
            String entryPkNum = entityType.getName() + '.' + entityType.getPrimaryKey().getName();
            FieldAliasInfo entryPk = new FieldAliasInfo(entryPkNum, SOURCEBILL_ENTRY_PK_ALIAS, entryPkNum);
            addMethod.accept(entryPk);
        }
    }

    /**
     * 获取排序字段
     *
     * @param dataEntityType
     * @return
     */
    private static String getOrderBy(IDataEntityType dataEntityType) {
        // Null input gives null, and callers store null as the sort order.
        if (dataEntityType == null) {
            return null;
        }

        // Sub-entry order is bill key, entry key, sub-entry key; with all keys named id under
        // entry and sub that is "id,entry.id,entry.sub.id".
        if (dataEntityType instanceof SubEntryType) {
            String pkNum = dataEntityType.getParent().getParent().getPrimaryKey().getName();
            String entryPkNum = dataEntityType.getParent().getName() + "."
                    + dataEntityType.getParent().getPrimaryKey().getName();
            String subEntryPkNum = dataEntityType.getParent().getName() + "."
                    + dataEntityType.getName() + "." + dataEntityType.getPrimaryKey().getName();
            return pkNum + "," + entryPkNum + "," + subEntryPkNum;
        } else if (dataEntityType instanceof EntryType) {
            String pkNum = dataEntityType.getParent().getPrimaryKey().getName();
            String entryPkNum = dataEntityType.getName() + "." + dataEntityType.getPrimaryKey().getName();
            return pkNum + "," + entryPkNum;
        }

        // Head-level types sort by their primary key alone, or get null when they have none.
        if (dataEntityType.getPrimaryKey() != null) {
            return dataEntityType.getPrimaryKey().getName();
        }
        return null;
    }

    /**
     * 分组动态字段配置
     *
     * @param model 事件规则
     */
    private static void groupingRuleLine(EventRuleModelCfg model) {
        // 生成一个RuleLineGroup, 用于存放金额字段在单据头上的行规则
        EventRuleLineGroup headLineGroup = new EventRuleLineGroup();
        // With no lines the method returns before any group, even the empty head group, is added
        // to the model.
        if (model.getCollections().isEmpty()) {
            return;
        }
        // Keys are entity path prefixes such as "entry" or "entry.sub"; head-level lines go to
        // headLineGroup instead.
        Map<String, EventRuleLineGroup> map = new HashMap<>(16);
        for (EventRuleLineCfg lineCfg : model.getCollections()) {
            // Lines without an amount field number take part in no group.
            String amountShortNumber = lineCfg.fetchAmountNumber();
            if (StringUtils.isEmpty(amountShortNumber)) {
                continue;
            }
            // getFieldEntityTypeByField throws KDBizException for a field the bill does not have,
            // so an unknown amount field stops grouping instead of skipping the line.
            IDataEntityType entityType = getFieldEntityTypeByField(model.getSourcePage(), amountShortNumber);
            String amountFullNumber = getFieldFullNumByBillType(model.getSourcePage(), amountShortNumber);
            if (StringUtils.isEmpty(amountFullNumber)) {
                //非法的行规则
                continue;
            }
            if (entityType == null) {
                //非法的行规则
                continue;
            }

            // Head-level amounts are collected separately and merged into an entry group after the
            // loop.
            if (isHeadEntity(entityType)) {
                headLineGroup.addEventRuleLineCfg(lineCfg);
                continue;
            }

            // Matching keys are ones on the same path as the new prefix, either an ancestor or a
            // descendant level, or equal.
            List<String> matchedKeys = findMatchingKeys(map, getPrefix(entityType));
            // No related group exists, so the line opens a new group keyed by its own prefix.
            if (matchedKeys.size() == 0) {
                EventRuleLineGroup group = new EventRuleLineGroup();
                group.addEventRuleLineCfg(lineCfg);
                map.put(getPrefix(entityType), group);
                continue;
            }
            // With several related groups the one with the fewest members wins; ties keep the
            // first key met in HashMap order.
            String key = findMinGroupMemberKey(map, matchedKeys);

            // 如果匹配多个，确定分组列表数量最少的一个规则放入分组列表，并把新的Key放入分组列表Map
            EventRuleLineGroup lineGroup = map.get(key);
            lineGroup.addEventRuleLineCfg(lineCfg);
            String newKey = getPrefix(entityType);
            // A group is rekeyed to the deeper prefix, so a group keyed "entry" that gets a line
            // from "entry.sub" becomes keyed "entry.sub" and later lines match it at that depth.
            if (key != null && newKey.length() > key.length()) {
                map.put(newKey, lineGroup);
                map.remove(key);
            }

        }
        // 单据头行规则并入成员最少的分组，无其它分组时单独成组
        String minGroupMemberKey = findMinGroupMemberKey(map, null);
        // An empty map means every valid line was head-level, so the head group becomes the only
        // group.
        if (StringUtils.isEmpty(minGroupMemberKey)) {
            model.getEventRuleLineGroups().add(headLineGroup);
        } else {
            // Head lines join the entry group with the fewest members as a nested group.
            map.get(minGroupMemberKey).addCfgGroup(headLineGroup);
        }
        // Map order is HashMap order, so group order in the model is not tied to line order.
        model.getEventRuleLineGroups().addAll(map.values());
    }

    /**
     * 金额字段按所属单据实体层级进行分组，父级分组并入字段最少的子层级分组，生成事件生成规则
     *
     * @param model 事件规则
     */
    private static void groupingRuleLineV2(EventRuleModelCfg model) {
        // Unlike the older method, no separate head group is made; head fields use the prefix ""
        // and are merged by mergeFieldGroup.
        if (model.getCollections().isEmpty()) {
            return;
        }
        // <字段的上次层级名称, 字段集合>
        Map<String, Set<String>> fieldGroupMap = new HashMap<>(16);
        // <字段的上次层级名称, 行配置集合>
        Map<String, EventRuleLineGroup> eventRuleLineGroupMap = new HashMap<>(16);

        // <金额字段, 行配置集合>
        Map<String, List<EventRuleLineCfg>> amountShortNumberLineCfgMap = new HashMap<>(model.getCollections().size());
        // Several lines may share one amount field; they are kept together in the list for that
        // field so they always land in the same group.
        for (EventRuleLineCfg lineCfg : model.getCollections()) {
            String amountShortNumber = lineCfg.fetchAmountNumber();
            if (StringUtils.isEmpty(amountShortNumber)) {
                continue;
            }
            // Lines with no amount field number are skipped and appear in no group.
            amountShortNumberLineCfgMap.computeIfAbsent(amountShortNumber, k -> new LinkedList<>()).add(lineCfg);
            // 根据金额字段的所属单据字段，分组金额字段
            IDataEntityType entityType = getFieldEntityTypeByField(model.getSourcePage(), amountShortNumber);
            // A TreeSet per prefix removes duplicate field numbers and keeps them sorted.
            fieldGroupMap.computeIfAbsent(getPrefix(entityType), k -> new TreeSet<>()).add(amountShortNumber);
        }

        // 父级单据字段分组并入子层级分组
        Map<String, Set<String>> mergedFieldGroupMap = mergeFieldGroup(fieldGroupMap);
        // Both maps are logged after merging; they share the same set objects, so the before map
        // shows the sets as already merged.
        logger.info("beforeMerge: {}, afterMerge: {}", fieldGroupMap, mergedFieldGroupMap);

        // 根据分组的金额字段，组织生成事件生成规则
        for (Map.Entry<String, Set<String>> mergedFieldGroupEntry : mergedFieldGroupMap.entrySet()) {
            // Merged keys are unique, so each key makes one fresh group.
            EventRuleLineGroup eventRuleLineGroup = eventRuleLineGroupMap
                    .computeIfAbsent(mergedFieldGroupEntry.getKey(), k -> new EventRuleLineGroup());
            for (String amountShortNumber : mergedFieldGroupEntry.getValue()) {
                // Every field in a merged set came from fieldGroupMap and so has a line list in
                // amountShortNumberLineCfgMap.
                for (EventRuleLineCfg lineCfg : amountShortNumberLineCfgMap.get(amountShortNumber)) {
                    eventRuleLineGroup.addEventRuleLineCfg(lineCfg);
                }
            }
        }
        // Groups are added in HashMap order.
        model.getEventRuleLineGroups().addAll(eventRuleLineGroupMap.values());
    }

    /**
     * 把父级分录字段的分组合并到子层级分组
     *
     * @param fieldGroupMap 分组的字段集合
     * @return 合并后的分组map
     */
    public static Map<String, Set<String>> mergeFieldGroup(Map<String, Set<String>> fieldGroupMap) {
        // Maps each group to all other groups whose name starts with it; "" is a prefix of every
        // name, so head fields are parents of every entry group.
        Map<String, Set<String>> groupMap = new HashMap<>(8);
        // The double loop compares every pair, so it costs the square of the number of groups.
        for (String fieldGroupA : fieldGroupMap.keySet()) {
            for (String fieldGroupB : fieldGroupMap.keySet()) {
                if (Objects.equals(fieldGroupA, fieldGroupB)) {
                    continue;
                }
                // A单据字段分组作为父级, B单据字段分组作为其子分录层级
                if (fieldGroupB.startsWith(fieldGroupA)) {
                    // A TreeSet lists child groups alphabetically, which decides ties in the size
                    // comparison below.
                    groupMap.computeIfAbsent(fieldGroupA, k -> new TreeSet<>()).add(fieldGroupB);
                }
            }
        }
        // Only groups without children are put in the result; parent groups pass their fields on
        // and do not appear.
        Map<String, Set<String>> mergedFieldGroupMap = new HashMap<>(fieldGroupMap.size());
        for (Map.Entry<String, Set<String>> fieldGroupEntry : fieldGroupMap.entrySet()) {
            String group = fieldGroupEntry.getKey();
            // A group with no children keeps its own set, and that same set object is what the
            // result holds.
            Set<String> subLevelGroups = groupMap.get(group);
            // Leaf groups keep their sets unchanged unless a parent adds to them later or earlier
            // in the loop.
            if (CollectionUtils.isEmpty(subLevelGroups)) {
                mergedFieldGroupMap.put(group, fieldGroupEntry.getValue());
                continue;
            }
            // 如果有子层级分组，那么把本身的字段分组加入到字段数量最少的子层级分组
            String minFieldsCntGroup = null;
            int minFieldsCnt = Integer.MAX_VALUE;
            // Picks the child with the fewest fields; the strict comparison keeps the
            // alphabetically first child on a tie.
            for (String subLevelGroup : subLevelGroups) {
                int fieldsCnt = fieldGroupMap.get(subLevelGroup).size();
                // Sizes are read from the live sets, which may already hold fields merged in by an
                // earlier parent, so HashMap iteration order can change which child is chosen.
                if (minFieldsCnt > fieldsCnt) {
                    minFieldsCnt = fieldsCnt;
                    minFieldsCntGroup = subLevelGroup;
                }
            }
            // Adds to the caller's set in place; as the result holds the same objects, a leaf's
            // entry there shows the merged fields too, e.g. {"": {a}, "entry": {b}} ends as
            // {"entry": {a, b}}.
            fieldGroupMap.get(minFieldsCntGroup).addAll(fieldGroupEntry.getValue());
        }
        // The input map's sets are changed in place by this call.
        return mergedFieldGroupMap;
    }

    /**
     * Head level means the type has no parent, i.e. the main bill entity.
     */
    private static boolean isHeadEntity(IDataEntityType entityType) {
        return entityType.getParent() == null;
    }

    /**
     * Resolves the field's owning entity, then prefixes the entry path; for amount inside entry
     * entry this gives "entry.amount".
     */
    public static String getFieldFullNumByBillType(String billType, String shortFieldNumber) {
        IDataEntityType entityType = getFieldEntityTypeByField(billType, shortFieldNumber);
        return getFieldFullNum(entityType, shortFieldNumber);
    }

    /**
     * Throws KDBizException when the bill has no property with the first segment of the given
     * number.
     */
    public static IDataEntityType getFieldEntityTypeByField(String billType, String shortFieldNumber) {
        MainEntityType mainEntityType = FahQueryEntitySrcType.getMainEntityType(billType);
        // Only the part before the first dot is looked up, so "material.name" resolves through the
        // property "material" on whatever level it sits.
        String currBillTypeFieldNum = shortFieldNumber.contains(".") ?
                shortFieldNumber.substring(0, shortFieldNumber.indexOf(".")) : shortFieldNumber;
        // findProperty searches the whole bill including entries, so the short number alone
        // decides the level.
        IDataEntityProperty property = mainEntityType.findProperty(currBillTypeFieldNum);
        if (null == property) {
            throw new KDBizException(String.format(
                    "not found property, billType: %1$s, shortFieldNumber: %2$s",
                    billType, shortFieldNumber));
        }
        // Returns the entity that holds the property, which is the main bill for head fields.
        return property.getParent();
    }

    /**
     * 取得entityType的名称，如果是srcBillEntry内的一级分录，取分录名称。如果是srcBillEntry内的二级分录，取“一级分录编码 . 二级分录编码”
     *
     * @param entityType
     * @return
     */
    private static String getPrefix(IDataEntityType entityType) {
        // Sub-entries give "entry.sub", entries give their own name, and anything else gives the
        // empty string used as the head prefix.
        if (entityType instanceof SubEntryType) {
            // 提取分录名称路径
            return entityType.getParent().getName() + "." + entityType.getName();
        } else if (entityType instanceof EntryType) {
            return entityType.getName();
        } else {
            return "";
        }
    }

    /**
     * 从匹配的分组列表中查出一个数量最少的组
     *
     * @param map
     * @param matchedKeys
     * @return
     */
    private static String findMinGroupMemberKey(Map<String, EventRuleLineGroup> map, List<String> matchedKeys) {
        String key = null;
        // 存在多个预计加入的分组，查找数量少的作为加入分组
        if (matchedKeys != null && matchedKeys.size() > 0) {
            // With candidate keys only those are compared; the first key is taken and replaced
            // only by a strictly smaller group.
            for (String matchedKey : matchedKeys) {
                if (key == null) {
                    key = matchedKey;
                } else {
                    // Every candidate came from findMatchingKeys over this map, so map.get never
                    // misses here.
                    if (map.get(matchedKey).size() < map.get(key).size()) {
                        key = matchedKey;
                    }
                }
            }
        } else {
            // Without candidates the whole map is scanned; an empty map returns null.
            for (Map.Entry<String, EventRuleLineGroup> entrySet : map.entrySet()) {
                if (key == null) {
                    key = entrySet.getKey();
                } else {
                    if (entrySet.getValue().size() < map.get(key).size()) {
                        key = entrySet.getKey();
                    }
                }
            }
        }
        return key;
    }

    /**
     * 根据当前金额字段key，查找与当前字段前缀有包含关系的分组组中，是否存在可加入的分组列表的key
     *
     * @param map    当前分组列表集合Key，FieldNumber前缀部
     * @param prefix 当前金额字段所属实体的路径前缀
     * @return
     */
    private static List<String> findMatchingKeys(Map<String, EventRuleLineGroup> map, String prefix) {
        // Result holds keys that equal the prefix or lie on the same path one way or the other.
        List<String> result = new ArrayList<>(3);
        // Layer lists of both sides let the check accept ancestors and descendants but not
        // siblings: "entry.sub" matches "entry" but "entry.other" does not.
        List<String> split = getLayerInfo(prefix);
        for (String key : map.keySet()) {
            List<String> keySplit = getLayerInfo(key);
            // A deeper key matches if one of its layers equals the prefix; a shallower key matches
            // if it is one of the prefix's layers.
            if (key.equals(prefix) ||
                    (keySplit.size() > split.size() && keySplit.contains(prefix)) ||
                    (split.size() > keySplit.size() && split.contains(key))) {
                result.add(key);
            }
        }
        return result;
    }

    /**
     * 例如,*.entry.entry1,返回*,*.entry,*.entry.entry1
     *
     * @param key
     * @return
     */
    private static List<String> getLayerInfo(String key) {
        // The head prefix "" splits into one empty part and yields the single layer "".
        String[] split = key.split("\\.");
        // The initial capacity is only a sizing hint; the list ends with one layer per part, e.g.
        // "entry.sub" gives ["entry", "entry.sub"].
        List<String> result = new ArrayList<>(split.length - 1);
        for (int i = 0; i < split.length; i++) {
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j <= i; j++) {
                sb.append(split[j]).append(".");
            }
            // Drops the dot appended after the last part so each layer is a plain path.
            sb.deleteCharAt(sb.lastIndexOf("."));
            result.add(sb.toString());
        }
        return result;
    }

    /**
     * 生成动态字段取值配置的字段别名
     *
     * @param fieldCfgData         动态字段取值配置实体
     * @param billType             动态字段取值配置字段所属业务单据
     * @param longAndShortFieldMap 字段别名map
     */
    public static void generateDynamicExtractFieldCfg(DynamicExtractFieldValueSetData fieldCfgData,
                                                      String billType,
                                                      Map<String, String> longAndShortFieldMap) {
        // Null value set data and value sets with no handler add nothing.
        if (fieldCfgData == null) {
            return;
        }
        // The factory chooses the handler from the value set data; dataCompiler returns the short
        // field numbers the configuration reads.
        IGetValueHandle getValueHandle = GetValueHandleFactory.getGetValueHandle(fieldCfgData);
        if (null == getValueHandle) {
            return;
        }
        // Each short number is resolved against the bill, so an unknown field makes
        // getFieldEntityTypeByField throw and stops alias generation.
        Set<String> fieldNumSet = getValueHandle.dataCompiler();
        for (String fieldNum : fieldNumSet) {
            String fieldFullNum = getFieldFullNumByBillType(billType, fieldNum);
            // Key is the full number, so two short numbers that resolve to the same full path keep
            // only the later short number.
            longAndShortFieldMap.put(fieldFullNum, fieldNum);
        }
    }

    /**
     * 显示字段动态取值配置
     *
     * @param view        表单实例
     * @param id          表单主键ID
     * @param plugin      表单插件
     * @param sourcePage  规则实体标识
     * @param sourceField 规则子实体字段标识
     * @param model       动态字段取值配置实体
     */
    public static void showDynamicExtractFieldForm(IFormView view, Long id, IFormPlugin plugin, String sourcePage,
                                                   String sourceField, String sourceBill, String entryNumber
            , DynamicExtractFieldValueSetData model) {
        // Delegates with isOpenDirectFrom false, so the chooser form is always opened.
        showDynamicExtractFieldForm(view, id, plugin, sourcePage, sourceField, sourceBill, entryNumber, model, false);
    }

    /**
     * 显示字段动态取值配置
     *
     * @param view        表单实例
     * @param id          表单主键ID
     * @param plugin      表单插件
     * @param sourcePage  规则实体标识
     * @param sourceField 规则子实体字段标识
     * @param model       动态字段取值配置实体
     */
    public static void showDynamicExtractFieldForm(IFormView view, Long id, IFormPlugin plugin, String sourcePage
            , String sourceField, String sourceBill, String entryNumber,
                                                   DynamicExtractFieldValueSetData model, boolean isOpenDirectFrom) {
        // Without a stored configuration for the page and field the user gets a tip and no form
        // opens.
        DynamicExtractFieldCfg fieldCfg = ExtractFieldUtils.loadDynamicExtractFieldCfg(sourcePage, sourceField);
        if (null == fieldCfg) {
            view.showTipNotification(ResManager.loadKDString("%1$s.%2$s字段未配置动态字段取值配置。",
                    "EventRuleUtils_0", "fi-ai-business", new Object[]{sourcePage, sourceField}));
            return;
        }
        // A null enabled list counts as empty; the untouched list is still passed to the chooser
        // as enablefunctions.
        List<ExtractModeEnum> enableFunctions = null == fieldCfg.getEnableFunctions() ? new ArrayList<>(4)
                : fieldCfg.getEnableFunctions();
        // Works on a copy so filtering does not change the configuration object.
        List<ExtractModeEnum> functions = new ArrayList<>(enableFunctions);
        String formId = "fah_dyn_getvalue_n4";
        // The filter-condition mode is never offered from here even if enabled.
        functions.removeIf(f -> ExtractModeEnum.FILTER_CONDITION == f);

        // Both values are JSON arrays of ExtractModeEnum passed in by the calling view's show
        // parameters.
        String functionExt = (String) view.getFormShowParameter().getCustomParam("function_ext");
        String functionExclude = (String) view.getFormShowParameter().getCustomParam("function_exclude");
        List<ExtractModeEnum> functionExtList;
        if (StringUtils.isNotEmpty(functionExt)) {
            functionExtList = JSON.parseArray(functionExt, ExtractModeEnum.class);
            // Extra modes go to the front, so they come first in the list and win the single-mode
            // shortcut.
            functions.addAll(0, functionExtList);
        } else {
            functionExtList = new ArrayList<>(0);
        }
        List<ExtractModeEnum> functionExcludeList;
        if (StringUtils.isNotEmpty(functionExclude)) {
            functionExcludeList = JSON.parseArray(functionExclude, ExtractModeEnum.class);
            // Exclusions remove every occurrence, including ones just added from the extra list.
            functions.removeAll(functionExcludeList);
        } else {
            functionExcludeList = new ArrayList<>(0);
        }

        //对金额字段或币别字段只可选单据字段
        Set<String> amtAndCurrencyFieldSet = FahDynExtFldEnum.getAmtAndCurrencyFieldSet();
        // Amount and currency target fields may only take values from bill fields, so all other
        // modes are added to the exclusion list that is also passed on.
        if (amtAndCurrencyFieldSet.contains(sourceField)) {
            for (ExtractModeEnum extractModeEnum : ExtractModeEnum.values()) {
                if (extractModeEnum != ExtractModeEnum.BILL_FIELD) {
                    functionExcludeList.add(extractModeEnum);
                }
            }
            functions.removeAll(functionExcludeList);
        }

        // After all filtering an empty list stops with a tip, whatever mode was asked for.
        if (CollectionUtils.isEmpty(functions)) {
            view.showTipNotification(ResManager.loadKDString("字段未配置取值方式。",
                    "EventRuleUtils_1", "fi-ai-business"));
            return;
        }
        //去重
        functions = new ArrayList<>(new LinkedHashSet<>(functions));

        // The shortcut applies only when asked for and when exactly one mode is left after
        // de-duplication; otherwise the chooser form opens.
        if (isOpenDirectFrom && functions.size() == 1) {
            // Parameters are written onto the calling view's own show parameter, so the specific
            // forms opened next read them from their parent view.
            view.getFormShowParameter().setCustomParam("sourcePage", sourcePage);
            view.getFormShowParameter().setCustomParam("sourcePageField", sourceField);
            view.getFormShowParameter().setCustomParam("sourcePageId", id);
            view.getFormShowParameter().setCustomParam("entryNumber", entryNumber);
            if (StringUtils.isNotEmpty(sourceBill)) {
                view.getFormShowParameter().setCustomParam("sourceBill", sourceBill);
            }
            if (model != null) {
                view.getFormShowParameter().setCustomParam("SOURCE_MODEL",
                        SerializationUtils.serializeToBase64(model));
            }
            // The model, when present, is passed serialized to Base64 under SOURCE_MODEL so the
            // opened form can restore the current setting.
            ExtractModeEnum modeEnum = functions.get(0);
            // The action id is the field key plus "#", which the plugin's close callback handling
            // is expected to recognise.
            String actionId = sourceField + "#";
            switch (modeEnum) {
                case CONSTANT:
                    DynFieldValueSetUtil.showConstantForm(view, plugin, actionId, fieldCfg, model);
                    break;
                case EXPRESSION:
                    DynFieldValueSetUtil.showExpressionForm(view, plugin, actionId, model);
                    break;
                case MAPPING:
                    DynFieldValueSetUtil.showMappingForm(view, plugin, actionId, model);
                    break;
                case BILL_FIELD:
                    DynFieldValueSetUtil.showBillFieldTreeForm(view, plugin, actionId);
                    break;
                // Any other single mode opens nothing and returns silently.
                default:
                    break;
            }

        } else {
            // The chooser is a resizable modal form listing the remaining modes.
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId(formId);
            parameter.setResizable(true);
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            // A caller-supplied close callback key overrides the default, which is the source
            // field key.
            String closeCallBackKey = (String) view.getFormShowParameter().getCustomParam("CloseCallBackKey");
            if (!StringUtils.isEmpty(closeCallBackKey)) {
                parameter.setCloseCallBack(new CloseCallBack(plugin, closeCallBackKey));
            } else {
                parameter.setCloseCallBack(new CloseCallBack(plugin, sourceField));
            }

            parameter.setCustomParam("sourcePage", sourcePage);
            parameter.setCustomParam("sourcePageField", sourceField);
            parameter.setCustomParam("sourcePageId", id);
            parameter.setCustomParam("entryNumber", entryNumber);
            parameter.setCustomParam("function_ext", functionExt);
            // The chooser receives the raw enabled list plus the parsed extra and exclusion lists
            // so it can repeat the same filtering.
            parameter.setCustomParam("enablefunctions", JSON.toJSONString(enableFunctions));
            parameter.setCustomParam("functionext", JSON.toJSONString(functionExtList));
            // This exclusion list includes the amount and currency additions made above.
            parameter.setCustomParam("function_exclude", JSON.toJSONString(functionExcludeList));
            parameter.setCustomParam("asstactId", view.getFormShowParameter().getCustomParam("asstactId"));
            parameter.setCustomParam("cacheKey_isCashFlow", view.getFormShowParameter().getCustomParam("cacheKey_isCashFlow"));
            parameter.setCustomParam("dyn_param", view.getFormShowParameter().getCustomParam("dyn_param"));
            parameter.setCustomParam("condition_usage", view.getFormShowParameter().getCustomParam("condition_usage"));
            parameter.setCustomParam("dyn_param_target_field", view.getFormShowParameter().getCustomParam("dyn_param_target_field"));
            parameter.setCustomParam("dyn_param_target_field_asst_id", view.getFormShowParameter().getCustomParam("dyn_param_target_field_asst_id"));
            parameter.setCustomParam("DYN_PARAM_acctRulePageId", view.getFormShowParameter().getCustomParam("DYN_PARAM_acctRulePageId"));
            parameter.setCustomParam("DYN_PARAM_CurrentEditFieldInfo", view.getFormShowParameter().getCustomParam("DYN_PARAM_CurrentEditFieldInfo"));

            /**
             *  常量值界面 账簿字段过滤
             */
            parameter.setCustomParam("CONSTANT_VALUE_FILTER_ACCOUNT_TABLE_ID", view.getFormShowParameter().getCustomParam("CONSTANT_VALUE_FILTER_ACCOUNT_TABLE_ID"));

            /**
             *  常量值界面 值集类型过滤
             */
            parameter.setCustomParam("CONSTANT_VALUE_FILTER_VAL_SET_TYPE_ID", view.getFormShowParameter().getCustomParam("CONSTANT_VALUE_FILTER_VAL_SET_TYPE_ID"));

            /**
             *  常量值界面 组织过滤
             */
            parameter.setCustomParam("CONSTANT_VALUE_FILTER_ORG", view.getFormShowParameter().getCustomParam("CONSTANT_VALUE_FILTER_ORG"));

            if (StringUtils.isNotEmpty(sourceBill)) {
                parameter.setCustomParam("sourceBill", sourceBill);
            }
            if (model != null) {
                // Passed only when a model exists, so an absent SOURCE_MODEL means a new
                // configuration.
                parameter.setCustomParam("SOURCE_MODEL", SerializationUtils.serializeToBase64(model));
            }
            String param = (String) view.getFormShowParameter().getCustomParam("param");
            if (StringUtils.isNotEmpty(param)) {
                parameter.setCustomParam("param", param);
            }
            String dataTypeString = (String) view.getFormShowParameter().getCustomParam("dataType");
            if (!StringUtils.isEmpty(dataTypeString)) {
                parameter.setCustomParam("dataType", dataTypeString);
                parameter.setCustomParam("baseDataType", view.getFormShowParameter().getCustomParam("baseDataType"));
            }
            // Shown on the calling view; results come back through the close callback set above.
            view.showForm(parameter);
        }
    }

    /**
     * Sub-entry fields get "entry.sub.field", entry fields "entry.field", and head or unknown
     * types the number unchanged.
     */
    public static String getFieldFullNum(IDataEntityType entityType, String fieldNum) {
        String fieldFullNum;
        if (entityType instanceof SubEntryType) {
            fieldFullNum = entityType.getParent().getName() + "." + entityType.getName() + "." + fieldNum;
        } else if (entityType instanceof EntryType) {
            fieldFullNum = entityType.getName() + "." + fieldNum;
        } else {
            fieldFullNum = fieldNum;
        }
        return fieldFullNum;
    }

    /**
     * Returns the new rule id, or null when the source rule does not exist; nothing is written
     * until the final transaction.
     */
    public static Long copyRule(Long rulePk, boolean copyWithAcctRule) {
        // Loaded with runtime information off, so only stored settings are copied, no groups or
        // aliases.
        EventRuleModelCfg ruleModelCfg = loadEventRuleModelForSetting(rulePk);
        if (null == ruleModelCfg) {
            return null;
        }
        // All further changes are made on the copy; the loaded model is kept for the accounting
        // rule message and copy.
        EventRuleModelCfg newRuleModelCfg = ruleModelCfg.copy();
        // Renames against the event rule table, picking the first free _n suffix for number and
        // names.
        resetCopyRuleNumberAndName("t_fah_evt_gen_rule",
                newRuleModelCfg::getNumber, newRuleModelCfg::getName, newRuleModelCfg::getMultiLangName,
                newRuleModelCfg::setNumber, newRuleModelCfg::setName, newRuleModelCfg::setMultiLangName);
        // Audit fields are reset to the current user and time, as a copy counts as newly created.
        resetCopyRuleAuditFields(newRuleModelCfg);

        // New line ids are needed both for the saved rows and for remapping the accounting rule's
        // line references.
        Map<Long, Long> oldAndNewEvtLineRuleIdMap = resetEvtLineRuleId(newRuleModelCfg);
        Map<Long, Long> oldAndNewValSetIdMap = null;

        // The same value set objects are later saved, so any id change made on them here is what
        // gets stored.
        List<DynamicExtractFieldValueSetData> fldCfgDataList = collectDynFieldCfgList(newRuleModelCfg);
        for (DynamicExtractFieldValueSetData data : fldCfgDataList) {
            data.replaceReferenceFieldCfgId(oldAndNewValSetIdMap);
        }

        // Built before the transaction so a conversion failure writes nothing.
        DynamicObject evtRule = transEventRuleModelCfg(newRuleModelCfg);

        Long newRuleId = newRuleModelCfg.getId();
        AcctRuleCfg newAcctRuleCfg;
        // The accounting rule copy also runs before the transaction, so its checks, including the
        // several-rules error, stop the copy before anything is saved.
        if (copyWithAcctRule) {
            newAcctRuleCfg = copyAcctRule(rulePk, newRuleId,
                    ruleModelCfg, oldAndNewEvtLineRuleIdMap, oldAndNewValSetIdMap);
        } else {
            newAcctRuleCfg = null;
        }
        // A new transaction keeps the copy's rule row, value sets and accounting rule together,
        // separate from any caller transaction.
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                SaveServiceHelper.save(new DynamicObject[]{evtRule});
                // Clears any value sets already stored under the new rule id before saving the
                // collected ones, so repeated saves for the id do not pile up rows.
                FahEventRuleCfgDAO.deleteDynExtFieldValueSet(newRuleId);
                ExtractFieldUtils.saveExtractFieldValueSet(fldCfgDataList);

                if (null != newAcctRuleCfg) {
                    FahAcctRuleDaoImpl.saveNewAcctRuleCfg(newAcctRuleCfg);
                }
            } catch (Exception e) {
                // Any failure rolls back the whole copy and is rethrown to the caller.
                txHandle.markRollback();
                throw e;
            }
        }
        return newRuleId;
    }

    /**
     * Shared by event rule and accounting rule copies; the table name decides which existing
     * numbers count as taken.
     */
    protected static void resetCopyRuleNumberAndName(String tableName,
                                                     Supplier<String> numGetter,
                                                     Supplier<String> nameGetter,
                                                     Supplier<String> multiLangNameGetter,
                                                     Consumer<String> numSetter,
                                                     Consumer<String> nameSetter,
                                                     Consumer<String> multiLangNameSetter) {
        // Reads the current values before changing anything, so the getters must return the source
        // rule's values.
        String number = numGetter.get();
        String name = nameGetter.get();
        String multiLangName = multiLangNameGetter.get();
        // Parsed once and edited in place for each language; null leaves the multi-language name
        // untouched.
        OrmLocaleValue ormLocaleValue = FahSerializeHelper.getInstance().parseOrmLocaleValue(multiLangName);

        // Prefixes are cut to 24 and 44 characters by StringUtils.getLimitString before the suffix
        // is added.
        String number_prefix = StringUtils.getLimitString(number, 24);
        String name_prefix = StringUtils.getLimitString(name, 44);
        /* SELECT fnumber FROM tableName WHERE fnumber LIKE 'prefix'||'%' ORDER BY fnumber */
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fnumber from ");
        sqlBuilder.append(tableName);
        // The prefix goes in as a bind parameter with a trailing %, fetching every number that
        // starts with it.
        sqlBuilder.append(" where fnumber like ?", new Object[]{number_prefix + "%"});
        sqlBuilder.append(" order by fnumber");

        Set<String> numberSet = new HashSet<>(8);

        // Queried on the AI route; all matching numbers are read into a set before picking a
        // suffix.
        try (DataSet dataSet = DB.queryDataSet("EventRuleUtils.resetCopyRuleNumberAndName", FAHCommonConstant.AI, sqlBuilder)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                numberSet.add(row.getString("fnumber"));
            }
        }

        // Tries _1, _2, ... and takes the first number not in the table, e.g. with "R01_1" taken,
        // R01 becomes "R01_2" and the name gets "_2"; if all 99999 are taken no setter is called.
        for (int i = 1; i < 100000; i++) {
            String copyNumber = number_prefix + "_" + i;
            if (numberSet.contains(copyNumber)) {
                continue;
            }
            // Number and names always share the same suffix.
            numSetter.accept(copyNumber);
            String copyName = name_prefix + "_" + i;
            nameSetter.accept(copyName);
            // Each language value is cut to 44 characters and gets the same suffix as the plain
            // name.
            if (null != ormLocaleValue) {
                Set<Map.Entry<String, String>> entrySet = ormLocaleValue.entrySet();
                for (Map.Entry<String, String> entry : entrySet) {
                    String lang = entry.getKey();
                    String nameValue = entry.getValue();
                    String nameValue_prefix = StringUtils.getLimitString(nameValue, 44);
                    String copyNameValue = nameValue_prefix + "_" + i;
                    ormLocaleValue.put(lang, copyNameValue);
                }
                String multiLangName_copy = FahSerializeHelper.getInstance().toJSONString(ormLocaleValue);
                multiLangNameSetter.accept(multiLangName_copy);
            }
            // Stops at the first free suffix so setters run only once.
            break;
        }
    }

    /**
     * Gives every line a freshly generated id in one batch and returns old id to new id for
     * remapping accounting rule references.
     */
    private static Map<Long, Long> resetEvtLineRuleId(EventRuleModelCfg newRuleModelCfg) {
        Map<Long, Long> oldAndNewEvtLineRuleIdMap = new HashMap<>(8);
        if (null != newRuleModelCfg.getCollections()) {
            // One id per line, assigned in collection order.
            long[] newLineRuleIds = DB.genLongIds("t_fah_evtline_gen_rule", newRuleModelCfg.getCollections().size());
            int index = 0;
            for (EventRuleLineCfg newLineCfg : newRuleModelCfg.getCollections()) {
                long newLineRuleId = newLineRuleIds[index++];
                // Old ids must be unique for the map to hold one entry per line; a duplicate would
                // keep only the last new id.
                oldAndNewEvtLineRuleIdMap.put(newLineCfg.getId(), newLineRuleId);
                newLineCfg.setId(newLineRuleId);
                // The dimension group stores the owning line id separately, so it must follow the
                // new id.
                if (null != newLineCfg.getBizDimGrpGetValueCfgs()) {
                    newLineCfg.getBizDimGrpGetValueCfgs().setEvtLineRuleId(newLineRuleId);
                }
            }
        }
        return oldAndNewEvtLineRuleIdMap;
    }

    /**
     * Returns null when the event rule has no accounting rule, throws when it has several, and
     * otherwise returns an unsaved copy tied to the new event rule.
     */
    private static AcctRuleCfg copyAcctRule(Long rulePk, Long newEvtRuleId, EventRuleModelCfg ruleModelCfg,
                                            Map<Long, Long> oldAndNewEvtLineRuleIdMap, Map<Long, Long> oldAndNewValSetIdMap) {

        // Looked up by the source rule id, not the new one.
        List<Long> acctRuleIdList = FahAcctRuleUtils.queryAcctRuleIdByEventRuleId(rulePk);
        if (CollectionUtils.isEmpty(acctRuleIdList)) {
            return null;
        }
        // Copying is refused when several accounting rules point at the rule, since the copy would
        // not know which to take.
        if (acctRuleIdList.size() > 1) {
            Map<Object, DynamicObject> acctRuleDoMap =
                    BusinessDataServiceHelper.loadFromCache(acctRuleIdList.toArray(), "fah_acctrule");

            StringBuilder stringBuilder = new StringBuilder();
            for (DynamicObject acctRuleDo : acctRuleDoMap.values()) {
                String name = acctRuleDo.getString("name");
                String number = acctRuleDo.getString("number");
                stringBuilder.append(name).append("-").append(number).append(",");
            }
            if (stringBuilder.length() > 0) {
                // Drops the final comma, giving a list such as "Name1-N1,Name2-N2".
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
            String msg = String.format(
                    ResManager.loadKDString("事件规则“%1$s（%2$s）”关联多个核算规则“%3$s”，请先删除核算规则。",
                            "EventRuleUtils_2", "fi-ai-business"),
                    ruleModelCfg.getName(), ruleModelCfg.getNumber(), stringBuilder);
            throw new KDBizException(msg);
        }
        // Loaded fresh from the database by the single id found.
        AcctRuleCfg acctRuleCfg = FahAcctRuleDaoImpl.loadFromDBById(acctRuleIdList.get(0));
        AcctRuleCfg newAcctRuleCfg = acctRuleCfg.copy();
        // Renamed against the accounting rule table, independently of the event rule's suffix.
        resetCopyRuleNumberAndName("t_fah_evt_acctrule",
                newAcctRuleCfg::getNumber, newAcctRuleCfg::getName, newAcctRuleCfg::getMultiLangName,
                newAcctRuleCfg::setNumber, newAcctRuleCfg::setName, newAcctRuleCfg::setMultiLangName);
        // Links the copy to the new event rule.
        newAcctRuleCfg.setEventRuleId(newEvtRuleId);
        // Rewrites line references with the old-to-new map from resetEvtLineRuleId, so accounts
        // follow the copied lines.
        newAcctRuleCfg.replaceEvtLineRuleIds(oldAndNewEvtLineRuleIdMap);
        // Gives the copy's value sets new branch ids and rewires the account fields to them.
        copyAcctRuleDynFldCfg(newAcctRuleCfg);
        if (null != newAcctRuleCfg.getDynamicExtractFieldCfgs()) {
            for (DynamicExtractFieldValueSetData data : newAcctRuleCfg.getDynamicExtractFieldCfgs()) {
                data.replaceReferenceFieldCfgId(oldAndNewValSetIdMap);
            }
        }
        return newAcctRuleCfg;
    }

    /**
     * Copies for migration but keeps the source id when it is positive, so the migrated rule
     * replaces the same record.
     */
    public static AcctRuleCfg copyAcctRuleOfMigration(AcctRuleCfg acctRuleCfg) {
        Long existingId = acctRuleCfg.getId();
        AcctRuleCfg newAcctRuleCfg = acctRuleCfg.copy();
        // A null or non-positive id leaves whatever id the copy holds.
        if (existingId != null && existingId > 0) {
            newAcctRuleCfg.setId(existingId);
            logger.info("--copyAcctRuleOfMigration--same-id:{}", existingId);
        }
        // Value sets still get new branch ids even when the rule id is kept.
        copyAcctRuleDynFldCfg(newAcctRuleCfg);
        return newAcctRuleCfg;
    }

    /**
     * Any null among the rule, its purpose list or its value set storage leaves the rule
     * unchanged.
     */
    private static void copyAcctRuleDynFldCfg(AcctRuleCfg newAcctRuleCfg) {
        if (null == newAcctRuleCfg) {
            return;
        }
        if (null == newAcctRuleCfg.getValues()) {
            return;
        }
        if (null == newAcctRuleCfg.getDynamicExtractFieldCfgs()) {
            return;
        }

        // Old storage is read by old branch id; the new storage is filled only with sets still
        // referenced by an account field, and replaces the old one at the end.
        BaseMutableArrayMapStorage<Long, DynamicExtractFieldValueSetData> dynFldCfgMap = newAcctRuleCfg.getDynamicExtractFieldCfgs();
        // Value sets not referenced by any of the listed account fields are dropped from the copy.
        BaseMutableArrayMapStorage<Long, DynamicExtractFieldValueSetData> newDynFldCfgMap = new BaseMutableArrayMapStorage<>();
        for (AcctPurposeCollection acctPurposeCollection : newAcctRuleCfg.getValues()) {
            if (null == acctPurposeCollection.getValues()) {
                continue;
            }
            // Each AcctInfo field that holds a branch id is passed as a getter/setter pair so one
            // helper can swap it to a new id.
            for (AcctInfo acctInfo : acctPurposeCollection.getValues()) {
                copyAcctDynFldCfg(dynFldCfgMap, newDynFldCfgMap, newAcctRuleCfg.getId(),
                        acctInfo::getVoucherType, acctInfo::setVoucherType);

                copyAcctDynFldCfg(dynFldCfgMap, newDynFldCfgMap, newAcctRuleCfg.getId(),
                        acctInfo::getCreator, acctInfo::setCreator);
                copyAcctDynFldCfg(dynFldCfgMap, newDynFldCfgMap, newAcctRuleCfg.getId(),
                        acctInfo::getAttachment, acctInfo::setAttachment);
                copyAcctDynFldCfg(dynFldCfgMap, newDynFldCfgMap, newAcctRuleCfg.getId(),
                        acctInfo::getReferenceInformation, acctInfo::setReferenceInformation);
                copyAcctDynFldCfg(dynFldCfgMap, newDynFldCfgMap, newAcctRuleCfg.getId(),
                        acctInfo::getExtendField, acctInfo::setExtendField);
                copyAcctDynFldCfg(dynFldCfgMap, newDynFldCfgMap, newAcctRuleCfg.getId(),
                        acctInfo::getAccount, acctInfo::setAccount);

                copyAcctDynFldCfg(dynFldCfgMap, newDynFldCfgMap, newAcctRuleCfg.getId(),
                        acctInfo::getCashFlowItem, acctInfo::setCashFlowItem);
                copyAcctDynFldCfg(dynFldCfgMap, newDynFldCfgMap, newAcctRuleCfg.getId(),
                        acctInfo::getCashFlowsupItem, acctInfo::setCashFlowsupItem);
                copyAcctDynFldCfg(dynFldCfgMap, newDynFldCfgMap, newAcctRuleCfg.getId(),
                        acctInfo::getCashFlowItemAssgrp, acctInfo::setCashFlowItemAssgrp);

                copyAcctDynFldCfg(dynFldCfgMap, newDynFldCfgMap, newAcctRuleCfg.getId(),
                        acctInfo::getAmount, acctInfo::setAmount);
                copyAcctDynFldCfg(dynFldCfgMap, newDynFldCfgMap, newAcctRuleCfg.getId(),
                        acctInfo::getCurrency, acctInfo::setCurrency);
                copyAcctDynFldCfg(dynFldCfgMap, newDynFldCfgMap, newAcctRuleCfg.getId(),
                        acctInfo::getExchangeRate, acctInfo::setExchangeRate);
                copyAcctDynFldCfg(dynFldCfgMap, newDynFldCfgMap, newAcctRuleCfg.getId(),
                        acctInfo::getAssGrp, acctInfo::setAssGrp);
                copyAcctDynFldCfg(dynFldCfgMap, newDynFldCfgMap, newAcctRuleCfg.getId(),
                        acctInfo::getLineExtendField, acctInfo::setLineExtendField);
                copyAcctDynFldCfg(dynFldCfgMap, newDynFldCfgMap, newAcctRuleCfg.getId(),
                        acctInfo::getComAssist, acctInfo::setComAssist);
                copyAcctDynFldCfg(dynFldCfgMap, newDynFldCfgMap, newAcctRuleCfg.getId(),
                        acctInfo::getEbizdate, acctInfo::setEbizdate);

                copyAcctDynFldCfg(dynFldCfgMap, newDynFldCfgMap, newAcctRuleCfg.getId(),
                        acctInfo::getQuantity, acctInfo::setQuantity);
                copyAcctDynFldCfg(dynFldCfgMap, newDynFldCfgMap, newAcctRuleCfg.getId(),
                        acctInfo::getMeasurement, acctInfo::setMeasurement);
                copyAcctDynFldCfg(dynFldCfgMap, newDynFldCfgMap, newAcctRuleCfg.getId(),
                        acctInfo::getUnitprice, acctInfo::setUnitprice);
                copyAcctDynFldCfg(dynFldCfgMap, newDynFldCfgMap, newAcctRuleCfg.getId(),
                        acctInfo::getBiznumber, acctInfo::setBiznumber);
                copyAcctDynFldCfg(dynFldCfgMap, newDynFldCfgMap, newAcctRuleCfg.getId(),
                        acctInfo::getExpiredate, acctInfo::setExpiredate);
                copyAcctDynFldCfg(dynFldCfgMap, newDynFldCfgMap, newAcctRuleCfg.getId(),
                        acctInfo::getSummary, acctInfo::setSummary);
            }
        }
        // Replaced only after every account is processed, so all lookups above used the old
        // storage.
        newAcctRuleCfg.setDynamicExtractFieldCfgs(newDynFldCfgMap);
    }

    /**
     * Copies the value set referenced by one account field under a new branch id and writes that
     * id back into the field.
     */
    private static void copyAcctDynFldCfg(BaseMutableArrayMapStorage<Long, DynamicExtractFieldValueSetData> dynFldCfgMap,
                                          BaseMutableArrayMapStorage<Long, DynamicExtractFieldValueSetData> newDynFldCfgMap,
                                          Long newAcctRuleId, Supplier<Long> getter, Consumer<Long> setter) {
        Long oldBranchId = getter.get();
        // The old branch id is looked up in the old storage; an id with no set behaves as unset.
        DynamicExtractFieldValueSetData oldData = dynFldCfgMap.get(oldBranchId);
        long newBranchId;
        // An unset or dangling reference is written back as 0, clearing the field.
        if (null == oldData) {
            newBranchId = 0L;
        } else {
            // Each reference gets its own new id, so two fields pointing at one old set end up
            // with two separate copies.
            newBranchId = DB.genLongId("t_fah_dynextfld_valset");
            DynamicExtractFieldValueSetData copy = oldData.copy(newBranchId, newAcctRuleId);
            newDynFldCfgMap.add(copy);
        }
        // Runs in both cases, so the field never keeps the old branch id.
        setter.accept(newBranchId);
    }

    /**
     * Creator and enabler become the current user with the current time; modifier and disabler are
     * cleared to 0 and null.
     */
    private static void resetCopyRuleAuditFields(EventRuleModelCfg newRuleModelCfg) {
        // Needs a request context with a current user.
        Long currUser = RequestContext.get().getCurrUserId();
        Date now = new Date();
        newRuleModelCfg.setCreator(currUser);
        newRuleModelCfg.setCreateTime(now);
        // 0 marks "no user" for the modifier and disabler references.
        newRuleModelCfg.setModifier(0L);
        newRuleModelCfg.setModifyTime(null);
        newRuleModelCfg.setEnabledBy(currUser);
        newRuleModelCfg.setEnabledTime(now);
        newRuleModelCfg.setDisabledBy(0L);
        newRuleModelCfg.setDisabledTime(null);
    }

    /**
     * Builds a new fah_evt_gen_rule object from the model; it is not saved here.
     */
    private static DynamicObject transEventRuleModelCfg(EventRuleModelCfg newRuleModelCfg) {
        // Reference fields are set through their _id columns with plain ids rather than loaded
        // objects.
        DynamicObject evtRule = BusinessDataServiceHelper.newDynamicObject("fah_evt_gen_rule");
        evtRule.set("id", newRuleModelCfg.getId());
        evtRule.set("masterid", newRuleModelCfg.getMasterId());
        evtRule.set("number", newRuleModelCfg.getNumber());
        // The JSON multi-language name is parsed back into the localized value the name field
        // expects.
        OrmLocaleValue multiLangName = FahSerializeHelper.getInstance().parseOrmLocaleValue(newRuleModelCfg.getMultiLangName());
        evtRule.set("name", multiLangName);
        evtRule.set("group", newRuleModelCfg.getSourcePage());
        evtRule.set("sourceentry", newRuleModelCfg.getSourceEntry());
        evtRule.set("bizorg", newRuleModelCfg.getBizOrgNum());
        evtRule.set("bizdate", newRuleModelCfg.getBizDateNum());
        evtRule.set("needacct", newRuleModelCfg.getNeedAcct());
        evtRule.set("bookeddate", newRuleModelCfg.getAcctDateNum());
        evtRule.set("eventclass_id", newRuleModelCfg.getEventClassId());
        evtRule.set("eventtype_id", newRuleModelCfg.getEventTypeId());
        evtRule.set("status", newRuleModelCfg.getStatus());
        // Enable is stored as the strings "1" and "0", not as a boolean.
        evtRule.set("enable", newRuleModelCfg.getEnable() ? "1" : "0");
        evtRule.set("creator_id", newRuleModelCfg.getCreator());
        evtRule.set("modifier_id", newRuleModelCfg.getModifier());
        evtRule.set("enabledby_id", newRuleModelCfg.getEnabledBy());
        evtRule.set("disabledby_id", newRuleModelCfg.getDisabledBy());
        evtRule.set("createtime", newRuleModelCfg.getCreateTime());
        evtRule.set("modifytime", newRuleModelCfg.getModifyTime());
        evtRule.set("enabledtime", newRuleModelCfg.getEnabledTime());
        evtRule.set("disabledtime", newRuleModelCfg.getDisabledTime());
        evtRule.set("evtheadnote", newRuleModelCfg.getEvtHeadNote());

        // Lines are appended in collection order, one row per line config.
        DynamicObjectCollection lineColl = evtRule.getDynamicObjectCollection("evtrule_line");
        // Used to turn each value set's first text value into a readable field name for the
        // description columns.
        final MainEntityType mainEntityType = FahQueryEntitySrcType.getMainEntityType(newRuleModelCfg.getSourcePage());
        for (EventRuleLineCfg lineCfg : newRuleModelCfg.getCollections()) {
            DynamicObject lineRule = lineColl.addNew();
            lineRule.set("id", lineCfg.getId());
            lineRule.set("seq", lineCfg.getSeq());
            lineRule.set("entry_enable", lineCfg.getEnable());
            lineRule.set("entry_linetype_id", lineCfg.getEventLineTypeId());
            lineRule.set("needskipzeroamt", lineCfg.isNeedSkipZeroAmt());
            // The description is taken from the first value set only, so the set must hold at
            // least one element.
            if (null != lineCfg.getAmountCfg()) {
                lineRule.set("entry_amountid", lineCfg.getAmountCfg().getBranchId());
                // Only the first text value is described, stored next to the branch id for
                // display.
                String desc = FahAcctRuleUtils.getFieldLongName(
                        lineCfg.getAmountCfg().getFieldValueSetList().get(0).getTextValue(), mainEntityType);
                lineRule.set("entry_amount", desc);
            }
            if (null != lineCfg.getCurrencyCfg()) {
                lineRule.set("entry_currencyid", lineCfg.getCurrencyCfg().getBranchId());
                String desc = FahAcctRuleUtils.getFieldLongName(
                        lineCfg.getCurrencyCfg().getFieldValueSetList().get(0).getTextValue(), mainEntityType);
                lineRule.set("entry_currency", desc);
            }
            if (null != lineCfg.getMultiAmtCfg()) {
                // Slot i is written to columns with suffix i + 1, the reverse of the idx - 1
                // mapping used when loading.
                for (int i = 0; i < lineCfg.getMultiAmtCfg().length; i++) {
                    DynamicExtractFieldValueSetData multiAmtCfg = lineCfg.getMultiAmtCfg(i);
                    if (null != multiAmtCfg) {
                        // Null slots write nothing, so their columns keep default values.
                        lineRule.set("entry_amountid" + (i + 1), multiAmtCfg.getBranchId());
                        String desc = FahAcctRuleUtils.getFieldLongName(
                                multiAmtCfg.getFieldValueSetList().get(0).getTextValue(), mainEntityType);
                        lineRule.set("entry_amount" + (i + 1), desc);
                    }
                }
            }
            if (null != lineCfg.getMultiCurrencyCfg()) {
                for (int i = 0; i < lineCfg.getMultiCurrencyCfg().length; i++) {
                    DynamicExtractFieldValueSetData multiCurrencyCfg = lineCfg.getMultiCurrencyCfg(i);
                    if (null != multiCurrencyCfg) {
                        lineRule.set("entry_currencyid" + (i + 1), multiCurrencyCfg.getBranchId());
                        String desc = FahAcctRuleUtils.getFieldLongName(
                                multiCurrencyCfg.getFieldValueSetList().get(0).getTextValue(), mainEntityType);
                        lineRule.set("entry_currency" + (i + 1), desc);
                    }
                }
            }
            // Condition rows only store the branch id and no description.
            if (null != lineCfg.getConditionCfg()) {
                lineRule.set("entry_conditionid", lineCfg.getConditionCfg().getBranchId());
            }

            lineRule.set("entry_enable", lineCfg.getEnable());
            if (null != lineCfg.getRelationDetailsDtoList()) {
                DynamicObjectCollection relationCfgColl = lineRule.getDynamicObjectCollection("relationentity");
                // Relation seq restarts at 0 for each line and follows list order.
                int seq = 0;
                for (EvtRuleRelationDetailsDto relationDetailsDto : lineCfg.getRelationDetailsDtoList()) {
                    DynamicObject relationSubRule = relationCfgColl.addNew();
                    relationSubRule.set("id", relationDetailsDto.getSubEntryId());
                    relationSubRule.set("seq", seq++);
                    relationSubRule.set("evtrule_rel_id", relationDetailsDto.getEventRule());
                    relationSubRule.set("billtype_rel_id", relationDetailsDto.getBillType());
                    relationSubRule.set("relationtype", relationDetailsDto.getRelationType());
                    relationSubRule.set("relationdetails", relationDetailsDto.getRelationVal());
                }
            }

            // Dimension rows keep their original ids and use the load index as seq.
            if (null != lineCfg.getBizDimGrpGetValueCfgs()) {
                lineRule.set("bizdim_id", lineCfg.getBizDimGrpGetValueCfgs().getDimGrpTypeId());
                DynamicObjectCollection dimCfgColl = lineRule.getDynamicObjectCollection("dimextract");
                for (BizDimGetValueCfgDTO dimCfg : lineCfg.getBizDimGrpGetValueCfgs()) {
                    DynamicObject dimSubRule = dimCfgColl.addNew();
                    dimSubRule.set("id", dimCfg.getId());
                    // seq comes from the index set while loading, so dimension row order is
                    // preserved across save and load.
                    dimSubRule.set("seq", dimCfg.getIndex());
                    dimSubRule.set("diminnerid", dimCfg.getDimInnerId());
                    if (null != dimCfg.getSysPresetCfgGrp()) {
                        dimSubRule.set("sub_presetvalueid", dimCfg.getSysPresetCfgGrp().getBranchId());
                    }
                    if (null != dimCfg.getCustomCfgGrp()) {
                        dimSubRule.set("sub_customvalueid", dimCfg.getCustomCfgGrp().getBranchId());
                    }
                }

            }
        }
        return evtRule;
    }

    /**
     * Saves a model imported from elsewhere; returns null on success, or an error message when
     * publishing fails, and also null for a null model.
     */
    public static String saveEvtRule(EventRuleModelCfg ruleModelCfg) {
        if (null == ruleModelCfg) {
            return null;
        }
        // Works on a copy so the caller's model keeps its own ids and audit fields.
        EventRuleModelCfg newRuleModelCfg = ruleModelCfg.copy();
        resetCopyRuleAuditFields(newRuleModelCfg);

        // Gives every line a new id; the old-to-new map is not needed here.
        resetEvtLineRuleId(newRuleModelCfg);
        DynamicObject evtRule = transEventRuleModelCfg(newRuleModelCfg);

        EventRuleModelCfgForPage pageModel = new EventRuleModelCfgForPage();
        // The value sets are serialized with the rule as cfgjson instead of being saved by
        // ExtractFieldUtils as copyRule does.
        collectDynFieldCfgs(newRuleModelCfg, pageModel);
        // The page model holds only the collected value sets.
        evtRule.set("cfgjson", FahSerializeHelper.toJsonString(pageModel));

        String errorMsg = null;
        // Delete and publish run in one new transaction, so a failed publish can roll back the
        // delete.
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                // Any old id of zero or more deletes that stored rule first; a negative value
                // skips the delete.
                if (ruleModelCfg.getOldId() >= 0) {
                    log.error("事件规则导入发现编码重复，删除原记录，插入新记录，保持id不变。原id：" + ruleModelCfg.getOldId());
                    log.error("事件规则导入发现编码重复，删除原记录，插入新记录，保持id不变。新记录：" + ruleModelCfg);
                    DeleteServiceHelper.delete(MetadataServiceHelper.getDataEntityType("fah_evt_gen_rule"), new Object[]{ruleModelCfg.getOldId()});
                }
                // Uses the publish operation, so the platform's publish validation and plugins run
                // on the new row.
                OperationResult operationResult = OperationServiceHelper.executeOperate(
                        "publish", "fah_evt_gen_rule", new DynamicObject[]{evtRule},
                        OperateOption.create());
                // A failed result is turned into a message by FahMigrateUtils, which also receives
                // the transaction handle.
                if (!operationResult.isSuccess()) {
                    errorMsg = FahMigrateUtils.onOpFailed(operationResult, txHandle);
                }

            } catch (Exception e) {
                // Exceptions roll back both the delete and the publish and are rethrown.
                txHandle.markRollback();
                throw e;
            }
        }
        // Null means the operation succeeded or was never attempted.
        return errorMsg;
    }
}
