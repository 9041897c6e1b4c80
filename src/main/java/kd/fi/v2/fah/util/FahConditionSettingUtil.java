/*
 * Static helpers behind condition-based value settings. They resolve source-bill field paths into
 * value types, display names and base data targets, and they load a stored condition setting into
 * a runnable FahConditionGetValueCfg. They also report which rules reference a setting and turn
 * its condition tree into readable text. The loader is the hub: it feeds each stored condition row
 * into FahConditionTreeBuilder and builds the tree. It then walks every branch to create value
 * handlers, recording each handler's position in one shared handler array on its branch. The
 * description builders reload the same configuration and walk its nodes in node-number order. The
 * remaining helpers derive target-field lists, column keys and display names from the setting's
 * usage and its selected options.
 */
package kd.fi.v2.fah.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.function.Supplier;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.FourTuple;
import kd.bos.dataentity.ThreeTuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.FahDB;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.logback.LogbackFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.autogen.enums.conditions.FahMulConditionOutEnum;
import kd.fi.v2.fah.autogen.enums.conditions.FahMulConditionUsageEnum;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.ConditionOperatorCodeEnum;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.ExtractTypeEnum;
import kd.fi.v2.fah.constant.enums.FahDynExtFldEnum;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.dto.FahMulConditionOutDTO;
import kd.fi.v2.fah.dvf.params.DVFPropWinInputParam;
import kd.fi.v2.fah.event.FahTargetFieldEnum;
import kd.fi.v2.fah.getvaluehandle.condition.FahConditionGetValueCfg;
import kd.fi.v2.fah.getvaluehandle.datainterface.IGetValueHandle;
import kd.fi.v2.fah.getvaluehandle.factory.GetValueHandleFactory;
import kd.fi.v2.fah.models.condition.ConditionExecutionResult;
import kd.fi.v2.fah.models.condition.FahConditionBranch;
import kd.fi.v2.fah.models.condition.FahConditionField;
import kd.fi.v2.fah.models.condition.FahConditionNode;
import kd.fi.v2.fah.models.condition.FahConditionTreeBuilder;
import kd.fi.v2.fah.models.event.eventrule.ConstantValue;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldCfg;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSet;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;
import kd.fi.v2.fah.models.event.eventrule.EvtRuleRelationFieldMappingDto;
import kd.fi.v2.fah.utils.ExtractFieldUtils;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.v2.fah.utils.TreeBuildUtils2;
import kd.fi.v2.fah.utils.serialize.FahSerializeHelper;

public class FahConditionSettingUtil {

    /**
     * Shared logger, used when building a condition tree fails with a non-business exception and
     * when queryTargetFieldCount swallows an error.
     */
    private static final Log logger = LogbackFactory.getLog(FahConditionSettingUtil.class);

    public static final String SERIAL_NUMBER_PREFIX = "N";

    /*传入要获取的字段名称，返回对应的类型*/
    public static PairTuple<DataValueTypeEnum, String> findDataType(String fieldName, String sourceBill) {
        // Resolves a field path on the source bill to a value type plus, for base data and
        // assistant fields, the referenced entity id or assistant type id. A one-segment path is
        // looked up directly on the bill. A longer path uses only its first two segments, and the
        // first must be a base data field whose entity holds the second. Any path that cannot be
        // resolved this way falls back to String with a null second item. For example, "x.y",
        // where x is base data pointing at entity E, yields the type of field y on E.
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(sourceBill);
        // The dot is regex-escaped because String.split takes a pattern, so "a.b" splits into
        // ["a", "b"] rather than into empty pieces.
        String[] split = fieldName.split("\\.");
        if (split.length == 1) {
            String field = split[0];
            IDataEntityProperty property = mainEntityType.getAllFields().get(field);
            if (property == null) {
                return new PairTuple<>(DataValueTypeEnum.String, null);
            }
            return genDataTypeResult(property);
        } else {
            IDataEntityProperty property = mainEntityType.getAllFields().get(split[0]);
            if (property == null) {
                return new PairTuple<>(DataValueTypeEnum.String, null);
            }
            // Only base data fields can be followed into another entity; a dotted path whose first
            // segment is any other kind of field is reported as plain text.
            if (property instanceof BasedataProp) {
                String billType = ((BasedataProp) property).getBaseEntityId();
                MainEntityType billEntityType = EntityMetadataCache.getDataEntityType(billType);
                // Segments after the second are ignored here, unlike findFullNameByNumber, which
                // walks every segment of the path.
                IDataEntityProperty property1 = billEntityType.getAllFields().get(split[1]);
                if (property1 == null) {
                    return new PairTuple<>(DataValueTypeEnum.String, null);
                }
                return genDataTypeResult(property1);
            } else {
                return new PairTuple<>(DataValueTypeEnum.String, null);
            }
        }
    }

    private static PairTuple<DataValueTypeEnum, String> genDataTypeResult(IDataEntityProperty property) {
        // Maps a property to a value type. Platform property classes are tested first, and Java
        // value types only afterwards. Assistant is tested before base data and amount before
        // decimal, so the more specific kind wins when a property passes both tests. The second
        // item carries the assistant type id for assistant fields and the referenced entity id for
        // base data fields. All other types carry null.
        if (property instanceof DateTimeProp) {
            return new PairTuple<>(DataValueTypeEnum.Date,null);
        } else if (property instanceof AssistantProp) {
            return new PairTuple<>(DataValueTypeEnum.AssistProp, ((AssistantProp) property).getAsstTypeId());
        } else if (property instanceof BasedataProp) {
            return new PairTuple<>(DataValueTypeEnum.BaseProp, ((BasedataProp) property).getBaseEntityId());
        } else if (property instanceof IntegerProp) {
            return new PairTuple<>(DataValueTypeEnum.Int, null);
        } else if (property instanceof AmountProp) {
            return new PairTuple<>(DataValueTypeEnum.Amount, null);
        } else if (property instanceof DecimalProp) {
            return new PairTuple<>(DataValueTypeEnum.Decimal, null);
        } else if (property instanceof BooleanProp) {
            return new PairTuple<>(DataValueTypeEnum.Bool, null);
        } else if (property instanceof TextProp) {
            return new PairTuple<>(DataValueTypeEnum.String, null);
        } else if (property instanceof EntryProp){
            return new PairTuple<>(DataValueTypeEnum.Entry, null);
        }

        // 按属性的Java类型进行判断
        if (property.getPropertyType() == String.class){
            return new PairTuple<>(DataValueTypeEnum.String, null);
        } else if(property.getPropertyType() == Integer.class) {
            return new PairTuple<>(DataValueTypeEnum.Int, null);
        } else if (property.getPropertyType() == Boolean.class) {
            return new PairTuple<>(DataValueTypeEnum.Bool, null);
        } else if (property.getPropertyType() == Date.class) {
            return new PairTuple<>(DataValueTypeEnum.Date, null);
        } else if (property.getPropertyType() == BigDecimal.class) {
            return new PairTuple<>(DataValueTypeEnum.Decimal, null);
        }

        // Reached only when neither the property class nor its Java value type matched, so callers
        // may receive null instead of a pair.
        return null;

    }

    public static String findFullNameByNumber(String fieldName, String sourceBill) {
        // Builds a readable dotted label for a field path or for a reference-expression id. Empty
        // field name or bill returns null. A value that parses as a Long is a reference-expression
        // config id and is rendered as "number.name" from fah_dvf_ref_expr, or echoed back when no
        // record matches. Otherwise the label starts with the entry owning the first segment, and
        // with its parent entry for sub-entries. Then comes the display name of each segment. For
        // example, field qty in entry Lines gives "Lines.Quantity".
        if (StringUtils.isEmpty(fieldName) || StringUtils.isEmpty(sourceBill)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // The numeric check runs before any metadata lookup, so a purely numeric field name is
        // always treated as a reference id.
        Long refFldCfgId = ObjectConverterFactory.getLong(fieldName);
        if (refFldCfgId != null) {
            // 通过引用表达式配置id查找编码和名称
            DynamicObject[] load = BusinessDataServiceHelper.load("fah_dvf_ref_expr", "id,name,number", new QFilter("exprdvfcfgid", "=", refFldCfgId).toArray());
            if (load != null && load.length > 0) {
                DynamicObject dyo = load[0];
                sb.append(dyo.getString("number")).append(".").append(dyo.getString("name"));
            } else {
                sb.append(fieldName);
            }
            return sb.toString();
        }
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(sourceBill);
        String[] split = fieldName.split("\\.");
        if (split.length == 1) {
            // 单据字段/表体字段：[数据实体].[字段名]
            for (EntityType entityType : mainEntityType.getAllEntities().values()) {
                if (entityType.getFields().containsKey(split[0])) {
                    if (entityType instanceof SubEntryType) {
                        // 子列表（表体的表体）
                        sb.append(entityType.getParent().getDisplayName().getLocaleValue());
                        sb.append(".");
                        sb.append(entityType.getDisplayName().getLocaleValue());
                        sb.append(".");
                    } else if (entityType instanceof EntryType) {
                        // 表体
                        sb.append(entityType.getDisplayName().getLocaleValue());
                        sb.append(".");
                    }
                    break;
                }
            }
            // The field's own display name follows any entry prefix, so a header field renders as
            // just its name.
            sb.append(mainEntityType.getAllFields().get(split[0]).getDisplayName().getLocaleValue());
        } else if (split.length>=2) {
            // 基础资料字段/辅助核算项：[数据实体].[基础资料字段].[属性字段]，支持多层嵌套
            for (EntityType entityType : mainEntityType.getAllEntities().values()) {
                if (entityType.getFields().containsKey(split[0])) {
                    if (entityType instanceof SubEntryType) {
                        // 子列表（表体的表体）
                        sb.append(entityType.getParent().getDisplayName().getLocaleValue());
                        sb.append(".");
                        sb.append(entityType.getDisplayName().getLocaleValue());
                        sb.append(".");
                    } else if (entityType instanceof EntryType) {
                        // 表体
                        sb.append(entityType.getDisplayName().getLocaleValue());
                        sb.append(".");
                    }
                    break;
                }
            }
            // The first segment is resolved on the bill itself. Each later segment is resolved on
            // the entity referenced by the previous base data field, so a chain can cross several
            // base data entities.
            IDataEntityProperty property = mainEntityType.getAllFields().get(split[0]);
            sb.append(property.getDisplayName().getLocaleValue());

            // 逐层查询基础资料字段对应的基础资料单据
            for (int i = 1; i < split.length; i++) {
                if (property instanceof BasedataProp) {
                    String billType = ((BasedataProp) property).getBaseEntityId();
                    MainEntityType billEntityType = EntityMetadataCache.getDataEntityType(billType);
                    String prop = split[i];
                    property = billEntityType.getAllFields().get(prop);

                    // A segment absent from the referenced entity aborts with a business error
                    // that quotes the whole original path.
                    if (property == null) {
                        throw new KDBizException(String.format(ResManager.loadKDString("“%1$s”字段不存在。", "FahConditionSettingUtil_1", "fi-ai-business"), fieldName));
                    }
                    sb.append(".");
                    sb.append(property.getDisplayName().getLocaleValue());

                }
            }
        }
        return sb.toString();
    }

    /*查询基础资料类型*/
    public static FourTuple<String, String, Long, Boolean> queryBasePropEntity(String fieldName, String sourceBill) {
        // Tells a base data picker what a field path ultimately points at. item1 is the base data
        // entity id and item2 the field on it to match. item3 is the assistant type id when the
        // deciding field is an assistant field, and item4 says whether item2 is that entity's
        // primary key. Empty arguments return null. A path that involves no base data yields a
        // tuple of three nulls and false.
        if (!StringUtils.isEmpty(fieldName) && !StringUtils.isEmpty(sourceBill)) {
            String baseDataType = null;
            String propField = null;
            Long assistGroupId = null;
            boolean isBaseDataPkProp = false;
            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(sourceBill);
            String[] split = fieldName.split("\\.");
            // A dotted path needs a base data field as its first segment; otherwise every item
            // stays null.
            if (split.length > 1) {
                IDataEntityProperty property = mainEntityType.getAllFields().get(split[0]);
                if (property instanceof BasedataProp) {
                    // [基础资料字段1].[基础资料字段2]......
                    String baseEntityId = ((BasedataProp) property).getBaseEntityId();
                    MainEntityType billEntityType = EntityMetadataCache.getDataEntityType(baseEntityId);
                    // 逐层解析中间的基础资料字段，直到倒数第二层
                    for (int i = 1; i < split.length - 1; i++) {
                        IDataEntityProperty nextProperty = billEntityType.getAllFields().get(split[i]);
                        if (nextProperty instanceof BasedataProp) {
                            property = nextProperty;
                            baseEntityId = ((BasedataProp) property).getBaseEntityId();
                            billEntityType = EntityMetadataCache.getDataEntityType(baseEntityId);
                        }
                    }
                    // 对倒数第一层的节点属性进行获取处理
                    IDataEntityProperty property1 = billEntityType.getAllFields().get(split[split.length - 1]);
                    // When the last segment is itself base data, the target becomes that entity's
                    // primary key. So "a.b", where b references entity E, yields (E, E's key name,
                    // assistant type or null, true).
                    if (property1 instanceof BasedataProp) {
                        String baseEntityId1 = ((BasedataProp) property1).getBaseEntityId();
                        MainEntityType billEntityType1 = EntityMetadataCache.getDataEntityType(baseEntityId1);
                        String pk = billEntityType1.getPrimaryKey().getName();
                        baseDataType = ((BasedataProp) property1).getBaseEntityId();
                        propField = pk;
                        if (property1 instanceof AssistantProp) {
                            // The assistant type id is held as text and parsed here; a non-numeric
                            // value raises NumberFormatException.
                            assistGroupId = Long.parseLong(((AssistantProp) property1).getAsstTypeId());
                        }
                        isBaseDataPkProp = true;
                    } else {
                        // Otherwise the last segment is a plain attribute of the entity reached so
                        // far. The result is that entity plus the attribute name, with item4
                        // false, and the assistant type comes from the last base data field
                        // walked.
                        baseDataType = ((BasedataProp) property).getBaseEntityId();
                        propField = split[split.length - 1];
                        if (property instanceof AssistantProp) {
                            assistGroupId = Long.parseLong(((AssistantProp) property).getAsstTypeId());
                        }
                    }
                }
            } else {
                // A single segment is looked up by the whole field name; only base data fields
                // produce a result, and it points at that entity's primary key.
                IDataEntityProperty property = mainEntityType.getAllFields().get(fieldName);
                if (property instanceof BasedataProp) {
                    // [基础资料字段]
                    // 对象类型就是基础资料类型
                    String baseEntityId = ((BasedataProp) property).getBaseEntityId();
                    MainEntityType billEntityType1 = EntityMetadataCache.getDataEntityType(baseEntityId);
                    String pk = billEntityType1.getPrimaryKey().getName();
                    baseDataType = ((BasedataProp) property).getBaseEntityId();
                    propField = pk;
                    if (property instanceof AssistantProp) {
                        assistGroupId = Long.parseLong(((AssistantProp) property).getAsstTypeId());
                    }
                    isBaseDataPkProp = true;
                }
                //对于其他属性，不做处理。
            }
            return new FourTuple<>(baseDataType, propField, assistGroupId, isBaseDataPkProp);
        } else {
            return null;
        }
    }

    public static String queryExtFieldName(String sourceBill, DynamicExtractFieldValueSetData setData) {
        // Gives a display label for the first value set of a dynamic extract setting. The empty
        // string, not null, means there is nothing to show. A source field is rendered through
        // findFullNameByNumber. A constant shows its name, or its value when the name is empty. A
        // reference shows "number.name" from fah_dvf_ref_expr, falling back to its raw text. Any
        // other extract type shows the raw text value.
        String name = "";
        if (setData == null || setData.getFieldValueSetList() == null || setData.getFieldValueSetList().isEmpty()) {
            return name;
        }
        // Only the first value set counts; any further value sets in the list are ignored for the
        // label.
        DynamicExtractFieldValueSet valueSet = setData.getFieldValueSetList().get(0);
        if (valueSet == null) {
            return name;
        }
        switch (valueSet.getGetValueType()) {
            case SOURCE_FIELD:
                String textValue = valueSet.getTextValue();
                name = findFullNameByNumber(textValue, sourceBill);
                break;
            case CONSTANT_VALUE:
                String constantValueStr = valueSet.getConstantValue();
                if (StringUtils.isNotBlank(constantValueStr)) {
                    // Constants are stored as a JSON-serialized ConstantValue, so the text must be
                    // parsed before its name or value can be read.
                    ConstantValue constantValue = SerializationUtils.fromJsonString(constantValueStr, ConstantValue.class);
                    name = StringUtils.isEmpty(constantValue.getName()) ? String.valueOf(constantValue.getValue()) : constantValue.getName();
                }
                break;
            case REFERENCE_FIELD:
                // For a reference the text value holds the expression config id as digits, which
                // is why it is converted to a Long before filtering.
                QFilter filter = new QFilter("exprdvfcfgid", "=", ObjectConverterFactory.getLong(valueSet.getTextValue()));
                DynamicObject[] refFld = BusinessDataServiceHelper.load("fah_dvf_ref_expr", "name,number", filter.toArray());
                if (refFld != null && refFld.length > 0) {
                    // 引用字段展示样式：字段编码.字段名称
                    name = refFld[0].getString("number") + "." + refFld[0].getString("name");
                } else {
                    name = valueSet.getTextValue();
                }
                break;
            default:
                name = valueSet.getTextValue();
                break;
        }
        return name;
    }

    /**
     * <p>加载条件取值配置数据</p>
     * <p>包括取值条件取值树</p>
     * <p>所有的取值条件配置树构建完成后执行条件取值配置汇总</p>
     *
     * @param cfgPk
     * @return
     */
    public static FahConditionGetValueCfg loadFahConditionGetValueCfg(Long cfgPk) {
        // Loads a condition setting and compiles it for execution. A null or zero key, a missing
        // record, or a record whose id reads -1 or 0 yields null. It copies header fields, reads
        // target-field rows and feeds every condition row into a FahConditionTreeBuilder, then
        // builds the tree. Except for dispatch schemes, it then creates value handlers for each
        // branch result, and also for the header setting when the setting has no conditions.
        if (cfgPk == null || cfgPk == 0L) {
            return null;
        }
        // 基础字段
        DynamicObject obj = BusinessDataServiceHelper.loadSingle(cfgPk, "fah_condition_setting");
        if (obj == null || obj.getLong("id") == -1L || obj.getLong("id") == 0L) {
            return null;
        }
        FahConditionGetValueCfg cfg = new FahConditionGetValueCfg();
        cfg.setId(cfgPk);
        cfg.setNumber(obj.getString("number"));
        cfg.setName(obj.getString("name"));
        cfg.setEnable(obj.getBoolean("enable"));
        cfg.setStatus(obj.getString("status"));
        // The name and description are also kept as serialized locale values, so every language of
        // them travels with the configuration, not just the current one.
        cfg.setMultiLangName(FahSerializeHelper.getInstance().toJSONString(
                (OrmLocaleValue) obj.get("name")));
        cfg.setDescription(obj.getString("description"));
        cfg.setMultiLangDescription(FahSerializeHelper.getInstance().toJSONString(
                (OrmLocaleValue) obj.get("description")));
        // 基础数据处理
        cfg.setSrcBillType(obj.getDynamicObject("srcbill").getString("id"));
        cfg.setSrcBillEntry(obj.getString("srcentry"));
        boolean noCondition = obj.getBoolean("nocondition");
        cfg.setNoCondition(noCondition);
        FahMulConditionUsageEnum usage = FahMulConditionUsageEnum.parseByCode(obj.getString("usage"));
        cfg.setUsage(usage);
        // Whether the setting targets bill fields; the flag is handed to the handle factory for
        // every branch and for the header setting.
        boolean billField = FahMulConditionUsageEnum.BILL_FIELD == usage;

        // 条件树获取到当前行字段列表
        Set<String> queryFields = new LinkedHashSet<>();
        cfg.setQueryFields(queryFields);

        // 目标字段列表
        DynamicObjectCollection targetEntity = obj.getDynamicObjectCollection("targetentity");
        // Each output row becomes a DTO. Its id is the setting's key, while entry id and seq
        // identify the row itself.
        List<FahMulConditionOutDTO> targetFields = new ArrayList<>(targetEntity.size());
        for (DynamicObject targetRow : targetEntity) {
            FahMulConditionOutDTO targetFieldDTO = new FahMulConditionOutDTO();
            targetFieldDTO.setOutputTargetEntity(targetRow.getString("outputtargetentity"));
            targetFieldDTO.setOutputTargetField(targetRow.getString("targetfield"));
            targetFieldDTO.setAsstactTypeId(targetRow.getLong("asstacttypeid"));
            targetFieldDTO.setId(cfgPk);
            targetFieldDTO.setEntryId(targetRow.getLong("id"));
            targetFieldDTO.setSeq(targetRow.getInt("seq"));
            targetFields.add(targetFieldDTO);
        }
        cfg.setTargetFields(targetFields);

        // 生成条件树: 创建条件树构建器
        FahConditionTreeBuilder builder = new FahConditionTreeBuilder();
        // Rows are handed to the builder in stored order. Per the error messages below, a node's
        // default row must come after its normal rows, so reordering rows can make loading fail.
        DynamicObjectCollection entryentity = obj.getDynamicObjectCollection("entryentity");
        for (DynamicObject entry : entryentity) {
            // 加载条件树结构
            Long branchId = (Long) entry.getPkValue();
            String nodeNumber = entry.getString("node");
            long finalResultDvfCfgId = entry.getLong("valuesetting");
            String nextNodeNumber = entry.getString("nextnode");
            // An entrytype of "1" marks an "otherwise" row, which carries no field, operator or
            // value and only states where to go when no other branch of the node matched.
            boolean isNegativeRow = "1".equals(entry.getString("entrytype"));
            if (!isNegativeRow) {
                String oprField = entry.getString("field");
                // 收集用到的字段
                if (ObjectConverterFactory.getLong(oprField) == null) {
                    // 为非引用表达式id
                    queryFields.add(oprField);
                }
                // The operator is stored as a numeric code in text; an empty or non-numeric value
                // aborts, and the error cites the row's seq so the user can find it.
                Integer operator = ObjectConverterFactory.getInteger(entry.getString("operator"));
                if (operator == null) {
                    throw new KDBizException(String.format(ResManager.loadKDString("未获取到正确的操作符，请检查条件取值配置“%1$s（%2$s）”第%3$s行的配置。", "FahConditionSettingUtil_9", "fi-ai-business"), cfg.getName(), cfg.getNumber(), entry.getString("seq")));
                }
                ConditionOperatorCodeEnum oprType = ConditionOperatorCodeEnum.findByKey(operator);
                // The stored value takes one of three shapes depending on the operator: empty, the
                // name of another field for field comparisons, or a JSON ConstantValue for
                // everything else.
                Object oprValue = entry.getString("value");
                String oprValueTypeKey = entry.getString("oprvaluetype");
                DataValueTypeEnum oprValueType = DataValueTypeEnum.getEnum(oprValueTypeKey);
                if (StringUtils.isEmpty(oprValue)) {
                    // 操作值不一定会有（如：判断a是否为空，只需要选择判断字段a和操作符“为空”即可，然后操作值会为空）
                    oprValue = null;
                } else if (oprType == ConditionOperatorCodeEnum.FieldEqual
                        || oprType == ConditionOperatorCodeEnum.FieldNotEqual) {
                    // 操作值为字段名称
                    queryFields.add((String) oprValue);
                } else {
                    // 操作值解析
                    ConstantValue constantValue = SerializationUtils.fromJsonString((String) oprValue, ConstantValue.class);
                    // The constant's value is read first; for In and Not In that value is itself
                    // JSON text holding the collection and is parsed again below.
                    oprValue = constantValue.getValue();

                    // IN 和 NOT IN 的情况，oprValue 反序列化为集合
                    if (oprType == ConditionOperatorCodeEnum.In || oprType == ConditionOperatorCodeEnum.Not_In) {
                        // For example, a JSON array of two items becomes a set of two elements
                        // converted to oprValueType. An element that converts to null is kept in
                        // its raw form. An empty or unparsable-to-empty collection turns the
                        // operand into null.
                        Set<?> valueSet = FahSerializeHelper.fromJsonString((String) oprValue, Set.class);
                        if (!CollectionUtils.isEmpty(valueSet)) {
                            // 这里的oprValue 一定是Set类型
                            Set<Object> valueSet_transType = new HashSet<>(valueSet.size());
                            for (Object value : valueSet) {
                                Object value_converted = oprValueType.convert(value, null);
                                valueSet_transType.add(value_converted == null ? value : value_converted);
                            }
                            oprValue = valueSet_transType;
                        } else {
                            oprValue = null;
                        }
                    } else {
                        // transType
                        Object value_converted = oprValueType.convert(oprValue, null);
                        // A conversion returning null keeps the unconverted value instead of
                        // discarding the operand.
                        oprValue = value_converted == null ? oprValue : value_converted;
                    }
                }
                // Marks that the right-hand operand is read from the same data row at run time
                // rather than being a constant.
                boolean oprValueFromDataRow = oprType == ConditionOperatorCodeEnum.FieldEqual ||
                        oprType == ConditionOperatorCodeEnum.FieldNotEqual;
                // 构建条件
                boolean success;
                // A result setting id takes precedence over a next node when a row has both. A row
                // with neither is rejected, because the branch would lead nowhere.
                if (finalResultDvfCfgId != 0L) {
                    // 公式取值
                    success = builder.addNodeBranch(branchId, nodeNumber, oprField, oprType, oprValueFromDataRow,
                            oprValue, oprValueType, finalResultDvfCfgId);
                } else if (StringUtils.isNotEmpty(nextNodeNumber)) {
                    // 下一节点
                    success = builder.addNodeBranch(branchId, nodeNumber, oprField, oprType, oprValueFromDataRow,
                            oprValue, oprValueType, nextNodeNumber);
                } else {
                    throw new KDBizException(String.format(
                            ResManager.loadKDString("取值设置和下一节点都为空，请检查条件取值配置“%1$s（%2$s）”。", "FahConditionSettingUtil_2", "fi-ai-business"),
                            cfg.getName(), cfg.getNumber()));
                }
                // Per the message, addNodeBranch refuses a normal branch once the node already has
                // a default branch, which is why row order matters.
                if (!success) {
                    throw new KDBizException(String.format(ResManager.loadKDString("条件取值配置“%1$s（%2$s）”第“%3$d”行“%4$s”节点的分支之前存在当前节点的默认分支。",
                            "FahConditionSettingUtil_11", "fi-ai-business"), cfg.getName(), cfg.getNumber(),
                            entry.getInt("seq"), nodeNumber));
                }
            } else {
                // 否则分支
                boolean success;
                // Default rows follow the same rule as normal rows: a result setting id beats a
                // next node, and one of them is required.
                if (finalResultDvfCfgId != 0L) {
                    // 公式取值
                    success = builder.addDefaultNodeBranch(branchId, nodeNumber, finalResultDvfCfgId);
                } else if (StringUtils.isNotEmpty(nextNodeNumber)) {
                    // 下一节点
                    success = builder.addDefaultNodeBranch(branchId, nodeNumber, nextNodeNumber);
                } else {
                    throw new KDBizException(String.format(
                            ResManager.loadKDString("取值设置和下一节点都为空，请检查条件取值配置“%1$s（%2$s）”。", "FahConditionSettingUtil_2", "fi-ai-business"),
                            cfg.getName(), cfg.getNumber()));
                }
                // Per the message, addDefaultNodeBranch fails when the default branch is not the
                // node's last row.
                if (!success) {
                    throw new KDBizException(String.format(ResManager.loadKDString("条件取值配置“%1$s（%2$s）”第“%3$d”行“%4$s”节点的默认分支必须是当前节点的最后一行。",
                            "FahConditionSettingUtil_12", "fi-ai-business"), cfg.getName(), cfg.getNumber(),
                            entry.getInt("seq"), nodeNumber));
                }
            }
            // After adding, the branch is fetched back to attach the raw stored values. The
            // description builders and editors read these values (field, value text, value type,
            // note) instead of the parsed operand.
            FahConditionBranch branch = builder.findBranch(nodeNumber, branchId);
            branch.setSeq(entry.getInt("seq"));
            branch.setNodeNo(nodeNumber);
            branch.setLongNodeNo(entry.getString("longnumber"));
            branch.setField(entry.getString("field"));
            branch.setOprValueDB(entry.getString("value"));
            branch.setOprValueTypeDB(entry.getString("oprvaluetype"));
            branch.setEntryType(entry.getString("entrytype"));
            branch.setConditionNote(entry.getString("conditionnote"));
        }

        // 收集用到的自定义条件取值（公式）字段
        Map<String, FahConditionField> lookupFields = builder.getLookupFields();
        if (lookupFields != null) {
            for (FahConditionField value : lookupFields.values()) {
                IGetValueHandle handle = value.getHandle();
                if (handle != null) {
                    queryFields.addAll(handle.dataCompiler());
                }
            }
        }

        // 构建条件树
        try {
            // Build errors are rewrapped with the setting's name and number. Business errors stay
            // KDBizException for the user, and any other failure is logged with its stack and
            // rethrown as RuntimeException.
            cfg.setConditionTree(builder.build(cfgPk));
        } catch (KDBizException e) {
            throw new KDBizException(String.format(ResManager.loadKDString("条件取值配置“%1$s（%2$s）”构建失败，%3$s", "FahConditionSettingUtil_13", "fi-ai-business"),
                    cfg.getName(), cfg.getNumber(), e.getMessage()));
        } catch (Exception e) {
            String exMsg = String.format(ResManager.loadKDString("条件取值配置“%1$s（%2$s）”构建失败，%3$s", "FahConditionSettingUtil_13", "fi-ai-business"),
                    cfg.getName(), cfg.getNumber(), e.getMessage());
            logger.error(exMsg, e);
            throw new RuntimeException(exMsg, e);
        }

        // 分流方案：分支结果直接作为固定值
        if (FahMulConditionUsageEnum.DISPATCH_SCHEME == cfg.getUsage()) {
            // For dispatch schemes the stored result id is itself the answer. Every branch is
            // switched to a fixed value and the method returns early, without the target map,
            // handlers or header setting.
            cfg.forEachBranch(branch -> {
                branch.setResultType(ConditionExecutionResult.ConditionExecutionResultType.Fix_Value);
                branch.setFixedFinalResult(branch.getFinalResultDvfCfgId());
            });
            return cfg;
        }

        // 生成公式模型
        Map<Integer, String> seq2Fld =  getTargetField(cfgPk);

        // seq2Fld maps an output row's seq to its target key; the handle factory uses it to pick
        // the formula that belongs to each target field.
        cfg.setSeq2TargetField(seq2Fld);

        // An AtomicBoolean is used because it is written inside a lambda. It becomes true as soon
        // as any handle reports needing batch master-id translation and never goes back to false.
        AtomicBoolean needGetMasterId = new AtomicBoolean(Boolean.FALSE);
        // The order of this list defines the index each handler gets in the final dvfHandlers
        // array.
        List<IGetValueHandle> handlers = new LinkedList<>();

        // Only branches whose result is a DVF value get handlers. The branch's attached setting is
        // preferred and otherwise reloaded by id. A branch without an id is skipped, and a failed
        // reload aborts with the branch's row seq.
        cfg.forEachBranch(branch -> {
            // 收集结果值
            if (branch.getResultType() == ConditionExecutionResult.ConditionExecutionResultType.DVF_Value) {
                // 使用分支上的附加配置
                DynamicExtractFieldValueSetData valueSetData = branch.get_finalResultValueCvfCfg();
                if (valueSetData == null) {
                    // 附加配置为空时，重新加载一遍
                    Long dvfCfgId = branch.getFinalResultDvfCfgId();
                    if (dvfCfgId == null) {
                        return;
                    }
                    valueSetData = ExtractFieldUtils.loadDynamicExtractFieldValueSetData(dvfCfgId);
                    if (valueSetData == null) {
                        throw new KDBizException(String.format(
                                ResManager.loadKDString("加载条件取值“编码：%1$s，名称：%2$s”的动态取值配置失败，请检查第%3$d行取值配置。", "FahConditionSettingUtil_3", "fi-ai-business"),
                                cfg.getNumber(), cfg.getName(), branch.getSeq()));
                    }
                }
                /*处理复合维度的配置。*/
                Map<String, IGetValueHandle> branchHandleMap = GetValueHandleFactory.getGetValueHandleMap(valueSetData, seq2Fld, billField);
                if (branchHandleMap == null || branchHandleMap.isEmpty()) {
                    return;
                }

                // Each entry of the handle map is one handler, keyed as the factory chooses; every
                // one is registered on the branch and appended to the shared list.
                for (Map.Entry<String, IGetValueHandle> handleEntry : branchHandleMap.entrySet()) {
                    IGetValueHandle handle = handleEntry.getValue();
                    if (!needGetMasterId.get()) {
                        needGetMasterId.set(handle.getGetValueHandleParam().isNeedBatchTransMasterId());
                    }
                    queryFields.addAll(handle.dataCompiler());
                    /*按key记录handle在列表中的索引*/
                    branch.getFinalResultProcessIndexMap().put(handleEntry.getKey(), handlers.size());
                    handlers.add(handle);
                }
            }
        });
        // 生成全部取值条件的公式配置模型，用于未精确到条件分支的动态取值生成
        // 从库中读取动态取值配置
        if (noCondition) {
            // 无条件时使用表头的动态取值配置
            long noCondDvfId = obj.getLong("headvaluesetting");
            // With no conditions, the header-level setting drives the result. Its handlers are
            // appended after all branch handlers and indexed on the tree's handleIndexMap instead
            // of on any branch.
            cfg.setHeadValueSetting(noCondDvfId);
            DynamicExtractFieldValueSetData setData = ExtractFieldUtils.loadDynamicExtractFieldValueSetData(noCondDvfId, null, null);
            if (setData != null) {
                Map<String, IGetValueHandle> getValueHandleMap = GetValueHandleFactory.getGetValueHandleMap(setData, seq2Fld, billField);
                // An empty handle map means the header setting produced no formula, so nothing is
                // appended and the handler array holds only branch handlers.
                if (getValueHandleMap == null || getValueHandleMap.isEmpty()) {
                    // 未获取到取值模型
                } else {
                    for (Map.Entry<String, IGetValueHandle> entry : getValueHandleMap.entrySet()) {
                        IGetValueHandle getValueHandle = entry.getValue();
                        if (!needGetMasterId.get()) {
                            needGetMasterId.set(getValueHandle.getGetValueHandleParam().isNeedBatchTransMasterId());
                        }

                        queryFields.addAll(getValueHandle.dataCompiler());
                        cfg.getConditionTree().getHandleIndexMap().put(entry.getKey(), handlers.size());
                        handlers.add(getValueHandle);
                    }
                }
            }
        }
        // Handler indexes stored on branches and on the tree point into this array, so it must
        // keep the list's order.
        cfg.setDvfHandlers(handlers.toArray(new IGetValueHandle[0]));
        return cfg;
    }

    public static Object queryConditionSettingName(String branchId) {
        // Looks up a setting's name by id given as text. It returns the empty string when no
        // record exists, so callers always get a String despite the Object return type.
        DynamicObject object = QueryServiceHelper.queryOne("fah_condition_setting", "name",
                new QFilter[]{new QFilter("id", "=",ObjectConverterFactory.getLong(branchId))});
        if (object!=null){
            return object.getString("name");
        }else{
            return "";
        }
    }

    public static int queryTargetFieldNum(Long targetfield) {
        // Counts the output rows of one setting. A count query yields exactly one row, so the loop
        // returns on its first pass and the trailing 0 is only reached if no row is read.
        SqlBuilder sb = new SqlBuilder();
        sb.append("select count(fentryid) as cnt from t_fah_MulCondition_Out where fid = ?", new Object[]{targetfield});
        try (DataSet dataSet = DB.queryDataSet("queryTargetFieldNum", FAHCommonConstant.AI, sb)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                return row.getInteger("cnt");
            }
        }
        return 0;
    }

    /**
     * 查询目标字段的配置
     * 行配置和分组配置共用
     * @param cfgPk
     * @return Map key：目标字段行序（数据库存的字段行名称的行序值），value：目标字段，用来筛选不同目标字段不同的公式配置列表。
     */
    public static Map<Integer, String> getTargetField(Long cfgPk) {
        // Reads a setting's output rows into a map from row seq to target key. The same map serves
        // row-level and group-level formula selection.
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fSeq,fOutputTargetField,fasstacttypeid from t_fah_mulcondition_out where fid=?", new Object[]{cfgPk});
        Map<Integer, String> seq2Fld = new HashMap<>(8);

        try(DataSet rows = FahDB.queryDataSet("FahConditionSettingUtil.loadFahConditionGetValueCfg", FAHCommonConstant.AI, sqlBuilder)) {
            for (Row row : rows) {
                String targetField = row.getString(FahMulConditionOutEnum.OutputTargetField.getDBFieldNumber());
                FahTargetFieldEnum targetFieldEnum = FahTargetFieldEnum.findByNumber(targetField);
                String targetFieldKey;
                if (targetFieldEnum != null) {
                    // computed assistant items
                    switch (targetFieldEnum) {
                        case ASSTACCTTYPE:
                        case CASHITEM_ASSTACCTTYPE:
                        case EVT_LINE_CONDITION:
                            // Assistant-type and event-line targets can appear on several rows
                            // under the same target field, so their key is the row's assistant
                            // type id as text. For example, seq 3 with type id 7 maps to "7",
                            // while other targets map to their field number.
                            targetFieldKey = ObjectConverterFactory.getString(row.get("fasstacttypeid"));
                            break;
                        default:
                            targetFieldKey = targetField;
                            break;
                    }
                } else {
                    targetFieldKey = targetField;
                }
                // Keys are row seqs; if two rows ever share a seq, the later row read replaces the
                // earlier one.
                seq2Fld.put(row.getInteger(FahMulConditionOutEnum.Seq.getDBFieldNumber()), targetFieldKey);
            }
        }
        return seq2Fld;
    }

    public static Set<Long> queryUsableRecordPks(FahTargetFieldEnum fieldType, Long asstactId) {
        // Finds ids of settings whose output rows point at the given target field under the rule
        // entity matching its kind. Event-line targets belong to the event rule entity, and every
        // other target to the accounting rule entity.
        String outPutTargetEntity;
        switch (fieldType) {
            case EVT_LINE_CONDITION:
                outPutTargetEntity = "fah_evt_gen_rule";
                break;
            default:
                outPutTargetEntity = "fah_acctrule";
        }

        SqlBuilder sql = new SqlBuilder();
        sql.append("select distinct fid from t_fah_mulcondition_out where foutputtargetentity = ?", new Object[]{outPutTargetEntity});
        sql.append(" and foutputtargetfield = ?", new Object[]{fieldType.getNumber()});
        // A null or zero assistant type id means no assistant filter, so all settings for that
        // target field are returned.
        if (asstactId != null && asstactId != 0L) {
            sql.append(" and fasstacttypeid = ?", new Object[]{asstactId});
        }
        Set<Long> result = new HashSet<>(16);
        try (DataSet dataSet = FahDB.queryDataSet("queryUsableRecordPks", FAHCommonConstant.AI, sql)) {
            while (dataSet.hasNext()) {
                result.add(dataSet.next().getLong("fid"));
            }
        }
        return result;
    }

    /**
     * 查询条件取值使用情况
     *
     * @param id
     * @return
     */
    public static String queryReferenceForAll(Long id, String usage, String sourceBill) {
        // Dispatch-scheme usage reports dispatch rule references; every other usage reports
        // rule-line references, with the event-line form chosen by the usage code.
        if (FahMulConditionUsageEnum.DISPATCH_SCHEME.getCode().equals(usage)) {
            return queryReferenceOfDisp(id, sourceBill);
        }
        return queryReference(id, FahMulConditionUsageEnum.EVT_LINE_CONDITION.getCode().equals(usage));
    }

    /**
     * 查询分流规则维度取值条件的引用情况
     *
     * @param id
     * @param sourceBill
     * @return
     */
    private static String queryReferenceOfDisp(Long id, String sourceBill) {
        // Lists dispatch rules and organizations whose value zone uses this setting. It returns
        // null when nothing references the setting. Otherwise it returns one line per rule and
        // organization whose zone has a readable name, which can still be an empty string.
        SqlBuilder sql = new SqlBuilder();
        sql.append("select fdispatchid,forgid,fvaluezone from t_fah_evt_disp_rule_cond where fvaluesettingid = ?", id);
        Map<Long, Map<Long, String>> data = new LinkedHashMap<>(4);
        Set<Long> orgIds = new HashSet<>(4);
        try (DataSet dataSet = FahDB.queryDataSet("FahConditionSettingUtil.queryReferenceForAll", FAHCommonConstant.AI, sql)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                // Rows are grouped by dispatch rule and then by organization; a later row for the
                // same rule and organization replaces the earlier zone.
                data.computeIfAbsent(row.getLong("fdispatchid"), t -> new HashMap<>()).put(row.getLong("forgid"), row.getString("fvaluezone"));
                orgIds.add(row.getLong("forgid"));
            }
        }
        if (data.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // 查询分流规则
        DynamicObjectCollection dispatchSchemes = QueryServiceHelper.query("fah_evt_dispatch_scheme", "id,number", new QFilter("id", "in", data.keySet()).toArray());
        if (!dispatchSchemes.isEmpty()) {
            Map<Long, String> ruleMap = new HashMap<>(dispatchSchemes.size());
            for (DynamicObject scheme : dispatchSchemes) {
                ruleMap.put(scheme.getLong("id"), scheme.getString("number"));
            }
            // 查询组织
            DynamicObjectCollection orgCollection = QueryServiceHelper.query("bos_org", "id,number", new QFilter("id", "in", orgIds).toArray());
            Map<Long, String> orgMap = new HashMap<>(orgCollection.size());
            for (DynamicObject org : orgCollection) {
                orgMap.put(org.getLong("id"), org.getString("number"));
            }
            for (Map.Entry<Long, Map<Long, String>> entry : data.entrySet()) {
                String ruleNum = ruleMap.get(entry.getKey());
                for (Map.Entry<Long, String> detail : entry.getValue().entrySet()) {
                    String orgNum = orgMap.get(detail.getKey());
                    String zoneName = EventDispatchSchemeUtils.findFieldNameByNumber(sourceBill, detail.getValue());
                    // Zones with no resolvable field name are left out of the report.
                    if (StringUtils.isNotEmpty(zoneName)) {
                        sb.append(String.format(ResManager.loadKDString("“%1$s”分流规则的“%2$s”组织下的“%3$s”引用。", "FahConditionSettingUtil_14", "fi-ai-business"), ruleNum, orgNum, zoneName)).append("\r\n");
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * <p>查询条件取值使用情况</p>
     * <p>查找所有使用了该取值的核算规则的行序</p>
     *
     * @param id
     * @return
     */
    public static String queryReference(Long id, boolean isEvtLineCondition) {
        // Builds a report of rules that use this condition setting. It first finds the branch ids
        // of value-set rows whose text value is this setting id as a string; none means null. For
        // event-line usage it lists event rule numbers with line seqs. Otherwise five queries look
        // for the branch ids in the account, assistant group, cash-flow main, cash-flow
        // supplementary and cash-flow assistant columns of accounting rule lines.
        SqlBuilder sql = new SqlBuilder();
        sql.append("select fbranchid from t_fah_dynextfld_valset where ftextvalue = ?", ObjectConverterFactory.getString(id));
        List<Long> branchIdList = new LinkedList<>();
        try (DataSet dataSet = FahDB.queryDataSet("FahConditionSettingUtil.queryReference1", FAHCommonConstant.AI, sql)) {
            while (dataSet.hasNext()) {
                // 存在多个符合条件的
                branchIdList.add(dataSet.next().getLong("fbranchid"));
            }
        }
        if (branchIdList.isEmpty()) {
            return null;
        }

        if (isEvtLineCondition) {
            // 事件行条件的引用
            Map<String, Set<Integer>> refMap = new TreeMap<>();
            sql = new SqlBuilder();
            sql.append("select a.fnumber,b.fseq from t_fah_evt_gen_rule a, t_fah_evtline_gen_rule b", new Object[0]);
            sql.append(" where a.fid=b.fid", new Object[0]);
            sql.appendIn(" and b.fconditionid", branchIdList.toArray());
            try (DataSet dataSet = FahDB.queryDataSet("FahConditionSettingUtil.queryReference_evtRule", FAHCommonConstant.AI, sql)) {
                while (dataSet.hasNext()) {
                    Row row = dataSet.next();
                    refMap.computeIfAbsent(row.getString("fnumber"), k -> new TreeSet<>()).add(row.getInteger("fseq"));
                }
            }
            // Branch ids that no event rule line uses give null, the same as finding no branch at
            // all.
            if (refMap.isEmpty()) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Set<Integer>> refInfo : refMap.entrySet()) {
                sb.append(String.format(ResManager.loadKDString("“%1$s”事件规则第“%2$s”行“生成事件行条件”字段引用。", "FahConditionSettingUtil_10", "fi-ai-business"), refInfo.getKey(), concatSeq(refInfo.getValue()))).append("\r\n");
            }
            return sb.toString();
        }

        // 核算规则的引用
        Set<Long> accRuleLineGroupId = new HashSet<>(16);
        sql = new SqlBuilder();
        sql.append("select fr.fnumber, fe.fseq, fe.facctgroupid from t_fah_evt_acctrule fr join t_fah_evt_acctline fe on fr.fid = fe.facctruleid", new Object[0]);
        sql.appendIn(" where fe.faccount ", branchIdList.toArray());
        sql.append(" order by fr.fnumber, fe.fseq", new Object[0]);
        // Key: numberOfAccRule, value:(AccLineGroupId, P-seqOfAcctLine)
        Map<String, Map<Long, Set<Integer>>> accountMap = new HashMap<>(8);
        try (DataSet dataSet = FahDB.queryDataSet("FahConditionSettingUtil.queryReference2", FAHCommonConstant.AI, sql)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                accountMap.computeIfAbsent(row.getString("fnumber"), o -> new HashMap<>(4)).
                        computeIfAbsent(row.getLong("facctgroupid"), k-> new TreeSet<>()).
                        add(row.getInteger("fseq"));
                accRuleLineGroupId.add(row.getLong("facctgroupid"));
            }
        }
        // Each following query has the same shape but matches a different rule-line column. The
        // results stay in separate maps so each column gets its own message wording.
        sql = new SqlBuilder();
        sql.append("select fr.fnumber, fe.fseq, fe.facctgroupid from t_fah_evt_acctrule fr join t_fah_evt_acctline fe on fr.fid = fe.facctruleid", new Object[0]);
        sql.appendIn(" where fe.fassgrp ", branchIdList.toArray());
        sql.append(" order by fr.fnumber, fe.fseq", new Object[0]);
        Map<String, Map<Long, Set<Integer>>> asstMap = new HashMap<>(8);
        try (DataSet dataSet = FahDB.queryDataSet("FahConditionSettingUtil.queryReference3", FAHCommonConstant.AI, sql)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                asstMap.computeIfAbsent(row.getString("fnumber"), o -> new HashMap<>(4)).
                        computeIfAbsent(row.getLong("facctgroupid"), k -> new TreeSet<>()).
                        add(row.getInteger("fseq"));
                accRuleLineGroupId.add(row.getLong("facctgroupid"));
            }
        }
        sql = new SqlBuilder();
        sql.append("select fr.fnumber, fe.fseq, fe.facctgroupid from t_fah_evt_acctrule fr join t_fah_evt_acctline fe on fr.fid = fe.facctruleid", new Object[0]);
        sql.appendIn(" where fe.fcashflowitem ", branchIdList.toArray());
        sql.append(" order by fr.fnumber, fe.fseq", new Object[0]);
        // 现金流量
        Map<String, Map<Long, Set<Integer>>> cashFlowItemMap = new HashMap<>(8);
        try (DataSet dataSet = FahDB.queryDataSet("FahConditionSettingUtil.queryReference4", FAHCommonConstant.AI, sql)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                cashFlowItemMap.computeIfAbsent(row.getString("fnumber"), o -> new HashMap<>(4)).
                        computeIfAbsent(row.getLong("facctgroupid"), k -> new TreeSet<>()).
                        add(row.getInteger("fseq"));
                accRuleLineGroupId.add(row.getLong("facctgroupid"));
            }
        }
        sql = new SqlBuilder();
        sql.append("select fr.fnumber, fe.fseq, fe.facctgroupid from t_fah_evt_acctrule fr join t_fah_evt_acctline fe on fr.fid = fe.facctruleid", new Object[0]);
        sql.appendIn(" where fe.fcashflowsupitem ", branchIdList.toArray());
        sql.append(" order by fr.fnumber, fe.fseq", new Object[0]);
        // 现金流量SUP
        Map<String, Map<Long, Set<Integer>>> cashFlowSupItemMap = new HashMap<>(8);
        try (DataSet dataSet = FahDB.queryDataSet("FahConditionSettingUtil.queryReference4", FAHCommonConstant.AI, sql)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                cashFlowSupItemMap.computeIfAbsent(row.getString("fnumber"), o -> new HashMap<>(4)).
                        computeIfAbsent(row.getLong("facctgroupid"), k -> new TreeSet<>()).
                        add(row.getInteger("fseq"));
                accRuleLineGroupId.add(row.getLong("facctgroupid"));
            }
        }
        sql = new SqlBuilder();
        sql.append("select fr.fnumber, fe.fseq, fe.facctgroupid from t_fah_evt_acctrule fr join t_fah_evt_acctline fe on fr.fid = fe.facctruleid", new Object[0]);
        sql.appendIn(" where fe.fcashflowitemassgrp ", branchIdList.toArray());
        sql.append(" order by fr.fnumber, fe.fseq", new Object[0]);
        // 现金流量辅助核算
        Map<String, Map<Long, Set<Integer>>> cashFlowItemAssMap = new HashMap<>(8);
        try (DataSet dataSet = FahDB.queryDataSet("FahConditionSettingUtil.queryReference6", FAHCommonConstant.AI, sql)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                cashFlowItemAssMap.computeIfAbsent(row.getString("fnumber"), o -> new HashMap<>(4)).
                        computeIfAbsent(row.getLong("facctgroupid"), k -> new TreeSet<>()).
                        add(row.getInteger("fseq"));
                accRuleLineGroupId.add(row.getLong("facctgroupid"));
            }
        }

        // The cache result is keyed by group id. Its keys are converted to Long so that lookups by
        // the rows' group ids match, and a group that did not load prints as null in the message.
        Map<Object, DynamicObject> acctPurpose = BusinessDataServiceHelper.loadFromCache(accRuleLineGroupId.toArray(), "fah_evt_acctgroup");
        Map<Long, String> group2PurposeName = new HashMap<>(accRuleLineGroupId.size());
        acctPurpose.forEach((groupId, dyo) -> group2PurposeName.put(ObjectConverterFactory.getLong(groupId), dyo.getDynamicObject("acctpurpose").getString("name")));
        StringBuilder sb = new StringBuilder();
        // Messages come out in a fixed column order: account, assistant group, cash-flow main,
        // supplementary, then cash-flow assistant. Within each column, rule order follows the
        // HashMap and is not sorted.
        if (!accountMap.isEmpty()) {
            for (Map.Entry<String, Map<Long, Set<Integer>>> entry : accountMap.entrySet()) {
                for (Map.Entry<Long, Set<Integer>> subEntry : entry.getValue().entrySet()) {
                    sb.append(String.format(ResManager.loadKDString("“%1$s”核算规则下“%2$s”的第“%3$s”行科目字段引用。", "FahConditionSettingUtil_4", "fi-ai-business"),
                            entry.getKey(), group2PurposeName.get(subEntry.getKey()), concatSeq(subEntry.getValue()))).append("\r\n");
                }
            }
        }
        if (!asstMap.isEmpty()) {
            for (Map.Entry<String, Map<Long, Set<Integer>>> entry : asstMap.entrySet()) {
                for (Map.Entry<Long, Set<Integer>> subEntry : entry.getValue().entrySet()) {
                    sb.append(String.format(ResManager.loadKDString("“%1$s”核算规则下“%2$s”的第“%3$s”行核算维度字段引用。", "FahConditionSettingUtil_5", "fi-ai-business"),
                            entry.getKey(), group2PurposeName.get(subEntry.getKey()), concatSeq(subEntry.getValue()))).append("\r\n");
                }
            }
        }
        if (!cashFlowItemMap.isEmpty()) {
            for (Map.Entry<String, Map<Long, Set<Integer>>> entry : cashFlowItemMap.entrySet()) {
                for (Map.Entry<Long, Set<Integer>> subEntry : entry.getValue().entrySet()) {
                    sb.append(String.format(ResManager.loadKDString("“%1$s”核算规则下“%2$s”的第“%3$s”行现金流量主表项目字段引用。", "FahConditionSettingUtil_6", "fi-ai-business"),
                            entry.getKey(), group2PurposeName.get(subEntry.getKey()), concatSeq(subEntry.getValue()))).append("\r\n");
                }
            }
        }
        if (!cashFlowSupItemMap.isEmpty()) {
            for (Map.Entry<String, Map<Long, Set<Integer>>> entry : cashFlowSupItemMap.entrySet()) {
                for (Map.Entry<Long, Set<Integer>> subEntry : entry.getValue().entrySet()) {
                    sb.append(String.format(ResManager.loadKDString("“%1$s”核算规则下“%2$s”的第“%3$s”行现金流量补充资料项目字段引用。", "FahConditionSettingUtil_7", "fi-ai-business"),
                            entry.getKey(), group2PurposeName.get(subEntry.getKey()), concatSeq(subEntry.getValue()))).append("\r\n");
                }
            }
        }
        if (!cashFlowItemAssMap.isEmpty()) {
            for (Map.Entry<String, Map<Long, Set<Integer>>> entry : cashFlowItemAssMap.entrySet()) {
                for (Map.Entry<Long, Set<Integer>> subEntry : entry.getValue().entrySet()) {
                    sb.append(String.format(ResManager.loadKDString("“%1$s”核算规则下“%2$s”的第“%3$s”行现金流量核算维度字段引用。", "FahConditionSettingUtil_8", "fi-ai-business"),
                            entry.getKey(), group2PurposeName.get(subEntry.getKey()), concatSeq(subEntry.getValue()))).append("\r\n");
                }
            }
        }
        return sb.toString();
    }

    private static String concatSeq(Set<Integer> seqList) {
        // Joins seqs with commas, for example {2, 5, 9} gives "2,5,9". The set must be non-empty:
        // every caller's set is created and immediately added to, whereas an empty set would make
        // lastIndexOf return -1 and deleteCharAt throw.
        StringBuilder sb = new StringBuilder();
        for (Integer seq : seqList) {
            sb.append(seq).append(",");
        }
        sb.deleteCharAt(sb.lastIndexOf(","));
        return sb.toString();
    }

    /**
     * 按照目标类型转换单据字段值
     *
     * @param srcBillFieldValue
     * @param fieldMappingDto
     * @return
     */
    public static Object convertBillFieldValue(Object srcBillFieldValue, EvtRuleRelationFieldMappingDto fieldMappingDto) {
        // Converts a source bill value to the Java type of the mapped target field. Empty values
        // come back unchanged. Only the last segment of the target path is looked up, so a target
        // "a.b" resolves b. An unknown property also returns the value untouched. Parsing goes
        // through toString, so non-numeric text for a numeric target raises NumberFormatException.
        if (StringUtils.isEmpty(srcBillFieldValue)) {
            return srcBillFieldValue;
        }
        // 通过目标单据，查找目标单据的字段类型
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(fieldMappingDto.getTargetBill());
        String[] keyItemsTar = StringUtils.split(fieldMappingDto.getTargetField(), false, new char[]{'.'});
        IDataEntityProperty property = mainEntityType.findProperty(keyItemsTar[keyItemsTar.length - 1]);
        if (property == null) {
            // 不存在，不做处理，直接返回
            return srcBillFieldValue;
        }
        // Assistant and base data fields hold ids, so the value's text is parsed as a long; for
        // example, "1001" becomes 1001L.
        if(property instanceof AssistantProp) {
            // 辅助资料类型
            return Long.parseLong(srcBillFieldValue.toString());
        }
        if(property instanceof BasedataProp) {
            // 基础资料
            return Long.parseLong(srcBillFieldValue.toString());
        }
        if(property instanceof IntegerProp) {
            return Integer.parseInt(srcBillFieldValue.toString());
        }
        if(property instanceof LongProp) {
            return Long.parseLong(srcBillFieldValue.toString());
        }
        if(property instanceof DecimalProp) {
            return new BigDecimal(srcBillFieldValue.toString());
        }
        if(property instanceof TextProp) {
            return String.valueOf(srcBillFieldValue);
        }

        // 按属性的Java类型进行判断
        if (property.getPropertyType() == String.class){
            return String.valueOf(srcBillFieldValue);
        } else if(property.getPropertyType() == Integer.class) {
            return Integer.parseInt(srcBillFieldValue.toString());
        } else if (property.getPropertyType() == Long.class || (property.getPropertyType() != null && "long".equals(property.getPropertyType().getName()))) {
            return Long.parseLong(srcBillFieldValue.toString());
        }

        // 其他类型直接返回
        return srcBillFieldValue;
    }

    /******************************************************************************************************************/
    /*
       以下为分录描述信息构建业务代码
     */
    /******************************************************************************************************************/

    /**
     * 用于获取事件行条件描述
     * @param branchId 事件行条件配置主键
     * @param valueSetData DynamicExtractFieldValueSetData对象
     * @param evtLineTypeId 生成事件行类型主键
     * @param srcBillType 交易事件所属单据类型主键
     * @param srcBillEntry 交易事件单据体标识
     * @return 分录描述信息
     */
    public static String buildEvtLineCdtDesc(Long branchId, DynamicExtractFieldValueSetData valueSetData, Long evtLineTypeId, String srcBillType, String srcBillEntry) {
        // Describes an event-line condition. When no value set is passed, it is loaded by branch
        // id. If the first value set is a condition extract with a non-zero id, every node of that
        // condition is rendered as a "【node】text" line ending in CRLF. Otherwise, including on an
        // empty description, the branch id's text is returned.
        String conditionDesc = "";
        if (null == valueSetData) {
            // 未传入时按分支主键加载
            valueSetData = ExtractFieldUtils.loadDynamicExtractFieldValueSetData(branchId);
        }
        if (null != valueSetData && CollectionUtils.isNotEmpty(valueSetData.getFieldValueSetList())) {
            // 取第一个
            DynamicExtractFieldValueSet valueSet = valueSetData.getFieldValueSetList().get(0);
            // 配置为条件取值
            if (null != valueSet && ExtractTypeEnum.CONDITION_EXTRACT == valueSet.getGetValueType()) {
                Long conditionId = ObjectConverterFactory.getLong(valueSet.getTextValue());
                if (null != conditionId && 0L != conditionId) {
                    // These keys are the ones the event-line builder and the description supplier
                    // read back; changing a key name here breaks the description.
                    Map<String, String> paramMap = new HashMap<>(4);
                    paramMap.put("cacheKey_evtLineTypeId", String.valueOf(evtLineTypeId));
                    paramMap.put("sourcePage", "fah_evt_gen_rule");
                    paramMap.put("sourcePageField", "entry_condition");
                    paramMap.put("sourceBill", srcBillType);
                    paramMap.put("entryNumber", srcBillEntry);
                    LinkedHashMap<String, String> nodeDescMap = buildConditionDesc(conditionId, FahMulConditionUsageEnum.EVT_LINE_CONDITION, paramMap);
                    StringBuilder stringBuilder = new StringBuilder();
                    for (Map.Entry<String, String> nodeDescInfo : nodeDescMap.entrySet()) {
                        stringBuilder.append("【").append(nodeDescInfo.getKey()).append("】").append(nodeDescInfo.getValue()).append("\r\n");
                    }
                    conditionDesc = stringBuilder.toString();
                }
            }
        }
        if (StringUtils.isEmpty(conditionDesc)) {
            conditionDesc = branchId.toString();
        }
        return conditionDesc;
    }

    /**
     * 构建条件描述信息
     * @param conditionId 条件取值配置主键
     * @param usageEnum 用途
     * @param paramMap 参数Map
     */
    public static LinkedHashMap<String, String> buildConditionDesc(Long conditionId, FahMulConditionUsageEnum usageEnum, Map<String, String> paramMap) {
        // Loads the setting and hands it to the builder for its usage. Node numbers map to their
        // text in ascending order. A null or zero id, a null usage, or any usage other than
        // accounting rule and event line gives an empty map. Each builder also adds nothing when
        // the loaded setting is missing or its own usage differs.
        LinkedHashMap<String, String> nodeDescMap = new LinkedHashMap<>(8);
        if (null == conditionId || conditionId == 0L) {
            return nodeDescMap;
        }
        FahConditionGetValueCfg fahConditionGetValueCfg = FahConditionSettingUtil.loadFahConditionGetValueCfg(conditionId);
        if (null == usageEnum) {
            return nodeDescMap;
        }
        // 目前有核算规则和事件规则
        switch (usageEnum) {
            case ACCOUNT_RULE:
                buildAccountRuleConditionDesc(fahConditionGetValueCfg, nodeDescMap, paramMap);
                break;
            case EVT_LINE_CONDITION:
                buildEvtLineConditionDesc(fahConditionGetValueCfg, nodeDescMap, paramMap);
                break;
            default:
                break;
        }
        return nodeDescMap;
    }

    /**
     * <p>获取核算规则中取值维度的描述</p>
     *
     * @param fahConditionGetValueCfg 条件取值配置
     * @param nodeDescMap 取值描述信息
     * @param paramMap 参数
     */
    private static void buildAccountRuleConditionDesc(FahConditionGetValueCfg fahConditionGetValueCfg,
                                                     LinkedHashMap<String, String> nodeDescMap,
                                                     Map<String, String> paramMap) {
        // Only accounting-rule settings are described here. The caller's map supplies which target
        // field, assistant type and cash-flow flag to describe, and these steer getGenMsg2.
        if (null == fahConditionGetValueCfg || FahMulConditionUsageEnum.ACCOUNT_RULE != fahConditionGetValueCfg.getUsage()) {
            return;
        }
        // 目标字段
        String targetField = paramMap.get("cacheKey_targetField");
        String assActIdStr = paramMap.get("asstactId");
        // 是否为现金流量
        String isCashFlowStr = paramMap.get("cacheKey_isCashFlow");
        // 构造条件描述信息
        Map<String, FahConditionNode> rootNodes = fahConditionGetValueCfg.getConditionTree().getRootNodes();
        if (null == rootNodes || rootNodes.isEmpty()) {
            return;
        }
        // 收集所有的节点，按节点编号升序排序
        Map<String, FahConditionNode> allNodeMap = new TreeMap<>();
        for (FahConditionNode node : rootNodes.values()) {
            addNode(node, allNodeMap);
        }
        String sourcePage = paramMap.get("sourcePage");
        String sourcePageField = paramMap.get("sourcePageField");
        String sourceBill = paramMap.get("sourceBill");
        String entryNumber = paramMap.get("entryNumber");
        // The supplier builds a fresh input parameter on each call; buildNodeDesc calls it once
        // per node to translate field names.
        Supplier<DVFPropWinInputParam> supplier = () -> ExtractFieldUtils.buildDVFPropWinInputParam(sourcePage,
                sourcePageField, sourceBill, entryNumber);
        for (FahConditionNode node : allNodeMap.values()) {
            // Each branch's result text is computed by getGenMsg2 for the requested target field,
            // so one node can read differently for different targets.
            Function<FahConditionBranch, String> genMsgFunc = branch -> getGenMsg2(branch, targetField, assActIdStr, isCashFlowStr);
            PairTuple<String, String> nodeInfo = buildNodeDesc(node, supplier, genMsgFunc);
            nodeDescMap.put(nodeInfo.getKey(), nodeInfo.getValue());
        }
    }

    /**
     * <p>获取事件行条件描述</p>
     *
     * @param fahConditionGetValueCfg 条件取值配置
     * @param nodeDescMap 取值描述信息
     * @param paramMap 参数
     */
    private static void buildEvtLineConditionDesc(FahConditionGetValueCfg fahConditionGetValueCfg,
                                             LinkedHashMap<String, String> nodeDescMap,
                                             Map<String, String> paramMap) {
        // Only event-line settings are described here; any other usage leaves the map untouched.
        if (null == fahConditionGetValueCfg || FahMulConditionUsageEnum.EVT_LINE_CONDITION != fahConditionGetValueCfg.getUsage()) {
            return;
        }
        // 事件行类型
        String evtLineTypeIdStr = paramMap.get("cacheKey_evtLineTypeId");
        // A missing or non-numeric event line type id defaults to 0, which matches no value set,
        // so every result would read "not configured".
        Long evtLineTypeId = ObjectConverterFactory.getLong(evtLineTypeIdStr, 0L);
        // 构造条件描述信息
        Map<String, FahConditionNode> rootNodes = fahConditionGetValueCfg.getConditionTree().getRootNodes();
        if (null == rootNodes || rootNodes.isEmpty()) {
            return;
        }
        // 收集所有的节点，按节点编号升序排序
        Map<String, FahConditionNode> allNodeMap = new TreeMap<>();
        for (FahConditionNode node : rootNodes.values()) {
            addNode(node, allNodeMap);
        }
        String sourcePage = paramMap.get("sourcePage");
        String sourcePageField = paramMap.get("sourcePageField");
        String sourceBill = paramMap.get("sourceBill");
        String entryNumber = paramMap.get("entryNumber");
        Supplier<DVFPropWinInputParam> supplier = () -> ExtractFieldUtils.buildDVFPropWinInputParam(sourcePage,
                sourcePageField, sourceBill, entryNumber);
        for (FahConditionNode node : allNodeMap.values()) {
            // Each branch's result text says whether this particular event line type is generated.
            Function<FahConditionBranch, String> genMsgFunc = branch -> getGenMsg(branch, evtLineTypeId);

            PairTuple<String, String> nodeInfo = buildNodeDesc(node, supplier, genMsgFunc);
            nodeDescMap.put(nodeInfo.getKey(), nodeInfo.getValue());
        }
    }

    /**
     * <p>构建条件节点的描述信息</p>
     * <p>当字段【字段名称1】的值：</p>
     * <p>1. 等于(具体值)时，生成【事件行类型1】、【事件行类型2】。</p>
     * <p>2. 不等于（具体值）时，生成【事件行类型1】、【事件行类型2】。</p>
     *
     * @param node 当前节点
     * @param supplier DVFPropWinInputParam对象生成提供者
     * @param genMsgFunc 生成信息的提供函数
     * @return 节点描述信息
     */
    protected static PairTuple<String, String> buildNodeDesc(FahConditionNode node,
                                                     Supplier<DVFPropWinInputParam> supplier,
                                                     Function<FahConditionBranch, String> genMsgFunc) {
        // Renders one node as "when field [X] value:" followed by numbered items. Normal branches
        // come in the node's map order, and the default branch takes the next number, so two
        // branches and a default give items 1, 2 and 3. Field comparisons show the other field's
        // display name, constants show their description, and an empty stored value shows nothing.
        StringBuilder stringBuilder = new StringBuilder();
        String oprField = node.getOprField();
        DVFPropWinInputParam dvfPropWinInputParam = supplier.get();
        String fieldDisplayName = TreeBuildUtils2.getTransLongName(oprField, dvfPropWinInputParam).getValue();
        stringBuilder.append(ResManager.loadKDString("当字段【%s】的值：",
                "FahConditionSettingUtil_15", "fi-ai-business", fieldDisplayName));

        int index = 1;
        // 遍历普通分支
        for (FahConditionBranch branch : node.getBranches().values()) {
            stringBuilder.append(index++).append(". ");
            String oprValue;
            if (branch.getOprType() == ConditionOperatorCodeEnum.FieldEqual ||
                    branch.getOprType() == ConditionOperatorCodeEnum.FieldNotEqual) {
                // For field comparisons the stored value is a field path, so it is translated to
                // that field's long display name instead of being parsed as a constant.
                oprValue = TreeBuildUtils2.getTransLongName(branch.getOprValueDB(),
                        dvfPropWinInputParam).getValue();
            } else {
                if (StringUtils.isEmpty(branch.getOprValueDB())) {
                    oprValue = "";
                } else {
                    ConstantValue constantValue = SerializationUtils.fromJsonString(branch.getOprValueDB(), ConstantValue.class);
                    // The stored constant is parsed again from its raw JSON text, so the
                    // description never depends on the converted operand held for execution.
                    oprValue = ObjectConverterFactory.getString(ConstantValueUtil.getDescription(constantValue));
                }
            }
            // The usage-specific function supplies what the branch leads to, such as a jump,
            // generate or not generate, or which extract type runs.
            String genMsg = genMsgFunc.apply(branch);
            stringBuilder.append(ResManager.loadKDString("%1$s（%2$s）时，%3$s；",
                    "FahConditionSettingUtil_16", "fi-ai-business", branch.getOprType().getName(), oprValue, genMsg));
        }
        if (null != node.getDefaultBranch()) {
            FahConditionBranch branch = node.getDefaultBranch();
            stringBuilder.append(index).append(". ");
            String genMsg = genMsgFunc.apply(branch);
            stringBuilder.append(ResManager.loadKDString("否则%s；",
                    "FahConditionSettingUtil_17", "fi-ai-business", genMsg));
        }
        return new PairTuple<>(node.getNodeNumber(), stringBuilder.toString());
    }

    /**
     * 生成事件行条件描述信息
     * @param branch 当前分支
     * @param evtLineTypeId 事件行类型主键
     * @return 描述信息
     */
    protected static String getGenMsg(FahConditionBranch branch, Long evtLineTypeId) {
        // Describes an event-line branch result. A branch with a next node says which node it
        // jumps to. Otherwise the value set whose ref property value equals the event line type
        // decides "generate" or "not generate" from its boolean text. No match gives "not
        // configured".
        String genMsg = "";
        if (StringUtils.isNotEmpty(branch.getNextNodeNo())) {
            genMsg = ResManager.loadKDString("跳转至节点（%s）",
                    "FahConditionSettingUtil_18", "fi-ai-business", branch.getNextNodeNo());
        } else {
            DynamicExtractFieldValueSetData valueSetData = branch.get_finalResultValueCvfCfg();
            if (null == valueSetData) {
                valueSetData = ExtractFieldUtils.loadDynamicExtractFieldValueSetData(branch.getFinalResultDvfCfgId());
            }
            if (null != valueSetData && CollectionUtils.isNotEmpty(valueSetData.getFieldValueSetList())) {
                for (DynamicExtractFieldValueSet valueSet : valueSetData.getFieldValueSetList()) {
                    if (Objects.equals(evtLineTypeId, valueSet.getRefPropValue())) {
                        // Only an explicit true means generate; false, empty or unreadable text
                        // all read as not generate once a matching value set is found.
                        Boolean gen = ObjectConverterFactory.getBoolean(valueSet.getTextValue());
                        if (Boolean.TRUE.equals(gen)) {
                            genMsg = ResManager.loadKDString("生成",
                                    "FahConditionSettingUtil_19", "fi-ai-business");
                        } else {
                            genMsg = ResManager.loadKDString("不生成",
                                    "FahConditionSettingUtil_20", "fi-ai-business");
                        }
                        break;
                    }
                }
            }
        }
        if (StringUtils.isEmpty(genMsg)) {
            genMsg = ResManager.loadKDString("未配置",
                    "FahConditionSettingUtil_21", "fi-ai-business");
        }
        return genMsg;
    }

    /**
     * 生成核算规则描述信息
     * @param branch 当前分支
     * @param targetField 目标字段类型键
     * @param assActIdStr 辅助核算类型
     * @param isCashFlowStr 是否为现金流量
     * @return 描述信息
     */
    private static String getGenMsg2(FahConditionBranch branch, String targetField, String assActIdStr, String isCashFlowStr) {
        // Describes an accounting-rule branch result. A next node first yields a jump message.
        // Value sets are then matched to the requested target field through their page, field and
        // cash-flow flag. With assistant id 0 the first match wins; otherwise the match must also
        // carry the same assistant type. A match gives "execute <type> value". Without any, the
        // result is "not configured".
        String genMsg = "";
        if (StringUtils.isNotEmpty(branch.getNextNodeNo())) {
            genMsg = ResManager.loadKDString("跳转至节点（%s）",
                    "FahConditionSettingUtil_18", "fi-ai-business", branch.getNextNodeNo());
        }
        DynamicExtractFieldValueSetData valueSetData = branch.get_finalResultValueCvfCfg();
        if (null == valueSetData) {
            valueSetData = ExtractFieldUtils.loadDynamicExtractFieldValueSetData(branch.getFinalResultDvfCfgId());
        }
        FahTargetFieldEnum targetFieldEnum = FahTargetFieldEnum.findByNumber(targetField);
        Boolean isCashFlow = ObjectConverterFactory.getBoolean(isCashFlowStr, false);
        // Missing or non-numeric inputs fall back to false and 0, so by default the first value
        // set matching the target field is described regardless of assistant type.
        Long assActId = ObjectConverterFactory.getLong(assActIdStr, 0L);
        if (null != valueSetData && CollectionUtils.isNotEmpty(valueSetData.getFieldValueSetList())) {
            for (DynamicExtractFieldValueSet valueSet : valueSetData.getFieldValueSetList()) {
                DynamicExtractFieldCfg dynExtFieldCfg = valueSet.getDynExtFieldCfg();
                if (dynExtFieldCfg != null) {
                    FahTargetFieldEnum tgtFieldEnum =
                            FahTargetFieldEnum.fromPageAndField(dynExtFieldCfg.getSourcePage(),
                                    dynExtFieldCfg.getSourceField(), isCashFlow);
                    if (targetFieldEnum == tgtFieldEnum) {
                        if (0L == assActId) {
                            genMsg = ResManager.loadKDString("执行“%s”取值",
                                    "FahConditionSettingUtil_22", "fi-ai-business", valueSet.getGetValueType().getDesc().loadKDString());
                            break;
                        } else {
                            if (Objects.equals(assActId, valueSet.getAsstActId())) {
                                genMsg = ResManager.loadKDString("执行“%s”取值",
                                        "FahConditionSettingUtil_22", "fi-ai-business", valueSet.getGetValueType().getDesc().loadKDString());
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (StringUtils.isEmpty(genMsg)) {
            genMsg = ResManager.loadKDString("未配置",
                    "FahConditionSettingUtil_21", "fi-ai-business");
        }
        return genMsg;
    }

    /**
     * 递归收集所有的条件节点放入Map
     * @param node 当前节点
     * @param allNodeMap 所有节点Map，按节点编号升序
     */
    private static void addNode(FahConditionNode node, Map<String, FahConditionNode> allNodeMap) {
        // Depth-first collection of every node reachable through branches. A node number already
        // in the map is skipped, so shared nodes are visited once and a loop between nodes still
        // terminates.
        if (!allNodeMap.containsKey(node.getNodeNumber())) {
            allNodeMap.put(node.getNodeNumber(), node);
            List<FahConditionBranch> allBranches = node.getAllBranches();
            for (FahConditionBranch branch : allBranches) {
                if (null != branch.getNextNode() && !allNodeMap.containsKey(branch.getNextNode().getNodeNumber())) {
                    addNode(branch.getNextNode(), allNodeMap);
                }
            }
        }
    }

    /**
     * 校验使用条件取值的目标字段，并返回相关的目标字段的配置信息
     *
     * @param dataEntity - 数据实体
     * @return List<ThreeTuple < String, Long, String>>
     *  三元组：
     *  item1：目标字段编码
     *  item2：目标字段的辅助核算主键（仅适用于使用用途为核算规则，而且目标字段是辅助核算）
     *  item3：用作显示的目标字段名称
     */
    public static List<ThreeTuple<String, Long, String>> checkAndGetTargetFieldInfo(DynamicObject dataEntity) {
        // Validates the usage and lists the target fields as (number, assistant type id or 0,
        // display name). Accounting rules list chosen fixed targets sorted by enum code, then
        // chosen assistant types. Event lines list line types sorted by name. Bill fields list
        // chosen fields that exist on the source bill, sorted by name. Reverse-add-assistant lists
        // assistant types only. An empty result raises an error.
        String usageCode = dataEntity.getString("usage");
        FahMulConditionUsageEnum usageEnum = FahMulConditionUsageEnum.parseByCode(usageCode);
        if (null == usageEnum) {
            throw new KDBizException(ResManager.loadKDString("请选择用途。",
                    "FahConditionSettingUtil_23", "fi-ai-business"));
        }
        List<ThreeTuple<String, Long, String>> targetFieldList = new ArrayList<>(4);
        switch (usageEnum) {
            case ACCOUNT_RULE:
                String targetFieldOptions = dataEntity.getString("targetfieldoptions");
                if (StringUtils.isNotEmpty(targetFieldOptions)) {
                    // Options are comma-separated target numbers; numbers with no matching enum
                    // are dropped silently.
                    String[] options = targetFieldOptions.split(",");
                    List<FahTargetFieldEnum> targetFieldEnumList = new ArrayList<>(4);
                    for (String option : options) {
                        FahTargetFieldEnum targetFieldEnum = FahTargetFieldEnum.findByNumber(option);
                        if (null != targetFieldEnum) {
                            targetFieldEnumList.add(targetFieldEnum);
                        }
                    }
                    targetFieldEnumList.sort(Comparator.comparingInt(FahTargetFieldEnum::getCode));
                    for (FahTargetFieldEnum targetFieldEnum : targetFieldEnumList) {
                        targetFieldList.add(new ThreeTuple<>(targetFieldEnum.getNumber(), 0L, targetFieldEnum.getName()));
                    }
                }
                // Assistant types are appended after the sorted fixed targets and keep their
                // stored order, so they always come last.
                addAsstActTypeField(dataEntity, targetFieldList);
                break;
            case EVT_LINE_CONDITION:
                addToTargetFieldList(targetFieldList, dataEntity, "evtlinetype", FahTargetFieldEnum.EVT_LINE_CONDITION);
                // Sorted by item3, the display name, so the order follows what the user reads.
                targetFieldList.sort(Comparator.comparing(o -> o.item3));
                break;
            case BILL_FIELD:
                String srcBillType = dataEntity.getString("srcbill_id");
                if (StringUtils.isNotEmpty(srcBillType)) {
                    MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(srcBillType);
                    String billFieldOptions = dataEntity.getString("billfieldoptions");
                    if (StringUtils.isNotEmpty(billFieldOptions)) {
                        String[] options = billFieldOptions.split(",");
                        for (String option : options) {
                            IDataEntityProperty property = dataEntityType.findProperty(option);
                            if (null != property) {
                                String displayName;
                                // When a field has no display name in the current language, its
                                // property key is shown instead.
                                if (property.getDisplayName() != null && StringUtils.isNotEmpty(property.getDisplayName().getLocaleValue())) {
                                    displayName = property.getDisplayName().getLocaleValue();
                                } else {
                                    displayName = property.getName();
                                }
                                targetFieldList.add(new ThreeTuple<>(option, 0L, displayName));
                            }
                        }
                        targetFieldList.sort(Comparator.comparing(o -> o.item3));
                    }
                }
                break;
            case REVERSE_ADD_ASST:
                addAsstActTypeField(dataEntity, targetFieldList);
                break;
            default:
                break;
        }
        if (targetFieldList.isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("请选择目标字段。",
                    "FahConditionSettingUtil_24", "fi-ai-business"));
        }
        return targetFieldList;
    }

    private static void addToTargetFieldList(List<ThreeTuple<String, Long, String>> targetFieldList,
                                             DynamicObject dataEntity, String fieldNum,
                                             FahTargetFieldEnum targetFieldEnum) {
        // A null enum is a programming error, so it is rejected before any data is read.
        if (null == targetFieldEnum) {
            throw new KDBizException("targetFieldEnum is null");
        }
        // The field can hold a multi-select base data collection, whose rows carry the id in
        // "fbasedataid_id" and the referenced object in "fbasedataid", or a plain Long array. An
        // array yields ids only, shown as their number text, and any other value adds nothing.
        if (dataEntity.get(fieldNum) instanceof DynamicObjectCollection) {
            DynamicObjectCollection baseDataList = dataEntity.getDynamicObjectCollection(fieldNum);
            for (DynamicObject baseData : baseDataList) {
                String columnDisplayName = concatColumnDisplayName(baseData,
                        targetFieldEnum == FahTargetFieldEnum.EVT_LINE_CONDITION ? null : targetFieldEnum);
                long baseDataId = baseData.getLong("fbasedataid_id");
                targetFieldList.add(new ThreeTuple<>(targetFieldEnum.getNumber(),
                        baseDataId, columnDisplayName));
            }
        } else if (dataEntity.get(fieldNum) instanceof Long[]) {
            Long[] baseDataIds = (Long[]) dataEntity.get(fieldNum);
            for (Long baseDataId : baseDataIds) {
                String columnDisplayName = String.valueOf(baseDataId);
                targetFieldList.add(new ThreeTuple<>(targetFieldEnum.getNumber(),
                        baseDataId, columnDisplayName));
            }
        }
    }

    protected static void addAsstActTypeField(DynamicObject dataEntity,
                                              List<ThreeTuple<String, Long, String>> targetFieldList) {
        // Plain assistant types are added before cash-flow assistant types, which fixes their
        // relative order in the result.
        addToTargetFieldList(targetFieldList, dataEntity, "asstacttype", FahTargetFieldEnum.ASSTACCTTYPE);
        addToTargetFieldList(targetFieldList, dataEntity, "cashflowasstacttype",
                FahTargetFieldEnum.CASHITEM_ASSTACCTTYPE);
    }

    /**
     * 当使用用途是核算规则或反向增加辅助核算时，字段和辅助核算类型可能多选，
     * 这时候将列名给做组合。
     * 其他情况下无法多选目标字段，直接返回目标字段名称。
     * @param dataEntity dataEntity
     * @return map key - 目标字段编码$辅助核算类型主键
     *             value - 目标字段列名
     */
    public static Map<String, String> getTargetFieldColumnDisplayNameMap(DynamicObject dataEntity) {
        // Builds the column keys and names for the same choices as checkAndGetTargetFieldInfo.
        // Keys come from concatKey; fixed targets and bill fields use 0 as the id, for example
        // "X$0". Nothing is sorted, the LinkedHashMap keeps insertion order, and an empty map is
        // returned instead of raising an error.
        String usageCode = dataEntity.getString("usage");
        FahMulConditionUsageEnum usageEnum = FahMulConditionUsageEnum.parseByCode(usageCode);
        if (null == usageEnum) {
            throw new KDBizException(ResManager.loadKDString("请选择用途。",
                    "FahConditionSettingUtil_23", "fi-ai-business"));
        }
        // key - 目标字段编码$辅助核算类型主键
        // value - columnName
        Map<String, String> columnDisplayNameMap = new LinkedHashMap<>(8);
        switch (usageEnum) {
            case ACCOUNT_RULE:
                String targetFieldOptions = dataEntity.getString("targetfieldoptions");
                if (StringUtils.isNotEmpty(targetFieldOptions)) {
                    String[] options = targetFieldOptions.split(",");
                    List<FahTargetFieldEnum> targetFieldEnumList = new ArrayList<>(4);
                    for (String option : options) {
                        FahTargetFieldEnum targetFieldEnum = FahTargetFieldEnum.findByNumber(option);
                        if (null != targetFieldEnum) {
                            targetFieldEnumList.add(targetFieldEnum);
                        }
                    }
                    for (FahTargetFieldEnum targetFieldEnum : targetFieldEnumList) {
                        // A fixed target has one column at most, so the assistant part of its key
                        // is always 0.
                        String targetFieldKey = concatKey(targetFieldEnum.getNumber(), 0L);
                        columnDisplayNameMap.put(targetFieldKey, targetFieldEnum.getName());
                    }
                }
                // 辅助核算类型可多选，每个选中项对应一列
                addToColumnDisplayNameMap(dataEntity, "asstacttype", FahTargetFieldEnum.ASSTACCTTYPE,
                        columnDisplayNameMap);
                addToColumnDisplayNameMap(dataEntity, "cashflowasstacttype",
                        FahTargetFieldEnum.CASHITEM_ASSTACCTTYPE, columnDisplayNameMap);
                break;
            case EVT_LINE_CONDITION:
                addToColumnDisplayNameMap(dataEntity, "evtlinetype", FahTargetFieldEnum.EVT_LINE_CONDITION,
                        columnDisplayNameMap);
                break;
            case BILL_FIELD:

                String srcBillType = dataEntity.getString("srcbill_id");
                if (StringUtils.isNotEmpty(srcBillType)) {
                    MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(srcBillType);
                    String billFieldOptions = dataEntity.getString("billfieldoptions");
                    if (StringUtils.isNotEmpty(billFieldOptions)) {
                        String[] options = billFieldOptions.split(",");
                        for (String option : options) {
                            IDataEntityProperty property = dataEntityType.findProperty(option);
                            if (null != property) {
                                String displayName;
                                if (property.getDisplayName() != null && StringUtils.isNotEmpty(property.getDisplayName().getLocaleValue())) {
                                    displayName = property.getDisplayName().getLocaleValue();
                                } else {
                                    displayName = property.getName();
                                }
                                String targetFieldKey = concatKey(option, 0L);
                                columnDisplayNameMap.put(targetFieldKey, displayName);
                            }
                        }
                    }
                }
                break;
            case REVERSE_ADD_ASST:
                addToColumnDisplayNameMap(dataEntity, "asstacttype", FahTargetFieldEnum.ASSTACCTTYPE,
                        columnDisplayNameMap);
                addToColumnDisplayNameMap(dataEntity, "cashflowasstacttype", FahTargetFieldEnum.CASHITEM_ASSTACCTTYPE,
                        columnDisplayNameMap);
                break;
            default:
                break;
        }

        return columnDisplayNameMap;
    }

    /**
     * Reads the same value shapes as addToTargetFieldList. The key includes each selected id, so
     * every chosen type gets its own column; a repeated id overwrites its earlier entry.
     */
    private static void addToColumnDisplayNameMap(DynamicObject dataEntity, String fieldNum,
                                                  FahTargetFieldEnum targetFieldEnum,
                                                  Map<String, String> columnDisplayNameMap) {
        if (null == targetFieldEnum) {
            throw new KDBizException("targetFieldEnum is null");
        }
        if (dataEntity.get(fieldNum) instanceof DynamicObjectCollection) {
            DynamicObjectCollection baseDataList = dataEntity.getDynamicObjectCollection(fieldNum);
            for (DynamicObject baseData : baseDataList) {
                String targetFieldKey = concatKey(targetFieldEnum.getNumber(), baseData.getLong("fbasedataid_id"));
                String columnDisplayName = concatColumnDisplayName(baseData,
                        targetFieldEnum == FahTargetFieldEnum.EVT_LINE_CONDITION ? null : targetFieldEnum);
                columnDisplayNameMap.put(targetFieldKey, columnDisplayName);
            }
        } else if (dataEntity.get(fieldNum) instanceof Long[]) {
            Long[] baseDataIds = (Long[]) dataEntity.get(fieldNum);
            for (Long baseDataId : baseDataIds) {
                String targetFieldKey = concatKey(targetFieldEnum.getNumber(), baseDataId);
                String columnDisplayName = String.valueOf(baseDataId);
                columnDisplayNameMap.put(targetFieldKey, columnDisplayName);
            }
        }
    }

    public static String concatColumnDisplayName(DynamicObject baseData, FahTargetFieldEnum targetFieldEnum) {
        // Display text for a selected base data row: its name, or its number when the name is
        // empty, prefixed by the target name and "-" when an enum is given. For example, target
        // "A" with item "B" gives "A-B".
        String baseDataName = baseData.getDynamicObject("fbasedataid").getString("name");
        String baseDataNum = baseData.getDynamicObject("fbasedataid").getString("number");
        String baseDataDisplayName = StringUtils.isEmpty(baseDataName) ? baseDataNum : baseDataName;
        if (null == targetFieldEnum) {
            return baseDataDisplayName;
        }
        return targetFieldEnum.getName() + "-" + baseDataDisplayName;
    }


    /**
     * 查询目标字段个数
     *
     * @param dataEntity - 数据实体
     * @return 目标字段个数
     */
    public static int queryTargetFieldCount(DynamicObject dataEntity) {
        // Any failure, such as a missing usage or no chosen target, is logged at info level and
        // counted as 0 instead of propagating.
        int targetFieldCount = 0;
        try {
            List<ThreeTuple<String, Long, String>> targetFieldList = checkAndGetTargetFieldInfo(dataEntity);
            targetFieldCount = targetFieldList.size();
        } catch (Exception e) {
            // 未选择用途或目标字段时返回0
            logger.info(e.getMessage());
        }
        return targetFieldCount;
    }

    public static DynamicExtractFieldCfg queryDynExtFld(boolean wbBill, FahTargetFieldEnum type) {
        // Picks the dynamic extract field config used to edit one target field's value. The wbBill
        // flag overrides the type entirely. Types not listed return null.
        if (wbBill){
            return ExtractFieldUtils.loadDynamicExtractFieldCfg(FahDynExtFldEnum.valueextract_wb_show.getSourcePage(),
                    FahDynExtFldEnum.valueextract_wb_show.getNumber());
        }
        switch (type) {
            case ASSTACCTTYPE:
                return ExtractFieldUtils.loadDynamicExtractFieldCfg(FahDynExtFldEnum.assgrp_cdt.getSourcePage(),
                        FahDynExtFldEnum.assgrp_cdt.getNumber());
            case CASHITEM_ASSTACCTTYPE:
                return ExtractFieldUtils.loadDynamicExtractFieldCfg(FahDynExtFldEnum.cashflowitemassgrp_cdt.getSourcePage(),
                        FahDynExtFldEnum.cashflowitemassgrp_cdt.getNumber());
            case EVT_LINE_CONDITION:
                return ExtractFieldUtils.loadDynamicExtractFieldCfg(FahDynExtFldEnum.entry_condition.getSourcePage(),
                        FahDynExtFldEnum.entry_condition.getNumber());
            case ACCOUNT:
                return ExtractFieldUtils.loadDynamicExtractFieldCfg(FahDynExtFldEnum.account.getSourcePage(),
                        FahDynExtFldEnum.account.getNumber());
            case CASHITEM_MAIN:
                return ExtractFieldUtils.loadDynamicExtractFieldCfg(FahDynExtFldEnum.cashflowitem.getSourcePage(),
                        FahDynExtFldEnum.cashflowitem.getNumber());
            case CASHITEM_SUP:
                return ExtractFieldUtils.loadDynamicExtractFieldCfg(FahDynExtFldEnum.cashflowsupitem.getSourcePage(),
                        FahDynExtFldEnum.cashflowsupitem.getNumber());
            case VOUCHERTYPE:
                return ExtractFieldUtils.loadDynamicExtractFieldCfg(FahDynExtFldEnum.vouchertype.getSourcePage(),
                        FahDynExtFldEnum.vouchertype.getNumber());
            case ATTACHMENT:
                return ExtractFieldUtils.loadDynamicExtractFieldCfg(FahDynExtFldEnum.attachment.getSourcePage(),
                        FahDynExtFldEnum.attachment.getNumber());
            case FCREATOR:
                return ExtractFieldUtils.loadDynamicExtractFieldCfg(FahDynExtFldEnum.fcreator.getSourcePage(),
                        FahDynExtFldEnum.fcreator.getNumber());
            case SUMMARY:
                return ExtractFieldUtils.loadDynamicExtractFieldCfg(FahDynExtFldEnum.summary.getSourcePage(),
                        FahDynExtFldEnum.summary.getNumber());
        }
        return null;
    }

    // 用于展示窗体的动态取值字段配置
    public static DynamicExtractFieldCfg queryDynExtFldForShowForm(boolean wbBill, FahTargetFieldEnum type) {
        // Variant for display forms: both assistant types share one config and the cash-flow items
        // use the universal configs; the other types match queryDynExtFld.
        if (wbBill){
            return ExtractFieldUtils.loadDynamicExtractFieldCfg(FahDynExtFldEnum.valueextract_wb_show.getSourcePage(),
                    FahDynExtFldEnum.valueextract_wb_show.getNumber());
        }
        switch (type) {
            case ASSTACCTTYPE:
            case CASHITEM_ASSTACCTTYPE:
                return ExtractFieldUtils.loadDynamicExtractFieldCfg(FahDynExtFldEnum.assgrp.getSourcePage(),
                        FahDynExtFldEnum.assgrp.getNumber());
            case EVT_LINE_CONDITION:
                return ExtractFieldUtils.loadDynamicExtractFieldCfg(FahDynExtFldEnum.entry_condition.getSourcePage(),
                        FahDynExtFldEnum.entry_condition.getNumber());
            case ACCOUNT:
                return ExtractFieldUtils.loadDynamicExtractFieldCfg(FahDynExtFldEnum.account.getSourcePage(),
                        FahDynExtFldEnum.account.getNumber());
            case CASHITEM_MAIN:
                return ExtractFieldUtils.loadDynamicExtractFieldCfg(FahDynExtFldEnum.cashflowmainitem_universal.getSourcePage(),
                        FahDynExtFldEnum.cashflowmainitem_universal.getNumber());
            case CASHITEM_SUP:
                return ExtractFieldUtils.loadDynamicExtractFieldCfg(FahDynExtFldEnum.cashflowsupitem_universal.getSourcePage(),
                        FahDynExtFldEnum.cashflowsupitem_universal.getNumber());
            case VOUCHERTYPE:
                return ExtractFieldUtils.loadDynamicExtractFieldCfg(FahDynExtFldEnum.vouchertype.getSourcePage(),
                        FahDynExtFldEnum.vouchertype.getNumber());
            case ATTACHMENT:
                return ExtractFieldUtils.loadDynamicExtractFieldCfg(FahDynExtFldEnum.attachment.getSourcePage(),
                        FahDynExtFldEnum.attachment.getNumber());
            case FCREATOR:
                return ExtractFieldUtils.loadDynamicExtractFieldCfg(FahDynExtFldEnum.fcreator.getSourcePage(),
                        FahDynExtFldEnum.fcreator.getNumber());
            case SUMMARY:
                return ExtractFieldUtils.loadDynamicExtractFieldCfg(FahDynExtFldEnum.summary.getSourcePage(),
                        FahDynExtFldEnum.summary.getNumber());
        }
        return null;
    }

    /**
     * 计算以','分隔的字符串中有效元素个数
     * @param optionStr
     * @return
     */
    public static int getOptionsItemCount(String optionStr) {
        // Counts distinct non-empty items, so "a,,b,a" gives 2 because the empty piece is skipped
        // and the repeated "a" counts once.
        Set<String> fieldSet = new HashSet<>(8);
        if (StringUtils.isNotEmpty(optionStr)) {
            String[] fieldOptions = optionStr.split(",");
            for (String field : fieldOptions) {
                if (StringUtils.isNotEmpty(field)) {
                    fieldSet.add(field);
                }
            }
        }
        return fieldSet.size();
    }

    /**
     * 获取值实际项数
     *
     * @param object
     * @return
     */
    public static int getValueItemCount(Object object) {
        int valueItemCount;
        // Only object arrays match Object[]; a primitive array such as int[] falls through to 0,
        // as do null and any single value.
        if (object instanceof Object[]) {
            valueItemCount = ((Object[]) object).length;
        } else if (object instanceof Collection) {
            valueItemCount = ((Collection<?>) object).size();
        } else if (object instanceof Map) {
            valueItemCount = ((Map<?, ?>) object).size();
        } else {
            valueItemCount = 0;
        }
        return valueItemCount;
    }

    public static String concatKey(String targetFieldNum, Long asstActTypeId) {
        // The "$" joins target number and assistant type id, so ("X", 7L) gives "X$7"; a null id
        // gives "X$null".
        return targetFieldNum + "$" + asstActTypeId;
    }


    /**
     * 复制目标字段动态取值配置项，返回新旧分支Id。
     * @param allTargetFieldCfgMap allTargetFieldCfgMap
     * @return 新的Map<String, DynamicExtractFieldValueSetData>
     */
    public static Map<String, Map<String, DynamicExtractFieldValueSetData>>
    copyTargetFieldCfg(long newConditionId,
                       Map<String, Map<String, DynamicExtractFieldValueSetData>> allTargetFieldCfgMap,
                       Map<Long, Long> oldAndNewBranchIdMap) {
        // Copies every branch's per-target settings for a new condition. Each old branch gets a
        // fresh id from DB.genLongId, and the old-to-new pair goes into the caller's map, with the
        // old key parsed to Long. Inner target keys are kept while each setting is copied with the
        // new branch and condition ids. The returned map is keyed by the new ids as strings.
        Map<String, Map<String, DynamicExtractFieldValueSetData>> copyAllTargetFieldCfgMap = new HashMap<>(8);
        // key：分支id，value：不同目标字段对应的取值配置
        for (Map.Entry<String, Map<String, DynamicExtractFieldValueSetData>> entry : allTargetFieldCfgMap.entrySet()) {
            String branchIdStr = entry.getKey();
            long newBranchId = DB.genLongId("t_fah_dynextfld_valset");
            oldAndNewBranchIdMap.put(ObjectConverterFactory.getLong(branchIdStr), newBranchId);
            // 一行的不同目标字段的配置
            Map<String, DynamicExtractFieldValueSetData> newOneRowFieldCfgMap = new HashMap<>(8);
            copyAllTargetFieldCfgMap.put(String.valueOf(newBranchId), newOneRowFieldCfgMap);
            Map<String, DynamicExtractFieldValueSetData> oneRowFieldCfgMap = entry.getValue();
            for (Map.Entry<String, DynamicExtractFieldValueSetData> dataEntry : oneRowFieldCfgMap.entrySet()) {
                String fieldConcatKey = dataEntry.getKey();
                DynamicExtractFieldValueSetData valueSetData = dataEntry.getValue();
                // 复制出新分支下的取值配置

                DynamicExtractFieldValueSetData newValueSetData = valueSetData.copy(ObjectConverterFactory.getLong(newBranchId), newConditionId);

                newOneRowFieldCfgMap.put(fieldConcatKey, newValueSetData);
            }
        }
        return copyAllTargetFieldCfgMap;
    }

}
