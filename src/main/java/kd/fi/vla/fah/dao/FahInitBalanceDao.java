/*
 * Moves imported opening balances of the universal journal from staging into production, and
 * resolves the imported values they carry. An import groups temp-table rows by account book
 * (splitExcelData_ck), reads their columns back (queryAllFieldImportData) and turns imported
 * numbers into base-data ids (queryBaseData_findIdByNumber), which report failures through
 * caller-owned maps. Syncing collects pending init ids for one org and book type
 * (queryInitAcctBookData), then initTableToProductionTable copies them into t_fah_uj_main and the
 * two dimension-group tables and sets fdeleted_flag_ck on the staged rows.
 * queryReBackInitAcctBookData and rebackInitProductionTable flip those flags back, and the last
 * methods read the init-balance log and the control-strategy table.
 */
package kd.fi.vla.fah.dao;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.ext.fi.accountref.AccountRefUtils;
import kd.bos.ext.fi.accountref.AccountVersionReplaceParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.fi.ai.mservice.dao.BaseDataLoader;
import kd.fi.ai.util.DapBuildVoucherCommonUtil;
import kd.fi.ai.util.SysParamConfig;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.dao.FahGenerateXLADataDao;
import kd.fi.v2.fah.models.xla.XLAAccountBook;
import kd.fi.v2.fah.util.FahFlexExportUtil;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.vla.fah.common.FieldBaseDataInfo;
import kd.fi.vla.fah.constant.enums.cdc.DimCategoryEnum;
import kd.fi.vla.fah.dao.service.AbstractDimVlaDataQueryDaoService;
import kd.fi.vla.fah.dao.service.FahBaseRegDimDaoService;
import kd.fi.vla.fah.dao.service.FahDimVlaDataQueryDaoServiceFactory;
import kd.fi.vla.fah.dto.FahCkRegDimExcelDataModel;
import kd.fi.vla.fah.dto.FahCkRegDimModel;

/**
 * Stateless holder of static helpers, so every method can be called in any order; data flows
 * between calls only through the collections the caller passes in and the flag columns in the
 * tables.
 */
public class FahInitBalanceDao {
    /**
     * Only used to record stack traces at info level: a date parse failure during dimension
     * conversion and any failure while syncing init rows to production.
     */
    private final static Log logger = LogFactory.getLog(FahInitBalanceDao.class);


    /**
     * 获取核算维度现有数据配置，返回key为 配置编码，value为配置名称的map
     * @param type 维度类型，如果配置字段的维度是引用基础资料类型的，传基础资料样式的维度数据类型，如果为辅助核算，传维度（分组）编码
     * @param schemeId 方案id
     */
    public static Map<String,String> getFahCkRegDimDataConfig(String type,Long schemeId){
        // Returned empty, never null, for a blank type, for no registered source ids, or for a
        // type DimCategoryEnum.parse cannot map, since then neither branch below runs.
        Map<String,String> result = new HashMap<>();
        if(StringUtils.isBlank(type)){
            return result;
        }
        DimCategoryEnum dimCateGoryEnum = DimCategoryEnum.parse(type);
        // Source ids of the dimensions registered under this type for the scheme; they filter the
        // load below so only configured entries are listed.
        Set<Long> ids = FahBaseRegDimDaoService.getInstance().queryRegDimSrcDimId(type, schemeId);
        if(ids.isEmpty()){
            return result;
        }
        // Common voucher dimensions are entries of bd_accounttable rather than standalone base
        // data, so the entry collection is walked; every other category loads its own base-data
        // entity by id.
        if(dimCateGoryEnum==DimCategoryEnum.Common_Vch_Dim){
            DynamicObject[] bdAccounttable = BusinessDataServiceHelper.load("bd_accounttable", "comassistentry,comassistentry.comassistnumber, comassistentry.comassistname",
                    new QFilter("comassistentry.id", "in", ids).toArray());
            for(DynamicObject dynamicObject : bdAccounttable){
                DynamicObjectCollection comassistentry = dynamicObject.getDynamicObjectCollection("comassistentry");
                for(DynamicObject data : comassistentry){
                    // Keyed by number, so two entries sharing a number keep only the name of the
                    // one iterated last.
                    result.put(data.getString(dimCateGoryEnum.getFieldNumber()),data.getString(dimCateGoryEnum.getFieldName()));
                }
            }
        }else if(dimCateGoryEnum!=null){
            String selector = dimCateGoryEnum.getIdName()+","+dimCateGoryEnum.getFieldNumber()+","+dimCateGoryEnum.getFieldName();
            DynamicObject[] dataCol = BusinessDataServiceHelper.load(dimCateGoryEnum.getBasedataName(), selector,
                    new QFilter(dimCateGoryEnum.getIdName(), "in", ids).toArray());
            for(DynamicObject data : dataCol){
                result.put(data.getString(dimCateGoryEnum.getFieldNumber()),data.getString(dimCateGoryEnum.getFieldName()));
            }
        }
        return result;
    }

    /**
     * 获取核算维度现有数据配置，返回key为 配置编码，value为对应注册维度模型的map
     * @param type 维度类型，如果配置字段的维度是引用基础资料类型的，传基础资料样式的维度数据类型，如果为辅助核算，传维度（分组）编码
     */
    public static Map<String, FahCkRegDimModel> getFahCkRegDimDataConfig(String type, List<FahCkRegDimModel> regDimModels){
        // Same lookup as the scheme-based overload, but ids come from the given models and each
        // number maps to its model instead of to a name.
        Map<String,FahCkRegDimModel> result = new HashMap<>();
        if(StringUtils.isBlank(type)){
            return result;
        }
        DimCategoryEnum dimCateGoryEnum = DimCategoryEnum.parse(type);
        // Keeps only models whose category code equals type ignoring case, keyed by source id;
        // Collectors.toMap throws IllegalStateException if two of them share a source id.
        Map<Long, FahCkRegDimModel> idMaps = regDimModels.stream().filter(data -> data.getDimCategory().getCode().equalsIgnoreCase(type)).collect(Collectors.toMap(k -> k.getSrcDimId(), v -> v));
        if(idMaps.isEmpty()){
            return result;
        }
        if(dimCateGoryEnum==DimCategoryEnum.Common_Vch_Dim){
            DynamicObject[] bdAccounttable = BusinessDataServiceHelper.load("bd_accounttable", "comassistentry,comassistentry.id,comassistentry.comassistnumber, comassistentry.comassistname",
                    new QFilter("comassistentry.id", "in", idMaps.keySet()).toArray());
            if(bdAccounttable.length>0){
                for(DynamicObject dynamicObject : bdAccounttable){
                    DynamicObjectCollection comassistentry = dynamicObject.getDynamicObjectCollection("comassistentry");
                    for(DynamicObject data : comassistentry){
                        // The entry id read back from the loaded entry is what finds the model;
                        // the selector includes comassistentry.id so this value is loaded.
                        result.put(data.getString(dimCateGoryEnum.getFieldNumber()),idMaps.get(data.get("id")));
                    }
                }
            }
        }else{
            String selector = dimCateGoryEnum.getIdName()+","+dimCateGoryEnum.getFieldNumber()+","+dimCateGoryEnum.getFieldName();
            DynamicObject[] dataCol = BusinessDataServiceHelper.load(dimCateGoryEnum.getBasedataName(), selector,
                    new QFilter(dimCateGoryEnum.getIdName(), "in", idMaps.keySet()).toArray());
            if(dataCol.length>0){
                for(DynamicObject data : dataCol){
                    // The id is read under the category's own id field name, matching the selector
                    // built above.
                    result.put(data.getString(dimCateGoryEnum.getFieldNumber()),idMaps.get(data.get(dimCateGoryEnum.getIdName())));
                }
            }
        }
        return result;
    }

    /**
     * 按组织与账簿类型编码拆分临时表数据，返回账簿与对应行id的map
     */
    public static Map<XLAAccountBook, List<Long>> splitExcelData_ck(String tableName) {
        // Each account book maps to the temp-table fids that belong to it; a blank table name
        // yields an empty map without querying.
        Map<XLAAccountBook, List<Long>> result = new HashMap<>();
        if(StringUtils.isBlank(tableName)){
            return result;
        }
        // key: 组织编码-fah-账簿类型编码, value: 行id
        Map<String, List<Long>> bookAndIdMap = new HashMap<>();
        Set<String> orgNumberCol = new HashSet<>();
        Set<String> bookTypeNumberCol = new HashSet<>();
        String sql = "select fid, forgid, fbooktypeid from "+tableName;
        // The DataSet is closed by try-with-resources before the number lookups run, so only the
        // three columns read here are held in memory.
        try (DataSet queryDataSet = FahDimVlaDataQueryDaoServiceFactory.getDaoService()
            .queryDataSet(FahInitBalanceDao.class.getName(), sql, null)) {
            Iterator<Row> iterator = queryDataSet.iterator();
            while(iterator.hasNext()){
                Row row = iterator.next();
                String forgid = row.getString("forgid");
                String fbooktypeid = row.getString("fbooktypeid");
                orgNumberCol.add(forgid);
                bookTypeNumberCol.add(fbooktypeid);
                // Rows with the same org and book type number pair collect their fids in one list,
                // so each pair is resolved to a book once.
                bookAndIdMap.computeIfAbsent(forgid+"-fah-"+fbooktypeid,v->new ArrayList<>()).add(row.getLong("fid"));
            }
        }
        // Numbers are resolved in one batched query per entity type instead of per row.
        Map<String, Long> orgNumberAndIdMap = queryIdfromNumber("bos_org",orgNumberCol);
        Map<String, Long> bookTypeNumberAndIdMap = queryIdfromNumber("bd_accountbookstype", bookTypeNumberCol);
        for(Map.Entry<String, List<Long>> entry : bookAndIdMap.entrySet()){
            String[] keyData = entry.getKey().split("-fah-");
            List<Long> valueData = entry.getValue();
            // Pairs whose org number or book type number has no matching id, or for which no
            // account book exists, are dropped silently and their rows appear in no group.
            if(orgNumberAndIdMap.containsKey(keyData[0]) && bookTypeNumberAndIdMap.containsKey(keyData[1])){
                XLAAccountBook acctBook = FahGenerateXLADataDao.getAcctBook(orgNumberAndIdMap.get(keyData[0]), bookTypeNumberAndIdMap.get(keyData[1]));
                if(acctBook!=null){
                    // Different number pairs that resolve to the same book merge their fid lists.
                    result.computeIfAbsent(acctBook,v->new ArrayList<>()).addAll(valueData);
                }
            }
        }
        return result;
    }

    /**
     * 根据编码查询对应的id
     * @param billType 对象
     * @param numberCol 编码列表
     * @return key为编码，value为id的map
     */
    private static Map<String,Long> queryIdfromNumber(String billType,Set<String> numberCol){
        // Returns number to id; if the entity holds the same number twice, the row read last wins.
        Map<String,Long> result = new HashMap<>(numberCol.size());
        if(StringUtils.isBlank(billType) || numberCol.isEmpty()){
            return result;
        }
        DynamicObjectCollection dataCol = QueryServiceHelper.query(billType, "id, number", new QFilter("number", "in", numberCol).toArray());
        if(!dataCol.isEmpty()){
            for(DynamicObject data:dataCol){
                result.put(data.getString("number"),data.getLong("id"));
            }
        }
        return result;
    }

    /**
     * 查询全字段导入数据(存量)
     */
    public static DataSet queryAllFieldImportData(String tableName, List<Long> ckIds, String[] numberCol){
        // Builds the select list in the same order as numberCol so each column's position in the
        // result matches its position in the requested field list.
        StringBuilder sbd = new StringBuilder();
        for(int i=0;i<numberCol.length;i++){
            String number  = numberCol[i];
            // Fields whose number starts with one of the init-balance export prefixes are read
            // from the generic column named by their index, so numberCol[3] of that kind reads
            // fdim3.
            boolean isAssgrp = Arrays.stream(FahFlexExportUtil.exportFieldNumber_initBalance).anyMatch(pre -> number.startsWith(pre));
            if(isAssgrp){
                //辅助核算,直接取值
                sbd.append("fdim");
                sbd.append(i);
            }else{
                // Any other field is translated to its table column through the Excel-to-table
                // field map.
                sbd.append(FahCkRegDimExcelDataModel.getExcelFieldAndTableField().get(number));
            }
            sbd.append(",");
        }
        String join = StringUtils.join(ckIds.toArray(), ",");
        // Every appended column ends with a comma, which the trailing fid closes; the caller owns
        // the returned DataSet and must close it.
        String  sql = "select "+sbd+"fid from "+tableName+" where fid in ("+join+")";
        return FahDimVlaDataQueryDaoServiceFactory.getDaoService()
                .queryDataSet(FahInitBalanceDao.class.getName(), sql, null);

    }


    /**
     * Resolves the imported numbers held as keys of dataInfoMap, writing ids and numbers back into
     * their FieldBaseDataInfo values. Numbers that match nothing go into errorBasedataData and
     * numbers matching several rows into errorDuplicationBasedataData, each keyed by entity name.
     * Plain-value dimensions are converted in place instead. checkData adds the org, account-table
     * and period restrictions; without it only the number, and for assistant data its group, is
     * matched.
     */
    public static void queryBaseData_findIdByNumber(XLAAccountBook acctBook, Map<Object, FieldBaseDataInfo> dataInfoMap,
                                                    Map<String, List<String>> errorBasedataData,
                                                    Map<String, List<String>> errorDuplicationBasedataData,Boolean checkData) {
        if(dataInfoMap.isEmpty()){
            return;
        }
        // Working copy of the wanted numbers; every number found is removed, so what remains
        // afterwards is reported as unresolved.
        Set<Object> valueCol = new HashSet<>(dataInfoMap.keySet());
        // The first entry decides the entity and dimension model for the whole map, so callers
        // pass one map per field.
        FieldBaseDataInfo firstData = dataInfoMap.values().iterator().next();
        String baseDataEntityName = firstData.getBaseDataEntityName();
        FahCkRegDimModel dimModel = firstData.getDimModel();
        if(baseDataEntityName!=null){
            // Accounts are versioned, so each number is resolved one at a time against the version
            // valid at the end of the period containing its own date.
            if(baseDataEntityName.equalsIgnoreCase("bd_accountview")){
                //如果导入的是科目则需要进行版本切换
                for(Map.Entry<Object,FieldBaseDataInfo> dataInfoEntry : dataInfoMap.entrySet()){
                    FieldBaseDataInfo fieldBaseDataInfo = dataInfoEntry.getValue();
                    Date date = fieldBaseDataInfo.getDate();
                    long periodTypeId = acctBook.getPeriodTypeId();
                    Long bookTypeId = acctBook.getBookTypeId();
                    Date endDateForPeriod = BaseDataLoader.getEndDateForPeriod(date, periodTypeId);
                    QFilter[] filters = new QFilter[4];
                    if(checkData){
                        filters[0] = new QFilter("number", "=", dataInfoEntry.getKey());
                        filters[1] = new QFilter("accounttable", "=", acctBook.getAccountTableId());
                        // The org's base-data filter is cached in ThreadCache under a key per org,
                        // so repeated accounts on one thread build it only once.
                        filters[2] = ThreadCache.get("BaseDataFilterbd_accountview" + acctBook.getOrgId(), () -> BaseDataServiceHelper.getBaseDataFilter("bd_accountview", acctBook.getOrgId()));
                        // Selects the version whose validity covers the period end date: starting
                        // on or before it and ending after it.
                        filters[3] = new QFilter("enddate", ">", endDateForPeriod).and(new QFilter("startdate", "<=", endDateForPeriod));
                    }else{
                        filters = new QFilter[1];
                        filters[0] = new QFilter("number", "=", dataInfoEntry.getKey());
                    }
                    DynamicObject accountview = BusinessDataServiceHelper.loadSingleFromCache("bd_accountview", "id,number", filters);
                    if(accountview!=null){
                        //获取到数据后需要同步更新到数据集
                        fieldBaseDataInfo.setDataId(accountview.getLong("id"));
                        fieldBaseDataInfo.setDataNumber(accountview.getString("number"));
                    }else{
                        // Fallback when no version matches the date, or no row matches the number:
                        // retry by number, account table and org filter only, then map the hit to
                        // the current version for the book's period.
                        filters = new QFilter[3];
                        filters[0] = new QFilter("number", "=", dataInfoEntry.getKey());
                        filters[1] = new QFilter("accounttable", "=", acctBook.getAccountTableId());
                        filters[2] = ThreadCache.get("BaseDataFilterbd_accountview" + acctBook.getOrgId(), () -> BaseDataServiceHelper.getBaseDataFilter("bd_accountview", acctBook.getOrgId()));
                        accountview = BusinessDataServiceHelper.loadSingle("bd_accountview",
                                "id,number,masterid,accounttable.id,org.id,iscash,isbank,iscashequivalent,checkitementry.id,checkitementry.asstactitem,isqty,accheck,acctcurrency,currencyentry.currency,longnumber,enable,isleaf,accounttype,startdate,enddate", filters);
                        if(accountview!=null){
                            AccountVersionReplaceParam rep = new AccountVersionReplaceParam(acctBook.getOrgId(), accountview.getLong("masterid"), 0L,
                                    0L, "", BaseDataLoader.getPeriod(endDateForPeriod, periodTypeId), bookTypeId, accountview, 0L);
                            DynamicObject newAccount = AccountRefUtils.getCurAccountForDap(rep);
                            fieldBaseDataInfo.setDataId(newAccount.getLong("id"));
                            fieldBaseDataInfo.setDataNumber(newAccount.getString("number"));
                        }else{
                            // Only numbers that match no account even without the date condition
                            // are reported; nothing is added to the duplicate map for accounts.
                            errorBasedataData.computeIfAbsent(baseDataEntityName,v->new ArrayList<>()).add(dataInfoEntry.getKey().toString());
                        }
                    }
                }
            }else{
                MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(baseDataEntityName);
                if(dataEntityType==null){
                    return;
                }
                String numberKey = "number";
                if(dataEntityType instanceof BasedataEntityType){
                    // The number field differs per entity kind: base data declares its number
                    // property, bills use their bill number field, and anything else falls back to
                    // number.
                    numberKey = ((BasedataEntityType)dataEntityType).getNumberProperty();
                }else if(dataEntityType instanceof BillEntityType){
                    numberKey = ((BillEntityType) dataEntityType).getBillNo();
                }
                QFilter qf = new QFilter(numberKey,"in",valueCol);
                // The org filter is added only when checking and the entity has a row in the
                // default control strategy table.
                if(checkData && FahInitBalanceDao.checkEntityHasCtrlstrategy(baseDataEntityName)){
                    qf.and(BaseDataServiceHelper.getBaseDataFilter(baseDataEntityName, acctBook.getOrgId()));
                }
                if(baseDataEntityName.equalsIgnoreCase("bd_accountview")){
                    qf.and(new QFilter("accounttable", "=", acctBook.getAccountTableId()));
                }
                // One query for all wanted numbers at once, selecting just the id and the number
                // field.
                DynamicObjectCollection query = QueryServiceHelper.query(baseDataEntityName, "id," + numberKey, qf.toArray());
                Set<String> dupliNumberDataCol = new HashSet<>(query.size());
                List<String> number_query = new ArrayList<>(query.size());
                for(DynamicObject data : query){
                    Long dataId = data.getLong("id");
                    String dataNum = data.getString(numberKey);
                    FieldBaseDataInfo fieldBaseDataInfo = dataInfoMap.get(dataNum);
                    valueCol.remove(dataNum);
                    // A number seen earlier in this result matches more than one row; it is
                    // recorded as a duplicate and its info keeps the id of the row read last.
                    // Example: rows (10, A) then (11, A) leave A in the duplicate set with id 11.
                    if(number_query.contains(dataNum)){
                        //编码重复了
                        dupliNumberDataCol.add(dataNum);
                    }
                    number_query.add(dataNum);
                    fieldBaseDataInfo.setDataId(dataId);
                    fieldBaseDataInfo.setDataNumber(dataNum);
                }
                if(!valueCol.isEmpty()){
                    errorBasedataData.computeIfAbsent(baseDataEntityName,v->new ArrayList<>()).addAll(valueCol.stream().map(Object::toString).collect(Collectors.toList()));
                }
                if(!dupliNumberDataCol.isEmpty()){
                    errorDuplicationBasedataData.computeIfAbsent(baseDataEntityName,v->new ArrayList<>()).addAll(dupliNumberDataCol);
                }
            }
        }else if(dimModel !=null ){
            //不是基础资料,不是固定的赋值就可以了
            DataValueTypeEnum dimDataType = dimModel.getDimDataType();
            // Scalar dimensions have no base data to look up: each branch marks its values as not
            // needing a check, converts them in place and returns.
            if(dimDataType==DataValueTypeEnum.String){
                for (Map.Entry<Object, FieldBaseDataInfo> dataInfo : dataInfoMap.entrySet()) {
                    dataInfo.getValue().setNotCheck(true);
                }
                return;
            }else if(dimDataType==DataValueTypeEnum.Decimal){
                for (Map.Entry<Object, FieldBaseDataInfo> dataInfo : dataInfoMap.entrySet()) {
                    FieldBaseDataInfo value = dataInfo.getValue();
                    value.setNotCheck(true);
                    Object data = value.getData();
                    if(data !=null){
                        if (data instanceof BigDecimal){
                            value.setData(data);
                        }else {
                            // Non-BigDecimal values are parsed from their text; text that is not a
                            // number throws NumberFormatException out of this method.
                            value.setData(new BigDecimal(data.toString()));
                        }
                    }
                }
                return;
            }else if(dimDataType==DataValueTypeEnum.Date){
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                //如果是日期的是要校验日期的格式
                for (Map.Entry<Object, FieldBaseDataInfo> dataInfo : dataInfoMap.entrySet()) {
                    FieldBaseDataInfo value = dataInfo.getValue();
                    value.setNotCheck(true);
                    Object data = value.getData();
                    if(data !=null){
                        // Values failing the strict yyyy-MM-dd check are left as the original
                        // text; only valid ones are replaced by a Date.
                        boolean validDate = FahInitBalanceDao.isValidDate(data.toString());
                        if(validDate){
                            Date dateValue = null;
                            try {
                                dateValue = sdf.parse(data.toString());
                            } catch (ParseException pe) {
                                logger.info(ExceptionUtils.getExceptionStackTraceMessage(pe));
                            }
                            value.setData(dateValue);
                        }
                    }
                }
                return;
            }else if(dimDataType ==DataValueTypeEnum.Bool){
                for (Map.Entry<Object, FieldBaseDataInfo> dataInfo : dataInfoMap.entrySet()) {
                    FieldBaseDataInfo value = dataInfo.getValue();
                    value.setNotCheck(true);
                    Object data = value.getData();
                    if(data !=null){
                        Boolean dataValue = false;
                        // Only a value equal to the exact string true becomes true; anything else,
                        // including TRUE or a Boolean object, becomes false.
                        if(data.equals("true")){
                            dataValue = true;
                        }
                        value.setData(dataValue);
                    }
                }
                return;
            }
            // Remaining dimension types point at base data or assistant data, so the entity to
            // query is read from the dimension's registration by its source id.
            Long srcDimId = dimModel.getSrcDimId();
            DimCategoryEnum dimCateGoryEnum = DimCategoryEnum.parse(dimModel.getDimCategory().getCode());
            //根据数据来源id查其数据来源类型与辅助资料
            String baseDataEntityNumber = "";
            String assistEntityNumber = "";
            if(dimCateGoryEnum==DimCategoryEnum.Common_Vch_Dim){
                DynamicObject[] bdAccounttable = BusinessDataServiceHelper.load("bd_accounttable", "comassistentry,comassistentry.id,comassistentry.valuesource,comassistentry.assistantvaluesource,comassistentry.valuesourcetype",
                        new QFilter("comassistentry.id", "=", srcDimId).toArray());
                if(bdAccounttable.length<=0){
                    return;
                }
                DynamicObject data = bdAccounttable[0];
                DynamicObjectCollection comassistentry = data.getDynamicObjectCollection("comassistentry");
                for(DynamicObject cas:comassistentry){
                    if(srcDimId.equals(cas.getPkValue())){
                        String valuesourcetype = cas.getString("valuesourcetype");
                        // Value source type 1 takes a base-data entity from valuesource; any other
                        // type takes an assistant data group from assistantvaluesource.
                        if(valuesourcetype.equals("1")){
                            DynamicObject valuesource = cas.getDynamicObject("valuesource");
                            baseDataEntityNumber = valuesource.getPkValue().toString();
                        }else{
                            DynamicObject assistantvaluesource = cas.getDynamicObject("assistantvaluesource");
                            assistEntityNumber = assistantvaluesource.getPkValue().toString();
                        }
                    }
                }
            }else{
                String selector = dimCateGoryEnum.getIdName()+","+"valuesource,assistanttype";
                DynamicObject[] dataCol = BusinessDataServiceHelper.load(dimCateGoryEnum.getBasedataName(), selector,
                        new QFilter(dimCateGoryEnum.getIdName(), "=", srcDimId).toArray());
                if(dataCol.length <=0){
                    return;
                }
                DynamicObject data = dataCol[0];
                DynamicObject valuesource = data.getDynamicObject("valuesource");
                DynamicObject assistantvaluesource = data.getDynamicObject("assistanttype");
                // For the other categories an assistant type takes precedence over a base-data
                // value source when both are set.
                if(assistantvaluesource!=null){
                    assistEntityNumber = assistantvaluesource.getPkValue().toString();
                }else if(valuesource!=null){
                    baseDataEntityNumber = valuesource.getPkValue().toString();
                }
            }
            QFilter qf_asst = null;
            // Assistant data values all live in one detail entity, so the query is always narrowed
            // to the group read above.
            if(dimDataType == DataValueTypeEnum.AssistProp){
                //如果类型为辅助资料的，需要改成 辅助资料头
                baseDataEntityNumber = "bos_assistantdata_detail";
                qf_asst = new QFilter("group.id", "=",ObjectConverterFactory.getLong(assistEntityNumber));
            }
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(baseDataEntityNumber);
            // No metadata for the resolved entity means nothing can be matched, so the method
            // returns without touching the values or error maps.
            if(dataEntityType==null){
                return;
            }
            String numberKey = "number";
            if(dataEntityType instanceof BasedataEntityType){
                numberKey = ((BasedataEntityType)dataEntityType).getNumberProperty();
            }else if(dataEntityType instanceof BillEntityType){
                numberKey = ((BillEntityType) dataEntityType).getBillNo();
            }
            QFilter qf = new QFilter(numberKey,"in",valueCol);
            if(qf_asst !=null){
                qf.and(qf_asst);
            }
            if(checkData){
                // When checking, the org's base-data filter is always applied here, unlike the
                // entity branch above, which first consults the control strategy table.
                qf.and(BaseDataServiceHelper.getBaseDataFilter(baseDataEntityNumber, acctBook.getOrgId()));
            }
            DynamicObjectCollection query = QueryServiceHelper.query(baseDataEntityNumber, "id," + numberKey, qf.toArray());
            Set<String> dupliNumberDataCol = new HashSet<>(query.size());
            List<String> number_query = new ArrayList<>(query.size());
            // Same matching as the entity branch: found numbers leave valueCol, repeats are
            // collected as duplicates and the last row read sets the id.
            for(DynamicObject data : query){
                Long dataId = data.getLong("id");
                String dataNum = data.getString(numberKey);
                FieldBaseDataInfo fieldBaseDataInfo = dataInfoMap.get(dataNum);
                valueCol.remove(dataNum);
                if(number_query.contains(dataNum)){
                    //编码重复了
                    dupliNumberDataCol.add(dataNum);
                }
                number_query.add(dataNum);
                fieldBaseDataInfo.setDataId(dataId);
                fieldBaseDataInfo.setDataNumber(dataNum);
            }
            if(!valueCol.isEmpty()){
                errorBasedataData.computeIfAbsent(baseDataEntityNumber,v->new ArrayList<>()).addAll(valueCol.stream().map(m->m.toString()).collect(Collectors.toList()));
            }
            if(!dupliNumberDataCol.isEmpty()){
                errorDuplicationBasedataData.computeIfAbsent(baseDataEntityNumber,v->new ArrayList<>()).addAll(dupliNumberDataCol);
            }
        }
    }

    // 这个方法只是用于验证日期格式
    public static boolean isValidDate(String dateStr) {
        // setLenient(false) rejects out-of-range parts, so a month of 13 fails instead of rolling
        // into the next year.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        df.setLenient(false);
        try {
            df.parse(dateStr);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Reads the not-yet-synced init rows (flag 0) of one org and book type and fills the caller's
     * sets: row ids for the main table, both assignment group ids for the flex table, and the
     * dimension group value id for the biz table.
     */
    public static void queryInitAcctBookData(Long orgId, Long bookTypeId, Set<Long> mainInitTableIds,
                                             Set<Long> flexInitTableIds, Set<Long> bizInitTableIds, AbstractDimVlaDataQueryDaoService daoService) {
        String sql = "select fid,fassgrpid,fmaincf_assgrpid,fdimgrpvalid from t_fah_uj_init where forgid = "+orgId+" and fbooktypeid = "+bookTypeId+" and fdeleted_flag_ck = '0'";
        try (DataSet queryDataSet = daoService
                .queryDataSet(FahInitBalanceDao.class.getName(), sql, null)) {
            Iterator<Row> iterator = queryDataSet.iterator();
            while(iterator.hasNext()){
                Row row = iterator.next();
                Long fid = row.getLong("fid");
                Long fassgrpid = row.getLong("fassgrpid");
                Long fmaincfAssgrpid = row.getLong("fmaincf_assgrpid");
                Long fdimgrpvalid = row.getLong("fdimgrpvalid");
                mainInitTableIds.add(fid);
                flexInitTableIds.add(fassgrpid);
                // Both the account assignment group and the main cash flow assignment group are
                // rows of the flex dimension table, so both ids go into the same set.
                flexInitTableIds.add(fmaincfAssgrpid);
                bizInitTableIds.add(fdimgrpvalid);
            }
        }
    }

    /**
     * Collects the init rows already synced to production (flag 1) for one org and book type, as
     * input for rebackInitProductionTable.
     */
    public static void queryReBackInitAcctBookData(Long orgId, Long bookTypeId, Set<Long> mainInitTableIds) {
        String sql = "select fid from t_fah_uj_init where forgid = "+orgId+" and fbooktypeid = "+bookTypeId+" and fdeleted_flag_ck = '1'";
        try (DataSet queryDataSet = FahDimVlaDataQueryDaoServiceFactory.getDaoService()
                .queryDataSet(FahInitBalanceDao.class.getName(), sql, null)) {
            Iterator<Row> iterator = queryDataSet.iterator();
            while(iterator.hasNext()){
                Row row = iterator.next();
                mainInitTableIds.add(row.getLong("fid"));
            }
        }
    }

    /**
     * 将已同步到生产表的数据回退到初始化表
     * @param mainInitTableIds 初始化表id
     */
    public static void rebackInitProductionTable(Set<Long> mainInitTableIds) {
        // Reverses initTableToProductionTable in batches of 2000: init rows become pending again
        // and their production rows are flagged 1. Main rows are matched on fentryid because the
        // sync copies the init fid into that column.
        List<Set<Long>> mainIds = DapBuildVoucherCommonUtil.splitSet(mainInitTableIds, 2000);
        for(Set<Long> id:mainIds){
            String join = StringUtils.join(id.toArray(), ",");
            String sql_update_init = "update t_fah_uj_init set fdeleted_flag_ck = '0' where fid in ("+join+")";
            String sql_update = "update t_fah_uj_main set fdeleted_flag_ck = '1' where fentryid in ("+join+")";
            FahDimVlaDataQueryDaoServiceFactory.getDaoService().executeSql(sql_update_init,null);
            FahDimVlaDataQueryDaoServiceFactory.getDaoService().executeSql(sql_update,null);
        }
    }

    /**
     * Uses the default universal journal scheme's registered dimensions.
     */
    private static void generateCoverageTableField(StringBuilder mainTableField_init, StringBuilder mainTableField, StringBuilder flexTableField, StringBuilder bizTableField) {
        generateCoverageTableField(mainTableField_init, mainTableField, flexTableField, bizTableField, FAHCommonConstant.getDefault_Universal_Journal_SchemeId());
    }
    /**
     * Fills four column lists used by the copy SQL. The two main lists are positional pairs: the
     * init list feeds fid into both fentryid and fid, now() into fcreatetime and the begin amounts
     * into debit and credit. Every entry added to one main list must be added to the other at the
     * same position.
     */
    private static void generateCoverageTableField(StringBuilder mainTableField_init, StringBuilder mainTableField, StringBuilder flexTableField, StringBuilder bizTableField,long schemeId) {
        List<FahCkRegDimModel> fahCkRegDimModel = FahBaseRegDimDaoService.getInstance().getAllRegDimModel(schemeId);
        mainTableField_init.append("fid,fid,now(),fbegindebit_ori,fbegindebit_local,fbegincredit_ori,fbegincredit_local,flocal_exchangerate,facctpurposeid,forgid,fbooktypeid,ftypeid,fbookeddate,fbizdate,faccountid,fcurrencyid,floc_currencyid,fevtclassid,fevttypeid,flinetypeid,fsrc_billtype,fsrc_billno,fdescription_line,fdescription_header,fexpire_date,fbusinessnum,fmeasureunitid,fquantity,fprice,fmaincf_itemid,fmaincf_amount,fsupcf_itemid,fsupcf_amount,fassgrpid,fmaincf_assgrpid,fdimgrpvalid,fcomassist1id,fcomassist2id");
        mainTableField.append("fentryid,fid,fcreatetime,fori_debit,flocal_debit,fori_credit,flocal_credit,flocal_exchangerate,facctpurposeid,forgid,fbooktypeid,ftypeid,fbookeddate,fbizdate,faccountid,fcurrencyid,floc_currencyid,fevtclassid,fevttypeid,flinetypeid,fsrc_billtype,fsrc_billno,fdescription,fdescription_hdr,fexpire_date,fbusinessnum,fmeasureunitid,fquantity,fprice,fmaincf_itemid,fmaincf_amount,fsupcf_itemid,fsupcf_amount,fassgrpid,fmaincf_assgrpid,fevt_dimgrpvalid,fcomassist1id,fcomassist2id");
        flexTableField.append("fid,fuseddimcnt");
        bizTableField.append("fid,fdimgrptypeid,fuseddimcnt");
        for(FahCkRegDimModel dimModel:fahCkRegDimModel){
            // Registered dimensions are placed by category code: codes 1, 3 and 4 add fdim columns
            // to the flex table, code 2 to the biz table and code 5 to the main table; other codes
            // add nothing.
            if(dimModel.getDimCategory().getCode().equals("1")||dimModel.getDimCategory().getCode().equals("3")||dimModel.getDimCategory().getCode().equals("4")){
                String fieldName = "fdim"+dimModel.getRegSeq();
                flexTableField.append(",");
                flexTableField.append(fieldName);
            }else if(dimModel.getDimCategory().getCode().equals("2")){
                String fieldName = "fdim"+dimModel.getRegSeq();
                bizTableField.append(",");
                bizTableField.append(fieldName);
            }else if(dimModel.getDimCategory().getCode().equals("5")){
                String fieldName = "fdim"+dimModel.getRegSeq();
                mainTableField.append(",");
                mainTableField.append(fieldName);
                mainTableField_init.append(",");
                mainTableField_init.append(fieldName);
            }
        }
    }

    /**
     * Copies init rows to production in batches of the fah.dataexcetebatchsize parameter (default
     * 2000). Ids already present in production are not inserted again: the caller's three sets are
     * reduced to new ids in place, main rows that existed get flag 0 again, and every original
     * main init id is flagged 1.
     */
    public static void initTableToProductionTable(Set<Long> mainInitTableIds, Set<Long> flexInitTableIds, Set<Long> bizInitTableIds,
                                                  AbstractDimVlaDataQueryDaoService daoService) {
        StringBuilder mainTableField_init = new StringBuilder();
        StringBuilder mainTableField = new StringBuilder();
        StringBuilder flexTableField = new StringBuilder();
        StringBuilder bizTableField = new StringBuilder();
        generateCoverageTableField(mainTableField_init, mainTableField, flexTableField, bizTableField);
        // Copy taken before removeAll below so every passed init row, new or existing, is flagged
        // as synced.
        Set<Long> mainInitTableIds_cpoy = new HashSet<>(mainInitTableIds);
        //需要排除已经存在的数据
        int batchSize = Integer.parseInt(SysParamConfig.get("fah.dataexcetebatchsize","2000"));
        Set<Long> mainInitTableIds_update = new HashSet<>();
        Set<Long> flexInitTableIds_update = new HashSet<>();
        Set<Long> bizInitTableIds_update = new HashSet<>();
        List<Set<Long>> mainIds = DapBuildVoucherCommonUtil.splitSet(mainInitTableIds, batchSize);
        for(Set<Long> mainId : mainIds){
            // Each batch adds the ids already present in t_fah_uj_main to mainInitTableIds_update.
            queryUjMainData(mainInitTableIds_update, mainId, daoService);
        }
        mainInitTableIds.removeAll(mainInitTableIds_update);
        List<Set<Long>> flexIds = DapBuildVoucherCommonUtil.splitSet(flexInitTableIds, batchSize);
        for(Set<Long> flexId : flexIds){
            queryUjFlexData(flexInitTableIds_update, flexId, daoService);
        }
        flexInitTableIds.removeAll(flexInitTableIds_update);
        List<Set<Long>> bizIds = DapBuildVoucherCommonUtil.splitSet(bizInitTableIds, batchSize);
        for(Set<Long> bizId : bizIds){
            queryUjBizData(bizInitTableIds_update, bizId, daoService);
        }
        bizInitTableIds.removeAll(bizInitTableIds_update);

        try {
            // The insert runs only for new ids, selecting the init column list into the matching
            // main column list.
            if(!mainInitTableIds.isEmpty()){
                List<Set<Long>> mainIds_new = DapBuildVoucherCommonUtil.splitSet(mainInitTableIds, batchSize);
                for(Set<Long> id:mainIds_new){
                    String join = StringUtils.join(id.toArray(), ",");
                    String sql_main = "insert into t_fah_uj_main(" + mainTableField + ") select " + mainTableField_init + " from t_fah_uj_init where fid in (" + join + ")";
                    daoService.executeSql(sql_main,null);
                }
            }
            if(!mainInitTableIds_cpoy.isEmpty()){
                List<Set<Long>> mainIds_new = DapBuildVoucherCommonUtil.splitSet(mainInitTableIds_cpoy, batchSize);
                for(Set<Long> id:mainIds_new){
                    String join = StringUtils.join(id.toArray(), ",");
                    String sql_update = "update t_fah_uj_init set fdeleted_flag_ck = '1' where fid in ("+join+")";
                    daoService.executeSql(sql_update,null);
                }
            }
            // Main rows that already existed are set to flag 0 instead of being inserted a second
            // time.
            if(!mainInitTableIds_update.isEmpty()){
                List<Set<Long>> mainIds_new = DapBuildVoucherCommonUtil.splitSet(mainInitTableIds_update, batchSize);
                for(Set<Long> id:mainIds_new){
                    String join = StringUtils.join(id.toArray(), ",");
                    String sql_update = "update t_fah_uj_main set fdeleted_flag_ck = '0' where fentryid in ("+join+")";
                    daoService.executeSql(sql_update,null);
                }
            }
            // Flex and biz rows use one column list for both tables, so the same column names must
            // exist in the init and production tables; ids already in production are skipped and
            // their init rows keep their flag.
            if(!flexInitTableIds.isEmpty()){
                List<Set<Long>> flexIds_new = DapBuildVoucherCommonUtil.splitSet(flexInitTableIds, batchSize);
                for(Set<Long> id:flexIds_new){
                    String join = StringUtils.join(id.toArray(), ",");
                    String sql_flex = "insert into t_fah_dimgrp_flex(" + flexTableField + ") select " + flexTableField + " from t_fah_dimgrp_flex_init where fid in (" + join + ")";
                    String sql_update = "update t_fah_dimgrp_flex_init set fdeleted_flag_ck = '1' where fid in ("+join+")";
                    daoService.executeSql(sql_flex,null);
                    daoService.executeSql(sql_update,null);
                }
            }
            if(!bizInitTableIds.isEmpty()){
                List<Set<Long>> bizIds_new = DapBuildVoucherCommonUtil.splitSet(bizInitTableIds, batchSize);
                for(Set<Long> id:bizIds_new){
                    String join = StringUtils.join(id.toArray(), ",");
                    String sql_biz = "insert into t_fah_dimgrp_biz(" + bizTableField + ") select " + bizTableField + " from t_fah_dimgrp_biz_init where fid in (" + join + ")";
                    String sql_update = "update t_fah_dimgrp_biz_init set fdeleted_flag_ck = '1' where fid in ("+join+")";
                    daoService.executeSql(sql_biz);
                    daoService.executeSql(sql_update);
                }
            }
        } catch (Exception e) {
            // Logged and rethrown; batches executed before the failure remain applied by this
            // code.
            logger.info("--initTableToProductionTable--"+ExceptionUtils.getExceptionStackTraceMessage(e));
            throw e;
        }
    }

    /**
     * 该方法用户获取结束期初时的生产同步语句
     */
    public static List<String> createEndInitDataFullCoverSql(long basedataSystemId){
        StringBuilder mainTableField_init = new StringBuilder();
        StringBuilder mainTableField = new StringBuilder();
        StringBuilder flexTableField = new StringBuilder();
        StringBuilder bizTableField = new StringBuilder();
        generateCoverageTableField(mainTableField_init, mainTableField, flexTableField, bizTableField,basedataSystemId);
        List<String> result = new ArrayList<>();
        String sql_main = "insert into t_fah_uj_main(" + mainTableField + ") select " + mainTableField_init + " from t_fah_uj_init where fdeleted_flag_ck = '1'";
        String sql_flex = "insert into t_fah_dimgrp_flex(" + flexTableField + ") select " + flexTableField + " from t_fah_dimgrp_flex_init where fdeleted_flag_ck = '1' ";
        String sql_biz = "insert into t_fah_dimgrp_biz(" + bizTableField + ") select " + bizTableField + " from t_fah_dimgrp_biz_init where fdeleted_flag_ck = '1' ";
        result.add(sql_main);
        result.add(sql_flex);
        result.add(sql_biz);
        return result;
    }

    /**
     * Adds to the result set each id of this batch already present in t_fah_dimgrp_flex; a null or
     * empty batch adds nothing.
     */
    private static void queryUjFlexData(Set<Long> flexInitTableIds_update, Set<Long> flexId, AbstractDimVlaDataQueryDaoService daoService) {
        if(flexId == null || flexId.isEmpty()){
            return;
        }
        String join = StringUtils.join(flexId.toArray(), ",");
        String sql = "select fid from t_fah_dimgrp_flex where fid in ("+join+")";
        DataSet dataSet = daoService.queryDataSet(FahInitBalanceDao.class.getName(), sql);
        try(DataSet ds = dataSet){
            Iterator<Row> iterator = ds.iterator();
            while(iterator.hasNext()){
                Row row = iterator.next();
                flexInitTableIds_update.add(row.getLong("fid"));
            }
        }
    }

    /**
     * Same as queryUjFlexData for t_fah_dimgrp_biz.
     */
    private static void queryUjBizData(Set<Long> bizInitTableIds_update, Set<Long> bizId, AbstractDimVlaDataQueryDaoService daoService) {
        if(bizId == null || bizId.isEmpty()){
            return;
        }
        String join = StringUtils.join(bizId.toArray(), ",");
        String sql = "select fid from t_fah_dimgrp_biz where fid in ("+join+")";
        DataSet dataSet = daoService.queryDataSet(FahInitBalanceDao.class.getName(), sql);
        try(DataSet ds = dataSet){
            Iterator<Row> iterator = ds.iterator();
            while(iterator.hasNext()){
                Row row = iterator.next();
                bizInitTableIds_update.add(row.getLong("fid"));
            }
        }
    }

    /**
     * Main rows are matched on fentryid, which holds the init row's fid after a sync.
     */
    private static void queryUjMainData(Set<Long> mainInitTableIds_update, Set<Long> id, AbstractDimVlaDataQueryDaoService daoService) {
        if(id == null || id.isEmpty()){
            return;
        }
        String join = StringUtils.join(id.toArray(), ",");
        String sql = "select fentryid from t_fah_uj_main where fentryid in ("+join+")";
        DataSet dataSet = daoService.queryDataSet(FahInitBalanceDao.class.getName(), sql);
        try(DataSet ds = dataSet){
            Iterator<Row> iterator = ds.iterator();
            while(iterator.hasNext()){
                Row row = iterator.next();
                mainInitTableIds_update.add(row.getLong("fentryid"));
            }
        }
    }

    /**
     * 查询当前的账簿是否结束期初了
     *
     * @return false 没结束期初, true 已经结束期初
     */
    public static Boolean hasEndInit(Long orgId, Long bookTypeId) {
        // Only the latest log row by fcreatedate counts: ftype 0 means ended, any other value or
        // no row at all means not ended.
        Boolean result = false;
        String sql = "select top 1 ftype from t_fah_uj_initbal_log where forgid  = "+orgId+" and fbooktype = "+bookTypeId+" order by fcreatedate desc";
        DataSet queryDataSet = DB.queryDataSet(FahInitBalanceDao.class.getName(), FAHCommonConstant.FI, sql);
        try(DataSet ds = queryDataSet){
            Iterator<Row> iterator = ds.iterator();
            if(iterator.hasNext()){
                String ftype = iterator.next().getString("ftype");
                if("0".equalsIgnoreCase(ftype)){
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 检查基础资料是否配置了统一控制策略
     */
    public static boolean checkEntityHasCtrlstrategy(String entityName){
        // Parameterized query on the sys route; true when any row with a non-null fid exists for
        // the entity name.
        boolean result = false;
        String sql = "select fid from t_bd_defaultctrlstrategy where fbasedataid = ?";
        DataSet queryDataSet = DB.queryDataSet(FahInitBalanceDao.class.getName(), DBRoute.of("sys"), sql, new Object[]{entityName});
        try (DataSet ds = queryDataSet){
            Iterator<Row> iterator = ds.iterator();
            if(iterator.hasNext()){
                Object fid = iterator.next().get("fid");
                if(fid!=null){
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 校验当前是否有初始化余额导入的任务在执行
     */
    public static boolean checkInitTaskNotEnd(Long orgId, Long bookTypeId) {
        // True when any log row for the org and book type still has fstatus 0, whatever its age.
        boolean result = false;
        String sql = "select fid from t_fah_uj_initbal_log where forgid  = "+orgId+" and fbooktype = "+bookTypeId+" and  fstatus = '0'";
        DataSet queryDataSet = DB.queryDataSet(FahInitBalanceDao.class.getName(), FAHCommonConstant.FI, sql);
        try (DataSet ds = queryDataSet){
            Iterator<Row> iterator = ds.iterator();
            if(iterator.hasNext()){
                result = true;
            }
        }
        return result;
    }
}
