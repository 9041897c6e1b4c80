/*
 * Builds one SQL query over t_fah_uj_main from a QueryUniversalJournalParam, runs it through the
 * dimension DAO service, and turns each result row into an Object array indexed by
 * UniversalJournalDataColumnEnum. While rows are read, base-data IDs and voucher header IDs are
 * collected. convertData then resolves them in one pass, replacing IDs with numbers, names or
 * voucher bill numbers and rounding amounts to two decimals. queryData returns every row at once.
 * queryAndUploadData instead converts and writes rows to CSV in batches of the packed batch size
 * through one shared upload context, and returns the result of the final write.
 */
package kd.fi.v2.fah.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.converters.basedata.IDConverterHelper;
import kd.fi.v2.fah.drivers.common.DatabaseDDLHelperFactory;
import kd.fi.v2.fah.drivers.connection.DatabaseTypeEnum;
import kd.fi.v2.fah.dto.QueryUniversalJournalParam;
import kd.fi.v2.fah.models.context.FahUniversalJournalUploadContext;
import kd.fi.v2.fah.optimizor.FahOptimizeControlPanel;
import kd.fi.vla.fah.dao.service.FahDimVlaDataQueryDaoServiceFactory;
import kd.fi.vla.fah.dao.vla.UniversalJournalDataColumnEnum;
import kd.fi.vla.fah.utils.csv.FahCSVWriterUtils;

public class UniversalJournalDataQueryHelper {

    private static final Log logger = LogFactory.getLog(UniversalJournalDataQueryHelper.class);
    /**
     * 查询数据，用于SQL查询场景。
     *
     * @param param 查询参数
     * @return 转换后的数据行
     */
    public static List<Object[]> queryData(QueryUniversalJournalParam param) {
        // A null parameter returns an immutable empty list without building or running any query.
        if (null == param) {
            return Collections.emptyList();
        }
        String querySql = createQuerySql(param);
        DataSet rows = FahDimVlaDataQueryDaoServiceFactory.getDaoService().queryDataSet("kd.fi.vla.formplugin.vlareport.FahVlaDetailDataQueryReport", querySql);
        // The try-with-resources closes the DataSet after convertData has read all of it, even if
        // conversion throws.
        try (DataSet closeableDataSet = rows) {
            return convertData(closeableDataSet);
        }

    }

    /**
     * 查询并上传账务平台数据。
     */
    public static String queryAndUploadData(QueryUniversalJournalParam param, long requestId) {
        // A null parameter returns null, the same result as a query that finds no rows.
        if (null == param) {
            return null;
        }

        // Holds only the rows of the current batch; it is cleared after each full batch is
        // written.
        List<Object[]> result = new LinkedList<>();

        String querySql = createQuerySql(param);

        // Collects IDs for the current batch only; a new instance replaces it after each batch is
        // written.
        IDConverterHelper idConverterHelper = new IDConverterHelper(null);
        // Voucher header IDs of the current batch, turned into bill numbers by convertData.
        Set<Long> voucherIds = new HashSet<>(256);
        // Set once any full batch has been written, so the final upload call still runs when the
        // remainder is empty.
        boolean batchUploaded = false;
        long dataCount = 0;

        int batchSize = FahOptimizeControlPanel.getPackedBatchSize();
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType("fah_ck_initbalance");
        // One context serves every batch; its file name is built from requestId and its column
        // names come from the enum.
        FahUniversalJournalUploadContext context = new FahUniversalJournalUploadContext(requestId,
                "universal_journal_data_" + requestId, UniversalJournalDataColumnEnum.getFieldNameArray(),mainEntityType);

        DataSet rows = FahDimVlaDataQueryDaoServiceFactory.getDaoService().queryDataSet("kd.fi.vla.formplugin.vlareport.FahVlaDetailDataQueryReport", querySql);
        try (DataSet closeableDataSet = rows) {
            for (Row row : closeableDataSet) {
                // The array length is the enum count, so every column's getIndex must fall in 0 to
                // values().length - 1.
                Object[] obj = new Object[UniversalJournalDataColumnEnum.values().length];
                for (UniversalJournalDataColumnEnum columnEnum : UniversalJournalDataColumnEnum.values()) {
                    // Columns with a base-data number hold a numeric ID. The ID is recorded for
                    // lookup and stored as a string so convertData can swap it for text.
                    if (null != columnEnum.getBaseDataNumber()) {
                        Long val = row.getLong(columnEnum.getCode());
                        // The account book is resolved to its number; every other base-data column
                        // is resolved to its name.
                        if (columnEnum == UniversalJournalDataColumnEnum.ACCOUNT_BOOK) {
                            idConverterHelper.collectBaseDataPkIdForNumber(columnEnum.getBaseDataNumber(), val);
                        } else {
                            idConverterHelper.collectBaseDataPkIdForName(columnEnum.getBaseDataNumber(), val);
                        }
                        // String.valueOf on a null Long gives the text "null", which stays in the
                        // row when no lookup matches.
                        obj[columnEnum.getIndex()] = String.valueOf(val);
                    } else if (columnEnum == UniversalJournalDataColumnEnum.VOUCHER_NO) {
                        // The ID is stored as a string so it matches the string keys of the
                        // voucher map built in convertData.
                        Long voucherId = row.getLong(UniversalJournalDataColumnEnum.VOUCHER_NO.getIndex());
                        voucherIds.add(voucherId);
                        obj[columnEnum.getIndex()] = String.valueOf(voucherId);
                    } else {
                        // All other columns are copied exactly as the query returns them.
                        obj[columnEnum.getIndex()] = row.get(columnEnum.getCode());
                    }
                }
                result.add(obj);
                // Equality is enough because the list is cleared after every flush, so its size
                // never passes batchSize; with 500, writes happen at rows 500, 1000 and so on.
                if (result.size() == batchSize) {
                    // IDs must be resolved before setData and the write, because
                    // writeAndUploadServer reads the rows from the context.
                    convertData(idConverterHelper, voucherIds, result);
                    context.setData(result);
                    //重置
                    idConverterHelper = new IDConverterHelper(null);
                    FahCSVWriterUtils.writeAndUploadServer(context);
                    // Clearing must come after the write, since the context holds this same list.
                    result.clear();
                    voucherIds.clear();
                    // The count is used only for the log line after the loop.
                    dataCount += batchSize;
                    batchUploaded = true;
                }
            }
        }
        // No rows at all means nothing was written, so the method returns null.
        if (result.isEmpty() && !batchUploaded) {
            return null;
        } else if (!result.isEmpty()) {
            // Converts the partial last batch. If the data ended exactly on a batch boundary,
            // result is empty here: 1000 rows with batchSize 500 give two batch writes and a final
            // call with an empty list.
            convertData(idConverterHelper, voucherIds, result);
            dataCount += result.size();
        }
        context.setData(result);
        // The upload flag is set only before this last write, whose return value becomes the
        // method's result.
        context.setUpload(true);
        logger.info("UniversalJournalDataQueryHelper.queryAndUploadData total data:{}", dataCount);
        return FahCSVWriterUtils.writeAndUploadServer(context);
    }

    /**
     * Replaces IDs in result in place, so call it only after all IDs of those rows are collected
     * on idConverterHelper and voucherIds. finishCollectName is called before any convert call.
     */
    public static void convertData(IDConverterHelper idConverterHelper, Set<Long> voucherIds, List<Object[]> result) {
        idConverterHelper.finishCollectName();
        //query and collect voucher
        Map<String, String> voucherMap = new HashMap<>(voucherIds.size());
        // A single query loads id and billno for all vouchers of the batch from gl_voucher.
        try (DataSet vouchers = QueryServiceHelper.queryDataSet(UniversalJournalDataQueryHelper.class.getName(),
                "gl_voucher", "id,billno",
                new QFilter("id", "in", voucherIds).toArray(), null)) {
            for (Row voucher : vouchers) {
                voucherMap.put(String.valueOf(voucher.getLong("id")), voucher.getString("billno"));
            }
        }
        //replace datasets
        for (Object[] row : result) {
            for (UniversalJournalDataColumnEnum columnEnum : UniversalJournalDataColumnEnum.values()) {
                if (null != columnEnum.getBaseDataNumber()) {
                    if (columnEnum == UniversalJournalDataColumnEnum.ACCOUNT_BOOK) {
                        String number = idConverterHelper.convertIDToBaseDataNumber(columnEnum.getBaseDataNumber(), row[columnEnum.getIndex()]);
                        // When no number is found, the cell keeps its ID string.
                        if (null != number) {
                            row[columnEnum.getIndex()] = number;
                        }
                    } else {
                        String name = idConverterHelper.convertIDToBaseDataName(columnEnum.getBaseDataNumber(), row[columnEnum.getIndex()]);
                        if (null != name) {
                            row[columnEnum.getIndex()] = name;
                        }
                    }
                }
            }
            // A voucher ID with no matching gl_voucher row keeps its ID string.
            String voucherNum = voucherMap.get(row[UniversalJournalDataColumnEnum.VOUCHER_NO.getIndex()]);
            if (null != voucherNum) {
                row[UniversalJournalDataColumnEnum.VOUCHER_NO.getIndex()] = voucherNum;
            }
            // Non-null amounts are cast to BigDecimal and rounded half-up to two decimals: 12.345
            // becomes 12.35 and 12.344 becomes 12.34.
            Object debitOriAmount = row[UniversalJournalDataColumnEnum.DEBIT_ORI_AMOUNT.getIndex()];
            if (null != debitOriAmount) {
                row[UniversalJournalDataColumnEnum.DEBIT_ORI_AMOUNT.getIndex()] = ((BigDecimal) debitOriAmount).setScale(2, RoundingMode.HALF_UP);
            }
            Object creDitOriAmount = row[UniversalJournalDataColumnEnum.CREDIT_ORI_AMOUNT.getIndex()];
            if (null != creDitOriAmount) {
                row[UniversalJournalDataColumnEnum.CREDIT_ORI_AMOUNT.getIndex()] = ((BigDecimal) creDitOriAmount).setScale(2, RoundingMode.HALF_UP);
            }
            Object debitLocalAmount = row[UniversalJournalDataColumnEnum.LOCAL_DEBIT.getIndex()];
            if (null != debitLocalAmount) {
                row[UniversalJournalDataColumnEnum.LOCAL_DEBIT.getIndex()] = ((BigDecimal) debitLocalAmount).setScale(2, RoundingMode.HALF_UP);
            }
            Object creditLocalAmount = row[UniversalJournalDataColumnEnum.LOCAL_CREDIT.getIndex()];
            if (null != creditLocalAmount) {
                row[UniversalJournalDataColumnEnum.LOCAL_CREDIT.getIndex()] = ((BigDecimal) creditLocalAmount).setScale(2, RoundingMode.HALF_UP);
            }
        }
    }

    /**
     * Reads the whole DataSet into memory with the same per-column rules as queryAndUploadData,
     * then resolves every ID in one convertData call. It does not close rows; the caller does.
     */
    public static List<Object[]> convertData(DataSet rows) {
        List<Object[]> result = new LinkedList<>();
        IDConverterHelper idConverterHelper = new IDConverterHelper(null);
        Set<Long> voucherIds = new HashSet<>(256);
        for (Row row : rows) {
            Object[] obj = new Object[UniversalJournalDataColumnEnum.values().length];
            for (UniversalJournalDataColumnEnum columnEnum : UniversalJournalDataColumnEnum.values()) {
                if (null != columnEnum.getBaseDataNumber()) {
                    Long val = row.getLong(columnEnum.getCode());
                    if (columnEnum == UniversalJournalDataColumnEnum.ACCOUNT_BOOK) {
                        idConverterHelper.collectBaseDataPkIdForNumber(columnEnum.getBaseDataNumber(), val);
                    } else {
                        idConverterHelper.collectBaseDataPkIdForName(columnEnum.getBaseDataNumber(), val);
                    }
                    obj[columnEnum.getIndex()] = String.valueOf(val);
                } else if (columnEnum == UniversalJournalDataColumnEnum.VOUCHER_NO) {
                    Long voucherId = row.getLong(UniversalJournalDataColumnEnum.VOUCHER_NO.getIndex());
                    voucherIds.add(voucherId);
                    obj[columnEnum.getIndex()] = String.valueOf(voucherId);
                } else {
                    obj[columnEnum.getIndex()] = row.get(columnEnum.getCode());
                }
            }
            result.add(obj);
        }
        // An empty result skips the voucher query and the base-data lookups.
        if (result.isEmpty()) {
            return result;
        }

        convertData(idConverterHelper, voucherIds, result);


        return result;

    }

    /**
     * 创建用于查询的SQL。
     */
    private static String createQuerySql(QueryUniversalJournalParam param) {
        // Assembles the SQL in this order: a paging prefix for non-ClickHouse databases, the fixed
        // select list, the filters from param, ordering by org and period, then a ClickHouse
        // limit/offset suffix. The DAO adjusts the whole string at the end.
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("select ");
        //CK的分页置于末尾，其他数据库置于前面
        boolean isCK = DatabaseTypeEnum.ClickHouse == DatabaseDDLHelperFactory.getUniversal_Journal_DatabaseType(FAHCommonConstant.getDefault_Universal_Journal_SchemeId());
        // A page of -1 or lower turns paging off.
        boolean pageQuery = param.getPage() > -1;
        if (pageQuery && !isCK) {
            // The offset is (page - 1) * pageCount, clamped at 0: page 3 with 50 rows per page
            // gives 100, and page 0 gives 0.
            int start = Math.max((param.getPage() - 1) * param.getPageCount(), 0);
            sqlBuilder.append(String.format(" top %d,%d ", param.getPageCount(), start));
        }
        //处理字段
        sqlBuilder.append(" fevt_number evt_number,fsrc_billno src_billno,fevtclassid evt_class,fevttypeid evt_type,flinetypeid line_type,forgid org,facctpurposeid acct_purpose,");
        // Both date columns go through the DAO's formatter with argument 1 before being aliased.
        String bizDate = FahDimVlaDataQueryDaoServiceFactory.getDaoService().formatDateValueStr("fbizdate", 1);
        sqlBuilder.append(bizDate).append(" bizdate,");
        String bookedDate = FahDimVlaDataQueryDaoServiceFactory.getDaoService().formatDateValueStr("fbookeddate", 1);
        sqlBuilder.append(bookedDate).append(" bookeddate,");
        // The debit and credit labels come from resources and are placed in the CASE expression as
        // string literals.
        String debit = ResManager.loadKDString("借","UniversalJournalDataQueryHelper_0","fi-ai-business");
        String credit = ResManager.loadKDString("贷","UniversalJournalDataQueryHelper_1","fi-ai-business");
        // fentrydc '1' maps to the debit label; every other value, null included, maps to credit.
        sqlBuilder.append("fperiodid period,ftypeid voucher_type,fgl_header_id voucher_no,faccountid account,fbooktypeid book_type,fbookid accountbook,fdescription description, case when fentrydc='1' then '")
                .append(debit).append("' else '").append(credit).append("' end dc,");
        // Only rows whose fdeleted_flag_ck is '0' are read; each later condition is appended with
        // "and".
        sqlBuilder.append("fcurrencyid currency,fori_debit debit_ori_amount,fori_credit credit_ori_amount,floc_currencyid loc_currency,flocal_debit local_debit,flocal_credit local_credit,fcreatorid creator from t_fah_uj_main where fdeleted_flag_ck = '0' ");

        //处理查询条件
        Set<Long> orgIdSet = param.getOrgIdSet();
        // A null or empty org set adds no org condition, so every org is read.
        if (null != orgIdSet && !orgIdSet.isEmpty()) {
            // The Long IDs are joined with commas and written straight into the IN list.
            String joinids = StringUtils.join(orgIdSet.toArray(), ',');
            sqlBuilder.append(" and forgid in (").append(joinids).append(")");
        }
        Long bookTypeId = param.getBookTypeId();
        if (null != bookTypeId) {
            sqlBuilder.append(" and fbooktypeid=").append(bookTypeId);
        }
        Set<Long> accountIds = param.getAccountIds();
        if (null != accountIds && !accountIds.isEmpty()) {
            String joinids = StringUtils.join(accountIds.toArray(), ',');
            sqlBuilder.append(" and faccountid in (").append(joinids).append(")");
        }

        // Each booked-date bound is optional and inclusive.
        Date bookedDateStart = param.getBookedDate_start();
        if (null != bookedDateStart) {
            String bookedDateStartStr = FahDimVlaDataQueryDaoServiceFactory.getDaoService().formatDateStr(bookedDateStart);
            sqlBuilder.append(" and fbookeddate >=").append(bookedDateStartStr);
        }
        Date bookedDateEnd = param.getBookedDate_end();
        if (null != bookedDateEnd) {
            String bookedDateEndStr = FahDimVlaDataQueryDaoServiceFactory.getDaoService().formatDateStr(bookedDateEnd);
            sqlBuilder.append(" and fbookeddate <=").append(bookedDateEndStr);
        }

        //数据库类型不同，分页标识不同
        sqlBuilder.append(" order by forgid,fperiodid ");
        // ClickHouse paging is added after the ORDER BY as limit pageCount offset start, using the
        // same offset formula.
        if (pageQuery && isCK) {
            int start = Math.max((param.getPage() - 1) * param.getPageCount(), 0);
            sqlBuilder.append(String.format(" limit %d offset %d ", param.getPageCount(), start));
        }

        // The DAO service rewrites the SQL before it is logged and returned.
        String querySql = FahDimVlaDataQueryDaoServiceFactory.getDaoService().reportCorrectSqlGrammatical(sqlBuilder.toString());
        logger.info("UniversalJournalDataQueryHelper.queryData:{}", querySql);
        return querySql;
    }
}
