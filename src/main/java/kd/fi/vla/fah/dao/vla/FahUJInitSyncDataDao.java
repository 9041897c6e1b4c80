/*
 * Reads and updates the tables that track an initial data sync: base data system rows, CDC request
 * tasks, CDC group tasks per scheme, and the VLA schemes, models and their sync logs. Every method
 * is static and keeps no state, running SQL through FahDB on the FI route, so calls share only
 * database rows. doLockInitSyncData writes '2' to a system's init sync status column, and
 * doneInitSyncData later writes '4' or '8' to the same column. Progress and error text are read
 * back by scheme id. getVLASchemeIds links a system id to its VLA schemes and feeds every
 * model-level method.
 */
package kd.fi.vla.fah.dao.vla;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.ThreeTuple;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.FahDB;
import kd.bos.db.SqlBuilder;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.drivers.common.FahDatabaseInfoDao;
import kd.fi.v2.fah.utils.StringUtils;

public class FahUJInitSyncDataDao {

	private static final Log logger = LogFactory.getLog(FahUJInitSyncDataDao.class);

	// 修改期初数据同步状态
	private static final String SQL_LOCK_INIT_SYNC_DATA = "update t_fah_DataBaseSystem set fInitSyncDataStatus = ? where ";


	// 更新CDCRequestTask
	private static final String SQL_RECODE_REQUEST_TASK = "update t_fah_CDC_Request_Task set fSrcRequestId = ?, fStatus = '4' where fid = ?";
	// CDCRequestTask错误
	private static final String SQL_ERRORMESSAGE_REQUEST_TASK = "update t_fah_CDC_Request_Task set fMsg_Tag = ?, fStatus = '8' where fid = ?";

	// 根据方案id,按CDCType和状态统计分组数量
	private static final String SQL_QUERY_CDC_GRPTASK_DATA = "select fcdctype as cdctype ,fstatus as status ,count(1) as cnt from t_fah_cdc_grptask where fschemeid = ? group by fcdctype,fstatus";

	// 待同步数据异常信息 Start
	// 查询自定义数据集的错误数据
	private static final String SQL_QUERY_EXCEPTION_VLAMODEL_SYNC_DATA = "select fid as modelid, flasterrormsg as errormessage from t_fah_vla_model where ";
	// 查询当前自定义采集模型下的明细错误信息
	private static final String SQL_QUERY_EXCEPTION_VLALOG_SYNC_DATA = "select fvlamodelid as modelid, fsyncerrormsg as errormessage from t_fah_vla_model_sync_log where fsyncstatus = '8'";
	// 查询当前初始化请求下的请求异常
	private static final String SQL_QUERY_EXCEPTION_CDCREQUEST_DATA = "select fsrcrequestid as srcid, fmsg_tag as errormessage from t_fah_cdc_request_task where fid = ?";
	// 查询某个初始化请求下的分组异常信息
	private static final String SQL_QUERY_EXCEPTION_CDCGRP_DATA = "select ferrormsg as errormessage from t_fah_cdc_grptask where fschemeid  = ? and fstatus = '8' and fcdctype in ('1','2','9')";
	// 一次初始化未完成的cdc
	private static final String SQL_QUERY_ERRORSTATUS_CDCTASK = "select fid from t_fah_cdc_grptask where fschemeid = ? and fstatus <> '4'";

	/**
	 * Sets the init sync status of every listed system to '2' in one statement. The ids are joined
	 * into an IN list, so {3, 7} gives "fid in (3,7)". An empty set returns before any SQL, since
	 * it would leave the IN list with nothing in it.
	 */
	public static void doLockInitSyncData(Set<Long> systemIds) {
		if (systemIds.isEmpty()) {
			return;
		}
		String ids_str = StringUtils.join(systemIds.toArray(), ",");
		FahDB.execute(FAHCommonConstant.FI,
				SQL_LOCK_INIT_SYNC_DATA + "fid in (" + ids_str + ")",
				new Object[] { '2' });
	}

	/**
	 * Writes the closing status to the same column doLockInitSyncData sets: '8' when hasError is
	 * true, otherwise '4'. Empty input returns without touching the database.
	 */
	public static void doneInitSyncData(Set<Long> systemIds, boolean hasError) {
		if (systemIds.isEmpty()) {
			return;
		}
		String ids_str = StringUtils.join(systemIds.toArray(), ",");
		FahDB.execute(FAHCommonConstant.FI,
				SQL_LOCK_INIT_SYNC_DATA + "fid in (" + ids_str + ")",
				new Object[] { hasError ? '8' : '4' });

	}

	/**
	 * Each pair updates one request task in a single batch. The key selects the row by fid, the
	 * value is stored as fSrcRequestId, and the status becomes '4'. For pair (key 11, value 55)
	 * the batch row is {55, 11}.
	 */
	public static void doRecodeRequestTask(List<PairTuple<Long, Long>> dbIdAndCDCIdList) {
		if (dbIdAndCDCIdList.isEmpty()) {
			return;
		}

		List<Object[]> params = dbIdAndCDCIdList.stream()
				.map(pairTuple -> new Object[] { pairTuple.getValue(), pairTuple.getKey() })
				.collect(Collectors.toList());
		FahDB.executeBatch(FAHCommonConstant.FI, SQL_RECODE_REQUEST_TASK, params);
	}

	/**
	 * Each id in the set is used as a request task fid and gets errorMsg in fMsg_Tag with status
	 * '8'. Every row receives the same message.
	 */
	public static void saveExceptionRequestTask(Set<Long> systemIds, String errorMsg) {
		if (systemIds.isEmpty()) {
			return;
		}

		List<Object[]> params = systemIds.stream().map(id -> new Object[] { errorMsg, id })
				.collect(Collectors.toList());
		FahDB.executeBatch(FAHCommonConstant.FI, SQL_ERRORMESSAGE_REQUEST_TASK, params);

	}

	/**
	 * Picks one active system id: 10000001 if present, then 10000002, otherwise the first id in
	 * the list FahDatabaseInfoDao returns. -1 means no system is active. For [5, 10000002] the
	 * result is 10000002.
	 */
	public static long getEnableBaseDataSystem() {
		List<Long> activeDataBaseSystemIds_for_ujSync = FahDatabaseInfoDao.getInstance()
				.getActiveDataBaseSystemIds_for_UJSync();
		if (activeDataBaseSystemIds_for_ujSync.isEmpty()) {
			return -1L;
		}
		if (activeDataBaseSystemIds_for_ujSync.contains(10000001L)) {
			return 10000001L;
		}
		if (activeDataBaseSystemIds_for_ujSync.contains(10000002L)) {
			return 10000002;
		}

		return activeDataBaseSystemIds_for_ujSync.get(0);
	}

	/**
	 * Returns one (cdctype, status, count) tuple per combination found among the scheme's group
	 * tasks. For example, three type '1' tasks at '4' and one at '8' give ("1","4",3) and
	 * ("1","8",1). Combinations with no rows do not appear.
	 */
	public static List<ThreeTuple<String, String, Integer>> queryCDCTypeAndStatus(long schemeId) {
		List<ThreeTuple<String, String, Integer>> result = new ArrayList<>();
		try (DataSet queryDataSet = FahDB.queryDataSet(FahUJInitSyncDataDao.class.getName(), FAHCommonConstant.FI,
				SQL_QUERY_CDC_GRPTASK_DATA, new Object[] { schemeId })) {
			for (Row next : queryDataSet) {
				result.add(new ThreeTuple<>(next.getString("cdctype"), next.getString("status"),
						next.getInteger("cnt")));
			}
		}

		return result;
	}

	/**
	 * Appends (model id, sync status, count) tuples from the sync log to the caller's list and
	 * returns the ids of the enabled models it examined. Models come from the VLA schemes whose
	 * source system is schemeId. An early empty return leaves the list untouched. A model with no
	 * log rows is in the returned ids but adds no tuple.
	 */
	public static List<Long> queryVlaModelSyncTask(long schemeId,
			List<ThreeTuple<Long, String, Integer>> vlaModelSyncTask) {
		List<Long> vlaSchemeIds = getVLASchemeIds(schemeId);
		if (vlaSchemeIds.isEmpty()) {
			return new ArrayList<>();
		}

		// 查询这些科目体系的 VLA模型
		DynamicObjectCollection vlamodelCol = QueryServiceHelper.query("fah_vla_model", "id",
				new QFilter[] { new QFilter("schemeid", "in", vlaSchemeIds), new QFilter("enable", "=", "1") });
		if (vlamodelCol == null || vlamodelCol.isEmpty()) {
			return new ArrayList<>();
		}

		// 根据自定义数据集id查询
		List<Long> ids = vlamodelCol.stream().map(v -> v.getLong("id")).collect(Collectors.toList());
		String ids_str = StringUtils.join(ids.toArray(), ",");
		String sql = "select fvlamodelid as modelid,fsyncstatus as status,count(1) as cnt from T_FAH_VLA_MODEL_SYNC_LOG where fvlamodelid in ("
				+ ids_str + ") group by fvlamodelid,fsyncstatus";
		try (DataSet queryDataSet = FahDB.queryDataSet(FahUJInitSyncDataDao.class.getName(), FAHCommonConstant.FI,
				sql)) {
			for (Row next : queryDataSet) {
				vlaModelSyncTask.add(new ThreeTuple<>(next.getLong("modelid"), next.getString("status"),
						next.getInteger("cnt")));
			}
		}

		return ids;
	}

	/**
	 * Returns the first non-blank error in a fixed order. It checks the request task whose fid
	 * equals schemeId, then the sub-request named by that task's fsrcrequestid, then the scheme's
	 * failed group tasks of types '1', '2' or '9'. Each later step runs only if the earlier ones
	 * gave a blank message.
	 */
	public static String getInitSyncExceptionInfo(long schemeId) {
		// 优先查询请求异常
		String errorMessage = "";
		long subCDCRequstId = 0;
		try (DataSet queryDataSet = FahDB.queryDataSet(FahUJInitSyncDataDao.class.getName(), FAHCommonConstant.FI,
				SQL_QUERY_EXCEPTION_CDCREQUEST_DATA, new Object[] { schemeId })) {
			// If several rows come back, the last one sets both the message and the sub-request
			// id.
			for (Row next : queryDataSet) {
				errorMessage = next.getString("errormessage");
				subCDCRequstId = next.getLong("srcid");
			}
		}

		if (StringUtils.isNotBlank(errorMessage)) {
			return errorMessage;
		}

		// 如果存在子请求，查询子请求的异常信息
		if (subCDCRequstId != 0L) {
			try (DataSet queryDataSet = FahDB.queryDataSet(FahUJInitSyncDataDao.class.getName(), FAHCommonConstant.FI,
					SQL_QUERY_EXCEPTION_CDCREQUEST_DATA, new Object[] { subCDCRequstId })) {
				for (Row next : queryDataSet) {
					errorMessage = next.getString("errormessage");
				}
			}

			if (StringUtils.isNotBlank(errorMessage)) {
				return errorMessage;
			}
		}

		// 查询分组异常信息
		try (DataSet queryDataSet = FahDB.queryDataSet(FahUJInitSyncDataDao.class.getName(), FAHCommonConstant.FI,
				SQL_QUERY_EXCEPTION_CDCGRP_DATA, new Object[] { schemeId })) {
			// Stops at the first failed group with a non-blank message. If none has one, whatever
			// blank value was read last is returned; with no rows at all, the result is the empty
			// string set at the start.
			for (Row next : queryDataSet) {
				errorMessage = next.getString("errormessage");
				if (StringUtils.isNotBlank(errorMessage)) {
					return errorMessage;
				}
			}
		}
		return errorMessage;
	}

	/**
	 * Maps model id to error text for models under the VLA schemes of schemeId, whether or not
	 * they are enabled. Each model first gets its flasterrormsg. Models with a blank message then
	 * take fsyncerrormsg from their logs at status '8', and the last log row read wins. Entries
	 * still blank at the end are dropped.
	 */
	public static Map<Long, String> getVlaModelSyncExceptionInfo(long schemeId) {
		Map<Long, String> result = new HashMap<>();

		// 查询异常的自定义采集模型
		List<Long> vlaSchemeIds = getVLASchemeIds(schemeId);
		if (vlaSchemeIds.isEmpty()) {
			return result;
		}
		SqlBuilder vlaModelSqlBuilder = new SqlBuilder();

		vlaModelSqlBuilder.append(SQL_QUERY_EXCEPTION_VLAMODEL_SYNC_DATA);
		// appendIn adds the IN condition on fschemeid after the trailing "where " of the base
		// query.
		vlaModelSqlBuilder.appendIn("fschemeid", vlaSchemeIds.toArray());
		try (DataSet queryDataSet = FahDB.queryDataSet(FahUJInitSyncDataDao.class.getName(), FAHCommonConstant.FI,
				vlaModelSqlBuilder)) {
			for (Row next : queryDataSet) {
				result.put(next.getLong("modelid"), next.getString("errormessage"));
			}
		}

		// With no models there is nothing to enrich or filter.
		if (result.isEmpty()) {
			return result;
		}

		// 查询明细错误
		List<Long> ids = result.entrySet().stream().filter(e -> StringUtils.isBlank(e.getValue()))
				.map(Map.Entry::getKey).collect(Collectors.toList());
		if (ids.isEmpty()) {
			// ignore
		} else {
			SqlBuilder sbd = new SqlBuilder();
			sbd.append(SQL_QUERY_EXCEPTION_VLALOG_SYNC_DATA).append(" and ");
			sbd.appendIn("fvlamodelid", ids.toArray());
			try (DataSet queryDataSet = FahDB.queryDataSet(FahUJInitSyncDataDao.class.getName(), FAHCommonConstant.FI,
					sbd)) {
				for (Row next : queryDataSet) {
					result.put(next.getLong("modelid"), next.getString("errormessage"));
				}
			}
		}

		// Builds a new map holding only the non-blank messages.
		return result.entrySet().stream().filter(e -> StringUtils.isNotBlank(e.getValue()))
				.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
	}

	/**
	 * Returns the empty string when no system row has this fid.
	 */
	public static String queryBaseSystemStatus(long systemId) {
		String status = "";
		try (DataSet queryDataSet = FahDB.queryDataSet(FahUJInitSyncDataDao.class.getName(), FAHCommonConstant.FI,
				"select finitsyncdatastatus as status from t_fah_databasesystem where fid = ?",
				new Object[] { systemId })) {
			for (Row next : queryDataSet) {
				status = next.getString("status");
			}
		}

		return status;
	}

	/**
	 * Puts every group task of the scheme whose status is not '4' back to '0', setting its
	 * instance id and error message to a single space. Tasks already at '4' are left alone.
	 */
	public static void resetUjCDCTaskStatus(long schemeId) {
		// 查询状态异常的分组ID
		List<Long> failedCDCTaskIds = new ArrayList<>();

		try (DataSet queryDataSet = FahDB.queryDataSet(FahUJInitSyncDataDao.class.getName(), FAHCommonConstant.FI,
				SQL_QUERY_ERRORSTATUS_CDCTASK, new Object[] { schemeId })) {
			for (Row next : queryDataSet) {
				failedCDCTaskIds.add(next.getLong("fid"));
			}
		}
		if(failedCDCTaskIds.isEmpty()) {
			return;
		}
		String updateSql = "update t_fah_cdc_grptask set finstanceid = ' ', fstatus = '0', ferrormsg = ' ' where fid = ?";
		List<Object[]> params = failedCDCTaskIds.stream().map(m -> new Object[] { m }).collect(Collectors.toList());
		FahDB.executeBatch(FAHCommonConstant.FI, updateSql, params);
	}

	/**
	 * Resets every unfinished sync log (status not '4') of models under the scheme's VLA schemes,
	 * then clears the sync status and last error on the models owning those logs. A model whose
	 * logs are all at '4' keeps its last status and message.
	 */
	public static void resetVLASyncTaskStatus(long schemeId) {
		List<Long> vlaSchemeIds = getVLASchemeIds(schemeId);
		if(vlaSchemeIds.isEmpty()) {
			return;
		}
		// 查询状态异常的同步日志ID及其模型ID
		Set<Long> modelIds = new HashSet<>();
		List<Long> failedVLATaskIds = new ArrayList<>();
		SqlBuilder sbd = new SqlBuilder();
		// The subquery limits logs to models of the given schemes. The closing parenthesis and the
		// status condition are appended after appendIn.
		sbd.append("select fvlamodelid,fid from t_fah_vla_model_sync_log where fvlamodelid in (select fid from t_fah_vla_model where ");
		sbd.appendIn("fschemeid", vlaSchemeIds.toArray());
		sbd.append(") and fsyncstatus <> '4'");
		
		try (DataSet queryDataSet = FahDB.queryDataSet(FahUJInitSyncDataDao.class.getName(), FAHCommonConstant.FI,
				sbd)) {
			for (Row next : queryDataSet) {
				failedVLATaskIds.add(next.getLong("fid"));
				// Model ids go into a set because one model can own several unfinished logs but
				// needs only one update.
				modelIds.add(next.getLong("fvlamodelid"));
			}
		}
		if(failedVLATaskIds.isEmpty()) {
			return;
		}
		String updateSql = "update t_fah_vla_model_sync_log set finstanceid = ' ', fsyncstatus = '0', fsyncerrormsg = ' ' where fid = ?";
		List<Object[]> params = failedVLATaskIds.stream().map(m -> new Object[] { m }).collect(Collectors.toList());
		FahDB.executeBatch(FAHCommonConstant.FI, updateSql, params);
		
		// Runs after the log update and uses only model ids gathered by the same query.
		updateSql = "update t_fah_vla_model set flastdatasyncstatus = '0', flasterrormsg = ' ' where fid = ?";
		List<Object[]> param = modelIds.stream().map(m -> new Object[] { m }).collect(Collectors.toList());
		FahDB.executeBatch(FAHCommonConstant.FI, updateSql, param);
	}

	/**
	 * Wraps the single id in a list and delegates to the list overload.
	 */
	public static List<Long> getVLASchemeIds(long basedataSystemId){
		List<Long> result = new ArrayList<>();
		result.add(basedataSystemId);
		return getVLASchemeIds(result);
	}
	/**
	 * Returns the ids of VLA schemes whose fsrcujdbid is among the given system ids, comma-joined
	 * into an IN list. No match gives an empty list, which the callers above treat as nothing to
	 * do.
	 */
	public static List<Long> getVLASchemeIds(List<Long> basedataSystemIds) {
		List<Long> result = new ArrayList<>();

		String ids_str = StringUtils.join(basedataSystemIds.toArray(), ",");
		String querySql = "select fid from t_fah_vla_scheme where fsrcujdbid in (" + ids_str + ")";
		try (DataSet queryDataSet = FahDB.queryDataSet(FahUJInitSyncDataDao.class.getName(), FAHCommonConstant.FI,
				querySql)) {
			for (Row next : queryDataSet) {
				result.add(next.getLong("fid"));
			}
		}

		return result;
	}

}
