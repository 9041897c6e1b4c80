/*
 * Reads business dimension combinations and their entry, custom-group and organization-mapping
 * rows into a single BizDimGrpTypeCfgDTO, and turns such a DTO back into unsaved DynamicObjects
 * for the same entities. On read, every entry row becomes an item, and its enabled and required
 * flags are also recorded against its custom group (group 0 for the system rows) at the row's
 * zero-based position. Organizations are then attached per group. On write, system rows are
 * emitted first with group 0, then one row per item for each non-zero custom group, built from
 * that group's flag bit sets. The stored fseq is one-based and the DTO seq is zero-based, so the
 * two directions shift by one.
 */
package kd.fi.v2.fah.dao;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.dao.event.FahBizDimComDao;
import kd.fi.v2.fah.models.event.eventrule.BizDimCustomGrpCfgDTO;
import kd.fi.v2.fah.models.event.eventrule.BizDimGrpItemDTO;
import kd.fi.v2.fah.models.event.eventrule.BizDimGrpTypeCfgDTO;
import kd.fi.v2.fah.models.event.eventrule.BizDimTypeCustomCfgDTO;
import kd.fi.v2.fah.models.event.eventrule.EvtLineDimGrpGetValueCfgCollection;
import kd.fi.v2.fah.models.event.eventrule.EvtLineTypeSimpleDTO;

public class BizDimGrpDao {

  /**
   * 查询事项生成规则配置
   *
   * @param evtLineFId 事项ID
   * @return 事项生成规则配置
   */
  public EvtLineDimGrpGetValueCfgCollection getEvtLineDimGrpCfgCollection(Long evtLineFId) {
    EvtLineDimGrpGetValueCfgCollection dimGetValueCfgDTOS = new EvtLineDimGrpGetValueCfgCollection();
    // The caller-provided rule id is bound as a parameter, and try-with-resources closes the
    // DataSet even when reading a row fails.
    try (DataSet dataSet = getDimGrpEntryInfo(evtLineFId)) {
      while (dataSet.hasNext()) {
        Row row = dataSet.next();
        // Every row is filtered to the same fentryid, so repeated sets store the same value; with
        // no matching rows the id stays unset.
        dimGetValueCfgDTOS.setEvtLineRuleId(row.getLong("fentryid"));
      }

    }
    return dimGetValueCfgDTOS;
  }

  /**
   * The DataSet is returned open, so the caller owns it and must close it, as
   * getEvtLineDimGrpCfgCollection does.
   */
  public static DataSet getDimGrpEntryInfo(Long evtLineRuleId) {
    SqlBuilder sql = new SqlBuilder();
    sql.append(
        "select a.fid,a.fentryid,a.fseq,a.fenable,a.fevtlinetypeid,a.fDimGrpTypeId,b.fdetailid,b.fdiminnerid,b.fsyspresetcfgid,b.fcustomcfgid",
        new Object[0]);
    sql.append(
        "from t_fah_evtline_gen_rule a join t_fah_evtline_dimgrp_cfg b on a.fentryid = b.fentryid and a.fentryid = ?",
        new Object[]{evtLineRuleId});
    return DB.queryDataSet(BizDimGrpDao.class.getName(), FAHCommonConstant.AI, sql);
  }

  /**
   * Returns null when no combination has this id. The custom-group configs are fully populated
   * before buildCustOrgLookupIdx runs at the end, which is why that call comes last.
   */
  public BizDimGrpTypeCfgDTO getBizDimGrpTypeCfgDTO(Long bizDimGrpId) {
    DynamicObject bizDimGrp = queryBizDimGrp(bizDimGrpId);
    if (bizDimGrp == null) {
      return null;
    }
    BizDimGrpTypeCfgDTO dimGrpTypeCfgDTO = new BizDimGrpTypeCfgDTO(bizDimGrp.getLong("id"),
        bizDimGrp.getString("number"), bizDimGrp.getString(
        "name"));
    // 多语言都取为默认语言
    OrmLocaleValue mulName = (OrmLocaleValue)bizDimGrp.get("name");
    // Only when a locale value exists is it replaced by the default item, so every language reads
    // the default text.
    if (null!=mulName && null!=mulName.getLocaleValue()) {
      mulName.setLocaleValue(mulName.getDefaultItem());
    }
    dimGrpTypeCfgDTO.setMultiLangName(mulName);
    dimGrpTypeCfgDTO.setStatus(bizDimGrp.getString("status"));
    dimGrpTypeCfgDTO.setEnable(bizDimGrp.getBoolean("enable"));
    dimGrpTypeCfgDTO.setMasterId(bizDimGrp.getLong("masterid"));
    dimGrpTypeCfgDTO.setSysReserved(bizDimGrp.getBoolean("issysreserved"));
    // evt_line_types
    DynamicObjectCollection evtLineType = bizDimGrp.getDynamicObjectCollection("evtlinetype");
    for (DynamicObject evtLineTypeItem : evtLineType) {
      DynamicObject obj = evtLineTypeItem.getDynamicObject("fbasedataid");
      dimGrpTypeCfgDTO.addEvtLineType(new EvtLineTypeSimpleDTO(obj.getLong("id"), obj.getString("number")));
    }

    DynamicObjectCollection groupData = DaoFactory.getInstance(FahBizDimComDao.class).queryGroupData(
        bizDimGrpId);
    for (DynamicObject grpData : groupData) {
      BizDimCustomGrpCfgDTO grpCfgDTO = new BizDimCustomGrpCfgDTO();
      grpCfgDTO.setId(grpData.getLong("id"));
      grpCfgDTO.setName(grpData.getString("name"));
      grpCfgDTO.setNumber(grpData.getString("number"));
      grpCfgDTO.setSeq(grpData.getInt("fseq"));
      grpCfgDTO.setBizDimGrpId(grpData.getLong("dimgrpid"));
      dimGrpTypeCfgDTO.addCustomGrpCfgDTO(grpCfgDTO);
    }

    // entry
    DynamicObjectCollection objectCollection = queryBizDimGrpEn(bizDimGrpId);
    // A LinkedHashMap keeps custom groups in the order their first row appears, which is the order
    // setCustomCfgDTOS later receives.
    Map<Long,BizDimTypeCustomCfgDTO> map = new LinkedHashMap<>();
    for (DynamicObject dynamicObject : objectCollection) {
      long custGrpID = dynamicObject.getLong("fCustGrpID");
      // The stored one-based fSeq becomes a zero-based slot; for example, fSeq 3 gives seq 2 and
      // alias "f2".
      int seq = dynamicObject.getInt("fSeq") - 1;
      DataValueTypeEnum dataType = DataValueTypeEnum.getEnumByFlexFieldDataType(
          dynamicObject.getString("fBizDimTypeId.datatype"));
      // An asstacttype of "2" marks the dimension as a measure; any other value, including null,
      // does not.
      boolean isMeasure = "2".equals(dynamicObject.getString("fBizDimTypeId.asstacttype"));
      BizDimGrpItemDTO dimItemDTO = new BizDimGrpItemDTO(dynamicObject.getLong("fBizDimTypeId.id"),
          dynamicObject.getString("fBizDimTypeId.number"), dynamicObject.getString("fBizDimTypeId.name"),
          dataType, isMeasure);
      dimItemDTO.setIndex(dynamicObject.getInt("fBizDimTypeId.index")); // 维度槽位
      dimItemDTO.setSeq(seq); // 维度组合中的顺序bizDimGrp
      dimItemDTO.setAlias("f" + seq);
      dimItemDTO.setDimInnerId(dynamicObject.getLong("fDimInnerId"));
      // The referenced entity number comes from valuesource for base-data dimensions and from
      // assistanttype for assistant dimensions, and it stays unset for every other data type.
      if (DataValueTypeEnum.BaseProp == dataType) {
        dimItemDTO.setRefEntityNum(dynamicObject.getString("fBizDimTypeId.valuesource"));
      }
      else if (DataValueTypeEnum.AssistProp == dataType) {
        dimItemDTO.setRefEntityNum(dynamicObject.getString("fBizDimTypeId.assistanttype"));
      }
      dimItemDTO.setRequired(dynamicObject.getBoolean("fIsRequired"));
      dimItemDTO.setEnable(dynamicObject.getBoolean("fIsEnabled"));
      dimItemDTO.setSysReserved(dynamicObject.getBoolean("fissysreserved"));
      dimGrpTypeCfgDTO.add(dimItemDTO);
      // Rows of the same custom group share one config, and each row sets that group's enabled and
      // required bits at its own seq.
      BizDimTypeCustomCfgDTO customCfgDTO = map.computeIfAbsent(custGrpID, k -> new BizDimTypeCustomCfgDTO());
      customCfgDTO.setId(custGrpID);
      customCfgDTO.setDimEnabledValue(seq, dynamicObject.getBoolean("fIsEnabled"));
      customCfgDTO.setDimRequiredValue(seq, dynamicObject.getBoolean("fIsRequired"));
    }
    if (!map.isEmpty()) {
      Map<Long,Set<Long>> orgMap = new LinkedHashMap<>();
      // Group 0 holds the system rows and has no mapping rows, so it is seeded with organization 0
      // as its only match.
      orgMap.computeIfAbsent(0L,k->new HashSet<>()).add(0L);
      DynamicObjectCollection collection = queryBizDimGrpOrg(new LinkedList<>(map.keySet()));
      for (DynamicObject dynamicObject : collection) {
        orgMap.computeIfAbsent(dynamicObject.getLong("maptype"),k->new HashSet<>()).add(dynamicObject.getLong("ownorg.id"));
        dimGrpTypeCfgDTO.addCustOrgId2Number(dynamicObject.getLong("ownorg.id"),dynamicObject.getString("ownorg.number"));
      }

      // 封装组织
      for (BizDimTypeCustomCfgDTO customCfgDTO : map.values()) {
        // A group with no mapping rows gets null here, because orgMap has no entry for it.
        customCfgDTO.setMatchOrgIds(orgMap.get(customCfgDTO.getId()));
      }
    }
    dimGrpTypeCfgDTO.setCustomCfgDTOS(new ArrayList<>(map.values()));
    dimGrpTypeCfgDTO.buildCustOrgLookupIdx();
    return dimGrpTypeCfgDTO;
  }

  public DynamicObject queryBizDimGrp(Long id) {
    return BusinessDataServiceHelper.loadSingle("fah_biz_dim_combine",
        "id,number,name,status,enable,masterid,issysreserved,evtlinetype,evtlinetype.number",
        new QFilter[]{new QFilter("id", "=", id)});
  }

  public DynamicObjectCollection queryBizDimGrpEn(Long fid) {
    // Sorted by fseq; for the same fseq there is one row per custom group, including group 0.
    return QueryServiceHelper.query("fah_biz_dimgrp_en",
        "id,fid,fSeq,fBizDimTypeId.id,fBizDimTypeId.number,fBizDimTypeId.name,fBizDimTypeId.asstacttype,fBizDimTypeId.datatype,fBizDimTypeId.valuesource,fBizDimTypeId.assistanttype,fBizDimTypeId.index,fbizdimtypenum,fIsEnabled,fIsRequired,fCustGrpID,fDimInnerId,fissysreserved",
        new QFilter[]{new QFilter("fid", "=", fid)}, "fseq");
  }

  /**
   * 查询组合字段顺序与内部ID对应的Map
   */
  public static Map<Integer,Long> getSeqDimInnerIdMap(Long fid) {
    // Keys stay one-based fSeq. Because each custom group repeats every fSeq, a later row
    // overwrites an earlier one with the same fSeq.
    Map<Integer, Long> seqDimInnerIdMap = new HashMap<>(16);
    DynamicObjectCollection collection = QueryServiceHelper.query("fah_biz_dimgrp_en", "fSeq,fDimInnerId",
        new QFilter[]{new QFilter("fid", "=", fid)});
    for (DynamicObject dynamic : collection) {
      seqDimInnerIdMap.put(dynamic.getInt("fSeq"), dynamic.getLong("fDimInnerId"));
    }
    return seqDimInnerIdMap;
  }

  public DynamicObjectCollection queryBizDimGrpOrg(List<Long> groupIds) {
    // The targetbaseprop filter keeps only organization mappings that belong to dimension
    // combinations.
    return QueryServiceHelper.query("fah_valmap_type_org", "maptype,ownorg.id,ownorg.number",
        new QFilter[]{new QFilter("maptype", "in", groupIds), new QFilter("targetbaseprop", "=", "fah_biz_dim_combine")});
  }

  public DynamicObject getBizDimGrpTypeFromDto(BizDimGrpTypeCfgDTO dto) {
    DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("fah_biz_dim_combine");
    dynamicObject.set("id", dto.getId());
    dynamicObject.set("number", dto.getNumber());
    dynamicObject.set("name", dto.getMultiLangName());
    dynamicObject.set("status", dto.getStatus());
    // Booleans are stored as the strings "1" and "0", and the entry rows below use the same
    // convention.
    dynamicObject.set("enable", dto.getEnable() ? "1" : "0");
    dynamicObject.set("masterid", dto.getMasterId());
    dynamicObject.set("issysreserved", dto.isSysReserved());
    DynamicObjectCollection evtLineType = dynamicObject.getDynamicObjectCollection("evtlinetype");
    DynamicObjectType lineTypeType = evtLineType.getDynamicObjectType();
    for (EvtLineTypeSimpleDTO evtLineTypeSimpleDTO : dto.getEvtLineType()) {
      DynamicObject lineType = new DynamicObject(lineTypeType);
      // Only the referenced base-data id is set on each event line type entry.
      lineType.set("fbasedataid_id", evtLineTypeSimpleDTO.getId());
      evtLineType.add(lineType);
    }
    dynamicObject.set("evtlinetype", evtLineType);
    return dynamicObject;
  }

  public List<DynamicObject> getBizDimCustomGrpCfgFromDto(BizDimGrpTypeCfgDTO dto) {
    // A null custom-group list gives an empty, immutable list instead of failing.
    if (dto.getCustomGrpCfgDTOS() == null) {
      return Collections.emptyList();
    }
    List<DynamicObject> objs = new ArrayList<>(8);
    for (BizDimCustomGrpCfgDTO customGrpCfgDTO : dto.getCustomGrpCfgDTOS()) {
      DynamicObject obj = BusinessDataServiceHelper.newDynamicObject("fah_biz_dimgroup");
      obj.set("id", customGrpCfgDTO.getId());
      obj.set("name", customGrpCfgDTO.getName());
      obj.set("number", customGrpCfgDTO.getNumber());
      obj.set("fseq", customGrpCfgDTO.getSeq());
      // Each custom group row is tied to its parent combination through the DTO's id, not through
      // anything stored on the group itself.
      obj.set("dimgrpid", dto.getId());
      objs.add(obj);
    }
    return objs;
  }

  public List<DynamicObject> getBizDimGrpEnFromDto(BizDimGrpTypeCfgDTO dto) {
    List<DynamicObject> objs = new ArrayList<>(dto.size());
    Map<Integer,BizDimGrpItemDTO> seq2ItemMap = new HashMap<>(dto.size());
    Long id = dto.getId();
    for (BizDimGrpItemDTO itemDto : dto) {
      DynamicObject obj = BusinessDataServiceHelper.newDynamicObject("fah_biz_dimgrp_en");
      obj.set("fid", id);
      // Writing seq + 1 restores the one-based fseq that getBizDimGrpTypeCfgDTO subtracted.
      obj.set("fseq", itemDto.getSeq() + 1);
      obj.set("fbizdimtypeid", itemDto.getId());
      obj.set("fbizdimtypenum", itemDto.getNumber());
      obj.set("fisenabled", itemDto.isEnable() ? "1" : "0");
      obj.set("fisrequired", itemDto.isRequired() ? "1" : "0");
      obj.set("fissysreserved", itemDto.isSysReserved() ? "1" : "0");
      obj.set("fcustgrpid", 0L); // sys
      obj.set("fdiminnerid", itemDto.getDimInnerId());
      // The index lets the custom-group loop below find each item by its zero-based seq.
      seq2ItemMap.put(itemDto.getSeq(),itemDto);
      objs.add(obj);
    }

    for (BizDimTypeCustomCfgDTO customCfgDTO : dto.getCustomCfgDTOS()) {
      // Group 0 and unset ids are skipped because the system rows were already written above.
      if(customCfgDTO.getId()==null || customCfgDTO.getId()==0) {
        continue;
      }
      Long cusGrpId = customCfgDTO.getId();
      BitSet[] cusFlags = customCfgDTO.getCustFlags();
      // Index 0 holds the enabled bits and index 1 the required bits, each indexed by item seq.
      BitSet cusEnableFlag = cusFlags[0];
      BitSet cusRequiredFlag = cusFlags[1];
      // Assumes seqs run from 0 to size - 1 with no gaps. For example, with three items and
      // enabled bits {0, 2}, group 7 gets rows with fseq 1, 2, 3 and fisenabled "1", "0", "1".
      for (int i = 0; i < seq2ItemMap.size(); i++) {
        BizDimGrpItemDTO itemDto = seq2ItemMap.get(i);
        boolean enable = cusEnableFlag.get(i);
        boolean required = cusRequiredFlag.get(i);
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject("fah_biz_dimgrp_en");
        obj.set("fid", id);
        obj.set("fseq", itemDto.getSeq() + 1);
        obj.set("fbizdimtypeid", itemDto.getId());
        obj.set("fbizdimtypenum", itemDto.getNumber());
        obj.set("fisenabled", enable ? "1" : "0");
        obj.set("fisrequired", required ? "1" : "0");
        obj.set("fissysreserved", itemDto.isSysReserved() ? "1" : "0");
        obj.set("fcustgrpid", cusGrpId);
        obj.set("fdiminnerid", itemDto.getDimInnerId());
        objs.add(obj);
      }
    }
    return objs;
  }

  /**
   * Produces one mapping row per organization of each group, including group 0 with organization 0
   * when that group is present.
   */
  public List<DynamicObject> getCusOrgFromDto(BizDimGrpTypeCfgDTO dto){
    List<DynamicObject> objs = new ArrayList<>(dto.size());
    for (BizDimTypeCustomCfgDTO customCfgDTO : dto.getCustomCfgDTOS()) {
      Long cusGrpId = customCfgDTO.getId();
      Set<Long> matchOrgIds = customCfgDTO.getMatchOrgIds();
      for (Long matchOrgId : matchOrgIds) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject("fah_valmap_type_org");
        obj.set("maptype",cusGrpId);
        obj.set("ownorg",matchOrgId);
        obj.set("iscustom","0");
        obj.set("targetbaseprop","fah_biz_dim_combine");
        objs.add(obj);
      }
    }
    return objs;
  }

  public Set<Long> getQuoEventLineType(Collection<Long> evtLineTypeIds, Collection<Long> excludeGrpIds) {
    // Delegates to a newly created FahBizDimComDao rather than the DaoFactory instance used when
    // reading group data.
    return new FahBizDimComDao().getQuoEventLineType(evtLineTypeIds,excludeGrpIds);
  }
}
