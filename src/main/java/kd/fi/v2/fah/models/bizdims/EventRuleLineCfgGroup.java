/*
 * Collects the event rule line configurations that read one bill entity and one of its entries,
 * and builds the query that fetches their source data. The constructor seeds the select list with
 * the bill primary key and, when the entry differs from the bill, with the entry primary key. Each
 * addLineCfg call then appends the fields its value handles need and files those handles by line
 * id and dimension id. getSelect and getOrderBy build their strings once and cache them, so every
 * addLineCfg call must come before them. setFieldAliasInfoByAuto turns the same ordered field list
 * into positional aliases, and getSqlPrefix reads those aliases.
 */
package kd.fi.v2.fah.models.bizdims;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.datasource.FahQueryEntitySrcType;
import kd.fi.v2.fah.getvaluehandle.datainterface.IGetValueHandle;
import kd.fi.v2.fah.getvaluehandle.factory.GetValueHandleFactory;
import kd.fi.v2.fah.models.event.eventrule.BizDimGetValueCfgDTO;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;
import kd.fi.v2.fah.models.event.eventrule.EventRuleLineCfg;
import kd.fi.v2.fah.models.event.eventrule.FieldAliasInfo;
import kd.fi.v2.fah.models.xla.AutoSetValueHandle;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;
import kd.fi.v2.fah.utils.EventRuleUtils;
import kd.fi.v2.fah.utils.StringUtils;

public class EventRuleLineCfgGroup {
    private final String entityName;

    private final String entryEntityName;

    /**
     * Keyed by the field number as first added; each value pairs the full query field number with
     * its underscore alias. Insertion order is kept, so the primary keys always come first, and
     * this order fixes the column order of both getSelect and setFieldAliasInfoByAuto.
     */
    private final Map<String, PairTuple<String, String>> selectFieldNumMap;

    /**
     * 单据主键
     * */
    private final String pkField;

    /**
     * 单据分录主键
     * */
    private final String entryPkField;

    /**
     * 单据分录主键（别名， 用"."替换为"_")
     * */
    private final String entryPkFieldAlias;

    /**
     * Built lazily by getSelect and never reset, so fields added afterwards are not included.
     */
    private String select;

    private String orderBy;

    /**
     * 字段的别名及位置信息
     * */
    private final BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos;

    /**
     * Maps a line config id to a map from dimension inner id to handle; the outer LinkedHashMap
     * keeps lines in the order they first got a handle.
     */
    private final Map<Long, Map<Long, AutoSetValueHandle>> fieldHandle = new LinkedHashMap<>();

    private final Map<Long, EventRuleLineCfg> eventRuleLineCfgMap = new HashMap<>(8);

    public EventRuleLineCfgGroup(String entityName, String entryEntityName) {
        this.entityName = entityName;
        this.entryEntityName = entryEntityName;
        this.selectFieldNumMap = new LinkedHashMap<>(16);
        this.fieldAliasInfos = new BaseMutableArrayMapStorage<>();

        // 获取数据对象
        MainEntityType dataEntityType = FahQueryEntitySrcType.getMainEntityType(entityName);
        pkField = dataEntityType.getPrimaryKey().getName();
        // 放入主键字段
        this.selectFieldNumMap.put(pkField, new PairTuple<>(pkField, pkField));

        // 与主键相等，则不单独处理
        if (Objects.equals(entityName, entryEntityName)) {
            // Entry rows are the bill rows themselves, so the bill key doubles as entry key and no
            // second key column is selected.
            this.entryPkField = pkField;
            this.entryPkFieldAlias = pkField;
        } else {
            // 分录真实信息
            EntityType entityType = dataEntityType.getAllEntities().get(entryEntityName);
            // 分录主键信息
            String entryPkFieldShort = entityType.getPrimaryKey().getName();
            // The entry key is qualified with its entry path, and the alias swaps each dot for an
            // underscore, so a full number a.id gets the alias a_id.
            String entryPkFieldFull = EventRuleUtils.getFieldFullNum(entityType, entryPkFieldShort);
            this.entryPkField = entryPkFieldFull;
            this.entryPkFieldAlias = entryPkFieldFull.replace(".", "_");

            this.selectFieldNumMap.put(this.entryPkField, new PairTuple<>(entryPkFieldFull, entryPkFieldAlias));
        }
    }

    public String getEntityName() {
        return entityName;
    }

    public String getEntryEntityName() {
        return entryEntityName;
    }

    public EventRuleLineCfg getEventRuleLineCfg(Long genEvtLineRuleId) {
        return this.eventRuleLineCfgMap.get(genEvtLineRuleId);
    }

    public Set<Long> getEventRuleLineCfgIds() {
        return this.eventRuleLineCfgMap.keySet();
    }

    public void addLineCfg(EventRuleLineCfg eventRuleLineCfg) {
        // A config whose id is already present replaces the earlier one here, but the handles and
        // selected fields that the earlier one added stay.
        this.eventRuleLineCfgMap.put(eventRuleLineCfg.getId(), eventRuleLineCfg);

        for(BizDimGetValueCfgDTO bizDimGetValueCfgDTO : eventRuleLineCfg.getBizDimGrpGetValueCfgs()) {
            // 先拿自定义，拿不到拿预设的
            DynamicExtractFieldValueSetData valueSetData = Optional
                    .ofNullable(bizDimGetValueCfgDTO.getCustomCfgGrp())
                    .orElseGet(bizDimGetValueCfgDTO::getSysPresetCfgGrp);
            // With neither a custom nor a preset config, the dimension gets no handle and adds no
            // fields.
            if (null == valueSetData) {
                continue;
            }

            IGetValueHandle getValueHandle = GetValueHandleFactory.getGetValueHandle(valueSetData);
            // If the factory returns no handle, the dimension is skipped in the same way.
            if (null == getValueHandle) {
                continue;
            }

            AutoSetValueHandle setValueHandle =
                    new AutoSetValueHandle(getValueHandle, bizDimGetValueCfgDTO.getIndex());
            // A second config for the same dimension inner id in one line replaces the first
            // handle.
            fieldHandle.computeIfAbsent(eventRuleLineCfg.getId(), k -> new HashMap<>())
                    .put(bizDimGetValueCfgDTO.getDimInnerId(), setValueHandle);

            // Each source field the handle needs joins the select list. A field key that is
            // already present keeps its position and only has its value replaced, so repeated
            // fields across lines never add columns.
            for (String field : getValueHandle.dataCompiler()) {
                String fieldFullNum = EventRuleUtils.getFieldFullNumByBillType(this.entityName, field);
                String fieldFullNumAlias = fieldFullNum.replace(".", "_");
                this.selectFieldNumMap.put(field, new PairTuple<>(fieldFullNum, fieldFullNumAlias));
            }
        }
    }

    public Map<Long, Map<Long, AutoSetValueHandle>> getFieldHandle() {
        return fieldHandle;
    }

    public BaseMutableArrayMapStorage<String, FieldAliasInfo> getFieldAliasInfos() {
        return fieldAliasInfos;
    }

    /**
     * Returns an empty string until setFieldAliasInfoByAuto has filled fieldAliasInfos.
     */
    public String getSqlPrefix() {
        List<String> list = new LinkedList<>();
        for (Iterator iterator = this.fieldAliasInfos.iterator(); iterator.hasNext();) {
            FieldAliasInfo fieldAliasInfo = (FieldAliasInfo) iterator.next();
            list.add(fieldAliasInfo.getQueryFieldNumber() + " " + fieldAliasInfo.getAlias());
        }

        return StringUtils.join(list.toArray(), ",");
    }

    /**
     * Walks the ordered select fields and gives the n-th field the alias "f" + n, with read and
     * write position n. For example, the bill primary key, which is always first, becomes f0 at
     * position 0.
     */
    public void setFieldAliasInfoByAuto() {
        int index = 0;
        for (Map.Entry<String, PairTuple<String, String>> entry : this.selectFieldNumMap.entrySet()) {
            FieldAliasInfo info = new FieldAliasInfo(entry.getKey(), "f" + index);
            info.setReadPos(index);
            info.setWritePos(index);
            info.setQueryFieldNumber(entry.getValue().getKey());
            fieldAliasInfos.add(info);
            index++;
        }
    }

    @Override
    public String toString() {
        return "EventRuleLineCfgGroup{" +
                "entityName='" + entityName + '\'' +
                ", entryEntityName='" + entryEntityName + '\'' +
                ", selectFieldNumMap=" + selectFieldNumMap +
                ", pkField='" + pkField + '\'' +
                ", entryPkField='" + entryPkField + '\'' +
                ", entryPkFieldAlias='" + entryPkFieldAlias + '\'' +
                ", select='" + select + '\'' +
                ", orderBy='" + orderBy + '\'' +
                ", eventRuleLineCfgMap=" + eventRuleLineCfgMap +
                '}';
    }

    /**
     * Joins "full number alias" pairs with commas. These aliases are the underscore forms, not the
     * f0, f1 aliases that setFieldAliasInfoByAuto assigns.
     */
    public String getSelect() {
        if (null == select) {
            StringBuilder stringBuilder = new StringBuilder();
            boolean isFirst = true;
            for (PairTuple<String, String> fieldNumTuple : this.selectFieldNumMap.values()) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    stringBuilder.append(",");
                }
                stringBuilder.append(fieldNumTuple.getKey())
                        .append(" ")
                        .append(fieldNumTuple.getValue());
            }
            select = stringBuilder.toString();
        }

        return select;
    }

    public String getPkField() {
        return pkField;
    }

    public String getEntryPkField() {
        return entryPkField;
    }

    public String getEntryPkFieldAlias() {
        return entryPkFieldAlias;
    }

    /**
     * Sorts by bill key, and then by entry key when the two differ, so the rows of one bill come
     * together in entry key order; the result is cached on the first call.
     */
    public String getOrderBy() {
        if (null == orderBy) {
            if (Objects.equals(this.pkField, this.entryPkField)) {
                orderBy = this.pkField;
            } else {
                orderBy = String.join(",", this.pkField, this.entryPkField);
            }
        }

        return orderBy;
    }
}
