/*
 * A business dimension combination (fah_biz_dim_combine): its basic data, the event line types it
 * applies to, its dimensions by position, and its custom groups with their settings and
 * organizations. Organization numbers are kept so a migration can find the organizations again;
 * buildCustOrgLookupIdx indexes the group setting of each organization.
 */
package kd.fi.v2.fah.models.event.eventrule;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.fi.v2.fah.models.modeling.base.BaseModelCollection;

/**
 * 业务维度组合(fah_biz_dim_combine): 组合的基本信息、适用的事件行类型、按组合中的序号保存的业务维度、
 * 自定义分组及各分组(含系统分组0)的维度配置与适用组织. custOrgId2Number 记录适用组织的 id 与编码, 迁移时
 * 按编码找回组织.
 */
public class BizDimGrpTypeCfgDTO extends BaseModelCollection<Integer, BizDimGrpItemDTO> implements Iterable<BizDimGrpItemDTO> {

    private static final long serialVersionUID = 1L;

    private OrmLocaleValue multiLangName;

    private String status;

    private boolean enable;

    private Long masterId;

    private boolean sysReserved;

    /**
     * The three lists and the map start empty, and their setters turn null into an empty
     * collection, so callers can iterate or add without null checks.
     */
    private List<EvtLineTypeSimpleDTO> evtLineType = new ArrayList<>();

    private List<BizDimCustomGrpCfgDTO> customGrpCfgDTOS = new ArrayList<>();

    private List<BizDimTypeCustomCfgDTO> customCfgDTOS = new ArrayList<>();

    /**
     * LinkedHashMap keeps organizations in the order they were first added; its size is used as
     * the capacity hint in buildCustOrgLookupIdx.
     */
    private Map<Long, String> custOrgId2Number = new LinkedHashMap<>();

    /**
     * 组织id -> 适用该组织的分组配置, 由 buildCustOrgLookupIdx 建立
     */
    @JsonIgnore
    @JSONField(serialize = false, deserialize = false)
    private transient Map<Long, BizDimTypeCustomCfgDTO> custOrgLookupIdx = new HashMap<>();

    public BizDimGrpTypeCfgDTO() {
    }

    /**
     * id, number and name are fields inherited from BaseModelCollection; the dimension items and
     * all lists start empty.
     */
    public BizDimGrpTypeCfgDTO(Long id, String number, String name) {
        super();
        this.id = id;
        this.number = number;
        this.name = name;
    }

    @Override
    public Iterator<BizDimGrpItemDTO> iterator() {
        // Walks the dimension items held in the inherited collection, not the custom groups.
        return collections.iterator();
    }

    @JsonIgnore
    @JSONField(serialize = false, deserialize = false)
    public boolean isEmpty() {
        return collections.isEmpty();
    }

    public OrmLocaleValue getMultiLangName() {
        return multiLangName;
    }

    public void setMultiLangName(OrmLocaleValue multiLangName) {
        this.multiLangName = multiLangName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public Long getMasterId() {
        return masterId;
    }

    public void setMasterId(Long masterId) {
        this.masterId = masterId;
    }

    public boolean isSysReserved() {
        return sysReserved;
    }

    public void setSysReserved(boolean sysReserved) {
        this.sysReserved = sysReserved;
    }

    public List<EvtLineTypeSimpleDTO> getEvtLineType() {
        return evtLineType;
    }

    public void setEvtLineType(List<EvtLineTypeSimpleDTO> evtLineType) {
        this.evtLineType = evtLineType == null ? new ArrayList<>() : evtLineType;
    }

    public void addEvtLineType(EvtLineTypeSimpleDTO lineType) {
        evtLineType.add(lineType);
    }

    public List<BizDimCustomGrpCfgDTO> getCustomGrpCfgDTOS() {
        return customGrpCfgDTOS;
    }

    public void setCustomGrpCfgDTOS(List<BizDimCustomGrpCfgDTO> customGrpCfgDTOS) {
        this.customGrpCfgDTOS = customGrpCfgDTOS == null ? new ArrayList<>() : customGrpCfgDTOS;
    }

    public void addCustomGrpCfgDTO(BizDimCustomGrpCfgDTO customGrpCfgDTO) {
        customGrpCfgDTOS.add(customGrpCfgDTO);
    }

    public List<BizDimTypeCustomCfgDTO> getCustomCfgDTOS() {
        return customCfgDTOS;
    }

    /**
     * 分组0(系统)的启用、必录是各维度本身的设置: 同一序号的维度按分组各读一行时, 保留的那行可能属于自定义分组
     */
    public void setCustomCfgDTOS(List<BizDimTypeCustomCfgDTO> customCfgDTOS) {
        // Items must already be in the collection before this setter runs; if it is called while
        // the collection is empty, the system group flags are stored but never copied to the
        // items.
        this.customCfgDTOS = customCfgDTOS == null ? new ArrayList<>() : customCfgDTOS;
        for (BizDimTypeCustomCfgDTO customCfgDTO : this.customCfgDTOS) {
            // The null check comes first because comparing a Long with 0L unboxes it and would
            // throw on a null id.
            if (customCfgDTO.getId() != null && customCfgDTO.getId() == 0L) {
                for (BizDimGrpItemDTO item : collections) {
                    // Every item is overwritten, set bit or not: with enabled bits {0, 2} and
                    // required bits {2}, the item at seq 1 becomes disabled and optional and the
                    // item at seq 2 enabled and required; if several entries have id 0, the last
                    // one wins.
                    item.setEnable(customCfgDTO.getCustFlags()[0].get(item.getSeq()));
                    item.setRequired(customCfgDTO.getCustFlags()[1].get(item.getSeq()));
                }
            }
        }
    }

    public Map<Long, String> getCustOrgId2Number() {
        return custOrgId2Number;
    }

    public void setCustOrgId2Number(Map<Long, String> custOrgId2Number) {
        this.custOrgId2Number = custOrgId2Number == null ? new LinkedHashMap<>() : custOrgId2Number;
    }

    public void addCustOrgId2Number(Long orgId, String orgNumber) {
        // Re-adding an existing organization id replaces its number but keeps its first position
        // in the map.
        custOrgId2Number.put(orgId, orgNumber);
    }

    /**
     * 按各分组配置的适用组织建立 组织id -> 分组配置 的索引; 一个组织出现在多个分组时取后者
     */
    public void buildCustOrgLookupIdx() {
        // A new map is built on each call; the index is transient and left out of JSON, so a
        // deserialized instance holds no lookup entries (null after Java deserialization) until
        // this runs.
        custOrgLookupIdx = new HashMap<>(custOrgId2Number.size() + 1);
        for (BizDimTypeCustomCfgDTO customCfg : customCfgDTOS) {
            // getMatchOrgIds does not return null, so a group without organizations adds nothing;
            // with organization 5 in group A and then group B, the index maps 5 to B.
            for (Long orgId : customCfg.getMatchOrgIds()) {
                custOrgLookupIdx.put(orgId, customCfg);
            }
        }
    }

    @Override
    public String toString() {
        // Leaves out name, status, enable, masterId and the lookup index.
        return "BizDimGrpTypeCfgDTO{id=" + id + ", number='" + number + "', evtLineType=" + evtLineType
                + ", collections=" + collections + ", customGrpCfgDTOS=" + customGrpCfgDTOS
                + ", customCfgDTOS=" + customCfgDTOS + ", custOrgId2Number=" + custOrgId2Number + '}';
    }
}
