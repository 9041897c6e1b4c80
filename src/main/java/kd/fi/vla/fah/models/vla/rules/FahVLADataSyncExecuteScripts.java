/*
 * Prepares the data-sync run of a structure by combining a map of select-column names to result
 * positions with a structure sync configuration. From these it finds the fields whose values need
 * conversion, builds the insert column list with its database route, and assembles the full field
 * list of the target. The sync config, the select positions and the optional dimension-to-column
 * mapping must be set before these methods run, and several methods read the config without
 * checking it first. The config, field cache and column mapping are transient and excluded from
 * JSON, so they must be supplied again after deserialization.
 */
package kd.fi.vla.fah.models.vla.rules;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import kd.bos.db.DBRoute;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.autogen.enums.clickhouse.FahVLATemplateEnum;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.sqlbuilder.impl.BaseInsertSqlBuilder;
import kd.fi.vla.fah.constant.FahVLACommonConstant;
import kd.fi.vla.fah.constant.enums.cdc.DimCategoryEnum;
import kd.fi.vla.fah.constant.enums.vla.VLAFieldDimTypeEnum;
import kd.fi.vla.fah.models.vla.FahVLABaseDataScripts;
import kd.fi.vla.fah.models.vla.structures.FahVLAStructureFieldConfig;
import kd.fi.vla.fah.models.vla.structures.FahVLAStructureSyncConfig;

public class FahVLADataSyncExecuteScripts extends FahVLABaseDataScripts<VLADataSyncRule> {
    /**
     * Maps each select column name to its position in the select result; the insertion order is
     * also the column order used for the insert.
     */
    protected LinkedHashMap<String, Integer> selectFieldPos;
    protected transient FahVLAStructureSyncConfig _structureSyncConfig;
    /**
     * Filled by the first getStructureFields call and never reset, so later changes to the config
     * or the select positions are not reflected.
     */
    protected transient FahVLAStructureFieldConfig[] _structure_fields_cache;
    protected int dataDirectionFieldIndex;
    @JsonIgnore
    @JSONField(serialize = false)
    protected transient LinkedHashMap<String, String> _regDimToExtTabColMap_ref;

    public FahVLADataSyncExecuteScripts() {}

    public FahVLADataSyncExecuteScripts(Long id, Long structureId, int refStructureVerNum, String regTableNum,
                                        long schemeId) {
        super(id, structureId, refStructureVerNum, regTableNum, schemeId);
        this.dataDirectionFieldIndex = 0;
    }

    @JsonIgnore
    @JSONField(serialize = false)
    public boolean isSupportDirectSelectInsert() {
        // With no sync config the answer is always false.
        return this._structureSyncConfig != null ? this._structureSyncConfig.isSupportDirectSelectInsert() : Boolean.FALSE;
    }

    @JsonIgnore
    @JSONField(serialize = false)
    public PairTuple<Boolean, FahVLAStructureFieldConfig>[] getNeedConvertValueFields() {
        // Fails at once, because without structure fields there is nothing to match against the
        // select list.
        if (this._structureSyncConfig == null || this._structureSyncConfig.getFields() == null
                || this._structureSyncConfig.getFields().isEmpty()) {
            throw new IllegalArgumentException("Structure Sync Config is null or Structure Fields is empty!");
        }
        List<PairTuple<Boolean, FahVLAStructureFieldConfig>> fieldList = new LinkedList<>();
        for (FahVLAStructureFieldConfig fieldConfig : this._structureSyncConfig.getFields().values()) {
            if (!fieldConfig.isNeedConvertValue()) { continue; }
            int pos;
            // Field numbers are lower-cased with Locale.ROOT before the lookup, so the
            // select-position keys are expected in lower case. A field that needs conversion but
            // is absent from the select raises an error instead of being skipped.
            if ((pos = this.selectFieldPos.getOrDefault(fieldConfig.getNumber().toLowerCase(Locale.ROOT), -1))
                    < 0) {
                throw new IllegalArgumentException("Fields in the cache that require conversion of encoded values : field number : "
                        + fieldConfig.getNumber() + " in Select SQL not exist");
            }
            // Writes the select position into the shared field config, so a field found at
            // position 5 gets value store index 5 and converters can read that column from a
            // result row.
            fieldConfig.setValueStoreIndex(pos);
            // The pair's key is true only for AssistProp fields, which lets callers tell them
            // apart from other converted fields.
            fieldList.add(new PairTuple<>(fieldConfig.getDataType() == DataValueTypeEnum.AssistProp, fieldConfig));
        }
        return fieldList.toArray(new PairTuple[fieldList.size()]);
    }

    @JsonIgnore
    @JSONField(serialize = false)
    public BaseInsertSqlBuilder createInsertSqlBuilder() {
        BaseInsertSqlBuilder builder = BaseInsertSqlBuilder.create(this.id, this.regTableNum);
        // The config is dereferenced without a check, so it must be set before building.
        String dbRouteKey = this._structureSyncConfig.getTabDBRouteKey();
        DBRoute dbRoute;
        if (dbRouteKey == null) {
            // A config without its own route key falls back to the FAH route.
            dbRoute = FAHCommonConstant.FAH;
        } else {
            dbRoute = DBRoute.of(dbRouteKey);
        }
        builder.setDbRoute(dbRoute);
        final boolean needConvertField = this._regDimToExtTabColMap_ref != null && !this._regDimToExtTabColMap_ref
                .isEmpty();
        // Columns are added in the select map's iteration order, so each insert column lines up
        // with the select column at the same position.
        for (String insertFields : this.selectFieldPos.keySet()) {
            if (needConvertField) {
                // When a mapping is present every select key is translated, so each column is
                // inserted under its mapped external name instead of its select name.
                builder.addFixPosColumn(this._regDimToExtTabColMap_ref.get(insertFields));
                continue;
            }
            builder.addFixPosColumn(insertFields);
        }
        return builder;
    }

    @JsonIgnore
    @JSONField(serialize = false)
    public FahVLAStructureFieldConfig[] getStructureFields() {
        if (this._structure_fields_cache != null) { return this._structure_fields_cache; }
        List<FahVLAStructureFieldConfig> buf = new LinkedList<>();
        int i = 0;
        // Fixed template fields come first; only the five listed cases get a type and length, and
        // the default branch drops any other template field.
        for (FahVLATemplateEnum field : FahVLACommonConstant.VLA_Model_Fixed_Template_Field) {
            DataValueTypeEnum dataValueType;
            int fieldLength;
            switch (field) {
                case TransDirection: {
                    dataValueType = DataValueTypeEnum.String;
                    fieldLength = 3;
                    break;
                }
                case RuleVersion: {
                    dataValueType = DataValueTypeEnum.Int32;
                    fieldLength = 2;
                    break;
                }
                case Id:
                case CDCTaskId: {
                    dataValueType = DataValueTypeEnum.Int;
                    fieldLength = 4;
                    break;
                }
                case BookedDate: {
                    dataValueType = DataValueTypeEnum.Date;
                    fieldLength = 0;
                    break;
                }
                default: {
                    continue;
                }
            }
            buf.add(new FahVLAStructureFieldConfig(i + 1L, field.getDBFieldNumber(), field.getDBFieldNumber(), i++,
                    DimCategoryEnum.UJ_CONSTANT_FIELD, VLAFieldDimTypeEnum.Dimension, dataValueType, fieldLength));
        }
        LinkedHashMap<String, FahVLAStructureFieldConfig> fieldMap;
        if (this._structureSyncConfig != null && this._structureSyncConfig.getFields() != null) {
            fieldMap = this._structureSyncConfig.getFields();
            if (!fieldMap.isEmpty()) {
                FahVLAStructureFieldConfig fieldConfig;
                // Structure fields follow in select order; a select key with no matching structure
                // field is skipped, so the list can be shorter than the select.
                for (String fieldNumber : this.getSelectFieldPos().keySet()) {
                    if ((fieldConfig = fieldMap.get(fieldNumber)) == null) { continue; }
                    buf.add(fieldConfig);
                }
            }
        }
        // Stores the array so every later call returns this same instance.
        return this._structure_fields_cache = buf.toArray(new FahVLAStructureFieldConfig[buf.size()]);
    }

    @JsonIgnore
    @JSONField(serialize = false)
    public FahVLAStructureSyncConfig getStructureSyncConfig() {
        return _structureSyncConfig;
    }

    public void setStructureSyncConfig(FahVLAStructureSyncConfig _structureSyncConfig) {
        this._structureSyncConfig = _structureSyncConfig;
    }

    public LinkedHashMap<String, Integer> getSelectFieldPos() {
        return selectFieldPos;
    }

    public void setSelectFieldPos(LinkedHashMap<String, Integer> selectFieldPos) {
        this.selectFieldPos = selectFieldPos;
    }

    public int getDataDirectionFieldIndex() {
        return dataDirectionFieldIndex;
    }

    public void setDataDirectionFieldIndex(int dataDirectionFieldIndex) {
        this.dataDirectionFieldIndex = dataDirectionFieldIndex;
    }

    @JsonIgnore
    @JSONField(serialize = false)
    public LinkedHashMap<String, String> get_regDimToExtTabColMap_ref() {return _regDimToExtTabColMap_ref;}

    @JsonIgnore
    @JSONField(serialize = false)
    public void set_regDimToExtTabColMap_ref(LinkedHashMap<String, String> _regDimToExtTabColMap_ref) {
        this._regDimToExtTabColMap_ref = _regDimToExtTabColMap_ref;
    }
}
