/*
 * Reads and maintains the registration rules for source bill types kept in fah_regbill, each rule
 * being a header plus key-field entry rows. Most lookups go through batchQueryRegBillInfo and
 * batchDoToDto, which turn the flat query rows into one FahRegBillDTO per source bill type.
 * Callers then pick out the status field and allowed statuses, the date field or the organisation
 * field. Two methods fill caller-owned maps for a tree of clouds, apps and event groups. The rest
 * toggle the enable flag, look up write-back plugins, and check for other enabled rules or linked
 * rules that block edits.
 */
package kd.fi.v2.fah.dao.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.FahDB;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.FormBuilderConstant;
import kd.fi.v2.fah.dao.config.event.FahDispatchRuleDaoImpl;
import kd.fi.v2.fah.dao.datamodel.DataModelDaoImpl;
import kd.fi.v2.fah.dto.FahRegBillDTO;
import kd.fi.v2.fah.dto.FahRegBillEntryDTO;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * Stateless holder of static query and update helpers; the only shared data are the constant
 * fields below.
 */
public class FahRegBillDao {

    //算法标识KEY
    private static final String algoKey = "kd.fi.v2.fah.dao.event.RegBillDao";
    /**
     * Fallback plugin that getDapWBPlugin returns for event bill types (prefix fah_e_) when
     * t_ai_dapconfig gives no plugin.
     */
    private static final String extDataDefaultPlugin = "kd.fi.ai.writeback.AiEventWriteBackVoucher";

    /**
     * Header fields plus keyfieldentry fields, so the query returns one row per entry row and
     * repeats the header values; "entryid" is the alias that batchDoToDto reads the entry id from.
     */
    private static final String[] selectField = new String[]{
            "id", "enable", "srcbilltype", "srcapp", "srcbillorgfield", "srcbillstatusfield", "writebackplugin", "keyfieldentry.srcbillstatusval", "keyfieldentry.srcbilldatefieldnum", "keyfieldentry.evtstatusfieldnum", "keyfieldentry.id entryid", "keyfieldentry.seq", "keyfieldentry.description"
    };

    /**
     * Splits a comma-separated multi-select value and drops blank pieces without trimming the ones
     * kept, so "A, B" gives ["A", " B"] and ",A,,B," gives ["A", "B"]; null or empty input gives
     * an empty list.
     */
    public static List<String> getFromMulSelect(String value){
        List<String> multiValues = new ArrayList<>(8);
        if (StringUtils.isEmpty(value)) {
            return multiValues;
        }

        // 按逗号分割并过滤空值
        List<String> splitStatus = Arrays.stream(value.trim().split(","))
                .filter(s -> !s.trim().isEmpty())
                .collect(Collectors.toList());

        // 添加到结果
        multiValues.addAll(splitStatus);
        return multiValues;
    }

    /**
     * 批量查询接单单据信息
     * @param filters 查询过滤器列表
     * @return 查询结果集合
     */
    private static DynamicObjectCollection batchQueryRegBillInfo(QFilter[] filters) {
        //将字段列表转换为逗号分隔的字符串
        return QueryServiceHelper.query("fah_regbill", StringUtils.join(selectField, ","), filters);
    }

    /**
     * Groups entry-level rows by srcbilltype, so the map holds exactly one DTO per type. The
     * header values come from the first row met for a type; every row, including that first one,
     * adds its own entry DTO. If two registration records share a source bill type, the later
     * record's header is dropped and its entries join the first DTO.
     */
    private static Map<String, FahRegBillDTO> batchDoToDto(DynamicObjectCollection doCollection){
        Map<String, FahRegBillDTO> billToDTO = new HashMap<>(doCollection.size());
        for (DynamicObject dto : doCollection) {
            FahRegBillDTO fahRegBillDTO = billToDTO.computeIfAbsent(dto.getString("srcbilltype"), btKey -> {
                FahRegBillDTO newDTO = new FahRegBillDTO();
                newDTO.setId(dto.getLong("id"));
                newDTO.setEnable(dto.getString("enable"));
                newDTO.setSrcBillType(dto.getString("srcbilltype"));
                newDTO.setSrcAppId(dto.getString("srcapp"));
                newDTO.setSrcBillOrgField(dto.getString("srcbillorgfield"));
                //源单状态字段
                newDTO.setSrcBillStatusField(dto.getString("srcbillstatusfield"));
                newDTO.setWriteBackPlugin(dto.getString("writebackplugin"));
                List<FahRegBillEntryDTO> entry = new ArrayList<>(2);
                newDTO.setEntry(entry);
                return newDTO;
            });
            // Built for every row, so a header with N entry rows ends up with N entry DTOs, in row
            // order.
            FahRegBillEntryDTO entryDTO = new FahRegBillEntryDTO(dto.getString("keyfieldentry.srcbillstatusval"),
                    dto.getString("keyfieldentry.srcbilldatefieldnum"),dto.getString("keyfieldentry.evtstatusfieldnum"));
            entryDTO.setEntryId(dto.getLong("entryid"));
            entryDTO.setSeq(dto.getInt("keyfieldentry.seq"));
            entryDTO.setDescription(dto.getString("keyfieldentry.description"));
            fahRegBillDTO.addEntryDTO(entryDTO);
        }
        return billToDTO;
    }

    /**
     * 根据单据类型批量查询已启用的接单单据
     * @param billTypes 单据类型集合
     * @return 接单单据DTO列表
     */
    public static List<FahRegBillDTO> batchQueryRegBillByBillType(Collection<String> billTypes) {
        // Null or empty input returns early, so no query runs with an empty "in" filter.
        if (billTypes == null || billTypes.isEmpty()) {
            return Collections.emptyList();
        }

        // Only enabled records are read, so every caller of this method sees disabled rules as
        // absent.
        DynamicObjectCollection dtos = batchQueryRegBillInfo(new QFilter[]{
                new QFilter("srcbilltype", "in", billTypes),
                new QFilter("enable", "=", "1")
        });
        if (dtos == null || dtos.isEmpty()) {
            return Collections.emptyList();
        }
        Map<String, FahRegBillDTO> billTypeToDto = batchDoToDto(dtos);
        // Order follows HashMap iteration, not query order, so "first element" in callers means an
        // arbitrary matching type when several are asked for.
        return new ArrayList<>(billTypeToDto.values());
    }


    /**
     * 根据单据id批量查询事件实体对象
     */
    public static Map<Object, DynamicObject> queryBillInfoByIds(List<Long> ids) {
        // Reads through the business-data cache and returns id-to-object entries with only the
        // listed fields loaded; null or empty ids give an empty map.
        if (ids != null && !ids.isEmpty()) {
            QFilter filter = new QFilter("id", "in", ids);
            Map<Object, DynamicObject> id2Obj = BusinessDataServiceHelper.loadFromCache("fah_regbill", "id,srcbilltype,enable,issystem", filter.toArray());
            return id2Obj;
        }
        return new HashMap<>(2);
    }


    /**
     * Returns one DTO per enabled source bill type; an empty result gives an empty mutable list.
     */
    public static List<FahRegBillDTO> queryAllEnableInfo() {
        DynamicObjectCollection regBillCol = batchQueryRegBillInfo(new QFilter[]{
                new QFilter("enable", "=", "1")
        });
        Map<String, FahRegBillDTO> billToDtoMap = batchDoToDto(regBillCol);
        if (billToDtoMap.isEmpty()) {
            return new ArrayList<>(2);
        }
        return new ArrayList<>(billToDtoMap.values());
    }

    /**
     * 根据ID查询接单单据DTO
     * @param id 单据ID
     * @return 第一个匹配的接单单据DTO，不存在则返回null
     */
    public static FahRegBillDTO queryById(long id) {
        // One id yields all its entry rows, and they group into a single DTO, which is why the
        // first map value is the whole result.
        DynamicObjectCollection regBillCol = batchQueryRegBillInfo(new QFilter[]{
                new QFilter("id", "=", id)
        });
        Map<String, FahRegBillDTO> billToDtoMap = batchDoToDto(regBillCol);
        if (billToDtoMap.isEmpty()) {
            return null;
        }
        return billToDtoMap.values().iterator().next();
    }


    /**
     * 获取启用的接单单据编码集
     */
    public static Set<String> getRegBillNumbers(){
        // Collects the source bill types of all enabled rules; because the DTOs are already
        // grouped by type, the set matches the DTO count.
        Set<String> billTypes = new HashSet<>(16);
        List<FahRegBillDTO> fahRegBillDTOS = queryAllEnableInfo();
        for (FahRegBillDTO dto : fahRegBillDTOS) {
            billTypes.add(dto.getSrcBillType());
        }
        return billTypes;

    }

    /**
     * 根据业务数据所属应用及实体分组，根据业务数据所属云分组
     */
    public static void getNormalBillTreeNode(Map<String, Map<String, String>> cloudAndAppMap,
                                             Map<String, Map<String, String>> bizAppAndEntityMap, Map<String, List<String>> billDataInfo) {


        // Excludes rules whose source app is BIZ_APP_ID (those are event bills, handled by
        // getEvtBillTreeNode) and keeps only enabled ones.
        QFilter appFilter = new QFilter("srcapp", "<>", FormBuilderConstant.BIZ_APP_ID);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        // Sorted by cloud name, app name and bill name, so the LinkedHashMaps created below keep
        // display order.
        try (DataSet objects = QueryServiceHelper.queryDataSet(algoKey, "fah_regbill",
                "srcbilltype.id, srcbilltype.name, srcapp.id, srcapp.name, srcapp.bizcloud.id, srcapp.bizcloud.name",
                new QFilter[]{appFilter, enableFilter}, "srcapp.bizcloud.name,srcapp.name,srcbilltype.name")) {
            for (Row row : objects) {
                String cloudId = row.getString("srcapp.bizcloud.id");
                // Rows whose app has no cloud are skipped entirely and never reach any of the
                // three maps.
                if (null == cloudId) {
                    continue;
                }
                String appId = row.getString("srcapp.id");
                // putIfAbsent keeps the first app name seen for an app id.
                cloudAndAppMap.computeIfAbsent(cloudId, v -> new LinkedHashMap<>())
                        .putIfAbsent(appId, row.getString("srcapp.name"));
                bizAppAndEntityMap.computeIfAbsent(appId, v -> new LinkedHashMap<>())
                        .put(row.getString("srcbilltype.id"),
                                row.getString("srcbilltype.name"));
                // billDataInfo is keyed by both cloud id and app id in one map, so each bill id is
                // listed under its cloud and again under its app.
                billDataInfo.computeIfAbsent(cloudId, v -> new ArrayList<>())
                        .add(row.getString("srcbilltype.id"));
                billDataInfo.computeIfAbsent(appId, v -> new ArrayList<>())
                        .add(row.getString("srcbilltype.id"));
            }
        }
    }
    /**
     * Builds a tree node with parent, id, text and expanded flag; callers set leaf and children
     * themselves.
     */
    private static TreeNode createTreeNode(String parentId, String id,
                                           String name, boolean isOpened) {
        TreeNode node = new TreeNode();
        node.setParentid(parentId);
        node.setId(id);
        node.setText(name);
        node.setIsOpened(isOpened);
        return node;
    }

    /**
     * 核算事件分组
     * @param eventGroupMap 事件分组id - 分组树节点
     */
    public static void getEvtBillTreeNode(Map<String,TreeNode> eventGroupMap,
                                          Map<String, List<String>> billDataInfo) {
        // Only enabled rules of the BIZ_APP_ID app, i.e. event bills.
        QFilter appFilter = new QFilter("srcapp", "=", FormBuilderConstant.BIZ_APP_ID);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        Set<String> regEventClassNumber = new HashSet<>();
        try (DataSet objects = QueryServiceHelper.queryDataSet(algoKey, "fah_regbill",
                "srcbilltype.id", new QFilter[]{appFilter, enableFilter}, null)) {
            for (Row object : objects) {
                // Removes the six-character prefix fah_e_, so a bill id "fah_e_abc" gives data
                // model number "abc".
                regEventClassNumber.add(object.getString("srcbilltype.id").substring("fah_e_".length()));
            }
        }

        // Matches only the latest, status C, appversion 1 row of each data model.
        QFilter qfilter = new QFilter("number", "in", regEventClassNumber)
                .and(new QFilter("latestversion", "=", "1"))
                .and(new QFilter("status", "=", "C"))
                .and(new QFilter("appversion", "=", "1"));
        try (DataSet eventClasses = QueryServiceHelper.queryDataSet(algoKey,
                "fah_ext_datamodel",
                "number,name,group.id,group.name",
                qfilter.toArray(), "group,name")) {
            for (Row eventClass : eventClasses) {
                String groupId = eventClass.getString("group.id");
                String groupName = eventClass.getString("group.name");
                // Group nodes are created once per group id, hang under BIZ_APP_ID and are shared
                // through the caller's map, so later calls add children to existing nodes.
                TreeNode groupNode = eventGroupMap.computeIfAbsent(groupId, v-> createTreeNode(FormBuilderConstant.BIZ_APP_ID, groupId,groupName, false));
                // The node id is the value DataModelDaoImpl.getTableName derives from the model
                // number, not the bill id read above.
                String eventId = DataModelDaoImpl.getTableName(eventClass.getString("number"));
                String eventName = eventClass.getString("name");
                TreeNode eventNode = createTreeNode(groupId, eventId, eventName, false);
                eventNode.setLeaf(true);
                groupNode.addChild(eventNode);

                // Each event id is recorded under its group, under BIZ_APP_ID and under
                // CLOUD_FI_ID, so selecting any of the three levels finds it.
                billDataInfo.computeIfAbsent(groupId, v -> new ArrayList<>())
                        .add(eventId);
                billDataInfo.computeIfAbsent(FormBuilderConstant.BIZ_APP_ID, v -> new ArrayList<>())
                        .add(eventId);
                billDataInfo.computeIfAbsent(FormBuilderConstant.CLOUD_FI_ID, v -> new ArrayList<>())
                        .add(eventId);
            }
        }
    }

    /**
     * 根据指定源单类型查询已启用的接单规则
     * @param billType 源单类型
     * @return 包含源单状态字段标识和状态值集合的元组
     */
    public static PairTuple<String, List<String>> queryAllowBillStatus(String billType) {
        // Returns ("", empty list) both for a blank bill type and for one with no enabled rule.
        if (billType == null || billType.isEmpty()) {
            return new PairTuple<>("", new ArrayList<>(2));
        }
        List<FahRegBillDTO> fahRegBillDTOS = batchQueryRegBillByBillType(Collections.singleton(billType));
        if (fahRegBillDTOS.isEmpty()) {
            return new PairTuple<>("", new ArrayList<>(2));
        }
        FahRegBillDTO fahRegBillDTO = fahRegBillDTOS.get(0);
        // Flattens the status values of every entry, e.g. entries "A,B" and "C" give ["A", "B",
        // "C"]; only the first DTO is used, which is the single one for this type.
        List<String> statuses = fahRegBillDTO.getEntry().stream()
                .map(entry -> getFromMulSelect(entry.getSrcBillStatusVal()))
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
        return new PairTuple<>(fahRegBillDTO.getSrcBillStatusField(), statuses);
    }

    /**
     * 根据指定源单类型查询已启用的所有状态
     * @param billTypes 源单集合
     */
    public static Map<String, List<String>> getBillType2Status(Collection<String> billTypes){
        // Entries for one type are flattened like in queryAllowBillStatus; toMap cannot meet a
        // duplicate key because batchDoToDto already made the types unique. Types with no enabled
        // rule are absent from the result.
        List<FahRegBillDTO> regBillDTOs = batchQueryRegBillByBillType(billTypes);
        //单据类型 -> 允许状态集合
        Map<String, List<String>> result = regBillDTOs.stream().collect(Collectors.toMap(FahRegBillDTO::getSrcBillType,
               dto-> dto.getEntry().stream()
                        .map(entry -> getFromMulSelect(entry.getSrcBillStatusVal()))
                        .flatMap(Collection::stream)
                        .collect(Collectors.toList())));
        return result;
    }

    /**
     * 根据源单ID查询启用的单据接单规则
     * @param srcBillType 源单ID
     * @return 返回日期字段
     */
    public static String querySrcDate(String srcBillType) {
        if (srcBillType == null || srcBillType.isEmpty()) {
            return "";
        }
        List<FahRegBillDTO> fahRegBillDTOS = batchQueryRegBillByBillType(Collections.singleton(srcBillType));
        if (fahRegBillDTOS.isEmpty()) {
            return "";
        }
        // Uses the date field of the first entry only; later entries' date fields are ignored.
        return fahRegBillDTOS.get(0).getEntry().get(0).getSrcBillDateFieldNum();
    }

    /**
     * 根据多个源单ID查询启用的单据接单规则
     * @param srcBillTypes 源单ID集合
     * @return 日期字段集合
     */
    public static Map<String, String> batchQuerySrcDate(Collection<String> srcBillTypes) {
        // Types with no enabled rule are absent from the map rather than mapped to "".
        if (srcBillTypes == null || srcBillTypes.isEmpty()) {
            return new HashMap<>(2);
        }
        Map<String,String> dateMap = new HashMap<>(2);
        List<FahRegBillDTO> fahRegBillDTOS = batchQueryRegBillByBillType(srcBillTypes);
        for (FahRegBillDTO fahRegBillDTO : fahRegBillDTOS) {
            // Takes the date field from entry 0, matching querySrcDate.
            dateMap.put(fahRegBillDTO.getSrcBillType(),fahRegBillDTO.getEntry().get(0).getSrcBillDateFieldNum());
        }
        return dateMap;
    }

    /**
     * 根据源单据id查询核算组织字段
     * @param srcBillType 源单据id
     * @return 核算组织字段
     */
    public static String querySrcOrg(String srcBillType) {
        // The organisation field is on the header, so no entry is needed here.
        if (srcBillType == null || srcBillType.isEmpty()) {
            return "";
        }
        List<FahRegBillDTO> fahRegBillDTOS = batchQueryRegBillByBillType(Collections.singleton(srcBillType));
        if (fahRegBillDTOS.isEmpty()) {
            return "";
        }
        return fahRegBillDTOS.get(0).getSrcBillOrgField();
    }

    /**
     * 批量源单据id查询核算组织字段
     * @param srcBillTypes 源单据id集合
     * @return 单据id -核算组织字段
     */
    public static Map<String,String> batchQuerySrcOrg(Collection<String> srcBillTypes) {
        if (srcBillTypes == null || srcBillTypes.isEmpty()) {
            return new HashMap<>(2);
        }
        List<FahRegBillDTO> fahRegBillDTOS = batchQueryRegBillByBillType(srcBillTypes);
        Map<String,String> orgMap = new HashMap<>(4);
        for (FahRegBillDTO fahRegBillDTO : fahRegBillDTOS) {
            orgMap.put(fahRegBillDTO.getSrcBillType(),fahRegBillDTO.getSrcBillOrgField());
        }
        return orgMap;
    }

    /**
     * 根据源单据id查询核算组织字段及查询单据的归属日期
     * @param srcBillTypes 源单id集合
     * @return 单据id - <核算组织字段, 日期字段>
     */
    public static Map<String, PairTuple<String,String>> batchQuerySrcOrgAndSrcDate(Collection<String> srcBillTypes){
        // Value is (org field, date field); a rule with no entries maps to (org field, "").
        if (srcBillTypes == null || srcBillTypes.isEmpty()) {
            return new HashMap<>(2);
        }
        List<FahRegBillDTO> fahRegBillDTOS = batchQueryRegBillByBillType(srcBillTypes);
        Map<String, PairTuple<String,String>> map = new HashMap<>();
        for (FahRegBillDTO fahRegBillDTO : fahRegBillDTOS) {
            List<FahRegBillEntryDTO> entry = fahRegBillDTO.getEntry();
            if(entry == null || entry.isEmpty()){
                map.put(fahRegBillDTO.getSrcBillType(),new PairTuple(fahRegBillDTO.getSrcBillOrgField(),""));
                continue;
            }
            map.put(fahRegBillDTO.getSrcBillType(), new PairTuple(fahRegBillDTO.getSrcBillOrgField(),
                    fahRegBillDTO.getEntry().get(0).getSrcBillDateFieldNum()));
        }
        return map;
    }


    /**
     * 根据源单据id批量查询日期和核算组织
     * @param srcBillTypes 源单据id
     * @return 单据id - <日期字段, 核算组织字段>
     */
    public static Map<String, PairTuple<String,String>> batchQuerySrcDateAndSrcOrg(Collection<String> srcBillTypes){
        // Same data as batchQuerySrcOrgAndSrcDate with the pair reversed: (date field, org field),
        // and (" ", org) becomes ("", org) when there are no entries.
        if (srcBillTypes == null || srcBillTypes.isEmpty()) {
            return new HashMap<>(2);
        }
        List<FahRegBillDTO> fahRegBillDTOS = batchQueryRegBillByBillType(srcBillTypes);
        Map<String, PairTuple<String,String>> map = new HashMap<>();
        for (FahRegBillDTO fahRegBillDTO : fahRegBillDTOS) {
            List<FahRegBillEntryDTO> entry = fahRegBillDTO.getEntry();
            if(entry == null || entry.isEmpty()){
                map.put(fahRegBillDTO.getSrcBillType(),new PairTuple("",fahRegBillDTO.getSrcBillOrgField()));
                continue;
            }
            map.put(fahRegBillDTO.getSrcBillType(), new PairTuple(
                    fahRegBillDTO.getEntry().get(0).getSrcBillDateFieldNum(),fahRegBillDTO.getSrcBillOrgField()));
        }
        return map;

    }

    /**
     * 批量更新接单规则启用状态
     *
     * @param ids          需要更新的记录ID集合
     * @param enableStatus 要设置的启用状态值
     */
    public static void updateEnable(Collection<Long> ids, String enableStatus) {
        // Null or empty ids do nothing and open no transaction.
        if (ids == null || ids.isEmpty()) {
            return;
        }

        //构建参数列表
        String updateSql = "update t_fah_regbill set fenable=? where fid=? ";

        // One parameter row per id, in the order set by the update statement: enable value first,
        // then id.
        List<Object[]> params = ids.stream()
                .map(id -> new Object[]{enableStatus, id})
                .collect(Collectors.toList());

        // 使用事务+批量更新，失败时回滚
        try (TXHandle h = TX.requiresNew()) {
            try {
                DB.executeBatch(FAHCommonConstant.AI, updateSql, params);
            } catch (Exception e) {
                // Marks the transaction for rollback before rethrowing, so no partial batch is
                // committed when the handle closes.
                h.markRollback();
                throw e;
            }
        }
    }

    /**
     * 判断接单规则是否存在已经执行的规则，不允许修改
     * 存在规则核心引擎或者调度方案即是已执行
     *
     * @param srcBillTypes 待修改的接单规则集合
     * @return 返回存在规则的源单类型
     **/
    public static Set<String> hasGenOrDispatchRule(Collection<String> srcBillTypes) {
        // Union of source types that have event rules and those that have dispatch schemes; a type
        // found in either blocks editing.
        Set<String> hasGenOrDispatch = FahEventRuleCfgDAO.queryExistBySrcBill(srcBillTypes);
        Set<String> hasScheme = FahDispatchRuleDaoImpl.queryExistBySrcBill(srcBillTypes);
        hasGenOrDispatch.addAll(hasScheme);
        return hasGenOrDispatch;
    }

    /**
     * 获取核算驱动的事件单据类型状态变化后的处理插件
     *
     * @param billType 单据类型
     * @return 返回事件插件标识, 不存在返回空字符串
     */
    public static String getDapWBPlugin(String billType) {
        // Blank bill type returns "" without touching the database.
        if (billType == null || billType.isEmpty()) {
            return "";
        }
        SqlBuilder qrySql = new SqlBuilder();
        qrySql.append("select fwritebackplugin from t_ai_dapconfig where fbillentity=?", billType);
        // Reads the first matching config row only; no row gives "".
        String dapPlugin = DB.query(DBRoute.of("ai"), qrySql, resultSet -> {
            if (resultSet.next()) {
                return resultSet.getString("fwritebackplugin");
            }
            return "";
        });
        //事件单据未配置插件时走默认的凭证同步插件
        if(billType.startsWith("fah_e_") && StringUtils.isEmpty(dapPlugin)){
            dapPlugin = extDataDefaultPlugin;
        }
        return dapPlugin;
    }

    /**
     * 查询其他已启用的接单单据类型
     *
     * @param pkIds 单据主键集合
     * @return 其他已启用的接单规则
     */
    public static Set<String> getOtherEnableRegBill(List<Object> pkIds) {
        SqlBuilder sql = new SqlBuilder();
        // Selects those of the given ids whose source bill type has another enabled record with a
        // different id; whether the given record is itself enabled does not matter.
        sql.append("select a.fid fid,a.fsrcbilltype fsrcbilltype from t_fah_regbill a where ")
                .append(" exists( select 1 from t_fah_regbill b where ")
                .append(" b.fsrcbilltype = a.fsrcbilltype and b.fenable = '1' and b.fid != a.fid")
                .append(")")
                .appendIn(" and a.fid ", pkIds.toArray());

        //返回已启用的接单单据类型
        Set<String> enableRegBills = new HashSet<>(pkIds.size());

        // Collects source bill types, not ids, so several given ids of one type give one entry.
        try (DataSet rows = FahDB.queryDataSet("", DBRoute.of("ai"), sql)) {
            for (Row row : rows) {
                enableRegBills.add(row.getString("fsrcbilltype"));
            }
        }
        return enableRegBills;
    }


    /**
     * 判断给定的源单类型集合中是否有其它启用状态的接收单据
     * @param srcBillTypes    源单类型集合
     * @param excludeIds      需要排除的接收单据ID集合 可为空集合
     * @return true-存在其它启用的接收单据，false-不存在
     */
    public static boolean existOtherEnableRegBill(Collection<String> srcBillTypes, Set<Long> excludeIds) {
        // Only enabled rules are read, one row per entry, so the id of every enabled rule of each
        // type is checked.
        if (srcBillTypes == null || srcBillTypes.isEmpty()) {
            return false;
        }
        DynamicObjectCollection regBillCol = batchQueryRegBillInfo(new QFilter[]{
                new QFilter("srcbilltype", "in", srcBillTypes),
                new QFilter("enable", "=", "1")
        });
        //过滤出存在其它ID的集合
        return regBillCol != null && regBillCol.stream()
                .anyMatch(row -> excludeIds.isEmpty() || !excludeIds.contains(row.getLong("id")));
    }


}
