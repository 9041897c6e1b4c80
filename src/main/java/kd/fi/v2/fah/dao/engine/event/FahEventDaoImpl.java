/*
 * Reads accounting event lines, the entry headers and lines generated from them (from live or
 * temporary tables), and their dimension values. It also maintains event generation rules. Each
 * screen-facing read comes as a pair: getEventLineData with getDataRowCount, and
 * getErrorEventLineData with getErrorEventLineDataRowCount. Both error methods first ask
 * isExistXlaHeadError and, on a header-level error, fall back to the plain live-table line query.
 * Methods returning a DataSet leave closing to the caller, while those returning counts, booleans,
 * maps or sets close their own DataSet. updateEnable is the only write and runs inside a
 * transaction handle.
 */
package kd.fi.v2.fah.dao.engine.event;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.FahDB;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.ai.CommonAssistItem;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * All members are static and each call builds its own SqlBuilder, so no state is shared between
 * calls.
 */
public class FahEventDaoImpl {
    /**
     * The column list ends with a comma so that the branch below supplies the last status column
     * and the FROM clause. querySql is appended straight after the id condition, so it must start
     * with its own connector such as " and ...". Paging is applied to the returned DataSet by
     * limit. For example, startIndex 20 and count 10 yield the 21st to 30th lines in fseq order.
     */
    public static DataSet getEventLineData(Long id, boolean isTemp, boolean isOnlyShowFailData, SqlBuilder querySql, int startIndex, int count){
        SqlBuilder sql = new SqlBuilder();
        sql.append("SELECT eventlinedata.fEntryId fEntryId," +
                        "eventlinedata.fLineTypeId fLineTypeId," +
                        "eventlinedata.fAmount fAmount," +
                        "eventlinedata.fCurrencyId fCurrencyId," +
                        "eventlinedata.famount1 famount1, " +
                        "eventlinedata.fcurrencyid1 fcurrencyid1, " +
                        "eventlinedata.famount2 famount2, " +
                        "eventlinedata.fcurrencyid2 fcurrencyid2, " +
                        "eventlinedata.famount3 famount3, " +
                        "eventlinedata.fcurrencyid3 fcurrencyid3, " +
                        "eventlinedata.famount4 famount4, " +
                        "eventlinedata.fcurrencyid4 fcurrencyid4," +
                        "eventlinedata.fsrcLineRuleId fsrcLineRuleId," +"");
        // The temporary table supplies fLineStatus and fmsg, while the live table supplies
        // fBizLineStatus instead. The result columns therefore differ by isTemp.
        if (isTemp) {
            sql.append("fLineStatus,fmsg from t_fah_event_line_tmp eventlinedata");
        }else {
            sql.append(" eventlinedata.fBizLineStatus fBizLineStatus from t_fah_event_line eventlinedata");
        }
        sql.append(" where eventlinedata.fId = ?",id);
        if(!StringUtils.isEmpty(querySql)){
            sql.appendSqlBuilder(querySql);
        }
        // The failed-line filter only applies to the temporary table, because fLineStatus is read
        // from it. On the live table isOnlyShowFailData has no effect.
        if(isOnlyShowFailData && isTemp){
            sql.append(" and eventlinedata.fLineStatus = '3'");
        }
        sql.append("ORDER BY eventlinedata.fseq");
        return FahDB.queryDataSet("EventDao.getEventLineData", FAHCommonConstant.AI, sql)
                .limit(startIndex,count);
    }

    //获取错误事件信息时，判断是否有错误的XLA行或者汇总行
    public static DataSet getErrorEventLineData(Long id, int startIndex, int count,boolean isQueryLineTemp){
        SqlBuilder sql = new SqlBuilder();
        // If any header for this event has a header-level error, the whole event is treated as
        // failed. All its lines are returned from the live table without the error filter, and
        // isQueryLineTemp is ignored.
        if (isExistXlaHeadError(id)){
            return getEventLineData(id, false, false, null, startIndex, count);
        }
        String evtLineTable = "t_fah_event_line";
        if(isQueryLineTemp){
            evtLineTable = "t_fah_event_line_tmp";
        }
        // The column list matches getEventLineData except for the status column, so callers can
        // render both results the same way.
        sql.append("SELECT eventlinedata.fEntryId fEntryId" +
                ",eventlinedata.fLineTypeId fLineTypeId" +
                ",eventlinedata.fAmount fAmount" +
                ", eventlinedata.fCurrencyId fCurrencyId" +
                ",eventlinedata.famount1 famount1, " +
                "eventlinedata.fcurrencyid1 fcurrencyid1, " +
                "eventlinedata.famount2 famount2, " +
                "eventlinedata.fcurrencyid2 fcurrencyid2, " +
                "eventlinedata.famount3 famount3, " +
                "eventlinedata.fcurrencyid3 fcurrencyid3, " +
                "eventlinedata.famount4 famount4, " +
                "eventlinedata.fcurrencyid4 fcurrencyid4," +
                "");
        sql.append("eventlinedata.fsrcLineRuleId fsrcLineRuleId");
        // Only the live-table variant returns fBizLineStatus. The temporary variant returns no
        // status column.
        if(!isQueryLineTemp){
            sql.append(",eventlinedata.fBizLineStatus fBizLineStatus ");
        }
        sql.append("from "+evtLineTable+" eventlinedata");
        // The subquery keeps only event line entries that are referenced by flagged temporary
        // entry lines whose headers came from this event. For example, if error lines of event
        // 100's headers point to entries 5 and 7, only those two lines are returned.
        sql.append("where fEntryId in ( " +
                "SELECT aelines.fsrc_eventlineid fEntryId " +
                "from t_fah_ae_lines_tmp aelines ");
        sql.append("where aelines.fId in (select fid from t_fah_ae_headers_tmp where fsrceventid = ? ) ",id);
        sql.append(" AND  aelines.fiserror ='1')");
        sql.append(" ORDER BY eventlinedata.fseq");
        return FahDB.queryDataSet("EventDao.getErrorEventLineData", FAHCommonConstant.AI, sql)
                .limit(startIndex,count);

    }

    /**
     * This returns true as soon as one temporary header exists for the event with fiserror '1' and
     * fstatus '4'. Only the presence of a first row is checked, and the DataSet is closed by
     * try-with-resources.
     */
    public static boolean isExistXlaHeadError(Long eventHeadId) {
        SqlBuilder sql = new SqlBuilder();
        sql.append("select fid from t_fah_ae_headers_tmp where fiserror = '1' and fstatus = '4' and fsrceventid =?",eventHeadId);
        try(DataSet dataSet = FahDB.queryDataSet("EventDao.isExistXlaHeadError", FAHCommonConstant.AI, sql)){
            if (dataSet.hasNext()){
                return true;
            }else{
                return false;
            }
        }
    }

    /**
     * This uses the same header-level check as getErrorEventLineData, so the total agrees with the
     * branch the line query takes. Without a header error, it counts the distinct event lines that
     * the flagged temporary entry lines point to.
     */
    public static int getErrorEventLineDataRowCount(Long id){
        SqlBuilder sql = new SqlBuilder();
        if (isExistXlaHeadError(id)) {
            return getDataRowCount(id, false, false, null);
        }
        sql.append("SELECT  count(distinct aelines.fsrc_eventlineid) datacount from t_fah_ae_lines_tmp aelines ");
        sql.append("where aelines.fId in (select fid  from t_fah_ae_headers_tmp where fsrceventid = ? ) ",id);
        sql.append(" AND  aelines.fiserror ='1'");
        try(DataSet dataSet =DB.queryDataSet("EventDao.getErrorEventLineData", FAHCommonConstant.AI, sql)){
            // An empty result yields 0 rather than reading a missing row.
            if(!dataSet.hasNext()){
                return 0;
            }
            Row row = dataSet.next();
            return row.getInteger("datacount");
        }
    }
    /**
     * This returns headers of the event in status '4', each left-joined to the entry lines
     * generated from one event line. With isTemp, it also returns header and line error flags and
     * messages from the temporary tables. The caller must close the DataSet.
     */
    public static DataSet getXlaData(boolean isTemp, Long eventId, Long id){
        SqlBuilder sql = new SqlBuilder();
        sql.append( "SELECT head.facctpurposeid acctpurpose,head.forgid org,head.fbooktypeid booktype,aelines.fdescription edescription"+
                        "\n,aelines.faccountid account,aelines.fassgrpid assgrp,aelines.fori_debit oridebit,aelines.fori_credit oricredit"+
                        "\n,aelines.flocal_debit debitlocal,aelines.flocal_credit creditlocal,aelines.fmaincf_itemid maincf_item,aelines.fmaincf_assgrpid maincf_assgrp"+
                        "\n,aelines.fsupcf_itemid supcf_itemid,aelines.fMeasureUnitId measureunit,aelines.fquantity quantity,aelines.fprice price,aelines.fExpire_Date expiredate"+
                        "\n,aelines.fbusinessnum businessnum,aelines.fCurrencyId currency,aelines.fLocal_ExchangeRate localrate,head.fLoc_CurrencyId localcurrency"+
                        "\n,head.fbookid bookid,aelines.fcomassist1id comassist1,aelines.fcomassist2id comassist2"+
                        "\n,head.fdescription description,head.fcreatorid creator,head.fattachments attachment,head.fTypeId vouchertype"+
                        "\n");
        if(isTemp){
            sql.append(",head.fIsError headiserror,head.fErrorMessage headerrormessage,aelines.fIsError lineiserror,aelines.fErrorMessage lineerrormessage");
            sql.append(" FROM t_fah_ae_headers_tmp head");
            // The line id sits in the ON clause rather than WHERE, so headers with no matching
            // line still come back with null line columns.
            sql.append( "left JOIN  t_fah_ae_lines_tmp aelines ON head.fid =aelines.fid and aelines.fSrc_EventLineId=?",id);
        }else {
            sql.append(" FROM t_fah_ae_headers head");
            sql.append( "left JOIN  t_fah_ae_lines aelines ON head.fid =aelines.fid and aelines.fSrc_EventLineId=?",id);
        }
        // The account group join only contributes fseq for ordering, which lists entries in
        // account group sequence.
        sql.append( "left JOIN t_fah_evt_acctgroup acctgroup ON acctgroup.fAcctpurposeId=head.facctpurposeid AND head.fAcctRuleId=acctgroup.fAcctRuleId ");
        sql.append( " where head.fsrceventid = ?",eventId);
        sql.append(" and head.fstatus = ?", "4");
        sql.append(" order by acctgroup.fseq asc");
        return DB.queryDataSet("EventDao.getXlaData", FAHCommonConstant.AI, sql);
    }
    /**
     * This applies the same id, failed-only and querySql conditions as getEventLineData, so its
     * total matches the paged rows. Both extra conditions are plain AND clauses, so their order
     * here does not change the count.
     */
    public static int getDataRowCount(Long id, boolean isTemp,boolean isOnlyShowFailData, SqlBuilder querySql){
        SqlBuilder sql = new SqlBuilder();
        sql.append("Select COUNT(*) count from ");
        if(isTemp){
            sql.append("t_fah_event_line_tmp eventlinedata");
        }else{
            sql.append("t_fah_event_line eventlinedata");
        }
        sql.append(" where eventlinedata.fId = ?",id);
        if(isOnlyShowFailData && isTemp){
            sql.append(" and eventlinedata.fLineStatus = '3'");
        }
        if(!StringUtils.isEmpty(querySql)){
            sql.appendSqlBuilder(querySql);
        }
        try(DataSet dataSet = DB.queryDataSet("EventDao.getDataRowCount", FAHCommonConstant.AI, sql)){
            // COUNT(*) always yields exactly one row, so next is read without a hasNext check.
            return dataSet.next().getInteger("count");
        }
    }


    /**
     * For one event line entry, this lists the enabled dimensions of its dimension group type in
     * fseq order, with their data type, value source and assistant type. isfailure switches to the
     * temporary dimension value table. DISTINCT collapses repeated rows produced by the joins.
     */
    public static DataSet getBizDimension(Object id, boolean isfailure) {
        SqlBuilder sql = new SqlBuilder();
        sql.append("SELECT DISTINCT dimgrp_en.fseq fseq,dimgrp_en.fBizDimTypeId fBizDimTypeId," +
                "dimgrp_en.fDimInnerId fDimInnerId,asstacttype.fdatatype fdatatype,asstacttype.fvaluesource fvaluesource," +
                "asstacttype.fassistanttype fassistanttype " +
                "FROM t_fah_event_line eventline");
        if (isfailure) {
            sql.append("INNER JOIN t_fah_dimgrp_values_tmp dimgrpvalues ON dimgrpvalues.fid = eventline.fDimGrpvalId");
        } else {
            sql.append("INNER JOIN t_fah_dimgrp_values dimgrpvalues ON dimgrpvalues.fid = eventline.fDimGrpvalId");
        }
        sql.append("INNER JOIN t_fah_dimgrp_type dimgrp ON dimgrp.fId = dimgrpvalues.fDimGrpTypeid");
        sql.append("INNER JOIN t_fah_dimgrp_type_en dimgrp_en ON dimgrp_en.fid = dimgrp.fId");
        sql.append("INNER JOIN t_ai_asstacttype asstacttype ON asstacttype.fid = dimgrp_en.fBizDimTypeId");
        sql.append("WHERE eventline.fentryid=? and dimgrp_en.fisenabled = '1'",id)
                .append("ORDER BY dimgrp_en.fseq");
        return FahDB.queryDataSet("EventDao.getBizDimension",FAHCommonConstant.AI, sql);
    }
    /**
     * idValueSql is inserted verbatim as the select list. It may refer to the eventline and
     * dimgrpvalues aliases and must be followed directly by FROM. In the failure variant, the
     * row's fmsg from the temporary value table is returned first.
     */
    public static DataSet getBizData(Object id, boolean isfailure,String idValueSql){
        SqlBuilder sql = new SqlBuilder();
        if(isfailure){
            sql.append("SELECT dimgrpvalues.fMsg fmsg,").append(idValueSql)
                    .append("FROM t_fah_event_line eventline");
        }else{
            sql.append("SELECT ").append(idValueSql)
                    .append("FROM t_fah_event_line eventline");
        }
        if(isfailure){
            sql.append("INNER JOIN t_fah_dimgrp_values_tmp dimgrpvalues ON dimgrpvalues.fid = eventline.fDimGrpvalId");
        }else{
            sql.append("INNER JOIN t_fah_dimgrp_values dimgrpvalues ON dimgrpvalues.fid = eventline.fDimGrpvalId");
        }
        // The result holds at most the rows joined to this one entry id.
        sql.append("WHERE eventline.fentryid=?",id);
        return DB.queryDataSet("EventDao.getBizData", FAHCommonConstant.AI, sql);
    }

    /**
     * This resolves stored text dimension values by id. The two methods below do the same for date
     * and amount values, differing only in the table read.
     */
    public static DataSet getTxtValue(Set<Long> idSet){
        SqlBuilder sql = new SqlBuilder();
        sql.appendIn("select fid,fDimValue from t_fah_Reg_DimVal_TXT where fid",idSet.toArray());
        return DB.queryDataSet("EventDao.getTxtValue",FAHCommonConstant.AI,sql);
    }
    public static DataSet getDtValue(Set<Long> idSet){
        SqlBuilder sql = new SqlBuilder();
        sql.appendIn("select fid,fDimValue from t_fah_Reg_DimVal_DT where fid",idSet.toArray());
        return DB.queryDataSet("EventDao.getDtValue",FAHCommonConstant.AI,sql);
    }
    public static DataSet getAmtValue(Set<Long> idSet){
        SqlBuilder sql = new SqlBuilder();
        sql.appendIn("select fid,fDimValue from t_fah_Reg_DimVal_AMT where fid",idSet.toArray());
        return DB.queryDataSet("EventDao.getAmtValue",FAHCommonConstant.AI,sql);
    }


    /**
     * This uses the same header-to-line join and status '4' filter as getXlaData, but returns only
     * the book id and the two common assist ids. Those are the values that queryComAssNameMap
     * groups by book.
     */
    public static DataSet queryComAssistData(boolean isTemp, Long eventId, Long evtLineId){
        SqlBuilder sql = new SqlBuilder();
        sql.append("SELECT head.fbookid bookid,aelines.fcomassist1id comassist1id,aelines.fcomassist2id comassist2id\n");
        if(isTemp){
            sql.append(" FROM t_fah_ae_headers_tmp head");
            sql.append( "left JOIN t_fah_ae_lines_tmp aelines ON head.fid =aelines.fid and aelines.fSrc_EventLineId=?",evtLineId);

        }else {
            sql.append(" FROM t_fah_ae_headers head");
            sql.append( "left JOIN t_fah_ae_lines aelines ON head.fid =aelines.fid and aelines.fSrc_EventLineId=?",evtLineId);
        }
        sql.append( " where head.fsrceventid = ?",eventId);
        sql.append(" and head.fstatus = ?", "4");
        return DB.queryDataSet("EventDao.getXlaData", FAHCommonConstant.AI, sql);
    }

    /**
     * 查询账簿id，与几号表id对应
     */
    public static Map<Long,Long> queryAcctTableMap(Set<Long> keySet){
        // Book ids missing from gl_accountbook are simply absent from the map, so callers must
        // handle null lookups.
        Map<Long ,Long> result = new HashMap<>(8);
        try(DataSet ds = QueryServiceHelper.queryDataSet(FahEventDaoImpl.class.getName(), "gl_accountbook", "id,accounttable_id", new QFilter("id","in",keySet).toArray(), null);){
            while (ds.hasNext()){
                Row row = ds.next();
                result.put(row.getLong("id"),row.getLong("accounttable_id"));
            }
        }
        return result;
    }

    /**
     * 查询辅助项名称
     */
    public static Map<String,String> queryComAssNameMap(Map<Long,List<CommonAssistItem>> comAssistMap, Map<Long, PairTuple<Set<Long>,Set<Long>>> dataMap){
        // For each book and each of its assist items, the id set is chosen by seq: seq 1 takes the
        // pair's key set, and any other seq takes the value set. dataMap must therefore hold an
        // entry for every book in comAssistMap.
        Map<String,String> result = new HashMap<>(8);
        for (Map.Entry<Long,List<CommonAssistItem>> entry:comAssistMap.entrySet()){
            Long bookId = entry.getKey();
            for(CommonAssistItem cai:entry.getValue()){
                Set<Long> comassistids;
                // Only seq 1 is matched explicitly, so any seq other than 1 reads the second set.
                if(cai.getSeq()==1){
                    comassistids = dataMap.get(bookId).getKey();
                }else {
                    comassistids = dataMap.get(bookId).getValue();
                }
                DynamicObjectCollection data;
                // Value source type "1" means valuesource names an entity that is queried
                // directly. Otherwise valuesource is converted to a Long group id, and only
                // enabled assistant data details of that group match.
                if(cai.getValuesourcetype().equalsIgnoreCase("1")){
                    data=QueryServiceHelper.query((String)cai.getValuesource(),
                            "id,name",
                            new QFilter[]{
                                    new QFilter("id","in",comassistids)
                            });
                }else {

                    QFilter groupFilter = new QFilter("group.id","=", ObjectConverterFactory.getLong(cai.getValuesource()));
                    QFilter statusFilter = new QFilter("enable","=","1");
                    QFilter idFilter = new QFilter("id","in",comassistids);
                    data = QueryServiceHelper.query("bos_assistantdata_detail",
                            "id,name",
                            new QFilter[]{
                                    groupFilter,statusFilter,idFilter
                            });
                }
                data.forEach(o->{
                    // Keys combine valuesource and id, so source 12 with id 345 gives "12|345".
                    // The key does not include the book, so the same source and id from two books
                    // share one entry, with the later put kept.
                    String s = result.put(cai.getValuesource()+"|"+o.getLong("id"),
                            o.getString("name"));
                });
            }
        }
        return result;
    }

    /**
     * 修改状态
     * @param ids
     * @param enableStatus
     */
    public static void updateEnable(Collection<Long> ids,String enableStatus){
        // A null or empty id collection returns before any SQL or transaction is started.
        if (ids == null || ids.isEmpty()){
            return;
        }
        SqlBuilder updateSql =new SqlBuilder();
        // The status value is bound as a parameter, and appendIn adds the fid IN list after "where
        // ".
        updateSql.append( "update t_fah_evt_gen_rule set fenable=? where ",enableStatus)
                .appendIn("fid",ids.toArray());
        // On any exception the handle is marked for rollback before rethrowing, so the update is
        // not committed and the caller still sees the failure.
        try( TXHandle h = TX.required();){
            try{
                DB.execute(FAHCommonConstant.AI,updateSql);
            }catch (Exception e){
                h.markRollback();
                throw e;
            }
        }
    }

    /**
     * 根据编号查询重复的编号
     */
    public static Set<String> queryDuplicateNumber(Collection<String> numbers){
        // This returns the subset of the given numbers already stored on fah_evt_gen_rule, which
        // can be used to reject duplicates before saving. The HashSet removes repeats if several
        // rows share a number.
        Set<String> result = new HashSet<>(8);
        DataSet rows = QueryServiceHelper.queryDataSet("FahEventDaoImpl#queryDuplicateNumber", "fah_evt_gen_rule", "number", new QFilter("number","in",numbers).toArray(), null);
        try(DataSet row = rows){
            for(Row r:row){
                result.add(r.getString("number"));
            }
        }
        return result;
    }

    /**
     * 根据名称查询重复的名称
     */
    public static Set<String> queryDuplicateName(Collection<String> names){
        // This works like queryDuplicateNumber but matches rule names instead of numbers.
        Set<String> result = new HashSet<>(8);
        DataSet rows = QueryServiceHelper.queryDataSet("FahEventDaoImpl#queryDuplicateName", "fah_evt_gen_rule", "name", new QFilter("name","in",names).toArray(), null);
        try(DataSet row = rows){
            for(Row r:row){
                result.add(r.getString("name"));
            }
        }
        return result;
    }

}
