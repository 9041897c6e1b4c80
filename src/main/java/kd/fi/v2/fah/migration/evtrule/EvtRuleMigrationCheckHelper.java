/*
 * Checks an imported event rule's field value-set settings against the current environment and
 * rewrites ids from the source environment to their new ids in place. checkFieldValueSetData picks
 * a check for each value set by its extract type: reference field, mapping or source field. The
 * mapping check covers the mapping group, then each entry through checkMapEntry, which also
 * queries the database for structure entries. All lookups share two maps from the caller, keyed by
 * entity number: old id to new id, and id to number. Problems are added to the errors list and
 * nothing is thrown for them, so one pass can report many faults while every id that does resolve
 * is still rewritten.
 */
package kd.fi.v2.fah.migration.evtrule;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.MainEntityType;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.ExtractTypeEnum;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.datasource.FahQueryEntitySrcComType;
import kd.fi.v2.fah.dto.EvtRuleCheckError;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSet;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetEntry;
import kd.fi.v2.fah.models.event.eventrule.EventRuleModelCfg;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 事件规则类型导入检查帮助类
 */
public class EvtRuleMigrationCheckHelper {

    /**
     * A null config returns with no errors added. Value sets with no extract type are skipped, and
     * types other than the three handled fall through the switch with no check.
     */
    public static void checkFieldValueSetData(DynamicExtractFieldValueSetData fieldCfg,
                                              Map<String, Map<Long, Long>> oldIdAndNewIdMap,
                                              Map<String, Map<Long, String>> idAndNumMap,
                                              EventRuleModelCfg srcData,
                                              List<EvtRuleCheckError> errors,
                                              String lineTypeNum,
                                              String fieldName){
        if(null == fieldCfg){
            return;
        }
        Iterator<DynamicExtractFieldValueSet> iterator = fieldCfg.getFieldValueSetList().iterator();
        while(iterator.hasNext()){
            DynamicExtractFieldValueSet valueSet = iterator.next();

            ExtractTypeEnum getValueType = valueSet.getGetValueType();

            if(null == getValueType){
                continue;
            }

            switch (getValueType){
                case REFERENCE_FIELD:
                    checkForRefField(oldIdAndNewIdMap, idAndNumMap, valueSet, srcData,lineTypeNum, fieldName, errors);
                    break;
                case MAPPING:
                    checkForMapping(oldIdAndNewIdMap, idAndNumMap, iterator, valueSet, srcData, lineTypeNum, fieldName, errors);
                    break;
                case SOURCE_FIELD:
                    checkForField(valueSet, srcData, lineTypeNum, fieldName, errors);
                    break;
            }

        }
    }

    /**
     * Only checks and never rewrites. Both the text value, read as a source field key, and the
     * bill type must be non-blank. An error is recorded when the bill's main entity type cannot be
     * found, or when its getAllFields keys do not include that field.
     */
    protected static void checkForField(DynamicExtractFieldValueSet valueSet, EventRuleModelCfg srcData, String lineTypeNumber, String field, List<EvtRuleCheckError> errors) {
        String billType = valueSet.getBillType();
        if(StringUtils.isNotBlank(valueSet.getTextValue()) && StringUtils.isNotBlank(billType)){
            MainEntityType mainEntityType = FahQueryEntitySrcComType.getMainEntityType(billType);
            if(null == mainEntityType || (StringUtils.isNotEmpty(valueSet.getTextValue())
                    && !mainEntityType.getAllFields().containsKey(valueSet.getTextValue()))){
                String errorMsg = ResManager.loadKDString("事件行类型为“%1$s”的字段“%2$s”取值来源字段“%3$s”在来源单据上不存在，请检查当前环境的单据元数据是否与迁出环境一致。",
                        "EvtRuleMigrationCheckHelper_0", "fi-ai-business", new Object[]{lineTypeNumber, field, valueSet.getTextValue()});
                errors.add(new EvtRuleCheckError(srcData.getName(), errorMsg, true));
            }
        }

    }

    /**
     * A null or zero mapping group id counts as unset and is not checked. The entries are still
     * checked afterwards, whether or not the group resolved.
     */
    protected static void checkForMapping(Map<String, Map<Long, Long>> oldIdAndNewIdMap,
                                          Map<String, Map<Long, String>> idAndNumMap,
                                          Iterator<DynamicExtractFieldValueSet> iterator,
                                          DynamicExtractFieldValueSet valueSet,
                                          EventRuleModelCfg srcData,
                                          String lineTypeNumber,
                                          String field,
                                          List<EvtRuleCheckError> errors){
        // 检查取值映射分组id在当前环境是否存在，不存在则提示
        Long oldId = valueSet.getMappingGroupId();
        if(null != oldId && 0L != oldId){
            Long newId = getBaseIdByOldId("fah_valmap_type_group", oldId, oldIdAndNewIdMap);
            if(null == newId){
                // The number is looked up only for the message. It may be null when the
                // id-to-number map has no entry for this id.
                String number = getNumberById("fah_valmap_type_group", oldId, idAndNumMap);
                String errorMsg = ResManager.loadKDString("事件行类型“%1$s”的字段“%2$s”取值方式为映射关系，但映射分组编码“%3$s”在当前环境不存在，请检查业财数据映射配置。",
                        "EvtRuleMigrationCheckHelper_1", "fi-ai-business", new Object[]{lineTypeNumber, field, number});
                errors.add(new EvtRuleCheckError(srcData.getName(), errorMsg, true));
            }else{
                // The new group id is written back so the imported value set points at the group
                // in the current environment.
                valueSet.setMappingGroupId(newId);
            }
        }

        // 检查取值映射关系字段映射id在当前环境是否存在，不存在则提示
        List<DynamicExtractFieldValueSetEntry> setEntry = valueSet.getFieldValueSetEntry();
        // With no entries there is nothing more to check or remap.
        if(null == setEntry || setEntry.isEmpty()){
            return;
        }

        checkMapEntry(oldIdAndNewIdMap, idAndNumMap, valueSet, setEntry, srcData, lineTypeNumber, field, errors);
    }

    /**
     * For each entry, this resolves the mapping table id, then the target field through its
     * structure attribute number, then any reference-field expression. A null or zero mapping id
     * skips the table and target checks, but the reference check still runs for that entry.
     */
    protected static void checkMapEntry(Map<String, Map<Long, Long>> oldIdAndNewIdMap,
                                        Map<String, Map<Long, String>> idAndNumMap,
                                        DynamicExtractFieldValueSet valueSet,
                                        List<DynamicExtractFieldValueSetEntry> setEntry,
                                        EventRuleModelCfg srcData,
                                        String lineTypeNumber,
                                        String field,
                                        List<EvtRuleCheckError> errors) {

        // 检查映射编码是否存在
        for(DynamicExtractFieldValueSetEntry entry : setEntry){

            Long oldId = entry.getMappingId();

            // This is read before the null check. getNumberById returns null for a null or zero
            // id, so later messages can show a null table number.
            String valMapNumber = getNumberById("fah_valmap_typenew", oldId, idAndNumMap);

            if(null == oldId || 0L == oldId){
                // 未选择映射关系则不检查其它关联字段
            }else{
                Long newId = getBaseIdByOldId("fah_valmap_typenew", oldId, oldIdAndNewIdMap);
                if(null == newId){
                    String errorMsg = ResManager.loadKDString("事件行类型为“%1$s”的字段“%2$s”取值方式为映射关系，但映射表编码“%3$s”在当前环境不存在，请检查业财数据映射配置。",
                            "EvtRuleMigrationCheckHelper_2", "fi-ai-business", new Object[]{lineTypeNumber, field, valMapNumber});
                    errors.add(new EvtRuleCheckError(srcData.getName(), errorMsg, true));
                }else{
                    entry.setMappingId(newId);
                    // 检查映射目标字段是否存在/以及与设置的映射目标字段是否一致
                    oldId = entry.getTargetFieldId();
                    // The target field is checked only after the table resolved, because the new
                    // table id is needed to find the structure entry in this environment.
                    if(null == oldId || 0L == oldId){
                        // 未选择映射目标字段则不检查
                    }else{
                        // For fah_flex_struc, the number map holds a JSON string for each old
                        // entry id, and its attNum is read from it. The entry is then found again
                        // by new table id plus attNum, because entry ids differ between
                        // environments.
                        Map<Long, String> structData = idAndNumMap.get("fah_flex_struc");
                        String attNumJson = structData.get(oldId);
                        JSONObject jsonObject = JSON.parseObject(attNumJson);
                        String attNum = jsonObject.getString("attNum");
                        Long newStructId = getStructIdByIdAndNum(newId, attNum);
                        // getStructIdByIdAndNum returns 0 when no matching row exists, so 0 here
                        // means the attribute is missing from the current structure.
                        if (newStructId == 0L){
                            String errorMsg = ResManager.loadKDString("事件行类型“%1$s”的字段“%2$s”取值方式为映射关系，但映射表“%3$s”的映射源/映射目标字段编码“%4$s”在当前环境不存在，请检查映射结构定义配置。",
                                    "EvtRuleMigrationCheckHelper_3", "fi-ai-business", new Object[]{lineTypeNumber, field, valMapNumber, attNum});
                            errors.add(new EvtRuleCheckError(srcData.getName(), errorMsg, true));
                        }else{
                            entry.setTargetFieldId(newStructId);
                        }
                    }
                }
            }

            // 检查“参考字段配置”定义是否存在
            if(ExtractTypeEnum.REFERENCE_FIELD == entry.getGetValueType()){
                // For reference-field entries, the text value holds the old reference expression
                // id as a string, so it is converted to Long before the lookup.
                oldId = ObjectConverterFactory.getLong(entry.getTextValue());
                if(null == oldId || 0L == oldId){

                }else{
                    Long newId = getBaseIdByOldId("fah_dvf_ref_expr", oldId, oldIdAndNewIdMap);
                    if(null == newId){
                        String number = getNumberById("fah_dvf_ref_expr", oldId, idAndNumMap);
                        String errorMsg = ResManager.loadKDString("事件行类型为“%1$s”的字段“%2$s”取值方式为映射关系，但映射表“%3$s”的映射源/映射目标字段“%4$s”的参考字段在当前环境中不存在，请检查当前环境的参考字段配置。",
                                "EvtRuleMigrationCheckHelper_4", "fi-ai-business", new Object[]{lineTypeNumber, field, valMapNumber, number});
                        errors.add(new EvtRuleCheckError(srcData.getName(), errorMsg, true));
                    }else{
                        // The new id is stored back as a string, keeping the text value format the
                        // conversion above expects.
                        entry.setTextValue(newId.toString());
                    }

                }
            }
        }

    }

    /**
     * Joins the flex structure entries to the value mapping type on its structure id and filters
     * by the new table id and the attribute number. If several rows match, the last one read wins.
     * With no match, the result stays 0.
     */
    private static Long getStructIdByIdAndNum(Long newId, String attNum){
        Long structId = 0L;
        SqlBuilder sql = new SqlBuilder();
        sql.append("select fentryid from t_fah_flex_struc t join t_fah_valmap_type a on t.fid = a.fstrucid where", new Object[0]);
        sql.append(" a.fid = ?", new Object[]{newId});
        sql.append(" and t.fattnum = ?", new Object[]{attNum});
        DataSet dataSet = DB.queryDataSet("EvtRuleMigrationCheckHelper.getStructIdByIdAndNum", FAHCommonConstant.AI, sql);
        // The query failure is kept so that an error during close is attached to it as suppressed
        // and does not hide it, the same way try-with-resources behaves.
        Throwable primaryError = null;
        try{
            while(dataSet.hasNext()){
                Row row = dataSet.next();
                structId = row.getLong("fentryid");
            }
        }catch(Throwable error){
            primaryError = error;
            throw error;
        }finally{
            if (dataSet != null) {
                if (primaryError != null) {
                    try {
                        dataSet.close();
                    } catch (Throwable closeError) {
                        primaryError.addSuppressed(closeError);
                    }
                } else {
                    dataSet.close();
                }
            }
        }
        return structId;
    }

    /**
     * The text value holds the old reference expression id. A blank value skips the check. On
     * success it is replaced with the new id as a string. Otherwise an error names the expression
     * by its number from the source environment.
     */
    protected static void checkForRefField(Map<String, Map<Long, Long>> oldIdAndNewIdMap,
                                           Map<String, Map<Long, String>> idAndNumMap,
                                           DynamicExtractFieldValueSet valueSet,
                                           EventRuleModelCfg srcData,
                                           String lineTypeNumber,
                                           String field,
                                           List<EvtRuleCheckError> errors){
        if(StringUtils.isNotBlank(valueSet.getTextValue())){
            Long newId = getBaseIdByOldId("fah_dvf_ref_expr", ObjectConverterFactory.getLong(valueSet.getTextValue()), oldIdAndNewIdMap);
            if(null == newId){
                String number = getNumberById("fah_dvf_ref_expr", ObjectConverterFactory.getLong(valueSet.getTextValue()), idAndNumMap);
                String errorMsg = ResManager.loadKDString("事件行类型为“%1$s”的字段“%2$s”配置的参考字段“%3$s”在当前环境中不存在，请检查当前环境的参考字段配置。",
                        "EvtRuleMigrationCheckHelper_5", "fi-ai-business", new Object[]{lineTypeNumber, field, number});
                errors.add(new EvtRuleCheckError(srcData.getName(), errorMsg, true));
            }else{
                valueSet.setTextValue(newId.toString());
            }
        }
    }

    /**
     *  通过id获取编码
     * @param entityNumber 对应表实体编码
     * @param id 要查询的id
     * @param idAndNumMap 各元数据对应id/编码的Map
     * @return 编码
     */
    public static String getNumberById(String entityNumber, Long id, Map<String, Map<Long, String>> idAndNumMap){
        // Returns null for a null or zero id, for an entity number not in the map, or for an id
        // the entity's map does not contain.
        if(null != id && 0L != id && idAndNumMap.containsKey(entityNumber)){
            return idAndNumMap.get(entityNumber).get(id);
        }
        return null;
    }

    /**
     *  从迁出环境的旧id获取当前环境的新id
     * @param entityNumber 对应表实体编码
     * @param id 要查询的id
     * @param idMap 各元数据旧id/新id的Map
     * @return 新id
     */
    public static Long getBaseIdByOldId(String entityNumber, Long id, Map<String, Map<Long, Long>> idMap){
        // A mapped new id of zero is treated like a missing one, so callers only need to test for
        // null. For example, with {fah_dvf_ref_expr: {5: 0}}, id 5 gives null.
        if(null != id && 0L != id && idMap.containsKey(entityNumber)){
            Long newId = idMap.get(entityNumber).get(id);
            return (null == newId || 0L == newId)?null:newId;
        }
        return null;
    }
}
