/*
 * Checks and corrects the head and line rows of XLA data before they are written. Heads and lines
 * are Object[] parameter rows held by BaseInsertSqlBuilder instances, and every step here edits
 * those arrays in place. Lines find their head through the FID column. XLADataProcessing and
 * checkAndUpdateXLAData run ordered chains that resolve accounts and assist groups, clean common
 * assist values, derive cash-flow amounts, total local amounts onto heads, and flag errors with
 * "1" and a message. The public check* methods validate one head buffer at a time, and
 * genBuildXLAResult turns the final flags into succeeded and failed event ids.
 */
package kd.fi.v2.fah.event.mservice.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.flex.FlexEntireData;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.ext.fi.accountref.AccountRefUtils;
import kd.bos.ext.fi.accountref.AccountVersionReplaceParam;
import kd.bos.flex.FlexService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.AssistantDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.ai.CommonAssistItem;
import kd.fi.ai.util.AiCommonFieldUtils;
import kd.fi.ai.util.DapUtil;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.bd.util.CashflowLocalSetUtil;
import kd.fi.v2.fah.constant.enums.xla.FahXLAHeadField;
import kd.fi.v2.fah.constant.enums.xla.FahXLALineField;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.dao.FahCheckXLADataDao;
import kd.fi.v2.fah.dto.FahMappingAccountResult;
import kd.fi.v2.fah.event.mservice.context.SingleXLATaskContext;
import kd.fi.v2.fah.event.mservice.context.XLADataContext;
import kd.fi.v2.fah.models.mapping.context.DataMappingWritebackContext;
import kd.fi.v2.fah.models.mapping.context.DataMappingWritebackSubContext;
import kd.fi.v2.fah.models.mapping.context.MappingWritebackDataRowCollection;
import kd.fi.v2.fah.models.mapping.context.MappingWritebackFieldInfo;
import kd.fi.v2.fah.models.mapping.context.MappingWritebackInfo;
import kd.fi.v2.fah.models.xla.GenerateXLAErrorCode;
import kd.fi.v2.fah.models.xla.XLAAccount;
import kd.fi.v2.fah.models.xla.XLAAccountBook;
import kd.fi.v2.fah.models.xla.XLACashFlowItem;
import kd.fi.v2.fah.models.xla.XLAPeriod;
import kd.fi.v2.fah.optimizor.FahOptimizeControlPanel;
import kd.fi.v2.fah.sqlbuilder.ISqlParamBuffer;
import kd.fi.v2.fah.sqlbuilder.impl.BaseInsertSqlBuilder;
import kd.fi.v2.fah.storage.IReadWritableMulValue;
import kd.fi.v2.fah.storage.impl.SupplementaryField;
import kd.fi.v2.fah.task.context.BuildVoucherReportInfoContext;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * Stateless static helper; its only shared mutable state is the class monitor taken around flex
 * saves and the caller-supplied maps, such as the flex-property cache, which calls fill as they
 * go.
 */
public class XLABusinessDataCheckUtil {

    /**
     * Fields loaded for the bd_accountview record in getParam, which is handed on inside
     * AccountVersionReplaceParam.
     */
    private static final String AccountSelector = "id,number,accounttable.id,org.id,iscash,isbank,"
                                                  + "iscashequivalent,checkitementry.id,checkitementry.asstactitem,isqty,accheck,acctcurrency,currencyentry.currency,longnumber,enable,isleaf,accounttype,"+
            "startdate,enddate";
    /**
     * Resolves each requested account, given as a Long id or a String number, to the id of the
     * account version that applies at the booked period for this org and account table. It returns
     * a map keyed by both id and number. Problems go into errorMap under the same key; a later put
     * for the same key replaces an earlier one. Keys that cannot be resolved are absent from the
     * result, apart from version misses, which map to 0.
     */
    public static Map<Object, Long> checkAndUpdateAccountData(Set<Object> acctountIds,
                                                              Long orgId, Long acctTableId, Date bookedDate, Map<Object, String> errorMap, Long periodTypeId, Long bookTypeId) {
        Map<Object, Long> result = new HashMap<>(acctountIds.size());

        // Any missing context gives an empty result and leaves errorMap unchanged, so callers see
        // every account as unresolved.
        if (acctountIds.isEmpty() || orgId == null || acctTableId == null || bookedDate == null) {
            return result;
        }

        // Filled by the DAO as loaded id -> number, while the returned map runs number -> id;
        // together they cover both forms of key.
        Map<Long, String> result_cache = new HashMap<>(acctountIds.size());
        //按组织加载科目
        Map<String, Long> stringLongMap = FahCheckXLADataDao.loadAccountByOrgId(acctountIds, orgId, acctTableId, result_cache);
        Set<String> accountNumSet = new HashSet<>(8);
        Set<Long> accountIdSet = new HashSet<>(8);
        // 筛选出不存在的，记录错误
        for (Object accountId : acctountIds) {
            // A key counts as found when it is a loaded id or when its string form is a loaded
            // number. Everything else gets the generic "not in this org" message first.
            if (!result_cache.containsKey(accountId) && !stringLongMap.containsKey(accountId.toString())) {
                String orgName = FahCheckXLADataDao.queryOrgNameFromThreadCache(orgId);
                String accountTableName = FahCheckXLADataDao.queryAccountTableNameFromThreadCache(acctTableId);
                String errInfo = String.format(GenerateXLAErrorCode.XLA_LINE_ACCOUNT_NOTORG.getErrorMessage(), accountId, orgName, accountTableName);
                errorMap.put(accountId, errInfo);
                if (accountId instanceof Long) {
                    accountIdSet.add((Long) accountId);
                }else if (accountId instanceof String){
                    accountNumSet.add((String) accountId);
                }
            }
        }

        // Numbers not found in the account table at all get a more specific message that
        // overwrites the org message. Numbers that exist in the table but not for this org keep
        // the org message.
        if (!accountNumSet.isEmpty()) {
            Set<String> accountNumSet_exists = FahCheckXLADataDao.queryAccountByNum(acctTableId, accountNumSet);
            accountNumSet.removeAll(accountNumSet_exists);
            for (String accountNum : accountNumSet) {
                String accountTableName = FahCheckXLADataDao.queryAccountTableNameFromThreadCache(acctTableId);
                String errInfo = String.format(GenerateXLAErrorCode.XLA_LINE_ACCOUNT_NUM_NOT_FOUND.getErrorMessage(), accountNum, accountTableName);
                errorMap.put(accountNum, errInfo);
            }
        }

        // Same refinement for ids: ids absent from the account table replace their org message
        // with the id-not-found message.
        if (!accountIdSet.isEmpty()) {
            Set<Long> accountIdSet_exists = FahCheckXLADataDao.queryAccountById(acctTableId, accountIdSet);
            accountIdSet.removeAll(accountIdSet_exists);
            for (Long accountId : accountIdSet) {
                String accountTableName = FahCheckXLADataDao.queryAccountTableNameFromThreadCache(acctTableId);
                String errInfo = String.format(GenerateXLAErrorCode.XLA_LINE_ACCOUNT_ID_NOT_FOUND.getErrorMessage(), accountId, accountTableName);
                errorMap.put(accountId, errInfo);
            }
        }

        // Inverts number -> id so every resolved id can also be stored under its number. An id
        // with no number entry yields a null key.
        Map<Long, String> idAndNumberMap = new HashMap<>(stringLongMap.size());
        stringLongMap.entrySet().forEach(data -> idAndNumberMap.put(data.getValue(), data.getKey()));

        // All version lookups use a date the DAO derives from bookedDate and the period type, not
        // bookedDate itself.
        Date endDateForPeriod = FahCheckXLADataDao.getEndDateForPeriod(bookedDate, periodTypeId);

        //根据版本筛选分录行的科目
        for (Map.Entry<Long, String> acctIdAndNum : result_cache.entrySet()) {
            Long acctId = acctIdAndNum.getKey();
            String acctNum = acctIdAndNum.getValue();
            // getParam loads the account view and builds the replace parameters; AccountRefUtils
            // returns the account row to use, or null.
            DynamicObject newAccount = AccountRefUtils.getCurAccountForDap(getParam(orgId, acctId, endDateForPeriod, periodTypeId, bookTypeId));

            // A missing version maps to 0 under both keys, so callers treat the account as known
            // but unusable. The version error is recorded only under the id.
            if (newAccount == null) {
                result.put(acctId, 0L);
                result.put(idAndNumberMap.get(acctId), 0L);
                errorMap.put(acctId, GenerateXLAErrorCode.XLA_LINE_ACCOUNT_VERSION.getErrorMessage());
                continue;
            }
            // For example, with id 11 and number "1001" resolving to version 12, both 11 and
            // "1001" map to 12.
            result.put(acctId, newAccount.getLong("id"));
            result.put(idAndNumberMap.get(acctId), newAccount.getLong("id"));

            boolean enable = newAccount.getBoolean("enable");
            boolean isLeaf = newAccount.getBoolean("isleaf");
            String number = newAccount.getString("number");

            if (!enable) {
                String errInfo = String.format(GenerateXLAErrorCode.XLA_LINE_ACCOUNT_STATUS.getErrorMessage(), number);
                errorMap.put(acctId, errInfo);
                errorMap.put(acctNum, errInfo);
            }

            // A disabled account that is also not a leaf keeps only the not-leaf message, because
            // both puts use the same keys.
            if (!isLeaf) {
                String errInfo = String.format(GenerateXLAErrorCode.XLA_LINE_ACCOUNT_NOTLEAF.getErrorMessage(), number);
                errorMap.put(acctId, errInfo);
                errorMap.put(acctNum, errInfo);
            }
        }
        return result;
    }

    /**
     * Loads the account view by id through the cache service and packs org, masterid, the DAO
     * period for the end date and the book type into the replace parameter. The zero and empty
     * arguments are passed as written.
     */
    private static AccountVersionReplaceParam getParam(Long orgId, Long accountId, Date endDateForPeriod, Long periodTypeId, Long bookTypeId) {
        DynamicObject accountview = BusinessDataServiceHelper.loadSingleFromCache("bd_accountview", AccountSelector, new QFilter("id", "=", accountId).toArray());
        //组装入参
        return new AccountVersionReplaceParam(orgId, accountview.getLong("masterid"), 0L, 0L, "", FahCheckXLADataDao.getPeriod(endDateForPeriod, periodTypeId), bookTypeId, accountview, 0L);
    }

    /**
     * Each Object[] in asstInfoDatas is laid out as [0] account or cash flow item id, [1] assist
     * value (a Map of flex name to value, or a numeric group id), [2] an output slot for the built
     * FlexEntireData, and [3] the line primary key. The result maps line key to assist group id.
     * isaccount picks whether [0] is looked up as an account or as a cash flow item. Missing
     * required flex fields are reported in errorMap by line key.
     */
    public static Map<Long, Long> checkAndUpdateAsstData(List<Object[]> asstInfoDatas, Map<Long, XLAAccount> idAndAccountMap,
                                                         Map<Long, XLACashFlowItem> idAndCashFlowItemMap, Map<String, FlexProperty> asstAndFlexProperty, Boolean isaccount, Map<Long, String> errorMap) {
        //先把map中没有的科目或现金流量项目查询出来
        Map<Long, Long> result = new HashMap<>(asstInfoDatas.size());
        // Loads only the ids not yet in the shared maps into those maps, so later calls with the
        // same maps skip repeat queries.
        if (isaccount) {
            Set<Long> query_accountIds = asstInfoDatas.stream().filter(f -> !idAndAccountMap.containsKey(f[0])).map(m -> Long.parseLong(m[0].toString())).collect(Collectors.toSet());
            FahCheckXLADataDao.queryAccountInfo(query_accountIds, idAndAccountMap);
        } else {
            Set<Long> query_mainItemIds = asstInfoDatas.stream().filter(f -> !idAndCashFlowItemMap.containsKey(f[0])).map(m -> Long.parseLong(m[0].toString())).collect(Collectors.toSet());
            FahCheckXLADataDao.queryMainItemInfo(query_mainItemIds, idAndCashFlowItemMap);
        }

        List<FlexEntireData> flexDataList = new ArrayList<>(asstInfoDatas.size());
        for (Object[] param : asstInfoDatas) {
            Object accountId = param[0];
            Object asst = param[1];
            FlexEntireData flexEntireData = null;
            // These defaults are replaced below; entries whose account or item is still unknown
            // are skipped and leave slot [2] as the caller set it.
            Set<String> flexNumber = new HashSet<>();
            Set<String> mustFlexNumber = new HashSet<>();

            if (isaccount) {
                XLAAccount xlaAccount = idAndAccountMap.get(accountId);
                if (xlaAccount == null) {
                    continue;
                }
                flexNumber = xlaAccount.getAssgrpFlexNumber();
                // Copied because names are removed from it as values are found; removing from the
                // account's own set would change it for later rows.
                mustFlexNumber = new HashSet<>(xlaAccount.getMustNumber());
            }else {
                XLACashFlowItem xlaCashFlowItem = idAndCashFlowItemMap.get(accountId);
                if (xlaCashFlowItem == null) {
                    continue;
                }
                flexNumber = xlaCashFlowItem.getAssgrpFlexNumber();
                mustFlexNumber = new HashSet<>(xlaCashFlowItem.getMustNumber());
            }

            // A Map builds a new flex record. A numeric string or number is taken as an existing
            // group id. Anything else leaves the line with no group.
            if (asst instanceof Map) {
                flexEntireData = new FlexEntireData();
                Map<String, Object> asstMap = (Map<String, Object>) asst;
                List<FlexEntireData.FlexData> flexDatas = new ArrayList<>(asstMap.size());
                for (Entry<String, Object> entry : asstMap.entrySet()) {
                    String flexName = entry.getKey();
                    Object value = entry.getValue();
                    //value为null、0或空白时不保存，提前过滤
                    if (value == null || value instanceof Long && (Long) value == 0L || StringUtils.isBlank(value)) {
                        continue;
                    }
                    //过滤掉不需要的辅助项
                    if (!flexNumber.contains(flexName)) {
                        continue;
                    }

                    // Flex properties are cached in the caller's map across rows and calls, so
                    // each flex name is resolved through FlexEntityMetaUtils at most once per map.
                    FlexProperty fp = null;
                    if (asstAndFlexProperty.containsKey(flexName)) {
                        fp = asstAndFlexProperty.get(flexName);
                    } else {
                        fp = FlexEntityMetaUtils.getFlexProperty(flexName);
                        asstAndFlexProperty.put(flexName, fp);
                    }

                    // A required field counts as supplied only when its value passed both filters.
                    // For example, with allowed {a,b}, required {a,b} and value map {a:5, b:0}, b
                    // is dropped as zero and stays missing.
                    mustFlexNumber.remove(flexName);
                    FlexEntireData.FlexData flexData = null;
                    //文本类型
                    Boolean isTextValue = "3".equals(fp.getValueType());
                    // Non-text values are parsed with Long.valueOf on their string form, so a
                    // non-numeric value here throws NumberFormatException.
                    if (isTextValue) {
                        flexData = flexEntireData.new FlexData(fp, String.valueOf(value));
                        flexData.setDbType(FlexEntireData.FlexFieldDataType.STRING);
                    } else {
                        flexData = flexEntireData.new FlexData(fp, Long.valueOf(value.toString()));
                        flexData.setDbType(FlexEntireData.FlexFieldDataType.LONG);
                    }

                    flexDatas.add(flexData);
                }

                flexEntireData.setFlexDatas(flexDatas);
                flexDataList.add(flexEntireData);
            } else if (asst != null && DapUtil.isNumeric(asst.toString())){
                result.put(Long.parseLong(param[3].toString()), ObjectConverterFactory.getLong(asst));
            }
            // Stores the unsaved record in the row so the record's generated id can be read back
            // after the batch save.
            param[2] = flexEntireData;

            // Reported per line even when no record was built, for example when the value was a
            // numeric id and required fields exist.
            if (!mustFlexNumber.isEmpty()) {
                errorMap.put(Long.parseLong(param[3].toString()), GenerateXLAErrorCode.XLA_LINE_ASSGRP_ISMUST.getErrorMessage() );
            }
        }
        // The class monitor serializes flex saves from every caller in this JVM. All records,
        // including those with no flex data, go in one batch.
        synchronized (XLABusinessDataCheckUtil.class) {
            try {
                FlexService.batchSaveFlexData(2, flexDataList);
            } catch (Exception e) {
                //失败时重试一次
                FlexService.batchSaveFlexData(2, flexDataList);
            }
        }
        // The save assigns ids to the records, so each line's group id is read from the record
        // held in slot [2].
        for (Object[] param : asstInfoDatas) {
            Object flexData = param[2];
            Long lineId = Long.parseLong(param[3].toString());
            if (flexData != null) {
                FlexEntireData flexEntireData = (FlexEntireData) flexData;
                result.put(lineId, flexEntireData.getId());
            }
        }
        return result;
    }

    /**
     * Resolves account ids and account assist groups for every line, in four passes. First it
     * groups account keys by head context. Then it checks each group once and rewrites each line's
     * account, queuing lines that need an assist group per org. Then it checks assist groups per
     * org. Finally it writes group ids and assist errors back to the lines.
     */
    private static void processAccountAndAsstData(XLADataContext xlaContext,  BaseInsertSqlBuilder xlaHeadData, BaseInsertSqlBuilder xlaLineData) {
        Map<Long, Long> bam = xlaContext.getBookIdAndAcctTableIdMap();
        Map<Long, Long> bpm = xlaContext.getBookIdAndPeriodTypeIdMap();
        Map<Long, Long> bbm = xlaContext.getBookIdAndBookTypeIdMap();
        List<Object[]> sqlParams_head = xlaHeadData.getSqlParams();
        List<Object[]> sqlParams_line = xlaLineData.getSqlParams();

        // Only heads that own at least one line are read, so head context is built only where it
        // is used.
        Set<Object> headIds = sqlParams_line.stream().map(m -> m[FahXLALineField.FID.getReadIndex()]).filter(f -> f != null).collect(Collectors.toSet());
        boolean isDirectWriteXLA = xlaContext.isDirectWriteXLA();

        // Head id -> org, booked date, account table and book. bam maps the book to its account
        // table, and the book is kept so later lookups can reach period type and book type.
        Map<Long, SupplementaryField> cache_info = new HashMap<>(sqlParams_head.size());
        for (Object[] param_head : sqlParams_head) {
            if (headIds.contains(param_head[FahXLAHeadField.FID.getIndex()])) {
                long orgId = Long.parseLong(param_head[FahXLAHeadField.FORGID.getIndex()].toString());
                Date bookedDate = (Date) param_head[FahXLAHeadField.FBOOKEDDATE.getIndex()];
                Long book = ObjectConverterFactory.getLong(param_head[FahXLAHeadField.FBOOKID.getIndex()]);
                Long acctTableId = bam.get(book);
                cache_info.put(Long.parseLong(param_head[FahXLAHeadField.FID.getIndex()].toString()), new SupplementaryField(orgId, bookedDate, acctTableId, book));
            }
        }

        Map<SupplementaryField, Set<Object>> accountCacheMap = new HashMap<>(cache_info.size());

        // Lines whose accounts share one head context are checked together in one
        // checkAndUpdateAccountData call. A successful mapping result is replaced in the line by
        // its account number, so the returned map can be looked up by that number.
        for (Object[] param_line : sqlParams_line) {
            SupplementaryField supplementaryField = cache_info.get(param_line[FahXLALineField.FID.getReadIndex()]);
            Object acctount = param_line[FahXLALineField.FACCOUNTID.getReadIndex()];
            // Failed mapping results are left in the line for the next pass, which reports their
            // own error text.
            if (acctount instanceof FahMappingAccountResult && ((FahMappingAccountResult) acctount).isSuccess() ) {
                String accountNumber = ((FahMappingAccountResult) acctount).getAccountNumber();
                accountCacheMap.computeIfAbsent(supplementaryField, m -> new HashSet<>()).add(accountNumber);
                param_line[FahXLALineField.FACCOUNTID.getReadIndex()] = accountNumber;
            } else if (acctount instanceof Long || acctount instanceof String) {
                accountCacheMap.computeIfAbsent(supplementaryField, m -> new HashSet<>()).add(acctount);
            }
        }
        Map<SupplementaryField, Map<Object, Long>> account_repMap = new HashMap<>(accountCacheMap.size());
        Map<SupplementaryField, Map<Object, String>> account_errorMap = new HashMap<>(accountCacheMap.size());
        // Each context gets its own error map, since the same account key can fail for one org or
        // book and pass for another.
        for (Entry<SupplementaryField, Set<Object>> actMap : accountCacheMap.entrySet()) {
            SupplementaryField sf = actMap.getKey();
            Map<Object, String> errorMap =  new HashMap<>();
            Map<Object, Long> newAccountMap = checkAndUpdateAccountData(actMap.getValue(), sf.getOrgId(), sf.getAccountTableId(), sf.getBookDate(), errorMap, bpm.get(sf.getBookId()), bbm.get(sf.getBookId()));
            account_repMap.put(sf, newAccountMap);
            account_errorMap.put(sf, errorMap);
        }

        Map<Long, List<Object[]>> asstCacheMap = new HashMap<>(cache_info.size());
        for (Object[] param_line : sqlParams_line) {
            Object headId = param_line[FahXLALineField.FID.getReadIndex()];
            SupplementaryField supplementaryField = cache_info.get(headId);
            // A line whose head has no context or no accounts gets an empty map, so its account
            // resolves to null and is reported as a rule error.
            Map<Object, Long> actMap = account_repMap.computeIfAbsent(supplementaryField, m -> new HashMap<>());
            Map<Object, String> errorMap = account_errorMap.computeIfAbsent(supplementaryField, m -> new HashMap<>());

            Object account = param_line[FahXLALineField.FACCOUNTID.getReadIndex()];
            if (account instanceof FahMappingAccountResult && !((FahMappingAccountResult) account).isSuccess()){
                writeXlaErrMsg_Acct(param_line, ((FahMappingAccountResult) account).getErrorInfo(), isDirectWriteXLA);
            }else if (account != null) {
                Long newAccountId = actMap.get(account);
                String errorMessage = errorMap.get(account);
                // The resolved version id replaces the raw key. An unknown key leaves null here,
                // and the null is changed to 0 at the end of the loop.
                param_line[FahXLALineField.FACCOUNTID.getReadIndex()] = newAccountId;
                if (newAccountId != null) {
                    //辅助核算
                    Object curr_assgrp_value = param_line[FahXLALineField.FASSGRPID.getReadIndex()];
                    // Only lines without a numeric group id are queued for assist checking. Their
                    // [1] slot carries the assist map, which may already hold values written back
                    // by procecssReGetFiledData.
                    if (curr_assgrp_value == null || !DapUtil.isNumeric(curr_assgrp_value.toString())) {
                        Object[] asstInfo = new Object[] { newAccountId, param_line[FahXLALineField.FASSGRPID.getReadIndex()], null, param_line[xlaLineData.getPK_Column_Index()] };
                        asstCacheMap.computeIfAbsent(supplementaryField.getOrgId(), m -> new LinkedList<>()).add(asstInfo);
                    }
                    if (StringUtils.isNotEmpty(errorMessage)) {
                        writeXlaErrMsg_Acct(param_line, errorMessage, isDirectWriteXLA);
                        // writeXlaErrMsg_Acct zeroes the account column, so the resolved id is
                        // written back. A disabled or non-leaf account is flagged but kept on the
                        // line.
                        param_line[FahXLALineField.FACCOUNTID.getReadIndex()] = newAccountId;
                    }
                } else {
                    // Uses the check's own message when there is one, and otherwise the generic
                    // account rule message.
                    String errMsg = errorMessage == null ? GenerateXLAErrorCode.XLA_LINE_ACCOUNT_RULE.getErrorMessage() : errorMessage;
                    writeXlaErrMsg_Acct(param_line, errMsg, isDirectWriteXLA);
                }
            } else {
                writeXlaErrMsg_Acct(param_line, GenerateXLAErrorCode.XLA_LINE_ACCOUNT_RULE.getErrorMessage(), isDirectWriteXLA);
            }
            // Guarantees a numeric account column for the insert, even in direct-write mode where
            // no error text is added.
            if (param_line[FahXLALineField.FACCOUNTID.getReadIndex()] == null) {
                param_line[FahXLALineField.FACCOUNTID.getReadIndex()] = 0L;
            }
        }

        Map<Long, Map<Long, Long>> asst_repMap = new HashMap<>(asstCacheMap.size());
        Map<Long, Map<Long, String>> asst_errorMap = new HashMap<>(asstCacheMap.size());
        // The account map from the context serves as the lookup cache. An empty cash flow map is
        // passed because isaccount is true.
        for (Entry<Long, List<Object[]>> asstMap : asstCacheMap.entrySet()) {
            Long orgId = asstMap.getKey();
            Map<Long, String> errorMap = new HashMap<>(asstCacheMap.size());
            Map<Long, Long> checkAndUpdateAsstData = checkAndUpdateAsstData(asstMap.getValue(), xlaContext.getIdAndAccountMap(), new HashMap<>(), xlaContext.getAsstAndFlexProperty(), true, errorMap);
            asst_repMap.put(orgId, checkAndUpdateAsstData);
            asst_errorMap.put(orgId, errorMap);
        }

        for (Object[] param_line : sqlParams_line) {
            Object headId = param_line[FahXLALineField.FID.getReadIndex()];
            SupplementaryField supplementaryField = cache_info.get(headId);
            // Lines without head context or without queued assist data fall back to empty maps, so
            // they only get the non-numeric-to-0 handling below.
            Map<Long, Long> asstMap = supplementaryField != null ? ((asst_repMap.get(supplementaryField.getOrgId()) != null) ? asst_repMap.get(supplementaryField.getOrgId()) : new HashMap<Long, Long>()) : new HashMap<Long, Long>();
            Map<Long, String> errorMap = supplementaryField != null ? ((asst_errorMap.get(supplementaryField.getOrgId()) != null) ? asst_errorMap.get(supplementaryField.getOrgId()) : new HashMap<Long, String>()) : new HashMap<Long, String>();
            Object lineId = param_line[xlaLineData.getPK_Column_Index()];
            Long assgrpId = asstMap.get(lineId);
            String errMsg = errorMap.get(lineId);
            // A line keeps any numeric group id it already had. Anything non-numeric, including an
            // unsaved assist map, becomes 0 for the insert.
            if (assgrpId != null) {
                param_line[FahXLALineField.FASSGRPID.getReadIndex()] = assgrpId;
            } else if (assgrpId == null) {
                Object curr_assgrp_value = param_line[FahXLALineField.FASSGRPID.getReadIndex()];
                if (curr_assgrp_value == null || !DapUtil.isNumeric(curr_assgrp_value.toString())) {
                    param_line[FahXLALineField.FASSGRPID.getReadIndex()] = 0L;
                }
            }
            // Assist errors are only recorded when the XLA is not written directly, in the same
            // prepend style as writeXlaErrMsg.
            if (!isDirectWriteXLA && StringUtils.isNotBlank(errMsg)) {
                param_line[FahXLALineField.FISERROR.getReadIndex()] = "1";
                String oldMsg = (String) param_line[FahXLALineField.FERRORMESSAGE.getReadIndex()];
                param_line[FahXLALineField.FERRORMESSAGE.getReadIndex()] = null == oldMsg ? errMsg : (errMsg + oldMsg);
            }
        }
    }

    /**
     * Always zeroes the line's account, even in direct-write mode where no message is written.
     * Callers that want to keep the account must write it back afterwards.
     */
    protected static void writeXlaErrMsg_Acct(Object[] xlaLine, String errMsg, boolean isDirectWriteXLA) {
        xlaLine[FahXLALineField.FACCOUNTID.getReadIndex()] = 0L;
        writeXlaErrMsg(xlaLine, errMsg, isDirectWriteXLA);
    }

    /**
     * Flags the line with "1" and puts the new text in front of any existing message. For example,
     * old "B" plus new "A" gives "AB". Direct-write mode changes nothing.
     */
    protected static void writeXlaErrMsg(Object[] xlaLine, String errMsg, boolean isDirectWriteXLA) {
        if (!isDirectWriteXLA) {
            xlaLine[FahXLALineField.FISERROR.getReadIndex()] = "1";
            String oldMsg = (String) xlaLine[FahXLALineField.FERRORMESSAGE.getReadIndex()];
            xlaLine[FahXLALineField.FERRORMESSAGE.getReadIndex()] = null == oldMsg ? errMsg : (errMsg + oldMsg);
        }
    }

    /**
     * Shorter chain: it skips requery writeback, cash flow permission and amounts, description
     * checks and message truncation. Account resolution runs first, so the later steps see
     * resolved account ids.
     */
    public static void checkAndUpdateXLAData(SingleXLATaskContext context) {
        processAccountAndAsstData(context.getXlaContext(), context.getXLAHeadData(), context.getXLALineData());
        processCommonAssistData(context.getXlaContext(), context.getXLAHeadData(), context.getXLALineData());
        //汇总分录本位币借贷金额到头
        boolean isDirectWriteXLA = FahOptimizeControlPanel.directWriteXLALine();
        // The balance check takes its direct-write flag from FahOptimizeControlPanel, while the
        // account step takes it from the XLA context, so the two can differ.
        processSumAmountData(context.getXLAHeadData(), context.getXLALineData(), isDirectWriteXLA);
        XLACashFlowPresetUtils.processCashFlowAsstPreSet(context.getXlaContext(), context.getXLAHeadData(), context.getXLALineData());
    }

    private static void processSumAmountData(BaseInsertSqlBuilder xlaHeadData, BaseInsertSqlBuilder xlaLineData, boolean isDirectWriteXLA) {
        List<Object[]> sqlParams_head = xlaHeadData.getSqlParams();
        List<Object[]> sqlParams_line = xlaLineData.getSqlParams();
        Map<Long, BigDecimal> deMap  = new HashMap<>(sqlParams_head.size());
        Map<Long, BigDecimal> crMap  = new HashMap<>(sqlParams_head.size());

        for (Object[] param_line : sqlParams_line) {
            Object localDebit = param_line[FahXLALineField.FLOCAL_DEBIT.getReadIndex()];
            Object localCredit = param_line[FahXLALineField.FLOCAL_CREDIT.getReadIndex()];
            Object fid = param_line[FahXLALineField.FID.getReadIndex()];
            // Lines with no head id or a null amount on either side add nothing to either total.
            if (fid != null && localDebit != null && localCredit != null) {
                Long id = Long.parseLong(fid.toString());
                BigDecimal de = deMap.computeIfAbsent(id, v -> new BigDecimal(0));
                BigDecimal cr = crMap.computeIfAbsent(id, v -> new BigDecimal(0));
                // Non-BigDecimal amounts are converted through their string form, so a value whose
                // text is not numeric throws NumberFormatException.
                if (localDebit instanceof BigDecimal) {
                    de = de.add((BigDecimal) localDebit);
                } else {
                    de = de.add(new BigDecimal(localDebit.toString()));
                }
                if (localCredit instanceof BigDecimal) {
                    cr = cr.add((BigDecimal) localCredit);
                } else {
                    cr = cr.add(new BigDecimal(localCredit.toString()));
                }
                deMap.put(id, de);
                crMap.put(id, cr);
            }
        }

        // Heads with no contributing lines are left as they are, including their flag and message.
        for (Object[] param_head : sqlParams_head) {
            Object fid = param_head[FahXLAHeadField.FID.getIndex()];
            if (fid != null) {
                Long id  = Long.parseLong(fid.toString());
                BigDecimal de = deMap.get(id);
                BigDecimal cr = crMap.get(id);
                if (de == null || cr == null) {
                    continue;
                }
                // The head's existing totals must already be BigDecimal and non-null, because they
                // are cast and added to directly.
                BigDecimal locCredit = (BigDecimal) param_head[FahXLAHeadField.FLOC_CREDITAMT.getIndex()];
                BigDecimal locDebit = (BigDecimal) param_head[FahXLAHeadField.FLOC_DEBITAMT.getIndex()];
                locCredit = locCredit.add(cr);
                locDebit = locDebit.add(de);
                param_head[FahXLAHeadField.FLOC_CREDITAMT.getIndex()] = locCredit;
                param_head[FahXLAHeadField.FLOC_DEBITAMT.getIndex()] = locDebit;
                // This runs after the common-assist step, so a balanced head keeps any "1" flag and
                // message set before it and otherwise gets "0" with a single space, while an
                // imbalance replaces them with the sum error.
                if (!isDirectWriteXLA) {
                    if (locCredit.compareTo(locDebit) != 0) {
                        param_head[FahXLAHeadField.FISERROR.getIndex()] = "1";
                        param_head[FahXLAHeadField.FERRORMESSAGE.getIndex()] = GenerateXLAErrorCode.XLA_HEAD_AMONTSUM_ERROR.getErrorMessage();
                    } else if (!"1".equals(param_head[FahXLAHeadField.FISERROR.getIndex()])) {
                        param_head[FahXLAHeadField.FISERROR.getIndex()] = "0";
                        param_head[FahXLAHeadField.FERRORMESSAGE.getIndex()] = " ";
                    }
                }
            }
        }
    }

    /**
     * Full chain for a context. Requery writeback comes first so written-back values take part in
     * the account and assist checks. Cash flow permission runs before cash flow amounts because
     * the amount step casts item ids to Long and compares them with 0, which needs the ids that
     * the permission step normalizes.
     */
    public static void XLADataProcessing(XLADataContext xlaContext) {
        procecssReGetFiledData(xlaContext, xlaContext.getXlaLineData());
        processAccountAndAsstData(xlaContext, xlaContext.getXlaHeadData(), xlaContext.getXlaLineData());
        processCommonAssistData(xlaContext, xlaContext.getXlaHeadData(), xlaContext.getXlaLineData());
        processAmountData(xlaContext.getXlaHeadData(), xlaContext.getXlaLineData());
        XLACashFlowPresetUtils.processCashFlowAsstPreSet(xlaContext, xlaContext.getXlaHeadData(), xlaContext.getXlaLineData());
        // Replaces main and supplementary cash flow item ids with org-checked ids, or 0, before
        // cash flow amounts are computed.
        procecssOrgPermission(xlaContext.getXlaHeadData(), xlaContext.getXlaLineData());
        processCashFlowAsstAndAmountData(xlaContext, xlaContext.getXlaLineData());
        processSumAmountData(xlaContext.getXlaHeadData(), xlaContext.getXlaLineData(), xlaContext.isDirectWriteXLA());
        procecssFieldMustCheck(xlaContext.getXlaLineData());
        procecssErrMsgLength(xlaContext.getXlaLineData());//此行逻辑要放在最后
    }

    /**
     * Later steps put new messages in front of old ones, so truncation only bounds the final text
     * if it runs after all of them. Null or empty messages become "".
     */
    private static void procecssErrMsgLength(BaseInsertSqlBuilder xlaLineData) {
        List<Object[]> sqlParams_line = xlaLineData.getSqlParams();
        for (Object[] param_line : sqlParams_line) {
            String oldMsg = (String) param_line[FahXLALineField.FERRORMESSAGE.getReadIndex()];
            String errMsg;
            if (StringUtils.isNotEmpty(oldMsg)) {
                // A message longer than 255 characters is cut by getLimitString to 252 and given a
                // three-dot suffix, so a 300-character message ends at 255.
                errMsg = oldMsg.length() > 255 ? StringUtils.getLimitString(oldMsg, 252) + "..." : oldMsg;
            } else {
                errMsg = "";
            }
            param_line[FahXLALineField.FERRORMESSAGE.getReadIndex()] = errMsg;
        }
    }

    /**
     * Requeries the source bill for fields the mapping needs and writes the fetched values into
     * the line buffer. For each row it either puts values into an assist Map cell under their
     * output field key, or replaces a plain cell.
     */
    private static void procecssReGetFiledData(XLADataContext xlaContext, BaseInsertSqlBuilder xlaLineData) {
        DataMappingWritebackContext mappingWriteContext = xlaContext.getMappingWritebackContext();
        // Must run before the sub-contexts are read, as it prepares them.
        mappingWriteContext.completeAndPack();
        for (DataMappingWritebackSubContext mappingWritebackContext  : mappingWriteContext.getSubContexts()) {
            if (mappingWritebackContext == null) {
                continue;
            }

            // An empty field list ends the whole method here, so later sub-contexts are not
            // processed.
            if (mappingWritebackContext.getQueryBillFields() == null || mappingWritebackContext.getQueryBillFields().isEmpty()) {
                return;
            }

            // Group keys are relative column positions, and this offset from the line buffer's
            // write position is added to address the actual cell.
            int writeOffset = xlaLineData.getSqlParamBuffer().getParamWritePos();

            logger.info("--FAH--procecssReGetFiledData--getQueryBillFields:{},getQueryBillSelectFieldString:{}", mappingWritebackContext.getQueryBillFields(), mappingWritebackContext.getQueryBillSelectFieldString());

            try (DataSet queryDataSet = QueryServiceHelper.queryDataSet(XLABusinessDataCheckUtil.class.getName(), mappingWriteContext.getRequeryBillType(), mappingWritebackContext.getQueryBillSelectFieldString(), mappingWritebackContext.getQueryBillFilters(), null)) {
                while (queryDataSet.hasNext()) {
                    Row row = queryDataSet.next();
                    // Rows with no writeback target are logged and skipped.
                    MappingWritebackDataRowCollection fieldWriteBackInfo = mappingWritebackContext.getFieldWriteBackInfo(row, true);
                    if (fieldWriteBackInfo ==  null) {
                        logger.info("--FAH--procecssReGetFiledData--null[fieldWriteBackInfo]Value");
                        continue;
                    }
                    // Row values are read from the sub-context's fetch cache by each field's fetch
                    // position.
                    Object[] rowBuf = mappingWritebackContext.get_fetchQueryRowData_cache();
                    //把数据写入到map中
                    for (MappingWritebackInfo  writebackField: fieldWriteBackInfo.getWritebackDataRowRef().values()) {
                        IReadWritableMulValue<Object> writebackDataRowRef = writebackField.getWritebackDataRowRef();
                        for (Iterator<Entry<Integer, LinkedList<MappingWritebackFieldInfo>>> iterator = writebackField.getWritebackFieldGrps().entrySet().iterator(); iterator.hasNext();) {
                            Entry<Integer, LinkedList<MappingWritebackFieldInfo>> next_data = iterator.next();
                            Object currData = writebackDataRowRef.get(next_data.getKey() + writeOffset);
                            // An assist Map gets one entry per field. A plain cell is set once per
                            // field in the group, so the last field in the list wins.
                            if (currData instanceof Map) {
                                Map<String, Object> asstMap = (Map<String, Object>) currData;
                                next_data.getValue().forEach(data -> asstMap.put(data.getOutputFieldKey().toString(), rowBuf[data.getFetchQueryRowPos()]));
                            }else {
                                next_data.getValue().forEach(data -> writebackDataRowRef.set(next_data.getKey() + writeOffset, rowBuf[data.getFetchQueryRowPos()]));
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Cleans common assist columns against the book's common assist setup. Values not valid for
     * the head's org become 0. Lines missing a required value get a line error and do not count
     * toward balancing. For balanced dimensions, if a value's credit minus debit does not net to
     * zero across the head, the head is flagged.
     */
    protected static void processCommonAssistData(XLADataContext xlaContext, BaseInsertSqlBuilder xlaHeadData, BaseInsertSqlBuilder xlaLineData) {
        Map<Long, Long> bam = xlaContext.getBookIdAndAcctTableIdMap();
        // Common assist items per book id, resolved from the books in bam.
        Map<Long, List<CommonAssistItem>> comAssistMap = AiCommonFieldUtils.getComAssistMap(bam);
        List<Object[]> sqlParams_head = xlaHeadData.getSqlParams();
        List<Object[]> sqlParams_line = xlaLineData.getSqlParams();
        Set<Object> headIds = sqlParams_line.stream().map(m -> m[FahXLALineField.FID.getReadIndex()]).filter(f -> f != null).collect(Collectors.toSet());

        Map<Long, SupplementaryField> cache_info = new HashMap<>(sqlParams_head.size());
        for (Object[] param_head : sqlParams_head) {
            if (headIds.contains(param_head[FahXLAHeadField.FID.getIndex()])) {
                long orgId = Long.parseLong(param_head[FahXLAHeadField.FORGID.getIndex()].toString());
                Date bookedDate = (Date) param_head[FahXLAHeadField.FBOOKEDDATE.getIndex()];
                Long book = ObjectConverterFactory.getLong(param_head[FahXLAHeadField.FBOOKID.getIndex()]);
                Long acctTableId = bam.get(book);
                cache_info.put(Long.parseLong(param_head[FahXLAHeadField.FID.getIndex()].toString()), new SupplementaryField(orgId, bookedDate, acctTableId, book));
            }
        }

        // Groups lines by head and gathers per head the values of the first and the second common
        // assist column, for one validity query per entity and org.
        Map<Long, List<Object[]>> lineMap = new HashMap<>(2);
        Map<Long, PairTuple<Set<Long>, Set<Long>>> comAssistData = new HashMap<>(2);
        for (Object[] param_line : sqlParams_line) {
            Long headId = ObjectConverterFactory.getLong(param_line[FahXLALineField.FID.getReadIndex()]);
            lineMap.computeIfAbsent(headId, o -> new LinkedList<>()).add(param_line);
            comAssistData.computeIfAbsent(headId, o -> new PairTuple<>(new HashSet<>(8), new HashSet<>(8))).getKey().add(ObjectConverterFactory.getLong(param_line[FahXLALineField.FCOMASSIST1ID.getReadIndex()]));
            comAssistData.get(headId).getValue().add(ObjectConverterFactory.getLong(param_line[FahXLALineField.FCOMASSIST2ID.getReadIndex()]));
        }

        // Keys are value source + "|" + org id, matching the lookup key built per line below.
        Map<String, Set<Long>> validComAssistData = checkComAssistData(cache_info, comAssistMap, comAssistData);

        for (Entry<Long, List<Object[]>> entry : lineMap.entrySet()) {
            Long headId = entry.getKey();
            SupplementaryField sf = cache_info.get(headId);
            Long bookId = sf.getBookId();

            // Books without common assist items leave their lines untouched.
            List<CommonAssistItem> commonAssists = comAssistMap.get(bookId);
            if (commonAssists == null || commonAssists.isEmpty()) {
                continue;
            }

            Set<Integer> isrequire = new HashSet<>(2);
            Set<Integer> isbalance = new HashSet<>(1);
            String sourceName = "";
            // Required and balanced item sequence numbers are collected. The entity name used for
            // the error text comes from the last balanced item.
            for (CommonAssistItem cai : commonAssists) {
                if (cai.isIsrequire()) {
                    isrequire.add(cai.getSeq());
                }

                if (cai.isIsbalance()) {
                    isbalance.add(cai.getSeq());
                    sourceName = cai.getValuesource() != null ? cai.getValuesource().toString() : "";
                }
            }

            Map<Long, BigDecimal> balanceMoney = new HashMap<>(1);
            lineLoop:
            for (Object[] param_line : entry.getValue()) {
                // A value absent from the valid set for its value source and the head's org is
                // reset to 0, including when no valid set exists for that key.
                for (CommonAssistItem cai : commonAssists) {
                    String key = cai.getValuesource() + "|"  + sf.getOrgId();
                    Set<Long> validData = validComAssistData.get(key);
                    Long comAssistId = (Long) param_line[getComAssistIndex(cai.getSeq())];
                    if (validData != null && validData.contains(comAssistId)) {
                        continue;
                    }
                    param_line[getComAssistIndex(cai.getSeq())] = 0L;
                }


                // A missing required value flags the line and skips the rest of its checks, so its
                // amounts stay out of the balance sums. This flag is set even in direct-write
                // mode.
                for (Integer seq : isrequire) {
                    Long comAssistId = (Long) param_line[getComAssistIndex(seq)];
                    if (comAssistId == null || comAssistId == 0L) {
                        param_line[FahXLALineField.FISERROR.getReadIndex()] = "1";
                        String errMsg = GenerateXLAErrorCode.XLA_COMMON_ASSIST_EMPTY.getErrorMessage();
                        String oldMsg = (String) param_line[FahXLALineField.FERRORMESSAGE.getReadIndex()];
                        param_line[FahXLALineField.FERRORMESSAGE.getReadIndex()] = null == oldMsg ? errMsg : (errMsg + oldMsg);
                        continue lineLoop;
                    }
                }

                // Accumulates local credit minus local debit per balanced assist value. For
                // example, credit 50 on one line and debit 30 on another with the same value leave
                // 20.
                for (Integer seq : isbalance) {
                    Long comAssistId = (Long) param_line[getComAssistIndex(seq)];
                    if (comAssistId != null && comAssistId != 0L) {
                        BigDecimal money = balanceMoney.computeIfAbsent(comAssistId, v -> new BigDecimal(0));
                        money = money.add((BigDecimal) param_line[FahXLALineField.FLOCAL_CREDIT.getReadIndex()]);
                        money = money.subtract((BigDecimal) param_line[FahXLALineField.FLOCAL_DEBIT.getReadIndex()]);
                        balanceMoney.put(comAssistId, money);
                    }
                }
            }

            // Any value with a non-zero net makes the head fail.
            Set<Long> collect = balanceMoney.entrySet().stream().filter(f -> f.getValue().compareTo(new BigDecimal(0)) != 0).map(m -> m.getKey()).collect(Collectors.toSet());
            if (!collect.isEmpty()) {
                // Only one name is shown even when several values fail, and it is empty when
                // nothing is found.
                DynamicObject queryOne = QueryServiceHelper.queryOne(sourceName, "name", new QFilter("id", "in", collect).toArray());
                String name = queryOne != null ? queryOne.getString("name") : "";
                String message = String.format(ResManager.loadKDString("“%1$s”属于平衡公共维度，但是存在借贷不平。", "GLValidateVoucherDataService_02", "fi-ai-business"), name);
                setHeadErrorData(headId, xlaHeadData, message);
            }
        }
    }

    /**
     * Queries which common assist values exist and are usable by each head's org, batching ids per
     * entity and org. Heads with org 0 are left out, so none of their values pass validation.
     */
    private static Map<String, Set<Long>> checkComAssistData(Map<Long, SupplementaryField> cache_info, Map<Long, List<CommonAssistItem>> comAssistMap, Map<Long, PairTuple<Set<Long>, Set<Long>>> comAssistData) {
        Map<String, Set<Long>> result = new HashMap<>(comAssistMap.size());
        Map<String, Map<Long, Set<Long>>> data = new HashMap<>(2);
        for(Entry<Long, PairTuple<Set<Long>, Set<Long>>> entry : comAssistData.entrySet()) {
            Long headId = entry.getKey();
            SupplementaryField sf = cache_info.get(headId);
            List<CommonAssistItem> commonAssistItems = comAssistMap.get(sf.getBookId());
            if (commonAssistItems == null) {
                continue;
            }
            for (CommonAssistItem cai : commonAssistItems) {
                // When the value source type is "1" the value source is used as an entity name.
                // Otherwise it is taken as an assistant data group and encoded with a prefix so
                // the query loop can choose the assistant data filter.
                String entityname = cai.getValuesourcetype().equals("1") ? (String) cai.getValuesource() : "bos_assistantdata_detail|" + cai.getValuesource();
                // Item sequence 1 takes the first column's values; any other sequence takes the
                // second column's.
                Set<Long> comAssPks = cai.getSeq() == 1 ? entry.getValue().getKey() : entry.getValue().getValue();
                // The head context must exist here, because its book is dereferenced above without
                // a null check.
                if (comAssPks != null && !comAssPks.isEmpty() && !Objects.equals(sf.getOrgId(), 0L)) {
                    data.computeIfAbsent(entityname, o -> new HashMap<>(2)).computeIfAbsent(sf.getOrgId(), v -> new HashSet<>()).addAll(comAssPks);
                }
            }
        }

        for (Entry<String, Map<Long, Set<Long>>> entry : data.entrySet()){
            for (Entry<Long, Set<Long>> subEntry : entry.getValue().entrySet()) {
                String entityname = entry.getKey();
                Long orgId = subEntry.getKey();
                Set<Long> comAssPks = subEntry.getValue();
                String resultKey;
                QFilter[] filters = new QFilter[2];
                filters[0] = new QFilter("id", "in", comAssPks);
                // Both branches build the key as value source + "|" + org. For example, source 7
                // and org 100 give "7|100", which is what processCommonAssistData looks up.
                if (!entityname.startsWith("bos_assistantdata_detail|")) {
                    resultKey = entityname + "|" + orgId;
                    filters[1] = BaseDataServiceHelper.getBaseDataFilter(entityname, orgId);
                } else {
                    String[] split = entityname.split("\\|");
                    entityname = split[0];
                    resultKey = split[1] + "|" + orgId;
                    filters[1] = AssistantDataServiceHelper.getAssistantDataFilter(ObjectConverterFactory.getLong(split[1]), orgId);
                }
                // Only the ids that pass the org-based filter come back, and those become the
                // valid set.
                DynamicObjectCollection query = QueryServiceHelper.query(entityname, "id", filters);
                for (DynamicObject obj : query) {
                    result.computeIfAbsent(resultKey, v-> new HashSet<>(comAssPks.size())).add(obj.getLong("id"));
                }
            }
        }
        return result;
    }

    /**
     * Marks every head row with the given id as failed and replaces its message rather than
     * prepending to it.
     */
    private static void setHeadErrorData(Long errHeadId, BaseInsertSqlBuilder xlaHeadData, String message) {
        List<Object[]> sqlParams_head = xlaHeadData.getSqlParams();
        for (Object[] param_head : sqlParams_head) {
            Long headId = ObjectConverterFactory.getLong(param_head[FahXLAHeadField.FID.getIndex()]);
            if (Objects.equals(headId, errHeadId) ) {
                param_head[FahXLAHeadField.FISERROR.getIndex()] = "1";
                param_head[FahXLAHeadField.FERRORMESSAGE.getIndex()] = message;
            }
        }
    }

    /**
     * Sequence 1 gives the first common assist column. Every other value, including null, falls
     * through to the second.
     */
    private static int getComAssistIndex(Integer seq) {
        if (seq == 1) {
            return FahXLALineField.FCOMASSIST1ID.getReadIndex();
        }
        return FahXLALineField.FCOMASSIST2ID.getReadIndex();
    }

    /**
     * Flags lines with a blank description, storing "" in its place. This runs regardless of
     * direct-write mode.
     */
    protected static void procecssFieldMustCheck(BaseInsertSqlBuilder xlaLineData) {
        List<Object[]> sqlParams_line = xlaLineData.getSqlParams();
        for (Object[] param_line : sqlParams_line) {
            Object desc = param_line[FahXLALineField.FDESCRIPTION.getReadIndex()];
            if (StringUtils.isBlank(desc)) {
                param_line[FahXLALineField.FDESCRIPTION.getReadIndex()] = "";
                param_line[FahXLALineField.FISERROR.getReadIndex()] = "1";
                String errMsg = GenerateXLAErrorCode.XLA_LINE_DESC_NULL.getErrorMessage();
                String oldMsg = (String) param_line[FahXLALineField.FERRORMESSAGE.getReadIndex()];
                param_line[FahXLALineField.FERRORMESSAGE.getReadIndex()] = null == oldMsg ? errMsg : (errMsg + oldMsg);
            }
        }
    }

    /**
     * Replaces each line's main and supplementary cash flow item ids with the ids the DAO loads
     * for the head's org. Any id the DAO does not return, and any null item, becomes 0, so
     * afterwards every item column holds a Long.
     */
    private static void procecssOrgPermission(BaseInsertSqlBuilder xlaHeadData, BaseInsertSqlBuilder xlaLineData) {

        List<Object[]> sqlParams_head = xlaHeadData.getSqlParams();
        List<Object[]> sqlParams_line = xlaLineData.getSqlParams();
        Set<Object> headIds = sqlParams_line.stream().map(m -> m[FahXLALineField.FID.getReadIndex()]).filter(f -> f != null).collect(Collectors.toSet());

        Map<Long, Long> cache_info = new HashMap<>(sqlParams_head.size());
        for (Object[] param_head : sqlParams_head) {
            if (headIds.contains(param_head[FahXLAHeadField.FID.getIndex()])) {
                long orgId = Long.parseLong(param_head[FahXLAHeadField.FORGID.getIndex()].toString());
                cache_info.put(Long.parseLong(param_head[FahXLAHeadField.FID.getIndex()].toString()), orgId);
            }
        }

        // Main and supplementary items share one set per org, so each org gets a single DAO call.
        Map<Long, Set<Long>> orgAndItemMap = new HashMap<>(sqlParams_line.size());
        for (Object[] param_line : sqlParams_line) {
            Long orgId = cache_info.get(param_line[FahXLALineField.FID.getReadIndex()]);
            Object mainItem = param_line[FahXLALineField.FMAINCF_ITEMID.getReadIndex()];
            Object supItem = param_line[FahXLALineField.FSUPCF_ITEMID.getReadIndex()];
            if (mainItem != null) {
                orgAndItemMap.computeIfAbsent(orgId, m -> new HashSet<>()).add(Long.parseLong(mainItem.toString()));
            }
            if (supItem != null) {
                orgAndItemMap.computeIfAbsent(orgId, m -> new HashSet<>()).add(Long.parseLong(supItem.toString()));
            }
        }


        Map<Long, Map<Long, Long>> item_repMap = new HashMap<>(orgAndItemMap.size());
        for (Entry<Long, Set<Long>> actMap : orgAndItemMap.entrySet()) {
            Long orgId = actMap.getKey();
            Map<Long, Long> newItemMap = new HashMap<>(actMap.getValue().size());
            // The DAO fills newItemMap keyed by the line's item id, which is how the lines look it
            // up below.
            FahCheckXLADataDao.loadItemByOrgId(actMap.getValue(), orgId, newItemMap);
            item_repMap.put(orgId, newItemMap);
        }

        // Lines whose org loaded nothing get an empty map, so both their items become 0.
        for (Object[] param_line : sqlParams_line) {
            Object headId = param_line[FahXLALineField.FID.getReadIndex()];
            Long orgId = cache_info.get(headId);
            Map<Long, Long> itemMap = item_repMap.computeIfAbsent(orgId, m -> new HashMap<>());
            Object mainItem = param_line[FahXLALineField.FMAINCF_ITEMID.getReadIndex()];
            Object supItem = param_line[FahXLALineField.FSUPCF_ITEMID.getReadIndex()];
            Long new_mainItem = itemMap.get(mainItem);
            Long new_supItem = itemMap.get(supItem);
            if (new_mainItem != null) {
                param_line[FahXLALineField.FMAINCF_ITEMID.getReadIndex()] = new_mainItem;
            } else {
                param_line[FahXLALineField.FMAINCF_ITEMID.getReadIndex()] = 0L;
            }
            if (new_supItem != null) {
                param_line[FahXLALineField.FSUPCF_ITEMID.getReadIndex()] = new_supItem;
            } else {
                param_line[FahXLALineField.FSUPCF_ITEMID.getReadIndex()] = 0L;
            }
        }
    }



    /**
     * Derives main and supplementary cash flow amounts from each line's local debit and credit,
     * and saves assist groups for main cash flow items. Lines without a head id are skipped
     * entirely. The main amount is signed by the entry side and the item direction, and negated
     * for heads where CashflowLocalSetUtil reports true.
     */
    private static void processCashFlowAsstAndAmountData(XLADataContext xlaContext, BaseInsertSqlBuilder xlaLineData) {
        List<Object[]> sqlParams_line = xlaLineData.getSqlParams();
        List<Object[]> sqlParams_head = xlaContext.getXlaHeadData().getSqlParams();
        Map<Long, XLACashFlowItem> idAndCashFlowItemMap = xlaContext.getIdAndCashFlowItemMap();
        Map<Long, XLAAccount> idAndAccountMap = xlaContext.getIdAndAccountMap();
        Map<Long, Boolean> isLocalSet = new HashMap<>();
        // The local-set flag is computed once per head id. Lines whose head is missing here would
        // unbox a null flag when a main amount is computed.
        for (Object[] param_head : sqlParams_head) {
            if (param_head[FahXLAHeadField.FID.getIndex()] == null) {
                continue;
            }
            Long headId = Long.parseLong(param_head[FahXLAHeadField.FID.getIndex()].toString());
            Long orgId = Long.parseLong(param_head[FahXLAHeadField.FORGID.getIndex()].toString());
            Date bookedDate = (Date) param_head[FahXLAHeadField.FBOOKEDDATE.getIndex()];
            if (!isLocalSet.containsKey(headId)) {
                boolean val = CashflowLocalSetUtil.isLocalSetThread(orgId, bookedDate);
                isLocalSet.put(headId, val);
            }
        }

        //批量处理辅助项
        List<Object[]> AssgrpList = new ArrayList<>(sqlParams_line.size());
        // Every line with a head id is sent for main-item assist checking, in the layout
        // checkAndUpdateAsstData expects; lines whose item is 0 or unknown are skipped inside it.
        for (Object[] param_line : sqlParams_line) {
            if (param_line[FahXLALineField.FID.getReadIndex()] != null) {
                AssgrpList.add(new Object[] {param_line[FahXLALineField.FMAINCF_ITEMID.getReadIndex()], param_line[FahXLALineField.FMAINCF_ASSGRPID.getReadIndex()], null, param_line[xlaLineData.getPK_Column_Index()]});
            }
        }
        Map<Long, String> errorMap = new HashMap<>(AssgrpList.size());
        Map<Long,Long> checkAndUpdateAsstData = checkAndUpdateAsstData(AssgrpList, idAndAccountMap, idAndCashFlowItemMap, xlaContext.getAsstAndFlexProperty(), false, errorMap);
        for (Object[] param_line : sqlParams_line) {
            if (param_line[FahXLALineField.FID.getReadIndex()] != null) {
                Object lineId = param_line[xlaLineData.getPK_Column_Index()];
                Long headId = ObjectConverterFactory.getLong(param_line[FahXLALineField.FID.getReadIndex()]);
                Boolean isLocalSetValue = isLocalSet.get(headId);
                Object accountId = param_line[FahXLALineField.FACCOUNTID.getReadIndex()];
                Object mainItem = param_line[FahXLALineField.FMAINCF_ITEMID.getReadIndex()];
                Object supItem = param_line[FahXLALineField.FSUPCF_ITEMID.getReadIndex()];

                // The (Long) cast relies on procecssOrgPermission having stored Long ids.
                if (mainItem != null && (Long)mainItem != 0L ) {
                    //维护主表现金流量项目金额
                    BigDecimal cr =  (BigDecimal) param_line[FahXLALineField.FLOCAL_CREDIT.getReadIndex()];
                    BigDecimal de =  (BigDecimal) param_line[FahXLALineField.FLOCAL_DEBIT.getReadIndex()];
                    String dc = (String) param_line[FahXLALineField.FENTRYDC.getReadIndex()];
                    XLACashFlowItem cfi = idAndCashFlowItemMap.get(mainItem);
                    // A main item not in the context map gets a zero amount and no group, and the
                    // continue also leaves the supplementary item unprocessed.
                    if (cfi == null) {
                        param_line[FahXLALineField.FMAINCF_AMOUNT.getReadIndex()] = new BigDecimal(0);
                        param_line[FahXLALineField.FMAINCF_ASSGRPID.getReadIndex()] = 0L;
                        continue;
                    }
                    // Direction "o" sets the sign factor to -1. For example, with entry side "1",
                    // debit 50 and direction "o", the amount is -50 × -1 = 50, and 50 becomes -50
                    // when the head's local-set flag is true.
                    BigDecimal cfDC = "o".equals(cfi.getDirection()) ? BigDecimal.ONE.negate() : BigDecimal.ONE ;
                    BigDecimal mainfcamount = BigDecimal.ZERO;
                    if (dc.equals("1")) {
                        mainfcamount =  de.negate().multiply(cfDC);
                    } else {
                        mainfcamount =  cr.multiply(cfDC);
                    }
                    Long assgrpId = checkAndUpdateAsstData.get(lineId) != null ? checkAndUpdateAsstData.get(lineId) : 0L;
                    // A missing group falls back to 0.
                    param_line[FahXLALineField.FMAINCF_AMOUNT.getReadIndex()] = isLocalSetValue ? mainfcamount.negate() : mainfcamount;
                    param_line[FahXLALineField.FMAINCF_ASSGRPID.getReadIndex()] = assgrpId;
                } else {
                    param_line[FahXLALineField.FMAINCF_AMOUNT.getReadIndex()] = new BigDecimal(0);
                    param_line[FahXLALineField.FMAINCF_ASSGRPID.getReadIndex()] = 0L;
                    param_line[FahXLALineField.FMAINCF_ITEMID.getReadIndex()] = 0L;
                }

                // Without a supplementary item both supplementary columns are zeroed and the line
                // is done.
                if (supItem == null || (Long)supItem == 0L) {
                    param_line[FahXLALineField.FSUPCF_ITEMID.getReadIndex()] = 0L;
                    param_line[FahXLALineField.FSUPCF_AMOUNT.getReadIndex()] = new BigDecimal(0);
                    continue;
                }
                // Looked up by the account id already resolved on the line; an account not in the
                // context map gives a zero supplementary amount.
                XLAAccount xlaAccount = idAndAccountMap.get(accountId);
                if (xlaAccount == null) {
                    param_line[FahXLALineField.FSUPCF_AMOUNT.getReadIndex()] = new BigDecimal(0);
                    continue;
                }

                //损益类科目：附表金额为借方减贷方
                BigDecimal cr =  (BigDecimal) param_line[FahXLALineField.FLOCAL_CREDIT.getReadIndex()];
                BigDecimal de =  (BigDecimal) param_line[FahXLALineField.FLOCAL_DEBIT.getReadIndex()];
                // For example, a profit-and-loss line with debit 70 and credit 20 gets a
                // supplementary amount of 50, whatever the main item is.
                if (xlaAccount.isProfitAndLoss()) {
                    BigDecimal supCfAmount = de.subtract(cr);
                    param_line[FahXLALineField.FSUPCF_AMOUNT.getReadIndex()] = supCfAmount;
                    continue;
                }

                //维护了主项，附表金额为主项的带方向的本位币
                if (mainItem != null && (Long)mainItem != 0L ) {

                    // Reuses the computed main amount, negated again for direction "o". For
                    // example, credit 80 with direction "o" gives a main amount of -80 and a
                    // supplementary amount of 80.
                    XLACashFlowItem cfi = idAndCashFlowItemMap.get(mainItem);
                    if (cfi != null) {
                        BigDecimal maincfAmount = (BigDecimal) param_line[FahXLALineField.FMAINCF_AMOUNT.getReadIndex()];
                        BigDecimal supCfAmount = "o".equals(cfi.getDirection()) ? maincfAmount.negate() : maincfAmount ;
                        param_line[FahXLALineField.FSUPCF_AMOUNT.getReadIndex()] = supCfAmount;
                        continue;
                    } else {
                        // Not reached in practice, because a missing main item has already
                        // continued the loop above; it would give credit minus debit.
                        BigDecimal supCfAmount = cr.subtract(de);
                        param_line[FahXLALineField.FSUPCF_AMOUNT.getReadIndex()] = supCfAmount;
                        continue;
                    }
                }

                // Without a main item the supplementary amount is credit minus debit; for example,
                // credit 30 and debit 10 give 20.
                BigDecimal supCfAmount = cr.subtract(de);
                param_line[FahXLALineField.FSUPCF_AMOUNT.getReadIndex()] = supCfAmount;
            }
        }
    }

    private static void processAmountData(BaseInsertSqlBuilder xlaHeadData, BaseInsertSqlBuilder xlaLineData) {
        List<Object[]> sqlParams_head = xlaHeadData.getSqlParams();
        List<Object[]> sqlParams_line = xlaLineData.getSqlParams();
        //获取头的本位币
        Set<Object> headIds = sqlParams_line.stream().map(m -> m[FahXLALineField.FID.getReadIndex()]).filter(f -> f != null).collect(Collectors.toSet());
        Map<Long, Long> headIdAndCurrencyIdMap = new HashMap<>(sqlParams_head.size());
        //分录金额跟头的汇率都是本位币,暂不进行折算处理

        for (Object[] param_head : sqlParams_head) {
            if (headIds.contains(param_head[FahXLAHeadField.FID.getIndex()])) {
                headIdAndCurrencyIdMap.put(Long.parseLong(param_head[FahXLAHeadField.FID.getIndex()].toString()), Long.parseLong(param_head[FahXLAHeadField.FLOC_CURRENCYID.getIndex()].toString()));
            }
        }

        for (Object[] param_line : sqlParams_line) {
            Object headId = param_line[FahXLALineField.FID.getReadIndex()];
            Long currencyId = headIdAndCurrencyIdMap.get(headId);
            // 折算处理，暂缺
        }
    }

    private static final Log logger = LogFactory.getLog(XLABusinessDataCheckUtil.class);

    /**
     * An id of 0, or one the thread-cached DAO check does not find, reports the same status error
     * for every event in the batch.
     */
    public static Boolean checkAcctPurpData(Long accountPurposeId, BuildVoucherReportInfoContext reportContext, Set<Long> eventIds) {
        if (accountPurposeId == 0L) {
            reportContext.genBatchErrorMessage(eventIds, GenerateXLAErrorCode.XLA_ACCTPURP_ERROR_STATUS );
            return false;
        }
        boolean exists = FahCheckXLADataDao.checkAcctPurpDataFromThreadCache(accountPurposeId);
        if (!exists) {
            reportContext.genBatchErrorMessage(eventIds, GenerateXLAErrorCode.XLA_ACCTPURP_ERROR_STATUS);
            return false;
        }
        return true;
    }

    /**
     * Checks the book fields in a fixed order and stops at the first failure. Each failure writes
     * the message and flag "1" into the head buffer and one report entry for the event.
     */
    public static Boolean checkAcctBook(XLAAccountBook acctBook, ISqlParamBuffer sqlParamBuffer, BuildVoucherReportInfoContext reportContext, Long eventId) {
        //核算组织
        if (acctBook.getOrgId() == 0L) {
            sqlParamBuffer.set(FahXLAHeadField.FERRORMESSAGE.getIndex(), GenerateXLAErrorCode.XLA_ACCTORG_ERROR_RULE.getErrorMessage());
            sqlParamBuffer.set(FahXLAHeadField.FISERROR.getIndex(), "1");
            reportContext.genErrorMessage(eventId, GenerateXLAErrorCode.XLA_ACCTORG_ERROR_RULE);
            return false;
        }
        //核算币别
        if (acctBook.getCurrencyId() == 0L) {
            sqlParamBuffer.set(FahXLAHeadField.FERRORMESSAGE.getIndex(), GenerateXLAErrorCode.XLA_ACCTBOOK_ERROR_CURRENCY.getErrorMessage());
            sqlParamBuffer.set(FahXLAHeadField.FISERROR.getIndex(), "1");
            reportContext.genErrorMessage(eventId, GenerateXLAErrorCode.XLA_ACCTBOOK_ERROR_CURRENCY);
            return false;
        }

        // A non-zero currency must also be confirmed by the thread-cached DAO lookup; a miss uses
        // the same currency error as 0.
        boolean exists = FahCheckXLADataDao.checkCurrencyFromThreadCache(acctBook.getCurrencyId());
        if (!exists) {
            sqlParamBuffer.set(FahXLAHeadField.FERRORMESSAGE.getIndex(), GenerateXLAErrorCode.XLA_ACCTBOOK_ERROR_CURRENCY.getErrorMessage());
            sqlParamBuffer.set(FahXLAHeadField.FISERROR.getIndex(), "1");
            reportContext.genErrorMessage(eventId, GenerateXLAErrorCode.XLA_ACCTBOOK_ERROR_CURRENCY);
            return false;
        }
        //账簿类型
        if (acctBook.getBookTypeId() == 0L) {
            sqlParamBuffer.set(FahXLAHeadField.FERRORMESSAGE.getIndex(), GenerateXLAErrorCode.XLA_ACCTBOOK_ERROR_BOOKTYPE.getErrorMessage());
            sqlParamBuffer.set(FahXLAHeadField.FISERROR.getIndex(), "1");
            reportContext.genErrorMessage(eventId, GenerateXLAErrorCode.XLA_ACCTBOOK_ERROR_BOOKTYPE);
            return false;
        }

        //科目表
        if (acctBook.getAccountTableId() == 0L) {
            sqlParamBuffer.set(FahXLAHeadField.FERRORMESSAGE.getIndex(), GenerateXLAErrorCode.XLA_ACCTBOOK_ERROR_ACCCTTABLE.getErrorMessage());
            sqlParamBuffer.set(FahXLAHeadField.FISERROR.getIndex(), "1");
            reportContext.genErrorMessage(eventId, GenerateXLAErrorCode.XLA_ACCTBOOK_ERROR_ACCCTTABLE);
            return false;
        }

        //会计期间类型
        if (acctBook.getPeriodTypeId() == 0L) {
            sqlParamBuffer.set(FahXLAHeadField.FERRORMESSAGE.getIndex(), GenerateXLAErrorCode.XLA_PERIODTYPE_ERROR_RULE.getErrorMessage());
            sqlParamBuffer.set(FahXLAHeadField.FISERROR.getIndex(), "1");
            reportContext.genErrorMessage(eventId, GenerateXLAErrorCode.XLA_PERIODTYPE_ERROR_RULE);
            return false;
        }

        //汇率表
        if (acctBook.getRateTableId() == 0L) {
            sqlParamBuffer.set(FahXLAHeadField.FERRORMESSAGE.getIndex(), GenerateXLAErrorCode.XLA_ACCTBOOK_ERROR_RATETABLE.getErrorMessage());
            sqlParamBuffer.set(FahXLAHeadField.FISERROR.getIndex(), "1");
            reportContext.genErrorMessage(eventId, GenerateXLAErrorCode.XLA_ACCTBOOK_ERROR_RATETABLE);
            return false;
        }

        return true;
    }

    /**
     * Checks business date, booked date and period in that order. The first null writes its error
     * to the head buffer and to the report, and returns false.
     */
    public static boolean checkPeriodAndDate(Date bizDate, Date bookedDate, XLAPeriod period, ISqlParamBuffer sqlParamBuffer, BuildVoucherReportInfoContext reportContext, Long eventId) {

        if (bizDate == null) {
            sqlParamBuffer.set(FahXLAHeadField.FERRORMESSAGE.getIndex(), GenerateXLAErrorCode.XLA_ACCTDATE_ERROR_BIZ_DATE.getErrorMessage());
            reportContext.genErrorMessage(eventId, GenerateXLAErrorCode.XLA_ACCTDATE_ERROR_BIZ_DATE);
            sqlParamBuffer.set(FahXLAHeadField.FISERROR.getIndex(), "1");
            return false;
        }

        if (bookedDate == null) {
            sqlParamBuffer.set(FahXLAHeadField.FERRORMESSAGE.getIndex(), GenerateXLAErrorCode.XLA_ACCTDATE_ERROR_RULE.getErrorMessage());
            sqlParamBuffer.set(FahXLAHeadField.FISERROR.getIndex(), "1");
            reportContext.genErrorMessage(eventId, GenerateXLAErrorCode.XLA_ACCTDATE_ERROR_RULE);
            return false;
        }

        if (period == null) {
            sqlParamBuffer.set(FahXLAHeadField.FERRORMESSAGE.getIndex(), GenerateXLAErrorCode.XLA_PERIOD_ERROR_RULE.getErrorMessage());
            sqlParamBuffer.set(FahXLAHeadField.FISERROR.getIndex(), "1");
            reportContext.genErrorMessage(eventId, GenerateXLAErrorCode.XLA_PERIOD_ERROR_RULE);
            return false;
        }
        return true;
    }

    /**
     * Reports only to the report context; the head buffer is not touched. An org of 0 is a rule
     * error, and an org the DAO check does not find is reported as not an accounting org.
     */
    public static boolean checkOrgData(Long bizOrgId, BuildVoucherReportInfoContext reportContext, Long eventId) {
        if (bizOrgId == 0L) {
            reportContext.genErrorMessage(eventId, GenerateXLAErrorCode.XLA_ACCTORG_ERROR_RULE);
            return false;
        }

        boolean exists = FahCheckXLADataDao.checkOrgDataFromThreadCache(bizOrgId);
        if (!exists) {
            reportContext.genErrorMessage(eventId, GenerateXLAErrorCode.XLA_ACCTORG_ERROR_NOTACCOUNTORG);
            return false;
        }
        return true;
    }

    /**
     * A non-zero voucher type must be valid for the org according to the thread-cached DAO check.
     * A value whose text is not a number throws NumberFormatException from Long.parseLong.
     */
    public static boolean checkVoucherType(Object pre_voucherType, ISqlParamBuffer sqlParamBuffer, Long orgId, BuildVoucherReportInfoContext reportContext, Long eventId) {
        if (pre_voucherType != null && Long.parseLong(pre_voucherType.toString()) != 0 ) {
            boolean checkVoucherTypeByOrgId = FahCheckXLADataDao.checkVoucherTypeFromThreadCache(Long.parseLong(pre_voucherType.toString()), orgId);
            if (!checkVoucherTypeByOrgId) {
                sqlParamBuffer.set(FahXLAHeadField.FERRORMESSAGE.getIndex(), GenerateXLAErrorCode.XLA_VOUCHERTYPE_ERROR_STATUS.getErrorMessage());
                sqlParamBuffer.set(FahXLAHeadField.FISERROR.getIndex(), "1");
                reportContext.genErrorMessage(eventId, GenerateXLAErrorCode.XLA_VOUCHERTYPE_ERROR_STATUS);
                return false;
            }
        } else {
            // A null or 0 type also writes 0 into the head's type column so the insert gets a
            // number.
            sqlParamBuffer.set(FahXLAHeadField.FERRORMESSAGE.getIndex(), GenerateXLAErrorCode.XLA_VOUCHERTYPE_ERROR_RULE.getErrorMessage());
            sqlParamBuffer.set(FahXLAHeadField.FTYPEID.getIndex(), 0L);
            sqlParamBuffer.set(FahXLAHeadField.FISERROR.getIndex(), "1");
            reportContext.genErrorMessage(eventId, GenerateXLAErrorCode.XLA_VOUCHERTYPE_ERROR_RULE);
            return false;
        }
        return true;
    }

    /**
     * Sorts source events into succeeded and failed from the final head and line error flags.
     * Succeeded head ids are collected separately.
     */
    public static void genBuildXLAResult(XLADataContext currContext, Set<Long> succIds, Set<Long> failIds, Set<Long> xlaHeadSuccIds) {

        List<Object[]> sqlParams_head = currContext.getXlaHeadData().getSqlParams();
        List<Object[]> sqlParams_line = currContext.getXlaLineData().getSqlParams();
        Map<Long, Long> headAndEventIdMap = new HashMap<>(sqlParams_head.size());
        // 处理凭证头
        for (Object[] param_head : sqlParams_head) {
            Object headId = param_head[FahXLAHeadField.FID.getIndex()];
            Object eventId = param_head[FahXLAHeadField.FSRCEVENTID.getIndex()];
            if (headId == null || eventId == null){
                continue;
            }
            Long eId = ObjectConverterFactory.getLong(eventId);

            // Only the exact string "1" counts as a failure; heads without a head id or an event
            // id are ignored.
            if ("1".equals(param_head[FahXLAHeadField.FISERROR.getIndex()])){
                failIds.add(eId);
            }else {
                succIds.add(eId);
                xlaHeadSuccIds.add(ObjectConverterFactory.getLong(headId));
                headAndEventIdMap.put(ObjectConverterFactory.getLong(headId), eId);
            }
        }
        //源头事件成功，分录报错下，源头事件状态为失败
        for (Object[] param_line : sqlParams_line) {
            // A flagged line under a successful head moves that head's event from succeeded to
            // failed. For example, head 10 for event 500 passes, but one of its lines is "1", so
            // 500 ends up failed while head 10 stays in xlaHeadSuccIds.
            Object headId = param_line[FahXLALineField.FID.getReadIndex()];
            Object eventLineId = param_line[FahXLALineField.FSRC_EVENTLINEID.getReadIndex()];
            if (headId == null || eventLineId == null || !"1".equals(param_line[FahXLALineField.FISERROR.getReadIndex()]) || !headAndEventIdMap.containsKey(headId) ) {
                continue;
            }
            Long eId = ObjectConverterFactory.getLong(headAndEventIdMap.get(headId));
            succIds.remove(eId);
            failIds.add(eId);
        }
    }

    /**
     * The creator must be a Number with a non-zero value; a String id fails even when it is
     * numeric.
     */
    public static boolean checkCreator(ISqlParamBuffer sqlParamBuffer, BuildVoucherReportInfoContext reportContext, Long eventId) {
        Object creator = sqlParamBuffer.get(FahXLAHeadField.FCREATORID.getIndex());
        if (creator instanceof Number && Long.parseLong(creator.toString()) != 0L) {
            return true;
        }
        sqlParamBuffer.set(FahXLAHeadField.FERRORMESSAGE.getIndex(), GenerateXLAErrorCode.XLA_CREATOR_ERROR_NULL.getErrorMessage());
        sqlParamBuffer.set(FahXLAHeadField.FISERROR.getIndex(), "1");
        reportContext.genErrorMessage(eventId, GenerateXLAErrorCode.XLA_CREATOR_ERROR_NULL);
        return false;
    }
}
